/*
 * Package state as QtsHttpSystem.getQPKGStatus builds it. Callers can also build an empty entry
 * and set only the type to choose which package to query: 0 is the video station, and anything
 * else is the multimedia console. In a returned entry, a complete install has status 5, and a
 * percentage reads 0 when the reply's value was not numeric.
 */
package com.zendavel.qdk.qtshttp.system.appcenter;

public class SYSAppCenterQPKGEntry {
    public SYSAppCenterQPKGEntry(int type, boolean enabled, boolean installed, int status, int downloadPercent, int installPercent) {
        mQpkgType = type;
        mEnabled = enabled;
        mInstalled = installed;
        mQpkgStatus = status;
        mQpkgDownloadPercent = downloadPercent;
        mQpkgInstallPercent = installPercent;
    }

    public SYSAppCenterQPKGEntry() {
    }

    private boolean mEnabled;

    public boolean isEnabled() {
        return mEnabled;
    }

    private boolean mInstalled;

    public boolean isInstalled() {
        return mInstalled;
    }

    private int mQpkgDownloadPercent;

    public int getQpkgDownloadPercent() {
        return mQpkgDownloadPercent;
    }

    private int mQpkgInstallPercent;

    public int getQpkgInstallPercent() {
        return mQpkgInstallPercent;
    }

    private int mQpkgStatus;

    public int getQpkgStatus() {
        return mQpkgStatus;
    }

    private int mQpkgType;

    public int getQpkgType() {
        return mQpkgType;
    }

    /**
     * The only setter, used to pick the package before an entry is passed to the QtsHttpSystem
     * calls.
     */
    public void setQpkgType(int value) {
        mQpkgType = value;
    }
}
