/*
 * Carries the state of a login run that is shared between the thread running it and any thread
 * that cancels it: a cancel flag, an error code, a break flag, the HttpURLConnection and
 * VlinkController in use, a new IP, a login time and a map of extra values. cancel marks the run
 * cancelled, sets LOGIN_CANCELLED and aborts whatever connection and controller are registered at
 * that moment, so a handle has to be registered first for cancel to reach it. reset restores the
 * flag, the code and both handles to their defaults and leaves the other fields as they are.
 * Accessors from getLastConnectIP onward take no lock, unlike the ones before them.
 */
package com.zendavel.common.errorhandling;

import com.zendavel.debugtools.DebugLog;
import com.zendavel.tutkcontroller.VlinkController;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class ErrorHandlingContext {
    private boolean mCancel = false;
    /**
     * Starts as LOGIN_CONNECT_TO_SERVER_FAILED and returns to it on reset, so getErrorCode reports
     * that failure for a run that never sets a code.
     */
    private int mErrorCode = ErrorCode.LOGIN_CONNECT_TO_SERVER_FAILED;
    private boolean mBreakLogin = false;
    private String mNewIP = "";
    private long mLoginTime = 0;
    private String lastConnectIP = "";
    private String lastConnectPort = "";
    private int lastConnectIPType = 1;
    private String certificateCommonName = "";

    private HttpURLConnection mHttpURLConnection = null;
    private VlinkController mVlinkController = null;
    /**
     * reset does not clear this map, so entries carry over between runs on the same context; a key
     * that was never set reads as null.
     */
    private HashMap<String, Object> mMapExtraInfo = new HashMap<>();

    private int lostPhone = -1;

    private String securityCode = "";
    private String emergencyCode = "";
    private String securityAnswer = "";

    private String emergencyTryCount = "";
    private String emergencyTryLimit = "";

    public ErrorHandlingContext() {
    }

    public synchronized void reset() {
        DebugLog.log("reset()");
        mCancel = false;
        mErrorCode = ErrorCode.LOGIN_CONNECT_TO_SERVER_FAILED;
        mHttpURLConnection = null;
        mVlinkController = null;
    }

    public synchronized boolean isCancelled() {
        return mCancel;
    }

    public synchronized void cancel() {
        mCancel = true;
        mErrorCode = ErrorCode.LOGIN_CANCELLED;

        // Clearing the field under the lock means a second cancel finds no connection to
        // disconnect again; the controller field is kept, so its cancelRequest runs on every
        // cancel.
        final HttpURLConnection connection = mHttpURLConnection;
        mHttpURLConnection = null;
        final VlinkController controller = mVlinkController;

        // Abort the pending connection off the caller's thread
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // Aborts only the connection and controller registered when cancel() was called.
                // One registered later through setHttpUrlConnection or setVlinkController is not
                // touched.
                if (connection != null) {
                    connection.disconnect();
                }

                if (controller != null) {
                    controller.cancelRequest();
                }
            }
        };

        mThread.start();
    }

    /**
     * Clears only the flag; the error code stays LOGIN_CANCELLED until setErrorCode or reset
     * changes it.
     */
    public synchronized void resetCancel() {
        mCancel = false;
    }

    public synchronized int getErrorCode() {
        return mErrorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public synchronized boolean getBreakFlag() {
        return mBreakLogin;
    }

    public synchronized void setBreakFlag(boolean breakFlag) {
        mBreakLogin = breakFlag;
    }

    public synchronized void setHttpUrlConnection(HttpURLConnection con) {
        DebugLog.log("setHttpUrlConnection: " + con);
        mHttpURLConnection = con;
    }

    public synchronized VlinkController getVlinkController() {
        return mVlinkController;
    }

    public synchronized void setVlinkController(VlinkController controller) {
        mVlinkController = controller;
    }

    public synchronized String getNewIP() {
        return mNewIP;
    }

    public synchronized void setNewIP(String newip) {
        mNewIP = newip;
    }

    public synchronized void setLoginProcessTime(long mLoginTime) {
        this.mLoginTime = mLoginTime;
    }

    public synchronized long getLoginProcessTime() {
        return mLoginTime;
    }

    public synchronized Object getExtraInfo(String key) {
        return mMapExtraInfo.get(key);
    }

    public synchronized void setExtraInfo(String key, Object data) {
        mMapExtraInfo.put(key, data);
    }

    public String getLastConnectIP() {
        return lastConnectIP;
    }

    public void setLastConnectIP(String lastConnectIP) {
        this.lastConnectIP = lastConnectIP;
    }

    public String getCertificateCommonName() {
        return certificateCommonName;
    }

    public void setCertificateCommonName(String certificateCommonName) {
        this.certificateCommonName = certificateCommonName;
    }

    public int getLostPhone() {
        return lostPhone;
    }

    public void setLostPhone(int lostPhone) {
        this.lostPhone = lostPhone;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getEmergencyCode() {
        return emergencyCode;
    }

    public void setEmergencyCode(String emergencyCode) {
        this.emergencyCode = emergencyCode;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

    public String getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public void setEmergencyTryCount(String emergencyTryCount) {
        this.emergencyTryCount = emergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return emergencyTryLimit;
    }

    public void setEmergencyTryLimit(String emergencyTryLimit) {
        this.emergencyTryLimit = emergencyTryLimit;
    }

    public String getLastConnectPort() {
        return this.lastConnectPort;
    }

    public void setLastConnectPort(String lastConnectPort) {
        this.lastConnectPort = lastConnectPort;
    }

    public int getLastConnectIPType() {
        return this.lastConnectIPType;
    }

    public void setLastConnectIPType(int lastConnectIPType) {
        this.lastConnectIPType = lastConnectIPType;
    }
}
