/*
 * Holds one video's listing data, from ids, titles and dates to size, codecs, rating, color level
 * and per-resolution flags, and moves it between components by Java serialization or by Parcel. An
 * entry can be made empty and filled through setters, copied from another VSMediaEntry, converted
 * from the older VideoEntry, or read back from a Parcel. The Parcel constructor and writeToParcel
 * must walk the fields in the same order. Several pairs of accessors, such as getId and
 * getMediaId, share one field, so setting either changes both.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostation.VideoEntry;

import java.io.Serializable;

/**
 * One video as the video station lists it; the fields are those of VideoEntry (media type,
 * rating as numbers, duration as text, as the app reads them), and it travels in a Parcel.
 */
public class VSMediaEntry implements Serializable, Parcelable {
    /**
     * Fixed so serialization does not compute its own id from the class shape; a stream is read
     * back only by a class that declares this same value.
     */
    private static final long serialVersionUID = 48566710323584543L;
    /**
     * Set from a number or, through setMediaType(String), from the words "image" (-1) or "video"
     * (2).
     */
    protected int mMediaType;
    protected String mId = "";
    protected String mPictureTitle = "";
    protected String mDateCreated = "";
    protected String mDateModified = "";
    protected String mPrefix = "";
    protected String mUid = "";
    protected String mFileName = "";
    /**
     * Width and height are plain ints copied as they come, with no check against the resolution
     * flags.
     */
    protected int mWidth;
    protected int mHeight;
    protected String mComment = "";
    protected String mMime = "";
    /**
     * A long so that sizes above Integer.MAX_VALUE bytes fit; the Parcel form writes it with
     * writeLong to match.
     */
    protected long mFileSize;
    /**
     * Kept as text; the VideoEntry constructor turns the numeric duration into text with
     * String.valueOf.
     */
    protected String mDuration = "";
    protected String mAddToDbTime = "";
    /**
     * Both date-taken fields are text; mYearMonthDay is also written by setYearMonthDay and read
     * by getYearMonthDay.
     */
    protected String mYearMonth = "";
    protected String mYearMonthDay = "";
    protected String mDateTime = "";
    protected int mStatus;
    protected int mTranscodeStatus;
    protected int mColorLevel;
    protected int mOrientation;
    protected int mMask;
    protected String mKeywords = "";
    protected int mRating;
    protected String mImportYearMonthDay = "";
    /**
     * Each resolution flag has two accessor pairs over the same field, for example
     * hasV1080P/setV1080P and isHasV1080p/setHasV1080p.
     */
    protected boolean mV1080P;
    protected boolean mV720P;
    protected boolean mV480P;
    protected boolean mV360P;
    protected boolean mV240P;
    protected boolean mNew;
    /**
     * The private fields in this group have no direct subclass access. The poster path and video
     * codec have getters but no setter, so only the copy or Parcel constructor fills them.
     */
    private String mPosterPath = "";
    private String mRealPath = "";
    private String mVideoCodec = "";
    private String mAudioCodec = "";
    protected int mEpisodeOrder;
    private boolean mVoriginalRTT;
    private boolean mProjectionType;

    public VSMediaEntry() {
    }

    public VSMediaEntry(VSMediaEntry entry) {
        // The argument must not be null; its fields, private ones included, are read directly,
        // which Java allows within the same class.
        mMediaType = entry.mMediaType;
        mId = entry.mId;
        mPictureTitle = entry.mPictureTitle;
        mDateCreated = entry.mDateCreated;
        mDateModified = entry.mDateModified;
        mPrefix = entry.mPrefix;
        mUid = entry.mUid;
        mFileName = entry.mFileName;
        mWidth = entry.mWidth;
        mHeight = entry.mHeight;
        mComment = entry.mComment;
        mMime = entry.mMime;
        mFileSize = entry.mFileSize;
        mDuration = entry.mDuration;
        mAddToDbTime = entry.mAddToDbTime;
        mYearMonth = entry.mYearMonth;
        mYearMonthDay = entry.mYearMonthDay;
        mDateTime = entry.mDateTime;
        mStatus = entry.mStatus;
        mTranscodeStatus = entry.mTranscodeStatus;
        mColorLevel = entry.mColorLevel;
        mOrientation = entry.mOrientation;
        mMask = entry.mMask;
        mKeywords = entry.mKeywords;
        mRating = entry.mRating;
        mImportYearMonthDay = entry.mImportYearMonthDay;
        mV1080P = entry.mV1080P;
        mV720P = entry.mV720P;
        mV480P = entry.mV480P;
        mV360P = entry.mV360P;
        mV240P = entry.mV240P;
        mNew = entry.mNew;
        mPosterPath = entry.mPosterPath;
        mRealPath = entry.mRealPath;
        mVideoCodec = entry.mVideoCodec;
        mAudioCodec = entry.mAudioCodec;
        mEpisodeOrder = entry.mEpisodeOrder;
        mVoriginalRTT = entry.mVoriginalRTT;
        mProjectionType = entry.mProjectionType;
    }

    /**
     * The same video as the older VideoEntry holds it.
     */
    public VSMediaEntry(VideoEntry entry) {
        // Takes every field VideoEntry offers. Poster path, real path, codecs, episode order and
        // the RTT and projection flags are not read and keep their defaults: empty text, 0 and
        // false.
        mMediaType = entry.getMediaType();
        mId = entry.getId();
        mPictureTitle = entry.getPictureTitle();
        mDateCreated = entry.getDateCreated();
        mDateModified = entry.getDateModified();
        mPrefix = entry.getPrefix();
        mUid = entry.getUid();
        mFileName = entry.getFileName();
        mWidth = entry.getWidth();
        mHeight = entry.getHeight();
        mComment = entry.getComment();
        mMime = entry.getMIME();
        mFileSize = entry.getFileSize();
        // Renders VideoEntry's numeric duration as text in Java's default number form.
        mDuration = String.valueOf(entry.getDuration());
        mAddToDbTime = entry.getAddToDbTime();
        mYearMonth = entry.getDateTakenYearMonth();
        mYearMonthDay = entry.getDateTakenYearMonthDay();
        mDateTime = entry.getDateTime();
        mStatus = entry.getStatus();
        mTranscodeStatus = entry.getTranscodeStatus();
        mColorLevel = entry.getColorLevel();
        mOrientation = entry.getOrientation();
        mMask = entry.getMask();
        mKeywords = entry.getKeywords();
        mRating = entry.getRating();
        mImportYearMonthDay = entry.getImportYearMonthDay();
        mV1080P = entry.hasV1080P();
        mV720P = entry.hasV720P();
        mV480P = entry.hasV480P();
        mV360P = entry.hasV360P();
        mV240P = entry.hasV240P();
        mNew = entry.isNew();
    }

    /**
     * Reads fields strictly in writeToParcel's order and types, since one read out of step would
     * shift every later field. Strings written as null come back as null, so the empty defaults
     * are not restored.
     */
    protected VSMediaEntry(Parcel in) {
        mMediaType = in.readInt();
        mId = in.readString();
        mPictureTitle = in.readString();
        mDateCreated = in.readString();
        mDateModified = in.readString();
        mPrefix = in.readString();
        mUid = in.readString();
        mFileName = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mComment = in.readString();
        mMime = in.readString();
        mFileSize = in.readLong();
        mDuration = in.readString();
        mAddToDbTime = in.readString();
        mYearMonth = in.readString();
        mYearMonthDay = in.readString();
        mDateTime = in.readString();
        mStatus = in.readInt();
        mTranscodeStatus = in.readInt();
        mColorLevel = in.readInt();
        mOrientation = in.readInt();
        mMask = in.readInt();
        mKeywords = in.readString();
        mRating = in.readInt();
        mImportYearMonthDay = in.readString();
        // Six flags in a row, read in the same order as the writeByte calls; any non-zero byte
        // reads back as true.
        mV1080P = in.readByte() != 0;
        mV720P = in.readByte() != 0;
        mV480P = in.readByte() != 0;
        mV360P = in.readByte() != 0;
        mV240P = in.readByte() != 0;
        mNew = in.readByte() != 0;
        mPosterPath = in.readString();
        mRealPath = in.readString();
        mVideoCodec = in.readString();
        mAudioCodec = in.readString();
        mEpisodeOrder = in.readInt();
        mVoriginalRTT = in.readByte() != 0;
        mProjectionType = in.readByte() != 0;
    }

    /**
     * Trims before parsing and catches every exception, so null and text such as "abc" both give 0
     * instead of failing.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }

    /**
     * A local file's kind as a name ("image" is -1, "video" is 2) or a stored number.
     */
    public void setMediaType(String type) {
        // Checks the two names first, then falls back to a number: "3" gives 3, " 4 " gives 4 and
        // an unknown word gives 0.
        mMediaType = "image".equals(type) ? -1 : "video".equals(type) ? 2 : toInt(type);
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
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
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
    public void setDateTakenYearMonthDay(String dateTaken) {
        this.mYearMonthDay = dateTaken;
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
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public int getMask() {
        return mMask;
    }
    public void setMask(int mask) {
        this.mMask = mask;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        this.mKeywords = keywords;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        this.mRating = rating;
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
    public void setV240P(boolean status) {
        this.mV240P = status;
    }

    public boolean isNew() {
        return mNew;
    }

    public void setIsNew(boolean status) {
        this.mNew = status;
    }

    /**
     * Writes mYearMonthDay, the same field setDateTakenYearMonthDay sets.
     */
    public void setYearMonthDay(String value) {
        mYearMonthDay = value;
    }

    /**
     * Alias of setId; both write mId.
     */
    public void setMediaId(String value) {
        mId = value;
    }

    /**
     * Returns mId, the same value as getId.
     */
    public String getMediaId() {
        return mId;
    }

    /**
     * getFilename/setFilename and getFileName/setFileName share mFileName.
     */
    public String getFilename() {
        return mFileName;
    }

    public void setFilename(String value) {
        mFileName = value;
    }

    /**
     * getMime/setMime and getMIME/setMIME share mMime.
     */
    public String getMime() {
        return mMime;
    }

    public void setMime(String value) {
        mMime = value;
    }

    public String getYearMonthDay() {
        return mYearMonthDay;
    }

    public boolean isHasV1080p() {
        return mV1080P;
    }

    public void setHasV1080p(boolean value) {
        mV1080P = value;
    }

    public boolean isHasV720p() {
        return mV720P;
    }

    public void setHasV720p(boolean value) {
        mV720P = value;
    }

    public boolean isHasV480p() {
        return mV480P;
    }

    public void setHasV480p(boolean value) {
        mV480P = value;
    }

    public boolean isHasV360p() {
        return mV360P;
    }

    public void setHasV360p(boolean value) {
        mV360P = value;
    }

    public boolean isHasV240p() {
        return mV240P;
    }

    public void setHasV240p(boolean value) {
        mV240P = value;
    }

    /**
     * The RTT flag has only this accessor pair and is not taken from VideoEntry.
     */
    public boolean isHasVoriginalRTT() {
        return mVoriginalRTT;
    }

    public void setHasVoriginalRTT(boolean value) {
        mVoriginalRTT = value;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public String getRealPath() {
        return mRealPath;
    }

    public void setRealPath(String value) {
        mRealPath = value;
    }

    public String getVideoCodec() {
        return mVideoCodec;
    }

    public String getAudioCodec() {
        return mAudioCodec;
    }

    public void setAudioCodec(String value) {
        mAudioCodec = value;
    }

    public int getEpisodeOrder() {
        return mEpisodeOrder;
    }

    /**
     * Stored as a flag, true or false; it is the last byte of the Parcel form.
     */
    public boolean isProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(boolean value) {
        mProjectionType = value;
    }

    /**
     * Writes in the exact field order the Parcel constructor reads, so a new field must be added
     * at the same place in both. flags is not consulted, and every field is always written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeString(mId);
        dest.writeString(mPictureTitle);
        dest.writeString(mDateCreated);
        dest.writeString(mDateModified);
        dest.writeString(mPrefix);
        dest.writeString(mUid);
        dest.writeString(mFileName);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mComment);
        dest.writeString(mMime);
        dest.writeLong(mFileSize);
        dest.writeString(mDuration);
        dest.writeString(mAddToDbTime);
        dest.writeString(mYearMonth);
        dest.writeString(mYearMonthDay);
        dest.writeString(mDateTime);
        dest.writeInt(mStatus);
        dest.writeInt(mTranscodeStatus);
        dest.writeInt(mColorLevel);
        dest.writeInt(mOrientation);
        dest.writeInt(mMask);
        dest.writeString(mKeywords);
        dest.writeInt(mRating);
        dest.writeString(mImportYearMonthDay);
        // Each flag is one byte, 1 for true and 0 for false, matching readByte() != 0 on the way
        // back.
        dest.writeByte((byte) (mV1080P ? 1 : 0));
        dest.writeByte((byte) (mV720P ? 1 : 0));
        dest.writeByte((byte) (mV480P ? 1 : 0));
        dest.writeByte((byte) (mV360P ? 1 : 0));
        dest.writeByte((byte) (mV240P ? 1 : 0));
        dest.writeByte((byte) (mNew ? 1 : 0));
        dest.writeString(mPosterPath);
        dest.writeString(mRealPath);
        dest.writeString(mVideoCodec);
        dest.writeString(mAudioCodec);
        dest.writeInt(mEpisodeOrder);
        dest.writeByte((byte) (mVoriginalRTT ? 1 : 0));
        dest.writeByte((byte) (mProjectionType ? 1 : 0));
    }

    /**
     * 0 says the Parcel holds no file descriptors, which fits because only numbers and strings are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild single entries and arrays of entries from a
     * Parcel.
     */
    public static final Parcelable.Creator<VSMediaEntry> CREATOR = new Parcelable.Creator<VSMediaEntry>() {
        @Override
        public VSMediaEntry createFromParcel(Parcel in) {
            return new VSMediaEntry(in);
        }

        @Override
        public VSMediaEntry[] newArray(int size) {
            return new VSMediaEntry[size];
        }
    };
}
