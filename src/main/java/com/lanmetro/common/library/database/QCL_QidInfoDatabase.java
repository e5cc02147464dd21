/*
 * Rebuilds qidinfotable during an upgrade. The table is created through the onCreate of the
 * manager that QCL_CloudUtil returns, so it takes whatever schema that manager builds.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.login.QCL_CloudUtil;

/**
 * Upgrade hooks of the signed-in cloud accounts (qidinfotable of QCL_QidInfoDatabaseManager).
 */
public class QCL_QidInfoDatabase extends QCL_TableUpgradeDatabase {

    public QCL_QidInfoDatabase() {
        super("qidinfotable");
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        QCL_CloudUtil.getCloudInfoDatabaseManager(context).onCreate(db);
    }
}
