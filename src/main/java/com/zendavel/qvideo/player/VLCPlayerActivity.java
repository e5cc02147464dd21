/*
 * Plays one video full screen, either locally through a hosted player fragment or on a connected
 * Cast receiver, and moves playback between the two when devices connect or disconnect. Callers
 * fill the static media fields with setVideoInfo before launch, or an ACTION_VIEW intent supplies
 * the URL. initMainFrameControl then runs setUpUrlContent to build the quality table and one
 * playback process per quality, hands the media item to the cast manager, and chooses streaming or
 * cast mode from the manager's connection state. The fragment reports user actions through the
 * IPlayerCallback methods, most of which act only in cast mode. The inner VideoChromecastListener,
 * registered between onResume and onPause, pushes receiver events back into the fragment.
 */
package com.zendavel.qvideo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.CastOperationResultCallback;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.DefaultPlayerPanel;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayerFragment;
import com.zendavel.qdk.qtshttp.qairplay.MediaItem;
import com.zendavel.qdk.qtshttp.qairplay.PlayItem;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.qairplay.QAirPlayController;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlaybackProcess;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the IPlayerCallback of the QnapPlayerFragment it hosts, so transport buttons,
 * end-of-video and quality changes from the fragment arrive here and are routed to the cast
 * manager or back to the fragment.
 */
public class VLCPlayerActivity extends BaseActivity implements IPlayerCallback {

	private static final int ACTION_RESULT_INIT_MULTI_ZONE = 0;
	private static final int STATUS_SUCCESS = 0;	

	private TextView mDeviceNameTextView = null;
	private ChromeCastManager mCastManager;
	private ActionBar mActionBar;
	
	private boolean mEnableChromecast = true;		
	private PlayItem mCurrentPlayItem;
	private Context mContext = null;
	private String mMediaTitle = "";
	/**
	 * Static so setVideoInfo can fill it before the activity exists. setUpUrlContent may overwrite
	 * it from an ACTION_VIEW intent, and onDestroy sets it to null.
	 */
	private static String mMediaUrl = "";
	private String mMediaImageUrl = "";
	private String mMediaMime = "";
	private String[] mQualityList = null;
	
	/**
	 * Receives the same URL as mMediaUrl in setVideoInfo, but onDestroy does not reset it, so it
	 * keeps the last value passed in.
	 */
	public static String nasStreamingUrl = "";
	
	/**
	 * These three statics are set together by setVideoInfo and nulled in onDestroy; mVideoInfo is
	 * also replaced by changeVideoSource each time a quality entry is selected.
	 */
	private static QCL_Session mSession;
	private static VideoInfo mVideoInfo;		
	private static VideoEntry videoEntry;
	
	public static final String ACTION_PLAY_LIST = "playItem";
    public static final String ACTION_PLAY_INDEX = "playIndex";
    public static final String ACTION_QUALITYLIST_INDEX = "qualityListIndex";
    public static final String ACTION_PLAY_SOURCE = "playSource";
	
	private boolean mIsFromQvideo = false;
	private boolean mIsFromQvideoDownloadFolder = false;
    /**
     * Position in mQualityList that the fragment starts on; stays 0 when the list has one entry or
     * was never built.
     */
    private int mQualityListIndex = 0;    
    private Thread progressThread;
    /**
     * True once cast playback has finished or been reset. play() then reloads the media from 0
     * instead of resuming, and sendMediaToChromecast starts one second earlier.
     */
    private boolean mEndReached = false;
    private ProgressDialog mProgressDialog;
    
    /**
     * Maps a quality-list position to the process that fetches that quality.
     * getVideoResolutionTable fills it with keys in the same order it appends list entries, and
     * changeVideoSource reads it.
     */
    private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
    
    /**
     * These values are compared with mCastManager.getPlayerState() and passed to the fragment's
     * setPlayerState, so they must match the numbering those use.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;
    /**
     * Written by resetPlayerStatus and by updateMediaStatus with the receiver's raw status.
     */
    private int mPlaybackState = PLAYER_STATE_IDLE;
    
    public enum PlaybackMode {
        STREAMING, CHROMOCAST, MULTIROOM_AIRPLAY, MULTIROOM_DLNA
    }
    
    /**
     * Only STREAMING and CHROMOCAST are assigned in this class. CHROMOCAST is set at startup when
     * a receiver is already connected or when media is sent, and STREAMING is restored on
     * disconnect.
     */
    private PlaybackMode mPlaybackMode = PlaybackMode.STREAMING;
    
    /**
     * Registered in onResume and removed in onPause, so receiver callbacks reach this activity
     * only while it is in the foreground.
     */
    private MediaCastListenerImpl mMediaCastListenerImpl = new VideoChromecastListener();    
    
    private PowerManager mPowerManager;
    private String mRemotedeviceName = "";
    
    /**
     * Sent to the cast manager with each media item; becomes CONTENT_TYPE_LOCAL_FILE only when the
     * intent marks the video as coming from the download folder.
     */
    private int mContentType = 0;
    final static int CONTENT_TYPE_STREAMING = 0;
    final static int CONTENT_TYPE_LOCAL_FILE = 1;
    /**
     * Taken from the intent; when true, setUpUrlContent disconnects at once, and the next
     * onDeviceDisconnected takes its else branch and leaves the UI alone.
     */
    private boolean mDisconnectChromecast = false;
    
    /**
     * Duration in milliseconds from getVideoDuration, passed to the cast manager alongside the
     * media item.
     */
    private long mLocalMediaDuration = 0;
    /**
     * Stays false until the first updateSeekbar callback, so play() ignores resume taps before the
     * receiver has reported any progress.
     */
    private boolean canPlayVideo = false;
    private String mCurrentPlmd5;
    /**
     * Volume on a 0 to 100 scale: at startup getDeviceVolume() is multiplied by 100 and truncated,
     * so 0.357 becomes 35.
     */
    private int mVolumeValue = 0;
    /**
     * Set when the user leaves with back or home, so onStop does not pause the receiver while the
     * activity is finishing.
     */
    private boolean mClickBackKey = false;
    
    // multi zone mode 
    public static final int MultiZoneIdle = 0;        
    public static final int MultiZonePlay = 1;
    public static final int MultiZonePause = 2;
    public static final int MultiZonePlayEnd = 3;
    public static final int MultiZoneStop = 4;
    /**
     * Last transport action the user took in cast mode. MultiZonePause stops onResume from
     * resuming, and MultiZoneStop stops metadata case 2 from marking the player as playing.
     */
    private int multiZoneStatus = MultiZoneIdle;
    
    public static final int OUTPUTMODE_STREAMING = 0;
    public static final int OUTPUTMODE_DMC_DEVICE_AIRPLAY = 1;
    
    public int mCurrentMode = OUTPUTMODE_STREAMING;
    public static final int PLAY_NORMAL = 1;
    public static final int PLAY_REALTIME = 2;
    private ArrayList<MediaItem> mMediaList = new ArrayList<MediaItem>();
    private QAirPlayController mQAirPlayController = null;
    
    private View mViewParent = null;
    private QnapPlayerFragment mPlayerFragment = null;  
    private boolean isEnable = false;
    
	/**
	 * Must run before the activity starts, because setUpUrlContent and getVideoResolutionTable
	 * read these statics during creation. The streaming URL goes into both mMediaUrl and
	 * nasStreamingUrl.
	 */
	public static void setVideoInfo(String streamingUrl, VideoEntry entry, QCL_Session session, VideoInfo mediaInfo) {		
		mMediaUrl = streamingUrl;
		nasStreamingUrl = streamingUrl;
		videoEntry = entry;
		mSession = session;
		mVideoInfo = mediaInfo;		
	}
	
	@Override
	public boolean showCustomError() {
		return false;
	}
	
	@Override
	protected int getIdContentLayout() {
		return R.layout.activity_video_player;
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		// The progress dialog shown here is hidden later by onPlayerPlay or onPlayerPause in
		// streaming mode, by encounterError, or by the cast callbacks.
		CommonResource.showCustomProgressDialog(this, true, null);
		loadViews();
		// The cast manager must be set before setUpUrlContent, which may call disconnect on it.
		// mContext must be set before the listener formats the device name.
		mCastManager = UILApplication.getCastManager(this);
		mActionBar = getSupportActionBar();
		mContext = this;
				
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		// Must run before setUpChromecastContent, which copies the title, URL, mime, image and
		// duration that this call fills in.
		setUpUrlContent();
		
		// setUpUrlContent clears mEnableChromecast for ACTION_VIEW intents, so URLs opened from
		// outside are never given to the cast manager here.
		if (mEnableChromecast) {
			setUpChromecastContent();
		}
				
		// With no receiver connected the fragment plays locally, and it receives the quality list
		// only when mIsFromQvideo is set.
		if (!mCastManager.isApplicationConnected()) {			
			if (!mIsFromQvideo){				
				mPlayerFragment = QnapPlayerFragment.newInstance(new VideoPlayerPanel(),				
						mMediaUrl, mMediaTitle, null, 0, null);		
			} else {				
				mPlayerFragment = QnapPlayerFragment.newInstance(new VideoPlayerPanel(), 				
						mMediaUrl, mMediaTitle, mQualityList, mQualityListIndex, null);						
			}
		} else {		
			// Receiver already connected: start in cast mode and load the media on the receiver
			// from position 0.
			mPlaybackMode = PlaybackMode.CHROMOCAST;
			DebugLog.log("[QNAP]---VLCPlayerActivity onCreate() init use Multi Zone");		
			// getVideoDuration turns a duration string of "5400" seconds into 5,400,000 ms for the
			// multi-zone seek bar.
			long duration = getVideoDuration();
			mVolumeValue = (int)(mCastManager.getDeviceVolume() * 100.0);
			DebugLog.log("[QNAP]---VLCPlayerActivity mVolumeValue:" + mVolumeValue);
			// Arguments are the duration, a start position of 0 and the current receiver volume.
			MultiZoneParam multiZoneParam = new MultiZoneParam(duration, 0L, mVolumeValue);
			mPlayerFragment = QnapPlayerFragment.newInstance(new VideoPlayerPanel(), mMediaUrl, mMediaTitle, mQualityList, mQualityListIndex, multiZoneParam);
			mPlayerFragment.setVolumeSeekBarValue(mVolumeValue);
			// The result is ignored; progress and errors come back through
			// VideoChromecastListener.
			mCastManager.loadMedia(true, (long)0, new CastOperationResultCallback() {				
				@Override
				public void onResult(boolean success) {					
					
				}
			});		
			
			// The remote device label is shown only when the manager reports a non-empty device
			// name.
			if(mCastManager.getConnectDeviceName().length()>0){
				mRemotedeviceName = mContext.getString(R.string.remote_device_name, mCastManager.getConnectDeviceName());
				mDeviceNameTextView.setText(mRemotedeviceName);		
				mDeviceNameTextView.setVisibility(View.VISIBLE);				
				mDeviceNameTextView.bringToFront();								
			}
		}		

		// Places the fragment in R.id.content_frame, replacing any fragment already there.
		switchContent(mPlayerFragment);
		
		return true;
	}

	@Override
	protected boolean initControl() {
		DebugLog.log("[QNAP]---onCreate()");
		return true;
	}
	
	/**
	 * Looks up the device-name label and the PowerManager that onStop uses to check the screen.
	 */
	private void loadViews(){
		mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);		
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	}
	
	/**
	 * Fills the media fields from the intent along one of two paths. An ACTION_VIEW intent takes
	 * the URL from its data and turns content URIs into file paths. A null action uses the static
	 * videoEntry, sets the content type from the intent flags, and builds the quality table. Any
	 * other action changes nothing beyond the flags.
	 */
	private void setUpUrlContent() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			mIsFromQvideo = getIntent().getBooleanExtra("fromQvideo", false);
			mIsFromQvideoDownloadFolder = intent.getBooleanExtra("fromQvideoDownloadFolder", false);					
			mDisconnectChromecast = getIntent().getBooleanExtra("disconnectChromecast", false);
			if(mDisconnectChromecast) {				
				mCastManager.disconnect();
			}							
			if (action != null) {			
				if (action.equals(Intent.ACTION_VIEW)) {			
					mMediaUrl = getIntent().getDataString();					
					DebugLog.log("[QNAP]---setUpUrlContent type:" + getIntent().getType());
					mEnableChromecast = false;
					// A content-scheme URI is turned into a file path: first through the content
					// resolver, then through the file-provider conversion if that returns null.
					// The title is read from the same URI.
					if(mMediaUrl.contains("content:")){						
						 Uri uri = Uri.parse(mMediaUrl);
						 String absolutePath = VideoPlayBackUtil.getFilePathFromContentUri(uri, getContentResolver());						 
						 if(absolutePath == null) {							 
							absolutePath = VideoPlayBackUtil.convertFileProviderPath(this, uri);
						 }
                        mMediaTitle = CommonResource.getFileNameByUri(uri, getContentResolver());
                        mMediaUrl = absolutePath;
					}
				}
			} else {
				DebugLog.log("[QNAP]---setUpUrlContent action is null");
				if (videoEntry != null) {
					mMediaTitle = videoEntry.getFilename();
					mMediaImageUrl = videoEntry.getImageUrl();
					mMediaMime = videoEntry.getMime();
					mLocalMediaDuration = getVideoDuration();
				}						
  
				if (!mMediaUrl.isEmpty() && mMediaUrl.startsWith("https")) {                   
                    if(mMediaUrl.contains("127.0.0.1")==false){
                    }
                }                  
                
                // The download-folder flag is checked first, so it wins when both flags are set,
                // and no quality list is built for it.
                if (mIsFromQvideoDownloadFolder){
                    mContentType = CONTENT_TYPE_LOCAL_FILE;                                    
                }else if (mIsFromQvideo){
                    mContentType = CONTENT_TYPE_STREAMING; 
                    // Besides returning the display entries, this call fills
                    // mVideoPlaybackResolutionMap as a side effect.
                    ArrayList<HashMap<String, Object>> itemList = getVideoResolutionTable(videoEntry, mVideoInfo);
                    if (itemList != null){
                        mQualityList = VideoPlayBackUtil.convertToQualityList(itemList);                                            		         
                    }                    
                    if (mQualityList != null) {
                        // A single entry is selected directly; otherwise VideoPlayBackUtil chooses
                        // the index from mVideoInfo and the list.
                        if (mQualityList.length == 1) {
                            mQualityListIndex = 0;
                        } else {
                            mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(this,
                                    mVideoInfo, mQualityList);
                        }
                    }
                }                
			}
		}
		
		DebugLog.log("[QNAP]---mMediaUrl: "+ mMediaUrl);
		DebugLog.log("[QNAP]---mMediaTitle: "+ mMediaTitle);
		DebugLog.log("[QNAP]---mMediaImageUrl: "+ mMediaImageUrl);
		DebugLog.log("[QNAP]---mMediaMime: "+ mMediaMime);
		DebugLog.log("[QNAP]---mLocalMediaDuration: "+ mLocalMediaDuration);
	}	
	
	/**
	 * Gives the cast manager the initial media item built from mMediaUrl; refreshCastMediaItem
	 * later rebuilds it with the URL of the selected quality.
	 */
	private void setUpChromecastContent(){
		if (mCastManager != null) {			
			CastMediaItem mediaItem = new CastMediaItem();
			mediaItem.setTitle(mMediaTitle);		
			mediaItem.setFileUrl(mMediaUrl);		
			mediaItem.setMimeaType(mMediaMime);
			mediaItem.setImageUrl(mMediaImageUrl);
			mCastManager.setPlayMediaContent(mediaItem, mContentType);
			mCastManager.setMediaDuration(mLocalMediaDuration);			
		}
	}
	
	/**
	 * Rebuilds the cast item just before sending. When mVideoInfo exists, its URL is used, so the
	 * receiver gets whatever changeVideoSource last selected; otherwise it falls back to
	 * mMediaUrl. Title, mime, image, content type and duration are resent unchanged.
	 */
	private void refreshCastMediaItem(){
		CastMediaItem mediaItem = new CastMediaItem();
		mediaItem.setTitle(mMediaTitle);
		DebugLog.log("[QNAP]---refreshCastMediaItem() mMediaUrl:" + mMediaUrl);
		if(mVideoInfo != null) {
			String chromecastUrl = mVideoInfo.getMediaURL();
			DebugLog.log("[QNAP]---refreshCastMediaItem() chromecastUrl:" + chromecastUrl);
			if (chromecastUrl.contains("https") ) {
				DebugLog.log("[QNAP]---refreshCastMediaItem() ssl case:" + chromecastUrl);				
            }			
			mediaItem.setFileUrl(chromecastUrl);			
		} else {
			mediaItem.setFileUrl(mMediaUrl);			
		}		
		
		mediaItem.setMimeaType(mMediaMime);
		mediaItem.setImageUrl(mMediaImageUrl);
		mCastManager.setPlayMediaContent(mediaItem, mContentType);
		mCastManager.setMediaDuration(mLocalMediaDuration);
	}
	
	/**
	 * Replaces the fragment in R.id.content_frame; commit() schedules the transaction rather than
	 * running it at once.
	 */
	public void switchContent(Fragment fragment) {
		FragmentTransaction fragmentTransation = getSupportFragmentManager().beginTransaction();
        fragmentTransation.replace(R.id.content_frame, fragment).setTransition(
                FragmentTransaction.TRANSIT_ENTER_MASK).commit();        
    }
	
	@Override
	protected void onResume() {
		DebugLog.log("[QNAP]---onResume()");
				
		// Re-registers the listener that onPause removed, so callbacks resume after returning to
		// the foreground.
		if (mCastManager != null) {	          
			mCastManager.setCastListener(mMediaCastListenerImpl);		
		}
		
		// Cast UI visibility: always on for download-folder files; otherwise off when casting is
		// disabled or mVideoStationAPI reports a cloud-link connection.
		if(mIsFromQvideoDownloadFolder){
		    mCastManager.onUiVisibilityChanged(true);
		}else{		    
		    if (!mEnableChromecast) {        
		        mCastManager.onUiVisibilityChanged(false);
		    } else if (mVideoStationAPI.isCloudlinkConnection()) {        
		        mCastManager.onUiVisibilityChanged(false);
		    } else {
		        mCastManager.onUiVisibilityChanged(true);
		    }
		}
		
		// Undoes the pause that onStop applies to local files. For example, going home during cast
		// playback pauses the receiver, and coming back resumes it, unless the user had pressed
		// pause, which set MultiZonePause.
		if (mContentType == CONTENT_TYPE_LOCAL_FILE && multiZoneStatus != MultiZonePause) {						
			if(mCastManager.getPlayerState() == PLAYER_STATE_PAUSED) {
				mCastManager.startRefreshTimer();
				mCastManager.play();
			}				
		}
		
		super.onResume();		
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static media state so a later launch does not pick up this video's entry,
		// session or info.
		super.onDestroy();
		DebugLog.log("[QNAP]---onDestroy()");	
		mCastManager.clearMediaState();
		mCastManager.cancelRefreshTimer();			
		CommonResource.showCustomProgressDialog(this, false, null);
		mMediaUrl = null;
		videoEntry = null;
		mSession = null;
		mVideoInfo = null;
	}

	@Override
	protected void onPause() {
		// Must pair with the registration in onResume so a paused activity gets no receiver
		// callbacks.
		mCastManager.removeCastListener(mMediaCastListenerImpl);	
			
		super.onPause();
		DebugLog.log("[QNAP]---onPause()");	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log("[QNAP]---onStop()");			
		// Only for local files when the user did not press back or home, and only while the screen
		// is on. Turning the screen off therefore leaves the receiver playing, while switching to
		// another app pauses it and stops the refresh timer.
		if (mContentType == CONTENT_TYPE_LOCAL_FILE && !mClickBackKey) {
			if(mPowerManager.isScreenOn() && mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {				
				mCastManager.pause();
				mCastManager.cancelRefreshTimer();
			}			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before finish() so the onStop that follows skips its pause. The key
			// is still passed to super.
			mClickBackKey = true;
			finish();			
		}	
			
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.miniplayer_menu, menu);		
		// Puts the cast route button into the menu item R.id.media_route_menu_item.
		mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			mClickBackKey = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void previous() {
	}

	@Override
	public void next() {
	}

	@Override
	public void play() {
		DebugLog.log("[QNAP]---VLCPlayerActivity play()");
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			if(mEndReached==true){
				CommonResource.showCustomProgressDialog(this, true, null);
				multiZoneStatus = MultiZonePlay;
				mEndReached = false;
				mPlayerFragment.updateMultiZonePlayTime((long) 0);
				mPlayerFragment.setPlayerState(PLAYER_STATE_PLAYING);
				mCastManager.loadMedia(true, (long)0, new CastOperationResultCallback() {				
					@Override
					public void onResult(boolean success) {												
						
					}
				});
				
				mCastManager.startRefreshTimer();
			}else{
				DebugLog.log("[QNAP]---getPlayerState():" + mCastManager.getPlayerState());
				if(canPlayVideo) {
					mCastManager.play();	
				}				
			}	
		}
	}

	@Override
	public void pause() {
		DebugLog.log("[QNAP]---VLCPlayerActivity pause()");
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			multiZoneStatus = MultiZonePause;
			mCastManager.pause();
		}

	}

	@Override
	public void stop() {
		DebugLog.log("[QNAP]---VLCPlayerActivity stop()");
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {		
			resetPlayerStatus();
			multiZoneStatus = MultiZoneStop;
			mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);			
			mCastManager.stop();				
			CommonResource.showCustomProgressDialog(this, true, null);
		}		
	}

	@Override
	public void forward() {
		// Adds 10000 ms to the fragment's current time: 95,000 ms becomes 105,000 ms, which seek
		// passes on in cast mode.
		DebugLog.log("[QNAP]---VLCPlayerActivity forward() play time:" + mPlayerFragment.getPlayTime());
		// forward 10 seconds
		long videoPlayTime = mPlayerFragment.getPlayTime() + 10000;		
		if (videoPlayTime < 0) {
			videoPlayTime = 0;
		}
		seek(videoPlayTime);
	}

	@Override
	public void backward() {
		DebugLog.log("[QNAP]---VLCPlayerActivity backward()");
		// backward 10 seconds
		long videoPlayTime = mPlayerFragment.getPlayTime() - 10000;		
		if (videoPlayTime < 0) {
			videoPlayTime = 0;
		}
		seek(videoPlayTime);
	}
	
	@Override
	public void changeVolumn(int volume) {
		DebugLog.log("[QNAP]---VLCPlayerActivity changeVolumn() volumn:" + volume);
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			mCastManager.setVolume(volume);	
		}		
	}

	@Override
	public void encounterError() {
		DebugLog.log("[QNAP]---VLCPlayerActivity encounterError()");
		// Only hides the progress dialog; the activity keeps running.
		CommonResource.showCustomProgressDialog(this, false, null);
	}

	@Override
	public void handlePlayError() {
		DebugLog.log("[QNAP]---VLCPlayerActivity handlePlayError()");
		// Closes the player on a playback error reported by the fragment.
		finish();
	}

	@Override
	public void onVideoOut() {
		DebugLog.log("[QNAP]---VLCPlayerActivity onVideoOut()");
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			DebugLog.log("[QNAP]---videoOut() CHROMOCAST mode");
			mEndReached = true;
		}		
	}

	// Player fragment callback
	@Override
	public void hideActionBar(boolean isHide) {
		// Hides the action bar only when it is showing; showing is applied unconditionally.
		if (isHide) {
			if (mActionBar.isShowing())
				mActionBar.hide();
		} else {
			mActionBar.show();
		}
	}

	@Override
	public void onPlayerPlay() {
		DebugLog.log("[QNAP]---VLCPlayerActivity onPlayerPlay()");
		// Only streaming mode hides the dialog here; in cast mode the receiver callbacks hide it.
		if (mPlaybackMode == PlaybackMode.STREAMING) {
			CommonResource.showCustomProgressDialog(this, false, null);
		}
		
	}

	@Override
	public void onPlayerPause() {
		DebugLog.log("[QNAP]---VLCPlayerActivity onPlayerPause()");
		if (mPlaybackMode == PlaybackMode.STREAMING) {
			CommonResource.showCustomProgressDialog(this, false, null);
		}
	}

	@Override
	public void onPlayerStop() {
		DebugLog.log("[QNAP]---VLCPlayerActivity onPlayerStop()");					
	}

	@Override
	public void onPlayerEnd() {
		DebugLog.log("[QNAP]---VLCPlayerActivity onPlayerEnd()");
		// Unlike onVideoOut, this sets the end flag in every mode.
		mEndReached = true;
	}
	
	@Override
	public void seek(long videoPlayTime) {
		DebugLog.log("[QNAP]---VLCPlayerActivity seek() time:" + videoPlayTime);
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			CommonResource.showCustomProgressDialog(this, true, null);
			mCastManager.cancelRefreshTimer();
			mCastManager.seek(videoPlayTime);			
		}
	}

	@Override
	public void onChangeDisplayAspectRatio(int mode) {
	}

	@Override
	public void onChangeSpeedRate(int index, float rate) {
	}

	@Override
	public boolean hasDiffLandscapeUI() {
		return false;
	}

	@Override
	public int getPlayerLayout() {
		return 0;
	}

	@Override
	public void onSelectQualityItem(int qualityItem, long videoPlayTime) {
		DebugLog.log("[QNAP]---VLCPlayerActivity onSelectQualityItem() index:" + qualityItem);
		DebugLog.log("[QNAP]---VLCPlayerActivity onSelectQualityItem() playtime:" + videoPlayTime);
		CommonResource.showCustomProgressDialog(this, true, null);
		
		if (mPlayerFragment == null) {		
			return;
		}	
		if (mPlaybackMode == PlaybackMode.STREAMING) {
			if (mContentType != CONTENT_TYPE_STREAMING) {
				DebugLog.log("[QNAP]---onSelectQualityItem() CONTENT_TYPE_LOCAL_FILE");
				mPlayerFragment.changeLocation(mMediaUrl, 0, false);	
				return;			
			}
			
			changeVideoSource(qualityItem);			
			if (mVideoInfo != null) {
				String url = mVideoInfo.getMediaURL();
				DebugLog.log("[QNAP]---onSelectQualityItem() url:" + url);
				if (mVideoInfo.isRealTimeTranscode()) {
					DebugLog.log("[QNAP]---onSelectQualityItem() isRTT true");
					mPlayerFragment.changeLocation(url, 0, false);
				} else {	
					DebugLog.log("[QNAP]---onSelectQualityItem() isRTT false");
					mPlayerFragment.changeLocation(url, videoPlayTime, true);
				}
			}		
		}
	}
	
	/**
	 * Looks up the process at the selected position, runs it with stream processing disabled, and
	 * replaces the static mVideoInfo with its result. refreshCastMediaItem and
	 * verifyChromecastSupportFormat later read that value. An unknown position leaves mVideoInfo
	 * unchanged.
	 */
	private void changeVideoSource(int qualityItem) {
		VideoPlaybackProcess playProcess = mVideoPlaybackResolutionMap.get(qualityItem);
		if (playProcess != null) {
			playProcess.enableStreamProcess(false);
			playProcess.process();
			mVideoInfo = playProcess.getVideoInfo();
		}
	}
	
	/**
	 * Cast mode puts the fragment in multi-zone mode with the video duration, start 0 and the last
	 * known volume; streaming mode turns it off. A null fragment is skipped.
	 */
	private void switchMultiZone(PlaybackMode mode) {
		DebugLog.log("[QNAP]---VLCPlayerActivity switchToMultiZone()");
		if (mode == PlaybackMode.CHROMOCAST) {
			if (mPlayerFragment != null) {
				long duration = getVideoDuration();
				if (mContentType == CONTENT_TYPE_STREAMING) {
					MultiZoneParam multiZoneParam = new MultiZoneParam(duration, 0L, mVolumeValue);
					mPlayerFragment.enableMultiZoneMode(multiZoneParam);
				} else {
					MultiZoneParam multiZoneParam = new MultiZoneParam(duration, 0L, mVolumeValue);
					mPlayerFragment.enableMultiZoneMode(multiZoneParam);
				}								
			}
		} else if (mode == PlaybackMode.STREAMING) {
			if (mPlayerFragment != null) {
				mPlayerFragment.disableMultiZoneMode();	
			}					
		}
	}
	
	/**
	 * The entry stores the duration as whole seconds in a string; "125" gives 125,000 ms. A null
	 * entry or an empty string gives 0, and a non-numeric string makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private long getVideoDuration() {
		long duration = 0;		
		if (videoEntry != null && !videoEntry.getDuration().equals("")) {
			// The duration is given in seconds, so transfer to milliseconds
			duration = Integer.parseInt(videoEntry.getDuration()) * 1000;
		}
		return duration;	
	}
	
	/**
	 * Forwards only the IDLE, PLAYING and PAUSED states to the fragment; any other value is
	 * ignored.
	 */
	public void setPlaybackStatus(int state) {
		DebugLog.log("[QNAP]---setPlaybackStatus() state:" + state);		
		switch (state) {

		case PLAYER_STATE_IDLE:			
			mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);
			break;

		case PLAYER_STATE_PLAYING:			
			mPlayerFragment.setPlayerState(PLAYER_STATE_PLAYING);
			break;

		case PLAYER_STATE_PAUSED:
			mPlayerFragment.setPlayerState(PLAYER_STATE_PAUSED);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Brings the fragment to an end state: video out, time 0, no refresh timer. It also sets
	 * mEndReached, so the next play() reloads the media from position 0.
	 */
	private void resetPlayerStatus() {
		DebugLog.log("[QNAP]---resetPlayerStatus()");
		mPlaybackState = PLAYER_STATE_STOP;			
		mPlayerFragment.videoOut();
		mPlayerFragment.updateMultiZonePlayTime((long) 0);			
		mCastManager.cancelRefreshTimer();							
		mEndReached = true;		
	}
	
	/**
	 * Inner class so it can read and write the activity's fields directly; an instance is created
	 * with the activity and registered in onResume.
	 */
	public class VideoChromecastListener extends MediaCastListenerImpl {
		
		@Override
		public void onRemoteMediaInvoke() {
			DebugLog.log("[QNAP]---onChromecastInvoke()");					
			// sync the local player status to chromecast(streaming)
			// switch the Multi Zone mode
			verifyChromecastSupportFormat();								
		}
		
		@Override
		public void onDeviceConnected(CastDevice id) {
			DebugLog.log("[QNAP]---onDeviceConnected()");
			// Stores the label text only; sendMediaToChromecast or initMainFrameControl puts it on
			// screen.
			mRemotedeviceName = mContext.getString(R.string.remote_device_name, id.getFriendlyName());	
			CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, true, null);
		}
		
		@Override
		public void onDeviceDisconnected() {			
			DebugLog.log("[QNAP]---onDeviceDisconnected()");
			// Unless the intent asked for this disconnect, playback returns to local streaming:
			// the label is hidden, the control bar hidden, and multi-zone mode disabled. The else
			// branch clears the flag, so only the first disconnect after launch is skipped.
			if (mDisconnectChromecast == false) {				
				mDisconnectChromecast = false;
				mDeviceNameTextView.setVisibility(View.INVISIBLE);		
				CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, true, null);					
				mPlayerFragment.showControlBarLayout(false);
				mPlaybackMode = PlaybackMode.STREAMING;
				switchMultiZone(PlaybackMode.STREAMING);
			} else {
				mDisconnectChromecast = false;
			}			
		}
		
		@Override
		public void updateSeekbar(int position, int duration) {
			DebugLog.log("[QNAP]---updateSeekbar( ) position:" + position);
			DebugLog.log("[QNAP]---updateSeekbar( ) duration:" + duration);
			// The first progress report allows play() to resume the receiver.
			if (!canPlayVideo) {
				canPlayVideo = true;
			}
			
			// A position of 0 counts as the end only while the receiver is neither buffering nor
			// idle. For example, state PLAYING (2) at 0 sets the end flag and moves the fragment
			// through idle to paused, while BUFFERING (4) at 0 during a load is left alone.
			if (position == 0) {
				if (mCastManager.getPlayerState() != PLAYER_STATE_BUFFERING && mCastManager.getPlayerState() != PLAYER_STATE_IDLE) {			
					mEndReached = true;	
					mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);
					mPlayerFragment.setPlayerState(PLAYER_STATE_PAUSED);
				}			
			} else {
				mEndReached = false;				
			}			
			
			// Always pushes the position, including 0, into the fragment's multi-zone seek bar.
			mPlayerFragment.updateMultiZonePlayTime((long) position);
		}
		@Override
		public void updateMediaStatus(int mediaStatus) {
			DebugLog.log("[QNAP]---updateMediaStatus() mediaStatus:" + mediaStatus);
			// Stores the raw receiver status in mPlaybackState without mapping it.
			mPlaybackState = mediaStatus;		 
		}
		
		@Override
		public void onFailed(String resId, int statusCode, int operation) {
			DebugLog.log("[QNAP]---onFailed() operation:" + operation);			
			// A failed cast operation hides the dialog, resets the fragment to its end state, and
			// refreshes the cast UI.
			CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, false, null);
			resetPlayerStatus();	
			mPlayerFragment.updateChromecastUIStatus(true);
		}

		@Override
		public void onMediaPlayEnd() {
			DebugLog.log("[QNAP]---onMediaPlayEnd() duration:" + mLocalMediaDuration);			
			// Same handling as onFailed, so after the receiver finishes, the next play() reloads
			// from 0.
			CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, false, null);
			resetPlayerStatus();	
			mPlayerFragment.updateChromecastUIStatus(true);
		}
		
		@Override
		public void onVolumeChanged(double value) {
			// Casting to int truncates, so 42.9 becomes 42. The fragment check covers callbacks
			// that arrive before it exists.
			mVolumeValue = (int)value;	
			if (mPlayerFragment != null) {
				DebugLog.log("[QNAP]---onVolumeChanged() volume:" + mVolumeValue);			
				mPlayerFragment.setVolumeSeekBarValue(mVolumeValue);	
			}			
		}
				
		@Override
		public void onRemoteMediaPlayerMetadataUpdated(int contentChange) {
			DebugLog.log("[QNAP]---onRemoteMediaPlayerMetadataUpdated() contentChange:" + contentChange);
			// Cases 1 and 3 reset the player unless the receiver is idle. Case 2 marks it playing
			// and restarts the refresh timer unless the user stopped. Other values reset on idle
			// reason 3 and otherwise resume the timer while playing.
			switch (contentChange) {			
			
			case 1:
			case 3:
				if (mCastManager.getPlayerState() != PLAYER_STATE_IDLE) {
					resetPlayerStatus();		
					mPlayerFragment.updateChromecastUIStatus(true);
				}								
				break;
				
			case 2:
				// Both conditions are needed: after stop() the receiver may still report playing,
				// and MultiZoneStop keeps the fragment from flipping back to playing.
				if (multiZoneStatus != MultiZoneStop && mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {
					setPlaybackStatus(PLAYER_STATE_PLAYING);
					mCastManager.startRefreshTimer();
					CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, false, null);
				}
				break;
				
			default:
				if (mCastManager.getRemoteMediaPlayer().getMediaStatus().getIdleReason() == 3){
					resetPlayerStatus();
					mPlayerFragment.updateChromecastUIStatus(true);
				}else{
				    if(mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {                        
	                    mCastManager.startRefreshTimer();
	                    setPlaybackStatus(PLAYER_STATE_PLAYING);	                    
	                    CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, false, null);
	                }
				    
				    if (multiZoneStatus != MultiZoneStop) {                                               
                    }
				}
				
				break;
				
			}						
		}
		
		@Override
		public void onRemoteMediaPlayerStatusUpdated(int status) {
			DebugLog.log("[QNAP]---onRemoteMediaPlayerStatusUpdated() mediaStatus:" + status);
		}		
	}
	
	private void sendMediaToChromecast() {
		// Rebuilds the cast item, then loads it at the fragment's current time. When the end was
		// reached it starts 1000 ms earlier, so 120,000 ms loads at 119,000 ms. Afterwards it
		// shows the device label and switches the activity and fragment to cast mode.
		DebugLog.log("[QNAP]---sendMediaToChromecast()");
		refreshCastMediaItem();  
		long seekTime = mPlayerFragment.getPlayTime();        
        if (mEndReached == true) {
            seekTime = mPlayerFragment.getPlayTime() - 1000;
        }
        DebugLog.log("[QNAP]---onRemoteMediaInvoke() videoPlayTime:" + seekTime);
        mCastManager.loadMedia(true, seekTime, new CastOperationResultCallback() {               
            @Override
            public void onResult(boolean success) {                                                 
                
            }
        });
		mDeviceNameTextView.setText(mRemotedeviceName);
        mDeviceNameTextView.setVisibility(View.VISIBLE);
        mDeviceNameTextView.bringToFront();
        mPlaybackMode = PlaybackMode.CHROMOCAST;     
        switchMultiZone(PlaybackMode.CHROMOCAST);
	}
	
	private void verifyChromecastSupportFormat() {	
		DebugLog.log("[QNAP]---verifyChromecastSupportFormat()");	
		int index = 0;
		String mime = "";
		if(mMediaMime != null){
			if(mMediaMime.equalsIgnoreCase("*/*")){
                showChromecastNotSupportMessage(this);
                return;
            }
		    index = mMediaMime.indexOf('/');
		    mime = mMediaMime.substring(index+1);
		}
		
		DebugLog.log("[QNAP]---playVideo mime:" + mime);
		if(mIsFromQvideoDownloadFolder){
		    String supportedVideoType = CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(mime);
	        if (supportedVideoType == null) { 
	            showChromecastNotSupportMessage(VLCPlayerActivity.this);
	        } else {                                                             
	            sendMediaToChromecast();
	        }
	        return;
		}
				
		// resolution 0 plays the original file directly
		if (mVideoInfo.getResolution() == 0) {	
			String supportedVideoType = CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(mime);
                          		
			if (supportedVideoType == null) { 
				showChromecastNotSupportMessage(this);
			} else {															
				sendMediaToChromecast();
			}
		} else {							
			if (mVideoInfo.isRealTimeTranscode()) {							
            	showChromecastNotSupportMessage(this);         
            } else {
				sendMediaToChromecast();
            }
		}						
	}
	
	public void showChromecastNotSupportMessage(Activity activity) {		
		DebugLog.log("[QNAP]---showChromecastNotSupportMessage()");
		// Shows the controls and pauses local playback while the non-cancellable dialog waits for
		// an answer.
		mPlayerFragment.showControlBarLayout(true);
		mPlayerFragment.pause();
		String message;
		if(mIsFromQvideoDownloadFolder){
		    message = getResources().getString(R.string.check_chromecast_format_message_for_localfolder);
		}else{
		    message = getResources().getString(R.string.check_chromecast_format_message);
		}		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setTitle(R.string.check_chromecast_format_waring);			
		// The positive button sends the media anyway. The negative button disconnects the cast
		// manager, so playback stays with the local stream.
		builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.check_chromecast_continue_play,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {	
						dialog.dismiss();
						CommonResource.showCustomProgressDialog(VLCPlayerActivity.this, true, null);
						sendMediaToChromecast();						
					}
				}).setNegativeButton(R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();						
						mCastManager.disconnect();						
					}
				}).show();
	}
	
	/**
	 * Builds the display rows, each a map with the label under "item_master_info", and registers
	 * one playback process per row under the same position. It walks the tiers from 240P to 1080P,
	 * then an original-quality row, and always ends with an original-file row. Example: a 1280x720
	 * video with pre-made 240P and 720P, real-time transcode off and no original RTT gives 240P at
	 * 0, 720P at 1 and the original file at 2.
	 */
	private ArrayList<HashMap<String, Object>> getVideoResolutionTable(VideoEntry videoEntry,VideoInfo mCurrentVideoInfo){
	    DebugLog.log("[QNAP]---getVideoResolutionTable()");
        ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        // Without an entry or info it returns an empty list and registers no processes.
        if(videoEntry==null || mCurrentVideoInfo==null)
            return list;        
        
        int index = 0;
        // Uses the shorter side, so a portrait 1080x1920 video counts as 1080 high and ranks like
        // a landscape one.
        int height = Math.min(videoEntry.getWidth(), videoEntry.getHeight());        
        boolean enableRealTimeTranscode = SystemConfig.ENABLE_REAL_TIME_TRANSCODE ;
       
        boolean hasV240p = videoEntry.isHasV240p();
        boolean hasV360p = videoEntry.isHasV360p();
        boolean hasV480p = videoEntry.isHasV480p();
        boolean hasV720p = videoEntry.isHasV720p();
        boolean hasV1080p = videoEntry.isHasV1080p();        
        boolean hasVoriginalRTT = videoEntry.isHasVoriginalRTT();            
        String RT_TranscodeStr = getResources().getString(R.string.rt_transcode);
              
        
        // Each tier follows the same pattern. A pre-made version is listed only when the video is
        // at least that tall. Without one, a real-time transcode row is offered when the feature
        // is enabled and the height allows it. index advances only when a row is added, which
        // keeps map keys equal to list positions.
        if(hasV240p){
            if(height < 240)
                ;
            else{                
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","240P");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                new VideoInfo(1, false)));
                ++index;
            }
        }else{          
            if(enableRealTimeTranscode && !hasV240p && height >= 240){              
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","240P"+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(1, true)));
                ++index;
            }            
        }
        
        if(hasV360p){
            if(height < 360)
                ;
            else{
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","360P");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(2, false)));
                ++index;
            }
        }else{          
            if(enableRealTimeTranscode && !hasV360p && height >= 360){
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","360P"+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(2, true)));
                ++index;
            }            
        }
        
        if(hasV480p){
            if(height < 480)
                ;
            else{
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","480P");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(3, false)));
                ++index;
            }
        }else{          
            if(enableRealTimeTranscode && !hasV480p && height >= 480){
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","480P"+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(3, true)));
                ++index;
            }            
        }
        
        if(hasV720p){
            if(height < 720)
                ;
            else{
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","720P");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(4, false)));
                ++index;
            }
        }else{          
            if(enableRealTimeTranscode && !hasV720p && height >= 720){
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","720P"+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(4, true)));
                ++index;
            }            
        }
        
        if(hasV1080p){
            if(height < 1080)
                ;
            else{
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","1080P");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(5, false)));
                ++index;
            }
        }else{            
            if(enableRealTimeTranscode && !hasV1080p && height >= 1080){
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info","1080P"+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(5, true)));
                ++index;
            }                
        }
        
        // The original-quality row uses the pre-made version when the entry has one, or a
        // real-time transcode row when that feature is enabled.
        if(hasVoriginalRTT){
            HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
            itemHashMap.put("item_master_info",getString(R.string.str_original_quality));
            list.add(itemHashMap);
            mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                    new VideoInfo(6, false)));
            ++index;
        }else{
            if(enableRealTimeTranscode){
                HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
                itemHashMap.put("item_master_info",getString(R.string.str_origin_file_quality)+" ("+RT_TranscodeStr+")");
                list.add(itemHashMap);
                mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                        new VideoInfo(6, true)));
                ++index;
            }
        }
                
        // Appended unconditionally, so once an entry and info are present the list always has at
        // least this original-file row, keyed at the last index.
        HashMap<String,Object> itemHashMap = new HashMap<String,Object>();
        itemHashMap.put("item_master_info",getString(R.string.str_origin_file_quality));
        list.add(itemHashMap);
        mVideoPlaybackResolutionMap.put(index, new VideoPlaybackProcess(this, mSession, videoEntry, 
                new VideoInfo(0, false)));
        return list;
	    }
	
	/**
	 * Panel passed to the fragment at creation; it filters touch gestures by the activity's
	 * current mode.
	 */
	public class VideoPlayerPanel extends DefaultPlayerPanel {
		private static final long serialVersionUID = 1L;
		@Override
		public void doSeekTouch(float coef, float gesturesize, boolean seek) {

			// high sensitivity
			if (coef > 0.5 || Math.abs(gesturesize) < 1f) {
				return;
			}
			
			if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
				return;
			}
			super.doSeekTouch(coef, gesturesize, seek);
		}
		
		@Override
		public void doVolumeTouch(float y_changed) {
			// Volume gestures are ignored in cast mode, where volume changes arrive through
			// changeVolumn.
			if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
				return;
			}
			super.doVolumeTouch(y_changed);
		}
		
		@Override
		public void pause() {
			DebugLog.log("[QNAP]---VideoPlayerPanel() pause");
			super.pause();
		}
	}

}
