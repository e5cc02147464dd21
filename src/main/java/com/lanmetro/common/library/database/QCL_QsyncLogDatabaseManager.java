/*
 * Holds the qsynclog table's name and create SQL for QCL_AppTableDatabaseManager.
 */
package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The sync app's log of what it synced (table qsynclog).
 */
public class QCL_QsyncLogDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "qsynclog";
    /**
     * QCL_QsyncLogDatabase reuses this string when an upgrade recreates the table, so it is also
     * the schema after an upgrade.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, server_unique_id text, action text, file_path text, result text, time_used DATETIME);";

    public QCL_QsyncLogDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
