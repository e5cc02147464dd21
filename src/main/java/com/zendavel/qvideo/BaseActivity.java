package com.zendavel.qvideo;

import android.app.Activity;
import android.os.Bundle;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * The app's toolbar activity: the server, session and API state its screens share (as in
 * MainVideoActivityWithCommon); the server is the one the starting intent names ("server"), if any.
 * A screen builds its page in initMainFrameControl.
 */
public class BaseActivity extends QBU_Toolbar {
    protected QCL_Server selServer = null;
    protected QCL_Session mSession = null;
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected VideoStationAPI mVideoStationAPI = null;
    protected Thread mProcessThread = null;
    protected XMLVideoListData videoData = new XMLVideoListData();
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    protected DownloadService mDownloadService = null;
    protected ChromeCastManager mCastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mCastManager = UILApplication.getCastManager(this);
        selServer = getIntent().getParcelableExtra("server");
        mVideoStationAPI = CommonResource.getVideoStationAPI();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    /** The content hosts' callbacks a screen without a player or filter leaves as they are. */
    public void onFilter(int filterType) {}
    public void onSearch(Bundle parms) {}
    public void enterTVshowList(Bundle b) {}
    public void onVideoPlayback(Activity activity, VideoEntry videoEntry, VideoInfo videoInfo, Bundle parms, int mode, int targetIndex) {}

    protected void checkServiceStatus() {
        if ((mDownloadService = CommonResource.getDownloadService()) == null) {
            CommonResource.startDownloadService(this);
            mDownloadService = CommonResource.getDownloadService();
        }
    }
}
