package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the times of analytics records and the device id they carry.
 */
public class QCA_AnalyticsHelper {

    /** @return the time in UTC as "2024-05-01T08:30:00.000Z". */
    public static String getDateTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    public static String getDateTimeNow() {
        return getDateTime(System.currentTimeMillis());
    }

    /** @return the seconds from start to end, as "1.250". */
    public static String getTotalTime(long startMillis, long endMillis) {
        return String.format(Locale.US, "%.3f", (endMillis - startMillis) / 1000.0);
    }

    /** @return the SHA-256 hex of the device's Android id, so the id itself is never sent. */
    public static String getEncodeAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(androidId).getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
