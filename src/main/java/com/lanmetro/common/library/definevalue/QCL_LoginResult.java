package com.lanmetro.common.library.definevalue;

/**
 * Login outcome codes as plain int constants. Declaration order does not follow numeric order.
 * These numbers overlap the event codes in QCL_CommandResult (for example, 81 here equals 0x51
 * there), so a value only means something together with the class it came from.
 */
public class QCL_LoginResult {
    /**
     * 0 is the only success value among the LOGIN_ codes; every other LOGIN_ value is nonzero.
     */
    public static final int LOGIN_SUCCESS =	                0 ;	//login OK
    public static final int LOGIN_NO_NETWORK =              1;	//No network
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED= 2;	//network error: cannot connect to server
    public static final int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD =	 3;	//Username or password wrong
    public static final int LOGIN_SETREQUEST_EOFEXCEPTION =	4;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_TUTK_EOFEXCEPTION =	5;
    public static final int LOGIN_CANCELLED = 6;
    public static final int LOGIN_CHECK_MAC0_FAILED =	7;	//Verify MAC address failed
    public static final int LOGIN_NAS_NOT_FOUND =	8;	//Cannot find your NAS
    public static final int LOGIN_USER_NOT_FOUND =	9;	//Cannot find your local account
    public static final int LOGIN_SHOW_SELECT_DLG =	10;	//show select dialog
    public static final int LOGIN_NAS_FW_ERROR =	11;	//NAS firmware error
    public static final int LOGIN_MAC0_ERROR =	12;
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_ADMIN =	13;	//File Station can not be enabled. Please log in as admin to enable this feature.
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN =	14;	//File Station can not be enabled. Please log in as User of QNAP NAS.
    public static final int LOGIN_FILE_STATION_NO_PERMISSION =	15;
    public static final int LOGIN_PHOTO_STATION_PERMISSION_DENY =	16;
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_ADMIN =17 ;	//Photo Station can not be enabled. Please log in as admin to enable this feature.
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_NO_ADMIN =	18;	//Photo Station can not be enabled. Please log in as User of QNAP NAS.
    public static final int LOGIN_PHOTO_STATION_NO_PERMISSION =	19;	//Your user account does not have the permission to use Photo Station.
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_ADMIN =	20;//Music Station can not be enabled. Please log in as admin to enable this feature.
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_NO_ADMIN = 21;
    public static final int LOGIN_MUSIC_STATION_NO_PERMISSION = 22;
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_ADMIN = 23;	//Web Server can not be enabled. Please log in as admin to enable this feature.
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_NO_ADMIN = 24; //Web Server can not be enabled. Please log in as User of QNAP NAS.
    public static final int LOGIN_NOT_SUPPORT_MAX_APPVERSION =25;
    /**
     * Values jump from 25 to 32 here, so 26 to 31 are unused in this class.
     */
    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_ADMIN =32;	//Video Station can not be enabled. Please log in as admin to enable this feature.
    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_NO_ADMIN =33;	//Video Station can not be enabled. Please log in as User of QNAP NAS.
    public static final int LOGIN_VIDEO_STATION_NO_PERMISSION =34	;
    public static final int LOGIN_VIDEO_STATION_NOT_INSTALL =35;//Video Station not install.
    public static final int LOGIN_PHOTO_STATION_NOT_INSTALL =36;//Photo Station not install.
    public static final int LOGIN_MUSIC_STATION_NOT_INSTALL =37;//Music Station not install.
    public static final int LOGIN_STATION_NOT_ENABLE =38;	//Specify service not enable
    public static final int LOGIN_QGENIE_GUEST_NO_PERMISSION =39;	//Qgenie guest has no permission
    public static final int LOGIN_QMANAGER_NO_PERMISSION =40	;
    public static final int LOGIN_CERTIFICATE_EXCEPTION =41;// Cant get certificate from server
    public static final int LOGIN_DOWNLOAD_STATION_NO_PERMISSION =42;	//Your user account does not have the permission to use Download Station.
    public static final int LOGIN_DOWNLOAD_STATION_NOT_INSTALL =43;	//Download Station not install.
    /**
     * This block runs from 48 to 51 but is declared in descending order. 44 to 47 are unused.
     */
    public static final int LOGIN_QSYNC_STATION_NOT_ENABLE_ADMIN =51;	//Qsync Station can not be enabled. Please log in as administrator to enable Qsync Station.
    public static final int LOGIN_TWO_STEP_VERIFICATION_HAVE_REACHED_MAXIMUM =50;//Have reached maximum
    public static final int LOGIN_NEED_TWO_STEP_VERIFICATION =49;//QID account need Two step verification.
    public static final int LOGIN_CONNECT_TIMEOUT =48;
    public static final int LOGIN_NOT_QSYNC_USER = 52;
    public static final int LOGIN_USER_NOT_EXIST = 53;//not exist
    public static final int LOGIN_QSYNC_INIT_FAILURE = 54;
    public static final int LOGIN_HOME_FOLDER_DISABLED = 55;
    public static final int LOGIN_QSYNC_DEVICE_BLOCKED = 56;
    public static final int LOGIN_QSYNC_DEVICE_WIPED = 57;
    public static final int LOGIN_FORCE_HTTPS_REDIRECT = 58;
    public static final int LOGIN_APP_VERSION_NOT_COMPATIBLE_WITH_THE_FIRMWARE = 59;
    public static final int LOGIN_NAS_ACCOUNT_AUTHENTICATION_FAILED = 60;
    public static final int LOGIN_NAS_FIRMWARE_NOT_COMPATIBLE_WITH_APP_VERSION = 61;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_CONTINUE = 62;
    public static final int LOGIN_WAITING_STATION_ENABLE = 63;

    /**
     * URL_STATUS_ codes share the number space with LOGIN_ codes. 64 to 71 belong to URL_STATUS_,
     * and LOGIN_ resumes at 72.
     */
    public static final int URL_STATUS_SUCCESS_HAS_RESPONSE = 64;
    public static final int URL_STATUS_FAIL_INVALID_CERTIFICATE = 65;
    public static final int URL_STATUS_FAIL_TIMEOUT = 66;
    public static final int URL_STATUS_FAIL_RESPONSE_ERROR = 67;
    public static final int URL_STATUS_SUCCESS_INVALID_CERTIFICATE_NAME = 68;
    public static final int URL_STATUS_SUCCESS_WHITELIST = 69;
    public static final int URL_STATUS_FAIL_CONNECTION_EXCEPTION = 70;
    public static final int URL_STATUS_FAIL_SKIP = 71;
    public static final int LOGIN_MEDIALIB_NOT_ENABLE = 72;
    public static final int LOGIN_ES_NAS_FW_ERROR = 73;
    public static final int LOGIN_NEED_STATION_RELOGIN = 74;

    /**
     * A second URL_STATUS_ and LOGIN_ range starts at 128, after an unused gap from 121 to 127.
     */
    public static final int URL_STATUS_FAIL_SSL_REDIRECT_ERROR = 128;
    public static final int LOGIN_SSL_REDIRECT_ERROR = 129;
    public static final int LOGIN_VOLUME_READ_DELETABLE = 130;
    public static final int LOGIN_QSYNCPRO_VERSION_NOT_COMPATIBLE_WITH_THE_QPKG = 131;
    public static final int LOGIN_QSTCLOUD_LICENSE_INVALID = 132;
    public static final int LOGIN_HBS_BACKUPING_RESTORING = 133;
    public static final int LOGIN_QVIDEO_QPKG_VERSION_ERROR = 134;
    public static final int LOGIN_NEED_SETUP_TWO_STEP_VERIFICATION = 135;
    public static final int LOGIN_QVRPRO_NOT_INSTALL = 136;
    public static final int LOGIN_QVRPRO_NOT_ENABLE = 137;
    /**
     * 138 to 143 are unused, so this group restarts at 144.
     */
    public static final int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD_NO_CUID = 144;
    public static final int LOGIN_QUERY_INSTALL_STATION_NO_NETWORK = 145;
    public static final int LOGIN_PRECONDITION_INVALID = 146;

    /**
     * Generic station codes from 112 to 120, not tied to one named station. They sit beside
     * per-station variants such as LOGIN_VIDEO_STATION_NOT_INSTALL (35). They are declared 115
     * down to 112, then 116 upward.
     */
    public static final int LOGIN_STATION_NOT_INSTALL = 115;
    public static final int LOGIN_STATION_NO_PERMISSION = 114;
    public static final int LOGIN_STATION_NOT_ENABLE_NO_ADMIN = 113;
    public static final int LOGIN_STATION_NOT_ENABLE_ADMIN = 112;
    public static final int LOGIN_STATION_NOT_ENABLE_OR_INSTALL = 116;
    public static final int LOGIN_STATION_INSTALLING = 117;
    public static final int LOGIN_STATION_INSTALL_FAILED = 118;
    public static final int LOGIN_STATION_ENABLE_FAILED = 119;
    public static final int LOGIN_STATION_NO_CONTENT_RESOURCE_ADDED = 120;

    /**
     * Per-station install and enable codes from 81 to 89, then 96 to 101. 90 to 95 are unused.
     */
    public static final int LOGIN_QMAIL_AGENT_NOT_INSTALL = 81;
    public static final int LOGIN_QMAIL_AGENT_NOT_ENABLE_NO_ADMIN = 82;
    public static final int LOGIN_QMAIL_AGENT_NOT_ENABLE_ADMIN = 83;
    public static final int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_ADMIN = 84;
    public static final int LOGIN_DOWNLOAD_STATION_NOT_ENABLE_NO_ADMIN = 85;
    public static final int LOGIN_CONFIRM_NEED_TWO_STEP_VERIFICATION = 86;
    public static final int LOGIN_VIDEO_STATION_INSTALLING = 87;
    public static final int LOGIN_DOWNLOAD_STATION_INSTALLING = 88;
    public static final int LOGIN_QMAIL_AGENT_INSTALLING = 89;
    public static final int LOGIN_QID_EXPIRE_ERROR = 96;
    public static final int LOGIN_PHOTO_STATION_INSTALLING = 97;
    public static final int LOGIN_RECOMMEND_LOGIN_QID = 97;
    public static final int LOGIN_MUSIC_STATION_INSTALLING =98;
    public static final int LOGIN_QSYNC_STATION_INSTALLING =99;
    public static final int LOGIN_QSYNC_STATION_NOT_INSTALL =100;
    public static final int LOGIN_QSYNC_STATION_NOT_ENABLE_NO_ADMIN =101;

    /**
     * 261 is above 255, so unlike every other code here it does not fit in one unsigned byte.
     */
    public static final int LOGIN_SECURITY_NEED_UI_INPUT = 261;
    public QCL_LoginResult() {

    }
}
