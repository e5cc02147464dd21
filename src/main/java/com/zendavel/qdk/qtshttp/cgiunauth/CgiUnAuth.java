/*
 * Talks to a NAS over HTTP or HTTPS without a login session, driving the quick-setup wizard and
 * the admin account and password recovery calls. Each public method picks a URL template from
 * CgiUnAuthRequestConfig, encodes its arguments and hands them to fetchXmlContent. That method
 * prepends the scheme, fills in host, port and the arguments, sends a GET or POST through
 * QtsHttpConnectionUnAuth, and turns the failure status codes into exceptions.
 * sendNasCommandAndParseTo and sendPostAndParseTo then read the XML body into a result type with
 * the shared Jackson XML mapper, returning null when the body is empty. The only state is the
 * ConnectData given to the constructor, which is never replaced.
 */
package com.zendavel.qdk.qtshttp.cgiunauth;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnectionUnAuth;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.ChangePasswordResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.DefaultResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.GetAdminListResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.GetNasInitAll;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.NasInitApplyStatus;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.NasInitDiskInfo;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.lanmetro.common.library.util.QCL_JacksonUtil;

import java.net.URLEncoder;

import org.bouncycastle.util.encoders.Base64;

public class CgiUnAuth implements CgiUnAuthInterface{
    protected static final String SSLON = "https";
    protected static final String SSLOFF = "http";
    /**
     * Supplies the SSL flag, host name and port for every URL, and is passed on to each
     * QtsHttpConnectionUnAuth call.
     */
    private final QtsHttpConnectionUnAuth.ConnectData connectData ;

    public CgiUnAuth(QtsHttpConnectionUnAuth.ConnectData connectData){
        this.connectData = connectData;
    }
    public QtsHttpConnectionUnAuth.ConnectData getConnectData(){
        return this.connectData;
    }

    @Override
    public boolean isNasCanBeInitialized(QtsHttpCancelController cancelController) throws Exception{
        String sslString = this.connectData.isSSL() ? SSLON : SSLOFF;
        String urlString = sslString + String.format(CgiUnAuthRequestConfig.COMMAND_GET_CAN_NAS_INIT, this.connectData.getHostName(), this.connectData.getPort());
        QtsHttpResponse response = QtsHttpConnectionUnAuth.setRequest(this.connectData,urlString,cancelController);
        int statusCode = response.getResponseCode();
        // The same status-to-exception mapping as fetchXmlContent, checked before the redirect is
        // inspected so that a failed request never reports true or false.
        if(statusCode == 96 || statusCode == 84){
            throw new QtsHttpException();
        }else if(statusCode == 101){
            throw new QtsHttpServerNotExistException();
        }else if(statusCode == 102){
            throw new QtsHttpSSLCertificateException();
        }
        response.getContent();
        // The NAS redirects to the quick setup pages when it is not initialized yet
        if(response.getRedirectUrl().contains("/cgi-bin/quick/")){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public CgiResponse setNasInitServerName(String nasServerName,QtsHttpCancelController cancelController) throws Exception{
        // An empty name returns null without contacting the NAS; a null name throws
        // NullPointerException here.
        if(nasServerName.isEmpty()){
            return null;
        }

        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_SERVER_NAME,
                CgiResponse.class,cancelController, nasServerName);
    }

    @Override
    public CgiResponse setNasInitAccount(String adminUser,String adminPwd, QtsHttpCancelController cancelController) throws Exception{
        // Returns null without a request if either the user or the password is null or empty.
        if(TextUtils.isEmpty(adminUser) || TextUtils.isEmpty(adminPwd)){
            return null;
        }

        Base64 base64 = new Base64();
        // The password is sent Base64-encoded from its UTF-8 bytes, then turned back into a String
        // so it can fill the administrator_passwd slot.
        byte[] pwdBase64 = base64.encode(adminPwd.getBytes("UTF-8"));
        adminPwd = new String(pwdBase64);
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_ACCOUNT,
                CgiResponse.class,cancelController, adminUser, adminPwd);
    }

    @Override
    public CgiResponse setNasInitTimeInfo(int nasTimeZone, String specificServer, QtsHttpCancelController cancelController) throws Exception{
        if(TextUtils.isEmpty(specificServer)){
            // A null or empty server falls back to the public NTP pool; the template fixes
            // time_mode=3 for this NTP mode.
            specificServer = "pool.ntp.org";
        }
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_TIME_INFO,
                CgiResponse.class,cancelController,nasTimeZone, specificServer);
    }

    @Override
    public CgiResponse setNasInitTimeInfoManually(int nasTimeZone, String year, String month, String day, String hour, String minute, String second, QtsHttpCancelController cancelController) throws Exception {
        // The seven values fill TIMEZONE through SECOND in this exact order; the template fixes
        // time_mode=1.
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_TIME_INFO_MANUALLY,
                                        CgiResponse.class,cancelController,nasTimeZone,year,month,day,hour,minute,second);
    }

    @Override
    public CgiResponse startNasInitQuickInstall(QtsHttpCancelController cancelController) throws Exception{
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_QUICK_INSTALL,
                CgiResponse.class,cancelController);
    }

    @Override
    public CgiResponse setFirmwareUpdate(FirmwareUpdateData updateData, QtsHttpCancelController cancelController) throws Exception{
        // Argument order must match the template's slots type, h, m, week_day, d and
        // v3_action_mode; reordering silently sends wrong values.
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_FIRMWARE_UPDATE,
                CgiResponse.class,cancelController,
                updateData.recurrence,           //frequent
                updateData.hour,                 //hour
                updateData.minute,               //minute
                updateData.weekDay,              //week day
                updateData.day,                  //day
                updateData.actionMode);          //action mode
    }

    @Override
    public CgiResponse enableNasInitDHCP(QtsHttpCancelController cancelController) throws Exception{
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_SET_NAS_INIT_DHCP,
                CgiResponse.class,cancelController);
    }

    @Override
    public NasInitApplyStatus getApplyStatus(QtsHttpCancelController cancelController) throws Exception{
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_GET_NAS_INIT_APPLY_STATUS,
                NasInitApplyStatus.class,cancelController);
    }

    @Override
    public GetNasInitAll getNasInitDataAll(QtsHttpCancelController cancelController) throws Exception {
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_GET_NAS_INIT_GET_ALL,
                GetNasInitAll.class,cancelController);
    }

    @Override
    public DefaultResult checkAdminDefaultPassword(String defaultUser,String defaultPwd, QtsHttpCancelController cancelController) throws Exception{
        defaultUser = URLEncoder.encode(defaultUser, "UTF-8");
        // Android Base64 in DEFAULT mode ends its output with a newline, which trim removes:
        // "admin" becomes "YWRtaW4=\n" and then "YWRtaW4=".
        defaultPwd = android.util.Base64.encodeToString(defaultPwd.getBytes(),android.util.Base64.DEFAULT).trim();
        // The encoded user is passed twice because the template has both a user and a username
        // slot after host and port.
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_GET_WRITE_PERMISSION,
                DefaultResult.class,cancelController,defaultUser,defaultPwd,defaultUser);
    }

    @Override
    public DefaultResult createAccountDisableAdmin(String createUser,String createPwd,String safePwd,String email, QtsHttpCancelController cancelController) throws Exception {
        // The body is built by hand with each field prefixed by "&"; the acting user is always
        // "admin", authenticated by safePwd, and a null email is sent as an empty value.
        String params = "&create_username=" + URLEncoder.encode(createUser,"UTF-8") + "&create_pwd=" + android.util.Base64.encodeToString(createPwd.getBytes(),android.util.Base64.DEFAULT).trim() +
                        "&user=" + "admin" + "&pwd=" + android.util.Base64.encodeToString(safePwd.getBytes(),android.util.Base64.DEFAULT).trim() + "&email=" + (email == null ? "" : URLEncoder.encode(email,"UTF-8"));

        return sendPostAndParseTo(CgiUnAuthRequestConfig.COMMAND_RESET_CREATE_ACCOUNT_DISABLE_ADMIN,params,DefaultResult.class,cancelController);
    }

    @Override
    public ChangePasswordResult changePassword(String userName, String oldPwd, String newPwd, String verifyPwd, QtsHttpCancelController cancelController) throws Exception{
        // All three passwords are Base64-encoded and trimmed like the others; del_user_session=1
        // is always appended.
        String params = "&USER_NAME=" + URLEncoder.encode(userName,"UTF-8") + "&OLD_PASSWORD=" + android.util.Base64.encodeToString(oldPwd.getBytes(),android.util.Base64.DEFAULT).trim() +
                        "&NEW_PASSWORD=" + android.util.Base64.encodeToString(newPwd.getBytes(),android.util.Base64.DEFAULT).trim() + "&VERIFY_PASSWORD=" + android.util.Base64.encodeToString(verifyPwd.getBytes(),android.util.Base64.DEFAULT).trim() + "&del_user_session=1";

        return sendPostAndParseTo(CgiUnAuthRequestConfig.COMMAND_CHANGE_PASSWORD,params,ChangePasswordResult.class,cancelController);
    }

    @Override
    public DefaultResult resetPasswordDisableAdmin(String editUser, String editPwd, String user, String pwd, QtsHttpCancelController cancelController) throws Exception{
        // editUser and editPwd name the account being changed, while user and pwd are the
        // credentials sent alongside them.
        String params = "&edit_username=" + URLEncoder.encode(editUser,"UTF-8") + "&edit_pwd=" + android.util.Base64.encodeToString(editPwd.getBytes(),android.util.Base64.DEFAULT).trim() +
                        "&user=" + URLEncoder.encode(user,"UTF-8") + "&pwd=" + android.util.Base64.encodeToString(pwd.getBytes(),android.util.Base64.DEFAULT).trim();

        return sendPostAndParseTo(CgiUnAuthRequestConfig.COMMAND_RESET_EDIT_ADM_PWD,params,DefaultResult.class,cancelController);
    }

    @Override
    public GetAdminListResult getAdminList(String user, String pwd, QtsHttpCancelController cancelController) throws Exception{
        user = URLEncoder.encode(user, "UTF-8");
        // Same encoding as checkAdminDefaultPassword: URL-encoded user and trimmed Base64 password
        // fill the template's two slots.
        pwd = android.util.Base64.encodeToString(pwd.getBytes(),android.util.Base64.DEFAULT).trim();
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_RESET_GET_ADMINISTRATOR_ACCOUNT,
                GetAdminListResult.class,cancelController, user, pwd);
    }

    @Override
    public String getTermsOfUse(String country,QtsHttpCancelController cancelController) throws Exception {
        // Returned as the raw response body without XML parsing; country fills the lang slot.
        return fetchXmlContent(CgiUnAuthRequestConfig.COMMAND_GET_NAS_INIT_TERMS_OF_USE,null,cancelController,country);
    }

    @Override
    public NasInitDiskInfo getDiskInfo(QtsHttpCancelController cancelController) throws Exception{
        return sendNasCommandAndParseTo(CgiUnAuthRequestConfig.COMMAND_GET_NAS_INIT_DISK_INFO,
                NasInitDiskInfo.class,cancelController);
    }

    @Override
    public String getNasInitMultipleLanguage(String lang, QtsHttpCancelController cancelController) throws Exception {
        // lang is spliced into the properties file name, and the file text is returned unparsed.
        return fetchXmlContent(CgiUnAuthRequestConfig.COMMAND_GET_NAS_INIT_MULTIPLE_LANGUAGE,null,cancelController, lang);
    }

    /**
     * GET helper that parses the body into classRef with the shared XML mapper; a null or empty
     * body gives null rather than a parse error.
     */
    private <T extends Object> T sendNasCommandAndParseTo(String nasCommand, Class<T> classRef, QtsHttpCancelController cancelController, Object... parameter) throws Exception{
        String response = fetchXmlContent(nasCommand,null,cancelController, parameter);
        if(!TextUtils.isEmpty(response)){
            ObjectMapper objectMapper = QCL_JacksonUtil.getXmlMapper();
            return objectMapper.readValue(response, classRef);
        }else{
            return null;
        }
    }

    /**
     * POST helper: parm becomes the request body and the command has no format slots beyond host
     * and port.
     */
    private <T extends Object> T sendPostAndParseTo(String command,String parm, Class<T> classRef,  QtsHttpCancelController cancelController) throws Exception{
        String response = fetchXmlContent(command,parm,cancelController);
        if(!TextUtils.isEmpty(response)){
            ObjectMapper objectMapper = QCL_JacksonUtil.getXmlMapper();
            return objectMapper.readValue(response, classRef);
        }else{
            return null;
        }
    }

    // Host and port fill the first two format slots; a null postParams sends a GET request
    private String fetchXmlContent(String command,String postParams, QtsHttpCancelController cancelController, Object... parameter) throws Exception {
        String sslString = connectData.isSSL() ? SSLON : SSLOFF;
        int port = this.connectData.getPort();

        Object[] tempArray = new Object[parameter.length + 2];
        tempArray[0] = this.connectData.getHostName();
        tempArray[1] = port;
        System.arraycopy(parameter,0,tempArray,2,parameter.length);
        command = sslString + String.format(command, tempArray);
        QtsHttpResponse response;
        if(postParams == null){
            response = QtsHttpConnectionUnAuth.setRequest(this.connectData,command,cancelController);
        }else {
            response = QtsHttpConnectionUnAuth.setPostRequest(this.connectData,command,postParams,cancelController);
        }
        int statusCode = response.getResponseCode();
        // Codes 96 and 84 map to QtsHttpException, 101 to QtsHttpServerNotExistException and 102
        // to QtsHttpSSLCertificateException; any other code falls through and its content is
        // returned.
        if(statusCode == 96 || statusCode == 84){
            throw new QtsHttpException();
        }else if(statusCode == 101){
            throw new QtsHttpServerNotExistException();
        }else if(statusCode == 102){
            throw new QtsHttpSSLCertificateException();
        }
        return response.getContent();
    }

    /**
     * Generic quick-setup reply read from the XML elements Result, DiskError and DiskErrorCode;
     * diskError stays 0 if the element is absent.
     */
    public static class CgiResponse{
        @JacksonXmlProperty(localName = "Result")
        public String result;

        @JacksonXmlProperty(localName = "DiskError")
        public int diskError;

        @JacksonXmlProperty(localName = "DiskErrorCode")
        public String diskErrorCode;
    }
}
