/*
 * Holds the URL templates for a photo-server web API, plus sort-order and policy constants, and
 * picks the API base path from a firmware version string. Each template is a format string whose
 * %s and %d placeholders must be filled in order. The base templates begin with "://", so a scheme
 * must be put in front and the host and port filled first. getQuMagieUrl joins a base and a
 * command into one template, so its host and port placeholders come before the command's own.
 */
package com.zendavel.qdk.qtshttpapi.qumagiestation;

import android.text.TextUtils;

import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;

/**
*  This class is for HttpTast request data config
*
*/

public interface HTTPRequestConfig {

    /**
     * Base path for firmware that getQuMagieBaseUrl treats as older than 2.0.0.
     */
    String QUMAGIE_BASE = "://%s:%s/apps/qumagie/api/";
    /**
     * Base path used from 2.0.0 on, and also when no version is known.
     */
    String QUMAGIE_BASE_2_0 = "://%s:%s/qumagie/api/";

    String COMMAND_GET_DOMAIN_IP_LIST_FW4 = "utility.php?a=getAccessList&sid=%s&from=gphone";
    String COMMAND_GET_DOMAIN_IP_LIST_ALBUMID_FW4 = "utility.php?a=getAccessList&sid=%s&from=gphone&f=%s";

    String QUMAGIE_COMMAND_AUTHENTUACTION_LOGIN = "user.php?a=login&u=%s&p=%s";
    String QUMAGIE_COMMAND_AUTHENTICATION_LOGIN_QTOKEN = "user.php?a=login&u=%s&qtoken=%s&remme=1";
    String QUMAGIE_COMMAND_AUTHENTICATION_INFO = "/user.php?sid=%s";

    String QUMAGIE_COMMAND_GET_SID_BY_QTS_SID = "user.php?a=login&ssid=%s";
    String QUMAGIE_COMMAND_GET_ROOT_FOLDER_LIST = "list.php?t=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_FOLDER_FILE_LIST = "list.php?t=%s&dir=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s";

    String QUMAGIE_COMMAND_GET_MEDIA_LIST = "list.php?t=%s&h=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_ALBUM_MEDIA_LIST = "list.php?t=%s&h=%s&a=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_ALBUM_MEDIA_TIMELINE_COUNT = "list.php?t=%s&h=%s&a=%s&s=%s&sd=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_MEDIA_TIMELINE_COUNT = "list.php?t=%s&h=%s&s=%s&sd=%s&sid=%s";

    /**
     * The v1 timeline routes take no t, s, p or c parameters, unlike the list.php timeline
     * templates above.
     */
    String QUMAGIE_COMMAND_GET_ALBUM_MEDIA_TIMELINE_COUNT_V1 = "v1/list/timeline?h=%s&a=%s&sd=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_MEDIA_TIMELINE_COUNT_V1 = "v1/list/timeline?h=%s&sd=%s&sid=%s";

    String QUMAGIE_COMMAND_GET_SEARCH_MEDIA_LIST = "list.php?t=%s&h=%s&omniterm=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_SEARCH_MEDIA_COUNT = "v1/list/mediaCount?h=%s&omniterm=%s&sid=%s";

    String QUMAGIE_COMMAND_GET_ALBUM_MEDIA_COUNT = "v1/list/mediaCount?h=%s&s=%s&a=%s&sid=%s";
    String QUMAGIE_COMMAND_GET_MEDIA_COUNT = "v1/list/mediaCount?h=%s&s=%s&sid=%s";

    String QUMAGIE_COMMAND_GET_ALBUM_COUNT = "list.php?t=%s&sid=%s";
    /**
     * The leading %s is a prefix supplied by the caller, to which the p, v or a type letter is
     * appended.
     */
    String QUMAGIE_COMMAND_IMAGE_LOADER_PHOTO_FILEID = "%sp&f=%s&s=%s&t=%s&n=%s&mt=%s";
    String QUMAGIE_COMMAND_IMAGE_LOADER_VIDEO_FILEID = "%sv&f=%s&s=%s&t=%s&n=%s&mt=%s";
    /**
     * s and t here are %d, so they must be given integer values; a String argument makes
     * String.format throw IllegalFormatConversionException.
     */
    String QUMAGIE_COMMAND_IMAGE_LOADER_ALBUM_FILEID = "%sa&f=%s&s=%d&t=%d&n=%s&mt=%s";

    String QUMAGIE_COMMAND_DISPLAY_THUMBNAIL = "thumb.php?t=%s&s=%s&m=display&f=%s&sid=%s";
    String QUMAGIE_COMMAND_DISPLAY_ORIGIN_PHOTO = "photo.php?a=download&f=%s&sid=%s";

    /**
     * json is %d and needs an integer argument.
     */
    String QUMAGIE_COMMAND_FW4_VERIFY_SID = "utility.php?a=lastUpdate&sid=%s&json=%d";
    String QUMAGIE_COMMAND_FW4_GET_SMALL_THUMBNAIL_VIDEO = "thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_GET_LARGE_THUMBNAIL_VIDEO = "thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_GET_DEFAULT_THUMBNAIL_VIDEO = "thumb.php?m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_GET_SMALL_THUMBNAIL_FILE = "thumb.php?m=display&f=%s&sid=%s&s=2&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_GET_LARGE_THUMBNAIL_FILE = "thumb.php?m=display&f=%s&sid=%s&s=1&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_GET_DEFAULT_THUMBNAIL_FILE = "thumb.php?m=display&f=%s&sid=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_DOWNLOAD_FILE = "photo.php?a=download&sid=%s&f=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_DOWNLOAD_VIDEO = "video.php?a=download&sid=%s&f=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_AUTO_UPLOAD_FILE = "upload.php?sid=%s&h=%s&t=auto-upload";
    String QUMAGIE_COMMAND_FW4_UPLOAD_FILE_ALBUM = "upload.php?album=%s&sid=%s&from=gphone&h=%s";
    String QUMAGIE_COMMAND_FW4_UPLOAD_FILE = "upload.php?sid=%s&h=%s";

    String QUMAGIE_ASC = "ASC";
    String QUMAGIE_DESC = "DESC";

    String QUMAGIE_POLICY_NORMAL = "0";
    String QUMAGIE_POLICY_PRIVATE = "1";
    String QUMAGIE_POLICY_QSYNC = "2";


    /**
     * Plain concatenation, for example base "://%s:%s/qumagie/api/" plus "list.php?t=%s&sid=%s",
     * which gives one template whose first two placeholders are host and port.
     */
    static String getQuMagieUrl(String fwVersion,String command){
        return getQuMagieBaseUrl(fwVersion)+command;
    }

    /**
     * A null or empty version skips the version check and falls through to QUMAGIE_BASE_2_0.
     */
    static String getQuMagieBaseUrl(String fwVersion){
        // Versions below 2.0.0 use the old base path; unknown versions use the new one
        if(!TextUtils.isEmpty(fwVersion) && !QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", fwVersion)) {
            return QUMAGIE_BASE;
        }
        return QUMAGIE_BASE_2_0;
    }
}
