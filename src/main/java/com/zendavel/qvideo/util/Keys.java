/*
 * Defines one shared constant key under which a video address value is stored or looked up.
 */
package com.zendavel.qvideo.util;

public class Keys {
	public static final String KEY_VIDEO_URL = "video_url";
}
