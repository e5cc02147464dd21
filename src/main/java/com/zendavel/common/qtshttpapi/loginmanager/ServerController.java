package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.database.Cursor;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServerController {

    /**
     * This version number is used by every listed app's database. The second constructor can
     * supply a different one.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DEFAULT_SONG_CACHE_NUMBER = "500";
    private static final int SECURITY_VERSION = 1;
    public static final int STATUS_DOWNGRADE = 2;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPGRADE = 1;
    private static final String TAG = "ServerController - ";
    private static int securityStatus = 0;
    private static int databaseStatus = 0;
    private static int transferStatus = 0;
    private static boolean inited = false;
    private static boolean initing = false;

    /**
     * These are the file names passed to FileController when the instance does not use a database.
     * Each file is created empty if it does not exist yet.
     */
    private final String SERVER_LIST_PATH = "server.xml";

    private final String GLOABLE_VALUE_PATH = "gloable.xml";
    private final String QSYNC_VALUE_PATH = "qsync.xml";

    private Context context                 = null;
    private boolean usingDatabase           = false;
    private String databaseName             = "";
    private int databaseVersion             = 1;

    public ServerController(Context context){
        this.context = context;

        // The app's package name selects the storage mode. The six listed packages read servers
        // from a SQLite database with their own database name, and every other package falls back
        // to the XML files below.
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
            usingDatabase = false;
            if(!FileController.isFileExist(context, SERVER_LIST_PATH))
                FileController.write(context, SERVER_LIST_PATH, "");
            if(!FileController.isFileExist(context, GLOABLE_VALUE_PATH))
                FileController.write(context, GLOABLE_VALUE_PATH, "");
            if(!FileController.isFileExist(context, QSYNC_VALUE_PATH))
                FileController.write(context, QSYNC_VALUE_PATH, "");
        }
    }

    public ServerController(Context context,String databaseName,int databaseVersion){
        // The chained constructor runs the package check first. For a package outside the list,
        // the three XML files are still created before this constructor switches the instance to
        // the given database.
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
        // Only the map values are written, and the keys are dropped. HashMap iteration order is
        // not defined, so the order of IPs in the result can differ from insertion order.
        String convertString = "";
        for( Map.Entry<String, String> entry : list.entrySet() ){
            // Every entry, including the last, is followed by ";". Example: values a and b give
            // "a;b;", and an empty map gives "".
            convertString = convertString + entry.getValue() + ";";
        }
        return convertString;
    }
    private String ConverIPListToString(ArrayList<String> list){
        String convertString = "";
        for( String ip : list ){
            convertString = convertString + ip + ";";
        }
        return convertString;
    }
    private ArrayList<String> ConverStringToMacArrayList(String macListString){
        ArrayList<String> listNew = new ArrayList<String>();
        // An empty string yields an empty list. split drops trailing empty pieces, so "a;b;" gives
        // [a, b] and inverts the "x;" format written by ConverMacListToString.
        if(!macListString.isEmpty()) {
            String[] iplist = macListString.split(";");

            for (int i = 0; i < iplist.length; i++) {
                listNew.add(iplist[i]);
            }
            // This only happens when the string holds nothing but separators. Example: ";;" splits
            // to no pieces, and the whole ";;" is then kept as the single entry.
            if (listNew.size() == 0) {
                listNew.add(macListString);
            }
            return listNew;
        }
        else return listNew;
    }

    public String ConverMacListToString(ArrayList<String> macList) {
        String convertString = "";
        for( String mac : macList ){
            // MAC lists use the same trailing-";" format that ConverStringToMacArrayList splits
            // when reading the "mac_list" column.
            convertString = convertString + mac + ";";
        }
        return convertString;
    }

    /**
     * Synchronized on this instance only. Two ServerController objects can still read the same
     * database or file at the same time.
     */
    public synchronized Server getServer(String serverID) {
        return usingDatabase ? getServerFromDB(serverID) : getServerFromXML(serverID);
    }

    /*===========================================================================================================
     * database methods
     * ===========================================================================================================
     */
    private Server getServerFromDB(String serverID){
        Server server = null;
        // A null or empty id returns null without opening the database.
        if (serverID != null && !serverID.equals("")) {
            // A new database manager is opened for each lookup and closed before returning. No
            // connection is kept between calls.
            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = serverListDBManager.query(serverID);
            if (cursor != null) {
                try {
                    // An empty result, meaning no row for this id, leaves server null.
                    if (cursor.moveToFirst()) {
                        // The row id comes from the "unique_id" text column when the table has
                        // one, and otherwise from the integer "_id" column turned into a string.
                        // Example: _id 7 gives "7".
                        String id = (cursor.getColumnIndex("unique_id")!=-1)?cursor.getString(cursor.getColumnIndex("unique_id")):String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                        // The query result is used only when the row's id exactly matches the
                        // requested id. Otherwise server stays null and the method returns null.
                        if (id.equals(serverID)) {
                            String serverUniqueID = "";
                            // Every column is optional. When the table lacks a column, its default
                            // is used instead, so rows from tables without the newer columns can
                            // still be read.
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
                            // Text flags such as ssl_login are passed to Server as strings, not
                            // converted to booleans.
                            String useSSL = "0";
                            if(cursor.getColumnIndex("ssl_login") != -1) {
                                useSSL = cursor.getString(cursor.getColumnIndex("ssl_login"));
                            }
                            // The port defaults differ by kind: 8080 for port and system_port, 443
                            // for system SSL, 80 for web and WebDAV, and 8081 for web SSL.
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
                            // The song cache count falls back to DEFAULT_SONG_CACHE_NUMBER when
                            // the column is absent.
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
                            // All four connection ports default to 8080, the HTTPS ones included.
                            // A column that is present must hold a decimal integer. A null or
                            // non-numeric value throws, and the catch below then returns null for
                            // the whole server.
                            int internalHttpPort = 8080;
                            if(cursor.getColumnIndex("internal_http_port") != -1) {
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
                            // -1 marks that no connection type is stored.
                            int lastConnectType = -1;
                            if(cursor.getColumnIndex("last_connect_type") != -1) {
                                lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
                            }
                            boolean rememberLoginFirstPriority = false;
                            if(cursor.getColumnIndex("remember_login_first_priority") != -1) {
                                // Only the exact string "1" counts as true, and any other text is
                                // false. A null value in a present column throws, and the lookup
                                // then returns null.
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

                            // The user-entered ports are kept as strings with the default "8080",
                            // while their mode is parsed as an integer with the default 0.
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
                            // Unlike most flags, unknown_domainip defaults to true when the column
                            // is absent.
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
                            // user_home also defaults to true when the column is absent.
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
                            // The ssl_certificate_stored column is passed to
                            // setSslCertificatePass.
                            boolean isSslcertificateStored = false;
                            if(cursor.getColumnIndex("ssl_certificate_stored") != -1) {
                                if (cursor.getString(cursor.getColumnIndex("ssl_certificate_stored")).equals("1"))
                                    isSslcertificateStored =  true;
                                else
                                    isSslcertificateStored = false;
                            }

                            // pair_status and unpair_status default to 0 and must parse as
                            // integers when present.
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
                            // An absent qtoken column leaves the token as an empty string.
                            String qtoken = "";
                            if(cursor.getColumnIndex("qtoken") != -1) {
                                qtoken = cursor.getString(cursor.getColumnIndex("qtoken"));
                            }

                            // The password column is stored encoded and is decoded here with the
                            // current security version. If decoding throws, the catch below leaves
                            // the result null.
                            server = new Server(id, serverName, serverHost, username, rememberPassword, port, useSSL, DatabaseUtil.passwordDecode(password, getSecurityVersion()), local_ips,
                                            mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nas_uid, FWversion,
                                            MAC0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
                            // These fields are not constructor arguments, so they are set only
                            // after Server is built. An exception before this point leaves server
                            // null, never half-filled.
                            server.setUniqueID(serverUniqueID);
                            server.setPairID(serverPairID);
                            // The stored "a;b;" string becomes a list here. An empty or absent
                            // column gives an empty list.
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
                    // Any exception while reading the row is only logged. The method then returns
                    // null, the same result as "not found".
                    DebugLog.log(e);
                }
                // The cursor is closed after the try/catch, so it is released whether the row was
                // read or an exception was logged.
                cursor.close();
            }
            // The manager is closed even when query returned no cursor.
            serverListDBManager.close();
        }
        return server;
    }
}
