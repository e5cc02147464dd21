/*
 * Pairs an id with a display name. writeToParcel and the Parcel constructor must keep the same
 * order, id then name, or the two values swap on arrival.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value a video list can be filtered by (a genre, year, director or actor); it travels in a Parcel.
 */
public class VSFilterEntry implements Parcelable {
    private String mId = "";
    private String mName = "";

    public VSFilterEntry() {
    }

    /**
     * Stores both values as given; null is allowed and crosses a Parcel as null.
     */
    public VSFilterEntry(String id, String name) {
        mId = id;
        mName = name;
    }

    protected VSFilterEntry(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild entries, including the lists VSFilterInfo
     * reads with createTypedArrayList.
     */
    public static final Creator<VSFilterEntry> CREATOR = new Creator<VSFilterEntry>() {
        @Override
        public VSFilterEntry createFromParcel(Parcel in) {
            return new VSFilterEntry(in);
        }

        @Override
        public VSFilterEntry[] newArray(int size) {
            return new VSFilterEntry[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
