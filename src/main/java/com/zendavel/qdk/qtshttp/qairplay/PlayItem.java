/*
 * Holds one playlist entry's media id, as QAirPlay.getPlayListStatus builds it.
 */
package com.zendavel.qdk.qtshttp.qairplay;

public class PlayItem {
    public PlayItem() {
    }

    public PlayItem(String id) {
        mID = id;
    }

    private String mID = "";

    public String getID() {
        return mID;
    }
}
