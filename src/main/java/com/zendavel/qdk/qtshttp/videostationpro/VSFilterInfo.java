package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The values a video list can be filtered by: actors, directors, genres and years.
 */
public class VSFilterInfo implements Parcelable {
    private ArrayList<String> mActorList = new ArrayList<String>();
    private ArrayList<String> mDirectorList = new ArrayList<String>();
    private ArrayList<String> mGenreList = new ArrayList<String>();
    private ArrayList<String> mYearList = new ArrayList<String>();

    public VSFilterInfo() {
    }

    protected VSFilterInfo(Parcel in) {
        mActorList = in.createStringArrayList();
        mDirectorList = in.createStringArrayList();
        mGenreList = in.createStringArrayList();
        mYearList = in.createStringArrayList();
    }

    public ArrayList<String> getActorList() {
        return mActorList;
    }

    public ArrayList<String> getDirectorList() {
        return mDirectorList;
    }

    public ArrayList<String> getGenreList() {
        return mGenreList;
    }

    public ArrayList<String> getYearList() {
        return mYearList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mActorList);
        dest.writeStringList(mDirectorList);
        dest.writeStringList(mGenreList);
        dest.writeStringList(mYearList);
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
}
