package com.zendavel.qvideo.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;
import com.lanmetro.debugtools.DebugLog;

public class VideoStationAPI implements QBW_AuthenticationAPI {
    private Context mContext = null;
    private QCL_Session mSession = null;
    private QtsHttpServer mHttpServer = null;
    private VSStationInfo mVideoLoginInfo = null;
    private VideoStation mVideoStation;
    private QtsHttpSystem mHttpSystem = null;
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    /**
     * Completes a login that needed a second verification step. The result is never null. Every
     * failure returns an empty session, so callers must read the controller's error code, which is
     * 0 only on full success.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int firstStepStatus) {
        QCL_Session mVideoSession = new QCL_Session();
        // This cancel controller is separate from the caller's controller, so cancelling through
        // the caller does not reach the NAS info lookup or the station login.
        QtsHttpCancelController controlLostPhone = new QtsHttpCancelController();
        QCL_Server server = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        boolean bSameNasConfirmSuccess = false;
        String Status = "";
        String connectAddr = controller.getLastConnectionIP();
        String systemPort = controller.getLastConnectionPort();
        QtsHttpServerInfo serverInfo;
        try {
            if (connectAddr.equalsIgnoreCase("my_qnap_cloud_link") || connectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                connectAddr = "127.0.0.1";
            }
            // An empty address returns the empty session without setting any error code.
            if (connectAddr.equals("")) {
                return mVideoSession;
            }

            serverInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, server);
            mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, connectAddr, systemPort, vlinkController);
            // A status of 0 sends the security answer and 1 sends the code. Any other value sets
            // no second-step string.
            if (firstStepStatus == 0) {
                mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, controller.getSecurityAnswer());
            } else if (firstStepStatus == 1) {
                mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, controller.getSecurityCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mVideoSession;
        }

        try {
            // Status 2 uses the ordinary login, and every other value goes through loginBy2Step.
            if (firstStepStatus == 2) {
                mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            } else {
                mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            }
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();

            if (null != controller) {
                if (controller.isCancelled()) {
                    return mVideoSession;
                }
            }
            String strNasCuid = server.getCuid();
            String firmwareVersion = "";
            String strCloudCuid = "";
            String modelName = "";
            String displayModelName = "";
            QCL_NASRelatedInfo nasInfo = updateRelatedNasInfo(controlLostPhone);
            if (nasInfo != null) {
                strCloudCuid = TextUtils.isEmpty(nasInfo.getCuid()) ? "" : nasInfo.getCuid();
                firmwareVersion = TextUtils.isEmpty(nasInfo.getFwVersion()) ? "" : nasInfo.getFwVersion();
                modelName = TextUtils.isEmpty(nasInfo.getModelname()) ? "" : nasInfo.getModelname();
                displayModelName = TextUtils.isEmpty(nasInfo.getDisplayModelname()) ? "" : nasInfo.getDisplayModelname();
            }
            DebugLog.log("login strNasCuid:" + strCloudCuid);
            DebugLog.log("login firmwareVersion:" + firmwareVersion);
            DebugLog.log("login modelName:" + modelName);
            DebugLog.log("login displayModelName:" + displayModelName);

            // The check passes by default and fails only when both CUIDs are non-empty and differ.
            // If either is empty, login goes on, but same-NAS confirmation stays false unless the
            // address is loopback.
            boolean bCheckMAC0Success = true;
            if (!TextUtils.isEmpty(strNasCuid) && !TextUtils.isEmpty(strCloudCuid)) {
                if (strNasCuid.equalsIgnoreCase(strCloudCuid)) {
                    bCheckMAC0Success = true;
                    bSameNasConfirmSuccess = true;
                    server.setSameNasConfirmSuccess(true);
                } else {
                    bCheckMAC0Success = false;
                    bSameNasConfirmSuccess = false;
                }
            }
            // On a CUID mismatch the system session is logged out and error 12 is returned.
            if (bCheckMAC0Success == false) {
                if (mHttpSystem != null) {
                    mHttpSystem.logout();
                }
                mVideoSession.setSystemSid("");
                mVideoSession.setSid("");
                controller.setErrorCode(12);
                DebugLog.log("====Login fail:MAC0 error===");
                return mVideoSession;
            }
            // A loopback connection counts as same-NAS confirmed even when the CUID could not be
            // compared.
            if (connectAddr.equals("127.0.0.1")) {
                bSameNasConfirmSuccess = true;
            }

            // Firmware must be at least 4.3.0. Otherwise the session is logged out and error 11 is
            // reported.
            if (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", firmwareVersion)) {
                logout(mVideoSession, controller);
                if (null != controller) {
                    controller.setErrorCode(11);
                }
                DebugLog.log("====Login fail LOGIN_QVIDEO FW_LIMIT===");
                return mVideoSession;
            }

            if (null != controller) {
                if (controller.isCancelled()) {
                    return mVideoSession;
                }
            }

            String qtoken = mHttpSystem.getQtoken();
            controller.setQdkSystem(mHttpSystem);

            // With remember-password "1" and an empty token, the previously stored token is kept.
            // Any other flag value clears it.
            if (server.getDoRememberPassword().equals("1")) {
                if (!TextUtils.isEmpty(qtoken)) {
                    server.setQtoken(qtoken);
                }
            } else {
                server.setQtoken("");
            }
            QCL_QTSHttpAPIResult result = new QCL_QTSHttpAPIResult();
            Status = loginWithVS(server, systemPort, connectAddr, result, controlLostPhone, controller);
            DebugLog.log("[QNAP]---==== setRequest start to result != null");
            // Error 116 from loginWithVS is refined here. Only an admin gets the package lookup,
            // and a non-admin gets 33. Codes 32 and 35 are set after 87 and override it, so
            // package status 2 with station status 1 ends as 32, not 87. If the lookup returns
            // null, or mHttpSystem is null, the code stays 116.
            if (controller.getErrorCode() == 116) {
                String errorString;
                DebugLog.log("[QNAP]---Before call initSystemLogin() " + "serverInfo hostName: " + serverInfo.getHostName());
                if (mHttpSystem != null) {
                    errorString = mHttpSystem.getIsAdmin();
                    DebugLog.log("[QNAP]---====Login Failed isAdmin:" + errorString);
                    if (errorString.equals("1")) {
                        SYSAppCenterQPKGEntry QPKG = getQpkgStatus(mControl, 0);
                        if (QPKG != null) {
                            if (!QPKG.isEnabled() && !QPKG.isInstalled()) {
                                controller.setStationStatus(2);
                            } else if (!QPKG.isEnabled()) {
                                controller.setStationStatus(1);
                            }
                            if (QPKG.getQpkgStatus() == 1 || QPKG.getQpkgStatus() == 3 ||QPKG.getQpkgStatus() == 2) {
                                controller.setErrorCode(87);
                            }
                            if (QPKG.getQpkgStatus() != 1 && QPKG.getQpkgStatus() != 3) {
                                if (controller.getStationStatus() == 1) {
                                    controller.setErrorCode(32);
                                } else if (controller.getStationStatus() == 2) {
                                    controller.setErrorCode(35);
                                }
                            }
                        }
                    } else {
                        controller.setErrorCode(33);
                    }
                }

                // The address and port are recorded even though this path ends in failure.
                controller.setLastConnectionIP(connectAddr);
                controller.setLastConnectionPort(systemPort);
                DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                return mVideoSession;
            }
            DebugLog.log("==== setRequest end ==");
            DebugLog.log("==== Current PhotoStationLoginStatus is " + Status);
            // Status must parse as an integer, or parseInt throws and the general handler returns
            // the empty session. Only 1 continues; other values fall through with whatever error
            // code loginWithVS left.
            if (Integer.parseInt(Status) == 1) {
                DebugLog.log("[QNAP]---====Login success " + " Integer.parseInt(status)==1");
                String sid = mVideoLoginInfo.getSid();
                String userID = mVideoLoginInfo.getUserId();
                String ver = mVideoLoginInfo.getAppVersion();
                long appBuildNum = mVideoLoginInfo.getAppBuildNum();
                boolean isAdmin = (mVideoLoginInfo.getIsAdmin() == 1) ? true : false;
                // Non-empty values reported by the station replace those from the NAS info lookup.
                if (!TextUtils.isEmpty(mVideoLoginInfo.getBuiltinFirmwareVersion())) {
                    firmwareVersion = mVideoLoginInfo.getBuiltinFirmwareVersion();
                }
                if (!TextUtils.isEmpty(mVideoLoginInfo.getSystemModelName())) {
                    modelName = mVideoLoginInfo.getSystemModelName();
                }
                if (!TextUtils.isEmpty(mVideoLoginInfo.getDisplayModelName())) {
                    displayModelName = mVideoLoginInfo.getDisplayModelName();
                }
                if (!TextUtils.isEmpty(mVideoLoginInfo.getCuid())) {
                    strCloudCuid = mVideoLoginInfo.getCuid();
                }
                boolean supportSetMMCSource = false;
                // With no video shares, login continues only when firmware is at least 4.4.1,
                // create_share is above 0 and the user is admin. If no firmware is known yet, the
                // server's stored version is used.
                if (mVideoLoginInfo != null && mVideoLoginInfo.getVideoShares().isEmpty()) {
                    if (TextUtils.isEmpty(firmwareVersion) && server != null && !TextUtils.isEmpty(server.getFWversion())) {
                        firmwareVersion = server.getFWversion();
                    }
                    if (!TextUtils.isEmpty(firmwareVersion) && (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", firmwareVersion) && mVideoLoginInfo.getCreate_share() > 0 && isAdmin)) {
                        supportSetMMCSource = true;
                    }

                    DebugLog.log("[QNAP]---mVideoLoginInfo supportSetMMCSource:" + supportSetMMCSource);
                    if (!supportSetMMCSource) {
                        controller.setErrorCode(120);
                        controller.setAdminUser((mVideoLoginInfo.getIsAdmin() == 1) ? true : false);
                        return mVideoSession;
                    }
                }

                // Rejected with 134 when compareAPPversion against 5.0.0 reports a negative
                // result.
                if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", ver) < 0) {
                    controller.setErrorCode(134);
                    DebugLog.log("[QNAP]---====Login vidwo station version not support===");
                    return mVideoSession;
                }

                boolean rtTranscode = false;
                // Real-time transcoding needs both the "TRUE" flag (any case) and XRtt equal to 1.
                if (mVideoLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE") && mVideoLoginInfo.getXRtt() == 1) {
                    rtTranscode = true;
                }
                String writable = mVideoLoginInfo.getWritable();

                boolean enableQsync = (mVideoLoginInfo.getQsync().equalsIgnoreCase("TRUE")) ? true : false;
                boolean enableUserHome = (mVideoLoginInfo.getUserHome().equalsIgnoreCase("TRUE")) ? true : false;
                // These are static settings and stay in effect for later logins until the next
                // successful login overwrites them.
                SystemConfig.ENABLE_MULTIZONE = (mVideoLoginInfo.getXMultizone() == 1) ? true : false;
                CommonResource.setQdmsFunctionBit(mVideoLoginInfo.getQdmsFuncBits());

                // If the first lookup gives an empty string, the other address form is used.
                String peerAddr = QCL_NetworkCheck.getIPAddress(true);
                if (peerAddr.equals("")) {
                    peerAddr = QCL_NetworkCheck.getIPAddress(false);
                }

                DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
                mVideoSession = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, sid, systemPort, server.getSSL(), firmwareVersion, peerAddr);
                // uptimeMillis stops during deep sleep and restarts at reboot, so this value is
                // only comparable with other uptimeMillis readings.
                mVideoSession.setVerifiedPeriod(SystemClock.uptimeMillis());
                mVideoSession.setLoginMethod(0);
                // The live device connection's vlink id takes precedence over the one stored on
                // the server.
                if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                    DebugLog.log("[QNAP]---==== setRequest vlinkController != null vlink id:" + vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    mVideoSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                } else {
                    DebugLog.log("[QNAP]---==== setRequest vlinkController == null vlink id:" + server.getVlinkId());
                    mVideoSession.setVlinkId(server.getVlinkId());
                }
                mVideoSession.setMyQNAPcloudLinkVersion(controller.getLastMyQNAPcloudLinkVersion());
                mVideoSession.setMyQNAPcloudLinkConnectType(controller.getLastMyQNAPcloudLinkConnectType());
                mVideoSession.setWritable(writable);
                mVideoSession.setServerUserID(userID);
                mVideoSession.setNASAppVersion(ver);
                mVideoSession.setRtTranscode(rtTranscode);
                // Readers of these extras must use the same key strings.
                mVideoSession.setExtraInfo("APP_BUILD_NUM", appBuildNum);
                mVideoSession.setExtraInfo("VideoStation", mVideoStation);
                mVideoSession.setExtraInfo("VideoLoginInfo", mVideoLoginInfo);

                DebugLog.log("[QNAP]---==== setRequest firmwareVersion:" + firmwareVersion);
                DebugLog.log("[QNAP]---==== setRequest rtTranscode:" + rtTranscode);
                DebugLog.log("[QNAP]---==== setRequest serverUserID:" + userID);
                DebugLog.log("[QNAP]---==== setRequest appVersion:" + ver);
                DebugLog.log("[QNAP]---==== setRequest appBuildNum:" + appBuildNum);
                DebugLog.log("[QNAP]---==== setRequest enableQsync:" + enableQsync);
                DebugLog.log("[QNAP]---==== setRequest writable:" + writable);
                DebugLog.log("[QNAP]---==== setRequest enableMultizone:" + SystemConfig.ENABLE_MULTIZONE);
                DebugLog.log("[QNAP]---==== setRequest qdmsFunctionBit:" + CommonResource.getQdmsFunctionBit());
                DebugLog.log("[QNAP]---==== setRequest airplay auth:" + CommonResource.isSupport(1L));
                DebugLog.log("[QNAP]---==== setRequest modelName:" + modelName);
                DebugLog.log("[QNAP]---==== setRequest displayModelName:" + displayModelName);

                // An existing server CUID is never overwritten, and the station's CUID only fills
                // an empty one.
                if (TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(strCloudCuid)) {
                    server.setCuid(strCloudCuid);
                }

                // Both names are stored even when empty.
                server.setModelName(modelName);
                server.setDisplayModelName(displayModelName);
                if (!TextUtils.isEmpty(server.getDisplayModelName())) {
                    // The TV remote flag is only ever set to true here, never cleared, while the
                    // thumb-index setting is updated both ways.
                    if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                        server.setTVRemoteServer(true);
                        mVideoStation.setIsGettingListWithoutThumbIndex(true);
                    } else {
                        mVideoStation.setIsGettingListWithoutThumbIndex(false);
                    }
                    // Renaming happens only on a TAS device, and only when the current name is
                    // empty or the default module name.
                    if (server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice() && (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))) {
                        server.setName(server.getDisplayModelName());
                    }
                }
                if (bCheckMAC0Success) {
                    DebugLog.log("[QNAP]---====Login success  (bCheckMAC0Success == true)==");
                    server.setLastConnectAddr(connectAddr);
                    server.setLastConnectType(controller.getLastConnectIPType());
                    server.setLastConnectPort(systemPort);
                    server.setFWversoin(firmwareVersion);
                    mVideoSession.setFirmwareVersion(firmwareVersion);
                    server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                    DebugLog.log("[QNAP]---====Login success  bSameNasConfirmSuccess:" + bSameNasConfirmSuccess);
                    if (null != vlinkController) {
                        // A port of zero or less leaves the stored port unchanged.
                        if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                            server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                        }
                        if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                            server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                        }
                        if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                            server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                        }
                        if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                            server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                        }
                    }
                    // The internal HTTP port from the device info wins. Without it, only SSL "0"
                    // changes the port: loopback gets the fixed constant, and any other address
                    // keeps the port just used, e.g. "8080" stays "8080". With SSL "1" the stored
                    // system port is left as it was.
                    if (server.getInternalHttpPort() > 0) {
                        server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                    } else {
                        if (server.getSSL().equals("0")) {
                            if (connectAddr.equals("127.0.0.1")) {
                                server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                            } else {
                                server.setSystemPort(systemPort);
                            }
                        }
                    }

                    // Same rule for HTTPS, applied only when SSL is "1".
                    if (server.getInternalHttpsPort() > 0) {
                        server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                    } else {
                        if (server.getSSL().equals("1")) {
                            if (connectAddr.equals("127.0.0.1")) {
                                server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                            } else {
                                server.setSystemSSLPort(systemPort);
                            }
                        }
                    }

                    server.setQsyncFolderEnable(enableQsync);
                    server.setUserHome(enableUserHome);
                    server.setFunctionBit(mVideoLoginInfo.getFuncBits());

                    server.cleanLoginRelatedList();
                    if (mVideoSession.getSSL().equals("https://")) {
                        server.setHasSSLLoginPass(true);
                        server.setSslCertificatePass(true);
                    }
                    if (server.getSSL().equals("1")) {
                        // The certificate white list is keyed by the server's unique ID.
                        CertificateHelper.addWhiteList(server.getUniqueID());
                    }
                    DebugLog.log("[QNAP]---server get uniqueID: " + server.getUniqueID());
                    mVideoSession.setServer(server);
                    controller.setErrorCode(0);
                    DebugLog.log("[QNAP]---====Login SUCCESS===");
                    DebugLog.log("[QNAP]---Login SUCCES session serverHost:" + mVideoSession.getServerHost());
                    // mSession is replaced only on full success, so a failed attempt leaves the
                    // previous session in place.
                    mSession = mVideoSession;
                    return mVideoSession;
                }
            }

        } catch (QtsHttpNeedTwoStepException e) {
            // The server still asks for a second verification step
            try {
                // Error 49 carries the lost-phone flag and emergency counts as strings. The inner
                // catch keeps a failure while copying them from escaping.
                controller.setErrorCode(49);
                controller.setLostPhone(e.getLostPhone());
                controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception or any status other than 1, returning the session as it stands,
        // which is empty on those paths.
        return mVideoSession;
    }
}
