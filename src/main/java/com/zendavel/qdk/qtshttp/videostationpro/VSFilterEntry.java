package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value a list can be filtered by (an actor, director, genre or year) and its id.
 */
public class VSFilterEntry implements Parcelable {
    private String mId = "";
    private String mName = "";

    public VSFilterEntry() {
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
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

    public static final Creator<VSFilterEntry> CREATOR = new Creator<VSFilterEntry>() {
        @Override
        public VSFilterEntry createFromParcel(Parcel in) {
            VSFilterEntry entry = new VSFilterEntry();
            entry.mId = in.readString();
            entry.mName = in.readString();
            return entry;
        }

        @Override
        public VSFilterEntry[] newArray(int size) {
            return new VSFilterEntry[size];
        }
    };
}
