package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

public class VSClassificationEntry implements Parcelable {
    private String mId = "";
    private String mInternalSubType = "";
    private String mIsHidden = "";
    private String mName = "";

    public VSClassificationEntry() {
    }

    protected VSClassificationEntry(Parcel in) {
        mId = in.readString();
        mInternalSubType = in.readString();
        mIsHidden = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getInternalSubType() {
        return mInternalSubType;
    }

    public String getIsHidden() {
        return mIsHidden;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mInternalSubType);
        dest.writeString(mIsHidden);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VSClassificationEntry> CREATOR = new Creator<VSClassificationEntry>() {
        @Override
        public VSClassificationEntry createFromParcel(Parcel in) {
            return new VSClassificationEntry(in);
        }

        @Override
        public VSClassificationEntry[] newArray(int size) {
            return new VSClassificationEntry[size];
        }
    };
}
