package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTVshowEntry {
    public VSTVshowEntry() {
    }

    public VSTVshowEntry(int mediaType, String tvName, String tvId, String seasonList, String imdbId, String outline, String actors,
            String genre, String creators, String rating, String maxSeason, String firstVideoMediaId, String recentlyPlayMediaId,
            int recentlyPlaySeason, int recentlyPlaySeasonOrder, int recentlyPlayProgress, String recentlyPlayLastUpdate,
            String videoCount, String posterPath) {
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

    private String mActors = "";

    public String getActors() {
        return mActors;
    }

    private String mCreators = "";

    public String getCreators() {
        return mCreators;
    }

    private String mFirstVideoMediaId = "";

    public String getFirstVideoMediaId() {
        return mFirstVideoMediaId;
    }

    private String mGenre = "";

    public String getGenre() {
        return mGenre;
    }

    private String mImdbId = "";

    public String getImdbId() {
        return mImdbId;
    }

    private String mMaxSeason = "";

    public String getMaxSeason() {
        return mMaxSeason;
    }

    private int mMediaType;

    public int getMediaType() {
        return mMediaType;
    }

    private String mOutline = "";

    public String getOutline() {
        return mOutline;
    }

    private String mPosterPath = "";

    public String getPosterPath() {
        return mPosterPath;
    }

    private String mRating = "";

    public String getRating() {
        return mRating;
    }

    private String mRecentlyPlayLastUpdate = "";

    public String getRecentlyPlayLastUpdate() {
        return mRecentlyPlayLastUpdate;
    }

    private String mRecentlyPlayMediaId = "";

    public String getRecentlyPlayMediaId() {
        return mRecentlyPlayMediaId;
    }

    private int mRecentlyPlayProgress;

    public int getRecentlyPlayProgress() {
        return mRecentlyPlayProgress;
    }

    private int mRecentlyPlaySeason;

    public int getRecentlyPlaySeason() {
        return mRecentlyPlaySeason;
    }

    private int mRecentlyPlaySeasonOrder;

    public int getRecentlyPlaySeasonOrder() {
        return mRecentlyPlaySeasonOrder;
    }

    private String mSeasonList = "";

    public String getSeasonList() {
        return mSeasonList;
    }

    private String mTvId = "";

    public String getTvId() {
        return mTvId;
    }

    private String mTvName = "";

    public String getTvName() {
        return mTvName;
    }

    private String mVideoCount = "";

    public String getVideoCount() {
        return mVideoCount;
    }
}
