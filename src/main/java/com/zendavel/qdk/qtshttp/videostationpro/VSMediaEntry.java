package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostation.VideoEntry;

/**
 * One video as the video station lists it; the fields are those of VideoEntry, and it travels
 * in a Parcel.
 */
public class VSMediaEntry extends VideoEntry implements Parcelable {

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
    }

    public void setMediaId(String value) {
        mId = value;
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
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
