package com.zendavel.qvideo.fragment.miniplayer;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.multizone.MultiZoneUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Mini player that holds the playlist and selected index and sends playback to the output chosen
 * by mOutputMode (0 local, 1 Chromecast, 2-4 DLNA renderers), switching into 360 view through
 * mVRFragment.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {

    private boolean mListMode = false;
    public volatile int mSelectedIndex = 0;
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<VideoEntry>();
    private Menu mMenu = null;
    private VideoInfo mVideoInfo = null;
    private Bundle mBundle = null;
    private volatile int mMultizonePlayIndexFromClick = 0;
    protected boolean mActionViewFromQvideo = false;
    protected boolean mDisconnectChromecast = false;
    protected boolean mActionViewFromOtherApp = false;
    protected boolean switchFullPlayerMode = false;
    private boolean begin360NeedResumeDialog = false;
    protected MultiZoneManager mMultiZoneManager = null;
    protected VRFragment mVRFragment = null;
    protected long currentPlayPos = -1;
    private int mSpeedRadioSelectIdx= 3;
    private float mPlaySpeed = 1f;
    private int mDisplayAspectRatio= 0;
    protected boolean mIsClick360 = false;
    private Handler mVRHandler = new Handler();
    private VideoEntry mPrevVideoEntry;

    private boolean mIsIgnoreAskMXPlayerDlg = false;
    private boolean mIsPlayedErrorCaseToMXPlayer = false;

    private boolean mIsPlayedBackFromMX = false;


    /**
     * Hides the Chromecast route item when it may not show. Shows the output-device item with an
     * icon matching the current mode only when the manager allows it.
     */
    private void checkChromecastMultiZoneIcon(Menu menu) {
        DebugLog.log("[QNAP]---onPrepareOptionsMenu Check Multi-Zone status");
        if(!isCanShowChromecastIcon()){
            DebugLog.log("[QNAP]---MiniPlayerFragment chromecast invisible");
            if(menu.findItem(R.id.media_route_menu_item) != null) {
                menu.findItem(R.id.media_route_menu_item).setVisible(false);
            }
        }
        if(mMultiZoneManager.isCanShowDeviceOutputMenu()){
            menu.findItem(R.id.action_select_output_device).setVisible(true);
            outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
        } else {
            if(menu.findItem(R.id.action_select_output_device)!=null) {
                menu.findItem(R.id.action_select_output_device).setVisible(false);
            }
        }
    }

    /**
     * Does nothing until mMenu has been set.
     */
    private void outputModeIconChange(int outputMode){
        DebugLog.log("[QNAP]---outputModeIconChange outputMode:"+outputMode);
        if(mMenu!=null) {
            MenuItem item = mMenu.findItem(R.id.action_select_output_device);
            MultiZoneUtil.menuItemIconChange(item,outputMode,true);
        }
    }

    /**
     * True for local and Chromecast output. False for DLNA modes, and on TAS devices whatever the
     * mode.
     */
    private boolean isCanShowChromecastIcon(){
        boolean isCanshow = true;
        int outputMode = mMultiZoneManager.getRenderDeviceOutputMode();
        DebugLog.log("[QNAP]---BaseFragment isCanShowChromecastIcon:"+outputMode);
        // output modes 2, 3 and 4 are DLNA renderers
        if(outputMode == 2
                || outputMode == 3
                || outputMode == 4) {
            isCanshow = false;
        } else {
            if(QCL_BoxServerUtil.isTASDevice()) {
                isCanshow = false;
            }
        }
        return isCanshow;
    }

    public void showDateFilterMode(boolean isShow) {
        DebugLog.log("[QNAP]---showDateFilterMode isShow:"+ isShow);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayShowCustomEnabled(isShow);
    }

    /**
     * Defaults restored together: speed radio index 3 goes with speed 1f, aspect ratio 0.
     */
    private void resetPayerSetting(){
        //speed
        mSpeedRadioSelectIdx= 3;
        mPlaySpeed = 1f;
        //aspect ratio
        mDisplayAspectRatio= 0;
    }

    /**
     * Local state is reset before the host is told the player closed.
     */
    public void menuClosePlayer(){
        resetListModeValue();
        resetPayerSetting();
        if (mCallbacks != null) {
            mCallbacks.onPlayerClosed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.log("[QNAP]---MiniPlayerFragment onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.switch_mode:
                // The listener gets a null view, so it must not depend on its argument.
                viewModeOnClickListener.onClick(null);
                return true;
            case R.id.close_player_item:
                DebugLog.log("[QNAP]---onOptionsItemSelected show mini player");
                menuClosePlayer();
                return true;
            case R.id.action_select_360:
                // Marks the 360 switch as user-initiated. Moving to the next or previous item
                // clears it.
                mIsClick360 = true;
                actionMenu360view(false, true);
                return true;
            case R.id.action_select_cardboard:
                actionMenuCardboard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Screen and bar sizes change with the configuration, so the playlist height is
        // recomputed.
        updatePlayListHeight();

        if(isUseVLCPlayer() && mVLCPlayerFragment!= null && mVLCPlayerFragment.getPanelView() != null) {
            QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(mActivity, (ViewGroup)mVLCPlayerFragment.getPanelView());
            mVLCPlayerFragment.getPanelView().requestLayout();
        } else if(isUseNativePlayer() && mNativePlayerFragment!=null){
            mNativePlayerFragment.updateControlBarPos();
        }
    }

    public boolean isClick360() {
        return mIsClick360;
    }

    /**
     * Toggles mIs360Mode. Leaving 360 saves the position (or 0), removes the VR player, rebuilds
     * the normal player and stops the HLS keep-alive. Entering either posts beginVR, or captures
     * the current position and posts updateVR, each after 300 ms.
     */
    private void actionMenu360view(boolean begin360, boolean keepPosition) {
        try {
            if(mIs360Mode) {
                // Entry and tid are read before removeVideoPlayer() tears down the VR fragment.
                VideoEntry videoentry = this.mVRFragment.currentFile;
                // tid > 0 means the 360 play using hls
                long tid = this.mVRFragment.getHlsTid(false);
                if(keepPosition) {
                    currentPlayPos = this.mVRFragment.getCurrentPos();
                }
                else {
                    currentPlayPos = 0;
                }
                removeVideoPlayer();

                checkPlayerFragmentStatus();

                mActivity.invalidateOptionsMenu();

                // Stop 360 alive when on event of leave the mode
                if( tid > 0) {
                    // The HLS stop is an HTTP call, so it runs off the main thread. Failures are
                    // only printed and never reach the UI.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoStationAPI api = CommonResource.getVideoStationAPI();
                                if (api != null) {
                                    QtsHttpCancelController cancelController = new QtsHttpCancelController();
                                    api.stopHlsAlive(videoentry, tid, cancelController);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            } else if(begin360) {
                mVRHandler.postDelayed(beginVR, 300);
            } else {
                if(isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                    // Position including pending seek time, used as the starting point of the 360
                    // view.
                    currentPlayPos = mVLCPlayerFragment.getPlayTimeWithSeekTime();
                } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                    currentPlayPos = mNativePlayerFragment.getPlayTimeWithSeekTime();
                }
                mVRHandler.postDelayed(updateVR, 300);
            }

            // Flipped last, after either branch. If an exception is thrown earlier, the flag keeps
            // its old value.
            mIs360Mode = !mIs360Mode;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionMenuCardboard() {
        if(mVRFragment != null) {
            mVRFragment.enableCardBoard(true);
        }
    }

    public boolean is360Mode() {
        return mIs360Mode;
    }

    public void switchContent(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.miniplayer_videoframe, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Stops the current 360 item and steps the index back one. The position handed over is in
     * seconds, e.g. 95000 ms becomes 95.
     */
    public void playPreviousOn360Mode() {
        if(mVideoStreamingCtrl==null || mVRFragment==null)
            return;
        mIsClick360 = false;
        mPrevVideoEntry = mPlayListVideos.get( mSelectedIndex);
        long tid = mVRFragment.getHlsTid(false);
        if( tid > 0) {
            stopHls(mPrevVideoEntry, tid);
        }

        stopPlayer360Mode(mPrevVideoEntry, false, mVRFragment.getCurrentPos() / 1000);

        // The index is set first because the controller then reloads the current entry and content
        // from it, and mCurrentVideoEntry is read below.
        mSelectedIndex--;
        mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
        mVideoStreamingCtrl.updateCurrentVideoEntry();
        mVideoStreamingCtrl.updateContent();

        // A next item that is not 360 turns cardboard off, suppresses the resume dialog and leaves
        // 360 at position 0. Otherwise the VR fragment stays and is given the new item.
        if(!mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()) {
            if(mVRFragment.isCardBoardMode()) {
                mVRFragment.enableCardBoard(false);
            }
            mVideoStreamingCtrl.setIsResumePlayDialog(false);
            actionMenu360view(false, false);
        }
        else {
            setVRFragmentInfo();
        }
    }

    public void playNextOn360Mode(boolean isStartAtBegin) {
        if(mVideoStreamingCtrl ==null || mVRFragment==null) {
            return;
        }

        mIsClick360 = false;

        mPrevVideoEntry = mPlayListVideos.get( mSelectedIndex);
        long tid = mVRFragment.getHlsTid(false);
        if( tid > 0) {
            stopHls(mPrevVideoEntry, tid);
        }

        // Starting at the beginning stores position 0 with the flag set instead of the current
        // position.
        if(isStartAtBegin) {
            stopPlayer360Mode(mPrevVideoEntry, true, 0);
        } else {
            stopPlayer360Mode(mPrevVideoEntry, false, mVRFragment.getCurrentPos() / 1000);
        }

        mSelectedIndex++;
        mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
        mVideoStreamingCtrl.updateCurrentVideoEntry();
        mVideoStreamingCtrl.updateContent();

        if(!mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()) {
            if(mVRFragment.isCardBoardMode()) {
                mVRFragment.enableCardBoard(false);
            }
            mVideoStreamingCtrl.setIsResumePlayDialog(false);
            actionMenu360view(false, false);
        }
        else {
            setVRFragmentInfo();
        }
    }

    private void setVRFragmentInfo() {
        if (mVideoStreamingCtrl==null || mVRFragment==null) {
            return;
        }

        String playUrl = mVideoStreamingCtrl.getPlayUrl();

        if (playUrl.startsWith("http") || playUrl.startsWith("content:")) {
            mVRFragment.setVlcPos(0);
            mVRFragment.setUrlTimeOffset(-1);
        }
        else {
            playUrl = "file://" + playUrl;
            mVRFragment.setVlcPos(0);
            mVRFragment.setUrlTimeOffset(-1);
        }

        mVRFragment.setCurrentPlayIndex(mSelectedIndex);
        mVRFragment.setPlayPath(playUrl);

        mVRFragment.setPlayTitle(mVideoStreamingCtrl.mCurrentVideoEntry.getPictureTitle());
        mVRFragment.setFileData(mVideoStreamingCtrl.mCurrentVideoEntry);

        long duration = 0;
        // Duration is seconds as text, converted to ms: "125" gives 125000. An empty string leaves
        // 0.
        if (!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("")) {
            duration = Integer.parseInt(mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000;
        }

        mVRFragment.setVlcDuration(duration);

        mVRFragment.playVideo();
        updateMiniPlayerMediaTitle(mVideoStreamingCtrl.mCurrentVideoEntry.getPictureTitle());
    }

    /**
     * Closes list mode and hides the playlist panel. Player controls are only touched when output
     * is not Chromecast.
     */
    private void resetListModeValue() {
        mListMode = false;
        paddingToolBarLayout.setVisibility(View.GONE);
        // output mode 1 is Chromecast
        if (mOutputMode != 1) {
            if (isUseVLCPlayer() && mVLCPlayerFragment!=null) {
                mVLCPlayerFragment.showControlBarLayout(false);
                mVLCPlayerFragment.setListMode(mListMode);
                mVLCPlayerFragment.showOverlay();
            } else if (isUseNativePlayer() && mNativePlayerFragment!=null) {
                mNativePlayerFragment.showControlBarLayout(false);
                mNativePlayerFragment.setListMode(mListMode);
                mNativePlayerFragment.showOverlay();
            }
        }
    }

    /**
     * Sizes the playlist panel to fill the screen between the toolbar and the control bar, e.g.
     * 1920 - (168 + 72) - 200 = 1480 px, with its top margin equal to the toolbar offset. The
     * device name label gets the same top margin.
     */
    public void updatePlayListHeight() {
        int toolbarOffset = QCL_ScreenUtil.getActionBarHeight(mActivity) + QCL_ScreenUtil.getStatusBarHeight(mActivity);
        int ctrlHeight = 0;
        if(isUseVLCPlayer() && mVLCPlayerFragment!= null) {
            ctrlHeight = mVLCPlayerFragment.getControllBarHeight();
        } else if(isUseNativePlayer() && mNativePlayerFragment!= null) {
            ctrlHeight = mNativePlayerFragment.getControllBarHeight();
        }

        DebugLog.log("[QNAP]---showPlayListVideos() ctrl height:" + ctrlHeight);
        if (paddingToolBarLayout != null) {
            // Brought to the front so the panel draws over the video.
            paddingToolBarLayout.bringToFront();
            RelativeLayout.LayoutParams parem = (RelativeLayout.LayoutParams) paddingToolBarLayout.getLayoutParams();
            int vHeight = getScreenHeight() - toolbarOffset - ctrlHeight;
            if(parem.height != vHeight)
                parem.height = vHeight;
            parem.topMargin = toolbarOffset;
            if(mDeviceNameTextView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mDeviceNameTextView.getLayoutParams();
                p.topMargin = toolbarOffset;
                mDeviceNameTextView.setLayoutParams(p);
            }
            paddingToolBarLayout.setLayoutParams(parem);
            paddingToolBarLayout.requestLayout();
        }
    }

    /**
     * Returns 0 when mActivity is null.
     */
    protected int getScreenHeight() {
        if(mActivity!=null) {
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int vHeight = metrics.heightPixels;
            DebugLog.log("[QNAP]---BaseFragment vHeight:"+vHeight);
            return vHeight;
        }
        return 0;
    }

    /**
     * Loads a new playlist and resolves the output mode before playing. A null list returns with
     * nothing changed, and selectedIndex must be a valid index into playList because it is read
     * with get(). A connected Chromecast always forces mode 1. A stored mode 1 without a live
     * connection falls back to 0, and that 0 is written back to the manager so later reads agree.
     */
    public void setMediaContent(ArrayList<VideoEntry> playList, int selectedIndex, VideoInfo videoInfo,
                                QCL_Session session, QCL_Server server, Bundle bundle, int playMode, int streaming_player) {
        DebugLog.log("[QNAP]---setMediaContent mOutputMode:"+mOutputMode);
        if (playList == null)
            return;
        mPlayMode =playMode;

        mVideoStreamingCtrl.setIsResumePlayDialog(false);
        mIsIgnoreAskMXPlayerDlg = false;
        mIsPlayedErrorCaseToMXPlayer = false;
        resetPayerSetting();
        // output modes: 0 local, 1 Chromecast, 2-4 DLNA renderers
        if(mCastManager!= null && mCastManager.isConnected()) {
            mOutputMode = 1;
        } else {
            mOutputMode = mMultiZoneManager.getRenderDeviceOutputMode();
            if (mOutputMode == 1 && mCastManager != null
                    && !mCastManager.isConnected()) {
                mMultiZoneManager.setRenderDeviceOutputMode(0);
                mOutputMode = 0;
            }
        }
        if(playList.get(selectedIndex)!=null
                && playList.get(selectedIndex).isProjectionType()) {
            begin360NeedResumeDialog = true;
        }

        // Play mode 3 with main-page mode 1 appends to the queue of the active output, refreshes
        // mPlayListVideos from the now-playing list and returns without starting playback. With
        // main-page mode 0 it only marks the list to be added and falls through to normal
        // playback.
        if(mPlayMode == 3
                && CommonResource.MAIN_PAGE_PLAYER_MODE == 0) {

            if(mOutputMode == 0) {
                mVideoStreamingCtrl.setIsResumePlayDialog(true);
            }

            mIsStartAddPlaylist = true;
        } else if (mPlayMode == 3 && CommonResource.MAIN_PAGE_PLAYER_MODE == 1) {
            if(mOutputMode == 0) {
                mVideoStreamingCtrl.addPlayListItems(playList);
                addLocalCachedList(playList);

            } else if(mOutputMode == 2
                    || mOutputMode == 3
                    || mOutputMode == 4){
                mDmcController.addPlayListItems(playList);
            } else if(mOutputMode == 1){
                mChromecastController.addPlayListItems(playList);
            }

            mPlayListVideos = getNowPlayingList();
            return;
        }

        // For Chromecast in play modes 4 or 1, the load is refused with a toast when no item in
        // the list has a format that passes.
        if(mOutputMode == 1 && (mPlayMode == 4 || mPlayMode == 1)) {
            if(!mChromecastController.checkAtLeastOneFormatPass(playList)){
                Toast.makeText(mActivity, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
                return;
            }
        }
            if(mOutputMode == 0 && CommonResource.MAIN_PAGE_PLAYER_MODE == 1 && mPlayMode != 3) {
                mVideoStreamingCtrl.setIsResumePlayDialog(true);
                ((MainVideoActivityWithCommon) mActivity).changeMiniPlayerSize(0);
            } else if (mOutputMode == 0 && mPlayMode != 3 && mVideoStreamingCtrl.getPlayList().size() == 0) {
                mVideoStreamingCtrl.setIsResumePlayDialog(true);
            }

        this.mStreamingPlayer = streaming_player;
        mStreamingPlayerSelectPlayer = mStreamingPlayer;
        DebugLog.log("1001 setMediaContent mStreamingPlayerSelectPlayer :"+mStreamingPlayerSelectPlayer);

        this.mIsPlayedBackFromMX = false;
        mVideoStreamingCtrl.setIsPlayedBackFromMX(this.mIsPlayedBackFromMX);
        mIs360Mode = false;
        mIsClick360 = false;
        mVideoStreamingCtrl.clearPreviousMediaUrl();

        // A fresh list, so later changes to the caller's list do not alter the playlist held here;
        // the VideoEntry objects themselves are shared.
        mPlayListVideos = new ArrayList<VideoEntry>();
        mPlayListVideos.addAll(playList);
        mSelectedIndex = selectedIndex;
        mMultizonePlayIndexFromClick=mSelectedIndex;
        mVideoInfo = videoInfo;
        mSession = session;
        mServer = server;
        if (mServer != null) {
            mServerId = server.getUniqueID();
        }
        mBundle = bundle;
        // A missing bundle clears all three launch flags rather than keeping values from the
        // previous call.
        if (mBundle != null) {
            mActionViewFromQvideo = mBundle.getBoolean("actionViewfromQvideo", false);
            mDisconnectChromecast = mBundle.getBoolean("disconnectChromecast", false);
            mActionViewFromOtherApp = mBundle.getBoolean("actionViewFromOtherApp", false);
        } else {
            mActionViewFromQvideo = false;
            mDisconnectChromecast = false;
            mActionViewFromOtherApp = false;
        }
        mContentType = 0;

        switchFullPlayerMode = true;
        checkPlayerFragmentStatus();
        mActivity.invalidateOptionsMenu();

    }

    /**
     * Loads local files. A DLNA output (anything but 0 or 1) first asks the user. Confirming
     * switches to local output and continues. Cancelling does nothing, so the content is not
     * loaded. Local and Chromecast go straight on.
     */
    public void setLocalMediaContent(final ArrayList<VideoEntry> videoList, final int index,
                                     QCL_Session session, QCL_Server server, final Bundle bundle, int playMode, int streaming_player) {
        DebugLog.log("[QNAP]---setLocalMediaContent mOutputMode:"+mOutputMode);

        mPlayMode = playMode;
        mStreamingPlayer = streaming_player;
        mStreamingPlayerSelectPlayer = mStreamingPlayer;
        DebugLog.log("1001 setLocalMediaContent mStreamingPlayerSelectPlayer :"+mStreamingPlayerSelectPlayer);
        mVideoStreamingCtrl.setIsResumePlayDialog(false);
        mIsPlayedBackFromMX = false;
        mVideoStreamingCtrl.setIsPlayedBackFromMX(this.mIsPlayedBackFromMX);
        mIsIgnoreAskMXPlayerDlg = false;
        mIsPlayedErrorCaseToMXPlayer = false;
        resetPayerSetting();

        // if multi zone selected remote device, will display pop up dialog
        // to confirm change to play to local.
        if(mOutputMode != 0 && mOutputMode != 1) {
            VideoPlayBackUtil.showCannotPlayLocalFileWithMultizone_PlayAtLocal(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The queue is cleared and the output set to local before the content is
                    // posted, so playback starts on the device.
                    VideoPlayerManager.getInstance().clearNowPlayingList();
                    mOutputMode = 0;
                    mMultiZoneManager.setRenderDeviceOutputMode(0);
                    mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                    mMultiZoneManager.setOutputDeviceInfo(null);
                    updateActionbarIcon();
                    setLocalMediaContent_POST(videoList, index, mSession, mServer, bundle);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            setLocalMediaContent_POST(videoList, index, mSession, mServer, bundle);
        }
    }

}
