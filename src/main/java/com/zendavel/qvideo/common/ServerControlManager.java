/*
 * Lazily creates and returns one process-wide QBW_ServerController; the synchronized method keeps
 * two threads from building two, and only the first context given is used.
 */
package com.zendavel.qvideo.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

public class ServerControlManager {
    private static QBW_ServerController sServerController = null;

    public synchronized static QBW_ServerController getInstance(Context context) {
        if (sServerController == null) {
            sServerController = new QBW_ServerController(context);
        }
        return sServerController;
    }
}
