package com.zendavel.qdk.qtshttp.videostationpro;

public class VSFilterInfo {
    private String mActorList = "";

    public String getActorList() {
        return mActorList;
    }

    private String mDirectorList = "";

    public String getDirectorList() {
        return mDirectorList;
    }

    private String mGenreList = "";

    public String getGenreList() {
        return mGenreList;
    }

    private String mYearList = "";

    public String getYearList() {
        return mYearList;
    }
}
