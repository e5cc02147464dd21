package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorFolderServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_MonitorServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_OpeninServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QgenieServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_QsyncServerDatabaseManager;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Reads and writes server records and the auto-login, Qsync, QGenie, monitor folder and
 * OpenIn upload settings kept in the local database.
 */
public class QBW_ServerController {
	private String databaseName = "";
	private int databaseVersion = 1;	
	private Context context;	
	/**
	 * Returns an empty list, never null, when the query yields no cursor or no rows.
	 */
	private ArrayList<QCL_Server> getServerListFromDB() {
        ArrayList<QCL_Server> tmpServerList = new ArrayList<QCL_Server>();
		// Each call opens its own manager and closes it before returning; no connection is kept
		// between methods.
		QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);		
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			tmpServerList = new ArrayList<QCL_Server>();
			try {
				// If reading a row throws partway through, the rows read so far are still
				// returned.
				if(cursor.moveToFirst()) {					
					do {
						tmpServerList.add(getServerInfo(cursor));
						cursor.moveToNext();
					}while(!cursor.isAfterLast());
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				if(cursor != null)
					cursor.close();
			}
		}		
		databaseManager.close();		
		return tmpServerList;
	}
	/**
	 * The public methods are synchronized on this instance so one caller's read cannot interleave
	 * with another's delete-then-insert. The private ...FromDB methods take no lock of their own.
	 */
	public synchronized int getSeverListCount(){
		return getSeverListCountFromDB();
	}	
	/**
	 * Returns 0 when the count cannot be read, so an error looks the same as an empty list.
	 */
	private int getSeverListCountFromDB(){
		int serverListCount = 0;
		try{
			QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
			serverListCount = databaseManager.getServerListDataCount();
			databaseManager.close();
		} catch(Exception e){
			DebugLog.log(e);			
		}				
		return serverListCount;
	} 

	/**
	 * Returns null when the auto-login table has no row or reading it throws.
	 */
	private QCL_Server getAutoLoginServerFromDB() {
        QCL_Server server = null;
		QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			try {
				// Only the first row is read; the setter keeps at most one.
				if(cursor.moveToFirst()) {
					String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("AutoLoginID"));
					server = getServerFromDB(uniqueID, QCL_ServerListDatabaseManager.class);
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return server;
	}
	/**
	 * Returns "" when no auto-login id is stored or reading it throws.
	 */
	private String getAutoLoginServerIdFromDB() {
        String autoLoginServerID = "";
		QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					autoLoginServerID = cursor.getString(cursor.getColumnIndexOrThrow("AutoLoginID"));
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return autoLoginServerID;
	}
	public synchronized boolean setAutoLoginServerByServerID(String id) {
        return setAutoLoginServerByServerIDToDB(id);
	}	
	private boolean setAutoLoginServerByServerIDToDB(String id) {
		// A null or empty id clears the auto-login setting and returns whether that clear
		// succeeded.
		if ((id == null) || (id.equals(""))) {
			return deleteAutoLoginTableFromDB();
		}
		try {
			// Delete before insert keeps the table at one row, the one the getters read. True is
			// returned even if the insert throws.
			deleteAutoLoginTableFromDB();
			ContentValues mapValues = new ContentValues();		        
			mapValues.put("AutoLoginID", id);
			QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context,databaseName, null, databaseVersion);
			databaseManager.insert(mapValues);
			databaseManager.close();
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return true;
	}
	private boolean deleteAutoLoginTableFromDB() {
        try {
            QCL_AutoLoginServerDatabaseManager databaseManager = new QCL_AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
			databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    public synchronized String getQsyncServerId() {
        return getQsyncServerIdFromDB();
    }

    /**
     * Returns "" when no Qsync id is stored or reading it throws.
     */
    private String getQsyncServerIdFromDB() {
        QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();
        String uniqueID = "";

        if (cursor != null) {
            try {
				if(cursor.moveToFirst()) {
                    uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QsyncServerID"));
				}
			} 
			catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return uniqueID;
	}

    public synchronized QCL_Server getQsyncServer() {
        return getQsyncServerFromDB();
    }

    /**
     * Returns null when the Qsync table has no row or reading it throws.
     */
    private QCL_Server getQsyncServerFromDB() {
        QCL_Server qsyncServer = null;
        QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QsyncServerID"));
                    qsyncServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return qsyncServer;
	}
    public synchronized boolean setQsyncServerByServerID(String id) {
        return setQsyncServerByServerIDToDB(id);
    }

    private boolean setQsyncServerByServerIDToDB(String id) {
        // A null or empty id clears the Qsync pointer and returns false, unlike the auto-login
        // setter, which returns the result of the clear.
        if ((id == null) || (id.equals(""))) {
            deleteQsyncTableFromDB();
            return false;
        }
		// Returns true even when the delete or insert throws; those failures are only logged.
		try {
            deleteQsyncTableFromDB();
            ContentValues mapValues = new ContentValues();
            mapValues.put("QsyncServerID", id);
            QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.insert(mapValues);
			databaseManager.close();
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
		return true;
	}
    private boolean deleteQsyncTableFromDB() {
        try {
            // The Qsync table holds at most one id, so clearing it also stops the server it named
            // from uploading; that server is rewritten first, then the table is emptied.
            String winNasUniqueID = getQsyncServerIdFromDB();
            if (winNasUniqueID != null && !winNasUniqueID.isEmpty()) {
                QCL_Server winNasServer = getServerFromDB(winNasUniqueID, QCL_ServerListDatabaseManager.class);
                if (winNasServer != null) {
                    // Auto upload is switched off before the write so that updateServerToDB does
                    // not call setQsyncServerByServerIDToDB again, which would come back here and
                    // loop.
                    winNasServer.setEnableAutoUpload(false);
                    // Passing false keeps the server's place in the list while only its
                    // auto-upload flag changes.
                    updateServerToDB(winNasUniqueID, winNasServer, false);
                }
            }

            QCL_QsyncServerDatabaseManager databaseManager = new QCL_QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            databaseManager.deleteAll();
			databaseManager.close();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    public synchronized QCL_Server getQGenieAutoUploadServer() {
        return getQGenieAutoUploadServerFromDB();
    }

    /**
     * Reads only the first row's id, like the other pointer getters, and returns null when the
     * table is empty or reading throws.
     */
    private QCL_Server getQGenieAutoUploadServerFromDB() {
        QCL_Server autoUploadServer = null;
        QCL_QgenieServerDatabaseManager databaseManager = new QCL_QgenieServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("QgenieServerID"));
                    autoUploadServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                cursor.close();
            }
        }
        databaseManager.close();
        return autoUploadServer;
    }

    public synchronized QCL_Server getMonitorFolderAutoUploadServer(){
    	return getMonitorFolderAutoUploadServerFromDB();
    }
    /**
     * Returns null when no monitor folder server is stored or reading it throws.
     */
    private QCL_Server getMonitorFolderAutoUploadServerFromDB(){
    	QCL_Server autoUploadServer = null;
    	QCL_MonitorFolderServerDatabaseManager databaseManager = new QCL_MonitorFolderServerDatabaseManager(context, databaseName, null, databaseVersion);
		Cursor cursor = databaseManager.query();
		
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()){
				    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("MonitorFolderServerID"));
				    autoUploadServer = getServer(uniqueID);
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			} finally {
				cursor.close();
			}
		}
		
		databaseManager.close();
		return autoUploadServer;
	}
    public synchronized QCL_Server getOpenInUploadServer() {
        return getOpenInUploadServerFromDB();
    }

    /**
     * Returns null when no OpenIn server is stored or reading it throws.
     */
    private QCL_Server getOpenInUploadServerFromDB() {
        QCL_Server autoUploadServer = null;
        QCL_OpeninServerDatabaseManager databaseManager = new QCL_OpeninServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = databaseManager.query();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uniqueID = cursor.getString(cursor.getColumnIndexOrThrow("OpeninServerID"));
                    autoUploadServer = getServer(uniqueID);
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
				cursor.close();
			}
		}
		databaseManager.close();
        return autoUploadServer;
	}

    /**
     * Same write as updateServer but passes false, so the stored list order is kept.
     */
    public synchronized boolean updateServerNoChangeOrderToDB(String id, QCL_Server server) {
        return updateServerToDB(id, server, false);
    }

    /**
     * Passes updateOrder true to the list manager; updateServerNoChangeOrderToDB passes false.
     */
    public synchronized boolean updateServer(String id, QCL_Server server) {
        return updateServerToDB(id, server, true);
	}
    /**
     * Returns true only after the server row has been written; the pointer tables set afterwards
     * do not change that result.
     */
    private boolean updateServerToDB(String id, QCL_Server server, boolean updateOrder) {
		// Preconditions: a non-empty id, a non-null server and an existing record with that id.
		// Any miss returns false before anything is written.
		if((id != null) && (id.equals("") == false)) {
			if(server == null) return false;
            if (getServerByUniqueID(id) == null)
				return false;
			try {
				ContentValues contentValues = new ContentValues();

                String qsyncVer = server.getQsyncVersion();
                // qsync_ver goes into the update only when the server carries a non-empty version.
                if (qsyncVer != null && !qsyncVer.isEmpty()) {
                    contentValues.put("qsync_ver", qsyncVer);
				}

				contentValues.put("name", server.getName());
				contentValues.put("hostip", server.getHost());
				contentValues.put("internetip", server.getExternalIP());
				contentValues.put("localip", server.getLocalIPstring());
				contentValues.put("ddns", server.getDdnsListString());
				
				
				contentValues.put("login_id" , server.getUsername());
				String pwd=server.getPassword();
				// The password is stored encoded only when remembering is "1"; otherwise the
				// column is blanked so no earlier password stays. A null remember value throws
				// here and the update returns false.
				if(server.getDoRememberPassword().equals("1")){
					contentValues.put("login_password" , QCL_DatabaseUtil.passwordEncode(pwd, 1));
				}else{
					contentValues.put("login_password" , "");
				}
				contentValues.put("remember_password", server.getDoRememberPassword().equals("1"));
				contentValues.put("ssl_login", server.getSSL().equals("1"));
				// Integer.parseInt throws on a null or non-numeric port string; the catch below
				// then returns false and neither server table is written.
				contentValues.put("port", Integer.parseInt(server.getPort()));
				contentValues.put("system_port", Integer.parseInt(server.getSystemPort()));
				contentValues.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
				contentValues.put("web_port", Integer.parseInt(server.getWebPort()));
				contentValues.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));
				contentValues.put("webdav_port", server.getWebDavPort());
				contentValues.put("login_refresh", server.getLoginRefresh());				
				contentValues.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
				contentValues.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
				contentValues.put("nas_uid", server.getNASUid());
		    	contentValues.put("fw_version", server.getFWversion());
				contentValues.put("fw_number", server.getFirmwareNumber());
				contentValues.put("fw_build", server.getFirmwareBuild());
				contentValues.put("mac0", server.getMAC0());
				contentValues.put("mac_list", ConverMacListToString(server.getMacList()));
				
				contentValues.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
				contentValues.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
				contentValues.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
				contentValues.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));		
				contentValues.put("last_connect_address", server.getLastConnectAddr());
				contentValues.put("last_connect_port", server.getLastConnectPort());
				contentValues.put("already_try_address_list", server.getAlreadyTryListString());
				contentValues.put("connect_list", server.getConnectListString());
				
				contentValues.put("last_connect_type", String.valueOf(server.getLastConnectType())); 
				contentValues.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1": "0");
				contentValues.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
				contentValues.put("use_auto_port", server.isUseAutoPort());
				contentValues.put("user_input_internal_port", server.getUserInputInternalPort());
				contentValues.put("user_input_external_port", server.getUserInputExternalPort());
				contentValues.put("user_input_port_mode", server.getHostUseInputPortMode());
				contentValues.put("model_name", server.getModelName());
				contentValues.put("internal_model_name", server.getInternalModelName());
				contentValues.put("display_model_name", server.getDisplayModelName());
				contentValues.put("is_qgenie", server.isQGenie());
				contentValues.put("is_guest_login", server.isGuestLogin());
				contentValues.put("unknown_domainip", server.isUnknownDomainIP());
				contentValues.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
				contentValues.put("user_home", server.isUserHome());
				contentValues.put("qsync", server.isEnableAutoUpload());
				contentValues.put("qsync_folder", server.isQsyncFolderEnable());
				contentValues.put("ssl_certificate_stored", server.isSslCertificatePass());
				contentValues.put("pair_id", server.getPairID());
				contentValues.put("pair_status", server.getPairStatus());
				contentValues.put("unpair_status", server.getUnpairStatus());
				contentValues.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
				contentValues.put("qtoken", server.getQtoken());
				contentValues.put("group_uid", server.getGroupUID());				
				contentValues.put("tv_remote_devices", server.isTVRemoteServer());				
		    	contentValues.put("is_openin_nas", server.isOpeninServer());
		    	contentValues.put("openin_upload_path", server.getOpeninUploadPath());
		    	contentValues.put("has_ssl_login_pass", server.isHasSSLLoginPass());
		    	contentValues.put("NasUserUid", server.getNasUserId());
		    	contentValues.put("is_newserver", server.isNewServer());
		    	contentValues.put("is_support_sleep_mode", server.isSupportSleepMode());
		    	contentValues.put("is_check_file_system_not_show_again", server.isCheckFileSystemRemind());
		    	contentValues.put("is_monitorfolder_nas", server.isMonitorFolderServer());
		    	contentValues.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());		    	
                contentValues.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
                contentValues.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
                contentValues.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
                contentValues.put("cloud_qid", server.getQid());
                contentValues.put("cloud_device_id", server.getDeviceId());
                contentValues.put("cloud_device_type", server.getCloudDeviceBelongType());
                contentValues.put("func_bit", server.getFunctionBit());
                contentValues.put("cuid", server.getCuid());
                contentValues.put("recycle", server.isRecycle());
                contentValues.put("metadata", server.getBytesFromMetaData());
                contentValues.put("try_default_port", server.getTryDefaultPort());

                contentValues.put("is_qts_hero_server", server.isQtsHeroServer());
                contentValues.put("host_type", server.getHostType());
                contentValues.put("organization_id", server.getOrganizationId());
                contentValues.put("organization_name", server.getOrganizationName());
                contentValues.put("nas_device_name", server.getDeviceName());
                contentValues.put("myqnapcloudlink_enable", server.isMyqnapcloudLinkEnable());
                contentValues.put("password_ui_shown", server.isPWUIShown());

				QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(context, databaseName, null, databaseVersion);
				// The row is matched by the id argument, while the monitor table below is matched
				// by the server's own unique id, NAS uid and user id.
				databaseManager.update(contentValues, id ,updateOrder);
				databaseManager.close();

                // The monitor server table mirrors these columns only when the app package is
                // com.zendavel.qsync; other apps skip it.
                if (QCL_HelperUtil.getVlinkAppPackageName(context).equalsIgnoreCase("com.zendavel.qsync")) {
                    QCL_MonitorServerDatabaseManager monitorServerDatabaseManager = new QCL_MonitorServerDatabaseManager(context, databaseName, null, databaseVersion);
                    monitorServerDatabaseManager.update(contentValues, server.getUniqueID(), server.getNASUid(), server.getNasUserId());
                    monitorServerDatabaseManager.close();
                }

                // Only enabled flags act here: turning a feature off on a server does not clear
                // the matching pointer table. Setting the Qsync pointer empties that table first,
                // which turns auto upload off on whichever server it named before.
                if (server.isEnableAutoUpload()) {
                    if (server.isQGenie())
                        setQGenieAutoUploadServerByServerIDToDB(id);
                    else
                        setQsyncServerByServerIDToDB(id);
                }

                // Like the auto-upload pointers, the OpenIn and monitor folder pointers are only
                // set here, never cleared.
                if (server.isOpeninServer())
                    setOpenInUploadServerByServerIDToDB(id);

                if (server.isMonitorFolderServer())
                    setMonitorFolderUploadServerByServerID(id);
                return true;
			} catch (Exception ex) {
				DebugLog.log(ex);
			}
		}
		return false;
	}
    

}
