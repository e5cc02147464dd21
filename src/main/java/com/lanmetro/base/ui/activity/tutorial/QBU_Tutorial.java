package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;

/**
 * Whether the tutorial still runs in first-time-run mode (before the user started the app from
 * it once); kept where the app's TutorialFragment.isFirstLaunchApp reads it.
 */
public class QBU_Tutorial {
    private static final String PREFERENCES = "QBU_TUTORIAL_PROPERTY";
    private static final String KEY_FIRST_TIME_RUN = "bFirstIn";

    public static boolean isFirstTimeRunMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_TIME_RUN, true);
    }

    public static void disableFirstTimeRunMode(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_TIME_RUN, false).apply();
    }
}
