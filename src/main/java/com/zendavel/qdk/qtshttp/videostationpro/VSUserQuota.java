/*
 * Quota limit and use, filled as longs; decimal text there throws NumberFormatException.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSUserQuota {
    private long mQuotaLimit;

    public long getQuotaLimit() {
        return mQuotaLimit;
    }

    private long mQuotaUsed;

    public long getQuotaUsed() {
        return mQuotaUsed;
    }
}
