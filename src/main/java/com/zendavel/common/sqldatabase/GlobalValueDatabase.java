/*
 * Saves and restores the rows of the globalvalue table across a schema upgrade.
 * beforeUpgradeVersion copies each row into a map keyed by column name and then drops the table.
 * afterUpgradeVersion recreates the table and inserts those maps back. The two calls must run in
 * that order and share the same list, which carries the data between them.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalValueDatabase implements DatabaseInterface {

	public static final String TABLENAME_GLOBALVALUETABLE = "globalvalue";
	
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SECURITY_VERSION = "security_version";
	public static final String COLUMNNAME_DATABASE_VERSION = "database_version";
	public static final String COLUMNNAME_TRANSFER_STATUS_VERSION = "transfer_status_version";

	/**
	 * All three version columns are NOT NULL, which is why afterUpgradeVersion puts 0 in place of
	 * any missing value; _id is assigned by autoincrement.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_GLOBALVALUETABLE + " ("
											  + COLUMNNAME_ID	+ " INTEGER primary key autoincrement, "
											  +COLUMNNAME_SECURITY_VERSION	+ " INTEGER not null, "
											  +COLUMNNAME_DATABASE_VERSION	+ " INTEGER not null, "
											  +COLUMNNAME_TRANSFER_STATUS_VERSION	+ " INTEGER not null);";
	
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        
		if(db == null || arrayData == null){
        	return false;
        }

		Cursor cursor = null;

		try {
			cursor = db.query(TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);

			if(cursor != null && cursor.moveToFirst()) {
				do {
					HashMap<String, Object> data = new HashMap<String, Object>();

					// getColumnIndex returns -1 when a column is absent, for example in a table
					// made by an older schema without transfer_status_version; that key is then
					// left out of the map rather than failing the read.
					if (cursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION) != -1) {
						data.put(COLUMNNAME_SECURITY_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION)));
					}

					if (cursor.getColumnIndex(COLUMNNAME_DATABASE_VERSION)!= -1) {
						data.put(COLUMNNAME_DATABASE_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_DATABASE_VERSION)));
					}

					if (cursor.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION)!= -1) {
						data.put(COLUMNNAME_TRANSFER_STATUS_VERSION, cursor.getInt(cursor.getColumnIndex(COLUMNNAME_TRANSFER_STATUS_VERSION)));
					}

					arrayData.add(data);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}

			// The drop runs only after every row has been copied; if the query or the copy throws,
			// the catch returns false first and the table is kept.
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_GLOBALVALUETABLE);

		} catch (Exception e) {
			DebugLog.log(e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
		if(db == null || arrayData == null){
			return false;
		}

		db.execSQL(CREATE_TABLE_SQL);

		if (null != arrayData && arrayData.size() > 0) {
			try {
				int i = 0;
				do{
					HashMap<String, Object> data = arrayData.get(i);
					ContentValues cv = new ContentValues();

					// A key missing from the map becomes 0, so {security_version=1} is restored as
					// the row (1, 0, 0).
					int securityVersion = 0;
					if (null != data.get(COLUMNNAME_SECURITY_VERSION)) {
						securityVersion = (Integer) data.get(COLUMNNAME_SECURITY_VERSION);
					}
					cv.put(COLUMNNAME_SECURITY_VERSION, securityVersion);

					int databaseVersion = 0;
					if (null != data.get(COLUMNNAME_DATABASE_VERSION)) {
						databaseVersion = (Integer) data.get(COLUMNNAME_DATABASE_VERSION);
					}
					cv.put(COLUMNNAME_DATABASE_VERSION, databaseVersion);

					int transferStatusVersion = 0;
					if (null != data.get(COLUMNNAME_TRANSFER_STATUS_VERSION)) {
						transferStatusVersion = (Integer) data.get(COLUMNNAME_TRANSFER_STATUS_VERSION);
					}
					cv.put(COLUMNNAME_TRANSFER_STATUS_VERSION, transferStatusVersion);

					// _id is never put into cv, so restored rows get new ids while keeping the
					// list's order.
					db.insert(TABLENAME_GLOBALVALUETABLE, null, cv);

					i++;
				} while(i < arrayData.size());

			} catch (Exception e) {
				// A value that is not an Integer fails the cast here and stops the loop; rows
				// inserted before it stay in the table.
				DebugLog.log(e);
				return false;
			}
		}

		return true;
	}
}
