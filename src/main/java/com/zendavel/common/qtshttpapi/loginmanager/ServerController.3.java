package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.database.Cursor;
import com.zendavel.common.sqldatabase.AutoLoginServerDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.debugtools.DebugLog;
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
 * Loads saved NAS server entries and the auto-login choice, either from the SQLite database named
 * by databaseName/databaseVersion or from XML files in app storage. usingDatabase picks the source
 * for every public call.
 */
public class ServerController {
	private boolean usingDatabase;
	private String databaseName;
	private int databaseVersion;
	private Context context;

	/**
	 * Returns null when the query gives no cursor, and an empty list when the table has no rows.
	 * Once a row fails, no more rows are read and the rows already built are returned.
	 */
	private ArrayList<Server> getServerListFromDB() {
		ArrayList<Server> list = null;
		ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = serverListDBManager.query();
		if (cursor != null) {
			list = new ArrayList<Server>();
			try {
				if (cursor.moveToFirst()) {
					do {
						String local_ips = "";
						String ddns = "";
						String username = "";
						String password = "";
						String id = "";
						// These defaults survive only when a column is absent from the cursor. A
						// present column overwrites them, even with null.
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
						// unknown_domain_ip and is_user_home default to true when their columns
						// are absent, but a present value other than "1" makes them false.
						boolean unknown_domain_ip = true;
						boolean is_system_cmd_process_failed = false;
						boolean is_user_home = true;
						boolean is_qsync_server = false;
						boolean is_ssl_certificate_stored = false;
						boolean need_to_update_pair_at_next_login = false;
						int pair_status = 0;
						int unpair_status = 0;
						String qtoken = "";

						// Each column is looked up before reading so that tables lacking newer
						// columns still load, with the defaults above.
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
						// Integer.parseInt throws on a null or non-numeric cell. The outer catch
						// then ends the whole loop, so the list stops at this row.
						if (cursor.getColumnIndex("internal_http_port") != -1) internal_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
						if (cursor.getColumnIndex("internal_https_port") != -1) internal_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
						if (cursor.getColumnIndex("external_http_port") != -1) external_http_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
						if (cursor.getColumnIndex("external_https_port") != -1) external_https_port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));
						if (cursor.getColumnIndex("last_connect_address") != -1) lastConnectAddr = cursor.getString(cursor.getColumnIndex("last_connect_address"));
						if (cursor.getColumnIndex("last_connect_port") != -1) lastConnectPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
						if (cursor.getColumnIndex("already_try_address_list") != -1) alreadyTryAddrList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
						if (cursor.getColumnIndex("connect_list") != -1) connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
						if (cursor.getColumnIndex("last_connect_type") != -1) lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
						// Only the exact string "1" counts as true. A null cell throws here and
						// ends the loop like a bad number does.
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
						// The stored login_password is decoded here with the current security
						// version. All other fields go in as read.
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
						list.add(server);
						// The row is advanced before the isAfterLast test, so a one-row cursor
						// runs the body exactly once.
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
			} catch (Exception e) {
				// Errors are only logged; the caller gets whatever list was built so far.
				DebugLog.log(e);
			}
			// The cursor and manager are closed after the catch, so they are released even when a
			// row fails.
			cursor.close();
		}
		serverListDBManager.close();
		return list;
	}

	/**
	 * Returns null when server.xml is empty, holds no Server elements, or fails to parse. A
	 * failure partway through the loop returns the entries added before it.
	 */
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
				// The Qsync server ID is fetched once, before the loop, and compared with every
				// entry's unique ID.
				String qsyncServerID = getQsyncServerId();
				NodeList serverList = doc.getElementsByTagName("Server");
				if (serverList.getLength() > 0) {
					list = new ArrayList<Server>();
					for (int i=0; i<serverList.getLength(); i++) {
						Server server = getServerInfoFromNode(serverList.item(i));
						// A null unique ID throws here and stops the loop, keeping the earlier
						// entries.
						if(server.getUniqueID().equals(qsyncServerID)){
							server.setEnableQsync(true);
						}
						// A copy of each parsed server is stored in the list rather than the
						// parsed object itself.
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

	/**
	 * Public entry points are synchronized so that calls through one instance do not read the same
	 * file or database at the same time.
	 */
	public synchronized int getSeverListCount() {
		if (usingDatabase) {
			return getSeverListCountFromDB();
		} else {
			return getSeverListCountFromXML();
		}
	}

	/**
	 * Returns 0 when the count cannot be read.
	 */
	private int getSeverListCountFromDB() {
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

	/**
	 * getElementsByTagName matches Server elements at any depth, so nested ones are counted too.
	 * An empty or unparsable file gives 0.
	 */
	private int getSeverListCountFromXML() {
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

	/**
	 * Returns null when no auto-login server can be resolved from the chosen source.
	 */
	public synchronized Server getAutoLoginServer() {
		Server server = null;
		if (usingDatabase) {
			server = getAutoLoginServerFromDB();
		} else {
			server = getAutoLoginServerFromXML();
		}
		return server;
	}

	/**
	 * Only the first row's AutoLoginID is used. There is no lookup when the cursor is null or
	 * empty, so the result is null.
	 */
	private Server getAutoLoginServerFromDB() {
		String autoLoginID = "";
		Server server = null;
		AutoLoginServerDatabaseManager autoLoginServerDBManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = autoLoginServerDBManager.query();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// A missing AutoLoginID column gives index -1, and reading it throws. The
					// catch then leaves server as null.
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
		String autoLoginID = "";
		try {
			// The auto-login ID is looked for in gloable.xml first. server.xml is used only when
			// gloable.xml reads back empty.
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
					// The first non-empty AutoLoginID wins, across all AutoLogin elements in
					// document order.
					for (int i=0; i<serverList.getLength(); i++) {
						NodeList childList = serverList.item(i).getChildNodes();
						for (int j=0; j<childList.getLength(); j++) {
							if (childList.item(j).getNodeName().equals("AutoLoginID")) {
								// An empty AutoLoginID element has no first child and throws here.
								// The catch then keeps the ID found so far, which is "" at this
								// point.
								String id = childList.item(j).getFirstChild().getNodeValue();
								if (id != null && id.length() > 0) {
									autoLoginID = id;
									// This break leaves only the child loop. The length check
									// below is what stops the outer loop.
									break;
								}
							}
						}
						if (autoLoginID.length() > 0) break;
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

		// getServer is always called, with "" when no ID was found or parsing failed.
		return getServer(autoLoginID);
	}

	/**
	 * Returns the stored auto-login ID from whichever source usingDatabase selects.
	 */
	public synchronized String getAutoLoginServerId() {
		if (usingDatabase) {
			return getAutoLoginServerIdFromDB();
		} else {
			return getAutoLoginServerIdFromXML();
		}
	}

}
