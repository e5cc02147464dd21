package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * The files the sync app keeps offline (table offlinefileinfo), by how they are kept.
 */
public class QCL_OfflineFileInfoDatabaseManager extends QCL_AppTableDatabaseManager {
    /** How a file is kept, stored by ordinal in sync_type. */
    public enum SyncType {OFFLINE_FILE, FOLDER_SYNC}

    public static final String TABLENAME = "offlinefileinfo";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME
            + " (_id INTEGER primary key autoincrement, server_unique_id text, sync_type INTEGER, file_path text, local_path text, file_size text, modify_time text, time_used DATETIME);";

    public QCL_OfflineFileInfoDatabaseManager(Context context) {
        super(context);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
