package com.zendavel.qdk.qtshttp.videostationpro.definedata;

import java.util.ArrayList;

public class VSSharelinkInfo {
    private String mExpiration = "";

    public void setExpiration(String value) {
        mExpiration = value;
    }

    public String getExpiration() {
        return mExpiration;
    }

    private ArrayList<String> mMediaIdList;

    public void setMediaIdList(ArrayList<String> value) {
        mMediaIdList = value;
    }

    public ArrayList<String> getMediaIdList() {
        return mMediaIdList;
    }
}
