/*
 * Runs a web-based sign-in inside a WebView and turns its redirect into stored account info for
 * the host activity. onCreate reads the email, user id, UI style and region override from the
 * activity's intent, and onStart runs init once. init loads app credentials from assets, builds
 * the sign-in URL from site, region and URL version, sets up the WebView and loads it.
 * CustomWebClient watches navigation: a redirect carrying access_token hands the tokens to
 * onWebViewFinished, which fetches the account id on a worker thread. A match then starts
 * QCP_GetQidInfoTask on the UI thread, which finishes the activity with RESULT_OK on success.
 */
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class QCP_QidLoginFragment extends Fragment {

    public static final String DEBUG_TAG = "[QCP]---";

    /**
     * Created by init only when the style is STYLE_1; showLoadingCursor and onWebViewFinished
     * drive the waiting dialog through it with show/dismiss messages, and stay silent while it is
     * null.
     */
    protected Handler mProgressHandler;
    public static final int QID_SIGNIN_URL_VERSION_1 = 1;
    public static final int QID_SIGNIN_URL_VERSION_2 = 2;
    public static final int QID_SIGNIN_URL_VERSION_3 = 3;

    private WebView myBrowser;
    private Activity mActivity = null;
    private View mRootView = null;
    private String mAppPackageName = "", mAppName = "", mAppId = "", mAppKey = "", mRedUrl = "";
    /**
     * Picks the sign-in page layout and the query parameters appended to it; overwritten by
     * loadDataFromAsset, so the default of version 3 holds only if loading the asset fails.
     */
    private int mFetchQidInfoVerion = QID_SIGNIN_URL_VERSION_3;
    /**
     * Prefilled into the sign-in URL when non-empty, as a qid parameter for version 3 or an email
     * parameter for versions 1 and 2.
     */
    protected String mQidEmail = "";
    /**
     * Compared with the id returned after sign-in; if they differ, the stored account info is
     * cleared before the new account's info is fetched.
     */
    protected String mUserId = "";
    /**
     * Region override from the intent: "CHINA" (any case) selects the China hosts and any other
     * non-empty value selects the global ones; empty means the device region decides.
     */
    protected String mQidSigninUrlSite = "";
    /**
     * Both tokens are parsed from the redirect URL in shouldOverrideUrlLoading and must be set
     * before onWebViewFinished reads them.
     */
    protected String mAccessToken;
    protected String mRefreshToken;
    protected String mQid;
    /**
     * Guards init so that returning to onStart after the fragment has been stopped does not reload
     * the page and wipe cookies again.
     */
    private boolean mInit = false;
    /**
     * Read from a serializable intent extra; if that extra is absent it becomes null, which
     * matches neither style, so no progress UI is shown at all.
     */
    private QCP_DefineValue.SupportStyle mSupportStyleVersion = QCP_DefineValue.SupportStyle.STYLE_1;
    /**
     * Used only in STYLE_2; kept non-null only while shown, so a null check prevents stacking a
     * second dialog.
     */
    private Dialog mWaitingDialog;

    protected VlinkController1_1 mVlinkController = null;

    /**
     * Each base URL already ends inside the state parameter, so whatever composeCloudServerUrl
     * appends next in encoded form joins that state value rather than starting new parameters.
     */
    public static final String QID_LOGIN_PRODUCTION_SITE = "https://account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_V2 = "https://account.zendavel.com/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_V3 = "https://account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "https://account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V2 = "https://account.zendavel.com.cn/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V3 = "https://account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE = "https://alpha-account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_V2 = "https://alpha-account.zendavel.com/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_V3 = "https://alpha-account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA = "https://alpha-account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA_V2 = "https://alpha-account.zendavel.com.cn/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA_V3 = "https://alpha-account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_DEV_SITE_V3 = "https://dev-account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_DEV_SITE_CHINA_V3 = "https://dev-account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String STRING_REGION_GLOBAL_UPPERCASE = "GLOBAL";
    public static final String STRING_REGION_CHINA_UPPERCASE = "CHINA";

    /**
     * Filled with app id and redirect URL, then URL-encoded as a whole, so its & and = become %26
     * and %3D inside the state value.
     */
    public static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
    /**
     * Appended only for URL versions 1 and 2 when the default locale is Chinese with country HK.
     */
    public static final String QID_LOGIN_PARAMS_HK_TAG = "&lang=zh_TW";
    public static final String QID_LOGIN_PARAMS_SHOW_QAUTH = "&qauth_app=true";
    public static final String QID_LOGIN_PARAMS_SHOW_TOTP = "&qauth_totp=true";
    public static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
    public static final String QID_LOGIN_PARAMS_QID = "&qid=%s";
    public static final String QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI = "&create=0";
    public static final String QID_LOGIN_PARAMS_LANG_TAG = "&lang=";

    public static final String QID_ACCESS_TOKEN = "access_token";
    public static final String QID_REFRESH_TOKEN = "refresh_token";

    /**
     * Scheme and host of a page link that asks to hand off to a separate authenticator app instead
     * of finishing sign-in in the WebView.
     */
    public static final String QID_OPEN_QAUTH = "authqnap://qidtwostep";

    private CustomWebClient customWebClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for later use on the worker thread in onWebViewFinished, where getActivity would
        // not be tied to the lifecycle callback.
        mActivity = getActivity();
        Intent i = mActivity.getIntent();
        if (i != null) {
            mQidEmail = i.getStringExtra("key_email");
            mUserId = i.getStringExtra("key_qiduser_id");
            // The cast fails with an exception only if the extra holds another serializable type;
            // a missing extra yields null.
            mSupportStyleVersion = (QCP_DefineValue.SupportStyle) i.getSerializableExtra("key_support_activity_style");
            mQidSigninUrlSite = i.getStringExtra("key_QidSigninUrlSite");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.qcp_qid_login, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mInit) {
            init();
            mInit = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        try {
            if (mActivity != null) {
                // Must run before the checks below, since it fills the app id, redirect URL and
                // URL version that they and composeCloudServerUrl depend on.
                loadDataFromAsset(mActivity.getApplicationContext());
            }
            if (mSupportStyleVersion == QCP_DefineValue.SupportStyle.STYLE_1) {
                mProgressHandler = QCP_DialogManager.getWaitingDialogHandler(getActivity(), "", false, null);
            }

            // Without both values the URL cannot carry client_id and redirect_uri, so setup stops
            // and the WebView is never configured or loaded.
            if (mAppId.equals("") || mRedUrl.equals("")) {
                DebugToast.show(getActivity(), "AppId, Redirect url cannot be empty !", Toast.LENGTH_LONG);
                return;
            }
            String url = composeCloudServerUrl(getCloudServerSiteType());
            // composeCloudServerUrl returns an empty string for an unknown site type or when
            // encoding fails.
            if (url.equals("")) {
                DebugToast.show(getActivity(), "The site you selected have not support yet !", Toast.LENGTH_LONG);
                return;
            }
            // Kept across calls so onWebViewFinished reuses this controller; it creates one itself
            // if init returned early before reaching this line.
            if (mVlinkController == null) {
                mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
            }
            myBrowser = mRootView.findViewById(R.id.mybrowser);
            WebSettings webSettings = myBrowser.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Versions 1 and 2 load without cache; version 3 instead needs DOM storage, which the
            // sign-in page uses with JavaScript on.
            if (mFetchQidInfoVerion < QID_SIGNIN_URL_VERSION_3) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                webSettings.setDomStorageEnabled(true);
            }
            // Cache, history and cookies are wiped so a session left from an earlier sign-in
            // cannot skip the login form or log in as the wrong account.
            myBrowser.clearCache(true);
            myBrowser.clearHistory();
            clearCookiesAndCache();

            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);

            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);
            // With no network the page is not loaded and the alert offers only closing the
            // activity.
            if (QCL_NetworkCheck.isNetworkAvailable(getActivity())) {
                myBrowser.loadUrl(url);
            } else {
                showNoNetworkAlarm();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Package-private hook that fixes the site at production; composeCloudServerUrl and
     * reloadWebView both pass its value through.
     */
    int getCloudServerSiteType() {
        return QCL_VlinkInfoHelper.PRODUCTION_SITE;
    }

    private String composeCloudServerUrl(int site) {
        String url = "";
        // Any other site value skips building entirely and leaves the URL empty, which init treats
        // as an unsupported site.
        if (site == QCL_VlinkInfoHelper.ALPHA_SITE || site == QCL_VlinkInfoHelper.PRODUCTION_SITE || site == QCL_VlinkInfoHelper.DEV_SITE) {
            try {
                String addUrl = String.format(QID_LOGIN_PARAMS, mAppId, mRedUrl);
                String addEmail = "";
                // A null or empty email adds nothing, so the sign-in form opens blank.
                if (mQidEmail != null && !mQidEmail.equals("")) {
                    if (mFetchQidInfoVerion == QID_SIGNIN_URL_VERSION_3) {
                        addEmail = String.format(QID_LOGIN_PARAMS_QID, mQidEmail);
                    } else {
                        addEmail = String.format(QID_LOGIN_PARAMS_EMAIL, mQidEmail);
                    }
                }
                // Example for version 3, app id A and redirect R: base V3 URL +
                // "%26client_id%3DA%26redirect_uri%3DR" + "&qid=<email>" + "&lang=<language>",
                // then the two auth flags below.
                url += getLoginLink(site) + URLEncoder.encode(addUrl, "UTF-8") + addEmail;
                if (mFetchQidInfoVerion == QID_SIGNIN_URL_VERSION_1 || mFetchQidInfoVerion == QID_SIGNIN_URL_VERSION_2) {
                    if (isHKCountry()) {
                        url += QID_LOGIN_PARAMS_HK_TAG;
                    }
                }
                if (mFetchQidInfoVerion == QID_SIGNIN_URL_VERSION_2) {
                    url += QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI;
                }

                Activity activity = mActivity;
                // Version 3 always gets a language tag; the two auth flags depend on whether the
                // host app is the authenticator app itself.
                if (mFetchQidInfoVerion == QID_SIGNIN_URL_VERSION_3) {
                    url += QID_LOGIN_PARAMS_LANG_TAG + QCL_HelperUtil.getLanguageString(true);
                    // When running inside that package, each flag is added only if the launching
                    // intent asks for it; every other host app gets both flags.
                    if (requireContext().getPackageName().equalsIgnoreCase("com.zendavel.qnapauthenticator")) {
                        Intent i = activity.getIntent();
                        if (i != null) {
                            if (i.getBooleanExtra("key_show_qauth", false)) {
                                url += QID_LOGIN_PARAMS_SHOW_QAUTH;
                            }
                            if (i.getBooleanExtra("key_show_totp", false)) {
                                url += QID_LOGIN_PARAMS_SHOW_TOTP;
                            }
                        }
                    } else {
                        url += QID_LOGIN_PARAMS_SHOW_QAUTH + QID_LOGIN_PARAMS_SHOW_TOTP;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The logged URL holds the app id, redirect URL and any prefilled email or id.
        Log.d("composeCloudServerUrl", "url: " + url.toString());
        return url;
    }

    /**
     * Chooses a base URL by site type, region and URL version; an unknown version falls back to
     * the V2 page of the same site and region. Returns an empty string for an unknown site type or
     * if the region check throws.
     */
    private String getLoginLink(int cloudServerSiteType) {
        try {
            boolean isChinaRegion = QCL_RegionUtil.isInChina(getActivity());
            DebugLog.log(DEBUG_TAG + "getLoginLink urlSite: " + mQidSigninUrlSite);
            // A non-empty override wins over the device region; for example "global" sets
            // isChinaRegion to false even on a device located in China.
            if (!TextUtils.isEmpty(mQidSigninUrlSite)) {
                isChinaRegion = mQidSigninUrlSite.equalsIgnoreCase(STRING_REGION_CHINA_UPPERCASE);
            }
            if (cloudServerSiteType == QCL_VlinkInfoHelper.PRODUCTION_SITE) {
                if (isChinaRegion) {
                    switch (mFetchQidInfoVerion) {
                        case QID_SIGNIN_URL_VERSION_1:
                            return QID_LOGIN_PRODUCTION_SITE_CHINA;
                        case QID_SIGNIN_URL_VERSION_2:
                            return QID_LOGIN_PRODUCTION_SITE_CHINA_V2;
                        case QID_SIGNIN_URL_VERSION_3:
                            return QID_LOGIN_PRODUCTION_SITE_CHINA_V3;
                        default:
                            return QID_LOGIN_PRODUCTION_SITE_CHINA_V2;
                    }
                } else {
                    switch (mFetchQidInfoVerion) {
                        case QID_SIGNIN_URL_VERSION_1:
                            return QID_LOGIN_PRODUCTION_SITE;
                        case QID_SIGNIN_URL_VERSION_2:
                            return QID_LOGIN_PRODUCTION_SITE_V2;
                        case QID_SIGNIN_URL_VERSION_3:
                            return QID_LOGIN_PRODUCTION_SITE_V3;
                        default:
                            return QID_LOGIN_PRODUCTION_SITE_V2;
                    }
                }

            } else if (cloudServerSiteType == QCL_VlinkInfoHelper.ALPHA_SITE) {
                if (isChinaRegion) {
                    switch (mFetchQidInfoVerion) {
                        case QID_SIGNIN_URL_VERSION_1:
                            return QID_LOGIN_ALPHA_SITE_CHINA;
                        case QID_SIGNIN_URL_VERSION_2:
                            return QID_LOGIN_ALPHA_SITE_CHINA_V2;
                        case QID_SIGNIN_URL_VERSION_3:
                            return QID_LOGIN_ALPHA_SITE_CHINA_V3;
                        default:
                            return QID_LOGIN_ALPHA_SITE_CHINA_V2;
                    }
                } else {
                    switch (mFetchQidInfoVerion) {
                        case QID_SIGNIN_URL_VERSION_1:
                            return QID_LOGIN_ALPHA_SITE;
                        case QID_SIGNIN_URL_VERSION_2:
                            return QID_LOGIN_ALPHA_SITE_V2;
                        case QID_SIGNIN_URL_VERSION_3:
                            return QID_LOGIN_ALPHA_SITE_V3;
                        default:
                            return QID_LOGIN_ALPHA_SITE_V2;
                    }
                }
            } else if (cloudServerSiteType == QCL_VlinkInfoHelper.DEV_SITE) {
                // The dev site uses only the device region, ignoring the override, and has only
                // the V3 page regardless of the URL version.
                if (QCL_RegionUtil.isInChina(getActivity())) {
                    return QID_LOGIN_DEV_SITE_CHINA_V3;
                } else {
                    return QID_LOGIN_DEV_SITE_V3;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return "";
    }

    /**
     * Rebuilds the URL from current fields and loads it after clearing cache and cookies; history
     * is cleared only once the new page finishes, through the client's flag. Does nothing until
     * init has set up the browser.
     */
    public void reloadWebView() {
        Log.d("reloadWebView", "");
        if (myBrowser != null) {
            myBrowser.clearCache(true);
            // Clearing WebView history at this point would keep the page being replaced, so the
            // flag defers it to onPageFinished of the new load.
            customWebClient.clearHistory();
            clearCookiesAndCache();
            myBrowser.loadUrl(composeCloudServerUrl(getCloudServerSiteType()));
        }

    }

    /**
     * Defaults are kept if reading the locale throws, and "ENG" with an empty country can never
     * match zh/HK, so failure counts as not HK.
     */
    private boolean isHKCountry() {
        String currentLanguage = "ENG";
        String currentCountry = "";
        try {
            currentLanguage = Locale.getDefault().getLanguage();
            currentCountry = Locale.getDefault().getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (currentLanguage.equalsIgnoreCase("zh") && currentCountry.equalsIgnoreCase("hk"));
    }

    /**
     * Passing null as the callback removes cookies without waiting for or reporting completion.
     */
    public void clearCookiesAndCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookies(null);
        }

    }

    /**
     * Decides which navigations stay in the WebView: token redirects end the web flow,
     * authenticator links launch another app, and all other URLs load normally.
     */
    private class CustomWebClient extends WebViewClient {
        /**
         * Set by reloadWebView and consumed once by the next onPageFinished.
         */
        private boolean clearHistory = false;
        public void clearHistory() {
            clearHistory = true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("onPageStarted", "(QID)url: " + url);
            super.onPageStarted(view, url, favicon);
            // Each page load shows the waiting indicator; onPageFinished hides it again.
            showLoadingCursor(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("onReceivedError", "(QID)errorCode: " + errorCode);
            Log.d("onReceivedError", "(QID)description: " + description);
            try {
                // Other load errors are only logged, leaving the page as the WebView shows it; an
                // alert appears only when the fragment is attached and the network is gone.
                if (isAdded() && !QCL_NetworkCheck.isNetworkAvailable(getActivity())) {
                    showNoNetworkAlarm();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Newer API form that forwards to the older overload so both paths share one handling.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d("onReceivedHttpError", "(QID)result: " + errorResponse.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The redirect URL carries the tokens, so it is not logged
            Log.d("shouldOverrideUrlLoad", "(QID)result: " + (url != null && url.contains(QID_ACCESS_TOKEN) ? "<token redirect>" : url));
            try {
                // Matching on the token name anywhere in the URL catches the redirect whatever its
                // host; returning true below keeps the WebView from loading the redirect target.
                if (url.contains(QID_ACCESS_TOKEN)) {
                    // Both tokens come from the same URL, so the refresh token is empty if the
                    // redirect lacks one or follows a different layout.
                    mAccessToken = parseToken(url, QID_ACCESS_TOKEN);
                    mRefreshToken = parseToken(url, QID_REFRESH_TOKEN);
                    onWebViewFinished();
                } else if (url.startsWith(QID_OPEN_QAUTH)) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("Open from other app", true);
                        String userId = parseToken(url, "userid");
                        String verifyType = parseToken(url, "verifytype");
                        verifyType = verifyType.toLowerCase(Locale.ROOT);
                        String qrCodeUrl = parseToken(url, "qrcodeurl");
                        // A TOTP request opens the OTP screen with no user data; any other verify
                        // type opens the verification screen with user id, type and QR code URL as
                        // extras.
                        boolean launchTotpPage = verifyType.contains("totp");

                        ComponentName componentName = null;
                        if (launchTotpPage) {
                            componentName = new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.OTP.ui.OTPActivity");
                        } else {
                            intent.putExtra("userid", userId);
                            intent.putExtra("verifytype", verifyType);
                            intent.putExtra("qrcodeurl", qrCodeUrl);
                            componentName = new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.otherapp.VerifyOtherAppActivity");
                        }
                        intent.setComponent(componentName);
                        startActivity(intent);
                    } catch (Exception ignore) {
                        // Starting the other app throws when it is not installed, so the user is
                        // told instead; the link still counts as handled and the WebView does not
                        // try to load it.
                        try {
                            if (getActivity() != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.failed_open_qnap_authenticator)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            dialog.dismiss();
                                        }).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                            ignore.printStackTrace();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            return false;
                        }
                    }
                } else {
                    // Ordinary page URLs return false so the WebView loads them itself; a null URL
                    // throws in contains and also reaches false through the catch.
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing here, after the reloaded page has committed, leaves that page as the only
            // history entry, so back navigation cannot reach pages from before the reload.
            if(clearHistory) {
                Log.d("onPageFinished", "clearHistory now");
                clearHistory = false;
                myBrowser.clearHistory();
            }
            super.onPageFinished(view, url);
            Log.d("onPageFinished", "(QID)result: " + url);
            try {
                showLoadingCursor(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Called after the tokens are stored; it hides the progress UI, then asks the controller for
     * the account id using the tokens. A zero result with a non-empty id leads to
     * startGetQidInfoTask, while any other outcome shows the server-error dialog.
     */
    protected void onWebViewFinished() {
        // The controller call is made off the UI thread; the later steps post their UI work back
        // through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final Context context = mActivity.getApplicationContext();
                if (mVlinkController == null) {
                    mVlinkController = new VlinkController1_1(context);
                }

                if (mSupportStyleVersion == QCP_DefineValue.SupportStyle.STYLE_2) {
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                } else {
                    if (mProgressHandler != null) {
                        // hide the waiting dialog
                        mProgressHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_DISMISS);
                    }
                }

                if (mVlinkController.fetchQidMeInfo("", mAccessToken, mRefreshToken) == 0) {
                    mQid = mVlinkController.getQid();
                    DebugLog.log(DEBUG_TAG + "mGetQidThread: " + mQid);
                    // A mismatch with the id passed in by the caller means another account signed
                    // in, so the previous account's stored info is cleared first; a null caller id
                    // skips this check.
                    if (mQid != null && mUserId != null && !mQid.equals(mUserId)) {
                        QCP_QIDInfoStroageUtil.clear(context);
                    }

                    if (mQid != null && !mQid.equals("")) {
                        startGetQidInfoTask();
                    } else {
                        showGetCloudServerFailedDlg();
                    }
                } else {
                    showGetCloudServerFailedDlg();
                }
            }
        }.start();
    }

    /**
     * Builds and runs the info task on the UI thread; success (error code 0) ends the activity
     * with RESULT_OK, while any other code leaves the activity open. Nothing happens if the
     * activity is gone or finishing.
     */
    public void startGetQidInfoTask() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final QCP_GetQidInfoTask qidGetQidInfoTask = new QCP_GetQidInfoTask(activity, mQid, mAccessToken, mRefreshToken, null) {
                        @Override
                        protected void onPostExecute(Integer errCode) {
                            super.onPostExecute(errCode);
                            if(errCode.intValue() == 0) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    };
                    // Gives the task the intent that opened this screen, for use after it fetches
                    // the info.
                    qidGetQidInfoTask.setLastPageIntent(activity.getIntent());
                    qidGetQidInfoTask.execute();
                }
            });
        }
    }

    /**
     * STYLE_2 manages a dialog object directly, created only while the activity is usable; every
     * other style goes through the handler, which is null unless the style is STYLE_1.
     */
    private void showLoadingCursor(boolean show) {
        if (mSupportStyleVersion == QCP_DefineValue.SupportStyle.STYLE_2) {
            if (show) {
                if (mWaitingDialog == null && isActivityValid()) {
                    mWaitingDialog = QCP_DialogManager.showColorfulProgressDialog(mActivity, "");
                }
            } else {
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
            }
        } else {
            if (mProgressHandler != null) {
                if (show) {
                    mProgressHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_SHOW);
                } else {
                    mProgressHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_DISMISS);
                }
            }
        }
    }

    /**
     * True only while the fragment is attached and its activity is neither finishing nor
     * destroyed, which is needed before a dialog can be shown on it.
     */
    private boolean isActivityValid() {
        if (isAdded()) {
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                return true;
            }
        }

        return false;
    }

    private void showNoNetworkAlarm() {
        if (getActivity() != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), QCL_AndroidDevice.isSupportUiRounded() ? R.style.qcp_round_corners_dialog : 0)
                    .setTitle(R.string.qid_signin_failed_no_network)
                    .setMessage(R.string.qid_signin_failed_no_network_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes the whole activity, since sign-in cannot go on
                            // without a network.
                            getActivity().finish();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Called from the worker thread in onWebViewFinished, so the dialog is built and shown inside
     * runOnUiThread.
     */
    private void showGetCloudServerFailedDlg() {
        final Activity activity = getActivity();
        if (activity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qcp_round_corners_dialog : 0)
                                .setTitle(R.string.qid_signin_failed_server_error)
                                .setMessage(R.string.qid_signin_failed_server_error_message)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the value after identifier and its separator, up to the next & or the end. Example:
     * for "...#access_token=abc&refresh_token=def", "access_token" gives "abc" and "refresh_token"
     * gives "def".
     */
    private String parseToken(final String url, final String identifier) {
        String result = "";
        try {
            // indexOf finds the first occurrence anywhere in the URL, so index lands on the
            // character right after the name, normally the = sign.
            int index = url.indexOf(identifier) + identifier.length();
            int lastIndex = url.indexOf("&", index);
            if (lastIndex == -1) {
                lastIndex = url.length();
            }
            // The +1 skips that separator; if substring throws, the empty result is returned.
            result = url.substring(index + 1, lastIndex);
            Log.d("parseToken", "parsed: " + identifier);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void loadDataFromAsset(Context context) {
        try {
            QCL_VlinkInfo vlinkInfo = QCL_VlinkInfoHelper.loadDataFromAsset(context);
            mAppPackageName = vlinkInfo.mAppPackageName;
            mAppName = vlinkInfo.mAppName;
            mRedUrl = vlinkInfo.mRedUrl;
            mAppId = vlinkInfo.mAppId;
            mAppKey = vlinkInfo.mAppKey;
            // If the asset cannot be read, the fields keep their previous values; with empty
            // defaults init then stops at the empty app id check.
            mFetchQidInfoVerion = vlinkInfo.mFetchQidInfoVerion;
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }


}
