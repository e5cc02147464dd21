package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds a set of values, one field per value, each kept as a String that starts as "", so no
 * getter returns null before a value is stored. Flags, versions and ids alike are text, so callers
 * compare or parse them themselves.
 */
public class XMLGettersSettersAsLogin {
    private String mAccount = "";

    public String getAccount() {
        return mAccount;
    }

    private String mAppVersion = "";

    public String getAppVersion() {
        return mAppVersion;
    }

    private String mAuth = "";

    public String getAuth() {
        return mAuth;
    }

    private String mBuiltinFirmwareVersion = "";

    public String getBuiltinFirmwareVersion() {
        return mBuiltinFirmwareVersion;
    }

    private String mEmail = "";

    public String getEmail() {
        return mEmail;
    }

    private String mHomes = "";

    public String getHomes() {
        return mHomes;
    }

    private String mID3TagEditor = "";

    public String getID3TagEditor() {
        return mID3TagEditor;
    }

    private String mInternetRadio = "";

    public String getInternetRadio() {
        return mInternetRadio;
    }

    /**
     * Kept as text rather than a boolean, so callers compare its string value.
     */
    private String mIsAdmin = "";

    public String getIsAdmin() {
        return mIsAdmin;
    }

    private String mLocalPlayback = "";

    public String getLocalPlayback() {
        return mLocalPlayback;
    }

    /**
     * The version stays text, so ordering versions needs parsing by the caller; plain string
     * comparison puts "10" before "9".
     */
    private String mMSVersion = "";

    public String getMSVersion() {
        return mMSVersion;
    }

    private String mPlaylistManager = "";

    public String getPlaylistManager() {
        return mPlaylistManager;
    }

    private String mQsync = "";

    public String getQsync() {
        return mQsync;
    }

    private String mRecycle = "";

    public String getRecycle() {
        return mRecycle;
    }

    /**
     * Reads "" both before a value is stored and when an empty value was stored, so the two cases
     * cannot be told apart.
     */
    private String mSID = "";

    public String getSID() {
        return mSID;
    }

    private String mSocialSharing = "";

    public String getSocialSharing() {
        return mSocialSharing;
    }

    private String mStatus = "";

    public String getStatus() {
        return mStatus;
    }

    private String mUPNP = "";

    public String getUPNP() {
        return mUPNP;
    }

    private String mUsedSystemAccount = "";

    public String getUsedSystemAccount() {
        return mUsedSystemAccount;
    }

    private String mUserId = "";

    public String getUserId() {
        return mUserId;
    }
}
