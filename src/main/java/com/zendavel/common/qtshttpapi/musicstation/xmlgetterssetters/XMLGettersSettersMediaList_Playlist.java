package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds playlist values such as title, owner, sharing and expiry, plus paging values. All are
 * Strings starting as "", except the data count, an int starting at 0.
 */
public class XMLGettersSettersMediaList_Playlist {
    private String mCurrentPage = "";

    public String getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The one int field; it reads 0 before a count is stored.
     */
    private int mDataCount;

    public int getDataCount() {
        return mDataCount;
    }

    private String mDateCreated = "";

    public String getDateCreated() {
        return mDateCreated;
    }

    private String mEditbyo = "";

    public String getEditbyo() {
        return mEditbyo;
    }

    /**
     * Expiration stays text; any date or time it holds needs parsing by the caller.
     */
    private String mExpiration = "";

    public String getExpiration() {
        return mExpiration;
    }

    private String mFileName = "";

    public String getFileName() {
        return mFileName;
    }

    private String mFileType = "";

    public String getFileType() {
        return mFileType;
    }

    private String mImagePath = "";

    public String getImagePath() {
        return mImagePath;
    }

    /**
     * The expiry flag is text, so callers compare its string value rather than test a boolean.
     */
    private String mIsExpired = "";

    public String getIsExpired() {
        return mIsExpired;
    }

    private String mLinkID = "";

    public String getLinkID() {
        return mLinkID;
    }

    private String mOwner = "";

    public String getOwner() {
        return mOwner;
    }

    private String mPageSize = "";

    public String getPageSize() {
        return mPageSize;
    }

    private String mPlType = "";

    public String getPlType() {
        return mPlType;
    }

    private String mPublicValue = "";

    public String getPublicValue() {
        return mPublicValue;
    }

    private String mShared = "";

    public String getShared() {
        return mShared;
    }

    private String mStatus = "";

    public String getStatus() {
        return mStatus;
    }

    private String mTitle = "";

    public String getTitle() {
        return mTitle;
    }

    /**
     * The total count is text while the data count is an int, so comparing them requires parsing
     * this one first.
     */
    private String mTotalCounts = "";

    public String getTotalCounts() {
        return mTotalCounts;
    }
}
