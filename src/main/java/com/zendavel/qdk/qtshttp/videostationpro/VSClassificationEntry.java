/*
 * A video classification that can be passed between Android components as a Parcel. writeToParcel
 * writes the four strings in a fixed order, and the Parcel constructor reads them back in that
 * same order; Android calls that constructor through CREATOR. Changing one order without the other
 * swaps field values. After construction the fields are read-only.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video classification (Movies, TV Shows...); it travels in a Parcel.
 */
public class VSClassificationEntry implements Parcelable {
    private String mId = "";
    private String mInternalSubType = "";
    private String mIsHidden = "";
    private String mName = "";

    public VSClassificationEntry() {
    }

    public VSClassificationEntry(String id, String internalSubType, String isHidden, String name) {
        mId = id;
        mInternalSubType = internalSubType;
        mIsHidden = isHidden;
        mName = name;
    }

    /**
     * Reads in the same order that writeToParcel writes: id, subtype, hidden flag, name. A null
     * that was written comes back as null.
     */
    protected VSClassificationEntry(Parcel in) {
        mId = in.readString();
        mInternalSubType = in.readString();
        mIsHidden = in.readString();
        mName = in.readString();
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
        // Returns 0 because the entry holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the exact name CREATOR when it rebuilds entries from a Parcel.
     * newArray supplies typed arrays for arrays of entries.
     */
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
}
