/*
 * Supplies the toolbar activity's main frame with a fragment chosen by a subclass. It places that
 * fragment in the main container and turns on the Up button, or reports failure without doing
 * either when the subclass returns null.
 */
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_ContactUsActivity extends QBU_Toolbar {
    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    protected abstract Fragment getContactUsFragment();

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Fragment _fragment = getContactUsFragment();
        if (_fragment == null) {
            return false;
        }
        replaceFragmentToMainContainer(_fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }
}
