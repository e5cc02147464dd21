/*
 * Keeps the local SQLite database "qvideo_db", which holds three task tables: downloads, uploads
 * and automatic photo uploads, each declared by its own inner class. onCreate and onOpen run all
 * three CREATE TABLE IF NOT EXISTS statements, so opening the database makes sure every table
 * exists. On a version upgrade, onUpgrade handles the tables in turn. Each inner class first reads
 * every row into a list of maps and drops its table, then recreates it and inserts the saved rows,
 * with network and overwrite policies taken from shared preferences. Opening the database is
 * serialized through one lock shared by all instances.
 */
package com.zendavel.qvideo.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Open helper for qvideo_db. The inner classes are non-static, so they use this instance's
 * mContext and onCreate, and they have to be created through an instance of this class, as
 * onUpgrade does.
 */
public class QvideoDatabaseManager extends SQLiteOpenHelper{

    /**
     * File name handed to SQLiteOpenHelper by the one-argument constructor.
     */
    public static final String DATABASENAME = "qvideo_db";
    /**
     * Used by the upgrade steps to read shared preferences and, for auto-upload rows, to build a
     * ServerController. When it is null, those steps keep policy strings of "0" and leave server
     * id and name unset.
     */
    private Context mContext = null;
    /**
     * Static, so one lock object is shared by every instance in the process. The get...Database
     * overrides hold it while the framework opens the database, which serializes opens across
     * instances and not only within one.
     */
    private static volatile Object mDatabaseLock = new Object();
	/**
	 * Opens qvideo_db at version 1 with the default cursor factory. With the version fixed at 1,
	 * an existing file already at version 1 opens without onUpgrade, and a new file goes through
	 * onCreate.
	 */
	public QvideoDatabaseManager(Context context) {
		super(context, DATABASENAME, null, 1);
		DebugLog.log("[QNAP]---QvideoDatabaseManager() new");
		mContext = context;
	}

	/**
	 * Lets the caller choose file name, cursor factory and version. onUpgrade runs only when the
	 * given version is above the one stored in an existing file, for example opening a version 1
	 * file with version 2.
	 */
	public QvideoDatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;

	}


	/**
	 * Runs only when the database file is new and creates the three tables. Each inner class's
	 * afterUpgradeVersion also calls it; there the IF NOT EXISTS clause leaves tables that were
	 * not dropped untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("[QNAP]---onCreate() called");
		DebugLog.log("[QNAP]---mDatabaseLock: "+mDatabaseLock);
		db.execSQL(DownloadDatabase.CREATE_TABLE_SQL);
	    db.execSQL(UploadDatabase.CREATE_TABLE_SQL);
	    db.execSQL(AutoUploadDatabase.CREATE_TABLE_SQL);
	}

	/**
	 * Runs every time the database is opened, after onCreate or onUpgrade. It reissues the three
	 * create statements, so a table missing at open time is created again, while existing tables
	 * keep their rows and layout.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugLog.log("[QNAP]---onOpen() called");
		DebugLog.log("[QNAP]---mDatabaseLock: "+mDatabaseLock);
		// The superclass step runs first; the create statements then use the open handle.
		super.onOpen(db);
		db.execSQL(DownloadDatabase.CREATE_TABLE_SQL);
	    db.execSQL(UploadDatabase.CREATE_TABLE_SQL);
	    db.execSQL(AutoUploadDatabase.CREATE_TABLE_SQL);
	}

	/**
	 * Migrates each table by saving its rows, dropping it, recreating it and reinserting the rows.
	 * SQLiteOpenHelper runs this inside the transaction it opens for upgrades, and all three
	 * tables use the same db handle.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.log("[QNAP]---onUpgrade() called");
		// The framework calls onDowngrade rather than this method for a lower version; with equal
		// versions nothing is migrated.
		if(oldVersion < newVersion) {
			DownloadDatabase downloadDatabase = new DownloadDatabase();
			UploadDatabase uploadDatabase = new UploadDatabase();
			AutoUploadDatabase autoUploadDatabase = new AutoUploadDatabase();
			// One list serves all three steps. beforeUpgradeVersion only appends to it, so it must
			// be emptied between tables, or one table's maps would be inserted into the next
			// table.
			ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String,Object>>();
			// afterUpgradeVersion runs only on true, meaning the rows were read and the table was
			// dropped. On false the table keeps its old layout and rows, and the later tables are
			// still processed.
			if(downloadDatabase.beforeUpgradeVersion(db, arrayServerData)){
				// This first rebuild calls onCreate, which also runs the upload and auto-upload
				// create statements. Those tables still exist at this point, so only the download
				// table is created, in the current layout.
				downloadDatabase.afterUpgradeVersion(db, arrayServerData);
			}
			
			// Removes the download maps so the upload step starts from an empty list.
			arrayServerData.clear();
			if(uploadDatabase.beforeUpgradeVersion(db, arrayServerData)){
				uploadDatabase.afterUpgradeVersion(db, arrayServerData);
			}
			
			arrayServerData.clear();
			// Same save, drop, recreate and reinsert sequence for the auto-upload table, whose
			// layout and copied columns differ from the other two.
			if(autoUploadDatabase.beforeUpgradeVersion(db, arrayServerData)){
				autoUploadDatabase.afterUpgradeVersion(db, arrayServerData);
			}
		}
	}
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		synchronized (mDatabaseLock) {
			// The super call may open the file and run onCreate, onUpgrade or onOpen under both
			// locks, or it may return a handle that is already open.
			db = super.getReadableDatabase();
		}
		return db;
	}
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		synchronized (mDatabaseLock) {
			db = super.getWritableDatabase();
		}
		return db;
	}
				
	/**
	 * Schema and upgrade steps for the download task table. The two methods must run as a pair and
	 * in order on the same list: beforeUpgradeVersion fills the list and drops the table, and
	 * afterUpgradeVersion recreates the table and inserts the list back.
	 */
	public class DownloadDatabase{
        /**
         * Table name shared by the create statement, the query, the DROP and the inserts in this
         * class.
         */
        public static final String TABLENAME_DOWNLOADINFOTABLE = "downloadinfotable";
        /**
         * Autoincrement row key. The upgrade copy does not carry it over, so reinserted rows
         * receive new ids.
         */
        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
        public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
        public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
        public static final String COLUMNNAME_FROM_PATH = "from_path";
        public static final String COLUMNNAME_TO_PATH = "to_path";
        /**
         * Status, action, content type and type are free text; nothing in this class limits their
         * values.
         */
        public static final String COLUMNNAME_TASK_STATUS = "task_status";
        public static final String COLUMNNAME_TASK_ACTION = "task_action";
        public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
        /**
         * Declared DATETIME; beforeUpgradeVersion orders rows by this column, newest first.
         */
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";
        public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
        public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
        /**
         * Not copied from old rows on upgrade. afterUpgradeVersion writes "1" or "0" from the
         * wifi_only preference instead.
         */
        public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
        /**
         * Also not copied on upgrade. It is set to "1" only when the download_rule preference
         * equals 1, and "0" otherwise.
         */
        public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
        public static final String COLUMNNAME_IMAGE_URL = "image_url";
        public static final String COLUMNNAME_IMAGELOADER_FILENAME = "imageloader_filename";
        public static final String COLUMNNAME_ALBUM_ID = "album_id";
        public static final String COLUMNNAME_ORIGINAL_PATH = "original_path";
        public static final String COLUMNNAME_FILE_ID = "file_id";
        public static final String COLUMNNAME_TYPE = "type";
        
        /**
         * Every column except _id is nullable text or DATETIME, so a row can be inserted with any
         * subset of columns. IF NOT EXISTS turns the statement into a no-op on an existing table,
         * which lets onCreate and onOpen run it repeatedly.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
        		+ TABLENAME_DOWNLOADINFOTABLE + " ("
        		+ COLUMNNAME_ID + " INTEGER primary key autoincrement, "
        		+ COLUMNNAME_SERVER_ID + " text, "
        		+ COLUMNNAME_SERVER_NAME + " text, "
        		+ COLUMNNAME_SERVER_HOST + " text, "
        		+ COLUMNNAME_SERVER_LOCAL_IP + " text, "
        		+ COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, "
        		+ COLUMNNAME_SERVER_DDNS + " text, "
        		+ COLUMNNAME_SERVER_EXTERNAL_IP + " text, "
        		+ COLUMNNAME_SERVER_PORT + " text, "
        		+ COLUMNNAME_SSL_LOGIN + " text, "
        		+ COLUMNNAME_USER_NAME + " text, " 
        		+ COLUMNNAME_PASSWORD + " text, " 
        		+ COLUMNNAME_FILE_TOTAL_SIZE + " text, "            		
        		+ COLUMNNAME_SOURCE_FILE_NAME + " text, "
            	+ COLUMNNAME_DESTINATION_FILE_NAME + " text, "
        		+ COLUMNNAME_FROM_PATH + " text, "
        		+ COLUMNNAME_TO_PATH + " text, "
        		+ COLUMNNAME_TASK_STATUS + " text, " 
        		+ COLUMNNAME_TASK_ACTION + " text, "
        		+ COLUMNNAME_CONTENT_TYPE + " text, "
        		+ COLUMNNAME_INSERT_TIME + " DATETIME, " 
        		+ COLUMNNAME_MODIFY_TIME + " DATETIME, "
        		+ COLUMNNAME_COMPLETE_TIME + " DATETIME, "
        		+ COLUMNNAME_NETWORK_POLICY + " text, "
        		+ COLUMNNAME_OVERWRITE_POLICY + " text, "
        		+ COLUMNNAME_IMAGE_URL + " text, "
        		+ COLUMNNAME_IMAGELOADER_FILENAME + " text, "
        		+ COLUMNNAME_ALBUM_ID + " text, "
        		+ COLUMNNAME_ORIGINAL_PATH + " text, "
        		+ COLUMNNAME_FILE_ID + " text, "
        		+ COLUMNNAME_TYPE + " text"
        		+ ");";
 
        /**
         * Copies each row of the download table into a map keyed by column name, appends the maps
         * to arrayServerData, then drops the table. It returns false on a null list or on any
         * exception from the query, a column read or the DROP. The DROP is the last step in the
         * try, so false means the table is still there, though the list may already hold rows read
         * before the failure.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){
        	Cursor cursor = null;
        	boolean result = true;
        	// A null list gives false without touching the database, so the caller skips the
        	// rebuild.
        	if (arrayServerData == null){
        		result = false;
        	} else {
        		try {
        			// Selects all columns with no filter, ordered by insert_time descending; this
        			// order becomes the insert order in afterUpgradeVersion.
        			cursor = db.query(TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
        			// For an empty table moveToFirst is false, so no maps are added. The table is
        			// still dropped and true is returned, and afterUpgradeVersion then recreates
        			// it empty.
        			if(cursor != null && cursor.moveToFirst()){
        				do{
        					HashMap<String, Object> serverData = new HashMap<String, Object>();
        					// Each column is looked up by name in the old table. A column absent
        					// there gives index -1, and the resulting read error lands in the
        					// catch, which leaves the old table in place.
        					String serverId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
        					serverData.put(COLUMNNAME_SERVER_ID, serverId);
        					String serverName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME));
        					serverData.put(COLUMNNAME_SERVER_NAME, serverName);
        					String serverHostIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
        					serverData.put(COLUMNNAME_SERVER_HOST, serverHostIP);
        					String serverLocalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
        					serverData.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
        					String serverMyCloudnas = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
        					serverData.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
        					String serverDDNS = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
        					serverData.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
        					String serverExternalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
        					serverData.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
        					String serverPort = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
        					serverData.put(COLUMNNAME_SERVER_PORT, serverPort);
        					String sslLogin = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN));
        					serverData.put(COLUMNNAME_SSL_LOGIN, sslLogin);
        					String userName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME));
        					serverData.put(COLUMNNAME_USER_NAME, userName);
        					String userPassword = cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD));
        					serverData.put(COLUMNNAME_PASSWORD, userPassword);
        					String localFileTotalSize = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE));
        					serverData.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
        					String sourceFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME));
        					serverData.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
        					String destinationFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME));
        					serverData.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
        					String fromPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH));
        					serverData.put(COLUMNNAME_FROM_PATH, fromPath);
        					String toPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH));
        					serverData.put(COLUMNNAME_TO_PATH, toPath);
        					String taskStatus = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS));
        					serverData.put(COLUMNNAME_TASK_STATUS, taskStatus);
        					String taskAction = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION));
        					serverData.put(COLUMNNAME_TASK_ACTION, taskAction);
        					String contentType = cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE));
        					serverData.put(COLUMNNAME_CONTENT_TYPE, contentType);
        					// Times are read back as strings and reinserted as strings.
        					String insertTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
        					serverData.put(COLUMNNAME_INSERT_TIME, insertTime);
        					String modifyTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME));
        					serverData.put(COLUMNNAME_MODIFY_TIME, modifyTime);
        					String completeTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME));
        					serverData.put(COLUMNNAME_COMPLETE_TIME, completeTime);
        					String imageurl = cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGE_URL));
        					serverData.put(COLUMNNAME_IMAGE_URL, imageurl);
        					String imageloader_filename = cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGELOADER_FILENAME));
        					serverData.put(COLUMNNAME_IMAGELOADER_FILENAME, imageloader_filename);
        					String albumId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_ID));
        					serverData.put(COLUMNNAME_ALBUM_ID, albumId);
        					String originalPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ORIGINAL_PATH));
        					serverData.put(COLUMNNAME_ORIGINAL_PATH, originalPath);
        					String fileId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_ID));
        					serverData.put(COLUMNNAME_FILE_ID, fileId);
        					String fileType = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TYPE));
        					serverData.put(COLUMNNAME_TYPE, fileType);
        					// Each row becomes its own map; a NULL column value becomes a null map
        					// entry.
        					arrayServerData.add(serverData);
        				}while (cursor.moveToNext() && !cursor.isAfterLast());
        			}
        			// The table is dropped only after every row is in the list, so a read failure
        			// earlier leaves the old table intact.
        			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_DOWNLOADINFOTABLE);
        		} catch (Exception e) {
        			// The caller learns of the failure only through the false result.
        			e.printStackTrace();
        			result = false;
        		}
        	}
        	return result;
        }
			            
        /**
         * Recreates the download table and inserts one row per map, in list order, adding
         * overwrite and network policy strings derived from shared preferences. It must follow a
         * successful beforeUpgradeVersion on the same list. Otherwise the table still exists,
         * onCreate leaves it unchanged, and the inserts go into the existing table.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){
			// Resolves to the outer helper's onCreate because this is a non-static inner class; it
			// creates only the tables that are absent.
			onCreate(db);
			// Values kept when mContext is null: both policies are "0".
			String overwritePolicyString = Integer.valueOf(0).toString();
			String networkPolicyString = Integer.valueOf(0).toString();
			
			if(mContext != null){
				// Reads the preferences file named qvideo_preferences; a missing key falls back to
				// the default given in each get call.
				SharedPreferences sp = mContext.getSharedPreferences("qvideo_preferences", Context.MODE_WORLD_READABLE);
				if(sp!= null){
					// download_rule is an int, and only the exact value 1 gives overwrite "1". So
					// 0, 2 or a missing key (default 0) all give "0".
					int overwrite = sp.getInt("download_rule", 0);
					// wifi_only defaults to true, so with no stored value the network policy
					// becomes "1"; it stays "0" only when mContext is null or the stored flag is
					// false.
					boolean wifi_only =sp.getBoolean("wifi_only", true);
					if(overwrite == 1){
						overwritePolicyString = Integer.valueOf(1).toString();
					}else{
						overwritePolicyString = Integer.valueOf(0).toString();
					}
					
					if(wifi_only){
						networkPolicyString = Integer.valueOf(1).toString();
					}else{
						networkPolicyString =  Integer.valueOf(0).toString();
					}
				}
				
			}
			
			// A null or empty list inserts nothing, so the new table stays empty.
			if (arrayServerData != null && arrayServerData.size() > 0){
				int i = 0;
				// The do-while body runs at least once, which the size check above allows.
				do {
					// serverData will not be null.
					HashMap<String, Object> serverData = arrayServerData.get(i);
					ContentValues values = new ContentValues();
					// beforeUpgradeVersion filled the map from getString, so each cast receives a
					// String or null; a null is stored as SQL NULL.
					String serverId = (String)serverData.get(COLUMNNAME_SERVER_ID);
					values.put(COLUMNNAME_SERVER_ID, serverId);
					String serverName = (String)serverData.get(COLUMNNAME_SERVER_NAME);
					values.put(COLUMNNAME_SERVER_NAME, serverName);
					String serverHostIP = (String)serverData.get(COLUMNNAME_SERVER_HOST);
					values.put(COLUMNNAME_SERVER_HOST, serverHostIP);
					String serverLocalIP = (String)serverData.get(COLUMNNAME_SERVER_LOCAL_IP);
					values.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
					String serverMyCloudnas = (String)serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
					values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
					String serverDDNS = (String)serverData.get(COLUMNNAME_SERVER_DDNS);
					values.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
					String serverExternalIP = (String)serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP);
					values.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
					String serverPort = (String)serverData.get(COLUMNNAME_SERVER_PORT);
					values.put(COLUMNNAME_SERVER_PORT, serverPort);
					String sslLogin = (String)serverData.get(COLUMNNAME_SSL_LOGIN);
					values.put(COLUMNNAME_SSL_LOGIN, sslLogin);
					String userName = (String)serverData.get(COLUMNNAME_USER_NAME);
					values.put(COLUMNNAME_USER_NAME, userName);
					String userPassword = (String)serverData.get(COLUMNNAME_PASSWORD);
					values.put(COLUMNNAME_PASSWORD, userPassword);
					String localFileTotalSize = (String)serverData.get(COLUMNNAME_FILE_TOTAL_SIZE);
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
					String sourceFileName = (String)serverData.get(COLUMNNAME_SOURCE_FILE_NAME);
					values.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
					String destinationFileName = (String)serverData.get(COLUMNNAME_DESTINATION_FILE_NAME);
					values.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
					String fromPath = (String)serverData.get(COLUMNNAME_FROM_PATH);
					values.put(COLUMNNAME_FROM_PATH, fromPath);
					String toPath = (String)serverData.get(COLUMNNAME_TO_PATH);
					values.put(COLUMNNAME_TO_PATH, toPath);
					String taskStatus = (String)serverData.get(COLUMNNAME_TASK_STATUS);
					values.put(COLUMNNAME_TASK_STATUS, taskStatus);
					String taskAction = (String)serverData.get(COLUMNNAME_TASK_ACTION);
					values.put(COLUMNNAME_TASK_ACTION, taskAction);
					String contentType = (String)serverData.get(COLUMNNAME_CONTENT_TYPE);
					values.put(COLUMNNAME_CONTENT_TYPE, contentType);
					String insertTime = (String)serverData.get(COLUMNNAME_INSERT_TIME);
					values.put(COLUMNNAME_INSERT_TIME, insertTime);
					String modifyTime = (String)serverData.get(COLUMNNAME_MODIFY_TIME);
					values.put(COLUMNNAME_MODIFY_TIME, modifyTime);
					String completeTime = (String)serverData.get(COLUMNNAME_COMPLETE_TIME);
					values.put(COLUMNNAME_COMPLETE_TIME, completeTime);
					// The old policy columns were not read, so every reinserted row gets the same
					// two values. For example, download_rule 1 with wifi_only false gives
					// overwrite "1" and network "0".
					values.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);
					values.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);
					String imageurl = (String)serverData.get(COLUMNNAME_IMAGE_URL);
					values.put(COLUMNNAME_IMAGE_URL, imageurl);
					String imageloader_filename = (String)serverData.get(COLUMNNAME_IMAGELOADER_FILENAME);
					values.put(COLUMNNAME_IMAGELOADER_FILENAME, imageloader_filename);
					String albumId = (String)serverData.get(COLUMNNAME_ALBUM_ID);
					values.put(COLUMNNAME_ALBUM_ID, albumId);
					String originalPath = (String)serverData.get(COLUMNNAME_ORIGINAL_PATH);
					values.put(COLUMNNAME_ORIGINAL_PATH, originalPath);
					String fileId = (String)serverData.get(COLUMNNAME_FILE_ID);
					values.put(COLUMNNAME_FILE_ID, fileId);
					String fileType = (String)serverData.get(COLUMNNAME_TYPE);
					values.put(COLUMNNAME_TYPE, fileType);
					
					// _id is not in values, so each row gets a new autoincrement id in list order.
					// With insert times t1<t2<t3, the t3 row is inserted first and gets the lowest
					// new id. db.insert returns -1 rather than throwing when a row is rejected,
					// and that result is not checked, so the loop goes on.
					db.insert(TABLENAME_DOWNLOADINFOTABLE, null, values);
					i++;
				} while (i < arrayServerData.size());
			}        	
        }
    }
    /**
     * Schema and paired upgrade steps for the upload task table. It follows the same layout and
     * flow as the download table, with album_name and user_policy added and no original_path, and
     * it takes its overwrite policy from the upload_rule preference.
     */
    public class UploadDatabase{
        /**
         * Table name shared by the create statement, the query, the DROP and the inserts in this
         * class.
         */
        public static final String TABLENAME_UPLOADINFOTABLE = "uploadinfotable";
        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
        public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
        public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
        public static final String COLUMNNAME_FROM_PATH = "from_path";
        public static final String COLUMNNAME_TO_PATH = "to_path";
        public static final String COLUMNNAME_TASK_STATUS = "task_status";
        public static final String COLUMNNAME_TASK_ACTION = "task_action";
        public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";
        public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
        public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
        /**
         * Like the download table's, this column and the next are filled on upgrade from
         * preferences rather than copied.
         */
        public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
        public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
        public static final String COLUMNNAME_IMAGE_URL = "image_url";
        public static final String COLUMNNAME_IMAGELOADER_FILENAME = "imageloader_filename";
		public static final String COLUMNNAME_ALBUM_ID = "album_id";
		public static final String COLUMNNAME_ALBUM_NAME = "album_name";
		public static final String COLUMNNAME_FILE_ID = "file_id";
		public static final String COLUMNNAME_TYPE = "type";
		/**
		 * Unlike the two policy columns, this one is copied from the old row unchanged on upgrade.
		 */
		public static final String COLUMNNAME_USER_POLICY = "user_policy";
		
        /**
         * All data columns are nullable text or DATETIME, and IF NOT EXISTS lets onCreate and
         * onOpen run the statement again safely on an existing table.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
            + TABLENAME_UPLOADINFOTABLE + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_ID + " text, "
            + COLUMNNAME_SERVER_NAME + " text, "
            + COLUMNNAME_SERVER_HOST + " text, "
            + COLUMNNAME_SERVER_LOCAL_IP + " text, "
    		+ COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, "
			+ COLUMNNAME_SERVER_DDNS + " text, "
			+ COLUMNNAME_SERVER_EXTERNAL_IP + " text, "
            + COLUMNNAME_SERVER_PORT + " text, "
            + COLUMNNAME_SSL_LOGIN + " text, "
            + COLUMNNAME_USER_NAME + " text, "
            + COLUMNNAME_PASSWORD + " text, "
            + COLUMNNAME_FILE_TOTAL_SIZE + " text, "            
            + COLUMNNAME_SOURCE_FILE_NAME + " text, "
        	+ COLUMNNAME_DESTINATION_FILE_NAME + " text, "
            + COLUMNNAME_FROM_PATH + " text, "
            + COLUMNNAME_TO_PATH + " text, "
            + COLUMNNAME_TASK_STATUS + " text, "
            + COLUMNNAME_TASK_ACTION + " text, "
            + COLUMNNAME_CONTENT_TYPE + " text, "
            + COLUMNNAME_INSERT_TIME + " DATETIME, "
            + COLUMNNAME_MODIFY_TIME + " DATETIME, "
            + COLUMNNAME_COMPLETE_TIME + " DATETIME, "
            + COLUMNNAME_NETWORK_POLICY + " text, "
            + COLUMNNAME_OVERWRITE_POLICY + " text, "
            + COLUMNNAME_IMAGE_URL + " text, "
            + COLUMNNAME_IMAGELOADER_FILENAME + " text, "
            + COLUMNNAME_ALBUM_ID + " text, "
            + COLUMNNAME_ALBUM_NAME + " text, "
            + COLUMNNAME_FILE_ID + " text, "
            + COLUMNNAME_TYPE + " text, "
            + COLUMNNAME_USER_POLICY+ " text"
            + ");";
        /**
         * Same read-all-then-drop sequence as the download version, also reading album_name and
         * user_policy. Any exception, including one from a column missing in the old table, gives
         * false and leaves the table undropped.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){
        	Cursor cursor = null;
        	boolean result = true;
        	if (arrayServerData == null){
        		result = false;
        	} else {
        		try {
        			cursor = db.query(TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
        			// For an empty table no maps are added, but the table is still dropped and
        			// true is returned.
        			if(cursor.moveToFirst()){
        				do {
        					HashMap<String, Object> serverData = new HashMap<String, Object>();
        					String serverId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
        					serverData.put(COLUMNNAME_SERVER_ID, serverId);
        					String serverName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME));
        					serverData.put(COLUMNNAME_SERVER_NAME, serverName);
        					String serverHostIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
        					serverData.put(COLUMNNAME_SERVER_HOST, serverHostIP);
        					String serverLocalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
        					serverData.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
        					String serverMyCloudnas = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
        					serverData.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
        					String serverDDNS = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
        					serverData.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
        					String serverExternalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
        					serverData.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
        					String serverPort = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
        					serverData.put(COLUMNNAME_SERVER_PORT, serverPort);
        					String sslLogin = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN));
        					serverData.put(COLUMNNAME_SSL_LOGIN, sslLogin);
        					String userName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME));
        					serverData.put(COLUMNNAME_USER_NAME, userName);
        					String userPassword = cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD));
        					serverData.put(COLUMNNAME_PASSWORD, userPassword);
        					String localFileTotalSize = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE));
        					serverData.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);            					
        					String sourceFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME));
        					serverData.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
        					String destinationFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME));
        					serverData.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
        					String fromPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH));
        					serverData.put(COLUMNNAME_FROM_PATH, fromPath);
        					String toPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH));
        					serverData.put(COLUMNNAME_TO_PATH, toPath);
        					String taskStatus = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS));
        					serverData.put(COLUMNNAME_TASK_STATUS, taskStatus);
        					String taskAction = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION));
        					serverData.put(COLUMNNAME_TASK_ACTION, taskAction);
        					String contentType = cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE));
        					serverData.put(COLUMNNAME_CONTENT_TYPE, contentType);
        					String insertTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
        					serverData.put(COLUMNNAME_INSERT_TIME, insertTime);
        					String modifyTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME));
        					serverData.put(COLUMNNAME_MODIFY_TIME, modifyTime);
        					String completeTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME));
        					serverData.put(COLUMNNAME_COMPLETE_TIME, completeTime);
        					String imageurl = cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGE_URL));
        					serverData.put(COLUMNNAME_IMAGE_URL, imageurl);
        					String imageloader_filename = cursor.getString(cursor.getColumnIndex(COLUMNNAME_IMAGELOADER_FILENAME));
        					serverData.put(COLUMNNAME_IMAGELOADER_FILENAME, imageloader_filename);
        					String albumId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_ID));
        					serverData.put(COLUMNNAME_ALBUM_ID, albumId);
        					String albumName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_NAME));
        					serverData.put(COLUMNNAME_ALBUM_NAME, albumName);
        					String fileId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_ID));
        					serverData.put(COLUMNNAME_FILE_ID, fileId);
        					String fileType = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TYPE));
        					serverData.put(COLUMNNAME_TYPE, fileType);
        					String userPloicy = cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_POLICY));
        					serverData.put(COLUMNNAME_USER_POLICY, userPloicy);
        					arrayServerData.add(serverData);
        				} while (cursor.moveToNext() && !cursor.isAfterLast());
        			}
        			// Dropped only after all rows are in the list.
        			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_UPLOADINFOTABLE);
        		} catch (Exception e) {
        			e.printStackTrace();
        			result = false;
        		}
        	}
        	return result;
        }
		
        /**
         * Recreates the upload table and reinserts the saved rows with preference-derived
         * policies. Preferences are read before the list is checked, so they are read even when
         * there are no rows.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){        	
			// By this point the download table has been rebuilt and the auto-upload table still
			// exists, so only the upload table is created.
			onCreate(db);
			String overwritePolicyString = Integer.valueOf(0).toString();
			String networkPolicyString = Integer.valueOf(0).toString();
			
			if(mContext != null){
				SharedPreferences sp = mContext.getSharedPreferences("qvideo_preferences", Context.MODE_WORLD_READABLE);
				if(sp!= null){
					// Uses upload_rule rather than download_rule, with the same mapping: only 1
					// gives "1".
					int overwrite = sp.getInt("upload_rule", 0);
					// The same wifi_only flag drives the network policy of the download, upload
					// and auto-upload tables.
					boolean wifi_only =sp.getBoolean("wifi_only", true);
					if(overwrite == 1){
						overwritePolicyString = Integer.valueOf(1).toString();
					}else{
						overwritePolicyString = Integer.valueOf(0).toString();
					}
					
					if(wifi_only){
						networkPolicyString = Integer.valueOf(1).toString();
					}else{
						networkPolicyString =  Integer.valueOf(0).toString();
					}
				}
				
			}
			
			// A null or empty list leaves the recreated table empty.
			if (arrayServerData != null && arrayServerData.size() > 0){
				int i = 0;
				do {
					// serverData will not be null.
					HashMap<String, Object> serverData = arrayServerData.get(i);
					ContentValues values = new ContentValues();
					String serverId = (String)serverData.get(COLUMNNAME_SERVER_ID);
					values.put(COLUMNNAME_SERVER_ID, serverId);
					String serverName = (String)serverData.get(COLUMNNAME_SERVER_NAME);
					values.put(COLUMNNAME_SERVER_NAME, serverName);
					String serverHostIP = (String)serverData.get(COLUMNNAME_SERVER_HOST);
					values.put(COLUMNNAME_SERVER_HOST, serverHostIP);
					String serverLocalIP = (String)serverData.get(COLUMNNAME_SERVER_LOCAL_IP);
					values.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
					String serverMyCloudnas = (String)serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
					values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
					String serverDDNS = (String)serverData.get(COLUMNNAME_SERVER_DDNS);
					values.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
					String serverExternalIP = (String)serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP);
					values.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);					
					String serverPort = (String)serverData.get(COLUMNNAME_SERVER_PORT);
					values.put(COLUMNNAME_SERVER_PORT, serverPort);
					String sslLogin = (String)serverData.get(COLUMNNAME_SSL_LOGIN);
					values.put(COLUMNNAME_SSL_LOGIN, sslLogin);
					String userName = (String)serverData.get(COLUMNNAME_USER_NAME);
					values.put(COLUMNNAME_USER_NAME, userName);
					String userPassword = (String)serverData.get(COLUMNNAME_PASSWORD);
					values.put(COLUMNNAME_PASSWORD, userPassword);
					String localFileTotalSize = (String)serverData.get(COLUMNNAME_FILE_TOTAL_SIZE);
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
					String sourceFileName = (String)serverData.get(COLUMNNAME_SOURCE_FILE_NAME);
					values.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
					String destinationFileName = (String)serverData.get(COLUMNNAME_DESTINATION_FILE_NAME);
					values.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
					String fromPath = (String)serverData.get(COLUMNNAME_FROM_PATH);
					values.put(COLUMNNAME_FROM_PATH, fromPath);
					String toPath = (String)serverData.get(COLUMNNAME_TO_PATH);
					values.put(COLUMNNAME_TO_PATH, toPath);
					String taskStatus = (String)serverData.get(COLUMNNAME_TASK_STATUS);
					values.put(COLUMNNAME_TASK_STATUS, taskStatus);
					String taskAction = (String)serverData.get(COLUMNNAME_TASK_ACTION);
					values.put(COLUMNNAME_TASK_ACTION, taskAction);
					String contentType = (String)serverData.get(COLUMNNAME_CONTENT_TYPE);
					values.put(COLUMNNAME_CONTENT_TYPE, contentType);
					String insertTime = (String)serverData.get(COLUMNNAME_INSERT_TIME);
					values.put(COLUMNNAME_INSERT_TIME, insertTime);
					String modifyTime = (String)serverData.get(COLUMNNAME_MODIFY_TIME);
					values.put(COLUMNNAME_MODIFY_TIME, modifyTime);
					String completeTime = (String)serverData.get(COLUMNNAME_COMPLETE_TIME);
					values.put(COLUMNNAME_COMPLETE_TIME, completeTime);
					// The same two preference-derived values go on every reinserted row.
					values.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);
					values.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);
					String imageurl = (String)serverData.get(COLUMNNAME_IMAGE_URL);
					values.put(COLUMNNAME_IMAGE_URL, imageurl);
					String imageloader_filename = (String)serverData.get(COLUMNNAME_IMAGELOADER_FILENAME);
					values.put(COLUMNNAME_IMAGELOADER_FILENAME, imageloader_filename);
			        String albumId = (String)serverData.get(COLUMNNAME_ALBUM_ID);
					values.put(COLUMNNAME_ALBUM_ID, albumId);
			        String albumName = (String)serverData.get(COLUMNNAME_ALBUM_NAME);
					values.put(COLUMNNAME_ALBUM_NAME, albumName);
			        String fileId = (String)serverData.get(COLUMNNAME_FILE_ID);
					values.put(COLUMNNAME_FILE_ID, fileId);
					String fileType = (String)serverData.get(COLUMNNAME_TYPE);
					values.put(COLUMNNAME_TYPE, fileType);
					String userPolicy = (String)serverData.get(COLUMNNAME_USER_POLICY);
					values.put(COLUMNNAME_USER_POLICY, userPolicy);
					
					// New autoincrement ids follow list order, newest insert_time first. A
					// rejected row makes db.insert return -1, which is not checked.
					db.insert(TABLENAME_UPLOADINFOTABLE, null, values);
					i++;
				} while (i < arrayServerData.size());
			}        	
        }
    }

    /**
     * Schema and paired upgrade steps for the photo auto-upload table. Its layout differs from the
     * other two: most columns are NOT NULL, SSL is held in server_use_ssl, and the file is
     * described by name, path and destination folder.
     */
    public class AutoUploadDatabase  {
        /**
         * Table name shared by the create statement, the query, the DROP and the inserts in this
         * class.
         */
        public static final String TABLENAME_PHOTOAUTOUPLOADINFOTABLE = "photoautouploadtable";
        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        /**
         * Named local_file_size here, unlike file_size in the other two tables.
         */
        public static final String COLUMNNAME_LOCAL_FILE_TOTAL_SIZE = "local_file_size";
        public static final String COLUMNNAME_SERVER_USE_SSL = "server_use_ssl";
        public static final String COLUMNNAME_UPLOAD_FILE_NAME = "upload_file_name";
        public static final String COLUMNNAME_UPLOAD_FILE_PATH = "upload_file_path";
        public static final String COLUMNNAME_UPLOAD_DEST_FOLDER = "upload_dest_folder";
        public static final String COLUMNNAME_UPLOAD_TASK_STATUS = "upload_task_status";
        public static final String COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY = "upload_task_network_policy";
        public static final String COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY = "upload_task_overwrite_policy";        
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";

        /**
         * Every column except _id and server_id is NOT NULL, so an insert must supply all of them
         * or SQLite rejects the row. IF NOT EXISTS lets onCreate and onOpen run the statement
         * repeatedly.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "
            + TABLENAME_PHOTOAUTOUPLOADINFOTABLE + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_USE_SSL + " text not null, "
            + COLUMNNAME_SERVER_ID + " text, "
            + COLUMNNAME_SERVER_NAME + " text not null, "
            + COLUMNNAME_SERVER_HOST + " text not null, "
            + COLUMNNAME_SERVER_LOCAL_IP + " text not null, "
    		+ COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text not null, "
			+ COLUMNNAME_SERVER_DDNS + " text not null, "
			+ COLUMNNAME_SERVER_EXTERNAL_IP + " text not null, "
            + COLUMNNAME_SERVER_PORT + " text not null, "
            + COLUMNNAME_USER_NAME + " text not null, "
            + COLUMNNAME_PASSWORD + " text not null, "
            + COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + " text not null, "
            + COLUMNNAME_UPLOAD_FILE_NAME + " text not null, "
            + COLUMNNAME_UPLOAD_FILE_PATH + " text not null, "
            + COLUMNNAME_UPLOAD_DEST_FOLDER + " text not null, "
            + COLUMNNAME_UPLOAD_TASK_STATUS + " text not null,"
            + COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY + " text not null,"
            + COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY + " text not null,"
            + COLUMNNAME_INSERT_TIME + " DATETIME not null"
            + ");";
        /**
         * Saves only part of each row. Server id, server name and the two policy columns are not
         * read, since afterUpgradeVersion fills them from the current server and from preferences.
         * It returns false on a null list or on any exception, and the table is then left in
         * place.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){
        	Cursor cursor = null;
        	boolean result = true;
        	if (arrayServerData == null){
        		result = false;
        	} else {
        		try {
        			cursor = db.query(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
        			// For an empty table no maps are added, but the table is still dropped and
        			// true is returned.
        			if(cursor != null && cursor.moveToFirst()){
        				do{
        					HashMap<String, Object> serverData = new HashMap<String, Object>();
        					String serverUseSSL = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_USE_SSL));
        					serverData.put(COLUMNNAME_SERVER_USE_SSL, serverUseSSL);
        					String serverHostIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
        					serverData.put(COLUMNNAME_SERVER_HOST, serverHostIP);
        					String serverLocalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
        					serverData.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
        					String serverMyCloudnas = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
        					serverData.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
        					String serverDDNS = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
        					serverData.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
        					String serverExternalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
        					serverData.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
        					String serverPort = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
        					serverData.put(COLUMNNAME_SERVER_PORT, serverPort);
        					String userName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME));
        					serverData.put(COLUMNNAME_USER_NAME, userName);
        					String userPassword = cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD));
        					serverData.put(COLUMNNAME_PASSWORD, userPassword);
        					String localFileTotalSize = cursor.getString(cursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE));
        					serverData.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, localFileTotalSize);
        					String fileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_NAME));
        					serverData.put(COLUMNNAME_UPLOAD_FILE_NAME, fileName);
        					String filePath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_PATH));
        					serverData.put(COLUMNNAME_UPLOAD_FILE_PATH, filePath);
        					String destFolder = cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_DEST_FOLDER));
        					serverData.put(COLUMNNAME_UPLOAD_DEST_FOLDER, destFolder);
        					String taskStatus = cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_STATUS));
        					serverData.put(COLUMNNAME_UPLOAD_TASK_STATUS, taskStatus);
        					// Holds insert_time, a NOT NULL column here, which must be carried
        					// over for the reinsert to be accepted.
        					String timeUsed = cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
        					serverData.put(COLUMNNAME_INSERT_TIME, timeUsed);
        					arrayServerData.add(serverData);
        				}while (cursor.moveToNext() && !cursor.isAfterLast());
        			}
        			// Dropped only after every row is in the list.
        			db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE);
        		} catch (Exception e) {
        			e.printStackTrace();
        			result = false;
        		}
        	}
        	return result;
        }
		
        /**
         * Recreates the table, then reads preferences and the current server only when there are
         * saved rows, and reinserts each row. server_id and server_name come from one Server
         * object shared by all rows, not from the old rows.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayServerData){ 
        	// Creates only the tables that are absent; when the two earlier steps succeeded, that
        	// is just this table.
        	onCreate(db);
        	if (arrayServerData != null && arrayServerData.size() > 0){
            	
        		String overwritePolicyString = Integer.valueOf(0).toString();
				String networkPolicyString = Integer.valueOf(0).toString();
				
				// Stays null when mContext is null or getQsyncServer returns null; rows then get
				// no server_id or server_name values.
				Server qsyncServer = null;
				
				if(mContext != null){
					SharedPreferences sp = mContext.getSharedPreferences("qvideo_preferences", Context.MODE_WORLD_READABLE);
					if(sp!= null){
						// Uses upload_rule, as the upload table does; only 1 gives overwrite "1".
						int overwrite = sp.getInt("upload_rule", 0);
						boolean wifi_only =sp.getBoolean("wifi_only", true);
						if(overwrite == 1){
							overwritePolicyString = Integer.valueOf(1).toString();
						}else{
							overwritePolicyString = Integer.valueOf(0).toString();
						}
						
						if(wifi_only){
							networkPolicyString = Integer.valueOf(1).toString();
						}else{
							networkPolicyString =  Integer.valueOf(0).toString();
						}
					}
					// Fetches one Server, which is then reused for every row in the loop below.
					ServerController mSharedServerController = new ServerController(mContext);
					if(mSharedServerController != null){
						qsyncServer = mSharedServerController.getQsyncServer();
					}
				}
				
				
        		int i = 0;
				do {
					// serverData will not be null.
					HashMap<String, Object> serverData = arrayServerData.get(i);
					ContentValues values = new ContentValues();
					//upload info
					String albumId;
					String albumName;
					
					// When a server is known, albumId and albumName take its getID and getName,
					// which are written to server_id and server_name; otherwise neither key is
					// put.
					if(qsyncServer != null){
		        		albumId = qsyncServer.getID();
		        		albumName = qsyncServer.getName();
		        		values.put(COLUMNNAME_SERVER_ID, albumId);
		        		values.put(COLUMNNAME_SERVER_NAME, albumName);
		        	}
					// The remaining fields are copied from the saved map; each cast receives the
					// String or null that getString returned.
					String serverUseSSL = (String)serverData.get(COLUMNNAME_SERVER_USE_SSL);
					values.put(COLUMNNAME_SERVER_USE_SSL, serverUseSSL);
					String serverHostIP = (String)serverData.get(COLUMNNAME_SERVER_HOST);
					values.put(COLUMNNAME_SERVER_HOST, serverHostIP);
					String serverLocalIP = (String)serverData.get(COLUMNNAME_SERVER_LOCAL_IP);
					values.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
					String serverMyCloudnas = (String)serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
					values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
					String serverDDNS = (String)serverData.get(COLUMNNAME_SERVER_DDNS);
					values.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
					String serverExternalIP = (String)serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP);
					values.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);					
					String serverPort = (String)serverData.get(COLUMNNAME_SERVER_PORT);
					values.put(COLUMNNAME_SERVER_PORT, serverPort);
					String userName = (String)serverData.get(COLUMNNAME_USER_NAME);
					values.put(COLUMNNAME_USER_NAME, userName);
					String userPassword = (String)serverData.get(COLUMNNAME_PASSWORD);
					values.put(COLUMNNAME_PASSWORD, userPassword);
					String localFileTotalSize = (String)serverData.get(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE);
					values.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, localFileTotalSize);
					String fileName = (String)serverData.get(COLUMNNAME_UPLOAD_FILE_NAME);
					values.put(COLUMNNAME_UPLOAD_FILE_NAME, fileName);
					String filePath = (String)serverData.get(COLUMNNAME_UPLOAD_FILE_PATH);
					values.put(COLUMNNAME_UPLOAD_FILE_PATH, filePath);
					String destFolder = (String)serverData.get(COLUMNNAME_UPLOAD_DEST_FOLDER);
					values.put(COLUMNNAME_UPLOAD_DEST_FOLDER, destFolder);
					String taskStatus = (String)serverData.get(COLUMNNAME_UPLOAD_TASK_STATUS);
					values.put(COLUMNNAME_UPLOAD_TASK_STATUS, taskStatus);
					String timeUsed = (String)serverData.get(COLUMNNAME_INSERT_TIME);
					values.put(COLUMNNAME_INSERT_TIME, timeUsed);
					
					// Policies are written last, with the same two values on every row.
					values.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY, overwritePolicyString);
					values.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY, networkPolicyString);
					
					// server_name is NOT NULL, so a row is rejected and db.insert returns -1 when
					// qsyncServer is null; the same happens when any saved map holds null for
					// another NOT NULL column. The result is not checked, so the loop continues
					// with the next map.
					db.insert(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, values);
					i++;
				} while (i < arrayServerData.size());
			}
        }
    }
}
