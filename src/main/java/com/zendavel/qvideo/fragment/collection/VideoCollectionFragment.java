/*
 * Lists the server's video collections, or smart collections, in a paged grid and lets the user
 * open one, select several in an action mode, and delete, rename, edit, share or play them.
 * Loading runs on a worker thread (LoadFile) that fetches 50 entries per page and appends them to
 * mAllVideoCollectionList and the grid. It then posts to DataHandler after a fresh load or to
 * DataLoadMoreHandler after a further page, and those handlers update the views. Selection state
 * is kept on each entry's flag and in mSelectedCollectionList, kept in step by the grid's select
 * listener, ActionModeHandler and SelectAllThread. Pull-to-refresh, sort changes, add or edit
 * results, renames and finished deletes all go through refresh, which reloads from page 1.
 */
package com.zendavel.qvideo.fragment.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.addcollection.CollectionAddActivity;
import com.zendavel.qvideo.adapter.VideoCollectionAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.itemcontrol.DeleteCollectionItem;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.OnSortItemListener;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The hosting activity must implement FragmentCallback, which onAttach checks. The grid, action
 * mode, selection list, paging and session fields used below but not declared in this class come
 * from BaseFragment.
 */
public class VideoCollectionFragment extends BaseFragment {

    /**
     * Holds only the page fetched by the most recent LoadFile run. It is cleared at the start of
     * each run and then replaced by the API result. DataHandler uses its size to choose between
     * the grid and the empty view.
     */
    protected ArrayList<VideoCollectionEntry> mCurrentGetCollectionList = new ArrayList<VideoCollectionEntry>();
    /**
     * Accumulates every page loaded since the last fresh load and is cleared when a fresh load
     * starts. Selection passes, the permission checks and the "loaded/total" summary all read this
     * list.
     */
    protected ArrayList<VideoCollectionEntry> mAllVideoCollectionList = new ArrayList<VideoCollectionEntry>();
    /**
     * Built in showVideos after each fresh load that returns data, so it stays null until then;
     * DataLoadMoreHandler and onCreateActionMode check for null before using it.
     */
    protected VideoCollectionAdapter mVideoCollectionAdapter = null;
    /**
     * LoadFile reassigns this on every run: menu type 4 gives VIDEO_COLLECTION_TYPE and any other
     * value gives SMART_COLLECTION_TYPE.
     */
    private int mCollectionType = SystemConfig.VIDEO_COLLECTION_TYPE;
    /**
     * One shared display config is passed to every item added to the grid in LoadFile.
     */
    private QBU_DisplayConfig mDisplayConfig = new QBU_DisplayConfig(true, true);
    private ImageLoaderViewOnScrollEvent mLoaderCollectionlistener = new ImageLoaderViewOnScrollEvent();
    /**
     * Receives the selection-count messages from the adapter (wired in showVideos) and the delayed
     * reset message posted when the action mode ends.
     */
    private Handler mChangeActionModeHandler = new ActionModeHandler(this);
    /**
     * Posting any message here shows the no-permission dialog from the handler rather than from
     * the calling code.
     */
    private Handler mCheckAuthorityHandler = new AuthorityHandler(this);

    /**
     * Request codes for startActivityForResult. onActivityResult reloads only for the add (1) and
     * edit (2) codes.
     */
    public static final int REQUESTCODE_ADDCOLLECTION = 1;
    public static final int REQUESTCODE_EDITCOLLECTION = 2;
    public static final int REQUESTCODE_UPLOAD_COPYTOCOLLECTION = 3;

    /**
     * Bundle keys filled by the item click handlers and handed to mCallbacks.enterCollection.
     */
    public static final String COLLECTION_ID = "CollectionId";
    public static final String COLLECTION_TITLE = "CollectionTitle";
    public static final String COLLECTION_LIST_TYPE = "CollectionListType";
    public static final String CHANGE_COLLECTION_MENU_TYPE = "fromCollectionAction";
    public static final String COLLECTION_USR_ID = "CollectionUsrId";
    public static final String COLLECTION_PROTECTION_STATUS = "CollectionProtectionStatus";
    public static final String COLLECTION_INSIDE_THUMB_DISPLAY_MODE = "CollectionInsideThumbDisplayMode";

    /**
     * Unit label shown after each grid item's video count. It is static because the static
     * VideoGridHolder reads it, and initLayout sets it from resources.
     */
    public static String STR_COLLECTION_COUNT = "";
    /**
     * True only when the constructor got a non-empty keyword. LoadFile then calls the search API
     * instead of the plain listing, and the empty view uses its search variant.
     */
    private boolean isSearchMode = false;

    /**
     * At most one select-all pass is tracked. selectAll interrupts and joins the previous thread
     * before it starts a new one.
     */
    private SelectAllThread selectAllThread;

    // Pull-to-refresh reloads the list without the progress indicator.
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner set here is turned off by DataHandler once the reload posts its result.
            mRefreshLayout.setRefreshing(true);
            refresh(false);
        }
    };


    /**
     * No keyword, so the fragment lists collections instead of searching.
     */
    public VideoCollectionFragment() {
        super();

        isSearchMode = false;
    }

    /**
     * keyWord must not be null, because equals is called on it. An empty keyword gives normal
     * listing, while any other value, for example "cat", turns on search mode so LoadFile calls
     * getSearchCollections with it.
     */
    public VideoCollectionFragment(int menuType, String keyWord) {
        mMenuType = menuType;
        mSearchKeyword = keyWord;

        if (keyWord.equals(""))
            isSearchMode = false;
        else
            isSearchMode = true;

        DebugLog.log("[QNAP]---VideoCollectionFragment constructor()");
    }

    @Override
    public boolean processBackPressed() {
        // The grid leaves selection mode before the base class handles the back press.
        if (mActionMode != null)
            mVideoGridListView.setActionMode(false);

        return super.processBackPressed();
    }

    /**
     * Returns true for each handled menu id so the event goes no further, and false for any other
     * id.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_collection:
                doCreateCollecion();
                return true;

            case R.id.refresh:
                refresh(true);
                return true;

            case R.id.search:
                mCallbacks.onSearch(1);
                return true;

            case R.id.adv_search:
                ((MainVideoActivityWithCommon) mActivity).onAdvancedSearch();
                return true;

            case R.id.multiple_select:
                // The grid switches to selection first. A new action mode starts only when none is
                // active, so a second tap does not create a second callback.
                mVideoGridListView.setActionMode(true);
                if (mActionMode == null) {
                    mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                }
                return true;

            case R.id.sort:
                createSortingDialog();
                return true;

            default:
                return false;
        }
    }

    /**
     * Opens CollectionAddActivity for a new collection. Its result comes back to onActivityResult
     * with code 1, and RESULT_OK triggers a reload with progress.
     */
    private void doCreateCollecion() {
        Intent createFileIntent = new Intent();
        createFileIntent.setClass(mActivity, CollectionAddActivity.class);
        createFileIntent.putExtra("server", currentServer);
        createFileIntent.setAction("addcollectionmanually");
        startActivityForResult(createFileIntent, REQUESTCODE_ADDCOLLECTION);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        DebugLog.log("[QNAP]---doPrepareOptionsMenu()");
        // Sort is hidden when the server lacks the VS5 feature set. In that case the add item is
        // also hidden in operation mode 5. Each item is null-checked because which menu was
        // inflated depends on the mode.
        if (!CommonResource.IS_SUPPPORT_VS5) {
            if (menu.findItem(R.id.sort) != null) {
                menu.findItem(R.id.sort).setVisible(false);
            }

            if (CommonResource.CURRENT_OPERACTION_MODE == 5
                    && menu.findItem(R.id.add_collection) != null) {
                menu.findItem(R.id.add_collection).setVisible(false);
            }
        }

        super.setMultizoneChromecastIcon(menu);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from an earlier inflation are not duplicated.
        menu.clear();
        DebugLog.log("[QNAP]---VideoCollectionFragment doCreateOptionsMenu()");
        // Outside action mode (0), operation mode 4 inflates the collection menu and mode 5 the
        // smart collection menu. Action-mode value 1 inflates the search menu. Any other
        // combination leaves the menu empty before the base class adds its items.
        if (CommonResource.IN_ACTION_MODE == 0) {
            if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                inflater.inflate(R.menu.collection_menu, menu);
            } else if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                inflater.inflate(R.menu.smart_collection_menu, menu);
            }
        } else if (CommonResource.IN_ACTION_MODE == 1) {
            inflater.inflate(R.menu.search_menu_collection, menu);
        }

        super.doCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_grid_listview;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // The root view is kept for initLayout, which looks up every child view from it.
        mRootView = rootView;
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        super.doConfigurationChanged(newConfig);
        if (mVideoGridListView != null) {

            // Portrait always uses the portrait column constant. Landscape uses the landscape
            // constant, minus one when the left panel is pinned; for example, a landscape constant
            // of 5 gives 4 columns with the panel pinned.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mVideoGridListView
                        .setColumnCount(Constants.GRID_ROW_NUMBER_PORTRAIT);
            } else {
                int columnCount = Constants.GRID_ROW_NUMBER_LANDSCAPE;
                if (SystemConfig.PIN_THE_LEFT_PANEL) {
                    columnCount = Constants.GRID_ROW_NUMBER_LANDSCAPE - 1;
                }

                mVideoGridListView.setColumnCount(columnCount);
            }
        }
    }

    /**
     * Applies the same column rule as doConfigurationChanged but takes the orientation as a flag,
     * so initLayout and notifyColumnCountChanged can pass the current configuration.
     */
    private int getGridViewColumns(boolean isLandscape) {
        if (isLandscape) {
            int columnCount = Constants.GRID_ROW_NUMBER_LANDSCAPE;
            if (SystemConfig.PIN_THE_LEFT_PANEL) {
                columnCount = Constants.GRID_ROW_NUMBER_LANDSCAPE - 1;
            }
            return columnCount;
        } else {
            return Constants.GRID_ROW_NUMBER_PORTRAIT;
        }
    }

    public void notifyColumnCountChanged() {
        // This is skipped until the fragment is attached and the grid exists, since getResources
        // needs an attached fragment.
        if (isAdded() && mVideoGridListView != null) {
            mVideoGridListView.setColumnCount(getGridViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * Runs on the handler's looper, and handleMessage returns early whenever getOwner yields null.
     */
    private static class ActionModeHandler extends WeakHandler<VideoCollectionFragment> {
        public ActionModeHandler(VideoCollectionFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCollectionFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            // Message 0 changes the count by one: arg1 == 1 adds and any other value subtracts, so
            // a count of 3 with arg1 0 becomes 2. Message 4 sets the count to arg1. Message 5
            // leaves selection mode: it sets mMode to 0 on the adapter and clears every entry's
            // flag.
            switch (msg.what) {
                case 0:
                    if (msg.arg1 == 1) {
                        owner.mSelectItemCount++;
                    } else {
                        owner.mSelectItemCount--;
                    }
                    break;
                case 4:
                    owner.mSelectItemCount = msg.arg1;
                    break;

                case 5:
                    owner.mMode = 0;
                    owner.mVideoCollectionAdapter.setActionMode(owner.mMode);
                    // Unselect all items.
                    for (int i = 0; i < owner.mAllVideoCollectionList.size(); i++) {
                        owner.mAllVideoCollectionList.get(i).setSelect(false);
                    }
            }

            // The title is rebuilt after every message, for example "2 " plus the selected label,
            // and only while an action mode exists.
            if (owner.mActionMode != null) {
                String titleString = " " + owner.mActivity.getResources().getString(R.string.str_item_selected);
                owner.mActionMode.setTitle(owner.mSelectItemCount + titleString);
            }
            owner.mVideoCollectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the same dialog whatever the message holds; delete and permission checks post to it to
     * report a refused edit right.
     */
    private static class AuthorityHandler extends WeakHandler<VideoCollectionFragment> {
        public AuthorityHandler(VideoCollectionFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCollectionFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            owner.showNoPermissionDlg(R.string.str_collection_no_permission);
        }
    }

    /**
     * The grid's own selection changes at once, while entry flags and the adapter are updated on
     * SelectAllThread. Joining the previous thread first means the new pass starts only after the
     * old one ends.
     */
    private void selectAll(boolean select) {
        if (mVideoGridListView != null)
            mVideoGridListView.selectAll(select);

        if (selectAllThread != null) {
            selectAllThread.interrupt();

            try {
                selectAllThread.join();
            } catch (Exception e) {
                DebugLog.log("[QNAP]---[Frank]---selectAll:" + this.getClass().getSimpleName() + " can't join selectAllThread back");
                e.printStackTrace();
            }
        }

        selectAllThread = new SelectAllThread(select);
        selectAllThread.start();
    }

    /**
     * Drives the multi-select action bar. Starting it sets mMode to 1 so item clicks toggle
     * selection, and ending it resets counts, lists and flags.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DebugLog.log("[QNAP]---VideoCollectionFragment onCreateActionMode()");
            // Any selection left from a previous action mode is dropped before the new one begins.
            if (mSelectedCollectionList != null) {
                mSelectedCollectionList.clear();
            }
            mClickedSelectAllMenu = false;
            mMode = 1;
            // Returning false here makes AppCompat cancel the action mode, which happens when no
            // data has loaded yet.
            if (mVideoCollectionAdapter == null)
                return false;

            mVideoCollectionAdapter.setActionMode(mMode);
            mVideoCollectionAdapter.notifyDataSetChanged();

            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.collection_action_mode, menu);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The selection list is rebuilt from entry flags because select-all sets flags without
            // adding to the list. For add_to_playlist this happens only after select-all; for
            // other items it always happens. Example: flags set on entries 1 and 3 of three give
            // the list [1, 3].
            if (item.getItemId() == R.id.add_to_playlist) {
                if (mClickedSelectAllMenu) {
                    if (mSelectedCollectionList.size() > 0)
                        mSelectedCollectionList.clear();

                    for (int i = 0; i < mAllVideoCollectionList.size(); i++) {
                        VideoCollectionEntry item2 = mAllVideoCollectionList.get(i);
                        if (item2.isSelect()) {
                            mSelectedCollectionList.add(mAllVideoCollectionList.get(i));
                        }
                    }
                }
            } else {
                if (mSelectedCollectionList.size() > 0)
                    mSelectedCollectionList.clear();

                for (int i = 0; i < mAllVideoCollectionList.size(); i++) {
                    VideoCollectionEntry item1 = mAllVideoCollectionList.get(i);
                    if (item1.isSelect()) {
                        mSelectedCollectionList.add(mAllVideoCollectionList.get(i));
                    }
                }
            }

            // An empty selection shows the empty-selection dialog for every action except
            // select-all, which has to work when nothing is selected.
            if (mSelectedCollectionList.size() == 0 && item.getItemId() != R.id.select_all_menu) {
                showEmptyDeleteDlg();
                return true;
            }

            DebugLog.log("[QNAP]---VideoCollectionFragment selection item have:" + mSelectedVideoList.size());
            switch (item.getItemId()) {
                case R.id.select_all_menu:
                    // selectAllMode, which SelectAllThread sets, decides the toggle: from
                    // not-selected it selects everything, and otherwise it clears everything.
                    if (selectAllMode == SelectAllMode.NOT_SELECT_ALL) {
                        mClickedSelectAllMenu = true;
                        selectAll(true);
                    } else {
                        mClickedSelectAllMenu = false;
                        selectAll(false);
                    }
                    return true;
                case R.id.delete_menu:
                    // Check selected items include non-accessible collection.
                    for (int i = 0; i < mSelectedCollectionList.size(); i++) {
                        VideoCollectionEntry entry = mSelectedCollectionList.get(i);
                        // Only entries flagged as editable by their owner are checked. The owner
                        // id is parsed from a string, where "" counts as 0. The first entry that
                        // fails posts the no-permission dialog and cancels the whole delete.
                        if (entry.isHasEditRightByOwner()
                                && !checkCollectionEditAuthority((!entry.getOwner().equals("") ? Integer.parseInt(entry.getOwner()) : 0), false)) {
                            mCheckAuthorityHandler.sendEmptyMessage(0);
                            return true;
                        }
                    }

                    // When the delete finishes, this listener reloads the list without the
                    // progress indicator.
                    mDeleteItemListener = new OnCollectionPageDeleteItemListener();
                    deleteCollectionItems(mSelectedCollectionList, VideoCollectionFragment.this, mDeleteItemListener);
                    return true;

                case R.id.share_link:
                    // Action 0 builds share links and action 1 plays the videos; both first fetch
                    // every video of the selected collections.
                    new GetCollectionSharedVideoListAsyncTask(0).execute(mSelectedCollectionList);
                    return true;
                case R.id.add_to_playlist:
                    new GetCollectionSharedVideoListAsyncTask(1).execute(mSelectedCollectionList);
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DebugLog.log("[QNAP]---VideoCollectionFragment onDestroyActionMode()");
            // Counts, the selection list and select-all state reset at once. The entry flags and
            // mMode are reset by message 5, posted 400 ms later to ActionModeHandler.
            mActionMode = null;
            mSelectItemCount = 0;
            mSelectedCollectionList.clear();

            // Cleanup select all status.
            mClickedSelectAllMenu = false;
            mVideoCollectionAdapter.removeSelection();
            selectAllMode = SelectAllMode.NOT_SELECT_ALL;

            Message msg = mChangeActionModeHandler.obtainMessage();
            msg.what = 5;
            mVideoGridListView.setActionMode(false);
            mChangeActionModeHandler.sendMessageDelayed(msg, 400);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the action menu needs no update.
            return false;
        }
    }

    /**
     * Hands the list to DeleteCollectionItem. The listener's deleteItemResult is what makes this
     * fragment reload afterwards.
     */
    protected void deleteCollectionItems(ArrayList<VideoCollectionEntry> collectionList, BaseFragment fg, OnDeleteItemListener listener) {
        DeleteCollectionItem deleteItem = new DeleteCollectionItem(mActivity, currentServer, collectionList, fg);
        deleteItem.setDeleteItemListener(listener);

        deleteItem.deleteData();
    }

    // Listener for delete items in main page.
    class OnCollectionPageDeleteItemListener implements OnDeleteItemListener {

        @Override
        public void deleteItemResult() {
            DebugLog.log("[QNAP]---OnCollectionPageDeleteItemListener deleteItemResult");
            // Reloads without the full-screen progress, since the list is already on screen.
            refresh(false);
        }

    }

    // Listener for sort item.
    class OnCollectionSortItemListener implements OnSortItemListener {

        @Override
        public void invokeSort(int sortBy, int direction) {
            // The reload reads the sort field and direction from SystemConfig, so the arguments
            // are not read here.
            refresh(true);
        }

    }

    /**
     * Records the first visible position in a global. It sets loadingMore when the last row is
     * visible, fewer entries than collectionCount are loaded and no load is pending. Example: 50
     * of 120 loaded with rows 40 to 49 visible gives 40 + 10 == 50, so the flag is set;
     * DataLoadMoreHandler clears it.
     */
    private class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener {
        public ImageLoaderViewOnScrollEvent() {
            super();
        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            DebugLog.log("[QNAP]---[Frank]---onScroll firstVisibleItem:" + firstVisibleItem);
            DebugLog.log("[QNAP]---[Frank]---onScroll visibleItemCount:" + visibleItemCount);
            DebugLog.log("[QNAP]---[Frank]---onScroll totalItemCount:" + totalItemCount);
            Constants.GRID_FIRST_VISIBLE_ITEM_POSITION = firstVisibleItem;
            if (mAllVideoCollectionList.size() < collectionCount && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                loadingMore = true;
                DebugLog.log("[QNAP]---onScroll call footerRefreshing");
                if (numberofFiles != null)
                    numberofFiles.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The command result controller is kept across attaches and reset on reattach. The
        // activity check throws IllegalStateException before mCallbacks is assigned.
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();

        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FragmentCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[QNAP]---VideoCollectionFragment onCreate()");
        // The grid size is computed once on creation, and the sort values are set before the
        // options menu is requested.
        mGridSize = this.calcGridViewColumnWidth(2);

        initSortValue();

        // Show ActionBar MenuItem.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        // Detaching stops the loader thread, cancels pending server calls and finishes any action
        // mode. It also drops queued messages from the three handlers so none reach a detached
        // fragment.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.log("[QNAP]---VideoCollectionFragment onActivityCreated()");

        // The search keyword is taken from the arguments only when the global collection-search
        // flag is set. In that case getArguments must not be null.
        if (CommonResource.NOW_IN_COLLECTION_SEARCH_MODE && getArguments().getString("searchValue") != null) {
            mSearchKeyword = getArguments().getString("searchValue");
            DebugLog.log("[QNAP]---VideoCollectionFragment mSearchKeyword:" + mSearchKeyword);
        }
        // The layout must exist before the first LoadFile run, because that run adds items to the
        // grid and posts to handlers that read its views.
        initLayout();
        mProcessThread = new Thread(new LoadFile(true));
        mProcessThread.start();
        setSortItemListener(new OnCollectionSortItemListener());
        setPopupMenuItemListener(new OnCollectionPagePopupMenuItemClickListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---VideoCollectionFragment onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---VideoCollectionFragment onResume()");
        // Resuming clears the "inside a collection" flag and closes any open action mode, so a
        // selection does not survive a visit to another screen.
        CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("[QNAP]---VideoCollectionFragment onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.log("[QNAP]---VideoCollectionFragment onDestroyView()");
    }

    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        // Sets each item of the menu to the same visibility.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(visible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugLog.log("[QNAP]---VideoCollectionFragment onActivityResult() requestCode:" + requestCode);

        // Only the add and edit request codes reload, and only on RESULT_OK; code 3 and cancelled
        // results do nothing here.
        if (requestCode == REQUESTCODE_ADDCOLLECTION || requestCode == REQUESTCODE_EDITCOLLECTION) {
            if (resultCode == Activity.RESULT_OK) {
                refresh(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---VideoCollectionFragment onStop()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("[QNAP]---VideoCollectionFragment onSaveInstanceState()");
    }

    /*
     * Set action listener.
     */
    @SuppressWarnings("deprecation")
    private void initLayout() {
        // The label for the static view holder is cached, and paging restarts at page 0 so the
        // first LoadFile run requests page 1.
        STR_COLLECTION_COUNT = getResources().getString(R.string.str_videos);
        currentPage = 0;

        mVideoGridListView = (QBU_GridListView) mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        // Refresh.
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(onRefreshListener);

        // When the layout has the upload button, it becomes a "create collection" button that
        // opens the same screen as the menu item.
        if (mRootView.findViewById(R.id.uploadButton) != null) {
            ((Button) mRootView.findViewById(R.id.uploadButton)).setText(R.string.str_create_collection);
            mRootView.findViewById(R.id.uploadButton).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.uploadButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCreateCollecion();
                        }
                    });
        }

        if (mVideoGridListView != null) {
            mVideoGridListView.prepare();

            mVideoGridListView.setColumnCount(getGridViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            mVideoGridListView.setSpecifyPos(25);
            mVideoGridListView.setFastScrollMode(true, 0);
            // View type 0 binds the fragment_grid_collection layout to VideoGridHolder.
            mVideoGridListView.registerCustomViewType(0, R.layout.fragment_grid_collection, VideoGridHolder.class);
            // -- Listener.
            mVideoGridListView.setOnFastScrollPopupTextListener(new QBU_RecycleView.OnFastScrollPopupTextListener() {
                @Override
                public String OnPopupText(int position, Object itemData) {
                    // Popup text comes from the current collection sort field. Null data or any
                    // exception yields an empty string, so fast scrolling shows nothing instead of
                    // failing.
                    if (itemData == null) {
                        return "";
                    }

                    try {
                        return CommonResource.getFastScrollPopupText(itemData, SystemConfig.COLLECTION_SORT_BY_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            });

            // Handle item click event.
            mVideoGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object itemData) {
                    VideoCollectionEntry videoCollectionEntry = (VideoCollectionEntry) itemData;
                    // With mMode 0 the tap opens the collection: owner and protection status are
                    // parsed from strings, "" becomes 0, and the current id and name go to
                    // CommonResource. In selection mode the tap toggles the entry, unless it is
                    // owner-restricted and the edit check fails, in which case it is forced to
                    // deselected.
                    if (mMode == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString(COLLECTION_ID, videoCollectionEntry.getCollecionId());
                        bundle.putString(COLLECTION_TITLE, videoCollectionEntry.getCollectionTitle());
                        bundle.putBoolean(COLLECTION_LIST_TYPE, true);
                        bundle.putBoolean(CHANGE_COLLECTION_MENU_TYPE, true);
                        bundle.putInt(COLLECTION_USR_ID, !videoCollectionEntry.getOwner().equals("") ? Integer.parseInt(videoCollectionEntry.getOwner()) : 0);
                        bundle.putInt(COLLECTION_PROTECTION_STATUS, !videoCollectionEntry.getProtectionStatus().equals("") ? Integer.parseInt(videoCollectionEntry.getProtectionStatus()) : 0);
                        bundle.putInt(COLLECTION_INSIDE_THUMB_DISPLAY_MODE, videoCollectionEntry.getConfig().getDisplayMode());
                        CommonResource.CURRENT_COLLECTION_ID = videoCollectionEntry.getCollecionId();
                        CommonResource.CURRENT_COLLECTION_NAME = videoCollectionEntry.getCollectionTitle();
                        mCallbacks.enterCollection(bundle);
                    } else {
                        if (videoCollectionEntry.isHasEditRightByOwner()) {
                            if (!checkCollectionEditAuthority((!videoCollectionEntry.getOwner().equals("") ? Integer.parseInt(videoCollectionEntry.getOwner()) : 0), true)) {
                                videoCollectionEntry.setSelect(false);
                                return;
                            } else {
                                videoCollectionEntry.setSelect(videoCollectionEntry.isSelect() ? false : true);
                                mVideoCollectionAdapter.toggleSelection(pos);
                            }
                        } else {
                            videoCollectionEntry.setSelect(videoCollectionEntry.isSelect() ? false : true);
                            mVideoCollectionAdapter.toggleSelection(pos);
                        }
                    }
                }
            });
            // Handle item long-click event.
            mVideoGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int pos, Object itemData) {
                    // A long press puts the grid into selection, vibrates if a vibrator exists,
                    // and starts the action mode only once.
                    mVideoGridListView.setActionMode(true);
                    if (mVibrator != null)
                        mVibrator.vibrate(mVibratorTime);

                    if (mActionMode == null) {
                        mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                    }

                }
            });
            // Handle video cover loading.
            mVideoGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                @Override
                public void onImageLoadingRequest(int dataPos, ImageView dispView, Object itemData) {
                    // The loader is pointed at the current server before each request. The
                    // modification date goes as a string, and the last argument tells it whether
                    // an action mode is active.
                    VideoImageLoader.setServer(currentServer);
                    VideoImageLoader.imageLoaderSet(
                            null,
                            mSession,
                            ((VideoCollectionEntry) itemData).getCollectionCover(),
                            dispView,
                            null,
                            null,
                            R.drawable.icon_empty_collecion,
                            ((VideoCollectionEntry) itemData).getCollectionTitle(),
                            String.valueOf(((VideoCollectionEntry) itemData).getDateModified()),
                            false,
                            mActionMode != null);
                }
            });

            mVideoGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                @Override
                public void onItemSelect(int dataPos, boolean isSelect, Object itemData) {
                    // Keeps mSelectedCollectionList in step with the grid: selected entries are
                    // added and deselected ones removed, besides flipping the entry flag and the
                    // adapter's selection.
                    VideoCollectionEntry selectPlayItem = ((VideoCollectionEntry) itemData);
                    selectPlayItem.setSelect(isSelect);
                    if (isSelect) {
                        mSelectedCollectionList.add(selectPlayItem);
                    } else {
                        mSelectedCollectionList.remove(itemData);
                    }
                    mVideoCollectionAdapter.toggleSelection(dataPos);
                }
            });
            // Get more data.
            mVideoGridListView.setOnDataSpecialPosReachedListener(new QBU_RecycleView.OnDataSpecialPosReachedListener() {
                @Override
                public void OnDataSpecialPosReached(int pos) {
                    // When the grid reaches its trigger position and pos is below videoCount, the
                    // next page is loaded and appended.
                    if (pos < videoCount) {
                        startLoadData(false);
                    }
                }
            });

            mVideoGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                @Override
                public void OnItemInfoClick(final int pos, View view, Object itemData) {
                    createPopupMenuForVideoItem(view, itemData, pos);
                }
            });
        }
        // Signals the start of loading to the activity; DataHandler ends it with onDataComplete.
        mCallbacks.onDataStart();
        nofileLayoutAll = (RelativeLayout) mRootView.findViewById(R.id.noFileLayoutAll);
        // The empty click listener makes the no-file layout clickable, so taps on it are consumed
        // there.
        nofileLayoutAll.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The count text stays hidden; the handlers update its text but keep it GONE.
        numberofFiles = (TextView) mRootView.findViewById(R.id.videoCountInfo);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.GONE);

    }

    /**
     * Binds the collection-only parts of a grid cell: video count, sharing icon and a hidden HD
     * icon.
     */
    public static class VideoGridHolder extends QBU_GraphViewHolder {
        private ImageView mItemHDIcon = null;
        private ImageView mItemSharedPolicyIcon = null;
        private TextView mExtraInfo = null;

        public VideoGridHolder(View itemView) {
            super(itemView);
            //-- Picture Base.
            mItemGraph   = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
            // HD Icon.
            mItemHDIcon = (ImageView) itemView.findViewById(R.id.imgHdIcon);
            mItemSharedPolicyIcon = (ImageView) itemView.findViewById(R.id.share_policy_icon);
            mExtraInfo  = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
        }

        @Override
        public void extraDataBind(Object object) {
            // -- Set default value.
            mItemHDIcon.setVisibility(View.INVISIBLE);
            // Example: an entry with 12 videos shows "12 " followed by the cached unit label.
            mExtraInfo.setText(((VideoCollectionEntry)object).getVideoCount() + " " + STR_COLLECTION_COUNT);
            // -- Each condition.
            if (((VideoCollectionEntry)object).isOpened() && ((VideoCollectionEntry)object).isShared()) {
                mItemSharedPolicyIcon.setImageResource(R.drawable.icon_collection_shared);
            } else if (!((VideoCollectionEntry)object).isOpened() && ((VideoCollectionEntry)object).isShared()) {
                mItemSharedPolicyIcon.setImageResource(R.drawable.icon_collection_public);
            } else if (!((VideoCollectionEntry)object).isOpened() && !((VideoCollectionEntry)object).isShared()) {
                mItemSharedPolicyIcon.setImageResource(R.drawable.icon_collection_private);
            }

        }
    }

    /**
     * Disables the menu, rewinds paging and marks a fresh load. It optionally signals progress,
     * hides the empty and count views, interrupts the running loader and starts LoadFile(true).
     */
    public void refresh(boolean showProgress) {

        DebugLog.log("[QNAP]---VideoCollectionFragment refresh");
        switchOptionMenuStatus(false);
        currentPage = 0;
        needRefresh = true;
        if (showProgress) {
            mCallbacks.onDataStart();
        }

        showNoFileMode(false, isSearchMode, true);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.GONE);
        if (mProcessThread != null)
            mProcessThread.interrupt();

        startLoadData(true);
    }

    /**
     * Receives the message from LoadFile after a fresh load and updates views through the owner.
     */
    private Handler handler = new DataHandler(this);

    private static class DataHandler extends WeakHandler<VideoCollectionFragment> {
        public DataHandler(VideoCollectionFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCollectionFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            // A non-empty page builds a new adapter through showVideos; an empty one shows the
            // empty view, the search variant in search mode.
            if (owner.mCurrentGetCollectionList.size() > 0) {
                owner.showVideos();
                if (owner.numberofFiles != null)
                    owner.numberofFiles.setVisibility(View.GONE);
            } else {
                owner.showNoFileMode(true, owner.isSearchMode, true);
            }

            // Ends a pull-to-refresh spinner if one is showing.
            if (owner.mRefreshLayout.isRefreshing()) {
                owner.mRefreshLayout.setRefreshing(false);
            }

            if (owner.mCallbacks != null) {
                owner.mCallbacks.onDataComplete();
            }

            // Consumes the needRefresh flag that refresh set.
            if (owner.needRefresh) {
                owner.needRefresh = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                String str_date = sdf.format(new Date(System.currentTimeMillis()));
            }

            // A fresh load ends any action mode, since LoadFile cleared the entries the selection
            // referred to.
            if (owner.mActionMode != null) {
                owner.mActionMode.finish();
            }

            // The menu comes back only when the drawer is closed. With the drawer open it stays
            // disabled and the global refreshing and menu-change flags are reset.
            if (!CommonResource.isDrawerOpen) {
                owner.switchOptionMenuStatus(true);
            } else {
                owner.switchOptionMenuStatus(false);
                CommonResource.REFRESHING_STATUS = false;
                CommonResource.CHANGE_MENU_EVENT = false;
            }
            owner.mVideoGridListView.notifyDataSetChanged();
        }
    }

    /**
     * Receives the message from LoadFile after a further page has been appended.
     */
    private Handler handlerUpdateMoreData = new DataLoadMoreHandler(this);

    private static class DataLoadMoreHandler extends WeakHandler<VideoCollectionFragment> {
        public DataLoadMoreHandler(VideoCollectionFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCollectionFragment owner = getOwner();
            if (owner == null) {
                return;
            }
            if (owner.mVideoCollectionAdapter != null) {
                // The adapter gets only the new page, because the grid items were already appended
                // by LoadFile.
                owner.mVideoCollectionAdapter.loadMoreCollectionList(owner.mCurrentGetCollectionList);
                owner.mVideoCollectionAdapter.notifyDataSetChanged();
            }
            int allVideoCollectionListSize = owner.mAllVideoCollectionList.size();
            if (owner.isAdded()) {
                String numberofFilesString = "";
                String separator = "/";
                // The summary reads "loaded/total" plus the label; for example, 100 loaded of 230
                // gives "100/230 " plus it. A total of 0 gives an empty string.
                if (owner.collectionCount > 0) {
                    numberofFilesString = String.valueOf(allVideoCollectionListSize) + separator + String.valueOf(owner.collectionCount) + " " + owner.getString(R.string.str_collections);
                } else {
                    numberofFilesString = "";
                }
                if (owner.numberofFiles != null) {
                    owner.numberofFiles.setVisibility(View.GONE);
                    owner.numberofFiles.setText(numberofFilesString);
                }
            }
            // Closes the progress dialog and clears loadingMore so the scroll listener can request
            // another page.
            CommonResource.showCustomProgressDialog(mStaticActivity, false, null);
            owner.loadingMore = false;
            owner.mVideoGridListView.notifyDataSetChanged();
        }
    }

    /**
     * Starts a new loader thread each time; it does not stop an earlier one, which refresh does by
     * interrupting mProcessThread first.
     */
    private void startLoadData(boolean isNewData) {
        mProcessThread = new Thread(new LoadFile(isNewData));
        mProcessThread.start();
    }

    private class LoadFile implements Runnable {

        public boolean newData;

        public LoadFile(boolean isNewData) {
            newData = isNewData;
        }

        @Override
        public void run() {
            // A fresh load resets the page to 0 and a negative page is raised to 0, so the
            // increment gives page 1. A further load after page 2 requests page 3.
            if (newData) {
                currentPage = 0;
            }

            if (currentPage < 0)
                currentPage = 0;

            currentPage++;
            DebugLog.log("[QNAP]---currentPage:" + currentPage);

            if (mCurrentGetCollectionList.size() > 0)
                mCurrentGetCollectionList.clear();

            // A session is acquired on every run. The user id is parsed only when the server
            // returns a non-empty one, and the admin flag is stored for permission checks.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
            if (mSession != null) {
                if (null != mSession.getServerUserID() && 0
                        < mSession.getServerUserID().length())
                    mUsrID = Integer.valueOf(mSession.getServerUserID());

                mIsAdmin = mSession.isAdmin();
            }
            DebugLog.log("[QNAP]---Collection user usrID:" + mUsrID);
            DebugLog.log("[QNAP]---Is admin:" + mIsAdmin);

            // The API object is created once and reused by later runs, renames and shared-video
            // fetches.
            if (mVideoStationAPI == null)
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            if (mMenuType == 4) {
                mCollectionType = SystemConfig.VIDEO_COLLECTION_TYPE;
            } else {
                mCollectionType = SystemConfig.SMART_COLLECTION_TYPE;
            }

            int resultCode = -1;
            // Both calls fetch page currentPage with 50 entries, using the global sort field and
            // direction and the shared cancel controller.
            if (isSearchMode) {
                resultCode = mVideoStationAPI.getSearchCollections(videoData,
                        mCollectionType,
                        SystemConfig.COLLECTION_SORT_BY_VALUE,
                        SystemConfig.SORT_DIRECTION_VALUE,
                        currentPage,
                        50,
                        mSearchKeyword, currentServer.isTVRemoteServer(), mCancelController);
            } else {
                resultCode = mVideoStationAPI.getCollections(videoData,
                        mCollectionType,
                        SystemConfig.COLLECTION_SORT_BY_VALUE,
                        SystemConfig.SORT_DIRECTION_VALUE,
                        currentPage,
                        50,
                        currentServer.isTVRemoteServer(), mCancelController);
            }

            // The total count is only queried with the first page.
            if (currentPage == 1)
                collectionCount = mVideoStationAPI.getCollectionCount(mCollectionType, mSearchKeyword, mCancelController);

            // On a non-zero result the page list stays empty from the clear above, so DataHandler
            // shows the empty view, or a further load appends nothing.
            if (resultCode == 0) {
                mCurrentGetCollectionList = videoData.getAllCollectionList();

            }

            // A fresh load empties the accumulated list and the grid before the new page is
            // appended.
            if (newData) {
                mAllVideoCollectionList.clear();
                mVideoGridListView.clearList();
            }

            if (mCurrentGetCollectionList.size() > 0) {
                // Merge collection list with mAll collectionList.
                mAllVideoCollectionList.addAll(mCurrentGetCollectionList);
                // Add the newly loaded collections to grid.
                for (int index = 0; index < mAllVideoCollectionList.size(); index++) {
                    VideoCollectionEntry collection = mAllVideoCollectionList.get(index);
                    // Only the new entries reach the grid: all of them when this is the only page,
                    // otherwise indices past the old size. Example: 50 old plus 50 new gives 100,
                    // and index > 100 - 50 - 1 = 49 adds 50 to 99.
                    if (mAllVideoCollectionList.size() == mCurrentGetCollectionList.size()
                            || index > mAllVideoCollectionList.size() - mCurrentGetCollectionList.size() - 1) {
                        mVideoGridListView.addItem(
                                collection.getCollectionTitle(),
                                collection.isSelect(),
                                collection,
                                mDisplayConfig);
                    }
                }
            }

            DebugLog.log("[QNAP]---All videoCollectionCount size:" + collectionCount);
            DebugLog.log("[QNAP]---Load data newData:" + newData);
            // The handler is picked by load kind, because a fresh load rebuilds the adapter while
            // a further load appends to it.
            if (newData) {
                DebugLog.log("[QNAP]---Load data handler");
                handler.sendEmptyMessage(0);
            } else {
                DebugLog.log("[QNAP]---Load data handler more");
                handlerUpdateMoreData.sendEmptyMessage(0);
            }
        }
    }

    private void showVideos() {
        DebugLog.log("[QNAP]---showGridVideos()");
        // Nothing happens if the fragment is detached or has no activity.
        if (!this.isAdded() || mActivity == null)
            return;

        updateGridWidthAndHeight(getResources().getConfiguration().orientation);
        // On a fresh load the last page is the whole list, so the adapter starts with exactly the
        // loaded entries and receives further pages through loadMoreCollectionList.
        mVideoCollectionAdapter = new VideoCollectionAdapter(mActivity, mCurrentGetCollectionList, mSession);
        mVideoCollectionAdapter.setGridWidth(mGridWidth);
        mVideoCollectionAdapter.setGridHeight(mGridHeight);
        mVideoCollectionAdapter.setActionModeHandler(mChangeActionModeHandler);
        mVideoCollectionAdapter.setOnVideoItemClickListener(new MyVideoMenuItemClickListener());
        mVideoGridListView.setDisPlayMode(0);
        // Set view padding.
        mVideoGridListView.setPadding(25, 25, 25, 0);
        mVideoGridListView.requestLayout();

        // Summary string.
        if (isAdded()) {
            int videoListSize = mAllVideoCollectionList.size();
            String displayDataCountString = "";
            String separator = "/";
            // Same summary rule as the load-more handler; for example, 50 loaded of 120 gives
            // "50/120 " plus the label.
            if (collectionCount > 0) {
                displayDataCountString = String.valueOf(videoListSize) + separator + String.valueOf(collectionCount) + " " + getString(R.string.str_collections);
            } else {
                displayDataCountString = "";
            }
            if (numberofFiles != null) {
                numberofFiles.setVisibility(View.GONE);
                numberofFiles.setText(displayDataCountString);
            }
        }
    }

    /**
     * Opens a rename dialog prefilled with the current title. An empty name shows a warning and
     * changes nothing. Any other name starts editCollectionRunnable on mProcessThread with
     * progress shown. The keyboard is requested 200 ms after the dialog opens.
     */
    private void changeCollectionName(final VideoCollectionEntry entry) {
        final EditText et = new EditText(mActivity);
        et.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setText(entry.getCollectionTitle());

        new AlertDialog.Builder(mActivity).setTitle(R.string.edit_video_name)
                .setView(et)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    if (et.getText().toString().isEmpty()) {
                                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.edit_video_name_is_empty);
                                    } else {
                                        mCallbacks.onDataStart();
                                        mProcessThread = new Thread(
                                                new editCollectionRunnable(
                                                        et.getText()
                                                                .toString(),
                                                        entry));
                                        mProcessThread.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();

        et.requestFocus();
        et.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et, 0);
            }

        }, 200);

    }

    /**
     * The rename worker posts here, which moves the reload onto this handler's looper.
     */
    private Handler handlerUpdateCollectionTitle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refresh(false);
        }
    };

    /**
     * Sends the new name together with the entry's type, sharing, open state, edit right and
     * expiry, so only the name changes. The reload is posted whatever the API call returns.
     */
    private class editCollectionRunnable implements Runnable {

        String newTitle;
        VideoCollectionEntry currentCollection;

        public editCollectionRunnable(String title, VideoCollectionEntry entry) {
            newTitle = title;
            currentCollection = entry;


        }

        @Override
        public void run() {
            if (mVideoStationAPI == null)
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);

            VSCollectionConfig collectionConfig = new VSCollectionConfig();
            collectionConfig.setCollectionName(newTitle);
            collectionConfig.setCollectionType(currentCollection.getCollectionType());
            collectionConfig.setIsShared(currentCollection.isShared());
            collectionConfig.setIsOpened(currentCollection.isOpened());
            collectionConfig.setHasEditRightByOwner(currentCollection.isHasEditRightByOwner());
            collectionConfig.setExpire(currentCollection.getExpiration());
            mVideoStationAPI.upgradeCollectionSettings(currentCollection.getCollecionId(), collectionConfig, mCancelController);

            handlerUpdateCollectionTitle.sendEmptyMessage(0);
        }

    }

    /**
     * Acts on mCurrentCollectionMenuItem, the entry whose info button opened the popup; it returns
     * false when none is set.
     */
    private class OnCollectionPagePopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ArrayList<VideoCollectionEntry> menuItemList = new ArrayList<VideoCollectionEntry>();

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            DebugLog.log("[QNAP]---VideoCollectionFragment onMenuItemClick()");
            if (mCurrentCollectionMenuItem == null)
                return false;

            menuItemList.clear();
            menuItemList.add(mCurrentCollectionMenuItem);

            // Check collection has edit permission.
            if((item.getItemId() != R.id.add_to_playlist)
                    && mCurrentCollectionMenuItem.isHasEditRightByOwner() &&
                    !checkCollectionEditAuthority((!mCurrentCollectionMenuItem.getOwner().equals("") ? Integer.parseInt(mCurrentCollectionMenuItem.getOwner()) : 0), true)) {
                return false;
            }

            switch (item.getItemId()) {
                case R.id.delete_item:
                    mDeleteItemListener = new OnCollectionPageDeleteItemListener();
                    deleteCollectionItems(menuItemList, VideoCollectionFragment.this, mDeleteItemListener);
                    break;
                case R.id.rename_item:
                    changeCollectionName(mCurrentCollectionMenuItem);
                    break;
                case R.id.collection_setting_item:
                    // The collection to edit is handed over through a static setter, one for VS5
                    // servers and one for older servers, before the edit screen opens with request
                    // code 2.
                    if (CommonResource.IS_SUPPPORT_VS5) {
                        CollectionAddFragmentVS5.setVideoCollectionItem(mCurrentCollectionMenuItem);
                    } else {
                        CollectionAddFragment.setVideoCollectionItem(mCurrentCollectionMenuItem);
                    }
                    Intent createFileIntent = new Intent(mActivity, CollectionAddActivity.class);
                    createFileIntent.putExtra("server", currentServer);
                    startActivityForResult(createFileIntent, REQUESTCODE_EDITCOLLECTION);
                    break;
                case R.id.add_to_playlist:
                    new GetCollectionSharedVideoListAsyncTask(1).execute(menuItemList);
                    break;
                default:
                    return false;
            }

            return true;
        }

    }

    /**
     * Fetches every video of the given collections into mSelectedVideoList in the background, then
     * shares them (action 0) or plays them (action 1) on the main thread, with a progress dialog
     * shown in between.
     */
    private class GetCollectionSharedVideoListAsyncTask extends AsyncTask<ArrayList<VideoCollectionEntry>, Void, Boolean> {
        private int resultCode = -1;
        private int SHARE_LINK = 0;
        private int ADD_TO_PLAYLIST = 1;

        private int mAction = -1;

        public GetCollectionSharedVideoListAsyncTask(int action) {
            super();

            mAction = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(ArrayList<VideoCollectionEntry>... params) {
            if (mVideoStationAPI == null)
                mVideoStationAPI = CommonResource.getVideoStationAPI();

            if (params[0] != null) {
                mSelectedVideoList.clear();
                for (int i = 0; i < params[0].size(); i++) {
                    // Query one item first to learn the collection's video count.
                    resultCode = mVideoStationAPI.getCollectionFileList(videoData, params[0].get(i).getCollecionId(), SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, 1, currentServer.isTVRemoteServer(), mCancelController);
                    if (resultCode == 0) {
                        // The second call requests page 1 with a page size equal to the count from
                        // the first call, so one request returns the whole collection; a
                        // collection of 37 videos is fetched as one page of 37. A collection whose
                        // first call fails contributes nothing.
                        resultCode = mVideoStationAPI.getCollectionFileList(videoData, params[0].get(i).getCollecionId(), SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, 1, videoData.getVideoCount(), currentServer.isTVRemoteServer(), mCancelController);
                        mSelectedVideoList.addAll(videoData.getAllVideoFileList());
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Sharing is invoked even with an empty list. Playback starts only when videos were
            // found, then the action mode ends and a toast confirms it.
            if (mAction == SHARE_LINK) {
                addToSharingLinks(mSelectedVideoList);
            } else if (mAction == ADD_TO_PLAYLIST) {
                if (mSelectedVideoList.size() > 0) {
                    if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                        startOnlineVideoStreaming(mSelectedVideoList, 0, 4);
                    else
                        startOnlineVideoStreaming(mSelectedVideoList, 0, 3);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                    Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                }
            }

            // The progress dialog opened in onPreExecute is closed on every path.
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
        }
    }

    @Override
    public void closeActionMode() {

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * AdapterView version of the long-press handler. It returns false, so the long press is not
     * reported as consumed.
     */
    class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            if (mVibrator != null)
                mVibrator.vibrate(mVibratorTime);

            if (mActionMode == null) {
                mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
            }

            return false;
        }
    }

    /**
     * AdapterView version of the tap handler: it indexes mAllVideoCollectionList by position and,
     * unlike the grid handler, puts no display mode in the bundle.
     */
    class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("[QNAP]---onItemClick() mAllVideoCollectionList position:" + position);
            DebugLog.log("[QNAP]---onItemClick() mAllVideoCollectionList size:" + mAllVideoCollectionList.size());
            VideoCollectionEntry videoCollectionEntry = mAllVideoCollectionList.get(position);
            if (mMode == 0) {
                Bundle bundle = new Bundle();
                bundle.putString(COLLECTION_ID, videoCollectionEntry.getCollecionId());
                bundle.putString(COLLECTION_TITLE, videoCollectionEntry.getCollectionTitle());
                bundle.putBoolean(COLLECTION_LIST_TYPE, true);
                bundle.putBoolean(CHANGE_COLLECTION_MENU_TYPE, true);
                bundle.putInt(COLLECTION_USR_ID, !videoCollectionEntry.getOwner().equals("") ? Integer.parseInt(videoCollectionEntry.getOwner()) : 0);
                bundle.putInt(COLLECTION_PROTECTION_STATUS, !videoCollectionEntry.getProtectionStatus().equals("") ? Integer.parseInt(videoCollectionEntry.getProtectionStatus()) : 0);
                CommonResource.CURRENT_COLLECTION_ID = videoCollectionEntry.getCollecionId();
                CommonResource.CURRENT_COLLECTION_NAME = videoCollectionEntry.getCollectionTitle();
                mCallbacks.enterCollection(bundle);

            } else {
                if (videoCollectionEntry.isHasEditRightByOwner()) {
                    if (!checkCollectionEditAuthority((!videoCollectionEntry.getOwner().equals("") ? Integer.parseInt(videoCollectionEntry.getOwner()) : 0), true)) {
                        videoCollectionEntry.setSelect(false);
                        return;
                    } else {
                        videoCollectionEntry.setSelect(videoCollectionEntry.isSelect() ? false : true);

                        mVideoCollectionAdapter.toggleSelection(position);
                    }
                } else {
                    videoCollectionEntry.setSelect(videoCollectionEntry.isSelect() ? false : true);

                    mVideoCollectionAdapter.toggleSelection(position);
                }
            }
        }
    }

    /**
     * Applies select-all or clear-all to every loaded entry off the main thread. It sets
     * selectAllMode first, then the flags, and then refreshes the adapter views. Clearing also
     * empties mSelectedCollectionList; selecting leaves it for onActionItemClicked to rebuild.
     */
    private class SelectAllThread extends Thread {
        private boolean isStop = false;
        private boolean selectAll;

        public SelectAllThread(boolean toSelectAll) {
            selectAll = toSelectAll;
        }

        @Override
        public void interrupt() {
            // Records the stop request before the standard interrupt.
            isStop = true;
            super.interrupt();
        }

        @Override
        public void run() {

            if (selectAll) {
                selectAllMode = SelectAllMode.SELECT_ALL;
                for (int i = 0; i < mAllVideoCollectionList.size(); i++) {
                    mAllVideoCollectionList.get(i).setSelect(true);
                }

                mVideoCollectionAdapter.selectAllView(true);
            } else {
                selectAllMode = SelectAllMode.NOT_SELECT_ALL;
                for (int i = 0; i < mAllVideoCollectionList.size(); i++) {
                    mAllVideoCollectionList.get(i).setSelect(false);
                }

                if (mSelectedCollectionList != null)
                    mSelectedCollectionList.clear();

                mVideoCollectionAdapter.selectAllView(false);
            }
        }
    }

}
