package com.zendavel.common.udpsearch;

import java.util.ArrayList;

public class UDPControllPoint {
    private ArrayList<ServerDeviceItem> mDeviceList;

    public ArrayList<ServerDeviceItem> getDeviceList() {
        return mDeviceList;
    }
}
