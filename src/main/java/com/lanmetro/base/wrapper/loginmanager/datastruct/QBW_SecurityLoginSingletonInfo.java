package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;

/**
 * Hands the running login's collaborators to the security-login screens, which are started as
 * fragments and cannot take them as arguments. QBW_NASLoginHandler fills it before it opens them.
 */
public class QBW_SecurityLoginSingletonInfo {
    public static QBW_AuthenticationAPI authenticationAPI = null;
    public static QBW_CommandResultController commandResultController = null;
    public static QBW_NASLoginHandler.LoginServerStatusListener loginServerStatusListener = null;
    public static QCL_IPInfoItem securityLoginItem = null;
    public static QBW_NASLoginHandler nasLoginHandler = null;
    public static QBW_NASLoginHandler.doSelectConnectType selectConnectType = null;
}
