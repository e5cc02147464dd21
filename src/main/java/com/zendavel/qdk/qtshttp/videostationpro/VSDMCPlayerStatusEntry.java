/*
 * Holds a renderer's playback state: current track and time, totals, playlist details, volume and
 * mute, plus play mode and player state as small numbers. The constructor copies most values from
 * a DmcPlayerStatus as text and maps the state and mode words through list lookups. The subtitle
 * choice arrives separately through setSubtitles.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.common.multizone.DmcPlayerStatus;

/**
 * What a media renderer is playing and how.
 */
public class VSDMCPlayerStatusEntry {

    public VSDMCPlayerStatusEntry() {
    }

    /**
     * The state a renderer reported; mute is on for "1". Player state play/stop/pause (any case) becomes 0/1/2 and
     * play mode normal/repeat 0/1 (-1 for any other).
     */
    public VSDMCPlayerStatusEntry(DmcPlayerStatus status) {
        mAppType = status.getAppType();
        mCurrTrack = status.getCurrTrack();
        mCurrentTime = status.getCurrTime();
        mDeviceName = status.getDeviceName();
        // indexOf gives the word's position in the list, so "repeat" is 1; the match is exact, so
        // "Repeat" or null gives -1.
        mPlayMode = java.util.Arrays.asList("normal", "repeat").indexOf(status.getPlayMode());
        // String.valueOf turns a null state into "null", which matches nothing and gives -1 rather
        // than throwing. "PAUSE" lowers to "pause" and gives 2, and the fixed US locale keeps the
        // lowering independent of the device language.
        mPlayerState = java.util.Arrays.asList("play", "stop", "pause").indexOf(String.valueOf(status.getPlayerState()).toLowerCase(java.util.Locale.US));
        mPlayerType = status.getPlayerType();
        mPlaylistOwner = status.getPlayListOwner();
        mPlaylistTag = status.getPlayListTag();
        mPlaylistTitle = status.getPlaylistTitle();
        mTotalTime = status.getTotalTime();
        mTotalTracks = status.getTotalTracks();
        mTrackContent = status.getTrackContent();
        mTrackContentType = status.getTrackContentType();
        mTrackType = status.getTrackType();
        mVolume = status.getVolume();
        // Only the exact text "1" mutes, so "0" or null gives false.
        mMute = "1".equals(status.getMute());
    }

    private String mAppType = "";

    public String getAppType() {
        return mAppType;
    }

    private String mCurrTrack = "";

    public String getCurrTrack() {
        return mCurrTrack;
    }

    private String mCurrentAutoSubtitle = "";

    public String getCurrentAutoSubtitle() {
        return mCurrentAutoSubtitle;
    }

    private String mCurrentExtSubtitle = "";

    public String getCurrentExtSubtitle() {
        return mCurrentExtSubtitle;
    }

    /** The renderer's subtitle choice: the device's own (auto) or an external subtitle file; empty when off. */
    void setSubtitles(String currentAutoSubtitle, String currentExtSubtitle) {
        mCurrentAutoSubtitle = currentAutoSubtitle;
        mCurrentExtSubtitle = currentExtSubtitle;
    }

    private String mCurrentTime = "";

    public String getCurrentTime() {
        return mCurrentTime;
    }

    private String mDeviceName = "";

    public String getDeviceName() {
        return mDeviceName;
    }

    private boolean mMute;

    public boolean isMute() {
        return mMute;
    }

    /**
     * -1 also marks a status built by the no-argument constructor, the same as an unknown mode
     * word.
     */
    private int mPlayMode = -1;

    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * Starts at -1 like the play mode, so an empty status reads as neither playing, stopped nor
     * paused.
     */
    private int mPlayerState = -1;

    public int getPlayerState() {
        return mPlayerState;
    }

    private String mPlayerType = "";

    public String getPlayerType() {
        return mPlayerType;
    }

    private String mPlaylistOwner = "";

    public String getPlaylistOwner() {
        return mPlaylistOwner;
    }

    private String mPlaylistTag = "";

    public String getPlaylistTag() {
        return mPlaylistTag;
    }

    private String mPlaylistTitle = "";

    public String getPlaylistTitle() {
        return mPlaylistTitle;
    }

    private String mSubtitleColor = "";

    public String getSubtitleColor() {
        return mSubtitleColor;
    }

    private String mSubtitleEncoding = "";

    public String getSubtitleEncoding() {
        return mSubtitleEncoding;
    }

    private int mSubtitleSeek;

    public int getSubtitleSeek() {
        return mSubtitleSeek;
    }

    private int mSubtitleSize;

    public int getSubtitleSize() {
        return mSubtitleSize;
    }

    private String mTotalTime = "";

    public String getTotalTime() {
        return mTotalTime;
    }

    private String mTotalTracks = "";

    public String getTotalTracks() {
        return mTotalTracks;
    }

    private String mTrackContent = "";

    public String getTrackContent() {
        return mTrackContent;
    }

    private String mTrackContentType = "";

    public String getTrackContentType() {
        return mTrackContentType;
    }

    private String mTrackType = "";

    public String getTrackType() {
        return mTrackType;
    }

    private String mVolume = "";

    public String getVolume() {
        return mVolume;
    }
}
