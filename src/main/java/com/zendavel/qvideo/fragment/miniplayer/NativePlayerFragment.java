/*
 * Plays one media URL in a VideoViewCustom with a MediaControllerCustom attached, inside a mini
 * player that owns the progress dialog. Play requests write the location, title, quality list and
 * multi-zone parameters into the fragment's argument Bundle. load() then reads them back through
 * updateVideoInfo(), sets the URI, starts the view and polls through handlerProgress, keeping the
 * parent's progress dialog up until the view reports it is playing. When the view is prepared, the
 * stored position in mCurrentDuration is applied by changeSeekPosition(). The end of playback is
 * signalled from outside through videoOut(), and in multi-zone mode play and pause go to the
 * IPlayerCallback instead of the local controller; init() must run before load() so the view and
 * controller exist.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.PlayerPanel;
import com.zendavel.media.util.WeakHandler;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.player.nativeplayer.MediaControllerCustom;
import com.zendavel.qvideo.player.nativeplayer.VideoViewCustom;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

public class NativePlayerFragment extends QBU_BaseFragment {
    public static final String TAG = "QNAP NativePlayer";
    /**
     * Message "what" code for mUpdateUIHandler that hides the centre hint text after an
     * aspect-ratio change.
     */
    private static final int HIDE_RATIO_HINT = 1;
    // Event code posted when playback reaches the end
    private static final int EVENT_END_REACHED = 265;
    /**
     * Receives end-of-playback, previous/next, quality and multi-zone play/pause calls. Only the
     * callback-taking newInstance overload sets it, and it lives on the instance rather than in
     * the arguments.
     */
    private IPlayerCallback playerCb;
    private View mRootView = null;
    private ImageView mMultiZoneImage = null;

    private Activity mActivity = null;
    private MediaControllerCustom mMediaCtrlCustom = null;
    private VideoViewCustom currentVideoCustom;
    /**
     * Position that changeSeekPosition() seeks to once the view is prepared, in the units seekTo
     * takes; zero or less means start from the beginning.
     */
    private int mCurrentDuration = 0;
    private TextView mCenterHint;
    private boolean isShowPanel;
    private String mediaUrl = "";
    private String mTitle = "";
    private boolean mEndReached;
    private String[] qualityList = null;
    private int mQualityIndex;
    private String serverId = "";
    private boolean isRTT = false;
    private boolean isMiniMode = false;
    private boolean isStreamingFile = false;
    /**
     * Always zero or positive; a positive value makes the end-of-playback event set resetPlayback.
     */
    private long seekOffsetPos = 0;
    private boolean resetPlayback = false;
    /**
     * Total length from the six-argument playLocation, truncated to int.
     */
    private int totalLength = 0;
    private int mQualitySelectedItem;
    /**
     * Previous quality choice, restored by resetQualityToLastSelectValue(); updateVideoInfo() sets
     * both selection fields to the argument index.
     */
    private int mLastQualitySelectedItem;
    private OnVideoQualitySelectListener mOnVideoQualitySelectListener = new OnVideoQualitySelectListener();
    private OnChangeAspectRatioListener mOnChangeAspectRatioListener = new OnChangeAspectRatioListener();
    private boolean isMultiZoneMode = false;
    private static final int MultiZoneStop = 0;
    private static final int MultiZonePlay = 1;
    private static final int MultiZonePause = 2;
    private static final int MultiZonePlayEnd = 3;
    /**
     * One of the four MultiZone* states above, set by play(), pause() and videoOut().
     */
    private int multiZoneStatus = MultiZoneStop;
    private MultiZoneParam mMultiZoneParam;
    private static VideoEntry mVideoEntry;
    private MiniPlayerFragment mMiniPlayerFragment = null;
    /**
     * Both handlers pass the fragment to WeakHandler and read it back with getOwner(), returning
     * early when that yields null.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
    private final Handler mUpdateUIHandler = new UpdateUIHandler(this);
    /**
     * Builds the arguments through the other overload, then attaches the callback directly to the
     * instance.
     */
    public static NativePlayerFragment newInstance(IPlayerCallback playerCb, PlayerPanel parent, String location, String itemTitle,
                                                   String[] qualityItem, int qualityIndex, String serverId, boolean isRTT, MultiZoneParam multiZoneParam){
        NativePlayerFragment fragment = newInstance(parent, location, itemTitle, qualityItem, qualityIndex, serverId, isRTT, multiZoneParam);
        fragment.playerCb = playerCb;
        return fragment;
    }
    public void setParentFragment(MiniPlayerFragment parent){
        mMiniPlayerFragment = parent;
    }
    /**
     * Packs every input under the keys updateVideoInfo() reads; dontParse, fromStart and
     * itemPosition are always written with fixed values.
     */
    public static NativePlayerFragment newInstance(PlayerPanel parent, String location, String itemTitle,
                                                   String[] qualityItem, int qualityIndex, String serverId, boolean isRTT, MultiZoneParam multiZoneParams){
        NativePlayerFragment customPlayerActivity = new NativePlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("itemLocation", location);
        bundle.putString("itemTitle", itemTitle);
        bundle.putBoolean("dontParse", false);
        bundle.putBoolean("fromStart", true);
        bundle.putInt("itemPosition", 0);
        bundle.putSerializable("multiZoneParam", multiZoneParams);
        bundle.putStringArray("qualityItem", qualityItem);
        bundle.putInt("qualityIndex", qualityIndex);
        bundle.putString("serverId", serverId);
        bundle.putBoolean("isRTT", isRTT);
        customPlayerActivity.setArguments(bundle);
        return customPlayerActivity;
    }
    /**
     * Clamps to zero or more, e.g. -500 becomes 0 and 1200 stays 1200.
     */
    public void updateSeekOffset(long offset){
        if(offset <= 0){
            seekOffsetPos = 0;
        }
        else{
            seekOffsetPos = offset;
        }
    }
    /**
     * Only rewrites the stored location, which takes effect on the next load(); does nothing when
     * the fragment has no arguments.
     */
    public void setLocation(String location){
        Bundle arg = getArguments();
        if(arg != null){
            arg.putString("itemLocation", location);
        }
    }
    public void disableMultiZoneMode(){
        showControlBarLayout(false);
    }
    public void enableMultiZoneMode(MultiZoneParam multiZoneParam){
    }
    public void updateMultiZonePlayTime(long time){
    }
    public void updateMultiZonePlayTime(long time, long fileLength){
    }
    public void setListMode(boolean isListMode){
    }
    /**
     * Reverts a quality choice, e.g. last 1 and current 2 both become 1, which is then pushed to
     * the controller if it exists.
     */
    public void resetQualityToLastSelectValue(){
        mQualityIndex = mLastQualitySelectedItem;
        if(mMediaCtrlCustom!=null){
            mMediaCtrlCustom.setQualityIndex(mQualityIndex);
        }
    }
    public void setSubtitleCharSetVisible(boolean enable){
    }
    public void showOverlay(){

    }
    public int getControllBarHeight(){
        return 0;
    }
    public void enableVolumeControl(boolean status){
    }
    public void setVolumeSeekBarValue(int volumePosition){
    }
    /**
     * Returns the view's current position, 0 before init(), or -1 if reading it throws.
     */
    public long getPlayTime(){
        try {
            return getPlayTimeWithSeekTime();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    private void endReached() {
        Log.i(TAG, "endReached");
        mEndReached = true;
    }

    /**
     * Posts the end event instead of handling it inline, so endReached() and the callback run
     * later on eventHandler.
     */
    public void videoOut(){
        multiZoneStatus = MultiZonePlayEnd;
        Message msg = eventHandler.obtainMessage();
        msg.getData().putInt("event", EVENT_END_REACHED);
        eventHandler.sendMessage(msg);
    }

    private static class VideoPlayerEventHandler extends WeakHandler<NativePlayerFragment> {
        public VideoPlayerEventHandler(NativePlayerFragment owner) {
            super(owner);
        }
        @Override
        public void handleMessage(Message msg) {
            NativePlayerFragment fragment = getOwner();
            if (fragment == null) return;
            try {
                // The event code travels in the message's data Bundle under "event", not in
                // msg.what.
                int state = msg.getData().getInt("event");
                switch (state) {
                    case EVENT_END_REACHED:
                        // In multi-zone mode the end flag is left alone, but the callback is still
                        // notified below.
                        if(!fragment.isMultiZoneMode) {
                            fragment.endReached();
                        }
                        if(fragment.seekOffsetPos > 0 ){
                            fragment.resetPlayback = true;
                        }
                        // If playerCb was never set, the resulting exception is caught and printed
                        // below.
                        fragment.playerCb.onPlayerEnd();
                        break;
                    default:
                        // Unknown event codes are logged in hex.
                        Log.e(TAG,String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                        break;
                }
            }catch (Exception e){
                  e.printStackTrace();
            }
        }
    }
    public void updatePlayerTitle(String title) {
    }
    public void showControlBarLayout(boolean status){
        showPanel(status);
    }
    public void keepControlPanelDisplay(boolean status) {

    }
    public void updateSurfaceSize(){
    }
    public void setQuailtyVisible(boolean isShow){
    }
    /**
     * Clamps the offset like updateSeekOffset(), stores the length truncated to int, then
     * delegates to the five-argument overload.
     */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long offset, long length){
        if(offset <= 0){
            seekOffsetPos = 0;
        }
        else{
            seekOffsetPos = offset;
        }
        totalLength = (int)length;
        playLocation(location, title, qualityItem, qualityIndex, multiZoneParam);
    }
    /**
     * Same as above without a length, so totalLength keeps its earlier value.
     */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long offset){
        if(offset <= 0){
            seekOffsetPos = 0;
        }
        else{
            seekOffsetPos = offset;
        }
        playLocation(location, title, qualityItem, qualityIndex, multiZoneParam);
    }
    /**
     * Writes the new item into the arguments and reloads; serverId and isRTT are not touched, so
     * the values from the last load are read again.
     */
    public void playLocation(String location, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam){
        Bundle args = getArguments();
        if (args == null){
            args = new Bundle();
        }
        DebugLog.log("[QNAP]---playLocation location:" + location);
        DebugLog.log("[QNAP]---playLocation title:" + title);
        args.putString("itemLocation", location);
        args.putString("itemTitle", title);
        args.putSerializable("multiZoneParam", multiZoneParam);
        args.putStringArray("qualityItem", qualityItem);
        args.putInt("qualityIndex", qualityIndex);
        load();
    }
    /**
     * Reads the view's current position directly, or 0 before init(); seekOffsetPos is not added.
     */
    public long getPlayTimeWithSeekTime(){
        long time = 0;
        if(currentVideoCustom != null){
            time = currentVideoCustom.getCurrentPosition();
        }

        DebugLog.log("0824 time:" + time);
        return time;
    }
    /**
     * Blanks the stored item and cached fields so a later load() finds an empty location; serverId
     * is kept.
     */
    public void clearPlaylistData(){
        Bundle args = getArguments();
        if(args != null){
            args.putString("itemLocation", "");
            args.putString("itemTitle", "");
            args.putSerializable("multiZoneParam", null);
            args.putStringArray("qualityItem", null);
            args.putInt("qualityIndex", 0);
        }
        mediaUrl = "";
        mTitle = "";
        qualityList = null;
        mQualityIndex = 0;
        isRTT = false;
    }
    /**
     * true installs a listener that forwards taps to playerCb.previous(); false passes null to the
     * controller. Has no effect before init().
     */
    public void setPreviousBtnStatus(boolean status){
        if(mMediaCtrlCustom != null) {
            if(status) {
                mMediaCtrlCustom.setPreviousBtnStatus(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (playerCb != null) {
                            playerCb.previous();
                        }
                    }
                });
            }else{
                mMediaCtrlCustom.setPreviousBtnStatus(null);
            }
        }
    }
    public void setNextBtnStatus(boolean status){
        if (mMediaCtrlCustom != null) {
            if(status) {
                mMediaCtrlCustom.setNextBtnStatus(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (playerCb != null) {
                            playerCb.next();
                        }
                    }
                });
            }else{
                mMediaCtrlCustom.setNextBtnStatus(null);
            }
        }
    }
    public void updateChromecastUIStatus(boolean status){
    }
    public void setSettingBtnStatus(boolean enable){
    }
    public void setSeekBarStatus(boolean enable){
    }
    public void setPlayPauseBtnStatus(boolean enable){
    }
    public void setPlayerState(int status){
        Log.i("QNAP", "[QNAP]---setPlayerState playerState:" + status);
    }
    public ImageView getMultiZoneImg(){
        return mMultiZoneImage;
    }
    /**
     * Records the requested state even when the controller does not exist yet; hiding also hides
     * the centre hint.
     */
    public void showPanel(boolean show) {
        isShowPanel = show;
        try {
            if(mMediaCtrlCustom!=null) {
                if(show){
                    DebugLog.log("0826  mMediaCtrlCustom.show()");
                    mMediaCtrlCustom.show();
                }
                else{
                    DebugLog.log("0826  mMediaCtrlCustom.hide()");
                    mMediaCtrlCustom.hide();
                    if(mCenterHint != null){
                        mCenterHint.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * false before init().
     */
    public boolean isPlaying() {
        boolean isPlaying = false ;
        if(currentVideoCustom!=null){
            if(currentVideoCustom.isPlaying()){
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * Non-positive times are ignored. Otherwise, e.g. 30000 outside multi-zone mode becomes
     * mCurrentDuration and changeSeekPosition() seeks to 30000, or to 0 when isRTT; in multi-zone
     * mode the time is only stored in mMultiZoneParam.itemTime.
     */
    public void seekFromOutside(long seekTime){
        if(seekTime <= 0){
            return;
        }
        if(isMultiZoneMode){
            currentVideoCustom.getDuration();
            currentVideoCustom.getCurrentPosition();
            mMultiZoneParam.itemTime = seekTime;
        }else{
            mCurrentDuration = (int)seekTime;
            changeSeekPosition();
        }
    }
    /** lockSeek: the stream cannot seek. Seeks already come back through the player callback. */
    public void updateSeekControl(boolean lockSeek, boolean seekCallback) {
        // Only lockSeek is passed on; nothing happens before init().
        if (currentVideoCustom != null) {
            currentVideoCustom.setSeekLocked(lockSeek);
        }
    }

    public void updateRateSettingFromOutside(int speedType, float rate){
        if(mMediaCtrlCustom!=null){
            mMediaCtrlCustom.updateSpeed(speedType, rate);
        }
    }
    public void updateAspectRatioFromOutside(int ratio){
        if(mMediaCtrlCustom!=null){
            mMediaCtrlCustom.updateAspectRatio(ratio);
        }
    }
    public void stop(){

    }
    public void pause(){
        // Stops the progress poll first, otherwise it would find the view not playing, reopen the
        // dialog and keep rescheduling itself.
        handlerProgress.removeMessages(0);
        if(isMultiZoneMode){
            playerCb.pause();
            multiZoneStatus = MultiZonePause;
        }else {
            if (mMediaCtrlCustom != null) {
                mMediaCtrlCustom.doPauseResume();
            }
        }
    }
    public void play(){
        if(isMultiZoneMode) {
            multiZoneStatus = MultiZonePlay;
            playerCb.play();
        }else {
            if (mMediaCtrlCustom != null) {
                mMediaCtrlCustom.doPauseResume();
            }
        }
    }
    /**
     * A true status discards startTime and restarts from 0.
     */
    public void setResumeTime(long startTime , boolean status){
        mCurrentDuration = (int)startTime;
        if(status){
            mCurrentDuration = 0;
        }
    }
    public void setResumeTime(long startTime){
        mCurrentDuration = (int)startTime;
    }
    /**
     * Only the url is stored; title, quality and resume position come from what is already held
     * before reloading.
     */
    public void changeLocation(String url, long startTime, boolean playAutomatically){
        Bundle args = getArguments();
        if (args != null){
            args.putString("itemLocation", url);
        }
        load();
    }
    public boolean isMiniMode(){
        return isMiniMode;
    }
    /**
     * Only stores the mode for the next load(), unlike setMiniMode(), which also updates an
     * existing controller.
     */
    public void setStartWithMiniMode(boolean mode){
        isMiniMode = mode;
    }
    public void setMiniMode(boolean mode) {
        isMiniMode = mode;
        if (mMediaCtrlCustom != null) {
            mMediaCtrlCustom.setMiniMode(mode);
        }
    }
    // Keeps the progress dialog visible and polls until playback has started
    private Handler handlerProgress = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(currentVideoCustom != null) {
                if (currentVideoCustom.isPlaying()) {
                    DebugLog.log("0729 1 isPlaying !!!");
                    if (mMiniPlayerFragment != null)
                        mMiniPlayerFragment.showProgressDialog(false);
                } else {
                    DebugLog.log("0729 1 not~~~~ isPlaying !!!");
                    if (mMiniPlayerFragment != null)
                        mMiniPlayerFragment.showProgressDialog(true);
                    handlerProgress.sendEmptyMessageDelayed(0, 300);
                }
            }
        }
    };

    @Override
    protected boolean init(ViewGroup rootView) {
        try {
            mActivity  = getActivity();
            mRootView = rootView;

            currentVideoCustom = (VideoViewCustom) rootView.findViewById(R.id.CurrentVideo);
            currentVideoCustom.setPlayerCb(playerCb);
            currentVideoCustom.setActivity(mActivity);
            mMediaCtrlCustom = new MediaControllerCustom(mActivity);
            mMediaCtrlCustom.setAnchorView((FrameLayout)mRootView.findViewById(R.id.videoViewContainer));
            DebugLog.log("0826  setAnchorView ADDDDD !!!!!!");
            // The panel starts hidden; load() decides its visibility later.
            showPanel(false);
            mCenterHint = (TextView)mRootView.findViewById(R.id.display_center_hint);
            currentVideoCustom.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    DebugLog.log("0729 1  onPrepared dismiss");
                    if (handlerProgress != null) {
                        handlerProgress.removeMessages(0);
                    }

                    if (mMiniPlayerFragment != null)
                        mMiniPlayerFragment.showProgressDialog(false);
                    // Applies the stored resume position once the media is ready to seek.
                    changeSeekPosition();
                }
            });

            currentVideoCustom.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.logE("what = " + what + ", extra = " + extra);
                    DebugLog.log("0729 1 onError dismiss");
                    if (handlerProgress != null) {
                        handlerProgress.removeMessages(0);
                    }

                    if (mMiniPlayerFragment != null)
                        mMiniPlayerFragment.showProgressDialog(false);

                    // Returning true reports the error as handled, so MediaPlayer does not go on
                    // to call the completion listener.
                    return true;
                }
            });
            currentVideoCustom.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (handlerProgress != null) {
                        handlerProgress.removeMessages(0);
                    }
                }
            });


        } catch (Exception e) {
            DebugLog.log(e);
        }

        return true;
    }
    private Bundle getBundle() {
        return getArguments();
    }


    /**
     * Returns false and leaves mediaUrl unchanged when the stored location is empty; an empty
     * title is only logged. Quality fields, serverId and isRTT are reloaded from the arguments on
     * each call.
     */
    protected boolean updateVideoInfo() {
        String loaction = "";
        if(getBundle() != null ) {
            loaction = getBundle().getString("itemLocation");
            if (TextUtils.isEmpty(loaction)) {
                DebugLog.log("updateVideoInfo() mLocation is empty");
                return false;
            }

            mTitle = getBundle().getString("itemTitle");
            if (TextUtils.isEmpty(mTitle)) {
                DebugLog.log("updateVideoInfo() itemTitle is empty");
            }
        }
        mediaUrl = loaction;
        DebugLog.log(" mediaUrl: " + mediaUrl);
        DebugLog.log(" mTitle: " + mTitle);
        qualityList = null;
        mQualityIndex = 0;

        qualityList = getBundle().getStringArray("qualityItem");
        mQualityIndex = getBundle().getInt("qualityIndex");
        mLastQualitySelectedItem = mQualityIndex;
        mQualitySelectedItem = mQualityIndex;

        serverId = getBundle().getString("serverId");
        isRTT = getBundle().getBoolean("isRTT");
        return true;
    }
    /**
     * Shows the progress dialog only when updateVideoInfo() succeeds, then configures the
     * controller, sets the URI with serverId, starts the view, picks panel visibility by mini mode
     * and starts the progress poll after 50 ms. Errors inside the try block are printed, not
     * rethrown.
     */
    protected void load(){

        if( updateVideoInfo() ) {
            DebugLog.log("0729 1 load show");
            if (mMiniPlayerFragment != null)
                mMiniPlayerFragment.showProgressDialog(true);
        }

        try {
            if(mMediaCtrlCustom != null) {
                mMediaCtrlCustom.setVideoQualitySelectListener(null, null);
                mMediaCtrlCustom.setChangeAspectRatioListener(mOnChangeAspectRatioListener);
                mMediaCtrlCustom.setMiniMode(isMiniMode);
                mMediaCtrlCustom.setTitle(mTitle);
                currentVideoCustom.setVideoURI(Uri.parse(mediaUrl), serverId);
                currentVideoCustom.setMediaController(mMediaCtrlCustom);
            }
            currentVideoCustom.requestFocus();
            currentVideoCustom.start();
            if(isMiniMode){
                showPanel(false);
            }else{
                showPanel(true);
            }

            handlerProgress.sendEmptyMessageDelayed(0,50);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Traces: mCurrentDuration 45000 with isRTT false seeks to 45000, with isRTT true seeks to 0;
     * zero or less always seeks to 0.
     */
    private void changeSeekPosition() {
        if (mCurrentDuration > 0) {
            if (isRTT) {           //  is transcode
                currentVideoCustom.seekTo(0);
            } else {                  //  is not transcode
                currentVideoCustom.seekTo(mCurrentDuration);
            }
        }
        else{
            currentVideoCustom.seekTo(0);
        }
    }
    public void updateControlBarPos(){
        if(mMediaCtrlCustom!=null) {
            mMediaCtrlCustom.updateControlBarPos();
        }
    }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.native_video_player;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
    @Override
    protected void deinit() {
        // Drops pending progress checks so the poll does not touch the parent after teardown.
        if (handlerProgress != null) {
            handlerProgress.removeMessages(0);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the new ratio text in the centre hint for one second; a second change within that
     * second removes the pending hide and restarts the timer.
     */
    public class OnChangeAspectRatioListener implements MediaControllerCustom.ChangeAspectRatioListener {
        @Override
        public void onChangeAspectRatio(String ratio) {

            if(!TextUtils.isEmpty(ratio) && (mCenterHint != null)) {
                mCenterHint.setText(ratio);
                mCenterHint.setVisibility(View.VISIBLE);
                if(mUpdateUIHandler!=null) {
                    mUpdateUIHandler.removeMessages(HIDE_RATIO_HINT);

                    Message msg = mUpdateUIHandler.obtainMessage(HIDE_RATIO_HINT);
                    mUpdateUIHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }


    }
    /**
     * Handles only HIDE_RATIO_HINT, hiding the centre hint if it still exists.
     */
    private static class UpdateUIHandler extends WeakHandler<NativePlayerFragment>{

        public UpdateUIHandler(NativePlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            NativePlayerFragment fragment = getOwner();

            if (fragment != null) {
                switch (msg.what) {
                    case HIDE_RATIO_HINT:
                        if(fragment.mCenterHint != null){
                            fragment.mCenterHint.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }
    /**
     * Ignores selections when there is no quality list. Otherwise it shifts the current choice
     * into the last one so resetQualityToLastSelectValue() can revert it, and reports the new
     * index with the current position, which is -1 if reading it fails.
     */
    public class OnVideoQualitySelectListener implements MediaControllerCustom.VideoQualitySelectListener {
        @Override
        public void onSelectQualityItem(int qualityIndex) {
            try {
                if (qualityList == null || qualityList.length <= 0 ) {
                    return;
                }
                mLastQualitySelectedItem = mQualitySelectedItem;
                mQualitySelectedItem = qualityIndex;
                mQualityIndex = qualityIndex;
                long position = getPlayTime();
                DebugLog.log("onSelectQualityItem : index>" + qualityIndex+ ", current time > "+ position);

                playerCb.onSelectQualityItem(qualityIndex, position);

            }catch (Exception e){
                DebugLog.log(e);
            }
        }
    }
}
