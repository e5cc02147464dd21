/*
 * An activity that places the subclass's About fragment in its main container and shows the up
 * arrow.
 */
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Hosts the app's About page, the fragment the subclass supplies.
 */
public abstract class QBU_AboutWithToolbar extends QBU_Toolbar {

    protected abstract Fragment getAboutFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // The fragment is placed before home-as-up is switched on, and the frame reports success.
        replaceFragmentToMainContainer(getAboutFragment());
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        // The layout and the container id below must match, because the fragment is placed into
        // the view with that id.
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        // Returns false, so the activity takes no back action of its own.
        return false;
    }
}
