package com.lanmetro.common.library.datastruct;

/**
 * The app's cloud registration, read from the Vlink_Info asset by QCL_VlinkInfoHelper.
 */
public class QCL_VlinkInfo {
    public String mAppPackageName = "";
    public String mAppName = "";
    public String mAppDisplayName = "";
    public String mRedUrl = "";
    public String mAppId = "";
    public String mAuthAppId = "";
    public String mAppKey = "";
    public int mFetchQidInfoVerion = 0;
    public int cloudManagementMode = 0;
}
