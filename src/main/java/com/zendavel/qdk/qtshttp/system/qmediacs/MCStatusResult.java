package com.zendavel.qdk.qtshttp.system.qmediacs;

public class MCStatusResult {
    private String mGlobalInfo = "";

    public String getGlobalInfo() {
        return mGlobalInfo;
    }
}
