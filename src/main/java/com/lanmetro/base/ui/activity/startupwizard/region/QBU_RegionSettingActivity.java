/*
 * Hosts the region selection fragment in the toolbar activity and passes its own launching Intent
 * to it under the "Intent" argument key, where the fragment reads the style and type extras.
 */
package com.lanmetro.base.ui.activity.startupwizard.region;

import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

public class QBU_RegionSettingActivity extends QBU_Toolbar {
    private QBU_RegionFragment mRegionFragment = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mRegionFragment = new QBU_RegionFragment();
        {
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            bundle.putParcelable("Intent", intent);
            mRegionFragment.setArguments(bundle);
        }
        replaceFragmentToMainContainer(mRegionFragment);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing style extra yields null and falls to the branch that shows the up arrow.
            QCL_RegionUtil.RegionStyle mRegionStyle = (QCL_RegionUtil.RegionStyle) intent.getSerializableExtra("QBU_REGION_STYLE");
            if (mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2){
                // The up arrow is hidden only for the second style on the first region launch;
                // every other case shows it.
                if (QCL_RegionUtil.isRegionFirstLaunch(this)) {
                    setActionBarDisplayHomeAsUpEnabled(false);
                } else {
                    setActionBarDisplayHomeAsUpEnabled(true);
                }
            } else {
                setActionBarDisplayHomeAsUpEnabled(true);
            }
        } else {
            setActionBarDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        // The fragment is placed into this container view of the main layout.
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
