package com.zendavel.common.upnpsearch;

public class UPNPControllPoint {
    private String mDeviceList = "";

    public String getDeviceList() {
        return mDeviceList;
    }
}
