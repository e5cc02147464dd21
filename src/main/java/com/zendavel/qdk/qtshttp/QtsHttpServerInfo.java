/*
 * A mutable holder. Only the host name, secure mode, remember flag and qtoken can change after
 * construction.
 */
package com.zendavel.qdk.qtshttp;

/**
 * Where and as whom to log in: host, account, SSL and the certificate policy for this server.
 */
public class QtsHttpServerInfo {
    private String mHostName = "";
    private String mComputerName = "";
    private String mUserName = "";
    private String mPassword = "";
    private boolean mSecureMode = false;
    private String mSID = "";
    /**
     * The server id and keep-certificate flag reach HttpRequestSSLUtil on HTTPS system requests.
     */
    private String mServerID = "";
    private boolean mKeepCertificate = false;
    private boolean mDoRelogin = false;
    /**
     * When set, the system login adds "&remme=1".
     */
    private boolean mRemember = false;
    /**
     * Empty means the system login sends no qtoken.
     */
    private String mQtoken = "";

    public QtsHttpServerInfo(String hostName, String userName, String password, boolean secureMode, String sid) {
        // Short form: no server id, the certificate is not kept and relogin is off.
        this(hostName, userName, password, secureMode, sid, "", false, false);
    }

    public QtsHttpServerInfo(String hostName, String userName, String password, boolean secureMode, String sid,
                             String serverID, boolean keepCertificate, boolean doRelogin) {
        mHostName = hostName;
        // Starts equal to the host name. setHostName does not change it, so it keeps the host
        // first given.
        mComputerName = hostName;
        mUserName = userName;
        mPassword = password;
        mSecureMode = secureMode;
        mSID = sid;
        mServerID = serverID;
        mKeepCertificate = keepCertificate;
        mDoRelogin = doRelogin;
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public String getComputerName() {
        return mComputerName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isSecureMode() {
        return mSecureMode;
    }

    public void setSecureMode(boolean secureMode) {
        mSecureMode = secureMode;
    }

    public String getSID() {
        return mSID;
    }

    public String getServerID() {
        return mServerID;
    }

    public boolean shouldKeepCertificate() {
        return mKeepCertificate;
    }

    public boolean isDoRelogin() {
        return mDoRelogin;
    }

    public boolean isRemember() {
        return mRemember;
    }

    public void setRemember(boolean remember) {
        mRemember = remember;
    }

    public String getQtoken() {
        return mQtoken;
    }

    public void setQtoken(String qtoken) {
        mQtoken = qtoken;
    }
}
