/*
 * Shows the upload settings fragment under the upload title and hands it the launching intent's
 * full extras bundle, with the server put back in. When the session manager is not initialised, a
 * warning dialog appears and its button closes the screen. The screen also closes on the
 * chromecast-notification condition.
 */
package com.zendavel.qvideo.activity.upload;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.fragment.upload.VideoUploadSettingFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;

public class VideoUploadSettingActivity extends BaseActivity {
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Kept in the inherited selServer field and also put back into the fragment's arguments
        // below.
        selServer = getIntent().getParcelableExtra("server");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.upload);
        Fragment uploadSettingFragment = new VideoUploadSettingFragment();
        // The intent's own extras bundle is reused as the arguments, so every extra the caller
        // passed reaches the fragment; the intent must carry extras for putParcelable to have a
        // bundle to write into.
        Bundle requestBundle = getIntent().getExtras();
        requestBundle.putParcelable("server", selServer);
        uploadSettingFragment.setArguments(requestBundle);
        replaceFragmentToMainContainer(uploadSettingFragment);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            // Closing waits until the user presses the dialog button, whose listener calls
            // finish().
            QBU_DialogManagerV2.showAlertDialog3(this, getResources().getString(R.string.warning), getResources().getString(R.string.str_there_was_an_error_loading_the_current_folder), -1, false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, null, null, true, false);
        }
        // Closes when the chromecast-notification flag is set while the main page has not been
        // destroyed.
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }

    /**
     * Container and layout ids that the BaseActivity hooks use for this screen's content.
     */
    @Override
    protected int getIdMainContainerView() {
        return R.id.content_frame;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_upload_settings;
    }
}
