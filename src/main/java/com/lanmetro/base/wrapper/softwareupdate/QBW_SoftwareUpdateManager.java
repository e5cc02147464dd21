package com.lanmetro.base.wrapper.softwareupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

/**
 * Asks the software-update server for the app's latest release, and downloads and installs it
 * through QCL_SoftwareUpdateHelper. The check made at app launch is offered to the user on the
 * first screen that asks for it.
 */
public class QBW_SoftwareUpdateManager {

    /**
     * Results of checkSoftwareUpdateStatus; a new release is reported by its change log instead.
     */
    public static final String RESULT_LATEST_VERSION = "0";
    public static final String RESULT_CAN_NOT_CONNECT = "2";

    private static boolean sAppInitLaunch = false;
    private static String sNewVersion = "";
    private static String sDownloadUrl = "";
    private static String sLaunchResult = "";

    public static synchronized void setAppInitLaunch() {
        sAppInitLaunch = true;
        sLaunchResult = "";
    }

    /**
     * The launch check: runs checkSoftwareUpdateStatus on a worker thread and keeps its result for
     * checkSoftwareUpdateOrNewFeatureIsShowing.
     */
    public static void getSoftwareUpdateStatus(Context context, final String applicationName) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String result = checkSoftwareUpdateStatus(appContext, applicationName);
            synchronized (QBW_SoftwareUpdateManager.class) {
                sLaunchResult = result;
            }
        }).start();
    }

    /**
     * "0" when the installed version is the latest, "2" when the server can't be reached, else the
     * text that presents the newer release (its change log, or its version).
     */
    public static String checkSoftwareUpdateStatus(Context context, String applicationName) {
        String installedVersion = "";
        try {
            installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        QBW_SoftwareUpdateServer.Release release = QBW_SoftwareUpdateServer.getLatestRelease(context, installedVersion);
        if (release == null) {
            return RESULT_CAN_NOT_CONNECT;
        }
        if (compareVersion(release.version, installedVersion) <= 0) {
            return RESULT_LATEST_VERSION;
        }
        synchronized (QBW_SoftwareUpdateManager.class) {
            sNewVersion = release.version;
            sDownloadUrl = release.downloadUrl;
        }
        QCL_SoftwareUpdateHelper.setSoftwareName(context, applicationName);
        QCL_SoftwareUpdateHelper.setSoftwareVersion(context, installedVersion);
        return TextUtils.isEmpty(release.changeLog) ? release.version : release.changeLog;
    }

    /**
     * Compares dotted versions number by number: "1.10.2" is newer than "1.9".
     */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int n1 = i < parts1.length ? parseNumber(parts1[i]) : 0;
            int n2 = i < parts2.length ? parseNumber(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * The version of the newer release the last check found; "" when none.
     */
    public static synchronized String getNewVersion() {
        return sNewVersion;
    }

    /**
     * Downloads the newer release and hands it to the installer.
     */
    public static void startUpdateApp(Context context) {
        String url;
        synchronized (QBW_SoftwareUpdateManager.class) {
            url = sDownloadUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            new QCL_SoftwareUpdateHelper.DownloadAndInstallTask(context).execute(url);
        }
    }

    /**
     * Installs a release already downloaded (the download is skipped when the file is whole).
     */
    public static void startInstallDownloadedApp(Context context) {
        startUpdateApp(context);
    }

    /**
     * On the first screen after launch, offers the newer release the launch check found. Returns
     * true when that dialog is showing, so the screen holds its own pop-ups back.
     */
    public static boolean checkSoftwareUpdateOrNewFeatureIsShowing(final Activity activity) {
        String message;
        synchronized (QBW_SoftwareUpdateManager.class) {
            if (!sAppInitLaunch || TextUtils.isEmpty(sLaunchResult) || RESULT_LATEST_VERSION.equals(sLaunchResult)
                    || RESULT_CAN_NOT_CONNECT.equals(sLaunchResult)) {
                return false;
            }
            sAppInitLaunch = false;
            message = sLaunchResult;
        }
        new AlertDialog.Builder(activity)
                .setTitle(getNewVersion())
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> startUpdateApp(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }
}
