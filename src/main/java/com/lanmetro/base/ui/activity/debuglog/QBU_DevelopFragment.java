/*
 * Developer-mode settings screen. init wires every control: a detail text labelled with the app
 * name, a button that cleans the log, a logging switch, an optional diagnostic-data button and a
 * hidden auto-test area. Logging state lives in LogReporter, and each dialog answer reads that
 * state back into the switch instead of trusting the tap. The switch listener is removed while
 * code sets the switch and is attached again in onResume. A switch in the action-bar menu leaves
 * developer mode: it clears a stored preference, turns off debug output and closes the screen
 * through whichever host holds it.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public class QBU_DevelopFragment extends QBU_DevelopBaseFragment {
    /**
     * Runs when the diagnostic-data button is tapped. It is supplied through enableCustomerPortal.
     */
    public interface OnCustomerPortal{
        void onStart();
    }
    /**
     * Counts taps on the detail text and is never reset, so every tap from the tenth on calls the
     * debug-mode setter again.
     */
    protected int nClickCounter = 0;
    /**
     * Counts taps on the auto-test area. After the seventh tap it is held at 6, so each later tap
     * opens the list again.
     */
    protected int nAutoTestClickCounter = 0;
    private OnCustomerPortal mOnCustomerPortal;
    /**
     * enableCustomerPortal must set this before init runs; otherwise the diagnostic button keeps
     * its layout visibility and gets no listener.
     */
    private boolean mEnableCustomerPortal = false;
    private SwitchCompat mSwitchLogger = null;
    /**
     * The log filter passed to LogReporter. It is reloaded from the DEBUG_LOG_FILTER string in
     * init, in onResume and after cleaning.
     */
    private String mFilterString = "";
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_develop_fragment;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        // mActivity must be assigned first, because every listener below reads it.
        mActivity = getActivity();
        updateCallback();
        // The app's label resource fills the single format argument of the detail text.
        Object[] objects = {getString(mActivity.getApplicationContext().getApplicationInfo().labelRes)};
        String detailString = String.format( getString(R.string.qbu_detail_logger), objects) ;
        TextView detailLogger = viewGroup.findViewById(R.id.IDTV_DETAIL_LOGGER);
        detailLogger.setText(detailString);
        detailLogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("0623 nClickCounter:"+nClickCounter);
                // Because this is a pre-increment, the first tap is checked as 1, so the tenth tap
                // is the first to pass.
                if(++nClickCounter >= 10)
                {
                    DebugLog.log("0623 enable debug mode ");
                    Setting.changeNASIconDebugMode(mActivity, true);
                    Toast.makeText(mActivity.getApplicationContext(), "start NAS icon debug mode", Toast.LENGTH_LONG).show();
                }


            }
        });
        Button btnClean = (Button)(viewGroup.findViewById(R.id.IDBTN_Clean));
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A style of 0 lets the builder pick its default dialog theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, (QCL_AndroidDevice.isSupportUiRounded())? R.style.qbu_round_corners_dialog: 0);
                builder.setMessage(getString(R.string.qbu_message_clean_logger));
                builder.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogReporter.cleanLoggerFile(mActivity);
                        // The filter is reloaded before recording restarts, so the restart uses
                        // the current resource value.
                        mFilterString = mActivity.getString(R.string.DEBUG_LOG_FILTER);
                        // set it again
                        if(LogReporter.getLogReorterEnabled(mActivity) == true) {
                            LogReporter.sharedInstance().StopRecord();
                            LogReporter.sharedInstance().StartRecord(mActivity.getApplicationContext(), mFilterString );
                        }
                    }
                });
                // Declining only closes the dialog, and the log file is kept.
                builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.show();
            }
        });
        mSwitchLogger = viewGroup.findViewById(R.id.switchLogger);
        mFilterString = mActivity.getString(R.string.DEBUG_LOG_FILTER);
        // The initial state is set before the listener is attached, so opening the screen never
        // shows the enable warning.
        mSwitchLogger.setChecked( LogReporter.isLogReorterEnabled(mActivity.getApplicationContext(), mFilterString));
        mSwitchLogger.setOnCheckedChangeListener(enableCheckListener);
        Button btnDiagnosticData = viewGroup.findViewById(R.id.btn_send_diagnostic_data);
        // The button is shown and wired only if enableCustomerPortal was called earlier. The
        // callback is still checked for null on each tap.
        if(mEnableCustomerPortal == true)
        {
            btnDiagnosticData.setVisibility(View.VISIBLE);
            btnDiagnosticData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnCustomerPortal != null)
                        mOnCustomerPortal.onStart();
                }
            });
        }
        // The hidden auto-test area is wired only when mCallbacks is non-null at this point and
        // the layout contains it.
        if(mCallbacks != null)
        {
            View layout_autotest = viewGroup.findViewById(R.id.layout_autotest);
            if(layout_autotest != null)
            {
                layout_autotest.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        nAutoTestClickCounter++;
                        // Taps 1 to 6 only count. The seventh tap reaches 7, is set back to 6 and
                        // opens the list. The next tap reaches 7 again and opens it once more.
                        if(nAutoTestClickCounter >= 7)
                        {
                            nAutoTestClickCounter = 6;
                            DebugLog.log("1209 enable auto debug mode ");
                            // The listener is removed so that the setChecked below cannot open the
                            // enable warning dialog. onResume attaches it again.
                            mSwitchLogger.setOnCheckedChangeListener(null);
                            LogReporter.setLogReorter(mActivity.getApplicationContext(), true, mFilterString);
                            mSwitchLogger.setChecked(LogReporter.isLogReorterEnabled(mActivity, mFilterString));
                            if(mCallbacks != null)
                                mCallbacks.gotoAutoTestListPage();
                        }
                    }
                });
            }
        }
        return true;
    }
    /**
     * Runs when the logging switch changes. Turning it on asks for confirmation before enabling.
     * Turning it off disables logging and the NAS icon debug mode right away, with no dialog.
     */
    CompoundButton.OnCheckedChangeListener enableCheckListener = ((buttonView, isChecked) ->
    {
        if(mSwitchLogger.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, (QCL_AndroidDevice.isSupportUiRounded())?R.style.qbu_round_corners_dialog: R.style.qbu_AlertDialogStyle);
            builder.setTitle(getString(R.string.qbu_diagnostic_logging));
            builder.setMessage(getString(R.string.qbu_warrning_logger));
            builder.setPositiveButton(getString(R.string.qbu_enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogReporter.setLogReorter(mActivity.getApplicationContext(), true, mFilterString);
                    // This sets the switch to LogReporter's reported state. It fires this listener
                    // again only if that state differs from the switch, and then the off branch
                    // runs.
                    mSwitchLogger.setChecked(LogReporter.isLogReorterEnabled(mActivity, mFilterString));

                }
            });
            // Declining disables logging and the debug mode, then returns the switch to the
            // reported state, usually off.
            builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogReporter.setLogReorter(mActivity.getApplicationContext(), false);
                    Setting.changeNASIconDebugMode(mActivity, false);
                    mSwitchLogger.setChecked(LogReporter.isLogReorterEnabled(mActivity, mFilterString));

                }
            });
            // Cancelling the dialog, for example with the back key, is handled the same way as
            // declining.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogReporter.setLogReorter(mActivity.getApplicationContext(), false);
                    Setting.changeNASIconDebugMode(mActivity, false);
                    mSwitchLogger.setChecked(LogReporter.isLogReorterEnabled(mActivity, mFilterString));

                }
            });
            builder.show();
        }else{
            LogReporter.setLogReorter(mActivity.getApplicationContext(), false);
            Setting.changeNASIconDebugMode(mActivity, false);
        }

    });
    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_developer_mode);
    }

    @Override
    public String getActionBarSubtitleString() {
        return "";
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        // Returning true makes this fragment supply the action-bar menu that doCreateOptionsMenu
        // builds.
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any exception while building the menu is printed, and the menu keeps whatever was
        // inflated before the failure.
        try {
            inflater.inflate(R.menu.qbu_developfragment_menu, menu);
            MenuItem item = menu.findItem(R.id.switchDeveloper);
            final SwitchCompat switchCompat = (SwitchCompat) item.getActionView();
            // The switch starts checked. Only unchecking it does anything, because the re-checks
            // below pass true and fall through.
            switchCompat.setChecked(true);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(!b)
                    {
                        QBU_DialogManagerV2.showAlertDialog3(mActivity,
                                getString(R.string.qbu_developer_mode),
                                String.format(getString(R.string.qbu_warrning_close_develop_mode), getString(R.string.qbu_help_and_feedback)),
                                0,
                                true,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // commit writes synchronously, so the preference is gone
                                        // before the screen closes.
                                        mActivity.getSharedPreferences("qbu_preferences", Activity.MODE_PRIVATE).edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
                                        LogReporter.closeLogReportUI(mActivity);
                                        Setting.changeNASIconDebugMode(mActivity, false);
                                        // Debug output is turned back on only if the app is a
                                        // debuggable build.
                                        DebugLog.setEnable(( (getContext().getApplicationInfo().flags  & ApplicationInfo.FLAG_DEBUGGABLE ) != 0));
                                        // The exit path depends on the host. A slide-menu frame
                                        // goes back, a develop activity finishes, and any other
                                        // host pops the back stack if a fragment manager exists.
                                        if(mActivity instanceof QBU_MainFrameWithSlideMenu) {
                                            ((QBU_MainFrameWithSlideMenu) mActivity).onBackPressed();
                                        }
                                        else if(mActivity instanceof QBU_DevelopActivity)
                                        {
                                            ((QBU_DevelopActivity)mActivity).finish();
                                        }
                                        else if(getFragmentManager() != null)
                                        {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Keeping developer mode puts the menu switch back on.
                                        // Cancelling the dialog does the same below.
                                        switchCompat.setChecked(true);
                                    }
                                },
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        switchCompat.setChecked(true);
                                    }
                                },true,true);
                    }
                }


            });
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // Returns false, so this fragment consumes no menu item here.
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // reload the filter and re-attach the logger switch listener
        if(mSwitchLogger != null) {
            mFilterString = mActivity.getString(R.string.DEBUG_LOG_FILTER);
            mSwitchLogger.setOnCheckedChangeListener(enableCheckListener);
        }

    }
    /**
     * This must be called before init, because init reads the flag only once, when it builds the
     * view.
     */
    public void enableCustomerPortal(OnCustomerPortal onCustomerPortal) {
        mEnableCustomerPortal = true;
        mOnCustomerPortal = onCustomerPortal;
    }

    @Override
    public boolean processBackPressed()
    {
        return false;
    }

}
