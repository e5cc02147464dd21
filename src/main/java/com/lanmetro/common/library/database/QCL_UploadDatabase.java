/*
 * Points the shared transfer-queue upgrade hooks at uploadinfotable and its create statement. It
 * also passes on the serverlist list that QCL_TransferDatabase uses to rewrite server_id in old
 * rows.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Upgrade hooks of the upload queue (QCL_UploadDatabaseManager).
 */
public class QCL_UploadDatabase extends QCL_TransferDatabase {

    public QCL_UploadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(QCL_UploadDatabaseManager.TABLENAME_UPLOADLIST, uniqueIDList);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_UploadDatabaseManager.CREATE_TABLE_SQL);
    }
}
