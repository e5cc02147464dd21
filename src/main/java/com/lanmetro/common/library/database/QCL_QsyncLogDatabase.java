/*
 * Rebuilds the qsynclog table during an upgrade. QCL_TableUpgradeDatabase moves the rows, and this
 * class only runs the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_QsyncLogDatabaseManager's table.
 */
public class QCL_QsyncLogDatabase extends QCL_TableUpgradeDatabase {

    public QCL_QsyncLogDatabase() {
        super(QCL_QsyncLogDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_QsyncLogDatabaseManager.CREATE_TABLE_SQL);
    }
}
