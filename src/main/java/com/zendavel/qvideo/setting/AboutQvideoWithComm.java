/*
 * Hosts AboutFragment in a toolbar about screen and supplies it with NAS and station details. Each
 * getter reads a named string extra from the launching intent and returns an empty string when the
 * intent or the extra is missing. AboutFragment.useCustomerPortal copies these values into the
 * support portal.
 */
package com.zendavel.qvideo.setting;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.common.CommonResource;
import com.lanmetro.base.ui.activity.about.QBU_AboutWithToolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;

public class AboutQvideoWithComm extends QBU_AboutWithToolbar implements QBU_INASDetailInfo {
    @Override
    public String getFirmwareVersion() {
        // The extra keys are firmware, nasModel, nasDisplay, stationName and stationVersion, and
        // whatever launches this activity must use these exact keys.
        if (getIntent() != null && getIntent().getStringExtra("firmware") != null) {
            return getIntent().getStringExtra("firmware");
        }
        return "";
    }

    @Override
    public String getNASModel() {
        if (getIntent() != null && getIntent().getStringExtra("nasModel") != null) {
            return getIntent().getStringExtra("nasModel");
        }
        return "";
    }

    @Override
    public String getNASDisplay() {
        if (getIntent() != null && getIntent().getStringExtra("nasDisplay") != null) {
            return getIntent().getStringExtra("nasDisplay");
        }
        return "";
    }

    @Override
    public String getStationName() {
        if (getIntent() != null && getIntent().getStringExtra("stationName") != null) {
            return getIntent().getStringExtra("stationName");
        }
        return "";
    }

    @Override
    public String getStationVersion() {
        if (getIntent() != null && getIntent().getStringExtra("stationVersion") != null) {
            return getIntent().getStringExtra("stationVersion");
        }
        return "";
    }

    @Override
    protected Fragment getAboutFragment() {
        return new AboutFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen on resume when IS_CLICKED_FROM_CHROMECAST_NOTIFICATION is set and
        // IS_DESTROYED_MAIN_PAGE is not.
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }
}
