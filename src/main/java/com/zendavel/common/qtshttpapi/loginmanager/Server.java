package com.zendavel.common.qtshttpapi.loginmanager;

import java.util.ArrayList;
import java.util.HashMap;

public class Server {
    public static class Builder {
    }

    private String mAlreadyTryListString = "";

    public String getAlreadyTryListString() {
        return mAlreadyTryListString;
    }

    private String mConnectListString = "";

    public String getConnectListString() {
        return mConnectListString;
    }

    private String mDDNS = "";

    public String getDDNS() {
        return mDDNS;
    }

    private String mDisplayModelName = "";

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    public void setDisplayModelName(String value) {
        mDisplayModelName = value;
    }

    private String mDoRememberPassword = "";

    public String getDoRememberPassword() {
        return mDoRememberPassword;
    }

    private int mDuplicateHostInfoType;

    public int getDuplicateHostInfoType() {
        return mDuplicateHostInfoType;
    }

    private boolean mEnableQsync;

    public boolean getEnableQsync() {
        return mEnableQsync;
    }

    public void setEnableQsync(boolean value) {
        mEnableQsync = value;
    }

    private int mExternalHttpPort;

    public int getExternalHttpPort() {
        return mExternalHttpPort;
    }

    private int mExternalHttpsPort;

    public int getExternalHttpsPort() {
        return mExternalHttpsPort;
    }

    private String mExternalIP = "";

    public String getExternalIP() {
        return mExternalIP;
    }

    private String mFWversion = "";

    public String getFWversion() {
        return mFWversion;
    }

    private String mFWversoin = "";

    public void setFWversoin(String value) {
        mFWversoin = value;
    }

    private String mFileStationAppVersion = "";

    public String getFileStationAppVersion() {
        return mFileStationAppVersion;
    }

    public void setFileStationAppVersion(String value) {
        mFileStationAppVersion = value;
    }

    private boolean mGuestLogin;

    public boolean isGuestLogin() {
        return mGuestLogin;
    }

    private String mHost = "";

    public String getHost() {
        return mHost;
    }

    private int mHostUseInputPortMode;

    public int getHostUseInputPortMode() {
        return mHostUseInputPortMode;
    }

    public void setHostUseInputPortMode(int value) {
        mHostUseInputPortMode = value;
    }

    private String mID = "";

    public String getID() {
        return mID;
    }

    private int mInternalHttpPort;

    public int getInternalHttpPort() {
        return mInternalHttpPort;
    }

    private int mInternalHttpsPort;

    public int getInternalHttpsPort() {
        return mInternalHttpsPort;
    }

    private String mInternalModelName = "";

    public String getInternalModelName() {
        return mInternalModelName;
    }

    public void setInternalModelName(String value) {
        mInternalModelName = value;
    }

    private boolean mIsGuestLogin;

    public void setIsGuestLogin(boolean value) {
        mIsGuestLogin = value;
    }

    private boolean mIsQGenie;

    public void setIsQGenie(boolean value) {
        mIsQGenie = value;
    }

    private String mLastConnectAddr = "";

    public String getLastConnectAddr() {
        return mLastConnectAddr;
    }

    private String mLastConnectPort = "";

    public String getLastConnectPort() {
        return mLastConnectPort;
    }

    private int mLastConnectType;

    public int getLastConnectType() {
        return mLastConnectType;
    }

    public void setLastConnectType(int value) {
        mLastConnectType = value;
    }

    private HashMap<String,String> mLocalIP;

    public HashMap<String,String> getLocalIP() {
        return mLocalIP;
    }

    public void setLocalIP(HashMap<String,String> value) {
        mLocalIP = value;
    }

    private String mLocalIPstring = "";

    public String getLocalIPstring() {
        return mLocalIPstring;
    }

    private int mLoginFirstPriority;

    public int getLoginFirstPriority() {
        return mLoginFirstPriority;
    }

    public void setLoginFirstPriority(int value) {
        mLoginFirstPriority = value;
    }

    private String mLoginRefresh = "";

    public String getLoginRefresh() {
        return mLoginRefresh;
    }

    private String mMAC0 = "";

    public String getMAC0() {
        return mMAC0;
    }

    public void setMAC0(String value) {
        mMAC0 = value;
    }

    private ArrayList<String> mMacList;

    public ArrayList<String> getMacList() {
        return mMacList;
    }

    public void setMacList(ArrayList<String> value) {
        mMacList = value;
    }

    private int mMappedLocalPort;

    public int getMappedLocalPort() {
        return mMappedLocalPort;
    }

    public void setMappedLocalPort(int value) {
        mMappedLocalPort = value;
    }

    private String mModelName = "";

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String value) {
        mModelName = value;
    }

    private String mModifiedTime = "";

    public String getModifiedTime() {
        return mModifiedTime;
    }

    private String mMycloudnas = "";

    public String getMycloudnas() {
        return mMycloudnas;
    }

    private String mNASUid = "";

    public String getNASUid() {
        return mNASUid;
    }

    private String mName = "";

    public String getName() {
        return mName;
    }

    private boolean mNeedToUpdatePairAtNextLogin;

    public boolean isNeedToUpdatePairAtNextLogin() {
        return mNeedToUpdatePairAtNextLogin;
    }

    public void setNeedToUpdatePairAtNextLogin(boolean value) {
        mNeedToUpdatePairAtNextLogin = value;
    }

    private String mPairID = "";

    public String getPairID() {
        return mPairID;
    }

    public void setPairID(String value) {
        mPairID = value;
    }

    private int mPairStatus;

    public int getPairStatus() {
        return mPairStatus;
    }

    public void setPairStatus(int value) {
        mPairStatus = value;
    }

    private String mPassword = "";

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String value) {
        mPassword = value;
    }

    private String mPhotoAutoUploadPath = "";

    public String getPhotoAutoUploadPath() {
        return mPhotoAutoUploadPath;
    }

    private String mPort = "";

    public String getPort() {
        return mPort;
    }

    public void setPort(String value) {
        mPort = value;
    }

    private String mPortInt = "";

    public String getPortInt() {
        return mPortInt;
    }

    private String mPreamble = "";

    public String getPreamble() {
        return mPreamble;
    }

    private boolean mQGenie;

    public boolean isQGenie() {
        return mQGenie;
    }

    private String mQtoken = "";

    public String getQtoken() {
        return mQtoken;
    }

    public void setQtoken(String value) {
        mQtoken = value;
    }

    private boolean mRememberLoginFirstPriority;

    public boolean isRememberLoginFirstPriority() {
        return mRememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean value) {
        mRememberLoginFirstPriority = value;
    }

    private String mSSL = "";

    public boolean isSSL() {
        return "1".equals(mSSL);
    }

    private boolean mSameNasConfirmSuccess;

    public boolean isSameNasConfirmSuccess() {
        return mSameNasConfirmSuccess;
    }

    public void setSameNasConfirmSuccess(boolean value) {
        mSameNasConfirmSuccess = value;
    }

    private String mSongCacheNumber = "";

    public String getSongCacheNumber() {
        return mSongCacheNumber;
    }

    private boolean mSslCertificatePass;

    public boolean isSslCertificatePass() {
        return mSslCertificatePass;
    }

    public void setSslCertificatePass(boolean value) {
        mSslCertificatePass = value;
    }

    private boolean mSystemCmdProcessFailed;

    public boolean isSystemCmdProcessFailed() {
        return mSystemCmdProcessFailed;
    }

    public void setSystemCmdProcessFailed(boolean value) {
        mSystemCmdProcessFailed = value;
    }

    private String mSystemPort = "";

    public String getSystemPort() {
        return mSystemPort;
    }

    public void setSystemPort(String value) {
        mSystemPort = value;
    }

    private String mSystemSSLPort = "";

    public String getSystemSSLPort() {
        return mSystemSSLPort;
    }

    public void setSystemSSLPort(String value) {
        mSystemSSLPort = value;
    }

    private String mUniqueID = "";

    public String getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(String value) {
        mUniqueID = value;
    }

    private boolean mUnknownDomainIP;

    public boolean isUnknownDomainIP() {
        return mUnknownDomainIP;
    }

    public void setUnknownDomainIP(boolean value) {
        mUnknownDomainIP = value;
    }

    private int mUnpairStatus;

    public int getUnpairStatus() {
        return mUnpairStatus;
    }

    public void setUnpairStatus(int value) {
        mUnpairStatus = value;
    }

    private boolean mUseAutoPort;

    public boolean isUseAutoPort() {
        return mUseAutoPort;
    }

    public void setUseAutoPort(boolean value) {
        mUseAutoPort = value;
    }

    private boolean mUserHome;

    public boolean isUserHome() {
        return mUserHome;
    }

    public void setUserHome(boolean value) {
        mUserHome = value;
    }

    private String mUserInputExternalPort = "";

    public String getUserInputExternalPort() {
        return mUserInputExternalPort;
    }

    public void setUserInputExternalPort(String value) {
        mUserInputExternalPort = value;
    }

    private String mUserInputInternalPort = "";

    public String getUserInputInternalPort() {
        return mUserInputInternalPort;
    }

    public void setUserInputInternalPort(String value) {
        mUserInputInternalPort = value;
    }

    private String mUsername = "";

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String value) {
        mUsername = value;
    }

    private String mWebDavPort = "";

    public String getWebDavPort() {
        return mWebDavPort;
    }

    private String mWebPort = "";

    public String getWebPort() {
        return mWebPort;
    }

    public void setWebPort(String value) {
        mWebPort = value;
    }

    private String mWebSSLPort = "";

    public String getWebSSLPort() {
        return mWebSSLPort;
    }

    public void setWebSSLPort(String value) {
        mWebSSLPort = value;
    }
    public void setDDNS(String value) {
        mDDNS = value;
    }

    public void setExternalIP(String value) {
        mExternalIP = value;
    }

    public void setMycloudnas(String value) {
        mMycloudnas = value;
    }

    public String getSSL() {
        return mSSL;
    }
    public void setHost(String value) {
        mHost = value;
    }

    public void setID(String value) {
        mID = value;
    }

    public void setName(String value) {
        mName = value;
    }

    public void setSSL(String value) {
        mSSL = value;
    }

    private String mVlinkId = "";

    public String getVlinkId() {
        return mVlinkId;
    }
    public void setVlinkId(String value) {
        mVlinkId = value;
    }
}
