/*
 * Stand-in for org.videolan.medialibrary.Tools, VideoLAN's medialibrary for Android: that library
 * ships only as native Android code (not served as a Java package that loads on a JVM), so this
 * holds just the one helper the app calls.
 */
package org.videolan.medialibrary;

import java.util.Locale;

public class Tools {

    /** A time in milliseconds as "m:ss", or "h:mm:ss" from one hour on; negative times get "-". */
    public static String millisToString(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds % 60);
    }
}
