package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

/**
 * Result of a QBU_DynamicPermission request; the denied list holds the permission ids.
 */
public interface QBU_DynamicPermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(ArrayList<Integer> permissionsDenied);

    /**
     * True to skip the dialog that leads to the app settings after a denial.
     */
    default boolean ignoreDeniedDialog() {
        return false;
    }
}
