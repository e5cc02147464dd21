/*
 * Keeps one shared QBW_QidController per process, created lazily under a class lock from the first
 * caller's context; later contexts are ignored.
 */
package com.zendavel.qvideo.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {
    private static QBW_QidController sQidController = null;

    public synchronized static QBW_QidController getInstance(Context context) {
        if (sQidController == null) {
            sQidController = new QBW_QidController(context);
        }
        return sQidController;
    }
}
