package org.talraren.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zendavel.qvideo.LocalFolderBaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;

import java.util.ArrayList;

/**
 * The local folder screen: DownloadFolderFragment in the path mode of the "MODE" extra (0 upload
 * from the download folder, 1 browse the download folder, 4 a device folder, see
 * DownloadFolderFragment.PATH_*).
 */
public class FileManagerActivity extends LocalFolderBaseActivity implements FragmentCallback {
    private DownloadFolderFragment mFragment;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        selServer = getIntent().getParcelableExtra("server");
        getSupportActionBar().setTitle(R.string.download_folder);
        mFragment = new DownloadFolderFragment();
        Bundle args = new Bundle();
        args.putInt("MODE", getIntent().getIntExtra("MODE", DownloadFolderFragment.PATH_QFILE_BROWSE_DOWNLOAD_FOLDER));
        args.putParcelable("server", selServer);
        mFragment.setArguments(args);
        replaceFragmentToMainContainer(mFragment);
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        return mFragment != null && mFragment.processBackPressed();
    }

    // The fragment shows its own scan progress, and the folder list has no pages, filters,
    // collections or remote items: nothing to do for these.
    public void onDataStart() {}
    public void onDataComplete() {}
    public void onItemSelected(int position) {}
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
