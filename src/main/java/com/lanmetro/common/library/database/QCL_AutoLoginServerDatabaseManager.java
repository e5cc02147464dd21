package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server the app logs in to by itself at start (table AutoLoginServer).
 */
public class QCL_AutoLoginServerDatabaseManager extends QCL_ServerIdDatabaseManager {
    public static final String TABLENAME = "AutoLoginServer";
    public static final String COLUMNNAME_SERVER_ID = "AutoLoginID";

    public QCL_AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME, COLUMNNAME_SERVER_ID);
    }
}
