/*
 * Holds one media item as a serializable bean: file identity and naming, sizes and dimensions,
 * dates kept as strings, rating and labels, flags for the resolutions available, and playback
 * state such as play URL, resume time and history flag. Media type and rating are stored as
 * strings but read back as ints, with a fallback value when parsing fails. Duration is the
 * reverse: it is stored as an int and read back as a string. Most other members are plain getters
 * and setters.
 */
package com.zendavel.qdk.qtshttp.videostation;

import java.io.Serializable;

public class VideoEntry implements Serializable {

    /**
     * Fixed stream version ID, so serialized instances written by one build still load in another.
     * Changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 48566710323584543L;
    /**
     * Three values for the public option field, which defaults to the first one.
     */
    public static final int RECENTLY_COLLECTION_OPTION = 1;
    public static final int FIVE_RATING_OPTION = 2;
    public static final int ONE_YEAR_AGO_OPTION = 3;

    /**
     * Kept as a raw string so that both setMediaType overloads feed the same parsing in
     * getMediaType.
     */
    protected String mMediaType = "";

    protected String mId = "";

    protected String mPictureTitle = "";

    protected String mDateCreated = "";

    protected String mDateModified = "";

    protected String mPrefix = "";

    protected String mUid = "";

    protected String mFileName = "";

    protected int mWidth;

    protected int mHeight;

    protected String mComment = "";

    protected String mMime = "";

    protected long mFileSize;

    /**
     * Stored as an int but returned as a string by getDuration. The String setter parses into it.
     */
    protected int mDuration;

    protected String mAddToDbTime = "";

    protected String mYearMonth = "";

    protected String mYearMonthDay = "";

    protected String mDateTime = "";

    protected int mStatus;

    protected int mTranscodeStatus;

    protected int mColorLevel;

    protected int mOrientation;

    protected int mMask;

    protected String mKeywords = "";

    /**
     * Kept as a string. getRating parses it and returns 0 if it is not numeric, which includes the
     * default empty string.
     */
    protected String mRating = "";

    protected String mImportYearMonthDay = "";

    /**
     * Resolution availability flags, one per height. Each starts false.
     */
    protected boolean mV1080P;

    protected boolean mV720P;

    protected boolean mV480P;

    protected boolean mV360P;

    protected boolean mV240P;

    protected boolean mNew;

    /**
     * Selection, image, play URL, local-file, resume-time and history fields hold client-side
     * state and are still included in serialization.
     */
    private boolean isSelect = false;

    private String mImageUrl = "";

    private String mImageloader_FileID = "";

    private String mPlayUrl = "";

    private boolean isLocalFile = false;

    /**
     * A public field that can also be set directly, besides setOption.
     */
    public int option = RECENTLY_COLLECTION_OPTION;

    private long resumeTime;

    private boolean isRecordHistory = false;

    /**
     * 2 for a video; a folder (or any other named type) is 1; a numeric type as given.
     */
    public int getMediaType() {
        // The match ignores case, so "VIDEO" and "Video" both give 2. A null stored through
        // setMediaType(String) throws NullPointerException here.
        if (mMediaType.equalsIgnoreCase("video")) {
            return 2;
        }
        // Surrounding whitespace is trimmed first, so " 3 " gives 3. The default empty string
        // fails to parse and gives 1, as does "folder".
        try {
            return Integer.parseInt(mMediaType.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    /**
     * Stores the decimal text of the int, which getMediaType parses back. Passing 2 gives "2" and
     * then 2.
     */
    public void setMediaType(int mediaType) {
        this.mMediaType = String.valueOf(mediaType);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getPictureTitle() {
        return mPictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        this.mPictureTitle = pictureTitle;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.mDateCreated = dateCreated;
    }

    public String getDateModified() {
        return mDateModified;
    }

    public void setDateModified(String dateModified) {
        this.mDateModified = dateModified;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public String getMIME() {
        return mMime;
    }

    @SuppressWarnings("unused")
    public void setMIME(String mime) {
        this.mMime = mime;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public int getWidth() {
        return mWidth;
    }

    @SuppressWarnings("unused")
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Converts on every call, so the default duration reads back as "0".
     */
    public String getDuration() {
        return String.valueOf(mDuration);
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Trims the input and parses it. Text that is not numeric, such as "1:30", throws
     * NumberFormatException, and null throws NullPointerException. In both cases the old value is
     * kept.
     */
    public void setDuration(String duration) {
        this.mDuration = Integer.parseInt(duration.trim());
    }

    public String getAddToDbTime() {
        return mAddToDbTime;
    }

    public void setAddToDbTime(String epoch) {
        this.mAddToDbTime = epoch;
    }

    public String getDateTakenYearMonth() {
        return mYearMonth;
    }

    public void setDateTakenYearMonth(String dateTaken) {
        this.mYearMonth = dateTaken;
    }

    public String getDateTakenYearMonthDay() {
        return mYearMonthDay;
    }

    @SuppressWarnings("unused")
    public void setDateTakenYearMonthDay(String dateTaken) {
        this.mYearMonthDay = dateTaken;
    }

    /**
     * Writes the same field as setDateTakenYearMonthDay, so the last call made through either
     * setter wins.
     */
    public void setYearMonthDay(String date) {
        this.mYearMonthDay = date;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String epoch) {
        this.mDateTime = epoch;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getTranscodeStatus() {
        return mTranscodeStatus;
    }

    public void setTranscodeStatus(int status) {
        this.mTranscodeStatus = status;
    }

    public int getColorLevel() {
        return mColorLevel;
    }

    public void setColorLevel(int level) {
        this.mColorLevel = level;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @SuppressWarnings("unused")
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public int getMask() {
        return mMask;
    }

    @SuppressWarnings("unused")
    public void setMask(int mask) {
        this.mMask = mask;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        this.mKeywords = keywords;
    }

    /**
     * For example, "4" or " 4 " gives 4, while "" or "four" gives 0. A stored null throws
     * NullPointerException from trim, and that exception is not caught.
     */
    public int getRating() {
        try {
            return Integer.parseInt(mRating.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRating(String rating) {
        this.mRating = rating;
    }

    /**
     * Stores the decimal text, so getRating returns the same int afterwards.
     */
    public void setRating(int rating) {
        this.mRating = String.valueOf(rating);
    }

    public String getImportYearMonthDay() {
        return mImportYearMonthDay;
    }

    public void setImportYearMonthDay(String date) {
        this.mImportYearMonthDay = date;
    }

    public boolean hasV1080P() {
        return mV1080P;
    }

    public void setV1080P(boolean status) {
        this.mV1080P = status;
    }

    public boolean hasV720P() {
        return mV720P;
    }

    public void setV720P(boolean status) {
        this.mV720P = status;
    }

    public boolean hasV480P() {
        return mV480P;
    }

    public void setV480P(boolean status) {
        this.mV480P = status;
    }

    public boolean hasV360P() {
        return mV360P;
    }

    public void setV360P(boolean status) {
        this.mV360P = status;
    }

    public boolean hasV240P() {
        return mV240P;
    }

    @SuppressWarnings("unused")
    public void setV240P(boolean status) {
        this.mV240P = status;
    }

    public boolean isNew() {
        return mNew;
    }

    public void setIsNew(boolean status) {
        this.mNew = status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String imageloader_FileID) {
        this.mImageloader_FileID = imageloader_FileID;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    /**
     * The resume time is a bare long. Nothing here fixes its unit or checks it against the
     * duration.
     */
    public void setResumeTime(long time) {
        resumeTime = time;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public boolean isRecordHistory() {
        return isRecordHistory;
    }

    public void setRecordHistory(boolean isRecordHistory) {
        this.isRecordHistory = isRecordHistory;
    }
}
