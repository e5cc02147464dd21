/*
 * Keeps one row of version counters (security, database, transfer status) in the globalvalue table
 * and also makes sure the upload task table exists. onCreate builds the globalvalue table,
 * initGlobalTableValue seeds it with a zero row, and each update method finds that row's _id
 * through getGlobalValueId and changes one column. The getters read the same first row. Each write
 * opens the writable database and closes it afterwards; a failure is logged and handled with
 * super.close() instead.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

public class GlobalValueDatabaseManager extends SQLiteDatabaseManager{
	
	public final static int DATABASE_VERSION = 4;
	
	public final static int SECURITY_VERSION = 1;
	public final static int TRANSFER_STATUS_VERSION = 1;
	
	public GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is created while holding the inherited mDatabaseLock.
		synchronized (mDatabaseLock) {
			db.execSQL(GlobalValueDatabase.CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// This runs on every open, not only on creation; "if not exists" makes it do nothing once
		// the table is present.
		synchronized (mDatabaseLock) {
			// Makes sure the upload task table exists in this database
			db.execSQL("CREATE TABLE if not exists uploadinfotable (_id INTEGER primary key autoincrement, server_id text, server_name text, server_host text, server_local_ip text, server_mycloudnas_name text, server_ddns text, server_external_ip text, server_port text, ssl_login text, user_name text, password text, file_size text, source_file_name text, destination_file_name text, from_path text, to_path text, task_status text, task_action text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, network_policy text, overwrite_policy text, link_id text, image_url text, imageloader_filename text, album_id text, album_name text, file_id text, type text, user_policy text);");
		}
	}

	/**
	 * A row is added only when the table is empty, so repeated calls never create a second row.
	 * The update methods need this row to exist.
	 */
	public void initGlobalTableValue() {
		DebugLog.log("initGlobalTableValue");
		
		Cursor cursor = query(null);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put(GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, 0);
			values.put(GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, 0);
			values.put(GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, 0);
			insert(values);
		}
	}
	
	public void updateSecurityVersion(int version) {
		DebugLog.log("updateSecurityVersion");
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			// When the table has no row, this id is "" and the update below matches nothing, so
			// initGlobalTableValue has to run first.
			String saveID = getGlobalValueId();
			ContentValues values = new ContentValues();
			// Only this column is in values, so the other two counters keep their stored values.
			values.put(GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION, version);
			
			db.update(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, values, GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[] {saveID});
			db.close();
		} catch(Exception e) {
			// On failure the error is logged and super.close() is called in place of db.close().
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void updateDatabaseVersion(int version) {
		DebugLog.log("updateDatabaseVersion");
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			String saveID = getGlobalValueId();
			ContentValues values = new ContentValues();
			values.put(GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION, version);
			
			db.update(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, values, GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[] {saveID});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void updateTransferStatusVersion(int version) {
		DebugLog.log("updateTransferStatusVersion");
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			
			String saveID = getGlobalValueId();
			ContentValues values = new ContentValues();
			values.put(GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION, version);
			
			db.update(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, values, GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[] {saveID});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	/**
	 * Returns the first row's _id as text, so an id of 1 becomes the selection argument "1". It
	 * returns "" when there is no row or the read fails.
	 */
	private String getGlobalValueId() {
		String saveID = "";
		Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					saveID = String.valueOf(cursor.getInt(cursor.getColumnIndex(GlobalValueDatabase.COLUMNNAME_ID)));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		return saveID;
	}
	
	/**
	 * Removes the row whose _id equals the given string.
	 */
	public void delete(String id) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[] {id});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void insert(ContentValues values) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, values);
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public Cursor query() {
		return query(null);
	}
	
	/**
	 * A null id returns every row with no ordering; otherwise only the row with that _id is
	 * returned. The result is null if opening or querying throws, and the caller must close a
	 * returned cursor.
	 */
	public Cursor query(String id) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if(id == null) {
				cursor = db.query(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
			} else {
				cursor = db.query(GlobalValueDatabase.TABLENAME_GLOBALVALUETABLE, null, GlobalValueDatabase.COLUMNNAME_ID + "=?", new String[] {id}, null, null, null);
			}
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
		
		return cursor;
	}
	
	/**
	 * Reads security_version from the first row. It returns 0 when there is no row, when the
	 * cursor is null or when the read throws, and it closes the cursor in each of those cases.
	 */
	public int getSecurityVersion() {
		int versionNumber = 0;
		Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					versionNumber = cursor.getInt(cursor.getColumnIndex(GlobalValueDatabase.COLUMNNAME_SECURITY_VERSION));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		return versionNumber;
	}
	
	/**
	 * Works like getSecurityVersion, reading database_version from the first row and defaulting to
	 * 0.
	 */
	public int getDatabaseVersion() {
		int versionNumber = 0;
		Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					versionNumber = cursor.getInt(cursor.getColumnIndex(GlobalValueDatabase.COLUMNNAME_DATABASE_VERSION));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		return versionNumber;
	}
	
	/**
	 * Works like getSecurityVersion, reading transfer_status_version from the first row and
	 * defaulting to 0.
	 */
	public int getTransferStatusVersion() {
		int versionNumber = 0;
		Cursor cursor = query(null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					versionNumber = cursor.getInt(cursor.getColumnIndex(GlobalValueDatabase.COLUMNNAME_TRANSFER_STATUS_VERSION));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		return versionNumber;
	}
}
