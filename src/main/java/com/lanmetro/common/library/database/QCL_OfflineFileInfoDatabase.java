/*
 * Rebuilds the offlinefileinfo table during an upgrade. QCL_TableUpgradeDatabase moves the rows,
 * and this class only runs the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_OfflineFileInfoDatabaseManager's table.
 */
public class QCL_OfflineFileInfoDatabase extends QCL_TableUpgradeDatabase {

    public QCL_OfflineFileInfoDatabase() {
        super(QCL_OfflineFileInfoDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_OfflineFileInfoDatabaseManager.CREATE_TABLE_SQL);
    }
}
