/*
 * Extends a video station media entry with app-side state: selection, image URL, image-loader file
 * id, scanned flag, local-file flag, play URL, resume time, history flag and an option code. The
 * entry can travel through an Android Parcel. There the parcel constructor reads back, in the same
 * order, the fields that writeToParcel appends after the base class's own data. The class is also
 * marked Serializable.
 */
package com.zendavel.qvideo.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;

import java.io.Serializable;

public class VideoEntry extends VSMediaEntry implements Serializable, Parcelable {

    private static final long serialVersionUID = 48566710323584543L;
    private boolean isSelect = false;
    /**
     * Codes stored in option, whose default of 1 equals RECENTLY_COLLECTION_OPTION.
     */
    public static final int RECENTLY_COLLECTION_OPTION = 1;
    public static final int FIVE_RATING_OPTION = 2;
    public static final int ONE_YEAR_AGO_OPTION = 3;

    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    /**
     * Starts true, and is protected, so subclasses can change it directly.
     */
    protected boolean mScannedFlag = true;
    private boolean isLocalFile = false;
    private String mPlayUrl = "";
    private boolean isRecordHistory = false;
    private long resumeTime;
    /**
     * Not written to the parcel, so an entry rebuilt from a Parcel has option 1 whatever the
     * sender held.
     */
    public int option = 1;

    
    public VideoEntry() {
    }

    public VideoEntry(VSMediaEntry mediaEntry)
    {
        super(mediaEntry);
    }

    /**
     * The base class reads its data first, then the reads follow writeToParcel exactly: select,
     * image URL, loader id, scanned, local, play URL, resume time, record history. Reordering one
     * side without the other would shift every later field.
     */
    protected VideoEntry(Parcel in) {
        super(in);
        // Booleans travel as single bytes; any nonzero byte reads as true.
        isSelect = in.readByte() != 0;
        mImageUrl = in.readString();
        mImageloader_FileID = in.readString();
        mScannedFlag = in.readByte() != 0;
        isLocalFile = in.readByte() != 0;
        mPlayUrl = in.readString();
        resumeTime = in.readLong();
        isRecordHistory = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before this class's fields so that the parcel constructor's super(in) finds the
        // base data first.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(mImageUrl);
        dest.writeString(mImageloader_FileID);
        dest.writeByte((byte) (mScannedFlag ? 1 : 0));
        dest.writeByte((byte) (isLocalFile ? 1 : 0));
        dest.writeString(mPlayUrl);
        dest.writeLong(resumeTime);
        dest.writeByte((byte) (isRecordHistory ? 1 : 0));
    }

    /**
     * Android uses this to rebuild entries and arrays of entries from a Parcel; each one goes
     * through the protected parcel constructor.
     */
    public static final Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {
        @Override
        public VideoEntry createFromParcel(Parcel in) {
            return new VideoEntry(in);
        }

        @Override
        public VideoEntry[] newArray(int size) {
            return new VideoEntry[size];
        }
    };

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean mIsSelect) {
        this.isSelect = mIsSelect;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String mImageloader_FileID) {
        this.mImageloader_FileID = mImageloader_FileID;
    }

    public boolean isScannedFlag() {
        return mScannedFlag;
    }

    public void setScannedFlag(boolean mScannedFlag) {
        this.mScannedFlag = mScannedFlag;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public boolean isRecordHistory() {
        return isRecordHistory;
    }

    public void setRecordHistory(boolean recordHistory) {
        isRecordHistory = recordHistory;
    }
}
