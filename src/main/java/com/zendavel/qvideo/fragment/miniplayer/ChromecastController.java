/*
 * Plays a list of videos on a cast receiver through the shared ChromeCastManager, and mirrors
 * position, volume and play state onto whichever local player fragment is active
 * (mVLCPlayerFragment or mNativePlayerFragment). Callers wire in the activity, session, fragments
 * and handler, fill mChromecastPlayList and mSelectIndex with initArguments and addPlayListItems,
 * and then call startPlayContent, which builds one CastMediaItem per entry and loads the queue.
 * Receiver events reach the inner VideoChromecastListener, which updates the end flag, seek
 * position and playback state, and posts messages to castActionHandler or the caller's handler.
 * After a successful load, jump or step, getNowPlayingIndexUpdateUI reads the receiver's current
 * index back, so the receiver decides which entry is selected.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.CastOperationResultCallback;
import com.zendavel.chromecast.CastUtils;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.videoplaybackprocess.MiniPlayerPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.talraren.filemanager.util.FileUtils;

/**
 * Fields used here but not declared here, such as mActivity, mSelectIndex, mCurrentVideoEntry,
 * mMediaUrl, mQualityList and the two player fragments, come from VideoPlayInterface. Most methods
 * touch both the local fragment and the receiver, so they must stay in step.
 */
public class ChromecastController extends VideoPlayInterface {
	public enum PlaybackMode {
		STREAMING,
		CHROMOCAST,
		MULTIROOM_AIRPLAY,
		MULTIROOM_DLNA
	}

	/**
	 * The same listener instance is passed to both setCastListener and removeCastListener, so
	 * registering and unregistering always refer to one object.
	 */
	private MediaCastListenerImpl mMediaCastListenerImpl = new VideoChromecastListener();
	private ChromeCastManager mCastManager = null;
	/**
	 * Receiver volume scaled by 100 and truncated to an int: a device volume of 0.35 gives 35. It
	 * is read at construction, in remoteMediaInvoke, in switchMultiZone and in onVolumeChanged,
	 * and it is handed to the fragments inside MultiZoneParam.
	 */
	private int mVolumeValue = 0;
	/**
	 * Duration of the current entry in milliseconds, taken from its duration string in seconds
	 * ("125" gives 125000, an empty string gives 0). refreshChromecastContent sends it to the
	 * receiver.
	 */
	private long mLocalMediaDuration = 0;
	private MiniPlayerFragment mMiniPlayerFragment = null;
	/**
	 * Local copy of the receiver queue. Its positions are expected to match the receiver's item
	 * indexes, because indexes returned by getNowPlayingCastItemIndex are used directly as get()
	 * positions on this list.
	 */
	private ArrayList<VideoEntry> mChromecastPlayList = new ArrayList<VideoEntry>();
	private String mMediaImageUrl = "";
	private String mMediaMime = "";
	/**
	 * Set when playback ends, fails, or reports position 0 outside buffering and idle. While it is
	 * set, play() reloads the whole queue instead of resuming.
	 */
	private boolean mEndReached = false;
	private boolean canPlayVideo = false;
	private boolean mIsFromQvideoDownloadFolder = false;
	/**
	 * When true, loadMediaToChromecast starts at 0 and zeroes the local position. Otherwise it
	 * resumes from the local player's time. initArguments, previous, next and the
	 * castActionHandler advance set it; onRemoteMediaInvoke clears it.
	 */
	private boolean mIsFromStart = false;
	private boolean mDisconnectChromecast = false;
	/**
	 * Last position received in updateSeekbar, returned unchanged by getChromecastSeekBarPos.
	 */
	private int mChromecastSeekBarPos = 0;
	/**
	 * True from initArguments until the next generateVideoQuality run, which resets it.
	 */
	private boolean mIsInitArgument = false;
	/**
	 * Value 1 marks a local file: getVideoDuration then reads the file itself. initArguments sets
	 * it from its argument, and updateCurrentVideoEntry sets it from each entry's isLocalFile.
	 */
	private int mContentType = 0;
	/**
	 * Multi-zone states. Within this class multiZoneStatus is set only to MultiZonePlay (play
	 * after an end) and MultiZonePause (pause); the metadata callback checks for MultiZoneStop and
	 * MultiZonePause.
	 */
	public static final int MultiZoneIdle = 0;
	public static final int MultiZonePlay = 1;
	public static final int MultiZonePause = 2;
	public static final int MultiZonePlayEnd = 3;
	public static final int MultiZoneStop = 4;
	private int multiZoneStatus = MultiZoneIdle;
	private PostMessageEvent mPostMessageEvent;
	/**
	 * Last status reported by the receiver through updateMediaStatus. It is reset to 1 by
	 * resetPlayerStatus, onMediaPlayEnd and clearPlaylist, and returned by getPlayBackStatus.
	 */
	private int mPlaybackState = 1;
	private int testCount = 0;

	/**
	 * mActivity must be assigned before the cast manager is fetched, and both before init, because
	 * init reads the device volume from the manager.
	 */
	public ChromecastController(Activity activity) {
		DebugLog.log("[QNAP]---*****************************ChromecastController() constructor this: "+this);
		mActivity = activity;
		mCastManager = UILApplication.getCastManager(mActivity);
		init();
	}

	/**
	 * The finishing check only logs. Setup continues either way.
	 */
	private void init(){
		if(mActivity != null && mActivity.isFinishing()){
			DebugLog.log("[QNAP]---ChromecastController() mActivity.isFinishing()");
		}else{
			DebugLog.log("[QNAP]---ChromecastController() mActivity is not Finishing()");
		}

		// The multi-zone manager is fetched with a null second argument. onDeviceDisconnected
		// later uses it to reset the output menu and output mode.
		mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null);
		mVolumeValue = (int) (mCastManager.getDeviceVolume() * 100);
		// updateFailControl(true) is called once per controller, before any media is loaded.
		mCastManager.updateFailControl(true);
		mPostMessageEvent = new PostMessageEvent();
	}

	@Override
	public void setHandlerCallback(Handler handlerCallback) {
		mHandlerCallback = handlerCallback;
	}

	/**
	 * The server is taken from the session only when the session is non-null. Unlike
	 * initArguments, this does not refresh mServerId.
	 */
	public void setSession(QCL_Session session){
		mSession = session;
		if (mSession != null) {
			mServer = mSession.getServer();
		}
	}

	public void setVLCPlayerFragment(QnapPlayListPlayerFragment vlcPlayerFragment){
		mVLCPlayerFragment = vlcPlayerFragment;
	}

	public void setMiniPlayerFragment(MiniPlayerFragment miniPlayerFragment){
		mMiniPlayerFragment = miniPlayerFragment;
	}

	@Override
	public void setPlayerStatusListener(VideoPlayerStatusListener listener){
		mVideoPlayerStatusListener = listener;
	}

	public void setPlayerFragmentCallback(PlayerFragmentCallback playerFragmentCallback) {
		mCallbacks = playerFragmentCallback;
	}

	/**
	 * Must be called before receiver events can reach VideoChromecastListener. Calling
	 * removeCastListener with the same instance stops them again.
	 */
	public void initCastListener(){
		DebugLog.log("[QNAP]---ChromecastController initCastListener()");
		mCastManager.setCastListener(mMediaCastListenerImpl);
	}

	public void removeCastListener(){
		DebugLog.log("[QNAP]---ChromecastController() removeCastListener");
		mCastManager.removeCastListener(mMediaCastListenerImpl);
	}

	/**
	 * Prepares a new playback started from a browse page. mClickFromBrowserPage and
	 * mIsInitArgument make the next generateVideoQuality keep the current source instead of
	 * switching, and clearing the previous URL makes the first quality selection count as a
	 * change.
	 */
	public void initArguments(VideoInfo videoInfo, QCL_Session session, QCL_Server server, Bundle bundle, int contentType){
		mIsInitArgument = true;
		mVideoInfo = videoInfo;
		mSession = session;
		mContentType = contentType;
		// Content type 1 also marks the list as coming from the download folder. Local entries are
		// then played from their own play URL, served through the transfer HTTP server.
		mIsFromQvideoDownloadFolder = contentType == 1;
		mClickFromBrowserPage = true;
		mIsFromStart = true;
		clearPreviousMediaUrl();

		// mServerId is only replaced when a server is given. With a null server, the previous id
		// keeps being used to build transfer-server URLs.
		if (server != null) {
			mServer = server;
			mServerId = mServer.getUniqueID();
		}

		// Both flags default to false when their keys are missing from the bundle.
		if (bundle != null) {
			mActionViewFromQvideo = bundle.getBoolean("actionViewfromQvideo", false);
			mDisconnectChromecast = bundle.getBoolean("disconnectChromecast", false);
		}
	}

	/**
	 * Replaces the playlist with a copy of the given list and selects an entry, but does not
	 * contact the receiver; startPlayContent does that. A null or empty list leaves the old
	 * playlist in place. mMiniPlayerFragment must already be set, because it is dereferenced here.
	 */
	public void addPlayListItems(ArrayList<VideoEntry> videoEntryList, int index) {
		if(videoEntryList == null || videoEntryList.size() == 0){
			DebugLog.log("[QNAP]---playlist is empty.");
			return;
		}

		mChromecastPlayList = new ArrayList<>();
		mChromecastPlayList.addAll(videoEntryList);
		mSelectIndex = index;
		DebugLog.log("[QNAP]---addPlayListItems list size:" + mChromecastPlayList.size());
		DebugLog.log("[QNAP]---addPlayListItems mSelectIndex:" + mSelectIndex);
		// The index is clamped into the list: with 3 entries, index 5 becomes 2 and index -1
		// becomes 0.
		if(mSelectIndex > mChromecastPlayList.size() - 1){
			DebugLog.log("[QNAP]---addPlayListItems error!! Selected index is larger than list size");
			mSelectIndex = mChromecastPlayList.size() - 1;
		}else if(mSelectIndex < 0){
			mSelectIndex = 0;
		}

		if(mChromecastPlayList.size() > 0){
			mCurrentVideoEntry = mChromecastPlayList.get(mSelectIndex);
			mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
			DebugLog.log("[QNAP]---addPlayListItems mime:" + mCurrentVideoEntry.getMime());
		}
	}

	/**
	 * Adds entries to the playlist and sends them to the receiver. The content list given to
	 * setPlayMediaContentList contains only the new entries, not the whole mChromecastPlayList.
	 * The two loadMedia calls use different arguments, and only the replace path syncs the
	 * selection on success.
	 */
	public void addPlayListItems(ArrayList<VideoEntry> videoEntryList) {
		if(videoEntryList == null || videoEntryList.size() == 0){
			DebugLog.log("[QNAP]---playlist is empty.");
			return;
		}else if(mChromecastPlayList == null){
			mChromecastPlayList = new ArrayList<>();
		}

		// When a new list is being started, the local copy is emptied first so that it holds
		// exactly the entries loaded onto the receiver from index 0.
		if(mMiniPlayerFragment.mIsStartAddPlaylist){
			mChromecastPlayList.clear();
		}
		mChromecastPlayList.addAll(videoEntryList);

		ArrayList<CastMediaItem> castDataList = new ArrayList<CastMediaItem>();
		for(VideoEntry videoEntry : videoEntryList){
			CastMediaItem castMediaItem = buildChromecastContent(videoEntry);
			castDataList.add(castMediaItem);
		}

		mCastManager.setPlayMediaContentList(castDataList);
		if(!mMiniPlayerFragment.mIsStartAddPlaylist){
			mCastManager.loadMedia(true, 0, 0, 2, new CastOperationResultCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if(!isSuccess){
						DebugToast.show(mActivity, "addPlayListItems() loadMedia failed!", Toast.LENGTH_SHORT);
					}
				}
			});
		}else{
			// The replace path always starts at the first entry and, on success, reads the
			// receiver's index back through getNowPlayingIndexUpdateUI.
			mSelectIndex = 0;
			mCastManager.loadMedia(true, mSelectIndex, 0, 1, new CastOperationResultCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if(!isSuccess){
						DebugToast.show(mActivity, "addPlayListItems() ACTION_PLAY_LIST_NOW loadMedia failed!", Toast.LENGTH_SHORT);
						mMiniPlayerFragment.menuClosePlayer();
						CommonResource.showCustomProgressDialog(mActivity, false, null);
					}else{
						getNowPlayingIndexUpdateUI();
					}
				}
			});
		}

		if(mVideoPlayerStatusListener != null){
			mVideoPlayerStatusListener.updateButtonStatus();
			mVideoPlayerStatusListener.updatePlayListStatus();
		}
	}

	/**
	 * The receiver removes the items first. The local copy drops the same entries only when that
	 * succeeds, so the two lists stay aligned. On success the handler gets an empty message with
	 * what 0. On failure it gets a message whose obj is the original index list.
	 */
	public void removePlayListItems(final ArrayList<VideoEntry> removeList, final ArrayList<Integer> indexList, final Handler removeHandler) {
		if(removeList == null || removeList.size() == 0){
			DebugLog.log("[QNAP]---playlist is empty.");
			return;
		}

		// The boxed index list is copied into the int array that removeItems expects, in the same
		// order.
		int[] indexArray = new int[indexList.size()];
		int i = 0;
		for(int index : indexList){
			indexArray[i] = index;
			i++;
		}

		mCastManager.removeItems(indexArray, new CastOperationResultCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if(isSuccess){
					// ArrayList.remove(Object) drops only the first entry equal to each removed
					// entry.
					for(VideoEntry videoEntry : removeList){
						mChromecastPlayList.remove(videoEntry);
					}
					removeHandler.sendEmptyMessage(0);
				}else{
					Message resultMsg  = Message.obtain();
					resultMsg.obj = indexList;
					removeHandler.sendMessage(resultMsg);
				}
				DebugLog.log("[QNAP]---removePlayListItems finished: " + isSuccess);
			}
		});
	}

	/**
	 * Moves one receiver item from currentIndex to nextIndex and reports success as a Boolean in
	 * the message's obj. This method does not reorder mChromecastPlayList.
	 */
	public void reorderPlayListItems(int currentIndex, int nextIndex, final Handler reorderHandler) {
		int[] currentIndexes = new int[]{ currentIndex };

		mCastManager.reorderItems(currentIndexes, nextIndex, new CastOperationResultCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				Message resultMsg = Message.obtain();
				resultMsg.obj = isSuccess;
				reorderHandler.sendMessage(resultMsg);
			}
		});
	}

	/**
	 * Selects a queue item directly on the receiver. The previous URL is cleared first so the next
	 * quality selection is treated as new. The handler gets a Bundle with "isSuccess" and the
	 * receiver's current "index", and both are sent even when the jump fails.
	 */
	public void jump(int index, final Handler jumpHandler) {
		clearPreviousMediaUrl();
		mCastManager.jump(index, new CastOperationResultCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				Message resultMsg = Message.obtain();
				Bundle data = new Bundle();
				data.putBoolean("isSuccess", isSuccess);

				if(isSuccess){
					getNowPlayingIndexUpdateUI();
				}else{
					DebugToast.show(mActivity, "Jump failed!", Toast.LENGTH_SHORT);
				}

				// The index is read after getNowPlayingIndexUpdateUI has run, so on success it
				// matches the entry now selected locally.
				int index = mCastManager.getNowPlayingCastItemIndex();
				data.putInt("index", index);
				resultMsg.setData(data);
				jumpHandler.sendMessage(resultMsg);
			}
		});
	}

	public void startPlayContent() {
		startPlayContent(true);
	}

	/**
	 * With isBuild true, shows the progress dialog, rebuilds the whole receiver queue and loads it
	 * at mSelectIndex. With false, it only refreshes source, quality, URL and UI. The false form
	 * is used after the receiver has already moved (previous, next, getNowPlayingIndexUpdateUI),
	 * so it cannot start another load and loop.
	 */
	public void startPlayContent(boolean isBuild) {
		DebugLog.log("[QNAP]---(Robin-0509)"+"startPlayContent");
		if (mCurrentVideoEntry != null) {
			if(isBuild){
				CommonResource.showCustomProgressDialog(mActivity, true, null);
			}
			// Order matters. The source switches to the last quality entry first, then the quality
			// list is rebuilt for the current entry, and only then does refreshVideoInfo read
			// mVideoInfo's URL. changeVideoSourceToOriginalFile returns early while mQualityList
			// is null or empty.
			changeVideoSourceToOriginalFile();
			generateVideoQuality(mCurrentVideoEntry);
			refreshVideoInfo();

			DebugLog.log("[QNAP]---startPlayContent title:" + mMediaTitle);
			DebugLog.log("[QNAP]---startPlayContent mMediaUrl:" + mMediaUrl);
			if(mVideoPlayerStatusListener != null){
				mVideoPlayerStatusListener.updateMediaTitle(mMediaPictureTitle);
				mVideoPlayerStatusListener.updateButtonStatus();
				mVideoPlayerStatusListener.updatePlayListStatus();
			}

			// The local fragment's current time becomes the resume point passed to
			// loadMediaToChromecast. That method ignores it when mIsFromStart is true.
			long startPlayTime = 0;
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				long chromecastLength = getVideoDuration();
				long chromecastPlayTime = mVLCPlayerFragment.getPlayTime();
				startPlayTime = chromecastPlayTime;
				DebugLog.log("[QNAP]---startPlayContent chromecast length:" + chromecastLength);
				DebugLog.log("[QNAP]---startPlayContent chromecast playTime:" + chromecastPlayTime);
				DebugLog.log("[QNAP]---startPlayContent chromecast mMediaTitle:" + mMediaTitle);
				// The fragment gets the duration in milliseconds, its own play time and the scaled
				// volume, so its control bar can show the remote playback.
				MultiZoneParam param = new MultiZoneParam(chromecastLength, chromecastPlayTime, mVolumeValue);
				mVLCPlayerFragment.showControlBarLayout(true);
				mVLCPlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, param);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				long chromecastLength = getVideoDuration();
				long chromecastPlayTime = mNativePlayerFragment.getPlayTime();
				startPlayTime = chromecastPlayTime;
				DebugLog.log("[QNAP]---startPlayContent chromecast length:" + chromecastLength);
				DebugLog.log("[QNAP]---startPlayContent chromecast playTime:" + chromecastPlayTime);
				DebugLog.log("[QNAP]---startPlayContent chromecast mMediaTitle:" + mMediaTitle);
				MultiZoneParam param = new MultiZoneParam(chromecastLength, chromecastPlayTime, mVolumeValue);
				mNativePlayerFragment.showControlBarLayout(true);
				mNativePlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, param);
			}

			// The receiver is contacted only while the cast application is connected. The local
			// fragment and listener are updated either way.
			if(mCastManager.isApplicationConnected()){
				if(isBuild){
					ArrayList<CastMediaItem> castDataList = new ArrayList<CastMediaItem>();
					for(VideoEntry videoEntry : mChromecastPlayList){
						CastMediaItem castMediaItem = buildChromecastContent(videoEntry);
						castDataList.add(castMediaItem);
					}
					mCastManager.setPlayMediaContentList(castDataList);
					loadMediaToChromecast(mIsFromStart, startPlayTime);
				}
				// Player mode 5 is the same mode in which loadMediaToChromecast skips loading, so
				// here only the button state is copied from the receiver.
				if(mMiniPlayerFragment.mPlayMode == 5){
					updatePlayerButtonStatus(mCastManager.getPlayerState());
				}
			}
		}
	}

	/**
	 * Rebuilds local state for the current entry and reloads the whole queue on the receiver at
	 * mSelectIndex, always from time 0. Unlike startPlayContent, it neither checks that the
	 * application is connected nor shows the progress dialog, although a failed load still hides
	 * it and closes the player.
	 */
	public void remoteMediaInvoke() {
		DebugLog.log("[QNAP]---remoteMediaInvoke mSelectIndex:" + mSelectIndex);
		mVolumeValue = (int) (mCastManager.getDeviceVolume() * 100);
		changeVideoSourceToOriginalFile();
		generateVideoQuality(mCurrentVideoEntry);
		refreshVideoInfo();
		if(mVideoPlayerStatusListener != null){
			mVideoPlayerStatusListener.updateMediaTitle(mMediaPictureTitle);
			mVideoPlayerStatusListener.updateButtonStatus();
			mVideoPlayerStatusListener.updatePlayListStatus();
		}

		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			mVLCPlayerFragment.showControlBarLayout(true);
			long chromecastLength = getVideoDuration();
			long chromecastPlayTime = mVLCPlayerFragment.getPlayTime();
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast length:" + chromecastLength);
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast playTime:" + chromecastPlayTime);
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast mMediaTitle:" + mMediaTitle);
			MultiZoneParam param = new MultiZoneParam(chromecastLength, chromecastPlayTime, mVolumeValue);
			mVLCPlayerFragment.showControlBarLayout(true);
			mVLCPlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, param);
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			mNativePlayerFragment.showControlBarLayout(true);
			long chromecastLength = getVideoDuration();
			long chromecastPlayTime = mNativePlayerFragment.getPlayTime();
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast length:" + chromecastLength);
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast playTime:" + chromecastPlayTime);
			DebugLog.log("[QNAP]---remoteMediaInvoke chromecast mMediaTitle:" + mMediaTitle);
			MultiZoneParam param = new MultiZoneParam(chromecastLength, chromecastPlayTime, mVolumeValue);
			mNativePlayerFragment.showControlBarLayout(true);
			mNativePlayerFragment.playLocation(mMediaUrl, mMediaPictureTitle, mQualityList, mQualityListIndex, param);
		}

		// Nothing is loaded when the playlist is empty, but the local fragment has already been
		// refreshed above.
		if(mChromecastPlayList != null && mChromecastPlayList.size() > 0){
			ArrayList<CastMediaItem> castDataList = new ArrayList<CastMediaItem>();
			for(VideoEntry videoEntry : mChromecastPlayList){
				CastMediaItem castMediaItem = buildChromecastContent(videoEntry);
				castDataList.add(castMediaItem);
			}
			mCastManager.setPlayMediaContentList(castDataList);

			mCastManager.loadMedia(true, mSelectIndex, 0, 1, new CastOperationResultCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if(!isSuccess){
						DebugToast.show(mActivity, "remoteMediaInvoke() loadMedia failed!", Toast.LENGTH_SHORT);
						mMiniPlayerFragment.menuClosePlayer();
						CommonResource.showCustomProgressDialog(mActivity, false, null);
					}else{
						getNowPlayingIndexUpdateUI();
					}
				}
			});
		}
	}

	/**
	 * Only re-reads the receiver volume and shows the active fragment's control bar. No media is
	 * loaded.
	 */
	public void switchMultiZone(){
		DebugLog.log("[QNAP]---switchMultiZone mSelectIndex:" + mSelectIndex);
		mVolumeValue = (int) (mCastManager.getDeviceVolume() * 100);
		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			mVLCPlayerFragment.showControlBarLayout(true);
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			mNativePlayerFragment.showControlBarLayout(true);
		}
	}

	/**
	 * Returns milliseconds, or 0 when there is no current entry or no duration. For local content
	 * the file at mMediaUrl is measured, so refreshVideoInfo must already have set that path.
	 * Otherwise the duration string is in seconds: "90" gives 90000. A non-numeric string makes
	 * parseInt throw.
	 */
	public long getVideoDuration(){
		long length = 0;
		if(mCurrentVideoEntry != null){
			if(mContentType == 1){
				length = FileUtils.getLocalVideoDuration(mMediaUrl)*1000L;
			}else if(!mCurrentVideoEntry.getDuration().equals("")){
				length = Integer.parseInt(mCurrentVideoEntry.getDuration()) * 1000;
			}
		}
		return length;
	}

	/**
	 * Builds mQualityList and mQualityListIndex for an entry. Remote entries get a resolution
	 * table from MiniPlayerPlayBackUtil. Local entries get a single original-quality entry. An
	 * empty table sets the list to null and the index to 0.
	 */
	private void generateVideoQuality(VideoEntry videoEntry) {
		DebugLog.log("[QNAP]---generateVideoQuality");
		ArrayList arrayChoiceList = null;
		if(mCurrentVideoEntry != null && !mCurrentVideoEntry.isLocalFile()){
			// The Station214 table is used when compareAPPversion("2.1.4", NAS app version)
			// returns zero or more. Without a session, the other table is used.
			if (mSession != null && QCL_FirmwareParserUtil.compareAPPversion("2.1.4", mSession.getNASAppVersion()) >= 0) {
				arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTableForStation214(mActivity, mSession, videoEntry);
			}else{
				arrayChoiceList = MiniPlayerPlayBackUtil.getVideoResolutionTable(mActivity, mSession, videoEntry);
			}
		}else{
			arrayChoiceList = new ArrayList<>();
			HashMap<String, Object> map = new HashMap<>();
			map.put("item_master_info", mActivity.getString(R.string.str_origin_file_quality));
			arrayChoiceList.add(map);
		}
		DebugLog.log("[QNAP]---generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());

		if(arrayChoiceList.size() > 0){
			mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
		}else{
			mQualityList = null;
			mQualityListIndex = 0;
		}

		// The first run after initArguments clears mClickFromBrowserPage without switching source,
		// and mIsInitArgument is cleared too. Later runs, after previous, next or
		// updateCurrentVideoEntry have cleared the browse flag, switch to the last quality entry
		// by calling changeVideoSource(length - 1).
		if(mQualityList != null){
			if(mClickFromBrowserPage){
				mClickFromBrowserPage = false;
			}else if(!mIsInitArgument){
				changeVideoSource(mQualityList.length - 1);
			}

			mIsInitArgument = false;
			// A single quality always selects index 0. Otherwise the preferred resolution for
			// mVideoInfo is looked up.
			if(mQualityList.length == 1){
				mQualityListIndex = 0;
			}else{
				mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mActivity, mVideoInfo, mQualityList);
			}
		}

		DebugLog.log("[QNAP]---generateVideoQuality mQualityListIndex:" + mQualityListIndex);
	}

	/**
	 * Copies title, image, MIME and duration from the current entry, then chooses mMediaUrl. Local
	 * entries from the download folder use their play URL. Everything else uses mVideoInfo's URL,
	 * and mMediaUrl keeps its old value when mVideoInfo is null.
	 */
	private void refreshVideoInfo(){
		DebugLog.log("[QNAP]---refreshVideoInfo");
		if(mCurrentVideoEntry != null){
			mMediaTitle = mCurrentVideoEntry.getFilename();
			mMediaPictureTitle = mCurrentVideoEntry.getPictureTitle();
			mMediaImageUrl = mCurrentVideoEntry.getImageUrl();
			mMediaMime = mCurrentVideoEntry.getMime();
			mLocalMediaDuration = !mCurrentVideoEntry.getDuration().equals("") ? Integer.parseInt(mCurrentVideoEntry.getDuration()) * 1000 : 0;
		}

		if (mIsFromQvideoDownloadFolder && mCurrentVideoEntry != null && mCurrentVideoEntry.isLocalFile()) {
			if(mCurrentVideoEntry != null){
				mMediaUrl = mCurrentVideoEntry.getPlayUrl();
			}
		} else {
			if (mVideoInfo != null) {
				mMediaUrl = mVideoInfo.getMediaURL();
				if(mMediaUrl.contains("https") || mMediaUrl.contains("127.0.0.1")){
					mMediaUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, mMediaUrl, mServerId);
					DebugLog.log("[QNAP]---refreshVideoInfo() ssl case:"+mMediaUrl);
				}
			}
		}

		DebugLog.log("[QNAP]---refreshVideoInfo mMediaUrl:" + mMediaUrl);
		DebugLog.log("[QNAP]---refreshVideoInfo mMediaMime:" + mMediaMime);
		DebugLog.log("[QNAP]---refreshVideoInfo mLocalMediaDuration:" + mLocalMediaDuration);
	}

	/**
	 * Runs the playback process stored for this quality index, with stream processing disabled,
	 * and adopts its VideoInfo, passing it to the mini player. With no process at that index,
	 * mVideoInfo is left unchanged.
	 */
	private void changeVideoSource(int index){
		DebugLog.log("[QNAP]---changeVideoSource index:" + index);
		VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(index);
		if(videoProcess != null){
			DebugLog.log("[QNAP]---videoProcess is not null");
			videoProcess.enableStreamProcess(false);
			videoProcess.process();
			mVideoInfo = videoProcess.getVideoInfo();
			if(mMiniPlayerFragment != null){
				mMiniPlayerFragment.setVideoInfo(mVideoInfo);
			}
		}else{
			DebugLog.log("[QNAP]---videoProcess is null");
		}
	}

	/**
	 * Same steps as changeVideoSource, for the last quality entry: with 3 qualities, it uses the
	 * process at index 2.
	 */
	public void changeVideoSourceToOriginalFile(){
		DebugLog.log("[QNAP]---changeVideoSourceToOriginalFile");
		if(mQualityList == null || mQualityList.length <= 0){
			return;
		}
		VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(mQualityList.length - 1);
		if(videoProcess != null){
			DebugLog.log("[QNAP]---videoProcess is not null");
			videoProcess.enableStreamProcess(false);
			videoProcess.process();
			mVideoInfo = videoProcess.getVideoInfo();
			if(mMiniPlayerFragment != null){
				mMiniPlayerFragment.setVideoInfo(mVideoInfo);
			}
		}else{
			DebugLog.log("[QNAP]---videoProcess is null");
		}
	}

	/**
	 * Replaces only the receiver's now-playing item, built from the current entry, mMediaUrl and
	 * mVideoInfo, instead of reloading the queue. The media duration is then set from
	 * mLocalMediaDuration. playSelectStreamingItem calls this after a quality change produces a
	 * new URL.
	 */
	private void refreshChromecastContent() {
		DebugLog.log("[QNAP]---refreshChromecastContent");
		CastMediaItem castMediaItem = null;
		String playUrl = "";

		if(mServer != null){
            // The item carries the server's cuid and MAC, the encoded Android id and the session
            // user name. When there is no server, all but the Android id are empty.
            castMediaItem = new CastMediaItem(mServer.getCuid(), mServer.getMAC0(), QCA_AnalyticsHelper.getEncodeAndroidId(mActivity), mSession.getUsername());
        } else{
            castMediaItem = new CastMediaItem("", "", QCA_AnalyticsHelper.getEncodeAndroidId(mActivity), "");
        }
		castMediaItem.setFileID(mCurrentVideoEntry.getMediaId());
		castMediaItem.setTitle(mMediaPictureTitle);
		castMediaItem.setMimeaType(mMediaMime);

		// A missing image URL for a remote entry is generated from the session and written back
		// into the entry, so later builds reuse it.
		if(mCurrentVideoEntry != null && mCurrentVideoEntry.getImageUrl() != null){
			if(mCurrentVideoEntry.getImageUrl().isEmpty() && !mCurrentVideoEntry.isLocalFile()){
				mCurrentVideoEntry.setImageUrl(Utils.getVideoImageUrl(mSession, mCurrentVideoEntry));
			}
			castMediaItem.setImageUrl(mCurrentVideoEntry.getImageUrl());
		}

		if(!mCurrentVideoEntry.isLocalFile()){
			// Unlike buildChromecastContent, custom JSON data is added here only for remote
			// entries.
			Utils.convertVideoToJson(castMediaItem.getCustomData(), mCurrentVideoEntry, mServer);
		}

		if (mIsFromQvideoDownloadFolder && mCurrentVideoEntry != null && mCurrentVideoEntry.isLocalFile()) {
			playUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, mMediaUrl, mServerId);
			DebugLog.log("[QNAP]---refreshChromecastContent local chromecastUrl:" + playUrl);
			castMediaItem.setFileUrl(playUrl);
		} else {
			if (mVideoInfo != null) {
				playUrl = mVideoInfo.getMediaURL();
				DebugLog.log("[QNAP]---refreshChromecastContent() streaming chromecastUrl:" + playUrl);
				// For https or loopback URLs, both the image URL and the media URL go through the
				// transfer HTTP server.
				if (playUrl.contains("https") || playUrl.contains("127.0.0.1")) {
					castMediaItem.setImageUrl(CommonResource.getUrlFromTransferHttpServer(mActivity, mCurrentVideoEntry.getImageUrl(), mServerId));
					playUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, playUrl, mServerId);
					DebugLog.log("[QNAP]---refreshChromecastContent() ssl case:" + playUrl);
				}
				castMediaItem.setFileUrl(playUrl);
			}
		}

		//update
		mCastManager.updateNowPlayingItem(castMediaItem, new CastOperationResultCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				DebugLog.log("[QNAP]---refreshChromecastContent() updateNowPlayingItem:" + isSuccess);
			}
		});
		mCastManager.setMediaDuration(mLocalMediaDuration);
	}

	/**
	 * Builds one queue item per entry using the "default" play URL from convertPlayUrl, not
	 * mVideoInfo, so every queued entry starts at that URL. A null entry yields a null item, which
	 * callers still add to the list.
	 */
	private CastMediaItem buildChromecastContent(VideoEntry videoEntry){
		DebugLog.log("[QNAP]---buildChromecastContent");
		CastMediaItem castMediaItem = null;
		if(videoEntry != null){
			String playUrl = "";
			// Without a session or a session server, playUrl stays empty, so a non-local entry
			// gets an empty file URL.
			if (mSession != null && mSession.getServer() != null) {
				playUrl = VideoPlayBackUtil.convertPlayUrl(mSession, videoEntry, "default",false);
			}

			if(mServer != null){
				castMediaItem = new CastMediaItem(mServer.getCuid(), mServer.getMAC0(), QCA_AnalyticsHelper.getEncodeAndroidId(mActivity), mSession.getUsername());
			}else {
				castMediaItem = new CastMediaItem("", "", QCA_AnalyticsHelper.getEncodeAndroidId(mActivity), "");
			}
			castMediaItem.setFileID(videoEntry.getMediaId());
			castMediaItem.setTitle(videoEntry.getPictureTitle());
			castMediaItem.setMimeaType(videoEntry.getMime());

			if(videoEntry.getImageUrl() != null){
				if(videoEntry.getImageUrl().isEmpty() && !videoEntry.isLocalFile()){
					videoEntry.setImageUrl(Utils.getVideoImageUrl(mSession, videoEntry));
				}else if(videoEntry.isLocalFile()){
					String thumbPath = CommonResource.getThumbnailPathForLocalFile(mActivity, videoEntry.getPlayUrl());
					DebugLog.log("buildChromecastContent local thumb:" + thumbPath);
					if(thumbPath != null && !thumbPath.isEmpty()) {
						videoEntry.setImageUrl(CommonResource.getUrlFromTransferHttpServer(mActivity, thumbPath, mServerId));
					}
				}
				castMediaItem.setImageUrl(videoEntry.getImageUrl());
			}
			Utils.convertVideoToJson(castMediaItem.getCustomData(), videoEntry, mServer);

			if (mIsFromQvideoDownloadFolder && videoEntry.isLocalFile()) {
				playUrl = videoEntry.getPlayUrl();
				String chromecastUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, playUrl, mServerId);
				DebugLog.log("[QNAP]---buildChromecastContent local chromecastUrl:" + chromecastUrl);
				castMediaItem.setFileUrl(chromecastUrl);
			} else {
				DebugLog.log("[QNAP]---buildChromecastContent() streaming chromecastUrl:" + playUrl);
				if(playUrl.contains("https") || playUrl.contains("127.0.0.1")){
					castMediaItem.setImageUrl(CommonResource.getUrlFromTransferHttpServer(mActivity, videoEntry.getImageUrl(), mServerId));
					playUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, playUrl, mServerId);
					DebugLog.log("[QNAP]---buildChromecastContent() ssl case:"+playUrl);
				}
				castMediaItem.setFileUrl(playUrl);
			}
		}

		return castMediaItem;
	}

	/**
	 * Drops pending delayed advance messages so that no later handler message starts the next
	 * entry.
	 */
	public void deinitStatus(){
		castActionHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * After an end or failure, the whole queue is rebuilt and reloaded at mSelectIndex and the
	 * refresh timer is restarted. Otherwise the receiver just resumes. multiZoneStatus becomes
	 * MultiZonePlay only in the reload branch.
	 */
	@Override
	public void play() {
		DebugLog.log("[QNAP]---play");
		if(mEndReached){
			CommonResource.showCustomProgressDialog(mActivity, true, null);
			multiZoneStatus = MultiZonePlay;
			mEndReached = false;

			if(mChromecastPlayList != null && mChromecastPlayList.size() > 0){
				ArrayList<CastMediaItem> castDataList = new ArrayList<CastMediaItem>();
				for(VideoEntry videoEntry : mChromecastPlayList){
					CastMediaItem castMediaItem = buildChromecastContent(videoEntry);
					castDataList.add(castMediaItem);
				}
				mCastManager.setPlayMediaContentList(castDataList);

				mCastManager.loadMedia(true, mSelectIndex, 0, 1, new CastOperationResultCallback() {
					@Override
					public void onResult(boolean isSuccess) {
						if(!isSuccess){
							DebugToast.show(mActivity, "play() loadMedia failed!", Toast.LENGTH_SHORT);
							mMiniPlayerFragment.menuClosePlayer();
							CommonResource.showCustomProgressDialog(mActivity, false, null);
						}else{
							getNowPlayingIndexUpdateUI();
						}
					}
				});
			}
			mCastManager.startRefreshTimer();
		}else{
			DebugLog.log("[QNAP]---getPlayerState():"+mCastManager.getPlayerState());
			DebugLog.log("[QNAP]---play canPlayVideo:" + canPlayVideo);
			mCastManager.play();
		}
	}

	@Override
	public void pause() {
		DebugLog.log("[QNAP]---pause");
		multiZoneStatus = MultiZonePause;
		mCastManager.pause();
	}

	@Override
	public void seek(long pos) {
		// The refresh timer is cancelled so polling does not move the seek bar during the seek.
		// When the metadata callback sees the receiver playing again, it restarts the timer and
		// hides the progress dialog.
		DebugLog.log("[QNAP]---seek");
		CommonResource.showCustomProgressDialog(mActivity, true, null);
		mCastManager.cancelRefreshTimer();
		mCastManager.seek(pos);
	}

	@Override
	public void reset() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void previous() {
		// Setting mIsFromStart makes the step start the new entry from time 0.
		DebugLog.log("[QNAP]---previous()");
		mIsFromStart = true;
		showPreviousVideo();
	}

	@Override
	public void next() {
		DebugLog.log("[QNAP]---next()");
		mIsFromStart = true;
		showNextVideo(true);
	}

	@Override
	public void changeVolume(int value) {
		// The value is forwarded unchanged. The new level comes back through onVolumeChanged,
		// which updates mVolumeValue and the fragment.
		mCastManager.setVolume(value);
	}

	/**
	 * The receiver steps back first. Only on success is the new index read from the receiver, the
	 * entry updated and startPlayContent(false) run, so no second load is sent. On failure, local
	 * state is left as it was.
	 */
	private void showPreviousVideo(){
		DebugLog.log("[QNAP]---showPreviousVideo");
		clearPreviousMediaUrl();

		if(mChromecastPlayList.size() == 0) {
			DebugLog.log("[QNAP]---no playlist item");
			return;
		}
		mCastManager.previous(new CastOperationResultCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if(isSuccess){
					mClickFromBrowserPage = false;
					mPrevVideoEntry = mCurrentVideoEntry;
					mSelectIndex = mCastManager.getNowPlayingCastItemIndex();
					DebugLog.log("[QNAP]---showPreviousVideo mSelectIndex:" + mSelectIndex);

					mCurrentVideoEntry = mChromecastPlayList.get(mSelectIndex);
					mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
					startPlayContent(false);
				}
			}
		});
	}

	/**
	 * Chooses the start time and loads the queue at mSelectIndex. Milliseconds become whole
	 * seconds by integer division: 90500 gives 90. With isFromStart the time is 0 and the
	 * fragment's position is reset too. In player mode 5 nothing is loaded.
	 */
	private void loadMediaToChromecast(boolean isFromStart, final long chromecastPlayTime){
		DebugLog.log("[QNAP]---(Robin-0509)"+"loadMediaToChromecast() videoPlayTime:" + chromecastPlayTime);
		long startPlayTime = 0;
		if(isFromStart){
			startPlayTime = 0;
			if(isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.updateMultiZonePlayTime(0);
			}else if(isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.updateMultiZonePlayTime(0);
			}
		}else{
			startPlayTime = chromecastPlayTime;
		}
		DebugLog.log("[QNAP]---(Robin-0509)"+"loadMediaToChromecast() startPlayTime:" + startPlayTime);

		if(mMiniPlayerFragment.mPlayMode != 5){
			mCastManager.loadMedia(true, mSelectIndex, startPlayTime/1000, 1, new CastOperationResultCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if(!isSuccess){
						DebugToast.show(mActivity, "loadMediaToChromecast loadMedia failed!", Toast.LENGTH_SHORT);
						mMiniPlayerFragment.menuClosePlayer();
						CommonResource.showCustomProgressDialog(mActivity, false, null);
					}else{
						getNowPlayingIndexUpdateUI();
					}
				}
			});
		}
	}

	/**
	 * With true, the receiver is asked to advance and local state follows only on success. With
	 * false, the receiver is not contacted and its current index is read back directly;
	 * castActionHandler uses this form after an end or failure. An empty playlist returns before
	 * either path.
	 */
	public void showNextVideo(boolean disconnectAirPlay){
		DebugLog.log("[QNAP]---showNextVideo");
		clearPreviousMediaUrl();

		if(mChromecastPlayList.size() == 0) {
			DebugLog.log("[QNAP]---no playlist item");
			return;
		}

		if(disconnectAirPlay){
			mCastManager.next(new CastOperationResultCallback() {
				@Override
				public void onResult(boolean isSuccess) {
					if(isSuccess){
						nextVideoResult();
					}
				}
			});
		}else{
			nextVideoResult();
		}
	}

	/**
	 * At the last entry, the method returns after setting mPrevVideoEntry and leaves the selection
	 * unchanged: with 4 entries and mSelectIndex 3, nothing advances. Otherwise the index comes
	 * from the receiver, not from mSelectIndex + 1.
	 */
	private void nextVideoResult(){
		mPrevVideoEntry = mCurrentVideoEntry;
		if(mChromecastPlayList.size() > 0 && mSelectIndex == mChromecastPlayList.size() - 1) {
			DebugLog.log("[QNAP]---playlist end");
			return;
		}
		mClickFromBrowserPage = false;
		mSelectIndex = mCastManager.getNowPlayingCastItemIndex();
		DebugLog.log("[QNAP]---showNextVideo mSelectIndex:" + mSelectIndex);
		mCurrentVideoEntry = mChromecastPlayList.get(mSelectIndex);
		mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
		startPlayContent(false);
	}

	public void changeVideoStartAction(boolean isFromStart){
		mIsFromStart = isFromStart;
	}

	/**
	 * Clears the manager's media state and stops polling. playSelectStreamingItem calls this
	 * before replacing the now-playing item.
	 */
	public void resetTimerAndStatus(){
		mCastManager.clearMediaState();
		mCastManager.cancelRefreshTimer();
	}

	/**
	 * Ends the local display of the remote video and zeroes its position. mEndReached then makes
	 * the next play() reload the queue instead of resuming.
	 */
	private void resetPlayerStatus(){
		DebugLog.log("[QNAP]---resetPlayerStatus()");
		mPlaybackState = 1;
		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			mVLCPlayerFragment.videoOut();
			mVLCPlayerFragment.updateMultiZonePlayTime(0);
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			mNativePlayerFragment.videoOut();
			mNativePlayerFragment.updateMultiZonePlayTime(0);
		}
		mCastManager.cancelRefreshTimer();
		mEndReached = true;
	}

	@Override
	public ArrayList<VideoEntry> getPlayList() {
		return mChromecastPlayList;
	}

	@Override
	public int getCurrentPlayIndex() {
		return mSelectIndex;
	}

	/**
	 * Returns the active fragment's position, or 0 when neither fragment is active.
	 */
	@Override
	public long getCurrentPlayTime() {
		long currentTime = 0;
		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			currentTime = mVLCPlayerFragment.getPlayTime();
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			currentTime = mNativePlayerFragment.getPlayTime();
		}
		return currentTime;
	}

	@Override
	public int getPlayBackStatus() {
		return mPlaybackState;
	}

	public void updatePlayIndex(int index){
		mSelectIndex = index;
	}

	public void updatePlayerInfo(){
		DebugLog.log("[QNAP]---updatePlayerInfo");
		if(mVideoPlayerStatusListener != null){
			mVideoPlayerStatusListener.updatePlayListStatus();
		}
	}

	/**
	 * mSelectIndex must be within the playlist, because it is used directly as a get() position.
	 * The content type follows the selected entry, and clearing mClickFromBrowserPage makes the
	 * next generateVideoQuality switch to the last quality entry.
	 */
	public void updateCurrentVideoEntry(){
		DebugLog.log("[QNAP]---updateCurrentVideoEntry mSelectIndex:"+mSelectIndex);
		DebugLog.log("[QNAP]---updateCurrentVideoEntry mChromecastPlayList size:"+mChromecastPlayList.size());
		if(mChromecastPlayList.size() > 0){
			mCurrentVideoEntry = mChromecastPlayList.get(mSelectIndex);
			mMiniPlayerFragment.setVideoEntry(mCurrentVideoEntry);
			DebugLog.log("[QNAP]---updateCurrentVideoEntry file name:" + mCurrentVideoEntry.getFilename());
			DebugLog.log("[QNAP]---updateCurrentVideoEntry mime:" + mCurrentVideoEntry.getMime());
			if(mCurrentVideoEntry != null){
				if (mCurrentVideoEntry.isLocalFile()) {
					mContentType = 1;
				} else {
					mContentType = 0;
				}
			}
		}
		mClickFromBrowserPage = false;
	}

	/**
	 * contentChangeValue keeps the last value passed to onRemoteMediaPlayerMetadataUpdated, and
	 * onMediaPlayEnd reads it to decide whether to schedule an advance.
	 */
	public class VideoChromecastListener extends MediaCastListenerImpl {
		private int contentChangeValue = 0;

		@Override
		public void onRemoteMediaInvoke() {
			DebugLog.log("[QNAP]---onRemoteMediaInvoke()");

			// With main page player mode 0 and no player activity mode, remote invocations are
			// ignored.
			if(CommonResource.MAIN_PAGE_PLAYER_MODE == 0 && !CommonResource.IS_PLAYER_ACTIVITY_MODE){
				DebugLog.log("[QNAP]---onRemoteMediaInvoke() NO_MINI_PLAYER_MODE return");
				return;
			}

			// A remote invocation resumes from the local position instead of time 0.
			mIsFromStart = false;
			if(mHandlerCallback != null){
				Message msg = Message.obtain();
				msg.what = HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE;
				mHandlerCallback.sendMessage(msg);
			}
		}

		@Override
		public void onDeviceConnected(CastDevice castDevice) {
			DebugLog.log("[QNAP]---onDeviceConnected()");

			if(CommonResource.MAIN_PAGE_PLAYER_MODE == 0 && !CommonResource.IS_PLAYER_ACTIVITY_MODE){
				DebugLog.log("[QNAP]---onChromecastInvoke() listener has been remove.");
				return;
			}
			DebugLog.log("[QNAP]---==============================ChromecastController() onDeviceConnected  controller this:"+ChromecastController.this);

			// The progress dialog is shown before the handler is told, and the caller's handling
			// of CHROMECAST_DEVICE_CONNECTED is expected to continue the load. If mHandlerCallback
			// is null, the dialog stays up.
			CommonResource.showCustomProgressDialog(mActivity, true, null);

			if(mHandlerCallback != null){
				Message msg = Message.obtain();
				msg.what = HandlerCallbackDefineValue.CHROMECAST_DEVICE_CONNECTED;
				mHandlerCallback.sendMessage(msg);
			}else{
				DebugLog.log("[QNAP]---ChromecastController() mHandlerCallback is null");
			}
		}

		/**
		 * The disconnect event is always posted on EventBus, reusing the same PostMessageEvent
		 * object. Without a mini player or player activity, the multi-zone output is reset to mode
		 * 0 with its menu enabled. Otherwise the progress dialog is shown and the caller's handler
		 * is told.
		 */
		@Override
		public void onDeviceDisconnected() {
			DebugLog.log("[QNAP]---onDeviceDisconnected()");
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.showControlBarLayout(false);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.showControlBarLayout(false);
			}

			mPostMessageEvent.setChromecastDisConnected(true);
			EventBus.getDefault().post(mPostMessageEvent);
			if(CommonResource.MAIN_PAGE_PLAYER_MODE == 0 && !CommonResource.IS_PLAYER_ACTIVITY_MODE){
				mMultiZoneManager.setCanShowDeviceOutputMenu(true);
				mMultiZoneManager.setRenderDeviceOutputMode(0);
			}else{
				CommonResource.showCustomProgressDialog(mActivity, true, null);
				if(mHandlerCallback != null){
					Message msg = Message.obtain();
					msg.what = HandlerCallbackDefineValue.CHROMECAST_DEVICE_DISCONNECTED;
					mHandlerCallback.sendMessage(msg);
				}
			}
		}

		/**
		 * Position 0 while the receiver is neither buffering nor idle counts as the end:
		 * mEndReached is set and the fragment gets state 1 and then 3. Any non-zero position
		 * clears the flag. The position is always stored and forwarded.
		 */
		@Override
		public void updateSeekbar(int position, int duration) {
			if(position == 0){
				if(mCastManager.getPlayerState() != ChromeCastManager.PLAYER_STATE_BUFFERING &&
					mCastManager.getPlayerState() != ChromeCastManager.PLAYER_STATE_IDLE) {
					mEndReached = true;
					if (isUseVLCPlayer() && mVLCPlayerFragment != null){
						mVLCPlayerFragment.setPlayerState(1);
						mVLCPlayerFragment.setPlayerState(3);
					}else if (isUseNativePlayer() && mNativePlayerFragment != null){
						mNativePlayerFragment.setPlayerState(1);
						mNativePlayerFragment.setPlayerState(3);
					}
				}
			} else {
				mEndReached = false;
			}

			mChromecastSeekBarPos = position;
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.updateMultiZonePlayTime(position);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.updateMultiZonePlayTime(position);
			}
		}

		@Override
		public void updateMediaStatus(int status) {
			mPlaybackState = status;
			mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
		}

		/**
		 * Updates the status display. If the mini player is paused, only the progress dialog is
		 * hidden. Otherwise a toast is shown, message 7 is scheduled on castActionHandler after 3
		 * seconds to advance or minimize, and the local player is reset and flagged in its cast
		 * UI.
		 */
		@Override
		public void onFailed(String resourceId, int statusCode, int operation) {
			DebugLog.log("[QNAP]---onFailed() operation:" + operation);
			mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
			if(MiniPlayerFragment.enterOnPause){
				DebugLog.log("[QNAP]---onFailed() on pause status");
				CommonResource.showCustomProgressDialog(mActivity, false, null);
				return;
			}
			CommonResource.showCustomProgressDialog(mActivity, false, null);
			Toast.makeText(mActivity, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
			Message msg = Message.obtain();
			msg.what = 7;
			castActionHandler.sendMessageDelayed(msg, 3000L);

			resetPlayerStatus();
			if(isUseVLCPlayer() && mVLCPlayerFragment != null) {
				mVLCPlayerFragment.updateChromecastUIStatus(true);
			}else if(isUseNativePlayer() && mNativePlayerFragment != null) {
				mNativePlayerFragment.updateChromecastUIStatus(true);
			}
		}

		/**
		 * When the last metadata change was 1 or 3, the end is ignored. Otherwise message 6 is
		 * scheduled 3 seconds later and the end state is recorded, so play() will reload.
		 */
		@Override
		public void onMediaPlayEnd() {
			DebugLog.log("[QNAP]---onMediaPlayEnd()");
			CommonResource.showCustomProgressDialog(mActivity, false, null);
			if(contentChangeValue == 1 || contentChangeValue == 3) {
				DebugLog.log("[QNAP]---onMediaPlayEnd() not my device");
			}else{
				Message msg = Message.obtain();
				msg.what = 6;
				castActionHandler.sendMessageDelayed(msg, 3000L);
				mPlaybackState = 1;
				mEndReached = true;
				resetPlayerStatus();
			}
		}

		@Override
		public void onVolumeChanged(double value) {
			// The receiver volume is scaled by 100 and truncated: 0.5 gives 50.
			mVolumeValue = (int) (value * 100);

			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				DebugLog.log("[QNAP]---onVolumeChanged() volume:"+mVolumeValue);
				mVLCPlayerFragment.setVolumeSeekBarValue(mVolumeValue);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				DebugLog.log("[QNAP]---onVolumeChanged() volume:"+mVolumeValue);
				mNativePlayerFragment.setVolumeSeekBarValue(mVolumeValue);
			}
		}

		@Override
		public void onRemoteMediaPlayerMetadataUpdated(int contentChange) {
			DebugLog.log("[QNAP]---onRemoteMediaPlayerMetadataUpdated() contentChange:"+contentChange);
			contentChangeValue = contentChange;
			// Values 1 and 3 return early. When main page player mode is 0 nothing happens;
			// otherwise, if the receiver is not idle, the local player is reset and flagged. Value
			// 2 returns early after restoring the playing state and timer unless multiZoneStatus
			// is MultiZoneStop.
			switch (contentChangeValue) {
				case 1:
				case 3:
					if(CommonResource.MAIN_PAGE_PLAYER_MODE == 0){
						DebugLog.log("[QNAP]---No video playing on my device");
						return;
					}
					if(mCastManager.getPlayerState() != ChromeCastManager.PLAYER_STATE_IDLE){
						resetPlayerStatus();
						if(isUseVLCPlayer() && mVLCPlayerFragment != null) {
							mVLCPlayerFragment.updateChromecastUIStatus(true);
						}else if(isUseNativePlayer() && mNativePlayerFragment != null) {
							mNativePlayerFragment.updateChromecastUIStatus(true);
						}
						CommonResource.showCustomProgressDialog(mActivity, false, null);
					}
					return;

				case 2:
					if(multiZoneStatus == MultiZoneStop){
						return;
					}
					setPlaybackStatus(PLAYER_STATE_PLAYING);
					mCastManager.startRefreshTimer();
					// The index is synced only while playback has not ended, so an ended list does
					// not select an entry again.
					if(!mEndReached){
						getNowPlayingIndexUpdateUI();
					}
					CommonResource.showCustomProgressDialog(mActivity, false, null);
					return;
			}

			// Any other value falls through to here: a playing receiver restarts polling and hides
			// the dialog, stop or pause hides it too, and the fragment buttons follow the receiver
			// state.
			if(mCastManager.getPlayerState() == ChromeCastManager.PLAYER_STATE_PLAYING){
				DebugLog.log("[QNAP]---onRemoteMediaPlayerMetadataUpdated() dismiss dialog");
				mCastManager.startRefreshTimer();
				setPlaybackStatus(PLAYER_STATE_PLAYING);
				CommonResource.showCustomProgressDialog(mActivity, false, null);
			}

			if(multiZoneStatus == MultiZoneStop || multiZoneStatus == MultiZonePause){
				CommonResource.showCustomProgressDialog(mActivity, false, null);
			}

			updatePlayerButtonStatus(mCastManager.getPlayerState());
		}

		@Override
		public void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
			DebugLog.log("[QNAP]---onRemoteMediaPlayerStatusUpdated() mediaStatus:"+mediaStatus);
		}
	}

	// Moves on to the next playlist item after playback ends or fails, or minimizes the player at the end of the list
	private Handler castActionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case 6:
				case 7:
					// Messages 6 and 7 are handled the same way. With no entries or at the last
					// index, the player is minimized only in main page modes 1 and 2. Otherwise
					// the next entry starts from 0 without another receiver call: with 5 entries
					// and index 4, the player minimizes.
					if(mChromecastPlayList == null || mChromecastPlayList.size() == 0 || mSelectIndex == mChromecastPlayList.size() - 1) {
						if(CommonResource.MAIN_PAGE_PLAYER_MODE == 2 || CommonResource.MAIN_PAGE_PLAYER_MODE == 1) {
							mCallbacks.onPlayerMinimized();
						}
					}else{
						mIsFromStart = true;
						showNextVideo(false);
					}
					break;
			}
			return true;
		}
	});

	@Override
	public void onSelectQualityItem(final int index, final long playTime) {
		DebugLog.log("[QNAP]---onSelectQualityItem CHROMOCAST mode:" + index);
		mQualityListIndex = index;
		CommonResource.showCustomProgressDialog(mActivity, true, null);
		VideoPlaybackProcess videoProcess = MiniPlayerPlayBackUtil.getVideoPlaybackProcessMap().get(index);
		if (videoProcess != null && null != mCurrentVideoEntry && !mCurrentVideoEntry.isLocalFile() && videoProcess.getVideoInfo().isRealTimeTranscode()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (null == mVideoStationAPI){
						mVideoStationAPI = CommonResource.getVideoStationAPI();
					}
					boolean isValid = true;
					// The station info is fetched only when compareAPPversion("5.5.3", station app
					// version) returns zero or more. If it is fetched and its MSP licence is not
					// 1, the selection is refused. A missing API or missing info allows it.
					if (null != mVideoStationAPI && QCL_FirmwareParserUtil.compareAPPversion("5.5.3", mVideoStationAPI.getAppVersion()) >= 0){
						VSStationInfo stationInfo = mVideoStationAPI.getStationInfo(new QtsHttpCancelController());
						if (stationInfo!=null && stationInfo.getMSP_license()!=1){
							isValid = false;
						}
					}
					if (isValid){
						playSelectStreamingItem(index, playTime);
					}else{
						// On refusal, the fragment's quality is reset to its previous choice, the
						// dialog is hidden and the transcoding message is shown.
						if (isUseVLCPlayer() && mVLCPlayerFragment != null) {
							mVLCPlayerFragment.resetQualityToLastSelectValue();
						} else if (isUseNativePlayer() && mNativePlayerFragment != null) {
							mNativePlayerFragment.resetQualityToLastSelectValue();
						}
						CommonResource.showCustomProgressDialog(mActivity, false, null);
						QBU_DialogManagerV2.showMessageDialog(mActivity, "", mActivity.getResources().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station));
					}
				}
			}).start();
		} else {
			playSelectStreamingItem(index, playTime);
		}
	}

	/**
	 * Switches to the chosen quality and derives its URL. If mVideoInfo is still null afterwards,
	 * the dialog is hidden and nothing else changes.
	 */
	private void playSelectStreamingItem(int index, long playTime){
		changeVideoSource(index);
		if(mVideoInfo == null){
			CommonResource.showCustomProgressDialog(mActivity, false, null);
			return;
		}

		String location = mVideoInfo.getMediaURL();
		DebugLog.log("[QNAP]---onSelectQualityItem CHROMOCAST location:" + location);

		// A seek offset in whole seconds is appended for real-time transcoding that needs it:
		// playTime 65400 adds "&ss=65".
		if (mVideoInfo.isRealTimeTranscode() && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
			location += "&ss=" + (int) (playTime / 1000);
		}

		// Only URLs that start with "https" are rewritten here, unlike the contains checks in the
		// other URL builders.
		if(location != null && !location.isEmpty() && location.startsWith("https")){
			DebugLog.log("[QNAP]---1. playUrl: "+location);
			location = CommonResource.getUrlFromTransferHttpServer(mActivity, location, mServerId);
			DebugLog.log("[QNAP]---2. playUrl: "+location);
		}
		mMediaUrl = location;
		DebugLog.log("[QNAP]---onSelectQualityItem() mMediaPreviousUrl:"+mMediaPreviousUrl);
		DebugLog.log("[QNAP]---onSelectQualityItem() location:"+location);
		// With one quality, or the same URL as before, the selection only records the URL and
		// hides the dialog. A different URL resets polling, replaces the receiver's now-playing
		// item and moves the local fragment to the new location at playTime.
		if(mQualityList == null || mQualityList.length == 1){
			mMediaPreviousUrl = location;
			CommonResource.showCustomProgressDialog(mActivity, false, null);
		}else if(!mMediaPreviousUrl.equals(location)){
			mMediaPreviousUrl = location;
			resetTimerAndStatus();
			refreshChromecastContent();
			DebugLog.log("[QNAP]---startPlayContent chromecast length:" + getVideoDuration());
			DebugLog.log("[QNAP]---startPlayContent chromecast playTime:" + playTime);
			DebugLog.log("[QNAP]---startPlayContent chromecast mMediaTitle:" + mMediaTitle);
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.showControlBarLayout(true);
				mVLCPlayerFragment.changeLocation(location, playTime, true);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.showControlBarLayout(true);
				mNativePlayerFragment.changeLocation(location, playTime, true);
			}
		} else {
			mMediaPreviousUrl = location;
			CommonResource.showCustomProgressDialog(mActivity, false, null);
		}
	}

	/**
	 * Returns true at the first entry whose MIME type CastUtils supports. An empty list returns
	 * false.
	 */
	public boolean checkAtLeastOneFormatPass(ArrayList<VideoEntry> mPlaylist) {
		for (VideoEntry entry : mPlaylist) {
			String type = entry.getMime();
			if (CastUtils.isSupportFormat(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pauses the local fragment and shows a dialog that cannot be cancelled. Continue only
	 * dismisses it; switching to streaming also disconnects the cast manager. The message text
	 * depends on whether the list came from the download folder.
	 */
	public void showChromecastNotSupportMessage(final Activity activity) {
		DebugLog.log("[QNAP]---showChromecastNotSupportMessage()");
		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			mVLCPlayerFragment.showControlBarLayout(true);
			mVLCPlayerFragment.pause();
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			mNativePlayerFragment.showControlBarLayout(true);
			mNativePlayerFragment.pause();
		}

		String message;
		if (mIsFromQvideoDownloadFolder) {
			message = activity.getResources().getString(R.string.check_chromecast_format_message_for_localfolder);
		} else {
			message = activity.getResources().getString(R.string.check_chromecast_format_message);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.check_chromecast_format_waring);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.check_chromecast_continue_play, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mCastManager.disconnect();
					}
				})
				.show();
	}

	/**
	 * Empties the local playlist, resets status, forgets the current entry and blanks the active
	 * fragment with an empty location. The receiver queue is not touched here.
	 */
	@Override
	public void clearPlaylist() {
		mChromecastPlayList.clear();
		mPlaybackState = 1;
		mCurrentVideoEntry = null;
		if (isUseVLCPlayer() && mVLCPlayerFragment != null){
			mVLCPlayerFragment.playLocation("", "", null, 0, null);
		}else if (isUseNativePlayer() && mNativePlayerFragment != null){
			mNativePlayerFragment.playLocation("", "", null, 0, null);
		}
	}

	public int getChromecastSeekBarPos() {
		return mChromecastSeekBarPos;
	}

	/**
	 * Receiver states 3 and 2 are copied to the fragment as the same values, and other states are
	 * ignored. For state 2, a list started through addPlayListItems is paused right away, the flag
	 * is cleared so this happens only once, and the fragment is set to 3.
	 */
	private void updatePlayerButtonStatus(int playerState){
		if(playerState == 3){
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.setPlayerState(3);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.setPlayerState(3);
			}
		}else if(playerState == 2){
			if (isUseVLCPlayer() && mVLCPlayerFragment != null){
				mVLCPlayerFragment.setPlayerState(2);
			}else if (isUseNativePlayer() && mNativePlayerFragment != null){
				mNativePlayerFragment.setPlayerState(2);
			}

			if(mMiniPlayerFragment.mIsStartAddPlaylist){
				mMiniPlayerFragment.mIsStartAddPlaylist = false;
				pause();
				if (isUseVLCPlayer() && mVLCPlayerFragment != null){
					mVLCPlayerFragment.setPlayerState(3);
				}else if (isUseNativePlayer() && mNativePlayerFragment != null){
					mNativePlayerFragment.setPlayerState(3);
				}
			}
		}
	}

	/**
	 * Reads the receiver's current index. Unless it is -1, the selection, entry and playlist UI
	 * are updated and startPlayContent(false) refreshes local state without loading the queue
	 * again.
	 */
	private void getNowPlayingIndexUpdateUI(){
		if(mCastManager != null){
			int tempIndex = mCastManager.getNowPlayingCastItemIndex();
			if(tempIndex != -1){
				updatePlayIndex(tempIndex);
				updateCurrentVideoEntry();
				updatePlayerInfo();
				startPlayContent(false);
			}
		}
	}

	/**
	 * An empty previous URL makes the next playSelectStreamingItem treat any URL as new, which is
	 * why next, previous, jump and initArguments call this.
	 */
	private void clearPreviousMediaUrl(){
		mMediaPreviousUrl = "";
	}
}
