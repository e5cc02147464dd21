/*
 * Turns the common library's chosen login candidate into the IPInfoItem type that the older login
 * code works with.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;

/**
 * QCL_LoginUtil's login candidates in the older IPInfoItem form.
 */
public class LoginUtil {

    public static IPInfoItem getConnetItem(Server server, String hostname, String address, boolean oneTry,
                                           int connectIPType, boolean isLan) {
        QCL_IPInfoItem item = QCL_LoginUtil.getConnetItem(server, hostname, address, oneTry, connectIPType, isLan);
        // Address, port and port type come from the library's item, and connectIPType and oneTry
        // pass through; the other two arguments are fixed at -1 and true.
        return new IPInfoItem(item.getAddress(), item.getPort(), -1, connectIPType, item.getPorttype(), oneTry, true);
    }
}
