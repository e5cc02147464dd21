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

    private int mVolumeStatus;

    public int getVolumeStatus() {
        return mVolumeStatus;
    }
}
