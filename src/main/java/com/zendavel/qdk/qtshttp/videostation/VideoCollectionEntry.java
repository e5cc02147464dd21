/*
 * Holds one video collection's attributes as a mutable bean: identity and title, two long
 * timestamps, cover image details, expiry, protection and sharing flags, and the number of videos.
 * Each field has a plain getter and setter with no checks or conversions. A selection flag is kept
 * alongside the collection data.
 */
package com.zendavel.qdk.qtshttp.videostation;

public class VideoCollectionEntry {
    /**
     * String fields start as the empty string, so their getters return non-null until a caller
     * passes null to a setter. Numeric fields start at 0.
     */
    private String mId = "";
    private String mTitle = "";
    /**
     * The created and modified times are stored as long values here, while VideoEntry stores its
     * dates as strings, so converting between the two needs an explicit parse or format.
     */
    private long mDateCreated;
    private long mDateModified;
    private String mType = "";
    private String mCover = "";
    private String mConfig = "";
    /**
     * The flag, protection, ownership, visibility and expiry fields are plain ints. Nothing here
     * limits their range or treats any value specially.
     */
    private int mInvalidFlag;
    private int mProtectionStatus;
    private int mProtectionStatus2;
    private int mOwner;
    /**
     * The expiration is kept as a string and is not related in code to mIsExpired. Setting one
     * leaves the other unchanged.
     */
    private String mExpiration = "";
    private int mIsExpired;
    private int mQts;
    private int mPublic;
    private int mShared;
    private int mEditByO;
    private int mVideoCount;
    /**
     * Cover type, width, height and code describe the cover image beside mCover, and nothing keeps
     * them consistent with it.
     */
    private String mCoverType = "";
    private int mCoverWidth;
    private int mCoverHeight;

    private String mCoverCode = "";

    //UI control flag
    private boolean mIsSelect = false;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getCreatedDate() {
        return mDateCreated;
    }

    public void setCreatedDate(long epoch) {
        this.mDateCreated = epoch;
    }

    public long getModifiedDate() {
        return mDateModified;
    }

    public void setModifiedDate(long epoch) {
        this.mDateModified = epoch;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String path) {
        this.mCover = path;
    }

    /**
     * The accessors for mConfig are named getCnofig and setCnofig, and callers have to use exactly
     * those names.
     */
    public String getCnofig() {
        return mConfig;
    }

    public void setCnofig(String config) {
        this.mConfig = config;
    }

    public int getInvalidFlag() {
        return mInvalidFlag;
    }

    public void setInvalidFlag(int invalidFlag) {
        this.mInvalidFlag = invalidFlag;
    }

    public int getProtectionStatus() {
        return mProtectionStatus;
    }

    public void setProtectionStatus(int protectionStatus) {
        this.mProtectionStatus = protectionStatus;
    }

    public int getProtectionStatus2() {
        return mProtectionStatus2;
    }

    public void setProtectionStatus2(int protectionStatus2) {
        this.mProtectionStatus2 = protectionStatus2;
    }

    public int getOwner() {
        return mOwner;
    }

    public void setOwner(int owner) {
        this.mOwner = owner;
    }

    public String getExpiration() {
        return mExpiration;
    }

    public void setExpiration(String expiration) {
        this.mExpiration = expiration;
    }

    public int getIsExpired() {
        return mIsExpired;
    }

    public void setIsExpired(int isExpired) {
        this.mIsExpired = isExpired;
    }

    public int getQts() {
        return mQts;
    }

    public void setQts(int qts) {
        this.mQts = qts;
    }

    public int getPublic() {
        return mPublic;
    }

    public void setPublic(int isPublic) {
        this.mPublic = isPublic;
    }

    public int getShared() {
        return mShared;
    }

    public void setShared(int isShared) {
        this.mShared = isShared;
    }

    public int getEditByo() {
        return mEditByO;
    }

    public void setEditByo(int editByO) {
        this.mEditByO = editByO;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public void setVideoCount(int videoCount) {
        this.mVideoCount = videoCount;
    }

    public String getCoverType() {
        return mCoverType;
    }

    public void setCoverType(String coverType) {
        this.mCoverType = coverType;
    }

    public int getCoverWidth() {
        return mCoverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.mCoverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return mCoverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.mCoverHeight = coverHeight;
    }

    public String getCoverCode() {
        return mCoverCode;
    }

    public void setCoverCode(String coverCode) {
        this.mCoverCode = coverCode;
    }

    /**
     * The selection flag starts false and changes only through setSelect.
     */
    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean isSelect) {
        this.mIsSelect = isSelect;
    }
}
