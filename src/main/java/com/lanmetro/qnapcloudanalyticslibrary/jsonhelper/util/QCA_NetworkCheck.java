/*
 * Reports the kind of the active network as one of five fixed strings, checking transports in a
 * set order.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Names the network an analytics record was made on.
 */
public class QCA_NetworkCheck {

    /** @return "WiFi", "Mobile", "Ethernet", "Other" or "None". */
    public static String getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null capabilities, which is reported as
        // "None".
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (caps == null)
            return "None";
        // Transports are tested in this order, so a network that has both Wi-Fi and cellular
        // reports "WiFi".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return "WiFi";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return "Mobile";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return "Ethernet";
        // A connected network with none of the three checked transports, such as a VPN alone, is
        // reported as "Other".
        return "Other";
    }
}
