/*
 * Static wrappers that pass info and error messages, with their tag, straight to Android's Log.
 */
package com.zendavel.apiframework.log;

import android.util.Log;

/**
 * Log of the API framework.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
