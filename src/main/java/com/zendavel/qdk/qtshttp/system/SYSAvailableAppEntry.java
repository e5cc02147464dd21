/*
 * One app from QtsHttpSystem.getAvailableAppsList. It holds the app's name and the
 * installToVolumeSelectable number, which is 0 when that tag was not numeric.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSAvailableAppEntry {
    public SYSAvailableAppEntry(String name, int selectable) {
        mQpkgName = name;
        mInstallToVolumeSelectable = selectable;
    }

    private int mInstallToVolumeSelectable;

    public int getInstallToVolumeSelectable() {
        return mInstallToVolumeSelectable;
    }

    private String mQpkgName = "";

    public String getQpkgName() {
        return mQpkgName;
    }
}
