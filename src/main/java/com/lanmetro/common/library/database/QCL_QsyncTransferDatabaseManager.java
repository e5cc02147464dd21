/*
 * Holds the qsynctransfer table's name and create SQL for QCL_AppTableDatabaseManager.
 */
package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The sync app's transfer queue (table qsynctransfer).
 */
public class QCL_QsyncTransferDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "qsynctransfer";
    /**
     * QCL_QsyncTransferDatabase reuses this string when an upgrade recreates the table. It is
     * therefore also the schema that rows are copied back into.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, server_unique_id text, action text, local_path text, remote_path text, status text, file_size text, time_used DATETIME);";

    public QCL_QsyncTransferDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
