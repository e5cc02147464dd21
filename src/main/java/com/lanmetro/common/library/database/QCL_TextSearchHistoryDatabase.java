/*
 * Gives the generic table-upgrade machinery the search-history table's name and create statement.
 * Both are taken from QCL_TextSearchHistoryDatabaseManager, so the upgrade path and normal opens
 * build the same table.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade hooks of the searched keywords (QCL_TextSearchHistoryDatabaseManager).
 */
public class QCL_TextSearchHistoryDatabase extends QCL_TableUpgradeDatabase {

    public QCL_TextSearchHistoryDatabase() {
        super(QCL_TextSearchHistoryDatabaseManager.TABLENAME_TEXTSEARCHHISTORY);
    }

    @Override
    protected void createTable(SQLiteDatabase db, Context context) {
        db.execSQL(QCL_TextSearchHistoryDatabaseManager.CREATE_TABLE_SQL);
    }
}
