/*
 * Defines the auto-upload monitor folder table and hands its CREATE TABLE statement to the
 * app-table base class, which runs it on create and on every open.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The device folders the file app watches for auto-upload (table autouploadmonitorfolder).
 */
public class QCL_AutoUploadMonitorFolderSelectDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "autouploadmonitorfolder";
    /**
     * "if not exists" lets the statement run on every open without failing once the table exists.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, folder_path text not null, display_name text, time_used DATETIME);";

    public QCL_AutoUploadMonitorFolderSelectDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
