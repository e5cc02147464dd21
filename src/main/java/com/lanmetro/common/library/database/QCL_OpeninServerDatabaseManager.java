package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server that files opened in this app from others upload to (table OpeninServer).
 */
public class QCL_OpeninServerDatabaseManager extends QCL_ServerIdDatabaseManager {
    public static final String TABLENAME = "OpeninServer";
    public static final String COLUMNNAME_SERVER_ID = "OpeninServerID";

    public QCL_OpeninServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME, COLUMNNAME_SERVER_ID);
    }
}
