package com.zendavel.qnapcloudlinkp2p;

import android.content.Context;

import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkConnectInfo;

/**
 * Stand-in: the session side of the cloud link relay (QUTK). The relay can't be had here and has no
 * devices: getSession answers null (not connected), no port is a relay port, no port gets mapped.
 */
public class CloudAPIController {
    private static final CloudAPIController sInstance = new CloudAPIController();

    public static CloudAPIController getInstance() {
        return sInstance;
    }

    /** Picks the relay site from the region setting; the stand-in has one (empty) relay for all. */
    public void SetSide(Context context) {
    }

    /** @return null: the relay has no session to deviceId. */
    public QCL_CloudLinkConnectInfo getSession(Context context, String deviceId, String accessToken, int port, String serverUniqueId, boolean isCallByUI) {
        return null;
    }

    public boolean isQUTKPortValid(int port) {
        return false;
    }

    /** @return the newly mapped local port, or -1 when the relay does not reach the device. */
    public int getMappedPort(String deviceId, int port) {
        return -1;
    }
}
