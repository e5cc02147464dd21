/*
 * Keeps the MonitorServer SQLite table, which holds one row per saved server with its addresses,
 * ports, login, pairing and upload-path fields. The schema statement runs when the database is
 * created and again on every open. Each write gets a writable handle, runs one statement inside
 * mDatabaseLock, and calls close() in a finally block; errors are caught and printed rather than
 * thrown. Inserts, and by default updates, stamp time_used with the current local time, and reads
 * use it to sort newest first. Reads go to view_monitorServer rather than the table and return
 * open cursors that the caller must close.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Adds the MonitorServer schema and a column whitelist to QCL_ServerListDatabaseManager. The
 * delete, insert, update and query methods are overrides, so a caller holding the base type
 * reaches this table.
 */
public class QCL_MonitorServerDatabaseManager extends QCL_ServerListDatabaseManager {
    /**
     * Table used by every schema, write and delete statement here; reads use the view name
     * instead.
     */
    protected static final String TABLE_NAME = "MonitorServer";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Takes mDatabaseLock, the same lock the write methods hold, so the schema statement and a
        // write from this manager do not run at the same time.
        synchronized (mDatabaseLock) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE if not exists ");
            builder.append(TABLE_NAME);
            // _id is the only key constraint in this schema. unique_id is not declared unique, so
            // two rows may share one value.
            builder.append(" (_id INTEGER primary key autoincrement, ");
            builder.append("unique_id text not null, ");
            builder.append("pair_id text, ");
            builder.append("name text not null, ");
            builder.append("hostip text not null, ");
            builder.append("internetip text, ");
            builder.append("localip text, ");
            builder.append("mycloudnas text, ");
            builder.append("ddns text, ");
            builder.append("login_id text, ");
            builder.append("login_password text, ");
            // Not null columns here have no default. Every insert must supply each of them, from
            // unique_id through is_monitorfolder_nas, or SQLite rejects the row.
            builder.append("remember_password BOOLEAN not null,");
            builder.append("ssl_login BOOLEAN not null,");
            builder.append("port INTEGER not null,");
            builder.append("system_port INTEGER not null,");
            builder.append("system_ssl_port INTEGER not null,");
            builder.append("web_port INTEGER not null,");
            builder.append("web_ssl_port INTEGER not null,");
            // insert always overwrites this value with getDateTimeNow, so callers need not set it.
            builder.append("time_used DATETIME not null,");

            builder.append("webdav_port text, ");
            builder.append("login_refresh text, ");
            builder.append("song_cache_number text, ");
            builder.append("photo_auto_upload_path text, ");
            builder.append("nas_uid text, ");
            builder.append("fw_version text, ");

            builder.append("mac0 text, ");
            builder.append("mac_list text, ");
            builder.append("internal_http_port text, ");
            builder.append("internal_https_port text, ");
            builder.append("external_http_port text, ");
            builder.append("external_https_port text, ");
            builder.append("last_connect_address text, ");
            builder.append("last_connect_port text, ");
            builder.append("already_try_address_list text, ");
            builder.append("connect_list text, ");
            builder.append("last_connect_type text, ");//string type data
            builder.append("remember_login_first_priority text, ");//string type data
            builder.append("use_auto_port BOOLEAN not null,");
            builder.append("user_input_internal_port text, ");
            builder.append("user_input_external_port text, ");
            builder.append("user_input_port_mode INTEGER not null,");

            builder.append("model_name text, ");
            builder.append("internal_model_name text, ");
            builder.append("display_model_name text, ");
            builder.append("is_qgenie BOOLEAN not null,");
            builder.append("is_guest_login BOOLEAN not null,");
            builder.append("login_first_priority text, ");//string type data
            builder.append("unknown_domainip BOOLEAN not null, ");
            builder.append("system_cmd_process_failed BOOLEAN not null, ");
            builder.append("user_home BOOLEAN not null, ");
            builder.append("qsync BOOLEAN not null, ");
            builder.append("qsync_folder BOOLEAN not null, ");
            builder.append("qsync_ver text, ");
            builder.append("ssl_certificate_stored BOOLEAN not null, ");
            builder.append("pair_status INTEGER not null, ");
            builder.append("unpair_status INTEGER not null, ");
            builder.append("need_to_update_pair_at_next_login BOOLEAN not null, ");
            builder.append("qtoken text, ");
            builder.append("group_uid text,");
            builder.append("tv_remote_devices BOOLEAN, ");
            builder.append("is_openin_nas BOOLEAN not null, ");
            builder.append("openin_upload_path text, ");
            builder.append("has_ssl_login_pass BOOLEAN not null, ");
            builder.append("NasUserUid text, ");
            builder.append("is_newserver BOOLEAN not null, ");
            builder.append("is_support_sleep_mode BOOLEAN not null, ");
            builder.append("is_monitorfolder_nas BOOLEAN not null, ");
            builder.append("monitorfolder_upload_path text, ");

            builder.append("monitorfolder_upload_displaypath text, ");
            builder.append("photo_auto_upload_displaypath text, ");
            // The last column has no trailing comma because the closing parenthesis follows. A new
            // column also has to be added to getValidFieldList, or insert and the four-argument
            // update strip it from their values.
            builder.append("openin_upload_displaypath text ");

            builder.append(");");
            // IF NOT EXISTS makes this a no-op when the table is already there.
            db.execSQL(builder.toString());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // onCreate runs only when the database file is first made. Repeating the same IF NOT
        // EXISTS statement here adds the table to a file that already existed without it.
        synchronized (mDatabaseLock) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE if not exists ");
            builder.append(TABLE_NAME);
            builder.append(" (_id INTEGER primary key autoincrement, ");
            builder.append("unique_id text not null, ");
            builder.append("pair_id text, ");
            builder.append("name text not null, ");
            builder.append("hostip text not null, ");
            builder.append("internetip text, ");
            builder.append("localip text, ");
            builder.append("mycloudnas text, ");
            builder.append("ddns text, ");
            builder.append("login_id text, ");
            builder.append("login_password text, ");
            builder.append("remember_password BOOLEAN not null,");
            builder.append("ssl_login BOOLEAN not null,");
            builder.append("port INTEGER not null,");
            builder.append("system_port INTEGER not null,");
            builder.append("system_ssl_port INTEGER not null,");
            builder.append("web_port INTEGER not null,");
            builder.append("web_ssl_port INTEGER not null,");
            builder.append("time_used DATETIME not null,");

            builder.append("webdav_port text, ");
            builder.append("login_refresh text, ");
            builder.append("song_cache_number text, ");
            builder.append("photo_auto_upload_path text, ");
            builder.append("nas_uid text, ");
            builder.append("fw_version text, ");

            builder.append("mac0 text, ");
            builder.append("mac_list text, ");
            builder.append("internal_http_port text, ");
            builder.append("internal_https_port text, ");
            builder.append("external_http_port text, ");
            builder.append("external_https_port text, ");
            builder.append("last_connect_address text, ");
            builder.append("last_connect_port text, ");
            builder.append("already_try_address_list text, ");
            builder.append("connect_list text, ");
            builder.append("last_connect_type text, ");//string type data
            builder.append("remember_login_first_priority text, ");//string type data
            builder.append("use_auto_port BOOLEAN not null,");
            builder.append("user_input_internal_port text, ");
            builder.append("user_input_external_port text, ");
            builder.append("user_input_port_mode INTEGER not null,");

            builder.append("model_name text, ");
            builder.append("internal_model_name text, ");
            builder.append("display_model_name text, ");
            builder.append("is_qgenie BOOLEAN not null,");
            builder.append("is_guest_login BOOLEAN not null,");
            builder.append("login_first_priority text, ");//string type data
            builder.append("unknown_domainip BOOLEAN not null, ");
            builder.append("system_cmd_process_failed BOOLEAN not null, ");
            builder.append("user_home BOOLEAN not null, ");
            builder.append("qsync BOOLEAN not null, ");
            builder.append("qsync_folder BOOLEAN not null, ");
            builder.append("qsync_ver text, ");
            builder.append("ssl_certificate_stored BOOLEAN not null, ");
            builder.append("pair_status INTEGER not null, ");
            builder.append("unpair_status INTEGER not null, ");
            builder.append("need_to_update_pair_at_next_login BOOLEAN not null, ");
            builder.append("qtoken text, ");
            builder.append("group_uid text,");
            builder.append("tv_remote_devices BOOLEAN, ");
            builder.append("is_openin_nas BOOLEAN not null, ");
            builder.append("openin_upload_path text, ");
            builder.append("has_ssl_login_pass BOOLEAN not null, ");
            builder.append("NasUserUid text, ");
            builder.append("is_newserver BOOLEAN not null, ");
            builder.append("is_support_sleep_mode BOOLEAN not null, ");
            builder.append("is_monitorfolder_nas BOOLEAN not null, ");
            builder.append("monitorfolder_upload_path text, ");

            builder.append("monitorfolder_upload_displaypath text, ");
            builder.append("photo_auto_upload_displaypath text, ");
            builder.append("openin_upload_displaypath text ");

            builder.append(");");
            db.execSQL(builder.toString());
        }
    }

    public QCL_MonitorServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QCL_MonitorServerDatabaseManager(Context context) {
        // Opens the database named by getDefaultDatabaseName at version 4, with a null cursor
        // factory so the default one is used.
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 4);
    }

    @Override
    public void deleteAll() {
        // The handle is fetched before the lock is taken, so only the delete and the close are
        // serialized by mDatabaseLock.
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try {
                // A null where clause and null arguments remove every row but keep the table.
                db.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // close() is in finally, so it runs even when delete throws; the next call opens
                // the database again through getWritableDatabase.
                close();
            }
        }

    }

    @Override
    public void delete(String uniqueId) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // An exact match on unique_id removes every row that carries that value, since the
                // schema does not force it to be unique.
                db.delete(TABLE_NAME, "unique_id=?", new String[]{uniqueId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    @Override
    public void insert(ContentValues contentValues) {
        // time_used is stamped before filtering, so it always passes the whitelist and any value
        // the caller put there is replaced.
        contentValues.put("time_used", getDateTimeNow());

        // Disallowed keys are collected first and removed afterwards, because removing from
        // contentValues while iterating its keySet would throw ConcurrentModificationException.
        Set<String> removedFieldCache = new HashSet<>();
        String validFieldList = getValidFieldList();
        for (String key : contentValues.keySet()) {
            // A key passes when its text occurs in the comma-joined string from getValidFieldList.
            // For example "hostip" is kept and "host_name" is dropped.
            if (!validFieldList.contains(key)) {
                removedFieldCache.add(key);
            }
        }
        Iterator<String> keyIterator = removedFieldCache.iterator();
        while (keyIterator.hasNext()) {
            String removedKey = keyIterator.next();
            contentValues.remove(removedKey);
        }

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // REPLACE acts only on a constraint conflict. With _id as the sole unique column,
                // values carrying an existing _id replace that row, while a repeated unique_id
                // without _id adds a new row. With no column defaults, a missing not null value
                // still fails, and that failure is caught and printed.
                db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Rebuilt on each call, this gives every column of the schema above as one comma-separated
     * string in the same order. insert and the four-argument update use it as their whitelist.
     */
    private String getValidFieldList() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_id");
        stringBuilder.append(",");
        stringBuilder.append("unique_id");
        stringBuilder.append(",");
        stringBuilder.append("pair_id");
        stringBuilder.append(",");
        stringBuilder.append("name");
        stringBuilder.append(",");
        stringBuilder.append("hostip");
        stringBuilder.append(",");
        stringBuilder.append("internetip");
        stringBuilder.append(",");
        stringBuilder.append("localip");
        stringBuilder.append(",");
        stringBuilder.append("mycloudnas");
        stringBuilder.append(",");
        stringBuilder.append("ddns");
        stringBuilder.append(",");
        stringBuilder.append("login_id");
        stringBuilder.append(",");
        stringBuilder.append("login_password");
        stringBuilder.append(",");
        stringBuilder.append("remember_password");
        stringBuilder.append(",");
        stringBuilder.append("ssl_login");
        stringBuilder.append(",");
        stringBuilder.append("port");
        stringBuilder.append(",");
        stringBuilder.append("system_port");
        stringBuilder.append(",");
        stringBuilder.append("system_ssl_port");
        stringBuilder.append(",");
        stringBuilder.append("web_port");
        stringBuilder.append(",");
        stringBuilder.append("web_ssl_port");
        stringBuilder.append(",");
        stringBuilder.append("time_used");
        stringBuilder.append(",");
        stringBuilder.append("webdav_port");
        stringBuilder.append(",");
        stringBuilder.append("login_refresh");
        stringBuilder.append(",");
        stringBuilder.append("song_cache_number");
        stringBuilder.append(",");
        stringBuilder.append("photo_auto_upload_path");
        stringBuilder.append(",");
        stringBuilder.append("nas_uid");
        stringBuilder.append(",");
        stringBuilder.append("fw_version");
        stringBuilder.append(",");
        stringBuilder.append("mac0");
        stringBuilder.append(",");
        stringBuilder.append("mac_list");
        stringBuilder.append(",");
        stringBuilder.append("internal_http_port");
        stringBuilder.append(",");
        stringBuilder.append("internal_https_port");
        stringBuilder.append(",");
        stringBuilder.append("external_http_port");
        stringBuilder.append(",");
        stringBuilder.append("external_https_port");
        stringBuilder.append(",");
        stringBuilder.append("last_connect_address");
        stringBuilder.append(",");
        stringBuilder.append("last_connect_port");
        stringBuilder.append(",");
        stringBuilder.append("already_try_address_list");
        stringBuilder.append(",");
        stringBuilder.append("connect_list");
        stringBuilder.append(",");
        stringBuilder.append("last_connect_type");
        stringBuilder.append(",");
        stringBuilder.append("remember_login_first_priority");
        stringBuilder.append(",");
        stringBuilder.append("use_auto_port");
        stringBuilder.append(",");
        stringBuilder.append("user_input_internal_port");
        stringBuilder.append(",");
        stringBuilder.append("user_input_external_port");
        stringBuilder.append(",");
        stringBuilder.append("user_input_port_mode");
        stringBuilder.append(",");
        stringBuilder.append("model_name");
        stringBuilder.append(",");
        stringBuilder.append("internal_model_name");
        stringBuilder.append(",");
        stringBuilder.append("display_model_name");
        stringBuilder.append(",");
        stringBuilder.append("is_qgenie");
        stringBuilder.append(",");
        stringBuilder.append("is_guest_login");
        stringBuilder.append(",");
        stringBuilder.append("login_first_priority");
        stringBuilder.append(",");
        stringBuilder.append("unknown_domainip");
        stringBuilder.append(",");
        stringBuilder.append("system_cmd_process_failed");
        stringBuilder.append(",");
        stringBuilder.append("user_home");
        stringBuilder.append(",");
        stringBuilder.append("qsync");
        stringBuilder.append(",");
        stringBuilder.append("qsync_folder");
        stringBuilder.append(",");
        stringBuilder.append("qsync_ver");
        stringBuilder.append(",");
        stringBuilder.append("ssl_certificate_stored");
        stringBuilder.append(",");
        stringBuilder.append("pair_status");
        stringBuilder.append(",");
        stringBuilder.append("unpair_status");
        stringBuilder.append(",");
        stringBuilder.append("need_to_update_pair_at_next_login");
        stringBuilder.append(",");
        stringBuilder.append("qtoken");
        stringBuilder.append(",");
        stringBuilder.append("group_uid");
        stringBuilder.append(",");
        stringBuilder.append("tv_remote_devices");
        stringBuilder.append(",");
        stringBuilder.append("is_openin_nas");
        stringBuilder.append(",");
        stringBuilder.append("openin_upload_path");
        stringBuilder.append(",");
        stringBuilder.append("has_ssl_login_pass");
        stringBuilder.append(",");
        stringBuilder.append("NasUserUid");
        stringBuilder.append(",");
        stringBuilder.append("is_newserver");
        stringBuilder.append(",");
        stringBuilder.append("is_support_sleep_mode");
        stringBuilder.append(",");
        stringBuilder.append("is_monitorfolder_nas");
        stringBuilder.append(",");
        stringBuilder.append("monitorfolder_upload_path");
        stringBuilder.append(",");
        stringBuilder.append("monitorfolder_upload_displaypath");
        stringBuilder.append(",");
        stringBuilder.append("photo_auto_upload_displaypath");
        stringBuilder.append(",");
        stringBuilder.append("openin_upload_displaypath");
        return stringBuilder.toString();
    }

    @Override
    public void update(ContentValues contentValues, String uniqueId) {
        // Always refreshes time_used, which moves the row to the front of the time_used DESC
        // reads. Unlike insert, keys are not whitelisted here: a key that is not a column makes
        // the update throw, and the catch only prints it.
        contentValues.put("time_used", getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Matches every row with this unique_id. If contentValues sets _id to another
                // row's _id, REPLACE deletes that other row to resolve the conflict.
                db.updateWithOnConflict(TABLE_NAME, contentValues, "unique_id=?", new String[]{uniqueId}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

    }

    @Override
    public void update(ContentValues contentValues, String uniqueId, boolean isUpdateDateTime) {
        // With false, time_used keeps its old value, so the row's place in the time-ordered reads
        // does not change.
        if (isUpdateDateTime) {
            contentValues.put("time_used", getDateTimeNow());
        }

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.updateWithOnConflict(TABLE_NAME, contentValues, "unique_id=?", new String[]{uniqueId}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Writes only when the login_id stored under uniqueId equals the one in contentValues. For
     * example, stored "admin" with given "admin" proceeds, while given "guest" or no login_id key
     * (null) returns without writing. Rows are then chosen by nasUid and nasUserId, and time_used
     * is not refreshed. A null contentValues returns at once.
     */
    public void update(ContentValues contentValues, String uniqueId, String nasUid, String nasUserId) {
        if (contentValues == null) {
            return;
        }

        // The value is read before it is removed so it can be compared with the stored one.
        // Removing the key means this method never changes login_id.
        String loginID = contentValues.getAsString("login_id");
        contentValues.remove("login_id");

        //Do not update
        contentValues.remove("nas_uid");
        contentValues.remove("NasUserUid");

        // Applies the same whitelist filtering as insert, after login_id, nas_uid and NasUserUid
        // have been taken out.
        Set<String> removedFieldCache = new HashSet<>();
        String validFieldList = getValidFieldList();
        for (String key : contentValues.keySet()) {
            if (!validFieldList.contains(key)) {
                removedFieldCache.add(key);
            }
        }

        Iterator<String> keyIterator = removedFieldCache.iterator();
        while (keyIterator.hasNext()) {
            String removedKey = keyIterator.next();
            contentValues.remove(removedKey);
        }

        String found_id = null;


        Cursor cursor = null;
        try {
            // query reads the view newest first, so if several rows share uniqueId, only the most
            // recent row's login_id is compared.
            cursor = query(uniqueId);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the view has no login_id column. The catch then
                // leaves found_id null, and the method returns without writing.
                found_id = cursor.getString(cursor.getColumnIndexOrThrow("login_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only update when the stored login id matches the given one
        if (found_id == null || !found_id.equals(loginID)) {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Rows are chosen by nas_uid and NasUserUid, not by uniqueId, so every row with
                // that NAS and user pair is updated. This can include rows with other unique_id
                // values.
                db.updateWithOnConflict(TABLE_NAME, contentValues, String.format("%s=? and %s=?", "nas_uid", "NasUserUid"), new String[]{nasUid, nasUserId}, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    @Override
    public Cursor query() {
        // Null selects every row of the view.
        return query(null);
    }

    @Override
    public Cursor query(String uniqueId) {
        // The readable handle stays open because the returned cursor reads through it; the caller
        // closes the cursor.
        SQLiteDatabase db = getReadableDatabase();
        try {
            if (uniqueId == null) {
                // Reads view_monitorServer, not the MonitorServer table, ordered by time_used with
                // the newest first.
                return db.query("view_monitorServer", null, null, null, null, null, "time_used DESC");
            } else {
                return db.query("view_monitorServer", null, "unique_id=?", new String[]{uniqueId}, null, null, "time_used DESC");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, so callers must check for null before using the cursor.
            return null;
        }
    }

    /**
     * Returns the number of rows in the view. It stays 0 when the view is empty, when query
     * returns null, or when reading throws.
     */
    public int getDataCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = query(null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This close also releases the readable database that query opened.
            close();
        }
        return count;
    }

    private String getDateTimeNow() {
        // Zero-padded fields from year down to second make the text sort in time order, which
        // ORDER BY time_used relies on. A new formatter per call avoids sharing one
        // SimpleDateFormat across threads; it uses the device's default time zone.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }
}
