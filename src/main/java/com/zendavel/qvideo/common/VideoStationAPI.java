package com.zendavel.qvideo.common;

import android.content.Context;
import android.text.TextUtils;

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
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qvideo.controller.ListController;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;
import com.lanmetro.debugtools.DebugLog;

/**
 * Logs into the NAS system and Video Station through a shared QtsHttpServer. It keeps the opened
 * handles and the last result code in fields.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI{
    public static final String QVIDEO_SDK = "VideoStation";
    public static final String QSYSTEM_SDK = "QtsHttpSystem";

    public static final int METHOD_NONE = -1;
    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;

    /**
     * Tunnel connections are made to the loopback address.
     */
    public static final String TUTK_TUNNEL_HOST = "127.0.0.1";

    public static final String SEARCH_ALL = "all";
    public static final String SEARCH_NAME = "name";
    public static final String SEARCH_ALBUM = "album";
    public static final String SEARCH_ARTIST = "artist";

    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

    private int mRet = 0;

    private Context mContext = null;
    private QCL_Server mServer=null;

    private VideoStation mVideoStation;
    private QCL_Session mSession = null;

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private QtsHttpServer mHttpServer = null;
    private VSStationInfo mVideoLoginInfo = null;
    private QtsHttpSystem mHttpSystem = null;

    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    private String dmcPlaylistTitle = "";
    private int dmcPlayErrorOnAirplay = -1;

    public VideoStationAPI(Context context) {

        mContext = context;
    }

    public VideoStationAPI(Context context, QCL_Server server) {

        mContext = context;
        mServer = server;
    }

    /**
     * Clears only the context, the server and the system handle. The Video Station handle and the
     * session are left as they are.
     */
    public void reset(){
        DebugLog.log("[QNAP]---reset()");
        mContext = null;
        mServer = null;
        mHttpSystem = null;
    }

    /**
     * Returns -9 for a null dInfo and -1 when the request throws. If the session has no
     * VideoStation attached, it returns 0 and leaves dInfo unchanged.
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
     * Returns -9 for a null list. Exceptions are only printed and do not change the result, and a
     * null domain list leaves the given list as it was.
     */
    public int getDomainIPList(QCL_DomainIPList list, QCL_Session qclssesion, QBW_CommandResultController vsresult) {
        mRet = 0;
        try {
                long start = System.currentTimeMillis();
                if (list != null) {
                    DebugLog.log("[QNAP]---getDomainIPList() session serverHost:"+qclssesion.getServerHost());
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

        String loginStatus = "0";
        try {
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            loginStatus = "1";
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log("[QNAP]---==== setRequest Get SSLCertificateException");
            vsresult.setErrorCode(41);
            e.printStackTrace();
        } catch (QtsHttpForceSSLRedirectException e) {
            vsresult.setErrorCode(129);
            vsresult.setRedirectIpAddress(e.getRedirectIPAddress());
            vsresult.setRedirectPort(e.getRedirectPort());
            vsresult.setLastConnectionIP(sessionKey);
            e.printStackTrace();
        } catch (QtsHttpPasswordExpiryException e) {
            // continueToChooseLocal selects the error code: 3 when it is set, 144 otherwise. The
            // same rule applies to authorization and admin-reset failures.
            vsresult.setErrorCode(continueToChooseLocal ? 3 : 144);
            e.printStackTrace();
        } catch (QtsHttpNeedTwoStepException e) {
            vsresult.setErrorCode(49);
            vsresult.setLostPhone(e.getLostPhone());
            vsresult.setEmergencyTryCount(e.getEmergencyTryCount() + "");
            vsresult.setEmergencyTryLimit(e.getEmergencyTryLimit() + "");
            e.printStackTrace();
        } catch (QtsHttpForceTwoStepException e) {
            vsresult.setErrorCode(135);
            vsresult.setLastConnectIPType(lastConnectIPType);
            server.setQtoken("");
            e.printStackTrace();
        } catch (QtsHttpAuthorizationFailedException |
                QtsHttpResetAdminException e) {
            vsresult.setErrorCode(continueToChooseLocal ? 3 : 144);
            loginStatus = "-1";
            e.printStackTrace();
        } catch (QtsHttpException e) {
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
        // The system handle is cleared unless login fully succeeded, so updateRelatedNasInfo reads
        // only from a handle opened by a successful login.
        if(loginStatus.equals("0") || loginStatus.equals("-1")){
            mHttpSystem = null;
        }
        return loginStatus;
    }

    /**
     * Builds NAS details from the system handle. Only non-empty values are copied, so a blank
     * field never overwrites an earlier value.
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
        // When the helper reports that fields are still missing, system info is refreshed and the
        // same fields are read again. Values found in the first pass are kept unless the refresh
        // supplies non-empty ones.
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

    private String loginWithVS(QCL_Server server, String vsPortString, String sessionKey, QCL_QTSHttpAPIResult qtsResult, QtsHttpCancelController control
            , QBW_CommandResultController vsresult) {
        String loginStatus = "0";
        try {

                if (server.isSSL()) {
                    // Integer.valueOf throws on a non-numeric port string. That exception is
                    // caught by the final Exception handler and reported as code 2 with "-1".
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
            vsresult.setContinueLogin(false);
            // Permission denied returns "95" rather than "-1" and stops any further login attempt
            // through setContinueLogin(false).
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
        // Only a "1" keeps the station handle; "0", "-1" and "95" all drop it, so the success
        // block below runs only after a login that went through.
        if (!loginStatus.equals("1")) {
            mVideoStation = null;
        }
        // On success the returned status is replaced by the station's own status value, so this
        // method never returns "1" itself. Code 81 is written only on this path.
        if (mVideoStation != null) {
            mVideoLoginInfo = mVideoStation.getStationInformation();
            loginStatus = String.valueOf(mVideoLoginInfo.getStatus());
            vsresult.setErrorCode(81);
            DebugLog.log("[QNAP]---mVideoLoginInfo sid:" + mVideoLoginInfo.getSid());
            qtsResult.setResultData(mVideoLoginInfo);
        }
        return loginStatus;
    }

}
