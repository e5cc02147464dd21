/*
 * Holds the keepfiledatetime table's name and create SQL, and gives that SQL to
 * QCL_AppTableDatabaseManager through getCreateTableSql.
 */
package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The modified times the sync app keeps for synced files (table keepfiledatetime).
 */
public class QCL_KeepFileDateTimeDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "keepfiledatetime";
    /**
     * file_path is not null, so a row without a path is refused, including one copied back after
     * an upgrade.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, file_path text not null, modify_time text);";

    public QCL_KeepFileDateTimeDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
