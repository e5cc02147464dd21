/*
 * One pool from getStorageSnapshotsPoolInfoList. Its id is 0 when the row's poolID was not
 * numeric.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class StorageSnapshotsPoolInfo {
    public StorageSnapshotsPoolInfo(int poolID) {
        mPoolID = poolID;
    }

    private int mPoolID;

    public int getPoolID() {
        return mPoolID;
    }
}
