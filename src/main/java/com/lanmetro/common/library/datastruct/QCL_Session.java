/*
 * Holds the state of one login session: host, port in two forms, URL scheme, credentials, several
 * session ids, versions, login method and tunnel details, plus a free-form extra-info map. The
 * ten-argument constructor turns raw login strings into these forms. Being Parcelable lets the
 * session pass between Android components. writeToParcel and readFromParcel must list the fields
 * in the same order, and the copy constructor reuses that round trip to copy every parcelled
 * field.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A login to one NAS: the address and port it got through, the sid and what the NAS reported.
 * The QCL_Server form of com.zendavel.common.qtshttpapi.loginmanager.Session, with the same port
 * and SSL forms: getPort is ":8080", getSSL is "http://" or "https://".
 */
public class QCL_Session implements Parcelable {

	/** Login methods of a connection through the cloud link tunnel. */
	public static final int METHOD_TUTK_TUNNEL = 5;
	public static final int METHOD_TUTK_TUNNEL_RETRY = 6;

	public static final String requestON = "1";
	public static final String SSLON = "https://";
	public static final String SSLOFF = "http://";

	private QCL_Server mServer = new QCL_Server();
	private String serverName = "";
	private String serverHost = "";
	/**
	 * The colon form of the port. The constructor and setPortInt set it together with mPort, and
	 * no setter changes it alone.
	 */
	private String serverPort = "";
	private String username = "";
	private String password = "";
	/**
	 * Holds the scheme prefix itself rather than a flag, so callers can join getSSL, host and
	 * getPort into a base URL.
	 */
	private String useSSL = SSLOFF;
	private boolean isAdmin = false;
	private String sid = "";
	private String systemSid = "";
	private String qsyncSid = "";
	private String firmwareVersion = "";
	/**
	 * Starts at 8080 while serverPort starts empty, so a session built with the no-argument
	 * constructor only has matching port forms after setPortInt.
	 */
	private int mPort = 8080;
	private long mVerifiedPeriod = 0;
	/**
	 * The default 0 is neither tunnel method, so isConnectByCloudlink is false until
	 * setLoginMethod stores 5 or 6.
	 */
	private int mLoginMethod = 0;
	private String mVlinkId = "";
	private String mDeviceIP = "";
	private String mServerUserID = "";
	private String mNASAppVersion = "";
	/**
	 * Not written to the parcel, so a session made by CREATOR starts with this empty map.
	 */
	private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
	private String mWritable = "";
	private boolean mRtTranscode = false;
	private int mMyQNAPcloudLinkVersion = 0;
	private int mMyQNAPcloudLinkConnectType = 0;
	private String mXForwardIp = "";

	public QCL_Session() {
	}

	/** port "8080" gives getPort ":8080" and getPortInt 8080; useSSL "1" gives SSLON. */
	public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin, String sid,
					   String port, String useSSL, String firmwareVersion, String deviceIP) {
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
		this.isAdmin = isAdmin;
		this.sid = sid;
		this.firmwareVersion = firmwareVersion;
		// A port that is not a plain decimal int, including an empty string or null, makes
		// parseInt throw NumberFormatException, so no session is returned.
		this.serverPort = ":" + port;
		this.mPort = Integer.parseInt(port);
		// Only the exact string "1" selects https; "0", null or any other value gives http.
		this.useSSL = requestON.equals(useSSL) ? SSLON : SSLOFF;
		this.mDeviceIP = deviceIP;
	}

	/**
	 * A null source leaves every field at its default. The extra-info map is shared, as in Session; it holds live
	 * objects (the station handles), so a parcel does not carry it.
	 */
	public QCL_Session(QCL_Session user) {
		if (user != null) {
			// The parcel comes from the platform pool; recycle in finally returns it even if
			// writing or reading throws.
			Parcel parcel = Parcel.obtain();
			try {
				user.writeToParcel(parcel, 0);
				// Rewinds to the start. Without it the reads would begin at the end of the written
				// data.
				parcel.setDataPosition(0);
				readFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
			// Assigned after the parcel copy, because readFromParcel never touches this map.
			mMapExtraInfo = user.mMapExtraInfo;
		}
	}

	protected QCL_Session(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// Each read must match writeToParcel in type and order. A missing, extra or moved read
		// shifts every later field. The class loader lets the nested server class be found.
		mServer = in.readParcelable(QCL_Server.class.getClassLoader());
		serverName = in.readString();
		serverHost = in.readString();
		serverPort = in.readString();
		username = in.readString();
		password = in.readString();
		useSSL = in.readString();
		// Booleans travel as ints, and only 1 reads back as true.
		isAdmin = in.readInt() == 1;
		sid = in.readString();
		systemSid = in.readString();
		qsyncSid = in.readString();
		firmwareVersion = in.readString();
		mPort = in.readInt();
		mVerifiedPeriod = in.readLong();
		mLoginMethod = in.readInt();
		mVlinkId = in.readString();
		mDeviceIP = in.readString();
		mServerUserID = in.readString();
		mNASAppVersion = in.readString();
		mWritable = in.readString();
		mRtTranscode = in.readInt() == 1;
		mMyQNAPcloudLinkVersion = in.readInt();
		mMyQNAPcloudLinkConnectType = in.readInt();
		mXForwardIp = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags are passed on to the nested server unchanged.
		dest.writeParcelable(mServer, flags);
		dest.writeString(serverName);
		dest.writeString(serverHost);
		dest.writeString(serverPort);
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(useSSL);
		dest.writeInt(isAdmin ? 1 : 0);
		dest.writeString(sid);
		dest.writeString(systemSid);
		dest.writeString(qsyncSid);
		dest.writeString(firmwareVersion);
		dest.writeInt(mPort);
		dest.writeLong(mVerifiedPeriod);
		dest.writeInt(mLoginMethod);
		dest.writeString(mVlinkId);
		dest.writeString(mDeviceIP);
		dest.writeString(mServerUserID);
		dest.writeString(mNASAppVersion);
		dest.writeString(mWritable);
		dest.writeInt(mRtTranscode ? 1 : 0);
		dest.writeInt(mMyQNAPcloudLinkVersion);
		dest.writeInt(mMyQNAPcloudLinkConnectType);
		dest.writeString(mXForwardIp);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Creator<QCL_Session> CREATOR = new Creator<QCL_Session>() {
		@Override
		public QCL_Session createFromParcel(Parcel in) {
			// Uses the parcel constructor, which reads fields in writeToParcel order.
			return new QCL_Session(in);
		}

		@Override
		public QCL_Session[] newArray(int size) {
			return new QCL_Session[size];
		}
	};

	/** Returns a copy, so changing the returned server does not alter this session. */
	public QCL_Server getServer() {
		return new QCL_Server(mServer);
	}

	/** Stores a copy, so later changes to the caller's server do not reach this session. */
	public void setServer(QCL_Server server) {
		mServer = new QCL_Server(server);
	}

	/** True when the login went through the cloud link tunnel. */
	public boolean isConnectByCloudlink() {
		// Both the first tunnel attempt (5) and its retry (6) count, so a session that reconnected
		// through the retry path is still reported as tunnelled.
		return mLoginMethod == METHOD_TUTK_TUNNEL || mLoginMethod == METHOD_TUTK_TUNNEL_RETRY;
	}

	public String getPort() {
		return serverPort;
	}

	/** Sets both port forms together, e.g. 443 gives ":443". */
	public void setPortInt(int port) {
		this.mPort = port;
		this.serverPort = ":" + port;
	}

	public int getPortInt() {
		return mPort;
	}

	/**
	 * Reads and writes lock on this session instance while they use the map.
	 */
	synchronized public Object getExtraInfo(String key) {
		return mMapExtraInfo.get(key);
	}

	synchronized public void setExtraInfo(String key, Object extraInfo) {
		mMapExtraInfo.put(key, extraInfo);
	}

	/**
	 * Plain accessors with no checks. A null stored here is written to the parcel as null and
	 * reads back as null.
	 */
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getServerHost() { return serverHost; }
	public void setServerHost(String serverHost) { this.serverHost = serverHost; }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getSSL() { return useSSL; }
	public boolean isAdmin() { return isAdmin; }
	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
	public void setSystemSid(String sid) { this.systemSid = sid; }
	public String getQsyncSid() { return qsyncSid; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String version) { this.firmwareVersion = version; }
	public long getVerifiedPeriod() { return mVerifiedPeriod; }
	public void setVerifiedPeriod(long period) { mVerifiedPeriod = period; }
	public int getLoginMethod() { return mLoginMethod; }
	public void setLoginMethod(int method) { mLoginMethod = method; }
	public void setVlinkId(String id) { mVlinkId = id; }
	public String getDeviceIP() { return mDeviceIP; }
	public void setDeviceIP(String deviceIP) { this.mDeviceIP = deviceIP; }
	public String getServerUserID() { return mServerUserID; }
	public void setServerUserID(String id) { mServerUserID = id; }
	public String getNASAppVersion() { return mNASAppVersion; }
	public void setNASAppVersion(String version) { mNASAppVersion = version; }
	public String getWritable() { return mWritable; }
	public void setWritable(String writable) { this.mWritable = writable; }
	public boolean isRtTranscode() { return mRtTranscode; }
	public void setRtTranscode(boolean isEnable) { mRtTranscode = isEnable; }
	public int getMyQNAPcloudLinkVersion() { return mMyQNAPcloudLinkVersion; }
	public void setMyQNAPcloudLinkVersion(int version) { mMyQNAPcloudLinkVersion = version; }
	public int getMyQNAPcloudLinkConnectType() { return mMyQNAPcloudLinkConnectType; }
	public void setMyQNAPcloudLinkConnectType(int type) { mMyQNAPcloudLinkConnectType = type; }
	/**
	 * Stored and parcelled as given, with no format check on the address.
	 */
	public String getXForwardIp() { return mXForwardIp; }
	public void setXForwardIp(String ip) { mXForwardIp = ip; }
}
