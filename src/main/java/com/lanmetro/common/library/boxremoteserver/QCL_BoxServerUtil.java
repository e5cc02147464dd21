package com.lanmetro.common.library.boxremoteserver;

import android.net.Uri;
import android.os.Build;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.lang.reflect.Method;

/**
 * A TAS box runs QTS and Android side by side. On such a box the app reaches its own QTS at
 * QCL_Server.QTS_HOST, whose address is QTS_HOSTIP, and the box publishes the QTS account as the
 * system properties PROPERTY_USER and PROPERTY_PASSWORD. The QTS shares are mounted for Android
 * under TAS_SHARE_ROOT, so its files can be played from there instead of over http.
 */
public class QCL_BoxServerUtil {
    /** Display models of TAS boxes start with this. */
    public static final String TAS_DEVICE = "TAS-";
    /** The name a TAS server gets before the NAS reports its model. */
    public static final String TAS_DEFAULT_MODULENAME = "TAS";
    public static final String QTS_HOSTIP = "127.0.0.1";
    public static final String PROPERTY_USER = "persist.tas.qts.user";
    public static final String PROPERTY_PASSWORD = "persist.tas.qts.password";
    public static final String TAS_SHARE_ROOT = "/mnt/qts/share";

    public static boolean isTASDevice() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith(TAS_DEVICE);
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The box's QTS account; null on other devices or while the box has published none. */
    public static QCL_BoxServerInfo getTASServer() {
        if (!isTASDevice())
            return null;
        String user = getSystemProperty(PROPERTY_USER);
        if (user.isEmpty())
            return null;
        return new QCL_BoxServerInfo(user, getSystemProperty(PROPERTY_PASSWORD));
    }

    /** True when info is the account the box publishes now. */
    public static boolean isSameBoxServer(QCL_BoxServerInfo info) {
        QCL_BoxServerInfo box = getTASServer();
        return box != null && info != null && box.getUsername().equals(info.getUsername())
                && box.getPassword().equals(info.getPassword());
    }

    /** QTS_HOSTIP for the box's own QTS host name; any other host as it is. */
    public static String transferHostNameToIP(String host) {
        return QCL_Server.QTS_HOST.equals(host) ? QTS_HOSTIP : host;
    }

    /** The local file of a NAS path ("/Multimedia/a.mp4") of the box's QTS. */
    public static Uri getTasLocalTransferUri(QCL_Server server, String nasPath) {
        return Uri.fromFile(new java.io.File(TAS_SHARE_ROOT + (nasPath.startsWith("/") ? "" : "/") + nasPath));
    }

    /**
     * The local path of a file the NAS names by its real path ("/share/CACHEDEV1_DATA/..."),
     * as a file:// URI when asUri.
     */
    public static String getTasLocalRealTransferPath(QCL_Server server, String realPath, boolean asUri) {
        String path = realPath.startsWith("/share/") ? TAS_SHARE_ROOT + realPath.substring("/share".length()) : realPath;
        return asUri ? Uri.fromFile(new java.io.File(path)).toString() : path;
    }
}
