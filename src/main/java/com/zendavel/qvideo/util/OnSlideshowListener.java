/*
 * Callback carrying a slideshow action, with a boolean for starting immediately.
 */
package com.zendavel.qvideo.util;

public interface OnSlideshowListener
{
	public abstract void sendAction(boolean startNow);
}
