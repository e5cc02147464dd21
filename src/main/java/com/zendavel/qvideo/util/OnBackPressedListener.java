/*
 * Callback contract with one method, doBack, for handling back presses.
 */
package com.zendavel.qvideo.util;

public interface OnBackPressedListener {

	public void doBack();
}
