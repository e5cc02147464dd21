/*
 * Stores the keywords searched on each server in one SQLite table and reads them back for one
 * server, newest first. The create statement uses "if not exists" and runs both when the file is
 * created and on every open, each time under mDatabaseLock. A database file that was first made
 * without this table therefore gains it on its next open. Unlike the transfer managers, these
 * methods leave the database open. query hands its cursor to the caller.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The keywords searched on each server (table textsearchhistory), newest first. It lives in the
 * app's default database unless a name and version are given.
 */
public class QCL_TextSearchHistoryDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_TEXTSEARCHHISTORY = "textsearchhistory";
    /**
     * add_time is an INTEGER and is the only sort key query uses. It and the other not-null
     * columns must be present in every insert.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_TEXTSEARCHHISTORY + " ("
            + "_id INTEGER primary key autoincrement, "
            + "server_unique_id text not null, "
            + "keyword text not null, "
            + "add_time INTEGER not null);";

    public QCL_TextSearchHistoryDatabaseManager(Context context) {
        this(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    public QCL_TextSearchHistoryDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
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
            // Repeated on open, not only in onCreate. The default database file is shared, and it
            // may already exist at the current version without this table, in which case onCreate
            // never runs for it.
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    public void insert(ContentValues values) {
        // The values go in as given and nothing is stamped here, so the caller must set
        // server_unique_id, keyword and add_time. If one is missing, the not-null rule rejects the
        // row, and SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        getWritableDatabase().insert(TABLENAME_TEXTSEARCHHISTORY, null, values);
    }

    public void delete(int id) {
        // Removes one row by its _id, as read from a query cursor. It does not match by keyword,
        // so two rows with the same keyword need two calls.
        getWritableDatabase().delete(TABLENAME_TEXTSEARCHHISTORY, "_id=?", new String[]{String.valueOf(id)});
    }

    /** The server's keywords, latest first; an open cursor the caller closes. */
    public Cursor query(String serverUniqueId) {
        return getReadableDatabase().query(TABLENAME_TEXTSEARCHHISTORY, null, "server_unique_id=?",
                new String[]{serverUniqueId}, null, null, "add_time DESC");
    }
}
