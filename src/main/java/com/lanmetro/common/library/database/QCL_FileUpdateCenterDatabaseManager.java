/*
 * Holds the fileupdatecenter table's name and create SQL. QCL_AppTableDatabaseManager is given
 * that SQL through getCreateTableSql.
 */
package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The sync app's list of changed files to handle (table fileupdatecenter).
 */
public class QCL_FileUpdateCenterDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "fileupdatecenter";
    /**
     * QCL_FileUpdateCenterDatabase runs this same string when an upgrade recreates the table, so a
     * column edited here is also the schema after an upgrade.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, server_unique_id text, file_path text, update_type text, time_used DATETIME);";

    public QCL_FileUpdateCenterDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
