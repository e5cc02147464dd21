package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.debugtools.DebugLog;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes QCL_Server records as rows of the server list database. Every method opens its own
 * database manager from context, databaseName and databaseVersion, and closes it before returning.
 */
public class QBW_ServerController
{
    /**
     * Stores a copy of a server under a fresh unique_id but keeps the source's group uid. It
     * returns false on a null server, when a row with that group uid already exists, or when any
     * step throws. Otherwise it returns true.
     */
    private boolean newCopyServerToDB(QCL_Server server)
    {
        if ( server == null ) return false;

        try {
            ContentValues values = new ContentValues();

            // The unique id is always new, so a copy never shares it with its source. The qsync,
            // open in and monitor folder registrations below key on this id.
            String serverUID = java.util.UUID.randomUUID().toString();
            values.put("unique_id", serverUID);
            values.put("pair_id", server.getPairID());
            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());
            // The password is stored encoded, not as given.
            values.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), 1));
            // A null value here throws. The outer catch then returns false and nothing is
            // inserted.
            values.put("remember_password", server.getDoRememberPassword().equals("1"));

            values.put("ssl_login", server.getSSL().equals("1"));
            // Port strings must parse as integers. Null, empty or non-numeric text throws
            // NumberFormatException, and the method returns false before anything is written.
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            // Numeric fields are stored as their decimal strings, for example 20 becomes "20".
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());

            values.put("mac0", server.getMAC0());
            values.put("mac_list", ConverMacListToString(server.getMacList()));

            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            // This flag is stored as the string "1" or "0", not as a boolean.
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());

            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());

            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());

            // SSL certificate
            values.put("ssl_certificate_stored", server.isSslCertificatePass());

            // pair & unpair status field
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

            // QNAP cloud token field
            values.put("qtoken", server.getQtoken());

            // Unlike newServerToDB, the group uid is carried over from the source. This lets the
            // check below find an earlier copy.
            String groupUID = server.getGroupUID();
            values.put("group_uid", groupUID);

            //TV Remote
            values.put("tv_remote_devices",server.isTVRemoteServer());

            // The modified time is not put into the values. It goes to insert as a separate
            // argument.
            String modifiedTime = server.getModifiedTime();

            //OpenIn
            values.put("is_openin_nas",server.isOpeninServer());
            values.put("openin_upload_path",server.getOpeninUploadPath());
            values.put("has_ssl_login_pass",server.isHasSSLLoginPass());

            //NAS UserId
            values.put("NasUserUid", server.getNasUserId());

            //new server
            values.put("is_newserver", server.isNewServer());

            //support sleep mode
            values.put("is_support_sleep_mode", server.isSupportSleepMode());

            //mark file system not support warning do not show again
            values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());

            //Monitorfolder NAS
            values.put("is_monitorfolder_nas",server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path",server.getMonitorFolderUploadPath());

            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());

            //QNAP cloud
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id", server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());

            //NAS function bit
            values.put("func_bit", server.getFunctionBit());

            values.put("cuid", server.getCuid());

            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());

            values.put("try_default_port", server.getTryDefaultPort());
            values.put("is_qts_hero_server",server.isQtsHeroServer());

            values.put("host_type",server.getHostType());

            values.put("organization_id",server.getOrganizationId());
            values.put("organization_name",server.getOrganizationName());

            // Device name
            values.put("nas_device_name",server.getDeviceName());
            values.put("myqnapcloudlink_enable",server.isMyqnapcloudLinkEnable());
            values.put("password_ui_shown",server.isPWUIShown());

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            // Skip the copy if a server with the same group uid is already stored
            Cursor cursor = manager.queryByGroupUID(groupUID);
            try
            {
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        QCL_Server serverInfo = getServerInfo(cursor);
                        // Finding a matching row stops the copy, so a group uid is stored at most
                        // once by this method.
                        if ( serverInfo.getGroupUID().equals(groupUID) == true )
                        {
                            return false;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                DebugLog.log(ex);
            }
            finally
            {
                // The cursor is closed on every path, including the early return for a duplicate.
                if ( cursor != null ) cursor.close();
            }

            // The insert must come before the registrations below, which refer to the new
            // unique_id.
            manager.insert(values, modifiedTime);
            manager.close();

            // Add to qsync authorised servers database
            if (server.isEnableAutoUpload())
            if (server.isQGenie())
                setQGenieAutoUploadServerByServerIDToDB(serverUID);
            else
                setQsyncServerByServerIDToDB(serverUID);

            // Add NAS to the open in database
            if (server.isOpeninServer()) setOpenInUploadServerByServerIDToDB(serverUID);

            //update to monitor folder servers table
            if (server.isMonitorFolderServer()) setMonitorFolderUploadServerByServerID(serverUID);
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            return false;
        }
        return true;
    }

    /**
     * Inserts a server without any duplicate check, using serverUID or a new random UUID when it
     * is null or empty. A fresh group uid is made on every call. It returns false on a null
     * server, on an unsupported managerClass, or when any step throws.
     */
    private boolean newServerToDB(QCL_Server server, String serverUID, Class managerClass)
    {
        if ( server == null )
            return false;

        try {
            ContentValues values = new ContentValues();
            // A caller's id is kept, so callers that pass one decide uniqueness.
            if (serverUID == null || serverUID.isEmpty()) {
                serverUID = java.util.UUID.randomUUID().toString();
            }
            values.put("unique_id", serverUID);
            values.put("pair_id", server.getPairID());
            values.put("name", server.getName());
            values.put("hostip", server.getHost());
            values.put("internetip", server.getExternalIP());
            values.put("localip", server.getLocalIPstring());
            values.put("ddns", server.getDdnsListString());
            values.put("login_id", server.getUsername());
            values.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), 1));
            // A null value here throws. The outer catch then returns false and nothing is
            // inserted.
            values.put("remember_password", server.getDoRememberPassword().equals("1"));

            values.put("ssl_login", server.getSSL().equals("1"));
            // Port strings must parse as integers. Null, empty or non-numeric text throws, and the
            // method returns false before anything is written.
            values.put("port", Integer.parseInt(server.getPort()));
            values.put("system_port", Integer.parseInt(server.getSystemPort()));
            values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
            values.put("web_port", Integer.parseInt(server.getWebPort()));
            values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
            values.put("webdav_port", server.getWebDavPort());
            values.put("login_refresh", server.getLoginRefresh());
            values.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
            values.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
            values.put("nas_uid", server.getNASUid());
            values.put("fw_version", server.getFWversion());
            values.put("fw_number", server.getFirmwareNumber());
            values.put("fw_build", server.getFirmwareBuild());

            // mac0 is kept in a local because it also seeds the group uid below.
            String mac0 = server.getMAC0();
            values.put("mac0", mac0);
            values.put("mac_list", ConverMacListToString(server.getMacList()));

            values.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
            values.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
            values.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
            values.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
            values.put("last_connect_address", server.getLastConnectAddr());
            values.put("last_connect_port", server.getLastConnectPort());
            values.put("already_try_address_list", server.getAlreadyTryListString());
            values.put("connect_list", server.getConnectListString());
            values.put("last_connect_type", String.valueOf(server.getLastConnectType()));
            values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");
            values.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
            values.put("use_auto_port", server.isUseAutoPort());
            values.put("user_input_internal_port", server.getUserInputInternalPort());
            values.put("user_input_external_port", server.getUserInputExternalPort());
            values.put("user_input_port_mode", server.getHostUseInputPortMode());

            values.put("model_name", server.getModelName());
            values.put("internal_model_name", server.getInternalModelName());
            values.put("display_model_name", server.getDisplayModelName());

            values.put("is_qgenie", server.isQGenie());
            values.put("is_guest_login", server.isGuestLogin());
            values.put("unknown_domainip", server.isUnknownDomainIP());
            values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
            values.put("user_home", server.isUserHome());
            values.put("qsync", server.isEnableAutoUpload());
            values.put("qsync_folder", server.isQsyncFolderEnable());

            // SSL certificate
            values.put("ssl_certificate_stored", server.isSslCertificatePass());

            // pair & unpair status field
            values.put("pair_status", server.getPairStatus());
            values.put("unpair_status", server.getUnpairStatus());
            values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

            // QNAP cloud token field
            values.put("qtoken", server.getQtoken());

            // The group uid hashes mac0 followed by the current epoch milliseconds. With mac0 "AA"
            // and a time of 5000, the hashed text is "AA5000". A null mac0 yields the text
            // "null5000". The time zone does not change the millisecond count.
            String mdString = mac0 + Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
            byte[] md = mdString.getBytes();
            // Because the time is part of the input, two calls for the same server give different
            // group uids.
            String groupUID = QCL_MD5.getMD5(md);

            values.put("group_uid", groupUID);

            //TV Remote
            values.put("tv_remote_devices",server.isTVRemoteServer());

            //OpenIn
            values.put("is_openin_nas",server.isOpeninServer());
            values.put("openin_upload_path",server.getOpeninUploadPath());
            values.put("has_ssl_login_pass",server.isHasSSLLoginPass());

            //NAS UserId
            values.put("NasUserUid", server.getNasUserId());

            //new server
            values.put("is_newserver", server.isNewServer());

            //support sleep mode
            values.put("is_support_sleep_mode", server.isSupportSleepMode());

            //mark file system not support warning do not show again
            values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());

            //Monitorfolder NAS
            values.put("is_monitorfolder_nas",server.isMonitorFolderServer());
            values.put("monitorfolder_upload_path",server.getMonitorFolderUploadPath());

            values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
            values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
            values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());

            //QNAP cloud
            values.put("cloud_qid", server.getQid());
            values.put("cloud_device_id", server.getDeviceId());
            values.put("cloud_device_type", server.getCloudDeviceBelongType());

            //NAS function bit
            values.put("func_bit", server.getFunctionBit());

            values.put("cuid", server.getCuid());

            values.put("recycle", server.isRecycle());
            values.put("metadata", server.getBytesFromMetaData());

            values.put("try_default_port", server.getTryDefaultPort());
            values.put("is_qts_hero_server",server.isQtsHeroServer());

            values.put("host_type",server.getHostType());

            values.put("organization_id",server.getOrganizationId());
            values.put("organization_name",server.getOrganizationName());

            // Device name
            values.put("nas_device_name",server.getDeviceName());

            values.put("myqnapcloudlink_enable",server.isMyqnapcloudLinkEnable());
            values.put("password_ui_shown",server.isPWUIShown());

            QCL_ServerListDatabaseManager manager = null;

            // Only these two manager classes are handled. Any other class leaves manager null, so
            // insert throws, the catch returns false, and nothing is stored.
            if (managerClass == QCL_ServerListDatabaseManager.class) {
                manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            } else if (managerClass == QCL_MonitorServerDatabaseManager.class) {
                // qsync_ver is written only to the monitor server database.
                values.put("qsync_ver", server.getQsyncVersion());
                // The monitor manager is stored in a QCL_ServerListDatabaseManager variable, so it
                // must be a subclass of it.
                manager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            }

            // No modified time is passed here, unlike in newCopyServerToDB.
            manager.insert(values);

            manager.close();

            // Add to qsync authorized servers database
            if (server.isEnableAutoUpload())
            if (server.isQGenie())
                setQGenieAutoUploadServerByServerIDToDB(serverUID);
            else
                setQsyncServerByServerIDToDB(serverUID);

            // Add NAS to the open in database
            if (server.isOpeninServer()) setOpenInUploadServerByServerIDToDB(serverUID);

            //update to monitor folder servers table
            if (server.isMonitorFolderServer()) setMonitorFolderUploadServerByServerID(serverUID);
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            return false;
        }
        return true;
    }

    /**
     * Opens a manager only for this count and closes it right after.
     */
    public int getServerListDataCount(){

        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(
                context, databaseName, null, databaseVersion);

        int count = manager.getServerListDataCount();
        manager.close();
        return count;
    }

    /**
     * Counts through the server list manager using the given table and column names.
     */
    public int getServerListDataCount(String tableName,String column){

        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(
                context, databaseName, null, databaseVersion);
        int count = manager.getCount(tableName, column);
        manager.close();
        return count;
    }

    /**
     * Used by every database manager this class opens.
     */
    private Context context;
    private String databaseName = "";
    private int databaseVersion = 1;
}
