/*
 * Saves and restores the historylist table across a schema upgrade. beforeUpgradeVersion reads
 * each row's server_id, historyItem and time_used as strings into a map and then drops the table.
 * afterUpgradeVersion recreates the table and inserts the maps back. They must be called in that
 * order with the same list.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListDatabase implements DatabaseInterface {

	public static final String TABLENAME_HISTORYTABLE = "historylist";

	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_ID = "server_id";
	public static final String COLUMNNAME_HISTORYLIST = "historyItem";
	public static final String COLUMNNAME_TIMEUSED = "time_used";

	/**
	 * All three data columns are NOT NULL, so afterUpgradeVersion substitutes "" for any missing
	 * value.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_HISTORYTABLE + " ("
											  + COLUMNNAME_ID	+ " INTEGER primary key autoincrement, "
											  + COLUMNNAME_SERVER_ID + " text not null, "
											  + COLUMNNAME_HISTORYLIST + " text not null, "
											  + COLUMNNAME_TIMEUSED + " DATETIME not null);";

	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {

		if(db == null || arrayData == null){
			return false;
		}

		Cursor cursor = null;

		try {
			cursor = db.query(TABLENAME_HISTORYTABLE, null, null, null, null, null, null);

			if(cursor != null && cursor.moveToFirst()) {
				do {
					HashMap<String, Object> data = new HashMap<String, Object>();

					// A column missing from an older table gives -1 here; its key is then omitted
					// from the map, and the restore fills it with "".
					if (cursor.getColumnIndex(COLUMNNAME_SERVER_ID) != -1) {
						String serverID = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
						data.put(COLUMNNAME_SERVER_ID, serverID);
					}

					if (cursor.getColumnIndex(COLUMNNAME_HISTORYLIST)!= -1) {
						String historyList = cursor.getString(cursor.getColumnIndex(COLUMNNAME_HISTORYLIST));
						data.put(COLUMNNAME_HISTORYLIST, historyList);
					}
					
					if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED)!= -1) {
						String timeUsed = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED));
						data.put(COLUMNNAME_TIMEUSED, timeUsed);
					}

					arrayData.add(data);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}

			// The drop is reached only after every row has been copied; any exception returns
			// false first and leaves the table in place.
			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_HISTORYTABLE);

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

					// A missing key becomes "", so {server_id="5"} is restored as ("5", "", "").
					String serverID = "";
					if (null != data.get(COLUMNNAME_SERVER_ID)) {
						serverID = (String) data.get(COLUMNNAME_SERVER_ID);
					}
					cv.put(COLUMNNAME_SERVER_ID, serverID);

					String historyList = "";
					if (null != data.get(COLUMNNAME_HISTORYLIST)) {
						historyList = (String) data.get(COLUMNNAME_HISTORYLIST);
					}
					cv.put(COLUMNNAME_HISTORYLIST, historyList);
					
					// time_used is "not null", so it has to be restored for the insert to succeed
					String timeUsed = "";
					if (null != data.get(COLUMNNAME_TIMEUSED)) {
						timeUsed = (String) data.get(COLUMNNAME_TIMEUSED);
					}
					cv.put(COLUMNNAME_TIMEUSED, timeUsed);

					// _id is not copied, so restored rows receive new autoincrement ids.
					db.insert(TABLENAME_HISTORYTABLE, null, cv);

					i++;
				} while(i < arrayData.size());

			} catch (Exception e) {
				// A value that is not a String fails the cast and stops the loop; rows already
				// inserted remain.
				DebugLog.log(e);
				return false;
			}
		}

		return true;
	}
}
