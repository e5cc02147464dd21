/*
 * Keeps the consent state for two privacy features in one private SharedPreferences file and uses
 * it to decide whether analytics records are made. A long bitmask records which features have had
 * their consent prompt handled, and a separate int key holds each feature's on/off choice. A
 * feature counts as enabled only after its bit is set and its stored value equals 1. The timed
 * login and CGI helpers check the myQNAPcloud setting, turn timings and connection details into a
 * QCA_RecordDataMap, and queue it with QCA_CloudAnalyticsManager. The remaining static methods
 * translate IP types, tunnel modes and login error codes into the fixed label strings placed in
 * those records.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.definevalue.QCL_LoginResult;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_CgiInformation;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_LoginProcessInfo;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_NetworkCheck;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only static helpers with no fields of their own. Each read and write reopens the
 * preferences file by name, so there is no in-memory copy to keep in step.
 */
public class QCL_PrivacyUtil {

    /**
     * These values are stored under the enable-status keys. Reads compare against 1 exactly, so
     * any other stored int counts as disabled.
     */
    public static final int PRIVACY_MYQNAPCLOUD_ENABLE = 1;
    public static final int PRIVACY_MYQNAPCLOUD_DISABLE = 0;
    public static final int PRIVACY_CRASHREPORT_ENABLE = 1;
    public static final int PRIVACY_CRASHREPORT_DISABLE = 0;

    /**
     * Bit flags OR-ed together in the long stored under PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH; a
     * set bit means that feature's prompt has already been handled. A new feature needs its own
     * power of two so its bit does not overlap these.
     */
    public static final long FUNC_BIT_PRIVACY_MYQNAPCLOUD = 0x1;
    public static final long FUNC_BIT_PRIVACY_CRASHREPORT = 0x2;

    /**
     * Source-only marker for long parameters that should receive the FUNC_BIT constants; it has no
     * members and no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrivacyFuncBit {

    }

    public static final String PRIVACY_PREFERENCES_NAME = "QNAP_PRIVACY_PROPERTY";
    public static final String PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH = "privacy_list_second_launch";

    /**
     * Returns true when each given bit overlaps compare, and true for an empty bit list. Example:
     * compare 0x1 with bit 0x1 gives true, with 0x2 gives false, and with 0x1 and 0x2 together
     * gives false at the second bit.
     */
    public static boolean isPrivacyShown(long compare, @PrivacyFuncBit long... funBits) {
        for (long funcbit : funBits)
            if((funcbit & compare) == 0)
                return false;
        return true;
    }

    /**
     * Returns true as soon as any requested bit is missing from the stored mask, meaning at least
     * one feature still awaits its prompt. A null context, a null or empty bit list, or a failed
     * read all give false. Example: a stored mask of 0x1 queried with FUNC_BIT_PRIVACY_CRASHREPORT
     * returns true.
     */
    public static boolean isAmyPrivacyFirstLaunch(Context context, @PrivacyFuncBit long... funBits) {
        if (context == null)
            return false;
        try {

            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (funBits==null || funBits.length==0)
                return false;
            // A missing key reads as 0, so on a fresh install every feature counts as not yet
            // shown.
            long second_launch_status = shared.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
            for (long funcbit : funBits)
                if (!isPrivacyShown(second_launch_status, funcbit))
                    return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks features as handled by OR-ing their bits into the stored mask. Bits already set stay
     * set, and repeating a bit changes nothing. Example: a stored 0x1 plus
     * FUNC_BIT_PRIVACY_CRASHREPORT commits 0x3.
     */
    public static void setAlreadyCheckPrivacy(Context context, @PrivacyFuncBit long... funBits) {
        if (context == null || funBits==null || funBits.length==0)
            return;
        try {
            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            long second_launch_status = shared.getLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0);
            for (long funcbit : funBits)
                second_launch_status |= funcbit;
            // commit() writes synchronously, so a read right after this call sees the new mask.
            shared.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, second_launch_status).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every bit, so isAmyPrivacyFirstLaunch returns true again for any feature and both
     * enable checks report false until the bits are set again.
     */
    public static void resetAlreadyCheckPrivacy(Context context) {
        if (context == null)
            return;
        try {
            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            shared.edit().putLong(PRIVACY_PREFERENCE_KEY_SECOND_LAUNCH, 0).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS = "privacy_enable_status";

    /**
     * Returns true only when the myQNAPcloud prompt has been handled and the stored status equals
     * PRIVACY_MYQNAPCLOUD_ENABLE.
     */
    public static boolean isMyQNAPcloudPrivacyEnable(Context context) {

        if (context == null) {
            return false;
        }

        // Until the prompt bit is set, the stored choice is ignored, so recording stays off until
        // setAlreadyCheckPrivacy has run for this bit.
        if (isAmyPrivacyFirstLaunch(context, FUNC_BIT_PRIVACY_MYQNAPCLOUD)) {
            return false;
        }

        // Starts as disabled so that a failed read leaves the feature off.
        int enable_status = PRIVACY_MYQNAPCLOUD_DISABLE;
        try {

            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Once the prompt is handled, a missing status key defaults to enabled. Only a stored
            // value other than 1 turns the feature off.
            enable_status = shared.getInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_MYQNAPCLOUD_ENABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (enable_status == PRIVACY_MYQNAPCLOUD_ENABLE) {
            return true;
        }
        return false;
    }

    /**
     * Stores status as given, with no range check. Callers should pass the PRIVACY_MYQNAPCLOUD
     * constants, since anything but 1 reads back as disabled.
     */
    public static void setPrivacyEnableStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            shared.edit().putInt(PRIVACY_MYQNAPCLOUD_PREFERENCE_KEY_ENABLESTATUS, status).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS = "privacy_crashreport_enable_status";

    /**
     * Works like isMyQNAPcloudPrivacyEnable but uses the crash-report bit and key, with the same
     * defaults: off before the prompt, on if the key is absent afterwards, and off on a failed
     * read.
     */
    public static boolean isCrashReportEnable(Context context) {

        if (context == null) {
            return false;
        }

        if (isAmyPrivacyFirstLaunch(context, FUNC_BIT_PRIVACY_CRASHREPORT)) {
            return false;
        }

        int enable_status = PRIVACY_CRASHREPORT_DISABLE;
        try {
            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            enable_status = shared.getInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, PRIVACY_CRASHREPORT_ENABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (enable_status == PRIVACY_CRASHREPORT_ENABLE) {
            return true;
        }
        return false;
    }

    /**
     * Writes the crash-report choice unchecked; it only takes effect once the crash-report bit has
     * been set.
     */
    public static void setCrashReportEnableStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences shared = context.getSharedPreferences(PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            shared.edit().putInt(PRIVACY_CRASHREPORT_PREFERENCE_KEY_ENABLESTATUS, status).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // region processAnalytics

    public static boolean addLoginProcessAnalytics(Context context, long start_time, String connect_type, String result, String result_code, String QPID, boolean autoport, String fw_version, String model_name, String login_process_type, boolean use_ssl, String station_version) {

        // This overload fills end_time with the current clock and delegates. The check here only
        // returns early, because each overload below checks again.
        if (!isMyQNAPcloudPrivacyEnable(context)) {
            return false;
        }

        return addLoginProcessAnalytics(context, start_time, System.currentTimeMillis(), connect_type, result, result_code, QPID, autoport, fw_version, model_name, login_process_type, use_ssl, station_version);

    }

    /**
     * Turns the start and end milliseconds into formatted strings and a total via
     * QCA_AnalyticsHelper, fills a QCA_LoginProcessInfo, and returns whatever the info overload
     * returns. Any exception while building, such as a null model_name reaching trim(), is printed
     * and yields false.
     */
    public static boolean addLoginProcessAnalytics(Context context, long start_time, long end_time, String connect_type, String result, String result_code, String QPID, boolean autoport, String fw_version, String model_name, String login_process_type, boolean use_ssl, String station_version) {
        if (!isMyQNAPcloudPrivacyEnable(context)) {
            return false;
        }

        try {
            String total_time = QCA_AnalyticsHelper.getTotalTime(start_time, end_time);
            QCA_LoginProcessInfo info = new QCA_LoginProcessInfo();
            info.setStart_time(QCA_AnalyticsHelper.getDateTime(start_time));
            info.setEnd_time(QCA_AnalyticsHelper.getDateTime(end_time));
            info.setConnect_type(connect_type);
            info.setTotal_time(total_time);
            info.setResult(result);
            info.setResult_code(result_code);
            info.setQproduct_nas_uuid(QPID);
            info.setAutoport(autoport);
            info.setQproduct_fw_version(fw_version);
            info.setQproduct_model_name(model_name.trim());
            info.setLogin_process_type(login_process_type);
            // The region is read from the stored selection when the record is made, as "China" or
            // "Global"; the caller does not pass it.
            info.setRegion(QCL_RegionUtil.getCurrentRegion(context));
            info.setUserSSL(use_ssl);
            info.setStation_version(station_version);
            return addLoginProcessAnalytics(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the info fields into a "login_process" record stamped with the current time and
     * queues it. Once the privacy check passes, it returns true even if building or queuing
     * throws, so the result only tells callers whether consent allowed recording.
     */
    public static boolean addLoginProcessAnalytics(Context context, QCA_LoginProcessInfo info) {
        if (!isMyQNAPcloudPrivacyEnable(context)) {
            return false;
        }

        try {
            QCA_RecordDataMap longin_process_map = new QCA_RecordDataMap(
                    "login_process", QCA_AnalyticsHelper.getDateTimeNow());
            longin_process_map.put("start_time", info.getStart_time());
            longin_process_map.put("end_time", info.getEnd_time());
            longin_process_map.put("total_time", info.getTotal_time());
            longin_process_map.put("result", info.getResult());
            longin_process_map.put("result_code", info.getResult_code());
            longin_process_map.put("connect_type", info.getConnect_type());
            // Booleans go into the record as "Yes"/"No" strings, and so does use_ssl below.
            longin_process_map.put("autoport", (info.getAutoport()) ? "Yes" : "No");
            longin_process_map.put("qproduct_model_name", info.getQproduct_model_name());
            longin_process_map.put("qproduct_fw_version", info.getQproduct_fw_version());
            longin_process_map.put("station_version", info.getStation_version());
            longin_process_map.put("region", info.getRegion());
            longin_process_map.put("login_process_type", info.getLogin_process_type());
            longin_process_map.put("qproduct_nas_uuid", info.getQproduct_nas_uuid());
            // Network status is sampled now, when the record is made, not at the login's start or
            // end.
            longin_process_map.put("network_info", QCA_NetworkCheck.getNetWorkStatus(context));
            // ui_time is always sent as an empty string.
            longin_process_map.put("ui_time", "");
            longin_process_map.put("use_ssl", (info.isUserSSL()) ? "Yes" : "No");

            // The record is handed to the analytics manager's task queue; nothing is sent from
            // this class.
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(longin_process_map);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }

    public static boolean addCgiAnalytics(Context context, String provider, String cgi_type, long start_time, String connect_type, String result, String result_code, String QPID) {

        // This overload fills end_time with System.currentTimeMillis() and delegates; the next
        // overload repeats the privacy check.
        if (!isMyQNAPcloudPrivacyEnable(context)) {
            return false;
        }

        return addCgiAnalytics(context, provider, cgi_type, start_time, System.currentTimeMillis(), connect_type, result, result_code, QPID);

    }

    /**
     * Builds a QCA_CgiInformation from the timings and identifiers and passes it to the record
     * overload. It ignores that overload's result, so it returns false only when privacy is
     * disabled or building throws.
     */
    public static boolean addCgiAnalytics(Context context, String provider, String cgi_type, long start_time, long end_time, String connect_type, String result, String result_code, String QPID) {

        if (!isMyQNAPcloudPrivacyEnable(context)) {
            return false;
        }

        try {
            String total_time = QCA_AnalyticsHelper.getTotalTime(start_time, end_time);
            QCA_CgiInformation cgi = new QCA_CgiInformation();
            cgi.setCgi_provider(provider);
            cgi.setCgi_type(cgi_type);
            cgi.setConnect_type(connect_type);
            cgi.setStart_time(QCA_AnalyticsHelper.getDateTime(start_time));
            cgi.setEnd_time(QCA_AnalyticsHelper.getDateTime(end_time));
            cgi.setTotal_time(total_time);
            cgi.setResult(result);
            cgi.setResult_code(result_code);
            cgi.setQproduct_nas_uuid(QPID);
            addCgiAnalytics(context, cgi);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Turns a QCA_CgiInformation into a "cgi_information" record stamped with the current time and
     * queues it. This overload makes no privacy check of its own and returns true in every case,
     * including when an exception is printed.
     */
    public static boolean addCgiAnalytics(Context context, QCA_CgiInformation cgi) {

        try {

            QCA_RecordDataMap cgi_map = new QCA_RecordDataMap(
                    "cgi_information", QCA_AnalyticsHelper.getDateTimeNow());
            cgi_map.put("cgi_provider", cgi.getCgi_provider());
            cgi_map.put("cgi_type", cgi.getCgi_type());
            cgi_map.put("connect_type", cgi.getConnect_type());
            cgi_map.put("start_time", cgi.getStart_time());
            cgi_map.put("end_time", cgi.getEnd_time());
            cgi_map.put("total_time", cgi.getTotal_time());
            cgi_map.put("result", cgi.getResult());
            cgi_map.put("result_code", cgi.getResult_code());
            cgi_map.put("qproduct_nas_uuid", cgi.getQproduct_nas_uuid());
            cgi_map.put("network_info", QCA_NetworkCheck.getNetWorkStatus(context));
            QCA_CloudAnalyticsManager.getInstance(context).addAnalyticsTask(cgi_map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Maps a QCL_IPInfoItem type to a log label. Both CloudLink types defer to getTutkConnectType,
     * so their label reflects the tunnel mode and version. Unlisted types yield "No available ip",
     * which the four-argument overload treats as its cue to fall back.
     */
    public static String getLogConnectType(int IPType, int tutkTunnelMode, int cloudLinkVersion) {
        if (IPType == QCL_IPInfoItem.LANIP) {
            return "Lan";
        } else if (IPType == QCL_IPInfoItem.WANIP) {
            return "Wan";
        } else if (IPType == QCL_IPInfoItem.DDNS) {
            return "DDNS";
        } else if (IPType == QCL_IPInfoItem.myQNAPcloud) {
            return "myQNAPcloud";
        } else if (IPType == QCL_IPInfoItem.CloudLink ||
                IPType == QCL_IPInfoItem.CloudLinkRetry) {
            return getTutkConnectType(tutkTunnelMode, cloudLinkVersion);
        }

        return "No available ip";
    }


    /**
     * Matches only the four labels without the "V2 " prefix, compared exactly. Prefixed labels and
     * null return false.
     */
    public static boolean isCloudlinkConnect(String connect_type) {
        if (connect_type != null && (connect_type.equals("Cloudlink P2P") ||
                connect_type.equals("Cloudlink Relay") ||
                connect_type.equals("Cloudlink Lan") ||
                connect_type.equals("Cloudlink None"))) {
            return true;
        }
        return false;
    }


    public static int getIPConnectType(String IP) {

        if (TextUtils.isEmpty(IP)) {
            return QCL_IPInfoItem.UNKNOWN;
        }
        if (QCL_QNAPCommonResource.checkIsLanIP(IP)) {
            return QCL_IPInfoItem.LANIP;
        } else if (QCL_QNAPCommonResource.checkIsDDNS(IP)) {
            return QCL_IPInfoItem.DDNS;
        } else if (IP.contains("127.0.0.1")) {
            return QCL_IPInfoItem.CloudLink;
        } else {
            return QCL_IPInfoItem.WANIP;
        }
    }

    // streamInfo: -1 unknown, 0 P2P, 1 relay, 2 LAN
    public static String getTutkConnectType(int streamInfo, int cloudLinkVersion) {
        // cloudLinkVersion 1 selects the plain labels; any other version, including 0, gets the
        // "V2 " prefix. Example: streamInfo 1 with version 2 gives "V2 Cloudlink Relay".
        switch (streamInfo) {
            case -1:
                if (cloudLinkVersion == 1) {
                    return "Cloudlink None";
                } else {
                    return "V2 Cloudlink None";
                }
            case 0:
                if (cloudLinkVersion == 1) {
                    return "Cloudlink P2P";
                } else {
                    return "V2 Cloudlink P2P";
                }
            case 1:
                if (cloudLinkVersion == 1) {
                    return "Cloudlink Relay";
                } else {
                    return "V2 Cloudlink Relay";
                }
            case 2:
                if (cloudLinkVersion == 1) {
                    return "Cloudlink Lan";
                } else {
                    return "V2 Cloudlink Lan";
                }
            // Unrecognised stream values give "Cloudlink None" without the prefix whatever the
            // version, as streamInfo 5 with version 2 does.
            default:
                return "Cloudlink None";
        }


    }

    /**
     * Tries the IP type first. If that gives "No available ip" or an empty label and an address is
     * present, the address is reclassified with getIPConnectType and mapped once more. Example: an
     * unlisted IPType with an address that getIPConnectType classes as WANIP returns "Wan". The
     * fallback runs at most once, and its label is returned as is.
     */
    public static String getLogConnectType(int IPType, int tutkTunnelMode, String IP, int cloudLinkVersion) {
        String mConnectType = getLogConnectType(IPType, tutkTunnelMode, cloudLinkVersion);
        try {
            if (TextUtils.isEmpty(mConnectType) || mConnectType.equals("No available ip")) {
                if (!TextUtils.isEmpty(IP)) {
                    return getLogConnectType(getIPConnectType(IP), tutkTunnelMode, cloudLinkVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mConnectType;
    }


    /**
     * A variant without a tunnel mode. CloudLink and CloudLinkRetry always report P2P, and
     * CloudLinkRelay, which getLogConnectType does not list, reports Relay. Version 1 again picks
     * the unprefixed labels.
     */
    public static String getConnectType(int IPType, int cloudLinkVersion) {

        if (IPType == QCL_IPInfoItem.LANIP) {
            return "Lan";
        } else if (IPType == QCL_IPInfoItem.WANIP) {
            return "Wan";
        } else if (IPType == QCL_IPInfoItem.DDNS) {
            return "DDNS";
        } else if (IPType == QCL_IPInfoItem.myQNAPcloud) {
            return "myQNAPcloud";
        } else if (IPType == QCL_IPInfoItem.CloudLink ||
                IPType == QCL_IPInfoItem.CloudLinkRetry) {
            if (cloudLinkVersion == 1) {
                return "Cloudlink P2P";
            } else {
                return "V2 Cloudlink P2P";
            }
        } else if (IPType == QCL_IPInfoItem.CloudLinkRelay) {
            if (cloudLinkVersion == 1) {
                return "Cloudlink Relay";
            } else {
                return "V2 Cloudlink Relay";
            }
        }

        return "No available ip";
    }

    /**
     * Uses the same one-step fallback as the four-argument getLogConnectType, but only for a
     * non-null, non-empty address. A null or empty IP returns the first label unchanged.
     */
    public static String getConnectType(int IPType, String IP, int cloudLinkVersion) {
        String mConnectType = getConnectType(IPType, cloudLinkVersion);
        try {
            if (mConnectType != null && IP != null) {
                if (!IP.isEmpty() && mConnectType.equals("No available ip")) {
                    return getConnectType(getIPConnectType(IP), cloudLinkVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mConnectType;
    }

    /**
     * Collapses many QCL_LoginResult codes into a small set of analytics labels. Several
     * per-station codes share one label; for example, each listed *_NOT_INSTALL code becomes
     * "Station No Install".
     */
    public static String getLoginErrorResultString(int errorCode) {

        switch (errorCode) {
            // Wrong credentials and unknown users share one label, so the analytics cannot tell
            // them apart.
            case QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD:
            case QCL_LoginResult.LOGIN_USER_NOT_EXIST:
                return "Username Pwd Error";
            case QCL_LoginResult.LOGIN_NAS_FW_ERROR:
            case QCL_LoginResult.LOGIN_ES_NAS_FW_ERROR:
                return "FW Error";
            case QCL_LoginResult.LOGIN_NEED_TWO_STEP_VERIFICATION:
            case QCL_LoginResult.LOGIN_CONFIRM_NEED_TWO_STEP_VERIFICATION:
                return "Need Two Step";
            case QCL_LoginResult.LOGIN_WAITING_STATION_ENABLE:
            case QCL_LoginResult.LOGIN_VIDEO_STATION_INSTALLING:
            case QCL_LoginResult.LOGIN_DOWNLOAD_STATION_INSTALLING:
            case QCL_LoginResult.LOGIN_QMAIL_AGENT_INSTALLING:
            case QCL_LoginResult.LOGIN_PHOTO_STATION_INSTALLING:
            case QCL_LoginResult.LOGIN_MUSIC_STATION_INSTALLING:
            case QCL_LoginResult.LOGIN_QSYNC_STATION_INSTALLING:
                return "Station Is Installing";
            case QCL_LoginResult.LOGIN_FILE_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_PHOTO_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_PHOTO_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_MUSIC_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_MUSIC_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_WEB_SERVER_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_WEB_SERVER_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_VIDEO_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_VIDEO_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_QSYNC_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_MEDIALIB_NOT_ENABLE:
            case QCL_LoginResult.LOGIN_QMAIL_AGENT_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_QMAIL_AGENT_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_DOWNLOAD_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_DOWNLOAD_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_QSYNC_STATION_NOT_ENABLE_NO_ADMIN:
            case QCL_LoginResult.LOGIN_STATION_NOT_ENABLE_ADMIN:
            case QCL_LoginResult.LOGIN_STATION_NOT_ENABLE_NO_ADMIN:
                return "Station No Enable";
            case QCL_LoginResult.LOGIN_FORCE_HTTPS_REDIRECT:
            case QCL_LoginResult.LOGIN_SSL_REDIRECT_ERROR:
                return "SSL Redirect";
            case QCL_LoginResult.LOGIN_VOLUME_READ_DELETABLE:
                return "Volume Read Deletable";
            case QCL_LoginResult.LOGIN_FILE_STATION_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_PHOTO_STATION_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_MUSIC_STATION_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_VIDEO_STATION_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_QGENIE_GUEST_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_QMANAGER_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_DOWNLOAD_STATION_NO_PERMISSION:
            case QCL_LoginResult.LOGIN_STATION_NO_PERMISSION:
                return "FS Permission Deny";
            case QCL_LoginResult.LOGIN_VIDEO_STATION_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_PHOTO_STATION_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_MUSIC_STATION_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_DOWNLOAD_STATION_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_QMAIL_AGENT_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_QSYNC_STATION_NOT_INSTALL:
            case QCL_LoginResult.LOGIN_STATION_NOT_INSTALL:
                return "Station No Install";
            case QCL_LoginResult.LOGIN_NOT_SUPPORT_MAX_APPVERSION:
            case QCL_LoginResult.LOGIN_APP_VERSION_NOT_COMPATIBLE_WITH_THE_FIRMWARE:
            case QCL_LoginResult.LOGIN_NAS_FIRMWARE_NOT_COMPATIBLE_WITH_APP_VERSION:
                return "APP Version Error";
            case QCL_LoginResult.LOGIN_CERTIFICATE_EXCEPTION:
                return "No Certificate";
            case QCL_LoginResult.LOGIN_NOT_QSYNC_USER:
                return "Not Qsync User";
            case QCL_LoginResult.LOGIN_QSYNC_INIT_FAILURE:
                return "Qsync Init Fail";
            case QCL_LoginResult.LOGIN_HOME_FOLDER_DISABLED:
                return "Home Folder Disable";
            case QCL_LoginResult.LOGIN_QSYNC_DEVICE_BLOCKED:
                return "Qsync Device Blocked";
            case QCL_LoginResult.LOGIN_QSYNC_DEVICE_WIPED:
                return "Qsync Device Wiped";
            // This case gives the same label as the final fallback.
            case QCL_LoginResult.LOGIN_NAS_ACCOUNT_AUTHENTICATION_FAILED:
                return "Login Error";
        }

        // These two codes are tested after the switch, so if either has the same value as a case
        // above, the switch label is returned. Codes matched nowhere end as "Login Error".
        if (errorCode == QCL_LoginResult.LOGIN_NO_NETWORK) {
            return "No Network";
        } else if (errorCode == QCL_LoginResult.LOGIN_PHOTO_STATION_PERMISSION_DENY) {
            return "FS Permission Deny";
        }

        return "Login Error";
    }

}
