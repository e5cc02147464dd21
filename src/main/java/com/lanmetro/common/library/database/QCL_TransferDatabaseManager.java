package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The queue of one transfer direction, one row per file and server, kept across restarts of the
 * service: the tables the app's own DownloadDatabaseManager and UploadDatabaseManager keep.
 * Rows are found by server_id with source_file_name (and from_path to delete one). Write methods
 * close the database themselves; queryAll returns an open cursor the caller closes.
 */
public abstract class QCL_TransferDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
    public static final String COLUMNNAME_FROM_PATH = "from_path";
    public static final String COLUMNNAME_INSERT_TIME = "insert_time";
    public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";

    /** The columns both directions share, after _id. */
    protected static final String COMMON_COLUMNS_SQL = "_id INTEGER primary key autoincrement, "
            + "server_id text, server_name text, server_host text, server_local_ip text, server_mycloudnas_name text, "
            + "server_ddns text, server_external_ip text, server_port text, ssl_login text, user_name text, password text, "
            + "file_size text, source_file_name text, destination_file_name text, from_path text, to_path text, "
            + "task_status text, task_action text, content_type text, insert_time DATETIME, modify_time DATETIME, "
            + "complete_time DATETIME, network_policy text, overwrite_policy text, image_url text, imageloader_filename text, "
            + "album_id text";

    private final String mTableName;

    protected QCL_TransferDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String tableName) {
        super(context, name, factory, version);
        mTableName = tableName;
    }

    protected abstract String getCreateTableSql();

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }

    /** Repeated on every open, so the table also appears in a file created before it. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(getCreateTableSql());
        }
    }

    /** Stamps insert_time with the local time, over any the caller set. */
    public void insert(ContentValues values) {
        values.put(COLUMNNAME_INSERT_TIME, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(mTableName, null, values);
        db.close();
    }

    /** Changes every row of this file on this server; complete_time is stamped only when asked. */
    public void update(ContentValues values, String serverId, String fileName, boolean updateCompleteTime) {
        if (updateCompleteTime)
            values.put(COLUMNNAME_COMPLETE_TIME, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(mTableName, values, COLUMNNAME_SERVER_ID + "=? and " + COLUMNNAME_SOURCE_FILE_NAME + "=?",
                new String[]{serverId, fileName});
        db.close();
    }

    /** The rows of this server and file name; -1 when the table cannot be read. */
    public int getCount(String serverId, String fileName) {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query(mTableName, new String[]{"_id"}, COLUMNNAME_SERVER_ID + "=? and " + COLUMNNAME_SOURCE_FILE_NAME + "=?",
                    new String[]{serverId, fileName}, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        db.close();
        return count;
    }

    public void delete(String serverId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTableName, COLUMNNAME_SERVER_ID + "=?", new String[]{serverId});
        db.close();
    }

    public void delete(String serverId, String fromPath, String fileName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTableName, COLUMNNAME_SERVER_ID + "=? and " + COLUMNNAME_FROM_PATH + "=? and " + COLUMNNAME_SOURCE_FILE_NAME + "=?",
                new String[]{serverId, fromPath, fileName});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(mTableName, null, null);
        db.close();
    }

    /** Every row, the latest queued first. */
    public Cursor queryAll() {
        return getReadableDatabase().query(mTableName, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
    }

    private String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
