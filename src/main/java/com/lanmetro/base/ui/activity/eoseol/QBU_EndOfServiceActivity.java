/*
 * An activity whose main container holds the end-of-service notice fragment.
 */
package com.lanmetro.base.ui.activity.eoseol;

import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Shows the end-of-service notice (QBU_EndOfServiceFragment); closing it returns to the caller.
 */
public class QBU_EndOfServiceActivity extends QBU_Toolbar {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // A new notice fragment is created and placed each time this setup runs.
        replaceFragmentToMainContainer(new QBU_EndOfServiceFragment());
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
        // Returns false, so the activity takes no back action of its own.
        return false;
    }
}
