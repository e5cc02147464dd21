package com.lanmetro.common.library.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Answers the search app's ordered broadcast asking whether a NAS file (extra EXTRA_FILE_NAME) has
 * been downloaded to this app: the result is RESULT_OK with the local path as result data, or
 * RESULT_CANCELED. Each app says where its download folder is.
 */
public abstract class QCL_QsirchBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_FILE_NAME = "file_name";

    protected abstract String getDownloadPath(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        String folder = getDownloadPath(context);
        if (fileName != null && !fileName.isEmpty() && folder != null) {
            File file = new File(folder, new File(fileName).getName());
            if (file.isFile()) {
                setResult(Activity.RESULT_OK, file.getAbsolutePath(), null);
                return;
            }
        }
        setResult(Activity.RESULT_CANCELED, null, null);
    }
}
