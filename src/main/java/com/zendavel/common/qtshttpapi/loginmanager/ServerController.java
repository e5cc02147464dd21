/*
 * Keeps the list of saved server records, plus one auto-login server ID and one Qsync server ID,
 * either in SQLite through the database manager classes or in three DOM-parsed XML files:
 * server.xml, gloable.xml and qsync.xml. The constructor picks the backend from the app package
 * name. Each public synchronized method then hands off to a private FromDB/ToDB or FromXML/ToXML
 * twin. Stored passwords go through DatabaseUtil.passwordEncode and passwordDecode, keyed by the
 * stored security version. init() compares the stored security, database and transfer-status
 * versions with this code's own, runs the matching upgrade or downgrade step and records the
 * outcome in static fields shared by every instance. In XML mode a record is updated by deleting
 * its Server element and appending a rebuilt one.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.common.sqldatabase.AutoLoginServerDatabaseManager;
import com.zendavel.common.sqldatabase.QsyncServerDatabaseManager;
import com.zendavel.common.sqldatabase.GlobalValueDatabaseManager;
import com.zendavel.common.sqldatabase.DownloadDatabase;
import com.zendavel.common.sqldatabase.DownloadDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabase;
import com.zendavel.common.sqldatabase.UploadDatabase;
import com.zendavel.common.sqldatabase.UploadDatabaseManager;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.common.util.DialogManager;
import com.zendavel.common.R;
import com.zendavel.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;



/**
 * Reads and writes the auto-login and Qsync server settings and updates stored server
 * records, either in the database or in XML files.
 */

public class ServerController {

    /**
     * Version handed to every database manager when the package selects database mode. init and
     * the database-version upgrade and downgrade methods compare against and store a literal 4,
     * which has the same value but is not read from this constant.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Song cache count used when the song_cache_number column is missing in getServerFromDB.
     * getServerNodeInfo writes this value into every XML Server element, whatever the record
     * holds.
     */
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";
    /**
     * Security version this code stores. init compares it with the stored one to decide between
     * upgrade and downgrade. The upgrade, downgrade and setSecurityVersion paths then record it,
     * so the next init sees matching versions.
     */
    private static final int SECURITY_VERSION = 1;
    /**
     * Public status codes. They have the same values as the private STATUS_*_VERSION constants
     * that init assigns, so callers of getStatus can compare against these.
     */
    public static final int STATUS_DOWNGRADE = 2;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    private static final String TAG = "ServerController - ";
    /**
     * Static, so one value is shared by every ServerController. init sets it to one of the
     * STATUS_*_VERSION codes and getStatus returns it.
     */
    private static int securityStatus = 0;
    /**
     * Set by init from the database-version comparison. Like securityStatus, it is static and
     * outlives any single instance.
     */
    private static int databaseStatus = 0;
    /**
     * Set by init only for the three packages that run the transfer-status check; otherwise it
     * keeps its previous value.
     */
    private static int transferStatus = 0;
    /**
     * Static, so isInited reports true for any instance once any instance has finished init.
     */
    private static boolean inited = false;
    /**
     * True only while init runs; init clears it again just before returning.
     */
    private static boolean initing = false;

    /**
     * Name of the server list file used in XML mode. Most methods pass the literal "server.xml"
     * instead of this field, so a rename has to change both.
     */
    private final String SERVER_LIST_PATH = "server.xml";

    /**
     * gloable.xml holds the AutoLogin, securityVersion and databaseVersion elements under a
     * gloableValue root.
     */
    private final String GLOABLE_VALUE_PATH = "gloable.xml";
    /**
     * qsync.xml holds the QsyncServer element under a qsyncValue root.
     */
    private final String QSYNC_VALUE_PATH = "qsync.xml";

    /**
     * Used for every file, database and resource access. getAppName also checks it for null before
     * reading the package name.
     */
    private Context context                 = null;
    /**
     * Selects the backend for every dispatching method. Set in the constructor and forced to true
     * by the three-argument constructor.
     */
    private boolean usingDatabase           = false;
    /**
     * SQLite database name given to each database manager. It stays "" in XML mode.
     */
    private String databaseName             = "";
    private int databaseVersion             = 1;

    /**
     * Chooses the backend once per instance. The comparison is case-insensitive, and the package
     * name is fetched again for each branch.
     */
    public ServerController(Context context){
        this.context = context;

        // Six package names turn on database mode, each with its own database name, all using
        // DATABASE_VERSION.
        if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic")){
            usingDatabase = true;
            databaseName = "qmusic_db";
            databaseVersion = DATABASE_VERSION;
        }else if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")){
            usingDatabase = true;
            databaseName = "qhoto_db";
            databaseVersion = DATABASE_VERSION;
        }else if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")){
            usingDatabase = true;
            databaseName = "qvideo_db";
            databaseVersion = DATABASE_VERSION;
        }else if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphotohd")){
            usingDatabase = true;
            databaseName = "qhotohd_db";
            databaseVersion = DATABASE_VERSION;
        }else if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanager")){
            usingDatabase = true;
            databaseName = "qmanager_universal_db";
            databaseVersion = DATABASE_VERSION;
        }else if(HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmanagerhd")){
            usingDatabase = true;
            databaseName = "qmanagerhd_db";
            databaseVersion = DATABASE_VERSION;
        }else{
            // Any other package uses the XML files. Each missing file is created empty, and the
            // XML readers treat empty content (length 0) as "nothing stored yet".
            usingDatabase = false;
            if(!FileController.isFileExist(context, SERVER_LIST_PATH))
                FileController.write(context, SERVER_LIST_PATH, "");
            if(!FileController.isFileExist(context, GLOABLE_VALUE_PATH))
                FileController.write(context, GLOABLE_VALUE_PATH, "");
            if(!FileController.isFileExist(context, QSYNC_VALUE_PATH))
                FileController.write(context, QSYNC_VALUE_PATH, "");
        }
    }

    /**
     * Runs the package-based constructor first, which can create the empty XML files for other
     * packages. It then forces database mode with the given name and version, whatever the package
     * is.
     */
    public ServerController(Context context,String databaseName,int databaseVersion){
        this(context);
        usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /*===========================================================================================================
     * helper method
     * ===========================================================================================================
     */
    private String ConverIPListToString(HashMap<String,String> list){
        String convertString = "";
        for( Map.Entry<String, String> entry : list.entrySet() ){
            convertString = convertString + entry.getValue() + ";";
        }
        return convertString;
    }
    private String ConverIPListToString(ArrayList<String> list){
        // Same format as the map overload, but keeps list order. For example, [a, b] gives "a;b;".
        String convertString = "";
        for( String ip : list ){
            convertString = convertString + ip + ";";
        }
        return convertString;
    }
    private ArrayList<String> ConverStringToMacArrayList(String macListString){
        // Splits a stored mac_list string back into entries. String.split drops trailing empty
        // parts, so "aa;bb;" becomes [aa, bb], and "" returns an empty list without splitting.
        ArrayList<String> listNew = new ArrayList<String>();
        if(!macListString.isEmpty()) {
            String[] iplist = macListString.split(";");

            for (int i = 0; i < iplist.length; i++) {
                listNew.add(iplist[i]);
            }
            // When the input is only separators, such as ";;", split returns an empty array, and
            // the raw string is kept as the single entry.
            if (listNew.size() == 0) {
                listNew.add(macListString);
            }
            return listNew;
        }
        else return listNew;
    }

    public String ConverMacListToString(ArrayList<String> macList) {
        // Used when mac_list is written to the database. Each entry gets a trailing ';', so [aa,
        // bb] gives "aa;bb;", which ConverStringToMacArrayList turns back into [aa, bb].
        String convertString = "";
        for( String mac : macList ){
            convertString = convertString + mac + ";";
        }
        return convertString;
    }

    public synchronized Server getServer(String serverID) {
        // The database path matches the row against unique_id, or against _id when that column is
        // missing. The XML path matches the ID element of a Server node.
        return usingDatabase ? getServerFromDB(serverID) : getServerFromXML(serverID);
    }

    /*===========================================================================================================
     * database methods
     * ===========================================================================================================
     */
    private Server getServerFromDB(String serverID){
        // Stays null for a null or empty ID, a null cursor, no row, a row whose key differs from
        // serverID, or any exception while reading the row.
        Server server = null;
        if (serverID != null && !serverID.equals("")) {
            // A new manager is opened for each call and closed at the end, whatever the outcome.
            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = serverListDBManager.query(serverID);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The unique_id column is preferred. Tables without it fall back to the
                        // integer _id, turned into a string, so "7" can match a request for "7".
                        String id = (cursor.getColumnIndex("unique_id")!=-1)?cursor.getString(cursor.getColumnIndex("unique_id")):String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                        // The row is used only if its key equals serverID exactly. Otherwise the
                        // method returns null even though the query returned a row.
                        if (id.equals(serverID)) {
                            // Each column below is optional. If the table lacks it, getColumnIndex
                            // returns -1 and the default shown is kept, such as port "8080",
                            // ssl_login "0" and system_ssl_port "443".
                            String serverUniqueID = "";
                            if(cursor.getColumnIndex("unique_id") != -1) {
                                serverUniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
                            }
                            String serverPairID = "";
                            if(cursor.getColumnIndex("pair_id") != -1) {
                                serverPairID = cursor.getString(cursor.getColumnIndex("pair_id"));
                            }
                            String serverName = "";
                            if(cursor.getColumnIndex("name") != -1) {
                                serverName = cursor.getString(cursor.getColumnIndex("name"));
                            }
                            String serverHost = "";
                            if(cursor.getColumnIndex("hostip") != -1) {
                                serverHost = cursor.getString(cursor.getColumnIndex("hostip"));
                            }
                            String external_ip = "";
                            if(cursor.getColumnIndex("internetip") != -1) {
                                external_ip = cursor.getString(cursor.getColumnIndex("internetip"));
                            }
                            String local_ips = "";
                            if(cursor.getColumnIndex("localip") != -1) {
                                local_ips = cursor.getString(cursor.getColumnIndex("localip"));
                            }
                            String mycloudnas = "";
                            if(cursor.getColumnIndex("mycloudnas") != -1) {
                                mycloudnas = cursor.getString(cursor.getColumnIndex("mycloudnas"));
                            }
                            String ddns = "";
                            if(cursor.getColumnIndex("ddns") != -1) {
                                ddns = cursor.getString(cursor.getColumnIndex("ddns"));
                            }
                            String username = "";
                            if(cursor.getColumnIndex("login_id") != -1) {
                                username = cursor.getString(cursor.getColumnIndex("login_id"));
                            }
                            String password = "";
                            if(cursor.getColumnIndex("login_password") != -1) {
                                password = cursor.getString(cursor.getColumnIndex("login_password"));
                            }
                            String rememberPassword = "";
                            if(cursor.getColumnIndex("remember_password") != -1) {
                                rememberPassword = cursor.getString(cursor.getColumnIndex("remember_password"));
                            }
                            String useSSL = "0";
                            if(cursor.getColumnIndex("ssl_login") != -1) {
                                useSSL = cursor.getString(cursor.getColumnIndex("ssl_login"));
                            }
                            String port = "8080";
                            if(cursor.getColumnIndex("port") != -1) {
                                port = cursor.getString(cursor.getColumnIndex("port"));
                            }
                            String modifiedTime = "";
                            if(cursor.getColumnIndex("time_used") != -1) {
                                modifiedTime = cursor.getString(cursor.getColumnIndex("time_used"));
                            }
                            String systemPort = "8080";
                            if(cursor.getColumnIndex("system_port") != -1) {
                                systemPort = cursor.getString(cursor.getColumnIndex("system_port"));
                            }
                            String systemSSLPort = "443";
                            if(cursor.getColumnIndex("system_ssl_port") != -1) {
                                systemSSLPort = cursor.getString(cursor.getColumnIndex("system_ssl_port"));
                            }
                            String webPort = "80";
                            if(cursor.getColumnIndex("web_port") != -1) {
                                webPort = cursor.getString(cursor.getColumnIndex("web_port"));
                            }
                            String webSSLPort = "8081";
                            if(cursor.getColumnIndex("web_ssl_port") != -1) {
                                webSSLPort = cursor.getString(cursor.getColumnIndex("web_ssl_port"));
                            }
                            String webDavPort = "80";
                            if(cursor.getColumnIndex("webdav_port") != -1) {
                                webDavPort = cursor.getString(cursor.getColumnIndex("webdav_port"));
                            }
                            String loginRefresh = "";
                            if(cursor.getColumnIndex("login_refresh") != -1) {
                                loginRefresh = cursor.getString(cursor.getColumnIndex("login_refresh"));
                            }
                            // The cache count is read here but is not passed to the Server built
                            // below.
                            String songCacheNumber = DEFAULT_SONG_CACHE_NUMBER;
                            if(cursor.getColumnIndex("song_cache_number") != -1) {
                                songCacheNumber = cursor.getString(cursor.getColumnIndex("song_cache_number"));
                            }
                            String photoAutoUploadPath = "";
                            if(cursor.getColumnIndex("photo_auto_upload_path") != -1) {
                                photoAutoUploadPath = cursor.getString(cursor.getColumnIndex("photo_auto_upload_path"));
                            }
                            String nas_uid = "";
                            if(cursor.getColumnIndex("nas_uid") != -1) {
                                nas_uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
                            }
                            String FWversion = "";
                            if(cursor.getColumnIndex("fw_version") != -1) {
                                FWversion = cursor.getString(cursor.getColumnIndex("fw_version"));
                            }
                            String MAC0 = "";
                            if(cursor.getColumnIndex("mac0") != -1) {
                                MAC0 = cursor.getString(cursor.getColumnIndex("mac0"));
                            }
                            String macList = "";
                            if(cursor.getColumnIndex("mac_list") != -1) {
                                macList = cursor.getString(cursor.getColumnIndex("mac_list"));
                            }
                            int internalHttpPort = 8080;
                            if(cursor.getColumnIndex("internal_http_port") != -1) {
                                // Numeric columns go through Integer.parseInt. A value it cannot
                                // parse throws, the catch below logs it, and the method returns
                                // null, because server is only assigned after every column has
                                // been read.
                                internalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
                            }
                            int internalHttpsPort = 8080;
                            if(cursor.getColumnIndex("internal_https_port") != -1) {
                                internalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
                            }
                            int externalHttpPort = 8080;
                            if(cursor.getColumnIndex("external_http_port") != -1) {
                                externalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
                            }
                            int externalHttpsPort = 8080;
                            if(cursor.getColumnIndex("external_https_port") != -1) {
                                externalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));
                            }
                            String lastConnectAddr = "";
                            if(cursor.getColumnIndex("last_connect_address") != -1) {
                                lastConnectAddr = cursor.getString(cursor.getColumnIndex("last_connect_address"));
                            }
                            String lastConnectPort = "";
                            if(cursor.getColumnIndex("last_connect_port") != -1) {
                                lastConnectPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
                            }
                            String alreadyTryList = "";
                            if(cursor.getColumnIndex("already_try_address_list") != -1) {
                                alreadyTryList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
                            }
                            String connectList = "";
                            if(cursor.getColumnIndex("connect_list") != -1) {
                                connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
                            }
                            int lastConnectType = -1;
                            if(cursor.getColumnIndex("last_connect_type") != -1) {
                                lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
                            }
                            boolean rememberLoginFirstPriority = false;
                            if(cursor.getColumnIndex("remember_login_first_priority") != -1) {
                                // Flag columns count as true only when the stored string is
                                // exactly "1". Any other text, such as "0" or "true", reads as
                                // false.
                                if (cursor.getString(cursor.getColumnIndex("remember_login_first_priority")).equals("1"))
                                    rememberLoginFirstPriority = true;
                                else
                                    rememberLoginFirstPriority = false;
                            }
                            boolean useAutoPort = false;
                            if (cursor.getColumnIndex("use_auto_port") != -1){
                                if (cursor.getString(cursor.getColumnIndex("use_auto_port")).equals("1"))
                                    useAutoPort = true;
                                else
                                    useAutoPort = false;
                            }

                            String userInputInternalPort = "8080";
                            if (cursor.getColumnIndex("user_input_internal_port") != -1){
                                userInputInternalPort = cursor.getString(cursor.getColumnIndex("user_input_internal_port"));
                            }
                            String userInputExternalPort = "8080";
                            if (cursor.getColumnIndex("user_input_external_port") != -1){
                                userInputExternalPort = cursor.getString(cursor.getColumnIndex("user_input_external_port"));
                            }
                            int hostUseInputPortMode = 0;
                            if (cursor.getColumnIndex("user_input_port_mode") != -1){
                                hostUseInputPortMode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_input_port_mode")));
                            }
                            String modelName = "";
                            if (cursor.getColumnIndex("model_name") != -1){
                                modelName = cursor.getString(cursor.getColumnIndex("model_name"));
                            }
                            String internalModelName = "";
                            if (cursor.getColumnIndex("internal_model_name") != -1){
                                internalModelName = cursor.getString(cursor.getColumnIndex("internal_model_name"));
                            }
                            String displayModelName = "";
                            if (cursor.getColumnIndex("display_model_name") != -1){
                                displayModelName = cursor.getString(cursor.getColumnIndex("display_model_name"));
                            }
                            boolean isQGenie = false;
                            if (cursor.getColumnIndex("is_qgenie") != -1){
                                if (cursor.getString(cursor.getColumnIndex("is_qgenie")).equals("1"))
                                    isQGenie = true;
                                else
                                    isQGenie = false;
                            }
                            boolean isGuestLogin = false;
                            if (cursor.getColumnIndex("is_guest_login") != -1){
                                if (cursor.getString(cursor.getColumnIndex("is_guest_login")).equals("1"))
                                    isGuestLogin = true;
                                else
                                    isGuestLogin = false;
                            }

                            int loginFirstPriority = 0;
                            if(cursor.getColumnIndex("login_first_priority") != -1) {
                                loginFirstPriority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("login_first_priority")));
                            }
                            // Unlike most flags, this one defaults to true when the column is
                            // missing. user_home below does the same.
                            boolean isUnknownIp = true;
                            if(cursor.getColumnIndex("unknown_domainip") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1"))
                                    isUnknownIp = true;
                                else
                                    isUnknownIp = false;
                            }

                            boolean isSystemCmdProcessFailed = false;
                            if(cursor.getColumnIndex("system_cmd_process_failed") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1"))
                                    isSystemCmdProcessFailed = true;
                                else
                                    isSystemCmdProcessFailed = false;
                            }
                            boolean isUserHome = true;
                            if(cursor.getColumnIndex("user_home") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("user_home")).equals("1"))
                                    isUserHome = true;
                                else
                                    isUserHome = false;
                            }
                            boolean isEnableQsync = false;
                            if(cursor.getColumnIndex("qsync") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("qsync")).equals("1"))
                                    isEnableQsync =  true;
                                else
                                    isEnableQsync = false;
                            }
                            boolean isSslcertificateStored = false;
                            if(cursor.getColumnIndex("ssl_certificate_stored") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("ssl_certificate_stored")).equals("1"))
                                    isSslcertificateStored =  true;
                                else
                                    isSslcertificateStored = false;
                            }

                            int pairStatus = 0;
                            if(cursor.getColumnIndex("pair_status") != -1) {
                                pairStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("pair_status")));
                            }
                            int unpairStatus = 0;
                            if(cursor.getColumnIndex("unpair_status") != -1) {
                                unpairStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("unpair_status")));
                            }
                            boolean needToUpdatePairAtNextLogin = false;
                            if(cursor.getColumnIndex("need_to_update_pair_at_next_login") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("need_to_update_pair_at_next_login")).equals("1"))
                                    needToUpdatePairAtNextLogin =  true;
                                else
                                    needToUpdatePairAtNextLogin = false;
                            }
                            String qtoken = "";
                            if(cursor.getColumnIndex("qtoken") != -1) {
                                qtoken = cursor.getString(cursor.getColumnIndex("qtoken"));
                            }

                            // The stored password is decoded with the security version recorded
                            // now. This is why init re-encodes records when that version changes.
                            server = new Server(id, serverName, serverHost, username, rememberPassword, port, useSSL, DatabaseUtil.passwordDecode(password, getSecurityVersion()), local_ips,
                                            mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nas_uid, FWversion,
                                            MAC0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
                            // Overrides whatever ID the constructor stored with the raw unique_id
                            // column, which is "" when the table has no such column.
                            server.setUniqueID(serverUniqueID);
                            server.setPairID(serverPairID);
                            // mac_list is turned back into a list through
                            // ConverStringToMacArrayList, the inverse of the ConverMacListToString
                            // format used when writing.
                            server.setMacList(ConverStringToMacArrayList(macList));
                            server.setSystemPort(systemPort);
                            server.setSystemSSLPort(systemSSLPort);
                            server.setWebPort(webPort);
                            server.setWebSSLPort(webSSLPort);
                            server.setUseAutoPort(useAutoPort);
                            server.setUserInputInternalPort(userInputInternalPort);
                            server.setUserInputExternalPort(userInputExternalPort);
                            server.setHostUseInputPortMode(hostUseInputPortMode);
                            server.setModelName(modelName);
                            server.setInternalModelName(internalModelName);
                            server.setDisplayModelName(displayModelName);
                            server.setIsQGenie(isQGenie);
                            server.setIsGuestLogin(isGuestLogin);
                            server.setUnknownDomainIP(isUnknownIp);
                            server.setSystemCmdProcessFailed(isSystemCmdProcessFailed);
                            server.setUserHome(isUserHome);
                            server.setEnableQsync(isEnableQsync);
                            server.setSslCertificatePass(isSslcertificateStored);
                            server.setPairStatus(pairStatus);
                            server.setUnpairStatus(unpairStatus);
                            server.setNeedToUpdatePairAtNextLogin(needToUpdatePairAtNextLogin);
                            server.setQtoken(qtoken);
                        }
                    }
                }catch(Exception e){
                    // Exceptions are only logged, so callers cannot tell a read failure from a
                    // missing server; both give null.
                    DebugLog.log(e);
                }
                // Closed after the try block, so the cursor is released on the exception path too.
                cursor.close();
            }
            serverListDBManager.close();
        }
        return server;
    }

    private Server getServerFromXML(String serverID) {
        String xml;
        // Returns null for an empty ID, an empty or unparseable server.xml, or no Server element
        // whose unique ID equals serverID.
        Server server = null;

        if (serverID == null || serverID.equals(""))
            return null;

        try {
            xml = FileController.read(context, "server.xml");

            if (xml.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xml));
                Document doc = db.parse(inStream);

                // Read once before the loop. getQsyncServerId is synchronized on this same
                // instance, which getServer already holds, so the call re-enters the lock instead
                // of blocking.
                String qsyncServerID = getQsyncServerId();
                NodeList serverNodeList = doc.getElementsByTagName("Server");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {

                        // Each Server element is turned into a full record before its ID is
                        // compared, so one element with bad data can only affect its own record.
                        Server serverInfo = getServerInfoFromNode(serverNodeList.item(i));
                        // get the server's unique ID
                        String name = serverInfo.getUniqueID();

                        if (name.equals(serverID)) {
                            // The XML parser never sets the Qsync flag, so it is derived here by
                            // comparing with the ID stored in qsync.xml, or in server.xml when
                            // qsync.xml is empty.
                            if (qsyncServerID != null) {
                                if (serverInfo.getUniqueID().equals(qsyncServerID)) {
                                    serverInfo.setEnableQsync(true);
                                }
                            }
                            // A copy built with the copy constructor is returned, and the loop
                            // stops at the first match, so duplicate IDs later in the file are
                            // ignored.
                            server = new Server(serverInfo);

                            break;
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        }
        return server;
    }

    public Server getServerByUniqueID(String serverUniqueID) {
        // Unlike getServer, this method is not synchronized and always reads the database, even
        // when the instance is in XML mode.
        Server server = null;
        String uniqueID;
        String name;
        String host;
        String ddns;
        String localIPs;
        String mycloudnas;
        String publicIP;
        String userName;
        String password;
        String rememberPassword;
        String port;
        String useSSL;
        String timeUsed;
        String systemPort;
        String systemSSLPort;
        String webPort;
        String webSSLPort;
        String webDAVPort;
        String nas_uid;
        String FWversion;
        String MAC0;
        String auth_SID;
        int internalHttpPort;
        int internalHttpsPort;
        int externalHttpPort;
        int externalHttpsPort;
        String lastConnectAddr;
        String lastConnectPort;
        String alreadyTryList;
        String connectList;
        int lastConnectType;
        boolean isRememberFirstPrioroty;
        boolean isUseAutoPort;
        String photoAutoUploadPath;
        String userInputInternalPort;
        String userInputExternalPort;
        int hostUseInputPortMode;
        String modelName;
        String internalModelName;
        String displayModelName;
        boolean isQGenie;
        boolean useGuestLogin;
        int loginFirstPriority;
        boolean isUnknownIp;
        boolean systemCmdProcessFailed;
        boolean isUserHome;
        boolean isEnableQsync;
        boolean isSslcertificateStored;
        int pairStatus;
        int upairStatus;
        boolean needToUpdatePairAtNextLogin;
        String qtoken;

        // Null or empty IDs return null before any database manager is opened.
        if (serverUniqueID == null || serverUniqueID.equals(""))
            return null;

        ServerListDatabaseManager mgr = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        // The row is selected by queryByUniqueId. The ID check below still rejects a row whose key
        // differs.
        Cursor c = mgr.queryByUniqueId(serverUniqueID);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // When the table has no unique_id column, _id is read as a string, so the
                    // match works on the numeric ID text.
                    if (c.getColumnIndex("unique_id") != -1) {
                        uniqueID = c.getString(c.getColumnIndex("unique_id"));
                    } else {
                        uniqueID = c.getString(c.getColumnIndex("_id"));
                    }

                    // Only an exact match is used. A mismatched row leaves server null, and the
                    // cursor and manager are still closed.
                    if (uniqueID.equals(serverUniqueID)) {
                        if (c.getColumnIndex("unique_id") != -1) {
                            c.getString(c.getColumnIndex("unique_id"));
                        }
                        String pairID = "";
                        if (c.getColumnIndex("pair_id") != -1) {
                            pairID = c.getString(c.getColumnIndex("pair_id"));
                        }

                        // Defaults match getServerFromDB: "8080" for port, "0" for SSL, "443" for
                        // the system SSL port, "80" for the web and WebDAV ports, and "8081" for
                        // the web SSL port.
                        name = "";
                        host = "";
                        ddns = "";
                        localIPs = "";
                        mycloudnas = "";
                        publicIP = "";
                        port = "8080";
                        useSSL = "0";
                        password = "";
                        rememberPassword = "";
                        userName = "";
                        systemPort = "8080";
                        systemSSLPort = "443";
                        webPort = "80";
                        webSSLPort = "8081";
                        webDAVPort = "80";
                        timeUsed = "";
                        photoAutoUploadPath = "";
                        nas_uid = "";
                        FWversion = "";
                        MAC0 = "";
                        auth_SID = "";
                        lastConnectAddr = "";
                        lastConnectPort = "";
                        alreadyTryList = "";
                        connectList = "";
                        qtoken = "";

                        if (c.getColumnIndex("name") != -1) {
                            name = c.getString(c.getColumnIndex("name"));
                        }

                        if (c.getColumnIndex("hostip") != -1) {
                            host = c.getString(c.getColumnIndex("hostip"));
                        }

                        if (c.getColumnIndex("internetip") != -1) {
                            publicIP = c.getString(c.getColumnIndex("internetip"));
                        }

                        if (c.getColumnIndex("localip") != -1) {
                            localIPs = c.getString(c.getColumnIndex("localip"));
                        }

                        if (c.getColumnIndex("mycloudnas") != -1) {
                            mycloudnas = c.getString(c.getColumnIndex("mycloudnas"));
                        }

                        if (c.getColumnIndex("ddns") != -1) {
                            ddns = c.getString(c.getColumnIndex("ddns"));
                        }

                        if (c.getColumnIndex("login_id") != -1) {
                            userName = c.getString(c.getColumnIndex("login_id"));
                        }

                        if (c.getColumnIndex("login_password") != -1) {
                            password = c.getString(c.getColumnIndex("login_password"));
                        }

                        if (c.getColumnIndex("remember_password") != -1) {
                            rememberPassword = c.getString(c.getColumnIndex("remember_password"));
                        }

                        if (c.getColumnIndex("ssl_login") != -1) {
                            useSSL = c.getString(c.getColumnIndex("ssl_login"));
                        }

                        if (c.getColumnIndex("port") != -1) {
                            port = c.getString(c.getColumnIndex("port"));
                        }

                        if (c.getColumnIndex("time_used") != -1) {
                            timeUsed = c.getString(c.getColumnIndex("time_used"));
                        }

                        if (c.getColumnIndex("system_port") != -1) {
                            systemPort = c.getString(c.getColumnIndex("system_port"));
                        }

                        if (c.getColumnIndex("system_ssl_port") != -1) {
                            systemSSLPort = c.getString(c.getColumnIndex("system_ssl_port"));
                        }

                        if (c.getColumnIndex("web_port") != -1) {
                            webPort = c.getString(c.getColumnIndex("web_port"));
                        }

                        if (c.getColumnIndex("web_ssl_port") != -1) {
                            webSSLPort = c.getString(c.getColumnIndex("web_ssl_port"));
                        }

                        if (c.getColumnIndex("webdav_port") != -1) {
                            webDAVPort = c.getString(c.getColumnIndex("webdav_port"));
                        }

                        if (c.getColumnIndex("login_refresh") != -1) {
                            // The login_refresh column is held in auth_SID and passed as the
                            // loginRefresh constructor argument.
                            auth_SID = c.getString(c.getColumnIndex("login_refresh"));
                        }

                        if (c.getColumnIndex("song_cache_number") != -1) {
                            c.getString(c.getColumnIndex("song_cache_number"));
                        }

                        if (c.getColumnIndex("photo_auto_upload_path") != -1) {
                            photoAutoUploadPath = c.getString(c.getColumnIndex("photo_auto_upload_path"));
                        }

                        if (c.getColumnIndex("nas_uid") != -1) {
                            nas_uid = c.getString(c.getColumnIndex("nas_uid"));
                        }

                        if (c.getColumnIndex("fw_version") != -1) {
                            FWversion = c.getString(c.getColumnIndex("fw_version"));
                        }

                        if (c.getColumnIndex("mac0") != -1) {
                            MAC0 = c.getString(c.getColumnIndex("mac0"));
                        }

                        String macList = "";
                        if (c.getColumnIndex("mac_list") != -1) {
                            macList = c.getString(c.getColumnIndex("mac_list"));
                        }


                        internalHttpPort = 8080;
                        if (c.getColumnIndex("internal_http_port") != -1) {
                            // An unparseable port text throws, the outer catch logs it, and the
                            // method returns null.
                            internalHttpPort = Integer.parseInt(c.getString(c.getColumnIndex("internal_http_port")));
                        }

                        internalHttpsPort = 8080;
                        if (c.getColumnIndex("internal_https_port") != -1) {
                            internalHttpsPort = Integer.parseInt(c.getString(c.getColumnIndex("internal_https_port")));
                        }

                        externalHttpPort = 8080;
                        if (c.getColumnIndex("external_http_port") != -1) {
                            externalHttpPort = Integer.parseInt(c.getString(c.getColumnIndex("external_http_port")));
                        }

                        externalHttpsPort = 8080;
                        if (c.getColumnIndex("external_https_port") != -1) {
                            externalHttpsPort = Integer.parseInt(c.getString(c.getColumnIndex("external_https_port")));
                        }

                        if (c.getColumnIndex("last_connect_address") != -1) {
                            lastConnectAddr = c.getString(c.getColumnIndex("last_connect_address"));
                        }

                        if (c.getColumnIndex("last_connect_port") != -1) {
                            lastConnectPort = c.getString(c.getColumnIndex("last_connect_port"));
                        }

                        if (c.getColumnIndex("already_try_address_list") != -1) {
                            alreadyTryList = c.getString(c.getColumnIndex("already_try_address_list"));
                        }

                        if (c.getColumnIndex("connect_list") != -1) {
                            connectList = c.getString(c.getColumnIndex("connect_list"));
                        }


                        lastConnectType = -1;
                        if (c.getColumnIndex("last_connect_type") != -1) {
                            lastConnectType = Integer.parseInt(c.getString(c.getColumnIndex("last_connect_type")));
                        }

                        isRememberFirstPrioroty = false;
                        if (c.getColumnIndex("remember_login_first_priority") != -1) {
                            if (c.getString(c.getColumnIndex("remember_login_first_priority")).equals("1")) {
                                isRememberFirstPrioroty = true;
                            } else {
                                isRememberFirstPrioroty = false;
                            }
                        }

                        isUseAutoPort = false;
                        if (c.getColumnIndex("use_auto_port") != -1) {
                            if (c.getString(c.getColumnIndex("use_auto_port")).equals("1")) {
                                isUseAutoPort = true;
                            } else {
                                isUseAutoPort = false;
                            }
                        }

                        userInputInternalPort = "8080";
                        if (c.getColumnIndex("user_input_internal_port") != -1) {
                            userInputInternalPort = c.getString(c.getColumnIndex("user_input_internal_port"));
                        }

                        userInputExternalPort = "8080";
                        if (c.getColumnIndex("user_input_external_port") != -1) {
                            userInputExternalPort = c.getString(c.getColumnIndex("user_input_external_port"));
                        }

                        hostUseInputPortMode = 0;
                        if (c.getColumnIndex("user_input_port_mode") != -1) {
                            hostUseInputPortMode = Integer.parseInt(c.getString(c.getColumnIndex("user_input_port_mode")));
                        }

                        modelName = "";
                        if (c.getColumnIndex("model_name") != -1) {
                            modelName = c.getString(c.getColumnIndex("model_name"));
                        }

                        internalModelName = "";
                        if (c.getColumnIndex("internal_model_name") != -1) {
                            internalModelName = c.getString(c.getColumnIndex("internal_model_name"));
                        }

                        displayModelName = "";
                        if (c.getColumnIndex("display_model_name") != -1) {
                            displayModelName = c.getString(c.getColumnIndex("display_model_name"));
                        }

                        isQGenie = false;
                        if (c.getColumnIndex("is_qgenie") != -1) {
                            if (c.getString(c.getColumnIndex("is_qgenie")).equals("1")) {
                                isQGenie = true;
                            } else {
                                isQGenie = false;
                            }
                        }

                        useGuestLogin = false;
                        if (c.getColumnIndex("is_guest_login") != -1) {
                            if (c.getString(c.getColumnIndex("is_guest_login")).equals("1")) {
                                useGuestLogin = true;
                            } else {
                                useGuestLogin = false;
                            }
                        }

                        loginFirstPriority = 0;
                        if (c.getColumnIndex("login_first_priority") != -1) {
                            loginFirstPriority = Integer.parseInt(c.getString(c.getColumnIndex("login_first_priority")));
                        }

                        isUnknownIp = true;
                        if (c.getColumnIndex("unknown_domainip") != -1) {
                            if (c.getString(c.getColumnIndex("unknown_domainip")).equals("1")) {
                                isUnknownIp = true;
                            } else {
                                isUnknownIp = false;
                            }
                        }

                        systemCmdProcessFailed = false;
                        if (c.getColumnIndex("system_cmd_process_failed") != -1) {
                            if (c.getString(c.getColumnIndex("system_cmd_process_failed")).equals("1")) {
                                systemCmdProcessFailed = true;
                            } else {
                                systemCmdProcessFailed = false;
                            }
                        }

                        isUserHome = true;
                        if (c.getColumnIndex("user_home") != -1) {
                            if (c.getString(c.getColumnIndex("user_home")).equals("1")) {
                                isUserHome = true;
                            } else {
                                isUserHome = false;
                            }
                        }

                        isEnableQsync = false;
                        if (c.getColumnIndex("qsync") != -1) {
                            if (c.getString(c.getColumnIndex("qsync")).equals("1")) {
                                isEnableQsync = true;
                            } else {
                                isEnableQsync = false;
                            }
                        }

                        isSslcertificateStored = false;
                        if (c.getColumnIndex("ssl_certificate_stored") != -1) {
                            if (c.getString(c.getColumnIndex("ssl_certificate_stored")).equals("1")) {
                                isSslcertificateStored = true;
                            } else {
                                isSslcertificateStored = false;
                            }
                        }

                        pairStatus = 0;
                        if (c.getColumnIndex("pair_status") != -1) {
                            pairStatus = Integer.parseInt(c.getString(c.getColumnIndex("pair_status")));
                        }

                        upairStatus = 0;
                        if (c.getColumnIndex("unpair_status") != -1) {
                            upairStatus = Integer.parseInt(c.getString(c.getColumnIndex("unpair_status")));
                        }

                        needToUpdatePairAtNextLogin = false;
                        if (c.getColumnIndex("need_to_update_pair_at_next_login") != -1) {
                            if (c.getString(c.getColumnIndex("need_to_update_pair_at_next_login")).equals("1")) {
                                needToUpdatePairAtNextLogin = true;
                            } else {
                                needToUpdatePairAtNextLogin = false;
                            }
                        }

                        if (c.getColumnIndex("qtoken") != -1) {
                            qtoken = c.getString(c.getColumnIndex("qtoken"));
                        }

                        // Same constructor argument order as getServerFromDB, with the password
                        // decoded under the current security version.
                        server = new Server(uniqueID,
                                name,
                                host,
                                userName,
                                rememberPassword,
                                port,
                                useSSL,
                                DatabaseUtil.passwordDecode(password, getSecurityVersion()),
                                localIPs,
                                mycloudnas,
                                ddns,
                                publicIP,
                                auth_SID,
                                webDAVPort,
                                timeUsed,
                                photoAutoUploadPath,
                                nas_uid,
                                FWversion,
                                MAC0,
                                internalHttpPort,
                                internalHttpsPort,
                                externalHttpPort,
                                externalHttpsPort,
                                lastConnectAddr,
                                lastConnectPort,
                                alreadyTryList,
                                connectList,
                                lastConnectType,
                                isRememberFirstPrioroty,
                                loginFirstPriority);
                        // Uses the requested ID rather than the column value, and the two are
                        // equal once the check above has passed.
                        server.setUniqueID(serverUniqueID);
                        server.setPairID(pairID);
                        server.setMacList(ConverStringToMacArrayList(macList));
                        server.setSystemPort(systemPort);
                        server.setSystemSSLPort(systemSSLPort);
                        server.setWebPort(webPort);
                        server.setWebSSLPort(webSSLPort);
                        server.setUseAutoPort(isUseAutoPort);
                        server.setUserInputInternalPort(userInputInternalPort);
                        server.setUserInputExternalPort(userInputExternalPort);
                        server.setHostUseInputPortMode(hostUseInputPortMode);
                        server.setModelName(modelName);
                        server.setInternalModelName(internalModelName);
                        server.setDisplayModelName(displayModelName);
                        server.setIsQGenie(isQGenie);
                        server.setIsGuestLogin(useGuestLogin);
                        server.setUnknownDomainIP(isUnknownIp);
                        server.setSystemCmdProcessFailed(systemCmdProcessFailed);
                        server.setUserHome(isUserHome);
                        server.setEnableQsync(isEnableQsync);
                        server.setSslCertificatePass(isSslcertificateStored);
                        server.setPairStatus(pairStatus);
                        server.setUnpairStatus(upairStatus);
                        server.setNeedToUpdatePairAtNextLogin(needToUpdatePairAtNextLogin);
                        server.setQtoken(qtoken);

                    }
                }
            } catch (Exception e) {
                // Any failure while reading the row is only logged, and the method returns null.
                DebugLog.log(e);
            }
            c.close();
        }
        mgr.close();
        return server;
    }

    public synchronized ArrayList<Server> getServerList() {
        // In database mode the result is null only when the cursor is null. An empty table gives
        // an empty list. In XML mode an empty file, a parse error or no Server element gives null.
        return usingDatabase ? getServerListFromDB() : getServerListFromXML();
    }

	private ArrayList<Server> getServerListFromDB() {
		// The list is created only once a cursor exists, so a null cursor returns null rather than
		// an empty list.
		ArrayList<Server> list = null;
		ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = serverListDBManager.query();
		if (cursor != null) {
			list = new ArrayList<Server>();
			try {
				// moveToFirst fails on an empty result, so the do/while body never runs on zero
				// rows.
				if (cursor.moveToFirst()) {
					do {
						// Every local is reset on each row, so a column missing from the table
						// keeps its default rather than the previous row's value.
						String local_ips = "";
						String ddns = "";
						String username = "";
						String password = "";
						String id = "";
						String port = "8080";
						String name = "";
						String host = "";
						String use_ssl = "0";
						String external_ip = "";
						String modifiedTime = "";
						String rememberPassword = "";
						String photo_path = "";
						String loginRefresh = "";
						String mycloudnas = "";
						String nas_uid = "";
						String FWversion = "";
						String MAC0 = "";
						String unique_id = "";
						String pair_id = "";
						String system_port = "8080";
						String system_ssl_port = "443";
						String web_port = "80";
						String web_ssl_port = "8081";
						String webdav_port = "80";
						int internal_http_port = 8080;
						int internal_https_port = 8080;
						int external_http_port = 8080;
						int external_https_port = 8080;
						String lastConnectAddr = "";
						String lastConnectPort = "";
						String alreadyTryAddrList = "";
						String connectList = "";
						int lastConnectType = -1;
						boolean remember_login_first_priority = false;
						int login_first_priority = 0;
						boolean use_auto_port = false;
						String user_input_internal_port = "8080";
						String user_input_external_port = "8080";
						int user_input_port_mode = 0;
						String model_name = "";
						String internal_model_name = "";
						String display_model_name = "";
						boolean is_qgenie = false;
						boolean is_guest_login = false;
						boolean unknown_domain_ip = true;
						boolean is_system_cmd_process_failed = false;
						boolean is_user_home = true;
						boolean is_qsync_server = false;
						boolean is_ssl_certificate_stored = false;
						boolean need_to_update_pair_at_next_login = false;
						int pair_status = 0;
						int unpair_status = 0;
						String qtoken = "";

						// The constructor ID here is the integer _id as text, while unique_id goes
						// in through setUniqueID below, unlike the single-row lookups, which
						// prefer unique_id.
						if (cursor.getColumnIndex("_id") != -1)	id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
						if (cursor.getColumnIndex("unique_id") != -1) unique_id = cursor.getString(cursor.getColumnIndex("unique_id"));
						if (cursor.getColumnIndex("pair_id") != -1) pair_id = cursor.getString(cursor.getColumnIndex("pair_id"));
						if (cursor.getColumnIndex("name") != -1) name = cursor.getString(cursor.getColumnIndex("name"));
						if (cursor.getColumnIndex("hostip") != -1) host = cursor.getString(cursor.getColumnIndex("hostip"));
						if (cursor.getColumnIndex("internetip") != -1) external_ip = cursor.getString(cursor.getColumnIndex("internetip"));
						if (cursor.getColumnIndex("localip") != -1) local_ips = cursor.getString(cursor.getColumnIndex("localip"));
						if (cursor.getColumnIndex("mycloudnas") != -1) mycloudnas = cursor.getString(cursor.getColumnIndex("mycloudnas"));
						if (cursor.getColumnIndex("ddns") != -1) ddns = cursor.getString(cursor.getColumnIndex("ddns"));
						if (cursor.getColumnIndex("login_id") != -1) username = cursor.getString(cursor.getColumnIndex("login_id"));
						if (cursor.getColumnIndex("login_password") != -1) password = cursor.getString(cursor.getColumnIndex("login_password"));
						if (cursor.getColumnIndex("remember_password") != -1) rememberPassword = cursor.getString(cursor.getColumnIndex("remember_password"));
						if (cursor.getColumnIndex("ssl_login") != -1) use_ssl = cursor.getString(cursor.getColumnIndex("ssl_login"));
						if (cursor.getColumnIndex("port") != -1) port = cursor.getString(cursor.getColumnIndex("port"));
						if (cursor.getColumnIndex("time_used") != -1) modifiedTime = cursor.getString(cursor.getColumnIndex("time_used"));
						if (cursor.getColumnIndex("system_port") != -1) system_port = cursor.getString(cursor.getColumnIndex("system_port"));
						if (cursor.getColumnIndex("system_ssl_port") != -1) system_ssl_port = cursor.getString(cursor.getColumnIndex("system_ssl_port"));
						if (cursor.getColumnIndex("web_port") != -1) web_port = cursor.getString(cursor.getColumnIndex("web_port"));
						if (cursor.getColumnIndex("web_ssl_port") != -1) web_ssl_port = cursor.getString(cursor.getColumnIndex("web_ssl_port"));
						if (cursor.getColumnIndex("webdav_port") != -1) webdav_port = cursor.getString(cursor.getColumnIndex("webdav_port"));
						if (cursor.getColumnIndex("login_refresh") != -1) loginRefresh = cursor.getString(cursor.getColumnIndex("login_refresh"));
						if (cursor.getColumnIndex("song_cache_number") != -1) cursor.getString(cursor.getColumnIndex("song_cache_number"));
						if (cursor.getColumnIndex("photo_auto_upload_path") != -1) photo_path = cursor.getString(cursor.getColumnIndex("photo_auto_upload_path"));
						if (cursor.getColumnIndex("nas_uid") != -1) nas_uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
						if (cursor.getColumnIndex("fw_version") != -1) FWversion = cursor.getString(cursor.getColumnIndex("fw_version"));
						if (cursor.getColumnIndex("mac0") != -1) MAC0 = cursor.getString(cursor.getColumnIndex("mac0"));
						String macListString = "";
						if (cursor.getColumnIndex("mac_list") != -1) macListString = cursor.getString(cursor.getColumnIndex("mac_list"));
						if (cursor.getColumnIndex("internal_http_port") != -1) internal_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
						if (cursor.getColumnIndex("internal_https_port") != -1) internal_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
						if (cursor.getColumnIndex("external_http_port") != -1) external_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
						if (cursor.getColumnIndex("external_https_port") != -1) external_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));
						if (cursor.getColumnIndex("last_connect_address") != -1) lastConnectAddr = cursor.getString(cursor.getColumnIndex("last_connect_address"));
						if (cursor.getColumnIndex("last_connect_port") != -1) lastConnectPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
						if (cursor.getColumnIndex("already_try_address_list") != -1) alreadyTryAddrList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
						if (cursor.getColumnIndex("connect_list") != -1) connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
						if (cursor.getColumnIndex("last_connect_type") != -1) lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
						// Flags use the same rule as the single-row readers: only the exact string
						// "1" counts as true.
						if (cursor.getColumnIndex("remember_login_first_priority") != -1) remember_login_first_priority = cursor.getString(cursor.getColumnIndex("remember_login_first_priority")).equals("1")?true:false;
						if (cursor.getColumnIndex("use_auto_port") != -1) use_auto_port = cursor.getString(cursor.getColumnIndex("use_auto_port")).equals("1")?true:false;
						if (cursor.getColumnIndex("user_input_internal_port") != -1) user_input_internal_port = cursor.getString(cursor.getColumnIndex("user_input_internal_port"));
						if (cursor.getColumnIndex("user_input_external_port") != -1) user_input_external_port = cursor.getString(cursor.getColumnIndex("user_input_external_port"));
						if (cursor.getColumnIndex("user_input_port_mode") != -1) user_input_port_mode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_input_port_mode")));
						if (cursor.getColumnIndex("model_name") != -1) model_name = cursor.getString(cursor.getColumnIndex("model_name"));
						if (cursor.getColumnIndex("internal_model_name") != -1) internal_model_name = cursor.getString(cursor.getColumnIndex("internal_model_name"));
						if (cursor.getColumnIndex("display_model_name") != -1) display_model_name = cursor.getString(cursor.getColumnIndex("display_model_name"));
						if (cursor.getColumnIndex("is_qgenie") != -1) is_qgenie = cursor.getString(cursor.getColumnIndex("is_qgenie")).equals("1")?true:false;
						if (cursor.getColumnIndex("is_guest_login") != -1) is_guest_login = cursor.getString(cursor.getColumnIndex("is_guest_login")).equals("1")?true:false;
						if (cursor.getColumnIndex("login_first_priority") != -1) login_first_priority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("login_first_priority")));
						if (cursor.getColumnIndex("unknown_domainip") != -1) unknown_domain_ip = cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1")?true:false;
						if (cursor.getColumnIndex("system_cmd_process_failed") != -1) is_system_cmd_process_failed = cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1")?true:false;
						if (cursor.getColumnIndex("user_home") != -1) is_user_home = cursor.getString(cursor.getColumnIndex("user_home")).equals("1")?true:false;
						if (cursor.getColumnIndex("qsync") != -1) is_qsync_server = cursor.getString(cursor.getColumnIndex("qsync")).equals("1")?true:false;
						if (cursor.getColumnIndex("ssl_certificate_stored") != -1) is_ssl_certificate_stored = cursor.getString(cursor.getColumnIndex("ssl_certificate_stored")).equals("1")?true:false;

						if (cursor.getColumnIndex("pair_status") != -1)
							pair_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("pair_status")));
						if (cursor.getColumnIndex("unpair_status") != -1)
							unpair_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("unpair_status")));
						if (cursor.getColumnIndex("need_to_update_pair_at_next_login") != -1)
							need_to_update_pair_at_next_login = cursor.getString(cursor.getColumnIndex("need_to_update_pair_at_next_login")).equals("1")?true:false;
						if (cursor.getColumnIndex("qtoken") != -1)
							qtoken = cursor.getString(cursor.getColumnIndex("qtoken"));
						Server server = new Server(id, name, host, username, rememberPassword, port, use_ssl, DatabaseUtil.passwordDecode(password,getSecurityVersion()), local_ips, mycloudnas, ddns, external_ip, loginRefresh, webdav_port, modifiedTime, photo_path, nas_uid, FWversion, MAC0, internal_http_port, internal_https_port, external_http_port, external_https_port, lastConnectAddr, lastConnectPort, alreadyTryAddrList, connectList, lastConnectType, remember_login_first_priority, login_first_priority);
						server.setUniqueID(unique_id);
						server.setPairID(pair_id);
						server.setMacList(ConverStringToMacArrayList(macListString));
						server.setSystemPort(system_port);
						server.setSystemSSLPort(system_ssl_port);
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
						server.setUnknownDomainIP(unknown_domain_ip);
						server.setSystemCmdProcessFailed(is_system_cmd_process_failed);
						server.setUserHome(is_user_home);
						server.setEnableQsync(is_qsync_server);
						server.setSslCertificatePass(is_ssl_certificate_stored);

						server.setPairStatus(pair_status);
						server.setUnpairStatus(unpair_status);
						server.setNeedToUpdatePairAtNextLogin(need_to_update_pair_at_next_login);
						server.setQtoken(qtoken);
						// Rows are added as they are built, so an exception on a later row keeps
						// the servers already read and returns a partial list.
						list.add(server);
						// The loop moves on and then tests isAfterLast, so it ends right after the
						// last row.
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		serverListDBManager.close();
		return list;
	}

	private ArrayList<Server> getServerListFromXML() {
		ArrayList<Server> list = null;
		try {
			String xml = FileController.read(context, "server.xml");
			if (xml.length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				Document doc = builder.parse(inStream);
				// Fetched once for the whole list. It is "" when nothing is stored, so equals
				// below never sees null and no server matches.
				String qsyncServerID = getQsyncServerId();
				NodeList serverList = doc.getElementsByTagName("Server");
				if (serverList.getLength() > 0) {
					list = new ArrayList<Server>();
					for (int i=0; i<serverList.getLength(); i++) {
						Server server = getServerInfoFromNode(serverList.item(i));
						// The Qsync flag is never read from the Server element, so this comparison
						// is the only place it is set when listing from XML.
						if(server.getUniqueID().equals(qsyncServerID)){
							server.setEnableQsync(true);
						}
						// Copies are stored, so later changes by the caller do not reach the
						// record parsed here.
						Server serverCopy =new Server(server);
						list.add(serverCopy);
					}
				}
			}
		} catch (SAXException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return list;
	}

	public synchronized int getSeverListCount() {
		// Counts rows or Server elements without building Server objects.
		if (usingDatabase) {
			return getSeverListCountFromDB();
		} else {
			return getSeverListCountFromXML();
		}
	}

	private int getSeverListCountFromDB() {
		// Returns 0 when opening or counting fails; the exception is only logged.
		int count = 0;
		try {
			ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			count = serverListDBManager.getServerListDataCount();
			serverListDBManager.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return count;
	}

	private int getSeverListCountFromXML() {
		// Counts every Server element in server.xml. An empty file or a parse error gives 0.
		int count = 0;
		try {
			String xml = FileController.read(context, "server.xml");
			if (xml.length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				Document doc = builder.parse(inStream);
				NodeList serverList = doc.getElementsByTagName("Server");
				count = serverList.getLength();
			}
		} catch (SAXException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return count;
	}

	public synchronized Server getAutoLoginServer() {
		// Returns null when no auto-login ID is stored or when it no longer matches a saved
		// server.
		Server server = null;
		if (usingDatabase) {
			server = getAutoLoginServerFromDB();
		} else {
			server = getAutoLoginServerFromXML();
		}
		return server;
	}

	private Server getAutoLoginServerFromDB() {
		// Reads AutoLoginID from the first row of the auto-login table and resolves it with
		// getServerFromDB. An empty table or a null cursor gives null.
		String autoLoginID = "";
		Server server = null;
		AutoLoginServerDatabaseManager autoLoginServerDBManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = autoLoginServerDBManager.query();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					autoLoginID = cursor.getString(cursor.getColumnIndex("AutoLoginID"));
					server = getServerFromDB(autoLoginID);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			cursor.close();
		}
		autoLoginServerDBManager.close();

		return server;
	}

	private Server getAutoLoginServerFromXML() {
		// Stays "" unless a usable ID is found, and getServer turns "" into null.
		String autoLoginID = "";
		try {
			// Falls back to server.xml when gloable.xml reads as empty, so an AutoLogin element
			// kept in the server list file is still found.
			String xml = FileController.read(context, "gloable.xml");
			if (xml.length() == 0) {
				xml = FileController.read(context, "server.xml");
			}
			if (xml.length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xml));
				Document doc = builder.parse(inStream);
				NodeList serverList = doc.getElementsByTagName("AutoLogin");
				if (serverList.getLength() > 0) {
					for (int i=0; i<serverList.getLength(); i++) {
						NodeList childList = serverList.item(i).getChildNodes();
						for (int j=0; j<childList.getLength(); j++) {
							if (childList.item(j).getNodeName().equals("AutoLoginID")) {
								// An empty AutoLoginID element has no first child, so this call
								// throws. The catch logs it, autoLoginID stays "", and the result
								// is null.
								String id = childList.item(j).getFirstChild().getNodeValue();
								if (id != null && id.length() > 0) {
									autoLoginID = id;
									break;
								}
							}
						}
						// Stops at the first AutoLogin element that yields a non-empty ID.
						if (autoLoginID.length() > 0) break;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

		// Goes back through getServer, which re-enters this instance's lock and, in XML mode,
		// marks the Qsync flag too.
		return getServer(autoLoginID);
	}

	public synchronized String getAutoLoginServerId() {
		if (usingDatabase) {
			return getAutoLoginServerIdFromDB();
		} else {
			return getAutoLoginServerIdFromXML();
		}
	}

    // public
    // public set function
    public synchronized boolean setAutoLoginServerByServerID(String serverID) {
        // Returns the backend's result. In database mode a null or empty ID gives false without
        // writing anything.
        boolean flag;
        if (usingDatabase) {
            flag = setAutoLoginServerByServerIDToDB(serverID);
        } else {
            flag = setAutoLoginServerByServerIDToXML(serverID);
        }

        return flag;
    }

    // public get function
    public synchronized String getQsyncServerId() {
        // Returns "" when nothing is stored. Both backends start from "", so callers receive null
        // only if a database column holds NULL.
        String qsyncServerId;
        if (usingDatabase) {
            qsyncServerId = getQsyncServerIdFromDB();
        } else {
            qsyncServerId = getQsyncServerIdFromXML();
        }

        return qsyncServerId;
    }
    public synchronized Server getQsyncServer() {
        // Resolves the stored Qsync ID to a full record, or null when no ID is stored or the ID no
        // longer matches a server.
        Server qsyncServer;
        if (usingDatabase) {
            qsyncServer = getQsyncServerFromDB();
        } else {
            qsyncServer = getQsyncServerFromXML();
        }

        return qsyncServer;
    }
    public synchronized boolean setQsyncServerByServerID(String serverID) {
        // An empty ID in XML mode stores an empty element, which the readers treat as no Qsync
        // server. In database mode an empty ID gives false without writing anything.
        boolean flag;
        if (usingDatabase) {
            flag = setQsyncServerByServerIDToDB(serverID);
        } else {
            flag = setQsyncServerByServerIDToXML(serverID);
        }
        return flag;
    }
    public synchronized boolean updateServer(String serverID, Server server) {
        // In database mode the row's update time is refreshed (dateTimeUpdate true). In XML mode
        // the Server element is deleted and appended again with a new modified time.
        boolean flag;
        if (usingDatabase) {
            flag = updateServerToDB(serverID, server, true);
        } else {
            flag = updateServerToXML(serverID, server);
        }

        return flag;
    }
    public synchronized boolean updateServerList() {
		// Clears the stored password of every server that does not remember it, using the same
		// backend split as the other methods.
		boolean flag;
		if( usingDatabase )
		{
			flag = updateServerListToDB();
		}
		else
		{
			flag = updateServerListToXML();
		}
		
		return flag;
	}
	
	// private
	// private set function
    private boolean setAutoLoginServerByServerIDToDB(String serverID) {
        // Rejects null and empty IDs, so the database backend cannot be used to clear the
        // auto-login choice.
        boolean flag = false;
        AutoLoginServerDatabaseManager autoLoginServerDatabaseManager;
        Cursor cursor;
        ContentValues updateItem;

        if (serverID != null && !serverID.equals("")) {
            updateItem = new ContentValues();
            updateItem.put("AutoLoginID", serverID);

            autoLoginServerDatabaseManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            cursor = autoLoginServerDatabaseManager.query();

            if (cursor != null) {
                // The single auto-login row is kept by updating the first row through its _id.
                // When the cursor is non-null but has no rows, nothing is written, and the method
                // still returns true.
                if (cursor.moveToFirst()) {
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    autoLoginServerDatabaseManager.update(updateItem, id);
                }

                cursor.close();
            } else {
                // A new row is inserted only when query() returns a null cursor.
                autoLoginServerDatabaseManager.insert(updateItem);
            }
            autoLoginServerDatabaseManager.close();

            flag = true;
        }

        return flag;
    }

    // private get function
    private String getAutoLoginServerIdFromDB() {
        // Reads AutoLoginID from the first row. A null cursor, no row or a read exception leaves
        // "".
        String serverID = "";
        AutoLoginServerDatabaseManager autoLoginServerDatabaseManager;
        Cursor cursor;

        autoLoginServerDatabaseManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = autoLoginServerDatabaseManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    serverID = cursor.getString(cursor.getColumnIndex("AutoLoginID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        autoLoginServerDatabaseManager.close();

        return serverID;
    }

    private String getAutoLoginServerIdFromXML() {
        String serverID = "";
        try {
            // Fall back to the server list file when the global file is empty
            String xmlString = FileController.read(context, "gloable.xml");
            // When gloable.xml reads as empty, server.xml is used instead. If both are empty, "" is
            // returned.
            if (xmlString.length() == 0) {
                xmlString = FileController.read(context, "server.xml");
            }
            // The length is logged even when both files are empty.
            DebugLog.log("ServerController - xmlString length: " + xmlString.length());

            if (xmlString.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlString));
                NodeList serverList = builder.parse(inputSource).getElementsByTagName("AutoLogin");
                if (serverList.getLength() > 0) {
                    for (int index = 0; index < serverList.getLength(); index++) {
                        NodeList childList = serverList.item(index).getChildNodes();
                        for (int childIndex = 0; childIndex < childList.getLength(); childIndex++) {
                            if (childList.item(childIndex).getNodeName().equals("AutoLoginID")) {
                                String tempServerID = null;
                                // An empty AutoLoginID element has no child. It is skipped here
                                // rather than throwing, and the search moves on to later elements.
                                if (childList.item(childIndex).getFirstChild() != null) {
                                    tempServerID = childList.item(childIndex).getFirstChild().getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    serverID = tempServerID;
                                    break;
                                }
                            }
                        }
                        // The first AutoLogin element with a non-empty ID wins, and later ones are
                        // not read.
                        if (serverID.length() > 0) {
                            return serverID;
                        }
                    }
                    // Reached when AutoLogin elements exist but none holds a non-empty ID, so ""
                    // is returned.
                    return serverID;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverID;
    }

    private String getQsyncServerIdFromDB() {
        // Same single-row pattern as the auto-login table, reading the QsyncServerID column.
        String serverID = "";
        QsyncServerDatabaseManager qsyncServerDB = null;
        Cursor cursor;

        qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = qsyncServerDB.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    serverID = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        qsyncServerDB.close();

        return serverID;
    }

    private String getQsyncServerIdFromXML() {
        // Mirrors getAutoLoginServerIdFromXML with qsync.xml, the QsyncServer and QsyncServerID
        // tags, and the same fallback to server.xml when qsync.xml is empty.
        String serverID = "";
        try {
            // Fall back to the server list file when the Qsync file is empty
            String xmlString = FileController.read(context, "qsync.xml");
            if (xmlString.length() == 0) {
                xmlString = FileController.read(context, "server.xml");
            }
            DebugLog.log("ServerController - xmlString length: " + xmlString.length());

            if (xmlString.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlString));
                NodeList serverList = builder.parse(inputSource).getElementsByTagName("QsyncServer");
                if (serverList.getLength() > 0) {
                    for (int index = 0; index < serverList.getLength(); index++) {
                        NodeList childList = serverList.item(index).getChildNodes();
                        for (int childIndex = 0; childIndex < childList.getLength(); childIndex++) {
                            if (childList.item(childIndex).getNodeName().equals("QsyncServerID")) {
                                String tempServerID = null;
                                if (childList.item(childIndex).getFirstChild() != null) {
                                    tempServerID = childList.item(childIndex).getFirstChild().getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    serverID = tempServerID;
                                    break;
                                }
                            }
                        }
                        if (serverID.length() > 0) {
                            return serverID;
                        }
                    }
                    return serverID;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverID;
    }

    private Server getQsyncServerFromDB() {
        // Reads the stored ID and resolves it through getServerFromDB. The Qsync flag comes from
        // the row's qsync column, not from this table.
        Server server = null;
        QsyncServerDatabaseManager qsyncServerDB;
        Cursor cursor;

        qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = qsyncServerDB.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String qsyncServerID = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                    server = getServerFromDB(qsyncServerID);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        qsyncServerDB.close();

        return server;
    }

    private Server getQsyncServerFromXML() {
        // Finds the stored ID the same way as getQsyncServerIdFromXML and then resolves it with
        // getServer.
        String serverID = "";
        try {
            // Fall back to the server list file when the Qsync file is empty
            String xmlString = FileController.read(context, "qsync.xml");
            if (xmlString.length() == 0) {
                xmlString = FileController.read(context, "server.xml");
            }
            DebugLog.log("ServerController - xmlString length: " + xmlString.length());

            if (xmlString.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlString));
                NodeList serverList = builder.parse(inputSource).getElementsByTagName("QsyncServer");
                if (serverList.getLength() > 0) {
                    searchLoop:
                    for (int index = 0; index < serverList.getLength(); index++) {
                        NodeList childList = serverList.item(index).getChildNodes();
                        for (int childIndex = 0; childIndex < childList.getLength(); childIndex++) {
                            if (childList.item(childIndex).getNodeName().equals("QsyncServerID")) {
                                String tempServerID = null;
                                if (childList.item(childIndex).getFirstChild() != null) {
                                    tempServerID = childList.item(childIndex).getFirstChild().getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    serverID = tempServerID;
                                    // The labelled break leaves both loops at the first non-empty
                                    // QsyncServerID.
                                    break searchLoop;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        Server server = null;
        if (!serverID.equals("")) {
            // Goes through getServer, which re-enters this instance's lock.
            server = getServer(serverID);
            if (server != null) {
                // The flag is forced on because this record was selected as the Qsync server,
                // whatever getServer set.
                server.setEnableQsync(true);
            }
        }

        return server;
    }

    private boolean setQsyncServerByServerIDToDB(String serverID) {
        // Same update-first-row-or-insert logic as setAutoLoginServerByServerIDToDB, on the
        // QsyncServerID table.
        boolean success = false;
        if (serverID != null && !serverID.equals("")) {
            ContentValues updateItem = new ContentValues();
            updateItem.put("QsyncServerID", serverID);

            QsyncServerDatabaseManager qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = qsyncServerDB.query();

            if (cursor != null) {
                // A cursor with no rows leads to no write, yet the method still reports success.
                if (cursor.moveToFirst()) {
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    qsyncServerDB.update(updateItem, id);
                }

                cursor.close();
            } else {
                qsyncServerDB.insert(updateItem);
            }
            qsyncServerDB.close();

            success = true;
        }

        return success;
    }
    //xml set
    private boolean setAutoLoginServerByServerIDToXML(String serverID) {

        // Replaces the AutoLogin element in gloable.xml. The other children of the root, such as
        // securityVersion and databaseVersion, are kept because only AutoLogin elements are
        // removed before the new one is appended.
        boolean flag;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inputSource.setCharacterStream(new StringReader(serverXMLInfo));
                Document doc = builder.parse(inputSource);

                Element root = doc.getDocumentElement();

                // Remove all element
                NodeList serverList = doc.getElementsByTagName("AutoLogin");
                if (serverList.getLength() > 0) {
                    for (int index = 0; index < serverList.getLength(); index++) {
                        serverList.item(index).getParentNode().removeChild(serverList.item(index));
                    }
                }

                // An empty serverID writes an AutoLoginID element with empty text. It reads back
                // with no child, and the readers treat that as no auto-login server, which is how
                // deleteServerFromXML clears it.
                Element AutoLoginNode = doc.createElement("AutoLogin");
                Element autoLoginIdNode = doc.createElement("AutoLoginID");
                autoLoginIdNode.appendChild(doc.createTextNode(serverID));
                AutoLoginNode.appendChild(autoLoginIdNode);

                root.appendChild(AutoLoginNode);

                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);

                flag = FileController.write(context, "gloable.xml", xmlString);
            } else {

                // Builds gloable.xml from scratch under a gloableValue root when the file reads as
                // empty.
                Document doc = builder.newDocument();
                Element root = doc.createElement("gloableValue");
                doc.appendChild(root);
                Element AutoLoginNode = doc.createElement("AutoLogin");
                Element autoLogindIDNode = doc.createElement("AutoLoginID");
                autoLogindIDNode.appendChild(doc.createTextNode(serverID));
                AutoLoginNode.appendChild(autoLogindIDNode);
                root.appendChild(AutoLoginNode);

                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);

                flag = FileController.write(context, "gloable.xml", xmlString);
            }


        } catch (Exception e) {
            // The stack trace is printed rather than logged through DebugLog, and the method
            // returns false.
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }
    private boolean setQsyncServerByServerIDToXML(String serverID) {
        // Same replace-or-create logic as the auto-login writer, for qsync.xml under a qsyncValue
        // root with QsyncServer and QsyncServerID tags.
        boolean flag;
        try {
            String serverXMLInfo = FileController.read(context, "qsync.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inputSource.setCharacterStream(new StringReader(serverXMLInfo));
                Document doc = builder.parse(inputSource);

                Element root = doc.getDocumentElement();

                // Remove all element
                NodeList serverList = doc.getElementsByTagName("QsyncServer");
                if (serverList.getLength() > 0) {
                    for (int index = 0; index < serverList.getLength(); index++) {
                        serverList.item(index).getParentNode().removeChild(serverList.item(index));
                    }
                }

                Element qsyncServerNode = doc.createElement("QsyncServer");
                Element qsyncServerIDNode = doc.createElement("QsyncServerID");
                qsyncServerIDNode.appendChild(doc.createTextNode(serverID));
                qsyncServerNode.appendChild(qsyncServerIDNode);
                root.appendChild(qsyncServerNode);
                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);

                flag = FileController.write(context, "qsync.xml", xmlString);

            } else {

                // An empty qsync.xml gets a fresh document, so the first Qsync selection creates
                // the file's structure.
                Document doc = builder.newDocument();
                Element root = doc.createElement("qsyncValue");
                doc.appendChild(root);
                Element qsyncServerNode = doc.createElement("QsyncServer");
                Element qsyncServerIDNode = doc.createElement("QsyncServerID");
                qsyncServerIDNode.appendChild(doc.createTextNode(serverID));
                qsyncServerNode.appendChild(qsyncServerIDNode);
                root.appendChild(qsyncServerNode);
                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                flag = FileController.write(context, "qsync.xml", xmlString);
            }


        } catch (Exception e) {
            DebugLog.log(e);
            flag = false;
        }

        return flag;
    }

    private boolean updateServerToDB(String serverID, Server server, boolean dateTimeUpdate) {
        boolean flag;
        ContentValues values;
        ServerListDatabaseManager serverListDatabaseManager;

        // A null or empty ID, or a null server, returns false before the database is opened.
        if (serverID == null || serverID.equals("") || server == null) {
            flag = false;
        } else {
            try {
                values = new ContentValues();
                values.put("name", server.getName());
                values.put("hostip", server.getHost());
                values.put("internetip", server.getExternalIP());
                values.put("localip", server.getLocalIPstring());
                values.put("mycloudnas", server.getMycloudnas());
                values.put("ddns", server.getDDNS());
                values.put("login_id", server.getUsername());

                // The password is only kept when the user chose to remember it
                String loginPWD = server.getPassword();
                if (server.getDoRememberPassword().equals("1")) {
                    values.put("login_password", DatabaseUtil.passwordEncode(loginPWD, getSecurityVersion()));
                } else {
                    values.put("login_password", "");
                }
                // Booleans go in through ContentValues and are stored by SQLite as 1 or 0, which
                // the readers' equals("1") turns back into true or false.
                values.put("remember_password", server.getDoRememberPassword().equals("1"));
                values.put("ssl_login", server.getSSL().equals("1"));

                // Port strings are parsed here. A non-numeric port throws before the manager is
                // opened, so the catch returns false and nothing is written.
                values.put("port", Integer.parseInt(server.getPort()));
                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
                values.put("webdav_port", server.getWebDavPort());
                values.put("login_refresh", server.getLoginRefresh());
                // The record's own cache count is stored here, unlike the XML writer, which always
                // writes DEFAULT_SONG_CACHE_NUMBER.
                values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
                values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
                values.put("nas_uid", server.getNASUid());
                values.put("fw_version", server.getFWversion());
                values.put("mac0", server.getMAC0());
                values.put("mac_list", ConverMacListToString(server.getMacList()));

                //for internal
                values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
                values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));

                //for external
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

                values.put("qsync", server.getEnableQsync());
                values.put("ssl_certificate_stored", server.isSslCertificatePass());

                values.put("pair_id", server.getPairID());
                values.put("pair_status", server.getPairStatus());
                values.put("unpair_status", server.getUnpairStatus());
                values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
                values.put("qtoken", server.getQtoken());

                serverListDatabaseManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                // dateTimeUpdate is passed on to the manager. updateServer passes true, and
                // updateServerListToDB passes false when it only clears passwords.
                serverListDatabaseManager.update(values, serverID, dateTimeUpdate);
                serverListDatabaseManager.close();

                flag = true;
            } catch (Exception e) {
                DebugLog.log(e);
                flag = false;
            }
        }

        return flag;
    }

    private boolean updateServerToXML(String serverID, Server server) {
        boolean bDelete;
        boolean bNew;
        boolean flag;

        try {

            // Works on a copy, so clearing the password of a non-remembered server does not change
            // the caller's object.
            Server tempServer = new Server(server);
            if (!tempServer.getDoRememberPassword().equals("1")) {
                tempServer.setPassword("");
            }

            // The record is replaced by deleting it and adding it again. If the delete reports
            // failure, nothing is added and the method returns false.
            bDelete = deleteServer(serverID);
            if (bDelete) {
                // The public newServerById refreshes the modified time and writes the element
                // under tempServer.getUniqueID(). serverID is only checked for emptiness there.
                bNew = newServerById(serverID, tempServer);
            } else {
                bNew = false;
            }

            flag = bNew;

        } catch (Exception e) {
            DebugLog.log(e);
            flag = false;
        }

        return flag;
    }

	/**
	 * Codes assigned by init to the static status fields. They have the same values as the public
	 * STATUS_* constants.
	 */
	private static final int STATUS_SAME_VERSION = 0;
	private static final int STATUS_UPGRADE_VERSION = 1;
	private static final int STATUS_DOWNGRADE_VERSION = 2;

	private boolean updateServerListToDB() {
		// Returns true whenever the list is non-empty, even if a single update fails, because the
		// updateServerToDB results are not checked.
		boolean status = false;
		try {
			// getServerList takes this instance's lock again, which updateServerList already
			// holds.
			ArrayList<Server> serverlist = this.getServerList();
			if (serverlist != null && serverlist.size() > 0) {
				for (Server serverItem : serverlist) {
					String serverID = serverItem.getUniqueID();
					String rememberPassword = serverItem.getDoRememberPassword();
					// A remember flag of "0" or "" clears the password. Any other value, such as
					// "1", leaves the row untouched.
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("ServerController - rememberPassword = false, ServerID = " + serverID);
						serverItem.setPassword("");
						// false keeps the row's update time, so clearing passwords does not change
						// which server counts as latest.
						updateServerToDB(serverID, serverItem, false);
					}
				}
				status = true;
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
	    return status;
	}
	
	private boolean updateServerListToXML() {
		// XML counterpart of updateServerListToDB. It rewrites each non-remembered server without
		// a password through delete and re-add.
		boolean status = false;
		try {
			ArrayList<Server> serverlist = this.getServerList();
			if (serverlist != null && serverlist.size() > 0) {
				for (Server serverItem : serverlist) {
					String serverID = serverItem.getUniqueID();
					String rememberPassword = serverItem.getDoRememberPassword();
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("ServerController - rememberPassword = false, ServerID = " + serverID);
						serverItem.setPassword("");
						if (this.deleteServer(serverID)) {
							// The private overload with false keeps ModifiedTime, so
							// getLatestServerUniqueID ordering is not changed by this cleanup.
							this.newServerById(serverID, serverItem, false);
						} else {
							DebugLog.logE("ServerController - Delete server failed");
						}
					}
				}
				status = true;
			}
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
	    return status;
	}

    public synchronized boolean deleteServer(String server_id) {
    	// Database mode deletes by ID through the manager. XML mode removes the Server element and
    	// may clear the auto-login and Qsync selections.
    	return (usingDatabase) ? this.deleteServerFromDB(server_id) : this.deleteServerFromXML(server_id);
    }

    private boolean deleteServerFromDB(String server_id) {
    	// Returns true unless opening or deleting throws, whether or not a row with that ID
    	// existed.
    	boolean status = false;
		try {
			ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			serverListDBManager.delete(server_id);
			serverListDBManager.close();
			status = true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return status;
    }

    private boolean deleteServerFromXML(String server_id) {
    	boolean status = false;
		// An empty ID is rejected before server.xml is read.
		if(server_id == null || server_id.equals("")) {
			return false;
		}
    	try {
    		NodeList serverNodeList = null;
    		NodeList server_subnode = null;
    		Node key = null;
            String readinfo = FileController.read(context, "server.xml");
            if(readinfo.length() > 0)
            {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(readinfo));
				Document doc = builder.parse(inStream);
				serverNodeList = doc.getElementsByTagName("Server");
				if(serverNodeList.getLength() > 0)
				{
					for (int i = 0 ; i < serverNodeList.getLength(); i++) {
						String tmpServerId = "";
						// Only element nodes are searched. Among an element's children, the last
						// non-empty ID element wins, and it is trimmed before comparison.
						if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							server_subnode = serverNodeList.item(i).getChildNodes();
							for(int j = 0 ; j < server_subnode.getLength(); j++) {
									key = server_subnode.item(j);
									if(key.getNodeName().equals("ID")) {
										if(!key.hasChildNodes()) {
											continue;
										}
										// An ID element with empty text is skipped, so a Server
										// element without a usable ID never matches.
										if(key.getFirstChild().getNodeValue().length() == 0) {
											continue;
										} else {
											tmpServerId = key.getFirstChild().getNodeValue().trim();
										}
									}
							}
							if(tmpServerId.equals(server_id)) {
								// The first matching element is removed and the file is rewritten
								// at once. Returning here skips the clearing steps below, which
								// run only when no Server element carries server_id.
								serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
								String newXmlContent = FileController.xmltoStr(doc);
								return FileController.write(context, "server.xml", newXmlContent);
							}
						}
					}
				}
            }
			// When the ID is the stored auto-login ID, an empty ID is written, which the readers
			// treat as no auto-login server.
			String autoLoginServerId = getAutoLoginServerId();
			if(autoLoginServerId != null && server_id.equals(autoLoginServerId)) {
				setAutoLoginServerByServerID("");
			}
			String qsyncServerId = getQsyncServerId();
			if(qsyncServerId != null && server_id.equals(qsyncServerId)) {
				setQsyncServerByServerID("");
			}
			// Also true when server.xml was empty or held no matching element.
			status = true;
    	} catch (SAXException e) {
    		DebugLog.log(e);
    	} catch (IOException e) {
    		DebugLog.log(e);
    	} catch (ParserConfigurationException e) {
    		DebugLog.log(e);
    	}
    	return status;
    }

    public synchronized boolean newServer(Server server) 
    {
    	return (usingDatabase) ? this.newServerToDB(server) : this.newServerToXML(server);
    }

	private boolean newServerToDB(Server server) {
		// A null server returns false without opening the database.
		boolean result = false;
		if (server == null) {
			return result;
		}

		try {
			ContentValues cv = new ContentValues();

			// generate unique_id
			String unique_id = UUID.randomUUID().toString();
			cv.put("unique_id", unique_id);

			String pair_id = server.getPairID();
			cv.put("pair_id", pair_id);

			String name = server.getName();
			cv.put("name", name);

			String hostip = server.getHost();
			cv.put("hostip", hostip);

			String internetip = server.getExternalIP();
			cv.put("internetip", internetip);

			String localip = server.getLocalIPstring();
			cv.put("localip", localip);

			String mycloudnas = server.getMycloudnas();
			cv.put("mycloudnas", mycloudnas);

			String ddns = server.getDDNS();
			cv.put("ddns", ddns);

			String login_id = server.getUsername();
			cv.put("login_id", login_id);

			String login_password = server.getPassword();
			int securityVersion = getSecurityVersion();
			// The password is encoded whatever the remember flag says, unlike updateServerToDB,
			// which stores "" when the password is not remembered.
			cv.put("login_password", DatabaseUtil.passwordEncode(login_password, securityVersion));

			boolean remember_password = server.getDoRememberPassword().equals("1");
			cv.put("remember_password", remember_password);

			boolean ssl_login = server.getSSL().equals("1");
			cv.put("ssl_login", ssl_login);

			// A non-numeric port throws before the insert, so the catch returns false and no row
			// is added.
			int port = Integer.parseInt(server.getPort());
			cv.put("port", port);

			int system_port = Integer.parseInt(server.getSystemPort());
			cv.put("system_port", system_port);

			int system_ssl_port = Integer.parseInt(server.getSystemSSLPort());
			cv.put("system_ssl_port", system_ssl_port);

			int web_port = Integer.parseInt(server.getWebPort());
			cv.put("web_port", web_port);

			int web_ssl_port = Integer.parseInt(server.getWebSSLPort());
			cv.put("web_ssl_port", web_ssl_port);

			String webdav_port = server.getWebDavPort();
			cv.put("webdav_port", webdav_port);

			String login_refresh = server.getLoginRefresh();
			cv.put("login_refresh", login_refresh);

			String song_cache_number = String.valueOf(server.getSongCacheNumber());
			cv.put("song_cache_number", song_cache_number);

			String photo_auto_upload_path = server.getPhotoAutoUploadPath();
			cv.put("photo_auto_upload_path", photo_auto_upload_path);

			String nas_id = server.getNASUid();
			cv.put("nas_uid", nas_id);

			String fw_version = server.getFWversion();
			cv.put("fw_version", fw_version);

			String mac0 = server.getMAC0();
			cv.put("mac0", mac0);

			String macList = ConverMacListToString(server.getMacList());
			cv.put("mac_list", macList);

			String internal_http_port = String.valueOf(server.getInternalHttpPort());
			cv.put("internal_http_port", internal_http_port);

			String internal_https_port = String.valueOf(server.getInternalHttpsPort());
			cv.put("internal_https_port", internal_https_port);

			String external_http_port = String.valueOf(server.getExternalHttpPort());
			cv.put("external_http_port", external_http_port);

			String external_https_port = String.valueOf(server.getExternalHttpsPort());
			cv.put("external_https_port", external_https_port);

			String last_connect_address = server.getLastConnectAddr();
			cv.put("last_connect_address", last_connect_address);

			String last_connect_port = server.getLastConnectPort();
			cv.put("last_connect_port", last_connect_port);

			String already_try_address_list = server.getAlreadyTryListString();
			cv.put("already_try_address_list", already_try_address_list);

			String connect_list = server.getConnectListString();
			cv.put("connect_list", connect_list);

			String last_connect_type = String.valueOf(server.getLastConnectType());
			cv.put("last_connect_type", last_connect_type);

			String remember_login_first_priority = server.isRememberLoginFirstPriority() ? "1" : "0";
			cv.put("remember_login_first_priority", remember_login_first_priority);

			String login_first_priority = String.valueOf(server.getLoginFirstPriority());
			cv.put("login_first_priority", login_first_priority);

			boolean use_auto_port = server.isUseAutoPort();
			cv.put("use_auto_port", use_auto_port);

			String user_input_internal_port = server.getUserInputInternalPort();
			cv.put("user_input_internal_port", user_input_internal_port);

			String user_input_external_port = server.getUserInputExternalPort();
			cv.put("user_input_external_port", user_input_external_port);
			
			int user_input_port_mode = server.getHostUseInputPortMode();
			cv.put("user_input_port_mode", user_input_port_mode);

			String model_name = server.getModelName();
			cv.put("model_name", model_name);

			String internal_model_name = server.getInternalModelName();
			cv.put("internal_model_name", internal_model_name);
			
			String display_model_name = server.getDisplayModelName();
			cv.put("display_model_name", display_model_name);

			boolean is_qgenie = server.isQGenie();
			cv.put("is_qgenie", is_qgenie);

			boolean is_guest_login = server.isGuestLogin();
			cv.put("is_guest_login", is_guest_login);

			boolean unknown_domainip = server.isUnknownDomainIP();
			cv.put("unknown_domainip", unknown_domainip);
			
			boolean system_cmd_process_failed = server.isSystemCmdProcessFailed();
			cv.put("system_cmd_process_failed", system_cmd_process_failed);

			boolean user_home = server.isUserHome();
			cv.put("user_home", user_home);

			boolean qsync = server.getEnableQsync();
			cv.put("qsync", qsync);

			boolean ssl_certificate_stored = server.isSslCertificatePass();
			cv.put("ssl_certificate_stored", ssl_certificate_stored);

			int pair_status = server.getPairStatus();
			cv.put("pair_status", pair_status);

			int unpair_status = server.getUnpairStatus();
			cv.put("unpair_status", unpair_status);

			boolean need_to_update_pair_at_next_login = server.isNeedToUpdatePairAtNextLogin();
			cv.put("need_to_update_pair_at_next_login", need_to_update_pair_at_next_login);

			String qtoken = server.getQtoken();
			cv.put("qtoken", qtoken);

			ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			// The manager is opened only after all values are built, so a bad field leaves the
			// table unchanged.
			serverListDBManager.insert(cv);
			serverListDBManager.close();
			result = true;
		}catch (Exception e) {
			DebugLog.log(e);
		}
		return result;
	}

	private boolean newServerToXML(Server server) {
		// Appends a new Server element under a fresh UUID. When server.xml is empty, createServer
		// builds the ServerList document instead.
		boolean result = false;
		try {
			String readinfo = FileController.read(context, "server.xml");
			if(readinfo.length() > 0)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(readinfo));
				Document doc = builder.parse(inStream);
				Element docele = doc.getDocumentElement();
				UUID uuid = UUID.randomUUID();
				Element server_node = getServerNodeInfo(doc, server, uuid.toString());
				docele.appendChild(server_node);
				String newXmlContent = FileController.xmltoStr(doc);
				result = FileController.write(context, "server.xml", newXmlContent);
				// When the record has Qsync enabled, the result becomes that of the qsync.xml
				// write, so a successful server.xml write can still return false.
				if(server.getEnableQsync()){
					result=setQsyncServerByServerID(uuid.toString());
				}
			}else {
				result=createServer(server);
			}
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
		} catch (SAXException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		}
		return result;
	}

	private boolean createServer(Server server) {
		// Creates a new document with a ServerList root holding one Server element, then writes it
		// over server.xml.
		boolean result=false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element docele = doc.createElement("ServerList");
			doc.appendChild(docele);
			UUID uuid = UUID.randomUUID();
			Element server_node = getServerNodeInfo(doc, server, uuid.toString());
			docele.appendChild(server_node);
			String newXmlContent = FileController.xmltoStr(doc);
			result = FileController.write(context, "server.xml", newXmlContent);
			if(server.getEnableQsync()){
				result=setQsyncServerByServerID(uuid.toString());
			}
		} catch (ParserConfigurationException e) {
			result = false;
		}

		return result;
	}
    public synchronized boolean newServerById(String server_id, Server server)
    {
    	if(server_id == null || server_id.equals("")) {
    		return false;
    	}
    	if(server == null) {
    		return false;
    	}
    	server.updateModifiedTime();
    	return newServerById(server);
    }

    private boolean newServerById(String server_id, Server server, boolean isUpdateModifyTime)
    {
    	if(server_id == null || server_id.equals("")) {
    		return false;
    	}
    	if(server == null) {
    		return false;
    	}
    	if(isUpdateModifyTime) {
    		server.updateModifiedTime();
    	}
    	return newServerById(server);
    }

    private boolean newServerById(Server server)
    {
    	boolean result = false;
		try {
			String readinfo = FileController.read(context, "server.xml");
			if(readinfo.length() > 0)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(readinfo));
				Document doc = builder.parse(inStream);
				Element docele = doc.getDocumentElement();
				Element server_node = getServerNodeInfo(doc, server, server.getUniqueID());
				docele.appendChild(server_node);
				String newXmlContent = FileController.xmltoStr(doc);
				// The returned value reflects only the server.xml write. Results from the
				// qsync.xml writes below are ignored.
				result = FileController.write(context, "server.xml", newXmlContent);
				DebugLog.log("ServerController - xmlString: " + newXmlContent);
				if(server.getEnableQsync()){
					setQsyncServerByServerID(server.getUniqueID());
				} else {
					// Clearing only when this record was the selection keeps another server's
					// Qsync choice untouched.
					String qsyncServerId = getQsyncServerId();
					if(qsyncServerId != null && qsyncServerId.equals(server.getUniqueID())) {
						setQsyncServerByServerID("");
					}
				}
			}else {
				// An empty server.xml is rebuilt from this single record by createServerById.
				result=createServerById(server);
			}
		} catch (ParserConfigurationException e) {
			result = false;
			DebugLog.log(e);
		} catch (SAXException e) {
			result = false;
			DebugLog.log(e);
		} catch (IOException e) {
			result = false;
			DebugLog.log(e);
		} catch (Exception e) {
			result = false;
			DebugLog.log(e);
		}

		return result;
    }

    private boolean createServerById(Server server){
    	// Same as createServer, but keeps the record's own unique ID instead of generating one,
    	// and ignores the Qsync write result.
    	boolean result=false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element docele = doc.createElement("ServerList");
			doc.appendChild(docele);
			Element server_node = getServerNodeInfo(doc, server, server.getUniqueID());
			docele.appendChild(server_node);
			String newXmlContent = FileController.xmltoStr(doc);
			result = FileController.write(context, "server.xml", newXmlContent);
			DebugLog.log("ServerController - xmlString: " + newXmlContent);
			if(server.getEnableQsync()){
				setQsyncServerByServerID(server.getUniqueID());
			}
		} catch (ParserConfigurationException e) {
			result = false;
			DebugLog.log(e);
		} catch (Exception e) {
			result = false;
			DebugLog.log(e);
		}

		return result;
    }

	public int getServerListDataCount() {
		// Not synchronized. Database mode asks the manager for the row count; XML mode parses the
		// whole list and counts it, giving 0 when the list is null.
		int dataCount = 0;
		if (usingDatabase) {
			ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			int serverListDataCount = serverListDBManager.getServerListDataCount();
			serverListDBManager.close();
			dataCount = serverListDataCount;
		} else {
			ArrayList<Server> serverlist = this.getServerList();
			if (serverlist != null) {
				dataCount = serverlist.size();
			}
		}
		return dataCount;
	}

    public synchronized boolean init() {
    	// Any step that runs an upgrade or downgrade reassigns resultSuccess, so the returned
    	// value is that of the last such step. Same-version steps leave it unchanged.
    	boolean resultSuccess = true;
        initing = true;

		if (usingDatabase) {
			// In database mode the global-values table is initialised first, because the version
			// reads below come from it.
			GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
			globalValueDB.initGlobalTableValue();
			globalValueDB.close();
		}

    	/*** Security Version  ***/
		int currentSecurityVersion = SECURITY_VERSION;
		// In XML mode a missing securityVersion element reads as 0. A fresh install therefore
		// compares 1 with 0 and takes the upgrade branch, which records 1 for next time.
		int previousSecurityVersion = getSecurityVersion();
		DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
		DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);
		// For example, stored 0 and current 1 sets STATUS_UPGRADE_VERSION and re-encodes the saved
		// passwords. Stored 2 and current 1 takes the downgrade branch, which also shows a dialog.
		if (currentSecurityVersion > previousSecurityVersion) {
			securityStatus = STATUS_UPGRADE_VERSION;
			resultSuccess = onUpgradeSecurityVersion();
			DebugLog.log("init() - security version upgrade");
		} else if (currentSecurityVersion < previousSecurityVersion) {
			securityStatus = STATUS_DOWNGRADE_VERSION;
			resultSuccess = onDowngradeSecurityVersion();
			DebugLog.log("init() - security version downgrade");
		} else {
			securityStatus = STATUS_SAME_VERSION;
			DebugLog.log("init() - security version is the same");
		}

        /*** Database Version  ***/
		int currentDatabaseVersion = 4;
		// An XML install with no databaseVersion element reads 0, so the first init upgrades and
		// writes 4.
		int previousDatabaseVersion = getDatabaseVersion();
		DebugLog.log("currentDatabaseVersion:" + currentDatabaseVersion);
		DebugLog.log("previousDatabaseVersion:" + previousDatabaseVersion);
		if (currentDatabaseVersion > previousDatabaseVersion) {
			databaseStatus = STATUS_UPGRADE_VERSION;
			resultSuccess = onUpgradeDatabaseVersion();
			DebugLog.log("init() - database version upgrade");
		} else if (currentDatabaseVersion < previousDatabaseVersion) {
			databaseStatus = STATUS_DOWNGRADE_VERSION;
			resultSuccess = onDowngradeDatabaseVersion();
			DebugLog.log("init() - database version downgrade");
		} else {
			databaseStatus = STATUS_SAME_VERSION;
			DebugLog.log("init() - database version is the same");
		}

        /*** qmusic, qvideo, qphoto - Transfer Status Version  ***/
		if (HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qmusic") 
				|| HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qvideo")
				|| HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qphoto")) {
			
			// The transfer-status check runs only for these three packages, all of which the first
			// constructor puts in database mode, where getTransferStatusVersion reads from.
			int currentTransferStatusVersion = 1;
			int previousTransferStatusVersion = getTransferStatusVersion();
			DebugLog.log("currentTransferStatusVersion:" + currentTransferStatusVersion);
			DebugLog.log("previousTransferStatusVersion:" + previousTransferStatusVersion);
			if (currentTransferStatusVersion > previousTransferStatusVersion) {
				transferStatus = STATUS_UPGRADE_VERSION;
				resultSuccess = onUpgradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version upgrade");
			} else if (currentTransferStatusVersion < previousTransferStatusVersion) {
				transferStatus = STATUS_DOWNGRADE_VERSION;
				resultSuccess = onDowngradeTransferStatusVersion();
				DebugLog.log("init() - transfer status version downgrade");
			} else {
				transferStatus = STATUS_SAME_VERSION;
				DebugLog.log("init() - transfer status version is the same");
			}
			
		}

        // Set only after every step, so isIniting stays true while the upgrade steps and any
        // dialogs run.
        inited = true;
        initing = false;
    	return resultSuccess;
    }

    private boolean onUpgradeSecurityVersion() {
    	// Re-encodes the saved passwords through the backend-specific path.
    	return (usingDatabase) ? this.onUpgradeSecurityVersionForDB() : this.onUpgradeSecurityVersionForXML();
    }

    private boolean onUpgradeSecurityVersionForDB() {
        // The server table is migrated only when it has rows. The new security version is recorded
        // either way, and managers are closed after the catch.
        DebugLog.log("onUpgradeSecurityVersion()");
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                ServerListDatabase serverListDatabase = new ServerListDatabase();
                // afterUpgradeVersion runs only when beforeUpgradeVersion reports success, using
                // the data that call placed in arrayServerData.
                if (serverListDatabase.beforeUpgradeVersion(db, arrayServerData)) {
                    serverListDatabase.afterUpgradeVersion(db, arrayServerData);
                }
            }
            if (globalValueDB != null) {
                globalValueDB.updateSecurityVersion(SECURITY_VERSION);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        serverListDBManager.close();
        globalValueDB.close();
        return upgradeSuccess;
    }

    private boolean onUpgradeSecurityVersionForXML() {
        // Re-encodes every stored XML password under the new security version.
        boolean upgradeSuccess = false;
        try {
            int currentSecurityVersion = SECURITY_VERSION;
            // The list is read before the version is written, so passwords are decoded with the
            // old version. setSecurityVersion must stay after this line.
            ArrayList<Server> serverList = getServerList();
            setSecurityVersion(Integer.toString(currentSecurityVersion));
            if (serverList != null && serverList.size() > 0) {
                Iterator<Server> ir = serverList.iterator();
                while (ir.hasNext()) {
                    Server serverItem = ir.next();
                    String serverID = serverItem.getUniqueID();
                    // Delete and re-add rewrites the element through getServerNodeInfo, which now
                    // encodes with the new version. false keeps ModifiedTime.
                    if (deleteServer(serverID)) {
                        newServerById(serverID, serverItem, false);
                    } else {
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }
                }
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return upgradeSuccess;
    }

    private boolean setSecurityVersion(String version) {
        // Replaces the securityVersion element in gloable.xml, or creates the file under a
        // gloableValue root. getSecurityVersionFromXML then reads it back, for example
        // <securityVersion><versionNum>1</versionNum></securityVersion> as 1.
        boolean write;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                Document document = builder.parse(inStream);
                Element serverListNode = document.getDocumentElement();
                // Check is there securityVersion node
                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }
                // Define Element
                Element securityVersionNode = document.createElement("securityVersion");
                Element versionNum = document
                        .createElement("versionNum");
                Text versionNumText = document.createTextNode(version);
                versionNum.appendChild(versionNumText);
                securityVersionNode.appendChild(versionNum);
                serverListNode.appendChild(securityVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            } else {
                Document document = builder.newDocument();
                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);
                Element securityVersionNode = document.createElement("securityVersion");
                Element versionNum = document.createElement("versionNum");
                Text versionNumText = document.createTextNode(version);
                versionNum.appendChild(versionNumText);
                securityVersionNode.appendChild(versionNum);
                gloableNode.appendChild(securityVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            write = false;
        }
        return write;
    }

    private boolean onDowngradeSecurityVersion() {
        // Brings the stored security version down to this code's value and warns the user through
        // a dialog.
        if (usingDatabase) {
            return onDowngradeSecurityVersionForDB();
        } else {
            return onDowngradeSecurityVersionForXML();
        }
    }

    private boolean onDowngradeSecurityVersionForDB() {
        // Records SECURITY_VERSION and then shows the dialog. The rows are not rewritten, and the
        // message tells the user the existing connection cannot be used.
        DebugLog.log("onDowngradeSecurityVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateSecurityVersion(SECURITY_VERSION);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    private boolean onDowngradeSecurityVersionForXML() {
        boolean downgradeSuccess = false;
        int currentSecurityVersion = SECURITY_VERSION;
        try {
            // Same decode-then-record-then-rewrite order as the XML upgrade, followed by the
            // dialog.
            ArrayList<Server> serverList = getServerList();
            setSecurityVersion(Integer.toString(currentSecurityVersion));
            if (serverList != null && serverList.size() > 0) {
                Iterator<Server> ir = serverList.iterator();
                while (ir.hasNext()) {
                    Server serverItem = ir.next();
                    String serverID = serverItem.getUniqueID();
                    if (deleteServer(serverID)) {
                        newServerById(serverID, serverItem, false);
                    } else {
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }
                }
            }
            downgradeSuccess = true;
            String appName = getAppName();
            // The message resource is formatted with the app name from getAppName, which is "" for
            // packages outside its list.
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downgradeSuccess;
    }

    private boolean onUpgradeDatabaseVersion() {
        // Runs the database-version migration through the backend-specific path.
        if (usingDatabase) {
            return onUpgradeDatabaseVersionForDB();
        } else {
            return onUpgradeDatabaseVersionForXML();
        }
    }

    private boolean onUpgradeDatabaseVersionForDB() {
        DebugLog.log("onUpgradeDatabaseVersion()");
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            // The server table is migrated only when it has rows. Version 4 is then recorded in
            // the global table.
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                ServerListDatabase serverListDatabase = new ServerListDatabase();
                if (serverListDatabase.beforeUpgradeVersion(db, arrayServerData)) {
                    serverListDatabase.afterUpgradeVersion(db, arrayServerData);
                }
                // The writable database is closed after the migration. The server list manager
                // itself is not closed in this method.
                db.close();
            }
            if (globalValueDB != null) {
                globalValueDB.updateDatabaseVersion(4);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return upgradeSuccess;
    }

    private boolean onUpgradeDatabaseVersionForXML() {
        // In XML mode the upgrade only records version 4 in gloable.xml; no server data is
        // changed.
        boolean upgradeSuccess = false;
        int currentDatabaseVersion = 4;
        try {
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return upgradeSuccess;
    }

    private boolean onDowngradeDatabaseVersion() {
        // Brings the stored database version down to 4 and warns the user through a dialog.
        if (usingDatabase) {
            return onDowngradeDatabaseVersionForDB();
        } else {
            return onDowngradeDatabaseVersionForXML();
        }
    }

    private boolean onDowngradeDatabaseVersionForDB() {
        // Records version 4 and shows the dialog; the rows are left as they are.
        DebugLog.log("onDowngradeDatabaseVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateDatabaseVersion(4);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    private boolean onDowngradeDatabaseVersionForXML() {
        // Records 4 in gloable.xml and shows the same dialog as the database path.
        boolean downgradeSuccess = false;
        int currentDatabaseVersion = 4;
        try {
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downgradeSuccess;
    }

    private boolean onUpgradeTransferStatusVersion() {
        // Collects every server's unique ID first. The download and upload migrations below
        // receive that list, and each runs only when its table has rows; transfer-status version 1
        // is then recorded.
        boolean upgradeSuccess = false;
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            int serverListNum = serverListDBManager.getServerListDataCount();
            if (serverListNum > 0) {
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String, Object>>();
                // arrayServerData is filled here and handed to both the DownloadDatabase and
                // UploadDatabase constructors.
                serverListDBManager.queryAllServerUniqueID(db, arrayServerData);
                DebugLog.log("Download Database upgrade");
                DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(context,
                        databaseName, null, databaseVersion);
                int downloadListNum = downloadDBManager.getCount(null, null);
                if (downloadListNum > 0) {
                    ArrayList<HashMap<String, Object>> downloadListData = new ArrayList<HashMap<String, Object>>();
                    DownloadDatabase downloadListDatabase = new DownloadDatabase(arrayServerData);
                    // As with the server table, afterUpgradeVersion runs only when
                    // beforeUpgradeVersion succeeds.
                    if (downloadListDatabase.beforeUpgradeVersion(db, downloadListData)) {
                        downloadListDatabase.afterUpgradeVersion(db, downloadListData);
                    }
                }
                DebugLog.log("Upload Database upgrade");
                UploadDatabaseManager uploadDBManager = new UploadDatabaseManager(context,
                        databaseName, null, databaseVersion);
                int uploadListNum = uploadDBManager.getCount(null, null);
                if (uploadListNum > 0) {
                    ArrayList<HashMap<String, Object>> uploadListData = new ArrayList<HashMap<String, Object>>();
                    UploadDatabase uploadListDatabase = new UploadDatabase(arrayServerData);
                    if (uploadListDatabase.beforeUpgradeVersion(db, uploadListData)) {
                        uploadListDatabase.afterUpgradeVersion(db, uploadListData);
                    }
                }
                // Closed only inside the branch; an empty server table never opens it.
                db.close();
            }
            if (globalValueDB != null) {
                globalValueDB.updateTransferStatusVersion(1);
            }
            upgradeSuccess = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return upgradeSuccess;
    }

    private boolean onDowngradeTransferStatusVersion() {
        // Records transfer-status version 1 and shows the same connection warning as the other
        // downgrades.
        DebugLog.log("onDowngradeTransferStatusVersion()");
        boolean downgradeSuccess = false;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        try {
            if (globalValueDB != null) {
                globalValueDB.updateTransferStatusVersion(1);
            }
            downgradeSuccess = true;
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        globalValueDB.close();
        return downgradeSuccess;
    }

    private boolean setDatabaseVersion(String version) {
        // Like setSecurityVersion, but the databaseVersion element holds the text directly, with
        // no versionNum child. For example, 4 is written as <databaseVersion>4</databaseVersion>.
        boolean write;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            if (serverXMLInfo.length() > 0) {
                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                Document document = builder.parse(inStream);
                Element serverListNode = document.getDocumentElement();
                // Check is there databaseVersion node
                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }
                // Define Element
                Element databaseVersionNode = document.createElement("databaseVersion");
                Text versionNumText = document.createTextNode(version);
                databaseVersionNode.appendChild(versionNumText);
                serverListNode.appendChild(databaseVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            } else {
                Document document = builder.newDocument();
                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);
                Element databaseVersionNode = document.createElement("databaseVersion");
                Text versionNumText = document.createTextNode(version);
                databaseVersionNode.appendChild(versionNumText);
                gloableNode.appendChild(databaseVersionNode);
                String xmlString = FileController.xmltoStr(document);
                DebugLog.log("ServerController - xmlString: " + xmlString);
                write = FileController.write(context, "gloable.xml",
                        xmlString);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            write = false;
        }
        return write;
    }

    public synchronized boolean isInited() {
        // Reads the static flag, which is shared by every instance.
        return inited;
    }

    public synchronized boolean isIniting() {
        // True only between the start and end of init.
        return initing;
    }

    public synchronized int getStatus() {
        // Reports only the security-version outcome; the database and transfer-status outcomes are
        // not returned here.
        return securityStatus;
    }

    private int getSecurityVersion() {
        // Called on every password encode and decode, so in XML mode each call reads and parses
        // gloable.xml again.
        if (usingDatabase) {
            return getSecurityVersionFromDB();
        } else {
            return getSecurityVersionFromXML();
        }
    }

    private int getSecurityVersionFromDB() {
        // A new manager is opened and closed for each read.
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int securityVersion = globalValueDB.getSecurityVersion();
        globalValueDB.close();
        return securityVersion;
    }

    private int getSecurityVersionFromXML() {
        // Returns 0 when gloable.xml is empty, has no securityVersion element, or fails to parse.
        // Otherwise it returns the first non-empty versionNum found.
        int securityVersion = 0;
        try {
            String versionNum = "";
            String xmlString = FileController.read(context, "gloable.xml");
            DebugLog.log("ServerController - xmlString: " + xmlString);
            if (xmlString.length() > 0) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xmlString));
                Document document = builder.parse(inStream);
                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {
                        NodeList nodeList = serverNodeList.item(i).getChildNodes();
                        for (int j = 0; j < nodeList.getLength(); j++) {
                            String tempServerID = null;
                            // An empty versionNum element has no first child and is skipped, so
                            // only a non-empty value ends the search.
                            if (nodeList.item(j).getNodeName().equals("versionNum")) {
                                if (nodeList.item(j).getFirstChild() != null) {
                                    tempServerID = nodeList.item(j).getFirstChild()
                                            .getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    versionNum = tempServerID;
                                    break;
                                }
                            }
                        }
                        if (versionNum.length() > 0) {
                            // A non-numeric versionNum throws here, and the catch returns 0, the
                            // same as no version at all.
                            securityVersion = Integer.parseInt(versionNum);
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return securityVersion;
    }

    private int getDatabaseVersion() {
        // Reads the database-version value that init compares with the literal 4.
        if (usingDatabase) {
            return getDatabaseVersionFromDB();
        } else {
            return getDatabaseVersionFromXML();
        }
    }

    private int getDatabaseVersionFromDB() {
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int globalValueDatabaseVersion = globalValueDB.getDatabaseVersion();
        globalValueDB.close();
        return globalValueDatabaseVersion;
    }

    private int getDatabaseVersionFromXML() {
        // Reads only the first databaseVersion element. When none exists, item(0) gives null and
        // the call throws, the catch logs it, and 0 is returned.
        int versionNum = 0;
        try {
            String xmlString = FileController.read(context, "gloable.xml");
            DebugLog.log("ServerController - xmlString: " + xmlString);
            if (xmlString.length() > 0) {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xmlString));
                Document document = builder.parse(inStream);
                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");
                if (serverNodeList != null) {
                    String tempServerID = serverNodeList.item(0).getFirstChild().getNodeValue();
                    if (tempServerID != null && tempServerID.length() > 0) {
                        versionNum = Integer.parseInt(tempServerID);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return versionNum;
    }

    private int getTransferStatusVersion() {
        // Always reads the global-values table, whatever the backend. init calls it only for
        // packages that run in database mode.
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context,
                databaseName, null, databaseVersion);
        int globalValueDatabaseVersion = globalValueDB.getTransferStatusVersion();
        globalValueDB.close();
        return globalValueDatabaseVersion;
    }

    public synchronized String getLatestServerUniqueID() {
        // Database mode returns the unique_id of the first row query() gives. XML mode sorts the
        // list newest first by modified time and takes the top record.
        if (usingDatabase) {
            return getLatestServerUniqueIDFromDB();
        } else {
            return getLatestServerUniqueIDFromXML();
        }
    }

    private String getLatestServerIDFromDB() {
        // Returns the integer _id of the first row from query(), as text, or "" when there is
        // none.
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        Cursor cursor;
        String lastId = "";
        cursor = serverListDBManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        serverListDBManager.close();
        return lastId;
    }

    private String getLatestServerIDFromXML() {
        // Sorts newest first with DateModifiedComparator and returns the top record's ID, or ""
        // for an empty or null list.
        ArrayList<Server> serverList = getServerList();
        String id = "";
        if (serverList != null && serverList.size() > 0) {
            Collections.sort(serverList, new DateModifiedComparator());
            id = serverList.get(0).getID();
        }
        return id;
    }

    private String getLatestServerUniqueIDFromXML() {
        // Same ordering as getLatestServerIDFromXML, returning the unique ID instead.
        ArrayList<Server> serverList = getServerList();
        String uniqueID = "";
        if (serverList != null && serverList.size() > 0) {
            Collections.sort(serverList, new DateModifiedComparator());
            uniqueID = serverList.get(0).getUniqueID();
        }
        return uniqueID;
    }

    private String getLatestServerUniqueIDFromDB() {
        // The row order is whatever query() returns. A missing unique_id column throws, the catch
        // logs it, and "" is returned.
        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context,
                databaseName, null, databaseVersion);
        Cursor cursor;
        String lastUniqueID = "";
        cursor = serverListDBManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastUniqueID = cursor.getString(cursor.getColumnIndex("unique_id"));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }
        serverListDBManager.close();
        return lastUniqueID;
    }

    // Orders servers by modified time, newest first
    class DateModifiedComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            Server it1 = (Server) o1;
            Server it2 = (Server) o2;
            // Compares the text case-insensitively with the operands swapped, so larger strings
            // sort first. For example, "200" against "100" gives a positive result and the "200"
            // record comes first. Times sort by age only when their text sorts that way.
            String s1 = it1.getModifiedTime();
            String s2 = it2.getModifiedTime();
            String r = s2.toLowerCase();
            return r.compareTo(s1.toLowerCase());
        }
    }

    private Server getServerInfoFromNode(Node serverNode) {
        // Defaults differ from the database readers: port and SSL start as "", useAutoPort starts
        // true, the user input ports start as "-1", and the HTTP ports start at 0.
        String ID = "";
        String serverName = "";
        String serverHost = "";
        String username = "";
        String password = "";
        String rememberPassword = "";
        String port = "";
        String useSSL = "";
        String local_ips = "";
        String mycloudnas = "";
        String ddns = "";
        String external_ip = "";
        String loginRefresh = "";
        String songCacheNumberTemp = "";
        boolean enableQsync = false;
        int songCacheNumber = 0;
        String webDavPort = "80";
        String modifiedTime = "";
        String photoAutoUploadPath = "";
        String nas_uid = "";
        String FWversion = "";
        String MAC0 = "";
        String HttpPortTemp = "";
        int internalHttpPort = 0;
        int internalHttpsPort  = 0;
        int externalHttpPort  = 0;
        int externalHttpsPort  = 0;
        String lastConnectAddr = "";
        String lastConnectPort = "";
        String alreadyTryList = "";
        String connectList = "";
        int lastConnectType = 0;
        boolean rememberLoginFirstPriority = false;
        int loginFirstPriority = 0;
        String fileStationAppVersion = "";
        String modelName = "";
        String internalModelName = "";
        String displayModelName = "";
        boolean isQGenie = false;
        boolean isGuestLogin = false;

        boolean useAutoPort = true;
        String userInputInternalPort = "-1";
        String userInputExternalPort = "-1";
        int hostUseInputPortMode = 0;
        String systemPort = "8080";
        String systemSSLPort = "443";
        boolean unknownDomainIP = false;
        boolean hasUnknownDomainIpFlag = false;
        boolean sslCertificatePass = false;
        try{
            // Child elements are matched by name, so their order in the file does not matter and
            // unknown names are ignored.
            if(serverNode.getNodeType()==Node.ELEMENT_NODE){
                NodeList nodeList = serverNode.getChildNodes();
                for(int j=0; j<nodeList.getLength();j++){
                    // The ID is trimmed, and an empty or missing ID leaves "", which no lookup by
                    // a non-empty ID can match.
                    if(nodeList.item(j).getNodeName().equals("ID")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                                ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ServerName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            serverName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ServerHost")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            serverHost = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("username")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            username = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("password")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            // The password is the only text field that is not trimmed, so encoded
                            // text keeps its exact characters.
                            password = nodeList.item(j).getFirstChild().getNodeValue();
                        }
                    } else if(nodeList.item(j).getNodeName().equals("autoLogin")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            rememberPassword = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("port")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            port = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("useSSL")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            useSSL = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("localip")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            local_ips = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("mycloudnas")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            mycloudnas = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ddns")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            ddns = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("externalip")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            external_ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("loginRefresh")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            loginRefresh = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("SongCacheNumber")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                                songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(songCacheNumberTemp != null && !songCacheNumberTemp.equals("")) {
                                // A non-numeric count throws. The catch below then skips the
                                // remaining children, yet a Server is still built from the fields
                                // read so far.
                                songCacheNumber = Integer.parseInt(songCacheNumberTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("WebDavPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            webDavPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("ModifiedTime")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            modifiedTime = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("PhotoAutoUploadPath")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            photoAutoUploadPath = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("NASUID")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            nas_uid = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("FWversion")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            FWversion = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("MAC0")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            MAC0 = nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("InternalHttpPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                                // HttpPortTemp is shared by every numeric field below. It is reset
                                // only when an element has non-empty text, and each parse happens
                                // only when the value is non-empty.
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")) {
                                internalHttpPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("InternalHttpsPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                internalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ExternalHttpPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("ExternalHttpsPort")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectAddr")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            lastConnectAddr =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            lastConnectPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("AlreadyTryAddressList")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            alreadyTryList =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("connectList")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            connectList =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    } else if(nodeList.item(j).getNodeName().equals("LastConnectType")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() !=0 ){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                lastConnectType = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("RememberLoginFirstPriority")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                            String isRemember = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if(isRemember != null && !isRemember.equals("")){
                                if(isRemember.equals("1")){
                                    rememberLoginFirstPriority = true;
                                } else{
                                    rememberLoginFirstPriority = false;
                                }
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("LoginFirstPriority")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
                            String firstPriority = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if(firstPriority != null && !firstPriority.equals("")){
                                loginFirstPriority = Integer.parseInt(firstPriority);
                            }
                        }
                    } else if(nodeList.item(j).getNodeName().equals("FileStationAppVersion")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            fileStationAppVersion =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("ModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            modelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("InternalModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            internalModelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("DisplayModelName")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            displayModelName =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("isQGenie")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strIsQGenie = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strIsQGenie != null && !strIsQGenie.equals("")) {
                                if (strIsQGenie.equals("1")) {
                                    isQGenie = true;
                                } else {
                                    isQGenie = false;
                                }
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("isGuestLogin")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strIsGuestLogin = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strIsGuestLogin != null && !strIsGuestLogin.equals("")) {
                                if (strIsGuestLogin.equals("1")) {
                                    isGuestLogin = true;
                                } else {
                                    isGuestLogin = false;
                                }
                            }
                        }
                    }
                    //user custom port
                    else if(nodeList.item(j).getNodeName().equals("useAutoPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String strUseAutoPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (strUseAutoPort != null && !strUseAutoPort.equals("")) {
                                if (strUseAutoPort.equals("1")) {
                                    useAutoPort = true;
                                } else {
                                    useAutoPort = false;
                                }
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputInternalPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            userInputInternalPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputExternalPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            userInputExternalPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("userInputPortMode")){
                        if (nodeList.item(j).hasChildNodes()) {
                            if(nodeList.item(j).getFirstChild().getNodeValue() != null
                                    && nodeList.item(j).getFirstChild().getNodeValue().length() !=0 ){
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }
                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                hostUseInputPortMode = Integer.parseInt(HttpPortTemp);
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("SystemPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            systemPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("SystemSSLPort")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
                            systemSSLPort =  nodeList.item(j).getFirstChild().getNodeValue().trim();
                    }
                    else if(nodeList.item(j).getNodeName().equals("unknownDomainIP")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String unknownIP = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (unknownIP != null && !unknownIP.equals("")) {
                                if (unknownIP.equals("1")) {
                                    unknownDomainIP = true;
                                } else {
                                    unknownDomainIP = false;
                                }
                                // Records that the file stated this flag explicitly, so the
                                // fallback below does not override it.
                                hasUnknownDomainIpFlag = true;
                            }
                        }
                    }
                    else if(nodeList.item(j).getNodeName().equals("sslCertificatePass")){
                        if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
                                && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
                            String certificatePass = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if (certificatePass != null && !certificatePass.equals("")) {
                                if (certificatePass.equals("1")) {
                                    sslCertificatePass = true;
                                } else {
                                    sslCertificatePass = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // A failure mid-way is only logged. The record is still built with the values read
            // before the failure and defaults for the rest.
            DebugLog.log(e);
        }

        // This constructor overload takes songCacheNumber and enableQsync, and enableQsync is
        // always false here; the Qsync flag is set by the callers. The password is decoded with
        // the current security version.
        Server newServer = new Server(ID, serverName, serverHost, username,
                DatabaseUtil.passwordDecode(password, getSecurityVersion()),
                rememberPassword, port, useSSL, local_ips, mycloudnas, ddns, external_ip,
                songCacheNumber, loginRefresh,webDavPort,modifiedTime, enableQsync
                ,photoAutoUploadPath, nas_uid, FWversion, MAC0
                , internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort
                , lastConnectAddr, lastConnectPort, alreadyTryList
                , connectList, lastConnectType, rememberLoginFirstPriority
                , loginFirstPriority);
        // These values have no constructor argument, so they are set after construction.
        newServer.setFileStationAppVersion(fileStationAppVersion);
        newServer.setModelName(modelName);
        newServer.setInternalModelName(internalModelName);
        newServer.setDisplayModelName(displayModelName);
        newServer.setIsQGenie(isQGenie);
        newServer.setIsGuestLogin(isGuestLogin);
        newServer.setUseAutoPort(useAutoPort);
        newServer.setUserInputInternalPort(userInputInternalPort);
        newServer.setUserInputExternalPort(userInputExternalPort);
        newServer.setHostUseInputPortMode(hostUseInputPortMode);

        newServer.setSystemPort(systemPort);
        newServer.setSystemSSLPort(systemSSLPort);
        newServer.setSslCertificatePass(sslCertificatePass);
        // Without a stored flag, a server without local IPs counts as an unknown domain/IP
        if (!hasUnknownDomainIpFlag) {
            if (local_ips.isEmpty()) {
                unknownDomainIP = true;
            } else {
                unknownDomainIP = false;
            }
        }
        newServer.setUnknownDomainIP(unknownDomainIP);
        return newServer;
    }

	/**
	 * get server node 
	 * @param doc
	 * @param server
	 * @param ServerID
	 * @return Element
	 */
	private Element getServerNodeInfo(Document doc, Server server, String ServerID) {
		// A null server gives an empty Server element. Otherwise every field becomes a child
		// element with text, and booleans are written as "1" or "0", the form
		// getServerInfoFromNode reads back.
		Element elServer = doc.createElement("Server");

		if (server != null) {
			//prepare value
			String ServerName = server.getName();
			String ServerHost = server.getHost();
			String username = server.getUsername();
			// Encoded with the current security version, so the written text matches what
			// getServerInfoFromNode decodes while that version is unchanged.
			String password = DatabaseUtil.passwordEncode(server.getPassword(),getSecurityVersion());
			String localip = server.getLocalIPstring();
			String mycloudnas = server.getMycloudnas();
			String ddns = server.getDDNS();
			String externalip = server.getExternalIP();
			String rememberPW = server.getDoRememberPassword();
			String port = server.getPort();
			String web_dav_port = server.getWebDavPort();
			String Msecure = server.getSSL();
			String modifiedTime = server.getModifiedTime();
			String photoAutoUploadPath = server.getPhotoAutoUploadPath();
			String NASUID = server.getNASUid();
			String FWversion = server.getFWversion();
			String MAC0 = server.getMAC0();
			int InternalHttpPort = server.getInternalHttpPort();
			int InternalHttpsPort = server.getInternalHttpsPort();
			int ExternalHttpPort = server.getExternalHttpPort();
			int ExternalHttpsPort = server.getExternalHttpsPort();
			String lastConnectIP = server.getLastConnectAddr();
			String lastConnectPort = server.getLastConnectPort();
			// Both address lists are joined with ';' through ConverIPListToString. The map
			// overload or the list overload is chosen by the type each getter returns.
			String alreadytryIPList = ConverIPListToString(server.GetAlreadytryList());
			String connectIPList = ConverIPListToString(server.GetConnectList());
			int lastConnectType = server.getLastConnectType();
			boolean isRememberLoginFirstPriority = server.isRememberLoginFirstPriority();
			int loginFirstPriority = server.getLoginFirstPriority();
			String FileStationAppVersion = server.getFileStationAppVersion();
			String modelName = server.getModelName();
			String internalModelName = server.getInternalModelName();
			String displayModelName = server.getDisplayModelName();
			boolean isQGenie = server.isQGenie();
			boolean isGuestLogin = server.isGuestLogin();

			boolean isUseAutoPort = server.isUseAutoPort();
			String UserInputInternalPort = server.getUserInputInternalPort();
			String UserInputExternalPort = server.getUserInputExternalPort();
			int UserUseInputPortMode = server.getHostUseInputPortMode();
			String SystemPort = server.getSystemPort();
			String SystemSSL = server.getSystemSSLPort();
			boolean isUnknownDomainIP = server.isUnknownDomainIP();
			boolean isSSLCertificatePass = server.isSslCertificatePass();

			Element elServerID = doc.createElement("ID");
			Element elServerName = doc.createElement("ServerName");
			Element elServerHost = doc.createElement("ServerHost");
			Element elUsername = doc.createElement("username");
			Element elPassword = doc.createElement("password");
			Element elLocalIP = doc.createElement("localip");
			Element elMycloudnas = doc.createElement("mycloudnas");
			Element elDDNS = doc.createElement("ddns");
			Element elExternalIP = doc.createElement("externalip");
			Element elRememberPW = doc.createElement("autoLogin");
			Element elPort = doc.createElement("port");
			Element elMsecure = doc.createElement("useSSL");
			Element elLoginRefresh = doc.createElement("loginRefresh");
			Element elSongCacheNumber = doc.createElement("SongCacheNumber"); 
			Element elWebDavPort = doc.createElement("WebDavPort");
			Element elModifiedTime = doc.createElement("ModifiedTime");
			Element elPhotoAutoUploadPath = doc.createElement("PhotoAutoUploadPath"); 
			Element elNASUID = doc.createElement("NASUID");
			Element elFWversion = doc.createElement("FWversion");
			Element elMAC0 = doc.createElement("MAC0");
			Element elInternalHttpPort = doc.createElement("InternalHttpPort");
			Element elInternalHttpsPort = doc.createElement("InternalHttpsPort");
			Element elExternalHttpPort = doc.createElement("ExternalHttpPort");
			Element elExternalHttpsPort = doc.createElement("ExternalHttpsPort");
			Element elLastConnectIP = doc.createElement("LastConnectAddr");
			Element elLastConnectPort = doc.createElement("LastConnectPort");
			Element elAlreadyTryAddressList = doc.createElement("AlreadyTryAddressList");
			Element elConnectList = doc.createElement("connectList");
			Element elLastConnectType = doc.createElement("LastConnectType");
			Element elIsRememberLoginFirstPriority = doc.createElement("RememberLoginFirstPriority");
			Element elLoginFirstPriority = doc.createElement("LoginFirstPriority");
			Element elFileStationAppVersion = doc.createElement("FileStationAppVersion");
			Element elModelName = doc.createElement("ModelName");
			Element elInternalModelName = doc.createElement("InternalModelName");
			Element elDisplayModelName = doc.createElement("DisplayModelName");
			Element elIsQGenie = doc.createElement("isQGenie");
			Element elIsGuestLogin = doc.createElement("isGuestLogin");

			Element elIsUseAutoPort = doc.createElement("useAutoPort");
			Element elUserInputInternalPort = doc.createElement("userInputInternalPort");
			Element elUserInputExternalPort = doc.createElement("userInputExternalPort");
			Element elUserUseInputPortMode = doc.createElement("userInputPortMode");
			Element elSystemPort = doc.createElement("SystemPort");
			Element elSystemSSL = doc.createElement("SystemSSLPort");
			Element elUnknownDomainIP = doc.createElement("unknownDomainIP");
			Element elSSLCertificatePass = doc.createElement("sslCertificatePass");

			// The ID comes from the ServerID argument, not from the record, so callers decide
			// between a fresh UUID and the record's own unique ID.
			elServerID.appendChild(doc.createTextNode(ServerID));
			elServerName.appendChild(doc.createTextNode(ServerName));
			elServerHost.appendChild(doc.createTextNode(ServerHost));
			elUsername.appendChild(doc.createTextNode(username));
			elPassword.appendChild(doc.createTextNode(password));
			elRememberPW.appendChild(doc.createTextNode(rememberPW));
			elPort.appendChild(doc.createTextNode(port));
			elMsecure.appendChild(doc.createTextNode(Msecure));
			elLocalIP.appendChild(doc.createTextNode(localip));
			elMycloudnas.appendChild(doc.createTextNode(mycloudnas));
			elDDNS.appendChild(doc.createTextNode(ddns));
			elExternalIP.appendChild(doc.createTextNode(externalip));
			elLoginRefresh.appendChild(doc.createTextNode(server.getLoginRefresh()));
			// Always written as DEFAULT_SONG_CACHE_NUMBER, whatever the server holds.
			elSongCacheNumber.appendChild(doc.createTextNode(DEFAULT_SONG_CACHE_NUMBER));
			// WebDavPort is written as the record's string. Numeric ports below go through
			// String.valueOf, so 8080 becomes "8080".
			elWebDavPort.appendChild(doc.createTextNode(web_dav_port));
			elModifiedTime.appendChild(doc.createTextNode(modifiedTime));
			elPhotoAutoUploadPath.appendChild(doc.createTextNode(photoAutoUploadPath));
			elNASUID.appendChild(doc.createTextNode(NASUID));
			elFWversion.appendChild(doc.createTextNode(FWversion));
			elMAC0.appendChild(doc.createTextNode(MAC0));

			String strPortTmep = String.valueOf(InternalHttpPort);
			elInternalHttpPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(InternalHttpsPort);
			elInternalHttpsPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(ExternalHttpPort);
			elExternalHttpPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			strPortTmep = String.valueOf(ExternalHttpsPort);
			elExternalHttpsPort.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			elLastConnectIP.appendChild(doc.createTextNode(lastConnectIP));
			elLastConnectPort.appendChild(doc.createTextNode(lastConnectPort));
			elAlreadyTryAddressList.appendChild(doc.createTextNode(alreadytryIPList));
			elConnectList.appendChild(doc.createTextNode(connectIPList));

			strPortTmep = String.valueOf(lastConnectType);
			elLastConnectType.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));

			elIsRememberLoginFirstPriority.appendChild(doc.createTextNode(isRememberLoginFirstPriority ? "1" : "0"));

			strPortTmep = String.valueOf(loginFirstPriority);
			elLoginFirstPriority.appendChild(doc.createTextNode(String.valueOf(strPortTmep)));
			elFileStationAppVersion.appendChild(doc.createTextNode(FileStationAppVersion));
			elModelName.appendChild(doc.createTextNode(modelName));
			elInternalModelName.appendChild(doc.createTextNode(internalModelName));
			elDisplayModelName.appendChild(doc.createTextNode(displayModelName));
			// Flags are written as "1" or "0", and the reader treats only "1" as true.
			elIsQGenie.appendChild(doc.createTextNode(isQGenie ? "1" : "0"));
			elIsGuestLogin.appendChild(doc.createTextNode(isGuestLogin ? "1" : "0"));

			elIsUseAutoPort.appendChild(doc.createTextNode(isUseAutoPort ? "1" : "0"));
			elUserInputInternalPort.appendChild(doc.createTextNode(UserInputInternalPort));
			elUserInputExternalPort.appendChild(doc.createTextNode(UserInputExternalPort));

			strPortTmep = String.valueOf(UserUseInputPortMode);
			elUserUseInputPortMode.appendChild(doc.createTextNode(strPortTmep));
			elSystemPort.appendChild(doc.createTextNode(SystemPort));
			elSystemSSL.appendChild(doc.createTextNode(SystemSSL));
			elUnknownDomainIP.appendChild(doc.createTextNode(isUnknownDomainIP?"1":"0"));
			elSSLCertificatePass.appendChild(doc.createTextNode(isSSLCertificatePass?"1":"0"));

			// The order in which elements are appended matters only for how the file looks; the
			// reader matches children by name.
			elServer.appendChild(elServerID);
			elServer.appendChild(elServerName);
			elServer.appendChild(elServerHost);
			elServer.appendChild(elUsername);
			elServer.appendChild(elPassword);
			elServer.appendChild(elRememberPW);
			elServer.appendChild(elPort);
			elServer.appendChild(elMsecure);
			elServer.appendChild(elLocalIP);
			elServer.appendChild(elMycloudnas);
			elServer.appendChild(elDDNS);
			elServer.appendChild(elExternalIP);
			elServer.appendChild(elLoginRefresh);
			elServer.appendChild(elSongCacheNumber);
			elServer.appendChild(elWebDavPort);
			elServer.appendChild(elModifiedTime);
			elServer.appendChild(elPhotoAutoUploadPath);
			elServer.appendChild(elNASUID);
			elServer.appendChild(elFWversion);
			elServer.appendChild(elMAC0);
			elServer.appendChild(elInternalHttpPort);
			elServer.appendChild(elInternalHttpsPort);
			elServer.appendChild(elExternalHttpPort);
			elServer.appendChild(elExternalHttpsPort);
			elServer.appendChild(elLastConnectIP);
			elServer.appendChild(elLastConnectPort);
			elServer.appendChild(elAlreadyTryAddressList);
			elServer.appendChild(elConnectList);
			elServer.appendChild(elLastConnectType);
			elServer.appendChild(elIsRememberLoginFirstPriority);
			elServer.appendChild(elLoginFirstPriority);
			elServer.appendChild(elFileStationAppVersion);
			elServer.appendChild(elModelName);
			elServer.appendChild(elInternalModelName);
			elServer.appendChild(elDisplayModelName);
			elServer.appendChild(elIsQGenie);
			elServer.appendChild(elIsGuestLogin);

			elServer.appendChild(elIsUseAutoPort);
			elServer.appendChild(elUserInputInternalPort);
			elServer.appendChild(elUserInputExternalPort);
			elServer.appendChild(elUserUseInputPortMode);
			elServer.appendChild(elSystemPort);
			elServer.appendChild(elSystemSSL);
			elServer.appendChild(elUnknownDomainIP);
			elServer.appendChild(elSSLCertificatePass);
		}
		return elServer;
	}

	private String getAppName() {
		// Returns "" when context is null or the package is not one of the six names listed. The
		// downgrade dialogs then format their message with "".
		String appName = "";
		if(this.context != null){
			if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qmusic"))
				appName = context.getString(com.zendavel.common.R.string.qmusic);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qphoto"))
				appName = context.getString(com.zendavel.common.R.string.qphoto);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qvideo"))
				appName = context.getString(com.zendavel.common.R.string.qvideo);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qmanager"))
				appName = context.getString(com.zendavel.common.R.string.qmanager);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qfile"))
				appName = context.getString(com.zendavel.common.R.string.qfile);
			else if(HelperUtil.getVlinkAppPackageName(this.context).equalsIgnoreCase("com.zendavel.qphotohd"))
				appName = context.getString(com.zendavel.common.R.string.qphotohd);
		}

		return appName;
	}
}
