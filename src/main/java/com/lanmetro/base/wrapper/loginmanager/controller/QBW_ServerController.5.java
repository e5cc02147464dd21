package com.lanmetro.base.wrapper.loginmanager.controller;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabase;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabaseManager;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabase;
import com.lanmetro.common.library.database.QCL_QMailCacheDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabase;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabase;
import com.lanmetro.common.library.database.QCL_QsyncLogDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabase;
import com.lanmetro.common.library.database.QCL_QsyncTransferDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabase;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the version checks for every local database of the app. The status fields are static, so
 * every instance shares the outcome of the last init() run.
 */
public class QBW_ServerController {
	private static int globalStatus = 0;
	private static int securityStatus = 0;
	private static int databaseStatus = 0;
	private static int transferStatus = 0;
	private static int offlineFileInfoStatus = 0;
	private static int monitorServerStatus = 0;
	private static int serverProfileListStatus = 0;
	private static boolean inited = false;
	private Context context = null;
	private String databaseName = "";
	private int databaseVersion = 1;
	private static boolean initing = false;
	
	/**
	 * Compares the stored versions of the global, security, database, transfer and
	 * per-feature databases with the current ones and runs the matching upgrade or downgrade.
	 * Status values: 0 same, 1 upgrade, 2 downgrade.
	 */
	public synchronized boolean init() {
		initing = true;
		// Each check below overwrites result. The returned value therefore reflects only the last
		// check that ran, not every step.
		boolean result = true;

		QCL_SQLiteDatabaseManager databaseManager = null;
		int currentDBVersion = 0;
		int previousDBVersion = 0;

		//global value from db
		QCL_GlobalValueDatabaseManager globalDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
		// Creates the global value table and closes it before the stored global version is read,
		// so getGlobalVersionFromDB() reads from a table that has already been initialised.
		globalDatabaseManager.initGlobalTableValue();
		globalDatabaseManager.close();

		//check global version
		int currentGlobalVersion = 14;
		int previousGlobalVersion = getGlobalVersionFromDB();
		DebugLog.log("currentGlobalVersion:"+currentGlobalVersion);
		DebugLog.log("previousGlobalVersion:"+previousGlobalVersion);
		if(currentGlobalVersion > previousGlobalVersion) {
			globalStatus = 1;
			result = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version upgrade");
		} else if(currentGlobalVersion < previousGlobalVersion) {
			globalStatus = 2;
			result = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version downgrade");
		} else {
			globalStatus = 0;
			DebugLog.log("init() - global version is the same");
		}

		//check security version
		DebugLog.log("currentSecurityVersion:1");
		// The security version is fixed at 1 on both sides, so securityStatus is always 0 and
		// onUpgradeSecurityVersion() is never reached from here.
		DebugLog.log("previousSecurityVersion:1");
		securityStatus = 0;
		DebugLog.log("init() - security version is the same");
		
		//check database version
		int currentDatabaseVersion = 26;
		int previousDatabaseVersion = getDatabaseVersion();
		DebugLog.log("currentDatabaseVersion:"+currentDatabaseVersion);
		DebugLog.log("previousDatabaseVersion:"+previousDatabaseVersion);
		if(currentDatabaseVersion > previousDatabaseVersion) {
			databaseStatus = 1;
			result = onUpgradeDatabaseVersion(previousDatabaseVersion, currentDatabaseVersion);
			DebugLog.log("init() - database version upgrade");
		} else if(currentDatabaseVersion < previousDatabaseVersion) {
			databaseStatus = 2;
			result = onDowngradeDatabaseVersion();
			DebugLog.log("init() - database version downgrade");
		} else {
			databaseStatus = 0;
			DebugLog.log("init() - database version is the same");
		}

		// set Qfile monitor db version
		//qfile monitor folder db (version:1)(AutoUploadMonitorFolderSelectDatabase)
		//qfile monitor folder resume db (version: 1)(AutoUploadMonitorFolderSelectDatabase)
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
			DebugLog.log("init() start transfer");
			int currentQfileMonitorDBVersion = 2;
			// Read once before the loop, so both monitor databases are migrated from the same
			// previous version under the single key "qfile_monitor_version".
			int previousQfileMonitorDBVersion = getDBVersionFromGlobalValueTable("qfile_monitor_version");
			DebugLog.log("currentQfileMonitorDBVersion:" + currentQfileMonitorDBVersion);
			DebugLog.log("previousQfileMonitorDBVersion:" + previousQfileMonitorDBVersion);
			// Two passes, one per database name. Both share the same version key and target
			// version 2.
			for (int i = 0; i < 2; i ++) {
				// This local variable shadows the databaseName field, and the field keeps its
				// value.
				String databaseName = "";
				switch (i) {
				case 0:
					databaseName = "autouploadmonitorfolder_db";
					break;
				case 1:
					databaseName = "autouploadmonitorfolderresume_db";
					break;
				}
				// The manager is opened with version 1 while the target is 2. The version that
				// decides the migration is the one stored under "qfile_monitor_version", not this
				// argument.
				databaseManager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, databaseName, null, 1);
				QCL_AutoUploadMonitorFolderSelectDatabase monitorFolderDatabase = new QCL_AutoUploadMonitorFolderSelectDatabase();
				if(currentQfileMonitorDBVersion > previousQfileMonitorDBVersion) {
					result = onUpgradeDatabaseVersionForDB(databaseManager, monitorFolderDatabase, "qfile_monitor_version", previousQfileMonitorDBVersion, currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version upgrade");
				} else if(currentQfileMonitorDBVersion < previousQfileMonitorDBVersion) {
					result = onDowngradeDatabaseVersionForDB(currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version downgrade");
				} else {
					DebugLog.log("init() - QfileMonitorDatabase db version is the same");
				}
			}
		}
		
		//check transfer status version
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic") ||
				QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo") ||
				QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto") ||
				QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")) {
			int currentTransferStatusVersion = 1;
			int previousTransferStatusVersion = getTransferStatusVersion();
			DebugLog.log("currentTransferStatusVersion:"+currentTransferStatusVersion);
			DebugLog.log("previousTransferStatusVersion:"+previousTransferStatusVersion);
			if(currentTransferStatusVersion > previousTransferStatusVersion) {
				transferStatus = 1;
				result = onUpgradeTransferStatusVersion(previousTransferStatusVersion, currentTransferStatusVersion);
				DebugLog.log("init() - transfer status version upgrade");
			} else if(currentTransferStatusVersion < previousTransferStatusVersion) {
				transferStatus = 2;
				result = onDowngradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version downgrade");
			} else {
				transferStatus = 0;
				DebugLog.log("init() - transfer status version is the same");
			}
		}

		//check Offline File Info database version
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int currentOfflineFileInfoDBVersion = 8;
			int previousOfflineFileInfoDBVersion = getOfflineFileInfoDBVersion();
			DebugLog.log("currentOfflineFileInfoDBVersion:"+currentOfflineFileInfoDBVersion);
			DebugLog.log("previousOfflineFileInfoDBVersion:"+previousOfflineFileInfoDBVersion);
			if(currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 1;
				databaseManager = new QCL_OfflineFileInfoDatabaseManager(context);
				QCL_OfflineFileInfoDatabase offlineFileInfoDatabase = new QCL_OfflineFileInfoDatabase();
				result = onUpgradeDatabaseVersionForDB(databaseManager, offlineFileInfoDatabase, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version upgrade");
			} else if(currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = 2;
				result = onDowngradeDatabaseVersionForDB(currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version downgrade");
			} else {
				offlineFileInfoStatus = 0;
				DebugLog.log("init() - offline file info db version is the same");
			}

			//check qsync log db version
			currentDBVersion = 2;
			previousDBVersion = getDBVersionFromGlobalValueTable("qsync_log_version");
			DebugLog.log("currentQsyncLogDBVersion:" + currentDBVersion);
			DebugLog.log("previousQsyncLogDBVersion:" + previousDBVersion);
			databaseManager = new QCL_QsyncLogDatabaseManager(context);
			QCL_QsyncLogDatabase qsyncLogDatabase = new QCL_QsyncLogDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, qsyncLogDatabase, "qsync_log_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - qsync log db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - qsync log db version downgrade");
			} else {
				DebugLog.log("init() - qsync log db version is the same");
			}

			//check qsync transferStatus db version
			currentDBVersion = 3;
			previousDBVersion = getDBVersionFromGlobalValueTable("qsync_transferStatus_version");
			DebugLog.log("currentQsyncTransferStatusDBVersion:" + currentDBVersion);
			DebugLog.log("previousQsyncTransferStatusDBVersion:" + previousDBVersion);
			databaseManager = new QCL_QsyncTransferDatabaseManager(context);
			QCL_QsyncTransferDatabase qsyncTransferDatabase = new QCL_QsyncTransferDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, qsyncTransferDatabase, "qsync_transferStatus_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - Qsync transferStatus db version downgrade");
			} else {
				DebugLog.log("init() - Qsync transferStatus db version is the same");
			}

			//check qsync keep file date time db version
			currentDBVersion = 1;
			previousDBVersion = getDBVersionFromGlobalValueTable("qsync_keep_file_date_time_version");
			DebugLog.log("currentKeepFileDateTimeDBVersion:" + currentDBVersion);
			DebugLog.log("previousKeepFileDateTimeDBVersion:" + previousDBVersion);
			databaseManager = new QCL_KeepFileDateTimeDatabaseManager(context);
			QCL_KeepFileDateTimeDatabase keepFileDateTimeDatabase = new QCL_KeepFileDateTimeDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, keepFileDateTimeDatabase, "qsync_keep_file_date_time_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - Qsync KeepFileDateTime db version downgrade");
			} else {
				DebugLog.log("init() - Qsync KeepFileDateTime db version is the same");
			}

			//check qsync update center db version
			currentDBVersion = 1;
			previousDBVersion = getDBVersionFromGlobalValueTable("qsync_update_center_version");
			DebugLog.log("currentQsyncUpdateCenterDBVersion:" + currentDBVersion);
			DebugLog.log("previousQsyncUpdateCenterDBVersion:" + previousDBVersion);
			databaseManager = new QCL_FileUpdateCenterDatabaseManager(context);
			QCL_FileUpdateCenterDatabase fileUpdateCenterDatabase = new QCL_FileUpdateCenterDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, fileUpdateCenterDatabase, "qsync_update_center_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version downgrade");
			} else {
				DebugLog.log("init() - Qsync UpdateCenter db version is the same");
			}
		}

		//check QCL QID INFO DB version
		//upgrade of QID INFO DB
		currentDBVersion = 7;
		// A missing key yields whatever getDBVersionFromGlobalValueTable() returns for it. A value
		// below 7 runs the full upgrade from that value.
		previousDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
		DebugLog.log("currentQIDInfoDBVersion:" + currentDBVersion);
		DebugLog.log("previousQIDInfoDBVersion:" + previousDBVersion);
		// This check has no package condition, so the QID info database is checked for every app.
		databaseManager = QCL_CloudUtil.getCloudInfoDatabaseManager(context);
		QCL_QidInfoDatabase qidInfoDatabase = new QCL_QidInfoDatabase();
		if (currentDBVersion > previousDBVersion) {
			result = onUpgradeDatabaseVersionForDB(databaseManager, qidInfoDatabase, "qid_info_version", previousDBVersion, currentDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version upgrade");
		} else if (currentDBVersion < previousDBVersion) {
			result = onDowngradeDatabaseVersionForDB(currentDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version downgrade");
		} else {
			DebugLog.log("init() - QidInfoDatabase db version is the same");
		}

		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")) {
			currentDBVersion = 2;
			previousDBVersion = getDBVersionFromGlobalValueTable("qmail_mailinfo_version");
			DebugLog.log("currentQmailMailInfoDBVersion:" + currentDBVersion);
			DebugLog.log("previousQmailMailInfoDBVersion:" + previousDBVersion);
			databaseManager = new QCL_QMailCacheDatabaseManager(context);
			QCL_QMailCacheDatabase qmailCacheDatabase = new QCL_QMailCacheDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, qmailCacheDatabase, "qmail_mailinfo_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - Qmail log db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - Qmail log db version downgrade");
			} else {
				DebugLog.log("init() - Qmail log db version is the same");
			}
		}

		// A second Qsync block runs after the QID info check, so monitor-server and server-profile
		// migrations happen after that database is settled.
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int currentMonitorServerDBVersion = 3;
			int previousMonitorServerDBVersion = getMonitorServerDBVersion();
			DebugLog.log("currentMonitorServerDBVersion:" + currentMonitorServerDBVersion);
			DebugLog.log("previousMonitorServerDBVersion:" + previousMonitorServerDBVersion);
			if (currentMonitorServerDBVersion > previousMonitorServerDBVersion) {
				monitorServerStatus = 1;
				result = onUpgradeMonitorServerDatabaseVersionForDB(previousMonitorServerDBVersion, currentMonitorServerDBVersion);
				DebugLog.log("init() - Monitor Server db version upgrade");
			} else if (currentMonitorServerDBVersion < previousMonitorServerDBVersion) {
				monitorServerStatus = 2;
				result = onDowngradeMonitorServerDatabaseVersionForDB();
				DebugLog.log("init() - Monitor Server db version downgrade");
			} else {
				monitorServerStatus = 0;
				DebugLog.log("init() -  Monitor Server db version is the same");
			}
		}

		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int currentServerProfileListDBVersion = 2;
			int previousServerProfileListDBVersion = getServerProfileListVersion();
			DebugLog.log("currentServerProfileListDBVersion:" + currentServerProfileListDBVersion);
			DebugLog.log("previousServerProfileListDBVersion:" + previousServerProfileListDBVersion);
			if (currentServerProfileListDBVersion > previousServerProfileListDBVersion) {
				serverProfileListStatus = 1;
				result = onUpgradeServerProfileListDatabaseVersionForDB(previousServerProfileListDBVersion, currentServerProfileListDBVersion);
				DebugLog.log("init() - ServerProfileList db version upgrade");
			} else if (currentServerProfileListDBVersion < previousServerProfileListDBVersion) {
				serverProfileListStatus = 2;
				result = onDowngradeServerProfileListDatabaseVersionForDB();
				DebugLog.log("init() - ServerProfileList db version downgrade");
			} else {
				serverProfileListStatus = 0;
				DebugLog.log("init() - ServerProfileList db version is the same");
			}
		}

		//check QMUSIC TEXT SEARCH DB version
		//upgrade of QMUSIC TEXT SEARCH DB
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {
			currentDBVersion = 1;
			previousDBVersion = getDBVersionFromGlobalValueTable("qmusic_text_search_version");
			DebugLog.log("currentTextSearchVersion:" + currentDBVersion);
			DebugLog.log("previousTextSearchDBVersion:" + previousDBVersion);
			// The text search history lives in the app's default database, under that database's
			// own name and version.
			databaseManager = new QCL_TextSearchHistoryDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
			QCL_TextSearchHistoryDatabase textSearchHistoryDatabase = new QCL_TextSearchHistoryDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, textSearchHistoryDatabase, "qmusic_text_search_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - text search db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB(currentDBVersion);
				DebugLog.log("init() - text search db version downgrade");
			} else {
				DebugLog.log("init() - text search db version is the same");
			}
		}

		// inited is set even when result is false, so a failed migration is not retried by code
		// that only checks inited. initing returns to false only when the method reaches this
		// point.
		inited = true;
		initing = false;
		return result;
	}
	
	/**
	 * The upgrade runs in two phases that share dataList. The before-step can fill the list and
	 * the after-step consumes it. The after-step runs only when the before-step returns true.
	 */
	private boolean onUpgradeGlobalVersionForDB(int previousVersion, int currentVersion) {
		DebugLog.log("onUpgradeGlobalVersionForDB()");
		boolean result = true;
		QCL_GlobalValueDatabaseManager globalDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
		try {
			SQLiteDatabase sqLiteDatabase = globalDatabaseManager.getWritableDatabase();
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			QCL_GlobalValueDatabase globalValueDatabase = new QCL_GlobalValueDatabase();
			if(globalValueDatabase.beforeUpgradeVersion(sqLiteDatabase, context, dataList, previousVersion, currentVersion)) {
				globalValueDatabase.afterUpgradeVersion(sqLiteDatabase, context, dataList, previousVersion, currentVersion);
			}
			// The version is stamped as 14 even when the before-step returns false. It is skipped
			// only if an exception is thrown earlier in the try block.
			globalDatabaseManager.updateGlobalVersion(14);
		} catch (Exception ex) {
			// Any exception turns the result into false. The finally block still closes the
			// manager.
			DebugLog.log(ex);
			result = false;
		} finally {
			globalDatabaseManager.close();
		}
		return result;
	}
	
	/**
	 * The stored version is lowered to 14 so the next launch compares equal and does not repeat
	 * this path. The user is then told that existing connections cannot be used in this build.
	 */
	private boolean onDowngradeGlobalVersionForDB(int previousVersion, int currentVersion) {
		DebugLog.log("onDowngradeGlobalVersionForDB()");
		// The result stays false unless both the version stamp and the dialog complete without an
		// exception.
		boolean result = false;
		QCL_GlobalValueDatabaseManager globalDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
		try {
			globalDatabaseManager.updateGlobalVersion(14);
			result = true;
			String title = getAppName();
			// The message resource takes the app name as its format argument. For an app titled
			// "Qsync", the placeholder is filled with "Qsync".
			String message = String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), title);
			QBU_DialogManagerV2.showMessageDialog(context, title, message);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		// close() runs after the catch block, so it also runs when an exception was caught above.
		globalDatabaseManager.close();
		return result;
	}
	
	/**
	 * A pass-through to onUpgradeSecurityVersionForDB() with the same two versions.
	 */
	private boolean onUpgradeSecurityVersion(int previousVersion, int currentVersion) {
		return onUpgradeSecurityVersionForDB(previousVersion, currentVersion);
	}

}
