package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.database.Cursor;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.debugtools.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads saved server entries either from the server list database or from the "server.xml" file.
 * Which source getServerList uses depends on usingDatabase.
 */
public class ServerController {
    private String databaseName;
    private int databaseVersion;
    private Context context;
    /**
     * When true, getServerList reads the database. When false, it reads the XML file.
     * getServerByUniqueID always queries the database, whatever this flag says.
     */
    private boolean usingDatabase;

    /**
     * Returns a new Server built from the first "Server" element in server.xml whose unique ID
     * equals serverID. Returns null when serverID is null or empty, when the file is empty, when
     * nothing matches, or when reading or parsing throws one of the caught exceptions. Those
     * exceptions are only logged.
     */
    private Server getServerFromXML(String serverID) {
        String xml;
        Server server = null;

        // Rejects a missing ID before any file access, so an empty ID can never match an entry
        // whose unique ID is empty.
        if (serverID == null || serverID.equals(""))
            return null;

        try {
            xml = FileController.read(context, "server.xml");

            // An empty file is treated as having no servers, and the parser is never called on it.
            if (xml.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource inStream = new InputSource();
                inStream.setCharacterStream(new StringReader(xml));
                Document doc = db.parse(inStream);

                // Read once, before the loop, so each match is compared against the same Qsync
                // server ID.
                String qsyncServerID = getQsyncServerId();
                NodeList serverNodeList = doc.getElementsByTagName("Server");
                if (serverNodeList.getLength() > 0) {
                    for (int i = 0; i < serverNodeList.getLength(); i++) {

                        Server serverInfo = getServerInfoFromNode(serverNodeList.item(i));
                        // get the server's unique ID
                        String name = serverInfo.getUniqueID();

                        // Only the first match is used, because of the break below. Later elements
                        // with the same ID are ignored.
                        if (name.equals(serverID)) {
                            // The Qsync flag is only ever set to true here, never cleared. An
                            // entry keeps whatever value getServerInfoFromNode produced unless it
                            // is the Qsync server.
                            if (qsyncServerID != null) {
                                if (serverInfo.getUniqueID().equals(qsyncServerID)) {
                                    serverInfo.setEnableQsync(true);
                                }
                            }
                            // Returns a new Server built from the parsed node rather than that
                            // node object itself.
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

    /**
     * Builds a Server from the first database row returned for serverUniqueID. Returns null for a
     * null or empty ID, a null cursor, no rows, or a row whose ID differs. It also returns null
     * when any read in the try block throws before the Server is built. For example, a non-numeric
     * port string makes Integer.parseInt throw, or a null text value in a "0"/"1" column makes
     * equals throw. Such exceptions are only logged.
     */
    public Server getServerByUniqueID(String serverUniqueID) {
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

        // Checked before opening the database manager, so this early return leaves nothing to
        // close.
        if (serverUniqueID == null || serverUniqueID.equals(""))
            return null;

        ServerListDatabaseManager mgr = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor c = mgr.queryByUniqueId(serverUniqueID);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Older tables may lack "unique_id". In that case the "_id" column is used as
                    // the row's ID.
                    if (c.getColumnIndex("unique_id") != -1) {
                        uniqueID = c.getString(c.getColumnIndex("unique_id"));
                    } else {
                        uniqueID = c.getString(c.getColumnIndex("_id"));
                    }

                    // The row must carry exactly the requested ID. A null stored ID throws here
                    // and is caught below, giving null.
                    if (uniqueID.equals(serverUniqueID)) {
                        if (c.getColumnIndex("unique_id") != -1) {
                            c.getString(c.getColumnIndex("unique_id"));
                        }
                        String pairID = "";
                        if (c.getColumnIndex("pair_id") != -1) {
                            pairID = c.getString(c.getColumnIndex("pair_id"));
                        }

                        // Defaults used when a column is absent from the table. A column that
                        // exists always overrides them, even with an empty value.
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

                        if (c.getColumnIndex("mac_list") != -1) {
                            c.getString(c.getColumnIndex("mac_list"));
                        }


                        // Each port falls back to 8080 only when its column is missing. If the
                        // column exists, its text must parse as an int, or the whole lookup
                        // returns null.
                        internalHttpPort = 8080;
                        if (c.getColumnIndex("internal_http_port") != -1) {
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


                        // -1 means no last connect type when the column is absent.
                        lastConnectType = -1;
                        if (c.getColumnIndex("last_connect_type") != -1) {
                            lastConnectType = Integer.parseInt(c.getString(c.getColumnIndex("last_connect_type")));
                        }

                        // For every flag column, only the exact text "1" gives true. Any other
                        // value, such as "true" or "0", gives false.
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

                        // Unlike most flags, this one defaults to true when its column is absent.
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

                        // Also defaults to true when the column is absent.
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

                        // A missing "pair_status" or "unpair_status" column gives 0. A present
                        // column must hold an int.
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

                        // The Server is created only after every column has been read. A failure
                        // in any earlier read leaves server null instead of half filled. The
                        // stored password is decoded here using the current security version.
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
                        // Setters that run after construction. If one of them throws, the catch
                        // below still lets the partly set Server be returned.
                        server.setUniqueID(serverUniqueID);
                        // Empty when the table has no "pair_id" column.
                        server.setPairID(pairID);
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
                DebugLog.log(e);
            }
            // Runs after the try/catch, so the cursor is closed whether or not the row was read
            // successfully.
            c.close();
        }
        // Closed on every path after the early return above, including when the query returned a
        // null cursor.
        mgr.close();
        return server;
    }

    /**
     * Synchronized so that concurrent callers of this method never run the database or XML load at
     * the same time on this controller.
     */
    public synchronized ArrayList<Server> getServerList() {
        return usingDatabase ? getServerListFromDB() : getServerListFromXML();
    }
}
