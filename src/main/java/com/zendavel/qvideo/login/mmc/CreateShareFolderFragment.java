/*
 * Fills the hooks of the base share-folder creation fragment using VideoStationAPI. init reads the
 * server from the "server" extra of an Intent stored under the argument key "Intent", then reuses
 * the shared API from CommonResource or builds one for that server. Creating a folder runs on a
 * worker thread and reports 1 for success or 0 for failure to the base's mclosePageHandler, while
 * listing volumes runs on the calling thread. Every request goes through mControl, which each
 * request resets first and which cancel() flags.
 */
package com.zendavel.qvideo.login.mmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.lanmetro.base.ui.activity.mmc.QBU_CreateShareFolderFragment;
import com.lanmetro.base.ui.activity.mmc.QBU_UserHomeFolderVolumePoolItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class CreateShareFolderFragment extends QBU_CreateShareFolderFragment {

    private QCL_Server currentServer = null;
    private Activity mActivity = null;

    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Replaced by a fresh controller in init, so a cancel made before init does not carry over.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    @Override
    protected void cancel() {
        if(mControl != null) {
            mControl.setCancel();
        }
    }

    @Override
    protected String getUplpadFileDisplayInfo() {
        return getResources().getString(R.string.str_videos_upload);
    }

    @Override
    protected boolean createShareFolder(final String folderName, final QBU_UserHomeFolderVolumePoolItem volume) {

        // The request runs off the calling thread, and its outcome travels back only through the
        // message sent at the end.
        Thread createShareFolder = new Thread(new Runnable() {
            @Override
            public void run() {
                // 1 = success, 0 = failure
                int resutl=0;
                // With no API or an empty folder name, no request is made and a failure result of
                // 0 is reported.
                if(mVideoStationAPI != null && !TextUtils.isEmpty(folderName)) {
                    try {
                        mControl.reset();
                        // The chosen item decides which id is sent: a volume sends volumeValue
                        // with the flag true, and a pool sends poolID with the flag false.
                        if(mVideoStationAPI.createShareFolder(folderName, volume.isVolume(), volume.isVolume()?volume.volumeValue:volume.poolID, mControl)){
                            resutl=1;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent on every path, including an exception, so the page always receives a result
                // code.
                Message closePageMessage = Message.obtain();
                closePageMessage.what = resutl;
                mclosePageHandler.sendMessage(closePageMessage);
            }
        });
        createShareFolder.start();

        // Returns false at once, before the request has finished.
        return false;
    }

    @Override
    protected List<QBU_UserHomeFolderVolumePoolItem> getDiskVolumeList() {
        // Returns null both when no API exists and when the request throws.
        if(mVideoStationAPI == null) {
            return null;
        }else {
            try {
                mControl.reset();
                return mVideoStationAPI.getDiskVolumeList(mControl);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mActivity = getActivity();
        // A new controller for each init means a cancel from an earlier use does not stop new
        // requests.
        mControl = new QtsHttpCancelController();

        Bundle arguments = getArguments();
        Intent intent = null;
        if (arguments == null) {
            intent = null;
        } else {
            intent = arguments.getParcelable("Intent");
        }

        if(intent != null){
            currentServer = intent.getParcelableExtra("server");
        }

        // An API that already exists is kept across repeated init calls, and CommonResource's
        // shared instance is preferred over building a new one.
        if(mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
            if(null == mVideoStationAPI) {
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            }
        }
        // The base init runs last, after the server and API fields are set.
        return super.init(rootView);
    }


    @Override
    protected CreateShareFolderStyle getCreateShareFolderStyle(){
        return CreateShareFolderStyle.STYLE_2;
    }
}
