/*
 * Defines the serverlist SQLite table and carries its rows through a schema upgrade in two steps
 * that share one caller-owned list of HashMaps. beforeUpgradeVersion reads every row of the
 * existing table, using only the columns that table really has. It decodes each stored password
 * with the security version read from the globalvalue table, appends one map per row to the list
 * and then drops the table. afterUpgradeVersion recreates the table from CREATE_TABLE_SQL and
 * inserts each saved map back. It fills a default for every absent or null value, encodes the
 * password with version 1 and folds the mycloudnas value into ddns. The two calls must run in that
 * order on the same list.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each COLUMNNAME_ constant is used three ways: in CREATE_TABLE_SQL, as the column looked up on
 * the old table's cursor, and as the key in the per-row HashMap passed between the two upgrade
 * methods. Changing a column string therefore means the old column is no longer found, and its
 * values fall back to defaults during the next upgrade.
 */
public class QCL_ServerListDatabase implements QCL_IDatabaseInterface
{
    /**
     * Table name used by the query, the DROP, the CREATE and the inserts in this class.
     */
    public static final String TABLENAME_SERVERTABLE = "serverlist";

    /**
     * Autoincrement primary key. beforeUpgradeVersion keeps it in the map and uses it as the
     * fallback unique id, but afterUpgradeVersion never puts it, so migrated rows get fresh ids in
     * the order they are inserted.
     */
    public static final String COLUMNNAME_ID                           = "_id";
    /**
     * NOT NULL and UNIQUE in the new schema, so two saved rows with the same value cannot both be
     * inserted. afterUpgradeVersion writes "" when the map has no value.
     */
    public static final String COLUMNNAME_SERVERUNIQUEID                = "unique_id";
    public static final String COLUMNNAME_SERVER_PAIR_ID                = "pair_id";
    public static final String COLUMNNAME_SERVERNAME                    = "name";
    /**
     * Text NOT NULL in the new schema. During an upgrade it defaults to "" and is the last source
     * tried for the device name.
     */
    public static final String COLUMNNAME_SERVERHOSTIP                  = "hostip";
    public static final String COLUMNNAME_SERVERINTERNETIP              = "internetip";
    public static final String COLUMNNAME_SERVERLOCALIP                 = "localip";
    /**
     * Emptied by every upgrade; its value is moved into the ddns column.
     */
    public static final String COLUMNNAME_SERVERMYCLOUDNAS              = "mycloudnas";
    /**
     * After an upgrade this column also holds the old mycloudnas value, joined to any existing
     * ddns text with a ";".
     */
    public static final String COLUMNNAME_SERVERDDNS                    = "ddns";
    public static final String COLUMNNAME_LOGINID                       = "login_id";
    /**
     * Holds the password in the form produced by QCL_DatabaseUtil.passwordEncode. During an
     * upgrade it is decoded with the version from the globalvalue table and re-encoded with
     * version 1.
     */
    public static final String COLUMNNAME_LOGINPASSWORD                 = "login_password";
    /**
     * Read back with getInt and carried as an Integer, unlike most flag columns, which travel
     * through the map as strings. afterUpgradeVersion casts it with (int), so both sides must
     * change together; ssl_login is handled the same way.
     */
    public static final String COLUMNNAME_REMEMBERPASSWORD              = "remember_password";
    public static final String COLUMNNAME_SSLLOGIN                      = "ssl_login";
    /**
     * The port columns up to web_ssl_port are INTEGER NOT NULL and move through the upgrade as
     * Integers.
     */
    public static final String COLUMNNAME_SERVERPORT                    = "port";
    public static final String COLUMNNAME_SERVERSYSTEMPORT              = "system_port";
    public static final String COLUMNNAME_SERVERSYSTEMSSLPORT           = "system_ssl_port";
    public static final String COLUMNNAME_SERVERWEBPORT                 = "web_port";
    public static final String COLUMNNAME_SERVERWEBSSLPORT              = "web_ssl_port";
    /**
     * Declared DATETIME and ordered DESC when rows are read for the upgrade, so the saved list
     * starts with the most recently used server. The value is carried as a string and becomes ""
     * when absent.
     */
    public static final String COLUMNNAME_TIMEUSED                      = "time_used";
    public static final String COLUMNNAME_WEBDAVPORT                    = "webdav_port";
    public static final String COLUMNNAME_LOGINREFRESH                  = "login_refresh";
    public static final String COLUMNNAME_SONGCACHENUMBER               = "song_cache_number";
    public static final String COLUMNNAME_PHOTOAUTOUPLOADPATH           = "photo_auto_upload_path";
    public static final String COLUMNNAME_NASUID                        = "nas_uid";
    public static final String COLUMNNAME_FWVERSION                     = "fw_version";
    public static final String COLUMNNAME_FWNUMBER                      = "fw_number";
    public static final String COLUMNNAME_FWBUILD                       = "fw_build";
    public static final String COLUMNNAME_MAC0                          = "mac0";
    public static final String COLUMNNAME_MACLIST                       = "mac_list";
    public static final String COLUMNNAME_INTERNALHTTPPORT              = "internal_http_port";
    public static final String COLUMNNAME_INTERNALHTTPSPORT             = "internal_https_port";
    public static final String COLUMNNAME_EXTERNALHTTPPORT              = "external_http_port";
    public static final String COLUMNNAME_EXTERNALHTTPSPORT             = "external_https_port";
    public static final String COLUMNNAME_LASTCONNECTADDRESS            = "last_connect_address";
    public static final String COLUMNNAME_LASTCONNECTPORT               = "last_connect_port";
    public static final String COLUMNNAME_ALREADYTRYADDRESSLIST         = "already_try_address_list";
    public static final String COLUMNNAME_CONNECTLIST                   = "connect_list";
    public static final String COLUMNNAME_LASTCONNECTTYPE               = "last_connect_type";
    public static final String COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY    = "remember_login_first_priority";
    public static final String COLUMNNAME_USEAUTOPORT                   = "use_auto_port";
    public static final String COLUMNNAME_USERINPUTINTERNALPORT         = "user_input_internal_port";
    public static final String COLUMNNAME_USERINPUTEXTERNALPORT         = "user_input_external_port";
    /**
     * Read as a string and parsed with Integer.parseInt on the way back into this INTEGER NOT NULL
     * column. An absent or null value becomes 0.
     */
    public static final String COLUMNNAME_USERINPUTPORTMODE             = "user_input_port_mode";
    public static final String COLUMNNAME_MODELNAME                     = "model_name";
    public static final String COLUMNNAME_INTERNALMODELNAME             = "internal_model_name";
    public static final String COLUMNNAME_DISPLAYMODELNAME              = "display_model_name";
    public static final String COLUMNNAME_ISQGENIE                      = "is_qgenie";
    public static final String COLUMNNAME_ISGUESTLOGIN                  = "is_guest_login";
    /**
     * During an upgrade a stored value of 3 is rewritten as 7; every other value is copied as is.
     */
    public static final String COLUMNNAME_LOGINFIRSTPRIORITY            = "login_first_priority";
    public static final String COLUMNNAME_UNKNOWNDOMAINIP_VERSION       = "unknown_domainip";
    public static final String COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED     = "system_cmd_process_failed";
    public static final String COLUMNNAME_USER_HOME                     = "user_home";
    public static final String COLUMNNAME_QSYNC                         = "qsync";
    public static final String COLUMNNAME_QSYNC_FOLDER                  = "qsync_folder";
    public static final String COLUMNNAME_QSYNC_VER                     = "qsync_ver";
    public static final String COLUMNNAME_IS_SSL_CERTIFICATE_STOERD     = "ssl_certificate_stored";
    public static final String COLUMNNAME_PAIR_STATUS                   = "pair_status";
    public static final String COLUMNNAME_UNPAIR_STATUS                 = "unpair_status";
    public static final String COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN    = "need_to_update_pair_at_next_login";
    public static final String COLUMNNAME_QTOKEN                        = "qtoken";
    public static final String COLUMNNAME_GROUPUID                      = "group_uid";
    public static final String COLUMNNAME_IS_TV_REMOTE_SERVER           = "tv_remote_devices";
    public static final String COLUMNNAME_ISOPENINNAS                   = "is_openin_nas";
    public static final String COLUMNNAME_OPENIN_UPLOAD_PATH            = "openin_upload_path";
    public static final String COLUMNNAME_HAS_SSL_LOGIN_PASS            = "has_ssl_login_pass";
    /**
     * Unlike the other column strings, this one is mixed case. The lookup on the old table and the
     * insert into the new one both use this exact string.
     */
    public static final String COLUMNNAME_NAS_USER_ID                   = "NasUserUid";
    public static final String COLUMNNAME_IS_NEWSERVER                  = "is_newserver";
    public static final String COLUMNNAME_IS_SUPPORT_SLEEP_MODE         = "is_support_sleep_mode";
    public static final String COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN         = "is_check_file_system_not_show_again";
    public static final String COLUMNNAME_ISMONITORFOLDER_NAS           = "is_monitorfolder_nas";
    public static final String COLUMNNAME_MONITORFOLDER_UPLOAD_PATH     = "monitorfolder_upload_path";
    public static final String COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH      = "monitorfolder_upload_displaypath";
    public static final String COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH           = "photo_auto_upload_displaypath";
    public static final String COLUMNNAME_OPENIN_DISPLAYPATH                    = "openin_upload_displaypath";
    public static final String COLUMNNAME_CLOUD_QID                     = "cloud_qid";
    public static final String COLUMNNAME_CLOUD_DEVICE_ID               = "cloud_device_id";
    public static final String COLUMNNAME_CLOUD_DEVICE_TYPE             = "cloud_device_type";
    public static final String COLUMNNAME_CLOUD_ACCESS_TOKEN            = "cloud_access_token";
    public static final String COLUMNNAME_CLOUD_REFRESH_TOKEN           = "cloud_refresh_token";
    public static final String COLUMNNAME_CLOUD_ACCESS_PERMISSION       = "cloud_access_permission";
    /**
     * Read with getLong and stored in the map as a Long, which afterUpgradeVersion casts back with
     * (long). The column defaults to 0 both in the schema and in the migration.
     */
    public static final String COLUMNNAME_FUNCTION_BIT                  = "func_bit";
    public static final String COLUMNNAME_CUID                          = "cuid";
    public static final String COLUMNNAME_RECYCLE                       = "recycle";
    /**
     * The only BLOB column. It is copied as a byte array, and an empty array is written when the
     * old row had none.
     */
    public static final String COLUMNNAME_METADATA                      = "metadata";
    public static final String COLUMNNAME_TRY_DEFAULT_PORT              = "try_default_port";
    public static final String COLUMNNAME_IS_QTS_HERO_SERVER            = "is_qts_hero_server";
    /**
     * Like func_bit, it travels as a Long and defaults to 0 both in the schema and when absent
     * from the saved row.
     */
    public static final String COLUMNNAME_HOST_TYPE                     = "host_type";
    public static final String COLUMNNAME_ORGANIZATION_ID               = "organization_id";
    public static final String COLUMNNAME_ORGANIZATION_NAME             = "organization_name";
    /**
     * Filled during an upgrade from the saved value, or else derived from mycloudnas or hostip.
     */
    public static final String COLUMNNAME_NAS_DEVICE_NAME               = "nas_device_name";
    /**
     * An absent or null value becomes true during an upgrade. A stored flag counts as true only
     * when its text is "1".
     */
    public static final String COLUMNNAME_MYQNAPCLOUDLINK_ENABLE        = "myqnapcloudlink_enable";
    /**
     * Defaults to true during an upgrade when the old table had no such column.
     */
    public static final String COLUMNNAME_PASSWORD_UI_SHOWN             = "password_ui_shown";

    /**
     * Built once by concatenating the column constants. Because of "if not exists", it has no
     * effect on an existing table, so afterUpgradeVersion relies on beforeUpgradeVersion having
     * dropped the old one first. Most BOOLEAN and INTEGER columns are NOT NULL with no default, so
     * every insert must supply them. Only cloud_access_permission, func_bit and host_type carry
     * DEFAULT clauses, and any NOT NULL column added here also needs a put in afterUpgradeVersion,
     * or every migrated row is rejected.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVERTABLE + " ("
        + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
        + COLUMNNAME_SERVERUNIQUEID + " text not null " + "UNIQUE" + ", "
        + COLUMNNAME_SERVER_PAIR_ID + " text, "
        + COLUMNNAME_SERVERNAME + " text not null, "
        + COLUMNNAME_SERVERHOSTIP + " text not null, "
        + COLUMNNAME_SERVERINTERNETIP + " text, "
        + COLUMNNAME_SERVERLOCALIP  + " text, "
        + COLUMNNAME_SERVERMYCLOUDNAS + " text, "
        + COLUMNNAME_SERVERDDNS + " text, "
        + COLUMNNAME_LOGINID + " text, "
        + COLUMNNAME_LOGINPASSWORD + " text, "
        + COLUMNNAME_REMEMBERPASSWORD + " BOOLEAN not null,"
        + COLUMNNAME_SSLLOGIN + " BOOLEAN not null,"
        + COLUMNNAME_SERVERPORT + " INTEGER not null,"
        + COLUMNNAME_SERVERSYSTEMPORT + " INTEGER not null,"
        + COLUMNNAME_SERVERSYSTEMSSLPORT + " INTEGER not null,"
        + COLUMNNAME_SERVERWEBPORT + " INTEGER not null,"
        + COLUMNNAME_SERVERWEBSSLPORT + " INTEGER not null,"
        + COLUMNNAME_TIMEUSED + " DATETIME not null,"
        + COLUMNNAME_WEBDAVPORT + " text, "
        + COLUMNNAME_LOGINREFRESH + " text, "
        + COLUMNNAME_SONGCACHENUMBER + " text, "
        + COLUMNNAME_PHOTOAUTOUPLOADPATH + " text, "
        + COLUMNNAME_NASUID + " text, "
        + COLUMNNAME_FWVERSION + " text, "
        + COLUMNNAME_FWNUMBER + " text, "
        + COLUMNNAME_FWBUILD + " text, "
        + COLUMNNAME_MAC0 + " text, "
        + COLUMNNAME_MACLIST + " text, "
        + COLUMNNAME_INTERNALHTTPPORT + " text, "
        + COLUMNNAME_INTERNALHTTPSPORT + " text, "
        + COLUMNNAME_EXTERNALHTTPPORT + " text, "
        + COLUMNNAME_EXTERNALHTTPSPORT + " text, "
        + COLUMNNAME_LASTCONNECTADDRESS + " text, "
        + COLUMNNAME_LASTCONNECTPORT + " text, "
        + COLUMNNAME_ALREADYTRYADDRESSLIST + " text, "
        + COLUMNNAME_CONNECTLIST + " text, "
        + COLUMNNAME_LASTCONNECTTYPE + " text, "
        + COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY + " text, "
        + COLUMNNAME_USEAUTOPORT + " BOOLEAN not null,"
        + COLUMNNAME_USERINPUTINTERNALPORT + " text, "
        + COLUMNNAME_USERINPUTEXTERNALPORT + " text, "
        + COLUMNNAME_USERINPUTPORTMODE + " INTEGER not null,"
        + COLUMNNAME_MODELNAME + " text, "
        + COLUMNNAME_INTERNALMODELNAME + " text, "
        + COLUMNNAME_DISPLAYMODELNAME + " text, "
        + COLUMNNAME_ISQGENIE + " BOOLEAN not null,"
        + COLUMNNAME_ISGUESTLOGIN + " BOOLEAN not null,"
        + COLUMNNAME_LOGINFIRSTPRIORITY + " text, "
        + COLUMNNAME_UNKNOWNDOMAINIP_VERSION + " BOOLEAN not null, "
        + COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED + " BOOLEAN not null, "
        + COLUMNNAME_USER_HOME + " BOOLEAN not null, "
        + COLUMNNAME_QSYNC + " BOOLEAN not null, "
        + COLUMNNAME_QSYNC_FOLDER + " BOOLEAN not null, "
        + COLUMNNAME_QSYNC_VER + " text, "
        + COLUMNNAME_IS_SSL_CERTIFICATE_STOERD + " BOOLEAN not null, "
        + COLUMNNAME_PAIR_STATUS + " INTEGER not null, "
        + COLUMNNAME_UNPAIR_STATUS + " INTEGER not null, "
        + COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN + " BOOLEAN not null, "
        + COLUMNNAME_QTOKEN + " text, "
        + COLUMNNAME_GROUPUID + " text,"
        + COLUMNNAME_IS_TV_REMOTE_SERVER + " BOOLEAN, "
        + COLUMNNAME_ISOPENINNAS + " BOOLEAN not null, "
        + COLUMNNAME_OPENIN_UPLOAD_PATH + " text, "
        + COLUMNNAME_HAS_SSL_LOGIN_PASS + " BOOLEAN not null, "
        + COLUMNNAME_NAS_USER_ID + " text, "
        + COLUMNNAME_IS_NEWSERVER + " BOOLEAN not null, "
        + COLUMNNAME_IS_SUPPORT_SLEEP_MODE + " BOOLEAN not null, "
        + COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN + " BOOLEAN, "
        + COLUMNNAME_ISMONITORFOLDER_NAS + " BOOLEAN not null, "
        + COLUMNNAME_MONITORFOLDER_UPLOAD_PATH + " text, "
        + COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH + " text, "
        + COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH + " text, "
        + COLUMNNAME_OPENIN_DISPLAYPATH + " text, "
        + COLUMNNAME_CLOUD_QID + " text, "
        + COLUMNNAME_CLOUD_DEVICE_ID + " text, "
        + COLUMNNAME_CLOUD_DEVICE_TYPE + " INTEGER not null, "
        + COLUMNNAME_CLOUD_ACCESS_TOKEN + " text, "
        + COLUMNNAME_CLOUD_REFRESH_TOKEN + " text, "
        + COLUMNNAME_CLOUD_ACCESS_PERMISSION + " text DEFAULT '1', "
        + COLUMNNAME_FUNCTION_BIT + " INTEGER DEFAULT 0, "
        + COLUMNNAME_CUID + " text, "
        + COLUMNNAME_RECYCLE + " BOOLEAN, "
        + COLUMNNAME_METADATA + " BLOB, "
        + COLUMNNAME_TRY_DEFAULT_PORT + " BOOLEAN not null, "
        + COLUMNNAME_IS_QTS_HERO_SERVER + " BOOLEAN not null, "
        + COLUMNNAME_HOST_TYPE + " INTEGER DEFAULT 0, "
        + COLUMNNAME_ORGANIZATION_ID + " text, "
        + COLUMNNAME_ORGANIZATION_NAME + " text, "
        + COLUMNNAME_NAS_DEVICE_NAME + " text, "
        + COLUMNNAME_MYQNAPCLOUDLINK_ENABLE + " BOOLEAN not null, "
        + COLUMNNAME_PASSWORD_UI_SHOWN + " BOOLEAN not null );";

    /**
     * Saves every row of the current table into arrayData and drops the table, so the caller can
     * rebuild it with afterUpgradeVersion. Column positions are resolved from the cursor once, and
     * a column the old table lacks is left out of each row's map, which afterUpgradeVersion later
     * treats as "use the default". Returns true when the rows are saved and the table is dropped,
     * including when the table was empty. Returns false on a null argument or any exception.
     * context, oldVersion and currentVersion are not read.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase database, Context context, ArrayList<HashMap<String, Object>> arrayData, int oldVersion, int currentVersion)
    {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase beforeUpgradeVersion");

        // Without a list to save into, reading and dropping the table would lose every row, so the
        // method stops before touching the database.
        if(database == null || arrayData == null) {
            return false;
        }

        // Declared outside the try so that both the normal path and the catch block can close it.
        Cursor recordCursor = null;

        try {
            // Read before the rows so that each password can be decoded with the scheme it was
            // stored under. getSecurityVersion yields 0 when the globalvalue table has no usable
            // value. If its query throws, the exception reaches the catch below before the DROP,
            // so the table is kept.
            int securityVersion = this.getSecurityVersion(database);

            // Each index starts at -1, the value getColumnIndex returns for a column the cursor
            // lacks. A column that stays -1 is skipped for every row, so older schemas without it
            // migrate through the defaults in afterUpgradeVersion.
            int id_Index = -1;
            int unique_id_Index = -1;
            int pair_id_Index = -1;
            int name_Index = -1;
            int hostip_Index = -1;
            int internetip_Index = -1;
            int localip_Index = -1;
            int mycloudnas_Index = -1;
            int ddns_Index = -1;
            int loginid_Index = -1;
            int loginpass_Index = -1;
            int rememberpassword_Index = -1;
            int ssllogin_Index = -1;
            int port_Index = -1;
            int timeused_Index = -1;
            int system_port_Index = -1;
            int system_ssl_port_Index = -1;
            int web_port_Index = -1;
            int web_ssl_port_Index = -1;
            int webdav_port_Index = -1;
            int login_refresh_Index = -1;
            int song_cache_number_Index = -1;
            int photo_auto_upload_path_Index = -1;
            int nas_uid_Index = -1;
            int fw_version_Index = -1;
            int fw_number_Index = -1;
            int fw_build_Index = -1;
            int mac0_Index = -1;
            int mac_list_Index = -1;

            int internal_http_port_Index = -1;
            int internal_https_port_Index = -1;
            int external_http_port_Index = -1;
            int external_https_port_Index = -1;

            int last_connect_address_Index = -1;
            int last_connect_port_Index = -1;
            int already_try_address_list_Index = -1;
            int connect_list_Index = -1;
            int last_connect_type_Index = -1;
            int remember_login_first_priority_Index = -1;
            int use_auto_port_Index = -1;
            int user_input_internal_port_Index = -1;
            int user_input_external_port_Index = -1;
            int user_input_port_mode_Index = -1;
            int model_name_Index = -1;
            int internal_model_name_Index = -1;
            int display_model_name_Index = -1;
            int is_qgenie_Index = -1;
            int is_guest_login_Index = -1;
            int login_first_priority_Index = -1;
            int unknown_domainip_Index = -1;
            int system_cmd_process_failed_Index = -1;
            int user_home_Index = -1;
            int qsync_Index = -1;
            int qsync_folder_Index = -1;
            int qsync_ver_Index = -1;
            int ssl_certificate_stored_Index = -1;
            int pair_status_Index = -1;
            int unpair_status_Index = -1;
            int need_to_update_pair_at_next_login_Index = -1;
            int qtoken_Index = -1;
            int group_uid_Index = -1;
            int tv_remote_devices_Index = -1;
            int is_openin_nas_Index = -1;
            int openin_upload_path_Index = -1;
            int has_ssl_login_pass_Index = -1;
            int nas_user_id_Index = -1;
            int is_newserver_Index = -1;
            int is_support_sleep_mode_Index = -1;
            int is_cfs_not_show_again_Index = -1;
            int is_monitorfolder_nas_Index = -1;
            int monitorfolder_upload_path_Index = -1;
            int monitorfolder_upload_displaypath_Index = -1;
            int photo_auto_upload_displaypath_Index = -1;
            int openin_upload_displaypath_Index = -1;
            int cloud_qid_Index = -1;
            int cloud_device_id_Index = -1;
            int cloud_device_type_Index = -1;
            int cloud_access_token_Index = -1;
            int cloud_refresh_token_Index = -1;
            int cloud_access_permission_Index = -1;
            // Despite its name, this holds the position of the func_bit column
            // (COLUMNNAME_FUNCTION_BIT), which is read as a long below.
            int access_permission_Index = -1;
            int cuid_Index = -1;
            int recycle_Index = -1;
            int metadata_Index = -1;
            int try_default_port_Index = -1;
            int is_qts_hero_server_Index = -1;
            int host_type_Index = -1;
            int organization_id_Index = -1;
            int organization_name_Index = -1;
            int nas_device_name_Index = -1;
            int myqnapcloudlink_enable_Index = -1;
            int password_ui_shown_Index = -1;

            // Reads all columns of every row, newest time_used first. That order is kept in
            // arrayData and is therefore the order in which afterUpgradeVersion inserts the rows.
            recordCursor  = database.query(TABLENAME_SERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
            if(recordCursor != null)
            {
                // On an empty table moveToFirst returns false, so no index is resolved, no map is
                // added, and execution goes straight to the DROP.
                boolean findRowID = recordCursor.moveToFirst();

                if(findRowID)
                {
                    // Column positions are the same for every row of one cursor, so they are
                    // looked up once here rather than inside the loop.
                    id_Index = recordCursor.getColumnIndex(COLUMNNAME_ID);
                    unique_id_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERUNIQUEID);
                    pair_id_Index   = recordCursor.getColumnIndex(COLUMNNAME_SERVER_PAIR_ID);
                    name_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERNAME);
                    hostip_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERHOSTIP);
                    internetip_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERINTERNETIP);
                    localip_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERLOCALIP);
                    mycloudnas_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS);
                    ddns_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERDDNS);
                    loginid_Index = recordCursor.getColumnIndex(COLUMNNAME_LOGINID);
                    loginpass_Index = recordCursor.getColumnIndex(COLUMNNAME_LOGINPASSWORD);
                    rememberpassword_Index = recordCursor.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD);
                    ssllogin_Index = recordCursor.getColumnIndex(COLUMNNAME_SSLLOGIN);
                    port_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERPORT);
                    timeused_Index = recordCursor.getColumnIndex(COLUMNNAME_TIMEUSED);
                    system_port_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT);
                    system_ssl_port_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT);
                    web_port_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERWEBPORT);
                    web_ssl_port_Index = recordCursor.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT);
                    webdav_port_Index = recordCursor.getColumnIndex(COLUMNNAME_WEBDAVPORT);
                    login_refresh_Index = recordCursor.getColumnIndex(COLUMNNAME_LOGINREFRESH);
                    song_cache_number_Index = recordCursor.getColumnIndex(COLUMNNAME_SONGCACHENUMBER);
                    photo_auto_upload_path_Index = recordCursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH);
                    nas_uid_Index = recordCursor.getColumnIndex(COLUMNNAME_NASUID);
                    fw_version_Index = recordCursor.getColumnIndex(COLUMNNAME_FWVERSION);
                    fw_number_Index = recordCursor.getColumnIndex(COLUMNNAME_FWNUMBER);
                    fw_build_Index = recordCursor.getColumnIndex(COLUMNNAME_FWBUILD);
                    mac0_Index = recordCursor.getColumnIndex(COLUMNNAME_MAC0);
                    mac_list_Index = recordCursor.getColumnIndex(COLUMNNAME_MACLIST);
                    internal_http_port_Index = recordCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT);
                    internal_https_port_Index = recordCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT);
                    external_http_port_Index = recordCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT);
                    external_https_port_Index = recordCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT);
                    last_connect_address_Index = recordCursor.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS);
                    last_connect_port_Index = recordCursor.getColumnIndex(COLUMNNAME_LASTCONNECTPORT);
                    already_try_address_list_Index = recordCursor.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST);
                    connect_list_Index = recordCursor.getColumnIndex(COLUMNNAME_CONNECTLIST);
                    last_connect_type_Index = recordCursor.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE);
                    remember_login_first_priority_Index = recordCursor.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY);
                    use_auto_port_Index = recordCursor.getColumnIndex(COLUMNNAME_USEAUTOPORT);
                    user_input_internal_port_Index = recordCursor.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT);
                    user_input_external_port_Index = recordCursor.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT);
                    user_input_port_mode_Index = recordCursor.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE);
                    model_name_Index = recordCursor.getColumnIndex(COLUMNNAME_MODELNAME);
                    internal_model_name_Index = recordCursor.getColumnIndex(COLUMNNAME_INTERNALMODELNAME);
                    display_model_name_Index = recordCursor.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME);
                    is_qgenie_Index = recordCursor.getColumnIndex(COLUMNNAME_ISQGENIE);
                    is_guest_login_Index = recordCursor.getColumnIndex(COLUMNNAME_ISGUESTLOGIN);
                    login_first_priority_Index = recordCursor.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY);
                    unknown_domainip_Index = recordCursor.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION);
                    system_cmd_process_failed_Index = recordCursor.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED);
                    user_home_Index = recordCursor.getColumnIndex(COLUMNNAME_USER_HOME);
                    qsync_Index = recordCursor.getColumnIndex(COLUMNNAME_QSYNC);
                    qsync_folder_Index = recordCursor.getColumnIndex(COLUMNNAME_QSYNC_FOLDER);
                    qsync_ver_Index = recordCursor.getColumnIndex(COLUMNNAME_QSYNC_VER);
                    ssl_certificate_stored_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD);
                    pair_status_Index = recordCursor.getColumnIndex(COLUMNNAME_PAIR_STATUS);
                    unpair_status_Index = recordCursor.getColumnIndex(COLUMNNAME_UNPAIR_STATUS);
                    need_to_update_pair_at_next_login_Index = recordCursor.getColumnIndex(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN);
                    qtoken_Index = recordCursor.getColumnIndex(COLUMNNAME_QTOKEN);
                    group_uid_Index = recordCursor.getColumnIndex(COLUMNNAME_GROUPUID);
                    tv_remote_devices_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_TV_REMOTE_SERVER);
                    is_openin_nas_Index = recordCursor.getColumnIndex(COLUMNNAME_ISOPENINNAS);
                    openin_upload_path_Index = recordCursor.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH);
                    has_ssl_login_pass_Index = recordCursor.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS);
                    nas_user_id_Index = recordCursor.getColumnIndex(COLUMNNAME_NAS_USER_ID);
                    is_newserver_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_NEWSERVER);
                    is_support_sleep_mode_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_SUPPORT_SLEEP_MODE);
                    is_cfs_not_show_again_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN);
                    is_monitorfolder_nas_Index = recordCursor.getColumnIndex(COLUMNNAME_ISMONITORFOLDER_NAS);
                    monitorfolder_upload_path_Index = recordCursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH);
                    monitorfolder_upload_displaypath_Index = recordCursor.getColumnIndex(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH);
                    photo_auto_upload_displaypath_Index = recordCursor.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH);
                    openin_upload_displaypath_Index = recordCursor.getColumnIndex(COLUMNNAME_OPENIN_DISPLAYPATH);
                    cloud_qid_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_QID);
                    cloud_device_id_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_ID);
                    cloud_device_type_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_DEVICE_TYPE);
                    cloud_access_token_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_TOKEN);
                    cloud_refresh_token_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_REFRESH_TOKEN);
                    cloud_access_permission_Index = recordCursor.getColumnIndex(COLUMNNAME_CLOUD_ACCESS_PERMISSION);
                    access_permission_Index = recordCursor.getColumnIndex(COLUMNNAME_FUNCTION_BIT);
                    cuid_Index = recordCursor.getColumnIndex(COLUMNNAME_CUID);
                    recycle_Index = recordCursor.getColumnIndex(COLUMNNAME_RECYCLE);
                    metadata_Index = recordCursor.getColumnIndex(COLUMNNAME_METADATA);
                    try_default_port_Index = recordCursor.getColumnIndex(COLUMNNAME_TRY_DEFAULT_PORT);
                    is_qts_hero_server_Index = recordCursor.getColumnIndex(COLUMNNAME_IS_QTS_HERO_SERVER);
                    host_type_Index = recordCursor.getColumnIndex(COLUMNNAME_HOST_TYPE);
                    organization_id_Index = recordCursor.getColumnIndex(COLUMNNAME_ORGANIZATION_ID);
                    organization_name_Index = recordCursor.getColumnIndex(COLUMNNAME_ORGANIZATION_NAME);
                    nas_device_name_Index = recordCursor.getColumnIndex(COLUMNNAME_NAS_DEVICE_NAME);
                    myqnapcloudlink_enable_Index = recordCursor.getColumnIndex(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE);
                    password_ui_shown_Index = recordCursor.getColumnIndex(COLUMNNAME_PASSWORD_UI_SHOWN);

                    // Loops until moveToNext passes the last row. Each pass builds a fresh map, so
                    // no value leaks from one row to the next.
                    while(findRowID)
                    {
                        HashMap<String, Object> recordHashMap = new HashMap<String, Object>();

                        // Kept in a local because it doubles as the unique id below when the old
                        // table has no unique_id column.
                        String id = "";
                        if(id_Index != -1)
                        {
                            id = recordCursor.getString(id_Index);
                            recordHashMap.put(COLUMNNAME_ID, id);
                        }

                        // A column holding NULL still puts a null value here via getString.
                        // afterUpgradeVersion treats a null value the same as an absent key.
                        if(unique_id_Index != -1)
                        {
                            recordHashMap.put(COLUMNNAME_SERVERUNIQUEID, recordCursor.getString(unique_id_Index));
                        }
                        else
                        {
                            // Without a unique_id column, each row takes its _id text instead. For
                            // example, a row with _id 5 is saved with unique_id "5", and the
                            // distinct primary keys keep these values distinct for the UNIQUE rule
                            // of the new table. If _id is also absent, the value is "".
                            recordHashMap.put(COLUMNNAME_SERVERUNIQUEID, id);
                        }

                        if(pair_id_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVER_PAIR_ID, recordCursor.getString(pair_id_Index));

                        if(name_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERNAME, recordCursor.getString(name_Index));

                        if(hostip_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERHOSTIP, recordCursor.getString(hostip_Index));

                        if(internetip_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERINTERNETIP, recordCursor.getString(internetip_Index));

                        if(localip_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERLOCALIP, recordCursor.getString(localip_Index));

                        if(mycloudnas_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERMYCLOUDNAS, recordCursor.getString(mycloudnas_Index));

                        if(ddns_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERDDNS, recordCursor.getString(ddns_Index));

                        if(loginid_Index != -1)
                            recordHashMap.put(COLUMNNAME_LOGINID, recordCursor.getString(loginid_Index));

                        // The stored password is decoded here with the security version read
                        // above. The map therefore holds the decoded form, and afterUpgradeVersion
                        // encodes it afresh.
                        if(loginpass_Index != -1)
                        {
                            String strPassword = recordCursor.getString(loginpass_Index);
                            recordHashMap.put(COLUMNNAME_LOGINPASSWORD, QCL_DatabaseUtil.passwordDecode(strPassword, securityVersion));
                        }

                        // Stored as an Integer via getInt, so a NULL in the old row reads as 0 and
                        // later becomes false. The true default in afterUpgradeVersion applies
                        // only when the column is absent.
                        if(rememberpassword_Index != -1)
                            recordHashMap.put(COLUMNNAME_REMEMBERPASSWORD, recordCursor.getInt(rememberpassword_Index));

                        if(ssllogin_Index != -1)
                            recordHashMap.put(COLUMNNAME_SSLLOGIN, recordCursor.getInt(ssllogin_Index));

                        // Port columns go into the map as Integers. afterUpgradeVersion unboxes
                        // them with (int), so reading one of them with getLong or getString here
                        // would throw ClassCastException there.
                        if(port_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERPORT, recordCursor.getInt(port_Index));

                        // Kept as text so the saved value is written back unchanged.
                        if(timeused_Index != -1)
                            recordHashMap.put(COLUMNNAME_TIMEUSED, recordCursor.getString(timeused_Index));

                        if(system_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERSYSTEMPORT, recordCursor.getInt(system_port_Index));

                        if(system_ssl_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERSYSTEMSSLPORT, recordCursor.getInt(system_ssl_port_Index));

                        if(web_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERWEBPORT, recordCursor.getInt(web_port_Index));

                        if(web_ssl_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_SERVERWEBSSLPORT, recordCursor.getInt(web_ssl_port_Index));

                        if(webdav_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_WEBDAVPORT, recordCursor.getString(webdav_port_Index));

                        if(login_refresh_Index != -1)
                            recordHashMap.put(COLUMNNAME_LOGINREFRESH, recordCursor.getString(login_refresh_Index));

                        if(song_cache_number_Index != -1)
                            recordHashMap.put(COLUMNNAME_SONGCACHENUMBER, recordCursor.getString(song_cache_number_Index));

                        if(photo_auto_upload_path_Index != -1)
                            recordHashMap.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, recordCursor.getString(photo_auto_upload_path_Index));

                        if(nas_uid_Index != -1)
                            recordHashMap.put(COLUMNNAME_NASUID, recordCursor.getString(nas_uid_Index));

                        if(fw_version_Index != -1)
                            recordHashMap.put(COLUMNNAME_FWVERSION, recordCursor.getString(fw_version_Index));

                        if(fw_number_Index != -1)
                            recordHashMap.put(COLUMNNAME_FWNUMBER, recordCursor.getString(fw_number_Index));

                        if(fw_build_Index != -1)
                            recordHashMap.put(COLUMNNAME_FWBUILD, recordCursor.getString(fw_build_Index));

                        if(mac0_Index != -1)
                            recordHashMap.put(COLUMNNAME_MAC0, recordCursor.getString(mac0_Index));

                        if(mac_list_Index != -1)
                            recordHashMap.put(COLUMNNAME_MACLIST, recordCursor.getString(mac_list_Index));


                        if(internal_http_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_INTERNALHTTPPORT, recordCursor.getString(internal_http_port_Index));

                        if(internal_https_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_INTERNALHTTPSPORT, recordCursor.getString(internal_https_port_Index));

                        if(external_http_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_EXTERNALHTTPPORT, recordCursor.getString(external_http_port_Index));

                        if(external_https_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_EXTERNALHTTPSPORT, recordCursor.getString(external_https_port_Index));

                        if(last_connect_address_Index != -1)
                            recordHashMap.put(COLUMNNAME_LASTCONNECTADDRESS, recordCursor.getString(last_connect_address_Index));

                        if(last_connect_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_LASTCONNECTPORT, recordCursor.getString(last_connect_port_Index));

                        if(already_try_address_list_Index != -1)
                            recordHashMap.put(COLUMNNAME_ALREADYTRYADDRESSLIST, recordCursor.getString(already_try_address_list_Index));

                        if(connect_list_Index != -1)
                            recordHashMap.put(COLUMNNAME_CONNECTLIST, recordCursor.getString(connect_list_Index));

                        if(last_connect_type_Index != -1)
                            recordHashMap.put(COLUMNNAME_LASTCONNECTTYPE, recordCursor.getString(last_connect_type_Index));

                        if(remember_login_first_priority_Index != -1)
                            recordHashMap.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, recordCursor.getString(remember_login_first_priority_Index));

                        // From here on, most flag columns are read with getString, giving text
                        // such as "1" or "0". afterUpgradeVersion casts these to String and
                        // compares them with "1", so switching one of them to getInt would throw
                        // ClassCastException during the insert pass.
                        if(use_auto_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_USEAUTOPORT, recordCursor.getString(use_auto_port_Index));

                        if(user_input_internal_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_USERINPUTINTERNALPORT, recordCursor.getString(user_input_internal_port_Index));

                        if(user_input_external_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_USERINPUTEXTERNALPORT, recordCursor.getString(user_input_external_port_Index));

                        // Saved as text even though the new column is INTEGER; afterUpgradeVersion
                        // parses it with Integer.parseInt.
                        if(user_input_port_mode_Index != -1)
                            recordHashMap.put(COLUMNNAME_USERINPUTPORTMODE, recordCursor.getString(user_input_port_mode_Index));

                        if(model_name_Index != -1)
                            recordHashMap.put(COLUMNNAME_MODELNAME, recordCursor.getString(model_name_Index));

                        if(internal_model_name_Index != -1)
                            recordHashMap.put(COLUMNNAME_INTERNALMODELNAME, recordCursor.getString(internal_model_name_Index));

                        if(display_model_name_Index != -1)
                            recordHashMap.put(COLUMNNAME_DISPLAYMODELNAME, recordCursor.getString(display_model_name_Index));

                        if(is_qgenie_Index != -1)
                            recordHashMap.put(COLUMNNAME_ISQGENIE, recordCursor.getString(is_qgenie_Index));

                        if(is_guest_login_Index != -1)
                            recordHashMap.put(COLUMNNAME_ISGUESTLOGIN, recordCursor.getString(is_guest_login_Index));

                        if(login_first_priority_Index != -1)
                            recordHashMap.put(COLUMNNAME_LOGINFIRSTPRIORITY, recordCursor.getString(login_first_priority_Index));

                        if(unknown_domainip_Index != -1)
                            recordHashMap.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, recordCursor.getString(unknown_domainip_Index));

                        if(system_cmd_process_failed_Index != -1)
                            recordHashMap.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, recordCursor.getString(system_cmd_process_failed_Index));

                        if(user_home_Index != -1)
                            recordHashMap.put(COLUMNNAME_USER_HOME, recordCursor.getString(user_home_Index));

                        if(qsync_Index != -1)
                            recordHashMap.put(COLUMNNAME_QSYNC, recordCursor.getString(qsync_Index));

                        if(qsync_folder_Index != -1)
                            recordHashMap.put(COLUMNNAME_QSYNC_FOLDER, recordCursor.getString(qsync_folder_Index));

                        if(qsync_ver_Index != -1)
                            recordHashMap.put(COLUMNNAME_QSYNC_VER, recordCursor.getString(qsync_ver_Index));

                        if(ssl_certificate_stored_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, recordCursor.getString(ssl_certificate_stored_Index));

                        // The pair and unpair statuses are Integers in the map, matching the (int)
                        // casts in afterUpgradeVersion.
                        if(pair_status_Index != -1)
                            recordHashMap.put(COLUMNNAME_PAIR_STATUS, recordCursor.getInt(pair_status_Index));

                        if(unpair_status_Index != -1)
                            recordHashMap.put(COLUMNNAME_UNPAIR_STATUS, recordCursor.getInt(unpair_status_Index));

                        if(need_to_update_pair_at_next_login_Index != -1)
                            recordHashMap.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, recordCursor.getString(need_to_update_pair_at_next_login_Index));

                        if(qtoken_Index != -1)
                            recordHashMap.put(COLUMNNAME_QTOKEN, recordCursor.getString(qtoken_Index));

                        if(group_uid_Index != -1)
                            recordHashMap.put(COLUMNNAME_GROUPUID, recordCursor.getString(group_uid_Index));

                        if(tv_remote_devices_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_TV_REMOTE_SERVER, recordCursor.getString(tv_remote_devices_Index));

                        if(is_openin_nas_Index != -1)
                            recordHashMap.put(COLUMNNAME_ISOPENINNAS, recordCursor.getString(is_openin_nas_Index));

                        if(openin_upload_path_Index != -1)
                            recordHashMap.put(COLUMNNAME_OPENIN_UPLOAD_PATH, recordCursor.getString(openin_upload_path_Index));

                        if(has_ssl_login_pass_Index != -1)
                            recordHashMap.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, recordCursor.getString(has_ssl_login_pass_Index));

                        if(nas_user_id_Index != -1)
                            recordHashMap.put(COLUMNNAME_NAS_USER_ID, recordCursor.getString(nas_user_id_Index));

                        if(is_newserver_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_NEWSERVER, recordCursor.getString(is_newserver_Index));

                        if(is_support_sleep_mode_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, recordCursor.getString(is_support_sleep_mode_Index));

                        if(is_cfs_not_show_again_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, recordCursor.getString(is_cfs_not_show_again_Index));

                        if(is_monitorfolder_nas_Index != -1)
                            recordHashMap.put(COLUMNNAME_ISMONITORFOLDER_NAS, recordCursor.getString(is_monitorfolder_nas_Index));

                        if(monitorfolder_upload_path_Index != -1)
                            recordHashMap.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, recordCursor.getString(monitorfolder_upload_path_Index));

                        if(monitorfolder_upload_displaypath_Index != -1)
                            recordHashMap.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, recordCursor.getString(monitorfolder_upload_displaypath_Index));

                        if(photo_auto_upload_displaypath_Index != -1)
                            recordHashMap.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, recordCursor.getString(photo_auto_upload_displaypath_Index));

                        if(openin_upload_displaypath_Index != -1)
                            recordHashMap.put(COLUMNNAME_OPENIN_DISPLAYPATH, recordCursor.getString(openin_upload_displaypath_Index));

                        if(cloud_qid_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_QID, recordCursor.getString(cloud_qid_Index));

                        if(cloud_device_id_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_DEVICE_ID, recordCursor.getString(cloud_device_id_Index));

                        // Saved as an Integer. In afterUpgradeVersion only an absent column takes
                        // the -1 default, because a NULL read here has already become 0.
                        if(cloud_device_type_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_DEVICE_TYPE, recordCursor.getInt(cloud_device_type_Index));

                        if(cloud_access_token_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, recordCursor.getString(cloud_access_token_Index));

                        if(cloud_refresh_token_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, recordCursor.getString(cloud_refresh_token_Index));

                        if(cloud_access_permission_Index != -1)
                            recordHashMap.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, recordCursor.getString(cloud_access_permission_Index));

                        // Uses getLong rather than getInt because afterUpgradeVersion unboxes this
                        // value with a (long) cast, which fails on an Integer.
                        if(access_permission_Index != -1)
                            recordHashMap.put(COLUMNNAME_FUNCTION_BIT, recordCursor.getLong(access_permission_Index));

                        if(cuid_Index != -1)
                            recordHashMap.put(COLUMNNAME_CUID, recordCursor.getString(cuid_Index));

                        if(recycle_Index != -1)
                            recordHashMap.put(COLUMNNAME_RECYCLE, recordCursor.getString(recycle_Index));

                        // Kept as a byte array. getBlob on a NULL gives null, which
                        // afterUpgradeVersion replaces with an empty array.
                        if(metadata_Index != -1)
                            recordHashMap.put(COLUMNNAME_METADATA, recordCursor.getBlob(metadata_Index));

                        if(try_default_port_Index != -1)
                            recordHashMap.put(COLUMNNAME_TRY_DEFAULT_PORT, recordCursor.getString(try_default_port_Index));

                        if(is_qts_hero_server_Index != -1)
                            recordHashMap.put(COLUMNNAME_IS_QTS_HERO_SERVER, recordCursor.getString(is_qts_hero_server_Index));

                        // Saved as a Long to match the same (long) cast used for func_bit.
                        if(host_type_Index != -1)
                            recordHashMap.put(COLUMNNAME_HOST_TYPE, recordCursor.getLong(host_type_Index));

                        if(organization_id_Index != -1)
                            recordHashMap.put(COLUMNNAME_ORGANIZATION_ID, recordCursor.getString(organization_id_Index));

                        if(organization_name_Index != -1)
                            recordHashMap.put(COLUMNNAME_ORGANIZATION_NAME, recordCursor.getString(organization_name_Index));

                        if(nas_device_name_Index != -1)
                            recordHashMap.put(COLUMNNAME_NAS_DEVICE_NAME, recordCursor.getString(nas_device_name_Index));

                        if(myqnapcloudlink_enable_Index != -1)
                            recordHashMap.put(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE, recordCursor.getString(myqnapcloudlink_enable_Index));

                        if(password_ui_shown_Index != -1)
                            recordHashMap.put(COLUMNNAME_PASSWORD_UI_SHOWN, recordCursor.getString(password_ui_shown_Index));

                        // The map is added to the caller's list, which is the only thing
                        // afterUpgradeVersion has to rebuild the table from.
                        arrayData.add(recordHashMap);

                        // isAfterLast after moveToNext ends the loop once the final row has been
                        // saved.
                        recordCursor.moveToNext();
                        if(recordCursor.isAfterLast())
                            findRowID = false;
                    } //while end
                }
            }

            // Runs whether or not any row was found, so afterUpgradeVersion always recreates the
            // table from CREATE_TABLE_SQL. If the query or the copying above throws, this line is
            // skipped and the old table remains.
            database.execSQL("DROP TABLE IF EXISTS " + TABLENAME_SERVERTABLE);

            // The cursor is closed only after every row has been copied and the table dropped.
            if(recordCursor != null) {
                recordCursor.close();
                recordCursor = null;
            }

            // Also true for an empty table, which leaves arrayData unchanged.
            return true;
        } catch (Exception ex) {
            // Any exception here, whether from getSecurityVersion's query, a cursor read or the
            // DROP, is logged and the method returns false. Maps already added to arrayData stay
            // in it.
            DebugLog.log(ex);
            if(recordCursor != null) {
                recordCursor.close();
                recordCursor = null;
            }
        }

        return false;
    }

    /**
     * Recreates the table and inserts one row per map saved by beforeUpgradeVersion. Each value is
     * taken from the map when its key holds a non-null value; otherwise a fixed default is used.
     * Flags saved as text count as true only when equal to "1". Returns true once every map has
     * been processed. Returns false on a null argument, an empty list or an exception, in which
     * case rows inserted before the exception remain. context, oldVersion and currentVersion are
     * not read.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase database, Context context, ArrayList<HashMap<String, Object>> arrayData, int oldVersion, int currentVersion)
    {
        DebugLog.log("[QNAP]---QCL_ServerListDatabase afterUpgradeVersion");

        // Returns before the CREATE, so with a null list the table is not recreated here.
        if(database == null || arrayData == null)
            return false;

        // Creates the table before looking at the list, so an empty list still leaves an empty
        // table in place.
        database.execSQL(CREATE_TABLE_SQL);

        // With an empty list the loop is skipped and the method returns false, even though the
        // table now exists.
        if(arrayData != null && arrayData.size() > 0)
        {
            try {
                // Maps are inserted in list order, which beforeUpgradeVersion made newest
                // time_used first. That order also decides the fresh _id values.
                for (int i = 0; i < arrayData.size(); i++) {
                    HashMap<String, Object> oldRecordHashMap = arrayData.get(i);
                    ContentValues newRecord = new ContentValues();

                    // Defaults to "" rather than null. The column is NOT NULL and UNIQUE, so if
                    // two maps both lacked a value, both would get "" and the second insert would
                    // be rejected.
                    String unique_id = oldRecordHashMap.get(COLUMNNAME_SERVERUNIQUEID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERUNIQUEID) : "";
                    newRecord.put(COLUMNNAME_SERVERUNIQUEID , unique_id);

                    String pair_id = oldRecordHashMap.get(COLUMNNAME_SERVER_PAIR_ID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVER_PAIR_ID) : "";
                    newRecord.put(COLUMNNAME_SERVER_PAIR_ID, pair_id);

                    String name = oldRecordHashMap.get(COLUMNNAME_SERVERNAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERNAME) : "";
                    newRecord.put(COLUMNNAME_SERVERNAME , name);

                    String hostip = oldRecordHashMap.get(COLUMNNAME_SERVERHOSTIP) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERHOSTIP) : "";
                    newRecord.put(COLUMNNAME_SERVERHOSTIP , hostip);

                    String internetip = oldRecordHashMap.get(COLUMNNAME_SERVERINTERNETIP) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERINTERNETIP) : "";
                    newRecord.put(COLUMNNAME_SERVERINTERNETIP , internetip);

                    String localip = oldRecordHashMap.get(COLUMNNAME_SERVERLOCALIP) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERLOCALIP) : "";
                    newRecord.put(COLUMNNAME_SERVERLOCALIP , localip);

                    String loginid = oldRecordHashMap.get(COLUMNNAME_LOGINID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LOGINID) : "";
                    newRecord.put(COLUMNNAME_LOGINID , loginid);

                    // Re-encodes the decoded password with version 1, whatever version it was read
                    // under. An absent or null password becomes "" without being encoded.
                    String loginpassword = oldRecordHashMap.get(COLUMNNAME_LOGINPASSWORD) != null ? QCL_DatabaseUtil.passwordEncode((String) oldRecordHashMap.get(COLUMNNAME_LOGINPASSWORD), 1) : "";
                    newRecord.put(COLUMNNAME_LOGINPASSWORD , loginpassword);

                    // Cast with (int) because beforeUpgradeVersion saved this column as an
                    // Integer. A value of 1 gives true and any other number gives false; true is
                    // used only when the key is absent.
                    boolean remember = oldRecordHashMap.get(COLUMNNAME_REMEMBERPASSWORD) != null ? ((int) oldRecordHashMap.get(COLUMNNAME_REMEMBERPASSWORD)) == 1 : true;
                    newRecord.put(COLUMNNAME_REMEMBERPASSWORD, remember);

                    boolean ssl = oldRecordHashMap.get(COLUMNNAME_SSLLOGIN) != null ? ((int) oldRecordHashMap.get(COLUMNNAME_SSLLOGIN)) == 1 : false;
                    newRecord.put(COLUMNNAME_SSLLOGIN, ssl);

                    // The SSL-off and SSL-on port constants of QCL_QNAPCommonResource serve as
                    // defaults when the old table had no such column. A value that is present is
                    // unboxed with (int).
                    int server_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    if (oldRecordHashMap.get(COLUMNNAME_SERVERPORT) != null)
                        server_port = (int) oldRecordHashMap.get(COLUMNNAME_SERVERPORT);

                    newRecord.put(COLUMNNAME_SERVERPORT, server_port);

                    int system_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
                    if (oldRecordHashMap.get(COLUMNNAME_SERVERSYSTEMPORT) != null)
                        system_port = (int) oldRecordHashMap.get(COLUMNNAME_SERVERSYSTEMPORT);

                    newRecord.put(COLUMNNAME_SERVERSYSTEMPORT, system_port);

                    int system_ssl_port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
                    if (oldRecordHashMap.get(COLUMNNAME_SERVERSYSTEMSSLPORT) != null)
                        system_ssl_port = (int) oldRecordHashMap.get(COLUMNNAME_SERVERSYSTEMSSLPORT);

                    newRecord.put(COLUMNNAME_SERVERSYSTEMSSLPORT, system_ssl_port);

                    // Literal defaults are used for the two web ports when the column was absent
                    // from the old table.
                    int web_port = oldRecordHashMap.get(COLUMNNAME_SERVERWEBPORT) != null ? (int) oldRecordHashMap.get(COLUMNNAME_SERVERWEBPORT) : 80;
                    newRecord.put(COLUMNNAME_SERVERWEBPORT, web_port);

                    int web_ssl_port = oldRecordHashMap.get(COLUMNNAME_SERVERWEBSSLPORT) != null ? (int) oldRecordHashMap.get(COLUMNNAME_SERVERWEBSSLPORT) : 8081;
                    newRecord.put(COLUMNNAME_SERVERWEBSSLPORT, web_ssl_port);

                    // time_used is NOT NULL in the new table, so an absent value is written as ""
                    // rather than left out.
                    String timeused = oldRecordHashMap.get(COLUMNNAME_TIMEUSED) != null ? (String) oldRecordHashMap.get(COLUMNNAME_TIMEUSED) : "";
                    newRecord.put(COLUMNNAME_TIMEUSED, timeused);

                    // Unlike most text columns, the webdav port defaults to "80" rather than "".
                    String webdav_port = "80";
                    if (oldRecordHashMap.get(COLUMNNAME_WEBDAVPORT) != null)
                        webdav_port = (String) oldRecordHashMap.get(COLUMNNAME_WEBDAVPORT);

                    newRecord.put(COLUMNNAME_WEBDAVPORT, webdav_port);

                    String login_refresh = oldRecordHashMap.get(COLUMNNAME_LOGINREFRESH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LOGINREFRESH) : "";
                    newRecord.put(COLUMNNAME_LOGINREFRESH , login_refresh);

                    // The song cache number defaults to "0".
                    String song_cache_number = oldRecordHashMap.get(COLUMNNAME_SONGCACHENUMBER) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SONGCACHENUMBER) : "0";
                    newRecord.put(COLUMNNAME_SONGCACHENUMBER , song_cache_number);

                    String photo_auto_upload_path = oldRecordHashMap.get(COLUMNNAME_PHOTOAUTOUPLOADPATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_PHOTOAUTOUPLOADPATH) : "";
                    newRecord.put(COLUMNNAME_PHOTOAUTOUPLOADPATH , photo_auto_upload_path);

                    String nas_id = oldRecordHashMap.get(COLUMNNAME_NASUID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_NASUID) : "";
                    newRecord.put(COLUMNNAME_NASUID , nas_id);

                    String fw_version = oldRecordHashMap.get(COLUMNNAME_FWVERSION) != null ? (String) oldRecordHashMap.get(COLUMNNAME_FWVERSION) : "";
                    newRecord.put(COLUMNNAME_FWVERSION , fw_version);

                    String fw_number = oldRecordHashMap.get(COLUMNNAME_FWNUMBER) != null ? (String) oldRecordHashMap.get(COLUMNNAME_FWNUMBER) : "";
                    newRecord.put(COLUMNNAME_FWNUMBER , fw_number);

                    String fw_build = oldRecordHashMap.get(COLUMNNAME_FWBUILD) != null ? (String) oldRecordHashMap.get(COLUMNNAME_FWBUILD) : "";
                    newRecord.put(COLUMNNAME_FWBUILD , fw_build);

                    String mac0 = oldRecordHashMap.get(COLUMNNAME_MAC0) != null ? (String) oldRecordHashMap.get(COLUMNNAME_MAC0) : "";
                    newRecord.put(COLUMNNAME_MAC0 , mac0);

                    String mac_list = oldRecordHashMap.get(COLUMNNAME_MACLIST) != null ? (String) oldRecordHashMap.get(COLUMNNAME_MACLIST) : "";
                    newRecord.put(COLUMNNAME_MACLIST , mac_list);

                    // The four internal and external port columns default to the text "-1" when
                    // absent.
                    String internal_http_port = oldRecordHashMap.get(COLUMNNAME_INTERNALHTTPPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_INTERNALHTTPPORT) : "-1";
                    newRecord.put(COLUMNNAME_INTERNALHTTPPORT , internal_http_port);

                    String internal_https_port = oldRecordHashMap.get(COLUMNNAME_INTERNALHTTPSPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_INTERNALHTTPSPORT) : "-1";
                    newRecord.put(COLUMNNAME_INTERNALHTTPSPORT , internal_https_port);

                    String external_http_port = oldRecordHashMap.get(COLUMNNAME_EXTERNALHTTPPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_EXTERNALHTTPPORT) : "-1";
                    newRecord.put(COLUMNNAME_EXTERNALHTTPPORT , external_http_port);

                    String external_https_port = oldRecordHashMap.get(COLUMNNAME_EXTERNALHTTPSPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_EXTERNALHTTPSPORT) : "-1";
                    newRecord.put(COLUMNNAME_EXTERNALHTTPSPORT , external_https_port);

                    String last_connect_address = oldRecordHashMap.get(COLUMNNAME_LASTCONNECTADDRESS) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LASTCONNECTADDRESS) : "";
                    newRecord.put(COLUMNNAME_LASTCONNECTADDRESS , last_connect_address);

                    String last_connect_port = oldRecordHashMap.get(COLUMNNAME_LASTCONNECTPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LASTCONNECTPORT) : "";
                    newRecord.put(COLUMNNAME_LASTCONNECTPORT , last_connect_port);

                    String already_try_address_list = oldRecordHashMap.get(COLUMNNAME_ALREADYTRYADDRESSLIST) != null ? (String) oldRecordHashMap.get(COLUMNNAME_ALREADYTRYADDRESSLIST) : "";
                    newRecord.put(COLUMNNAME_ALREADYTRYADDRESSLIST , already_try_address_list);

                    String connect_list = oldRecordHashMap.get(COLUMNNAME_CONNECTLIST) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CONNECTLIST) : "";
                    newRecord.put(COLUMNNAME_CONNECTLIST , connect_list);

                    // last_connect_type and remember_login_first_priority both default to "0".
                    String last_connect_type = oldRecordHashMap.get(COLUMNNAME_LASTCONNECTTYPE) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LASTCONNECTTYPE) : "0";
                    newRecord.put(COLUMNNAME_LASTCONNECTTYPE , last_connect_type);

                    String remember_login_first_priority = oldRecordHashMap.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != null ? (String) oldRecordHashMap.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) : "0";
                    newRecord.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY , remember_login_first_priority);

                    // Defaults to "0". A saved value that parses to 3 is replaced by "7", so "3"
                    // becomes "7" while "2" stays "2".
                    String login_first_priority = oldRecordHashMap.get(COLUMNNAME_LOGINFIRSTPRIORITY) != null ? (String) oldRecordHashMap.get(COLUMNNAME_LOGINFIRSTPRIORITY) : "0";
                    if(!TextUtils.isEmpty(login_first_priority)) {
                        try {
                            if (Integer.parseInt(login_first_priority) == 3) {
                                login_first_priority = String.valueOf(7);
                            }
                        } catch (Exception e) {
                            // A value that is not a number, such as "abc", throws
                            // NumberFormatException above. It is printed here, and the value is
                            // written unchanged instead of ending the whole migration.
                            e.printStackTrace();
                        }
                    }
                    newRecord.put(COLUMNNAME_LOGINFIRSTPRIORITY , login_first_priority);

                    // Saved as text, so the flag is true only for "1". An absent value defaults to
                    // true, while a stored "0" gives false.
                    boolean useautoport = oldRecordHashMap.get(COLUMNNAME_USEAUTOPORT) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_USEAUTOPORT)).equals("1") : true;
                    newRecord.put(COLUMNNAME_USEAUTOPORT, useautoport);

                    String user_input_internal_port = oldRecordHashMap.get(COLUMNNAME_USERINPUTINTERNALPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_USERINPUTINTERNALPORT) : "-1";
                    newRecord.put(COLUMNNAME_USERINPUTINTERNALPORT , user_input_internal_port);

                    String user_input_external_port = oldRecordHashMap.get(COLUMNNAME_USERINPUTEXTERNALPORT) != null ? (String) oldRecordHashMap.get(COLUMNNAME_USERINPUTEXTERNALPORT) : "-1";
                    newRecord.put(COLUMNNAME_USERINPUTEXTERNALPORT , user_input_external_port);

                    // A non-numeric string makes parseInt throw. That ends the loop through the
                    // outer catch and returns false, with the earlier rows already inserted.
                    int user_input_port_mode = oldRecordHashMap.get(COLUMNNAME_USERINPUTPORTMODE) != null ? Integer.parseInt((String) oldRecordHashMap.get(COLUMNNAME_USERINPUTPORTMODE)) : 0;
                    newRecord.put(COLUMNNAME_USERINPUTPORTMODE, user_input_port_mode);

                    String model_name = oldRecordHashMap.get(COLUMNNAME_MODELNAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_MODELNAME) : "";
                    newRecord.put(COLUMNNAME_MODELNAME , model_name);

                    String internal_model_name = oldRecordHashMap.get(COLUMNNAME_INTERNALMODELNAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_INTERNALMODELNAME) : "";
                    newRecord.put(COLUMNNAME_INTERNALMODELNAME , internal_model_name);

                    String display_model_name = oldRecordHashMap.get(COLUMNNAME_DISPLAYMODELNAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_DISPLAYMODELNAME) : "";
                    newRecord.put(COLUMNNAME_DISPLAYMODELNAME , display_model_name);

                    // The remaining text flags follow the same rule: true only for "1", otherwise
                    // false, with the default used only when the key is absent or null.
                    boolean is_qgenie = oldRecordHashMap.get(COLUMNNAME_ISQGENIE) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_ISQGENIE)).equals("1") : false;
                    newRecord.put(COLUMNNAME_ISQGENIE , is_qgenie);

                    boolean is_guest_login = oldRecordHashMap.get(COLUMNNAME_ISGUESTLOGIN) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_ISGUESTLOGIN)).equals("1") : false;
                    newRecord.put(COLUMNNAME_ISGUESTLOGIN , is_guest_login);

                    boolean unknown_domainip = oldRecordHashMap.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION)).equals("1") : false;
                    newRecord.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION , unknown_domainip);

                    boolean system_cmd_process_failed = oldRecordHashMap.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED)).equals("1") : false;
                    newRecord.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED , system_cmd_process_failed);

                    // user_home, qsync, qsync_folder and, further down, is_newserver default to
                    // true when absent, unlike most flags here.
                    boolean user_home = oldRecordHashMap.get(COLUMNNAME_USER_HOME) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_USER_HOME)).equals("1") : true;
                    newRecord.put(COLUMNNAME_USER_HOME , user_home);

                    boolean qsync = oldRecordHashMap.get(COLUMNNAME_QSYNC) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_QSYNC)).equals("1") : true;
                    newRecord.put(COLUMNNAME_QSYNC, qsync);

                    boolean qsync_folder = oldRecordHashMap.get(COLUMNNAME_QSYNC_FOLDER) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_QSYNC_FOLDER)).equals("1") : true;
                    newRecord.put(COLUMNNAME_QSYNC_FOLDER, qsync_folder);

                    String qsync_ver = oldRecordHashMap.get(COLUMNNAME_QSYNC_VER) != null ? (String) oldRecordHashMap.get(COLUMNNAME_QSYNC_VER) : "";
                    newRecord.put(COLUMNNAME_QSYNC_VER, qsync_ver);

                    boolean is_ssl_certificate_stored = oldRecordHashMap.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD)).equals("1") : false;
                    newRecord.put(COLUMNNAME_IS_SSL_CERTIFICATE_STOERD, is_ssl_certificate_stored);

                    // Saved as Integers, so the (int) casts succeed; absent values become 0.
                    int pair_status = oldRecordHashMap.get(COLUMNNAME_PAIR_STATUS) != null ? (int) oldRecordHashMap.get(COLUMNNAME_PAIR_STATUS) : 0;
                    newRecord.put(COLUMNNAME_PAIR_STATUS, pair_status);

                    int unpair_status = oldRecordHashMap.get(COLUMNNAME_UNPAIR_STATUS) != null ? (int) oldRecordHashMap.get(COLUMNNAME_UNPAIR_STATUS) : 0;
                    newRecord.put(COLUMNNAME_UNPAIR_STATUS, unpair_status);

                    boolean need_to_update_pair_at_next_login = oldRecordHashMap.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN)).equals("1") : false;
                    newRecord.put(COLUMNNAME_NEED_TO_UPDATE_PAIR_AT_NEXT_LOGIN, need_to_update_pair_at_next_login);

                    String qtoken = oldRecordHashMap.get(COLUMNNAME_QTOKEN) != null ? (String) oldRecordHashMap.get(COLUMNNAME_QTOKEN) : "";
                    newRecord.put(COLUMNNAME_QTOKEN , qtoken);

                    String group_uid = oldRecordHashMap.get(COLUMNNAME_GROUPUID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_GROUPUID) : "";
                    newRecord.put(COLUMNNAME_GROUPUID , group_uid);

                    boolean tv_remote = oldRecordHashMap.get(COLUMNNAME_IS_TV_REMOTE_SERVER) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_TV_REMOTE_SERVER)).equals("1") : false;
                    newRecord.put(COLUMNNAME_IS_TV_REMOTE_SERVER , tv_remote);

                    boolean is_openin_nas = oldRecordHashMap.get(COLUMNNAME_ISOPENINNAS) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_ISOPENINNAS)).equals("1") : false;
                    newRecord.put(COLUMNNAME_ISOPENINNAS , is_openin_nas);

                    String openin_upload_path = oldRecordHashMap.get(COLUMNNAME_OPENIN_UPLOAD_PATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_OPENIN_UPLOAD_PATH) : "";
                    newRecord.put(COLUMNNAME_OPENIN_UPLOAD_PATH , openin_upload_path);

                    boolean has_ssl_login_pass = oldRecordHashMap.get(COLUMNNAME_HAS_SSL_LOGIN_PASS) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_HAS_SSL_LOGIN_PASS)).equals("1") : false;
                    newRecord.put(COLUMNNAME_HAS_SSL_LOGIN_PASS , has_ssl_login_pass);

                    String nas_user_id = oldRecordHashMap.get(COLUMNNAME_NAS_USER_ID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_NAS_USER_ID) : "";
                    newRecord.put(COLUMNNAME_NAS_USER_ID , nas_user_id);

                    boolean is_newserver = oldRecordHashMap.get(COLUMNNAME_IS_NEWSERVER) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_NEWSERVER)).equals("1") : true;
                    newRecord.put(COLUMNNAME_IS_NEWSERVER, is_newserver);

                    boolean is_support_sleep_mode = oldRecordHashMap.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_SUPPORT_SLEEP_MODE)).equals("1") : false;
                    newRecord.put(COLUMNNAME_IS_SUPPORT_SLEEP_MODE, is_support_sleep_mode);

                    boolean is_cfs_not_show_again = oldRecordHashMap.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN)).equals("1") : false;
                    newRecord.put(COLUMNNAME_IS_CFS_NOT_SHOW_AGAIN, is_cfs_not_show_again);

                    boolean is_monitorfolder_nas = oldRecordHashMap.get(COLUMNNAME_ISMONITORFOLDER_NAS) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_ISMONITORFOLDER_NAS)).equals("1") : false;
                    newRecord.put(COLUMNNAME_ISMONITORFOLDER_NAS, is_monitorfolder_nas);

                    String monitorfolder_upload_path = oldRecordHashMap.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH) : "";
                    newRecord.put(COLUMNNAME_MONITORFOLDER_UPLOAD_PATH, monitorfolder_upload_path);

                    String monitorfolder_upload_displaypath = oldRecordHashMap.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH) : "";
                    newRecord.put(COLUMNNAME_MONITORFOLDER_UPLOAD_DISPLAYPATH, monitorfolder_upload_displaypath);

                    String photo_auto_upload_displaypath = oldRecordHashMap.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH) : "";
                    newRecord.put(COLUMNNAME_PHOTOAUTOUPLOAD_DISPLAYPATH, photo_auto_upload_displaypath);

                    String cloud_qid = oldRecordHashMap.get(COLUMNNAME_CLOUD_QID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CLOUD_QID) : "";
                    newRecord.put(COLUMNNAME_CLOUD_QID, cloud_qid);

                    String cloud_device_id = oldRecordHashMap.get(COLUMNNAME_CLOUD_DEVICE_ID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CLOUD_DEVICE_ID) : "";
                    newRecord.put(COLUMNNAME_CLOUD_DEVICE_ID, cloud_device_id);

                    // Defaults to -1 when the old table had no such column. The new column is
                    // INTEGER NOT NULL.
                    int cloud_device_type = oldRecordHashMap.get(COLUMNNAME_CLOUD_DEVICE_TYPE) != null ? (int) oldRecordHashMap.get(COLUMNNAME_CLOUD_DEVICE_TYPE) : -1;
                    newRecord.put(COLUMNNAME_CLOUD_DEVICE_TYPE, cloud_device_type);

                    String cloud_access_token = oldRecordHashMap.get(COLUMNNAME_CLOUD_ACCESS_TOKEN) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CLOUD_ACCESS_TOKEN) : "";
                    newRecord.put(COLUMNNAME_CLOUD_ACCESS_TOKEN, cloud_access_token);

                    String cloud_refresh_token = oldRecordHashMap.get(COLUMNNAME_CLOUD_REFRESH_TOKEN) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CLOUD_REFRESH_TOKEN) : "";
                    newRecord.put(COLUMNNAME_CLOUD_REFRESH_TOKEN, cloud_refresh_token);

                    // Defaults to "1", the same value as the column's DEFAULT clause in
                    // CREATE_TABLE_SQL.
                    String cloud_access_permission = oldRecordHashMap.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CLOUD_ACCESS_PERMISSION) : "1";
                    newRecord.put(COLUMNNAME_CLOUD_ACCESS_PERMISSION, cloud_access_permission);

                    String openin_upload_displaypath = oldRecordHashMap.get(COLUMNNAME_OPENIN_DISPLAYPATH) != null ? (String) oldRecordHashMap.get(COLUMNNAME_OPENIN_DISPLAYPATH) : "";
                    newRecord.put(COLUMNNAME_OPENIN_DISPLAYPATH, openin_upload_displaypath);

                    // Unboxed with a (long) cast, which requires the Long that getLong put into
                    // the map. An Integer here would throw ClassCastException and stop the
                    // migration.
                    long access_permission = oldRecordHashMap.get(COLUMNNAME_FUNCTION_BIT) != null ? (long) oldRecordHashMap.get(COLUMNNAME_FUNCTION_BIT) : 0;
                    newRecord.put(COLUMNNAME_FUNCTION_BIT, access_permission);

                    String cuid = oldRecordHashMap.get(COLUMNNAME_CUID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_CUID) : "";
                    newRecord.put(COLUMNNAME_CUID, cuid);

                    boolean recycle = oldRecordHashMap.get(COLUMNNAME_RECYCLE) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_RECYCLE)).equals("1") : false;
                    newRecord.put(COLUMNNAME_RECYCLE, recycle);

                    // Defaults to an empty byte array, so a row without metadata still writes a
                    // BLOB value.
                    byte[] metadata = new byte[0];
                    if(oldRecordHashMap.get(COLUMNNAME_METADATA) != null) {
                        metadata = (byte[]) oldRecordHashMap.get(COLUMNNAME_METADATA);
                    }
                    newRecord.put(COLUMNNAME_METADATA, metadata);

                    boolean try_default_port = oldRecordHashMap.get(COLUMNNAME_TRY_DEFAULT_PORT) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_TRY_DEFAULT_PORT)).equals("1") : false;
                    newRecord.put(COLUMNNAME_TRY_DEFAULT_PORT, try_default_port);

                    boolean is_qts_hero_server = oldRecordHashMap.get(COLUMNNAME_IS_QTS_HERO_SERVER) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_IS_QTS_HERO_SERVER)).equals("1") : false;
                    newRecord.put(COLUMNNAME_IS_QTS_HERO_SERVER, is_qts_hero_server);

                    // Also relies on a Long in the map. Absent values become 0, matching the
                    // schema default.
                    long host_type = oldRecordHashMap.get(COLUMNNAME_HOST_TYPE) != null ? (long) oldRecordHashMap.get(COLUMNNAME_HOST_TYPE) : 0;
                    newRecord.put(COLUMNNAME_HOST_TYPE, host_type);

                    // Defaults to true when absent; a saved flag counts only when its text is "1".
                    boolean password_ui_shown = oldRecordHashMap.get(COLUMNNAME_PASSWORD_UI_SHOWN) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_PASSWORD_UI_SHOWN)).equals("1") : true;
                    newRecord.put(COLUMNNAME_PASSWORD_UI_SHOWN, password_ui_shown);

                    String organization_id = oldRecordHashMap.get(COLUMNNAME_ORGANIZATION_ID) != null ? (String) oldRecordHashMap.get(COLUMNNAME_ORGANIZATION_ID) : "";
                    newRecord.put(COLUMNNAME_ORGANIZATION_ID, organization_id);

                    String organization_name = oldRecordHashMap.get(COLUMNNAME_ORGANIZATION_NAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_ORGANIZATION_NAME) : "";
                    newRecord.put(COLUMNNAME_ORGANIZATION_NAME, organization_name);

                    // Read here because it feeds both the device name fallback and the ddns merge
                    // below. The device name must be worked out before myCloudNas is reused for
                    // the merged value.
                    String myCloudNas = oldRecordHashMap.get(COLUMNNAME_SERVERMYCLOUDNAS) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERMYCLOUDNAS) : "";
                    String nasDeviceName = oldRecordHashMap.get(COLUMNNAME_NAS_DEVICE_NAME) != null ? (String) oldRecordHashMap.get(COLUMNNAME_NAS_DEVICE_NAME) : "";
                    // When the saved row has no device name, one is derived from the mycloudnas
                    // value via getDeviceNameFromMyqnapcloudDDNS.
                    if(TextUtils.isEmpty(nasDeviceName) && !TextUtils.isEmpty(myCloudNas)) {
                        nasDeviceName = QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(myCloudNas);
                    }
                    // If the name is still empty, hostip becomes the device name when
                    // checkIsDeviceName accepts it. hostip here is the value already defaulted to
                    // "" above.
                    if(TextUtils.isEmpty(nasDeviceName) && QCL_QNAPCommonResource.checkIsDeviceName(hostip)) {
                        nasDeviceName = hostip;
                    }
                    newRecord.put(COLUMNNAME_NAS_DEVICE_NAME, nasDeviceName);

                    // The old ddns value is not written on its own; it is combined with mycloudnas
                    // below.
                    String ddns = oldRecordHashMap.get(COLUMNNAME_SERVERDDNS) != null ? (String) oldRecordHashMap.get(COLUMNNAME_SERVERDDNS) : "";

                    // The myQNAPcloud address is merged into the ddns column
                    if(!TextUtils.isEmpty(myCloudNas)) {
                        // With ddns "X" and mycloudnas "Y" the result is "X;Y". With ddns "" and
                        // mycloudnas "Y" it is "Y". With mycloudnas "" it is "X" unchanged.
                        if(!TextUtils.isEmpty(ddns))
                            myCloudNas = ddns + ";" + myCloudNas;
                    } else {
                        myCloudNas = ddns;
                    }
                    newRecord.put(COLUMNNAME_SERVERDDNS, myCloudNas);

                    // Cleared after its value has moved into ddns, so every migrated row has an
                    // empty mycloudnas column.
                    newRecord.put(COLUMNNAME_SERVERMYCLOUDNAS, "");

                    // Like the other text flags, only "1" gives true; an absent value defaults to
                    // true.
                    boolean myqnapcloudlink_enable = oldRecordHashMap.get(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE) != null ? ((String) oldRecordHashMap.get(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE)).equals("1") : true;
                    newRecord.put(COLUMNNAME_MYQNAPCLOUDLINK_ENABLE, myqnapcloudlink_enable);

                    // SQLiteDatabase.insert returns -1 instead of throwing when a constraint such
                    // as UNIQUE or NOT NULL rejects the row. The result is not checked, so such a
                    // row is left out and the loop continues with the next map.
                    database.insert(TABLENAME_SERVERTABLE, null, newRecord);
                }

                // Reached only when every map went through without an exception.
                return true;
            } catch (Exception ex) {
                // Any cast or parse failure ends the loop here. The table keeps the rows inserted
                // so far, and the method returns false.
                DebugLog.log(ex);
            }
        }

        // Reached for an empty list or after an exception.
        return false;
    }

    /**
     * Returns the security_version value of the first globalvalue row, which beforeUpgradeVersion
     * uses to decode passwords. An empty table, a missing security_version column, a stored -1 or
     * an error while reading the cursor all give 0.
     */
    private int getSecurityVersion(SQLiteDatabase database)
    {
        // 0 is the fallback for every failure path in this method.
        final int SECURITY_VERSION_ERROR = 0;
        // Sits outside the try, so an exception from the query itself, such as one for a missing
        // globalvalue table, is not caught here but passes to the caller.
        Cursor recordCursor = database.query("globalvalue", null, null, null, null, null, null);
        if(recordCursor != null) {
            try {
                int version = SECURITY_VERSION_ERROR;
                // Only the first row is read; any further rows in globalvalue are ignored.
                if (recordCursor.moveToFirst()) {
                    int security_version_Index = recordCursor.getColumnIndex("security_version");
                    if (security_version_Index != -1) {
                        version = recordCursor.getInt(security_version_Index);
                    } else {
                        // -1 marks a missing column and is mapped to 0 just below, the same as a
                        // stored value of -1.
                        version = -1;
                    }
                }

                if (version == -1) {
                    version = SECURITY_VERSION_ERROR;
                }

                return version;
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                // Runs both after the return value is computed and on the exception path, so the
                // cursor is closed either way.
                recordCursor.close();
            }
        }

        // Reached when the query returns a null cursor or after an exception while reading it.
        return SECURITY_VERSION_ERROR;
    }
}
