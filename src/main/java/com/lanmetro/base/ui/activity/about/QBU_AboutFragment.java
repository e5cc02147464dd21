/*
 * Base fragment for an app's About / help screen, with concrete subclasses supplying the logo, app
 * name, license page, layout style and the tutorial or software-update targets. init binds the
 * inflated views, wires click listeners, reveals a default set of rows and fills the version, app
 * name, link and ICP lines; setAboutItemsSupported later reveals more rows. onClick routes each
 * row to a browser intent, a replacement fragment or activity, a feedback page, or the in-page
 * WebView. The WebView and the row list share one content area and are shown one at a time:
 * showWebViewContent swaps to the WebView and processBackPressed swaps back. rootView, mTitleStrId
 * and the static tap counter are the shared state, and rows can only be revealed once init has
 * stored rootView.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_UrlHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener {
    /**
     * STYLE_1 (or a null style) selects the original layout and a "Version: x" label; any other
     * value selects the v2 layout and shows the bare version name.
     */
    public enum AboutStyle {
        STYLE_1,
        STYLE_2,
    }
    /**
     * Negative item codes accepted by setAboutItemsSupported, each mapped to one row view; codes
     * outside this set are ignored.
     */
    public final static int QBU_ABOUT_ITEM_SOFTWARE_UPDATE = -1000;
    public final static int QBU_ABOUT_ITEM_FEEDBACK = -1001;
    public final static int QBU_ABOUT_ITEM_CONTACKSUPPORT = -1002;
    public final static int QBU_ABOUT_ITEM_INTRODUCTION = -1003;
    public final static int QBU_ABOUT_ITEM_ABOUT_QNAP = -1004;
    public final static int QBU_ABOUT_ITEM_REQUIREMENT = -1005;
    public final static int QBU_ABOUT_ITEM_DISCLAIMER = -1006;
    public final static int QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING = -1007;
    public final static int QBU_ABOUT_ITEM_RESET_SHOWCASE = -1008;
    public static final int QBU_ABOUT_ITEM_DEVICE_ICON_TEST = -1009;
    public final static int QBU_ABOUT_ITEM_LICENSE = -1010;
    public final static int QBU_ABOUT_ITEM_TERMS_OF_USE = -1011;
    public final static int QBU_ABOUT_ITEM_PRIVACY_POLICY = -1012;
    public final static int QBU_ABOUT_ITEM_HELP_REQUEST=-1013;
    public final static int QBU_ABOUT_ITEM_APP_FAQ=-1014;
    /**
     * Back-stack names, used only when the host activity is not a QBU_Toolbar and the fragment
     * replaces its own container directly.
     */
    private final static String TAG_FRAGMENT_SOFTWARE_UPDATE = "SoftwareUpdateFragment";
    private final static String TAG_FRAGMENT_TUTORIAL = "TutorialFragment";
    public QBU_AboutFragment() {
    }

    //***********super override function start
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Back first closes an open document view, restoring the row list, the page title and a title
     * bar without the up arrow, and returns true to consume the press; otherwise false lets the
     * host handle it.
     */
    @Override
    public boolean processBackPressed() {
        if (mWebview != null && mWebview.getVisibility() == View.VISIBLE) {
            mWebview.setVisibility(View.GONE);
            mllAboutItem.setVisibility(View.VISIBLE);
            updateActionBarTitle(getPageTitle(), false);
            return true;
        }
        return false;
    }


    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void deinit() {

    }

    /**
     * Resource ids are positive, so a non-positive id or a detached fragment yields null instead
     * of a title.
     */
    @Override
    public String getActionBarTitleString() {
        if (getActivity() != null && mTitleStrId > 0) {
            return getActivity().getString(mTitleStrId);
        } else {
            return null;
        }
    }

    @Override
    public String getActionBarSubtitleString() {
        return "";
    }

    //***********super override function end
    private WebView mWebview = null;
    private LinearLayout mllAboutItem = null;
    /**
     * Starts as the About title; updateActionBarTitle and the feedback, contact and help-request
     * items overwrite it.
     */
    private int mTitleStrId = R.string.qbu_about;
    /**
     * Empty until init fills it from getCustomAppName, or from the app label when that is empty;
     * used to build the FAQ link.
     */
    private String mAppNameForLink = "";
    /**
     * Stored by init; until then setAboutItemsSupported and updateIcpUI leave the views untouched.
     */
    private View rootView = null;
    /**
     * Applies each code in array order; repeating a code just sets the same row visible again.
     */
    public void setAboutItemsSupported(int[] items)
    {
        for(int i = 0; i< items.length; i++)
        {setAboutItemsSupported(items[i]);}
    }
    /**
     * Maps one item code to its row id and makes that row visible. The feedback, contact-support
     * and help-request codes also switch the title to getPageTitle and invalidate the options
     * menu. An unknown code returns before any view is touched. If the fragment is detached,
     * invalidateOptionsMenu throws, the exception is printed, and because targetID was already
     * assigned the row is still shown.
     */
    private void setAboutItemsSupported(int  item)
    {
        int targetID = 0;
        try
        {
            switch (item)
            {
                case QBU_ABOUT_ITEM_SOFTWARE_UPDATE:
                    targetID = R.id.qbu_IDTV_SOFTWARE_UPDATE;
                    break;
                case QBU_ABOUT_ITEM_FEEDBACK:
                    targetID = R.id.qbu_IDTV_FEEDBACK;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_CONTACKSUPPORT:
                    targetID = R.id.qbu_IDTV_CONTACTSUPPORT;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_INTRODUCTION:
                    targetID = R.id.qbu_IDTV_INTRODUCTION;
                    break;
                case QBU_ABOUT_ITEM_ABOUT_QNAP:
                    targetID = R.id.qbu_IDTV_ABOUT_QNAP;
                    break;
                case QBU_ABOUT_ITEM_REQUIREMENT:
                    targetID = R.id.qbu_IDTV_REQUIREMENT;
                    break;
                case QBU_ABOUT_ITEM_DISCLAIMER:
                    targetID = R.id.qbu_IDTV_DISCLAIMER;
                    break;
                case QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING:
                    targetID = R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING;
                    break;
                case QBU_ABOUT_ITEM_RESET_SHOWCASE:
                    targetID = R.id.qbu_IDTV_RESET_SHOWCASE;
                    break;
                case QBU_ABOUT_ITEM_DEVICE_ICON_TEST:
                    targetID = R.id.qbu_IDTV_DEVICE_ICON_TEST;
                    break;
                case QBU_ABOUT_ITEM_LICENSE:
                    targetID = R.id.qbu_IDTV_LICENSE;
                    break;
                case QBU_ABOUT_ITEM_TERMS_OF_USE:
                    targetID = R.id.qbu_IDTV_TERMS_OF_USE;
                    break;
                case QBU_ABOUT_ITEM_PRIVACY_POLICY:
                    targetID = R.id.qbu_IDTV_PRIVACY_POLICY;
                    break;
                case QBU_ABOUT_ITEM_HELP_REQUEST:
                    targetID = R.id.qbu_IDTV_HELPREQUEST;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_APP_FAQ:
                    targetID = R.id.qbu_IDTV_APPFAQ;
                    break;
                default:
                    return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Calls made before init only change the title state; no row is revealed.
        if(rootView!=null) {
            rootView.findViewById(targetID).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches a tap by view id; any exception is printed and reported with a debug toast
     * instead of escaping the click handler.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.qbu_IDTV_SOFTWARE_UPDATE) {
                showSoftwareUpdate();
            } else if (id == R.id.qbu_IDTV_APPFAQ) {
                String url = QCL_UrlHelper.getAppFAQLink(mAppNameForLink);
                DebugLog.log("app FAQLink: " + url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (id == R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QCL_HelperUtil.getTeachLink(getActivity()))));
            } else if (id == R.id.qbu_IDTV_INTRODUCTION) {
                showTutorial();
            } else if (id == R.id.qbu_IDTV_ABOUT_QNAP) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getqnaplink())));
            } else if (id == R.id.qbu_IDTV_LICENSE) {
                showLicensePage();
            } else if (id == R.id.qbu_IDTV_TERMS_OF_USE) {
                String url = QCL_NewPrivacyUtil.getEULAlink();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (id == R.id.qbu_IDTV_PRIVACY_POLICY) {
                String url = QCL_NewPrivacyUtil.getPrivacylink();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (id == R.id.qbu_IDTV_Version) {
                // Debug behaviour is switched by string resources that must equal "true" exactly.
                boolean isDebugLog = getActivity().getString(R.string.DEBUG_LOG).equals("true") ? true : false;
                boolean isDebugStartAutomatically = getActivity().getString(R.string.DEBUG_STARTLOGAUTOMATICALLY).equals("true") ? true : false;
                String strDebugLogFilter = getActivity().getString(R.string.DEBUG_LOG_FILTER);
                if (isDebugLog) {
                    // Only the tap that brings the counter to exactly 7 triggers; taps 1 to 6 and
                    // taps 8 onward do nothing until init resets the counter.
                    nClickCounter++;
                    if (nClickCounter == 7) {
                        boolean isStartSuccess = true;
                        // With automatic start, the toast appears only if the log reporter was not
                        // already enabled before this call.
                        if (isDebugStartAutomatically) {
                            isStartSuccess = !LogReporter.getLogReorterEnabled(getActivity());
                            DebugLog.setEnable(true);
                            LogReporter.setLogReorter(getActivity(), true, strDebugLogFilter);
                        } else {
                            DebugLog.setEnable(true);
                            LogReporter.showLogReportUI(getActivity());

                            // Otherwise the report UI is shown and a flag is persisted, and the
                            // toast appears only the first time that flag changes from false to
                            // true.
                            SharedPreferences rf = getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE);
                            isStartSuccess = !rf.getBoolean("diagnostic_log_enable_internal_debug_mode", false);
                            rf.edit().putBoolean("diagnostic_log_enable_internal_debug_mode", true).commit();
                        }
                        if (isStartSuccess) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.qbu_enter_debug_mode), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (id == R.id.qbu_IDTV_FEEDBACK) {
                // A subclass can return true from useCustomerPortal to take over this row; the
                // default false falls back to the built-in page. Feedback, contact and help
                // request pass 1, 2 and 3.
                boolean result = useCustomerPortal(1);
                if(!result) gotoFeedbackPage();
            }else if (id == R.id.qbu_IDTV_CONTACTSUPPORT) {
                boolean result = useCustomerPortal(2);
                if(!result) gotoContactSupportPage();
            }else if (id == R.id.qbu_IDTV_HELPREQUEST) {
                boolean result = useCustomerPortal(3);
                if(!result) gotoHelpRequestPage();
            }else if (id == R.id.qbu_IDTV_DEVICE_ICON_TEST) {
                // This row needs a QBU_Toolbar host; with any other host the cast throws and the
                // outer catch shows the error toast.
                QBU_Toolbar toolbarActivity = (QBU_Toolbar)getActivity();
                toolbarActivity.replaceFragmentToMainContainer(new QBU_DeviceIconTestFragment(),true);
            } else if (id == R.id.qbu_IDTV_ICP) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QCL_UrlHelper.getIcpLink())));
            } else if (id == R.id.qbu_IDTV_REQUIREMENT) {
                // The subclass names the file, which is loaded as a raw resource; the title
                // changes and the up arrow appears so back can close it.
                String targetFilePathName = getRequirementFileName();
                showWebViewContent(targetFilePathName, "");
                updateActionBarTitle(R.string.qbu_requirement, true);
            } else if (id == R.id.qbu_IDTV_DISCLAIMER) {
                // The disclaimer page also receives the subclass's append text once it finishes
                // loading.
                String targetFilePathName = "qbu_disclaimer.html";
                showWebViewContent(targetFilePathName, getDisclaimerAppendString());
                updateActionBarTitle(R.string.qbu_disclaimer, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugToast.show(getActivity().getApplication(), "Something error happens !", Toast.LENGTH_LONG);
        }
    }

    /**
     * A QBU_Toolbar host is checked first and opens its feedback fragment with mode 1; a QBU_Base
     * host delegates to DoFeedback; any other host gets no action.
     */
    private void gotoFeedbackPage(){
        if(getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).showFeedbackFragment(1);
            updateActionBarTitle(getPageTitle(), true);
        }
        else if(getActivity() instanceof QBU_Base)
        {
            QBU_Base f = (QBU_Base)getActivity();
            f.DoFeedback(getActivity());
        }
    };
    /**
     * Same routing as feedback but with mode 4; a QBU_Base host gets the same DoFeedback call as
     * for feedback.
     */
    private void  gotoContactSupportPage(){
        if(getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).showFeedbackFragment(4);
            updateActionBarTitle(getPageTitle(), true);
        }
        else if(getActivity() instanceof QBU_Base)
        {
            QBU_Base f = (QBU_Base)getActivity();
            f.DoFeedback(getActivity());
        }
    };
    /**
     * Only a QBU_Toolbar host is handled, with mode 5 and the helpdesk title; there is no QBU_Base
     * fallback.
     */
    private void  gotoHelpRequestPage(){
        if(getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).showFeedbackFragment(5);
            updateActionBarTitle(R.string.qbu_helpdesk, true);
        }
    };
    /**
     * Hook for subclasses: return true when the option (1 feedback, 2 contact support, 3 help
     * request) was handled, which skips the built-in page.
     */
    protected boolean useCustomerPortal(int option){
        return false;
    }

    /**
     * Builds the company link with the current language string as its lang query parameter.
     */
    private String getqnaplink() {
        return "https://www.zendavel.com/about?lang=" + QCL_HelperUtil.getLanguageString(true);
    }
    /**
     * A null style is treated like STYLE_1 and gets the original layout.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        if(getAboutStyle()!=null&&getAboutStyle()!=AboutStyle.STYLE_1)
        return R.layout.qbu_activity_about_v2;
        else
        return R.layout.qbu_activity_about;
    }

    /**
     * Returns false when the container, the row list or the WebView is missing, leaving the
     * fragment unusable; rootView must be stored before any rows are revealed.
     */
    @Override
    protected boolean init(ViewGroup view) {
        if (view == null)
            return false;

        rootView = view;
        mllAboutItem = (LinearLayout) view.findViewById(R.id.qbu_ll_aboutItem);
        if (mllAboutItem == null)
            return false;

        mWebview = (WebView) view.findViewById(R.id.qbu_webview);
        if (mWebview == null)
            return false;
        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);

        int[] ids = {R.id.qbu_IDTV_SOFTWARE_UPDATE, R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING, R.id.qbu_IDTV_INTRODUCTION,
                R.id.qbu_IDTV_RESET_SHOWCASE, R.id.qbu_IDTV_ABOUT_QNAP, R.id.qbu_IDTV_LICENSE,
                R.id.qbu_IDTV_TERMS_OF_USE, R.id.qbu_IDTV_PRIVACY_POLICY, R.id.qbu_IDTV_REQUIREMENT,
                R.id.qbu_IDTV_DISCLAIMER,R.id.qbu_IDTV_FEEDBACK,R.id.qbu_IDTV_CONTACTSUPPORT,
                R.id.qbu_IDTV_HELPREQUEST,R.id.qbu_IDTV_DEVICE_ICON_TEST,R.id.qbu_IDTV_APPFAQ};
        // Rows absent from the chosen layout are skipped, so both layouts can share this id list.
        for (int id : ids) {
            View menuView = view.findViewById(id);
            if (menuView != null)
                menuView.setOnClickListener(this);
        }

        // These four rows are always shown; subclasses add more through setAboutItemsSupported.
        setAboutItemsSupported(new int[]{QBU_ABOUT_ITEM_INTRODUCTION,QBU_ABOUT_ITEM_ABOUT_QNAP,QBU_ABOUT_ITEM_REQUIREMENT,QBU_ABOUT_ITEM_DISCLAIMER});
        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.qbu_IDIV_Logo);
            if (imageView != null)
                imageView.setImageResource(getLogoId());

            TextView versionText = (TextView) view.findViewById(R.id.qbu_IDTV_Version);
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo pckgInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            if(getAboutStyle()!=null&&getAboutStyle()!=AboutStyle.STYLE_1)
            {
                versionText.setText(pckgInfo.versionName);
            }else
            versionText.setText(getString(R.string.qbu_version) + getString(R.string.qbu_colon) + pckgInfo.versionName);

            TextView appName = (TextView) view.findViewById(R.id.qbu_IDTV_App_Name);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            String name = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            appName.setText(name);

            // Runs after rootView is set because it looks up both the ICP and version views
            // through it.
            updateIcpUI();

            // A non-empty custom name takes precedence over the package label for the FAQ link.
            mAppNameForLink = getCustomAppName();
            if(TextUtils.isEmpty(mAppNameForLink)) // if is empty, use app name.
                mAppNameForLink = name;

            String language = QCL_HelperUtil.getLanguageString(true);
            TextView tv_logo = (TextView) view.findViewById(R.id.qbu_about_tv_logo);
            // The link target includes the language string; LinkMovementMethod is what makes the
            // anchor tappable in a TextView.
            tv_logo.setText(Html.fromHtml("<a href=\"http://www.zendavel.com/" + language + "\">www.qnap.com</a>", Html.FROM_HTML_MODE_LEGACY));
            tv_logo.setMovementMethod(LinkMovementMethod.getInstance());

            boolean isDebugLog = getActivity().getString(R.string.DEBUG_LOG).equals("true") ? true : false;
            String strDebugLogFilter = getActivity().getString(R.string.DEBUG_LOG_FILTER);
            // The version label only reacts to taps when debug logging is on. The counter is reset
            // only while the reporter is off, so once it is enabled a count already past 7 stays
            // there and cannot trigger again.
            if (isDebugLog) {
                versionText.setOnClickListener(this);
                if(LogReporter.isLogReorterEnabled(getActivity().getApplicationContext(), strDebugLogFilter)==false)
                {
                    nClickCounter = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugToast.show(getActivity().getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            return false;
        }

        // Every successful init starts on the row list with the document view hidden.
        mWebview.setVisibility(View.GONE);
        mllAboutItem.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Default title for the feedback, contact and help pages; subclasses can override it.
     */
    protected int getPageTitle() {
        return R.string.qbu_help_and_feedback;
    }
    public String getFilePathPrefixUrl() {
        return "file:///android_asset/";
    }

    /**
     * Builds "name_lang_COUNTRY.html" and returns it only if it exists at the asset root.
     * Otherwise Chinese locales other than CN and TW use zh_TW, and everything else, including an
     * asset listing failure, uses en_US. For "help": zh_HK gives help_zh_TW.html, and a missing
     * fr_FR or zh_CN file gives help_en_US.html. The fallback names are not checked for existence.
     */
    public String getFullPathWithCountryLanguage(String filename) {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String targetFullPath = filename + "_" + lang + "_" + country + ".html";
        List<String> htmlList = null;
        try {
            htmlList = Arrays.asList(getResources().getAssets().list(""));
            if (htmlList.contains(targetFullPath))
                return targetFullPath;

            if (lang.equals("zh") && !country.equals("CN") && !country.equals("TW"))
                return filename + "_zh_TW.html";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename + "_en_US.html";
    }

    /**
     * Stores the title id so later refreshes and getActionBarTitleString use it, then shows or
     * hides the up arrow.
     */
    private void updateActionBarTitle(int strid, boolean isShowBackButton) {
        mTitleStrId = strid;
        refreshActionBarTitle();
        setActionBarDisplayHomeAsUpEnabled(isShowBackButton);
    }

    /**
     * The ICP line starts hidden. indexOf is only ever 0 or -1, so the line can appear only when
     * the language string equals "zh-cn" ignoring case and a non-empty ICP number exists. In that
     * case the version label's bottom margin is zeroed and the line becomes tappable.
     */
    private void updateIcpUI() {
        if (rootView != null) {
            TextView icpText = (TextView) rootView.findViewById(R.id.qbu_IDTV_ICP);
            icpText.setVisibility(View.GONE);

            int indexOf = QCL_HelperUtil.getLanguageString().equalsIgnoreCase("zh-cn") ? 0 : -1;
            if (indexOf >= 0) {
                String icp = QCL_HelperUtil.getIcpNumber(getActivity());
                if (!icp.isEmpty()) {
                    TextView versionText = (TextView) rootView.findViewById(R.id.qbu_IDTV_Version);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) versionText.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);

                    icpText.setText(icp);
                    icpText.setOnClickListener(this);
                    icpText.setVisibility(View.VISIBLE);
                } else {
                    icpText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A subclass fragment is preferred: a QBU_Toolbar host places it in its main container, while
     * any other host replaces this fragment's parent container and adds a back-stack entry so back
     * returns here. With no fragment, the activity class is launched instead, and a null class
     * does nothing.
     */
    protected void showSoftwareUpdate() {
        Fragment targetFragment = getSoftwareUpdateFragment();
        if (targetFragment != null) {
            FragmentActivity activity = getActivity();
            if(activity instanceof  QBU_Toolbar)
            {
                QBU_Toolbar toolbarActivity = (QBU_Toolbar) getActivity();
                toolbarActivity.replaceFragmentToMainContainer(targetFragment, true);
            }
            else {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup) getFragmentView().getParent()).getId(), targetFragment);
                transaction.addToBackStack(TAG_FRAGMENT_SOFTWARE_UPDATE);
                transaction.commit();
                setActionBarDisplayHomeAsUpEnabled(true);
            }
        } else {
            try {
                Class<?> clazz = getSoftwareUpdateClass();
                if (clazz != null) {
                    Intent intent = new Intent(getActivity(), clazz);
                    startActivity(intent);
                }
            } catch (Exception e) {
                DebugToast.show(getActivity(), "Something error happens !", Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same fragment-then-activity order as showSoftwareUpdate, using the tutorial
     * hooks and back-stack name.
     */
    protected void showTutorial() {
        Fragment tutorialFragment = getTutorialFragment();
        if (tutorialFragment != null) {
            FragmentActivity activity = getActivity();
            if(activity instanceof  QBU_Toolbar)
            {
                QBU_Toolbar toolbarActivity = (QBU_Toolbar) getActivity();
                toolbarActivity.replaceFragmentToMainContainer(tutorialFragment, true);
            }
            else {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup) getFragmentView().getParent()).getId(), tutorialFragment);
                transaction.addToBackStack(TAG_FRAGMENT_TUTORIAL);
                transaction.commit();
                setActionBarDisplayHomeAsUpEnabled(true);
            }
        } else {
            try {
                Class<?> clazz = getTutorialClass();
                if (clazz != null) {
                    Intent intent = new Intent(getActivity(), clazz);
                    startActivity(intent);
                }
            } catch (Exception e) {
                DebugToast.show(getActivity(), "Something error happens !", Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /**
     * Return null to fall back to getSoftwareUpdateClass.
     */
    protected abstract Fragment getSoftwareUpdateFragment();

    /**
     * Return null to fall back to getTutorialClass.
     */
    protected abstract Fragment getTutorialFragment();

    /**
     * Returning null as well makes the software update row do nothing.
     */
    protected abstract Class<?> getSoftwareUpdateClass();

    /**
     * Returning null as well makes the introduction row do nothing.
     */
    protected abstract Class<?> getTutorialClass();

    /**
     * Drawable resource shown in the logo view, when that view exists.
     */
    protected abstract int getLogoId();

    /**
     * Null or empty means the package label is used for the FAQ link.
     */
    protected abstract String getCustomAppName();

    /**
     * Passed to the disclaimer page's AppendLicense script after load; empty or null skips that
     * call.
     */
    protected abstract String getDisclaimerAppendString();

    /**
     * Resolved as a raw resource by the part of the name before its first dot.
     */
    protected abstract String getRequirementFileName();

    /**
     * Clears the view with about:blank, then renders the raw resource's HTML from a string.
     * JavaScript is enabled so the page's AppendLicense function can be called. Returns false
     * without swapping views if anything throws.
     */
    protected boolean showWebViewContent(String targetFilePathName, final String appendString) {
        try {
            mWebview.loadUrl("about:blank");
            mWebview.setWebChromeClient(new WebChromeClient());
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setDefaultTextEncodingName("utf-8");
            mWebview.loadDataWithBaseURL(null, loadFileFromAppFolder(getActivity(), targetFilePathName, true), "text/html; charset=UTF-8", "utf-8", null);

            if (appendString != null && appendString.length() > 0) {
                // The client is replaced only when there is text to append.
                mWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // The text goes inside a single-quoted JavaScript string literal and is
                        // passed to a function the loaded page must define.
                        mWebview.loadUrl("javascript:AppendLicense('" + appendString + "')");
                    }
                });
            }

            mllAboutItem.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);
            // Applied after the view becomes visible, so the document follows the app's day or
            // night theme.
            QCL_ScreenUtil.setWebViewSupportDayNightMode(getContext(), mWebview);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The template comes from English resources while the title uses the fragment's current
     * locale. Each map entry becomes one list item with key and value joined directly: {"A":"B"}
     * yields the formatted line followed by <ul type="disc"><li>AB</li></ul>. A null or empty map
     * returns null, not the bare heading.
     */
    protected String initLicenseString(int titleRes, Map<String, String> licenseMap) {
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.locale = new Locale("en");
        Resources resources = getActivity().createConfigurationContext(conf).getResources();
        String license = "<br>" + String.format(resources.getString(R.string.license_content), getString(titleRes)) + "<br>";
        if (licenseMap != null && !licenseMap.entrySet().isEmpty()) {
            license += "<ul type=\"disc\">";

            Iterator iterator = licenseMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                license += "<li>" + (String) entry.getKey() + (String) entry.getValue() + "</li>";
            }
            license += "</ul>";
            return license;
        }
        return null;
    }

    /**
     * Opened by the license row; each subclass decides how the license is presented.
     */
    abstract protected void showLicensePage();

    /**
     * Drives both the layout choice and the version label format; null behaves like STYLE_1.
     */
    abstract protected AboutStyle getAboutStyle();

    /**
     * For raw lookup the name is cut at its first dot, so "qbu_disclaimer.html" becomes
     * "qbu_disclaimer" and "a.b.html" becomes "a". An unknown name resolves to id 0, whose
     * NotFoundException is caught and yields null, as do read failures. The whole file is read
     * into one buffer sized by available() and decoded with the platform default charset.
     */
    public static String loadFileFromAppFolder(Context context, String strFileName, boolean isRaw) throws IOException {

        InputStream in = null;
        try {
            if (isRaw) {
                strFileName = strFileName.split("\\.")[0];
                int id = context.getResources().getIdentifier(strFileName, "raw", context.getPackageName());
                in = context.getResources().openRawResource(id);
            } else {
                in = context.getResources().getAssets().open(strFileName);
            }

            byte[] byteData = new byte[in.available()];
            in.read(byteData);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(byteData);
            outputStream.close();

            in.close();

            String result = outputStream.toString();

            // When the region check reports China, every "8080" substring in the text is replaced
            // with "5000".
            if (result != null && !result.isEmpty()) {
                if (QCL_RegionUtil.isInChina(context)) {
                    return result.replace("8080", "5000");
                }
            }
            return result;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The variable named lang holds the app package name. A fixed set of package names each
     * selects a numeric id appended to the tutorial URL, built with the current language string;
     * any other package gets the general how-to page.
     */
    protected String getTeachLink() {
        String lang = QCL_HelperUtil.getVlinkAppPackageName(getActivity().getApplicationContext());
        String url = "https://www.zendavel.com/" + QCL_HelperUtil.getLanguageString() + "/tutorial/con_show.php?op=showone&cid=";
        if (lang.equalsIgnoreCase("com.zendavel.qfile")
                || lang.equalsIgnoreCase("com.zendavel.qfilehd")
                || lang.equalsIgnoreCase("com.fujitsu.nasexplorer")
                || lang.equalsIgnoreCase("com.mynasapp.genericqfile")) {
            return url + "17";
        } else if (lang.equalsIgnoreCase("com.zendavel.qmusic")) {
            return url + "174";
        } else if (lang.equalsIgnoreCase("com.zendavel.qphoto") || lang.equalsIgnoreCase("com.zendavel.qphotohd")) {
            return url + "175";
        } else if (lang.equalsIgnoreCase("com.zendavel.qsync") || lang.equalsIgnoreCase("com.zendavel.qsyncpro")) {
            return url + "388";
        } else if (lang.equalsIgnoreCase("com.zendavel.qmail")) {
            return url + "288";
        } else if (lang.equalsIgnoreCase("com.zendavel.qvideo")) {
            return url + "135";
        } else if (lang.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
            return url + "170";
        } else if (lang.equalsIgnoreCase("com.zendavel.qmanager")) {
            return url + "177";
        } else if (lang.equalsIgnoreCase("com.zendavel.qnapauthenticator")) {
            return url + "514";
        } else {
            return "https://www.zendavel.com/" + QCL_HelperUtil.getLanguageString() + "/how-to";
        }
    }

    /**
     * Static, so the tap count is shared by every instance in the process and survives fragment
     * recreation until init resets it.
     */
    protected static int nClickCounter = 0;
}
