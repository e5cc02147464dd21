/*
 * Provides the body of the screen-lock prompt: it inflates qbu_layout_screenlock_fragment and
 * shows no title, subtitle or options menu. Its one button calls QCL_AndroidDevice.setScreenLock.
 * The fragment never closes itself. QBU_ScreenLockActivity finishes once a lock is detected on
 * resume.
 */
package com.lanmetro.base.ui.activity.screenlock;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

public class QBU_ScreenLockFragment extends QBU_BaseFragment {
    /**
     * Captured in init and read by the button's click listener. It is null until init runs.
     */
    private Activity mActivity = null;

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_screenlock_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mActivity = getActivity();

        initUI(container);

        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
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

    @Override
    public boolean processBackPressed() {
        // Returning false leaves the back press unhandled here, so the hosting activity's own back
        // handling decides what happens.
        return false;
    }

    private void initUI(ViewGroup container) {
        // The layout must contain setting_btn. If findViewById returns null, this line throws
        // while the fragment initializes.
        container.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls setScreenLock again with the activity captured in init.
                QCL_AndroidDevice.setScreenLock(mActivity);
            }
        });
    }
}
