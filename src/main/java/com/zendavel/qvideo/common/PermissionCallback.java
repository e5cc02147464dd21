/*
 * Single-method callback reporting whether a permission check has finished.
 */
package com.zendavel.qvideo.common;

public interface PermissionCallback {
    void checkPermissionStatus(boolean isCheckFinish);
}
