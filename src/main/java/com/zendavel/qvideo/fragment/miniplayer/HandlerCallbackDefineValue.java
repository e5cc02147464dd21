/*
 * Fixed integer codes for handler messages: 1 to 7 are Chromecast events, and 20 and 21 are
 * streaming play end and failure. Every value is distinct, so a handler can switch on them.
 */
package com.zendavel.qvideo.fragment.miniplayer;

public class HandlerCallbackDefineValue {
    public static final int CHROMECAST_CONTENT_CHANGE_BY_OTHER_DEVICE_OR_APP = 5;

    public static final int CHROMECAST_DEVICE_CONNECTED = 2;

    public static final int CHROMECAST_DEVICE_DISCONNECTED = 3;

    public static final int CHROMECAST_MEDIA_PLAY_END = 6;

    public static final int CHROMECAST_MEDIA_PLAY_FAIL = 7;

    public static final int CHROMECAST_REMOTE_MEDIA_INVOKE = 1;
    public static final int CHROMECAST_VOLUME_CHANGED = 4;
    public static final int STREAMING_MEDIA_PLAY_END = 20;
    public static final int STREAMING_MEDIA_PLAY_FAIL = 21;

}
