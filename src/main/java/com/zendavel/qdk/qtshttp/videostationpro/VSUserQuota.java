package com.zendavel.qdk.qtshttp.videostationpro;

public class VSUserQuota {
    private int mQuotaLimit;

    public int getQuotaLimit() {
        return mQuotaLimit;
    }

    private String mQuotaUsed = "";

    public String getQuotaUsed() {
        return mQuotaUsed;
    }
}
