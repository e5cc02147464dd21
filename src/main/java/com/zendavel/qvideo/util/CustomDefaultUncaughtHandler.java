/*
 * Logs a thread's crash to standard output and DebugLog, then passes it on to the handler that was
 * the default when this object was built. The pass-on happens only when the crash is on the main
 * thread, so crashes on other threads stop after logging.
 */
package com.zendavel.qvideo.util;

import android.os.Looper;

import com.lanmetro.debugtools.DebugLog;

public class CustomDefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public CustomDefaultUncaughtHandler() {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.out.println("You crashed thread " + t.getName());
        System.out.println("Exception was: " + e);
        DebugLog.log(e);
        e.printStackTrace();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (defaultUncaughtExceptionHandler!=null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }
}
