/*
 * Runs one Cast session for the app: it discovers receivers, connects to a chosen device, launches
 * the receiver application and drives a remote media player. initialize builds a single instance,
 * and its constructor registers a router callback that is given this object as its
 * DeviceSelectionListener. onDeviceSelected passes a device to setSelectedDevice, which builds and
 * connects a GoogleApiClient. Connection callbacks, posted to a main-thread Handler, launch the
 * receiver app. A successful launch attaches the RemoteMediaPlayer, starts a one-second refresh
 * loop and requests status, which loads the media chosen earlier with setPlayMediaContent. The
 * refresh loop copies receiver state into mPlaybackState and pushes position and state to the
 * MediaCastListenerImpl, and every teardown path detaches the player and cancels the loop.
 */
package com.zendavel.qvideo.chromecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.qvideo.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Passed as this to CastMediaRouterCallback in the constructor, so that callback holds this object
 * as its DeviceSelectionListener.
 */
public class ChromeCastManager implements DeviceSelectionListener {
    public static final String PREFS_KEY_APPLICATION_ID = "application-id";

    // constants to represent type of content to be streamed or load
    public static final int CONTENT_TYPE_STREAMING = 0;
    /**
     * Values read by setPlayMediaContent: 0 builds a URL-based MediaInfo, 1 builds a local-file
     * one, and any other value leaves mSelectedMedia unchanged.
     */
    public static final int CONTENT_TYPE_LOCAL_FILE = 1;

    // constants to keep track of player status
    public static final int PLAYER_STATE_NONE = 0;
    /**
     * mPlaybackState is compared with MediaStatus player-state codes in refreshSeekBarStatus, and
     * the receiver's state is compared with PLAYER_STATE_IDLE in the status listener, so each
     * value here has to keep matching the MediaStatus code of the same name.
     */
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    // operation for current action
    public final static int OPERATION_LOAD = 0;
    /**
     * Tags handed to MediaResultCallback; OPERATION_LOAD is the only one that changes what a
     * failed result does.
     */
    public final static int OPERATION_PLAY = 1;
    public final static int OPERATION_PAUSE = 2;
    public final static int OPERATION_STOP = 3;
    public final static int OPERATION_SEEK = 4;


    /**
     * One second, the delay between runs of mRefreshRunnable.
     */
    private final static int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);
    private static final String TAG = "[QNAP]---";
    /**
     * Process-wide flag raised in requestMediaStatus when a status reply succeeds.
     */
    public static boolean CONNECT_CHROMECAST = false;
    /**
     * Friendly name of the device chosen in setSelectedDevice, reset to an empty string when the
     * selection is cleared.
     */
    public static String SELECT_DEVICE_NAME = "";
    /**
     * Receiver application id from initialize; it builds the route selector category and is the id
     * passed to launchApplication.
     */
    private String mApplicationId = "";

    /**
     * Bound to the main looper, so connection callbacks, the refresh loop and cancelRefreshTimer
     * all act on one thread.
     */
    private Handler  mHandler          = null;
    private Context  mContext          = null;
    private MediaRouter mMediaRouter   = null;
    private MediaRouteSelector mMediaRouteSelector      = null;
    private CastMediaRouterCallback mMediaRouterCallback = null;
    private CastListener mCastListener                  = null;
    private ConnectionCallbacks mConnectionCallbacks    = null;
    private ConnectionFailedListener mConnectionFailedListener = null;
    private GoogleApiClient mApiClient                   = null;
    private CastDevice mSelectedDevice                   = null;
    private RemoteMediaPlayer mRemoteMediaPlayer         = null;
    private ApplicationMetadata mAppMetadata             = null;
    private MediaInfo mSelectedMedia                     = null;
    /**
     * Start position that requestMediaStatus passes to loadMedia for the automatic load after a
     * connection.
     */
    private long mStreamingTime =0;

    private MediaCastListenerImpl mMediaCastListenerImpl = null;
    /**
     * Balance of incrementUiCounter and decrementUiCounter calls; the router callback is removed
     * when it drops to zero.
     */
    private int mVisibilityCounter                       = 0;
    /**
     * Cached receiver player state, refreshed once per tick by updatePlayerStatus and forced to
     * idle by clearMediaState; it starts at 0, the PLAYER_STATE_NONE value.
     */
    private int mPlaybackState;
    /**
     * Set when the connection is suspended, so the next onConnected knows to restore or drop the
     * media session.
     */
    private boolean mWaitingForReconnect = false;
    private boolean mConnectionSuspened = false;
    /**
     * True from a seek request until its result arrives; while it is set, the refresh loop leaves
     * the seek bar alone.
     */
    private boolean mSeeking = false;
    /**
     * Tracks whether the router callback is currently registered through the visibility counter,
     * so it is added or removed only on a change.
     */
    private boolean mUiVisible =  false;

    /**
     * Duration supplied by setVideoDuration, used only to detect that playback reached the end.
     */
    private long mVideoTotalDuration = 0L;
    /**
     * Last position read by refreshSeekBarStatus; the end-of-playback check compares it with
     * mVideoTotalDuration.
     */
    private int mCurrentPlayPosition =0;

    /**
     * showErrorDialog builds a dialog only while this is true.
     */
    private boolean isPlayerForegroundRunning=false;


    /**
     * Returns the single instance, creating it on the first call; later calls ignore their
     * arguments, so the first application id is the one used for the whole process.
     */
    public static synchronized ChromeCastManager initialize(Context context, String applicationId) {
        if(sInstance == null) {
            DebugLog.log(TAG + "New instance of ChromeCastManager is created");
            /* check Google Play Services availability */
            if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
                    != ConnectionResult.SUCCESS) {
                String msg = "Couldn't find the appropriate version of Goolge Play Services";
                DebugLog.log(TAG + msg);
            }
            sInstance = new ChromeCastManager(context, applicationId);
        }
        return sInstance;
    }

    private ChromeCastManager(Context context, String applicationId){
        DebugLog.log(TAG + "ChromeCastManager is instantiated");
        mContext = context;
        // Posts through this handler run on the UI thread whatever thread the Cast callbacks
        // arrive on.
        mHandler = new Handler(Looper.getMainLooper());

        mApplicationId = applicationId;
        DebugLog.log(TAG + "Application ID is: " + mApplicationId);
        mMediaRouter = MediaRouter.getInstance(context);
        // The selector matches only routes that support the receiver app with this id, so
        // discovery and the route button list only those devices.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(mApplicationId))
                .build();
        mMediaRouterCallback = new CastMediaRouterCallback(this, context);

        // Active scanning starts right away, before any incrementUiCounter call.
        mMediaRouter.addCallback(mMediaRouteSelector,
                                 mMediaRouterCallback,
                                 MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
        mCastListener = new CastListener();
    }

    /**
     * Set once by initialize and never cleared in this class.
     */
    private static ChromeCastManager sInstance = null;

    /**
     * The menu item must carry a MediaRouteActionProvider: the result is cast without a check, and
     * setRouteSelector is called on it.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        DebugLog.log(TAG + "ChromeCastManager addMediaRouterButton");
        MenuItem mediaRouteMenuItem = menu.findItem(menuResourceId);
        MediaRouteActionProvider mediaRouteActionProvider =
            (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        // Gives the route button the same selector used for discovery, so the devices it offers
        // are the ones this manager can connect to.
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        return mediaRouteMenuItem;
    }


    public void setCastListener(MediaCastListenerImpl castListener){

        this.mMediaCastListenerImpl = castListener;
    }

    /**
     * Takes effect only for the automatic load in requestMediaStatus; a later change does not move
     * media that is already playing.
     */
    public void setStreamingTime(long time){
        this.mStreamingTime = time;
    }
    /**
     * Increments the visibility counter. If the UI was not visible yet, it becomes visible
     * and the media router callback is added again. Calls should be matched by an equal
     * number of calls to {@link #decrementUiCounter}.
     */
    public synchronized void incrementUiCounter() {
        // The first increment after the UI was hidden re-registers the router callback; further
        // increments only raise the count.
        mVisibilityCounter++;
        if (!mUiVisible) {
            mUiVisible = true;
            onUiVisibilityChanged(true);
        }
        // Just after an increment the count is zero only if it was -1, which happens when
        // decrements outnumbered increments.
        if (mVisibilityCounter == 0) {
            DebugLog.log(TAG + "UI is no longer visible");
        } else {
            DebugLog.log(TAG + "UI is visible");
        }
    }


    /**
     * Decrements the visibility counter. When it reaches zero, the UI is no longer visible
     * and the media router callback is removed.
     */
    public synchronized void decrementUiCounter() {
        // The count is decremented before the test, so 1 → 0 removes the callback while 2 → 1 only
        // logs; with more decrements than increments it goes negative and stays hidden.
        if (--mVisibilityCounter == 0) {
            DebugLog.log(TAG + "UI is no longer visible");
            if (mUiVisible) {
                mUiVisible = false;
                onUiVisibilityChanged(false);
            }
        } else {
            DebugLog.log(TAG + "UI is visible");
        }
    }

    /**
     * Adding re-registers the callback with active scanning; removing stops discovery updates
     * while no counted UI is visible.
     */
    public void onUiVisibilityChanged(boolean visible) {

        if(visible) {
            if((mMediaRouter != null) && (mMediaRouterCallback != null)) {
                DebugLog.log(TAG + "onUiVisibilityChanged() addCallback called");
                mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                                         MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
        } else {
            if(mMediaRouter != null) {
                DebugLog.log(TAG + "onUiVisibilityChanged() removeCallback called");
                mMediaRouter.removeCallback(mMediaRouterCallback);
            }
        }
    }

    /**
     * Replaces the context used for dialogs, string lookups and local-media building;
     * showErrorDialog casts it to Activity.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void clearContext() {
        mContext = null;
    }

    /**
     * Clears only when the caller is the stored context, so a component that has already been
     * replaced by a newer setContext cannot wipe the newer one.
     */
    public void clearContext(Context context) {
        if(mContext != null) {
            if(mContext == context) {
                DebugLog.log(TAG + "Cleared context: " + context);
                mContext = null;
            }
        }
    }

    /**
     * A null device tears the session down; a non-null one starts a new connection, whose later
     * steps run in ConnectionCallbacks and ApplicationConnectionResultCallback.
     */
    private void setSelectedDevice(CastDevice device) {
        if(device != null)
            DebugLog.log(TAG + "---setSelectedDevice() device name:"+device.getFriendlyName());

        mSelectedDevice = device;
        if (mSelectedDevice == null) {
            SELECT_DEVICE_NAME = "";
            mConnectionSuspened = false;

            // The player is detached while mApiClient is still set, because detachMediaPlayer
            // unregisters the message callbacks only when the client is non-null.
            detachMediaPlayer();
            cancelRefreshTimer();

            /* disconnect the device */
            if((mApiClient != null) && (mApiClient.isConnected() || mApiClient.isConnecting())) {
                mApiClient.disconnect();
            }
            // With the client gone, isConnected is false, so every playback and volume call after
            // this point returns without doing anything.
            mApiClient = null;

            if(mMediaCastListenerImpl != null)
                mMediaCastListenerImpl.onDeviceDisconnected();

        } else {
            DebugLog.log(TAG + "acquiring controller for " + mSelectedDevice);
            // The listener is told about the device before the client has connected, so
            // onDeviceConnected means only that a device was selected.
            SELECT_DEVICE_NAME = mSelectedDevice.getFriendlyName();
            /* inform the clients */

            if(mMediaCastListenerImpl != null)
                mMediaCastListenerImpl.onDeviceConnected(mSelectedDevice);

            // A new client is built for each selected device; the Cast listener gets application
            // status, volume and disconnect events for that device.
            try {
                Cast.CastOptions.Builder apiOptionsBuilder =
                        Cast.CastOptions.builder(mSelectedDevice, mCastListener);
                apiOptionsBuilder.setVerboseLoggingEnabled(true);
                mApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(Cast.API, apiOptionsBuilder.build())
                        .addConnectionCallbacks(mConnectionCallbacks)
                        .addOnConnectionFailedListener(mConnectionFailedListener).build();

                // The connection completes asynchronously and is reported to ConnectionCallbacks
                // or ConnectionFailedListener.
                mApiClient.connect();
            } catch (final IllegalStateException e) {
                DebugLog.log(TAG + "error while creating a device controller e:" +e);

                // This lookup needs mContext to be non-null.
                showErrorDialog(mContext.getString(R.string.error_no_controller));
            }
        }
    }



    @Override
    public void onDeviceSelected(CastDevice device) {
        // Hands the router's choice, including null for a cleared route, straight to
        // setSelectedDevice.
        setSelectedDevice(device);
    }

    @Override
    public void onCastDeviceDetected(RouteInfo routeInfo) {

    }

    /**
     * Handles the outcome of launchApplication; on success it wires up the media channel and
     * starts the automatic load chain.
     */
    private final class ApplicationConnectionResultCallback
        implements ResultCallback<Cast.ApplicationConnectionResult> {
        private final String mClassTag;

        public ApplicationConnectionResultCallback(String suffix) {
            // The tag gets the suffix after an underscore; with "LaunchApp" it becomes
            // "[QNAP]---_LaunchApp".
            mClassTag = TAG + "_" + suffix;
        }

        @Override
        public void onResult(Cast.ApplicationConnectionResult result) {
            Status status = result.getStatus();
            DebugLog.log(TAG + "---ApplicationConnectionResultCallback() onResult statusCode:"+status.getStatusCode());
            if (status.isSuccess()) {
                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                String sessionId = result.getSessionId();
                String applicationStatus = result.getApplicationStatus();
                boolean wasLaunched = result.getWasLaunched();

                DebugLog.log(mClassTag
                    + "application name: " + applicationMetadata.getName() + ", "
                    + "status: " + applicationStatus + ", "
                    + "sessionId: " + sessionId + ", "
                    + "wasLaunched: " + wasLaunched);

                DebugLog.log(TAG+"onResult sessionId:"+sessionId);
                DebugLog.log(TAG+"onResult applicationStatus:"+applicationStatus);
                DebugLog.log(TAG+"onResult name:"+applicationMetadata.getName());

                // The player must be attached before requestMediaStatus, which does nothing while
                // mRemoteMediaPlayer is null.
                attachMediaPlayer();
                mAppMetadata = applicationMetadata;
                startRefreshTimer();
                requestMediaStatus();
            } else if (mContext != null) {
                showErrorDialog(mContext.getString(R.string.error_app_launch_failed));
            }
        }
    }

    /**
     * Creates the player only when none exists, so repeated calls after a launch or a reconnect
     * keep the existing player and its listeners.
     */
    private void attachMediaPlayer() {
        DebugLog.log(TAG + "---attachMediaPlayer()");
        if (mRemoteMediaPlayer == null) {
            mRemoteMediaPlayer = new RemoteMediaPlayer();
            mRemoteMediaPlayer.setOnStatusUpdatedListener(
                new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override
                    public void onStatusUpdated() {
                        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                        if(mediaStatus != null)
                            DebugLog.log(TAG + "MediaControlChannel.onStatusUpdated status:"
                                    +mediaStatus.getPlayerState());

                        // Idle alone does not mean the end, because the receiver also reports idle
                        // before a load; the position check below tells the two apart.
                        if(mediaStatus != null && mediaStatus.getPlayerState() == PLAYER_STATE_IDLE){
                            DebugLog.log(TAG+"MediaControlChannel.onStatusUpdated mCurrentPlayPosition:"+mCurrentPlayPosition);
                            DebugLog.log(TAG+"MediaControlChannel.onStatusUpdated mVideoTotalDuration:"+mVideoTotalDuration);
                            // idle near the end of the video means playback finished
                            if((mCurrentPlayPosition > mVideoTotalDuration -1000)) {
                                // Example: with a duration of 120000 and a last position of
                                // 119500, 119500 > 119000, so the state is cleared, the loop stops
                                // and onMediaPlayEnd fires; at position 60000 nothing happens.
                                clearMediaState();
                                cancelRefreshTimer();
                                if(mMediaCastListenerImpl != null)
                                    mMediaCastListenerImpl.onMediaPlayEnd();
                            }



                        }
                    }
                });

            mRemoteMediaPlayer.setOnMetadataUpdatedListener(
                new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                    @Override
                    public void onMetadataUpdated() {
                        DebugLog.log(TAG + "MediaControlChannel.onMetadataUpdated");
                    }
                });

            try {
                // Registers the player for its namespace on this client, so receiver messages on
                // that channel reach it and its status can update.
                Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                        mRemoteMediaPlayer.getNamespace(),
                        mRemoteMediaPlayer);
            } catch (IOException e) {
                DebugLog.log(TAG+"Exception while launching application e:"+e);
            }
        }
    }

    /**
     * Always drops the player reference, even when the client is already gone and the callbacks
     * cannot be unregistered.
     */
    private void detachMediaPlayer() {
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace());
            } catch (IOException e) {
                DebugLog.log(TAG+"Exception while detaching media player e:"+e);
            }
        }
        mRemoteMediaPlayer = null;
    }

    /**
     * True only while a client exists and reports connected; every control method checks this
     * first.
     */
    public boolean isConnected() {
        return (mApiClient != null) && (mApiClient.isConnected());
    }

    /**
     * Launch requests made while the client is not connected are dropped without a retry.
     */
    private void launchApp() {
        DebugLog.log(TAG + "onLaunchAppClicked()");
        if (isConnected()) {
            Cast.CastApi.launchApplication(mApiClient, mApplicationId)
                .setResultCallback(new ApplicationConnectionResultCallback("LaunchApp"));
        }
    }


    /**
     * The reply fills the player's MediaStatus, which isSelectedMediaLoaded reads to decide
     * whether to load again.
     */
    private void requestMediaStatus() {
        DebugLog.log(TAG + "requestMediaStatus()");
        if(mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.requestStatus(mApiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    DebugLog.log(TAG + "requestStatus onResult()");
                    Status status = result.getStatus();

                    if (!status.isSuccess()) {
                        Log.w(TAG, "Unable to request status: " + status.getStatusCode());
                    } else {
                        CONNECT_CHROMECAST = true;
                        // This is the step that actually starts playback after a connection. It
                        // loads whatever setPlayMediaContent selected, starting at mStreamingTime,
                        // unless the receiver already has that media active.
                        // Both must be set before the device connects, or loadMedia returns
                        // without doing anything. This class only ever sets CONNECT_CHROMECAST to
                        // true.
                        if (!isSelectedMediaLoaded()) {
                            loadMedia(true,mStreamingTime);
                        }

                        // The listener hears this after every successful status reply, whether or
                        // not a load was sent.
                        if (mMediaCastListenerImpl != null) {
                            mMediaCastListenerImpl.onRemoteMediaInvoke();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the receiver has non-idle media whose content id equals the
     * selection's. Example: the receiver is paused on id X and the selection is X, so the reload
     * is skipped; if it is idle or holds id Y, the result is false and the media is loaded.
     */
    private boolean isSelectedMediaLoaded() {
        MediaStatus mediaStatus = (mRemoteMediaPlayer != null) ? mRemoteMediaPlayer.getMediaStatus() : null;
        if (mediaStatus == null || mSelectedMedia == null
                || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            return false;
        }
        MediaInfo loaded = mediaStatus.getMediaInfo();
        return (loaded != null) && (loaded.getContentId() != null)
                && loaded.getContentId().equals(mSelectedMedia.getContentId());
    }

    /**
     * Clears the media state by setting the playback state to idle.
     **/
    public void clearMediaState() {
        // Only the cached state changes; the receiver is not touched, and refreshSeekBarStatus
        // skips updates while the state is idle.
        mPlaybackState = PLAYER_STATE_IDLE;

    }

    /**
     * Only replaces the selection; nothing is sent to the receiver until loadMedia runs, either
     * from requestMediaStatus or from a direct call.
     */
    public void setPlayMediaContent(String title,String url,String mimeType,String imgUrl,int mediaType){
        if(mediaType == CONTENT_TYPE_STREAMING){

            mSelectedMedia = CastUtils.buildMediaInfo(title, url, mimeType,
                    imgUrl);
        }else if(mediaType == CONTENT_TYPE_LOCAL_FILE){

            // The local-file builder receives the stored context instead of a URL and image.
            mSelectedMedia = CastUtils.buildLocalMedia(mContext, title, mimeType);
        }
    }

    /**
     * Should use the same unit as getApproximateStreamPosition, since the end check subtracts 1000
     * from it.
     */
    public void setVideoDuration(long duration){
        this.mVideoTotalDuration = duration;
    }
    /**
     * Loads the selected media on the receiver, starting at {@code position}.
     * If {@code autoPlay} is {@code true}, playback starts right away.
     *
     * @param autoPlay
     * @param position
     */
    public void loadMedia(boolean autoPlay, long position) {
        DebugLog.log(TAG + "----playMedia()");
        // Not connected, no selection, or no attached player each make this a silent no-op, except
        // for one log line in the last case.
        if (!isConnected()) {
            return;
        }

        if (mSelectedMedia == null) {
            return;
        }

        if (mRemoteMediaPlayer == null) {
            Log.e(TAG, "Trying to play a video with no active media session");
            return;
        }
        DebugLog.log(TAG+"playMedia start to load id:"+mSelectedMedia.getContentId());
        try {
            // Success is not reported back here; MediaResultCallback acts only on a failed result,
            // tearing down the player and loop for a load.
            mRemoteMediaPlayer.load(mApiClient, mSelectedMedia, autoPlay,position)
                    .setResultCallback(new MediaResultCallback(mContext.
                            getString(R.string.mediaop_load), OPERATION_LOAD));
        } catch (IllegalStateException e) {
            // When the player rejects the load this way, the same teardown as a failed load result
            // is applied.
            DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
            detachMediaPlayer();
            cancelRefreshTimer();
        } catch (Exception e) {
            DebugLog.logE(TAG + "Problem opening media during loading e:" + e);
        }
    }

    /**
     * Does nothing when not connected or no player is attached; the command is sent when the
     * status is unknown or not playing.
     */
    public void play() {
        DebugLog.log(TAG + "----play()");
        if (isConnected()) {
            if (mRemoteMediaPlayer == null) {
                DebugLog.log(TAG + "Trying to play a video with no active media session");
                return;
            }
            // Skips sending while the receiver already reports playing; a null status counts as
            // not playing, so the command is sent.
            if((mRemoteMediaPlayer.getMediaStatus() ==null) || (mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING)){
                mRemoteMediaPlayer.play(mApiClient)
                        .setResultCallback(new MediaResultCallback(mContext.getString(R.string.mediaop_play), OPERATION_PLAY));
            }
        }
    }

    /**
     * Same guards as play, but the pause is sent whatever the current state is.
     */
    public void pause() {
        DebugLog.log(TAG + "pause()");
        if ((!isConnected())) {
            return;
        }

        if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG + "Trying to pause a video with no active media session");
            return;
        }

        mRemoteMediaPlayer.pause(mApiClient)
            .setResultCallback(new MediaResultCallback(mContext.getString(R.string.mediaop_pause),
                OPERATION_PAUSE));
    }



    public void stop() {
        DebugLog.log(TAG + "stop()");
        if ((!isConnected())) {
            return;
        }

        if (mRemoteMediaPlayer == null) {
            DebugLog.logE(TAG + "Trying to stop a video with no active media session");
            return;
        }

        mRemoteMediaPlayer.stop(mApiClient)
                .setResultCallback(new MediaResultCallback(mContext.getString(R.string.mediaop_stop),
                OPERATION_STOP));
    }
    /**
     * Resumes playback after the seek; unlike seek, it does not set mSeeking, so the refresh loop
     * keeps updating the seek bar while the request is pending.
     */
    public void seekAndPlay(long position) {
        DebugLog.log(TAG + "seekAndPlay attempting to seek media");
        if (!isConnected()) {
            return;
        }
        if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG + "Trying to seekAndPlay a video with no active media session");
            return;
        }

        ResultCallback<MediaChannelResult> resultCallback = new ResultCallback<MediaChannelResult>() {
            @Override
            public void onResult(MediaChannelResult mediaChannelResult) {
                mediaChannelResult.getStatus().isSuccess();

            }
        };
        PendingResult<MediaChannelResult> pendingResult = mRemoteMediaPlayer.seek(mApiClient, position, RemoteMediaPlayer.RESUME_STATE_PLAY);
        pendingResult.setResultCallback(resultCallback);
    }
    /**
     * Keeps the current play or pause state after moving to the position.
     */
    public void seek(long position) {
        DebugLog.log(TAG + "seek attempting to seek media");
        if (!isConnected()) {
            return;
        }

        if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG + "Trying to seek a video with no active media session");
            return;
        }
        // Cleared in onFinished below, which runs for successful and failed results alike, so the
        // loop's seek bar updates resume in both cases.
        mSeeking = true;
        mRemoteMediaPlayer.seek(mApiClient, position, RemoteMediaPlayer.RESUME_STATE_UNCHANGED)
                .setResultCallback(new MediaResultCallback(mContext.getString(R.string.mediaop_seek),
                        OPERATION_SEEK) {

                    @Override
                    protected void onFinished() {
                        mSeeking = false;
                    }

                });
    }

    /**
     * Takes a 0–100 scale and divides by 100 for the Cast API; for example 50 becomes 0.5.
     */
    public void setVolume(double volume) {
        DebugLog.log(TAG + "setVolume() volume:" + volume);
        if ((isConnected())) {
            try {
                Cast.CastApi.setVolume(mApiClient, volume / 100.0);
            } catch (IOException e) {
                DebugLog.logE(TAG + "Unable to change volume e:" + e);
            } catch (final IllegalStateException e) {
               // The dialog text is the exception's own message.
               showErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Returns the Cast volume as given, on the 0.0–1.0 scale, not the 0–100 scale setVolume takes;
     * 0.0 also means not connected.
     */
    public final double getDeviceVolume() {
        if (!isConnected()) {
            return 0.0;
        }

        return Cast.CastApi.getVolume(mApiClient);
    }
    /**
     * Both callbacks post their work to mHandler, so the state they change is touched on the same
     * thread as the refresh loop.
     */
    private class ConnectionCallbacks
            implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnectionSuspended(int cause) {
            DebugLog.log(TAG + "ConnectionCallbacks.onConnectionSuspended");
            // The player is dropped and the loop stopped; onConnected decides what to restore once
            // the client reconnects.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWaitingForReconnect = true;
                    cancelRefreshTimer();
                    detachMediaPlayer();
                }

            });
        }

        @Override
        public void onConnected(final Bundle connectionHint) {
            DebugLog.log(TAG + "ConnectionCallbacks.onConnected");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated inside the posted runnable because the client may have
                    // changed state between the callback and this run.
                    if (mApiClient.isConnected()) {
                        try {
                            Cast.CastApi.requestStatus(mApiClient);
                            // launchApp runs on every connect, including reconnects, and its
                            // result callback attaches the player and starts the load chain again.
                            launchApp();
                        } catch (IOException e) {
                            DebugLog.log(TAG+"error requesting status" + e);
                        }
                        // Only a reconnect after a suspension takes this branch; a first
                        // connection relies on the launch result alone.
                        if (mWaitingForReconnect) {
                            mWaitingForReconnect = false;
                            // The hint reports whether the receiver app stopped during the
                            // suspension; if it did, the session state is wiped instead of
                            // restored.
                            if ((connectionHint != null)
                                    && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                                DebugLog.log(TAG + "App is no longer running");
                                detachMediaPlayer();
                                mAppMetadata = null;
                                clearMediaState();
                                cancelRefreshTimer();

                            } else {
                                // The player was nulled on suspension, so a new one is attached
                                // here before its status is requested.
                                attachMediaPlayer();
                                requestMediaStatus();
                                startRefreshTimer();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives events for the device's application; a disconnect of the receiver app resets the
     * media session but keeps the device connection.
     */
    private class CastListener extends Cast.Listener {

        @Override
        public void onVolumeChanged() {
            DebugLog.log(TAG+"CastListener onVolumeChanged()");

        }

        @Override
        public void onApplicationStatusChanged() {
            // Reads the status from the current client.
            String status = Cast.CastApi.getApplicationStatus(mApiClient);
            DebugLog.log(TAG+"onApplicationStatusChanged; status=" + status);
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            // Same reset as the no-longer-running branch of onConnected; the client stays
            // connected, so a later launch can rebuild the session.
            DebugLog.log(TAG+"onApplicationDisconnected: statusCode=" + statusCode);
            mAppMetadata = null;
            detachMediaPlayer();
            clearMediaState();
            cancelRefreshTimer();
        }
    }

    /**
     * On failure the state is reset and an error shown, but mApiClient stays set while not
     * connected, so isConnected stays false.
     */
    private class ConnectionFailedListener
        implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            DebugLog.log(TAG+"onConnectionFailed");
            // Runs on the main thread, and mContext must be non-null when it runs because
            // getString is called on it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearMediaState();
                    cancelRefreshTimer();
                    showErrorDialog(mContext.getString(R.string.error_no_device_connection));
                }
            });
        }
    }

    /**
     * Carries the display name used in error text and the operation tag that decides whether a
     * failure tears the session down.
     */
    private class MediaResultCallback implements ResultCallback<MediaChannelResult> {
        private final String mOperationName;
        private int mOperationAction=OPERATION_LOAD;
        public MediaResultCallback(String name,int operationAction) {
            mOperationName = name;
            mOperationAction = operationAction;
        }
        @Override
        public void onResult(MediaChannelResult result) {
            DebugLog.log(TAG+"MediaResultCallback.onResult");
            Status status = result.getStatus();
            // Only failures are handled; a successful result goes straight to onFinished.
            if (!status.isSuccess()) {
                DebugLog.log(TAG + mOperationName + " failed: " + status.getStatusCode());
                showErrorDialog(mContext.getString(R.string.error_operation_failed, mOperationName));
                // A failed load leaves nothing to control, so the player is detached and the loop
                // stopped; other failed commands keep the session.
                if (mOperationAction == OPERATION_LOAD) {
                    detachMediaPlayer();
                    cancelRefreshTimer();
                }
            }
            // Runs whatever the result, which is what lets the seek override clear its flag after
            // a failed seek.
            onFinished();
        }

        /**
         * Called when this media operation is done.
         */
        protected void onFinished() {
            DebugLog.log(TAG+"MediaResultCallback.onResult");
        }

    }


    /**
     * Used as a guard before every call that reads from the player.
     */
    private boolean checkRemoteMediaPlayerAvailable(){

        return mRemoteMediaPlayer != null;
    }

    /**
     * Reposts itself at the end of each run, which makes it a loop with a one-second period until
     * cancelRefreshTimer removes it.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.log(TAG+"--RefreshRunnable() run");
            // Position updates are held back while a seek is pending, but the state below is still
            // refreshed each tick.
            if(!mSeeking) {
                refreshSeekBarStatus();
            }
            updatePlayerStatus();
            // Each startRefreshTimer call adds one pending run, so a loop keeps going only by this
            // repost.
            startRefreshTimer();


        }
    };


    /**
     * Reads the current position and duration from the remote player and
     * passes them to the listener's seek bar, unless the player is idle or buffering.
     */
    private void refreshSeekBarStatus() {


        // Uses the state cached by the previous tick, because updatePlayerStatus runs after this
        // in the refresh runnable.
        if ((mPlaybackState == MediaStatus.PLAYER_STATE_BUFFERING)
            || (mPlaybackState == MediaStatus.PLAYER_STATE_IDLE)) {
            return;
        }

        // Both reads return 0 when not connected or no player is attached; a zero duration skips
        // the update.
        if(isConnected()) {
            int duration = (int) getMediaDuration();
            // Durations of 0 or less, as the receiver reports for unknown or live streams, leave
            // the bar and mCurrentPlayPosition untouched.
            if(duration > 0) {
                try {
                    // The long values are cast to int, so positions beyond about 24.8 days in
                    // milliseconds would wrap.
                    int currentPos = (int) getCurrentMediaPosition();
                    mCurrentPlayPosition = currentPos;
                    mMediaCastListenerImpl.updateSeekbar(currentPos, duration);

                } catch (Exception e) {
                    DebugLog.log(TAG+"Failed to get current media position e:" + e);
                }

            }
        }
    }

    /**
     * Runs only while a player is attached and media is selected, so nothing is pushed before the
     * first setPlayMediaContent.
     */
    private void updatePlayerStatus() {
        if(checkRemoteMediaPlayerAvailable()){
            if(mSelectedMedia !=null) {

                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null) {
                    int playerStatus = mediaStatus.getPlayerState();
                    // Unknown or other state codes fall through to default and leave the cached
                    // state as it was.
                    switch (playerStatus) {
                        case MediaStatus.PLAYER_STATE_BUFFERING:
                            if (mPlaybackState != PLAYER_STATE_BUFFERING) {
                                mPlaybackState = PLAYER_STATE_BUFFERING;
                            }
                            break;
                        case MediaStatus.PLAYER_STATE_IDLE:
                            if (mPlaybackState != PLAYER_STATE_IDLE) {
                                mPlaybackState = PLAYER_STATE_IDLE;

                            }
                            break;
                        case MediaStatus.PLAYER_STATE_PAUSED:
                            if (mPlaybackState != PLAYER_STATE_PAUSED) {
                                mPlaybackState = PLAYER_STATE_PAUSED;
                            }
                            break;
                        case MediaStatus.PLAYER_STATE_PLAYING:
                            if (mPlaybackState != PLAYER_STATE_PLAYING) {
                                mPlaybackState = PLAYER_STATE_PLAYING;
                            }
                            break;
                        default:
                            break;
                    }

                    // The listener gets the cached state on every tick, even when it has not
                    // changed.
                    if(mMediaCastListenerImpl != null)
                        mMediaCastListenerImpl.updateMediaStatus(mPlaybackState);
                }


            }
        }
    }

    /**
     * Returns the value cached by the last refresh tick or by clearMediaState, not a fresh reading
     * from the receiver.
     */
    public final int getPlayerState() {
        return mPlaybackState;
    }

    /**
     * Schedules the first run one second from now; calling it while a loop is already pending
     * starts a second one that runs alongside it.
     */
    public void startRefreshTimer() {

        mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
    }

    /**
     * Removes every pending run of the refresh loop, however many were scheduled.
     */
    public void cancelRefreshTimer() {
        mHandler.removeCallbacks(mRefreshRunnable);
        // Also drops any other runnable pending on mHandler, including a posted onConnected or
        // onConnectionSuspended task that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns 0 when not connected or no player is attached, which refreshSeekBarStatus treats as
     * unknown.
     */
    public long getMediaDuration(){

        if(isConnected() && checkRemoteMediaPlayerAvailable()){

           return mRemoteMediaPlayer.getStreamDuration();
        }
        return 0;
    }
    /**
     * An estimate made by the player from its last status and the time since then, or 0 under the
     * same conditions as getMediaDuration.
     */
    public long getCurrentMediaPosition(){

        if(isConnected() && checkRemoteMediaPlayerAvailable()){

           return mRemoteMediaPlayer.getApproximateStreamPosition();
        }
        return 0;
    }

    /**
     * Set true only while the player screen is shown; errors raised at other times are dropped.
     */
    public void setPlayerForegroundRunning(boolean isRunning){

        this.isPlayerForegroundRunning = isRunning;
    }
    /**
     * Shows an error dialog with a given text message while the player is in the foreground.
     */
    private final void showErrorDialog(final String errorString) {
        // Nothing is shown when the context is null, and the stored context has to be an Activity,
        // since it is cast to run on its UI thread.
        if(mContext != null){

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The flag is read on the UI thread at run time, so a screen that leaves
                    // between the post and the run shows no dialog.
                    if(isPlayerForegroundRunning){

                        new AlertDialog.Builder(mContext).setTitle(
                                R.string.error).setMessage(
                                errorString).setPositiveButton(
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The OK button also reports the failure to the listener
                                        // with zeros for both arguments, so the listener must be
                                        // set whenever a dialog can appear.
                                        mMediaCastListenerImpl.onFailed(
                                                0, 0);
                                    }
                                }).create().show();
                    }
                }
            });
        }



    }
}
