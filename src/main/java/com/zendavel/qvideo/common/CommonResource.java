/*
 * Process-wide static hub for the video client: it holds UI-mode flags and constants,
 * extension-to-type lookup tables and transfer counters, and it starts, binds, tracks and stops
 * the download and upload services. Activities call startDownloadService or startUploadService,
 * the private binder callbacks publish the live service objects into static fields, and the unbind
 * and forceStop methods tear them down through maps keyed by the wrapper each bind created. Counts
 * pushed in by setDownloadInfo and setUploadInfo drive updateNotification, which posts or cancels
 * one summary notification and re-arms a ten-minute Handler timer that calls it again. The
 * remaining methods are helpers for storage-space checks, path and subtitle renaming,
 * server-confirmation dialogs, HTTP server setup, permission requests and MediaStore lookups. All
 * state is static and unsynchronized, shared by every caller in the process.
 */
package com.zendavel.qvideo.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSVolumeInfo;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.controller.FileController;
import com.zendavel.qvideo.login.ServerLogin;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.setting.DownloadFolderPermissionListener;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.mmc.QBU_UserHomeFolderVolumePoolItem;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.base.ui.widget.notification.QBU_RemoteView_TransferStatus;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.talraren.util.FileSizeConvert;

/**
 * Every member is static, so the class works as a process-wide holder whose fields keep their
 * values until a reset method or setter changes them or the process ends.
 */
public class CommonResource {
    /**
     * Source-retained marker on parameters that take the flag bits below; it has no members and
     * checks nothing at compile or run time, it only labels the parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QdmsFuncBit {}
    /**
     * Each flag occupies its own bit, so the two can be combined with bitwise OR; both set gives a
     * mask of 3.
     */
    public static final long QDMS_FUNC_BIT_AIRPLAY_AUTH_CAPTION_SUP = (1 << 0);
    public static final long QDMS_FUNC_BIT_STREAMING_AIRPLAY_CHROM_ORI_FILE_ONLY = (1 << 1);
    /**
     * Capability mask tested by isSupport; it is 0, meaning no capability, until
     * setQdmsFunctionBit stores a value.
     */
    private static long qdmsFunctionBit = 0L;

    public static long getQdmsFunctionBit() {
        return qdmsFunctionBit;
    }

    /**
     * Replaces the whole mask rather than OR-ing into it, so the caller must pass every supported
     * bit at once.
     */
    public static void setQdmsFunctionBit(@QdmsFuncBit long qdmsFuncBit) {
        CommonResource.qdmsFunctionBit = qdmsFuncBit;
    }

    /**
     * A single notification ID is used for every notify and cancel of the transfer summary, so
     * each post replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;
    /**
     * initChannel, initNotification and the enabled checks must all use this same ID; a mismatch
     * would post to a channel that was never created.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Qvideo_Channel_ID";
    /**
     * Request code to pass when starting the external player for a result, so the returning result
     * can be told apart from other requests.
     */
    public static final int REQUEST_CODE_TO_MX_PLAYER = 1000;
    public final static String PACKAGE_MX_PLAYER_PRO = "com.mxtech.videoplayer.pro";
    public final static String PACKAGE_MX_PLAYER_AD = "com.mxtech.videoplayer.ad";
    public final static String ACTIVITY_MX_PLAYER_PRO = "com.mxtech.videoplayer.ActivityScreen";
    public final static String ACTIVITY_MX_PLAYER_AD = "com.mxtech.videoplayer.ad.ActivityScreen";
    /**
     * Values returned by getMXPlayerInstallStatus; NONE (0) means neither package constant above
     * is installed.
     */
    public static final int MX_PLAYER_INSTALLED_STATUS_NONE = 0;
    public static final int MX_PLAYER_INSTALLED_STATUS_PRO = 1;
    public static final int MX_PLAYER_INSTALLED_STATUS_AD = 2;
    /**
     * Actions set on ServerLogin intents; showConfirmDialog uses ACTION_LOGOUT, ACTION_QID_LOGIN
     * and ACTION_TRY_TUTK for its three buttons.
     */
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_CANCEL_NOTIFICATION = "cancel_notification";
    public static final String ACTION_OTHER_APP_NOTIFICATION = "com.qanp.qvideo.action.otherapp";
    public static final String ACTION_QID_LOGIN = "qidlogin";
    public static final String ACTION_TRY_TUTK = "connecttutk";
    public static final String ACTION_SHOW_NOTIFICATION = "show_notification";
    /**
     * Separate action codes from the string actions above; they form their own 0..2 range.
     */
    public static final int ACTION_VIDEO = 0;
    public static final int ACTION_SEARCH = 1;
    public static final int ACTION_UPLOAD = 2;


    /**
     * SPOTLIGHT_MODE and SERVER_NAME_MODE share -1, and several constants below reuse 0, 1 and 2,
     * so values are only meaningful when compared within the group a caller uses them for.
     */
    public static final int SPOTLIGHT_MODE = -1;
    public static final int SERVER_NAME_MODE = -1;
    public static final int NAS_NICK_NAME = -2;
    public static final int HAS_MINI_PLAYER_MODE = 1;
    public static final int NO_MINI_PLAYER_MODE = 0;
    public static final int FULLSCREEN_PLAY_MODE = 2;
    public static final int PRIVATE_COLLECTION_MODE = 1;
    public static final int VIDEO_COLLECTION_MODE = 4;
    public static final int SHARE_VIDEOS_MODE = 0;
    public static final int SMART_COLLECTION_MODE = 5;
    /**
     * Policy values are strings, not ints; NOW_SELECT_POLICY starts as "0", the same value as
     * PUBLIC_POLICY.
     */
    public static final String PUBLIC_POLICY = "0";
    public static final String PRIVATE_COLLECTION_POLICY = "1";
    public static final String FOLDER_POLICY = "3";
    public static final String QSYNC_POLICY = "2";

    /**
     * These mode ints continue after the ones above without gaps from 2 to 12; CLASSIFICATION_BASE
     * (50) sits apart so classification modes do not collide with them.
     */
    public static final int QSYNC_MODE = 2;
    public static final int FOLDERS_MODE = 3;
    public static final int RECENTLY_IMPORT_MODE = 6;
    public static final int RECENTLY_TAKEN_MODE = 7;
    public static final int TRASH_CAN_MODE = 8;
    public static final int LOGOUT_MODE = 9;
    public static final int TRANSFER_STATUS_MODE = 10;
    public static final int DOWNLOADER_FOLDER_MODE = 11;
    public static final int SETTING_MODE = 12;
    public static final int CLASSIFICATION_BASE = 50;


    /**
     * Non-final and initially 0, which equals SHARE_VIDEO_ROOT_FOLDER until a caller assigns
     * another root type.
     */
    public static int UNDER_ROOT_FOLDER_TYPE;
    public static final int SHARE_VIDEO_ROOT_FOLDER = 0;
    public static final int PRIVATE_COLLECTION_ROOT_FOLDER = 1;
    public static final int QSYNC_ROOT_FOLDER = 2;

    //define current operation mode
    public static int CURRENT_OPERACTION_MODE = 0;

    /**
     * Upload source choices, numbered 0 to 3.
     */
    public static final int UPLOAD_PHOTO_GALLERY = 0;
    public static final int UPLOAD_CAMERA = 1;
    public static final int UPLOAD_DOWNLOAD_FOLDER = 2;
    public static final int UPLOAD_SD_CARD = 3;

    public static int CURRENT_HIGHLIGHT_SELECT_MENU = 0; //indicate current highlight menu

    public static int IN_ACTION_MODE = 0; // only use for list-mode

    /**
     * Default "0" matches PUBLIC_POLICY; per the inline note, it is meant to follow the
     * private-collection and share-video modes.
     */
    public static String NOW_SELECT_POLICY = "0"; // with 2 mxMode : PRIVATE_COLLECTION_MODE / Share video mode

    public static final int DISPLAY_GRIDVIEW = 0;
    public static final int DISPLAY_LISTVIEW = 1;
    public static final int DISPLAY_TIMELINEVIEW = 2;
    public static final int DISPLAY_FOLDERVIEW = 3;
    public static final int DISPLAY_COLLECTION = 4;

    /**
     * Starts in timeline view; callers switch it among the DISPLAY_* values above.
     */
    public static int NOW_DISPLAY_MODE = CommonResource.DISPLAY_TIMELINEVIEW;

    /**
     * Cleared to "" by resetValue; CURRENT_COLLECTION_NAME is not cleared there.
     */
    public static String CURRENT_COLLECTION_ID = "";    //indicate current collection ID
    public static String CURRENT_COLLECTION_NAME = "";

    /**
     * Empty until a classification is chosen, and reset to "" by resetValue; compare it against
     * the CLASSIFICATION_INTERNAL_TYPE_* strings.
     */
    public static String CURRENT_CLASSIFICATION_INTER_TYPE = "";
    public static final String CLASSIFICATION_INTERNAL_TYPE_MOVIE = "1";      // movie
    public static final String CLASSIFICATION_INTERNAL_TYPE_TV_SHOW = "2";
    public static final String CLASSIFICATION_INTERNAL_TYPE_MUSIC_VIDEO = "3";
    public static final String CLASSIFICATION_INTERNAL_TYPE_HOME_VIDEO = "4";
    public static final String CLASSIFICATION_INTERNAL_TYPE_KARAOKE = "5";
    public static final String CLASSIFICATION_INTERNAL_TYPE_UNCATEGORY = "0";

    /**
     * The ID strings hold the same values as the internal-type strings above, "0" through "5", so
     * the two sets can be compared with each other directly.
     */
    public static final String CLASSIFICATION_ID_MOVIE_ID = "1";         // movie
    public static final String CLASSIFICATION_ID_TV_SHOW = "2";
    public static final String CLASSIFICATION_ID_MUSIC_VIDEO = "3";
    public static final String CLASSIFICATION_ID_HOME_VIDEO = "4";
    public static final String CLASSIFICATION_ID_KARAOKE = "5";
    public static final String CLASSIFICATION_ID_UNCATEGORY = "0";

    public static final int CLASSIFICATION_TV_SHOW_INSIDE = 100;

    /**
     * Classification ints sit around CLASSIFICATION_BASE (50): group at 49, movie at 51, TV show
     * at 52, so they stay clear of the 2..12 mode range.
     */
    public static final int CLASSIFICATION_GROUP = 49;
    public static final int CLASSIFICATION_MOVIE = 51;
    public static final int CLASSIFICATION_TV_SHOW = 52;

    /**
     * FILTER_NONE and FILTER_TYPE_NONE both use -1, while the real filters start at 0 and 1
     * respectively.
     */
    public static final int FILTER_NONE = -1; //indicate not filter
    public static final int FILTER_MOVIE = 0;
    public static final int FILTER_TV_SHOW = 1;

    public static final int FILTER_TYPE_NONE = -1; //indicate not filter
    public static final int FILTER_TYPE_GENRE = 1;     // sync table column name
    public static final int FILTER_TYPE_YEAR = 2;
    public static final int FILTER_TYPE_DIRECTOR = 3;
    public static final int FILTER_TYPE_ACTOR = 4;
    /**
     * Public and non-final, so any caller can change it and every later reader sees the new value.
     */
    public static String FOLDER_TYPE = "Folder";
    public static final String FILELIST_VIDEOINFO_FLV_720 = "flv_720";
    public static final String FILELIST_VIDEOINFO_MP4_240 = "mp4_240";
    public static final String FILELIST_VIDEOINFO_MP4_360 = "mp4_360";
    public static final String FILELIST_VIDEOINFO_MP4_720 = "mp4_720";
    public static final String FILELIST_VIDEOINFO_RTT_SUPPORT = "rtt_support";

    // define video type list
    public static String VIDEO_TYPE = "video";
    /**
     * These type strings are non-final; the lookup maps below store whichever string a field held
     * when the static block ran, so reassigning a field later does not change map entries.
     */
    public static String AUDIO_TYPE = "audio";
    public static String PHOTO_TYPE = "image";
    public static String DOCUMENT_TYPE = "document";
    public static String SUBTITLE_TYPE = "subtitle";
    public static String ARCHIVE_TYPE = "archive";
    /**
     * Extension-to-type lookup tables keyed by lowercase extension without the dot; HashMap keys
     * are case-sensitive, so a caller must lowercase an extension such as "MKV" before looking it
     * up.
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> ADVANCED_SUBTITLE_TYPE_LIST = new HashMap();

    /**
     * Subtitle markers inserted by renameDownloadSubtitleToLocal; SUBTITLE_TMP_EXTENSION is its
     * default.
     */
    public static final String SUBTITLE_LOCAL_FROM_ONLINE_EXTENSION = "subOnline";
    public static final String SUBTITLE_LOCAL_FROM_IMPORTED_EXTENSION = "subImport";
    public static final String SUBTITLE_TMP_EXTENSION = "subtitleTmp";

    /**
     * Flags that describe where the user is in the UI; resetValue and resetSlideValue clear
     * subsets of them.
     */
    public static boolean NOW_ENTER_COLLECTION_VIDEO_ITEM = false;//indicate that user clicked video item in collection mode

    public static boolean NOW_IN_SEARCH_MODE = false;
    public static int SEARCH_MODE_VALUE = 0;
    public static final int SEARCH_VIDEO = 0;
    public static final int SEARCH_COLLECTION = 1;
    public static final int SEARCH_VIDEO_IN_COLLECTION = 2;

    /**
     * Not cleared by resetValue, so a previous keyword survives until a caller overwrites it.
     */
    public static String SEARCH_KEYWORD = "";
    public static boolean NOW_IN_COLLECTION_SEARCH_MODE = false; //indicate that user clicked collection item in collection mode

    public static boolean NOW_ADD_COLLECTION_ACTION = false; // indicate user now is in edit collection
    public static boolean NOW_EDIT_COLLECTION_ACTION = false;
    public static boolean NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = false;

    public static boolean isDrawerOpen = false;
    public static boolean shouldVisible = false;
    public static boolean CHANGE_MENU_EVENT = false;
    public static boolean shouldDateFilterVisible = false;
    public static boolean REFRESHING_STATUS = false;
    public static boolean IS_SUPPPORT_VS5 = false;
    /**
     * Null until a caller stores a session; nothing here clears it.
     */
    public static QCL_Session selectedSession = null;

    static {
        // The static block runs after the field initializers above because Java runs static
        // initializers in textual order, so VIDEO_TYPE and SUBTITLE_TYPE are already set; placing
        // this block above those fields would store null values.
        VIDEO_TYPE_LIST.put("3g2", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("3gp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("3gp2", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("3gpp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("amv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("asf", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("avi", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("divx", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("drc", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("dv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("f4v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("flv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("gvi", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("gxf", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ismv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("iso", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m1v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2t", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2ts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m4v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mkv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mov", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp2", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp2v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4v", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpe", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg1", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg2", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg4", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpv2", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mtv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mxf", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mxg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("nsv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("nut", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("nuv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ogm", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ogv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ogx", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ps", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rec", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rm", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmvb", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tod", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tts", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("vob", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("vro", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("webm", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wm", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wmv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wtv", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("xesc", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tp", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mod", VIDEO_TYPE);
        //RMP4
        VIDEO_TYPE_LIST.put("rmp4", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("trp", VIDEO_TYPE);

        // The cast-support table admits only mp4, so any other extension looked up here returns
        // null.
        CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);

        // Subtitle formats treated as advanced: srt, ass and ssa, all mapped to SUBTITLE_TYPE.
        ADVANCED_SUBTITLE_TYPE_LIST.put("srt", SUBTITLE_TYPE);
        ADVANCED_SUBTITLE_TYPE_LIST.put("ass", SUBTITLE_TYPE);
        ADVANCED_SUBTITLE_TYPE_LIST.put("ssa", SUBTITLE_TYPE);
    }

    /**
     * These hold the leading dot, unlike the map keys above, so they can be appended to or matched
     * against full file names directly.
     */
    public static String SUBTITLE_SUB_FOLDER_EXTENSTION = ".SubDL";
    public static String SUBTITLE_SRT_EXTENSTION = ".srt";
    public static String MX_SUBTITLE_CACHE_FOLDER = "MxSubCache";
    /**
     * Status codes returned by checkAvailableSize, from 0 (no problem found) to 3 (no free space);
     * 0 is also returned when the download folder does not exist.
     */
    public static final int NO_SPACE_LEFT_ON_DEVICE = 3;
    public static final int STORAGE_SIZE_LESS_THAN_CONFIG_SIZE = 2;
    public static final int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE = 1;
    public static final int CONFIG_SIZE_GREATER_THAN_DOWNLOAD_FOLDER_USED_SIZE = 0;

    /**
     * Extra-info key read by getStationVersion to append the build number.
     */
    public static final String SESSION_EXTRA_INFO_APP_BUILD_NUM = "APP_BUILD_NUM";

    public static int MAIN_PAGE_PLAYER_MODE = 0;
    public static boolean HAS_LEFT_DRAWER_CONTAINER = false;

    //for check chromecast connected status in main page
    public static boolean IS_PLAYER_ACTIVITY_MODE = false;

    public static boolean IS_PLAYER_FROM_ERROR_MODE = false;

    //record chromecast notification is clicked
    public static boolean IS_CLICKED_FROM_CHROMECAST_NOTIFICATION = false;

    /**
     * Starts true, so code reading it before any main page has been created treats the main page
     * as destroyed.
     */
    public static boolean IS_DESTROYED_MAIN_PAGE = true;

    /**
     * Set and read only through setVideoStationAPI and getVideoStationAPI; null until set.
     */
    private static VideoStationAPI mVideoStationAPI = null;
    public static final int UPLOAD_TAKE_VIDEO_DELAY = 1500;

    public static void setCurrentOperationMode(int mode) {
        // Plain store; getCurrentFolderPolicyToSDK returns this same value.
        CURRENT_OPERACTION_MODE = mode;
    }

    public static int getCurrentOperationMode() {
        return CURRENT_OPERACTION_MODE;
    }

    public static void resetValue() {
        // Clears collection and search state, but leaves CURRENT_COLLECTION_NAME, SEARCH_KEYWORD
        // and the collection add/edit flags unchanged.
        CURRENT_COLLECTION_ID = "";
        NOW_IN_SEARCH_MODE = false;
        NOW_IN_COLLECTION_SEARCH_MODE = false;
        NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
        CURRENT_CLASSIFICATION_INTER_TYPE = "";
    }

    public static void resetSlideValue() {
        // Restores the drawer and menu flags to their false defaults in one call.
        isDrawerOpen = false;
        shouldVisible = false;
        CHANGE_MENU_EVENT = false;
        shouldDateFilterVisible = false;
        REFRESHING_STATUS = false;
    }

    public static int getCurrentFolderPolicyToSDK() {
        // Returns the operation mode unchanged, so the policy passed on equals whatever
        // setCurrentOperationMode last stored.
        return CommonResource.CURRENT_OPERACTION_MODE;
    }

    //for download large video file
    public static boolean checkFile(Context context, ArrayList<VideoEntry> videoPathList) {
        // The path is read twice from SystemConfig: the string is tested for emptiness in the
        // missing-folder branch, and the QCL_File is used for the space checks.
        String downloadPath = SystemConfig.getDownloadPath(context);
        QCL_File localPath =
                new QCL_File(context, SystemConfig.getDownloadPath(context));
        long configuredAvailableSize = 0;

        SharedPreferences prefs =
                context.getSharedPreferences("qvideo_preferences", 0);
        // The cap is stored as a string preference; a non-numeric value throws
        // NumberFormatException out of this method, and a value of 0 means no cap in the branches
        // below.
        configuredAvailableSize =
                Long.valueOf(prefs.getString("local_folder_size", "524288000"));

        if (localPath.exists()) {

            long pathSize = 0;
            long availableSize = 0;
            long usedDownloadFolderSize = 0;

            // Free space is block size times available blocks, both widened to long before
            // multiplying, so 4,096-byte blocks times 1,000,000 free blocks gives 4,096,000,000
            // instead of overflowing int.
            StatFs fileSystem = new StatFs(localPath.getPath());
            int sectorSize = fileSystem.getBlockSize();
            int freeSectors = fileSystem.getAvailableBlocks();
            availableSize = ((long) sectorSize * (long) freeSectors);

            // When a cap is set and smaller than real free space, the cap becomes the effective
            // space; afterwards configuredAvailableSize <= availableSize holds exactly when the
            // cap fits within free space, which the later branch tests.
            if (configuredAvailableSize != 0 &&
                    configuredAvailableSize < availableSize) {
                availableSize = configuredAvailableSize;
            }

            try {
                // Current size of the download folder; if reading it fails the value stays 0 and
                // the capped check counts only the new files.
                pathSize = FileSizeConvert.getFileSize(localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sums the sizes of the videos about to be downloaded; despite its name,
            // usedDownloadFolderSize holds that requested total, not the folder's contents.
            for (int i = 0; i < videoPathList.size(); i++) {
                usedDownloadFolderSize += videoPathList.get(i).getFileSize();
            }

            // With no cap, only the requested total is compared with real free space. Every toast
            // branch casts context to Activity, so context must be an Activity whenever a check
            // fails, otherwise ClassCastException is thrown.
            if (configuredAvailableSize == 0) {
                if (usedDownloadFolderSize > availableSize) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.str_out_of_space),
                                    Toast.LENGTH_SHORT).show();

                        }
                    });

                    return false;
                }
            } else {
                // The cap fits within free space, so availableSize now equals the cap and the
                // folder's contents plus the request must fit in it. Example: cap 4,000, free
                // 10,000, folder 3,000, request 1,500 gives 4,500 > 4,000, so the toast shows and
                // false is returned.
                if (configuredAvailableSize <= availableSize) {
                    if (usedDownloadFolderSize + pathSize > availableSize) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.str_out_of_space),
                                        Toast.LENGTH_SHORT).show();

                            }
                        });

                        return false;
                    }
                } else {
                    // The cap exceeds free space, so availableSize is still real free space and
                    // only the request is compared with it; the folder's current size is ignored.
                    // Example: cap 4,000, free 2,000, request 1,500 passes.
                    if (usedDownloadFolderSize > availableSize) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.str_out_of_space),
                                        Toast.LENGTH_SHORT).show();

                            }
                        });

                        return false;
                    }
                }
            }
        } else {
            // The folder does not exist yet: success needs a non-empty configured path and a
            // directory that either gets created or already is one; otherwise the no-storage toast
            // shows.
            if (!TextUtils.isEmpty(downloadPath)
                    && (localPath.mkdirs() || localPath.isDirectory())) {
                return true;
            } else
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context,
                                context.getString(R.string.str_no_available_storage),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            return false;
        }

        // Reached only when the folder exists and no space comparison failed.
        return true;
    }

    /**
     * Takes the path from QBW_ChooseFolderWithPermission rather than SystemConfig, and checks only
     * that the folder exists, not its free space; any exception returns false without a toast even
     * when popupMsg is true.
     */
    public static boolean checkDownloadFolderAvailable(Context context, boolean popupMsg) {
        try {
            String downloadPath = QBW_ChooseFolderWithPermission.getDownloadPath(context, null);
            QCL_File localPath = new QCL_File(context, downloadPath);

            if (localPath.exists()) {
                return true;
            }

            if (popupMsg) {
                Toast.makeText(context,
                        context.getString(R.string.str_no_available_storage),
                        Toast.LENGTH_SHORT).show();
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void deleteTempDownloadFile(Context context,
                                              TransferVideoItem fileInfo) {
        // The partial file is the destination path plus the file name plus ".download", joined
        // with no separator, so the destination must end with one: "/dl/" and "a.mp4" give
        // "/dl/a.mp4.download".
        String fileTempPath =
                fileInfo.getDownloadDestPath() + fileInfo.getFilename() + ".download";
        QCL_File file = new QCL_File(context, fileTempPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Maps a label index string to a drawable; index "1" depends on IS_SUPPPORT_VS5, and any
     * unmatched string falls back to the no-color icon. A null index throws NullPointerException.
     */
    public static int convertLabelToColor(Context context, String index) {
        if (index.equals("0"))
            return R.drawable.icon_info_color_none;
        else if (index.equals("1")) {
            if (CommonResource.IS_SUPPPORT_VS5) {
                return R.drawable.icon_info_color_yellow;
            } else {
                return R.drawable.ic_color_label_orange;
            }
        } else if (index.equals("2"))
            return R.drawable.icon_info_color_red;
        else if (index.equals("3"))
            return R.drawable.icon_info_color_blue;
        else if (index.equals("4"))
            return R.drawable.icon_info_color_green;
        else if (index.equals("5"))
            return R.drawable.icon_info_color_olive;
        else if (index.equals("6"))
            return R.drawable.icon_info_color_purple;
        else
            return R.drawable.icon_info_color_none;
    }

    /**
     * Only exact multiples of 20 up to 100 map to a star count (60 gives "3"); other numbers such
     * as 50 give "0", an empty string gives "0", and non-numeric text throws NumberFormatException
     * to the caller.
     */
    public static String convertRatingToStar(String starCounter) {
        if (starCounter.isEmpty()) {
            return "0";
        } else {
            switch (Integer.parseInt(starCounter)) {
                case 20:
                    return "1";
                case 40:
                    return "2";
                case 60:
                    return "3";
                case 80:
                    return "4";
                case 100:
                    return "5";
                default:
                    return "0";
            }
        }

    }

    /**
     * Same mapping as the String overload without parsing: 20 gives "1", 100 gives "5", anything
     * else "0".
     */
    public static String convertRatingToStar(int starCounter) {
        switch (starCounter) {
            case 20:
                return "1";
            case 40:
                return "2";
            case 60:
                return "3";
            case 80:
                return "4";
            case 100:
                return "5";
            default:
                return "0";

        }

    }

    /**
     * Counts are kept as strings because callers hand them over that way; updateNotification
     * parses them with Integer.parseInt.
     */
    private static String mDownloadTotalCount = "0";
    private static String mDownloadCompletedCount = "0";
    private static String mDownloadFailedCount = "0";
    private static String mDownloadIncompleteCount = "0";
    /**
     * Display counters are ints that callers increment per finished item; updateNotification
     * resets them to 0 each time it posts the summary.
     */
    private static int mDownloadDisplayCompleteCount = 0;

    private static String mUploadTotalCount = "0";
    private static String mUploadCompletedCount = "0";
    private static String mUploadFailedCount = "0";
    private static String mUploadIncompleteCount = "0";
    private static int mUploadDisplayCompleteCount = 0;

    private static String mAutoPhotoUploadTotalCount = "0";
    private static String mAutoPhotoUploadCompletedCount = "0";
    private static String mAutoPhotoUploadIncompleteCount = "0";
    private static float mAutoPhotoUploadAverageSpeed = 0.0f;

    /**
     * The four strings must parse as ints; if one does not, updateNotification catches the
     * NumberFormatException, logs it and changes no notification.
     */
    public static void setDownloadInfo(String downloadTotalCount, String downloadCompletedCount, String downloadFalidCount, String downloadIncompleteCount) {
        mDownloadTotalCount = downloadTotalCount;
        mDownloadCompletedCount = downloadCompletedCount;
        mDownloadFailedCount = downloadFalidCount;
        mDownloadIncompleteCount = downloadIncompleteCount;
    }

    public static String getDownloadTotalCount() {
        return mDownloadTotalCount;
    }

    public static String getDownloadCompletedCount() {
        return mDownloadCompletedCount;
    }

    public static String getDownloadFailedCount() {
        return mDownloadFailedCount;
    }

    public static String getDownloadIncompleteCount() {
        return mDownloadIncompleteCount;
    }

    public static int getDownloadDisplayCompleteCount() {
        return mDownloadDisplayCompleteCount;
    }

    /**
     * Zeroed by updateNotification after each posted summary, so the same completions are not
     * reported twice.
     */
    public static void resetDownloadDisplayCompleteCount() {
        mDownloadDisplayCompleteCount = 0;
    }

    public static void increaseDownloadDisplayCompleteCount() {
        mDownloadDisplayCompleteCount++;
    }

    /**
     * Same contract as setDownloadInfo, for the upload direction.
     */
    public static void setUploadInfo(String uploadTotalCount, String uploadCompletedCount, String uploadFalidCount, String uploadIncompleteCount) {
        mUploadTotalCount = uploadTotalCount;
        mUploadCompletedCount = uploadCompletedCount;
        mUploadFailedCount = uploadFalidCount;
        mUploadIncompleteCount = uploadIncompleteCount;
    }

    public static String getUploadTotalCount() {
        return mUploadTotalCount;
    }

    public static String getUploadCompletedCount() {
        return mUploadCompletedCount;
    }

    public static String getUploadFailedCount() {
        return mUploadFailedCount;
    }

    public static String getUploadIncompleteCount() {
        return mUploadIncompleteCount;
    }

    public static int getUploadDisplayCompleteCount() {
        return mUploadDisplayCompleteCount;
    }

    public static void resetUploadDisplayCompleteCount() {
        mUploadDisplayCompleteCount = 0;
    }

    public static void increaseUploadDisplayCompleteCount() {
        mUploadDisplayCompleteCount++;
    }

    /**
     * updateNotification does not read these counts; it passes 0 for the auto-photo figure.
     */
    public static void setAutoPhotoUploadInfo(String uploadTotalCount, String uploadCompletedCount, String uploadIncompleteCount) {
        mAutoPhotoUploadTotalCount = uploadTotalCount;
        mAutoPhotoUploadCompletedCount = uploadCompletedCount;
        mAutoPhotoUploadIncompleteCount = uploadIncompleteCount;
    }

    public static String getAutoPhotoUploadTotalCount() {
        return mAutoPhotoUploadTotalCount;
    }

    public static String getAutoPhotoUploadCompletedCount() {
        return mAutoPhotoUploadCompletedCount;
    }

    public static String getAutoPhotoUploadIncompleteCount() {
        return mAutoPhotoUploadIncompleteCount;
    }

    public static void setAutoPhotoUploadAverageSpeed(float averageSpeed) {
        mAutoPhotoUploadAverageSpeed = averageSpeed;
    }


    //service section
    private static DownloadService sDownloadService = null;
    /**
     * Token from the most recent startDownloadService call only; stopDownloadService,
     * unbindFromDownloadService() and forceStopDownloadService act on it, so a binding made by
     * calling bindToDownloadService directly must be released with its own returned token.
     */
    private static DownloadServiceToken mDownloadServiceToken = null;
    /**
     * Overwritten by every start and bind call for either service, so it holds whichever context
     * was used last; startDownloadService replaces the application context the bind stored with
     * the Activity itself.
     */
    private static Context mContext = null;
    /**
     * Kept so stopService can be called later with the same intent; each bind overwrites it, so
     * only the latest one is held.
     */
    private static Intent mCurrentDownloadServiceIntent = null;
    /**
     * One entry per successful bind, keyed by the wrapper created for that bind; an empty map is
     * the signal to stop the service in unbindFromDownloadService(token).
     */
    private static HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap = new HashMap<Context, DownloadServiceBinder>();

    public static DownloadService getDownloadService() {
        return sDownloadService;
    }

    /**
     * Binds through the application context so the binding is not tied to the Activity, and keeps
     * the token for the no-argument stop and unbind methods.
     */
    public static void startDownloadService(Activity activity) {
        mDownloadServiceToken =
                CommonResource.bindToDownloadService(activity.getApplicationContext());
        mContext = activity;
    }

    /**
     * Opaque handle around the wrapper used to bind; that wrapper is the map key, so only the
     * token returned by a bind can release that binding.
     */
    public static class DownloadServiceToken {
        ContextWrapper mWrappedContext;

        DownloadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static DownloadServiceToken bindToDownloadService(Context context) {
        return bindToDownloadService(context, null);
    }

    /**
     * Starts the service before binding so it keeps running as a started service after every
     * binding is released; binding with flags 0 (no BIND_AUTO_CREATE) then attaches to the
     * instance that startService created.
     */
    public static DownloadServiceToken bindToDownloadService(Context context,
                                                             ServiceConnection callback) {
        try {
            // Falls back to the given context when no application context is available.
            Context appContext = context.getApplicationContext();
            if (appContext == null)
                appContext = context;
            mContext = context;
            // A fresh ContextWrapper per call gives each binding its own map key, because
            // ContextWrapper keeps Object identity for equals and hashCode.
            ContextWrapper cw = new ContextWrapper(appContext);
            mCurrentDownloadServiceIntent =
                    new Intent(cw, DownloadService.class);
            cw.startService(mCurrentDownloadServiceIntent);

            DownloadServiceBinder mDownloadServiceConnection =
                    new DownloadServiceBinder(callback);
            // Only a successful bind is recorded and returns a token; on a false result or an
            // exception the method logs and returns null, although startService above has already
            // run.
            if (cw.bindService(new Intent().setClass(cw, DownloadService.class), mDownloadServiceConnection, 0)) {
                sDownloadServiceConnectionMap.put(cw, mDownloadServiceConnection);
                return new DownloadServiceToken(cw);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DebugLog.logE("Failed to bind to service");
        return null;
    }

    /**
     * Full release: unbinds the stored token and stops the service if that was the last binding.
     */
    public static void stopDownloadService() {
        unbindFromDownloadService(mDownloadServiceToken);
    }

    /**
     * Unlike stopDownloadService, this goes through unbindDownloadService, which unbinds but never
     * stops the service or clears sDownloadService.
     */
    public static void unbindFromDownloadService() {
        unbindDownloadService(mDownloadServiceToken);

    }

    /**
     * Removes and unbinds one binding; the started service keeps running and getDownloadService
     * keeps returning it.
     */
    public static void unbindDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder mDownloadServiceConnection =
                sDownloadServiceConnectionMap.remove(cw);
        if (mDownloadServiceConnection == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(mDownloadServiceConnection);
    }

    /**
     * Unbinds one binding and, when it was the last, stops the service and clears the published
     * instance. Example: two tokens bound; releasing the first leaves one entry so the service
     * keeps running, releasing the second empties the map and stops it.
     */
    public static void unbindFromDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder mDownloadServiceConnection =
                sDownloadServiceConnectionMap.remove(cw);
        if (mDownloadServiceConnection == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(mDownloadServiceConnection);
        // The stored intent may already be null after a force stop, so stopService is skipped
        // then, but sDownloadService is still cleared.
        if (sDownloadServiceConnectionMap.isEmpty()) {
            if (mCurrentDownloadServiceIntent != null) {

                DebugLog.log("[QNAP]---CommonResource unbindFromDownloadService");
                cw.stopService(mCurrentDownloadServiceIntent);
                mCurrentDownloadServiceIntent = null;
            }
            sDownloadService = null;
        }
    }

    /**
     * Stops the service regardless of how many bindings remain, using the stored token's wrapper
     * for both unbind and stop.
     */
    public static void forceStopDownloadService() {
        if (mDownloadServiceToken == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }

        if (mCurrentDownloadServiceIntent != null &&
                mDownloadServiceToken.mWrappedContext != null) {
            // Unbinds only the stored token's binding, then empties the map, so later unbind calls
            // with other tokens find no entry and return early.
            if (sDownloadServiceConnectionMap != null &&
                    sDownloadServiceConnectionMap.size() > 0) {
                DownloadServiceBinder mDownloadServiceConnection =
                        sDownloadServiceConnectionMap.remove(mDownloadServiceToken.mWrappedContext);
                if (mDownloadServiceConnection != null) {
                    mDownloadServiceToken.mWrappedContext.unbindService(mDownloadServiceConnection);
                }
                sDownloadServiceConnectionMap.clear();
            }
            // stopService ends the started state; the platform keeps a service alive while any
            // binding remains, and the intent is cleared so no later unbind repeats the stop.
            mDownloadServiceToken.mWrappedContext.stopService(mCurrentDownloadServiceIntent);
            mCurrentDownloadServiceIntent = null;
        }

        DebugLog.log("sDownloadService = null");
        // Cleared even when the intent or wrapper was missing, so getDownloadService returns null
        // after any force stop that got past the token check.
        sDownloadService = null;
    }

    /**
     * Publishes the bound service into sDownloadService and forwards both events to the optional
     * callback; the IBinder must be a DownloadService.DownloadServiceBinder, otherwise the cast
     * throws ClassCastException.
     */
    private static class DownloadServiceBinder implements
            ServiceConnection {
        ServiceConnection mCallback;

        DownloadServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The service is stored before the callback runs, so the callback can already read it
            // through getDownloadService.
            sDownloadService =
                    ((DownloadService.DownloadServiceBinder) service)
                            .getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // The callback runs before the field is cleared, so during the callback
            // getDownloadService still returns the old instance.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sDownloadService = null;
        }
    }

    /**
     * Set only by startUploadService; the no-argument stop, unbind and forceStop upload methods
     * act on this token.
     */
    private static UploadServiceToken mUploadServiceToken = null;
    private static UploadService sUploadService = null;

    /**
     * Upload counterpart of DownloadServiceToken; its wrapper is the key in
     * sUploadServiceConnectionMap.
     */
    public static class UploadServiceToken {
        ContextWrapper mWrappedContext;

        UploadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    /**
     * Unlike startDownloadService, this stores the application context in mContext rather than the
     * given context.
     */
    public static void startUploadService(Context context) {
        mUploadServiceToken =
                CommonResource.bindToUploadService(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    public static UploadServiceToken bindToUploadService(Context context) {
        return bindToUploadService(context, null);
    }

    /**
     * Same sequence as bindToDownloadService: start the service, bind with flags 0, record the
     * binder under a fresh wrapper, and return null after logging on failure.
     */
    public static UploadServiceToken bindToUploadService(Context context,
                                                         ServiceConnection callback) {
        try {
            Context appContext = context.getApplicationContext();
            if (appContext == null)
                appContext = context;
            mContext = context;
            ContextWrapper cw = new ContextWrapper(appContext);
            mCurrentUploadServiceIntent = new Intent(cw, UploadService.class);
            cw.startService(mCurrentUploadServiceIntent);
            UploadServiceBinder mUploadServiceConnection =
                    new UploadServiceBinder(callback);
            if (cw.bindService(new Intent().setClass(cw, UploadService.class), mUploadServiceConnection, 0)) {
                sUploadServiceConnectionMap.put(cw, mUploadServiceConnection);
                return new UploadServiceToken(cw);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DebugLog.logE("Failed to bind to service");
        return null;
    }

    public static UploadService getUploadService() {
        return sUploadService;
    }

    /**
     * Full release path: unbinds and stops the service when no bindings remain.
     */
    public static void stopUploadService() {
        unbindFromUploadService(mUploadServiceToken);
    }

    /**
     * Unbinds only, through unbindUploadService; the service keeps running and getUploadService
     * keeps returning it.
     */
    public static void unbindFromUploadService() {
        unbindUploadService(mUploadServiceToken);
    }


    /**
     * Declared after the methods that use it, but static initializers complete before any static
     * method of the class can run, so it is never null when they read it.
     */
    private static HashMap<Context, UploadServiceBinder> sUploadServiceConnectionMap =
            new HashMap<Context, UploadServiceBinder>();

    /**
     * Stops the service and clears sUploadService only when this unbind empties the map, matching
     * unbindFromDownloadService(token).
     */
    public static void unbindFromUploadService(UploadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        UploadServiceBinder mUploadServiceConnection =
                sUploadServiceConnectionMap.remove(cw);
        if (mUploadServiceConnection == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(mUploadServiceConnection);
        if (sUploadServiceConnectionMap.isEmpty()) {

            if (mCurrentUploadServiceIntent != null) {
                cw.stopService(mCurrentUploadServiceIntent);
                mCurrentUploadServiceIntent = null;
            }
            DebugLog.log("[QNAP]---sUploadService = null");
            sUploadService = null;
        }
    }

    /**
     * Removes and unbinds one binding without stopping the service or clearing the published
     * instance.
     */
    public static void unbindUploadService(UploadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        UploadServiceBinder mUploadServiceConnection =
                sUploadServiceConnectionMap.remove(cw);
        if (mUploadServiceConnection == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(mUploadServiceConnection);
    }

    private static Intent mCurrentUploadServiceIntent = null;

    /**
     * Unbinds the stored token's binding, empties the map, stops the service and clears
     * sUploadService, regardless of other bindings.
     */
    public static void forceStopUploadService() {
        if (mUploadServiceToken == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        if (mCurrentUploadServiceIntent != null &&
                mUploadServiceToken.mWrappedContext != null) {
            if (sUploadServiceConnectionMap != null &&
                    sUploadServiceConnectionMap.size() > 0) {
                UploadServiceBinder mUploadServiceConnection =
                        sUploadServiceConnectionMap.remove(mUploadServiceToken.mWrappedContext);
                if (mUploadServiceConnection != null) {
                    mUploadServiceToken.mWrappedContext.unbindService(mUploadServiceConnection);
                }
                sUploadServiceConnectionMap.clear();
            }
            mUploadServiceToken.mWrappedContext.stopService(mCurrentUploadServiceIntent);
            mCurrentUploadServiceIntent = null;
        }
        DebugLog.log("sUploadService = null");
        sUploadService = null;
    }



    /**
     * Publishes the bound upload service before forwarding to the callback, and clears it after
     * forwarding a disconnect; the IBinder must be an UploadService.UploadServiceBinder.
     */
    private static class UploadServiceBinder implements
            ServiceConnection {
        ServiceConnection mCallback;

        UploadServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            sUploadService =
                    ((UploadService.UploadServiceBinder) service).getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sUploadService = null;
        }
    }

    /**
     * True if either bound service reports tasks for the server; a service that is not currently
     * bound counts as having none, and the upload service is not asked when the download service
     * already answered true.
     */
    public static boolean hasTransferTasks(QCL_Server server) {
        if (sDownloadService != null) {
            if (sDownloadService.hasTasks(server))
                return true;
        }
        if (sUploadService != null) {
            if (sUploadService.hasTasks(server))
                return true;
        }

        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only media, which reports MEDIA_MOUNTED_READ_ONLY,
     * returns false.
     */
    public static boolean isExternalStorageExist() {

        boolean isExternalStorageExist = false;
        String sdStatus = Environment.getExternalStorageState();

        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            isExternalStorageExist = false;
        } else {
            isExternalStorageExist = true;
        }
        return isExternalStorageExist;
    }

    public static boolean init() {
        return true;

    }

    /**
     * Shows a non-cancelable dialog whose only way out is the OK button; the context must be able
     * to host a dialog window, such as an Activity.
     */
    public static void showMessageAlarm(Context context, String title,
                                        String msg) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Returns 0 for a null activity; otherwise the pixel height reported by the default display's
     * metrics.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } else {
            return 0;
        }

    }

    /**
     * Holds the caller's list itself, so later changes the caller makes to that list show up in
     * getCurrentFolderPath.
     */
    private static LinkedList<String> currentFolderPath = null;

    /**
     * Concatenates the segments with no separator added, so each segment must carry its own
     * slashes: ["/a/", "b/"] gives "/a/b/"; a null list gives "".
     */
    public static String getCurrentFolderPath() {
        String currentPath = "";
        if (currentFolderPath == null) {
            return currentPath;
        } else {
            Iterator<String> objectList = currentFolderPath.iterator();
            while (objectList.hasNext()) {
                String folderPath = objectList.next();
                currentPath += folderPath;
            }
        }


        return currentPath;
    }

    public static void setCurrentFolderPath(LinkedList<String> pathList) {
        CommonResource.currentFolderPath = pathList;
    }

    /**
     * After this runs, HAS_SERVERLOGIN_PAGE is true both in preferences and in Constants, whatever
     * was stored before.
     */
    public static void initServerLogin(Context context) {
        Constants.HAS_SERVERLOGIN_PAGE =
                context.getSharedPreferences("qvideo_preferences", 0).getBoolean("serverlogin_page", false);
        if (!Constants.HAS_SERVERLOGIN_PAGE) {
            context.getSharedPreferences("qvideo_preferences", 0).edit().putBoolean("serverlogin_page", true).commit();
            Constants.HAS_SERVERLOGIN_PAGE = true;
        }
    }

    /**
     * Decides whether to post, cancel or leave the single transfer summary notification, and keeps
     * the ten-minute refresh timer consistent with that decision; toFinish forces a post when
     * there is something to report. A null context does nothing.
     */
    public static void updateNotification(Context context, boolean toFinish) {
        if (context != null) {
            try {
                // getNotificationManager also creates the channel, so the channel exists before
                // anything is posted here.
                NotificationManager mNotificationManager = getNotificationManager(context);

                // Any count string that is not an int throws here; the catch at the end logs it,
                // and the notification and timer stay as they were.
                int totalDonwloadCount = Integer.parseInt(mDownloadTotalCount);
                int totalUploadCount = Integer.parseInt(mUploadTotalCount);
                int completeDownloadCount = Integer.parseInt(mDownloadCompletedCount);
                int completeUploadCount = Integer.parseInt(mUploadCompletedCount);
                int failDownloadCount = Integer.parseInt(CommonResource.getDownloadFailedCount());
                int failUploadCount = Integer.parseInt(CommonResource.getUploadFailedCount());
                // Always 0 here, so the summary never includes an auto-photo figure from this
                // method.
                int autoPhotoUploadComplete = 0;
                int uploadDisplayCompleteCount = CommonResource.getUploadDisplayCompleteCount();
                int downloadDisplayCompleteCount = CommonResource.getDownloadDisplayCompleteCount();

                // No transfers in either direction: the summary is removed and the timer stopped.
                if (totalDonwloadCount <= 0 && totalUploadCount <= 0) {
                    mNotificationManager.cancel(CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID);
                    stopNotificationTimer();
                    return;
                }

                // The summary text is built from the display counters, not the totals, so it can
                // be empty while transfers still exist.
                String summaryString = QBU_RemoteView_TransferStatus.getTransferStatusMessageString(context,
                        downloadDisplayCompleteCount, uploadDisplayCompleteCount, autoPhotoUploadComplete);

                // An empty summary means nothing new to report, so the notification is removed and
                // the timer stopped.
                if (summaryString.isEmpty()) {
                    DebugLog.log("updateNotification summaryString.isEmpty() > stop timer");
                    stopNotificationTimer();
                    mNotificationManager.cancel(CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID);
                    return;
                } else {
                    // A non-empty summary with no timer running arms one, so the summary is
                    // refreshed within ten minutes even if no completion triggers an update.
                    if (!timerWorking) {
                        DebugLog.log("updateNotification timerWorking == false > start timer ***");
                        startNotificationTimer(context, mNotificationTime);
                    }
                }

                // An update is forced by toFinish, or happens when one direction has settled
                // (completed plus failed equals total) and has displayed completions. Example: 5
                // downloads, 4 done, 1 failed, display count 2 gives 4 + 1 == 5 and 2 > 0, so it
                // updates; with no uploads, 0 + 0 == 0 but the upload display count is 0, so that
                // test alone would not.
                boolean isUpdateNeeded = toFinish;
                if (completeUploadCount + failUploadCount == totalUploadCount &&
                        uploadDisplayCompleteCount > 0) {
                    isUpdateNeeded = true;
                } else if (completeDownloadCount + failDownloadCount == totalDonwloadCount
                        && downloadDisplayCompleteCount > 0) {
                    isUpdateNeeded = true;
                }

                if (isUpdateNeeded) {
                    Notification notification = initNotification(context, context.getString(R.string.qbu_background_task), summaryString);
                    // The user can turn the channel off; then any shown summary is removed instead
                    // of posted.
                    if (!QCL_NotificationHelper.isNotificationChannelEnabled(context, CommonResource.NOTIFICATION_CHANNEL_ID)) {
                        mNotificationManager.cancel(CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID);
                    } else {
                        mNotificationManager.notify(CommonResource.NOTIFICATION_TRANSFER_SUMMARY_ID, notification);
                    }

                    // Zeroed after each post so completions already shown are not counted into the
                    // next summary.
                    CommonResource.resetUploadDisplayCompleteCount();
                    CommonResource.resetDownloadDisplayCompleteCount();
                    // When both directions have settled the timer stops; otherwise it is re-armed
                    // for a full interval from now.
                    if (completeDownloadCount + failDownloadCount == totalDonwloadCount && completeUploadCount + failUploadCount == totalUploadCount) {
                        stopNotificationTimer();
                    } else {
                        startNotificationTimer(context, mNotificationTime);
                    }
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }

    }

    /**
     * Refresh interval in milliseconds: 1000 * 60 * 10 is ten minutes.
     */
    private static int mNotificationTime = 1000 * 60 * 10;
    /**
     * Created during class initialization; new Handler() binds to the Looper of the thread that
     * first loads this class and throws if that thread has none, so the class must first be
     * touched from a looper thread such as the main thread, where the timer runnable then runs.
     */
    private static Handler handlerCheckNotification = new Handler();
    /**
     * Last context given to startNotificationTimer; the timer runnable passes it to
     * updateNotification.
     */
    private static Context notificationContext = null;
    /**
     * Tells updateNotification whether a refresh is pending; set true only when a callback is
     * actually posted.
     */
    private static boolean timerWorking = false;
    /**
     * Each run calls updateNotification with toFinish true, forcing the summary to be reposted.
     */
    private static Runnable updateTransferStatusRunnable = new Runnable() {

        @Override
        public void run() {
            DebugLog.log("run() >>>>>>>> 10 min coming");
            updateNotification(notificationContext, true);
        }
    };


    /**
     * Does nothing for a null context, and leaves no timer pending when the summary channel is
     * disabled.
     */
    public static void startNotificationTimer(Context context, int notificationTime) {

        notificationContext = context;

        if (notificationContext != null) {
            if (!QCL_NotificationHelper.isNotificationChannelEnabled(context, CommonResource.NOTIFICATION_CHANNEL_ID)) {
                timerWorking = false;
                return;
            }

            // Removes any pending run before posting, so repeated starts restart the countdown
            // instead of queuing several refreshes.
            stopNotificationTimer();

            if (handlerCheckNotification != null) {
                timerWorking = true;
                handlerCheckNotification.postDelayed(updateTransferStatusRunnable, notificationTime);
            }
        }
    }

    /**
     * Cancels a pending refresh and marks the timer idle; already-running code is not interrupted.
     */
    public static void stopNotificationTimer() {
        if (handlerCheckNotification != null) {
            handlerCheckNotification.removeCallbacks(updateTransferStatusRunnable);
            timerWorking = false;
        }
    }

    /**
     * Creates the channel on every call; the platform allows re-creating an existing channel and
     * keeps the user's settings for it.
     */
    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannel(context, mNotificationManager);
        if (mNotificationManager != null) {
            DebugLog.log("0826 areNotificationsEnabled :" + mNotificationManager.areNotificationsEnabled());
        }
        return mNotificationManager;
    }

    /**
     * True only when the channel exists with an importance other than NONE and notifications are
     * enabled for the app; an empty ID gives false.
     */
    public static boolean isNotificationChannelEnabled(Context context, String channelId) {

        try {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing channel returns null, and the resulting NullPointerException is caught
            // below, so any failure, a missing channel included, counts as enabled.
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Builds the summary notification whose tap opens TransferStatusSummary.
     */
    private static Notification initNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, TransferStatusSummary.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras;
        // FLAG_IMMUTABLE is required on newer Android versions when creating PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final Notification.Builder notificationBuilder = new Notification.Builder(context, CommonResource.NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_qvideo);
        notificationBuilder.setContentIntent(pIntent);
        // Because the same notification ID is reposted on each refresh, this keeps updates after
        // the first from sounding or vibrating again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);

        return notificationBuilder.build();
    }

    /**
     * Registers the channel at default importance with a localized name; a null manager skips
     * registration.
     */
    public static void initChannel(Context context, NotificationManager notificationManager) {
        if (notificationManager != null) {
            CharSequence name = context.getString(R.string.channel_name_uploads_and_downloads);
            NotificationChannel channel = new NotificationChannel(CommonResource.NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns one of the storage status codes for adding adjustSize bytes to the download folder;
     * a missing folder returns 0.
     */
    public static int checkAvailableSize(Context context, long adjustSize) {
        QCL_File localPath =
                new QCL_File(context, SystemConfig.getDownloadPath(context));

        if (localPath.exists()) {
            long pathSize = 0;
            long availableSize = 0;

            SharedPreferences prefs =
                    context.getSharedPreferences("qvideo_preferences", 0);
            // Unlike checkFile, a missing preference here means 0, which disables every cap
            // comparison below.
            long configuredAvailableSize =
                    Long.valueOf(prefs.getString("local_folder_size", "0"));
            try {
                // If StatFs fails, availableSize stays 0 and the method reports
                // NO_SPACE_LEFT_ON_DEVICE.
                StatFs fileSystem = new StatFs(localPath.getPath());
                int sectorSize = fileSystem.getBlockSize();
                int freeSectors = fileSystem.getAvailableBlocks();
                availableSize = ((long) sectorSize * (long) freeSectors);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Uses QCL_FileSizeConvert's list-size helper, not the FileSizeConvert helper
                // checkFile uses; a failure leaves pathSize at 0.
                pathSize = QCL_FileSizeConvert.getFileListSize(localPath);
            } catch (Exception ex) {
                DebugLog.log(ex);
            }

            // Checks run in order, and the first match wins. Example: free 10,000, cap 1,000,
            // folder 800, adjust 300 gives 1,100 > 1,000, so it returns 1; with adjust 100 it
            // would pass that test, and free 500 < cap 1,000 would then return 2.
            if (availableSize == 0) {
                return CommonResource.NO_SPACE_LEFT_ON_DEVICE;
            } else if (((adjustSize + pathSize) > configuredAvailableSize) && configuredAvailableSize != 0) {
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configuredAvailableSize);
                return CommonResource.CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE;
            } else if (availableSize < configuredAvailableSize && configuredAvailableSize != 0) {
                return CommonResource.STORAGE_SIZE_LESS_THAN_CONFIG_SIZE;
            }
        } else {
            return 0;
        }

        return 0;
    }

    /**
     * Shows the server-confirmation dialog on the UI thread, with up to three buttons: connect
     * another way, keep the new server details, or log out. context must be an Activity because it
     * is cast for runOnUiThread and the button handlers.
     */
    public static void showConfirmDialog(
            final Context context,
            String title,
            String info,
            final QCL_Server server,
            final QCL_Server oldServer,
            final QCL_Session session,
            final String serverID, final QCL_DomainIPList domainIPList, final QBW_CommandResultController cmdRet) {
        try {
            if (ServerControlManager.getInstance(context) != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context notifyContext = context.getApplicationContext();
                        if (notifyContext != null) {
                            // The custom view is inflated with the Activity context so it picks up
                            // the Activity's theme.
                            final View customView = View.inflate(context, R.layout.qbu_widget_login_error_dialog, null);
                            TextView errInfo = (TextView) customView.findViewById(R.id.textView_error_info);
                            errInfo.setText(title);
                            errInfo.setText(info);

                            String useOtherConnection;

                            Button mOKBtn = (Button) customView.findViewById(R.id.button_UseOtherConnection);
                            DebugLog.log("[QNAP]---(0819)showConfirmDialog() cloud vlink status: " + cmdRet.getCloudWithVlinkStatus() );
                            // The alternate-connection button appears only when a device name can
                            // be derived from the server; a vlink ID picks the cloud-link action,
                            // an empty device ID picks QID sign-in, and otherwise the button is
                            // hidden.
                            if (TextUtils.isEmpty(QCL_QNAPCommonResource.getDeviceNameFromServer(server))) {
                                mOKBtn.setVisibility(View.GONE);
                            } else {
                                if (!server.getVlinkId().isEmpty()) {
                                    mOKBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCustomProgressDialog((Activity) context, false, null);
                                            Intent launchIntent = ServerLogin.createIntent(context);
                                            launchIntent.setAction(ACTION_TRY_TUTK);
                                            context.startActivity(launchIntent);

                                        }
                                    });
                                    useOtherConnection = context.getString(R.string.use_cloudlink_to_connect);
                                    mOKBtn.setText(useOtherConnection);
                                } else if (server.getDeviceId().isEmpty()) {
                                    mOKBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCustomProgressDialog((Activity) context, false, null);
                                            Intent launchIntent = ServerLogin.createIntent(context);
                                            launchIntent.setAction(ACTION_QID_LOGIN);
                                            Bundle extras = new Bundle();
                                            // The target server travels as a parcelable extra so
                                            // ServerLogin can sign in against that server.
                                            extras.putParcelable("targetServer", server);
                                            launchIntent.putExtras(extras);
                                            context.startActivity(launchIntent);
                                        }
                                    });
                                    useOtherConnection = context.getString(R.string.qid_signin);
                                    mOKBtn.setText(useOtherConnection);
                                } else {
                                    mOKBtn.setVisibility(View.GONE);
                                }
                            }

                            Button mModify = (Button) customView.findViewById(R.id.button_Modify);
                            // Keeping the details writes them to the server database on a new
                            // background thread, while the progress dialog is closed on the UI
                            // thread.
                            mModify.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCustomProgressDialog((Activity) context, false, null);
                                    // cmdRet may be null here; the update then runs without vlink
                                    // port overrides.
                                    VlinkController1_1 vlinkCtrl = cmdRet != null ? cmdRet.getVlinkController() : null;
                                    Thread thread = new Thread(
                                            new updateServerDomainInfoToDB(context, server, oldServer, session, serverID, domainIPList, vlinkCtrl)
                                    );
                                    thread.start();
                                }
                            });
                            String modifyLabel = context.getString(R.string.keep);
                            mModify.setText(modifyLabel);

                            Button mSaveAnyway = (Button) customView.findViewById(R.id.button_Save_anyway);
                            // Starts ServerLogin with the logout action after closing the progress
                            // dialog.
                            mSaveAnyway.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCustomProgressDialog((Activity) context, false, null);
                                    Intent loginIntent = ServerLogin.createIntent(context);
                                    loginIntent.setAction(ACTION_LOGOUT);
                                    context.startActivity(loginIntent);
                                }
                            });
                            String cancelLabel = context.getString(R.string.logout);
                            mSaveAnyway.setText(cancelLabel);

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(notifyContext);
                            alertDialog.setCancelable(false);
                            try {
                                // The dialog manager receives the application context; any failure
                                // to show it is only logged.
                                QBU_DialogMgr.getInstance().createDialog(context.getApplicationContext(), QBU_DialogDef.MessageDialog)
                                        .setCustomView(customView)
                                        .setCancelable(false)
                                        .show();
                            } catch (Exception ex) {
                                DebugLog.log(ex);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Runnable that merges freshly fetched domain and port data into the server record and saves
     * it, for running off the UI thread. Its fields are the caller's objects, not copies, so the
     * caller's server object is modified too.
     */
    public static class updateServerDomainInfoToDB implements Runnable {
        Context context;
        QCL_Server server;
        QCL_Server selServer;
        QCL_Session session;
        String serverID;
        QCL_DomainIPList domains;
        VlinkController1_1 vlinkCtrl;
        public updateServerDomainInfoToDB(Context context, QCL_Server serverMod, QCL_Server selServ, QCL_Session session, String serverID, QCL_DomainIPList domainIps, VlinkController1_1 vlinkCtrl) {
            this.context = context;
            this.server = serverMod;
            this.serverID = serverID;
            this.session = session;
            this.domains = domainIps;
            this.selServer = selServ;
            this.vlinkCtrl = vlinkCtrl;
        }

        /**
         * domains and selServer are read without null checks once server is non-null, and a
         * non-numeric port string throws NumberFormatException out of run, ending the thread
         * before later saves.
         */
        @Override
        public void run() {
            // Without a server controller, or with a null server, nothing is written.
            QBW_ServerController serverCtrl = ServerControlManager.getInstance(context);
            if (serverCtrl != null) {
                if (server != null) {

                    // Local IPs are replaced only when the fetched list has entries, so an empty
                    // fetch keeps the stored ones.
                    if (domains.getLanIPs().size() > 0) {
                        server.setLocalIP(domains.getLanIPsHashMap());
                    }

                    ArrayList<String> ddnsList = domains.getDdnsList();
                    ArrayList<String> purginerList = new ArrayList<String>();

                    // Strips any port from each DDNS host before storing: "host.example:8080"
                    // becomes "host.example"; hosts without a colon pass through unchanged.
                    for (String ddns : ddnsList) {

                        String[] ddnsFix = null;

                        // drop the port part of the host
                        if (ddns.contains(":")) {
                            ddnsFix = ddns.split(":");
                            ddns = ddnsFix[0];
                        }

                        purginerList.add(ddns);
                    }

                    // Replaces the whole DDNS list; the cloud hostname is then appended separately
                    // and also supplies the device name.
                    server.setAllDdnsToList(purginerList);
                    if (!TextUtils.isEmpty(domains.getMyCloudNas())) {
                        server.addDdns(domains.getMyCloudNas());
                        server.setDeviceName(QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(domains.getMyCloudNas()));
                    }
                    // Empty strings mean "not reported", so each stored value is overwritten only
                    // by a non-empty fetched one.
                    if (domains.getExtIP().length() > 0) {
                        server.setExternalIP(domains.getExtIP());
                    }
                    if (domains.getInnerPort().length() > 0) {
                        server.setInternalHttpPort(Integer.parseInt(domains.getInnerPort()));
                    }
                    if (domains.getInnerPortSsl().length() > 0) {
                        server.setInternalHttpsPort(Integer.parseInt(domains.getInnerPortSsl()));
                    }
                    if (domains.getExternalPort().length() > 0) {
                        server.setExternalHttpPort(Integer.parseInt(domains.getExternalPort()));
                    }
                    if (domains.getExternalPortSsl().length() > 0) {
                        server.setExternalHttpsPort(Integer.parseInt(domains.getExternalPortSsl()));
                    }

                    // Carries the session's password over so the saved record can log in again.
                    if (session != null) {
                        server.setPassword(session.getPassword());
                    }
                    //clear the unknown domain ip
                    server.setUnknownDomainIP(false);
                    // The vlink ID and mapped local port come from the previously selected server,
                    // not from the fetched domain data.
                    server.setVlinkId(selServer.getVlinkId());
                    server.setMappedLocalPort( selServer.getMappedLocalPort());
                    server.setSameNasConfirmSuccess(true);
                    DebugLog.log("[QNAP]---updateServerDomainInfoToDB() updateServer DB");
                    // First save holds the domain data; the vlink port overrides below are applied
                    // afterwards and saved again.
                    serverCtrl.updateServer(serverID, server);
                    if(vlinkCtrl!=null){
                        // Only positive vlink ports replace stored ones, so a 0 from the
                        // connection info leaves the domain-derived port in place.
                        if (vlinkCtrl.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                            server.setInternalHttpPort(vlinkCtrl.getCloudDeviceConnectionInfo().getInternalPort());
                        }
                        if (vlinkCtrl.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                            server.setInternalHttpsPort(vlinkCtrl.getCloudDeviceConnectionInfo().getInternalSslPort());
                        }
                        if (vlinkCtrl.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                            server.setExternalHttpPort(vlinkCtrl.getCloudDeviceConnectionInfo().getExternalPort());
                        }
                        if (vlinkCtrl.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                            server.setExternalHttpsPort(vlinkCtrl.getCloudDeviceConnectionInfo().getExternalSslPort());
                        }
                    }

                    // The system ports mirror the internal ports as strings, and are updated only
                    // when those ports are positive.
                    if (server.getInternalHttpPort() > 0)
                        server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                    if (server.getInternalHttpsPort() > 0)
                        server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                    //update the modified time in final server object.
                    server.updateModifiedTime();
                    // Second save carries the vlink ports and the new modified time.
                    serverCtrl.updateServer(serverID, server);
                    QBW_QidController qidCtrl = QidControllerManager.getInstance(context);
                    // When cloud devices are known, a matching one is merged into the server,
                    // which is then saved under its own unique ID rather than serverID.
                    if (qidCtrl != null && qidCtrl.getCloudDeviceListCount() != 0) {
                        server = qidCtrl.updateSimilarCloudDeviceToServer(server);
                        serverCtrl.updateServer(server.getUniqueID(), server);
                    }

                }
            }
        }
    }

    /**
     * Returns a display name for the URI: content URIs ask the resolver for DISPLAY_NAME, file
     * URIs use the last path segment, and other schemes build "unknown_" plus the last segment
     * plus a timestamp. The URI must have a scheme, since it is read without a null check.
     */
    public static String getFileNameByUri(Uri uri, ContentResolver contentResolver) {
        String result;
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // An empty result or a missing or null DISPLAY_NAME column gives "unknown".
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The raw display name is used when the column exists and holds one.
                result = "unknown";
                if (column_index >= 0 && cursor.getString(column_index) != null) {
                    result = cursor.getString(column_index);
                }
            } else {
                result = "unknown";
            }
            // The cursor is closed only on this path; a null cursor from the resolver would throw
            // on moveToFirst before reaching it.
            cursor.close();
        } else if (uri.getScheme().compareTo("file") == 0) {
            return uri.getLastPathSegment().toString();
        } else {
            // The timestamp pattern has its slashes and colons replaced with dashes, giving the
            // shape yyyy-MM-dd HH-mm-ss, which has no path separators.
            Date currentDate = new Date(System.currentTimeMillis());
            String pattern = "yyyy/MM/dd HH:mm:ss";
            SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);

            return "unknown_" + uri.getLastPathSegment().toString() + "_" + dateFormatter.format(currentDate).replace("/", "-").replace(":", "-");
        }
        return result;
    }

    public static void setVideoStationAPI(VideoStationAPI api) {
        mVideoStationAPI = api;
    }

    public static VideoStationAPI getVideoStationAPI() {
        return mVideoStationAPI;
    }

    /**
     * Keeps everything up to and including the last slash: "/a/b.mp4" gives "/a/". A path with no
     * slash, or whose only slash is at index 0 such as "/b.mp4", is returned whole.
     */
    public static String getFolderPath(String path) {
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex > 0) {
            lastIndex = lastIndex + 1;
            return path.substring(0, lastIndex);
        } else {
            return path;
        }
    }

    /**
     * Returns the part after the last slash: "/a/b.mp4" gives "b.mp4". Null, empty, slash-free
     * paths and paths whose only slash is at index 0 are returned unchanged.
     */
    public static String getFileName(String path) {
        if (path != null && !path.isEmpty()) {
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex > 0) {
                lastIndex = lastIndex + 1;
                return path.substring(lastIndex, path.length());
            } else {
                return path;
            }
        } else {
            return path;
        }

    }

    public static boolean isTransferHttpServerStarted() {
        // Requires both an instance and an actively listening socket; an instance that failed to
        // start is discarded in startTransferHttpServer.
        return (mTransferHttpServer != null) && mTransferHttpServer.isHttpServerListening();
    }

    private static TransferHttpServer mTransferHttpServer = null;

    /**
     * With bWanted true, creates the server on first use and starts it on localIP, returning false
     * and discarding it on failure; with bWanted false, stops and discards any instance and always
     * returns true.
     */
    public static boolean startTransferHttpServer(Context context, boolean bWanted, String localIP) {
        if (bWanted) {
            if (mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(context);
            }

            if (mTransferHttpServer.startHttpServer(localIP)) {
                return true;
            } else {
                mTransferHttpServer = null;
            }

        } else {
            if (mTransferHttpServer != null)
                mTransferHttpServer.stopHttpServer();
            mTransferHttpServer = null;
            return true;
        }
        return false;
    }


    /**
     * Routes the URL through the local transfer server, starting it first; a null URL, a server
     * that fails to start, or a null mapping returns the URL unchanged.
     */
    public static String getUrlFromTransferHttpServer(Context context, String url, String localIP) {
        if (url != null) {
            startTransferHttpServer(context, true, localIP);
            if (mTransferHttpServer != null) {
                String turl = mTransferHttpServer.getTransferUrl(url);
                if (turl != null) {
                    return turl;
                }
            }
        }
        return url;
    }

    /**
     * One-time migration on TAS devices: the first run sets the flag and clears the folder-size
     * cap to "0"; later runs find the flag and change nothing.
     */
    public static void resetTASDownloadFolderSize(Activity activity) {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences prefs =
                    activity.getSharedPreferences("qvideo_preferences", 0);
            SharedPreferences.Editor edit = prefs.edit();
            int isReset = prefs.getInt("reset_tas_folder_size", 0);
            if (isReset == 0) {
                // The flag is committed first, then the size; each commit writes the editor's
                // pending changes at that point.
                edit.putInt("reset_tas_folder_size", 1).commit();
                edit.putString("local_folder_size", "0").commit();
            }
        }
    }

    /**
     * One-time migration on TAS devices that turns off auto login once, guarded by its own flag so
     * a later user choice is not overwritten.
     */
    public static void resetTASAutoLogin(Activity activity) {
        if (QCL_BoxServerUtil.isTASDevice()) {
            SharedPreferences prefs =
                    activity.getSharedPreferences("qvideo_preferences", 0);
            SharedPreferences.Editor edit = prefs.edit();
            int isReset = prefs.getInt("reset_tas_auto_login", 0);
            if (isReset == 0) {
                edit.putInt("reset_tas_auto_login", 1).commit();
                edit.putBoolean("auto_login", false).commit();
            }
        }
    }

    /**
     * Uses SUBTITLE_TMP_EXTENSION as the inserted marker.
     */
    public static String renameDownloadSubtitleToLocal(String filePath) {
        String subtitleExtension = CommonResource.SUBTITLE_TMP_EXTENSION;

        return renameDownloadSubtitleToLocal(filePath, subtitleExtension);
    }

    /**
     * Inserts the marker before the last extension: "/x/movie.srt" with "subtitleTmp" gives
     * "/x/movie.subtitleTmp.srt". With no dot at all, ".srt" is appended after the marker:
     * "/x/movie" gives "/x/movie.subtitleTmp.srt".
     */
    public static String renameDownloadSubtitleToLocal(String filePath, String subtitleExtension) {
        String newFilePath = "";

        DebugLog.log("renameDownloadSubtitleToLocal ori: " + filePath);

        if (filePath.lastIndexOf('.') != -1) {
            newFilePath = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());
            newFilePath = filePath.substring(0, filePath.lastIndexOf('.'))
                    + '.' + subtitleExtension + "." + newFilePath;
        } else {
            if (!filePath.endsWith(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                newFilePath = filePath + '.' + subtitleExtension + CommonResource.SUBTITLE_SRT_EXTENSTION;
            } else {
                newFilePath = filePath + '.' + subtitleExtension;
            }
        }

        DebugLog.log("renameDownloadSubtitleToLocal new: " + newFilePath);
        return newFilePath;
    }

    /**
     * Converts density-independent pixels to pixels with the display density: 16 dp at density 2.0
     * gives 32.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Returns a column count despite the variable name rowNumber; a pinned left panel takes one
     * column away in landscape only.
     */
    public static int getGridViewColumns(boolean isLandscape) {
        if (!isLandscape)
            return Constants.GRID_ROW_NUMBER_PORTRAIT;
        else {
            int rowNumber = Constants.GRID_ROW_NUMBER_LANDSCAPE;
            if (SystemConfig.PIN_THE_LEFT_PANEL)
                rowNumber = rowNumber - 1;
            return rowNumber;
        }
    }

    /**
     * A name counts as hidden when its refined form starts with '.'; null, empty or a helper
     * exception gives false.
     */
    public static boolean isHiddenFileName(String filename) {
        if (filename != null && !filename.isEmpty()) {
            try {
                final String refinedFileName = QCL_CommonFunctions.getRefinedFileName(filename);
                if (refinedFileName.startsWith(".")) { // filter file name which is starting with . char.
                    // exclude Hidden Folder accessing
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    // use for mx player
    public static int getMXPlayerInstallStatus(Context context) {
        // The _PRO package is checked first, so when both packages are installed the result is
        // MX_PLAYER_INSTALLED_STATUS_PRO.
        if (QCL_HelperUtil.isApplicationInstalled(context, PACKAGE_MX_PLAYER_PRO)) {
            return MX_PLAYER_INSTALLED_STATUS_PRO;
        } else if (QCL_HelperUtil.isApplicationInstalled(context, PACKAGE_MX_PLAYER_AD)) {
            return MX_PLAYER_INSTALLED_STATUS_AD;
        } else {
            return MX_PLAYER_INSTALLED_STATUS_NONE;
        }
    }

    /**
     * True only if every given flag overlaps the stored mask. Example: mask 3 with isSupport(1 <<
     * 1) is true; mask 1 with the same call is false. Called with no flags, it returns true.
     */
    public static boolean isSupport(@QdmsFuncBit long... supportBits) {
        for (long bit : supportBits) {
            if ((bit & qdmsFunctionBit) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the number after the first comma of a model string that contains the checked marker,
     * so "<marker>5,3" gives 3; null, no marker, no comma or a non-numeric part gives -1.
     */
    public static int getAppleTvOsVersion(String modelName) {
        int osVersion = -1;
        try {
            if (modelName != null && modelName.contains("AppleTV")) {
                String[] numbers = modelName.split(",");
                ArrayList<String> stringList = new ArrayList<>(Arrays.asList(numbers));
                if (stringList.size() >= 2) {
                    osVersion = Integer.parseInt(stringList.get(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return osVersion;
    }

    /**
     * Sets the subtitle entry from the playback device's report: no subtitle gives option -2 and
     * the disable label; an external one gives 1 for "download", 2 for "import", 7 when it
     * contains "embedded" and 0 otherwise; only an automatic one gives 8 and the device-settings
     * label. When both are reported, the entry is left unchanged.
     */
    public static void updateSubtitleInfoFromDmcPlayerStatus(Context context, SubtitleEntry subtitleEntry, QCL_DmcPlayerStatus status) {
        if (status != null && subtitleEntry != null) {
            if (status.getCurrentAutoSubtitle().isEmpty() && status.getCurrentExtSubtitle().isEmpty()) {
                subtitleEntry.setSubtitleOption(-2);
                subtitleEntry.setSubtitleName(context.getResources().getString(R.string.disable_subtitle));
            } else if (status.getCurrentAutoSubtitle().isEmpty() && !status.getCurrentExtSubtitle().isEmpty()) {
                String dlnaSubtitleOption = status.getCurrentExtSubtitle();
                if (dlnaSubtitleOption.equals("download")) {
                    subtitleEntry.setSubtitleOption(1);
                } else if (dlnaSubtitleOption.equals("import")) {
                    subtitleEntry.setSubtitleOption(2);
                } else if (dlnaSubtitleOption.contains("embedded")) {
                    subtitleEntry.setSubtitleOption(7);
                } else {
                    subtitleEntry.setSubtitleOption(0);
                }

                subtitleEntry.setSubtitleName(status.getCurrentExtSubtitle());
            } else if (!status.getCurrentAutoSubtitle().isEmpty() && status.getCurrentExtSubtitle().isEmpty()) {
                subtitleEntry.setSubtitleOption(8);
                subtitleEntry.setSubtitleName(context.getResources().getString(R.string.multizone_subtitle_settings_of_device));
            }
        }
    }

    /**
     * Joins the app version and build number with a dot, so "x" and "y" give "x.y"; a null session
     * or any exception gives "".
     */
    public static String getStationVersion(QCL_Session session) {
        if (session == null) {
            return "";
        }

        try {
            return session.getNASAppVersion() + "." + session.getExtraInfo(SESSION_EXTRA_INFO_APP_BUILD_NUM);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return "";
    }

    // maps a subtitle spinner option to the subtitle entry option
    public static int transferToSubtitleEntryType(int spinnerOption) {
        // Options 0, 1 and 2 keep their values, 100 becomes 7 (the code
        // updateSubtitleInfoFromDmcPlayerStatus uses for embedded subtitles), and anything else
        // gives -1.
        switch (spinnerOption) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 100:
                return 7;
            default:
                return -1;
        }
    }

    public static boolean isAudioSupport(VideoEntry entry) {
        // todo check audioCodec
        return true;
    }

    /**
     * Builds the fast-scroll bubble text for a list item, where video_info_type picks the field.
     * Unmatched types return "", TV show items get "" for every date, duration and rating case,
     * and " " marks a missing or unparsable value.
     */
    public static String getFastScrollPopupText(Object tag, int video_info_type) {
        String returnString = "";
        switch (video_info_type) {
            // Date strings without '-' are epoch seconds and are multiplied by 1000 to get the
            // milliseconds the formatter expects; strings with '-' are parsed as full date-time
            // text.
            case 0: // date
                try {
                    if (tag instanceof VideoEntry) {
                        String tagDate = ((VideoEntry) tag).getDateTime();
                        if (!TextUtils.isEmpty(tagDate)) {
                            if(!tagDate.contains("-")){
                                long dateLong = Long.valueOf(tagDate) * 1000;
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            }else {
                                long dateLong = Utils.convertStringFullTimeToLong(tagDate);

                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            }
                        } else {
                            returnString = " ";
                        }
                    } else if (tag instanceof TVshowEntry) {
                        returnString = "";
                    } else {
                        returnString = " ";
                    }
                } catch (NumberFormatException e) {
                    // handle your exception
                    e.printStackTrace();
                    returnString = " ";
                } catch (Exception e) {
                    // handle any other exception that might occur
                    e.printStackTrace();
                    returnString = "";
                }
                break;
            // Same handling as case 0, reading the time the entry was added to the database.
            case 2: // added to database time
                try {
                    if (tag instanceof VideoEntry) {
                        String tagDate = ((VideoEntry) tag).getAddToDbTime();
                        if (!TextUtils.isEmpty(tagDate)) {
                            if (!tagDate.contains("-")) {
                                long dateLong = Long.valueOf(tagDate) * 1000;
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            } else {
                                long dateLong = Utils.convertStringFullTimeToLong(tagDate);
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            }
                        } else {
                            returnString = " ";
                        }
                    } else if (tag instanceof TVshowEntry) {
                        returnString = "";
                    } else {
                        returnString = " ";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    returnString = " ";
                } catch (Exception e) {
                    e.printStackTrace();
                    returnString = "";
                }
                break;
            // Same conversion as case 0 on the creation date; this case also handles collection
            // entries.
            case 3: // create date
                try {
                    if (tag instanceof VideoEntry) {
                        String tagDate = ((VideoEntry) tag).getDateCreated();
                        if (!TextUtils.isEmpty(tagDate)) {
                            if (!tagDate.contains("-")) {
                                long dateLong = Long.valueOf(tagDate) * 1000;
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            } else {
                                long dateLong = Utils.convertStringFullTimeToLong(tagDate);
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            }
                        } else {
                            returnString = " ";
                        }
                    } else if (tag instanceof TVshowEntry) {
                        returnString = "";
                    } else if (tag instanceof VideoCollectionEntry) {
                        String tagDate = ((VideoCollectionEntry) tag).getDateCreated();
                        if (!TextUtils.isEmpty(tagDate)) {
                            if (!tagDate.contains("-")) {
                                long dateLong = Long.valueOf(tagDate) * 1000;
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            } else {
                                long dateLong = Utils.convertStringFullTimeToLong(tagDate);
                                returnString = Utils.convertTimeOfYearAndMonth(dateLong);
                            }
                        } else {
                            returnString = " ";
                        }
                    } else {
                        returnString = " ";
                    }
                } catch (NumberFormatException e) {
                    // handle your exception
                    e.printStackTrace();
                    returnString = " ";
                } catch (Exception e) {
                    // handle any other exception that might occur
                    e.printStackTrace();
                    returnString = "";
                }
                break;
            // Duration is parsed as an int and formatted by Utils.convertDuration; non-numeric
            // text gives " ".
            case 11: // duration
                try {
                    if (tag instanceof VideoEntry) {
                        String tagDuration = ((VideoEntry) tag).getDuration();
                        if (!TextUtils.isEmpty(tagDuration)) {
                            returnString = Utils.convertDuration(Integer.parseInt(tagDuration));
                        } else {
                            returnString = " ";
                        }
                    } else if (tag instanceof TVshowEntry) {
                        returnString = "";
                    } else {
                        returnString = " ";
                    }
                } catch (NumberFormatException e) {
                    // handle your exception
                    e.printStackTrace();
                    returnString = " ";
                } catch (Exception e) {
                    // handle any other exception that might occur
                    e.printStackTrace();
                    returnString = "";
                }
                break;
            // Both name cases show the first character of the title; an empty or null title throws
            // inside the try and gives " ".
            case 1: // name
            case 16: // file name
                try {
                    if (tag instanceof VideoEntry) {
                        returnString = ((VideoEntry) tag).getPictureTitle().substring(0, 1);
                    } else if (tag instanceof TVshowEntry) {
                        returnString = ((TVshowEntry) tag).getTvName().substring(0, 1);
                    } else if (tag instanceof VideoCollectionEntry) {
                        returnString = ((VideoCollectionEntry) tag).getCollectionTitle().substring(0, 1);
                    } else {
                        returnString = " ";
                    }
                } catch (Exception e) {
                    // handle any other exception that might occur
                    e.printStackTrace();
                    returnString = " ";
                }
                break;

            // Ratings are divided by 20 with integer division: 60 gives "3", 50 gives "2", and 0
            // or less gives "0".
            case 6: // rating
                try {
                    if (tag instanceof VideoEntry) {
                        int count = ((VideoEntry) tag).getRating();
                        if (count > 0)
                            returnString = String.valueOf(count/20);
                        else
                            returnString = "0";
                    } else if (tag instanceof TVshowEntry) {
                        returnString = "";
                    } else {
                        returnString = "0"; // when tag has some problem, rating will be zero
                    }
                } catch (Exception e) {
                    // handle any other exception that might occur
                    e.printStackTrace();
                    returnString = "0";
                }
                break;

            default:
                break;
        }

        return returnString;
    }

    /**
     * Copies the volume fields into a new pool item; if reading volumeDetail throws, the partly
     * filled item is returned, and for a null argument it has only its type set.
     */
    public static QBU_UserHomeFolderVolumePoolItem convertVolumeItem (VSVolumeInfo.volumeDetail volumeDetail){
        QBU_UserHomeFolderVolumePoolItem itemObj = new QBU_UserHomeFolderVolumePoolItem();
        try {
            itemObj.type = QBU_UserHomeFolderVolumePoolItem.TYPE_VOLUME;
            itemObj.volumeLabel = volumeDetail.volumeLabel;
            itemObj.volumeValue = volumeDetail.volumeValue;
            itemObj.is_default_volume = volumeDetail.is_default_volume;
            itemObj.FolderCounter = volumeDetail.FolderCounter;
            itemObj.freeSize = volumeDetail.freeSize;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return itemObj;
    }

    /**
     * Copies pool ID and capacity into a new item; on an exception the partly filled item is still
     * returned.
     */
    public static QBU_UserHomeFolderVolumePoolItem convertPoolItem (VSVolumeInfo.poolDetail poolDetail){
        QBU_UserHomeFolderVolumePoolItem itemObj = new QBU_UserHomeFolderVolumePoolItem();
        try {
            itemObj.type = QBU_UserHomeFolderVolumePoolItem.TYPE_POOL;
            itemObj.poolID = poolDetail.poolID;
            itemObj.capacity_bytes = poolDetail.capacity_bytes;
            itemObj.freesize_bytes = poolDetail.freesize_bytes;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return itemObj;
    }
    public static boolean isH265File(String codec) {
        if (TextUtils.isEmpty(codec)) { // use for H265, this function is only for check out H265 or not, not do the other thing.
            return false;
        } else {
            // Matches "HEVC" without regard to case; any other codec string is false.
            if (codec.equalsIgnoreCase("HEVC")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * resId is a theme attribute, resolved through the current theme, and the resulting dimension
     * is converted to pixels with the default display's metrics.
     */
    public static float getItemHeight(Context context, int resId){
        TypedValue typedValue = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();
        context.getTheme().resolveAttribute(resId, typedValue, true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return TypedValue.complexToDimension(typedValue.data, metrics);
    }

    /**
     * Posts the toast to the Activity's UI thread, so it can be called from any thread; failures
     * are only logged.
     */
    public static void toastMessage(final Activity mActivity, final String message, final int duration){
        try{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, message, duration).show();
                }
            });
        }catch(Exception ex){
            DebugLog.log(ex);
        }

    }

    /**
     * Activities go through the UI-thread overload; any other Context shows the toast directly, so
     * the caller must already be on a thread with a Looper.
     */
    public static void toastMessage(Context mContext, final String message, final int duration){
        try{
            if(mContext instanceof Activity){
                toastMessage((Activity)mContext, message, duration);
            }else {
                Toast.makeText(mContext, message, duration).show();
            }
        }catch(Exception ex){
            DebugLog.log(ex);
        }

    }

    /**
     * Handles the folder picker result: the chosen tree URI is turned into an absolute path, and
     * only the permission target folder is accepted, saved as the download path and given
     * persisted access. Otherwise the user is told which folder is needed and the listener
     * receives "". Null context or activity returns without calling the listener.
     */
    public static void downloadFolderPermissionActivityResult(Context mContext, Activity
            mActivity, DownloadFolderPermissionListener listener, int requestCode, int
                                                                      resultCode, Intent data){
        String pathString = "";
        if(mContext == null || mActivity == null) return;
        try {
            pathString =
                    QCL_SAFFunc.getAbsolutePath(mContext, data.getData(), true);
            pathString = QBW_ChooseFolderWithPermission.formatDir(pathString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder
                (pathString)) {
            toastMessage(mContext,
                    mContext.getString
                            (R.string.permission_need_access_permission, pathString), Toast
                            .LENGTH_SHORT);
            QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(mContext, pathString);
            QBW_ChooseFolderWithPermission
                    .shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, data);
        } else {
            pathString = "";
            toastMessage(mContext,
                    mContext.getString(R.string.permission_folder_not_get,
                            QBW_ChooseFolderWithPermission.getPermissionChooseFolder()),
                    Toast.LENGTH_LONG);
        }

        if(listener!=null)
            listener.afterGetDownloadPermission(pathString);
    }


    /** according to resolutionSetting to determine preferenceVideoResolution
     * */
    public static void checkResolutionSetting(Context mContext){
        // Migration for a missing resolution setting: "-500" is the default returned when the key
        // is absent, so the branch runs only when no setting is stored or it holds that same
        // value.
        try{
            SharedPreferences prefs = mContext.getSharedPreferences("qvideo_preferences", 0);
            String resolutionSetting = prefs.getString("resolution_settings", "-500");
            if(resolutionSetting.equals("-500")){

                int tempVideoResolution = prefs.getInt("video_playback_resolution", 0);
                int preferenceVideoResolution = 999;
                int rememberVideoResolution = prefs.getInt("remember_video_playback_resolution", 0);

                DebugLog.log(" rememberVideoResolution : " + rememberVideoResolution);
                DebugLog.log(" preferenceVideoResolution : " + preferenceVideoResolution);

                SharedPreferences.Editor edit = prefs.edit();
                String valueString = String.valueOf(preferenceVideoResolution);
                DebugLog.log(" valueString : " + valueString);
                // With remembering off (0) the preferred value 999 is stored; with 1 the last
                // playback resolution is carried over; any other value also stores 999.
                if(rememberVideoResolution == 0){
                    edit.putString("resolution_settings", valueString).commit();
                }else{
                    edit.putString("resolution_settings", String.valueOf(rememberVideoResolution == 1 ? tempVideoResolution : preferenceVideoResolution)).commit();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Convenience overload with an empty session ID and no re-login.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String serverIP, QCL_Server server){
        return generateQtsHttpServerInfo(serverIP, "", false, server);
    }

    /**
     * Builds the HTTP server info from the server's credentials with the host name converted to an
     * IP; the remember flag follows a stored "1", and a non-empty token is copied. Any exception
     * returns null, so callers must check the result.
     */
    public static QtsHttpServerInfo generateQtsHttpServerInfo(String serverIP, String sid, boolean isDoRelogin, QCL_Server server){

        QtsHttpServerInfo httpServerInfo = null;
        try {
            httpServerInfo = new QtsHttpServerInfo(
                    QCL_BoxServerUtil.transferHostNameToIP(serverIP),
                    server.getUsername(),
                    server.getPassword(),
                    server.isSSL(),
                    sid,
                    server.getUniqueID(),
                    server.isSslCertificatePass(),
                    isDoRelogin
            );
            if (server.getDoRememberPassword().equals("1"))
                httpServerInfo.setRemember(true);
            if (!TextUtils.isEmpty(server.getQtoken())) {
                httpServerInfo.setQtoken(server.getQtoken());
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        return httpServerInfo;
    }

    public static QtsHttpServer generateQtsHttpServer(Context context, QtsHttpServerInfo httpServerInfo, QCL_Server server, String host, String port, VlinkController1_1 vlinkCtrl) {
        QtsHttpServer httpController = new QtsHttpServer(httpServerInfo, context);
        try{
            if (server.isSSL()) {
                httpController.setSystemSSLPortNum(Integer.valueOf(port));
            } else {
                httpController.setSystemPortNum(Integer.valueOf(port));
            }
            String xForwardFor = host.equalsIgnoreCase("127.0.0.1") && vlinkCtrl != null && vlinkCtrl.getCloudDeviceConnectionInfo() != null ? vlinkCtrl.getCloudDeviceConnectionInfo().getClientPublicIp() : "";
            httpController.setXForwardIp(xForwardFor);
            httpController.setTimeout( host.equals("127.0.0.1") ? 120000 :  30000);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return httpController;
    }

    /**
     * on selects show or close and is unboxed on the UI thread, so it must not be null; closing
     * dismisses whatever dialog QBU_DialogMgr currently holds, not only a progress dialog.
     */
    public static void showCustomProgressDialog(Activity activity, Boolean on, QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback) {
        if (activity != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (on) {
                            QBU_DialogManagerV2.showColorfulProgressDialog(activity, onDialogInstCallback);
                        } else {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean containMyQNAPCloudPathChina(String tutkPath){
        // True when the path contains either of the two domain suffixes checked here; a null path
        // throws NullPointerException.
        return tutkPath.contains(".myqnapcloud.cn") || tutkPath.contains(".alpha-myqnapcloud.cn");
    }

    /**
     * On Android 13 (API 33) and later this is the POST_NOTIFICATIONS runtime permission; earlier
     * versions ask the helper whether notifications are enabled.
     */
    public static boolean hasPushNotifyPermission(Context context){
        if(context == null) return false;
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return QCL_NotificationHelper.isNotificationPermissionEnable(context);
        }
    }

    /**
     * Works only for QBU_Toolbar activities; for any other activity nothing happens and the
     * callback is never called.
     */
    public static void checkPushNotifyPermission(Activity activity, boolean isIgnoreDeniedDialog, final PermissionCallback callback){
        if(activity instanceof QBU_Toolbar){
            QBU_Toolbar qbu_toolbar = (QBU_Toolbar) activity;
            qbu_toolbar.setQbuDynamicPermission(new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if (callback != null) {
                        callback.checkPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissionCodes) {
                    if (!isIgnoreDeniedDialog) {
                        Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        callback.checkPermissionStatus(false);
                    }
                }

                @Override
                public boolean ignoreDeniedDialog() {
                    return isIgnoreDeniedDialog;
                }
            }));
            // On older versions the callback fires only when notifications are already enabled;
            // when they are disabled no request is made and no callback is made.
            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                qbu_toolbar.getQbuDynamicPermission().checkPermission(220);
            }else{
                if(QCL_NotificationHelper.isNotificationPermissionEnable(activity)){
                    if (callback != null) {
                        callback.checkPermissionStatus(true);
                    }
                }
            }
        }
    }

    /**
     * Installs a permission handler on a QBU_Toolbar activity and requests storage access; grant
     * and denial both reach the callback, and denial also shows a toast through the application
     * context. Other activities get no request and no callback.
     */
    public static void checkStoragePermission(Activity activity, final PermissionCallback callback){
        Context context = activity.getApplicationContext();
        if(activity instanceof QBU_Toolbar){
            QBU_Toolbar qbu_toolbar = (QBU_Toolbar) activity;
            qbu_toolbar.setQbuDynamicPermission(new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if (callback != null) {
                        callback.checkPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissionCodes) {
                    if (callback != null) {
                        callback.checkPermissionStatus(false);
                    }
                    Toast.makeText(context, context.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }
            }));
            // Android 13 and later take a list of permission codes, while older versions use the
            // four-argument check with null extras.
            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                qbu_toolbar.getQbuDynamicPermission().checkPermission(new ArrayList<Integer>(){{
                    add(250);
                }});
            }else{
                qbu_toolbar.getQbuDynamicPermission().checkPermission(200, null, null, null);
            }
        }
    }

    /**
     * Despite its name, fileId is a file path: it is first resolved to a MediaStore video ID, then
     * the thumbnail table is searched by that ID. "" means no video or thumbnail was found.
     */
    public static String getThumbnailPathForLocalFile(Activity context, String fileId) {
        long fileIdTemp = getFileId(context, fileId);

        String path = "";
        ContentResolver cr = context.getContentResolver();
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        // Safe to concatenate because the ID is a long from getFileId, not caller text.
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileIdTemp;
        Cursor cursor = null;
        if (fileIdTemp != -1) {
            try {
                cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                        selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Looks up the video's MediaStore _ID by its DATA path, bound as a selection argument; -1
     * means not found or the query failed.
     */
    private static long getFileId(Context mContext, String filePath) {
        long returnId = -1;
        Cursor cursor = null;
        try {
            cursor =
                    mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Video.Media._ID},
                            MediaStore.Video.Media.DATA + "=?",
                            new String[] {filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idindex = cursor.getColumnIndex(MediaStore.Video.Media._ID);

                // The ID is read with getInt, so values beyond the int range would be truncated
                // before widening to long.
                returnId = cursor.getInt(idindex); // get video id from MediaStore.

                cursor.close();
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnId;
    }

    /**
     * Creates the parent "Qvideo" folder before its "localfolder" child, then the temp directory;
     * any failure is printed and the rest is skipped.
     */
    public static void createDownloadFolder(Context context) {
        if (context != null) {
            try {
                FileController.mkdir(context, "Qvideo");
                FileController.mkdir(context, "Qvideo" + "/" + "localfolder");
                FileController.createTempDirectory(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
