/*
 * Shows a server's video folders as a grid grouped under headers, lets the user walk into and back
 * out of folders through a breadcrumb bar, and runs per-item and multi-select actions such as
 * delete, download, transcode and link sharing. A worker thread (LoadFile) turns the folder stack
 * in mLinkedCurrentFolderPath into a server path and page number and fetches one batch. It then
 * hands the batch to the UI thread, through DataHandler for a fresh list or DataLoadMoreHandler
 * for a further page. Each change to the folder stack is copied into Utils, so the hosting
 * activity, reached through mCallbacks and mFolderViewCallbacks, can rebuild the fragment at the
 * right level. Selection lives in each VideoEntry's select flag and is counted and reset through
 * ActionModeHandler messages while an ActionMode is open. Downloads pass through a permission
 * chain that can park the items in downloadItemList until a folder-access result arrives in
 * onActivityResult.
 */
package com.zendavel.qvideo.fragment.folderview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.FolderViewListAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FolderViewFragmentCallback;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.OnSortItemListener;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Fragment for the folder browser; most shared state it reads and writes, such as mAllVideoList,
 * mCurrentGetVideoList, mSession, mActionMode and currentPage, is declared in BaseFragment, and
 * several static CommonResource and Utils fields carry the current mode and path between screens.
 */
public class FolderViewRootFragment extends BaseFragment {

    /**
     * Title of the synthetic root entry that LoadFile adds for the user's own area; the grid click
     * handler, addItemsToUI and FolderViewHeaderHolder all match entries by this exact title, and
     * the folder stack stores it with a trailing "/".
     */
    private static final String PRIVATE_COLLECTION_ROOT_FOLDER_NAME = "home";
    /**
     * Title of the second synthetic root entry, matched the same way as the private collection
     * title; LoadFile skips a stack level equal to this title plus "/" when it builds the server
     * path.
     */
    private static final String QSYNC_ROOT_FOLDER_NAME = ".Qsync";
    /**
     * Header labels filled from string resources in initLayout. They are static so the static
     * FolderViewHeaderHolder can read them, which means a header bound before initLayout has run
     * would show the initial empty text.
     */
    public static String FOLDER_HEADER_SHARED_VIDEO = "";
    public static String FOLDER_HEADER_PRIVATE_COLLECTION = "";
    public static String FOLDER_HEADER_QSYNC = "";
    public static int FOLDER_TITLE_COLOR = 0;
    /**
     * Scroll listener that raises loadingMore once the last row comes into view while more items
     * remain on the server; see ImageLoaderViewOnScrollEvent.
     */
    private ImageLoaderViewOnScrollEvent loaderViewlistener = new ImageLoaderViewOnScrollEvent();

    private FolderViewListAdapter mFolderViewListAdapter;
    private FrameLayout mBreadcrumbsLayout = null;
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * Stack of folder levels from the root down; each entry is either a server prefix or a folder
     * title ending in "/". LoadFile concatenates the entries in order to build the request path,
     * every change is passed to Utils.setCurrentFolderPath, and onActivityCreated replaces this
     * list with the one returned by Utils.getCurrentFolderPath().
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private TextView currentPathTitle = null;
    /**
     * Display path rebuilt by LoadFile from the folder stack; an empty string stands for the root,
     * which hideMenuItems, the grid click handler and setPath all test for.
     */
    private String currentPath = "";

    /**
     * Set by refresh before a reload and cleared by DataHandler once the first batch has been
     * shown.
     */
    private boolean needRefresh = true;
    private boolean isRefreshing = false;
    /**
     * Folder plus video total taken from the page-1 response; while mAllVideoList holds fewer
     * entries, the scroll listener treats more pages as pending.
     */
    private int mTotalItemCount = 0;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterTextView;
    /**
     * Footer height, set to the action bar height in addFooterView.
     */
    private int mFooterViewHeight;
    /**
     * List handed to streaming when a video row is clicked in ContentOnItemClickListener; it is
     * cleared on new data and before each addItemsToUI call.
     */
    private ArrayList<VideoEntry> mFilterFolderVideoList = new ArrayList<>();
    private View mFooterView = null;
    /**
     * Display settings passed unchanged to every addItem call on the grid.
     */
    private QBU_DisplayConfig mDisplayConfig = new QBU_DisplayConfig(false, false);

    /**
     * Receives selection count changes from the adapter and the delayed exit message from
     * onDestroyActionMode; it holds the fragment through WeakHandler and checks getOwner for null
     * before use.
     */
    private Handler mChangeActionModeHandler = new ActionModeHandler(this);

    /**
     * Last select-all worker; selectAll joins it before starting another so two passes never run
     * at once.
     */
    private SelectAllThread selectAllThread;
    private boolean isSearchMode = false;
    /**
     * When true, onCreate keeps an existing folder stack from Utils instead of starting again at
     * the root.
     */
    private boolean mIsAddToStack = false;
    /**
     * When true the fragment shows no options menu and enables the Up arrow, which is used when
     * the screen only picks an upload destination.
     */
    private boolean mIsUploadDestMode = false;
    /**
     * Items waiting for the download folder permission; filled by updateDownloadList before the
     * folder chooser opens and used again in onActivityResult for request code 102.
     */
    private ArrayList<VideoEntry> downloadItemList = null;

    /**
     * Default constructor; every flag stays false, so onCreate resets the shared folder stack to
     * the root unless search mode is active.
     */
    public FolderViewRootFragment() {
    }

    /**
     * Constructor for a normal browse page that also picks whether to keep the stored folder stack
     * and whether the page is only an upload destination picker.
     */
    public FolderViewRootFragment(boolean isAddToStack, boolean isUploadDestMode) {
        super();
        isSearchMode = false;
        mIsAddToStack = isAddToStack;
        mIsUploadDestMode = isUploadDestMode;
    }

    /**
     * Constructor for search results; LoadFile sends mSearchType and mSearchKeyword with the
     * search listing request instead of the plain folder listing request. mIsAddToStack stays
     * false here.
     */
    public FolderViewRootFragment(int searchType, String searchKeyword) {
        mSearchType = searchType;
        mSearchKeyword = searchKeyword;
        isSearchMode = true;
    }

    /**
     * Constructor for a normal browse page that only chooses whether to keep the stored folder
     * stack.
     */
    public FolderViewRootFragment(boolean isAddToStack) {
        super();
        isSearchMode = false;
        mIsAddToStack = isAddToStack;
    }

    @Override
    public boolean processBackPressed()
    {
        if(mActionMode!=null)
        {
            mHeaderGridListView.setActionMode(false);
        }
        return super.processBackPressed();
    }
    
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.adv_search:
                ((MainVideoActivityWithCommon) mActivity).onAdvancedSearch();
                break;
            case R.id.multiple_select:
                // The grid enters selection layout first; a new action mode starts only when none
                // is open, so repeated taps do not stack callbacks.
                mHeaderGridListView.setActionMode(true);
                if (mActionMode == null) {
                    mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                }
                break;
            case R.id.refresh:
                refresh(true);
                break;
            case R.id.search:
                mCallbacks.onSearch(0);
                break;
            case R.id.sort:
                createSortingDialog();
                break;
            case R.id.upload:
                // private collection (1) and Qsync (2) modes need no folder authority check
                if( CommonResource.CURRENT_OPERACTION_MODE==1 ||
                    CommonResource.CURRENT_OPERACTION_MODE ==2)
                {
                    mCallbacks.uploadVideoItem();
                }
                else if(checkWritableFolderAuthority(Utils.FOLDERVIEW_CURRENT_PATH,true)){
                    mCallbacks.uploadVideoItem();
                }
                break;
            case R.id.viewMode:
                mCallbacks.onCreateViewModeDialog();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if(!mIsUploadDestMode) {
            hideMenuItems(menu, true);
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared each time so items from a previous screen never remain; in upload
        // destination mode nothing is inflated.
        menu.clear();
        if(!mIsUploadDestMode) {
            inflater.inflate(R.menu.action_menu_folder, menu);
            super.doCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        if(mIsUploadDestMode){
            setActionBarDisplayHomeAsUpEnabled(true);
        }
        mRootView = viewGroup;
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {
        if(isAdded() && mHeaderGridListView != null){
            boolean isLandScapeMode = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            mHeaderGridListView.setColumnCount(getFolderViewColumns(isLandScapeMode));
        }
    }

    /**
     * Starts from the span count resource and, in landscape inside a slide-menu frame that keeps
     * its menu fixed open, subtracts the span taken by that menu; for example a base of 4 and a
     * subtraction of 1 give 3 columns.
     */
    private int getFolderViewColumns(boolean isLandScapeMode) {

        int column = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
        if( getActivity() instanceof QBU_MainFrameWithSlideMenu ){
            if (isLandScapeMode){
                QBU_MainFrameWithSlideMenu parentActivity = (QBU_MainFrameWithSlideMenu) getActivity();
                if (parentActivity.willFixSlideMenuDisplayOnLandscapeMode()) {
                    column -= getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count);
                }
            }
        }


        return column;
    }

    /**
     * Recomputes columns from the current orientation, for callers that change the slide menu
     * layout without a configuration change.
     */
    public void notifyColumnCountChanged() {
        if(isAdded() && mHeaderGridListView != null){
            mHeaderGridListView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * Runs one action from the detail view on mCurrentDetailItem. The item is wrapped in a
     * one-element list so the list-based helpers shared with multi-select can be reused, while
     * both play actions use mAllVideoList with mSelectItemPosition instead.
     */
    public void detailClickAction(int action) {
        ArrayList<VideoEntry> menuItemList = new ArrayList<>();
        menuItemList.clear();
        menuItemList.add(mCurrentDetailItem);
        String prefix = mCurrentDetailItem.getPrefix();
        DebugLog.log("[QNAP]---FolderViewRootFragment detailClickAction() prefix:" + prefix);
        switch (action) {
            case R.id.delete_item:
                // In operation modes 1 and 2 no write check is made; otherwise the item's prefix
                // must pass checkWritableFolderAuthority. Both branches create the delete listener
                // lazily and reuse it afterwards.
                if( (CommonResource.CURRENT_OPERACTION_MODE==1 ||
                        CommonResource.CURRENT_OPERACTION_MODE ==2))
                {
                    if(mDeleteItemListener==null) {
                        mDeleteItemListener = new OnFolderModeDeleteItemListener();
                    }
                    deleteVideoToTrashCan(menuItemList,this, mDeleteItemListener);
                }
                else if(checkWritableFolderAuthority(prefix,true)) {
                    if(mDeleteItemListener==null) {
                        mDeleteItemListener = new OnFolderModeDeleteItemListener();
                    }
                    deleteVideoToTrashCan(menuItemList,this, mDeleteItemListener);
                }
                break;
            case R.id.add_to_transcode:
                // Transcoding needs both an admin session (set in LoadFile from mSession.isAdmin)
                // and write authority on the item's folder; a non-admin gets the no-permission
                // dialog without any folder check.
                if(mUserIsAdmin){
                    if(checkWritableFolderAuthority(prefix,true)) {
                        addToTranscode(menuItemList);
                    }
                }else{
                    showNoPermissionDlg(R.string.str_collection_no_permission);
                }
                break;
            case R.id.copy_to_collection:
                copyToCollection(menuItemList);
                break;
            case R.id.play_with_quality:
                startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 1);
                break;
            case R.id.play_with_other_app:
                startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                break;
            case R.id.share_link:
                addToSharingLinks(menuItemList);
                break;
            case R.id.edit_info_menu:
                // Editing info needs the hosting activity to be MainVideoActivityWithCommon and
                // mHasInfoEditAuthority to be set; otherwise only the no-permission dialog is
                // shown.
                if(mActivity != null && mActivity instanceof MainVideoActivityWithCommon){
                    if(mHasInfoEditAuthority) {
                        ((MainVideoActivityWithCommon) mActivity).editDetailFileAction(mCurrentDetailItem, mHasInfoEditAuthority);
                    }
                    else{
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                }
                break;
            case R.id.download_item:
                // Downloads always pass through the permission chain in checkPermission before
                // reaching doDownload.
                checkPermission(menuItemList);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---FolderViewRootFragment onActivityResult() requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
            	mFolderViewListAdapter.notifyDataSetChanged();
            }
        } else if(requestCode == 5){
            DebugLog.log("[QNAP]---FolderViewRootFragment onActivityResult() receive upload end");
            if(resultCode == Activity.RESULT_OK){
                refresh(true);
            }
        } else if (requestCode == 102) {

            // The picked tree URI is turned into an absolute path; if the conversion throws, path
            // stays empty and the folder check below decides the outcome.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                String path = "";
                try {
                    Uri treeUri = data.getData();
                    path = QCL_SAFFunc.getAbsolutePath(getContext(), treeUri, true);
                    path = QBW_ChooseFolderWithPermission.formatDir(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.log("0512 choosePath :" + path);
                // When the chosen folder is accepted it is saved as the download folder, its
                // document permission is kept, and the items parked by updateDownloadList are
                // downloaded.
                if (QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(path)) {

                    Toast.makeText(getContext(), getString(R.string.permission_need_access_permission, path), Toast.LENGTH_SHORT).show();
                    QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(getContext(), path);
                    QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(getActivity(), requestCode, resultCode, data);
                    doDownload(downloadItemList);
                } else {
                    Toast.makeText(getContext(), getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                }
            } else {
                // A cancelled picker or a missing URI ends here; the parked items stay in
                // downloadItemList until the next request replaces them.
                DebugLog.log("[QNAP]---FolderViewRootFragment onActivityResult() download folder permission was not granted, resultCode:" + resultCode);
                //user not choose folder
                Toast.makeText(getContext(),getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * On Android 13 and later it first requests notification permission and then runs the folder
     * check, without reading the result passed to the lambda. On older versions it requests
     * storage permission and continues only when that result is true. Any exception is printed and
     * the download is dropped.
     */
    private void checkPermission(ArrayList<VideoEntry> downloadItemList){

        try {
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {

                CommonResource.checkPushNotifyPermission(mActivity, true, result -> checkDownloadFolderSafPermission(downloadItemList));
            } else {
                checkStoragePermission(result -> {
                    if (result) {
                        checkDownloadFolderSafPermission(downloadItemList);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On Android 11 and later the configured download path is tested with
     * QCL_File.existsAndPermission(); a return of -1 parks the items and opens the folder chooser,
     * whose answer comes back to onActivityResult as request code 102. Any other value, or an
     * older Android version, downloads at once.
     */
    private void checkDownloadFolderSafPermission(ArrayList<VideoEntry> downloadItemList){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String path = SystemConfig.getDownloadPath(getActivity());
            if( new QCL_File(getActivity(), path).existsAndPermission()==-1
            ){
                updateDownloadList(downloadItemList);
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(this ,path);
            }
            else
            {
                doDownload(downloadItemList);
            }
        }
        else {
            doDownload(downloadItemList);
        }
    }


    /**
     * Copies the items into the downloadItemList field, creating it on first use and clearing it
     * otherwise, so only the latest request waits for the folder permission.
     */
    private void updateDownloadList(ArrayList<VideoEntry> downloadItemList){

        try{
            if(this.downloadItemList==null){
                this.downloadItemList = new ArrayList<>();
            }
            else{
                this.downloadItemList.clear();
            }
            this.downloadItemList.addAll(downloadItemList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list does nothing; otherwise CommonResource.checkFile must accept the items
     * before the activity starts the download.
     */
    private void doDownload(ArrayList<VideoEntry> downloadItemList){
        try{
            if(downloadItemList!=null && downloadItemList.size()!=0 && CommonResource.checkFile(mActivity, downloadItemList)) {
                mCallbacks.downloadVideoItem(downloadItemList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Worker that sets or clears the select flag on every entry in mAllVideoList, records the
     * matching selectAllMode and then tells the adapter to redraw all rows in that state.
     */
    private class SelectAllThread extends Thread {

        private boolean isStop = false;
        private boolean selecteAll;

        public SelectAllThread(boolean select) {

            selecteAll = select;
        }

        /**
         * Sets isStop before the normal interrupt so the flag is already raised when a waiting
         * join returns.
         */
        public void interrupt() {
            isStop = true;
            super.interrupt();
        }

        @Override
        public void run() {
            if (selecteAll) {
                selectAllMode = SelectAllMode.SELECT_ALL;
                for (int i = 0; i < mAllVideoList.size(); i++) {
                    mAllVideoList.get(i).setSelect(true);
                }

                mFolderViewListAdapter.selectAllView(true);
            } else {
                selectAllMode = SelectAllMode.NOT_SELECT_ALL;
                for (int i = 0; i < mAllVideoList.size(); i++) {
                    mAllVideoList.get(i).setSelect(false);
                }
                mFolderViewListAdapter.selectAllView(false);
            }

        }
    }

    /**
     * Interrupts and joins any previous worker before starting a new one, so a select pass and a
     * clear pass can never interleave and leave mixed flags; a failed join is logged and the new
     * worker still starts.
     */
    private void selectAll(boolean select) {
        if (selectAllThread != null) {
            selectAllThread.interrupt();
            try {
                selectAllThread.join();
            } catch (Exception e) {
                DebugLog.log("[QNAP]---selectAll:"+getClass().getSimpleName()+" can't join selectAllThread back");
                e.printStackTrace();
            }

        }
        selectAllThread = new SelectAllThread(select);
        selectAllThread.start();
    }

    @Override
    public void onDetach() {
        DebugLog.log(("[QNAP]---FolderViewRootFragment onDetach()") + this);
        super.onDetach();
        mCallbacks = null;
        mFolderViewCallbacks = null;
        if(mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }
        if(mCancelController != null) {
            mCancelController.setCancel();
        }
        if(mActionMode != null) {
            mActionMode.finish();
        }
        handler.removeCallbacksAndMessages(null);
        handlerUpdateMoreData.removeCallbacksAndMessages(null);
        mChangeActionModeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log(("[QNAP]---FolderViewRootFragment onResume()"));
        if(mFolderViewListAdapter != null){
            mFolderViewListAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < mAllVideoList.size(); i++) {
            mAllVideoList.get(i).setSelect(false);
        }

        if (mActionMode != null) {
            mActionMode.finish();
        }
        if(mHeaderGridListView != null){
            if (CommonResource.NOW_DISPLAY_MODE == 0) {
                mHeaderGridListView.setDisPlayMode(0);
            } else if (CommonResource.NOW_DISPLAY_MODE == 1) {
                mHeaderGridListView.setDisPlayMode(0);
            }
        }
    }


    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        DebugLog.log(("[QNAP]---FolderViewRootFragment hideMenuItems()"));
        if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(visible);
            }

            if (visible) {
                // At the root in the newer server layout, search, sort, upload, multi-select and
                // view mode are hidden; without that layout only upload is hidden, and only in
                // operation mode 0.
                if (currentPath.length() == 0) {
                    if (CommonResource.IS_SUPPPORT_VS5) {
                        if (menu.findItem(R.id.search) != null) {
                            menu.findItem(R.id.search).setVisible(false);
                        }
                        if (menu.findItem(R.id.sort) != null) {
                            menu.findItem(R.id.sort).setVisible(false);
                        }
                        if (menu.findItem(R.id.upload) != null) {
                            menu.findItem(R.id.upload).setVisible(false);
                        }
                        if (menu.findItem(R.id.multiple_select) != null) {
                            menu.findItem(R.id.multiple_select).setVisible(false);
                        }
                        if (menu.findItem(R.id.viewMode) != null) {
                            menu.findItem(R.id.viewMode).setVisible(false);
                        }
                    } else { //set up video folder menu
                        if (CommonResource.CURRENT_OPERACTION_MODE == 0) {
                            if (menu.findItem(R.id.upload) != null) {
                                menu.findItem(R.id.upload).setVisible(false);
                            }
                        }
                    }

                } else {
                    // Inside a folder upload is shown again, except while the global search mode
                    // flag is set.
                    if (!CommonResource.NOW_IN_SEARCH_MODE) {
                        if (menu.findItem(R.id.upload) != null) {
                            menu.findItem(R.id.upload).setVisible(true);
                        }
                    }
                }
            }
            super.setMultizoneChromecastIcon(menu);
        }
    }

    /**
     * Creates the command controller on first attach and resets it on later attaches, so a cancel
     * from an earlier onDetach does not stop new loads. The two casts below need the activity to
     * implement both callback interfaces.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        } else {
            mCommandResultController.reset();
        }

        if (!(activity instanceof FragmentCallback) && !(activity instanceof FolderViewFragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FragmentCallback) activity;
        mFolderViewCallbacks = (FolderViewFragmentCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(("[QNAP]---onCreate"));
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(!CommonResource.NOW_IN_SEARCH_MODE){
            if(Utils.getCurrentFolderPath() == null || !mIsAddToStack){
                Utils.setCurrentFolderPath(new LinkedList<String>());
            }
        }
    }

    /**
     * Returns true only when already at the root, leaving the stack unchanged; otherwise it pops
     * one level, publishes the shorter stack to Utils and returns false so the caller stays on
     * this screen.
     */
    public boolean isBackToRoot(){
        if(mLinkedCurrentFolderPath.size() == 0){
            return true;
        }else{
            mLinkedCurrentFolderPath.removeLast();
            Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---FolderViewRootFragment mSearchType:" + mSearchType);
        DebugLog.log("[QNAP]---FolderViewRootFragment mSearchKeyword:" + mSearchKeyword);
        setPopupMenuItemListener(new OnFolderModePopupMenuItemClickListener());
        initLayout();
        setSortItemListener(new OnFolderModeSortItemListener());
        mLinkedCurrentFolderPath = Utils.getCurrentFolderPath();
        if(mAllVideoList.size()==0) {
            startLoadData(true, true);
        }
        else
        {
            // list already loaded, only rebuild the UI
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log(("[QNAP]---FolderViewRootFragment onViewCreated()"));
    }

    /**
     * Fills the static header labels, finds the breadcrumb bar and the grid, registers the folder
     * cell and header layouts and their holders, and adds the load-more footer. It reads from
     * mRootView, so init must have run first.
     */
    private void initLayout() {

        FOLDER_TITLE_COLOR = getResources().getColor(R.color.grid_list_item_main_title_text_color);
        FOLDER_HEADER_SHARED_VIDEO = getResources().getString(R.string.share_videos);
        FOLDER_HEADER_PRIVATE_COLLECTION = getResources().getString(R.string.private_collection);
        FOLDER_HEADER_QSYNC = getResources().getString(R.string.qsync);

        mBreadcrumbsLayout = (FrameLayout) mRootView.findViewById(R.id.ShowPath);
        // Search results have no folder position to show, so the breadcrumb bar is hidden.
        if (CommonResource.NOW_IN_SEARCH_MODE) {
            mBreadcrumbsLayout.setVisibility(View.GONE);
        }

        mHeaderGridListView =  (QBU_HeaderGridListView)mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        if(mHeaderGridListView!=null)
        {
            mHeaderGridListView.prepare();
            mHeaderGridListView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            // View type 0 is the folder cell layout and matches the addItem calls in addItemsToUI;
            // headers use FolderViewHeaderHolder, which chooses its label from the group's first
            // entry.
            mHeaderGridListView.registerCustomViewType(0, R.layout.common_grid_folder_item, FolderViewFolderHolder.class);
            mHeaderGridListView.registerHeaderViewType(R.layout.hd_widget_root_folder_header, FolderViewHeaderHolder.class);
            mHeaderGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(int i, Object o) {
                    // Only at the root (currentPath empty) does a click choose the root type: the
                    // private collection title gives 1, the other synthetic title gives 2 and any
                    // shared folder gives 0. Deeper clicks keep the type chosen on entry.
                    if (CommonResource.IS_SUPPPORT_VS5) {

                        VideoEntry entry = (VideoEntry) o;
                        if (entry.getPictureTitle().equals(PRIVATE_COLLECTION_ROOT_FOLDER_NAME) &&
                                currentPath.equals("")){
                            CommonResource.UNDER_ROOT_FOLDER_TYPE = 1;
                        }
                        else if (entry.getPictureTitle().equals(QSYNC_ROOT_FOLDER_NAME) &&
                                currentPath.equals("")){
                            CommonResource.UNDER_ROOT_FOLDER_TYPE = 2;
                        }
                        else if (currentPath.equals("")){
                            CommonResource.UNDER_ROOT_FOLDER_TYPE = 0;
                        }
                    }

                    // Under shared folders the entry's full server prefix is pushed; under the two
                    // synthetic roots the title plus "/" is pushed, and LoadFile later adds the
                    // user home path in front.
                    if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 0) {
                        mLinkedCurrentFolderPath.add(((VideoEntry) o).getPrefix());
                    } else {
                        mLinkedCurrentFolderPath.add(((VideoEntry) o).getPictureTitle() + "/");
                    }
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    // The activity reacts by showing the next folder level; this fragment only
                    // records the new stack before handing over.
                    mFolderViewCallbacks.onEnterFolder();
                }

            });

            mHeaderGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int i, Object o) {
                }
            });

            mHeaderGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                @Override
                public void onImageLoadingRequest(int i, ImageView imageView, Object o) {
                    // The server is set on the static image loader before each request, since that
                    // loader is shared; the entry's date modified is passed as a string along with
                    // its media id and file name.
                    VideoImageLoader.setServer(currentServer);
                    VideoEntry entry = (VideoEntry) o;
                    VideoImageLoader.imageLoaderSet(entry, mSession, entry.getMediaId(),
                            imageView, null, null, R.drawable.icon_video_preview, entry.getFilename(), String.valueOf(entry.getDateModified()),false);
                }
            });

            mHeaderGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                @Override
                public void onItemSelect(int i, boolean b, Object o) {

                }
            });

            mHeaderGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                @Override
                public void OnItemInfoClick(int i, View view, Object o) {

                }
            });
        }

        nofileLayoutAll = (RelativeLayout) mRootView.findViewById(R.id.noFileLayoutAll);

        nofileLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The footer is added at once but hidden, and DataLoadMoreHandler hides it again after
        // each extra page.
        addFooterView(mRootView);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the footer without attaching it and then adds it to the root view with
     * RelativeLayout parameters aligned to the bottom edge at action bar height, so it sits over
     * the bottom of the grid.
     */
    private void addFooterView(View rootview) {
        LayoutInflater lif = LayoutInflater.from(getContext());
        mFooterView = lif.inflate(R.layout.refresh_footer, (ViewGroup)rootview, false);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterViewHeight = QCL_ScreenUtil.getActionBarHeight(mActivity);
        final ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterViewHeight);
        RelativeLayout.LayoutParams group_lp = (RelativeLayout.LayoutParams)lp;
        group_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((ViewGroup)rootview).addView(mFooterView, group_lp);
    }

    /**
     * Reloads the current folder from page 1: currentPage is zeroed, any running loader is
     * interrupted and a LoadFile(true) replaces it. isNewData only decides whether onDataStart is
     * reported; the load itself always runs as new data.
     */
    private void refresh(boolean isNewData) {
        switchOptionMenuStatus(false);
        currentPage = 0;
        needRefresh = true;
        if (isNewData) {
            mCallbacks.onDataStart();
        }
        showNoFileMode(false, isSearchMode);
        if (numberofFiles != null) {
            numberofFiles.setVisibility(View.INVISIBLE);
        }
        if(mProcessThread != null){
            mProcessThread.interrupt();
        }
        mProcessThread = new Thread(new LoadFile(true));
        mProcessThread.start();
    }


    /**
     * Unlike refresh it leaves currentPage alone, so isNewData false makes LoadFile fetch the next
     * page, and showStatus decides whether the menu is disabled and onDataStart reported.
     */
    public void startLoadData(boolean isNewData, boolean showStatus) {

        showNoFileMode(false, isSearchMode);
        
        if (numberofFiles != null) {
            numberofFiles.setVisibility(View.INVISIBLE);
        }
        if (showStatus) {
            switchOptionMenuStatus(false);
            mCallbacks.onDataStart();
        }
        mProcessThread = new Thread(new LoadFile(isNewData));
        mProcessThread.start();

    }

    /**
     * Shows up to the last four levels of currentPath in the breadcrumb bar. The path gets a
     * leading "/" and is split on "/"; String.split drops trailing empty strings, so "" gives no
     * parts and "a/b/" gives ["", "a", "b"].
     */
    private void setPath() {
        currentPathTitle = (TextView) mRootView.findViewById(R.id.CurrentPath);
        TextView currentPath2 = (TextView) mRootView.findViewById(R.id.CurrentPath2);
        TextView currentPath3 = (TextView) mRootView.findViewById(R.id.CurrentPath3);
        TextView currentPath4 = (TextView) mRootView.findViewById(R.id.CurrentPath4);
        ImageView currentPathArrow = (ImageView) mRootView.findViewById(R.id.CurrentPathArrow);
        ImageView currentPathArrow2 = (ImageView) mRootView.findViewById(R.id.CurrentPath2Arrow);
        ImageView currentPathArrow3 = (ImageView) mRootView.findViewById(R.id.CurrentPath3Arrow);

        String tempCurrentPath = "/" + currentPath;
        String[] allPath = tempCurrentPath.split("/");
        // A length of 0 comes only from the root, where "/" splits to nothing; the bar then shows
        // "/" alone.
        if (allPath.length == 0) {
            currentPathTitle.setText("/");
            currentPath2.setVisibility(View.INVISIBLE);
            currentPath3.setVisibility(View.INVISIBLE);
            currentPath4.setVisibility(View.INVISIBLE);
            currentPathArrow.setVisibility(View.INVISIBLE);
            currentPathArrow2.setVisibility(View.INVISIBLE);
            currentPathArrow3.setVisibility(View.INVISIBLE);
            return;
        }
        currentPathTitle.setText("/");
        // For four or more parts the last four are shown. "a/b/c/d/" gives ["", a, b, c, d], so
        // the first crumb is "a" and the rest are b, c and d; "a/b/c/" gives ["", a, b, c], whose
        // first part is empty, so the first crumb falls back to "/".
        if (allPath.length >= 4) {
            currentPath2.setVisibility(View.VISIBLE);
            currentPath3.setVisibility(View.VISIBLE);
            currentPath4.setVisibility(View.VISIBLE);
            currentPathArrow.setVisibility(View.VISIBLE);
            currentPathArrow2.setVisibility(View.VISIBLE);
            currentPathArrow3.setVisibility(View.VISIBLE);

            if (allPath[allPath.length - 4].equals("")) {
                currentPathTitle.setText("/");
            } else {
                currentPathTitle.setText(allPath[allPath.length - 4]);
            }

            currentPath2.setText(allPath[allPath.length - 3]);
            currentPath3.setText(allPath[allPath.length - 2]);
            currentPath4.setText(allPath[allPath.length - 1]);

        } else if (allPath.length == 3) {
            currentPath2.setVisibility(View.VISIBLE);
            currentPath3.setVisibility(View.VISIBLE);
            currentPath4.setVisibility(View.INVISIBLE);
            currentPathArrow.setVisibility(View.VISIBLE);
            currentPathArrow2.setVisibility(View.VISIBLE);
            currentPathArrow3.setVisibility(View.INVISIBLE);

            currentPath2.setText(allPath[1]);
            currentPath3.setText(allPath[2]);

        } else if (allPath.length == 2) {
            currentPath2.setVisibility(View.VISIBLE);
            currentPath3.setVisibility(View.INVISIBLE);
            currentPath4.setVisibility(View.INVISIBLE);
            currentPathArrow.setVisibility(View.VISIBLE);
            currentPathArrow2.setVisibility(View.INVISIBLE);
            currentPathArrow3.setVisibility(View.INVISIBLE);

            currentPath2.setText(allPath[1]);
        } else if (allPath.length == 1) {

            currentPath2.setVisibility(View.INVISIBLE);
            currentPath3.setVisibility(View.INVISIBLE);
            currentPath4.setVisibility(View.INVISIBLE);
            currentPathArrow.setVisibility(View.INVISIBLE);
            currentPathArrow2.setVisibility(View.INVISIBLE);
            currentPathArrow3.setVisibility(View.INVISIBLE);
        }

        // The click handler is attached after each rebuild, and pathEvent recomputes the path
        // split itself rather than relying on this method's result.
        mRootView.findViewById(R.id.CurrentPath).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath2).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath3).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath4).setOnClickListener(pathEvent);

    }

    /**
     * Jumps back to the clicked breadcrumb by popping levels off the folder stack and telling the
     * activity how many levels were removed. Any open action mode is closed first so selection
     * does not carry over.
     */
    private  View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View view) {
            int viewId = view.getId();
            String tempCurrentPath = "/" + currentPath;

            DebugLog.log("[QNAP]---pathEvent tempCurrentPath:" + tempCurrentPath);

            if(mActionMode != null){
                mActionMode.finish();
            }
            String[] allPath = tempCurrentPath.split("/");
            int pathLen = allPath.length;
            // With four or more parts the crumbs show only the last four levels, so the first
            // crumb is three levels up, the second two and the third one.
            boolean delLast4 = pathLen >= 4;
            int backTestIndex = 0;

            switch (viewId) {
                case R.id.CurrentPath:
                    // First crumb: with four or more parts three levels are popped; otherwise
                    // pathLen - 1 levels are popped, which returns to the root, for example
                    // pathLen 3 pops 2 and reports 2.
                    if(delLast4){
                        mLinkedCurrentFolderPath.removeLast();
                        mLinkedCurrentFolderPath.removeLast();
                        mLinkedCurrentFolderPath.removeLast();
                        Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                        backTestIndex = 3;
                    }else {
                        while (backTestIndex < pathLen - 1) {
                            mLinkedCurrentFolderPath.removeLast();
                            backTestIndex++;
                        }
                    }
                    break;
                case R.id.CurrentPath2:
                    // When pathLen is 2 the second crumb is the current folder, so nothing
                    // happens; otherwise two levels are popped, or pathLen - 2 levels for a short
                    // path.
                    if(pathLen==2)
                    {
                        return;
                    }
                    else {
                        if(delLast4){
                            mLinkedCurrentFolderPath.removeLast();
                            mLinkedCurrentFolderPath.removeLast();
                            Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                            backTestIndex = 2;
                        }else {
                            while (backTestIndex < pathLen - 2) {
                                mLinkedCurrentFolderPath.removeLast();
                                backTestIndex++;
                            }
                        }
                    }
                    break;
                case R.id.CurrentPath3:
                    // When pathLen is 3 the third crumb is the current folder; otherwise one level
                    // is popped, or pathLen - 3 levels for a short path.
                    if(pathLen==3)
                    {
                        return;
                    }
                    else {
                        backTestIndex = 0;
                        if(delLast4){
                            mLinkedCurrentFolderPath.removeLast();
                            Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                            backTestIndex = 1;
                        }else {
                            while (backTestIndex < pathLen-3) {
                                mLinkedCurrentFolderPath.removeLast();
                                backTestIndex++;
                            }
                        }
                    }
                    break;
                case R.id.CurrentPath4:
                    // The fourth crumb is shown only when pathLen is at least 4, and it is then
                    // always the current folder, so both of those cases return without changes.
                    if(pathLen==4)
                    {
                        return;
                    }
                    else if(pathLen>4)
                    {
                        return;
                    }
                    break;
            }

            // backTestIndex holds how many levels were popped, and the activity uses it to go back
            // that many screens.
            Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
            mFolderViewCallbacks.onJumpToSelectFolder(backTestIndex);
        }

    };


    /**
     * Watches an AbsListView scroll: it records the first visible row for other screens and raises
     * loadingMore once the last row is reached while items remain on the server.
     */
    private class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Constants.GRID_FIRST_VISIBLE_ITEM_POSITION = firstVisibleItem;

            // More pages remain only while fewer entries are loaded than the page-1 total; for
            // example 50 loaded of 120 with rows 40 to 49 visible out of 50 reaches the end and
            // raises the flag once.
            if (mAllVideoList.size() < mTotalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if(!loadingMore) {
                        loadingMore = true;
                        DebugLog.log("[QNAP]---[Frank]---onScroll call footerRefreshing");
                        if (numberofFiles != null) {
                            numberofFiles.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
	}


    /**
     * Adds folder entries (media type 1) to the header grid, starting a new header group at the
     * first entry and at each synthetic root entry; headerId carries over, so later folders join
     * the group opened before them.
     */
    private void addItemsToUI(boolean isLoadMore) {
        int headerId = 0;
        for (int i = 0; i < mAllVideoList.size(); i++) {
            VideoEntry entry = mAllVideoList.get(i);
            // media type 1 is a folder
            if(entry.getMediaType() == 1) {
                // Index 0 always opens the shared videos group, so root listings need their shared
                // folders first and the synthetic entries that LoadFile appends at the end.
                if (i == 0) {
                    headerId = mHeaderGridListView.addHeaderGroup(getResources().getString(R.string.share_videos), mAllVideoList.get(i));
                }
                else if(entry.getPictureTitle().equals(PRIVATE_COLLECTION_ROOT_FOLDER_NAME)){
                    headerId = mHeaderGridListView.addHeaderGroup(getResources().getString(R.string.private_collection), mAllVideoList.get(i));
                }
                else if(entry.getPictureTitle().equals(QSYNC_ROOT_FOLDER_NAME)){
                    headerId = mHeaderGridListView.addHeaderGroup(getResources().getString(R.string.qsync), mAllVideoList.get(i));
                }

                // When loading more, only the newest batch is added. With 30 entries in total and
                // a batch of 10, indices above 30 - 10 - 1 = 19, that is 20 to 29, are added; when
                // the totals match, as after a fresh load, every entry is added.
                if (isLoadMore) {
                    if (mAllVideoList.size() == mCurrentGetVideoList.size()) {
                        mHeaderGridListView.addItem(entry.getPictureTitle(),false, entry, mDisplayConfig, headerId);
                    } else {
                        if (i > mAllVideoList.size() - mCurrentGetVideoList.size() - 1) {
                            mHeaderGridListView.addItem(entry.getPictureTitle(),false, entry, mDisplayConfig, headerId);
                        }
                    }
                }else{
                    mHeaderGridListView.addItem(entry.getPictureTitle(),false, entry, mDisplayConfig, headerId);
                }
            }
        }

    }


    /**
     * Sets the grid display mode and, while attached, builds a new adapter over the latest batch
     * with the action mode handler and the per-item menu listener wired in.
     */
    private void showVideos() {
        if (CommonResource.NOW_DISPLAY_MODE == 0) {
            mHeaderGridListView.setDisPlayMode(0);
        } else if (CommonResource.NOW_DISPLAY_MODE == 1) {
            mHeaderGridListView.setDisPlayMode(0);
        }

        if(isAdded()) {
            mFolderViewListAdapter = new FolderViewListAdapter(mActivity, 0, mCurrentGetVideoList, mSession);
            mFolderViewListAdapter.setActionModeHandler(mChangeActionModeHandler);
            mFolderViewListAdapter.setOnVideoItemClickListener(this.new MyVideoMenuItemClickListener());
        }
    }

    /**
     * Confirms deleting only the part of a selection the user may write to; by this point
     * onActionItemClicked has already removed the other entries from mSelectedVideoList, so OK
     * deletes just the rest.
     */
    public void showPartialDeleteConfirmDialog(){
        new AlertDialog.Builder(getActivity()).setMessage(R.string.str_user_may_have_no_authority_on_this_actions)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(mDeleteItemListener==null) {
                            mDeleteItemListener = new OnFolderModeDeleteItemListener();
                        }
                        deleteVideoToTrashCan(mSelectedVideoList,FolderViewRootFragment.this, mDeleteItemListener);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Action mode callbacks for multi-select: creating it puts the adapter in selection mode, item
     * clicks gather the flagged entries and act on them, and destroying it resets the count and
     * leaves selection mode after a short delay.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DebugLog.log("[QNAP]---FolderViewRootFragment onCreateActionMode()");
            // Returning false cancels the action mode, which happens before any adapter exists or
            // when the list is empty.
            if (mFolderViewListAdapter == null || mAllVideoList.size() == 0) {
                return false;
            }
            mMode = 1;
            mFolderViewListAdapter.setActionMode(mMode);
            mFolderViewListAdapter.notifyDataSetChanged();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.multi_select_mode, menu);
            menu.findItem(R.id.select_all_menu).setVisible(false);

            // Transcoding is hidden for TV remote servers, and for other servers whenever the
            // session's station info reports a transcode server value other than "0".
            if(currentServer.isTVRemoteServer()){
                MenuItem addToTranscodeItem = menu.findItem(R.id.add_to_transcode);
                if(addToTranscodeItem != null) {
                    addToTranscodeItem.setVisible(false);
                }
            }else if(mSession != null){
                VSStationInfo vsInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                if(vsInfo != null && !vsInfo.getTranscodeServer().equals("0")) {
                    MenuItem addToTranscodeItem = menu.findItem(R.id.add_to_transcode);
                    if(addToTranscodeItem != null) {
                        addToTranscodeItem.setVisible(false);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {

            // The selection is rebuilt from the select flags on every click, so mSelectedVideoList
            // always matches what the rows currently show.
            if (mSelectedVideoList.size() > 0) {
                mSelectedVideoList.clear();
            }

            for (int i = 0; i < mAllVideoList.size(); i++) {
                if (mAllVideoList.get(i).isSelect()) {
                    mSelectedVideoList.add(mAllVideoList.get(i));
                }
            }

            // An empty selection shows the empty dialog for every action except select all.
            if (mSelectedVideoList.size() == 0
                    && menuItem.getItemId() != R.id.select_all_menu) {
                showEmptyDeleteDlg();
                return true;
            }

            DebugLog.log("[QNAP]---FolderViewRootFragment selection item have:" + mSelectedVideoList.size());
            switch (menuItem.getItemId()) {
                case R.id.copy_to_collection_menu:
                    copyToCollection(mSelectedVideoList);
                    break;
                case R.id.delete_menu:
                    // Outside operation modes 1 and 2, entries without write authority are removed
                    // from the selection and counted. For example, with 5 selected and 2 refused,
                    // the partial-delete dialog deletes the other 3; if all 5 were refused only
                    // the no-permission dialog appears.
                    int total = mSelectedVideoList.size();
                    Iterator itr = mSelectedVideoList.iterator();
                    int failCount = 0;
                    while(itr.hasNext()){
                        VideoEntry entry = (VideoEntry)itr.next();
                        String prefix = entry.getPrefix();
                        if( (CommonResource.CURRENT_OPERACTION_MODE !=1 &&
                                CommonResource.CURRENT_OPERACTION_MODE !=2) &&
                                !checkWritableFolderAuthority(prefix,false)){
                            failCount++;
                            itr.remove();
                        }
                    }
                    if(failCount == total) {
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    } else if(failCount != 0){
                        showPartialDeleteConfirmDialog();
                    }else{
                        if(mDeleteItemListener==null) {
                            mDeleteItemListener = new OnFolderModeDeleteItemListener();
                        }
                        deleteVideoToTrashCan(mSelectedVideoList,FolderViewRootFragment.this, mDeleteItemListener);
                    }
                    break;
            case R.id.download_menu:
                checkPermission(mSelectedVideoList);
                break;
            case R.id.share_link:
                addToSharingLinks(mSelectedVideoList);
                break;
                case R.id.add_to_transcode:
                    // Transcoding needs an admin session and write authority on every selected
                    // entry's folder; the first refused entry ends the click with nothing queued.
                    if(mUserIsAdmin){
                        for(int i=0; i< mSelectedVideoList.size(); i++){
                            String prefix = mSelectedVideoList.get(i).getPrefix();
                            if(!checkWritableFolderAuthority(prefix,true)) {
                                return true;
                            }
                        }
                        addToTranscode(mSelectedVideoList);
                    }else{
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    break;
            default:
                return false;

            }

            return true;
        }



        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DebugLog.log(("[QNAP]---FolderViewRootFragment onDestroyActionMode()"));
            mActionMode = null;
            mSelectItemCount = 0;
            mFolderViewListAdapter.removeSelection();
            selectAllMode = SelectAllMode.NOT_SELECT_ALL;

            Message msg = mChangeActionModeHandler.obtainMessage();
            msg.what = 5;
            mHeaderGridListView.setActionMode(false);
            mChangeActionModeHandler.sendMessageDelayed(msg, 400);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed, so the menu built in
            // onCreateActionMode stays as it is.
            return false;
        }
    }

    /**
     * Fetches one page of the current folder on a worker thread: it builds the server path from
     * the folder stack and root type, calls the listing or search API, adds the synthetic root
     * entries at the root, then queues the UI update. newData true starts again from page 1.
     */
    private class LoadFile implements Runnable {
        public boolean newData;
      
        public LoadFile(boolean isNewData) {
            newData = isNewData;
        }

        @Override
        public void run() {
            String selectedPath = "";
            DebugLog.log("[QNAP]---FolderViewRootFragment LoadFile()");
            // A controller cancelled in onDetach stops the load before a session is requested.
            if(mCommandResultController.isCancelled()) {
                return;
            }

            // The session is acquired here on the worker thread, since this may have to talk to
            // the server; the admin flag read from it decides later whether transcoding is
            // allowed.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer,mCommandResultController);
            mUserIsAdmin = mSession.isAdmin();
            DebugLog.log("[QNAP]---mUserIsAdmin:"+mUserIsAdmin);
            DebugLog.log("[QNAP]---FolderViewRootFragment LoadFile() FOLDERVIEW_CURRENT_PATH:"+Utils.FOLDERVIEW_CURRENT_PATH);
            if (mVideoStationAPI == null) {
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            }

            // The response holder is reused between loads and cleared first, so counts and entries
            // from the previous page never mix with this one.
            if (videoData == null) {
                videoData = new XMLVideoListData();
            } else {
                videoData.clear();
            }

            DebugLog.log("[QNAP]---mLinkedCurrentFolderPath:" + mLinkedCurrentFolderPath.size());
            String folderPath = "";
            currentPath = "";
            // In the newer layout the synthetic root level is skipped in the request path but kept
            // in currentPath. A stack of ["home/", "movies/"] gives folderPath "movies/" and
            // currentPath "home/movies/"; the private root is skipped only at index 0, the other
            // root title at any index.
            if (CommonResource.IS_SUPPPORT_VS5) {
                int index = 0;
                for (String path : mLinkedCurrentFolderPath) {
                    DebugLog.log("[QNAP]---path:" + path);
                    DebugLog.log("[QNAP]---folderPath:" + folderPath);
                    if((index==0&& path.equals(PRIVATE_COLLECTION_ROOT_FOLDER_NAME+"/")) || path.equals(QSYNC_ROOT_FOLDER_NAME+"/") ) {
                        index++;
                        currentPath  = path;
                        continue;
                    }

                    folderPath += path;
                    index++;
                    currentPath += path;
                }
            } else {
                for (String path : mLinkedCurrentFolderPath) {
                    DebugLog.log("[QNAP]---path:" + path);
                    DebugLog.log("[QNAP]---folderPath:" + folderPath);
                    folderPath += path;
                }

                currentPath = folderPath;
            }

            if (currentPage < 0) {
                currentPage = 0;
            }

            // New data always fetches page 1; otherwise the page number moves forward by one, and
            // a negative value is first raised to 0.
            if (newData) {
                currentPage = 1;
            } else {
                currentPage++;
            }
            int result = -1;

            // An empty stack means the root, so the root type goes back to shared folders before
            // the path is chosen.
            if(mLinkedCurrentFolderPath.size() == 0){
                CommonResource.UNDER_ROOT_FOLDER_TYPE = 0;
            }

            // The user home path defaults to "homes/" plus the session user name plus "/", and is
            // replaced by the station info's home path when present, or by "homes/" plus its user
            // name when that path is empty.
            String updateUserHomePath = "homes/"+mSession.getUsername()+"/";
            if(mSession!=null)
            {
                VSStationInfo vsExtra = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                if(vsExtra!=null) {
                    if(vsExtra.getUserHomePath()!=null && !vsExtra.getUserHomePath().isEmpty()) {
                        updateUserHomePath = vsExtra.getUserHomePath()+"/";
                    }
                    else
                    {
                        updateUserHomePath = "homes/" + vsExtra.getUserName() + "/";
                    }
                }
            }
            // The server path and Utils.FOLDERVIEW_CURRENT_PATH depend on the root type: shared
            // folders use folderPath as it is, the private root prefixes the user home path, and
            // the other root prefixes the home path plus ".Qsync/". With home "homes/u/" and
            // folderPath "movies/", type 1 gives "homes/u/movies/".
            if (CommonResource.IS_SUPPPORT_VS5) {
                if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 0) { //if current path is /
                    selectedPath = folderPath;
                    Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 1) {
                    if (folderPath.length() > 0) {
                        if (folderPath.equals("home/")) {
                            Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath;
                        } else {
                            selectedPath = updateUserHomePath + folderPath;
                            Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
                        }
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath;
                    }
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 2) {
                    if (folderPath.length() > 0) {
                        if (folderPath.equals(".Qsync/")) {
                            Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath +".Qsync/";
                        } else {
                            selectedPath = updateUserHomePath +".Qsync/" + folderPath;
                            Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
                        }
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath +".Qsync/";
                    }
                } else {
                    selectedPath = folderPath;
                }
            } else if (CommonResource.getCurrentOperationMode() == 0) {
                selectedPath = folderPath;
                Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
            } else if (CommonResource.getCurrentOperationMode() == 1) {
                if (folderPath.length() > 0) {
                    selectedPath = updateUserHomePath + folderPath;
                    Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
                } else {
                    Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath;
                }
            } else if (CommonResource.getCurrentOperationMode() == 2) {
                if (folderPath.length() > 0) {
                    selectedPath = updateUserHomePath +".Qsync/" + folderPath;
                    Utils.FOLDERVIEW_CURRENT_PATH = selectedPath;
                } else {
                    Utils.FOLDERVIEW_CURRENT_PATH = updateUserHomePath +".Qsync/";
                }
            } else {
                selectedPath = folderPath;
            }

            DebugLog.log("[QNAP]---Utils.FOLDERVIEW_CURRENT_PATH:"+Utils.FOLDERVIEW_CURRENT_PATH);
            int folderPolicies = -1;
            // The folder policy sent to the server follows the root type in the newer layout or
            // the SDK policy otherwise; any value other than 0, 1 or 2 becomes 0.
            if (CommonResource.IS_SUPPPORT_VS5) {
                if (CommonResource.UNDER_ROOT_FOLDER_TYPE==0)
                    folderPolicies = 0;
                else if(CommonResource.UNDER_ROOT_FOLDER_TYPE==1)
                    folderPolicies = 1;
                else if(CommonResource.UNDER_ROOT_FOLDER_TYPE==2)
                    folderPolicies = 2;
                else
                    folderPolicies = 0;
            } else {
                int transformPolicies = CommonResource.getCurrentFolderPolicyToSDK();
                if (transformPolicies == 0)
                    folderPolicies = 0;
                else if (transformPolicies == 1)
                    folderPolicies = 1;
                else if (transformPolicies == 2)
                    folderPolicies = 2;
                else
                    folderPolicies = 0;
            }

            // Search pages send the search type and keyword along with the path; both calls pass
            // the sort settings from SystemConfig and mCancelController, so an onDetach cancel can
            // stop the request.
            if (isSearchMode) {
                if (folderPolicies != -1)
                    result = mVideoStationAPI.getSystemCollectionSearchFolderFileList(
                            videoData, folderPolicies, selectedPath, SystemConfig.SORT_BY_VALUE,
                            SystemConfig.SORT_DIRECTION_VALUE, currentPage, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(),mCancelController);

            } else {
                if (folderPolicies != -1)
                    result = mVideoStationAPI.getSystemCollectionFolderFileList(
                            videoData, folderPolicies, selectedPath, SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE,
                            currentPage,currentServer.isTVRemoteServer(),mCancelController);
            }

            DebugLog.log("[QNAP]---currentPath:" + currentPath);
            BaseFragment.ScannedFlag = true;

            // On any other result the batch is empty.
            if (result == 0) {
                mCurrentGetVideoList = videoData.getAllFolderFileList();
            } else {
                mCurrentGetVideoList = new ArrayList<VideoEntry>();
            }

            // At the root of the newer layout outside search, synthetic folder entries for the
            // private area and the synced folder are appended when the server enables them. They
            // are added after the server's folders, so index 0 stays a shared folder for header
            // grouping.
            if(CommonResource.IS_SUPPPORT_VS5 && !isSearchMode && mLinkedCurrentFolderPath.size() == 0){
                if(currentServer.isUserHome()) {
                    VideoEntry prvCollectionEntry = new VideoEntry();
                    prvCollectionEntry.setPictureTitle(PRIVATE_COLLECTION_ROOT_FOLDER_NAME);
                    prvCollectionEntry.setMediaType(1);
                    mCurrentGetVideoList.add(prvCollectionEntry);
                }
                if(currentServer.isQsyncFolderEnable() ) {
                    VideoEntry qsyncEntry = new VideoEntry();
                    qsyncEntry.setPictureTitle(QSYNC_ROOT_FOLDER_NAME);
                    qsyncEntry.setMediaType(1);
                    mCurrentGetVideoList.add(qsyncEntry);
                }
            }

            checkThumbnailStatus();

            DebugLog.log("[QNAP]---current Folder list size:" + mCurrentGetVideoList.size());
            // The list merge is posted before the message below on the same handler, so it runs
            // first and DataHandler always sees the merged mAllVideoList; on new data it also
            // clears the lists, the grid and all counts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newData) {
                        mAllVideoList.clear();
                        mFilterFolderVideoList.clear();
                        mHeaderGridListView.clearList();
                        videoCount = 0;
                        folderCount = 0;
                        mTotalItemCount = 0;
                    }

                    if (mCurrentGetVideoList.size() > 0) {
                        mAllVideoList.addAll(mCurrentGetVideoList);
                        // The totals are read only with page 1, and mTotalItemCount is the folder
                        // count plus the video count, for example 8 + 112 = 120.
                        if (currentPage == 1) {
                            videoCount = videoData.getVideoCount();
                            folderCount = videoData.getFolderCount();
                            mTotalItemCount = videoCount + folderCount;
                        }

                        DebugLog.log("[QNAP]---FilterFolderVideoList size:" + mFilterFolderVideoList.size());
                    }
                }
            });

            DebugLog.log("[QNAP]---All folderCount size:" + folderCount);
            DebugLog.log("[QNAP]---All videoCount size:" + videoCount);
            DebugLog.log("[QNAP]---All totalItemCount size:" + mTotalItemCount);
            // A new listing redraws through DataHandler message 0; a further page goes to
            // DataLoadMoreHandler.
            if (newData) {
                handler.sendEmptyMessage(0);
            } else {
                handlerUpdateMoreData.sendEmptyMessage(0);
            }

        }

    }

    /**
     * Runs on the UI thread after a load: message 0 follows a server fetch and message 1 redraws a
     * list kept from before, and both finish with a notifyDataSetChanged on the grid.
     */
    private Handler handler = new DataHandler(this);
    private static class DataHandler extends WeakHandler<FolderViewRootFragment> {
        public DataHandler(FolderViewRootFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FolderViewRootFragment folderViewRootFragment = getOwner();
            if(folderViewRootFragment==null)
                return;
            switch (msg.what) {
                // Message 0 shows the new batch, or the no-file view when the batch is empty, and
                // then restores the breadcrumbs, the menu state and the data-complete callback.
                case 0:
                    if (folderViewRootFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewRootFragment.showVideos();
                        if (folderViewRootFragment.numberofFiles != null) {
                            folderViewRootFragment.numberofFiles.setVisibility(View.VISIBLE);
                        }

                    } else {
                        folderViewRootFragment.showNoFileMode(true, folderViewRootFragment.isSearchMode);
                    }

                    // The steps after this need resources and the activity, so a fragment detached
                    // while the load ran stops here.
                    if(!folderViewRootFragment.isAdded()){
                        return;
                    }
                    folderViewRootFragment.showThumbnailIsNotReady();

                    folderViewRootFragment.setPath();
                    if (folderViewRootFragment.mCallbacks != null) {
                        folderViewRootFragment.mCallbacks.onDataComplete();
                    }
                    if (folderViewRootFragment.needRefresh) {
                        folderViewRootFragment.needRefresh = false;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                    }

                    if (folderViewRootFragment.mActionMode != null) {
                        folderViewRootFragment.mActionMode.finish();
                    }

                    // With the drawer open the menu stays disabled and the global refresh and
                    // menu-change flags are cleared.
                    if (!CommonResource.isDrawerOpen) {
                        folderViewRootFragment.switchOptionMenuStatus(true);
                    } else {
                        folderViewRootFragment.switchOptionMenuStatus(false);
                        CommonResource.REFRESHING_STATUS = false;
                        CommonResource.CHANGE_MENU_EVENT = false;
                    }
                    folderViewRootFragment.isRefreshing = false;
                    // After new data mAllVideoList equals the batch, so addItemsToUI(true) adds
                    // every folder.
                    if (folderViewRootFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewRootFragment.mFilterFolderVideoList.clear();
                        folderViewRootFragment.addItemsToUI(true);
                    }

                    break;
                // Message 1 repeats the same steps for a list kept from before, deciding on
                // mAllVideoList rather than the last batch and adding items without the load-more
                // filter.
                case 1:
                    if (folderViewRootFragment.mAllVideoList.size() > 0) {
                        folderViewRootFragment.showVideos();
                        if (folderViewRootFragment.numberofFiles != null) {
                            folderViewRootFragment.numberofFiles.setVisibility(View.VISIBLE);
                        }

                    } else {
                        folderViewRootFragment.showNoFileMode(true, folderViewRootFragment.isSearchMode);
                    }

                    if(!folderViewRootFragment.isAdded()){
                        return;
                    }
                    folderViewRootFragment.showThumbnailIsNotReady();

                    folderViewRootFragment.setPath();
                    if (folderViewRootFragment.mCallbacks != null) {
                        folderViewRootFragment.mCallbacks.onDataComplete();
                    }
                    if (folderViewRootFragment.needRefresh) {
                        folderViewRootFragment.needRefresh = false;
                    }

                    if (folderViewRootFragment.mActionMode != null) {
                        folderViewRootFragment.mActionMode.finish();
                    }

                    if (!CommonResource.isDrawerOpen) {
                        folderViewRootFragment.switchOptionMenuStatus(true);
                    } else {
                        folderViewRootFragment.switchOptionMenuStatus(false);
                        CommonResource.REFRESHING_STATUS = false;
                        CommonResource.CHANGE_MENU_EVENT = false;
                    }
                    folderViewRootFragment.isRefreshing = false;
                    if (folderViewRootFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewRootFragment.mFilterFolderVideoList.clear();
                        folderViewRootFragment.addItemsToUI(false);
                    }

                    break;
            }
            folderViewRootFragment.mHeaderGridListView.notifyDataSetChanged();
        }
    };

    /**
     * Applies selection messages from the adapter and the action mode: 0 changes the count by one
     * according to arg1, 4 sets the count to arg1, and 5 leaves selection mode and clears every
     * select flag. The title and adapter are refreshed after each message.
     */
    private static class ActionModeHandler extends WeakHandler<FolderViewRootFragment> {
        public ActionModeHandler(FolderViewRootFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FolderViewRootFragment folderViewRootFragment = getOwner();
            if(folderViewRootFragment==null)
                return;
            switch (msg.what) {
                case 0:
                    // arg1 equal to 1 marks a newly selected row; any other value counts as a
                    // deselection.
                    if (msg.arg1 == 1) {
                        folderViewRootFragment.mSelectItemCount++;
                    } else {
                        folderViewRootFragment.mSelectItemCount--;
                    }

                    break;
                case 4:
                    folderViewRootFragment.mSelectItemCount = msg.arg1;
                    break;
                case 5:
                    folderViewRootFragment.mMode = 0;
                    folderViewRootFragment.mFolderViewListAdapter.setActionMode(folderViewRootFragment.mMode);
                    for (int i = 0; i < folderViewRootFragment.mAllVideoList.size(); i++) {
                        folderViewRootFragment.mAllVideoList.get(i).setSelect(false);
                    }
                    break;
            }

            // While an action mode is open, its title shows the count followed by the
            // selected-items text, for example "3 items selected" when that is the resource text.
            if (folderViewRootFragment.mActionMode != null) {
                String selectStr = " " + folderViewRootFragment.mActivity.getResources().getString(R.string.str_item_selected);
                folderViewRootFragment.mActionMode.setTitle(String.valueOf(folderViewRootFragment.mSelectItemCount) + selectStr);
            }
            folderViewRootFragment.mFolderViewListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Merges a further page into the adapter and grid on the UI thread, updates the loaded-count
     * label, hides the progress dialog and footer, and clears loadingMore so the next page can be
     * requested.
     */
    private Handler handlerUpdateMoreData = new DataLoadMoreHandler(this);
    private static class DataLoadMoreHandler extends WeakHandler<FolderViewRootFragment> {
        public DataLoadMoreHandler(FolderViewRootFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FolderViewRootFragment folderViewRootFragment = getOwner();
            if(folderViewRootFragment==null) return;
            DebugLog.log("[QNAP]---handlerUpdateMoreData mCurrentGetVideoList size:" + folderViewRootFragment.mCurrentGetVideoList.size());
            if(!folderViewRootFragment.isAdded()){
                return;
            }
            if(folderViewRootFragment.mFolderViewListAdapter != null) {
                folderViewRootFragment.mFolderViewListAdapter.loadMoreList(folderViewRootFragment.mCurrentGetVideoList);
                folderViewRootFragment.mFolderViewListAdapter.notifyDataSetChanged();
            }
            folderViewRootFragment.showThumbnailIsNotReady();
            // The label shows loaded entries against the server's video total, for example 40/120
            // followed by the videos text; it stays empty when the total is 0.
            int filterSize = folderViewRootFragment.mAllVideoList.size();
            String text = "";
            if (folderViewRootFragment.isAdded()) {
                if (folderViewRootFragment.videoCount > 0) {
                    text = String.valueOf(filterSize) + "/" + String.valueOf(folderViewRootFragment.videoCount) + " " + folderViewRootFragment.getString(R.string.str_videos);
                }

                if (folderViewRootFragment.numberofFiles != null) {

                    folderViewRootFragment.numberofFiles.setVisibility(View.VISIBLE);
                    folderViewRootFragment.numberofFiles.setText(text);
                }
                CommonResource.showCustomProgressDialog(mStaticActivity, false, null);
                if (folderViewRootFragment.mCurrentGetVideoList.size() > 0) {
                    folderViewRootFragment.mFilterFolderVideoList.clear();

                    folderViewRootFragment.addItemsToUI(true);
                }
                folderViewRootFragment.loadingMore = false;
            }
            folderViewRootFragment.mHeaderGridListView.notifyDataSetChanged();
            folderViewRootFragment.mFooterView.setVisibility(View.GONE);
        }
    };

    /**
     * Click handling for an AdapterView list: in normal mode a video streams and a folder opens in
     * place; in selection mode only videos toggle, and folders show a no-permission toast.
     */
    class ContentOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log(("[QNAP]---onItemClick() mAllVideoList position:" + position));
            DebugLog.log(("[QNAP]---onItemClick() mAllVideoList size:" + mAllVideoList.size()));
            VideoEntry fileEntry = mAllVideoList.get(position);

            if (mMode == 0) {
                DebugLog.log(("[QNAP]---ContentOnItemClickListener onItemClick() position:" + position));
                // media type 2 is a video
                if (fileEntry.getMediaType() == 2) {
                    DebugLog.log(("[QNAP]---onItemClick() mFilterFolderVideoList size:" + mFilterFolderVideoList.size()));
                    // Streaming uses the filtered list, so the row position is mapped to the
                    // video's index by Utils.getRealVideoIndexByFolder.
                    int filterPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                    DebugLog.log(("[QNAP]---onItemClick() filterPosition:" + filterPosition));
                    startOnlineVideoStreaming(mFilterFolderVideoList, filterPosition, 1);
                } else {
                    // The folder title is pushed onto the stack and published to Utils before the
                    // reload, because LoadFile reads the stack to build its request.
                    mLinkedCurrentFolderPath.add(fileEntry.getPictureTitle()+"/");
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    startLoadData(true,true);
                }

            } else {

                if(fileEntry.getMediaType() == 2){
                    DebugLog.log(("[QNAP]---ContentOnItemClickListener select mode onItemClick() position:" + position));
                    fileEntry.setSelect(!fileEntry.isSelect());
                    mFolderViewListAdapter.toggleSelection(position);
                }else{
                    Toast.makeText(mActivity, R.string.no_permission_access_folder, Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * A long press vibrates, opens multi-select if it is not open yet, and returns false so the
     * click is not consumed.
     */
    class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mVibrator != null) {
                mVibrator.vibrate(mVibratorTime);
            }
            if (mActionMode == null) {
                mActionMode = mActivity.startSupportActionMode(new FolderViewRootFragment.ActionBarCallBack());
            }
            return false;
        }

    }

    /**
     * Popup menu actions for mCurrentDetailItem, following the same rules as detailClickAction
     * without the info edit action; the reused list is cleared before each click.
     */
    public class OnFolderModePopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ArrayList<VideoEntry> menuItemList = new ArrayList<>();

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            menuItemList.clear();
            menuItemList.add(mCurrentDetailItem);
            String prefix = mCurrentDetailItem.getPrefix();
            DebugLog.log("[QNAP]---FolderViewRootFragment onMenuItemClick() prefix:" + prefix);
            switch (item.getItemId()) {
                case R.id.delete_item:
                    if( CommonResource.CURRENT_OPERACTION_MODE ==1 ||
                            CommonResource.CURRENT_OPERACTION_MODE ==2)
                    {
                        if(mDeleteItemListener==null) {
                            mDeleteItemListener = new OnFolderModeDeleteItemListener();
                        }
                        deleteVideoToTrashCan(menuItemList,FolderViewRootFragment.this, mDeleteItemListener);
                    }
                    else if(checkWritableFolderAuthority(prefix,true)) {
                        if(mDeleteItemListener==null) {
                            mDeleteItemListener = new OnFolderModeDeleteItemListener();
                        }
                        deleteVideoToTrashCan(menuItemList,FolderViewRootFragment.this, mDeleteItemListener);
                    }
                    break;
                case R.id.add_to_transcode:
                    if(mUserIsAdmin) {
                        if (checkWritableFolderAuthority(prefix, true)) {
                            addToTranscode(menuItemList);
                        }
                    } else {
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    break;
                case R.id.copy_to_collection:
                    copyToCollection(menuItemList);
                    break;
                case R.id.play_with_quality:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition,  1);
                    break;
                case R.id.play_with_other_app:
                    startOnlineVideoStreaming(mAllVideoList, mSelectItemPosition, 2);
                    break;
                case R.id.share_link:
                    addToSharingLinks(menuItemList);
                    break;
                case R.id.download_item:
                    checkPermission(menuItemList);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * After a delete the listing reloads; if the activity's action bar title is empty afterwards,
     * Back is pressed for the user.
     */
    class OnFolderModeDeleteItemListener implements OnDeleteItemListener {
        @Override
        public void deleteItemResult() {

            refresh(false);
            if(((MainVideoActivityWithCommon)mActivity).getCurrentActionBarTitle().isEmpty()
            ){
                mActivity.onBackPressed();
            }
        }
    }

    /**
     * The sort values are not read here; refresh reloads from page 1 and LoadFile sends the sort
     * settings from SystemConfig.
     */
    class OnFolderModeSortItemListener implements OnSortItemListener {
        @Override
        public void invokeSort(int sortBy, int sortDirection) {
            DebugLog.log("[QNAP]---FolderFolderViewRootFragment---invokeSort()");
            refresh(true);
        }


    }

    /**
     * Folder cell holder that sets a theme-based minimum row height and a 10-pixel padding around
     * the thumbnail and on the row's left and right edges.
     */
    public static class FolderViewFolderHolder extends QBU_FolderView.FolderHolder {

        public TextView mTitle = null;

        public FolderViewFolderHolder(View itemView) {

            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.qbu_base_item_tittle);
        }

        @Override
        public void extraDataBind(Object dataObj) {
            Context context = itemView.getContext();
            // The minimum height comes from the theme's listPreferredItemHeightSmall attribute,
            // resolved through CommonResource.getItemHeight.
            itemView.setMinimumHeight((int) CommonResource.getItemHeight(context, android.R.attr.listPreferredItemHeightSmall));
            int padding = 10;
            mItemGraph.setPadding(padding,padding,padding,padding);

            padding = 10;
            itemView.setPadding(padding,itemView.getPaddingTop(),padding,itemView.getPaddingBottom());


        }
    }

    /**
     * Header holder that labels each group from its first entry's title: the private collection
     * and synced folder titles get their own labels, and any other title gets the shared videos
     * label.
     */
    public static class FolderViewHeaderHolder extends QBU_BaseViewHolder {

        public TextView mTitle = null;
        public FolderViewHeaderHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.qbu_base_item_tittle);
        }

        @Override
        public void extraDataBind(Object dataObj) {

            super.extraDataBind(dataObj);
            VideoEntry videoEntry = (VideoEntry) dataObj;
            if (videoEntry.getPictureTitle().equals(PRIVATE_COLLECTION_ROOT_FOLDER_NAME)) {
                mTitle.setText(FOLDER_HEADER_PRIVATE_COLLECTION);
            }
            else if (videoEntry.getPictureTitle().equals(QSYNC_ROOT_FOLDER_NAME)) {
                mTitle.setText(FOLDER_HEADER_QSYNC);
            }
            else {
                mTitle.setText(FOLDER_HEADER_SHARED_VIDEO);
            }
        }

    }


    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_folder_root_gridview;
    }
}
