/*
 * Gives the table-upgrade base class the auto-upload monitor folder table: its name through the
 * constructor, and its creation through the manager's CREATE TABLE statement, so both classes use
 * one schema.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of QCL_AutoUploadMonitorFolderSelectDatabaseManager's table.
 */
public class QCL_AutoUploadMonitorFolderSelectDatabase extends QCL_TableUpgradeDatabase {

    public QCL_AutoUploadMonitorFolderSelectDatabase() {
        super(QCL_AutoUploadMonitorFolderSelectDatabaseManager.TABLENAME);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_AutoUploadMonitorFolderSelectDatabaseManager.CREATE_TABLE_SQL);
    }
}
