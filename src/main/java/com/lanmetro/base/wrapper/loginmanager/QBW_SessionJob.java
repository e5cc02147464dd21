package com.lanmetro.base.wrapper.loginmanager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkConnectInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The two public entry points overwrite the listener, context, server, auth API and build type
 * fields on every call, and the probe queue, response counter and cloud item list belong to the
 * instance, so two logins running at once on one instance would share all of this state with each
 * other's probe threads.
 */
public class QBW_SessionJob {
    /**
     * Filled by probe threads through quickLogin (and once directly by the TV-remote shortcut in
     * getValidSession) and drained by processQueueTask on the caller's thread; a concurrent queue
     * is needed because producers and consumer run on different threads. Items arrive in the order
     * their probes answer, not in list order.
     */
    private ConcurrentLinkedQueue<QCL_IPInfoItem> mLoginPriorityQueue = new ConcurrentLinkedQueue<>();
    /**
     * Number of candidate addresses whose probe has finished, counting skipped empty items, cloud
     * items dropped after a failed cloud lookup, worker exceptions and every quickLogin run.
     * processQueueTask compares it with the number of addresses handed out to decide when to stop
     * waiting, and bumps it by one itself to allow a last pass.
     */
    private int hasResponseAddressCount = 0;
    /**
     * Cloud-link candidates gathered by the loop in putValidAddressToQueue; the worker thread
     * started by the first addition reads this list only after its cloud lookup finishes, so it
     * sees whatever items the loop had added up to that moment.
     */
    private ArrayList<QCL_IPInfoItem> mNeedVlinkItem = new ArrayList<>();
    // 1: QNAP build, which may use myQNAPcloud Link
    private int mBuildOemType = 1;

    /**
     * Set at the start of each public call and read later, also from the probe threads, for status
     * callbacks, resources and cloud lookups.
     */
    private QBW_LoginStatusListener mStatusListener = null;
    private Context mContext = null;
    private QCL_Server mServer = null;
    private QBW_AuthenticationAPI mAuthAPI = null;

    /**
     * Returns a session whose sid is empty when nothing succeeded; callers must check
     * getSid().length() rather than null, although the first-priority path can return null when it
     * had no address to try. Error details are left on ctx, which is created here when null. Flow:
     * optional first-priority attempt, then a full parallel probe of every candidate, then for
     * build type 1 a cloud-driven retry, and finally the qsync sid request and storing the session
     * in sessionMap.
     */
    public QCL_Session generateSession(Context context, QCL_Server server, LinkedHashMap<String, QCL_Session> sessionMap, QBW_CommandResultController ctx, boolean needSaveCaller, boolean isClearExistSession, QBW_LoginStatusListener loginStatusListener, QBW_AuthenticationAPI authAPI, int buildOemType) {
        mStatusListener = loginStatusListener;
        mContext = context;
        mServer = server;
        mAuthAPI = authAPI;
        mBuildOemType = buildOemType;
        QCL_Session loginSession = new QCL_Session();
        // A cancelled controller stops the call before any state is touched; a null controller is
        // replaced so every later step can report errors and share the cloud controller through
        // it.
        if (ctx != null) {
            if (ctx.isCancelled()) {
                return loginSession;
            }
        } else {
            ctx = new QBW_CommandResultController();
        }
        // With no session map there is nowhere to store a result, so the whole login is skipped
        // and an empty session is returned.
        if (sessionMap != null) {
            VlinkController1_1 vlinkController = null;
            // Only build type 1 carries a cloud controller; for other builds it stays null and
            // every cloud branch below is skipped.
            if (mBuildOemType == 1) {
                vlinkController = ctx.getVlinkController();
            }
            ArrayList<QCL_IPInfoItem> addressInfoList = new ArrayList<>();
            // Reads as: nothing has been tried yet (empty already-tried list) and the server
            // remembers its first-priority type. Example: one address already in the tried list
            // gives size 1, so the condition is false and the code goes straight to the full
            // probe.
            if (!(server.getAlreadytryList().size() != 0 || !server.isRememberLoginFirstPriority())) {
                DebugLog.log("createNewSession - connectFirstPriority");
                // Uses a fresh list so the first-priority attempt logs in only through addresses
                // of that one connection type, without the parallel probe.
                loginSession = connectFirstPriority(server, vlinkController, addressInfoList, ctx);
                if (ctx != null) {
                    if (ctx.isCancelled()) {
                        return loginSession;
                    }
                }
                // A credential or HTTP request failure on the first-priority address is final: the
                // error code is mapped per server and returned without trying other addresses,
                // since another route to the same server would fail the same way.
                if ( loginSession != null &&
                        (QBW_SessionHelper.checkLoginError(ctx.getErrorCode()) || QBW_SessionHelper.checkhttpRequestError(ctx.getErrorCode())) ) {
                    ctx.setErrorCode(QBW_SessionHelper.convertSpecialErrorcode(server, ctx.getErrorCode()));
                    return loginSession;
                }

                // error code 13 has to be kept after the qsync sid request
                boolean isContinuePrepareSessionForFirstPriority = true;
                // ctx.reset further down would wipe error code 13, so its presence is captured
                // here and written back after the qsync sid request.
                if (ctx != null) {
                    if (ctx.getErrorCode() == 13) {
                        isContinuePrepareSessionForFirstPriority = false;
                    }
                }
                if (ctx != null) {
                    if (ctx.isCancelled()) {
                        return loginSession;
                    }
                }
                // A non-empty sid means the first-priority login succeeded and the full probe is
                // skipped entirely.
                if (loginSession != null && loginSession.getSid().length() > 0) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", loginSession.getFirmwareVersion())) {
                        // The reset clears what the login left on ctx so the getQsyncSid result is
                        // read cleanly; it is skipped when code 13 must survive.
                        if(isContinuePrepareSessionForFirstPriority && ctx != null) {
                            ctx.reset();
                            ctx.setErrorCode(0);
                        }
                        mAuthAPI.getQsyncSid(loginSession, ctx);
                    }
                    if( !isContinuePrepareSessionForFirstPriority ) {
                        ctx.setErrorCode(13);
                    }
                    // Clearing before put means the map ends up holding only this session;
                    // otherwise it is added next to existing ones, replacing any entry with the
                    // same sid.
                    if (isClearExistSession)
                        sessionMap.clear();
                    sessionMap.put(loginSession.getSid(), loginSession);
                    return loginSession;
                } else {
                    // connectFirstPriority may have fetched a cloud controller and stored it on
                    // ctx (priority 4), so it is picked up here for the full probe instead of
                    // fetching again.
                    if (mBuildOemType == 1) {
                        if ((ctx.getVlinkController() != null) && (vlinkController == null)) {
                            vlinkController = ctx.getVlinkController();
                        }
                    }
                }
            }
            if (ctx != null) {
                if (ctx.isCancelled()) {
                    return loginSession;
                }
            }
            DebugLog.log("prepareConnectList start");
            // The status text is only shown when debug logging is enabled.
            if (DebugLog.getEnable()) {
                if (mStatusListener != null) {
                    mStatusListener.notifyConnectionTypeChange("prepare Connect List");
                }
            }
            // Clears queue items, the response count and cloud items left from any earlier round
            // so processQueueTask counts only this round's probes.
            resetPingQueueData();
            // Cleared so that the later retry runs only if this round's cloud worker really
            // reports new addresses.
            ctx.setGetNewIPs(false);
            // skipDDNS false builds the full list including DDNS, cloud and external IP entries.
            QCL_Session finalSession = getValidSession(server, vlinkController, false, true, ctx);
            // Cleared again afterwards so queued items from this round are not picked up by the
            // retry or a later call.
            resetPingQueueData();
            if (ctx != null) {
                // Return-now is set when processQueueTask stops on cancellation, redirect,
                // certificate failure or a credential error, or when a probe thread sees
                // cancellation; any of these ends the login with what is held.
                if (ctx.isReturnNow()) {
                    return finalSession;
                }
            }

            if (mBuildOemType == 1) {
                // The connectivity type is read once here and used only to decide the loopback
                // retry below.
                int conntectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
                if (ctx != null) {
                    if ((ctx.getVlinkController() != null) && (vlinkController == null)) {
                        vlinkController = ctx.getVlinkController();
                    }
                }
                // No session yet: a retry is only useful when the server has a cloud device name,
                // because only the cloud lookup can supply new addresses or ports.
                if (finalSession == null || finalSession.getSid().length() <= 0) {
                    String vlinkHostName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                    if (vlinkHostName != null && vlinkHostName.length() > 0) {
                        // retryLogin re-probes only when ctx.isGetNewIPs() is set or
                        // checkPortChange finds a port that differs from the first round;
                        // otherwise it returns an empty session at once.
                        finalSession = retryLogin(server, vlinkController, false, false, ctx);
                        if (ctx != null) {
                            if (ctx.isReturnNow()) {
                                return finalSession;
                            }
                        }
                    } else {
                        DebugLog.log("second run no vlinkHostName");
                    }
                } else if (conntectiveType == 2) {
                    if (server.getLastConnectAddr() != null && !server.getLastConnectAddr().isEmpty() && server.getLastConnectAddr().equals("127.0.0.1")) {
                        QCL_Session retrySession = new QCL_Session();
                        // The retry resets ctx and leaves its own error code, so the code from the
                        // successful first round is saved here and put back when the retry fails.
                        int lastErrorCode = ctx.getErrorCode();
                        retrySession = retryLogin(server, vlinkController, true, false, ctx);
                        if (ctx != null) {
                            if (ctx.isReturnNow()) {
                                return retrySession;
                            }
                        }
                        if (retrySession != null && retrySession.getSid().length() > 0) {
                            finalSession = retrySession;
                        } else {
                            ctx.setErrorCode(lastErrorCode);
                        }
                    }
                }
            }
            DebugLog.log("finish login process ========================================!!!");
            // Error code 13 blocks only the reset below; getQsyncSid still runs on this path and
            // the code is not written back afterwards.
            boolean getSession = true;
            if (ctx != null) {
                if (ctx.getErrorCode() == 13) {
                    getSession = false;
                }
            }
            if (finalSession != null && finalSession.getSid().length() > 0) {
                if (ctx != null) {
                    if (ctx.isCancelled()) {
                        return finalSession;
                    }
                }
                // Only sessions whose firmware validNASFWversion accepts against "4.0.0" get the
                // qsync sid request.
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", finalSession.getFirmwareVersion())) {
                    if (getSession) {
                        if (ctx != null) {
                            ctx.reset();
                            ctx.setErrorCode(0);
                        }
                    }
                    mAuthAPI.getQsyncSid(finalSession, ctx);
                }
                if (isClearExistSession)
                    sessionMap.clear();
                sessionMap.put(finalSession.getSid(), finalSession);
            } else {
                if (ctx != null) {
                    // On failure the final error code is derived from both the current code and
                    // the temporary one, which processQueueTask sets to 144 when that code came up
                    // during the round.
                    ctx.setErrorCode(QBW_SessionHelper.convertPWerror(ctx.getErrorCode(), ctx.getErrorCodeTemp()));
                }
            }
            return finalSession;

        }
        // Reached only when sessionMap is null; the session is the empty one created at the start.
        return loginSession;
    }

    /**
     * Logs in through one given address rather than the server's whole list. A cloud-link address
     * is resolved to a locally mapped port first; any other address is expanded by getLoginList
     * into port variants (user ports or default ports). The resulting items go through the same
     * parallel probe and queue as generateSession, but no first-priority attempt and no retry are
     * made. Returns an empty-sid session when the list is empty, the call is cancelled or every
     * probe fails.
     */
    public QCL_Session generateSessionByIP(Context context, QCL_Server server, QCL_IPInfoItem addressInfo, LinkedHashMap<String, QCL_Session> sessionMap, QBW_CommandResultController ctx, boolean isClearExistSession, QBW_LoginStatusListener loginStatusListener, QBW_AuthenticationAPI authAPI, int buildOemType) {
        // Unlike generateSession, the probe state is cleared before anything else since this path
        // has no earlier step that could leave data behind.
        resetPingQueueData();
        mStatusListener = loginStatusListener;
        mContext = context;
        mServer = server;
        mAuthAPI = authAPI;
        mBuildOemType = buildOemType;
        QCL_Session session = new QCL_Session();
        ArrayList<QCL_IPInfoItem> addressInfoList = new ArrayList<>();
        // Forwarded to the cloud session request so it can tell calls made from the user interface
        // apart.
        Boolean isCallByUI = false;
        if (ctx != null) {
            isCallByUI = ctx.isCallByUi();
        }
        if (sessionMap != null) {
            DebugLog.logLoginTimeStart("Login process :" + addressInfo.getAddress());

            if (mBuildOemType == 1) {
                String vlinkHostName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                // The cloud lookup is repeated only when ctx holds no controller, no connection
                // info, or info without a vlink id; a controller from an earlier step is reused
                // otherwise.
                if (addressInfo.isConnectByCloudLink()) {
                    if ((ctx.getVlinkController() == null)
                            || (ctx.getVlinkController().getCloudDeviceConnectionInfo() == null)
                            || (ctx.getVlinkController().getCloudDeviceConnectionInfo() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() <= 0)) {
                        if (vlinkHostName != null && vlinkHostName.length() > 0) {
                            DebugLog.logLoginTimeStart("Get Cloud info");
                            VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance()
                                    .getVlinkInfo(
                                            new QBW_VlinkInfoConfiguration.Builder()
                                                    .setServer(server)
                                                    .setLoginStatusListener(mStatusListener)
                                                    .setContext(mContext)
                                                    .build(),
                                            ctx,
                                            true
                                    );
                            DebugLog.logLoginTimeEnd("Get Cloud info");
                            // A failed lookup leaves any controller already on ctx in place
                            // instead of replacing it with null.
                            if (vlinkController != null) {
                                ctx.setVlinkController(vlinkController);
                            }
                        }
                    }

                    if (ctx.getVlinkController() != null) {
                        server.setDeviceId(ctx.getVlinkController().getSearchDeviceId());
                    }
                    // The device-side port to map through the cloud connection, derived from the
                    // server and controller; it is only logged and passed to getSession here.
                    int intInternalPort = QBW_LoginHelper.getMappedInitPort(server, ctx.getVlinkController());
                    DebugLog.log("createNewSession2 getMappedInitPort: " + intInternalPort);

                    // Only the connection mode reported by the cloud info as QUTK yields a mapped
                    // local port. When the mapped port is greater than zero, the server and the
                    // address both record the vlink id, cloud link version 2, the connect type and
                    // the mapped port, and the address becomes the only list entry; otherwise the
                    // list stays empty and the call returns an empty session.
                    if ((ctx.getVlinkController() != null)
                            && (ctx.getVlinkController().getCloudDeviceConnectionInfo() != null)
                            && (ctx.getVlinkController().getCloudDeviceConnectionInfo().isConnectByQUTK())) {
                        DebugLog.logLoginTimeStart("QUTK");
                        QCL_CloudLinkConnectInfo connectInfo = CloudAPIController.getInstance().getSession(mContext,
                                ctx.getVlinkController().getSearchDeviceId(),
                                ctx.getVlinkController().getAccessToken(),
                                intInternalPort, server.getUniqueID(), isCallByUI);
                        DebugLog.logLoginTimeEnd("QUTK");

                        if (connectInfo != null && connectInfo.getMappedPortInt() > 0) {
                            server.setVlinkId(ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId());
                            server.setMappedLocalPort(connectInfo.getMappedPortInt());
                            server.setMyQNAPcloudLinkVersion(2);
                            server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());

                            addressInfo.setMyQNAPcloudLinkVersion(2);
                            addressInfo.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                            addressInfo.setPort(Integer.toString(connectInfo.getMappedPortInt()));
                            addressInfoList.add(addressInfo);
                        }
                    }
                } else {
                    // getLoginList with a non-null address returns only that address with its port
                    // variants, not the server's other addresses.
                    addressInfoList = getLoginList(server, null, false, addressInfo, ctx);
                }
            } else {
                addressInfoList = getLoginList(server, null, false, addressInfo, ctx);
            }
            // Nothing is probed when there are no candidates or the call is already cancelled.
            if (addressInfoList.size() != 0 && !(ctx != null && ctx.isCancelled())) {
                int conntectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
                // Probe timeout per address, doubled on connectivity type 3; processQueueTask
                // treats it as seconds and replaces it with a longer wait when the server has a
                // cloud device name.
                int accendingOrderTimeout = 6;
                if (conntectiveType == 3) {
                    accendingOrderTimeout = 12;
                }
                // Captured before probing starts so processQueueTask knows how many responses to
                // wait for.
                int addressCount = addressInfoList.size();
                // A separate, fresh controller is passed as serverCtx; the probe threads check it
                // and ctx for cancellation before each network step.
                putValidAddressToQueue(server, addressInfoList, accendingOrderTimeout, false, ctx, new QBW_CommandResultController());
                VlinkController1_1 vlinkController = null;
                if (mBuildOemType == 1 && ctx != null && ctx.getVlinkController() != null) {
                    vlinkController = ctx.getVlinkController();
                }
                QCL_Session finalSession = processQueueTask(server, vlinkController, conntectiveType, accendingOrderTimeout, addressCount, ctx);
                resetPingQueueData();
                // After a successful login the default-port fallback is switched off on both the
                // session's server and the caller's server and saved through QBW_ServerController,
                // so later list builds stop adding the default-port variants.
                if (finalSession != null && finalSession.getSid().length() > 0) {
                    QCL_Server serverTemp = finalSession.getServer();
                    if (serverTemp != null) {
                        QBW_ServerController serverController = new QBW_ServerController(mContext);
                        serverTemp.setTryDefaultPort(false);
                        server.setTryDefaultPort(false);
                        serverController.updateServerTryDefaultPort(serverTemp.getUniqueID(), false);
                    }
                    // Copies the forwarded address known from the cloud connection into the
                    // session, using whatever controller ctx holds now.
                    QBW_SessionHelper.fillXForwardIpFromCloud(finalSession, ctx.getVlinkController());
                }
                DebugLog.log("createNewSession2 QBW_SessionManager.login end");

                // A credential or HTTP request failure ends the call with the mapped error code
                // before the session is stored.
                if (QBW_SessionHelper.checkLoginError(ctx.getErrorCode()) || QBW_SessionHelper.checkhttpRequestError(ctx.getErrorCode()) ) {
                    ctx.setErrorCode(QBW_SessionHelper.convertSpecialErrorcode(server, ctx.getErrorCode()));
                    return finalSession;
                }
                if (ctx != null) {
                    if (ctx.isCancelled()) {
                        return finalSession;
                    }
                }
                // Here error code 13 blocks both the reset and the qsync sid request, and is
                // written back after, so it is the code the caller sees.
                boolean getSession = true;
                if (ctx != null) {
                    if (ctx.getErrorCode() == 13) {
                        getSession = false;
                    }
                }
                if (finalSession != null && finalSession.getSid().length() > 0) {
                    if (ctx != null) {
                        if (ctx.isCancelled())
                            return finalSession;
                    }
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", finalSession.getFirmwareVersion()) && getSession) {
                        if (ctx != null) {
                            ctx.reset();
                            ctx.setErrorCode(0);
                        }
                        mAuthAPI.getQsyncSid(finalSession, ctx);
                    }
                    if (!getSession) {
                        ctx.setErrorCode(13);
                    }

                    if (isClearExistSession)
                        sessionMap.clear();
                    sessionMap.put(finalSession.getSid(), finalSession);
                }
                return finalSession;

            }
        }
        return session;
    }

    /**
     * Empties the three fields shared with probe threads. Probe threads still running from an
     * earlier round can add to the queue or count after this call.
     */
    private void resetPingQueueData() {
        mLoginPriorityQueue.clear();
        hasResponseAddressCount = 0;
        mNeedVlinkItem.clear();
    }

    /**
     * Builds candidates of the single connection type stored as the server's first priority
     * (values 1, 7, 2, 4 and 0 are handled) and logs in through all of them in one auth call with
     * URL checking off, without probing. Returns null when no candidate was built, for example for
     * any other priority value or value 4 on a non-1 build, and when cancelled during the cloud
     * lookup. On success the default-port fallback is turned off and saved, as in the main flow.
     */
    private QCL_Session connectFirstPriority(QCL_Server server, VlinkController1_1 vlinkController, ArrayList<QCL_IPInfoItem> addressInfoList, QBW_CommandResultController ctx) {
        int firstPriority = server.getLoginFirstPriority();
        Boolean isCallByUI = false;
        if (ctx != null) {
            isCallByUI = ctx.isCallByUi();
        }
        String hostname = server.getHost();
        // Only build type 1 expands a non-empty host to its full host name; otherwise the host is
        // used as stored.
        if (mBuildOemType == 1 && !hostname.isEmpty()) {
            hostname = QCL_QNAPCommonResource.getFullHostName(server);
        }
        QBW_LoginHelper.PortInfo portInfo;
        // Port info comes from the controller passed in, falling back to the one on ctx, so ctx
        // must not be null here.
        if (vlinkController == null) {
            portInfo = QBW_LoginHelper.getPortInfo(server, ctx.getVlinkController());
        } else {
            portInfo = QBW_LoginHelper.getPortInfo(server, vlinkController);
        }
        // Internal and external ports come from the port info when present; both fall back to the
        // server's own port.
        String inputTempPort = null;
        if (portInfo != null) {
            inputTempPort = portInfo.getInternalPort();
        } else {
            inputTempPort = server.getPort();
        }

        String externalPort = server.getPort();
        if (portInfo != null) {
            externalPort = portInfo.getExternalPort();
        } else {
            externalPort = server.getPort();
        }

        // Priority 1 uses local IPs, each added only while the connectivity type is 2, checked per
        // entry. With manual ports getConnetItem builds the item from the user ports; with
        // automatic ports it gets the internal port, port type 1 and connect type 1.
        if (firstPriority == 1) {
            boolean hasIPinternal = false;
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
                String tempIP = entry.getValue();
                if (QCL_NetworkCheck.getConnectiveType(mContext) == 2) {
                    if ( !server.isUseAutoPort() ) {
                        addressInfoList.add(QCL_LoginUtil.getConnetItem(server, hostname, tempIP, true, 1, true));
                    }else{
                        addressInfoList.add(new QCL_IPInfoItem(tempIP, inputTempPort,
                                -1, 1, 1, true, false));
                    }
                    hasIPinternal = true;
                }
            }
            // When no local IP was added, the host itself is tried when checkIsLanExternalIP
            // accepts it.
            if (!hasIPinternal && QCL_QNAPCommonResource.checkIsLanExternalIP(hostname)) {
                if ( !server.isUseAutoPort() ) {
                    addressInfoList.add(QCL_LoginUtil.getConnetItem(server, hostname, hostname, true, 1, true));
                }else{
                    addressInfoList.add(new QCL_IPInfoItem(hostname, inputTempPort,
                            -1, 1, 1, true, false));
                }
            }
        } else if (firstPriority == 7) {
            // Priority 7 adds every DDNS name on the external port with port type 7 and connect
            // type 2; an empty DDNS list leaves the list empty and the method returns null.
            ArrayList<String> ddnsList = server.getDdnsList();
            for (String ddns : ddnsList) {
                if ( !server.isUseAutoPort() ) {
                    addressInfoList.add(QCL_LoginUtil.getConnetItem(server, hostname, ddns, true, 7, false));
                }else {
                    addressInfoList.add(new QCL_IPInfoItem(ddns, externalPort,
                            -1, 7, 2, true, false));
                }
            }
        } else if (firstPriority == 2) {
            // Priority 2 adds the single external IP on the external port with connect type 2.
            if ( !server.isUseAutoPort() ) {
                addressInfoList.add(QCL_LoginUtil.getConnetItem(server, hostname, server.getExternalIP(), true, 2, false));
            }else {
                addressInfoList.add(new QCL_IPInfoItem(server.getExternalIP(), externalPort,
                        -1, 2, 2, true, false));
            }

        } else if (firstPriority == 4 && mBuildOemType == 1) {

            // Priority 4 uses one item with the literal cloud link address and connect type 3; its
            // port is filled in below only if the cloud session maps a local port.
            QCL_IPInfoItem checkInfo = new QCL_IPInfoItem("my_qnap_cloud_link", "", -1, 4,
                    3, true, false);
            DebugLog.logLoginTimeStart("Get Cloud info");
            // The lookup always runs fresh here, replacing the controller passed in, and is stored
            // on ctx so the caller can reuse it if this attempt fails.
            vlinkController = QBW_CloudLinkInfoManager.getInstance()
                    .getVlinkInfo(
                            new QBW_VlinkInfoConfiguration.Builder()
                                    .setServer(server)
                                    .setLoginStatusListener(mStatusListener)
                                    .setContext(mContext)
                                    .build(),
                            ctx,
                            true
                    );
            DebugLog.logLoginTimeEnd("Get Cloud info");

            if (vlinkController != null) {
                server.setDeviceId(vlinkController.getSearchDeviceId());
            }

            if (ctx != null) {
                if (ctx.isCancelled()) {
                    return null;
                }
            }
            if (vlinkController != null) {
                ctx.setVlinkController(vlinkController);
            }


            int intInternalPort = QBW_LoginHelper.getMappedInitPort(server, vlinkController);
            DebugLog.log("connectFirstPriority getMappedInitPort: " + intInternalPort);

            // Only in QUTK mode can a mapped local port be obtained; without it, or with a mapped
            // port of zero or less, the list stays empty and the method returns null.
            if ((vlinkController != null)
                    && (vlinkController.getCloudDeviceConnectionInfo() != null) && (vlinkController.getCloudDeviceConnectionInfo().isConnectByQUTK())) {
                DebugLog.logLoginTimeStart("QUTK");
                QCL_CloudLinkConnectInfo connectInfo = CloudAPIController.getInstance().getSession(mContext,
                        vlinkController.getSearchDeviceId(),
                        vlinkController.getAccessToken(),
                        intInternalPort, server.getUniqueID(), isCallByUI);
                DebugLog.logLoginTimeEnd("QUTK");

                if (connectInfo != null && connectInfo.getMappedPortInt() > 0) {
                    server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    server.setMappedLocalPort(connectInfo.getMappedPortInt());
                    server.setMyQNAPcloudLinkVersion(2);
                    server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());

                    checkInfo.setMyQNAPcloudLinkVersion(2);
                    checkInfo.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                    checkInfo.setPort(Integer.toString(connectInfo.getMappedPortInt()));
                    addressInfoList.add(checkInfo);
                }
            }
        } else if (firstPriority == 0) {
            // Priority 0 uses the host itself; with automatic ports it takes the server's port
            // directly rather than the internal port from port info.
            if ( !server.isUseAutoPort() ) {
                addressInfoList.add(QCL_LoginUtil.getConnetItem(server, hostname, hostname, true, 0, false));
            }else {
                addressInfoList.add(new QCL_IPInfoItem(hostname, server.getPort(),
                        -1, 0, 1, true, false));
            }
        }
        if (addressInfoList.size() > 0) {
            // All candidates go into one login call, so the auth API decides which of them it
            // uses.
            QCL_Session session = mAuthAPI.login(
                    new QBW_AuthInfo.Builder(mContext)
                            .setServer(server)
                            .setIPInfoList(addressInfoList)
                            .setLoginStatusListener(mStatusListener)
                            .setVlinkController(vlinkController)
                            .setCheckUrl(false).build(),
                    ctx
            );
            // The cloud link version and type are updated from the first candidate, the only one
            // for priorities 4, 2 and 0.
            QBW_SessionHelper.updateMyqnapcloudlinkVersionType(session, addressInfoList.get(0), ctx);
            if (session != null && session.getSid().length() > 0) {
                QCL_Server serverTemp = session.getServer();
                if (serverTemp != null) {
                    QBW_ServerController serverController = new QBW_ServerController(mContext);
                    serverTemp.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    serverController.updateServerTryDefaultPort(serverTemp.getUniqueID(), false);
                }
                QBW_SessionHelper.fillXForwardIpFromCloud(session, ctx.getVlinkController());
            }
            return session;
        }
        return null;
    }

    /**
     * Builds the candidate list, starts the probes and waits in processQueueTask for the first
     * login that works. listCount is the number of addresses processQueueTask waits to hear from.
     * Any exception is logged and turned into the empty session created at the start, so callers
     * never see it thrown.
     */
    private QCL_Session getValidSession(QCL_Server server, VlinkController1_1 vlinkController, boolean skipDDSN, boolean isCheckBuildFWVersion, QBW_CommandResultController ctx) {
        final QCL_Session finalSession = new QCL_Session();
        // Same timeout rule as generateSessionByIP: 6, or 12 on connectivity type 3.
        int conntectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
        int accendingOrderTimeout = 6;
        if (conntectiveType == 3) {
            accendingOrderTimeout = 12;
        }
        try {
            int listCount = 1;
            // TV-remote auto servers skip probing: the host item is queued directly with the
            // no-firmware marker and URL status 80, and the response count is raised to match
            // listCount of 1, so processQueueTask logs in through it on its first pass.
            if (server != null && server.isTVRemoteByAuto()) {
                QCL_IPInfoItem addressInfo = new QCL_IPInfoItem(server.getHost(), server.getPort(), -1,
                        1, 1, false, false);
                addressInfo.setAddress(server.getHost());
                addressInfo.setPort(server.getPort());
                addressInfo.setFirmware(QBW_LoginHelper.NO_FIRMWARE_RETURN);
                addressInfo.setUrlStatus(80);
                mLoginPriorityQueue.add(addressInfo);
                hasResponseAddressCount++;
            } else {
                ArrayList<QCL_IPInfoItem> addressTempInfoList = new ArrayList<>();
                if (mBuildOemType == 1) {
                    // Non-1 builds build the list without a controller, so no cloud addresses are
                    // merged into it.
                    addressTempInfoList = getLoginList(server, vlinkController, skipDDSN, null, ctx);
                } else {
                    addressTempInfoList = getLoginList(server, null, skipDDSN, null, ctx);
                }
                listCount = addressTempInfoList.size();
                putValidAddressToQueue(server, addressTempInfoList, accendingOrderTimeout, isCheckBuildFWVersion, ctx, new QBW_CommandResultController());
                // The cloud worker started by putValidAddressToQueue stores its controller on ctx
                // asynchronously, so this picks it up only if it is already there;
                // processQueueTask checks ctx again before each login.
                if (mBuildOemType == 1 && ctx != null && ctx.getVlinkController() != null && vlinkController == null) {
                    vlinkController = ctx.getVlinkController();
                }
            }

            return processQueueTask(server, vlinkController, conntectiveType, accendingOrderTimeout, listCount, ctx);

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return finalSession;

    }

    /**
     * Builds the ordered candidate list and records the expected internal and external ports on
     * ctx for checkPortChange. With an address given, only that address and its port variants are
     * returned. Otherwise the order is: redirect target, local IPs (cloud first, then server),
     * host name, DDNS names, the cloud link entry and the external IP, with skipDDNS cutting the
     * list after the local IPs or host name. Duplicate addresses are dropped through
     * alreadyAddedIPList, checkConflict and isDuplicateIPInfoItem.
     */
    private ArrayList<QCL_IPInfoItem> getLoginList(QCL_Server server, VlinkController1_1 vlinkController, boolean skipDDNS, QCL_IPInfoItem addressInfo, QBW_CommandResultController ctx) {
        ArrayList<QCL_IPInfoItem> returnList = new ArrayList<>();
        // redirected address: try its own port, then the default ports
        if (addressInfo != null && addressInfo.getConnectIPType() == 8) {
            returnList.add(new QCL_IPInfoItem(addressInfo.getAddress(), addressInfo.getPort(),
                    -1, 1, 1, true, false));
            // Default ports are tried only while the server still allows the fallback and uses
            // automatic ports. Example: port "8080" gives 8080, then 443, then 5001; port "443"
            // gives 443 and 5001 only.
            if (server.getTryDefaultPort() && server.isUseAutoPort() ) {
                if (!addressInfo.getPort().equalsIgnoreCase("443")) {
                    returnList.add(new QCL_IPInfoItem(addressInfo.getAddress(), "443",
                            -1, 1, 1, true, false));
                }

                if (!addressInfo.getPort().equalsIgnoreCase("5001")) {
                    returnList.add(new QCL_IPInfoItem(addressInfo.getAddress(), "5001",
                            -1, 1, 1, true, false));
                }
            }

            return returnList;
        }

        String hostname = QCL_QNAPCommonResource.getFullHostName(server);
        String vlinkHostName;
        returnList.clear();
        QBW_LoginHelper.PortInfo portInfo;
        // Same source rule as in connectFirstPriority: the given controller first, then the one on
        // ctx, which must not be null.
        if (vlinkController == null) {
            portInfo = QBW_LoginHelper.getPortInfo(server, ctx.getVlinkController());
        } else {
            portInfo = QBW_LoginHelper.getPortInfo(server, vlinkController);
        }
        String inputTempPort = null;
        if (portInfo != null) {
            inputTempPort = portInfo.getInternalPort();
        } else {
            inputTempPort = server.getPort();
        }

        String externalPort = null;
        if (portInfo != null) {
            externalPort = portInfo.getExternalPort();
        } else {
            externalPort = server.getPort();
        }

        String defaultPort = null;
        // The retry port constant is chosen by the server's SSL flag "1"; it stays null when the
        // fallback is off, and then no default-port variant is added anywhere below.
        if (server.getTryDefaultPort() && server.isUseAutoPort() ) {
            if (server.getSSL().equals("1")) {
                defaultPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_RETRY;
            } else {
                defaultPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_RETRY;
            }
        }

        // These recorded ports are what checkPortChange compares against to decide whether a
        // second probe round is worthwhile.
        ctx.setOrgInternalPort(inputTempPort);
        ctx.setOrgExternalPort(externalPort);

        vlinkHostName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
        if (vlinkHostName != null && !vlinkHostName.isEmpty())
            DebugLog.log("0706 ##########get vlinkDeviceName -> " + vlinkHostName);


        boolean isForceSSL = (server.getSSL().equals("1")) ? true : false;

        ArrayList<QCL_IPInfoItem> tempReturnList = new ArrayList<>();
        ArrayList<QCL_IPInfoItem> tempReturnListFinal = new ArrayList<>();
        HashMap<String, String> alreadyAddedIPList = new HashMap<>();
        HashMap<String, String> localIPList = new HashMap<>();
        // Single-address branch: a pending redirect target from an earlier round comes first. The
        // given address is then set to the port matching its kind; this changes the caller's item
        // itself, not a copy.
        if (addressInfo != null) {
            if (ctx != null) {
                if ((ctx.getRedirectIpAddress() != null) && (!ctx.getRedirectIpAddress().isEmpty()) &&
                        (ctx.getRedirectPort() != null) && (!ctx.getRedirectPort().isEmpty())) {
                    String ip_redirect = ctx.getRedirectIpAddress();
                    String port_redirect = ctx.getRedirectPort();
                    tempReturnListFinal.add(new QCL_IPInfoItem(ip_redirect, port_redirect, -1, 1, 1, true, false));
                }
            }
            if ( !server.isUseAutoPort() ) {
                // With manual ports the host name gets two items, one per user port. Example:
                // internal "8080", external "443" give host:8080 and host:443, while equal ports
                // collapse to one item through the duplicate check.
                if (hostname.equals(addressInfo.getAddress())) {
                    QCL_IPInfoItem inItem = new QCL_IPInfoItem(addressInfo);
                    inItem.setPort(server.getUserInputInternalPort());
                    if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnListFinal, inItem)) tempReturnListFinal.add(inItem);
                    inItem = new QCL_IPInfoItem(addressInfo);
                    inItem.setPort(server.getUserInputExternalPort());
                    if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnListFinal, inItem)) tempReturnListFinal.add(inItem);
                } else {
                    // Another address gets one port: the user internal port for port type 1, the
                    // user external port otherwise.
                    if (addressInfo.getPorttype() == 1) {
                        addressInfo.setPort(server.getUserInputInternalPort());
                    } else {
                        addressInfo.setPort(server.getUserInputExternalPort());
                    }
                    if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnListFinal, addressInfo)) tempReturnListFinal.add(addressInfo);
                }
            }else {
                // With automatic ports a LAN address takes the internal port and anything else the
                // external port; a default-port copy keeps the item's other settings.
                if( QCL_QNAPCommonResource.checkIsLanIP(addressInfo.getAddress()) ){
                    addressInfo.setPort(inputTempPort);
                }else{
                    addressInfo.setPort(externalPort);
                }
                if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnListFinal, addressInfo)) tempReturnListFinal.add(addressInfo);
                if( defaultPort != null ){
                    QCL_IPInfoItem inItem = new QCL_IPInfoItem(addressInfo.getAddress(), defaultPort,
                            -1, addressInfo.getPorttype(), addressInfo.getConnectIPType(), addressInfo.getOneTry(), addressInfo.isUseUserInputPort());
                    if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnListFinal, inItem))
                        tempReturnListFinal.add(inItem);
                }
            }
            return tempReturnListFinal;
        }

        // When a cloud controller and device name exist, the cloud's LAN IPv4 list replaces the
        // server's local IP map (with an empty map if the cloud reports none) and its first WAN
        // address becomes the external IP.
        if (vlinkController != null && (vlinkHostName != null && vlinkHostName.length() > 0)) {
            DebugLog.log("getConnectList -> setLocalIP????  should not be happen?!!");
            ArrayList<String> localIPTempList = vlinkController.getCloudDeviceConnectionInfo().getLanIpV4List();
            if ( localIPTempList != null && localIPTempList.size() > 0 ) {
                for (int i = 0; i < localIPTempList.size(); i++) {
                    localIPList.put(String.valueOf(i), localIPTempList.get(i));
                }
            }
            server.setLocalIP(localIPList);

            ArrayList<String> externalIPTempList = vlinkController.getCloudDeviceConnectionInfo().getWanIpV4List();
            if ( externalIPTempList != null && externalIPTempList.size() > 0 ) {
                server.setExternalIP(externalIPTempList.get(0));
            }
        }

        // A redirect target goes first and is recorded so the local IP loops below do not add it a
        // second time.
        if ((ctx != null) && (ctx.getRedirectIpAddress() != null) && (!ctx.getRedirectIpAddress().isEmpty()) &&
                (ctx.getRedirectPort() != null) && (!ctx.getRedirectPort().isEmpty())) {
            if (!server.isUseAutoPort()) {
                tempReturnList.add(new QCL_IPInfoItem(ctx.getRedirectIpAddress(), ctx.getRedirectPort(), -1, 1, 1, true, false));
            } else {
                tempReturnList.add(new QCL_IPInfoItem(ctx.getRedirectIpAddress(), ctx.getRedirectPort(), -1, 1, 1, true, false));
            }
            alreadyAddedIPList.put(ctx.getRedirectIpAddress(), ctx.getRedirectIpAddress());
        }

        // Cloud LAN addresses are added before the server's stored ones, each address at most
        // once, on the internal port when ports are automatic.
        if (localIPList.size() > 0) {
            for (Map.Entry<String, String> entry : localIPList.entrySet()) {
                if (!alreadyAddedIPList.containsValue(entry.getValue())) {
                    if ( !server.isUseAutoPort() ) {
                        tempReturnList.add(QCL_LoginUtil.getConnetItem(server, hostname, entry.getValue(), false, 1, true));
                    }else{
                        tempReturnList.add(new QCL_IPInfoItem(entry.getValue(), inputTempPort,
                                -1, 1, 1, false,false));
                    }
                    alreadyAddedIPList.put(entry.getValue(), entry.getValue());
                }
            }
        }

        if (server.getLocalIP().size() > 0) {
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
                if (!alreadyAddedIPList.containsValue(entry.getValue())) {
                    if ( !server.isUseAutoPort() ) {
                        tempReturnList.add(QCL_LoginUtil.getConnetItem(server, hostname, entry.getValue(), false, 1, true));
                    }else{
                        tempReturnList.add(new QCL_IPInfoItem(entry.getValue(), inputTempPort,
                                -1, 1, 1, false,false));
                    }
                    alreadyAddedIPList.put(entry.getValue(), entry.getValue());
                }
            }
        }

        // The host name is skipped when checkConflict reports it against the list built so far,
        // such as when it equals a local IP already present.
        if (!QBW_SessionHelper.checkConflict(tempReturnList, hostname)) {
            boolean onePort = server.getDuplicateHostInfoType() == 1 ? true : false;
            // A stored duplicate-host type of 1 means a single (internal) port; 0 means not set.
            int porttype = server.getDuplicateHostInfoType();
            // type not set yet: derive it from the host name
            if (porttype == 0) {
                // Example: a host accepted by checkIsLanIP becomes type 1 with one port, a host
                // accepted by checkIsDDNS becomes type 7, and any other host becomes type 2.
                if (QCL_QNAPCommonResource.checkIsLanIP(hostname)) {
                    onePort = true;
                    porttype = 1;
                } else if (QCL_QNAPCommonResource.checkIsDDNS(hostname)) {
                    porttype = 7;
                } else {
                    porttype = 2;
                }
            }

            // When DDNS entries are skipped, a host that is not a LAN address is left out as well,
            // and the list ends with the redirect and local IPs.
            if (skipDDNS && porttype != 1) {
                returnList.clear();
                return tempReturnList;
            }
            // With manual ports the host is tried twice: once as getConnetItem builds it and once
            // as a copy on the user external port with port type 2.
            if ( !server.isUseAutoPort() ) {
                QCL_IPInfoItem inItem = QCL_LoginUtil.getConnetItem(server, hostname, hostname, false, porttype, onePort);
                tempReturnList.add(inItem);
                inItem = new QCL_IPInfoItem(inItem);
                inItem.setPort(server.getUserInputExternalPort());
                inItem.setPorttype(2);
                tempReturnList.add(inItem);
            }else{
                // With automatic ports a one-port host uses the internal port and connect type 1;
                // otherwise the external port and connect type 2.
                QCL_IPInfoItem inItem = new QCL_IPInfoItem(hostname,  onePort? inputTempPort : externalPort, -1, porttype,
                        onePort? 1 : 2, false, false);
                tempReturnList.add(inItem);
                if( defaultPort != null ){
                    QCL_IPInfoItem inItemDefaultPort = new QCL_IPInfoItem(inItem.getAddress(), defaultPort,
                            -1, inItem.getPorttype(), inItem.getConnectIPType(), inItem.getOneTry(), inItem.isUseUserInputPort());
                    if (!QBW_SessionHelper.isDuplicateIPInfoItem(tempReturnList, inItemDefaultPort))
                        tempReturnList.add(inItemDefaultPort);
                }
            }
        }
        // skipDDNS stops here, so no DDNS names, cloud link entry or external IP are added.
        if (skipDDNS) {
            returnList.clear();
            return tempReturnList;
        }
        ArrayList<String> ddnsList = server.getDdnsList();
        // Each DDNS name is added on the external port unless checkConflict reports it against the
        // list so far.
        for (String ddns : ddnsList) {
            if (!QBW_SessionHelper.checkConflict(tempReturnList, ddns)) {
                if ( !server.isUseAutoPort() ) {
                    tempReturnList.add(QCL_LoginUtil.getConnetItem(server, hostname, ddns, false, 7, false));
                }else{
                    tempReturnList.add(new QCL_IPInfoItem(ddns, externalPort,
                            -1, 7, 2, false, false));
                }
            }
        }
        // The cloud link entry is added only for servers that are not QGenie and have a cloud
        // device name; it carries connect type 3, which putValidAddressToQueue routes to the cloud
        // worker when ports are automatic.
        if (!server.isQGenie()) {

            if ((vlinkHostName != null) && (!vlinkHostName.isEmpty())) {
                tempReturnList.add(new QCL_IPInfoItem("my_qnap_cloud_link", inputTempPort, -1, 4, 3, false, false));
            }

        }
        // The external IP is the last candidate and is skipped when empty or conflicting with an
        // earlier entry.
        if (!server.getExternalIP().isEmpty() && !QBW_SessionHelper.checkConflict(tempReturnList, server.getExternalIP())) {
            if ( !server.isUseAutoPort() ) {
                tempReturnList.add(QCL_LoginUtil.getConnetItem(server, hostname, server.getExternalIP(), false, 2, false));
            }else {
                tempReturnList.add(new QCL_IPInfoItem(server.getExternalIP(), externalPort,
                        -1, 2, 2, false, false));
            }
        }
        returnList.clear();
        return tempReturnList;
    }

    /**
     * Starts the probes and returns without waiting. Every ordinary address gets its own thread
     * running quickLogin. Cloud-link addresses are collected into mNeedVlinkItem, and only the
     * first of them starts one worker thread that fetches cloud info, merges new addresses into
     * the server, requests a mapped port and then starts one probe thread per collected cloud
     * item. Results only flow back through mLoginPriorityQueue, hasResponseAddressCount and the
     * server and ctx objects.
     */
    private void putValidAddressToQueue(QCL_Server server, ArrayList<QCL_IPInfoItem> addressInfoList,
                                        final int timeout, boolean isCheckBuildFWVersion, final QBW_CommandResultController orgctx, QBW_CommandResultController serverCtx) {
        if (server != null) {
            try {
                // Carried into the cloud worker through a final copy, since the lambda and
                // anonymous class need an effectively final value.
                Boolean isCallByUI = false;
                if (orgctx != null) {
                    isCallByUI = orgctx.isCallByUi();
                }
                mNeedVlinkItem.clear();
                DebugLog.log("0824 QBW_SessionManager. start ping----->  address count: " + addressInfoList.size());
                for (int i = 0; i < addressInfoList.size(); i++) {
                    final QCL_IPInfoItem itemTemp = addressInfoList.get(i);
                    // Items with no address are counted as answered right away so processQueueTask
                    // does not wait for them.
                    if (itemTemp == null || itemTemp.getAddress().isEmpty() ) {
                        hasResponseAddressCount++;
                    } else {
                        DebugLog.log("0824 putValidAddressToQueue. index  : " + i + " , address : " + itemTemp.getAddress());
                        // Only build type 1 sends an item to the cloud worker: either connect type
                        // 3 with automatic ports, or any item flagged as connecting by cloud link.
                        if ( mBuildOemType == 1 && ((itemTemp.getConnectIPType() == 3 && server.isUseAutoPort() ) || itemTemp.isConnectByCloudLink()) ) {
                            mNeedVlinkItem.add(itemTemp);
                            // the cloud link info is fetched once, then all cloud link items are checked
                            if(mNeedVlinkItem.size() == 1){
                                final Boolean finalIsCallByUI = isCallByUI;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QCL_CloudLinkConnectInfo connectInfo = null;
                                            boolean isError = true;

                                            // The lookup reports into its own controller so its
                                            // error codes do not overwrite those of the login in
                                            // progress.
                                            QBW_CommandResultController ctxTemp = new QBW_CommandResultController();
                                            DebugLog.log("0824 putValidAddressToQueue. TUTK >new VlinkController");
                                            if (orgctx != null) {
                                                ctxTemp.setCallByUi(orgctx.isCallByUi());
                                            }

                                            // An existing controller with a vlink id is reused and
                                            // no lookup is made.
                                            if ((orgctx.getVlinkController() != null)
                                                    && (orgctx.getVlinkController().getCloudDeviceConnectionInfo() != null)
                                                    && (orgctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0)) {
                                                DebugLog.log("0824 putValidAddressToQueue. ctx.getVlinkController() != null  1");
                                            } else {
                                                DebugLog.logLoginTimeStart("Get Cloud info");
                                                // The lookup result is stored first, then replaced
                                                // by any controller the lookup left on ctxTemp, and
                                                // the device id is taken from whichever ends up on
                                                // orgctx.
                                                orgctx.setVlinkController(QBW_CloudLinkInfoManager.getInstance()
                                                        .getVlinkInfo(
                                                                new QBW_VlinkInfoConfiguration.Builder()
                                                                        .setServer(server)
                                                                        .setLoginStatusListener(mStatusListener)
                                                                        .setContext(mContext)
                                                                        .build(),
                                                                ctxTemp,
                                                                true
                                                        )
                                                );
                                                DebugLog.logLoginTimeEnd("Get Cloud info");

                                                if (orgctx.getVlinkController() == null) {
                                                    DebugLog.log("0824 putValidAddressToQueue. TUTK >ctx.getVlinkController() == null?????");
                                                }

                                                if (ctxTemp.getVlinkController() != null) {
                                                    DebugLog.log("0824 putValidAddressToQueue. TUTK >ctxTemp.getVlinkController() != null");
                                                    orgctx.setVlinkController(ctxTemp.getVlinkController());
                                                }

                                                if (orgctx.getVlinkController() != null) {
                                                    server.setDeviceId(orgctx.getVlinkController().getSearchDeviceId());
                                                }
                                            }

                                            // Cancellation of the login marks return-now, which
                                            // also makes quickLogin threads still running stop
                                            // before their network call.
                                            if (orgctx != null) {
                                                if (orgctx.isCancelled() || orgctx.isReturnNow()) {
                                                    orgctx.setReturnNow(true);
                                                    return;
                                                }
                                            }

                                            if (serverCtx != null) {
                                                if (serverCtx.isCancelled()) {
                                                    return;
                                                }
                                            }
                                            // Without a controller nothing is merged and isError
                                            // stays true, so the literal cloud link entry is only
                                            // counted, not probed.
                                            if (orgctx.getVlinkController() != null) {
                                                VlinkController1_1 controller = orgctx.getVlinkController();
                                                String vlinkHostName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                                                HashMap<String, String> localIPList = new HashMap<>();
                                                HashMap<String, String> externalIPList = new HashMap<>();
                                                if (vlinkHostName != null && vlinkHostName.length() > 0) {
                                                    if (controller != null) {
                                                        ArrayList<String> localIPTempList = controller.getCloudDeviceConnectionInfo().getLanIpV4List();
                                                        if ( localIPTempList != null && localIPTempList.size() > 0 ) {
                                                            for (int i = 0; i < localIPTempList.size(); i++) {
                                                                localIPList.put(String.valueOf(i), localIPTempList.get(i));
                                                            }
                                                        }

                                                        // take the cloud list when one of its addresses is not known yet
                                                        if (localIPList.size() > 0) {
                                                            loop1:for (Map.Entry<String, String> entryNew : localIPList.entrySet()) {
                                                                for (Map.Entry<String, String> entryOld : server.getLocalIP().entrySet()) {
                                                                    if (entryOld.getValue().equals(entryNew.getValue())) {
                                                                        continue loop1;
                                                                    }
                                                                }
                                                                server.setLocalIP(localIPList);
                                                                orgctx.setGetNewIPs(true);
                                                                DebugLog.log("0824 putValidAddressToQueue. TUTK > ~~~~~ new ip get!!!!!");
                                                                break;
                                                            }
                                                        }

                                                        ArrayList<String> externalIPTempList = controller.getCloudDeviceConnectionInfo().getWanIpV4List();
                                                        String externalIP = "";
                                                        if ( externalIPTempList != null && externalIPTempList.size() > 0 ) {
                                                            for (int i = 0; i < externalIPTempList.size(); i++) {
                                                                if (i == 0) {
                                                                    externalIP = externalIPTempList.get(i);
                                                                }
                                                                externalIPList.put(String.valueOf(i), externalIPTempList.get(i));
                                                            }
                                                        }

                                                        checkExternalIP:
                                                        if (externalIPList.size() > 0) {
                                                            if (!TextUtils.isEmpty(server.getExternalIP())) {
                                                                int notFoundCount = 0;
                                                                for (Map.Entry<String, String> entryNew : externalIPList.entrySet()) {
                                                                    if (!server.getExternalIP().equals(entryNew.getValue())) {
                                                                        notFoundCount++;
                                                                    }
                                                                }
                                                                if (notFoundCount <= 0) {
                                                                    break checkExternalIP;
                                                                }
                                                            }

                                                            if (!TextUtils.isEmpty(externalIP)) {
                                                                server.setExternalIP(externalIP);
                                                            }
                                                            orgctx.setGetNewIPs(true);
                                                            DebugLog.log("0824 putValidAddressToQueue. TUTK > ~~~~~ new Wan ip get!!!!!");
                                                        }

                                                        // DDNS names missing from the server are appended,
                                                        // each addition flagging new IPs for the retry in
                                                        // generateSession.
                                                        ArrayList<String> ddnsListTemp = controller.getCloudDeviceConnectionInfo().getDdnsList();
                                                        if ( ddnsListTemp != null && ddnsListTemp.size() > 0 ) {
                                                            for (String ddns : ddnsListTemp) {
                                                                if (!server.containsDDNS(ddns)) {
                                                                    server.addDdns(ddns);
                                                                    orgctx.setGetNewIPs(true);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    if (orgctx != null) {
                                                        if (orgctx.isCancelled() || orgctx.isReturnNow() ) {
                                                            orgctx.setReturnNow(true);
                                                            return;
                                                        }
                                                    }
                                                    if (serverCtx != null) {
                                                        if (serverCtx.isCancelled()) {
                                                            return;
                                                        }
                                                    }

                                                    server.setDeviceId(controller.getSearchDeviceId());

                                                    if (orgctx != null) {
                                                        if (orgctx.isCancelled()) {
                                                            return;
                                                        }
                                                    }

                                                    // isError turns false as soon as the cloud returns
                                                    // any connect info, even with a mapped port of zero;
                                                    // the server only records the mapped port when it is
                                                    // greater than zero.
                                                    int intInternalPort = QBW_LoginHelper.getMappedInitPort(server, controller);
                                                    DebugLog.log("0824 putValidAddressToQueue intInternalPort: " + intInternalPort);
                                                    if ((controller != null) &&
                                                            (controller.getCloudDeviceConnectionInfo() != null) &&  (controller.getCloudDeviceConnectionInfo().isConnectByQUTK()) ) {
                                                        DebugLog.logLoginTimeStart("QUTK");
                                                        connectInfo = CloudAPIController.getInstance().getSession(mContext,
                                                                controller.getSearchDeviceId(),
                                                                controller.getAccessToken(),
                                                                intInternalPort, server.getUniqueID(), finalIsCallByUI);
                                                        DebugLog.logLoginTimeEnd("QUTK");

                                                        if (connectInfo != null) {
                                                            DebugLog.log("0824 putValidAddressToQueue. mappedLocalPort>" + connectInfo.getMappedPortInt());
                                                            if (connectInfo.getMappedPortInt() > 0) {
                                                                server.setVlinkId(controller.getCloudDeviceConnectionInfo().getVlinkId());
                                                                server.setMappedLocalPort(connectInfo.getMappedPortInt());
                                                                server.setMyQNAPcloudLinkVersion(2);
                                                                server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                                                            }
                                                            isError = false;
                                                        } else {
                                                            DebugLog.log("0824 putValidAddressToQueue. connectInfo  = null " );
                                                            isError = true;
                                                        }
                                                    }
                                                }
                                            }
                                            if (orgctx != null) {
                                                if (orgctx.isCancelled() || orgctx.isReturnNow() ) {
                                                    orgctx.setReturnNow(true);
                                                    return;
                                                }
                                            }
                                            if (serverCtx != null) {
                                                if (serverCtx.isCancelled()) {
                                                    return;
                                                }
                                            }

                                            // Each collected cloud item is either counted as
                                            // answered (the literal cloud link address when no
                                            // connect info came back) or probed on its own thread.
                                            for (int i = 0; i < mNeedVlinkItem.size(); i++) {
                                                final QCL_IPInfoItem itemLogin = mNeedVlinkItem.get(i);
                                                if ((itemLogin != null && itemLogin.getAddress() != null) && (!itemLogin.getAddress().isEmpty())) {
                                                    if( itemLogin.getAddress().equals("my_qnap_cloud_link") && isError ){
                                                        hasResponseAddressCount++;
                                                    }else{
                                                        Thread thread = new Thread(() -> {
                                                            int timeoutTemp = timeout;
                                                            // Cloud-link items take the mapped local port stored
                                                            // on the server when it is not -1 and get a fixed
                                                            // timeout of 120; other items keep the caller's
                                                            // timeout and switch to the cloud-reported external
                                                            // port (SSL or plain) when it is greater than zero.
                                                            if( itemLogin.isConnectByCloudLink() ){
                                                                if( server != null && server.getMappedLocalPort() != -1 ){
                                                                    itemLogin.setPort( Integer.toString(server.getMappedLocalPort()) );
                                                                    itemLogin.setMyQNAPcloudLinkVersion(server.getMyQNAPcloudLinkVersion());
                                                                    itemLogin.setMyQNAPcloudLinkConnectType(server.getMyQNAPcloudLinkConnectType());
                                                                }
                                                               timeoutTemp = 120;
                                                            }else{
                                                                if( orgctx.getVlinkController() != null ) {
                                                                    CloudDeviceConnectionInfo connectionInfo = orgctx.getVlinkController().getCloudDeviceConnectionInfo();
                                                                    if (connectionInfo != null) {
                                                                        int port = -1;
                                                                        if (server.getSSL().equals("1")) {
                                                                            port = connectionInfo.getExternalSslPort();
                                                                        } else {
                                                                            port = connectionInfo.getExternalPort();
                                                                        }
                                                                        if (port > 0) {
                                                                            itemLogin.setPort(Integer.toString(port));
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            DebugLog.log("0824 putValidAddressToQueue. new thread >>>+" + itemLogin.getAddress() + ",port:" + itemLogin.getPort()  );
                                                            quickLogin(server, timeoutTemp, itemLogin, orgctx, serverCtx );
                                                        });
                                                        thread.start();
                                                        DebugLog.log("0824 putValidAddressToQueue. new thread >>>+" + itemLogin.getAddress() + ",port:" + itemLogin.getPort() + ", threadId:" + thread.getId());
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A failure anywhere in the worker counts as one
                                            // response, not one per collected cloud item.
                                            hasResponseAddressCount++;
                                            DebugLog.log(e);
                                        }
                                    }
                                });
                                DebugLog.log("0824 putValidAddressToQueue. index  : " + i + " , address : " + itemTemp.getAddress() + " , ThreadId:" + thread.getId());
                                thread.start();

                            }
                        }else{
                            // Ordinary addresses are probed in parallel, so the queue order is
                            // decided by which address answers first.
                            QCL_IPInfoItem finalItem = itemTemp;
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    quickLogin(server, timeout, finalItem, orgctx, serverCtx );
                                }
                            });
                            thread.start();
                            DebugLog.log("0824 putValidAddressToQueue. index  : " + i + " , address : " + finalItem.getAddress() + " , ThreadId:" + thread.getId());
                        }

                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }


    /**
     * Probes one address with checkUrlIsExist using its own controller, then queues the item when
     * the probe returned a firmware string, when its error code calls for a redirect, or when the
     * code is 65; any other failure drops it. The finally block counts the probe as answered in
     * every case, including the early returns on cancellation, so processQueueTask's count reaches
     * the total.
     */
    private void quickLogin(QCL_Server server, int timeoutTemp, QCL_IPInfoItem itemTemp, final QBW_CommandResultController ctx, QBW_CommandResultController serverCtx ) {
        try {
            final QBW_QuickLoginInfo info;
            QBW_CommandResultController ctxTemp = new QBW_CommandResultController();
            if (ctx != null) {
                if (ctx.isCancelled() || ctx.isReturnNow() ) {
                    ctx.setReturnNow(true);
                    return;
                }
            }
            if (serverCtx != null) {
                if (serverCtx.isCancelled()) {
                    return;
                }
            }
            DebugLog.log("0824 ping itemTemp.getAddress() :" + itemTemp.getAddress() +",port : "+itemTemp.getPort()+", timeOutTemp:"+timeoutTemp);
            QBW_QuickLoginInfo tempInfo = new QBW_QuickLoginInfo();
            // Errors go to ctxTemp so parallel probes do not overwrite one another's codes on the
            // shared controller; only code 70 is passed on, as an extra under
            // "key_unexpected_error_code".
            info = QBW_LoginHelper.checkUrlIsExist(mContext, itemTemp, server, timeoutTemp, ctxTemp);
            if( ctx != null ){
                if( ctxTemp.getErrorCode() == 70 ){
                    ctx.setExtraInfo("key_unexpected_error_code", 70);
                }
            }

            String firmwareVersion = info.getNasFirmware();
            if (firmwareVersion != null && !firmwareVersion.isEmpty()) {
                DebugLog.log("0824 ping success >>>>>>>>> IP:" + itemTemp.getAddress()+",firmware :"+firmwareVersion);
                // The no-firmware marker counts as an answer but is not stored as the item's
                // firmware.
                if (!QBW_LoginHelper.NO_FIRMWARE_RETURN.equals(firmwareVersion)) {
                    itemTemp.setFirmware(firmwareVersion);
                }

                QBW_SessionHelper.updateIpInfo(itemTemp, info, ctxTemp);
                mLoginPriorityQueue.add(itemTemp);
            } else {
                DebugLog.log("0824 ping  fail >>>>>>>>>> IP:" + itemTemp.getAddress());
                // A redirect is queued with its target so processQueueTask can stop and hand the
                // target back through ctx.
                if( QBW_SessionHelper.needRedirect(ctxTemp.getErrorCode()) ) {
                    DebugLog.log("0824 ping  fail set error redirect code ->>>>>>>>>> IP:" + itemTemp.getAddress());
                    QBW_SessionHelper.updateIpInfo(itemTemp, info, ctxTemp);
                    itemTemp.setRedirectIpAddress(info.getRedirectIpAddress());
                    itemTemp.setRedirectPort(info.getRedirectPort());
                    mLoginPriorityQueue.add(itemTemp);
                }else if( ctxTemp.getErrorCode() == 65 ){
                    DebugLog.log("0824 ping  fail set error CERTIFICATE code ->>>>>>>>>> IP:" + itemTemp.getAddress());
                    QBW_SessionHelper.updateIpInfo(itemTemp, info, ctxTemp);
                    mLoginPriorityQueue.add(itemTemp);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally {
            hasResponseAddressCount++;
        }

    }

    /**
     * Takes queued items one at a time on the calling thread and logs in through each, returning
     * the first session with a sid. It stops early with error 129 and the redirect target on ctx
     * for a redirect status, with error 41 for status 65 unless the server passes certificate
     * checks, and on any credential error. Otherwise it returns an empty session once the wait
     * time runs out or all probes have answered. Code 144 seen during the round is kept as the
     * temporary error code.
     */
    private QCL_Session processQueueTask(QCL_Server server, VlinkController1_1 vlinkController, int connectType, int timeout, int pingAddressCount,
                                         QBW_CommandResultController ctx) {
        final QCL_Session finalSession = new QCL_Session();
        int errorCodeTemp = 0;
        try {
            Date startDate = new Date();
            if (ctx != null) {
                if (ctx.isCancelled()) {
                    ctx.setReturnNow(true);
                    return finalSession;
                }
            }
            if (ctx != null) {
                // Clears error state from earlier steps so the codes checked below come only from
                // these logins.
                ctx.reset();
            }
            DebugLog.log("QBW_SessionManager. start check queue -> ");
            String vlinkHostName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
            // Cloud addresses go through a slower path, so the wait becomes 120 seconds, or 360 on
            // connectivity type 3, replacing the timeout given by the caller.
            if (vlinkHostName != null && !vlinkHostName.isEmpty()) {
                // cloud link addresses need a longer wait
                timeout = connectType == 3 ? 360 : 120;
            }


            while (true) {
                if (ctx != null) {
                    if (ctx.isCancelled()) {
                        ctx.setReturnNow(true);
                        return finalSession;
                    }
                }
                if (!mLoginPriorityQueue.isEmpty()) {
                    ArrayList<QCL_IPInfoItem> itemList = new ArrayList<>();
                    QCL_Session qclSession = new QCL_Session();

                    QCL_IPInfoItem itemLogin = mLoginPriorityQueue.poll();
                    if (itemLogin == null) {
                        continue;
                    }
                    DebugLog.log("Got itemLogin in queue: " + itemLogin.getAddress() + ":" + itemLogin.getPort() + ", urlStatus:" + itemLogin.getUrlStatus() );
                    // The redirect target is put on ctx, and getLoginList places it first on the
                    // next list build.
                    if (QBW_SessionHelper.needRedirect(itemLogin.getUrlStatus()) ) {
                        ctx.setErrorCode(129);
                        DebugLog.log("0824  Redirect!! :" + itemLogin.getAddress());
                        ctx.setReturnNow(true);
                        ctx.setRedirectIpAddress(itemLogin.getRedirectIpAddress());
                        ctx.setRedirectPort(itemLogin.getRedirectPort());
                        return qclSession;
                    }else if( itemLogin.getUrlStatus() == 65 ) {
                        if( server.isSslCertificatePass() ) {
                            continue;
                        }
                        ctx.setErrorCode(41);
                        DebugLog.log("0824  CERTIFICATE!! :" + itemLogin.getAddress());
                        ctx.setReturnNow(true);
                        return qclSession;
                    }else if( itemLogin.getUrlStatus() == 71 ) {
                        continue;
                    }

                    itemList.add(itemLogin);
                    if (mBuildOemType == 1) {
                        if ((ctx.getVlinkController() != null) && (vlinkController == null)) {
                            vlinkController = ctx.getVlinkController();
                        }
                    }
                    DebugLog.log("0824 ****************");
                    DebugLog.log("0824 QBW_SessionManager. login start by : " + itemLogin.getAddress());
                    if (mBuildOemType == 1) {
                        // Each login uses a one-item list, so the auth API tries exactly the
                        // address that answered its probe.
                        qclSession = mAuthAPI.login(
                                new QBW_AuthInfo.Builder(mContext)
                                        .setServer(server)
                                        .setIPInfoList(itemList)
                                        .setLoginStatusListener(mStatusListener)
                                        .setVlinkController(vlinkController)
                                        .setCheckUrl(false).build(),
                                ctx
                        );
                    } else {
                        qclSession = mAuthAPI.login(
                                new QBW_AuthInfo.Builder(mContext)
                                        .setServer(server)
                                        .setIPInfoList(itemList)
                                        .setLoginStatusListener(mStatusListener)
                                        .setVlinkController(null)
                                        .setCheckUrl(false).build(),
                                ctx
                        );
                    }
                    QBW_SessionHelper.updateMyqnapcloudlinkVersionType(qclSession, itemList.get(0), ctx);
                    if (qclSession != null && qclSession.getSid().length() > 0) {
                        QCL_Server serverTemp = qclSession.getServer();
                        if (serverTemp != null) {
                            QBW_ServerController serverController = new QBW_ServerController(mContext);
                            serverTemp.setTryDefaultPort(false);
                            server.setTryDefaultPort(false);
                            serverController.updateServerTryDefaultPort(serverTemp.getUniqueID(), false);
                        }
                        QBW_SessionHelper.fillXForwardIpFromCloud(qclSession, ctx.getVlinkController());
                    }
                    DebugLog.log("0824 QBW_SessionManager.login end by : " + itemLogin.getAddress());
                    DebugLog.log("0824 ****************");

                    if (ctx != null) {
                        if (ctx.isCancelled()) {
                            ctx.setReturnNow(true);
                            return qclSession;
                        }
                    }

                    if (qclSession != null) {
                        // A credential error ends the loop at once, because the remaining
                        // addresses lead to the same server.
                        if (QBW_SessionHelper.checkLoginError(ctx.getErrorCode()) ) {
                            DebugLog.log("0824 QBW_SessionManager.login false get error code return, errorCode:" + ctx.getErrorCode());
                            ctx.setReturnNow(true);
                            return qclSession;
                        }
                        if ( ctx.getErrorCode() != 0 ) {
                            DebugLog.log("0824 QBW_SessionManager.login false get error code, errorCode:" + ctx.getErrorCode());
                        }

                        // Code 144 does not stop the loop; it is remembered and written to the
                        // temporary code after the loop so convertPWerror can use it.
                        if ( ctx.getErrorCode() == 144 ) {
                            errorCodeTemp = ctx.getErrorCode();
                        }
                    }

                    if (qclSession != null && qclSession.getSid().length() > 0) {
                        DebugLog.log("QBW_SessionManager.login succeed!!!!!!!!!!   > break: " + itemLogin.getAddress() + ":" + itemLogin.getPort());
                        return qclSession;
                    }
                }
                // Keeps waiting while the queue holds items and ctx allows continuing, or while
                // elapsed time is under timeout*1000+3000 ms and the answered count has not passed
                // the total. Example: timeout 6 gives 9000 ms. With 3 addresses all answered and
                // nothing queued, the count goes 3 to 4 and the loop runs once more; then 4
                // exceeds 3 and the loop ends with the empty session.
                int allPreviewTimeLength = (int) (new Date().getTime() - startDate.getTime());
                int waitTimeLength = timeout * 1000 + 3000;
                if ((ctx.isContinueLogin() && !mLoginPriorityQueue.isEmpty())
                        || (allPreviewTimeLength < waitTimeLength && hasResponseAddressCount <= pingAddressCount)) {
                    // allow one more round after all addresses have responded
                    if (hasResponseAddressCount == pingAddressCount) {
                        hasResponseAddressCount++;
                    }

                    if( mLoginPriorityQueue.isEmpty() ) {
                        // An idle pass sleeps 50 ms so the loop does not spin, and shows the
                        // preparing text while waiting.
                        SystemClock.sleep(50);
                        if( mStatusListener != null )
                            mStatusListener.notifyConnectionTypeChange(mContext.getString(R.string.preparing));
                    }
                    continue;
                }
                if( !ctx.isContinueLogin() ){
                    DebugLog.log("0824 timeput : isContinueLogin false");
                }
                if( mLoginPriorityQueue.isEmpty()){
                    DebugLog.log("0824 timeput : login queue is empty");
                }
                DebugLog.log("0824 hasResponseAddressCount:" + hasResponseAddressCount + ", totalAddressCount:" + pingAddressCount);
                DebugLog.log("0824 timeput : processTime:" + allPreviewTimeLength + ", processTimeWaitCount:" + waitTimeLength);
                DebugLog.log("0824 timeput : processTimeWaitCount: " + waitTimeLength);

                break;
            }
        } catch (Exception e) {
            // Any exception ends the wait and falls through to the empty session.
            e.printStackTrace();
        }

        if (errorCodeTemp == 144) {
            ctx.setErrorCodeTemp(144);
        }

        return finalSession;
    }

    /**
     * Runs a second full probe only when the cloud worker flagged new addresses on ctx or
     * checkPortChange finds that a port differs from the first round; otherwise an empty session
     * comes back without any network traffic.
     */
    private QCL_Session retryLogin(QCL_Server server, VlinkController1_1 vlinkController, boolean skipDDSN, boolean isCheckBuildFWVersion, QBW_CommandResultController ctx) {
        final QCL_Session finalSession = new QCL_Session();
        boolean isChangePort = false;
        if (server.isUseAutoPort() && mBuildOemType == 1) {
            isChangePort = checkPortChange(server, vlinkController, ctx);
        }
        if (ctx.isGetNewIPs() || isChangePort) {
            return getValidSession(server, vlinkController, skipDDSN, isCheckBuildFWVersion, ctx);
        }
        return finalSession;
    }

    /**
     * Works out the internal and external ports the server should use now and reports whether
     * either differs from the ports getLoginList recorded on ctx. With manual ports these are the
     * user ports. With automatic ports, cloud-reported ports win, then the server's stored HTTP or
     * HTTPS ports, then the server's port. May fetch cloud info and store the controller on ctx.
     */
    private boolean checkPortChange(QCL_Server server, VlinkController1_1 vlinkController, QBW_CommandResultController ctx) {
        String internalPort = server.getPort();
        String externalPort = server.getPort();
        if ( !server.isUseAutoPort() ) {
            internalPort = server.getUserInputInternalPort();
            externalPort = server.getUserInputExternalPort();
        }else {
            if (mBuildOemType == 1) {
                if (vlinkController == null) {
                    // A controller on ctx with a vlink id is reused; otherwise a fresh lookup is
                    // stored on ctx and used.
                    if ((ctx.getVlinkController() != null) && (ctx.getVlinkController().getCloudDeviceConnectionInfo() != null) && (ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0)) {
                        vlinkController = ctx.getVlinkController();
                    } else {
                        DebugLog.logLoginTimeStart("Get Cloud info");
                        ctx.setVlinkController(QBW_CloudLinkInfoManager.getInstance()
                                .getVlinkInfo(
                                        new QBW_VlinkInfoConfiguration.Builder()
                                                .setServer(server)
                                                .setLoginStatusListener(mStatusListener)
                                                .setContext(mContext)
                                                .build(),
                                        ctx,
                                        true
                                )
                        );
                        DebugLog.logLoginTimeEnd("Get Cloud info");
                        vlinkController = ctx.getVlinkController();
                    }
                }
            } else {
                vlinkController = null;
            }
            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                // Example with SSL "1": cloud external SSL port 8443 gives "8443"; a cloud
                // internal SSL port of 0 falls back to a stored internal HTTPS port such as 443,
                // giving "443".
                if (server.getSSL().equals("1")) {
                    int externalSslPort = vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort();
                    if (externalSslPort > 0) {
                        externalPort = Integer.toString(externalSslPort);
                    } else if (server.getExternalHttpsPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpsPort());
                    }

                    int internalSslPort = vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort();
                    if (internalSslPort > 0) {
                        internalPort = Integer.toString(internalSslPort);
                    } else if (server.getInternalHttpsPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpsPort());
                    }
                } else {
                    int cloudExternalPort = vlinkController.getCloudDeviceConnectionInfo().getExternalPort();
                    if (cloudExternalPort > 0) {
                        externalPort = Integer.toString(cloudExternalPort);
                    } else if (server.getExternalHttpPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpPort());
                    }

                    int cloudInternalPort = vlinkController.getCloudDeviceConnectionInfo().getInternalPort();
                    if (cloudInternalPort > 0) {
                        internalPort = Integer.toString(cloudInternalPort);
                    } else if (server.getInternalHttpPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpPort());
                    }
                }
            } else {
                if (server.getSSL().equals("1")) {
                    if (server.getExternalHttpsPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpsPort());
                    }
                    if (server.getInternalHttpsPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpsPort());
                    }
                } else {
                    if (server.getExternalHttpPort() > 0) {
                        externalPort = Integer.toString(server.getExternalHttpPort());
                    }
                    if (server.getInternalHttpPort() > 0) {
                        internalPort = Integer.toString(server.getInternalHttpPort());
                    }
                }
            }
            // Both values must parse as integers here, since Integer.parseInt throws otherwise; a
            // value of zero or less falls back to the user-entered port.
            if (Integer.parseInt(internalPort) <= 0) {
                internalPort = server.getUserInputInternalPort();
            }
            if (Integer.parseInt(externalPort) <= 0) {
                externalPort = server.getUserInputExternalPort();
            }
        }

        // A recorded port that is null never equals, so it counts as changed. Example: recorded
        // "443"/"443" against resolved "443"/"8443" marks only the external port as changed, and
        // the method returns true.
        boolean isInternalPortChanged = internalPort.equals(ctx.getOrgInternalPort()) ? false : true;
        boolean isExternalPortChanged = externalPort.equals(ctx.getOrgExternalPort()) ? false : true;
        if (isExternalPortChanged || isInternalPortChanged) {
            return true;
        }
        return false;
    }
}
