package com.zendavel.common.structobject;

public class DeviceAlbumItem {
    private String mAlbumId = "";

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String value) {
        mAlbumId = value;
    }

    private String mAlbumName = "";

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String value) {
        mAlbumName = value;
    }

    private String mBucketId = "";

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String value) {
        mBucketId = value;
    }

    private String mDbId = "";

    public void setDbId(String value) {
        mDbId = value;
    }
}
