/*
 * Saves and restores a single SQLite table of integer version counters, one column per feature,
 * across a database upgrade. beforeUpgradeVersion copies every row into a caller-supplied list of
 * maps keyed by column name and then drops the table. afterUpgradeVersion recreates the table from
 * CREATE_TABLE_SQL and inserts one row per map, filling any missing key with a fallback value. The
 * two hooks must be called in that order with the same list, which is the only state passed
 * between them. The class keeps no state of its own.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only constants plus the two upgrade hooks, so one instance can serve any number of
 * upgrades.
 */
public class QCL_GlobalValueDatabase implements QCL_IDatabaseInterface {
    /**
     * Used by the query, the DROP, the CREATE and the inserts, so all of them act on the same
     * table.
     */
    public static final String TABLENAME_GLOBALVALUETABLE = "globalvalue";

    // column name
    public static final String COLUMNNAME_ID = "_id";
    /**
     * Each column name is also the map key in the migration list. Renaming a constant changes both
     * the SQL column and the key. After a rename, getColumnIndex finds no old column under the new
     * name, so that value falls back to its default on restore.
     */
    public static final String COLUMNNAME_GLOBAL_VERSION = "global_version";
    public static final String COLUMNNAME_SECURITY_VERSION = "security_version";
    public static final String COLUMNNAME_DATABASE_VERSION = "database_version";
    public static final String COLUMNNAME_TRANSFER_STATUS_VERSION = "transfer_status_version";
    public static final String COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION = "offline_file_info_database_version";
    public static final String COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION = "monitor_server_version";
    public static final String COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION = "server_profile_list_version";
    public static final String COLUMNNAME_QSYNC_LOG_DATABASE_VERSION = "qsync_log_version";
    public static final String COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION = "qmail_mailinfo_version";
    public static final String COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION = "qsync_transferStatus_version";
    public static final String COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION = "qsync_keep_file_date_time_version";
    public static final String COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION = "qsync_update_center_version";
    public static final String COLUMNNAME_QID_INFO_VERSION = "qid_info_version";
    public static final String COLUMNNAME_CHROMECAST_PLAYLIST_VERSION = "chromecast_playlist_version";
    public static final String COLUMNNAME_QFILE_MONITOR_VERSION = "qfile_monitor_version";
    /** Music text search_version */
    public static final String COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION = "qmusic_text_search_version";

    /**
     * Because of "if not exists", a table that survived a failed drop is kept as it is rather than
     * rebuilt. The security, database, transfer status and offline file info columns are NOT NULL
     * with no default, so an insert must supply them, and afterUpgradeVersion always does.
     * qid_info_version defaults to 7 and qfile_monitor_version to 1. Every other defaulted column
     * starts at 0.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_GLOBALVALUETABLE + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_GLOBAL_VERSION + " INTEGER default 0, "
            + COLUMNNAME_SECURITY_VERSION + " INTEGER not null, " + COLUMNNAME_DATABASE_VERSION + " INTEGER not null, "
            + COLUMNNAME_TRANSFER_STATUS_VERSION + " INTEGER not null, " + COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION + " INTEGER not null, "
            + COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION + " INTEGER default 0, " + COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION + " INTEGER default 0, "
            + COLUMNNAME_QSYNC_LOG_DATABASE_VERSION + " INTEGER default 0, " + COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION + " INTEGER default 0, "
            + COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION + " INTEGER default 0, " + COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION + " INTEGER default 0, "
            + COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION + " INTEGER default 0," + COLUMNNAME_QID_INFO_VERSION + " INTEGER default 7,"
            + COLUMNNAME_CHROMECAST_PLAYLIST_VERSION + " INTEGER default 0," + COLUMNNAME_QFILE_MONITOR_VERSION + " INTEGER default 1,"
            + COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION + " INTEGER default 0"
            + ");";

    // Database Open/Close/Create/Upgrade
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                        int oldVersion, int newVersion) {
        // With a null database or list nothing is read or dropped, and the method returns false.
        if (db != null && arrayData != null) {
            Cursor cursor = null;

            try {
                // Reads all columns of all rows with no ordering. If the table does not exist the
                // query throws, the catch below returns false, and the DROP is never reached.
                cursor = db.query(TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
                if (cursor != null) {
                    // On an empty table moveToFirst fails, so no maps are added, but the table is
                    // still dropped and true is returned.
                    if (cursor.moveToFirst()) {
                        // Each index is resolved once before the loop. A column the old schema
                        // lacks gives -1, so its key is left out of every map and
                        // afterUpgradeVersion later writes its fallback instead.
                        int columnIndex_global_version = cursor.getColumnIndex(COLUMNNAME_GLOBAL_VERSION);
                        int columnIndex_security_version = cursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION);
                        int columnIndex_database_version = cursor.getColumnIndex(COLUMNNAME_DATABASE_VERSION);
                        int columnIndex_qsync_transfer_status_version = cursor.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION);
                        int columnIndex_offline_file_info_version = cursor.getColumnIndex(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION);
                        int columnIndex_monitor_server_version = cursor.getColumnIndex(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION);
                        int columnIndex_server_profile_list_version = cursor.getColumnIndex(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION);
                        int columnIndex_qsync_log_version = cursor.getColumnIndex(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION);
                        int columnIndex_qmail_mailinfo_version = cursor.getColumnIndex(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION);
                        int columnIndex_qsyncTransferStatus_version = cursor.getColumnIndex(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION);
                        int columnIndex_keepFileDateTime_version = cursor.getColumnIndex(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION);
                        int columnIndex_qsyncUpdateCenter_version = cursor.getColumnIndex(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION);
                        int columnIndex_qid_info_version = cursor.getColumnIndex(COLUMNNAME_QID_INFO_VERSION);
                        int columnIndex_chromecast_version = cursor.getColumnIndex(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION);
                        int columnIndex_qfile_monitor_version = cursor.getColumnIndex(COLUMNNAME_QFILE_MONITOR_VERSION);
                        int columnIndex_qmusic_text_search_version = cursor.getColumnIndex(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION);

                        // A do-while is safe here because moveToFirst already confirmed at least
                        // one row. The loop stops once moveToNext moves past the last row.
                        do {
                            HashMap<String, Object> temp = new HashMap<String, Object>();
                            // The same check guards every column: only columns present in the old
                            // table add a key, and each value is autoboxed to Integer.
                            if (columnIndex_global_version != -1) {
                                temp.put(COLUMNNAME_GLOBAL_VERSION, cursor.getInt(columnIndex_global_version));
                            }
                            if (columnIndex_security_version != -1) {
                                temp.put(COLUMNNAME_SECURITY_VERSION, cursor.getInt(columnIndex_security_version));
                            }
                            if (columnIndex_database_version != -1) {
                                temp.put(COLUMNNAME_DATABASE_VERSION, cursor.getInt(columnIndex_database_version));
                            }
                            if (columnIndex_qsync_transfer_status_version != -1) {
                                temp.put(COLUMNNAME_TRANSFER_STATUS_VERSION, cursor.getInt(columnIndex_qsync_transfer_status_version));
                            }
                            if (columnIndex_offline_file_info_version != -1) {
                                temp.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION, cursor.getInt(columnIndex_offline_file_info_version));
                            }
                            if (columnIndex_monitor_server_version != -1) {
                                temp.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION, cursor.getInt(columnIndex_monitor_server_version));
                            }
                            if (columnIndex_server_profile_list_version != -1) {
                                temp.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION, cursor.getInt(columnIndex_server_profile_list_version));
                            }
                            if (columnIndex_qsync_log_version != -1) {
                                temp.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION, cursor.getInt(columnIndex_qsync_log_version));
                            }
                            if (columnIndex_qmail_mailinfo_version != -1) {
                                temp.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION, cursor.getInt(columnIndex_qmail_mailinfo_version));
                            }
                            if (columnIndex_qsyncTransferStatus_version != -1) {
                                temp.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION, cursor.getInt(columnIndex_qsyncTransferStatus_version));
                            }
                            if (columnIndex_keepFileDateTime_version != -1) {
                                temp.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION, cursor.getInt(columnIndex_keepFileDateTime_version));
                            }
                            if (columnIndex_qsyncUpdateCenter_version != -1) {
                                temp.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION, cursor.getInt(columnIndex_qsyncUpdateCenter_version));
                            }
                            if (columnIndex_qid_info_version != -1) {
                                temp.put(COLUMNNAME_QID_INFO_VERSION, cursor.getInt(columnIndex_qid_info_version));
                            }
                            if (columnIndex_chromecast_version != -1) {
                                temp.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION, cursor.getInt(columnIndex_chromecast_version));
                            }
                            if (columnIndex_qfile_monitor_version != -1) {
                                temp.put(COLUMNNAME_QFILE_MONITOR_VERSION, cursor.getInt(columnIndex_qfile_monitor_version));
                            }
                            if (columnIndex_qmusic_text_search_version != -1) {
                                temp.put(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION, cursor.getInt(columnIndex_qmusic_text_search_version));
                            }
                            // Maps are appended after anything already in the list, in cursor
                            // order. afterUpgradeVersion inserts every entry, including ones
                            // placed there earlier.
                            arrayData.add(temp);
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                }
                // The drop comes only after every row has been copied. An exception while reading
                // skips it and leaves the old table and its data in place.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_GLOBALVALUETABLE);
                // The finally block closes the cursor before this value is returned.
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // Reached for null arguments or after a logged exception in the read-and-drop step.
        return false;

    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                       int oldVersion, int newVersion) {
        // Returns false without creating anything when either argument is null.
        if (db != null && arrayData != null) {
            // Runs outside the try block, so an SQL error here reaches the caller instead of
            // turning into false. The table is created even when the list is empty.
            db.execSQL(CREATE_TABLE_SQL);
            // With an empty list the result is an empty table and a return value of true.
            if (arrayData != null && arrayData.size() > 0) {
                try {
                    int i = 0;
                    // A do-while is safe because size() was checked to be above zero.
                    do {
                        HashMap<String, Object> temp = arrayData.get(i);
                        ContentValues values = new ContentValues();
                        // The cast expects Integer, which is what beforeUpgradeVersion stores. A
                        // map holding another type throws ClassCastException, and the catch below
                        // then returns false.
                        values.put(COLUMNNAME_GLOBAL_VERSION,
                                temp.get(COLUMNNAME_GLOBAL_VERSION) != null ? (Integer) temp.get(COLUMNNAME_GLOBAL_VERSION) : 0);
                        // A missing key yields 0 here and in the next three columns. These columns
                        // have no schema default, so the insert would fail without an explicit
                        // value.
                        values.put(COLUMNNAME_SECURITY_VERSION,
                                temp.get(COLUMNNAME_SECURITY_VERSION) != null ? (Integer) temp.get(COLUMNNAME_SECURITY_VERSION) : 0);
                        values.put(COLUMNNAME_DATABASE_VERSION,
                                temp.get(COLUMNNAME_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_TRANSFER_STATUS_VERSION,
                                temp.get(COLUMNNAME_TRANSFER_STATUS_VERSION) != null ? (Integer) temp.get(COLUMNNAME_TRANSFER_STATUS_VERSION) : 0);
                        values.put(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION,
                                temp.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_OFFLINE_FILE_INFO_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION,
                                temp.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_MONITOR_SERVER_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION,
                                temp.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_SERVER_PROFILE_LIST_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION,
                                temp.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QSYNC_LOG_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION,
                                temp.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QMAIL_MAILINFO_DATABASE_VERSION) : 0);
                        values.put(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION,
                                temp.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QSYNC_TRANSFER_STATUS_VERSION) : 0);
                        values.put(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION,
                                temp.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QSYNC_KEEP_FILE_DATE_TIME_VERSION) : 0);
                        values.put(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION,
                                temp.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QSYNC_UPDATE_CENTER_VERSION) : 0);
                        // The fallback matches the schema default. For example, a row saved from a
                        // table without qid_info_version has no such key and is restored with 7.
                        values.put(COLUMNNAME_QID_INFO_VERSION,
                                temp.get(COLUMNNAME_QID_INFO_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QID_INFO_VERSION) : 7);
                        values.put(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION,
                                temp.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) != null ? (Integer) temp.get(COLUMNNAME_CHROMECAST_PLAYLIST_VERSION) : 0);
                        // A row without this key is restored as 1, matching the column default,
                        // not 0.
                        values.put(COLUMNNAME_QFILE_MONITOR_VERSION,
                                temp.get(COLUMNNAME_QFILE_MONITOR_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QFILE_MONITOR_VERSION) : 1);
                        values.put(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION,
                                temp.get(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION) != null ? (Integer) temp.get(COLUMNNAME_QMUSIC_TEXT_SEARCH_VERSION) : 0);
                        // No _id is supplied, so autoincrement assigns fresh ids and the original
                        // ids are not kept. The insert result is not checked, so a failed row is
                        // skipped silently.
                        db.insert(TABLENAME_GLOBALVALUETABLE, null, values);
                        // Moves to the next map until every entry in the list has been inserted.
                        ++i;
                    } while (i < arrayData.size());
                } catch (Exception e) {
                    // Rows inserted before the failure stay in the table because no transaction
                    // wraps this loop.
                    DebugLog.log(e);
                    return false;
                }
            }
            // True once the table exists and every map was inserted without an exception.
            return true;
        } else {
            // Returned only for a null database or list, before any SQL runs.
            return false;
        }
    }
}
