package com.zendavel.media.vlc.util;

import android.content.Context;

/**
 * Keeps the application context for the player library.
 */
public class VLC_ContextHelper {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
