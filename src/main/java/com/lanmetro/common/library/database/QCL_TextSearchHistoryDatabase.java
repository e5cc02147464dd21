package com.lanmetro.common.library.database;

/**
 * Upgrade hooks of the searched keywords (QCL_TextSearchHistoryDatabaseManager).
 */
public class QCL_TextSearchHistoryDatabase extends QCL_TableUpgradeDatabase {

    public QCL_TextSearchHistoryDatabase() {
        super(QCL_TextSearchHistoryDatabaseManager.TABLENAME_TEXTSEARCHHISTORY);
    }

    @Override
    protected String[] getCreateSql() {
        return new String[]{QCL_TextSearchHistoryDatabaseManager.CREATE_TABLE_SQL};
    }
}
