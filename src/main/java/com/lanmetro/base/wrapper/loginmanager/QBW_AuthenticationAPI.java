/*
 * Contract the session manager calls to reach the NAS. It covers logging in (plain, two-step or
 * through security login), the security-login steps, enabling and installing Station services, and
 * logging out. Each method except updateQDKServerInfo takes a QBW_CommandResultController. Results
 * come back as return values: a session, a QBW_SecurityLoginInfo, a boolean or an int.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Newer form of AuthenticationAPI: what the session manager asks of the app's own NAS API. Each
 * call takes the QBW_CommandResultController that carries its cancel flag and error code.
 */
public interface QBW_AuthenticationAPI {
    boolean verify(QCL_Session session, QBW_CommandResultController controller);
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller);
    /**
     * Like login, but also takes firstStepStatus, an int supplied by the caller.
     */
    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int firstStepStatus);
    /**
     * Takes the QBW_SecurityLoginInfo type that startSecurityLogin and cancelSecurityLogin return,
     * and ends in a session like the other login methods.
     */
    QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController controller);
    QBW_SecurityLoginInfo startSecurityLogin(int verifyType, QCL_Server server, QBW_CommandResultController controller);
    /**
     * Needs both the verify type and the sessionId of the request being cancelled.
     */
    QBW_SecurityLoginInfo cancelSecurityLogin(int verifyType, String sessionId, QCL_Server server, QBW_CommandResultController controller);
    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller);
    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller);
    /**
     * enableStation and installStation are the only calls that also take a Handler, which lets
     * them post messages to the caller's thread.
     */
    boolean enableStation(Object targetApp, QBW_CommandResultController controller, Handler handler);
    boolean enableWebServer(Object targetApp, QBW_CommandResultController controller);
    boolean installStation(Object targetApp, String installPath, QBW_CommandResultController controller, Handler handler);
    int getStationInstallStatus(QBW_CommandResultController controller);
    boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller);
    boolean logout(QCL_Session session, QBW_CommandResultController controller);
    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller);
    int getQsyncSid(QCL_Session session, QBW_CommandResultController controller);
    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller);
    /**
     * Points the API's NAS connection at the session's current host and port.
     */
    void updateQDKServerInfo(QCL_Session session);
}
