package com.zendavel.qdk.qtshttp.videostationpro;

public class VSCollectionConfig {
    private String mCollectionName = "";

    public void setCollectionName(String value) {
        mCollectionName = value;
    }

    private int mCollectionType;

    public void setCollectionType(int value) {
        mCollectionType = value;
    }

    private String mConfig = "";

    public void setConfig(String value) {
        mConfig = value;
    }

    private String mExpire = "";

    public void setExpire(String value) {
        mExpire = value;
    }

    private boolean mHasEditRightByOwner;

    public void setHasEditRightByOwner(boolean value) {
        mHasEditRightByOwner = value;
    }

    private boolean mIsOpened;

    public void setIsOpened(boolean value) {
        mIsOpened = value;
    }

    private boolean mIsShared;

    public void setIsShared(boolean value) {
        mIsShared = value;
    }
}
