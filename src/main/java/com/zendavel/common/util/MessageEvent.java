/*
 * Holds an Android Message together with integer codes 1 to 6 that name application events.
 */
package com.zendavel.common.util;

import android.os.Message;

public class MessageEvent {
	public static final int EVENT_SHARE_PROFILE_SERVER_DELETE = 1;
	public static final int EVENT_DOWNLOAD_TASK_REMOVE = 2;
	public static final int EVENT_SHARE_PROFILE_SERVER_SYNC_COMPLETED = 3;
	public static final int EVENT_SELECT_REMOTE_DEVICE = 4;
	public static final int EVENT_CLOSE_PLAYER = 5;
	public static final int EVENT_RESET_TO_SINGLE_PICK_MODE = 6;
	public Message message;
}
