/*
 * Carries the download queue table through a schema upgrade. It hands the parent the table's name
 * and the given uniqueIDList. When the upgrade rebuilds the table, it runs the manager's
 * CREATE_TABLE_SQL, so both classes share one schema string.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Upgrade hooks of the download queue (QCL_DownloadDatabaseManager).
 */
public class QCL_DownloadDatabase extends QCL_TransferDatabase {

    public QCL_DownloadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(QCL_DownloadDatabaseManager.TABLENAME_DOWNLOADLIST, uniqueIDList);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_DownloadDatabaseManager.CREATE_TABLE_SQL);
    }
}
