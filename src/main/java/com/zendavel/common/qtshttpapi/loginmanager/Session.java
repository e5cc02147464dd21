/*
 * Holds the connection and login state for one server: host, port in both string and numeric form,
 * URL scheme prefix, credentials, session ids, login method, several service ports and a free-form
 * extra-info map. Instances come from a short or long argument list, from a field-by-field copy of
 * another Session, or from an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. getServer and setServer copy the nested Server, so callers do
 * not share the stored one, and only the extra-info accessors synchronize.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Session implements Parcelable {
	/**
	 * Values for mLoginMethod; the class only stores and parcels the chosen value, with
	 * METHOD_HOST as the default.
	 */
	public static final int			METHOD_HOST				= 0;
	public static final int			METHOD_LOCAL	    	= 1;
	public static final int			METHOD_MYCLOUDNAS	    = 2;
	public static final int         METHOD_DDNS = 3;
	public static final int			METHOD_EXTERNAL	    	= 4;
	public static final int			METHOD_TUTK_TUNNEL	    = 5;
	public static final int			METHOD_TUTK_TUNNEL_RETRY = 6;

	/**
	 * Copied in and out through getServer and setServer; the Parcel constructor takes the
	 * unmarshalled instance directly without copying.
	 */
	private Server mServer = new Server();
	private String serverName = "";
	private String serverHost = "";
	/**
	 * Holds the port with a leading colon, e.g. ":8080", so it can be appended straight after a
	 * host; kept alongside the numeric mPort.
	 */
	private String serverPort = "";
	private String username = "";
	private String password = "";
	private String serverWebDavPort = "";
	/**
	 * Holds the scheme prefix itself, SSLON or SSLOFF, rather than a flag or the "1"/"0" code.
	 */
	private String useSSL = "http://";
	private boolean isAdmin = false;
	private String sid = "";
	private String qsyncSid = "";
	private String firmwareVersion = "";
	/**
	 * Numeric twin of serverPort; only the long constructors and setPortInt set both together.
	 */
	private int mPort = 8080;
	private long mVerifiedPeriod = 0;
	private int mLoginMethod = METHOD_HOST;
	private String mVlinkId = "";
	private String mVlinkHost = "";
	private String mDeviceIP = "";
	private String mQWebPort = "";
	private String mQWebSSLPort = "";
	private String mWfmPort = "";
	private String mWfmSSLPort = "";
	private boolean mIsToGoBox = false;
	private int mConnectiveType = 2;
	private String mServerUserID = "";
	private String mNASAppVersion = "";
	/**
	 * Outside construction and parceling, reached only through the synchronized getExtraInfo and
	 * setExtraInfo.
	 */
	private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
	private String mWritable = "";
	private boolean mRtTranscode = false;


	/**
	 * Codes accepted by the long constructors' useSSL argument; only requestON selects https, any
	 * other value gives http.
	 */
	public static final String requestON = "1";
	public static final String requestOFF = "0";
	public static final String SSLON = "https://";
	public static final String SSLOFF = "http://";
    public static final int    CLOUDLINK_TIMEOUT = 60000;

	public Session() {

	}

	/**
	 * Leaves every other field at its declared default, so mPort stays 8080 while serverPort stays
	 * an empty string.
	 */
	public Session(String serverName, String serverHost, String username, String password) {
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
	}

    public Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid, String port,String useSSL ,String firmwareVersion, String deviceIP) {
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
		this.isAdmin = isAdmin;
		this.sid = sid;
        this.firmwareVersion = firmwareVersion;
		this.serverPort = ":" + port;
		this.mPort = Integer.parseInt(port);
        
		if (useSSL.equals(requestON)) {
            this.useSSL = SSLON;
        } else {
            this.useSSL = SSLOFF;
        }
        
		this.mDeviceIP = deviceIP;
	}

    /**
     * Same steps as the previous constructor plus the writable value; WebDAV, qsync and service
     * ports stay empty.
     */
    public Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid, String port,String useSSL ,String firmwareVersion, String deviceIP, String writable) {
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.isAdmin = isAdmin;
        this.sid = sid;
        this.firmwareVersion = firmwareVersion;
        this.serverPort = ":" + port;
        this.mPort = Integer.parseInt(port);
        
        if (useSSL.equals(requestON)) {
            this.useSSL = SSLON;
        } else {
            this.useSSL = SSLOFF;
        }
        
        this.mDeviceIP = deviceIP;
        this.mWritable = writable;
    }
    
	/**
	 * A null source leaves every field at its default. Strings and the Server are copied, but the
	 * extra-info map is assigned by reference, so a later setExtraInfo on either Session is
	 * visible through both.
	 */
	public Session(Session user) {
		if (user != null) {
			mServer = new Server(user.getServer());
			serverName = new String(user.serverName);
			serverHost = new String(user.serverHost);
			isAdmin = user.isAdmin;
			sid = new String(user.sid);
			qsyncSid = new String(user.qsyncSid);
			serverPort = new String(user.serverPort);
			serverWebDavPort = user.serverWebDavPort;
			useSSL = new String(user.useSSL);
			username = new String(user.username);
			password = new String(user.password);
			firmwareVersion = new String(user.firmwareVersion);
			mPort = user.mPort;
			mVerifiedPeriod = user.mVerifiedPeriod;
			mLoginMethod = user.mLoginMethod;
			mVlinkId = user.mVlinkId;
			mVlinkHost = user.mVlinkHost;
			mDeviceIP = user.mDeviceIP;
			mQWebPort = user.mQWebPort;
			mQWebSSLPort = user.mQWebSSLPort;
			mWfmPort = user.mWfmPort;
			mWfmSSLPort = user.mWfmSSLPort;
			mIsToGoBox = user.mIsToGoBox;
			mConnectiveType = user.mConnectiveType;
			mServerUserID = user.mServerUserID;
			mNASAppVersion = user.mNASAppVersion;
			mMapExtraInfo = user.mMapExtraInfo;
			mWritable = user.mWritable;
			this.mRtTranscode = user.mRtTranscode;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method without the other misaligns every later read. Booleans come back from ints, where 1
	 * means true.
	 */
	public Session(Parcel in) {
		mServer = in.readParcelable(Server.class.getClassLoader());
		serverName = in.readString();
		serverHost = in.readString();
		serverPort = in.readString();
		username = in.readString();
		password = in.readString();
		serverWebDavPort = in.readString();
		useSSL = in.readString();
		isAdmin = in.readInt() == 1;
		sid = in.readString();
		qsyncSid = in.readString();
		firmwareVersion = in.readString();
		mPort = in.readInt();
		mVerifiedPeriod = in.readLong();
		mLoginMethod = in.readInt();
		mVlinkId = in.readString();
		mVlinkHost = in.readString();
		mDeviceIP = in.readString();
		mQWebPort = in.readString();
		mQWebSSLPort = in.readString();
		mWfmPort = in.readString();
		mWfmSSLPort = in.readString();
		mIsToGoBox = in.readInt() == 1;
		mConnectiveType = in.readInt();
		mServerUserID = in.readString();
		mNASAppVersion = in.readString();
		// Classes of the map's values are resolved with Server's class loader.
		mMapExtraInfo = in.readHashMap(Server.class.getClassLoader());
		mWritable = in.readString();
		this.mRtTranscode = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the format Session(Parcel) expects; booleans go out as 1 or 0 ints.
		dest.writeParcelable(mServer, flags);
		dest.writeString(serverName);
		dest.writeString(serverHost);
		dest.writeString(serverPort);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(serverWebDavPort);
		dest.writeString(useSSL);
		dest.writeInt(isAdmin ? 1 : 0);
		dest.writeString(sid);
		dest.writeString(qsyncSid);
		dest.writeString(firmwareVersion);
		dest.writeInt(mPort);
		dest.writeLong(mVerifiedPeriod);
		dest.writeInt(mLoginMethod);
		dest.writeString(mVlinkId);
		dest.writeString(mVlinkHost);
		dest.writeString(mDeviceIP);
		dest.writeString(mQWebPort);
		dest.writeString(mQWebSSLPort);
		dest.writeString(mWfmPort);
		dest.writeString(mWfmSSLPort);
		dest.writeInt(mIsToGoBox?1:0);
		dest.writeInt(mConnectiveType);
		dest.writeString(mServerUserID);
		dest.writeString(mNASAppVersion);
		dest.writeMap(mMapExtraInfo);
		dest.writeString(mWritable);
		dest.writeInt(mRtTranscode? 1 : 0);
	}

	/**
	 * Android reads this static field to rebuild Session objects from a Parcel; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
		@Override
		public Session createFromParcel(Parcel in) {
			return new Session(in);
		}

		@Override
		public Session[] newArray(int size) {
			return new Session[size];
		}
	};

	public String getWritable() {
        return mWritable;
    }

    public void setWritable(String writable) {
        this.mWritable = writable;
    }
    
    public String getDeviceIP() {
        return mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }
    
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Returns a fresh copy, so edits to the result do not reach this session unless passed back
	 * through setServer.
	 */
	public Server getServer() {
		return new Server(mServer);
	}

	public void setServer(Server server) {
		mServer = new Server(server);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getQsyncSid() {
		return qsyncSid;
	}

	public void setQsyncSid(String sid) {
		this.qsyncSid = sid;
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String version) {
		this.firmwareVersion = version;
	}

	public String getSSL() {
		return useSSL;
	}

	/**
	 * Stores the argument unchanged, unlike the long constructors, which translate "1"/"0" into
	 * SSLON or SSLOFF.
	 */
	public void setSSL(String _useSSL) {
		this.useSSL = _useSSL;
	}

	/**
	 * Returns the colon-prefixed form, e.g. ":8080". It is an empty string for sessions from the
	 * no-arg or four-argument constructors until setPortInt runs.
	 */
	public String getPort() {
		return serverPort;
	}

	/**
	 * Updates both port forms together, e.g. 8443 gives mPort 8443 and serverPort ":8443".
	 */
	public void setPortInt(int port) {
		this.mPort = port;
		this.serverPort = ":" + port;
	}

	public int getPortInt() {
		return mPort;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setWebDavPort(String serverWebDavPort) {
		this.serverWebDavPort = serverWebDavPort;
	}

	public String getWebDavPort() {
		return this.serverWebDavPort;
	}

	public long getVerifiedPeriod() {
		return mVerifiedPeriod;
	}

	public void setVerifiedPeriod(long period) {
		mVerifiedPeriod = period;
	}

	/**
	 * Accepts any int; there is no check against the METHOD_ constants.
	 */
	public void setLoginMethod(int method) {
		mLoginMethod = method;
	}

	public int getLoginMethod() {
		return mLoginMethod;
	}

	public void setVlinkId(String id) {
		mVlinkId = id;
	}

	public String getVlinkId() {
		return mVlinkId;
	}

	public void setVlinkHost(String host) {
		mVlinkHost = host;
	}

	public String getVlinkHost() {
		return mVlinkHost;
	}

	public void setServerUserID(String id) {
		mServerUserID = id;
	}

	public String getServerUserID() {
		return mServerUserID;
	}

	public String getNASAppVersion() {
		return mNASAppVersion;
	}

	public void setNASAppVersion(String version) {
		mNASAppVersion = version;
	}
    
	public boolean isRtTranscode() {
        return mRtTranscode;
    }

    public void setRtTranscode(boolean isEnable) {
        this.mRtTranscode = isEnable;
    }

    /**
     * Synchronized on this Session, as is setExtraInfo; returns null both for an absent key and
     * for a key stored with a null value.
     */
    synchronized public Object getExtraInfo(String key) {
		return mMapExtraInfo.get(key);
	}

	synchronized public void setExtraInfo(String key, Object extraInfo) {
		mMapExtraInfo.put(key, extraInfo);
	}

	public String getQWebPort() {
		return mQWebPort;
	}

	public void setQWebPort(String port) {
		mQWebPort = port;
	}

	public String getQWebSSLPort() {
		return mQWebSSLPort;
	}

	public void setQWebSSLPort(String port) {
		mQWebSSLPort = port;
	}

	public String getWfmPort() {
		return mWfmPort;
	}

	public void setWfmPort(String port) {
		mWfmPort = port;
	}

	public String getWfmSSLPort() {
		return mWfmSSLPort;
	}

	public void setWfmSSLPort(String port) {
		mWfmSSLPort = port;
	}

	public boolean isToGoBox() {
		return mIsToGoBox;
	}

	public void setIsToGoBox(boolean bool) {
		mIsToGoBox = bool;
	}

	public int getConnectiveType() {
		return mConnectiveType;
	}

	/**
	 * Stored as given with no range check; the field starts at 2.
	 */
	public void setConnectiveType(int connectiveTpye) {
		mConnectiveType=connectiveTpye;
	}
}
