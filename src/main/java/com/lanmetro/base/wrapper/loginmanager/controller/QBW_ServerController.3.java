package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OfflineFileInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

// Controller for stored server records: copies a server's fields into stored rows, updates
// pair, password, domain, sleep-mode and port settings, and deletes or creates server entries.
public class QBW_ServerController {
    private Context context;
    private String databaseName = "";
    private int databaseVersion = 1;

    /**
     * Writes a server's fields over the stored row that groupUID identifies. It returns false for
     * a null or empty groupUID or a null server, and also when any step before the final close
     * throws. The row is only updated, never inserted, so a groupUID that matches no row changes
     * nothing and still returns true.
     */
    private boolean updateCopyServerToDB (String groupUID, QCL_Server server) {
        if (groupUID!=null && !groupUID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                values.put("name", server.getName());
                values.put("hostip", server.getHost());
                values.put("internetip", server.getExternalIP());
                values.put("localip", server.getLocalIPstring());
                values.put("ddns", server.getDdnsListString());
                values.put("login_id", server.getUsername());
                String password = server.getPassword();
                // A null remember flag throws here, and the catch below turns that into false. The
                // password is encoded and kept only when the flag is exactly "1". Any other value
                // stores an empty string, so the password is not persisted.
                if (server.getDoRememberPassword().equals("1"))
                    values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, 1));
                else
                    values.put("login_password", "");
                values.put("remember_password", server.getDoRememberPassword().equals("1"));
                values.put("ssl_login", server.getSSL().equals("1"));
                // A non-numeric or empty port makes parseInt throw. That happens before the
                // database is opened, so no column is written and the method returns false.
                values.put("port", Integer.parseInt(server.getPort()));
                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
                // Unlike the ports above, the WebDAV port is stored as the server returns it,
                // without parsing.
                values.put("webdav_port", server.getWebDavPort());
                values.put("login_refresh", server.getLoginRefresh());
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
                // This flag is stored as the string "1" or "0", while most other flags go in as
                // booleans.
                values.put("remember_login_first_priority", server.isRememberLoginFirstPriority()? "1": "0");
                values.put("login_first_priority",String.valueOf(server.getLoginFirstPriority()) );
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
                values.put("ssl_certificate_stored", server.isSslCertificatePass());
                values.put("pair_status", server.getPairStatus());
                values.put("unpair_status", server.getUnpairStatus());
                values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
                values.put("pair_id", server.getPairID());
                values.put("qtoken", server.getQtoken());
                // The groupUID argument is written as the row's group, whatever group the server
                // object holds.
                values.put("group_uid", groupUID);
                values.put("time_used", server.getModifiedTime());
                values.put("tv_remote_devices", server.isTVRemoteServer());
                values.put("is_openin_nas", server.isOpeninServer());
                values.put("openin_upload_path", server.getOpeninUploadPath());
                values.put("has_ssl_login_pass", server.isHasSSLLoginPass());
                values.put("NasUserUid", server.getNasUserId());
                values.put("is_newserver", server.isNewServer());
                values.put("is_support_sleep_mode", server.isSupportSleepMode());
                values.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
                values.put("is_monitorfolder_nas", server.isMonitorFolderServer());
                values.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
                values.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
                values.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
                values.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
                values.put("cloud_qid", server.getQid());
                values.put("cloud_device_id", server.getDeviceId());
                values.put("cloud_device_type", server.getCloudDeviceBelongType());
                values.put("func_bit", server.getFunctionBit());
                values.put("cuid", server.getCuid());
                values.put("recycle", server.isRecycle());
                values.put("metadata", server.getBytesFromMetaData());
                values.put("try_default_port", server.getTryDefaultPort());
                values.put("is_qts_hero_server", server.isQtsHeroServer());
                values.put("host_type", server.getHostType());
                values.put("organization_id", server.getOrganizationId());
                values.put("organization_name", server.getOrganizationName());
                values.put("nas_device_name", server.getDeviceName());
                values.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
                values.put("password_ui_shown", server.isPWUIShown());


                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                Cursor cursor = manager.queryByGroupUID(groupUID);
                if (cursor!=null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // From here on, server is the row read back from the database, not the
                            // caller's object. The upload-role checks below therefore use the
                            // stored flags when a row exists, and the caller's flags otherwise.
                            server = getServerInfo(cursor);
                            // Rows without a group UID are addressed by their unique ID instead
                            if (server.getGroupUID().equals("")){
                                // Updates only when a row with this unique ID exists.
                                if(manager.queryByUniqueId(groupUID) !=null) {
                                    manager.update(values, groupUID, false);
                                }
                            } else {
                                manager.updateByGroupUID(values, groupUID, false);
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failure while updating the row is logged and swallowed. The
                        // upload-role steps still run and the method can still return true.
                        DebugLog.log(e);

                    }
                    finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                else {
                    // With no cursor, the ID is treated as a unique ID, the same as for rows
                    // without a group UID.
                    if(manager.queryByUniqueId(groupUID) !=null) {
                        manager.update(values, groupUID, false);
                    }
                }
                // QGenie and Qsync auto-upload are exclusive here: a server with auto-upload on is
                // registered as exactly one of the two.
                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie())
                        setQGenieAutoUploadServerByServerIDToDB(groupUID);
                    else
                        setQsyncServerByServerIDToDB(groupUID);
                }
                if (server.isOpeninServer())
                    setOpenInUploadServerByServerIDToDB(groupUID);

                if (server.isMonitorFolderServer())
                    setMonitorFolderUploadServerByServerID(groupUID);

                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * The public entry points are synchronized on this controller, so writes made through them do
     * not interleave. Each write opens and closes its own database manager.
     */
    public synchronized boolean updateServerPairInfo (String serverID, QCL_Server server) {
        return updateServerPairInfoToDB(serverID, server, true);
    }

    /**
     * Writes only the four pairing columns. All other stored fields of the row are left as they
     * are.
     */
    private boolean updateServerPairInfoToDB (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                values.put("pair_id", server.getPairID());
                values.put("pair_status", server.getPairStatus());
                values.put("unpair_status", server.getUnpairStatus());
                values.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    private boolean updateServerPasswordUIShowToDB (String serverID, boolean isShow, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            try {
                ContentValues values = new ContentValues();
                values.put("password_ui_shown", isShow);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Always passes false for the copy flag, unlike the pair and domain updates, which pass true.
     */
    public synchronized boolean updateServerTryDefaultPort (String serverID, boolean value) {
        return updateServerTryDefaultPortToDB(serverID, value);
    }
    private boolean updateServerTryDefaultPortToDB (String serverID, boolean value) {
        if (serverID!=null && !serverID.equals("")) {
            try {
                ContentValues values = new ContentValues();
                values.put("try_default_port", value);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, false);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerDomainList (String serverID, QCL_Server server) {
        return updateServerDomainListToDB(serverID, server, true);
    }

    /**
     * Besides the address fields, this also rewrites login_password under the same rule as the
     * full copy. Calling it for a server whose remember flag is not "1" clears the stored
     * password.
     */
    private boolean updateServerDomainListToDB (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();
                String password = server.getPassword();
                if (server.getDoRememberPassword().equals("1"))
                    values.put("login_password", QCL_DatabaseUtil.passwordEncode(password, 1));
                else
                    values.put("login_password", "");
                values.put("unknown_domainip", server.isUnknownDomainIP());
                values.put("login_refresh", server.getLoginRefresh());
                values.put("internetip", server.getExternalIP());
                values.put("localip", server.getLocalIPstring());
                values.put("ddns", server.getDdnsListString());

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerIsSupportSleepMode (String serverID, QCL_Server server) {
        return updateServerIsSupportSleepMode(serverID,server,true);
    }

    /**
     * A private overload with the same name. The public version always passes true for copyServer.
     */
    private boolean updateServerIsSupportSleepMode (String serverID, QCL_Server server, boolean copyServer) {
        if (serverID!=null && !serverID.equals("")) {
            if (server==null)
                return false;
            try {
                ContentValues values = new ContentValues();

                boolean isSupportSleepMode = server.isSupportSleepMode();
                DebugLog.log("isSupportSleepMode = "+isSupportSleepMode);
                values.put("is_support_sleep_mode", isSupportSleepMode);

                QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                manager.update(values, serverID, copyServer);
                manager.close();
            }
            catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
            return true;
        }
        else
            return false;
    }

    public synchronized boolean updateServerList() {
        return updateServerListToDB();
    }

    /**
     * Returns false for a null or empty list and true once a non-empty list has been walked. The
     * result of each per-server update is ignored. A null remember flag throws mid-loop, so
     * servers earlier in the list keep their cleared passwords while the method returns false.
     */
    private boolean updateServerListToDB () {
        try {
            ArrayList<QCL_Server> serverList = getServerList();
            String serverID;
            if (serverList!=null) {
                if (serverList.size()>0) {
                    for (QCL_Server server: serverList) {
                        serverID = server.getUniqueID();

                        String rememberPassword = server.getDoRememberPassword();
                        // Clear stored passwords of servers that should not remember them
                        if (rememberPassword.equals("0") || rememberPassword.equals("")) {
                            DebugLog.log("QBW_ServerController - rememberPassword = false, ServerID = " + serverID);
                            // The password is blanked on the server object before that object is
                            // written back.
                            server.setPassword("");
                            updateServerToDB(serverID, server, false);
                        }
                    }
                    return true;
                }
            }
        }
        catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    public synchronized boolean deleteServerByQid (String qid) {
        return deleteServerByQidFromDB(qid);
    }

    /**
     * Returns the manager's result as it is, and may be null. Exceptions are not caught here.
     */
    public synchronized ArrayList<String> queryServerUniqueIdByQid (String qid) {
        ArrayList<String> result = null;
        QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        result = manager.queryServerUniqueIdListByQid(qid);
        return result;
    }

    private boolean deleteServerByQidFromDB (String qid) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            manager.deleteByQid(qid);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    public synchronized boolean deleteServer(String serverID) {
        return deleteServerFromDB(serverID);
    }

    public synchronized boolean deleteMonitorServer(String serverID) {
        try {
            QCL_MonitorServerDatabaseManager manager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
            manager.delete(serverID);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    private boolean deleteServerFromDB (String serverID) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            manager.delete(serverID);
            manager.close();
            // The monitor-server entry is removed only when the app's package name is
            // com.zendavel.qsync, compared without regard to case. deleteMonitorServer logs its own
            // failures, so the result here reflects only the server-list delete.
            if(QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")){
               deleteMonitorServer(serverID);
            }
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    private boolean deleteCopyServerFromDB (String groupUID) {
        try {
            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            // Removes every row that shares this group UID, not just one server.
            manager.deleteByGroupUID(groupUID);
            manager.close();
        }
        catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
        return true;
    }

    /**
     * Adds the server to the server-list table with an empty group UID. Such a row is later
     * addressed by its unique ID.
     */
    public boolean newServer(QCL_Server server) {
        return newServerToDB(server);
    }

    public synchronized boolean newServer(QCL_Server server, String groupUID, Class dbManagerClass) {
        return newServerToDB(server, groupUID, dbManagerClass);
    }

    public synchronized boolean newMonitorServer(QCL_Server server) {
        // Removes any existing folder-sync monitor entry for this server first, so the insert
        // replaces it rather than adding a second one. A null server throws here.
        if (getMonitorServer(server.getUniqueID(), QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()) != null) {
            deleteMonitorServer(server.getUniqueID());
        }

        // The server's unique ID doubles as the group UID of the monitor entry.
        return newServerToDB(server, server.getUniqueID(), QCL_MonitorServerDatabaseManager.class);
    }

    private boolean newServerToDB(QCL_Server server) {
        // An empty group UID marks a standalone entry. This matches the unique-ID lookup used for
        // such rows when they are updated.
        return newServerToDB(server, "", QCL_ServerListDatabaseManager.class);
    }

}
