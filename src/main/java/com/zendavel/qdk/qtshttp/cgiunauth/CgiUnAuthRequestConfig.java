/*
 * URL templates for the unauthenticated setup and recovery calls. Each one starts with
 * "://%s:%s/", so the caller prepends "http" or "https" and passes host and port as the first two
 * format arguments, and any further %s slots are filled in order by the caller's arguments.
 * Templates with no extra slots are either fixed GET calls or POST targets whose parameters travel
 * in the body.
 */
package com.zendavel.qdk.qtshttp.cgiunauth;

public class CgiUnAuthRequestConfig {
    /**
     * The port is formatted through %s, so an int port prints as plain digits, e.g. 8080.
     */
    static final String SYSTEM = "://%s:%s/";
    static final String SYSTEM_BASE = SYSTEM + "cgi-bin/";
    static final String COMMAND_GET_CAN_NAS_INIT = SYSTEM_BASE + "QTS.cgi";
    static final String COMMAND_SET_NAS_INIT_SERVER_NAME = SYSTEM_BASE + "quick/quick.cgi?todo=set_serverinfo&SERVER_NAME=%s";
    static final String COMMAND_SET_NAS_INIT_ACCOUNT = SYSTEM_BASE + "quick/quick.cgi?todo=set_password&administrator_user=%s&administrator_passwd=%s";
    /**
     * time_mode is fixed to 3 here and to 1 in the manual variant below, so one setter cannot
     * switch modes.
     */
    static final String COMMAND_SET_NAS_INIT_TIME_INFO = SYSTEM_BASE + "quick/quick.cgi?todo=set_timeinfo&time_mode=3&TIMEZONE=%s&SPECIFIC_SERVER=%s";
    static final String COMMAND_SET_NAS_INIT_TIME_INFO_MANUALLY = SYSTEM_BASE + "quick/quick.cgi?todo=set_timeinfo&time_mode=1&TIMEZONE=%s&YEAR=%s&MONTH=%s&DAY=%s&HOUR=%s&MINUTE=%s&SECOND=%s";
    static final String COMMAND_SET_NAS_INIT_QUICK_INSTALL = SYSTEM_BASE + "quick/quick.cgi?todo=do_quick";
    static final String COMMAND_SET_NAS_INIT_FIRMWARE_UPDATE = SYSTEM_BASE + "quick/quick.cgi?todo=set_auto_update&type=%s&h=%s&m=%s&week_day=%s&d=%s&v3_action_mode=%s";
    static final String COMMAND_SET_NAS_INIT_DHCP = SYSTEM_BASE + "quick/quick.cgi?todo=set_networkinfo&LAN_USAGE=DHCP";
    static final String COMMAND_GET_NAS_INIT_APPLY_STATUS = SYSTEM_BASE + "quick/quick.cgi?todo=get_apply_status";
    static final String COMMAND_GET_NAS_INIT_GET_ALL = SYSTEM_BASE + "quick/quick.cgi?todo=get_all";
    static final String COMMAND_GET_NAS_INIT_TERMS_OF_USE = SYSTEM_BASE + "quick/quick.cgi?todo=get_tou_html&lang=%s";
    /**
     * Points at a static properties file rather than a CGI script; the language code is inserted
     * directly before the ".properties" extension.
     */
    static final String COMMAND_GET_NAS_INIT_MULTIPLE_LANGUAGE = SYSTEM_BASE + "quick/html/bundle/quick%s.properties";
    static final String COMMAND_GET_NAS_INIT_DISK_INFO = SYSTEM_BASE + "quick/quick.cgi?todo=get_diskinfo";
    static final String COMMAND_GET_WRITE_PERMISSION = SYSTEM_BASE + "priv/privWizard.cgi?wiz_func=get_write_permission&user=%s&pwd=%s&username=%s";
    /**
     * No slots after host and port: createAccountDisableAdmin sends its fields as a POST body.
     */
    static final String COMMAND_RESET_CREATE_ACCOUNT_DISABLE_ADMIN = SYSTEM_BASE + "priv/privWizard.cgi?wiz_func=reset_create_account_disable_admin";
    static final String COMMAND_RESET_EDIT_ADM_PWD = SYSTEM_BASE + "priv/privWizard.cgi?&&wiz_func=reset_edit_adm_pwd";
    /**
     * Ends with "?" and has no slots; changePassword supplies every field in the POST body.
     */
    static final String COMMAND_CHANGE_PASSWORD = SYSTEM_BASE + "change_password.cgi?";
    static final String COMMAND_RESET_GET_ADMINISTRATOR_ACCOUNT = SYSTEM_BASE + "priv/privWizard.cgi?&wiz_func=reset_get_administrator_account&user=%s&pwd=%s";
}
