package com.zendavel.qvideo.fragment.miniplayer;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.PlayListAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class MiniPlayerFragment extends BaseMiniPlayerFragment implements  IPlayerCallback {

    protected VideoEntry                   mCurrentVideoEntry;

    private boolean isExpand = true;

    protected ArrayList<VideoEntry>        mPlayListVideos = new ArrayList<>();
    private VideoInfo                      mVideoInfo = null;
    //The argument outside.
    private Bundle mBundle = null;

    protected boolean isVLC = true;

    /**
     * volatile makes writes to this field visible to other threads, such as the one started in
     * checkPlayerFragmentStatus.
     */
    public volatile int mSelectedIndex = 0;

    protected boolean mActionViewFromQvideo = false;
    protected boolean mDisconnectChromecast = false;
    protected boolean mActionViewFromOtherApp = false;

    private boolean isRemoved = false;


    protected boolean switchFullPlayerMode = false;
    private boolean hasContentPlaying = false;
    private MyPlayerPanel mVLCPlayerPanel = null;
    private Thread mProcessThread = null;

    protected MultiZoneManager mMultiZoneManager = null;
    protected boolean mIsClick360 = false;

    private final View.OnClickListener mPlayPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            previous();
        }
    };

    private final View.OnClickListener mPlayNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            next();
        }
    };

    private final View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Player settings are reset before the listener is told the player closed.
            resetPayerSetting();
            if(mListener!=null) mListener.onPlayerClosed();
        }
    };


    public Handler mChangeActionModeHandler = new ActionModeHandler(this);

    private boolean mIs360SwitchToChromecast = false;
    private boolean mIs360SwitchToDmc = false;
    /**
     * Replaces the playlist and session for new local content. The old local player is torn down
     * first, and the player check then runs on a new thread.
     */
    private void setLocalMediaContent_POST(ArrayList<VideoEntry> videos, int selectedIndex, QCL_Session session, QCL_Server server, Bundle bundle) {
        mIs360Mode = false;
        mIsClick360 = false;
        resetPayerSetting();
        if(mOutputMode == 0) {
            removeVideoPlayer();
        }

        // The caller's list is copied into a fresh list, so later changes to the caller's list do
        // not alter the playlist. selectedIndex is not range-checked here; an index outside videos
        // makes the get() in acquirePlayerValue throw, and that catch block then skips the
        // output-mode switch and playback start.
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

        // Missing keys default to false. A null bundle clears all three flags, so values from the
        // previous content do not carry over.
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

        // Content type 1 is passed on to the controllers' initArguments in setUpController.
        mContentType = 1;

        switchFullPlayerMode = true;
        checkPlayerFragmentStatus();
    }

    public void setServer(QCL_Server server){
        mServer = server;
    }

    /**
     * An empty player is recreated when the player is marked removed or when the fragment for the
     * selected player type is missing. A new thread is started on every call.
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
     * This follows the same remove, create, repoint order as switchPlayer. Failures are only
     * printed, so the player may be left half rebuilt.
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
     * This applies only to local output. The player for the next queued video is chosen from its
     * codec, and a real-time transcoded stream keeps the current player. Any exception leaves the
     * player unchanged.
     */
    public void switchPlayer() {
        if(mOutputMode == 0) {
            try {
                boolean isPlayerChange = false;
                DebugLog.log("1001 acquirePlayerValue isUseVLCPlayer():" + isUseVLCPlayer());
                DebugLog.log("1001 acquirePlayerValue isUseNativePlayer():" + isUseNativePlayer());
                DebugLog.log("1001 acquirePlayerValue mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode():" + mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode());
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

                    // The order matters. The old player is removed, a new one is created from
                    // mStreamingPlayer, and only then are the controllers repointed, because
                    // initEmptyMediaPlayer replaces the fragment fields.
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

    private void acquirePlayerValue() {
        DebugLog.log("[QNAP]---acquirePlayerValue()");
        try {
            // The disconnect request is handled before the connection check below, so the output
            // mode set there reflects the state after it.
            if (mDisconnectChromecast) {
                mCastManager.disconnect();
                MultiZoneManager.getInstance().setRenderDeviceOutputMode(0);
            }

            if (mCastManager.isConnected()) {
                MultiZoneManager.getInstance().setRenderDeviceOutputMode(1);
            }

            if (isUseVLCPlayer()) {

                // isVLC tells which fragment type the container holds now. When it disagrees with
                // the selected player during local output, the player is rebuilt before the lookup
                // below.
                if (mOutputMode == 0 && !isVLC) {
                    removeVideoPlayer();
                    initEmptyMediaPlayer();
                }

                // The tags used here must match the ones passed to replace() in
                // initEmptyMediaPlayer, or a fragment restored by the fragment manager is not
                // found and no playlist is shown.
                if (mVLCPlayerFragment == null) {
                    mVLCPlayerFragment = (QnapPlayListPlayerFragment) this.getChildFragmentManager().findFragmentByTag("vlcplayer");
                }

                if (mVLCPlayerFragment != null) {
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


            // When leaving 360 mode for DMC, output mode 0 is passed with no device info. For
            // Chromecast the stored device info is kept. Otherwise the manager's current mode is
            // used.
            if(mIs360SwitchToChromecast || mIs360SwitchToDmc){
                if(mIs360SwitchToDmc){
                    switchMultiZone(0, null);
                }else {
                    switchMultiZone(0, mMultiZoneManager.getOutputDeviceInfo());
                }
            }else {
                switchMultiZone(mMultiZoneManager.getRenderDeviceOutputMode(), mMultiZoneManager.getOutputDeviceInfo());
            }

            // Playback starts unless hasContentPlaying is set. The flag is cleared afterwards, so
            // it suppresses a start for this one call only. An exception earlier in the method
            // skips both the start and the reset.
            if(hasContentPlaying == false){
                startPlayContent();
            }
            hasContentPlaying = false;
        }catch(Exception ex){
            DebugLog.log(ex);
        }
    }



    /**
     * initEmptyMediaPlayer must run before initController, because initController hands the
     * freshly created player fragment fields to each controller; reversed, the controllers would
     * receive null.
     */
    private void loadViews(View view) {
        DebugLog.log("[QNAP]---loadViews()");
        initEmptyMediaPlayer();

        controlPanelLayout = view.findViewById(R.id.mini_panel_overlay);
        videoLayout = view.findViewById(R.id.videoLayout);
        mMiniPlayerVideoBusyCursor= (RelativeLayout) view.findViewById(R.id.videoProgLayout);
        miniPlayerContainer = (FrameLayout) view.findViewById(R.id.miniplayer_videoframe);

        mBlockLayout = (FrameLayout) view.findViewById(R.id.blockLayout);
        // This brings the block layout above its siblings, so it receives touches first.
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
     * The streaming controller follows the active player type. Chromecast and DMC are always given
     * the VLC fragment, which is null while the native player is in use.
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
        // A new panel is created on every call, but only the VLC player receives it.
        mVLCPlayerPanel = new MyPlayerPanel();

        if(isUseNativePlayer()){
            isVLC = false;
            DebugLog.log("0819 initEmptyMediaPlayer isUseNativePlayer");
            // "9999" is the server ID used when no server is set.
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
            // The player starts in mini mode exactly when isExpand is false.
            mNativePlayerFragment.setStartWithMiniMode(isExpand?false:true);
            DebugLog.log("0819 0111 initEmptyMediaPlayer mNativePlayerFragment :"+mNativePlayerFragment);

            mVLCPlayerFragment = null;

            this.getChildFragmentManager().beginTransaction().replace(R.id.miniplayer_videoframe, mNativePlayerFragment, "nativeplayer").commitAllowingStateLoss();
        }else {
            isVLC = true;
            DebugLog.log("0819 initEmptyMediaPlayer isVLC");
            // The preferred orientation is reset to unspecified before a VLC player is created.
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
     * Chromecast is given a null bundle, unlike the streaming controller. With mIsStartAddPlaylist
     * set it receives the whole list without a start index.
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
     * A new adapter is built on every call over the current mPlayListVideos. The selected row is
     * both highlighted and scrolled into view.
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
        // ListView divider height is given in pixels.
        mListVideo.setDividerHeight(2); //add divider height
        mListVideo.setOnItemClickListener(new ContentOnItemClickListener());
        mListVideo.setSelection(mSelectedIndex);
    }


    private Handler mChromecastHandlerCallback = new ChromecastHandlerCallback(this);

    /**
     * This acts only during local output. The action mode is started once and reused while active.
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
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    }
}
