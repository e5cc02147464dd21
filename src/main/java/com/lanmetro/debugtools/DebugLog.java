/*
 * Sends each message to two sinks. log writes to logcat only while sEnable is set, while logE
 * always does. Both pass every message to LogReporter, which applies its own recording switch and
 * filter. logLoginTimeStart and logLoginTimeEnd time named steps through a shared map, and their
 * result goes out through log.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * The app's log: messages go to logcat while enabled, and to the log reporter's file while it records.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    private static final String PREFERENCES = "qbu_preferences";
    private static final String KEY_DEBUG_MODE = "diagnostic_log_enable_internal_debug_mode";
    private static boolean sEnable = false;
    /**
     * Keyed by step name and guarded by synchronizing on the map itself, so steps timed on
     * different threads do not corrupt it.
     */
    private static final HashMap<String, Long> sLoginTimes = new HashMap<>();

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void setEnable(Context context, boolean enable) {
        setEnable(enable);
    }

    public static boolean getEnable() {
        return sEnable;
    }

    /** The internal debug mode that the about page's hidden switch stores; defaultValue while it was never set. */
    public static boolean isEnableDebugMode(Context context, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // Reads a preferences file that nothing in this class writes; the flag is read, not
        // cached.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG_MODE, defaultValue);
    }

    public static void log(String message) {
        if (sEnable) {
            // String.valueOf turns a null message into "null", because Log.d does not accept null.
            // LogReporter is handed the raw value and drops null.
            Log.d(TAG, String.valueOf(message));
        }
        LogReporter.sharedInstance().write("D", message);
    }

    public static void log(Throwable throwable) {
        log(Log.getStackTraceString(throwable));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
        LogReporter.sharedInstance().write("E", message);
    }

    public static void logLoginTimeStart(String step) {
        synchronized (sLoginTimes) {
            // A second start for the same step overwrites the first time.
            sLoginTimes.put(step, System.currentTimeMillis());
        }
    }

    public static void logLoginTimeEnd(String step) {
        Long start;
        synchronized (sLoginTimes) {
            // Removing the entry means each start is reported once, and an end with no start logs
            // nothing. For example, a start at 1000 ms and an end at 1250 ms log "step took 250
            // ms".
            start = sLoginTimes.remove(step);
        }
        if (start != null) {
            log(step + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
