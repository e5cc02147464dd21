package com.lanmetro.common.library.database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Upgrade hooks of the download queue (QCL_DownloadDatabaseManager).
 */
public class QCL_DownloadDatabase extends QCL_TransferDatabase {

    public QCL_DownloadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(QCL_DownloadDatabaseManager.TABLENAME_DOWNLOADLIST, uniqueIDList);
    }

    @Override
    protected String[] getCreateSql() {
        return new String[]{QCL_DownloadDatabaseManager.CREATE_TABLE_SQL};
    }
}
