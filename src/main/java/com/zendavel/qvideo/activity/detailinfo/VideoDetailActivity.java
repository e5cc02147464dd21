package com.zendavel.qvideo.activity.detailinfo;

import android.os.Bundle;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.detailinfo.FileDetailInfoFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;

/**
 * Shows the detail info of the video set by setVideoItem on the server of the "server" extra;
 * "editAuthority" lets it be edited.
 */
public class VideoDetailActivity extends BaseActivity {

    private static VideoEntry videoItem = null;

    public static void setVideoItem(VideoEntry entry) {
        videoItem = entry;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        selServer = getIntent().getParcelableExtra("server");
        final boolean editAuthority = getIntent().getBooleanExtra("editAuthority", false);
        mProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            replaceFragmentToMainContainer(new FileDetailInfoFragment(selServer, mSession, videoItem, editAuthority));
                    }
                });
            }
        });
        mProcessThread.start();
        return true;
    }
}
