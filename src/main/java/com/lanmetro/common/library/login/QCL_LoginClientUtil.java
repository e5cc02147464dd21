/*
 * Builds the client_agent, client_app and client_id query parameters that identify the app, the
 * device and the account. generateClientParam calls the three generators in turn and fills
 * PARAM_CLIENT_INFO, giving a string that starts with "&" and can be appended to a query. Each
 * generator catches any exception, logs it and returns what it had built so far, often "". All
 * methods are static and share no state.
 */
package com.lanmetro.common.library.login;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanmetro.common.library.R;
import com.lanmetro.common.library.util.QCL_SecureHashAlgorithm;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;

public class QCL_LoginClientUtil {

    public static final String PARAM_CLIENT_ID = "&client_id=%s";

    /**
     * The five slots are the app name, the version name, "Android", the OS release, and the
     * manufacturer and model joined by a space. For example: "App/1.2 (Android 13, Maker Model)".
     */
    public static final String PARAM_CLIENT_AGENT_FORMAT = "%s/%s (%s %s, %s)";
    public static final String PARAM_CLIENT_AGENT = "&client_agent=%s";

    public static final String PARAM_CLIENT_APP = "&client_app=%s";
    public static final String PARAM_CLIENT_INFO = "&client_agent=%s&client_app=%s&client_id=%s";

    public static String generateClientId(Context context, String appId, String nasAccount) {
        String clientId = "";
        try {
            // appId, account and ANDROID_ID are joined with no separator, so the hash is stable
            // for one app, account and device. A null part becomes the text "null". If hashing
            // throws, the unhashed joined string from this line is returned.
            clientId = appId + nasAccount + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// AndroidID
            clientId = QCL_SecureHashAlgorithm.generateSha1(clientId);
            DebugLog.log("generateClientId = " + clientId);
        } catch (Exception e){
            DebugLog.log(e);
        }
        return clientId;
    }

    public static String generateClientAgent(Context context) {
        String clientAgent = "";
        try {
            String appName = context.getResources().getString(R.string.app_name);
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String androidVersion = "Android";
            // TextUtils.isEmpty also treats null as empty, so missing build fields print as "" and
            // never as "null". If both manufacturer and model are empty, a lone space is left.
            String androidRelease = !TextUtils.isEmpty(Build.VERSION.RELEASE) ? Build.VERSION.RELEASE : "";
            String manufacturer = (!TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER : "") + " " + (!TextUtils.isEmpty(Build.MODEL) ? Build.MODEL : "") ;

            clientAgent = String.format(PARAM_CLIENT_AGENT_FORMAT, appName, appVersion, androidVersion, androidRelease, manufacturer);
            // URLEncoder turns spaces into "+", so replaceBlank rewrites them. For example, "Maker
            // Model" becomes "Maker+Model" and then "Maker%20Model". A literal "+" was already
            // encoded as "%2B" and is not touched.
            clientAgent = replaceBlank(URLEncoder.encode(clientAgent, "UTF-8"));

            DebugLog.log("generateClientAgent = " + clientAgent);
        } catch (Exception e){
            DebugLog.log(e);
        }
        return clientAgent;
    }

    public static String generateClientApp(Context context) {
        String clientApp = "";
        try {
            String appName = context.getResources().getString(R.string.app_name);
            clientApp = replaceBlank(URLEncoder.encode(appName, "UTF-8"));
            DebugLog.log("generateClientApp = " + clientApp);
        } catch (Exception e){
            DebugLog.log(e);
        }
        return clientApp;
    }

    public static String generateClientParam(Context context, String appId, String nasAccount){
        String clientParam = "";
        try {
            String clientAgent = generateClientAgent(context);
            String clientApp = generateClientApp(context);
            String clientId = generateClientId(context, appId, nasAccount);

            // A generator that failed leaves its slot empty, for example
            // "&client_agent=&client_app=...".
            clientParam = String.format(PARAM_CLIENT_INFO, clientAgent, clientApp, clientId);
        } catch (Exception e){
            DebugLog.log(e);
        }
        return clientParam;
    }

    /**
     * str must not be null, because contains would throw. The callers here pass only URLEncoder
     * output.
     */
    public static String replaceBlank(String str){
        String dest = str;
        if(str.contains("+"))
            dest = str.replace("+", "%20");
        return dest;
    }
}
