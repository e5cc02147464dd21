/*
 * Keeps the recording state in two places. Preferences hold enabled, filter and show_ui across
 * restarts, while the singleton's mFile and mFilter decide what write actually does. setLogReorter
 * updates both, but StartRecord and StopRecord change only memory. After a process restart mFile
 * is null, so nothing is recorded until recording is started again, even when the stored flag says
 * enabled. The static helpers then report on the file, delete it or zip it for sending.
 */
package com.lanmetro.debugtools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records the app's log lines that contain a filter into a file under the app's files folder, while enabled.
 */
public class LogReporter {
    private static final String PREFERENCES = "log_reporter";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_SHOW_UI = "show_ui";
    private static final String LOG_FILE = "debug_log.txt";
    private static final LogReporter sInstance = new LogReporter();

    /**
     * Null means not recording; write checks this first.
     */
    private File mFile;
    private String mFilter;

    public static LogReporter sharedInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static File logFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), LOG_FILE);
    }

    /**
     * Changes only memory, not the stored flag. The file is appended to, never truncated, so
     * earlier lines remain.
     */
    public synchronized void StartRecord(Context context, String filter) {
        mFile = logFile(context);
        mFilter = filter;
    }

    public synchronized void StopRecord() {
        mFile = null;
    }

    synchronized void write(String level, String message) {
        // A null or empty filter records every line; otherwise a line is kept only if it contains
        // the filter. With filter "login", "login took 250 ms" is kept and "sync done" is dropped.
        if (mFile == null || message == null || (mFilter != null && !mFilter.isEmpty() && !message.contains(mFilter))) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opens in append mode for each line, so no stream stays open between lines and a deleted
        // file is recreated by the next write.
        try (FileWriter writer = new FileWriter(mFile, true)) {
            writer.write(time + " " + level + " " + message + "\n");
        } catch (IOException e) {
            // A failed write stops recording in memory only, and the stored enabled flag still
            // reads true.
            mFile = null;
        }
    }

    public static void setLogReorter(Context context, boolean enable) {
        // Reuses the stored filter, or "" when none was stored, which records every line.
        setLogReorter(context, enable, prefs(context).getString(KEY_FILTER, ""));
    }

    public static void setLogReorter(Context context, boolean enable, String filter) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enable).putString(KEY_FILTER, filter).apply();
        if (enable) {
            sInstance.StartRecord(context, filter);
        } else {
            sInstance.StopRecord();
        }
    }

    public static boolean getLogReorterEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static boolean isLogReorterEnabled(Context context, String filter) {
        SharedPreferences prefs = prefs(context);
        // String.valueOf makes a null filter compare as "null", so it matches only a stored
        // "null".
        return prefs.getBoolean(KEY_ENABLED, false) && String.valueOf(filter).equals(prefs.getString(KEY_FILTER, ""));
    }

    public static boolean isExistLoggerFile(Context context) {
        // length() is 0 for a missing file, so this is false both when no log exists and when it
        // is empty.
        return logFile(context).length() > 0;
    }

    public static void cleanLoggerFile(Context context) {
        // Safe to call while recording: the next write starts a new file.
        logFile(context).delete();
    }

    /** Zips the log file beside it; null when there is no log or it can't be written. */
    public static Uri zipLogger(Context context) {
        File log = logFile(context);
        if (!log.exists()) {
            return null;
        }
        // Uses a fixed name, so each call overwrites the previous archive.
        File zip = new File(log.getParentFile(), "debug_log.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(log)) {
            out.putNextEntry(new ZipEntry(LOG_FILE));
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(zip);
    }

    public static void showLogReportUI(Activity activity) {
        // Only stores the flag; isShowLogReportUI reads it back.
        prefs(activity).edit().putBoolean(KEY_SHOW_UI, true).apply();
    }

    public static void closeLogReportUI(Activity activity) {
        prefs(activity).edit().putBoolean(KEY_SHOW_UI, false).apply();
    }

    public static boolean isShowLogReportUI(Activity activity) {
        return prefs(activity).getBoolean(KEY_SHOW_UI, false);
    }
}
