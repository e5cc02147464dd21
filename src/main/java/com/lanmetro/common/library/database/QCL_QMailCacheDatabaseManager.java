/*
 * Holds the qmailcache table's name and create SQL for QCL_AppTableDatabaseManager.
 */
package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The mail app's cached mails (table qmailcache).
 */
public class QCL_QMailCacheDatabaseManager extends QCL_AppTableDatabaseManager {
    public static final String TABLENAME = "qmailcache";
    /**
     * QCL_QMailCacheDatabase reuses this string when an upgrade recreates the table, so it is also
     * the schema after an upgrade.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, server_unique_id text, mail_id text, folder text, content text, time_used DATETIME);";

    public QCL_QMailCacheDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
