package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The NAS devices each cloud account (QID) owns, one row per device by mac0 (table
 * clouddevicelist), with the account's tokens.
 */
public class QCL_CloudDeviceListDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_CLOUDDEVICELIST = "clouddevicelist";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_CLOUDDEVICELIST + " ("
            + "_id INTEGER primary key autoincrement, "
            + "qid text not null, access_token text, refresh_token text, model_name text, display_model_name text, "
            + "device_name text, device_id text, mac0 text, myqnapcloud text, belongtype INTEGER, "
            + "time_used DATETIME not null);";

    public QCL_CloudDeviceListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /** Adds a device; time_used is stamped with the local time. */
    public void insert(ContentValues values) {
        values.put("time_used", getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLENAME_CLOUDDEVICELIST, null, values);
        db.close();
    }

    /** Changes the rows of the device with this mac0 and stamps time_used. */
    public void updateByMac0(ContentValues values, String mac0) {
        values.put("time_used", getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME_CLOUDDEVICELIST, values, "mac0=?", new String[]{mac0});
        db.close();
    }

    /** Removes every device of this account. */
    public void delete(String qid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLENAME_CLOUDDEVICELIST, "qid=?", new String[]{qid});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    /** The account's devices, latest first; every device when qid is null. */
    public Cursor query(String qid) {
        SQLiteDatabase db = getReadableDatabase();
        if (qid == null)
            return db.query(TABLENAME_CLOUDDEVICELIST, null, null, null, null, null, "time_used DESC");
        return db.query(TABLENAME_CLOUDDEVICELIST, null, "qid=?", new String[]{qid}, null, null, "time_used DESC");
    }

    private String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
