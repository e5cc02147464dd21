/*
 * Reads and writes rows of the serverlist table through the locked database getters inherited from
 * SQLiteDatabaseManager. Inserts and updates stamp time_used with the current local time as text,
 * and every query orders by time_used descending, so the most recently used server comes first.
 * Write methods close the database they opened, while query methods return an open Cursor that the
 * caller must close. Most failures are logged and the helper closed, leaving null, zero or false
 * as the result.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ServerListDatabaseManager extends SQLiteDatabaseManager{
	public ServerListDatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public void delete(String _UID) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Matches on unique_id only; an unknown id deletes zero rows and raises no error.
			db.delete("serverlist", "unique_id=?", new String[] { _UID });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	public void insert(ContentValues args) {
		try {
			// Writes into the caller's ContentValues, so the timestamp stays in args after the
			// call.
			args.put("time_used", getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				// insertOrThrow raises SQLException where insert would return -1, which is what
				// lets the catch rebuild the table; the retry uses plain insert, so a second
				// failure returns -1 and never reaches the outer catch.
				db.insertOrThrow("serverlist", null, args);
			} catch (SQLException e) {
				DebugLog.log(e);
				dropAndCreateNewTableWithOldData(db);
				// Retry after rebuilding the table with the old data
				db.insert("serverlist", null, args);
			}
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	public void update(ContentValues args, String _UID) {
		try {
			args.put("time_used", getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			db.update("serverlist", args, "unique_id=?", new String[] { _UID });
			db.close();			
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * With isUpdateTime false, time_used keeps its stored value unless args carries one, so the
	 * row keeps its place in the time-ordered queries.
	 */
	public void update(ContentValues args, String _UID, boolean isUpdateTime) {
		try {
			if (isUpdateTime) {
				args.put("time_used", getDateTimeNow());
			}
			SQLiteDatabase db = this.getWritableDatabase();
			db.update("serverlist", args, "unique_id=?", new String[] { _UID });
			db.close();			
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public Cursor query() {
		return this.query(null);
	}

	/**
	 * A null uid returns every row; the database stays open because the Cursor reads from it, and
	 * null comes back when the open or the query throws.
	 */
	public Cursor query(String _uid) {
		Cursor cur = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if(_uid == null)
				cur = db.query("serverlist", null, null, null, null, null, "time_used DESC");
			else
				cur = db.query("serverlist", null, "unique_id=?", new String[]{_uid}, null, null, "time_used DESC");			
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		return cur;
	}

	/**
	 * Runs the same queries and gives the same results as query(String).
	 */
	public Cursor queryByUniqueId(String _uniqueId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (_uniqueId == null)
				cursor = db.query("serverlist", null, null, null,null, null, "time_used DESC");
			else
				cursor = db.query("serverlist", null, "unique_id=?",new String[] { _uniqueId }, null, null, "time_used DESC");
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		return cursor;
	}
	
	public int getServerListDataCount(){
		int cnt = 0;
		try {
			// Counts by loading the full unfiltered cursor and closing it; 0 is returned both for
			// an empty table and on failure.
			Cursor servercur = query(null);
			if(servercur != null){
				cnt = servercur.getCount();
				servercur.close();
			}
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		return cnt;
	}
	
	private String getDateTimeNow() {
		// Zero-padded fields from year down to second in the default time zone, so comparing these
		// strings as text matches time order and time_used DESC sorts newest first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	/* Rebuilds the server list table, keeping its old data */
	private void dropAndCreateNewTableWithOldData(SQLiteDatabase db)
	{		
		ArrayList<HashMap<String, Object>> OldData = new ArrayList<HashMap<String, Object>>();
	    // Same two-step pattern as onUpgrade, but through ServerListDatabase; afterUpgradeVersion
	    // runs only when beforeUpgradeVersion returns true.
	    ServerListDatabase GlobalDb = new ServerListDatabase();
		if(GlobalDb.beforeUpgradeVersion(db, OldData))
		{
			GlobalDb.afterUpgradeVersion(db, OldData);
		}
	}
	
	/**
	 * Works on the caller's open database and neither opens nor closes it; appends one map per
	 * row, in time_used DESC order, with _id and unique_id as strings where those columns exist.
	 * Returns true when the query completes, even with zero rows, and false for a null argument or
	 * an exception; the cursor is closed in every case.
	 */
	public boolean queryAllServerUniqueID(SQLiteDatabase db, ArrayList<HashMap<String, Object>> _result)
	{
		boolean result = false;
		if(db == null || _result == null)
		{
			return result;
		}
		Cursor cur = null;
		try {
			cur = db.query("serverlist", null, null, null,null, null, "time_used DESC");
			// moveToFirst returns false on an empty table, so the do-while body runs only when at
			// least one row exists.
			if (cur != null && cur.moveToFirst()) {
				do {
					HashMap<String, Object> rowData = new HashMap<String, Object>();
					if(cur.getColumnIndex("_id") != -1)
					{
						String id = cur.getString(cur.getColumnIndex("_id"));
						rowData.put("_id", id);
					}
					if(cur.getColumnIndex("unique_id") != -1)
					{
						String serverUniqueDI = cur.getString(cur.getColumnIndex("unique_id"));
						rowData.put("unique_id", serverUniqueDI);
					}
					_result.add(rowData);
					cur.moveToNext();
				} while (!cur.isAfterLast());
			}
			result = true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		finally{
			if(cur != null)
			{
				cur.close();
			}
		}
		return result;
	}
}
