package com.lanmetro.common.library.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * What kind of device the app runs on, and the UI choices the app sets for it at start.
 */
public class QCL_AndroidDevice {
    private static boolean sSupportBottomSheetMenu = false;
    private static boolean sSupportUiRounded = false;

    public static void setSupportBottomSheetMenu(boolean support) {
        sSupportBottomSheetMenu = support;
    }

    public static boolean isSupportBottomSheetMenu() {
        return sSupportBottomSheetMenu;
    }

    /** Popup menus turn into bottom sheets only where bottom sheet menus are on. */
    public static boolean isSupportPopupMenuToBottomSheetMenu() {
        return sSupportBottomSheetMenu;
    }

    public static void setSupportUIRounded(boolean support) {
        sSupportUiRounded = support;
    }

    public static boolean isSupportUiRounded() {
        return sSupportUiRounded;
    }

    /** The Koibot robot, which has no use for 360 or cardboard playback. */
    public static boolean isKoibotDevice() {
        return (Build.MANUFACTURER + " " + Build.MODEL).toLowerCase().contains("koibot");
    }

    /** A large or extra-large screen. */
    public static boolean isTable(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Activity activity) {
        return isTable(activity);
    }

    /** True when the screen shows a navigation bar rather than hardware keys. */
    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0)
            return res.getBoolean(id);
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** True when the device is protected by a PIN, pattern or password. */
    public static boolean isScreenLockEnable(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    /** Opens the system screen-lock setup; the result comes back as request 100. */
    public static void setScreenLock(Activity activity) {
        activity.startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 100);
    }
}
