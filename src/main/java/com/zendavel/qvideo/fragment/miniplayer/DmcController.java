/*
 * Drives playback on a remote media renderer, chosen by a render ID, and mirrors its state into
 * the mini player's player fragments. Public control calls go through operationCommand to
 * execution methods. Each interrupts the previous mOperationThread and issues a VideoStationAPI
 * request on a new background thread. A polling thread, started through
 * updatePlaybackStatusHandler, asks the renderer for its status about once a second. It reconciles
 * the current track and playlist title and posts results to playerStatusChangeHandler on the main
 * looper, which updates the UI. Operations pause polling while they run and resume it afterwards,
 * and a play request also holds off playlist refreshes through mNowPlayingListReady.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.postevent.MultiZoneSwitchEvent;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.videoplaybackprocess.MiniPlayerPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuth;
import com.lanmetro.base.ui.widget.airplay.QBU_AirPlayAuthPasscodeCallback;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DmcController extends VideoPlayInterface {
    /**
     * Log prefix used only by the playlist fetch and check paths, so their lines can be filtered
     * apart from the general log output.
     */
    private static final String TAG                      = "===============[DMCPlayList]---";
    /**
     * Milliseconds between a successful play request and the follow-up jump that
     * executionPlayItems schedules through mJumpHandler when the version comparison takes that
     * branch.
     */
    private static final int    PLAY_THEN_JUMP_DELAY_TIME      = 1500;
    /**
     * Two seconds in milliseconds. Next, previous, jump, play and custom subtitle operations wait
     * this long before re-posting message 3, which clears the pause flag and restarts polling if
     * it was stopped.
     */
    private static final int    UPDATE_STATUS_DELAY_TIME = (int) TimeUnit.SECONDS.toMillis(2);

    private MiniPlayerFragment    mMiniPlayerFragment = null;

    /**
     * Progress entry chosen by the resume dialog, kept so message 10 can retry the same play
     * request after the passcode check succeeds.
     */
    private VSPlayProgressEntry     mProgressEntry = null;

    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Copy of the render ID taken by keepCurrentRenderID; nothing else in this class reads it.
     */
    private String  mPreviousRenderID = "";
    /**
     * ID of the renderer every API call targets. executionGetPlaylist snapshots it so that a
     * playlist fetched for one renderer is not applied after setDeviceInfo has switched to
     * another.
     */
    private String  mCurrentRenderID = "";
    private String  mDeviceType = "";
    /**
     * Title of the renderer's playlist as last seen by the poll worker; compared with each new
     * status to decide whether a playlist fetch is needed, and emptied by clearPlaylist and reset.
     */
    private String  mPlayListTitle = "";
    /**
     * Status code shown to the listener: 0, 1, 2 or 3 as set by playerStatusChangeHandler, and 1
     * after resetPlayerStatus or message 15. play() branches on 1 and 3 to decide between resume
     * and a full play request.
     */
    private int mPlayerStatus = 0;
    /**
     * Last reported play position in seconds, written by message 11 and zeroed by clearPlaylist.
     */
    private int currentSeekTime = 0;
    /**
     * Volume ceiling for the current renderer, set by setDeviceInfo. A value of -1 or 0 makes
     * message 14 disable the fragment's volume control.
     */
    private int MAX_VOLUME = 100;
    /**
     * Status strings compared against playbackStatus.getStatus(): "0" means a usable status, "-4"
     * means the renderer has no playlist to report.
     */
    private static final String STATUS_SUCCESS = "0";
    private static final String STATUS_RENDER_NOT_FOUND = "-4";
    /**
     * Static, so shared by every instance. It becomes true once the renderer's reported track has
     * been matched after a switch, and the PLAY branch of the poll worker only dismisses the
     * progress dialog when it is true.
     */
    private static boolean sCheckPlayFileChangeFinish = false;
    /**
     * Static flag raised by startPlayContent, next, previous and jump; the next matching status in
     * checkCurrentPlayingFile clears it and sets sCheckPlayFileChangeFinish.
     */
    private static boolean sSwitchPlayContentStart = false;
    /**
     * Local copy of the renderer's playlist. addPlayListItems(list, index) replaces the object,
     * while checkPlaylist, executionUpdatePlaylist, clearPlaylist and reset change its contents in
     * place.
     */
    private ArrayList<VideoEntry> mDmcPlayList = new ArrayList<>();
    /**
     * Most recent successful renderer status. next and previous set it to null so a stale status
     * cannot drive the UI, and the extrapolation paths advance its current time by one second.
     */
    private QCL_DmcPlayerStatus mDmcPlayerStatus = null;

    /**
     * Thread for the latest control operation; each execution method interrupts and replaces it
     * before starting its own.
     */
    private Thread mOperationThread = null;
    /**
     * Background fetch started by executionGetPlaylist; a new fetch interrupts the previous one.
     */
    private Thread mUpdatePlayListThread = null;
    /**
     * Thread running updatePlaybackStatusRunnable; startUpdatePlaybackStatus reuses it while
     * alive.
     */
    private Thread mUpdatePlaybackStatusThread = null;
    /**
     * True when no status request is in flight. The poll loop starts a new worker only when it is
     * true, and the worker sets it back to true when it ends, even after an exception.
     */
    private boolean mGetPlaybackStatusFinish = true;
    /**
     * Loop condition of the poll thread. It is volatile because stopUpdatePlaybackStatus writes it
     * on another thread, and it starts true so nothing polls before startUpdatePlaybackStatus.
     */
    private volatile boolean mStopUpdatePlaybackStatus = true;
    /**
     * When true, the poll loop skips requests and marks the stored status STOP. Messages 2 and
     * OPERATION_PLAY_ITEMS set it; messages 3 and 6 clear it.
     */
    private boolean mPauseUpdatePlaybackStatus = false;
    private boolean mSetRepeatModeProcessing = false;
    private boolean mNowPlayingListReady = false;
    private boolean mPlayerStatusReady = false;
    /**
     * True while executionGetPlaylist is fetching. It starts true, so a what-2 request is ignored
     * until some fetch has finished and cleared it.
     */
    private boolean mGettingDmcCurrentPlayListFromServer = true;
    /**
     * Set by setDeviceInfo; the first poll worker after that schedules a progress-dialog dismissal
     * three seconds later and clears it.
     */
    private boolean shouldDisableMultizoneDialogOnce                = false;
    /**
     * Set by the remove, reorder and update playlist methods and cleared when their worker ends.
     * While true, poll results do not dismiss the progress dialog.
     */
    private boolean mIsPlaylistModifying = false;

    //Create Handler for thread
    private Handler updateCurrentPlayingDmcPlayListHandler = new Handler(new Handler.Callback() {
        // Built with the looper of the thread that constructs the controller. The poll worker
        // posts playlist fetch requests here so that executionGetPlaylist always starts from that
        // one thread.
        @Override
        public boolean handleMessage(Message msg) {
            // While a play request is in flight every fetch request is dropped, so a server
            // playlist cannot replace mDmcPlayList during the play.
            if (mNowPlayingListReady) {
                return true;
            }

            switch (msg.what) {
                // What 1 is sent when the reported playlist title is new or has changed; it
                // fetches at once and interrupts any fetch still running.
                case 1:
                    String playListTitle = msg.obj.toString();
                    executionGetPlaylist(playListTitle);
                    break;
                // What 2 is sent when the title is known but the local list is empty; it only
                // fetches if no other fetch is running, so repeated polls do not pile up requests.
                case 2:
                    String tmpPlayListTitle= msg.obj.toString();
                    if (mGettingDmcCurrentPlayListFromServer == false) {
                        executionGetPlaylist(tmpPlayListTitle);
                    } else {
                        DebugLog.log("[QNAP]---updateCurrentPlayingDmcPlayListHandler previous request not finished, playListTitle :" + tmpPlayListTitle);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Bound to the constructing thread's looper. Background operation threads post here to pause,
     * resume, start or stop polling, which keeps all start and stop calls on one thread, and the
     * passcode pairing steps also run through it.
     */
    private Handler updatePlaybackStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DebugLog.log("[QNAP]---updatePlaybackStatusHandler() msg.what:" + msg.what);
            switch(msg.what){
                // Message 0 is what initStatus posts with a three-second delay; play() removes a
                // pending one before a full play request.
                case 0:
                    startUpdateStatus();
                    break;
                case 1:
                    stopUpdateStatus();
                    break;
                // Message 2 pauses: the flag makes an in-flight worker skip storing its status,
                // and the poll thread is told to exit.
                case 2:
                    mPauseUpdatePlaybackStatus = true;
                    stopUpdatePlaybackStatus();
                    break;
                // Messages 3 and 6 resume polling. startUpdatePlaybackStatus returns early if the
                // thread is still alive, so posting them repeatedly starts at most one thread.
                case 3:
                    mPauseUpdatePlaybackStatus = false;
                    startUpdatePlaybackStatus();
                    break;
                case 6:
                    mPauseUpdatePlaybackStatus = false;
                    startUpdatePlaybackStatus();
                    break;
                // Message 7 follows play error code -28; it dismisses the progress dialog, shows
                // the idle state and picks a not-supported dialog by the model version that
                // CommonResource derives, below 3 or 3 and above.
                case 7:
                    CommonResource.showCustomProgressDialog(mActivity, false, null);
                    playerStatusChangeHandler.sendEmptyMessage(15);
                    if(mMultiZoneManager.getOutputRenderDeviceInfo() != null) {
                        int model = CommonResource.getAppleTvOsVersion(mMultiZoneManager.getOutputRenderDeviceInfo().getModel());
                        // Only reached when output render device info is present; with none, no
                        // dialog appears.
                        if(model < 3){
                            QBU_AirPlayAuth.showNotSupportDlgOnAppleTv3(mActivity, null);
                        }else if(model >= 3){
                            QBU_AirPlayAuth.showNotSupportDlgOnAppleTv4(mActivity, null);
                        }
                    }
                    break;
                // Message 8 follows play error codes -27 through -22 and starts the passcode
                // pairing sequence.
                case 8:
                    CommonResource.showCustomProgressDialog(mActivity, false, null);
                    executionParingOnAirplay();
                    break;
                // Message 9 arrives after the renderer has been asked to show a passcode; it opens
                // the passcode entry dialog.
                case 9:
                    playerStatusChangeHandler.sendEmptyMessage(15);
                    executionVerifyPasscodeOnAirplay();
                    break;
                // Message 10 means the passcode was accepted: the dialog is closed and the play
                // request retried with the progress chosen earlier.
                case 10:
                    DialogInterface d = (DialogInterface) msg.obj;

                    if(d != null)
                        d.dismiss();

                    executionPlayItems(mProgressEntry);
                    break;
                // Message 11 means the passcode was rejected; the dialog stays open for another
                // try.
                case 11:
                    QBU_AirPlayAuth.showPasscodeInvalidMsg(true);
                    break;
                default:
                   break;
            }
            return true;
        }
    });

    /**
     * Uses the constructing thread's looper; message 0 hides the progress dialog, posted three
     * seconds after a device change so the dialog does not stay up if no status arrives.
     */
    private Handler mDissmissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                try {
                    CommonResource.showCustomProgressDialog(mActivity, false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Poll loop body. Every second it either starts one status worker, advances the last known
     * time by a second when the previous worker is still busy, or, when paused, marks the state
     * STOP. The loop ends once mStopUpdatePlaybackStatus turns true.
     */
    private Runnable updatePlaybackStatusRunnable = new Runnable() {
        @Override
        public void run() {
            Thread getPlayerStatusThread = null;
            // Reset on every thread start so a worker abandoned by an earlier loop cannot block
            // the new loop.
            mGetPlaybackStatusFinish = true;
            DebugLog.log("[QNAP]---======================mStopUpdatePlaybackStatus:" + mStopUpdatePlaybackStatus);

            while (!mStopUpdatePlaybackStatus) {
                if (mVideoStationAPI != null) {
                    if (!mPauseUpdatePlaybackStatus) {
                        // A running play request (mNowPlayingListReady) suspends status queries
                        // completely, so the renderer is not polled in the middle of a play
                        // request.
                        if ( !mNowPlayingListReady ) {
                            if (mGetPlaybackStatusFinish) {
                                mGetPlaybackStatusFinish = false;
                                // The status request runs on its own thread so a slow response
                                // does not stop the one-second tick; the else branch below keeps
                                // the shown time moving meanwhile.
                                getPlayerStatusThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            QCL_DmcPlayerStatus playbackStatus = new QCL_DmcPlayerStatus();
                                            DebugLog.log("[QNAP]---updatePlaybackStatusRunnable mCurrentRenderID:" + mCurrentRenderID);
                                            // Consumes the one-shot flag from setDeviceInfo by
                                            // scheduling a dismissal of the progress dialog three
                                            // seconds from now.
                                            if (shouldDisableMultizoneDialogOnce)
                                            {
                                                mDissmissHandler.sendEmptyMessageDelayed(0,3000);
                                                shouldDisableMultizoneDialogOnce = false;
                                            }
                                            // A result of 0 means the request completed; the
                                            // payload's status string is then checked separately
                                            // below.
                                            int result = mVideoStationAPI.getDmcPlaybackStatus(mCurrentRenderID, playbackStatus, null);
                                            DebugLog.log("[QNAP]---updatePlaybackStatusRunnable result:" + result);
                                            if (result == 0) {
                                                DebugLog.log("[QNAP]---updatePlaybackStatusRunnable result complete");
                                                int currentLastPlayedTime = 0;
                                                int currentTotalDuration = 0;
                                                DebugLog.log("[QNAP]---[DmcController] playbackStatus status:" + playbackStatus.getPlayerState());
                                                // Only status "0" is used; "-4" is handled further
                                                // down and any other string is ignored.
                                                if (playbackStatus.getStatus().equalsIgnoreCase(STATUS_SUCCESS)) {
                                                    // Re-checks the pause flag because a pause may have
                                                    // arrived while the request was in flight; the late
                                                    // status is then dropped, though the checks below
                                                    // still read the previous stored one.
                                                    if (!mPauseUpdatePlaybackStatus) {
                                                        mDmcPlayerStatus = playbackStatus;
                                                        DebugLog.log("[QNAP]---updatePlaybackStatusRunnable getCurrTime:" + mDmcPlayerStatus.getCurrTime());
                                                    }

                                                    // Aligns mSelectIndex and mCurrentVideoEntry with
                                                    // the track the renderer reports before any UI
                                                    // message is sent.
                                                    checkCurrentPlayingFile(mDmcPlayerStatus);

                                                    if (mPlayerStatusReady == false) {
                                                        mPlayerStatusReady = true;
                                                    }

                                                    // Subtitle state is copied only in output modes 3
                                                    // and 4.
                                                    int mode = mMultiZoneManager.getRenderDeviceOutputMode();
                                                    if (mode == 3 || mode == 4) {
                                                        updateSubtitleInfo(playbackStatus);
                                                    }

                                                    // Playlist title handling only runs while the
                                                    // renderer reports PLAY or PAUSE, so a stopped
                                                    // renderer never triggers a playlist fetch.
                                                    if (mDmcPlayerStatus != null && (mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("PLAY")
                                                            || mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("PAUSE"))) {
                                                        Message uijMsg = Message.obtain();
                                                        // Example: local title "" and remote "A" sends what
                                                        // 1. On the next tick local is "A"; if the list is
                                                        // still empty, what 2 is sent instead, and it only
                                                        // runs when no fetch is in progress.
                                                        if (mPlayListTitle.isEmpty() && !mDmcPlayerStatus.getPlaylistTitle().isEmpty()) {
                                                            uijMsg.what = 1;
                                                            uijMsg.obj = mDmcPlayerStatus.getPlaylistTitle();
                                                            updateCurrentPlayingDmcPlayListHandler.sendMessage(uijMsg);
                                                        } else if ( ( !mPlayListTitle.isEmpty() ) && ( !mDmcPlayerStatus.getPlaylistTitle().isEmpty() ) && ( !mPlayListTitle.equals(mDmcPlayerStatus.getPlaylistTitle()))) {
                                                            uijMsg.what = 1;
                                                            uijMsg.obj = mDmcPlayerStatus.getPlaylistTitle();
                                                            updateCurrentPlayingDmcPlayListHandler.sendMessage(uijMsg);
                                                        } else if ((!mDmcPlayerStatus.getPlaylistTitle().isEmpty()) && (mDmcPlayList.size() == 0)) {
                                                            //local playlist still empty: request it unless a request is running
                                                            uijMsg.what = 2;
                                                            uijMsg.obj = mDmcPlayerStatus.getPlaylistTitle();
                                                            updateCurrentPlayingDmcPlayListHandler.sendMessage(uijMsg);
                                                        }

                                                        // Stored after the comparisons above so the next
                                                        // tick compares against this poll's title.
                                                        mPlayListTitle = mDmcPlayerStatus.getPlaylistTitle();
                                                    }

                                                    DebugLog.log("[QNAP]---updatePlaybackStatusRunnable mPlayListTitle:" + mPlayListTitle);

                                                    // PLAY with the expected app type: posts the
                                                    // position and duration in seconds as message 11,
                                                    // then the playing state as message 2.
                                                    if (mDmcPlayerStatus != null && mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("PLAY") && mDmcPlayerStatus.getAppType().equalsIgnoreCase("VideoStation")) {
                                                        currentLastPlayedTime = parseTimeToSec(mDmcPlayerStatus.getCurrTime());
                                                        DebugLog.log("[QNAP]---updatePlaybackStatusRunnable lastPlayedTime:" + currentLastPlayedTime);
                                                        final Message msg = Message.obtain();
                                                        msg.what = 11;
                                                        msg.arg1 = currentLastPlayedTime;
                                                        currentTotalDuration = parseTimeToSec(mDmcPlayerStatus.getTotalTime());
                                                        msg.arg2 = currentTotalDuration;
                                                        playerStatusChangeHandler.sendMessage(msg);
                                                        playerStatusChangeHandler.sendEmptyMessage(2);

                                                        // The progress dialog is hidden only once playback
                                                        // has advanced past zero, the reported track has
                                                        // been matched, and no playlist edit is running.
                                                        if (currentLastPlayedTime > 0 && sCheckPlayFileChangeFinish && !mIsPlaylistModifying) {
                                                            CommonResource.showCustomProgressDialog(mActivity, false, null);
                                                        }
                                                    } else if (mDmcPlayerStatus != null && mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("STOP") && mDmcPlayerStatus.getAppType().equalsIgnoreCase("VideoStation")) {
                                                        // STOP with the expected app type shows the paused
                                                        // state with position 0 through message 1.
                                                        playerStatusChangeHandler.sendEmptyMessage(1);
                                                        if (!mIsPlaylistModifying) {
                                                            CommonResource.showCustomProgressDialog(mActivity, false, null);
                                                        }
                                                    } else {
                                                        DebugLog.log("[QNAP]---updatePlaybackStatusRunnable mDmcPlayerStatus null");
                                                        // Any other case (PAUSE, another app type, or a
                                                        // cleared status) shows paused when the local list
                                                        // has entries, or state 0 when it is empty.
                                                        if (mDmcPlayList != null && mDmcPlayList.size() > 0) {
                                                            playerStatusChangeHandler.sendEmptyMessage(3);
                                                            if (!mIsPlaylistModifying) {
                                                                CommonResource.showCustomProgressDialog(mActivity, false, null);
                                                            }
                                                        } else {
                                                            playerStatusChangeHandler.sendEmptyMessage(0);
                                                        }
                                                    }

                                                    // Volume is reported on every successful poll as
                                                    // message 14; a non-numeric volume string throws,
                                                    // the catch below logs it, and
                                                    // mGetPlaybackStatusFinish is still reset.
                                                    if (mDmcPlayerStatus != null) {
                                                        DebugLog.log("[QNAP]---[DmcController] PlaybackStatus: current time: " + mDmcPlayerStatus.getCurrTime() + ", player status: " + mDmcPlayerStatus.getPlayerState());
                                                        Message msg = Message.obtain();
                                                        msg.what = 14;
                                                        msg.arg1 = Integer.parseInt(mDmcPlayerStatus.getVolume());
                                                        playerStatusChangeHandler.sendMessage(msg);
                                                    }
                                                } else if (playbackStatus.getStatus().equalsIgnoreCase(STATUS_RENDER_NOT_FOUND)) {
                                                    DebugLog.log("[QNAP]---PlaybackStatus: no play list on this devices");
                                                    // Render-not-found only dismisses the progress
                                                    // dialog in output modes 2, 3 or 4; the stored
                                                    // status is left as it was.
                                                    int mode = mMultiZoneManager.getRenderDeviceOutputMode();
                                                    if(mode == 2 || mode == 3 || mode == 4) {
                                                        CommonResource.showCustomProgressDialog(mActivity, false, null);
                                                    }
                                                }
                                            } else {
                                                DebugLog.log("[QNAP]---PlaybackStatus: error");
                                                //for smoother play time
                                                //add 1 second to last play time
                                                if (mDmcPlayerStatus != null && (mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("PLAY"))) {
                                                    // Example: current time "0:0:59" and total "0:1:0"
                                                    // gives 59 + 1 = 60, not above 60, so 60 is posted
                                                    // and stored back as "0:1:0".
                                                    int currentLastPlayedTime = parseTimeToSec(mDmcPlayerStatus.getCurrTime()) + 1;
                                                    int currentTotalDuration = parseTimeToSec(mDmcPlayerStatus.getTotalTime());
                                                    if (currentLastPlayedTime > currentTotalDuration) {
                                                        currentLastPlayedTime = currentTotalDuration;
                                                    }
                                                    final Message msg = Message.obtain();
                                                    msg.what = 11;
                                                    msg.arg1 = currentLastPlayedTime;
                                                    msg.arg2 = currentTotalDuration;
                                                    playerStatusChangeHandler.sendMessage(msg);
                                                    mDmcPlayerStatus.setCurrTime(parseSecToTime(currentLastPlayedTime));
                                                }
                                            }
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }
                                        // Runs after both success and caught exceptions, so the
                                        // loop can start the next worker on a later tick.
                                        mGetPlaybackStatusFinish = true;
                                    }
                                });
                                getPlayerStatusThread.start();
                            } else {
                                DebugLog.log("[QNAP]---[DmcController] get player status not finish");
                                //add 1 second when get player status from player not complete
                                if (mDmcPlayerStatus != null &&  mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("PLAY")) {
                                    // Example: current "0:4:10" and total "0:4:10" gives 251,
                                    // clamped to 250, so the shown time stops at the end instead
                                    // of running past it.
                                    int currentLastPlayedTime = parseTimeToSec(mDmcPlayerStatus.getCurrTime()) + 1;
                                    int currentTotalDuration = 0;

                                    DebugLog.log("[QNAP]---[DmcController] get player status not finish currentLastPlayedTime = " + currentLastPlayedTime +
                                            " mDmcPlayerStatus.getCurrTime() " + mDmcPlayerStatus.getCurrTime());

                                    currentTotalDuration = parseTimeToSec(mDmcPlayerStatus.getTotalTime());
                                    if (currentLastPlayedTime > currentTotalDuration) {
                                        currentLastPlayedTime = currentTotalDuration;
                                    }

                                    DebugLog.log("[QNAP]---[DmcController] get player status not finish setCurrTime parseSecToTime = " + parseSecToTime(currentLastPlayedTime));
                                    // The advanced time is written back to the status, so the next
                                    // tick adds another second to it and the display keeps
                                    // counting while the worker is slow.
                                    mDmcPlayerStatus.setCurrTime(parseSecToTime(currentLastPlayedTime));

                                    final Message msg = Message.obtain();
                                    msg.what = 11;
                                    msg.arg1 = currentLastPlayedTime;
                                    msg.arg2 = currentTotalDuration;
                                    playerStatusChangeHandler.sendMessage(msg);
                                } else if (CommonResource.MAIN_PAGE_PLAYER_MODE != 0 && mDmcPlayerStatus != null) {
                                    // With no PLAY state and the main page in a non-zero player
                                    // mode, the progress dialog is shown until a status arrives,
                                    // unless the renderer is stopped.
                                    if (!mDmcPlayerStatus.getPlayerState().equalsIgnoreCase("STOP")) {
                                        CommonResource.showCustomProgressDialog(mActivity, true, null);
                                    }
                                }
                            }
                        } else {
                            DebugLog.log("[QNAP]---[DmcController] updatePlaybackStatusRunnable but get now playing list not finish ");
                            DebugLog.log("[QNAP]---[DmcController] updatePlaybackStatusRunnable mNowPlayingListReady: " + mNowPlayingListReady);
                        }
                    } else {
                        DebugLog.log("[QNAP]---[DmcController] Pause UpdatePlaybackStatus");
                        // Paused: the stored state is forced to STOP so play() and the UI do not
                        // treat the renderer as playing while polling is suspended.
                        if (mDmcPlayerStatus != null) {
                            mDmcPlayerStatus.setPlayerState("STOP");
                        }
                        // Interrupting the worker and marking it finished lets a resumed loop
                        // start a fresh request at once instead of waiting for the old one.
                        if (getPlayerStatusThread != null) {
                            getPlayerStatusThread.interrupt();
                        }
                        mGetPlaybackStatusFinish = true;
                    }
                }
                // The sleep sets the one-second polling rate; stopUpdatePlaybackStatus interrupts
                // it, the exception is only logged, and the loop condition is then re-checked.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    DebugLog.log(e);
                }
            }
            DebugLog.log("[QNAP]---======================updatePlaybackStatusThread mStopUpdatePlaybackStatus:" + mStopUpdatePlaybackStatus);
            DebugLog.log("[QNAP]---======================updatePlaybackStatusThread interrupt mPauseUpdatePlaybackStatus:" + mPauseUpdatePlaybackStatus);
            // On exit the last worker is interrupted; the STOP state is applied only when the loop
            // ended because of a pause.
            if (getPlayerStatusThread != null) {
                getPlayerStatusThread.interrupt();
            }
            if(mPauseUpdatePlaybackStatus && mDmcPlayerStatus != null)
                mDmcPlayerStatus.setPlayerState("STOP");
        }
    };

    /**
     * Runs on the main looper, so all fragment and listener updates from background threads go
     * through here. Message codes: 0 or 1 stopped, 2 playing, 3 paused, 6 idle, 11 time, 12
     * refresh entry, 13 clear, 14 volume, 15 idle with player status 1.
     */
    private Handler playerStatusChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes show the paused state with the seek bar at 0; mPlayerStatus keeps
                // which of the two arrived.
                case 0://GET_CURRENT_PLAYING_LIST_ERROR:
                case 1:
                    mPlayerStatus = msg.what;
                    updateSeekTime(0);
                    setPlaybackStatus(PLAYER_STATE_PAUSED);
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlayerStatus);
                    }
                    break;
                // After a play that was started only to add items (mIsStartAddPlaylist), the first
                // playing report clears that flag and pauses the renderer again.
                case 2://GET_CURRENT_PLAYING_LIST_PLAY:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(PLAYER_STATE_PLAYING);
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlayerStatus);
                    }
                    if (mMiniPlayerFragment!=null && mMiniPlayerFragment.mIsStartAddPlaylist) {
                        mMiniPlayerFragment.mIsStartAddPlaylist = false;
                        pause();
                    }
                    break;
                // Paused with the time left where it was; code 3 is what play() checks to send a
                // plain resume.
                case 3://GET_CURRENT_PLAYING_LIST_PAUSED:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(PLAYER_STATE_PAUSED);
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlayerStatus);
                    }
                    break;
                // Idle is shown while an operation request is pending; the next poll result
                // replaces it.
                case 6:
                    setPlaybackStatus(PLAYER_STATE_IDLE);
                    break;
                // arg1 and arg2 are seconds; updateSeekTime converts them to milliseconds for the
                // fragment.
                case 11:
                    currentSeekTime = msg.arg1;
                    updateSeekTime(msg.arg1, msg.arg2);
                    break;
                // Posted from background threads so updatePlayerInfo, which touches fragments,
                // runs on the main looper.
                case 12:
                    updatePlayerInfo();
                    break;
                case 13:
                    resetPlayListInfo();
                    break;
                // Volume control is disabled when either the reported volume or MAX_VOLUME is -1,
                // or MAX_VOLUME is 0; otherwise it is enabled and set to arg1. Example: an unknown
                // device type with empty maxVolume gives -1, so volume stays disabled.
                case 14:
                    if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                        if (msg.arg1 == -1 || MAX_VOLUME == -1) {
                            mVLCPlayerFragment.enableVolumeControl(false);
                        } else {
                            if (MAX_VOLUME > 0) {
                                mVLCPlayerFragment.enableVolumeControl(true);
                                mVLCPlayerFragment.setVolumeSeekBarValue(msg.arg1);
                            } else {
                                mVLCPlayerFragment.enableVolumeControl(false);
                            }
                        }
                    } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                        if (msg.arg1 == -1 || MAX_VOLUME == -1) {
                            mNativePlayerFragment.enableVolumeControl(false);
                        } else {
                            if (MAX_VOLUME > 0) {
                                mNativePlayerFragment.enableVolumeControl(true);
                                mNativePlayerFragment.setVolumeSeekBarValue(msg.arg1);
                            } else {
                                mNativePlayerFragment.enableVolumeControl(false);
                            }
                        }
                    }
                    break;
                // Idle state for the passcode pairing steps; mPlayerStatus 1 makes a later play()
                // run the full play request.
                case 15:
                    mPlayerStatus = 1;
                    setPlaybackStatus(PLAYER_STATE_AIRPLAY_IDLE);
                    if (mVideoPlayerStatusListener != null) {
                        mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlayerStatus);
                    }
                default:
                    break;

            }
        }
    };

    /**
     * Uses the constructing thread's looper. executionPlayItems posts the selected index as a
     * String here after PLAY_THEN_JUMP_DELAY_TIME, and the jump then runs as a normal operation.
     */
    private Handler mJumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String order = (String) msg.obj;
            executionJump(order);
        }
    };

    /**
     * Takes the shared API instance; it may be null, in which case GetPlayProgressThread builds
     * one from the session once setSession has been called.
     */
    public DmcController(Activity activity) {
        mActivity = activity;
        mVideoStationAPI = CommonResource.getVideoStationAPI();
        DebugLog.log("[QNAP]---[DmcController] construct DmcController");
        init();
    }

    public void setVLCPlayerFragment(QnapPlayListPlayerFragment vlcPlayerFragment) {
        this.mVLCPlayerFragment = vlcPlayerFragment;
    }

    public void setMiniPlayerFragment(MiniPlayerFragment fragment) {
        this.mMiniPlayerFragment = fragment;
    }

    /**
     * The session supplies the server and the app version used for the version-dependent branches
     * in generateVideoQuality and executionPlayItems; both read it without a null check.
     */
    public void setSession(QCL_Session session) {
        mSession = session;
        if (null != mSession) {
            mServer = mSession.getServer();
        }
    }

    /**
     * Requires a non-null activity; otherwise mMultiZoneManager stays unset and the output-mode
     * checks later fail.
     */
    private void init() {
        if (mActivity != null) {
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null);
        }
    }

    /**
     * Switching the renderer also arms the one-shot dialog dismissal for the next poll.
     */
    public void setDeviceInfo(String deviceID, String deviceType,String maxVolume){
        mCurrentRenderID = deviceID;
        mDeviceType = deviceType;
        shouldDisableMultizoneDialogOnce = true;
        // A null maxVolume throws on isEmpty and a non-numeric one on parseInt; both land in the
        // catch and give -1.
        try {
            if (!maxVolume.isEmpty())
                MAX_VOLUME = Integer.parseInt(maxVolume);
            else {
                // With no explicit maximum, only the two listed built-in output device types get
                // 100; any other type gets -1, which disables volume control.
                if (deviceType.equalsIgnoreCase("Nas alsa hdmi device") || deviceType.equalsIgnoreCase("Nas alsa analog device"))
                    MAX_VOLUME = 100;
                else
                    MAX_VOLUME = -1;
            }
        } catch(Exception e ) {
            MAX_VOLUME = -1;
        }
    }

    /**
     * Keeps the current render ID before a device switch; only this copy is made.
     */
    public void keepCurrentRenderID(){
        mPreviousRenderID = mCurrentRenderID;
    }

    public String getRenderID(){
        return mCurrentRenderID;
    }

    public String getDeviceType(){
        return mDeviceType;
    }

    /**
     * Replaces the local list with a new object and selects playIndex, which must be within the
     * list or get() throws. The renderer is not contacted here; a later play() sends the list.
     */
    public void addPlayListItems(ArrayList<VideoEntry> playList, int playIndex){
        if (playList == null || playList.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
            return;
        }
        mDmcPlayList = new ArrayList<>();
        mDmcPlayList.addAll(playList);
        DebugLog.log("[QNAP]---addPlayListItems mDmcPlayList size:" + mDmcPlayList.size());
        VideoPlayBackUtil.setNowPlayingList(mDmcPlayList);
        mSelectIndex = playIndex;
        if (mDmcPlayList.size() > 0) {
            // The size check is always true after the empty-input return above; the entry is set
            // before updatePlayerInfo so the fragment shows the right item.
            mCurrentVideoEntry = mDmcPlayList.get(mSelectIndex);
        }
        updatePlayerInfo();
    }

    /**
     * Appends locally first so the UI updates at once, then sends only the new items to the server
     * in the background.
     */
    public void addPlayListItems(ArrayList <VideoEntry>playList) {
        if (playList == null || playList.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
            return;
        }
        for ( VideoEntry video: playList) {
            mDmcPlayList.add(video);
        }
        VideoPlayBackUtil.setNowPlayingList(mDmcPlayList);
        updatePlayerInfo();
        operationCommand(VideoPlayerDefineValue.OPERATION_ADD_TO_PLAYLIST, playList);
    }

    /**
     * Sets the editing flag before the empty-input check, then sends the positions; the finish
     * handler later receives the positions that failed.
     */
    public void removePlayListItems(ArrayList<VideoEntry> playlist, ArrayList<Integer> positionList, Handler finishHandler) {
        mIsPlaylistModifying = true;
        if (playlist == null || playlist.size() == 0) {
            DebugLog.log("[QNAP]---playlist is empty.");
            return;
        }
        ArrayList<Integer> data = positionList;
        operationCommand(VideoPlayerDefineValue.OPERATION_REMOVE_PLAYLIST_ITEM, data, finishHandler);
    }

    /**
     * Moves entry i to position j on the server; the finish handler receives a Boolean result. The
     * local list is left unchanged here, so callers typically follow with updatePlayList.
     */
    public void reorderPlayListItems(int i, int j, Handler finishHandler) {
        mIsPlaylistModifying = true;
        if(i<0 || j<0) {
            DebugLog.log("[QNAP]---playlist index is wrong.");
            return;
        }
        // Packed as a two-element list because operationCommand reads index 0 as the original and
        // index 1 as the new position.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(i);
        list.add(j);
        operationCommand(VideoPlayerDefineValue.OPERATION_REORDER_PLAYLIST_ITEM, list, finishHandler);
    }

    /**
     * Reloads the local list from the server using the title from the last renderer status;
     * without one, the handler is told false straight away and the editing flag is cleared.
     */
    public void updatePlayList(Handler finishHandler) {
        mIsPlaylistModifying = true;
        if (mDmcPlayerStatus != null && mDmcPlayerStatus.getPlaylistTitle() != null && !mDmcPlayerStatus.getPlaylistTitle().isEmpty()) {
            operationCommand(VideoPlayerDefineValue.OPERATION_UPDATE_PLAYLIST, mDmcPlayerStatus.getPlaylistTitle(), finishHandler);
        } else {
            mIsPlaylistModifying = false;
            Message msg = Message.obtain();
            msg.obj = false;
            finishHandler.sendMessage(msg);
        }
    }

    /**
     * Refreshes the fragments and listener from mDmcPlayList and mSelectIndex. With no list and no
     * entry it shows "N/A" and stops the fragment. Otherwise it resolves the entry's quality and
     * URL and loads it with the entry's duration into the player.
     */
    public void updatePlayerInfo() {
        DebugLog.log("[QNAP]---updatePlayerInfo");
        DebugLog.log("hk1013 mSelectIndex :" + mSelectIndex);

        // Both must be empty for the N/A path; a list cleared while mCurrentVideoEntry is still
        // set takes the other branch and reloads the old entry.
        if((mDmcPlayList.size() == 0) && (mCurrentVideoEntry == null)){
            if(isUseVLCPlayer() && mVLCPlayerFragment != null){
                mVLCPlayerFragment.showControlBarLayout(true);
                mVLCPlayerFragment.stop();
                try {
                    // A zero-duration multi-zone param puts the fragment into remote mode with
                    // nothing loaded.
                    MultiZoneParam info = new MultiZoneParam(0,0,0);
                    mVLCPlayerFragment.enableMultiZoneMode(info);
                    String empty = "N/A";
                    mVLCPlayerFragment.updatePlayerTitle(empty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(isUseNativePlayer() && mNativePlayerFragment != null){
                mNativePlayerFragment.showControlBarLayout(true);
                mNativePlayerFragment.stop();
                try {
                    MultiZoneParam info = new MultiZoneParam(0,0,0);
                    mNativePlayerFragment.enableMultiZoneMode(info);
                    String empty = "N/A";
                    mNativePlayerFragment.updatePlayerTitle(empty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateMediaTitle("N/A");
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
                mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlayerStatus);
            }
        } else {
            DebugLog.log("[QNAP]---updatePlayerInfo mSelectIndex:" + mSelectIndex);
            // An mSelectIndex outside the list leaves the previous entry in place.
            if(mDmcPlayList.size() > 0 && mSelectIndex >= 0 && mSelectIndex < mDmcPlayList.size()) {
                mCurrentVideoEntry = mDmcPlayList.get(mSelectIndex);
                // mMiniPlayerFragment must be set before this branch runs, since it is called
                // without a null check.
                mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
                generateVideoQuality(mCurrentVideoEntry);
                refreshVideoInfo();
            }
            DebugLog.log("[QNAP]---updatePlayerInfo title:" + mMediaTitle);
            DebugLog.log("[QNAP]---updatePlayerInfo mMediaUrl:" + mMediaUrl);

            // The picture title, not the filename, is what the listener and fragment display.
            if (mVideoPlayerStatusListener != null) {
                mVideoPlayerStatusListener.updateMediaTitle(mMediaPictureTitle);
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }

            // The fragment gets the URL and a multi-zone param carrying the duration in
            // milliseconds, so it shows the remote position rather than playing the stream
            // locally.
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                long duration = getVideoDuration();
                MultiZoneParam info = new MultiZoneParam(duration, 0, 0);
                mVLCPlayerFragment.showControlBarLayout(true);
                mVLCPlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, null, 0, info);
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                long duration = getVideoDuration();
                MultiZoneParam info = new MultiZoneParam(duration, 0, 0);
                mNativePlayerFragment.showControlBarLayout(true);
                mNativePlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, null, 0, info);
            }
        }
    }

    /**
     * Posts message 15 so the idle state is applied on the main looper.
     */
    public void updateAirPlayIdleState() {
        if(playerStatusChangeHandler!=null){
            playerStatusChangeHandler.sendEmptyMessage(15);
        }
    }

    /**
     * Reached through message 13; clearing the entry as well makes updatePlayerInfo take the N/A
     * path.
     */
    private void resetPlayListInfo(){
        DebugLog.log("[QNAP]---resetPlayListInfo");
        mDmcPlayList.clear();
        mCurrentVideoEntry = null;
        updatePlayerInfo();
    }

    /**
     * Marks a content switch so the next matching status completes it, then only plays when the
     * mini player reports support for the output device.
     */
    public void startPlayContent() {
        sSwitchPlayContentStart = true;
        if (mMiniPlayerFragment != null && mMiniPlayerFragment.checkAirPlaySupport()) {
            play();
        }
    }

    @Override
    public void setHandlerCallback(Handler handler){
        mHandlerCallback = handler;
    }

    /**
     * Shows the progress dialog and resets the fragment to remote mode at position 0 before
     * loading the current entry; the dialog is hidden later by poll results.
     */
    public void switchMultiZone() {
        DebugLog.log("[QNAP]---switchMultiZone");
        CommonResource.showCustomProgressDialog(mActivity, true, null);

        if(isUseVLCPlayer() && mVLCPlayerFragment != null){
            long duration = getVideoDuration();
            MultiZoneParam info = new MultiZoneParam(duration,0,0);
            mVLCPlayerFragment.enableMultiZoneMode(info);
            mVLCPlayerFragment.updateMultiZonePlayTime(0);
        }else if(isUseNativePlayer() && mNativePlayerFragment != null){
            long duration = getVideoDuration();
            MultiZoneParam info = new MultiZoneParam(duration,0,0);
            mNativePlayerFragment.enableMultiZoneMode(info);
            mNativePlayerFragment.updateMultiZonePlayTime(0);
        }
        updatePlayerInfo();
    }

    /**
     * changeVideoSource is skipped for index -1; mMediaUrl is then taken from whatever mVideoInfo
     * is current.
     */
    private void refreshVideoInfo(){
        if(mQualityListIndex != -1)
            changeVideoSource(mQualityListIndex);

        if(mCurrentVideoEntry != null) {
            mMediaTitle = mCurrentVideoEntry.getFilename();
            mMediaPictureTitle = mCurrentVideoEntry.getPictureTitle();
        }

        if(mVideoInfo != null)
            mMediaUrl = mVideoInfo.getMediaURL();
        DebugLog.log("[QNAP]---mMediaTitle:" + mMediaTitle);
        DebugLog.log("[QNAP]---mMediaUrl:" + mMediaUrl);
    }

    /**
     * Builds the quality list for the entry, picks the version-specific resolution table, and sets
     * mQualityListIndex from the stored preference or to 0.
     */
    private void generateVideoQuality(VideoEntry entry) {
        DebugLog.log("[QNAP]---generateVideoQuality");
        ArrayList arrayChoiceList;
        // The per-version table is chosen when compareAPPversion of "2.1.4" against the session's
        // app version returns zero or more.
        if(mSession!=null && QCL_FirmwareParserUtil.compareAPPversion("2.1.4", mSession.getNASAppVersion()) >=0) {
            arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTableForStation214(mActivity, mSession, entry);
        } else {
            arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTable(mActivity, mSession, entry);
        }
        DebugLog.log("[QNAP]---generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());
        if(arrayChoiceList.size() > 0){
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        } else{
            // With no qualities the index is 0, so refreshVideoInfo still calls
            // changeVideoSource(0), which only logs if no process is mapped.
            mQualityList = null;
            mQualityListIndex = 0;
        }

        if(mQualityList != null){
            // The last quality is processed first so mVideoInfo exists before
            // getSelectResolutionIndex reads it; example: three qualities run
            // changeVideoSource(2), then the saved choice is looked up.
            int defaultQuality = mQualityList.length - 1;
            changeVideoSource(defaultQuality);
            if(mQualityList.length == 1) {
                mQualityListIndex = 0;
            } else {
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mActivity, mVideoInfo, mQualityList);
            }
        }
        DebugLog.log("[QNAP]---generateVideoQuality mQualityListIndex:" + mQualityListIndex);
    }

    /**
     * Looks up the prepared playback process for the quality index, runs it with stream processing
     * disabled and keeps the resulting video info; an unmapped index leaves mVideoInfo unchanged.
     */
    private void changeVideoSource(int selectIndex) {
        DebugLog.log("[QNAP]---changeVideoSource index:" + selectIndex);
        VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(selectIndex);
        if(videoProcess != null)
        {
            DebugLog.log("[QNAP]---videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        } else {
            DebugLog.log("[QNAP]---videoProcess is null");
        }
    }

    /**
     * The entry's duration string is in seconds; example "125" gives 125000 ms. An empty or null
     * duration gives 0, and a non-numeric one throws NumberFormatException.
     */
    public long getVideoDuration() {
        long duration = 0;

        if (mCurrentVideoEntry != null && mCurrentVideoEntry.getDuration() != null && !mCurrentVideoEntry.getDuration().isEmpty()) {
            duration = Long.parseLong(mCurrentVideoEntry.getDuration()) * 1000;
        }
        return duration;
    }

    /**
     * Chooses between resuming the renderer's current item and sending the whole local list as a
     * new play request.
     */
    @Override
    public void play() {
        DebugLog.log("[QNAP]---[DmcController] play");
        // Paused (3): a plain resume is enough.
        if (mPlayerStatus == 3) {
            operationCommand(VideoPlayerDefineValue.OPERATION_PLAY, null);
        } else if (mStopUpdatePlaybackStatus == false && mPlayerStatus == 1 && !mPlayListTitle.isEmpty()) {
            operationCommand(VideoPlayerDefineValue.OPERATION_PLAY, null);
        } else {
            // The pending delayed start-of-polling message is dropped; the play request restarts
            // polling itself when it ends.
            updatePlaybackStatusHandler.removeMessages(0);
            operationCommand(VideoPlayerDefineValue.OPERATION_PLAY_ITEMS, null);
        }
    }

    @Override
    public void pause() {
        DebugLog.log("[QNAP]---[DmcController] pause");
        operationCommand(VideoPlayerDefineValue.OPERATION_PAUSE, null);
    }

    /**
     * Targets the current render ID; executionStop does nothing for an empty ID.
     */
    @Override
    public void stop() {
        DebugLog.log("[QNAP]---[DmcController] stop");
        operationCommand(VideoPlayerDefineValue.OPERATION_STOP, mCurrentRenderID);
    }

    /**
     * Moves the local index first so the UI shows the next entry immediately; the renderer's
     * reported track later overwrites mSelectIndex through checkCurrentPlayingFile.
     */
    @Override
    public void next() {
        DebugLog.log("[QNAP]---[DmcController] next");
        if(mDmcPlayList.size() == 0) {
            DebugLog.log("[QNAP]---no playlist item");
            return;
        }
        // Clearing these makes the next matching status finish the switch and allows the progress
        // dialog to close only after that.
        sCheckPlayFileChangeFinish = false;
        sSwitchPlayContentStart = true;
        // Not bounded here; an index past the end is ignored by updatePlayerInfo, which keeps the
        // previous entry.
        ++mSelectIndex;
        updatePlayerInfo();
        // Dropping the old status stops the extrapolation and PLAY branches from acting on the
        // previous item's time.
        mDmcPlayerStatus = null;//reset mDmcPlayerStatus
        operationCommand(VideoPlayerDefineValue.OPERATION_NEXT, null);
    }

    @Override
    public void previous() {
        DebugLog.log("[QNAP]---[DmcController] previous");
        if(mDmcPlayList.size() == 0) {
            DebugLog.log("[QNAP]---no playlist item");
            return;
        }
        sCheckPlayFileChangeFinish = false;
        sSwitchPlayContentStart = true;
        --mSelectIndex;
        updatePlayerInfo();
        mDmcPlayerStatus = null;
        operationCommand(VideoPlayerDefineValue.OPERATION_PREVIOUS, null);
    }

    /**
     * Converts milliseconds to whole seconds; zero or negative positions become 0. Example: 90500
     * gives 90.
     */
    @Override
    public void seek(long newPosition) {
        long lastPlayedTime = 0;
        if(newPosition > 0){
            lastPlayedTime = newPosition/1000;
        }
        operationCommand(VideoPlayerDefineValue.OPERATION_SEEK, lastPlayedTime);
    }

    @Override
    public void changeVolume(int volume) {
        DebugLog.log("[QNAP]---[DmcController] changeVolume");
        operationCommand(VideoPlayerDefineValue.OPERATION_SET_VOLUME, volume);
    }

    /**
     * Sets the local index to the chosen entry and sends that index as the jump order.
     */
    public void jump(int selectIndex) {
        DebugLog.log("[QNAP]---[DmcController] jump");
        sCheckPlayFileChangeFinish = false;
        sSwitchPlayContentStart = true;
        if(mSelectIndex < 0)
            mSelectIndex = 0;
        mSelectIndex = selectIndex;//Assign PlayIndex to selected file
        operationCommand(VideoPlayerDefineValue.OPERATION_JUMP, selectIndex);
    }

    public void setAutoSubtitle(boolean enable){
        DebugLog.log("[QNAP]---[DmcController] setAutoSubtitle: " + enable);
        operationCommand(VideoPlayerDefineValue.OPERATION_SET_AUTO_SUBTITLE, enable);
    }

    /**
     * Packs the five settings in a fixed order; executionSetCustomSubtitle reads them back by
     * position and casts them.
     */
    public void setCustomSubtitle(final VSSubtitleEntry entry, final int subtitlePos, final String charSet, final int size, final String color) {
        DebugLog.log("[QNAP]---[DmcController] setCustomSubtitle");
        // Order is entry, position, charset, size, color; the two ints are boxed, so only entry,
        // charset or color can be null.
        ArrayList<Object> customSubSettings = new ArrayList<Object>(){
            {
                add(entry);
                add(subtitlePos);
                add(charSet);
                add(size);
                add(color);
            }
        };
        operationCommand(VideoPlayerDefineValue.OPERATION_SET_CUSTOM_SUBTITLE, customSubSettings);
    }

    /**
     * Clears only local state and the fragment; the renderer's playlist is not changed.
     */
    @Override
    public void clearPlaylist() {
        DebugLog.log("[QNAP]---[DmcController] clearPlaylist");

        // Locked on this so it does not interleave with reset or checkPlaylist's outer block,
        // which use the same lock.
        synchronized (this) {
            DebugLog.log("[DmcController] clearPlaylist() mCurrentPlaybackFile = null");
            mDmcPlayList.clear();
            mCurrentVideoEntry = null;
            currentSeekTime = 0;
            mPlayListTitle = "";
            updatePlayerInfo();

            // Empty URL and title leave the fragment showing nothing after updatePlayerInfo has
            // shown N/A.
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                mVLCPlayerFragment.playLocation("", "", null, 0, null);
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.playLocation("", "", null, 0, null);
            }
        }
    }

    /**
     * Sends the whole local list and selected index to the renderer. When a resume position exists
     * it is applied in the same request thread: as a subtitle start, an auto-subtitle start or a
     * seek. Always returns 0; the outcome arrives through handler messages.
     */
    private int executionPlayItems (final VSPlayProgressEntry progressEntry) {
        DebugLog.log("[QNAP]---executionPlayItems");
        // interrupt() only sets the old thread's interrupt flag; the reference is dropped and
        // replaced by the new operation.
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        // Marks a play request in flight. This pauses status polling and stops playlist fetches
        // from replacing mDmcPlayList. It is cleared when the play request ends below and by
        // reset().
        mNowPlayingListReady = true;
        DebugLog.log("[QNAP]---[DmcController] executionPlayItems mNowPlayingListReady: " + mNowPlayingListReady);
        CommonResource.showCustomProgressDialog(mActivity, true, null);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                if(mDmcPlayerStatus!=null){
                    DebugLog.log("[QNAP]---execution_play: currentPosition: " + mDmcPlayerStatus.getCurrTime() + ", player status: " + mDmcPlayerStatus.getPlayerState());
                }

                // Polling is paused before dmcPlay and resumed by message 3 at the end, on both
                // success and failure.
                updatePlaybackStatusHandler.sendEmptyMessage(2);
                if(mVideoStationAPI!=null) {
                    DebugLog.log("[QNAP]---executionPlay mDmcPlayList size:" + mDmcPlayList.size());
                    if(mDmcPlayList!=null && mDmcPlayList.size() > 0) {
                        DebugLog.log("[QNAP]---[DmcController] dmcPlay playIndex:" + mSelectIndex);
                        // An index outside the list counts as failure without calling the API.
                        statusSuccess = (mSelectIndex<0 || mSelectIndex>= mDmcPlayList.size())?false:mVideoStationAPI.dmcPlay(mCurrentRenderID, mDmcPlayList, mSelectIndex, null);
                        DebugLog.log("[QNAP]---[DmcController] dmcPlay statusSuccess:" + statusSuccess);
                        if (statusSuccess) {
                            // When compareAPPversion("2.5.2", app version) is negative, a jump to
                            // the same index follows 1.5 seconds later through mJumpHandler.
                            if (QCL_FirmwareParserUtil.compareAPPversion("2.5.2", mSession.getNASAppVersion()) < 0) {
                                DebugLog.log("[QNAP]---[DmcController] dmcPlay then dmcJump(FW 4.2.0)");
                                Message msg = Message.obtain();
                                msg.obj = String.valueOf(mSelectIndex);
                                mJumpHandler.sendMessageDelayed(msg, PLAY_THEN_JUMP_DELAY_TIME);
                            }

                            if (progressEntry != null) {
                                int mode = mMultiZoneManager.getRenderDeviceOutputMode();
                                // A saved subtitle file takes priority; the encoding falls back to
                                // "UTF-8" when empty, and the subtitle position, size and color
                                // come from the mini player.
                                if (!progressEntry.getSubtitle().isEmpty()) {
                                    VSSubtitleEntry entry= new VSSubtitleEntry();
                                    entry.setFileName(progressEntry.getSubtitle());
                                    mVideoStationAPI.dmcSetSubtitle(mCurrentRenderID, mCurrentVideoEntry, entry, (int) progressEntry.getProgress(), mMiniPlayerFragment.getSubtitlePos(), progressEntry.getEncoding().isEmpty()?"UTF-8":progressEntry.getEncoding(), mMiniPlayerFragment.getSubtitleSize(), mMiniPlayerFragment.getSubtitleColor(), null);
                                } else if (mode == 3 || mode == 4) {
                                    mVideoStationAPI.dmcEnableAutoSubtitle(mCurrentRenderID, (int)progressEntry.getProgress(), false, null);
                                } else {
                                    mVideoStationAPI.dmcSeek(mCurrentRenderID, (long)progressEntry.getProgress(), null);
                                }
                            }

                            // Cleared only after the resume position has been sent, so polling and
                            // playlist fetches stay held until then.
                            mNowPlayingListReady = false;
                            DebugLog.log("[QNAP]---[DmcController] dmcPlay mNowPlayingListReady: " + mNowPlayingListReady);

                        } else {
                            // On failure, -28 leads to the not-supported dialog and -27 through
                            // -22 to passcode pairing; other codes only log.
                            int returnStatus = mVideoStationAPI.getDmcPlayErrorOnAirplay();
                            if(returnStatus == -28)
                                updatePlaybackStatusHandler.sendEmptyMessage(7);
                            else if(returnStatus >= -27 && returnStatus <= -22)
                                updatePlaybackStatusHandler.sendEmptyMessage(8);

                            DebugLog.log("[QNAP]---[DmcController] dmcPlay mNowPlayingListReady: " + mNowPlayingListReady);
                            DebugLog.log("[QNAP]---[DmcController] dmcPlay statusSuccess:" + statusSuccess);
                            DebugLog.log("[QNAP]---[DmcController] dmcPlay getDmcPlayErrorOnAirplay:" + returnStatus);
                        }
                    }
                } else {
                    DebugLog.log("[QNAP]---executionPlay mVideoStationAPI is null");
                }
                // Any failure, including a null API or an empty list, also clears the in-flight
                // flag so polling and playlist fetches resume.
                if (!statusSuccess) {
                    mNowPlayingListReady = false;
                    playerStatusChangeHandler.sendEmptyMessage(5);
                }
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Sends pause on a background thread; only a successful pause shows paused and closes the
     * progress dialog at once.
     */
    private int executionPause() {
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        CommonResource.showCustomProgressDialog(mActivity, true, null);
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                // Polling is resumed before the pause request here, unlike the play path which
                // pauses it.
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.dmcPause(mCurrentRenderID, null):statusSuccess;
                if(statusSuccess){
                    playerStatusChangeHandler.sendEmptyMessage(3);
                    CommonResource.showCustomProgressDialog(mActivity, false, null);
                }
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * An empty or null render ID skips the request entirely and leaves mOperationThread untouched.
     */
    private int executionStop(final String renderID){
        DebugLog.log("[QNAP]---[DmcController] executionStop");
        if(renderID!=null && !renderID.equals("")) {
            if (mOperationThread != null) {
                mOperationThread.interrupt();
                mOperationThread = null;
            }

            mOperationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = (mVideoStationAPI != null) ? mVideoStationAPI.dmcStop(renderID, null) : false;
                    if (result) {
                        playerStatusChangeHandler.sendEmptyMessage(5);
                    }
                }
            });
            mOperationThread.start();
        }
        return 0;
    }

    /**
     * Asks the renderer to advance. The local index was already moved by next(), and polling later
     * confirms the track.
     */
    private int executionNext()  {
        DebugLog.log("[QNAP]---[DmcController] executionNext");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        // Shows idle right away so the old item's time is not displayed while waiting.
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                if(mVideoStationAPI != null) {
                    DebugLog.log("[QNAP]---[DmcController] executionNext call dmcNext");
                    statusSuccess = mVideoStationAPI.dmcNext(mCurrentRenderID, null);
                }
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionNext finish");
                }
                // Posted whether or not dmcNext succeeded, so polling is always resumed two
                // seconds after the request.
                Message msg = Message.obtain();
                msg.what = 3;
                updatePlaybackStatusHandler.sendMessageDelayed(msg, UPDATE_STATUS_DELAY_TIME);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Same sequence as executionNext, with dmcPrevious as the request.
     */
    private int executionPrevious() {
        DebugLog.log("[QNAP]---[DmcController] executionPrevious");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                statusSuccess = (mVideoStationAPI != null) ? mVideoStationAPI.dmcPrevious(mCurrentRenderID, null) : false;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionPrevious finish");
                }
                Message msg = Message.obtain();
                msg.what = 3;
                updatePlaybackStatusHandler.sendMessageDelayed(msg, UPDATE_STATUS_DELAY_TIME);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * order is the index as a String, coming from jump() or from mJumpHandler after a play
     * request.
     */
    private int executionJump(final String order) {
        DebugLog.log("[QNAP]---[DmcController] executionJump");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                if (mVideoStationAPI != null) {
                    DebugLog.log("[QNAP]---[DmcController] executionJump order:" + order);
                    statusSuccess = mVideoStationAPI.dmcJump(mCurrentRenderID, order, null);
                }
                if (statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionPrevious finish");
                }
                Message msg = Message.obtain();
                msg.what = 3;
                updatePlaybackStatusHandler.sendMessageDelayed(msg, UPDATE_STATUS_DELAY_TIME);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Plain resume of the renderer's current item, without sending the playlist.
     */
    private int executionPlay() {
        DebugLog.log("[QNAP]---[DmcController] executionPlay");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                statusSuccess = (mVideoStationAPI != null) ? mVideoStationAPI.dmcPlay(mCurrentRenderID, null) : false;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionPlay finish");
                }
                Message msg = Message.obtain();
                msg.what = 3;
                updatePlaybackStatusHandler.sendMessageDelayed(msg, UPDATE_STATUS_DELAY_TIME);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * seekTime is in seconds, as converted by seek(); polling resumes immediately after the
     * request.
     */
    private int executionSeek(final long seekTime) {
        DebugLog.log("[QNAP]---[DmcController] executionPlaySeek");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                statusSuccess = (mVideoStationAPI != null) ? mVideoStationAPI.dmcSeek(mCurrentRenderID, seekTime, null) : false;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] dmcSeek currentSeekTime:" + currentSeekTime);
                }
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * The volume is passed through unchanged to the renderer; polling resumes right after.
     */
    private int executionSetVolume(final int volume) {
        DebugLog.log("[QNAP]---[DmcController] executionPlaySeek");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        playerStatusChangeHandler.sendEmptyMessage(6);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                statusSuccess = (mVideoStationAPI != null) ? mVideoStationAPI.dmcChangeVolume(mCurrentRenderID, volume, null) : false;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] dmcSeek executionSetVolume:" + currentSeekTime);
                }
                updatePlaybackStatusHandler.sendEmptyMessage(3);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Removes a server playlist by title; an empty or null title only logs.
     */
    private int executionClearPlaylist(final String playListTitle) {
        DebugLog.log("[QNAP]---[DmcController] executionClearPlaylist");

        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                if(mVideoStationAPI!=null) {
                    DebugLog.log("[QNAP]---[DmcController] executionClearPlaylist mPlayListTitle:" + playListTitle);
                    if(playListTitle != null && playListTitle.length() > 0) {
                        statusSuccess = mVideoStationAPI.dmcRemovePlayList(playListTitle, null);
                    } else {
                        DebugLog.log("[QNAP]---[DmcController] no play list in this device.");
                    }
                }
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionClearPlaylist finish");
                }
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Fetches the renderer's playlist by title and hands it to checkPlaylist. It is started only
     * by updateCurrentPlayingDmcPlayListHandler.
     */
    private int executionGetPlaylist(final String playListTitle) {
        DebugLog.log("[QNAP]---[DmcController] executionGetPlaylist");
        if (mUpdatePlayListThread != null) {
            mUpdatePlayListThread.interrupt();
            mUpdatePlayListThread = null;
        }
        mUpdatePlayListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.log(TAG+"executionGetPlaylist run");
                if(mVideoStationAPI!=null) {
                    // Snapshot so a device switch during the request is detected before the result
                    // is applied.
                    String currentRenderID = mCurrentRenderID;
                    DebugLog.log(TAG+"executionGetPlaylist currentRenderID :" + currentRenderID);
                    ArrayList<VideoEntry> playlist = null;
                    mGettingDmcCurrentPlayListFromServer = true;
                    // With a non-empty local list the local size is passed as the second range
                    // argument; with an empty one Integer.MAX_VALUE is passed to request
                    // everything.
                    if (mDmcPlayList.size() != 0){
                        playlist = mVideoStationAPI.getDmcPlayList(playListTitle, 1, mDmcPlayList.size(), null);
                    } else {
                        //no local playlist yet: fetch all items
                        playlist = mVideoStationAPI.getDmcPlayList(playListTitle, 1, Integer.MAX_VALUE, null);
                    }
                    // A null result clears the busy flag and leaves the local list as it is.
                    if (playlist == null) {
                        mGettingDmcCurrentPlayListFromServer = false;
                        return;
                    }
                    // Checked again after the request because a play request may have started
                    // while it ran.
                    if (mNowPlayingListReady == false) {
                        if (currentRenderID.equals(mCurrentRenderID)) {
                            checkPlaylist(playlist);
                        }
                    }
                    DebugLog.log("[QNAP]---[DmcController] executionClearPlaylist finish");
                }
                mGettingDmcCurrentPlayListFromServer = false;
            }
        });
        mUpdatePlayListThread.start();
        return 0;
    }

    /**
     * Auto subtitle starts at the current play time derived from the last status; the dialog
     * closes only on success.
     */
    private int executionSetAutoSubtitle(final boolean enable){
        DebugLog.log("[QNAP]---[DmcController] executionSetAutoSubtitle");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                // getCurrentPlayTime is in seconds and is cast to int for the request.
                statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.dmcEnableAutoSubtitle(mCurrentRenderID, (int)getCurrentPlayTime(), enable, null):statusSuccess;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionSetAutoSubtitle finish");
                    CommonResource.showCustomProgressDialog(mActivity, false, null);
                }
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Returns -1 without starting a thread if any packed setting is null; otherwise pauses
     * polling, applies the subtitle at the current time and resumes polling two seconds later.
     */
    private int executionSetCustomSubtitle(final ArrayList<Object> subtitleSettings){
        DebugLog.log("[QNAP]---[DmcController] executionSetCustomSubtitle");

        for(Object item : subtitleSettings) {
            if(item == null) {
                DebugToast.show(mActivity, "executionSetCustomSubtitle failed", Toast.LENGTH_LONG);
                return -1;
            }
        }

        DebugLog.log("[QNAP]---[DmcController] executionSetCustomSubtitle: " + ((VSSubtitleEntry)subtitleSettings.get(0)).getFileName());
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        CommonResource.showCustomProgressDialog(mActivity, true, null);
        // Polling is paused before the request because the subtitle change restarts output on the
        // renderer.
        updatePlaybackStatusHandler.sendEmptyMessage(2);

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                // The casts rely on the order packed by setCustomSubtitle: entry, position,
                // charset, size, color.
                statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.dmcSetSubtitle(mCurrentRenderID, mCurrentVideoEntry, (VSSubtitleEntry)subtitleSettings.get(0), (int)getCurrentPlayTime(), (int)subtitleSettings.get(1), (String)subtitleSettings.get(2), (int)subtitleSettings.get(3), (String)subtitleSettings.get(4), null):statusSuccess;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionSetCustomSubtitle finish");
                }
                Message msg = Message.obtain();
                msg.what = 3;
                updatePlaybackStatusHandler.sendMessageDelayed(msg, UPDATE_STATUS_DELAY_TIME);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Adds items to the server playlist; the local list was already extended by addPlayListItems.
     */
    private int executionAddToPlaylist(final ArrayList<VideoEntry> videoList){
        DebugLog.log("[QNAP]---[DmcController] executionAddToPlaylist");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.addDmcPlaylistItem(videoList, null):statusSuccess;
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionAddToPlaylist finish");
                }
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Removes each position on the server and, on success, from the local list. Each local removal
     * shifts later entries down before the next index is applied. The handler receives the
     * positions that failed; an empty list means all succeeded.
     */
    private int executionRemovePlaylistItems(final ArrayList<Integer> indexList, final Handler finishhandler){
        DebugLog.log("[QNAP]---[DmcController] executionRemovePlaylistItems");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                ArrayList<Integer> errorResultType = new ArrayList<>();
                if(mVideoStationAPI!=null) {
                    try {
                        // An exception ends the loop; positions not yet attempted are then in
                        // neither list.
                        for (Integer index : indexList) {
                            statusSuccess = mVideoStationAPI.removeDmcPlaylistItem(index, null);
                            if (statusSuccess)
                                mDmcPlayList.remove(index.intValue());
                            else
                                errorResultType.add(index);
                        }
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                }
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionRemovePlaylistItems finish");
                }
                // Cleared before notifying so poll results may dismiss the progress dialog again.
                mIsPlaylistModifying = false;
                Message msg = Message.obtain();
                msg.obj = errorResultType;
                finishhandler.sendMessage(msg);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Reorders on the server only; the handler gets a Boolean, false when the API is null or the
     * call throws.
     */
    private int executionReorderPlaylistItems(final int originalIndex, final int newIndex, final Handler finishHandler){
        DebugLog.log("[QNAP]---[DmcController] executionReorderPlaylistItems");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean statusSuccess = false;
                if(mVideoStationAPI!=null) {
                    try {
                        statusSuccess = mVideoStationAPI.reorderDmcPlaylistItem(originalIndex, newIndex, null);
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                }
                if(statusSuccess) {
                    DebugLog.log("[QNAP]---[DmcController] executionRemovePlaylistItems finish");
                }
                mIsPlaylistModifying = false;
                Message msg = Message.obtain();
                msg.obj = statusSuccess;
                finishHandler.sendMessage(msg);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Replaces the local list contents with the full server playlist; the handler gets true on
     * success and false when the title is empty, the API is null or the fetch fails.
     */
    private int executionUpdatePlaylist(final String playlistTitle, final Handler finishHandler){
        DebugLog.log("[QNAP]---[DmcController] executionReorderPlaylistItems");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoEntry> playlist = null;
                boolean isUpdateSuccess = true;
                if (mVideoStationAPI != null && playlistTitle != null && !playlistTitle.isEmpty()) {
                    try {
                        playlist = mVideoStationAPI.getDmcPlayList(playlistTitle, 1, Integer.MAX_VALUE, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The contents are replaced in place, so holders of the list from getPlayList see
                // the update.
                if (playlist != null) {
                    mDmcPlayList.clear();
                    mDmcPlayList.addAll(playlist);
                    DebugLog.log("[QNAP]---[DmcController] executionUpdatePlaylist finish");
                } else {
                    isUpdateSuccess = false;
                }
                mIsPlaylistModifying = false;
                Message msg = Message.obtain();
                msg.obj = isUpdateSuccess;
                finishHandler.sendMessage(msg);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * First pairing step: asks the renderer to display a passcode; on success message 9 opens the
     * entry dialog.
     */
    private int executionParingOnAirplay(){
        DebugLog.log("[QNAP]---[DmcController] executionParingOnAirplay");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        playerStatusChangeHandler.sendEmptyMessage(6);
        mOperationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                updatePlaybackStatusHandler.sendEmptyMessage(6);
                final boolean statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.dmcShowPasswordOnAirplay(mCurrentRenderID, null):false;
                if(statusSuccess) {
                    updatePlaybackStatusHandler.sendEmptyMessage(9);
                }
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Second pairing step: shows the passcode dialog for the output device, and each confirm runs
     * a verification thread that posts 10 on success or 11 on failure.
     */
    private int executionVerifyPasscodeOnAirplay(){
        DebugLog.log("[QNAP]---[DmcController] executionPasscodeVerifyOnAirplay");
        if (mOperationThread != null) {
            mOperationThread.interrupt();
            mOperationThread = null;
        }

        // Cancelling does nothing, so the play request is abandoned and the idle state stays.
        QBU_AirPlayAuth.showPasscodeDlg(mActivity, mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName(), new QBU_AirPlayAuthPasscodeCallback() {
            @Override
            public void onPositiveBtnListener(final DialogInterface d, final String inputStr) {
                // The thread is created inside the button callback, so each confirm replaces
                // mOperationThread with a new verification.
                mOperationThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlaybackStatusHandler.sendEmptyMessage(6);
                        final boolean statusSuccess = (mVideoStationAPI!=null)?mVideoStationAPI.dmcVerifyPasswordOnAirplay(mCurrentRenderID, inputStr, null):false;
                        if(statusSuccess) {
                            Message msg = Message.obtain();
                            msg.what = 10;
                            msg.obj = d;
                            updatePlaybackStatusHandler.sendMessage(msg);
                        } else {
                            updatePlaybackStatusHandler.sendEmptyMessage(11);
                        }
                    }
                });
                mOperationThread.start();
            }

            @Override
            public void onNegativeBtnListener() {

            }
        });
        return 0;
    }

    /**
     * Handles only the three playlist-editing operations that report through a handler; other
     * codes are ignored.
     */
    private int operationCommand(int operation, Object obj, Handler finishhandler){
        DebugLog.log("[QNAP]---operationCommand operation:" + operation);
        switch (operation) {
            case VideoPlayerDefineValue.OPERATION_REMOVE_PLAYLIST_ITEM:
                final ArrayList<Integer> indexList = (ArrayList<Integer>)obj;
                executionRemovePlaylistItems(indexList, finishhandler);
                break;
            // A null list skips the reorder and leaves the handler unnotified.
            case VideoPlayerDefineValue.OPERATION_REORDER_PLAYLIST_ITEM:
                if(obj!=null){
                    ArrayList<Integer> list = (ArrayList<Integer>)obj;
                    executionReorderPlaylistItems(list.get(0), list.get(1), finishhandler);
                }
                break;
            case VideoPlayerDefineValue.OPERATION_UPDATE_PLAYLIST:
                String playlistTitle = (String)obj;
                executionUpdatePlaylist(playlistTitle, finishhandler);
                break;
        }
        return 0;
    }

    /**
     * Dispatches control operations to their execution methods; unknown codes are ignored and the
     * result is always 0.
     */
    private int operationCommand(int operation, Object obj){
        DebugLog.log("[QNAP]---operationCommand operation:" + operation);
        switch(operation){
            case VideoPlayerDefineValue.OPERATION_PLAY:
                executionPlay();
                break;
            case VideoPlayerDefineValue.OPERATION_STOP:
                String  renderID = (String)obj;
                executionStop(renderID);
                break;
            case VideoPlayerDefineValue.OPERATION_SEEK:
                if (obj == null) {
                    break;
                }
                // The seek value arrives as a long; it goes through a String to an int before
                // executionSeek widens it back. Example: 90L becomes "90", then 90.
                String seekTimeStr = obj.toString();
                if (seekTimeStr == null || seekTimeStr.equals("") ) {
                    seekTimeStr = "0";
                }
                executionSeek( Integer.valueOf(seekTimeStr).intValue());
                break;
            case VideoPlayerDefineValue.OPERATION_NEXT:
                executionNext();
                break;
            case VideoPlayerDefineValue.OPERATION_PREVIOUS:
                executionPrevious();
                break;
            case VideoPlayerDefineValue.OPERATION_JUMP:
                executionJump(obj.toString());
                break;
            case VideoPlayerDefineValue.OPERATION_PAUSE:
                executionPause();
                break;
            case VideoPlayerDefineValue.OPERATION_SET_VOLUME:
                if (obj == null) {
                    break;
                }
                // Unboxes the Integer from changeVolume.
                int newVolume = (int)obj;
                executionSetVolume(Integer.valueOf(newVolume));
                break;
            case VideoPlayerDefineValue.OPERATION_ADD_TO_PLAYLIST:
                executionAddToPlaylist((ArrayList<VideoEntry>)obj);
                break;
            case VideoPlayerDefineValue.OPERATION_PLAY_ITEMS:
                // Pausing polling first keeps status queries from running while the resume
                // question is fetched or shown.
                mPauseUpdatePlaybackStatus = true;
                checkResumeAndPlay();
                break;
            // The clear-playlist operation is matched by the literal 7 and needs the playlist
            // title as obj.
            case 7:
                if (obj == null) {
                    break;
                }
                String playListTitle = obj.toString();
                executionClearPlaylist(playListTitle);
                break;
            case VideoPlayerDefineValue.OPERATION_SET_AUTO_SUBTITLE:
                executionSetAutoSubtitle((Boolean)obj);
                break;
            case VideoPlayerDefineValue.OPERATION_SET_CUSTOM_SUBTITLE:
                executionSetCustomSubtitle((ArrayList<Object>)obj);
                break;
        }
        return 0;
    }

    /**
     * Fetches the saved resume position for the current entry on a background thread, then starts
     * the play request on this thread's looper. The user is asked first when the position
     * qualifies.
     */
    private void checkResumeAndPlay(){//for dmc
        mProgressEntry = null;
        // The handler is built on the calling thread's looper so the dialog and executionPlayItems
        // run there. If mCurrentVideoEntry is null no message is sent and no play starts.
        GetPlayProgressThread mGetPlayProgressThread = new GetPlayProgressThread(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what== 1){
                    final VSPlayProgressEntry progress = (VSPlayProgressEntry)msg.obj;
                    // A zero or null progress, or one Utils.checkAskingResumeProgress rejects for
                    // this duration, plays from the start with no dialog.
                    if(progress!=null && progress.getProgress()!= 0 &&
                        Utils.checkAskingResumeProgress( (int)progress.getProgress()
                                ,(!mCurrentVideoEntry.getDuration().equals(""))? Integer.parseInt(mCurrentVideoEntry.getDuration()):0)){
                        AlertDialog.Builder dlg;
                        if (QCL_AndroidDevice.isSupportUiRounded()) {
                            dlg = new AlertDialog.Builder(mActivity, R.style.qbu_round_corners_dialog);
                        } else {
                            dlg = new AlertDialog.Builder(mActivity);
                        }
                        dlg.setCancelable(false);
                        dlg.setTitle(mActivity.getResources().getString(R.string.resume_play));
                        dlg.setMessage(mActivity.getResources().getString(R.string.resume_or_restart_play));
                        dlg.setNegativeButton(mActivity.getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Restarting keeps the progress entry but sets its
                                        // position to 0, so its saved subtitle settings are still
                                        // applied.
                                        mProgressEntry = progress;
                                        mProgressEntry.setProgress(0);
                                        executionPlayItems(mProgressEntry);
                                    }
                                });
                        dlg.setPositiveButton(mActivity.getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resuming passes the saved position; executionPlayItems
                                        // applies it as a seek or a subtitle start.
                                        mProgressEntry = progress;
                                        executionPlayItems(progress);
                                    }
                                });
                        dlg.show();
                    }
                    else
                         executionPlayItems(null);
                }
                return true;
            }
        }), true);
        Thread infoThread = new Thread(mGetPlayProgressThread);
        infoThread.start();
    }

    /**
     * Runnable that loads the play progress of mCurrentVideoEntry and posts it to the given
     * handler, what 1 when isBegin is true and 0 otherwise; the result may be null.
     */
    private class GetPlayProgressThread implements Runnable {
        private boolean isBegin;
        private Handler handler;
        private GetPlayProgressThread(Handler handler, boolean isBegin) {
            this.isBegin = isBegin;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Builds an API instance from the session when none was available at construction, and
            // keeps it for later calls.
            if (mVideoStationAPI == null && mSession != null) {
                mVideoStationAPI = new VideoStationAPI(mActivity, mSession.getServer());
            }
            if (mVideoStationAPI != null && mCurrentVideoEntry != null && handler != null){
                QtsHttpCancelController qtsHttpCancelController = new QtsHttpCancelController();
                VSPlayProgressEntry result = mVideoStationAPI.getPlayProgress(mCurrentVideoEntry, qtsHttpCancelController);
                Message msg;
                if (isBegin) {
                    msg = handler.obtainMessage(1, result);
                } else {
                    msg = handler.obtainMessage(0, result);
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * update miniplayer current status for UI
     */
    private void  startUpdateStatus() {
        DebugLog.log("[QNAP]---startUpdateStatus()");
        if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
            mVLCPlayerFragment.setSettingBtnStatus(false);
        }
        else {
            if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.setSettingBtnStatus(false);
            }
        }
        // The settings button is disabled while remote status drives the fragment;
        // resetPlayerStatus re-enables it.
        startUpdatePlaybackStatus();
        startUpdatePlaylistStatus();
    }
    /**
     * update miniplayer current status for UI
     */
    private void  stopUpdateStatus() {
        DebugLog.log("[QNAP]---stopUpdateStatus()");
        stopUpdatePlaybackStatus();
        stopUpdatePlaylistStatus();
    }

    private void startUpdatePlaylistStatus() {

    }

    /**
     * Starts the poll thread unless one is already running.
     */
    private void startUpdatePlaybackStatus() {
        DebugLog.log("[QNAP]---startUpdatePlaybackStatus()");
        // Cleared before the alive check so a thread still finishing after a stop keeps looping
        // instead of exiting.
        mStopUpdatePlaybackStatus = false;
        if (mUpdatePlaybackStatusThread != null && mUpdatePlaybackStatusThread.isAlive()) {
            return;
        }
        mUpdatePlaybackStatusThread = new Thread(updatePlaybackStatusRunnable);
        mUpdatePlaybackStatusThread.start();
    }

    private void stopUpdatePlaylistStatus() {

    }

    /**
     * Sets the stop flag and interrupts the sleep so the loop exits within one iteration; the
     * reference is dropped at once.
     */
    private void stopUpdatePlaybackStatus() {
        DebugLog.log("[QNAP]---stopUpdatePlaybackStatus()");
        mStopUpdatePlaybackStatus = true;
        if (mUpdatePlaybackStatusThread != null) {
            mUpdatePlaybackStatusThread.interrupt();
            mUpdatePlaybackStatusThread = null;
        }
    }

    @Override
    public void onSelectQualityItem(int index, long currentPlayTime) {

    }

    /**
     * Compares the fetched playlist with the local one by size and then by media ID at each
     * position, skipping positions where either ID is null. A detected change in output modes 2, 3
     * or 4 replaces the local contents and refreshes the UI.
     */
    private void checkPlaylist(final ArrayList<VideoEntry> playlist){
        //It is possible the playlist may different under play status on DMC,
        //Check if playlist change then update UI
        DebugLog.log(TAG+"checkPlaylist playlist size : "+ playlist.size());

        boolean playlistChanged = false;
        synchronized (this) {
            ArrayList < VideoEntry > previousPlaylist = mDmcPlayList;
            // Example: local [a, b] and fetched [a, c] differ at position 1; local [a] and fetched
            // [a, b] differ by size alone.
            if (playlist.size() == previousPlaylist.size()) {
                for (int i = 0; i < playlist.size(); ++i) {
                    VideoEntry file = playlist.get(i);
                    VideoEntry previousFile = previousPlaylist.get(i);
                    String newString = file.getMediaId();
                    String oldString = previousFile.getMediaId();
                    if (newString != null && oldString != null) {
                        String newStringF = file.getFilename();
                        String oldStringF = previousFile.getFilename();
                        if (newString.compareTo(oldString) != 0) {
                            playlistChanged = true;
                            break;
                        }
                    }
                }
            } else {
                DebugLog.log("[QNAP]---[DmcController] checkPlaylist: playlist.size() = " + playlist.size() + " previousPlaylist.size(): " + previousPlaylist.size());
                playlistChanged = true;
            }
            DebugLog.log("[QNAP]---[DmcController] checkPlaylist: playlistChanged = " + playlistChanged + " playlist.size(): " + playlist.size());

            synchronized (mDmcPlayList) {
                int mode = mMultiZoneManager.getRenderDeviceOutputMode();
                // A change outside modes 2, 3 and 4 is detected but not applied.
                if ((mode == 2 || mode == 3
                        || mode == 4) && playlistChanged == true) {
                    mDmcPlayList.clear();
                    mDmcPlayList.addAll(playlist);
                    playerStatusChangeHandler.sendEmptyMessage(12);

                    // In main page player mode 0, an EventBus event reports that content is
                    // playing, so the mini player can be shown for the remote playlist.
                    if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0) {
                        DebugLog.log("===============[DMCPlayList]---Has playlist running, then show mini player");
                        MultiZoneSwitchEvent switchEvent = new MultiZoneSwitchEvent();
                        switchEvent.setContentPlaying(true);
                        EventBus.getDefault().post(switchEvent);
                    }
                }
            }
        }
    }

    /**
     * Copies subtitle state from the renderer status into the mini player, and shows or hides the
     * charset selector in the active fragment.
     */
    private void updateSubtitleInfo(QCL_DmcPlayerStatus playerStatus) {
        if(playerStatus != null) {
            DebugLog.log("[QNAP]---[DmcController]updateSubtitleInfo");
            CommonResource.updateSubtitleInfoFromDmcPlayerStatus(mActivity, mMiniPlayerFragment.getDmcCurrentSubtitle(), playerStatus);

            // The charset is taken from the renderer only for an external subtitle with a known
            // encoding and no auto subtitle.
            if (playerStatus.getCurrentAutoSubtitle().isEmpty() && !playerStatus.getCurrentExtSubtitle().isEmpty() && !playerStatus.getSubtitleEncoding().isEmpty()) {
                mMiniPlayerFragment.setDmcCurrentCharSet(playerStatus.getSubtitleEncoding());
            }

            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                // Subtitle options 8 and -2 hide the charset selector; any other option, or no
                // current subtitle, shows it.
                if(mMiniPlayerFragment.getDmcCurrentSubtitle() != null && (mMiniPlayerFragment.getDmcCurrentSubtitle().getSubtitleOption() == 8  || mMiniPlayerFragment.getDmcCurrentSubtitle().getSubtitleOption() == -2))
                    mVLCPlayerFragment.setSubtitleCharSetVisible(false);
                else
                    mVLCPlayerFragment.setSubtitleCharSetVisible(true);
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                if(mMiniPlayerFragment.getDmcCurrentSubtitle() != null && (mMiniPlayerFragment.getDmcCurrentSubtitle().getSubtitleOption() == 8  || mMiniPlayerFragment.getDmcCurrentSubtitle().getSubtitleOption() == -2))
                    mNativePlayerFragment.setSubtitleCharSetVisible(false);
                else
                    mNativePlayerFragment.setSubtitleCharSetVisible(true);
            }
        }
    }

    /**
     * Maps the renderer's current track onto mSelectIndex and mCurrentVideoEntry. When the track
     * changed, in output modes 2 to 4, it requests a UI refresh. It also completes a pending
     * content switch.
     */
    private void checkCurrentPlayingFile(QCL_DmcPlayerStatus playbackStatus){
        DebugLog.log("[QNAP]---[DmcController] checkCurrentPlayingFile()");

        synchronized (mDmcPlayList) {
            if (mDmcPlayList != null && mDmcPlayList.size() > 0) {
                if (!mPauseUpdatePlaybackStatus && playbackStatus != null) {
                    if (playbackStatus.getAppType().equalsIgnoreCase("VideoStation")) {
                        int currTrack = 0;
                        boolean shouldUpdateVideoTitle = false;
                        // An empty or null track keeps currTrack at 0.
                        if (playbackStatus.getCurrTrack() != null && !playbackStatus.getCurrTrack().equals("")) {
                            DebugLog.log("[QNAP]---before playbackStatus.getCurrTrack():" + playbackStatus.getCurrTrack());
                            // The renderer counts tracks from 1; example "3" becomes 2, and "0"
                            // becomes -1, clamped to 0 below.
                            currTrack = Integer.parseInt(playbackStatus.getCurrTrack()) - 1;
                            DebugLog.log("[QNAP]---after currTrack:" + currTrack);
                            if (currTrack <= 0) {
                                currTrack = 0;
                            }
                        }

                        DebugLog.log("[QNAP]---[DmcController] checkCurrentPlayingFile() currTrack:" + currTrack);
                        DebugLog.log("[QNAP]---[DmcController] checkCurrentPlayingFile() mSelectIndex:" + mSelectIndex);
                        // Compared before mSelectIndex is overwritten, so a change is detected
                        // only against the previous local index.
                        if (currTrack != mSelectIndex) {
                            shouldUpdateVideoTitle = true;
                        }

                        // A track past the local list end falls back to the first entry, but
                        // mSelectIndex still takes the reported value below.
                        if (currTrack >= mDmcPlayList.size()) {
                            mCurrentVideoEntry = mDmcPlayList.get(0);
                        } else if(currTrack > 0){
                            mCurrentVideoEntry = mDmcPlayList.get(currTrack);
                            mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
                        }
                        else
                            mCurrentVideoEntry = mDmcPlayList.get(0);
                        DebugLog.log("[QNAP]---[DmcController] checkCurrentPlayingFile() , file name = " + mCurrentVideoEntry.getFilename());

                        mSelectIndex = currTrack;
                        // Only a detected change posts message 12, which reloads the entry and URL
                        // through updatePlayerInfo on the main looper.
                        if (shouldUpdateVideoTitle)
                        {
                            int mode = mMultiZoneManager.getRenderDeviceOutputMode();
                            if(mode == 2 || mode == 3 || mode == 4) {
                                playerStatusChangeHandler.sendEmptyMessage(12);
                                sCheckPlayFileChangeFinish = true;
                            }
                        }

                        // The first status after a switch completes it even if the track number
                        // did not change, which lets the PLAY branch close the progress dialog.
                        if (sSwitchPlayContentStart) {
                            sSwitchPlayContentStart = false;
                            sCheckPlayFileChangeFinish = true;
                        }
                    }
                    else
                    {
                        //other apps: use the first entry
                        mCurrentVideoEntry = mDmcPlayList.get(0);
                    }
                }
            } else {
                // An empty local list clears the current entry whatever the renderer reports.
                mCurrentVideoEntry = null;
                DebugLog.log("[DmcController] checkCurrentPlayingFile() mCurrentVideoEntry = null");
            }
        }
    }

    /**
     * Seconds to milliseconds for the fragment's remote play time; example 90 becomes 90000.
     */
    private void updateSeekTime(int lastPlayedTime){
        if(isUseVLCPlayer() && mVLCPlayerFragment != null){
            mVLCPlayerFragment.updateMultiZonePlayTime(lastPlayedTime*1000);
        } else if(isUseNativePlayer()&& mNativePlayerFragment != null) {
            mNativePlayerFragment.updateMultiZonePlayTime(lastPlayedTime*1000);
        }
    }

    /**
     * Both values are seconds and are converted to milliseconds; example 60 of 240 becomes 60000
     * of 240000.
     */
    private void updateSeekTime(int lastPlayedTime, int totalPlayedTime){
        if(isUseVLCPlayer() && mVLCPlayerFragment != null){
            mVLCPlayerFragment.updateMultiZonePlayTime(lastPlayedTime*1000, totalPlayedTime*1000);
        } else if(isUseNativePlayer()&& mNativePlayerFragment != null) {
            mNativePlayerFragment.updateMultiZonePlayTime(lastPlayedTime*1000, totalPlayedTime*1000);
        }
    }

    /**
     * Starts polling three seconds from now through message 0; a full play request removes this
     * message before it fires.
     */
    public void initStatus(){
        DebugLog.log("[QNAP]---initStatus()");
        updatePlaybackStatusHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Stops the renderer when the local list has entries, stops polling and clears all local
     * state.
     */
    public void deinitStatus(){
        DebugLog.log("[QNAP]---deinitStatus()");
        // Checked before reset clears the list; the stop request captures the render ID, which
        // reset does not clear.
        if(mDmcPlayList!=null && mDmcPlayList.size() > 0){
            operationCommand(VideoPlayerDefineValue.OPERATION_STOP, mCurrentRenderID);
        }
        updatePlaybackStatusHandler.sendEmptyMessage(1);
        reset();
    }

    /**
     * Same as deinitStatus(), but passing true skips the stop command to the renderer.
     */
    public void deinitStatus(boolean stopPlayerPlayback){
        DebugLog.log("[QNAP]---deinitStatus()");
        if(mDmcPlayList!=null && mDmcPlayList.size() > 0 && !stopPlayerPlayback){
            operationCommand(VideoPlayerDefineValue.OPERATION_STOP, mCurrentRenderID);
        }
        updatePlaybackStatusHandler.sendEmptyMessage(1);
        reset();
    }

    /**
     * Synchronized on this, like clearPlaylist, so the two do not interleave. It clears all
     * playback state, flags and the local list, and resets the shown status; the render ID and
     * device settings are kept.
     */
    @Override
    public synchronized void reset(){
        DebugLog.log("[QNAP]---reset()");
        mSelectIndex = -1;
        mNowPlayingListReady = false;
        mPlayerStatusReady = false;
        sCheckPlayFileChangeFinish = false;
        sSwitchPlayContentStart = false;
        mDmcPlayerStatus = null;
        mDmcPlayList.clear();
        mPlayListTitle = "";
        resetPlayerStatus();
    }

    /**
     * Status 1 makes a later play() take the full play request. The fragment is touched only when
     * the main page player mode is non-zero.
     */
    private void resetPlayerStatus(){
        DebugLog.log("[QNAP]---resetPlayerStatus()");
        mPlayerStatus = 1;
        if(CommonResource.MAIN_PAGE_PLAYER_MODE != 0) {
            setPlaybackStatus(PLAYER_STATE_IDLE);
            if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
                mVLCPlayerFragment.setSettingBtnStatus(true);
                mVLCPlayerFragment.enableVolumeControl(true);
            } else if (isUseNativePlayer() && mNativePlayerFragment != null) {
                mNativePlayerFragment.setSettingBtnStatus(true);
                mNativePlayerFragment.enableVolumeControl(true);
            }
        }
    }

    /**
     * Converts "h:m:s" into seconds; example "1:02:03" gives 3600 + 120 + 3 = 3723. Strings
     * without exactly three colon-separated parts give 0, and non-numeric parts throw
     * NumberFormatException to the caller.
     */
    private int parseTimeToSec(String timeStr) {
        if (timeStr.contains(":")) {
            String[] timeArray = timeStr.split(":");
            if (timeArray.length == 3) {
                int hour = Integer.parseInt(timeArray[0]);
                int min = Integer.parseInt(timeArray[1]);
                int sec = Integer.parseInt(timeArray[2]);
                DebugLog.log("[DmcController] parseTimeToSec time = " + timeStr + " hour = " + hour + " min = " + min + " sec = " + sec);
                return hour * 3600 + min * 60 + sec;
            }
        }
        return 0;
    }

    /**
     * Converts seconds back into "h:m:s" without zero padding; example 3723 gives "1:2:3", which
     * parseTimeToSec reads back as 3723.
     */
    private String parseSecToTime(int time) {
        int min = time/60;
        int hour = min/60;
        String hms = hour + ":" + min % 60 + ":" + time%60;
        DebugLog.log("[DmcController] parseSecToTime time = " + time + " hms = " + hms);
        return hms;
    }

    /**
     * Maps renderer state strings to status codes, case-sensitively: PLAY 2, PAUSE 3, STOP 5,
     * anything else 0.
     */
    private int parsePlayerStatus(String playerStatus) {
        if (playerStatus.equals("PLAY")) {
            return 2;
        } else if (playerStatus.equals("PAUSE")) {
            return 3;
        } else if (playerStatus.equals("STOP")) {
            return 5;
        }
        return 0;
    }

    @Override
    public void setPlayerStatusListener(VideoPlayerStatusListener listener) {
        mVideoPlayerStatusListener = listener;
    }

    /**
     * Returns the live list object itself, which background threads change in place.
     */
    @Override
    public ArrayList<VideoEntry> getPlayList() {
        return mDmcPlayList;
    }

    @Override
    public int getCurrentPlayIndex() {
        return mSelectIndex;
    }

    /**
     * Derived from the last stored renderer status in seconds; with no status the previously
     * computed value is returned.
     */
    @Override
    public long getCurrentPlayTime() {
        if (mDmcPlayerStatus != null) {
            mCurrentPlayTime = (long) parseTimeToSec(mDmcPlayerStatus.getCurrTime());
        }
        return mCurrentPlayTime;
    }

    @Override
    public int getPlayBackStatus() {
        return mPlayerStatus;
    }

    /**
     * Sets the index without refreshing the entry or UI; updateCurrentVideoEntry or
     * updatePlayerInfo applies it.
     */
    public void updatePlayIndex(int selectIndex) {
        this.mSelectIndex = selectIndex;
    }

    /**
     * mSelectIndex must be within the list when it is non-empty; after reset it is -1, and get()
     * would throw.
     */
    public void updateCurrentVideoEntry() {
        if(mDmcPlayList!=null && mDmcPlayList.size() > 0){
            mCurrentVideoEntry = mDmcPlayList.get(mSelectIndex);
        }
    }
}
