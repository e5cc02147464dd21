/*
 * An activity that places the subclass's folder-list fragment in its main container and turns on
 * the up arrow.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Hosts the share-folder list page the subclass supplies; the up button goes back.
 */
public abstract class QBU_ListFolderActivity extends QBU_Toolbar {

    protected abstract Fragment getFileListFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Fragment fragment = getFileListFragment();
        // A null fragment makes setup return false before anything is placed or the action bar
        // changes.
        if (fragment == null) return false;
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        // The layout must contain the container id returned below.
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
