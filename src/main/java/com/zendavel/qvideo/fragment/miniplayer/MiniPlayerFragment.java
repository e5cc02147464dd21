package com.zendavel.qvideo.fragment.miniplayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Mini player fragment that receives player callbacks and hands playback between the VLC or native
 * player, the 360-degree VR fragment and a Chromecast output.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {

    private boolean mIs360SwitchToChromecast = false;
    private static final String NEED_DMS_VERSION = "1.6.0";
    public static boolean enterOnPause;
    public static final String TITLE_FORMAT = "%s/%s";
    private DialogFragment subtitleFragment;
    private Thread mHlsStopThread;
    protected VideoEntry mCurrentVideoEntry;
    private VideoEntry mPrevVideoEntry;

    private boolean INIT_REGISTER = false;
    private boolean mListMode = false;
    private boolean isExpand = true;
    private QCL_HistoryController mHistoryController;
    private Menu mMenu = null;
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<>();
    private ArrayList<VideoEntry> mLocalCachedPlayList = new ArrayList<>();
    protected ArrayList<VideoEntry> mSelectedVideoList = new ArrayList<>();
    protected boolean isVLC = true;
    private VideoInfo mVideoInfo = null;
    private Bundle mBundle = null;
    private int actionBarHeight;
    public volatile int mSelectedIndex = 0;
    private volatile int mMultizonePlayIndexFromClick = 0;
    private volatile int mCachedListIndex = 0;
    private ArrayList<VideoEmbeddedSubtitleEntry> mVideoEmbeddedSubtitleList;


    protected boolean mActionViewFromQvideo = false;
    protected boolean mDisconnectChromecast = false;
    protected boolean mActionViewFromOtherApp = false;
    private boolean isRemoved = false;
    protected boolean switchFullPlayerMode = false;
    private boolean clearStreamingNowPlayingList = false;
    private boolean switchModeToStreamingFromChromecast = false;
    private boolean hasContentPlaying = false;
    private boolean begin360NeedResumeDialog = false;

    //multizone
    private boolean isMultizoneMenuExpand = false;
    private Runnable switchMultizonePostRunnable = null;
    private int outputModeTemp = -1;
    private boolean isContentPlayingTemp = false;
    private OutputDeviceInfo deviceInfoTemp = null;

    private OutputDeviceInfo mOutputDeviceInfo;
    private MyPlayerPanel mVLCPlayerPanel = null;
    private Thread mProcessThread = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected VideoPlayerManager mVideoPlayerManager = null;
    private boolean chromecastDisconnectChangeOnPauseState = false;


    private boolean isDoLogout = false;
    private ActionMode mActionMode = null;
    private long mVibratorTime = 100;
    private int mMode = 0;
    private Vibrator mVibrator;
    private PlaylistFragment mPlaylistFragment = null;

    private AlertDialog alertErrorMessgae = null;
    protected VRFragment mVRFragment = null;
    /**
     * Starts at -1 and is reset to 0 each time the VR fragment takes over, so a later switch does
     * not reuse a stale position.
     */
    protected long currentPlayPos = -1;
    private int mSpeedRadioSelectIdx = 3;
    private float mPlaySpeed = 1.0f;
    private int mDisplayAspectRatio = 0;
    private Rect mRect = new Rect();
    protected boolean mIsClick360 = false;

    /**
     * Rebuilds the VR fragment at the current position and switches to it at once, without the
     * resume handling that beginVR does.
     */
    private Runnable updateVR = new Runnable() {
        @Override
        public void run() {
            try {
                String playPath;
                mVRFragment = new VRFragment();
                playPath = mVideoStreamingCtrl.getPlayUrl();
                if(!playPath.startsWith("http") && !playPath.startsWith("content:"))
                    playPath = "file://" + playPath;
                mVRFragment.setRect(mRect);
                mVRFragment.setServerId(mServerId);
                mVRFragment.setParentFragment(MiniPlayerFragment.this);
                mVRFragment.setCurrentPlayIndex(mSelectedIndex);
                mVRFragment.setPlayPath(playPath);
                mVRFragment.setPlayTitle(mVideoStreamingCtrl.mCurrentVideoEntry.getPictureTitle());
                mVRFragment.setVlcPos(currentPlayPos);
                mVRFragment.setFileData(mVideoStreamingCtrl.mCurrentVideoEntry);
                mVRFragment.setPlaylist(mPlayListVideos);
                // If the controller reports no URL offset (-1), the VR fragment gets -1; otherwise
                // the current position becomes its offset.
                mVRFragment.setUrlTimeOffset(mVideoStreamingCtrl.getUrlCurrentOffset() != -1 ? (int) currentPlayPos : -1);
                // Duration is parsed as whole seconds and scaled to milliseconds, e.g. "125" gives
                // 125000; an empty string gives 0. A non-numeric string throws, and the catch
                // below abandons the switch.
                mVRFragment.setVlcDuration(!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? (Integer.parseInt(mVideoStreamingCtrl
                        .mCurrentVideoEntry.getDuration()) * 1000) : 0);
                // Only the player actually in use is stopped, so that only the VR fragment plays
                // after the switch.
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.stop();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.stop();
                }
                switchContent(mVRFragment);
                hideActionBar(false);
                currentPlayPos = 0;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the VR fragment for a fresh 360 start and leaves the switch to mVRStartPlayHandler,
     * which decides the start position.
     */
    private Runnable beginVR = new Runnable() {
        @Override
        public void run() {
            try {
                String playPath;
                mVRFragment = new VRFragment();
                playPath = mVideoStreamingCtrl.getPlayUrl();
                if (!playPath.startsWith("http") && !playPath.startsWith("content:"))
                    playPath = "file://" + playPath;
                mVRFragment.setRect(mRect);
                mVRFragment.setServerId(mServerId);
                mVRFragment.setParentFragment(MiniPlayerFragment.this);
                mVRFragment.setCurrentPlayIndex(mSelectedIndex);
                mVRFragment.setPlayPath(playPath);
                mVRFragment.setPlayTitle(mVideoStreamingCtrl.mCurrentVideoEntry.getPictureTitle());
                mVRFragment.setFileData(mVideoStreamingCtrl.mCurrentVideoEntry);
                mVRFragment.setPlaylist(mPlayListVideos);
                // With real-time transcoding the offset is forced to 0 instead of being taken from
                // the current position.
                if (mVideoStreamingCtrl.mVideoInfo != null && mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode()) {
                    mVRFragment.setUrlTimeOffset(0);
                } else {
                    mVRFragment.setUrlTimeOffset(mVideoStreamingCtrl.getUrlCurrentOffset() != -1 ? (int) currentPlayPos : -1);
                }
                mVRFragment.setVlcDuration(!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? (Integer.parseInt(mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000) : 0);
                mVRFragment.expand(isExpand);
                // One-shot flag: it is cleared here so the add-to-playlist request is passed to
                // only one VR fragment.
                if (mIsStartAddPlaylist && mPlayMode == 3 && CommonResource.MAIN_PAGE_PLAYER_MODE == 1) {
                    mIsStartAddPlaylist = false;
                    mVRFragment.setAddToPlaylist(true);
                }

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.stop();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.stop();
                }
                // One-shot flag: the stored progress is fetched and answered through
                // mVRStartPlayHandler; otherwise message 2 starts from the beginning.
                if (begin360NeedResumeDialog) {
                    begin360NeedResumeDialog = false;
                    mVideoStreamingCtrl.getPlayProgress(mVRStartPlayHandler, true);
                } else {
                    Message message = mVRStartPlayHandler.obtainMessage(2, null);
                    mVRStartPlayHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler mVRHandler = new Handler();
    // 0: play from the stored progress, 1: ask whether to resume, 2: start from the beginning
    private Handler mVRStartPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    VSPlayProgressEntry temp = (VSPlayProgressEntry) message.obj;
                    if (temp != null)
                        mVRFragment.setVlcPos((long) temp.getProgress() * 1000);
                    else
                        mVRFragment.setVlcPos(0);
                    mVRFragment.setUrlTimeOffset(-1);
                    mVRFragment.playVideo();
                    break;
                case 1:
                    final VSPlayProgressEntry progress = (VSPlayProgressEntry) message.obj;
                    // A null or zero progress skips the dialog and starts from 0.
                    if (progress != null && progress.getProgress() != 0.0f) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
                        // Not cancelable: only the two buttons dismiss it, and each one switches
                        // the VR fragment in.
                        builder.setCancelable(false);
                        builder.setTitle(mActivity.getResources().getString(R.string.resume_play));
                        builder.setMessage(mActivity.getResources().getString(R.string.resume_or_restart_play));
                        builder.setNegativeButton(mActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVRFragment.setVlcPos(0);
                                switchContent(mVRFragment);
                                hideActionBar(false);
                                currentPlayPos = 0;
                            }
                        });
                        builder.setPositiveButton(mActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVRFragment.setVlcPos((long) progress.getProgress() * 1000);
                                // Only real-time transcoding also moves the URL offset; the value
                                // is truncated to whole seconds, e.g. 12.7 gives 12000.
                                if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.mVideoInfo != null && mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode())
                                    mVRFragment.setUrlTimeOffset((int) progress.getProgress() * 1000);
                                switchContent(mVRFragment);
                                hideActionBar(false);
                                currentPlayPos = 0;
                            }
                        });
                        builder.show();
                    } else {
                        mVRFragment.setVlcPos(0);
                        switchContent(mVRFragment);
                        hideActionBar(false);
                        currentPlayPos = 0;
                    }
                    // The resume-dialog flag is cleared as soon as the dialog is shown, before the
                    // user answers.
                    if (mVideoStreamingCtrl != null)
                        mVideoStreamingCtrl.setIsResumePlayDialog(false);
                    break;
                case 2:
                    mVRFragment.setVlcPos(0);
                    switchContent(mVRFragment);
                    hideActionBar(false);
                    currentPlayPos = 0;
                    break;
            }
        }
    };

    private View.OnClickListener viewModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Outside list mode this opens the playlist in the right drawer of whichever host
            // activity is present; in list mode it leaves list mode and restores the list icon.
            if (!mListMode) {
                mPlaylistFragment = new PlaylistFragment();
                Bundle args = new Bundle();
                args.putParcelable("server", mServer);
                mPlaylistFragment.setArguments(args);
                if (mActivity instanceof MainVideoActivityWithCommon) {
                    ((MainVideoActivityWithCommon) mActivity).replaceFragmentToRightDrawer(mPlaylistFragment);
                    ((MainVideoActivityWithCommon) mActivity).openRightDrawer(true, true);
                } else if (mActivity instanceof PlayListVideoPlayer) {
                    ((PlayListVideoPlayer) mActivity).replaceFragmentToRightDrawer(mPlaylistFragment);
                    ((PlayListVideoPlayer) mActivity).openRightDrawer(true, true);
                }
            } else {
                resetListModeValue();
                if (mMenu.findItem(R.id.switch_mode) != null) {
                    mMenu.findItem(R.id.switch_mode).setIcon(R.drawable.ic_action_view_as_list_dark);
                }
            }
            // Rebuilds the options menu so it reflects the new mode.
            mActivity.invalidateOptionsMenu();
        }
    };

    private Runnable mCheckPlayerRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                // After a player removal this waits one second before clearing the flag and
                // continuing initialization.
                if (isPlayerRemoved()) {
                    Thread.sleep(1 * 1000);
                    isRemoved = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sent even when the sleep is interrupted, so initialization always continues.
            mPlayerInitialHandler.sendEmptyMessage(0);
        }
    };

    private Handler mPlayerInitialHandler = new PlayerInitialHandler(this);

    public Handler mChromecastRemoteMediaInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showMultiZoneDeviceName(true);
            // In 360 mode this only leaves the 360 view and sets the flag; the output switch below
            // is skipped for this message.
            if (mIs360Mode) {
                mIs360SwitchToChromecast = true;
                actionMenu360view(false, false);
                return;
            }
            // Switches to output mode 1 locally and in the multizone manager before the remote
            // media is invoked.
            switchMultiZone(1, null);
            mMultiZoneManager.setRenderDeviceOutputMode(1);
            if (mChromecastController != null) {
                mChromecastController.remoteMediaInvoke();
                // The current playlist is kept as the local cached list.
                setLocalCachedList(mPlayListVideos);
            }
        }
    };

    private View.OnTouchListener mBlockListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DebugLog.log("[QNAP]---onTouch");
            // A tap release hides the container, expands a collapsed player and consumes the
            // event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                miniPlayerContainer.setVisibility(View.GONE);
                if (!isExpand) {
                    if (mListener != null)
                        mListener.onPlayerExpanded();
                    isExpand = true;
                }
                return true;
            }

            // Other events are consumed only while collapsed, so gestures reach the views
            // underneath only when the player is expanded.
            return !isExpand;
        }
    };
}
