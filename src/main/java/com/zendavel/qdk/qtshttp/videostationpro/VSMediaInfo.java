package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMediaInfo {
    private String mList = "";

    public String getList() {
        return mList;
    }

    private String mMediaCount = "";

    public String getMediaCount() {
        return mMediaCount;
    }
}
