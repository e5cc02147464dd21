package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostation.VideoEntry;

/**
 * One video as the video station lists it; the fields are those of VideoEntry, and it travels
 * in a Parcel.
 */
public class VSMediaEntry extends VideoEntry implements Parcelable {
    private String mPosterPath = "";
    private String mRealPath = "";
    private String mVideoCodec = "";
    private String mAudioCodec = "";
    private String mEpisodeOrder = "";
    private boolean mVoriginalRTT;
    private boolean mProjectionType;

    public VSMediaEntry() {
    }

    public VSMediaEntry(VSMediaEntry entry) {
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
        mMediaType = String.valueOf(entry.getMediaType());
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
        mDuration = Integer.parseInt(entry.getDuration());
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
        mRating = String.valueOf(entry.getRating());
        mImportYearMonthDay = entry.getImportYearMonthDay();
        mV1080P = entry.hasV1080P();
        mV720P = entry.hasV720P();
        mV480P = entry.hasV480P();
        mV360P = entry.hasV360P();
        mV240P = entry.hasV240P();
        mNew = entry.isNew();
    }

    protected VSMediaEntry(Parcel in) {
        mMediaType = in.readString();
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
        mDuration = in.readInt();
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
        mRating = in.readString();
        mImportYearMonthDay = in.readString();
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
        mEpisodeOrder = in.readString();
        mVoriginalRTT = in.readByte() != 0;
        mProjectionType = in.readByte() != 0;
    }

    public void setMediaId(String value) {
        mId = value;
    }

    public String getMediaId() {
        return mId;
    }

    public String getFilename() {
        return mFileName;
    }

    public void setFilename(String value) {
        mFileName = value;
    }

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

    public String getEpisodeOrder() {
        return mEpisodeOrder;
    }

    public boolean isProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(boolean value) {
        mProjectionType = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaType);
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
        dest.writeInt(mDuration);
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
        dest.writeString(mRating);
        dest.writeString(mImportYearMonthDay);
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
        dest.writeString(mEpisodeOrder);
        dest.writeByte((byte) (mVoriginalRTT ? 1 : 0));
        dest.writeByte((byte) (mProjectionType ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
