/*
 * Fills the hooks of the base folder-list fragment, which lists the NAS share folders and lets the
 * user pick the ones used as MMC source folders. init gets the server and API the same way the
 * create fragment does, but keeps the controller built at construction. getShareFolderList fetches
 * the folders on a worker thread, rebuilds the base's shareFolderList and then signals
 * mUpdateListHandler. setMMCContent sends the chosen folders' paths on a worker thread and reports
 * 1 or 0 to mclosePageHandler. The create action opens CreateShareFolderActivity for the same
 * server, and cancel() flags the single mControl shared by all requests.
 */
package com.zendavel.qvideo.login.mmc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSShareFolderInfo;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.lanmetro.base.ui.activity.mmc.QBU_ListFolderFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ListFolderFragment extends QBU_ListFolderFragment {

    private QCL_Server currentServer = null;
    private Activity mActivity = null;

    private VideoStationAPI mVideoStationAPI = null;
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    @Override
    protected boolean getShareFolderList() {
        // Returns true at once, and the list arrives later through mUpdateListHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mVideoStationAPI != null) {
                    try {
                        mControl.reset();
                        List<VSShareFolderInfo.dataItem> mmcShareFolder = mVideoStationAPI.getMMCShareFolder(mControl);

                        // The list is emptied only after the fetch returns, so a fetch that throws
                        // leaves the previous entries in place, while a null or empty result
                        // leaves the list empty.
                        if (shareFolderList != null) {
                            shareFolderList.clear();
                        } else {
                            shareFolderList = new ArrayList<>();
                        }

                        if (mmcShareFolder != null && mmcShareFolder.size() > 0) {
                            for (VSShareFolderInfo.dataItem item : mmcShareFolder) {
                                // Each fetched item becomes one ShareFolder built from its
                                // cPictureTitle and prefix, in the order the API returned them.
                                shareFolderList.add(new ShareFolder(item.FileItem.cPictureTitle,item.FileItem.prefix));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Signalled on every path, including a missing API or a failed fetch, so the list
                // view always refreshes.
                mUpdateListHandler.sendEmptyMessage(0);
            }
        }).start();

        return true;
    }

    @Override
    protected ShareFolderStyle getShareFolderStyle(){
        return ShareFolderStyle.STYLE_2;
    }

    @Override
    protected boolean setMMCContent(final List<ShareFolder> shareFolder) {

        Thread setMMCContent = new Thread(new Runnable() {
            @Override
            public void run() {
                // 1 = success, 0 = failure
                int resutl=0;
                // A null or empty selection, or a missing API, makes no request and reports 0.
                if(mVideoStationAPI != null && shareFolder!=null && shareFolder.size() != 0) {
                    try {
                        // Only each selected folder's path is sent, in selection order.
                        ArrayList<String> selectFolderList = new ArrayList<>();
                        for (ShareFolder folder:shareFolder){
                            selectFolderList.add(folder.path);
                        }

                        mControl.reset();
                        // Related info is refreshed only after the source is set successfully, and
                        // its outcome is not checked: if setting succeeds and the refresh throws,
                        // the catch leaves resutl at 1, so the page still gets 1.
                        if(mVideoStationAPI.setMMCStationSource(selectFolderList, mControl)){
                            resutl=1;
                            mVideoStationAPI.updateMMCRelatedInfo(mControl);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Logs true when resutl is 1 and false when it is 0.
                DebugLog.log("0618 setMMCContent result: " + (resutl != 0));
                Message closePageMessage = Message.obtain();
                closePageMessage.what = resutl;
                mclosePageHandler.sendMessage(closePageMessage);
            }
        });
        setMMCContent.start();

        return true;
    }

    @Override
    protected boolean gotoCreateShareFolderPage(){
        try{
            // The server goes under the same "server" extra key that the fragments' init reads it
            // from.
            Intent intent = new Intent();
            intent.putExtra("server", currentServer);
            intent.setClass(mActivity, CreateShareFolderActivity.class);
            // 0x700 is request code 1792.
            startActivityForResult(intent, 0x700);
        }catch(Exception e) {
            e.printStackTrace();
        }

        // Returns true even when starting the activity threw, since the exception is only printed.
        return true;
    }

    @Override
    protected void cancel() {
        if(mControl != null) {
            mControl.setCancel();
        }
    }

    @Override
    protected int getAppSelectNormalIcon() {
        return R.drawable.ic_qvideo_ic_select_off;
    }

    @Override
    protected int getAppSelectedIcon() {
        return R.drawable.ic_qvideo_ic_select_on;
    }

    @Override
    protected Drawable getFABBgDrawable(){
        // Both drawable hooks return null, so this fragment provides no drawable of its own here.
        return null;
    }

    @Override
    protected Drawable getFolderDrawable(){
        return null;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Unlike CreateShareFolderFragment, init does not replace mControl, so a cancel made
        // earlier stays until the next request calls reset().
        mActivity = getActivity();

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

        // An existing API is kept, and the shared one from CommonResource is preferred over
        // building one for currentServer.
        if(mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();

            if(null == mVideoStationAPI) {
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            }
        }
        return super.init(rootView);
    }
}
