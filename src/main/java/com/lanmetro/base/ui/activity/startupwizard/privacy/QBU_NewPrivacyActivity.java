/*
 * Hosts the privacy fragment in the activity's single content container and handles the fragment's
 * two outcomes through the INewPrivacyCallback methods. Accepting finishes the activity. Back or
 * declining sends the user to the launcher home screen and leaves this activity open underneath.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Shows the privacy statement (QBU_NewPrivacyFragment) over the app's first page until the user
 * accepts it; declining or going back leaves the app.
 */
public class QBU_NewPrivacyActivity extends QBU_Toolbar implements INewPrivacyCallback {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        replaceFragmentToMainContainer(new QBU_NewPrivacyFragment());
        // No up arrow is shown, so the toolbar offers no way off this page.
        setActionBarDisplayHomeAsUpEnabled(false);
        return true;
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
    protected boolean processBackPressed() {
        // Back does not return to the previous page; the app goes to the background and this page
        // stays open underneath.
        bringAPPtoHome();
        return true;
    }

    @Override
    public void gotoNextPage() {
        // Only finishes; no other page is started from here.
        finish();
    }

    @Override
    public void bringAPPtoHome() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task, so this app's task,
            // privacy page included, stays in the background.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            // If no home activity can be started, the failure is only logged and the user stays on
            // the page.
            e.printStackTrace();
        }
    }
}
