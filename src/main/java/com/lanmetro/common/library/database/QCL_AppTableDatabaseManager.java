package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table one of the sibling apps keeps in its database (sync, mail, file apps); this app only
 * carries it across upgrades. The table is created on every open.
 */
public abstract class QCL_AppTableDatabaseManager extends QCL_SQLiteDatabaseManager {

    protected QCL_AppTableDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    protected QCL_AppTableDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected abstract String getCreateTableSql();

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }
}
