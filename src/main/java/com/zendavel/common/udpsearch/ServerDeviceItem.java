package com.zendavel.common.udpsearch;

public class ServerDeviceItem {
    public static class Builder {
    }

    private String mLocalAddress = "";

    public String getLocalAddress() {
        return mLocalAddress;
    }

    private String mPreamble = "";

    public String getPreamble() {
        return mPreamble;
    }

    private String mServerName = "";

    public String getServerName() {
        return mServerName;
    }
}
