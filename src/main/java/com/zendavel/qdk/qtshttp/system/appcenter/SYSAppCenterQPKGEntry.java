package com.zendavel.qdk.qtshttp.system.appcenter;

public class SYSAppCenterQPKGEntry {
    private boolean mEnabled;

    public boolean isEnabled() {
        return mEnabled;
    }

    private boolean mInstalled;

    public boolean isInstalled() {
        return mInstalled;
    }

    private String mQpkgDownloadPercent = "";

    public String getQpkgDownloadPercent() {
        return mQpkgDownloadPercent;
    }

    private String mQpkgInstallPercent = "";

    public String getQpkgInstallPercent() {
        return mQpkgInstallPercent;
    }

    private int mQpkgStatus;

    public int getQpkgStatus() {
        return mQpkgStatus;
    }

    private int mQpkgType;

    public void setQpkgType(int value) {
        mQpkgType = value;
    }
}
