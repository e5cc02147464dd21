/*
 * Creates and opens one SQLite database for the host app package, with a server list table that
 * every package shares and extra tables that vary by package. Android's SQLiteOpenHelper drives
 * the flow. The first getReadableDatabase or getWritableDatabase call either builds the file
 * through onCreate or migrates it through onUpgrade, and onOpen then runs on every open. onOpen
 * re-runs the same CREATE TABLE IF NOT EXISTS statements, so an existing file that lacks a table
 * gets it. Schema work, opening and closing all take one static lock that every instance shares,
 * so helpers for different files in one process also run one at a time. Two static helpers choose
 * the file name and the schema version from the host package name.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the package name read at construction, which decides the extra tables. The base helper
 * does not open the file in its constructor, so onCreate and onOpen only run later and always see
 * the stored name.
 */
public class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper {

	/**
	 * Prefix for the log lines written when a get...Database call retries after an exception.
	 */
	private static final String TAG = "QCL_SQLiteDatabaseManager - ";

	
	/**
	 * File names returned by getDefaultDatabaseName. SQLiteOpenHelper finds the file by this name,
	 * so changing a value makes the app open a new, empty file and leave the old one on disk.
	 */
	public static final String DATABASENAME_QNAP = "qnap_db";
	public static final String DATABASENAME_QNAP_AUTHENTICATOR = "qnap_authenticator_db";
	public static final String DATABASENAME_QPHOTO = "qhoto_db";
	public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
	public static final String DATABASENAME_QMUSIC = "qmusic_db";
	public static final String DATABASENAME_QVIDEO = "qvideo_db";
	public static final String DATABASENAME_QMUSICHD = "qmusichd_db";
	public static final String DATABASENAME_QMANAGER = "qmanager_universal_db";
	public static final String DATABASENAME_QMANAGER_FUJITSU = "fujitsunasmanager_universal_db";
	public static final String DATABASENAME_QMANAGER_GENERIC = "nassystemmanager_universal_db";
	public static final String DATABASENAME_QMANAGERHD = "qmanagerhd_db";
	public static final String DATABASENAME_QSYNC = "qsync_db";
	public static final String DATABASENAME_QFILE = "qfile_universal_db";
	public static final String DATABASENAME_QFILE_FUJITSU = "fujitsunasexplorer_universal_db";
	public static final String DATABASENAME_QFILE_GENERIC = "nasfileexplorer_universal_db";
	public static final String DATABASENAME_QFILEHD = "qfilehd_db";
	public static final String DATABASENAME_QMAIL = "qmail_db";
	public static final String DATABASENAME_QMEDIA = "qmedia_db";
	public static final String DATABASENAME_QMEDIA_TV = "qmedia_tv_db";
	public static final String DATABASENAME_QGET = "QG_db";
	public static final String DATABASENAME_QVR = "qvr_db";
	public static final String DATABASENAME_QULALA = "qulala_db";
	public static final String DATABASENAME_KOICAST = "koicast_db";
	public static final String DATABASENAME_SYNCED_VIEW = "synced_view_db";
	/**
	 * Schema versions passed to SQLiteOpenHelper. Raising one makes the next open call onUpgrade
	 * with the stored version and the new one. getDefaultDatabaseVersion uses only the QNAP and
	 * QGET values.
	 */
	public static final int DATABASEVERSION_QNAP = 4;
	public static final int DATABASEVERSION_QMAIL = 4;
	public static final int DATABASEVERSION_QGET = 13;
	
	/**
	 * Static, so it is shared by every instance and subclass in the process. Java monitors are
	 * reentrant, so onCreate, onOpen and onUpgrade can lock it again while a get...Database call
	 * on the same thread already holds it.
	 */
	protected static final Object mDatabaseLock = new Object();

	/**
	 * Starts as an empty string and is replaced in the constructor. The empty value matches no
	 * branch in onCreate or onOpen, so only serverlist would be created with it.
	 */
	private String mAppPackageName = "";
	
	/**
	 * Kept so onUpgrade can pass it to QCL_GlobalValueDatabase.
	 */
	protected Context mContext;

	/**
	 * Stores the context and reads the package name once. Later changes to the package name do not
	 * reach this instance.
	 */
	public QCL_SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	
		super(context, name, factory, version);
		mContext = context;
		mAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
	}
	
	/**
	 * Same as the other constructor. It also passes errorHandler to SQLiteOpenHelper, which calls
	 * it when it finds the file corrupt.
	 */
	public QCL_SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		
		super(context, name, factory, version, errorHandler);
		mContext = context;
		mAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet (version 0), inside the
	 * transaction it opens for setup. The tables made here therefore roll back together if any
	 * statement throws.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		synchronized(mDatabaseLock)
		{
			// serverlist is created for every package. unique_id is UNIQUE, so inserting a second
			// row with the same value fails. Most BOOLEAN and INTEGER columns are NOT NULL with no
			// default, so every insert must supply them. Only cloud_access_permission ('1'),
			// func_bit (0) and host_type (0) have defaults.
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, unique_id text not null UNIQUE, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, fw_number text, fw_build text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_check_file_system_not_show_again BOOLEAN, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text, cloud_qid text, cloud_device_id text, cloud_device_type INTEGER not null, cloud_access_token text, cloud_refresh_token text, cloud_access_permission text DEFAULT '1', func_bit INTEGER DEFAULT 0, cuid text, recycle BOOLEAN, metadata BLOB, try_default_port BOOLEAN not null, is_qts_hero_server BOOLEAN not null, host_type INTEGER DEFAULT 0, organization_id text, organization_name text, nas_device_name text, myqnapcloudlink_enable BOOLEAN not null, password_ui_shown BOOLEAN not null );");
			// Package names are compared case-insensitively in an else-if chain, so at most one
			// extra group runs. The photo branch accepts two packages. Any package that matches
			// none of the branches gets serverlist alone.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) {
				db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, time_used DATETIME not null, display_name text not null, bucket_id text, album_id text);");
				db.execSQL("CREATE TABLE if not exists QsyncServer (_id INTEGER primary key autoincrement, QsyncServerID text not null, time_used DATETIME not null);");
				db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")){				
				db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")){
				db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, Name text not null, Path text not null );");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qsync")){
				// MonitorServer copies most of serverlist's columns but not all of them. It has no
				// fw_number, fw_build, is_check_file_system_not_show_again or cloud and later
				// columns, and unique_id is not UNIQUE here. Code that copies rows between the two
				// tables must list columns explicitly.
				db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
				// The profile table statement runs before the view statement. Both strings come
				// from QCL_ServerProfileListDatabase, so their content is defined there.
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
			}
		}
	}
	
	/**
	 * SQLiteOpenHelper calls this on every open, after onCreate or onUpgrade. IF NOT EXISTS makes
	 * each statement a no-op when the table is already present. It never adds columns to an
	 * existing table, so a new column written into these statements reaches old files only through
	 * onUpgrade.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		synchronized(mDatabaseLock){
			super.onOpen(db);

			// Must stay identical to the statement in onCreate. A new file gets the onCreate
			// version, while an older file that lacks the table gets this one. If the two differ,
			// the two kinds of file end up with different columns.
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, unique_id text not null UNIQUE, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, fw_number text, fw_build text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_check_file_system_not_show_again BOOLEAN, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text, cloud_qid text, cloud_device_id text, cloud_device_type INTEGER not null, cloud_access_token text, cloud_refresh_token text, cloud_access_permission text DEFAULT '1', func_bit INTEGER DEFAULT 0, cuid text, recycle BOOLEAN, metadata BLOB, try_default_port BOOLEAN not null, is_qts_hero_server BOOLEAN not null, host_type INTEGER DEFAULT 0, organization_id text, organization_name text, nas_device_name text, myqnapcloudlink_enable BOOLEAN not null, password_ui_shown BOOLEAN not null );");
			// As in onCreate, this branch ensures QsyncServer too, so older files also get that
			// table.
			if (mAppPackageName.equalsIgnoreCase("com.zendavel.qfile")) {
				db.execSQL("CREATE TABLE if not exists autouploadalbumtable (_id INTEGER primary key autoincrement, time_used DATETIME not null, display_name text not null, bucket_id text, album_id text);");
				db.execSQL("CREATE TABLE if not exists QsyncServer (_id INTEGER primary key autoincrement, QsyncServerID text not null, time_used DATETIME not null);");
				db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, server_uniqueid text not null, file_name text not null, nas_file_time text not null, cache_file_time text not null);");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")){				
				db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qphoto") || mAppPackageName.equalsIgnoreCase("com.zendavel.qphotohd")){
				db.execSQL("CREATE TABLE if not exists bgmList (_id INTEGER primary key autoincrement, Name text not null, Path text not null );");
			}else if(mAppPackageName.equalsIgnoreCase("com.zendavel.qsync")){
				db.execSQL("CREATE TABLE if not exists MonitorServer (_id INTEGER primary key autoincrement, unique_id text not null, pair_id text, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null,ssl_login BOOLEAN not null,port INTEGER not null,system_port INTEGER not null,system_ssl_port INTEGER not null,web_port INTEGER not null,web_ssl_port INTEGER not null,time_used DATETIME not null,webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, fw_version text, mac0 text, mac_list text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null,user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null,model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null,is_guest_login BOOLEAN not null,login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null, qsync BOOLEAN not null, qsync_folder BOOLEAN not null, qsync_ver text, ssl_certificate_stored BOOLEAN not null, pair_status INTEGER not null, unpair_status INTEGER not null, need_to_update_pair_at_next_login BOOLEAN not null, qtoken text, group_uid text,tv_remote_devices BOOLEAN, is_openin_nas BOOLEAN not null, openin_upload_path text, has_ssl_login_pass BOOLEAN not null, NasUserUid text, is_newserver BOOLEAN not null, is_support_sleep_mode BOOLEAN not null, is_monitorfolder_nas BOOLEAN not null, monitorfolder_upload_path text, monitorfolder_upload_displaypath text, photo_auto_upload_displaypath text, openin_upload_displaypath text );");
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_TABLE_SQL);
				db.execSQL(QCL_ServerProfileListDatabase.CREATE_VIEW_SQL);
			}
		}
	}
	
	/**
	 * Takes the instance monitor and then mDatabaseLock, the same order the get methods use. Close
	 * cannot interleave with a get call on this helper, and the consistent order avoids the two
	 * threads each holding one lock.
	 */
	@Override
	public synchronized void close() {
		synchronized(mDatabaseLock){
			super.close();
		}
	}

	/**
	 * Delegates migration to QCL_GlobalValueDatabase. SQLiteOpenHelper stamps the file with
	 * newVersion once this returns without throwing, whatever the delegate did.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		synchronized(mDatabaseLock){
			// SQLiteOpenHelper sends a lower stored version to onDowngrade, not here, so this test
			// only holds back equal versions.
			if (oldVersion < newVersion) {
				QCL_GlobalValueDatabase qcl_global_data = new QCL_GlobalValueDatabase();
				ArrayList<HashMap<String, Object>> global_value_list = new ArrayList<HashMap<String, Object>>();
				// The same list instance is handed to both calls. afterUpgradeVersion runs only if
				// beforeUpgradeVersion returns true. When it returns false, nothing more happens
				// here and the file is still stamped with the new version, so this migration is
				// not offered again on the next open.
				if (qcl_global_data.beforeUpgradeVersion(db, mContext, global_value_list, oldVersion, newVersion)) {
					qcl_global_data.afterUpgradeVersion(db, mContext, global_value_list, oldVersion, newVersion);
				}
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when both attempts fail, so every caller must null-check
	 * the result. It is synchronized on the instance and on mDatabaseLock, so only one thread at a
	 * time can open or reopen the file.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		synchronized(mDatabaseLock){
			try{
				// This call can run onCreate, onUpgrade and onOpen, which take mDatabaseLock again
				// on this thread.
				db = super.getReadableDatabase();
			} catch(Exception e){
				DebugLog.log(e);
				String s = e.getMessage();
				DebugLog.log(TAG+"Exception handle - getReadableDatabase again");
				try {
					// The retry is chosen by the exception's message text. If the message contains
					// that class name, the helper's cached database is closed first. Otherwise the
					// retry is a plain second attempt. A null message makes contains throw inside
					// this try, so it is logged and null is returned without a second attempt.
					if(s.contains("DatabaseObjectNotClosedException")){
						super.close();
					}			
					// There is only one retry. If this attempt also throws, the exception is
					// logged and db stays null.
					db = super.getReadableDatabase();	
				} catch (Exception e1) {
					DebugLog.log(e1);
				}
			}
		}
		// Null here means both attempts failed and each exception was logged.
		return db;
	}
	
	/**
	 * Same two-attempt flow as getReadableDatabase. A writable open is the call that triggers
	 * onCreate or onUpgrade when the stored version differs, so migration failures surface here as
	 * a null result.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		synchronized(mDatabaseLock){
			try{
				db =  super.getWritableDatabase();
			} catch(Exception e){
				DebugLog.log(e);
				String s = e.getMessage();
				DebugLog.log(TAG+"Exception handle - getWritableDatabase again");
				try {
					// Closing drops the helper's cached database, so the retry reopens the file
					// instead of reusing the old handle.
					if(s.contains("DatabaseObjectNotClosedException")){
						super.close();
					}						
					db = super.getWritableDatabase();	
				} catch (Exception e1) {
					DebugLog.log(e1);
				}
			}
		}
		// Null when both attempts failed. Callers that write must handle that case and not assume
		// a handle.
		return db;
	}
	

	
	/**
	 * Maps the host package name to a file name with case-insensitive comparisons, and the first
	 * match wins. A package that differs only in letter case from a listed one still matches. Any
	 * package not listed falls through to DATABASENAME_QNAP.
	 */
	public static String getDefaultDatabaseName(Context context){
		String databaseName = "";
		String appName = QCL_HelperUtil.getVlinkAppPackageName(context);
		
		if(appName.equalsIgnoreCase("com.zendavel.qmusic"))
			databaseName = DATABASENAME_QMUSIC;
		else if(appName.equalsIgnoreCase("com.zendavel.qphoto"))
			databaseName = DATABASENAME_QPHOTO;
		else if(appName.equalsIgnoreCase("com.zendavel.qvideo"))
			databaseName = DATABASENAME_QVIDEO;
		else if(appName.equalsIgnoreCase("com.zendavel.qphotohd"))
			databaseName = DATABASENAME_QPHOTOHD;
		else if(appName.equalsIgnoreCase("com.zendavel.qmanager"))
			databaseName = DATABASENAME_QMANAGER;
		else if(appName.equalsIgnoreCase("com.fujitsu.fujitsumanager"))
			databaseName = DATABASENAME_QMANAGER_FUJITSU;
		else if(appName.equalsIgnoreCase("com.mynasapp.genericqmanager"))
			databaseName = DATABASENAME_QMANAGER_GENERIC;
		else if(appName.equalsIgnoreCase("com.zendavel.qmanagerhd"))
			databaseName = DATABASENAME_QMANAGERHD;
		else if(appName.equalsIgnoreCase("com.zendavel.qsync"))
			databaseName = DATABASENAME_QSYNC;
		else if(appName.equalsIgnoreCase("com.zendavel.qfile"))
			databaseName = DATABASENAME_QFILE;
		else if(appName.equalsIgnoreCase("com.fujitsu.nasexplorer"))
			databaseName = DATABASENAME_QFILE_FUJITSU;
		else if(appName.equalsIgnoreCase("com.mynasapp.genericqfile"))
			databaseName = DATABASENAME_QFILE_GENERIC;
		else if(appName.equalsIgnoreCase("com.zendavel.qmail"))
			databaseName = DATABASENAME_QMAIL;
		else if(appName.equalsIgnoreCase("com.zendavel.qmedia"))
			databaseName = DATABASENAME_QMEDIA;
		else if(appName.equalsIgnoreCase("com.zendavel.qmediatv"))
			databaseName = DATABASENAME_QMEDIA_TV;
		else if(appName.equalsIgnoreCase("com.zendavel.com.qgetpro"))
			databaseName = DATABASENAME_QGET;
		else if(appName.equalsIgnoreCase("com.zendavel.qvrproclient"))
			databaseName = DATABASENAME_QVR;
		else if(appName.equalsIgnoreCase("com.zendavel.qulala"))
			databaseName = DATABASENAME_QULALA;
		else if(appName.equalsIgnoreCase("com.zendavel.koicast"))
			databaseName = DATABASENAME_KOICAST;
		else if(appName.equalsIgnoreCase("com.zendavel.qnapauthenticator"))
			databaseName = DATABASENAME_QNAP_AUTHENTICATOR;
		else
			databaseName = DATABASENAME_QNAP;
		
		return databaseName;
	}
	
	/**
	 * Derives the version from the resolved file name, not from the package directly. For example,
	 * the package that maps to DATABASENAME_QGET gets 13. Every other name, including
	 * DATABASENAME_QMAIL and the DATABASENAME_QNAP fallback, gets 4.
	 */
	public static int getDefaultDatabaseVersion(Context context){
		int version = DATABASEVERSION_QNAP;
		
		// This calls getDefaultDatabaseName, so it reads the package name again and can only
		// disagree with that method if the name changes between calls.
		if(getDefaultDatabaseName(context).equalsIgnoreCase(DATABASENAME_QGET))
			version = DATABASEVERSION_QGET;
		
		return version;
	}
	
}
