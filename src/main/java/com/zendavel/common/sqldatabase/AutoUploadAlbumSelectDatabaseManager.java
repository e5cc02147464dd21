/*
 * Stores auto-upload album choices in autouploadalbumtable, one row per bucket_id. time_used is
 * stamped with local time on each insert and, when asked, on update. Each write opens the writable
 * database and closes it before returning. query leaves the database open, since the returned
 * cursor still reads from it.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Works on the autouploadalbumtable table, keyed by bucket_id.
 */
public class AutoUploadAlbumSelectDatabaseManager extends SQLiteDatabaseManager {
	private static final String TABLE = "autouploadalbumtable";

	public AutoUploadAlbumSelectDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void delete(String bucketID) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, "bucket_id=?", new String[] {bucketID});
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE, null, null);
		db.close();
	}

	public void insert(ContentValues values) {
		// This changes the caller's ContentValues and replaces any time_used it already held.
		values.put("time_used", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * With updateTime false, time_used keeps its old value unless values sets it.
	 */
	public void update(ContentValues values, String bucketID, boolean updateTime) {
		if(updateTime)
			values.put("time_used", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE, values, "bucket_id=?", new String[] {bucketID});
		db.close();
	}

	public Cursor query() {
		return query(null);
	}

	/**
	 * Newest time_used comes first. The caller must close the cursor.
	 */
	public Cursor query(String bucketID) {
		SQLiteDatabase db = getReadableDatabase();
		if(bucketID == null) {
			// A null bucketID selects every row.
			return db.query(TABLE, null, null, null, null, null, "time_used DESC");
		} else {
			return db.query(TABLE, null, "bucket_id=?", new String[] {bucketID}, null, null, "time_used DESC");
		}
	}

	private String getDateTimeNow() {
		// Fixed-width, zero-padded fields make text order match time order, which the time_used
		// DESC sort relies on. The device's default time zone is used.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}
}
