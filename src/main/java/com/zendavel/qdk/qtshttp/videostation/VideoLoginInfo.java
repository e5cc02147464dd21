/*
 * A mutable holder of a video station login's fields, filled through its setters. Every text field
 * starts as an empty string and every number at 0, so a field that was never set reads as empty or
 * zero rather than null. Setters store exactly what they receive, null included, with no range or
 * format checks. Only the build number is converted, and that happens each time it is read.
 */
package com.zendavel.qdk.qtshttp.videostation;

/**
 * What a video station login returned.
 */
public class VideoLoginInfo {
    /**
     * Status and the admin flag are held as ints, so a value that was never set reads as 0.
     */
    private int mStatus;
    private int mIsAdmin;
    private String mSid = "";
    private String mUserId = "";
    private String mUserName = "";
    private String mUserIp = "";
    private String mUserEmail = "";
    private String mUserHome = "";
    private String mUserRecycle = "";
    private String mRtTranscode = "";
    private String mQsync = "";
    private String mTranscodeServer = "";
    private String mNotification = "";
    private String mLastLogin = "";
    /**
     * An int count that starts at 0 and is stored without checks.
     */
    private int mLoginCount;
    private String mWritable = "";
    /**
     * The writable, read-only and deny values are held as single strings, exactly as passed to
     * their setters. They are not split into lists.
     */
    private String mReadonly = "";
    private String mDeny = "";
    private String mPhotoShares = "";
    private String mVideoShares = "";
    private String mMultimedia = "";
    private String mDoubleConfirm = "";
    private String mQuickGuide = "";
    /**
     * These X flags and isMobile are plain ints starting at 0. Nothing limits them to 0 or 1.
     */
    private int mXSearch;
    private int mXDownload;
    private int mXTranscode;
    private int mXRtt;
    private int mIsMobile;
    private String mStartTime = "";
    private String mLastVisit = "";
    private String mDefaultLat = "";
    private String mDefaultLon = "";
    private String mAuthBy = "";
    private String mCredential = "";
    private String mBuiltinFirmwareVersion = "";
    private String mAppVersion = "";
    /**
     * Kept as raw text. getAppBuildNum parses it on every call.
     */
    private String mAppBuildNum = "";
    private String mAuth = "";

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int value) {
        mStatus = value;
    }

    public int getIsAdmin() {
        return mIsAdmin;
    }

    public void setIsAdmin(int value) {
        mIsAdmin = value;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String value) {
        mSid = value;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String value) {
        mUserId = value;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String value) {
        mUserName = value;
    }

    public String getUserIp() {
        return mUserIp;
    }

    public void setUserIp(String value) {
        mUserIp = value;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String value) {
        mUserEmail = value;
    }

    public String getUserHome() {
        return mUserHome;
    }

    public void setUserHome(String value) {
        mUserHome = value;
    }

    public String getUserRecycle() {
        return mUserRecycle;
    }

    public void setUserRecycle(String value) {
        mUserRecycle = value;
    }

    public String getRtTranscode() {
        return mRtTranscode;
    }

    public void setRtTranscode(String value) {
        mRtTranscode = value;
    }

    public String getQsync() {
        return mQsync;
    }

    public void setQsync(String value) {
        mQsync = value;
    }

    public String getTranscodeServer() {
        return mTranscodeServer;
    }

    public void setTranscodeServer(String value) {
        mTranscodeServer = value;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String value) {
        mNotification = value;
    }

    public String getLastLogin() {
        return mLastLogin;
    }

    public void setLastLogin(String value) {
        mLastLogin = value;
    }

    public int getLoginCount() {
        return mLoginCount;
    }

    public void setLoginCount(int value) {
        mLoginCount = value;
    }

    public String getWritable() {
        return mWritable;
    }

    public void setWritable(String value) {
        mWritable = value;
    }

    public String getReadonly() {
        return mReadonly;
    }

    public void setReadonly(String value) {
        mReadonly = value;
    }

    public String getDeny() {
        return mDeny;
    }

    public void setDeny(String value) {
        mDeny = value;
    }

    public String getPhotoShares() {
        return mPhotoShares;
    }

    public void setPhotoShares(String value) {
        mPhotoShares = value;
    }

    public String getVideoShares() {
        return mVideoShares;
    }

    public void setVideoShares(String value) {
        mVideoShares = value;
    }

    public String getMultimedia() {
        return mMultimedia;
    }

    public void setMultimedia(String value) {
        mMultimedia = value;
    }

    public String getDoubleConfirm() {
        return mDoubleConfirm;
    }

    public void setDoubleConfirm(String value) {
        mDoubleConfirm = value;
    }

    public String getQuickGuide() {
        return mQuickGuide;
    }

    public void setQuickGuide(String value) {
        mQuickGuide = value;
    }

    public int getXSearch() {
        return mXSearch;
    }

    public void setXSearch(int value) {
        mXSearch = value;
    }

    public int getXDownload() {
        return mXDownload;
    }

    public void setXDownload(int value) {
        mXDownload = value;
    }

    public int getXTranscode() {
        return mXTranscode;
    }

    public void setXTranscode(int value) {
        mXTranscode = value;
    }

    public int getXRtt() {
        return mXRtt;
    }

    public void setXRtt(int value) {
        mXRtt = value;
    }

    public int getIsMobile() {
        return mIsMobile;
    }

    public void setIsMobile(int value) {
        mIsMobile = value;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String value) {
        mStartTime = value;
    }

    public String getLastVisit() {
        return mLastVisit;
    }

    public void setLastVisit(String value) {
        mLastVisit = value;
    }

    public String getDefaultLat() {
        return mDefaultLat;
    }

    public void setDefaultLat(String value) {
        mDefaultLat = value;
    }

    public String getDefaultLon() {
        return mDefaultLon;
    }

    public void setDefaultLon(String value) {
        mDefaultLon = value;
    }

    public String getAuthBy() {
        return mAuthBy;
    }

    public void setAuthBy(String value) {
        mAuthBy = value;
    }

    public String getCredential() {
        return mCredential;
    }

    public void setCredential(String value) {
        mCredential = value;
    }

    public String getBuiltinFirmwareVersion() {
        return mBuiltinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String value) {
        mBuiltinFirmwareVersion = value;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String value) {
        mAppVersion = value;
    }

    /**
     * Trims, then parses as a long. For example, " 123 " gives 123, while "", "1.2" or a value
     * beyond long range gives 0.
     */
    public long getAppBuildNum() {
        try {
            return Long.parseLong(mAppBuildNum.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stored unparsed, so a bad value shows up only as 0 from getAppBuildNum.
     */
    public void setAppBuildNum(String value) {
        mAppBuildNum = value;
    }

    public String getAuth() {
        return mAuth;
    }

    public void setAuth(String value) {
        mAuth = value;
    }
}
