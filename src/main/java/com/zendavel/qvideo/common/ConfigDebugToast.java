/*
 * Shows a toast only when SystemConfig.ENABLE_DEBUG_TOAST is 1 and both the context and the
 * message are non-null.
 */
package com.zendavel.qvideo.common;

import android.content.Context;
import android.widget.Toast;

public class ConfigDebugToast {

    public static void show(Context context , String message, int duration) {
        if (SystemConfig.ENABLE_DEBUG_TOAST == 1 && context != null  && message != null ) {
            Toast.makeText(context,message,duration).show();
        }
    }

}
