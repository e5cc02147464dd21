/*
 * Hosts the passcode input screen. initMainFrameControl puts a fingerprint-capable fragment into
 * the main container on Android M or later, and a plain passcode fragment otherwise. The action
 * bar is hidden on each resume, and the action bar overlay is turned on when a fragment's activity
 * is created and off again in onDestroy.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;

public class QBW_PasscodeInputActivity extends QBU_Toolbar {

    private QBW_PasscodeInputFragment mAPasscodeInputFragment = null;
    public static final String KEY_INTENT = "Intent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onResume can hide the bar every time the screen comes back.
        mActionBar = getSupportActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Hide actionbar
        if (mActionBar.isShowing()) {
            mActionBar.hide();
        }
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // The fingerprint fragment depends on FingerprintManager and Key Store APIs that need API
        // 23, so older devices get the passcode-only fragment.
        if (QCL_AndroidVersion.isMarshMallowOrLater()) {
            mAPasscodeInputFragment = new QBW_FingerPrintInputFragment();
        } else {
            mAPasscodeInputFragment = new QBW_PasscodeInputFragment();
        }
        replaceFragmentToMainContainer(mAPasscodeInputFragment);

        // Show home up icon
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fragment, savedInstanceState);

        // Turns the overlay on once a fragment's activity is created. onDestroy turns it off
        // again.
        enableActionBarOverlay2(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        enableActionBarOverlay2(false);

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean processBackPressed() {
        return false;//let home UI not handle Back key
    }
}
