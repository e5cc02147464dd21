package com.lanmetro.util;

import android.content.Context;

/**
 * The same SSL check under the name the newer packages import.
 */
public class HttpRequestSSLUtil extends com.zendavel.util.HttpRequestSSLUtil {

    public HttpRequestSSLUtil(Context context, String serverid, boolean keepCertification) {
        super(context, serverid, keepCertification);
    }

    public HttpRequestSSLUtil(Context context) {
        super(context);
    }

    public HttpRequestSSLUtil(Context context, String serverid) {
        super(context, serverid);
    }
}
