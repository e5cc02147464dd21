package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class StorageSnapshotsPoolInfo {
    private String mPoolID = "";

    public String getPoolID() {
        return mPoolID;
    }
}
