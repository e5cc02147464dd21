package com.zendavel.common.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;

/**
 * The upload queue table, as the common library keeps it.
 */
public class UploadDatabaseManager extends QCL_UploadDatabaseManager {
    public UploadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
