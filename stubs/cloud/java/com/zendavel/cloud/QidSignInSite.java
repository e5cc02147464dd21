package com.zendavel.cloud;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in: the QID account site's sign-in page, which can't be had here (and no page loads in this
 * host's WebView). Given the address a sign-in page loads and the QID a user signs in with there, it
 * answers as the site does: the redirect to the address's redirect_uri with the account's tokens
 * (redirect_uri#access_token=..&refresh_token=..&token_type=bearer). It takes only this stand-in's
 * app (client_id CLIENT_ID with redirect_uri REDIRECT_URI, which the app's Vlink_Info_1_1.txt asset
 * names) and the account of the QID stand-in's settings (SharedPreferences "qid_standin", else the
 * Java system property: qid.account, qid.access_token, qid.refresh_token); otherwise the page stays
 * (null).
 */
public class QidSignInSite {
    public static final String CLIENT_ID = "qvideo-standin";
    public static final String REDIRECT_URI = "qvideo-standin://qid/signin";

    public static String signIn(Context context, String pageUrl, String qid) {
        // the state value is the site's own path and query: "/oauth/auth?response_type=token&client_id=..&redirect_uri=.."
        String path = String.valueOf(Uri.parse(pageUrl).getQueryParameter("state"));
        Uri state = new Uri.Builder().encodedQuery(path.substring(path.indexOf('?') + 1)).build();
        String account = setting(context, "qid.account");
        if (!"token".equals(state.getQueryParameter("response_type")) || !CLIENT_ID.equals(state.getQueryParameter("client_id"))
                || !REDIRECT_URI.equals(state.getQueryParameter("redirect_uri")) || account.isEmpty() || !account.equalsIgnoreCase(qid))
            return null;
        return REDIRECT_URI + "#access_token=" + Uri.encode(setting(context, "qid.access_token"))
                + "&refresh_token=" + Uri.encode(setting(context, "qid.refresh_token")) + "&token_type=bearer";
    }

    private static String setting(Context context, String key) {
        return context.getSharedPreferences("qid_standin", Context.MODE_PRIVATE).getString(key, System.getProperty(key, ""));
    }
}
