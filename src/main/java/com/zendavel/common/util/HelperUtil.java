package com.zendavel.common.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers of the login screens.
 */
public class HelperUtil {

    /**
     * The package name of the running app, which the cloud link service knows it by.
     */
    public static String getVlinkAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
