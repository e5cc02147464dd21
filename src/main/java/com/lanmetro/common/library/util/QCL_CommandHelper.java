package com.lanmetro.common.library.util;

import android.content.Context;

import com.zendavel.common.qtshttpapi.util.CommandHelper;

/**
 * The user agent the app sends to a NAS, as CommandHelper builds it.
 */
public class QCL_CommandHelper {

    public static String getAPPUserAgentName(Context context) {
        return CommandHelper.getAPPUserAgentName(context);
    }
}
