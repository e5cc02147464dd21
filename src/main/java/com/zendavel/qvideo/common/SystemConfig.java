/*
 * Central holder of app-wide settings: fixed identifier strings, numeric code tables for playback
 * resolutions, and mutable static flags that other code reads and writes at run time. Its static
 * methods apply a theme mode through AppCompatDelegate and map resolution codes to the resolution
 * strings "240p" to "1080p", "default" and "Original". They also work out which renditions a
 * VideoEntry offers. calcVideoResolution gives the source tier, and the two map builders list each
 * tier up to that one, plus an original-quality entry last. The URL map builder passes each entry
 * through convertPlayUrl, which reads the host, port and sid from a QCL_Session.
 * ENABLE_REAL_TIME_TRANSCODE is shared state read by both map builders, so its value at call time
 * decides whether they add missing tiers as real-time transcode entries.
 */
package com.zendavel.qvideo.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;

import com.zendavel.qvideo.R;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every method here is static, and every non-final field is process-wide mutable state, so a write
 * from any caller is seen by all later readers.
 */
public class SystemConfig {

    public static final String TAG = "[QNAP]---";

    /**
     * None of the PREFERENCES_ key strings is read by the methods of this class; what counts is
     * the string value, which other code uses as an identifier.
     */
    public static final String PREFERENCES_NAME = "qvideo_preferences";
    public static final String PREFERENCES_APPLICATION_MODE = "application_category";

    public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
    public static final String PREFERENCES_PIN_THE_LEFT_PANEL = "pin_the_left_panel";
    public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
    public static final String PREFERENCES_NO_SERVERLOGIN_PAGE = "serverlogin_page";
    public static final String PREFERENCES_TUTORIAL = "Tutorial";
    public static final String PREFERENCES_RESOLUTION_SETTINGS = "resolution_settings";
    public static final String PREFERENCES_PLAYER_SETTINGS = "player_settings";
    public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
    public static final String PREFERENCES_SSL_PLAYBACK_DONT_SHOW_AGAIN = "ssl_playback_dont_show_again";
    public static final String PREFERENCES_DEVELOP_MODE = "develop_mode";
    public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";

    public static final String PREFERENCES_REGION_SETTING = "region_setting";

    public static final String PREFERENCES_CACHE_SETTING = "cacheSetting";

    public static final String PREFERENCES_SORT_BY_DIRECTION = "sort_by";
    public static final String PREFERENCES_SORT_BY_ORDER = "sort_order";
    public static final String PREFERENCES_SORT_BY_DIRECTION_MOVIE = "sort_by_movie";
    public static final String PREFERENCES_SORT_BY_DIRECTION_TV_SHOW = "sort_by_tv_show";
    public static final String PREFERENCES_SORT_BY_DIRECTION_COLLECTION = "sort_by_collection";
    public static final String PREFERENCES_SORT_BY_DIRECTION_OTHER_CLASSIFICATION = "sort_by_other_classification";
    public static final String PREFERENCES_SORT_BY_DIRECTION_TRASH_CAN = "sort_by_trash_can";
    public static final String PREFERENCES_DISPLAY_VIEW_MODE = "display_view_mode";
    public static final String PREFERENCES_SHOW_HIDDEN_FILES = "show_hidden_files";
    public static final String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
    public static final String PREFERENCES_DOWNLOAD_RULE = "download_rule";
    public static final String PREFERENCES_UPLOAD_RULE = "upload_rule";
    public static final String PREFERENCES_VIEW_PHOTO_RULE = "view_photo_rule";
    public static final String PREFERENCES_VIDEO_QUALITY_RULE = "video_quality_rule";
    public static final String PREFERENCES_LOCAL_FOLDER_SIZE = "local_folder_size";
    public static final String PREFERENCES_LOCAL_FOLDER_SIZE_USED = "local_folder_size_used";
    public static final String PREFERENCES_ENABLE_360_DEFAULT = "enable_default_360";
    public static final String PREFERENCES_HARDWARE_ACCELERATED = "enable_iomx";
    public static final String PREFERENCES_SHOW_TRANSCODE_MESSAGE = "show_real_time_transcode_message";
    public static final String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "show_open_video_message";
    public static final String PREFERENCES_SHOW_REALTIME_NOT_SUPPORT_IMPORT_LOCAL_SUBTITLE = "show_realtime_not_support_import_local_subtitle";
    public static final String PREFERENCES_SHOW_HIGH_QUALITY_VIDEO_MESSAGE = "show_high_quality_video_message";

    public static final String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION = "video_playback_resolution";
    public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION_SYSTEM = "show_transfer_status_notification_system";
    public static final String PREFERENCES_ALWAYS_ASK_VIDEO_PLAYBACK_RESOLUTION = "always_ask";
    public static final String PREFERENCES_REMEMBER_VIDEO_PLAYBACK_RESOLUTION = "remember_video_playback_resolution";
    public static final String PREFERENCES_BEGGING_CHOOSE_VIDEO_PLAYBACK_RESOLUTION = "begging_choose_resolution";
    public static final String PREFERENCES_QID_ACCOUNT_LIST = "qid_account_list";
    public static final String PREFERENCES_QID_SIGN_IN = "qid_signin";
    public static final String PREFERENCES_SHOW_360_BUTTON = "show_360_button";

    public static final String PREFERENCES_RESET_TAS_FOLDER_SIZE = "reset_tas_folder_size";
    public static final String PREFERENCES_RESET_TAS_AUTO_LOGIN = "reset_tas_auto_login";
    public static final String PREFERENCES_THEME_MODE = "theme_mode";

    /**
     * changeAppTheme compares against these three strings, and getDefaultThemeString returns
     * either the light or the system-default one.
     */
    public static final String THEME_MODE_LIGHT = "1";
    public static final String THEME_MODE_DARK = "2";
    public static final String THEME_MODE_SYSTEM_DEFAULT = "0";

    public static final boolean PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION_DEFAULT_VALUE = true;

    /**
     * Player choice codes, kept as strings; no method in this class compares against them.
     */
    public static final String VIDEO_PLAYBACK_PLAYER_SELECT_QVIDEO = "0";
    public static final String VIDEO_PLAYBACK_PLAYER_SELECT_OTHER = "1";
    public static final String VIDEO_PLAYBACK_PLAYER_SELECT_ALWAYS_ASK_ME = "2";
    public static final String VIDEO_PLAYBACK_PLAYER_SELECT_MX_PLAYER = "3";
    public static final String VIDEO_PLAYBACK_PLAYER_SELECT_NATIVE_PALYER = "4";
    public static final String PREFERENCES_UPLOAD_LIST = "PreferencesUploadList";
    public static final String PREFERENCES_UPLOAD_LIST_PATH = "PreferencesUploadListPath";
    public static final String PREFERENCES_UPLOAD_LIST_NAME = "PreferencesUploadListName";
    public static final String PREFERENCES_UPLOAD_LIST_CONTENT = "PreferencesUploadListContent";

    /**
     * Version thresholds kept as strings; no method here compares them, so any ordering rule lives
     * with the caller.
     */
    public static final String VIDEO_STATION_SHOW_ALL_RESOLUTION_VERSION_LIMIT = "2.1.4";// the server should upgrade to
    // this version to support all
    // resolution
    public static final String VIDEO_STATION_MULTI_ZONE_VERSION_LIMIT = "2.3.0";// the server should upgrade to this
    // version to support multi-zone
    public static final String QVIDEO_SUPPORT_AIRPLAY_AUTH_STATION_LIMIT = "5.3.0";

    /**
     * These strings are used both as visible labels in the resolution lists and maps and as the s
     * or vt query value that convertPlayUrl puts in the playback URL; "default" is the value used
     * for the original-quality URL.
     */
    public static final String VIDEO_RESOLUTION_STRING_240P = "240p";
    public static final String VIDEO_RESOLUTION_STRING_360P = "360p";
    public static final String VIDEO_RESOLUTION_STRING_480P = "480p";
    public static final String VIDEO_RESOLUTION_STRING_720P = "720p";
    public static final String VIDEO_RESOLUTION_STRING_1080P = "1080p";
    public static final String VIDEO_RESOLUTION_STRING_DEFAULT = "default";
    public static final String VIDEO_RESOLUTION_STRING_ORIGINAL_RTT = "Original";

    /**
     * These start at 0 and get their real values from code that assigns them at run time.
     */
    public static int WINDOW_WIDTH = 0;
    public static int WINDOW_HEIGHT = 0;
    public static int FILTER_BY_TYPE = 0;

    public static final int DATABASE_VERSION = 1;

    public static int FROM_FOLDER = 0;

    public static int ACTION_SEND = 0;
    public static int ACTION_GET_CONTENT = 0;

    public static int DOWNLOAD_WRITE_RULE = 0;
    public static int MOVE_WRITE_RULE = 0;
    public static int UPLOAD_WRITE_RULE = 1;

    public static boolean AUTO_LOGIN = false;
    public static boolean PIN_THE_LEFT_PANEL = false;
    /**
     * Input domain of getVideoPlaybackResolutionString, from 0 to 8; codes outside this set map to
     * an empty string there.
     */
    public static final int VIDEO_PLAYBACK_RESOLUTION_ORIGINAL = 0;
    public static final int VIDEO_PLAYBACK_RESOLUTION_240P = 1;
    public static final int VIDEO_PLAYBACK_RESOLUTION_360P = 2;
    public static final int VIDEO_PLAYBACK_RESOLUTION_480P = 3;
    public static final int VIDEO_PLAYBACK_RESOLUTION_720P = 4;
    public static final int VIDEO_PLAYBACK_RESOLUTION_1080P = 5;
    public static final int VIDEO_PLAYBACK_RESOLUTION_AUTO = 6;
    public static final int VIDEO_PLAYBACK_RESOLUTION_ASK_ANYTIMES = 7;
    public static final int VIDEO_PLAYBACK_RESOLUTION_ORIGINAL_RTT = 8;
    public static int VIEW_PHOTO_RULE = 0;
    public static final int VIEW_PHOTO_RULE_LOW = 0;
    public static final int VIEW_PHOTO_RULE_HIGH = 1;
    /**
     * Starts at 2, the same value as VIDEO_QUALITY_RULE_ORIGINAL.
     */
    public static int VIDEO_QUALITY_RULE = 2;
    public static final int VIDEO_QUALITY_RULE_LOW = 0;
    public static final int VIDEO_QUALITY_RULE_HIGH = 1;
    public static final int VIDEO_QUALITY_RULE_ORIGINAL = 2;
    public static final int VIDEO_QUALITY_RULE_REALTIME_TRANSCODING = 3;

    /**
     * Codes accepted by checkVideoSupportResolution. 0 to 5 have the same numbers as
     * VIDEO_PLAYBACK_RESOLUTION_ORIGINAL to _1080P, but ORIGINAL_ONLINE is 6, the same number as
     * VIDEO_PLAYBACK_RESOLUTION_AUTO, so the two tables must not be mixed for that value.
     */
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_1080 = 5;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_720 = 4;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_480 = 3;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_360 = 2;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_240 = 1;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_ORIGINAL = 0;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_ORIGINAL_ONLINE = 6;

    /**
     * checkVideoSupportResolution has no case for 999, so passing it yields "default".
     */
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_ALWAYS_ASK_ME = 999;

    /**
     * These offline codes differ from every online code above. checkVideoSupportResolution has no
     * case for any of them, so each one yields "default" there.
     */
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_1080_OFFLINE = 0x1005;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_720_OFFLINE = 0x1004;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_480_OFFLINE = 0x1003;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_360_OFFLINE = 0x1002;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_240_OFFLINE = 0x1001;
    public static final int VIDEO_PLAYBACK_RESOLUTION_SELECT_ORIGINAL_OFFLINE = 0x1006;
    /**
     * Starts empty; no method in this class reads or writes it.
     */
    public static String SETTING_VIDEO_RESOLUTION = "";

    public static boolean ENABLE_MULTIZONE = true;
    public static boolean SUPPORT_AIRPLAY_AUTH = false;

    /**
     * Default false; no method in this class reads it.
     */
    public static boolean MULTIZONE_AIRPLAY_CHROMECAST_ORI_FILE_ONLY = false;

    public static boolean SUPPORT_MULTI_ZONE = true;
    public static int VIDEO_COLLECTION_TYPE = 0;
    public static int SMART_COLLECTION_TYPE = 1;
    /**
     * resetUserSetting restores only SORT_BY_VALUE, SORT_DIRECTION_VALUE and FROM_FOLDER; the
     * per-category sort values below keep whatever was last assigned.
     */
    public static int SORT_BY_VALUE = 1;
    public static int COLLECTION_SORT_BY_VALUE = 1;
    public static int SORT_BY_VALUE_MOVIE = 1;
    public static int SORT_BY_VALUE_TV_SHOW = 1;
    public static int SORT_BY_VALUE_OTHER_CLASSIFICATION = 1;
    public static int SORT_BY_VALUE_TRASH_CAN = 1;
    public static int SORT_BY_VALUE_FOLDER = 1;
    public static int SORT_DIRECTION_VALUE = 0;
    public static int SORT_DIRECTION_VALUE_FOLDER = 1;
    public static String SETTING_LOCALFOLDER_SIZE = "";

    public static final int COUNT_OF_PAGE = 50; // set the number to show more video
    public static final boolean DEBUG = false;
    public static final String DEBUG_TAG = "0519";
    /**
     * Returned unchanged by getUserAgnetName, so it is empty until some caller assigns it.
     */
    public static String appUserAgentName = "";

    /**
     * One shared instance, created when the class loads; code that fills it changes the single
     * object that every reader sees.
     */
    public static DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
    public static boolean ENABLE_VIBRATE = true;
    public static boolean ENABLE_INTERNAL_DEBUG_MODE = false;
    public static boolean ENABLE_HARDWARE_ACCELERATED = true;
    public static int DENSITY_DPI;
    /**
     * Read by both map builders: when false, a tier the video lacks is left out; when true, it is
     * added with the transcode label and flagged true or given an rt=1 URL.
     */
    public static boolean ENABLE_REAL_TIME_TRANSCODE = false;
    public static boolean SHOW_360_BUTTON = false;
    public static int WEBDAV_TURNON = 0;
    public static int ENABLE_DEBUG_TOAST = 1;
    public static boolean PREFERENCES_WIFI_ONLY_DEFAULT_VALUE = false;

    /**
     * Gives the mode string a caller can store or pass to changeAppTheme when the user has made no
     * choice.
     */
    public static String getDefaultThemeString () {

        // Build.VERSION_CODES.O is API 26, so devices on API 26 or lower get "1" (light), and API
        // 27 and up get "0" (follow system).
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return THEME_MODE_LIGHT;
        } else {
            return THEME_MODE_SYSTEM_DEFAULT;
        }
    }

    /**
     * Sets the app-wide AppCompat night mode from a stored mode string.
     */
    public static void changeAppTheme(String themeMode) {
        try {
            // Null, "" and "0" take the else branch and follow the system. "1" forces light. Every
            // other value, "2" or any unknown string, forces dark, e.g. "3" gives MODE_NIGHT_YES.
            if (!TextUtils.isEmpty(themeMode) && !themeMode.equalsIgnoreCase(SystemConfig.THEME_MODE_SYSTEM_DEFAULT)) {
                if (themeMode.equalsIgnoreCase(SystemConfig.THEME_MODE_LIGHT)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the sort field, sort direction and folder origin to the same values their
     * declarations start with.
     */
    public static void resetUserSetting() {
        SORT_BY_VALUE = 1; // default setting
        SORT_DIRECTION_VALUE = 0; // default setting
        FROM_FOLDER = 0; // default setting
    }

    public static String getUserAgnetName() {
        return appUserAgentName;
    }

    /**
     * Delegates the path lookup to the folder helper, passing null as its second argument.
     */
    public static String getDefaultDownloadPath(Context context) {
        return QBW_ChooseFolderWithPermission.getDefaultDownloadPath(context, null);
    }

    /**
     * Same delegation as getDefaultDownloadPath, but for the current path; null is again passed as
     * the second argument.
     */
    public static String getDownloadPath(Context context) {
        return QBW_ChooseFolderWithPermission.getDownloadPath(context, null);
    }

    /**
     * Turns a VIDEO_PLAYBACK_RESOLUTION_ code into its resolution string.
     */
    public static String getVideoPlaybackResolutionString(int playanlyzeInfoResolution) {
        // Stays empty for codes not in the switch, e.g. 999 or -1 returns "".
        String resultResolution = "";
        switch (playanlyzeInfoResolution) {
            case VIDEO_PLAYBACK_RESOLUTION_ORIGINAL:
                resultResolution = VIDEO_RESOLUTION_STRING_DEFAULT;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_240P:
                resultResolution = VIDEO_RESOLUTION_STRING_240P;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_360P:
                resultResolution = VIDEO_RESOLUTION_STRING_360P;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_480P:
                resultResolution = VIDEO_RESOLUTION_STRING_480P;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_720P:
                resultResolution = VIDEO_RESOLUTION_STRING_720P;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_1080P:
                resultResolution = VIDEO_RESOLUTION_STRING_1080P;
                break;
            // ORIGINAL (0), AUTO (6) and ASK_ANYTIMES (7) all end up as "default"; only
            // ORIGINAL_RTT (8) gives "Original".
            case VIDEO_PLAYBACK_RESOLUTION_AUTO:
            case VIDEO_PLAYBACK_RESOLUTION_ASK_ANYTIMES:
                resultResolution = VIDEO_RESOLUTION_STRING_DEFAULT;
                break;
            case VIDEO_PLAYBACK_RESOLUTION_ORIGINAL_RTT:
                resultResolution = VIDEO_RESOLUTION_STRING_ORIGINAL_RTT;
                break;
        }
        return resultResolution;
    }

    /**
     * Check the video resolution format is support,and convert it to format of server
     */

    public static String checkVideoSupportResolution(VideoEntry videoEntry, int targetResolution) {
        // Starts at "default" so that both an unlisted code and a tier the video lacks fall back
        // to it. For example, target 4 gives "720p" when isHasV720p() is true and "default" when
        // it is false; target 6 or 999 gives "default".
        String finalResolution = "default";
        switch (targetResolution) {
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_ORIGINAL:
                finalResolution = "default";
                break;
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_1080:
                // The videoEntry is only used in the five tier cases, so a null entry passes with
                // 0 or an unlisted code and throws here for codes 1 to 5.
                if (videoEntry.isHasV1080p()) {
                    finalResolution = VIDEO_RESOLUTION_STRING_1080P;
                }
                break;
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_720:
                if (videoEntry.isHasV720p()) {
                    finalResolution = VIDEO_RESOLUTION_STRING_720P;
                }
                break;
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_480:
                if (videoEntry.isHasV480p()) {
                    finalResolution = VIDEO_RESOLUTION_STRING_480P;
                }
                break;
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_360:
                if (videoEntry.isHasV360p()) {
                    finalResolution = VIDEO_RESOLUTION_STRING_360P;
                }
                break;
            case SystemConfig.VIDEO_PLAYBACK_RESOLUTION_SELECT_240:
                if (videoEntry.isHasV240p()) {
                    finalResolution = VIDEO_RESOLUTION_STRING_240P;
                }
                break;
        }
        return finalResolution;
    }

    /**
     * Lists the resolutions the video has, headed by the original-quality label.
     */
    public static String[] getVideoSupportResolutionList(Context context,
                                                           VideoEntry videoEntry) {
        // The first element is always the localized original-quality label, followed by the
        // renditions present from lowest to highest. The result has at least one element, e.g.
        // [label, "480p", "720p"] for a video with only those two.
        String originResolution =
                context.getResources().getString(R.string.str_origin_file_quality);
        ArrayList<String> resolutionList = new ArrayList<String>();
        resolutionList.add(originResolution);
        if (videoEntry.isHasV240p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_240P);
        }
        if (videoEntry.isHasV360p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_360P);
        }
        if (videoEntry.isHasV480p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_480P);
        }
        if (videoEntry.isHasV720p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_720P);
        }
        if (videoEntry.isHasV1080p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_1080P);
        }
        // toArray fills the presized array and returns it, so the array has exactly one slot per
        // list entry.
        String[] resolutionStrArray = new String[resolutionList.size()];
        resolutionStrArray = resolutionList.toArray(resolutionStrArray);
        return resolutionStrArray;
    }

    /**
     * Lists the resolutions the video has, headed by "default".
     */
    public static String[] getVideoSupportResolutionList(VideoEntry videoEntry) {

        // Same ascending order as the overload above, but headed by the fixed "default" string
        // instead of a resource label, so no Context is needed.
        ArrayList<String> resolutionList = new ArrayList<String>();
        resolutionList.add(VIDEO_RESOLUTION_STRING_DEFAULT);
        if (videoEntry.isHasV240p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_240P);
        }
        if (videoEntry.isHasV360p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_360P);
        }
        if (videoEntry.isHasV480p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_480P);
        }
        if (videoEntry.isHasV720p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_720P);
        }
        if (videoEntry.isHasV1080p()) {
            resolutionList.add(VIDEO_RESOLUTION_STRING_1080P);
        }
        String[] resolutionStrArray = new String[resolutionList.size()];
        resolutionStrArray = resolutionList.toArray(resolutionStrArray);
        return resolutionStrArray;
    }

    /**
     * Puts the smaller side of the frame into a standard tier. 1920x1080 gives 1080, 1280x720
     * gives 720, and 720x1280 also gives 720 because the minimum ignores orientation. 854x480
     * gives 480, and 3840x2160 is capped at 1080.
     */
    public static int calcVideoResolution(VideoEntry videoEntry)
    {
        // Every branch below assigns a value, so -1 is never returned. The if chain covers all
        // integers, and a negative dimension falls into the first branch.
        int scanResolution = -1;
        int minRez = Math.min(videoEntry.getWidth(), videoEntry.getHeight());

        // Below 240 the raw value is returned instead of a tier, e.g. 256x144 gives 144 and a 0x0
        // entry gives 0.
        if (minRez < 240)
            scanResolution = minRez;
        else if (minRez >= 240 && minRez < 360)
            scanResolution = 240;
        else if (minRez >= 360 && minRez < 480)
            scanResolution = 360;
        else if (minRez >= 480 && minRez < 720)
            scanResolution = 480;
        else if (minRez >= 720 && minRez < 1080)
            scanResolution = 720;
        else if (minRez >= 1080)
            scanResolution = 1080;

        return scanResolution;
    }

    /**
     * Builds an ordered map from a visible label to a flag that is true only for real-time
     * transcode entries.
     */
    public static LinkedHashMap<String, Boolean> getVideoRTAndOfflineStatusMap(Activity activity, VideoEntry videoEntry)
    {
        // Only tiers at or below the source tier are considered, so a 720 source never lists 1080p
        // even if isHasV1080p() is true.
        int scanResolution = calcVideoResolution(videoEntry);

        String originResolution =
                activity.getResources().getString(R.string.str_origin_file_quality);
        String rt_trancode = activity.getResources().getString(R.string.rt_transcode);
        LinkedHashMap<String, Boolean> linkedHashMap = new LinkedHashMap<>();

        // Example: a 1280x720 video with only a 480p rendition and transcoding off gives
        // {"480p"=false, "720p(<origin label>)"=false}. With transcoding on it gives 240p, 360p
        // and 720p with the transcode suffix and true, plus 480p=false, then the origin entry.
        if (scanResolution >= 240)
        {
            if (videoEntry.isHasV240p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_240P, false);
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_240P + "(" + rt_trancode + ")", true);
            }
        }

        if (scanResolution >= 360)
        {
            if (videoEntry.isHasV360p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_360P, false);
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_360P + "(" + rt_trancode + ")", true);
            }
        }

        if (scanResolution >= 480)
        {
            if (videoEntry.isHasV480p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_480P, false);
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_480P + "(" + rt_trancode + ")", true);
            }
        }

        if (scanResolution >= 720)
        {
            if (videoEntry.isHasV720p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_720P, false);
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_720P + "(" + rt_trancode + ")", true);
            }
        }

        if (scanResolution >= 1080)
        {
            if (videoEntry.isHasV1080p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_1080P, false);
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_1080P + "(" + rt_trancode + ")", true);
            }
        }

        // The origin entry is inserted last, so LinkedHashMap iteration shows it after the tiers.
        // Its key uses the computed tier, e.g. "144p(<label>)" for a 256x144 video, which then has
        // no other entries.
        linkedHashMap.put(scanResolution + "p(" + originResolution + ")", false);

        return linkedHashMap;
    }

    /**
     * Same keys and order as getVideoRTAndOfflineStatusMap, but each value is the playback URL for
     * that entry, built from the session.
     */
    public static LinkedHashMap<String, String> getVideoRTAndOfflineVideoMap(Context context, QCL_Session session, VideoEntry videoEntry) {
        int scanResolution = calcVideoResolution(videoEntry);

        String originResolution = context.getResources().getString(R.string.str_origin_file_quality);
        String rt_trancode =  context.getResources().getString(R.string.rt_transcode);
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        if (scanResolution >= 240)
        {
            if (videoEntry.isHasV240p())
            {
                // A rendition the video has is requested with enableRT false, so its URL carries
                // vt=<tier> and no rt flag.
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_240P, convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_240P, false));
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                // A missing tier is requested with enableRT true, so the server is asked to
                // transcode it on the fly.
                String tempUrl= convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_240P, true);
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_240P + "(" + rt_trancode + ")", tempUrl);
            }
        }

        if (scanResolution >= 360)
        {
            if (videoEntry.isHasV360p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_360P, convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_360P, false));
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                String tempUrl= convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_360P, true);
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_360P + "(" + rt_trancode + ")", tempUrl);
            }
        }

        if (scanResolution >= 480)
        {
            if (videoEntry.isHasV480p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_480P, convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_480P, false));
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                String tempUrl= convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_480P, true);
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_480P + "(" + rt_trancode + ")", tempUrl);
            }
        }

        if (scanResolution >= 720)
        {
            if (videoEntry.isHasV720p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_720P, convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_720P, false));
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                String tempUrl= convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_720P, true);
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_720P + "(" + rt_trancode + ")", tempUrl);
            }
        }

        if (scanResolution >= 1080)
        {
            if (videoEntry.isHasV1080p())
            {
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_1080P, convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_1080P, false));
            }
            else if (ENABLE_REAL_TIME_TRANSCODE)
            {
                String tempUrl= convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_1080P, true);
                linkedHashMap.put(VIDEO_RESOLUTION_STRING_1080P + "(" + rt_trancode + ")", tempUrl);
            }
        }

        // Original quality always uses the non-transcode URL with "default" as the resolution,
        // whatever the video's size.
        String originUrl = convertPlayUrl(session, videoEntry, VIDEO_RESOLUTION_STRING_DEFAULT, false);
        linkedHashMap.put(scanResolution + "p(" + originResolution + ")", originUrl);

        Set<Map.Entry<String,String>> entrys = linkedHashMap.entrySet();
        // convertPlayUrl never returns null, so calling replaceAll on each value is safe from a
        // null reference.
        for (Map.Entry<String, String> entry : entrys) {
            DebugLog.log(SystemConfig.TAG+"getVideoRTAndOfflineVideoMap key item:"+ entry.getKey());
            // the session id is masked before logging
            DebugLog.log(SystemConfig.TAG+"getVideoRTAndOfflineVideoMap url item:"+ entry.getValue().replaceAll("sid=[^&]*", "sid=***"));
        }

        return linkedHashMap;
    }

    /**
     * Builds the http playback URL from the session's host, port and sid and the video's media id.
     * enableRT picks the query form.
     */
    private static String convertPlayUrl(QCL_Session session, VideoEntry videoInfo, String resolution, boolean enableRT) {
        String playUrl = "";

        if(enableRT) {
            playUrl = "http" + String.format("://%s:%s/video/api/video.php?a=display&f=%s&s=%s&sid=%s&rt=1" + "&from=gphone",
                    session.getServerHost(), session.getPortInt(), videoInfo.getMediaId(), resolution, session.getSid());

            if (resolution.equals(VIDEO_RESOLUTION_STRING_ORIGINAL_RTT))
                playUrl = playUrl.replace("&s=" + resolution.toLowerCase(), "");
        }
        else
            playUrl = "http" + String.format("://%s:%s/video/api/video.php?a=display&f=%s&vt=%s&sid=%s" + "&from=gphone",
                    session.getServerHost(), session.getPortInt(), videoInfo.getMediaId(), resolution, session.getSid());

        return playUrl;
    }
}
