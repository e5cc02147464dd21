/*
 * Models one saved NAS entry as string, int, long and boolean fields plus address collections, and
 * moves it between three forms. The two long constructors read the serverlist row or XML element.
 * writeToParcel writes the Parcel form that readFromParcel reads back. The ";"-joined list getters
 * produce the strings that get stored. The copy constructor reuses the Parcel path to build an
 * independent copy. Login code keeps round state in the tried-address map and connect list, which
 * cleanLoginRelatedList and resetLastConnectionInfo empty. equals and hashCode depend on uniqueID
 * alone.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One saved NAS: its address, login, ports and what was learnt about it at the last login. Handed
 * between screens as the "server" extra, so writeToParcel and the Parcel constructor must list the
 * same fields in the same order. The address lists are kept as ";"-separated strings in the
 * serverlist table (getLocalIPstring, getDdnsListString, getConnectListString,
 * getAlreadyTryListString) and read back by the constructors.
 */
public class QCL_Server implements Parcelable {

	/** Host of the QTS on the box this app runs on; a TV remote server added by itself uses it. */
	public static final String QTS_HOST = "localhost";

	/**
	 * Joins and splits every stored address list. An entry that itself contains ";" would come
	 * back as two entries after a save and load.
	 */
	private static final String LIST_SEPARATOR = ";";

	private String ID = "";
	private String uniqueID = "";
	private String pairID = "";
	private String name = "";
	private String host = "";
	private String username = "";
	private String password = "";
	private String doRememberPassword = "";
	/**
	 * ssl starts as "0" next to this port. isSSL counts only the exact text "1" as on.
	 */
	private String port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
	private String ssl = "0";
	private String mycloudnas = "";
	private String externalIP = "";
	private String loginRefresh = "";
	private String webDavPort = "80";
	private String modifiedTime = "";
	private String photoAutoUploadPath = "";
	private String nasUid = "";
	private String FWversion = "";
	private String firmwareNumber = "";
	private String firmwareBuild = "";
	private String mac0 = "";
	/**
	 * Where the last successful login got through, kept as text. resetLastConnectionInfo clears
	 * both back to "".
	 */
	private String lastConnectAddr = "";
	private String lastConnectPort = "";
	private String systemPort = "8080";
	private String systemSSLPort = "443";
	private String webPort = "80";
	private String webSSLPort = "8081";
	/**
	 * Kept as text and "-1" until set. QCL_LoginUtil.getConnetItem passes these straight into the
	 * login candidate it builds.
	 */
	private String userInputInternalPort = "-1";
	private String userInputExternalPort = "-1";
	private String modelName = "";
	private String internalModelName = "";
	private String displayModelName = "";
	private String fileStationAppVersion = "";
	private String qsyncVersion = "";
	private String qtoken = "";
	private String groupUID = "";
	private String openinUploadPath = "";
	private String openinUploadDisplayPath = "";
	private String nasUserId = "";
	private String monitorFolderUploadPath = "";
	private String monitorFolderUploadDisplayPath = "";
	private String photoAutoUploadDisplayPath = "";
	private String qid = "";
	private String deviceId = "";
	private String cuid = "";
	private String organizationId = "";
	private String organizationName = "";
	private String deviceName = "";
	private String vlinkId = "";

	private int songCacheNumber = 0;
	/**
	 * The four int ports stay -1 until set, and getPortInt also uses -1 when port is not a number.
	 */
	private int internalHttpPort = -1;
	private int internalHttpsPort = -1;
	private int externalHttpPort = -1;
	private int externalHttpsPort = -1;
	/**
	 * resetLastConnectionInfo restores -1 here.
	 */
	private int lastConnectType = -1;
	private int loginFirstPriority = 0;
	/**
	 * Read by QCL_LoginUtil.getConnetItem when the address tried is the host itself. Values 0 and
	 * 2 pick the internal port there, and any other value picks the external one.
	 */
	private int hostUseInputPortMode = 0;
	private int pairStatus = 0;
	private int unpairStatus = 0;
	/**
	 * resetQIDInfo restores -1 here.
	 */
	private int cloudDeviceBelongType = -1;
	private int myQNAPcloudLinkVersion = 0;
	private int myQNAPcloudLinkConnectType = 0;
	private int mappedLocalPort = -1;
	private int duplicateHostInfoType = 0;
	private int stationType = -1;

	/**
	 * A bit set tested by isSupport; 0 means no function is reported.
	 */
	private long functionBit = 0;
	private long hostType = 0;

	private boolean enableAutoUpload = false;
	private boolean rememberLoginFirstPriority = false;
	private boolean useAutoPort = false;
	private boolean isQGenie = false;
	private boolean isGuestLogin = false;
	/**
	 * Several flags here start true rather than false (unknownDomainIP, userHome, isNewServer,
	 * myqnapcloudLinkEnable, isConfigured). A freshly built instance is not all-false.
	 */
	private boolean unknownDomainIP = true;
	private boolean systemCmdProcessFailed = false;
	private boolean userHome = true;
	private boolean qsyncFolderEnable = false;
	private boolean sslCertificatePass = false;
	private boolean needToUpdatePairAtNextLogin = false;
	private boolean tvRemoteServer = false;
	private boolean openinServer = false;
	private boolean hasSSLLoginPass = false;
	private boolean isNewServer = true;
	private boolean supportSleepMode = false;
	private boolean checkFileSystemRemind = false;
	private boolean monitorFolderServer = false;
	private boolean recycle = false;
	private boolean tryDefaultPort = false;
	private boolean qtsHeroServer = false;
	private boolean myqnapcloudLinkEnable = true;
	private boolean pwUIShown = false;
	private boolean sameNasConfirmSuccess = false;
	private boolean isConfigured = true;
	private boolean isDemoSite = false;

	/** Local IPs by position ("0", "1", ...). */
	private HashMap<String, String> localIP = new HashMap<String, String>();
	private ArrayList<String> ddnsList = new ArrayList<String>();
	/** Addresses tried in this login round, keyed by "address:port". */
	private HashMap<String, String> alreadyTryList = new HashMap<String, String>();
	/**
	 * Kept in insertion order, which getConnectListString preserves when it joins the list.
	 */
	private ArrayList<String> connectList = new ArrayList<String>();
	private ArrayList<String> macList = new ArrayList<String>();
	/**
	 * Saved as a serialized blob by getBytesFromMetaData rather than as a joined string.
	 */
	private HashMap<String, String> metaData = new HashMap<String, String>();

	/**
	 * Leaves every field at its declared default.
	 */
	public QCL_Server() {
	}

	/** A copy that shares nothing with server. */
	public QCL_Server(QCL_Server server) {
		// The copy runs through a temporary Parcel. Every field is written, the position is
		// rewound to 0 so reading starts at the first value, and then everything is read back.
		// readMap and the list reads build new collections, so the copy shares no map or list with
		// server. recycle sits in finally so the parcel is returned even if the read fails.
		Parcel parcel = Parcel.obtain();
		try {
			server.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			readFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** The form read from a saved-server XML element. */
	public QCL_Server(String ID, String name, String host, String username, String password, String rememberPassword,
					  String port, String ssl, String localIP, String mycloudnas, String ddns, String externalIP,
					  int songCacheNumber, String loginRefresh, String webDavPort, String modifiedTime, boolean enableAutoUpload,
					  String photoAutoUploadPath, String nasUid, String FWversion, String mac0,
					  int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
					  String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,
					  int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
		// Delegates to the row form, whose argument order differs. The XML form has password
		// before rememberPassword, while the row form takes rememberPassword, port and ssl first
		// and password after ssl, so this call reorders them. songCacheNumber and enableAutoUpload
		// are not parameters of the row form, so they are set afterwards.
		this(ID, name, host, username, rememberPassword, port, ssl, password, localIP, mycloudnas, ddns, externalIP,
				loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nasUid, FWversion, mac0,
				internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort,
				alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
		this.songCacheNumber = songCacheNumber;
		this.enableAutoUpload = enableAutoUpload;
	}

	/** The form read from a serverlist row. */
	public QCL_Server(String ID, String name, String host, String username, String rememberPassword, String port,
					  String ssl, String password, String localIP, String mycloudnas, String ddns, String externalIP,
					  String loginRefresh, String webDavPort, String modifiedTime, String photoAutoUploadPath,
					  String nasUid, String FWversion, String mac0,
					  int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
					  String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,
					  int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
		// Fields without a parameter here keep their declared defaults; for example,
		// songCacheNumber stays 0 and enableAutoUpload stays false.
		this.ID = ID;
		this.name = name;
		this.host = host;
		this.username = username;
		this.doRememberPassword = rememberPassword;
		this.port = port;
		this.ssl = ssl;
		this.password = password;
		// Rebuilds position keys "0", "1", and so on from the stored string.
		setLocalIPstring(localIP);
		this.mycloudnas = mycloudnas;
		setDdnsListString(ddns);
		this.externalIP = externalIP;
		this.loginRefresh = loginRefresh;
		this.webDavPort = webDavPort;
		this.modifiedTime = modifiedTime;
		this.photoAutoUploadPath = photoAutoUploadPath;
		this.nasUid = nasUid;
		this.FWversion = FWversion;
		this.mac0 = mac0;
		this.internalHttpPort = internalHttpPort;
		this.internalHttpsPort = internalHttpsPort;
		this.externalHttpPort = externalHttpPort;
		this.externalHttpsPort = externalHttpsPort;
		this.lastConnectAddr = lastConnectAddr;
		this.lastConnectPort = lastConnectPort;
		for (String key : split(alreadyTryList)) {
			int colon = key.lastIndexOf(':');
			this.alreadyTryList.put(key, colon > 0 ? key.substring(0, colon) : key);
		}
		this.connectList = split(connectList);
		this.lastConnectType = lastConnectType;
		this.rememberLoginFirstPriority = rememberLoginFirstPriority;
		this.loginFirstPriority = loginFirstPriority;
	}

	/** Sets what the edit screen lets the user change, plus what was learnt at the last login. */
	public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
							  String port, String ssl, HashMap<String, String> localIP, String mycloudnas,
							  ArrayList<String> ddnsList, String externalIP, String loginRefresh, boolean enableAutoUpload,
							  String photoAutoUploadPath, String nasUid, String FWversion, String mac0,
							  int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
							  String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryList,
							  ArrayList<String> connectList, int lastConnectType) {
		// Fields without a parameter here, such as uniqueID, webDavPort, modifiedTime and
		// songCacheNumber, keep their current values.
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
		this.doRememberPassword = rememberPassword;
		this.port = port;
		this.ssl = ssl;
		// The collection arguments are copied, so the caller's later changes to them do not reach
		// this server.
		setLocalIP(localIP);
		this.mycloudnas = mycloudnas;
		setAllDdnsToList(ddnsList);
		this.externalIP = externalIP;
		this.loginRefresh = loginRefresh;
		this.enableAutoUpload = enableAutoUpload;
		this.photoAutoUploadPath = photoAutoUploadPath;
		this.nasUid = nasUid;
		this.FWversion = FWversion;
		this.mac0 = mac0;
		this.internalHttpPort = internalHttpPort;
		this.internalHttpsPort = internalHttpsPort;
		this.externalHttpPort = externalHttpPort;
		this.externalHttpsPort = externalHttpsPort;
		this.lastConnectAddr = lastConnectAddr;
		this.lastConnectPort = lastConnectPort;
		// A null map or list becomes an empty one, which keeps writeToParcel and the join getters
		// from meeting null.
		this.alreadyTryList = alreadyTryList != null ? new HashMap<String, String>(alreadyTryList) : new HashMap<String, String>();
		this.connectList = connectList != null ? new ArrayList<String>(connectList) : new ArrayList<String>();
		this.lastConnectType = lastConnectType;
	}

	/**
	 * Pieces are trimmed and empty ones dropped. For example, " a; ;b " gives ["a", "b"]. A null
	 * or empty string gives an empty list.
	 */
	private static ArrayList<String> split(String joined) {
		ArrayList<String> list = new ArrayList<String>();
		if (joined != null) {
			for (String s : joined.split(LIST_SEPARATOR)) {
				if (!s.trim().isEmpty())
					list.add(s.trim());
			}
		}
		return list;
	}

	/**
	 * The separator goes only between values, so one value gives no separator and an empty
	 * collection gives "".
	 */
	private static String join(Iterable<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String s : values) {
			if (sb.length() > 0)
				sb.append(LIST_SEPARATOR);
			sb.append(s);
		}
		return sb.toString();
	}

	// ---- address lists

	public HashMap<String, String> getLocalIP() {
		// Returns the live map, so changes made through it change this server.
		return localIP;
	}

	public void setLocalIP(HashMap<String, String> localIP) {
		// Copies the argument; null becomes an empty map.
		this.localIP = localIP != null ? new HashMap<String, String>(localIP) : new HashMap<String, String>();
	}

	/** The local IPs in their stored order, ";"-separated. */
	public String getLocalIPstring() {
		// Numeric keys are sorted as numbers, not as text, so {"0": "A", "1": "B", "10": "C"}
		// gives "A;B;C". Any key that is not a number is given an index from the map size upward,
		// in iteration order. For example, {"0": "A", "x": "B"} has size 2, so "x" gets index 2
		// and the result is "A;B".
		TreeMap<Integer, String> ordered = new TreeMap<Integer, String>();
		int next = localIP.size();
		for (Map.Entry<String, String> entry : localIP.entrySet()) {
			int index;
			try {
				index = Integer.parseInt(entry.getKey());
			} catch (NumberFormatException e) {
				index = next++;
			}
			ordered.put(index, entry.getValue());
		}
		return join(ordered.values());
	}

	public void setLocalIPstring(String localIPs) {
		// Replaces the whole map; the keys follow the same 0-based positions as
		// QCL_DomainIPList.getLanIPsHashMap.
		localIP = new HashMap<String, String>();
		ArrayList<String> list = split(localIPs);
		for (int i = 0; i < list.size(); i++)
			localIP.put(String.valueOf(i), list.get(i));
	}

	public ArrayList<String> getDdnsList() {
		return ddnsList;
	}

	/**
	 * Copies the argument; null becomes an empty list.
	 */
	public void setAllDdnsToList(ArrayList<String> ddnsList) {
		this.ddnsList = ddnsList != null ? new ArrayList<String>(ddnsList) : new ArrayList<String>();
	}

	public String getDdnsListString() {
		return join(ddnsList);
	}

	public void setDdnsListString(String ddns) {
		ddnsList = split(ddns);
	}

	/**
	 * Compares ignoring case, so "MyNas.local" matches "mynas.local". A null argument matches
	 * nothing.
	 */
	public boolean containsDDNS(String ddns) {
		for (String d : ddnsList) {
			if (d.equalsIgnoreCase(ddns))
				return true;
		}
		return false;
	}

	/** Adds ddns unless it is empty or already listed. */
	public void addDdns(String ddns) {
		// Because containsDDNS ignores case, a name that differs only in case from a listed one is
		// not added again.
		if (ddns != null && !ddns.isEmpty() && !containsDDNS(ddns))
			ddnsList.add(ddns);
	}

	public HashMap<String, String> getAlreadytryList() {
		return alreadyTryList;
	}

	public String getAlreadyTryListString() {
		// Only the keys are saved; the row constructor rebuilds the address values from them.
		return join(alreadyTryList.keySet());
	}

	public void addAlreadyTryAddress(String address, String port) {
		// The key joins address and port, so the same address on another port is a separate entry.
		// isAlreadyTry must build the key the same way.
		alreadyTryList.put(address + ":" + port, address);
	}

	public boolean isAlreadyTry(String address, String port) {
		return alreadyTryList.containsKey(address + ":" + port);
	}

	public void cleanAlreadyConnectList() {
		alreadyTryList.clear();
	}

	public ArrayList<String> getConnectList() {
		return connectList;
	}

	public String getConnectListString() {
		return join(connectList);
	}

	public void cleanConnectList() {
		connectList.clear();
	}

	/** Forgets the addresses tried and to try, so the next login starts from the saved ones. */
	public void cleanLoginRelatedList() {
		cleanAlreadyConnectList();
		cleanConnectList();
	}

	/** Forgets where the last login got through. */
	public void resetLastConnectionInfo() {
		lastConnectAddr = "";
		lastConnectPort = "";
		lastConnectType = -1;
		// Also empties both login lists, so the next round starts without any address marked as
		// tried.
		cleanLoginRelatedList();
	}

	public void resetQIDInfo() {
		// The no-argument form also clears deviceId.
		resetQIDInfo(true);
	}

	/** Unbinds the server from its cloud account; withDevice also forgets the cloud device id. */
	public void resetQIDInfo(boolean withDevice) {
		qid = "";
		cloudDeviceBelongType = -1;
		// qid and cloudDeviceBelongType are always cleared; only deviceId depends on the flag.
		if (withDevice)
			deviceId = "";
	}

	public ArrayList<String> getMacList() {
		return macList;
	}

	public void setMacList(ArrayList<String> macList) {
		// Keeps the caller's list itself, unlike setLocalIP, which copies. null becomes an empty
		// list.
		this.macList = macList != null ? macList : new ArrayList<String>();
	}

	public void setMetaData(HashMap<String, String> metaData) {
		// Keeps the caller's map itself; null becomes an empty map.
		this.metaData = metaData != null ? metaData : new HashMap<String, String>();
	}

	/** The metadata map serialized, as the serverlist metadata column keeps it. */
	public byte[] getBytesFromMetaData() {
		// Uses standard Java object serialization of the HashMap. On any failure the method
		// returns an empty array rather than null, so callers always get bytes to store.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(out);
			output.writeObject(metaData);
			output.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public void updateModifiedTime() {
		// Locale.US keeps the digits ASCII whatever the device locale is. The pattern uses
		// slashes, unlike the dash pattern the transfer tables stamp.
		modifiedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}

	public boolean isSSL() {
		// Only the exact text "1" counts; "true", " 1" and null all give false.
		return "1".equals(ssl);
	}

	public int getPortInt() {
		try {
			// Text that is not a number gives -1, and so does null, because Integer.parseInt
			// throws NumberFormatException for it.
			return Integer.parseInt(port);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** True when the NAS reported the given function bit. */
	public boolean isSupport(long function) {
		// True when any bit of function is set in functionBit. For example, with functionBit
		// 0b0110 and function 0b0011, the AND is 0b0010, which is non-zero.
		return (functionBit & function) != 0;
	}

	/** A TV remote server the app added by itself for the QTS on its own box. */
	public boolean isTVRemoteByAuto() {
		// Both must hold: the TV remote flag is set and host is exactly QTS_HOST.
		return tvRemoteServer && QTS_HOST.equals(host);
	}

	// ---- plain members

	public String getID() { return ID; }
	public void setID(String ID) { this.ID = ID; }
	public String getMycloudnas() { return mycloudnas; }
	public void setMycloudnas(String mycloudnas) { this.mycloudnas = mycloudnas; }
	public String getUniqueID() { return uniqueID; }

	/** The same NAS entry: saved servers are told apart by their unique id, unsaved ones (no id yet) by identity. */
	@Override
	public boolean equals(Object o) {
		// An instance with a null or empty uniqueID equals only itself. Two unsaved servers with
		// identical fields are therefore still different.
		return o == this || (o instanceof QCL_Server && uniqueID != null && !uniqueID.isEmpty() && uniqueID.equals(((QCL_Server) o).uniqueID));
	}

	@Override
	public int hashCode() {
		// Matches equals: instances that are equal share a uniqueID and so a hash. Every instance
		// with a null or empty id hashes to 0, and such instances are then told apart only by
		// identity.
		return uniqueID == null ? 0 : uniqueID.hashCode();
	}
	public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
	public String getPairID() { return pairID; }
	public void setPairID(String pairID) { this.pairID = pairID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDoRememberPassword() { return doRememberPassword; }
	public void setRememberPassword(String rememberPassword) { this.doRememberPassword = rememberPassword; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getSSL() { return ssl; }
	public void setSSL(String ssl) { this.ssl = ssl; }
	public String getExternalIP() { return externalIP; }
	public void setExternalIP(String externalIP) { this.externalIP = externalIP; }
	public String getLoginRefresh() { return loginRefresh; }
	public String getWebDavPort() { return webDavPort; }
	public String getModifiedTime() { return modifiedTime; }
	public String getPhotoAutoUploadPath() { return photoAutoUploadPath; }
	public String getNASUid() { return nasUid; }
	public String getFWversion() { return FWversion; }
	public void setFWversoin(String FWversion) { this.FWversion = FWversion; }
	public String getFirmwareNumber() { return firmwareNumber; }
	public void setFirmwareNumber(String firmwareNumber) { this.firmwareNumber = firmwareNumber; }
	public String getFirmwareBuild() { return firmwareBuild; }
	public void setFirmwareBuild(String firmwareBuild) { this.firmwareBuild = firmwareBuild; }
	public String getMAC0() { return mac0; }
	public void setMAC0(String mac0) { this.mac0 = mac0; }
	public String getLastConnectAddr() { return lastConnectAddr; }
	public void setLastConnectAddr(String lastConnectAddr) { this.lastConnectAddr = lastConnectAddr; }
	public String getLastConnectPort() { return lastConnectPort; }
	public void setLastConnectPort(String lastConnectPort) { this.lastConnectPort = lastConnectPort; }
	public String getSystemPort() { return systemPort; }
	public void setSystemPort(String systemPort) { this.systemPort = systemPort; }
	public String getSystemSSLPort() { return systemSSLPort; }
	public void setSystemSSLPort(String systemSSLPort) { this.systemSSLPort = systemSSLPort; }
	public String getWebPort() { return webPort; }
	public void setWebPort(String webPort) { this.webPort = webPort; }
	public String getWebSSLPort() { return webSSLPort; }
	public void setWebSSLPort(String webSSLPort) { this.webSSLPort = webSSLPort; }
	public String getUserInputInternalPort() { return userInputInternalPort; }
	public void setUserInputInternalPort(String port) { this.userInputInternalPort = port; }
	public String getUserInputExternalPort() { return userInputExternalPort; }
	public void setUserInputExternalPort(String port) { this.userInputExternalPort = port; }
	public String getModelName() { return modelName; }
	public void setModelName(String modelName) { this.modelName = modelName; }
	public String getInternalModelName() { return internalModelName; }
	public void setInternalModelName(String internalModelName) { this.internalModelName = internalModelName; }
	public String getDisplayModelName() { return displayModelName; }
	public void setDisplayModelName(String displayModelName) { this.displayModelName = displayModelName; }
	public void setFileStationAppVersion(String version) { this.fileStationAppVersion = version; }
	public String getQsyncVersion() { return qsyncVersion; }
	public void setQsyncVersion(String qsyncVersion) { this.qsyncVersion = qsyncVersion; }
	public String getQtoken() { return qtoken; }
	public void setQtoken(String qtoken) { this.qtoken = qtoken; }
	public String getGroupUID() { return groupUID; }
	public void setGroupUID(String groupUID) { this.groupUID = groupUID; }
	public String getOpeninUploadPath() { return openinUploadPath; }
	public void setOpeninUploadPath(String path) { this.openinUploadPath = path; }
	public String getOpeninUploadDisplayPath() { return openinUploadDisplayPath; }
	public void setOpeninUploadDisplayPath(String path) { this.openinUploadDisplayPath = path; }
	public String getNasUserId() { return nasUserId; }
	public void setNasUserId(String nasUserId) { this.nasUserId = nasUserId; }
	public String getMonitorFolderUploadPath() { return monitorFolderUploadPath; }
	public void setMonitorFolderUploadPath(String path) { this.monitorFolderUploadPath = path; }
	public String getMonitorFolderUploadDisplayPath() { return monitorFolderUploadDisplayPath; }
	public void setMonitorFolderUploadDisplayPath(String path) { this.monitorFolderUploadDisplayPath = path; }
	public String getPhotoAutoUploadDisplayPath() { return photoAutoUploadDisplayPath; }
	public void setPhotoAutoUploadDisplayPath(String path) { this.photoAutoUploadDisplayPath = path; }
	public String getQid() { return qid; }
	public void setQid(String qid) { this.qid = qid; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getCuid() { return cuid; }
	public void setCuid(String cuid) { this.cuid = cuid; }
	public String getOrganizationId() { return organizationId; }
	public void setOrganizationId(String organizationId) { this.organizationId = organizationId; }
	public String getOrganizationName() { return organizationName; }
	public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getVlinkId() { return vlinkId; }
	public void setVlinkId(String vlinkId) { this.vlinkId = vlinkId; }

	public int getSongCacheNumber() { return songCacheNumber; }
	public int getInternalHttpPort() { return internalHttpPort; }
	public void setInternalHttpPort(int port) { this.internalHttpPort = port; }
	public int getInternalHttpsPort() { return internalHttpsPort; }
	public void setInternalHttpsPort(int port) { this.internalHttpsPort = port; }
	public int getExternalHttpPort() { return externalHttpPort; }
	public void setExternalHttpPort(int port) { this.externalHttpPort = port; }
	public int getExternalHttpsPort() { return externalHttpsPort; }
	public void setExternalHttpsPort(int port) { this.externalHttpsPort = port; }
	public int getLastConnectType() { return lastConnectType; }
	public void setLastConnectType(int type) { this.lastConnectType = type; }
	public int getLoginFirstPriority() { return loginFirstPriority; }
	public void setLoginFirstPriority(int priority) { this.loginFirstPriority = priority; }
	public int getHostUseInputPortMode() { return hostUseInputPortMode; }
	public void setHostUseInputPortMode(int mode) { this.hostUseInputPortMode = mode; }
	public int getPairStatus() { return pairStatus; }
	public void setPairStatus(int pairStatus) { this.pairStatus = pairStatus; }
	public int getUnpairStatus() { return unpairStatus; }
	public void setUnpairStatus(int unpairStatus) { this.unpairStatus = unpairStatus; }
	public int getCloudDeviceBelongType() { return cloudDeviceBelongType; }
	public void setCloudDeviceBelongType(int type) { this.cloudDeviceBelongType = type; }
	public int getMyQNAPcloudLinkVersion() { return myQNAPcloudLinkVersion; }
	public void setMyQNAPcloudLinkVersion(int version) { this.myQNAPcloudLinkVersion = version; }
	public int getMyQNAPcloudLinkConnectType() { return myQNAPcloudLinkConnectType; }
	public void setMyQNAPcloudLinkConnectType(int type) { this.myQNAPcloudLinkConnectType = type; }
	public int getMappedLocalPort() { return mappedLocalPort; }
	public void setMappedLocalPort(int port) { this.mappedLocalPort = port; }
	public int getDuplicateHostInfoType() { return duplicateHostInfoType; }
	public int getStationType() { return stationType; }

	public long getFunctionBit() { return functionBit; }
	public void setFunctionBit(long functionBit) { this.functionBit = functionBit; }
	public long getHostType() { return hostType; }
	public void setHostType(long hostType) { this.hostType = hostType; }

	public boolean isEnableAutoUpload() { return enableAutoUpload; }
	public void setEnableAutoUpload(boolean enable) { this.enableAutoUpload = enable; }
	public boolean isRememberLoginFirstPriority() { return rememberLoginFirstPriority; }
	public void setRememberLoginFirstPriority(boolean remember) { this.rememberLoginFirstPriority = remember; }
	public boolean isUseAutoPort() { return useAutoPort; }
	public void setUseAutoPort(boolean useAutoPort) { this.useAutoPort = useAutoPort; }
	public boolean isQGenie() { return isQGenie; }
	public void setIsQGenie(boolean isQGenie) { this.isQGenie = isQGenie; }
	public boolean isGuestLogin() { return isGuestLogin; }
	public void setIsGuestLogin(boolean isGuestLogin) { this.isGuestLogin = isGuestLogin; }
	public boolean isUnknownDomainIP() { return unknownDomainIP; }
	public void setUnknownDomainIP(boolean unknown) { this.unknownDomainIP = unknown; }
	public boolean isSystemCmdProcessFailed() { return systemCmdProcessFailed; }
	public void setSystemCmdProcessFailed(boolean failed) { this.systemCmdProcessFailed = failed; }
	public boolean isUserHome() { return userHome; }
	public void setUserHome(boolean userHome) { this.userHome = userHome; }
	public boolean isQsyncFolderEnable() { return qsyncFolderEnable; }
	public void setQsyncFolderEnable(boolean enable) { this.qsyncFolderEnable = enable; }
	public boolean isSslCertificatePass() { return sslCertificatePass; }
	public void setSslCertificatePass(boolean pass) { this.sslCertificatePass = pass; }
	public boolean isNeedToUpdatePairAtNextLogin() { return needToUpdatePairAtNextLogin; }
	public void setNeedToUpdatePairAtNextLogin(boolean need) { this.needToUpdatePairAtNextLogin = need; }
	public boolean isTVRemoteServer() { return tvRemoteServer; }
	public void setTVRemoteServer(boolean tvRemoteServer) { this.tvRemoteServer = tvRemoteServer; }
	public boolean isOpeninServer() { return openinServer; }
	public void setOpeninServer(boolean openinServer) { this.openinServer = openinServer; }
	public boolean isHasSSLLoginPass() { return hasSSLLoginPass; }
	public void setHasSSLLoginPass(boolean pass) { this.hasSSLLoginPass = pass; }
	public boolean isNewServer() { return isNewServer; }
	public void setIsNewServer(boolean isNewServer) { this.isNewServer = isNewServer; }
	public boolean isSupportSleepMode() { return supportSleepMode; }
	public void setIsSupportSleepMode(boolean support) { this.supportSleepMode = support; }
	public boolean isCheckFileSystemRemind() { return checkFileSystemRemind; }
	public void setCheckFileSystemRemind(boolean remind) { this.checkFileSystemRemind = remind; }
	public boolean isMonitorFolderServer() { return monitorFolderServer; }
	public void setMonitorFolderServer(boolean monitorFolderServer) { this.monitorFolderServer = monitorFolderServer; }
	public boolean isRecycle() { return recycle; }
	public void setRecycle(boolean recycle) { this.recycle = recycle; }
	public boolean getTryDefaultPort() { return tryDefaultPort; }
	public void setTryDefaultPort(boolean tryDefaultPort) { this.tryDefaultPort = tryDefaultPort; }
	public boolean isQtsHeroServer() { return qtsHeroServer; }
	public void setQtsHeroServer(boolean qtsHeroServer) { this.qtsHeroServer = qtsHeroServer; }
	public boolean isMyqnapcloudLinkEnable() { return myqnapcloudLinkEnable; }
	public void setMyqnapcloudLinkEnable(boolean enable) { this.myqnapcloudLinkEnable = enable; }
	public boolean isPWUIShown() { return pwUIShown; }
	public void setPWUIShown(boolean shown) { this.pwUIShown = shown; }
	public boolean isSameNasConfirmSuccess() { return sameNasConfirmSuccess; }
	public void setSameNasConfirmSuccess(boolean success) { this.sameNasConfirmSuccess = success; }
	public boolean getIsConfigured() { return isConfigured; }
	public void setIsConfigured(boolean configured) { isConfigured = configured; }
	public boolean getIsDemoSite() { return isDemoSite; }

	// ---- Parcelable: read and write the same fields in the same order

	protected QCL_Server(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// Reads back the 49 strings in exactly the order writeToParcel lists them. Moving or
		// adding a field on only one side would shift every later value into the wrong field.
		String[] s = in.createStringArray();
		int i = 0;
		ID = s[i++]; uniqueID = s[i++]; pairID = s[i++]; name = s[i++]; host = s[i++]; username = s[i++];
		password = s[i++]; doRememberPassword = s[i++]; port = s[i++]; ssl = s[i++]; mycloudnas = s[i++];
		externalIP = s[i++]; loginRefresh = s[i++]; webDavPort = s[i++]; modifiedTime = s[i++];
		photoAutoUploadPath = s[i++]; nasUid = s[i++]; FWversion = s[i++]; firmwareNumber = s[i++];
		firmwareBuild = s[i++]; mac0 = s[i++]; lastConnectAddr = s[i++]; lastConnectPort = s[i++];
		systemPort = s[i++]; systemSSLPort = s[i++]; webPort = s[i++]; webSSLPort = s[i++];
		userInputInternalPort = s[i++]; userInputExternalPort = s[i++]; modelName = s[i++];
		internalModelName = s[i++]; displayModelName = s[i++]; fileStationAppVersion = s[i++];
		qsyncVersion = s[i++]; qtoken = s[i++]; groupUID = s[i++]; openinUploadPath = s[i++];
		openinUploadDisplayPath = s[i++]; nasUserId = s[i++]; monitorFolderUploadPath = s[i++];
		monitorFolderUploadDisplayPath = s[i++]; photoAutoUploadDisplayPath = s[i++]; qid = s[i++];
		deviceId = s[i++]; cuid = s[i++]; organizationId = s[i++]; organizationName = s[i++];
		deviceName = s[i++]; vlinkId = s[i++];

		// The 16 ints follow the same rule: same order as the int array written below.
		int[] n = in.createIntArray();
		i = 0;
		songCacheNumber = n[i++]; internalHttpPort = n[i++]; internalHttpsPort = n[i++]; externalHttpPort = n[i++];
		externalHttpsPort = n[i++]; lastConnectType = n[i++]; loginFirstPriority = n[i++];
		hostUseInputPortMode = n[i++]; pairStatus = n[i++]; unpairStatus = n[i++]; cloudDeviceBelongType = n[i++];
		myQNAPcloudLinkVersion = n[i++]; myQNAPcloudLinkConnectType = n[i++]; mappedLocalPort = n[i++];
		duplicateHostInfoType = n[i++]; stationType = n[i++];

		// The two longs are read singly, in the order they are written: functionBit, then
		// hostType.
		functionBit = in.readLong();
		hostType = in.readLong();

		// The 26 booleans, again in write order.
		boolean[] b = in.createBooleanArray();
		i = 0;
		enableAutoUpload = b[i++]; rememberLoginFirstPriority = b[i++]; useAutoPort = b[i++]; isQGenie = b[i++];
		isGuestLogin = b[i++]; unknownDomainIP = b[i++]; systemCmdProcessFailed = b[i++]; userHome = b[i++];
		qsyncFolderEnable = b[i++]; sslCertificatePass = b[i++]; needToUpdatePairAtNextLogin = b[i++];
		tvRemoteServer = b[i++]; openinServer = b[i++]; hasSSLLoginPass = b[i++]; isNewServer = b[i++];
		supportSleepMode = b[i++]; checkFileSystemRemind = b[i++]; monitorFolderServer = b[i++]; recycle = b[i++];
		tryDefaultPort = b[i++]; qtsHeroServer = b[i++]; myqnapcloudLinkEnable = b[i++]; pwUIShown = b[i++];
		sameNasConfirmSuccess = b[i++]; isConfigured = b[i++]; isDemoSite = b[i++];

		// Collections come last, alternating maps and lists exactly as writeToParcel writes them.
		localIP = readMap(in);
		ddnsList = in.createStringArrayList();
		alreadyTryList = readMap(in);
		connectList = in.createStringArrayList();
		macList = in.createStringArrayList();
		metaData = readMap(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings in this array pass through the Parcel and come back as null.
		dest.writeStringArray(new String[] {ID, uniqueID, pairID, name, host, username,
				password, doRememberPassword, port, ssl, mycloudnas,
				externalIP, loginRefresh, webDavPort, modifiedTime,
				photoAutoUploadPath, nasUid, FWversion, firmwareNumber,
				firmwareBuild, mac0, lastConnectAddr, lastConnectPort,
				systemPort, systemSSLPort, webPort, webSSLPort,
				userInputInternalPort, userInputExternalPort, modelName,
				internalModelName, displayModelName, fileStationAppVersion,
				qsyncVersion, qtoken, groupUID, openinUploadPath,
				openinUploadDisplayPath, nasUserId, monitorFolderUploadPath,
				monitorFolderUploadDisplayPath, photoAutoUploadDisplayPath, qid,
				deviceId, cuid, organizationId, organizationName,
				deviceName, vlinkId});
		dest.writeIntArray(new int[] {songCacheNumber, internalHttpPort, internalHttpsPort, externalHttpPort,
				externalHttpsPort, lastConnectType, loginFirstPriority,
				hostUseInputPortMode, pairStatus, unpairStatus, cloudDeviceBelongType,
				myQNAPcloudLinkVersion, myQNAPcloudLinkConnectType, mappedLocalPort,
				duplicateHostInfoType, stationType});
		dest.writeLong(functionBit);
		dest.writeLong(hostType);
		dest.writeBooleanArray(new boolean[] {enableAutoUpload, rememberLoginFirstPriority, useAutoPort, isQGenie,
				isGuestLogin, unknownDomainIP, systemCmdProcessFailed, userHome,
				qsyncFolderEnable, sslCertificatePass, needToUpdatePairAtNextLogin,
				tvRemoteServer, openinServer, hasSSLLoginPass, isNewServer,
				supportSleepMode, checkFileSystemRemind, monitorFolderServer, recycle,
				tryDefaultPort, qtsHeroServer, myqnapcloudLinkEnable, pwUIShown,
				sameNasConfirmSuccess, isConfigured, isDemoSite});
		// The setters shown keep every collection non-null, and these writes depend on that.
		writeMap(dest, localIP);
		dest.writeStringList(ddnsList);
		writeMap(dest, alreadyTryList);
		dest.writeStringList(connectList);
		dest.writeStringList(macList);
		writeMap(dest, metaData);
	}

	private static void writeMap(Parcel dest, HashMap<String, String> map) {
		// Keys and values are written as two lists taken from the same unchanged HashMap, whose
		// key and value views iterate in the same order. readMap can therefore pair them by index.
		dest.writeStringList(new ArrayList<String>(map.keySet()));
		dest.writeStringList(new ArrayList<String>(map.values()));
	}

	private static HashMap<String, String> readMap(Parcel in) {
		ArrayList<String> keys = in.createStringArrayList();
		ArrayList<String> values = in.createStringArrayList();
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys come from a single map, so none repeat and no entry is overwritten while
		// rebuilding.
		for (int i = 0; i < keys.size(); i++)
			map.put(keys.get(i), values.get(i));
		return map;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild a server from a Parcel, such as the
	 * "server" extra.
	 */
	public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
		@Override
		public QCL_Server createFromParcel(Parcel in) {
			// Hands the Parcel to the protected constructor, which reads it through
			// readFromParcel.
			return new QCL_Server(in);
		}

		@Override
		public QCL_Server[] newArray(int size) {
			return new QCL_Server[size];
		}
	};
}
