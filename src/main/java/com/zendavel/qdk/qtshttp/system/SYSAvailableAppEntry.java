package com.zendavel.qdk.qtshttp.system;

public class SYSAvailableAppEntry {
    private int mInstallToVolumeSelectable;

    public int getInstallToVolumeSelectable() {
        return mInstallToVolumeSelectable;
    }

    private String mQpkgName = "";

    public String getQpkgName() {
        return mQpkgName;
    }
}
