package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Whether the device is online and over what. Connective types: 0 none, 1 other, 2 Wi-Fi or
 * Ethernet (a LAN, where a NAS's local IPs are worth trying), 3 mobile data. The calls without a
 * Context use the application context of the last call that had one.
 */
public class QCL_NetworkCheck {
    public static final int CONNECTIVE_NONE = 0;
    public static final int CONNECTIVE_OTHER = 1;
    public static final int CONNECTIVE_LAN = 2;
    public static final int CONNECTIVE_MOBILE = 3;

    private static Context sContext = null;

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null)
            return null;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null)
            return null;
        return cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean networkIsAvailable(Context context) {
        NetworkCapabilities nc = capabilities(context);
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkAvailable(Context context) {
        return networkIsAvailable(context);
    }

    public static boolean isAvailable() {
        return networkIsAvailable(sContext);
    }

    public static int getConnectiveType(Context context) {
        NetworkCapabilities nc = capabilities(context);
        if (nc == null)
            return CONNECTIVE_NONE;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return CONNECTIVE_LAN;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return CONNECTIVE_MOBILE;
        return CONNECTIVE_OTHER;
    }

    public static int getConnectiveType() {
        return getConnectiveType(sContext);
    }

    /** The first non-loopback address of the device, IPv4 or IPv6; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress())
                        continue;
                    String sAddr = addr.getHostAddress();
                    boolean isIPv4 = addr instanceof Inet4Address;
                    if (useIPv4 && isIPv4)
                        return sAddr;
                    if (!useIPv4 && !isIPv4) {
                        int delim = sAddr.indexOf('%');
                        return (delim < 0 ? sAddr : sAddr.substring(0, delim)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** True when the device's IPv4 address is in the same /24 network as ip. */
    public static boolean sameDomain(String ip) {
        String current = getIPAddress(true);
        if (ip == null || ip.isEmpty() || current.isEmpty())
            return false;
        int a = ip.lastIndexOf('.');
        int b = current.lastIndexOf('.');
        return a > 0 && b > 0 && ip.substring(0, a).equals(current.substring(0, b));
    }
}
