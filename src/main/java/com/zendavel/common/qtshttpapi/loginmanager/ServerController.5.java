package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.ContentValues;
import android.content.Context;
import com.zendavel.common.sqldatabase.GlobalValueDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerController {
	private static boolean inited = false;
    private static boolean initing = false;

	/**
	 * Outcome of comparing a stored version with the version this code expects; kept in static
	 * fields shared by all instances.
	 */
	private static final int STATUS_SAME_VERSION = 0;
	private static final int STATUS_UPGRADE_VERSION = 1;
	private static final int STATUS_DOWNGRADE_VERSION = 2;

	private static int securityStatus = STATUS_SAME_VERSION;
	private static int databaseStatus = STATUS_SAME_VERSION;
	private static int transferStatus = STATUS_SAME_VERSION;

	private Context context;
	private boolean usingDatabase;
	private String databaseName;
	private int databaseVersion;

	private boolean updateServerListToDB() {
		boolean status = false;
		try {
			ArrayList<Server> serverlist = this.getServerList();
			// Returns true only when at least one server exists; a null or empty list gives false
			// even though there was nothing to do.
			if (serverlist != null && serverlist.size() > 0) {
				for (Server serverItem : serverlist) {
					String serverID = serverItem.getUniqueID();
					String rememberPassword = serverItem.getDoRememberPassword();
					// "0" and "" both mean the password is not remembered; a null value throws
					// here and the catch returns false.
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("ServerController - rememberPassword = false, ServerID = " + serverID);
						serverItem.setPassword("");
						// Passes false so that clearing the password does not count as a user edit
						// of the server.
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
						// Replacing a server means deleting it and appending it again under the
						// same ID, so it moves to the end of the list; its modified time is left
						// unchanged.
						if (this.deleteServer(serverID)) {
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

    /**
     * Chooses the store picked by usingDatabase; the XML path rejects a null or blank ID, the
     * database path passes it through.
     */
    public synchronized boolean deleteServer(String server_id) {
    	return (usingDatabase) ? this.deleteServerFromDB(server_id) : this.deleteServerFromXML(server_id);
    }

    private boolean deleteServerFromDB(String server_id) {
    	boolean status = false;
		try {
			// A new manager is opened and closed for each call; any exception is logged and the
			// method returns false.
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
		// A null or blank ID is rejected before the file is read.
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
						if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							server_subnode = serverNodeList.item(i).getChildNodes();
							for(int j = 0 ; j < server_subnode.getLength(); j++) {
									key = server_subnode.item(j);
									if(key.getNodeName().equals("ID")) {
										if(!key.hasChildNodes()) {
											continue;
										}
										if(key.getFirstChild().getNodeValue().length() == 0) {
											continue;
										} else {
											// The last non-empty ID child wins, compared after
											// trimming; a node with no ID text keeps "" and never
											// matches, because blank IDs are rejected above.
											tmpServerId = key.getFirstChild().getNodeValue().trim();
										}
									}
							}
							// Only the first node whose ID matches is removed, and the write
							// result is returned at once, so the auto-login and Qsync clearing
							// below runs only when no node matched.
							if(tmpServerId.equals(server_id)) {
								serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
								String newXmlContent = FileController.xmltoStr(doc);
								return FileController.write(context, "server.xml", newXmlContent);
							}
						}
					}
				}
            }
			// Reached when the file is empty or no node matched; the auto-login and Qsync
			// references are still cleared if they name this ID, and the method then reports true.
			String autoLoginServerId = getAutoLoginServerId();
			if(autoLoginServerId != null && server_id.equals(autoLoginServerId)) {
				setAutoLoginServerByServerID("");
			}
			String qsyncServerId = getQsyncServerId();
			if(qsyncServerId != null && server_id.equals(qsyncServerId)) {
				setQsyncServerByServerID("");
			}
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

    /**
     * Adds a server with a newly generated ID to the active store.
     */
    public synchronized boolean newServer(Server server) 
    {
    	return (usingDatabase) ? this.newServerToDB(server) : this.newServerToXML(server);
    }

	private boolean newServerToDB(Server server) {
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
			// The password is encoded with the security version read at insert time, so rows
			// written before and after a security upgrade can differ in encoding.
			int securityVersion = getSecurityVersion();
			cv.put("login_password", DatabaseUtil.passwordEncode(login_password, securityVersion));

			// Only "1" counts as true; "0", "" or any other text is stored as false.
			boolean remember_password = server.getDoRememberPassword().equals("1");
			cv.put("remember_password", remember_password);

			boolean ssl_login = server.getSSL().equals("1");
			cv.put("ssl_login", ssl_login);

			// A port that is not a whole number throws NumberFormatException; the catch below then
			// returns false and nothing is inserted.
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

			// The MAC list is flattened to a single string column.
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
			serverListDBManager.insert(cv);
			serverListDBManager.close();
			result = true;
		}catch (Exception e) {
			DebugLog.log(e);
		}
		return result;
	}

	private boolean newServerToXML(Server server) {
		boolean result = false;
		try {
			// An empty file means no server list exists yet, so createServer builds the ServerList
			// root before adding this node.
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
				// With Qsync enabled, the returned value is the result of setting the Qsync
				// server, not the result of the file write.
				if(server.getEnableQsync()){
					result=setQsyncServerByServerID(uuid.toString());
				}
			}else {
				// The new server still gets a random ID; a stored ID on the object is ignored, as
				// in the database path.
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
		boolean result=false;
		try {
			// Builds a document holding only this server, replacing whatever server.xml held.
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
			// Only parser setup errors are caught here; other exceptions reach the caller.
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
    	// The public entry always refreshes the modified time; internal replacements call the
    	// private overload with false instead.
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
				// The node keeps the server's own unique ID, so references from auto-login or
				// Qsync settings stay valid.
				Element server_node = getServerNodeInfo(doc, server, server.getUniqueID());
				docele.appendChild(server_node);
				String newXmlContent = FileController.xmltoStr(doc);
				result = FileController.write(context, "server.xml", newXmlContent);
				DebugLog.log("ServerController - xmlString: " + newXmlContent);
				// Keeps the Qsync pointer in step with this server: set it when Qsync is on, clear
				// it only if it pointed at this server. The returned value is still the file write
				// result.
				if(server.getEnableQsync()){
					setQsyncServerByServerID(server.getUniqueID());
				} else {
					String qsyncServerId = getQsyncServerId();
					if(qsyncServerId != null && qsyncServerId.equals(server.getUniqueID())) {
						setQsyncServerByServerID("");
					}
				}
			}else {
				// An empty file is rebuilt with this server as the only entry.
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

	/**
	 * The count is read straight from the database, or taken as the size of the parsed XML list;
	 * an unreadable list counts as 0.
	 */
	public int getServerListDataCount() {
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
    	boolean resultSuccess = true;
        initing = true;

		// In database mode the global value table is initialised before any version is read or
		// compared.
		if (usingDatabase) {
			GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
			globalValueDB.initGlobalTableValue();
			globalValueDB.close();
		}

    	/*** Security Version  ***/
		int currentSecurityVersion = 1;
		int previousSecurityVersion = getSecurityVersion();
		DebugLog.log("currentSecurityVersion:" + currentSecurityVersion);
		DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);
		// The returned value is the result of the last step that ran an upgrade or downgrade; a
		// step whose versions match leaves it as it was, so an earlier failure can be replaced by
		// a later success.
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

        // initing is true only while this method runs, and inited is set only after every version
        // step has been handled.
        inited = true;
        initing = false;
    	return resultSuccess;
    }

    private boolean onUpgradeSecurityVersion() {
    	return (usingDatabase) ? this.onUpgradeSecurityVersionForDB() : this.onUpgradeSecurityVersionForXML();
    }
}
