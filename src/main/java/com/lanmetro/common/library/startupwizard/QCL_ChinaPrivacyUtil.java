package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.lanmetro.debugtools.DebugLog;

/**
 * The permission list the privacy text must show in China: every permission the app asks for,
 * by its readable label, one per line of the HTML text.
 */
public class QCL_ChinaPrivacyUtil {

    public static String getPermissionStrings(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    String label = permission;
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        label = permissionInfo.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        // keep the permission's own name
                    }
                    if (sb.length() > 0)
                        sb.append("<br>");
                    sb.append(label);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return sb.toString();
    }
}
