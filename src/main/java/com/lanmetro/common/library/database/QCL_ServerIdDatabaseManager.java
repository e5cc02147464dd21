package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A table that points at saved servers by unique id, such as the server that auto-login or an
 * auto-upload uses: _id, one id column and time_used. Write methods close the database themselves;
 * queries return open cursors the caller closes.
 */
public abstract class QCL_ServerIdDatabaseManager extends QCL_SQLiteDatabaseManager {
    private final String mTableName;
    private final String mIdColumn;

    protected QCL_ServerIdDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                          String tableName, String idColumn) {
        super(context, name, factory, version);
        mTableName = tableName;
        mIdColumn = idColumn;
    }

    private String getCreateTableSql() {
        return "CREATE TABLE if not exists " + mTableName + " (_id INTEGER primary key autoincrement, "
                + mIdColumn + " text not null, time_used DATETIME not null);";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }

    /** Repeated on every open, so the table also appears in a file created before it. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }

    /** Adds a row; time_used is stamped with the local time. */
    public void insert(ContentValues values) {
        values.put("time_used", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        SQLiteDatabase db = getWritableDatabase();
        db.insert(mTableName, null, values);
        db.close();
    }

    public void delete(String serverId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTableName, mIdColumn + "=?", new String[]{serverId});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTableName, null, null);
        db.close();
    }

    /** Every row, latest first. */
    public Cursor query() {
        return getReadableDatabase().query(mTableName, null, null, null, null, null, "time_used DESC");
    }
}
