/*
 * Extends FragmentCallback with three player notifications: minimized, full screen and closed.
 */
package com.zendavel.qvideo.util;

public interface PlayerFragmentCallback extends FragmentCallback{
	
    void onPlayerMinimized();
    void onPlayerFullScreen();
    void onPlayerClosed();

}
