/*
 * Keeps a registry of login sessions per server and decides, for each request, whether a cached
 * session can be reused or a fresh login must run. Sessions sit in mServerUidToSessionsMap under a
 * key built from the server's unique ID and station type; each entry is an insertion-ordered map
 * from sid to session, scanned newest first. A fresh login builds a candidate address list
 * (redirect target, LAN, host, DDNS, cloud link, WAN). It probes every address on its own thread
 * through quickLogin, and processQueueTask logs in to whichever answers reach the shared
 * mLoginPriorityQueue first, counted through hasResponseAddressCount. Reuse checks call the auth
 * API's verify, either on the cached address or by racing all known addresses in VerifySessionTask
 * threads. init, or an acquireSession overload that carries a configuration, must run before any
 * call that reaches mAuthAPI.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkConnectInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Used as a process-wide singleton. The force flags, the OEM type and the quick IP change switch
 * are static, so setting them affects every caller, not only the one that set them.
 */
public class QBW_SessionManager{

    /**
     * Result codes returned by the release, remove and update methods. Detailed login errors are
     * not returned here; they are stored as error codes on the QBW_CommandResultController passed
     * in.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int NOT_FOUND = 2;
    public static final int INVALID_PARAM = 3;

    /**
     * Maps the key from getSessiomMapKey to that server's sessions, keyed by sid. LinkedHashMap
     * keeps insertion order, so the reverse-ordered key copies used throughout see the most
     * recently stored session first. The outer map is locked only to create an entry if it is
     * absent; each inner map is locked while it is scanned or changed.
     */
    private ConcurrentHashMap<String, LinkedHashMap<String, QCL_Session> > mServerUidToSessionsMap = new ConcurrentHashMap<String, LinkedHashMap<String, QCL_Session> >();
    /**
     * Address items whose probe has finished. quickLogin threads add them and processQueueTask
     * polls them, so arrival order decides which address is logged in to first. It is shared by
     * every server, which is why logins take its lock around a whole round.
     */
    private ConcurrentLinkedQueue<QCL_IPInfoItem> mLoginPriorityQueue = new ConcurrentLinkedQueue<QCL_IPInfoItem>();

    /**
     * Number of candidate addresses that have finished probing, whether they succeeded, failed or
     * were skipped. processQueueTask compares it with the round's address count to judge whether
     * more answers can still arrive. It is set back to zero before each round.
     */
    private int hasResponseAddressCount = 0;
    private static QBW_SessionManager mThis = null;

    private Context mContext = null;
    private QBW_AuthenticationAPI mAuthAPI = null;
    private QBW_LoginStatusListener mStatusListener = null;
    private QBW_SessionManagerConfiguration mConfiguration = null;

    /**
     * Set to 1 to turn on the cloud-link paths (vlink controller lookup, mapped-port sessions,
     * cloud address refresh) across the class. Any other value makes every branch fall back to
     * plain address lists with a null controller.
     */
    private static int buildOemType = 1;
    /**
     * Items that need cloud info before they can be probed, gathered by putValidAddressToQueue.
     * Only the first item added starts the background thread, and that thread walks this list
     * after its cloud lookup finishes.
     */
    private ArrayList<QCL_IPInfoItem> mNeedVlinkItem = new ArrayList<QCL_IPInfoItem>();
    /**
     * Seconds a single probe may take, and the base of processQueueTask's wait limit.
     * INTERNET_WAIT_TIME takes its place when getConnectiveType returns 3.
     */
    private static final int LAN_WAIT_TIME = 6;//wait research + login time sec ***
    private static final int INTERNET_WAIT_TIME = 12;

    //TUTK wait research + login time sec ***
    private static final int INTERNAL_TUTK_WAIT_TIME = 120;
    /**
     * Longer limits used by processQueueTask once the server has a cloud device name: 360 seconds
     * on connective type 3 and 120 otherwise. The 120-second value is also the probe timeout for
     * cloud-link items.
     */
    private static final int INTERNET_TUTK_WAIT_TIME = 360;
    /**
     * Holds the latest two-step or security-login result. createNewSessionTwoStepVerification
     * returns it unchanged on its early exits, so that value comes from the previous call.
     */
    private QCL_Session sessionTwoStep =  new QCL_Session();

    /**
     * A cached session on the same domain that was verified no more than this many seconds ago is
     * returned without asking the NAS.
     */
    public static final  int VERIFY_SESSION_INTERVAL_IN_SECONDS = 180;
    /**
     * mForceSessionVerify skips the recent-verification shortcut once, so verify runs. mForceLogin
     * skips verification entirely, so the cached session is dropped and a fresh login runs. The
     * reuse check that consumes these flags clears them.
     */
    private static boolean mForceSessionVerify = false;
    private static boolean mForceLogin = false;

    private static int mReferenceCount = 0;
    /**
     * When true, a cached session whose device IP is not on the same domain is revalidated by
     * racing all known addresses instead of being discarded.
     */
    private static boolean mSupportQuickChangeIp = false;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls all receive the
     * same object.
     */
    public static synchronized QBW_SessionManager getSingletonObject() {
        if (mThis == null) {
            mThis = new QBW_SessionManager();
        }
        return mThis;
    }

    /**
     * Raises the reference count and hands out the shared instance. Each call is meant to be
     * paired with releaseSingletonObject.
     */
    public static synchronized QBW_SessionManager acquireSingletonObject() {
        mReferenceCount++;
        return getSingletonObject();
    }

    public static synchronized void releaseSingletonObject() {
        mReferenceCount--;
    }

    /**
     * Static switch read in the reuse check of the main acquireSession, for every caller.
     */
    public static void setSupportQuickChangeIp(boolean supportQuickChangeIp) {
        mSupportQuickChangeIp = supportQuickChangeIp;
    }

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "QBW_SessionManager configuration can not be initialized with null";

    /**
     * Applies a configuration only on the first call. Later calls are ignored until
     * resetConfiguration clears it, although a null argument throws even when a configuration is
     * already set. The context, auth API and listener are cached from the configuration, so later
     * changes inside the configuration object are not seen.
     */
    public void init(QBW_SessionManagerConfiguration configuration){
        if(configuration == null){
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        if(mConfiguration == null) {
            mConfiguration = configuration;
            mContext = mConfiguration.getContext();
            mAuthAPI = mConfiguration.getAuthAPI();
            mStatusListener = mConfiguration.getStatusListener();
            QCL_NetworkCheck.networkIsAvailable(mContext);
        }
    }

    /*
     *  Drops the current configuration so that the next init applies a new one.
     */
    public void resetConfiguration(){
        mConfiguration = null;
    }

    /*
     *  Return if the instance was inited.
     */
    public boolean isInited(){
        return (mConfiguration != null);
    }

    public QBW_SessionManagerConfiguration getConfiguration(){
        return mConfiguration;
    }

    /**
     * Reports whether any cached session matches this server's credentials, SSL mode and server
     * identity, without any network call. As a side effect it creates an empty map entry for an
     * unknown server. Any exception, such as one raised by a null server, is logged and gives
     * false.
     */
    public boolean checkSession(QCL_Server server, QBW_CommandResultController ctx) {
        try {
            String serverUid = server.getUniqueID();
            String sidListMapKey = getSessiomMapKey(server);
            
            LinkedHashMap<String, QCL_Session> sidListMap = null;
            // Creating the entry while holding the outer lock means two threads never install
            // different inner maps for the same key.
            synchronized (mServerUidToSessionsMap) {
                sidListMap = mServerUidToSessionsMap.get(sidListMapKey);
                if (sidListMap == null) {
                    sidListMap = new LinkedHashMap<String, QCL_Session>();
                    mServerUidToSessionsMap.put(sidListMapKey, sidListMap);
                }
            }
            
            synchronized (sidListMap) {
                // Copying the keys and reversing the copy lets the scan run newest first without
                // walking the live key set.
                List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                Collections.reverse(reverseOrderedKeys);
                
                for (String key : reverseOrderedKeys) {
                    QCL_Session checkSession = sidListMap.get(key);
                    if(checkSession != null){
                        if(isUserSessionCreated(server, checkSession)) {
                            
                            return true;
                        }else{
                            
                            DebugLog.log("isUserSessionCreated fail");
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
    
    /**
     * Logs in through one given address item and keeps sessions that are already cached, because
     * cache is passed as true.
     */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem capiInfoItem,  QBW_CommandResultController ctx) {

        return acquireSession(server, capiInfoItem, ctx, true);
    }
    
    /**
     * Logs in through one given address item and refreshes the stored server record. It then
     * returns a copy of the newest cached session that matches, which is not necessarily the
     * session just created. It returns an empty QCL_Session when server is null, the login fails
     * or ctx is cancelled; errors are left on ctx.
     */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem capiInfoItem,  QBW_CommandResultController ctx, boolean cache) {

        String sidListMapKey = "";
        try {
            if (server != null) {
                String serverUid = server.getUniqueID();

                sidListMapKey = getSessiomMapKey(server);

                LinkedHashMap<String, QCL_Session> sidListMap = null;
                synchronized (mServerUidToSessionsMap) {
                    sidListMap = mServerUidToSessionsMap.get(sidListMapKey);
                    if (sidListMap == null) {
                        sidListMap = new LinkedHashMap<String, QCL_Session>();
                        mServerUidToSessionsMap.put(sidListMapKey, sidListMap);
                    }
                }

                DebugLog.logLoginTimeStart("Login process :" + capiInfoItem.getAddress());
                // Clears whatever an earlier round left behind, so the queue and the probe counter
                // only reflect this login.
                synchronized (mLoginPriorityQueue) {
                    mLoginPriorityQueue.clear();
                    hasResponseAddressCount = 0;
                }
                // !cache is passed as updateSession: with cache false the sid map is cleared
                // before the new session is stored, so only that session remains.
                QCL_Session newSession = createNewSession(server, capiInfoItem, sidListMap, ctx, !cache);
                if (ctx != null) {
                    // Converts code 144, or a 2 that follows an earlier 144, into 3 before the
                    // caller reads ctx. See convertPWerror.
                    ctx.setErrorCode(convertPWerror(ctx.getErrorCode(), ctx.getErrorCodeTemp()));
                }

                boolean isCanceled = false;
                if (ctx != null) {
                    isCanceled = ctx.isCancelled();
                }

                if (!isCanceled) {

                    QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                    QCL_Server curServer = SCNEController.getServer(serverUid);

                    // Merges the stored record's addresses into the caller's server before writing
                    // it back. DDNS names and a non-empty external IP are always taken from the
                    // stored record, and local IPs only when the caller's server has none. This
                    // runs only when the stored record equals this server.
                    if(curServer != null && server.equals(curServer)) {
                        if (!curServer.getDdnsList().isEmpty()) {
                            server.setAllDdnsToList(curServer.getDdnsList());
                        }
                        if (!curServer.getExternalIP().equals("")) {
                            server.setExternalIP(curServer.getExternalIP());
                        }
                        if (server.getLocalIP().size() == 0 && curServer.getLocalIP().size() > 0) {
                            server.setLocalIP(curServer.getLocalIP());
                        }

                        SCNEController.updateServer(serverUid, server);
                    }

                    // Puts the inner map back in case another thread removed the entry while the
                    // login ran.
                    mServerUidToSessionsMap.put(sidListMapKey, sidListMap);

                    // Rescanning the map instead of returning newSession means the newest matching
                    // entry wins and the caller receives a copy, not the stored object.
                    if (newSession != null && newSession.getSid().length() > 0) {
                        synchronized (sidListMap) {
                            List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                            Collections.reverse(reverseOrderedKeys);

                            for (String key : reverseOrderedKeys) {
                                QCL_Session session = sidListMap.get(key);
                                if (isUserSessionCreated(server, session)) {
                                    session.setServer(server);
                                    if(mContext != null){
                                        showToastInDebugMode("Login with IP:" + session.getServerHost());

                                        String packageName = mContext.getPackageName();
                                        // The action string carries the app's package name, so it
                                        // only matches this app's receivers; the extra carries the
                                        // updated server.
                                        Intent changebroadcast = new Intent("com.lanmetro.base.ui.ConnectionChangedAction." + packageName);
                                        changebroadcast.putExtra("qbu connection changed SERVER", server);
                                        mContext.sendBroadcast(changebroadcast);
                                    }
                                    return new QCL_Session(session);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally{
            DebugLog.logLoginTimeEnd("Login process :" + capiInfoItem.getAddress());
        }

        return new QCL_Session();
    }

    /**
     * step1Result becomes the stepMode of loginTwoStepVerification, and no security info is
     * passed.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController ctx, int step1Result){
       return acquireSessionTwoStepVerification(server, ctx, step1Result, null);
    }

    /**
     * Passes -1 as the step result together with the security info, which routes the login through
     * loginWithSecurityLogin.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController ctx, QBW_SecurityLoginInfo info){
        return  acquireSessionTwoStepVerification(server, ctx, -1, info);
    }

    /**
     * Follows the same refresh-and-rescan flow as the address-item acquireSession, but the login
     * is a two-step or security login with no address probing. When info is given and the
     * session's SECURITY_LOGIN_INFO extra has an authPass other than 1, the raw session is
     * returned at once. That skips the server refresh and the rescan.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController ctx, int step1Result, QBW_SecurityLoginInfo info){
        String sidListMapKey = "";
        try {
            if (server != null) {
                String serverUid = server.getUniqueID();

                sidListMapKey = getSessiomMapKey(server);

                LinkedHashMap<String, QCL_Session> sidListMap = null;
                synchronized (mServerUidToSessionsMap) {
                    sidListMap = mServerUidToSessionsMap.get(sidListMapKey);
                    if (sidListMap == null) {
                        sidListMap = new LinkedHashMap<String, QCL_Session>();
                        mServerUidToSessionsMap.put(sidListMapKey, sidListMap);
                    }
                }

                DebugLog.logLoginTimeStart("Login process");
                QCL_Session newSession = createNewSessionTwoStepVerification(server, sidListMap, ctx, step1Result, info);

                if(info != null) {
                    QBW_SecurityLoginInfo securityLoginInfo = (QBW_SecurityLoginInfo) newSession.getExtraInfo("SECURITY_LOGIN_INFO");
                    if(securityLoginInfo != null) {
                        if (securityLoginInfo.getAuthPass() != 1) {
                            return newSession;
                        }
                    }
                }

                // Here cancellation is read before the error code is converted, so a cancelled
                // call still gets its 144 mapped to 3.
                DebugLog.log("newSession = " + newSession);

                boolean isCanceled = false;
                if (ctx != null) {
                    isCanceled = ctx.isCancelled();
                }

                if (ctx != null) {
                    ctx.setErrorCode(convertPWerror(ctx.getErrorCode(), ctx.getErrorCodeTemp()));
                }

                if (!isCanceled) {

                    QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                    QCL_Server curServer = SCNEController.getServer(serverUid);

                    if(curServer != null && server.equals(curServer)) {
                        if (!curServer.getDdnsList().isEmpty()) {
                            server.setAllDdnsToList(curServer.getDdnsList());
                        }
                        if (!curServer.getExternalIP().equals("")) {
                            server.setExternalIP(curServer.getExternalIP());
                        }
                        if (server.getLocalIP().size() == 0 && curServer.getLocalIP().size() > 0) {
                            server.setLocalIP(curServer.getLocalIP());
                        }

                        SCNEController.updateServer(serverUid, server);
                    }

                    mServerUidToSessionsMap.put(sidListMapKey, sidListMap);

                    if (newSession != null && newSession.getSid().length() > 0) {
                        synchronized (sidListMap) {
                            List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                            Collections.reverse(reverseOrderedKeys);

                            for (String key : reverseOrderedKeys) {
                                QCL_Session session = sidListMap.get(key);
                                DebugLog.log("isUserSessionCreated = " + isUserSessionCreated(server, session));
                                if (isUserSessionCreated(server, session)) {
                                    session.setServer(server);
                                    return new QCL_Session(session);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }finally{
            DebugLog.logLoginTimeEnd("Login process");
        }

        return new QCL_Session();
    }

    /**
     * Makes the reuse check race all known addresses for each cached session instead of trusting
     * the address it last used.
     */
    public QCL_Session acquireSessionForceVerify(QCL_Server server, QBW_CommandResultController ctx) {
        return acquireSession(server, false, false, ctx, null, true);
    }

    /**
     * Plain request: reuse a cached session when allowed, otherwise log in; no station check and
     * no forced verification.
     */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController ctx) {
        return acquireSession(server, false, false, ctx, null, false);
    }

    /**
     * The boolean is passed as isCheckSSID, so a cached same-domain session is also checked with
     * validateStationStatus.
     */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController ctx, boolean isCheckSSID) {
        return acquireSession(server, isCheckSSID, false, ctx, null, false);
    }

    /**
     * Unlike the overload above, this boolean is passed in the updateSession position, not as
     * isCheckSSID.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean isCheckSSID, QBW_CommandResultController ctx) {
        return acquireSession(server, false, isCheckSSID, ctx, null, false);
    }


    public QCL_Session acquireSession(QCL_Server server, boolean isCheckSSID, boolean updateSession, QBW_CommandResultController ctx,
                                                         QBW_SessionManagerConfiguration sessionConfiguration) {
        return acquireSession(server, isCheckSSID, updateSession, ctx, sessionConfiguration, false);
    }

    public QCL_Session acquireSession(QCL_Server server, boolean isCheckSSID, boolean updateSession, QBW_CommandResultController ctx,
                                             QBW_SessionManagerConfiguration sessionConfiguration, boolean forceSessionVerify){
        return acquireSession(server, isCheckSSID, updateSession, ctx, sessionConfiguration, forceSessionVerify, true);
    }

    /**
     * Main entry. Cached sessions for this server are tried newest first, each validated by one of
     * three routes: a forced race over all addresses, a station check plus a time-limited verify
     * on the same domain, or a race when quick IP change is on. Sessions that fail are removed. If
     * none survives, or useOldSession is false, a full login runs and a copy of the newest
     * matching session is returned. An empty QCL_Session means failure, with details on ctx.
     */
    public QCL_Session acquireSession(QCL_Server server, boolean isCheckSSID, boolean updateSession, QBW_CommandResultController ctx,
                                             QBW_SessionManagerConfiguration sessionConfiguration, boolean forceSessionVerify, boolean useOldSession) {
        boolean loginStarted = false;
        String sidListMapKey;

        try{
            // Lazy init: a null configuration here throws from init, and the catch below turns
            // that into an empty session.
            if(!isInited()){
                init(sessionConfiguration);
            }

            if (server != null) {

                // Taken once from the uptime clock, so every cached session's age is measured
                // against the same instant; getVerifiedPeriod is subtracted from it below.
                long validateStartTime = SystemClock.uptimeMillis();
                String serverUid = server.getUniqueID();

                sidListMapKey = getSessiomMapKey(server);

                // Sids that failed validation. They are removed only after the scan has ended.
                ArrayList<String> invalidList = new ArrayList<String>();
                if(ctx != null) {
                    ctx.setStartTime(System.currentTimeMillis());
                }

                LinkedHashMap<String, QCL_Session> sidListMap = null;
                synchronized (mServerUidToSessionsMap) {
                    sidListMap = mServerUidToSessionsMap.get(sidListMapKey);
                    if (sidListMap == null) {
                        sidListMap = new LinkedHashMap<String, QCL_Session>();
                        mServerUidToSessionsMap.put(sidListMapKey, sidListMap);
                    }
                }

                synchronized (sidListMap) {
                    if(useOldSession) {
                        List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                        Collections.reverse(reverseOrderedKeys);

                        for (String key : reverseOrderedKeys) {
                            QCL_Session session = sidListMap.get(key);
                            if (session != null && isUserSessionCreated(server, session) && session.getSid().length() > 0) {

                                // a cloud link session can only be reused with a valid QUTK port
                                boolean qutkPortValid = true;
                                // For a cloud link session whose port fails isQUTKPortValid, a new
                                // mapped port is requested from the session server's init port. A
                                // result above zero is stored on the session and keeps it usable;
                                // otherwise bUserVerified stays false and the session is dropped.
                                if (session.getServer() != null && session.isConnectByCloudlink()) {
                                    qutkPortValid = QBW_LoginHelper.isQUTKPortValid(session.getPortInt());
                                    if (!qutkPortValid) {
                                        int initPort = QBW_LoginHelper.getMappedInitPort(session.getServer(), null);
                                        int newMappedPort = QBW_LoginHelper.getQUTKNewMappedPort(session.getServer().getDeviceId(), initPort);
                                        if (newMappedPort > 0) {
                                            DebugLog.log("get new MappedPort : " + newMappedPort);
                                            session.setPortInt(newMappedPort);
                                            qutkPortValid = true;
                                        }
                                    }
                                }

                                boolean bUserVerified = false;
                                if (qutkPortValid) {
                                    if (forceSessionVerify) {
                                        // A forced verification ignores both the domain and the
                                        // recent-check window and clears both force flags whatever
                                        // the result.
                                        bUserVerified = searchAvailableIpAndUpdateSession(session, server, ctx);
                                        mForceSessionVerify = false;
                                        mForceLogin = false;
                                    } else if (QCL_NetworkCheck.sameDomain(session.getDeviceIP())) {
                                        boolean bStationValid = true;
                                        if (isCheckSSID) {
                                            // A failed station check leaves bUserVerified false,
                                            // so the session is discarded without calling verify.
                                            bStationValid = mAuthAPI.validateStationStatus(session, ctx);
                                        }

                                        if (bStationValid) {
                                            // Truncated to whole seconds: a gap of 180999 ms gives
                                            // 180, which still counts as recent.
                                            int validatePeriod = (int) ((validateStartTime - session.getVerifiedPeriod()) / 1000.0f);
                                            if (!mForceLogin) {
                                                // verified recently, reuse it without asking the NAS
                                                if (validatePeriod <= VERIFY_SESSION_INTERVAL_IN_SECONDS && !mForceSessionVerify) {
                                                    if (ctx != null) {
                                                        ctx.setErrorCode(0);
                                                    }

                                                    if (!session.getServerName().equals(server.getName())) {
                                                        session.setServerName(server.getName());
                                                    }

                                                    session.setServer(server);
                                                    return new QCL_Session(session);
                                                }
                                                // Reached when the window has lapsed or
                                                // mForceSessionVerify is set; only a successful
                                                // verify keeps the session.
                                                bUserVerified = mAuthAPI.verify(session, ctx);
                                                mForceSessionVerify = false;
                                            }
                                            // With mForceLogin set, verify is skipped and
                                            // bUserVerified stays false, so the session is dropped
                                            // and a fresh login follows. The flag is cleared in
                                            // both cases.
                                            mForceLogin = false;
                                        }
                                    } else if (mSupportQuickChangeIp) {
                                        // A different domain without quick IP change skips this
                                        // branch, leaving bUserVerified false so the session is
                                        // discarded.
                                        if(!mForceLogin) {
                                            bUserVerified = searchAvailableIpAndUpdateSession(session, server, ctx);
                                        }
                                        DebugLog.log("180321 - isUserVerified:" + bUserVerified);
                                        mForceSessionVerify = false;
                                        mForceLogin = false;
                                    }
                                }

                                // Invalid sessions are collected and the scan continues, so an
                                // older cached session can still be reused.
                                if (!bUserVerified) {
                                    invalidList.add(session.getSid());
                                    continue;
                                }

                                if (ctx != null) {
                                    ctx.setErrorCode(0);
                                }

                                if (!session.getServerName().equals(server.getName())) {
                                    session.setServerName(server.getName());
                                }

                                // The server is marked as confirmed to be the same NAS before it
                                // is attached to the returned copy.
                                server.setSameNasConfirmSuccess(true);
                                session.setServer(server);
                                return new QCL_Session(session);
                            }
                        }

                        // Removing after the loop keeps the map unchanged while reverseOrderedKeys
                        // is being walked.
                        for (String sidValue : invalidList) {
                            sidListMap.remove(sidValue);
                        }
                        invalidList.clear();
                    }

                    DebugLog.logLoginTimeStart("Login process");
                    loginStarted = true;

                    // With useOldSession false the map is cleared before the new session is
                    // stored, so older sessions are forgotten even when they are still valid.
                    boolean clearSessions = !useOldSession;
                    // The queue lock is taken inside the sid map lock. It serialises logins for
                    // all servers, because mLoginPriorityQueue and hasResponseAddressCount are
                    // shared.
                    synchronized (mLoginPriorityQueue) {
                        createNewSession(server, sidListMap, ctx, updateSession, clearSessions);
                    }
                }

                // once every address has been tried, start over with an empty tried list
                boolean allAddressTried = true;
                // Example: a connect list [A, B] with tried values {A, B} clears the tried list,
                // while {A} alone keeps it; an empty connect list also clears it. An empty tried
                // list lets the next createNewSession try the remembered first-priority address
                // again.
                for (String address : server.getConnectList()) {
                    if (!server.getAlreadytryList().containsValue(address)) {
                        allAddressTried = false;
                        break;
                    }
                }
                if (allAddressTried) {
                    server.cleanAlreadyConnectList();
                }

                boolean isCanceled = false;
                if (ctx != null) {
                    isCanceled = ctx.isCancelled();
                }

                if (!isCanceled) {
                    QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                    QCL_Server curServer = SCNEController.getServer(serverUid);

                    // Same stored-record merge as in the address-item path, so a login result
                    // cannot wipe known addresses from the stored record.
                    if(curServer != null && server.equals(curServer)) {
                        if (!curServer.getDdnsList().isEmpty()) {
                            server.setAllDdnsToList(curServer.getDdnsList());
                        }
                        if (!curServer.getExternalIP().equals("")) {
                            server.setExternalIP(curServer.getExternalIP());
                        }
                        if (server.getLocalIP().size() == 0 && curServer.getLocalIP().size() > 0) {
                            server.setLocalIP(curServer.getLocalIP());
                        }

                        SCNEController.updateServer(serverUid, server);
                    }
                    mServerUidToSessionsMap.put(sidListMapKey, sidListMap);
                    synchronized (sidListMap) {
                        List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                        Collections.reverse(reverseOrderedKeys);

                        for (String key : reverseOrderedKeys) {
                            QCL_Session session = sidListMap.get(key);
                            if (isUserSessionCreated(server, session)) {
                                session.setServer(server);
                                // The toast and broadcast happen only when ctx exists and reports
                                // error 0. Without ctx the session is still returned, but no
                                // change is announced.
                                if(ctx != null && ctx.getErrorCode() == 0 && mContext != null){
                                    showToastInDebugMode("Login with IP:" + session.getServerHost());

                                    String packageName = mContext.getPackageName();
                                    Intent changebroadcast = new Intent("com.lanmetro.base.ui.ConnectionChangedAction." + packageName);
                                    changebroadcast.putExtra("qbu connection changed SERVER", server);
                                    mContext.sendBroadcast(changebroadcast);
                                }
                                return new QCL_Session(session);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }finally{
            // Logs the end only when the login phase began, because a reused session returns
            // before the start marker is written.
            if(loginStarted){
                DebugLog.logLoginTimeEnd("Login process");
            }
        }

        return new QCL_Session();
    }

    private boolean searchAvailableIpAndUpdateSession(QCL_Session session, QCL_Server server, QBW_CommandResultController ctx) throws InterruptedException {
        boolean isUserVerified = false;
        if(server == null){
            return isUserVerified;
        }

        int count = 0;
        boolean hasWANip = false;
        if(server.getExternalIP() != null && !server.getExternalIP().isEmpty()){
            hasWANip = true;
        }
        boolean hasLocalNAS = false;
        if(session != null && session.getServerHost() != null && session.getServerHost().equalsIgnoreCase("127.0.0.1")){
            if(session.getPort() != null && !session.getPort().isEmpty()){
                hasLocalNAS = true;
            }
        }
        // The latch count must match the number of tasks built below. Example: 2 LAN IPs, 1 DDNS
        // name and an external IP give 4, or 5 with a loopback session port.
        count = server.getDdnsList().size() + server.getLocalIP().size();
        if(hasWANip){
            count++;
        }
        if(hasLocalNAS){
            count++;
        }

        List<VerifySessionTask> verifySessionTasks = new ArrayList<VerifySessionTask>();
        final CountDownLatch countDownLatch = new CountDownLatch(count);
        // externalPort holds the port chosen with isExternal false and is used for LAN addresses.
        // internalPort holds the isExternal true port and is used for the external IP and DDNS
        // names.
        int externalPort = getVerifyPort(server, server.getSSL().equals("1"), false);
        int internalPort = getVerifyPort(server, server.getSSL().equals("1"), true);
        VerifySessionTask verifySessionTask;
        if(server.getLocalIP() != null){
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
                verifySessionTask = new VerifySessionTask(countDownLatch, session, entry.getValue(), externalPort);
                verifySessionTasks.add(verifySessionTask);
            }
        }
        if(hasWANip){
            verifySessionTask = new VerifySessionTask(countDownLatch, session, server.getExternalIP(), internalPort);
            verifySessionTasks.add(verifySessionTask);
        }

        if(server.getDdnsList() != null) {
            for (String ddns : server.getDdnsList()) {
                verifySessionTask = new VerifySessionTask(countDownLatch, session, ddns, internalPort);
                verifySessionTasks.add(verifySessionTask);
            }
        }

        // The loopback task uses the session's own port with any leading colon removed, so ":8080"
        // becomes 8080. If the port does not parse, one latch count is released, so the wait is
        // not held for that slot.
        if(hasLocalNAS){
            try {
                String portNum = "";
                if(session.getPort().startsWith(":")){
                    portNum = session.getPort().substring(1);
                }else{
                    portNum = session.getPort();
                }
                DebugLog.log("0824 ping check myQNAPcloud Link!!! > " + portNum);
                verifySessionTask = new VerifySessionTask(countDownLatch, session, session.getServerHost(), Integer.parseInt(portNum));
                verifySessionTasks.add(verifySessionTask);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                countDownLatch.countDown();
            }
        }

        for (int i=0 ; i<verifySessionTasks.size() ; i++){
            verifySessionTask = verifySessionTasks.get(i);
            verifySessionTask.start();
        }

        // Cancelling ctx interrupts every task; each task's interrupt also cancels its private
        // controller, which can stop a verify in progress.
        QBW_CommandResultController.CancelCallback cancelCallback = new QBW_CommandResultController.CancelCallback() {
            @Override
            public void onCancel() {
                DebugLog.log("Cancel all verify session tasks");
                if(verifySessionTasks != null){
                    for (int i=0 ; i<verifySessionTasks.size() ; i++){
                        VerifySessionTask task = verifySessionTasks.get(i);
                        task.interrupt();
                    }
                }
            }
        };
        ctx.addCancelCallback(cancelCallback);

        long time = System.currentTimeMillis();
        int delayTime = 30;//30 sec
        // Returns when every task has counted down, when a verified task drains the latch, or
        // after 30 seconds. The result is not checked, so the tasks are read in every case.
        countDownLatch.await(delayTime, TimeUnit.SECONDS);
        DebugLog.log("0824 Verifying - countDownLatch is over, size:" + count);

        DebugLog.log("0824 - await lock time:" + (System.currentTimeMillis() - time) + ", sid:" + (session != null ? session.getSid() : ""));
        // The first task in list order that is verified and not interrupted wins. Its host, port,
        // device IP and cloud-link version and type move onto the caller's session, and the server
        // records that address and connection type. Every other task is interrupted, which cancels
        // any verify it still has running.
        for (int i=0 ; i<verifySessionTasks.size() ; i++){
            VerifySessionTask task = verifySessionTasks.get(i);
            if(!isUserVerified && task.isUserVerified() && !task.isInterrupted()){
                isUserVerified = true;
                QCL_Session taskSession = task.getVerifiedSession();
                session.setServerHost(taskSession.getServerHost());
                session.setPortInt(taskSession.getPortInt());
                session.setDeviceIP(task.getStrDeviceIP());
                session.setMyQNAPcloudLinkVersion(taskSession.getMyQNAPcloudLinkVersion());
                session.setMyQNAPcloudLinkConnectType(taskSession.getMyQNAPcloudLinkConnectType());
                server.setLastConnectAddr(taskSession.getServerHost());
                server.setLastConnectType(task.getLastConnectedType());

                if(mContext != null){
                    DebugLog.log("0824 - Get new ip with the same sid: " + session.getServerHost());
                    showToastInDebugMode("Only Change IP to:" + session.getServerHost());

                    String packageName = mContext.getPackageName();
                    Intent changeBroadcast = new Intent("com.lanmetro.base.ui.ConnectionChangedAction." + packageName);
                    changeBroadcast.putExtra("qbu connection changed SERVER", server);
                    mContext.sendBroadcast(changeBroadcast);
                }

                // Lets the auth layer refresh its server info for the session's new address.
                if(mAuthAPI != null){
                    mAuthAPI.updateQDKServerInfo(session);
                }
            }else{
                task.interrupt();
            }
        }
        verifySessionTasks.clear();
        // Removed so that later cancellations of ctx no longer reach these finished tasks.
        ctx.removeCancelCallback(cancelCallback);
        return isUserVerified;
    }

    /**
     * One verification of a session copy against one host and port, run on its own thread. Its
     * private controller lets it be cancelled alone without cancelling the caller's request.
     */
    private class VerifySessionTask extends Thread {
        private QCL_Session m_copiedSession = null;
        private boolean m_isUserVerified = false;
        private CountDownLatch m_countDownLatch = null;
        /**
         * Private per task, so interrupting one task cancels only its own verify call.
         */
        private QBW_CommandResultController m_ctx = new QBW_CommandResultController();
        private String strDeviceIP = "";

        public VerifySessionTask(CountDownLatch countDownLatch, QCL_Session copiedSession, String serverHost, int port){
            this.m_countDownLatch = countDownLatch;
            // The copy means setting the host and port here never changes the caller's session
            // until a winner is applied.
            this.m_copiedSession = new QCL_Session(copiedSession);
            this.m_copiedSession.setServerHost(serverHost);
            this.m_copiedSession.setPortInt(port);
        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so super.run() does nothing; the
            // verification below is the task's work.
            super.run();

            try {
                // Records this device's current IP, trying getIPAddress(true) first and falling
                // back to false when that is empty. It becomes the session's device IP if this
                // task wins.
                strDeviceIP = QBW_NetworkUtil.getIPAddress(true);
                if (strDeviceIP.equals("")) {
                    strDeviceIP = QBW_NetworkUtil.getIPAddress(false);
                }

                m_isUserVerified = mAuthAPI.verify(m_copiedSession, m_ctx);
                DebugLog.log("0824 Verifying ip:" + m_copiedSession.getServerHost() +
                        ", m_isUserVerified:" + m_isUserVerified + ", isCanceled:" + m_ctx.isCancelled());
            }catch (Exception ex){
                DebugLog.log(ex.toString());
            }finally {
                // Counts down its own slot in every case. On success it also releases every
                // remaining slot, so the waiting thread wakes at once. Example: with the latch at
                // 4, a first success drops it to 3 and then to 0.
                if(m_countDownLatch != null) {
                    m_countDownLatch.countDown();
                }
                if(m_isUserVerified){
                    long countDownTime = m_countDownLatch.getCount();
                    for (int i=0 ; i<countDownTime ; i++) {
                        m_countDownLatch.countDown();
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            m_ctx.cancel();
        }

        public boolean isUserVerified() {
            return m_isUserVerified;
        }

        public QCL_Session getVerifiedSession(){
            return m_copiedSession;
        }

        public String getStrDeviceIP(){
            return strDeviceIP;
        }

        /**
         * The connection type that verify recorded on the private controller; it is copied onto
         * the server when this task wins.
         */
        public int getLastConnectedType(){
            return m_ctx.getLastConnectIPType();
        }
    }

    /**
     * Picks the port used to verify a session. With auto port off, the user-entered external or
     * internal port is parsed. With auto port on, the server's HTTPS or HTTP port for that side is
     * used when above zero, otherwise the user-entered one. Example: auto port, SSL and an
     * external HTTPS port of 0 fall back to parsing the user-entered external port. parseInt
     * throws NumberFormatException on a non-numeric value.
     */
    private int getVerifyPort(QCL_Server server, boolean isSSL, boolean isExternal){
        int port = -1;
        if(!server.isUseAutoPort()) {
            if(isExternal){
                port = Integer.parseInt(server.getUserInputExternalPort());
            }else{
                port = Integer.parseInt(server.getUserInputInternalPort());
            }
        }else{
            if(isSSL){
                if(isExternal){
                    port = server.getExternalHttpsPort() > 0 ? server.getExternalHttpsPort() : -1;
                }else{
                    port = server.getInternalHttpsPort() > 0 ? server.getInternalHttpsPort() : -1;
                }
            }else{
                if(isExternal){
                    port = server.getExternalHttpPort() > 0 ? server.getExternalHttpPort() : -1;
                }else{
                    port = server.getInternalHttpPort() > 0 ? server.getInternalHttpPort() : -1;
                }
            }

            if(port <= 0){
                if(isExternal){
                    port = Integer.parseInt(server.getUserInputExternalPort());
                }else{
                    port = Integer.parseInt(server.getUserInputInternalPort());
                }
            }
        }
        return port;
    }

    /**
     * Drops one session from its server's map by sid without logging it out. The key is built from
     * the session's own server, so a session with no server uses the empty key. Exceptions are
     * logged.
     */
    public void removeSession(QCL_Session session) {
        if (session != null) {
            try {
                LinkedHashMap<String, QCL_Session> sidListMap = mServerUidToSessionsMap.get(getSessiomMapKey(session.getServer()));
                if (sidListMap != null) {
                    sidListMap.remove(session.getSid());
                    // The entry is put back even when it is now empty; unlike releaseSession, this
                    // method never removes the server's entry.
                    mServerUidToSessionsMap.put(getSessiomMapKey(session.getServer()), sidListMap);
                }
            } catch (Exception exception) {
                DebugLog.log(exception);
            }
        }
    }
    
    /**
     * Forgets every cached session of one server without logging any of them out; an unknown or
     * empty entry is left alone.
     */
    public void removeAllSession(QCL_Server server) {
        if (server == null) {
            return;
        }

        try {
            LinkedHashMap<String, QCL_Session> sidListMap = mServerUidToSessionsMap.get(getSessiomMapKey(server));
            if (sidListMap == null || sidListMap.size() == 0) {
                return;
            }

            sidListMap.clear();
            mServerUidToSessionsMap.remove(getSessiomMapKey(server));
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Clears all cached sessions for every server without logging out and returns SUCCESS in every
     * case.
     */
    public int removeAll( QBW_CommandResultController ctx) {
        try{

            for (Map.Entry<String, LinkedHashMap<String, QCL_Session>> serverEntry : mServerUidToSessionsMap.entrySet() ) {
                LinkedHashMap<String, QCL_Session> sidListMap = serverEntry.getValue();
                sidListMap.clear();
            }
            if(mServerUidToSessionsMap != null) {
                mServerUidToSessionsMap.clear();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return SUCCESS;
    }

    public int removeAllQUTK() {
        String checkKey = "";
        synchronized (mServerUidToSessionsMap) {
            try{

                for (Map.Entry<String, LinkedHashMap<String, QCL_Session>> serverEntry : mServerUidToSessionsMap.entrySet() ) {
                    checkKey = "";
                    LinkedHashMap<String, QCL_Session> sidListMap = serverEntry.getValue();
                    if(sidListMap != null) {
                        synchronized (sidListMap) {
                            List<String> reverseOrderedKeys = new ArrayList<String>( sidListMap.keySet() );
                            DebugLog.log("201126 1 - reverseOrderedKeys size:" + reverseOrderedKeys.size());
                            Collections.reverse(reverseOrderedKeys);
                            QCL_Session checkSession = null;
                            
                            for (String key : reverseOrderedKeys) {
                                try {
                                    
                                    checkSession = sidListMap.get(key);
                                    if(checkSession != null) {
                                        DebugLog.log("201126 1 - getServerHost:" + checkSession.getServerHost());
                                    }
                                    if(checkSession != null && checkSession.getServerHost() != null
                                            && checkSession.getServerHost().equals("127.0.0.1")) {
                                        // checkKey keeps the unique ID of the last server in this
                                        // entry that lost a loopback session.
                                        checkKey = checkSession.getServer().getUniqueID();
                                        sidListMap.remove(checkSession.getSid());
                                        DebugLog.log("201126 1 - remove it ");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    
                    // When at least one loopback session was removed from this entry, the inner
                    // map is also put under that server's unique ID.
                    if(!TextUtils.isEmpty(checkKey)){
                        mServerUidToSessionsMap.put(checkKey, sidListMap);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return SUCCESS;
    }

    /**
     * Logs one session out on the NAS and forgets it. The qsync logout runs first when a qsync sid
     * exists, then the main logout; the server's entry is removed once it is empty. Returns
     * INVALID_PARAM for a null server and NOT_FOUND when no entry or no matching sid exists. It
     * locks the manager instance, not the sid map.
     */
    public synchronized int releaseSession(QCL_Server server, QCL_Session session, QBW_CommandResultController ctx){
        if(server == null){
            return INVALID_PARAM;
        }

        LinkedHashMap<String, QCL_Session> sidListMap = mServerUidToSessionsMap.get(getSessiomMapKey(server));
        if(sidListMap == null || sidListMap.size() == 0){
            return NOT_FOUND;
        }

        QCL_Session releaseSession = sidListMap.get(session.getSid());

        if(releaseSession == null){
            return NOT_FOUND;
        }
        if(releaseSession.getQsyncSid() != null && releaseSession.getQsyncSid().length() > 0){
            mAuthAPI.qsyncLogout(releaseSession, ctx);
        }
        if(releaseSession.getSid() != null){
            mAuthAPI.logout(releaseSession, ctx);
        }

        sidListMap.remove(releaseSession.getSid());
        if(sidListMap.size() == 0){
            mServerUidToSessionsMap.remove(getSessiomMapKey(server));
        }

        return SUCCESS;

    }

    /**
     * Logs out every cached session of one server, newest first, with a qsync logout before the
     * main one when a qsync sid exists. The entry is then cleared and removed whatever the logout
     * results were.
     */
    public int releaseAllSessions(QCL_Server server, QBW_CommandResultController ctx){
        if(server == null){
            return INVALID_PARAM;
        }

        LinkedHashMap<String, QCL_Session> sidListMap = mServerUidToSessionsMap.get(getSessiomMapKey(server));
        if(sidListMap == null || sidListMap.size() == 0){
            return NOT_FOUND;
        }

        synchronized (sidListMap) {
            List<String> reverseOrderedKeys = new ArrayList<String>( sidListMap.keySet() );
            Collections.reverse(reverseOrderedKeys);

            for (String key : reverseOrderedKeys) {

                QCL_Session releaseSession = sidListMap.get(key);
                if (releaseSession != null && releaseSession.getQsyncSid() != null
                        && releaseSession.getQsyncSid().length() > 0) {
                    mAuthAPI.qsyncLogout(releaseSession, ctx);

                }
                if (releaseSession != null && releaseSession.getSid() != null
                        && releaseSession.getSid().length() > 0) {

                    mAuthAPI.logout(releaseSession, ctx);
                }
            }
        }

        sidListMap.clear();
        mServerUidToSessionsMap.remove(getSessiomMapKey(server));

        return SUCCESS;
    }

    /**
     * Logs out every session of every server under the outer lock, then empties the whole
     * registry; it returns SUCCESS in every case.
     */
    public int releaseAll(QBW_CommandResultController ctx){
        synchronized (mServerUidToSessionsMap) {
            for (Map.Entry<String, LinkedHashMap<String, QCL_Session>> serverEntry : mServerUidToSessionsMap.entrySet()) {
                LinkedHashMap<String, QCL_Session> sidListMap = serverEntry
                        .getValue();
                synchronized (sidListMap) {
                    List<String> reverseOrderedKeys = new ArrayList<String>(sidListMap.keySet());
                    Collections.reverse(reverseOrderedKeys);

                    for (String key : reverseOrderedKeys) {
                        QCL_Session releaseSession = sidListMap.get(key);
                        if (releaseSession != null && releaseSession.getQsyncSid() != null
                                && releaseSession.getQsyncSid().length() > 0) {

                            mAuthAPI.qsyncLogout(releaseSession, ctx);
                        }
                        if (releaseSession != null && releaseSession.getSid() != null
                                && releaseSession.getSid().length() > 0) {

                            mAuthAPI.logout(releaseSession, ctx);

                        }
                    }
                }

                sidListMap.clear();
            }
        }
        mServerUidToSessionsMap.clear();

        return SUCCESS;
    }

    /**
     * Adds or replaces a session under its sid, but only when the server already has a non-empty
     * entry. Otherwise it returns NOT_FOUND and stores nothing.
     */
    public synchronized int updateSession(QCL_Server server, QCL_Session session){
        if(server == null){
            return INVALID_PARAM;
        }

        LinkedHashMap<String, QCL_Session> sidListMap = mServerUidToSessionsMap.get(getSessiomMapKey(server));
        if(sidListMap == null || sidListMap.size() == 0){
            return NOT_FOUND;
        }

        sidListMap.put(session.getSid(), session);
        
        return SUCCESS;
    }


    private boolean isUserSessionCreated(QCL_Server server, QCL_Session session){
        if(server == null) {
            return false;
        }
        if(session == null){
            return false;
        }
        if(!server.getUsername().equals(session.getUsername())){
            return false;
        }
        if(!server.getPassword().equals(session.getPassword())){
            return false;
        }
        if(server.getSSL().equals("1") && session.getSSL().equals("http://")){
            return false;
        }
        if(server.getSSL().equals("0") && session.getSSL().equals("https://")){
            return false;
        }
        QCL_Server sessionServer = session.getServer();
        if(sessionServer == null){
            return false;
        }
        if(!server.equals(sessionServer)){
            return false;
        }

        return true;
    }

    /**
     * Logs in through one given address item. For a cloud-link item with OEM type 1, a vlink
     * controller is fetched if ctx lacks one, then a mapped port is requested and the item is
     * rewritten to use it. Other items are expanded by getLoginList. The list is probed and logged
     * in to through the shared queue, and a successful session is stored in sidListMap, which is
     * cleared first when updateSession is true.
     */
    private QCL_Session createNewSession(QCL_Server server, QCL_IPInfoItem capiInfoItem, LinkedHashMap<String, QCL_Session> sidListMap, QBW_CommandResultController ctx, boolean updateSession) {
        QCL_Session newSession = new QCL_Session();

        QCL_Session newSessionTemp = newSession;
        ArrayList<QCL_IPInfoItem> connectList = new ArrayList<QCL_IPInfoItem>();

        Boolean isCallByUI = false;
        if(ctx != null){
            isCallByUI = ctx.isCallByUi();
        }

        if (sidListMap != null) {

            DebugLog.logLoginTimeStart("Login process :" + capiInfoItem.getAddress());
            if(buildOemType == 1) {
                String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                
                // This path reads the vlink controller from ctx, so it needs a non-null ctx.
                if(capiInfoItem.isConnectByCloudLink()) {
                    // A cloud lookup runs only when ctx holds no controller with a non-empty vlink
                    // ID and the server has a cloud device name.
                    if ((ctx.getVlinkController() == null || ctx.getVlinkController().getCloudDeviceConnectionInfo() == null  ||ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() <= 0)
                            && vlinkDeviceName != null && vlinkDeviceName.length() > 0) {
                        // get ctx running vlink
                        DebugLog.logLoginTimeStart("Get Cloud info");
                        VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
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
                            ctx.setVlinkController(vlinkController);
                        }
                    }

                    if (ctx.getVlinkController() != null) {
                        // The controller's device ID is stored on the server before the mapped
                        // init port is worked out from that server.
                        server.setDeviceId(ctx.getVlinkController().getSearchDeviceId());
                    }
                    int initPort = QBW_LoginHelper.getMappedInitPort(server, ctx.getVlinkController());
                    
                    DebugLog.log("createNewSession2 getMappedInitPort: " + initPort);

                    if (ctx.getVlinkController() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo() != null &&
                            ctx.getVlinkController().getCloudDeviceConnectionInfo().isConnectByQUTK()) {
                        DebugLog.logLoginTimeStart("QUTK");
                        QCL_CloudLinkConnectInfo connectInfo = CloudAPIController.getInstance()
                                .getSession(mContext,
                                        ctx.getVlinkController().getSearchDeviceId(),
                                        ctx.getVlinkController().getAccessToken(),
                                        initPort,
                                        server.getUniqueID(),
                                        isCallByUI);

                        DebugLog.logLoginTimeEnd("QUTK");
                        // Only a mapped port above zero produces an address: the item and the
                        // server take version 2, the connect type and the port. Otherwise
                        // connectList stays empty and an empty session is returned.
                        if (connectInfo != null && connectInfo.getMappedPortInt() > 0) {
                            server.setVlinkId(ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId());
                            server.setMappedLocalPort(connectInfo.getMappedPortInt());
                            server.setMyQNAPcloudLinkVersion(2);
                            server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());

                            capiInfoItem.setMyQNAPcloudLinkVersion(2);
                            capiInfoItem.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                            capiInfoItem.setPort(Integer.toString(connectInfo.getMappedPortInt()));

                            connectList.add(capiInfoItem);
                        }
                    }
                }else{
                    // Non-cloud items expand into getLoginList's list for that item: a pending
                    // redirect target first, then the item on the user-entered or auto-chosen
                    // ports.
                    connectList = getLoginList(server, null, false, capiInfoItem, ctx);
                }
            }
            else {
                connectList = getLoginList(server, null, false, capiInfoItem, ctx);
            }

            // Nothing to try, for example a cloud-link item that got no mapped port. An empty
            // session is returned and ctx's error code is left as it was.
            if (connectList.size() == 0) {

                return newSessionTemp;
            }

            if(ctx != null && ctx.isCancelled()) {

                return newSessionTemp;
            }

            int timeOut = LAN_WAIT_TIME;//sec
            int connectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
            // Connective type 3 doubles the probe timeout from 6 to 12 seconds.
            if(connectiveType == 3){
                timeOut = INTERNET_WAIT_TIME;//sec
            }

            // The queue lock is held across probing and processing, so no other login clears the
            // queue or the counter during this round.
            synchronized (mLoginPriorityQueue) {
            int addressCount = connectList.size();
            // Starts a probe thread for each address and returns at once; answers arrive in
            // mLoginPriorityQueue. The fresh controller passed as ctxTemp2 is not cancelled
            // anywhere in this class.
            putValidAddressToQueue(server, connectList, timeOut, false, ctx, new QBW_CommandResultController());

            VlinkController1_1 vlinController = null;
            if(buildOemType == 1) {
                if (ctx != null && ctx.getVlinkController() != null) {
                    vlinController = ctx.getVlinkController();
                }
            }

            // addressCount was taken before probing started; processQueueTask compares it with
            // hasResponseAddressCount to tell when every probe has answered.
            newSessionTemp = processQueueTask(server, vlinController, connectiveType, timeOut, addressCount, ctx);

            // Emptied before the lock is released, so the next round starts from zero.
            mLoginPriorityQueue.clear();
            hasResponseAddressCount = 0;
            }

            synchronized (sidListMap) {
                if (newSessionTemp != null && newSessionTemp.getSid().length() > 0) {
                    newSession = newSessionTemp;

                    QCL_Server newServer = newSession.getServer();
                    if (newServer != null) {

                        QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                        // After a successful login the default-port retry is switched off, both on
                        // the server objects in memory and in the stored record.
                        newServer.setTryDefaultPort(false);
                        server.setTryDefaultPort(false);
                        SCNEController.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                    }

                    fillXForwardIpFromCloud(newSession, ctx.getVlinkController());
                }

                DebugLog.log("createNewSession2 QBW_SessionManager.login end");
                // A login or HTTP request error ends the step with the code mapped by
                // convertSpecialErrorcode, and nothing is stored.
                if (checkLoginError(ctx.getErrorCode()) || checkhttpRequestError(ctx.getErrorCode())) {
                    ctx.setErrorCode(convertSpecialErrorcode(server, ctx.getErrorCode()));
                } else {
                    if(ctx != null && ctx.isCancelled()) {
                        return newSessionTemp;
                    }
                    // Code 13 is read before the qsync step resets ctx and is written back
                    // afterwards, so a 13 from the login survives the reset.
                    boolean isLoginSuccess = ctx != null ? (ctx.getErrorCode() != 13) : true;

                    if (newSession != null && newSession.getSid().length() > 0) {

                        if (ctx != null && ctx.isCancelled()) {
                            return newSession;
                        }

                        // When validNASFWversion accepts the firmware against "4.0.0" and the code
                        // is not 13, ctx is reset to 0 and a qsync sid is fetched for the session.
                        if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion()) && isLoginSuccess) {
                            if (ctx != null) {
                                ctx.reset();
                                ctx.setErrorCode(0);
                            }
                            mAuthAPI.getQsyncSid(newSession, ctx);
                        }

                        if(!isLoginSuccess){
                            ctx.setErrorCode(13);
                        }

                        if(updateSession) {
                            sidListMap.clear();
                        }
                        sidListMap.put(newSession.getSid() , newSession);
                    }
                }
            }
        }

        return newSessionTemp;
    }

    /**
     * Runs one step of two-step verification, or a security login when info is given, with no
     * address probing: the IP info list passed to the auth API is null. The result is kept in
     * sessionTwoStep and stored in sidListMap only when it has a sid, no login or HTTP error
     * occurred and ctx was not cancelled.
     */
    private QCL_Session createNewSessionTwoStepVerification(QCL_Server server, LinkedHashMap<String, QCL_Session> sidListMap, QBW_CommandResultController ctx, int stepMode, QBW_SecurityLoginInfo info){
        DebugLog.log("createNewSessionTwoStepVerification");

        if (sidListMap == null) {

            return sessionTwoStep;
        }

        DebugLog.log("createNewSessionTwoStepVerification ctx.isCancelled() = " + ctx.isCancelled());
        if(ctx != null && ctx.isCancelled()) {

            return sessionTwoStep;
        }

        DebugLog.log("createNewSessionTwoStepVerification QBW_SessionManager.login start");
        synchronized (sidListMap) {

            VlinkController1_1 vlinController = null;
            if (buildOemType == 1) {
                if (ctx != null && ctx.getVlinkController() != null) {
                    vlinController = ctx.getVlinkController();
                }
            }

            if (ctx != null) {
                // Reset before the call, so the codes read afterwards come from this step only.
                ctx.reset();
            }

            if(info == null) {
                sessionTwoStep = mAuthAPI.loginTwoStepVerification(
                        new QBW_AuthInfo.Builder(mContext)
                                .setServer(server)
                                .setIPInfoList(null)
                                .setLoginStatusListener(mStatusListener)
                                .setVlinkController(vlinController)
                                .setCheckUrl(false)
                                .build(),
                        ctx,
                        stepMode
                );
            }else{
                sessionTwoStep = mAuthAPI.loginWithSecurityLogin(
                        new QBW_AuthInfo.Builder(mContext)
                                .setServer(server)
                                .setIPInfoList(null)
                                .setLoginStatusListener(mStatusListener)
                                .setVlinkController(vlinController)
                                .setCheckUrl(false)
                                .build(),
                        info,
                        ctx
                );
            }

            DebugLog.log("sessionTwoStep = " + sessionTwoStep);
            DebugLog.log("createNewSession2 QBW_SessionManager.login end");

            // Passing no item copies the last cloud-link version and type recorded on ctx onto a
            // cloud-link session.
            updateMyqnapcloudlinkVersionType(sessionTwoStep, null, ctx);
            if (sessionTwoStep != null && sessionTwoStep.getSid().length() > 0) {

                QCL_Server newServer = sessionTwoStep.getServer();
                if (newServer != null) {

                    QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                    newServer.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    SCNEController.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                }

                fillXForwardIpFromCloud(sessionTwoStep, ctx.getVlinkController());
            }

            // Login and HTTP request errors return the session unstored, after mapping the code
            // through convertSpecialErrorcode.
            if (checkLoginError(ctx.getErrorCode()) || checkhttpRequestError(ctx.getErrorCode())) {
                ctx.setErrorCode(convertSpecialErrorcode(server, ctx.getErrorCode()));
                return sessionTwoStep;
            }

            if(ctx != null && ctx.isCancelled()) {

                return sessionTwoStep;
            }
            boolean isLoginSuccess = ctx != null ? (ctx.getErrorCode() != 13) : true;

            if (sessionTwoStep != null && sessionTwoStep.getSid().length() > 0) {

                if(ctx != null && ctx.isCancelled()) {
                    return sessionTwoStep;
                }

                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", sessionTwoStep.getFirmwareVersion()) && isLoginSuccess) {
                    if (ctx != null) {
                        ctx.reset();
                        ctx.setErrorCode(0);
                    }
                    mAuthAPI.getQsyncSid(sessionTwoStep, ctx);
                }

                if(!isLoginSuccess) {
                    ctx.setErrorCode(13);
                }

                sidListMap.put(sessionTwoStep.getSid() , sessionTwoStep);
            }
        }
        return sessionTwoStep;
    }

    /**
     * Tries only the address class the server remembers as its first priority. 1 uses the LAN IPs
     * (only on connective type 2), or the host if checkIsLanExternalIP accepts it. 7 uses the DDNS
     * names, 2 the external IP, 4 the cloud link through a mapped port, and 0 the host. Items are
     * appended to the caller's connectList and logged in with a single auth call over the whole
     * list. Returns null when nothing was added or the cloud lookup was cancelled.
     */
    private QCL_Session connectFirstPriority(QCL_Server server, VlinkController1_1 vlinkController, ArrayList<QCL_IPInfoItem> connectList, QBW_CommandResultController ctx){

        int loginFirstPriority = server.getLoginFirstPriority();
        Boolean isCallByUI = false;
        if(ctx != null){
            isCallByUI = ctx.isCallByUi();
        }

        String host = server.getHost();
        if(buildOemType == 1) {
            if (!host.isEmpty()) {
                host = QCL_QNAPCommonResource.getFullHostName(server);
            }
        }

        QBW_LoginHelper.PortInfo portInfo = QBW_LoginHelper.getPortInfo(server, vlinkController == null ? ctx.getVlinkController() : vlinkController);
        // Without port info, both the internal and the external port fall back to the server's
        // single port.
        String internalPortString = (portInfo != null) ? portInfo.getInternalPort() : server.getPort();
        String externalPortString = (portInfo != null) ? portInfo.getExternalPort() : server.getPort();
        VlinkController1_1 vlinController = vlinkController;
        QCL_Session newSession = null;
        if (loginFirstPriority == 1) { // LAN


            boolean hasWANip = false;

            // Set LAN IP
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {

                String lanIP = entry.getValue();
                // LAN IPs are added only on connective type 2, and hasWANip then records that at
                // least one LAN IP was added.
                if (QCL_NetworkCheck.getConnectiveType(mContext) == 2) {

                    if(server.isUseAutoPort()) {
                        connectList.add(new QCL_IPInfoItem(lanIP, internalPortString, -1,
                                1, 1, true, false));
                    }else{
                        connectList.add(QCL_LoginUtil.getConnetItem(server, host, lanIP, true,
                                1, true));
                    }

                    hasWANip = true;
                }
            }

            // The host is added as a LAN item only when no LAN IP was added and
            // checkIsLanExternalIP accepts the host.
            if (!hasWANip && QCL_QNAPCommonResource.checkIsLanExternalIP(host)) {

                if(server.isUseAutoPort()) {
                    connectList.add(new QCL_IPInfoItem(host, internalPortString, -1,
                            1, 1, true, false));
                }else{
                    connectList.add(QCL_LoginUtil.getConnetItem(server, host, host, true,
                            1, true));
                }
            }
        } else if (loginFirstPriority == 7) { // DDNS
            for (String ddns : server.getDdnsList()) {

                if(server.isUseAutoPort()) {
                    connectList.add(new QCL_IPInfoItem(ddns, externalPortString, -1,
                            7, 2, true, false));
                }else{
                    connectList.add(QCL_LoginUtil.getConnetItem(server, host, ddns, true,
                            7, false));
                }
            }
        } else if (loginFirstPriority == 2) { // WAN

            if(server.isUseAutoPort()) {
                connectList.add(new QCL_IPInfoItem(server.getExternalIP(), externalPortString, -1,
                        2, 2, true, false));
            }else{
                connectList.add(QCL_LoginUtil.getConnetItem(server, host, server.getExternalIP(), true,
                        2, false));
            }

        } else if(loginFirstPriority == 4){
            if(buildOemType == 1) {
                // The same literal host is matched in putValidAddressToQueue and added by
                // getLoginList to mark the cloud-link item.
                String cloudLinkHost = "my_qnap_cloud_link";

                QCL_IPInfoItem cloudIpInfoItem = new QCL_IPInfoItem(cloudLinkHost, "",
                        -1, 4, 3, true, false);

                DebugLog.logLoginTimeStart("Get Cloud info");
                vlinController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
                        new QBW_VlinkInfoConfiguration.Builder()
                                .setServer(server)
                                .setLoginStatusListener(mStatusListener)
                                .setContext(mContext)
                                .build(),
                        ctx,
                        true
                );
                DebugLog.logLoginTimeEnd("Get Cloud info");

                if (vlinController != null) {
                    server.setDeviceId(vlinController.getSearchDeviceId());
                }

                if (vlinController != null) {
                    server.setDeviceId(vlinController.getSearchDeviceId());
                }

                // Cancellation is checked after the cloud lookup, returning null before any
                // mapped-port request or login.
                if (ctx != null && ctx.isCancelled()) {
                    return newSession;
                }

                if (vlinController != null) {
                    ctx.setVlinkController(vlinController);
                }
                int initPort = QBW_LoginHelper.getMappedInitPort(server, vlinController);
                
                DebugLog.log("connectFirstPriority getMappedInitPort: " + initPort);

                if (vlinController != null && vlinController.getCloudDeviceConnectionInfo() != null &&
                        vlinController.getCloudDeviceConnectionInfo().isConnectByQUTK()) {

                    DebugLog.logLoginTimeStart("QUTK");
                    QCL_CloudLinkConnectInfo connectInfo = CloudAPIController.getInstance()
                            .getSession(mContext,
                                    vlinController.getSearchDeviceId(),
                                    vlinController.getAccessToken(),
                                    initPort,
                                    server.getUniqueID(),
                                    isCallByUI);
                    DebugLog.logLoginTimeEnd("QUTK");

                    if (connectInfo != null && connectInfo.getMappedPortInt() > 0) {
                        server.setVlinkId(vlinController.getCloudDeviceConnectionInfo().getVlinkId());
                        server.setMappedLocalPort(connectInfo.getMappedPortInt());
                        server.setMyQNAPcloudLinkVersion(2);
                        server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());

                        cloudIpInfoItem.setMyQNAPcloudLinkVersion(2);
                        cloudIpInfoItem.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                        cloudIpInfoItem.setPort(Integer.toString(connectInfo.getMappedPortInt()));

                        connectList.add(cloudIpInfoItem);
                    }
                }
            }
        } else if(loginFirstPriority == 0) { //host
            if(server.isUseAutoPort()) {
                connectList.add(new QCL_IPInfoItem(host, server.getPort(), -1, 0, 1, true, false));
            }else{
                connectList.add(QCL_LoginUtil.getConnetItem(server, host, host, true, 0, false));
            }
        }

        // All items go to one login call; when nothing was added, newSession stays null.
        if(connectList.size() > 0){
            newSession = mAuthAPI.login(
                    new QBW_AuthInfo.Builder(mContext)
                            .setServer(server)
                            .setVlinkController(vlinController)
                            .setIPInfoList(connectList)
                            .setLoginStatusListener(mStatusListener)
                            .setCheckUrl(false).build(),
                    ctx);
            // The version and type are taken from the first item, because only one login call
            // covers the whole list.
            updateMyqnapcloudlinkVersionType(newSession, connectList.get(0), ctx);

            if(newSession != null && newSession.getSid().length() > 0){

                QCL_Server newServer = newSession.getServer();
                if(newServer != null) {

                    QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                    newServer.setTryDefaultPort(false);
                    server.setTryDefaultPort(false);
                    SCNEController.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                }

                fillXForwardIpFromCloud(newSession, ctx.getVlinkController());
            }
        }

        return newSession;
    }


    /**
     * be careful after this function call, ctx could save new QCLVlcontroller
     */
    private QCL_Session createNewSession(QCL_Server server, LinkedHashMap<String, QCL_Session> sidListMap,
                                                                QBW_CommandResultController ctx, boolean updateSession, boolean clearSessions) {

        // Runs the full login. When no address has been tried yet and the server remembers a first
        // priority, that priority is tried alone first. If it gives no session without a login
        // error, every candidate is probed and the fastest responder logged in. With OEM type 1, a
        // retry follows when cloud info brought new IPs or ports. A session is stored in
        // sidListMap, which is cleared first when clearSessions is true.
        QCL_Session newSession = new QCL_Session();

        QCL_Session newSessionTemp = newSession;

        if(ctx != null){
            if (ctx.isCancelled()) {
                return newSessionTemp;
            }
        } else {
            // A missing ctx is replaced by a local controller, so the steps below can always read
            // error codes and cloud state from it.
            ctx = new QBW_CommandResultController();
        }

        if (sidListMap == null) {
            return newSessionTemp;
        }

        VlinkController1_1 vlinkControllerTemp = null;
        synchronized (sidListMap) {

            ArrayList<QCL_IPInfoItem> connectList = new ArrayList<QCL_IPInfoItem>();
            vlinkControllerTemp = null;
            if(buildOemType == 1) {
                vlinkControllerTemp = ctx.getVlinkController();
            }
            // Reset under the sid map lock; on the main acquireSession path the caller already
            // holds the queue lock here.
            mLoginPriorityQueue.clear();
            hasResponseAddressCount = 0;

            if(server.getAlreadytryList().size() == 0 && server.isRememberLoginFirstPriority()){ //try first loginFirstPriority
                DebugLog.log("createNewSession - connectFirstPriority");
                newSessionTemp = connectFirstPriority(server, vlinkControllerTemp, connectList, ctx);

                if (ctx != null && ctx.isCancelled()) {
                    return newSessionTemp;
                }
                // Goes on when the first-priority attempt returned null or ended without a login
                // or HTTP request error. A login error ends the whole process at once with its
                // mapped code.
                if(newSessionTemp == null || (!checkLoginError(ctx.getErrorCode()) && !checkhttpRequestError(ctx.getErrorCode()))) {

                    boolean isLoginSuccess = ctx != null ? (ctx.getErrorCode() != 13) : true;

                    if (ctx != null && ctx.isCancelled()) {
                        return newSessionTemp;
                    }

                    if (newSessionTemp != null && newSessionTemp.getSid().length() > 0) {

                        newSession = newSessionTemp;

                        if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion())) {
                            if (isLoginSuccess && ctx != null) {
                                ctx.reset();
                                ctx.setErrorCode(0);
                            }
                            mAuthAPI.getQsyncSid(newSession, ctx);
                        }

                        if(!isLoginSuccess){
                            ctx.setErrorCode(13);
                        }

                        if(clearSessions) {
                            sidListMap.clear();
                        }
                        sidListMap.put(newSession.getSid(), newSession);

                        return newSessionTemp;
                    }else{
                        // Keeps any controller the first-priority cloud lookup stored on ctx, so
                        // the full address run can use it.
                        if(buildOemType == 1) {
                            if (ctx.getVlinkController() != null && vlinkControllerTemp == null) {
                                vlinkControllerTemp = ctx.getVlinkController();
                            }
                        }
                    }

                }else {
                    ctx.setErrorCode(convertSpecialErrorcode(server, ctx.getErrorCode()));

                    return newSessionTemp;
                }
            }

            if(ctx != null && ctx.isCancelled()) {
                return newSessionTemp;
            }

            DebugLog.log("prepareConnectList start");

            if(DebugLog.getEnable() && mStatusListener != null){
                mStatusListener.notifyConnectionTypeChange("prepare Connect List");
            }

            if (ctx != null) {
                // Cleared, so only this round's cloud lookup can mark new IPs for retryLogin to
                // act on.
                ctx.setGetNewIPs(false);
            }

            // connectLocal false: the full candidate list is probed, including DDNS names, the
            // cloud-link item and the external IP.
            newSessionTemp = getValidSession(server, vlinkControllerTemp, false, true, ctx);

            mLoginPriorityQueue.clear();
            hasResponseAddressCount = 0;
            // isReturnNow is set by processQueueTask on cancel, redirect, certificate failure or a
            // login error; the result is returned without being stored.
            if (ctx != null && ctx.isReturnNow()) {
                return newSessionTemp;
            }

            // retry with the cloud link information
            if(buildOemType == 1) {

                int connectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
                if (ctx.getVlinkController() != null && vlinkControllerTemp == null) {
                    vlinkControllerTemp = ctx.getVlinkController();
                }

                // No session yet and the server has a cloud device name: retryLogin logs in again
                // only if the cloud lookup brought new addresses or ports.
                if (newSessionTemp == null || newSessionTemp.getSid().length() <= 0) {
                    String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
                    if(vlinkDeviceName != null && vlinkDeviceName.length() > 0) {// get vlink ctx
                        newSessionTemp = retryLogin(server, vlinkControllerTemp, false, false, ctx);
                        if(ctx.isReturnNow()){
                            return newSessionTemp;
                        }

                    }else{
                        DebugLog.log("second run no vlinkHostName");
                    }
                } else if (connectiveType == 2
                        && server.getLastConnectAddr() != null
                        && !server.getLastConnectAddr().isEmpty()
                        && server.getLastConnectAddr().equals("127.0.0.1")) { //vlink local

                    QCL_Session vlinkSession = new QCL_Session();
                    int errorCode = ctx.getErrorCode();
                    vlinkSession = retryLogin(server, vlinkControllerTemp, true, false, ctx);
                    if(ctx.isReturnNow()){
                        return vlinkSession;
                    }

                    if(vlinkSession != null && vlinkSession.getSid().length() > 0) {
                        newSessionTemp = vlinkSession;
                    }else{
                        ctx.setErrorCode(errorCode);
                    }
                }
            }

            DebugLog.log("finish login process ========================================!!!");

            boolean isLoginSuccess = ctx != null ? (ctx.getErrorCode() != 13) : true;

            // With no session, a 144 is turned into 3 before returning.
            if (newSessionTemp == null || newSessionTemp.getSid().length() <= 0) {
                if(ctx != null) {
                    ctx.setErrorCode(convertPWerror(ctx.getErrorCode(), ctx.getErrorCodeTemp()));
                }

            }else{
                if (ctx != null && ctx.isCancelled()) {
                    return newSessionTemp;
                }

                newSession = newSessionTemp;
                if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", newSession.getFirmwareVersion())) {
                    if(isLoginSuccess && ctx != null){
                        ctx.reset();
                        ctx.setErrorCode(0);
                    }
                    mAuthAPI.getQsyncSid(newSession, ctx);
                }
                // clearSessions true keeps only the new session in the map.
                if(clearSessions) {
                    sidListMap.clear();
                }

                sidListMap.put(newSession.getSid(), newSession);
            }

            return newSessionTemp;
        }
    }


    /**
     * Logs in again only when something changed: ctx.isGetNewIPs() was set by a cloud lookup, or,
     * with auto port and OEM type 1, checkPortChange found ports that differ from those
     * getLoginList last used. Otherwise it returns an empty session without any network call.
     */
    private QCL_Session retryLogin(QCL_Server server, VlinkController1_1 vlinkControllerTemp, boolean connectLocal, boolean tryDefault, QBW_CommandResultController ctx) {
        QCL_Session newSession = new QCL_Session();

        boolean newPort = false;
        if(server.isUseAutoPort()) {
            if (buildOemType == 1) {
                newPort = checkPortChange(server, vlinkControllerTemp, ctx);
            }
        }
        if (ctx.isGetNewIPs() || newPort) {
            newSession = getValidSession(server, vlinkControllerTemp, connectLocal, tryDefault, ctx);
        }
        return newSession;
    }

    /**
     * Works out internal and external ports again and compares them with the ports getLoginList
     * recorded on ctx. Auto port off uses the user-entered ports. Auto port on prefers the cloud
     * info's SSL or plain ports above zero, then the server's own, and falls back to the
     * user-entered ports when the result is not above zero. Example: ctx holds internal "8080" and
     * cloud info gives internal SSL port 443 on an SSL server, so "443" differs and the result is
     * true.
     */
    private boolean checkPortChange(QCL_Server server, VlinkController1_1 vlinkControllerTemp, QBW_CommandResultController ctx) {
        String interPort = server.getPort();
        String externPort = server.getPort();

        if(!server.isUseAutoPort()){
            interPort = server.getUserInputInternalPort();
            externPort = server.getUserInputExternalPort();
        }else {
            if (buildOemType == 1) {
                // Without a passed controller, one on ctx that has a vlink ID is reused; otherwise
                // cloud info is fetched and stored on ctx.
                if (vlinkControllerTemp == null) {
                    if (ctx.getVlinkController() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo() != null &&
                            ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0) {
                        vlinkControllerTemp = ctx.getVlinkController();
                    } else {
                        // get ctx running vlink
                        DebugLog.logLoginTimeStart("Get Cloud info");
                        ctx.setVlinkController(QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
                                new QBW_VlinkInfoConfiguration.Builder()
                                        .setServer(server)
                                        .setLoginStatusListener(mStatusListener)
                                        .setContext(mContext)
                                        .build(),
                                ctx,
                                true
                        ));
                        DebugLog.logLoginTimeEnd("Get Cloud info");
                        vlinkControllerTemp = ctx.getVlinkController();
                    }
                }
            } else {
                vlinkControllerTemp = null;
            }

            if (vlinkControllerTemp != null && vlinkControllerTemp.getCloudDeviceConnectionInfo() != null) { //vlink port checking
                if (server.getSSL().equals("1")) {

                    int sslPort = vlinkControllerTemp.getCloudDeviceConnectionInfo().getExternalSslPort();
                    if(sslPort > 0) {
                        externPort = Integer.toString(sslPort);
                    }else if(server.getExternalHttpsPort() > 0){
                        externPort = Integer.toString(server.getExternalHttpsPort());
                    }

                    sslPort = vlinkControllerTemp.getCloudDeviceConnectionInfo().getInternalSslPort();
                    if(sslPort > 0) {
                        interPort = Integer.toString(sslPort);
                    }else if(server.getInternalHttpsPort() > 0){
                        interPort = Integer.toString(server.getInternalHttpsPort());
                    }
                } else {

                    int port = vlinkControllerTemp.getCloudDeviceConnectionInfo().getExternalPort();
                    if(port > 0) {
                        externPort = Integer.toString(port);
                    }else if(server.getExternalHttpPort() > 0){
                        externPort = Integer.toString(server.getExternalHttpPort());
                    }

                    port = vlinkControllerTemp.getCloudDeviceConnectionInfo().getInternalPort();
                    if(port > 0) {
                        interPort = Integer.toString(port);
                    }else if(server.getInternalHttpPort() > 0){
                        interPort = Integer.toString(server.getInternalHttpPort());
                    }
                }
            }else {
                if (server.getSSL().equals("1")) {
                    if(server.getExternalHttpsPort() > 0){
                        externPort = Integer.toString(server.getExternalHttpsPort());
                    }
                    if(server.getInternalHttpsPort() > 0){
                        interPort = Integer.toString(server.getInternalHttpsPort());
                    }
                }else{
                    if(server.getExternalHttpPort() > 0){
                        externPort = Integer.toString(server.getExternalHttpPort());
                    }
                    if(server.getInternalHttpPort() > 0){
                        interPort = Integer.toString(server.getInternalHttpPort());
                    }
                }
            }

            // A port of zero or less from the steps above falls back to the user-entered value.
            if(Integer.parseInt(interPort) <= 0){
                interPort = server.getUserInputInternalPort();
            }
            if(Integer.parseInt(externPort) <= 0){
                externPort = server.getUserInputExternalPort();
            }
        }

        boolean newPort = false;
        if (!interPort.equals(ctx.getOrgInternalPort())) {
            newPort = true;
        }

        if (!externPort.equals(ctx.getOrgExternalPort())) {
            newPort = true;
        }

        return newPort;
    }


    /**
     * Runs one probe-and-login round. Normally it builds the candidate list with getLoginList,
     * starts the probes and hands the list size to processQueueTask. For a server marked as TV
     * remote by auto, one host item is queued and counted as answered directly, so no probe runs.
     * Exceptions are logged and an empty session is returned.
     */
    private QCL_Session getValidSession(QCL_Server server, VlinkController1_1 vlinkControllerTemp, boolean connectLocal, boolean tryDefault, QBW_CommandResultController ctx) {

        QCL_Session newSession = new QCL_Session();

        VlinkController1_1 vlinkControllerTemp2 = vlinkControllerTemp;

        ArrayList<QCL_IPInfoItem> connectList = new ArrayList<QCL_IPInfoItem>();

        int connectiveType = QCL_NetworkCheck.getConnectiveType(mContext);
        int timeOut = LAN_WAIT_TIME;//sec
        if(connectiveType == 3){
            timeOut = INTERNET_WAIT_TIME;//sec
        }
        int addressCount = 0;
        try {


            if (server == null || !server.isTVRemoteByAuto()) { // not tv remote by auto

                //get host address to check alive
                if(buildOemType == 1) {
                    connectList = getLoginList(server, vlinkControllerTemp, connectLocal, null, ctx);
                }
                else{
                    connectList = getLoginList(server, null, connectLocal, null, ctx);
                }

                addressCount = connectList.size();
                putValidAddressToQueue(server, connectList, timeOut, tryDefault, ctx, new QBW_CommandResultController());

                // after getting new IPs the vlink controller may have changed
                if(buildOemType == 1) {
                    if (ctx != null && ctx.getVlinkController() != null && vlinkControllerTemp2 == null) {
                        vlinkControllerTemp2 = ctx.getVlinkController();
                    }
                }

            } else {
                QCL_IPInfoItem itemTemp = new QCL_IPInfoItem(server.getHost(), server.getPort(), -1,
                        1, 1, false, false);  // target is TV
                itemTemp.setAddress(server.getHost());
                itemTemp.setPort(server.getPort());
                itemTemp.setFirmware(QBW_LoginHelper.NO_FIRMWARE_RETURN);
                itemTemp.setUrlStatus(80);
                // Queued and counted by hand, so processQueueTask logs in to it on its first pass
                // without waiting for a probe.
                mLoginPriorityQueue.add(itemTemp);
                hasResponseAddressCount++;
                addressCount = 1;
            }
            newSession = processQueueTask(server, vlinkControllerTemp2, connectiveType, timeOut, addressCount, ctx);
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        return newSession;
    }
    
    /**
     * Polls mLoginPriorityQueue and logs in through each answered address in arrival order until
     * one yields a sid. A redirect (when supported), a certificate error without a certificate
     * pass, and any login error end the loop at once through ctx.setReturnNow(true). Status 71
     * items, and status 65 items when a pass exists, are skipped. Returns an empty session when
     * time runs out.
     */
    private QCL_Session processQueueTask(QCL_Server server, VlinkController1_1 vlinkControllerTemp, int connectiveType, int timeOut, int addressCount, QBW_CommandResultController ctx) {
        int timeOutTemp = timeOut;
        QCL_Session newSession = new QCL_Session();
        QCL_Session newSessionTemp = null;
        Date start = null;
        int errorCodeTemp = 0;
        try{
            start = new Date();

            if (ctx != null && ctx.isCancelled()) {
                ctx.setReturnNow(true);
                return newSession;
            }

            if(ctx != null){
                // Reset, so the codes read inside the loop come only from these logins.
                ctx.reset();
            }

            DebugLog.log("QBW_SessionManager. start check queue -> ");
            String vlinkDeviceName;
            vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
            // A cloud device name means cloud-link probes may be running, so the limit rises to
            // 360 seconds on connective type 3 and 120 otherwise.
            if(vlinkDeviceName != null && !vlinkDeviceName.isEmpty()){
                if(connectiveType == 3){
                    timeOutTemp = INTERNET_TUTK_WAIT_TIME;//sec
                }else{
                    timeOutTemp = INTERNAL_TUTK_WAIT_TIME;//sec
                }
            }

            VlinkController1_1 vlinkController = vlinkControllerTemp;
            while (true){


                if (ctx != null && ctx.isCancelled()) {
                    ctx.setReturnNow(true);
                    return newSession;
                }

                if (!mLoginPriorityQueue.isEmpty()) { // has test items

                    ArrayList<QCL_IPInfoItem> connectTemp = new ArrayList<QCL_IPInfoItem>();

                    QCL_IPInfoItem itemTemp = mLoginPriorityQueue.poll();

                    // poll gives null when the queue emptied after the isEmpty check.
                    if(itemTemp == null){
                        continue;
                    }

                    // Redirect: error 129 is set and the target address and port are saved on ctx;
                    // the next getLoginList puts that target first.
                    if(needRedirect(itemTemp.getUrlStatus())){
                        ctx.setErrorCode(129);
                        DebugLog.log("0824  Redirect!! :" + itemTemp.getAddress());
                        ctx.setReturnNow(true);
                        ctx.setRedirectIpAddress(itemTemp.getRedirectIpAddress());
                        ctx.setRedirectPort(itemTemp.getRedirectPort());
                        return new QCL_Session();
                    }else if(itemTemp.getUrlStatus() == 65){

                        if(server.isSslCertificatePass()){
                            continue;
                        }else{
                            ctx.setErrorCode(41);
                            DebugLog.log("0824  CERTIFICATE!! :" + itemTemp.getAddress());
                            ctx.setReturnNow(true);
                            return new QCL_Session();
                        }
                    }else if(itemTemp.getUrlStatus() == 71){
                         continue;
                    }

                    connectTemp.add(itemTemp);

                    // Adopts a controller that the cloud probe thread stored on ctx after this
                    // loop began.
                    if(buildOemType == 1 && ctx.getVlinkController() != null && vlinkController == null) {
                        vlinkController = ctx.getVlinkController();
                    }

                    DebugLog.log("0824 ****************");
                    DebugLog.log("0824 QBW_SessionManager. login start by : " + itemTemp.getAddress());
                    if(buildOemType == 1) {
                        newSessionTemp = mAuthAPI.login(
                                new QBW_AuthInfo.Builder(mContext)
                                        .setServer(server)
                                        .setIPInfoList(connectTemp)
                                        .setLoginStatusListener(mStatusListener)
                                        .setVlinkController(vlinkController)
                                        .setCheckUrl(false)
                                        .build(),
                                ctx);
                    }
                    else{
                        newSessionTemp = mAuthAPI.login(
                                new QBW_AuthInfo.Builder(mContext)
                                        .setServer(server)
                                        .setIPInfoList(connectTemp)
                                        .setLoginStatusListener(mStatusListener)
                                        .setVlinkController(null)
                                        .setCheckUrl(false)
                                        .build(),
                                ctx);
                    }
                    // The one-item list means the cloud-link version and type come from exactly
                    // the address logged in to.
                    updateMyqnapcloudlinkVersionType(newSessionTemp, connectTemp.get(0), ctx);
                    if(newSessionTemp != null && newSessionTemp.getSid().length() > 0){

                        QCL_Server newServer = newSessionTemp.getServer();
                        if(newServer != null) {

                            QBW_ServerController SCNEController = new QBW_ServerController(mContext);

                            newServer.setTryDefaultPort(false);
                            server.setTryDefaultPort(false);
                            SCNEController.updateServerTryDefaultPort(newServer.getUniqueID(), false);
                        }

                        fillXForwardIpFromCloud(newSessionTemp, ctx.getVlinkController());
                    }
                    DebugLog.log("0824 QBW_SessionManager.login end by : " + itemTemp.getAddress());
                    DebugLog.log("0824 ****************");
                    if (ctx != null && ctx.isCancelled()) {
                        ctx.setReturnNow(true);
                        return newSessionTemp;
                    }

                    if (newSessionTemp != null) {
                        // Any code in checkLoginError stops the remaining addresses from being
                        // tried, and the session is returned as it stands.
                        if (checkLoginError(ctx.getErrorCode())) {
                            DebugLog.log("0824 QBW_SessionManager.login false get error code return, errorCode:" + ctx.getErrorCode());
                            ctx.setReturnNow(true);
                            return newSessionTemp;
                        }
                        // A 144 is remembered across later attempts and stored as the temporary
                        // code at the end, so convertPWerror can turn a later 2 into 3.
                        if (ctx.getErrorCode() == 144) {
                            errorCodeTemp = ctx.getErrorCode();
                        }
                    }

                    if (newSessionTemp != null
                            && newSessionTemp.getSid().length() > 0) {

                        DebugLog.log("QBW_SessionManager.login succeed!!!!!!!!!!   > break: " + itemTemp.getAddress() + ":" + itemTemp.getPort());

                        return newSessionTemp;
                    }
                }

                // The loop keeps going while ctx asks to continue and answers are queued, or while
                // time remains and the answer count has not passed addressCount. Example: a
                // 6-second timeout gives a 9000 ms limit. With addressCount 3, a third answer
                // bumps the counter to 4, which allows one more pass to drain late items before 4
                // > 3 ends the loop.
                long processTimeWaitCount = new Date().getTime() - start.getTime();
                int processTimeLimit = (timeOutTemp * 1000) + 3000;

                if((ctx.isContinueLogin() && !mLoginPriorityQueue.isEmpty()) || (processTimeWaitCount < processTimeLimit && hasResponseAddressCount <= addressCount)) {
                    if(hasResponseAddressCount == addressCount){
                        hasResponseAddressCount++;
                    }
                    // An empty queue waits 50 ms and reports a preparing status, so the loop does
                    // not spin while probes run.
                    if(mLoginPriorityQueue.isEmpty()){
                        SystemClock.sleep(50);//wait for the thread to find out the ip
                        if(mStatusListener != null) {
                            mStatusListener.notifyConnectionTypeChange(mContext.getString(R.string.preparing));
                        }
                    }
                }else{
                    DebugLog.log("0824 timeput : processTime> " + processTimeLimit);
                    DebugLog.log("0824 timeput : processTimeWaitCount> " + processTimeLimit);
                    break; // break this while
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Only a 144 is passed on, through ctx's temporary code, for convertPWerror.
        if(errorCodeTemp == 144){
            ctx.setErrorCodeTemp(errorCodeTemp);
        }
        return newSession;
    }

    /**
     * Starts one probe thread per address with a non-empty host and returns without waiting; each
     * probe ends in quickLogin, which queues the answer and counts it. Empty addresses are counted
     * as answered at once. With OEM type 1, cloud-link items and connect-type-3 items under auto
     * port go to mNeedVlinkItem, and a single background thread refreshes cloud info before
     * probing them.
     */
    private void putValidAddressToQueue(QCL_Server server, ArrayList<QCL_IPInfoItem> addressArray, int timeOut, boolean tryDefault, QBW_CommandResultController ctx, QBW_CommandResultController ctxTemp2) {

        if(server == null){
            return;
        }
        try {

            Boolean isCallByUI = ctx != null ? ctx.isCallByUi() : false;

            final int processTime = timeOut;
            mNeedVlinkItem.clear();
            DebugLog.log("0824 QBW_SessionManager. start ping-----> " + " address count: " + addressArray.size());
            for (int i = 0; i < addressArray.size(); i++) {
                QCL_IPInfoItem itemTemp = addressArray.get(i);
                if (itemTemp != null && !itemTemp.getAddress().isEmpty()) {
                    DebugLog.log("0824 putValidAddressToQueue. index  : " + i + " , address : " + itemTemp.getAddress());
                    
                    if (buildOemType == 1) {
                        if ((itemTemp.getConnectIPType() == 3 && server.isUseAutoPort()) || itemTemp.isConnectByCloudLink()) {
                            mNeedVlinkItem.add(itemTemp);
                            // Only the first such item starts the thread; later items are appended
                            // to the list that the thread walks after its cloud lookup.
                            if (mNeedVlinkItem.size() == 1) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The lookup runs on its own controller, so its errors
                                            // do not overwrite ctx; only the resulting controller
                                            // is copied across.
                                            QBW_CommandResultController ctxTempVlink = new QBW_CommandResultController();
                                            boolean needCancel = false;
                                            DebugLog.log("0824 putValidAddressToQueue. TUTK >new VlinkController");

                                            if (ctx != null) {
                                                ctxTempVlink.setCallByUi(ctx.isCallByUi());
                                            }

                                            // A controller with a vlink ID already on ctx is
                                            // reused; otherwise cloud info is fetched.
                                            if (ctx.getVlinkController() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo() != null &&
                                                    ctx.getVlinkController().getCloudDeviceConnectionInfo().getVlinkId().length() > 0) {
                                                DebugLog.log("0824 putValidAddressToQueue. ctx.getVlinkController() != null  1");
                                            } else {
                                                // get ctx running vlink
                                                DebugLog.logLoginTimeStart("Get Cloud info");
                                                ctx.setVlinkController(QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(
                                                        new QBW_VlinkInfoConfiguration.Builder()
                                                                .setServer(server)
                                                                .setLoginStatusListener(mStatusListener)
                                                                .setContext(mContext)
                                                                .build(),
                                                        ctxTempVlink,
                                                        true
                                                ));
                                                DebugLog.logLoginTimeEnd("Get Cloud info");

                                                if (ctx.getVlinkController() == null) {
                                                    DebugLog.log("0824 putValidAddressToQueue. TUTK >ctx.getVlinkController() == null?????");
                                                }

                                                if (ctxTempVlink.getVlinkController() != null) {
                                                    DebugLog.log("0824 putValidAddressToQueue. TUTK >ctxTemp.getVlinkController() != null");
                                                    ctx.setVlinkController(ctxTempVlink.getVlinkController());
                                                }
                                            }

                                            // Cancellation is checked after the lookup, which may
                                            // be slow; a cancelled ctx is also marked to return
                                            // now.
                                            if (ctx != null) {
                                                if (ctx.isCancelled() || ctx.isReturnNow()) {
                                                    ctx.setReturnNow(true);
                                                    needCancel = true;
                                                }
                                            }
                                            if(ctxTemp2 != null && ctxTemp2.isCancelled()){
                                                needCancel = true;
                                            }

                                            if (!needCancel) {

                                                // stays true unless a QUTK connection was obtained
                                                boolean doNoResponse = true;
                                                VlinkController1_1 vlinkController = ctx.getVlinkController();
                                                if (vlinkController != null) { //get higher priority info

                                                    VlinkController1_1 vlinkControllerTemp = ctx.getVlinkController();

                                                    String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);


                                                    HashMap<String, String> lanIP = new HashMap<String, String>();
                                                    HashMap<String, String> wanIP = new HashMap<String, String>();
                                                    if (vlinkDeviceName != null && vlinkDeviceName.length() > 0) {

                                                        if (vlinkControllerTemp != null) {


                                                            ArrayList<String> newIPList = vlinkControllerTemp.getCloudDeviceConnectionInfo().getLanIpV4List();
                                                            if (newIPList != null && newIPList.size() > 0) {
                                                                for (int index = 0; index < newIPList.size(); index++) {
                                                                    lanIP.put(String.valueOf(index), newIPList.get(index));
                                                                }
                                                            }

                                                            boolean needConvert = false;
                                                            if (lanIP.size() > 0) {
                                                                for (Map.Entry<String, String> entry : lanIP.entrySet()) {
                                                                    boolean existIP = false;
                                                                    for (Map.Entry<String, String> entrySource : server.getLocalIP().entrySet()) {
                                                                        String iptemp = entrySource.getValue();

                                                                        if (iptemp.equals(entry.getValue())) {
                                                                            existIP = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (!existIP) {
                                                                        needConvert = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (needConvert) {
                                                                server.setLocalIP(lanIP);
                                                                ctx.setGetNewIPs(true);
                                                                DebugLog.log("0824 putValidAddressToQueue. TUTK > ~~~~~ new ip get!!!!!");
                                                            }

                                                            needConvert = false;
                                                            String curWanIp = "";
                                                            newIPList = vlinkControllerTemp.getCloudDeviceConnectionInfo().getWanIpV4List();
                                                            if (newIPList != null && newIPList.size() > 0) {
                                                                for (int index = 0; index < newIPList.size(); index++) {
                                                                    if (index == 0) {
                                                                        curWanIp = newIPList.get(index);
                                                                    }
                                                                    wanIP.put(String.valueOf(index), newIPList.get(index));
                                                                }
                                                            }

                                                            // Any cloud WAN IP that differs from the stored
                                                            // external IP, or no stored IP at all, makes the
                                                            // first cloud WAN IP the external IP and marks new
                                                            // IPs.
                                                            if (wanIP.size() > 0) {

                                                                if (!TextUtils.isEmpty(server.getExternalIP())) {

                                                                    int conflictCount = 0;
                                                                    for (Map.Entry<String, String> entry : wanIP.entrySet()) {
                                                                        if (!server.getExternalIP().equals(entry.getValue())) {
                                                                            conflictCount++;
                                                                        }
                                                                    }
                                                                    if (conflictCount > 0) {
                                                                        needConvert = true;
                                                                    }
                                                                } else {
                                                                    needConvert = true;
                                                                }
                                                            }

                                                            if (needConvert) {
                                                                if (!TextUtils.isEmpty(curWanIp)) {
                                                                    server.setExternalIP(curWanIp);
                                                                }
                                                                 ctx.setGetNewIPs(true);
                                                                DebugLog.log("0824 putValidAddressToQueue. TUTK > ~~~~~ new Wan ip get!!!!!");
                                                            }

                                                            // DDNS names missing from the server are appended,
                                                            // each one marking new IPs; the first loop only
                                                            // decides whether any name is missing.
                                                            ArrayList<String> ddnsTemp = vlinkControllerTemp.getCloudDeviceConnectionInfo().getDdnsList();
                                                            boolean needAddDDNS = false;
                                                            if (ddnsTemp != null && ddnsTemp.size() > 0) {
                                                                for (String apiDdnsSource : ddnsTemp) {
                                                                    boolean needAddDDNSTemp = !server.containsDDNS(apiDdnsSource);
                                                                    if (needAddDDNSTemp) {// only need one
                                                                        needAddDDNS = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (needAddDDNS) {
                                                                for (String apiDdnsSource : ddnsTemp) {
                                                                    boolean needAddDDNSTemp = !server.containsDDNS(apiDdnsSource);

                                                                    if (needAddDDNSTemp) {
                                                                        server.addDdns(apiDdnsSource);
                                                                        ctx.setGetNewIPs(true);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        if (ctx != null) {

                                                            if (ctx.isCancelled() || ctx.isReturnNow()) {
                                                                ctx.setReturnNow(true);
                                                                needCancel = true;
                                                            }
                                                        }
                                                        if(ctxTemp2 != null && ctxTemp2.isCancelled()){

                                                            needCancel = true;
                                                        }

                                                        if (!needCancel) {

                                                            // The device ID is taken from the controller before
                                                            // the mapped init port is worked out for the server.
                                                            server.setDeviceId(vlinkController.getSearchDeviceId());

                                                            if (ctx != null && ctx.isCancelled()) {
                                                                needCancel = true;
                                                            }

                                                            if (!needCancel) {
                                                                DebugLog.log("0824 putValidAddressToQueue. TUTK  get mapped port!!!!");
                                                                int initPort = QBW_LoginHelper.getMappedInitPort(server, vlinkController);
                                                                
                                                                DebugLog.log("putValidAddressToQueue getMappedInitPort: " + initPort);

                                                                if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null &&
                                                                        vlinkController.getCloudDeviceConnectionInfo().isConnectByQUTK()) {

                                                                    DebugLog.logLoginTimeStart("QUTK");
                                                                    QCL_CloudLinkConnectInfo connectInfo = CloudAPIController.getInstance()
                                                                            .getSession(mContext,
                                                                                    vlinkController.getSearchDeviceId(),
                                                                                    vlinkController.getAccessToken(),
                                                                                    initPort,
                                                                                    server.getUniqueID(),
                                                                                    isCallByUI);
                                                                    DebugLog.logLoginTimeEnd("QUTK");
                                                                    if (connectInfo != null) {
                                                                        DebugLog.log("0824 putValidAddressToQueue. mappedLocalPort>" + connectInfo.getMappedPortInt());
                                                                        // A positive mapped port is saved on the server, so
                                                                        // the cloud-link item below can use it.
                                                                        if (connectInfo.getMappedPortInt() > 0) {
                                                                            server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                                                                            server.setMappedLocalPort(connectInfo.getMappedPortInt());
                                                                            server.setMyQNAPcloudLinkVersion(2);
                                                                            server.setMyQNAPcloudLinkConnectType(connectInfo.getMyQNAPcloudLinkConnectType());
                                                                        }
                                                                        // doNoResponse turns false whenever connect info
                                                                        // comes back, even with a mapped port of zero or
                                                                        // less.
                                                                        doNoResponse = false;
                                                                    } else {
                                                                        DebugLog.log("0824 putValidAddressToQueue. connectInfo  = null ");
                                                                        doNoResponse = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                if (ctx != null) {
                                                    if (ctx.isCancelled() || ctx.isReturnNow()) {
                                                        ctx.setReturnNow(true);
                                                        needCancel = true;
                                                    }
                                                }
                                                if(ctxTemp2 != null && ctxTemp2.isCancelled()){
                                                    needCancel = true;
                                                }

                                                if (!needCancel) {
                                                    DebugLog.log("0824 putValidAddressToQueue. TUTK  prepare ready!!!!!");
                                                    DebugLog.log("0824 putValidAddressToQueue. mNeedVlinkItem.size() :" + mNeedVlinkItem.size());
                                                    for (int i = 0; i < mNeedVlinkItem.size(); i++) {

                                                        QCL_IPInfoItem itemTemp = mNeedVlinkItem.get(i);

                                                        if (itemTemp != null && itemTemp.getAddress() != null && !itemTemp.getAddress().isEmpty()) {

                                                            // The cloud-link item is counted as answered without
                                                            // a probe when no connect info came back; every
                                                            // other item gets its own probe thread.
                                                            if(itemTemp.getAddress().equals("my_qnap_cloud_link") && doNoResponse){
                                                                hasResponseAddressCount++;
                                                            } else {
                                                                new Thread(() -> {

                                                                    int timeOutTemp = processTime;
                                                                    // Cloud-link items use the server's mapped port when
                                                                    // one is set, together with the longer cloud
                                                                    // timeout. Other items take the cloud info's
                                                                    // external SSL or plain port when it is above zero.
                                                                    if (itemTemp.isConnectByCloudLink()) {
                                                                        if (server != null && server.getMappedLocalPort() != -1) {
                                                                            itemTemp.setPort(Integer.toString(server.getMappedLocalPort()));
                                                                            itemTemp.setMyQNAPcloudLinkVersion(server.getMyQNAPcloudLinkVersion());
                                                                            itemTemp.setMyQNAPcloudLinkConnectType(server.getMyQNAPcloudLinkConnectType());
                                                                        }
                                                                        timeOutTemp = INTERNAL_TUTK_WAIT_TIME;
                                                                    } else {
                                                                        if (ctx.getVlinkController() != null && ctx.getVlinkController().getCloudDeviceConnectionInfo() != null) {
                                                                            int port;
                                                                            CloudDeviceConnectionInfo deviceConnectionInfo = ctx.getVlinkController().getCloudDeviceConnectionInfo();
                                                                            if (server.getSSL().equals("1")) {
                                                                                port = deviceConnectionInfo.getExternalSslPort();
                                                                            } else {
                                                                                port = deviceConnectionInfo.getExternalPort();
                                                                            }
                                                                            if (port > 0) {
                                                                                itemTemp.setPort(Integer.toString(port));
                                                                            }
                                                                        }
                                                                    }

                                                                    
                                                                    DebugLog.log("0824 putValidAddressToQueue. new thread >>>+" + itemTemp.getAddress() + ",port:" + itemTemp.getPort());
                                                                    quickLogin(server, timeOutTemp, itemTemp, ctx, ctxTemp2);
                                                                }).start();
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            // A failure in the cloud thread counts one answer, so
                                            // the waiting loop still sees progress.
                                            hasResponseAddressCount++;
                                            DebugLog.log(e);
                                        }
                                    }
                                }).start();
                            }

                        }else {
                            // Items that need no cloud info are probed at once on their own
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    quickLogin(server, processTime, itemTemp, ctx, ctxTemp2);
                                }
                            }).start();
                        }
                    }else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                quickLogin(server, processTime, itemTemp, ctx, ctxTemp2);
                            }
                        }).start();

                    }
                } else {
                    // An empty address counts as answered, so processQueueTask does not wait for
                    // it.
                    hasResponseAddressCount++;
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }
    /**
     * Probes one address with checkUrlIsExist under a private controller. The item is queued when
     * the probe returns firmware, a redirect status (when redirects are supported) or status 65;
     * other failures are not queued. The counter grows by one unless ctx or ctxTemp2 was cancelled
     * at the start. The probe's status is stored on the item for processQueueTask to act on.
     */
    private void quickLogin(QCL_Server server, int timeOutTemp, QCL_IPInfoItem itemTemp, QBW_CommandResultController ctx, QBW_CommandResultController ctxTemp2) {
        try {

            QBW_CommandResultController ctxTemp = new QBW_CommandResultController();
            boolean needCancel = false;
            if (ctx != null) {
                if (ctx.isCancelled() || ctx.isReturnNow()) {
                    ctx.setReturnNow(true);
                    needCancel = true;
                }
            }
            if(ctxTemp2 != null && ctxTemp2.isCancelled()){
                needCancel = true;
            }

            if (!needCancel) {
                DebugLog.log("0824 ping itemTemp.getAddress() :" + itemTemp.getAddress() + ",port : " + itemTemp.getPort() + ", timeOutTemp:" + timeOutTemp);
                
                QBW_QuickLoginInfo result = new QBW_QuickLoginInfo();
                result = QBW_LoginHelper.checkUrlIsExist(mContext, itemTemp,
                        server, timeOutTemp, ctxTemp);

                String firmware = result != null ? result.getNasFirmware() : "";
                // Firmware equal to NO_FIRMWARE_RETURN still counts as a response but is not
                // written onto the item.
                itemTemp.setSupportNewLogin(result != null && result.isSupportNewLogin());
                if (firmware != null && !firmware.isEmpty()) {
                    DebugLog.log("0824 ping success hasResponseAddressCount >>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress() + ",firmware :" + firmware);

                    itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                    
                    if (!QBW_LoginHelper.NO_FIRMWARE_RETURN.equals(firmware)) {
                        itemTemp.setFirmware(firmware);
                    }

                    itemTemp.setCheckCuidStatus( result != null ? result.getCheckCuidStatus() : 0);
                    itemTemp.setCuid( result != null ? result.getCuid() : "");
                    mLoginPriorityQueue.add(itemTemp);
                } else {
                    DebugLog.log("0824 ping  fail hasResponseAddressCount->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());

                    if(needRedirect(ctxTemp.getErrorCode())){
                        DebugLog.log("0824 ping  fail set error redirect code ->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());
                        itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                        itemTemp.setCheckCuidStatus( result != null ? result.getCheckCuidStatus() : 0);
                        itemTemp.setCuid( result != null ? result.getCuid() : "");
                        itemTemp.setRedirectIpAddress(result != null ? result.getRedirectIpAddress() : "");
                        itemTemp.setRedirectPort(result != null ? result.getRedirectPort() : "");
                        mLoginPriorityQueue.add(itemTemp);
                    }else if(ctxTemp.getErrorCode() == 65){
                        DebugLog.log("0824 ping  fail set error CERTIFICATE code ->>>>>>>>>> " + hasResponseAddressCount + ",IP:" + itemTemp.getAddress());
                        itemTemp.setUrlStatus(ctxTemp.getErrorCode());
                        itemTemp.setCheckCuidStatus( result != null ? result.getCheckCuidStatus() : 0);
                        itemTemp.setCuid( result != null ? result.getCuid() : "");
                        mLoginPriorityQueue.add(itemTemp);
                    }
                }
                // Counted once the answer is queued, so processQueueTask never ends between the
                // two and misses it.
                hasResponseAddressCount++;
            }

        }catch(Exception e){
            hasResponseAddressCount++;
            DebugLog.log(e);
        }
    }

    /**
     * Matches on address and port, both compared without regard to case; a null list or item is
     * never a duplicate.
     */
    private boolean isDuplicateIPInfoItem(ArrayList<QCL_IPInfoItem> capiInfoArray, QCL_IPInfoItem capiInfo){
        if(capiInfoArray == null || capiInfo == null){
            return false;
        }

        for (QCL_IPInfoItem addressInfo : capiInfoArray) {
            if(addressInfo.getAddress().equalsIgnoreCase(capiInfo.getAddress())){
                if(addressInfo.getPort().equalsIgnoreCase(capiInfo.getPort())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same case-insensitive address and port match for plain strings; any null part gives false.
     */
    private boolean isDuplicateIpPort(String ip1, String port1, String ip2, String port2){
        if(ip1 == null || port1 == null || ip2 == null || port2 == null){
            return false;
        }

        if(ip1.equalsIgnoreCase(ip2)){
            if(port1.equalsIgnoreCase(port2)) {
                return true;
            }
        }
        return false;
    }

     /**
      * Builds the ordered candidate list for one login round. A connect-type-8 item gives only its
      * own address and port, plus 443 and 5001 when default-port retry and auto port are on. Any
      * other item gives a pending redirect target first, then the item with user-entered or
      * auto-chosen ports. With no item the order is redirect target, cloud LAN IPs, server LAN IPs
      * and host. Then, unless connectLocal is set, come DDNS names, the cloud-link item and the
      * external IP, each skipped if its address is already listed.
      */
     private ArrayList<QCL_IPInfoItem> getLoginList(QCL_Server server, VlinkController1_1 vlinkControllerTemp, boolean connectLocal, QCL_IPInfoItem qutkConnectInfo, QBW_CommandResultController ctx) {

        ArrayList<QCL_IPInfoItem> result = new ArrayList<QCL_IPInfoItem>();

         if(qutkConnectInfo != null && qutkConnectInfo.getConnectIPType() == 8) {
             result.add(new QCL_IPInfoItem(qutkConnectInfo.getAddress(), qutkConnectInfo.getPort(), -1
                     , 1, 1, true, false));

             // Example: an item on port 443 gives 443 and 5001, while one on 8080 gives 8080, 443
             // and 5001.
             if (server.getTryDefaultPort() && server.isUseAutoPort()) {
                 if(!qutkConnectInfo.getPort().equalsIgnoreCase("443")) {
                     result.add(new QCL_IPInfoItem(qutkConnectInfo.getAddress(), "443", -1
                             , 1, 1, true, false));
                 }

                 if(!qutkConnectInfo.getPort().equalsIgnoreCase("5001")) {
                     result.add(new QCL_IPInfoItem(qutkConnectInfo.getAddress(), "5001", -1
                             , 1, 1, true, false));
                 }
             }

             return result;
         }

        String targetIP = "";
        String fullHostname = QCL_QNAPCommonResource.getFullHostName(server);

        result.clear();
        QBW_LoginHelper.PortInfo portInfo = QBW_LoginHelper.getPortInfo(server, vlinkControllerTemp == null ? ctx.getVlinkController() : vlinkControllerTemp);
        String internalPortString = (portInfo != null) ? portInfo.getInternalPort() : server.getPort();
        String externalPortString = (portInfo != null) ? portInfo.getExternalPort() : server.getPort();

        String portSystemRetry = null;
        // Default-port retry adds a second item on the SSL or non-SSL system retry port, in
        // auto-port mode only.
        if(server.getTryDefaultPort() && server.isUseAutoPort()){
            if(server.getSSL().equals("1")){
                portSystemRetry = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_RETRY;
            }else{
                portSystemRetry = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_RETRY;
            }
        }

        // Stored so that checkPortChange can tell later whether cloud info changed the ports.
        ctx.setOrgInternalPort(internalPortString);
        ctx.setOrgExternalPort(externalPortString);

        String vlinkDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
        if (vlinkDeviceName != null &&!vlinkDeviceName.isEmpty()) {
            DebugLog.log("0706 ##########get vlinkDeviceName -> " + vlinkDeviceName);
        }


        ArrayList<QCL_IPInfoItem> connectList = new ArrayList <QCL_IPInfoItem>();
        ArrayList<QCL_IPInfoItem> connectList2 = new ArrayList<QCL_IPInfoItem>();
        HashMap<String, String> connectMap = new HashMap<String, String>();
        HashMap<String, String> lanIP = new HashMap<String, String>();
        if(qutkConnectInfo != null){

            if(ctx != null && ctx.getRedirectIpAddress() != null
                    && !ctx.getRedirectIpAddress().isEmpty()
                    && ctx.getRedirectPort() != null && !ctx.getRedirectPort().isEmpty()){
                targetIP = ctx.getRedirectIpAddress();
                String targetPort = ctx.getRedirectPort();
                connectList2.add(new QCL_IPInfoItem(targetIP, targetPort, -1
                        , 1, 1, true, false));
            }
            
            if(!server.isUseAutoPort()) {
                // If the item is the server's full host name, it is tried on both the user-entered
                // internal and external ports. Otherwise it gets only the one that matches its
                // port type, with 1 meaning internal.
                if(fullHostname.equals(qutkConnectInfo.getAddress())) {
                    
                    QCL_IPInfoItem connetItemIn = new QCL_IPInfoItem(qutkConnectInfo);
                    connetItemIn.setPort(server.getUserInputInternalPort());
                    if(!isDuplicateIPInfoItem(connectList2, connetItemIn)) {
                        connectList2.add(connetItemIn);
                    }
                    
                    QCL_IPInfoItem connetItemEx = new QCL_IPInfoItem(qutkConnectInfo);
                    connetItemEx.setPort(server.getUserInputExternalPort());
                    if(!isDuplicateIPInfoItem(connectList2, connetItemEx)) {
                        connectList2.add(connetItemEx);
                    }
                }else{
                    if(qutkConnectInfo.getPorttype() == 1){
                        qutkConnectInfo.setPort(server.getUserInputInternalPort());
                    }else{
                        qutkConnectInfo.setPort(server.getUserInputExternalPort());
                    }
                    if(!isDuplicateIPInfoItem(connectList2, qutkConnectInfo)) {
                        connectList2.add(qutkConnectInfo);
                    }
                }
            }else {
                // Auto port: LAN addresses get the internal port and all others the external port.
                if (QCL_QNAPCommonResource.checkIsLanIP(qutkConnectInfo.getAddress())) {
                    qutkConnectInfo.setPort(internalPortString);
                } else {
                    qutkConnectInfo.setPort(externalPortString);
                }
                if (!isDuplicateIPInfoItem(connectList2, qutkConnectInfo)) {
                    connectList2.add(qutkConnectInfo);
                }

                if(portSystemRetry != null){
                    QCL_IPInfoItem sslInfo = new QCL_IPInfoItem(qutkConnectInfo.getAddress(),
                            portSystemRetry, -1,
                            qutkConnectInfo.getPorttype(),
                            qutkConnectInfo.getConnectIPType(),
                            qutkConnectInfo.getOneTry(),
                            qutkConnectInfo.isUseUserInputPort());

                    if(!isDuplicateIPInfoItem(connectList2, sslInfo)) {
                        connectList2.add(sslInfo);
                    }
                }
            }

            return connectList2;
        }

         // With a controller and a device name, the cloud LAN IPs replace the server's local IPs
         // before the list is built, and the first cloud WAN IP becomes the external IP.
         if (vlinkControllerTemp != null && vlinkDeviceName != null && vlinkDeviceName.length() > 0) { //get higher priority info

             DebugLog.log("getConnectList -> setLocalIP????  should not be happen?!!");
             ArrayList<String> lanIpV4List = vlinkControllerTemp.getCloudDeviceConnectionInfo().getLanIpV4List();
             if (lanIpV4List != null && lanIpV4List.size() > 0) {
                 for (int i = 0; i < lanIpV4List.size(); i++) {
                     lanIP.put(String.valueOf(i), lanIpV4List.get(i));
                 }
             }
             server.setLocalIP(lanIP);

             ArrayList<String> wanIpV4List = vlinkControllerTemp.getCloudDeviceConnectionInfo().getWanIpV4List();
             if (wanIpV4List != null && wanIpV4List.size() > 0) {
                 server.setExternalIP(wanIpV4List.get(0));
             }
         }

         if(ctx != null && ctx.getRedirectIpAddress() != null
                 && !ctx.getRedirectIpAddress().isEmpty()
                 && ctx.getRedirectPort() != null && !ctx.getRedirectPort().isEmpty()){
                targetIP = ctx.getRedirectIpAddress();
                String targetPort = ctx.getRedirectPort();
                connectList.add(new QCL_IPInfoItem(targetIP, targetPort, -1
                            , 1, 1, true, false));
                connectMap.put(targetIP, targetIP);
         }

         if (lanIP.size() > 0) {
            for (Map.Entry<String, String> entry : lanIP.entrySet()) {
                // connectMap holds addresses already listed, so each LAN IP appears once across
                // the cloud list and the server's list.
                boolean alreadyAddLAN = connectMap.containsValue(entry.getValue());

                if (!alreadyAddLAN) {

                    if(!server.isUseAutoPort()) {
                        connectList.add(QCL_LoginUtil.getConnetItem(server, fullHostname, entry.getValue(), false,
                                1, true));
                    }else{
                        connectList.add(new QCL_IPInfoItem(entry.getValue(), internalPortString, -1,
                                1, 1, false, false));
                    }

                    connectMap.put(entry.getValue(),entry.getValue());
                }
            }
        }

         // Set local lan IP
        if (server.getLocalIP().size() > 0) {
            // Set LAN IP
            for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {

                boolean alreadyAddLAN = connectMap.containsValue(entry.getValue());
                if (!alreadyAddLAN) {

                    if(!server.isUseAutoPort()) {
                        connectList.add(QCL_LoginUtil.getConnetItem(server, fullHostname, entry.getValue(), false,
                                1, true));
                    }else{
                        connectList.add(new QCL_IPInfoItem(entry.getValue(), internalPortString, -1,
                                1, 1, false, false));
                    }

                    connectMap.put(entry.getValue(),entry.getValue());
                }
            }
        }

        //host
        if(!checkConflict(connectList, fullHostname)) {

            // Host type 0 is classified here: a LAN IP becomes 1 and internal, a DDNS name 7 and
            // external, anything else 2 and external. The type decides the port: internal items
            // get the internal port.
            int loginType = server.getDuplicateHostInfoType();
            boolean internal = loginType == 1;

            //try best to determine internal
            if (loginType == 0) {
                if (QCL_QNAPCommonResource.checkIsLanIP(fullHostname)) { // type.LAN
                    loginType = 1;
                    internal = true;
                } else {
                    if (QCL_QNAPCommonResource.checkIsDDNS(fullHostname)) {
                        loginType = 7;
                    } else {
                        loginType = 2;
                    }
                    internal = false;
                }
            }

            // connectLocal with a non-LAN host returns before the host is added, leaving only
            // redirect and LAN items.
            if (connectLocal && loginType != 1) {
                result.clear();
                return connectList;
            }

            // Manual ports list the host twice: the item from getConnetItem, then a copy on the
            // user-entered external port with port type 2.
            if(!server.isUseAutoPort()) {

                QCL_IPInfoItem connetItem = QCL_LoginUtil.getConnetItem(server, fullHostname, fullHostname, false,
                        loginType, internal);
                connectList.add(connetItem);

                connetItem = new QCL_IPInfoItem(connetItem);
                connetItem.setPort(server.getUserInputExternalPort());
                connetItem.setPorttype(2);
                connectList.add(connetItem);

            }else {
                QCL_IPInfoItem hostItem = new QCL_IPInfoItem(fullHostname,
                        internal ? internalPortString : externalPortString,
                        -1, loginType, internal ? 1 : 2, false, false);
                connectList.add(hostItem);

                if(portSystemRetry != null){
                    QCL_IPInfoItem sslInfo = new QCL_IPInfoItem(hostItem.getAddress(), portSystemRetry,
                            -1, hostItem.getPorttype(), hostItem.getConnectIPType(),
                                    hostItem.getOneTry(), hostItem.isUseUserInputPort());

                    if(!isDuplicateIPInfoItem(connectList, sslInfo)) {
                        connectList.add(sslInfo);
                    }
                }
            }

        }

        // connectLocal stops here, so DDNS names, the cloud-link item and the external IP are left
        // out.
        if (connectLocal) {
            result.clear();
            return connectList;
        }

        // Set DDNS
        for (String  ddns : server.getDdnsList()) {

            boolean alreadyAddDDNS = checkConflict(connectList, ddns);
            if (!alreadyAddDDNS) {

                if(!server.isUseAutoPort()) {
                    connectList.add(QCL_LoginUtil.getConnetItem(server, fullHostname, ddns, false, 7, false));
                }else {
                    connectList.add(new QCL_IPInfoItem(ddns, externalPortString, -1, 7, 2,  false, false));
                }
            }
        }

        // The cloud-link item is appended when isQGenie() is false and the server has a cloud
        // device name; it uses the internal port string.
        if(!server.isQGenie() && !vlinkDeviceName.isEmpty() ){
            connectList.add(new QCL_IPInfoItem("my_qnap_cloud_link", internalPortString, -1, 4, 3, false, false));
        }


        // Set WAN IP
        String externalIP = server.getExternalIP();
        // Despite its name, this is true whenever an external IP is known; the IP is then added
        // unless its address is already listed.
        boolean alreadyAddWANip = !externalIP.isEmpty();
        if (alreadyAddWANip) {

            boolean alreadyAddWAN = false;
            alreadyAddWAN = checkConflict(connectList, externalIP);
            if (!alreadyAddWAN) {

                if(!server.isUseAutoPort()) {
                    connectList.add(QCL_LoginUtil.getConnetItem(server, fullHostname, server.getExternalIP(), false, 2, false));
                }else{
                    connectList.add(new QCL_IPInfoItem(server.getExternalIP(), externalPortString, -1, 2, 2, false, false));
                }
            }
        }

        result.clear();
        return connectList;
    }

    /**
     * True when any item's address equals the string exactly, with case counted; ports are not
     * compared.
     */
    private boolean checkConflict(ArrayList<QCL_IPInfoItem> connectList, String compareString) {
        boolean alreadyAddWAN = false;
        for (QCL_IPInfoItem item : connectList) {
            if (item.getAddress().equals(compareString)) {
                alreadyAddWAN = true;
            }
        }
        return alreadyAddWAN;
    }

    public void setLoginStatusListener(QBW_LoginStatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

    public boolean getForceSessionVerify() {
        return mForceSessionVerify;
    }

    public void setForceSessionVerify(boolean forceSessionVerify) {
        QBW_SessionManager.mForceSessionVerify = forceSessionVerify;
    }

    public static int getBuildOemType() {
        return buildOemType;
    }

    public static void setBuildOemType(int buildOemType) {
        QBW_SessionManager.buildOemType = buildOemType;
    }

    public void setForceLogin(boolean mForceLogin) {
        QBW_SessionManager.mForceLogin = mForceLogin;
    }

    /**
     * The key is the unique ID with the station type appended when the type is zero or more: ID
     * "abc" with type 2 gives "abc2", and a negative type gives "abc". A null server or an empty
     * ID gives "", so every such server shares one entry.
     */
    private String getSessiomMapKey(QCL_Server server) {
        if (server == null || server.getUniqueID().isEmpty()) {
            return "";
        }

        if (server.getStationType() >= 0) {

            return server.getUniqueID() + Integer.toString(server.getStationType());
        }

        return server.getUniqueID();

    }

    /**
     * Status 128 counts as a redirect only when the configuration supports redirects; with no
     * configuration it never does.
     */
    private boolean needRedirect(int urlStatus){
        boolean result = false;
        if(mConfiguration != null && mConfiguration.isSupportRedirect()){
            if(urlStatus == 128){
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: code 41 becomes 2 when the server's certificate is already accepted, and 129
     * becomes 2 when redirects are not supported. Other codes pass through unchanged.
     */
    private int convertSpecialErrorcode(QCL_Server server, int curErrorCode){
        int result = curErrorCode;
        if(server != null && server.isSslCertificatePass()){
            if(curErrorCode == 41){
                result = 2;
            }
        }
        if(mConfiguration != null && !mConfiguration.isSupportRedirect()){
            if(curErrorCode == 129){
                result = 2;
            }
        }
        return result;
    }

    /**
     * Codes in this fixed set end the login process at once, instead of letting further addresses
     * be tried.
     */
    private boolean checkLoginError(int resultCode){
        boolean result = false;

        if(resultCode == 15 || resultCode == 14 || resultCode == 3 || resultCode == 23 || resultCode == 24
                || resultCode == 20 || resultCode == 21 || resultCode == 37 || resultCode == 98 || resultCode == 32
                || resultCode == 33 || resultCode == 35 || resultCode == 87 || resultCode == 17 || resultCode == 18
                || resultCode == 36 || resultCode == 97 || resultCode == 25 || resultCode == 40 || resultCode == 84
                || resultCode == 85 || resultCode == 43 || resultCode == 88 || resultCode == 72 || resultCode == 73
                || resultCode == 83 || resultCode == 82 || resultCode == 81 || resultCode == 89 || resultCode == 51
                || resultCode == 101 || resultCode == 100 || resultCode == 99 || resultCode == 52 || resultCode == 53
                || resultCode == 54 || resultCode == 55 || resultCode == 56 || resultCode == 57 || resultCode == 49
                || resultCode == 86 || resultCode == 116 || resultCode == 132 || resultCode == 133 || resultCode == 120
                || resultCode == 134 || resultCode == 135
        ){
            result = true;
        }
        return result;
    }

    /**
     * Codes 129 and 41 are the ones processQueueTask sets for redirect and certificate failures.
     */
    private boolean checkhttpRequestError(int resultCode){
        boolean result = false;
        if(resultCode == 129
                || resultCode == 41){
            result = true;
        }
        return result;
    }

    /**
     * Example: (144, any) gives 3, (2, 144) gives 3 and (2, 0) stays 2. The temporary code lets a
     * 144 seen on an earlier address replace a later 2.
     */
    private int convertPWerror(int errorCode, int errorCodeTemp) {
        int returnError = errorCode;
        if (returnError == 144) {
            returnError = 3;
        }
        if (errorCodeTemp == 144 && errorCode == 2) {
            returnError = 3;
        }
        return returnError;
    }

    /**
     * Posts the text to the main looper so a toast can be requested from any thread; the flag
     * sends it through DebugToast.
     */
    private void showToastInDebugMode(String strInfo){
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putString("message", strInfo);
        bundle.putBoolean("onlyShowingInDebugMode", true);
        msg.setData(bundle);

        mShowToastHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper when the field is created, so handleMessage runs on the UI thread.
     * A null context drops the message.
     */
    private Handler mShowToastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = msg.getData().getString("message");
            boolean onlyShowingInDebugMode = msg.getData().getBoolean("onlyShowingInDebugMode", false);
            if (mContext == null) {
                return;
            }
            if (onlyShowingInDebugMode) {
                DebugToast.show(mContext, message, Toast.LENGTH_LONG);
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * With an item: a cloud-link item's version and type are recorded on ctx, and a cloud-link
     * session takes the item's values. Without an item: a cloud-link session takes the last values
     * recorded on ctx. Exceptions, such as one from a null ctx, are printed and ignored.
     */
    private void updateMyqnapcloudlinkVersionType(QCL_Session session, QCL_IPInfoItem itemTemp, QBW_CommandResultController ctx ){
        try {
            if(itemTemp != null){
                if(itemTemp.isConnectByCloudLink()){
                    ctx.setLastMyQNAPcloudLinkVersion(itemTemp.getMyQNAPcloudLinkVersion());
                    ctx.setLastMyQNAPcloudLinkConnectType(itemTemp.getMyQNAPcloudLinkConnectType());
                }

                if(session != null && session.isConnectByCloudlink()) {
                    session.setMyQNAPcloudLinkVersion(itemTemp.getMyQNAPcloudLinkVersion());
                    session.setMyQNAPcloudLinkConnectType(itemTemp.getMyQNAPcloudLinkConnectType());
                }
            } else if(session != null && session.isConnectByCloudlink()){
                session.setMyQNAPcloudLinkVersion(ctx.getLastMyQNAPcloudLinkVersion());
                session.setMyQNAPcloudLinkConnectType(ctx.getLastMyQNAPcloudLinkConnectType());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fillXForwardIpFromCloud(QCL_Session newSession, VlinkController1_1 curCtx){
        try {

            if(newSession.getServerHost().toLowerCase().contains("127.0.0.1") && curCtx != null && curCtx.getCloudDeviceConnectionInfo() != null){
                String ip = curCtx.getCloudDeviceConnectionInfo().getClientPublicIp();
                if(!ip.isEmpty()){
                    newSession.setXForwardIp(ip);
                }
            }else{
                newSession.setXForwardIp("");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
