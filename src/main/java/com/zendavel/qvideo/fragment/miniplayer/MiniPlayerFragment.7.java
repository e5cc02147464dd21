package com.zendavel.qvideo.fragment.miniplayer;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Hosts the playing video and switches it between full-screen and a small bottom player.
 * mOutputMode 0 plays on this device; 1 is driven through mChromecastController; 2, 3 and 4
 * through mDmcController.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {

    private boolean INIT_REGISTER = false;
    private boolean mListMode = false;
    private boolean isExpand = true; // Initial state is full mode
    private VideoEntry mPrevVideoEntry;
    protected VideoEntry mCurrentVideoEntry;
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<>();
    public volatile int mSelectedIndex = 0;
    private boolean isRemoved = false;
    protected boolean switchFullPlayerMode = false;

    private boolean isDoLogout = false;
    protected VRFragment mVRFragment = null;
    private Thread mHlsStopThread;
    private final Handler mUpdateMiniProgressHandler = new UpdateMiniProgressHandler(this);
    private Handler mChromecastHandlerCallback = new ChromecastHandlerCallback(this);

    /**
     * Refreshes the cover image shown while output goes to another device. Mode 0 hides it and
     * clears any art left on the player's image. With no current entry, remote modes leave the
     * image untouched. A null controller counts as a non-empty playlist, so art is still loaded.
     */
    private void updateMultizoneImg() {
        if (mOutputMode == 0) {
            if (null != mMultizoneImg) {
                mMultizoneImg.setVisibility(View.GONE);
            }
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                if (mVLCPlayerFragment.getMultiZoneImg() != null) {
                    mVLCPlayerFragment.getMultiZoneImg().setImageResource(0);
                    mVLCPlayerFragment.getMultiZoneImg().setBackgroundResource(0);
                }
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if (mNativePlayerFragment.getMultiZoneImg() != null) {
                    mNativePlayerFragment.getMultiZoneImg().setImageResource(0);
                    mNativePlayerFragment.getMultiZoneImg().setBackgroundResource(0);
                }
            }
            return;
        }

        if (null != mCurrentVideoEntry) {
            // Art is shown only while the controller still has something queued. An empty playlist
            // falls back to the default background.
            if (mOutputMode == 4 || mOutputMode == 3 || mOutputMode == 2) {
                if (mDmcController != null && mDmcController.getPlayList().size() == 0) {
                    setMultizoneImg(false);
                } else {
                    setMultizoneImg(true);
                }
                return;
            }
            if (mOutputMode == 1) {
                if (mChromecastController != null && mChromecastController.getPlayList().size() == 0) {
                    setMultizoneImg(false);
                } else {
                    setMultizoneImg(true);
                }
                return;
            }
        }
    }

    /**
     * Loads the current entry's art into the shared image and into the image of whichever player
     * is active, VLC taking precedence over native. Callers with isNeedSet true must have checked
     * that mCurrentVideoEntry is non-null. Local files get art only in mode 1; other modes leave
     * the image as it was.
     */
    private void setMultizoneImg(boolean isNeedSet) {
        try {
            if (!isNeedSet) {
                if (null != mMultizoneImg) {
                    mMultizoneImg.setImageResource(0);
                    mMultizoneImg.setBackgroundResource(R.drawable.playback_bg_default_r);
                }
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    if (mVLCPlayerFragment.getMultiZoneImg() != null) {
                        mVLCPlayerFragment.getMultiZoneImg().setImageResource(0);
                        mVLCPlayerFragment.getMultiZoneImg().setBackgroundResource(R.drawable.playback_bg_default_r);
                    }
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    if (mNativePlayerFragment.getMultiZoneImg() != null) {
                        mNativePlayerFragment.getMultiZoneImg().setImageResource(0);
                        mNativePlayerFragment.getMultiZoneImg().setBackgroundResource(R.drawable.playback_bg_default_r);
                    }
                }
                // Every reset to the default background also posts what=2 to the progress handler.
                Message msg = Message.obtain();
                msg.what = 2;
                mUpdateMiniProgressHandler.sendMessage(msg);
                return;
            }

            if (null != mMultizoneImg) {
                mMultizoneImg.setVisibility(View.VISIBLE);
                if (!mCurrentVideoEntry.isLocalFile()) {
                    // The server is set on the loader right before each load so the load uses this
                    // fragment's server.
                    VideoImageLoader.setServer(mServer);
                    VideoImageLoader.imageLoaderSet(mCurrentVideoEntry,
                            mSession,
                            mCurrentVideoEntry.getMediaId(),
                            mMultizoneImg,
                            null,
                            null,
                            R.drawable.playback_bg_default_r,
                            mCurrentVideoEntry.getFilename(),
                            String.valueOf(mCurrentVideoEntry.getDateModified()),
                            false);
                } else {
                    if (mOutputMode == 1) {
                        VideoImageLoader.imageLoaderChromecastLocal(mCurrentVideoEntry, mMultizoneImg);
                    }
                }
            }
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                if (mVLCPlayerFragment.getMultiZoneImg() != null) {
                    // Drops the default background that the empty-playlist path may have set
                    // before new art is loaded.
                    mVLCPlayerFragment.getMultiZoneImg().setBackgroundResource(0);
                    if (!mCurrentVideoEntry.isLocalFile()) {
                        VideoImageLoader.setServer(mServer);
                        VideoImageLoader.imageLoaderSet(mCurrentVideoEntry,
                                mSession,
                                mCurrentVideoEntry.getMediaId(),
                                mVLCPlayerFragment.getMultiZoneImg(),
                                null,
                                null,
                                R.drawable.playback_bg_default_r,
                                mCurrentVideoEntry.getFilename(),
                                String.valueOf(mCurrentVideoEntry.getDateModified()),
                                false);
                        return;
                    } else {
                        if (mOutputMode == 1) {
                            VideoImageLoader.imageLoaderChromecastLocal(mCurrentVideoEntry, mVLCPlayerFragment.getMultiZoneImg());
                            return;
                        }
                    }
                }
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if (mNativePlayerFragment.getMultiZoneImg() != null) {
                    mNativePlayerFragment.getMultiZoneImg().setBackgroundResource(0);
                    if (!mCurrentVideoEntry.isLocalFile()) {
                        VideoImageLoader.setServer(mServer);
                        VideoImageLoader.imageLoaderSet(mCurrentVideoEntry,
                                mSession,
                                mCurrentVideoEntry.getMediaId(),
                                mNativePlayerFragment.getMultiZoneImg(),
                                null,
                                null,
                                R.drawable.playback_bg_default_r,
                                mCurrentVideoEntry.getFilename(),
                                String.valueOf(mCurrentVideoEntry.getDateModified()),
                                false);
                        return;
                    } else {
                        if (mOutputMode == 1) {
                            VideoImageLoader.imageLoaderChromecastLocal(mCurrentVideoEntry, mNativePlayerFragment.getMultiZoneImg());
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves the player's image on the default background. The shared
            // mMultizoneImg is not reset here.
            DebugLog.log(e);
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                if (mVLCPlayerFragment.getMultiZoneImg() != null) {
                    mVLCPlayerFragment.getMultiZoneImg().setImageResource(0);
                    mVLCPlayerFragment.getMultiZoneImg().setBackgroundResource(R.drawable.playback_bg_default_r);
                }
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if (mNativePlayerFragment.getMultiZoneImg() != null) {
                    mNativePlayerFragment.getMultiZoneImg().setImageResource(0);
                    mNativePlayerFragment.getMultiZoneImg().setBackgroundResource(R.drawable.playback_bg_default_r);
                }
            }
        }
    }

    public void setMiniPlayerListener(BaseMiniPlayerFragment.MiniPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Collapses only when currently expanded, so repeated calls do not rerun expand(false).
     */
    public void minimize() {
        paddingToolBarLayout.setVisibility(View.GONE);
        mListMode = false;
        if (isExpand) {
            isExpand = !isExpand;
            expand(isExpand);
        }
    }

    public void updateMiniPlayerPausePlay() {
        int status = getNowPlayingStatus();
        // Status 1 or 3 shows the play icon and 2 the pause icon. Any other status leaves the
        // button as it is.
        if (status == 3 || status == 1) {
            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
        } else if (status == 2) {
            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
        }
    }

    public void updateMiniPlayProgressBar(boolean isMini) {
        if (null != mProgressBar) {
            // Pending what=0 updates are dropped first, so repeated calls never stack them. Hiding
            // the bar also cancels any pending update.
            mUpdateMiniProgressHandler.removeMessages(0);
            if (isMini) {
                mProgressBar.setVisibility(View.VISIBLE);
                Message msg = Message.obtain();
                msg.what = 0;
                mUpdateMiniProgressHandler.sendMessage(msg);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateMiniPlayerView() {
        try {
            if (mActivity != null && mActivity.getResources() != null && mActivity.getResources().getConfiguration() != null) {
                boolean isPort = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // Tablets always take the landscape layout, even when held upright.
                if (isPort) {
                    isPort = !QCL_AndroidDevice.isTablet(mActivity);
                }
                if (mTextViewTitle != null) {
                    mTextViewTitle.setVisibility(isPort ? View.VISIBLE : View.GONE);
                }
                if (mTextViewTitleLand != null) {
                    // INVISIBLE rather than GONE keeps the landscape title's space reserved in
                    // portrait.
                    mTextViewTitleLand.setVisibility(isPort ? View.INVISIBLE : View.VISIBLE);
                }
                // If the divider is missing, the control panel margins are skipped as well.
                if (mDividerLine != null) {
                    if (isPort) {
                        Utils.setMargins(mActivity, mDividerLine, 5, 5, 5, 5);
                        Utils.setMargins(mActivity, mControlPanel, 0, 0, 0, 0);
                    } else {
                        Utils.setMargins(mActivity, mDividerLine, 20, 5, 20, 5);
                        Utils.setMargins(mActivity, mControlPanel, 0, 0, 20, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Reapplies navigation-bar margins and panel/mini mode for the current isExpand without
     * resizing the video layout.
     */
    private void adjustVideoView() {
        try {
            boolean flag = isExpand;
            if (isUseVLCPlayer() && mVLCPlayerFragment != null && mVLCPlayerFragment.getPanelView() != null) {
                QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(mActivity, (ViewGroup) mVLCPlayerFragment.getPanelView());
                mVLCPlayerFragment.getPanelView().requestLayout();
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.updateControlBarPos();
            }

            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                mVLCPlayerFragment.showPanel(flag);
                mVLCPlayerFragment.setMiniMode(!flag);
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.showPanel(flag);
                mNativePlayerFragment.setMiniMode(!flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true switches to full-screen and false to the mini player. The host activity must be a
     * QBU_Toolbar, or the cast below throws when expanding.
     */
    public void expand(boolean flag) {
        DebugLog.log("[QNAP]---expand flag:" + flag);
        isExpand = flag;
        // This is the view's own LayoutParams object, so the size changes below can also take
        // effect on any layout pass before the explicit setLayoutParams call.
        final ViewGroup.LayoutParams vparams = videoLayout.getLayoutParams();
        if (isExpand) {
            updateProgressStatus(isExpand);
            updateActionBar(true);
            controlPanelLayout.setVisibility(View.GONE);
            mBlockLayout.setVisibility(View.GONE);
            if (isUseVLCPlayer() && mVLCPlayerFragment != null && mVLCPlayerFragment.getPanelView() != null) {
                QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(mActivity, (ViewGroup) mVLCPlayerFragment.getPanelView());
                mVLCPlayerFragment.getPanelView().requestLayout();
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.updateControlBarPos();
            }
            vparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setPadding(0, 0, 0, 0);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The full-screen size is committed only once scale_up has finished.
                    // Committing it earlier would cut the animation short.
                    videoLayout.setLayoutParams(vparams);
                    videoLayout.requestLayout();
                }
            });
            videoLayout.startAnimation(animation);
            miniPlayerContainer.setVisibility(View.VISIBLE);
            showMultiZoneDeviceName(true);
            updateMiniPlayProgressBar(false);
        } else {
            resetListModeValue();
            updateActionBar(false);
            updateMiniPlayerPausePlay();
            // setPadding takes raw pixels, so this padding is not scaled by density, unlike the
            // size below.
            videoLayout.setPadding(30, 20, 15, 25);
            // Adding 0.5f before the int cast rounds to nearest: a converted 106.6 becomes 107 and
            // 106.4 becomes 106.
            vparams.width = (int) (Utils.dipToPx((int) 100, getActivity()) + 0.5f);
            vparams.height = (int) (Utils.dipToPx((int) 80, getActivity()) + 0.5f);
            DebugLog.log("[QNAP]---expand false vparams.width:" + vparams.width);
            DebugLog.log("[QNAP]---expand false vparams.height:" + vparams.height);
            videoLayout.setLayoutParams(vparams);
            videoLayout.requestLayout();
            controlPanelLayout.setVisibility(View.VISIBLE);
            mBlockLayout.setVisibility(View.VISIBLE);
            mDeviceNameTextView.setVisibility(View.GONE);
            showMultiZoneDeviceName(false);
            updateMiniPlayProgressBar(true);
        }

        if (isExpand) {
            ((QBU_Toolbar) mActivity).showActionBarInFullscreen(true);
        }

        QCL_ScreenUtil.setSystemBarMode(mActivity, isExpand ? QCL_ScreenUtil.SystemBarMode.FULLSCREEN : QCL_ScreenUtil.SystemBarMode.NORMAL);

        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mVLCPlayerFragment.showPanel(isExpand);
            mVLCPlayerFragment.setMiniMode(!isExpand);
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            mNativePlayerFragment.showPanel(isExpand);
            mNativePlayerFragment.setMiniMode(!isExpand);
        }

        updateMiniPlayerView();

        // In 360 mode the VR fragment follows the same state. Its pause state overrides the icon
        // set by updateMiniPlayerPausePlay().
        if (mIs360Mode) {
            if (mVRFragment != null) {
                mVRFragment.expand(isExpand);
                mButtonPlay.setBackgroundResource(mVRFragment.isPauseMode() ? R.drawable.btn_ic_player_play : R.drawable.btn_ic_player_pause);
            }
        }
    }

    public void initCastListener() {
        // The flag is set even when mChromecastController is null. A controller assigned later is
        // therefore not registered until removeCastListener() clears the flag.
        if (!INIT_REGISTER) {
            DebugLog.log("[QNAP]---MiniPlayerFragment initCastListener()");
            INIT_REGISTER = true;
            if (mChromecastController != null) {
                mChromecastController.initCastListener();
            }
        }
    }

    public void removeCastListener() {
        DebugLog.log("[QNAP]---MiniPlayerFragment removeCastListener()");
        INIT_REGISTER = false;
        if (mChromecastController != null) {
            mChromecastController.removeCastListener();
            // Pending Chromecast callbacks are dropped only when a controller exists.
            mChromecastHandlerCallback.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the HLS stop request off the calling thread. interrupt() only sets the earlier
     * thread's flag, so its request may still complete. A null API or null entry makes the thread
     * a no-op.
     */
    private void stopHls(final VideoEntry prevVideoEntry, final long tid) {
        if (mHlsStopThread != null && mHlsStopThread.isAlive()) {
            mHlsStopThread.interrupt();
        }
        mHlsStopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoStationAPI videoStationAPI = CommonResource.getVideoStationAPI();
                    if (videoStationAPI != null) {
                        if (prevVideoEntry != null) {
                            QtsHttpCancelController cancelController = new QtsHttpCancelController();
                            videoStationAPI.stopHlsAlive(prevVideoEntry, tid, cancelController);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mHlsStopThread.start();
    }

    /**
     * Order matters. Playback is stopped while mPrevVideoEntry and the VR position are still
     * available, because resetValue() nulls mCurrentVideoEntry and the player fragments are
     * removed only after stop().
     */
    public void closePlayer() {
        DebugLog.log("[QNAP]---MiniPlayerFragment closePlayer()");
        if (mOutputMode == 0 || mOutputMode == 1) {
            clearLoaclCachedList();
        }
        if (mIs360Mode) {
            if (mVideoStreamingCtrl != null) {
                mPrevVideoEntry = mVideoStreamingCtrl.mCurrentVideoEntry;
                if (!mVideoStreamingCtrl.isPlayerEnd()) {
                    stopPlayer360Mode(mPrevVideoEntry, false, mVRFragment.getCurrentPos() / 1000L); // ms -> sec
                } else {
                    // Playback already ended, so only the end flag is cleared instead of stopping
                    // again.
                    mVideoStreamingCtrl.setIsPlayerEnd(false);
                }

                if (mVRFragment != null) {
                    long tid = mVRFragment.getHlsTid(false);
                    // Only a positive tid has an HLS session to stop.
                    if (tid > 0) {
                        stopHls(mPrevVideoEntry, tid);
                    }
                }
            }
        } else {
            stopPlayer();
        }

        showProgressDialog(false);
        resetValue();
        if (mVideoStreamingCtrl != null) {
            mVideoStreamingCtrl.deinitStatus();
        }
        if (mDmcController != null) {
            mDmcController.deinitStatus(isDoLogout);
        }
        if (mChromecastController != null) {
            mChromecastController.deinitStatus();
        }
        if (mVLCPlayerFragment != null) {
            mVLCPlayerFragment.stop();
        }
        if (mNativePlayerFragment != null) {
            mNativePlayerFragment.stop();
        }

        removeCastListener();
        removeVideoPlayer();
        // The clear flag is set on the shared event before posting so subscribers drop the item.
        mPostMessageEvent.setClearItem(true);
        EventBus.getDefault().post(mPostMessageEvent);
        mIs360Mode = false;

        if (mUpdateMiniProgressHandler != null) {
            // Only what=0 is removed. A what=2 message posted by setMultizoneImg may still be
            // delivered.
            mUpdateMiniProgressHandler.removeMessages(0);
        }
    }

    /**
     * commitAllowingStateLoss lets removal run after the state has been saved without throwing.
     * The fields keep their references, and isRemoved is set even when nothing was attached.
     */
    private void removeVideoPlayer() {
        DebugLog.log("[QNAP]---removeVideoPlayer()");
        if (mVLCPlayerFragment != null && mVLCPlayerFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(mVLCPlayerFragment).commitAllowingStateLoss();
            DebugLog.log("[QNAP]---0819 removeVideoPlayer() mPlayerFragment");
        }
        if (mNativePlayerFragment != null && mNativePlayerFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(mNativePlayerFragment).commitAllowingStateLoss();
            DebugLog.log("[QNAP]---0819 removeVideoPlayer() mNativePlayerFragment");
        }
        if (mVRFragment != null && mVRFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(mVRFragment).commitAllowingStateLoss();
            DebugLog.log("[QNAP]---removeVideoPlayer() mVRFragment");
        }
        isRemoved = true;
    }

    private void resetValue() {
        DebugLog.log("[QNAP]---resetValue");
        resetStreamingValue();
        clearPlaylist();
    }

    private void resetStreamingValue() {
        if (mPlayListVideos != null) {
            mPlayListVideos.clear();
        }
        // Restores the full-mode default without calling expand(), so no views change here.
        isExpand = true;
        mCurrentVideoEntry = null;
        mMediaTitle = "N/A";
        mSelectedIndex = 0;
        switchFullPlayerMode = false;
    }
}
