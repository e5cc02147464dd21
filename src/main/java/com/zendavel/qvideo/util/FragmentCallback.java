/*
 * Declares the callbacks a host implements so a fragment can report selection, data and paging
 * progress, filter and search requests, playback, detail display, collection results and video
 * download or upload. onSearch is overloaded: one form takes an int type, the other a Bundle of
 * parameters.
 */
package com.zendavel.qvideo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;

import java.util.ArrayList;

public interface FragmentCallback {
    void onItemSelected(int position);
    void onDataStart();
    void onDataComplete();
    void onNextPageStart();
    void onNextPageComplete();
    void onFilter(int filterType);
    void onSearch(int type);
    void onSearch(final Bundle parms);
    void enterCollection(Bundle b);
    void enterTVshowList(Bundle b);
    void onGetNextPage();
    void onDeleteComplete();
    void onVideoPlayback(Activity activity, VideoEntry videoEntry, VideoInfo videoInfo, Bundle parms, int mode, int targetIndex);
    void onMiniPlayerDataRefresh(ArrayList<VideoEntry> entries);
    void onDisplayVideoDetailInfo(Bundle parms);
    void onCreateViewModeDialog();
    void onAddCollectionFinish(Message message);

    void downloadVideoItem(ArrayList<VideoEntry> listVideo);

    void uploadVideoItem();
}
