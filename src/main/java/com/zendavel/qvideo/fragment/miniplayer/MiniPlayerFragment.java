/*
 * Runs the app's video player as a fragment that switches between a full-screen view and a small
 * mini player. Every playback command is routed by mOutputMode to one of three controllers:
 * mVideoStreamingCtrl plays on the device, mChromecastController casts, and mDmcController drives
 * renderer devices. setMediaContent and setLocalMediaContent store the playlist.
 * checkPlayerFragmentStatus then rebuilds the VLC or native child player and starts a background
 * check, and PlayerInitialHandler finishes by configuring the controllers and calling
 * acquirePlayerValue. Projection (360) entries swap the child for a VRFragment through
 * actionMenu360view. Output changes arrive as EventBus events or cast handler messages and are
 * applied by switchMultiZone.
 */
package com.zendavel.qvideo.fragment.miniplayer;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.KeyEvent;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.DefaultPlayListPlayerPanel;
import com.zendavel.media.PlayerPanel;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.zendavel.qvideo.multizone.MultiZoneUtil;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.util.WeakHandler;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.postevent.UpdateSpotlightEvent;
import com.zendavel.qvideo.postevent.MultiZoneSwitchEvent;
import com.zendavel.qvideo.adapter.PlayListAdapter;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.LocalFolderBaseActivity;
import com.zendavel.qvideo.fragment.advsubtitle.AdvancedSubtitleDialogFragment;
import com.zendavel.qvideo.fragment.advsubtitle.CharacterSetDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuth;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;








/**
 * Implements IPlayerCallback so the VLC or native child fragment reports play, pause, end, error,
 * seek and quality changes back here. Those callbacks, near the end of the class, forward to
 * whichever controller mOutputMode selects.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {

    /**
     * Set when a cast session is invoked while a 360 video is showing. The fragment first leaves
     * 360 mode, and onPlayerPlay sees this flag once the 2D player starts, finishes the switch to
     * output 1 and clears it.
     */
    private boolean mIs360SwitchToChromecast = false;
    private static final String NEED_DMS_VERSION = "1.6.0";
    /**
     * Static, so it is shared by every instance. onPause sets it and onResume clears it; it lets
     * onResume act on a cast disconnect that was recorded while the fragment was paused.
     */
    public static boolean enterOnPause = false;
    public static final String TITLE_FORMAT = "%s/%s";
    /**
     * Holds the subtitle dialog opened by isShowAdvancedSubtitle. The selection and cancel
     * callbacks dismiss it and re-enable the host's home-as-up button, which the dialog flow turns
     * off.
     */
    private DialogFragment subtitleFragment;
    /**
     * Keeps at most one running stop request: stopHls interrupts a live previous thread before
     * starting a new one.
     */
    private Thread mHlsStopThread;
    /**
     * The fragment's own idea of the current entry, set by list clicks, setVideoEntry and
     * acquirePlayerValue. It is separate from mVideoStreamingCtrl.mCurrentVideoEntry, and the two
     * can differ until a controller refresh.
     */
    protected VideoEntry mCurrentVideoEntry;
    /**
     * The entry being left while stepping through the playlist in 360 mode. It is passed to
     * stopHls and stopPlayer360Mode so the old stream's session and position are closed against
     * the right item.
     */
    private VideoEntry mPrevVideoEntry;

    /**
     * Guards initCastListener so the cast controller's listener is registered once.
     * removeCastListener resets it, which allows registering again on the next onResume or
     * setUpController.
     */
    private boolean INIT_REGISTER = false;
    /**
     * True while the playlist overlay replaces the player. onPrepareOptionsMenu then hides the
     * output, cast, 360 and cardboard items, and resetListModeValue clears it.
     */
    private boolean mListMode = false;
    private boolean isExpand = true; // Initial state is full mode
    private QCL_HistoryController mHistoryController;
    private Menu mMenu = null;
    /**
     * Local copy of the playlist being shown. setMediaContent and setLocalMediaContent_POST
     * replace it with a fresh list, and after deletions it is reassigned from the active
     * controller via getNowPlayingList.
     */
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<>();
	//local cached list
    private ArrayList<VideoEntry> mLocalCachedPlayList = new ArrayList<>();
    /**
     * Filled only inside the delete action of ActionBarCallBack with the entries whose keys are
     * selected. It is cleared at the start of each action click.
     */
    protected ArrayList<VideoEntry> mSelectedVideoList = new ArrayList<>();
    /**
     * Records which child player initEmptyMediaPlayer last built. acquirePlayerValue compares it
     * with the current player choice and rebuilds the child when they disagree in local output.
     */
    protected boolean isVLC = true;
    /**
     * Stream information for server content, used to detect real-time transcoding.
     * setLocalMediaContent_POST sets it to null because local files have none.
     */
    private VideoInfo mVideoInfo = null;
    //The argument outside.
    private Bundle mBundle = null;
    private int actionBarHeight;
    /**
     * Index into mPlayListVideos of the playing entry. getNowPlayingIndex overwrites it whenever
     * the controller reports an index other than -1, and updateActionBarTitle resets it to 0 for
     * an empty list.
     */
    public volatile int mSelectedIndex = 0;
    /**
     * Captured from the selected index in setMediaContent. switchMultiZone hands it to
     * mDmcController.addPlayListItems when a full-player switch pushes the list to a renderer.
     */
    private volatile int mMultizonePlayIndexFromClick = 0;
    /**
     * Position in mLocalCachedPlayList to restore. getNowPlayingIndex updates it for local and
     * renderer outputs, and clearLoaclCachedList resets it to 0.
     */
    private volatile int mCachedListIndex = 0;
    /**
     * Embedded subtitle tracks reported by the player panel through setEmbeddedSubtitleInfo. The
     * list is passed to AdvancedSubtitleDialogFragment and is set to null by resetSubtitle.
     */
    private ArrayList<VideoEmbeddedSubtitleEntry> mVideoEmbeddedSubtitleList;


    /**
     * Read from the "actionViewfromQvideo" bundle key. It widens when onPrepareOptionsMenu takes
     * over the menu, hides the close and output items, and, in clearPlaylist, triggers a subtitle
     * reset.
     */
    protected boolean mActionViewFromQvideo = false;
    protected boolean mDisconnectChromecast = false;
    protected boolean mActionViewFromOtherApp = false;
    /**
     * Set by removeVideoPlayer. checkPlayerFragmentStatus rebuilds the child player while it is
     * true, and mCheckPlayerRunnable clears it after waiting one second.
     */
    private boolean isRemoved = false;
    /**
     * Set when new content is loaded. startPlayContent or PlayerInitialHandler consumes it to tell
     * the host to go full screen or minimized, and switchMultiZone uses it to push the whole list
     * to the target output.
     */
    protected boolean switchFullPlayerMode = false;
    // for streaming mode now playing list clear update
    private boolean clearStreamingNowPlayingList = false;
    /**
     * Set when a cast disconnect forces a return to local output. switchMultiZone(0) then rebuilds
     * the local list without auto-starting and carries over the cast seek bar position, and
     * afterwards clears the flag.
     */
    private boolean switchModeToStreamingFromChromecast = false;
    /**
     * When true, acquirePlayerValue skips startPlayContent once and then resets it. It is set when
     * a multizone event reports that content is already playing on the target.
     */
    private boolean hasContentPlaying = false;
    /**
     * Set in setMediaContent when the selected entry is projection type. beginVR then asks for
     * saved progress so mVRStartPlayHandler can offer to resume, and clears the flag.
     */
    private boolean begin360NeedResumeDialog = false;

    //multizone
    private boolean isMultizoneMenuExpand = false;
    /**
     * The four fields below hold the MultiZoneSwitchEvent values until
     * mMultizoneOnEventInvokeHandler runs after a short delay. The post runnable runs once at the
     * end of switchMultiZone, or in onPlayerPlay after a 360 to DMC switch.
     */
    private Runnable switchMultizonePostRunnable = null;
    private int outputModeTemp = -1;
    private boolean isContentPlayingTemp = false;
    private OutputDeviceInfo deviceInfoTemp = null;

    private OutputDeviceInfo mOutputDeviceInfo;
    /**
     * Recreated on every initEmptyMediaPlayer call and handed to the new VLC fragment. Its
     * overrides hook gestures, play and subtitle menus back into this fragment.
     */
    private MyPlayerPanel mVLCPlayerPanel = null;
    /**
     * Worker that runs mCheckPlayerRunnable; checkPlayerFragmentStatus starts a new one each time.
     */
    private Thread mProcessThread = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected VideoPlayerManager mVideoPlayerManager = null;
    /**
     * Set by onEvent(PostMessageEvent) when a cast disconnect is posted. The next onResume after a
     * pause then falls back to local output, and the cast handler's disconnect case clears it.
     */
    private boolean chromecastDisconnectChangeOnPauseState = false;


    /**
     * When true, stopPlayer leaves the renderer running and the flag is passed to
     * mDmcController.deinitStatus during closePlayer.
     */
    private boolean isDoLogout = false;
    private ActionMode mActionMode = null;
    /**
     * Length in milliseconds of the vibration given on a playlist long press.
     */
    private long mVibratorTime = 100;
	// 0 = normal mode, 1 = edit (selection) mode
    private int mMode = 0;
    private Vibrator mVibrator;
    private PlaylistFragment mPlaylistFragment = null;

    /**
     * Kept so showCustomError can see an error dialog that is still showing and not open a second
     * one.
     */
    private AlertDialog alertErrorMessgae = null;
    protected VRFragment mVRFragment = null;
    /**
     * Playback position in milliseconds carried across a switch between the 2D player and the VR
     * fragment. It starts at -1; onPlayerPlay seeks to it when it is greater than 0 and then sets
     * it to 0.
     */
    protected long currentPlayPos = -1;
    /**
     * Index of the speed choice, paired with mPlaySpeed below. Index 3, speed 1.0 and aspect ratio
     * 0 are the defaults that resetPayerSetting restores; onPlayerPlay re-applies only values that
     * differ from them.
     */
    private int mSpeedRadioSelectIdx = 3;
    private float mPlaySpeed = 1.0f;
    private int mDisplayAspectRatio = 0;
    /**
     * Bottom system inset copied from the toolbar's inset listener. It is given to every VR
     * fragment so its control panel clears the navigation bar.
     */
    private Rect mRect = new Rect();
    /**
     * True when a 360 switch was started by a user action (menu item or event handler).
     * PlayerInitialHandler reads it to choose the 2D setup path and clears it at the end.
     */
    protected boolean mIsClick360 = false;

    /**
     * Switches the current entry from the 2D player to a new VRFragment at the 2D position saved
     * in currentPlayPos. actionMenu360view posts it with a 300 ms delay when entering 360 without
     * begin360.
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
                // When the stream URL carries a time offset (getUrlCurrentOffset is not -1), the
                // VR fragment gets the saved position as that offset; otherwise it gets -1.
                mVRFragment.setUrlTimeOffset(mVideoStreamingCtrl.getUrlCurrentOffset() != -1 ? (int) currentPlayPos : -1);
                // The duration string is in seconds and becomes milliseconds: "125" gives 125000,
                // and an empty string gives 0. A non-numeric string would throw and end up in the
                // catch below.
                mVRFragment.setVlcDuration(!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? (Integer.parseInt(mVideoStreamingCtrl
                        .mCurrentVideoEntry.getDuration()) * 1000) : 0);
                // Stops whichever 2D child is active before the frame content is replaced, so the
                // VR fragment is the only player left running.
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.stop();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.stop();
                }
                // After the swap the action bar is shown and currentPlayPos is reset to 0, so a
                // later onPlayerPlay does not seek again.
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
     * Starts 360 playback for an entry that is being opened, not converted. It differs from
     * updateVR in four ways: transcoded streams start at offset 0, the expand state is passed on,
     * the add-to-playlist flag is handed over, and the start point is chosen through
     * mVRStartPlayHandler.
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
                // A real-time transcoded stream gets offset 0; any other stream gets the saved
                // position only when the URL reports an offset.
                if (mVideoStreamingCtrl.mVideoInfo != null && mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode()) {
                    mVRFragment.setUrlTimeOffset(0);
                } else {
                    mVRFragment.setUrlTimeOffset(mVideoStreamingCtrl.getUrlCurrentOffset() != -1 ? (int) currentPlayPos : -1);
                }
                mVRFragment.setVlcDuration(!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? (Integer.parseInt(mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000) : 0);
                mVRFragment.expand(isExpand);
                // In play mode 3 with main page mode 1, the add-to-playlist start flag moves to
                // the VR fragment and is cleared here, so onPlayerPlay does not also schedule its
                // delayed pause.
                if (mIsStartAddPlaylist && mPlayMode == 3 && CommonResource.MAIN_PAGE_PLAYER_MODE == 1) {
                    mIsStartAddPlaylist = false;
                    mVRFragment.setAddToPlaylist(true);
                }

                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.stop();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.stop();
                }
                // When setMediaContent asked for a resume prompt, the saved progress is fetched
                // and the controller answers on mVRStartPlayHandler. Otherwise message 2 starts
                // the video from the beginning straight away.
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

    /**
     * Bound to the thread that constructs the fragment. It only delays beginVR and updateVR by 300
     * ms.
     */
    private Handler mVRHandler = new Handler();
    // 0: play from the stored progress, 1: ask whether to resume, 2: start from the beginning
    private Handler mVRStartPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    VSPlayProgressEntry temp = (VSPlayProgressEntry) message.obj;
                    // Progress is stored in seconds. Because the cast binds before the
                    // multiplication, 42.7 becomes 42 and then 42000 ms. A null entry starts at 0.
                    if (temp != null)
                        mVRFragment.setVlcPos((long) temp.getProgress() * 1000);
                    else
                        mVRFragment.setVlcPos(0);
                    mVRFragment.setUrlTimeOffset(-1);
                    mVRFragment.playVideo();
                    break;
                case 1:
                    final VSPlayProgressEntry progress = (VSPlayProgressEntry) message.obj;
                    // The dialog appears only when some progress was saved; zero or missing
                    // progress falls through and starts at 0.
                    if (progress != null && progress.getProgress() != 0.0f) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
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
                                // Resuming uses the same truncation as case 0. For a real-time
                                // transcoded stream the same millisecond value is also set as the
                                // URL offset.
                                mVRFragment.setVlcPos((long) progress.getProgress() * 1000);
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
                    // The resume prompt flag on the controller is cleared whichever way case 1
                    // ends.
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

    /**
     * Toggles the playlist view. Outside list mode it builds a PlaylistFragment with the server
     * and opens the host's right drawer; inside list mode it leaves list mode and resets the menu
     * icon. Both paths end by invalidating the menu so onPrepareOptionsMenu redraws it.
     */
    private View.OnClickListener viewModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            mActivity.invalidateOptionsMenu();
        }
    };

    /**
     * Runs on the thread started by checkPlayerFragmentStatus. It acquires a session and, if the
     * child player was just removed, waits one second before clearing isRemoved. It always posts
     * message 0 so PlayerInitialHandler continues on the main thread, even if the sleep is
     * interrupted.
     */
    private Runnable mCheckPlayerRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                if (isPlayerRemoved()) {
                    Thread.sleep(1 * 1000);
                    isRemoved = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayerInitialHandler.sendEmptyMessage(0);
        }
    };

    private Handler mPlayerInitialHandler = new PlayerInitialHandler(this);

    /**
     * Reached with a delay from ChromecastHandlerCallback, which first switches a native child to
     * VLC. In 360 mode it only leaves 360 and sets mIs360SwitchToChromecast, so onPlayerPlay
     * completes the switch; otherwise it moves to output 1 now.
     */
    public Handler mChromecastRemoteMediaInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showMultiZoneDeviceName(true);
            if (mIs360Mode) {
                mIs360SwitchToChromecast = true;
                actionMenu360view(false, false);
                return;
            }
            switchMultiZone(1, null);
            mMultiZoneManager.setRenderDeviceOutputMode(1);
            if (mChromecastController != null) {
                mChromecastController.remoteMediaInvoke();
                // The playlist is snapshotted into the local cache so a later fall-back to local
                // output can restore it.
                setLocalCachedList(mPlayListVideos);
            }
        }
    };

    /**
     * Covers the mini player. A finger lift hides the frame container, reports onPlayerExpanded
     * once if the player was collapsed, and marks it expanded. Other touch actions are consumed
     * only while collapsed, so an expanded player still receives them.
     */
    private View.OnTouchListener mBlockListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DebugLog.log("[QNAP]---onTouch");
            if (event.getAction() == MotionEvent.ACTION_UP) {
                miniPlayerContainer.setVisibility(View.GONE);
                if (!isExpand) {
                    if (mListener != null)
                        mListener.onPlayerExpanded();
                    isExpand = true;
                }
                return true;
            }

            return !isExpand;
        }
    };

    /**
     * Set through showMXPlayerConfirmPlayDialog. While true, the play button and the panel's play
     * send the user to that confirm dialog instead of the child player.
     */
    private boolean mIsPlayedErrorCaseToMXPlayer = false;

    // for Video selection
    private static class ActionModeHandler extends WeakHandler<MiniPlayerFragment> {
        public ActionModeHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment owner = getOwner();
            if (owner == null)
                return;

            if (msg.what == 5) {
                owner.mMode = 0;
                owner.mListVideoAdapter.setActionMode(0);

                if (owner.mPlayListVideos.size() == 0) {
                    owner.menuClosePlayer();
                } else {
                    for (int i = 0; i < owner.mPlayListVideos.size(); i++) {
                        owner.mPlayListVideos.get(i).setSelect(false);
                    }
                    owner.updateButtonStatus();
                }
            }
            // Runs for every message, not only what 5, so the adapter is redrawn after any handler
            // call.
            owner.mListVideoAdapter.notifyDataSetChanged();
        }
    }

    public Handler mChangeActionModeHandler = new ActionModeHandler(this);
    /* End - for Video selection */

    private final View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOutputMode == 0) {
                if (isUseMXPlayer()) {
                    startPlayToMXPlayer();
                } else if (mIsPlayedErrorCaseToMXPlayer || !CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    showMXPlayerConfirmPlayDialog(mIsPlayedErrorCaseToMXPlayer);
                } else if (mIs360Mode) {
                    if (mVRFragment != null) {
                        mVRFragment.playPause();
                        mButtonPlay.setBackgroundResource(mVRFragment.isPauseMode() ? R.drawable.btn_ic_player_play : R.drawable.btn_ic_player_pause);
                    }
                } else if (mVideoStreamingCtrl != null) {
                    int status = mVideoStreamingCtrl.getPlayBackStatus();
                    DebugLog.log("[QNAP]---streaming PlayBackStatus:" + status);
                    if (status == 3 || status == 1) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            mVLCPlayerFragment.play();
                        } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                            mNativePlayerFragment.play();
                        }
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                    } else if (status == 2) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            mVLCPlayerFragment.pause();
                        } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                            mNativePlayerFragment.pause();
                        }
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                    }
                }
            } else if (mOutputMode == 1) {
                if (mChromecastController != null) {
                    int status = mChromecastController.getPlayBackStatus();
                    DebugLog.log("[QNAP]---chromecast PlayBackStatus:" + status);
                    if (status == 3 || status == 1) {
                        mChromecastController.play();
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                    } else if (status == 2) {
                        mChromecastController.pause();
                        mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                    }
                }
            } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
                if (mDmcController != null) {
                    int status = mDmcController.getPlayBackStatus();
                    DebugLog.log("[QNAP]---dmc PlayBackStatus:" + status);
                    // For renderer outputs checkAirPlaySupport may show a refusal dialog and
                    // return false, in which case neither the device nor the icon changes.
                    if (checkAirPlaySupport()) {
                        if (status == 3 || status == 1) {
                            mDmcController.play();
                            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
                        } else if (status == 2) {
                            mDmcController.pause();
                            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
                        }
                    }
                }
            }
        }
    };

    private final View.OnClickListener mPlayPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previous();
        }
    };

    private final View.OnClickListener mPlayNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            next();
        }
    };

    /**
     * Resets speed and aspect ratio to their defaults and notifies mListener. Unlike
     * menuClosePlayer it leaves list mode as it is and does not call mCallbacks.
     */
    private final View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetPayerSetting();
            if (mListener != null) {
                mListener.onPlayerClosed();
            }
        }
    };

    /**
     * Runs on the main looper when the playlist adapter reports an edit. It takes the adapter's
     * list as the new playlist and pushes it to the active controller, passing the adapter's
     * selected index as the second argument.
     */
    private Handler mPlaylistModifyHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            mPlayListVideos = mListVideoAdapter.getVideoList();
            addPlayListItems(mPlayListVideos, mListVideoAdapter.getSelectIndex());
            updateButtonStatus();
        }
    };

    private final Handler mUpdateMiniProgressHandler = new UpdateMiniProgressHandler(this);

    /**
     * Bridge that all three controllers share to drive this fragment's UI: progress spinner,
     * playlist, buttons, play icon and title. The empty callbacks are required by the interface
     * but carry no behaviour here.
     */
    private VideoPlayerStatusListener mVideoPlayerCtrlStatusListener = new VideoPlayerStatusListener() {

        @Override
        public void onProgressBarShow(boolean showProgress) {
            showProgressDialog(showProgress);
        }

        @Override
        public void updatePlayListStatus() {
            MiniPlayerFragment.this.updatePlayListStatus();
        }

        @Override
        public void updateButtonStatus() {
            MiniPlayerFragment.this.updateButtonStatus();
        }

        @Override
        public void updateMiniPlayerStatus(int offlinePauseMode) {
            updateMiniPlayerPausePlay();
        }

        @Override
        public void updateMediaTitle(String title) {
            // The title is stored in mMediaTitle and written to both the portrait and landscape
            // title views.
            mMediaTitle = title;
            updateMiniPlayerMediaTitle(title);
        }

        public void onPlayerStatusChanged(int playerStatus) {

        }

        @Override
        public void notifyChange(int type) {

        }

        @Override
        public void updatePlayListAndIndex(ArrayList<VideoEntry> list, int curIndex) {
        }
    };

    // Subtitle control
    private SubtitleEntry mCurrentSubtitle = null;
    /**
     * Subtitle chosen for a renderer output, kept apart from mCurrentSubtitle for local playback.
     * It is compared with new picks so an unchanged choice is not sent again.
     */
    private SubtitleEntry mDmcCurrentSubtitle = null;
    /**
     * Set when a non-embedded subtitle is loaded. setEmbeddedSubtitleInfo then trims tracks added
     * beyond mOriginalEmbeddedSubtitleCount.
     */
    private boolean mIsSelectNotEmbeddedSubtitle = false;
    private int mOriginalEmbeddedSubtitleCount = 0;

    // DMC parameters
    private String mSubtitleColor = "FFFFFF";
    private int mSubtitleSize = 16;
    private int mSubtitlePos = 0;
    /**
     * Receives results from AdvancedSubtitleDialogFragment. The Parcelable methods have to exist
     * because the listener is passed into the dialog, but they write nothing.
     */
    private SelectedAdvancedSubtitleListener mSelectedSubtitleListener = new SelectedAdvancedSubtitleListener() {

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void onSelectedSubtitle(ArrayList<SubtitleInfoItem> frgPathToLoadSubtitle, SubtitleEntry pathToShowAsSelectedOne, String charSetToUse,
                                       Fragment directlyConfigAfterSelect_VLCOrContainer) {
            if (mOutputMode == 0) {
                if (frgPathToLoadSubtitle != null) {
                    if (frgPathToLoadSubtitle.size() > 0) {
                        DebugLog.log("miniplayer subtitle name: " + frgPathToLoadSubtitle.get(0).getSubtitleDisplayName());
                        DebugLog.log("miniplayer subtitle path: " + frgPathToLoadSubtitle.get(0).getSubtitleFilePath());
                    }

                    // Options -2 and 6 select an embedded track by id on the VLC child; -2 also
                    // hands the file list to the controller and clears the entry with charset
                    // UTF-8. Any other option becomes the controller's subtitle entry and marks a
                    // non-embedded choice.
                    if (pathToShowAsSelectedOne != null &&
                            (pathToShowAsSelectedOne.getSubtitleOption() == -2
                                    || pathToShowAsSelectedOne.getSubtitleOption() == 6)) {
                        if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                            try {
                                mVLCPlayerFragment.setEmbeddedSubtitle(pathToShowAsSelectedOne.getEmbeddedId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (pathToShowAsSelectedOne.getSubtitleOption() == -2) {
                            mVideoStreamingCtrl.setSubtitleToVLC(frgPathToLoadSubtitle);
                            mVideoStreamingCtrl.setSubtitleEntry(null);
                            mVideoStreamingCtrl.setCharSet("UTF-8");
                        }
                    } else {
                        mVideoStreamingCtrl.setSubtitleEntry(pathToShowAsSelectedOne);
                        mVideoStreamingCtrl.setSubtitleToVLC(frgPathToLoadSubtitle);
                        mIsSelectNotEmbeddedSubtitle = true;
                    }
                    mCurrentSubtitle = pathToShowAsSelectedOne;
                }

                // Dismissing restores the home-as-up button for either host type before playback
                // resumes below.
                if (subtitleFragment != null) {
                    subtitleFragment.dismiss();
                    if (mActivity != null) {
                        if (mActivity instanceof MainVideoActivityWithCommon) {
                            ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        } else if (mActivity instanceof PlayListVideoPlayer) {
                            ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        }
                    }
                }

                // The dialog paused the player when it opened, so playback is resumed after any
                // selection.
                if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                    mVLCPlayerFragment.play();
                } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                    mNativePlayerFragment.play();
                }
            } else if (mOutputMode == 3 || mOutputMode == 4) {
                // Without a stored previous choice nothing is sent to the renderer; the new choice
                // is only remembered below. getDmcCurrentSubtitle creates a default with option 8
                // when none exists.
                if (mDmcCurrentSubtitle != null) {
                    // Options -2 and 8 only toggle the renderer's automatic subtitle, and only
                    // when switching into that option. Options 1 and 2 send fixed file names,
                    // option 7 and the rest send the subtitle name, and a repeat of the same
                    // option or name is skipped.
                    if (pathToShowAsSelectedOne.getSubtitleOption() == -2) {
                        if (mDmcCurrentSubtitle.getSubtitleOption() != -2) {
                            mDmcController.setAutoSubtitle(false);
                        }
                    } else if (pathToShowAsSelectedOne.getSubtitleOption() == 8) {
                        if (mDmcCurrentSubtitle.getSubtitleOption() != 8) {
                            mDmcController.setAutoSubtitle(true);
                        }
                    } else {
                        boolean isValidSubtitleCase = true;
                        VSSubtitleEntry subtitle = new VSSubtitleEntry();
                        subtitle.setType(pathToShowAsSelectedOne.getSubtitleOption());
                        if (pathToShowAsSelectedOne.getSubtitleOption() == 1) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 1) {
                                subtitle.setFileName("download");
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else if (pathToShowAsSelectedOne.getSubtitleOption() == 2) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 2) {
                                subtitle.setFileName("import");
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else if (pathToShowAsSelectedOne.getSubtitleOption() == 7) {
                            if (mDmcCurrentSubtitle.getSubtitleOption() != 7) {
                                subtitle.setFileName(pathToShowAsSelectedOne.getSubtitleName());
                            } else {
                                isValidSubtitleCase = false;
                            }
                        } else {
                            if (!mDmcCurrentSubtitle.getSubtitleName().equals(pathToShowAsSelectedOne.getSubtitleName())) {
                                subtitle.setFileName(pathToShowAsSelectedOne.getSubtitleName());
                            } else {
                                isValidSubtitleCase = false;
                            }
                        }

                        // an unchanged selection is not sent to the renderer again
                        if (isValidSubtitleCase) {

                            // An empty charset from the dialog keeps the previously stored
                            // renderer charset.
                            if (!charSetToUse.isEmpty()) {
                                mDmcCurrentCharSet = charSetToUse;
                            }

                            mDmcController.setCustomSubtitle(
                                    subtitle,
                                    mSubtitlePos,
                                    mDmcCurrentCharSet,
                                    mSubtitleSize,
                                    mSubtitleColor);

                            if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                                if (mDmcCurrentSubtitle.getSubtitleOption() == 8
                                        || mDmcCurrentSubtitle.getSubtitleOption() == -2) {
                                    mVLCPlayerFragment.setSubtitleCharSetVisible(false);
                                } else {
                                    mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                                }
                            }

                        }
                    }
                }

                // Stored for every renderer selection, including ones that were skipped as
                // unchanged.
                mDmcCurrentSubtitle = pathToShowAsSelectedOne;

                if (subtitleFragment != null) {
                    subtitleFragment.dismiss();
                    if (mActivity != null) {
                        if (mActivity instanceof MainVideoActivityWithCommon) {
                            ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        } else if (mActivity instanceof PlayListVideoPlayer) {
                            ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                        }
                    }
                }
            }

        }

        // Closing without a choice only dismisses the dialog and restores the home button;
        // playback is not resumed on this path.
        @Override
        public void onCancel() {
            if (subtitleFragment != null) {
                subtitleFragment.dismiss();
                if (mActivity != null) {
                    if (mActivity instanceof MainVideoActivityWithCommon) {
                        ((MainVideoActivityWithCommon) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                    } else if (mActivity instanceof PlayListVideoPlayer) {
                        ((PlayListVideoPlayer) mActivity).setActionBarDisplayHomeAsUpEnabled(true);
                    }
                }
            }
        }
    };

    // Character set control
    private String mCurrentCharSet = "UTF-8";
    private String mDmcCurrentCharSet = "UTF-8";
    /**
     * Handles the charset dialog. Locally, a changed charset is stored and, if a subtitle is
     * loaded, reloaded behind a spinner, with playback resumed once updateFinished runs. An
     * unchanged charset just resumes. For renderers, a changed charset re-sends the current
     * subtitle with the new encoding.
     */
    private SelectedCharacterSetListener mSelectCharSetListener = new SelectedCharacterSetListener() {

        @Override
        public void onSelectedCharacterSet(String isoCharName, String displayName) {
            DebugLog.log("onSelectedCharacterSet:" + isoCharName);
            if (mOutputMode == 0) {
                if (!mCurrentCharSet.equals(isoCharName)) {
                    mCurrentCharSet = isoCharName;
                    mVideoStreamingCtrl.setCharSet(mCurrentCharSet);
                    if (mCurrentSubtitle != null) {
                        showProgressDialog(true);
                        mVideoStreamingCtrl.setSubtitleCharSet(new UpdateCharSetCallback() {

                            @Override
                            public void updateFinished() {
                                showProgressDialog(false);
                                if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                                    mVLCPlayerFragment.play();
                                } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                                    mNativePlayerFragment.play();
                                }
                            }
                        });
                    }
                } else {
                    if ((isUseVLCPlayer()) && (mVLCPlayerFragment != null)) {
                        mVLCPlayerFragment.play();
                    } else if ((isUseNativePlayer()) && (mNativePlayerFragment != null)) {
                        mNativePlayerFragment.play();
                    }
                }
            } else if (mOutputMode == 3 || mOutputMode == 4) {
                if (!mDmcCurrentCharSet.equals(isoCharName)) {
                    mDmcCurrentCharSet = isoCharName;
                    if (mDmcCurrentSubtitle != null) {
                        VSSubtitleEntry subtitle = new VSSubtitleEntry();
                        subtitle.setType(mDmcCurrentSubtitle.getSubtitleOption());
                        subtitle.setFileName(mDmcCurrentSubtitle.getSubtitleName());

                        mDmcController.setCustomSubtitle(
                                subtitle,
                                mSubtitlePos,
                                mDmcCurrentCharSet,
                                mSubtitleSize,
                                mSubtitleColor);
                    }
                }
            }
        }
    };

    /**
     * Called by the streaming controller once a subtitle has been reloaded with the new charset.
     */
    public interface UpdateCharSetCallback {
        void updateFinished();
    }

    public boolean isDoLogout() {
        return isDoLogout;
    }

    public void setIsDoLogout(boolean isDoLogout) {
        this.isDoLogout = isDoLogout;
    }

    public AppCompatActivity getMainActivity(){
        return mActivity;
    }

    /**
     * Runs 10 or 300 ms after onEvent(MultiZoneSwitchEvent), using the values it stored. If
     * content is already playing on the target it rebuilds the player; otherwise it calls
     * switchMultiZone. A projection entry moving away from local output in main page mode 1 or 2
     * first leaves 360, and onPlayerPlay completes the switch.
     */
    public Handler mMultizoneOnEventInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            try{
                if(isContentPlayingTemp){
                    hasContentPlaying = true;
                    if(CommonResource.MAIN_PAGE_PLAYER_MODE==0){
                        showMiniPlayerOnMultiZone();
                    }else{
                        // The size checks keep mSelectedIndex inside the list before the entry is
                        // read; if they fail, the plain path is used.
                        if(outputModeTemp != 0 && mPlayListVideos !=null && mPlayListVideos.size()>0 && mPlayListVideos.size() > mSelectedIndex){
                            if(mPlayListVideos.get(mSelectedIndex).isProjectionType()){
                                mIs360SwitchToDmc =true;
                                mIsClick360=true;
                                clearStreamingNowPlayingList = false;
                                actionMenu360view(false,false);
                            }else{
                                showMiniPlayerOnMultiZone();
                            }
                        }else{
                            showMiniPlayerOnMultiZone();
                        }
                    }
                }else{
                    hasContentPlaying = false;
                    DebugLog.log("onEvent before call switchMultizone");
                    if(outputModeTemp != 0 && mPlayListVideos !=null && mPlayListVideos.size()>0 && mPlayListVideos.size() > mSelectedIndex){
                        if(mPlayListVideos.get(mSelectedIndex).isProjectionType()){
                            DebugLog.log("onEvent 360 switchMultizone");
                            if(CommonResource.MAIN_PAGE_PLAYER_MODE==0){
                                switchMultiZone(outputModeTemp,deviceInfoTemp);
                            }else{
                                mIs360SwitchToDmc =true;
                                mIsClick360=true;
                                clearStreamingNowPlayingList = false;
                                actionMenu360view(false,false);
                            }
                        }else{
                            switchMultiZone(outputModeTemp,deviceInfoTemp);
                        }
                    }else{
                        switchMultiZone(outputModeTemp,deviceInfoTemp);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Passed to MultiZoneManager. Only message 6 on the main thread refreshes the action bar
     * icons.
     */
    private Handler multiZoneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper() && msg.what == 6) {
                updateActionbarIcon();
            }
        }
    };
    /**
     * Set when a 360 entry is being moved to a renderer. switchMultiZone then keeps the local list
     * and defers the post runnable until onPlayerPlay clears the flag.
     */
    private boolean mIs360SwitchToDmc = false;
    /**
     * After the external-player confirm dialog has been shown once, later calls skip it and go
     * straight on; cancel or back sets it false again.
     */
    private boolean mIsIgnoreAskMXPlayerDlg = false;
    /**
     * Set when the user leaves for the store to install the external player. onResume checks the
     * install status on return.
     */
    private boolean mIsGoToMXPlayerStore = false;
    private int mMXPlayerInstallStatus = 0;
    /**
     * True after returning from the external player. END_PROGRESS then leaves the progress bar as
     * it is, and previous and next clear the flag.
     */
    private boolean mIsPlayedBackFromMX = false;

    // presses the play button once the message arrives
    private Handler mStartAddPlaylistPauseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mButtonPlay != null) {
                mButtonPlay.performClick();
            }
        }
    };
    /**
     * Set by the owner when an entry finished. next() then skips saving progress for the finished
     * entry before moving into 360 mode.
     */
    private boolean mIsPlayEnd = false;


    /**
     * Stores the host as mActivity only for the two host types, then requires the
     * PlayerFragmentCallback contract and throws otherwise. mCallbacks is later given to the
     * controllers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log("[QNAP]---onAttach()");

        if (activity instanceof MainVideoActivityWithCommon) {
            mActivity = (MainVideoActivityWithCommon) getActivity();
            DebugLog.log("[QNAP]---onAttach() MainVideoActivityWithCommon");
        } else if (activity instanceof PlayListVideoPlayer) {
            mActivity = (PlayListVideoPlayer) getActivity();
            DebugLog.log("[QNAP]---onAttach() PlayListVideoPlayer");
        }

        if (!(activity instanceof PlayerFragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }


        mCallbacks = (PlayerFragmentCallback) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[QNAP]---onCreate()");

        // Acquires the session on a background thread so the rest of onCreate goes on at once.
        isSessionConnectionCheck();

        mCastManager = UILApplication.getCastManager(mActivity);
        mMultiZoneManager = MultiZoneManager.getInstance(mActivity, multiZoneResultHandler);
        // While the output-device menu is open the child player's control panel is kept on screen.
        // Closing the menu releases it and shows the overlay again.
        mMultiZoneManager.setDeviceOutputMenuStatusListener(new MultiZoneManager.MultizoneDeviceMenuListener(){
            @Override
            public void onMenuExpand() {
                isMultizoneMenuExpand = true;

                if(isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.keepControlPanelDisplay(true);
                }else if(isUseNativePlayer() && mNativePlayerFragment!=null){
                    mNativePlayerFragment.keepControlPanelDisplay(true);
                }
            }

            @Override
            public void onMenuClose() {
                isMultizoneMenuExpand = false;
                if(isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.keepControlPanelDisplay(false);
                    mVLCPlayerFragment.showOverlay();
                }else if(isUseNativePlayer() && mNativePlayerFragment!=null){
                    mNativePlayerFragment.keepControlPanelDisplay(false);
                    mNativePlayerFragment.showOverlay();
                }
            }
        });

        mUpdateSpotlightEvent = new UpdateSpotlightEvent();
        mPostMessageEvent = new PostMessageEvent();

        setHasOptionsMenu(true);

        mVibrator = (Vibrator)mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
        // Only toolbar hosts report insets. A null inset is stored as an empty rect, and an
        // existing VR fragment moves its bottom panel at once.
        if(getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).setWindowInsectChangeListener(new QBU_Toolbar.WindowInsectChangeListener() {
                @Override
                public void OnSystemWindowInsectChange(Rect mBottomInset, boolean isHasBottomNavBar) {
                    if (mBottomInset != null) {
                        mRect = new Rect(mBottomInset);
                    } else {
                        mRect = new Rect();
                    }

                    if (mVRFragment != null) {
                        mVRFragment.setRect(mRect);
                        mVRFragment.setBottomPanelMargin();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mini_player, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---onViewCreated()");

        // loadViews builds the first child player and all three controllers, so the view must
        // exist before any content is set.
        loadViews(view);


    }

    /**
     * Turns the action bar overlay on for the full player and off for the mini player or when the
     * view is destroyed; other host types are ignored.
     */
    private void updateActionBar(boolean setChecked) {
        if (mActivity != null && mActivity instanceof QBU_Toolbar) {
            ((QBU_Toolbar)mActivity).enableActionBarOverlay2(setChecked);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---onActivityCreated()");


    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for the onEvent handlers below only once, even across repeated resumes;
        // onDetach unregisters.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        DebugLog.log("[QNAP]---onResume()");



        initCastListener();
        updateMiniPlayerView();

        // Returning from the store: if the external player now reports installed, continue to the
        // transcoding notice or the subtitle step; if not, allow the confirm dialog again. The
        // early return skips the cast check on this resume.
        if (mIsGoToMXPlayerStore) {
            mIsGoToMXPlayerStore = false;
            if (CommonResource.getMXPlayerInstallStatus(mActivity) != 0) {
                if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                    showMXPlayerNotSupportRTTDialog(mIsPlayedErrorCaseToMXPlayer);
                    mIsPlayedErrorCaseToMXPlayer = false;
                } else {
                    showMXPlayerSelectSubtitleDialog();
                }
            } else {
                mIsIgnoreAskMXPlayerDlg = false;
            }
            return;
        }

        if (enterOnPause) {
            enterOnPause = false;
            //if casting, but connection lost, need to Change Mode back to Streaming
            if(chromecastDisconnectChangeOnPauseState) {
                chromecastDisconnectChangeOnPauseState = false;

                if(!mCastManager.isConnected() && CommonResource.MAIN_PAGE_PLAYER_MODE!=0) {
                    DebugLog.log("[QNAP]---mChromecastHandlerCallback , disconnect : ");

                    switchModeToStreamingFromChromecast = true;
                    mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                    updateActionbarIcon();

                    mChromecastConnected = false;

                    showMultiZoneDeviceName(false);

                    switchMultiZone(0, null);

                    mMultiZoneManager.setRenderDeviceOutputMode(0);
                }

            }
        }

    }

    private Handler mChromecastHandlerCallback = new ChromecastHandlerCallback(this);



    /**
     * Saves the local position in main page modes 1 and 2. For a real-time transcoded stream the
     * location is rebuilt with an "&ss=" start in whole seconds and resume time 0, so 95400 ms
     * becomes "&ss=95". The progress is then saved through the controller.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---onPause()");


        enterOnPause = true;

        // Saving the player Position
        if (mOutputMode == 0
                && (CommonResource.MAIN_PAGE_PLAYER_MODE == 2
                || CommonResource.MAIN_PAGE_PLAYER_MODE == 1)) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    mVLCPlayerFragment.setResumeTime(0, true);
                    mVLCPlayerFragment.setLocation(mVideoInfo.getMediaURL() + "&ss=" + (mVLCPlayerFragment.getPlayTimeWithSeekTime() / 1000));
                    mVLCPlayerFragment.updateSeekOffset(mVLCPlayerFragment.getPlayTimeWithSeekTime());
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    mNativePlayerFragment.setResumeTime(0, true);
                    mNativePlayerFragment.setLocation(mVideoInfo.getMediaURL() + "&ss=" + (mNativePlayerFragment.getPlayTimeWithSeekTime() / 1000));
                    mNativePlayerFragment.updateSeekOffset(mNativePlayerFragment.getPlayTimeWithSeekTime());
                }

            }

            mVideoStreamingCtrl.setPlayProgress(mVideoStreamingCtrl.mCurrentVideoEntry, false, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---onStop()");
    }

    /**
     * Clears the action bar overlay before the view goes, so the host is not left in overlay mode.
     */
    @Override
    public void onDestroyView() {
        updateActionBar(false);
        super.onDestroyView();
    }

    /**
     * Unregisters from EventBus and detaches the cast listener, the reverse of onResume.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("[QNAP]---onDetach()");

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        removeCastListener();
    }
    /**
     * Takes over the menu only in main page mode 2, for a view opened from the app, or after the
     * main page was destroyed in play mode 5; otherwise it leaves the menu to the host. In list
     * mode it hides output, cast, 360 and cardboard, and returns before adding the cast button.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {

        DebugLog.log("[QNAP]---onPrepareOptionsMenu");

        if (getActivity() == null){
            DebugLog.log("[QNAP]---getActivity null");
            return;
        }

        MenuInflater inflater = getActivity().getMenuInflater();


        if (!(CommonResource.MAIN_PAGE_PLAYER_MODE == 2 ||
                mActionViewFromQvideo ||
                (CommonResource.IS_DESTROYED_MAIN_PAGE && mPlayMode == 5))) {
            super.onPrepareOptionsMenu(menu);
            return;
        }

        CommonResource.shouldVisible = true;
        menu.clear();
        inflater.inflate(R.menu.miniplayer_menu, menu);
        this.mMenu = menu;



        MenuItem item_switch = this.mMenu.findItem(R.id.switch_mode);
        if(item_switch!=null){
            if(mListMode){
                item_switch.setIcon(R.drawable.ic_thumbnail_dark);
                item_switch.setTitle(R.string.video_playback_player);

                if(menu.findItem(R.id.media_route_menu_item)!=null){
                    menu.findItem(R.id.media_route_menu_item).setVisible(false);
                }

                if( menu.findItem(R.id.action_select_output_device)!=null){
                    menu.findItem(R.id.action_select_output_device).setVisible(false);
                }

                if( menu.findItem(R.id.action_select_360)!=null){
                    menu.findItem(R.id.action_select_360).setVisible(false);
                }

                if( menu.findItem(R.id.action_select_cardboard)!=null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
                return;
            }else{
                item_switch.setIcon(R.drawable.ic_action_view_as_list_dark);
                item_switch.setTitle(R.string.playlist_title);
            }

        }

        // The cast button is always added, then checkChromecastMultiZoneIcon hides it for renderer
        // outputs.
        mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);



        showDateFilterMode(false);

        checkChromecastMultiZoneIcon(menu);

        if( (mActionViewFromQvideo ||
                (CommonResource.IS_DESTROYED_MAIN_PAGE && mPlayMode == 5) )
                ){
            this.mMenu.findItem(R.id.close_player_item).setVisible(false);
            this.mMenu.findItem(R.id.action_select_output_device).setVisible(false);
        }
        //if output goes to another device, don't show 360 and cardboard
        if(mMultiZoneManager.getRenderDeviceOutputMode() != 0){
            if(menu.findItem(R.id.action_select_360) != null){
                menu.findItem(R.id.action_select_360).setVisible(false);
            }
            if( menu.findItem(R.id.action_select_cardboard)!=null){
                menu.findItem(R.id.action_select_cardboard).setVisible(false);
            }
        }else {
            // While 360 is active the cast and output selectors are hidden, the 360 icon shows as
            // active, and cardboard appears only if the VR fragment supports it.
            if(mIs360Mode) {
                int[] items = {R.id.media_route_menu_item, R.id.action_select_output_device};
                for (int item : items) {
                    MenuItem i = this.mMenu.findItem(item);
                    if (i != null) {
                        i.setVisible(false);
                    }
                }

                if(menu.findItem(R.id.action_select_360) != null){
                    menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360_active);
                }

                if( mVRFragment!=null
                        && menu.findItem(R.id.action_select_cardboard)!=null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(mVRFragment.isSupportCardBoard());
                }
            }else{

                if( menu.findItem(R.id.action_select_cardboard)!=null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }

                if(menu.findItem(R.id.action_select_360) != null){
                    menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360);
                }

                // The preference is read on every menu preparation, so a settings change applies
                // the next time the menu is drawn.
                SharedPreferences settings = mActivity.getSharedPreferences("qvideo_preferences", 0);
                if(settings!=null)
                    SystemConfig.SHOW_360_BUTTON = settings.getBoolean("show_360_button", true);

                // With the 360 button enabled it shows for any local file, or for any server entry
                // when the server supports projection. With it disabled it shows only for
                // projection-type entries under the same local or server condition.
                if(SystemConfig.SHOW_360_BUTTON){
                    if((mVideoStreamingCtrl!=null && mVideoStreamingCtrl.mCurrentVideoEntry!=null && mVideoStreamingCtrl.mCurrentVideoEntry.isLocalFile())){
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(true);
                    }else if( mServer!=null && mServer.isSupport(2L)){ //if support projection type
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(true);
                    }else{
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(false);
                    }
                }else{

                    if((mVideoStreamingCtrl!=null && mVideoStreamingCtrl.mCurrentVideoEntry!=null && mVideoStreamingCtrl.mCurrentVideoEntry.isLocalFile()
                        && mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()
                    )){
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(true);
                    }else if((mVideoStreamingCtrl!=null && mVideoStreamingCtrl.mCurrentVideoEntry!=null && mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()
                            && mServer.isSupport(2L)    //if support projection type
                    )){
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(true);
                    }
                    else{
                        if(mMenu.findItem(R.id.action_select_360) != null)
                            mMenu.findItem(R.id.action_select_360).setVisible(false);
                    }
                }

                // The native player hides the cast and output selectors, because sending to
                // another device needs the VLC child (see forceSwitchToVLC).
                if(isUseNativePlayer()) {
                    int[] items = {R.id.media_route_menu_item, R.id.action_select_output_device};
                    for (int item : items) {
                        MenuItem i = this.mMenu.findItem(item);
                        if (i != null) {
                            i.setVisible(false);
                        }
                    }
                }
            }

            // 360/cardboard
            if( QCL_AndroidDevice.isKoibotDevice() ) {
                if( menu.findItem(R.id.action_select_360) != null ) {
                    menu.findItem(R.id.action_select_360).setVisible(false);
                }

                if( menu.findItem(R.id.action_select_cardboard)!= null ) {
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);


    }


    /**
     * Hides the cast button when isCanShowChromecastIcon says no. It shows the output selector
     * only when MultiZoneManager allows it, and then updates its icon to the current output mode.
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

    private void outputModeIconChange(int outputMode){
        DebugLog.log("[QNAP]---outputModeIconChange outputMode:"+outputMode);
        if(mMenu!=null) {
            MenuItem item = mMenu.findItem(R.id.action_select_output_device);
            MultiZoneUtil.menuItemIconChange(item,outputMode,true);
        }
    }

    /**
     * Returns false for the renderer modes 2, 3 and 4, and on TAS devices; for example, mode 3
     * hides the cast button and mode 0 keeps it.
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

    /**
     * Switches the action bar's custom view on or off. Menu preparation passes false so no custom
     * view shows over the player.
     */
    public void showDateFilterMode(boolean isShow) {
        DebugLog.log("[QNAP]---showDateFilterMode isShow:"+ isShow);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayShowCustomEnabled(isShow);
    }

    /**
     * Restores default speed (index 3, 1.0x) and aspect ratio 0. Because onPlayerPlay only
     * re-applies non-default values, the next video plays with the defaults.
     */
    private void resetPayerSetting(){
        //speed
        mSpeedRadioSelectIdx= 3;
        mPlaySpeed = 1f;
        //aspect ratio
        mDisplayAspectRatio= 0;
    }

    /**
     * Full close from the menu or the action mode handler: it leaves list mode, resets player
     * settings and asks the host through mCallbacks.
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
                viewModeOnClickListener.onClick(null);
                return true;
            case R.id.close_player_item:
                DebugLog.log("[QNAP]---onOptionsItemSelected show mini player");
                menuClosePlayer();
                return true;
            case R.id.action_select_360:
                // Marks the toggle as a user action and keeps the current position when leaving
                // 360 from the menu.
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


    /**
     * A rotation changes the screen height and the nav bar position, so the playlist overlay
     * height and the control panel margins are recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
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
     * Toggles 360 mode. Leaving saves the VR position if asked, removes every child, rebuilds the
     * 2D player through checkPlayerFragmentStatus, and stops a server-side HLS session on a worker
     * thread when tid is positive. Entering schedules beginVR, or saves the 2D position and
     * schedules updateVR, 300 ms later.
     */
    private void actionMenu360view(boolean begin360, boolean keepPosition) {
        try {
            if(mIs360Mode) {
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
                    currentPlayPos = mVLCPlayerFragment.getPlayTimeWithSeekTime();
                } else if(isUseNativePlayer() && mNativePlayerFragment!=null) {
                    currentPlayPos = mNativePlayerFragment.getPlayTimeWithSeekTime();
                }
                mVRHandler.postDelayed(updateVR, 300);
            }

            // The flag flips right away, before the delayed runnable runs, so is360Mode already
            // reports the new mode during the delay. An exception above leaves it unchanged.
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

    /**
     * Uses commit rather than commitAllowingStateLoss, so it must be called while the fragment's
     * state is not yet saved.
     */
    public void switchContent(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.miniplayer_videoframe, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Moves back one entry while in 360. It stops the old HLS session, saves the old position in
     * seconds (61500 ms becomes 61), steps the controller back one, and then either leaves 360 for
     * a flat entry or reconfigures the VR fragment in place.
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

        mSelectedIndex--;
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

    /**
     * Like playPreviousOn360Mode but forward. With isStartAtBegin the old entry is saved at 0 with
     * the start flag set, not at its current position.
     */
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

    /**
     * Points the existing VR fragment at the controller's current entry and starts it from 0 with
     * no URL offset. Only local paths get the file scheme, and the title shown in the mini player
     * is updated.
     */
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
        // The seconds-to-milliseconds product is computed as an int before widening to long, so it
        // is exact up to 2,147,483 seconds.
        if (!mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("")) {
            duration = Integer.parseInt(mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000;
        }

        mVRFragment.setVlcDuration(duration);

        mVRFragment.playVideo();
        updateMiniPlayerMediaTitle(mVideoStreamingCtrl.mCurrentVideoEntry.getPictureTitle());
    }

    /**
     * Leaves list mode. Except for cast output, the child player hides its list-mode control bar
     * and shows its overlay again.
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
     * Sizes the playlist overlay to fill the area between the toolbar and the control bar: height
     * equals screen height minus action bar plus status bar minus control bar. For example 1920 -
     * (168 + 72) - 200 = 1480, with a top margin of 240. The device name label gets the same top
     * margin.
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
     * Returns the display height in pixels, or 0 when no activity is attached.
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
     * Entry point for server content. It resolves the output mode, handles add-to-playlist, stores
     * the list and flags, then rebuilds the player through checkPlayerFragmentStatus.
     * selectedIndex must be valid for playList, because it is read without a bounds check; a null
     * list is ignored.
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

        // Play mode 3 in main page mode 0 asks to resume locally and marks add-to-playlist, then
        // continues normally. In main page mode 1 the items are appended to the active
        // controller's list, and the method returns without rebuilding the player.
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

        // In play modes 1 and 4 on a cast output, the request is dropped with a toast when no
        // entry's format passes the cast check.
        if(mOutputMode == 1 && (mPlayMode == 4 || mPlayMode == 1)) {
            if(!mChromecastController.checkAtLeastOneFormatPass(playList)){
                Toast.makeText(mActivity, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
                return;
            }
        }
            // Main page mode 1 expects a MainVideoActivityWithCommon host and asks it to shrink
            // the player. A resume prompt is also set when the local list is empty.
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

        // The list is copied, so later changes to the caller's list do not change this playlist;
        // the entries themselves are shared.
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
        if (mBundle != null) {
            mActionViewFromQvideo = mBundle.getBoolean("actionViewfromQvideo", false);
            mDisconnectChromecast = mBundle.getBoolean("disconnectChromecast", false);
            mActionViewFromOtherApp = mBundle.getBoolean("actionViewFromOtherApp", false);
        } else {
            mActionViewFromQvideo = false;
            mDisconnectChromecast = false;
            mActionViewFromOtherApp = false;
        }
        // Content type 0 marks server content, and setLocalMediaContent_POST uses 1.
        // selectIndexToPlay derives the type from the entry, and the subtitle charset button is
        // shown only for type 0.
        mContentType = 0;

        switchFullPlayerMode = true;
        checkPlayerFragmentStatus();
        mActivity.invalidateOptionsMenu();

    }

    /**
     * Entry point for local files. Renderer outputs (2 to 4) cannot play local files, so a dialog
     * offers to switch back to local output, and cancel does nothing. Local and cast outputs go
     * straight to setLocalMediaContent_POST.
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

    /**
     * Resets 360 and player settings. In local output it removes the child first, so
     * checkPlayerFragmentStatus sees isRemoved and rebuilds it, and it loads the list into the
     * controller from selectedIndex.
     */
    private void setLocalMediaContent_POST(ArrayList<VideoEntry> videos, int selectedIndex, QCL_Session session, QCL_Server server, Bundle bundle) {
        mIs360Mode = false;
        mIsClick360 = false;
        resetPayerSetting();
        if(mOutputMode == 0) {
            removeVideoPlayer();
        }

        mPlayListVideos = new ArrayList<>();
        mPlayListVideos.addAll(videos);
        mSelectedIndex = selectedIndex;
        if(mOutputMode == 0 && mVideoStreamingCtrl != null) {
            mVideoStreamingCtrl.addPlayListItems(mPlayListVideos, mSelectedIndex);
        }
        mVideoInfo = null;
        this.mSession = session;
        this.mServer = server;
        this.mBundle = bundle;
        if(this.mServer != null){
            this.mServerId = this.mServer.getUniqueID();
        }

        if(mBundle != null) {
            mActionViewFromQvideo = mBundle.getBoolean("actionViewfromQvideo", false);
            mDisconnectChromecast = mBundle.getBoolean("disconnectChromecast", false);
            mActionViewFromOtherApp = mBundle.getBoolean("actionViewFromOtherApp", false);
        }else {
            mActionViewFromQvideo = false;
            mDisconnectChromecast = false;
            mActionViewFromOtherApp = false;
        }

        DebugLog.log("[QNAP]---setLocalMediaContent() mDisconnectChromecast:" + mDisconnectChromecast);

        mContentType = 1;

        switchFullPlayerMode = true;
        checkPlayerFragmentStatus();
    }

    public void setServer(QCL_Server server){
        mServer = server;
    }

    /**
     * Rebuilds the child when it was removed or the chosen player type has no fragment, then
     * starts the background check that ends in PlayerInitialHandler. Calling this restarts the
     * whole set-up path.
     */
    private void checkPlayerFragmentStatus(){

        if(isPlayerRemoved()){
            initEmptyMediaPlayer();
        }

        //Check if the video player is reset or not.
        if((isUseNativePlayer()&& mNativePlayerFragment == null) || (isUseVLCPlayer()&&mVLCPlayerFragment == null)){
            initEmptyMediaPlayer();
        }

        //Check the player status on a separate thread.
        mProcessThread = new Thread(mCheckPlayerRunnable);
        mProcessThread.start();
    }

    /**
     * Value 1 selects VLC (see switchPlayer). The child is rebuilt and reattached to the
     * controllers, which is needed before output leaves the device.
     */
    public void forceSwitchToVLC() {
        try {
            mStreamingPlayer = 1;
            removeVideoPlayer();
            initEmptyMediaPlayer();
            updateController();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs in local output only and looks at the next entry. Unless the stream is real-time
     * transcoded, H.265 moves a VLC session to the native player, and a non-H.265 entry moves back
     * to VLC when VLC was the user's choice. The child is rebuilt only when the type changes.
     */
    public void switchPlayer() {
        if(mOutputMode == 0) {
            try {
                boolean isPlayerChange = false;
                DebugLog.log("1001 acquirePlayerValue isUseVLCPlayer():" + isUseVLCPlayer());
                DebugLog.log("1001 acquirePlayerValue isUseNativePlayer():" + isUseNativePlayer());
                DebugLog.log("1001 acquirePlayerValue mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode():" + (mVideoStreamingCtrl.mVideoInfo != null && mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode()));
                VideoEntry nextVideoEntry = mVideoStreamingCtrl.getNextVideo();
                DebugLog.log("1001 acquirePlayerValue nextVideo:" + nextVideoEntry);
                if (nextVideoEntry != null) {
                    DebugLog.log("1001 acquirePlayerValue nextVideo.getVideoCodec():" + nextVideoEntry.getVideoCodec());
                    boolean isTranscode = mVideoStreamingCtrl != null && mVideoStreamingCtrl.mVideoInfo != null ? mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode() : false;
                    boolean isH265file = nextVideoEntry != null ? CommonResource.isH265File(nextVideoEntry.getVideoCodec()) : false;
                    if (!isTranscode) {
                        //H.265 file on VLC: switch to the native player
                        if (isUseVLCPlayer() && isH265file) {
                            mStreamingPlayer = 3;
                            isPlayerChange = true;
                        }

                        //Non-H.265 file on native player while VLC is selected: switch back to VLC
                        if (isUseNativePlayer() && mStreamingPlayerSelectPlayer == 1 && !isH265file) {
                            mStreamingPlayer = 1;
                            isPlayerChange = true;
                        }
                    }

                    if (isPlayerChange) {
                        removeVideoPlayer();
                        initEmptyMediaPlayer();
                        updateController();
                        DebugLog.log("1001 acquirePlayerValue2 isUseVLCPlayer():" + isUseVLCPlayer());
                        DebugLog.log("1001 acquirePlayerValue2 isUseNativePlayer():" + isUseNativePlayer());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes set-up. It applies a requested cast disconnect, syncs the manager with a live
     * session, rebuilds the child if its type no longer matches isVLC, and finds it by tag. It
     * then builds the playlist adapter, applies the output through switchMultiZone, and starts
     * playback unless content is already playing.
     */
    private void acquirePlayerValue() {
        DebugLog.log("[QNAP]---acquirePlayerValue()");
        try {
            if (mDisconnectChromecast) {
                mCastManager.disconnect();
                MultiZoneManager.getInstance().setRenderDeviceOutputMode(0);
            }

            if (mCastManager.isConnected()) {
                MultiZoneManager.getInstance().setRenderDeviceOutputMode(1);
            }

            if (isUseVLCPlayer()) {

                if (mOutputMode == 0 && !isVLC) {
                    removeVideoPlayer();
                    initEmptyMediaPlayer();
                }

                if (mVLCPlayerFragment == null) {
                    mVLCPlayerFragment = (QnapPlayListPlayerFragment) this.getChildFragmentManager().findFragmentByTag("vlcplayer");
                }

                if (mVLCPlayerFragment != null) {
                    // mSelectedIndex must be inside mPlayListVideos here, because it is read
                    // without a bounds check.
                    if (mPlayListVideos != null && mPlayListVideos.size() > 0)
                        mCurrentVideoEntry = mPlayListVideos.get(mSelectedIndex);
                    showPlayListVideos();
                }
            } else if (isUseNativePlayer()) {

                if (mOutputMode == 0 && isVLC) {
                    removeVideoPlayer();
                    initEmptyMediaPlayer();
                }

                if (mNativePlayerFragment == null) {
                    mNativePlayerFragment = (NativePlayerFragment) this.getChildFragmentManager().findFragmentByTag("nativeplayer");
                }

                if(mNativePlayerFragment != null) {
                    if (mPlayListVideos != null && mPlayListVideos.size() > 0)
                        mCurrentVideoEntry = mPlayListVideos.get(mSelectedIndex);
                    showPlayListVideos();
                }
            }


            // After a 360 exit that was made to reach a renderer or cast, switchMultiZone first
            // goes to local output; onPlayerPlay then completes the move to the real target.
            if(mIs360SwitchToChromecast || mIs360SwitchToDmc){
                if(mIs360SwitchToDmc){
                    switchMultiZone(0, null);
                }else {
                    switchMultiZone(0, mMultiZoneManager.getOutputDeviceInfo());
                }
            }else {
                switchMultiZone(mMultiZoneManager.getRenderDeviceOutputMode(), mMultiZoneManager.getOutputDeviceInfo());
            }

            // Skipped once when the target device already plays content, so playback is not
            // restarted there.
            if(hasContentPlaying == false){
                startPlayContent();
            }
            hasContentPlaying = false;
        }catch(Exception ex){
            DebugLog.log(ex);
        }
    }



    /**
     * The child player is built before the views are looked up, and the controllers are built last
     * because they take the player fragments.
     */
    private void loadViews(View view) {
        DebugLog.log("[QNAP]---loadViews()");
        initEmptyMediaPlayer();

        controlPanelLayout = view.findViewById(R.id.mini_panel_overlay);
        videoLayout = view.findViewById(R.id.videoLayout);
        mMiniPlayerVideoBusyCursor= (RelativeLayout) view.findViewById(R.id.videoProgLayout);
        miniPlayerContainer = (FrameLayout) view.findViewById(R.id.miniplayer_videoframe);

        mBlockLayout = (FrameLayout) view.findViewById(R.id.blockLayout);
        // Brought to the front so mBlockListener sees touches over the mini player before the
        // video does.
        mBlockLayout.bringToFront();
        mMultizoneImg = (ImageView) view.findViewById(R.id.player_overlay_multizone);
        mDeviceNameTextView =(TextView)view.findViewById(R.id.textView_remoteDeviceName);
        mTextViewTitle = (TextView)view.findViewById(R.id.miniplayerTitle);
        mTextViewTitleLand = (TextView)view.findViewById(R.id.miniplayerTitle_land);
        mDividerLine = view.findViewById(R.id.divider_line);

        mControlPanel = (LinearLayout) view.findViewById(R.id.miniplayer_control_panel);

        mButtonPlay = (ImageButton) view.findViewById(R.id.mini_player_play);
        mButtonPrev = (ImageButton) view.findViewById(R.id.mini_player_previous);
        mButtonNext = (ImageButton) view.findViewById(R.id.mini_player_next);
        mButtonClose = (ImageButton) view.findViewById(R.id.mini_player_close);
        mProgressBar = (ProgressBar) view.findViewById(R.id.playback_progress);
        //setup and assignment

        mBlockLayout.setOnTouchListener(mBlockListener);
        mButtonPlay.setOnClickListener(mPlayListener);
        mButtonPrev.setOnClickListener(mPlayPreviousListener);
        mButtonNext.setOnClickListener(mPlayNextListener);
        mButtonClose.setOnClickListener(mCloseListener);

        //Browser view
        mBrowserModeLayout = (RelativeLayout) view.findViewById(R.id.browswer_list_layout);
        paddingToolBarLayout = (FrameLayout) view.findViewById(R.id.paddingToolBarLayout);
        mListVideo = (PlaylistDragListView)view.findViewById(R.id.playlistVideo);
        mListVideo.setOnItemLongClickListener(new ContentOnItemLongClickListener());

        initController();

    }

    /**
     * Reattaches a newly built child to the controllers. The streaming controller gets type 0 with
     * VLC or type 1 with native; cast and renderer controllers always take the VLC field, which is
     * null while native is active.
     */
    private void updateController(){
        if(mVideoStreamingCtrl != null){
            if(isUseVLCPlayer()) {
                mVideoStreamingCtrl.streamingPlayerType = 0;
                mVideoStreamingCtrl.setVLCPlayerFragment(mVLCPlayerFragment);
            }else if(isUseNativePlayer()) {
                mVideoStreamingCtrl.streamingPlayerType = 1;
                mVideoStreamingCtrl.setNativePlayerFragment(mNativePlayerFragment);
            }
        }

        if(mChromecastController != null) {
            mChromecastController.streamingPlayerType = 0;
            mChromecastController.setVLCPlayerFragment(mVLCPlayerFragment);
        }

        if(mDmcController != null) {
            mDmcController.streamingPlayerType = 0;
            mDmcController.setVLCPlayerFragment(mVLCPlayerFragment);
        }
    }
    /**
     * Creates the three controllers once per view creation. All share
     * mVideoPlayerCtrlStatusListener and mCallbacks, and only the cast controller gets
     * mChromecastHandlerCallback.
     */
    private void initController() {
        DebugLog.log("[QNAP]---initController()");
        mVideoStreamingCtrl = new VideoStreamingController(mActivity);
        mVideoStreamingCtrl.setPlayerStatusListener(mVideoPlayerCtrlStatusListener);
        mVideoStreamingCtrl.setPlayerFragmentCallback(mCallbacks);
        if(isUseVLCPlayer()) {
            mVideoStreamingCtrl.streamingPlayerType = 0;
            mVideoStreamingCtrl.setVLCPlayerFragment(mVLCPlayerFragment);
        }else if(isUseNativePlayer()) {
            mVideoStreamingCtrl.streamingPlayerType = 1;
            mVideoStreamingCtrl.setNativePlayerFragment(mNativePlayerFragment);
        }
        mVideoStreamingCtrl.setMiniPlayerFragment(this);

        mChromecastController = new ChromecastController(mActivity);
        mChromecastController.setHandlerCallback(mChromecastHandlerCallback);
        mChromecastController.setPlayerStatusListener(mVideoPlayerCtrlStatusListener);
        mChromecastController.setPlayerFragmentCallback(mCallbacks);
        mChromecastController.streamingPlayerType = 0;
        mChromecastController.setVLCPlayerFragment(mVLCPlayerFragment);
        mChromecastController.setMiniPlayerFragment(this);

        mDmcController = new DmcController(mActivity);
        mDmcController.setPlayerStatusListener(mVideoPlayerCtrlStatusListener);
        mDmcController.streamingPlayerType = 0;
        mDmcController.setVLCPlayerFragment(mVLCPlayerFragment);
        mDmcController.setMiniPlayerFragment(this);

    }


    //Put the fragment into the container.
    public void initEmptyMediaPlayer() {
        DebugLog.log("[QNAP]---initEmptyMediaPlayer()");
        mVLCPlayerPanel = new MyPlayerPanel();

        if(isUseNativePlayer()){
            isVLC = false;
            DebugLog.log("0819 initEmptyMediaPlayer isUseNativePlayer");
            // Without a server, a fixed id string is passed in place of the server's unique id.
            String serverID = "9999";
            if(mServer != null) {
                serverID = mServer.getUniqueID();
            }
            boolean isRealTimeTranscode = false;
            if(mVideoInfo != null){
                isRealTimeTranscode = mVideoInfo.isRealTimeTranscode();
            }
            mNativePlayerFragment = NativePlayerFragment.newInstance(this, null, "", "", mQualityList, mQualityListIndex,serverID, isRealTimeTranscode, null);
            mNativePlayerFragment.setParentFragment(this);
            mNativePlayerFragment.setStartWithMiniMode(isExpand?false:true);
            DebugLog.log("0819 0111 initEmptyMediaPlayer mNativePlayerFragment :"+mNativePlayerFragment);

            mVLCPlayerFragment = null;

            this.getChildFragmentManager().beginTransaction().replace(R.id.miniplayer_videoframe, mNativePlayerFragment, "nativeplayer").commitAllowingStateLoss();
        }else {
            isVLC = true;
            DebugLog.log("0819 initEmptyMediaPlayer isVLC");
            // VLC is built with the preferred orientation reset to unspecified.
            QnapPlayListPlayerFragment.changePrefOrientationType(getActivity(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mVLCPlayerFragment = QnapPlayListPlayerFragment.newInstance(this, mVLCPlayerPanel, "", "", mQualityList, mQualityListIndex, null);
            DebugLog.log("0819 0111 initEmptyMediaPlayer mVLCPlayerFragment :"+mVLCPlayerFragment);
            mVLCPlayerFragment.setStartWithMiniMode(isExpand?false:true);
            mVLCPlayerFragment.setMultiZoneImgFullScreen(false);
            mNativePlayerFragment = null;
            this.getChildFragmentManager().beginTransaction().replace(R.id.miniplayer_videoframe, mVLCPlayerFragment, "vlcplayer").commitAllowingStateLoss();
        }
    }

    public void setVideoInfo(VideoInfo videoInfo){
        mVideoInfo = videoInfo;
    }

    public void setVideoEntry(VideoEntry videoEntry) {
        mCurrentVideoEntry = videoEntry;
    }

    /**
     * Runs from PlayerInitialHandler. It attaches the current child and gives each controller the
     * session, server, content type and playlist. The cast controller gets the whole list in
     * add-to-playlist mode and the list from mSelectedIndex otherwise, and only in output 1.
     */
    private void setUpController() {
        DebugLog.log("[QNAP]---setUpController()");
        if(mVideoStreamingCtrl != null) {
            if(isUseVLCPlayer()) {
                mVideoStreamingCtrl.streamingPlayerType = 0;
                mVideoStreamingCtrl.setVLCPlayerFragment(mVLCPlayerFragment);
            }else if(isUseNativePlayer()) {
                mVideoStreamingCtrl.streamingPlayerType = 1;
                mVideoStreamingCtrl.setNativePlayerFragment(mNativePlayerFragment);
            }
            mVideoStreamingCtrl.initArguments(mVideoInfo, mSession, mServer, mBundle, mContentType);

            mVideoStreamingCtrl.addPlayListItems(mPlayListVideos, mSelectedIndex);
        }

        if(mChromecastController != null) {
            mChromecastController.setSession(mSession);
            mChromecastController.streamingPlayerType = 0;
            mChromecastController.setVLCPlayerFragment(mVLCPlayerFragment);
            mChromecastController.setHandlerCallback(mChromecastHandlerCallback);
            mChromecastController.initArguments(mVideoInfo, mSession, mServer, null, mContentType);
            if (mOutputMode == 1) {
                if (mIsStartAddPlaylist) {
                    mChromecastController.addPlayListItems(mPlayListVideos);
                } else {
                    mChromecastController.addPlayListItems(mPlayListVideos, mSelectedIndex);
                }
            }
        }

        if(mDmcController != null) {
            mDmcController.setSession(mSession);
            mDmcController.streamingPlayerType = 0;
            mDmcController.setVLCPlayerFragment(mVLCPlayerFragment);
        }
        initCastListener();
    }

    private boolean isPlayerRemoved() {
        return isRemoved;
    }
    /**
     * Creates a new adapter around mPlayListVideos on each call, wires the action mode and edit
     * handlers, and scrolls to the selected row.
     */
    private void showPlayListVideos() {

        DebugLog.log("[QNAP]---showPlayListVideos()");

        mListVideoAdapter = new PlayListAdapter(mActivity, R.layout.play_list_sub, mPlayListVideos, mSession);
        mListVideoAdapter.showVideoOverflow(false);
        mListVideoAdapter.setSelectIndex(mSelectedIndex);
        mListVideoAdapter.setActionModeHandler(mChangeActionModeHandler);
        mListVideoAdapter.setModifyHandler(mPlaylistModifyHandler);
        mListVideo.setAdapter(mListVideoAdapter);
        mListVideo.setDivider(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.playlist_divider_color)));  //add divider color
        mListVideo.setDividerHeight(2); //add divider height
        mListVideo.setOnItemClickListener(new ContentOnItemClickListener());
        mListVideo.setSelection(mSelectedIndex);
    }

    /**
     * Long press starts selection mode only in local output, vibrating first; a second long press
     * while the mode is active does nothing.
     */
    private class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            if(mOutputMode == 0) {
                if(mVibrator!=null)
                    mVibrator.vibrate(mVibratorTime);

                if (mActionMode == null) {
                    mActionMode =mActivity.startSupportActionMode(new ActionBarCallBack());
                }
            }
            return true;
        }
    }

    /**
     * Plays a list position. Locally the controller index moves and four cases apply: 360 to 360
     * reconfigures in place, 2D to 360 starts beginVR, 360 to 2D leaves 360, and 2D to 2D starts
     * normally. For cast output only the index moves and the VLC panel time resets to 0; renderer
     * output only reaches updatePlayerUI.
     */
    protected void selectIndexToPlay(int position) {
        if (mOutputMode == 0) {
            mIsClick360 = false;
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.updatePlayIndex(position);
                mVideoStreamingCtrl.updateCurrentVideoEntry();

                // The content type and projection test use mCurrentVideoEntry, which callers set
                // before calling this.
                if (mCurrentVideoEntry != null) {
                    if (mCurrentVideoEntry.isLocalFile()) {
                        mContentType = 1;
                    } else {
                        mContentType = 0;
                    }

                    if (mCurrentVideoEntry.isProjectionType()) {
                        if (mIs360Mode) {
                            mVideoStreamingCtrl.updateContent();
                            setVRFragmentInfo();
                        } else {
                            mIs360Mode = false;
                            mVideoStreamingCtrl.updateContent();
                            actionMenu360view(true, false);
                        }
                    } else {
                        if (mIs360Mode) {
                            mVideoStreamingCtrl.updateContent();
                            actionMenu360view(false, false);
                        } else {
                            mVideoStreamingCtrl.startPlayContent();
                        }
                    }
                    mActivity.invalidateOptionsMenu();
                }
            }
            return;
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.updatePlayIndex(position);
                mChromecastController.updateCurrentVideoEntry();

                if (mCurrentVideoEntry != null) {
                    if (mCurrentVideoEntry.isLocalFile()) {
                        mContentType = 1;
                    } else {
                        mContentType = 0;
                    }
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.updateMultiZonePlayTime(0L, mChromecastController.getVideoDuration());
                    } else if (isUseNativePlayer()) {
                        // nothing to update for the native player
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
            if (mDmcController != null) {

            } else {
                return;
            }
        } else {
            return;
        }
        updatePlayerUI();
    }

    /**
     * Local files are titled by file name, and server items by their picture title. The title goes
     * to the child player and the shared status listener, and the mini view layout is refreshed.
     */
    private void updatePlayerUI() {
        if (mCurrentVideoEntry != null) {
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mVLCPlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mVLCPlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getPictureTitle());
                }
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mNativePlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mNativePlayerFragment.updatePlayerTitle(mCurrentVideoEntry.getPictureTitle());
                }
            }
            if (mVideoPlayerCtrlStatusListener != null) {
                if (mCurrentVideoEntry.isLocalFile()) {
                    mVideoPlayerCtrlStatusListener.updateMediaTitle(mCurrentVideoEntry.getFilename());
                } else {
                    mVideoPlayerCtrlStatusListener.updateMediaTitle(mCurrentVideoEntry.getPictureTitle());
                }
            }
        }
        updateMiniPlayerView();
    }

    /**
     * Checks only output 3; outputs 2 and 4 always pass. Output 3 is refused when the auth flag is
     * off and the version check against the session passes, or when the device uses Passcode or
     * Password auth. Each refusal shows a dialog, idles the renderer, resets the progress bar and
     * returns false.
     */
    public boolean checkAirPlaySupport() {
        if (mOutputMode == 3) {
            if (!SystemConfig.SUPPORT_AIRPLAY_AUTH && QCL_FirmwareParserUtil.compareAPPversion("5.3.0", mSession.getNASAppVersion()) >= 0) {
                QBU_AirPlayAuth.showNeedDmsDlg(mActivity, null);
                if (mDmcController != null) {
                    mDmcController.updateAirPlayIdleState();
                }

                Message msg = Message.obtain();
                msg.what = RESET_PROGRESS;
                mUpdateMiniProgressHandler.sendMessage(msg);
                return false;
            } else {
                if (mMultiZoneManager.getOutputRenderDeviceInfo() != null) {
                    String auth = mMultiZoneManager.getOutputRenderDeviceInfo().getAuthMethod();
                    if (auth != null && !auth.isEmpty()) {
                        switch (auth) {
                            case "Passcode":
                            case "Password":
                                // The model's OS version picks which of two not-supported dialogs
                                // is shown.
                                if (CommonResource.getAppleTvOsVersion(mMultiZoneManager.getOutputRenderDeviceInfo().getModel()) < 3) {
                                    QBU_AirPlayAuth.showNotSupportDlgOnAppleTv3(mActivity, null);
                                } else {
                                    QBU_AirPlayAuth.showNotSupportDlgOnAppleTv4(mActivity, null);
                                }
                                if (mDmcController != null) {
                                    mDmcController.updateAirPlayIdleState();
                                }

                                Message msg = Message.obtain();
                                msg.what = RESET_PROGRESS;
                                mUpdateMiniProgressHandler.sendMessage(msg);
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Starts the active output. Locally it clears subtitle state to none and UTF-8, caches the
     * list and starts the controller. Cast uses startPlayContent(false) in play mode 5 or
     * add-to-playlist. Afterwards a pending switchFullPlayerMode goes to the host as minimize
     * (play mode 3 or 5, or error mode) or full screen, except in main page mode 2.
     */
    private void startPlayContent() {
        DebugLog.log("[QNAP]---startPlayContent title:" + mMediaTitle);
        DebugLog.log("[QNAP]---startPlayContent mMediaUrl:" + mMediaUrl);
        DebugLog.log("[QNAP]---startPlayContent mOutputMode:" + mOutputMode);

        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                resetSubtitle();
                mVideoStreamingCtrl.setSubtitleEntry(null);
                mVideoStreamingCtrl.setCharSet("UTF-8");
                setLocalCachedList(mPlayListVideos);
                mVideoStreamingCtrl.setClickFromBrowserPage(true);
                mVideoStreamingCtrl.startPlayContent();
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                setLocalCachedList(mPlayListVideos);
                if (mPlayMode == 5) {
                    mChromecastController.startPlayContent(false);
                } else if (mIsStartAddPlaylist) {
                    mChromecastController.startPlayContent(false);
                } else {
                    mChromecastController.startPlayContent();
                }
            }
        } else if (mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4) {
            DebugLog.log("[QNAP]---startPlayContent mOutputMode DLNA");
            if (mDmcController != null) {
                mDmcController.startPlayContent();
            }
        }

        if (switchFullPlayerMode) {
            switchFullPlayerMode = false;
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2) {
                return;
            } else {
                if (mPlayMode == 3 || mPlayMode == 5 || CommonResource.IS_PLAYER_FROM_ERROR_MODE) {
                    CommonResource.IS_PLAYER_FROM_ERROR_MODE = false;
                    mCallbacks.onPlayerMinimized();
                } else {
                    mCallbacks.onPlayerFullScreen();
                }
            }
        }
    }

    /**
     * Full-screen modes use the shared progress dialog, and the mini player uses its own in-layout
     * spinner. Hiding always clears both.
     */
    public void showProgressDialog(boolean isShow) {
        DebugLog.log("[QNAP]---showProgressDialog isShow:" + isShow);
        if (isShow) {
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || CommonResource.IS_PLAYER_ACTIVITY_MODE) {
                CommonResource.showCustomProgressDialog(getActivity(), true, null);
            } else {
                if (mMiniPlayerVideoBusyCursor != null) {
                    mMiniPlayerVideoBusyCursor.setVisibility(View.VISIBLE);
                }
            }
        } else {
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
            if (mMiniPlayerVideoBusyCursor != null) {
                mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On expand, a spinner that is showing in the mini layout is replaced by the shared dialog so
     * it stays visible at full size.
     */
    public void updateProgressStatus(boolean isExpand) {
        DebugLog.log("[QNAP]---updateProgressStatus isExpand:" + isExpand);
        if (isExpand) {
            if (mMiniPlayerVideoBusyCursor.getVisibility() == View.VISIBLE) {
                mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
                CommonResource.showCustomProgressDialog(getActivity(), true, null);
            } else {
                DebugLog.log("[QNAP]---updateProgressStatus mMiniPlayerVideoBusyCursor not show");
            }
        }
    }

    public void showEmptyDeleteDlg() {
        new AlertDialog.Builder(mActivity).setMessage(R.string.error_selection).setCancelable(false).setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Pulls the active controller's list and index into the adapter, the list view and an open
     * playlist drawer. In list mode the click listener is called first, which leaves list mode.
     */
    private void updatePlayListStatus() {
        DebugLog.log("[QNAP]---updatePlayListStatus");
        int currentIndex = getNowPlayingIndex();
        ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();

        DebugLog.log("[QNAP]---updatePlayListStatus currentIndex:" + currentIndex);
        if (mListMode) {
            viewModeOnClickListener.onClick(null);
        }
        if (mListVideoAdapter != null) {
            mListVideoAdapter.updateList(nowPlayingList);
            mListVideoAdapter.setSelectIndex(currentIndex);
            mListVideoAdapter.notifyDataSetChanged();
        }
        if (mListVideo != null) {
            mListVideo.setSelection(currentIndex);
        }
        if (mActivity instanceof MainVideoActivityWithCommon) {
            if (((MainVideoActivityWithCommon) mActivity).isRightDrawerOpened()) {
                if (mPlaylistFragment != null) {
                    mPlaylistFragment.refreshAdapter(currentIndex, nowPlayingList);
                }
            }
        }
    }

    /**
     * Enables prev, next and play from the list size and index, in this order: a single item
     * disables both arrows, the last item disables next, the first disables prev, an empty list
     * disables all, and anything else enables all. Size 1 also matches first and last, but the
     * first test wins. For example, index 4 of 5 takes the last-item branch.
     */
    private void checkPlayerButtonStatus() {
        try {
            int currentIndex = getNowPlayingIndex();
            ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();
            int nowPlayingListSize = (nowPlayingList != null) ? nowPlayingList.size() : 0;

            DebugLog.log("[QNAP]---checkPlayerButtonStatus currentIndex:" + currentIndex);
            DebugLog.log("[QNAP]---checkPlayerButtonStatus nowPlayingListSize:" + nowPlayingListSize);
            if (nowPlayingListSize == 1) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        // The subtitle charset button is only turned on for server content
                        // (content type other than 1).
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (currentIndex != -1 && currentIndex == (nowPlayingListSize - 1)) {
                mButtonPrev.setEnabled(true);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(true);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(true);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(true);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (currentIndex == 0 && nowPlayingListSize > 0) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(true);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(true);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(true);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(true);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            } else if (nowPlayingListSize == 0) {
                mButtonPrev.setEnabled(false);
                mButtonNext.setEnabled(false);
                mButtonPlay.setEnabled(false);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(false);
                    mVRFragment.setNextBtnEnable(false);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(false);
                        mVLCPlayerFragment.setNextBtnStatus(false);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(false);
                        updatePlayerSettingQualityBtnStatus();
                        // An empty list also sets the player state to 1, the idle code listed at
                        // getNowPlayingStatus.
                        mVLCPlayerFragment.setPlayerState(1);
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(false);
                        mNativePlayerFragment.setNextBtnStatus(false);
                        mNativePlayerFragment.setPlayPauseBtnStatus(false);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setPlayerState(1);
                    }
                }
            } else {
                mButtonPrev.setEnabled(true);
                mButtonNext.setEnabled(true);
                mButtonPlay.setEnabled(true);
                if (is360Mode() && mVRFragment != null) {
                    mVRFragment.setPreviousBtnEnable(true);
                    mVRFragment.setNextBtnEnable(true);
                } else {
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        mVLCPlayerFragment.setPreviousBtnStatus(true);
                        mVLCPlayerFragment.setNextBtnStatus(true);
                        mVLCPlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mVLCPlayerFragment.setSeekBarStatus(true);
                        if (mContentType != 1) {
                            mVLCPlayerFragment.setSubtitleCharSetVisible(true);
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        mNativePlayerFragment.setPreviousBtnStatus(true);
                        mNativePlayerFragment.setNextBtnStatus(true);
                        mNativePlayerFragment.setPlayPauseBtnStatus(true);
                        updatePlayerSettingQualityBtnStatus();
                        mNativePlayerFragment.setSeekBarStatus(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings button is off for output 1 and output 2. Quality is hidden for outputs 3 and 4,
     * because those send their own stream.
     */
    private void updatePlayerSettingQualityBtnStatus() {
        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            if (mOutputMode == 2) {
                mVLCPlayerFragment.setSettingBtnStatus(false);
            } else {
                mVLCPlayerFragment.setSettingBtnStatus(true);
            }
            if (mOutputMode == 3 || mOutputMode == 4) {
                mVLCPlayerFragment.setQuailtyVisible(false);
            } else {
                mVLCPlayerFragment.setQuailtyVisible(true);
            }
            if (mOutputMode == 1) {
                mVLCPlayerFragment.setSettingBtnStatus(false);
            }
        } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
            if (mOutputMode == 2) {
                mNativePlayerFragment.setSettingBtnStatus(false);
            } else {
                mNativePlayerFragment.setSettingBtnStatus(true);
            }
            if (mOutputMode == 3 || mOutputMode == 4) {
                mNativePlayerFragment.setQuailtyVisible(false);
            } else {
                mNativePlayerFragment.setQuailtyVisible(true);
            }
            if (mOutputMode == 1) {
                mNativePlayerFragment.setSettingBtnStatus(false);
            }
        }
    }


    /**
     * Refreshes the buttons, the "n/total" title and the remote artwork in one call; controllers
     * reach it through the status listener.
     */
    public void updateButtonStatus() {
        checkPlayerButtonStatus();
        updateActionBarTitle();
        updateMultizoneImg();
    }

    private void updateMiniPlayerMediaTitle(String title) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }

        if (mTextViewTitleLand != null) {
            mTextViewTitleLand.setText(title);
        }

    }

    /**
     * Builds "index+1/size": index 2 of 7 gives "3/7", and an empty list gives "0/0" with
     * mSelectedIndex reset to 0. The side effects of getNowPlayingIndex also update
     * mSelectedIndex.
     */
    private void updateActionBarTitle() {
        // Change play title
        int currentIndex = getNowPlayingIndex();
        ArrayList<VideoEntry> nowPlayingList = getNowPlayingList();
        int nowPlayingListSize = (nowPlayingList != null) ? nowPlayingList.size() : 0;
        mSelectedIndex = currentIndex;

        DebugLog.log("[QNAP]---updateActionBarTitle currentIndex:" + currentIndex);
        DebugLog.log("[QNAP]---updateActionBarTitle nowPlayingListSize:" + nowPlayingListSize);

        String title;
        if (nowPlayingListSize == 0) {
            mSelectedIndex = 0;
            title = String.format("%s/%s", mSelectedIndex, nowPlayingListSize);
        } else {
            title = String.format("%s/%s", (currentIndex + 1), nowPlayingListSize);
        }
        if (mListener != null)
            mListener.onPlayerTitleChanged(title);
    }

    /**
     * Local output clears the remote artwork. Remote outputs show the entry's artwork, or the
     * default background when that controller's list is empty. Nothing changes without a current
     * entry.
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
     * With false it shows the default background and resets the progress bar. With true it loads
     * the server thumbnail, or a local file's image for cast output only, into both the mini view
     * and the child's overlay. Any exception falls back to the default background on the overlay.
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
                Message msg = Message.obtain();
                msg.what = RESET_PROGRESS;
                mUpdateMiniProgressHandler.sendMessage(msg);
                return;
            }

            if (null != mMultizoneImg) {
                mMultizoneImg.setVisibility(View.VISIBLE);
                if (!mCurrentVideoEntry.isLocalFile()) {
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
     * Leaves list mode and collapses only when currently expanded, so a second call does nothing.
     */
    public void minimize() {
        paddingToolBarLayout.setVisibility(View.GONE);
        mListMode = false;
        if (isExpand) {
            isExpand = !isExpand;
            expand(isExpand);
        }
    }

    /**
     * The icon shows the next action: idle (1) or paused (3) shows play, playing (2) shows pause;
     * other codes leave it unchanged.
     */
    public void updateMiniPlayerPausePlay() {
        int status = getNowPlayingStatus();
        if (status == 3 || status == 1) {
            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_play);
        } else if (status == 2) {
            mButtonPlay.setBackgroundResource(R.drawable.btn_ic_player_pause);
        }
    }

    /**
     * Removes any queued SHOW_PROGRESS first so only one 1200 ms polling chain runs. The mini
     * player starts the chain, and the full player hides the bar without starting it.
     */
    public void updateMiniPlayProgressBar(boolean isMini) {
        if (null != mProgressBar) {
            mUpdateMiniProgressHandler.removeMessages(SHOW_PROGRESS);
            if (isMini) {
                mProgressBar.setVisibility(View.VISIBLE);
                Message msg = Message.obtain();
                msg.what = SHOW_PROGRESS;
                mUpdateMiniProgressHandler.sendMessage(msg);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Portrait phones use the top title; landscape and all tablets use the side title and wider
     * margins for the divider and control panel.
     */
    public void updateMiniPlayerView() {
        try {
            if (mActivity != null && mActivity.getResources() != null && mActivity.getResources().getConfiguration() != null) {
                boolean isPort = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                if (isPort) {
                    isPort = !QCL_AndroidDevice.isTablet(mActivity);
                }
                if (mTextViewTitle != null) {
                    mTextViewTitle.setVisibility(isPort ? View.VISIBLE : View.GONE);
                }
                if (mTextViewTitleLand != null) {
                    mTextViewTitleLand.setVisibility(isPort ? View.INVISIBLE : View.VISIBLE);
                }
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
     * Re-applies the nav bar margins and panel and mini state after playback starts; onPlayerPlay
     * calls it on the normal path.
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
     * Switches between full and mini layout. Full size fills the parent, and the new size applies
     * when the scale-up animation ends. Mini is a fixed 100 by 80 dp box rounded by adding 0.5: at
     * density 2.625, 262.5 + 0.5 gives 263 px and 210 + 0.5 gives 210 px. Overlays, the block
     * layer, the progress bar and system bars follow the state.
     */
    public void expand(boolean flag) {
        DebugLog.log("[QNAP]---expand flag:" + flag);
        isExpand = flag;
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
            videoLayout.setPadding(30, 20, 15, 25);
            vparams.width = (int) (Utils.dipToPx(100, getActivity()) + 0.5f);
            vparams.height = (int) (Utils.dipToPx(80, getActivity()) + 0.5f);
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

        // Expanding assumes a QBU_Toolbar host, because the cast is not checked.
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

        // In 360 mode the VR fragment follows the state, and the mini play icon is synced from its
        // pause flag.
        if (mIs360Mode) {
            if (mVRFragment != null) {
                mVRFragment.expand(isExpand);
                mButtonPlay.setBackgroundResource(mVRFragment.isPauseMode() ? R.drawable.btn_ic_player_play : R.drawable.btn_ic_player_pause);
            }
        }
    }

    /**
     * Registers the cast controller's listener only once; INIT_REGISTER is reset by
     * removeCastListener.
     */
    public void initCastListener() {
        if (!INIT_REGISTER) {
            DebugLog.log("[QNAP]---MiniPlayerFragment initCastListener()");
            INIT_REGISTER = true;
            if (mChromecastController != null) {
                mChromecastController.initCastListener();
            }
        }
    }

    /**
     * Also drops any pending cast handler messages so a queued connect or disconnect is not
     * handled after the listener is gone.
     */
    public void removeCastListener() {
        DebugLog.log("[QNAP]---MiniPlayerFragment removeCastListener()");
        INIT_REGISTER = false;
        if (mChromecastController != null) {
            mChromecastController.removeCastListener();
            mChromecastHandlerCallback.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Tells the server to stop keeping the old entry's HLS stream alive on a worker thread. A
     * previous request that is still running is interrupted first.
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
     * Tears down playback. It clears the cache for local and cast output, then either saves the
     * 360 position (unless the player ended) and stops HLS, or calls stopPlayer. It then resets
     * values and the playlist, deinits every controller, stops and removes the children, drops the
     * cast listener, posts a clear event and stops progress polling.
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
                    mVideoStreamingCtrl.setIsPlayerEnd(false);
                }

                if (mVRFragment != null) {
                    long tid = mVRFragment.getHlsTid(false);
                    if (tid > 0) {
                        stopHls(mPrevVideoEntry, tid);
                    }
                }
            }
        } else {
            stopPlayer();
        }

        showProgressDialog(false);
        // resetValue runs before the controllers are deinited, because clearPlaylist still needs
        // mOutputMode to pick the controller.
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
        mPostMessageEvent.setClearItem(true);
        EventBus.getDefault().post(mPostMessageEvent);
        mIs360Mode = false;

        if (mUpdateMiniProgressHandler != null) {
            mUpdateMiniProgressHandler.removeMessages(SHOW_PROGRESS);
        }
    }

    /**
     * Removes only children that are attached, with state loss allowed, so it is also usable after
     * onSaveInstanceState. The fields keep their references, and isRemoved makes
     * checkPlayerFragmentStatus rebuild.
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

    /**
     * Back to the expanded, empty state: no entry, title "N/A", index 0 and no pending full-player
     * switch.
     */
    private void resetStreamingValue() {
        if (mPlayListVideos != null) {
            mPlayListVideos.clear();
        }
        isExpand = true;
        mCurrentVideoEntry = null;
        mMediaTitle = "N/A";
        mSelectedIndex = 0;
        switchFullPlayerMode = false;
    }

    // Output modes: 0 streaming, 1 Chromecast, 2-4 DMC devices
    private void switchMultiZone(int mode, OutputDeviceInfo outputDeviceInfo) {
        DebugLog.log("Hk0828threadcheck switchMultiZone");
        DebugLog.log("[QNAP]---switchToMultiZone() outputMode:" + mode);
        mOutputMode = mode;
        mOutputDeviceInfo = outputDeviceInfo;
        DebugLog.log("[QNAP]---switchToMultiZone() mSelectedIndex:" + mSelectedIndex);
        DebugLog.log("[QNAP]---switchToMultiZone() mMediaTitle:" + mMediaTitle);
        if(mVideoStreamingCtrl != null && mOutputMode == 0
                && (clearStreamingNowPlayingList || switchModeToStreamingFromChromecast) && !mIs360SwitchToDmc) {
            mVideoStreamingCtrl.deinitStatus();
        }
        if(mDmcController != null){
            mDmcController.deinitStatus();
        }
        if(mChromecastController != null){
            mChromecastController.deinitStatus();
        }
        if(mOutputMode == 0) {
            DebugLog.log("[QNAP]--- switchToMultiZone() OUTPUTMODE_STREAMING switchFullPlayerMode:" + switchFullPlayerMode);
            showMultiZoneDeviceName(false);
            // A full-player switch keeps the controller's own list and only moves it to
            // mSelectedIndex.
            if(switchFullPlayerMode) {
                if(mVideoStreamingCtrl != null) {
                    mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
                    mVideoStreamingCtrl.updateCurrentVideoEntry();
                    mVideoStreamingCtrl.switchMultiZone();
                }
            }else{
                DebugLog.log("[QNAP]--- switchToMultiZone() clearStreamingNowPlayingList:" + clearStreamingNowPlayingList);
                DebugLog.log("[QNAP]--- switchToMultiZone() switchModeToStreamingFromChromecast:" + switchModeToStreamingFromChromecast);
                if(clearStreamingNowPlayingList || switchModeToStreamingFromChromecast) {
                    DebugLog.log("[QNAP]--- switchToMultiZone() change list");
                    if(CommonResource.MAIN_PAGE_PLAYER_MODE == 1)
                    {
                        Message msg = Message.obtain();
                        msg.what = RESET_PROGRESS;
                        mUpdateMiniProgressHandler.sendMessage(msg);
                    }
                    if(mVideoStreamingCtrl != null)
                    {
                        boolean isStreamingAutoStartPlayContent=true;

                        // Coming back from a renderer, the cached local list is restored and
                        // playback auto-starts at the cached play time, which is then cleared to
                        // -1. Coming back from cast, it restores the list at the current index
                        // without starting, and applies the cast seek bar position instead.
                        if(!switchModeToStreamingFromChromecast && getLoaclCachedList().size()>0){
                            mVideoStreamingCtrl.addPlayListItems(getLoaclCachedList(), getLocalCachedListIndex());
                        }
                        else{
                            if(getLoaclCachedList().size()>0){
                                mVideoStreamingCtrl.addPlayListItems(getLoaclCachedList(), getLocalCachedListIndex());
                            }
                            mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
                            isStreamingAutoStartPlayContent = false;
                        }
                        mVideoStreamingCtrl.updateCurrentVideoEntry();
                        mVideoStreamingCtrl.refreshVideoInfo();
                        if (switchModeToStreamingFromChromecast){//only when streaming start from cast, we need to adjust the seekbar position
                            mVideoStreamingCtrl.setChromecastSeekBarPos(mChromecastController.getChromecastSeekBarPos());
                        }
                        mVideoStreamingCtrl.switchMultiZone();
                        if(isStreamingAutoStartPlayContent)
                            mVideoStreamingCtrl.startPlayContent();
                        if(switchModeToStreamingFromChromecast == false) {
                            Long time = VideoPlayerManager.getInstance().getCachePlayTime();
                            mVideoStreamingCtrl.setCurrentPosition(time);
                            VideoPlayerManager.getInstance().setCachePlayTime(-1L);
                        }
                    }
                    clearStreamingNowPlayingList = false;
                    switchModeToStreamingFromChromecast = false;
                }else{
                    // list not changed: keep the origin playlist
                    DebugLog.log("[QNAP]--- switchToMultiZone() Keep origin playlist");
                    // When the list did not change, the cached list is still reloaded so the
                    // controller matches the list that was last shown locally.
                    if(getLoaclCachedList().size()>0){
                        mVideoStreamingCtrl.addPlayListItems(getLoaclCachedList(), getLocalCachedListIndex());
                    }

                    if(mVideoStreamingCtrl != null)
                    {
                        mVideoStreamingCtrl.updateCurrentVideoEntry();
                    }
                }
            }
        } else if(mOutputMode == 1) {
            DebugLog.log("[QNAP]--- switchToMultiZone() OUTPUTMODE_CHROMECAST");
            showMultiZoneDeviceName(true);
            // Cast output receives the fragment's playlist from mSelectedIndex.
            if(mChromecastController != null) {
                mChromecastController.addPlayListItems(mPlayListVideos, mSelectedIndex);
                mChromecastController.updateCurrentVideoEntry();
                mChromecastController.switchMultiZone();
            }
        } else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            DebugLog.log("[QNAP]---OUTPUTMODE_DMC_DEVICE" +
                    " device id: " + mOutputDeviceInfo.getRenderDeviceID());
            showMultiZoneDeviceName(true);
            if(mDmcController != null) {
                mDmcController.setDeviceInfo(mOutputDeviceInfo.getRenderDeviceID(), mOutputDeviceInfo.getRenderDeviceType(),mOutputDeviceInfo.getMaxVolume());
                mDmcController.initStatus();
                // A projection entry is not switched on the renderer here; onPlayerPlay handles it
                // after the 360 exit. The full list goes to the renderer only on a full-player
                // switch, starting at the clicked index.
                if(mPlayListVideos != null &&  mSelectedIndex >= 0 && mSelectedIndex < mPlayListVideos.size()){
                    if(!mPlayListVideos.get(mSelectedIndex).isProjectionType()) {
                        mDmcController.switchMultiZone();
                    }
                }
                if(switchFullPlayerMode) {
                    mDmcController.addPlayListItems(mPlayListVideos, mMultizonePlayIndexFromClick);
                }
            }
            // When the renderer already plays content in main page mode 0, the host is told to
            // minimize.
            if(hasContentPlaying && CommonResource.MAIN_PAGE_PLAYER_MODE == 0) {
                mCallbacks.onPlayerMinimized();
            }
        }

        if(mIs360SwitchToDmc == false) {
            if (switchMultizonePostRunnable != null) {
                switchMultizonePostRunnable.run();
                switchMultizonePostRunnable = null;
            }
        }
    }


    /**
     * Returns subtitle state to none with UTF-8, and forgets embedded tracks and the trimming
     * count.
     */
    private void resetSubtitle(){
        mVideoEmbeddedSubtitleList= null;
        mCurrentSubtitle = null;
        mCurrentCharSet = "UTF-8";
        mIsSelectNotEmbeddedSubtitle = false;
        mOriginalEmbeddedSubtitleCount = 0;
    }
    /**
     * Warns that a local subtitle cannot be used with real-time transcoding. The preference value
     * 1 means the warning is shown, and ticking the box writes 0 so it is not shown again. The key
     * listener consumes every key but only dismisses on back.
     */
    private void showLocalSubtitleNotSupportMessage()
    {
        final SharedPreferences preferences = mActivity.getSharedPreferences("qvideo_preferences", 0);
        final int count = preferences.getInt("show_realtime_not_support_import_local_subtitle", 1);
        if(count == 1)
        {
            final View checkboxlayout = mActivity.getLayoutInflater().inflate(R.layout.checkbox_framelayout, null);
            final CheckBox checkBox = (CheckBox) checkboxlayout.findViewById(R.id.checkbox);
            checkBox.setText(R.string.str_do_not_show_this_message_again);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugLog.log("[QNAP]---isChecked: " + isChecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    if(isChecked)
                    {
                        editor.putInt("show_realtime_not_support_import_local_subtitle", 0).apply();
                    }
                    else
                    {
                        editor.putInt("show_realtime_not_support_import_local_subtitle", 1).apply();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.subtitle_not_support_import_local_message)
                    .setView(checkboxlayout)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener(){
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if(keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                dialog.dismiss();
                            }
                            return true;
                        }

                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Returns true after showing the required-version dialog, so the subtitle and charset entry
     * points stop. It uses the same condition as the first test in checkAirPlaySupport.
     */
    private boolean checkDmcSubtitleNeedDmsVersionDlg(){
        if(!SystemConfig.SUPPORT_AIRPLAY_AUTH && QCL_FirmwareParserUtil.compareAPPversion("5.3.0", mSession.getNASAppVersion()) >=0){
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setMessage(String.format(mActivity.getResources().getString(R.string.multizone_subtitle_enable_dms_version_msg),"1.6.0"));
                builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }catch (Exception e)
            {
                DebugLog.log(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Refreshes both feature flags from the session's station info first. It returns true after
     * warning that renderer subtitles need the original file format, which stops the caller.
     */
    private boolean checkDmcSubtitleEnableOriFileWarningDlg(){
        if(CommonResource.getVideoStationAPI()!=null)
        {
            VSStationInfo info = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
            if(info!=null)
            {
                CommonResource.setQdmsFunctionBit(info.getQdmsFuncBits());
                SystemConfig.SUPPORT_AIRPLAY_AUTH = CommonResource.isSupport(1L);
                SystemConfig.MULTIZONE_AIRPLAY_CHROMECAST_ORI_FILE_ONLY = CommonResource.isSupport(2L);
            }
        }
        if(SystemConfig.MULTIZONE_AIRPLAY_CHROMECAST_ORI_FILE_ONLY && QCL_FirmwareParserUtil.compareAPPversion("5.3.0", mSession.getNASAppVersion()) >=0){
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setMessage(mActivity.getResources().getString(R.string.multizone_subtitle_enable_original_format_msg));
                builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }catch (Exception e)
            {
                DebugLog.log(e);
            }
            return true;
        }
        return false;
    }

    public void setCurrentSubtitle(SubtitleEntry entry){
        mCurrentSubtitle = entry;
    }
    public void setCurrentCharSet(String set){
        mCurrentCharSet = set;
    }
    public void setDmcCurrentCharSet(String set){
        mDmcCurrentCharSet = set;
    }

    /**
     * Creates the default choice with option 8 the first time it is asked for.
     */
    public SubtitleEntry getDmcCurrentSubtitle() {
        if(mDmcCurrentSubtitle == null){
            mDmcCurrentSubtitle = new SubtitleEntry(getResources().getString(R.string.multizone_subtitle_settings_of_device), 8);
        }
        return mDmcCurrentSubtitle;
    }

    public void setDmcCurrentSubtitle(SubtitleEntry dmcCurrentSubtitle) {
        this.mDmcCurrentSubtitle = dmcCurrentSubtitle;
    }

    public String getSubtitleColor() {
        return mSubtitleColor;
    }

    public int getSubtitleSize() {
        return mSubtitleSize;
    }

    public int getSubtitlePos() {
        return mSubtitlePos;
    }


    /**
     * EventBus delivery of an output change. For a renderer target in main page mode 1 or 2 it
     * keeps the play time when the list stays and resets it otherwise. The values are stored for
     * the delayed handler; a native child is forced to VLC first and gets 300 ms instead of 10 ms.
     */
    public void onEvent(MultiZoneSwitchEvent changeMode){
        DebugLog.log("[QNAP]---onEvent MultiZoneSwitchEvent changeMode");
        clearStreamingNowPlayingList = changeMode.isNowPlayingListChange();
        if(changeMode.getOutputMode() == 2 || changeMode.getOutputMode() == 3 || changeMode.getOutputMode() == 4) {
            if(!clearStreamingNowPlayingList)
            {
                if(CommonResource.MAIN_PAGE_PLAYER_MODE != 0)
                    mVideoStreamingCtrl.preserveCurrentPlayTime();
            }
            else
            {
                if(CommonResource.MAIN_PAGE_PLAYER_MODE != 0)
                    mVideoStreamingCtrl.resetResumePlayTime();
            }
        }
        outputModeTemp = changeMode.getOutputMode();
        isContentPlayingTemp = changeMode.isContentPlaying();
        deviceInfoTemp = changeMode.getOutputDeviceInfo();
        switchMultizonePostRunnable = changeMode.getPostRunnable();
        switchFullPlayerMode = false;
        int delayTime = 10;

        if(isUseNativePlayer() && (changeMode.getOutputMode() == 2 || changeMode.getOutputMode() == 3 || changeMode.getOutputMode() == 4) ){

            DebugLog.log("1005 isUseNativePlayer >  need to change to VLC first");
            forceSwitchToVLC();
            delayTime = 300;
        }


        DebugLog.log("1005 imMultizoneOnEventInvokeHandler.sendEmptyMessageDelayed:" + delayTime);
        mMultizoneOnEventInvokeHandler.sendEmptyMessageDelayed(0, delayTime);

    }

    /**
     * Only records a cast disconnect; onResume acts on it after the next pause.
     */
    public void onEvent(PostMessageEvent postMessageEvent) {
        DebugLog.log("[QNAP]---PostMessageEvent disconnect chromecast");
        if (postMessageEvent.isChromecastDisConnected()){
            chromecastDisconnectChangeOnPauseState = true;
        }
    }

    /**
     * Re-runs the set-up path for a device that is already playing; hasContentPlaying makes
     * acquirePlayerValue skip the restart.
     */
    private void showMiniPlayerOnMultiZone() {
        DebugLog.log("[QNAP]---showMiniPlayerOnMultiZone");
        checkPlayerFragmentStatus();

    }

    private void updateActionbarIcon() {
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Fills the "remote device" label for cast or renderer output and hides it for local. The cast
     * name falls back to "Chromecast" when the manager reports an empty name. The label shows only
     * in main page modes 0 and 2 for cast and mode 2 for renderers.
     */
    private void showMultiZoneDeviceName(boolean show) {
        DebugLog.log("[QNAP]---showMultiZoneDeviceName show:" + show);
        DebugLog.log("[QNAP]---showMultiZoneDeviceName mOutputMode:" + mOutputMode);
        mDeviceNameTextView.bringToFront();
        if(mOutputMode == 0) {
            mDeviceNameTextView.setVisibility(View.GONE);
        }else if(mOutputMode == 1) {
            String deviceName = "Chromecast";
            if(mCastManager.getConnectDeviceName().length() > 0)
                deviceName = mCastManager.getConnectDeviceName();
            String remoteDeviceName = mActivity.getString(R.string.remote_device_name, deviceName);
            DebugLog.log("[QNAP]---showMultiZoneDeviceName remoteDeviceName:" + remoteDeviceName);
            mDeviceNameTextView.setText(remoteDeviceName);
            if(!show) {
                mDeviceNameTextView.setVisibility(View.GONE);
            }else{
                if(CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                    mDeviceNameTextView.setVisibility(View.VISIBLE);
            }
        } else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {

            Object[] format = new Object[]{mOutputDeviceInfo.getRenderDeviceName()};
            String remoteDeviceName = mActivity.getString(R.string.remote_device_name, format);

            mDeviceNameTextView.setText(remoteDeviceName);
            if(!show) {
                mDeviceNameTextView.setVisibility(View.GONE);
            }else if(CommonResource.MAIN_PAGE_PLAYER_MODE == 2) {
                mDeviceNameTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the active controller's list, or null when that controller is missing or the mode is
     * unknown; callers must handle null.
     */
    public ArrayList<VideoEntry> getNowPlayingList(){
        ArrayList<VideoEntry> playlist = null;
        if(mOutputMode == 0){
            if(mVideoStreamingCtrl != null) {
                playlist = mVideoStreamingCtrl.getPlayList();
            }
        }else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4){
            //Here it switch to the mDmcController
            if(mDmcController != null){
                playlist = mDmcController.getPlayList();
            }
        }else if(mOutputMode == 1){
            if(mChromecastController != null){
                playlist = mChromecastController.getPlayList();
            }
        }
        DebugLog.log("[QNAP]---getNowPlayingList() playlist size:" + (playlist == null ? "no play list" : playlist.size()));
        return playlist;
    }

    /**
     * Returns the active controller's index, or -1. Local and renderer outputs also store it as
     * the cache index, and any index other than -1 overwrites mSelectedIndex.
     */
    public int getNowPlayingIndex(){
        int index = -1;
        if(mOutputMode == 0){
            if(mVideoStreamingCtrl != null) {
                index = mVideoStreamingCtrl.getCurrentPlayIndex();
                setLocalCachedListIndex(index);
            }
        }else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4){
            //Here it switch to the mDmcController
            if(mDmcController != null) {
                index = mDmcController.getCurrentPlayIndex();
                setLocalCachedListIndex(index);
            }

        }else if(mOutputMode == 1){
            if(mChromecastController != null){
                index = mChromecastController.getCurrentPlayIndex();
            }
        }
        DebugLog.log("hk1013 getNowPlayingIndex : getCurrentPlayIndex() " + index + " mSelectedIndex :" + mSelectedIndex);

        if ( index != -1 ){
            DebugLog.log("hk1013 mSelectedIndex got Changed to :" + mSelectedIndex);
            mSelectedIndex = index;
        }

        return index;
    }

    /**
     * Returns the active controller's play time, or -1 when none applies. The units are per
     * output: the mini progress bar multiplies the renderer value by 1000 but uses the cast value
     * as it is.
     */
    public long getCurrentPosition(){
        long currentTime = -1;
        if(mOutputMode == 0){
            if(mVideoStreamingCtrl != null) {
                currentTime = mVideoStreamingCtrl.getCurrentPlayTime();
            }
        }else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4){
            //Here it switch to the mDmcController
            if(mDmcController != null) {
                return mDmcController.getCurrentPlayTime();
            }
        }else if(mOutputMode == 1){
            if(mChromecastController != null){
                return mChromecastController.getCurrentPlayTime();
            }
        }
        return currentTime;
    }

    // Status: 1 idle, 2 playing, 3 paused
    public int getNowPlayingStatus(){
        int nowPlayingStatus = 1;
        if(mOutputMode == 0){
            if (is360Mode()) {
                if (mVRFragment != null) {
                    if (mVRFragment.isPauseMode()) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            }
            else if(mVideoStreamingCtrl != null) {
                nowPlayingStatus = mVideoStreamingCtrl.getPlayBackStatus();
            }
        }else if(mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4){
            //Here it switch to the mDmcController
            if(mDmcController != null) {
                nowPlayingStatus = mDmcController.getPlayBackStatus();
            }
        }else if(mOutputMode == 1){
            if(mChromecastController != null){
                nowPlayingStatus = mChromecastController.getPlayBackStatus();
            }
        }
        return nowPlayingStatus;
    }

    /**
     * Locally, removal is synchronous: it re-caches the new list and index, then signals the
     * handler at once. Cast and renderer controllers get the handler to signal when they are done.
     */
    public void removePlayListItems(final ArrayList<VideoEntry> delSelectedVideoList, final ArrayList<Integer> delSelectedItem, final int currentIndex, final Handler handler) {
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.removePlayListItems(delSelectedVideoList);
                setLocalCachedList(getNowPlayingList());
                setLocalCachedListIndex(currentIndex);
                handler.sendEmptyMessage(0);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.removePlayListItems(delSelectedVideoList, delSelectedItem, handler);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.removePlayListItems(delSelectedVideoList, delSelectedItem, handler);
            }
        }
    }

    public void updatePlayIndex(int index) {
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.updatePlayIndex(index);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.updatePlayIndex(index);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.updatePlayIndex(index);
            }
        }
    }

    /**
     * For views opened from the app, local output also resets subtitles and clears the VLC import
     * subtitle before the list is cleared.
     */
    public void clearPlaylist() {
        DebugLog.log("[QNAP]---==============clearPlaylist=================");

        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                if (mActionViewFromQvideo) {
                    mVideoStreamingCtrl.resetSubtitle();
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        if (mVLCPlayerFragment != null) {
                            mVLCPlayerFragment.setImportSubtitle("", "", true);
                        }
                    } else if (isUseNativePlayer()) {
                        // nothing to reset for the native player
                    }
                }
                mVideoStreamingCtrl.clearPlaylist();
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.clearPlaylist();
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.clearPlaylist();
            }
        }
    }

    /**
     * Local output stops the controller, cast output is left alone, and a renderer is stopped only
     * when no logout is in progress.
     */
    public void stopPlayer() {
        DebugLog.log("[QNAP]---stopPlayer");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.stop();
            }
        } else if (mOutputMode == 1) {
            // Chromecast playback is not stopped here
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null && !isDoLogout()) {
                mDmcController.stop();
            }
        }
        DebugLog.log("status: Stop");
    }

    /**
     * Does nothing without a VR fragment. The third argument is a play time in seconds, as the
     * callers convert from milliseconds.
     */
    public void stopPlayer360Mode(VideoEntry videoEntry, boolean isUseVLCPlayer, long mPlayTime) {
        if (mVideoStreamingCtrl != null && mVRFragment != null) {
            mVideoStreamingCtrl.stop360Mode(videoEntry, isUseVLCPlayer, mPlayTime);
        }
    }

    /**
     * Forwards added entries and the second argument to whichever controller is active.
     */
    public void addPlayListItems(final ArrayList<VideoEntry> $videoEntries, int oldsize) {
        DebugLog.log("[QNAP]---addPlayListItems");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.addPlayListItems($videoEntries, oldsize);
            }
        } else if (mOutputMode == 1) {
            if (mChromecastController != null) {
                mChromecastController.addPlayListItems($videoEntries, oldsize);
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.addPlayListItems($videoEntries, oldsize);
            }
        }
    }

    /**
     * Restarts the current local entry with subtitles cleared, using the same four 2D and 360
     * cases as selectIndexToPlay but driven by mCurrentVideoEntry. Renderers simply start, and
     * cast output has no branch here.
     */
    public void playContent() {
        DebugLog.log("[QNAP]---playContent");
        if (mOutputMode == 0) {
            if (mVideoStreamingCtrl != null) {
                mCurrentSubtitle = null;
                mVideoStreamingCtrl.setSubtitleEntry(null);
                mVideoStreamingCtrl.setCharSet("UTF-8");
                if (mCurrentVideoEntry != null && mCurrentVideoEntry.isProjectionType()) {
                    if (mIs360Mode) {
                        mVideoStreamingCtrl.updateContent();
                        setVRFragmentInfo();
                    } else {
                        mIs360Mode = false;
                        mVideoStreamingCtrl.updateContent();
                        actionMenu360view(true, false);
                    }
                } else {
                    if (mIs360Mode) {
                        mVideoStreamingCtrl.updateContent();
                        actionMenu360view(false, false);
                    } else {
                        mVideoStreamingCtrl.startPlayContent();
                    }
                }
            }
        } else if (mOutputMode == 2 || mOutputMode == 3 || mOutputMode == 4) {
            if (mDmcController != null) {
                mDmcController.startPlayContent();
            }
        }
    }

    /**
     * Requires a QBU_Toolbar host with an action bar; it toggles the dimmed full-screen system bar
     * mode.
     */
    public void fullScreen(boolean isFullScreen) {
        DebugLog.log("0110 fullScreen  isFullScreen : " + isFullScreen);
        if (mActivity != null && mActivity.getSupportActionBar() != null) {
            ((QBU_Toolbar) mActivity).fullscreenOnSystemBarDimmedMode(isFullScreen);
            ((QBU_Toolbar) mActivity).enableSystemBarDimmedMode(isFullScreen);
        }
    }

    /**
     * Hiding applies only in main page mode 2 or views opened from the app or another app, and
     * never in list mode. Cast output keeps the bar visible instead. Showing always re-displays a
     * hidden bar.
     */
    @Override
    public void hideActionBar(boolean isHide) {
        DebugLog.log("[QNAP]---hideActionBar isHide:" + isHide);
        if (isHide) {
            if (CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || mActionViewFromQvideo || mActionViewFromOtherApp) {
                DebugLog.log("[QNAP]---hideActionBar CommonUseResource.MAIN_PAGE_PLAYER_MODE:" + CommonResource.MAIN_PAGE_PLAYER_MODE);
                DebugLog.log("[QNAP]---hideActionBar mActionViewFromQvideo:" + mActionViewFromQvideo);
                if (!mListMode) {
                    if (mOutputMode != 1) {
                        if (mActivity != null && mActivity.getSupportActionBar() != null && mActivity.getSupportActionBar().isShowing()) {
                            DebugLog.log("[QNAP]---hideActionBar hide streaming");
                            ((QBU_Toolbar) mActivity).showActionBarInFullscreen(false);
                        }
                    } else {
                        if (mActivity != null && mActivity.getSupportActionBar() != null && !mActivity.getSupportActionBar().isShowing()) {
                            ((QBU_Toolbar) mActivity).showActionBarInFullscreen(true);
                        }
                    }
                }
            }
        } else {
            if (mActivity != null && mActivity.getSupportActionBar() != null && !mActivity.getSupportActionBar().isShowing()) {
                ((QBU_Toolbar) mActivity).showActionBarInFullscreen(true);
            }
        }
    }

    /**
     * Status 0 offers an install and records the trip to the store for onResume. Otherwise
     * real-time transcoded streams show the transcoding notice first, and others go straight to
     * the subtitle step.
     */
    public void startPlayToMXPlayer() {
        mMXPlayerInstallStatus = CommonResource.getMXPlayerInstallStatus(mActivity);
        DebugLog.log("startPlayByMXPlayer status: " + mMXPlayerInstallStatus);

        //  check installed MxPlayer app or not
        if (mMXPlayerInstallStatus == 0) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.not_install_mx_player_msg)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();
                            }
                            return true;
                        }
                    })
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIsGoToMXPlayerStore = true;
                            QCL_HelperUtil.downloadApplication(mActivity, "com.mxtech.videoplayer.ad");
                            dialog.dismiss();
                            return;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                showMXPlayerNotSupportRTTDialog(false);
            } else {
                showMXPlayerSelectSubtitleDialog();
            }
        }
    }

    /**
     * The first call shows the confirm dialog, whose positive button either installs or continues.
     * Later calls skip it while mIsIgnoreAskMXPlayerDlg stays true. Back or cancel re-enables the
     * dialog and, for a play error, lets the controller handle that error.
     */
    public void showMXPlayerConfirmPlayDialog(final boolean isPlayedErrorCase) {
        mMXPlayerInstallStatus = CommonResource.getMXPlayerInstallStatus(mActivity);
        mIsPlayedErrorCaseToMXPlayer = isPlayedErrorCase;
        DebugLog.log("showCheckMXPlayerDialog status: " + mMXPlayerInstallStatus);
        if (mIsIgnoreAskMXPlayerDlg) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                showMXPlayerNotSupportRTTDialog(isPlayedErrorCase);
            } else {
                showMXPlayerSelectSubtitleDialog();
            }
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.play_by_mx_player_msg)
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                    mVideoStreamingCtrl.handlePlayError();
                                }
                                mIsIgnoreAskMXPlayerDlg = false;
                                dialogInterface.dismiss();
                            }
                            return true;
                        }
                    })
                    .setPositiveButton(mMXPlayerInstallStatus == 0 ? R.string.install : android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mMXPlayerInstallStatus == 0) {
                                mIsGoToMXPlayerStore = true;
                                QCL_HelperUtil.downloadApplication(mActivity, "com.mxtech.videoplayer.ad");
                            } else {
                                if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                                    showMXPlayerNotSupportRTTDialog(isPlayedErrorCase);
                                } else {
                                    showMXPlayerSelectSubtitleDialog();
                                }
                            }
                            dialog.dismiss();
                            return;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                mVideoStreamingCtrl.handlePlayError();
                            }
                            mIsIgnoreAskMXPlayerDlg = false;
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        // Set right after show returns, because the dialog does not block; a later cancel or back
        // sets it false again.
        mIsIgnoreAskMXPlayerDlg = true;
    }

    /**
     * Warns that the external player cannot use the transcoded stream. OK moves on to the subtitle
     * step, which switches to the original file; cancel or back behaves as in the confirm dialog.
     */
    public void showMXPlayerNotSupportRTTDialog(final boolean isPlayedErrorCase) {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.not_support_rtt_by_mx_player_msg)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                                mVideoStreamingCtrl.handlePlayError();
                            }
                            mIsIgnoreAskMXPlayerDlg = false;
                            dialogInterface.dismiss();
                        }
                        return true;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showMXPlayerSelectSubtitleDialog();
                        dialog.dismiss();
                        return;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isPlayedErrorCase && mVideoStreamingCtrl != null) {
                            mVideoStreamingCtrl.handlePlayError();
                        }
                        mIsIgnoreAskMXPlayerDlg = false;
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Takes the entry and info from the local controller, or else from the cast controller,
     * switching a transcoded stream to its original file first. The start time is the VR position
     * in 360, or otherwise the saved progress in whole seconds times 1000 (12.9 gives 12000 ms).
     * It then starts the subtitle hand-off activity with request code 1000.
     */
    public void showMXPlayerSelectSubtitleDialog() {
        VideoEntry videoEntry = null;
        VideoInfo videoInfo = null;
        if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.mCurrentVideoEntry != null) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                mVideoStreamingCtrl.changeVideoSourceToOriginalFile();
            }
            videoEntry = mVideoStreamingCtrl.mCurrentVideoEntry;
            videoInfo = mVideoStreamingCtrl.mVideoInfo;
            DebugLog.log("[QNAP]---showMXPlayerSelectSubtitleDialog() from mVideoStreamingCtrl: " + videoEntry.getFilename());
        } else if (mChromecastController != null && mChromecastController.mCurrentVideoEntry != null) {
            if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                mChromecastController.changeVideoSourceToOriginalFile();
            }
            videoEntry = mChromecastController.mCurrentVideoEntry;
            videoInfo = mChromecastController.mVideoInfo;
            DebugLog.log("[QNAP]---showMXPlayerSelectSubtitleDialog() from mChromecastController: " + videoEntry.getFilename());
        }

        int playTime = 0;
        if (mIs360Mode) {
            if (mVRFragment != null) {
                playTime = (int) mVRFragment.getVlcPos();
            }
        } else {
            if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.getPlayProgressEntry() != null && mVideoStreamingCtrl.getPlayProgressEntry().getProgress() != 0) {
                playTime = (int) mVideoStreamingCtrl.getPlayProgressEntry().getProgress() * 1000;
            }
        }

        try {
            Intent intent = AdvancedSubtitleToMXActivity.createIntent(mActivity, videoEntry, videoInfo, mCurrentSubtitle, mCurrentCharSet, playTime, mServer);
            mActivity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the return, saves the reported position, sets the player choice to 2, then advances.
     * The next entry exists while index + 1 is below the size; index 3 of 4 ends playback instead.
     * A null intent only saves state.
     */
    public void playedBackFromMXPlayer(Intent intent) {
        mIsPlayedBackFromMX = true;
        if (mVideoStreamingCtrl != null) {
            mVideoStreamingCtrl.setIsPlayedBackFromMX(true);
        }

        try {
            if (intent != null && intent.getExtras() != null && mVideoStreamingCtrl != null) {
                DebugLog.log("[QNAP]---playedBackFromMXPlayer setPlayProgress position: " + intent.getExtras().getInt("position"));
                mVideoStreamingCtrl.setPlayProgress(mVideoStreamingCtrl.mCurrentVideoEntry, intent.getExtras().getInt("position"));
            }
        } catch (Exception e) {
            DebugLog.log("[QNAP]---playedBackFromMXPlayer setPlayProgress failed");
            e.printStackTrace();
        }

        mStreamingPlayer = 2;
        // Next
        if (intent != null) {
            if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.getCurrentPlayIndex() + 1 < mVideoStreamingCtrl.getPlayList().size()) {
                if (mIs360Mode) {
                    if (mVRFragment != null) {
                        mVRFragment.playNext();
                    }
                } else {
                    next();
                }
            } else {
                onPlayerEnd();
            }
        }
    }

	/**
	 * Three cases. It finishes a 360 to cast switch, finishes a 360 to DMC switch including the
	 * deferred post runnable, or, on the normal path, sets subtitles, seeks to a carried position
	 * and re-applies aspect ratio and speed. Main page mode 1 then restarts mini progress polling.
	 */
	@Override
    public void onPlayerPlay()
    {
		DebugLog.log("[QNAP]---onPlayerPlay");
        if (mIs360SwitchToChromecast)
        {
        	switchMultiZone(1, null);
            mMultiZoneManager.setRenderDeviceOutputMode(1);
            startPlayContent();
            mIs360SwitchToChromecast = false;
            if(mMiniPlayerVideoBusyCursor != null){
            	mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
            }
        }
        else if (mIs360SwitchToDmc)
        {
        	switchMultiZone(mMultiZoneManager.getRenderDeviceOutputMode(), mMultiZoneManager.getOutputDeviceInfo());
            mDmcController.switchMultiZone();
            if (switchMultizonePostRunnable != null) {
                switchMultizonePostRunnable.run();
                switchMultizonePostRunnable = null;
            }
            if(mMiniPlayerVideoBusyCursor != null){
                mMiniPlayerVideoBusyCursor.setVisibility(View.GONE);
            }
            mIs360SwitchToDmc = false;
        }
        else
        {
        	adjustVideoView();
        	if(mVideoStreamingCtrl != null)
        	{
        		// With no subtitle chosen, the embedded track is turned off with -1 so a new video
        		// does not inherit the last track.
        		if(mCurrentSubtitle == null){
        			mVideoStreamingCtrl.setSubtitleToVLC(null);
					if (isUseVLCPlayer()) {
						if (mVLCPlayerFragment != null) {
							try {
								mVLCPlayerFragment.setEmbeddedSubtitle(-1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
        			DebugLog.log("[QNAP]---onPlayerPlay disable subtitle");
        		}
        		else
        		{
        			// local subtitles cannot be used while transcoding in real time
        			if(mCurrentSubtitle.getSubtitleOption() == 3){
        				if(mVideoStreamingCtrl.mVideoInfo != null){
        					if(mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode()){
        						mVideoStreamingCtrl.setSubtitleToVLC(null);
        						mCurrentSubtitle = null;
        						DebugLog.log("[QNAP]---onPlayerPlay disable subtitle");
        						if(mActivity != null){
        							mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											showLocalSubtitleNotSupportMessage();
										}
									});
        						}
        					}
        				}
        			}
        		}
        		mVideoStreamingCtrl.onPlayerPlay();
        		if (currentPlayPos > 0)
        		{
        			DebugLog.log("0512 onPlayerPlay  currentPlayPos:"+currentPlayPos);

					if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
						mVLCPlayerFragment.seekFromOutside(currentPlayPos);
					} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
						mNativePlayerFragment.seekFromOutside(currentPlayPos);
					}

        			currentPlayPos = 0;
        		}

        		if (mDisplayAspectRatio != 0)
        		{

					if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
						mVLCPlayerFragment.updateAspectRatioFromOutside(mDisplayAspectRatio);
					} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
						mNativePlayerFragment.updateAspectRatioFromOutside(mDisplayAspectRatio);
					}
        		}

        		if (mPlaySpeed != 1)
        		{

					if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
						mVLCPlayerFragment.updateRateSettingFromOutside(mSpeedRadioSelectIdx, mPlaySpeed);
					} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
						mNativePlayerFragment.updateRateSettingFromOutside(mSpeedRadioSelectIdx, mPlaySpeed);
					}
        		}

        		// In add-to-playlist mode the first playback is paused 200 ms after it starts,
        		// through mStartAddPlaylistPauseHandler.
        		if(mIsStartAddPlaylist && mPlayMode == 3)
        		{
        			mIsStartAddPlaylist = false;

                    Message lDelayEntryTimer = Message.obtain();

                    mStartAddPlaylistPauseHandler.sendMessageDelayed(lDelayEntryTimer, 200);
        		}
        	}
        }
        if (CommonResource.MAIN_PAGE_PLAYER_MODE == 1){
            mUpdateMiniProgressHandler.removeMessages(SHOW_PROGRESS);
            updateMiniPlayProgressBar(true);
        }
    }

	@Override
    public void onPlayerPause()
    {
		DebugLog.log("[QNAP]---onPlayerPause");
    	if (mVideoStreamingCtrl != null)
    	{
    		mVideoStreamingCtrl.onPlayerPause();
    	}
    }

	@Override
    public void onPlayerStop()
    {
		DebugLog.log("[QNAP]---onPlayerStop");
    	if (mVideoStreamingCtrl != null)
    	{
   			mVideoStreamingCtrl.onPlayerStop();
    	}
    }

	/**
	 * Only reacts while the manager's output is local: it stops polling, fills the bar through
	 * END_PROGRESS and tells the controller.
	 */
	@Override
    public void onPlayerEnd()
    {
		DebugLog.log("[QNAP]---onPlayerEnd");
        if (mMultiZoneManager.getRenderDeviceOutputMode() == 0) {
            if(mUpdateMiniProgressHandler != null) {
                mUpdateMiniProgressHandler.removeMessages(SHOW_PROGRESS);

                Message lDelayEntryTimer = Message.obtain();
                lDelayEntryTimer.what = END_PROGRESS;
                mUpdateMiniProgressHandler.sendMessage(lDelayEntryTimer);
            }

            if (mVideoStreamingCtrl != null) {
                mVideoStreamingCtrl.onPlayerEnd();
            }
        }
    }

	@Override
    public void encounterError()
    {
		DebugLog.log("[QNAP]---encounterError");
        if (mMultiZoneManager.getRenderDeviceOutputMode() == 0  && mVideoStreamingCtrl != null) {
            mVideoStreamingCtrl.encounterError();
        }
    }

	@Override
	public void handlePlayError(){
		DebugLog.log("[QNAP]---handlePlayError");
		mMultiZoneManager.getRenderDeviceOutputMode();
	}

	/**
	 * Returns true when the error is handled here. With the external player chosen it is
	 * suppressed, and an error dialog already on screen is not doubled. OK offers another player:
	 * the local picker in play mode 2, otherwise the server picker. Non-local outputs return
	 * false.
	 */
	@Override
	public boolean showCustomError() {

		if(mOutputMode == 0){
			if (isUseMXPlayer()) {
				return true;
			}

			DebugLog.log("1001 showCustomError alertErrorMessgae :" + alertErrorMessgae);

			if(alertErrorMessgae != null){
				DebugLog.log("1001 showCustomError isShowing :" + alertErrorMessgae.isShowing());

			}

			if(mVideoStreamingCtrl == null || (alertErrorMessgae != null && alertErrorMessgae.isShowing())){
				return true;
			}
			String error = getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist);
			if(mVideoInfo != null && mVideoInfo.isRealTimeTranscode()){
				error += "\n" + getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
			}
			error += "\n" + getString(R.string.str_select_another_player);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.error));
			builder.setMessage(error);
			builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();

					if(mPlayMode == 2){
						VideoPlayBackUtil.selectPlayerDialogLocal(LocalFolderBaseActivity.pathLocal, LocalFolderBaseActivity.aLocalFile,
								LocalFolderBaseActivity.mConnectCastManually, mCastManager,
								null, LocalFolderBaseActivity.mMultiZoneManager, mCurrentVideoEntry, mActivity, mSession, mStreamingPlayer);

					}else{
						VideoPlayBackUtil.selectPlayerDialog(mActivity, mSession, mCurrentVideoEntry, mVideoInfo, 1, mStreamingPlayer);
					}

				}
			});
			builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertErrorMessgae = builder.create();
			alertErrorMessgae.show();
			DebugLog.log("1001 showCustomError alertErrorMessgae start show!!!!!!");



			return true;
		}

		return false;

	}
	@Override
    public void onVideoOut()
    {
		DebugLog.log("[QNAP]---onVideoOut");
    }

	/**
	 * Stores the user's speed choice so onPlayerPlay can re-apply it to the next video.
	 */
	@Override
    public void onChangeSpeedRate(int selectIdx, float playSpeed)
    {
    	mSpeedRadioSelectIdx = selectIdx;
    	mPlaySpeed = playSpeed;
    }

	@Override
	public void onChangeDisplayAspectRatio(int drawableId)
	{
		DebugLog.log("[QNAP]---onChangeDisplayAspectRatio : " + drawableId);
		mDisplayAspectRatio = drawableId;
	}

	/**
	 * Renderer play is gated by checkAirPlaySupport, the same as the mini play button.
	 */
	@Override
	public void play()
	{
		DebugLog.log("[QNAP]---play");
		if(mOutputMode == 0)
		{
			if(mVideoStreamingCtrl != null)
			{
				mVideoStreamingCtrl.play();
			}
		}
		else if(mOutputMode == 1)
		{
			if(mChromecastController != null)
			{
				mChromecastController.play();
			}
		}
		else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
		{
			if(checkAirPlaySupport())
			{
				if(mDmcController != null){
					mDmcController.play();
				}
			}
		}
	}
	/**
	 * Only remote outputs are paused here; local pause goes through mPlayListener or the child
	 * player.
	 */
	@Override
	public void pause()
	{
		DebugLog.log("[QNAP]---pause");
		if(mOutputMode == 1)
		{
			if(mChromecastController != null)
			{
				mChromecastController.pause();
			}
		}
		else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
		{
			if(mDmcController != null)
			{
				mDmcController.pause();
			}
		}
	}
	@Override
	public void backward()
	{

	}
	@Override
	public void forward()
	{

	}
	/**
	 * Volume is forwarded only for cast and renderer outputs.
	 */
	@Override
	public void changeVolumn(int player_volume)
	{
		DebugLog.log("[QNAP]---changeVolumn");
		if(mOutputMode == 1)
		{
			mChromecastController.changeVolume(player_volume);
		}
		else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
		{
			mDmcController.changeVolume(player_volume);
		}
	}

	@Override
	public void seek(long playTime)
	{
		DebugLog.log("[QNAP]---seek");

		if(mOutputMode == 1)
		{
			mChromecastController.seek(playTime);
		}
		else if(mOutputMode == 0)
		{
			mVideoStreamingCtrl.seek(playTime);
		}
		else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
		{
			mDmcController.seek(playTime);
		}
	}

	/**
	 * Quality changes need an active child player. They go to the local or cast controller;
	 * renderer output ignores them.
	 */
	@Override
	public void onSelectQualityItem(int index, long targetPlayBackPostion){
		DebugLog.log("[QNAP]---onSelectQualityItem index:" +index);
		DebugLog.log("[QNAP]---onSelectQualityItem playtime:" +targetPlayBackPostion);
		boolean QualityFlag = false;

		if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
			QualityFlag = true;
		} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
			QualityFlag = true;
		}

		if (QualityFlag) {
			if(mOutputMode == 0)
			{
				mVideoStreamingCtrl.onSelectQualityItem(index, targetPlayBackPostion);
			}
			else if(mOutputMode == 1)
			{
				if(mChromecastController != null)
				{
					mChromecastController.onSelectQualityItem(index, targetPlayBackPostion);
				}
			}

		}
	}

	/**
	 * Local previous chooses among 360 to 360 (delegated to the VR fragment), 2D to 360 (saves
	 * progress, steps back, starts beginVR), 360 to 2D and 2D to 2D. Nothing moves at index 0.
	 * Remote outputs delegate, and the external-player return flag is cleared at the end.
	 */
	@Override
	public void previous()
	{
		DebugLog.log("[QNAP]---previous");
		if(mOutputMode == 0)
		{
			mVideoStreamingCtrl.setIsResumePlayDialog(false);
			mIsClick360 = false;
			resetSubtitle();

			if (mVideoStreamingCtrl != null && (mVideoStreamingCtrl.getCurrentPlayIndex() - 1) >= 0)
			{
				VideoEntry prevEntry = mVideoStreamingCtrl.getPlayList().get(mVideoStreamingCtrl.getCurrentPlayIndex() - 1);
				if (prevEntry.isProjectionType())
				{
					if (mIs360Mode && mVRFragment != null)
					{
						DebugLog.log("[QNAP]---previous: 360 to 360");
						mVRFragment.playPrevious();
					}
					else
					{
						DebugLog.log("[QNAP]---previous: VLC to 360");
						mVideoStreamingCtrl.setPlayProgress(mVideoStreamingCtrl.getPlayList().get(mSelectedIndex), false, true);
						mSelectedIndex--;
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mVideoStreamingCtrl.updateCurrentVideoEntry();
						mVideoStreamingCtrl.updateContent();
						actionMenu360view(true, false);
					}
				}
				else
				{
					if (mIs360Mode)
					{
						DebugLog.log("[QNAP]---previous: 360 to VLC");
						mSelectedIndex--;
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mVideoStreamingCtrl.updateCurrentVideoEntry();
						mVideoStreamingCtrl.updateContent();

						actionMenu360view(false, false);
					}
					else
					{
						DebugLog.log("[QNAP]---previous: VLC to VLC");
						mVideoStreamingCtrl.previous();
					}
				}
			}
			mActivity.invalidateOptionsMenu();
			}
			else if(mOutputMode == 1)
			{
			if(mChromecastController != null)
			{
				mChromecastController.previous();
			}
			}
			else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
			{
			if(mDmcController != null)
			{

			mDmcController.previous();
			}
		}
		mIsPlayedBackFromMX = false;
		mVideoStreamingCtrl.setIsPlayedBackFromMX(false);
	}

	public void setIsPlayEnd(boolean playEnd){
		mIsPlayEnd = playEnd;
	}

	/**
	 * The same four cases as previous, moving forward, and only while index + 1 is below the list
	 * size. The 2D to 360 path skips saving progress once when setIsPlayEnd marked the entry
	 * finished.
	 */
	@Override
	public void next()
	{
		DebugLog.log("[QNAP]---next");
		if(mOutputMode == 0)
		{
			mVideoStreamingCtrl.setIsResumePlayDialog(false);
			mIsClick360 = false;
			resetSubtitle();

			if (mVideoStreamingCtrl != null && (mVideoStreamingCtrl.getCurrentPlayIndex() + 1) < mVideoStreamingCtrl.getPlayList().size()) {
				VideoEntry nextEntry = mVideoStreamingCtrl.getPlayList().get(mVideoStreamingCtrl.getCurrentPlayIndex() + 1);
				if (nextEntry.isProjectionType()) {
					if (mIs360Mode && mVRFragment != null) {
						DebugLog.log("[QNAP]---next: 360 to 360");
						mVRFragment.playNext();
					} else {
						DebugLog.log("[QNAP]---next: VLC to 360");
						if (!mIsPlayEnd) {
							mVideoStreamingCtrl.setPlayProgress(mVideoStreamingCtrl.getPlayList().get(mSelectedIndex), false, true);
						} else {
							mIsPlayEnd = false;
						}
						mSelectedIndex++;
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mVideoStreamingCtrl.updateCurrentVideoEntry();
						mVideoStreamingCtrl.updateContent();
						actionMenu360view(true, false);
					}
				} else {
					if (mIs360Mode) {
						DebugLog.log("[QNAP]---next: 360 to VLC");
						mSelectedIndex++;
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mVideoStreamingCtrl.updateCurrentVideoEntry();
						mVideoStreamingCtrl.updateContent();

						actionMenu360view(false, false);
					} else {
						DebugLog.log("[QNAP]---next: VLC to VLC");
						mVideoStreamingCtrl.next();
					}
				}
			}
			mActivity.invalidateOptionsMenu();
		}
		else if(mOutputMode == 1)
		{
			if(mChromecastController != null)
			{
				mChromecastController.next();
			}
		}
		else if(mOutputMode == 3 || mOutputMode == 2 || mOutputMode == 4)
		{
			if(mDmcController != null)
			{

				 mDmcController.next();
			}
		}
		mIsPlayedBackFromMX = false;
		mVideoStreamingCtrl.setIsPlayedBackFromMX(false);
	}

	/**
	 * Keeps the child's control panel visible while the options menu is open. On close it releases
	 * the panel only if the output-device menu is not also open.
	 */
	public void onOptionMenuStatusChanged(boolean isMenuOpened)
	{
		DebugLog.log("[QNAP]---onOptionMenuStatusChanged isMenuOpened:" + isMenuOpened);

		if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
			if(isMenuOpened)
			{
				mVLCPlayerFragment.keepControlPanelDisplay(true);
			}
			else
			{
				if(!isMultizoneMenuExpand) {
					mVLCPlayerFragment.keepControlPanelDisplay(false);
				}
			}
		} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
			if(isMenuOpened)
			{
				mNativePlayerFragment.keepControlPanelDisplay(true);
			}
			else
			{
				if(!isMultizoneMenuExpand) {
					mNativePlayerFragment.keepControlPanelDisplay(false);
				}
			}
		}


	}


	/**
	 * Acquires the session on a worker thread and writes mSession from there.
	 */
	private void isSessionConnectionCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
				DebugLog.log("### Acquire QCL_Session End ###");
				mCommandResultController.isCancelled();
			}
		}).start();
	}


	/**
	 * <h2>clearLoaclCachedList</h2>
	 * clear loacl cached List  data;
	 */
	public void clearLoaclCachedList(){
			DebugLog.log("Local List : clearLoaclCachedList");
			mCachedListIndex = 0;
			mLocalCachedPlayList.clear();
	}

	/**
	 * <h2>getLoaclCachedList</h2>
	 * To get loacl cached List  data;
	 */
	public ArrayList<VideoEntry> getLoaclCachedList(){
		DebugLog.log("Local List :getLoaclCachedList ");
		return mLocalCachedPlayList;
	}

	/**
	 * <h2>setLocalCachedList</h2>
	 * To set loacl cached List  data;
	 */
	public void setLocalCachedList(ArrayList<VideoEntry> cacheList){
		DebugLog.log("Local List : setLocalCachedList");
		// Replaces the cache with a copy of the given list; a null argument would throw in addAll.
		if(mLocalCachedPlayList != null){
			mLocalCachedPlayList = new ArrayList<VideoEntry>();
			mLocalCachedPlayList.addAll(cacheList);
		}

	}


	/**
	 * <h2>addLocalCachedList</h2>
	 * To add more loacl cached List  data;
	 */
	private void addLocalCachedList(ArrayList<VideoEntry> cacheList){
		DebugLog.log("Local List : addLocalCachedList");
		if(mLocalCachedPlayList != null){
			mLocalCachedPlayList.addAll(cacheList);
		}
	}

	/**
	 * <h2>setLocalCachedListIndex</h2>
	 * To set loacl cached List Index  data;
	 */
	public void setLocalCachedListIndex(int index){
		DebugLog.log("Local List : setLocalCachedList index: "+index);
		mCachedListIndex = index;
	}

	/**
	 * <h2>getLocalCachedListIndex</h2>
	 * To get loacl cached List Index data;
	 */
	private int getLocalCachedListIndex(){
		DebugLog.log("Local List :setLocalCachedList index: "+mCachedListIndex);
		return mCachedListIndex;
	}

    @Override
    public int getPlayerLayout() {
        return R.layout.vlc_player;
    }

    @Override
    public boolean hasDiffLandscapeUI() {
        return true;
    }

    /**
     * Player panel given to the VLC child. It blocks gestures during cast output, diverts play to
     * the external player when needed, and opens this fragment's subtitle, charset and quality
     * dialogs.
     */
    public class MyPlayerPanel extends DefaultPlayListPlayerPanel {

        private static final long serialVersionUID = 6256728485605563271L;

        @Override
        public void doSeekTouch(float coef, float gesturesize, boolean seek) {
            // Ignores gestures with coef above 0.5 or a size below 1 in magnitude, so coef 0.7 or
            // size 0.4 does not seek. Cast output never seeks by gesture.
            if (coef > 0.5 || (Math.abs(gesturesize) < 1)) return;
            // output mode 1: Chromecast
            if (mOutputMode == 1) return;
            super.doSeekTouch(coef, gesturesize, seek);
        }

        @Override
        public void doVolumeTouch(float y_changed) {
            if (mOutputMode == 1) return;
            super.doVolumeTouch(y_changed);
        }

        @Override
        public void pause() {
            DebugLog.log("[QNAP]---VideoPlayerPanel() pause");
            super.pause();
        }

        /**
         * In local output, play can be diverted to the external player or its confirm dialog;
         * otherwise the default panel play runs.
         */
        @Override
        public void play() {
            DebugLog.log("[QNAP]---VideoPlayerPanel() play");
            // output mode 0: local device
            if (mOutputMode == 0) {
                if (isUseMXPlayer()) {
                    startPlayToMXPlayer();
                    return;
                } else if (mIsPlayedErrorCaseToMXPlayer || !CommonResource.isAudioSupport(mCurrentVideoEntry)) {
                    showMXPlayerConfirmPlayDialog(mIsPlayedErrorCaseToMXPlayer);
                    return;
                }
            }
            super.play();
        }

        /**
         * Cast and output 2 never offer subtitles. Without showDialog it only reports that
         * subtitles are available. Locally the dialog opens when one of the version checks passes,
         * pausing playback first. Renderer outputs first pass both prerequisite dialogs and then
         * get the dialog with their render id.
         */
        @Override
        public boolean isShowAdvancedSubtitle(final boolean showDialog) {
            // output modes 1: Chromecast, 2: AirPlay
            if ((mOutputMode == 1) || (mOutputMode == 2)) {
                return false;
            }
            if (isUseVLCPlayer() && mVLCPlayerFragment != null){
                mVLCPlayerFragment.setEnableSubtitle(true);
            }
            if (showDialog) {
                VideoEntry currentVideoEntry = null;
                VideoInfo videoInfo = null;
                DebugLog.log("[QNAP]---isShowAdvancedSubtitle() mActionViewFromQvideo: " + mActionViewFromQvideo);
                DebugLog.log("[QNAP]---isShowAdvancedSubtitle() switchModeToStreamingFromChromecast: " + switchModeToStreamingFromChromecast);
                if (mOutputMode == 0) {
                    if (mVideoStreamingCtrl != null && mVideoStreamingCtrl.mCurrentVideoEntry != null){
                        currentVideoEntry = mVideoStreamingCtrl.mCurrentVideoEntry;
                        videoInfo = mVideoStreamingCtrl.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mVideoStreamingCtrl: " + currentVideoEntry.getFilename());
                    }
                } else if (mOutputMode == 1){
                    if (mChromecastController != null && mChromecastController.mCurrentVideoEntry != null){
                        currentVideoEntry = mChromecastController.mCurrentVideoEntry;
                        videoInfo = mChromecastController.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mChromecastController: " + currentVideoEntry.getFilename());
                    }
                } else {
                    if (mDmcController != null && mDmcController.mCurrentVideoEntry != null){
                        currentVideoEntry = mDmcController.mCurrentVideoEntry;
                        videoInfo = mDmcController.mVideoInfo;
                        DebugLog.log("[QNAP]---isShowAdvancedSubtitle() from mDmcController: " + currentVideoEntry.getFilename());
                    }
                }
                if (currentVideoEntry != null) {
                    if (mOutputMode == 0) {
                        if ((QCL_FirmwareParserUtil.compareAPPversion("2.3.0", mSession.getNASAppVersion()) >= 0)
                                || (!mActionViewFromQvideo && QCL_FirmwareParserUtil.compareAPPversion("2.3.1", "4.1.7.0907") >= 0)
                                || (mActionViewFromQvideo && !mActionViewFromOtherApp && QCL_FirmwareParserUtil.compareAPPversion("2.3.1", "4.1.7.0907") >= 0)) {
                            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                                if (mVLCPlayerFragment.isPlaying())
                                    mVLCPlayerFragment.pause();
                            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                                if (mNativePlayerFragment.isPlaying())
                                    mNativePlayerFragment.pause();
                            }
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            DialogFragment newFragment = AdvancedSubtitleDialogFragment.newInstance(mActivity, currentVideoEntry, videoInfo, mVideoEmbeddedSubtitleList, mCurrentSubtitle, mCurrentCharSet, mServer, mOutputMode, mSelectedSubtitleListener);
                            subtitleFragment = newFragment;
                            newFragment.show(ft, "dialog");
                            return true;
                        } else {
                            return false;
                        }
                    } else if (mOutputMode == 3 || mOutputMode == 4) {
                        // output modes 3 and 4: DMC playback
                        if (checkDmcSubtitleNeedDmsVersionDlg()) {
                            return false;
                        } else if (checkDmcSubtitleEnableOriFileWarningDlg()) {
                            return false;
                        } else {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            DialogFragment newFragment = AdvancedSubtitleDialogFragment.newInstance(mActivity, currentVideoEntry, videoInfo, mVideoEmbeddedSubtitleList, mDmcCurrentSubtitle, mDmcCurrentCharSet, mServer, mOutputMode, mSelectedSubtitleListener);
                            ((AdvancedSubtitleDialogFragment) newFragment).setDmcRenderId(mDmcController.getRenderID());
                            subtitleFragment = newFragment;
                            newFragment.show(ft, "dialog");
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * Rebuilds the embedded track list, skipping names that contain "subtitleTmp". Without an
         * external subtitle the count is recorded; with one, tracks beyond the recorded count are
         * dropped from the end, so 5 tracks against an original 3 removes the last 2. An empty or
         * null id list leaves everything unchanged.
         */
        @Override
        public void setEmbeddedSubtitleInfo(ArrayList<Integer> idlist, ArrayList<String> namelist) {
            if (idlist == null || idlist.size() <= 0) return;
            if (mVideoEmbeddedSubtitleList == null) {
                mVideoEmbeddedSubtitleList = new ArrayList<>();
            } else {
                mVideoEmbeddedSubtitleList.clear();
            }
            for (int i = 0; i < idlist.size(); i++) {
                if (!namelist.get(i).contains("subtitleTmp")) { // filter temporary subtitle
                    VideoEmbeddedSubtitleEntry subtitle = new VideoEmbeddedSubtitleEntry(idlist.get(i), namelist.get(i));
                    mVideoEmbeddedSubtitleList.add(subtitle);
                }
            }
            if(!mIsSelectNotEmbeddedSubtitle){
                mOriginalEmbeddedSubtitleCount = mVideoEmbeddedSubtitleList.size();
            } else if(mIsSelectNotEmbeddedSubtitle){
                int threshold = mVideoEmbeddedSubtitleList.size() - mOriginalEmbeddedSubtitleCount ;
                while(threshold > 0 && mVideoEmbeddedSubtitleList.size() > 0){
                    mVideoEmbeddedSubtitleList.remove(mVideoEmbeddedSubtitleList.size() - 1);
                    threshold--;
                }
            }
        }

        /**
         * Without showDialog it always returns false. With showDialog, local output opens the
         * charset dialog and pauses, and renderer outputs first pass the prerequisite dialogs; it
         * returns true when the dialog path was taken.
         */
        @Override
        public boolean isShowSubtitleCharacterSet(boolean showDialog) {
            if (!showDialog) {

                if (mContentType == 1)
                    return false;
                if ((mOutputMode == 1) ||
                        (mOutputMode == 2)) {
                    return false;
                } else if (mOutputMode == 3 || mOutputMode == 4) {
                    if (mDmcCurrentSubtitle != null) {
                        mDmcCurrentSubtitle.getSubtitleOption();
                    }
                }
                return false;
            }
            if (mOutputMode == 0) {
                new CharacterSetDialog(mActivity, mCurrentCharSet, mSelectCharSetListener);
                if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                    if (mVLCPlayerFragment.isPlaying())
                        mVLCPlayerFragment.pause();
                } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                    if (mNativePlayerFragment.isPlaying())
                        mNativePlayerFragment.pause();
                }
            } else if (mOutputMode == 3
                    || mOutputMode == 4) {
                if (checkDmcSubtitleNeedDmsVersionDlg()) {
                    return false;
                } else if (checkDmcSubtitleEnableOriFileWarningDlg()) {
                    return false;
                } else {
                    new CharacterSetDialog(mActivity, mDmcCurrentCharSet, mDmcController.getRenderID(), mSelectCharSetListener);
                }
            }
            return true;
        }

        @Override
        public boolean isShowCustomizeQuality(boolean showDialog, String[] items, int selectIndex, QnapPlayListPlayerFragment.OnQualitySelectListener onResolutionSelectListener) {

            if (showDialog) {
                new QualityDialog(mActivity, items, selectIndex, onResolutionSelectListener);
            }
            return true;
        }

        @Override
        public int getThemeMode() {
            return PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal();
        }

    }

    @Override
    public void stop() {
    }

    /**
     * Runs on the main thread after mCheckPlayerRunnable. It sets up the controllers and then
     * picks a path: local output without cast uses acquirePlayerValue, except a projection entry
     * that was not entered by a user action, which starts 360 directly. A live cast session also
     * uses acquirePlayerValue, and renderers do so only if checkAirPlaySupport passes.
     */
    private static class PlayerInitialHandler extends WeakHandler<MiniPlayerFragment> {
        public PlayerInitialHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment fragment = getOwner();
            fragment.setUpController();
            DebugLog.log("[QNAP]---PlayerInitialHandler() is360: " + fragment.mIs360Mode);
            DebugLog.log("[QNAP]---PlayerInitialHandler() is360click: " + fragment.mIsClick360);
            if (fragment.mOutputMode == 0
                    && !fragment.mCastManager.isConnected()) {
                // The direct 360 start is only for a projection entry when neither a 360 click nor
                // 360 mode is already in effect.
                if (fragment.mIsClick360 || fragment.mIs360Mode || fragment.mVideoStreamingCtrl.mCurrentVideoEntry == null || !fragment.mVideoStreamingCtrl.mCurrentVideoEntry.isProjectionType()) {
                    DebugLog.log("[QNAP]---PlayerInitialHandler(): 3");
                    fragment.acquirePlayerValue();
                    fragment.updatePlayListHeight();
                } else {
                    DebugLog.log("[QNAP]---PlayerInitialHandler(): 2");
                    // render device output mode 0: local device
                    if (fragment.mMultiZoneManager.getRenderDeviceOutputMode() == 0) {
                        fragment.mVideoStreamingCtrl.refreshVideoInfo();
                        fragment.showPlayListVideos();
                        if (fragment.switchFullPlayerMode) {
                            fragment.switchFullPlayerMode = false;
                            if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
                                if (fragment.mPlayMode == 3) {
                                    fragment.mCallbacks.onPlayerMinimized();
                                } else {
                                    fragment.mCallbacks.onPlayerFullScreen();
                                }
                            }
                        }
                        fragment.mVideoStreamingCtrl.updatePlayIndex(fragment.mSelectedIndex);
                        fragment.mVideoStreamingCtrl.updateCurrentVideoEntry();
                        fragment.mVideoStreamingCtrl.setClickFromBrowserPage(true);
                        fragment.mVideoStreamingCtrl.updateContent();
                        fragment.updatePlayListHeight();
                        fragment.actionMenu360view(true, false);
                    } else {
                        DebugLog.log("[QNAP]---PlayerInitialHandler(): 2-1");
                        fragment.acquirePlayerValue();
                        fragment.updatePlayListHeight();
                    }
                }
            } else {
                DebugLog.log("[QNAP]---PlayerInitialHandler(): 4");
                if (fragment.mCastManager.isConnected()) {
                    fragment.acquirePlayerValue();
                    fragment.updatePlayListHeight();
                } else {
                    if (fragment.checkAirPlaySupport()) {
                        fragment.acquirePlayerValue();
                        fragment.updatePlayListHeight();
                    }
                }
            }
            fragment.mIsClick360 = false;
        }
    }

    /**
     * Drives the mini progress bar. SHOW_PROGRESS reads duration and position for the active
     * output and reschedules itself every 1200 ms. END_PROGRESS fills the bar unless returning
     * from the external player, and RESET_PROGRESS zeroes it.
     */
    private static class UpdateMiniProgressHandler extends WeakHandler<MiniPlayerFragment> {
        public UpdateMiniProgressHandler(MiniPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MiniPlayerFragment fragment = getOwner();
            if (fragment == null) return;

            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (fragment.mOutputMode == 0) {
                        if (fragment.is360Mode()) {
                            if (fragment.mVRFragment != null) {
                                fragment.mProgressBar.setMax((int) fragment.mVRFragment.getVideoDuration());
                                fragment.mProgressBar.setProgress((int) fragment.mVRFragment.getCurrentPos());
                            }
                        } else if (fragment.isUseVLCPlayer()) {
                            if (fragment.mVLCPlayerFragment != null) {
                                if (fragment.mVideoStreamingCtrl.mCurrentVideoEntry != null) {
                                    // Duration "3600" seconds sets a maximum of 3,600,000,
                                    // matching the player's millisecond time; an empty duration
                                    // gives 0.
                                    fragment.mProgressBar.setMax(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? 0 : Integer.parseInt(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000);
                                    fragment.mProgressBar.setProgress((int) fragment.mVLCPlayerFragment.getPlayTimeWithSeekTime());
                                }
                            }
                        } else if (fragment.isUseNativePlayer()) {
                            if (fragment.mNativePlayerFragment != null) {
                                if (fragment.mVideoStreamingCtrl.mCurrentVideoEntry != null) {
                                    fragment.mProgressBar.setMax(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration().equals("") ? 0 : Integer.parseInt(fragment.mVideoStreamingCtrl.mCurrentVideoEntry.getDuration()) * 1000);
                                    fragment.mProgressBar.setProgress((int) fragment.mNativePlayerFragment.getPlayTimeWithSeekTime());
                                }
                            }
                        }
                    } else if (fragment.mOutputMode == 2 || fragment.mOutputMode == 3 || fragment.mOutputMode == 4) {
                        if (fragment.mDmcController != null) {
                            fragment.mProgressBar.setMax((int) fragment.mDmcController.getVideoDuration());
                            // Renderer time is cast to int and then multiplied, turning seconds
                            // into milliseconds against the renderer's duration.
                            fragment.mProgressBar.setProgress((int) fragment.getCurrentPosition() * 1000);
                        }
                    } else if (fragment.mOutputMode == 1) {
                        if (fragment.mChromecastController != null) {
                            fragment.mProgressBar.setMax((int) fragment.mChromecastController.getVideoDuration());
                            fragment.mProgressBar.setProgress((int) fragment.getCurrentPosition());
                        }
                    }
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1200);
                    break;
                case END_PROGRESS:
                    if (fragment.mOutputMode == 0) {
                        if (!fragment.mIsPlayedBackFromMX) {
                            fragment.mProgressBar.setProgress(Integer.MAX_VALUE);
                        }
                    }
                    break;
                case RESET_PROGRESS:
                    fragment.mProgressBar.setProgress(0);
                    break;
            }

        }
    }

	/**
	 * Cast events, accepted only on the main thread while the fragment is added. Invoke first
	 * forces a native child to VLC and waits 300 ms instead of 10. Connect records output 1 and
	 * hides the output menu. Disconnect is ignored when this fragment asked for it; otherwise it
	 * falls back to local output.
	 */
	private static class ChromecastHandlerCallback extends WeakHandler<MiniPlayerFragment> {
		public ChromecastHandlerCallback(MiniPlayerFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() != Looper.getMainLooper())
				return;
			DebugLog.log("[QNAP]---mChromecastHandlerCallback  handleMessage msg.what:" + msg.what);
			MiniPlayerFragment owner = getOwner();
			if (owner == null || !owner.isAdded()) {
				return;
			}

			switch (msg.what) {
				case HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE:
					DebugLog.log("[QNAP]---handlerCallback CHROMECAST_REMOTE_MEDIA_INVOKE");
					int delay = 10;
					if (owner.isUseNativePlayer()) {
						owner.forceSwitchToVLC();
						delay = 300;
					}
					owner.mChromecastRemoteMediaInvokeHandler.sendEmptyMessageDelayed(0, delay);
					break;

				case HandlerCallbackDefineValue.CHROMECAST_DEVICE_CONNECTED:
					DebugLog.log("[QNAP]---mChromecastHandlerCallback , connect()");
					owner.mMultiZoneManager.setCanShowDeviceOutputMenu(false);
					owner.mChromecastConnected = true;
					owner.mDisconnectChromecast = false;
					owner.mMultiZoneManager.setRenderDeviceOutputMode(1);
					owner.updateActionbarIcon();
					break;

				case HandlerCallbackDefineValue.CHROMECAST_DEVICE_DISCONNECTED:

					DebugLog.log("[QNAP]---mChromecastHandlerCallback , disconnect()");
					owner.chromecastDisconnectChangeOnPauseState = false;
					if (owner.mDisconnectChromecast) {
						DebugLog.log("[QNAP]---mChromecastHandlerCallback , disconnect() return");
						return;
					}
					owner.switchModeToStreamingFromChromecast = true;
					owner.mMultiZoneManager.setCanShowDeviceOutputMenu(true);
					owner.updateActionbarIcon();
					owner.mChromecastConnected = false;
					owner.showMultiZoneDeviceName(false);
					owner.switchMultiZone(0, null);

					owner.mMultiZoneManager.setRenderDeviceOutputMode(0);
					owner.updateMultizoneImg();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * In normal mode a tap plays the row on the active output and moves the highlight. In
	 * selection mode it only toggles that row.
	 */
	private class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSelectedIndex = position;
			// An empty list leaves no current entry.
			mCurrentVideoEntry = mPlayListVideos.size() > 0 ? mPlayListVideos.get(position) : null;
			if (mMode == 0) {
				DebugLog.log("[QNAP]---onItemClick() mPlayListVideos position:" + position);
				DebugLog.log("[QNAP]---onItemClick() mPlayListVideos size:" + mPlayListVideos.size());
				mIsClick360 = false;
				switchFullPlayerMode = false;
				if (mOutputMode == 0) {
					selectIndexToPlay(mSelectedIndex);
				} else if (mOutputMode == 1) {
					mChromecastController.updatePlayIndex(mSelectedIndex);
					mChromecastController.updateCurrentVideoEntry();

					//need to change start action to true
					mChromecastController.changeVideoStartAction(true);
					mChromecastController.startPlayContent();
				} else if (mOutputMode == 3
						|| mOutputMode == 2
						|| mOutputMode == 4) {
					if (mDmcController != null) {
						mDmcController.updatePlayIndex(mSelectedIndex);
						mDmcController.updatePlayerInfo();
						mDmcController.jump(mSelectedIndex);
					}
				}
				mListVideoAdapter.setSelectIndex(position);
				mListVideoAdapter.notifyDataSetChanged();
				mListVideo.setSelection(position);
			} else if (mMode == 1) {
				mPlayListVideos.get(position).setSelect(!mPlayListVideos.get(position).isSelect());
				mListVideoAdapter.toggleSelection(position);
			}
		}
	}

	/**
	 * Selection mode for the playlist. Entering sets mode 1 on the fragment and adapter and
	 * inflates the delete menu; leaving schedules the handler reset.
	 */
	private class ActionBarCallBack implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (mListVideoAdapter == null)
				return false;
			mMode = 1;
			mListVideoAdapter.setActionMode(1);
			mListVideoAdapter.notifyDataSetChanged();
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_playlist_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		/**
		 * Delete walks selected keys from highest to lowest and lowers the highlight index for
		 * each removed row above it. For example, current 4 with rows 1 and 2 removed gives 2. A
		 * deleted current row keeps its index, clamped to 0 when out of range, and is replayed. An
		 * empty result finishes the mode.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (mSelectedVideoList.size() > 0) {
				mSelectedVideoList.clear();
			}
			boolean haveSelection = false;
			for (int i = 0; i < mListVideoAdapter.getSelectedArray().size(); i++) {
				int temp = mListVideoAdapter.getSelectedArray().keyAt(i);
				haveSelection = mListVideoAdapter.getSelectedArray().get(temp);
				if (haveSelection) {
					break;
				}
			}
			DebugLog.log("[QNAP]---MiniPlayerFragment selection item have:" + mSelectedVideoList.size());
			switch (item.getItemId()) {
				case R.id.delete_menu:
					if (!haveSelection) {
						showEmptyDeleteDlg();
					} else {
						boolean deleteCurrent = false;
						for (int i = mListVideoAdapter.getSelectedArray().size() - 1; i >= 0; i--) {
							int key = mListVideoAdapter.getSelectedArray().keyAt(i);
							if (mListVideoAdapter.getSelectedArray().get(key)) {
								if (key == mListVideoAdapter.getSelectIndex()) {
									deleteCurrent = true;
								} else if (key < mListVideoAdapter.getSelectIndex())
									mListVideoAdapter.setSelectIndex(mListVideoAdapter.getSelectIndex() - 1);
								mSelectedVideoList.add(mPlayListVideos.get(key));
							}
						}
						for (VideoEntry entry : mSelectedVideoList) {
							entry.setSelect(false);
							mListVideoAdapter.removeItem(entry);
						}
						if(mListVideoAdapter.getSelectIndex()<0){
							mListVideoAdapter.setSelectIndex(0);
						}else if(mListVideoAdapter.getSelectIndex() >= mListVideoAdapter.getVideoList().size()){
							mListVideoAdapter.setSelectIndex(0);
						}
						mSelectedIndex = mListVideoAdapter.getSelectIndex();
						// The removal goes to the streaming controller directly, so this path
						// assumes local output, as only local output can start the mode.
						mVideoStreamingCtrl.removePlayListItems(mSelectedVideoList);
						mVideoStreamingCtrl.updatePlayIndex(mSelectedIndex);
						mPlayListVideos = getNowPlayingList();
						mListVideoAdapter.removeSelection();
						mListVideoAdapter.notifyDataSetChanged();
						if(mPlayListVideos.size()==0){
							if(mActionMode != null ) {
								mActionMode.finish();
							}
						}else{
							mCurrentVideoEntry = mPlayListVideos.get(mSelectedIndex);

							if(deleteCurrent){
								// to play video
								selectIndexToPlay(mSelectedIndex);
								if(mActionMode != null ) {
									mActionMode.finish();
								}
							}
						}
					}
					return true;
				default:
					return false;
			}
		}

		/**
		 * Clears the selection and mode at once, and posts what 5 after 400 ms so
		 * ActionModeHandler resets entries or closes an empty player.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			mListVideoAdapter.removeSelection();
			Message msg = mChangeActionModeHandler.obtainMessage();
			msg.what = 5;
			mMode = 0;
			mListVideoAdapter.setActionMode(0);
			mChangeActionModeHandler.sendMessageDelayed(msg, 400);
		}
	}
}
