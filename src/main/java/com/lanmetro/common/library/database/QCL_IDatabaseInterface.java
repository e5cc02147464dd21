package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The upgrade hooks of one table. beforeUpgradeVersion copies the rows out into arrayData (one map
 * per row) and drops the table; afterUpgradeVersion recreates it and puts the rows back. The
 * second runs only when the first returned true.
 */
public interface QCL_IDatabaseInterface {

    boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                 int oldVersion, int newVersion);

    boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                int oldVersion, int newVersion);
}
