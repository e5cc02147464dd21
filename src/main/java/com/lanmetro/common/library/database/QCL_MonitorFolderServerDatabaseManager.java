/*
 * Names the table and id column for QCL_ServerIdDatabaseManager. That class builds the table from
 * these two names and handles inserts, deletes and newest-first queries. The id column holds a
 * saved server's unique id.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server that monitored device folders upload to (table MonitorFolderServer).
 */
public class QCL_MonitorFolderServerDatabaseManager extends QCL_ServerIdDatabaseManager {
    public static final String TABLENAME = "MonitorFolderServer";
    public static final String COLUMNNAME_SERVER_ID = "MonitorFolderServerID";

    public QCL_MonitorFolderServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME, COLUMNNAME_SERVER_ID);
    }
}
