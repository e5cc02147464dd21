/*
 * One row of QtsHttpSystem.getVolumeInfo. It holds the label text plus the volume number and
 * status, each 0 when the row's value was not numeric.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class SYSVolumeInfo {
    public SYSVolumeInfo(String label, int number, int status) {
        mVolumeLabel = label;
        mVolumeNumber = number;
        mVolumeStatus = status;
    }

    private String mVolumeLabel = "";

    public String getVolumeLabel() {
        return mVolumeLabel;
    }

    private int mVolumeNumber;

    public int getVolumeNumber() {
        return mVolumeNumber;
    }

    private int mVolumeStatus;

    public int getVolumeStatus() {
        return mVolumeStatus;
    }
}
