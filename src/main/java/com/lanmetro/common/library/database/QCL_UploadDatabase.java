package com.lanmetro.common.library.database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Upgrade hooks of the upload queue (QCL_UploadDatabaseManager).
 */
public class QCL_UploadDatabase extends QCL_TransferDatabase {

    public QCL_UploadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(QCL_UploadDatabaseManager.TABLENAME_UPLOADLIST, uniqueIDList);
    }

    @Override
    protected String[] getCreateSql() {
        return new String[]{QCL_UploadDatabaseManager.CREATE_TABLE_SQL};
    }
}
