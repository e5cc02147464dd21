/*
 * Declares two callbacks: folder entry, and a jump carrying the selected item count.
 */
package com.zendavel.qvideo.util;

public interface FolderViewFragmentCallback {
    public void onEnterFolder();
	public void onJumpToSelectFolder(int selectItemSize);
}
