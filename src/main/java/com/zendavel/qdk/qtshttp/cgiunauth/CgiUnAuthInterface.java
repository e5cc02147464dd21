package com.zendavel.qdk.qtshttp.cgiunauth;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.ChangePasswordResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.DefaultResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.GetAdminListResult;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.GetNasInitAll;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.NasInitApplyStatus;
import com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef.NasInitDiskInfo;

public interface CgiUnAuthInterface {
    /**
     * Check if NAS can be initialized
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    boolean isNasCanBeInitialized(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Set NAS server name
     * @param nasServerName
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse setNasInitServerName(String nasServerName, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Set NAS admin user account and password
     * @param adminUser
     * @param adminPwd
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse setNasInitAccount(String adminUser, String adminPwd, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Set NAS time information
     * @param nasTimeZone
     * @param specificServer
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse setNasInitTimeInfo(int nasTimeZone, String specificServer, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Set NAS time information by manual
     * @param nasTimeZone
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse setNasInitTimeInfoManually(int nasTimeZone, String year, String month, String day, String hour, String minute, String second, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Start NAS configuration process
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse startNasInitQuickInstall(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Set Firmware auto update information
     * @param updateData
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse setFirmwareUpdate(FirmwareUpdateData updateData, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Enable the connection of DHCP
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    CgiUnAuth.CgiResponse enableNasInitDHCP(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get process status for setting up NAS
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    NasInitApplyStatus getApplyStatus(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get all basic information of NAS
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    GetNasInitAll getNasInitDataAll(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Check if "admin" has the permission of changing password
     * @param defaultUser
     * @param defaultPwd
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    DefaultResult checkAdminDefaultPassword(String defaultUser,String defaultPwd, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Create a new admin account for replacing default "admin" account
     * @param createUser
     * @param createPwd
     * @param safePwd
     * @param email
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    DefaultResult createAccountDisableAdmin(String createUser, String createPwd, String safePwd, String email, QtsHttpCancelController cancelController) throws Exception;

    /**
     * For changing password
     * @param userName
     * @param oldPwd
     * @param newPwd
     * @param verifyPwd
     * @param cancelController
     * @return
     * @throws Exception
     */
    ChangePasswordResult changePassword(String userName, String oldPwd, String newPwd, String verifyPwd, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Edit the password of an admin account
     * @param editUser
     * @param editPwd
     * @param user
     * @param pwd
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    DefaultResult resetPasswordDisableAdmin(String editUser, String editPwd, String user, String pwd, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get account list with admin permission
     * @param user
     * @param pwd
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    GetAdminListResult getAdminList(String user, String pwd, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get terms of use
     * @param country
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    String getTermsOfUse(String country, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get the information of local disks
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    NasInitDiskInfo getDiskInfo(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Get multiple language text for setup process display
     * @param lang
     * @param cancelController
     * @return
     * @throws Exception
     * QtsHttpException
     * QtsHttpServerNotExistException
     * QtsHttpSSLCertificateException
     */
    String getNasInitMultipleLanguage(String lang, QtsHttpCancelController cancelController) throws Exception;

    class FirmwareUpdateData{
        public int recurrence;
        public int hour;
        public int minute;
        public int weekDay;
        public int day;
        public int actionMode;
    }
}
