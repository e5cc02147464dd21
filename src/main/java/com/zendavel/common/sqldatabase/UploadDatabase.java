package com.zendavel.common.sqldatabase;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_UploadDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The upload queue's upgrade, as the common library does it; the table needs no context or versions.
 */
public class UploadDatabase extends QCL_UploadDatabase {
    public UploadDatabase(ArrayList<HashMap<String, Object>> uniqueIDList) {
        super(uniqueIDList);
    }

    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        return beforeUpgradeVersion(db, null, arrayData, 0, 0);
    }

    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        return afterUpgradeVersion(db, null, arrayData, 0, 0);
    }
}
