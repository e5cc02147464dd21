package com.zendavel.qdk.qtshttp.videostationpro;

public class VSUserQuota {
    private String mQuotaLimit = "";

    public String getQuotaLimit() {
        return mQuotaLimit;
    }

    private String mQuotaUsed = "";

    public String getQuotaUsed() {
        return mQuotaUsed;
    }
}
