/*
 * Plays a video list, or a single media item handed in by another app, in a full-screen activity
 * that hosts one mini player fragment and expands it. Callers store the list, selected index,
 * session and video info in static fields through setVideoInfo before launching; the activity
 * reads them and onDestroy clears most of them. When the stored server reports isTVRemoteByAuto
 * and the intent is ACTION_VIEW, initMainFrameControl instead starts the gallery3d movie activity,
 * and this activity finishes on resume. Otherwise a worker thread waits, then posts to
 * handlerCallback. Its setUpUrlContent feeds the fragment according to the intent extras and
 * schedules handlerUpdateMiniPlayer to expand it.
 */
package com.zendavel.qvideo.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.miniplayer.BaseMiniPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.MiniPlayerFragment;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PlayListVideoPlayer extends QBU_MainFrameWithSlideMenu implements PlayerFragmentCallback {

    /**
     * Intent extra holding the player type; setUpUrlContent reads it with a default of 1, and
     * selectOtherPlayer rewrites it.
     */
    public static final String KEY_PLAYER_TYPE = "key_player_type";
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    /**
     * The static fields below are shared by every instance of this activity: setVideoInfo fills
     * them before launch, setUpUrlContent may replace the list, and onDestroy resets the list,
     * index, session and video info.
     */
    private static String mMediaUrl = "";
    private static ArrayList<VideoEntry> mVideoPlayList = new ArrayList<VideoEntry>();
    private static int mVideoSelectedIndex = 0;
    private static QCL_Session mSession = null;
    private static VideoInfo mVideoInfo = null;
    private static QCL_Server mServer = null;
    /**
     * Copied from the intent extras in initMainFrameControl and again in setUpUrlContent, so each
     * run of setUpUrlContent sees the intent as it is at that moment.
     */
    private boolean mIsFromQvideo = false;
    private boolean mIsFromQvideoDownloadFolder = false;
    private boolean mDisconnectChromecast = false;
    private boolean mIsFromChromecastNotification = false;
    /**
     * Set whenever the intent is present, so the worker thread sleeps one second before it hands
     * control to setUpUrlContent.
     */
    private boolean mWaitMiniPlayerClosed = false;
    /**
     * Options passed to the mini player; keys put by setUpUrlContent stay across runs, so a later
     * run via selectOtherPlayer still carries earlier flags such as actionViewFromOtherApp.
     */
    private Bundle mBundle = new Bundle();
    private String mMediaMime = "";
    /**
     * Player type from KEY_PLAYER_TYPE; in the local-content calls a value of 1 is passed on as 1
     * and any other value as 3.
     */
    private int mPlayType = 1;
    private MiniPlayerFragment mMiniPlayerFragment;
    private LinearLayout miniPlayerContainer;
    private String mFullPlayerTitle = "";
    private ProgressDialog mProgressDialog;
    private PostMessageEvent mPostMessageEvent;
    /**
     * Set after the gallery3d hand-off so that onResume finishes this activity.
     */
    private boolean mClosePlayer = false;
    /**
     * Worker that only delays and then posts to handlerCallback; onDestroy interrupts it.
     */
    private Thread mProcessThread = null;
    private ChromeCastManager mCastManager;
    protected FragmentManager mFragmentManager;

    /**
     * Must be called before the activity starts, since initMainFrameControl and setUpUrlContent
     * read these fields. The list contents are copied into the shared list, so later changes to
     * the caller's list do not show here, though the entries themselves are shared. An index of 0
     * or less leaves the stored index unchanged, so item 0 is selected only through the initial
     * value or the reset in onDestroy. A null session keeps the previous mServer.
     */
    public static void setVideoInfo(ArrayList<VideoEntry> videoPlayList, int videoSelectedIndex, QCL_Session session, VideoInfo videoInfo) {

        mVideoPlayList.clear();
        mVideoPlayList.addAll(videoPlayList);

        if (videoSelectedIndex > 0) {
            mVideoSelectedIndex = videoSelectedIndex;
        }
        mSession = session;
        mVideoInfo = videoInfo;
        if (session != null) {
            mServer = session.getServer();
        }
    }

    /**
     * No server unique ID is supplied to the base class.
     */
    @Override
    protected String getCurrentServerUniqueID() {
        return null;
    }

    /**
     * Slide menu groups, icons and item backgrounds are all turned off; 0 means no background
     * resource.
     */
    @Override
    protected boolean isSlideMenuGroupItemSupported(int type) {
        return false;
    }

    @Override
    protected boolean isSlideMenuGroupItemHasIcon() {
        return false;
    }

    @Override
    protected int getItemBackgroundResId() {
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId() {
        return 0;
    }

    /**
     * Menu item clicks are not handled here.
     */
    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item) {
        return false;
    }

    /**
     * Removes the mini player fragment when back is pressed, then returns false.
     */
    @Override
    protected boolean processBackPressed() {
        if (mMiniPlayerFragment != null) {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.remove(mMiniPlayerFragment);
            tr.commit();
        }
        return false;
    }

    /**
     * The right drawer starts locked, and manual slide menu control is off.
     */
    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return false;
    }

    /**
     * This callback and the search, paging, upload, download, collection and TV show callbacks
     * below have empty bodies, so those events do nothing in this activity.
     */
    @Override
    protected void onDrawerOpened(int SlideMenuIndex, boolean blDeviceMode) {

    }

    @Override
    public void onSearch(int nSearchCriteriaToServer) {

    }

    @Override
    public void onSearch(Bundle searchBundle) {

    }

    @Override
    public void onDataStart() {

    }

    @Override
    public void uploadVideoItem() {

    }

    @Override
    public void onAddCollectionFinish(Message message) {

    }

    @Override
    public void onDeleteComplete() {

    }

    @Override
    public void onDataComplete() {

    }

    @Override
    public void onGetNextPage() {

    }

    @Override
    public void onNextPageStart() {

    }

    @Override
    public void onNextPageComplete() {

    }

    @Override
    public void downloadVideoItem(ArrayList<VideoEntry> videoItemList) {

    }

    @Override
    public void enterTVshowList(Bundle bundle) {

    }

    @Override
    public void enterCollection(Bundle bundle) {

    }

    /**
     * Sets up the fragment manager that initMiniPlayerLayout reads, the up arrow in the action
     * bar, and the cast manager that initMainFrameControl and setUpUrlContent use to disconnect or
     * to check the cast session.
     */
    @Override
    public void onCreate(Bundle arg0) {
        DebugLog.log("[QNAP]---onCreate()");
        super.onCreate(arg0);
        mFragmentManager = getSupportFragmentManager();
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        }
        mCastManager = UILApplication.getCastManager(this);
    }

    /**
     * The layout must hold the mini_player_frame_main container and the mini_player_body fragment
     * that initMiniPlayerLayout looks up.
     */
    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_playlist_player;
    }

    /** As on the main screen: the layout's mini player is inflated once the FragmentManager has moved its fragments. */
    @Override
    protected void allFragmentsInitialized(Bundle savedInstance) {
        // The transaction carries no operations; it is committed only so that runOnCommit can
        // defer the base call.
        getSupportFragmentManager().beginTransaction().runOnCommit(() -> super.allFragmentsInitialized(savedInstance)).commit();
    }

    /**
     * Marks the app as being in player activity mode, which onBackPressed clears. It then chooses
     * between handing the media to gallery3d and playing it here, and returns true in both cases.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        DebugLog.log("[QNAP]---initMainFrameControl()");
        CommonResource.IS_PLAYER_ACTIVITY_MODE = true;
        Intent intent = getIntent();
        // Hand-off branch, taken only when the stored server reports isTVRemoteByAuto and the
        // intent is ACTION_VIEW; every other case falls through to in-app playback.
        if (mServer != null && mServer.isTVRemoteByAuto()) {
            if (intent != null) {
                String action = intent.getAction();
                mIsFromQvideo = getIntent().getBooleanExtra("fromQvideo", false);
                mIsFromQvideoDownloadFolder = intent.getBooleanExtra("fromQvideoDownloadFolder", false);
                mDisconnectChromecast = getIntent().getBooleanExtra("disconnectChromecast", false);
                mPlayType = getIntent().getIntExtra(KEY_PLAYER_TYPE, 1);
                // The disconnectChromecast extra ends the cast session before anything plays.
                if (mDisconnectChromecast) {
                    if (mCastManager != null) {
                        mCastManager.disconnect();
                    }
                }
                if (action != null && action.equals(Intent.ACTION_VIEW)) {

                    // Lists every activity that answers ACTION_VIEW for any type; the loop below
                    // searches it for the gallery3d package.
                    Intent intentQuery = new Intent(Intent.ACTION_VIEW);
                    intentQuery.setType("*/*");


                    List<ResolveInfo> targetActivities = getPackageManager().queryIntentActivities(intentQuery, 0);


                    Uri mediaUri = null;
                    if (mIsFromQvideo) {
                        // activity come from Qvideo

                        VideoEntry videoItem = mVideoPlayList.get(mVideoSelectedIndex);
                        if (videoItem != null) {
                            // Builds the server path as prefix plus filename and asks
                            // QCL_BoxServerUtil for a local transfer URI. The list must hold an
                            // entry at mVideoSelectedIndex, or the get above throws
                            // IndexOutOfBoundsException.
                            String source = videoItem.getPrefix() + videoItem.getFilename();
                            mediaUri = QCL_BoxServerUtil.getTasLocalTransferUri(mServer, source);
                        }
                        if (mediaUri != null)
                            DebugLog.log("0911 mIsFromQvideo : " + mediaUri);
                    } else if (mIsFromQvideoDownloadFolder) {
                        VideoEntry videoItem = mVideoPlayList.get(mVideoSelectedIndex);
                        if (videoItem != null) {
                            String url = videoItem.getPlayUrl();
                            if (url.startsWith("file:/")) {
                            } else {
                                url = "file://" + url;
                            }
                            mediaUri = Uri.parse(url);
                        }
                        if (mediaUri != null)
                            DebugLog.log("0911 mIsFromQvideoDownloadFolder : " + mediaUri);
                    } else {
                        // activity come from other APP

                        mMediaUrl = getIntent().getDataString();
                        DebugLog.log("[QNAP]---setUpUrlContent type:" + getIntent().getType());
                        // A content: URI is first resolved to a file path through the content
                        // resolver and, failing that, through the file provider conversion. The
                        // result may still be null, which leaves mediaUri null.
                        if (mMediaUrl.contains("content:")) {
                            //Media Files
                            Uri uri = Uri.parse(mMediaUrl);
                            String path = VideoPlayBackUtil.getFilePathFromContentUri(uri, getContentResolver());
                            if (path == null) {
                                path = VideoPlayBackUtil.convertFileProviderPath(PlayListVideoPlayer.this, uri);
                            }
                            mMediaUrl = path;
                        }

                        mediaUri = (mMediaUrl != null) ? Uri.parse(mMediaUrl) : null;
                        if (mediaUri != null)
                            DebugLog.log("0911 other : " + mediaUri);
                    }


                    // Nothing is launched unless some activity answered the query and a URI was
                    // built; in either case the activity is then marked to close.
                    if (!targetActivities.isEmpty() && mediaUri != null) {

                        DebugLog.log("0911 go to RTplayer");
                        for (ResolveInfo ri : targetActivities) {
                            final Intent intentplay = new Intent(Intent.ACTION_VIEW);
                            String PackageName = ri.activityInfo.packageName;
                            if (PackageName.toLowerCase().contains("com.android.gallery3d")) {


                                intentplay.setDataAndType(mediaUri, "video/*");
                                DebugLog.log("0911 TAS_MDEIAPLAYER_PACKAGE_NAME play : " + mediaUri);
                                intentplay.setPackage("com.android.gallery3d");
                                intentplay.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                                intentplay.setAction(Intent.ACTION_MAIN);
                                startActivity(intentplay);
                            }


                        }
                    }
                    // Finishing is left to onResume.
                    mClosePlayer = true;
                    return true;
                }
            }
        }

        if (intent != null) {
            DebugLog.log("[QNAP]---onCreate() close mini player");
            // Tells EventBus subscribers that the player closed, and makes the worker thread wait
            // one second before setUpUrlContent runs.
            mWaitMiniPlayerClosed = true;
            mPostMessageEvent = new PostMessageEvent();
            mPostMessageEvent.setPlayerClosed(true);
            EventBus.getDefault().post(mPostMessageEvent);
        }

        // Called with true here; setUpUrlContent calls it with false in each ACTION_VIEW branch
        // and in the no-action branch.
        CommonResource.showCustomProgressDialog(this, true, null);
        Window window = getWindow();
        // Full screen is set before the mini player layout is looked up.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initMiniPlayerLayout();
        // The thread only sleeps. Because handlerCallback was created on the thread that built the
        // activity, setUpUrlContent runs on that thread. An interrupt during the sleep is logged,
        // and the message is still sent.
        mProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWaitMiniPlayerClosed) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    DebugLog.log("[QNAP]---InterruptedException exception:" + e);
                }
                handlerCallback.sendEmptyMessage(0);
            }
        });
        mProcessThread.start();

        // The up arrow stays on and the left drawer stays closed while playing.
        setActionBarDisplayHomeAsUpEnabled(true);
        lockLeftDrawerClosed(true);
        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
        // Set only by the gallery3d hand-off; it is cleared first so that finish is requested
        // once.
        if (mClosePlayer) {
            mClosePlayer = false;
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log("[QNAP]---onDestroy()");


        // Closes the fragment's player, then resets the shared static playlist state so that the
        // next launch starts from setVideoInfo's values; mServer and mMediaUrl keep their values.
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.closePlayer();
        }

        if (mVideoPlayList != null) {
            mVideoPlayList.clear();
        }
        mVideoSelectedIndex = 0;
        mSession = null;
        mVideoInfo = null;
        // Interrupting cuts the one-second wait short; the worker still posts its message.
        if (mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }
    }

    /**
     * Finds the container that handlerUpdateMiniPlayer later makes visible and the fragment
     * declared in the layout. When the fragment is missing, the null checks in setUpUrlContent and
     * handlerUpdateMiniPlayer skip it.
     */
    private void initMiniPlayerLayout() {

        DebugLog.log("[QNAP]---initMiniPlayerLayout");
        miniPlayerContainer = (LinearLayout) findViewById(R.id.mini_player_frame_main);

        mMiniPlayerFragment = (MiniPlayerFragment) mFragmentManager.findFragmentById(R.id.mini_player_body);
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.setMiniPlayerListener(new MyMiniPlayerListener());
        }
    }

    /**
     * Receives mini player events; only a title change does more than log, copying the title into
     * the action bar.
     */
    public class MyMiniPlayerListener implements BaseMiniPlayerFragment.MiniPlayerListener {
        @Override
        public void onPlayerExpanded() {
            DebugLog.log("[QNAP]---onPlayerExpanded");
        }

        @Override
        public void onPlayerClosed() {
            DebugLog.log("[QNAP]---onPlayerClosed");
        }

        @Override
        public void onPlayerTitleChanged(String title) {
            DebugLog.log("[QNAP]---updatePlayerTitle title:" + title);
            mFullPlayerTitle = title;
            mActionBar.setTitle(mFullPlayerTitle);
        }
    }

    public MiniPlayerFragment getMiniPlayerFragment() {
        return mMiniPlayerFragment;
    }

    /**
     * Each message, whether it comes from the worker or from selectOtherPlayer, runs
     * setUpUrlContent in full.
     */
    private Handler handlerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setUpUrlContent();
        }
    };

    /**
     * Feeds the mini player according to the intent. ACTION_VIEW splits three ways by extras: a
     * Qvideo browser list, a Qvideo download folder list, or a single URL from another app. No
     * action means a list stored from elsewhere, handled either for the Chromecast notification or
     * as local content. Unless a branch returns early, the fragment is expanded 5 ms later.
     */
    private void setUpUrlContent() {
        DebugLog.log("[QNAP]---setUpUrlContent");
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            mIsFromQvideo = getIntent().getBooleanExtra("fromQvideo", false);
            mIsFromQvideoDownloadFolder = intent.getBooleanExtra("fromQvideoDownloadFolder", false);
            mDisconnectChromecast = getIntent().getBooleanExtra("disconnectChromecast", false);
            mIsFromChromecastNotification = getIntent().getBooleanExtra("fromChromecastNotification", false);
            mPlayType = getIntent().getIntExtra(KEY_PLAYER_TYPE, 1);

            // Both flags are written on every run and stay in mBundle afterward.
            mBundle.putBoolean("actionViewfromQvideo", true);
            mBundle.putBoolean("disconnectChromecast", mDisconnectChromecast);
            // A second disconnect point, reached on every run that has the extra set, including
            // reruns from selectOtherPlayer.
            if (mDisconnectChromecast) {
                mCastManager.disconnect();
            }
            DebugLog.log("[QNAP]---1110 setUpUrlContent() mPlayType:" + mPlayType);
            DebugLog.log("[QNAP]---setUpUrlContent() mVideoPlayList size:" + mVideoPlayList.size());
            DebugLog.log("[QNAP]---setUpUrlContent() mVideoSelectedIndex:" + mVideoSelectedIndex);
            if (action != null) {
                if (action.equals(Intent.ACTION_VIEW)) {
                    if (mIsFromQvideo) {
                        // activity come from Qvideo
                        DebugLog.log("[QNAP]---setUpUrlContent from Qvideo browser page.");
                        CommonResource.showCustomProgressDialog(PlayListVideoPlayer.this, false, null);
                        if (mMiniPlayerFragment != null) {
                            // setMediaContent carries the stored video info; none of the
                            // local-content calls below pass it.
                            mMiniPlayerFragment.setMediaContent(mVideoPlayList, mVideoSelectedIndex, mVideoInfo, mSession, mServer, mBundle, 1, 1);
                        }
                        supportInvalidateOptionsMenu();
                    } else if (mIsFromQvideoDownloadFolder) {
                        // activity come from Qvideo download folder
                        DebugLog.log("[QNAP]---setUpUrlContent from Qvideo download folder");
                        CommonResource.showCustomProgressDialog(PlayListVideoPlayer.this, false, null);
                        if (mMiniPlayerFragment != null) {
                            // Download-folder items go through setLocalMediaContent; the last
                            // argument is 1 for player type 1 and 3 otherwise, so
                            // selectOtherPlayer(2) yields 3.
                            mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, mVideoSelectedIndex, mSession, mServer, mBundle, 2, (mPlayType == 1) ? 1 : 3);
                        }
                        supportInvalidateOptionsMenu();
                    } else {
                        // activity come from other APP
                        mBundle.putBoolean("actionViewFromOtherApp", true);
                        DebugLog.log("[QNAP]---setUpUrlContent by other app");
                        mMediaUrl = getIntent().getDataString();
                        DebugLog.log("[QNAP]---setUpUrlContent type:" + getIntent().getType());
                        boolean bConvertFileProviderPath = false;
                        // Same resolution as in initMainFrameControl, except that a path from the
                        // file provider conversion is remembered, so the title becomes its file
                        // name rather than the whole path.
                        if (mMediaUrl.contains("content:")) {
                            //Media Files
                            Uri uri = Uri.parse(mMediaUrl);
                            String path = VideoPlayBackUtil.getFilePathFromContentUri(uri, getContentResolver());
                            if (path == null) {
                                path = VideoPlayBackUtil.convertFileProviderPath(PlayListVideoPlayer.this, uri);
                                bConvertFileProviderPath = true;
                            }
                            mMediaUrl = path;
                        }

                        // Nothing to play: the progress dialog call with false runs, and the
                        // method returns before the mini player is expanded.
                        if (mMediaUrl == null) {
                            CommonResource.showCustomProgressDialog(PlayListVideoPlayer.this, false, null);
                            return;
                        }
                        mMediaMime = getIntent().getType();
                        DebugLog.log("[QNAP]---setUpUrlContent mMediaUrl:" + mMediaUrl);
                        // The item becomes a one-entry local playlist that uses the intent's MIME
                        // type.
                        VideoEntry entry = new VideoEntry();
                        entry.setPlayUrl(mMediaUrl);
                        entry.setMime(mMediaMime);
                        entry.setLocalFile(true);


                        if (mMediaUrl.startsWith("file://")) {
                            try {
                                entry.setPictureTitle(URLDecoder.decode(CommonResource.getFileName(mMediaUrl), "UTF-8"));
                                entry.setPlayUrl(URLDecoder.decode(mMediaUrl).substring(7));
                            } catch (UnsupportedEncodingException e) {
                                entry.setPictureTitle(mMediaUrl);
                            }

                        } else {
                            if (bConvertFileProviderPath) {
                                entry.setPictureTitle(CommonResource.getFileName(mMediaUrl));
                            } else {
                                entry.setPictureTitle(mMediaUrl);
                            }
                        }


                        // Replaces whatever setVideoInfo stored with this single entry, which is
                        // why index 0 is passed below with no session or server.
                        if (mVideoPlayList != null) {
                            mVideoPlayList.clear();
                            mVideoPlayList.add(entry);
                            DebugLog.log("[QNAP]---setUpUrlContent mVideoPlayList size:" + mVideoPlayList.size());
                        }
                        CommonResource.showCustomProgressDialog(PlayListVideoPlayer.this, false, null);
                        // Only file URLs wait for storage permission, and the value passed to
                        // checkPermission differs on Android 13 and later. A denial shows a toast,
                        // and nothing is handed to the player.
                        if (mMediaUrl.startsWith("file://")) {
                            qbuDynamicPermission = new QBU_DynamicPermission(this, new QBU_DynamicPermissionCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    if (mMiniPlayerFragment != null) {
                                        mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, 0, null, null, mBundle, 2, (mPlayType == 1) ? 1 : 3);
                                    }
                                }

                                @Override
                                public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                    Toast.makeText(PlayListVideoPlayer.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                }
                            });

                            qbuDynamicPermission.checkPermission(QCL_AndroidVersion.isTiramisuOrLatter() ? 250 : 200);
                        } else {
                            // Paths resolved from content URIs and other non-file URLs are handed
                            // over at once.
                            if (mMiniPlayerFragment != null) {
                                mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, 0, null, null, mBundle, 2, (mPlayType == 1) ? 1 : 3);
                            }
                        }
                    }

                }
            } else {
                // activity started without an action
                DebugLog.log("[QNAP]---setUpUrlContent not by action view. from outside download folder");
                CommonResource.showCustomProgressDialog(PlayListVideoPlayer.this, false, null);
                // From the Chromecast notification, the now-playing list, the index and this
                // activity as callback are first registered with VideoPlayBackUtil.
                if (mIsFromChromecastNotification) {
                    VideoPlayBackUtil.setFragmentCallback(PlayListVideoPlayer.this);
                    VideoPlayBackUtil.setNowPlayingList(mVideoPlayList);
                    VideoPlayBackUtil.setNowPlayingSelectIndex(mVideoSelectedIndex);
                    // With a connected cast session, a local entry goes to the fragment with 5 and
                    // a remote one goes to streaming with 5; without a session, the entry streams
                    // with 1. The list must hold an entry at mVideoSelectedIndex.
                    if (mCastManager.isApplicationConnected()) {
                        if (mVideoPlayList != null && mVideoPlayList.get(mVideoSelectedIndex) != null) {
                            if (mVideoPlayList.get(mVideoSelectedIndex).isLocalFile()) {
                                if (mMiniPlayerFragment != null) {
                                    mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, mVideoSelectedIndex, mSession, mServer, mBundle, 5, 1);
                                }
                            } else {
                                VideoPlayBackUtil.startOnlineVideoStreamingProcess(PlayListVideoPlayer.this, mSession, mVideoPlayList.get(mVideoSelectedIndex), 5);
                            }
                        }

                    } else {
                        VideoPlayBackUtil.startOnlineVideoStreamingProcess(PlayListVideoPlayer.this, mSession, mVideoPlayList.get(mVideoSelectedIndex), 1);
                    }
                } else {
                    // Any other start without an action plays the stored list as local content
                    // with the chosen player type.
                    if (mMiniPlayerFragment != null) {
                        mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, mVideoSelectedIndex, mSession, mServer, mBundle, 2, (mPlayType == 1) ? 1 : 3);
                    }
                }
                supportInvalidateOptionsMenu();
            }
            // Posted rather than run directly, so expansion happens on a later pass of the message
            // loop, after this method has returned.
            handlerUpdateMiniPlayer.sendEmptyMessageDelayed(0, 5);
        }
    }

    /**
     * Shows the container, expands the fragment and dims the system bars; does nothing when no
     * fragment was found.
     */
    private Handler handlerUpdateMiniPlayer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mMiniPlayerFragment != null) {
                miniPlayerContainer.setVisibility(View.VISIBLE);
                mMiniPlayerFragment.expand(true);
                enableSystemBarDimmedMode(true);
            }
        }
    };

    /**
     * Switches the player type by rewriting the intent extra and rerunning setUpUrlContent without
     * the one-second wait; for another app's URL, this rebuilds the one-entry list.
     */
    public void selectOtherPlayer(int playerType) {
        getIntent().putExtra(KEY_PLAYER_TYPE, playerType);
        handlerCallback.sendEmptyMessage(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DebugLog.log("[QNAP]---onBackPressed()");
        // Player mode is cleared only when the right drawer is closed; while it is open, the flag
        // stays set.
        if (!isRightDrawerOpened()) {
            CommonResource.IS_PLAYER_ACTIVITY_MODE = false;
        }
        super.onBackPressed();

    }

    //Implement Player Callback
    @Override
    public void onPlayerMinimized() {

    }

    /**
     * Resets the main page player mode to 0 before finishing.
     */
    @Override
    public void onPlayerClosed() {
        CommonResource.MAIN_PAGE_PLAYER_MODE = 0;
        finish();
    }

    @Override
    public void onVideoPlayback(Activity parentActivity, VideoEntry videoItem, VideoInfo videoInfo, Bundle bundle, int playerType, int playMode) {
        MultiZoneManager multiZoneMgr = MultiZoneManager.getInstance();
        if (mCastManager.isApplicationConnected()) {
            multiZoneMgr.setRenderDeviceOutputMode(1);
        } else {
            multiZoneMgr.setRenderDeviceOutputMode(0);
        }
        mMiniPlayerFragment.setMediaContent(mVideoPlayList, mVideoSelectedIndex, videoInfo, mSession, mServer, bundle, playerType, playMode);
    }

    /**
     * Dims the system bars with the two-flag form, unlike the one-flag call made on expand.
     */
    @Override
    public void onPlayerFullScreen() {
        enableSystemBarDimmedMode(true, true);
    }

    /**
     * The refresh, selection, detail, filter and view mode dialog callbacks have empty bodies
     * here.
     */
    @Override
    public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> videoListNew) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onDisplayVideoDetailInfo(Bundle infoBundle) {

    }

    @Override
    public void onFilter(int position) {

    }

    @Override
    public void onCreateViewModeDialog() {

    }
}
