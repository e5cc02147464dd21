package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zendavel.common.sqldatabase.AutoLoginServerDatabaseManager;
import com.zendavel.common.sqldatabase.QsyncServerDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.debugtools.DebugLog;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the auto-login and Qsync server settings and updates stored server
 * records, either in the database or in XML files.
 */
public class ServerController {
	private Context context;
	private boolean usingDatabase;
	private String databaseName;
	private int databaseVersion;

    // public
    // public set function
    public synchronized boolean setAutoLoginServerByServerID(String serverID) {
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
        String qsyncServerId;
        if (usingDatabase) {
            qsyncServerId = getQsyncServerIdFromDB();
        } else {
            qsyncServerId = getQsyncServerIdFromXML();
        }

        return qsyncServerId;
    }
    public synchronized Server getQsyncServer() {
        Server qsyncServer;
        if (usingDatabase) {
            qsyncServer = getQsyncServerFromDB();
        } else {
            qsyncServer = getQsyncServerFromXML();
        }

        return qsyncServer;
    }
    public synchronized boolean setQsyncServerByServerID(String serverID) {
        boolean flag;
        if (usingDatabase) {
            flag = setQsyncServerByServerIDToDB(serverID);
        } else {
            flag = setQsyncServerByServerIDToXML(serverID);
        }
        return flag;
    }
    /**
     * Returns false when serverID is empty or server is null. The XML path also returns false when
     * the existing entry cannot be deleted.
     */
    public synchronized boolean updateServer(String serverID, Server server) {
        boolean flag;
        if (usingDatabase) {
            flag = updateServerToDB(serverID, server, true);
        } else {
            flag = updateServerToXML(serverID, server);
        }

        return flag;
    }
    /**
     * Dispatches on usingDatabase like the other public methods. The boolean comes from whichever
     * backend is in use.
     */
    public synchronized boolean updateServerList() {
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
        boolean flag = false;
        AutoLoginServerDatabaseManager autoLoginServerDatabaseManager;
        Cursor cursor;
        ContentValues updateItem;

        // A null or empty serverID writes nothing and returns false.
        if (serverID != null && !serverID.equals("")) {
            updateItem = new ContentValues();
            updateItem.put("AutoLoginID", serverID);

            autoLoginServerDatabaseManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            cursor = autoLoginServerDatabaseManager.query();

            // Only the first row of the settings table is updated. Its integer _id is turned into
            // a string key, for example 3 becomes "3". The insert below runs only when query()
            // returns no cursor at all.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    autoLoginServerDatabaseManager.update(updateItem, id);
                }

                cursor.close();
            } else {
                autoLoginServerDatabaseManager.insert(updateItem);
            }
            autoLoginServerDatabaseManager.close();

            flag = true;
        }

        return flag;
    }

    // private get function
    private String getAutoLoginServerIdFromDB() {
        String serverID = "";
        AutoLoginServerDatabaseManager autoLoginServerDatabaseManager;
        Cursor cursor;

        autoLoginServerDatabaseManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = autoLoginServerDatabaseManager.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // A read error is logged and leaves serverID as "". When the table has no row,
                    // "" is returned too.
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
            // Fall back to the server list file when the Qsync file is empty
            String xmlString = FileController.read(context, "qsync.xml");
            // When qsync.xml reads as empty, server.xml is used instead. If both are empty, "" is
            // returned.
            if (xmlString.length() == 0) {
                xmlString = FileController.read(context, "server.xml");
            }
            DebugLog.log("ServerController - xmlString length: " + xmlString.length());

            if (xmlString.length() > 0) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlString));
                NodeList serverList = builder.parse(inputSource).getElementsByTagName("AutoLogin");
                if (serverList.getLength() > 0) {
                    // Elements are scanned in document order. An AutoLoginID with no text child,
                    // or with empty text, is skipped, and the scan moves on to the next AutoLogin
                    // element.
                    for (int index = 0; index < serverList.getLength(); index++) {
                        NodeList childList = serverList.item(index).getChildNodes();
                        for (int childIndex = 0; childIndex < childList.getLength(); childIndex++) {
                            if (childList.item(childIndex).getNodeName().equals("AutoLoginID")) {
                                String tempServerID = null;
                                if (childList.item(childIndex).getFirstChild() != null) {
                                    tempServerID = childList.item(childIndex).getFirstChild().getNodeValue();
                                }
                                if (tempServerID != null && tempServerID.length() > 0) {
                                    serverID = tempServerID;
                                    // This break leaves only the inner loop. The length check
                                    // after it returns the id from the outer loop.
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

    private String getQsyncServerIdFromDB() {
        String serverID = "";
        QsyncServerDatabaseManager qsyncServerDB = null;
        Cursor cursor;

        qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = qsyncServerDB.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // A read error is logged and leaves serverID as "". When the table has no row,
                    // "" is returned too.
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
        String serverID = "";
        try {
            // Fall back to the server list file when the Qsync file is empty
            String xmlString = FileController.read(context, "qsync.xml");
            // When qsync.xml reads as empty, server.xml is used instead. If both are empty, "" is
            // returned.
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
                                    // This break leaves only the inner loop. The length check
                                    // after it returns the id from the outer loop.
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
        Server server = null;
        QsyncServerDatabaseManager qsyncServerDB;
        Cursor cursor;

        qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        cursor = qsyncServerDB.query();
        if (cursor != null) {
            try {
                // Only the first row's QsyncServerID is used. No row, or a read error, gives null.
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
                    // The labeled break leaves both loops at once. The first QsyncServer element
                    // that has a non-empty QsyncServerID decides the result.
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
        // An empty id means no QsyncServer entry was found, or parsing failed. In that case null
        // is returned without looking up a server.
        if (!serverID.equals("")) {
            server = getServer(serverID);
            if (server != null) {
                // Marking the looked-up server as Qsync-enabled happens only on the returned
                // object; no file is written here.
                server.setEnableQsync(true);
            }
        }

        return server;
    }

    private boolean setQsyncServerByServerIDToDB(String serverID) {
        boolean success = false;
        // A null or empty serverID writes nothing and returns false.
        if (serverID != null && !serverID.equals("")) {
            ContentValues updateItem = new ContentValues();
            updateItem.put("QsyncServerID", serverID);

            QsyncServerDatabaseManager qsyncServerDB = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = qsyncServerDB.query();

            // Same single-row rule as the auto-login setter: the first row's _id is the update
            // key, and insert happens only when query() returns null.
            if (cursor != null) {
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

        boolean flag;
        try {
            String serverXMLInfo = FileController.read(context, "gloable.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            // An existing gloable.xml is edited in place. An empty file is replaced by a new
            // document with root gloableValue that holds only this AutoLogin entry.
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

                Element AutoLoginNode = doc.createElement("AutoLogin");
                Element autoLoginIdNode = doc.createElement("AutoLoginID");
                autoLoginIdNode.appendChild(doc.createTextNode(serverID));
                AutoLoginNode.appendChild(autoLoginIdNode);

                // The new AutoLogin entry is appended as the last child of the existing root
                // element.
                root.appendChild(AutoLoginNode);

                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);

                flag = FileController.write(context, "gloable.xml", xmlString);
            } else {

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
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }
    private boolean setQsyncServerByServerIDToXML(String serverID) {
        boolean flag;
        try {
            String serverXMLInfo = FileController.read(context, "qsync.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            // An existing qsync.xml is edited in place. An empty file is replaced by a new
            // document with root qsyncValue that holds only this QsyncServer entry.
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
                // The new QsyncServer entry is appended as the last child of the existing root
                // element.
                root.appendChild(qsyncServerNode);
                String xmlString = FileController.xmltoStr(doc);
                DebugLog.log("ServerController - xmlString: " + xmlString);

                flag = FileController.write(context, "qsync.xml", xmlString);

            } else {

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

        // A missing serverID or server returns false before any database access.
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
                // getDoRememberPassword is compared as the string "1". If it returns null, equals
                // throws, and the method returns false without writing anything.
                if (server.getDoRememberPassword().equals("1")) {
                    // An encoded password is stored only when remember is "1". Otherwise the
                    // column is overwritten with "", so a previously stored password does not
                    // survive this update.
                    values.put("login_password", DatabaseUtil.passwordEncode(loginPWD, getSecurityVersion()));
                } else {
                    values.put("login_password", "");
                }
                // Unlike the password column, these flags are stored as booleans derived from the
                // "1" string.
                values.put("remember_password", server.getDoRememberPassword().equals("1"));
                values.put("ssl_login", server.getSSL().equals("1"));

                // Integer.parseInt throws on an empty or non-numeric port string, for example ""
                // or "80a". The catch below then returns false, and the database is not touched
                // because the update call comes later.
                values.put("port", Integer.parseInt(server.getPort()));
                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
                values.put("webdav_port", server.getWebDavPort());
                values.put("login_refresh", server.getLoginRefresh());
                // These numeric fields are stored as their decimal strings, for example 5 becomes
                // "5".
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
                // Stored as "1" or "0" text rather than as a boolean.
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
                // Every column listed above is written on each call, so all fields of server must
                // be filled in. dateTimeUpdate is forwarded as is; updateServer always passes
                // true.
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

            Server tempServer = new Server(server);
            // The password is blanked on tempServer, which is the object that gets stored, and
            // only when remember is not "1".
            if (!tempServer.getDoRememberPassword().equals("1")) {
                tempServer.setPassword("");
            }

            // The update is a delete followed by a fresh insert under the same serverID. When the
            // delete fails, nothing new is written and the method returns false. When the delete
            // succeeds but newServerById fails, no record for serverID remains.
            bDelete = deleteServer(serverID);
            if (bDelete) {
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
}
