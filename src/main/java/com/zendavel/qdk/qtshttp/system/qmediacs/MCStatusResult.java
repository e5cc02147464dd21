/*
 * Wraps the single hf_enable number that QtsHttpSystem reads from the console's status replies.
 * That number is 0 when the reply held no parsable value.
 */
package com.zendavel.qdk.qtshttp.system.qmediacs;

/**
 * The multimedia console's state: hf_enable is 1 when it is on.
 */
public class MCStatusResult {
    public static class GlobalInfo {
        private final int mHf_enable;

        /**
         * Package-private, so code outside this package gets a GlobalInfo only through
         * MCStatusResult.
         */
        GlobalInfo(int hfEnable) {
            mHf_enable = hfEnable;
        }

        public int getHf_enable() {
            return mHf_enable;
        }
    }

    private GlobalInfo mGlobalInfo;

    public MCStatusResult(int hfEnable) {
        mGlobalInfo = new GlobalInfo(hfEnable);
    }

    public GlobalInfo getGlobalInfo() {
        return mGlobalInfo;
    }
}
