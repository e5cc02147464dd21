package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.videostation.VideoCollectionEntry;

public class VSCollectionEntry {
    public VSCollectionEntry() {
    }

    public VSCollectionEntry(String id, String title, String dateCreated, String dateModified, String type, String cover, String config,
            String invalidFlag, String protectionStatus, String owner, String expiration, String videoCount, String coverWidth,
            String coverHeight, String coverCode, boolean qtsWall, boolean shared, boolean opened, boolean hasEditRightByOwner) {
        mCollecionId = id;
        mCollectionTitle = title;
        mDateCreated = dateCreated;
        mDateModified = dateModified;
        mCollectionType = type;
        mCollectionCover = cover;
        mConfig = config;
        mInvalidFlag = invalidFlag;
        mProtectionStatus = protectionStatus;
        mOwner = owner;
        mExpiration = expiration;
        mVideoCount = videoCount;
        mCoverWidth = coverWidth;
        mCoverHeight = coverHeight;
        mCoverCode = coverCode;
        mQtsWall = qtsWall;
        mShared = shared;
        mOpened = opened;
        mHasEditRightByOwner = hasEditRightByOwner;
    }

    /**
     * A collection as the older video station lists it.
     */
    public VSCollectionEntry(VideoCollectionEntry entry) {
        mCollecionId = entry.getId();
        mCollectionCover = entry.getCover();
        mCollectionTitle = entry.getTitle();
        mCollectionType = entry.getType();
        mConfig = entry.getCnofig();
        mCoverCode = entry.getCoverCode();
        mCoverHeight = String.valueOf(entry.getCoverHeight());
        mCoverWidth = String.valueOf(entry.getCoverWidth());
        mDateCreated = String.valueOf(entry.getCreatedDate());
        mDateModified = String.valueOf(entry.getModifiedDate());
        mExpiration = entry.getExpiration();
        mHasEditRightByOwner = entry.getEditByo() == 1;
        mInvalidFlag = String.valueOf(entry.getInvalidFlag());
        mOpened = entry.getPublic() == 1;
        mOwner = String.valueOf(entry.getOwner());
        mProtectionStatus = String.valueOf(entry.getProtectionStatus());
        mQtsWall = entry.getQts() == 1;
        mShared = entry.getShared() == 1;
        mVideoCount = String.valueOf(entry.getVideoCount());
    }

    private String mCollecionId = "";

    public String getCollecionId() {
        return mCollecionId;
    }

    public void setCollecionId(String value) {
        mCollecionId = value;
    }
    private String mCollectionCover = "";

    public String getCollectionCover() {
        return mCollectionCover;
    }

    private String mCollectionTitle = "";

    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    private String mCollectionType = "";

    public String getCollectionType() {
        return mCollectionType;
    }

    private String mConfig = "";

    public String getConfig() {
        return mConfig;
    }

    private String mCoverCode = "";

    public String getCoverCode() {
        return mCoverCode;
    }

    private String mCoverHeight = "";

    public String getCoverHeight() {
        return mCoverHeight;
    }

    private String mCoverWidth = "";

    public String getCoverWidth() {
        return mCoverWidth;
    }

    private String mDateCreated = "";

    public String getDateCreated() {
        return mDateCreated;
    }

    private String mDateModified = "";

    public String getDateModified() {
        return mDateModified;
    }

    private String mExpiration = "";

    public String getExpiration() {
        return mExpiration;
    }

    private boolean mHasEditRightByOwner;

    public boolean isHasEditRightByOwner() {
        return mHasEditRightByOwner;
    }

    private String mInvalidFlag = "";

    public String getInvalidFlag() {
        return mInvalidFlag;
    }

    private boolean mOpened;

    public boolean isOpened() {
        return mOpened;
    }

    private String mOwner = "";

    public String getOwner() {
        return mOwner;
    }

    private String mProtectionStatus = "";

    public String getProtectionStatus() {
        return mProtectionStatus;
    }

    private boolean mQtsWall;

    public boolean isQtsWall() {
        return mQtsWall;
    }

    private boolean mShared;

    public boolean isShared() {
        return mShared;
    }

    private String mVideoCount = "";

    public String getVideoCount() {
        return mVideoCount;
    }
}
