/*
 * Hosts a tutorial fragment supplied by a subclass. Before creation, it may switch to a tutorial
 * theme when first-run mode is on and the device supports rounded UI. In first-run mode, it shows
 * the action bar only for STYLE_2 tutorial fragments and pads for a translucent status bar before
 * placing the fragment in the main container.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public abstract class QBU_TutorialWithToolbar extends QBU_Toolbar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate for the theme to affect the created views.
        if (QCL_AndroidDevice.isSupportUiRounded() && QBU_Tutorial.isFirstTimeRunMode(this)) {
            setTheme(R.style.qbu_tutorial_theme_with_toolbar);
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // getTutorialFragment is called again for the style check, so the returned instance and
        // the one checked can differ if the subclass creates a new fragment on each call.
        Fragment fragment = getTutorialFragment();
        if (fragment == null) {
            return false;
        }
        if (QBU_Tutorial.isFirstTimeRunMode(this) && mActionBar != null) {
            // STYLE_2 needs the action bar to host its Start/Skip menu item; any other fragment,
            // or a non-tutorial fragment, hides it.
            if (getTutorialFragment() instanceof QBU_TutorialFragment && ((QBU_TutorialFragment)getTutorialFragment()).getTutorialStyle() == QBU_TutorialFragment.TutorialStyle.STYLE_2) {
                mActionBar.show();
            } else {
                mActionBar.hide();
            }


            // The padding is applied to the fragment already held in mMainFrameFragment, before
            // the new fragment replaces it.
            if (QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)) {
                QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mMainFrameFragment.getFragmentView(), true, 0);
            }
        }
        replaceFragmentToMainContainer(fragment);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
    
    protected abstract Fragment getTutorialFragment();
}
