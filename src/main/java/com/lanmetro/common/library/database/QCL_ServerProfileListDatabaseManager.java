package com.lanmetro.common.library.database;

import android.content.Context;

/**
 * Opens the app's default database, where the sync app keeps QCL_ServerProfileListDatabase.
 */
public class QCL_ServerProfileListDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_ServerProfileListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }
}
