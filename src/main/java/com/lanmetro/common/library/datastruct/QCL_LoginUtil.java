package com.lanmetro.common.library.datastruct;

/**
 * Builds the login candidates of a server whose ports the user typed in.
 */
public class QCL_LoginUtil {

    /**
     * An address to try with the user's own port: the internal port for a LAN address, the
     * external one otherwise. The host itself takes the port its mode names (0 and 2 are LAN
     * first and LAN only, 1 and 3 internet first and internet only).
     */
    public static QCL_IPInfoItem getConnetItem(QCL_Server server, String hostname, String address, boolean oneTry,
                                               int connectIPType, boolean isLan) {
        boolean internal = isLan;
        if (address != null && address.equals(hostname)) {
            int mode = server.getHostUseInputPortMode();
            internal = mode == 0 || mode == 2;
        }
        String port = internal ? server.getUserInputInternalPort() : server.getUserInputExternalPort();
        QCL_IPInfoItem item = new QCL_IPInfoItem(address, port, -1, connectIPType, internal ? QCL_IPInfoItem.InternalPort : QCL_IPInfoItem.ExternalPort, oneTry, true);
        item.setHostName(hostname);
        return item;
    }
}
