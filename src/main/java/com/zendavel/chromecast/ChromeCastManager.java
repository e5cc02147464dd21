/*
 * Single-instance controller that drives a Cast receiver from the app. It discovers routes through
 * MediaRouter, follows the current CastSession from CastContext, and sends play, pause, seek,
 * volume and queue commands through that session's RemoteMediaClient. The full playlist is kept in
 * a QueueDataProvider database, while the receiver only holds a small window of supported items
 * around the now-playing one. The now-playing index is persisted in SharedPreferences, and each
 * queue operation rebuilds or trims that window around it. Most commands refresh the remote
 * components, then take the mOperationReady gate so that one asynchronous command runs at a time;
 * result callbacks or showErrorDialog reopen the gate. Registered MediaCastListenerImpl listeners
 * receive state changes, failures and seek-bar updates, the last from a one-second main-thread
 * refresh loop, and instances come only from initialize.
 */
package com.zendavel.chromecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zendavel.chromecast.queue.QueueDataProvider;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Receives route events from CastMediaRouterCallback through onDeviceSelected and
 * onCastDeviceDetected. The callback is wired to this instance in initChromeCastMgr and unwired in
 * releaseRouteAndSessionCallbacks and deInitialize.
 */
public class ChromeCastManager implements DeviceSelectionListener {
    /**
     * Prefix prepended to every DebugLog line written by this class, so its messages can be
     * filtered together.
     */
    public static final String TAG = "[QNAP]--";
    /**
     * 0: loadMedia
     */
    public final static int OPERATION_LOAD = 0;
    /**
     * 1: play
     */
    public final static int OPERATION_PLAY = 1;
    /**
     * 2: pause
     */
    public final static int OPERATION_PAUSE = 2;
    /**
     * 3: stop
     */
    public final static int OPERATION_STOP = 3;
    /**
     * 4:seek
     */
    public final static int OPERATION_SEEK = 4;
    /**
     * 5:Change the volume
     */
    public final static int OPERATION_VOLUME = 5;
    /**
     * 6:Cast device connection failure
     */
    public final static int OPERATION_CHROMECAST_CONNECTION = 6;
    /**
     * 7:Application connection failed.
     */
    public final static int OPERATION_APPLICATION_CONNECTION = 7;
    /**
     * 8:Cannot perform playback status request
     */
    public final static int OPERATION_SYNC_MEDIA_STATUS = 8;


    /**
     * Local player states handed to listeners through updateMediaStatus. Values 1 to 4 equal the
     * Cast SDK's MediaStatus idle, playing, paused and buffering constants. This matters because
     * onRemoteMediaPlayerStatusUpdated copies the SDK value straight into mPlaybackState, while
     * isRemoteMoviePlaying and isRemoteMovieIdle compare it with these constants.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;

    /**
     * Generic status code passed to onFailed when a failure is detected locally. When the receiver
     * rejects a command, the status code from the Cast result is passed instead.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    /**
     * Operation IDs for queue commands, continuing the OPERATION_ numbering above. Each is passed
     * as operationID to listeners' onFailed so they can tell which request failed.
     */
    public static final int OPERATION_NEXT = 10;
    public static final int OPERATION_PREVIOUS = 9;
    public static final int OPERATION_JUMP = 11;
    public static final int OPERATION_REMOVE_ITEMS = 12;
    public static final int OPERATION_REORDER_ITEMS = 13;
    public static final int OPERATION_GET_QUEUE_ITEMS = 14;
    public static final int OPERATION_INSERT_ITEMS = 15;
    public static final int OPERATION_UPDATE_NOW_PLAYING_ITEM = 16;
    public static final int OPERATION_APPEND_PRE_NEXT_ITEM = 17;
    /**
     * SharedPreferences file and key holding the playlist index of the now-playing item.
     * updateNowPlayingIndex writes it and getNowPlayingCastItemIndex reads it, so the index
     * outlives this object and the process.
     */
    private static final String PREFERENCES_NAME = "CHROME_CAST_MANAGER_PREFERENCE";
    private static final String PREFERENCE_KEY_NOW_PLAYING_INDEX = "now_playing_index";

    /**
     * Largest number of items loaded onto the receiver at once by composeWindowedPlaylist: the
     * now-playing item plus at most two supported neighbours.
     */
    private static final int PLAYLIST_WINDOW_SIZE = 3;
    private static int PLAYLIST_WINDOW_MIDDLE_INDEX = 2;
    /**
     * In the middle case of composeWindowedPlaylist the forward scan stops at this value plus one,
     * that is the now-playing item and one item after it. This leaves room for one item before it.
     */
    private static int PLAYLIST_WINDOW_MIDDLE_SIZE = 1;


    /**
     * Results of isContentChanged, delivered as msg.obj to listeners'
     * onRemoteMediaPlayerMetadataUpdated. They mean: nothing changed, another app cast something,
     * this app changed the media itself, or this app changed it from a device whose uniqueID
     * differs.
     */
    public static final int CONTENT_CHANGE_NONE = 0;
    public static final int CONTENT_CHANGE_BY_OTHER_APP = 1;
    public static final int CONTENT_CHANGE_BY_OWNER_APP = 2;
    public static final int CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE = 3;

    public static final int CONTENT_TYPE_STREAMING = 0;
    public static final int CONTENT_TYPE_LOCAL_FILE = 1;

    /**
     * Refresh loop period: one second, that is 1000 ms.
     */
    private static final int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);
    /**
     * Jump modes.
     */
    private static int JUMP_BY_PREVIOUS = 0;
    /**
     * How the private jump resolves its target. PREVIOUS scans backward and NEXT scans forward
     * from the index to the nearest supported item. ASSIGN_INDEX and OTHER require the index
     * itself to be supported, and OTHER still reports success to its callback when nothing
     * playable is found.
     */
    private static int JUMP_BY_NEXT = 1;
    private static int JUMP_BY_ASSIGN_INDEX = 2;
    private static int JUMP_BY_OTHER = 3;
    // false when Google Play Services is unavailable
    public static boolean SUPPORT_GOOGLE_PLAYSERVICE = true;
    /**
     * 選擇的裝置名稱.
     */
    private String SELECT_DEVICE_NAME = "";
    /**
     * Receiver Application ID.
     */
    private String mApplicationId = "";
    /**
     * Handler for the refresh timer.
     */
    private Handler mHandler = null;
    /**
     * 要發動slide show 用的handler.
     **/
    private Handler mSlideShowHandler = null;
    /**
     * The application context.
     */
    private Context mContext = null;
    /**
     * The Cast Media Router.
     */
    private MediaRouter mMediaRouter = null;
    /**
     * The Cast Media Selecter.
     */
    private MediaRouteSelector mMediaRouteSelector = null;
    /**
     * The Cast Device Callback.
     */
    private CastMediaRouterCallback mMediaRouterCallback = null;
    /**
     * The Cast Listener.
     */
    private CastListener mCastListener = null;
    /**
     * The Connect Call Back client.
     */
    private ConnectionCallbacks mConnectionCallbacks = null;
    /**
     * The connection failed listener.
     */
    private ConnectionFailedListener mConnectionFailedListener = null;
    /**
     * The Google Api Client.
     */
    private GoogleApiClient mApiClient = null;
    /**
     * The selected device.
     */
    private CastDevice mSelectedDevice = null;
    /**
     * The remote media client.
     */
    private RemoteMediaClient mRemoteMediaClient = null;
    /**
     * The mSession Id.
     */
    private String mSessionId;
    /**
     * The mApp Metadata.
     */
    private ApplicationMetadata mAppMetadata = null;
    /**
     * The mSelected Media.
     */
    private MediaInfo mSelectedMedia = null;

    /**
     * The mAddedMedia List.
     **/
    private ArrayList<MediaInfo> mAddedMediaList = null;
    /**
     * 裝置的id.
     */
    private String mUniqueId = "";
    /**
     * 發起cast的app package name.
     */
    private String mAppPackageName = "";
    /**
     * The mDevice Selected Handle.
     */
    private Handler mDeviceSelectedHandler = null;
    /**
     * App reconnection flag.
     */
    private boolean mWaitingForReconnect = false;
    /**
     * The mDestroyOnDisconnect.
     */
    private boolean mDestroyOnDisconnect = false;
    /**
     * Control failure message handling method, true is handled by itself, the default is false:
     * cast handled.
     */
    private boolean mHandleErrorDialogByApp = false;
    /**
     * Cast framework objects. checkRemoteComponent fills them lazily, and the session listener and
     * isApplicationConnected overwrite mCastSession.
     */
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private long mStreamingTime = 0;
    private long mMediaTotalDuration = 0;
    /**
     * The mPlaybackState.
     */
    private int mPlaybackState = PLAYER_STATE_NONE;
    /**
     * The mSeeking.
     */
    private boolean mSeeking = false;
    /**
     * The mOperationReady.
     */
    private boolean mOperationReady = true;
    /**
     * Video queue management.
     **/
    private QueueDataProvider mQueueDataProvider = null;

    /**
     * Staging list. setPlayMediaContent and setPlayMediaContentList fill it for loadMedia, and
     * jump, reorderItems, updateNowPlayingItem and appendPreNexOperation reuse it as a scratch
     * list. After any queue operation it therefore no longer holds the caller's items.
     */
    private ArrayList<CastMediaItem> mCastMediaItemList = new ArrayList<CastMediaItem>();
    /**
     * Autoplay flag from the last loadMedia call, reused when jump, updateNowPlayingItem and
     * insertItems build queue items.
     */
    private boolean mIsAutoPlay = true;
    /**
     * Slide-show delay in milliseconds; 0 keeps startSlideShowTimer from posting anything.
     */
    private int mSlideShowTransitionTime = 0;
    /**
     * Outputs of composeWindowedPlaylist: the playlist index actually used as now-playing after
     * skipping unsupported items, and the now-playing item's position inside the returned window.
     */
    private int mSkipStartIndex = 0;
    private int mConvertedStartIndex = 0;
    /**
     * Set by removeItems when the now-playing item was deleted. The next owner-app content change
     * in isContentChanged then only notifies listeners instead of rebuilding the window, and
     * resets the flag.
     */
    private boolean mIsManualDeleteNowPlayingItem = false;
    private Runnable mSlideShowRunnable = null;
    /**
     * Set when the slide show reaches a non-photo item; the next owner-app content change restarts
     * the timer.
     */
    private boolean mNeedResumeSlideShow = false;
    private boolean mIsEnableSlideShow = false;
    /**
     * Extra callback told the result of every jump or updateNowPlayingItem load while the slide
     * show is enabled.
     */
    private CastOperationResultCallback mSlideShowResultCallback = null;

    /**
     * Both constructors are private and only delegate to initChromeCastMgr. Instances come from
     * initialize, and the debug flag is forwarded to QueueDataProvider.getInstance.
     */
    private ChromeCastManager(Context context, String applicationId) {
        initChromeCastMgr(context, applicationId, false);
    }

    private ChromeCastManager(Context context, String applicationId, boolean debug) {
        initChromeCastMgr(context, applicationId, debug);
    }

    /**
     * Always builds a fresh instance and returns it. The Play Services check runs only when no
     * instance exists yet; once it fails, nothing here sets SUPPORT_GOOGLE_PLAYSERVICE back to
     * true, so later instances skip Cast setup too. The finally block runs even if the check
     * throws. The old instance's route and session callbacks are removed first, so it stops
     * reacting to events after being replaced.
     */
    public synchronized static ChromeCastManager initialize(Context context, String applicationId) {
        try {
            if (sInstance == null) {
                DebugLog.log(TAG + "New instance of ChromeCastManager is created");
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                if (googleApiAvailability.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                    //can't find the appropriate version of Google Play Services
                    DebugLog.log(TAG + "Couldn't find the appropriate version of Google Play Services");
                    SUPPORT_GOOGLE_PLAYSERVICE = false;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);

        } finally {
            if (sInstance != null) {
                sInstance.releaseRouteAndSessionCallbacks();
            }
            sInstance = new ChromeCastManager(context, applicationId);
        }
        return sInstance;
    }

    /**
     * Detaches this instance from MediaRouter and the Cast session manager. Each half is guarded
     * because both objects stay null when Play Services was missing at construction.
     */
    private void releaseRouteAndSessionCallbacks() {
        if (mMediaRouter != null && mMediaRouterCallback != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
            mMediaRouterCallback.setDeviceSelectionListener(null);
        }
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Stops the refresh loop, marks playback idle and unhooks the route callback's listener before
     * dropping the singleton; the next initialize creates a new one.
     */
    public synchronized static void deInitialize() {
        if (sInstance != null) {
            sInstance.cancelRefreshTimer();
            sInstance.clearMediaState();
            sInstance.detachMediaPlayer();
            if (sInstance.mMediaRouterCallback != null) {
                sInstance.mMediaRouterCallback.setDeviceSelectionListener(null);
            }
            sInstance = null;
        }
    }

    /**
     * Initializes the ChromeCast manager.
     *
     * @param context       the context
     * @param applicationId the application id
     * @param debug         the debug
     */
    private void initChromeCastMgr(Context context, String applicationId, boolean debug) {
        DebugLog.log(TAG + "ChromeCastManager is instantiated");
        mContext = context;
        // Both handlers run on the main looper, so the refresh loop, error dialogs and slide-show
        // steps all run on the UI thread, whatever thread created the manager.
        mHandler = new Handler(Looper.getMainLooper());
        mSlideShowHandler = new Handler(Looper.getMainLooper());
        //Get application ID
        mApplicationId = applicationId;
        DebugLog.log(TAG + "Application ID is: " + mApplicationId);

        // Only a non-empty ID overwrites the static CastUtils.RECEIVER_APPLICATION_ID. A later
        // call with an empty or null ID keeps the one set before.
        if (mApplicationId != null && !mApplicationId.isEmpty()) {
            CastUtils.RECEIVER_APPLICATION_ID = mApplicationId;
        }

        // Without Play Services none of the router, session or queue objects are created. Later
        // methods null-check them for this reason, and isConnected reports false.
        if (SUPPORT_GOOGLE_PLAYSERVICE) {
            // Configure Cast device discovery
            mMediaRouter = MediaRouter.getInstance(context);
            mMediaRouteSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(mApplicationId))
                    .build();
            mMediaRouterCallback = new CastMediaRouterCallback();
            mMediaRouterCallback.setDeviceSelectionListener(this);
            // Active scanning is requested here, and again in onUiVisibilityChanged each time the
            // UI becomes visible.
            int startGlobalDiscovery = MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN;
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, startGlobalDiscovery);
            //Initialize connect callbacks
            mConnectionCallbacks = new ConnectionCallbacks();
            //Initialize the connect failedListener
            mConnectionFailedListener = new ConnectionFailedListener();
            //Initialize castListener
            mCastListener = new CastListener();

            // The device ID and package name are passed to CastUtils.buildMediaInfo for every item
            // this manager loads. isContentChanged later reads uniqueID and appPackageName from
            // the remote metadata to tell who cast the current media.
            mUniqueId = CastUtils.getUniqueID(context);
            mAppPackageName = mContext.getApplicationContext().getPackageName();


            // Must run before addSessionManagerListener below, because it creates
            // mSessionManagerListener; if it ran later, the registration would receive null.
            setupCastListener();

            // CastContext
            mCastContext = CastContext.getSharedInstance(context);
            // Query the active media player
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            //Setup listener
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);

            //Initialize video queue management
            mQueueDataProvider = QueueDataProvider.getInstance(context, debug);
            // Queue data changes re-run attachMediaPlayer, and preload notifications can end the
            // session; see MyQueueDataProviderDataChanged.
            mQueueDataProvider.setOnQueueDataChangedListener(new MyQueueDataProviderDataChanged());
        }
        DebugLog.log(TAG + "ChromeCastManager deviceId:" + mUniqueId);
        DebugLog.log(TAG + "ChromeCastManager AppPackageName:" + mAppPackageName);
    }

    private void setupCastListener() {
        // Session events collapse into two actions. Started and resumed store the new session and
        // notify listeners. Ended, start-failed and resume-failed mark playback idle and call
        // disconnect. The remaining callbacks only log.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                DebugLog.log(TAG + "SessionManagerListener onSessionEnded");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                DebugLog.log(TAG + "SessionManagerListener onSessionResumed");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                DebugLog.log(TAG + "SessionManagerListener onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                DebugLog.log(TAG + "SessionManagerListener onSessionStarted");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                DebugLog.log(TAG + "SessionManagerListener onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                DebugLog.log(TAG + "SessionManagerListener onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                DebugLog.log(TAG + "SessionManagerListener onSessionEnding");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                DebugLog.log(TAG + "SessionManagerListener onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                DebugLog.log(TAG + "SessionManagerListener onSessionSuspended");
            }

            private void onApplicationConnected(CastSession castSession) {
                // Storing the session lets checkRemoteComponent take its RemoteMediaClient on the
                // next command; requestMediaStatus then tells listeners through
                // onRemoteMediaInvoke.
                mCastSession = castSession;
                MediaInfo mediaInfo = mSelectedMedia;
                requestMediaStatus();
            }

            private void onApplicationDisconnected() {
                // disconnect ends the session only if isConnected still reports true at this
                // point.
                mPlaybackState = PLAYER_STATE_IDLE;
                disconnect();
            }
        };
    }

	/**
	 * Delegates to the QueueDataProvider singleton, which compares the given remote session,
	 * device, package and uuid values with its stored queue.
	 */
	public boolean isNeedSyncRemoteQueue(String mCurMediaSessionId, String mCurMediaDeviceId, String mCurMediaAppPackageName, String mCurMediaUuid) {
		return QueueDataProvider.getInstance(mContext).isNeedSyncQueue(mCurMediaSessionId, mCurMediaDeviceId, mCurMediaAppPackageName, mCurMediaUuid);
	}



    /**
     * Resynchronises with a receiver already playing. The callback is handed to the provider's
     * getPlaylistCustomData, and the provider's callback is registered. The remote media info then
     * becomes mSelectedMedia, giving isContentChanged and updatePlayerStatus something to compare
     * against, and the one-second refresh loop starts.
     */
    public void startSyncPlaylist(CastSyncRemoteQueueCallback artworkCallback){
        checkRemoteComponent();
        QueueDataProvider queueDataProvider = QueueDataProvider.getInstance(mContext);
        queueDataProvider.getPlaylistCustomData(artworkCallback);
        queueDataProvider.registerCallback();

        if(mRemoteMediaClient!=null){
            mSelectedMedia = mRemoteMediaClient.getMediaInfo();
        }
        //update playing status
        startRefreshTimer();

    }
    /**
     * Add media router button.
     *
     * @param menu   the menu
     * @param itemId the item id
     * @return This MenuItem, for chaining calls.
     */
    public MenuItem addMediaRouterButton(Menu menu, int itemId) {
        MenuItem mediaRouteMenuItem = menu.findItem(itemId);
        // CastButtonFactory wires the cast button of that menu item to the shared CastContext. The
        // item is looked up first only so it can be returned.
        CastButtonFactory.setUpMediaRouteButton(mContext, menu, itemId);
        return mediaRouteMenuItem;
    }

    /**
     * 客制化 的用法，如果需要自訂cast按鈕的話.
     *
     * @param menu   the menu
     * @param itemId the item id
     * @return MenuItem
     */
    public MenuItem addCustomMediaRouterButton(Menu menu, int itemId) {
        DebugLog.log(TAG + "addCustomMediaRouterButton");
        MenuItem mediaRouteMenuItem = menu.findItem(itemId);
        // The item's action view must be a MediaRouteButton; another view type makes this cast
        // throw ClassCastException, and a missing item makes the call throw NullPointerException.
        // A null action view only skips setting the selector.
        MediaRouteButton mediaRouteButton = (MediaRouteButton) mediaRouteMenuItem.getActionView();
        if (mediaRouteButton != null) {
            mediaRouteButton.setRouteSelector(mMediaRouteSelector);
        }
        return mediaRouteMenuItem;
    }

    /**
     * On ui visibility changed.
     *
     * @param ativityActive the ativity active
     */
    public void onUiVisibilityChanged(boolean ativityActive) {
        // The route callback is registered only while the UI is visible, so discovery scanning
        // stops in the background. CastMediaRouterCallback's count is reset before each new
        // registration.
        if (ativityActive) {
            if (mMediaRouter != null && mMediaRouterCallback != null) {
                DebugLog.log(TAG + "onUiVisibilityChanged() addCallback called");
                CastMediaRouterCallback.resetCount();
                mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
        } else {
            if (mMediaRouter != null) {
                DebugLog.log(TAG + "onUiVisibilityChanged() removeCallback called");
                mMediaRouter.removeCallback(mMediaRouterCallback);
            }
        }
    }

    /**
     * Sets the context.
     *
     * @param context the new context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Clear context.
     */
    public void clearContext() {
        mContext = null;
    }

    /**
     * Clear context.
     *
     * @param context the context
     */
    public void clearContext(Context context) {
        // Clears only when the given context is the stored one, so a screen being torn down cannot
        // wipe a context that a newer screen already set.
        if (mContext != null && mContext == context) {
            mContext = null;
        }
    }

    /**
     * Sets the device selected handler.
     *
     * @param deviceSelectedHandler the new device selected handler
     */
    public void setDeviceSelectedHandler(Handler deviceSelectedHandler) {
        // This handler receives an empty message with what 0 each time onDeviceSelected gets a
        // non-null device.
        mDeviceSelectedHandler = deviceSelectedHandler;
    }

    /**
     * Gets the device selected handler.
     *
     * @return the device selected handler
     */
    public Handler getDeviceSelectedHandler() {
        return mDeviceSelectedHandler;
    }

    /**
     * Sets the selected device.
     *
     * @param device         the device
     * @param stopAppOnExit2 the stop app on exit2
     */
    private void setSelectedDevice(CastDevice device, boolean stopAppOnExit2) {
        // Handles both selection and loss of a device. A null device runs the teardown path: it
        // stops the receiver app when stopAppOnExit2 is true, clears the stored name, session ID
        // and metadata, releases the route and tells listeners onDeviceDisconnected. A real device
        // stores its friendly name and tells listeners onDeviceConnected. mOperationReady is
        // reopened either way, so a command lost with the old device cannot block the next one.
        DebugLog.log(TAG + "setSelectedDevice()");
        if (device != null) {
            DebugLog.log(TAG + "-----device name:" + device.getFriendlyName());
        }

        mSelectedDevice = device;

        if (mSelectedDevice != null) {
            SELECT_DEVICE_NAME = mSelectedDevice.getFriendlyName();
        }
        mOperationReady = true;
        if (mSelectedDevice == null) {

            try {
                if (isConnected() && stopAppOnExit2) {
                    DebugLog.log(TAG + "Calling stopApplication");
                    stopApplication();
                }
            } catch (IllegalStateException e) {
                DebugLog.log(TAG + "Failed to stop the application after disconnecting route" + e);
            } catch (Exception e) {
                DebugLog.log(TAG + "Failed to stop the application after disconnecting route" + e);
            }

            SELECT_DEVICE_NAME = "";
            detachMediaPlayer();
            cancelRefreshTimer();

            mAppMetadata = null;
            mSessionId = null;

            // Release the route
            if (mMediaRouter != null) {
                // Selecting the default route moves MediaRouter off the cast route.
                mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            }
            // Listener loops lock the set because iterating a Collections.synchronizedSet requires
            // the caller to hold its lock. Each call has its own try, so one failing listener does
            // not stop the rest.
            synchronized (mMediaConsumers) {
                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {
                        listener.onDeviceDisconnected();
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onDeviceDisconnected(): Failed to inform" + e);
                    }
                }
            }

        } else {
            SELECT_DEVICE_NAME = mSelectedDevice.getFriendlyName();
            mOperationReady = true;
            synchronized (mMediaConsumers) {
                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {
                        listener.onDeviceConnected(mSelectedDevice);
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onDeviceConnected(): Failed to inform" + e);
                    }
                }
            }
        }

    }

    @Override
    public void onDeviceSelected(CastDevice device) {
        DebugLog.log(TAG + "onDeviceSelected() mDestroyOnDisconnect: " + mDestroyOnDisconnect);
        if (device == null) {
            DebugLog.log(TAG + "onDeviceSelected() device is null");
        } else {
            DebugLog.log(TAG + "onDeviceSelected() device Not null");
        }
        // The handler is only signalled for a real device. A null device still goes through
        // setSelectedDevice to run the disconnect path, with mDestroyOnDisconnect deciding whether
        // the receiver app is stopped.
        if (device != null && mDeviceSelectedHandler != null) {
            mDeviceSelectedHandler.sendEmptyMessage(0);
        }
        setSelectedDevice(device, mDestroyOnDisconnect);
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info, int routeCount) {
        DebugLog.log(TAG + "onCastDeviceDetected()");
        synchronized (mMediaConsumers) {
            for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                MediaCastListenerImpl listener = it.next();
                try {
                    listener.onMediaRouterCount(routeCount);
                } catch (Exception e) {
                    DebugLog.log(TAG + "onMediaRouterCount(): Failed to inform" + e);
                }
            }
        }
    }

    /**
     * Attach media player.
     */
    private void attachMediaPlayer() {
        // Refreshes the remote client and reports its state. If the receiver is idle with reason
        // FINISHED, playback is treated as ended: the state is cleared, the refresh loop stops and
        // listeners get onMediaPlayEnd. Whenever a client exists, onRemoteMediaPlayerStatusUpdated
        // then pushes the state and metadata.
        DebugLog.log(TAG + "attachMediaPlayer()");
        checkRemoteComponent();
        if (mRemoteMediaClient == null){
            return;
        }
        MediaStatus status = mRemoteMediaClient.getMediaStatus();
        if (status != null) {
            // getPlayerState is not a plain getter: it calls updatePlayerStatus, which also sends
            // updateMediaStatus to listeners.
            DebugLog.log("attachMediaPlayer() getPlayerState: " + getPlayerState());
            DebugLog.log("attachMediaPlayer() idleReason: " + status.getIdleReason());
        }
        if (status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
            clearMediaState();
            cancelRefreshTimer();
            synchronized (mMediaConsumers) {
                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {
                        DebugLog.log(TAG + "MediaControlChannel attachMediaPlayer onMediaPlayEnd()");
                        listener.onMediaPlayEnd();
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onMediaPlayEnd(): Failed to inform" + e);
                    }
                }
            }
        }
        onRemoteMediaPlayerStatusUpdated();
    }

    /**
     * On launching receiver application
     */
    private void launchApp() {
        DebugLog.log(TAG + "onLaunchAppClicked()");
    }

    /**
     * Stop application.
     */
    public void stopApplication() {
        DebugLog.log(TAG + "stopApplication()");
        if (!isConnected()) {
            DebugLog.log(TAG + "stopApplication() client is not connect");
            return;
        }
    }

    /**
     * Request media status.
     */
    private void requestMediaStatus() {
        // Sends no request to the receiver. With a client present it only tells each listener
        // onRemoteMediaInvoke, leaving listeners to read the status themselves.
        DebugLog.log(TAG + "requestMediaStatus()");

        checkRemoteComponent();
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "requestMediaStatus() mRemoteMediaClient == null");
            return;
        }
        try {
            for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                MediaCastListenerImpl listener = it.next();
                try {
                    listener.onRemoteMediaInvoke();
                } catch (Exception e) {
                    DebugLog.log(TAG + "onRemoteMediaInvoke(): Failed to inform" + e);
                }
            }

        } catch (IllegalStateException e) {
            DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
            showErrorDialog(mContext.getString(R.string.failed_status_request), STATUS_FAILURE, OPERATION_SYNC_MEDIA_STATUS);
        } catch (NullPointerException e) {
            DebugLog.log(TAG + "error null pointer:" + e);
        } catch (Exception e) {
            DebugLog.logE(TAG + "Problem opening media during loading e:" + e);
        }

    }

    /**
     * Clear media state.
     */
    public void clearMediaState() {
        // Sets only the local state to idle; the remote player is not touched.
        mPlaybackState = PLAYER_STATE_IDLE;
    }

    /**
     * Fetches the cast context, the current session and its remote media client where missing.
     */
    private void checkRemoteComponent() {
        // Fetches missing pieces without replacing existing ones. CastContext and CastSession are
        // looked up only when null, while the remote media client is re-read from whatever session
        // is held. When no session exists, mRemoteMediaClient keeps its previous value.
        if (SUPPORT_GOOGLE_PLAYSERVICE) {
            if (mCastContext == null) {
                mCastContext = CastContext.getSharedInstance(mContext);
            }
            if (mCastContext != null) {
                //判斷是否要連接
                if (mCastSession == null) {
                    mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                }
                if (mCastSession != null) {
                    mRemoteMediaClient = mCastSession.getRemoteMediaClient();
                }
            }
        }
    }

    /**
     * Load media.
     *
     * @param autoPlay the auto play
     * @param position the position
     * @param callback the callback
     */
    public void loadMedia(boolean autoPlay, long position, CastOperationResultCallback callback) {
        // Shorthand for action 0 at start index 0: plays the first staged item from position.
        DebugLog.log(TAG + "loadMedia()");
        loadMedia(autoPlay, 0, position, 0, callback);
    }


    /**
     * Load media.
     *
     * @param autoPlay  the auto play
     * @param startIdex the start index
     * @param position  the position
     * @param action    0: play now, 1: play list now, 2: add to queue
     * @param callback  the callback
     */
    public void loadMedia(boolean autoPlay, final int startIdex, final long position, final int action, final CastOperationResultCallback callback) {
        // Loads staged items with one of three actions. Action 0 plays only the first staged item.
        // Action 1 replaces the receiver queue with a window of up to three supported items around
        // startIdex. Action 2 appends the staged items to the stored playlist and re-adds the
        // neighbours of the current item. Any other action, or an empty staging list, sends
        // nothing and does not call the callback.
        DebugLog.log(TAG + "loadMedia()");

        if (!isConnected()) {
            DebugLog.log(TAG + "loadMedia() client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        checkRemoteComponent();

        // After the refresh a session is required. The remote media client is checked separately
        // below so that case can raise a load error.
        if (mCastContext == null || mCastSession == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to play a video with no active media session");
            showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        mOperationReady = true;

        mOperationReady = false;
        // The flag is kept for jump, updateNowPlayingItem and insertItems, which build queue items
        // later.
        mIsAutoPlay = autoPlay;
        try {

            long startPosition = position;

            if (action == 0) {
                DebugLog.log(TAG + "loadMedia(): ACTION_PLAY_NOW");
                if (mCastMediaItemList != null && mCastMediaItemList.size() > 0) {
                    // A negative position starts at 0; for example, -1 becomes 0. Action 2 ignores
                    // position.
                    if(position<0){
                        startPosition = 0;
                    }
                    // An unsupported first item aborts with false and a toast. The gate is
                    // reopened because no request was sent.
                    if (!CastUtils.isSupportFormat(mCastMediaItemList.get(0).getMimeType())) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        showSkipUnSupportFormatToast();
                        mOperationReady = true;
                        return;
                    } else {
                        // Only item 0 is sent, even though startIdex is forwarded to addToQueue.
                        // On success, though, every staged item is written to the playlist
                        // database.
                        mSelectedMedia = CastUtils.buildMediaInfo(mContext, mCastMediaItemList.get(0), 0, mUniqueId, mAppPackageName);
                    }


                    // The index is persisted before the receiver confirms the load, so it already
                    // reflects the request if the load fails.
                    updateNowPlayingIndex(startIdex);
                    if (!CastUtils.addToQueue(mContext, action, new ArrayList<MediaInfo>() {
                                {
                                    add(mSelectedMedia);
                                }
                            },
                            autoPlay, startIdex, startPosition, new ResultCallback<RemoteMediaClient.MediaChannelResult>() {

                                @Override
                                public void onResult(MediaChannelResult mediaChannelResult) {
                                    Status status = mediaChannelResult.getStatus();
                                    if (status.isSuccess()) {
                                        // On success the stored playlist is replaced by the staged
                                        // list, and registerCallback is called on the provider.
                                        mQueueDataProvider.clearPlaylistFromDB();
                                        mQueueDataProvider.addPlaylistItemToDB(mCastMediaItemList);
                                        mQueueDataProvider.registerCallback();
                                    } else {
                                        showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
                                    }
                                    if (callback != null) {
                                        callback.onResult(status.isSuccess());
                                    }
                                }
                            }
                    )) {
                        // A false return from CastUtils.addToQueue is reported to the caller as
                        // false.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }


                }
            } else if (action == 1) {
                DebugLog.log(TAG + "loadMedia(): ACTION_PLAY_LIST_NOW");
                if (mCastMediaItemList != null && mCastMediaItemList.size() > 0) {
                    if(position<0){
                        startPosition = 0;
                    }

                    // composeWindowedPlaylist also sets mSkipStartIndex and mConvertedStartIndex,
                    // which the next lines and playlistToQueue read.
                    ArrayList<CastMediaItem> windowedCastMediaItemList = composeWindowedPlaylist(mCastMediaItemList, startIdex);
                    if (windowedCastMediaItemList.size() > 0) {

                        // mAddedMediaList is rebuilt from the window and is what playlistToQueue
                        // sends.
                        if (mAddedMediaList == null) {
                            mAddedMediaList = new ArrayList<MediaInfo>();
                        } else {
                            mAddedMediaList.clear();
                        }

                        for (CastMediaItem mediaItem : windowedCastMediaItemList) {
                            mAddedMediaList.add(CastUtils.buildMediaInfo(mContext, mediaItem, 0, mUniqueId, mAppPackageName));
                        }

                        // The persisted index is the first supported item at or after startIdex,
                        // not startIdex itself. For example, startIdex 2 with item 2 unsupported
                        // and item 3 supported stores 3 and shows the skip toast.
                        updateNowPlayingIndex(getSkipStartIndex());
                        if (startIdex != getSkipStartIndex()) {
                            showSkipUnSupportFormatToast();
                        }

                        // Existing receiver items are removed first, and the new window is loaded
                        // in the removal callback whether or not the removal succeeded. An empty
                        // receiver queue is loaded directly.
                        int[] oldItemIds = mRemoteMediaClient.getMediaQueue().getItemIds();
                        if (oldItemIds != null && oldItemIds.length > 0) {
                            final long finalPosition = startPosition;

                            PendingResult<RemoteMediaClient.MediaChannelResult> pendingResult = mRemoteMediaClient.queueRemoveItems(oldItemIds, null);

                            pendingResult.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {

                                @Override
                                public void onResult(MediaChannelResult mediaChannelResult) {
                                    playlistToQueue(finalPosition, callback);
                                }
                            });
                        } else {
                            playlistToQueue(startPosition, callback);
                        }

                    } else {
                        // An empty window means the start item, or every item the scan reached, is
                        // unsupported.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        showSkipUnSupportFormatToast();
                    }
                }

            } else if (action == 2) {
                DebugLog.log(TAG + "loadMedia(): ACTION_ADD_TO_QUEUE");
                if (mCastMediaItemList != null && mCastMediaItemList.size() > 0) {
                    // Action 2 loads nothing directly. The items are appended to the database,
                    // then appendPrevNextItem rebuilds the receiver neighbours around the
                    // persisted now-playing index and reports to the callback.
                    mQueueDataProvider.addPlaylistItemToDB(mCastMediaItemList);
                    appendPrevNextItem(getNowPlayingCastItemIndex(), callback);
                }
            }

            // The gate is reopened as soon as requests are issued, not when their results arrive.
            // Exceptions go through showErrorDialog, which reopens it as well.
            mOperationReady = true;
        } catch (IllegalStateException e) {
            DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
            showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            if (callback != null) {
                callback.onResult(false);
            }
        } catch (Exception e) {
            DebugLog.logE(TAG + "Problem opening media during loading e:" + e);
            showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            if (callback != null) {
                callback.onResult(false);
            }
        }


    }

    /**
     * Loads mAddedMediaList, prepared by the caller from the window. Playback starts at
     * mConvertedStartIndex, the now-playing item's position within the window, and at
     * finalPosition. On success the remote media info becomes mSelectedMedia and the stored
     * playlist is replaced by the staged list; on failure listeners get a load error.
     */
    private void playlistToQueue(long finalPosition, CastOperationResultCallback callback) {
        if (!CastUtils.addToQueue(mContext, 1, mAddedMediaList, mIsAutoPlay, getConvertedStartIndex(), finalPosition, new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(MediaChannelResult mediaChannelResult) {
                Status status = mediaChannelResult.getStatus();
                if (status.isSuccess()) {
                    mSelectedMedia = mRemoteMediaClient.getMediaInfo();
                    mQueueDataProvider.clearPlaylistFromDB();
                    mQueueDataProvider.addPlaylistItemToDB(mCastMediaItemList);
                    mQueueDataProvider.registerCallback();
                } else {
                    showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
                }
                if (callback != null) {
                    callback.onResult(status.isSuccess());
                }

            }
        }
        )) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    private int getSkipStartIndex() {
        DebugLog.log(TAG + "getSkipStartIndex: " + mSkipStartIndex);
        return mSkipStartIndex;
    }

    private int getConvertedStartIndex() {
        DebugLog.log(TAG + "getConvertedStartIndex: " + mConvertedStartIndex);
        return mConvertedStartIndex;
    }

    /**
     * Builds the receiver window around startIndex, skipping unsupported formats by MIME type, and
     * records mSkipStartIndex and mConvertedStartIndex. The last index takes up to three supported
     * items ending there. Index 0 takes up to three starting there. Any other index takes up to
     * two from there forward plus the nearest supported item before it. Callers must pass a
     * startIndex within the list.
     */
    private ArrayList<CastMediaItem> composeWindowedPlaylist(ArrayList<CastMediaItem> castMediaItems, int startIndex) {
        ArrayList<CastMediaItem> windowedCastMediaItemList = new ArrayList<CastMediaItem>();

        //分三種.
        mConvertedStartIndex = startIndex;
        // Defaults, kept when the middle case finds nothing: both outputs equal startIndex.
        this.mSkipStartIndex = startIndex;
        // Last-item case, which also covers a one-item list at index 0. It scans backward and
        // prepends, so the window stays in playlist order; for example, five supported items with
        // startIndex 4 give items 2, 3, 4 and position 2.
        if (startIndex == castMediaItems.size() - 1) {
            for (int i = startIndex; i >= 0; i--) {
                if (CastUtils.isSupportFormat(castMediaItems.get(i).getMimeType())) {
                    windowedCastMediaItemList.add(0, castMediaItems.get(i));
                } else {
                    // If the last item itself is unsupported, the scan stops at once, giving an
                    // empty window and position -1. Unsupported earlier items are merely skipped.
                    if (i == startIndex) {
                        break;
                    }
                }
                if (windowedCastMediaItemList.size() == PLAYLIST_WINDOW_SIZE) {
                    break;
                }
            }
            this.mSkipStartIndex = startIndex;
            mConvertedStartIndex = windowedCastMediaItemList.size() - 1;


        } else if (startIndex == 0) {
            // First-item case: scans forward collecting up to three supported items while counting
            // the unsupported run at the very start. For example, two unsupported items followed
            // by A, B, C, D give window A, B, C and mSkipStartIndex 2.
            boolean shiftStartIndex = false;
            int skipStartIndex = 0;
            for (int i = 0; i < castMediaItems.size(); i++) {
                if (CastUtils.isSupportFormat(castMediaItems.get(i).getMimeType())) {
                    windowedCastMediaItemList.add(castMediaItems.get(i));
                    if (shiftStartIndex) {
                        shiftStartIndex = false;
                    }
                } else {
                    if (i == startIndex) {
                        shiftStartIndex = true;
                    }
                    // Only the run that begins at startIndex is counted. Once a supported item
                    // appears shiftStartIndex stays false, so later gaps do not move the start.
                    if (shiftStartIndex) {
                        skipStartIndex++;

                    }
                }

                if (windowedCastMediaItemList.size() == PLAYLIST_WINDOW_SIZE) {
                    break;
                }
            }
            this.mSkipStartIndex = startIndex + skipStartIndex;
            // The first supported item found is the window's first, so the now-playing position is
            // 0.
            mConvertedStartIndex = 0;


        } else {
            // Middle case: scans forward for at most two supported items, the now-playing one and
            // the next. Unsupported items at startIndex are counted the same way as in the
            // first-item case.
            boolean shiftStartIndex = false;
            int skipStartIndex = 0;
            for (int i = startIndex; i < castMediaItems.size(); i++) {
                if (CastUtils.isSupportFormat(castMediaItems.get(i).getMimeType())) {
                    windowedCastMediaItemList.add(castMediaItems.get(i));

                    if (shiftStartIndex) {
                        shiftStartIndex = false;
                    }
                } else {

                    if (i == startIndex) {
                        shiftStartIndex = true;
                    }


                    if (shiftStartIndex) {
                        skipStartIndex++;

                    }
                }

                if (windowedCastMediaItemList.size() == PLAYLIST_WINDOW_MIDDLE_SIZE + 1) {
                    break;
                }
            }
            // With no supported item at or after startIndex, the window stays empty and both
            // outputs keep their startIndex defaults.
            if (windowedCastMediaItemList.size() != 0) {
                boolean startPlusOne = false;
                this.mSkipStartIndex = startIndex + skipStartIndex;

                // Adds only the nearest supported item before startIndex, so the window holds at
                // most three items. For example, five supported items with startIndex 2 give items
                // 1, 2, 3.
                for (int i = startIndex - 1; i >= 0; i--) {
                    if (CastUtils.isSupportFormat(castMediaItems.get(i).getMimeType())) {
                        windowedCastMediaItemList.add(0, castMediaItems.get(i));
                        startPlusOne = true;
                        break;
                    }
                }

                // The now-playing item follows the prepended one when there is one. For example,
                // startIndex 2 unsupported, with items 1, 3 and 4 supported, gives window 1, 3, 4,
                // mSkipStartIndex 3 and position 1. Without a prepended item it is at position 0.
                if (windowedCastMediaItemList.size() == PLAYLIST_WINDOW_SIZE) {
                    mConvertedStartIndex = 1;

                } else if (windowedCastMediaItemList.size() == PLAYLIST_WINDOW_MIDDLE_SIZE + 1) {
                    if (startPlusOne) {
                        mConvertedStartIndex = 1;
                    } else {
                        mConvertedStartIndex = 0;
                    }

                } else {
                    mConvertedStartIndex = 0;
                }


            }


        }
        return windowedCastMediaItemList;
    }


    private void onRemotePlayerPreloadStatusUpdated() {

        if (mRemoteMediaClient.getMediaStatus() != null) {
            clearMediaState();
            cancelRefreshTimer();
            synchronized (mMediaConsumers) {

                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {
                        DebugLog.log(TAG + "attachMediaPlayer onMediaPlayEnd()");
                        listener.onMediaPlayEnd();
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onMediaPlayEnd(): Failed to inform" + e);
                    }
                }
            }

            onRemoteMediaPlayerStatusUpdated();
        }


    }

    /**
     * Play.
     */
    public void play() {
        // Refreshes the remote client and sends play unless the receiver already reports playing.
        // A busy gate makes the call a no-op. Otherwise the gate stays closed until the receiver's
        // result arrives, and a rejected command shows the play error with the receiver's status
        // code.
        DebugLog.log(TAG + "play()");

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to play a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to play a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
            return;
        }

        if (mRemoteMediaClient.getMediaStatus() != null && mRemoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            // Already playing, nothing to do.
            return;
        }
        // Checked after the already-playing test, so a redundant play returns before touching the
        // gate.
        if (!mOperationReady) {
            DebugLog.log(TAG + "Play command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            PendingResult<MediaChannelResult> result = mRemoteMediaClient.play();
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    DebugLog.log(TAG + "play() onResult");
                    Status status = mediaChannelResult.getStatus();
                    if (!status.isSuccess()) {
                        final String failureMsg = mContext.getString(R.string.mediaop_play);
                        DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                        showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_PLAY);
                    }
                    mOperationReady = true;
                }
            });

        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
        }
    }

    /**
     * Pause.
     */
    public void pause() {
        // Mirror of play: skipped when already paused, or when another command holds the gate.
        DebugLog.log(TAG + "pause()");

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to pause a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to pause a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
            return;
        }
        if (mRemoteMediaClient.getMediaStatus() != null && mRemoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
            // Already paused, do not execute pause operation.
            return;
        }
        DebugLog.log(TAG + "pause() before mOperationReady:" + mOperationReady);
        if (!mOperationReady) {
            DebugLog.log(TAG + "Pause command is processing, wait for status update callback.");
            return;
        }

        mOperationReady = false;
        try {
            PendingResult<MediaChannelResult> result = mRemoteMediaClient.pause();
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    DebugLog.log(TAG + "pause() onResult");
                    Status status = mediaChannelResult.getStatus();
                    if (!status.isSuccess()) {
                        final String failureMsg = mContext.getString(R.string.mediaop_pause);
                        DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                        showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_PAUSE);
                    }
                    mOperationReady = true;
                }
            });

        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
        }
    }

    /**
     * Stop.
     */
    public void stop() {
        // Unlike play and pause, stop has no already-in-state check; it is sent whenever the gate
        // is free.
        DebugLog.log(TAG + "stop()");

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to stop a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to stop a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
            return;
        }
        if (!mOperationReady) {
            DebugLog.log(TAG + "Stop command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {

            PendingResult<MediaChannelResult> result = mRemoteMediaClient.stop();
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    Status status = mediaChannelResult.getStatus();
                    if (!status.isSuccess()) {
                        final String failureMsg = mContext.getString(R.string.mediaop_stop);
                        DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                        showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_STOP);
                    }
                    mOperationReady = true;

                }
            });
        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
        }
    }

    /**
     * Previous.
     *
     * @param callback the callback
     */
    public void previous(CastOperationResultCallback callback) {
        // Moves to the persisted index minus one using the backward scan in jump, so unsupported
        // items before it are skipped. At index 0 the callback gets false. When not connected it
        // returns without calling the callback, and with no client it only reports an error.
        DebugLog.log(TAG + "previous()");

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to previous a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to previous a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_PREVIOUS);
            return;
        }

        try {
            int currNowPlayingIndex = getNowPlayingCastItemIndex();
            DebugLog.log(TAG + "previous() curr index: " + currNowPlayingIndex);
            int previousNowPlayingIndex = currNowPlayingIndex - 1;
            if(previousNowPlayingIndex < mQueueDataProvider.getPlaylistCountFromDB()) {

                if (previousNowPlayingIndex < 0) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    jump(JUMP_BY_PREVIOUS, previousNowPlayingIndex, callback);
                }
            }else{
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_PREVIOUS);
        }

    }

    /**
     * next.
     *
     * @param callback the callback
     */
    public void next(CastOperationResultCallback callback) {
        // Moves to the persisted index plus one using the forward scan in jump. When the
        // now-playing item is the last in the stored playlist, the callback gets false. Like
        // previous, it returns without calling the callback when not connected.
        DebugLog.log(TAG + "next()");

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to next a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to next a video with no active media session");
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_NEXT);
            return;
        }
        try {
            int currNowPlayingIndex = getNowPlayingCastItemIndex();
            DebugLog.log(TAG + "next() curr index: " + currNowPlayingIndex);
            int nextNowPlayingIndex = currNowPlayingIndex + 1;
            if(nextNowPlayingIndex < mQueueDataProvider.getPlaylistCountFromDB()) {
                if (nextNowPlayingIndex >= mQueueDataProvider.getPlaylistCountFromDB()) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    jump(JUMP_BY_NEXT, nextNowPlayingIndex, callback);
                }
            }else{
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_NEXT);
        }

    }

    /**
     * jump.
     *
     * @param index    the index
     * @param callback the callback
     */
    public void jump(int index, CastOperationResultCallback callback) {
        // Public jump to an exact playlist index. If that item's format is unsupported, the
        // callback gets false and a toast is shown.
        jump(JUMP_BY_ASSIGN_INDEX, index, callback);
    }

    /**
     * Resolves the target index, rebuilds the receiver window around it and loads it from position
     * 0. The gate stays closed until the load result or an early exit reopens it; while busy, the
     * call returns without calling the callback. A running slide show is cancelled here and
     * re-armed in the load result. For example, next from index 3, with 4 unsupported and 5
     * supported, resolves to 5, shows the skip toast and persists 5.
     */
    private void jump(final int action, final int index, CastOperationResultCallback callback) {
        DebugLog.log(TAG + "jump() index: " + index);
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to jump a content but client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to jump a video with no active media session");
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_JUMP);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (!mOperationReady) {
            DebugLog.log(TAG + "Next command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            if (mIsEnableSlideShow) {
                cancelSlideShowTimer();
            }
            int playlistCount = mQueueDataProvider.getPlaylistCountFromDB();
            // Bounds are checked against the stored playlist count, because the staged list is
            // reloaded from the database just below.
            if (index < 0 || index >= playlistCount) {
                if(callback!=null){
                    callback.onResult(false);
                }
                mOperationReady = true;
                return;
            }

            mCastMediaItemList.clear();
            mCastMediaItemList = mQueueDataProvider.getPlaylistItemFromDB();
            int curIndex = index;
            // A scan that finds no supported item leaves -1, which is handled below.
            if (action == JUMP_BY_PREVIOUS) {
                int tempIndex = -1;
                for (int i = curIndex; i >= 0; i--) {
                    if (CastUtils.isSupportFormat(mCastMediaItemList.get(i).getMimeType())) {
                        tempIndex = i;
                        break;
                    }
                }
                curIndex = tempIndex;
            } else if (action == JUMP_BY_NEXT) {
                int tempIndex = -1;
                for (int i = curIndex; i < mCastMediaItemList.size(); i++) {
                    if (CastUtils.isSupportFormat(mCastMediaItemList.get(i).getMimeType())) {
                        tempIndex = i;
                        break;
                    }
                }
                curIndex = tempIndex;
            } else if (action == JUMP_BY_ASSIGN_INDEX || action == JUMP_BY_OTHER) {
                if (!CastUtils.isSupportFormat(mCastMediaItemList.get(index).getMimeType())) {
                    curIndex = -1;
                }
            }

            // When nothing is playable, JUMP_BY_OTHER, used by removeItems, still reports success;
            // every other mode reports false.
            if (curIndex == -1) {

                if (callback != null) {
                    if (action == JUMP_BY_OTHER) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }

                }
                showSkipUnSupportFormatToast();
                mOperationReady = true;
                return;
            }

            ArrayList<CastMediaItem> windowedCastMediaItemList = composeWindowedPlaylist(mCastMediaItemList, curIndex);

            if (windowedCastMediaItemList.size() > 0) {

                if (mAddedMediaList == null) {
                    mAddedMediaList = new ArrayList<MediaInfo>();
                } else {
                    mAddedMediaList.clear();
                }
                for (CastMediaItem mediaItem : windowedCastMediaItemList) {
                    mAddedMediaList.add(CastUtils.buildMediaInfo(mContext, mediaItem, 0, mUniqueId, mAppPackageName));
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                showSkipUnSupportFormatToast();
                mOperationReady = true;
                return;
            }

            // Shows the skip toast when the resolved index differs from the requested one.
            if (index != curIndex) {
                showSkipUnSupportFormatToast();
            }


            // As in loadMedia, the index is persisted before the load result arrives.
            updateNowPlayingIndex(curIndex);

            if (!CastUtils.addToQueue(mContext, 1, mAddedMediaList, mIsAutoPlay, getConvertedStartIndex(), 0, new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    Status status = mediaChannelResult.getStatus();
                    if (status.isSuccess()) {
                        mSelectedMedia = mRemoteMediaClient.getMediaInfo();
                    } else {
                        showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_JUMP);
                    }
                    if (callback != null) {
                        callback.onResult(status.isSuccess());
                    }
                    // Each finished load re-arms the slide-show timer, so the show advances one
                    // item per load.
                    if (mIsEnableSlideShow) {
                        if (mSlideShowResultCallback != null) {
                            mSlideShowResultCallback.onResult(status.isSuccess());
                        }
                        startSlideShowTimer();
                    }

                    mOperationReady = true;
                }
            }

            )) {
                if (callback != null) {
                    callback.onResult(false);
                }
                showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_JUMP);
                mOperationReady = true;
                return;
            }
        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_JUMP);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_JUMP);
        }
    }

    /**
     * remove items.
     *
     * @param itemIds  the playlist indices to remove
     * @param callback the callback
     */
    public void removeItems(int[] itemIds, CastOperationResultCallback callback) {
        // Deletes playlist entries by index, not by receiver item ID. If every entry is removed,
        // the receiver queue is cleared and the database rows are deleted on success. Otherwise
        // the rows are deleted and the new now-playing index is worked out. If the now-playing
        // item was removed, the queue is cleared and jump reloads; if not, appendPrevNextItem
        // refreshes the neighbours. For example, while playing 5, removing 1, 3 and 7 gives index
        // 3.
        DebugLog.log(TAG + "removeItems()");
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to removeItems a content but client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to removeItems with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_REMOVE_ITEMS);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (itemIds == null || itemIds.length == 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // A busy gate returns without calling the callback.
        if (!mOperationReady) {
            DebugLog.log(TAG + "Next command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        CastMediaItem needJumpCastMediaItem = null;
        boolean isNowPlayingIndexRemoved = false;
        int curIndex = 0;
        int removedBeforeCount = 0;
        int oldNowPlayingIndex = getNowPlayingCastItemIndex();
        int playlistCount = mQueueDataProvider.getPlaylistCountFromDB();
        boolean needReLoadMedia = false;

        int[] oldItemIds = mRemoteMediaClient.getMediaQueue().getItemIds();
        ArrayList<CastMediaItem> playlistItems = mQueueDataProvider.getPlaylistItemFromDB();

        // Removing every entry is detected by count alone: when the number of indices equals the
        // stored playlist count, the whole queue is cleared.
        if (itemIds.length == playlistCount) {
            PendingResult<MediaChannelResult> pendingResult = mRemoteMediaClient.queueRemoveItems(oldItemIds, null);

            pendingResult.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    final Status status = mediaChannelResult.getStatus();
                    if (callback != null) {
                        callback.onResult(status.isSuccess());
                    }

                    if (!status.isSuccess()) {
                        showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_REMOVE_ITEMS);
                    } else {

                        mQueueDataProvider.deletePlaylistFromDB(itemIds);
                    }

                    mOperationReady = true;
                }
            });
            return;
        }

        // Arrays.sort orders the caller's array in place. Walking it from the highest index down
        // means each removal from playlistItems leaves the lower indices still to be visited
        // unshifted.
        Arrays.sort(itemIds);

        for (int i = itemIds.length - 1; i >= 0; i--) {
            int targetId = itemIds[i];
            if (oldNowPlayingIndex == targetId) {
                isNowPlayingIndexRemoved = true;
                // Removing the now-playing item when it is last, either by stored count or in the
                // partly trimmed local copy, stops the loop and leaves curIndex 0. For example,
                // playing 4 of 6 and removing 4 and 5 hits this. jump then restarts at the first
                // entry, and the database deletion still receives every index.
                if (targetId == playlistCount - 1 || targetId == playlistItems.size() - 1) {
                    //remove last one
                    needReLoadMedia = true;
                    break;
                } else {
                    //remove now playing item need to jump next
                    for (int j = itemIds[i] + 1; j < playlistItems.size(); j++) {
                        if (CastUtils.isSupportFormat(playlistItems.get(j).getMimeType())) {
                            // The next supported item after the removed now-playing one is
                            // remembered as an object, because its index changes once the
                            // deletions are applied.
                            needJumpCastMediaItem = playlistItems.get(j);
                            break;
                        }
                    }
                }

            } else if (targetId < oldNowPlayingIndex) {
                removedBeforeCount++;
            }
            // List.remove with an int argument removes by position, which is why the descending
            // order above matters.
            playlistItems.remove(itemIds[i]);
        }

        mQueueDataProvider.deletePlaylistFromDB(itemIds);

        mIsManualDeleteNowPlayingItem = isNowPlayingIndexRemoved;
        if (isNowPlayingIndexRemoved && !needReLoadMedia) {
            if (needJumpCastMediaItem != null) {
                // After the database deletion, the remembered item is found again by
                // case-insensitive uuid to get its new index. If no item was remembered, curIndex
                // stays 0.
                ArrayList<CastMediaItem> allPlaylistItems = mQueueDataProvider.getPlaylistItemFromDB();
                for (int i = 0; i < allPlaylistItems.size(); i++) {
                    if (needJumpCastMediaItem.getUuid().equalsIgnoreCase(allPlaylistItems.get(i).getUuid())) {
                        curIndex = i;
                        break;
                    }
                }
            }
        }

        // The whole receiver queue, including the playing item, is removed before jump reloads.
        // The gate is reopened first because jump checks it.
        if (isNowPlayingIndexRemoved) {
            final int finalCurIndex = curIndex;
            PendingResult<MediaChannelResult> pendingResult = mRemoteMediaClient.queueRemoveItems(oldItemIds, null);

            pendingResult.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    mOperationReady = true;
                    DebugLog.log(TAG + "removeItems() newJumpIndex: " + finalCurIndex);
                    jump(JUMP_BY_OTHER, finalCurIndex, callback);
                }
            });
            return;
        } else {
            // When the playing item survives, its index drops by one for each removed entry before
            // it. appendPrevNextItem then trims the receiver queue to the current item and re-adds
            // its neighbours.
            mOperationReady = true;
            curIndex = oldNowPlayingIndex - removedBeforeCount;
            DebugLog.log(TAG + "removeItems() newJumpIndex: " + curIndex);

            appendPrevNextItem(curIndex, callback);
            return;
        }
    }

    /**
     * Swaps the now-playing entry for updateCastMediaItem and reloads the window around it near
     * the current position. The receiver queue is emptied first, then the window is rebuilt from
     * the list read from the provider with the swapped item; nothing here writes the swap back to
     * the database. A busy gate returns silently.
     */
    public void updateNowPlayingItem(CastMediaItem updateCastMediaItem, CastOperationResultCallback callback) {
        DebugLog.log(TAG + "updateNowPlayingItem");
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to updateNowPlayingItem but client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to updateNowPlayingItem with no active media session");
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_UPDATE_NOW_PLAYING_ITEM);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }


        if (!mOperationReady) {
            return;
        }
        mOperationReady = false;
        int[] oldItemIds = mRemoteMediaClient.getMediaQueue().getItemIds();
        PendingResult<MediaChannelResult> pendingResult = mRemoteMediaClient.queueRemoveItems(oldItemIds, null);
        pendingResult.setResultCallback(new ResultCallback<MediaChannelResult>() {

            @Override
            public void onResult(MediaChannelResult mediaChannelResult) {
                mCastMediaItemList.clear();
                mCastMediaItemList = mQueueDataProvider.getPlaylistItemFromDB();
                int oldNowPlayingIndex = getNowPlayingCastItemIndex();
                // The reload happens only when the persisted index is inside the stored playlist.
                if (oldNowPlayingIndex < mQueueDataProvider.getPlaylistCountFromDB()) {
                    mCastMediaItemList.set(oldNowPlayingIndex, updateCastMediaItem);
                    ArrayList<CastMediaItem> windowedCastMediaItemList = composeWindowedPlaylist(mCastMediaItemList, oldNowPlayingIndex);

                    if (mAddedMediaList == null) {
                        mAddedMediaList = new ArrayList<MediaInfo>();
                    } else {
                        mAddedMediaList.clear();
                    }
                    for (CastMediaItem mediaItem : windowedCastMediaItemList) {
                        mAddedMediaList.add(CastUtils.buildMediaInfo(mContext, mediaItem, 0, mUniqueId, mAppPackageName));
                    }

                    // The start position is the current position divided by 1000; for example,
                    // 65000 ms becomes 65.
                    if (!CastUtils.addToQueue(mContext, 1, mAddedMediaList, mIsAutoPlay, getConvertedStartIndex(), getCurrentMediaPosition() / 1000,
                            new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(MediaChannelResult mediaChannelResult) {
                                    Status status = mediaChannelResult.getStatus();
                                    if (status.isSuccess()) {
                                        mSelectedMedia = mRemoteMediaClient.getMediaInfo();
                                    } else {
                                        showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_UPDATE_NOW_PLAYING_ITEM);
                                    }
                                    if (callback != null) {
                                        callback.onResult(status.isSuccess());
                                    }
                                    if (mIsEnableSlideShow) {
                                        if (mSlideShowResultCallback != null) {
                                            mSlideShowResultCallback.onResult(status.isSuccess());
                                        }
                                        startSlideShowTimer();
                                    }

                                    mOperationReady = true;
                                }
                            }
                    )) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_UPDATE_NOW_PLAYING_ITEM);
                        mOperationReady = true;
                        return;
                    }
                }


            }
        });

    }


    /**
     * commit writes synchronously. Any exception, such as a null mContext after clearContext, is
     * logged and the stored index is left unchanged.
     */
    private void updateNowPlayingIndex(int index) {
        DebugLog.log(TAG + "updateNowPlayingIndex(): " + index);
        try {
            SharedPreferences settings = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            settings.edit().putInt(PREFERENCE_KEY_NOW_PLAYING_INDEX, index).commit();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns 0 when nothing has been stored yet or when reading fails, so callers cannot tell a
     * real index 0 from a missing one.
     */
    public int getNowPlayingCastItemIndex() {
        int index = 0;
        try {
            SharedPreferences settings = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            index = settings.getInt(PREFERENCE_KEY_NOW_PLAYING_INDEX, 0);
            DebugLog.log(TAG + "getNowPlayingCastItemIndex(): " + index);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return index;
    }

    /**
     * append next and previous cast.
     *
     * @param newNowPlayingIndex the new now playing index
     * @param callback           the callback
     */
    private void appendPrevNextItem(final int newNowPlayingIndex, final CastOperationResultCallback callback) {
        // Trims the receiver queue using the list CastUtils.removeIds derives from the queue IDs
        // and the current item's ID, then persists newNowPlayingIndex. If the stored playlist has
        // more than one entry, appendPreNexOperation inserts the neighbours; a one-entry playlist
        // reports success at once. The gate is reopened before the removal so insertItems can take
        // it. Exceptions, such as a missing current item, are only logged and the callback is not
        // called.
        DebugLog.log(TAG + "appendPrevNextItem()");
        try {
            MediaQueue mediaQueue = mRemoteMediaClient.getMediaQueue();
            int[] oldItemIds = mediaQueue.getItemIds();
            final int oldPlaylistCount = mQueueDataProvider.getPlaylistCountFromDB();
            final int currentItemId = mRemoteMediaClient.getCurrentItem().getItemId();
            final CastOperationResultCallback finalCallback = callback;
            int[] results = CastUtils.removeIds(oldItemIds, currentItemId);
            updateNowPlayingIndex(newNowPlayingIndex);
            mOperationReady = true;
            if (results != null && results.length > 0) {
                PendingResult<MediaChannelResult> pendingResult = mRemoteMediaClient.queueRemoveItems(results, null);
                pendingResult.setResultCallback(new ResultCallback<MediaChannelResult>() {

                    @Override
                    public void onResult(MediaChannelResult mediaChannelResult) {
                        Status status = mediaChannelResult.getStatus();
                        if (!status.isSuccess()) {
                            final String failureMsg = mContext.getString(R.string.mediaop_stop);
                            DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                            showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_APPEND_PRE_NEXT_ITEM);
                            if (finalCallback != null) {
                                finalCallback.onResult(status.isSuccess());
                            }
                        } else {
                            // oldPlaylistCount was read from the database before the removal, not
                            // from the receiver.
                            if (oldPlaylistCount > 1) {
                                appendPreNexOperation(newNowPlayingIndex, finalCallback);
                            } else {
                                if (finalCallback != null) {
                                    finalCallback.onResult(true);
                                }
                            }
                        }

                    }
                });
            } else {
                if (oldPlaylistCount > 1) {
                    appendPreNexOperation(newNowPlayingIndex, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Re-adds supported neighbours of newNowPlayingIndex around the item left on the receiver. At
     * index 0, up to two items after it are appended at the end. At the last index, up to two
     * items before it are inserted ahead of the current item. Otherwise the nearest earlier item
     * is inserted ahead of it, and then, in that call's callback and whatever its result, the
     * nearest later item is appended.
     */
    private void appendPreNexOperation(int newNowPlayingIndex, CastOperationResultCallback callback) {
        int playlistCount = mQueueDataProvider.getPlaylistCountFromDB();
        DebugLog.log(TAG + "appendPreNexOperation() playlistCount: " + playlistCount);
        int nowPlayingIndex = newNowPlayingIndex;
        DebugLog.log(TAG + "appendPreNexOperation() nowPlayingIndex: " + nowPlayingIndex);

        mCastMediaItemList.clear();
        final ArrayList<CastMediaItem> playistItems = mQueueDataProvider.getPlaylistItemFromDB();

        if (nowPlayingIndex == 0) {

            DebugLog.log(TAG + "appendPreNexOperation() add two under now playing");
            for (int i = nowPlayingIndex + 1; i < playlistCount; i++) {
                if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                    mCastMediaItemList.add(playistItems.get(i));
                }
                if (mCastMediaItemList.size() == 2) {
                    break;
                }
            }
            // Passing -1 becomes item ID 0 in insertItems, which the Cast SDK treats as inserting
            // at the end of the queue.
            insertItems(mCastMediaItemList, -1, nowPlayingIndex, callback);
        } else if (nowPlayingIndex == playlistCount - 1) {
            DebugLog.log(TAG + "appendPreNexOperation() add two above now playing");
            for (int i = nowPlayingIndex - 1; i >= 0; i--) {
                if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                    // Prepending keeps the two earlier items in playlist order ahead of the
                    // current one.
                    mCastMediaItemList.add(0, playistItems.get(i));
                }
                if (mCastMediaItemList.size() == 2) {
                    break;
                }
            }

            insertItems(mCastMediaItemList, mRemoteMediaClient.getCurrentItem().getItemId(), nowPlayingIndex, callback);
        } else {
            DebugLog.log(TAG + "appendPreNexOperation() add one above one under");
            for (int i = nowPlayingIndex - 1; i >= 0; i--) {
                if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                    mCastMediaItemList.add(playistItems.get(i));
                    break;
                }
            }
            final CastOperationResultCallback finalCallback = callback;
            final int finalNowPlayingIndex = nowPlayingIndex;
            insertItems(mCastMediaItemList, mRemoteMediaClient.getCurrentItem().getItemId(), nowPlayingIndex, new CastOperationResultCallback() {


                @Override
                public void onResult(boolean isSuccess) {
                    DebugLog.log(TAG + "appendPreNexOperation() add one above one under isSuccess: " + isSuccess);
                    mCastMediaItemList.clear();
                    for (int i = finalNowPlayingIndex + 1; i < playistItems.size(); i++) {
                        if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                            mCastMediaItemList.add(playistItems.get(i));
                            break;
                        }
                    }
                    insertItems(mCastMediaItemList, -1, finalNowPlayingIndex, finalCallback);
                }
            });
        }

    }

    /**
     * Converts castItems to queue items and inserts them before aboveItemId, with a negative value
     * becoming 0. On success, updateNowPlayingIndex stores updateNowPlayingIndex again. An empty
     * list reports success and reopens the gate without any request. The gate is tested only after
     * the items are built, and a busy gate returns without calling the callback.
     */
    private void insertItems(final ArrayList<CastMediaItem> castItems, int aboveItemId, int updateNowPlayingIndex, final CastOperationResultCallback callback) {
        DebugLog.log(TAG + "insertItems()");
        DebugLog.log(TAG + "insertItems() nowPlayingIndex: " + updateNowPlayingIndex);
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to insertItems a content but client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to insertItems with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_REORDER_ITEMS);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (aboveItemId < 0) {
            aboveItemId = 0;
        }

        if (castItems.size() > 0) {

            if (mAddedMediaList == null) {
                mAddedMediaList = new ArrayList<MediaInfo>();
            } else {
                mAddedMediaList.clear();
            }
            for (CastMediaItem mediaItem : castItems) {
                mAddedMediaList.add(CastUtils.buildMediaInfo(mContext, mediaItem, 0, mUniqueId, mAppPackageName));
            }

            MediaQueueItem[] mediaItems = CastUtils.convertMediaQueueItems(mAddedMediaList, mIsAutoPlay, 0);
            final int updateNowPlayIndex = updateNowPlayingIndex;
            if (!mOperationReady) {
                DebugLog.log(TAG + "Next command is processing, wait for status update callback.");
                return;
            }
            mOperationReady = false;
            try {
                PendingResult<MediaChannelResult> result = mRemoteMediaClient.queueInsertItems(mediaItems, aboveItemId, null);
                result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                    @Override
                    public void onResult(MediaChannelResult mediaChannelResult) {
                        Status status = mediaChannelResult.getStatus();
                        if (!status.isSuccess()) {
                            final String failureMsg = mContext.getString(R.string.mediaop_stop);
                            DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                            showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_INSERT_ITEMS);
                        } else {
                            updateNowPlayingIndex(updateNowPlayIndex);

                        }
                        if (callback != null) {
                            callback.onResult(status.isSuccess());
                        }
                        mOperationReady = true;
                    }
                });

            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_INSERT_ITEMS);
            } catch (Exception e) {
                showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_INSERT_ITEMS);
            }
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
            mOperationReady = true;
        }
    }


    /**
     * Moves the playlist entries at reoderItemIds, sorted ascending, as one block to column, where
     * -1 means the end. It works out where the now-playing item lands, rewrites the stored
     * playlist and refreshes the receiver neighbours. For example, with six entries and index 2
     * playing, moving 0 to column 4 gives order 1, 2, 3, 0, 4, 5, playingIndex 1 and insertIndex
     * 3.
     */
    public void reorderItems(int[] reoderItemIds, int column, CastOperationResultCallback callback) {
        DebugLog.log(TAG + "reorderItems()");
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to reorderItems a content but client is not connect");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.logE(TAG + "Trying to reorderItems with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_REORDER_ITEMS);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (!mOperationReady) {
            DebugLog.log(TAG + "Next command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            Arrays.sort(reoderItemIds);

            int oldNowPlayingIndex = getNowPlayingCastItemIndex();
            int playingIndex = oldNowPlayingIndex;

            mCastMediaItemList.clear();
            mCastMediaItemList = mQueueDataProvider.getPlaylistItemFromDB();
            ArrayList<CastMediaItem> reorderItems = new ArrayList<CastMediaItem>();
            for (int i = 0; i < reoderItemIds.length; i++) {
                reorderItems.add(mCastMediaItemList.get(reoderItemIds[i]));
            }

            int insertIndex = column;

            // Once the now-playing entry is among the moved ones, its new index comes straight
            // from column, and later, higher IDs no longer adjust it. For example, moving 2 to
            // column 5 in six entries gives playingIndex 4.
            boolean samePlayingItem = true;
            for (int i = 0; i < reoderItemIds.length; i++) {
                if (reoderItemIds[i] == oldNowPlayingIndex) {
                    if (column == -1) {
                        playingIndex = mCastMediaItemList.size() - 1;
                    } else if (column == 0) {
                        playingIndex = 0;
                    } else {

                        if (column > oldNowPlayingIndex) {
                            playingIndex = column - 1;
                        } else {
                            playingIndex = column;
                        }


                    }

                    samePlayingItem = false;
                } else if (samePlayingItem) {

                    // Until then, each moved entry that crosses the now-playing one shifts it. An
                    // earlier entry moving past it lowers the index, and a later one moving to or
                    // before it raises it.
                    if (reoderItemIds[i] < oldNowPlayingIndex) {
                        if (column > oldNowPlayingIndex || column == -1) {
                            playingIndex--;
                        }
                    } else if (reoderItemIds[i] > oldNowPlayingIndex) {
                        if (column <= oldNowPlayingIndex && column != -1) {
                            playingIndex++;
                        }
                    }
                }

                // Each moved entry located before column lowers the insertion point by one,
                // because removing the block closes those gaps first.
                if (reoderItemIds[i] < column && column != -1) {
                    insertIndex--;
                }

            }


            // removeAll drops every element equal to a moved item; the block is then re-inserted
            // at the adjusted point.
            mCastMediaItemList.removeAll(reorderItems);

            if (column == -1) {
                mCastMediaItemList.addAll(reorderItems);
            } else {
                mCastMediaItemList.addAll(insertIndex, reorderItems);
            }

            mQueueDataProvider.clearPlaylistFromDB();
            mQueueDataProvider.addPlaylistItemToDB(mCastMediaItemList);
            DebugLog.log(TAG + "reorderItems() new playingIndex: " + playingIndex);
            DebugLog.log(TAG + "reorderItems() new insertIndex: " + insertIndex);
            appendPrevNextItem(playingIndex, callback);
        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_REORDER_ITEMS);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.error_occurred), STATUS_FAILURE, OPERATION_REORDER_ITEMS);
        }
    }

    /**
     * 快轉到那邊再play.
     *
     * @param msec the milliseconds from start to end
     */
    public void seekAndPlay(long msec) {
        // Sends a seek to msec. Unlike seek, it does not refresh the remote components first, and
        // it reports a missing client through showErrorDialog. A rejected seek shows the seek
        // error, and the gate reopens in the result.
        DebugLog.log(TAG + "seekAndPlay attempting to seek media");
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to seek And Play a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to seekAndPlay a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            return;
        }
        if (!mOperationReady) {
            DebugLog.log(TAG + "seekAndPlay command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            PendingResult<MediaChannelResult> result = mRemoteMediaClient.seek(msec);
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    Status status = mediaChannelResult.getStatus();
                    if (!status.isSuccess()) {
                        final String failureMsg = mContext.getString(R.string.mediaop_seek);
                        DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                        showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_SEEK);
                    }
                    mOperationReady = true;
                }
            });
        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
        }

    }

    /**
     * Seek.
     *
     * @param msec the millisecond to seek to
     */
    public void seek(long msec) {
        // Seek in milliseconds, guarded by the gate. A missing client is only logged, with no
        // error shown.
        DebugLog.log(TAG + "seek attempting to seek media");
        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to seek a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to seek a video with no active media session");
            return;
        }
        if (!mOperationReady) {
            DebugLog.log(TAG + "seek command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            PendingResult<MediaChannelResult> result = mRemoteMediaClient.seek(msec);
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    Status status = mediaChannelResult.getStatus();
                    if (!status.isSuccess()) {
                        final String failureMsg = mContext.getString(R.string.mediaop_seek);
                        DebugLog.log(TAG + failureMsg + " failed: " + status.getStatusCode());
                        showErrorDialog(failureMsg, status.getStatusCode(), OPERATION_SEEK);
                    }
                    mOperationReady = true;

                }
            });
        } catch (IllegalStateException e) {
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
        } catch (Exception e) {
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
        }

    }

    /**
     * Seeks to the stream duration from getMediaDuration, which is 0 when disconnected. The result
     * reopens the gate regardless of success.
     */
    public void seekToEnd() {
        DebugLog.log(TAG + "seek attempting to seek media");
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to seek a content but client is not connect");
            return;
        }
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "Trying to seek a video with no active media session");
            return;
        }
        if (!mOperationReady) {
            DebugLog.log(TAG + "seek command is processing, wait for status update callback.");
            return;
        }
        mOperationReady = false;
        try {
            PendingResult<MediaChannelResult> result = mRemoteMediaClient.seek(getMediaDuration());
            result.setResultCallback(new ResultCallback<MediaChannelResult>() {

                @Override
                public void onResult(MediaChannelResult mediaChannelResult) {
                    mOperationReady = true;

                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * Change volume.
     *
     * @param volume the volume to switch to
     */
    public void setVolume(double volume) {
        // volume is on a 0 to 100 scale and is divided by 100 for the Cast API, so 35 becomes
        // 0.35. It is applied both as device volume through the session and as stream volume
        // through the remote client.
        DebugLog.log(TAG + "setVolume() volume:" + volume);

        checkRemoteComponent();
        if (!isConnected()) {
            DebugLog.log(TAG + "Trying to setVolume but client is not connect");
            return;
        }
        try {
            if (mCastSession != null) {
                mCastSession.setVolume(volume / 100);
            }
            mRemoteMediaClient.setStreamVolume(volume / 100, null);
        } catch (IOException e) {
            DebugLog.logE(TAG + "Unable to change volume e:" + e);
        } catch (IllegalStateException e) {
            showErrorDialog(e.getMessage(), STATUS_FAILURE, OPERATION_VOLUME);
        }
    }

    /**
     * Gets the device volume.
     *
     * @return the device volume
     */
    public final double getDeviceVolume() {

        // Returns the session's device volume on the 0.0 to 1.0 scale. It returns 0 when there is
        // no session or when reading the volume throws.
        try {
            if (!isConnected() && mCastSession == null) {
                return 0;
            }

            return mCastSession.getVolume();

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }

    /**
     * Any pending step is cancelled first, so re-enabling never leaves two posts queued. seconds
     * becomes milliseconds, for example 5 becomes 5000, and disabling sets the delay to 0. The
     * timer starts only when enabled with a positive delay.
     */
    public void enableSlideShow(boolean isEnable, int seconds, CastOperationResultCallback slideShowResultCallback) {
        cancelSlideShowTimer();
        mIsEnableSlideShow = isEnable;
        mSlideShowResultCallback = slideShowResultCallback;
        if (!mIsEnableSlideShow) {
            mSlideShowTransitionTime = 0;
        } else {
            mSlideShowTransitionTime = (int) TimeUnit.SECONDS.toMillis(seconds);
        }
        if (mIsEnableSlideShow && mSlideShowTransitionTime > 0) {
            startSlideShowTimer();
        }
    }

    /**
     * One slide-show step. If the now-playing index is the last stored entry, the show stops. A
     * photo advances with next, whose jump re-arms the timer after loading. Any other media type
     * stops the timer and sets mNeedResumeSlideShow, so an owner-app content change can resume it.
     * The type comes from the mediaType metadata key of mSelectedMedia, so nothing happens while
     * that is null.
     */
    private class SlideShowRunnable implements Runnable {

        @Override
        public void run() {
            mNeedResumeSlideShow = false;
            if (mSelectedMedia != null) {
                int mediaType = mSelectedMedia.getMetadata().getInt("mediaType");
                DebugLog.log("SlideShowRunnable media type: " + mediaType);
                int playingIndex = getNowPlayingCastItemIndex();
                if (playingIndex == mQueueDataProvider.getPlaylistCountFromDB() - 1) {
                    cancelSlideShowTimer();
                } else if (mediaType == MediaMetadata.MEDIA_TYPE_PHOTO) {
                    DebugLog.log("SlideShowRunnable next()");
                    next(null);
                } else {
                    mNeedResumeSlideShow = true;
                    cancelSlideShowTimer();
                }
            }
        }
    }

    private void startSlideShowTimer() {
        DebugLog.log("startSlideShowTimer transition time: " + mSlideShowTransitionTime);
        if (mSlideShowTransitionTime > 0) {
            DebugLog.log("startSlideShowTimer postDelayed");
            // One runnable is reused so cancelSlideShowTimer can remove it. Each post fires once
            // and is renewed by the load that follows.
            if (mSlideShowRunnable == null) {
                mSlideShowRunnable = new SlideShowRunnable();
            }
            mSlideShowHandler.postDelayed(mSlideShowRunnable, mSlideShowTransitionTime);
        }
    }

    private void cancelSlideShowTimer() {
        DebugLog.log("cancelSlideShowTimer()");
        mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
    }

    /**
     * Refresh seek bar status.
     */
    private void refreshSeekBarStatus() {

        // Skipped while buffering or disconnected, and when the duration is not positive.
        // Millisecond values are cast to int, which holds up to 2147483647 ms, about 24.8 days.
        if (mPlaybackState != PLAYER_STATE_BUFFERING && isConnected()) {
            int duration = (int) getMediaDuration();
            if (duration > 0) {
                int currentPosition = 0;
                try {
                    currentPosition = (int) getCurrentMediaPosition();
                    synchronized (mMediaConsumers) {
                        for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                            MediaCastListenerImpl listener = it.next();
                            try {
                                listener.updateSeekbar(currentPosition, duration);
                            } catch (Exception e) {
                                DebugLog.log(TAG + "updateSeekbar(): Failed to inform" + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(TAG + "Failed to get current media position e:" + e);
                }
            }
        }
    }

    /**
     * Update player status.
     */
    private void updatePlayerStatus() {
        // Maps the receiver's player state onto the local constants and sends updateMediaStatus to
        // every listener on each call, changed or not. Nothing happens without a remote client,
        // mSelectedMedia or a media status, so the refresh loop stays silent until a load or
        // startSyncPlaylist sets mSelectedMedia. States other than the four handled ones leave
        // mPlaybackState as it was.
        if (!checkRemoteMediaPlayerAvailable()) {
            return;
        }
        if (mSelectedMedia == null) {
            DebugLog.log(TAG + "media content is null, so will not proceed");
            return;
        }
        MediaStatus mediaStatus = mRemoteMediaClient.getMediaStatus();
        if (mediaStatus == null) {
            DebugLog.log(TAG + "mediaStatus is null, so will not proceed");
            return;
        }
        int state = mediaStatus.getPlayerState();
        switch (state) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                if (mPlaybackState != PLAYER_STATE_PLAYING) {
                    mPlaybackState = PLAYER_STATE_PLAYING;
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                if (mPlaybackState != PLAYER_STATE_PAUSED) {
                    mPlaybackState = PLAYER_STATE_PAUSED;
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                if (mPlaybackState != PLAYER_STATE_IDLE) {
                    mPlaybackState = PLAYER_STATE_IDLE;
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                if (mPlaybackState != PLAYER_STATE_BUFFERING) {
                    //Receiver loading
                    mPlaybackState = PLAYER_STATE_BUFFERING;
                }
                break;
            default:

                break;
        }
        synchronized (mMediaConsumers) {
            for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                MediaCastListenerImpl listener = it.next();
                try {
                    listener.updateMediaStatus(mPlaybackState);
                } catch (Exception e) {
                    DebugLog.log(TAG + "updateMediaStatus(): Failed to inform" + e);
                }
            }
        }

    }

    /**
     * On remote media player status updated.
     */
    private void onRemoteMediaPlayerStatusUpdated() {
        // Copies the receiver state unmapped into mPlaybackState. An absent status is stored as
        // PLAYER_STATE_UNKNOWN, which is 0 like PLAYER_STATE_NONE. Any state other than idle
        // reopens the gate. Listeners then get onRemoteMediaPlayerStatusUpdated, and metadata
        // handling follows.
        DebugLog.log(TAG + "onRemoteMediaPlayerStatusUpdated() reached");
        if (mRemoteMediaClient == null) {
            DebugLog.log(TAG + "RemoteMediaPlayer is null, so will not proceed");
            return;
        }
        if (mRemoteMediaClient.getMediaStatus() == null) {
            DebugLog.log(TAG + "RemoteMediaPlayer.getMediaStatus() is null, so will not proceed");
            mPlaybackState = MediaStatus.PLAYER_STATE_UNKNOWN;
            return;
        }
        mPlaybackState = mRemoteMediaClient.getMediaStatus().getPlayerState();
        if (mPlaybackState != MediaStatus.PLAYER_STATE_IDLE) {
            mOperationReady = true;
        }
        synchronized (mMediaConsumers) {
            for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                MediaCastListenerImpl listener = it.next();
                try {
                    listener.onRemoteMediaPlayerStatusUpdated(mPlaybackState);
                } catch (Exception e) {
                    DebugLog.log(TAG + "onRemoteMediaPlayerStatusUpdated(): Failed to inform" + e);
                }
            }
        }
        onRemoteMediaPlayerMetadataUpdated();
    }

    /**
     * On remote media player metadata updated.
     */
    private void onRemoteMediaPlayerMetadataUpdated() {
        DebugLog.log(TAG + "onRemoteMediaPlayerMetadataUpdated() reached");

        // new Handler(Callback) binds to the calling thread's Looper, so this must run on a thread
        // that has one. The result reaches listeners as a message handled on that looper, after
        // this method returns.
        isContentChanged(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                synchronized (mMediaConsumers) {
                    for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                        MediaCastListenerImpl listener = it.next();
                        try {
                            listener.onRemoteMediaPlayerMetadataUpdated((Integer) msg.obj);
                        } catch (Exception e) {
                            DebugLog.log(TAG + "onRemoteMediaPlayerMetadataUpdated(): Failed to inform" + e);
                        }
                    }
                }
                return true;
            }
        }));
    }

    /**
     * Is content changed handle message.
     *
     * @return the int
     */
    private int isContentChanged(final Handler resultHandler) {

        // Decides who changed the remote media by comparing the uuid, appPackageName and uniqueID
        // metadata of mSelectedMedia with the item now on the receiver. A non-empty remote uuid
        // that differs from the local one counts as a change. A different package means another
        // app; the same package with a different uniqueID means this app on another device.
        // Otherwise this app changed it, and the remote info becomes mSelectedMedia. The result is
        // returned and also sent through resultHandler.
        String localMediaContentId = "";
        String local_uniqueId = "";
        String local_appPackageName = "";
        String localMediaUuid = "";

        if (mSelectedMedia != null) {
            localMediaContentId = mSelectedMedia.getContentId();
            DebugLog.log(TAG + "onMetadataUpdated local media contentId:" + localMediaContentId);

            MediaMetadata mediaMetadata = mSelectedMedia.getMetadata();
            if (mediaMetadata != null) {
                DebugLog.log(TAG + "onMetadataUpdated local media title:" + mediaMetadata.getString(MediaMetadata.KEY_TITLE));

                local_uniqueId = mediaMetadata.getString("uniqueID");
                DebugLog.log(TAG + "onMetadataUpdated local media uniqueID:" + local_uniqueId);

                local_appPackageName = mediaMetadata.getString("appPackageName");
                DebugLog.log(TAG + "onMetadataUpdated local media appPackageName:" + local_appPackageName);

                localMediaUuid = mediaMetadata.getString("uuid");
                DebugLog.log(TAG + "onMetadataUpdated local media currentUuid:" + localMediaUuid);

                DebugLog.log(TAG + "===================================onMetadataUpdated local================================================");
            }
        }

        String remoteMediaContentId = "";
        String remote_uniqueId = "";
        String remote_appPackageName = "";
        String remoteMediaUuid = "";
        MediaInfo remoteMediaInfo = getRemoteMediaInformation();
        if (remoteMediaInfo != null) {
            remoteMediaContentId = remoteMediaInfo.getContentId();

            MediaMetadata metadata = remoteMediaInfo.getMetadata();
            DebugLog.log(TAG + "onMetadataUpdated remote media contentId:" + remoteMediaContentId);

            if (metadata != null) {
                DebugLog.log(TAG + "onMetadataUpdated remote media title:" + metadata.getString(MediaMetadata.KEY_TITLE));

                remote_uniqueId = metadata.getString("uniqueID");
                DebugLog.log(TAG + "onMetadataUpdated remote media uniqueID:" + remote_uniqueId);

                remote_appPackageName = metadata.getString("appPackageName");
                DebugLog.log(TAG + "onMetadataUpdated remote media appPackageName:" + remote_appPackageName);

                remoteMediaUuid = metadata.getString("uuid");
                DebugLog.log(TAG + "onMetadataUpdated remote media remoteUuid:" + remoteMediaUuid);

                // The queue items and the match for the current item are only logged.
                List<MediaQueueItem> queueItems = mRemoteMediaClient.getMediaStatus().getQueueItems();

                if (queueItems != null) {

                    for (int i = 0; i < queueItems.size(); i++) {
                        DebugLog.log(TAG + "onMetadataUpdated remote media queueItems index: " + i + " id: " + queueItems.get(i).getItemId());
                    }

                    if (mRemoteMediaClient.getCurrentItem() != null) {

                        for (int j = 0; j < queueItems.size(); j++) {
                            if (queueItems.get(j).getItemId() == mRemoteMediaClient.getCurrentItem().getItemId()) {
                                DebugLog.log(TAG + "onMetadataUpdated remote media queueItems match index: " + j + " match id: " + queueItems.get(j).getItemId());
                                break;
                            }
                        }
                    }
                }


                DebugLog.log(TAG + "===================================onMetadataUpdated remote===============================================");

            }
        }

        // Message.obtain takes a pooled message. On the owner-app path it may be sent later, from
        // the rebuild callback.
        final Message msg = Message.obtain();
        // An empty or missing remote uuid counts as no change, whatever the local one is.
        if (remoteMediaUuid != null && !localMediaUuid.equals(remoteMediaUuid) && remoteMediaUuid.length() > 0) {
            // Package names are compared first, so another app is reported even when the uniqueID
            // also differs.
            if (!local_appPackageName.equals(remote_appPackageName)) {
                // cast by other application
                DebugLog.log(TAG + "onMetadataUpdated: CONTENT_CHANGE_BY_OTHER_APP");
                msg.obj = CONTENT_CHANGE_BY_OTHER_APP;
                resultHandler.sendMessage(msg);
                return CONTENT_CHANGE_BY_OTHER_APP;

            } else if (!local_uniqueId.equals(remote_uniqueId)) {
                //cast by same application but different device
                DebugLog.log(TAG + "onMetadataUpdated: CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE");
                msg.obj = CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE;
                resultHandler.sendMessage(msg);
                return CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE;

            } else {
                // media changed by same application
                DebugLog.log(TAG + "onMetadataUpdated: CONTENT_CHANGE_BY_OWNER_APP");
                DebugLog.log(TAG + "onMetadataUpdated: CONTENT_CHANGE_BY_OWNER_APP getPlayerState: " + getPlayerState());
                mSelectedMedia = remoteMediaInfo;
                // After removeItems deleted the now-playing item, the jump it issued already set
                // up the window, so only listeners are told.
                if (mIsManualDeleteNowPlayingItem) {
                    mIsManualDeleteNowPlayingItem = false;
                    msg.obj = CONTENT_CHANGE_BY_OWNER_APP;
                    resultHandler.sendMessage(msg);
                } else {
                    // Otherwise the window is rebuilt first and listeners are told from the
                    // callback; a paused slide show resumes there.
                    contentChangedAppendItems(new CastOperationResultCallback() {

                        @Override
                        public void onResult(boolean success) {
                            msg.obj = CONTENT_CHANGE_BY_OWNER_APP;
                            resultHandler.sendMessage(msg);
                            if (mNeedResumeSlideShow) {
                                startSlideShowTimer();
                            }
                        }
                    });
                }

                return CONTENT_CHANGE_BY_OWNER_APP;
            }
        } else {
            DebugLog.log(TAG + "onMetadataUpdated: CONTENT_CHANGE_NONE");
            msg.obj = CONTENT_CHANGE_NONE;
            resultHandler.sendMessage(msg);
            return CONTENT_CHANGE_NONE;
        }
    }

    /**
     * Works out which way the receiver moved inside its window and rebuilds the window around the
     * new item. With two receiver items, the current item first means a move back to the nearest
     * supported entry before the persisted index, and second means a move forward to the nearest
     * after. With three items only the playlist ends are handled: index 0 moves forward and the
     * last index moves back. For example, persisted index 4 with the receiver on its second of two
     * items and item 5 supported calls appendPrevNextItem(5).
     */
    private void contentChangedAppendItems(final CastOperationResultCallback callback) {
        DebugLog.log(TAG + "contentChangedAppendItems()");
        try {
            int nowPlayingIndex = getNowPlayingCastItemIndex();
            DebugLog.log(TAG + "contentChangedAppendItems(): nowPlayingIndex: " + nowPlayingIndex);
            final ArrayList<CastMediaItem> playistItems = mQueueDataProvider.getPlaylistItemFromDB();
            List<MediaQueueItem> queueItems = mRemoteMediaClient.getMediaStatus().getQueueItems();
            if (queueItems != null && queueItems.size() > 0) {
                if (queueItems.size() == 2) {
                    // for item count 2
                    int matchIndex = -1;
                    for (int j = 0; j < queueItems.size(); j++) {
                        if (queueItems.get(j).getItemId() == mRemoteMediaClient.getCurrentItem().getItemId()) {
                            matchIndex = j;
                            DebugLog.log(TAG + "contentChangedAppendItems() item 2 remote media queueItems match index: " + matchIndex + " match id: " + queueItems.get(j).getItemId());
                            break;
                        }
                    }
                    // No match for the current item ID leaves the window as it is and calls no
                    // callback.
                    if (matchIndex < 0) {
                        return;
                    } else if (matchIndex == 0) {
                        //now is previous
                        int previousIdex = -1;
                        // find previous idex
                        for (int i = nowPlayingIndex - 1; i >= 0; i--) {
                            if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                                previousIdex = i;
                                break;
                            }
                        }
                        if (previousIdex >= 0) {
                            DebugLog.log(TAG + "contentChangedAppendItems() item 2 previous: update now index: " + previousIdex);
                            appendPrevNextItem(previousIdex, callback);
                        }
                    } else if (matchIndex == 1) {
                        //now is next
                        int nextIndex = -1;
                        // find next index
                        for (int i = nowPlayingIndex + 1; i < playistItems.size(); i++) {
                            if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                                nextIndex = i;
                                break;
                            }
                        }
                        if (nextIndex >= 0 && nextIndex < playistItems.size()) {
                            DebugLog.log(TAG + "contentChangedAppendItems() item 2 next: update now index: " + nextIndex);
                            appendPrevNextItem(nextIndex, callback);
                        }
                    }
                } else if (queueItems.size() == 3) {
                    // for item count 3
                    int matchIndex = -1;
                    for (int j = 0; j < queueItems.size(); j++) {
                        if (queueItems.get(j).getItemId() == mRemoteMediaClient.getCurrentItem().getItemId()) {
                            matchIndex = j;
                            DebugLog.log(TAG + "contentChangedAppendItems() item 3 remote media queueItems match index: " + matchIndex + " match id: " + queueItems.get(j).getItemId());
                            break;
                        }
                    }


                    if (nowPlayingIndex == 0) {
                        int nextIndex = -1;
                        // find next index
                        for (int i = nowPlayingIndex + 1; i < playistItems.size(); i++) {
                            if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                                nextIndex = i;
                                break;
                            }
                        }
                        if (nextIndex >= 0 && nextIndex < playistItems.size()) {
                            DebugLog.log(TAG + "contentChangedAppendItems() item 3 next: update now index: " + nextIndex);
                            appendPrevNextItem(nextIndex, callback);
                        }
                    } else if (nowPlayingIndex == mQueueDataProvider.getPlaylistCountFromDB() - 1) {
                        int previousIdex = -1;
                        // find previous idex
                        for (int i = nowPlayingIndex - 1; i >= 0; i--) {
                            if (CastUtils.isSupportFormat(playistItems.get(i).getMimeType())) {
                                previousIdex = i;
                                break;
                            }
                        }
                        if (previousIdex >= 0) {
                            DebugLog.log(TAG + "contentChangedAppendItems() item 3 previous: update now index: " + previousIdex);
                            appendPrevNextItem(previousIdex, callback);
                        }
                    }

                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Checks if is connected.
     *
     * @return true, if is connected
     */
    public boolean isConnected() {

        // Refreshes the components first, then requires a session that reports connected. It
        // returns false whenever Play Services was found missing.
        if (SUPPORT_GOOGLE_PLAYSERVICE) {
            checkRemoteComponent();
            if (mCastSession != null && mCastSession.isConnected()) {
                return true;
            }
        }
        DebugLog.log(TAG + "isConnected: " + false);
        return false;
    }

    public boolean isConnecting() {
        if (SUPPORT_GOOGLE_PLAYSERVICE) {
            checkRemoteComponent();
            if (mCastSession != null && mCastSession.isConnecting()) {
                DebugLog.log(TAG + "isConnecting: " + true);
                return true;
            }

            DebugLog.log(TAG + "isConnecting: " + false);
        }
        return false;
    }

    /**
     * Checks if is application connected.
     *
     * @return true, if is application connected
     */
    public boolean isApplicationConnected() {
        // Unlike checkRemoteComponent, this replaces mCastSession with the manager's current
        // session on each call. true means a session exists, connected or not.
        if (SUPPORT_GOOGLE_PLAYSERVICE) {
            if (mCastContext != null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }
        }
        return (mCastSession != null);
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        try {
            if (isConnected()) {
                checkRemoteComponent();
                // endCurrentSession(true) also asks the receiver to stop casting. Nothing happens
                // when not connected, and exceptions are logged.
                if (mCastContext != null && mCastContext.getSessionManager() != null) {
                    mCastContext.getSessionManager().endCurrentSession(true);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Check remote media player available.
     *
     * @return true, if successful
     */
    private boolean checkRemoteMediaPlayerAvailable() {
        // A null check only, with no refresh, so it reflects whatever checkRemoteComponent last
        // stored.
        if (mRemoteMediaClient != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the player state.
     *
     * @return the player state
     */
    public final int getPlayerState() {
        // Refreshes from the receiver first, which also notifies listeners, then returns the
        // cached state.
        updatePlayerStatus();
        DebugLog.log("getPlayerState: " + mPlaybackState);
        return mPlaybackState;
    }

    /**
     * Start refresh timer.
     */
    public void startRefreshTimer() {
        // Cancelling first keeps at most one refresh pending. The cancel clears all pending
        // callbacks and messages on mHandler, which is shared with showErrorDialog and the
        // connection callbacks.
        cancelRefreshTimer();
        if (mHandler != null) {
            mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
        }

    }

    /**
     * Cancel refresh timer.
     */
    public void cancelRefreshTimer() {
        if (mHandler != null) {
            this.mHandler.removeCallbacks(mRefreshRunnable);
            this.mHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * The repeatable task that updates the media player status and current position of the video.
     */
    private Runnable mRefreshRunnable = new Runnable() {

        // Each second: refresh the state, update the seek bar unless mSeeking is set, then
        // reschedule. It runs until cancelRefreshTimer.
        @Override
        public void run() {
            updatePlayerStatus();
            if (!mSeeking) {
                refreshSeekBarStatus();
            }
            startRefreshTimer();
        }
    };

    /**
     * 取得和現在連線的裝置名稱.
     *
     * @return String DeviceName
     */
    public String getConnectDeviceName() {
        // Empty when no device is selected and after a disconnect.
        return SELECT_DEVICE_NAME;
    }

    /**
     * Set set the stop application parameter flag when you disconnect from device.
     * <p/>
     * $param destroyOnDisconnect the destroy on disconnect
     */
    public final void setStopOnDisconnect(boolean destroyOnDisconnect) {
        // Read by onDeviceSelected when the device goes away, to decide whether setSelectedDevice
        // stops the receiver app.
        mDestroyOnDisconnect = destroyOnDisconnect;

    }

    /**
     * Sets the play media context.
     *
     * @param mediaItem    the media item
     * @param numberOfItem unused
     */
    public void setPlayMediaContent(CastMediaItem mediaItem, int numberOfItem) {
        // Replaces the staged list with this single item for the next loadMedia.
        if (mCastMediaItemList == null) {
            mCastMediaItemList = new ArrayList<CastMediaItem>();
        } else {
            mCastMediaItemList.clear();
        }
        mCastMediaItemList.add(mediaItem);
    }

    /**
     * Sets the play media content list.
     *
     * @param mediaItems the new play media content list
     */
    public void setPlayMediaContentList(
            ArrayList<CastMediaItem> mediaItems) {
        // A null or empty list leaves the previous staged items in place. Otherwise the elements
        // are copied, so later changes to the caller's list are not seen.
        if (mediaItems != null && mediaItems.size() > 0) {
            if (mCastMediaItemList == null) {
                mCastMediaItemList = new ArrayList<CastMediaItem>();
            } else {
                mCastMediaItemList.clear();
            }
            mCastMediaItemList.addAll(mediaItems);
        }

    }

    /**
     * Sets the media duration.
     *
     * @param mediaDuration the new media duration
     */
    public void setMediaDuration(long mediaDuration) {
        mMediaTotalDuration = mediaDuration;
    }

    /**
     * Sets the streaming time.
     *
     * @param streamingTime the new streaming time
     */
    public void setStreamingTime(long streamingTime) {
        mStreamingTime = streamingTime;
    }

    // ------- Basic and extended APIs

    /**
     * Gets the media duration.
     *
     * @return the media duration
     */
    public long getMediaDuration() {
        // Stream duration in milliseconds from the remote client; 0 when disconnected or without a
        // client.
        long retval = 0;
        if (!isConnected()) {
            return retval;
        }
        // Check if RemoteMediaPlayer is available
        if (!checkRemoteMediaPlayerAvailable()) {
            return retval;
        }
        retval = mRemoteMediaClient.getStreamDuration();
        return retval;
    }

    /**
     * Gets the current media position.
     *
     * @return the current media position
     */
    public long getCurrentMediaPosition() {
        if (!isConnected()) {
            return 0;
        }
        // Check if RemoteMediaPlayer is available
        if (!checkRemoteMediaPlayerAvailable()) {
            return 0;
        }

        // An estimate in milliseconds that the client extrapolates from the last status.
        return mRemoteMediaClient.getApproximateStreamPosition();
    }

    /**
     * Returns information about the media that is loaded in the player; if nothing is loaded, in which case it will retuen null.
     *
     * @return the remote media information
     */
    public MediaInfo getRemoteMediaInformation() {
        if (!isConnected()) {
            return null;
        }
        // Check if RemoteMediaPlayer is available
        if (!checkRemoteMediaPlayerAvailable()) {
            return null;
        }

        // null when disconnected, without a client, or when nothing is loaded.
        return mRemoteMediaClient.getMediaInfo();
    }

    /**
     * Checks if is remote movie playing.
     *
     * @return true, if is remote movie playing
     */
    public boolean isRemoteMoviePlaying() {
        if (!isConnected()) {
            return false;
        }
        // Reads the cached state without refreshing it; getPlayerState gives a fresh value.
        return mPlaybackState == PLAYER_STATE_PLAYING;

    }

    /**
     * Checks if is remote movie idle.
     *
     * @return true, if is remote movie idle
     */
    public boolean isRemoteMovieIdle() {
        if (!isConnected()) {
            return false;
        }
        return mPlaybackState == PLAYER_STATE_IDLE;

    }

    /**
     * Returns the RemoteMediaClient, which may be null.
     *
     * @return the remote media player
     */
    public final RemoteMediaClient getRemoteMediaPlayer() {
        // Returns the cached client without refreshing it, so it may belong to an earlier session.
        return mRemoteMediaClient;
    }

    /**
     * Update failure dialog. Use the handle autmatically dialog.
     *
     * @param isHandle true representing the need to handle the dialog box.。false representing all dialog boxes open。
     */
    public void updateFailControl(boolean isHandle) {
        // true makes showErrorDialog skip its own dialog; listeners still get onFailed either way.
        mHandleErrorDialogByApp = isHandle;
    }

    /**
     * Gets the route count.
     *
     * @return the route count
     */
    public int getRouteCount() {
        // Count kept statically by CastMediaRouterCallback.
        return CastMediaRouterCallback.getRounterCount();

    }

    // ConnectionCallbacks
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Work runs on the main handler. onConnected acts only after a suspension. If the receiver
         * app stopped, local state is cleared and the refresh loop stops; otherwise the player is
         * reattached, listeners are told and the refresh loop restarts.
         */
        @Override
        public void onConnected(final Bundle connectionHint) {
            DebugLog.log(TAG + "ConnectionCallbacks.onConnected");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWaitingForReconnect) {
                        mWaitingForReconnect = false;

                        // Check if the receiver app is still running
                        if ((connectionHint != null)
                                && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                            DebugLog.log(TAG + "App is no longer running");
                            detachMediaPlayer();
                            mAppMetadata = null;
                            clearMediaState();
                            cancelRefreshTimer();
                        } else {
                            // Reattach the media player
                            attachMediaPlayer();
                            requestMediaStatus();
                            startRefreshTimer();
                        }
                    }
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Marks the manager as waiting, so the next onConnected knows to reattach, and stops
            // the refresh loop meanwhile.
            DebugLog.log(TAG + "ConnectionCallbacks.onConnectionSuspended");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWaitingForReconnect = true;
                    cancelRefreshTimer();
                    detachMediaPlayer();
                }
            });
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            DebugLog.log(TAG + "onConnectionFailed");

            // An outdated Play Services version clears the state and shows the Play Services error
            // dialog with request code 1, which needs an Activity context. Any other failure posts
            // the generic connection error to the main thread.
            if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                clearMediaState();
                cancelRefreshTimer();
                if (mContext instanceof Activity) {
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(((Activity) mContext), connectionResult.getErrorCode(), 1);
                    dialog.show();
                } else {
                    DebugLog.log("onConnectionFailed - mContext is null or not Activity");
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearMediaState();
                        cancelRefreshTimer();
                        showErrorDialog(mContext.getString(R.string.error_no_device_connection), STATUS_FAILURE, OPERATION_CHROMECAST_CONNECTION);
                    }
                });
            }

        }
    }

    private class CastListener extends Cast.Listener {

        @Override
        public void onApplicationDisconnected(int errorCode) {
            // Tells listeners the receiver app went away, then releases the cast route.
            DebugLog.log(TAG + "onApplicationDisconnected: statusCode=" + errorCode);
            synchronized (mMediaConsumers) {
                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {
                        listener.onApplicationDisconnected(errorCode);
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onApplicationDisconnected(): Failed to inform" + e);
                    }
                }
            }
            if (mMediaRouter != null) {
                mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            DebugLog.log(TAG + "onApplicationStatusChanged");

            // Listeners are told only when the Cast API and mApiClient exist.
            // IllegalStateException and NullPointerException from reading the status are logged.
            if ((Cast.CastApi != null) && (mApiClient != null)) {

                try {
                    DebugLog.log(TAG + "onApplicationStatusChanged; status=" + Cast.CastApi.getApplicationStatus(mApiClient));
                    synchronized (mMediaConsumers) {
                        for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                            MediaCastListenerImpl listener = it.next();
                            try {

                                listener.onApplicationStatusChanged();
                            } catch (Exception e) {
                                DebugLog.log(TAG + "onApplicationStatusChanged(): Failed to inform" + e);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    DebugLog.log(TAG + "error IllegalStateException status:" + e);
                } catch (NullPointerException e) {
                    DebugLog.log(TAG + "error null pointer:" + e);
                }


            }
        }

        @Override
        public void onVolumeChanged() {
            // Reads the volume from the session and passes the 0.0 to 1.0 value to every listener.
            double volume = getDeviceVolume();
            DebugLog.log(TAG + "onVolumeChanged() volume:" + volume);
            synchronized (mMediaConsumers) {
                for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                    MediaCastListenerImpl listener = it.next();
                    try {

                        listener.onVolumeChanged(volume);
                    } catch (Exception e) {
                        DebugLog.log(TAG + "onVolumeChanged(): Failed to inform" + e);
                    }
                }
            }
        }
    }

    /**
     * Queue database callbacks. A data change reattaches the player, which checks for a finished
     * item and pushes fresh state; a preload notification with true ends the session.
     */
    private class MyQueueDataProviderDataChanged implements QueueDataProvider.OnQueueDataChangedListener {

        @Override
        public void onQueueDataChanged() {
            DebugLog.log(TAG + "onQueueDataChanged");
            attachMediaPlayer();
        }

        @Override
        public void onQueueDataPreloadStatusUpdated(boolean isPreload) {
            DebugLog.log(TAG + "onQueueDataPreloadStatusUpdated:" + isPreload);
            if (isPreload) {
                disconnect();
            }
        }
    }

    /**
     * Inform the receiver control failed.
     *
     * @param failureMessage the failure message
     */
    private void showErrorDialog(final String failureMessage, int statusCode, int operationID) {
        //Synchronize ui and device operations
        mOperationReady = true;
        // Listeners get onFailed first. Then, unless the app handles dialogs itself, and only
        // while a context exists, an alert is posted to the main handler.
        synchronized (mMediaConsumers) {
            for (Iterator<MediaCastListenerImpl> it = mMediaConsumers.iterator(); it.hasNext(); ) {
                MediaCastListenerImpl listener = it.next();
                try {
                    listener.onFailed(failureMessage, statusCode, operationID);
                } catch (Exception e) {
                    DebugLog.log(TAG + "showErrorDialog(): Failed to inform" + e);
                }
            }
        }
        if (!mHandleErrorDialogByApp) {
            if (mContext != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The dialog is built on the application context. Any exception while
                            // building or showing it is caught and printed, so the main thread
                            // continues.
                            Context fixContext = mContext.getApplicationContext();
                            AlertDialog.Builder builder = new AlertDialog.Builder(fixContext);
                            builder.setTitle(R.string.error);
                            builder.setMessage(failureMessage);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog show = builder.create();
                            // a non-Activity context needs a system alert window
                            int overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                            if(fixContext instanceof Activity){
                                overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                            }
                            show.getWindow().setType(overlayType);
                            show.show();

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

    }

    private void detachMediaPlayer() {

    }

    /**
     * The listeners live in a set, so adding the same listener twice keeps one entry; null is
     * ignored.
     */
    public synchronized void setCastListener(MediaCastListenerImpl listener) {
        DebugLog.log(TAG + "setCastListener");
        if (listener != null) {
            synchronized (mMediaConsumers) {
                mMediaConsumers.add(listener);
            }
            DebugLog.log(TAG + "Successfully added the new CastConsumer, now listener size:" + mMediaConsumers.size());
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public synchronized void removeCastListener(MediaCastListenerImpl listener) {
        DebugLog.log(TAG + "removeCastListener");
        if (listener != null) {
            synchronized (mMediaConsumers) {
                mMediaConsumers.remove(listener);
            }
            DebugLog.log(TAG + "Successfully remove CastConsumer, now listener size:" + mMediaConsumers.size());
        }
    }

    /**
     * Replaced and cleared only inside the synchronized static initialize and deInitialize.
     */
    private static ChromeCastManager sInstance;
    /**
     * Although declared last, this initializer runs before the constructor body, so the set exists
     * by the time initChromeCastMgr finishes registering callbacks. Duplicates are ignored by
     * HashSet equality.
     */
    private Set<MediaCastListenerImpl> mMediaConsumers = Collections.synchronizedSet(new HashSet<MediaCastListenerImpl>());

    /**
     * Shown for every skipped or unsupported item, reusing the failed_to_load text.
     */
    private void showSkipUnSupportFormatToast() {
        Toast.makeText(mContext, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
    }

}
