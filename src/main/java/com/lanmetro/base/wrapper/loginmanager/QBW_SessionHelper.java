package com.lanmetro.base.wrapper.loginmanager;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

/**
 * The login rules QBW_SessionJob shares with QBW_SessionManager, as static helpers. Redirect
 * support is read from the session manager's configuration.
 */
public class QBW_SessionHelper {

    private static boolean isSupportRedirect() {
        QBW_SessionManagerConfiguration configuration = QBW_SessionManager.getSingletonObject().getConfiguration();
        return configuration != null && configuration.isSupportRedirect();
    }

    /**
     * Only status 128 counts, and only when redirect is supported.
     */
    public static boolean needRedirect(int urlStatus) {
        return isSupportRedirect() && urlStatus == 128;
    }

    /**
     * Code 41 becomes 2 when the server's certificate was accepted; code 129 becomes 2 when
     * redirect is not supported.
     */
    public static int convertSpecialErrorcode(QCL_Server server, int curErrorCode) {
        int result = curErrorCode;
        if (server != null && server.isSslCertificatePass() && curErrorCode == 41) {
            result = 2;
        }
        if (!isSupportRedirect() && curErrorCode == 129) {
            result = 2;
        }
        return result;
    }

    /**
     * Codes that end a login at once, without trying the other addresses.
     */
    public static boolean checkLoginError(int resultCode) {
        switch (resultCode) {
            case 3: case 14: case 15: case 17: case 18: case 20: case 21: case 23: case 24: case 25:
            case 32: case 33: case 35: case 36: case 37: case 40: case 43: case 49: case 51: case 52:
            case 53: case 54: case 55: case 56: case 57: case 72: case 73: case 81: case 82: case 83:
            case 84: case 85: case 86: case 87: case 88: case 89: case 97: case 98: case 99: case 100:
            case 101: case 116: case 120: case 132: case 133: case 134: case 135:
                return true;
            default:
                return false;
        }
    }

    public static boolean checkhttpRequestError(int resultCode) {
        return resultCode == 129 || resultCode == 41;
    }

    /**
     * Code 144 gives 3 (wrong password), and so does code 2 when the temporary code is 144.
     */
    public static int convertPWerror(int errorCode, int errorCodeTemp) {
        if (errorCode == 144 || (errorCodeTemp == 144 && errorCode == 2)) {
            return 3;
        }
        return errorCode;
    }

    /**
     * Matches on address and port, both case-insensitive.
     */
    public static boolean isDuplicateIPInfoItem(ArrayList<QCL_IPInfoItem> capiInfoArray, QCL_IPInfoItem capiInfo) {
        if (capiInfoArray == null || capiInfo == null) {
            return false;
        }
        for (QCL_IPInfoItem addressInfo : capiInfoArray) {
            if (addressInfo.getAddress().equalsIgnoreCase(capiInfo.getAddress())
                    && addressInfo.getPort().equalsIgnoreCase(capiInfo.getPort())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact address match that ignores ports.
     */
    public static boolean checkConflict(ArrayList<QCL_IPInfoItem> connectList, String compareString) {
        for (QCL_IPInfoItem item : connectList) {
            if (item.getAddress().equals(compareString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies what a probe learned onto its address item: the probe's status code, new-login
     * support and the cloud id check.
     */
    public static void updateIpInfo(QCL_IPInfoItem item, QBW_QuickLoginInfo info, QBW_CommandResultController ctx) {
        item.setUrlStatus(ctx.getErrorCode());
        item.setSupportNewLogin(info != null && info.isSupportNewLogin());
        item.setCheckCuidStatus(info != null ? info.getCheckCuidStatus() : 0);
        item.setCuid(info != null ? info.getCuid() : "");
    }

    /**
     * A cloud-link item stores its version and type in ctx; a null item makes a cloud-link session
     * take the last values stored in ctx.
     */
    public static void updateMyqnapcloudlinkVersionType(QCL_Session session, QCL_IPInfoItem itemTemp, QBW_CommandResultController ctx) {
        try {
            if (itemTemp != null) {
                if (itemTemp.isConnectByCloudLink()) {
                    ctx.setLastMyQNAPcloudLinkVersion(itemTemp.getMyQNAPcloudLinkVersion());
                    ctx.setLastMyQNAPcloudLinkConnectType(itemTemp.getMyQNAPcloudLinkConnectType());
                }
                if (session != null && session.isConnectByCloudlink()) {
                    session.setMyQNAPcloudLinkVersion(itemTemp.getMyQNAPcloudLinkVersion());
                    session.setMyQNAPcloudLinkConnectType(itemTemp.getMyQNAPcloudLinkConnectType());
                }
            } else if (session != null && session.isConnectByCloudlink()) {
                session.setMyQNAPcloudLinkVersion(ctx.getLastMyQNAPcloudLinkVersion());
                session.setMyQNAPcloudLinkConnectType(ctx.getLastMyQNAPcloudLinkConnectType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A session through the local cloud link tunnel carries the client's public IP as seen by the
     * cloud; any other session carries none.
     */
    public static void fillXForwardIpFromCloud(QCL_Session newSession, VlinkController1_1 curCtx) {
        try {
            if (newSession.getServerHost().toLowerCase().contains("127.0.0.1") && curCtx != null && curCtx.getCloudDeviceConnectionInfo() != null) {
                String ip = curCtx.getCloudDeviceConnectionInfo().getClientPublicIp();
                if (!ip.isEmpty()) {
                    newSession.setXForwardIp(ip);
                }
            } else {
                newSession.setXForwardIp("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
