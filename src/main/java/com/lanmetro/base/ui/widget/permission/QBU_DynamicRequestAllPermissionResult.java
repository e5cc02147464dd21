package com.lanmetro.base.ui.widget.permission;

/**
 * Told once a request for all permissions ends: granted is true when nothing was denied.
 */
public interface QBU_DynamicRequestAllPermissionResult {
    void onRequestFinished(boolean granted);
}
