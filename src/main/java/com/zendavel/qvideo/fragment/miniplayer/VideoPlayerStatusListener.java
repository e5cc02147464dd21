/*
 * Callbacks that a VideoPlayInterface keeps in mVideoPlayerStatusListener, set through
 * setPlayerStatusListener, to push status codes, playlist, title and button updates outward.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import com.zendavel.qvideo.common.VideoEntry;

import java.util.ArrayList;

public interface VideoPlayerStatusListener {
    void onPlayerStatusChanged(int status);
    void onProgressBarShow(boolean toShow);
    void updateMiniPlayerStatus(int videoPlayType);
    void updatePlayListStatus();
    void updatePlayListAndIndex(ArrayList<VideoEntry> playlist, int index);
    void updateMediaTitle(String title);
    void updateButtonStatus();
    void notifyChange(int status);
}
