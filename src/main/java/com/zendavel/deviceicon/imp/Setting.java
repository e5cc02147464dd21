/*
 * Reads and writes one boolean in a private SharedPreferences file; it reads false until
 * changeNASIconDebugMode stores a value.
 */
package com.zendavel.deviceicon.imp;

import android.content.Context;

/** The icon library's debug mode, kept in its own preferences. */
public class Setting {
    private static final String PREFERENCES = "device_icon_setting";
    private static final String KEY_DEBUG_MODE = "nas_icon_debug_mode";

    public static void changeNASIconDebugMode(Context context, boolean enable) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_DEBUG_MODE, enable).apply();
    }

    public static boolean isNASIconDebugMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG_MODE, false);
    }
}
