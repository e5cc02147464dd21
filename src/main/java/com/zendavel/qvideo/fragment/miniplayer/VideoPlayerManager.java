/*
 * Process-wide singleton that forwards playlist and transport requests to the MiniPlayerFragment
 * registered through setMiniPlayerFragment. initialize must run first: the first call creates the
 * instance, and later calls return it and ignore their Activity argument. getInstance returns null
 * before initialize and after deInitialize. Every forwarding method does nothing, or returns -1, 0
 * or null, while no fragment is registered. It also keeps a cached play time, -1 until set, which
 * it only stores and logs.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoPlayerManager {

    private MiniPlayerFragment mMiniPlayerFragment;
    private static VideoPlayerManager sInstance;
    private Activity mActivity;
    private QCL_Server mServer;
    private long cachePlayTime = -1;
    public long getCachePlayTime() {
        Log.i("hk0621", "getCachePlayTime() :" + cachePlayTime);
        return cachePlayTime;
    }

    public void setCachePlayTime(long cachePlayTime) {
        Log.i("hk0621", "setCachePlayTime() :" + cachePlayTime);
        this.cachePlayTime = cachePlayTime;
    }

    private VideoPlayerManager(Activity activity) {
        this.mActivity = activity;

    }

    public static synchronized VideoPlayerManager initialize(Activity activity) {
        if (sInstance == null) {
            sInstance = new VideoPlayerManager(activity);
        }
        return sInstance;
    }

    /**
     * Only drops the static reference. The next initialize builds a new instance, which has no
     * fragment and a cached time of -1.
     */
    public static synchronized void deInitialize() {

        if (sInstance != null) {
            sInstance = null;
        }
    }

    public static synchronized VideoPlayerManager getInstance() {
        return sInstance;
    }

    public void setMiniPlayerFragment(MiniPlayerFragment miniPlayerFragment){
        mMiniPlayerFragment = miniPlayerFragment;
    }

    public void clearNowPlayingList(){
        DebugLog.log("[QNAP]---VideoPlayerManager clearNowPlayingList()");
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.clearPlaylist();//clear nowPlayingList, but don't clear localCachedList.
        }
    }


    public void clearLocalCachedList(){
        DebugLog.log("[QNAP]---VideoPlayerManager clearLoaclCachedList()");
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.clearLoaclCachedList();//only clear localCachedList
        }
    }


    public int getCurrentVideoIndex(){
        if(mMiniPlayerFragment != null){
            return mMiniPlayerFragment.getNowPlayingIndex();
        }
        return -1;
    }

    public long getCurrentPosition(){
        if(mMiniPlayerFragment != null){
            return mMiniPlayerFragment.getCurrentPosition();
        }
        return 0l;
    }

    public ArrayList<VideoEntry> getNowPlayingList(){
        if(mMiniPlayerFragment != null){
            return mMiniPlayerFragment.getNowPlayingList();
        }
        return null;
    }

    public ArrayList<VideoEntry> getLoaclCachedList(){
        if(mMiniPlayerFragment != null){
            return mMiniPlayerFragment.getLoaclCachedList();
        }
        return null;
    }

    public void stop() {
        if(mMiniPlayerFragment != null){
            mMiniPlayerFragment.stopPlayer();
        }
    }

    public void play() {
        if(mMiniPlayerFragment != null){
            mMiniPlayerFragment.playContent();
        }
    }

    /**
     * Null or empty input returns before any toast is shown.
     */
    public void addToNowPlayingList(ArrayList<VideoEntry> videoEntries, int playDefaultIndex, boolean needToast){
        if(videoEntries == null || videoEntries.size() ==0){
            return;
        }

        if(needToast && mActivity != null){
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getResources().getString(R.string.adding_to_now_playing_list), Toast.LENGTH_SHORT);
        }

        // Copying into a new list means later additions or removals in the caller's list do not
        // reach the fragment.
        ArrayList<VideoEntry> opList = new ArrayList<>();
        opList.addAll(videoEntries);

        // Without a registered fragment the toast may already have been shown, yet nothing is
        // added and only an error is logged.
        if(mMiniPlayerFragment != null){
            mMiniPlayerFragment.addPlayListItems(opList, playDefaultIndex);
        }else{
            DebugLog.logE("MiniPlayerFragment is null");
        }
    }
}
