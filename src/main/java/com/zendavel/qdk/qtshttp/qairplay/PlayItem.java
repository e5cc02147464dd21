package com.zendavel.qdk.qtshttp.qairplay;

public class PlayItem {
    private String mID = "";

    public String getID() {
        return mID;
    }
}
