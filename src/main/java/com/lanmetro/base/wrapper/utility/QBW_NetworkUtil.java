package com.lanmetro.base.wrapper.utility;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

/**
 * Network checks the login screens make before they start a login.
 */
public class QBW_NetworkUtil {

    /**
     * The device's own address, IPv4 or IPv6; "" when it has none.
     */
    public static String getIPAddress(boolean useIPv4) {
        return QCL_NetworkCheck.getIPAddress(useIPv4);
    }

    /**
     * A NAS reached on this device itself (loopback) needs no network; every other one does.
     */
    public static boolean needCheckNetwork(QCL_Server server) {
        if (server == null) {
            return true;
        }
        String host = server.getHost();
        return !("127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host));
    }
}
