package com.lanmetro.common.library.login.myqnapcloudlink;

/**
 * How the address line names a connection through the cloud link tunnel, which has no address of
 * its own: the link version and whether it runs direct (peer to peer) or through a relay.
 */
public class QCL_CloudLinkUtil {
    public static final int CONNECT_TYPE_P2P = 0;
    public static final int CONNECT_TYPE_RELAY = 1;

    public static String getConnectTypeDisplayString(int version, int connectType) {
        String text = "CloudLink" + (version > 0 ? " " + version : "");
        if (connectType == CONNECT_TYPE_P2P)
            return text + " (P2P)";
        if (connectType == CONNECT_TYPE_RELAY)
            return text + " (Relay)";
        return text;
    }
}
