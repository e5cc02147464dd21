/*
 * A bag of connection values with no logic. Every field has a plain getter and setter, and nothing
 * is checked when a value is set.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;

/**
 * One logged-in connection to a station: address, ports, account and the session id it got.
 */
public class QtsHttpSession {
    /**
     * Strings start empty, numbers start at 0, the secure flag starts false and the context starts
     * null until a setter runs.
     */
    private String mHostName = "";
    private String mComputerName = "";
    private String mUserName = "";
    private String mPassword = "";
    private boolean mSecureConnection;
    private int mPortNum;
    private int mSSLPortNum;
    private String mAgentName = "";
    private int mTimeOutMilliseconds;
    private Context mContext;
    /**
     * Empty until a session id is set, since no code in this class fills it.
     */
    private String mSID = "";

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String value) {
        mHostName = value;
    }

    public String getComputerName() {
        return mComputerName;
    }

    public void setComputerName(String value) {
        mComputerName = value;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String value) {
        mUserName = value;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String value) {
        mPassword = value;
    }

    public boolean isSecureConnection() {
        return mSecureConnection;
    }

    public void setSecureConnection(boolean value) {
        mSecureConnection = value;
    }

    public int getPortNum() {
        return mPortNum;
    }

    public void setPortNum(int value) {
        mPortNum = value;
    }

    public int getSSLPortNum() {
        return mSSLPortNum;
    }

    public void setSSLPortNum(int value) {
        mSSLPortNum = value;
    }

    public String getAgentName() {
        return mAgentName;
    }

    public void setAgentName(String value) {
        mAgentName = value;
    }

    public int getTimeOutMilliseconds() {
        return mTimeOutMilliseconds;
    }

    public void setTimeOutMilliseconds(int value) {
        mTimeOutMilliseconds = value;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context value) {
        mContext = value;
    }

    public String getSID() {
        return mSID;
    }

    public void setSID(String value) {
        mSID = value;
    }
}
