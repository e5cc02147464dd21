/*
 * Callback for applying a date filter, given the month as a string.
 */
package com.zendavel.qvideo.util;

public interface OnDateFilterListener {
	
	public abstract void invokeDateFilter(String month);

}
