/*
 * Shows a server's videos in a grid grouped under sticky date headers, fetching them 50 at a time
 * on background threads and handing results to UI-thread handlers. startLoadData chains each
 * LoadFile run after the previous loader thread. LoadFile fetches one page and, on a fresh
 * unfiltered load, the timeline dates behind the date filter; DataHandler then builds the adapter,
 * or DataLoadMoreHandler appends the page. Multi-selection runs through ActionBarCallBack and
 * ActionModeHandler, which keep a selected-item count, while single-item actions come from the
 * options menu, the popup menu and detailClickAction. Delete, transcode and download check
 * permissions or write authority first, and a download on Android 11+ may wait for a folder
 * chooser whose result comes back in onActivityResult. currentPage, byMonth, isChangeDateFilter,
 * AllDataList and mAllVideoList are shared between the loader threads and the UI callbacks.
 */
package com.zendavel.qvideo.fragment.timelineview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.VideoTimelineEntry;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.itemcontrol.DateFilterChoice;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDateFilterListener;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.WeakHandler;
import com.zendavel.qvideo.widget.PullToRefreshView;
import com.lanmetro.base.ui.widget.listener.QBU_OnItemSingleClickListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Of the four sticky-header callbacks implemented here, only the next-page one does any work: it
 * starts a footer refresh, which loads the next page.
 */
public class TimelineViewFragment extends BaseFragment implements StickyGridHeadersGridView.OnHeaderClickListener
        , StickyGridHeadersGridView.OnHeaderLongClickListener
        , StickyGridHeadersGridView.OnHeaderGetNextPageListener
        , StickyGridHeadersGridView.OnHeaderImageloaderListener {

    private int mActivatedPosition = -1;
    /**
     * Bundle key read in onViewCreated to restore mFirstVisible from a saved instance state.
     */
    private static final String KEY_LIST_POSITION = "key_list_position";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private StickyGridHeadersGridView mGridView = null;

    private QBW_CommandResultController mCommandResultController = null;

    /**
     * Total number of videos the server reports for the current query. It is -1 before any load,
     * reset to 0 on a fresh load and set from page 1's count; onHeaderNextPageClick compares the
     * loaded list size against it to decide whether more pages remain.
     */
    private int videoCount = -1;
    /**
     * Number of the last page requested, counting from 1. LoadFile increments it before fetching,
     * so 0 means no page yet, and refresh resets it to 0 so the next load starts again at page 1.
     */
    private int currentPage = 0;
    /**
     * Receive buffer that the API calls fill. It is reused and cleared at the start of every
     * LoadFile run, so it holds only the latest page and date list. The adapter and
     * DateFilterChoice are given this same object.
     */
    private XMLVideoListData AllDataList = null;
    private StickyGridHeadersItemSimpleArrayAdapter<String> mStickyGridHeaderDataAdapter = null;

    /**
     * Full date list from the last fresh unfiltered load. It is kept while a month filter is
     * active so that a month can be picked out of it, and so the full list can be put back when
     * the filter is cleared.
     */
    private ArrayList<VideoTimelineEntry> mTimelineItemDate = new ArrayList<>();
    /**
     * Holds the date entries that match byMonth while a month filter is active; LoadFile installs
     * it into AllDataList in place of the full list.
     */
    private ArrayList<VideoTimelineEntry> mDateFilterList = new ArrayList<>();
    private DateFilterChoice mDateFilterChoice;

    /**
     * First visible grid position restored from the saved state under KEY_LIST_POSITION.
     */
    private int mFirstVisible;

    public TimelineViewFragment() {
        isSearchMode = false;
    }

    /**
     * A fragment is in search mode unless the search type is 0 and the keyword is empty. For
     * example, (type 0, "") gives browse mode, while (type 0, "cat") or (type 3, "") give search
     * mode. A null keyword throws a NullPointerException at equals.
     */
    public TimelineViewFragment(int selectMENUType, int selectSearchType, String keywords) {
        mMenuType = selectMENUType;
        mSearchType = selectSearchType;
        mSearchKeyword = keywords;
        // The isSearchMode initializer further down runs before this constructor body, so the
        // value set here is the one that stays.
        if (mSearchType == 0 && mSearchKeyword.equals("")) {
            isSearchMode = false;
        } else {
            isSearchMode = true;
        }
    }

    /**
     * Cancels the file-list requests made in getCurrentTimelineFileList; onDetach cancels it.
     */
    private QtsHttpCancelController mQtsHttpCancelController = new QtsHttpCancelController();
    /**
     * Passed to DateFilterChoice for its date-list request, so that onDetach can cancel that
     * request separately from the file-list ones.
     */
    private QtsHttpCancelController mQtsHttpCancelController2 = new QtsHttpCancelController();
    /**
     * Copied from CommonResource.CURRENT_COLLECTION_ID in onAttach. An empty value gives the plain
     * timeline menu. The values "-2" and "-3" are handled like no collection when deleting: the
     * item goes to the trash can instead of being removed from a collection.
     */
    private String mCollectionId = "";
    /**
     * Year-month string chosen in the date filter and compared with
     * VideoTimelineEntry.getYearMonth(). Empty means no month is selected. It is also sent with
     * every timeline file-list request.
     */
    private String byMonth = "";
    /**
     * Picks the menu resource and the API call. The default constructor leaves it at -1, and then
     * getCurrentTimelineFileList makes no request and returns -1.
     */
    private int mMenuType = -1;
    /**
     * Folder policy read on each file-list fetch and handed to DateFilterChoice.
     */
    private int homePolicy = -1;
    /**
     * Makes sure showDateFilterMode(true) runs only once, even though every fresh unfiltered load
     * posts a request to show the filter.
     */
    private boolean isShowDateFilterMode = false;
    /**
     * Set to true when the user picks a month. While it is true, fresh loads do not fetch the date
     * list again and instead filter mTimelineItemDate by byMonth. onActivityCreated resets it when
     * arguments are present.
     */
    private boolean isChangeDateFilter = false;
    private OnTimelineDateFilterListener mTimelineDateFilterListener = new OnTimelineDateFilterListener();
    /**
     * Set in onDetach so that a show-filter runnable still queued from the loader thread does not
     * bring the date filter back after the fragment has left.
     */
    private boolean isExitTimelineThread = false;

    /**
     * Videos waiting for the download-folder permission; onActivityResult downloads them once the
     * right folder is granted.
     */
    private ArrayList<VideoEntry> downloadItemList = null;

    @Override
    public String getActionBarTitleString() {
        // Returns no title string; the action bar title is left to the base class.
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_timelineview;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        DebugLog.log("[QNAP]---TimelineFragment doOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.viewMode:
                mCallbacks.onCreateViewModeDialog();
                return true;
            case R.id.search:
                // When search is opened inside a collection, the global flag is set first so that
                // the search runs in collection scope.
                if (CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM) {
                    CommonResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = true;
                }
                mCallbacks.onSearch(0);
                return true;
            case R.id.refresh:
                refresh(true);
                return true;
            case R.id.multiple_select:
                if (mActionMode == null) {
                    mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                }
                return true;
            case R.id.upload:
                // Authority depends on the operation mode. Mode 4 needs writable authority
                // (reported asynchronously) and also item edit authority. Modes 1 and 2 upload
                // without any check. Every other mode needs writable authority only.
                if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                    // checkWritableAuthority reports its result through this handler, with a
                    // Boolean in msg.obj. The cast unboxes it, so a null obj would throw.
                    checkWritableAuthority(true, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if((boolean) msg.obj) {
                                if (checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)) {
                                    mCallbacks.uploadVideoItem();
                                }
                            }
                        }
                    });
                } else {
                    if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                        checkWritableAuthority(true, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if ((boolean) msg.obj) {
                                    mCallbacks.uploadVideoItem();
                                }
                            }
                        });
                    } else {
                        mCallbacks.uploadVideoItem();
                    }
                }

                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        super.doPrepareOptionsMenu(menu);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.log("[QNAP]---TimelineFragment onCreateOptionsMenu");
        // Clearing first stops items from an earlier inflation piling up when the menu is rebuilt.
        menu.clear();
        // Set before the menu is built; hideMenuItems reads it to decide whether the date filter's
        // custom action-bar view may show.
        CommonResource.shouldDateFilterVisible = true;
        if (CommonResource.IN_ACTION_MODE == 0) {
            // An empty collection id gets the plain timeline menu. Otherwise menu types 6 and 7,
            // 4, and 5 each get their own menu, and any other type is left with an empty menu. A
            // null id falls into the else branch.
            if (mCollectionId != null && mCollectionId.length() == 0) {
                inflater.inflate(R.menu.action_menu_timeline, menu);
            } else {
                if (mMenuType == 6 || mMenuType == 7) {
                    inflater.inflate(R.menu.action_menu_timeline_recently, menu);
                } else if (mMenuType == 4) {
                    inflater.inflate(R.menu.action_menu_timeline_collection, menu);
                } else if (mMenuType == 5) {
                    //smart collection mode
                    inflater.inflate(R.menu.action_menu_timeline_smartcollection, menu);
                }
            }
        } else if (CommonResource.IN_ACTION_MODE == 1) {
            inflater.inflate(R.menu.search_menu, menu);
        }
        super.doCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean init(ViewGroup parentView) {
        mRootView = parentView;
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Does nothing until showVideos has created the adapter, because both the grid and the
        // adapter are needed to re-lay out.
        if (mGridView != null && mStickyGridHeaderDataAdapter != null) {
            int position = Constants.GRID_FIRST_VISIBLE_ITEM_POSITION;
            DebugLog.log("[QNAP]---onConfigurationChanged visiblePosition:" + position);
            int num;
            int orientation;

            updateGridWidthAndHeight(newConfig.orientation);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Integer division rounds the saved position down to the start of its row, and
                // then portrait steps back one row. For example, position 17 with 3 portrait
                // columns gives 17/3=5, 5*3=15, 15-3=12. Landscape steps forward one row instead:
                // with 5 columns, 17/5=3, 3*5=15, 15+5=20.
                position = Constants.GRID_FIRST_VISIBLE_ITEM_POSITION / Constants.GRID_ROW_NUMBER_PORTRAIT  * Constants.GRID_ROW_NUMBER_PORTRAIT - Constants.GRID_ROW_NUMBER_PORTRAIT;
                DebugLog.log("[QNAP]---TimelineViewFragment onConfigurationChanged() PORTRAIT position:" + position);
                mStickyGridHeaderDataAdapter.setGridWidth(mGridWidth);
                mStickyGridHeaderDataAdapter.setGridHeight(mGridHeight);
                mGridView.setNumColumns(Constants.GRID_ROW_NUMBER_PORTRAIT);
                mGridView.setSelection(position);
                mStickyGridHeaderDataAdapter.notifyDataSetChanged();
            } else {
                position = (Constants.GRID_FIRST_VISIBLE_ITEM_POSITION / Constants.GRID_ROW_NUMBER_LANDSCAPE  * Constants.GRID_ROW_NUMBER_LANDSCAPE) + Constants.GRID_ROW_NUMBER_LANDSCAPE;
                DebugLog.log("[QNAP]---TimelineViewFragment onConfigurationChanged() Landscape position:" + position);
                mStickyGridHeaderDataAdapter.setGridWidth(mGridWidth);
                mStickyGridHeaderDataAdapter.setGridHeight(mGridHeight);
                num = Constants.GRID_ROW_NUMBER_LANDSCAPE;
                // When the left panel is pinned it takes up width, so landscape shows one column
                // fewer than GRID_ROW_NUMBER_LANDSCAPE.
                orientation = (SystemConfig.PIN_THE_LEFT_PANEL == true) ? Constants.GRID_ROW_NUMBER_LANDSCAPE - 1 : num;
                mGridView.setNumColumns(orientation);
                mGridView.setSelection(position);
                mStickyGridHeaderDataAdapter.notifyDataSetChanged();
            }
            // The date-filter popup is resized for the new orientation along with the grid.
            mDateFilterChoice.updateWindowSize(newConfig.orientation);
        }
    }

    /**
     * Runs a detail-screen action on mCurrentDetailItem. Most actions receive a one-item list. The
     * item's prefix is used as the folder id for the write-authority checks.
     */
    public void detailClickAction(int action) {
        ArrayList<VideoEntry> dataList = new ArrayList<>();
        DebugLog.log("[QNAP]---TimelineViewFragment detailClickAction()");
        dataList.clear();
        dataList.add(mCurrentDetailItem);
        String collectionId = mCurrentDetailItem.getPrefix();
        DebugLog.log("[QNAP]---TimelineViewFragment detailClickAction() prefix:" + collectionId);
        switch (action) {
            case R.id.play_with_quality: {
                ArrayList<VideoEntry> playList = new ArrayList<>();
                playList.add(mCurrentDetailItem);

                // Quality playback streams only this one item with mode 1. Playing with another
                // app streams the whole loaded list from mSelectItemPosition with mode 2.
                startOnlineVideoStreaming(playList, 0, 1);
            }
            break;
            case R.id.play_with_other_app:
                startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                break;
            case R.id.delete_item: {
                // Uses the same authority scheme as upload, but the checks here are synchronous:
                // mode 4 needs item edit authority, modes 1 and 2 skip the check, and other modes
                // need a writable folder. A failed check returns without deleting.
                if(CommonResource.CURRENT_OPERACTION_MODE == 4){
                    if(!checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)){
                        return;
                    }
                }else if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                    if (!checkWritableFolderAuthority(collectionId, true)) {
                        return;
                    }
                }
                mDeleteItemListener = new OnTimelineModeDeleteItemListener();
                // Inside a real collection the video is only removed from that collection. With no
                // collection, or with "-2" or "-3", it goes to the trash can. In both cases the
                // listener refreshes the grid afterwards.
                if (mCollectionId != null && mCollectionId.length() > 0) {
                    if (!mCollectionId.equals("-2") && !mCollectionId.equals("-3")) {
                        removeVideoFromCollection(mCollectionId, dataList, this, mDeleteItemListener);
                    } else {
                        deleteVideoToTrashCan(dataList, this, mDeleteItemListener);
                    }
                } else {
                    deleteVideoToTrashCan(dataList, this, mDeleteItemListener);
                }
            }
            break;
            case R.id.add_to_playlist:
                // Adding to the playlist only shows the confirmation toast; nothing else happens
                // here.
                Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                break;
            case R.id.add_to_transcode: {
                // Transcoding needs an admin session and write access to the item's folder; a
                // non-admin gets the no-permission dialog.
                if (mUserIsAdmin) {
                    if (!checkWritableFolderAuthority(collectionId, true)) {
                        return;
                    }
                    addToTranscode(dataList);
                } else {
                    showNoPermissionDlg(R.string.str_collection_no_permission);
                }
            }
            break;
            case R.id.download_item: {
                // A download first goes through the permission chain in checkPermission before
                // doDownload runs.
                checkPermission(dataList);
            }
            break;
            case R.id.copy_to_collection: {
                copyToCollection(dataList);
            }
            break;
            case R.id.edit_info_menu:
                // Info editing is only offered when the host activity is
                // MainVideoActivityWithCommon, and only if mHasInfoEditAuthority is set.
                if (mActivity != null && mActivity instanceof MainVideoActivityWithCommon) {
                    if(mHasInfoEditAuthority){
                        ((MainVideoActivityWithCommon) mActivity).editDetailFileAction(mCurrentDetailItem, mHasInfoEditAuthority);
                    }else{
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                }
                break;
            case R.id.share_link: {
                addToSharingLinks(dataList);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called when a delete or collection removal finishes. It reloads from page 1 without calling
     * onDataStart.
     */
    class OnTimelineModeDeleteItemListener implements OnDeleteItemListener {

        @Override
        public void deleteItemResult() {
            refresh(false);
        }
    }

    /**
     * On Android 13 and later, the notification permission is requested and the download check
     * continues whatever the result. On older versions, the check continues only if storage
     * permission is granted. Exceptions are printed and swallowed, so a failure just means no
     * download starts.
     */
    private void checkPermission(ArrayList<VideoEntry> downloadList) {
        try {
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                CommonResource.checkPushNotifyPermission(mActivity, true, result -> {
                    checkDownloadFolderSafPermission(downloadList);
                });
            } else {
                checkStoragePermission(isGranted -> {
                    if (isGranted) {
                        checkDownloadFolderSafPermission(downloadList);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDownloadFolderSafPermission(ArrayList<VideoEntry> downloadList) {
        // On Android 11 and later the download folder is checked first. A result of -1 from
        // existsAndPermission stores the list and opens the folder chooser, whose answer arrives
        // in onActivityResult as request code 102. Any other result downloads straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String targetFolder = SystemConfig.getDownloadPath(getActivity());
            QCL_File checkFile = new QCL_File(getActivity(), targetFolder);
            int permission = checkFile.existsAndPermission();
            if (permission == -1) {
                updateDownloadList(downloadList);
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(this, targetFolder);
            } else {
                doDownload(downloadList);
            }
        } else{
            doDownload(downloadList);
        }
    }

    // keep the pending download items until the download folder permission is granted
    private void updateDownloadList(ArrayList<VideoEntry> downloadList) {
        try {
            // The pending list is replaced, not merged, so a second download request made before
            // permission is granted replaces the first one.
            if (downloadItemList == null) {
                downloadItemList = new ArrayList<>();
            } else {
                downloadItemList.clear();
            }
            downloadItemList.addAll(downloadList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDownload(ArrayList<VideoEntry> downloadList) {
        try {
            // Does nothing for a null or empty list, or when CommonResource.checkFile rejects the
            // list.
            if (downloadList != null && downloadList.size() != 0 && CommonResource.checkFile(mActivity, downloadList)) {
                mCallbacks.downloadVideoItem(downloadList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        DebugLog.log("[QNAP]---TimelineFragment hideMenuItems()");
        boolean showDateFilter = CommonResource.shouldDateFilterVisible;
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }

        if (hasTimelineMode) {
            // The custom-view toggle only applies after onViewCreated has set hasTimelineMode.
            ActionBar finalActionBar = mActivity.getSupportActionBar();
            if(visible && showDateFilter){
                finalActionBar.setDisplayShowCustomEnabled(true);
            } else {
                finalActionBar.setDisplayShowCustomEnabled(false);
            }
        }

        if (!isCanShowChromecastIcon()) {
            MenuItem item = menu.findItem(R.id.media_route_menu_item);
            if (item != null) {
                item.setVisible(false);
            }
        }

        // While a cast session is connected or connecting, the output-device picker is hidden.
        if (mCastManager.isConnected() || mCastManager.isConnecting()) {
            MenuItem item = menu.findItem(R.id.action_select_output_device);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[QNAP]---TimelineViewFragment onCreate()");
        // Without this the fragment's options-menu callbacks would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log("[QNAP]---TimelineViewFragment onAttach()");
        // The server record comes from the activity's "server" intent extra; the session and every
        // API request use it.
        Intent intent = activity.getIntent();
        if (intent != null)
            currentServer = (QCL_Server) intent.getParcelableExtra("server");

        // The controller survives re-attachment and is reset instead of being rebuilt.
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();

        // The host must implement FragmentCallback, otherwise attaching throws
        // IllegalStateException.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallback) activity;

        DebugLog.log("[QNAP]---onAttach() mMenuType:" + mMenuType);
        // The collection id is taken once, at attach time; later changes to the global do not
        // reach this instance.
        mCollectionId = CommonResource.CURRENT_COLLECTION_ID;
        DebugLog.log("[QNAP]---onAttach() mCollectionId:" + mCollectionId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---onViewCreated()");
        // set timeline mode visible flag true
        hasTimelineMode = true;
        progressLayout = (RelativeLayout) mRootView.findViewById(R.id.progLayout);
        nofileLayoutAll = (RelativeLayout) mRootView.findViewById(R.id.noFileLayoutAll);
        nofileLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // intercept touch events on the display area of the no file layout
            }
        });

        if (mCallbacks != null) {
            // Tells the host that loading has started before the first fetch is queued.
            mCallbacks.onDataStart();
        }

        if (progressLayout != null)
            progressLayout.setVisibility(View.INVISIBLE);

        mGridView = (StickyGridHeadersGridView) view.findViewById(R.id.asset_grid);
        pullToRefreshViewForGridView = (PullToRefreshView) mRootView.findViewById(R.id.layout_pull_to_refresh_view_for_gridview);
        // Pulling the header reloads from page 1. Pulling the footer loads the next page, and
        // onHeaderNextPageClick also triggers it by calling footerRefreshing.
        pullToRefreshViewForGridView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                refresh(false);
            }
        });
        pullToRefreshViewForGridView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                startLoadData(false);
            }
        });

        pullToRefreshViewForGridView.setFooterView(true);
        if (savedInstanceState != null) {
            mFirstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---onActivityCreated()");
        // The arguments carry the collection owner id and protection status used in the authority
        // checks. They also reset the month filter, so the fragment starts unfiltered.
        if (getArguments() != null) {
            mCurrentCollectionUsrID = getArguments().getInt("CollectionUsrId", 0);
            mCurrentCollectionProtection = getArguments().getInt("CollectionProtectionStatus", 0);
            DebugLog.log("[QNAP]---mCurrentCollectionUsrID:"+mCurrentCollectionUsrID);
            DebugLog.log("[QNAP]---mCurrentCollectionProtection:" + mCurrentCollectionProtection);
            byMonth = "";
            isChangeDateFilter = false;
        }

        setPopupMenuItemListener(new OnTimelineModePopupMenuItemClickListener());
        // First load; newData=true resets paging and fetches the date list.
        startLoadData(true);
    }

    /**
     * Loads run one after another: each new thread joins the previous one before running LoadFile,
     * so pages arrive in order and two runs never share currentPage or AllDataList at the same
     * time. If the thread is interrupted while waiting, as refresh and onDetach do, it exits
     * without loading.
     */
    private void startLoadData(boolean newData) {
        mStartTime = System.currentTimeMillis();
        // The old thread is captured before the field is replaced so that the new thread can wait
        // for it.
        final Thread previousThread = mProcessThread;
        mProcessThread = new Thread(() -> {
            if (previousThread != null) {
                try {
                    previousThread.join();
                } catch (InterruptedException e) {
                    return;
                }
            }
            new LoadFile(newData).run();
        });
        mProcessThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---TimelineViewFragment onResume()");
        if(mStickyGridHeaderDataAdapter != null) {
            mStickyGridHeaderDataAdapter.notifyDataSetChanged();
        }

        // clear the selection state of all items
        int size = mAllVideoList.size();
        int i;
        for (i = 0; i < size; i++) {
            mAllVideoList.get(i).setSelect(false);
        }
        // Finishing the mode runs onDestroyActionMode, which resets the count and schedules the
        // exit from selection mode.
        if(mActionMode!=null) {
            mActionMode.finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---onStop()");
    }

    @Override
    public void onDetach() {
        // Tear-down order: the exit flag is set first so that queued filter runnables do nothing.
        // Then the adapter and callbacks are dropped, the loader is interrupted, both HTTP cancel
        // controllers are triggered, and all queued handler messages are removed so that no late
        // result reaches the detached fragment.
        super.onDetach();
        DebugLog.log("[QNAP]---onDetach()");
        isExitTimelineThread = true;
        showDateFilterMode(false);
        if(mActionMode!=null) {
            mActionMode.finish();
        }

        mStickyGridHeaderDataAdapter = null;
        mCallbacks = null;
        if (mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }
        if (mQtsHttpCancelController != null) {
            mQtsHttpCancelController.setCancel();
        }
        if (mQtsHttpCancelController2 != null) {
            mQtsHttpCancelController2.setCancel();
        }
        mHandlerUI.removeCallbacksAndMessages(null);
        mHandlerUpdateMoreData.removeCallbacksAndMessages(null);
        mChangeActionModeHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---TimelineViewFragment onActivityResult() resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 only redraws on success. Code 5 means an upload finished and reloads with
        // the data-start indicator. Code 102 is the download-folder chooser started from
        // checkDownloadFolderSafPermission.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                mStickyGridHeaderDataAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 5) {
            DebugLog.log("[QNAP]---TimelineViewFragment onActivityResult() receive upload end");
            if (resultCode == Activity.RESULT_OK) {
                refresh(true);
            }
        } else if (requestCode == 102) {

            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri treeUri = data.getData();
                String choosePath = "";

                try {
                    // If the tree URI cannot be turned into a path, choosePath stays empty and
                    // then fails the target-folder test below.
                    choosePath = QCL_SAFFunc.getAbsolutePath(getContext(), treeUri, true);
                    choosePath = QBW_ChooseFolderWithPermission.formatDir(choosePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugLog.log("0512 choosePath :" + choosePath);
                // Only the exact folder that was asked for counts. Choosing any other folder shows
                // a toast naming the expected folder, and the pending download is not started.
                if (QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(choosePath)) {
                    // match the request folder permission, apply to config and pass the result
                    String message = getString(R.string.permission_need_access_permission, choosePath);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    // Saves the chosen folder as the download path and keeps its document
                    // permission, then runs the stored download list.
                    QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(getContext(), choosePath);
                    QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(getActivity(), requestCode, resultCode, data);
                    doDownload(downloadItemList);
                } else {
                    // did not grant the correct folder, show a toast for user.
                    String message = getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder());
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            } else {
                // A cancelled chooser, or one that returned no data, gets the same
                // folder-not-granted toast.
                DebugLog.log("[QNAP]---TimelineViewFragment onActivityResult() download folder permission was not granted, resultCode:" + resultCode);
                String message = getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder());
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads one page on the loader thread: a fresh load (newData=true) or the next page. Results
     * reach the UI through mHandlerUI or mHandlerUpdateMoreData.
     */
    private class LoadFile implements Runnable {
        public boolean newData;

        public LoadFile(boolean newData) {
            super();
            this.newData = newData;
        }

        public void run() {

            // The session is acquired on every run. Its admin flag decides later transcode and
            // delete permissions, and the adapter uses the session too.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
            mUserIsAdmin = mSession.isAdmin();
            DebugLog.log("[QNAP]---mUserIsAdmin:" +mUserIsAdmin);
            DebugLog.log("[QNAP]---timeline view mSession.getServerHost() = " + mSession.getServerHost());

            // The API object is built once and then reused by later loads.
            if (mVideoStationAPI == null)
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            DebugLog.log("[QNAP]---LoadFile run()");
            if (AllDataList == null) {
                AllDataList = new XMLVideoListData();
            } else {
                AllDataList.clear();
            }
            // Page arithmetic: a fresh load resets to 0, a negative value is clamped, and the
            // increment follows. A fresh load therefore asks for page 1, and loading more after
            // page 2 asks for page 3.
            if (newData) {
                currentPage = 0;
            }
            if(currentPage < 0) {
                currentPage = 0;
            }
            currentPage++;

            DebugLog.log("[QNAP]---timeline view currentPage = "+currentPage);

            // The file list is fetched first because the date list is only requested when this
            // page has videos.
            int apiStatusFileList = getCurrentTimelineFileList();
            int apiStatusTimeline = -1;
            if (newData) {
                // The date list is fetched only on a fresh, unfiltered load. A chosen month keeps
                // the previous dates so that the filter menu still lists every month.
                if(isChangeDateFilter == false) {
                    DebugLog.log("[QNAP]---LoadFile start to get timeline date date.");
                    if (AllDataList.getAllVideoFileList().size() != 0) {
                        apiStatusTimeline = getCurrentTimelineList();
                        if (apiStatusTimeline == 0) {
                            CommonResource.shouldDateFilterVisible = true;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The filter's popup listener is attached on every such load.
                                    // The filter itself is shown only once, and not after onDetach
                                    // has set the exit flag.
                                    showDateFilterModeListener(mDateFilterChoice.getDatePopupListener());
                                    if (isExitTimelineThread == false && isShowDateFilterMode == false) {
                                        isShowDateFilterMode = true;
                                        showDateFilterMode(true);
                                    }
                                }
                            });
                        }
                    }else{
                        // An empty result hides the date filter and removes its listener, and the
                        // menu flag stops hideMenuItems from showing it again.
                        CommonResource.shouldDateFilterVisible = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDateFilterModeListener(null);
                                showDateFilterMode(false);
                            }
                        });
                    }
                }
            }

            // Marks the scan as done whether or not the request succeeded.
            ScannedFlag = true;
            if (apiStatusFileList == 0) {
                // Only a successful fetch replaces mCurrentGetVideoList; on failure it is not
                // reassigned here.
                mCurrentGetVideoList = AllDataList.getAllVideoFileList();

                // Checks the new page's thumbnails; the handlers later call
                // showThumbnailIsNotReady.
                checkThumbnailStatus();

                DebugLog.log("[QNAP]---getCurrentTimelineFileList() mMenuType:" + mMenuType);
            }

            // Without a date filter, the fetched dates replace mTimelineItemDate. With a
            // month chosen, only the first entry whose year-month equals byMonth is kept, so the
            // filtered list holds at most one entry. An empty byMonth restores the full list.
            if(apiStatusTimeline == 0 || isChangeDateFilter) {
                if (isChangeDateFilter == false) {
                    mTimelineItemDate.clear();
                    for (VideoTimelineEntry entry : AllDataList.getAllTimelineList()) {
                        mTimelineItemDate.add(entry);
                    }
                } else {
                    if (byMonth.length() > 0) {
                        if(mDateFilterList.size() > 0) {
                            mDateFilterList.clear();
                        }
                        DebugLog.log("[QNAP]---LoadFile filter mTimelineItemDate.size():" + mTimelineItemDate.size());
                        for (int i = 0; i < mTimelineItemDate.size(); i++) {
                            if (mTimelineItemDate.get(i).getYearMonth().equals(byMonth)) {
                                mDateFilterList.add(mTimelineItemDate.get(i));
                                break;
                            }
                        }
                        DebugLog.log("[QNAP]---LoadFile filter date list:" + mDateFilterList.size());
                        AllDataList.setAllTimelineList(mDateFilterList);
                    } else {
                        AllDataList.setAllTimelineList(mTimelineItemDate);
                    }
                }
            }

            DebugLog.log("[QNAP]---LoadFile mCurrentGetVideoList count:" + mCurrentGetVideoList.size());
            DebugLog.log("[QNAP]---LoadFile mTimelineItemDate count:" + mTimelineItemDate.size());
            // These values are frozen into finals because the posted runnable runs later on the UI
            // thread while this thread may go on changing the fields. pageList is a new ArrayList
            // copy, so clearing AllDataList on the next run does not change what gets appended.
            final boolean clearList = newData;
            // A page is appended only when it has videos and a date list has been loaded; if
            // either is empty, the grid receives nothing from this run.
            final boolean appendPage = mCurrentGetVideoList.size() > 0 && mTimelineItemDate.size() > 0;
            final boolean firstPage = currentPage == 1;
            final int pageVideoCount = AllDataList.getVideoCount();
            final ArrayList<VideoEntry> pageList = new ArrayList<>(mCurrentGetVideoList);
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    if (clearList) {
                        mAllVideoList.clear();
                        videoCount = 0;
                    }
                    if (appendPage) {
                        mAllVideoList.addAll(pageList);
                        // Only page 1 sets videoCount, because later pages do not change the total
                        // used for paging.
                        if (firstPage) {
                            videoCount = pageVideoCount;
                        }
                    }
                }
            });
            DebugLog.log("[QNAP]---LoadFile videoCount:" + videoCount);

            // Both handlers are created in field initializers on the thread that builds the
            // fragment, so they share one message queue and the list update posted above runs
            // before this message is handled.
            if (newData) {
                mHandlerUI.sendEmptyMessage(0);
            } else {
                mHandlerUpdateMoreData.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Picks the request from the menu type, search mode and month filter, always asking for 50
     * items on currentPage, and returns the API status, where 0 means success. Menu types not
     * handled below make no request and return -1.
     */
    private int getCurrentTimelineFileList() {
        int status = -1;
        DebugLog.log("[QNAP]---TimelineViewFragment getCurrentTimelineFileList()");
        int collectionType = 0;
        String collectionId = mCollectionId;
        // The folder policy is refreshed on every fetch so that getCurrentTimelineList passes the
        // current value on.
        homePolicy = CommonResource.getCurrentFolderPolicyToSDK();
        String serverFWVer = currentServer.getFWversion();

        // Menu types 6 and 7 set the collection type to 2 and 7. The switch below sets
        // collectionId to "-2" or "-3" again whatever the firmware comparison gave, so those ids
        // are the ones sent.
        if (mMenuType == 6) {
            if (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", serverFWVer) < 0) {
                collectionId = "";
            } else {
                collectionId = "-2";
            }
            collectionType = 2;
        } else if (mMenuType == 7) {
            if (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", serverFWVer) < 0) {
                collectionId = "";
            } else {
                collectionId = "-3";
            }
            collectionType = 7;
        }
        // Menu types 0, 1 and 2 are passed as the system-collection type. Every other type leaves
        // type at -1 and is queried by collectionId instead.
        int type = -1;
        switch (mMenuType) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 6:
                collectionId = "-2";
                break;
            case 7:
                collectionId = "-3";
                break;
            default:
                break;
        }

        DebugLog.log("[QNAP]---getCurrentTimelineFileList() mMenuType:" + mMenuType);
        DebugLog.log("[QNAP]---getCurrentTimelineFileList() collectionId:" + collectionId);

        // In the non-collection menu types, type decides between the system-collection call and
        // the collection-id call. Search mode uses the search variants, which also send
        // mSearchType and mSearchKeyword.
        if (mMenuType == 0 ||
                mMenuType == 1 ||
                mMenuType == 2 ||
                mMenuType == 6 ||
                mMenuType == 7) {
            DebugLog.log("[QNAP]---getCurrentTimelineFileList not in collection mode");
            DebugLog.log("[QNAP]---getCurrentTimelineFileList is date byMonth:" + byMonth);
            if (!isSearchMode) {
                if (type != -1) {
                    status = mVideoStationAPI.getSystemCollectionTimelineFileList(AllDataList, type, byMonth, 1, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                } else {
                    // non collection mode
                    status = mVideoStationAPI.getCollectionTimelineFileList(AllDataList, collectionId, byMonth, 1, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                }
            } else {
                if (type != -1) {
                    status = mVideoStationAPI.getSearchSystemCollectionTimelineFileList(AllDataList, type, byMonth, 1, mSearchType, mSearchKeyword, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                } else {
                    // non collection mode
                    status = mVideoStationAPI.getSearchCollectionTimelineFileList(AllDataList, collectionId, byMonth, 1, mSearchType, mSearchKeyword, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                }
            }
        } else if(mMenuType == 4 || mMenuType == 5) {
            if(isChangeDateFilter == true) {
                DebugLog.log("[QNAP]---collection mode, getCurrentTimelineFileList is date filter byMonth:"+byMonth);
                if (!isSearchMode) {
                    // from collection mode
                    status = mVideoStationAPI.getCollectionTimelineFileList(AllDataList, collectionId, byMonth, 1,  currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                } else {
                    status = mVideoStationAPI.getSearchCollectionTimelineFileList(AllDataList, collectionId, byMonth, 1, mSearchType, mSearchKeyword, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                }
            }else{
                DebugLog.log("[QNAP]---collection mode, getCollectionFileList");
                if (!isSearchMode) {
                    // from collection mode
                    status = mVideoStationAPI.getCollectionFileList(AllDataList, collectionId, collectionType, 1, currentPage, 50, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                } else {
                    status = mVideoStationAPI.getSearchCollectionFileList(AllDataList, collectionId, collectionType, 1, currentPage, 50, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(), mQtsHttpCancelController);
                }
            }
        }
        return status;
    }

    /**
     * Builds a new DateFilterChoice on each fresh unfiltered load and connects it to
     * mTimelineDateFilterListener. It receives AllDataList, and LoadFile then reads the dates from
     * getAllTimelineList(). The returned status is 0 on success.
     */
    private int getCurrentTimelineList() {
        DebugLog.log("[QNAP]---TimelineViewFragment getCurrentTimelineList() homePolicy:" + homePolicy);
        int status = -1;

        DebugLog.log("[QNAP]---TimelineViewFragment getCurrentTimelineList() mSearchType:" + mSearchType);
        DebugLog.log("[QNAP]---TimelineViewFragment getCurrentTimelineList() mSearchKeyword:" + mSearchKeyword);

        mDateFilterChoice = new DateFilterChoice(mActivity, mVideoStationAPI, AllDataList, homePolicy, mQtsHttpCancelController2);
        mDateFilterChoice.setDateFilterListener(mTimelineDateFilterListener);
        DebugLog.log("[QNAP]---getCurrentTimelineFileList() mCollectionId:" + mCollectionId);
        status = mDateFilterChoice.getTimelineListFromNAS(isSearchMode, mCollectionId, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer());
        return status;
    }

    /**
     * In normal mode (mMode 0) a tap plays only the tapped video. In selection mode it flips that
     * item's flag and tells the adapter, which in turn updates the selected count.
     */
    class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View contentView, int position, long id) {
            VideoEntry dataItem = mAllVideoList.get(position);

            if (mMode == 0) {
                // play the clicked video
                DebugLog.log("[QNAP]---ContentOnItemClickListener onItemClick() position:" + position);
                ArrayList<VideoEntry> dataList = new ArrayList<>();
                dataList.add(mAllVideoList.get(position));
                startOnlineVideoStreaming(dataList, 0, 1);
            } else {
                DebugLog.log("[QNAP]---ContentOnItemClickListener select mode onItemClick() position:" + position);
                dataItem.setSelect(!dataItem.isSelect());
                mStickyGridHeaderDataAdapter.toggleSelection(position);
            }
        }
    }

    /**
     * A long press vibrates and starts selection mode, unless selection mode is already active.
     */
    class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View contentView, int position, long id) {

            if (mVibrator != null) {
                mVibrator.vibrate(mVibratorTime);
            }

            if (mActionMode == null) {
                mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());

            }

            return false;
        }
    }

    /**
     * Drives multi-select. Creating the mode switches taps to selection, each action rebuilds the
     * selection from the item flags, and destroying the mode schedules the return to normal mode.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DebugLog.log("[QNAP]---onCreateActionMode()");
            // Returning false when there is no adapter or nothing loaded cancels the action mode,
            // so an empty grid cannot enter selection mode.
            if(mStickyGridHeaderDataAdapter != null && mAllVideoList.size() != 0) {
                mMode = 1;
                mStickyGridHeaderDataAdapter.setActionMode(1);
                mStickyGridHeaderDataAdapter.notifyDataSetChanged();

                MenuInflater inflater = mode.getMenuInflater();

                // Operation mode 5 gets its own selection menu; every other mode uses the general
                // one.
                if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                    inflater.inflate(R.menu.multi_select_mode_smartcollectioncontent, menu);
                } else {
                    inflater.inflate(R.menu.multi_select_mode, menu);
                }

                // Transcode is hidden for a remote connection, and also when the station info
                // reports a transcode server other than "0".
                if(currentServer.isTVRemoteServer()) {//remote connect
                    MenuItem item = menu.findItem(R.id.add_to_transcode);

                    if (item != null) {
                        item.setVisible(false);
                    }
                }else if (mSession != null) {//not remote connect
                    VSStationInfo vsStationInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");

                    if (vsStationInfo != null) {
                        if (!vsStationInfo.getTranscodeServer().equals("0")) {
                            MenuItem item = menu.findItem(R.id.add_to_transcode);

                            if (item != null) {
                                item.setVisible(false);
                            }
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is never changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<VideoEntry> selectVideoItemList = null;

            // The selection is rebuilt from the item flags on every action, so it always matches
            // what is checked on screen.
            if (mSelectedVideoList.size() > 0) {
                mSelectedVideoList.clear();
            }
            for (int i = 0; i < mAllVideoList.size(); i++) {
                if (mAllVideoList.get(i).isSelect()) {
                    mSelectedVideoList.add(mAllVideoList.get(i));
                }
            }

            // With nothing selected, any action except select-all shows the empty-selection dialog
            // instead.
            if (mSelectedVideoList.size() == 0 && item.getItemId() != R.id.select_all_menu) {
                showEmptyDeleteDlg();
                return true;
            }
            // Count before pruning, compared below to tell a partial delete from a full one.
            int listSize = mSelectedVideoList.size();
            switch (item.getItemId()) {
                case R.id.select_all_menu:
                    if (selectAllMode == BaseFragment.SelectAllMode.NOT_SELECT_ALL) {
                        selectAll(true);
                    } else {
                        selectAll(false);
                    }
                    return true;
                case R.id.delete_menu: {
                    int droppedListSize = 0;
                    // Mode 4 checks edit authority once for the whole selection. Other modes drop
                    // each item whose folder is not writable, except in modes 1 and 2, which keep
                    // all. For example, 5 selected with 2 unwritable leaves 3, which is not 5, so
                    // the confirmation dialog appears. If 0 remain, the no-permission dialog
                    // shows.
                    if(CommonResource.CURRENT_OPERACTION_MODE == 4){
                        if(!checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)){
                            return true;
                        }
                    }else {
                        droppedListSize = mSelectedVideoList.size();
                        Iterator<VideoEntry> list = mSelectedVideoList.iterator();
                        while (list.hasNext()) {
                            String collectionId = list.next().getPrefix();
                            if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                                if (!checkWritableFolderAuthority(collectionId, false)) {
                                    droppedListSize--;
                                    list.remove();
                                }
                            }
                        }
                        if (droppedListSize == 0) {
                            showNoPermissionDlg(R.string.str_collection_no_permission);
                            return true;
                        } else if(listSize != droppedListSize){
                            showPartialDeleteConfirmDialog();
                            return true;
                        }
                    }
                    // Reached only when every selected item may be deleted; the routing is the
                    // same as for the single-item delete.
                    mDeleteItemListener = new OnTimelineModeDeleteItemListener();
                    if ( mCollectionId != null && mCollectionId.length() > 0) {
                        if (!mCollectionId.equals("-2") && !mCollectionId.equals("-3")) {
                            removeVideoFromCollection(mCollectionId, mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                        } else {
                            deleteVideoToTrashCan(mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                        }
                    } else {
                        deleteVideoToTrashCan(mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                    }
                }
                return true;
                // Needs an admin session and a writable folder for every item. The first item that
                // fails stops the whole request, so nothing is queued.
                case R.id.add_to_transcode:
                    if (mUserIsAdmin) {
                        for (int i = 0; i < mSelectedVideoList.size(); i++) {
                            String collectionId = mSelectedVideoList.get(i).getPrefix();
                            if (!checkWritableFolderAuthority(collectionId, true)) {
                                return true;
                            }
                        }
                        addToTranscode(mSelectedVideoList);
                    } else {
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    return true;
                case R.id.download_menu:
                    checkPermission(mSelectedVideoList);
                    return true;
                case R.id.share_link:
                    addToSharingLinks(mSelectedVideoList);
                    return true;
                case R.id.copy_to_collection_menu:
                    selectVideoItemList = mSelectedVideoList;
                    copyToCollection(selectVideoItemList);
                    return true;
                default:
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DebugLog.log("[QNAP]---TimelineViewFragment onDestroyActionMode()");
            mActionMode = null;
            mSelectItemCount = 0;
            mStickyGridHeaderDataAdapter.removeSelection();
            selectAllMode = BaseFragment.SelectAllMode.NOT_SELECT_ALL;
            Message msg = mChangeActionModeHandler.obtainMessage();
            msg.what = 5;
            mChangeActionModeHandler.sendMessageDelayed(msg, 400);
        }

    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
    }

    /**
     * Returning true consumes header long presses so that they trigger nothing else.
     */
    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
        return true;
    }

    /**
     * Requests the next page only when no loader thread is alive, fewer items are loaded than
     * videoCount, and no load-more is already running. For example, 100 loaded out of 120 starts
     * the footer refresh, which loads the next page; DataLoadMoreHandler clears loadingMore
     * afterwards.
     */
    @Override
    public void onHeaderNextPageClick() {
        if (currentPage < 1) {
            currentPage = 1;
        }
        if (mProcessThread != null && mProcessThread.isAlive()) {
            DebugLog.log("[QNAP]---timeline view mProcessThread != null && mProcessThread.isAlive()");
        } else {
            if (mAllVideoList.size() < videoCount && !loadingMore) {
                loadingMore = true;
                pullToRefreshViewForGridView.footerRefreshing();
            }
        }
    }

    @Override
    public void onHeaderImageloader(boolean isLoader) {
    }

    /**
     * Builds a new adapter over mAllVideoList and AllDataList after each fresh load, and connects
     * the grid's listeners. It returns early if the fragment is no longer attached.
     */
    private void showVideos() {
        DebugLog.log("[QNAP]---showVideos()");
        if (!isAdded() || mActivity == null) {
            return;
        }
        updateGridWidthAndHeight(getResources().getConfiguration().orientation);

        if (isAdded()) {
            mStickyGridHeaderDataAdapter = new StickyGridHeadersItemSimpleArrayAdapter<>(mActivity, this, mAllVideoList, AllDataList, mSession);
            mStickyGridHeaderDataAdapter.setGridWidth(mGridWidth);
            mStickyGridHeaderDataAdapter.setGridHeight(mGridHeight);

            mStickyGridHeaderDataAdapter.setActionModeHandler(mChangeActionModeHandler);
            mStickyGridHeaderDataAdapter.setOnVideoItemClickListener(new MyVideoMenuItemClickListener());

            mGridView.setVisibility(View.VISIBLE);
            mGridView.setNumColumns(getCurrentGridNumItem());
            mGridView.setAdapter(mStickyGridHeaderDataAdapter);
            // Item taps go through a single-click wrapper around ContentOnItemClickListener.
            mGridView.setOnItemClickListener(new QBU_OnItemSingleClickListener(new ContentOnItemClickListener()));
            mGridView.setOnItemLongClickListener(new ContentOnItemLongClickListener());
        }

        mGridView.setOnHeaderClickListener(this);
        mGridView.setOnHeaderLongClickListener(this);
        mGridView.setOnHeaderGetNextPageListener(this);
        mGridView.setOnHeaderImageloaderListener(this);
    }

    /**
     * Disables the options menu while reloading and marks needRefresh so that DataHandler closes
     * the pull header. It interrupts the current loader, and the new thread started by
     * startLoadData waits for that loader to end before fetching page 1.
     */
    private void refresh(boolean isShowDataStart) {
        switchOptionMenuStatus(false);
        currentPage = 0;
        needRefresh = true;
        if (isShowDataStart && mCallbacks != null ) {
            mCallbacks.onDataStart();
        }
        showNoFileMode(false, isSearchMode);
        if (mProcessThread != null) {
            mProcessThread.interrupt();
        }

        startLoadData(true);
    }

    /**
     * Handles the grid item's popup menu for mCurrentDetailItem with the same checks as
     * detailClickAction. The difference is that quality playback here plays the whole list from
     * mSelectItemPosition.
     */
    public class OnTimelineModePopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ArrayList<VideoEntry> menuItemList = new ArrayList<>();

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            DebugLog.log("[QNAP]---TimelineViewFragment onMenuItemClick()");
            // The one-item list is reused across clicks, so it is cleared before the current item
            // is added.
            menuItemList.clear();
            menuItemList.add(mCurrentDetailItem);
            String collectionId = mCurrentDetailItem.getPrefix();
            DebugLog.log("[QNAP]---TimelineViewFragment onMenuItemClick() prefix:" + collectionId);
            switch (item.getItemId()) {
                case R.id.delete_item:
                    if(CommonResource.CURRENT_OPERACTION_MODE == 4){
                        if(!checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)){
                            return true;
                        }
                    }
                    else if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                        if (!checkWritableFolderAuthority(collectionId, true)) {
                            return true;
                        }
                    }
                    mDeleteItemListener = new OnTimelineModeDeleteItemListener();
                    if (mCollectionId != null && mCollectionId.length() > 0) {
                        if (!mCollectionId.equals("-2") && !mCollectionId.equals("-3")) {
                            removeVideoFromCollection(mCollectionId, menuItemList, TimelineViewFragment.this, mDeleteItemListener);
                        } else {
                            deleteVideoToTrashCan(menuItemList, TimelineViewFragment.this, mDeleteItemListener);
                        }
                    } else {
                        deleteVideoToTrashCan(menuItemList, TimelineViewFragment.this, mDeleteItemListener);
                    }

                    return true;
                case R.id.add_to_transcode:
                    if (mUserIsAdmin) {
                        if (!checkWritableFolderAuthority(collectionId, true)) {
                            return true;
                        }
                        addToTranscode(menuItemList);
                    } else {
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    return true;
                case R.id.download_item:
                    checkPermission(menuItemList);
                    return true;
                case R.id.share_link:
                    addToSharingLinks(menuItemList);
                    return true;
                case R.id.play_with_quality:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 1);
                    return true;
                case R.id.play_with_other_app:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                    return true;
                case R.id.copy_to_collection:
                    copyToCollection(menuItemList);
                    return true;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Stores the chosen month and turns filtering on before reloading, so the new load fetches by
     * month and filters the dates.
     */
    class OnTimelineDateFilterListener implements OnDateFilterListener {

        @Override
        public void invokeDateFilter(String selectByMonth) {
            isChangeDateFilter = true;
            byMonth = selectByMonth;
            DebugLog.log("[QNAP]---invokeDateFilter() mCollectionId:" + mCollectionId);
            refresh(true);
        }
    }

    /**
     * Asks before deleting when only part of the selection may be deleted. OK deletes
     * mSelectedVideoList, which has already been pruned to the permitted items. The dialog cannot
     * be dismissed without choosing a button.
     */
    public void showPartialDeleteConfirmDialog(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteItemListener = new OnTimelineModeDeleteItemListener();
                if ( mCollectionId != null && mCollectionId.length() > 0) {
                    if (!mCollectionId.equals("-2") && !mCollectionId.equals("-3")) {
                        removeVideoFromCollection(mCollectionId, mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                    } else {
                        deleteVideoToTrashCan(mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                    }
                } else {
                    deleteVideoToTrashCan(mSelectedVideoList, TimelineViewFragment.this, mDeleteItemListener);
                }
            }
        };
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.str_user_may_have_no_authority_on_this_actions)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK, listener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private SelectAllThread selectAllThread;
    /**
     * Interrupts and waits for any earlier select-all thread before starting a new one, so two
     * runs never set flags at the same time.
     */
    private void selectAll(boolean select){
        if(selectAllThread != null) {
            selectAllThread.interrupt();
            try {
                selectAllThread.join();
            } catch (Exception e) {
                DebugLog.log("[QNAP]---[Frank]---selectAll:" + this.getClass().getSimpleName() +" can't join selectAllThread back");
                e.printStackTrace();
            }
        }
        selectAllThread = new SelectAllThread(select);
        selectAllThread.start();
    }

    /**
     * Sets or clears every item's selection flag and the select-all mode, then tells the adapter
     * to mark all views to match.
     */
    private class SelectAllThread extends Thread {
        private boolean selecteAll;
        private boolean isStop = false;
        public SelectAllThread(boolean select){
            selecteAll = select;
        }
        @Override
        public void interrupt() {
            isStop = true;
            super.interrupt();
        }
        @Override
        public void run() {
            int i;
            if (selecteAll) {
                selectAllMode = BaseFragment.SelectAllMode.SELECT_ALL;

                for (i = 0; i < mAllVideoList.size(); i++) {
                    mAllVideoList.get(i).setSelect(true);
                }
                mStickyGridHeaderDataAdapter.selectAllView(true);
            } else {
                selectAllMode = BaseFragment.SelectAllMode.NOT_SELECT_ALL;
                for (i = 0; i < mAllVideoList.size(); i++) {
                    mAllVideoList.get(i).setSelect(false);
                }
                mStickyGridHeaderDataAdapter.selectAllView(false);
            }
        }
    }

    /**
     * Handles the end of a fresh load on the UI thread. It keeps only a weak reference, so a
     * collected fragment is skipped. It shows the grid or the empty view, reports the load time,
     * closes the pull header and any action mode, and enables the options menu unless the drawer
     * is open.
     */
    private static class DataHandler extends WeakHandler<TimelineViewFragment> {
        public DataHandler(TimelineViewFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            TimelineViewFragment mFragment = getOwner();

            if (mFragment == null)
                return;
            // An empty page hides the grid and shows the no-file layout, with search wording when
            // in search mode.
            if (mFragment.mCurrentGetVideoList.size() > 0) {
                mFragment.showVideos();
                if (mFragment.numberofFiles != null) {
                    mFragment.numberofFiles.setVisibility(View.VISIBLE);
                }
            } else {
                if (mFragment.mGridView != null)
                    mFragment.mGridView.setVisibility(View.INVISIBLE);
                mFragment.showNoFileMode(true, mFragment.isSearchMode);
            }
            mFragment.showThumbnailIsNotReady();
            mFragment.mEndTime = System.currentTimeMillis();
            DebugToast.show(mFragment.mActivity, "[Analysis] Timeline time: " + (mFragment.mEndTime - mFragment.mStartTime) + "ms", Toast.LENGTH_LONG);
            if (mFragment.mCallbacks != null) {
                mFragment.mCallbacks.onDataComplete();
            }
            // The pull header is closed only for loads started through refresh, and its label
            // shows the finish time as year/month/day hour:minute.
            if (mFragment.needRefresh) {
                mFragment.needRefresh = false;
                String label = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                mFragment.pullToRefreshViewForGridView.onHeaderRefreshComplete(label);
            }
            if (mFragment.mActionMode != null) {
                mFragment.mActionMode.finish();
            }
            // While the drawer is open the options menu stays disabled and the global refreshing
            // and menu-change flags are cleared.
            if (CommonResource.isDrawerOpen) {
                mFragment.switchOptionMenuStatus(false);
                CommonResource.REFRESHING_STATUS = false;
                CommonResource.CHANGE_MENU_EVENT = false;
            } else {
                mFragment.switchOptionMenuStatus(true);
            }
        }
    }

    /**
     * Finishes a load-more: it hands the grown list to the adapter, closes the footer, and clears
     * loadingMore so that onHeaderNextPageClick can request another page.
     */
    private static class DataLoadMoreHandler extends WeakHandler<TimelineViewFragment> {
        public DataLoadMoreHandler(TimelineViewFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            TimelineViewFragment mFragment = getOwner();

            if (mFragment == null)
                return;
            if (mFragment.mStickyGridHeaderDataAdapter != null) {
                mFragment.mStickyGridHeaderDataAdapter.updateList(mFragment.mAllVideoList);
                mFragment.mStickyGridHeaderDataAdapter.notifyDataSetChanged();
            }
            mFragment.showThumbnailIsNotReady();
            mFragment.pullToRefreshViewForGridView.onFooterRefreshComplete();
            mFragment.loadingMore = false;
        }
    }

    /**
     * Keeps the action-mode title count in step. Message 0 adds one when arg1 is 1 and removes one
     * otherwise (for example, a count of 2 with arg1 1 becomes 3). Message 4 sets the count to
     * arg1, and message 5 leaves selection mode and clears all flags. The title and grid are
     * refreshed afterwards.
     */
    @SuppressWarnings("ReferenceEquality")
    private static class ActionModeHandler extends WeakHandler<TimelineViewFragment> {
        public ActionModeHandler(TimelineViewFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            TimelineViewFragment mFragment = getOwner();

            if (mFragment == null)
                return;
            int i;

            switch (msg.what) {
                case 0:
                    if (msg.arg1 == 1) {
                        mFragment.mSelectItemCount++;
                    } else {
                        mFragment.mSelectItemCount--;
                    }
                    break;
                case 4:
                    mFragment.mSelectItemCount = msg.arg1;
                    break;
                case 5:
                    mFragment.mMode = 0;
                    mFragment.mStickyGridHeaderDataAdapter.setActionMode(0);

                    for (i = 0; i < mFragment.mAllVideoList.size(); i++) {
                        mFragment.mAllVideoList.get(i).setSelect(false);
                    }
                    break;
                default:
                    break;
            }

            if (mFragment.mActionMode != null) {
                String strItemCount = " " + mFragment.mActivity.getResources().getString(R.string.str_item_selected);
                mFragment.mActionMode.setTitle(mFragment.mSelectItemCount + strItemCount);
            }

            if(mFragment.mStickyGridHeaderDataAdapter != null) {
                mFragment.mStickyGridHeaderDataAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * These initializers run before any constructor body, so the constructors' isSearchMode
     * assignment is the one that stays. The handlers are bound to the thread that creates the
     * fragment.
     */
    private Handler mChangeActionModeHandler = new ActionModeHandler(this);
    private boolean isSearchMode = false;
    private Handler mHandlerUI = new DataHandler(this);

    private Handler mHandlerUpdateMoreData = new DataLoadMoreHandler(this);

}
