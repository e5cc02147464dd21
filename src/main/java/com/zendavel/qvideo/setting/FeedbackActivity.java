/*
 * Shows the feedback-editing fragment under a toolbar and answers the device-detail interface from
 * string extras of the launching intent. The keys read are firmware, nasModel, nasDisplay,
 * stationName and stationVersion. The screen closes itself on any activity result, and also when
 * it resumes under the Chromecast-notification condition.
 */
package com.zendavel.qvideo.setting;

import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qvideo.common.CommonResource;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;

public class FeedbackActivity  extends QBU_Toolbar implements QBU_INASDetailInfo{
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        // Both flags are cleared before the fragment is placed in the main container, and the
        // action bar then shows the up arrow.
        QBU_FeedbackEditFragment fragment = new QBU_FeedbackEditFragment();
        fragment.setIsGoToFeedback(false);
        fragment.setIsFromHelpFeedback(false);
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected boolean processBackPressed(){
        return false;
    }

    @Override
    public String getFirmwareVersion() {
        String firmwareVersion = "";
        // Same pattern in every getter below: the null checks keep the "" default, so a missing
        // intent or a missing extra never yields null.
        if (getIntent() !=null && getIntent().getStringExtra("firmware") != null){
            firmwareVersion = getIntent().getStringExtra("firmware");
        }
        return firmwareVersion;
    }

    @Override
    public String getNASModel() {
        String nasModel = "";
        if (getIntent() !=null && getIntent().getStringExtra("nasModel") != null){
            nasModel = getIntent().getStringExtra("nasModel");
        }
        return nasModel;
    }

    @Override
    public String getNASDisplay() {
        String nasDisPlay = "";
        if (getIntent() !=null && getIntent().getStringExtra("nasDisplay") != null){
            nasDisPlay = getIntent().getStringExtra("nasDisplay");
        }
        return nasDisPlay;
    }

    @Override
    public String getStationName(){
        String stationName = "";
        if (getIntent() !=null && getIntent().getStringExtra("stationName") != null){
            stationName = getIntent().getStringExtra("stationName");
        }
        return stationName;
    }

    @Override
    public String getStationVersion(){
        String stationVersion = "";
        if (getIntent() !=null && getIntent().getStringExtra("stationVersion") != null){
            stationVersion = getIntent().getStringExtra("stationVersion");
        }
        return stationVersion;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are static flags in CommonResource: the screen closes only when the user
        // came from the Chromecast notification and the main page has not been destroyed.
        if(CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION&&!CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code or result code finishes the activity.
        finish();
    }
}
