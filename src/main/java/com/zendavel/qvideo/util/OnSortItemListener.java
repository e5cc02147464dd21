/*
 * Callback requesting a sort, given a sort identifier and an int direction value.
 */
package com.zendavel.qvideo.util;

public interface OnSortItemListener {

	public abstract void invokeSort(int sortId,int asc);
	
	
}
