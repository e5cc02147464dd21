/*
 * Drives a software update screen. One row runs a version check on a worker thread, another opens
 * a change-log page in a browser, and a switch stores the automatic-check preference. The check's
 * result string decides the outcome: a status code shows a message, a URL containing http shows a
 * new-version dialog, and anything else is only logged. mActivity and mProgressHandler are set in
 * init, and dialogs are posted to the main looper because the worker thread produces the result.
 * The abstract style picks the layout and which waiting dialog is used.
 */
package com.lanmetro.base.ui.activity.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

@Deprecated
public abstract class QBU_SoftwareUpdateFragment extends QBU_BaseFragment implements View.OnClickListener{
    public static final String DEBUG_TAG = "[QBU][SOFWARE UPDATE]--- ";
    public static final String SOFTWARE_CHANGE_LOG_SITE = "https://www.nas-vendor.example/%1s/product_x_down/firmware_log.php?kw=NAS %2s Android&fsn=6834";
    /**
     * These are the expected results of checkSoftwareVersion; any value that is neither of these
     * codes nor a URL containing http is only logged.
     */
    public static final String STATUS_ALREADY_UPDATED = "0";
    public static final String STATUS_HAS_NEW_VERSION = "1";
    public static final String STATUS_CONNECTION_FAILED = "2";

    /**
     * Receives the raw check result, so it can hold a status code as well as a URL.
     */
    protected String downloadUrl="";
    protected Handler mProgressHandler;
    /**
     * Captured in init and read by the worker thread and by the posted runnables.
     */
    private Activity mActivity=null;

    /**
     * A value of zero or less makes the title null.
     */
    private int mTitleStrId=R.string.qbu_software_version_check_and_update_log;
    /**
     * Written on the worker thread and read later by the runnable posted from it.
     */
    public String checkStatus="";
    public String appName="";
    public String lang = "en-us";

    @Override
    protected int getIdFragmentContentLayout() {
        // A null style falls back to the original layout, the same as STYLE_1; every other style
        // uses the v2 layout.
        if(getSoftwareUpdateStyle() != null && getSoftwareUpdateStyle() != SoftwareUpdateStyle.STYLE_1){
            return R.layout.qbu_software_update_fragment_v2;
        }else{
            return R.layout.qbu_software_update_fragment;
        }
    }

    @Override
    public String getActionBarTitleString() {
        return (getActivity()==null || mTitleStrId <=0)? null : getActivity().getString(mTitleStrId);
    }

    @Override
    protected boolean init(ViewGroup viewBody) {
        mActivity=getActivity();
        // Created only once, so a repeated init keeps the same handler.
        if(mProgressHandler == null) {
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler((FragmentActivity)mActivity, "", false, null);
        }
        PackageManager _packageManager = getActivity().getPackageManager();
        try {
            // If the package lookup fails, appName keeps its empty default.
            ApplicationInfo _applicationInfo = _packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
            appName = String.valueOf(_packageManager.getApplicationLabel(_applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(DEBUG_TAG + e);
        }

        int _arrId[]={
                R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY,
                R.id.qbu_IDTV_SOFTWARE_VERSION_LOG
        };

        // Missing rows are skipped, so either layout may omit one of the two views.
        for(int _id:_arrId) {
            View _view = viewBody.findViewById(_id);
            if (_view !=null)
                _view.setOnClickListener(this);
        }

        SwitchCompat _autoCheckSwitch =
                (SwitchCompat)viewBody.findViewById(R.id.qbu_SwitchLogger_AUTO_CHECK_SOFTWARE_VERSION);
        // The listener is registered before setChecked, so restoring a stored true value fires it
        // once and writes the same value back.
        _autoCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.log(DEBUG_TAG + "isChecked = " + isChecked);
                QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(mActivity, isChecked);
            }
        });
        _autoCheckSwitch.setChecked(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(mActivity));
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // The waiting dialog is shown on the calling thread before the check starts, and the
            // check then runs on its own thread so a slow check does not block the UI thread.
            if (view.getId() == R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY) {
                showWaitingDialog();
                Thread _checkVersion = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkStatus = checkSoftwareVersion();
                        downloadUrl = checkStatus;
                        DebugLog.log(DEBUG_TAG + "checkStatus = " + checkStatus);

                        // Stops before closing the dialog or showing a result when init never set
                        // the activity.
                        if (mActivity == null)
                            return;

                        // STYLE_2 opened its dialog through showColorfulProgressDialog, so the
                        // dialog to dismiss is fetched from QBU_DialogMgr. Other styles close
                        // through the handler and ignore the argument.
                        if(QBU_SoftwareUpdateFragment.this.getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
                            closeWaitingDialog(QBU_DialogMgr.getInstance().getCustomMainLooperDialog());
                        }else{
                            closeWaitingDialog(null);
                        }

                        // The checks run in order: already updated, connection failed, then a URL.
                        // For example, a result of 1 matches none of them and is only logged,
                        // since a new version is recognised by the URL and not by
                        // STATUS_HAS_NEW_VERSION.
                        if (checkStatus.equalsIgnoreCase(STATUS_ALREADY_UPDATED)) {
                            showMessageDialog(mActivity.getString(R.string.qbu_is_currently_the_latest_version));

                        } else if (checkStatus.equalsIgnoreCase("2")) {
                            showMessageDialog(mActivity.getString(R.string.qbu_can_not_connect_to_server_try_again));

                        } else if (checkStatus != null && checkStatus.length() > 0 && checkStatus.contains("http")) {
                            showNewVersionDialog();
                        } else {
                            DebugLog.log(DEBUG_TAG + checkStatus);
                        }
                    }
                });
                _checkVersion.start();
            } else if (view.getId() == R.id.qbu_IDTV_SOFTWARE_VERSION_LOG) {
                // Builds the change-log address from the manager's format string, the current
                // language and the app label, then replaces spaces with %20, so a label of My App
                // becomes My%20App.
                String _urlString="";
                PackageManager _packageManager= mActivity.getPackageManager();
                // A lookup failure here is thrown outside the inner try and lands in the outer
                // catch, so no browser is opened.
                ApplicationInfo _applicationInfo=_packageManager.
                        getApplicationInfo(mActivity.getPackageName(),0);
                try {
                    String _logSite = QBU_SoftwareUpdateManager.getSoftwareChangeLogSite(mActivity);
                    _urlString=String.format(_logSite,QCL_HelperUtil.getLanguageString(),
                            String.valueOf(_packageManager.getApplicationLabel(_applicationInfo))
                    );
                    _urlString=_urlString.replace(" ", "%20");
                    DebugLog.log(DEBUG_TAG + _urlString);
                } catch (Exception e) {
                    DebugLog.log(e);
                }


                Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlString));
                startActivity(_intent);
            }
        }catch (Exception e){
            DebugLog.log(DEBUG_TAG + e);
        }
    }

    /**
     * STYLE_2 uses the colorful progress dialog; other styles send a show message to the handler
     * and show nothing if no handler exists.
     */
    private void showWaitingDialog(){
        if(getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
            QBU_DialogManagerV2.showColorfulProgressDialog(mActivity, null);
        }else{
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);
            }
        }
    }

    private void closeWaitingDialog(final Dialog customMainLooperDialog){
        if(getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
            // Called from the worker thread, so the dismiss is posted to the main looper; a null
            // dialog is ignored.
            Handler handlerSubThread = new Handler(Looper.getMainLooper());
            handlerSubThread.post(new Runnable() {
                @Override
                public void run() {
                    if(customMainLooperDialog != null){
                        customMainLooperDialog.dismiss();
                    }
                }
            });
        }else{
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
            }
        }
    }

    private void showMessageDialog(final String message){
        // Posted to the main looper because the caller is the worker thread.
        Handler handlerSubThread = new Handler(Looper.getMainLooper());
        handlerSubThread.post(new Runnable() {
            @Override
            public void run() {
                QBU_DialogManagerV2.showMessageDialog(mActivity, null, message, true, 0, null);
            }
        });
    }

    private void showNewVersionDialog(){
        Handler handlerSubThread = new Handler(Looper.getMainLooper());
        handlerSubThread.post(new Runnable() {
            @Override
            public void run() {
                // getNewVersion runs on the main thread here, after the check, and its value goes
                // to the dialog along with the URL held in checkStatus.
                String currentVersion = getNewVersion();
                QBU_DialogManagerV2.showNewVersionReleaseDialog(mActivity, checkStatus, currentVersion,
                        false);
            }
        });
    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * Its result is passed to the new-version dialog together with the download URL.
     */
    protected abstract String getNewVersion();
    /**
     * Runs on a worker thread, and the screen reacts only to STATUS_ALREADY_UPDATED,
     * STATUS_CONNECTION_FAILED or a URL containing http.
     */
    protected abstract String checkSoftwareVersion();

    public enum  SoftwareUpdateStyle{STYLE_1, STYLE_2};
    /**
     * May return null, which the layout choice treats as STYLE_1.
     */
    protected abstract SoftwareUpdateStyle getSoftwareUpdateStyle();
}
