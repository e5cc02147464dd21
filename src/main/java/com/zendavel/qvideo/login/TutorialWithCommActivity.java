/*
 * Hosts TutorialFragment in the library's toolbar tutorial screen. While the first-launch flag is
 * still set, onStart sets the action-bar text colour, turns on the overlay and picks dark or light
 * status-bar text to match the current display mode.
 */
package com.zendavel.qvideo.login;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialWithToolbar;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class TutorialWithCommActivity extends QBU_TutorialWithToolbar {
    private TutorialFragment tutorialFrag = null;

    @Override
    protected Fragment getTutorialFragment() {
        // Each call creates a new fragment and asks it to store the first-launch flag as true.
        tutorialFrag = new TutorialFragment();
        tutorialFrag.setFirstTimeRunMode(true);
        return tutorialFrag;
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (TutorialFragment.isFirstLaunchApp(this)) {
            setActionBarTextColor(R.color.general_text_color);
            enableActionBarOverlay2(true);
            setStatusBarTextColor();
        }
    }
    private void setStatusBarTextColor(){
        if (QCL_ScreenUtil.isDarkMode(this)) {
            setStatusBarTextColor(QBU_Toolbar.StatusBarState.Dark);
        } else {
            setStatusBarTextColor(QBU_Toolbar.StatusBarState.Light);
        }
    }
}
