/*
 * Mutable holder for the metadata of one audio track: names, file location, ids and play
 * statistics. Every String field starts as the empty string, so a getter returns null only after a
 * setter stored null. The three int fields mMediaType, mRating and mYear start at 0. Setters store
 * values as given, with no checks or conversion.
 */
package com.zendavel.common.structobject;

public class AudioEntry {
    private String mAlbum = "";

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String value) {
        mAlbum = value;
    }

    private String mAlbumArtist = "";

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String value) {
        mAlbumArtist = value;
    }

    private String mArtist = "";

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String value) {
        mArtist = value;
    }

    /**
     * Kept as text exactly as set; nothing here parses it into a duration.
     */
    private String mAudioPlayTime = "";

    public String getAudioPlayTime() {
        return mAudioPlayTime;
    }

    public void setAudioPlayTime(String value) {
        mAudioPlayTime = value;
    }

    private String mDateCreated = "";

    public void setDateCreated(String value) {
        mDateCreated = value;
    }

    private String mDid = "";

    public void setDid(String value) {
        mDid = value;
    }

    /**
     * Disc and track number are strings, so compared as text "10" sorts before "2".
     */
    private String mDisc = "";

    public String getDisc() {
        return mDisc;
    }

    public void setDisc(String value) {
        mDisc = value;
    }

    private String mEditbyo = "";

    public void setEditbyo(String value) {
        mEditbyo = value;
    }

    private String mExpiration = "";

    public void setExpiration(String value) {
        mExpiration = value;
    }

    private String mExtension = "";

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String value) {
        mExtension = value;
    }

    /**
     * Text, not a boolean; any string is accepted.
     */
    private String mFavorite = "";

    public String getFavorite() {
        return mFavorite;
    }

    public void setFavorite(String value) {
        mFavorite = value;
    }

    /**
     * File name and path are separate fields, and setting one does not update the other.
     */
    private String mFileName = "";

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String value) {
        mFileName = value;
    }

    private String mFilePath = "";

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String value) {
        mFilePath = value;
    }

    private String mFileType = "";

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String value) {
        mFileType = value;
    }

    private String mFormatID = "";

    public String getFormatID() {
        return mFormatID;
    }

    public void setFormatID(String value) {
        mFormatID = value;
    }

    private String mGenre = "";

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String value) {
        mGenre = value;
    }

    private String mImagePath = "";

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String value) {
        mImagePath = value;
    }

    private String mIsExpired = "";

    public void setIsExpired(String value) {
        mIsExpired = value;
    }

    private String mLinkID = "";

    public String getLinkID() {
        return mLinkID;
    }

    public void setLinkID(String value) {
        mLinkID = value;
    }

    /**
     * 0 until set, with no range enforced.
     */
    private int mMediaType;

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int value) {
        mMediaType = value;
    }

    /**
     * Plain text with no numeric check.
     */
    private String mOrder = "";

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String value) {
        mOrder = value;
    }

    private String mOwner = "";

    public void setOwner(String value) {
        mOwner = value;
    }

    private String mPath = "";

    public void setPath(String value) {
        mPath = value;
    }

    private String mPlType = "";

    public void setPlType(String value) {
        mPlType = value;
    }

    private String mPrefix = "";

    public void setPrefix(String value) {
        mPrefix = value;
    }

    private String mPublicValue = "";

    public void setPublicValue(String value) {
        mPublicValue = value;
    }

    /**
     * Any int is accepted, and 0 is both the default and a value a setter may store. So 0 does not
     * tell unset from set.
     */
    private int mRating;

    public int getRating() {
        return mRating;
    }

    public void setRating(int value) {
        mRating = value;
    }

    private String mShared = "";

    public void setShared(String value) {
        mShared = value;
    }

    /**
     * Kept as text, so ids with leading zeros keep them.
     */
    private String mSongID = "";

    public String getSongID() {
        return mSongID;
    }

    public void setSongID(String value) {
        mSongID = value;
    }

    private String mTitle = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    private String mTrackNumber = "";

    public String getTrackNumber() {
        return mTrackNumber;
    }

    public void setTrackNumber(String value) {
        mTrackNumber = value;
    }

    /**
     * Stored as given, with no URL validation or encoding here.
     */
    private String mUrl = "";

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    /**
     * Use count as text; callers must parse it before doing arithmetic.
     */
    private String mUseCount = "";

    public String getUseCount() {
        return mUseCount;
    }

    public void setUseCount(String value) {
        mUseCount = value;
    }

    /**
     * Numeric year, 0 when never set.
     */
    private int mYear;

    public int getYear() {
        return mYear;
    }

    public void setYear(int value) {
        mYear = value;
    }

    private String miOrderNr = "";

    public void setiOrderNr(String value) {
        miOrderNr = value;
    }
}
