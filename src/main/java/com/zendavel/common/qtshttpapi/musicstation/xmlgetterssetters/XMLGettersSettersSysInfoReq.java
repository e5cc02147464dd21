package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds thirteen text values about the device, such as model names, firmware, host name, platform,
 * proxy, services and spec version. Each starts as "", so no getter returns null.
 */
public class XMLGettersSettersSysInfoReq {
    private String mCustomModelName = "";

    public String getCustomModelName() {
        return mCustomModelName;
    }

    /**
     * The support flag is kept as text, so callers compare its string value.
     */
    private String mDemoSiteSupport = "";

    public String getDemoSiteSupport() {
        return mDemoSiteSupport;
    }

    private String mDisplayModelName = "";

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    /**
     * Build, build time and version are three separate fields; none is derived from another.
     */
    private String mFirmwareBuild = "";

    public String getFirmwareBuild() {
        return mFirmwareBuild;
    }

    private String mFirmwareBuildTime = "";

    public String getFirmwareBuildTime() {
        return mFirmwareBuildTime;
    }

    private String mFirmwareVersion = "";

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    private String mHostName = "";

    public String getHostName() {
        return mHostName;
    }

    private String mInternalModelName = "";

    public String getInternalModelName() {
        return mInternalModelName;
    }

    private String mModelName = "";

    public String getModelName() {
        return mModelName;
    }

    private String mPlatform = "";

    public String getPlatform() {
        return mPlatform;
    }

    private String mProxy = "";

    public String getProxy() {
        return mProxy;
    }

    /**
     * The whole service list is one String; any splitting into single services is up to the
     * caller.
     */
    private String mServiceList = "";

    public String getServiceList() {
        return mServiceList;
    }

    private String mSpecVersion = "";

    public String getSpecVersion() {
        return mSpecVersion;
    }
}
