package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTVshowInfo {
    private String mList = "";

    public String getList() {
        return mList;
    }

    private String mTvShowCount = "";

    public String getTvShowCount() {
        return mTvShowCount;
    }
}
