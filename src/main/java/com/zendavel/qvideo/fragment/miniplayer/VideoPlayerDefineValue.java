/*
 * Constant holder for the player: a service name string, numbered request operations and the
 * status strings used when reporting playback.
 */
package com.zendavel.qvideo.fragment.miniplayer;

public class VideoPlayerDefineValue {
    public static final String VIDEO_STATION = "VideoStation";

    /**
     * Operation codes run from 0 to 18 with no gaps, so a new operation would take 19.
     */
    public static final int OPERATION_PREPARE = 0;
    public static final int OPERATION_OPEN = 1;
    public static final int OPERATION_PLAY_ITEMS = 2;
    public static final int OPERATION_PAUSE = 3;
    public static final int OPERATION_STOP = 4;
    public static final int OPERATION_SET_REPEAT_MODE = 5;
    public static final int OPERATION_SEEK = 6;
    public static final int OPERATION_CHANGE_PLAYLIST = 7;
    public static final int OPERATION_SET_VOLUME = 8;
    public static final int OPERATION_NEXT = 9;
    public static final int OPERATION_PREVIOUS = 10;
    public static final int OPERATION_PLAY = 11;
    public static final int OPERATION_JUMP = 12;
    public static final int OPERATION_ADD_TO_PLAYLIST = 13;
    public static final int OPERATION_REMOVE_PLAYLIST_ITEM = 14;
    public static final int OPERATION_REORDER_PLAYLIST_ITEM = 15;
    public static final int OPERATION_UPDATE_PLAYLIST = 16;
    public static final int OPERATION_SET_AUTO_SUBTITLE = 17;
    public static final int OPERATION_SET_CUSTOM_SUBTITLE = 18;


    /**
     * Yes and No answer whether playback is running, while the three upper-case values name the
     * current play, pause or stop status.
     */
    public static final String PLAYER_STATUS_IS_PLAYING = "Yes";
    public static final String PLAYER_STATUS_NOT_PLAYING = "No";
    public static final String PLAYER_STATUS_PLAY = "PLAY";
    public static final String PLAYER_STATUS_PAUSE = "PAUSE";
    public static final String PLAYER_STATUS_STOP = "STOP";


}
