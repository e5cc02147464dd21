/*
 * Message codes that the multizone code passes to MultiZoneManager.sendEmptyMessage; each code has
 * a distinct value from 1 to 8.
 */
package com.zendavel.qvideo.multizone;

public class MultiZoneDefineValue {
    public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 1;
    public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 2;
    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 3;

    public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 4;

    /**
     * The click listener sends REFRESH_UI after a selection, and ICON_CHANGE then
     * RESET_PLAYER_INFO after a real device switch.
     */
    public static final int ACTION_RESULT_REFRESH_UI = 5;
    public static final int ACTION_RESULT_ICON_CHANGE = 6;
    public static final int ACTION_RESULT_RESET_PLAYER_INFO = 7;
    public static final int ACTION_RESULT_CHANGE_PLAYLIST = 8;
}
