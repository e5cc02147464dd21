/*
 * Names the table and id column for QCL_ServerIdDatabaseManager. That class creates the table from
 * these names and handles its inserts, deletes and newest-first queries.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Qgenie server that photos auto-upload to (table QgenieServer).
 */
public class QCL_QgenieServerDatabaseManager extends QCL_ServerIdDatabaseManager {
    public static final String TABLENAME = "QgenieServer";
    public static final String COLUMNNAME_SERVER_ID = "QgenieServerID";

    public QCL_QgenieServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME, COLUMNNAME_SERVER_ID);
    }
}
