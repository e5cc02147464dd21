/*
 * Shows a full-screen prompt asking the user to set a device screen lock, and closes itself once
 * the device reports that a lock is enabled. The activity hosts QBU_ScreenLockFragment, passes it
 * the launching Intent, hides the action bar, and pads the content for a translucent status bar.
 * Both onResume and a result for request code 100 run the same
 * QCL_AndroidDevice.isScreenLockEnable check and finish when it is true. Pressing back sends the
 * user to the home screen instead of closing this screen.
 */
package com.lanmetro.base.ui.activity.screenlock;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class QBU_ScreenLockActivity extends QBU_Toolbar implements INewPrivacyCallback {
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Fragment fragment = new QBU_ScreenLockFragment();

        Bundle arguments = new Bundle();
        // The fragment gets the launching intent in its arguments, stored under the key "Intent".
        arguments.putParcelable("Intent", getIntent());
        fragment.setArguments(arguments);

        replaceFragmentToMainContainer(fragment);

        setActionBarDisplayHomeAsUpEnabled(false);
        if (mActionBar != null) {
            mActionBar.hide();
        } // if

        // Padding is added only when the status bar is translucent, so the fragment's view starts
        // below it.
        if (QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mMainFrameFragment.getFragmentView(), true, 0);
        }

        return true;
    }

    @Override
    protected boolean processBackPressed() {
        // The task is sent to the launcher and the press is reported as handled, so back does not
        // finish this screen and reveal what lies beneath it.
        bringAPPtoHome();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        enableActionBarOverlay2(true);
        setStatusBarTextColor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume, so coming back from system settings with a lock now set
        // closes the prompt.
        if (QCL_AndroidDevice.isScreenLockEnable(this)) {
            finish();
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    public void gotoNextPage() {
        // For the privacy callback, moving on simply closes this screen.
        finish();
    }

    @Override
    public void bringAPPtoHome() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is set because the home launcher runs in its own task, not in this app's
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            // A failure to start the launcher is only logged, and the screen stays open.
            e.printStackTrace();
        } // try
    } // bringAPPtoHome

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A result for request code 100 runs the same lock check as onResume.
            case 100:
                if (QCL_AndroidDevice.isScreenLockEnable(this)) {
                    this.finish();
                }
                break;
        }
    }

    private void setStatusBarTextColor() {
        setStatusBarTextColor(QCL_ScreenUtil.isDarkMode(this) ? StatusBarState.Dark : StatusBarState.Light);
    }
}
