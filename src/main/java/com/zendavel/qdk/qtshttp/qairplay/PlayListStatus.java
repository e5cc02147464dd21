package com.zendavel.qdk.qtshttp.qairplay;

import java.util.ArrayList;

public class PlayListStatus {
    private ArrayList<PlayItem> mMediaItems;

    public ArrayList<PlayItem> getMediaItems() {
        return mMediaItems;
    }

    private String mPlMd5 = "";

    public String getPlMd5() {
        return mPlMd5;
    }

    private String mStatus = "";

    public String getStatus() {
        return mStatus;
    }
}
