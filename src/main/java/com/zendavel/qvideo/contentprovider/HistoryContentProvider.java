/*
 * Exposes the single historylist table through one content URI, backed by a database helper built
 * in onCreate. Query, insert, delete and update each match the URI first and throw for any other.
 * They then open the writable database and run the operation on historylist. Writes notify
 * observers through the content resolver, and query registers its cursor for those notifications,
 * so open cursors learn of changes.
 */
package com.zendavel.qvideo.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanmetro.common.library.database.QCL_HistoryListDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

public class HistoryContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.zendavel.qvideo";
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/historylist");
	
	private static final int TYPE_HISTORY = 1;
	
	private static final String NoNotify = "_NoNotify";
	
	private static final UriMatcher mUriMatcher;
	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 here equals TYPE_HISTORY, the value that every switch below tests for.
		mUriMatcher.addURI(AUTHORITY, "historylist", 1);
	}
	
	private SQLiteOpenHelper mOpenHelper;
	
	private String databaseName = "qvideo_db";
	/**
	 * This value is passed to the helper. Raising it makes SQLiteOpenHelper run its upgrade path
	 * the next time the database is opened.
	 */
	private int databaseVersion = 4;
	@Override
	public boolean onCreate() {
		DebugLog.log("[QNAP]---HistoryProvider onCreate()");
		mOpenHelper = new QCL_HistoryListDatabaseManager(getContext(), databaseName, null, databaseVersion);
		
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		DebugLog.log("[QNAP]---HistoryProvider query()");
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		
		//get type
		int type = mUriMatcher.match(uri);

		switch (type) {
			case TYPE_HISTORY:
				builder.setTables("historylist");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}		
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to this URI, so notifyChange calls from the write methods mark it as
		// changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DebugLog.log("[QNAP]---HistoryProvider insert()");
		long rows = 0;
		String realTableName = "";
		int type = mUriMatcher.match(uri);
		DebugLog.log("[QNAP]---HistoryProvider insert() match:"+type);
		switch (type) {
			case TYPE_HISTORY:
				realTableName = "historylist";
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
				rows = db.insert(realTableName, "", values);
				break;
			default:
				break;
		}
		DebugLog.log("[QNAP]---HistoryProvider insert() rows:"+rows);
		// An unmatched URI leaves rows at 0, so it ends in the SQLException below rather than an
		// IllegalArgumentException.
		if (rows > 0) {
			// The returned URI is CONTENT_URI with the row id appended, for example
			// .../historylist/5, and observers are notified on that URI.
			Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rows);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Fail to add a new record into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DebugLog.log("[QNAP]---HistoryProvider delete()");
		int res;
		int type = mUriMatcher.match(uri);
		
		String realTableName = "";
		switch (type) {
			case TYPE_HISTORY:
				realTableName = "historylist";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A null selection deletes every row in the table.
		res = db.delete(realTableName, selection, selectionArgs);
		// Only TYPE_HISTORY reaches this point, so the check always passes and observers are
		// always notified.
		if (type < 100) getContext().getContentResolver().notifyChange(uri, null);
		return res;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DebugLog.log("[QNAP]---HistoryProvider update() selection:"+selection);
		int type = mUriMatcher.match(uri);
		int result = 0;
		String realTableName = "";
		switch (type) {
			case TYPE_HISTORY:
				realTableName = "historylist";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		result = db.update(realTableName, values, selection, selectionArgs);
		DebugLog.log("[QNAP]---HistoryProvider update() rows:"+result);
		if (type < 100) {
				DebugLog.log("[QNAP]---HistoryProvider update() call notifyChange");
				getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

}
