/*
 * Callbacks through which a login reports to the screen that started it: progress text, connection
 * changes, the start and end of each address tried, and a final status with its session and result
 * controller.
 */
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Newer form of LoginStatusListener: what a login tells the screen that started it.
 */
public interface QBW_LoginStatusListener {
    String EXTRA_INFO_KEY_NAME = "login_status_listener";

    /**
     * Progress arrives here as plain text; a numeric login status arrives only through
     * loginFinished.
     */
    void sendInformation(String strInformation);
    void notifyConnectionTypeChange(String newConnectionType);
    void notifyTwoStepVerification(boolean isShowDlg);
    void updateServerAsForceSSL(QCL_Server server);
    void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem);
    void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem);
    void notifyBatteryInfo(String batteryStatus, String batteryCapacity);
    /**
     * status is one of the QBW_NASLoginHandler.LOGIN_* values.
     */
    void loginFinished(int status, QCL_Session session, QBW_CommandResultController ctx);
}
