/*
 * Event that carries a replacement now-playing list of video entries. changeNowPlayingList
 * replaces the held entries with the given ones and sets the changed flag, which nothing here
 * resets.
 */
package com.zendavel.qvideo.postevent;

import com.zendavel.qvideo.common.VideoEntry;

import java.util.ArrayList;

public class MultiZoneContentChangeEvent {
    private ArrayList<VideoEntry> mSwitchVideoListContent = new ArrayList<>();

    private boolean isChanged = false;

    public boolean isChanged() {
        return isChanged;
    }

    public MultiZoneContentChangeEvent() {}

    public void changeNowPlayingList(ArrayList<VideoEntry> vl){
        mSwitchVideoListContent.clear();
        mSwitchVideoListContent.addAll(vl);
        isChanged = true;
    }

    public ArrayList<VideoEntry> getSwitchNowPlayingList(){
        return mSwitchVideoListContent;
    }
}
