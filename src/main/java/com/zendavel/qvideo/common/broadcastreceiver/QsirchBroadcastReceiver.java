/*
 * Supplies the parent Qsirch receiver with its download path, taken from Utils.getDownloadFolder
 * for the given context.
 */
package com.zendavel.qvideo.common.broadcastreceiver;

import android.content.Context;

import com.zendavel.qvideo.util.Utils;
import com.lanmetro.common.library.broadcastreceiver.QCL_QsirchBroadcastReceiver;

public class QsirchBroadcastReceiver extends QCL_QsirchBroadcastReceiver {

    @Override
    protected String getDownloadPath(Context context) {
        return Utils.getDownloadFolder(context);
    }
}
