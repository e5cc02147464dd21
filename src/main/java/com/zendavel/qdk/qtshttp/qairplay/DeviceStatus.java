/*
 * A snapshot of one device's player that QAirPlay.getDeviceStatus builds from a fresh status read.
 * It holds the current track, the playlist title in the plMd5 slot, and the state word "play",
 * "stop" or "pause", or "" when the state number is out of range.
 */
package com.zendavel.qdk.qtshttp.qairplay;

public class DeviceStatus {
    public DeviceStatus() {
    }

    public DeviceStatus(String currentItem, String plMd5, String status) {
        mCurrentItem = currentItem;
        mPlMd5 = plMd5;
        mStatus = status;
    }

    private String mCurrentItem = "";

    public String getCurrentItem() {
        return mCurrentItem;
    }

    private String mPlMd5 = "";

    public String getPlMd5() {
        return mPlMd5;
    }

    private String mStatus = "";

    public String getStatus() {
        return mStatus;
    }
}
