/*
 * Holds the settings for one NAS (ports, timeout, forwarding address, pending 2-step answer) and
 * the handles that logins produce. Every system call goes through systemRequest: the logins, the
 * emergency mail and the security question. systemRequest builds an authLogin.cgi URL with the
 * user and encoded password, sends it through QtsHttpConnectionUnAuth, maps failure codes to
 * exceptions, and parses the XML into CommonFunctions. It also creates or updates mSystem from
 * each 200 answer and records the connection data and base URL. Video station and QAirPlay logins
 * go through VideoStation, which receives the system identity only if a system handle already
 * exists.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;

import com.zendavel.common.qtshttpapi.util.CommonFunctions;
import com.zendavel.nasapi.util.PasswordEncode;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpCancellationException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.qairplay.QAirPlay;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;

import java.net.URLEncoder;

/**
 * One NAS: logs in to its system (cgi-bin/authLogin.cgi) or its video station and opens the
 * logged-in handles. The system answer is XML: authPassed 1 with authSid is a good login;
 * otherwise need_2sv, force_2sv, passwd_expired or forceSSL name the reason, else the
 * credentials were wrong.
 */
public class QtsHttpServer {
    private static final String AGENT_NAME = "QtsHttpServer";

    private QtsHttpServerInfo mServerInfo;
    private Context mContext;
    /**
     * These ports and the timeout are read when a request is built, so setters must be called
     * before login to take effect.
     */
    private int mSystemPortNum = 8080;
    private int mSystemSSLPortNum = 443;
    private int mVideoStationPortNum = 8080;
    private int mVideoStationSSLPortNum = 443;
    private int mQAirPlayPortNum = 80;
    /**
     * Milliseconds: 30000 is 30 seconds, applied to both connect and read.
     */
    private int mTimeout = 30000;
    /**
     * Left empty, it adds no X-Forwarded-For header.
     */
    private String mXForwardIp = "";
    /**
     * -1 means nothing was set. loginBy2Step sends any value other than ANSWER, including -1, as
     * security_code.
     */
    private int mVerifyType = -1;
    private String mVerifyString = "";
    /**
     * Created by the first 200 answer even when the login fails, so openSystem can return a handle
     * with an empty session id.
     */
    private QtsHttpSystem mSystem;
    private QtsHttpConnectionUnAuth.ConnectData mSystemConnection;
    private String mSystemBaseUrl = "";
    private VideoStation mVideoStation;

    public QtsHttpServer(QtsHttpServerInfo serverInfo, Context context) {
        mServerInfo = serverInfo;
        mContext = context;
    }

    public void setSystemPortNum(int port) {
        mSystemPortNum = port;
    }

    public void setSystemSSLPortNum(int port) {
        mSystemSSLPortNum = port;
    }

    public void setVideoStationPortNum(int port) {
        mVideoStationPortNum = port;
    }

    public void setVideoStationSSLPortNum(int port) {
        mVideoStationSSLPortNum = port;
    }

    public void setQAirPlayPortNum(int port) {
        mQAirPlayPortNum = port;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setXForwardIp(String ip) {
        mXForwardIp = ip;
    }

    /**
     * The code or answer loginBy2Step sends; type is a QtsHttpVerifyType value.
     */
    public void set2StepVerifyString(int type, String verifyString) {
        mVerifyType = type;
        mVerifyString = verifyString;
    }

    public void login(int stationType, QtsHttpCancelController cancel) throws Exception {
        if (stationType == QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM) {
            systemLogin("", cancel);
        } else if (stationType == QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION
                || stationType == QtsHttpStationType.QTS_HTTP_STATION_TYPE_QAIRPLAY) {
            // QAirPlay logs in to the video station too, using the video station ports rather than
            // the system ports.
            VideoStation videoStation = new VideoStation(mServerInfo, mVideoStationPortNum, mVideoStationSSLPortNum, AGENT_NAME, mTimeout, mContext);
            videoStation.login(cancel);
            // The system identity is copied only when a system request already ran on this object.
            if (mSystem != null) {
                videoStation.setSystemIdentity(mSystem.getCuid(), mSystem.getModelName(), mSystem.getDisPlayModelName());
            }
            mVideoStation = videoStation;
        } else {
            throw new QtsHttpParameterInvalidException();
        }
    }

    public void loginBy2Step(int stationType, QtsHttpCancelController cancel) throws Exception {
        if (stationType != QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM) {
            throw new QtsHttpParameterInvalidException();
        }
        // For example, type ANSWER with text "blue" yields "&security_answer=blue".
        String verify = mVerifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER ? "&security_answer=" : "&security_code=";
        systemLogin(verify + URLEncoder.encode(mVerifyString, "UTF-8"), cancel);
    }

    public Object openSystem() {
        return mSystem;
    }

    public Object openVideoStation() {
        return mVideoStation;
    }

    /** AirPlay devices go through the NAS's renderer requests, on the video station login. */
    public Object openQAirPlay() {
        // Builds a new wrapper on each call, around whatever video station handle exists, which is
        // null before a video station login.
        return new QAirPlay(mVideoStation);
    }

    /**
     * Asks the NAS to mail an emergency code for 2-step verification.
     */
    public void send2StepEmergencyMail(int stationType, QtsHttpCancelController cancel) throws Exception {
        // The prefix goes before user=, giving authLogin.cgi?send_mail=1&user=…. The stationType
        // argument is not read.
        CommonFunctions answer = systemRequest("send_mail=1&", "&serviceKey=1", cancel);
        String result = answer.getTagValue("send_result");
        // "-1" means the service is disabled and "1" means the mail was sent. Any other value is a
        // send failure.
        if (result.equals("-1")) {
            throw new QtsHttp2StepMailFailedServiceDisabledException();
        } else if (!result.equals("1")) {
            throw new QtsHttp2StepMailFailedToSendException();
        }
    }

    /**
     * The account's security question, in the language given (e.g. "ENG").
     */
    public String get2StepSecurityQuestion(int stationType, QtsHttpCancelController cancel, String language) throws Exception {
        // The language is URL-encoded so that any text can be placed in the query.
        CommonFunctions answer = systemRequest("get_question=1&", "&q_lang=" + URLEncoder.encode(language, "UTF-8") + "&serviceKey=1", cancel);
        return answer.getTagValue("security_question_text");
    }

    /**
     * Logs in to the system again so the system handle holds current values.
     */
    public void refreshSystemInfo(String verify, QtsHttpCancelController cancel) {
        // Failures are only printed. A 200 answer has already updated mSystem inside systemRequest
        // even if the login is then rejected.
        try {
            systemLogin(verify, cancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void systemLogin(String extra, QtsHttpCancelController cancel) throws Exception {
        // These flags are appended after the caller's extra text, e.g. after the 2-step code. An
        // empty qtoken is left out.
        if (mServerInfo.isRemember()) {
            extra += "&remme=1";
        }
        if (mServerInfo.getQtoken() != null && !mServerInfo.getQtoken().isEmpty()) {
            extra += "&qtoken=" + URLEncoder.encode(mServerInfo.getQtoken(), "UTF-8");
        }
        CommonFunctions answer = systemRequest("", extra, cancel);
        if (answer.getTagValue("authPassed").equals("1")) {
            // A fresh handle replaces the one systemRequest updated, this time carrying the
            // session id, and gets the connection recorded for this request.
            mSystem = new QtsHttpSystem(answer.getTagValue("authSid"), answer);
            mSystem.setConnection(mSystemConnection, mSystemBaseUrl);
            return;
        }
        if (answer.getTagValue("need_2sv").equals("1")) {
            throw new QtsHttpNeedTwoStepException(toInt(answer.getTagValue("lost_phone")),
                    toInt(answer.getTagValue("emergency_try_count")), toInt(answer.getTagValue("emergency_try_limit")));
        } else if (answer.getTagValue("force_2sv").equals("1")) {
            throw new QtsHttpForceTwoStepException();
        } else if (answer.getTagValue("passwd_expired").equals("1")) {
            throw new QtsHttpPasswordExpiryException();
        } else if (answer.getTagValue("forceSSL").equals("1") && !mServerInfo.isSecureMode()) {
            throw new QtsHttpForceSSLRedirectException(mServerInfo.getHostName(), answer.getTagValue("stunnelPort"));
        }
        throw new QtsHttpAuthorizationFailedException();
    }

    /**
     * Sends one authLogin.cgi request for this account and returns its answer; the answer also
     * refreshes the system handle's values.
     */
    private CommonFunctions systemRequest(String prefix, String extra, QtsHttpCancelController cancel) throws Exception {
        // Secure mode picks both the scheme and the port, e.g. https on 443 with the default
        // settings.
        boolean ssl = mServerInfo.isSecureMode();
        int port = ssl ? mSystemSSLPortNum : mSystemPortNum;
        String url = (ssl ? "https" : "http") + "://" + mServerInfo.getHostName() + ":" + port
                + "/cgi-bin/authLogin.cgi?" + prefix + "user=" + URLEncoder.encode(mServerInfo.getUserName(), "UTF-8")
                + "&pwd=" + URLEncoder.encode(PasswordEncode.ezEncode(mServerInfo.getPassword()), "UTF-8")
                + "&service=1" + extra;
        QtsHttpConnectionUnAuth.ConnectData data = new QtsHttpConnectionUnAuth.ConnectData(mServerInfo.getHostName(), port, ssl,
                mTimeout, mContext, mServerInfo.getServerID(), mServerInfo.shouldKeepCertificate());
        data.setForwardFor(mXForwardIp);
        // Both are recorded before the request is sent, so a failing request still replaces the
        // previous connection data.
        mSystemConnection = data;
        mSystemBaseUrl = url.substring(0, url.indexOf("/cgi-bin/"));
        QtsHttpResponse response = QtsHttpConnectionUnAuth.setRequest(data, url, cancel);
        // A cancelled request comes back as FAILED. This check turns it into a cancellation
        // instead of a generic HTTP error.
        if (cancel != null && cancel.isCancelled()) {
            throw new QtsHttpCancellationException();
        }
        switch (response.getResponseCode()) {
            case 200:
                break;
            case QtsHttpResponse.RESPONSE_CODE_SSL_CERTIFICATE:
                throw new QtsHttpSSLCertificateException();
            case QtsHttpResponse.RESPONSE_CODE_TIMEOUT:
                throw new QtsHttpNetworkTimeoutException();
            case QtsHttpResponse.RESPONSE_CODE_SERVER_NOT_EXIST:
                throw new QtsHttpServerNotExistException();
            // Any other status, including redirects, 4xx and the FAILED code 84, becomes a
            // QtsHttpException naming the code.
            default:
                throw new QtsHttpException("HTTP " + response.getResponseCode());
        }
        CommonFunctions answer = new CommonFunctions(response.getContent());
        // Every 200 answer refreshes the system handle, whether or not the login it belongs to
        // succeeds.
        if (mSystem == null) {
            mSystem = new QtsHttpSystem("", answer);
        } else {
            mSystem.update(answer);
        }
        return answer;
    }

    /**
     * Trims before parsing and yields 0 for non-numeric text: " 3 " gives 3 and "" gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
