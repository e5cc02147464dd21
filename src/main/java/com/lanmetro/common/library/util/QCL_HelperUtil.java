package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: language tags for web pages, app store links, toasts,
 * redirects of plain http requests and downloads of small files.
 */
public class QCL_HelperUtil {

    private static String sVlinkAppPackageName = null;

    /**
     * The package name the app is registered under for the cloud service, else its own package
     * name. Read from the asset once per process.
     */
    public static synchronized String getVlinkAppPackageName(Context context) {
        if (sVlinkAppPackageName == null) {
            sVlinkAppPackageName = context.getPackageName();
            try {
                QCL_VlinkInfo info = QCL_VlinkInfoHelper.loadDataFromAsset(context);
                if (info != null && info.mAppPackageName != null && !info.mAppPackageName.isEmpty())
                    sVlinkAppPackageName = info.mAppPackageName;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return sVlinkAppPackageName;
    }

    /** The device language as web pages name it: "en", "de", and "zh-tw" or "zh-cn" for Chinese. */
    public static String getLanguageString() {
        return getLanguageString(false);
    }

    /** With withRegion, always language and country ("en-us"); else as getLanguageString(). */
    public static String getLanguageString(boolean withRegion) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        if (language.equals("zh")) {
            boolean traditional = country.equals("tw") || country.equals("hk") || country.equals("mo")
                    || locale.getScript().equalsIgnoreCase("Hant");
            return traditional ? "zh-tw" : "zh-cn";
        }
        if (withRegion && !country.isEmpty())
            return language + "-" + country;
        return language;
    }

    /** The China ICP licence number the app is given as a resource named qcl_icp_number; "" without one. */
    public static String getIcpNumber(Context context) {
        int id = context.getResources().getIdentifier("qcl_icp_number", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }

    /** The tutorial page of this app, in the device language. */
    public static String getTeachLink(Context context) {
        return "https://www.zendavel.com/" + getLanguageString(true) + "/how-to/tutorial/app/" + getVlinkAppPackageName(context);
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean containsOnlyNumbersAndAlphabets(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app store page of packageName, or its web page when no store app is there. */
    public static void downloadApplication(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void toastMessage(final Activity activity, final String message, final int duration) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /** True while the login has not yet learnt the NAS's cuid, firmware or model names. */
    public static boolean needCallSysinfoReq(QCL_NASRelatedInfo info) {
        return info == null || info.getCuid().isEmpty() || info.getFwVersion().isEmpty()
                || info.getModelname().isEmpty() || info.getDisplayModelname().isEmpty();
    }

    /**
     * Where a plain http request to destUrl was sent on to: the Location of a 3xx answer, or the
     * address the connection ended at when that is another host or port. null when it stayed.
     */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection connection, String destUrl) {
        try {
            URL from = new URL(destUrl);
            URL to = connection.getURL();
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null)
                to = new URL(from, location);
            int fromPort = from.getPort() != -1 ? from.getPort() : from.getDefaultPort();
            int toPort = to.getPort() != -1 ? to.getPort() : to.getDefaultPort();
            if (!to.getHost().equalsIgnoreCase(from.getHost()) || toPort != fromPort)
                return new QCL_RedirectInfo(to.getHost(), String.valueOf(toPort));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /** Downloads url into file; overwrite false keeps a file that is already there. */
    public static boolean getFileFromServer(Context context, File file, String url, boolean overwrite) {
        if (!overwrite && file.exists())
            return true;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            file.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The saved-server form of the box's own QTS: a TV remote server at QCL_Server.QTS_HOST with
     * the box's account. null for null.
     */
    public static QCL_Server convertTASInfoToServer(QCL_BoxServerInfo info) {
        if (info == null)
            return null;
        QCL_Server server = new QCL_Server();
        server.setName(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME);
        server.setHost(QCL_Server.QTS_HOST);
        server.setUsername(info.getUsername());
        server.setPassword(info.getPassword());
        server.setRememberPassword("1");
        server.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        server.setSSL("0");
        server.setTVRemoteServer(true);
        return server;
    }
}
