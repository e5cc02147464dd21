package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device: whether it is online, over what, and whether an address is on the
 * device's own local network.
 */
public class NetworkCheck {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private static int connectiveType = TYPE_NONE;

    /**
     * Checks the network and records its type for getConnectiveType.
     */
    public static boolean networkIsAvailable(Context context) {
        connectiveType = TYPE_NONE;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        connectiveType = info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return networkIsAvailable(context);
    }

    public static int getConnectiveType() {
        return connectiveType;
    }

    /**
     * True when ip shares its first three parts with one of the device's own IPv4 addresses.
     */
    public static boolean sameDomain(String ip) {
        if (ip == null || ip.lastIndexOf('.') < 0) {
            return false;
        }
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()
                            && address.getHostAddress().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
