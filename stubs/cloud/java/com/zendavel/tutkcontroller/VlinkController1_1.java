package com.zendavel.tutkcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.zendavel.cloud.QnapCloud;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.tutkcontroller.definevalue.CloudErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in: the client of the QID sign-in service and of the cloud link relay (TUTK P2P), neither of
 * which can be had here. The sign-in takes only the one account its settings hold and refuses any
 * other token or QID with CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN; the signed-in account's device lists
 * come from the same settings. The relay has no devices (see VlinkController).
 *
 * Settings, read from SharedPreferences "qid_standin", else from the Java system property of the same
 * name; all empty by default (no account, no devices):
 * qid.account (the QID), qid.access_token, qid.refresh_token, qid.display_name, qid.devices (a JSON
 * array of {"deviceName", "modelName", "deviceId", "hostName", "lanIpV4": [...], "internalPort",
 * "internalSslPort", "belongType": 0 mine, 1 shared to me, 4 organization}).
 */
public class VlinkController1_1 extends VlinkController {
    public static final String SETTINGS = "qid_standin";

    protected int mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_NONE;
    protected String mQid = "";
    protected String mAccessToken = "";
    protected String mRefreshToken = "";
    protected String mDisplayName = "";
    private final CloudDeviceConnectionInfo mConnectionInfo = new CloudDeviceConnectionInfo();
    private final ArrayList<CloudDeviceInfo> mMyDeviceList = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mSharedToMeDeviceList = new ArrayList<>();
    private final ArrayList<CloudDeviceInfo> mOrganizationDeviceList = new ArrayList<>();

    public VlinkController1_1(Context context) {
        super(context);
    }

    /** The stand-in serves one site, never the alpha one. */
    public static boolean useAlphaSite() {
        return false;
    }

    /** Version 2: fetchQidMeInfo also refreshes the tokens into the credential store. */
    public int getmFetchQidInfoVerion() {
        return 2;
    }

    protected String setting(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(key, System.getProperty(key, ""));
    }

    /**
     * Signs in (accessToken given) or refreshes a signed-in qid (accessToken empty). Succeeds only for
     * the account of the settings; then its profile is read and its tokens stored.
     */
    public boolean fetchQidMeInfo(String qid, String accessToken) {
        mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_NONE;
        String account = setting("qid.account");
        String token = setting("qid.access_token");
        if (TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qid)) {
            QnapCloud.Credential credential = QnapCloud.Companion.getCredentialModel(mContext).getCredential(qid);
            accessToken = credential == null ? "" : credential.getAccessToken();
        }
        if (account.isEmpty() || token.isEmpty() || !token.equals(accessToken)
                || (!TextUtils.isEmpty(qid) && !qid.equalsIgnoreCase(account))) {
            mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN;
            return false;
        }
        mQid = account;
        mAccessToken = token;
        mRefreshToken = setting("qid.refresh_token");
        mDisplayName = setting("qid.display_name");
        QnapCloud.Companion.getCredentialModel(mContext).setCloudCredential(mQid, mAccessToken, mRefreshToken);
        return true;
    }

    /** @return 0 when the settings' account signed in, else the service's error code. */
    public int fetchQidMeInfo(String qid, String accessToken, String refreshToken) {
        return fetchQidMeInfo(qid, accessToken) ? 0 : getErrorCode();
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getQid() {
        return mQid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getQIDDisplayName() {
        return mDisplayName;
    }

    public String getQIDEmail() {
        return mQid;
    }

    public String getQIDEmailList() {
        return new JSONArray().put(mQid).toString();
    }

    public String getQIDPhoneList() {
        return new JSONArray().toString();
    }

    public String getQIDUserId() {
        return mQid;
    }

    public String getQIDSite() {
        return "";
    }

    /**
     * Revokes the tokens of the account info names (by its QID or its access token): its credential is
     * dropped, so its lists and refreshes fail.
     */
    public boolean signOutQid(QCL_CloudInfo info, boolean notifyServer) {
        String account = setting("qid.account");
        if (account.isEmpty() || !(account.equalsIgnoreCase(info.getQid()) || setting("qid.access_token").equals(info.getQid())))
            return false;
        QnapCloud.Companion.getCredentialModel(mContext).removeCloudCredential(account);
        return true;
    }

    public boolean fetchMyDeviceList(QCL_CloudInfo info) {
        return fetchDeviceList(info.getQid(), CloudDeviceInfo.CLOUD_DEVICE_TYPE_MINE, mMyDeviceList);
    }

    public boolean fetchSharedDeviceList(QCL_CloudInfo info) {
        return fetchDeviceList(info.getQid(), CloudDeviceInfo.CLOUD_DEVICE_TYPE_SHARED_TO_ME, mSharedToMeDeviceList);
    }

    public boolean fetchOrganizationDeviceList(QCL_CloudInfo info) {
        return fetchDeviceList(info.getQid(), CloudDeviceInfo.CLOUD_DEVICE_TYPE_ORGANIZATION, mOrganizationDeviceList);
    }

    /** Lists the settings' devices of belongType, when qid is the settings' account and signed in. */
    private boolean fetchDeviceList(String qid, int belongType, ArrayList<CloudDeviceInfo> list) {
        list.clear();
        String account = setting("qid.account");
        QnapCloud.Credential credential = account.isEmpty() || !account.equalsIgnoreCase(qid) ? null
                : QnapCloud.Companion.getCredentialModel(mContext).getCredential(account);
        if (credential == null || !credential.getAccessToken().equals(setting("qid.access_token"))) {
            mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN;
            return false;
        }
        try {
            String devices = setting("qid.devices");
            JSONArray array = new JSONArray(devices.isEmpty() ? "[]" : devices);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (o.optInt("belongType", CloudDeviceInfo.CLOUD_DEVICE_TYPE_MINE) != belongType)
                    continue;
                CloudDeviceInfo device = new CloudDeviceInfo();
                device.setBelongType(belongType);
                device.setDeviceName(o.optString("deviceName"));
                device.setModelName(o.optString("modelName"));
                device.setDisplayModelName(o.optString("modelName"));
                device.setDeviceId(o.optString("deviceId"));
                device.setHostName(o.optString("hostName"));
                device.setQid(account);
                ArrayList<String> lanIps = new ArrayList<>();
                JSONArray ips = o.optJSONArray("lanIpV4");
                for (int j = 0; ips != null && j < ips.length(); j++)
                    lanIps.add(ips.getString(j));
                device.setLanIpV4List(lanIps);
                device.setInternalPort(o.optInt("internalPort", -1));
                device.setInternalSslPort(o.optInt("internalSslPort", -1));
                list.add(device);
            }
        } catch (Exception e) {
            mErrorCode = CloudErrorCode.CLOUDAPI_RESULT_PARSING_JSON_FAILED;
            return false;
        }
        return true;
    }

    public ArrayList<CloudDeviceInfo> getMyDeviceList() {
        return mMyDeviceList;
    }

    public ArrayList<CloudDeviceInfo> getSharedToMeDeviceList() {
        return mSharedToMeDeviceList;
    }

    public ArrayList<CloudDeviceInfo> getOrganizationDeviceList() {
        return mOrganizationDeviceList;
    }

    /** The relay found no device: empty id. */
    public String getSearchDeviceId() {
        return "";
    }

    /** The relay's connection to the device: always the unconnected one. */
    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() {
        return mConnectionInfo;
    }
}
