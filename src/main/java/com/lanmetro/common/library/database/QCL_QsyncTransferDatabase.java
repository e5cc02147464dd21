/*
 * Rebuilds the qsynctransfer table during an upgrade. QCL_TableUpgradeDatabase moves the rows, and
 * this class only runs the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_QsyncTransferDatabaseManager's table.
 */
public class QCL_QsyncTransferDatabase extends QCL_TableUpgradeDatabase {

    public QCL_QsyncTransferDatabase() {
        super(QCL_QsyncTransferDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_QsyncTransferDatabaseManager.CREATE_TABLE_SQL);
    }
}
