/*
 * Builds a contact-support or feedback form that collects an email, a description, a country, a
 * time zone and a product model, lists app and device details, and submits everything as a support
 * case. onCreate picks a layout from the style extra, fills the shared case object from stored
 * identity and intent extras, and then initUI wires the views and starts GetSupportInfoListTask.
 * That task's onPostExecute fills the three pickers and settles mCountryKey, mTimezoneKey and
 * mProductModelKey. The send menu item validates the form, may ask consent for the log, and runs
 * SendMailTask, which creates the case, may update the contact id, may zip and upload the log, and
 * reports the outcome in a dialog.
 */
package com.lanmetro.customerportallibrary.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.dataStruct.QCP_DataObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_ProductInfoObject;
import com.lanmetro.customerportallibrary.dataStruct.QCP_Response;
import com.lanmetro.customerportallibrary.qid.QCP_Toolbar;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class QCP_SupportActivity extends QCP_Toolbar {
    /**
     * Case object shared by reference with both tasks, so a case id, reply record id or uploaded
     * log url set during one send is still present when the user retries.
     */
    private QCP_CaseData mCaseData;
    /**
     * 2 selects the contact-support page; any other value selects feedback, which changes the
     * issue type, the subject and the title, and keeps the system log card hidden.
     */
    private int mPageType;
    /**
     * True only when the log card is shown; the log row toggles it, and send() and SendMailTask
     * read it to decide on the consent dialog and on the upload.
     */
    private boolean mWithSystemLog;

    /**
     * Kept so a new send can cancel the previous task and the back key on the waiting dialog can
     * cancel a running one.
     */
    private SendMailTask mSendMailTask ;
    private GetSupportInfoListTask mGetSupportInfoListTask ;

    private ImageView mBasicSystemInfoArrowIv;
    private LinearLayout mBasicSystemInfoDetail;
    private RelativeLayout mBasicSystemInfoHeader;
    private TextView mSystemInfoHeaderTv;

    private ImageView mSystemLogArrowIv;
    private LinearLayout mSystemLogDetail;
    private RelativeLayout mSystemLogHeader;
    private TextView mSystemLogHeaderTv;
    private LinearLayout mSystemLogLayout;

    private TextView mPickCountry;
    private TextView mPickTimeZone;
    private TextView mPickProductModel;

    private EditText mEmailEt;
    private TextInputLayout mEmailLayout;
    private EditText mDescriptionEt;

    private ScrollView mRootScrollView;

    /**
     * The handler-driven waiting dialog serves every style other than STYLE_2, and
     * mWaitingColorfulDialog serves STYLE_2; each task shows and dismisses the same kind.
     */
    private Handler mWaitingDialogHandler;
    private Dialog mWaitingColorfulDialog;

    /**
     * Number of rows counted by initBasicSystemInfo; it feeds the header text and the fragment
     * title in STYLE_2.
     */
    private int mSystemInfoCount;
    /**
     * These values are captured in initBasicSystemInfo and later passed to the basic info fragment
     * as bundle arguments.
     */
    private String mAppVersionName;
    private String mDeviceInfo;
    private String mAndroidVersion;
    private String mFirmwareVersion;
    private String mDisplayModel;
    private String mStationName;
    private String mStationVersion;
    private String mWaitingMsg;

    /**
     * onCreate overwrites this from the intent extra; with no extra it becomes null, so checks
     * against STYLE_2 take the other branch and checks against STYLE_1 add no rows.
     */
    private QCP_DefineValue.SupportStyle mSupportStyle;

    /**
     * "N/A" marks an unknown value; GetSupportInfoListTask treats "N/A" or empty as a cue for a
     * location lookup, and each picker list gets an "N/A" entry at index 0 to match it.
     */
    private String mCountryKey = "N/A";
    private String mTimezoneKey = "N/A";
    private String mProductModelKey= "N/A";
    /**
     * Filled only when the location lookup runs; used as the fallback for matching a time zone
     * entry.
     */
    private String mUTCOffset = "";


    /**
     * Defaults set before onCreate; page type 2 matches the default used when the intent has no
     * page type extra.
     */
    public QCP_SupportActivity() {
        mCaseData=new QCP_CaseData();
        mPageType = 2;
        mWithSystemLog = false;

        mSendMailTask = null;
        mGetSupportInfoListTask = null;

        mSystemInfoCount = 0;
        mAppVersionName = "";
        mDeviceInfo = "";
        mAndroidVersion = "";
        mFirmwareVersion = "";
        mDisplayModel = "";
        mStationName = "";
        mStationVersion = "";
        mWaitingMsg = "";
        mSupportStyle = QCP_DefineValue.SupportStyle.STYLE_1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        // With no extra the page defaults to contact support.
        mPageType = intent.getIntExtra("key_page_type", 2);
        mSupportStyle=(QCP_DefineValue.SupportStyle) intent.getSerializableExtra("key_support_activity_style");
        if (mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2){
            setContentView(R.layout.qcp_support_activity_v2);
        }else{
            setContentView(R.layout.qcp_support_activity);
        }
        // Must run before initUI, because the list task is built with mCaseData and reads its NAS
        // display and model to preselect a product.
        initCaseData();
        // The toolbar's navigation click goes through onBackPressed, so the fragment restore logic
        // there also runs for toolbar navigation.
        createToolbar(findViewById(R.id.view_root),getString((mPageType == 2) ? R.string.contact_support : R.string.feedback) , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCP_SupportActivity.this.onBackPressed();
            }
        });
        // Called after setContentView, since it looks up view_root.
        setWindowInsetListener();
        initUI();

    }

    /**
     * Pads the root view by the system bar and display cutout insets on the left, right and
     * bottom, and leaves the top at zero; returning CONSUMED stops the insets from reaching child
     * views.
     */
    protected void setWindowInsetListener() {

        View rootView=findViewById(R.id.view_root);
        if(rootView == null) {
            DebugLog.log("Fail to get root view control ( root view id: " + "view_root" + " )");
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()|WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, 0, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Fills the case with stored user identity, issue type, subject, versions and intent extras.
     * For example, an app labelled "Demo" on page type 2 gets the subject "Demo Android - Contact
     * Support [" plus the current date time text plus "]".
     */
    protected void initCaseData(){


        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
        String dateTime = QCL_HelperUtil.getDateTimeNow();
        String subject;
        String title;
        String issueType;

        mCaseData.setQid(QCP_QIDInfoStroageUtil.getQCPUserId(QCP_SupportActivity.this));
        mCaseData.setDisplayName(QCP_QIDInfoStroageUtil.getQCPDisplayName(QCP_SupportActivity.this));
        mCaseData.setLastName(QCP_QIDInfoStroageUtil.getQCPLastName(QCP_SupportActivity.this));

        if(mPageType == 2){
            issueType = "Function does not work correctly";
            title= "Contact Support";
        }else{
            issueType = "Feature request";
            title= "Feedback";
        }

        mCaseData.setIssueType(issueType);
        subject = appName + " Android - " + title + " [" + dateTime + "]";
        mCaseData.setIssueSubject(subject);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the app version on the case stays unset and only the
            // error is logged.
            mCaseData.setAppNameVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }

        mCaseData.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL);
        mCaseData.setDeviceOsVersion(Build.VERSION.RELEASE);
        Intent intent = getIntent();
        if (intent!=null){
            mCaseData.setFirmwareVersion(intent.getStringExtra("key_firmware_version"));
            mCaseData.setNasModel(intent.getStringExtra("key_nas_model"));
            mCaseData.setNasDisplay(intent.getStringExtra("key_nas_display"));
            String stationName=intent.getStringExtra("key_station_name");
            String stationVersion=intent.getStringExtra("key_station_version");
            // Station name and version are joined only when the name is non-empty and the version
            // is non-null; an empty version gives the name followed by a space.
            if((stationName!=null) && (!stationName.isEmpty()) && (stationVersion!=null)){
                mCaseData.setQpkgVersion(stationName+ " "+stationVersion);
            }
            // Set only when the extra exists, so SendMailTask can tell whether a contact id
            // returned by the server is new.
            if(intent.hasExtra("key_contact_id")) {
                mCaseData.setContactId(intent.getStringExtra("key_contact_id"));
            }
        }
    }

    /**
     * Binds the qcp_tb_toolbar view as the support action bar, routes its navigation click to
     * onBackPressed, and turns on the up arrow and the show/hide animation; any exception is
     * printed and the method returns.
     */
    protected void initActionBar() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.qcp_tb_toolbar);

            if(mToolbar == null) {
                DebugLog.log("Fail to get toolbar control ( toolbar id: " + "qbu_tb_toolbar" + " )");
                return;
            }

            setSupportActionBar(mToolbar);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QCP_SupportActivity.this.onBackPressed();
                }
            });
            mActionBar = getSupportActionBar();
            if(mActionBar != null) {
                mActionBar.setElevation(0);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                mActionBar.setShowHideAnimationEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments are counted before super pops the back stack, because the list may be empty
        // afterwards; a fragment showing here means the basic info page was open.
        boolean isHandleByFragment = (getSupportFragmentManager().getFragments().size()>0);
        super.onBackPressed();
        if(isHandleByFragment) {
            if(mRootScrollView!=null){
                mRootScrollView.setVisibility(View.VISIBLE);
            }
            // Restores the form title that switchContent's caller replaced with the basic info
            // title.
            setActionBarTitle((mPageType == 2) ? R.string.contact_support : R.string.feedback);
            // Re-runs onPrepareOptionsMenu so the send item reappears now that the scroll view is
            // visible.
            invalidateOptionsMenu();
        }
    }

   
    /**
     * Order matters: the waiting dialog handler must exist before the list task's onPreExecute
     * uses it, and the stored keys must be read before the task starts because doInBackground
     * checks them.
     */
    protected void initUI() {
        mWaitingMsg = getString(R.string.dialogProcessing);
        mWaitingDialogHandler = QCP_DialogManager.getWaitingDialogHandler(this, mWaitingMsg, false, mOnBackKeyListener);
     
        mRootScrollView = (ScrollView) findViewById(R.id.scrollview_root);
        mBasicSystemInfoHeader = (RelativeLayout) findViewById(R.id.layout_basic_system_info_header);
        mBasicSystemInfoDetail = (LinearLayout) findViewById(R.id.layout_basic_system_info_detail);
        mBasicSystemInfoArrowIv = (ImageView) findViewById(R.id.iv_basic_system_info_arrow);
        mSystemLogHeader = (RelativeLayout) findViewById(R.id.layout_system_log_header);
        mSystemLogDetail = (LinearLayout) findViewById(R.id.layout_system_log_detail);
        mSystemLogLayout = (LinearLayout) findViewById(R.id.layout_system_log);
        mSystemLogArrowIv = (ImageView) findViewById(R.id.iv_system_log_arrow);
        mEmailEt = (EditText) findViewById(R.id.et_email);
        mEmailLayout = (TextInputLayout) findViewById(R.id.layout_email);
        mDescriptionEt = (EditText) findViewById(R.id.et_description);
        mSystemInfoHeaderTv = (TextView) findViewById(R.id.tv_basic_system_info_title);
        mSystemLogHeaderTv = (TextView) findViewById(R.id.tv_system_log_card_title);

        mPickCountry = (TextView) findViewById(R.id.pick_country);
        mPickTimeZone= (TextView) findViewById(R.id.pick_time_zone);
        mPickProductModel = (TextView) findViewById(R.id.pick_product_model);

        // Both headers share mClickListener, which tells them apart by view id.
        mBasicSystemInfoHeader.setOnClickListener(mClickListener);
        mSystemLogHeader.setOnClickListener(mClickListener);

        try {
            // If reading the keys or starting the task throws, the error is printed and the form
            // stays usable with the "N/A" defaults and no picker lists.
            mCountryKey=QCP_QIDInfoStroageUtil.getCountryKey(this);
            mTimezoneKey=QCP_QIDInfoStroageUtil.getTimeZoneKey(this);
            mGetSupportInfoListTask=new GetSupportInfoListTask(mCaseData);
            mGetSupportInfoListTask.execute();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(mEmailEt != null){
            // Validates on every change; an empty field also shows the error, since the email
            // pattern does not match an empty string.
            mEmailEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String inStr = s.toString();
                    if (!isValidEmailAddress(inStr)) {
                        mEmailLayout.setError(getString(R.string.email_address_format_is_not_correct));
                        mEmailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.qcp_ic_error, 0);
                    } else {
                        mEmailLayout.setError(null);
                        mEmailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Prefills with the last email used for a send, else the account email; when one is
            // found, focus moves to the description so the user can start typing the problem.
            String sentEmail = QCP_QIDInfoStroageUtil.getQCPSentEmail(getApplicationContext());
            if(sentEmail == null || sentEmail.isEmpty()){
                sentEmail =  QCP_QIDInfoStroageUtil.getQCPQidEmail(getApplicationContext());
            }
            if(sentEmail != null && !sentEmail.isEmpty()){
                mEmailEt.setText(sentEmail);
                mDescriptionEt.requestFocus();
            }
        }

        if(mSystemLogLayout != null){
            // The log card is shown only for contact support with an existing logger file, and
            // mWithSystemLog is set before createSystemLogView so its checkbox and header start in
            // the selected state.
            if ((mPageType == 2) && LogReporter.isExistLoggerFile(QCP_SupportActivity.this) && (mSystemLogDetail != null)){
                mWithSystemLog = true;
                mSystemLogLayout.setVisibility(View.VISIBLE);
                createSystemLogView();
            }else{
                mWithSystemLog = false;
                mSystemLogLayout.setVisibility(View.GONE);
            }
        }

        initBasicSystemInfo();
    }

    /**
     * Captures app version, device, Android version, firmware, NAS display and station values into
     * fields, and in STYLE_1 adds one row per value. The count starts at 3 and grows by one for
     * each optional value present: firmware and NAS display without a station gives 5, which the
     * basic_system_info string shows in the header.
     */
    private void initBasicSystemInfo(){
        if(mBasicSystemInfoDetail != null) {
            LayoutInflater inflater = getLayoutInflater();
            String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                mAppVersionName = pInfo.versionName;
                if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                    createSystemInfoItemView(inflater, mBasicSystemInfoDetail, appName + " Version: ", mAppVersionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup shows "?" as the version.
                mAppVersionName = "?";
                if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                    createSystemInfoItemView(inflater, mBasicSystemInfoDetail, appName + " Version: ", mAppVersionName);
                }
                DebugLog.log(e);
            }

            mDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Device Information: ", mDeviceInfo);
            }
            mAndroidVersion = Build.VERSION.RELEASE;
            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Android Version: ", mAndroidVersion);
            }

            Intent intent = getIntent();
            // app version, device information and Android version are always counted
            int count = 3;
            if (intent!=null){
                mFirmwareVersion = intent.getStringExtra("key_firmware_version");
                if((mFirmwareVersion != null) && (!mFirmwareVersion.isEmpty())){
                    if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                        createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "Firmware Version: ", mFirmwareVersion);
                    }
                    count++;
                }

                mDisplayModel = intent.getStringExtra("key_nas_display");
                if((mDisplayModel != null) && (!mDisplayModel.isEmpty())){
                    if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                        createSystemInfoItemView(inflater, mBasicSystemInfoDetail, "NAS Model: ", mDisplayModel);
                    }
                    count++;
                }

                mStationName = intent.getStringExtra("key_station_name");
                mStationVersion = intent.getStringExtra("key_station_version");

                if((mStationName != null) && (!mStationName.isEmpty())
                && (mStationVersion != null)){
                    if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_1) {
                        createSystemInfoItemView(inflater, mBasicSystemInfoDetail, mStationName + ": ", mStationVersion);
                    }
                    count++;
                }
            }

            if(mSystemInfoHeaderTv != null){
                // The count is stored only when the header view exists, so without it the STYLE_2
                // fragment title shows 0.
                mSystemInfoCount = count;
                String headTitle = getString(R.string.basic_system_info, mSystemInfoCount);
                mSystemInfoHeaderTv.setText(headTitle);
            }
        }
    }

    /**
     * Inflates one title/detail row and appends it to the given layout; with a null parent, the
     * row's own root layout parameters are dropped and addView applies defaults.
     */
    private void createSystemInfoItemView(LayoutInflater inflater, ViewGroup layout, String itemTitle, String itemDetail){
        View view = inflater.inflate(R.layout.qcp_basic_system_info_item, null);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_system_info_title);
        TextView detailTv = (TextView) view.findViewById(R.id.tv_system_info_detail);

        titleTv.setText(itemTitle);
        detailTv.setText(itemDetail);
        layout.addView(view);
    }

    /**
     * Adds a single row named after the log zip, with its checkbox checked and a header count of 1
     * or 0 that mirrors mWithSystemLog. Clicking anywhere on the row flips the flag and then sets
     * the checkbox and header from it, so the flag stays the source of truth.
     */
    private void createSystemLogView(){
        View view = getLayoutInflater().inflate(R.layout.qcp_system_log_item, null);
        String logName = getLogFileName();
        TextView nameTv = (TextView) view.findViewById(R.id.qcp_item_tittle);
        nameTv.setText(logName);
        final AppCompatCheckBox selectionCb = (AppCompatCheckBox) view.findViewById(R.id.checkbox_select);
        selectionCb.setChecked(true);

        String headTitle = getString(R.string.sending_system_log, (mWithSystemLog ? 1:0));
        mSystemLogHeaderTv.setText(headTitle);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionCb != null){
                    mWithSystemLog = !mWithSystemLog;
                    selectionCb.setChecked(mWithSystemLog);
                    String headTitle = getApplicationContext().getString(R.string.sending_system_log, (mWithSystemLog ? 1:0));
                    mSystemLogHeaderTv.setText(headTitle);
                }
            }
        });

        mSystemLogDetail.addView(view);
    }

    /**
     * Builds the name used both for the log row title and for the attachment in SendMailTask. For
     * example, label "Demo", version "1.2", maker "Maker", model "X1" and release "13" give
     * "Demo-1.2-Maker.X1-13-Log.zip"; a failed package lookup returns an empty string.
     */
    private String getLogFileName(){
        String result = "";
        String appName = getString(getApplicationInfo().labelRes);
        String appVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;

            result = appName + "-" + appVersion + "-"
                    + Build.MANUFACTURER + "." + Build.MODEL + "-"
                    + Build.VERSION.RELEASE + "-Log.zip";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qcp_support_menu, menu);
        return true;
    }

    /**
     * The send item is visible only while the form's scroll view is visible, so it is hidden while
     * the basic info fragment covers the form; switchContent and onBackPressed invalidate the menu
     * to re-run this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.action_send){
                if(mRootScrollView != null && mRootScrollView.getVisibility() == View.VISIBLE){
                    item.setVisible(true);
                }else{
                    item.setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds bracketed lines with English labels regardless of locale, such as "[Android Version:
     * 13]\n", under the same presence rules as initBasicSystemInfo; SendMailTask appends the
     * result to the description sent with the case.
     */
    protected String getSystemInfoDataEng() {
        String systemInfoData;
        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            systemInfoData = "[" + appName + " Version: " + pInfo.versionName + "]" + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            systemInfoData = "[" + appName + " Version: ? " + "]" + "\n";
            DebugLog.log(e);
        }
        systemInfoData += "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]" + "\n";
        systemInfoData += "[Android Version: " + Build.VERSION.RELEASE + "]" + "\n";

        Intent intent = getIntent();
        if (intent!=null){
            String firmwareVersion = intent.getStringExtra("key_firmware_version");
            if((firmwareVersion != null) && (!firmwareVersion.isEmpty())){
                systemInfoData += "[" + "Firmware Version: " + firmwareVersion + "]" + "\n";
            }

            String displayModel = intent.getStringExtra("key_nas_display");
            if((displayModel != null) && (!displayModel.isEmpty())){
                systemInfoData += "[" + "NAS Model: " + displayModel + "]" + "\n";
            }
            String stationName = intent.getStringExtra("key_station_name");
            String stationVersion = intent.getStringExtra("key_station_version");
            if((stationName != null) && (!stationName.isEmpty())
                    && (stationVersion != null)){
                systemInfoData += "[" + stationName + ": " + stationVersion + "]" + "\n";
            }
        }
        return systemInfoData;
    }

    
    /**
     * Hides the keyboard, validates, cancels any previous task, and then starts a new SendMailTask
     * on the shared case object. When the log is included, the task starts only from the consent
     * dialog's confirm button, and that dialog's Cancel sends nothing.
     */
    private void send(){
        // hideSoftInputIfNeed
        QCL_ScreenUtil.hideSoftInput(QCP_SupportActivity.this, getWindow().getDecorView().getWindowToken());
        // A true result means a message dialog is already shown or the activity is finishing.
        if(checkAndShowNeedMoreInfoDialog()){
            return;
        }
        if(mSendMailTask!=null){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
            // shows no result dialog.
            mSendMailTask.cancel(true);
        }

        if(mWithSystemLog){   // With system log, must agree
            String message = getString(R.string.agree_transmit_system_log);
            showLargeMessageDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSendMailTask=new SendMailTask(mCaseData);
                    mSendMailTask.execute();
                }
            }, true);
        }else{
            mSendMailTask=new SendMailTask(mCaseData);
            mSendMailTask.execute();
        }
    }


    /**
     * Sends the form in the background: creates or reuses the case, optionally updates the contact
     * id, optionally zips and uploads the log and links it as an attachment, then shows success or
     * failure.
     */
    class SendMailTask extends AsyncTask<Void, Void, Boolean> {
         /**
          * Same object as mCaseData, so changes made here survive into later sends.
          */
         QCP_CaseData caseData;
        public SendMailTask( QCP_CaseData caseData){
            this.caseData=caseData;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the waiting dialog kind that matches the style; onPostExecute dismisses the
            // same kind.
            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2) {
                mWaitingColorfulDialog=QCP_DialogManager.showColorfulProgressDialog(QCP_SupportActivity.this,mWaitingMsg);
            }
            else{
                mWaitingDialogHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_SHOW);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result=false;
            QCP_LinkController controller = new QCP_LinkController();
            String email = mEmailEt.getText().toString();
            String systemInfoData = "\n\n" + getSystemInfoDataEng();
            // The description sent is the typed text, two newlines, and then the English system
            // info lines.
            String description = mDescriptionEt.getText().toString() + systemInfoData;


            QCP_Response response = null;
            String newContactId=null;
            // Create the case only when its content changed or it was not created yet
            if ((caseData.getEmail() == null || !caseData.getEmail().equals(email))
                    || (caseData.getDesception() == null) || !(mCaseData.getDesception().equals(description))
                    || (caseData.getCaseId() == null) || (caseData.getReplyRecordId() == null)) {
                // Country, time zone and product model are copied only when a case is created, so
                // changing just a picker with the same email and text does not create a new case.
                caseData.setEmail(email);
                caseData.setDesception(description);
                caseData.setCountry(mCountryKey);
                caseData.setTimezone(mTimezoneKey);
                caseData.setProductModel(mProductModelKey);
                response = controller.createCase(QCP_SupportActivity.this,caseData);

                // A null response ends the send as failed; the ids from any earlier case remain on
                // the object.
                if(response == null){ // server or network fail
                    return result;
                }
                caseData.setCaseId(response.getCaseId());
                caseData.setReplyRecordId(response.getReplyRecordId());

                // The saved email and keys are what initUI reads to prefill the next visit.
                QCP_QIDInfoStroageUtil.setQCPSentEmail(getApplicationContext(),email);
                QCP_QIDInfoStroageUtil.setCountryKey(getApplicationContext(),mCountryKey);
                QCP_QIDInfoStroageUtil.setTimezoneKey(getApplicationContext(),mTimezoneKey);
            }
            if((caseData.getCaseId() != null)
                    && (caseData.getReplyRecordId() != null)) {
                try {
                    // The response is non-null only when a case was created in this run, so the
                    // contact id step happens only after a creation.
                    if(response!=null){
                        newContactId=response.getContactId();
                    }
                    // Pushes the contact id only when it is non-empty and differs from the one
                    // held; a failed push or an exception is logged and does not fail the send.
                    if(newContactId!=null&&!newContactId.isEmpty()&&!newContactId.equals(caseData.getContactId())) {
                        String userId=QCP_QIDInfoStroageUtil.getQCPUserId(getApplicationContext());
                        String token=QCP_QIDInfoStroageUtil.getQCPAccessToken(getApplicationContext());
                        VlinkController1_1 vlinkController = new VlinkController1_1(getApplicationContext());
                        boolean isSuccess = vlinkController.putContactId(userId,token, newContactId);
                        if (isSuccess) {
                            caseData.setContactId(newContactId);
                        }else{
                            DebugLog.log("putContactId failed");
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(mWithSystemLog){
                    // Checked before the slow zip and upload, so a cancelled task stops without
                    // doing them.
                    if(isCancelled()){
                        return result;
                    }

                    // A url kept from an earlier attempt is reused, so a retry after a failed
                    // attachment update skips zipping and uploading.
                    String logUrl = caseData.getUploadedFileUrl();
                    if(logUrl == null){
                        Uri logUri = LogReporter.zipLogger(QCP_SupportActivity.this);
                        if(logUri == null){
                            DebugLog.log("zip fail");
                            return result;
                        }

                        logUrl = controller.uploadLog(QCP_SupportActivity.this,logUri.getPath() ,caseData.getCaseId(), caseData.getReplyRecordId());
                    }
                    if((logUrl == null) || (logUrl.isEmpty())){
                        DebugLog.log("Upload log fail");
                        return result;
                    }
                    caseData.setUploadedFileUrl(logUrl);
                    // The attachment is named with getLogFileName and tied to the reply record; a
                    // failure here returns false even though the case and upload exist.
                    boolean success = controller.updateAttachmentUrl(QCP_SupportActivity.this,getLogFileName(),logUrl ,caseData.getReplyRecordId());
                    if(!success){
                        DebugLog.log("Update attachment url fail");
                        return result ;
                    }
                }
            } else {
                DebugLog.log("No caseId or replyRecordId");
                return result;
            }
            result = true;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2){
                if(mWaitingColorfulDialog!=null){
                    mWaitingColorfulDialog.dismiss();
                }
            }
            else{
                mWaitingDialogHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_DISMISS);
            }

            if(result){
                String successMsg = getString(R.string.send_customer_problem_success);
                showLargeMessageDialog(successMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        QCP_SupportActivity.this.finish();
                    }
                },false);
            }else{
                if(!result && !isCancelled()){
                    String errorMsg = getString(R.string.send_customer_sheet_fail);
                    showLargeMessageDialog(errorMsg,null,false);
                    mSendMailTask = null;
                }
            }
        }
    }


    /**
     * Loads the time zone, country and product lists, resolves an unknown country or time zone
     * from device location info, and then preselects and wires the three pickers. It writes
     * mCountryKey, mTimezoneKey, mUTCOffset and mProductModelKey, which SendMailTask later copies
     * into the case.
     */
    class GetSupportInfoListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Each list stays null if its request fails or throws, and that picker then shows the
         * not-applicable text.
         */
        ArrayList<QCP_DataObject> timezoneList=null;
        ArrayList<QCP_DataObject> countryList=null;
        ArrayList<QCP_ProductInfoObject> productInfoList=null;

        /**
         * Key from the controller, passed on to the product model list request.
         */
        String aidKey="";
        QCP_CaseData caseData;

        /**
         * Leaves caseData null; initUI uses the constructor that takes the case.
         */
        public GetSupportInfoListTask(){

        }

        public GetSupportInfoListTask(QCP_CaseData caseData){
            this.caseData=caseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2) {
                mWaitingColorfulDialog=QCP_DialogManager.showColorfulProgressDialog(QCP_SupportActivity.this,mWaitingMsg);
            }
            else{
                mWaitingDialogHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_SHOW);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                QCP_LinkController controller = new QCP_LinkController();

                timezoneList=controller.getTimezoneList(QCP_SupportActivity.this);
                countryList=controller.getCountryList(QCP_SupportActivity.this);
                aidKey= controller.getAidKey();
                productInfoList =controller.getProductModelList(QCP_SupportActivity.this,aidKey);

                // The lookup runs when either key is empty or "N/A", but only the missing key is
                // replaced; the UTC offset is recorded either way for the time zone fallback.
                if(TextUtils.isEmpty(mCountryKey)||mCountryKey.equals("N/A")||
                        TextUtils.isEmpty(mTimezoneKey)||mTimezoneKey.equals("N/A")) {
                    VlinkController1_1 vlinkControler1_1 = new VlinkController1_1(QCP_SupportActivity.this);
                    vlinkControler1_1.updateLocationInfos();

                    if(TextUtils.isEmpty(mTimezoneKey)||mTimezoneKey.equals("N/A")) {
                        mTimezoneKey = vlinkControler1_1.getDeviceTimeZone();
                    }
                    if(TextUtils.isEmpty(mCountryKey)||mCountryKey.equals("N/A")) {
                        mCountryKey = vlinkControler1_1.getDeviceCountryName();
                        // The looked-up country name is rewritten before it is compared with the
                        // list keys in onPostExecute.
                        if(mCountryKey.equals("Czechia")) {
                            mCountryKey = "Czech Republic";
                        }
                    }

                    mUTCOffset = vlinkControler1_1.getUTCoffset();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            // The result is ignored; onPostExecute reads the fields this method filled.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            DebugLog.log("QCP createCase 1 mCountryKey: " + mCountryKey);
            DebugLog.log("QCP createCase 1 mTimezoneKey: " + mTimezoneKey);

            try{
                String countryDefaultKey=mCountryKey;

                if(countryList!=null&&countryList.size()!=0) {


                    // An "N/A" entry at index 0 gives every picker a valid fallback and lets a
                    // stored "N/A" select it.
                    QCP_DataObject data = new QCP_DataObject();
                    data.setAPI_KEY("N/A");
                    data.setVALUE("N/A");
                    countryList.add(0, data);

                    // Parallel arrays: the display value and the key of each entry sit at the same
                    // index.
                    final CharSequence[] countryItemList = new CharSequence[countryList.size()];
                    final CharSequence[] contryKeyList = new CharSequence[countryList.size()];
                    int index = 0;
                    for(QCP_DataObject dataObject : countryList)
                    {
                        countryItemList[index] = dataObject.getVALUE();
                        contryKeyList[index] =dataObject.getAPI_KEY();
                        index++;
                    }

                    int defaultIndex = 0;
                    boolean isGetIndex =false;

                    // defaultIndex counts the entries before the match, so a key at the third
                    // entry after the placeholder gives 3.
                    if ((countryDefaultKey != null) && (!countryDefaultKey.isEmpty())) {
                        for (QCP_DataObject dataObject : countryList) {


                            String objectString = dataObject.getAPI_KEY();

                            // The key must equal the stored value, ignoring case. A stored "N/A"
                            // always matches the placeholder at index 0.
                            if (objectString.equalsIgnoreCase(countryDefaultKey)) {
                                // Found it
                                isGetIndex = true;
                                break;
                            }
                            defaultIndex++;
                        }
                    }

                    // Without a match the loop leaves defaultIndex equal to the list size, so both
                    // guards send it back to the placeholder.
                    if (!isGetIndex) {
                        defaultIndex = 0;
                    }

                    if (defaultIndex >= countryList.size()) {
                        defaultIndex = 0;
                    }

                    // Remembered so the picker dialog opens with the current entry checked.
                    dialogIdxCountry = defaultIndex;

                    mPickCountry.setText(countryItemList[dialogIdxCountry]);
                    // The key is taken from the list, so a stored value with no match becomes
                    // "N/A" here.
                    mCountryKey = contryKeyList[dialogIdxCountry].toString();

                    DebugLog.log("QCP createCase 2 mCountryKey: " + mCountryKey);

                    ViewGroup pickCountry_parent = (ViewGroup) findViewById(R.id.pick_country_parent);
                    // Choosing an entry updates the label, the key sent with the case, and the
                    // checked index, then closes the dialog.
                    pickCountry_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(QCP_SupportActivity.this,QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0)
                                    .setSingleChoiceItems(countryItemList, dialogIdxCountry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPickCountry.setText(countryItemList[which]);
                                            mCountryKey =contryKeyList[which].toString();
                                            dialogIdxCountry = which;
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                }else{
                    // With no list, mCountryKey keeps the stored or looked-up value, and that is
                    // what SendMailTask sends.
                    mPickCountry.setText(R.string.not_applictable);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try{
                String timezone=mTimezoneKey;

                if(timezoneList!=null&&timezoneList.size()!=0) {

                    QCP_DataObject data = new QCP_DataObject();
                    data.setAPI_KEY("N/A");
                    data.setVALUE("N/A");
                    timezoneList.add(0, data);



                    final CharSequence[] timeZoneItemList = new CharSequence[timezoneList.size()];
                    final CharSequence[] timeZoneKeyList = new CharSequence[timezoneList.size()];
                    int index = 0;
                    for(QCP_DataObject dataObject : timezoneList)
                    {
                        timeZoneItemList[index] = dataObject.getVALUE();
                        timeZoneKeyList[index] =dataObject.getAPI_KEY();
                        index++;
                    }

                    int defaultIndex = 0;
                    boolean isGetIndex =false;

                    if ((timezone != null) && (!timezone.isEmpty())) {
                        for (QCP_DataObject dataObject : timezoneList) {


                            String objectString = dataObject.getAPI_KEY();

                            // This is a case-insensitive substring test, so the first key
                            // containing the stored text wins and mTimezoneKey becomes that full
                            // key.
                            if (objectString.toLowerCase().contains(timezone.toLowerCase())) {
                                // Found it
                                mTimezoneKey = objectString;
                                isGetIndex = true;
                                break;
                            }
                            defaultIndex++;
                        }
                    }

                    // Fall back to matching the UTC offset when the stored time zone was not found
                    if (!isGetIndex && (timezone != null) && (!timezone.isEmpty())) {

                        // The log output shows which offset the fallback match uses.
                        DebugLog.log("updateLocationInfos mUTCOffset: " + mUTCOffset);

                        if(!TextUtils.isEmpty(mUTCOffset)) {
                            // A five-character offset such as "+0800" becomes "+08:00". Keys have
                            // en dashes turned into hyphens, and the first lowercase key
                            // containing that text is selected; with no match the index ends at
                            // the list size and falls back to 0 below.
                            String subUTC = mUTCOffset.substring(0, 3) + ":" + mUTCOffset.substring(3, 5);

                            DebugLog.log("updateLocationInfos subUTC: " + subUTC);

                            defaultIndex = 0;
                            for (QCP_DataObject dataObject : timezoneList) {

                                String objectString = dataObject.getAPI_KEY().replace("\u2013", "-");

                                if (objectString.toLowerCase().contains(subUTC)) {
                                    // Found it
                                    isGetIndex = true;
                                    break;
                                }
                                defaultIndex++;
                            }
                        }else{
                            // With no offset, the placeholder is selected.
                            defaultIndex = 0;
                        }
                    }

                    if (defaultIndex >= timezoneList.size()) {
                        defaultIndex = 0;
                    }



                    // Remembered so the picker dialog opens with the current entry checked.
                    dialogIdxTimezone = defaultIndex;

                    mPickTimeZone.setText(timeZoneItemList[dialogIdxTimezone]);
                    // As with the country, an unmatched value becomes the placeholder's "N/A".
                    mTimezoneKey = timeZoneKeyList[dialogIdxTimezone].toString();

                    DebugLog.log("QCP createCase 2 mTimezoneKey: " + mTimezoneKey);

                    // Choosing an entry updates the label, the key sent with the case, and the
                    // checked index.
                    ViewGroup pickTimeZone_parent = (ViewGroup) findViewById(R.id.pick_time_zone_parent);
                    pickTimeZone_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(QCP_SupportActivity.this,QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0)
                                    .setSingleChoiceItems(timeZoneItemList, dialogIdxTimezone, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPickTimeZone.setText(timeZoneItemList[which]);
                                            mTimezoneKey =timeZoneKeyList[which].toString();
                                            dialogIdxTimezone = which;
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                }else{
                    // With no list, mTimezoneKey keeps its earlier value for sending.
                    mPickTimeZone.setText(R.string.not_applictable);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try{

                // Product entries are chosen by display name, and the display name itself becomes
                // mProductModelKey.
                if(productInfoList!=null&&productInfoList.size()!=0) {


                    QCP_ProductInfoObject data = new QCP_ProductInfoObject();
                    data.setPRODUCTMODELNAME("N/A");
                    data.setDISPLAYNAME("N/A");
                    productInfoList.add(0, data);



                    final CharSequence[] productItemList = new CharSequence[productInfoList.size()];
                    int index = 0;
                    for(QCP_ProductInfoObject dataObject : productInfoList)
                    {
                        productItemList[index] = dataObject.getDISPLAYNAME();
                        index++;
                    }

                    int defaultIndex = 0;

                    String displayname = "";
                    // The first try matches the NAS display from the intent against display names,
                    // ignoring case.
                    if (!TextUtils.isEmpty(caseData.getNasDisplay()))
                    {
                        for (QCP_ProductInfoObject object : productInfoList) {
                            String name = object.getDISPLAYNAME();
                            if (!TextUtils.isEmpty(name))
                            {
                                if (name.equalsIgnoreCase(caseData.getNasDisplay()))
                                {
                                    displayname = name;
                                    break;
                                }
                            }

                            defaultIndex++;
                        }
                    }

                    if (TextUtils.isEmpty(displayname))
                    {
                        // Only when that fails, the NAS model is matched against product model
                        // names, and that entry's display name is used.
                        if (!TextUtils.isEmpty(caseData.getNasModel()))
                        {
                            defaultIndex = 0;
                            for (QCP_ProductInfoObject object : productInfoList) {
                                QCP_ProductInfoObject targetObj = object;
                                String pmset = targetObj.getPRODUCTMODELNAME();
                                if (!TextUtils.isEmpty(pmset))
                                {
                                    if (caseData.getNasModel().equalsIgnoreCase(pmset))
                                    {
                                        displayname = targetObj.getDISPLAYNAME();
                                        break;
                                    }
                                }
                                defaultIndex++;
                            }
                        }
                    }
                    // With neither match the key is "N/A" and the placeholder is selected,
                    // whatever the loops left in defaultIndex.
                    if (TextUtils.isEmpty(displayname))
                    {
                        mProductModelKey = "N/A";
                        defaultIndex = 0;
                    }
                    else
                    {
                        mProductModelKey = displayname;
                    }

                    if ((defaultIndex < 0) || (defaultIndex >= productInfoList.size()))
                    {
                        defaultIndex = 0;
                    }

                    // Remembered so the picker dialog opens with the current entry checked.
                    dialogIdxProductModel = defaultIndex;

                    mPickProductModel.setText(productItemList[dialogIdxProductModel]);

                    // Choosing an entry updates the label, the key (the display name) and the
                    // checked index.
                    ViewGroup pickProductModelParent = (ViewGroup) findViewById(R.id.pick_product_model_parent);
                    pickProductModelParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(QCP_SupportActivity.this,QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0)
                                    .setSingleChoiceItems(productItemList, dialogIdxProductModel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPickProductModel.setText(productItemList[which]);
                                            mProductModelKey = productItemList[which].toString();
                                            dialogIdxProductModel = which;
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                }else{
                    // With no list, mProductModelKey stays "N/A".
                    mPickProductModel.setText(R.string.not_applictable);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }


            // Dismissed only after the pickers are built, so the form stays covered while the
            // lists are processed.
            if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2){
                if(mWaitingColorfulDialog!=null){
                    mWaitingColorfulDialog.dismiss();
                }
            }
            else{
                mWaitingDialogHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_DISMISS);
            }


        }

        /**
         * Checked-item indices for the three picker dialogs, held in the task that built the item
         * arrays the dialogs show.
         */
        int dialogIdxTimezone = 0;
        int dialogIdxCountry = 0;
        int dialogIdxProductModel = 0;
    }

    /**
     * Hides the keyboard first. The basic info header opens a fragment with the captured values
     * and a counted title in STYLE_2, and otherwise expands or collapses the detail rows; the log
     * header always expands or collapses, using arrow icons that depend on the style.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_ScreenUtil.hideSoftInput(QCP_SupportActivity.this, getWindow().getDecorView().getWindowToken());
            if(v.getId() == R.id.layout_basic_system_info_header){
                if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2) {

                    QCP_BasicSystemInfoFragment basicSystemInfoFragment =new QCP_BasicSystemInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_app_version",mAppVersionName);
                    bundle.putString("key_device_info",mDeviceInfo);
                    bundle.putString("key_android_version",mAndroidVersion);
                    bundle.putString("key_firmware_version",mFirmwareVersion);
                    bundle.putString("key_nas_display",mDisplayModel);
                    bundle.putString("key_station_name",mStationName);
                    bundle.putString("key_station_version",mStationVersion);

                    basicSystemInfoFragment.setArguments(bundle);
                    switchContent(basicSystemInfoFragment);
                    String headTitle = getString(R.string.basic_system_info, mSystemInfoCount);
                    setActionBarTitle(headTitle);
                }
                else {
                    if(mBasicSystemInfoDetail.getVisibility() == View.GONE){
                        mBasicSystemInfoDetail.setVisibility(View.VISIBLE);
                        mBasicSystemInfoArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_on);
                    }else{
                        mBasicSystemInfoDetail.setVisibility(View.GONE);
                        mBasicSystemInfoArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_off);
                    }
                }
            }else if(v.getId() == R.id.layout_system_log_header){
                if(mSystemLogDetail.getVisibility() == View.GONE){
                    mSystemLogDetail.setVisibility(View.VISIBLE);
                    if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2) {
                        mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_icon_arrow_close);
                    }
                    else{
                        mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_on);
                    }
                }else{
                    mSystemLogDetail.setVisibility(View.GONE);
                    if(mSupportStyle==QCP_DefineValue.SupportStyle.STYLE_2) {
                        mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_icon_arrow_open);
                    }else{
                        mSystemLogArrowIv.setImageResource(R.drawable.qcp_ic_tree_arrow_off);
                    }

                }
            }
        }
    };

    /**
     * Passed into the handler-driven waiting dialog in initUI, so the STYLE_2 colorful dialog does
     * not use it.
     */
    private DialogInterface.OnKeyListener mOnBackKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (keyCode == KeyEvent.KEYCODE_BACK)) { // Back key cancels sending
                if(mSendMailTask != null){
                    mSendMailTask.cancel(true);
                    mWaitingDialogHandler.sendEmptyMessage(QCP_DialogManager.WAITING_DIALOG_DISMISS);
                }
            }
            // Returning true consumes every key; the back key closes the waiting dialog only when
            // it cancels a running send task.
            return true;
        }

    };

   
    /**
     * Shows a message with a confirm button that runs the given listener (a null listener just
     * closes the dialog) and an optional Cancel button, and keeps the dialog open on outside
     * touches. The message size is then set from a medium material dimension in pixels; if the
     * internal fields are missing, the error is printed and the default size remains.
     */
    protected void showLargeMessageDialog(String message
            ,DialogInterface.OnClickListener onPositiveClickListener, boolean isWithCancelButton) {
        AlertDialog.Builder builder= new AlertDialog.Builder(this,QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onPositiveClickListener);

        if(isWithCancelButton){
            builder.setNegativeButton(R.string.cancel, null);
        }
        AlertDialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // set the message text size through the dialog's internal message view
        try {
            Field alert = AlertDialog.class.getDeclaredField("mAlert");
            alert.setAccessible(true);
            Object mAlert = alert.get(dialog);
            Field W = mAlert.getClass().getDeclaredField("mMessageView");
            W.setAccessible(true);
            float font = getResources().getDimension(R.dimen.abc_text_size_medium_material);
            TextView mAlertMessage = (TextView) W.get(mAlert);
            mAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,font);
        } catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (NoSuchFieldException ex){
            ex.printStackTrace();
        }
    }

    /*
     * @param onPositiveClickListener - can be null, means to dismiss dialog
     */
    protected void showMessageDialog(String title, String message,
                                     DialogInterface.OnClickListener onPositiveClickListener) {
        // Used for the validation messages; a single confirm button, and outside touches do not
        // close it.
        AlertDialog dialog=new AlertDialog.Builder(this,QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, onPositiveClickListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private boolean checkAndShowNeedMoreInfoDialog(){ // return true = need more information , false = can send now
        // While finishing, this returns true without a dialog, so send() stops.
        if(!isFinishing()){
            String CannotSend = "";

            // Checks run in order and only the first failure is shown: empty email or missing
            // views, then a blank description, then a malformed email.
            if((mEmailEt == null) || (mEmailEt.getText().length() == 0)
                    || (mDescriptionEt == null)) {
                CannotSend = getString(R.string.need_more_info_detail_for_problem);
            }else {
                String stripString = mDescriptionEt.getText().toString();
                // Whitespace is stripped before the length test, so a description of only spaces,
                // tabs and newlines, such as "  \n\t", counts as empty.
                stripString = stripString.replaceAll("[\\n\\t\\s]", "");
                if (stripString.length() ==0){
                    CannotSend = getString(R.string.need_more_info_detail_for_problem);
                } else {
                    if (!isValidEmailAddress(mEmailEt.getText().toString())){
                        CannotSend = getString(R.string.email_address_format_is_not_correct);
                    }
                }
            }

            if(CannotSend.isEmpty()) {
                return false;
            }
            showMessageDialog(getString(R.string.need_more_info), CannotSend, null);
        }
        return true;
    }

    private boolean isValidEmailAddress(String email){
        // The whole string must match Android's email pattern, so text with an address inside
        // other words fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides the form, adds the fragment into content_frame on the "basic_system" back stack so
     * back removes it and onBackPressed restores the form, and invalidates the menu to hide the
     * send item.
     */
    public void switchContent(Fragment fragment) {

        if(mRootScrollView != null){
            mRootScrollView.setVisibility(View.GONE);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.addToBackStack("basic_system");
        transaction.commit();

        invalidateOptionsMenu();
    }



}
