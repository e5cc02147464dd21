/*
 * Single-method callback that hands a download path string to its implementer.
 */
package com.zendavel.qvideo.setting;

public interface DownloadFolderPermissionListener {

    public abstract void afterGetDownloadPermission(String downloadPath);
}
