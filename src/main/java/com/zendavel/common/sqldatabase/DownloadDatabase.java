package com.zendavel.common.sqldatabase;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_DownloadDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue's upgrade, as the common library does it; the table needs no context or versions.
 */
public class DownloadDatabase extends QCL_DownloadDatabase {
    public DownloadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(uniqueIDList);
    }

    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        return beforeUpgradeVersion(db, null, arrayData, 0, 0);
    }

    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        return afterUpgradeVersion(db, null, arrayData, 0, 0);
    }
}
