/*
 * Holds one video collection as a list shows it: ids, titles, dates and cover details as text, the
 * type and video count as numbers, a VSCollectionConfig for its rules, and four access flags. It
 * is filled once, either value by value through the long constructor or from an older
 * VideoCollectionEntry, and apart from the id it offers only getters.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.videostation.VideoCollectionEntry;

public class VSCollectionEntry {
    public VSCollectionEntry() {
    }

    /** The same collection as the older list answer holds it; its type "smart" is the app's smart collection (1). */
    public VSCollectionEntry(VideoCollectionEntry entry) {
        // Converts the older entry field by field. Numeric dates, the invalid flag, protection
        // status, owner and cover size become text through String.valueOf. The qts, shared, public
        // and editByo numbers become true only when they equal 1, so 0 or 2 both give false. The
        // type goes through toInt unless it is "smart": "2" gives 2 and non-numeric text gives 0.
        this(entry.getId(), entry.getTitle(), String.valueOf(entry.getCreatedDate()), String.valueOf(entry.getModifiedDate()),
                "smart".equals(entry.getType()) ? 1 : toInt(entry.getType()), entry.getCover(), new VSCollectionConfig(entry.getCnofig()), String.valueOf(entry.getInvalidFlag()),
                String.valueOf(entry.getProtectionStatus()), String.valueOf(entry.getOwner()), entry.getExpiration(), entry.getVideoCount(),
                String.valueOf(entry.getCoverWidth()), String.valueOf(entry.getCoverHeight()), entry.getCoverCode(), entry.getQts() == 1,
                entry.getShared() == 1, entry.getPublic() == 1, entry.getEditByo() == 1);
    }

    /**
     * Parses the type text with no trim, so " 2" or null falls into the catch and gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Arguments are positional and most are String, so swapping two of them still compiles; the
     * delegating constructor above depends on this exact order. The config object is stored as
     * given.
     */
    public VSCollectionEntry(String collecionId, String collectionTitle, String dateCreated, String dateModified,
                             int collectionType, String collectionCover, VSCollectionConfig config, String invalidFlag,
                             String protectionStatus, String owner, String expiration, int videoCount, String coverWidth,
                             String coverHeight, String coverCode, boolean qtsWall, boolean shared, boolean opened,
                             boolean hasEditRightByOwner) {
        mCollecionId = collecionId;
        mCollectionTitle = collectionTitle;
        mDateCreated = dateCreated;
        mDateModified = dateModified;
        mCollectionType = collectionType;
        mCollectionCover = collectionCover;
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

    private String mCollecionId = "";

    public String getCollecionId() {
        return mCollecionId;
    }

    /**
     * The only setter, so every other field keeps what a constructor gave it.
     */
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

    private int mCollectionType;

    public int getCollectionType() {
        return mCollectionType;
    }

    /**
     * Kept only by the no-argument constructor; its rule getters then read as unset (-1 or empty
     * text).
     */
    private VSCollectionConfig mConfig = new VSCollectionConfig();

    public VSCollectionConfig getConfig() {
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

    private int mVideoCount;

    public int getVideoCount() {
        return mVideoCount;
    }
}
