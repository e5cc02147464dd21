/*
 * Keeps four lists of VSFilterEntry, for actors, directors, genres and years, and passes them
 * through a Parcel as typed lists in that fixed order. The getters hand out the stored lists
 * themselves, so a change a caller makes to one is seen by every holder of this object.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The values a video list can be filtered by, one list per kind; it travels in a Parcel.
 */
public class VSFilterInfo implements Parcelable {
    private ArrayList<VSFilterEntry> mActorList = new ArrayList<>();
    private ArrayList<VSFilterEntry> mDirectorList = new ArrayList<>();
    private ArrayList<VSFilterEntry> mGenreList = new ArrayList<>();
    private ArrayList<VSFilterEntry> mYearList = new ArrayList<>();

    public VSFilterInfo() {
    }

    /**
     * Keeps the caller's lists rather than copies, and a null argument replaces the empty default
     * with null.
     */
    public VSFilterInfo(ArrayList<VSFilterEntry> actorList, ArrayList<VSFilterEntry> directorList, ArrayList<VSFilterEntry> genreList, ArrayList<VSFilterEntry> yearList) {
        mActorList = actorList;
        mDirectorList = directorList;
        mGenreList = genreList;
        mYearList = yearList;
    }

    protected VSFilterInfo(Parcel in) {
        // Reads the lists in the same order writeTypedList wrote them, and a list written as null
        // comes back as null.
        mActorList = in.createTypedArrayList(VSFilterEntry.CREATOR);
        mDirectorList = in.createTypedArrayList(VSFilterEntry.CREATOR);
        mGenreList = in.createTypedArrayList(VSFilterEntry.CREATOR);
        mYearList = in.createTypedArrayList(VSFilterEntry.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order actor, director, genre, year must match the Parcel constructor, since typed
        // lists carry no names.
        dest.writeTypedList(mActorList);
        dest.writeTypedList(mDirectorList);
        dest.writeTypedList(mGenreList);
        dest.writeTypedList(mYearList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VSFilterInfo> CREATOR = new Creator<VSFilterInfo>() {
        @Override
        public VSFilterInfo createFromParcel(Parcel in) {
            return new VSFilterInfo(in);
        }

        @Override
        public VSFilterInfo[] newArray(int size) {
            return new VSFilterInfo[size];
        }
    };

    public ArrayList<VSFilterEntry> getActorList() {
        return mActorList;
    }

    public ArrayList<VSFilterEntry> getDirectorList() {
        return mDirectorList;
    }

    public ArrayList<VSFilterEntry> getGenreList() {
        return mGenreList;
    }

    public ArrayList<VSFilterEntry> getYearList() {
        return mYearList;
    }
}
