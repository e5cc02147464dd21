/*
 * Callback contract through which a player reports time, status and source changes, request
 * results and disconnection to a listener.
 */
package com.zendavel.qvideo.fragment.miniplayer;

public interface OnStatusChangeListener {
    void onPlaybackTimeChanged(int time);
    void onPlaybackStatusChanged(int playbackStatus);
    void onPlaybackSourceChanged(String location, boolean dontPause, int qualityIndex, int resumeTime, boolean showSecond, int playerIndex);

    void onRequestFinished(int errorType, int objectType);
    void onDisconnected();
}
