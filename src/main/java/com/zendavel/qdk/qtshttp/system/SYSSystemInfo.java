package com.zendavel.qdk.qtshttp.system;

/**
 * What the system login tells of the NAS's platform.
 */
public class SYSSystemInfo {
    private final boolean mHAL;

    public SYSSystemInfo(boolean hal) {
        mHAL = hal;
    }

    public boolean isHAL() {
        return mHAL;
    }
}
