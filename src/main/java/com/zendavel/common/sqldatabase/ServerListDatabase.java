/*
 * Lets the library's server list upgrade be called through the two-argument DatabaseInterface
 * hooks. Each hook forwards the database and row data to the five-argument library method with
 * null and two zeros, and returns that method's result.
 */
package com.zendavel.common.sqldatabase;

import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_ServerListDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server list table's upgrade hooks under the older interface.
 */
public class ServerListDatabase extends QCL_ServerListDatabase implements DatabaseInterface {

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> arrayData) {
        return beforeUpgradeVersion(database, null, arrayData, 0, 0);
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase database, ArrayList<HashMap<String, Object>> arrayData) {
        return afterUpgradeVersion(database, null, arrayData, 0, 0);
    }
}
