/*
 * Defines the download queue table: its name and its create SQL, built from the transfer columns
 * the parent declares plus three download-only columns.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The download queue (table downloadinfotable).
 */
public class QCL_DownloadDatabaseManager extends QCL_TransferDatabaseManager {
    public static final String TABLENAME_DOWNLOADLIST = "downloadinfotable";
    /**
     * COMMON_COLUMNS_SQL comes first and original_path, file_id and type follow. Because of "if
     * not exists", running this on a file that already has the table leaves that table and its
     * rows as they are.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_DOWNLOADLIST + " ("
            + COMMON_COLUMNS_SQL + ", original_path text, file_id text, type text);";

    public QCL_DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME_DOWNLOADLIST);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
