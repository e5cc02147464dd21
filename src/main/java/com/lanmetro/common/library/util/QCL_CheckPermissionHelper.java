package com.lanmetro.common.library.util;

import android.content.Context;
import android.os.Build;

/**
 * Whether the app has to ask for its permissions while it runs (Android 6 and later).
 */
public class QCL_CheckPermissionHelper {

    public static boolean isNeedCheckAllPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
