package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds text values covering auth results, several model names, on/off flags and port numbers.
 * Each starts as "", so no getter returns null before a value is stored, and none is converted to
 * a number or boolean here.
 */
public class XMLGettersSettersAuthLogin {
    private String mAuthPassed = "";

    public String getAuthPassed() {
        return mAuthPassed;
    }

    private String mAuthSid = "";

    public String getAuthSid() {
        return mAuthSid;
    }

    private String mBuild = "";

    public String getBuild() {
        return mBuild;
    }

    private String mDeviceModelName = "";

    public String getDeviceModelName() {
        return mDeviceModelName;
    }

    private String mDisplayModelName = "";

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    /**
     * Reads "" both before a value is stored and when an empty value was stored, so the two cases
     * cannot be told apart.
     */
    private String mErrorValue = "";

    public String getErrorValue() {
        return mErrorValue;
    }

    private String mInternalModelName = "";

    public String getInternalModelName() {
        return mInternalModelName;
    }

    private String mIsAdmin = "";

    public String getIsAdmin() {
        return mIsAdmin;
    }

    /**
     * The four model name fields are separate; each holds its own text and none falls back to
     * another.
     */
    private String mModelName = "";

    public String getModelName() {
        return mModelName;
    }

    private String mMsv2WebEnabled = "";

    public String getMsv2WebEnabled() {
        return mMsv2WebEnabled;
    }

    private String mMsv2WebSSLEnabled = "";

    public String getMsv2WebSSLEnabled() {
        return mMsv2WebSSLEnabled;
    }

    private String mMultimediaEnabled = "";

    public String getMultimediaEnabled() {
        return mMultimediaEnabled;
    }

    /**
     * The enable flags are text, not booleans, so callers compare their string values.
     */
    private String mMusicStationEnable = "";

    public String getMusicStationEnable() {
        return mMusicStationEnable;
    }

    /**
     * Ports are text. Parsing one with Integer.parseInt before a value is stored throws, since ""
     * is not a number.
     */
    private String mSystemPort = "";

    public String getSystemPort() {
        return mSystemPort;
    }

    private String mSystemSSLPort = "";

    public String getSystemSSLPort() {
        return mSystemSSLPort;
    }

    private String mVersion = "";

    public String getVersion() {
        return mVersion;
    }

    private String mWebEnable = "";

    public String getWebEnable() {
        return mWebEnable;
    }

    private String mWebPort = "";

    public String getWebPort() {
        return mWebPort;
    }

    private String mWebSSLEnable = "";

    public String getWebSSLEnable() {
        return mWebSSLEnable;
    }

    private String mWebSSLPort = "";

    public String getWebSSLPort() {
        return mWebSSLPort;
    }
}
