/*
 * Rebuilds the keepfiledatetime table during an upgrade. QCL_TableUpgradeDatabase moves the rows,
 * and this class only runs the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_KeepFileDateTimeDatabaseManager's table.
 */
public class QCL_KeepFileDateTimeDatabase extends QCL_TableUpgradeDatabase {

    public QCL_KeepFileDateTimeDatabase() {
        super(QCL_KeepFileDateTimeDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_KeepFileDateTimeDatabaseManager.CREATE_TABLE_SQL);
    }
}
