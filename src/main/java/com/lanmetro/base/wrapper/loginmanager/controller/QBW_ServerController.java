/*
 * Stores server connection records as rows of a local SQLite server-list table and turns them back
 * into QCL_Server objects. It also keeps five pointer tables (auto-login, Qsync, QGenie, OpenIn
 * and monitor folder), each emptied before every insert and read by its first row, that name one
 * stored server by unique id. Reads go through getServerInfo, which maps a cursor row onto a
 * QCL_Server; writes copy a server's getters into ContentValues and hand them to a database
 * manager that is created for the call and closed at its end. Moving a pointer first clears the
 * old one, which writes the previously named server back with that feature's flag off, so one
 * insert or update can go on to rewrite other rows and pointers. init compares version numbers
 * kept in the global-value table with constants in this class, runs upgrade or downgrade hooks per
 * database, and leaves the outcome in static fields shared by every instance.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabase;
import com.lanmetro.common.library.database.QCL_AutoUploadMonitorFolderSelectDatabaseManager;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabase;
import com.lanmetro.common.library.database.QCL_FileUpdateCenterDatabaseManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabase;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabase;
import com.lanmetro.common.library.database.QCL_KeepFileDateTimeDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabase;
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
import com.lanmetro.common.library.database.QCL_DownloadDatabase;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabase;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabase;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Comparator;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes server records and the auto-login, Qsync, QGenie, monitor folder and
 * OpenIn upload settings kept in the local database.
 */

// Controller for stored server records: copies a server's fields into stored rows, updates
// pair, password, domain, sleep-mode and port settings, and deletes or creates server entries.





public class QBW_ServerController {

    private static final String TAG = "QBW_ServerController - ";
    /**
     * Schema version the server-list database should reach; init compares it with the stored
     * value. The upgrade and downgrade steps store the literal 26 rather than this constant, so
     * the two must change together, or the next init sees the stored number below this one and
     * runs the upgrade again.
     */
    private static final int DATABASE_VERSION = 26;
    /**
     * Target version of the offline-file-info database, checked in init for one package only. Its
     * upgrade and downgrade store whatever version they are handed, which is this constant, so no
     * literal elsewhere has to match it.
     */
    private static final int OFFLINE_FILE_INFO_DATABASE_VERSION = 8;
    private static final int SECURITY_VERSION = 1;
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";

    /**
     * Static, so once init finishes on any instance this reads true for every instance in the
     * process. It is set at the end of init whatever the individual upgrade results were.
     */
    private static boolean inited = false;
    private Context context = null;
    /**
     * Static and true only while init is running, so isIniting on another instance can see a run
     * in progress; init sets it back to false in its last lines.
     */
    private static boolean initing = false;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    public static final int STATUS_DOWNGRADE = 2;
    /**
     * These status fields are static and written only in init, so they hold the outcome of the
     * most recent init on any instance. A check that init runs only for certain packages leaves
     * its field at its previous value, initially STATUS_NONE, in every other app. Of these fields,
     * only securityStatus has a getter, getStatus.
     */
    private static int databaseStatus = STATUS_NONE;
    private static int transferStatus = STATUS_NONE;
    private static int monitorServerStatus = STATUS_NONE;
    private static int serverProfileListStatus = STATUS_NONE;
    /**
     * the security status for database.
     */
    private static int securityStatus = STATUS_NONE;
    private static int globalStatus = STATUS_NONE;
    private static int offlineFileInfoStatus = STATUS_NONE;

    /**
     * database file name.
     */
    private String databaseName = "";

    /**
     * database version.
     */
    private int databaseVersion = 1;

    /**
     * Chooses the database file name and version from the package name returned by
     * QCL_HelperUtil.getVlinkAppPackageName, compared without regard to case. Every listed package
     * gets version 4 except one, which gets 13. An unlisted package throws RuntimeException, so no
     * instance can be created for it. The three-argument constructor chains here first and cannot
     * get past this check either.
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
     * Runs the package-based constructor first, so the package must still be a listed one. Only
     * after that succeeds are the name and version replaced with the caller's values. The managers
     * this instance builds from databaseName and databaseVersion then open that file.
     */
    public QBW_ServerController(Context context, String databaseName, int databaseVersion) {
        this(context);
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Joins the map's values, each followed by a semicolon, in the map's iteration order, which
     * for a HashMap is not the insertion order. Keys are dropped, so values a and b give a;b; or
     * b;a;, and an empty map gives an empty string.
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
     * List form of the join: keeps list order and ends with a separator, so [a, b] becomes a;b;
     * and an empty list gives an empty string. A null element is written as the text null followed
     * by a semicolon.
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
     * Inverse of ConverMacListToString. String.split drops trailing empty strings, so a;b; yields
     * [a, b], while a;;b keeps an empty middle entry, [a, "", b]. An empty input gives an empty
     * list. Input made only of separators, such as ;;, splits into no elements, and the raw string
     * then becomes the single entry. mac must not be null, because isEmpty is called on it
     * directly.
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
     * Writes each entry followed by a semicolon, so [a, b] becomes a;b;, which
     * ConverStringToMacArrayList reads back as [a, b]. An empty list is stored as an empty string
     * and reads back as an empty list; a null list throws when iterated.
     */
    public String ConverMacListToString(ArrayList<String> macList) {
        String macListString = "";
        Iterator it = macList.iterator();
        while (it.hasNext()) {
            macListString += ((String) it.next() + ";");
        }
        return macListString;
    }

    /**
     * Looks the id up in the main server-list table only; monitor-table rows are reached through
     * getMonitorServer. Returns null for a null or empty id, or when the first row found does not
     * carry that id.
     */
    public synchronized QCL_Server getServer(String uniqueId) {
        return getServerFromDB(uniqueId, QCL_ServerListDatabaseManager.class);
    }

    /**
     * serverKind picks the table: 0, 1 and 3 read the monitor-server table, 2 reads the main
     * server list, and any other value returns null without opening a database.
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
     * Shared lookup behind getServer and getMonitorServer. A null or empty id returns null before
     * any database is opened. The class argument picks the manager; a
     * QCL_MonitorServerDatabaseManager is stored in a QCL_ServerListDatabaseManager variable, so
     * it is a subtype of it. Only the first row of the result is considered, and the manager is
     * closed before returning whether or not a row matched.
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
                    // The id comes from unique_id when the cursor has that column, otherwise from
                    // the integer _id turned into text. The row is used only when that value
                    // equals the requested id. For example, with no unique_id column and _id 7, a
                    // request for 7 matches and a request for abc returns null.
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
                // A failure while reading the id is logged and leaves server null; the cursor is
                // still closed in finally and the manager after it.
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
     * A null or empty id only clears the pointer and returns the result of clearing it. Any other
     * id returns true whether or not the insert succeeds, because insert failures are logged here
     * and not reported.
     */
    private boolean setMonitorFolderUploadServerByServerIDToDB(String uniqueId) {

        if (uniqueId == null || uniqueId.isEmpty()) {
            return deleteMonitorFolderUploadTableFromDB();
        } else {
            try {
                // Clearing first keeps a single id in the table and turns is_monitorfolder_nas off
                // on whichever server the table named before. That includes uniqueId itself when
                // it was already the stored pointer.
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
     * Reads the current id before deleting the rows, because the old server can only be found
     * while its id is still stored. That server is written back with its monitor-folder flag off
     * through updateServerToDB, without reordering. updateServerToDB also acts on the server's
     * other enabled flags, so this write can move another pointer; for example, the Qsync pointer
     * moves to this server when auto upload is on there and the Qsync table names a different
     * server. Returns false only when an exception escapes.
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

    /**
     * Same contract as the monitor-folder setter, on the OpeninServerID table: null or empty
     * clears and returns the clear result; any other id clears the old pointer, inserts the new
     * one and returns true even if the insert throws.
     */
    private boolean setOpenInUploadServerByServerIDToDB(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            return deleteOpenInUploadTableFromDB();
        } else {
            try {
                // Clearing first turns is_openin_nas off on the previous OpenIn server, even when
                // that is uniqueId itself, before the new id is inserted.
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
     * Reads the stored id before emptying the table and writes the old server back through
     * updateServerToDB without reordering. A missing old server is skipped without error; false
     * comes only from an exception.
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
     * Returns the first row's MonitorFolderServerID, or an empty string when there is no row. A
     * missing column makes getColumnIndexOrThrow throw; that exception is caught and logged, which
     * also leaves the empty string.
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

    /**
     * Public entry for the stored OpenIn id; an empty string means no OpenIn server is stored or
     * the table could not be read.
     */
    public synchronized String getOpenInUploadServerId() {
        return getOpenInUploadServerIdFromDB();
    }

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
     * Unlike the monitor-folder and OpenIn setters, a null or empty id clears the pointer and then
     * returns false, so a false result here does not on its own mean a failure.
     */
    private boolean setQGenieAutoUploadServerByServerIDToDB(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            deleteQGenieAutoUploadTableFromDB();
            return false;
        } else {
            try {
                // Clearing first turns auto upload off on the previously named server, even when
                // it is uniqueId itself, and only then stores the new id.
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
     * This method and deleteQsyncTableFromDB both clear setEnableAutoUpload on their old server,
     * and updateServerToDB writes that flag to the qsync column. One stored flag therefore backs
     * both the QGenie and the Qsync pointer, and clearing either one turns it off.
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

    /**
     * Gives the same result as getMonitorFolderUploadServerIdFromDB; both read
     * MonitorFolderServerID from the first row and return an empty string when there is none.
     */
    public synchronized String getMonitorFolderAutoUploadServerId() {
        return getMonitorFolderAutoUploadServerIdFromDB();
    }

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


    /**
     * An empty string means no QGenie auto-upload server is stored or the table could not be read.
     */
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
        // Not synchronized, unlike getServer, so it does not take the instance lock. It uses
        // queryByUniqueId instead of query and, when there is no unique_id column, compares the
        // _id text directly. Returns null for a null or empty id, an empty result or a first row
        // whose id differs. updateServerToDB calls it to refuse updates for ids that have no row.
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
        // A null or empty cuid returns null before any database is opened. The flag chooses the
        // table and is also passed on to queryByCuid. The first row is accepted only when its cuid
        // column, or _id when the cursor lacks cuid, equals the requested value.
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

    /**
     * Not synchronized itself, but the lookup ends in getServer, which takes the instance lock.
     */
    public QCL_Server getTVRemoteServer() {
        return getTVRemoteServerFromDB();
    }

    /**
     * Only the first id from the TV-remote query is used. An empty list gives null, and an id with
     * no row in the main list also gives null through getServer.
     */
    private QCL_Server getTVRemoteServerFromDB() {
        ArrayList<String> result = getTVRemoteServerIdFromDB();
        if (result.size() > 0)
            return getServer(result.get(0));
        else
            return null;
    }

    /**
     * Collects unique_id from every row of queryTVRemoteServer, in cursor order. Any exception,
     * including a missing unique_id column, is logged, and the ids read before it are returned;
     * the cursor is closed in finally.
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

    /**
     * Loose match: keeps servers whose qid QCL_CloudUtil.compareTwoQidInfo accepts against the
     * given one, the same as passing false for bExcate.
     */
    public synchronized ArrayList<QCL_Server> getServerList(String qid) {
        return getServerList(qid, false);
    }

    /**
     * Walks every row from query() and keeps those whose cloud qid matches: by String.equals when
     * bExcate is true, otherwise through QCL_CloudUtil.compareTwoQidInfo. Returns null when the
     * manager gives no cursor and an empty list when nothing matches. An exception while reading
     * ends the walk and returns what was kept so far.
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

	/**
	 * Returns every row mapped through getServerInfo, in the order query() gives. Unlike
	 * getServerList(qid, bExcate), it returns an empty list rather than null when there is no
	 * cursor. The loop advances before it tests isAfterLast, so each row is read once.
	 */
	private ArrayList<QCL_Server> getServerListFromDB() {
        ArrayList<QCL_Server> tmpServerList = new ArrayList<QCL_Server>();
		QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);		
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			tmpServerList = new ArrayList<QCL_Server>();
			try {
				if(cursor.moveToFirst()) {					
					do {
						tmpServerList.add(getServerInfo(cursor));
						cursor.moveToNext();
					}while(!cursor.isAfterLast());
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}		
		databaseManager.close();		
		return tmpServerList;
	}
	public synchronized int getSeverListCount(){
		return getSeverListCountFromDB();
	}	
	/**
	 * Returns 0 when counting throws, so a failure reads the same as an empty table.
	 */
	private int getSeverListCountFromDB(){
		int serverListCount = 0;
		try{
			QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			serverListCount = databaseManager.getServerListDataCount();
			databaseManager.close();
		} catch(Exception e){
			DebugLog.log(e);			
		}				
		return serverListCount;
	} 

	/**
	 * Resolves the stored AutoLoginID through the main server list. The result is null when the
	 * table is empty, the column is missing or the id no longer has a row.
	 */
	private QCL_Server getAutoLoginServerFromDB() {
        QCL_Server server = null;
		QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("AutoLoginID"));
					server = getServerFromDB(uniqueID, QCL_ServerListDatabaseManager.class);
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return server;
	}
	/**
	 * Returns the first AutoLoginID, or an empty string when there is none or reading fails.
	 */
	private String getAutoLoginServerIdFromDB() {
        String autoLoginServerID = "";
		QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					autoLoginServerID = cursor.getString(cursor.getColumnIndexOrThrow("AutoLoginID"));
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return autoLoginServerID;
	}
	public synchronized boolean setAutoLoginServerByServerID(String id) {
        return setAutoLoginServerByServerIDToDB(id);
	}	
	/**
	 * A null or empty id clears the table and returns the clear result; any other id replaces the
	 * stored one and returns true even if the insert throws. Unlike the other four pointers,
	 * deleteAutoLoginTableFromDB only empties its table and rewrites no server row.
	 */
	private boolean setAutoLoginServerByServerIDToDB(String id) {
		if ((id == null) || (id.equals(""))) {
			return deleteAutoLoginTableFromDB();
		}
		try {
			deleteAutoLoginTableFromDB();
			ContentValues mapValues = new ContentValues();		        
			mapValues.put("AutoLoginID", id);
			QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context,databaseName, null, databaseVersion);
			databaseManager.insert(mapValues);
			databaseManager.close();
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return true;
	}
	private boolean deleteAutoLoginTableFromDB() {
        try {
            QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
			databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    public synchronized String getQsyncServerId() {
        return getQsyncServerIdFromDB();
    }

    /**
     * Returns the first QsyncServerID, or an empty string when the table is empty or reading
     * fails.
     */
    private String getQsyncServerIdFromDB() {
        QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();
        String uniqueID = "";

        if (cursor != null) {
            try {
				if(cursor.moveToFirst()) {
                    uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QsyncServerID"));
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return uniqueID;
	}

    public synchronized QCL_Server getQsyncServer() {
        return getQsyncServerFromDB();
    }

    /**
     * Resolves the stored id with getServer. That nested call takes the instance lock again, which
     * Java allows because monitors are reentrant. An id with no matching row gives null.
     */
    private QCL_Server getQsyncServerFromDB() {
        QCL_Server qsyncServer = null;
        QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QsyncServerID"));
                    qsyncServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return qsyncServer;
	}
    public synchronized boolean setQsyncServerByServerID(String id) {
        return setQsyncServerByServerIDToDB(id);
    }

    /**
     * A null or empty id clears the pointer and returns false; any other id replaces it and
     * returns true even when the insert throws.
     */
    private boolean setQsyncServerByServerIDToDB(String id) {
        if ((id == null) || (id.equals(""))) {
            deleteQsyncTableFromDB();
            return false;
        }
		try {
            deleteQsyncTableFromDB();
            ContentValues mapValues = new ContentValues();
            mapValues.put("QsyncServerID", id);
            QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.insert(mapValues);
			databaseManager.close();
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return true;
	}
    /**
     * Reads the old id before deleting, turns auto upload off on that server and writes it back
     * without reordering, then empties the table. The write goes through updateServerToDB, so the
     * old server's other enabled flags, such as OpenIn or monitor folder, can move their pointers
     * to it if those name a different server.
     */
    private boolean deleteQsyncTableFromDB() {
        try {
            String winNasUniqueID = getQsyncServerIdFromDB();
            if (winNasUniqueID != null && !winNasUniqueID.isEmpty()) {
                QCL_Server winNasServer = getServerFromDB(winNasUniqueID, QCL_ServerListDatabaseManager.class);
                if (winNasServer != null) {
                    winNasServer.setEnableAutoUpload(false);
                    updateServerToDB(winNasUniqueID, winNasServer, false);
                }
            }

            QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
			databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    public synchronized QCL_Server getQGenieAutoUploadServer() {
        return getQGenieAutoUploadServerFromDB();
    }

    /**
     * Resolves the stored QgenieServerID through getServer; null when no id is stored or the id
     * has no row.
     */
    private QCL_Server getQGenieAutoUploadServerFromDB() {
        QCL_Server autoUploadServer = null;
        QCL_QgenieServerDatabaseManager databaseManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QgenieServerID"));
                    autoUploadServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                cursor.close();
            }
        }
        databaseManager.close();
        return autoUploadServer;
    }

    public synchronized QCL_Server getMonitorFolderAutoUploadServer(){
    	return getMonitorFolderAutoUploadServerFromDB();
    }
    /**
     * Resolves the stored MonitorFolderServerID through getServer; null when no id is stored or
     * the id has no row.
     */
    private QCL_Server getMonitorFolderAutoUploadServerFromDB(){
    	QCL_Server autoUploadServer = null;
    	QCL_MonitorFolderServerDatabaseManager databaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()){
				    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("MonitorFolderServerID"));
				    autoUploadServer = getServer(uniqueID);
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		
		databaseManager.close();
		return autoUploadServer;
	}
    public synchronized QCL_Server getOpenInUploadServer() {
        return getOpenInUploadServerFromDB();
    }

    /**
     * Resolves the stored OpeninServerID through getServer; null when no id is stored or the id
     * has no row.
     */
    private QCL_Server getOpenInUploadServerFromDB() {
        QCL_Server autoUploadServer = null;
        QCL_OpeninServerDatabaseManager databaseManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("OpeninServerID"));
                    autoUploadServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return autoUploadServer;
	}

    /**
     * Writes the whole server row with false as the manager's third update argument; updateServer
     * performs the same write with true.
     */
    public synchronized boolean updateServerNoChangeOrderToDB(String id, QCL_Server server) {
        return updateServerToDB(id, server, false);
    }

    /**
     * Same full write as updateServerNoChangeOrderToDB, differing only in passing true as the
     * manager's third update argument.
     */
    public synchronized boolean updateServer(String id, QCL_Server server) {
        return updateServerToDB(id, server, true);
	}
    /**
     * Rewrites every stored column of an existing row from the server object, then brings the
     * pointer tables in line with the server's enabled flags. Returns false for a null or empty
     * id, a null server, an id with no row in the main list, or any exception. The ContentValues
     * is fully built before the first write, so a port string that Integer.parseInt rejects leaves
     * the database untouched. unique_id is not among the values, so an update never changes a
     * row's id.
     */
    private boolean updateServerToDB(String id, QCL_Server server, boolean updateOrder) {
		if((id != null) && (id.equals("") == false)) {
			if(server == null) return false;
            if (getServerByUniqueID(id) == null)
				return false;
			try {
				ContentValues contentValues = new ContentValues();

                // qsync_ver is written only when the server has a non-empty version, so an empty
                // value keeps what is stored instead of erasing it.
                String qsyncVer = server.getQsyncVersion();
                if (qsyncVer != null && !qsyncVer.isEmpty()) {
                    contentValues.put("qsync_ver", qsyncVer);
				}

				contentValues.put("name", server.getName());
				contentValues.put("hostip", server.getHost());
				contentValues.put("internetip", server.getExternalIP());
				contentValues.put("localip", server.getLocalIPstring());
				contentValues.put("ddns", server.getDdnsListString());
				
				
				contentValues.put("login_id" , server.getUsername());
				// The password is stored encoded only when getDoRememberPassword is exactly 1. Any
				// other value, including 0 or an empty string, stores an empty password, so every
				// full update of such a server erases the stored password.
				String pwd=server.getPassword();
				if(server.getDoRememberPassword().equals("1")){
					contentValues.put("login_password" , QCL_DatabaseUtil.passwordEncode(pwd, 1));
				}else{
					contentValues.put("login_password" , "");
				}
				// Boolean values go to SQLite as 1 or 0. getServerInfo reads them back with
				// getString and compares them with 1, so a true flag written here reads back as
				// true.
				contentValues.put("remember_password", server.getDoRememberPassword().equals("1"));
				contentValues.put("ssl_login", server.getSSL().equals("1"));
				// These five ports are stored as integers and must parse. A null, empty or
				// non-numeric string throws NumberFormatException, which the outer catch turns
				// into false before anything is written.
				contentValues.put("port", Integer.parseInt(server.getPort()));
				contentValues.put("system_port", Integer.parseInt(server.getSystemPort()));
				contentValues.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
				contentValues.put("web_port", Integer.parseInt(server.getWebPort()));
				contentValues.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
				contentValues.put("webdav_port", server.getWebDavPort());
				contentValues.put("login_refresh", server.getLoginRefresh());				
				contentValues.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
				contentValues.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
				contentValues.put("nas_uid", server.getNASUid());
		    	contentValues.put("fw_version", server.getFWversion());
				contentValues.put("fw_number", server.getFirmwareNumber());
				contentValues.put("fw_build", server.getFirmwareBuild());
				contentValues.put("mac0", server.getMAC0());
				// mac_list uses the semicolon form from ConverMacListToString, so getServerInfo
				// can split it back into a list.
				contentValues.put("mac_list", ConverMacListToString(server.getMacList()));
				
				// These four ports are written as text from ints, and getServerInfo parses them
				// back with Integer.parseInt, so they must stay numeric strings.
				contentValues.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
				contentValues.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
				contentValues.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
				contentValues.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));		
				contentValues.put("last_connect_address", server.getLastConnectAddr());
				contentValues.put("last_connect_port", server.getLastConnectPort());
				contentValues.put("already_try_address_list", server.getAlreadyTryListString());
				contentValues.put("connect_list", server.getConnectListString());
				
				// The connection type and login priority are stored as text and parsed back as
				// ints in getServerInfo; a non-numeric value there would end the row mapping.
				contentValues.put("last_connect_type", String.valueOf(server.getLastConnectType())); 
				// remember_login_first_priority is stored as the text 1 or 0 rather than as a
				// boolean; getServerInfo compares it with 1 either way.
				contentValues.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1": "0");
				contentValues.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
				contentValues.put("use_auto_port", server.isUseAutoPort());
				contentValues.put("user_input_internal_port", server.getUserInputInternalPort());
				contentValues.put("user_input_external_port", server.getUserInputExternalPort());
				contentValues.put("user_input_port_mode", server.getHostUseInputPortMode());
				contentValues.put("model_name", server.getModelName());
				contentValues.put("internal_model_name", server.getInternalModelName());
				contentValues.put("display_model_name", server.getDisplayModelName());
				contentValues.put("is_qgenie", server.isQGenie());
				contentValues.put("is_guest_login", server.isGuestLogin());
				contentValues.put("unknown_domainip", server.isUnknownDomainIP());
				contentValues.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
				contentValues.put("user_home", server.isUserHome());
				contentValues.put("qsync", server.isEnableAutoUpload());
				contentValues.put("qsync_folder", server.isQsyncFolderEnable());
				contentValues.put("ssl_certificate_stored", server.isSslCertificatePass());
				contentValues.put("pair_id", server.getPairID());
				contentValues.put("pair_status", server.getPairStatus());
				contentValues.put("unpair_status", server.getUnpairStatus());
				contentValues.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
				contentValues.put("qtoken", server.getQtoken());
				// group_uid is copied from the server object, so clearing it on the object also
				// clears it in the row.
				contentValues.put("group_uid", server.getGroupUID());				
				contentValues.put("tv_remote_devices", server.isTVRemoteServer());				
		    	contentValues.put("is_openin_nas", server.isOpeninServer());
		    	contentValues.put("openin_upload_path", server.getOpeninUploadPath());
		    	contentValues.put("has_ssl_login_pass", server.isHasSSLLoginPass());
		    	contentValues.put("NasUserUid", server.getNasUserId());
		    	contentValues.put("is_newserver", server.isNewServer());
		    	contentValues.put("is_support_sleep_mode", server.isSupportSleepMode());
		    	contentValues.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
		    	contentValues.put("is_monitorfolder_nas", server.isMonitorFolderServer());
		    	contentValues.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());		    	
                contentValues.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
                contentValues.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
                contentValues.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
                contentValues.put("cloud_qid", server.getQid());
                contentValues.put("cloud_device_id", server.getDeviceId());
                contentValues.put("cloud_device_type", server.getCloudDeviceBelongType());
                contentValues.put("func_bit", server.getFunctionBit());
                contentValues.put("cuid", server.getCuid());
                contentValues.put("recycle", server.isRecycle());
                // metadata is written as the bytes the server produces. getServerInfo deserializes
                // them as a HashMap and falls back to an empty map when they are empty or
                // unreadable.
                contentValues.put("metadata", server.getBytesFromMetaData());
                contentValues.put("try_default_port", server.getTryDefaultPort());

                contentValues.put("is_qts_hero_server", server.isQtsHeroServer());
                contentValues.put("host_type", server.getHostType());
                contentValues.put("organization_id", server.getOrganizationId());
                contentValues.put("organization_name", server.getOrganizationName());
                contentValues.put("nas_device_name", server.getDeviceName());
                contentValues.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
                contentValues.put("password_ui_shown", server.isPWUIShown());

				QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
				// updateOrder is passed as the third argument of update; the narrower update
				// methods put copyServer or isGroupId in the same position.
				databaseManager.update(contentValues, id ,updateOrder);
				databaseManager.close();

                // The monitor server table mirrors these columns only when the app package is
                // com.zendavel.qsync; other apps skip it.
                if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
                    QCL_MonitorServerDatabaseManager monitorServerDatabaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
                    // The mirror row is addressed by the object's own unique id, NAS uid and NAS
                    // user id, not by the id argument, and receives the same values as the main
                    // row.
                    monitorServerDatabaseManager.update(contentValues, server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                    monitorServerDatabaseManager.close();
                }

                // Only enabled flags act here: turning a feature off on a server does not clear
                // the matching pointer table. Setting the Qsync pointer empties that table first,
                // which turns auto upload off on whichever server it named before. A pointer that
                // already names this server is left as it is.
                if (server.isEnableAutoUpload()) {
                    // QGenie servers use the QGenie pointer, and every other server with auto
                    // upload on uses the Qsync pointer. The equality checks matter: re-setting a
                    // pointer clears it first, and clearing writes this same server back with its
                    // flag turned off.
                    if (server.isQGenie()) {
                        if (!id.equals(getQGenieAutoUploadServerIdFromDB()))
                            setQGenieAutoUploadServerByServerIDToDB(id);
                    } else if (!id.equals(getQsyncServerIdFromDB()))
                        setQsyncServerByServerIDToDB(id);
                }

                if (server.isOpeninServer() && !id.equals(getOpenInUploadServerIdFromDB()))
                    setOpenInUploadServerByServerIDToDB(id);

                // setMonitorFolderUploadServerByServerID is the synchronized public entry; calling
                // it from inside a locked call works because Java monitors are reentrant.
                if (server.isMonitorFolderServer() && !id.equals(getMonitorFolderUploadServerIdFromDB()))
                    setMonitorFolderUploadServerByServerID(id);
                // True means the row update and any pointer changes ran without an exception
                // escaping. The pointer setters log their own insert failures, so those failures
                // do not change this result.
                return true;
			} catch (Exception ex) {
				DebugLog.log(ex);
			}
		}
		return false;
	}

    /**
     * Writes the server's values into the row addressed by groupUID, used as a group uid or, for
     * rows that have none, as a unique id. Compared with updateServerToDB, it also writes
     * time_used from the modified time, forces group_uid to groupUID, omits qsync_ver and skips
     * the monitor-server mirror. Returns false for a null or empty groupUID, a null server or an
     * exception outside the cursor block.
     */
    private boolean updateCopyServerToDB (String groupUID, QCL_Server server) {
        if (groupUID!=null && !groupUID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                values.put("name", server.getName());
                values.put("hostip", server.getHost());
                values.put("internetip", server.getExternalIP());
                values.put("localip", server.getLocalIPstring());
                values.put("ddns", server.getDdnsListString());
                values.put("login_id", server.getUsername());
                String password = server.getPassword();
                if (server.getDoRememberPassword().equals("1"))
                    values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, 1));
                else
                    values.put("login_password", "");
                values.put("remember_password", server.getDoRememberPassword().equals("1"));
                values.put("ssl_login", server.getSSL().equals("1"));
                values.put("port", Integer.parseInt(server.getPort()));
                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
                values.put("webdav_port", server.getWebDavPort());
                values.put("login_refresh", server.getLoginRefresh());
                values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
                values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
                values.put("nas_uid", server.getNASUid());
                values.put("fw_version", server.getFWversion());
                values.put("fw_number", server.getFirmwareNumber());
                values.put("fw_build", server.getFirmwareBuild());
                values.put("mac0", server.getMAC0());
                values.put("mac_list", ConverMacListToString(server.getMacList()));
                values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
                values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
                values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
                values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
                values.put("last_connect_address", server.getLastConnectAddr());
                values.put("last_connect_port", server.getLastConnectPort());
                values.put("already_try_address_list", server.getAlreadyTryListString());
                values.put("connect_list", server.getConnectListString());
                values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
                values.put("remember_login_first_priority", server.isRememberLoginFirstPriority()? "1": "0");
                values.put("login_first_priority",String.valueOf(server.getLoginFirstPriority()) );
                values.put("use_auto_port", server.isUseAutoPort());
                values.put("user_input_internal_port", server.getUserInputInternalPort());
                values.put("user_input_external_port", server.getUserInputExternalPort());
                values.put("user_input_port_mode", server.getHostUseInputPortMode());
                values.put("model_name", server.getModelName());
                values.put("internal_model_name", server.getInternalModelName());
                values.put("display_model_name", server.getDisplayModelName());
                values.put("is_qgenie", server.isQGenie());
                values.put("is_guest_login", server.isGuestLogin());
                values.put("unknown_domainip", server.isUnknownDomainIP());
                values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
                values.put("user_home", server.isUserHome());
                values.put("qsync", server.isEnableAutoUpload());
                values.put("qsync_folder", server.isQsyncFolderEnable());
                values.put("ssl_certificate_stored", server.isSslCertificatePass());
                values.put("pair_status", server.getPairStatus());
                values.put("unpair_status", server.getUnpairStatus());
                values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
                values.put("pair_id", server.getPairID());
                values.put("qtoken", server.getQtoken());
                values.put("group_uid", groupUID);
                // time_used comes from the server's modified time; updateServerToDB leaves this
                // column as it is.
                values.put("time_used", server.getModifiedTime());
                values.put("tv_remote_devices", server.isTVRemoteServer());
                values.put("is_openin_nas", server.isOpeninServer());
                values.put("openin_upload_path", server.getOpeninUploadPath());
                values.put("has_ssl_login_pass", server.isHasSSLLoginPass());
                values.put("NasUserUid", server.getNasUserId());
                values.put("is_newserver", server.isNewServer());
                values.put("is_support_sleep_mode", server.isSupportSleepMode());
                values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
                values.put("is_monitorfolder_nas", server.isMonitorFolderServer());
                values.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
                values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
                values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
                values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
                values.put("cloud_qid", server.getQid());
                values.put("cloud_device_id", server.getDeviceId());
                values.put("cloud_device_type", server.getCloudDeviceBelongType());
                values.put("func_bit", server.getFunctionBit());
                values.put("cuid", server.getCuid());
                values.put("recycle", server.isRecycle());
                values.put("metadata", server.getBytesFromMetaData());
                values.put("try_default_port", server.getTryDefaultPort());
                values.put("is_qts_hero_server", server.isQtsHeroServer());
                values.put("host_type", server.getHostType());
                values.put("organization_id", server.getOrganizationId());
                values.put("organization_name", server.getOrganizationName());
                values.put("nas_device_name", server.getDeviceName());
                values.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
                values.put("password_ui_shown", server.isPWUIShown());


                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                Cursor cursor = manager.queryByGroupUID(groupUID);
                if (cursor!=null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // From here on, server is the row read back from the database. The
                            // pointer steps at the end therefore test the flags as stored before
                            // this update, not those of the object passed in. When there is no
                            // cursor or no row, the passed object is still used.
                            server = getServerInfo(cursor);
                            // Rows without a group UID are addressed by their unique ID instead
                            if (server.getGroupUID().equals("")){
                                // The existence check only tests that the manager returned a
                                // cursor, so the update by unique id runs whenever it does.
                                if(manager.queryByUniqueId(groupUID) !=null) {
                                    manager.update(values, groupUID, false);
                                }
                            } else {
                                manager.updateByGroupUID(values, groupUID, false);
                            }
                        }
                    }
                    catch (Exception e) {
                        DebugLog.log(e);

                    }
                    finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                else {
                    // Without a cursor from the group query, the row is addressed by unique id
                    // instead, the same fallback used for rows that have no group uid.
                    if(manager.queryByUniqueId(groupUID) !=null) {
                        manager.update(values, groupUID, false);
                    }
                }
                // Unlike updateServerToDB, these calls do not first compare with the stored
                // pointer. Each enabled flag therefore re-sets its pointer, which clears the old
                // entry and turns that feature off on the previous holder before groupUID is
                // stored.
                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie())
                        setQGenieAutoUploadServerByServerIDToDB(groupUID);
                    else
                        setQsyncServerByServerIDToDB(groupUID);
                }
                if (server.isOpeninServer())
                    setOpenInUploadServerByServerIDToDB(groupUID);

                if (server.isMonitorFolderServer())
                    setMonitorFolderUploadServerByServerID(groupUID);

                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerPairInfo (String serverID, QCL_Server server) {
        return updateServerPairInfoToDB(serverID, server, true);
    }

    /**
     * Writes only the four pairing columns and leaves the rest of the row unchanged. copyServer
     * goes in as the manager's third update argument and is true from the public entry. Returns
     * false for an empty id, a null server or an exception.
     */
    private boolean updateServerPairInfoToDB (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                values.put("pair_id", server.getPairID());
                values.put("pair_status", server.getPairStatus());
                values.put("unpair_status", server.getUnpairStatus());
                values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Writes only password_ui_shown. getServerInfo reads it back with true as the default when the
     * column is missing, and treats any text other than 1 as false.
     */
    private boolean updateServerPasswordUIShowToDB (String serverID, boolean isShow, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            try {
                ContentValues values = new ContentValues();
                values.put("password_ui_shown", isShow);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerTryDefaultPort (String serverID, boolean value) {
        return updateServerTryDefaultPortToDB(serverID, value);
    }
    /**
     * Writes only try_default_port, with false as the manager's third argument; getServerInfo
     * treats only the text 1 as true.
     */
    private boolean updateServerTryDefaultPortToDB (String serverID, boolean value) {
        if (serverID!=null && !serverID.equals("")) {
            try {
                ContentValues values = new ContentValues();
                values.put("try_default_port", value);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, false);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerDomainList (String serverID, QCL_Server server) {
        return updateServerDomainListToDB(serverID, server, true);
    }

    /**
     * Updates the address fields together with the password. The password follows the same rule as
     * a full update: encoded when the remember flag is exactly 1, otherwise emptied, so calling
     * this for a server that does not remember its password clears the stored one.
     */
    private boolean updateServerDomainListToDB (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                String password = server.getPassword();
                if (server.getDoRememberPassword().equals("1"))
                    values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, 1));
                else
                    values.put("login_password", "");
                values.put("unknown_domainip", server.isUnknownDomainIP());
                values.put("login_refresh", server.getLoginRefresh());
                values.put("internetip", server.getExternalIP());
                values.put("localip", server.getLocalIPstring());
                values.put("ddns", server.getDdnsListString());

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerIsSupportSleepMode (String serverID, QCL_Server server) {
        return updateServerIsSupportSleepMode(serverID,server,true);
    }

    /**
     * Three-argument overload behind the public method of the same name. It writes only
     * is_support_sleep_mode and logs the value first.
     */
    private boolean updateServerIsSupportSleepMode (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();

                boolean isSupportSleepMode = server.isSupportSleepMode();
                DebugLog.log("isSupportSleepMode = "+isSupportSleepMode);
                values.put("is_support_sleep_mode", isSupportSleepMode);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerList() {
        return updateServerListToDB();
    }

    /**
     * Goes through every stored server and, for each whose remember flag is 0 or empty, clears the
     * password on the object and rewrites the full row without changing order. Returns true
     * whenever the list is non-empty, even if no row needed clearing, and false for an empty table
     * or an exception. Each rewrite goes through updateServerToDB, so the pointer tables are also
     * brought in line with that server's enabled flags.
     */
    private boolean updateServerListToDB () {
        try {
            ArrayList<QCL_Server> serverList = getServerList();
            String serverID;
            if (serverList!=null) {
                if (serverList.size()>0) {
                    for (QCL_Server server: serverList) {
                        serverID = server.getUniqueID();

                        String rememberPassword = server.getDoRememberPassword();
                        // Clear stored passwords of servers that should not remember them
                        if (rememberPassword.equals("0") || rememberPassword.equals("")) {
                            DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + serverID);
                            server.setPassword("");
                            updateServerToDB(serverID, server, false);
                        }
                    }
                    return true;
                }
            }
        }
        catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    public synchronized boolean deleteServerByQid (String qid) {
        return deleteServerByQidFromDB(qid);
    }

    /**
     * Returns the manager's list of unique ids for the qid exactly as given; no loose qid matching
     * is done here, unlike getServerList(qid).
     */
    public synchronized ArrayList<String> queryServerUniqueIdByQid (String qid) {
        ArrayList<String> result = null;
        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        result = manager.queryServerUniqueIdListByQid(qid);
        return result;
    }

    /**
     * Deletes the main-list rows for the qid through the manager and does not clear any pointer
     * table itself. Returns false only when an exception is thrown.
     */
    private boolean deleteServerByQidFromDB (String qid) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            manager.deleteByQid(qid);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    public synchronized boolean deleteServer(String serverID) {
        return deleteServerFromDB(serverID);
    }

    /**
     * Removes the entry from the monitor-server table only; returns false only when an exception
     * is thrown.
     */
    public synchronized boolean deleteMonitorServer(String serverID) {
        try {
            QCL_MonitorServerDatabaseManager manager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            manager.delete(serverID);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    /**
     * No pointer table is cleared by this method, so a pointer can still hold serverID after the
     * delete.
     */
    private boolean deleteServerFromDB (String serverID) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            manager.delete(serverID);
            manager.close();
            // The monitor-server entry is removed only when the app's package name is
            // com.zendavel.qsync, compared without regard to case. deleteMonitorServer logs its own
            // failures, so the result here reflects only the server-list delete.
            if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")){
               deleteMonitorServer(serverID);
            }
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    /**
     * Deletes rows by group uid through the manager; returns false only when an exception is
     * thrown.
     */
    private boolean deleteCopyServerFromDB (String groupUID) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            manager.deleteByGroupUID(groupUID);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    /**
     * Not synchronized, unlike the three-argument form. It inserts into the main list with a newly
     * generated unique id and a newly derived group uid.
     */
    public boolean newServer(QCL_Server server) {
        return newServerToDB(server);
    }

    /**
     * groupUID is passed on as the new row's unique_id, not its group_uid; a null or empty value
     * gets a random UUID. dbManagerClass must be QCL_ServerListDatabaseManager or
     * QCL_MonitorServerDatabaseManager, because any other class makes the insert fail and return
     * false.
     */
    public synchronized boolean newServer(QCL_Server server, String groupUID, Class dbManagerClass) {
        return newServerToDB(server, groupUID, dbManagerClass);
    }

    public synchronized boolean newMonitorServer(QCL_Server server) {
        // An existing monitor entry with the same unique id is deleted first, so the insert below
        // starts with no entry for that id. The kind passed is the FOLDER_SYNC ordinal, which
        // getMonitorServer maps to one of its tables. An empty unique id returns null there and
        // skips the delete.
        if (getMonitorServer(server.getUniqueID(), QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()) != null) {
            deleteMonitorServer(server.getUniqueID());
        }

        // The server's own unique id becomes the row's unique_id; if it is empty, newServerToDB
        // generates a random one.
        return newServerToDB(server, server.getUniqueID(), QCL_MonitorServerDatabaseManager.class);
    }

    private boolean newServerToDB(QCL_Server server) {
        return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
    }

    /**
     * Inserts a copy of the server under a new random unique id while keeping its group uid. If
     * the first row found for that group uid already carries it, nothing is inserted and false is
     * returned. The password is always stored encoded here, whatever the remember flag. The
     * server's modified time goes to the manager's two-argument insert.
     */
    private boolean newCopyServerToDB(QCL_Server server)
    {
        if ( server == null ) return false;

        try {
            ContentValues values = new ContentValues();

            String serverUID = java.util.UUID.randomUUID().toString();
            values.put("unique_id", serverUID);
            values.put("pair_id", server.getPairID());
            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());
            values.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), 1));
            // remember_password still records the flag, so a later full update through
            // updateServerToDB empties the password when the flag is not 1.
            values.put("remember_password", server.getDoRememberPassword().equals("1"));

            values.put("ssl_login", server.getSSL().equals("1"));
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());

            values.put("mac0", server.getMAC0());
            values.put("mac_list", ConverMacListToString(server.getMacList()));

            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());

            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());

            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());

            // SSL certificate
            values.put("ssl_certificate_stored", server.isSslCertificatePass());

            // pair & unpair status field
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

            // QNAP cloud token field
            values.put("qtoken", server.getQtoken());

            // group_uid is copied unchanged, and the duplicate check below compares against this
            // same value.
            String groupUID = server.getGroupUID();
            values.put("group_uid", groupUID);

            //TV Remote
            values.put("tv_remote_devices",server.isTVRemoteServer());

            // modifiedTime is not put into values; it is passed to manager.insert as a separate
            // argument.
            String modifiedTime = server.getModifiedTime();

            //OpenIn
            values.put("is_openin_nas",server.isOpeninServer());
            values.put("openin_upload_path",server.getOpeninUploadPath());
            values.put("has_ssl_login_pass",server.isHasSSLLoginPass());

            //NAS UserId
            values.put("NasUserUid", server.getNasUserId());

            //new server
            values.put("is_newserver", server.isNewServer());

            //support sleep mode
            values.put("is_support_sleep_mode", server.isSupportSleepMode());

            //mark file system not support warning do not show again
            values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());

            //Monitorfolder NAS
            values.put("is_monitorfolder_nas",server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path",server.getMonitorFolderUploadPath());

            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());

            //QNAP cloud
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id", server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());

            //NAS function bit
            values.put("func_bit", server.getFunctionBit());

            values.put("cuid", server.getCuid());

            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());

            values.put("try_default_port", server.getTryDefaultPort());
            values.put("is_qts_hero_server",server.isQtsHeroServer());

            values.put("host_type",server.getHostType());

            values.put("organization_id",server.getOrganizationId());
            values.put("organization_name",server.getOrganizationName());

            // Device name
            values.put("nas_device_name",server.getDeviceName());
            values.put("myqnapcloudlink_enable",server.isMyqnapcloudLinkEnable());
            values.put("password_ui_shown",server.isPWUIShown());

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            // Skip the copy if a server with the same group uid is already stored
            Cursor cursor = manager.queryByGroupUID(groupUID);
            try
            {
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        QCL_Server serverInfo = getServerInfo(cursor);
                        if ( serverInfo.getGroupUID().equals(groupUID) == true )
                        {
                            return false;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // A failed duplicate check is only logged, so the insert below still runs.
                DebugLog.log(ex);
            }
            finally
            {
                if ( cursor != null ) cursor.close();
            }

            // After the insert, the pointer tables follow the copy's flags under its new unique
            // id. In the unbraced nested if, the else belongs to the inner if: with auto upload
            // off nothing happens, and with it on a QGenie server sets the QGenie pointer and any
            // other server sets the Qsync pointer.
            manager.insert(values, modifiedTime);
            manager.close();

            // Add to qsync authorised servers database
            if (server.isEnableAutoUpload())
            if (server.isQGenie())
                setQGenieAutoUploadServerByServerIDToDB(serverUID);
            else
                setQsyncServerByServerIDToDB(serverUID);

            // Add NAS to the open in database
            if (server.isOpeninServer()) setOpenInUploadServerByServerIDToDB(serverUID);

            //update to monitor folder servers table
            if (server.isMonitorFolderServer()) setMonitorFolderUploadServerByServerID(serverUID);
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            return false;
        }
        return true;
    }

    /**
     * Builds a full row from the server, inserts it into the table chosen by managerClass, then
     * points the feature tables at the new id for each enabled flag. A null server returns false.
     * So does any exception, including an unparseable port, or a managerClass other than the two
     * handled, which leaves manager null when insert is called.
     */
    private boolean newServerToDB(QCL_Server server, String serverUID, Class managerClass)
    {
        if ( server == null )
            return false;

        try {
            ContentValues values = new ContentValues();
            if (serverUID == null || serverUID.isEmpty()) {
                serverUID = java.util.UUID.randomUUID().toString();
            }
            // unique_id is set only on insert; the update methods never include it, so this value
            // stays fixed for the row.
            values.put("unique_id", serverUID);
            values.put("pair_id", server.getPairID());
            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());
            // Unlike updateServerToDB, the password is stored encoded whatever the remember flag
            // says.
            values.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), 1));
            values.put("remember_password", server.getDoRememberPassword().equals("1"));

            values.put("ssl_login", server.getSSL().equals("1"));
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());

            String mac0 = server.getMAC0();
            values.put("mac0", mac0);
            values.put("mac_list", ConverMacListToString(server.getMacList()));

            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());

            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());

            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());

            // SSL certificate
            values.put("ssl_certificate_stored", server.isSslCertificatePass());

            // pair & unpair status field
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

            // QNAP cloud token field
            values.put("qtoken", server.getQtoken());

            // The group uid is the MD5 of mac0 followed by the current time in milliseconds, so
            // two inserts for the same device get different group uids. getTimeInMillis counts
            // from the epoch in any time zone, so the GMT zone does not change the number. For
            // example, mac0 m at 1000 ms hashes the bytes of m1000, and a null mac0 contributes
            // the text null.
            String mdString = mac0 + Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
            byte[] md = mdString.getBytes();
            String groupUID = QCL_MD5.getMD5(md);

            values.put("group_uid", groupUID);

            //TV Remote
            values.put("tv_remote_devices",server.isTVRemoteServer());

            //OpenIn
            values.put("is_openin_nas",server.isOpeninServer());
            values.put("openin_upload_path",server.getOpeninUploadPath());
            values.put("has_ssl_login_pass",server.isHasSSLLoginPass());

            //NAS UserId
            values.put("NasUserUid", server.getNasUserId());

            //new server
            values.put("is_newserver", server.isNewServer());

            //support sleep mode
            values.put("is_support_sleep_mode", server.isSupportSleepMode());

            //mark file system not support warning do not show again
            values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());

            //Monitorfolder NAS
            values.put("is_monitorfolder_nas",server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path",server.getMonitorFolderUploadPath());

            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());

            //QNAP cloud
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id", server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());

            //NAS function bit
            values.put("func_bit", server.getFunctionBit());

            values.put("cuid", server.getCuid());

            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());

            values.put("try_default_port", server.getTryDefaultPort());
            values.put("is_qts_hero_server",server.isQtsHeroServer());

            values.put("host_type",server.getHostType());

            values.put("organization_id",server.getOrganizationId());
            values.put("organization_name",server.getOrganizationName());

            // Device name
            values.put("nas_device_name",server.getDeviceName());

            values.put("myqnapcloudlink_enable",server.isMyqnapcloudLinkEnable());
            values.put("password_ui_shown",server.isPWUIShown());

            QCL_ServerListDatabaseManager manager = null;

            if (managerClass == QCL_ServerListDatabaseManager.class) {
                manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            } else if (managerClass == QCL_MonitorServerDatabaseManager.class) {
                // Only the monitor table receives qsync_ver on insert. The main list gets it later
                // through updateServerToDB, which writes it once the server has a non-empty
                // version.
                values.put("qsync_ver", server.getQsyncVersion());
                manager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            }

            // This insert takes only the values; the copy path instead uses the two-argument
            // insert that also carries a modified time.
            manager.insert(values);

            // The pointer steps below run for monitor-table inserts as well, and none of them
            // checks the current pointer first. Each enabled flag therefore clears the previous
            // holder of that pointer and stores serverUID. The else binds to the inner if, so with
            // auto upload off neither the QGenie nor the Qsync pointer changes.
            manager.close();

            // Add to qsync authorized servers database
            if (server.isEnableAutoUpload())
            if (server.isQGenie())
                setQGenieAutoUploadServerByServerIDToDB(serverUID);
            else
                setQsyncServerByServerIDToDB(serverUID);

            // Add NAS to the open in database
            if (server.isOpeninServer()) setOpenInUploadServerByServerIDToDB(serverUID);

            //update to monitor folder servers table
            if (server.isMonitorFolderServer()) setMonitorFolderUploadServerByServerID(serverUID);
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            return false;
        }
        return true;
    }

    /**
     * Not synchronized and has no try block, so a failure reaches the caller, unlike
     * getSeverListCount, which returns 0.
     */
    public int getServerListDataCount(){

        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(
                context, databaseName, null, databaseVersion);

        int count = manager.getServerListDataCount();
        manager.close();
        return count;
    }

    /**
     * Counts through the manager's getCount for the given table and column, on the same database
     * file as the server list.
     */
    public int getServerListDataCount(String tableName,String column){

        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(
                context, databaseName, null, databaseVersion);
        int count = manager.getCount(tableName, column);
        manager.close();
        return count;
    }

	
	/**
	 * Compares the stored versions of the global, security, database, transfer and
	 * per-feature databases with the current ones and runs the matching upgrade or downgrade.
	 * Status values: 0 same, 1 upgrade, 2 downgrade.
	 */
	public synchronized boolean init() {
		initing = true;
		// Each version check that runs an upgrade or downgrade overwrites result, while checks
		// whose versions match leave it alone, so the return value reflects only the last step
		// that ran. For example, a failed global upgrade followed by a successful QID-info upgrade
		// still returns true. A failed global upgrade with every later version unchanged returns
		// false.
		boolean result = true;

		QCL_SQLiteDatabaseManager databaseManager = null;
		int currentDBVersion = 0;
		int previousDBVersion = 0;

		//global value from db
		QCL_GlobalValueDatabaseManager globalDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
		// The global row is prepared before any version is read, because every version below is
		// read from or written to this table.
		globalDatabaseManager.initGlobalTableValue();
		globalDatabaseManager.close();

		//check global version
		int currentGlobalVersion = 14;
		// The current global version 14 must match the literal 14 stored by
		// onUpgradeGlobalVersionForDB and onDowngradeGlobalVersionForDB; neither uses its version
		// arguments when storing.
		int previousGlobalVersion = getGlobalVersionFromDB();
		DebugLog.log("currentGlobalVersion:"+currentGlobalVersion);
		DebugLog.log("previousGlobalVersion:"+previousGlobalVersion);
		if(currentGlobalVersion > previousGlobalVersion) {
			globalStatus = STATUS_UPGRADE;
			result = onUpgradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version upgrade");
		} else if(currentGlobalVersion < previousGlobalVersion) {
			globalStatus = STATUS_DOWNGRADE;
			result = onDowngradeGlobalVersionForDB(previousGlobalVersion, currentGlobalVersion);
			DebugLog.log("init() - global version downgrade");
		} else {
			globalStatus = STATUS_NONE;
			DebugLog.log("init() - global version is the same");
		}

		//check security version
		DebugLog.log("currentSecurityVersion:1");
		DebugLog.log("previousSecurityVersion:1");
		// No stored security version is read: both logged values are literals and securityStatus
		// is set to STATUS_NONE unconditionally, so getStatus returns STATUS_NONE after every
		// init.
		securityStatus = STATUS_NONE;
		DebugLog.log("init() - security version is the same");
		
		//check database version
		int currentDatabaseVersion = DATABASE_VERSION;
		// A stored version below DATABASE_VERSION runs the server-list upgrade hooks. A stored
		// version above it is only reset to the current number, and a dialog is shown.
		int previousDatabaseVersion = getDatabaseVersion();
		DebugLog.log("currentDatabaseVersion:"+currentDatabaseVersion);
		DebugLog.log("previousDatabaseVersion:"+previousDatabaseVersion);
		if(currentDatabaseVersion > previousDatabaseVersion) {
			databaseStatus = STATUS_UPGRADE;
			result = onUpgradeDatabaseVersion(previousDatabaseVersion, currentDatabaseVersion);
			DebugLog.log("init() - database version upgrade");
		} else if(currentDatabaseVersion < previousDatabaseVersion) {
			databaseStatus = STATUS_DOWNGRADE;
			result = onDowngradeDatabaseVersion();
			DebugLog.log("init() - database version downgrade");
		} else {
			databaseStatus = STATUS_NONE;
			DebugLog.log("init() - database version is the same");
		}

		// set Qfile monitor db version
		//qfile monitor folder db (version:1)(AutoUploadMonitorFolderSelectDatabase)
		//qfile monitor folder resume db (version: 1)(AutoUploadMonitorFolderSelectDatabase)
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qfile")) {
			// For this package, two monitor-folder databases are compared against one previous
			// version read once before the loop, so both iterations take the same branch. A
			// downgrade therefore shows its dialog twice, once per iteration. The local
			// databaseName shadows the field only inside the loop; the helpers called here still
			// use the field to reach the global-value table.
			DebugLog.log("init() start transfer");
			int currentQfileMonitorDBVersion = 2;
			int previousQfileMonitorDBVersion = getDBVersionFromGlobalValueTable("qfile_monitor_version");
			DebugLog.log("currentQfileMonitorDBVersion:" + currentQfileMonitorDBVersion);
			DebugLog.log("previousQfileMonitorDBVersion:" + previousQfileMonitorDBVersion);
			for (int i = 0; i < 2; i ++) {
				String databaseName = "";
				switch (i) {
				case 0:
					databaseName = "autouploadmonitorfolder_db";
					break;
				case 1:
					databaseName = "autouploadmonitorfolderresume_db";
					break;
				}
				// Each manager is opened with version 1 under its own file name, separately from
				// the version numbers compared in this loop.
				databaseManager = new QCL_AutoUploadMonitorFolderSelectDatabaseManager(context, databaseName, null, 1);
				QCL_AutoUploadMonitorFolderSelectDatabase monitorFolderDatabase = new QCL_AutoUploadMonitorFolderSelectDatabase();
				if(currentQfileMonitorDBVersion > previousQfileMonitorDBVersion) {
					result = onUpgradeDatabaseVersionForDB(databaseManager, monitorFolderDatabase, "qfile_monitor_version", previousQfileMonitorDBVersion, currentQfileMonitorDBVersion);
					DebugLog.log("init() - QfileMonitorDatabase db version upgrade");
				} else if(currentQfileMonitorDBVersion < previousQfileMonitorDBVersion) {
					result = onDowngradeDatabaseVersionForDB("qfile_monitor_version", currentQfileMonitorDBVersion);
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
			// Runs only for the four listed packages; every other app leaves transferStatus as it
			// was.
			int currentTransferStatusVersion = 1;
			int previousTransferStatusVersion = getTransferStatusVersion();
			DebugLog.log("currentTransferStatusVersion:"+currentTransferStatusVersion);
			DebugLog.log("previousTransferStatusVersion:"+previousTransferStatusVersion);
			if(currentTransferStatusVersion > previousTransferStatusVersion) {
				transferStatus = STATUS_UPGRADE;
				result = onUpgradeTransferStatusVersion(previousTransferStatusVersion, currentTransferStatusVersion);
				DebugLog.log("init() - transfer status version upgrade");
			} else if(currentTransferStatusVersion < previousTransferStatusVersion) {
				transferStatus = STATUS_DOWNGRADE;
				result = onDowngradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version downgrade");
			} else {
				transferStatus = STATUS_NONE;
				DebugLog.log("init() - transfer status version is the same");
			}
		}

		//check Offline File Info database version
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			// For this single package, the offline-file-info database is checked first, then four
			// more feature databases. Each has its own key in the global-value table and its own
			// current version.
			int currentOfflineFileInfoDBVersion = OFFLINE_FILE_INFO_DATABASE_VERSION;
			int previousOfflineFileInfoDBVersion = getOfflineFileInfoDBVersion();
			DebugLog.log("currentOfflineFileInfoDBVersion:"+currentOfflineFileInfoDBVersion);
			DebugLog.log("previousOfflineFileInfoDBVersion:"+previousOfflineFileInfoDBVersion);
			if(currentOfflineFileInfoDBVersion > previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = STATUS_UPGRADE;
				databaseManager = new QCL_OfflineFileInfoDatabaseManager(context);
				QCL_OfflineFileInfoDatabase offlineFileInfoDatabase = new QCL_OfflineFileInfoDatabase();
				result = onUpgradeDatabaseVersionForDB(databaseManager, offlineFileInfoDatabase, "offline_file_info_database_version", previousOfflineFileInfoDBVersion, currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version upgrade");
			} else if(currentOfflineFileInfoDBVersion < previousOfflineFileInfoDBVersion) {
				offlineFileInfoStatus = STATUS_DOWNGRADE;
				result = onDowngradeDatabaseVersionForDB("offline_file_info_database_version", currentOfflineFileInfoDBVersion);
				DebugLog.log("init() - offline file info db version downgrade");
			} else {
				offlineFileInfoStatus = STATUS_NONE;
				DebugLog.log("init() - offline file info db version is the same");
			}

			//check qsync log db version
			currentDBVersion = 2;
			// currentDBVersion and previousDBVersion are shared by the databases below, so each
			// pair is reassigned just before its comparison and nothing carries over from the
			// previous check.
			previousDBVersion = getDBVersionFromGlobalValueTable("qsync_log_version");
			DebugLog.log("currentQsyncLogDBVersion:" + currentDBVersion);
			DebugLog.log("previousQsyncLogDBVersion:" + previousDBVersion);
			databaseManager = new QCL_QsyncLogDatabaseManager(context);
			QCL_QsyncLogDatabase qsyncLogDatabase = new QCL_QsyncLogDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, qsyncLogDatabase, "qsync_log_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - qsync log db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB("qsync_log_version", currentDBVersion);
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
				result = onDowngradeDatabaseVersionForDB("qsync_transferStatus_version", currentDBVersion);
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
				result = onDowngradeDatabaseVersionForDB("qsync_keep_file_date_time_version", currentDBVersion);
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
				result = onDowngradeDatabaseVersionForDB("qsync_update_center_version", currentDBVersion);
				DebugLog.log("init() - Qsync UpdateCenter db version downgrade");
			} else {
				DebugLog.log("init() - Qsync UpdateCenter db version is the same");
			}
		}

		//check QCL QID INFO DB version
		//upgrade of QID INFO DB
		currentDBVersion = 7;
		// Runs for every package. It uses the cloud-info manager returned by QCL_CloudUtil rather
		// than one built from this instance's database name.
		previousDBVersion = getDBVersionFromGlobalValueTable("qid_info_version");
		DebugLog.log("currentQIDInfoDBVersion:" + currentDBVersion);
		DebugLog.log("previousQIDInfoDBVersion:" + previousDBVersion);
		databaseManager = QCL_CloudUtil.getCloudInfoDatabaseManager(context);
		QCL_QidInfoDatabase qidInfoDatabase = new QCL_QidInfoDatabase();
		if (currentDBVersion > previousDBVersion) {
			result = onUpgradeDatabaseVersionForDB(databaseManager, qidInfoDatabase, "qid_info_version", previousDBVersion, currentDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version upgrade");
		} else if (currentDBVersion < previousDBVersion) {
			result = onDowngradeDatabaseVersionForDB("qid_info_version", currentDBVersion);
			DebugLog.log("init() - QidInfoDatabase db version downgrade");
		} else {
			DebugLog.log("init() - QidInfoDatabase db version is the same");
		}

		// Only the mail package checks its cache database here; other packages skip it and leave
		// result unchanged.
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
				result = onDowngradeDatabaseVersionForDB("qmail_mailinfo_version", currentDBVersion);
				DebugLog.log("init() - Qmail log db version downgrade");
			} else {
				DebugLog.log("init() - Qmail log db version is the same");
			}
		}

		// The monitor-server and server-profile checks sit in separate blocks with the same
		// package condition, so both run in order for that package. Their upgrade and downgrade
		// methods store the literals 3 and 2, which must match the current versions set here.
		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int currentMonitorServerDBVersion = 3;
			int previousMonitorServerDBVersion = getMonitorServerDBVersion();
			DebugLog.log("currentMonitorServerDBVersion:" + currentMonitorServerDBVersion);
			DebugLog.log("previousMonitorServerDBVersion:" + previousMonitorServerDBVersion);
			if (currentMonitorServerDBVersion > previousMonitorServerDBVersion) {
				monitorServerStatus = STATUS_UPGRADE;
				result = onUpgradeMonitorServerDatabaseVersionForDB(previousMonitorServerDBVersion, currentMonitorServerDBVersion);
				DebugLog.log("init() - Monitor Server db version upgrade");
			} else if (currentMonitorServerDBVersion < previousMonitorServerDBVersion) {
				monitorServerStatus = STATUS_DOWNGRADE;
				result = onDowngradeMonitorServerDatabaseVersionForDB();
				DebugLog.log("init() - Monitor Server db version downgrade");
			} else {
				monitorServerStatus = STATUS_NONE;
				DebugLog.log("init() -  Monitor Server db version is the same");
			}
		}

		if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
			int currentServerProfileListDBVersion = 2;
			int previousServerProfileListDBVersion = getServerProfileListVersion();
			DebugLog.log("currentServerProfileListDBVersion:" + currentServerProfileListDBVersion);
			DebugLog.log("previousServerProfileListDBVersion:" + previousServerProfileListDBVersion);
			if (currentServerProfileListDBVersion > previousServerProfileListDBVersion) {
				serverProfileListStatus = STATUS_UPGRADE;
				result = onUpgradeServerProfileListDatabaseVersionForDB(previousServerProfileListDBVersion, currentServerProfileListDBVersion);
				DebugLog.log("init() - ServerProfileList db version upgrade");
			} else if (currentServerProfileListDBVersion < previousServerProfileListDBVersion) {
				serverProfileListStatus = STATUS_DOWNGRADE;
				result = onDowngradeServerProfileListDatabaseVersionForDB();
				DebugLog.log("init() - ServerProfileList db version downgrade");
			} else {
				serverProfileListStatus = STATUS_NONE;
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
			// Uses the default database name and version from QCL_SQLiteDatabaseManager for this
			// context, not the name and version held by this instance.
			databaseManager = new QCL_TextSearchHistoryDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
			QCL_TextSearchHistoryDatabase textSearchHistoryDatabase = new QCL_TextSearchHistoryDatabase();
			if (currentDBVersion > previousDBVersion) {
				result = onUpgradeDatabaseVersionForDB(databaseManager, textSearchHistoryDatabase, "qmusic_text_search_version", previousDBVersion, currentDBVersion);
				DebugLog.log("init() - text search db version upgrade");
			} else if (currentDBVersion < previousDBVersion) {
				result = onDowngradeDatabaseVersionForDB("qmusic_text_search_version", currentDBVersion);
				DebugLog.log("init() - text search db version downgrade");
			} else {
				DebugLog.log("init() - text search db version is the same");
			}
		}

		// inited becomes true even when result is false, so isInited only tells that init ran to
		// its end, not that every step succeeded.
		inited = true;
		initing = false;
		return result;
	}
	
	/**
	 * The before hook runs first, and the after hook only when it returns true. Both get the same
	 * dataList, so whatever the first adds is visible to the second. Version 14 is stored in
	 * either case; only an exception returns false, and the manager is closed in finally.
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
			globalDatabaseManager.updateGlobalVersion(14);
		} catch (Exception ex) {
			DebugLog.log(ex);
			result = false;
		} finally {
			globalDatabaseManager.close();
		}
		return result;
	}
	
	/**
	 * Resets the stored global version to 14 and tells the user. result is set before the dialog,
	 * so a dialog failure is logged and the method still returns true. For packages getAppName
	 * does not list, the title and the name inside the message are empty strings.
	 */
	private boolean onDowngradeGlobalVersionForDB(int previousVersion, int currentVersion) {
		DebugLog.log("onDowngradeGlobalVersionForDB()");
		boolean result = false;
		QCL_GlobalValueDatabaseManager globalDatabaseManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
		try {
			globalDatabaseManager.updateGlobalVersion(14);
			result = true;
			String title = getAppName();
			String message = String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), title);
			QBU_DialogManagerV2.showMessageDialog(context, title, message);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		globalDatabaseManager.close();
		return result;
	}
	
	private boolean onUpgradeSecurityVersion(int previousVersion, int currentVersion) {
		return onUpgradeSecurityVersionForDB(previousVersion, currentVersion);
	}


    /**
     * Runs the server-list hooks only when the table has rows, then stores security version 1.
     * result is set to true before that store, but an exception from the store is caught below and
     * makes it false.
     */
    private boolean onUpgradeSecurityVersionForDB(int oldVersion, int newVersion) {
        DebugLog.log("onUpgradeSecurityVersion()");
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
            }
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
     * Stores security version 1 and then tells the user; only a failure of that store makes the
     * result false.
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
     * With rows present, the hooks run on the server list's writable database, which is closed
     * here before the managers. Version 26 is stored even when the table is empty, so a fresh
     * install records the current version without running any hook. If a hook throws, the store is
     * skipped and the old version remains, so the next init tries the upgrade again.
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
     * Resets the stored version to 26 and shows the incompatibility dialog. result becomes true
     * once the store succeeds, even if building or showing the dialog then throws.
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
     * Gathers every server's unique id and hands the list to both the download and the upload
     * hooks, each with its own info list, all on the server list's writable database. The download
     * and upload managers are constructed and not kept. Transfer version 1 is stored after the
     * hooks, or directly when there are no servers; an exception returns false and skips the
     * store.
     */
    private boolean onUpgradeTransferStatusVersion(int oldVersion, int newVersion) {
        QCL_ServerListDatabaseManager serverDBManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result;
        try {
            if(serverDBManager.getServerListDataCount() > 0) {
                SQLiteDatabase serverListDB = serverDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> uniqueIDList = new ArrayList<HashMap<String, Object>>();
                // queryAllServerUniqueID fills uniqueIDList from the database passed in before
                // either hook sees it, so both transfer databases work from the servers present at
                // the start of this upgrade.
                serverDBManager.queryAllServerUniqueID(serverListDB, uniqueIDList);

                DebugLog.log("Download Database upgrade");
                new QCL_DownloadDatabaseManager(context, databaseName, null, databaseVersion);
                ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
                QCL_DownloadDatabase downloadDB = new QCL_DownloadDatabase(uniqueIDList);
                if(downloadDB.beforeUpgradeVersion(serverListDB, context, infoList, oldVersion, newVersion)) {
                    downloadDB.afterUpgradeVersion(serverListDB, context, infoList, oldVersion, newVersion);
                }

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
     * Stores transfer version 1 and tells the user; only a failure of that store makes the result
     * false.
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
     * Generic step for the feature databases: runs the hooks on the target database, then writes
     * newVersion into the databaseVersionKey column of a globalvalue table, at the row id the
     * global-value manager reports. getWritableDatabase is called before the try, so an exception
     * there is not caught here and reaches init's caller. For example, key qsync_log_version with
     * old 1 and new 2 gives the hooks (1, 2) and stores 2.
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
            // The write uses the target's own connection, so the globalvalue table it changes is
            // the one in the database the target manager opened. The target database is closed in
            // finally.
            sqLiteDatabase.update("globalvalue", content, "_id=?", new String[]{rowID});
            result = true;
        } catch(Exception e) {
            DebugLog.log(e);
            result = false;
        } finally {
            sqLiteDatabase.close();
        }
        globalValueDBManager.close();
        return result;
    }

    /**
     * Uses the one-argument monitor-server manager, which chooses its own database rather than
     * this instance's name and version. Version 3 is stored whatever newVersion is. The database
     * is closed inside the try, so an exception in the hooks skips both the close and the store.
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
     * Resets the stored monitor-server version to 3 and shows the incompatibility dialog; true
     * once the store succeeds.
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
     * Same sequence as the monitor-server upgrade, applied to the server-profile database with the
     * literal 2 as the stored version.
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
     * Resets the stored server-profile version to 2 and shows the incompatibility dialog; true
     * once the store succeeds.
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
     * Writes targetVersion into the column named by databaseVersionKey in the globalvalue row.
     * Only a failed write returns false.
     */
    private boolean onDowngradeDatabaseVersionForDB(String databaseVersionKey, int targetVersion) {
        DebugLog.log("onDowngradeDatabaseVersionForDB()");
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        boolean result = false;
        try {
            ContentValues content = new ContentValues();
            content.put(databaseVersionKey, targetVersion);
            // Unlike the generic upgrade, which writes through the target database's connection,
            // this write goes through the global-value manager's own writable database.
            globalValueDBManager.getWritableDatabase().update("globalvalue", content, "_id=?", new String[]{globalValueDBManager.getGlobalValueId()});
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
        // inited is static, so this is true once init has finished on any instance in the process,
        // whatever its result.
        return inited;
    }

    public synchronized boolean isIniting() {
        return initing;
    }

    /**
     * get security status
     */
    public synchronized int getStatus() {
        // init always stores STATUS_NONE in securityStatus, so after any init this returns 0.
        return securityStatus;
    }

    /**
     * Each version reader opens a global-value manager, reads one value and closes it, so the
     * readers share no state and can be called in any order.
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
     * Reads the version stored under columnName; init uses this for the feature databases, each
     * with its own key.
     */
    private int getDBVersionFromGlobalValueTable(String columnName){
        QCL_GlobalValueDatabaseManager globalValueDBManager = new QCL_GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
        int result = globalValueDBManager.getDatabaseVersion(columnName);
        globalValueDBManager.close();
        return result;
    }

    /**
     * Both latest getters take the first row of the manager's default query, so which server
     * counts as latest depends on that query's order. Both return an empty string when the table
     * is empty.
     */
    public synchronized String getLatestServerUniqueID() {
        return getLatestServerUniqueIDFromDB();
    }

    public synchronized String getLatestServerID() {
        return getLatestServerIDFromDB();
    }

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
     * Returns the first row's unique_id, or an empty string when there is no row or the column is
     * missing.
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

    /**
     * Builds a QCL_Server from an XML element whose children are named after server fields. Each
     * known child contributes the text of its own first child node. That text is trimmed for every
     * field except password, which is kept as written and decoded at the end. Missing or empty
     * children leave the defaults declared below, unknown names are ignored, and a node that is
     * not an element yields a server built entirely from defaults.
     */
    private QCL_Server getServerInfoFromNode(Node n) {
        String serverHost = "", ID = "", serverName = "", username = "", password = "",
                autologin = "", port = "", useSSL = "", localip = "", mycloudnas = "", ddns = "",
                externalip = "", songCacheNumber = "", loginRefresh = "", webDavPort = "80",
                modifiedTime = "", photoAutoUploadPath = "", nasUID = "", FWversion = "", mac0 = "", FileStationAppVersion = "",
                ModelName = "", InternalModelName = "", DisplayModelName = "", openinUploadPath = "",
                LastConnectAddr = "", LastConnectPort = "", AlreadyTryAddressList = "", connectList = "";
        int loginScurce = 0, loginFirstPriority = 0, InternalHttpPort = 0, InternalHttpsPort = 0,
                ExternalHttpPort = 0, ExternalHttpsPort = 0, songCacheCount = 0;
        // Defaults for missing children: web port 80, web SSL port 8081, WebDAV port 80 and auto
        // port on. Both user input ports default to -1, and the system ports to the SSL-off and
        // SSL-on constants of the common resource class.
        int UserInputPortMode = 0, webPort = 80, webSSLPort = 8081;
        boolean isQGenie = false, isGuestLogin = false, useAutoPort = true, unknownDomainIp = false,
                sslCertificatePass = false, hasSSLLoginPass = false, isTvRemoteServer = false, isOpeninServer = false;
        boolean rememberLoginFirstPriority = false;
        String UserInputInternalPort = "-1", UserInputExternalPort = "-1", SystemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF, ipSystemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON,
                UniqueID = "", pairID = "", macList = "", groupUID = "", qtoken = "";
        // Records whether an unknownDomainIP child was read, so the final flag can fall back to a
        // value derived from localip.
        int unknownDomainIpSet = 0;
        // Any parse error stops reading further child nodes; values read so far are kept.
        try {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                NodeList nl = n.getChildNodes();
                // Shared by the numeric port/type fields below and not reset between them.
                String tempNumber = "";
                for (int i = 0; i < nl.getLength(); i++) {
                    // Child names are compared exactly, so case matters; for example, a child
                    // named Password is ignored.
                    if (nl.item(i).getNodeName().equals("ID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ID = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ServerName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    serverName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ServerHost")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    serverHost = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("username")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    username = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("password")) {
                        // The password is not trimmed, so surrounding spaces survive and reach
                        // passwordDecode unchanged.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    password = nl.item(i).getFirstChild().getNodeValue();
                    } else if (nl.item(i).getNodeName().equals("autoLogin")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    autologin = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("port")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    port = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("useSSL")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    useSSL = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("localip")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    localip = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("mycloudnas")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    mycloudnas = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ddns")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ddns = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("externalip")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    externalip = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("loginRefresh")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    loginRefresh = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("SongCacheNumber")) {
                        // SongCacheNumber is read as text and then parsed into songCacheCount;
                        // only the parsed count reaches the server.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    songCacheNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (songCacheNumber != null) {
                                if (!songCacheNumber.equals("")) {
                                    songCacheCount = Integer.parseInt(songCacheNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("WebDavPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    webDavPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ModifiedTime")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    modifiedTime = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("PhotoAutoUploadPath")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    photoAutoUploadPath = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("NASUID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    nasUID = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("FWversion")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    FWversion = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("MAC0")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    mac0 = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("InternalHttpPort")) {
                        // The four address ports go through tempNumber before parsing. The
                        // resulting ints reach the constructor in the order internal HTTP,
                        // internal HTTPS, external HTTP, external HTTPS.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    InternalHttpPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("InternalHttpsPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    InternalHttpsPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("ExternalHttpPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    ExternalHttpPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("ExternalHttpsPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    ExternalHttpsPort = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("LastConnectAddr")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    LastConnectAddr = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("LastConnectPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    LastConnectPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("AlreadyTryAddressList")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    AlreadyTryAddressList = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("connectList")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    connectList = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("LastConnectType")) {
                        // LastConnectType fills loginScurce, which goes to the constructor in the
                        // position where getServerInfo passes last_connect_type.
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    loginScurce = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("RememberLoginFirstPriority")) {
                        // Flag children count as true only for the exact text 1 after trimming;
                        // any other non-empty text, such as true or yes, gives false.
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            rememberLoginFirstPriority = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("LoginFirstPriority")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            loginFirstPriority = Integer.parseInt(temp);
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("FileStationAppVersion")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    FileStationAppVersion = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("ModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("InternalModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    InternalModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("DisplayModelName")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    DisplayModelName = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("isQGenie")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isQGenie = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("isGuestLogin")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isGuestLogin = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("useAutoPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            useAutoPort = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("userInputInternalPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    UserInputInternalPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("userInputExternalPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    UserInputExternalPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("userInputPortMode")) {
                        if (nl.item(i).hasChildNodes()) {
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempNumber = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempNumber != null) {
                                if (!tempNumber.equals("")) {
                                    UserInputPortMode = Integer.parseInt(tempNumber);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("SystemPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    SystemPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("SystemSSLPort")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    ipSystemSSLPort = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("unknownDomainIP")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            unknownDomainIp = temp.equals("1");
                                            unknownDomainIpSet = 1;
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("openinUploadPath")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    openinUploadPath = nl.item(i).getFirstChild().getNodeValue().trim();
                    } else if (nl.item(i).getNodeName().equals("sslCertificatePass")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            sslCertificatePass = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("uniqueID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    UniqueID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("webPort")) {
                        // webPort and webSSLPort are parsed to ints and turned back into text when
                        // set on the server, so 08080 becomes 8080. Text that is not a number
                        // throws and ends the loop.
                        if (nl.item(i).hasChildNodes()) {
                            String tempWebPort = "";
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempWebPort = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempWebPort != null) {
                                if (!tempWebPort.equals("")) {
                                    webPort = Integer.parseInt(tempWebPort);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("webSSLPort")) {
                        if (nl.item(i).hasChildNodes()) {
                            String tempWebSSLPort = "";
                            if (nl.item(i).getFirstChild().getNodeValue() != null) {
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    tempWebSSLPort = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                            }
                            if (tempWebSSLPort != null) {
                                if (!tempWebSSLPort.equals("")) {
                                    webSSLPort = Integer.parseInt(tempWebSSLPort);
                                }
                            }
                        }
                    } else if (nl.item(i).getNodeName().equals("pairID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    pairID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("macList")) {
                        // macList uses the semicolon form read by ConverStringToMacArrayList, so
                        // a;b; yields [a, b].
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    macList = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("hasSSLLoginPass")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String tempData = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (tempData != null) {
                                        if (!tempData.equals("")) {
                                            hasSSLLoginPass = tempData.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("groupUID")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    groupUID = nl.item(i).getFirstChild().getNodeValue().trim();
                                }
                    } else if (nl.item(i).getNodeName().equals("isTVRemoteServer")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isTvRemoteServer = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("isOpeninServer")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0) {
                                    String temp = nl.item(i).getFirstChild().getNodeValue().trim();
                                    if (temp != null) {
                                        if (!temp.equals("")) {
                                            isOpeninServer = temp.equals("1");
                                        }
                                    }
                                }
                    } else if (nl.item(i).getNodeName().equals("qtoken")) {
                        if (nl.item(i).hasChildNodes())
                            if (nl.item(i).getFirstChild().getNodeValue() != null)
                                if (nl.item(i).getFirstChild().getNodeValue().length() != 0)
                                    qtoken = nl.item(i).getFirstChild().getNodeValue().trim();
                    }
                }
            } // end of node type is element_node
        } catch (Exception exception) {
            DebugLog.log(exception);
        }

        // The server is built even when parsing stopped early, from whatever values were read. The
        // password is decoded with the same second argument, 1, that the write paths pass to
        // passwordEncode.
        QCL_Server server = new QCL_Server(ID, serverName, serverHost, username, QCL_DatabaseUtil.passwordDecode(password, 1),
                autologin, port, useSSL, localip, mycloudnas, ddns, externalip, songCacheCount,
                loginRefresh, webDavPort, modifiedTime, false, photoAutoUploadPath, nasUID, FWversion,
                mac0, InternalHttpPort, InternalHttpsPort, ExternalHttpPort, ExternalHttpsPort,
                LastConnectAddr, LastConnectPort, AlreadyTryAddressList, connectList, loginScurce,
                rememberLoginFirstPriority, loginFirstPriority);
        server.setFileStationAppVersion(FileStationAppVersion);
        server.setModelName(ModelName);
        server.setInternalModelName(InternalModelName);
        server.setDisplayModelName(DisplayModelName);
        server.setIsQGenie(isQGenie);
        server.setIsGuestLogin(isGuestLogin);
        server.setUseAutoPort(useAutoPort);
        server.setUserInputInternalPort(UserInputInternalPort);
        server.setUserInputExternalPort(UserInputExternalPort);
        server.setHostUseInputPortMode(UserInputPortMode);
        server.setSystemPort(SystemPort);
        server.setSystemSSLPort(ipSystemSSLPort);
        server.setSslCertificatePass(sslCertificatePass);
        server.setHasSSLLoginPass(hasSSLLoginPass);
        server.setUniqueID(UniqueID);
        server.setWebPort(String.valueOf(webPort));
        server.setWebSSLPort(String.valueOf(webSSLPort));
        server.setPairID(pairID);
        server.setMacList(ConverStringToMacArrayList(macList));
        server.setGroupUID(groupUID);
        // Without an unknownDomainIP child, the flag is derived from localip: an empty localip
        // gives true and any other value gives false. When the child is present, its own value is
        // used, so the text 0 gives false even when localip is empty.
        server.setUnknownDomainIP((unknownDomainIpSet == 0) ? localip.isEmpty() : unknownDomainIp);
        server.setOpeninUploadPath(openinUploadPath);
        server.setTVRemoteServer(isTvRemoteServer);
        server.setOpeninServer(isOpeninServer);
        server.setQtoken(qtoken);
        return server;
    }

	/**
	 * Column names for the cloud and function-bit fields. The write paths spell the same names as
	 * literals, so a rename must change both places.
	 */
	private static final String COL_CLOUD_QID = "cloud_qid";
	private static final String COL_CLOUD_DEVICE_ID = "cloud_device_id";
	private static final String COL_CLOUD_DEVICE_TYPE = "cloud_device_type";
	private static final String COL_FUNC_BIT_NAME = "func_bit";

	/**
	 * Returns the localized name for eight listed packages, and an empty string for every other
	 * package or a null context. The downgrade dialogs use it both as the title and inside the
	 * message, so other apps get an empty title.
	 */
	private String getAppName() {
		if (context != null) {
			if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qmusic")) {
				return context.getString(R.string.qmusic);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qphoto")) {
				return context.getString(R.string.qphoto);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qvideo")) {
				return context.getString(R.string.qvideo);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qmanager")) {
				return context.getString(R.string.qmanager);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
				return context.getString(R.string.qmanager_fuijitsu);
			}else if(QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.mynasapp.genericqmanager")){
				return context.getString(R.string.qmanager_generic);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qfile")) {
				return context.getString(R.string.qfile);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
				context).equalsIgnoreCase("com.zendavel.qphotohd") ) {
				return context.getString( R.string.qphotohd );
			}
		}
		return "";
	}

	/**
	 * Maps the cursor's current row onto a QCL_Server, reading each column only when the cursor
	 * has it and otherwise keeping the default declared below; the caller must already have moved
	 * the cursor onto a row. Any exception, such as a NULL in a numeric text column, is logged and
	 * stops the mapping. Before the constructor call, the result is the empty QCL_Server created
	 * below; after it, the partly filled one. The caller never gets null.
	 */
	private QCL_Server getServerInfo(Cursor cursor) {
		String id = "";
		String hostname = "";
		String unique_id = "";
		String pair_id = "";
		String ip = "";
		String internetip = "";
		String localip = "";
		String ddns = "";
		String login_id = "";
		String login_pw = "";
		String login_mode = "";
		// Port defaults for missing columns: system ports from the SSL-off and SSL-on constants,
		// web ports 80 and 8081, and WebDAV port 80. The four address ports below use the same
		// constants as ints.
		String system_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String useSsl = "0";
		String last_login = "";
		String system_port_without_SSL = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String system_port_with_SSL = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
		String web_port = "80";
		String web_ssl_port = "8081";
		String webdav_port = "80";
		String login_refresh_time = "";
		String photoAutoUploadPath = "";
		String nasUid = "";
		String firmwareVersion = "";
		String firmwareNumber = "";
		String firmwareBuild = "";
		String mac0 = "";
		String mac_list = "";
		int internal_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
		int internal_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
		int external_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
		int external_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
		String last_connect_address = "";
		String last_connect_port = "";
		String already_try_address_list = "";
		String connect_list = "";
		int last_connect_type = -1;
		// Boolean defaults for missing columns: unknown domain IP, user home, new server, password
		// UI shown and cloud link enabled start true; every other flag starts false.
		boolean rememberLoginFirstPriority = false;
		boolean use_auto_port = false;
		String user_input_internal_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String user_input_external_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		int user_input_port_mode = 0;
		String model_name = "";
		String internal_model_name = "";
		String display_model_name = "";
		boolean is_qgenie = false;
		boolean is_guest_login = false;
		int login_first_priority = 0;
		boolean unknown_domianip = true;
		boolean system_cmd_process_failed = false;
		boolean user_home = true;
		boolean qsync = false;
		boolean qsync_folder = false;
		String qsync_ver = "";
		boolean ssl_certificate_stored = false;
		int pair_status = 0;
		int unpair_status = 0;
		boolean need_to_update_pair_at_next_login = false;
		String group_uid = "";
		String qtoken = "";
		boolean tv_remote_devices = false;
		boolean is_openin_nas = false;
		String openin_upload_path = "";
		boolean has_ssl_login_pass = false;
		String NasUserUid = "";
		boolean is_newserver = true;
		boolean is_support_sleep_mode = false;
		boolean is_check_file_system_not_show_again = false;
		boolean is_monitorfolder_nas = false;
		String monitorfolder_upload_path = "";

		String monitorfolderUploadDisplayPath = "";
		String photoAutoUploadDisplayPath = "";
		String opneinUploadDisplayPath = "";
		String qid = "";
		String deviceId = "";
		int cloudDeviceType = -1;
		long functionBit = 0;
		String cuid = "";
		boolean isRecycle = false;
		boolean tryDefaultPort = false;
		boolean isQtsHeroServer = false;
		boolean passwordUIShown = true;
		long hostType = 0;
		String organizationId = "";
		String organizationName = "";
		String deviceName = "";
		boolean myqnapcloudLinkEnable = true;
		// Created up front so that an exception before the constructor call below still returns a
		// non-null, empty server.
		QCL_Server server = new QCL_Server();

		try {
			int idColumnIndex = cursor
					.getColumnIndex("_id");
			if (idColumnIndex != -1) {
				// _id is read as an integer and turned into text, and that text becomes the
				// server's id.
				id = String.valueOf(cursor.getInt(idColumnIndex));
			}
			idColumnIndex = cursor.getColumnIndex("unique_id");
			if (idColumnIndex != -1) {
				unique_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("pair_id");
			if (idColumnIndex != -1) {
				pair_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("name");
			if (idColumnIndex != -1) {
				hostname = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("hostip");
			if (idColumnIndex != -1) {
				ip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("internetip");
			if (idColumnIndex != -1) {
				internetip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("localip");
			if (idColumnIndex != -1) {
				localip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ddns");
			if (idColumnIndex != -1) {
				ddns = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_id");
			if (idColumnIndex != -1) {
				login_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_password");
			if (idColumnIndex != -1) {
				login_pw = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("remember_password");
			if (idColumnIndex != -1) {
				// remember_password was written as a boolean, so it reads back as 1 or 0 and
				// becomes the remember flag passed to the constructor; ssl_login below works the
				// same way.
				login_mode = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ssl_login");
			if (idColumnIndex != -1) {
				useSsl = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("port");
			// The port column feeds the constructor's port argument, while system_port and
			// system_ssl_port below go to setSystemPort and setSystemSSLPort.
			if (idColumnIndex != -1) {
				system_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("time_used");
			// time_used becomes the last-login value passed to the constructor. Among the writes
			// in this class, only updateCopyServerToDB puts this column into its values.
			if (idColumnIndex != -1) {
				last_login = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("system_port");
			if (idColumnIndex != -1) {
				system_port_without_SSL = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("system_ssl_port");
			if (idColumnIndex != -1) {
				system_port_with_SSL = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("web_port");
			if (idColumnIndex != -1) {
				web_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("web_ssl_port");
			if (idColumnIndex != -1) {
				web_ssl_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("webdav_port");
			if (idColumnIndex != -1) {
				webdav_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_refresh");
			if (idColumnIndex != -1) {
				login_refresh_time = cursor.getString(idColumnIndex);
			}
			// The song cache column is read but its value is not used.
			idColumnIndex = cursor
					.getColumnIndex("song_cache_number");
			if (idColumnIndex != -1) {
				cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("photo_auto_upload_path");
			if (idColumnIndex != -1) {
				photoAutoUploadPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("nas_uid");
			if (idColumnIndex != -1) {
				nasUid = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_version");
			if (idColumnIndex != -1) {
				firmwareVersion = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_number");
			if (idColumnIndex != -1) {
				firmwareNumber = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_build");
			if (idColumnIndex != -1) {
				firmwareBuild = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("mac0");
			if (idColumnIndex != -1) {
				mac0 = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("mac_list");
			if (idColumnIndex != -1) {
				mac_list = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("internal_http_port");
			if (idColumnIndex != -1) {
				// Port and type columns are stored as text and parsed here. A NULL or non-numeric
				// value throws before the constructor runs, so the empty server created above is
				// returned.
				internal_http_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("internal_https_port");
			if (idColumnIndex != -1) {
				internal_https_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("external_http_port");
			if (idColumnIndex != -1) {
				external_http_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("external_https_port");
			if (idColumnIndex != -1) {
				external_https_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("last_connect_address");
			if (idColumnIndex != -1) {
				last_connect_address = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("last_connect_port");
			if (idColumnIndex != -1) {
				last_connect_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("already_try_address_list");
			if (idColumnIndex != -1) {
				already_try_address_list = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor
					.getColumnIndex("connect_list");
			if (idColumnIndex != -1) {
				connect_list = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor
					.getColumnIndex("last_connect_type");
			if (idColumnIndex != -1) {
				last_connect_type = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			idColumnIndex = cursor
					.getColumnIndex("remember_login_first_priority");
			if (idColumnIndex != -1) {
				String table_rememberLoginFirstPriority = cursor
						.getString(idColumnIndex);
				// Flag columns count as true only when their text is exactly 1. A NULL makes
				// equals throw and ends the mapping, except for recycle, try_default_port,
				// is_qts_hero_server and the cloud link flag, which are compared so that NULL is
				// accepted.
				if (table_rememberLoginFirstPriority.equals("1")) {
					rememberLoginFirstPriority = true;
				} else {
					rememberLoginFirstPriority = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("use_auto_port");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					use_auto_port = true;
				} else {
					use_auto_port = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("user_input_internal_port");
			if (idColumnIndex != -1) {
				user_input_internal_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("user_input_external_port");
			if (idColumnIndex != -1) {
				user_input_external_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("user_input_port_mode");
			if (idColumnIndex != -1) {
				user_input_port_mode = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("model_name");
			if (idColumnIndex != -1) {
				model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("internal_model_name");
			if(idColumnIndex!=-1){
				internal_model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("display_model_name");
			if (idColumnIndex != -1) {
				display_model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("is_qgenie");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					is_qgenie = true;
				} else {
					is_qgenie = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_guest_login");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					is_guest_login = true;
				} else {
					is_guest_login = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("login_first_priority");
			if (idColumnIndex != -1) {
				login_first_priority = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			idColumnIndex = cursor
					.getColumnIndex("unknown_domainip");
			if (idColumnIndex != -1) {
				String unknownDomainIP = cursor.getString(idColumnIndex);
				// For unknown_domainip, is_newserver and password_ui_shown, any text other than 1
				// gives false, while a missing column keeps their default of true.
				if (!unknownDomainIP.equals("1")) {
					unknown_domianip = false;
				} else {
					unknown_domianip = true;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("system_cmd_process_failed");
			if (idColumnIndex != -1) {
				String system_cmd_process_failed_flag = cursor
						.getString(idColumnIndex);
				if (system_cmd_process_failed_flag.equals("1")) {
					system_cmd_process_failed = true;
				} else {
					system_cmd_process_failed = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("user_home");
			if (idColumnIndex != -1) {
				String user_home_flag = cursor.getString(idColumnIndex);
				if (user_home_flag.equals("1")) {
					user_home = true;
				} else {
					user_home = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("qsync");
			if (idColumnIndex != -1) {
				String qsync_flag = cursor.getString(idColumnIndex);
				if (qsync_flag.equals("1")) {
					qsync = true;
				} else {
					qsync = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("qsync_folder");
			if (idColumnIndex != -1) {
				String qsync_folder_flag = cursor.getString(idColumnIndex);
				if (qsync_folder_flag.equals("1")) {
					qsync_folder = true;
				} else {
					qsync_folder = false;
				}
			}
			// When the cursor has no qsync_ver column, the version stays empty. updateServerToDB
			// skips empty versions, so writing this server back does not erase a stored one.
			idColumnIndex = cursor
					.getColumnIndex("qsync_ver");
			if (idColumnIndex != -1) {
				qsync_ver = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ssl_certificate_stored");
			if (idColumnIndex != -1) {
				String ssl_certificate_stored_flag = cursor
						.getString(idColumnIndex);
				if (ssl_certificate_stored_flag.equals("1")) {
					ssl_certificate_stored = true;
				} else {
					ssl_certificate_stored = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("pair_status");
			if (idColumnIndex != -1) {
				pair_status = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("unpair_status");
			if (idColumnIndex != -1) {
				unpair_status = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			idColumnIndex = cursor
					.getColumnIndex("need_to_update_pair_at_next_login");
			if (idColumnIndex != -1) {
				String need_to_update_pair = cursor.getString(idColumnIndex);
				if (need_to_update_pair.equals("1")) {
					need_to_update_pair_at_next_login = true;
				} else {
					need_to_update_pair_at_next_login = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("group_uid");
			if (idColumnIndex != -1) {
				group_uid = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("qtoken");
			if (idColumnIndex != -1) {
				// A NULL qtoken keeps the empty default instead of becoming null on the server.
				String qtoken_tmp = cursor.getString(idColumnIndex);
				if (qtoken_tmp != null) {
					qtoken = qtoken_tmp;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("tv_remote_devices");
			if (idColumnIndex != -1) {
				String tv_remote_devices_flag = cursor.getString(idColumnIndex);
				if (tv_remote_devices_flag.equals("1")) {
					tv_remote_devices = true;
				} else {
					tv_remote_devices = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_openin_nas");
			if (idColumnIndex != -1) {
				String is_openin_nas_flag = cursor.getString(idColumnIndex);
				if (is_openin_nas_flag.equals("1")) {
					is_openin_nas = true;
				} else {
					is_openin_nas = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("openin_upload_path");
			if (idColumnIndex != -1) {
				openin_upload_path = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("has_ssl_login_pass");
			if (idColumnIndex != -1) {
				String has_ssl_login_pass_flag = cursor.getString(idColumnIndex);
				if (has_ssl_login_pass_flag.equals("1")) {
					has_ssl_login_pass = true;
				} else {
					has_ssl_login_pass = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("NasUserUid");
			if (idColumnIndex != -1) {
				NasUserUid = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("is_newserver");
			if (idColumnIndex != -1) {
				String is_newserver_flag = cursor.getString(idColumnIndex);
				if (!is_newserver_flag.equals("1")) {
					is_newserver = false;
				} else {
					is_newserver = true;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("password_ui_shown");
			if (idColumnIndex != -1) {
				String password_ui_shown_flag = cursor.getString(idColumnIndex);
				if (!password_ui_shown_flag.equals("1")) {
					passwordUIShown = false;
				} else {
					passwordUIShown = true;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_support_sleep_mode");
			if (idColumnIndex != -1) {
				String is_support_sleep_mode_flag = cursor.getString(idColumnIndex);
				if (is_support_sleep_mode_flag.equals("1")) {
					is_support_sleep_mode = true;
				} else {
					is_support_sleep_mode = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_check_file_system_not_show_again");
			if (idColumnIndex != -1) {
				String is_check_file_system_not_show_again_flag = cursor.getString(idColumnIndex);
				if (is_check_file_system_not_show_again_flag.equals("1")) {
					is_check_file_system_not_show_again = true;
				} else {
					is_check_file_system_not_show_again = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("is_monitorfolder_nas");
			if (idColumnIndex != -1) {
				String is_monitorfolder_nas_flag = cursor.getString(idColumnIndex);
				if (is_monitorfolder_nas_flag.equals("1")) {
					is_monitorfolder_nas = true;
				} else {
					is_monitorfolder_nas = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("monitorfolder_upload_path");
			if (idColumnIndex != -1) {
				monitorfolder_upload_path = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("monitorfolder_upload_displaypath");
			if (idColumnIndex != -1) {
				monitorfolderUploadDisplayPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("photo_auto_upload_displaypath");
			if (idColumnIndex != -1) {
				photoAutoUploadDisplayPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("openin_upload_displaypath");
			if (idColumnIndex != -1) {
				opneinUploadDisplayPath = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_QID);
			if (idColumnIndex != -1) {
				qid = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_DEVICE_ID);
			if (idColumnIndex != -1) {
				deviceId = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_DEVICE_TYPE);
			if (idColumnIndex != -1) {
				cloudDeviceType = cursor.getInt(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_FUNC_BIT_NAME);
			if (idColumnIndex != -1) {
				functionBit = cursor.getLong(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("cuid");
			if (idColumnIndex != -1) {
				cuid = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor
					.getColumnIndex("recycle");
			if (idColumnIndex != -1) {
				String isRecycleColumn = cursor.getString(idColumnIndex);
				if ("1".equals(isRecycleColumn)) {
					isRecycle = true;
				} else {
					isRecycle = false;
				}
			}
			idColumnIndex = cursor.getColumnIndex("try_default_port");
			if (idColumnIndex != -1) {
				String tryDefaultPortString = cursor.getString(idColumnIndex);
				// try_default_port and is_qts_hero_server can only turn their false default on;
				// any other value, including NULL, leaves them false.
				if ("1".equals(tryDefaultPortString)) {
					tryDefaultPort = true;
				}
			}
			idColumnIndex = cursor.getColumnIndex("is_qts_hero_server");
			if (idColumnIndex != -1) {
				String qtsHeroServerString = cursor.getString(idColumnIndex);
				if ("1".equals(qtsHeroServerString)) {
					isQtsHeroServer = true;
				}
			}
			idColumnIndex = cursor.getColumnIndex("host_type");
			if(idColumnIndex != -1){
				hostType = cursor.getLong(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("organization_id");
			if(idColumnIndex != -1){
				organizationId = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("organization_name");
			if(idColumnIndex != -1){
				organizationName = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("nas_device_name");
			if(idColumnIndex != -1){
				deviceName = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("myqnapcloudlink_enable");
			if(idColumnIndex != -1){
				String tempStatus = cursor.getString(idColumnIndex);
				if(tempStatus != null && "1".equals(tempStatus)){
					myqnapcloudLinkEnable = true;
				}else{
					myqnapcloudLinkEnable = false;
				}
			}


			// Metadata is stored as a serialized HashMap blob.
			HashMap<String, String> metadata = new HashMap<String, String>();
			ObjectInputStream input;
			idColumnIndex = cursor
					.getColumnIndex("metadata");
			if(idColumnIndex != -1){
				// A NULL blob makes the ByteArrayInputStream constructor throw, and content that
				// is not a serialized HashMap fails in the read or the cast. Both land in the
				// general catch below and give an empty map, just as the empty-blob case does.
				byte[] mByte = cursor.getBlob(idColumnIndex);
				ByteArrayInputStream in;
				try {
					in = new ByteArrayInputStream(mByte);
					input = new ObjectInputStream(in);
					metadata = (HashMap<String, String>) input.readObject();

					input.close();
					in.close();
				} catch(EOFException e){
					//the metaData is empty. So assign default metaData
					metadata =  new HashMap<String, String>();
				} catch (Exception e) {
					// This branch reports through printStackTrace rather than DebugLog, and the
					// mapping carries on with the empty map.
					e.printStackTrace();
					metadata = new HashMap<String, String>();
				}
			}

			// The password is decoded only after every column has been read, with the same second
			// argument, 1, that the write paths pass to passwordEncode. A stored empty password
			// reaches passwordDecode as an empty string.
			login_pw = QCL_DatabaseUtil.passwordDecode(login_pw, 1);
			// This constructor takes the fields in a different order from the one used in
			// getServerInfoFromNode: the remember flag comes before port and SSL, and the password
			// after them. The tenth argument is always an empty string here.
			server =  new QCL_Server(id, hostname, ip, login_id, login_mode,
					system_port, useSsl, login_pw, localip,
					"", ddns, internetip, login_refresh_time, webdav_port,
					last_login, photoAutoUploadPath, nasUid,
					firmwareVersion, mac0,
					internal_http_port, internal_https_port,
					external_http_port, external_https_port,
					last_connect_address, last_connect_port,
					already_try_address_list, connect_list, last_connect_type,
					rememberLoginFirstPriority,
					login_first_priority);
			server.setFirmwareNumber(firmwareNumber);
			server.setFirmwareBuild(firmwareBuild);
			server.setUniqueID(unique_id);
			server.setPairID(pair_id);
			// mac_list must not be NULL, since ConverStringToMacArrayList calls isEmpty on it. A
			// NULL here throws after the constructor, so the setters that follow are not applied.
			server.setMacList(ConverStringToMacArrayList(mac_list));
			server.setSystemPort(system_port_without_SSL);
			server.setSystemSSLPort(system_port_with_SSL);
			server.setWebPort(web_port);
			server.setWebSSLPort(web_ssl_port);
			server.setUseAutoPort(use_auto_port);
			server.setUserInputInternalPort(user_input_internal_port);
			server.setUserInputExternalPort(user_input_external_port);
			server.setHostUseInputPortMode(user_input_port_mode);
			server.setModelName(model_name);
			server.setInternalModelName(internal_model_name);
			server.setDisplayModelName(display_model_name);
			server.setIsQGenie(is_qgenie);
			server.setIsGuestLogin(is_guest_login);
			server.setUnknownDomainIP(unknown_domianip);
			server.setSystemCmdProcessFailed(system_cmd_process_failed);
			server.setUserHome(user_home);
			server.setEnableAutoUpload(qsync);
			server.setQsyncFolderEnable(qsync_folder);
			server.setQsyncVersion(qsync_ver);
			server.setSslCertificatePass(ssl_certificate_stored);
			server.setPairStatus(pair_status);
			server.setUnpairStatus(unpair_status);
			server.setNeedToUpdatePairAtNextLogin(need_to_update_pair_at_next_login);
			server.setQtoken(qtoken);
			server.setGroupUID(group_uid);
			server.setTVRemoteServer(tv_remote_devices);
			server.setOpeninServer(is_openin_nas);
			server.setOpeninUploadPath(openin_upload_path);
			server.setHasSSLLoginPass(has_ssl_login_pass);
			server.setNasUserId(NasUserUid);
			server.setIsNewServer(is_newserver);
			server.setIsSupportSleepMode(is_support_sleep_mode);
			server.setCheckFileSystemRemind(is_check_file_system_not_show_again);
			server.setMonitorFolderServer(is_monitorfolder_nas);
			server.setMonitorFolderUploadPath(monitorfolder_upload_path);
			server.setMonitorFolderUploadDisplayPath(monitorfolderUploadDisplayPath);
			server.setPhotoAutoUploadDisplayPath(photoAutoUploadDisplayPath);
			server.setOpeninUploadDisplayPath(opneinUploadDisplayPath);
			server.setQid(qid);
			server.setDeviceId(deviceId);
			server.setCloudDeviceBelongType(cloudDeviceType);
			server.setFunctionBit(functionBit);
			server.setCuid(cuid);
			server.setRecycle(isRecycle);
			// setMetaData receives the map read above, which is empty when the column is missing
			// or the blob was NULL, empty or unreadable.
			server.setMetaData(metadata);
			server.setTryDefaultPort(tryDefaultPort);
			server.setQtsHeroServer(isQtsHeroServer);
			server.setHostType(hostType);
			server.setOrganizationId(organizationId);
			server.setOrganizationName(organizationName);
			server.setDeviceName(deviceName);
			server.setMyqnapcloudLinkEnable(myqnapcloudLinkEnable);
			server.setPWUIShown(passwordUIShown);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return server;
	}

	/**
	 * Returns null when the group query gives no cursor or no row. When the first row has an empty
	 * group uid, guid is tried as a unique id instead; if that finds nothing, the first row read
	 * remains the result. For example, a guid g whose first row has no group uid, but whose
	 * unique-id query finds a row, returns that row.
	 */
	private QCL_Server getServerByGroupUid(String guid) {
		QCL_Server server = null;
		try {

			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(
					context, databaseName, null, databaseVersion);
			Cursor cursor = dbManager.queryByGroupUID(guid);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						server = getServerInfo(cursor);
						if (server.getGroupUID().equals("")) {// force query by unique_id if GroupUID is empty.
							// The first cursor is closed and cleared before the second query, so
							// the finally block closes only the cursor still open.
							cursor.close();
							cursor = null;
							cursor = dbManager.queryByUniqueId(guid);
							if (cursor != null && cursor.moveToFirst()) {
								server = getServerInfo(cursor);
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			dbManager.close();

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return server;
	}


	synchronized public boolean updateServerCheckFileSystemRemind(String userId, QCL_Server server) {
		return updateServerCheckFileSystemRemindDB(userId, server, true);
	}

	/**
	 * Writes only is_check_file_system_not_show_again for the given id, passing isGroupId as the
	 * manager's third update argument; the public entry passes true. Returns false for an empty
	 * id, a null server or an exception.
	 */
	private boolean updateServerCheckFileSystemRemindDB(String id, QCL_Server server,
													 boolean isGroupId) {
		if (id == null || id.equals("") || server == null) {
			return false;
		}

		try {

			ContentValues values = new ContentValues();
			boolean cfs = server.isCheckFileSystemRemind();
			DebugLog.log("Controller IS_CFS_NOT_SHOW_AGAIN = " + cfs);
			values.put("is_check_file_system_not_show_again", cfs);
			QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(
					context, databaseName, null, databaseVersion);
			dbManager.update(values, id, isGroupId);
			dbManager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return false;
	}

	/**
	 * Orders servers by modified time in descending text order: compare returns the reverse of a
	 * case-insensitive lexical comparison. The order is purely textual, so 9 sorts before 10. Any
	 * element that is not a QCL_Server, or has a null time, throws. As an inner class, each
	 * instance holds a reference to its QBW_ServerController.
	 */
	class DateModifiedComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			QCL_Server server1 = (QCL_Server) object1;
			QCL_Server server2 = (QCL_Server) object2;

			String date1 = server1.getModifiedTime();
			String date2 = server2.getModifiedTime();

			return date2.toLowerCase().compareTo(date1.toLowerCase());
		}

	}

}
