/*
 * Connects the app to one NAS and forwards video-library, playback and package requests to it.
 * login() walks the candidate addresses, signs into the system service through loginWithSystem,
 * checks the NAS identity and firmware with updateRelatedNasInfo, then opens the station through
 * loginWithVS and stores the resulting VideoStation handle in a QCL_Session under the
 * "VideoStation" extra key. Most other public methods acquire the session for mServer from the
 * QBW_SessionManager singleton, take that handle back out, make one call and convert the answer
 * into app entries. mHttpServer, mHttpSystem, mRet and dmcPlaylistTitle are instance state shared
 * across calls, so results depend on which method wrote them last.
 */
package com.zendavel.qvideo.common;

import android.content.Context;
import android.text.TextUtils;
import android.os.SystemClock;
import android.os.Handler;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpResetAdminException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPlayOnAirplayException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.qmediacs.MCStatusResult;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowInfo;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkInfo;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkResponse;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCPlayerStatusEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSUserQuota;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSShareFolderInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSVolumeInfo;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qvideo.controller.ListController;
import com.zendavel.qvideo.R;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.base.ui.activity.mmc.QBU_UserHomeFolderVolumePoolItem;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.cerificate.CertificateHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.io.File;






/**
 * <h1>VideoStationAPI</h1>
 * This class makes the Get request to the server.
 */


/**
 * Authentication API for the video station: security code mail,
 * security question and language mapping handling, along with stubbed
 * security login and session methods.
 */

public class VideoStationAPI implements QBW_AuthenticationAPI{
    /**
     * Key under which the session keeps the VideoStation handle. It equals the literal
     * "VideoStation" that login() writes and most data methods read, so changing one without the
     * other makes getDomainIPListWithPort look up a different entry than login() stores.
     */
    public static final String QVIDEO_SDK = "VideoStation";
    public static final String QSYSTEM_SDK = "QtsHttpSystem";

    /**
     * Login-method codes recorded on the session through setLoginMethod. login() leaves the value
     * at 0 (METHOD_HOST) for ordinary addresses and switches to METHOD_TUTK_TUNNEL, or
     * METHOD_TUTK_TUNNEL_RETRY when the item's connect type is 5, only for the two cloud-link
     * placeholder addresses; loginTwoStepVerification always records 0.
     */
    public static final int METHOD_NONE = -1;
    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;

    public static final String TUTK_TUNNEL_HOST = "127.0.0.1";

    public static final String SEARCH_ALL = "all";
    public static final String SEARCH_NAME = "name";
    public static final String SEARCH_ALBUM = "album";
    public static final String SEARCH_ARTIST = "artist";

    /**
     * Values of firstStepStatus in loginTwoStepVerification: 0 attaches the security answer, 1
     * attaches the mailed code, and 2 skips the verify string and performs an ordinary system
     * login.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

    /**
     * Return code shared by the list and query methods: each resets it to 0, sets -1 when the
     * library call throws and -9 when a required output object is null. Because it is one field
     * for the whole instance, a method returns whatever was last written to it, so two such calls
     * running at once on the same object can see each other's value.
     */
    private int mRet = 0;

    /**
     * Context used for the network-availability checks and for reading the storage-pool label
     * resource in isInstallStationVolumeSelectable; reset() clears it.
     */
    private Context mContext = null;
    /**
     * Server whose session every data method asks the QBW_SessionManager singleton for; login()
     * does not read it and takes its server from the QBW_AuthInfo argument instead.
     */
    private QCL_Server mServer=null;

    /**
     * Handle opened by loginWithVS. It is nulled whenever the station login does not return "1"
     * and, on full success, is stored in the new session under "VideoStation", which is where the
     * data methods read it from.
     */
    private VideoStation mVideoStation;
    /**
     * Written only by a successful login(), loginTwoStepVerification or verify();
     * isCloudlinkConnection and isSSLConnection inspect it.
     */
    private QCL_Session mSession = null; // always keep current session which is active to perform data access.

    /**
     * Result controller this object passes to acquireSession from the data methods; it is a
     * different object from the controllers callers hand to login, verify and the install methods.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * HTTP connection rebuilt for every address login() tries and again by
     * loginTwoStepVerification, sendSecurityCodeByMail and getSecurityQuestion;
     * updateRelatedNasInfo refreshes system info through whichever one was built last.
     */
    private QtsHttpServer mHttpServer = null;
    /**
     * Station information from the last successful loginWithVS or from updateLoginResultInfo.
     * login() reads sid, user id, versions and feature flags from it right after the station
     * login, and getAppVersion and checkAppVersion read it later.
     */
    private VSStationInfo mVideoLoginInfo = null;
    /**
     * System-service handle. loginWithSystem sets it and clears it on failure, while
     * getMMCEnableStatus, getQpgkInstallStatus, enableMMC, installQPKG, installStation and
     * enableStation overwrite it with the handle stored in the caller's result controller before
     * use.
     */
    private QtsHttpSystem mHttpSystem = null;

    /**
     * Cancel controller owned by this object and used for the system-side queries made here
     * (package status, app list, volume and pool lists, media console status) instead of one
     * supplied by the caller.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    /**
     * Title of the playlist on the remote player, set by the playlist-creating dmcPlay and by
     * getDmcPlaybackStatus. addDmcPlaylistItem and removeDmcPlaylistItem refuse to run while it is
     * null or empty; reorderDmcPlaylistItem passes it as is.
     */
    private String dmcPlaylistTitle = "";
    //AirPlay
    private int dmcPlayErrorOnAirplay = -1;

    /**
     * Leaves mServer null. login() works without it because it uses the server inside
     * QBW_AuthInfo, but the session-based data methods pass mServer to acquireSession.
     */
    public VideoStationAPI(Context context) {

        mContext = context;
    }

    /**
     * Binds this object to one server so the data methods can look up its session.
     */
    public VideoStationAPI(Context context, QCL_Server server) {

        mContext = context;
        mServer = server;
    }

    /**
     * Drops the context, server and system handle, but keeps mHttpServer, mVideoStation,
     * mVideoLoginInfo and mSession, so isCloudlinkConnection, isSSLConnection and getAppVersion
     * still answer from the last login.
     */
    public void reset(){
        DebugLog.log("[QNAP]---reset()");
        mContext = null;
        mServer = null;
        mHttpSystem = null;
    }

    /**
     * Fills dInfo with the domain/IP list reported by the station handle in the current session.
     * Returns -9 when dInfo is null, -1 when the library call throws, and 0 otherwise, including
     * when the session holds no handle and dInfo is left untouched.
     */
    public int getDomainIPListWithPort(NasDomainInfo dInfo,QtsHttpCancelController control){
        DebugLog.log("[QNAP]---getDomainIPListWithPort()");
        mRet = 0;

        if (dInfo == null) {
            mRet = -9;
        } else {
            QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
            VideoStation vs = (VideoStation) session.getExtraInfo(QVIDEO_SDK);
            if (vs != null) {
                try {
                    dInfo.setNasInfo(vs.getDomainIPList(control));
                } catch (Exception e) {
                    DebugLog.logE(e.toString());
                    mRet = -1;
                }
            }
        }
        return mRet;
    }

    /**
     * Copies the domain list fetched for the given session into list. Returns -9 when list is null
     * and 0 otherwise; a null result leaves list unchanged, and any exception is only printed, so
     * it does not change the returned code.
     */
    public int getDomainIPList(QCL_DomainIPList list, QCL_Session qclssesion, QBW_CommandResultController vsresult) {
        mRet = 0;
        try {
                // Start time for the duration written to the log after the request.
                long start = System.currentTimeMillis();
                if (list != null) {
                    DebugLog.log("[QNAP]---getDomainIPList() session serverHost:"+qclssesion.getServerHost());
                    // ListController.getDomainList performs the request with the supplied session
                    // and controller; this method only copies a non-null result into list.
                    QCL_DomainIPList domainList = ListController.getDomainList(qclssesion, vsresult);
                    if (domainList != null) {
                        list.setDomainIPList(domainList);
                    }
                } else {
                    mRet = -9;
                }
                long end = System.currentTimeMillis();
                DebugLog.log("[QNAP]---getDomainIPList() time: " + (end - start) + "ms " + ",result: " + mRet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRet;
    }

    // Returns "1" on success, "0" when the login needs further handling, "-1" on failure
    private String loginWithSystem(QCL_Server server, String sessionKey, int lastConnectIPType, boolean continueToChooseLocal,
                                   QtsHttpCancelController control, QBW_CommandResultController vsresult) {

        // Catch order decides the outcome: certificate errors, forced SSL redirect, password
        // expiry, need-two-step and forced two-step leave the status at "0", while authorization
        // failure, reset-admin, any other QtsHttpException and any other exception set "-1". Every
        // branch also stores an error code in vsresult for the caller.
        String loginStatus = "0";
        try {
            // openSystem runs only after login returns without throwing, so a non-null mHttpSystem
            // after this method means the system login on this connection succeeded.
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            loginStatus = "1";
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log("[QNAP]---==== setRequest Get SSLCertificateException");
            vsresult.setErrorCode(41);
            e.printStackTrace();
        } catch (QtsHttpForceSSLRedirectException e) {
            vsresult.setErrorCode(129);
            // The redirect address and port, together with the address that was tried, are kept on
            // vsresult so the caller can retry at the location the server named.
            vsresult.setRedirectIpAddress(e.getRedirectIPAddress());
            vsresult.setRedirectPort(e.getRedirectPort());
            vsresult.setLastConnectionIP(sessionKey);
            e.printStackTrace();
        } catch (QtsHttpPasswordExpiryException e) {
            // continueToChooseLocal selects between two error codes for the same exception;
            // login() always passes false, so 144 is the one reported from there.
            vsresult.setErrorCode(continueToChooseLocal ? 3 : 144);
            e.printStackTrace();
        } catch (QtsHttpNeedTwoStepException e) {
            vsresult.setErrorCode(49);
            vsresult.setLostPhone(e.getLostPhone());
            // The try count and limit are stored as strings, built by appending an empty string to
            // the ints.
            vsresult.setEmergencyTryCount(e.getEmergencyTryCount() + "");
            vsresult.setEmergencyTryLimit(e.getEmergencyTryLimit() + "");
            e.printStackTrace();
        } catch (QtsHttpForceTwoStepException e) {
            vsresult.setErrorCode(135);
            vsresult.setLastConnectIPType(lastConnectIPType);
            // A forced two-step answer empties the server's stored qtoken before the caller starts
            // the two-step flow, so the old token is not sent again.
            server.setQtoken("");
            e.printStackTrace();
        } catch (QtsHttpAuthorizationFailedException |
                QtsHttpResetAdminException e) {
            vsresult.setErrorCode(continueToChooseLocal ? 3 : 144);
            loginStatus = "-1";
            e.printStackTrace();
        } catch (QtsHttpException e) {
            // Tells a cancelled request (6) apart from a real failure (2) by the cancel flag on
            // vsresult.
            if (!vsresult.isCancelled()) {
                vsresult.setErrorCode(2);
            } else {
                vsresult.setErrorCode(6);
            }
            loginStatus = "-1";
            DebugLog.log("[QNAP]---" + e);
        }catch (Exception e) {
            vsresult.setErrorCode(2);
            loginStatus = "-1";
            e.printStackTrace();
        }
        // Clearing the handle on any non-success keeps a system handle from an earlier address
        // from surviving into this attempt; login() decides whether to go on with an address
        // solely by checking mHttpSystem.
        if(loginStatus.equals("0") || loginStatus.equals("-1")){
            mHttpSystem = null;
        }
        return loginStatus;
    }

    /**
     * Collects cuid, firmware version, model name and display model name from mHttpSystem, copying
     * only non-empty values. When QCL_HelperUtil.needCallSysinfoReq judges the result incomplete
     * and a connection exists, it calls refreshSystemInfo and repeats the copy, so values read the
     * second time overwrite the first. Never returns null; with no system handle the returned
     * object holds no values.
     */
    private QCL_NASRelatedInfo updateRelatedNasInfo(QtsHttpCancelController control) {
        QCL_NASRelatedInfo relatedInfo = new QCL_NASRelatedInfo();
        if(mHttpSystem != null &&  mHttpSystem != null){
            if(!TextUtils.isEmpty( mHttpSystem.getCuid())){
                relatedInfo.setCuid( mHttpSystem.getCuid());
            }
            if(!TextUtils.isEmpty( mHttpSystem.getFWversion())){
                relatedInfo.setFwVersion( mHttpSystem.getFWversion());
            }
            if(!TextUtils.isEmpty( mHttpSystem.getModelName())){
                relatedInfo.setModelname( mHttpSystem.getModelName());
            }
            if(!TextUtils.isEmpty( mHttpSystem.getDisPlayModelName())){
                relatedInfo.setDisplayModelname( mHttpSystem.getDisPlayModelName());
            }
        }
        // Second pass after refreshSystemInfo, so fields the login response lacked can be filled
        // from a fresh system-info request.
        if (QCL_HelperUtil.needCallSysinfoReq(relatedInfo) && mHttpServer != null) {
            mHttpServer.refreshSystemInfo("", control);
            if ( mHttpSystem != null) {
                if(!TextUtils.isEmpty( mHttpSystem.getCuid())){
                    relatedInfo.setCuid( mHttpSystem.getCuid());
                }
                if(!TextUtils.isEmpty( mHttpSystem.getFWversion())){
                    relatedInfo.setFwVersion( mHttpSystem.getFWversion());
                }
                if(!TextUtils.isEmpty( mHttpSystem.getModelName())){
                    relatedInfo.setModelname( mHttpSystem.getModelName());
                }
                if(!TextUtils.isEmpty( mHttpSystem.getDisPlayModelName())){
                    relatedInfo.setDisplayModelname( mHttpSystem.getDisPlayModelName());
                }
            }
        }
        return relatedInfo;
    }

    /**
     * Logs into the station service on vsPortString and reports its status as a string. A station
     * that is not enabled or refuses the credentials leaves "0" (errors 116 and 3), permission
     * denied gives "95" with error 34, and other failures give "-1". A non-numeric port throws
     * inside the try and ends as "-1" with error 2. On success the returned text is replaced by
     * the station info's own status, so only a status of 1 lets login() build a session.
     */
    private String loginWithVS(QCL_Server server, String vsPortString, String sessionKey, QCL_QTSHttpAPIResult qtsResult, QtsHttpCancelController control
            , QBW_CommandResultController vsresult) {
        String loginStatus = "0";
        try {

                // The parsed port goes into the SSL slot when server.isSSL() is true and into the
                // plain slot otherwise, before login runs.
                if (server.isSSL()) {
                    mHttpServer.setVideoStationSSLPortNum(Integer.valueOf(vsPortString));
                } else {
                    mHttpServer.setVideoStationPortNum(Integer.valueOf(vsPortString));
                }
                mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, control);
                mVideoStation = (VideoStation) mHttpServer.openVideoStation();
                loginStatus = "1";
        } catch (QtsHttpStationNotEnabledException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpStationNotEnabledException");
            vsresult.setErrorCode(116);
            e.printStackTrace();
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpSSLCertificateException");
            vsresult.setErrorCode(41);
            e.printStackTrace();
            loginStatus = "-1";
        } catch (QtsHttpForceSSLRedirectException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpForceSSLRedirectException");
            vsresult.setErrorCode(129);
            vsresult.setRedirectIpAddress(e.getRedirectIPAddress());
            vsresult.setRedirectPort(e.getRedirectPort());
            vsresult.setLastConnectionIP(sessionKey);
            loginStatus = "-1";
            e.printStackTrace();
        } catch (QtsHttpAuthorizationFailedException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpAuthorizationFailedException");
            vsresult.setErrorCode(3);
            e.printStackTrace();
        } catch (QtsHttpParameterInvalidException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpParameterInvalidException");
            vsresult.setErrorCode(2);
            loginStatus = "-1";
            e.printStackTrace();
        } catch (QtsHttpPermissionDeniedException e) {
            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpPermissionDeniedException");
            vsresult.setErrorCode(34);
            // Permission denied also clears continueLogin on vsresult; login() then treats the
            // status "95" like any other status that is not 1.
            vsresult.setContinueLogin(false);
            loginStatus = "95";
            e.printStackTrace();
        } catch (QtsHttpException e) {

            DebugLog.log("[QNAP]---==== setRequest start to get QtsHttpException");
            vsresult.setErrorCode(2);
            loginStatus = "-1";
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.log("[QNAP]---==== setRequest start to get Exception");
            vsresult.setErrorCode(2);
            loginStatus = "-1";
            e.printStackTrace();
        }
        // Any result other than "1" drops the handle, so the block below runs only for a station
        // that actually opened.
        if (!loginStatus.equals("1")) {
            mVideoStation = null;
        }
        if (mVideoStation != null) {
            // Caches the station info in mVideoLoginInfo, which login() and
            // loginTwoStepVerification read right after this call, and also publishes it through
            // qtsResult.
            mVideoLoginInfo = mVideoStation.getStationInformation();
            loginStatus = String.valueOf(mVideoLoginInfo.getStatus());
            // Error 81 is set on every successful open; login() and loginTwoStepVerification
            // replace it with 0 on full success or with a later failure code such as 120 or 134.
            vsresult.setErrorCode(81);
            DebugLog.log("[QNAP]---mVideoLoginInfo sid:" + mVideoLoginInfo.getSid());
            qtsResult.setResultData(mVideoLoginInfo);
        }
        return loginStatus;
    }

	/**
	 * Tries each QCL_IPInfoItem in order and returns the first fully built session, or an empty
	 * QCL_Session with the reason left as an error code on resultController. An item is skipped
	 * when its address is empty or its address and port were already tried, unless it is a one-try
	 * item or has connect type 5. After a system login the loop goes on only when the station
	 * status is not 1, or after an identity mismatch with auto-try enabled and no new IP; every
	 * other outcome, including a failed system login, returns at once.
	 */
	@Override
	public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController resultController) {
		QCL_Session session = new QCL_Session();
		QtsHttpCancelController control = new QtsHttpCancelController();
		VlinkController1_1 vlinkController = authInfo.getVlinkController();
		QCL_Server server = authInfo.getServer();
		QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();

		try {
			DebugLog.log("[QNAP]---login() IPInfoList size:" + authInfo.getIPInfoList().size());
			for (QCL_IPInfoItem item : authInfo.getIPInfoList()) {

				// continueLogin is cleared for each item and set again only when an item is
				// skipped as already tried, so when the loop runs out it is true only if the last
				// item was skipped.
				resultController.setContinueLogin(false);

				// Cancellation is checked before each network step, so a cancelled run returns the
				// empty session without further requests.
				if (resultController != null && resultController.isCancelled())
					return session;

				String connectAddr = item.getAddress();
				// Lowercased so the placeholder comparisons below match regardless of case.
				connectAddr = connectAddr.toLowerCase();
				if (TextUtils.isEmpty(connectAddr))
					continue;

				int connectType = item.getConnectIPType();
				int connectMethod = 0;
				DebugLog.log("[QNAP]---login() connectAddr:" + connectAddr);
				DebugLog.log("[QNAP]---login() connectType:" + connectType);
				String connectPort = item.getPort();
				// A port below 1 means the item carries none of its own, so the server's port is
				// used; for example an item port "0" with server port "8080" connects on 8080. A
				// non-numeric port throws, which the outer catch turns into error 2.
				if (Integer.valueOf(connectPort) < 1) {
					connectPort = server.getPort();
				}

				// Connect-type-5 items and one-try items are always attempted even if their
				// address and port are in the server's already-tried list; other repeats are
				// skipped with continueLogin set true.
				if (!item.getOneTry() && server.isAlreadyTry(connectAddr, connectPort) == true && connectType != 5) {
					resultController.setContinueLogin(true);
					continue;
				} else if (resultController != null && resultController.isCancelled()) {
					return session;
				}

				// myQNAPcloud link connections go through the local tunnel
				if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry")) {
					// Both placeholder addresses are replaced by the loopback host; connect type 5
					// marks the retry variant, so the session records METHOD_TUTK_TUNNEL_RETRY
					// instead of METHOD_TUTK_TUNNEL.
					if (connectType == 5) {
						connectAddr = "127.0.0.1";
						connectMethod = METHOD_TUTK_TUNNEL_RETRY;
					} else {
						connectAddr = "127.0.0.1";
						connectMethod = METHOD_TUTK_TUNNEL;
					}
				}

				// The listener is told which address is being tried before any request, using the
				// item's cloud-link version and type to describe loopback connections.
				updateLoginStatusToUI(listener, connectAddr, connectPort, item.getMyQNAPcloudLinkVersion(), item.getMyQNAPcloudLinkConnectType());

				if (resultController != null && resultController.isCancelled())
					return session;

				// The cloud-link version and type are saved on the controller as well as the
				// session because loginTwoStepVerification later builds its session from the
				// controller's copies.
				resultController.setLastMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
				resultController.setLastMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
				session.setMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
				session.setMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
				// Stored NAS id, compared later with the id the NAS reports to detect a different
				// device behind the same address.
				String strNasUniqueID = server.getCuid();
				DebugLog.log("[QNAP]---==== setRequest start ==");
				if (connectAddr.equals("127.0.0.1")) {
				}
				DebugLog.log("[QNAP]---==== setRequest start connectAddr:" + connectAddr);
				DebugLog.log("[QNAP]---==== setRequest start to call Authentication port:" + connectPort);
				DebugLog.log("[QNAP]---==== setRequest start server.getUniqueID():" + server.getUniqueID());
				// A new server info and HTTP connection are made for every attempt, replacing
				// mHttpServer from any earlier item.
				QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, server);
				mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, connectAddr, connectPort, vlinkController);
				if (resultController != null && resultController.isCancelled())
					return session;
				DebugLog.log("==== setRequest start ==");
				// The returned status is not used to decide what happens next; the code below
				// checks mHttpSystem instead, which loginWithSystem leaves null on any failure.
				String status = loginWithSystem(server, connectAddr, connectType, false, control, resultController);
				// Marks this address and port as tried, so later items with the same pair are
				// skipped by the check at the top of the loop.
				server.addAlreadyTryAddress(item.getAddress(), connectPort);


				// The last address and port are kept on the controller so
				// loginTwoStepVerification, sendSecurityCodeByMail and getSecurityQuestion can
				// reconnect to the same endpoint after a two-step prompt.
				resultController.setLastConnectionIP(connectAddr);
				resultController.setLastConnectionPort(connectPort);
				server.addAlreadyTryAddress(item.getAddress(), connectPort);

				String strNasCuid = "";
				String modelName = "";
				String displayModelName = "";
				String firmwareVersion = "";
				// Only a successful system login reaches the identity, firmware and station steps;
				// otherwise control falls to the return after this block.
				if (mHttpSystem != null) {
					if (resultController != null && resultController.isCancelled())
						return session;
					// Starts with the id the address list carries and is overwritten by any
					// non-empty id the NAS itself reports.
					strNasCuid = item.getCuid();
					QCL_NASRelatedInfo nasRelatedInfo = updateRelatedNasInfo(control);
					if (nasRelatedInfo != null) {
						if (TextUtils.isEmpty(nasRelatedInfo.getCuid()) == false) {
							strNasCuid = nasRelatedInfo.getCuid();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getFwVersion()) == false) {
							firmwareVersion = nasRelatedInfo.getFwVersion();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getModelname()) == false) {
							modelName = nasRelatedInfo.getModelname();
						}
						if (TextUtils.isEmpty(nasRelatedInfo.getDisplayModelname()) == false) {
							displayModelName = nasRelatedInfo.getDisplayModelname();
						}
					}

					DebugLog.log("login strNasCuid:" + strNasCuid);
					DebugLog.log("login firmwareVersion:" + firmwareVersion);
					DebugLog.log("login modelName:" + modelName);
					DebugLog.log("login displayModelName:" + displayModelName);

					// The identity check fails only when both the stored id and the reported id
					// are non-empty and differ ignoring case; if either is empty the check passes
					// without confirming the device. Example: stored "ABC" and reported "abc"
					// confirm the NAS, stored "" passes unconfirmed, stored "ABC" and reported
					// "XYZ" fails with error 12.
					boolean bSameNasConfirmSuccess = false;
					boolean bCheckMAC0Success = true;
					if (!TextUtils.isEmpty(strNasUniqueID) && !TextUtils.isEmpty(strNasCuid)) {
						if (strNasUniqueID.equalsIgnoreCase(strNasCuid) == true) {
							bSameNasConfirmSuccess = true;
							server.setSameNasConfirmSuccess(true);
						} else {
							bCheckMAC0Success = false;
						}
					}

					if (bCheckMAC0Success == true) {
						// Connections through the loopback tunnel count as confirming the device
						// even without matching ids.
						if (connectAddr.equals("127.0.0.1")) {
							bSameNasConfirmSuccess = true;
						}
						// The firmware must satisfy validNASFWversion against "4.3.0"; otherwise
						// error 11 is set and the whole login stops instead of trying the next
						// address.
						String strValid = "4.3.0";
						if (QCL_FirmwareParserUtil.validNASFWversion(strValid, firmwareVersion) == false) {
							if (resultController != null) {
								resultController.setErrorCode(11);
							}
							DebugLog.log("====Login fail LOGIN_QVIDEO_FW_LIMIT===");
							return session;
						}

						if (resultController != null && resultController.isCancelled())
							return session;
						// With remember-password on ("1") a non-empty token from the system login
						// is saved and an empty one leaves the server's old token; with it off the
						// token is cleared.
						if (server.getDoRememberPassword().equals("1")) {
							if (!TextUtils.isEmpty(mHttpSystem.getQtoken()))
								server.setQtoken(mHttpSystem.getQtoken());
						} else {
							server.setQtoken("");
						}
						// The system handle is stored on the controller because the install,
						// enable and media-console helpers read it back with getQdkSystem rather
						// than using mHttpSystem directly.
						resultController.setQdkSystem(mHttpSystem);
						// The station login uses the same port as the system login and fills
						// mVideoStation and mVideoLoginInfo on success.
						status = loginWithVS(server, connectPort, connectAddr, new QCL_QTSHttpAPIResult(), control, resultController);
						DebugLog.log("[QNAP]---==== setRequest start to result != null");

						// Error 116 comes from loginWithVS catching
						// QtsHttpStationNotEnabledException; this branch replaces it with a more
						// specific code where it can and stops the login.
						int error = resultController.getErrorCode();
						// Station disabled or not installed: find out why and report it
						if (error == 116) {

							DebugLog.log("[QNAP]---Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());

							if (mHttpSystem != null) {
								// Only an admin ("1") gets the package check; other users get
								// error 33.
								String isAdmin = mHttpSystem.getIsAdmin();
								DebugLog.log("[QNAP]---====Login Failed isAdmin:" + isAdmin);
								if (isAdmin.equals("1")) {
									// Reads the type-0 package status through mHttpSystem. Station
									// status 2 means neither enabled nor installed, 1 means
									// installed but not enabled. Package statuses 1, 2 and 3 set
									// error 87, and any status other than 1 and 3 then replaces it
									// with 32 or 35 from the station status. Example: package
									// status 2 with station status 1 first sets 87, then 32; a
									// null entry leaves 116.
									SYSAppCenterQPKGEntry entry = getQpkgStatus(mControl, 0);
									if (entry != null) {
										if (entry.isEnabled() == false && entry.isInstalled() == false) {
											resultController.setStationStatus(2);
										} else if (entry.isEnabled() == false) {
											resultController.setStationStatus(1);
										}
										int status_QPKG = entry.getQpkgStatus();
										if (status_QPKG == 1 || status_QPKG == 3 || status_QPKG == 2) {
											resultController.setErrorCode(87);
										}
										if (status_QPKG != 1 && status_QPKG != 3) {
											if (resultController.getStationStatus() == 1) {
												resultController.setErrorCode(32);
											} else if (resultController.getStationStatus() == 2) {
												resultController.setErrorCode(35);
											}
										}
									}
								} else {
									resultController.setErrorCode(33);
								}
							}

							// The address and port are saved again so a later retry targets the
							// same endpoint.
							resultController.setLastConnectionIP(connectAddr);
							resultController.setLastConnectionPort(connectPort);
							DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
							return session;
						}

						DebugLog.log("[QNAP]---==== setRequest end == status:" + status);
						// Status values other than 1, such as "0", "-1" or "95", move on to the
						// next address instead of ending the login.
						if (Integer.parseInt(status) == 1) {
							DebugLog.log("[QNAP]---====Login success  Integer.parseInt(status)==1");
							// These values come from mVideoLoginInfo, which loginWithVS set just
							// before.
							String sid = mVideoLoginInfo.getSid();
							String server_user_id = mVideoLoginInfo.getUserId();
							String nasAppVersion = mVideoLoginInfo.getAppVersion();
							long nasAppBuildNum = mVideoLoginInfo.getAppBuildNum();
							boolean isAdmin = false;
							if (mVideoLoginInfo.getIsAdmin() == 1)
								isAdmin = true;
							else
								isAdmin = false;

							// Station-reported firmware, model names and id override the
							// system-reported ones when non-empty.
							if (TextUtils.isEmpty(mVideoLoginInfo.getBuiltinFirmwareVersion()) == false) {
								firmwareVersion = mVideoLoginInfo.getBuiltinFirmwareVersion();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getSystemModelName()) == false) {
								modelName = mVideoLoginInfo.getSystemModelName();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getDisplayModelName()) == false) {
								displayModelName = mVideoLoginInfo.getDisplayModelName();
							}
							if (TextUtils.isEmpty(mVideoLoginInfo.getCuid()) == false) {
								strNasCuid = mVideoLoginInfo.getCuid();
							}

							// When the station reports no video shares, the login goes on only if
							// the firmware passes validNASFWversion against "4.4.1", the station
							// reports create_share above 0 and the user is an admin; otherwise
							// error 120 is set with the admin flag and the login stops. An empty
							// firmware version falls back to the one stored on the server.
							if (mVideoLoginInfo != null && mVideoLoginInfo.getVideoShares().isEmpty()) {
								// Check "Video Station sources must be set to Multimedia Content Management Service (MMCS)."
								if (TextUtils.isEmpty(firmwareVersion)) {
									if (server != null && !TextUtils.isEmpty(server.getFWversion())) {
										firmwareVersion = server.getFWversion();
									}
								}

								boolean supportSetMMCSource = false;
								if (!TextUtils.isEmpty(firmwareVersion)) {
									if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", firmwareVersion)) {
										supportSetMMCSource = (mVideoLoginInfo.getCreate_share() > 0) && isAdmin;
									}
								}

								DebugLog.log("[QNAP]---mVideoLoginInfo supportSetMMCSource:" + supportSetMMCSource);
								if (!supportSetMMCSource) {
									resultController.setErrorCode(120);
									resultController.setAdminUser(mVideoLoginInfo.getIsAdmin() == 1);
									return session;
								}
							}

                            // A negative result from compareAPPversion("5.0.0", station version)
                            // stops the login with error 134.
                            if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", nasAppVersion) < 0) {
								resultController.setErrorCode(134);
								DebugLog.log("[QNAP]---====Login vidwo station version not support===");
								return session;
                            }

							// Real-time transcoding is enabled only when the station reports
							// "TRUE" in any case and its x-rtt flag equals 1.
							boolean rtTranscode = false;
							if (mVideoLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE") && mVideoLoginInfo.getXRtt() == 1)
								rtTranscode = true;
							else
								rtTranscode = false;

							String writable = mVideoLoginInfo.getWritable();
							boolean enableQsync = mVideoLoginInfo.getQsync().equalsIgnoreCase("TRUE");
							boolean enableUserHome = mVideoLoginInfo.getUserHome().equalsIgnoreCase("TRUE");
							// ENABLE_MULTIZONE is a static in SystemConfig and the function bits
							// are kept in CommonResource, so each login changes these app-wide
							// values.
							SystemConfig.ENABLE_MULTIZONE = mVideoLoginInfo.getXMultizone() == 1;
							CommonResource.setQdmsFunctionBit(mVideoLoginInfo.getQdmsFuncBits());

							// The device's own address, IPv4 preferred and IPv6 when that is
							// empty, is stored in the new session.
							String localIp = QCL_NetworkCheck.getIPAddress(true); // IPv4
							if (localIp.equals("")) {
								localIp = QCL_NetworkCheck.getIPAddress(false); // IPv6

							}
							DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
							// The success session replaces the empty placeholder made at the top;
							// every earlier return hands back that placeholder.
							session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, sid, connectPort, server.getSSL(), firmwareVersion, localIp);

							// The verified time uses uptimeMillis, the same clock verify() writes,
							// so the two values are comparable.
							session.setVerifiedPeriod(SystemClock.uptimeMillis());
							session.setLoginMethod(connectMethod);
							// The vlink id comes from the live vlink connection when one is
							// present, otherwise from the server record.
							if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
								DebugLog.log("[QNAP]---==== setRequest vlinkController != null vlink id:" + vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
								session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
							} else {
								DebugLog.log("[QNAP]---==== setRequest vlinkController == null vlink id:" + server.getVlinkId());
								session.setVlinkId(server.getVlinkId());
							}

							session.setMyQNAPcloudLinkVersion(item.getMyQNAPcloudLinkVersion());
							session.setMyQNAPcloudLinkConnectType(item.getMyQNAPcloudLinkConnectType());
							session.setWritable(writable);
							session.setServerUserID(server_user_id);
							session.setNASAppVersion(nasAppVersion);
							session.setRtTranscode(rtTranscode);
							// The data methods find the station handle through the "VideoStation"
							// extra; "APP_BUILD_NUM" and "VideoLoginInfo" keep the build number
							// and station info beside it.
							session.setExtraInfo("APP_BUILD_NUM", nasAppBuildNum);
							session.setExtraInfo("VideoStation", mVideoStation);
							session.setExtraInfo("VideoLoginInfo", mVideoLoginInfo);
							DebugLog.log("[QNAP]---==== setRequest firmwareVersion:" + firmwareVersion);
							DebugLog.log("[QNAP]---==== setRequest rtTranscode:" + rtTranscode);
							DebugLog.log("[QNAP]---==== setRequest serverUserID:" + server_user_id);
							DebugLog.log("[QNAP]---==== setRequest appVersion:" + nasAppVersion);
							DebugLog.log("[QNAP]---==== setRequest appBuildNum:" + nasAppBuildNum);
							DebugLog.log("[QNAP]---==== setRequest enableQsync:" + enableQsync);
							DebugLog.log("[QNAP]---==== setRequest writable:" + writable);
							DebugLog.log("[QNAP]---==== setRequest enableMultizone:" + SystemConfig.ENABLE_MULTIZONE);
							DebugLog.log("[QNAP]---==== setRequest qdmsFunctionBit:" + CommonResource.getQdmsFunctionBit());
							DebugLog.log("[QNAP]---==== setRequest airplay auth:" + CommonResource.isSupport(1L));
							DebugLog.log("[QNAP]---==== setRequest modelName:" + modelName);
							DebugLog.log("[QNAP]---==== setRequest displayModelName:" + displayModelName);

							// The reported id is stored only when the server has none yet, so an
							// existing id is never overwritten here.
							if (TextUtils.isEmpty(server.getCuid()) == true && TextUtils.isEmpty(strNasCuid) == false) {
								server.setCuid(strNasCuid);
							}
							server.setModelName(modelName);
							server.setDisplayModelName(displayModelName);
							if (!TextUtils.isEmpty(server.getDisplayModelName())) {
								// A display model starting with QCL_BoxServerUtil.TAS_DEVICE marks
								// the server as a TV remote server and makes the handle fetch
								// lists without a thumbnail index; the server is renamed to its
								// display model only when running on such a device and its name is
								// empty or the default.
								if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
									server.setTVRemoteServer(true);
									mVideoStation.setIsGettingListWithoutThumbIndex(true);
								} else {
									mVideoStation.setIsGettingListWithoutThumbIndex(false);
								}
								if (server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice()) {
									if (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)) {
										server.setName(server.getDisplayModelName());
									}
								}
							}
							DebugLog.log("[QNAP]---====Login success  (bCheckMAC0Success == true)==");
							// The address, connect type and port that worked are stored so later
							// logins can start from them.
							server.setLastConnectAddr(connectAddr);
							server.setLastConnectType(item.getConnectIPType());
							server.setLastConnectPort(connectPort);
							// The firmware version chosen above, station value first, goes onto
							// both the server and the session.
							server.setFWversoin(firmwareVersion);
							session.setFirmwareVersion(firmwareVersion);
							server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
							DebugLog.log("[QNAP]---====Login success  bSameNasConfirmSuccess:" + bSameNasConfirmSuccess);

							// Ports from the vlink connection are copied to the server only when
							// positive, leaving the existing values for any the connection does
							// not report.
							if (vlinkController != null) {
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

							// An internal HTTP port from the connection wins; otherwise, with SSL
							// off, connect types 4 and 5 use the fixed SYSTEM_PORT_SSL_OFF and any
							// other type keeps the port just used. Example: type 1, SSL "0", port
							// "8080" and no internal port gives system port "8080". With SSL on
							// and no internal port, the plain system port is left unchanged.
							if (server.getInternalHttpPort() > 0) {
								server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
							} else if (server.getSSL().equals("0")) {
								// Set default NAS port here for SSL off
								if (item.getConnectIPType() == 5 || item.getConnectIPType() == 4) {
									server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
								} else {
									server.setSystemPort(connectPort);
								}

							}

							// Same rule for the HTTPS port, applied only when SSL is on, with
							// SYSTEM_PORT_SSL_ON as the fixed value for connect types 4 and 5.
							if (server.getInternalHttpsPort() > 0) {
								server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
							} else if (server.getSSL().equals("1")) {
								if (item.getConnectIPType() == 5 || item.getConnectIPType() == 4) {
									//Set default NAS port here for SSL on
									server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
								} else {
									server.setSystemSSLPort(connectPort);
								}
							}
							server.setQsyncFolderEnable(enableQsync);
							server.setUserHome(enableUserHome);
							server.setFunctionBit(mVideoLoginInfo.getFuncBits());
							// The server's login-related list is cleared only after a full
							// success.
							server.cleanLoginRelatedList();

							if (session.getSSL().equals("https://")) {
								server.setHasSSLLoginPass(true);
								server.setSslCertificatePass(true);
							}
							// With SSL on, the server's unique id is added to the certificate
							// whitelist.
							if (server.getSSL().equals("1")) {
								CertificateHelper.addWhiteList(server.getUniqueID());
							}

							DebugLog.log("[QNAP]---server get uniqueID: " + server.getUniqueID());

							// The session carries the updated server, so anything later reading it
							// through the session sees the new ports and flags.
							session.setServer(server);

							// Replaces the 81 left by loginWithVS so callers see 0 for a completed
							// login.
							resultController.setErrorCode(0);
							DebugLog.log("[QNAP]---====Login SUCCESS===");
							DebugLog.log("[QNAP]---Login SUCCES session serverHost:" + session.getServerHost());
							// Kept as the current session for isCloudlinkConnection and
							// isSSLConnection.
							mSession = session;
							return session;
						} else {
							continue;
						}
					} else {
						// On an identity mismatch the system session is logged out, both sids are
						// cleared and error 12 is set; the loop tries the next address only when
						// auto-try is enabled and the controller holds no new IP, otherwise the
						// return below ends the login.
						if (mHttpSystem != null) {
							mHttpSystem.logout();
						}
						session.setSystemSid("");
						session.setSid("");

						resultController.setErrorCode(12);
						DebugLog.log("====Login fail:MAC0 error===");
						if (authInfo.isAutoTryNextMethod() && resultController.getNewIP().equals("")) {
							continue;
						}
					}
				}
				// Reached when the system login produced no handle, or after an identity mismatch
				// that does not auto-try, so one such item ends the whole loop.
				return session;
			}
		} catch (Exception e) {
			// Any unexpected exception becomes error 2 unless the run was cancelled; a cancelled
			// run keeps its error code and reaches the final return.
			DebugLog.logE(e.toString());
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
				resultController.setContinueLogin(false);
				return session;
			}
		}

		// Reached when every item was skipped or tried without success.
		return session;
	}

    /**
     * Pushes the session's current host, SSL flag and port into the stored handle, so later
     * library calls go to the endpoint the session now names.
     */
    @Override
    public void updateQDKServerInfo(QCL_Session session) {
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            videoStation.updateHostNameAndPort(session.getServerHost(), session.getServer().isSSL(), session.getPortInt());
        }
    }
    
    /**
     * True only when the current session connects through the loopback host used for cloud-link
     * tunnels; false when there is no session yet.
     */
    public boolean isCloudlinkConnection() {
        boolean cloudlink = false;
        if(mSession  != null && mSession.getServerHost().equals("127.0.0.1")){
            cloudlink = true;
        }
        return cloudlink;
    }

    public boolean isSSLConnection() {
        boolean isSSL = false;
        if(mSession  != null && mSession.getSSL().equals("https://")){
            isSSL = true;
        }
        return isSSL;
    }

    /**
     * Returns 6 when the media console reports hf_enable equal to 1 and -1 otherwise, including
     * when the controller holds no system handle or the request throws. installStation and
     * enableStation compare the result against 6.
     */
    public int getMMCEnableStatus(QBW_CommandResultController commandResultController) {
        DebugLog.log("[QNAP]--- getMMCEnableStatus()");
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        int result = -1;
        MCStatusResult mcStatusResult = null;
        try {
            if (mHttpSystem != null) {
                // The network check runs first; without a network, error 104 is set and -1
                // returned without asking the NAS.
                if (QCL_NetworkCheck.isNetworkAvailable(mContext) == true) {
                    mcStatusResult = mHttpSystem.getMultimediaConsoleStatus(mControl);
                    if (mcStatusResult != null && mcStatusResult.getGlobalInfo() != null) {
                        if (mcStatusResult.getGlobalInfo().getHf_enable() == 1) {
                            result = 6;
                        }
                    }

                } else {
                    commandResultController.setErrorCode(104);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("[QNAP]--- getMMCEnableStatus() status:" + result);
        return result;
    }

    /**
     * Returns the package status for qpkgType through the current mHttpSystem, or null when the
     * request throws, which includes the case where no system handle has been set.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController cancelController, int qpkgType) {
        DebugLog.log("[QNAP]---VideoStationAPI getQpkgStatus()");
        SYSAppCenterQPKGEntry qpkgEntry = null;
        try {
            qpkgEntry = new SYSAppCenterQPKGEntry();
            qpkgEntry.setQpkgType(qpkgType);
            qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, cancelController);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
            qpkgEntry = null;
        }

        return qpkgEntry;
    }

    /**
     * Fills xmlVideoListData with one page of the system collection, converting each library entry
     * into a VideoEntry, and sets the count the server reports. Returns 0 also when the session
     * has no station handle, in which case xmlVideoListData is left untouched.
     */
    public int getSystemCollectionVideoList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortBy, int sortDirection, int viewType, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionVideoList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionMediaListByGridListView(offset, maxCountPerPage, sortBy, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                // The size is read once before the loop and each element is cast to VSMediaEntry;
                // if the cast or the request throws, the method returns -1 without touching
                // xmlVideoListData.
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                // The count comes from the response's media count rather than videoList.size(), so
                // it can differ from the number of entries on this page.
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Same as getSystemCollectionVideoList but with a search; the library takes searchType and
     * searchKeyword between sortBy and sortDirection.
     */
    public int getSearchSystemCollectionVideoList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortBy, int sortDirection, int viewType, int searchType, String searchKeyword, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchSystemCollectionVideoList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getSystemCollectionSearchMediaListByGridListView(offset, maxCountPerPage, sortBy, searchType, searchKeyword, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Returns the collection count itself on success, 0 when the session has no handle and -1 when
     * the call throws. A non-empty keyword uses the search count with the fixed second argument 1;
     * null or "" counts all collections.
     */
    public  int getCollectionCount(int isShared, String searchKeyword, QtsHttpCancelController qtsHttpCancelController){
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                if (searchKeyword !=null  && !searchKeyword.equals("")){
                    return videoStation.getSearchCollectionCount(isShared, 1, searchKeyword, qtsHttpCancelController).getCollectionCount();
                } else {
                    return videoStation.getCollectionCount(isShared, qtsHttpCancelController).getCollectionCount();
                }
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return  mRet;
    }


    /**
     * Converts each VSCollectionEntry into a VideoCollectionEntry and stores the list; no count is
     * set here.
     */
    public int getCollections(XMLVideoListData xmlVideoListData, int isShared, int offset, int maxCountPerPage, int sortBy, int sortDirection, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSCollectionEntry> collectionList = videoStation.getCollectionList(isShared, offset, maxCountPerPage, sortBy, sortDirection, cancelController);
                ArrayList<VideoCollectionEntry> videoCollectionList = new ArrayList<>();
                for(int i = 0, count = collectionList.size(); i < count; i++){
                    videoCollectionList.add(new VideoCollectionEntry(collectionList.get(i))); 
                }
                xmlVideoListData.setAllCollectionList(videoCollectionList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Search variant of getCollections that passes the fixed value 1 before the keyword.
     */
    public int getSearchCollections(XMLVideoListData xmlVideoListData, int isShared, int offset, int maxCountPerPage, int sortBy, int sortDirection, String searchKeyWord, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSCollectionEntry> collectionList = videoStation.getSearchCollectionList(isShared, offset, maxCountPerPage, 1, searchKeyWord, sortBy, sortDirection, cancelController);
                ArrayList<VideoCollectionEntry> videoCollectionList = new ArrayList<>();
                for(int i =0, count = collectionList.size(); i < count; i++){
                    videoCollectionList.add(new VideoCollectionEntry(collectionList.get(i))); 
                }
                xmlVideoListData.setAllCollectionList(videoCollectionList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Fills one page of videos from collection uuid plus the reported video count; 0 is also
     * returned when no handle is present.
     */
    public int getCollectionFileList(XMLVideoListData xmlVideoListData, String uuid, int offset, int maxCountPerPage, int sortID, int sortDirection, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(uuid, offset, maxCountPerPage, sortID, sortDirection, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }


    /**
     * Search variant of getCollectionFileList; searchField and searchKeyword sit between
     * maxCountPerPage and sortID in the library call.
     */
    public int getSearchCollectionFileList(XMLVideoListData xmlVideoListData, String uuid, int offset, int maxCountPerPage, int sortID, int sortDirection, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(uuid, offset, maxCountPerPage, searchField, searchKeyword, sortID, sortDirection,cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    // Recently imported videos use the system collection id -2
    public int getRecentImportFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int viewType, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentImportFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Integer.toString(-2) gives the collection id "-2", passed where a collection
                // uuid goes; the arguments after the page size are sortDirection and viewType.
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(Integer.toString(-2), offset, maxCountPerPage, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }


    /**
     * Searches the same "-2" collection, forwarding the remaining parameters in the order the
     * library call lists them.
     */
    public int getSearchRecentImportFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int viewType, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentImportFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(Integer.toString(-2), offset, maxCountPerPage, searchField, searchKeyword, sortDirection, viewType, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    // Recently taken videos use the system collection id -3
    public int getRecentVideosTakenFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentVideosTakenFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                // Uses collection id "-3" with the same list call as getCollectionFileList.
                VSMediaInfo mediaInfo = videoStation.getCollectionMediaListByGridListView(Integer.toString(-3), offset, maxCountPerPage, sortID, sortDirection, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Search variant over collection "-3", with searchField and searchKeyword after the page size.
     */
    public int getSearchRecentVideosTakenFileList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int sortID, int sortDirection, int searchField, String searchKeyword, Boolean isDesktopUsed, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getRecentVideosTakenFileList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null ) {
            try {
            	VSMediaInfo mediaInfo = videoStation.getCollectionSearchMediaListByGridListView(Integer.toString(-3), offset, maxCountPerPage, searchField, searchKeyword, sortID, sortDirection ,cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<>();
                for (int i = 0, count = mediaInfo.getList().size(); i < count; i++) {
                    videoList.add(new VideoEntry((VSMediaEntry) mediaInfo.getList().get(i)));
                }

                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(mediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }



    /**
     * Converts each timeline group into a VideoTimelineEntry; only the list is set, no count.
     */
    public int getSystemCollectionTimelineList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getSystemCollectionTimelineList(offset, maxCountPerPage, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }
                xmlVideoListData.setAllTimelineList(videoTimelineList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Search variant of getSystemCollectionTimelineList; searchType and searchKeyword follow the
     * page size.
     */
    public int getSearchSystemCollectionTimelineList(XMLVideoListData xmlVideoListData, int offset, int maxCountPerPage, int searchType, String searchKeyword, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchSystemCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getSystemCollectionSearchTimelineList(offset, maxCountPerPage, searchType, searchKeyword, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }

                xmlVideoListData.setAllTimelineList(videoTimelineList);

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Timeline groups for one collection; only the offset is passed, no page size.
     */
    public int getCollectionTimelineList(XMLVideoListData xmlVideoListData, String collectionID, int offset, boolean isNewConnectionServer, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionTimelineList()");
        mRet = 0;
        QBW_CommandResultController commandResultController = mCommandResultController;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, commandResultController);
        VideoStation videoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if (videoStation != null) {
            try {
                ArrayList<VSTimeLineEntry> timelineList = videoStation.getCollectionTimelineList(collectionID, offset, cancelController);
                ArrayList<VideoTimelineEntry> videoTimelineList = new ArrayList<>();
                for (int i = 0, count = timelineList.size(); i < count; i++) {
                    videoTimelineList.add(new VideoTimelineEntry(timelineList.get(i)));
                }
                xmlVideoListData.setAllTimelineList(videoTimelineList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }


    /**
     * Search variant over collection timelines; filter, row and sort are passed through unchanged.
     */
    public int getSearchCollectionTimelineList(XMLVideoListData videoListData, String filter, int offset, int row, String sort, boolean isChecked, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getSearchCollectionTimelineList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                ArrayList<VSTimeLineEntry> timelineList = ds_model.getCollectionSearchTimelineList(filter, offset, row, sort, hostCancelController);

                ArrayList<VideoTimelineEntry> timelineList2 = new ArrayList<VideoTimelineEntry>();
                for(int i = 0; i < timelineList.size(); i++)
                    timelineList2.add(new VideoTimelineEntry(timelineList.get(i)));

                videoListData.setAllTimelineList(timelineList2);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Videos of the system collection arranged by timeline, with the sort key as a string and the
     * direction as an int; sets both the list and the reported video count.
     */
    public int getSystemCollectionTimelineFileList(XMLVideoListData videoListData, int listType, String sortBy, int startIndex, int row, int isDisscending,boolean qbusetop, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getSystemCollectionMediaListByTimeline(listType, sortBy, startIndex, row, isDisscending, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Search variant of the timeline file list; start, end and mediaIDList are forwarded as given,
     * and the list plus reported count are stored.
     */
    public int getSearchSystemCollectionTimelineFileList(XMLVideoListData videoListData, int listType,String filter, int startIndex, int limit, String mediaIDList, int start, int end, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getSystemCollectionSearchMediaListByTimeline(listType,filter, startIndex, limit, mediaIDList, start, end, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }


    /**
     * Timeline-ordered videos of one collection, with the list and the video count written to
     * videoListData.
     */
    public int getCollectionTimelineFileList(XMLVideoListData videoListData, String collection_id, String sortBy, int startIndex, int row, int isDisscending,boolean qbusetop, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getCollectionMediaListByTimeline(collection_id, sortBy, startIndex, row, isDisscending, hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Search variant of getCollectionTimelineFileList with the same output fields.
     */
    public int getSearchCollectionTimelineFileList(XMLVideoListData videoListData, String collection_id,String filter, int offset, int row, String mediaIDList, int start, int end, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSearchCollectionTimelineFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo timelineList = ds_model.getCollectionSearchMediaListByTimeline(collection_id,filter, offset, row, mediaIDList, start, end,hostCancelController);

                ArrayList<VideoEntry> timelineList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < timelineList.getList().size(); i++)
                    timelineList2.add(new VideoEntry((VSMediaEntry) timelineList.getList().get(i)));

                videoListData.setAllVideoFileList(timelineList2);
                videoListData.setVideoCount(timelineList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }



    /**
     * Folder view of the system collection. Passes the fixed value 50 after path_length and stores
     * the list plus both the folder count and the video count from the response.
     */
    public int getSystemCollectionFolderFileList(XMLVideoListData videoListData, int listType,String filter, int folder, int isDisscending,int path_length, boolean showallfile, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionFolderFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getSystemCollectionMediaListByFolderView(listType,filter, folder, isDisscending, path_length, 50, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)
                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllFolderFileList(folderList2);
                videoListData.setFolderCount(folderList.getMediaCount().getFolderCount());
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Search folder view; the library receives limit, end, mediaIDList, start and the fixed 50 in
     * that order, which differs from this method's parameter order.
     */
    public int getSystemCollectionSearchFolderFileList(XMLVideoListData videoListData, int listType,String filter, int folder, int limit, int start, int end, String mediaIDList, boolean isCollection, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getSystemCollectionSearchFolderFileList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getSystemCollectionSearchMediaListByFolderView(listType,filter, folder, limit, end, mediaIDList, start, 50, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)
                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllFolderFileList(folderList2);
                videoListData.setFolderCount(folderList.getMediaCount().getFolderCount());
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }


    /**
     * Converts each TV show into a TVshowEntry tagged with classificationID. A null or empty list
     * still sets the reported show count and stores an empty list.
     */
    public int getTVshowList(XMLVideoListData videoListData, String classificationID, int listType, int startIndex, int row, int sortBy, String sortName, String isFavorite, String maxID, String genre, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getTVshowList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSTVshowInfo tvShowInfo = ds_model.getTVshowListByGridListView(classificationID, listType, startIndex, row, sortBy, sortName, isFavorite, maxID, genre,hostCancelController);
                ArrayList<TVshowEntry> tvList = new ArrayList<TVshowEntry>();
                if (tvShowInfo.getList() != null && tvShowInfo.getList().size() > 0) {
                    for (int i = 0; i < tvShowInfo.getList().size(); i++) {
                        TVshowEntry tvEntry = new TVshowEntry(tvShowInfo.getList().get(i));
                        tvEntry.setClassificationId(classificationID);
                        tvList.add(tvEntry);
                    }
                }
                videoListData.setTvShowCount(tvShowInfo.getTvShowCount());
                videoListData.setTVshowlist(tvList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Search variant of getTVshowList; searchType and keyword go between startIndex and row in the
     * library call.
     */
    public int getTVshowSearchList(XMLVideoListData videoListData, String classificationID, int listType, int startIndex, int row, int sortBy, String sortName, String isFavorite, String maxID, String genre, int searchType, String keyword, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getTVshowSearchList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSTVshowInfo tvShowInfo = ds_model.getTVshowSearchListByGridListView(classificationID, listType, startIndex, searchType, keyword, row, sortBy, sortName, isFavorite, maxID, genre,hostCancelController);
                ArrayList<TVshowEntry> tvList = new ArrayList<TVshowEntry>();
                if (tvShowInfo.getList() != null && tvShowInfo.getList().size() > 0) {
                    for (int i = 0; i < tvShowInfo.getList().size(); i++) {
                        TVshowEntry tvEntry = new TVshowEntry(tvShowInfo.getList().get(i));
                        tvEntry.setClassificationId(classificationID);
                        tvList.add(tvEntry);
                    }
                }
                videoListData.setTvShowCount(tvShowInfo.getTvShowCount());
                videoListData.setTVshowlist(tvList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Videos of one classification, filtered by the watched, favourite, genre and mediaIDList
     * arguments as the library applies them; sets the list and the reported video count.
     */
    public int getClassificationVideoList(XMLVideoListData videoListData, String classificationID, String isWatched, int startIndex, int row, int sortBy,int path_length, String sortName, String isFavorite, String maxID, String genre, String mediaIDList, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getClassificationMediaListByGridListView(classificationID, isWatched, startIndex, row, sortBy, path_length, sortName, isFavorite, maxID, genre, mediaIDList, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)

                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllVideoFileList(folderList2);
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Search variant of getClassificationVideoList; searchType and keyword follow row in the
     * library call.
     */
    public int getClassificationSearchVideoList(XMLVideoListData videoListData, String classificationID, String isWatched, int startIndex, int row, int sortBy, int path_length, String sortName, String isFavorite, String maxID, String genre, String mediaIDList, int searchType, String keyword, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                VSMediaInfo resultList = ds_model.getClassificationSearchMediaListByGridListView(classificationID, isWatched, startIndex, row, searchType, keyword, sortBy, path_length, sortName, isFavorite, maxID, genre, mediaIDList, hostCancelController);

                ArrayList<VideoEntry> resultList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < resultList.getList().size(); i++)

                    resultList2.add(new VideoEntry((VSMediaEntry) resultList.getList().get(i)));

                videoListData.setAllVideoFileList(resultList2);
                videoListData.setVideoCount(resultList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }    }

        return mRet;
    }

    /**
     * Runs the advanced search described by vsentry and stores the matching page plus the reported
     * count.
     */
    public int getAdvancedSearchVideoList(XMLVideoListData videoListData, VSAdvancedSearchEntry vsentry, int start, int row, int sortType, int sortIndex, QtsHttpCancelController hostCancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI getAdvancedSearchVideoList()");
        mRet = 0;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(null != ds_model)
        {
            try {
                VSMediaInfo folderList = ds_model.getAdvancedSearchMediaListByGridListView(start, row, sortType, sortIndex,vsentry, hostCancelController);

                ArrayList<VideoEntry> folderList2 = new ArrayList<VideoEntry>();
                for(int i = 0; i < folderList.getList().size(); i++)

                    folderList2.add(new VideoEntry((VSMediaEntry) folderList.getList().get(i)));

                videoListData.setAllVideoFileList(folderList2);
                videoListData.setVideoCount(folderList.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }

        return mRet;
    }

    /**
     * Returns the library's movie info for entry, or null when no handle is present or the call
     * throws.
     */
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry entry, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---getMovieImdbInfo()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");

        if(null != ds_model)
        {
            try {
                return ds_model.getMovieImdbInfo(entry, hostCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }

        return null;
    }

    /**
     * Returns the share-link response, or null when no handle is present or the call throws.
     */
    public VSSharelinkResponse createSharelink(VSSharelinkInfo ds_obj, QtsHttpCancelController hostCancelController){
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

        VideoStation ds_model = null;
        try {
            ds_model = (VideoStation)session.getExtraInfo("VideoStation");
            if (ds_model != null) {
                return ds_model.createShareLink(ds_obj, hostCancelController);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a collection from int flags, where any non-zero value means true, and writes the new
     * collection id to videoListData when one is given. Returns true whenever createCollection
     * returns, even with a null videoListData, and false when no handle exists or the call throws.
     */
    public boolean createCollection(XMLVideoListData videoListData, String collectionName, int isShared, int isOpened, String expire, int hasEditRight, QtsHttpCancelController hostCancelController){
        DebugLog.log("[QNAP]---VideoStationAPI createCollection()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation ds_model = (VideoStation)session.getExtraInfo("VideoStation");
        if(ds_model != null){
            try{
                VSCollectionConfig collectionConfig = new VSCollectionConfig();
                collectionConfig.setCollectionName(collectionName);
                collectionConfig.setExpire(expire);
                collectionConfig.setHasEditRightByOwner(hasEditRight != 0);
                collectionConfig.setIsOpened(isOpened != 0);
                collectionConfig.setIsShared(isShared != 0);

                VSCollectionEntry collectionData = ds_model.createCollection(collectionConfig, hostCancelController);
                if(null != videoListData)
                    videoListData.setCreateCollectionOutput(collectionData.getCollecionId());
                return true;
            } catch (Exception e){
                DebugLog.logE(e.toString());
            }
        }
        return false;
    }

    /**
     * Like createCollection, but also sets the collection type and the extra config text, uses
     * description as the name, maps editType to the opened flag and shareState to the shared flag.
     */
    public boolean createCollectionVS5(XMLVideoListData xmlData, int collectionType, String description, int shareState, int editType, String expire, int hasEditRight, String extraInfo, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI createCollection()");
        boolean isCompleted = false;
        String collecionId;
        VSCollectionEntry createCollectionOutPut;
        VSCollectionConfig mCollectionEntry = new VSCollectionConfig();
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                mCollectionEntry.setCollectionType(collectionType);
                mCollectionEntry.setCollectionName(description);
                mCollectionEntry.setExpire(expire);
                mCollectionEntry.setHasEditRightByOwner(hasEditRight != 0);
                mCollectionEntry.setIsOpened(editType != 0);
                mCollectionEntry.setIsShared(shareState != 0);
                mCollectionEntry.setConfig(extraInfo);

                createCollectionOutPut = videoStationApi.createCollection(mCollectionEntry, controller);
                collecionId = createCollectionOutPut.getCollecionId();
                if(xmlData!=null)
                    xmlData.setCreateCollectionOutput(collecionId);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * True when the library call returns without throwing; false when it throws or no handle
     * exists.
     */
    public boolean removeCollection(String collectionId, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI removeCollection()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.removeCollection(collectionId,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * Same success rule as removeCollection: true only when setTitle returns without throwing.
     */
    public boolean setFileTitle(VSMediaEntry entry, String title, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileTitle()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                videoStationApi.setTitle(entry, title, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }

        return isCompleted;
    }

    /**
     * Sets the media classification to iMediaType; true only when the call returns without
     * throwing.
     */
    public boolean setFileMediaType(VSMediaEntry entry, int iMediaType, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileMediaType()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                videoStationApi.setClassification(entry, iMediaType, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                DebugLog.logE(e.toString());
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * The library takes the entry first and the rating text second, the reverse of this method's
     * parameters.
     */
    public boolean setRating(String strRating, VSMediaEntry entry, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setRating()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setRating(entry, strRating, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * Sets the color label; false when no handle exists or the call throws.
     */
    public boolean setColorLabel(int iColorLabel, VSMediaEntry entry, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setColorLabel()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setColorLabel(entry, iColorLabel, controller);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Replaces the keyword text of entry with strKeyword; false on a missing handle or exception.
     */
    public boolean setFileKeyword(VSMediaEntry entry, String strKeyword, int setKeyword, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileKeyword()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setKeyword(entry, strKeyword, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;

        return isCompleted;
    }

    /**
     * Sets the comment text of entry; false on a missing handle or exception.
     */
    public boolean setFileComment(VSMediaEntry entry, String strCommet, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileComment()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setComment(entry, strCommet, controller);

                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;

    }

    /**
     * Returns the tag list of the given type, or null both when no handle exists and when the call
     * throws; the empty list made first is replaced on every path.
     */
    public ArrayList<String> getTagList(String type, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getTagList()");
        ArrayList<String> sList = new ArrayList<String>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                sList = videoStationApi.getTagList(type, controller);


            } catch (Exception e) {
                e.printStackTrace();
                sList = null;
            }
        } else
            sList = null;
        return sList;
    }

    /**
     * Returns the classification list, or null when no handle exists or the call throws.
     */
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getClassificationList()");
        ArrayList<VSClassificationEntry> sList = new ArrayList<VSClassificationEntry>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                sList = videoStationApi.getClassificationList(controller);


            } catch (Exception e) {
                e.printStackTrace();
                sList = null;
            }
        } else
            sList = null;
        return sList;
    }

    /**
     * Returns the filter options for mediaType, or null on a missing handle or exception.
     */
    public VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getFilterInfo()");
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        VSFilterInfo filterInfo = null;
        if (videoStationApi != null) {
            try {
                filterInfo = videoStationApi.getFilterInfo(mediaType, controller);


            } catch (Exception e) {
                e.printStackTrace();
                filterInfo = null;
            }
        } else
            filterInfo = null;
        return filterInfo;
    }

    /**
     * Returns 0 after a successful copy, -202 when the NAS denies permission and -1 for any other
     * failure. The starting value 3 is overwritten on every path, and 0 is also returned when the
     * session holds no handle.
     */
    public int copyToCollection(String strCollectionID, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI copyToCollection()");
        int iRet = 3;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                VSCollectionEntry copyCollection = new VSCollectionEntry();
                copyCollection.setCollecionId(strCollectionID);

                // A shallow clone is handed to the library, so it gets its own list object while
                // the entries stay shared with the caller.
                ArrayList copyVideoList = (ArrayList) allVideoFileList.clone();
                videoStationApi.addMediasToCollection(copyCollection, copyVideoList,controller);
                iRet = 0;
            } catch (QtsHttpPermissionDeniedException e) {
                e.printStackTrace();
                iRet = -202;
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -1;
            }
        } else
            iRet = 0;

        return iRet;
    }

    /**
     * TV-show version of copyToCollection that reports only true or false, so a permission error
     * is not told apart from other failures.
     */
    public boolean copyTVshowListToCollection(String strCollectionID, ArrayList<TVshowEntry> allTVshowFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI copyToCollection()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                VSCollectionEntry copyCollection = new VSCollectionEntry();

                copyCollection.setCollecionId(strCollectionID);

                // Cloned for the same reason as in copyToCollection.
                ArrayList copyTvshowList = (ArrayList) allTVshowFileList.clone();
                videoStationApi.addTVshowToCollection(copyCollection, copyTvshowList,controller);
                isCompleted = true;
            } catch (Exception e) {
                e.printStackTrace();
                isCompleted = false;
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Moves a clone of the list to the trash can; true only when the call returns without
     * throwing.
     */
    public boolean deleteFileToTrashCan(int iCollectionType, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI deleteFileToTrashCan()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                ArrayList cloneVideo = (ArrayList) allVideoFileList.clone();
                videoStationApi.deleteMediaToTrashCan(cloneVideo, controller);
                isCompleted = true;
            } catch (Exception e) {
                e.printStackTrace();
                isCompleted = false;
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Lists trash-can media with the fixed value 50 before the controller and stores the list plus
     * the reported count.
     */
    public int getTrashCan(XMLVideoListData xmlData, int iCollectionType, int sort, int iSortKey, boolean group, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI getTrashCan()");
        mRet = 0;
        VSMediaInfo allVideoInfo = null;
        ArrayList<VideoEntry> allVideoFileList = new ArrayList<VideoEntry>();

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                allVideoInfo = videoStationApi.getTrashCanMediaList(iCollectionType, sort, iSortKey, 50, controller);

                for (int j = 0; j < allVideoInfo.getList().size(); j++) {
                    VideoEntry queryEntry = new VideoEntry((VSMediaEntry) allVideoInfo.getList().get(j));
                    allVideoFileList.add(queryEntry);
                }


                xmlData.setAllVideoFileList(allVideoFileList);
                xmlData.setVideoCount(allVideoInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                mRet = -1;
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Search variant of getTrashCan that passes the fixed value 1 first and 50 before the
     * controller.
     */
    public int getTrashCanSearchList(XMLVideoListData xmlData, int iCollectionType, int sort, int iSortKey, String strKeyword, boolean group, QtsHttpCancelController controller) {
        ArrayList<VideoEntry> allVideoFileList = new ArrayList<VideoEntry>();
        DebugLog.log("[QNAP]---VideoStationAPI getTrashCanSearchList()");
        mRet = 0;
        VSMediaInfo allVideoInfo = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                allVideoInfo = videoStationApi.getTrashCanSearchMediaList(1, iCollectionType, iSortKey, strKeyword, sort, 50, controller);
                for (int j = 0; j < allVideoInfo.getList().size(); j++) {
                    VideoEntry queryEntry = new VideoEntry((VSMediaEntry) allVideoInfo.getList().get(j));
                    allVideoFileList.add(queryEntry);
                }
            xmlData.setAllVideoFileList(allVideoFileList);
            xmlData.setVideoCount(allVideoInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                mRet = -1;
                DebugLog.logE(e.toString());
            }
        }
        return mRet;
    }

    /**
     * Restores the given videos from the trash can, using a clone of the list.
     */
    public boolean recoverFileFromTrashCan(ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI recoverFileFromTrashCan()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                ArrayList recoverFile = (ArrayList) allVideoFileList.clone();
                videoStationApi.recoverMediaFromTrashCan(recoverFile,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Removes the given videos from the trash can through cleanMediaFromTrashCan, using a clone of
     * the list.
     */
    public boolean deleteFileFromTrashCan(ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI deleteFileFromTrashCan()");
        boolean isCompleted = false;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                ArrayList deleteFile = (ArrayList) allVideoFileList.clone();
                videoStationApi.cleanMediaFromTrashCan(deleteFile,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Empties the whole trash can; true only when the call returns without throwing.
     */
    public boolean cleanTrashCan(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI cleanTrashCan()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.cleanTrashCan(controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Builds a collection entry holding only the id, then removes a clone of the list from that
     * collection.
     */
    public boolean removeFileFromCollection(String strCollectionID, ArrayList<VideoEntry> allVideoFileList, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI removeFileFromCollection()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                VSCollectionEntry removeCollection = new VSCollectionEntry();
                removeCollection.setCollecionId(strCollectionID);
                ArrayList removeFile = (ArrayList) allVideoFileList.clone();

                videoStationApi.removeMediasFromCollection(removeCollection, removeFile, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Applies changeSetting to the collection with this id; true when the call returns without
     * throwing.
     */
    public boolean upgradeCollectionSettings(String strCollectionID, VSCollectionConfig changeSetting, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI upgradeCollectionSettings()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.upgradeCollectionSetting(strCollectionID, changeSetting ,controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Requests a transcode of mediaEntry with the given resolution and format codes; true when the
     * call returns without throwing.
     */
    public boolean videoTransCode(int iResolution, int iFormat, VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI videoTransCode()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.addVideoTranscode(mediaEntry, iResolution, iFormat, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else
            isCompleted = false;
        return isCompleted;
    }

    /**
     * Returns the start time the library computes for lSeekTime, or -1 when no handle exists or
     * the call throws.
     */
    public long getSeekStartTime(long lSeekTime, VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getSeekStartTime()");
        long seekTime = 0;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                seekTime = videoStationApi.getSeekStartTime(mediaEntry, lSeekTime, controller);
            } catch (Exception e) {
                seekTime = -1;
                e.printStackTrace();
            }
        } else {
            seekTime = -1;
        }
        return seekTime;
    }

    /**
     * Builds an entry holding only the media id and asks the library for the full record; null on
     * a missing handle or exception.
     */
    public VSMediaEntry getVideoInfo(String mediaID, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getVideoInfo()");
        VSMediaEntry entry = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (videoStationApi != null) {
            try {
                VSMediaEntry mediaEntry = new VSMediaEntry();
                mediaEntry.setMediaId(mediaID);
                entry = videoStationApi.getMediaInfo(mediaEntry, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return entry;
    }

    /**
     * Returns the stored play progress, or null on a missing handle or exception.
     */
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry mediaEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI getPlayProgress()");
        VSPlayProgressEntry progressEntry = null;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                progressEntry = videoStationApi.getPlayProgress(mediaEntry, controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return progressEntry;
    }

    /**
     * Saves progressEntry for mediaEntry; true when the call returns without throwing.
     */
    public boolean setPlayProgress(VSMediaEntry mediaEntry, VSPlayProgressEntry progressEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---VideoStationAPI setPlayProgress()");
        boolean isCompleted = false;
        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (videoStationApi != null) {
            try {
                videoStationApi.setPlayProgress(mediaEntry, progressEntry, controller);
                isCompleted = true;
            } catch (Exception e) {
                isCompleted = false;
                e.printStackTrace();
            }
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }


    /**
     * Derives the HLS address from strOriginalUrl: the resolution is the text after the first
     * "&s=" up to the last "&sid", or "Original" when "&s=" is absent. Example:
     * "...&s=720&sid=ab12" yields resolution "720". Any exception, such as no "&sid" after "&s="
     * or no station handle, returns strOriginalUrl unchanged; a null or empty input returns "".
     */
    public String getHlsPlayUrl(VideoEntry videoEntry, String strOriginalUrl, long startTime){
        DebugLog.log("[QNAP]---VideoStationAPI getHlsPlayUrl()");
        String output = "";

        if (strOriginalUrl == null || strOriginalUrl.isEmpty())
            return output;

        VideoStation videoStationApi = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        try {
            // indexOf finds the first "&s=" and lastIndexOf the last "&sid", so the slice spans
            // from three characters after the former to the start of the latter.
            int resolutionStartIndex = strOriginalUrl.indexOf("&s=");
            if (resolutionStartIndex == -1){
                output = videoStationApi.getHlsPlayUrl(videoEntry, "Original", startTime);
            } else {
                // the resolution sits between "&s=" and "&sid"
                int resolutionEndIndex = strOriginalUrl.lastIndexOf("&sid");
                String resolution = strOriginalUrl.substring(resolutionStartIndex+3, resolutionEndIndex);
                output = videoStationApi.getHlsPlayUrl(videoEntry, resolution, startTime);
            }
            DebugLog.log("getHlsPlayUrl transferHlsUrl:"+output);
        }catch (Exception e)
        {
            DebugLog.log(e);
            output = strOriginalUrl;
        }
        return output;
    }

    /**
     * Sends the keep-alive for mediaData at currentBitrate; true when the call returns without
     * throwing.
     */
    public boolean keepHlsAlive(VSMediaEntry mediaData, long currentBitrate, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI keepHlsAlive()");
        boolean result = false;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.keepHlsAlive(mediaData, currentBitrate, cancelController);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the stop request for the HLS stream; the result follows the same rule as keepHlsAlive.
     */
    public boolean stopHlsAlive(VSMediaEntry mediaData, long currentBitrate, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI stopHlsAlive()");
        boolean result = false;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.stopHlsAlive(mediaData, currentBitrate, cancelController);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Asks the station to add a folder under rootPath; failures are only printed, and the caller
     * is not told whether it worked.
     */
    public void addFolder(String addFolderPath, String rootPath, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI addFolder()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null) {
            try {
                libVideoStation.addFolder(addFolderPath, rootPath, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches fresh station info, then copies its video shares, Qsync and user-home values into
     * the object the handle's getStationInformation() returns. Nothing changes when either lookup
     * has no handle or the fresh info is null, and exceptions are only printed.
     */
    public void updateMMCRelatedInfo(QtsHttpCancelController cancelController){
        try{
            VSStationInfo stationInfo = getStationInfo(cancelController);
            if(stationInfo != null){
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
                if(libVideoStation != null){
                    VSStationInfo vsStationInfo = libVideoStation.getStationInformation();
                    vsStationInfo.setVideoShares(stationInfo.getVideoShares());
                    vsStationInfo.setQsync(stationInfo.getQsync());
                    vsStationInfo.setUserHome(stationInfo.getUserHome());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requests station info from the server; null on a missing handle or exception.
     */
    public VSStationInfo getStationInfo(QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getStationInfo()");
        VSStationInfo stationInfo = null;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                stationInfo = libVideoStation.getStationInformation(cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stationInfo;
    }

    /**
     * Returns the quota for user, or null on a missing handle or exception.
     */
    public VSUserQuota getUserQuota(String user, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getUserQuota()");
        VSUserQuota quotaInfo = null;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                quotaInfo = libVideoStation.getUserQuota(user, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return quotaInfo;
    }

    /**
     * Converts each remote player into a QCL_RenderDeviceInfo, turning booleans into
     * "true"/"false" and, for active players only, building a player status. An exception part way
     * through returns the devices already converted; a missing handle returns an empty list.
     */
    public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcRenderlist() mServer:" + mServer.getHost());

        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        ArrayList<QCL_RenderDeviceInfo> renderList = new ArrayList<QCL_RenderDeviceInfo>();
        if(libVideoStation != null){
            try{
                ArrayList<VSDMCEntry> remoteList = libVideoStation.getDMCRemoteDeviceList(cancelController);
                for (int i=0; i<remoteList.size(); i++){
                    QCL_RenderDeviceInfo renderDeviceInfo = new QCL_RenderDeviceInfo();
                    renderDeviceInfo.setDeviceID(remoteList.get(i).getDeviceID());
                    renderDeviceInfo.setDeviceName(remoteList.get(i).getDeviceName());
                    renderDeviceInfo.setDeviceType(remoteList.get(i).getDeviceType());
                    renderDeviceInfo.setIp(remoteList.get(i).getIp());
                    renderDeviceInfo.setMac(remoteList.get(i).getMac());
                    renderDeviceInfo.setMaxVolume(remoteList.get(i).getMaxVolume());
                    renderDeviceInfo.setActive(remoteList.get(i).isActive()? "true":"false");
                    renderDeviceInfo.setInstalled(remoteList.get(i).isInstalled()? "true":"false");
                    renderDeviceInfo.setModel(remoteList.get(i).getModel());
                    renderDeviceInfo.setAuthMethod(remoteList.get(i).getAuthMethod());

                    // Player state codes 0, 1 and 2 become "play", "stop" and "pause", and play
                    // mode 0 and 1 become "normal" and "repeat"; any other code leaves that field
                    // unset. The status string is set to "0".
                    if(remoteList.get(i).isActive()){
                        QCL_DmcPlayerStatus dmcStatus = null;
                        if(renderDeviceInfo.getDmcPlayerStatus() == null)
                            dmcStatus = new QCL_DmcPlayerStatus();
                        else
                            dmcStatus = renderDeviceInfo.getDmcPlayerStatus();
                        VSDMCPlayerStatusEntry status = remoteList.get(i).getPlayerStatusEntry();
                        dmcStatus.setStatus("0");
                        dmcStatus.setAppType(status.getAppType());
                        dmcStatus.setCurrTime(status.getCurrentTime());
                        dmcStatus.setCurrTrack(status.getCurrTrack());
                        dmcStatus.setDeviceName(status.getDeviceName());
                        dmcStatus.setMute(status.isMute()? "on":"off");
                        switch (status.getPlayerState()){
                            case 0:
                                dmcStatus.setPlayerState("play");
                                break;
                            case 1:
                                dmcStatus.setPlayerState("stop");
                                break;
                            case 2:
                                dmcStatus.setPlayerState("pause");
                                break;
                        }
                        dmcStatus.setPlayerType(status.getPlayerType());
                        dmcStatus.setPlayListOwner(status.getPlaylistOwner());
                        dmcStatus.setPlayListTag(status.getPlaylistTag());
                        dmcStatus.setPlaylistTitle(status.getPlaylistTitle());
                        switch (status.getPlayMode()){
                            case 0:
                                dmcStatus.setPlayMode("normal");
                                break;
                            case 1:
                                dmcStatus.setPlayMode("repeat");
                                break;
                        }
                        dmcStatus.setTotalTime(status.getTotalTime());
                        dmcStatus.setTotalTracks(status.getTotalTracks());
                        dmcStatus.setTrackContent(status.getTrackContent());
                        dmcStatus.setTrackContentType(status.getTrackContentType());
                        dmcStatus.setTrackType(status.getTrackType());
                        dmcStatus.setVolume(status.getVolume());
                        renderDeviceInfo.setDmcPlayerStatus(dmcStatus);
                    }
                    renderList.add(renderDeviceInfo);
                }
                DebugLog.log("[QNAP]---getDmcRenderlist() renderList size:" + renderList.size());
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
            }
        }
        return renderList;
    }

    /**
     * Converts the remote player's playlist page into VideoEntry objects; an exception returns the
     * entries converted so far.
     */
    public ArrayList<VideoEntry> getDmcPlayList(String deviceId, int start, int limit, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcPlayList() mServer:" + mServer.getHost());

        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        ArrayList<VideoEntry> playList = new ArrayList<VideoEntry>();
        if(libVideoStation != null){
            try{
                ArrayList mediaList = libVideoStation.getPlaylistOnDMCPlayer(deviceId, start, limit, cancelController);
                for(int i=0; i<mediaList.size(); i++){
                    VideoEntry entry = new VideoEntry((VSMediaEntry) mediaList.get(i));
                    playList.add(entry);
                }
                DebugLog.log("[QNAP]---getDmcPlayList() playList size:" + mediaList.size());
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
            }
        }
        return playList;
    }

    /**
     * Fills playbackStatus with the remote player's state, converted as in getDmcRenderList.
     * Returns 0 on success, 0 with status "-4" when the player is not found, -1 on other failures
     * with playbackStatus untouched, and 0 with nothing filled when no handle exists.
     */
    public int getDmcPlaybackStatus(String deviceId, QCL_DmcPlayerStatus playbackStatus, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcPlaybackStatus()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        mRet = 0;

        QCL_DmcPlayerStatus status = new QCL_DmcPlayerStatus();

        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try{
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                VSDMCPlayerStatusEntry playbackStatusEntry = libVideoStation.getPlayerStatusOnDMCPlayer(device, cancelController);
                status.setStatus("0");
                status.setAppType(playbackStatusEntry.getAppType());
                status.setCurrTime(playbackStatusEntry.getCurrentTime());
                status.setCurrTrack(playbackStatusEntry.getCurrTrack());
                status.setDeviceName(playbackStatusEntry.getDeviceName());
                status.setMute(playbackStatusEntry.isMute()? "on":"off");
                switch (playbackStatusEntry.getPlayerState()){
                    case 0:
                        status.setPlayerState("play");
                        break;
                    case 1:
                        status.setPlayerState("stop");
                        break;
                    case 2:
                        status.setPlayerState("pause");
                        break;
                }
                status.setPlayerType(playbackStatusEntry.getPlayerType());
                status.setPlayListOwner(playbackStatusEntry.getPlaylistOwner());
                status.setPlayListTag(playbackStatusEntry.getPlaylistTag());
                status.setPlaylistTitle(playbackStatusEntry.getPlaylistTitle());
                // Keeping the title here lets addDmcPlaylistItem and removeDmcPlaylistItem edit a
                // playlist this instance did not create.
                dmcPlaylistTitle = playbackStatusEntry.getPlaylistTitle();
                switch(playbackStatusEntry.getPlayMode()){
                    case 0:
                        status.setPlayMode("normal");
                        break;
                    case 1:
                        status.setPlayMode("repeat");
                        break;
                }

                status.setTotalTime(playbackStatusEntry.getTotalTime());
                status.setTotalTracks(playbackStatusEntry.getTotalTracks());
                status.setTrackContent(playbackStatusEntry.getTrackContent());
                status.setTrackContentType(playbackStatusEntry.getTrackContentType());
                status.setTrackType(playbackStatusEntry.getTrackType());
                status.setVolume(playbackStatusEntry.getVolume());
                // Subtitle paths are reduced to file names with CommonResource.getFileName, and
                // only when non-empty.
                if(playbackStatusEntry.getCurrentExtSubtitle() != null && !(playbackStatusEntry.getCurrentExtSubtitle().isEmpty())){
                    status.setCurrentExtSubtitle(CommonResource.getFileName(playbackStatusEntry.getCurrentExtSubtitle()));
                }
                if(playbackStatusEntry.getCurrentAutoSubtitle() != null && !(playbackStatusEntry.getCurrentAutoSubtitle().isEmpty())){
                    status.setCurrentAutoSubtitle(CommonResource.getFileName(playbackStatusEntry.getCurrentAutoSubtitle()));
                }
                status.setSubtitleSize(playbackStatusEntry.getSubtitleSize());
                status.setSubtitleColor(playbackStatusEntry.getSubtitleColor());
                status.setSubtitleEncoding(playbackStatusEntry.getSubtitleEncoding());
                status.setSubtitleSeek(playbackStatusEntry.getSubtitleSeek());

                playbackStatus.setDmcPlayerStatus(status);
            }catch (QtsHttpRenderNotFoundException ex){
                DebugLog.logE(ex.toString());
                // Status "-4" carries the not-found case while the method still returns 0, so the
                // caller reads it from the status rather than from the return code.
                status.setStatus("-4");
                playbackStatus.setDmcPlayerStatus(status);

                mRet = 0;
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getDmcPlayErrorOnAirplay() {
        return dmcPlayErrorOnAirplay;
    }

    /**
     * Creates a playlist on the player from a clone of playList, starting at startIndex, and keeps
     * its title for later edits. A QtsHttpPlayOnAirplayException stores its code for
     * getDmcPlayErrorOnAirplay and returns false; other failures also return false.
     */
    public boolean dmcPlay(String deviceId, ArrayList<VideoEntry> playList, int startIndex, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPlay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        if(libVideoStation != null){
            try {
                // Reset before the request so an error from an earlier call does not survive a
                // later success.
                dmcPlayErrorOnAirplay = -1;
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                dmcPlaylistTitle = libVideoStation.createPlaylistOnDMCPlayer(device, (ArrayList)playList.clone(), startIndex, cancelController);
            } catch(QtsHttpPlayOnAirplayException ex){
                dmcPlayErrorOnAirplay = ex.getErrorCode();
                return false;
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the player to show a passcode; true when the call returns without throwing.
     */
    public boolean dmcShowPasswordOnAirplay(String deviceId, QtsHttpCancelController cancelController){
        DebugLog.log("[QNAP]---VideoStationAPI dmcShowPasswordOnAirplay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                libVideoStation.showPasscodeOnAirPlay(device, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the user's code for the player's passcode check; true only when the call returns
     * without throwing.
     */
    public boolean dmcVerifyPasswordOnAirplay(String deviceId, String code, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcVerifyPasswordOnAirplay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                libVideoStation.verifyPasscodeOnAirPlay(device, code, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Needs a playlist title from dmcPlay or getDmcPlaybackStatus and at least one entry,
     * otherwise returns false without a request; the library receives a clone of the list.
     */
    public boolean addDmcPlaylistItem(ArrayList<VideoEntry> playList, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI addDmcPlaylistItem()");

        if(dmcPlaylistTitle == null || dmcPlaylistTitle.isEmpty() || playList == null || playList.size() <= 0){
            DebugLog.log("[QNAP]---VideoStationAPI addDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.addPlaylistItemOnDMCPlayer(dmcPlaylistTitle, (ArrayList)playList.clone(), cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Needs a known playlist title and an item id of 0 or more; otherwise returns false without a
     * request.
     */
    public boolean removeDmcPlaylistItem(int playListItemId, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI removeDmcPlaylistItem()");
        if(dmcPlaylistTitle == null || dmcPlaylistTitle.isEmpty() || playListItemId < 0){
            DebugLog.log("[QNAP]---VideoStationAPI removeDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.removePlaylistItemOnDMCPlayer(dmcPlaylistTitle, playListItemId, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Rejects negative indexes, then moves the item within the playlist named by the current
     * dmcPlaylistTitle.
     */
    public boolean reorderDmcPlaylistItem(int oldIndex, int newIndex, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI reorderPlaylistItemOnDMCPlayer()");
        if(oldIndex < 0 || newIndex < 0){
            DebugLog.log("[QNAP]---VideoStationAPI reorderDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.reorderPlaylistItemOnDMCPlayer(dmcPlaylistTitle, oldIndex, newIndex, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }


    //DMC command
    public boolean dmcPlay(String deviceID, QtsHttpCancelController controller) {
        // This overload resumes playback on the player without creating a playlist or touching
        // dmcPlayErrorOnAirplay. Each command method below wraps deviceID in a fresh VSDMCEntry
        // and returns true only when the library call returns without throwing.
        DebugLog.log("[QNAP]---VideoStationAPI dmcPlay()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcStop(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcStop()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.stopOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean dmcPause(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPause()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.pauseOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean dmcNext(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcNext()");

        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playNextOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcPrevious(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPrevious()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playPreviousOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * offset is narrowed to int, so values beyond the int range wrap; for example 3,000,000,000
     * becomes -1,294,967,296.
     */
    public boolean dmcSeek(String deviceID, long offset, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcSeek()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playSeekOnDMCPlayer(vsdmcEntry,(int) offset,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * jumpStep is parsed as an int; non-numeric text throws NumberFormatException, which the catch
     * turns into false.
     */
    public boolean dmcJump(String deviceID, String jumpStep, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcJump()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.jumpToMediaOnDMCPlayer(vsdmcEntry,Integer.parseInt(jumpStep),controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcChangeVolume(String deviceID, int value, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcChangeVolume()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setVolumeOnDMCPlayer(vsdmcEntry,value,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcRepeatMode(String deviceID, int repeatMode, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcRepeatMode()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setPlayModeOnDMCPlayer(vsdmcEntry,repeatMode,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Unlike the other commands, the library takes the device id string directly here.
     */
    public boolean dmcRemovePlayList(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcRemovePlayList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                vs.removePlaylistOnDMCPlayer(deviceID,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Turns automatic subtitles of subtitleType on or off on the player.
     */
    public boolean dmcEnableAutoSubtitle(String deviceID, int subtitleType, boolean enable, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcEnableAutoSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setAutoSubtitleOnDMCPlayer(vsdmcEntry,subtitleType,enable,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Forwards every subtitle setting to the player unchanged.
     */
    public boolean dmcSetSubtitle(String deviceID, VSMediaEntry vsMediaEntry, VSSubtitleEntry vsSubtitleEntry, int type, int index, String language, int enableSub, String fontName, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcSetSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setSubtitleOnDMCPlayer(vsdmcEntry,vsMediaEntry,vsSubtitleEntry,type,index,language,enableSub,fontName,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }



    /**
     * Replaces the station info that getAppVersion and checkAppVersion read.
     */
    public void updateLoginResultInfo(VSStationInfo videoLoginInfo) {
        mVideoLoginInfo = videoLoginInfo;
    }

    /**
     * Returns "" before any login or updateLoginResultInfo has set station info.
     */
    public String getAppVersion() {
        if (null != mVideoLoginInfo) {
            return mVideoLoginInfo.getAppVersion();
        } else
            return "";
    }

    /**
     * Returns -2 when there is no station info or its version is null or empty; otherwise the
     * result of compareAPPversion(APPVersion, station version).
     */
    public int checkAppVersion(String APPVersion) {
        int result = -2;
        String libVersion = "";

        if (null != mVideoLoginInfo) {
            libVersion = mVideoLoginInfo.getAppVersion();

            if (libVersion != null) {
                if (!libVersion.equals("")) {
                    result = QCL_FirmwareParserUtil.compareAPPversion(APPVersion, libVersion);
                } else {
                    result = -2;
                }
            } else {
                result = -2;
            }

        } else {
            result = -2;
        }

        return result;
    }

    /**
     * Returns the subtitle search settings, or null on a missing handle or exception.
     */
    public VSSearchSubtitleSetting getSubtitleSettings(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---getSubtitleSettings()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSearchSubtitleSettings(controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Lists subtitles for entry; null on a missing handle or exception.
     */
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry entry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---getSubtitleInfoList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSubtitleInfoList(entry,controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Returns the download URL for a subtitle, or "" on a missing handle or exception.
     */
    public String getDownloadSubtitleUrl(VSMediaEntry entry, VSSubtitleEntry subtitleEntry, long mid, String language){
        DebugLog.log("[QNAP]---getDownloadSubtitleUrl()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getDownloadSubtitleUrl(entry, subtitleEntry, mid,language);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return "";
    }

    /**
     * Downloads the subtitle to downloadPath and returns the library's File; null on a missing
     * handle or exception.
     */
    public File downloadSubtitle(VSMediaEntry entry, VSSubtitleEntry subtitleEntry, String language, long mid, String downloadPath, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---downloadSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.downloadSubtitle(entry,subtitleEntry,language,mid, downloadPath, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Searches subtitles for entry in language; null on a missing handle or exception.
     */
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry entry, String language, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---getSearchSubtitleInfoList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSearchSubtitleInfoList(entry,language, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Downloads a searched subtitle; failures are only logged.
     */
    public void downloadSearchSubtitle(VSMediaEntry entry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---downloadSearchSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                vs.downloadSearchSubtitle(entry,subtitleEntry, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
    }

    @Override
    public boolean verify(QCL_Session qcl_session, QBW_CommandResultController qbw_commandResultController) {
        DebugLog.log("[QNAP]---verify()");
        String verify_url;
        try {
            String ssl = qcl_session.getSSL().equals("https://") ? "https" : "http";

            verify_url = String.format(ssl + "://%s:%s/video/api/list.php?sid=%s&t=videos&h=0&s=name&sd=ASC&p=1&c=1"
                        , qcl_session.getServerHost()
                        , qcl_session.getPortInt()
                        , qcl_session.getSid()
                        );


            DebugLog.log("[QNAP]---verify mServer getEnableQsync:" + qcl_session.getServer().isQsyncFolderEnable());
            DebugLog.log("[QNAP]---destUrl: " + verify_url);
            
            String result = ListController.getRequest(verify_url, qcl_session, qbw_commandResultController);

            DebugLog.log("[QNAP]---verify response: " + result);


            if (result != null && result.length() > 0) {
                QCL_CommonFunctions mFunction = new QCL_CommonFunctions(result);

                String statusTag = mFunction.getTagValue("status");
                DebugLog.log("[QNAP]---VideoStationAPI verify status:" + statusTag);

                if (Integer.parseInt(statusTag) == 0) {
                    qcl_session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    if (qbw_commandResultController != null) {
                        qbw_commandResultController.setErrorCode(0);
                    }
                    mSession = qcl_session;
                    return true;
                } else {
                    DebugLog.log("[QNAP]---VideoStationAPI verify false, start to login() again");
                    if (qbw_commandResultController != null) {
                        int errorCode = 3;
                        qbw_commandResultController.setErrorCode(errorCode);
                    }
                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (qbw_commandResultController != null) {
            qbw_commandResultController.setErrorCode(2);
        }

        return false;
    }

    /**
     * Returns true only when more than one install target is offered. It first requires a system
     * handle whose system info reports isHAL(); if the station's entry in the available-app list
     * reports a selectable value other than 1 or 3 it returns false, while a missing entry does
     * not stop it. Each offered target is passed to the controller through setVolumeInfoArrayList,
     * and any exception returns false.
     */
    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController qbw_commandResultController) {
        DebugLog.log("[QNAP]---video station getVolumeForInstallStation()");
        int volumeNum = 0;
        if(mHttpSystem == null || !mHttpSystem.getSystemInfo().isHAL())
        {
            return  false;
        }
        try {
            ArrayList<SYSAvailableAppEntry> mAppList = mHttpSystem.getAvailableAppsList(mControl);
            for(int i =0; i < mAppList.size(); i++)
            {
                // The package name is matched ignoring case; apps with other names are passed
                // over.
                if(mAppList.get(i).getQpkgName().equalsIgnoreCase("VideoStationPro")){

                    // 1 and 3 are the install-to-volume selectable states
                    if(mAppList.get(i).getInstallToVolumeSelectable() == 1 ||mAppList.get(i).getInstallToVolumeSelectable() == 3)
                    {
                        break;
                    }
                    return false;
                }
            }

            // With isZfsSupport() every storage pool counts, labelled as the storage_pool string
            // followed by " :" and the pool id; if the string cannot be read the label stays "".
            // Example: pools 1 and 2 give two entries and true.
            if(mHttpSystem.isZfsSupport())
            {
                ArrayList<StorageSnapshotsPoolInfo> poolInfoList = mHttpSystem.getStorageSnapshotsPoolInfoList(mControl);
                if(poolInfoList != null)
                {
                    Iterator<StorageSnapshotsPoolInfo> ite = poolInfoList.iterator();
                    while(ite.hasNext())
                    {
                        StorageSnapshotsPoolInfo poolInfo = ite.next();
                        QCL_VolumeInfo tempInfo = new QCL_VolumeInfo(true);
                        String storagePoolLabel = "";
                        try{
                            storagePoolLabel = mContext.getString(R.string.storage_pool);
                            storagePoolLabel = storagePoolLabel + " :"+ poolInfo.getPoolID();
                        }catch (Exception e){

                        }
                        tempInfo.setVolumeLabel(storagePoolLabel);
                        tempInfo.setVolumeNumber(poolInfo.getPoolID());
                        qbw_commandResultController.setVolumeInfoArrayList(tempInfo);
                        volumeNum++;
                    }
                }
            }
            else {
                // Without isZfsSupport(), volumes are offered only when the list has more than one
                // entry, and each usable one counts, so a single listed volume gives false.
                ArrayList<SYSVolumeInfo> volumeInfo = mHttpSystem.getVolumeInfo(mControl);
                if (volumeInfo != null && volumeInfo.size() > 1) {

                    for (int i = 0; i < volumeInfo.size(); i++) {
                        if (volumeInfo.get(i).getVolumeStatus() >= 0) {//If status<0, this volume doesn't exist or can't be used.
                            QCL_VolumeInfo tempInfo = new QCL_VolumeInfo();
                            tempInfo.setVolumeLabel(volumeInfo.get(i).getVolumeLabel());
                            tempInfo.setVolumeNumber(volumeInfo.get(i).getVolumeNumber());
                            qbw_commandResultController.setVolumeInfoArrayList(tempInfo);
                            volumeNum++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only targets actually passed to the controller are counted, so volumes with a negative
        // status do not add to the total.
        if (volumeNum > 1) {
            return true;
        }
        return false;
    }

    /**
     * Reports the install progress of the given QPKG to the controller, if the network is available.
     *
     * @return the QPKG status reported by the NAS, or -1 on failure.
     */
    private int getQpgkInstallStatus(QBW_CommandResultController cmdController, int option) {
        // Fetches the package entry for option, then fetches again with the returned entry, and
        // maps package status 0, 1, 2 and 3 to install status 2, 3, 4 and 5 (any other value to
        // 0), forwarding a download or install percent unless it is -1. No network gives error
        // 104; a missing handle or a failing first request gives error 82; all of these return -1.
        DebugLog.log("[QNAP]---video station getQpgkInstatllStatus()");
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        SYSAppCenterQPKGEntry info = null;

        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(option);

                info = mHttpSystem.getQPKGStatus(optionEntry, mControl);
                if (info != null) {
                    try {
                        // The network is checked after the first status request, so error 104 is
                        // set only once a package entry has come back.
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            info = mHttpSystem.getQPKGStatus(info, mControl);
                            switch (info.getQpkgStatus()) {
                                case 0:
                                    DebugLog.log("getQpgkInstatllStatus: queue");
                                    cmdController.setStationInstallStatus(2);
                                    break;
                                case 1:
                                    DebugLog.log("getQpgkInstatllStatus: download: " + info.getQpkgDownloadPercent() + "%");
                                    cmdController.setStationInstallStatus(3);
                                    if (info.getQpkgDownloadPercent() != -1)
                                        cmdController.setStationDownloadingProgress(info.getQpkgDownloadPercent());
                                    break;
                                case 2:
                                    DebugLog.log("getQpgkInstatllStatus: download complete");
                                    cmdController.setStationInstallStatus(4);
                                    break;
                                case 3:
                                    DebugLog.log("getQpgkInstatllStatus: install: " + info.getQpkgInstallPercent() + "%");
                                    cmdController.setStationInstallStatus(5);
                                    if (info.getQpkgInstallPercent() != -1)
                                        cmdController.setStationInstallingProgress(info.getQpkgInstallPercent());
                                    break;
                                default:
                                    DebugLog.log("getQpgkInstatllStatus: unknown");
                                    cmdController.setStationInstallStatus(0);
                                    break;
                            }
                            DebugLog.log("[QNAP]---video station getQpgkInstatllStatus() status: " + info.getQpkgStatus());
                            return info.getQpkgStatus();
                        } else {
                            cmdController.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        return -1;
    }


    /**
     * Tells the listener which address is being tried. The mac argument carries the port from
     * login() and only has to be non-empty. Loopback addresses, including the cloud-link
     * placeholders mapped to it, are shown as the connect-type description from QCL_CloudLinkUtil;
     * the result then passes through transferHostNameToIP.
     */
    private void updateLoginStatusToUI(QBW_LoginStatusListener view, String url, String mac, int connectVersion, int connectType) {

        if (view == null) {
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mac) || view == null) {
            return;
        }

        try {

            if (url.equalsIgnoreCase("my_qnap_cloud_link") || url.equalsIgnoreCase("my_qnap_cloud_link_retry"))
                url = "127.0.0.1";


            DebugLog.log("0916 ------------------------------");
            DebugLog.log("0916 addr : " + url);
            DebugLog.log("0916 connectVersion : " + connectVersion);
            DebugLog.log("0916 connectType : " + connectType);


            String displayUrl = "";
            if (url.equalsIgnoreCase("127.0.0.1"))
                displayUrl = QCL_CloudLinkUtil.getConnectTypeDisplayString(connectVersion, connectType);
            else
                displayUrl = url;

            displayUrl = QCL_BoxServerUtil.transferHostNameToIP(displayUrl);

            DebugLog.log("0916 display : " + displayUrl);
            view.notifyConnectionTypeChange(displayUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Get the installation status of VideoStation.
     *
     * @param cmdController : receives the install progress.
     * @return int : the QPKG status reported by the NAS, or -1 on failure.
     */
    @Override
    public int getStationInstallStatus(QBW_CommandResultController cmdController) {

        // Uses package type 0, the same type getQpkgStatus checks during login.
        return getQpgkInstallStatus(cmdController, 0);
    }

    /**
     * Sends message 12 to handler before the request, then reports true only when the media
     * console comes back with hf_enable equal to 1; a missing handle or an exception gives false.
     */
    public boolean enableMMC(Object qnapServer, QBW_CommandResultController cmdController, final Handler handler) {

        boolean result = false;

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();

        DebugLog.log("[QNAP]--- enableMMC()");

        if (mHttpSystem != null) {
            try {

                handler.sendEmptyMessage(12);
                MCStatusResult res = mHttpSystem.enableOrDisableMultimediaConsole(true, mControl);

                if (res != null && res.getGlobalInfo() != null) {
                    if (res.getGlobalInfo().getHf_enable() == 1)
                        result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DebugLog.log("[QNAP]--- enableMMC() result: " + result);

        return result;
    }

    /**
     * Starts installing package type option and, once installStarted is true, polls its status
     * every 3000 ms. Each poll maps status 0 to 3 onto install status 2 to 5 and sends message
     * type to handler; status 5 ends with true, a lost network sets 104 and ends, and any status
     * outside 0 to 3 ends after the sleep. Example: statuses 0, 1, 3, 5 send three messages and
     * return true. There is no time limit while the status stays in 0 to 3.
     */
    private boolean installQPKG(QBW_CommandResultController cmdController, final Handler handler, int option, String installFile, int type) {

        boolean result = false;
        final int DELAY_TIME = 3000;

        DebugLog.log("[QNAP]--- QPKG installStation() qpkgType: " + option);

        long startTime = System.currentTimeMillis();

        SYSAppCenterQPKGEntry info = null;
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();

        if (mHttpSystem != null) {
            boolean installStarted = false;
            try {

                // Install status 1 is set before the first request, matching the "preparing" log
                // line.
                cmdController.setStationInstallStatus(1);
                DebugLog.log(" installQPKG: preparing");

                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(option);

                info = mHttpSystem.getQPKGStatus(optionEntry, mControl);
                // installStarted stays false when either request throws, which skips polling and
                // returns false with error 82.
                installStarted = mHttpSystem.installQPKG(info, installFile, mControl);

            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }

            if (installStarted) {
                // Poll the NAS until the package is installed or leaves the download/install states.
                while (true) {
                    SYSAppCenterQPKGEntry current;
                    try {
                        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            cmdController.setErrorCode(104);
                            break;
                        }

                        current = mHttpSystem.getQPKGStatus(info, mControl);
                        DebugLog.log("[QNAP]--- installQPKG() status: " + current.getQpkgStatus());


                        // Status 5 is checked before the mapping, so a completed install ends the
                        // loop without a handler message for that poll.
                        if (current.getQpkgStatus() == 5) {
                            result = true;
                            break;
                        }


                        switch (current.getQpkgStatus()) {
                            case 0:
                                DebugLog.log(" installQPKG: queue");
                                cmdController.setStationInstallStatus(2);
                                break;
                            case 1:
                                DebugLog.log(" installQPKG: download: " + current.getQpkgDownloadPercent() + "%");
                                cmdController.setStationInstallStatus(3);
                                if (current.getQpkgDownloadPercent() != -1)
                                    cmdController.setStationDownloadingProgress(current.getQpkgDownloadPercent());
                                break;
                            case 2:
                                DebugLog.log(" installQPKG: download complete");
                                cmdController.setStationInstallStatus(4);
                                break;
                            case 3:
                                DebugLog.log(" installQPKG: install: " + current.getQpkgInstallPercent() + "%");
                                cmdController.setStationInstallStatus(5);
                                if (current.getQpkgInstallPercent() != -1)
                                    cmdController.setStationInstallingProgress(current.getQpkgInstallPercent());
                                break;
                            default:
                                DebugLog.log(" installQPKG: unknown");
                                cmdController.setStationInstallStatus(0);
                                break;
                        }

                        // The handler message is sent after cmdController's status and progress
                        // fields are updated for this poll.
                        handler.sendEmptyMessage(type);

                        // Any exception in this block, including an interrupted sleep, ends
                        // polling with result unchanged.
                        Thread.sleep(DELAY_TIME);
                    } catch (Exception e) {
                        break;
                    }

                    try {
                        DebugLog.log("installQPKG qpkg status:" + current.getQpkgStatus());
                        // Polling goes on only while the package is in status 0, 1, 2 or 3.
                        if (current.getQpkgStatus() != 1
                                && current.getQpkgStatus() != 3
                                && current.getQpkgStatus() != 0
                                && current.getQpkgStatus() != 2) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cmdController != null)
                            cmdController.setErrorCode(82);
                        break;
                    }
                }
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        DebugLog.log("[QNAP]--- installQPKG() time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + result);


        return result;
    }

    /**
     * Installs package type 10 with no file and sends handler message 11 on each poll.
     */
    public boolean installMMC(Object qnapServer, String installPath, QBW_CommandResultController cmdController, final Handler handler) {
        return installQPKG(cmdController, handler, 10, "", 11);
    }

    /**
     * On firmware passing validNASFWversion against "4.4.1", first makes sure package type 10 is
     * installed and that getMMCEnableStatus returns 6, installing or enabling it as needed and
     * returning false if either step fails; if its status cannot be read this step is skipped.
     * Then installs package type 0 from installPath with handler message 10 per poll, and waits 10
     * seconds afterwards when the type-10 package had to be installed or enabled.
     */
    @Override
    public boolean installStation(Object qnapServer, String installPath, QBW_CommandResultController cmdController, final Handler handler) {

        boolean checkingInstalledMMC = false;
        boolean result = false;
        final int DELAY_TIME = 1000;

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", mHttpSystem.getFWversion())) {
                SYSAppCenterQPKGEntry info = null;
                info = getQpkgStatus(mControl, 10);
                if (info != null) {
                    DebugLog.log("[QNAP]--- installStation MMC install status> " + info.isInstalled());
                    if (!info.isInstalled()) {
                        checkingInstalledMMC = true;
                        if (false == installMMC(qnapServer, installPath, cmdController, handler))
                            return false;
                    }

                    if (6 != getMMCEnableStatus(cmdController)) {
                        checkingInstalledMMC = true;
                        if (false == enableMMC(qnapServer, cmdController, handler))
                            return false;
                    }
                }
            }
        }
        try {
            // The type-0 install runs even when the type-10 step was skipped; an interrupted wait
            // is only printed and the install result is still returned.
            result = installQPKG(cmdController, handler, 0, installPath, 10);
            if (checkingInstalledMMC) {
                // Give the newly installed or enabled MMC time to get ready.
                Thread.sleep(DELAY_TIME * 10);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Runs the same type-10 prerequisite as installStation and, when its status was read, sends
     * handler message 13. Then enables package type 0 and waits 10 seconds when the prerequisite
     * had to act. A missing handle or an exception sets error 82 and returns false.
     */
    @Override
    public boolean enableStation(Object qnapServer, QBW_CommandResultController cmdController, final Handler handler) {

        boolean checkingInstalledMMC = false;
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", mHttpSystem.getFWversion())) {
                SYSAppCenterQPKGEntry info = null;
                info = getQpkgStatus(mControl, 10);
                if (info != null) {
                    DebugLog.log("[QNAP]--- enableStation MMC install status> " + info.isInstalled());
                    if (!info.isInstalled()) {
                        checkingInstalledMMC = true;
                        if (false == installMMC(qnapServer, "", cmdController, handler))
                            return false;
                    }

                    if (6 != getMMCEnableStatus(cmdController)) {
                        checkingInstalledMMC = true;
                        if (false == enableMMC(qnapServer, cmdController, handler))
                            return false;
                    }

                    handler.sendEmptyMessage(13);
                }
            }

        }

        final int DELAY_TIME = 1000;
        boolean result = false;

        DebugLog.log("[QNAP]---video station enableStation()");

        long startTime = System.currentTimeMillis();

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(0);
                // result is the library's answer from enableQPKG; the wait that follows does not
                // change it.
                result = mHttpSystem.enableQPKG(optionEntry, mControl);

                if (checkingInstalledMMC) {
                    // Give the newly installed or enabled MMC time to get ready.
                    Thread.sleep(DELAY_TIME * 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        DebugLog.log("[QNAP]---videoStationEnable() time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + result);

        return result;
    }

    /**
     * Returns false without any request.
     */
    @Override
    public boolean enableWebServer(Object qnapServer, QBW_CommandResultController cmdController) {
        DebugLog.log("[QNAP]---enableWebService()");
        return false;
    }

    /**
     * Applies each path as a source and returns true only when every call returned true; later
     * paths are still tried after a failure, and an empty list gives true. A missing handle gives
     * false.
     */
    public boolean setMMCStationSource(ArrayList<String> pathList, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---setMMCStationSource()");
        boolean result = false;
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                //Iterate through list of paths, set values for each path.
                result = true;
                Iterator<String> iter = pathList.iterator();
                while (iter.hasNext()) {
                    if (!apiVideoStation.setMMCSource(iter.next(), control)) {
                        result = false;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates a share folder with the given name, DLNA flag and db type; returns the library's
     * result, or false on a missing handle or exception.
     */
    public boolean createShareFolder(String name, boolean isDLNA, int dbType, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---setMMCStationSource()");
        boolean result = false;
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                result = apiVideoStation.addShareFolder(name, isDLNA, dbType, control);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns volumes first, then pools, each converted by CommonResource; a failure returns
     * whatever was added before the exception, and a missing handle returns an empty list.
     */
    public List<QBU_UserHomeFolderVolumePoolItem> getDiskVolumeList(QtsHttpCancelController control) {
        List<QBU_UserHomeFolderVolumePoolItem> list = new ArrayList<QBU_UserHomeFolderVolumePoolItem>();
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                VSVolumeInfo result = apiVideoStation.getVolumeList(control);
                if (result != null) {
                    if (result.volume_info != null && result.volume_info.size() > 0) {
                        for (int i = 0; i < result.volume_info.size(); i++) {
                            list.add(CommonResource.convertVolumeItem(result.volume_info.get(i).volume));
                        }
                    }
                    if (result.pool_info != null && result.pool_info.size() > 0) {
                        for (int i = 0; i < result.pool_info.size(); i++) {
                            list.add(CommonResource.convertPoolItem(result.pool_info.get(i).pool));
                        }
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns the share folder list, or null when no handle exists, the response has no list or
     * the call throws.
     */
    public List<VSShareFolderInfo.dataItem> getMMCShareFolder(QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---getMMCShareFolder()");
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                VSShareFolderInfo result = apiVideoStation.getShareFolderList(control);
                if (result != null && result.DataList != null) {
                    return result.DataList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finishes a login after a two-step prompt by reconnecting to the last address and port
     * login() stored on controller. firstStepStatus 0 attaches the security answer and 1 the
     * mailed code, both followed by loginBy2Step; 2 performs a plain system login. The rest
     * mirrors login() for one address: identity, firmware and station checks, then the same
     * session build. A repeated two-step demand sets error 49 with the phone and emergency counts;
     * other failures return the empty session.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int firstStepStatus) {
        QCL_Session mVideoSession = new QCL_Session();
        QtsHttpCancelController controlLostPhone = new QtsHttpCancelController();
        QCL_Server server = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        boolean bSameNasConfirmSuccess = false;
        String Status = "";
        String connectAddr = controller.getLastConnectionIP();
        String systemPort = controller.getLastConnectionPort();
        QtsHttpServerInfo serverInfo;
        try {
            // The stored last address may be a cloud-link placeholder, which is mapped to loopback
            // just as login() does.
            if (connectAddr.equalsIgnoreCase("my_qnap_cloud_link") || connectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                connectAddr = "127.0.0.1";
            }
            // An empty address returns the empty session without any request.
            if (connectAddr.equals("")) {
                return mVideoSession;
            }

            serverInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, server);
            mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, connectAddr, systemPort, vlinkController);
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
            if (firstStepStatus == 2) {
                // A fresh cancel controller is used for this request rather than one tied to
                // controller.
                mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            } else {
                mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            }
            // openSystem follows a successful login, as in loginWithSystem, so mHttpSystem is set
            // only after the system accepted the second step.
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();

            // Cancellation is checked after the system login and again before the station login.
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
            // controlLostPhone is a fresh cancel controller used for the info refresh and the
            // station login in this method.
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

            // Compares the server's stored id with the NAS-reported one; a mismatch logs out,
            // clears both sids and returns with error 12, with no move to another address.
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
            // Loopback connections count as the same NAS, as in login().
            if (connectAddr.equals("127.0.0.1")) {
                bSameNasConfirmSuccess = true;
            }

            // A firmware failure against "4.3.0" calls logout on the empty session, sets error 11
            // and stops.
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

            // Token and system handle are saved as in login(), so the install and enable helpers
            // can reach the handle through getQdkSystem.
            String qtoken = mHttpSystem.getQtoken();
            controller.setQdkSystem(mHttpSystem);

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
            // Error 116 from the station login goes through the same admin and package checks as
            // login(), ending with 32, 33, 35 or 87, or left at 116 when the package status cannot
            // be read.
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

                controller.setLastConnectionIP(connectAddr);
                controller.setLastConnectionPort(systemPort);
                DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                return mVideoSession;
            }
            DebugLog.log("==== setRequest end ==");
            DebugLog.log("==== Current PhotoStationLoginStatus is " + Status);
            // Status 1 builds the session as in login(); any other status falls through and
            // returns the empty session with the station login's error code.
            if (Integer.parseInt(Status) == 1) {
                DebugLog.log("[QNAP]---====Login success " + " Integer.parseInt(status)==1");
                String sid = mVideoLoginInfo.getSid();
                String userID = mVideoLoginInfo.getUserId();
                String ver = mVideoLoginInfo.getAppVersion();
                long appBuildNum = mVideoLoginInfo.getAppBuildNum();
                boolean isAdmin = (mVideoLoginInfo.getIsAdmin() == 1) ? true : false;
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
                // The same video-share rule as login(): no shares is accepted only for an admin on
                // firmware passing "4.4.1" with create_share above 0, otherwise error 120.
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

                // The same station version floor as login(): a negative compareAPPversion("5.0.0",
                // version) result gives error 134.
                if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", ver) < 0) {
                    controller.setErrorCode(134);
                    DebugLog.log("[QNAP]---====Login vidwo station version not support===");
                    return mVideoSession;
                }

                boolean rtTranscode = false;
                if (mVideoLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE") && mVideoLoginInfo.getXRtt() == 1) {
                    rtTranscode = true;
                }
                String writable = mVideoLoginInfo.getWritable();

                boolean enableQsync = (mVideoLoginInfo.getQsync().equalsIgnoreCase("TRUE")) ? true : false;
                boolean enableUserHome = (mVideoLoginInfo.getUserHome().equalsIgnoreCase("TRUE")) ? true : false;
                // As in login(), these app-wide statics change with each two-step login.
                SystemConfig.ENABLE_MULTIZONE = (mVideoLoginInfo.getXMultizone() == 1) ? true : false;
                CommonResource.setQdmsFunctionBit(mVideoLoginInfo.getQdmsFuncBits());

                String peerAddr = QCL_NetworkCheck.getIPAddress(true);
                if (peerAddr.equals("")) {
                    peerAddr = QCL_NetworkCheck.getIPAddress(false);
                }

                DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
                mVideoSession = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, sid, systemPort, server.getSSL(), firmwareVersion, peerAddr);
                mVideoSession.setVerifiedPeriod(SystemClock.uptimeMillis());
                // The login method is always 0 here, and the cloud-link version and type come from
                // the copies login() left on the controller.
                mVideoSession.setLoginMethod(0);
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

                // The reported id is stored only when the server has none.
                if (TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(strCloudCuid)) {
                    server.setCuid(strCloudCuid);
                }

                server.setModelName(modelName);
                server.setDisplayModelName(displayModelName);
                if (!TextUtils.isEmpty(server.getDisplayModelName())) {
                    // Same TV remote server handling as login(), including the thumbnail-index
                    // switch on the handle.
                    if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                        server.setTVRemoteServer(true);
                        mVideoStation.setIsGettingListWithoutThumbIndex(true);
                    } else {
                        mVideoStation.setIsGettingListWithoutThumbIndex(false);
                    }
                    if (server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice() && (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))) {
                        server.setName(server.getDisplayModelName());
                    }
                }
                // bCheckMAC0Success is always true at this point because a mismatch returned
                // earlier.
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
                    // Port defaults follow the connect address here: loopback uses the fixed
                    // SSL-off or SSL-on port and any other address keeps systemPort, whereas
                    // login() decides by connect type 4 or 5.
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
                        CertificateHelper.addWhiteList(server.getUniqueID());
                    }
                    DebugLog.log("[QNAP]---server get uniqueID: " + server.getUniqueID());
                    mVideoSession.setServer(server);
                    controller.setErrorCode(0);
                    DebugLog.log("[QNAP]---====Login SUCCESS===");
                    DebugLog.log("[QNAP]---Login SUCCES session serverHost:" + mVideoSession.getServerHost());
                    mSession = mVideoSession;
                    return mVideoSession;
                }
            }

        } catch (QtsHttpNeedTwoStepException e) {
            // The server still asks for a second verification step
            try {
                // Counts are stored as decimal strings with Integer.toString.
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
        return mVideoSession;
    }

	/**
	 * Rebuilds the connection to the last address and port from r and asks the server to mail the
	 * emergency code, then reads the current emergency try count and limit into r whatever the
	 * mail outcome.
	 */
	@Override
	public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController r) {
		String ip = r.getLastConnectionIP();
		String port = r.getLastConnectionPort();
		VlinkController1_1 vlinkController = r.getVlinkController();

		// 1 = sent, -1 = mail service disabled, 0 = other failure
		int ret = 0;
		try {
			QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(ip, server);

			mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, ip, port, vlinkController);
			mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
			ret = 1;
		} catch (QtsHttp2StepMailFailedToSendException e) {
			DebugLog.log(e);
			e.printStackTrace();
		} catch (QtsHttp2StepMailFailedServiceDisabledException e) {
			DebugLog.log(e);
			e.printStackTrace();
			ret = -1;
		} catch (Exception e) {
			DebugLog.log(e);
			e.printStackTrace();
		}

		// Runs separately from the mail request so the try count and limit are refreshed even when
		// sending failed.
		try {
			mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
			if (mHttpSystem != null) {
				r.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
				r.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
			}
		} catch (Exception e) {
			DebugLog.log(e);
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns the two-step security question for the last address stored on r, asked in the
	 * language chosen by securityQuestionLanguageMapping; "" when server is null or the request
	 * throws.
	 */
	@Override
	public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController r) {
		String retQuestion = "";
		if (server != null) {
			String ip = r.getLastConnectionIP();
			String port = r.getLastConnectionPort();
			VlinkController1_1 vlinkController = r.getVlinkController();

			try {
				QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(ip, server);
				mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, ip, port, vlinkController);

				retQuestion = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
			} catch (Exception e) {
				DebugLog.log(e);
				e.printStackTrace();
			}
		}
		return retQuestion;
	}

	/**
	 * Maps the device locale to the three-letter code the question request takes. Chinese picks
	 * "TCH" for country TW and "SCH" otherwise; each listed language has its own code, and any
	 * other language, or a failure reading the locale, gives "ENG". Example: zh_TW gives "TCH",
	 * zh_CN gives "SCH", pt_BR gives "POR", sw_KE gives "ENG".
	 */
	private String securityQuestionLanguageMapping() {
		String locallang = "";
		String counrty = "";

		try {
			// Language and country come from the JVM default locale at the time of the call.
			locallang = Locale.getDefault().getLanguage();
			DebugLog.log("language = " + locallang);
			counrty = Locale.getDefault().getCountry();
			DebugLog.log("country is " + counrty);
		} catch (Exception e) {
			DebugLog.log("e = " + e);
			locallang = "ENG";
		}

		if (locallang.equals("zh")) {
			if (counrty.equalsIgnoreCase("TW")) {
				return "TCH";
			} else {
				return "SCH";
			}
		} else if (locallang.equalsIgnoreCase("ja")) {
			return "JPN";
		} else if (locallang.equalsIgnoreCase("ro")) {
			return "ROM";
		} else if (locallang.equalsIgnoreCase("el")) {
			return "GRK";
		} else if (locallang.equalsIgnoreCase("de")) {
			return "GER";
		} else if (locallang.equalsIgnoreCase("es")) {
			return "SPA";
		} else if (locallang.equalsIgnoreCase("pl")) {
			return "POL";
		} else if (locallang.equalsIgnoreCase("nl")) {
			return "DUT";
		} else if (locallang.equalsIgnoreCase("cs")) {
			return "CZE";
		} else if (locallang.equalsIgnoreCase("it")) {
			return "ITA";
		} else if (locallang.equalsIgnoreCase("pt")) {
			return "POR";
		} else if (locallang.equalsIgnoreCase("hu")) {
			return "HUN";
		} else if (locallang.equalsIgnoreCase("fi")) {
			return "FIN";
		} else if (locallang.equalsIgnoreCase("fr")) {
			return "FRE";
		} else if (locallang.equalsIgnoreCase("ko")) {
			return "KOR";
		} else if (locallang.equalsIgnoreCase("th")) {
			return "THA";
		} else if (locallang.equalsIgnoreCase("ru")) {
			return "RUS";
		} else if (locallang.equalsIgnoreCase("da")) {
			return "DAN";
		} else if (locallang.equalsIgnoreCase("nb")) {
			return "NOR";
		} else if (locallang.equalsIgnoreCase("tr")) {
			return "TUR";
		} else if (locallang.equalsIgnoreCase("sv")) {
			return "SWE";
		} else if (locallang.equalsIgnoreCase("es")) {
			return "ESM";
		} else if (locallang.equalsIgnoreCase("en")) {
			return "ENG";
		} else {
			return "ENG";
		}
	}

	/**
	 * Returns null without contacting the server.
	 */
	@Override
	public QBW_SecurityLoginInfo cancelSecurityLogin(int sid, String code, QCL_Server server, QBW_CommandResultController controller) {
		return null;
	}

	/**
	 * Returns null without contacting the server.
	 */
	@Override
	public QBW_SecurityLoginInfo startSecurityLogin(int sid, QCL_Server server, QBW_CommandResultController controller) {
		return null;
	}

	/**
	 * Reports the station as valid without any request.
	 */
	@Override
	public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController r) {
		return true;
	}

	/**
	 * Returns 0 without any request.
	 */
	@Override
	public int getQsyncSid(QCL_Session session, QBW_CommandResultController r) {
		return 0;
	}
	
	/**
	 * Returns null without any request.
	 */
	@Override
	public QCL_Session loginWithSecurityLogin(QBW_AuthInfo authinfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController r) {
		return null;

	}
	
	/**
	 * Returns false without any request; loginTwoStepVerification calls it after a firmware
	 * failure.
	 */
	@Override
	public boolean logout(QCL_Session session, QBW_CommandResultController r) {
		return false;
		
	}
	/**
	 * Returns false without any request.
	 */
	@Override
	public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController r) {
		return false;
		
	}

}
