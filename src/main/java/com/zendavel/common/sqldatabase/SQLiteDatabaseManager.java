/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds its tables, choosing which
 * tables by the package name that HelperUtil returns for the context given to the constructor.
 * onCreate and onOpen run the same CREATE TABLE IF NOT EXISTS statements, so a table missing from
 * the file is added on any open while tables that already exist are left as they are. onUpgrade
 * hands version changes to GlobalValueDatabase in two steps. The open, create and close paths of
 * the helper all synchronize on one static lock shared by every instance, so helpers for different
 * database files do not run these steps at the same moment.
 */
package com.zendavel.common.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper whose schema depends on the app package name: com.zendavel.qfile gets only
 * autouploadalbumtable, and every other package gets serverlist, plus fileinfolist for
 * com.zendavel.qmusic or bgmList for com.zendavel.qphoto and com.zendavel.qphotohd. Names are matched ignoring
 * case.
 */
public class SQLiteDatabaseManager extends SQLiteOpenHelper {
	/**
	 * Static, so one lock object is shared by every instance, subclass instances included; each
	 * method here that opens, creates or closes the database synchronizes on it, and because Java
	 * monitors are reentrant, onCreate or onOpen can take it again while getWritableDatabase
	 * already holds it on the same thread.
	 */
	protected static volatile Object mDatabaseLock = new Object();
	protected Context mContext = null;
	/**
	 * Set once in the constructor; onCreate and onOpen compare it case-insensitively to pick
	 * tables, and it is in place before any table is built because SQLiteOpenHelper opens the file
	 * lazily, not in its constructor.
	 */
	private String mAppPackageName = "";
	/**
	 * Database file names a caller can pass as the name argument; nothing in this class reads
	 * them.
	 */
	public static final String DATABASENAME_QMANAGER = "qmanager_universal_db";
	public static final String DATABASENAME_QMANAGERHD = "qmanagerhd_db";
    public static final String DATABASENAME_QFILE = "qfile_db";
    public static final String DATABASENAME_QFILEHD = "qfilehd_db";
	public static final String DATABASENAME_QPHOTO = "qhoto_db";
	public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
	public static final String DATABASENAME_QVIDEO = "qvideo_db";
	public static final String DATABASENAME_QMUSIC = "qmusic_db";
	public static final String DATABASENAME_QMUSICHD = "qmusichd_db";
	public static final String DATABASENAME_QNAP = "qnap_db";
	
	/**
	 * Version number for callers to pass to the constructor; SQLiteOpenHelper calls onUpgrade when
	 * the version given is higher than the one stored in the file.
	 */
	public static final int DATABASEVERSION_QNAP = 4;
	
	/**
	 * Nothing is opened here; the first getReadableDatabase or getWritableDatabase call creates or
	 * opens the file and runs onCreate, onUpgrade and onOpen as needed.
	 */
	public SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
        mAppPackageName = HelperUtil.getVlinkAppPackageName(context);
	}

	/**
	 * Called by SQLiteOpenHelper only when the file has no schema version yet, inside the
	 * transaction it opens for creation; taking the lock again here works because the enclosing
	 * get...Database call already holds it on this thread.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("onCreate() called");		
        DebugLog.log("mDatabaseLock: " + mDatabaseLock);

        synchronized (SQLiteDatabaseManager.this.mDatabaseLock) {
            // The match is exact apart from case, so any package name that differs from this
            // string in more than case, such as one with an added suffix, falls into the else
            // branch and gets serverlist instead.
            if(mAppPackageName.equalsIgnoreCase("com.zendavel.qfile"))
            {
                db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, "
                    + "time_used DATETIME not null, "
                    + "display_name text not null, "
                    + "bucket_id text, "
                    + "album_id text);");            
            }
            else
            {
                // Columns declared NOT NULL with no default (the booleans, the port and status
                // integers, time_used) must be supplied by every insert, or SQLite rejects the row
                // with a constraint error.
                db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, "
                        +"unique_id text not null, "
                        +"pair_id text, "
                        +"name text not null, "
                        +"hostip text not null, "
                        +"internetip text, "
                        +"localip text, "
                        +"mycloudnas text, "
                        +"ddns text, "
                        +"login_id text, "
                        +"login_password text, "
                        +"remember_password BOOLEAN not null,"
                        +"ssl_login BOOLEAN not null,"
                        +"port INTEGER not null," 
                        +"system_port INTEGER not null,"
                        +"system_ssl_port INTEGER not null,"
                        +"web_port INTEGER not null,"  
                        +"web_ssl_port INTEGER not null,"
                        +"time_used DATETIME not null,"
                        +"webdav_port text, "
                        +"login_refresh text, "
                        +"song_cache_number text, "
                        +"photo_auto_upload_path text, "
                        +"nas_uid text, "
                        +"fw_version text, "
                        +"mac0 text, "                        
                        +"mac_list text, "
                        +"internal_http_port text, "
                        +"internal_https_port text, "
                        +"external_http_port text, "
                        +"external_https_port text, "
                        +"last_connect_address text, "
                        +"last_connect_port text, "
                        +"already_try_address_list text, "
                        +"connect_list text, "
                        +"last_connect_type text, "
                        +"remember_login_first_priority text, "
                        +"use_auto_port BOOLEAN not null,"
                        +"user_input_internal_port text, "
                        +"user_input_external_port text, "
                        +"user_input_port_mode INTEGER not null,"
                        +"model_name text, "
                        +"internal_model_name text, "
                        +"display_model_name text, "
                        +"is_qgenie BOOLEAN not null,"
                        +"is_guest_login BOOLEAN not null,"
                        +"login_first_priority text, "
                        +"unknown_domainip BOOLEAN not null, "
                        +"system_cmd_process_failed BOOLEAN not null, "
                        +"user_home BOOLEAN not null, "
                        +"qsync BOOLEAN not null, "
                        +"ssl_certificate_stored BOOLEAN not null, "
                        +"pair_status INTEGER not null, "
                        +"unpair_status INTEGER not null, "
                        +"need_to_update_pair_at_next_login BOOLEAN not null, "
                        +"qtoken text"                    
                        +  ");");

                // serverlist has already been created for these packages; this adds a per-package
                // table alongside it.
                if(mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                {
                    db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, "
                        +"server_id text not null, "
                        +"FileName text not null, "
                        +"FileType text not null, "
                        +"Extension text not null, "
                        +"LinkID text, "
                        +"SongID text, "
                        +"ImagePath text, " 
                        +"audio_playtime text, " 
                        +"Title text, "  
                        +"Artist text, "
                        +"Album text, "
                        +"Tracknumber text, "
                        +"Genre text,"
                        +"Year text,"
                        +"favorite text,"
                        +"time_used DATETIME not null"
                        +  ");");
                }
                else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                {
                   db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, "
                        +"Name text not null, "
                        +"Path text not null "                        
                        +  ");");
                }
            }
        }
	}
	
	/**
	 * Runs on every open, after onCreate or onUpgrade when those run; repeating the CREATE TABLE
	 * IF NOT EXISTS statements restores a table missing from an existing file, but never adds
	 * columns to a table that already exists, so the column lists here and in onCreate must be
	 * changed together.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugLog.log("onOpen() called");	
        DebugLog.log("mDatabaseLock: " + mDatabaseLock);

        synchronized (SQLiteDatabaseManager.this.mDatabaseLock) {
            super.onOpen(db);
            if(mAppPackageName.equalsIgnoreCase("com.zendavel.qfile"))
            {
                db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, "
                    + "time_used DATETIME not null, "
                    + "display_name text not null, "
                    + "bucket_id text, "
                    + "album_id text);");            
            }
            else
            {
                // Same definition as in onCreate; if the two drift apart, a freshly created file
                // and an older file that only gets the table here end up with different columns.
                db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, "
                        +"unique_id text not null, "
                        +"pair_id text, "
                        +"name text not null, "
                        +"hostip text not null, "
                        +"internetip text, "
                        +"localip text, "
                        +"mycloudnas text, "
                        +"ddns text, "
                        +"login_id text, "
                        +"login_password text, "
                        +"remember_password BOOLEAN not null,"
                        +"ssl_login BOOLEAN not null,"
                        +"port INTEGER not null," 
                        +"system_port INTEGER not null,"
                        +"system_ssl_port INTEGER not null,"
                        +"web_port INTEGER not null,"  
                        +"web_ssl_port INTEGER not null,"
                        +"time_used DATETIME not null,"
                        +"webdav_port text, "
                        +"login_refresh text, "
                        +"song_cache_number text, "
                        +"photo_auto_upload_path text, "
                        +"nas_uid text, "
                        +"fw_version text, "  
                        +"mac0 text, "                        
                        +"mac_list text, "  
                        +"internal_http_port text, "
                        +"internal_https_port text, "
                        +"external_http_port text, "
                        +"external_https_port text, "
                        +"last_connect_address text, "
                        +"last_connect_port text, "
                        +"already_try_address_list text, "
                        +"connect_list text, "
                        +"last_connect_type text, "
                        +"remember_login_first_priority text, "    
                        +"use_auto_port BOOLEAN not null,"
                        +"user_input_internal_port text, "
                        +"user_input_external_port text, "
                        +"user_input_port_mode INTEGER not null,"
                        +"model_name text, "
                        +"internal_model_name text, "
                        +"display_model_name text, "
                        +"is_qgenie BOOLEAN not null,"
                        +"is_guest_login BOOLEAN not null,"
                        +"login_first_priority text, "
                        +"unknown_domainip BOOLEAN not null, "    
                        +"system_cmd_process_failed BOOLEAN not null, "    
                        +"user_home BOOLEAN not null, "
                        +"qsync BOOLEAN not null, "
                        +"ssl_certificate_stored BOOLEAN not null, "
                        +"pair_status INTEGER not null, "
                        +"unpair_status INTEGER not null, "
                        +"need_to_update_pair_at_next_login BOOLEAN not null, "
                        +"qtoken text"
                        +  ");");
                
                if(mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                {
                    db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, "
                        +"server_id text not null, "
                        +"FileName text not null, "
                        +"FileType text not null, "
                        +"Extension text not null, "
                        +"LinkID text, "
                        +"SongID text, "
                        +"ImagePath text, "  
                        +"audio_playtime text, " 
                        +"Title text, "
                        +"Artist text, "
                        +"Album text, "
                        +"Tracknumber text, "
                        +"Genre text,"
                        +"Year text,"
                        +"favorite text,"
                        +"time_used DATETIME not null"
                        +  ");");
                }
                else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                {
                   db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, "
                        +"Name text not null, "
                        +"Path text not null "                        
                        +  ");");
                }
            }
        }
	}
	/**
	 * Holds this instance's monitor and then the shared static lock, the same pair taken by
	 * getReadableDatabase and getWritableDatabase, so a close cannot interleave with an open or
	 * create on any instance.
	 */
	@Override
	public  synchronized void close() {
		DebugLog.log("close() called");		
        DebugLog.log("mDatabaseLock: " + mDatabaseLock);

        synchronized (SQLiteDatabaseManager.this.mDatabaseLock) {
            super.close();
        }
	}
	/**
	 * SQLiteOpenHelper calls this when the stored version is lower than the one requested; the
	 * oldVersion < newVersion check makes any other call do nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.log("onUpgrade() called");
        if(oldVersion < newVersion) {
            GlobalValueDatabase GlobalDb = new GlobalValueDatabase();
            // Starts empty and is filled or read by the two steps; afterUpgradeVersion gets the
            // same list only when beforeUpgradeVersion returns true, and when it returns false
            // nothing more happens here, while SQLiteOpenHelper still records newVersion once its
            // transaction commits.
            ArrayList<HashMap<String, Object>> OldData = new ArrayList<HashMap<String, Object>>();
            if(GlobalDb.beforeUpgradeVersion(db, OldData))
            {
                GlobalDb.afterUpgradeVersion(db, OldData);
            }
        }
	}
	
	/**
	 * Takes this instance's monitor, then the shared static lock; any onCreate, onUpgrade or
	 * onOpen that the superclass runs during the open happens with both held.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        synchronized (SQLiteDatabaseManager.this.mDatabaseLock) {
            db = super.getReadableDatabase();
        }
        return db;
	}

	/**
	 * Same locking as getReadableDatabase; the write methods of the subclass close the returned
	 * SQLiteDatabase themselves after each change.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        synchronized (SQLiteDatabaseManager.this.mDatabaseLock) {
            db = super.getWritableDatabase();
        }
        return db;
	}
}
