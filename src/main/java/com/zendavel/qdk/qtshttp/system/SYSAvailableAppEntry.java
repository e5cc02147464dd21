package com.zendavel.qdk.qtshttp.system;

public class SYSAvailableAppEntry {
    private String mInstallToVolumeSelectable = "";

    public String getInstallToVolumeSelectable() {
        return mInstallToVolumeSelectable;
    }

    private String mQpkgName = "";

    public String getQpkgName() {
        return mQpkgName;
    }
}
