/*
 * Builds a spotlight home screen that shows three sections: an auto-scrolling slideshow of up to
 * five videos, a grid of recently imported videos and a grid of recently played videos. When the
 * activity is created, and on each refresh, an AsyncTask fetches all three data sets in the
 * background. A one-second timer runs beside that task as a watchdog. Both the task and the
 * watchdog end in LoadFileHandler, which shows whatever lists have been filled, so a slow server
 * still yields a partial screen after about eight seconds. EventBus events and a listener
 * registered with VideoPlayBackUtil start and stop the slideshow from outside and reload the play
 * history.
 */
package com.zendavel.qvideo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zendavel.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.SlideshowPagerAdapter;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.postevent.UpdateSpotlightEvent;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnSlideshowListener;
import com.zendavel.qvideo.util.WeakHandler;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.widget.AutoScrollViewPager;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.database.data.QCL_HistoryEntry;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Needs a host activity implementing FragmentCallback (onAttach enforces this), and needs
 * initLayout to have bound the views before changeSlideshowStatus or any show method runs.
 */
public class SpotLightFragment extends BaseFragment {

    public static final int TYPE_SLIDE_SHOW = 1;

    public static final int TYPE_RECENTLY_IMPORT = 2;

    public static final int TYPE_RECENTLY_PLAY = 3;

    /**
     * Collection type passed to getCollections when the slideshow's first source is fetched.
     */
    private int mCollectionType = SystemConfig.VIDEO_COLLECTION_TYPE;

    /**
     * Holds the thread started by onEvent action 3, which reloads only the recently played grid.
     */
    private Thread mUpdateHistiryThread = null;

    private PagerSlidingTabStrip mSlidingTabs;

    /**
     * Target slideshow length. Per-source quotas derive from it by integer division: 5 / 2 = 2
     * picks each for recent-collection and favorite videos, and 5 / 5 = 1 pick for one-year-ago
     * videos, so at most five primary picks in total.
     */
    private static final int SLIDESHOE_NUM = 5;
    /**
     * Full result pools fetched from the server for each slideshow source. Picks are removed from
     * these lists as they are made, so no entry is chosen twice.
     */
    private ArrayList<VideoEntry> originRecentlyCollectionList = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> originFavoriteList = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> originonYearAgoList = new ArrayList<VideoEntry>();

    /**
     * Entries chosen from each pool for the slideshow quota, tagged through setOption with 1, 2 or
     * 3 according to source.
     */
    private ArrayList<VideoEntry> recentlyCollectionList = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> favoriteList = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> onYearAgoList = new ArrayList<VideoEntry>();

    /**
     * Final slideshow content. candidateList holds up to five extra entries per source (fifteen at
     * most) used to pad the slideshow to SLIDESHOE_NUM.
     */
    private ArrayList<VideoEntry> slideshowVideoList = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> candidateList = new ArrayList<VideoEntry>();

    private ArrayList<VideoEntry> recentlyImportList = new ArrayList<VideoEntry>();

    private ArrayList<VideoEntry> recentlyPlayList = new ArrayList<VideoEntry>();

    /**
     * Reused one-element list handed to startOnlineVideoStreaming by every click listener.
     */
    private ArrayList<VideoEntry> streamingList = new ArrayList<VideoEntry>();

    /**
     * Current load task. TimerHandler cancels it when the watchdog expires.
     */
    private AsyncTask<Boolean, ?, ?> mLoadContentAsyncTask = null;

    private SlideshowPagerAdapter mSlideshowPagerAdapter;

    private AutoScrollViewPager mAutoViewPager;

    private VideoGridAdapter mRecentlyImportAdapter;

    private GridView mRecentlyImportGridVideo;

    private VideoGridAdapter mRecentlyPlayAdapter;

    private GridView mRecentlyPlayGridVideo;

    private LinearLayout mRecommendLayout;

    private LinearLayout mRecentlyImportLayout;

    private LinearLayout mRecentlyPlayLayout;

    private LinearLayout mUploadTextLayout;

    /**
     * Set to true by any show method that displays a section. It decides whether the upload prompt
     * appears and whether the upload and launch menu items become visible.
     */
    private boolean hasVideo = false;

    /**
     * Number of entries sampled for the recently imported grid. initLayout overwrites the default
     * of 3 with Constants.SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER.
     */
    private int recentlyGridNum = 3;

    /**
     * Counted in one-second timer ticks: CounterTask compares counterSecond with this value, so
     * the load times out after 8 ticks, about eight seconds.
     */
    private static final int REFRESH_INTERVAL_MS = 8;

    /**
     * Incremented on the Timer thread by CounterTask and reset to 0 whenever the watchdog is
     * restarted or stopped.
     */
    private int counterSecond = 0;

    /**
     * One Timer serves every watchdog run. Old tasks are cancelled and purged rather than the
     * Timer being replaced.
     */
    private Timer mTimer = new Timer();

    /**
     * Set by TimerHandler so that the history loop in getRecentlyPlayRecord stops early and
     * onPostExecute does not post a second completion. LoadFileHandler clears it again.
     */
    private boolean mLoadingTimeout = false;

    /**
     * Each handler reaches the fragment through getOwner and drops its message when that returns
     * null.
     */
    private Handler mTimerHandler = new TimerHandler(this);
    private Handler mLoadFileHandler = new LoadFileHandler(this);
    private Handler mUpdateHistoryHandler = new UpdateHistoryHandler(this);

    private CounterTask counterTask;

    private ProgressBar mRecentlyPlayProgress;

    private OnSlideshowListener mOnSlideshowListener;

    private ImageButton mUploadBtn;

    private ImageButton mLaunchQgetBtn;

    public static SpotLightFragment newInstance() {
        return new SpotLightFragment();
    }

    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    @Override
    protected boolean init(ViewGroup mActionBarButtonGroup) {
        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_spotlight;
    }

    /**
     * Always returns true, so every item counts as handled, including ones that match no case.
     * Upload is refused when checkWritableAuthority(true) returns false.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.upload:
                if(checkWritableAuthority(true)==false){
                    return true;
                }
                mCallbacks.uploadVideoItem();
                break;
            case R.id.refresh:
                refresh(true);
                break;
            case R.id.launch_qget:
                launchQget();
                break;
            default:
        }

        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // The base preparation is skipped entirely while CommonResource.MAIN_PAGE_PLAYER_MODE
        // equals 2.
        if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
            DebugLog.log("[QNAP]---onPrepareOptionsMenu() hasVideo:" + hasVideo);
            super.doPrepareOptionsMenu(menu);
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items that are already in the menu from being duplicated when the
        // spotlight menu is inflated into it.
        menu.clear();
        DebugLog.log("[QNAP]---onCreateOptionsMenu()");
        inflater.inflate(R.menu.action_menu_spotlight, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitleString() {
        return "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host fails fast here, because the rest of the fragment calls mCallbacks
        // without checking its type.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallback) activity;
        mHistoryController = QCL_HistoryController.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[QNAP]---onCreate()");
        // Registration lets EventBus call onEvent with UpdateSpotlightEvent posts. The
        // registration lasts until onDetach.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
        // The slideshow scrolls only while the fragment is resumed; onPause stops it again.
        changeSlideshowStatus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---onPause()");
        changeSlideshowStatus(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also detaches the playback listener installed in initLayout, so VideoPlayBackUtil can no
        // longer reach this fragment once it is detached.
        changeSlideshowStatus(false);
        EventBus.getDefault().unregister(this);
        VideoPlayBackUtil.setSlideShowListener(null);
    }

    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        super.hideMenuItems(menu, visible);
        // When the menu is shown, upload and launch stay hidden until at least one section has
        // displayed a video.
        if (visible) {
            menu.findItem(R.id.upload).setVisible(hasVideo);
            menu.findItem(R.id.launch_qget).setVisible(hasVideo);
        } else {
            menu.findItem(R.id.upload).setVisible(visible);
            menu.findItem(R.id.launch_qget).setVisible(visible);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the inherited worker thread and signals mCancelController, the same
        // controller passed to every VideoStationAPI request, so requests still in flight can
        // stop.
        if (mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }
        if (mCancelController != null) {
            mCancelController.setCancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLayout();
    }

    /**
     * Binds the views, installs the playback listener, then starts the watchdog and the load
     * together. onDataStart is reported first, and LoadFileHandler later reports onDataComplete.
     */
    private void initLayout() {
        recentlyGridNum = Constants.SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER;
        mOnSlideshowListener = new SpotLightFragment.AutoSlideshowListener();
        VideoPlayBackUtil.setSlideShowListener(mOnSlideshowListener);
        mRecommendLayout = (LinearLayout) mRootView.findViewById(R.id.recommendLayout);
        mRecentlyImportLayout = (LinearLayout) mRootView.findViewById(R.id.recentlyImportLayout);
        mRecentlyPlayLayout = (LinearLayout) mRootView.findViewById(R.id.recentlyPlayLayout);
        mUploadTextLayout = (LinearLayout) mRootView.findViewById(R.id.uploadContentLayout);
        mRecentlyImportGridVideo = (GridView) mRootView.findViewById(R.id.recentlyGridVideo);
        mRecentlyPlayGridVideo = (GridView) mRootView.findViewById(R.id.recordPlayGridVideo);
        mRecentlyPlayProgress = (ProgressBar) mRootView.findViewById(R.id.historyProgress);
        mSlidingTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.tabs);
        mSlidingTabs.setShouldExpand(true);
        mAutoViewPager = (AutoScrollViewPager) mRootView.findViewById(R.id.autoScrollViewPager);
        mUploadBtn = (ImageButton) mRootView.findViewById(R.id.uploadBtn);
        mLaunchQgetBtn = (ImageButton) mRootView.findViewById(R.id.qgetBtn);

        // One listener instance per button. AddNewContentListener tells the buttons apart by view
        // id.
        mUploadBtn.setOnClickListener(new AddNewContentListener());
        mLaunchQgetBtn.setOnClickListener(new AddNewContentListener());

        if (mCallbacks != null) {
            mCallbacks.onDataStart();
        }

        // The timer must start alongside the load, because TimerHandler and onPostExecute both
        // expect counterTask to exist.
        startTimer();
        startLoadFile();

    }

    /**
     * Restarts the watchdog: it cancels and purges any earlier task, resets the counter, and
     * schedules a new task after one second that then repeats every second.
     */
    public void startTimer() {
        DebugLog.log("[QNAP]---startTimer()");
        if (counterTask != null) {
            counterTask.cancel();
            mTimer.purge();
        }
        counterSecond = 0;
        counterTask = new CounterTask();
        mTimer.schedule(counterTask, 1000, 1000);
    }

    /**
     * Runs on the Timer thread and only counts. At exactly the eighth tick it posts to
     * mTimerHandler, so the timeout work runs through that handler instead of this thread.
     */
    public class CounterTask extends TimerTask {

        @Override
        public void run() {
            counterSecond++;
            DebugLog.log("[QNAP]---startTimer() counterSecond:" + counterSecond);
            if (counterSecond == REFRESH_INTERVAL_MS) {
                mTimerHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Timeout path: it stops the counter, cancels the load task with interruption, raises
     * mLoadingTimeout, then posts to LoadFileHandler so the lists filled so far are displayed.
     */
    private static class TimerHandler extends WeakHandler<SpotLightFragment> {

        public TimerHandler(SpotLightFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SpotLightFragment mAlbumFragment = getOwner();
            if (mAlbumFragment == null) {
                return;
            }
            mAlbumFragment.counterSecond = 0;
            mAlbumFragment.counterTask.cancel();
            mAlbumFragment.mTimer.purge();
            mAlbumFragment.mLoadContentAsyncTask.cancel(true);
            mAlbumFragment.mLoadingTimeout = true;
            mAlbumFragment.mLoadFileHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Shared completion step for both the normal and the timeout path. It ends progress through
     * onDataComplete, renders the sections, resumes the slideshow, clears the timeout flag, and
     * reports the time elapsed since startLoadFile.
     */
    private static class LoadFileHandler extends WeakHandler<SpotLightFragment> {

        public LoadFileHandler(SpotLightFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---mLoadFileHandler handleMessage");
            SpotLightFragment mAlbumFragment = getOwner();
            if (mAlbumFragment == null) {
                return;
            }
            if (mAlbumFragment.mCallbacks != null) {
                mAlbumFragment.mCallbacks.onDataComplete();
            }
            mAlbumFragment.showAllVideos();
            mAlbumFragment.changeSlideshowStatus(true);
            mAlbumFragment.mLoadingTimeout = false;
            mAlbumFragment.mEndTime = System.currentTimeMillis();
            DebugLog.log("[QNAP]---***************spotlight load duration:" + (mAlbumFragment.mEndTime - mAlbumFragment.mStartTime));
            DebugToast.show(mAlbumFragment.mActivity,
                    "[Analysis] spotlight time: " + (mAlbumFragment.mEndTime - mAlbumFragment.mStartTime) + "ms", Toast.LENGTH_LONG);

            // With the drawer closed the option menu is switched on. Otherwise it stays off and
            // the shared refresh and menu-change flags in CommonResource are cleared.
            if (CommonResource.isDrawerOpen == false) {
                DebugLog.log("[QNAP]---handleMessage switchOptionMenuStatus true");
                mAlbumFragment.switchOptionMenuStatus(true);
            } else {
                mAlbumFragment.switchOptionMenuStatus(false);
                CommonResource.REFRESHING_STATUS = false;
                CommonResource.CHANGE_MENU_EVENT = false;
            }
        }
    }

    /**
     * Installed in VideoPlayBackUtil by initLayout, so playback code can start or stop this
     * fragment's slideshow through sendAction.
     */
    public class AutoSlideshowListener implements OnSlideshowListener {

        public AutoSlideshowListener() {

        }

        @Override
        public void sendAction(boolean status) {
            changeSlideshowStatus(status);
        }
    }

    /**
     * Background history reload for onEvent action 3. It refetches only recentlyPlayList and hands
     * the result to UpdateHistoryHandler for display.
     */
    private class UpdateHistoryVideo implements Runnable {

        public UpdateHistoryVideo() {

        }

        @Override
        public void run() {
            DebugLog.log("[QNAP]---UpdateHistoryVideo");
            // A fresh session is acquired and the API object is created lazily, because this
            // thread can run before, or independently of, a full load.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
            if (mVideoStationAPI == null) {
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            }
            recentlyPlayList.clear();
            getRecentlyPlayRecord();
            mUpdateHistoryHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Updates the existing recently played adapter in place. If no adapter exists yet, because the
     * first load found no history, it builds the section instead. Either way it hides the history
     * progress bar.
     */
    private static class UpdateHistoryHandler extends WeakHandler<SpotLightFragment> {

        public UpdateHistoryHandler(SpotLightFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SpotLightFragment fragment = getOwner();
            if (fragment == null) {
                return;
            }
            DebugLog.log("[QNAP]---handleMessage");
            if (fragment.mRecentlyPlayAdapter != null) {
                DebugLog.log("[QNAP]---mUpdateHistoryHandler updateList size:" + fragment.recentlyPlayList.size());
                fragment.mRecentlyPlayAdapter.updateList(fragment.recentlyPlayList);
                fragment.mRecentlyPlayAdapter.notifyDataSetChanged();
            } else {
                fragment.showRecentlyPlayVideos();
            }
            fragment.mRecentlyPlayProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Empty page listener: each callback ignores its arguments.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }

    /**
     * Plays the tapped recently imported entry alone, after stopping the slideshow so it does not
     * keep scrolling behind the player.
     */
    private class RecentlyImportOnItemClickListener implements
            GridView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            DebugLog.log("[QNAP]---onItemClick() recentlyImportList position:" + position);
            DebugLog.log("[QNAP]---onItemClick() recentlyImportList size:" + recentlyImportList.size());
            changeSlideshowStatus(false);
            streamingList.clear();
            VideoEntry streamingVideo = recentlyImportList.get(position);
            streamingList.add(streamingVideo);
            startOnlineVideoStreaming(streamingList, 0, 1);
        }
    }

    private class RecentlyPlayOnItemClickListener implements GridView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            DebugLog.log("[QNAP]---onItemClick() recentlyImportList position:" + position);
            DebugLog.log("[QNAP]---onItemClick() recentlyImportList size:" + recentlyImportList.size());
            changeSlideshowStatus(false);
            streamingList.clear();
            // The position indexes recentlyPlayList, the list that backs this grid's adapter.
            VideoEntry streamingVideo = recentlyPlayList.get(position);
            streamingList.add(streamingVideo);
            startOnlineVideoStreaming(streamingList, 0, 1);
        }
    }

    /**
     * Restarts the whole load cycle, used by the refresh menu item and after a successful upload.
     * showProgress chooses whether onDataStart is reported.
     */
    private void refresh(boolean showProgress) {
        DebugLog.log("[QNAP]---refresh");
        changeSlideshowStatus(false);
        if (showProgress) {
            mCallbacks.onDataStart();
        }
        startTimer();
        startLoadFile();
    }

    private void startLoadFile() {
        // mStartTime is the start point of the duration that LoadFileHandler logs and shows.
        mStartTime = System.currentTimeMillis();
        mLoadContentAsyncTask = new LoadingContentAsyncTask();
        mLoadContentAsyncTask.execute(true);
    }

    /**
     * Fetches the slideshow, the play history and the recent imports in that order on a background
     * thread. It checks for cancellation between steps, so a timeout leaves the later lists empty
     * while the earlier ones stay filled.
     */
    private class LoadingContentAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
            if (mVideoStationAPI == null) {
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            }
            // All lists are cleared before refilling, otherwise a refresh would append to the
            // previous results.
            resetSlideShowData();
            getSlideShowList();
            if (isCancelled()) {
                return false;
            }
            getRecentlyPlayRecord();
            if (isCancelled()) {
                return false;
            }
            getRecentlyImport();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DebugLog.log("[QNAP]---onPostExecute mLoadingTimeout:" + mLoadingTimeout);
            // After a timeout the completion handler has already run from TimerHandler, so only
            // the normal path stops the watchdog and posts completion here.
            if (!mLoadingTimeout) {
                counterSecond = 0;
                counterTask.cancel();
                mTimer.purge();
                mLoadFileHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * First slideshow source. It lists collections, takes only the first one, fetches up to 20 of
     * its videos, then draws up to 2 random entries for the slideshow and up to 5 more as
     * candidates. Nothing is added when either request returns a non-zero status.
     */
    private void getRecentlyCollection() {
        DebugLog.log("[QNAP]---getRecentlyCollection()");
        ArrayList<VideoCollectionEntry> collectionList = new ArrayList<VideoCollectionEntry>();
        XMLVideoListData videoListData = new XMLVideoListData();
        int sytemCollectionCode = mVideoStationAPI.getCollections(videoListData, mCollectionType, 1, 1, 1, 1,
                currentServer.isTVRemoteServer(),
                mCancelController);
        if (sytemCollectionCode == 0) {
            collectionList = videoListData.getAllCollectionList();
            VideoCollectionEntry systemCollectionEntry;
            int collectionSiez = collectionList.size();
            if (collectionSiez > 0) {
                systemCollectionEntry = collectionList.get(0);

                long start = System.currentTimeMillis();
                int videoListStatus = mVideoStationAPI.getCollectionFileList(
                        videoListData,
                        systemCollectionEntry.getCollecionId(),
                        9,
                        SystemConfig.SORT_DIRECTION_VALUE,
                        1,
                        20,
                        currentServer.isTVRemoteServer(),
                        mCancelController);
                long end = System.currentTimeMillis();
                DebugLog.log("[QNAP]---***************getRecentlyCollection duration:" + (end - start));
                if (videoListStatus == 0) {
                    // On failure the pool keeps the contents left by resetSlideShowData, which is
                    // an empty list.
                    originRecentlyCollectionList = videoListData.getAllVideoFileList();
                }
                DebugLog.log("[QNAP]---getRecentlyCollection originRecentlyCollectionList size:" + originRecentlyCollectionList.size());
            }
            long start = System.currentTimeMillis();
            if (originRecentlyCollectionList.size() > 0) {
                int limit = originRecentlyCollectionList.size();
                // Quota example: a pool of 7 gives limit 2. Two random entries go to the
                // slideshow, leaving 5, and all 5 then become candidates. A pool of 1 gives limit
                // 1 and no candidates.
                if (limit >= SLIDESHOE_NUM / 2) {
                    limit = SLIDESHOE_NUM / 2;
                }
                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originRecentlyCollectionList.size());
                    VideoEntry recentlyCollection = originRecentlyCollectionList.get(random);
                    recentlyCollection.setOption(1);
                    recentlyCollectionList.add(originRecentlyCollectionList.get(random));
                    slideshowVideoList.add(recentlyCollection);
                    // Removing the pick shrinks the range for the next nextInt call and rules out
                    // duplicates within this source.
                    originRecentlyCollectionList.remove(random);
                }

                limit = originRecentlyCollectionList.size();
                if (limit >= SLIDESHOE_NUM) {
                    limit = SLIDESHOE_NUM;
                }

                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originRecentlyCollectionList.size());
                    VideoEntry recentlyCollection = originRecentlyCollectionList.get(random);
                    recentlyCollection.setOption(1);
                    candidateList.add(recentlyCollection);
                    originRecentlyCollectionList.remove(random);
                }
            }
            long end = System.currentTimeMillis();
            DebugLog.log("[QNAP]---***************getRecentlyCollection random parser duration:" + (end - start));
            DebugLog.log("[QNAP]---getRecentlyCollection() recentlyCollectionList size:" + recentlyCollectionList.size());
            DebugLog.log("[QNAP]---getRecentlyCollection() slideshowVideoList size:" + slideshowVideoList.size());
            DebugLog.log("[QNAP]---getRecentlyCollection() candidateList size:" + candidateList.size());
        }
    }

    /**
     * Second slideshow source. It searches for up to 50 videos using the shown fixed arguments,
     * then applies the same 2-for-slideshow and 5-for-candidates random split, tagging each entry
     * with option 2.
     */
    private void getMostlyFavorite() {
        DebugLog.log("[QNAP]---getMostlyFavorite()");
        XMLVideoListData videoListData = new XMLVideoListData();
        int videoListStatus = mVideoStationAPI.getSearchSystemCollectionVideoList(
                videoListData, 0, SystemConfig.SORT_BY_VALUE,
                SystemConfig.SORT_DIRECTION_VALUE, 1, 50, 4, "100",
                currentServer.isTVRemoteServer(),
                mCancelController);
        if (videoListStatus == 0) {
            long start = System.currentTimeMillis();
            originFavoriteList = videoListData.getAllVideoFileList();
            long end = System.currentTimeMillis();
            DebugLog.log("[QNAP]---***************getMostlyFavorite duration:" + (end - start));
            DebugLog.log("[QNAP]---getMostlyFavorite originFavoriteList size:" + originFavoriteList.size());
            if (originFavoriteList.size() > 0) {
                int limit = originFavoriteList.size();

                if (limit >= SLIDESHOE_NUM / 2) {
                    limit = SLIDESHOE_NUM / 2;
                }

                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originFavoriteList.size());
                    VideoEntry mostlyFavorite = originFavoriteList.get(random);
                    mostlyFavorite.setOption(2);
                    favoriteList.add(mostlyFavorite);
                    slideshowVideoList.add(mostlyFavorite);
                    originFavoriteList.remove(random);
                }

                limit = originFavoriteList.size();
                if (limit >= SLIDESHOE_NUM) {
                    limit = SLIDESHOE_NUM;
                }

                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originFavoriteList.size());
                    VideoEntry mostlyFavorite = originFavoriteList.get(random);
                    mostlyFavorite.setOption(2);
                    candidateList.add(mostlyFavorite);
                    originFavoriteList.remove(random);
                }
            }

            DebugLog.log("[QNAP]---getMostlyFavorite() favoriteList size:" + favoriteList.size());
            DebugLog.log("[QNAP]---getMostlyFavorite() slideshowVideoList size:" + slideshowVideoList.size());
            DebugLog.log("[QNAP]---getMostlyFavorite() candidateList size:" + candidateList.size());
        }
    }

    /**
     * Third slideshow source. It searches with the date range from getPreviousYearMonth and takes
     * 5 / 5 = 1 random entry for the slideshow plus up to 5 candidates, each tagged with option 3.
     */
    private void getOneYearAgo() {
        DebugLog.log("[QNAP]---getOneYearAgo()");
        XMLVideoListData videoListData = new XMLVideoListData();
        String preYearMonth = getPreviousYearMonth();
        long start = System.currentTimeMillis();
        int videoListStatus = mVideoStationAPI.getSearchSystemCollectionVideoList(
                videoListData, 0, 2,
                1, 1, 50, 2, preYearMonth,
                currentServer.isTVRemoteServer(),
                mCancelController);
        long end = System.currentTimeMillis();
        DebugLog.log("[QNAP]---***************getOneYearAgo duration:" + (end - start));
        if (videoListStatus == 0) {
            originonYearAgoList = videoListData.getAllVideoFileList();
            DebugLog.log("[QNAP]---getOneYearAgo originonYearAgoList size:" + originonYearAgoList.size());
            if (originonYearAgoList.size() > 0) {
                int limit = originonYearAgoList.size();

                if (limit >= SLIDESHOE_NUM / 5) {
                    limit = SLIDESHOE_NUM / 5;
                }

                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originonYearAgoList.size());
                    VideoEntry oneYearAgo = originonYearAgoList.get(random);
                    oneYearAgo.setOption(3);
                    onYearAgoList.add(oneYearAgo);
                    slideshowVideoList.add(oneYearAgo);
                    originonYearAgoList.remove(random);
                }

                limit = originonYearAgoList.size();
                if (limit >= SLIDESHOE_NUM) {
                    limit = SLIDESHOE_NUM;
                }

                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(originonYearAgoList.size());
                    VideoEntry oneYearAgo = originonYearAgoList.get(random);
                    oneYearAgo.setOption(3);
                    candidateList.add(oneYearAgo);
                    originonYearAgoList.remove(random);
                }
            }

            DebugLog.log("[QNAP]---getOneYearAgo() onYearAgoList size:" + onYearAgoList.size());
            DebugLog.log("[QNAP]---getOneYearAgo() slideshowVideoList size:" + slideshowVideoList.size());
            DebugLog.log("[QNAP]---getOneYearAgo() candidateList size:" + candidateList.size());
        }
    }

    /**
     * Combines the three sources in a fixed order, then pads the slideshow from candidateList when
     * fewer than SLIDESHOE_NUM entries were picked directly.
     */
    private void getSlideShowList() {
        DebugLog.log("[QNAP]---getSlideShowList()");
        long start = System.currentTimeMillis();
        getRecentlyCollection();
        long end = System.currentTimeMillis();
        DebugLog.log("[QNAP]---***************Total getRecentlyCollection duration:" + (end - start));
        start = System.currentTimeMillis();
        getMostlyFavorite();
        end = System.currentTimeMillis();
        DebugLog.log("[QNAP]---***************Total getMostlyFavorite duration:" + (end - start));
        start = System.currentTimeMillis();
        getOneYearAgo();
        end = System.currentTimeMillis();
        DebugLog.log("[QNAP]---***************Total getOneYearAgo duration:" + (end - start));
        int currentShowListSize = slideshowVideoList.size();
        DebugLog.log("[QNAP]---getSlideShowList() currentShowListSize:" + currentShowListSize);
        int recentlyCollectionListSize = recentlyCollectionList.size();
        int favoriteListSize = favoriteList.size();
        int onYearAgoListSize = onYearAgoList.size();

        DebugLog.log("[QNAP]---getSlideShowList() recentlyCollectionListSize:" + recentlyCollectionListSize);
        DebugLog.log("[QNAP]---getSlideShowList() favoriteListSize:" + favoriteListSize);
        DebugLog.log("[QNAP]---getSlideShowList() onYearAgoListSize:" + onYearAgoListSize);
        DebugLog.log("[QNAP]---getSlideShowList() candidateList size:" + candidateList.size());

        // Padding example: primary picks of 2 + 2 + 0 give 4, so the limit is 1. With 8
        // candidates, one random candidate is added. With no candidates at all, nothing is added
        // and the slideshow keeps 4 entries.
        if (currentShowListSize < SLIDESHOE_NUM) {
            int limit = SLIDESHOE_NUM - currentShowListSize;
            DebugLog.log("[QNAP]---getSlideShowList() limit:" + limit);
            // When the candidates number no more than the limit, all of them are appended. With
            // exactly limit candidates this equals drawing every one.
            if (candidateList.size() > limit) {
                for (int i = 0; i != limit; ++i) {
                    int random = new Random().nextInt(candidateList.size());
                    VideoEntry candidateVideo = candidateList.get(random);
                    slideshowVideoList.add(candidateVideo);
                    candidateList.remove(random);
                }
            } else {
                for (VideoEntry entry : candidateList) {
                    slideshowVideoList.add(entry);
                }
            }
        }
    }

    /**
     * Fetches up to 20 entries with the shown fixed arguments, then keeps recentlyGridNum distinct
     * random entries. For example, 20 results with a grid number of 3 keep 3, while 2 results keep
     * both.
     */
    private void getRecentlyImport() {
        DebugLog.log("[QNAP]---getRecentlyImport()");
        XMLVideoListData videoListData = new XMLVideoListData();

        long start = System.currentTimeMillis();
        int videoListStatus = mVideoStationAPI.getCollectionFileList(
                videoListData,
                Integer.toString(-2),
                2,
                1,
                1,
                20,
                currentServer.isTVRemoteServer(),
                mCancelController);
        long end = System.currentTimeMillis();
        DebugLog.log("[QNAP]---***************getRecentlyImport duration:" + (end - start));

        if (videoListStatus == 0) {
            ArrayList<VideoEntry> originList = videoListData.getAllVideoFileList();
            DebugLog.log("[QNAP]---getRecentlyImport originList size:" + originList.size());
            if (originList.size() > recentlyGridNum) {
                for (int i = 0; i != recentlyGridNum; ++i) {
                    int random = new Random().nextInt(originList.size());
                    recentlyImportList.add(originList.get(random));
                    originList.remove(random);
                }
            } else {
                for (VideoEntry entry : originList) {
                    recentlyImportList.add(entry);
                }
            }
            DebugLog.log("[QNAP]---getRecentlyImport recentlyImportList size:" + recentlyImportList.size());
        }
    }

    /**
     * Rebuilds recentlyPlayList from the locally stored history for the current server, making one
     * getVideoInfo request per history entry. A null currentServer leaves the list empty.
     */
    private void getRecentlyPlayRecord() {
        recentlyPlayList.clear();
        DebugLog.log("[QNAP]---getRecentlyPlayRecord()");
        if (currentServer != null) {
            ArrayList<QCL_HistoryEntry> historyList = mHistoryController.getHistoryList(currentServer.getUniqueID());
            DebugLog.log("[QNAP]---getRecentlyPlayRecord() historyList:" + historyList.size());
            for (int i = 0; i < historyList.size(); ++i) {
                QCL_HistoryEntry recentlyPlay = historyList.get(i);
                // The timeout flag is checked both before and after each request, so a watchdog
                // expiry stops the loop at the next entry instead of after the whole history.
                if (mLoadingTimeout) {
                    DebugLog.log("[QNAP]---getRecentlyPlayRecord() timeout, break get video info");
                    break;
                }
                long start = System.currentTimeMillis();
                VideoEntry recentlyPlayVideo = (VideoEntry) mVideoStationAPI.getVideoInfo(recentlyPlay.getFileId(), mCancelController);
                long end = System.currentTimeMillis();
                DebugLog.log("[QNAP]---***************getRecentlyPlayRecord duration:" + (end - start));
                if (mLoadingTimeout) {
                    DebugLog.log("[QNAP]---getRecentlyPlayRecord() timeout, break get video info");
                    break;
                }
                // Entries for which getVideoInfo returns null are skipped. Kept entries carry the
                // stored playback time as their resume time and are marked as history.
                if (recentlyPlayVideo != null) {
                    recentlyPlayVideo.setResumeTime(recentlyPlay.getTime());
                    recentlyPlayVideo.setRecordHistory(true);
                    DebugLog.log("[QNAP]---getRecentlyPlayRecord file name:" + recentlyPlayVideo.getFilename());
                    DebugLog.log("[QNAP]---getRecentlyPlayRecord resume time:" + recentlyPlayVideo.getResumeTime());
                    recentlyPlayList.add(recentlyPlayVideo);
                }
            }
        }
        DebugLog.log("[QNAP]---getRecentlyPlayRecord recentlyPlayList size:" + recentlyPlayList.size());
    }

    private void resetSlideShowData() {
        originRecentlyCollectionList.clear();
        originFavoriteList.clear();
        originonYearAgoList.clear();

        recentlyCollectionList.clear();
        favoriteList.clear();
        onYearAgoList.clear();

        slideshowVideoList.clear();
        candidateList.clear();

        recentlyPlayList.clear();
        recentlyImportList.clear();
    }

    public void showAllVideos() {
        DebugLog.log("[QNAP]---showAllVideos()");
        // Grid cells keep a 16:9 ratio with integer division; for example, a width of 320 gives a
        // height of 320 * 9 / 16 = 180. showGetContentFromOthers runs last, because it reads
        // hasVideo as set by the three sections before it.
        mGridWidth = calcGridViewColumnWidth(2);
        mGridHeight = mGridWidth * 9 / 16;
        showSlideShowVideos();
        showRecentlyImportVideos();
        showRecentlyPlayVideos();
        showGetContentFromOthers();
    }

    private void showSlideShowVideos() {
        DebugLog.log("[QNAP]---showSlideShowVideos()");
        // isAdded guards getResources and the adapter setup against a fragment that detached while
        // loading. An empty slideshow list leaves the section as the layout defines it.
        if (isAdded() && slideshowVideoList.size() > 0) {
            hasVideo = true;
            mRecommendLayout.setVisibility(View.VISIBLE);
            mSlideshowPagerAdapter = new SlideshowPagerAdapter(mActivity, slideshowVideoList, mSession);
            mSlideshowPagerAdapter.setOnVideoItemClickListener(new MyVideoMenuItemClickListener());
            // The adapter is put into infinite-loop mode before being attached. Auto-scroll starts
            // only with more than one entry, because a single page has nothing to scroll to.
            mAutoViewPager.setAdapter(mSlideshowPagerAdapter.setInfiniteLoop(true));
            mAutoViewPager.setInterval(5000);
            if (slideshowVideoList.size() > 1) {
                mAutoViewPager.startAutoScroll();
            }
            final int color = getResources().getColor(R.color.slideshow_tab);
            mSlidingTabs.setIndicatorColor(color);
            // One tab per slideshow entry, bound to the same pager so the indicator follows the
            // page.
            mSlidingTabs.setTabCount(slideshowVideoList.size());
            mSlidingTabs.setViewPager(mAutoViewPager);
        }
    }

    private void showRecentlyImportVideos() {
        DebugLog.log("[QNAP]---showRecentlyVideos()");
        if (isAdded() && recentlyImportList.size() > 0) {
            hasVideo = true;
            int configuration = getResources().getConfiguration().orientation;
            // Recomputes the cell size for the current orientation, so the sizes set on the
            // adapter below are not the values from showAllVideos.
            updateGridWidthAndHeight(configuration);
            mRecentlyImportAdapter = new VideoGridAdapter(mActivity, R.layout.videos_sub, recentlyImportList, mSession);
            mRecentlyImportAdapter.setActionMode(2);
            mRecentlyImportAdapter.setGridWidth(mGridWidth);
            mRecentlyImportAdapter.setGridHeight(mGridHeight);
            mRecentlyImportGridVideo.setNumColumns(getCurrentGridNumItem());
            mRecentlyImportGridVideo.setAdapter(mRecentlyImportAdapter);
            mRecentlyImportGridVideo.setOnItemClickListener(new RecentlyImportOnItemClickListener());
            mRecentlyImportLayout.setVisibility(View.VISIBLE);

        }
    }

    private void showRecentlyPlayVideos() {
        DebugLog.log("[QNAP]---showRecentlyPlayVideos()");
        if (isAdded() && recentlyPlayList.size() > 0) {
            hasVideo = true;
            int configuration = getResources().getConfiguration().orientation;
            updateGridWidthAndHeight(configuration);
            // A new adapter is built on every full load. UpdateHistoryHandler reuses it afterwards
            // for history-only reloads.
            mRecentlyPlayAdapter = new VideoGridAdapter(mActivity, R.layout.videos_sub, recentlyPlayList, mSession);
            mRecentlyPlayAdapter.setActionMode(2);
            mRecentlyPlayAdapter.setGridWidth(mGridWidth);
            mRecentlyPlayAdapter.setGridHeight(mGridHeight);
            mRecentlyPlayGridVideo.setNumColumns(getCurrentGridNumItem());
            mRecentlyPlayGridVideo.setAdapter(mRecentlyPlayAdapter);
            mRecentlyPlayGridVideo.setOnItemClickListener(new RecentlyPlayOnItemClickListener());
            mRecentlyPlayLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showGetContentFromOthers() {
        // The upload prompt appears only when none of the three sections displayed a video.
        if (!hasVideo) {
            mUploadTextLayout.setVisibility(View.VISIBLE);
        } else {
            mUploadTextLayout.setVisibility(View.GONE);
        }
    }

    public class MyVideoMenuItemClickListener implements VideoGridAdapter.OnVideoMenuItemClickListener {

        @Override
        public void onItemClick(View v, Object item, int id) {
            changeSlideshowStatus(false);
            streamingList.clear();
            // id is used as the position in slideshowVideoList, the list given to
            // SlideshowPagerAdapter.
            VideoEntry streamingVideo = slideshowVideoList.get(id);
            streamingList.add(streamingVideo);
            startOnlineVideoStreaming(streamingList, 0, 1);
        }
    }

    /**
     * Starts or stops auto-scroll only while the slideshow section is visible. A start request
     * with one entry or fewer stops scrolling instead. mRecommendLayout is read without a null
     * check, so initLayout must have run before this.
     */
    public void changeSlideshowStatus(boolean status) {
        DebugLog.log("[QNAP]---changeSlideshowStatus()");
        if (mRecommendLayout.getVisibility() == View.VISIBLE && mAutoViewPager != null) {
            if (status) {
                if (slideshowVideoList.size() > 1) {
                    mAutoViewPager.startAutoScroll();
                } else {
                    mAutoViewPager.stopAutoScroll();
                }
            } else {
                mAutoViewPager.stopAutoScroll();
            }
        }
    }

    /**
     * Called by EventBus for UpdateSpotlightEvent while the fragment is registered. Action 1
     * resumes the slideshow, 2 pauses it, 3 shows the history progress bar and reloads the played
     * list on a new thread, and any other action is ignored.
     */
    public void onEvent(UpdateSpotlightEvent e) {
        DebugLog.log("[QNAP]---=========================onEvent() data change refresh=========================");
        DebugLog.log("[QNAP]---onEvent() e.getAction():" + e.getAction());
        if (!isAdded()) {
            DebugLog.log("[QNAP]---Spotlight fragment is not attached");
            return;
        }
        switch (e.getAction()) {
            case 1:
                changeSlideshowStatus(true);
                break;
            case 2:
                changeSlideshowStatus(false);
                break;
            case 3:
                mRecentlyPlayProgress.setVisibility(View.VISIBLE);
                mUpdateHistiryThread = new Thread(new UpdateHistoryVideo());
                mUpdateHistiryThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a range covering the whole month one year before now, in the form
     * yyyy/MM/01-yyyy/MM/N, where N is that month's actual length, for example 29 for a February
     * in a leap year. getOneYearAgo passes it to the search.
     */
    public String getPreviousYearMonth() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        String lastYearMonth = dateFormatter.format(calendar.getTime());
        // Taken after the year is subtracted, so the month length belongs to last year's month,
        // not the current one.
        int lastDay = calendar.getActualMaximum(Calendar.DATE);
        StringBuilder builder = new StringBuilder();
        builder.append(lastYearMonth + "/01").append("-").append(lastYearMonth + "/" + String.valueOf(lastDay));
        return builder.toString();
    }

    public void launchQget() {
        DebugLog.log("[QNAP]---launchQget");
        final String PACKAGE_NAME = "com.zendavel.com.qgetpro";
        final PackageManager packageManager = mActivity.getPackageManager();

        try {
            Intent intent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME);

            // getLaunchIntentForPackage returns null when no launchable package is found. Throwing
            // here sends that case into the same dialog as a missing package.
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            //start QGet(market)
            DebugLog.log("[QNAP]---launchQget exception");
            // The dialog cannot be dismissed by going back. OK opens the market details page for
            // the package, and Cancel closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.str_qget_not_installed).setMessage(R.string.str_qget_not_installed_notes)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String packageName = "com.zendavel.com.qgetpro";
                                    Intent intentQget = new Intent(Intent.ACTION_VIEW);
                                    intentQget.setData(Uri.parse("market://details?id=" + packageName));
                                    startActivity(intentQget);
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog qgetDialog = builder.create();
            qgetDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.log("[QNAP]---onConfigurationChanged");
        // Only sections that already have adapters are resized, so sections never shown are
        // skipped. Each one gets the new cell size and column count, then redraws.
        int configuration = newConfig.orientation;
        updateGridWidthAndHeight(configuration);

        if (mRecentlyImportAdapter != null && mRecentlyImportGridVideo != null) {
            mRecentlyImportAdapter.setGridWidth(mGridWidth);
            mRecentlyImportAdapter.setGridHeight(mGridHeight);
            DebugLog.log("[QNAP]---Landscape mode mGridWidth:" + mGridWidth);
            DebugLog.log("[QNAP]---Landscape mode mGridHeight:" + mGridHeight);
            mRecentlyImportGridVideo.setNumColumns(getCurrentGridNumItem());
            mRecentlyImportAdapter.notifyDataSetChanged();
        }

        if (mRecentlyPlayAdapter != null && mRecentlyPlayGridVideo != null) {
            mRecentlyPlayAdapter.setGridWidth(mGridWidth);
            mRecentlyPlayAdapter.setGridHeight(mGridHeight);
            DebugLog.log("[QNAP]---Landscape mode mGridWidth:" + mGridWidth);
            DebugLog.log("[QNAP]---Landscape mode mGridHeight:" + mGridHeight);
            mRecentlyPlayGridVideo.setNumColumns(getCurrentGridNumItem());
            mRecentlyPlayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---onActivityResult() requestCode:" + requestCode);
        // Only request code 5, which the code logs as upload end, with RESULT_OK reloads the
        // screen with progress shown. Other results are ignored.
        if (requestCode == 5) {
            DebugLog.log("[QNAP]---onActivityResult() receive upload end");
            if (resultCode == Activity.RESULT_OK) {
                refresh(true);
            }
        }
    }

    /**
     * Handles the upload and launch buttons of the empty-screen prompt with the same rules as the
     * matching menu items. Clicks from any other view id do nothing.
     */
    class AddNewContentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();

            switch (id) {
                case R.id.uploadBtn:
                    if(checkWritableAuthority(true)==false){
                        return;
                    }
                    mCallbacks.uploadVideoItem();
                    break;
                case R.id.qgetBtn:
                    launchQget();
                    break;
            }
        }
    }
}
