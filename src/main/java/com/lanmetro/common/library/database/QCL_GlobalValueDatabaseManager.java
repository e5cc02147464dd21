/*
 * Keeps app-wide version numbers in one row of the globalvalue table. initGlobalTableValue seeds
 * that row, and each public get/update pair reads or writes one of its columns through getVersion
 * and updateVersion. Reads take the first row that query(null) returns. Writes first look up that
 * row's _id with getGlobalValueId and then update by it. onCreate and onOpen both run the create
 * SQL under mDatabaseLock, so the table exists however the file was opened.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

/**
 * The globalvalue table (QCL_GlobalValueDatabase): the version numbers of the stored data, in its
 * first row, as GlobalValueDatabaseManager keeps them. A getter gives 0 when the table is empty or
 * unreadable; an update on an empty table changes nothing. Failures are logged, not thrown.
 */
public class QCL_GlobalValueDatabaseManager extends QCL_SQLiteDatabaseManager {

    public QCL_GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(QCL_GlobalValueDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(QCL_GlobalValueDatabase.CREATE_TABLE_SQL);
        }
    }

    /** Adds the one all-zero row when the table is empty, so the updates have a row to change. */
    public void initGlobalTableValue() {
        // query(null) gives null when the database can't be read; the row count is then unknown,
        // so nothing is inserted.
        Cursor cursor = query(null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            // Only an empty table gets the row, so calling this on every start still leaves one
            // row.
            if (count == 0) {
                // Four version columns are set to 0 here; any column not put into values is left
                // to the table's defaults.
                ContentValues values = new ContentValues();
                values.put(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, 0);
                values.put(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, 0);
                values.put(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, 0);
                values.put(QCL_GlobalValueDatabase.COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, 0);
                insert(values);
            }
        }
    }

    /** The first row's _id as text; "" when the table is empty or unreadable. */
    public String getGlobalValueId() {
        String saveID = "";
        Cursor cursor = query(null);
        if (cursor != null) {
            try {
                // Only the first row counts. Its integer _id becomes text, e.g. 1 becomes "1",
                // because updateVersion binds it as a where argument.
                if (cursor.moveToFirst())
                    saveID = String.valueOf(cursor.getInt(cursor.getColumnIndex(QCL_GlobalValueDatabase.COLUMNNAME_ID)));
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // Closing after the try releases the cursor even when reading the id threw.
            cursor.close();
        }
        return saveID;
    }

    public void insert(ContentValues values) {
        try {
            // Each insert opens, writes and closes the database. A failure is logged and the
            // helper closed, so the next getWritableDatabase opens it afresh.
            SQLiteDatabase db = getWritableDatabase();
            db.insert(QCL_GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, values);
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /** Every row when id is null, else the row with that _id; null when unreadable. */
    public Cursor query(String id) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // A null id means no where clause; otherwise the id is bound as a parameter rather
            // than joined into the SQL.
            if (id == null)
                return db.query(QCL_GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
            return db.query(QCL_GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, QCL_GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[]{id}, null, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
            // On failure the helper is closed and null returned, which is why every caller in this
            // class checks the cursor for null.
            super.close();
            return null;
        }
    }

    /**
     * Reads one column of the first row; e.g. getSecurityVersion passes
     * COLUMNNAME_SECURITY_VERSION. An empty table, a null cursor or a failed read all leave the 0
     * it starts with.
     */
    private int getVersion(String column) {
        int versionNumber = 0;
        Cursor cursor = query(null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    versionNumber = cursor.getInt(cursor.getColumnIndex(column));
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        return versionNumber;
    }

    /**
     * The row's _id is looked up first and only that row is updated, so the single row changes in
     * place. With no row, getGlobalValueId gives "" and the update matches nothing.
     */
    private void updateVersion(String column, int version) {
        try {
            String saveID = getGlobalValueId();
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the named column goes into values, so the other versions in the row keep their
            // stored numbers.
            values.put(column, version);
            db.update(QCL_GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, values, QCL_GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[]{saveID});
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Each public pair below only picks the column; all reading and writing happens in getVersion
     * and updateVersion.
     */
    public int getGlobalVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_GLOBAL_VERSION);
    }

    public void updateGlobalVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_GLOBAL_VERSION, version);
    }

    public int getSecurityVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION);
    }

    public void updateSecurityVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, version);
    }

    public int getDatabaseVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION);
    }

    /** The version kept in the named column of the globalvalue row. */
    public int getDatabaseVersion(String column) {
        return getVersion(column);
    }

    public void updateDatabaseVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, version);
    }

    public int getTransferStatusVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION);
    }

    public void updateTransferStatusVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, version);
    }

    public int getOfflineFileInfoDatabaseVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION);
    }

    public int getMonitorServerDatabaseVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION);
    }

    public void updateMonitorServerDatabaseVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, version);
    }

    public int getServerProfileListDatabaseVersion() {
        return getVersion(QCL_GlobalValueDatabase.COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION);
    }

    public void updateServerProfileListDatabaseVersion(int version) {
        updateVersion(QCL_GlobalValueDatabase.COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, version);
    }
}
