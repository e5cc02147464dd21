package com.zendavel.qvideo.fragment.miniplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.OutputDeviceInfo;
import com.zendavel.qvideo.postevent.MultiZoneSwitchEvent;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class MiniPlayerFragment extends BaseMiniPlayerFragment
        implements IPlayerCallback {

    private OutputDeviceInfo mOutputDeviceInfo;
    protected ArrayList<VideoEntry> mPlayListVideos = new ArrayList<VideoEntry>();
    public volatile int mSelectedIndex = 0;
    private volatile int mMultizonePlayIndexFromClick = 0;
    protected boolean switchFullPlayerMode = false;
    private boolean clearStreamingNowPlayingList = false;
    private boolean switchModeToStreamingFromChromecast = false;
    private boolean hasContentPlaying = false;
    private Runnable switchMultizonePostRunnable = null;
    private int outputModeTemp = -1;
    private boolean isContentPlayingTemp = false;
    private OutputDeviceInfo deviceInfoTemp = null;
    private boolean chromecastDisconnectChangeOnPauseState = false;
    protected VRFragment mVRFragment = null;

    private final Handler mUpdateMiniProgressHandler = new UpdateMiniProgressHandler(this);

    private SubtitleEntry mCurrentSubtitle = null;
    private SubtitleEntry mDmcCurrentSubtitle = null;
    private boolean mIsSelectNotEmbeddedSubtitle = false;
    private ArrayList<VideoEmbeddedSubtitleEntry> mVideoEmbeddedSubtitleList;
    private int mOriginalEmbeddedSubtitleCount = 0;
    private String mSubtitleColor = "FFFFFF";
    private int mSubtitleSize = 16;
    private int mSubtitlePos = 0;
    private String mCurrentCharSet = "UTF-8";
    private String mDmcCurrentCharSet = "UTF-8";
    private boolean mIs360SwitchToDmc = false;

    // Output modes: 0 streaming, 1 Chromecast, 2-4 DMC devices
    private void switchMultiZone(int mode, OutputDeviceInfo outputDeviceInfo) {
        DebugLog.log("Hk0828threadcheck switchMultiZone");
        DebugLog.log("[QNAP]---switchToMultiZone() outputMode:" + mode);
        mOutputMode = mode;
        mOutputDeviceInfo = outputDeviceInfo;
        DebugLog.log("[QNAP]---switchToMultiZone() mSelectedIndex:" + mSelectedIndex);
        DebugLog.log("[QNAP]---switchToMultiZone() mMediaTitle:" + mMediaTitle);
        // The streaming controller is deinitialised only when it is the target and its list is
        // being replaced or taken over from Chromecast. It is kept during a 360 switch to DMC, so
        // the current streaming state survives a plain mode switch.
        if(mVideoStreamingCtrl != null && mOutputMode == 0
                && (clearStreamingNowPlayingList || switchModeToStreamingFromChromecast) && !mIs360SwitchToDmc) {
            mVideoStreamingCtrl.deinitStatus();
        }
        // The DMC and Chromecast controllers are always deinitialised, even when one of them is
        // the new target. Each target branch re-adds its playlist and reinitialises afterwards.
        if(mDmcController != null){
            mDmcController.deinitStatus();
        }
        if(mChromecastController != null){
            mChromecastController.deinitStatus();
        }
        if(mOutputMode == 0) {
            DebugLog.log("[QNAP]--- switchToMultiZone() OUTPUTMODE_STREAMING switchFullPlayerMode:" + switchFullPlayerMode);
            showMultiZoneDeviceName(false);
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
                        msg.what = 2;
                        mUpdateMiniProgressHandler.sendMessage(msg);
                    }
                    if(mVideoStreamingCtrl != null)
                    {
                        boolean isStreamingAutoStartPlayContent=true;

                        // Coming back from another output, the cached list is loaded at its cached
                        // index and playback starts on its own. Coming from Chromecast, the index
                        // is overridden with mSelectedIndex and auto start is off, so playback
                        // resumes from the cast position.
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
                        // This must run before switchMultiZone() so the seek bar starts at the
                        // Chromecast position instead of zero.
                        if (switchModeToStreamingFromChromecast){//only when streaming start from cast, we need to adjust the seekbar position
                            mVideoStreamingCtrl.setChromecastSeekBarPos(mChromecastController.getChromecastSeekBarPos());
                        }
                        mVideoStreamingCtrl.switchMultiZone();
                        if(isStreamingAutoStartPlayContent)
                            mVideoStreamingCtrl.startPlayContent();
                        // The cached play time is used once and then reset to -1, so a later
                        // switch does not seek to a stale position.
                        if(switchModeToStreamingFromChromecast == false) {
                            Long time = VideoPlayerManager.getInstance().getCachePlayTime();
                            mVideoStreamingCtrl.setCurrentPosition(time);
                            VideoPlayerManager.getInstance().setCachePlayTime(-1L);
                        }
                    }
                    // Both flags are cleared here so the next switch keeps the current list unless
                    // a new event sets them again.
                    clearStreamingNowPlayingList = false;
                    switchModeToStreamingFromChromecast = false;
                }else{
                    // list not changed: keep the origin playlist
                    DebugLog.log("[QNAP]--- switchToMultiZone() Keep origin playlist");
                    // The list is unchanged, so the cached list is re-added at its cached index
                    // without a restart or seek.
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
                // This bounds check keeps an empty list or a stale mSelectedIndex from throwing.
                // Projection-type entries skip switchMultiZone() on a DMC device.
                if(mPlayListVideos != null &&  mSelectedIndex >= 0 && mSelectedIndex < mPlayListVideos.size()){
                    if(!mPlayListVideos.get(mSelectedIndex).isProjectionType()) {
                        mDmcController.switchMultiZone();
                    }
                }
                if(switchFullPlayerMode) {
                    // In full player mode the DMC playlist starts at the clicked index, not at
                    // mSelectedIndex.
                    mDmcController.addPlayListItems(mPlayListVideos, mMultizonePlayIndexFromClick);
                }
            }
            if(hasContentPlaying && CommonResource.MAIN_PAGE_PLAYER_MODE == 0) {
                mCallbacks.onPlayerMinimized();
            }
        }

        // The event's post-runnable runs at most once and is then dropped. During a 360 switch to
        // DMC it is held back and stays pending.
        if(mIs360SwitchToDmc == false) {
            if (switchMultizonePostRunnable != null) {
                switchMultizonePostRunnable.run();
                switchMultizonePostRunnable = null;
            }
        }
    }


    /**
     * This resets only the local subtitle state to its defaults. The DMC subtitle and DMC charset
     * are left unchanged.
     */
    private void resetSubtitle(){
        mVideoEmbeddedSubtitleList= null;
        mCurrentSubtitle = null;
        mCurrentCharSet = "UTF-8";
        mIsSelectNotEmbeddedSubtitle = false;
        mOriginalEmbeddedSubtitleCount = 0;
    }
    /**
     * A stored value of 1, which is also the default, means the warning is shown. The checkbox
     * writes the preference as soon as it is toggled, so "do not show" takes effect even before OK
     * is pressed.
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
     * Returns true whenever the warning condition holds, even if the dialog failed to show and the
     * exception was only logged. Callers use the return value, not the dialog, to decide.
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
     * Side effect: when station info is available, this first rewrites the global SystemConfig
     * flags from QDMS function bits 1 and 2. Every later reader of those flags sees the refreshed
     * values.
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
     * The device-settings entry is created lazily on first use. getResources() needs the fragment
     * to be attached at that point.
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
     * This only stores the switch request in the temp fields. The real switch runs later from
     * mMultizoneOnEventInvokeHandler, so those fields must not be overwritten before it fires.
     */
    public void onEvent(MultiZoneSwitchEvent changeMode){
        DebugLog.log("[QNAP]---onEvent MultiZoneSwitchEvent changeMode");
        clearStreamingNowPlayingList = changeMode.isNowPlayingListChange();
        // DMC targets with a changed list discard the resume time, and those keeping the list
        // preserve it. Main page player mode 0 skips both.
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
        // A switch started by an event is never a full player switch.
        switchFullPlayerMode = false;
        int delayTime = 10;

        // The native player is swapped for VLC before a DMC switch. The longer 300 ms delay gives
        // that swap time to finish, instead of the usual 10 ms.
        if(isUseNativePlayer() && (changeMode.getOutputMode() == 2 || changeMode.getOutputMode() == 3 || changeMode.getOutputMode() == 4) ){

            DebugLog.log("1005 isUseNativePlayer >  need to change to VLC first");
            forceSwitchToVLC();
            delayTime = 300;
        }


        DebugLog.log("1005 imMultizoneOnEventInvokeHandler.sendEmptyMessageDelayed:" + delayTime);
        mMultizoneOnEventInvokeHandler.sendEmptyMessageDelayed(0, delayTime);

    }

    /**
     * The flag is only ever set here, on a Chromecast disconnect, and this method never clears it.
     */
    public void onEvent(PostMessageEvent postMessageEvent) {
        DebugLog.log("[QNAP]---PostMessageEvent disconnect chromecast");
        if (postMessageEvent.isChromecastDisConnected()){
            chromecastDisconnectChangeOnPauseState = true;
        }
    }

    private void showMiniPlayerOnMultiZone() {
        DebugLog.log("[QNAP]---showMiniPlayerOnMultiZone");
        checkPlayerFragmentStatus();

    }

    private void updateActionbarIcon() {
        mActivity.supportInvalidateOptionsMenu();
    }

    private void showMultiZoneDeviceName(boolean show) {
        DebugLog.log("[QNAP]---showMultiZoneDeviceName show:" + show);
        DebugLog.log("[QNAP]---showMultiZoneDeviceName mOutputMode:" + mOutputMode);
        // The label is raised above sibling views before any visibility change. When show is true
        // but the player mode does not match, the current visibility is left as it is.
        mDeviceNameTextView.bringToFront();
        if(mOutputMode == 0) {
            mDeviceNameTextView.setVisibility(View.GONE);
        }else if(mOutputMode == 1) {
            String deviceName = "Chromecast";
            // An empty connected-device name falls back to the fixed label "Chromecast".
            if(mCastManager.getConnectDeviceName().length() > 0)
                deviceName = mCastManager.getConnectDeviceName();
            String remoteDeviceName = mActivity.getString(R.string.remote_device_name, deviceName);
            DebugLog.log("[QNAP]---showMultiZoneDeviceName remoteDeviceName:" + remoteDeviceName);
            mDeviceNameTextView.setText(remoteDeviceName);
            if(!show) {
                mDeviceNameTextView.setVisibility(View.GONE);
            }else{
                // The Chromecast name shows in main page player modes 0 and 2. The DMC name shows
                // only in mode 2.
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
     * Returns null when the active controller is missing or the output mode is none of 0 to 4.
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
     * Returns -1 when no controller answers. Streaming and DMC also write the result, including
     * -1, into the local cached index, but Chromecast does not.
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

        // mSelectedIndex is updated only for a real index, so a failed query keeps the last
        // selection.
        if ( index != -1 ){
            DebugLog.log("hk1013 mSelectedIndex got Changed to :" + mSelectedIndex);
            mSelectedIndex = index;
        }

        return index;
    }

    /**
     * Returns -1 when the active controller is missing or the mode is unknown.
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
}
