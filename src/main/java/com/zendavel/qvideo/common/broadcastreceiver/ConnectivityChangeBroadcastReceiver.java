/*
 * Reacts to connectivity broadcasts. When a network is available, a background thread fetches the
 * shared upload and download services and either cancels their running tasks or restarts
 * incomplete tasks that were paused while waiting for wifi. Either service may be absent and is
 * then skipped. showAToast is a separate helper that keeps a single Toast in mToast.
 */
package com.zendavel.qvideo.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityChangeBroadcastReceiver - ";
    private Toast mToast;

    public void onReceive(final Context receiverContext, Intent intent) {
        DebugLog.log("[QNAP]---ConnectivityChangeBroadcastReceiver onReceive");
        if (QCL_NetworkCheck.networkIsAvailable(receiverContext)) {
            // onReceive runs on the main thread, so the service calls are moved to a new thread
            // and the receiver returns at once.
            new Thread(new Runnable() {
                public void run() {
                    UploadService uploadService = CommonResource.getUploadService();
                    DownloadService downloadService = CommonResource.getDownloadService();

                    // Cancels only on a mobile connection with the wifi_only preference true, or
                    // with the SystemConfig default when it is unset. Example: mobile with
                    // wifi_only true cancels; wifi, or mobile with wifi_only false, restarts
                    // paused tasks.
                    if ((QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE)
                            && receiverContext.getSharedPreferences("qvideo_preferences", 0).getBoolean("wifi_only",
                                    SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE)) {
                        DebugLog.log("[QNAP]---cancelAllRunningTasks");
                        if (uploadService != null) {
                            uploadService.cancelAllRunningTasks();
                        }

                        if (downloadService != null) {
                            downloadService.cancelAllRunningTasks();
                        }

                    } else {
                        DebugLog.log("[QNAP]---startAllWifiOnlyFailedTasks");
                        if (uploadService != null) {
                            uploadService.startAllIncompletedWifiPausedTasks();
                        }

                        if (downloadService != null) {
                            downloadService.startAllIncompletedWifiPausedTasks();
                        }

                    }

                }
            }).start();
        } else {
            DebugLog.log("[QNAP]---Connection is closed");
        }

        // Logged whether or not a network was found.
        DebugLog.log("[QNAP]---CONNECTIVITY_TYPE: " + QCL_NetworkCheck.getConnectiveType());

    }

    /**
     * If a toast already exists it is cancelled and nothing new is shown. mToast is never set back
     * to null in this class, so after the first call every later call only cancels that first
     * toast.
     */
    public void showAToast(final Context context, final int stringid) {
        if (mToast != null) {
            mToast.cancel();
            return;
        }

        mToast = Toast.makeText(context, stringid, Toast.LENGTH_SHORT);
        mToast.show();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The 1000 ms delay cuts the toast short of LENGTH_SHORT.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run() {
                mToast.cancel();
            }
        }
            , 1000L);
    }

}
