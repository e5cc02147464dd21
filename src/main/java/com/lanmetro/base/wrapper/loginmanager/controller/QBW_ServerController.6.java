package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the upgrade and downgrade steps for the version columns kept in the global value table.
 * Each step opens its own database managers, closes them before returning, and reports success as
 * a boolean instead of throwing.
 */
public class QBW_ServerController {
    /**
     * database file name.
     */
    private String databaseName = "";
    /**
     * database version.
     */
    private int databaseVersion = 1;

    private Context context;
    /**
     * the security status for database.
     */
    private static int securityStatus;

    /**
     * Static, so the init flags are shared by every instance. The synchronized getters lock on the
     * instance, not the class.
     */
    private static boolean initing = false;
    private static boolean inited = false;


    private boolean onUpgradeSecurityVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeSecurityVersion()");
        QCL_ServerListDatabaseManager serverDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            // With an empty server list the migration is skipped, but the security version is
            // still stamped as 1 and true is returned.
            if(serverDBManager.getServerListDataCount() > 0) {
                SQLiteDatabase database = serverDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
                QCL_ServerListDatabase serverListDB = new QCL_ServerListDatabase();
                // afterUpgradeVersion runs only when beforeUpgradeVersion returns true. infoList
                // is the hand-off between the two calls, so it must be a fresh list for each
                // migration.
                if(serverListDB.beforeUpgradeVersion(database, context, infoList, oldVersion, newVersion)) {
                    serverListDB.afterUpgradeVersion(database, context, infoList, oldVersion, newVersion);
                }
            }
            // result is set before the version write. If updateSecurityVersion throws, the catch
            // resets it to false.
            result = true;
            globalValueDBManager.updateSecurityVersion(1);
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        serverDBManager.close();
        globalValueDBManager.close();
        return result;
    }

    private boolean onDowngradeSecurityVersion() {
        return onDowngradeSecurityVersionForDB();
    }

    /**
     * Downgrade only stamps the security version as 1 and tells the user. The inner try keeps a
     * failed dialog from turning a successful write into false.
     */
    private boolean onDowngradeSecurityVersionForDB() {
        DebugLog.log("onDowngradeSecurityVersion()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            globalValueDBManager.updateSecurityVersion(1);
            // a failure of the dialog does not change the result
            try {
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
            } catch(Exception e) {
                DebugLog.log(e);
            }
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        globalValueDBManager.close();
        return result;
    }

    private boolean onUpgradeDatabaseVersion(int oldVersion, int newVersion) {
        return onUpgradeDatabaseVersionForDB(oldVersion, newVersion);
    }

    /**
     * Migrates the server list when it has rows and then stamps the database version as 26.
     */
    private boolean onUpgradeDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeDatabaseVersion()");
        QCL_ServerListDatabaseManager serverDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            if(serverDBManager.getServerListDataCount() > 0) {
                SQLiteDatabase database = serverDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
                QCL_ServerListDatabase serverListDB = new QCL_ServerListDatabase();
                if(serverListDB.beforeUpgradeVersion(database, context, infoList, oldVersion, newVersion)) {
                    serverListDB.afterUpgradeVersion(database, context, infoList, oldVersion, newVersion);
                }
                database.close();
            }
            // Stamped only after the migration finished without throwing. On an exception the
            // stored version stays as it was and false is returned.
            globalValueDBManager.updateDatabaseVersion(26);
            result = true;
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        serverDBManager.close();
        globalValueDBManager.close();
        return result;
    }

    private boolean onDowngradeDatabaseVersion() {
        return onDowngradeDatabaseVersionForDB();
    }

    /**
     * The dialog shares the outer try, but result is set true before it runs, so a failed dialog
     * is logged and the method still returns true. Only a failed version write returns false.
     */
    private boolean onDowngradeDatabaseVersionForDB() {
        DebugLog.log("onDowngradeDatabaseVersion()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            globalValueDBManager.updateDatabaseVersion(26);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch(Exception e) {
            DebugLog.log(e);
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Migrates the download and upload tables only when at least one server exists. Otherwise it
     * just stamps the transfer status version as 1.
     */
    private boolean onUpgradeTransferStatusVersion(int oldVersion, int newVersion) {
        QCL_ServerListDatabaseManager serverDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            if(serverDBManager.getServerListDataCount() > 0) {
                SQLiteDatabase serverListDB = serverDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> uniqueIDList = new ArrayList<HashMap<String, Object>>();
                // The unique ID list is filled first because both the download and upload
                // migrations are built from it.
                serverDBManager.queryAllServerUniqueID(serverListDB, uniqueIDList);

                DebugLog.log("Download Database upgrade");
                new QCL_DownloadDatabaseManager(context, databaseName, null, databaseVersion);
                ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
                QCL_DownloadDatabase downloadDB = new QCL_DownloadDatabase(uniqueIDList);
                if(downloadDB.beforeUpgradeVersion(serverListDB, context, infoList, oldVersion, newVersion)) {
                    downloadDB.afterUpgradeVersion(serverListDB, context, infoList, oldVersion, newVersion);
                }

                // The upload migration runs after the download one on the same server list handle.
                // If the download step throws, the upload step is skipped and the transfer status
                // version is not written.
                DebugLog.log("Upload Database upgrade");
                new QCL_UploadDatabaseManager(context, databaseName, null, databaseVersion);
                ArrayList<HashMap<String, Object>> infoList2 = new ArrayList<HashMap<String, Object>>();
                QCL_UploadDatabase uploadDB = new QCL_UploadDatabase(uniqueIDList);
                if(uploadDB.beforeUpgradeVersion(serverListDB, context, infoList2, oldVersion, newVersion)) {
                    uploadDB.afterUpgradeVersion(serverListDB, context, infoList2, oldVersion, newVersion);
                }
                serverListDB.close();
            }
            result = true;
            globalValueDBManager.updateTransferStatusVersion(1);
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        serverDBManager.close();
        globalValueDBManager.close();
        return result;
    }

    /**
     * Same pattern as the security downgrade: the transfer status version is stamped as 1, and
     * only a failed write returns false.
     */
    private boolean onDowngradeTransferStatusVersion() {
        DebugLog.log("onDowngradeTransferStatusVersion()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = true;
        try {
            globalValueDBManager.updateTransferStatusVersion(1);
            // a failure of the dialog does not change the result
            try {
                String appName = getAppName();
                QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
            } catch(Exception e) {
                DebugLog.log(e);
            }
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Shared upgrade step for a database managed outside this class. The new version goes into the
     * column named by databaseVersionKey in the globalvalue row, through the migrated database's
     * own handle rather than through globalValueDBManager. An exception from getWritableDatabase
     * is outside the try, so it reaches the caller instead of becoming false.
     */
    private boolean onUpgradeDatabaseVersionForDB(QCL_SQLiteDatabaseManager databaseManager, QCL_IDatabaseInterface databaseInterface,
                                                String databaseVersionKey, int oldVersion, int newVersion) {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        SQLiteDatabase sqLiteDatabase = databaseManager.getWritableDatabase();
        boolean result;
        try {
            ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
            if(databaseInterface.beforeUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion)) {
                databaseInterface.afterUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion);
            }
            String rowID = globalValueDBManager.getGlobalValueId();
            ContentValues content = new ContentValues();
            content.put(databaseVersionKey, newVersion);
            sqLiteDatabase.update("globalvalue", content, "_id=?", new String[]{rowID});
            result = true;
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        } finally {
            // Closed in finally so the handle is released whether the migration succeeded or
            // threw.
            sqLiteDatabase.close();
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Unlike the server list steps, this migration runs whether or not any rows exist. The monitor
     * server version is stamped as 3 only after the handle was closed without error.
     */
    private boolean onUpgradeMonitorServerDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeMonitorServerDatabaseVersionForDB()");
        QCL_MonitorServerDatabaseManager databaseManager = new QCL_MonitorServerDatabaseManager(context);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            SQLiteDatabase sqLiteDatabase = databaseManager.getWritableDatabase();
            ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
            QCL_MonitorServerDatabase monitorServerDatabase = new QCL_MonitorServerDatabase();
            if(monitorServerDatabase.beforeUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion)) {
                monitorServerDatabase.afterUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion);
            }
            sqLiteDatabase.close();
            globalValueDBManager.updateMonitorServerDatabaseVersion(3);
            result = true;
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Stamps the monitor server version as 3. A dialog failure after the write does not change the
     * true result.
     */
    private boolean onDowngradeMonitorServerDatabaseVersionForDB() {
        DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            globalValueDBManager.updateMonitorServerDatabaseVersion(3);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch(Exception e) {
            DebugLog.log(e);
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Runs the server profile list migration unconditionally. The version is stamped as 2 only
     * when nothing threw.
     */
    private boolean onUpgradeServerProfileListDatabaseVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeServerProfileListDatabaseVersionForDB()");
        QCL_ServerProfileListDatabaseManager databaseManager = new QCL_ServerProfileListDatabaseManager(context);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            SQLiteDatabase sqLiteDatabase = databaseManager.getWritableDatabase();
            ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
            QCL_ServerProfileListDatabase serverProfileListDatabase = new QCL_ServerProfileListDatabase();
            if(serverProfileListDatabase.beforeUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion)) {
                serverProfileListDatabase.afterUpgradeVersion(sqLiteDatabase, context, infoList, oldVersion, newVersion);
            }
            sqLiteDatabase.close();
            globalValueDBManager.updateServerProfileListDatabaseVersion(2);
            result = true;
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Stamps the server profile list version as 2. A dialog failure after the write does not
     * change the true result.
     */
    private boolean onDowngradeServerProfileListDatabaseVersionForDB() {
        DebugLog.log("onDowngradeServerProfileListDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            globalValueDBManager.updateServerProfileListDatabaseVersion(2);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch(Exception e) {
            DebugLog.log(e);
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Writes the caller's targetVersion as the database version. As in the other downgrades, only
     * a failed write returns false.
     */
    private boolean onDowngradeDatabaseVersionForDB(int targetVersion) {
        DebugLog.log("onDowngradeMonitorServerDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            globalValueDBManager.updateDatabaseVersion(targetVersion);
            result = true;
            String appName = getAppName();
            QBU_DialogManagerV2.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch(Exception e) {
            DebugLog.log(e);
        }
        globalValueDBManager.close();
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Get API.
    ///////////////////////////////////////////////////////////////////////////
    /**
     * get the value of inited
     */
    public synchronized boolean isInited() {
        return inited;
    }

    public synchronized boolean isIniting() {
        return initing;
    }

    /**
     * get security status
     */
    public synchronized int getStatus() {
        return securityStatus;
    }

    /**
     * Each version getter opens a fresh global value manager and closes it before returning, so no
     * handle outlives the call.
     */
    private int getGlobalVersionFromDB() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getGlobalVersion();
        globalValueDBManager.close();
        return result;
    }

    private int getDatabaseVersion() {
        return getDatabaseVersionFromDB();
    }

    private int getDatabaseVersionFromDB() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getDatabaseVersion();
        globalValueDBManager.close();
        return result;
    }

    private int getTransferStatusVersion() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getTransferStatusVersion();
        globalValueDBManager.close();
        return result;
    }

    private int getOfflineFileInfoDBVersion() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getOfflineFileInfoDatabaseVersion();
        globalValueDBManager.close();
        return result;
    }

    private int getMonitorServerDBVersion() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getMonitorServerDatabaseVersion();
        globalValueDBManager.close();
        return result;
    }

    private int getServerProfileListVersion() {
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getServerProfileListDatabaseVersion();
        globalValueDBManager.close();
        return result;
    }

    /**
     * Reads the version stored in the given column of the global value table. It opens and closes
     * its own manager on each call.
     */
    private int getDBVersionFromGlobalValueTable(String columnName){
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getDatabaseVersion(columnName);
        globalValueDBManager.close();
        return result;
    }

    public synchronized String getLatestServerUniqueID() {
        return getLatestServerUniqueIDFromDB();
    }

    public synchronized String getLatestServerID() {
        return getLatestServerIDFromDB();
    }

    /**
     * Takes the _id of the first row returned by query(). A null cursor, no rows, or an error all
     * give "". The integer _id is returned as text, for example 7 becomes "7".
     */
    private String getLatestServerIDFromDB() {
        QCL_ServerListDatabaseManager serverListDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = serverListDBManager.query();
        String latestServerID = "";
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    latestServerID = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                }
            } catch(Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
        }
        serverListDBManager.close();
        return latestServerID;
    }

    /**
     * Takes unique_id from the first row returned by query(). A null cursor, no rows, or an error
     * all give "". A NULL column value comes back as null.
     */
    private String getLatestServerUniqueIDFromDB() {
        QCL_ServerListDatabaseManager serverListDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = serverListDBManager.query();
        String latestServerUniqueID = "";
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    latestServerUniqueID = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                }
            } catch(Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
        }
        serverListDBManager.close();
        return latestServerUniqueID;
    }
}
