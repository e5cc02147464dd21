package com.zendavel.qvideo.fragment.gridlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.search.SearchFragment;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.adapter.VideoListAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.filter.FilterDataListInterFace;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.OnSortItemListener;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Most list, adapter, session and selection state used here (mAllVideoList, mSelectedVideoList,
 * mMenuType, currentPage, videoCount and so on) lives in BaseFragment and is shared between the
 * loader thread, the handlers and the action mode callback.
 */
public class VideoGridListFragment extends BaseFragment {

    private ProgressBar mFooterProgressBar;
    private TextView mFooterTextView;
    private int mFooterViewHeight;
    /**
     * Holds the latest select-all worker; selectAll interrupts and joins it before starting a new
     * one, so the previous worker has finished before the next begins changing the same flags.
     */
    private SelectAllThread selectAllThread;
    private ImageView mSortDirectionImage = null;
    /**
     * Static so the static holder classes can read it while binding; initLayout sets it to true
     * when the poster layouts are registered, and both holders then hide the quality icon for
     * videos.
     */
    public static boolean IS_SHOW_POSTER;

    private ImageLoaderViewOnScrollEvent loaderViewlistener = new ImageLoaderViewOnScrollEvent();
    /**
     * Empty means the fragment is not showing a collection; onActivityCreated copies
     * CommonResource.CURRENT_COLLECTION_ID here when arguments exist. The ids "-2" and "-3" make
     * deletions go to the trash can, any other non-empty id makes them remove the video from that
     * collection only.
     */
    private String mCollectionId = "";
    private String mCollectionTitle = "";
    /**
     * The TV show being browsed when mMenuType is 100; it is also replaced by the show whose info
     * button was tapped and refreshed by UpdateTVshowListAsyncTask before resume play.
     */
    private TVshowEntry mTVshowEntry = null;
    /**
     * Season string passed to the classification calls when browsing inside a TV show; it comes
     * from the search constructor or from the "SEASON" argument.
     */
    private String mSeason = "";
    private VSAdvancedSearchEntry mAdvSearchEntry = null;
    private View mFooterView = null;
    /**
     * Host activity cast in onAttach; getFilterIds reads the user's chosen media, actor, rating
     * and classification filters through it.
     */
    private FilterDataListInterFace mFilterCallbacks = null;

    /**
     * One display config shared by every addItem call that LoadFile makes.
     */
    private QBU_DisplayConfig mDisplayConfig = new QBU_DisplayConfig(true, true);

    /**
     * Sort key sent with each request and used for the fast-scroll popup text; LoadFile resets it
     * on every run from SystemConfig and swaps in the TV show, movie or other-classification sort
     * value depending on the mode.
     */
    private int mSortType = SystemConfig.SORT_BY_VALUE;

    /**
     * Entries waiting while the user grants access to the download folder; updateDownloadList
     * fills it and onActivityResult downloads it once request 102 returns a usable folder.
     */
    private ArrayList<VideoEntry> downloadItemList = new ArrayList<>();
    /**
     * Set by OnGridModeDeleteItemListener when the deletion came from the detail screen;
     * DataHandler then presses back once the refreshed list is shown and clears the flag.
     */
    private boolean isDeleteFromDetail = false;

    /**
     * Receives the selection messages (what 0, 4 and 5) sent by the adapters, selectView,
     * selectAllView and onDestroyActionMode, and keeps the action mode title in step with
     * mSelectItemCount.
     */
    private Handler mChangeActionModeHandler = new ActionModeHandler(this);

    /**
     * True only when a search constructor got a non-zero searchType and a non-empty keyword; it
     * picks the search variants of the collection and recent calls and the empty-result wording.
     */
    private boolean isSearchMode = false;
    /**
     * Set only by the advanced search constructor; when true it overrides mMenuType in the menus,
     * in loading and in display, so the list always holds videos, never TV shows.
     */
    private boolean isAdvSearchMode = false;

    /**
     * Pull-to-refresh reloads from the first page without calling onDataStart; DataHandler stops
     * the spinner after the data arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshLayout.setRefreshing(true);
            refresh(false);
        }
    };

    /**
     * LoadFile posts here after a fresh load and to handlerUpdateMoreData after each further page;
     * both fetch the fragment through getOwner and stop when it returns null, and onDetach drops
     * their pending messages.
     */
    private Handler handler = new DataHandler(this);
    private Handler handlerUpdateMoreData = new DataLoadMoreHandler(this);

    public VideoGridListFragment() {
        isSearchMode = false;
    }

    /**
     * Plain browsing constructor; a thumbDisplayMode of 1 makes initLayout register the poster
     * layouts even outside the movie and TV show modes.
     */
    public VideoGridListFragment(int menuType, ViewMode currentViewMode, int thumbDisplayMode) {
        mMenuType = menuType;
        this.currentViewMode = currentViewMode;
        mThumbDisplayMode = thumbDisplayMode;
        isSearchMode = false;
    }

    /**
     * Search constructor for system collections, classifications and TV show contents; for example
     * searchType 2 with keyword "abc" turns search mode on, while searchType 0 leaves it off
     * whatever the keyword.
     */
    public VideoGridListFragment(int menuType, ViewMode currentViewMode, int searchType,
                                 String searchKeyword, String season, TVshowEntry tvshowEntry) {
        mMenuType = menuType;
        this.currentViewMode = currentViewMode;
        mSearchType = searchType;
        mSearchKeyword = searchKeyword;
        mSeason = season;
        mTVshowEntry = tvshowEntry;
        if (searchType == 0 || searchKeyword.equals(""))
            isSearchMode = false;
        else
            isSearchMode = true;
    }

    //for advanced searching
    public VideoGridListFragment(int type, ViewMode currentViewMode, VSAdvancedSearchEntry advSearchEntry) {
        // No keyword is stored here, so LoadFile goes straight to getAdvancedSearchVideoList with
        // the given entry.
        mMenuType = type;
        this.currentViewMode = currentViewMode;
        mAdvSearchEntry = advSearchEntry;
        isSearchMode = false;
        isAdvSearchMode = true;
    }

    // for category browsing mode
    public VideoGridListFragment(int type, String classificationSubType, ViewMode currentViewMode) {
        // Category browsing: a classificationSubType of "1" is treated like movie mode 51 and "2"
        // like TV show mode 52 everywhere the code tests the mode.
        mMenuType = type;
        mClassificationInterSubType = classificationSubType;
        this.currentViewMode = currentViewMode;
        isSearchMode = false;
    }

    // for the search of category browsing mode
    public VideoGridListFragment(int type, String classificationSubType, ViewMode currentViewMode, int searchType, String searchKeyword) {
        // Same as the category constructor plus a keyword; search mode is on only when searchType
        // is non-zero and the keyword is non-empty.
        mMenuType = type;
        mClassificationInterSubType = classificationSubType;
        this.currentViewMode = currentViewMode;
        mSearchType = searchType;
        mSearchKeyword = searchKeyword;
        if (searchType == 0 || searchKeyword.equals(""))
            isSearchMode = false;
        else
            isSearchMode = true;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_grid_listview;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Turns off the view's selection mode before the base class handles back, so item check boxes
     * disappear together with the action bar.
     */
    @Override
    public boolean processBackPressed() {
        if (mActionMode != null) {
            mVideoGridListView.setActionMode(false);
        }
        return super.processBackPressed();
    }

    /**
     * Returns true for each item it handles so the menu stops there, and false for anything else
     * so other handlers may take it.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Inside a collection, a search marks the collection search flag so the search
                // stays within that collection.
                if (CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM)
                    CommonResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = true;
                // Mode 100 is the inside of a TV show; the search gets the season and the show so
                // results stay within this show, while other modes only pass search mode 0.
                if (CommonResource.CURRENT_OPERACTION_MODE == 100) {
                    Bundle args = new Bundle();
                    args.putInt("SEARCH_MODE", 0);
                    args.putString("SEASON", mSeason);
                    args.putParcelable("TV_SHOW", mTVshowEntry);
                    mCallbacks.onSearch(args);
                } else {
                    mCallbacks.onSearch(0);
                }
                return true;
            case R.id.adv_search:
                ((MainVideoActivityWithCommon) mActivity).onAdvancedSearch();
                return true;
            case R.id.sort:
                createSortingDialog();
                return true;
            case R.id.filter:
                // Tells the filter screen which kind of list it filters: 0 for movies (mode 51 or
                // subtype "1"), 1 for TV shows (mode 52 or subtype "2"), -1 otherwise; for example
                // mode 52 gives 1.
                int mainMode = -1;
                if (mMenuType == 51 || mClassificationInterSubType.equals("1"))
                    mainMode = 0;
                else if (mMenuType == 52 || mClassificationInterSubType.equals("2"))
                    mainMode = 1;
                mCallbacks.onFilter(mainMode);
                return true;
            case R.id.refresh:
                refresh(true);
                return true;
            case R.id.viewMode:
                mCallbacks.onCreateViewModeDialog();
                return true;
            case R.id.multiple_select:
                enableMultiselectMode();
                return true;
            case R.id.resume_play:
                // Resume play needs a TV show to read the last played season and episode from, so
                // without one the item does nothing but is still consumed.
                if (mTVshowEntry != null)
                    showResumePlayDialog();
                return true;
            case R.id.upload:
                doUpload();
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts the action mode only when none is running, so a second long-press only vibrates and
     * leaves the current selection mode in place; errors are printed rather than thrown.
     */
    protected void enableMultiselectMode() {
        try {
            mVideoGridListView.setActionMode(true);
            if (mVibrator != null)
                mVibrator.vibrate(mVibratorTime);
            if (mActionMode == null) {
                mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        super.setMultizoneChromecastIcon(menu);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first because this runs again on every invalidation and would
        // otherwise stack inflated items.
        menu.clear();
        DebugLog.log("[QNAP]---VideoGridFragment onCreateOptionsMenu()");
        if (isAdvSearchMode) {
            inflater.inflate(R.menu.search_menu, menu);
        } else {
            if (CommonResource.IN_ACTION_MODE == 0) {
                // An empty collection id means browsing, where the menu depends on the
                // classification type; a non-empty one means a collection, smart collection or
                // recent list.
                if (mCollectionId != null && mCollectionId.length() == 0) {
                    // Classification types from 50 up to 99 that are neither movies nor TV shows
                    // get the classification menu; for example mode 53 with subtype "" gets it,
                    // mode 51 gets the TV show menu, and mode 100 gets the menu for inside a show.
                    if ((mMenuType >= 50 && mMenuType < 100) &&
                            (mMenuType != 51 && mMenuType != 52 &&
                                    !mClassificationInterSubType.equals("1") &&
                                    !mClassificationInterSubType.equals("2"))) {
                        inflater.inflate(R.menu.action_menu_classifications, menu);
                    } else {
                        if (mMenuType == 51 || mMenuType == 52 ||
                                mClassificationInterSubType.equals("1") || mClassificationInterSubType.equals("2")) {
                            inflater.inflate(R.menu.action_menu_tv_show, menu);
                        } else if (mMenuType == 100) {
                            inflater.inflate(R.menu.action_menu_tv_show_inside, menu);
                        } else {
                            inflater.inflate(R.menu.action_menu, menu);
                        }
                    }
                } else {
                    if (mMenuType == 4) {
                        inflater.inflate(R.menu.action_menu_grid_collection, menu);
                    } else if (mMenuType == 5) { // for smart collection
                        inflater.inflate(R.menu.action_menu_grid_smartcollection, menu);
                    } else if (mMenuType == 6 || mMenuType == 7) {
                        inflater.inflate(R.menu.action_menu_grid_recently, menu);
                    }
                }
            } else if (CommonResource.IN_ACTION_MODE == 1) {
                Fragment _currentFragment = ((MainVideoActivityWithCommon) mActivity).getCurrentFragment();
                if (mMenuType == 4 && !(_currentFragment instanceof SearchFragment)) {
                    inflater.inflate(R.menu.action_menu_grid_collection, menu);
                } else if (mMenuType == 5 && !(_currentFragment instanceof SearchFragment)) {
                    inflater.inflate(R.menu.action_menu_grid_smartcollection, menu);
                } else
                    inflater.inflate(R.menu.search_menu, menu);
            }
        }
        super.doCreateOptionsMenu(menu,inflater);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        DebugLog.log("[QNAP]---onConfigurationChanged");
        // Portrait uses the portrait column count; landscape uses the landscape count minus one
        // when the left panel is pinned, the same rule as getGridViewColumns.
        if (mVideoGridListView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                mVideoGridListView.setColumnCount(Constants.GRID_ROW_NUMBER_PORTRAIT);
            else {
                int r = Constants.GRID_ROW_NUMBER_LANDSCAPE;
                if(SystemConfig.PIN_THE_LEFT_PANEL)
                    r--;
                mVideoGridListView.setColumnCount(r);
            }
        }
    }

    private void showResumePlayDialog() {
        UpdateTVshowListAsyncTask updateTVshowListAsyncTask = new UpdateTVshowListAsyncTask();
        updateTVshowListAsyncTask.execute();
    }

    /**
     * For example, if GRID_ROW_NUMBER_LANDSCAPE were 5 and the left panel pinned, landscape would
     * get 4 columns; portrait always gets GRID_ROW_NUMBER_PORTRAIT.
     */
    private int getGridViewColumns(boolean landscape) {
        if (!landscape)
            return Constants.GRID_ROW_NUMBER_PORTRAIT;
        int r = Constants.GRID_ROW_NUMBER_LANDSCAPE;
        if (SystemConfig.PIN_THE_LEFT_PANEL)
            r--;
        return r;
    }

    public void notifyColumnCountChanged() {
        // The isAdded check matters because getResources throws on a fragment that is not attached
        // to an activity.
        if (isAdded() && mVideoGridListView != null) {
            mVideoGridListView.setColumnCount(getGridViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * Refreshes mTVshowEntry from the server so the recently played season and episode are
     * current, then asks whether to resume or to start from the beginning.
     */
    private class UpdateTVshowListAsyncTask extends AsyncTask<Long, Void, Boolean> {

        private int resultCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(Long... arg0) {
            if (mVideoStationAPI == null)
                mVideoStationAPI = CommonResource.getVideoStationAPI();

            // Requests page 1 with up to 1000 shows of the show's classification and swaps in the
            // entry whose TvId matches; if the call fails or the show is not in that page, the old
            // entry is kept.
            if ((resultCode = mVideoStationAPI.getTVshowList(videoData, mTVshowEntry.getClassificationId(),
                    SystemConfig.SORT_BY_VALUE_TV_SHOW, SystemConfig.SORT_DIRECTION_VALUE, 1, 1000,
                    "", "", "", "", mCancelController)) == 0) {
                //find equal TvId to update
                for (int i = 0; i < videoData.getTVshowlist().size(); i++) {
                    if (mTVshowEntry.getTvId().equals((videoData.getTVshowlist().get(i).getTvId()))) {
                        mTVshowEntry = videoData.getTVshowlist().get(i);
                        break;
                    }
                }
            }
            DebugLog.log("[QNAP]---(UpdateTVshowListAsyncTask)S: " + mTVshowEntry.getRecentlyPlaySeason() + " E: " + mTVshowEntry.getRecentlyPlaySeasonOrder());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), false, null);

            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(mActivity, (QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0));

            // A recently played season of 0 means nothing has been watched, so the dialog offers
            // play from the beginning instead of resume.
            if (mTVshowEntry.getRecentlyPlaySeason() != 0) {
                alertDlgBuilder.setTitle(getResources().getString(R.string.resume_play));
                alertDlgBuilder.setMessage(String.format(getResources().getString(
                        R.string.resume_play_dialog_msg),
                        mTVshowEntry.getRecentlyPlaySeason(),
                        mTVshowEntry.getRecentlyPlaySeasonOrder()
                ));

            } else {
                alertDlgBuilder.setTitle(getResources().getString(R.string.play));
                alertDlgBuilder.setMessage(getResources().getString(
                        R.string.resume_play_beginning_dialog_msg
                ));
            }
            alertDlgBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Yes loads the episode list and starts playback through
            // GetTVshowResumeVideoListAsyncTask; No only closes the dialog.
            alertDlgBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GetTVshowResumeVideoListAsyncTask resumeVideoListAsyncTask = new GetTVshowResumeVideoListAsyncTask();
                    resumeVideoListAsyncTask.execute();
                }
            });
            alertDlgBuilder.show();

        }
    }

    /**
     * Loads the episodes to play for resume: each server query is made twice, first with page size
     * 1 to learn the total from getVideoCount, then with page size equal to that total so every
     * episode arrives in one page; for a season of 24 episodes the second call asks for 24.
     */
    private class GetTVshowResumeVideoListAsyncTask extends AsyncTask<Long, Void, Boolean> {

        private int resultCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(Long... arg0) {
            if (mVideoStationAPI == null)
                mVideoStationAPI = CommonResource.getVideoStationAPI();

            // With a recently played season the request is limited to that season; otherwise the
            // full fetch uses the first entry of the show's season list.
            if (mTVshowEntry != null && mTVshowEntry.getRecentlyPlaySeason() != 0) {
                if ((resultCode = mVideoStationAPI.getClassificationVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                        SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, 1,
                        "", "", "", "", Integer.toString(mTVshowEntry.getRecentlyPlaySeason()), mCancelController))
                        == 0) {
                    resultCode = mVideoStationAPI.getClassificationVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                            SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, videoData.getVideoCount(),
                            "", "", "", "", Integer.toString(mTVshowEntry.getRecentlyPlaySeason()), mCancelController);
                }
            } else if (mTVshowEntry != null &&
                    (resultCode = mVideoStationAPI.getClassificationVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                            SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, 1,
                            "", "", "", "", Integer.toString(mTVshowEntry.getRecentlyPlaySeason()), mCancelController))
                            == 0) {
                resultCode = mVideoStationAPI.getClassificationVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                        SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, videoData.getVideoCount(),
                        "", "", "", "", mTVshowEntry.getSeasonList().get(0), mCancelController);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ArrayList<VideoEntry> resumeVideoList = new ArrayList<>();
            // Nothing plays when the server call failed; the progress dialog is closed either way.
            if (resultCode == 0) {
                resumeVideoList = videoData.getAllVideoFileList();
                if (mTVshowEntry.getRecentlyPlaySeason() != 0) {
                    int idx = 0;
                    // The episode whose order equals the recently played order becomes the start
                    // index; if the order exceeds the list size or no episode matches, idx stays 0
                    // and playback starts at the first episode. For example order 3 in a list
                    // ordered 1 to 10 gives idx 2.
                    if (mTVshowEntry.getRecentlyPlaySeasonOrder() <= resumeVideoList.size()) {
                        for (int i = 0; i < resumeVideoList.size(); i++) {
                            if (resumeVideoList.get(i).getEpisodeOrder() == mTVshowEntry.getRecentlyPlaySeasonOrder()) {
                                idx = i;
                                mCurrentMenuItem = resumeVideoList.get(idx);
                                break;
                            }
                        }
                    }
                    startOnlineVideoStreaming(resumeVideoList, idx, 1);
                } else {
                    startOnlineVideoStreaming(resumeVideoList, 0, 1);
                }
            }
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), false, null);
        }
    }

    /**
     * Drives the multi-select action bar: creating it switches the adapters into selection mode,
     * item clicks turn the selection into operations, and destroying it clears everything.
     */
    public class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DebugLog.log("[QNAP]---VideoGridFragment onCreateActionMode()");

            // Earlier selections are cleared; returning false refuses the action mode when the
            // adapters are missing or the shown list (TV shows or videos) is empty.
            if (mSelectedVideoList != null)
                mSelectedVideoList.clear();
            if (mSelectedTVshowList != null)
                mSelectedTVshowList.clear();
            mClickedSelectAllMenu = false;
            if (mListVideoAdapter != null && mGridVideoAdapter != null) {
                if (mMenuType == 52 || mClassificationInterSubType.equals("2")) {
                    if (mAllTVshowList.isEmpty())
                        return false;
                } else {
                    if (mAllVideoList.isEmpty())
                        return false;
                }
                // mMode 1 marks selection mode; onResume leaves the adapters in it only when mMode
                // is 1, and handler message 5 resets it to 0.
                mMode = 1;
                if (currentViewMode == ViewMode.LISTVIEW)
                    mListVideoAdapter.setActionMode(1);
                else
                    mGridVideoAdapter.setActionMode(1);
                if (currentViewMode == ViewMode.LISTVIEW)
                    mListVideoAdapter.notifyDataSetChanged();
                else
                    mGridVideoAdapter.notifyDataSetChanged();

                MenuInflater inflater = mode.getMenuInflater();
                // Operation mode 5 (smart collection) gets its own menu, TV show lists outside
                // advanced search get the TV show menu, and all others the general one.
                if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                    inflater.inflate(R.menu.multi_select_mode_smartcollectioncontent, menu);
                } else if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52
                        || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                    inflater.inflate(R.menu.multi_select_mode_tv_show, menu);
                } else {
                    inflater.inflate(R.menu.multi_select_mode, menu);
                }

                // Transcoding is hidden for TV remote servers and whenever the login info reports
                // a transcode server value other than "0".
                if (currentServer.isTVRemoteServer()) {
                    MenuItem menuItem = menu.findItem(R.id.add_to_transcode);
                    if (menuItem != null) {
                        menuItem.setVisible(false);
                    }
                } else if (mSession != null) {
                    VSStationInfo stationInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                    if (stationInfo != null && !stationInfo.getTranscodeServer().equals("0")) {
                        MenuItem menuItem = menu.findItem(R.id.add_to_transcode);
                        if (menuItem != null) {
                            menuItem.setVisible(false);
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Rebuilds the selection list from each entry's isSelect flag, except for
            // add_to_playlist without select-all, where the list built by onItemSelect is kept as
            // is, so items keep the order in which they were tapped.
            if (!isAdvSearchMode && (mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                if (item.getItemId() == R.id.add_to_playlist) {
                    if (mClickedSelectAllMenu) {
                        if (mSelectedTVshowList.size() > 0)
                            mSelectedTVshowList.clear();
                        for (int i = 0; i < mAllTVshowList.size(); i++) {
                            if (mAllTVshowList.get(i).isSelect()) {
                                mSelectedTVshowList.add(mAllTVshowList.get(i));
                            }
                        }
                    }
                } else {
                    if (mSelectedTVshowList.size() > 0)
                        mSelectedTVshowList.clear();
                    for (int i = 0; i < mAllTVshowList.size(); i++) {
                        if (mAllTVshowList.get(i).isSelect()) {
                            mSelectedTVshowList.add(mAllTVshowList.get(i));
                        }
                    }
                }

                // An empty selection shows the empty-selection dialog and stops, except for
                // select-all, which must work when nothing is chosen yet.
                if (mSelectedTVshowList.size() == 0 && item.getItemId() != R.id.select_all_menu) {
                    showEmptyDeleteDlg();
                    return true;
                }
            } else {
                if (item.getItemId() == R.id.add_to_playlist) {
                    if (mClickedSelectAllMenu) {
                        if (mSelectedVideoList.size() > 0)
                            mSelectedVideoList.clear();
                        for (int i = 0; i < mAllVideoList.size(); i++) {
                            if (mAllVideoList.get(i).isSelect()) {
                                mSelectedVideoList.add(mAllVideoList.get(i));
                            }
                        }
                    }
                } else {
                    if (mSelectedVideoList.size() > 0)
                        mSelectedVideoList.clear();
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        if (mAllVideoList.get(i).isSelect()) {
                            mSelectedVideoList.add(mAllVideoList.get(i));
                        }
                    }
                }

                if (mSelectedVideoList.size() == 0 && item.getItemId() != R.id.select_all_menu) {
                    showEmptyDeleteDlg();
                    return true;
                }
            }
            switch (item.getItemId()) {
                case R.id.add_to_playlist:
                    // TV shows have no files of their own, so their episodes are fetched first;
                    // videos go straight to the player, mode 4 when MAIN_PAGE_PLAYER_MODE is 0 and
                    // mode 3 otherwise.
                    if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                            CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                        GetTVshowSharedVideoListAsyncTask gMultipleVideoListAsyncTask = new GetTVshowSharedVideoListAsyncTask(1);
                        gMultipleVideoListAsyncTask.execute(mSelectedTVshowList);
                    } else {
                        if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                            startOnlineVideoStreaming(mSelectedVideoList, 0, 4);
                        else
                            startOnlineVideoStreaming(mSelectedVideoList, 0, 3);
                        if (mActionMode != null)
                            mActionMode.finish();
                        Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.share_link:
                    if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                            CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                        GetTVshowSharedVideoListAsyncTask gMultipleVideoListAsyncTask = new GetTVshowSharedVideoListAsyncTask(0);
                        gMultipleVideoListAsyncTask.execute(mSelectedTVshowList);
                    } else {
                        addToSharingLinks(mSelectedVideoList);
                    }
                    return true;
                case R.id.add_to_transcode:
                    // Only admins may transcode, and every selected video's folder must be
                    // writable; the first folder that fails the check stops the whole action.
                    if (mUserIsAdmin) {// admin
                        for (int i = 0; i < mSelectedVideoList.size(); i++) {
                            String operationFolder = mSelectedVideoList.get(i).getPrefix();
                            if (!checkWritableFolderAuthority(operationFolder, true)) {
                                return true;
                            }
                        }
                        addToTranscode(mSelectedVideoList);
                    } else {// other users
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    return true;
                case R.id.delete_menu:
                    // Collections (mode 4) check the right to edit the collection; elsewhere
                    // videos in folders the user cannot write are dropped from the selection,
                    // except in modes 1 and 2, which skip the folder check.
                    if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                        if (!checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)) {
                            return true;
                        }
                    } else {
                        int selectedCount = mSelectedVideoList.size();
                        int operationCount = 0;
                        for (Iterator<VideoEntry> li = mSelectedVideoList.iterator(); li.hasNext(); ) {
                            String operationFolder = li.next().getPrefix();
                            if (CommonResource.CURRENT_OPERACTION_MODE != 1
                                    && CommonResource.CURRENT_OPERACTION_MODE != 2
                                    && !checkWritableFolderAuthority(operationFolder, false)) {
                                li.remove();
                                operationCount++;
                            }
                        }
                        // For example 5 selected with 2 in unwritable folders gives operationCount
                        // 2, so the partial dialog offers to delete the other 3; with all 5
                        // unwritable the no-permission dialog shows; with 0 the delete goes ahead
                        // below.
                        if (operationCount == selectedCount) { // no selected item may be deleted
                            showNoPermissionDlg(R.string.str_collection_no_permission);
                            return true;
                        } else if (operationCount != 0) {
                            showPartialDeleteConfirmDialog();
                            return true;
                        }
                    }

                    // Collection ids "-2" and "-3", or no collection at all, send videos to the
                    // trash can; any other collection only loses the videos; the listener reloads
                    // the list when the operation reports back.
                    mDeleteItemListener = new OnGridModeDeleteItemListener();
                    if (mCollectionId != null && mCollectionId.length() > 0) {
                        if (mCollectionId.equals("-2") || mCollectionId.equals("-3")) {
                            deleteVideoToTrashCan(mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                        } else {
                            removeVideoFromCollection(mCollectionId, mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                        }
                    } else
                        deleteVideoToTrashCan(mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                    return true;
                case R.id.copy_to_collection_menu:
                    if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                            CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                        copyTVshowToCollection(mSelectedTVshowList);
                    } else {
                        copyToCollection(mSelectedVideoList);
                    }
                    return true;
                case R.id.select_all_menu:
                    // Select-all toggles: from NOT_SELECT_ALL it selects everything, otherwise it
                    // clears the whole selection.
                    if (selectAllMode == SelectAllMode.NOT_SELECT_ALL) {
                        mClickedSelectAllMenu = true;
                        selectAll(true);
                    } else {
                        mClickedSelectAllMenu = false;
                        selectAll(false);
                    }
                    return true;
                case R.id.download_menu:
                    checkPermission(mSelectedVideoList);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DebugLog.log("[QNAP]---VideoGridFragment onDestroyActionMode()");
            // Clearing mActionMode lets enableMultiselectMode start a fresh mode later, and the
            // count and both lists start from zero.
            mActionMode = null;
            mSelectItemCount = 0;
            mSelectedTVshowList.clear();
            mSelectedVideoList.clear();
            mClickedSelectAllMenu = false;

            // TV show selections live in the fragment's id map, video selections in the adapter,
            // so each is cleared where it is kept.
            if (!isAdvSearchMode && (mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                removeSelection();
            } else if (currentViewMode == ViewMode.LISTVIEW)
                mListVideoAdapter.removeSelection();
            else
                mGridVideoAdapter.removeSelection();
            selectAllMode = SelectAllMode.NOT_SELECT_ALL;

            // The view leaves selection mode at once, while message 5 resets the adapters and
            // every entry's isSelect flag 400 ms later.
            Message msg = mChangeActionModeHandler.obtainMessage();
            msg.what = 5;
            mVideoGridListView.setActionMode(false);
            mChangeActionModeHandler.sendMessageDelayed(msg, 400);
        }
    }

    /**
     * VS5 servers upload without checks; otherwise collections need a writable folder and then
     * collection edit rights, modes 1 and 2 upload directly, and other modes need only a writable
     * folder. checkWritableAuthority replies through the handler with a Boolean in msg.obj.
     */
    protected void doUpload() {
        if (CommonResource.IS_SUPPPORT_VS5) {
            this.mCallbacks.uploadVideoItem();
        } else {
            if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                checkWritableAuthority(true, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if ((Boolean) msg.obj) {
                            if (checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)) {
                                mCallbacks.uploadVideoItem();
                            }
                        }
                    }
                });
            } else if (CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                    CommonResource.CURRENT_OPERACTION_MODE == 2) {
                mCallbacks.uploadVideoItem();
            } else {
                checkWritableAuthority(true, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if ((Boolean) msg.obj) {
                            mCallbacks.uploadVideoItem();
                        }
                    }
                });
            }
        }
    }

    /**
     * On Android 13 and later the notification permission prompt runs first and the folder check
     * follows whatever the user answered; on older versions the folder check runs only when the
     * storage permission passes.
     */
    private void checkPermission(ArrayList<VideoEntry> list) {
        try {
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                CommonResource.checkPushNotifyPermission(mActivity, true, passOrCancel -> checkDownloadFolderSafPermission(list));
            } else {
                checkStoragePermission(pass -> {
                    if (pass) {
                        checkDownloadFolderSafPermission(list);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android R and later a result of -1 from existsAndPermission means the download folder
     * cannot be used yet, so the list is kept and the folder chooser opens, with the answer
     * arriving in onActivityResult as request 102.
     */
    private void checkDownloadFolderSafPermission(ArrayList<VideoEntry> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String downloadPath = SystemConfig.getDownloadPath(getActivity());
            QCL_File targetFolder = new QCL_File(getActivity(), downloadPath);
            if (targetFolder.existsAndPermission() == -1) {
                updateDownloadList(list);
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(this, downloadPath);
            } else {
                doDownload(list);
            }
        } else {
            doDownload(list);
        }
    }

    /**
     * Replaces any earlier pending download with the given entries.
     */
    private void updateDownloadList(ArrayList<VideoEntry> list) {
        try {
            if (downloadItemList == null) {
                downloadItemList = new ArrayList<>();
            } else {
                downloadItemList.clear();
            }
            downloadItemList.addAll(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list does nothing, and nothing is downloaded when CommonResource.checkFile
     * rejects the list.
     */
    private void doDownload(ArrayList<VideoEntry> list) {
        try {
            if (list != null && list.size() != 0) {
                if (!CommonResource.checkFile(mActivity, list)) {
                    return;
                }
                mCallbacks.downloadVideoItem(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a menu action chosen on the detail screen; the one-video list and its folder come from
     * mCurrentDetailItem unless a TV show list is shown, in which case the TV show branches act on
     * mTVshowEntry instead.
     */
    public void detailClickAction(int menuItemID) {
        ArrayList<VideoEntry> videoList = new ArrayList<>();
        String operationFolder = "";
        if (isAdvSearchMode || (mMenuType == 100 && mCurrentDetailItem != null)
                || (CommonResource.CURRENT_OPERACTION_MODE != 52
                && !CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) { //from detail fragment
            // When the detail item is expected but missing, the action is dropped.
            if (mCurrentDetailItem == null)
                return;
            DebugLog.log("[QNAP]---VideoGridListFragment detailClickAction()");
            videoList.clear();
            videoList.add(mCurrentDetailItem);
            operationFolder = mCurrentDetailItem.getPrefix();
            DebugLog.log("[QNAP]---VideoGridListFragment detailClickAction() prefix:" + operationFolder);
        }
        switch (menuItemID) {
            // Plays only the detail item, whereas play with other app queues the whole list from
            // mSelectItemPosition in mode 2.
            case R.id.play_with_quality:
                ArrayList<VideoEntry> singleVideoList = new ArrayList<>();
                singleVideoList.add(mCurrentDetailItem);
                startOnlineVideoStreaming(singleVideoList, 0, 1);
                break;
            case R.id.play_with_other_app:
                startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                break;
            case R.id.edit_info_menu:
                if (mActivity != null && mActivity instanceof MainVideoActivityWithCommon) {
                    if (!mHasInfoEditAuthority)
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    else
                        ((MainVideoActivityWithCommon) mActivity).editDetailFileAction(mCurrentDetailItem, mHasInfoEditAuthority);
                }
                break;
            case R.id.delete_item:
                // Collections outside advanced search require collection edit rights; modes 1 and
                // 2 outside advanced search pass without checks; every other case needs a writable
                // folder for the item.
                if ((!isAdvSearchMode && CommonResource.CURRENT_OPERACTION_MODE == 4) ? // for collection
                        !checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true) :
                        (!(!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 2)) &&
                                !checkWritableFolderAuthority(operationFolder, true)))
                    return;

                mDeleteItemListener = new OnGridModeDeleteItemListener();
                if (mCollectionId != null && mCollectionId.length() > 0) {
                    if (mCollectionId.equals("-2") || mCollectionId.equals("-3"))
                        deleteVideoToTrashCan(videoList, VideoGridListFragment.this, mDeleteItemListener);
                    else
                        removeVideoFromCollection(mCollectionId, videoList, VideoGridListFragment.this, mDeleteItemListener);
                } else {
                    deleteVideoToTrashCan(videoList, VideoGridListFragment.this, mDeleteItemListener);
                }
                break;
            case R.id.copy_to_collection:
                if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                        CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                    mSelectedTVshowList.clear();
                    mSelectedTVshowList.add(mTVshowEntry);
                    copyTVshowToCollection(mSelectedTVshowList);
                } else {
                    copyToCollection(videoList);
                }
                break;
            // TV show entries fetch their episodes before queueing; a single video is queued right
            // away with the same player mode rule as the multi-select action.
            case R.id.add_to_playlist:
                if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                        CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                    mSelectedTVshowList.clear();
                    mSelectedTVshowList.add(mTVshowEntry);
                    GetTVshowSharedVideoListAsyncTask gMultipleVideoListAsyncTask = new GetTVshowSharedVideoListAsyncTask(1);
                    gMultipleVideoListAsyncTask.execute(mSelectedTVshowList);
                } else {
                    if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                        startOnlineVideoStreaming(videoList, 0, 4);
                    else
                        startOnlineVideoStreaming(videoList, 0, 3);

                    Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_link:
                if (!isAdvSearchMode && (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                        CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))) {
                    mSelectedTVshowList.clear();
                    mSelectedTVshowList.add(mTVshowEntry);
                    GetTVshowSharedVideoListAsyncTask gMultipleVideoListAsyncTask = new GetTVshowSharedVideoListAsyncTask(0);
                    gMultipleVideoListAsyncTask.execute(mSelectedTVshowList);
                } else {
                    addToSharingLinks(videoList);
                }
                break;
            case R.id.add_to_transcode:
                if (mUserIsAdmin) {// admin
                    if (!checkWritableFolderAuthority(operationFolder, true)) {
                        break;
                    }
                    addToTranscode(videoList);
                } else {// other users
                    showNoPermissionDlg(R.string.str_collection_no_permission);
                }
                break;
            case R.id.download_item:
                checkPermission(videoList);
                break;
            case R.id.tv_show_resume_play:
                // Unlike the menu item, this starts resume play directly from the detail screen
                // without the confirmation dialog.
                GetTVshowResumeVideoListAsyncTask resumeVideoListAsyncTask = new GetTVshowResumeVideoListAsyncTask();
                resumeVideoListAsyncTask.execute();
                break;
        }
    }

    /**
     * Collects the episodes of every given TV show into mSelectedVideoList, using the
     * count-then-fetch pair of calls per show, and then shares or queues them on the main thread;
     * a show whose count request fails adds nothing.
     */
    private class GetTVshowSharedVideoListAsyncTask extends AsyncTask<ArrayList<TVshowEntry>, Void, Boolean> {
        private int resultCode = -1;

        /**
         * Action codes given to the constructor: 0 shares links, 1 adds to the playlist.
         */
        private int SHARE_LINK = 0;
        private int ADD_TO_PLAYLIST = 1;

        private int mAction;

        public GetTVshowSharedVideoListAsyncTask(int action) {
            this.mAction = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(ArrayList<TVshowEntry>... params) {
            if (mVideoStationAPI == null)
                mVideoStationAPI = CommonResource.getVideoStationAPI();

            if (params[0] != null) {
                // The list is cleared first so episodes of shows picked earlier do not carry over.
                mSelectedVideoList.clear();
                for (int i = 0; i < params[0].size(); i++) {
                    if ((resultCode = mVideoStationAPI.getClassificationVideoList(videoData, params[0].get(i).getTvId(),
                            params[0].get(i).getClassificationId(),
                            SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, 1, "", "", "", "", "", mCancelController)) == 0) {
                        resultCode = mVideoStationAPI.getClassificationVideoList(videoData, params[0].get(i).getTvId(),
                                params[0].get(i).getClassificationId(),
                                SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, videoData.getVideoCount(), "", "", "", "", "", mCancelController);
                        mSelectedVideoList.addAll(videoData.getAllVideoFileList());
                    }
                }

            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mAction == SHARE_LINK) {
                addToSharingLinks(mSelectedVideoList);
            } else if (mAction == ADD_TO_PLAYLIST) {
                if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                    startOnlineVideoStreaming(mSelectedVideoList, 0, 4);
                else
                    startOnlineVideoStreaming(mSelectedVideoList, 0, 3);
                // Queueing ends the action mode; sharing leaves it open.
                if (mActionMode != null)
                    mActionMode.finish();
                Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
            }
            CommonResource.showCustomProgressDialog(VideoGridListFragment.this.getActivity(), false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---VideoGridFragment onActivityResult() requestCode:" + requestCode);
        // Request 0 only redraws the list adapter after a successful return; request 5 reloads
        // with the loading indicator once an upload has finished.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                mListVideoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 5) {
            DebugLog.log("[QNAP]---VideoGridFragment onActivityResult() receive upload end");
            if (resultCode == Activity.RESULT_OK) {
                refresh(true);
            }
        } else if (requestCode == 102) {
            // Request 102 is the download folder chooser; the returned URI is turned into a
            // formatted path, and if conversion throws, choosePath keeps whatever value it had
            // reached.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

                String choosePath = "";
                try {
                    Uri uri = data.getData();
                    choosePath = QCL_SAFFunc.getAbsolutePath(getContext(), uri, true);
                    choosePath = QBW_ChooseFolderWithPermission.formatDir(choosePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugLog.log("0512 choosePath :" + choosePath);
                // Only the folder that the permission chooser asked for is accepted: its path is
                // saved as the download folder, the document permission is stored, and the pending
                // downloadItemList is downloaded; any other folder shows a toast naming the
                // expected one.
                if (QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(choosePath)) {
                    Toast.makeText(getContext(), getString(R.string.permission_need_access_permission, choosePath), Toast.LENGTH_SHORT).show();
                    QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(getContext(), choosePath);
                    QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(getActivity(), requestCode, resultCode, data);
                    DebugLog.log("0705 onActivityResult :" + downloadItemList.size());
                    doDownload(downloadItemList);

                } else {
                    Toast.makeText(getContext(), getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                }
            } else {
                DebugLog.log("[QNAP]---VideoGridListFragment onActivityResult() download folder permission was not granted, resultCode:" + resultCode);
                Toast.makeText(getContext(), getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The view changes at once, while the flags and adapters are updated on a separate thread; the
     * old thread is joined first so two workers never overlap.
     */
    private void selectAll(boolean selectAll) {
        if (mVideoGridListView != null)
            mVideoGridListView.selectAll(selectAll);

        if (selectAllThread != null) {
            selectAllThread.interrupt();
            try {
                selectAllThread.join();
            } catch (Exception e) {
                DebugLog.log("[QNAP]---selectAll:" + this.getClass().getSimpleName() + " can't join selectAllThread back");
                e.printStackTrace();
            }
        }
        selectAllThread = new SelectAllThread(selectAll);
        selectAllThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sort values are set up before the first load reads them in LoadFile.
        initSortValue();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The command result controller is reused and reset when the fragment attaches again.
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();
        // The host must implement FragmentCallback or an IllegalStateException is thrown; the
        // FilterDataListInterFace cast that follows throws ClassCastException when the host lacks
        // it.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallback) activity;
        mFilterCallbacks = (FilterDataListInterFace) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---VideoGridFragment onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---VideoGridFragment onResume()");
        // Adapters are put back in normal mode only when mMode is 0, then redrawn.
        if (mListVideoAdapter != null) {
            if (mMode == 0)
                mListVideoAdapter.setActionMode(0);
            mListVideoAdapter.notifyDataSetChanged();
        }
        if (mGridVideoAdapter != null) {
            if (mMode == 0)
                mGridVideoAdapter.setActionMode(0);
            mGridVideoAdapter.notifyDataSetChanged();
        }
        // Every video's selection flag is cleared and any running action mode is finished, so
        // returning to the screen always starts without a selection.
        for (int i = 0; i < mAllVideoList.size(); i++) {
            mAllVideoList.get(i).setSelect(false);
        }
        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---VideoGridFragment onActivityCreated()");
        // Arguments are optional: with none, the collection id, titles, owner, protection, show
        // and season keep their constructor or default values.
        if (getArguments() != null) {
            mCollectionId = CommonResource.CURRENT_COLLECTION_ID;
            DebugLog.log("[QNAP]---onAttach() mCollectionId:" + mCollectionId);
            DebugLog.log("[QNAP]---onAttach() mMenuType:" + mMenuType);
            if (getArguments().getString("CollectionTitle") != null) {
                mCollectionTitle = getArguments().getString("CollectionTitle");
                DebugLog.log("[QNAP]---VideoGridFragment mCollectionTitle:" + mCollectionTitle);
            }
            DebugLog.log("[QNAP]---mSearchType:" + mSearchType);
            DebugLog.log("[QNAP]---mSearchKeyword:" + mSearchKeyword);
            mCurrentCollectionUsrID = getArguments().getInt("CollectionUsrId", 0);
            mCurrentCollectionProtection = getArguments().getInt("CollectionProtectionStatus", 0);
            DebugLog.log("[QNAP]---mCurrentCollectionUsrID:" + mCurrentCollectionUsrID);
            DebugLog.log("[QNAP]---mCurrentCollectionProtection:" + mCurrentCollectionProtection);
            mTVshowEntry = (TVshowEntry) getArguments().getParcelable("TV_SHOW");
            mSeason = getArguments().getString("SEASON");
        }
        // initLayout must run before the loader thread starts, because LoadFile clears and fills
        // mVideoGridListView.
        initLayout();
        mProcessThread = new Thread(new LoadFile(true));
        mProcessThread.start();
        setSortItemListener(new OnGridModeSortItemListener());
        setPopupMenuItemListener(new OnGridModePopupMenuItemClickListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---VideoGridFragment onStop()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("[QNAP]---VideoGridFragment onDetach()");
        mCallbacks = null;
        // Stops the loader, cancels the server calls that share mCancelController, ends the action
        // mode and removes pending handler messages so nothing touches the fragment after it is
        // detached.
        if (mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }
        if (mCancelController != null)
            mCancelController.setCancel();
        if (mActionMode != null)
            mActionMode.finish();
        handler.removeCallbacksAndMessages(null);
        handlerUpdateMoreData.removeCallbacksAndMessages(null);
        mChangeActionModeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("[QNAP]---VideoGridFragment onSaveInstanceState()");
    }

    /**
     * Finds the views and wires every listener on the grid list: fast-scroll text, item click and
     * long click, image loading, selection, paging and info click.
     */
    private void initLayout() {
        DebugLog.log("[QNAP]---VideoGridFragment initLayout()");
        mVideoGridListView = (QBU_GridListView) mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The upload button exists only in some layouts; when present it runs the same checks as
        // the upload menu item.
        if (mRootView.findViewById(R.id.uploadButton) != null) {
            mRootView.findViewById(R.id.uploadButton).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUpload();
                }
            });
        }
        if (mVideoGridListView != null) {
            mVideoGridListView.prepare();
            mVideoGridListView.setColumnCount(getGridViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            mVideoGridListView.setSpecifyPos(25);
            mVideoGridListView.setFastScrollMode(true, 0, new Rect(0, 0, 0, 0));
            // Folder and plain list layouts are used outside the movie and TV show modes when
            // thumb mode is not 1, and for any advanced search; otherwise poster layouts. For
            // example mode 51 gets posters and mode 0 with thumb mode 0 does not. View type 0 is
            // the grid and 1 the list, matching setDisPlayMode.
            if ((mMenuType != 51 && mMenuType != 52 && !mClassificationInterSubType.equals("1")
                    && !mClassificationInterSubType.equals("2") && mThumbDisplayMode != 1) || isAdvSearchMode) {
                IS_SHOW_POSTER = false;
                mVideoGridListView.registerCustomViewType(0, R.layout.fragment_grid_folderview, VideoGridHolder.class);
                mVideoGridListView.registerCustomViewType(1, R.layout.fragment_list_item, VideoListHolder.class);
            } else {
                IS_SHOW_POSTER = true;
                mVideoGridListView.registerCustomViewType(0, R.layout.fragment_gridview_poster, VideoGridHolder.class);
                mVideoGridListView.registerCustomViewType(1, R.layout.fragment_listview_item_poster, VideoListHolder.class);
            }
            mVideoGridListView.setOnFastScrollPopupTextListener(new QBU_RecycleView.OnFastScrollPopupTextListener() {
                @Override
                public String OnPopupText(int position, Object object) {
                    // Empty text is shown for null or unknown objects and when the text lookup
                    // throws.
                    if (object == null)
                        return "";
                    try {
                        if (object instanceof VideoEntry)
                            return CommonResource.getFastScrollPopupText(object, mSortType);
                        if (object instanceof TVshowEntry)
                            return CommonResource.getFastScrollPopupText(object, mSortType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });
            mVideoGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object object) {
                    if (object instanceof VideoEntry) {
                        VideoEntry videoEntry = (VideoEntry) object;
                        // Only media type 2 entries play; collections (outside advanced search),
                        // smart collections and shows queue the whole list from the entry's index,
                        // every other mode plays just the tapped video.
                        if (videoEntry.getMediaType() == 2) {
                            DebugLog.log("[QNAP]---onItemClick() mAllVideoList size:" + mAllVideoList.size());
                            // The view position is mapped to an index in mAllVideoList before
                            // starting playback.
                            int filterPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                            DebugLog.log("[QNAP]---onItemClick() filterPosition:" + filterPosition);
                            if ((!isAdvSearchMode && mMenuType == 4) || mMenuType == 5 || mMenuType == 100) {
                                startOnlineVideoStreaming(mAllVideoList, filterPosition, 1);
                            } else {
                                ArrayList<VideoEntry> singleVideoList = new ArrayList<>();
                                singleVideoList.add(videoEntry);
                                startOnlineVideoStreaming(singleVideoList, 0, 1);
                            }
                        }
                    } else if (object instanceof TVshowEntry) {
                        // Tapping a TV show opens its episode list through the host.
                        Bundle args = new Bundle();
                        args.putSerializable("TV_SHOW", (TVshowEntry) object);
                        mCallbacks.enterTVshowList(args);
                    }
                }
            });
            mVideoGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position, Object object) {
                    enableMultiselectMode();
                }
            });
            mVideoGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                @Override
                public void onImageLoadingRequest(int position, ImageView imageView, Object object) {
                    try {
                        // Poster use for TV shows requires both a poster path and a poster mode;
                        // videos use their poster whenever the path is non-empty.
                        boolean showPoster = mMenuType == 51 || mMenuType == 52 || mMenuType == 100
                                || mThumbDisplayMode == 1
                                || mClassificationInterSubType.equals("1")
                                || mClassificationInterSubType.equals("2");
                        if (object instanceof VideoEntry) {
                            VideoEntry videoEntry = (VideoEntry) object;
                            boolean hasPoster = videoEntry.getPosterPath() != null && !videoEntry.getPosterPath().isEmpty();
                            VideoImageLoader.setServer(currentServer);
                            VideoImageLoader.imageLoaderSet(videoEntry, mSession, videoEntry.getMediaId(), imageView,
                                    null, null, R.drawable.icon_video_preview, videoEntry.getFilename(),
                                    String.valueOf(videoEntry.getDateModified()), hasPoster);
                        } else if (object instanceof TVshowEntry) {
                            TVshowEntry tvshowEntry = (TVshowEntry) object;
                            boolean hasPoster = (tvshowEntry.getPosterPath() != null && !tvshowEntry.getPosterPath().isEmpty()) ? showPoster : false;
                            VideoImageLoader.setServer(currentServer);
                            VideoImageLoader.imageLoaderTVshowSet(tvshowEntry, mSession, tvshowEntry.getTvId(), imageView,
                                    null, null, R.drawable.icon_video_preview, tvshowEntry.getTvName(),
                                    String.valueOf(tvshowEntry.getRecentlyPlayLastUpdate()), hasPoster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mVideoGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                @Override
                public void onItemSelect(int position, boolean isSelected, Object object) {
                    // Keeps the selected lists in step with the view; video flags change only for
                    // media type 2, TV shows also update the id map and the title through
                    // toggleSelection.
                    if (object instanceof VideoEntry) {
                        VideoEntry videoEntry = (VideoEntry) object;
                        if (videoEntry.getMediaType() == 2)
                            videoEntry.setSelect(isSelected);
                        if (isSelected)
                            mSelectedVideoList.add(videoEntry);
                        else
                            mSelectedVideoList.remove(object);
                        if (currentViewMode == ViewMode.LISTVIEW)
                            mListVideoAdapter.toggleSelection(position);
                        else
                            mGridVideoAdapter.toggleSelection(position);
                    } else if (object instanceof TVshowEntry) {
                        TVshowEntry tvshowEntry = (TVshowEntry) object;
                        tvshowEntry.setSelect(isSelected);
                        if (isSelected)
                            mSelectedTVshowList.add(tvshowEntry);
                        else
                            mSelectedTVshowList.remove(object);
                        toggleSelection(position);
                    }
                }
            });
            mVideoGridListView.setOnDataSpecialPosReachedListener(new QBU_RecycleView.OnDataSpecialPosReachedListener() {
                @Override
                public void OnDataSpecialPosReached(int position) {
                    // Loads the next page while the reached position is below the server total,
                    // e.g. with 50 of 120 videos loaded a trigger at position 50 requests page 2;
                    // TV show lists compare against tvshowCount.
                    if (!isAdvSearchMode && (mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                        if (position < tvshowCount)
                            startLoadData(false);
                    } else if (position < videoCount) {
                        startLoadData(false);
                    }
                }
            });
            mVideoGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                @Override
                public void OnItemInfoClick(int position, View view, Object object) {
                    // Edit rights for a video: in collections the folder must be writable, and
                    // before VS5 the collection edit right is also required; modes 1 and 2 always
                    // allow editing; other modes need a writable folder.
                    if (object instanceof VideoEntry) {
                        VideoEntry videoEntry = (VideoEntry) object;
                        String operationFolder = videoEntry.getPrefix();
                        boolean hasEditAuthority = false;
                        if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                            boolean writable = checkWritableFolderAuthority(operationFolder, false);
                            if (!CommonResource.IS_SUPPPORT_VS5) {
                                if (checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, false))
                                    hasEditAuthority = writable;
                            } else {
                                hasEditAuthority = writable;
                            }
                        } else if (CommonResource.CURRENT_OPERACTION_MODE == 1
                                || CommonResource.CURRENT_OPERACTION_MODE == 2
                                || checkWritableFolderAuthority(operationFolder, false)) {
                            hasEditAuthority = true;
                        }
                        // Position, item and edit right are kept so detailClickAction and the
                        // popup menu can act on this video later.
                        mSelectItemPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                        mCurrentMenuItem = videoEntry;
                        mCurrentDetailItem = videoEntry;
                        mHasInfoEditAuthority = hasEditAuthority;
                        Bundle args = new Bundle();
                        args.putSerializable("VIDEO", videoEntry);
                        args.putSerializable("TV_SHOW", mTVshowEntry);
                        args.putBoolean("HAS_EDIT_AUTHORITY", hasEditAuthority);
                        mCallbacks.onDisplayVideoDetailInfo(args);
                    } else if (object instanceof TVshowEntry) {
                        // For TV shows the tapped show becomes mTVshowEntry, so detail actions
                        // work on it.
                        Bundle args = new Bundle();
                        TVshowEntry tvshowEntry = (TVshowEntry) object;
                        args.putSerializable("TV_SHOW", tvshowEntry);
                        mTVshowEntry = tvshowEntry;
                        mCallbacks.onDisplayVideoDetailInfo(args);
                    }
                }
            });
        }
        mSortDirectionImage = (ImageView) mRootView.findViewById(R.id.sort_direction_valeu);
        // A direction value of 0 shows the ascending icon, any other value the descending one.
        if (SystemConfig.SORT_DIRECTION_VALUE == 0)
            mSortDirectionImage.setImageResource(R.drawable.ic_sorting_ascending_selected);
        else
            mSortDirectionImage.setImageResource(R.drawable.ic_sorting_descending_selected);
        // Tells the host that loading has started; DataHandler later reports onDataComplete.
        if (mCallbacks != null)
            mCallbacks.onDataStart();
        nofileLayoutAll = (RelativeLayout) mRootView.findViewById(R.id.noFileLayoutAll);
        // consume clicks so they do not reach the views below
        nofileLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The count label stays hidden until the first page sets its text.
        numberofFiles = (TextView) mRootView.findViewById(R.id.videoCountInfo);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies selection messages on the main thread and refreshes the action mode title and the
     * active adapter after each one.
     */
    private static class ActionModeHandler extends WeakHandler<VideoGridListFragment> {
        public ActionModeHandler(VideoGridListFragment slideMenuFragment) {
            super(slideMenuFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoGridListFragment slideMenuFragment = getOwner();
            if (slideMenuFragment == null)
                return;
            // 0: one item selected or unselected, 4: set selected count, 5: action mode finished
            switch (msg.what) {
                case 0:
                    // An arg1 of 1 adds one to the count; any other value, such as the 2 sent by
                    // selectView, takes one away.
                    if (msg.arg1 == 1) {
                        slideMenuFragment.mSelectItemCount += 1;
                    } else {//cancel
                        slideMenuFragment.mSelectItemCount -= 1;
                    }
                    break;
                case 4:
                    slideMenuFragment.mSelectItemCount = msg.arg1;
                    break;
                // Sent 400 ms after the action mode ends: leaves selection mode and clears every
                // entry's selection flag in the list that is shown.
                case 5:
                    slideMenuFragment.mMode = 0;
                    slideMenuFragment.mListVideoAdapter.setActionMode(0);
                    slideMenuFragment.mGridVideoAdapter.setActionMode(0);

                    if (!slideMenuFragment.isAdvSearchMode && (slideMenuFragment.mMenuType == 52
                            || slideMenuFragment.mClassificationInterSubType.equals("2"))) {
                        for (int i = 0; i < slideMenuFragment.mAllTVshowList.size(); i++) {
                            slideMenuFragment.mAllTVshowList.get(i).setSelect(false);
                        }
                    } else {
                        for (int i = 0; i < slideMenuFragment.mAllVideoList.size(); i++) {
                            slideMenuFragment.mAllVideoList.get(i).setSelect(false);
                        }
                    }
                    break;
            }
            // For example a count of 3 gives the title "3 " followed by the item-selected string.
            if (slideMenuFragment.mActionMode != null) {
                String str = " " + slideMenuFragment.mActivity.getResources().getString(R.string.str_item_selected);
                slideMenuFragment.mActionMode.setTitle(slideMenuFragment.mSelectItemCount + str);
            }
            if (slideMenuFragment.currentViewMode == ViewMode.LISTVIEW)
                slideMenuFragment.mListVideoAdapter.notifyDataSetChanged();
            else
                slideMenuFragment.mGridVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets selectAllMode first so the next select-all click toggles the other way, then updates
     * every entry's flag and the view; TV shows go through selectAllView, which posts the new
     * count, videos through the active adapter.
     */
    private class SelectAllThread extends Thread {
        private boolean selectAll;
        private boolean isStop = false;

        public SelectAllThread(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        public void interrupt() {
            // Marks the worker as stopped before the usual thread interrupt.
            isStop = true;
            super.interrupt();
        }

        @Override
        public void run() {
            if (selectAll) {
                selectAllMode = SelectAllMode.SELECT_ALL;
                if (!isAdvSearchMode && (mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                    for (int i = 0; i < mAllTVshowList.size(); i++) {
                        mAllTVshowList.get(i).setSelect(true);
                    }
                    selectAllView(true);
                } else {
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        mAllVideoList.get(i).setSelect(true);
                    }

                    if (currentViewMode == ViewMode.LISTVIEW)
                        mListVideoAdapter.selectAllView(true);
                    else
                        mGridVideoAdapter.selectAllView(true);
                }
            } else {
                selectAllMode = SelectAllMode.NOT_SELECT_ALL;
                if (!isAdvSearchMode && (mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                    for (int i = 0; i < mAllTVshowList.size(); i++) {
                        mAllTVshowList.get(i).setSelect(false);
                    }
                    if (mSelectedTVshowList != null)
                        mSelectedTVshowList.clear();
                    selectAllView(false);
                } else {
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        mAllVideoList.get(i).setSelect(false);
                    }
                    if (mSelectedVideoList != null)
                        mSelectedVideoList.clear();

                    if (currentViewMode == ViewMode.LISTVIEW)
                        mListVideoAdapter.selectAllView(false);
                    else
                        mGridVideoAdapter.selectAllView(false);
                }
            }
        }
    }

    public void toggleSelection(int position) {
        // Flips the position's entry in the selected TV show id map.
        selectView(position, !mSelectedTVshowIds.get(position));
    }

    public void removeSelection() {
        mSelectedTVshowIds.clear();
    }

    /**
     * Selecting stores the position and posts what 0 with arg1 1 to add one; deselecting deletes
     * it and posts arg1 2 to take one away.
     */
    public void selectView(int position, boolean value) {
        if (mChangeActionModeHandler == null)
            return;

        Message msg = mChangeActionModeHandler.obtainMessage();
        if (value) {
            msg.what = 0;
            msg.arg1 = 1;
            mSelectedTVshowIds.put(position, value);
        } else {
            msg.what = 0;
            msg.arg1 = 2;
            mSelectedTVshowIds.delete(position);
        }
        mChangeActionModeHandler.sendMessage(msg);
    }

    /**
     * Marks or clears each index from 0 to the TV show count minus one, then posts what 4 with the
     * total or 0, so 12 shows give a count of 12.
     */
    public void selectAllView(boolean value) {
        Message msg = mChangeActionModeHandler.obtainMessage();
        for (int i = 0; i < mAllTVshowList.size(); i++) {
            if (value)
                mSelectedTVshowIds.put(i, value);
            else
                mSelectedTVshowIds.delete(i);
        }
        if (value) {
            msg.what = 4;
            msg.arg1 = mAllTVshowList.size();
        } else {
            msg.what = 4;
            msg.arg1 = 0;
        }
        mChangeActionModeHandler.sendMessage(msg);
    }

    /**
     * Each load runs on a new thread held in mProcessThread; newData false appends the next page,
     * true starts over.
     */
    private void startLoadData(boolean newData) {
        mProcessThread = new Thread(new LoadFile(newData));
        mProcessThread.start();
    }

    public void switchViewMode(ViewMode mode) {
        switchViewMode(mode, false);
    }

    /**
     * force reapplies the mode even when it did not change, which showVideos needs after creating
     * new adapters; the list gets no padding and the grid 25 pixels on the left, top and right.
     */
    public void switchViewMode(ViewMode mode, boolean force) {
        DebugLog.log("[QNAP]---switchViewMode");
        if (force || currentViewMode != mode) {
            currentViewMode = mode;
            switch (mode) {
                case LISTVIEW:
                    mVideoGridListView.setDisPlayMode(1);
                    mVideoGridListView.setPadding(0, 0, 0, 0);
                    mVideoGridListView.requestLayout();
                    break;
                case GRIDVIEW:
                    mVideoGridListView.setDisPlayMode(0);
                    mVideoGridListView.setPadding(25, 25, 25, 0);
                    mVideoGridListView.requestLayout();
                    break;
                default:
                    break;
            }
        }
    }

    public void afterUpdateDetail() {
        if (mVideoGridListView != null)
            mVideoGridListView.notifyDataSetChanged();
    }

    /**
     * Disables the menu, resets the page, marks needRefresh, optionally shows loading, hides the
     * empty view and count, interrupts the current loader and starts a fresh one from page 1.
     */
    public void refresh(boolean showLoading) {
        DebugLog.log("[QNAP]---VideoGridListFragment refresh");
        switchOptionMenuStatus(false);
        currentPage = 0;
        needRefresh = true;
        if (showLoading)
            mCallbacks.onDataStart();
        showNoFileMode(false, isSearchMode | isAdvSearchMode);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);
        if (mProcessThread != null)
            mProcessThread.interrupt();
        startLoadData(true);
    }

    /**
     * After a delete it reloads the list; an empty action bar title means the delete came from the
     * detail screen, so DataHandler will also press back.
     */
    class OnGridModeDeleteItemListener implements OnDeleteItemListener {

        @Override
        public void deleteItemResult() {
            // Delete item from detail
            if (((MainVideoActivityWithCommon) mActivity).getCurrentActionBarTitle().isEmpty())
                isDeleteFromDetail = true;
            else
                isDeleteFromDetail = false;
            refresh(false);
        }
    }

    /**
     * Handles the end of a fresh load: shows the items or the empty view, stops the refresh
     * spinner, reports completion, ends the action mode, restores the menu and redraws the view.
     */
    private static class DataHandler extends WeakHandler<VideoGridListFragment> {

        public DataHandler(VideoGridListFragment slideMenuFragment) {
            super(slideMenuFragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            VideoGridListFragment slideMenuFragment = getOwner();
            if (slideMenuFragment == null)
                return;

            DebugLog.log("[QNAP]---handleMessage");

            // The list tested depends on the mode: videos for advanced search, TV shows for mode
            // 52 or subtype "2", videos otherwise.
            if (slideMenuFragment.isAdvSearchMode) {
                if (slideMenuFragment.mCurrentGetVideoList.size() > 0) {
                    slideMenuFragment.showVideos();
                    if (slideMenuFragment.numberofFiles != null)
                        slideMenuFragment.numberofFiles.setVisibility(View.GONE);
                } else {
                    slideMenuFragment.showNoFileMode(true, slideMenuFragment.isSearchMode | slideMenuFragment.isAdvSearchMode);
                }
            } else if ((!slideMenuFragment.isAdvSearchMode && slideMenuFragment.mMenuType == 52) ||
                    slideMenuFragment.mClassificationInterSubType.equals("2")) {
                if (slideMenuFragment.mCurrentTVshowList.size() > 0) {
                    slideMenuFragment.showVideos();
                    if (slideMenuFragment.numberofFiles != null)
                        slideMenuFragment.numberofFiles.setVisibility(View.GONE);
                } else {
                    slideMenuFragment.showNoFileMode(true, slideMenuFragment.isSearchMode | slideMenuFragment.isAdvSearchMode);
                }
            } else {
                if (slideMenuFragment.mCurrentGetVideoList.size() > 0) {
                    slideMenuFragment.showVideos();
                    if (slideMenuFragment.numberofFiles != null)
                        slideMenuFragment.numberofFiles.setVisibility(View.GONE);
                } else {
                    slideMenuFragment.showNoFileMode(true, slideMenuFragment.isSearchMode | slideMenuFragment.isAdvSearchMode);
                }
            }

            if (slideMenuFragment.mRefreshLayout.isRefreshing())
                slideMenuFragment.mRefreshLayout.setRefreshing(false);

            slideMenuFragment.showThumbnailIsNotReady();

            if (slideMenuFragment.mCallbacks != null)
                slideMenuFragment.mCallbacks.onDataComplete();
            if (slideMenuFragment.needRefresh) {
                slideMenuFragment.needRefresh = false;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                String currentTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            }
            if (slideMenuFragment.mActionMode != null)
                slideMenuFragment.mActionMode.finish();
            // With the drawer open the menu stays disabled and the shared refresh and menu-change
            // flags are reset.
            if (!CommonResource.isDrawerOpen) {
                slideMenuFragment.switchOptionMenuStatus(true);
            } else {
                slideMenuFragment.switchOptionMenuStatus(false);
                CommonResource.REFRESHING_STATUS = false;
                CommonResource.CHANGE_MENU_EVENT = false;
            }
            slideMenuFragment.mVideoGridListView.notifyDataSetChanged();
            if (slideMenuFragment.isDeleteFromDetail) {
                slideMenuFragment.isDeleteFromDetail = false;
                slideMenuFragment.mActivity.onBackPressed();
            }
        }
    }

    /**
     * Handles each further page: appends it to both adapters, updates the count text, hides the
     * progress dialog and clears loadingMore so scrolling may ask for more.
     */
    private static class DataLoadMoreHandler extends WeakHandler<VideoGridListFragment> {

        public DataLoadMoreHandler(VideoGridListFragment slideMenuFragment) {
            super(slideMenuFragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            VideoGridListFragment slideMenuFragment = getOwner();
            if (slideMenuFragment == null)
                return;

            DebugLog.log("[QNAP]---handlerUpdateMoreData mCurrentGetVideoList size:" + slideMenuFragment.mCurrentGetVideoList.size());

            if (slideMenuFragment.isAdded()) {
                if (slideMenuFragment.mGridVideoAdapter != null) {
                    slideMenuFragment.mGridVideoAdapter.loadMoreList(slideMenuFragment.mCurrentGetVideoList);
                    slideMenuFragment.mGridVideoAdapter.notifyDataSetChanged();
                }
                if (slideMenuFragment.mListVideoAdapter != null) {
                    slideMenuFragment.mListVideoAdapter.loadMoreList(slideMenuFragment.mCurrentGetVideoList);
                    slideMenuFragment.mListVideoAdapter.notifyDataSetChanged();
                }
                slideMenuFragment.showThumbnailIsNotReady();
                int visibleCount = 0;
                if (slideMenuFragment.isAdvSearchMode)
                    visibleCount = slideMenuFragment.mAllVideoList.size();
                else if (slideMenuFragment.mMenuType == 52 ||
                        slideMenuFragment.mClassificationInterSubType.equals("2"))
                    visibleCount = slideMenuFragment.mAllTVshowList.size();
                else
                    visibleCount = slideMenuFragment.mAllVideoList.size();

                // The count reads loaded over total, e.g. 100 loaded of 230 gives "100/230"
                // followed by the videos string; TV shows use their own format string with the
                // same two numbers.
                String numberofVideosvalue = "";
                if (slideMenuFragment.isAdded()) {
                    if (slideMenuFragment.isAdvSearchMode) {
                        if (slideMenuFragment.videoCount > 0) {
                            numberofVideosvalue = String.valueOf(visibleCount) + "/" + String.valueOf(slideMenuFragment.videoCount) + " " + slideMenuFragment.getString(R.string.str_videos);
                        }
                    } else if (slideMenuFragment.mMenuType == 52 || slideMenuFragment.mClassificationInterSubType.equals("2")) {
                        if (slideMenuFragment.tvshowCount > 0) {
                            numberofVideosvalue = String.format(slideMenuFragment.getString(R.string.str_curr_sum_tv_shows), visibleCount, slideMenuFragment.tvshowCount);
                        }
                    } else {
                        if (slideMenuFragment.videoCount > 0) {
                            numberofVideosvalue = String.valueOf(visibleCount) + "/" + String.valueOf(slideMenuFragment.videoCount) + " " + slideMenuFragment.getString(R.string.str_videos);
                        }
                    }

                    if (slideMenuFragment.numberofFiles != null) {
                        slideMenuFragment.numberofFiles.setVisibility(View.GONE);
                        slideMenuFragment.numberofFiles.setText(numberofVideosvalue);
                    }
                }
                CommonResource.showCustomProgressDialog(BaseFragment.mStaticActivity, false, null);
                slideMenuFragment.loadingMore = false;

                slideMenuFragment.mVideoGridListView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads one page of up to 50 items on a background thread and appends it; mCurrentGetVideoList
     * and mCurrentTVshowList hold only that page.
     */
    private class LoadFile implements Runnable {
        public boolean newData = false;

        public LoadFile(boolean updateOfAdapter) {
            newData = updateOfAdapter;
        }

        @Override
        public void run() {
            int resultCode = -1;

            // A fresh load resets to page 0 before the increment, so it requests page 1; after two
            // pages currentPage is 2 and the next append asks for page 3.
            if (newData)
                currentPage = 0;

            if (currentPage < 0)
                currentPage = 0;
            currentPage++;
            // The page lists are emptied first, so a failed request leaves them empty and nothing
            // is appended.
            if (mCurrentGetVideoList.size() > 0)
                mCurrentGetVideoList.clear();
            if (mCurrentTVshowList.size() > 0)
                mCurrentTVshowList.clear();
            // A session is acquired on every run, and its admin flag decides the transcode and
            // delete checks.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);

            mUserIsAdmin = mSession.isAdmin();
            DebugLog.log("[QNAP]---mUserIsAdmin:" + mUserIsAdmin);
            if (mVideoStationAPI == null)
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);

            folderPolicy = CommonResource.getCurrentFolderPolicyToSDK();
            mSortType = SystemConfig.SORT_BY_VALUE;
            // Offset-based calls use (currentPage - 1) * 50, so page 3 starts at item 100; the
            // collection, recent and classification calls pass the page number itself.
            if (isAdvSearchMode) {
                resultCode = mVideoStationAPI.getAdvancedSearchVideoList(videoData, mAdvSearchEntry, (currentPage - 1) * 50, 50,
                        mSortType, SystemConfig.SORT_DIRECTION_VALUE, mCancelController);
            } else if (mMenuType == 0 ||
                    mMenuType == 1 ||
                    mMenuType == 2 ||
                    mMenuType >= 50) {
                // Modes 0, 1 and 2 map to the same system collection number; classification modes
                // keep -1.
                int sysColl = -1;
                DebugLog.log("[QNAP]---SystemConfig.sortByValue:" + SystemConfig.SORT_BY_VALUE);
                DebugLog.log("[QNAP]---SystemConfig.sortDirectionValue:" + SystemConfig.SORT_DIRECTION_VALUE);
                switch (mMenuType) {
                    case 0:
                        sysColl = 0;
                        break;
                    case 1:
                        sysColl = 1;
                        break;
                    case 2:
                        sysColl = 2;
                        break;
                }
                if (mSearchKeyword != null && mSearchKeyword.length() > 0) {
                    if (mMenuType < 50) {
                        resultCode = mVideoStationAPI.getSearchSystemCollectionVideoList(videoData, (currentPage - 1) * 50, 50, mSortType,
                                SystemConfig.SORT_DIRECTION_VALUE, sysColl, mSearchType, mSearchKeyword,
                                currentServer.isTVRemoteServer(), mCancelController);
                    } else {
                        String mediaFilterIDs = "";
                        String actorFilterIDs = "";
                        String ratingFilterIDs = "";
                        String classificationFilterIDs = "";

                        // Each filter list is a semicolon-joined id string from the host, or empty
                        // when nothing is chosen.
                        mediaFilterIDs = getFilterIds(1);
                        actorFilterIDs = getFilterIds(2);
                        ratingFilterIDs = getFilterIds(3);
                        classificationFilterIDs = getFilterIds(4);
                        if (mMenuType == 52 || mClassificationInterSubType.equals("2")) {
                            mSortType = SystemConfig.SORT_BY_VALUE_TV_SHOW;
                            // The classification id is the mode minus 50, so mode 52 sends "2" and
                            // mode 51 sends "1".
                            resultCode = mVideoStationAPI.getTVshowSearchList(videoData, Integer.toString(mMenuType - 50), mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                                    currentPage, 50, mediaFilterIDs, actorFilterIDs, ratingFilterIDs, classificationFilterIDs, mSearchType, mSearchKeyword, mCancelController);
                        } else if (mMenuType == 100) {
                            // Without a TV show no request is made, resultCode stays -1 and
                            // nothing is added.
                            if (mTVshowEntry != null)
                                resultCode = mVideoStationAPI.getClassificationSearchVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                                        mSortType, SystemConfig.SORT_DIRECTION_VALUE, currentPage, 50,
                                        "", "", "", "", mSeason, mSearchType, mSearchKeyword, mCancelController);
                        } else {
                            mSortType = SystemConfig.SORT_BY_VALUE;
                            if (mMenuType == 51 || mClassificationInterSubType.equals("1")) {
                                mSortType = SystemConfig.SORT_BY_VALUE_MOVIE;
                            }
                            resultCode = mVideoStationAPI.getClassificationSearchVideoList(videoData, "", Integer.toString(mMenuType - 50),
                                    mSortType, SystemConfig.SORT_DIRECTION_VALUE, currentPage, 50, mediaFilterIDs, actorFilterIDs, ratingFilterIDs,
                                    classificationFilterIDs, "", mSearchType, mSearchKeyword, mCancelController);
                        }
                    }
                } else {
                    if (mMenuType < 50) {
                        resultCode = mVideoStationAPI.getSystemCollectionVideoList(videoData, (currentPage - 1) * 50, 50, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                                sysColl, currentServer.isTVRemoteServer(), mCancelController);
                    } else {
                        String mediaFilterIDs = "";
                        String actorFilterIDs = "";
                        String ratingFilterIDs = "";
                        String classificationFilterIDs = "";

                        mediaFilterIDs = getFilterIds(1);
                        actorFilterIDs = getFilterIds(2);
                        ratingFilterIDs = getFilterIds(3);
                        classificationFilterIDs = getFilterIds(4);
                        if (mMenuType == 52 || mClassificationInterSubType.equals("2")) {
                            mSortType = SystemConfig.SORT_BY_VALUE_TV_SHOW;
                            resultCode = mVideoStationAPI.getTVshowList(videoData, Integer.toString(mMenuType - 50), mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                                    currentPage, 50, mediaFilterIDs, actorFilterIDs, ratingFilterIDs, classificationFilterIDs, mCancelController);
                        } else if (mMenuType == 100) {
                            if (mTVshowEntry != null)
                                resultCode = mVideoStationAPI.getClassificationVideoList(videoData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                                        mSortType, SystemConfig.SORT_DIRECTION_VALUE, currentPage, 50,
                                        "", "", "", "", mSeason, mCancelController);
                        } else {
                            mSortType = SystemConfig.SORT_BY_VALUE_OTHER_CLASSIFICATION;
                            if (mMenuType == 51 || mClassificationInterSubType.equals("1")) {
                                mSortType = SystemConfig.SORT_BY_VALUE_MOVIE;
                            }
                            resultCode = mVideoStationAPI.getClassificationVideoList(videoData, "", Integer.toString(mMenuType - 50),
                                    mSortType, SystemConfig.SORT_DIRECTION_VALUE, currentPage, 50, mediaFilterIDs, actorFilterIDs, ratingFilterIDs,
                                    classificationFilterIDs, null, mCancelController);
                        }
                    }
                }
            } else if (mMenuType == 4 || mMenuType == 5) {
                // Collections and smart collections use the same calls, the search version only in
                // search mode.
                if (!isSearchMode) {
                    resultCode = mVideoStationAPI.getCollectionFileList(videoData, mCollectionId, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            currentPage, 50, currentServer.isTVRemoteServer(), mCancelController);
                } else {
                    resultCode = mVideoStationAPI.getSearchCollectionFileList(videoData, mCollectionId, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            currentPage, 50, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(), mCancelController);
                }
            } else if (mMenuType == 6) {
                DebugLog.log("[QNAP]---get RECENTLY_IMPORT_MODE");
                if (!isSearchMode) {
                    resultCode = mVideoStationAPI.getRecentImportFileList(videoData, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            SystemConfig.FROM_FOLDER, currentPage, 50, currentServer.isTVRemoteServer(), mCancelController);
                } else {
                    resultCode = mVideoStationAPI.getSearchRecentImportFileList(videoData, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            SystemConfig.FROM_FOLDER, currentPage, 50, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(), mCancelController);
                }
            } else if (mMenuType == 7) {
                DebugLog.log("[QNAP]---get RECENTLY_TAKEN_MODE");
                if (!isSearchMode) {
                    resultCode = mVideoStationAPI.getRecentVideosTakenFileList(videoData, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            currentPage, 50, currentServer.isTVRemoteServer(), mCancelController);
                } else {
                    resultCode = mVideoStationAPI.getSearchRecentVideosTakenFileList(videoData, mSortType, SystemConfig.SORT_DIRECTION_VALUE,
                            currentPage, 50, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(), mCancelController);
                }
            }
            ScannedFlag = true;
            // Only a successful call replaces the page lists with the server's data and checks the
            // thumbnails.
            if (resultCode == 0) {
                mCurrentTVshowList = videoData.getTVshowlist();
                mCurrentGetVideoList = videoData.getAllVideoFileList();
                checkThumbnailStatus();
            }

            // A fresh load empties the accumulated lists and the view before the first page is
            // added.
            if (newData) {
                mAllVideoList.clear();
                mAllTVshowList.clear();
                mVideoGridListView.clearList();
            }
            if (mCurrentGetVideoList.size() > 0 || mCurrentTVshowList.size() > 0) {
                mAllVideoList.addAll(mCurrentGetVideoList);
                mAllTVshowList.addAll(mCurrentTVshowList);
                // Totals are taken only from the first page and drive paging and the count label.
                if (currentPage == 1) {
                    videoCount = videoData.getVideoCount();
                    tvshowCount = videoData.getTvShowCount();
                }
                if (isAdvSearchMode) {
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        VideoEntry videoEntry = mAllVideoList.get(i);
                        // Only the newest page goes into the view: an index passes when it is
                        // above all minus page minus 1, so with 100 loaded and a page of 50 the
                        // indexes 50 to 99 are added; on the first page both sizes match and all
                        // are added.
                        if (mAllVideoList.size() == mCurrentGetVideoList.size() ||
                                (i > (mAllVideoList.size() - mCurrentGetVideoList.size() - 1))) {
                            mVideoGridListView.addItem(videoEntry.getPictureTitle(), videoEntry.isSelect(), videoEntry, mDisplayConfig);
                        }
                    }
                } else if ((mMenuType == 52 || mClassificationInterSubType.equals("2"))) {
                    for (int i = 0; i < mAllTVshowList.size(); i++) {
                        TVshowEntry tvshowEntry = mAllTVshowList.get(i);
                        if (mAllTVshowList.size() == mCurrentTVshowList.size() ||
                                (i > (mAllTVshowList.size() - mCurrentTVshowList.size() - 1))) {
                            mVideoGridListView.addItem(tvshowEntry.getTvName(), tvshowEntry.isSelect(), tvshowEntry, mDisplayConfig);
                        }
                    }
                } else {
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        VideoEntry videoEntry = mAllVideoList.get(i);
                        if (mAllVideoList.size() == mCurrentGetVideoList.size() ||
                                (i > (mAllVideoList.size() - mCurrentGetVideoList.size() - 1))) {
                            mVideoGridListView.addItem(videoEntry.getPictureTitle(), videoEntry.isSelect(), videoEntry, mDisplayConfig);
                        }
                    }
                }
            }
            DebugLog.log("[QNAP]---All videoCount size:" + videoCount);
            // Fresh loads report to DataHandler and appended pages to DataLoadMoreHandler.
            if (newData) {
                handler.sendEmptyMessage(0);
            } else {
                handlerUpdateMoreData.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Joins the ids of one filter kind with ";" in the map's key order; for example ids 3 and 7
     * give "3;7", and a null or empty map or an unknown filterType gives "".
     */
    private String getFilterIds(int filterType) {
        String filterIds = "";
        int filterDataCount = 0;

        switch (filterType) {
            case 4:
                Map<Integer, VSFilterEntry> classList = mFilterCallbacks.getFilterDataList(4);
                if (classList != null && classList.size() != 0) {
                    for (Integer key : classList.keySet()) {
                        if (filterDataCount == 0)
                            filterIds += classList.get(key).getId();
                        else
                            filterIds += ";" + classList.get(key).getId();
                        filterDataCount += 1;
                    }
                }
                break;
            case 2:
                Map<Integer, VSFilterEntry> actorList = mFilterCallbacks.getFilterDataList(2);
                if (actorList != null && actorList.size() != 0) {
                    for (Integer key : actorList.keySet()) {
                        if (filterDataCount == 0)
                            filterIds += actorList.get(key).getId();
                        else
                            filterIds += ";" + actorList.get(key).getId();
                        filterDataCount += 1;
                    }
                }
                break;
            case 3:
                Map<Integer, VSFilterEntry> ratingList = mFilterCallbacks.getFilterDataList(3);
                if (ratingList != null && ratingList.size() != 0) {
                    for (Integer key : ratingList.keySet()) {
                        if (filterDataCount == 0)
                            filterIds += ratingList.get(key).getId();
                        else
                            filterIds += ";" + ratingList.get(key).getId();
                        filterDataCount += 1;
                    }
                }
                break;
            case 1:
                Map<Integer, VSFilterEntry> mediaList = mFilterCallbacks.getFilterDataList(1);
                if (mediaList != null && mediaList.size() != 0) {
                    for (Integer key : mediaList.keySet()) {
                        if (filterDataCount == 0)
                            filterIds += mediaList.get(key).getId();
                        else
                            filterIds += ";" + mediaList.get(key).getId();
                        filterDataCount += 1;
                    }
                }
                break;
        }

        return filterIds;
    }

    /**
     * Creates both adapters over the current page, restores the list or grid mode from
     * NOW_DISPLAY_MODE (1 for list), and builds the count text; nothing happens when the fragment
     * is not added.
     */
    private void showVideos() {
        DebugLog.log("[QNAP]---showVideos()");
        if (this.isAdded()) {
            updateGridWidthAndHeight(getResources().getConfiguration().orientation);
            mGridVideoAdapter = new VideoGridAdapter(mActivity, R.layout.videos_sub, mCurrentGetVideoList, mSession);
            DebugLog.log("[QNAP]---showVideos mode mGridWidth:" + mGridWidth);
            DebugLog.log("[QNAP]---showVideos mode mGridHeight:" + mGridHeight);
            mGridVideoAdapter.setGridWidth(mGridWidth);
            mGridVideoAdapter.setGridHeight(mGridHeight);
            mGridVideoAdapter.setActionModeHandler(mChangeActionModeHandler);
            mGridVideoAdapter.setOnVideoItemClickListener(new BaseFragment.MyVideoMenuItemClickListener());

            mListVideoAdapter = new VideoListAdapter(mActivity, R.layout.videos_list_sub, mCurrentGetVideoList, mSession);
            mListVideoAdapter.setActionModeHandler(mChangeActionModeHandler);
            mListVideoAdapter.setOnVideoItemClickListener(new BaseFragment.MyVideoMenuItemClickListener());
            if (CommonResource.NOW_DISPLAY_MODE == 1) {
                currentViewMode = ViewMode.LISTVIEW;
            } else {
                currentViewMode = ViewMode.GRIDVIEW;
            }
            switchViewMode(currentViewMode, true);

            if (isAdded()) {
                int visibleCount = 0;
                String numberofVideosvalue = "";

                if (isAdvSearchMode)
                    visibleCount = mAllVideoList.size();
                else if (mMenuType == 52 || mClassificationInterSubType.equals("2"))
                    visibleCount = mAllTVshowList.size();
                else
                    visibleCount = mAllVideoList.size();


                // The singular string is used when exactly one item is shown, e.g. "1/1" followed
                // by the video string.
                if (isAdvSearchMode) {
                    if (videoCount > 0) {
                        String tmpString = getString(R.string.str_videos);
                        if (visibleCount == 1)
                            tmpString = getString(R.string.str_video);

                        numberofVideosvalue = String.valueOf(visibleCount) + "/" + String.valueOf(videoCount) + " " + tmpString;
                    }
                } else if (mMenuType == 52 || mClassificationInterSubType.equals("2")) {
                    if (tvshowCount > 0) {
                        String tmpString = getString(R.string.str_curr_sum_tv_shows);
                        if (visibleCount == 1)
                            tmpString = getString(R.string.str_curr_sum_tv_show);
                        numberofVideosvalue = String.format(tmpString, visibleCount, tvshowCount);
                    }
                } else {
                    if (videoCount > 0) {
                        String tmpString = getString(R.string.str_videos);
                        if (visibleCount == 1)
                            tmpString = getString(R.string.str_video);

                        numberofVideosvalue = String.valueOf(visibleCount) + "/" + String.valueOf(videoCount) + " " + tmpString;
                    }
                }

                if (numberofFiles != null) {
                    numberofFiles.setVisibility(View.GONE);
                    numberofFiles.setText(numberofVideosvalue);
                }
            }
        }

    }

    /**
     * Remembers the first visible position, and when the last row is visible while fewer videos
     * are loaded than videoCount it sets loadingMore once and hides the count label until the next
     * page arrives.
     */
    private class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener {
        public ImageLoaderViewOnScrollEvent() {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Constants.GRID_FIRST_VISIBLE_ITEM_POSITION = firstVisibleItem;
            if (mAllVideoList.size() < videoCount && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (loadingMore)
                    return;
                loadingMore = true;
                DebugLog.log("[QNAP]---onScroll call footerRefreshing");
                if (numberofFiles != null)
                    numberofFiles.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Updates the direction icon (0 ascending) and reloads from page 1 with the loading indicator;
     * the reload reads the sort key and direction from SystemConfig.
     */
    class OnGridModeSortItemListener implements OnSortItemListener {
        @Override
        public void invokeSort(int sortType, int order) {
            if (order == 0)
                mSortDirectionImage.setImageResource(R.drawable.ic_sorting_ascending_selected);
            else
                mSortDirectionImage.setImageResource(R.drawable.ic_sorting_descending_selected);
            refresh(true);
        }
    }

    /**
     * Acts on mCurrentDetailItem, set by the info button; the two play items queue the whole list
     * from mSelectItemPosition, the rest use a one-video list.
     */
    private class OnGridModePopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ArrayList<VideoEntry> menuItemList = new ArrayList<>();

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            DebugLog.log("[QNAP]---onMenuItemClick()");
            this.menuItemList.clear();
            this.menuItemList.add(mCurrentDetailItem);
            String operationFolder = mCurrentDetailItem.getPrefix();
            DebugLog.log("[QNAP]---VideoGridListFragment onMenuItemClick() prefix:" + operationFolder);
            switch (item.getItemId()) {
                case R.id.play_with_quality:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 1);
                    return true;
                case R.id.play_with_other_app:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                    return true;
                case R.id.download_item:
                    checkPermission(menuItemList);
                    return true;
                case R.id.delete_item:
                    // Same authority rules as the detail screen: collection edit rights in mode 4,
                    // no check in modes 1 and 2, a writable folder otherwise.
                    if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                        if (!checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true))
                            return true;
                    } else if (CommonResource.CURRENT_OPERACTION_MODE != 1
                            && CommonResource.CURRENT_OPERACTION_MODE != 2
                            && !checkWritableFolderAuthority(operationFolder, true)) {
                        return true;
                    }
                    mDeleteItemListener = new OnGridModeDeleteItemListener();
                    if (mCollectionId != null && mCollectionId.length() > 0) {
                        if (mCollectionId.equals("-2") || mCollectionId.equals("-3"))
                            deleteVideoToTrashCan(menuItemList, VideoGridListFragment.this, mDeleteItemListener);
                        else
                            removeVideoFromCollection(mCollectionId, menuItemList, VideoGridListFragment.this, mDeleteItemListener);
                    } else {
                        deleteVideoToTrashCan(menuItemList, VideoGridListFragment.this, mDeleteItemListener);
                    }
                    return true;
                case R.id.copy_to_collection:
                    copyToCollection(menuItemList);
                    return true;
                case R.id.share_link:
                    addToSharingLinks(menuItemList);
                    return true;
                case R.id.add_to_transcode:
                    if (mUserIsAdmin) {// admin
                        if (!checkWritableFolderAuthority(operationFolder, true)) {
                            return true;
                        }
                        addToTranscode(menuItemList);
                    } else {// other users
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Confirms deleting only the videos left in mSelectedVideoList after the unwritable ones were
     * removed; the dialog cannot be dismissed by back or by touching outside it.
     */
    public void showPartialDeleteConfirmDialog() {
        new AlertDialog.Builder(this.getActivity(), (QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0))
                .setMessage(R.string.str_user_may_have_no_authority_on_this_actions)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mDeleteItemListener = new OnGridModeDeleteItemListener();
                                if (mCollectionId != null && mCollectionId.length() > 0) {
                                    if (mCollectionId.equals("-2") || mCollectionId.equals("-3")) {
                                        deleteVideoToTrashCan(mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                                    } else {
                                        removeVideoFromCollection(mCollectionId, mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                                    }
                                } else
                                    deleteVideoToTrashCan(mSelectedVideoList, VideoGridListFragment.this, mDeleteItemListener);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Grid cell binding on top of QBU_GraphViewHolder: the quality icon shows only for videos
     * without posters, and TV shows and media type 2 videos get two-line titles with the duration
     * hidden.
     */
    public static class VideoGridHolder extends QBU_GraphViewHolder {
        private ImageView mItemHDIcon = null;
        private TextView mDuration = null;

        public VideoGridHolder(View itemView) {
            super(itemView);
            mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
            mItemHDIcon = itemView.findViewById(R.id.imgHdIcon);
            mDuration = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
        }

        @Override
        public void extraDataBind(Object object) {
            if (mItemHDIcon!=null) {
                if (object instanceof TVshowEntry) {
                    mItemHDIcon.setVisibility(View.GONE);
                } else {
                    // Videos bound without posters show the grid-size quality icon chosen by
                    // Utils.getQualityImage.
                    if (!IS_SHOW_POSTER) {
                        mItemHDIcon.setVisibility(View.VISIBLE);
                        mItemHDIcon.setImageResource(Utils.getQualityImage((VideoEntry) object, false));
                    } else {
                        mItemHDIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (object instanceof TVshowEntry) {
                if(mDuration!=null) {
                    mDuration.setVisibility(View.GONE);
                }

                if (mTittle != null) {
                    mTittle.setSingleLine(false);
                    mTittle.setMaxLines(2);
                }
            } else if (object instanceof VideoEntry) {
                if (mTittle != null) {
                    mTittle.setText(((VideoEntry)object).getPictureTitle());
                }
                if (((VideoEntry) object).getMediaType() == 2) {
                    if(mDuration!=null) {
                        mDuration.setVisibility(View.GONE);
                    }

                    if (mTittle != null) {
                        mTittle.setSingleLine(false);
                        mTittle.setMaxLines(2);
                    }

                }
            }
        }
    }

    /**
     * List row binding: TV shows show rating and genre, while media type 2 videos show either the
     * color label and stars or duration, size and date.
     */
    public static class VideoListHolder extends QBU_GraphViewHolder {
        private ImageView mItemHDIcon = null;
        private TextView mExtraInfo = null;
        private TextView mExtraInfo2 = null;
        private LinearLayout mExtraInfo3 = null;
        private TextView mExtraColor = null;
        private ImageView mExtraRating = null;
        private TextView mExtraInfo4 = null;

        public VideoListHolder(View itemView) {
            super(itemView);
            mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
            mItemHDIcon = itemView.findViewById(R.id.imgHdIcon);
            mExtraInfo = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
            mExtraInfo2 = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info2);
            mExtraInfo3 = (LinearLayout) itemView.findViewById(R.id.qbu_base_item_media_extra_info3);
            mExtraColor = (TextView) itemView.findViewById(R.id.extra_color);
            mExtraRating = (ImageView) itemView.findViewById(R.id.extra_rating_star);
            mExtraInfo4 = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info4);
        }

        @Override
        public void extraDataBind(Object object) {
            // TV shows always hide the quality icon; videos show it only without posters; the
            // second info line is visible for both.
            if (object instanceof TVshowEntry) {
                mItemHDIcon.setVisibility(View.GONE);
                mExtraInfo2.setVisibility(View.VISIBLE);
            } else {
                if (!IS_SHOW_POSTER) {
                    mItemHDIcon.setVisibility(View.VISIBLE);
                    mItemHDIcon.setImageResource(Utils.getQualityImage((VideoEntry) object, true));
                } else {
                    mItemHDIcon.setVisibility(View.GONE);
                }
                mExtraInfo2.setVisibility(View.VISIBLE);
            }
            if (object instanceof TVshowEntry) {
                TVshowEntry entry = (TVshowEntry)object;
                String tv_show_rating = entry.getRating();
                String tv_show_genre = entry.getGenre();
                // A missing rating shows as "0/10"; rating, genre and outline are filled only when
                // the show has an IMDb id, and blanked otherwise.
                if (tv_show_rating == null || tv_show_rating.equals(""))
                    tv_show_rating = "0";

                if (entry.getImdbId() == null || entry.getImdbId().isEmpty()) {
                    mExtraInfo.setText("");
                    mExtraInfo2.setText("");
                } else {

                    mExtraInfo.setText(tv_show_rating + "/10");
                    mExtraInfo2.setText(tv_show_genre);

                    if (mExtraInfo4 != null) {
                        mExtraInfo4.setVisibility(View.VISIBLE);
                        mExtraInfo4.setText(entry.getOutline());
                    }
                }
            } else if (object instanceof VideoEntry) {
                VideoEntry videoEntry = (VideoEntry)object;
                if (videoEntry.getMediaType() == 2) {
                    mTittle.setText(videoEntry.getPictureTitle());
                    if (mExtraInfo3 != null) {
                        mExtraInfo3.setVisibility(View.VISIBLE);
                    }

                    // When the sort value for the current mode (movie, other classification, or
                    // system and collection modes) is 5 or 6, the row shows the color label and
                    // rating stars instead of duration, size and date, and binding stops there.
                    if ((CommonResource.CURRENT_OPERACTION_MODE == 51)) {
                        if (SystemConfig.SORT_BY_VALUE_MOVIE == 6 || SystemConfig.SORT_BY_VALUE_MOVIE == 5) {
                            setColorRating(videoEntry, mExtraColor, mExtraRating);
                            return;
                        }
                    } else if (CommonResource.CURRENT_OPERACTION_MODE >= 50 && CommonResource.CURRENT_OPERACTION_MODE < 100) {
                        if (SystemConfig.SORT_BY_VALUE_OTHER_CLASSIFICATION == 6 || SystemConfig.SORT_BY_VALUE_OTHER_CLASSIFICATION == 5) {
                            setColorRating(videoEntry, mExtraColor, mExtraRating);
                            return;
                        }
                    } else {
                        if (((CommonResource.CURRENT_OPERACTION_MODE >= 0 && CommonResource.CURRENT_OPERACTION_MODE <= 3)
                                || CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)) {
                            if (SystemConfig.SORT_BY_VALUE == 6 || SystemConfig.SORT_BY_VALUE == 5) {
                                setColorRating(videoEntry, mExtraColor, mExtraRating);
                                return;
                            }
                        }
                    }
                    if (mExtraInfo != null)
                        mExtraInfo.setVisibility(View.VISIBLE);
                    if (mExtraInfo3 != null)
                        mExtraInfo3.setVisibility(View.GONE);

                    String fileSizeValue = Utils.readableFileSize(BaseFragment.mStaticActivity, videoEntry.getFileSize());
                    // Remote dates made only of digits are converted with Utils.convertTimeToDate;
                    // local files and dates containing "-" are shown as they are.
                    String mTime = videoEntry.getYearMonthDay();
                    if (!videoEntry.isLocalFile()) {
                        if (mTime != null && !mTime.isEmpty() && !mTime.contains("-"))
                            mTime = Utils.convertTimeToDate(Long.valueOf(videoEntry.getYearMonthDay()));
                    }
                    int durationInt = 0;
                    // An empty duration counts as 0 before formatting.
                    if (!videoEntry.getDuration().equals("")) {
                        durationInt = Integer.parseInt(videoEntry.getDuration());
                    }
                    String duration = Utils.convertDuration(durationInt);

                    mExtraInfo.setText(duration + " | " + fileSizeValue);
                    if (mExtraInfo2 != null)
                        mExtraInfo2.setText(mTime);

                }
            }
        }

        /**
         * Hides the duration and date lines, shows the label row, colors it from the video's color
         * level and picks the star image from the rating in steps of 20, e.g. 60 picks
         * icon_info_rating_3; other rating values leave the image unchanged.
         */
        private void setColorRating(VideoEntry videoEntry, TextView mExtraColor, ImageView mExtraRating) {
            if (mExtraInfo != null)
                mExtraInfo.setVisibility(View.GONE);
            if (mExtraInfo2 != null)
                mExtraInfo2.setVisibility(View.GONE);
            if (mExtraInfo3 != null)
                mExtraInfo3.setVisibility(View.VISIBLE);

            if (videoEntry == null || mExtraColor == null || mExtraRating == null)
                return;
            mExtraColor.setBackgroundResource(CommonResource.convertLabelToColor(null, Integer.toString(videoEntry.getColorLevel())));

            switch (videoEntry.getRating()) {
                case 0:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_0);
                    break;
                case 20:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_1);
                    break;
                case 40:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_2);
                    break;
                case 60:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_3);
                    break;
                case 80:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_4);
                    break;
                case 100:
                    mExtraRating.setImageResource(R.drawable.icon_info_rating_5);
                    break;
            }
        }
    }
}
