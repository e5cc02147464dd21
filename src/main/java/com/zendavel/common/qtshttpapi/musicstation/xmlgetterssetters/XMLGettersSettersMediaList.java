package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds item values such as title, album, artist and file path alongside paging values such as
 * current page, page size and total counts. Most are Strings starting as "". The data count, media
 * type, rating and year are ints starting at 0.
 */
public class XMLGettersSettersMediaList {
    private String mAlbum = "";

    public String getAlbum() {
        return mAlbum;
    }

    private String mAlbumArtist = "";

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    private String mArtist = "";

    public String getArtist() {
        return mArtist;
    }

    private String mAudioPlayTime = "";

    public String getAudioPlayTime() {
        return mAudioPlayTime;
    }

    /**
     * Paging values are text, so page arithmetic needs parsing first, and Integer.parseInt throws
     * on the initial "".
     */
    private String mCurrentPage = "";

    public String getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * An int starting at 0, so an empty list and a count that was never stored read the same.
     */
    private int mDataCount;

    public int getDataCount() {
        return mDataCount;
    }

    private String mDid = "";

    public String getDid() {
        return mDid;
    }

    private String mDisc = "";

    public String getDisc() {
        return mDisc;
    }

    private String mExtension = "";

    public String getExtension() {
        return mExtension;
    }

    private String mFavorite = "";

    public String getFavorite() {
        return mFavorite;
    }

    private String mFileName = "";

    public String getFileName() {
        return mFileName;
    }

    private String mFilePath = "";

    public String getFilePath() {
        return mFilePath;
    }

    private String mFileType = "";

    public String getFileType() {
        return mFileType;
    }

    private String mFormatId = "";

    public String getFormatId() {
        return mFormatId;
    }

    private String mGenre = "";

    public String getGenre() {
        return mGenre;
    }

    private String mIOrderNr = "";

    public String getIOrderNr() {
        return mIOrderNr;
    }

    private String mImagePath = "";

    public String getImagePath() {
        return mImagePath;
    }

    private String mLinkID = "";

    public String getLinkID() {
        return mLinkID;
    }

    /**
     * Starts at 0, so a 0 read back may mean nothing was stored.
     */
    private int mMediaType;

    public int getMediaType() {
        return mMediaType;
    }

    private String mOrder = "";

    public String getOrder() {
        return mOrder;
    }

    private String mPageSize = "";

    public String getPageSize() {
        return mPageSize;
    }

    private String mPrefix = "";

    public String getPrefix() {
        return mPrefix;
    }

    private String mPublicValue = "";

    public String getPublicValue() {
        return mPublicValue;
    }

    /**
     * Also an int starting at 0, with the same ambiguity between a stored 0 and no value.
     */
    private int mRating;

    public int getRating() {
        return mRating;
    }

    private String mSongID = "";

    public String getSongID() {
        return mSongID;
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

    /**
     * The track number is text, not an int, so "10" sorts before "9" under string order.
     */
    private String mTrackNumber = "";

    public String getTrackNumber() {
        return mTrackNumber;
    }

    private String mURL = "";

    public String getURL() {
        return mURL;
    }

    private String mUseCount = "";

    public String getUseCount() {
        return mUseCount;
    }

    /**
     * An int starting at 0, so a 0 here may mean no year was stored.
     */
    private int mYear;

    public int getYear() {
        return mYear;
    }
}
