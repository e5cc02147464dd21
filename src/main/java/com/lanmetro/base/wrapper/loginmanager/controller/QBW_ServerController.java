package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each call opens its own database manager rather than keeping one open. The synchronized methods
 * lock on this instance only, so separate controllers on the same database are not serialized
 * against each other.
 */
public class QBW_ServerController {

    private static final String TAG = "QBW_ServerController - ";
    private static final int DATABASE_VERSION = 26;
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    private static final int SECURITY_VERSION = 1;
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";

    private static boolean inited = false;
    private Context context = null;
    private static boolean initing = false;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    public static final int STATUS_DOWNGRADE = 2;
    private static int databaseStatus = STATUS_NONE;
    private static int transferStatus = STATUS_NONE;
    private static int monitorServerStatus = STATUS_NONE;
    private static int serverProfileListStatus = STATUS_NONE;
    private static int securityStatus = STATUS_NONE;
    private static int globalStatus = STATUS_NONE;
    private static int offlineFileInfoStatus = STATUS_NONE;

    private String databaseName = "";

    private int databaseVersion = 1;

    /**
     * Every database manager this instance opens uses databaseName and databaseVersion.
     * Controllers built for different packages, or with different names, therefore read different
     * databases.
     */
    public QBW_ServerController(Context context) {
        this.context = context;
        // Pick the default database for the current app package
        if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")) {
            databaseName = "qmusic_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")) {
            databaseName = "qhoto_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")) {
            databaseName = "qvideo_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd")) {
            databaseName = "qhotohd_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager")) {
            databaseName = "qmanager_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
            databaseName = "fujitsunasmanager_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqmanager")) {
            databaseName = "nassystemmanager_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanagerhd")) {
            databaseName = "qmanagerhd_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
            databaseName = "qsync_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
            databaseName = "qfile_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.fujitsu.nasexplorer")) {
            databaseName = "fujitsunasexplorer_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.mynasapp.genericqfile")) {
            databaseName = "nasfileexplorer_universal_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmail")) {
            databaseName = "qmail_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmedia")) {
            databaseName = "qmedia_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmediatv")) {
            databaseName = "qmedia_tv_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.com.qgetpro")) {
            databaseName = "QG_db";
            databaseVersion = 13;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvrproclient")) {
            databaseName = "qvr_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.koicast")) {
            databaseName = "koicast_db";
            databaseVersion = 4;
        } else if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qnapauthenticator")) {
            databaseName = "qnap_authenticator_db";
            databaseVersion = 4;
        } else {
            databaseName = null;
            throw new RuntimeException("You should assign default database name for your current package name !!");
        }
    }

    /**
     * this(context) runs first, so the package-name check still applies. An unlisted package
     * throws even when a database name is given here. Only after that check do the passed name and
     * version replace the defaults.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion) {
        this(context);
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Each value is followed by ";", so two entries give "a;b;" and an empty map gives "". Order
     * follows HashMap iteration, not insertion, and keys are dropped.
     */
    private String ConverIPListToString(HashMap<String, String> ipList) {
        String ipListString = "";
        Iterator it = ipList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            ipListString += (entry.getValue() + ";");
        }
        return ipListString;
    }

    /**
     * Same format as the map version, in list order: [a, b] gives "a;b;".
     */
    private String ConverIPListToString(ArrayList<String> ipList) {
        String ipListString = "";
        Iterator it = ipList.iterator();
        while (it.hasNext()) {
            ipListString += ((String) it.next() + ";");
        }
        return ipListString;
    }

    /**
     * String.split drops trailing empty strings, so "aa;bb;" gives [aa, bb], the inverse of
     * ConverMacListToString. Input made only of separators, such as ";;", splits to nothing and is
     * then kept whole as a single entry. An empty string gives an empty list, and null throws.
     */
    private ArrayList<String> ConverStringToMacArrayList(String mac) {
        ArrayList<String> macList = new ArrayList<>();
        if (!mac.isEmpty()) {
            String[] result = mac.split(";");
            for (int i = 0; i < result.length; i++) {
                macList.add(result[i]);
            }
            if (macList.size() == 0) {
                macList.add(mac);
            }
        }
        return macList;
    }

    /**
     * Produces the trailing-separator form that ConverStringToMacArrayList reads back.
     */
    public String ConverMacListToString(ArrayList<String> macList) {
        String macListString = "";
        Iterator it = macList.iterator();
        while (it.hasNext()) {
            macListString += ((String) it.next() + ";");
        }
        return macListString;
    }

    public synchronized QCL_Server getServer(String uniqueId) {
        return getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
    }

    /**
     * Kinds 0, 1 and 3 read the monitor-server table, and kind 2 reads the main server list. Any
     * other kind returns null.
     */
    public synchronized QCL_Server getMonitorServer(String uniqueId, int serverKind) {
        switch (serverKind) {
            case 0:
            case 1:
            case 3:
                return getServerFromDB(uniqueId, QCL_MonitorServerDatabaseManager.class);
            case 2:
                return getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
            default:
                return null;
        }
    }

    /**
     * Only the main server-list and monitor-server classes are handled. The row is accepted only
     * when its unique_id column, or failing that its integer _id, equals uniqueId, so a query
     * whose first row differs yields null. Read errors are logged and also yield null. Null or
     * empty IDs return null without opening the database.
     */
    private synchronized QCL_Server getServerFromDB(String uniqueId, Class queryClass) {
        QCL_Server server = null;
        QCL_ServerListDatabaseManager dbManager = null;
        Cursor cursor = null;
        if (uniqueId == null || uniqueId.equals(""))
            return server;

        if (queryClass == QCL_ServerListDatabaseManager.class) {
            dbManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        } else if (queryClass == QCL_MonitorServerDatabaseManager.class) {
            dbManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
        }

        cursor = dbManager.query(uniqueId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String id = "";
                    int index = cursor.getColumnIndex("unique_id");
                    if (index != -1)
                        id = cursor.getString(index);
                    else {
                        index = cursor.getColumnIndex("_id");
                        if (index != -1)
                            id = String.valueOf(cursor.getInt(index));
                    }
                    if (id.equals(uniqueId)) {
                        server = getServerInfo(cursor);

                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return server;
    }

    public synchronized boolean setMonitorFolderUploadServerByServerID(String uniqueId) {
        return setMonitorFolderUploadServerByServerIDToDB(uniqueId);
    }

    /**
     * The old entry is cleared before the new ID is inserted because the clear step reads the
     * stored ID to reset that server's flag. Inserting first would reset and then delete the new
     * choice. A null or empty ID only clears and returns the clear result. Otherwise the method
     * returns true even when the insert throws.
     */
    private boolean setMonitorFolderUploadServerByServerIDToDB(String uniqueId) {

        if (uniqueId == null || uniqueId.isEmpty()) {
            return deleteMonitorFolderUploadTableFromDB();
        } else {
            try {
                deleteMonitorFolderUploadTableFromDB();

                ContentValues initialValues = new ContentValues();
                initialValues.put("MonitorFolderServerID", uniqueId);
                QCL_MonitorFolderServerDatabaseManager dbManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null,
                    databaseVersion);

                dbManager.insert(initialValues);
                dbManager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return true;
    }

    /**
     * The stored ID must be read before deleteAll, because once the table is empty the previously
     * chosen server can no longer be found to reset its monitor-folder flag. Any exception,
     * including one from the lookup, skips the delete and returns false.
     */
    private boolean deleteMonitorFolderUploadTableFromDB() {
        boolean res = true;
        try {
            String originMonitorFolderId = getMonitorFolderUploadServerIdFromDB();
            if (originMonitorFolderId != null && !originMonitorFolderId.isEmpty()) {
                QCL_Server server = getServerFromDB(originMonitorFolderId, QCL_ServerListDatabaseManager.class);
                if (server != null) {
                    server.setMonitorFolderServer(false);
                    updateServerToDB(originMonitorFolderId, server, false);
                }
            }
            QCL_MonitorFolderServerDatabaseManager qmfManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
            qmfManager.deleteAll();
            qmfManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            res = false;
        }
        return res;
    }


    public synchronized boolean setOpenInUploadServerByServerID(String uniqueId) {
        return setOpenInUploadServerByServerIDToDB(uniqueId);
    }

    private boolean setOpenInUploadServerByServerIDToDB(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            return deleteOpenInUploadTableFromDB();
        } else {
            try {
                deleteOpenInUploadTableFromDB();

                ContentValues initialValues = new ContentValues();
                initialValues.put("OpeninServerID", uniqueId);
                QCL_OpeninServerDatabaseManager dbManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);

                dbManager.insert(initialValues);
                dbManager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return true;
    }

    /**
     * Same order as the monitor-folder clear: read the old open-in ID, reset that server's open-in
     * flag, then empty the table. Returns false if any step throws.
     */
    private boolean deleteOpenInUploadTableFromDB() {
        boolean res = true;
        try {
            String originOpenInId = getOpenInUploadServerIdFromDB();
            if (originOpenInId != null && !originOpenInId.isEmpty()) {
                //modify server database table oepninServer item to 0 if oepnieUploadServer has been cleared
                QCL_Server server = getServerFromDB(originOpenInId, QCL_ServerListDatabaseManager.class);
                if (server != null) {
                    server.setOpeninServer(false);
                    updateServerToDB(originOpenInId, server, false);
                }
            }
            QCL_OpeninServerDatabaseManager oisManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
            oisManager.deleteAll();
            oisManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            res = false;
        }
        return res;
    }

    /**
     * Returns an empty string when the table has no row. A missing MonitorFolderServerID column
     * throws inside the try and also yields "".
     */
    private String getMonitorFolderUploadServerIdFromDB() {
        String uniqueId = "";
        QCL_MonitorFolderServerDatabaseManager dbManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = dbManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("MonitorFolderServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return uniqueId;
    }

    public synchronized String getOpenInUploadServerId() {
        return getOpenInUploadServerIdFromDB();
    }

    /**
     * Returns "" when no open-in server is stored or the read fails.
     */
    private String getOpenInUploadServerIdFromDB() {
        String uniqueId = "";
        QCL_OpeninServerDatabaseManager dbManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = dbManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("OpeninServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return uniqueId;
    }

    public synchronized boolean setQGenieAutoUploadServerByServerID(String uniqueId) {
        return setQGenieAutoUploadServerByServerIDToDB(uniqueId);
    }

    /**
     * Unlike the open-in and monitor-folder setters, a null or empty ID clears the table and
     * returns false rather than the clear result. A non-empty ID returns true even if the insert
     * fails.
     */
    private boolean setQGenieAutoUploadServerByServerIDToDB(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            deleteQGenieAutoUploadTableFromDB();
            return false;
        } else {
            try {
                deleteQGenieAutoUploadTableFromDB();

                ContentValues initialValues = new ContentValues();
                initialValues.put("QgenieServerID", uniqueId);
                QCL_QgenieServerDatabaseManager qgenieDbManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);

                qgenieDbManager.insert(initialValues);
                qgenieDbManager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return true;
    }

    /**
     * Reads the old ID first so that server's auto-upload flag can be switched off before the
     * table is emptied.
     */
    private boolean deleteQGenieAutoUploadTableFromDB() {
        boolean res = true;
        try {
            String originQGenieServerId = getQGenieAutoUploadServerIdFromDB();
            if (originQGenieServerId != null && !originQGenieServerId.isEmpty()) {
                //modify server database table qgenie item to 0 if qgenieServer has been cleared
                QCL_Server server = getServerFromDB(originQGenieServerId, QCL_ServerListDatabaseManager.class);
                if (server != null) {
                    server.setEnableAutoUpload(false);
                    updateServerToDB(originQGenieServerId, server, false);
                }
            }
            QCL_QgenieServerDatabaseManager qgieManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
            qgieManager.deleteAll();
            qgieManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            res = false;
        }
        return res;
    }

    public synchronized String getMonitorFolderAutoUploadServerId() {
        return getMonitorFolderAutoUploadServerIdFromDB();
    }

    /**
     * Reads the same table and column as getMonitorFolderUploadServerIdFromDB.
     */
    private String getMonitorFolderAutoUploadServerIdFromDB() {
        String uniqueId = "";
        QCL_MonitorFolderServerDatabaseManager dbManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = dbManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("MonitorFolderServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return uniqueId;
    }


    public synchronized String getQGenieAutoUploadServerId() {
        return getQGenieAutoUploadServerIdFromDB();
    }

    private String getQGenieAutoUploadServerIdFromDB() {
        String uniqueId = "";
        QCL_QgenieServerDatabaseManager dbManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = dbManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("QgenieServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return uniqueId;
    }


    /**
     * Get a QCL_Server Instance by unique_id value
     *
     * @param unique_id - the server unique id
     * @return QCL_Server
     */
    public QCL_Server getServerByUniqueID(String unique_id) {
        // Not synchronized, unlike getServer. When there is no unique_id column it falls back to
        // _id read as a string, whereas getServerFromDB reads _id as an integer.
        QCL_Server server = null;
        Cursor cursor = null;
        String id;
        QCL_ServerListDatabaseManager dbManager = null;

        if (unique_id == null || unique_id.equals(""))
            return server;

        dbManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = dbManager.queryByUniqueId(unique_id);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = "";
                    int index = cursor.getColumnIndex("unique_id");
                    if (index != -1)
                        id = cursor.getString(index);
                    else {
                        index = cursor.getColumnIndex("_id");
                        if (index != -1)
                            id = cursor.getString(index);
                    }
                    if (id.equals(unique_id)) {
                        server = getServerInfo(cursor);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return server;
    }

    /**
     * Get a QCL_Server Instance by cuid value
     *
     * @param cuid - the server cuid
     * @return QCL_Server
     */
    public QCL_Server getServerByCuid(String cuid, boolean isMonitor) {
        QCL_Server server = null;
        Cursor cursor = null;
        String id;
        QCL_ServerListDatabaseManager dbManager = null;

        if (cuid == null || cuid.equals(""))
            return server;
        if (isMonitor) {
            dbManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);

        } else {

            dbManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        }
        cursor = dbManager.queryByCuid(cuid, isMonitor);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = "";
                    int index = cursor.getColumnIndex("cuid");
                    if (index == -1)
                        index = cursor.getColumnIndex("_id");
                    if (index != -1)
                        id = cursor.getString(index);

                    if (id.equals(cuid)) {
                        server = getServerInfo(cursor);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return server;
    }

    public QCL_Server getTVRemoteServer() {
        return getTVRemoteServerFromDB();
    }

    /**
     * Only the first TV remote server is returned, looked up again through getServer. When there
     * is none, the result is null.
     */
    private QCL_Server getTVRemoteServerFromDB() {
        ArrayList<String> result = getTVRemoteServerIdFromDB();
        if (result.size() > 0)
            return getServer(result.get(0));
        else
            return null;
    }

    /**
     * Collects the unique_id of every row queryTVRemoteServer returns, in cursor order. Errors are
     * logged and whatever was gathered so far is returned.
     */
    private ArrayList<String> getTVRemoteServerIdFromDB() {
        ArrayList<String> uniqueIdList = new ArrayList<String>();
        Cursor cursor = null;
        QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);

        try {
            cursor = dbManager.queryTVRemoteServer();
            int index = cursor.getColumnIndexOrThrow("unique_id");
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        uniqueIdList.add(cursor.getString(index));
                    }
                    while (cursor.moveToNext());
                }
            }
            dbManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uniqueIdList;
    }

    public synchronized ArrayList<QCL_Server> getServerList() {
        return getServerListFromDB();
    }

    public synchronized ArrayList<QCL_Server> getServerList(String qid) {
        return getServerList(qid, false);
    }

    /**
     * With bExcate true, only servers whose qid equals the argument exactly are kept. With false,
     * the match is decided by QCL_CloudUtil.compareTwoQidInfo. Returns null when the query yields
     * no cursor, and an empty list when there are no rows.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String qid, boolean bExcate) {
        ArrayList<QCL_Server> serverList = null;
        Cursor cursor = null;
        QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = dbManager.query();
        if (cursor != null) {
            serverList = new ArrayList<QCL_Server>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        QCL_Server server = getServerInfo(cursor);
                        if (bExcate) {
                            if (server.getQid().equals(qid)) {
                                serverList.add(server);
                            }
                        } else {
                            if (QCL_CloudUtil.compareTwoQidInfo(context, server.getQid(), qid)) {
                                serverList.add(server);
                            }
                        }

                        // The cursor is advanced before the isAfterLast check, so the loop stops
                        // right after the last row.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        dbManager.close();
        return serverList;
    }

}
