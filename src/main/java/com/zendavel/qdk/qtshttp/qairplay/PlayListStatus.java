/*
 * A playlist snapshot built by QAirPlay.getPlayListStatus. It holds the media ids in the server's
 * order, the playlist title in the plMd5 slot, and the same state word that DeviceStatus carries.
 */
package com.zendavel.qdk.qtshttp.qairplay;

import java.util.ArrayList;

public class PlayListStatus {
    public PlayListStatus() {
    }

    public PlayListStatus(ArrayList<PlayItem> mediaItems, String plMd5, String status) {
        mMediaItems = mediaItems;
        mPlMd5 = plMd5;
        mStatus = status;
    }

    /**
     * Null after the no-arg constructor. The other constructor keeps the caller's list reference,
     * so later changes to that list show up here.
     */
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
