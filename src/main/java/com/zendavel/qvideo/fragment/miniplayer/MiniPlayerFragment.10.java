package com.zendavel.qvideo.fragment.miniplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.qvideo.LocalFolderBaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Mini player that receives player callbacks and routes playback commands by mOutputMode. Mode 0
 * goes to mVideoStreamingCtrl, mode 1 goes to mChromecastController, and modes 2, 3 and 4 go to
 * mDmcController.
 */
public class MiniPlayerFragment extends BaseMiniPlayerFragment implements IPlayerCallback
{
	protected VideoEntry    mCurrentVideoEntry;

	//local cached list

    private ArrayList<VideoEntry>	mLocalCachedPlayList = new ArrayList<VideoEntry>();


    private VideoInfo                mVideoInfo                  = null;

    /**
     * volatile only makes writes visible across threads. The ++ and -- in next() and previous()
     * are still not atomic.
     */
    public volatile int             mSelectedIndex              = 0;

    private volatile int            mCachedListIndex            = 0;



    private boolean isMultizoneMenuExpand = false;
    private Runnable switchMultizonePostRunnable = null;

    protected MultiZoneManager      mMultiZoneManager           = null;

    private AlertDialog alertErrorMessgae = null;

	protected VRFragment                mVRFragment                 = null;

    /**
     * Pending seek position. onPlayerPlay applies it only when it is above 0, then sets it to 0,
     * so a later play callback does not seek back again.
     */
    protected long                	currentPlayPos   	= -1;

    /**
     * Paired with mPlaySpeed; both are passed to the player together. onPlayerPlay reapplies them
     * only when the speed is not 1.
     */
    private int                    	mSpeedRadioSelectIdx        = 3;
    private float                  	mPlaySpeed                  = 1;


    /**
     * Holds the drawable id given to onChangeDisplayAspectRatio. 0 means no override, and
     * onPlayerPlay then skips it.
     */
    private int                    	mDisplayAspectRatio         = 0;


    protected boolean               mIsClick360                 = false;

    private final Handler           mUpdateMiniProgressHandler  = new UpdateMiniProgressHandler(this);

    private SubtitleEntry mCurrentSubtitle = null;


    /**
     * One-shot flags. The next onPlayerPlay finishes the pending output switch instead of the
     * normal start, then clears the flag.
     */
    private boolean                 mIs360SwitchToChromecast    = false;
    private boolean                 mIs360SwitchToDmc           = false;

    private boolean					mIsPlayedBackFromMX			= false;


	/**
	 * Simulates a tap on the play button. onPlayerPlay schedules it 200 ms after a playlist add
	 * has started.
	 */
	private Handler mStartAddPlaylistPauseHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (mButtonPlay != null) {
                mButtonPlay.performClick();
            }
		}
	};

	/**
	 * Set from outside when an item finished playing. next() then skips saving that item's
	 * progress and clears the flag.
	 */
	private boolean mIsPlayEnd = false;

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
        	// Re-applies the current output mode and device, then lets the DMC controller switch.
        	// The post runnable runs at most once and is dropped afterwards.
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
        		// With no subtitle chosen, both the external subtitle and the embedded track (-1)
        		// are turned off.
        		if(mCurrentSubtitle == null){
        			mVideoStreamingCtrl.setSubtitleToVLC(null);
					if (isUseVLCPlayer()) {
						if (mVLCPlayerFragment != null) {
							// Failures from the embedded track are only printed, so playback start
							// continues.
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
        				// The subtitle is dropped here, so later play callbacks take the disable
        				// branch above.
        				if(mVideoStreamingCtrl.mVideoInfo != null){
        					if(mVideoStreamingCtrl.mVideoInfo.isRealTimeTranscode()){
        						mVideoStreamingCtrl.setSubtitleToVLC(null);
        						mCurrentSubtitle = null;
        						DebugLog.log("[QNAP]---onPlayerPlay disable subtitle");
        						if(mActivity != null){
        							// Posted with runOnUiThread so the message is shown on the UI
        							// thread, whichever thread delivers this callback.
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
        		// The controller is told first; the pending seek, aspect ratio and speed are
        		// pushed to the active player after it.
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

        		// Speed and aspect are kept in this fragment and pushed again on every play
        		// callback. The defaults (1 and 0) are skipped.
        		if (mPlaySpeed != 1)
        		{

					if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
						mVLCPlayerFragment.updateRateSettingFromOutside(mSpeedRadioSelectIdx, mPlaySpeed);
					} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
						mNativePlayerFragment.updateRateSettingFromOutside(mSpeedRadioSelectIdx, mPlaySpeed);
					}
        		}

        		if(mIsStartAddPlaylist && mPlayMode == 3)
        		{
        			// Cleared before scheduling, so one playlist add produces only one delayed
        			// click.
        			mIsStartAddPlaylist = false;

                    Message lDelayEntryTimer = Message.obtain();

                    mStartAddPlaylistPauseHandler.sendMessageDelayed(lDelayEntryTimer, 200);
        		}
        	}
        }
        if (CommonResource.MAIN_PAGE_PLAYER_MODE == 1){
            // Drops any queued message 0 before refreshing, so only one progress update chain
            // stays pending.
            mUpdateMiniProgressHandler.removeMessages(0);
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

	@Override
    public void onPlayerEnd()
    {
		DebugLog.log("[QNAP]---onPlayerEnd");
        // Only output mode 0 reacts to the end of playback; other output modes ignore it.
        if (mMultiZoneManager.getRenderDeviceOutputMode() == 0) {
            if(mUpdateMiniProgressHandler != null) {
                mUpdateMiniProgressHandler.removeMessages(0);

                Message lDelayEntryTimer = Message.obtain();
                // Any queued message 0 is removed and message 1 is sent at once.
                lDelayEntryTimer.what = 1;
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
	 * Returns true when the error is dealt with here, including when it is suppressed. In mode 0
	 * it always returns true; other modes return false.
	 */
	@Override
	public boolean showCustomError() {

		if(mOutputMode == 0){
			// With the MX player no dialog is shown.
			if (isUseMXPlayer()) {
				return true;
			}

			DebugLog.log("1001 showCustomError alertErrorMessgae :" + alertErrorMessgae);

			if(alertErrorMessgae != null){
				DebugLog.log("1001 showCustomError isShowing :" + alertErrorMessgae.isShowing());

			}

			// A second dialog is never stacked on one that is still showing.
			if(mVideoStreamingCtrl == null || (alertErrorMessgae != null && alertErrorMessgae.isShowing())){
				return true;
			}
			String error = getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist);
			// The transcoding line is added only for real-time transcoded videos. The message has
			// two or three lines.
			if(mVideoInfo != null && mVideoInfo.isRealTimeTranscode()){
				error += "\n" + getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
			}
			error += "\n" + getString(R.string.str_select_another_player);

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			// Not cancelable, so the user must press OK or Cancel.
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.error));
			builder.setMessage(error);
			builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();

					// OK reopens player selection. Play mode 2 uses the local-file variant, which
					// reads static state from LocalFolderBaseActivity.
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

	@Override
    public void onChangeSpeedRate(int selectIdx, float playSpeed)
    {
    	// Only stored here; the values take effect at the next onPlayerPlay.
    	mSpeedRadioSelectIdx = selectIdx;
    	mPlaySpeed = playSpeed;
    }

	@Override
	public void onChangeDisplayAspectRatio(int drawableId)
	{
		DebugLog.log("[QNAP]---onChangeDisplayAspectRatio : " + drawableId);
		mDisplayAspectRatio = drawableId;
	}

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
			// DMC-type outputs play only when checkAirPlaySupport() passes.
			if(checkAirPlaySupport())
			{
				if(mDmcController != null){
					mDmcController.play();
				}
			}
		}
	}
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

	@Override
	public void onSelectQualityItem(int index, long targetPlayBackPostion){
		DebugLog.log("[QNAP]---onSelectQualityItem index:" +index);
		DebugLog.log("[QNAP]---onSelectQualityItem playtime:" +targetPlayBackPostion);
		boolean QualityFlag = false;

		// Quality changes are ignored unless a VLC or native player fragment exists. Only modes 0
		// and 1 handle them.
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

	@Override
	public void previous()
	{
		DebugLog.log("[QNAP]---previous");
		if(mOutputMode == 0)
		{
			mVideoStreamingCtrl.setIsResumePlayDialog(false);
			mIsClick360 = false;
			resetSubtitle();

			// Nothing moves at the first entry. The target entry and the current 360 state pick
			// one of four transitions.
			if (mVideoStreamingCtrl != null && (mVideoStreamingCtrl.getCurrentPlayIndex() - 1) >= 0)
			{
				VideoEntry prevEntry = (VideoEntry) mVideoStreamingCtrl.getPlayList().get(mVideoStreamingCtrl.getCurrentPlayIndex() - 1);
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
						// Progress is saved while mSelectedIndex still points at the current
						// entry, so the index must change only after this call.
						mVideoStreamingCtrl.setPlayProgress((VideoEntry) mVideoStreamingCtrl.getPlayList().get(mSelectedIndex), false, true);
						mSelectedIndex--;
						// The new index is pushed to the controller before the entry and content
						// are refreshed.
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
			// The menu is refreshed even when the index did not move.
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
		// Cleared for every output mode, not only mode 0.
		mIsPlayedBackFromMX = false;
		mVideoStreamingCtrl.setIsPlayedBackFromMX(false);
	}

	public void setIsPlayEnd(boolean playEnd){
		mIsPlayEnd = playEnd;
	}

	@Override
	public void next()
	{
		DebugLog.log("[QNAP]---next");
		if(mOutputMode == 0)
		{
			mVideoStreamingCtrl.setIsResumePlayDialog(false);
			mIsClick360 = false;
			resetSubtitle();

			// Nothing moves at the last entry, for example index 4 in a list of 5.
			if (mVideoStreamingCtrl != null && (mVideoStreamingCtrl.getCurrentPlayIndex() + 1) < mVideoStreamingCtrl.getPlayList().size()) {
				VideoEntry nextEntry = (VideoEntry) mVideoStreamingCtrl.getPlayList().get(mVideoStreamingCtrl.getCurrentPlayIndex() + 1);
				if (nextEntry.isProjectionType()) {
					if (mIs360Mode && mVRFragment != null) {
						DebugLog.log("[QNAP]---next: 360 to 360");
						mVRFragment.playNext();
					} else {
						DebugLog.log("[QNAP]---next: VLC to 360");
						// After an item ended on its own, its progress is not saved again. The
						// flag is reset so it affects one transition only.
						if (!mIsPlayEnd) {
							mVideoStreamingCtrl.setPlayProgress((VideoEntry) mVideoStreamingCtrl.getPlayList().get(mSelectedIndex), false, true);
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

	public void onOptionMenuStatusChanged(boolean isMenuOpened)
	{
		DebugLog.log("[QNAP]---onOptionMenuStatusChanged isMenuOpened:" + isMenuOpened);

		// Opening the menu pins the control panel. Closing it releases the panel only while the
		// multizone menu is collapsed.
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


	private void isSessionConnectionCheck() {
		// Runs on a new thread. mSession is assigned from that thread once acquireSession returns.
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
			// Clearing also resets the index to 0.
			mCachedListIndex = 0;
			mLocalCachedPlayList.clear();
	}

	/**
	 * <h2>getLoaclCachedList</h2>
	 * To get loacl cached List  data;
	 */
	public ArrayList<VideoEntry> getLoaclCachedList(){
		DebugLog.log("Local List :getLoaclCachedList ");
		// Returns the field itself, so callers see and can change the live list.
		return mLocalCachedPlayList;
	}

	/**
	 * <h2>setLocalCachedList</h2>
	 * To set loacl cached List  data;
	 */
	public void setLocalCachedList(ArrayList<VideoEntry> cacheList){
		DebugLog.log("Local List : setLocalCachedList");
		if(mLocalCachedPlayList != null){
			// Replaces the field with a new list holding copies of the references. Later changes
			// to cacheList are not seen, and a list returned earlier by getLoaclCachedList no
			// longer tracks this one.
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
		// The index is stored without a check against the cached list size.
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
}
