package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The upload queue (table uploadinfotable), with the album, the user's own policy and the
 * folder shown to the user.
 */
public class QCL_UploadDatabaseManager extends QCL_TransferDatabaseManager {
    public static final String TABLENAME_UPLOADLIST = "uploadinfotable";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_UPLOADLIST + " ("
            + COMMON_COLUMNS_SQL + ", album_name text, file_id text, type text, user_policy text, display_target_path text);";

    public QCL_UploadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, TABLENAME_UPLOADLIST);
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
