/*
 * Holds one TV show with its metadata and its most recently played episode, and moves between
 * Android components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR calls that constructor, so both sides must change
 * together: adding, removing or reordering a field on one side shifts every later read. Entries
 * also come from VideoStation's reflective fill, which needs the no-argument constructor and
 * matches answer tags to fields by name.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One TV show as the video station lists it, with the episode last played; it travels in a Parcel.
 */
public class VSTVshowEntry implements Parcelable {
    private int mMediaType;
    private String mTvName = "";
    private String mTvId = "";
    /**
     * Starts empty so a default-built entry returns an empty season list; the full constructor and
     * the Parcel constructor replace it with the list they receive.
     */
    private ArrayList<String> mSeasonList = new ArrayList<>();
    private String mImdbId = "";
    private String mOutline = "";
    private String mActors = "";
    private String mGenre = "";
    private String mCreators = "";
    private String mRating = "";
    private String mMaxSeason = "";
    private String mFirstVideoMediaId = "";
    private String mRecentlyPlayMediaId = "";
    private int mRecentlyPlaySeason;
    private int mRecentlyPlaySeasonOrder;
    private int mRecentlyPlayProgress;
    private String mRecentlyPlayLastUpdate = "";
    private String mVideoCount = "";
    private String mPosterPath = "";

    /**
     * Needed by VideoStation's items, which builds each entry through the declared no-argument
     * constructor before filling it.
     */
    public VSTVshowEntry() {
    }

    /**
     * Keeps the given season list itself, not a copy, so the caller's later changes show through
     * getSeasonList; null strings are stored as given and replace the "" defaults.
     */
    public VSTVshowEntry(int mediaType, String tvName, String tvId, ArrayList<String> seasonList, String imdbId, String outline, String actors, String genre, String creators, String rating, String maxSeason, String firstVideoMediaId, String recentlyPlayMediaId, int recentlyPlaySeason, int recentlyPlaySeasonOrder, int recentlyPlayProgress, String recentlyPlayLastUpdate, String videoCount, String posterPath) {
        mMediaType = mediaType;
        mTvName = tvName;
        mTvId = tvId;
        mSeasonList = seasonList;
        mImdbId = imdbId;
        mOutline = outline;
        mActors = actors;
        mGenre = genre;
        mCreators = creators;
        mRating = rating;
        mMaxSeason = maxSeason;
        mFirstVideoMediaId = firstVideoMediaId;
        mRecentlyPlayMediaId = recentlyPlayMediaId;
        mRecentlyPlaySeason = recentlyPlaySeason;
        mRecentlyPlaySeasonOrder = recentlyPlaySeasonOrder;
        mRecentlyPlayProgress = recentlyPlayProgress;
        mRecentlyPlayLastUpdate = recentlyPlayLastUpdate;
        mVideoCount = videoCount;
        mPosterPath = posterPath;
    }

    /**
     * Reads in write order: an int, two strings, the season list, nine strings, three ints and
     * three strings. A mismatch with writeToParcel misassigns every later field.
     */
    protected VSTVshowEntry(Parcel in) {
        mMediaType = in.readInt();
        mTvName = in.readString();
        mTvId = in.readString();
        // createStringArrayList gives a fresh list, or null when a null list was written.
        mSeasonList = in.createStringArrayList();
        mImdbId = in.readString();
        mOutline = in.readString();
        mActors = in.readString();
        mGenre = in.readString();
        mCreators = in.readString();
        mRating = in.readString();
        mMaxSeason = in.readString();
        mFirstVideoMediaId = in.readString();
        mRecentlyPlayMediaId = in.readString();
        mRecentlyPlaySeason = in.readInt();
        mRecentlyPlaySeasonOrder = in.readInt();
        mRecentlyPlayProgress = in.readInt();
        mRecentlyPlayLastUpdate = in.readString();
        mVideoCount = in.readString();
        mPosterPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeString(mTvName);
        dest.writeString(mTvId);
        // writeStringList also accepts null, which the reading side turns back into a null list.
        dest.writeStringList(mSeasonList);
        dest.writeString(mImdbId);
        dest.writeString(mOutline);
        dest.writeString(mActors);
        dest.writeString(mGenre);
        dest.writeString(mCreators);
        dest.writeString(mRating);
        dest.writeString(mMaxSeason);
        dest.writeString(mFirstVideoMediaId);
        dest.writeString(mRecentlyPlayMediaId);
        dest.writeInt(mRecentlyPlaySeason);
        dest.writeInt(mRecentlyPlaySeasonOrder);
        dest.writeInt(mRecentlyPlayProgress);
        dest.writeString(mRecentlyPlayLastUpdate);
        dest.writeString(mVideoCount);
        dest.writeString(mPosterPath);
    }

    @Override
    public int describeContents() {
        // 0, since the Parcel holds only ints, strings and a string list, none of them file
        // descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild entries; newArray only sizes an array
     * whose slots start null.
     */
    public static final Creator<VSTVshowEntry> CREATOR = new Creator<VSTVshowEntry>() {
        @Override
        public VSTVshowEntry createFromParcel(Parcel in) {
            return new VSTVshowEntry(in);
        }

        @Override
        public VSTVshowEntry[] newArray(int size) {
            return new VSTVshowEntry[size];
        }
    };

    public int getMediaType() {
        return mMediaType;
    }

    public String getTvName() {
        return mTvName;
    }

    public String getTvId() {
        return mTvId;
    }

    /**
     * Returns the held list itself, so a caller's changes alter this entry.
     */
    public ArrayList<String> getSeasonList() {
        return mSeasonList;
    }

    public String getImdbId() {
        return mImdbId;
    }

    public String getOutline() {
        return mOutline;
    }

    public String getActors() {
        return mActors;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getCreators() {
        return mCreators;
    }

    public String getRating() {
        return mRating;
    }

    public String getMaxSeason() {
        return mMaxSeason;
    }

    public String getFirstVideoMediaId() {
        return mFirstVideoMediaId;
    }

    public String getRecentlyPlayMediaId() {
        return mRecentlyPlayMediaId;
    }

    public int getRecentlyPlaySeason() {
        return mRecentlyPlaySeason;
    }

    public int getRecentlyPlaySeasonOrder() {
        return mRecentlyPlaySeasonOrder;
    }

    public int getRecentlyPlayProgress() {
        return mRecentlyPlayProgress;
    }

    public String getRecentlyPlayLastUpdate() {
        return mRecentlyPlayLastUpdate;
    }

    public String getVideoCount() {
        return mVideoCount;
    }

    public String getPosterPath() {
        return mPosterPath;
    }
}
