/*
 * Manages rows of the historylist table, keyed by server_id and stamped with time_used. insert and
 * update write the current local time into time_used, and query returns rows newest first by that
 * column, so the most recently written entries come first. Every write opens the writable database
 * and closes it; errors are logged and followed by super.close().
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryListDatabaseManager extends SQLiteDatabaseManager{
	
	public HistoryListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("onCreate() called");
		DebugLog.log("mDatabaseLock: " + mDatabaseLock);
		synchronized (mDatabaseLock) {
			db.execSQL(HistoryListDatabase.CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugLog.log("onOpen() called");
		DebugLog.log("mDatabaseLock: " + mDatabaseLock);
		// onOpen runs the same CREATE TABLE if not exists as onCreate, so the table is present
		// after every open.
		synchronized (mDatabaseLock) {
			db.execSQL(HistoryListDatabase.CREATE_TABLE_SQL);
		}
	}

	/**
	 * Deletes every row whose server_id equals the argument.
	 */
	public void delete(String userName) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(HistoryListDatabase.TABLENAME_HISTORYTABLE, HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {userName});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void insert(ContentValues values) {
		try {
			// The timestamp is put into the caller's ContentValues, which replaces any time_used
			// value the caller supplied.
			values.put(HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = getWritableDatabase();
			db.insert(HistoryListDatabase.TABLENAME_HISTORYTABLE, null, values);
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	public void update(ContentValues values, String userName) {
		try {
			values.put(HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = getWritableDatabase();
			db.update(HistoryListDatabase.TABLENAME_HISTORYTABLE, values, HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {userName});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * With updateTime false, time_used keeps its old value, so the row's place in query order does
	 * not change.
	 */
	public void update(ContentValues values, String userName, boolean updateTime) {
		try {
			if(updateTime)
				values.put(HistoryListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
			SQLiteDatabase db = getWritableDatabase();
			db.update(HistoryListDatabase.TABLENAME_HISTORYTABLE, values, HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {userName});
			db.close();
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	public Cursor query() {
		return query(null);
	}
	
	public Cursor query(String userName) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if(userName == null) {
				// Sorting the text in descending order yields newest first, because the
				// zero-padded, largest-unit-first format compares as text in time order.
				cursor = db.query(HistoryListDatabase.TABLENAME_HISTORYTABLE, null, null, null, null, null, HistoryListDatabase.COLUMNNAME_TIMEUSED+" DESC");
			} else {
				cursor = db.query(HistoryListDatabase.TABLENAME_HISTORYTABLE, null, HistoryListDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] {userName}, null, null, HistoryListDatabase.COLUMNNAME_TIMEUSED+" DESC");
			}
		} catch(Exception e) {
			DebugLog.log(e);
			super.close();
		}
		
		return cursor;
	}
	
	/**
	 * Formats the current time in the default time zone as "yyyy-MM-dd HH:mm:ss", the same layout
	 * that query sorts on.
	 */
	private String getDateTimeNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
