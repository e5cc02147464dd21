/*
 * Hosts a VideoUploadListFragment, copying the launching intent's server, mode, folder path and
 * collection extras into the fragment's arguments and placing it in the main container. Key
 * presses reach the fragment first. The screen closes when the session manager is not initialised,
 * on the chromecast-notification condition, or when request 10 returns RESULT_OK.
 */
package com.zendavel.qvideo.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.fragment.upload.VideoUploadListFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;

public class VideoUploadListActivity extends BaseActivity {
    private VideoUploadListFragment mUploadFilesListFragment = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent data = getIntent();
        // The launching intent must carry an extras bundle for this read to work; a missing MODE
        // key reads as 0.
        int mode = data.getExtras().getInt("MODE");
        mUploadFilesListFragment = new VideoUploadListFragment();
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("server", data.getParcelableExtra("server"));
        requestBundle.putInt("MODE", mode);
        requestBundle.putString("folderPath", data.getStringExtra("folderPath"));
        requestBundle.putString("collectionId", data.getStringExtra("collectionId"));
        requestBundle.putString("collectionName", data.getStringExtra("collectionName"));
        // Missing collection user id and protection status both arrive in the fragment as 0.
        requestBundle.putInt("collectionUserId", data.getIntExtra("collectionUserId", 0));
        requestBundle.putInt("collectionProtectionStatus", data.getIntExtra("collectionProtectionStatus", 0));
        mUploadFilesListFragment.setArguments(requestBundle);
        replaceFragmentToMainContainer(mUploadFilesListFragment);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An uninitialised session manager ends the screen with result 0, which equals
        // RESULT_CANCELED.
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            setResult(0);
            finish();
        }
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mUploadFilesListFragment != null) {
            // The fragment gets the key first; a true return means it consumed the event, and the
            // activity's default handling, such as back, is skipped.
            boolean isKeyDownEvent = mUploadFilesListFragment.keyDownEvent(keyCode, event);
            if (isKeyDownEvent) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 finishing with RESULT_OK closes this screen; other codes and
        // results are ignored here.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
