/*
 * Keeps each server's play history in historylist. insert and update write a row holding the
 * server's list in historyItem, and delete removes every row of a server. query returns rows
 * ordered by time_used, newest first. Each write opens and closes the database itself; query
 * leaves its cursor to the caller.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The play history, one row per server (table historylist): historyItem holds the server's recent
 * entries as JSON. Inserts, and updates that ask for it, stamp time_used with the local time.
 * Failures are logged, not thrown.
 */
public class QCL_HistoryListDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_HISTORYTABLE = "historylist";
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_HISTORYLIST = "historyItem";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    /**
     * Every data column is not null, so a row without server_id or historyItem is refused. insert
     * always supplies time_used itself.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_HISTORYTABLE + " ("
            + "_id INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_ID + " text not null, "
            + COLUMNNAME_HISTORYLIST + " text not null, "
            + COLUMNNAME_TIMEUSED + " DATETIME not null);";

    public QCL_HistoryListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    public void delete(String serverId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLENAME_HISTORYTABLE, COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void insert(ContentValues values) {
        try {
            // The stamp goes into the caller's ContentValues, overwriting any time_used already
            // there, so that object still holds it after the call.
            values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLENAME_HISTORYTABLE, null, values);
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void update(ContentValues values, String serverId, boolean updateTime) {
        try {
            // With updateTime false, time_used changes only if the caller put it into values, so
            // an edit can keep the row's place in the newest-first order.
            if (updateTime)
                values.put(COLUMNNAME_TIMEUSED, getDateTimeNow());
            SQLiteDatabase db = getWritableDatabase();
            // The match is on server_id, so every row of that server gets the same values.
            db.update(TABLENAME_HISTORYTABLE, values, COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /** The server's rows, newest first; every row when serverId is null; null when unreadable. */
    public Cursor query(String serverId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (serverId == null) {
                // Sorting this text column DESC gives newest first because the stamp is
                // zero-padded from year down to second, so text order equals time order.
                cursor = db.query(TABLENAME_HISTORYTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            } else {
                cursor = db.query(TABLENAME_HISTORYTABLE, null, COLUMNNAME_SERVER_ID + "=?", new String[]{serverId}, null, null, COLUMNNAME_TIMEUSED + " DESC");
            }
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
        // After a failure cursor is still null, and that null is what the caller gets.
        return cursor;
    }

    private String getDateTimeNow() {
        // Uses local time in the default time zone, to the second. Two writes in the same second
        // get equal stamps, and their order among themselves is then not fixed.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
