/*
 * Shows a remote video server's folder tree as a paged grid or list. The user can browse into
 * folders and play, download, delete, share, transcode or copy videos, and in upload-destination
 * mode can pick a target folder instead. The browse position is a stack of path segments in
 * mLinkedCurrentFolderPath, mirrored through Utils. LoadFile turns that stack into a request path
 * on a background thread and merges each page into mAllVideoList on the UI handler; DataHandler or
 * DataLoadMoreHandler then fill the QBU_FolderView and the breadcrumbs. Multi-select goes through
 * ActionBarCallBack, with ActionModeHandler keeping the selected count. Shared static state in
 * CommonResource, SystemConfig and Utils.FOLDERVIEW_CURRENT_PATH decides modes, sorting and the
 * path that other screens read.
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
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_GetPrivateMemberUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FolderViewFragment extends BaseFragment {

    /**
     * Folder title that, as the first path segment, marks the user's private home root. LoadFile
     * leaves a leading segment with this name plus "/" out of the request path, and the grid click
     * handler sets UNDER_ROOT_FOLDER_TYPE to 1 when a folder with the same name is opened from the
     * root.
     */
    private static final String PRIVATE_COLLECTION_ROOT_FOLDER_NAME = "home";

    /**
     * Second private root folder title. LoadFile drops a segment equal to this name plus "/" from
     * the request path at any depth, and adds it after the user's home path when
     * UNDER_ROOT_FOLDER_TYPE or the operation mode is 2.
     */
    private static final String QSYNC_ROOT_FOLDER_NAME = ".Qsync";

    /**
     * Breadcrumb container, hidden by initLayout whenever CommonResource.NOW_IN_SEARCH_MODE is
     * set.
     */
    private FrameLayout mBreadcrumbsLayout = null;

    /**
     * Static colour read from resources in initLayout; every instance shares it, and it stays 0
     * until the first layout is built.
     */
    public static int FOLDER_TITLE_COLOR;

    /**
     * Scroll listener that sets loadingMore once the last visible row reaches the end while fewer
     * than mTotalItemCount items are loaded.
     */
    private ImageLoaderViewOnScrollEvent loaderViewlistener = new ImageLoaderViewOnScrollEvent();

    /**
     * Recreated by showVideos on each displayed load. Selection toggling, select-all, load-more
     * merging and the action-mode handler all use it.
     */
    private FolderViewListAdapter mFolderViewListAdapter;

    /**
     * Most recent select-all worker; selectAll joins it before starting another, so two passes
     * over mAllVideoList do not run at once.
     */
    private SelectAllThread selectAllThread;

    /**
     * Created once in onAttach and reset on a later attach. LoadFile hands it to the session
     * manager and returns early when it reports cancellation.
     */
    private QBW_CommandResultController mCommandResultController = null;

    /**
     * Breadcrumb stack of folder segments, each ending in "/", e.g. ["Movies/", "Kids/"]. Entering
     * a folder appends a segment, going up removes from the end, and each change is published with
     * Utils.setCurrentFolderPath.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();

    private TextView currentPathTitle = null;

    /**
     * Display path rebuilt by each LoadFile run from the segment stack. Empty means the root,
     * which hideMenuItems and the root-folder click test rely on; setPath splits it into
     * breadcrumb titles.
     */
    private String currentPath = "";

    /**
     * Set by refresh and cleared by DataHandler once the reloaded data has been shown.
     */
    private boolean needRefresh = true;

    /**
     * Set as soon as the sort dialog opens. If onActivityCreated runs again while data is still
     * loaded, it refreshes once and clears the flag.
     */
    private boolean isAfterSorting = false;

    private boolean isRefreshing = false;

    /**
     * Item total reported by the server for page one, counting folders only in upload-destination
     * mode. Paging continues only while a reached position, or the loaded size, is below it.
     */
    private int mTotalItemCount = 0;

    /**
     * Only the videos (media type 2) from mAllVideoList, in display order, rebuilt by
     * addItemsToUI. Playback calls start inside it at positions from
     * Utils.getRealVideoIndexByFolder, which accounts for folders.
     */
    private ArrayList<VideoEntry> mFilterFolderVideoList = new ArrayList<VideoEntry>();

    private View mFooterView = null;

    private int mFooterViewHeight;

    private TextView mFooterTextView;

    private ProgressBar mFooterProgressBar;

    /**
     * Items waiting for a download-folder permission grant. updateDownloadList fills it before the
     * folder chooser opens, and onActivityResult downloads it once a suitable folder is picked.
     */
    private ArrayList<VideoEntry> downloadItemList = new ArrayList<VideoEntry>();

    /**
     * Receives selection-count updates from the adapter and the delayed leave-select-mode message
     * from onDestroyActionMode.
     */
    private Handler mChangeActionModeHandler = new ActionModeHandler(this);

    /**
     * True only with the search constructor. LoadFile then calls the search listing with
     * mSearchType and mSearchKeyword, and the empty view is shown in its search form.
     */
    private boolean isSearchMode = false;

    /**
     * Stack mode keeps the folder path already stored in Utils during onCreate, instead of
     * resetting it to the root.
     */
    private boolean mIsAddToStack = false;

    /**
     * Upload-destination mode. The confirm menu returns the current path, videos are not added to
     * the grid, the total counts folders only, the empty view is not shown, and the cast icon is
     * not set up.
     */
    private boolean mIsUploadDestMode = false;

    public FolderViewFragment() {
    }

    /**
     * Search instance: the type and keyword are kept for LoadFile, which then requests the search
     * variant of the folder listing for each page.
     */
    public FolderViewFragment(int searchType, String searchKeyword) {
        super();
        this.mSearchType = searchType;
        this.mSearchKeyword = searchKeyword;
        isSearchMode = true;
    }

    public FolderViewFragment(boolean stackmode) {
        super();
        isSearchMode = false;
        mIsAddToStack = stackmode;
    }

    /**
     * Same as the stack-mode constructor, and also chooses upload-destination mode.
     */
    public FolderViewFragment(boolean stackmode, boolean uploadDestMode) {
        super();
        isSearchMode = false;
        mIsAddToStack = stackmode;
        mIsUploadDestMode = uploadDestMode;
    }

    @Override
    public boolean processBackPressed() {
        // Takes the grid out of selection mode before the base class handles back, so the check
        // boxes go away together with the action bar.
        if (mActionMode != null)
            mFileListGridView.setActionMode(false);
        return super.processBackPressed();
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_folderview;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                mCallbacks.onSearch(0);
                return true;
            case R.id.upload:
                doUpload();
                return true;
            // isAfterSorting is set as soon as the dialog opens, before any sort is chosen; the
            // actual reload comes from OnFolderModeSortItemListener.invokeSort.
            case R.id.sort:
                createSortingDialog();
                isAfterSorting = true;
                return true;
            case R.id.adv_search:
                ((MainVideoActivityWithCommon) mActivity).onAdvancedSearch();
                return true;
            case R.id.multiple_select:
                // The grid enters selection mode first. onCreateActionMode may still refuse when
                // nothing is loaded, which leaves mActionMode null.
                mFileListGridView.setActionMode(true);
                if (mActionMode == null)
                    mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                return true;
            case R.id.refresh:
                refresh(true);
                return true;
            case R.id.viewMode:
                mCallbacks.onCreateViewModeDialog();
                return true;
            case R.id.confirm_menu: // for upload destination use
                // Hands Utils.FOLDERVIEW_CURRENT_PATH, as last set by LoadFile, back to the
                // calling activity under the key uploadDestPath, then finishes the activity with
                // RESULT_OK.
                Intent retIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uploadDestPath", Utils.FOLDERVIEW_CURRENT_PATH);
                retIntent.putExtras(bundle);
                mActivity.setResult(Activity.RESULT_OK, retIntent);
                mActivity.finish();
                return true;
            case R.id.add_folder:
                addFolder();
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows a name dialog. On OK the name is checked locally and created on the server from a
     * worker thread; mPendingNewFolder then starts the timed reload loop through
     * scheduleFolderReloadRetry. Returns true in every case, so the menu event is consumed even
     * when the dialog is cancelled.
     */
    private boolean addFolder() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_folder, null);
        final EditText folderNameEdit = (EditText) dialogView.findViewById(R.id.edit_title);
        boolean isDarkMode = QCL_ScreenUtil.isDarkMode(mActivity);
        new AlertDialog.Builder(mActivity, isDarkMode ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The hidden-name test runs first and shows its own warning. Any other
                            // name that fails validateFileName, including an empty one, gets the
                            // empty-name warning; in both cases the dialog closes without a server
                            // call.
                            if (CommonResource.isHiddenFileName(folderNameEdit.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                return;
                            }
                            if (!QCL_CommonFunctions.validateFileName(folderNameEdit.getText().toString())) {
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return;
                            }
                            // The server call blocks, so it runs off the UI thread. onDataStart is
                            // posted back to the UI thread so the progress indicator shows while
                            // it runs.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCallbacks.onDataStart();
                                        }
                                    });
                                    if (mVideoStationAPI == null)
                                        mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
                                    final String newFolderName = folderNameEdit.getText().toString();
                                    DebugLog.log("[QNAP]---add folder:" + Utils.FOLDERVIEW_CURRENT_PATH);
                                    // The call's result is not inspected; the folder counts as
                                    // created only when its name appears in a later listing.
                                    mVideoStationAPI.addFolder(Utils.FOLDERVIEW_CURRENT_PATH, newFolderName, mCancelController);
                                    // Reload until the new folder shows up in the list
                                    mFolderReloadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Set on the main looper, where LoadFile's check and
                                            // scheduleFolderReloadRetry also run. The retry count
                                            // restarts at 0 for each new folder.
                                            mPendingNewFolder = newFolderName;
                                            mFolderReloadRetryCount = 0;
                                            scheduleFolderReloadRetry();
                                        }
                                    });
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        // The field gets focus right away and the keyboard is requested 200 ms after the dialog is
        // shown, so the dialog opens ready for typing.
        folderNameEdit.requestFocus();
        folderNameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(folderNameEdit, 0);
            }
        }, 200);
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // Skipped in upload-destination mode, which inflates a different menu in
        // doCreateOptionsMenu.
        if (!mIsUploadDestMode)
            super.setMultizoneChromecastIcon(menu);
    }

    /**
     * This hook is called whenever an options menu is being created (@onCreateOptionsMenu). doCreateOptionsMenu() method
     * should be implemented by subclasses with the desired options menu inflation.
     * 
     * @param menu hosting the items
     * @param inflater for instantiate the layout XML file into its corresponding android.view.View objects
     */
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears first because this runs again on every invalidation. IN_ACTION_MODE 0 chooses the
        // folder menu and 1 the search menu; any other value adds nothing here beyond what the
        // base class adds.
        menu.clear();
        if (mIsUploadDestMode) {
            inflater.inflate(R.menu.action_menu_upload_dest_folder, menu);
            return;
        } else {
            if (CommonResource.IN_ACTION_MODE == 0) {
                inflater.inflate(R.menu.action_menu_folder, menu);
                // Search is hidden at the root when IS_SUPPPORT_VS5 is false and the operation
                // mode is 0.
                if (!CommonResource.IS_SUPPPORT_VS5 && mLinkedCurrentFolderPath.size() == 0 && CommonResource.CURRENT_OPERACTION_MODE == 0) {
                    MenuItem searchItem = menu.findItem(R.id.search);
                    if (searchItem != null)
                        searchItem.setVisible(false);
                }
            } else if (CommonResource.IN_ACTION_MODE == 1) {
                inflater.inflate(R.menu.search_menu_folderview, menu);
            }
        }
        super.doCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Recomputes the column count from the new orientation, but only while the fragment is
        // attached and the grid exists.
        if (isAdded() && mFileListGridView != null)
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * Starts from the span-count resource and subtracts the second resource in landscape when the
     * host keeps its slide menu pinned. For example, a span of 4 with a subtraction of 1 gives 3
     * columns in landscape and 4 in portrait.
     */
    private int getFolderViewColumns(boolean isLandscape) {
        int baseColumns = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
        if (getActivity() instanceof QBU_MainFrameWithSlideMenu && isLandscape && ((QBU_MainFrameWithSlideMenu) getActivity()).willFixSlideMenuDisplayOnLandscapeMode()) {
            baseColumns = baseColumns - getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count);
        }
        return baseColumns;
    }

    public void notifyColumnCountChanged() {
        if (isAdded() && mFileListGridView != null) {
            mFileListGridView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * Runs a detail-screen action on mCurrentDetailItem, which OnItemInfoClick must have set.
     * mSelectItemPosition, set at the same time, is used only by play_with_other_app to start
     * inside the full video list.
     */
    public void detailClickAction(final int ID) {
        ArrayList<VideoEntry> itemList = new ArrayList<VideoEntry>();
        itemList.clear();
        itemList.add(mCurrentDetailItem);
        String path = mCurrentDetailItem.getPrefix();
        DebugLog.log("[QNAP]---FolderViewFragment detailClickAction() prefix:" + path);

        switch (ID) {
            case R.id.play_with_quality:
                ArrayList<VideoEntry> selectItemList = new ArrayList<VideoEntry>();
                selectItemList.add(mCurrentDetailItem);
                startOnlineVideoStreaming(selectItemList, 0, 1);
                break;
            case R.id.delete_item:
                // Operation modes 1 and 2 skip the writable-folder check; otherwise
                // checkWritableFolderAuthority with true decides. The delete listener is created
                // on first use and then reused.
                if (CommonResource.CURRENT_OPERACTION_MODE == 1 || CommonResource.CURRENT_OPERACTION_MODE == 2 || checkWritableFolderAuthority(path, true)) {
                    if (mDeleteItemListener == null)
                        mDeleteItemListener = new OnFolderModeDeleteItemListener();
                    deleteVideoToTrashCan(itemList, this, mDeleteItemListener);
                }
                break;
            case R.id.play_with_other_app:
                startOnlineVideoStreaming(mFilterFolderVideoList, mSelectItemPosition, 2);
                break;
            case R.id.add_to_playlist:
                // MAIN_PAGE_PLAYER_MODE 0 passes action 4 to startOnlineVideoStreaming and any
                // other value passes 3. The toast is shown without waiting for a result.
                if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                    startOnlineVideoStreaming(itemList, 0, 4);
                else
                    startOnlineVideoStreaming(itemList, 0, 3);
                Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                break;
            case R.id.download_item:
                checkPermission(itemList);
                break;
            case R.id.edit_info_menu:
                if (mActivity != null && mActivity instanceof MainVideoActivityWithCommon) {
                    // mHasInfoEditAuthority was computed in OnItemInfoClick from the operation
                    // mode and folder write access.
                    if (mHasInfoEditAuthority)
                        ((MainVideoActivityWithCommon) mActivity).editDetailFileAction(mCurrentDetailItem, mHasInfoEditAuthority);
                    else
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                }
                break;
            case R.id.share_link:
                addToSharingLinks(itemList);
                break;
            case R.id.add_to_transcode:
                // Transcoding needs both the admin flag read in LoadFile and write access to the
                // item's folder; a non-admin gets the no-permission dialog.
                if (mUserIsAdmin) {
                    if (checkWritableFolderAuthority(path, true))
                        addToTranscode(itemList);
                } else
                    showNoPermissionDlg(R.string.str_collection_no_permission);
                break;
            case R.id.copy_to_collection:
                copyToCollection(itemList);
                break;
        } // switch
    }

    /**
     * Handles three request codes. Code 0 with RESULT_OK only redraws the adapter, code 5 (the
     * upload flow, per its log) reloads with progress, and code 102 finishes the download-folder
     * permission flow started in checkDownloadFolderSafPermission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---FolderViewFragment onActivityResult() requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                mFolderViewListAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 5) {
            DebugLog.log("[QNAP]---FolderViewFragment onActivityResult() receive upload end");
            if (resultCode == Activity.RESULT_OK) {
                refresh(true);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK && (data != null && data.getData() != null)) {
                String choosePath = "";
                try {
                    Uri fullPath = data.getData();
                    // The chosen tree URI is turned into an absolute path and formatted. On
                    // failure choosePath stays empty and the target-folder test below decides.
                    choosePath = QCL_SAFFunc.getAbsolutePath(getContext(), fullPath, true);
                    choosePath = QBW_ChooseFolderWithPermission.formatDir(choosePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.log("0512 choosePath :" + choosePath);
                // Only a folder accepted by isPermissionChooseTargetFolder is saved as the
                // download folder and has its grant kept; then the list waiting in
                // downloadItemList is downloaded. Any other choice shows a toast naming the folder
                // to pick.
                if (QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(choosePath)) {
                    Toast.makeText(getContext(), getString(R.string.permission_need_access_permission, choosePath), Toast.LENGTH_SHORT).show();
                    QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(getContext(), choosePath);
                    QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(getActivity(), requestCode, resultCode, data);
                    doDownload(downloadItemList);
                } else {
                    Toast.makeText(getContext(), getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                }
            } else {
                DebugLog.log("[QNAP]---FolderViewFragment onActivityResult() download folder permission was not granted, resultCode:" + resultCode);
                Toast.makeText(getContext(), getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With IS_SUPPPORT_VS5, or in operation modes 1 and 2, the upload screen opens directly.
     * Otherwise the writable check reports a Boolean in msg.obj, and the upload opens only on
     * true.
     */
    private void doUpload() {
        if (CommonResource.IS_SUPPPORT_VS5) {
            mCallbacks.uploadVideoItem();
        } else {
            if (CommonResource.CURRENT_OPERACTION_MODE == 1 || CommonResource.CURRENT_OPERACTION_MODE == 2) {
                mCallbacks.uploadVideoItem();
            } else {
                // This Handler is built on the calling UI thread, so the permission result is
                // handled there.
                checkWritableFolderAuthority(Utils.FOLDERVIEW_CURRENT_PATH, true, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        boolean hasAuth = (boolean) msg.obj;
                        if (hasAuth) {
                            mCallbacks.uploadVideoItem();
                        }
                    }
                });
            }
        }
    }

    /**
     * When isTiramisuOrLatter is true, the notification-permission prompt runs first and the
     * download path continues whatever it answers. On older versions storage permission must be
     * granted, or nothing happens.
     */
    private void checkPermission(ArrayList<VideoEntry> list) {
        try {
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                CommonResource.checkPushNotifyPermission(mActivity, true, permissionIsGranted -> {
                    checkDownloadFolderSafPermission(list);
                });
            } else {
                checkStoragePermission(permissionIsGranted -> {
                    if (permissionIsGranted) {
                        checkDownloadFolderSafPermission(list);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android R on, the configured download folder must report a permission other than -1.
     * For -1 the list is saved and the folder chooser opens, and the download resumes from
     * onActivityResult after a suitable pick; otherwise the download starts now.
     */
    private void checkDownloadFolderSafPermission(ArrayList<VideoEntry> list) {
        // check SAF for download folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String folderPath = SystemConfig.getDownloadPath(getActivity());
            QCL_File file = new QCL_File(getActivity(), folderPath);
            int permission = file.existsAndPermission();
            if (permission == -1) {
                updateDownloadList(list);
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(this, folderPath);
            } else {
                doDownload(list);
            }
        } else {
            doDownload(list);
        }
    }

    /**
     * Replaces the pending list rather than appending to it, so only the latest request is
     * downloaded after the grant.
     */
    private void updateDownloadList(ArrayList<VideoEntry> list) {
        try {
            if (downloadItemList == null) {
                downloadItemList = new ArrayList<VideoEntry>();
            } else {
                downloadItemList.clear();
            }
            downloadItemList.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty lists, and lists rejected by CommonResource.checkFile, never reach the
     * download callback; exceptions are only printed.
     */
    private void doDownload(ArrayList<VideoEntry> list) {
        try {
            if (list != null && list.size() != 0 && CommonResource.checkFile(mActivity, list)) {
                mCallbacks.downloadVideoItem(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdapterView click handling by position in mAllVideoList. In normal mode (mMode 0) a video
     * plays from the filtered list and a folder is pushed and loaded in place. In select mode
     * videos toggle their flag and folders show a no-access toast.
     */
    class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            DebugLog.log("[QNAP]---onItemClick() mAllVideoList position:" + position);
            DebugLog.log("[QNAP]---onItemClick() mAllVideoList size:" + mAllVideoList.size());
            VideoEntry entry = mAllVideoList.get(position);
            if (mMode == 0) {
                DebugLog.log("[QNAP]---ContentOnItemClickListener onItemClick() position:" + position);
                if (entry.getMediaType() == 2) {
                    DebugLog.log("[QNAP]---onItemClick() mFilterFolderVideoList size:" + mFilterFolderVideoList.size());
                    // The result serves as the start index in mFilterFolderVideoList, which holds
                    // videos only, while position counts folders too.
                    int filterPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                    DebugLog.log("[QNAP]---onItemClick() filterPosition:" + filterPosition);
                    startOnlineVideoStreaming(mFilterFolderVideoList, filterPosition, 1);
                } else {
                    mLinkedCurrentFolderPath.add(entry.getPictureTitle() + "/");
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    startLoadData(true, true);
                }
            } else {
                if (entry.getMediaType() == 2) {
                    DebugLog.log("[QNAP]---ContentOnItemClickListener select mode onItemClick() position:" + position);
                    entry.setSelect(!entry.isSelect());
                    mFolderViewListAdapter.toggleSelection(position);
                } else {
                    Toast.makeText(mActivity, R.string.no_permission_access_folder, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Vibrates when a vibrator is available and opens the action mode only if none is active.
     * Returning false leaves the event unconsumed.
     */
    class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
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
     * Contextual action bar for multi-select. Creation switches the adapter into selection, item
     * clicks rebuild mSelectedVideoList from the isSelect flags, and destruction schedules the
     * return to normal mode.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            DebugLog.log("[QNAP]---FolderViewFragment onCreateActionMode()");
            // Each new action mode starts with an empty selection and select-all off.
            if (mSelectedVideoList != null)
                mSelectedVideoList.clear();
            mClickedSelectAllMenu = false;
            // With no adapter or no items the callback returns false, so no action mode starts and
            // mActionMode stays null.
            if (mFolderViewListAdapter != null && mAllVideoList.size() != 0) {
                mMode = 1;
                mFolderViewListAdapter.setActionMode(1);
                mFolderViewListAdapter.notifyDataSetChanged();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multi_select_mode, menu);
                // The transcode entry is hidden for TV remote servers. Otherwise it is hidden
                // whenever the login info reports a transcode server value other than "0".
                if (currentServer.isTVRemoteServer()) {
                    MenuItem item_add_transcode = menu.findItem(R.id.add_to_transcode);
                    if (item_add_transcode != null)
                        item_add_transcode.setVisible(false);
                } else {
                    if (mSession != null) {
                        VSStationInfo videoLoginInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                        if (videoLoginInfo != null && !videoLoginInfo.getTranscodeServer().equals("0")) {
                            MenuItem addToTranscode = menu.findItem(R.id.add_to_transcode);
                            if (addToTranscode != null)
                                addToTranscode.setVisible(false);
                        }
                    }
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // For add_to_playlist the list is rebuilt from isSelect flags only after select-all,
            // because single picks already reach it through onItemSelect. Every other action
            // always rebuilds it from the flags.
            if (item.getItemId() == R.id.add_to_playlist) {
                if (mClickedSelectAllMenu) {
                    if (mSelectedVideoList.size() > 0)
                        mSelectedVideoList.clear();
                    for (int i = 0; i < mAllVideoList.size(); i++) {
                        if (mAllVideoList.get(i).isSelect())
                            mSelectedVideoList.add(mAllVideoList.get(i));
                    }
                }
            } else {
                if (mSelectedVideoList.size() > 0)
                    mSelectedVideoList.clear();
                for (int i = 0; i < mAllVideoList.size(); i++) {
                    if (mAllVideoList.get(i).isSelect())
                        mSelectedVideoList.add(mAllVideoList.get(i));
                }
            }

            // An empty selection shows the empty-selection dialog for every action except
            // select-all, which must work when nothing is chosen.
            if (mSelectedVideoList.size() == 0 && item.getItemId() != R.id.select_all_menu) {
                showEmptyDeleteDlg();
                return true;
            }
            DebugLog.log("[QNAP]---FolderViewFragment selection item have:" + mSelectedVideoList.size());
            switch (item.getItemId()) {
                case R.id.download_menu:
                    checkPermission(mSelectedVideoList);
                    break;
                case R.id.delete_menu:
                    // Items without write access are removed from the selection while they are
                    // counted. For example, 5 selected with 2 denied shows the partial-delete
                    // confirmation for the other 3, and 5 of 5 denied shows the no-permission
                    // dialog.
                    int deny = 0;
                    int total = mSelectedVideoList.size();

                    Iterator<VideoEntry> it = mSelectedVideoList.iterator();
                    while (it.hasNext()) {
                        VideoEntry entry = it.next();
                        String path = entry.getPrefix();
                        // Home and Qsync folder modes skip the check.
                        if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                            if (!checkWritableFolderAuthority(path, false)) {
                                deny++;
                                it.remove();
                            }
                        }
                    }

                    if (deny == total) {
                        // if user has no permission on all selected files.
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    } else {
                        if (deny != 0) {
                            showPartialDeleteConfirmDialog();
                        } else {
                            if (mDeleteItemListener == null)
                                mDeleteItemListener = new OnFolderModeDeleteItemListener();
                            deleteVideoToTrashCan(mSelectedVideoList, FolderViewFragment.this, mDeleteItemListener);
                        }
                    }
                    break;
                case R.id.select_all_menu:
                    // selectAllMode, set by SelectAllThread, makes the same menu item toggle
                    // between selecting and clearing every video.
                    if (selectAllMode == SelectAllMode.NOT_SELECT_ALL) {
                        mClickedSelectAllMenu = true;
                        selectAll(true);
                    } else {
                        mClickedSelectAllMenu = false;
                        selectAll(false);
                    }
                    break;
                case R.id.add_to_playlist:
                    if (CommonResource.MAIN_PAGE_PLAYER_MODE == 0)
                        startOnlineVideoStreaming(mSelectedVideoList, 0, 4);
                    else
                        startOnlineVideoStreaming(mSelectedVideoList, 0, 3);
                    // The action mode ends right after the videos are queued, which also starts
                    // the delayed return to normal mode in onDestroyActionMode.
                    mActionMode.finish();
                    Toast.makeText(mActivity, R.string.added_video_to_playlist, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.share_link:
                    addToSharingLinks(mSelectedVideoList);
                    break;
                case R.id.add_to_transcode:
                    if (mUserIsAdmin) {
                        // Every selected item's folder must be writable. The first failure returns
                        // without transcoding any of them.
                        for (int i = 0; i < mSelectedVideoList.size(); i++) {
                            String path = mSelectedVideoList.get(i).getPrefix();
                            if (!checkWritableFolderAuthority(path, true))
                                return true;
                        }
                        addToTranscode(mSelectedVideoList);
                    } else
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    break;
                case R.id.copy_to_collection_menu:
                    copyToCollection(mSelectedVideoList);
                    break;
                default:
                    return false;
            }
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            DebugLog.log("[QNAP]---FolderViewFragment onDestroyActionMode()");
            mActionMode = null;
            mSelectItemCount = 0;
            mSelectedVideoList.clear();
            mClickedSelectAllMenu = false;
            mFolderViewListAdapter.removeSelection();
            selectAllMode = SelectAllMode.NOT_SELECT_ALL;
            Message msg = mChangeActionModeHandler.obtainMessage();
            msg.what = 5;
            mFileListGridView.setActionMode(false);
            mChangeActionModeHandler.sendMessageDelayed(msg, 400);
        }

    }

    /**
     * Reloads the folder without the progress indicator. If the activity's action bar title is
     * then empty, it also goes back.
     */
    class OnFolderModeDeleteItemListener implements OnDeleteItemListener {

        @Override
        public void deleteItemResult() {
            refresh(false);
            if (((MainVideoActivityWithCommon) mActivity).getCurrentActionBarTitle().isEmpty()) {
                mActivity.onBackPressed();
            }
        }

    }

    /**
     * Acts on mCurrentDetailItem through a one-item list that is reused across clicks. It mirrors
     * detailClickAction, except that play_with_quality plays from the full video list at
     * mSelectItemPosition.
     */
    public class OnFolderModePopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        ArrayList<VideoEntry> menuItemList = new ArrayList<VideoEntry>();

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            menuItemList.clear();
            menuItemList.add(mCurrentDetailItem);
            String path = mCurrentDetailItem.getPrefix();
            DebugLog.log("[QNAP]---FolderViewFragment onMenuItemClick() prefix:" + path);
            switch (item.getItemId()) {
                case R.id.play_with_quality:
                    startOnlineVideoStreaming(mFilterFolderVideoList, mSelectItemPosition, 1);
                    break;
                case R.id.delete_item:
                    // Operation modes 1 and 2 skip the write check; in other modes a folder
                    // without write access ends the click with nothing deleted.
                    if (CommonResource.CURRENT_OPERACTION_MODE != 1 && CommonResource.CURRENT_OPERACTION_MODE != 2) {
                        if (!checkWritableFolderAuthority(path, true))
                            return true;
                    }
                    if (mDeleteItemListener == null)
                        mDeleteItemListener = new OnFolderModeDeleteItemListener();
                    deleteVideoToTrashCan(menuItemList, FolderViewFragment.this, mDeleteItemListener);
                    break;
                case R.id.play_with_other_app:
                    startOnlineVideoStreaming(mFilterFolderVideoList, mSelectItemPosition, 2);
                    break;
                case R.id.download_item:
                    checkPermission(menuItemList);
                    break;
                case R.id.share_link:
                    addToSharingLinks(menuItemList);
                    break;
                case R.id.add_to_transcode:
                    if (mUserIsAdmin) {
                        if (checkWritableFolderAuthority(path, true))
                            addToTranscode(menuItemList);
                    } else {
                        showNoPermissionDlg(R.string.str_collection_no_permission);
                    }
                    break;
                case R.id.copy_to_collection:
                    copyToCollection(menuItemList);
                    break;
                default:
                    return false;
            }
            return true;
        }

    }

    /**
     * LoadFile reads the sort values from SystemConfig on each run, so a reload with progress is
     * enough to apply the new order.
     */
    class OnFolderModeSortItemListener implements OnSortItemListener {

        @Override
        public void invokeSort(int sortValue, int sortDirection) {
            DebugLog.log("[QNAP]---FolderFolderViewFragment---invokeSort()");
            refresh(true);
        }

    }

    /**
     * Makes every item follow visible, then, when showing, adjusts by position. At the root
     * (currentPath empty) it hides search, sort and upload when IS_SUPPPORT_VS5, or search and
     * upload in operation mode 0. Nothing is changed when MAIN_PAGE_PLAYER_MODE is 2.
     */
    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        DebugLog.log("[QNAP]---FolderViewFragment hideMenuItems()");
        if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(visible);
            }

            if (visible) {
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
                    } else {
                        if (CommonResource.CURRENT_OPERACTION_MODE == 0) {
                            if (menu.findItem(R.id.search) != null) {
                                menu.findItem(R.id.search).setVisible(false);
                            }

                            if (menu.findItem(R.id.upload) != null) {
                                menu.findItem(R.id.upload).setVisible(false);
                            }
                        }
                    }
                } else {
                    // Below the root folder the upload item is shown again.
                    if (!CommonResource.NOW_IN_SEARCH_MODE) {
                        if (menu.findItem(R.id.upload) != null) {
                            menu.findItem(R.id.upload).setVisible(true);
                        }
                    }

                }
            }

            // The cast icon stays hidden whenever isCanShowChromecastIcon reports false, even when
            // the other items are shown.
            if (!isCanShowChromecastIcon()) {
                MenuItem castIcon = menu.findItem(R.id.media_route_menu_item);
                if (castIcon != null)
                    castIcon.setVisible(false);
            }
        }
    }

    /**
     * Pops the last segment and cuts it from Utils.FOLDERVIEW_CURRENT_PATH at its last occurrence.
     * With ["Movies/", "Kids/"] and "Movies/Kids/", lastIndexOf gives 7 and the path becomes
     * "Movies/". An empty stack throws from getLast, which is only logged.
     */
    private void removeCurrLastPath() {
        try {
            String lastPath = mLinkedCurrentFolderPath.getLast();
            if (lastPath != null && !lastPath.isEmpty()) {
                int index = Utils.FOLDERVIEW_CURRENT_PATH.lastIndexOf(lastPath);
                if (index != -1) {
                    Utils.FOLDERVIEW_CURRENT_PATH = Utils.FOLDERVIEW_CURRENT_PATH.substring(0, index);
                }
            }
            mLinkedCurrentFolderPath.removeLast();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns true without changes when the stack is already empty. Otherwise it drops one level,
     * publishes the shorter path and returns false.
     */
    public boolean isBackToRoot() {
        boolean is_back_to_root;
        if (mLinkedCurrentFolderPath.size() == 0)
            is_back_to_root = true;
        else {
            // If the list contain two or more item, when we remove the last path
            // and we can get the upper folder path.
            removeCurrLastPath();
            Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
            is_back_to_root = false;
        }
        return is_back_to_root;
    }

    /**
     * The command controller is reused across attaches; reset clears its earlier cancellation, so
     * loads work again after reattaching.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();

        // The host must implement FragmentCallback. It is also cast to FolderViewFragmentCallback,
        // so it needs both interfaces.
        if (activity instanceof FragmentCallback) {
            mCallbacks = (FragmentCallback) activity;
            mFolderViewCallbacks = (FolderViewFragmentCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log("[QNAP]---onCreate");
        super.onCreate(savedInstanceState);
        initSortValue();
        setHasOptionsMenu(true);
        // Outside search mode the shared path is reset to the root, unless in stack mode with a
        // path already stored. Search mode leaves it untouched.
        if (!CommonResource.NOW_IN_SEARCH_MODE) {
            if (Utils.getCurrentFolderPath() == null || !mIsAddToStack)
                Utils.setCurrentFolderPath(new LinkedList<String>());
        }
    }

    /**
     * Sets listeners and layout before loading. With no items a full load starts, after the sort
     * dialog a refresh runs, and otherwise message 1 redraws the loaded mAllVideoList without a
     * server request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---FolderViewFragment mSearchType:" + mSearchType);
        DebugLog.log("[QNAP]---FolderViewFragment mSearchKeyword:" + mSearchKeyword);
        setPopupMenuItemListener(new OnFolderModePopupMenuItemClickListener());
        initLayout();
        setSortItemListener(new OnFolderModeSortItemListener());
        // Takes the stack from Utils, so a fragment created in stack mode continues from the
        // stored folder.
        mLinkedCurrentFolderPath = Utils.getCurrentFolderPath();
        if (mAllVideoList.size() == 0) {
            startLoadData(true, true);
        } else if (isAfterSorting) {
            refresh(true);
            isAfterSorting = false;
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---FolderViewFragment onViewCreated()");
    }

    /**
     * Stops background work. The load thread is interrupted, the request controller is cancelled,
     * any action mode is finished, and queued messages on all three handlers are dropped.
     */
    @Override
    public void onDetach() {
        DebugLog.log("[QNAP]---FolderViewFragment onDetach()" + this);
        super.onDetach();
        mCallbacks = null;
        mFolderViewCallbacks = null;
        if (mProcessThread != null) {
            mProcessThread.interrupt();
            mProcessThread = null;
        }

        if (mCancelController != null) {
            mCancelController.setCancel();
        }

        if (mActionMode != null)
            mActionMode.finish();
        handler.removeCallbacksAndMessages(null);
        handlerUpdateMoreData.removeCallbacksAndMessages(null);
        mChangeActionModeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears every isSelect flag and ends any action mode, so a selection does not outlive leaving
     * the screen. Then it reapplies the display mode and column count, which other screens may
     * have changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---FolderViewFragment onResume()");
        if (mFolderViewListAdapter != null)
            mFolderViewListAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAllVideoList.size(); i++) {
            mAllVideoList.get(i).setSelect(false);
        }
        if (mActionMode != null)
            mActionMode.finish();

        if (mFileListGridView != null) {
            if (CommonResource.NOW_DISPLAY_MODE == 0) {
                mFileListGridView.setDisPlayMode(0);
            } else if (CommonResource.NOW_DISPLAY_MODE == 1) {
                mFileListGridView.setDisPlayMode(1);
            }
        }
        notifyColumnCountChanged();
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    public void setFolderViewScrollTo(int pos) {
        DebugLog.log("setFolderViewScrollTo pos: " + pos);
        if (mFileListGridView != null) {
            mFileListGridView.scrollToPosition(pos);
        }
    }

    /**
     * Reads the layout manager's private mLayoutState.mCurrentPosition through
     * QCL_GetPrivateMemberUtil. Returns 0 when the grid or its layout manager is missing.
     */
    public int getFolderViewCurrPos() {
        if (mFileListGridView != null) {
            RecyclerView.LayoutManager layoutManager = mFileListGridView.getLayoutManager();
            if (layoutManager != null) {
                Object obj = QCL_GetPrivateMemberUtil.getPrivateMemberOfParent(layoutManager, "mLayoutState");
                return (int) QCL_GetPrivateMemberUtil.getPrivateMemberOfParent(obj, "mCurrentPosition");
            }
        }
        return 0;
    }

    /**
     * Wires the upload button, breadcrumbs and every QBU_FolderView callback, then adds the
     * load-more footer last, hidden until a page load starts.
     */
    private void initLayout() {
        FOLDER_TITLE_COLOR = getResources().getColor(R.color.grid_list_item_main_title_text_color);
        if (mRootView.findViewById(R.id.uploadButton) != null) {
            mRootView.findViewById(R.id.uploadButton).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUpload();
                }
            });
        }
        mBreadcrumbsLayout = (FrameLayout) mRootView.findViewById(R.id.ShowPath);
        if (CommonResource.NOW_IN_SEARCH_MODE) {
            mBreadcrumbsLayout.setVisibility(View.GONE);
        }
        mFileListGridView = (QBU_FolderView) mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        if (mFileListGridView != null) {
            // Turns on fast scroll. setSpecifyPos(25) sets the position that is later passed to
            // OnDataSpecialPosReached to trigger the next page.
            mFileListGridView.setFastScrollMode(true, 0);
            mFileListGridView.setSpecifyPos(25);
            mFileListGridView.setDefaultIconResId(R.drawable.icon_sys_select_button_on, R.drawable.icon_sys_select_button_off, R.drawable.ic_icon_button_nav_folder_focus);
            mFileListGridView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            // File items (first argument 1) use FolderViewFileHolder with a grid or a list layout,
            // and folder items (0) use FolderViewFolderHolder. The first argument matches the type
            // given to addItem in addItemsToUI.
            mFileListGridView.registerCustomViewType(1, 0, R.layout.fragment_grid_folderview, FolderViewFileHolder.class);
            mFileListGridView.registerCustomViewType(0, 0, R.layout.common_grid_folder_item, FolderViewFolderHolder.class);
            mFileListGridView.registerCustomViewType(1, 1, R.layout.fragment_list_item, FolderViewFileHolder.class);
            mFileListGridView.setOnFastScrollPopupTextListener(new QBU_FolderViewListener.OnFastScrollPopupTextListener() {
                @Override
                public String OnPopupText(int position, Object itemData) {
                    // Missing data or a failed lookup yields an empty popup label instead of an
                    // exception during fast scrolling.
                    if (itemData == null) {
                        return "";
                    }
                    try {
                        return CommonResource.getFastScrollPopupText(itemData, SystemConfig.SORT_BY_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });

            mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                @Override
                public int onItemClick(int position, Object aData) {
                    // A video plays alone as a one-item list. A folder pushes a segment and lets
                    // the host's onEnterFolder show it. Always returns 0.
                    VideoEntry entry = (VideoEntry) aData;
                    if (entry.getMediaType() == 2) {
                        DebugLog.log("[QNAP]---onItemClick() mFilterFolderVideoList size:" + mFilterFolderVideoList.size());
                        int filterPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                        DebugLog.log("[QNAP]---onItemClick() filterPosition:" + filterPosition);
                        ArrayList<VideoEntry> selectItemList = new ArrayList<VideoEntry>();
                        selectItemList.add(entry);
                        startOnlineVideoStreaming(selectItemList, 0, 1);
                    } else {
                        if (CommonResource.IS_SUPPPORT_VS5) {
                            String path = "";
                            // At the root, opening "home" sets UNDER_ROOT_FOLDER_TYPE to 1, the
                            // second private root folder sets 2, and any other folder sets 0.
                            // Below the root the type carries over unchanged.
                            if (entry.getPictureTitle().equals("home") && currentPath.equals("")) {
                                CommonResource.UNDER_ROOT_FOLDER_TYPE = 1;
                            } else if (entry.getPictureTitle().equals(".Qsync") && currentPath.equals("")) {
                                CommonResource.UNDER_ROOT_FOLDER_TYPE = 2;
                            } else if (currentPath.equals("")) {
                                CommonResource.UNDER_ROOT_FOLDER_TYPE = 0;
                            }

                            // Under a normal root, the new segment is the part of the entry's
                            // prefix after the joined stack. With ["Movies/"] and prefix
                            // "Movies/Kids/", the substring from index 7 gives "Kids/". In every
                            // other case the title plus "/" is pushed.
                            if (mLinkedCurrentFolderPath.size() > 0 && CommonResource.UNDER_ROOT_FOLDER_TYPE == 0) {
                                String folderPath = entry.getPrefix();
                                for (int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                                    path = path + mLinkedCurrentFolderPath.get(i);
                                }
                                String title = folderPath.substring(path.length(), folderPath.length());
                                mLinkedCurrentFolderPath.add(title);
                            } else {
                                mLinkedCurrentFolderPath.add(entry.getPictureTitle() + "/");
                            }
                        } else {
                            mLinkedCurrentFolderPath.add(entry.getPictureTitle() + "/");
                        }
                        Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                        mFolderViewCallbacks.onEnterFolder();
                    }
                    return 0;
                }
            });

            mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position, Object aData) {
                    // Long press puts the grid into selection, vibrates, and opens the action bar
                    // once; a running action mode is kept.
                    mFileListGridView.setActionMode(true);
                    if (mVibrator != null) {
                        mVibrator.vibrate(mVibratorTime);
                    }
                    if (mActionMode == null) {
                        mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
                    }
                }
            });

            mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                @Override
                public void OnItemInfoClick(int position, View btnInfo, Object obj) {
                    // Works out edit authority. Operation mode 4 needs write access, plus
                    // checkVideoItemEditAuthority when IS_SUPPPORT_VS5 is false; modes 1 and 2
                    // always allow; other modes need write access. The item and the flag are
                    // stored for detailClickAction and the popup menu before the detail screen
                    // opens.
                    VideoEntry entry = (VideoEntry) obj;
                    String path = entry.getPrefix();
                    boolean hasEditAuthority = false;
                    if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                        boolean writable = checkWritableFolderAuthority(path, false);
                        if (CommonResource.IS_SUPPPORT_VS5) {
                            hasEditAuthority = writable;
                        } else if (checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, false)) {
                            hasEditAuthority = writable;
                        }
                    } else {
                        if (CommonResource.CURRENT_OPERACTION_MODE == 1 || CommonResource.CURRENT_OPERACTION_MODE == 2) {
                            hasEditAuthority = true;
                        } else if (checkWritableFolderAuthority(path, false))
                            hasEditAuthority = true;
                    }
                    mSelectItemPosition = Utils.getRealVideoIndexByFolder(mAllVideoList, position);
                    mCurrentMenuItem = entry;
                    mCurrentDetailItem = entry;
                    mHasInfoEditAuthority = hasEditAuthority;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("VIDEO", entry);
                    bundle.putBoolean("HAS_EDIT_AUTHORITY", hasEditAuthority);
                    mCallbacks.onDisplayVideoDetailInfo(bundle);
                }
            });

            mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                @Override
                public void onImageLoadingRequest(int position, ImageView imgItemImageView, Object aData) {
                    VideoEntry entry = (VideoEntry) aData;
                    // Videos load a server thumbnail, and a non-empty poster path selects the
                    // isVS6X variant. Folders always show the folder icon.
                    if (entry.getMediaType() == 2) {
                        boolean isVS6X = entry.getPosterPath() != null && !entry.getPosterPath().isEmpty() ? true : false;
                        VideoImageLoader.setServer(currentServer);
                        VideoImageLoader.imageLoaderSet(entry, mSession, entry.getMediaId(), imgItemImageView, null, null, R.drawable.icon_video_preview, entry.getFilename(), String.valueOf(entry.getDateModified()), isVS6X);
                    } else {
                        imgItemImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_button_nav_folder_focus));
                    }
                }
            });

            mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                @Override
                public void onItemSelect(int position, boolean checked, Object obj) {
                    VideoEntry item = ((VideoEntry) obj);
                    // Only videos can be selected. The selection list and the adapter toggle are
                    // updated together, so the count and the flags match; folders show a no-access
                    // toast instead.
                    if (item.getMediaType() == 2) {
                        item.setSelect(checked);
                        if (checked) {
                            mSelectedVideoList.add(item);
                        } else {
                            mSelectedVideoList.remove(obj);
                        }
                        mFolderViewListAdapter.toggleSelection(position);
                    } else {
                        Toast.makeText(mActivity, R.string.no_permission_access_folder, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mFileListGridView.setOnDataSpecialPosReachedListener(new QBU_FolderViewListener.OnDataSpecialPosReachedListener() {
                @Override
                public void OnDataSpecialPosReached(int specialPos) {
                    // Loads the next page only while the reached position is below the server
                    // total. For example, with 120 items, reaching position 25 shows the footer
                    // and requests the next page without the progress indicator.
                    if (specialPos < mTotalItemCount) {
                        mFooterView.setVisibility(View.VISIBLE);
                        startLoadData(false, false);
                    }
                }
            });
        }

        // The empty-view overlay takes taps itself, so they do not reach the grid underneath.
        nofileLayoutAll = (RelativeLayout) mRootView.findViewById(R.id.noFileLayoutAll);
        nofileLayoutAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Consume the click without doing anything.
            }
        });

        // The footer is added to the root view beside the grid and stays hidden until a load-more
        // page starts.
        addFooterView(mRootView);
        if (mFooterView != null)
            mFooterView.setVisibility(View.GONE);
    }

    /**
     * Inflates the load-more footer and pins it to the root's bottom edge at the action bar's
     * height, using RelativeLayout parameters.
     */
    private void addFooterView(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mFooterView = inflater.inflate(R.layout.refresh_footer, (ViewGroup) rootView, false);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterViewHeight = QCL_ScreenUtil.getActionBarHeight(mActivity);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterViewHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) rootView).addView(mFooterView, lp);
    }

    /**
     * Binds video rows. The quality badge comes first. In list mode a video shows either colour
     * and rating (sort values 5 and 6) or "duration | size" plus a date; grid mode shows a
     * two-line title only.
     */
    public static class FolderViewFileHolder extends QBU_FolderView.FileHolder {
        //declare file view holder data here.
        public ImageView mItemHDIcon = null;
        public TextView mExtraInfo = null;
        private TextView mExtraInfo2 = null;
        private LinearLayout mExtraInfo3 = null;
        private TextView mExtraColor = null;
        private ImageView mExtraRating = null;

        public FolderViewFileHolder(View itemView) {
            super(itemView);
            mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
            mItemHDIcon = (ImageView) itemView.findViewById(R.id.imgHdIcon);
            mExtraInfo = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
            mExtraInfo2 = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info2);
            mExtraInfo3 = (LinearLayout) itemView.findViewById(R.id.qbu_base_item_media_extra_info3);
            mExtraColor = (TextView) itemView.findViewById(R.id.extra_color);
            mExtraRating = (ImageView) itemView.findViewById(R.id.extra_rating_star);
        }

        @Override
        public void extraDataBind(Object aData) {
            if (mItemHDIcon != null) {
                // getQualityImage returns 0 when there is no badge. The icon is then INVISIBLE, so
                // it keeps its space in the row.
                int imageRes = Utils.getQualityImage((VideoEntry) aData, false);
                if (imageRes != 0) {
                    mItemHDIcon.setVisibility(View.VISIBLE);
                    mItemHDIcon.setImageResource(imageRes);
                    mItemHDIcon.setPadding(0, 0, 0, 0);
                    mItemHDIcon.setPadding(0, 12, 0, 0);
                } else {
                    mItemHDIcon.setVisibility(View.INVISIBLE);
                }
            }
            VideoEntry entry = (VideoEntry) aData;
            if (entry.getMediaType() == 2) {
                if (mTittle != null) {
                    mTittle.setText(entry.getPictureTitle());
                }
                if (CommonResource.NOW_DISPLAY_MODE == 1) {
                    if (SystemConfig.SORT_BY_VALUE == 6 || SystemConfig.SORT_BY_VALUE == 5) {
                        setColorRating(entry, mExtraColor, mExtraRating);
                    } else {
                        if (mExtraInfo != null) {
                            mExtraInfo.setVisibility(View.VISIBLE);
                        }
                        if (mExtraInfo3 != null)
                            mExtraInfo3.setVisibility(View.GONE);

                        String strSize = Utils.readableFileSize(BaseFragment.mStaticActivity, entry.getFileSize());
                        String strDate = entry.getYearMonthDay();
                        // A remote date without "-" is treated as a number of milliseconds and
                        // formatted; a value that contains "-" is shown as it is.
                        if (!entry.isLocalFile() && strDate != null && !strDate.isEmpty() && !strDate.contains("-"))
                            strDate = Utils.convertTimeToDate(Long.valueOf(entry.getYearMonthDay()));
                        // An empty duration counts as 0 before formatting, so a row can still read
                        // like "00:00 | 1.2 MB".
                        int duration = !entry.getDuration().equals("") ? (Integer.parseInt(entry.getDuration())) : 0;
                        String video_duration = Utils.convertDuration(duration);
                        mExtraInfo.setText(video_duration + " | " + strSize);
                        if (mExtraInfo2 != null) {
                            mExtraInfo2.setText(strDate);
                        }
                    }
                } else {
                    if (mTittle != null) {
                        mTittle.setSingleLine(false);
                        mTittle.setMaxLines(2);
                    }
                    if (mExtraInfo != null) {
                        mExtraInfo.setVisibility(View.GONE);
                    }
                    if (mExtraInfo3 != null)
                        mExtraInfo3.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Switches the row to the colour and rating strip. The colour level maps through
         * CommonResource.convertLabelToColor, and ratings in steps of 20 map to zero to five star
         * images. For example, 60 shows three stars, while a value such as 50 leaves the earlier
         * image.
         */
        private void setColorRating(VideoEntry currentVideo, TextView tvFolderFileDetailColor, ImageView tvFolderFileDetailRating) {
            if (mExtraInfo != null) {
                mExtraInfo.setVisibility(View.GONE);
            }
            if (mExtraInfo2 != null) {
                mExtraInfo2.setVisibility(View.GONE);
            }
            if (mExtraInfo3 != null) {
                mExtraInfo3.setVisibility(View.VISIBLE);
            }
            if (currentVideo == null || tvFolderFileDetailColor == null || tvFolderFileDetailRating == null) {
                return;
            }

            int colorValue = currentVideo.getColorLevel();
            tvFolderFileDetailColor.setBackgroundResource(CommonResource.convertLabelToColor(null, Integer.toString(colorValue)));

            int ratingValue = currentVideo.getRating();
            switch (ratingValue) {
                case 0:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_0);
                    break;
                case 20:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_1);
                    break;
                case 40:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_2);
                    break;
                case 60:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_3);
                    break;
                case 80:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_4);
                    break;
                case 100:
                    tvFolderFileDetailRating.setImageResource(R.drawable.icon_info_rating_5);
                    break;
            }
        }
    }

    /**
     * In display mode 0, rows use the small preferred item height with 10 px padding. Otherwise
     * rows are taller, the icon is sized to the small height on both sides, and side padding comes
     * from dimension resources.
     */
    public static class FolderViewFolderHolder extends QBU_FolderView.FolderHolder {
        //declare folder view holder data here.
        public TextView mTitle = null;

        public FolderViewFolderHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.qbu_base_item_tittle);
        }

        @Override
        public void extraDataBind(Object aData) {
            Context ctx = itemView.getContext();
            if (CommonResource.NOW_DISPLAY_MODE == 0) {
                itemView.setMinimumHeight((int) CommonResource.getItemHeight(ctx, android.R.attr.listPreferredItemHeightSmall));
                mItemGraph.setPadding(10, 10, 10, 10);
                itemView.setPadding(10, itemView.getPaddingTop(), 10, itemView.getPaddingBottom());
            } else {
                itemView.setMinimumHeight((int) CommonResource.getItemHeight(itemView.getContext(), android.R.attr.listPreferredItemHeight));
                mItemGraph.getLayoutParams().height = (int) CommonResource.getItemHeight(itemView.getContext(), android.R.attr.listPreferredItemHeightSmall);
                mItemGraph.getLayoutParams().width = (int) CommonResource.getItemHeight(itemView.getContext(), android.R.attr.listPreferredItemHeightSmall);

                int paddingSide = (int) itemView.getContext().getResources().getDimension(R.dimen.preference_child_padding_side);
                int paddingRight = (int) itemView.getContext().getResources().getDimension(R.dimen.qbu_recycle_view_layout_space);
                itemView.setPadding(paddingSide, itemView.getPaddingTop(), paddingRight, itemView.getPaddingBottom());
            }
        }
    }

    /**
     * Redraws the grid after the detail screen may have changed an item; does nothing when the
     * grid is not built.
     */
    public void afterUpdateDetail() {
        if (mFileListGridView != null)
            mFileListGridView.notifyDataSetChanged();
    }

    /**
     * Limit on timed reloads after creating a folder; at 2000 ms apart the wait is about 20 s.
     */
    private static final int MAX_FOLDER_RELOAD_RETRY = 10;
    /**
     * Name of a folder just created by addFolder. While it is non-null, LoadFile keeps scheduling
     * reloads and DataHandler withholds onDataComplete, so the progress indicator stays up.
     */
    private String mPendingNewFolder = null;
    private int mFolderReloadRetryCount = 0;
    /**
     * Main-looper handler, so the pending-folder name and the retry count are only read and
     * written on the UI thread.
     */
    private final Handler mFolderReloadHandler = new Handler(Looper.getMainLooper());

    /**
     * After 2 s it counts one retry and reloads without progress; that LoadFile run decides
     * whether to schedule again. If the fragment is gone, the pending name is dropped and the loop
     * ends.
     */
    private void scheduleFolderReloadRetry() {
        mFolderReloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mActivity != null) {
                    mFolderReloadRetryCount++;
                    refresh(false);
                } else {
                    mPendingNewFolder = null;
                }
            }
        }, 2000);
    }

    /**
     * Drops queued retries and the pending folder name, so no reload is left waiting after the
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        mFolderReloadHandler.removeCallbacksAndMessages(null);
        mPendingNewFolder = null;
        super.onDestroyView();
    }

    /**
     * Full reload from page 1. Any running load thread is interrupted, currentPage is reset and
     * needRefresh set, the menu is disabled until DataHandler enables it again, and LoadFile(true)
     * runs on a new thread.
     */
    public void refresh(boolean showDataStart) {
        switchOptionMenuStatus(false);
        this.currentPage = 0;
        needRefresh = true;
        if (showDataStart)
            mCallbacks.onDataStart();
        showNoFileMode(false, isSearchMode);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);

        if (mProcessThread != null)
            mProcessThread.interrupt();
        mProcessThread = new Thread(new LoadFile(true));
        mProcessThread.start();
    }

    /**
     * Unlike refresh, this does not interrupt an older load thread. newData false asks LoadFile
     * for the next page, and showDataStart controls the progress indicator and the menu lock.
     */
    public void startLoadData(boolean newData, boolean showDataStart) {
        showNoFileMode(false, isSearchMode);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);
        if (showDataStart) {
            switchOptionMenuStatus(false);
            mCallbacks.onDataStart();
        }
        mProcessThread = new Thread(new LoadFile(newData));
        mProcessThread.start();
    }

    /**
     * Background page load. It builds the request and display paths, calls the folder or search
     * listing for currentPage, then posts the merge into mAllVideoList and a completion message to
     * the UI thread.
     */
    private class LoadFile implements Runnable {
        public boolean newData = false;

        public LoadFile(boolean newData) {
            this.newData = newData;
        }

        @Override
        public void run() {
            DebugLog.log("[QNAP]---FolderViewFragment LoadFile()");
            if (mCommandResultController.isCancelled()) {
                return;
            }
            // acquireSession works over the network, so it runs here; the admin flag it yields
            // later gates transcoding.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer,
                    mCommandResultController);
            mUserIsAdmin = mSession.isAdmin();
            DebugLog.log("[QNAP]---mUserIsAdmin:" + mUserIsAdmin);
            DebugLog.log("[QNAP]---FolderViewFragment LoadFile() FOLDERVIEW_CURRENT_PATH:" + Utils.FOLDERVIEW_CURRENT_PATH);
            int result = -1;

            if (mVideoStationAPI == null)
                mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
            // One XMLVideoListData is reused across loads and cleared first, so only the current
            // page's results are read from it.
            if (videoData == null) {
                videoData = new XMLVideoListData();
            } else {
                videoData.clear();
            }
            DebugLog.log("[QNAP]---mLinkedCurrentFolderPath:" + mLinkedCurrentFolderPath.size());
            currentPath = "";
            String folderPath = "";
            // For example, ["home/", "Clips/"] gives folderPath "Clips/" and currentPath
            // "home/Clips/". A segment equal to the second private root folder resets currentPath
            // to that segment at any depth, while the home name is skipped only at index 0.
            if (CommonResource.IS_SUPPPORT_VS5) {
                int i = 0;
                // The private root folders are shown in the path title but not sent as part of the folder path.
                for (String currPath : mLinkedCurrentFolderPath) {
                    DebugLog.log("[QNAP]---path:" + currPath);
                    DebugLog.log("[QNAP]---folderPath:" + folderPath);
                    if ((i == 0 && currPath.equals(PRIVATE_COLLECTION_ROOT_FOLDER_NAME + "/")) || currPath.equals(QSYNC_ROOT_FOLDER_NAME + "/")) {
                        currentPath = currPath;
                        i = i + 1;
                        continue;
                    }
                    folderPath = folderPath + currPath;
                    currentPath = currentPath + currPath;
                    i = i + 1;
                }
            } else {
                // Without IS_SUPPPORT_VS5 all segments are joined, and the display path equals the
                // request path.
                for (String currPath : mLinkedCurrentFolderPath) {
                    DebugLog.log("[QNAP]---path:" + currPath);
                    DebugLog.log("[QNAP]---folderPath:" + folderPath);
                    folderPath = folderPath + currPath;
                }
                currentPath = folderPath;
            }
            // Pages start at 1. New data always asks for page 1; otherwise the next page after the
            // last one requested is asked for.
            if (currentPage < 0)
                currentPage = 0;
            if (newData) {
                currentPage = 1;
            } else {
                currentPage = currentPage + 1;
            }
            // Defaults to "homes/" plus the session's user name. Login info, when present,
            // replaces it with its home path plus "/" or with "homes/" plus its user name.
            String currentUserHomeFolderPath = "homes/" + mSession.getUsername() + "/";

            if (mSession != null) {
                VSStationInfo videoLoginInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                if (videoLoginInfo != null) {
                    if (videoLoginInfo.getUserHomePath() != null && !videoLoginInfo.getUserHomePath().isEmpty()) {
                        currentUserHomeFolderPath = videoLoginInfo.getUserHomePath() + "/";
                    } else {
                        currentUserHomeFolderPath = "homes/" + videoLoginInfo.getUserName() + "/";
                    }
                }
            }
            // Path sent with the folder list request
            String requestPath = "";
            // Under the home root (type or mode 1) the home path is put in front, e.g.
            // "homes/user/" + "Clips/". Under the second private root (2) the home path and that
            // folder name are put in front. At the top of either root the request path stays
            // empty, while FOLDERVIEW_CURRENT_PATH still names the root folder for uploads and new
            // folders.
            if (CommonResource.IS_SUPPPORT_VS5) {
                if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 0) {
                    Utils.FOLDERVIEW_CURRENT_PATH = folderPath;
                    requestPath = folderPath;
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 1) {
                    if (folderPath.length() > 0) {
                        if (folderPath.equals("home/")) {
                            Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath;
                        } else {
                            requestPath = currentUserHomeFolderPath + folderPath;
                            Utils.FOLDERVIEW_CURRENT_PATH = requestPath;
                        }
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath;
                        requestPath = folderPath;
                    }
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 2) {
                    if (folderPath.length() > 0) {
                        if (folderPath.equals(QSYNC_ROOT_FOLDER_NAME + "/")) {
                            Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath + QSYNC_ROOT_FOLDER_NAME + "/";
                        } else {
                            requestPath = currentUserHomeFolderPath + QSYNC_ROOT_FOLDER_NAME + "/" + folderPath;
                            Utils.FOLDERVIEW_CURRENT_PATH = requestPath;
                        }
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath + QSYNC_ROOT_FOLDER_NAME + "/";
                        requestPath = folderPath;
                    }
                } else {
                    requestPath = folderPath;
                }
            } else {
                if (CommonResource.getCurrentOperationMode() == 0) {
                    Utils.FOLDERVIEW_CURRENT_PATH = folderPath;
                    requestPath = folderPath;
                } else if (CommonResource.getCurrentOperationMode() == 1) {
                    if (folderPath.length() > 0) {
                        requestPath = currentUserHomeFolderPath + folderPath;
                        Utils.FOLDERVIEW_CURRENT_PATH = requestPath;
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath;
                        requestPath = folderPath;
                    }
                } else if (CommonResource.getCurrentOperationMode() == 2) {
                    if (folderPath.length() > 0) {
                        requestPath = currentUserHomeFolderPath + QSYNC_ROOT_FOLDER_NAME + "/" + folderPath;
                        Utils.FOLDERVIEW_CURRENT_PATH = requestPath;
                    } else {
                        Utils.FOLDERVIEW_CURRENT_PATH = currentUserHomeFolderPath + QSYNC_ROOT_FOLDER_NAME + "/";
                        requestPath = folderPath;
                    }
                } else {
                    requestPath = folderPath;
                }
            }
            DebugLog.log("[QNAP]---Utils.FOLDERVIEW_CURRENT_PATH:" + Utils.FOLDERVIEW_CURRENT_PATH);
            // rootType sent with the listing: with IS_SUPPPORT_VS5 it copies
            // UNDER_ROOT_FOLDER_TYPE, otherwise the SDK folder policy. Values 0, 1 and 2 pass
            // through, and any other value leaves 0.
            int rootType = 0;
            if (CommonResource.IS_SUPPPORT_VS5) {
                if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 0) {
                    rootType = 0;
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 1) {
                    rootType = 1;
                } else if (CommonResource.UNDER_ROOT_FOLDER_TYPE == 2) {
                    rootType = 2;
                }
            } else {
                int folderPolicy = CommonResource.getCurrentFolderPolicyToSDK();
                if (folderPolicy == 0) {
                    rootType = 0;
                } else if (folderPolicy == 1) {
                    rootType = 1;
                } else if (folderPolicy == 2) {
                    rootType = 2;
                }
            }
            // Both listings take the same path, root type, sort values and page; search mode adds
            // the stored type and keyword.
            if (isSearchMode) {
                if (rootType != -1)
                    result = mVideoStationAPI.getSystemCollectionSearchFolderFileList(videoData, rootType, requestPath, SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, currentPage, mSearchType, mSearchKeyword, currentServer.isTVRemoteServer(), mCancelController);
            } else {
                if (rootType != -1)
                    result = mVideoStationAPI.getSystemCollectionFolderFileList(videoData, rootType, requestPath, SystemConfig.SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, currentPage, currentServer.isTVRemoteServer(), mCancelController);
            }
            DebugLog.log("[QNAP]---currentPath:" + currentPath);
            BaseFragment.ScannedFlag = true;
            // On a failed request the batch is empty, so the code below adds no entries.
            if (result == 0) {
                // Only a result of 0 takes the parsed list and checks thumbnail state; result
                // stays -1 when no request is made.
                mCurrentGetVideoList = videoData.getAllFolderFileList();
                checkThumbnailStatus();
            } else {
                mCurrentGetVideoList = new ArrayList<VideoEntry>();
            }
            DebugLog.log("[QNAP]---current Folder list size:" + mCurrentGetVideoList.size());
            // Collect folder names loaded in this batch for pending new folder check
            final HashSet<String> loadedFolderNames = new HashSet<>();
            if (mCurrentGetVideoList != null) {
                for (VideoEntry entry : mCurrentGetVideoList) {
                    if (entry.getMediaType() == 1) {
                        loadedFolderNames.add(entry.getPictureTitle());
                    }
                }
            }
            // Runs on the main looper. The pending name is cleared once a folder in this page has
            // exactly that title, or after MAX_FOLDER_RELOAD_RETRY retries; otherwise another
            // delayed reload is queued.
            mFolderReloadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPendingNewFolder == null) return;
                    if (loadedFolderNames.contains(mPendingNewFolder) || mFolderReloadRetryCount >= MAX_FOLDER_RELOAD_RETRY) {
                        mPendingNewFolder = null;
                    } else {
                        scheduleFolderReloadRetry();
                    }
                }
            });
            // The values are copied into finals because the runnable runs later on the UI thread,
            // when fields such as currentPage may already have changed.
            final boolean isNewData = newData;
            final List<VideoEntry> batch = mCurrentGetVideoList;
            final int page = currentPage;
            final int batchVideoCount = videoData.getVideoCount();
            final int batchFolderCount = videoData.getFolderCount();
            // Posted before the completion message on the same handler, so the merge has run by
            // the time DataHandler processes message 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // New data empties the lists, the grid and the counters first. Counts are
                    // taken only from page 1 (folders only in upload-destination mode), so later
                    // pages leave mTotalItemCount unchanged.
                    if (isNewData) {
                        mAllVideoList.clear();
                        mFilterFolderVideoList.clear();
                        mFileListGridView.dropItemList();
                        videoCount = 0;
                        folderCount = 0;
                        mTotalItemCount = 0;
                    }
                    if (batch.size() > 0) {
                        mAllVideoList.addAll(batch);
                        if (page == 1) {
                            videoCount = batchVideoCount;
                            folderCount = batchFolderCount;
                            if (mIsUploadDestMode)
                                mTotalItemCount = folderCount;
                            else
                                mTotalItemCount = videoCount + folderCount;
                        }
                        DebugLog.log("[QNAP]---FilterFolderVideoList size:" + mFilterFolderVideoList.size());
                    }
                    DebugLog.log("[QNAP]---All folderCount size:" + folderCount);
                    DebugLog.log("[QNAP]---All videoCount size:" + videoCount);
                    DebugLog.log("[QNAP]---All totalItemCount size:" + mTotalItemCount);
                }
            });

            // New data finishes through DataHandler message 0, and a further page through
            // DataLoadMoreHandler.
            if (newData)
                handler.sendEmptyMessage(0);
            else
                handlerUpdateMoreData.sendEmptyMessage(0);
        }

    }

    /**
     * Splits "/" + currentPath into parts and fills up to four breadcrumb slots. "A/B/" gives ["",
     * "A", "B"], so the slots show "/", A and B. The root gives an empty array and only "/". Five
     * or more parts show the last four, e.g. "/A/B/C/D/" shows A, B, C, D.
     */
    private void setPath() {
        currentPathTitle = (TextView) mRootView.findViewById(R.id.CurrentPath);
        TextView title2 = (TextView) mRootView.findViewById(R.id.CurrentPath2);
        TextView title3 = (TextView) mRootView.findViewById(R.id.CurrentPath3);
        TextView title4 = (TextView) mRootView.findViewById(R.id.CurrentPath4);
        ImageView arrow = (ImageView) mRootView.findViewById(R.id.CurrentPathArrow);
        ImageView arrow2 = (ImageView) mRootView.findViewById(R.id.CurrentPath2Arrow);
        ImageView arrow3 = (ImageView) mRootView.findViewById(R.id.CurrentPath3Arrow);
        String fullPath = "/" + currentPath;

        String[] checkPath = (fullPath).split("/");

        // Java's split drops trailing empty strings, so "/" alone yields length 0 and only the
        // root slot stays visible.
        if (checkPath.length == 0) {
            currentPathTitle.setText("/");
            title2.setVisibility(View.INVISIBLE);
            title3.setVisibility(View.INVISIBLE);
            title4.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.INVISIBLE);
            arrow2.setVisibility(View.INVISIBLE);
            arrow3.setVisibility(View.INVISIBLE);
            return;
        } else {
            {
                currentPathTitle.setText("/");
                switch (checkPath.length) {
                    case 1:
                        title2.setVisibility(View.INVISIBLE);
                        title3.setVisibility(View.INVISIBLE);
                        title4.setVisibility(View.INVISIBLE);
                        arrow.setVisibility(View.INVISIBLE);
                        arrow2.setVisibility(View.INVISIBLE);
                        arrow3.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        title2.setVisibility(View.VISIBLE);
                        title3.setVisibility(View.INVISIBLE);
                        title4.setVisibility(View.INVISIBLE);
                        arrow.setVisibility(View.VISIBLE);
                        arrow2.setVisibility(View.INVISIBLE);
                        arrow3.setVisibility(View.INVISIBLE);

                        title2.setText(checkPath[1]);
                        break;
                    default:
                        if (checkPath.length == 3) {
                            title2.setVisibility(View.VISIBLE);
                            title3.setVisibility(View.VISIBLE);
                            title4.setVisibility(View.INVISIBLE);
                            arrow.setVisibility(View.VISIBLE);
                            arrow2.setVisibility(View.VISIBLE);
                            arrow3.setVisibility(View.INVISIBLE);

                            title2.setText(checkPath[1]);
                            title3.setText(checkPath[2]);
                        } else {
                            title2.setVisibility(View.VISIBLE);
                            title3.setVisibility(View.VISIBLE);
                            title4.setVisibility(View.VISIBLE);
                            arrow.setVisibility(View.VISIBLE);
                            arrow2.setVisibility(View.VISIBLE);
                            arrow3.setVisibility(View.VISIBLE);

                            // With exactly four parts, the first shown part is the empty root
                            // entry, so the first slot reads "/".
                            if (checkPath[checkPath.length - 4].equals("")) {
                                currentPathTitle.setText("/");
                            } else {
                                currentPathTitle.setText(checkPath[checkPath.length - 4]);
                            }
                            title2.setText(checkPath[checkPath.length - 3]);
                            title3.setText(checkPath[checkPath.length - 2]);
                            title4.setText(checkPath[checkPath.length - 1]);
                        }
                        break;
                }
            }
        }
        // Listeners are attached again on every call; they read currentPath when clicked, not when
        // attached.
        mRootView.findViewById(R.id.CurrentPath).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath2).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath3).setOnClickListener(pathEvent);
        mRootView.findViewById(R.id.CurrentPath4).setOnClickListener(pathEvent);
    }

    /**
     * Breadcrumb click. It works out how many levels to pop so the clicked title becomes current,
     * pops them, publishes the path and tells the host through onJumpToSelectFolder. With
     * "/A/B/C/D/" the first slot shows A, so 3 levels go and "A/" remains; with "/A/B/" the first
     * slot shows "/" and both levels go.
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewID = view.getId();
            int upperDirCount = 0;
            String fullPath = "/" + currentPath;

            DebugLog.log("[QNAP]---pathEvent tempCurrentPath:" + fullPath);

            // Any selection is ended before the path changes, so the action bar does not act on
            // items from another folder.
            if (mActionMode != null)
                mActionMode.finish();

            String[] checkPath = (fullPath).split("/");
            boolean isUpper = false;

            if (checkPath.length >= 4) {
                isUpper = true;
            }

            switch (viewID) {
                case R.id.CurrentPath:
                    if (isUpper)
                        upperDirCount = 3;
                    else
                        upperDirCount = Math.max(0, checkPath.length - 1);
                    for (int index = 0; index < upperDirCount; index++) {
                        removeCurrLastPath();
                    }

                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    mFolderViewCallbacks.onJumpToSelectFolder(upperDirCount);
                    break;
                case R.id.CurrentPath2:
                    // A click on the slot that already shows the current folder returns without
                    // changes.
                    if (checkPath.length == 2)
                        return;

                    if (isUpper)
                        upperDirCount = 2;
                    else
                        upperDirCount = Math.max(0, checkPath.length - 2);
                    for (int index = 0; index < upperDirCount; index++) {
                        removeCurrLastPath();
                    }

                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    mFolderViewCallbacks.onJumpToSelectFolder(upperDirCount);
                    break;
                case R.id.CurrentPath3:
                    if (checkPath.length == 3)
                        return;

                    if (isUpper)
                        upperDirCount = 1;
                    else
                        upperDirCount = Math.max(0, checkPath.length - 3);
                    for (int index = 0; index < upperDirCount; index++) {
                        removeCurrLastPath();
                    }
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    mFolderViewCallbacks.onJumpToSelectFolder(upperDirCount);
                    break;
                case R.id.CurrentPath4:
                    if (checkPath.length == 4)
                        return;

                    if (checkPath.length > 4)
                        return;
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    mFolderViewCallbacks.onJumpToSelectFolder(upperDirCount);
                    break;
                default:
                    Utils.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    mFolderViewCallbacks.onJumpToSelectFolder(upperDirCount);
                    break;
            }
        }
    };

    /**
     * Rebuilds mFilterFolderVideoList from all loaded entries and adds grid items. For paged calls
     * only the newest batch is added: with 60 loaded and a batch of 20, indices above 39 are
     * added. Videos are skipped in upload-destination mode, and callers clear the filter list
     * first.
     */
    private void addItemsToUI(boolean isPagingData) {
        for (int index = 0; index < mAllVideoList.size(); index++) {
            VideoEntry entry = mAllVideoList.get(index);
            if (!mIsUploadDestMode && entry.getMediaType() == 2) {
                mFilterFolderVideoList.add(entry);
                if (isPagingData) {
                    if (mAllVideoList.size() == mCurrentGetVideoList.size() || index > mAllVideoList.size() - mCurrentGetVideoList.size() - 1)
                        mFileListGridView.addItem(1, entry.getPictureTitle(), true, true, entry);
                } else {
                    mFileListGridView.addItem(1, entry.getPictureTitle(), true, true, entry);
                }
            } else if (entry.getMediaType() == 1) {
                if (isPagingData) {
                    if (mAllVideoList.size() == mCurrentGetVideoList.size() || index > mAllVideoList.size() - mCurrentGetVideoList.size() - 1)
                        mFileListGridView.addItem(0, entry.getPictureTitle(), false, false, false, entry);
                } else {
                    mFileListGridView.addItem(0, entry.getPictureTitle(), false, false, false, entry);
                }
            }
        }
    }

    /**
     * Applies the display mode and creates a new adapter over the latest batch, wired to the
     * action-mode handler and the item menu listener; no adapter is created while detached.
     */
    private void showVideos() {
        if (CommonResource.NOW_DISPLAY_MODE == 0) {
            mFileListGridView.setDisPlayMode(0);
        } else if (CommonResource.NOW_DISPLAY_MODE == 1) {
            mFileListGridView.setDisPlayMode(1);
        }

        if (isAdded()) {
            mFolderViewListAdapter = new FolderViewListAdapter(mActivity, 0, mCurrentGetVideoList, mSession);
            mFolderViewListAdapter.setActionModeHandler(mChangeActionModeHandler);
            mFolderViewListAdapter.setOnVideoItemClickListener(new MyVideoMenuItemClickListener());
        }
    }

    private Handler handler = new DataHandler(this);

    /**
     * Finishes a load on the UI thread. Message 0 follows a server page and message 1 redraws data
     * already loaded. Both show the items or the empty view, update the breadcrumbs, end the
     * progress indicator unless a new folder is pending, end any action mode, and restore the
     * menu.
     */
    private static class DataHandler extends WeakHandler<FolderViewFragment> {

        public DataHandler(FolderViewFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            final FolderViewFragment folderViewFragment = getOwner();
            if (folderViewFragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (folderViewFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewFragment.showVideos();
                        if (folderViewFragment.numberofFiles != null)
                            folderViewFragment.numberofFiles.setVisibility(View.VISIBLE);
                    } else {
                        if (!folderViewFragment.mIsUploadDestMode)
                            folderViewFragment.showNoFileMode(true, folderViewFragment.isSearchMode);
                    }
                    // Everything below needs resources and the activity, so handling stops here
                    // when the fragment is detached.
                    if (!folderViewFragment.isAdded())
                        return;

                    folderViewFragment.showThumbnailIsNotReady();
                    folderViewFragment.setPath();
                    if (folderViewFragment.mCallbacks != null && folderViewFragment.mPendingNewFolder == null)
                        folderViewFragment.mCallbacks.onDataComplete();
                    if (folderViewFragment.needRefresh) {
                        folderViewFragment.needRefresh = false;
                        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                        String date = dateFmt.format(new Date(System.currentTimeMillis()));
                    }
                    if (folderViewFragment.mActionMode != null)
                        folderViewFragment.mActionMode.finish();

                    // The menu comes back only while the drawer is closed; with it open, the
                    // refresh and menu-change flags are cleared instead.
                    if (!CommonResource.isDrawerOpen) {
                        folderViewFragment.switchOptionMenuStatus(true);
                    } else {
                        //DrawerLayout should not show the menu when data complete
                        folderViewFragment.switchOptionMenuStatus(false);
                        CommonResource.REFRESHING_STATUS = false;
                        CommonResource.CHANGE_MENU_EVENT = false;
                    }
                    folderViewFragment.isRefreshing = false;

                    // Message 0 adds items as paging data. After a new load mAllVideoList equals
                    // the batch, so every item is added.
                    if (folderViewFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewFragment.mFilterFolderVideoList.clear();
                        folderViewFragment.addItemsToUI(true);
                    }
                    break;
                case 1:
                    if (folderViewFragment.mAllVideoList.size() > 0) {
                        folderViewFragment.showVideos();
                        if (folderViewFragment.numberofFiles != null)
                            folderViewFragment.numberofFiles.setVisibility(View.VISIBLE);
                    } else {
                        if (!folderViewFragment.mIsUploadDestMode)
                            folderViewFragment.showNoFileMode(true, folderViewFragment.isSearchMode);
                    }
                    if (!folderViewFragment.isAdded())
                        return;

                    folderViewFragment.showThumbnailIsNotReady();
                    folderViewFragment.setPath();
                    if (folderViewFragment.mCallbacks != null && folderViewFragment.mPendingNewFolder == null)
                        folderViewFragment.mCallbacks.onDataComplete();
                    if (folderViewFragment.needRefresh) {
                        folderViewFragment.needRefresh = false;
                    }
                    if (folderViewFragment.mActionMode != null)
                        folderViewFragment.mActionMode.finish();

                    if (!CommonResource.isDrawerOpen) {
                        folderViewFragment.switchOptionMenuStatus(true);
                    } else {
                        //DrawerLayout should not show the menu when data complete
                        folderViewFragment.switchOptionMenuStatus(false);
                        CommonResource.REFRESHING_STATUS = false;
                        CommonResource.CHANGE_MENU_EVENT = false;
                    }
                    folderViewFragment.isRefreshing = false;

                    // Message 1 adds every loaded item, but only when the last fetched batch was
                    // not empty.
                    if (folderViewFragment.mCurrentGetVideoList.size() > 0) {
                        folderViewFragment.mFilterFolderVideoList.clear();
                        folderViewFragment.addItemsToUI(false);
                    }
                    break;
            }

            // The final redraw runs for both message kinds once the items are in place.
            folderViewFragment.mFileListGridView.notifyDataSetChanged();
        }
    }

    private Handler handlerUpdateMoreData = new DataLoadMoreHandler(this);

    /**
     * Finishes a further page. The adapter merges the batch, the counter shows loaded over total
     * (e.g. "60/120" plus the videos label), only the new batch is added to the grid, and
     * loadingMore and the footer are reset.
     */
    private static class DataLoadMoreHandler extends WeakHandler<FolderViewFragment> {
        public DataLoadMoreHandler(FolderViewFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            final FolderViewFragment folderViewFragment = getOwner();
            if (folderViewFragment == null) {
                return;
            }
            DebugLog.log("[QNAP]---handlerUpdateMoreData mCurrentGetVideoList size:" + folderViewFragment.mCurrentGetVideoList.size());
            if (!folderViewFragment.isAdded())
                return;

            if (folderViewFragment.mFolderViewListAdapter != null) {
                folderViewFragment.mFolderViewListAdapter.loadMoreList(folderViewFragment.mCurrentGetVideoList);
                folderViewFragment.mFolderViewListAdapter.notifyDataSetChanged();
            }
            folderViewFragment.showThumbnailIsNotReady();
            String videoCount = "";
            int allListSize = folderViewFragment.mAllVideoList.size();

            /**
             * If user press back on folder view, the getActivity would return null.
             */
            if (!folderViewFragment.isAdded())
                return;
            // The counter text stays empty when the server reported no videos.
            if (folderViewFragment.videoCount > 0)
                videoCount = String.valueOf(allListSize) + "/" + String.valueOf(folderViewFragment.videoCount) + " " + folderViewFragment.getString(R.string.str_videos);
            if (folderViewFragment.numberofFiles != null) {
                folderViewFragment.numberofFiles.setVisibility(View.VISIBLE);
                folderViewFragment.numberofFiles.setText(videoCount);
            }
            CommonResource.showCustomProgressDialog(BaseFragment.mStaticActivity, false, null);

            if (folderViewFragment.mCurrentGetVideoList.size() > 0) {
                folderViewFragment.mFilterFolderVideoList.clear();
                folderViewFragment.addItemsToUI(true);
            }

            folderViewFragment.loadingMore = false;

            folderViewFragment.mFileListGridView.notifyDataSetChanged();
            folderViewFragment.mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the items left in mSelectedVideoList after the denied ones were removed; cancel
     * closes the dialog with nothing deleted.
     */
    public void showPartialDeleteConfirmDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.str_user_may_have_no_authority_on_this_actions).setCancelable(false).setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDeleteItemListener == null)
                    mDeleteItemListener = new OnFolderModeDeleteItemListener();
                deleteVideoToTrashCan(mSelectedVideoList, FolderViewFragment.this,
                        mDeleteItemListener);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Worker that sets or clears isSelect on every video in mAllVideoList and updates
     * selectAllMode and the adapter; folders keep their flag. Clearing also empties
     * mSelectedVideoList.
     */
    private class SelectAllThread extends Thread {

        private boolean selectAll = false;
        private boolean isStop = false;

        public SelectAllThread(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        public void interrupt() {
            isStop = true;
            super.interrupt();
        }

        @Override
        public void run() {
            if (selectAll) {
                selectAllMode = SelectAllMode.SELECT_ALL;
                for (int i = 0; i < mAllVideoList.size(); i++) {
                    if (mAllVideoList.get(i).getMediaType() == 2) {
                        mAllVideoList.get(i).setSelect(true);
                    }
                }
                mFolderViewListAdapter.selectAllVideoView(true);
            } else {
                selectAllMode = SelectAllMode.NOT_SELECT_ALL;
                for (int i = 0; i < mAllVideoList.size(); i++) {
                    if (mAllVideoList.get(i).getMediaType() == 2) {
                        mAllVideoList.get(i).setSelect(false);
                    }
                }
                if (mSelectedVideoList != null)
                    mSelectedVideoList.clear();
                mFolderViewListAdapter.selectAllVideoView(false);
            }
        }

    }

    /**
     * Stores the mode and reapplies CommonResource.NOW_DISPLAY_MODE to the grid; only values 0 and
     * 1 change it.
     */
    public void switchViewMode(ViewMode mode) {
        DebugLog.log("[QNAP]---switchViewMode");
        currentViewMode = mode;
        if (CommonResource.NOW_DISPLAY_MODE == 0) {
            mFileListGridView.setDisPlayMode(0);
        } else if (CommonResource.NOW_DISPLAY_MODE == 1) {
            mFileListGridView.setDisPlayMode(1);
        }

    }

    /**
     * Updates the grid at once, then interrupts and waits for any earlier worker before starting a
     * new one, so a quick toggle never has two passes writing flags together.
     */
    private void selectAll(boolean selectAll) {
        if (mFileListGridView != null) {
            mFileListGridView.selectAll(selectAll);
        }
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

    /**
     * Records the first visible position in Constants. It sets loadingMore and hides the counter
     * when the last row is visible, fewer than mTotalItemCount items are loaded, and no load is
     * pending.
     */
    private class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Constants.GRID_FIRST_VISIBLE_ITEM_POSITION = firstVisibleItem;

            if (mAllVideoList.size() < mTotalItemCount && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                loadingMore = true;
                DebugLog.log("[QNAP]---[Robin]---onScroll call footerRefreshing");
                if (numberofFiles != null)
                    numberofFiles.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

    }

    /**
     * Keeps mSelectItemCount and the action bar title. Message 0 adds one when arg1 is 1 and
     * subtracts one otherwise, 4 sets the count from arg1, and 5 leaves select mode and clears
     * every flag. While the mode is open, the title shows the count followed by the
     * str_item_selected text.
     */
    private static class ActionModeHandler extends WeakHandler<FolderViewFragment> {

        public ActionModeHandler(FolderViewFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            final FolderViewFragment folderViewFragment = getOwner();
            if (folderViewFragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (msg.arg1 == 1) {
                        folderViewFragment.mSelectItemCount++;
                    } else {
                        folderViewFragment.mSelectItemCount--;
                    }
                    break;
                case 4:
                    folderViewFragment.mSelectItemCount = msg.arg1;
                    break;
                case 5:
                    folderViewFragment.mMode = 0;
                    folderViewFragment.mFolderViewListAdapter.setActionMode(0);
                    for (int i = 0; i < folderViewFragment.mAllVideoList.size(); i++) {
                        folderViewFragment.mAllVideoList.get(i).setSelect(false);
                    }
                    break;
            }// switch

            if (folderViewFragment.mActionMode != null) {
                String selectItem = " " + folderViewFragment.mActivity.getResources().getString(R.string.str_item_selected);
                int numItems = folderViewFragment.mSelectItemCount;
                folderViewFragment.mActionMode.setTitle(numItems + selectItem);
            }
            folderViewFragment.mFolderViewListAdapter.notifyDataSetChanged();
        }
    }
}
