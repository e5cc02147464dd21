package com.lanmetro.base.ui.activity.qid;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * QID sign-in page: the account site's sign-in page (getLoginLink) in a WebView, asked for a token for
 * this app (getAppId, getRedirectUrl). When the site redirects with the tokens they are kept in
 * mAccessToken and mRefreshToken and onWebViewFinished runs.
 */
public abstract class QBU_QidLoginFragment extends QBU_BaseFragment {
    public static final int QID_SIGNIN_URL_VERSION_1 = 1;
    public static final int QID_SIGNIN_URL_VERSION_2 = 2;
    public static final int QID_SIGNIN_URL_VERSION_3 = 3;
    static final String QID_LOGIN_SITE = "https://%saccount.zendavel.com%s/";
    static final String QID_LOGIN_PAGE = "mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    static final String QID_LOGIN_PAGE_V3 = "signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
    static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
    static final String QID_LOGIN_PARAMS_QID = "&qid=%s";
    static final String QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI = "&create=0";
    static final String QID_ACCESS_TOKEN = "access_token";
    static final String QID_REFRESH_TOKEN = "refresh_token";

    protected Activity mActivity;
    protected Handler mProgressHandler;
    protected String mAccessToken;
    protected String mRefreshToken;
    protected String mQid;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    protected abstract String getAppId();

    protected abstract String getRedirectUrl();

    /** 0, 2 or 3 for the sites that sign in through the web page; any other gives no page. */
    protected abstract int getCloudServerSiteType();

    /** Account to fill in on the page, "" for none. */
    protected abstract String getQidEmail();

    /** The sign-in site of the account: "CHINA" for the China site, "" for the device's region. */
    protected abstract String getQidLoginUrlSite();

    /** QID_SIGNIN_URL_VERSION_1, 2 or 3: the version of the sign-in page. */
    protected abstract int getQidInfoVerion();

    /** Runs once the tokens are in mAccessToken and mRefreshToken. */
    protected abstract void onWebViewFinished();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_qid_login;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mActivity = getActivity();
        if (mProgressHandler == null) {
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, "", false, null);
        }
        mProgressBar = rootView.findViewById(R.id.qbu_pb_qid_login);
        mWebView = rootView.findViewById(R.id.qbu_wv_qid_login);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains(QID_ACCESS_TOKEN)) {
                    mAccessToken = parseToken(url, QID_ACCESS_TOKEN);
                    mRefreshToken = parseToken(url, QID_REFRESH_TOKEN);
                    onWebViewFinished();
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(composeSignInUrl());
        return true;
    }

    /**
     * The sign-in page with this app's id and redirect and the account to fill in; "" when the site
     * type does not sign in through the web page.
     */
    String composeSignInUrl() {
        int site = getCloudServerSiteType();
        if (site != 0 && site != 2 && site != 3) return "";
        try {
            String url = getLoginLink(site) + URLEncoder.encode(String.format(QID_LOGIN_PARAMS, getAppId(), getRedirectUrl()), "UTF-8");
            String email = getQidEmail();
            if (email != null && !email.isEmpty()) {
                url += String.format(getQidInfoVerion() == QID_SIGNIN_URL_VERSION_3 ? QID_LOGIN_PARAMS_QID : QID_LOGIN_PARAMS_EMAIL, email);
            }
            if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_2) url += QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI;
            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The account site's sign-in page, ending inside its state value: the site of the site type
     * (3 production, 2 alpha, 0 dev), the China one for the sign-in site "CHINA" (by the device's
     * region when none is given, and always on the dev site), in the page's version (the dev site
     * has only version 3; an unknown version takes version 2).
     */
    String getLoginLink(int site) {
        String urlSite = getQidLoginUrlSite();
        boolean china = TextUtils.isEmpty(urlSite) || site == 0 ? QCL_RegionUtil.isInChina(mActivity) : urlSite.equalsIgnoreCase("CHINA");
        int version = site == 0 ? QID_SIGNIN_URL_VERSION_3 : getQidInfoVerion();
        String page = version == QID_SIGNIN_URL_VERSION_1 ? QID_LOGIN_PAGE : version == QID_SIGNIN_URL_VERSION_3 ? QID_LOGIN_PAGE_V3 : "v2/" + QID_LOGIN_PAGE;
        return String.format(QID_LOGIN_SITE, site == 2 ? "alpha-" : site == 0 ? "dev-" : "", china ? ".cn" : "") + page;
    }

    /** The value after "identifier=" up to the next '&'. */
    static String parseToken(String url, String identifier) {
        int index = url.indexOf(identifier);
        if (index < 0) return "";
        index += identifier.length() + 1;
        int end = url.indexOf('&', index);
        return url.substring(Math.min(index, url.length()), end < 0 ? url.length() : end);
    }

    /**
     * Loads the sign-in page again with no cookies, cache or history of the last attempt.
     */
    public void reloadWebView() {
        if (mWebView == null) return;
        mWebView.clearCache(true);
        mWebView.clearHistory();
        CookieManager.getInstance().removeAllCookies(null);
        mWebView.loadUrl(composeSignInUrl());
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {
        if (mWebView != null) mWebView.stopLoading();
    }

    @Override
    public boolean processBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
