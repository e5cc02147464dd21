/*
 * Holds the integer result codes and dotted firmware and app version thresholds used across login
 * and station features, plus the helpers that compare two version strings. validNASFWversion
 * normalises both arguments with extractNumericNASFirmwareVersion and passes them to
 * validAPPversion, which normalises them again with extractNumericToThreeVersion into three dotted
 * parts and compares them part by part as integers. No state is kept, and the public methods catch
 * and log exceptions rather than passing them on.
 */
package com.zendavel.common.errorhandling;

import com.zendavel.debugtools.DebugLog;

public class ErrorCode {

    /**
     * Event result codes fill the contiguous range 80 to 103, apart from the login codes (0 to 50)
     * and the URL status codes (64 to 70), so a value from one of these three groups never equals
     * a constant of another.
     */
    public static final int EVENT_RESULT_NONE = 80;
    public static final int EVENT_RESULT_OK = 81;
    public static final int EVENT_PRECONDITION_INVALID = 82;
    public static final int EVENT_RESULT_ERROR = 83;
    public static final int EVENT_CONNECTION_TIMEOUT = 84;
    public static final int EVENT_NETWORK_DISCONNECTED = 85;

    public static final int EVENT_XML_PARSING_ERROR = 86;
    public static final int EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS = 87;
    public static final int EVENT_UNEXCEPTED_EXCEPTION = 88;
    public static final int EVENT_RESULT_FAILED = 89;
    public static final int EVENT_PARAMETER_INVALID = 90;
    public static final int EVENT_COMMAND_EXECUTION_RESULT_NOT_EXPECTED_WHEN_CONNECTION_SUCCESS = 91;
    public static final int EVENT_UNEXCEPTED_RESULT = 92;
    public static final int EVENT_UNSUPPORTED_ENCODING_EXCEPTION = 93;
    public static final int EVENT_RESULT_CANCEL = 94;
    public static final int EVENT_FIRMWARE_NOT_SUPPORTED = 95;
    public static final int EVENT_UNEXCEPTED_IOEXCEPTION = 96;
    public static final int EVENT_CONNECTION_FILE_NOT_FOUND = 97;
    public static final int EVENT_UNEXCEPTED_SOCKETEXCEPTION = 98;
    public static final int EVENT_UNEXCEPTED_UNSUPPORTEDENCODINGEXCEPTION = 99;
    public static final int EVENT_OUTOF_MAX_NUMBER = 100;
    public static final int EVENT_UNEXCEPTED_EOFEXCEPTION = 101;
    public static final int EVENT_CERTIFICATE_EXCEPTION = 102;
    public static final int EVENT_CONNECTION_EXCEPTION = 103;

    /**
     * Login codes run 0 to 25, then 32 to 41, then 48 to 50; values 26 to 31 and 42 to 47 have no
     * constant here. LOGIN_SUCCESS shares the value 0 with HTTP_STATUS_CODE_NONE, so an int
     * holding 0 does not by itself tell which group it came from.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_NO_NETWORK = 1;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED = 2;
    public static final int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD = 3;
    public static final int LOGIN_SETREQUEST_EOFEXCEPTION = 4;
    public static final int LOGIN_CONNECT_TO_SERVER_FAILED_TUTK_EOFEXCEPTION = 5;
    public static final int LOGIN_CANCELLED = 6;
    public static final int LOGIN_CHECK_MAC0_FAILED = 7;
    public static final int LOGIN_NAS_NOT_FOUND = 8;
    public static final int LOGIN_USER_NOT_FOUND = 9;
    public static final int LOGIN_SHOW_SELECT_DLG = 10;
    public static final int LOGIN_NAS_FW_ERROR = 11;
    public static final int LOGIN_MAC0_ERROR = 12;
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_ADMIN = 13;
    public static final int LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN = 14;
    public static final int LOGIN_FILE_STATION_NO_PERMISSION = 15;
    public static final int LOGIN_PHOTO_STATION_PERMISSION_DENY = 16;
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_ADMIN = 17;
    public static final int LOGIN_PHOTO_STATION_NOT_ENABLE_NO_ADMIN = 18;
    public static final int LOGIN_PHOTO_STATION_NO_PERMISSION = 19;
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_ADMIN = 20;
    public static final int LOGIN_MUSIC_STATION_NOT_ENABLE_NO_ADMIN = 21;
    public static final int LOGIN_MUSIC_STATION_NO_PERMISSION = 22;
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_ADMIN = 23;
    public static final int LOGIN_WEB_SERVER_NOT_ENABLE_NO_ADMIN = 24;

    public static final int LOGIN_NOT_SUPPORT_MAX_APPVERSION = 25;

    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_ADMIN = 32;
    public static final int LOGIN_VIDEO_STATION_NOT_ENABLE_NO_ADMIN = 33;
    public static final int LOGIN_VIDEO_STATION_NO_PERMISSION = 34;
    public static final int LOGIN_VIDEO_STATION_NOT_INSTALL = 35;

    public static final int LOGIN_PHOTO_STATION_NOT_INSTALL = 36;
    public static final int LOGIN_MUSIC_STATION_NOT_INSTALL = 37;

    public static final int LOGIN_STATION_NOT_ENABLE = 38;
    public static final int LOGIN_QGENIE_GUEST_NO_PERMISSION = 39;
    public static final int LOGIN_QMANAGER_NO_PERMISSION = 40;
    public static final int LOGIN_CERTIFICATE_EXCEPTION = 41;
    public static final int LOGIN_CONNECT_TIMEOUT = 48;


    // Two step verification
    public static final int LOGIN_NEED_TWO_STEP_VERIFICATION = 49; // need 2 step verification.
    public static final int LOGIN_TWO_STEP_VERIFICATION_HAVE_REACHED_MAXIMUM = 50; // 2 step verification has reached its limit.

    /**
     * From here on the strings are dotted version thresholds, not result codes, in the form the
     * comparison helpers below take as checkFW or checkVersion; for example
     * LOGIN_QMUSIC_APPVERSION_MAX_LIMIT, "6.0", becomes "6.0.0" in extractNumericToThreeVersion.
     */
    public static final String LOGIN_QFILE_PREMISSION = "3.8.0";

    public static final String LOGIN_QFILE_FW_LIMIT = "3.6.1";
    public static final String LOGIN_QMANAGER_FW_LIMIT = "3.6.1";
    public static final String LOGIN_QPHOTO_FW_LIMIT = "4.0.0";
    public static final String LOGIN_QPHOTOLITE_FW_LIMIT = "3.8.0";
    public static final String LOGIN_QMUSIC_FW_LIMIT = "3.8.1";
    public static final String LOGIN_QVIDEO_FW_LIMIT = "4.1.0";
    public static final String LOGIN_QMUSIC_APPVERSION_MAX_LIMIT = "6.0";

    /**
     * Product values use only the hex digit at 0x1000000 and above, while the STATION values use
     * only the digit at 0x10000, so one of each can be added without the two overlapping.
     */
    public static final int PRODUCT_QFILE = 0x1000000;
    public static final int PRODUCT_QMANAGER = 0x2000000;
    public static final int PRODUCT_QPHOTO = 0x5000000;
    public static final int PRODUCT_QMUSIC = 0x4000000;
    public static final int PRODUCT_QMOBILE = 0x3000000;

    public static final int STATION_PHOTO = 0x10000;
    public static final int STATION_VIDEO = 0x20000;
    public static final int STATION_MUSIC = 0x30000;
    public static final int STATION_FILE = 0x40000;

    public static final String FILE_STATION_SEARCH_FW_LIMIT = "4.0.0";

    public static final String FILE_STATION_VIDEO_STREAMING_LIMIT = "3.8.0";

    public static final String VIDEO_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT = "4.0.2";
    public static final String VIDEO_TRANSCODE_MORE_MULTI_RESOLUTION_FW_LIMIT = "4.1.0";
    public static final String VIDEO_REALTIME_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT = "4.1.1";
    public static final String VIDEO_REALTIME_TRANSCODE_SUPPORT_SEEK_FW_LIMIT = "4.1.2";

    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_FLV_LIMIT = "3.8.0";
    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_WAV_LIMIT = "4.1.2";
    public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_MP3_LIMIT = "4.1.2";
    public static final String QMUSIC_SORTING_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_RATING_SUPPORT_LIMIT = "4.0.0";

    public static final String QMUSIC_FILE_OPERATION_DELETE_FILE_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_RECOVERY_FILE_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_CLEAR_TRASH_CAN_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PRIVATE_COLLECTION_SUPPORT_LIMIT = "4.0.0";
    public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PUBLIC_AREA_SUPPORT_LIMIT = "4.0.0";

    public static final String SHARE_LINK_MULTIPLE_FILE_SUPPORT_FW_LIMIT = "4.1.0";

    public static final String VIDEO_TRANSCODE_NORMAL_USER_SHARE_LINK_FW_LIMIT = "4.1.0";
    public static final String QPHOTO_VERSION_CONTROL_FW4_1 = "4.1.0";
    public static final String QPHOTO_VERSION_CONTROL = "4.0.0";
    public static final String LOGIN_STATION_USE_SYSTEM_PORT_FW_LIMIT = "4.0.0";
    public static final String QVIDEO_RECENTLY_CHECK_FW_LIMIT_FW4_2 = "4.2.0";
    public static final String QPHOTO_VIEDO_REALTIME_TRANSCODING_SEEK_AND_SUBTITLE_SUPPORT_VERSION = "4.2.0";

    public static final String LOGIN_TUTK_FW_LIMIT = "4.0.0";
    public static final String QPHOTO_DMC_SUPPORT = "4.2.0";
    public static final String QMUSIC_AIRPLAY_DLNA_SUPPORT_LIMIT = "4.2.0";
    public static final String QMUSIC_BLUETOOTH_SUPPORT_LIMIT = "4.2.0";
    public static final String SYSTEM_MULTI_ZONE_VERSION_LIMIT = "4.2.0";

    public static final int HTTP_STATUS_CODE_NONE = 0;
    public static final int HTTP_STATUS_CODE_SUCCESS_OK = 200;
    public static final int HTTP_STATUS_CODE_SUCCESS_CREATED = 201;
    public static final int HTTP_STATUS_CODE_SUCCESS_ACCEPTED = 202;
    public static final int HTTP_STATUS_CODE_SUCCESS_PARTIAL_INFORMATION = 203;
    public static final int HTTP_STATUS_CODE_SUCCESS_NO_RESPONSE = 204;

    public static final int HTTP_STATUS_CODE_ERROR_BAD_REQUEST = 400;
    public static final int HTTP_STATUS_CODE_ERROR_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_CODE_ERROR_PAYMENTREQUIRED = 402;
    public static final int HTTP_STATUS_CODE_ERROR_FORBIDDEN = 403;
    public static final int HTTP_STATUS_CODE_ERROR_NOT_FOUND = 404;
    public static final int HTTP_STATUS_CODE_ERROR_INTERNAL_ERROR = 500;
    public static final int HTTP_STATUS_CODE_ERROR_NOT_IMPLEMENTED = 501;
    public static final int HTTP_STATUS_CODE_ERROR_SERVICE_TEMPORARILY_OVERLOADED = 502;
    public static final int HTTP_STATUS_CODE_ERROR_GATEWAY_TIMEOUT = 503;

    /**
     * These URL status codes mix success and failure outcomes in one range, so the SUCCESS or FAIL
     * part of each name, not the numeric order, tells them apart.
     */
    public static final int URL_STATUS_SUCCESS_HAS_RESPONSE = 64;
    public static final int URL_STATUS_FAIL_INVALID_CERTIFICATE = 65;
    public static final int URL_STATUS_FAIL_TIMEOUT = 66;
    public static final int URL_STATUS_FAIL_RESPONSE_ERROR = 67;
    public static final int URL_STATUS_SUCCESS_INVALID_CERTIFICATE_NAME = 68;
    public static final int URL_STATUS_SUCCESS_WHITELIST = 69;
    public static final int URL_STATUS_FAIL_CONNECTION_EXCEPTION = 70;

    /**
     * Check NAS Firmware is valid or not
     *
     * @param checkFW reference firmware version
     * @param nasFW   NAS firmware version
     * @return true if NAS firmware version is valid
     */
    public static boolean validNASFWversion(String checkFW, String nasFW) {
        // Stays false unless both versions normalise to non-empty strings and the NAS version is
        // at least checkFW; a -2 from validAPPversion on a parse error also fails the >= 0 test
        // and leaves it false.
        boolean isValid = false;
        try {
            // A null argument makes the split inside the extractor throw, which the catch below
            // logs, so null for either version yields false.
            String extractedCheckFW = extractNumericNASFirmwareVersion(checkFW);
            String extractedNasFW = extractNumericNASFirmwareVersion(nasFW);
            DebugLog.log("extractedCheckFW: " + extractedCheckFW);
            DebugLog.log("extractedNasFW: " + extractedNasFW);
            // An empty result means the first part was not a number, for example "abc.1" becomes
            // "", and the method then returns false.
            if (!extractedCheckFW.equals("") && !extractedNasFW.equals("")) {
                // Compares the parts one by one as validAPPversion does, so 3.10.0 stays older
                // than 4.0.0.
                if (validAPPversion(extractedCheckFW, extractedNasFW) >= 0) {
                    isValid = true;
                }
            }

        } catch (Exception excp) {
            DebugLog.log(excp);
        }
        return isValid;
    }

    /**
     * Keeps at most the first three dot-separated parts, each followed by a dot except the third,
     * and stops at the first part that does not parse as an integer. So "4.1" gives "4.1." with a
     * trailing dot, and "4.2.0 build7" gives "4.2." because the third part fails to parse;
     * extractNumericToThreeVersion later fills in the missing parts. A null version throws from
     * the split and is left for the caller to catch.
     */
    private static String extractNumericNASFirmwareVersion(String version) {
        String result = "";
        String[] tokens = version.split("\\.");
        for (int i = 0; i < 3; i++) {
            try {
                if (i < tokens.length) {
                    String tokensString = tokens[i];
                    if (tokensString != null) {
                        // An empty part, as between two adjacent dots, is checked as 0, so it does
                        // not end the loop.
                        if (tokensString.equals("")) {
                            tokensString = "0";
                        }
                        // A negative part such as "-1" is skipped without stopping the loop, while
                        // text that is not an integer, or a number beyond the int range, throws
                        // NumberFormatException and reaches the break below.
                        if (Integer.valueOf(tokensString) > -1) {
                            result += tokens[i];
                            if (i < 2) {
                                result += ".";
                            }
                        }
                    }
                }
            } catch (Exception excp) {
                DebugLog.log(excp);
                // Breaking keeps the parts already collected, so trailing text after a numeric
                // prefix does not make the whole version fail.
                break;
            }
        }

        return result;
    }

    /**
     * check current app version and check version
     *
     * @param checkVersion      version to check
     * @param currentAppVersion current app version
     * @return 1 if current app version > check version, 0 if equal, -1 if lower, -2 on error
     */
    public static int validAPPversion(String checkVersion, String currentAppVersion) {
        // -2 remains the result when either version normalises to an empty string or parsing
        // throws, and validNASFWversion's >= 0 test then treats it as not valid.
        int result = -2;
        try {
            // A null or empty version, or one whose first part is not an integer, normalises to ""
            // and leads to -2.
            String extractedCheckVersion = extractNumericToThreeVersion(checkVersion);
            String extractedAppVersion = extractNumericToThreeVersion(currentAppVersion);
            DebugLog.log("extracted Check APP version: " + extractedCheckVersion);
            DebugLog.log("extracted current APP version: " + extractedAppVersion);
            if (!extractedCheckVersion.equals("") && !extractedAppVersion.equals("")) {
                // Compares the parts one by one as integers, treating a missing part as 0. The
                // loop stops at the first part that differs.
                String[] checkParts = extractedCheckVersion.split("\\.");
                String[] appParts = extractedAppVersion.split("\\.");
                int check = 0;
                int nas = 0;
                // The condition check == nas ends the loop right after the first differing part,
                // so later parts cannot change the outcome. For example, check "4.1.2" against app
                // "4.1.10" matches on 4 and 1, then compares 2 with 10 as integers and gives 1;
                // equal inputs run through every part and end with 0.
                for (int i = 0; i < Math.max(checkParts.length, appParts.length) && check == nas; i++) {
                    check = i < checkParts.length ? Integer.valueOf(checkParts[i]) : 0;
                    nas = i < appParts.length ? Integer.valueOf(appParts[i]) : 0;
                }

                // nas holds the current app version's part, so a lower current version gives -1.
                if (nas < check) {
                    result = -1;
                } else if (nas > check) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        } catch (Exception excp) {
            DebugLog.log(excp);
        }
        return result;
    }

    /**
     * Normalises a version to three dotted parts: each parsed part is copied as written, and a
     * missing part is filled with "0". For example, "4.1." splits into two parts because split
     * drops the trailing empty string, and becomes "4.1.0". Returns "" for null or empty input, or
     * when the first part is not an integer; otherwise parsing stops at the first non-integer part
     * and keeps what came before it.
     */
    private static String extractNumericToThreeVersion(String version) {
        String result = "";
        if (version != null && !version.equals("")) {
            String[] tokens = version.split("\\.");
            for (int i = 0; i < 3; i++) {
                try {
                    if (i < tokens.length) {
                        // Parts are copied as text, so leading zeros such as "04" survive here and
                        // are only dropped when validAPPversion parses them.
                        if (Integer.valueOf(tokens[i]) > -1) {
                            result += tokens[i];
                            if (i < 2) {
                                result += ".";
                            }
                        }
                    } else {
                        result += "0";
                    }
                } catch (Exception excp) {
                    DebugLog.log(excp);
                    break;
                }
            }
        }

        return result;
    }
}
