package com.zendavel.qvideo.activity.upload;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.folderview.FolderViewFragment;
import com.zendavel.qvideo.fragment.folderview.FolderViewRootFragment;
import com.zendavel.qvideo.util.FolderViewFragmentCallback;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;

import java.util.ArrayList;

/**
 * Picks the NAS folder an upload goes to: the folder view in its upload-destination mode, whose
 * confirm item returns the folder shown as the "uploadDestPath" extra.
 */
public class VideoUploadDestFolderActivity extends BaseActivity implements FragmentCallback, FolderViewFragmentCallback {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        selServer = getIntent().getParcelableExtra("server");
        replaceFragmentToMainContainer(withServer(new FolderViewRootFragment(false, true)));
        return true;
    }

    @Override
    public void onEnterFolder() {
        addFragmentToMainContainer(withServer(new FolderViewFragment(true, true)), true);
    }

    /** The folder pages read the NAS they list from their "server" argument. */
    private Fragment withServer(Fragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable("server", selServer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onJumpToSelectFolder(int selectItemSize) {
        for (int i = 0; i < selectItemSize; i++)
            popFragmentBackStackFromParentFragment(mMainFrameFragment);
    }

    // The picker lists folders only: the list callbacks have nothing to do here.
    public void onItemSelected(int position) {}
    public void onDataStart() {}
    public void onDataComplete() {}
    public void onNextPageStart() {}
    public void onNextPageComplete() {}
    public void onFilter(int filterType) {}
    public void onSearch(int type) {}
    public void onSearch(Bundle parms) {}
    public void enterCollection(Bundle b) {}
    public void enterTVshowList(Bundle b) {}
    public void onGetNextPage() {}
    public void onDeleteComplete() {}
    public void onVideoPlayback(Activity activity, VideoEntry videoEntry, VideoInfo videoInfo, Bundle parms, int mode, int targetIndex) {}
    public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> entries) {}
    public void onDisplayVideoDetailInfo(Bundle parms) {}
    public void onCreateViewModeDialog() {}
    public void onAddCollectionFinish(Message message) {}
    public void downloadVideoItem(ArrayList<VideoEntry> listVideo) {}
    public void uploadVideoItem() {}
}
