/*
 * Wraps Android's SQLiteOpenHelper so that creating, opening, fetching and closing the database
 * all run under one static lock shared by every instance. The certificate table is created on
 * first creation and again on every open. onUpgrade only logs, so a version change by itself
 * alters no tables.
 */
package com.zendavel.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendavel.debugtools.DebugLog;

public class SQLiteDatabaseManager extends SQLiteOpenHelper {
	/**
	 * Static, so every helper instance in the process waits on the same object; the getters and
	 * close also synchronize on the instance before taking it.
	 */
	protected static volatile Object mDatabaseLock = new Object();
    
    public static final String DATABASENAME_CERTIFICATE = "cert_db";
    public static final int DATABASEVERSION_CERTIFICATE = 1;
    
    public SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("onCreate() called");
		DebugLog.log("mDatabaseLock: "+ mDatabaseLock);
		synchronized (mDatabaseLock) {
            db.execSQL(SSLCertificateDatabase.CREATE_TABLE_SQL);
        }
	}
	
	@Override
	public void onOpen (SQLiteDatabase db) {
		DebugLog.log("onOpen() called");
		DebugLog.log("mDatabaseLock: "+ mDatabaseLock);
    	synchronized (mDatabaseLock) {
    		super.onOpen(db);
    		// Runs on every open; the if-not-exists clause makes it do nothing when the table is
    		// already there.
    		db.execSQL(SSLCertificateDatabase.CREATE_TABLE_SQL);
    	}
    }
    
	@Override
    public synchronized void close() {
		DebugLog.log("close() called");
		DebugLog.log("mDatabaseLock: "+ mDatabaseLock);
    	synchronized(mDatabaseLock) {
    		super.close();
    	}
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.log("onUpgrade() called");
	}
	
	@Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getReadableDatabase();
        }
    }
    
	@Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getWritableDatabase();
        }
    }
}
