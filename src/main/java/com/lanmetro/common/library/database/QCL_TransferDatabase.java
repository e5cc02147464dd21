package com.lanmetro.common.library.database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Upgrade hooks of a transfer queue. Rows that still name their server by its serverlist _id get
 * the server's unique id instead, from the list QCL_ServerListDatabaseManager.queryAllServerUniqueID
 * fills.
 */
public abstract class QCL_TransferDatabase extends QCL_TableUpgradeDatabase {
    private final ArrayList<HashMap<String, Object>> mUniqueIDList;

    protected QCL_TransferDatabase(String tableName, ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(tableName);
        mUniqueIDList = uniqueIDList != null ? uniqueIDList : new ArrayList<HashMap<String, Object>>();
    }

    @Override
    protected void convertRow(HashMap<String, Object> row) {
        Object serverId = row.get(QCL_TransferDatabaseManager.COLUMNNAME_SERVER_ID);
        for (HashMap<String, Object> server : mUniqueIDList) {
            if (serverId != null && serverId.equals(server.get("_id")) && server.get("unique_id") != null) {
                row.put(QCL_TransferDatabaseManager.COLUMNNAME_SERVER_ID, server.get("unique_id"));
                return;
            }
        }
    }
}
