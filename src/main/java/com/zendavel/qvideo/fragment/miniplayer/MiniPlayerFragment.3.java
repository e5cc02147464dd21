package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.postevent.UpdateSpotlightEvent;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback {
    /**
     * Set in onPause and cleared in onResume.
     */
    public static boolean enterOnPause = false;

    private Vibrator mVibrator;
    
    private boolean mListMode = false;
    private Menu mMenu = null;
   
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<VideoEntry>();
    private  VideoInfo mVideoInfo = null;
    /**
     * Read by mMultizoneOnEventInvokeHandler as the index into mPlayListVideos.
     */
    public volatile int mSelectedIndex = 0;
    protected boolean mActionViewFromQvideo = false;

    // for streaming mode now playing list clear update
    private boolean clearStreamingNowPlayingList = false;

    private boolean switchModeToStreamingFromChromecast = false;

    private boolean hasContentPlaying = false;

    private boolean isMultizoneMenuExpand = false;
    /**
     * Stays -1 until a multizone event fills these temp fields for the handler.
     */
    private int outputModeTemp = -1;
    private  boolean isContentPlayingTemp = false;
    private OutputDeviceInfo deviceInfoTemp = null;
    protected MultiZoneManager mMultiZoneManager = null;
    private boolean chromecastDisconnectChangeOnPauseState = false;
    private boolean isDoLogout = false;

    protected VRFragment mVRFragment = null;
    private Rect mRect = new Rect();
    protected boolean mIsClick360 = false;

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
     * Applies the multizone state held in outputModeTemp, deviceInfoTemp and isContentPlayingTemp,
     * so those fields must be set before a message is sent. A projection-type entry sent to a
     * non-local output (outputModeTemp != 0) goes through actionMenu360view with the DMC and 360
     * flags set instead of switchMultiZone. Exceptions are caught and only printed.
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
                        // Both size checks keep get(mSelectedIndex) in range, so an empty list or
                        // a stale index falls through to showMiniPlayerOnMultiZone.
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
                    // Same range guard as above; when it fails, an ordinary switchMultiZone is
                    // used.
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

    private Handler multiZoneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message code 6 refreshes the icon, and only on the main looper. Other codes are
            // ignored.
            if (Looper.myLooper() == Looper.getMainLooper() && msg.what == 6) {
                updateActionbarIcon();
            }
        }
    };

    private boolean mIs360SwitchToChromecast = false;
    private boolean mIs360SwitchToDmc = false;
    private boolean mIsIgnoreAskMXPlayerDlg = false;
    private boolean mIsGoToMXPlayerStore = false;
    private boolean mIsPlayedErrorCaseToMXPlayer = false;
    private int mMXPlayerInstallStatus = 0;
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
    private boolean mIsPlayEnd = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log("[QNAP]---onAttach()");

        // mActivity is set only for these two activity types. Any other host leaves it unchanged
        // but still has to implement PlayerFragmentCallback.
        if (activity instanceof MainVideoActivityWithCommon) {
            mActivity = (MainVideoActivityWithCommon) getActivity();
            DebugLog.log("[QNAP]---onAttach() MainVideoActivityWithCommon");
        } else if (activity instanceof PlayListVideoPlayer) {
            mActivity = (PlayListVideoPlayer) getActivity();
            DebugLog.log("[QNAP]---onAttach() PlayListVideoPlayer");
        }

        // The cast to PlayerFragmentCallback below depends on this check, so it fails early with a
        // clear message.
        if (!(activity instanceof PlayerFragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }


        mCallbacks = (PlayerFragmentCallback) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[QNAP]---onCreate()");

        // onAttach must already have set mActivity, because the cast manager, multizone manager
        // and vibrator below all use it.
        isSessionConnectionCheck();

        mCastManager = UILApplication.getCastManager(mActivity);
        mMultiZoneManager = MultiZoneManager.getInstance(mActivity, multiZoneResultHandler);
        // Keeps the control panel shown while the output device menu is open, and shows the
        // overlay again once it closes.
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
        if(getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).setWindowInsectChangeListener(new QBU_Toolbar.WindowInsectChangeListener() {
                @Override
                public void OnSystemWindowInsectChange(Rect mBottomInset, boolean isHasBottomNavBar) {
                    // The inset is copied into a new Rect, and null resets it to an empty one, so
                    // mVRFragment never gets null.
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

        loadViews(view);


    }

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

        // EventBus rejects a second register of the same subscriber, and onResume runs many times.
        // Unregistering happens in onDetach, not onPause, so events still arrive while paused.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        DebugLog.log("[QNAP]---onResume()");



        initCastListener();
        updateMiniPlayerView();

        // Coming back from the MX Player store returns early, so enterOnPause stays true and the
        // Chromecast check below waits for the next resume.
        if (mIsGoToMXPlayerStore) {
            mIsGoToMXPlayerStore = false;
            // Any non-zero install status leads to the RTT or subtitle dialog. A zero status
            // clears the ignore flag so the prompt can be offered again.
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

        // enterOnPause is static and set in onPause, so it is shared by all instances of this
        // fragment.
        if (enterOnPause) {
            enterOnPause = false;
            //if casting, but connection lost, need to Change Mode back to Streaming
            if(chromecastDisconnectChangeOnPauseState) {
                chromecastDisconnectChangeOnPauseState = false;

                // The mode falls back to streaming only if the cast session is gone and the main
                // page player mode is non-zero.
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
                    // For real-time transcoding, the resume time is cleared and the position is
                    // put into the URL in whole seconds. For example, 95,500 ms becomes "&ss=95",
                    // and the leftover 500 ms is dropped by integer division.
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

    @Override
    public void onDestroyView() {
        // The action bar overlay is turned off before the view is torn down.
        updateActionBar(false);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("[QNAP]---onDetach()");

        // Pairs with the guarded register in onResume.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        removeCastListener();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {

        DebugLog.log("[QNAP]---onPrepareOptionsMenu");

        if (getActivity() == null){
            DebugLog.log("[QNAP]---getActivity null");
            return;
        }

        MenuInflater inflater = getActivity().getMenuInflater();


        // The custom menu is built only in player mode 2, when opened from Qvideo, or when the
        // main page is destroyed and play mode is 5. Otherwise the default menu is kept.
        if (!(CommonResource.MAIN_PAGE_PLAYER_MODE == 2 ||
                mActionViewFromQvideo ||
                (CommonResource.IS_DESTROYED_MAIN_PAGE && mPlayMode == 5))) {
            super.onPrepareOptionsMenu(menu);
            return;
        }

        CommonResource.shouldVisible = true;
        // This method runs again on each invalidate, so the menu is cleared first to avoid
        // duplicate items.
        menu.clear();
        inflater.inflate(R.menu.miniplayer_menu, menu);
        this.mMenu = menu;



        MenuItem item_switch = this.mMenu.findItem(R.id.switch_mode);
        if(item_switch!=null){
            // List mode hides the cast, output, 360 and cardboard items and returns early,
            // skipping the media route button and every rule below.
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

        mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);



        showDateFilterMode(false);

        checkChromecastMultiZoneIcon(menu);

        if( (mActionViewFromQvideo ||
                (CommonResource.IS_DESTROYED_MAIN_PAGE && mPlayMode == 5) )
                ){
            // These two items are not null-checked, so miniplayer_menu must contain them.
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
            // In 360 mode the cast and output-device items are hidden, and cardboard shows only if
            // mVRFragment supports it.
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

                // The preference is read again on every menu prepare, defaults to true, and
                // overwrites the static SystemConfig.SHOW_360_BUTTON.
                SharedPreferences settings = mActivity.getSharedPreferences("qvideo_preferences", 0);
                if(settings!=null)
                    SystemConfig.SHOW_360_BUTTON = settings.getBoolean("show_360_button", true);

                // With the preference on, 360 shows for any local file, or for a server that
                // reports support for flag 2L. With it off, only projection-type entries qualify.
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

                // The native player hides the cast and output-device items.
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
        // Called last, once all visibility changes are in place.
        super.onPrepareOptionsMenu(menu);


    }

}
