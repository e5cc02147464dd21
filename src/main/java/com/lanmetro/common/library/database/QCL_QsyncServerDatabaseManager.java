/*
 * Names the table and id column for QCL_ServerIdDatabaseManager. That class creates the table from
 * these names and handles its inserts, deletes and newest-first queries.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server that photos auto-upload to through Qsync (table QsyncServer).
 */
public class QCL_QsyncServerDatabaseManager extends QCL_ServerIdDatabaseManager {
    public static final String TABLENAME = "QsyncServer";
    public static final String COLUMNNAME_SERVER_ID = "QsyncServerID";

    public QCL_QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME, COLUMNNAME_SERVER_ID);
    }
}
