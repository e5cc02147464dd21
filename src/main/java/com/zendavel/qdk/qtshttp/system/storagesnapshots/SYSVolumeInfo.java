package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class SYSVolumeInfo {
    private String mVolumeLabel = "";

    public String getVolumeLabel() {
        return mVolumeLabel;
    }

    private String mVolumeNumber = "";

    public String getVolumeNumber() {
        return mVolumeNumber;
    }

    private String mVolumeStatus = "";

    public String getVolumeStatus() {
        return mVolumeStatus;
    }
}
