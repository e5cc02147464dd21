/*
 * Rebuilds the fileupdatecenter table during an upgrade. QCL_TableUpgradeDatabase copies the rows
 * out and back, and this class only supplies the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_FileUpdateCenterDatabaseManager's table.
 */
public class QCL_FileUpdateCenterDatabase extends QCL_TableUpgradeDatabase {

    public QCL_FileUpdateCenterDatabase() {
        super(QCL_FileUpdateCenterDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_FileUpdateCenterDatabaseManager.CREATE_TABLE_SQL);
    }
}
