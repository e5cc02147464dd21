/*
 * Provides a base splash activity that shows an orientation-dependent background full screen, then
 * runs mainRunnable after m_nTimeout milliseconds. That runnable calls mainTask. If mainTask
 * returns true, it may first show a diagnostic-logging dialog and then calls gotoNextPage.
 * gotoNextPage starts the subclass's next-page intent, then the privacy activity if the user has
 * not accepted it, and then finishes. Subclasses supply the landscape and portrait image resources
 * and the next-page intent, and may override mainTask. onDestroy cancels the pending runnable, and
 * onConfigurationChanged picks the image again for the new orientation.
 */
package com.lanmetro.base.ui.activity.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.deviceicon.imp.Setting;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

/**
 * 延伸原本的BaseActivity並提供initControl實作內容,如果有其他流程的話就直接重載preLoadLayout/getIdContentLayout/onConfigurationChanged/onDestroy;
 * <p>
 * 前提:
 * 1. qbu_activity_splash.xml
 * <p>
 * 產生的繼承類別
 * 必須
 * 1. implement getIDimgLandscapeSplash()/getIDimgProtraitSplash()/getNextPageIntent()
 * 建議
 * 1. implement mainTask()
 * <p>
 */

public abstract class QBU_Splash extends QBU_Base {
    /**
     * This is the delay in milliseconds before mainRunnable runs. It is read only when initControl
     * posts the runnable, so setTimeout must be called before then to have any effect.
     */
    protected int m_nTimeout = 2000;
    /**
     * The no-argument Handler binds to the thread that creates the activity. The same instance
     * posts mainRunnable and removes it in onDestroy.
     */
    protected Handler m_Handler = new Handler();
    protected LinearLayout m_llSplash;
    /**
     * This object is reused to hold the display size, refilled by initControl and
     * onConfigurationChanged before each image choice.
     */
    protected Point m_pointDisplaySize = new Point();

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbu_activity_splash;
    }

    @Override
    protected boolean preLoadLayout() {
        try {
            // If the full-screen flag cannot be set, false is returned to the base flow.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return true;
        } catch (Exception e) {
            return false;
        } // if
    } // preLoadLayout

    @SuppressWarnings("deprecation")
    @Override
    protected boolean initControl() {
        // If base initialization fails, nothing here runs, including the delayed navigation.
        if (!super.initControl()) {
            return false;
        } // if

        try {

            // Close a duplicate launcher instance that is not the task root.
            if (!isTaskRoot()) {
                Intent intentMain = getIntent();
                String Action = intentMain.getAction();
                // Only a launcher MAIN intent counts as a duplicate, so non-root instances started
                // by any other intent stay open.
                if (intentMain.hasCategory(Intent.CATEGORY_LAUNCHER) && Action != null && Action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }

            if (mActionBar != null) {
                mActionBar.hide();
            }

            LinearLayout llSplashRoot = (LinearLayout) findViewById(R.id.qbu_ll_Splash_Root);
            if (llSplashRoot != null) {
                // The root background follows the system theme: black in dark mode, white
                // otherwise.
                if (QCL_ScreenUtil.isDarkMode(this)) {
                    llSplashRoot.setBackgroundColor(getResources().getColor(R.color.qbu_black));
                } else {
                    llSplashRoot.setBackgroundColor(getResources().getColor(R.color.qbu_white));
                }
            }

            m_llSplash = (LinearLayout) findViewById(R.id.qbu_ll_Splash);


            getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);

            if (m_llSplash != null) {
                //background set
                int IDimgSplash = (m_pointDisplaySize.x > m_pointDisplaySize.y) ? getIDimgLandscapeSplash() : getIDimgProtraitSplash();
                m_llSplash.setBackgroundResource(IDimgSplash);
            } // if


            //turn to main page
            m_Handler.postDelayed(mainRunnable, m_nTimeout);

            return true;
        } catch (Exception e) {
            // Any failure during setup shows a debug toast, closes the splash and returns false.
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
            finish();
            return false;
        } // try 
    } // initControl

    public int getTimeout() {
        return (m_nTimeout);
    } // getTimeout

    public void setTimeout(int time) {
        m_nTimeout = time;
    } // setTimeout

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this removal, the runnable could still fire after destruction and start
        // activities from a dead activity.
        m_Handler.removeCallbacks(mainRunnable);

        if (m_llSplash != null) {
            m_llSplash = null;
        } // if
    } // onDestroy

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The size is read again because a rotation swaps width and height, and the image choice
        // depends on them.
        getWindowManager().getDefaultDisplay().getSize(m_pointDisplaySize);

        //background set
        try {
            if (m_llSplash != null) {
                int IDimgSplash = (m_pointDisplaySize.x > m_pointDisplaySize.y) ? getIDimgLandscapeSplash() : getIDimgProtraitSplash();
                m_llSplash.setBackgroundResource(IDimgSplash);
            } // if
        } catch (Exception e) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
            finish();
        } // try
    } // onConfigurationChanged

    /**
     * This runs on the main thread through m_Handler. When mainTask returns false, nothing
     * navigates here and the splash stays open.
     */
    protected Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mainTask()) {
                    final String mstrLogFilter = getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);

                    // There are three outcomes. If logging is enabled, the user is offered to turn
                    // it off. If only a logger file exists, the user is offered to delete it.
                    // Otherwise the app goes straight on.
                    if (LogReporter.isLogReorterEnabled(getApplicationContext(), mstrLogFilter)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : R.style.qbu_AlertDialogStyle);

                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_diagnostic));
                        builder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Disabling turns off both the log reporter and the NAS icon debug
                                // mode before moving on.
                                LogReporter.setLogReorter(QBU_Splash.this, false);
                                Setting.changeNASIconDebugMode(QBU_Splash.this, false);
                                gotoNextPage();
                            } // onClick
                        });
                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                gotoNextPage();
                            } // onClick
                        }); // builder

                        // The dialog cannot be cancelled, so it can only be closed with one of its
                        // buttons, and both of them call gotoNextPage.
                        builder.setCancelable(false);
                        builder.show();

                    } else if (LogReporter.isExistLoggerFile(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QBU_Splash.this, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : R.style.qbu_AlertDialogStyle);

                        builder.setTitle(getString(R.string.qbu_diagnostic_logging));
                        builder.setMessage(getString(R.string.qbu_message_clean_logger));
                        builder.setPositiveButton(getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                LogReporter.cleanLoggerFile(QBU_Splash.this);
                                gotoNextPage();
                            } // onClick
                        });
                        builder.setNegativeButton(getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                gotoNextPage();
                            } // onClick
                        }); // builder
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        gotoNextPage();
                    }
                } // if

            } catch (Exception e) {
                DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
                e.printStackTrace();
            } // try 
        } // run
    }; // mainRunnable

    /**
     * The next page starts first and the privacy page after it, so privacy opens above it. If both
     * intents are null, the splash only finishes.
     */
    protected void gotoNextPage() {
        Intent intent = getNextPageIntent();
        if (intent != null) {
            startActivity(intent);
        } // if

        Intent intentPrivacy = getPrivacyPageIntent();
        if (intentPrivacy != null) {
            startActivity(intentPrivacy);
        }

        finish();
    } // gotoNextPage

    protected Intent getPrivacyPageIntent() {

        // Once the user has accepted, null is returned and no privacy page is shown.
        if (QCL_NewPrivacyUtil.isUserAccept(this)) {
            return (null);
        } // if

        Intent intent = new Intent();
        intent.setClass(this, QBU_NewPrivacyActivity.class);
        return intent;
    } // getPrivacyPageIntent

    protected abstract int getIDimgLandscapeSplash();

    protected abstract int getIDimgProtraitSplash();

    protected abstract Intent getNextPageIntent();

    protected boolean mainTask() {
        // The default lets navigation go ahead. An override returning false stops it.
        return (true);
    } // mainTask
} // abstract QBU_Splash
