package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of the sync app's monitored servers (table MonitorServer of
 * QCL_MonitorServerDatabaseManager).
 */
public class QCL_MonitorServerDatabase extends QCL_TableUpgradeDatabase {

    public QCL_MonitorServerDatabase() {
        super("MonitorServer");
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        new QCL_MonitorServerDatabaseManager(context).onCreate(db);
    }
}
