/*
 * Manages the QsyncServer table by QsyncServerID and stamps time_used on writes, like the history
 * manager. None of these methods catches exceptions, so database errors reach the caller.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QsyncServerDatabaseManager extends SQLiteDatabaseManager{
	
	public QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	public void delete(String userName) {
		
		SQLiteDatabase db = getWritableDatabase();
		db.delete("QsyncServer", "QsyncServerID=?", new String[] {userName});
		db.close();
	}
	
	public void insert(ContentValues values) {
		
		// Writes the current time into the caller's values before the insert.
		values.put("time_used", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.insert("QsyncServer", null, values);
		db.close();
	}

	public void update(ContentValues values, String userName) {
		
			values.put("time_used", getDateTimeNow());
			SQLiteDatabase db = getWritableDatabase();
			db.update("QsyncServer", values, "QsyncServerID=?", new String[] {userName});
			db.close();
	}

	public void update(ContentValues values, String userName, boolean updateTime) {
		
		if(updateTime)
			values.put("time_used", getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.update("QsyncServer", values, "QsyncServerID=?", new String[] {userName});
		db.close();
	}

	public Cursor query() {
		return query(null);
	}
	
	/**
	 * Returns rows newest first by time_used; a null userName returns all of them. The caller must
	 * close the cursor.
	 */
	public Cursor query(String userName) {
		
		SQLiteDatabase db = getReadableDatabase();
		if(userName == null) {
			return db.query("QsyncServer", null, null, null, null, null, "time_used DESC");
		} else {
			return db.query("QsyncServer", null, "QsyncServerID=?", new String[] {userName}, null, null, "time_used DESC");
		}
	}
	
	/**
	 * Counts every QsyncServer row; the finally block closes the cursor even though the return
	 * happens inside the try.
	 */
	public int getQsyncServerDataCount() {
		
		final Cursor cursor = query(null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	private String getDateTimeNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
