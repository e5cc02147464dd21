/*
 * Holds the session values from a login answer and sends the sid-bearing system requests that use
 * them. The constructor stores the sid and calls update(), which copies tag values out of the
 * parsed XML; update() can be called again to refresh them without touching the sid.
 * setConnection() must run before any request method, because request() passes its connection and
 * base URL straight on. request() appends the current sid, throws on cancellation or any non-200
 * code, and then parses the body. Numeric tags go through toInt(), so text that is not a number
 * reads as 0.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.qmediacs.MCStatusResult;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.QtsHttpConnectionUnAuth;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.exception.QtsHttpCancellationException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import java.util.ArrayList;

import com.zendavel.common.qtshttpapi.util.CommonFunctions;

/**
 * The NAS system as a login found it: session id, identity, firmware and the account's rights.
 */
public class QtsHttpSystem {
    /**
     * Sent as the sid parameter on every request. After logout() empties it, requests carry an
     * empty sid.
     */
    private String mSid = "";
    private String mCuid = "";
    private String mModelName = "";
    private String mDisPlayModelName = "";
    private String mFWversion = "";
    private String mIsAdmin = "";
    private String mQtoken = "";
    /**
     * The emergency counters are kept as the raw tag text and never parsed here.
     */
    private String mEmergencyTryCount = "";
    private String mEmergencyTryLimit = "";

    /**
     * Reads the values from the login's XML answer.
     */
    public QtsHttpSystem(String sid, CommonFunctions answer) {
        mSid = sid;
        update(answer);
    }

    /**
     * Replaces every parsed field, including a new SYSSystemInfo, but leaves mSid as it was.
     */
    public void update(CommonFunctions answer) {
        mCuid = answer.getTagValue("cuid");
        mModelName = answer.getTagValue("modelName");
        mDisPlayModelName = answer.getTagValue("displayModelName");
        mFWversion = answer.getTagValue("version");
        mIsAdmin = answer.getTagValue("isAdmin");
        mQtoken = answer.getTagValue("qtoken");
        mEmergencyTryCount = answer.getTagValue("emergency_try_count");
        mEmergencyTryLimit = answer.getTagValue("emergency_try_limit");
        // The HAL and zfs flags are true only for the exact text "1". Values like "true" or " 1"
        // read as false.
        mSystemInfo = new SYSSystemInfo(answer.getTagValue("HAL").equals("1"));
        mZfsSupport = answer.getTagValue("zfs").equals("1");
    }

    public String getSid() {
        return mSid;
    }

    public String getCuid() {
        return mCuid;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDisPlayModelName() {
        return mDisPlayModelName;
    }

    public String getFWversion() {
        return mFWversion;
    }

    public String getIsAdmin() {
        return mIsAdmin;
    }

    public String getQtoken() {
        return mQtoken;
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public void logout() {
        mSid = "";
    }
    /**
     * The constructor's call to update() always replaces this initial false-HAL value.
     */
    private SYSSystemInfo mSystemInfo = new SYSSystemInfo(false);

    public SYSSystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    private boolean mZfsSupport;

    public boolean isZfsSupport() {
        return mZfsSupport;
    }

    /**
     * Null until setConnection() is called.
     */
    private QtsHttpConnectionUnAuth.ConnectData mConnection;
    private String mBaseUrl = "";

    /**
     * Where the system requests go: the connection and scheme://host:port of the login.
     */
    public void setConnection(QtsHttpConnectionUnAuth.ConnectData connection, String baseUrl) {
        mConnection = connection;
        mBaseUrl = baseUrl;
    }

    private CommonFunctions request(String path, QtsHttpCancelController cancel) throws Exception {
        // The path must already contain a "?" query, because the sid is joined with "&". For
        // example, "/cgi-bin/x.cgi?a=1" becomes base + "/cgi-bin/x.cgi?a=1&sid=" + sid.
        QtsHttpResponse response = QtsHttpConnectionUnAuth.setRequest(mConnection, mBaseUrl + path + "&sid=" + mSid, cancel);
        // Cancellation is checked after the response arrives, so a cancelled call throws even if
        // the server answered.
        if (cancel != null && cancel.isCancelled()) {
            throw new QtsHttpCancellationException();
        }
        // Any code other than 200, including 204, fails with the code in the message.
        if (response.getResponseCode() != 200) {
            throw new QtsHttpException("HTTP " + response.getResponseCode());
        }
        return new CommonFunctions(response.getContent());
    }

    // The package of a QPKG type: 0 is the video station, any other the multimedia console.
    private static String qpkgName(SYSAppCenterQPKGEntry entry) {
        // Only type 0 selects the video station. Every other value, including negatives, selects
        // the console.
        return entry.getQpkgType() == 0 ? "videoStationPro" : "MultimediaConsole";
    }

    /**
     * The package's state; a "complete" status (installed) reads as 5.
     */
    public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws Exception {
        CommonFunctions answer = request("/cgi-bin/application/appRequest.cgi?subfunc=qpkg&action=item_name&item_name=" + qpkgName(entry), cancel);
        // Besides "complete", statuses go through toInt: "3" gives 3, and any other text gives 0.
        String status = answer.getTagValue("status");
        // enable matches "TRUE" ignoring case, while installed needs the exact text "1". The type
        // is copied from the argument.
        return new SYSAppCenterQPKGEntry(entry.getQpkgType(), answer.getTagValue("enable").equalsIgnoreCase("TRUE"),
                answer.getTagValue("installed").equals("1"), status.equals("complete") ? 5 : toInt(status),
                toInt(answer.getTagValue("download_percent")), toInt(answer.getTagValue("install_percent")));
    }

    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws Exception {
        // Returns true only when the result tag is exactly "0". Any other reply gives false rather
        // than an exception.
        return request("/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=3&qname=" + qpkgName(entry), cancel).getTagValue("result").equals("0");
    }

    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String installFile, QtsHttpCancelController cancel) throws Exception {
        // A null installFile is sent as an empty value. The file name is URL-encoded as UTF-8, so
        // spaces or "&" cannot split the query.
        return request("/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=2&qname=" + qpkgName(entry)
                + "&file=" + java.net.URLEncoder.encode(installFile == null ? "" : installFile, "UTF-8"), cancel).getTagValue("result").equals("0");
    }

    public ArrayList<SYSAvailableAppEntry> getAvailableAppsList(QtsHttpCancelController cancel) throws Exception {
        ArrayList<SYSAvailableAppEntry> list = new ArrayList<SYSAvailableAppEntry>();
        CommonFunctions answer = request("/cgi-bin/application/appRequest.cgi?subfunc=qpkg&action=reload", cancel);
        // Builds one entry per qItem element, in document order.
        for (CommonFunctions item : answer.getElements("qItem")) {
            list.add(new SYSAvailableAppEntry(item.getTagValue("name"), toInt(item.getTagValue("installToVolumeSelectable"))));
        }
        return list;
    }

    public ArrayList<SYSVolumeInfo> getVolumeInfo(QtsHttpCancelController cancel) throws Exception {
        ArrayList<SYSVolumeInfo> list = new ArrayList<SYSVolumeInfo>();
        // Builds one volume per row element. A number or status that is not numeric becomes 0.
        for (CommonFunctions item : request("/cgi-bin/disk/disk_manage.cgi?store=volumeList", cancel).getElements("row")) {
            list.add(new SYSVolumeInfo(item.getTagValue("volumeLabel"), toInt(item.getTagValue("volumeValue")), toInt(item.getTagValue("volumeStat"))));
        }
        return list;
    }

    public ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cancel) throws Exception {
        ArrayList<StorageSnapshotsPoolInfo> list = new ArrayList<StorageSnapshotsPoolInfo>();
        // Builds one pool per row element. A poolID that is not numeric becomes 0.
        for (CommonFunctions item : request("/cgi-bin/disk/disk_manage.cgi?store=poolInfo", cancel).getElements("row")) {
            list.add(new StorageSnapshotsPoolInfo(toInt(item.getTagValue("poolID"))));
        }
        return list;
    }

    public MCStatusResult getMultimediaConsoleStatus(QtsHttpCancelController cancel) throws Exception {
        return new MCStatusResult(toInt(request("/cgi-bin/qmediacs/mcRequest.cgi?func=getStatus", cancel).getTagValue("hf_enable")));
    }

    public MCStatusResult enableOrDisableMultimediaConsole(boolean enable, QtsHttpCancelController cancel) throws Exception {
        // Sends 1 for true and 0 for false. The result is built from the hf_enable in the reply,
        // not from the enable argument.
        return new MCStatusResult(toInt(request("/cgi-bin/qmediacs/mcRequest.cgi?func=setStatus&hf_enable=" + (enable ? 1 : 0), cancel).getTagValue("hf_enable")));
    }

    private static int toInt(String value) {
        try {
            // Whitespace is trimmed first, so " 42 " gives 42. "", "abc" and values beyond int
            // range all give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
