package com.zendavel.common.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;

/**
 * The download queue table, as the common library keeps it.
 */
public class DownloadDatabaseManager extends QCL_DownloadDatabaseManager {
    public DownloadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
