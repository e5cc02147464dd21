/*
 * Stand-in, not the real service: the app's software-update server can't be reached from here, so
 * this class answers the update check in-process. It holds one release per app in the
 * "QBW_SOFTWARE_UPDATE_STAND_IN" preferences (keys latest_version, download_url, change_log,
 * reachable); with nothing set, the latest release is the installed version, so the app is up to
 * date. Setting reachable to false makes the server unreachable.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.content.SharedPreferences;

public class QBW_SoftwareUpdateServer {

    public static final String PREFERENCE_NAME = "QBW_SOFTWARE_UPDATE_STAND_IN";

    public static class Release {
        public final String version;
        public final String downloadUrl;
        public final String changeLog;

        Release(String version, String downloadUrl, String changeLog) {
            this.version = version;
            this.downloadUrl = downloadUrl;
            this.changeLog = changeLog;
        }
    }

    /**
     * The latest release of the app, or null when the server can't be reached.
     */
    public static Release getLatestRelease(Context context, String installedVersion) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (!settings.getBoolean("reachable", true)) {
            return null;
        }
        return new Release(settings.getString("latest_version", installedVersion),
                settings.getString("download_url", ""), settings.getString("change_log", ""));
    }
}
