/*
 * Rebuilds the qmailcache table during an upgrade. QCL_TableUpgradeDatabase moves the rows, and
 * this class only runs the manager's create SQL.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_QMailCacheDatabaseManager's table.
 */
public class QCL_QMailCacheDatabase extends QCL_TableUpgradeDatabase {

    public QCL_QMailCacheDatabase() {
        super(QCL_QMailCacheDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_QMailCacheDatabaseManager.CREATE_TABLE_SQL);
    }
}
