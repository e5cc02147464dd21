package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.database.Cursor;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Turns stored server rows into QCL_Server objects. It relies on a context for resource lookups.
 */
public class QBW_ServerController {
	private static final String COL_CLOUD_QID = "cloud_qid";
	private static final String COL_CLOUD_DEVICE_ID = "cloud_device_id";
	private static final String COL_CLOUD_DEVICE_TYPE = "cloud_device_type";
	private static final String COL_FUNC_BIT_NAME = "func_bit";

	private Context context;

	/**
	 * Maps the package name reported by QCL_HelperUtil to the matching app-name string resource.
	 * The comparison ignores case, and the first match wins.
	 */
	private String getAppName() {
		if (context != null) {
			if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qmusic")) {
				return context.getString(R.string.qmusic);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qphoto")) {
				return context.getString(R.string.qphoto);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qvideo")) {
				return context.getString(R.string.qvideo);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qmanager")) {
				return context.getString(R.string.qmanager);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
				return context.getString(R.string.qmanager_fuijitsu);
			}else if(QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.mynasapp.genericqmanager")){
				return context.getString(R.string.qmanager_generic);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
					context).equalsIgnoreCase("com.zendavel.qfile")) {
				return context.getString(R.string.qfile);
			} else if (QCL_HelperUtil.getVlinkAppPackageName(
				context).equalsIgnoreCase("com.zendavel.qphotohd") ) {
				return context.getString( R.string.qphotohd );
			}
		}
		// A null context, or a package name not listed above, gives an empty string rather than
		// null.
		return "";
	}

	/**
	 * Builds a QCL_Server from the cursor's current row. Each column is looked up by name and read
	 * only if present, so rows from tables that lack newer columns still load and keep the
	 * defaults declared below. Renaming a column does not fail loudly; the field just keeps its
	 * default.
	 */
	private QCL_Server getServerInfo(Cursor cursor) {
		String id = "";
		String hostname = "";
		String unique_id = "";
		String pair_id = "";
		String ip = "";
		String internetip = "";
		String localip = "";
		String ddns = "";
		String login_id = "";
		String login_pw = "";
		String login_mode = "";
		// system_port and the two user-input ports start at the SSL-off default, and
		// system_port_with_SSL starts at the SSL-on default. A row without these columns therefore
		// keeps the non-SSL port.
		String system_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String useSsl = "0";
		String last_login = "";
		String system_port_without_SSL = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String system_port_with_SSL = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
		String web_port = "80";
		String web_ssl_port = "8081";
		String webdav_port = "80";
		String login_refresh_time = "";
		String photoAutoUploadPath = "";
		String nasUid = "";
		String firmwareVersion = "";
		String firmwareNumber = "";
		String firmwareBuild = "";
		String mac0 = "";
		String mac_list = "";
		int internal_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
		int internal_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
		int external_http_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
		int external_https_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
		String last_connect_address = "";
		String last_connect_port = "";
		String already_try_address_list = "";
		String connect_list = "";
		int last_connect_type = -1;
		boolean rememberLoginFirstPriority = false;
		boolean use_auto_port = false;
		String user_input_internal_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String user_input_external_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		int user_input_port_mode = 0;
		String model_name = "";
		String internal_model_name = "";
		String display_model_name = "";
		boolean is_qgenie = false;
		boolean is_guest_login = false;
		int login_first_priority = 0;
		// These flags default to true when their column is missing: unknown_domianip, user_home,
		// is_newserver, passwordUIShown and myqnapcloudLinkEnable. Once the column exists, only a
		// stored "1" keeps them true.
		boolean unknown_domianip = true;
		boolean system_cmd_process_failed = false;
		boolean user_home = true;
		boolean qsync = false;
		boolean qsync_folder = false;
		String qsync_ver = "";
		boolean ssl_certificate_stored = false;
		int pair_status = 0;
		int unpair_status = 0;
		boolean need_to_update_pair_at_next_login = false;
		String group_uid = "";
		String qtoken = "";
		boolean tv_remote_devices = false;
		boolean is_openin_nas = false;
		String openin_upload_path = "";
		boolean has_ssl_login_pass = false;
		String NasUserUid = "";
		boolean is_newserver = true;
		boolean is_support_sleep_mode = false;
		boolean is_check_file_system_not_show_again = false;
		boolean is_monitorfolder_nas = false;
		String monitorfolder_upload_path = "";

		String monitorfolderUploadDisplayPath = "";
		String photoAutoUploadDisplayPath = "";
		String opneinUploadDisplayPath = "";
		String qid = "";
		String deviceId = "";
		int cloudDeviceType = -1;
		long functionBit = 0;
		String cuid = "";
		boolean isRecycle = false;
		boolean tryDefaultPort = false;
		boolean isQtsHeroServer = false;
		boolean passwordUIShown = true;
		long hostType = 0;
		String organizationId = "";
		String organizationName = "";
		String deviceName = "";
		boolean myqnapcloudLinkEnable = true;
		// This blank instance is what gets returned when reading fails before the full constructor
		// runs, so callers must handle a server with default fields.
		QCL_Server server = new QCL_Server();

		try {
			// The row id is read as an int and kept as its decimal string, for example 42 becomes
			// "42". An absent "_id" column leaves it as "".
			int idColumnIndex = cursor
					.getColumnIndex("_id");
			if (idColumnIndex != -1) {
				id = String.valueOf(cursor.getInt(idColumnIndex));
			}
			idColumnIndex = cursor.getColumnIndex("unique_id");
			if (idColumnIndex != -1) {
				unique_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("pair_id");
			if (idColumnIndex != -1) {
				pair_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("name");
			if (idColumnIndex != -1) {
				hostname = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("hostip");
			if (idColumnIndex != -1) {
				ip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("internetip");
			if (idColumnIndex != -1) {
				internetip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("localip");
			if (idColumnIndex != -1) {
				localip = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ddns");
			if (idColumnIndex != -1) {
				ddns = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_id");
			if (idColumnIndex != -1) {
				login_id = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_password");
			if (idColumnIndex != -1) {
				login_pw = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("remember_password");
			if (idColumnIndex != -1) {
				login_mode = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ssl_login");
			if (idColumnIndex != -1) {
				useSsl = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("port");
			if (idColumnIndex != -1) {
				system_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("time_used");
			if (idColumnIndex != -1) {
				last_login = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("system_port");
			if (idColumnIndex != -1) {
				system_port_without_SSL = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("system_ssl_port");
			if (idColumnIndex != -1) {
				system_port_with_SSL = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("web_port");
			if (idColumnIndex != -1) {
				web_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("web_ssl_port");
			if (idColumnIndex != -1) {
				web_ssl_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("webdav_port");
			if (idColumnIndex != -1) {
				webdav_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("login_refresh");
			if (idColumnIndex != -1) {
				login_refresh_time = cursor.getString(idColumnIndex);
			}
			// The song cache column is read but its value is not used.
			idColumnIndex = cursor
					.getColumnIndex("song_cache_number");
			if (idColumnIndex != -1) {
				cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("photo_auto_upload_path");
			if (idColumnIndex != -1) {
				photoAutoUploadPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("nas_uid");
			if (idColumnIndex != -1) {
				nasUid = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_version");
			if (idColumnIndex != -1) {
				firmwareVersion = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_number");
			if (idColumnIndex != -1) {
				firmwareNumber = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("fw_build");
			if (idColumnIndex != -1) {
				firmwareBuild = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("mac0");
			if (idColumnIndex != -1) {
				mac0 = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("mac_list");
			if (idColumnIndex != -1) {
				mac_list = cursor.getString(idColumnIndex);
			}
			// The four internal/external port columns are stored as text and parsed to int.
			// Without the column, each keeps its SSL-off or SSL-on default from
			// QCL_QNAPCommonResource.
			idColumnIndex = cursor
					.getColumnIndex("internal_http_port");
			if (idColumnIndex != -1) {
				internal_http_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("internal_https_port");
			if (idColumnIndex != -1) {
				internal_https_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("external_http_port");
			if (idColumnIndex != -1) {
				external_http_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("external_https_port");
			if (idColumnIndex != -1) {
				external_https_port = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("last_connect_address");
			if (idColumnIndex != -1) {
				last_connect_address = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("last_connect_port");
			if (idColumnIndex != -1) {
				last_connect_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("already_try_address_list");
			if (idColumnIndex != -1) {
				already_try_address_list = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor
					.getColumnIndex("connect_list");
			if (idColumnIndex != -1) {
				connect_list = cursor.getString(idColumnIndex);
			}

			// last_connect_type stays -1 when the column is absent, so -1 marks a row that has no
			// stored connection type.
			idColumnIndex = cursor
					.getColumnIndex("last_connect_type");
			if (idColumnIndex != -1) {
				last_connect_type = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			// Boolean columns are stored as text. Exactly "1" means true, and any other text means
			// false, including "true" or " 1".
			idColumnIndex = cursor
					.getColumnIndex("remember_login_first_priority");
			if (idColumnIndex != -1) {
				String table_rememberLoginFirstPriority = cursor
						.getString(idColumnIndex);
				if (table_rememberLoginFirstPriority.equals("1")) {
					rememberLoginFirstPriority = true;
				} else {
					rememberLoginFirstPriority = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("use_auto_port");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					use_auto_port = true;
				} else {
					use_auto_port = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("user_input_internal_port");
			if (idColumnIndex != -1) {
				user_input_internal_port = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("user_input_external_port");
			if (idColumnIndex != -1) {
				user_input_external_port = cursor.getString(idColumnIndex);
			}
			// user_input_port_mode and login_first_priority default to 0 when their columns are
			// missing. Both are parsed the same way, so non-numeric text ends the whole read.
			idColumnIndex = cursor
					.getColumnIndex("user_input_port_mode");
			if (idColumnIndex != -1) {
				user_input_port_mode = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("model_name");
			if (idColumnIndex != -1) {
				model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("internal_model_name");
			if(idColumnIndex!=-1){
				internal_model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("display_model_name");
			if (idColumnIndex != -1) {
				display_model_name = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("is_qgenie");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					is_qgenie = true;
				} else {
					is_qgenie = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_guest_login");
			if (idColumnIndex != -1) {
				if (cursor.getString(idColumnIndex).equals("1")) {
					is_guest_login = true;
				} else {
					is_guest_login = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("login_first_priority");
			if (idColumnIndex != -1) {
				login_first_priority = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			// The column is spelled "unknown_domainip" while the local variable keeps the name
			// unknown_domianip. Only a stored "1" leaves it true; any other value turns it off.
			idColumnIndex = cursor
					.getColumnIndex("unknown_domainip");
			if (idColumnIndex != -1) {
				String unknownDomainIP = cursor.getString(idColumnIndex);
				if (!unknownDomainIP.equals("1")) {
					unknown_domianip = false;
				} else {
					unknown_domianip = true;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("system_cmd_process_failed");
			if (idColumnIndex != -1) {
				String system_cmd_process_failed_flag = cursor
						.getString(idColumnIndex);
				if (system_cmd_process_failed_flag.equals("1")) {
					system_cmd_process_failed = true;
				} else {
					system_cmd_process_failed = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("user_home");
			if (idColumnIndex != -1) {
				String user_home_flag = cursor.getString(idColumnIndex);
				if (user_home_flag.equals("1")) {
					user_home = true;
				} else {
					user_home = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("qsync");
			if (idColumnIndex != -1) {
				String qsync_flag = cursor.getString(idColumnIndex);
				if (qsync_flag.equals("1")) {
					qsync = true;
				} else {
					qsync = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("qsync_folder");
			if (idColumnIndex != -1) {
				String qsync_folder_flag = cursor.getString(idColumnIndex);
				if (qsync_folder_flag.equals("1")) {
					qsync_folder = true;
				} else {
					qsync_folder = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("qsync_ver");
			if (idColumnIndex != -1) {
				qsync_ver = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("ssl_certificate_stored");
			if (idColumnIndex != -1) {
				String ssl_certificate_stored_flag = cursor
						.getString(idColumnIndex);
				if (ssl_certificate_stored_flag.equals("1")) {
					ssl_certificate_stored = true;
				} else {
					ssl_certificate_stored = false;
				}
			}
			// pair_status and unpair_status are parsed from text. A column holding something like
			// "" throws, and the outer catch then ends the read.
			idColumnIndex = cursor
					.getColumnIndex("pair_status");
			if (idColumnIndex != -1) {
				pair_status = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}
			idColumnIndex = cursor
					.getColumnIndex("unpair_status");
			if (idColumnIndex != -1) {
				unpair_status = Integer.parseInt(cursor
						.getString(idColumnIndex));
			}

			idColumnIndex = cursor
					.getColumnIndex("need_to_update_pair_at_next_login");
			if (idColumnIndex != -1) {
				String need_to_update_pair = cursor.getString(idColumnIndex);
				if (need_to_update_pair.equals("1")) {
					need_to_update_pair_at_next_login = true;
				} else {
					need_to_update_pair_at_next_login = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("group_uid");
			if (idColumnIndex != -1) {
				group_uid = cursor.getString(idColumnIndex);
			}
			// A NULL qtoken keeps the empty-string default, so setQtoken never receives null from
			// this path.
			idColumnIndex = cursor
					.getColumnIndex("qtoken");
			if (idColumnIndex != -1) {
				String qtoken_tmp = cursor.getString(idColumnIndex);
				if (qtoken_tmp != null) {
					qtoken = qtoken_tmp;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("tv_remote_devices");
			if (idColumnIndex != -1) {
				String tv_remote_devices_flag = cursor.getString(idColumnIndex);
				if (tv_remote_devices_flag.equals("1")) {
					tv_remote_devices = true;
				} else {
					tv_remote_devices = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_openin_nas");
			if (idColumnIndex != -1) {
				String is_openin_nas_flag = cursor.getString(idColumnIndex);
				if (is_openin_nas_flag.equals("1")) {
					is_openin_nas = true;
				} else {
					is_openin_nas = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("openin_upload_path");
			if (idColumnIndex != -1) {
				openin_upload_path = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("has_ssl_login_pass");
			if (idColumnIndex != -1) {
				String has_ssl_login_pass_flag = cursor.getString(idColumnIndex);
				if (has_ssl_login_pass_flag.equals("1")) {
					has_ssl_login_pass = true;
				} else {
					has_ssl_login_pass = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("NasUserUid");
			if (idColumnIndex != -1) {
				NasUserUid = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("is_newserver");
			if (idColumnIndex != -1) {
				String is_newserver_flag = cursor.getString(idColumnIndex);
				if (!is_newserver_flag.equals("1")) {
					is_newserver = false;
				} else {
					is_newserver = true;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("password_ui_shown");
			if (idColumnIndex != -1) {
				String password_ui_shown_flag = cursor.getString(idColumnIndex);
				if (!password_ui_shown_flag.equals("1")) {
					passwordUIShown = false;
				} else {
					passwordUIShown = true;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_support_sleep_mode");
			if (idColumnIndex != -1) {
				String is_support_sleep_mode_flag = cursor.getString(idColumnIndex);
				if (is_support_sleep_mode_flag.equals("1")) {
					is_support_sleep_mode = true;
				} else {
					is_support_sleep_mode = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("is_check_file_system_not_show_again");
			if (idColumnIndex != -1) {
				String is_check_file_system_not_show_again_flag = cursor.getString(idColumnIndex);
				if (is_check_file_system_not_show_again_flag.equals("1")) {
					is_check_file_system_not_show_again = true;
				} else {
					is_check_file_system_not_show_again = false;
				}
			}

			idColumnIndex = cursor
					.getColumnIndex("is_monitorfolder_nas");
			if (idColumnIndex != -1) {
				String is_monitorfolder_nas_flag = cursor.getString(idColumnIndex);
				if (is_monitorfolder_nas_flag.equals("1")) {
					is_monitorfolder_nas = true;
				} else {
					is_monitorfolder_nas = false;
				}
			}
			idColumnIndex = cursor
					.getColumnIndex("monitorfolder_upload_path");
			if (idColumnIndex != -1) {
				monitorfolder_upload_path = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("monitorfolder_upload_displaypath");
			if (idColumnIndex != -1) {
				monitorfolderUploadDisplayPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("photo_auto_upload_displaypath");
			if (idColumnIndex != -1) {
				photoAutoUploadDisplayPath = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("openin_upload_displaypath");
			if (idColumnIndex != -1) {
				opneinUploadDisplayPath = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_QID);
			if (idColumnIndex != -1) {
				qid = cursor.getString(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_DEVICE_ID);
			if (idColumnIndex != -1) {
				deviceId = cursor.getString(idColumnIndex);
			}

			// When this column is missing, the cloud device type stays -1. The cloud columns are
			// read through the shared COL_ constants, so their names must match whatever code
			// writes these columns.
			idColumnIndex = cursor.getColumnIndex(COL_CLOUD_DEVICE_TYPE);
			if (idColumnIndex != -1) {
				cloudDeviceType = cursor.getInt(idColumnIndex);
			}

			idColumnIndex = cursor.getColumnIndex(COL_FUNC_BIT_NAME);
			if (idColumnIndex != -1) {
				functionBit = cursor.getLong(idColumnIndex);
			}
			idColumnIndex = cursor
					.getColumnIndex("cuid");
			if (idColumnIndex != -1) {
				cuid = cursor.getString(idColumnIndex);
			}

			// "1".equals(...) also handles a NULL column value, which reads as false rather than
			// throwing.
			idColumnIndex = cursor
					.getColumnIndex("recycle");
			if (idColumnIndex != -1) {
				String isRecycleColumn = cursor.getString(idColumnIndex);
				if ("1".equals(isRecycleColumn)) {
					isRecycle = true;
				} else {
					isRecycle = false;
				}
			}
			// This flag and is_qts_hero_server below are only ever switched on. A missing column,
			// NULL or any value other than "1" leaves them false.
			idColumnIndex = cursor.getColumnIndex("try_default_port");
			if (idColumnIndex != -1) {
				String tryDefaultPortString = cursor.getString(idColumnIndex);
				if ("1".equals(tryDefaultPortString)) {
					tryDefaultPort = true;
				}
			}
			idColumnIndex = cursor.getColumnIndex("is_qts_hero_server");
			if (idColumnIndex != -1) {
				String qtsHeroServerString = cursor.getString(idColumnIndex);
				if ("1".equals(qtsHeroServerString)) {
					isQtsHeroServer = true;
				}
			}
			// host_type is read with getLong and passed through to setHostType unchanged,
			// defaulting to 0 when the column is absent.
			idColumnIndex = cursor.getColumnIndex("host_type");
			if(idColumnIndex != -1){
				hostType = cursor.getLong(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("organization_id");
			if(idColumnIndex != -1){
				organizationId = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("organization_name");
			if(idColumnIndex != -1){
				organizationName = cursor.getString(idColumnIndex);
			}
			idColumnIndex = cursor.getColumnIndex("nas_device_name");
			if(idColumnIndex != -1){
				deviceName = cursor.getString(idColumnIndex);
			}
			// When the column is present, a NULL or any value other than "1" disables the link.
			// Only a missing column keeps the default of true.
			idColumnIndex = cursor.getColumnIndex("myqnapcloudlink_enable");
			if(idColumnIndex != -1){
				String tempStatus = cursor.getString(idColumnIndex);
				if(tempStatus != null && "1".equals(tempStatus)){
					myqnapcloudLinkEnable = true;
				}else{
					myqnapcloudLinkEnable = false;
				}
			}


			// Metadata is stored as a serialized HashMap blob.
			HashMap<String, String> metadata = new HashMap<String, String>();
			ObjectInputStream input;
			idColumnIndex = cursor
					.getColumnIndex("metadata");
			if(idColumnIndex != -1){
				// The blob is read only when the column exists. Without it, the metadata stays as
				// the empty map created above.
				byte[] mByte = cursor.getBlob(idColumnIndex);
				ByteArrayInputStream in;
				try {
					in = new ByteArrayInputStream(mByte);
					input = new ObjectInputStream(in);
					// The generic type is not checked at runtime, so only a non-HashMap object is
					// rejected here (as ClassCastException). A map holding non-String values would
					// pass this cast.
					metadata = (HashMap<String, String>) input.readObject();

					input.close();
					in.close();
				} catch(EOFException e){
					//the metaData is empty. So assign default metaData
					metadata =  new HashMap<String, String>();
				} catch (Exception e) {
					e.printStackTrace();
					metadata = new HashMap<String, String>();
				}
			}

			// The column holds an encoded password, and only the decoded value is handed to the
			// server object. Decoding must stay before the constructor call, because the
			// constructor receives login_pw directly.
			login_pw = QCL_DatabaseUtil.passwordDecode(login_pw, 1);
			// The constructor arguments are positional, so their order must match the QCL_Server
			// constructor exactly. Some stored names differ from the parameters they feed:
			// "remember_password" becomes login_mode, "ssl_login" becomes useSsl, "time_used"
			// becomes last_login and "hostip" becomes ip.
			server =  new QCL_Server(id, hostname, ip, login_id, login_mode,
					system_port, useSsl, login_pw, localip,
					"", ddns, internetip, login_refresh_time, webdav_port,
					last_login, photoAutoUploadPath, nasUid,
					firmwareVersion, mac0,
					internal_http_port, internal_https_port,
					external_http_port, external_https_port,
					last_connect_address, last_connect_port,
					already_try_address_list, connect_list, last_connect_type,
					rememberLoginFirstPriority,
					login_first_priority);
			server.setFirmwareNumber(firmwareNumber);
			server.setFirmwareBuild(firmwareBuild);
			server.setUniqueID(unique_id);
			server.setPairID(pair_id);
			// The MAC list is stored as one string and converted to a list before it is set on the
			// server.
			server.setMacList(ConverStringToMacArrayList(mac_list));
			// The "system_port" and "system_ssl_port" columns are applied through setters here.
			// They are separate from the "port" column, which was passed to the constructor above.
			server.setSystemPort(system_port_without_SSL);
			server.setSystemSSLPort(system_port_with_SSL);
			server.setWebPort(web_port);
			server.setWebSSLPort(web_ssl_port);
			server.setUseAutoPort(use_auto_port);
			server.setUserInputInternalPort(user_input_internal_port);
			server.setUserInputExternalPort(user_input_external_port);
			server.setHostUseInputPortMode(user_input_port_mode);
			server.setModelName(model_name);
			server.setInternalModelName(internal_model_name);
			server.setDisplayModelName(display_model_name);
			server.setIsQGenie(is_qgenie);
			server.setIsGuestLogin(is_guest_login);
			server.setUnknownDomainIP(unknown_domianip);
			server.setSystemCmdProcessFailed(system_cmd_process_failed);
			server.setUserHome(user_home);
			// The "qsync" column drives the auto-upload setting, and "ssl_certificate_stored"
			// below drives setSslCertificatePass. The column names and setter names do not match.
			server.setEnableAutoUpload(qsync);
			server.setQsyncFolderEnable(qsync_folder);
			server.setQsyncVersion(qsync_ver);
			server.setSslCertificatePass(ssl_certificate_stored);
			server.setPairStatus(pair_status);
			server.setUnpairStatus(unpair_status);
			server.setNeedToUpdatePairAtNextLogin(need_to_update_pair_at_next_login);
			server.setQtoken(qtoken);
			server.setGroupUID(group_uid);
			server.setTVRemoteServer(tv_remote_devices);
			server.setOpeninServer(is_openin_nas);
			server.setOpeninUploadPath(openin_upload_path);
			server.setHasSSLLoginPass(has_ssl_login_pass);
			server.setNasUserId(NasUserUid);
			server.setIsNewServer(is_newserver);
			server.setIsSupportSleepMode(is_support_sleep_mode);
			server.setCheckFileSystemRemind(is_check_file_system_not_show_again);
			server.setMonitorFolderServer(is_monitorfolder_nas);
			server.setMonitorFolderUploadPath(monitorfolder_upload_path);
			server.setMonitorFolderUploadDisplayPath(monitorfolderUploadDisplayPath);
			server.setPhotoAutoUploadDisplayPath(photoAutoUploadDisplayPath);
			server.setOpeninUploadDisplayPath(opneinUploadDisplayPath);
			server.setQid(qid);
			server.setDeviceId(deviceId);
			server.setCloudDeviceBelongType(cloudDeviceType);
			server.setFunctionBit(functionBit);
			server.setCuid(cuid);
			server.setRecycle(isRecycle);
			server.setMetaData(metadata);
			server.setTryDefaultPort(tryDefaultPort);
			server.setQtsHeroServer(isQtsHeroServer);
			server.setHostType(hostType);
			server.setOrganizationId(organizationId);
			server.setOrganizationName(organizationName);
			server.setDeviceName(deviceName);
			server.setMyqnapcloudLinkEnable(myqnapcloudLinkEnable);
			server.setPWUIShown(passwordUIShown);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return server;
	}
}
