/*
 * Callback with a single no-argument method for a delete-item result.
 */
package com.zendavel.qvideo.util;

public interface OnDeleteItemListener {

	
	public abstract void deleteItemResult();
}
