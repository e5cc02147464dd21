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

    /** An upload row is found by the NAS folder it goes to (to_path), the path the upload queue keeps. */
    @Override
    public void delete(String serverId, String targetPath, String fileName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_UPLOADLIST, COLUMNNAME_SERVER_ID + "=? and to_path=? and " + COLUMNNAME_SOURCE_FILE_NAME + "=?",
                new String[]{serverId, targetPath, fileName});
        db.close();
    }

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }
}
