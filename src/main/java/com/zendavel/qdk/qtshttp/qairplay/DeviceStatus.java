package com.zendavel.qdk.qtshttp.qairplay;

public class DeviceStatus {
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
