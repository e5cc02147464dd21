/*
 * Lists the entries of one local folder and lets the user open, play, rename, delete or pick files
 * for upload. onActivityCreated reads the "MODE" argument, and initializeValue picks the start
 * folder. browseTo then calls refreshList, which starts a DirectoryScanner whose messages reach
 * handleMessage through currentHandler. showDirectoryContents builds a new adapter and starts
 * mGetListThread, which rebuilds the static videoList that openFile looks up and ends with
 * onDataComplete on the fragment callbacks. Multi-select runs in an action mode; its callback, the
 * row listeners and the delete dialogs all read the same selection flags through the
 * mDirectoryEntries array.
 */
package org.talraren.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.upload.VideoUploadSettingActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.PermissionCallback;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.filelistmanager.FileListManagerUtil;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.WeakHandler;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.projectiontypechecker.mp4Xmp.mp4XmpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.util.FileSizeConvert;

/**
 * Most state lives in fields shared by the UI callbacks, the handlers and the background threads.
 * The list fields are reassigned to the scanner's own lists by each scan result, so refreshList
 * later clears those lists in place.
 */
public class DownloadFolderFragment extends BaseLocalFolderFragment {

    private static final String TAG = "[QNAP]---";
    protected Bundle mBundle;
    private Handler currentHandler;
    /**
     * Dialog ids passed to showDialog. Each id builds its own confirmation or input dialog there,
     * reading the context fields or the current selection.
     */
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_RENAME = 3;
    private static final int DIALOG_MULTI_DELETE = 4;
    /**
     * Context menu item ids, offset from Menu.FIRST. onContextItemSelected handles open, rename
     * and delete; onCreateContextMenu decides which of them appear.
     */
    private static final int MENU_DELETE = Menu.FIRST + 5;
    private static final int MENU_RENAME = Menu.FIRST + 6;
    private static final int MENU_SEND = Menu.FIRST + 7;
    private static final int MENU_OPEN = Menu.FIRST + 8;

    /**
     * Message codes that the directory scanner posts through currentHandler. handleMessage reads
     * obj as DirectoryContents for 500, arg1 and arg2 as value and maximum for 501, and obj as the
     * changed row for 502.
     */
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    public static final int MESSAGE_SET_PROGRESS = 501;
    public static final int MESSAGE_ICON_CHANGED = 502;

    /**
     * Values of the "MODE" argument. Modes 0 and 4 turn multi-select into an upload picker that
     * refuses folders, while the other modes offer delete instead. getLocalFolderPath maps each
     * mode to a start folder.
     */
    public static final int PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER = 0;
    public static final int PATH_QFILE_BROWSE_DOWNLOAD_FOLDER = 1;
    public static final int PATH_QFILE_SYNC_FOLDER = 2;
    public static final int PATH_ROOT_FOLDER = 3;
    public static final int PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER = 4;
    public static final int PATH_CHOOSE_DOWNLOAD_SPECIFIC_LOCAL_FOLDER = 5;

    public static final int OPERATION_NONE = 6;
    /**
     * Stays 0 when the fragment has no arguments. When arguments exist but lack a "MODE" key,
     * onActivityCreated sets it to 1 instead.
     */
    private int mListPathMode = PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER;
    private int mOperationMode = OPERATION_NONE;
    public TextView headerTitle;
    /**
     * The rows of the current scan, in display order. refreshList clears it before each scan, and
     * showDirectoryContents refills it from the scanner's lists.
     */
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<>();
    List<IconifiedText> mListDir = new ArrayList<>();
    List<IconifiedText> mListFile = new ArrayList<>();
    private List<IconifiedText> mMediaListFile = new ArrayList<>();
    List<IconifiedText> mListSdCard = new ArrayList<>();
    /**
     * Array copy of directoryEntries taken in showDirectoryContents. Select-all, the selection
     * counts, upload and delete all read the selection flags through it, and it stays null until
     * the first scan result arrives.
     */
    private IconifiedText[] mDirectoryEntries;
    private IconifiedTextListAdapter itla;
    /**
     * The folder being shown. browseTo sets it, and every row name is resolved against it to get a
     * file.
     */
    private QCL_File currentDirectory = null;
    private File mPreviousDirectory;
    private DirectoryScanner mDirectoryScanner;
    private boolean mNoMedia;
    private boolean mWritableOnly;
    private String mSdCardRootPath = "";
    private String mSdCardPath = "";
    // The current stack depth.
    private int mStepsBack;
    private QCL_File mContextFile = null;
    private String mContextText;
    private boolean multiDelFlag = false;
    private ListView mListViewFile = null;
    private ProgressBar mProgressBar;
    private TextView mEmptyText;
    private int mSelectCount = 0;
    /**
     * Values of mPlayMode. A row tap and the popup's first item set the first value; the popup's
     * other-app item sets the second.
     */
    private static int PLAY_QVIDEO_PLAYER = 1;
    private static int PLAY_WITH_OTHER_APP = 2;
    private int mPlayMode = PLAY_QVIDEO_PLAYER;
    /**
     * Static, so it outlives the fragment and is shared by every instance. It is rebuilt on
     * mGetListThread and read by findCurrentPickedItem on the UI thread.
     */
    private static ArrayList<VideoEntry> videoList = new ArrayList<>();
    private int mMode = 0;
    private Thread mGetListThread = null;
    /**
     * Path pieces that initViewComponents joins without separators. initDownloadPath adds the
     * download folder and hands this same list to FileListManagerUtil.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private String mDownloadFolderPath = null;
    private String currentPath = "";
    private ThumbnailLoader mThumbnailLoader;
    /**
     * mState is browse by default and multi-select while the action mode is open. Pick-file adds
     * Open to the context menu, and pick-directory makes the scanner list directories only.
     */
    private static final int STATE_BROWSE = 1; // browsing the filesystem
    private static final int STATE_PICK_FILE = 2; // picking a file from filesystem
    private static final int STATE_PICK_DIRECTORY = 3;
    private static final int STATE_MULTI_SELECT = 4;
    private int mState;
    protected static final int REQUEST_CODE_MOVE = 1;
    protected static final int REQUEST_CODE_COPY = 2;
    private static final int REQUEST_CODE_MULTI_SELECT = 3;
    private static final int REQUEST_CODE_MULTI_UPLOAD = 4;
    /**
     * Drives multi-select. Creating the mode shows checkboxes, and each selection change calls
     * invalidate through selectCountChanged so onPrepareActionMode runs again. Destroying the mode
     * clears all selections.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // No adapter yet means no scan has finished, so the action mode is refused.
            if (itla == null) {
                return false;
            }
            mState = STATE_MULTI_SELECT;
            itla.enableCheckBox(true);
            itla.enablePopupMenu(false);
            itla.notifyDataSetChanged();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.download_folder_multi_select_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // With at least one selection, upload modes show upload and hide delete, and other
            // modes do the reverse. With none, every item except select-all is hidden, leaving
            // select-all as the only action.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (mSelectCount > 0) {
                    if (mListPathMode == PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER || mListPathMode == PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER) {
                        menu.findItem(R.id.action_delete).setVisible(false);
                        menu.findItem(R.id.action_upload).setVisible(true);
                    } else {
                        menu.findItem(R.id.action_delete).setVisible(true);
                        menu.findItem(R.id.action_upload).setVisible(false);
                    }
                } else {
                    if (item.getItemId() == R.id.action_select_all) {
                        continue;
                    }
                    item.setVisible(mSelectCount > 0);
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    selectAllEvent.onClick(null);
                    break;
                case R.id.action_delete:
                    deleteMultiFileEvent.onClick(null);
                    break;
                case R.id.action_upload:
                    // The chosen files go to the upload settings, with the extras this screen was
                    // opened with (server, folder, collection).
                    ArrayList<String> paths = new ArrayList<>();
                    // Walks the array snapshot, so only rows from the last finished scan can be
                    // sent.
                    for (IconifiedText entry : mDirectoryEntries) {
                        if (entry.isSelected()) {
                            paths.add(new File(currentDirectory, entry.getText()).getPath());
                        }
                    }
                    startActivity(new Intent(mActivity, VideoUploadSettingActivity.class).putExtras(mActivity.getIntent()).putStringArrayListExtra("srcUploadPathList", paths));
                    // Finishing the activity closes this screen once the upload settings screen
                    // takes over.
                    mActivity.finish();
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode lets a later long press or menu item start a new mode.
            // Selections are cleared on directoryEntries, which holds the same row objects as
            // mDirectoryEntries.
            mActionMode = null;
            mState = STATE_BROWSE;
            for (int i = 0; i < directoryEntries.size(); i++) {
                (directoryEntries.get(i)).setSelected(false);
            }
            itla.enableCheckBox(false);
            itla.enablePopupMenu(false);
            itla.notifyDataSetChanged();
        }
    };
    /**
     * Toggles between selecting all and selecting none. Example in an upload mode with two folders
     * and three files: if all three files are selected, isAllselected stays true and every file is
     * cleared; if any file is unselected, all three become selected. In upload modes select-all
     * leaves every folder unselected.
     */
    private View.OnClickListener selectAllEvent = new View.OnClickListener() {
        public void onClick(View arg0) {
            int selectCount = 0;
            boolean isAllselected = true;
            if (mDirectoryEntries == null) {
                return;
            }

            // By operator precedence the test reads "not an upload mode, or not a directory", so
            // folders are skipped only in the upload modes.
            for (IconifiedText entry : mDirectoryEntries) {
                if (!entry.isSelected() &&
                        (mListPathMode != PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER && mListPathMode != PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER || !entry.isDirectory())) {
                    isAllselected = false;
                    break;
                }
            }

            for (IconifiedText entry : mDirectoryEntries) {
                if (mListPathMode == PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER || mListPathMode == PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER) {
                    if (entry.isDirectory()) {
                        entry.setSelected(false);
                    } else {
                        entry.setSelected(!isAllselected);
                    }
                } else {
                    entry.setSelected(!isAllselected);
                }
            }

            // Counting after the toggle gives the real total, for example 3 in the case above, or
            // 0 after clearing.
            for (IconifiedText entry : mDirectoryEntries) {
                if (entry.isSelected()) {
                    selectCount++;
                }
            }

            // notifyDataSetChanged redraws the checkboxes from the changed flags.
            IconifiedTextListAdapter adapter = ((IconifiedTextListAdapter) mListViewFile.getAdapter());
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
            selectCountChanged(selectCount);
        }
    };
    private View.OnClickListener deleteMultiFileEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // With nothing selected, checkSelection shows a toast and no dialog opens.
            if (checkSelection()) {
                showDialog(DIALOG_MULTI_DELETE);
            }
        }
    };

    @Override
    protected boolean init(ViewGroup root) {
        // Only keeps the root view. The views inside it are looked up later in initializeValue.
        mRootView = root;
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A kept controller is reset, so a cancel from an earlier attach does not stop the session
        // request made in initContent.
        if (mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        } else {
            mCommandResultController.reset();
        }

        // Throws for any host activity that is not a FragmentCallback. mCallbacks gets onDataStart
        // here and onDataComplete after each media list build.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FragmentCallback) activity;
        if (null != mCallbacks) {
            mCallbacks.onDataStart();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DebugLog.log("[QNAP]---" + "+++++++++onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---" + "onViewCreated()");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---" + "onActivityCreated()");
        if (getArguments() != null) {
            mBundle = getArguments();
            if (mBundle != null) {
                // Defaults to browse mode 1 when the arguments lack "MODE".
                mListPathMode = mBundle.getInt("MODE", PATH_QFILE_BROWSE_DOWNLOAD_FOLDER);
                DebugLog.log("[QNAP]---" + "DownloadFolder mListPathMode:" + mListPathMode);
            }
        }
        // Runs after the arguments are read, because getLocalFolderPath, called from here,
        // switches on mListPathMode.
        initializeValue(mRootView);
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_download_folder;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void hideMenuItems(Menu menu, boolean visible) {
        DebugLog.log("[QNAP]---" + "BaseFragment hideMenuItems()");
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }

        // The media route item is shown only when the base class allows the cast icon, and then it
        // follows visible like the rest of the menu.
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        if (!isCanShowChromecastIcon()) {
            if (mediaRouteMenuItem != null) {
                mediaRouteMenuItem.setVisible(false);
            }
        } else {
            if (mediaRouteMenuItem != null) {
                mediaRouteMenuItem.setVisible(visible);
            }
        }

        // While a cast session is connected or connecting, the output-device item stays hidden
        // whatever visible says.
        if (mCastManager.isConnected() || mCastManager.isConnecting()) {
            MenuItem selectOutputDevice = menu.findItem(R.id.action_select_output_device);
            if (selectOutputDevice != null) {
                selectOutputDevice.setVisible(false);
            }
        }
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_multi_select:
                // Guarded so a second tap does not start another action mode on top of the first.
                if (mActionMode == null) {
                    mActionMode = mActivity.startSupportActionMode(mActionModeCallback);
                }
                return true;
            case R.id.refresh:
                // The list is rescanned only after storage permission is granted. The onDataStart
                // call pairs with the onDataComplete sent once the media list is rebuilt.
                checkStoragePermission(new PermissionCallback() {
                    @Override
                    public void checkPermissionStatus(boolean hasPermission) {
                        if (hasPermission) {
                            if (null != mCallbacks) {
                                mCallbacks.onDataStart();
                            }
                            DownloadFolderFragment.this.refreshList();
                        }
                    }
                });
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        DebugLog.log("[QNAP]---" + "doPrepareOptionsMenu()");
        super.doPrepareOptionsMenu(menu);
        // This screen hides the output-device item after the base class prepares the menu.
        MenuItem selectOutputDevice = menu.findItem(R.id.action_select_output_device);
        if (selectOutputDevice != null) {
            selectOutputDevice.setVisible(false);
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.log("[QNAP]---" + "doCreateOptionsMenu()");
        inflater.inflate(R.menu.download_folder_menu, menu);
        // This menu is inflated before the base class adds its own items to the same menu.
        super.doCreateOptionsMenu(menu, inflater);
    }

    /**
     * Receives the empty message from mGetListThread on the UI thread and then calls
     * onDataComplete.
     */
    private Handler mPlayListFileHandler = new PlayListFileHandler(this);

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---" + "onResume");
        if (mActivity != null) {
            mActivity.supportInvalidateOptionsMenu();
        }

        // Selections are cleared and any open action mode is finished, so returning to the screen
        // starts in browse state.
        for (int i = 0; i < directoryEntries.size(); i++) {
            (directoryEntries.get(i)).setSelected(false);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---" + "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is stored when no folder or context file is set yet.
        outState.putString(BUNDLE_CURRENT_DIRECTORY, currentDirectory != null ? currentDirectory.getAbsolutePath() : null);
        outState.putString(BUNDLE_CONTEXT_FILE, mContextFile != null ? mContextFile.getAbsolutePath() : null);
        outState.putString(BUNDLE_CONTEXT_TEXT, mContextText);
        outState.putBoolean(BUNDLE_SHOW_DIRECTORY_INPUT, false);

        outState.putInt(BUNDLE_STEPS_BACK, mStepsBack);
    }

    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
    private static final String BUNDLE_STEPS_BACK = "steps_back";

    private void initializeValue(View root) {
        DebugLog.log("[QNAP]---" + "initializeValue()");
        // A Handler made without a looper argument binds to the calling thread's looper. This runs
        // from onActivityCreated on the main thread, so scanner messages are handled there.
        currentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadFolderFragment.this.handleMessage(msg);
            }
        };


        // initContent also sets the path header, which needs mRootView, already set in init.
        initContent(root);

        mEmptyText = (TextView) root.findViewById(R.id.empty_text);
        mProgressBar = (ProgressBar) root.findViewById(R.id.scan_progress);

        // Get intent information
        getLocalFolderPath();
        final Intent intent = mActivity.getIntent();
        // "/" is used only when the mode yields no folder path.
        QCL_File startDirectory = new QCL_File(getActivity(), "/");

        if (!TextUtils.isEmpty(mSdCardPath)) {
            startDirectory = new QCL_File(getActivity(), mSdCardPath);
            boolean isDirExist = false;
            // exists is tried first, then mkdirs. If both fail, a toast is shown and no scan
            // starts, so the list stays hidden.
            isDirExist = startDirectory.exists() || startDirectory.mkdirs() || startDirectory.isDirectory();
            if (!isDirExist) {
                //folder doesn't exist and isn't able to be created due to no space or permission is denied
                Toast.makeText(mActivity, com.zendavel.media.R.string.str_no_available_storage, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mState = STATE_BROWSE;
        mWritableOnly = false;

        // A Uri in the launching intent can override the start folder: the file's containing
        // folder is used when it is a directory.
        QCL_File file = FileUtils.getFile(getActivity(), intent.getData());
        if (file != null) {
            file = FileUtils.getPathWithoutFilename(getActivity(), file);
            if (file.isDirectory()) {
                startDirectory = file;
            }
        }

        // start directory scan
        mStepsBack = 0;
        DebugLog.log("[QNAP]---" + "browseto: " + startDirectory);
        DebugLog.log("[QNAP]---" + "++++++ browseTo(browseto)");
        // currentDirectory is still null here, so browseTo scans this first folder whenever it is
        // a directory.
        browseTo(startDirectory);
        DebugLog.log("[QNAP]---" + "--------- browseTo(browseto)");

        DebugLog.log("[QNAP]---" + "-----------");
    }

    private void initContent(View root) {
        mListViewFile = (ListView) root.findViewById(R.id.folderList);
        if (mListViewFile != null) {
            // The list starts hidden.
            mListViewFile.setEmptyView(root.findViewById(R.id.empty));

            mListViewFile.setTextFilterEnabled(true);
            mListViewFile.setOnItemClickListener(new ContentOnItemClickListener());
            mListViewFile.setOnItemLongClickListener(new ContentOnItemLongClickListener());
            registerForContextMenu(mListViewFile);
            mListViewFile.setVisibility(View.GONE);
        }

        // Acquires the session on a background thread. mSession is later passed to
        // streamingVideoWithOtherApps, and a cancel on the controller ends the thread early.
        mProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
                if (mCommandResultController.isCancelled()) {
                    return;
                }
            }
        });

        mProcessThread.start();
        // Runs on the UI thread right after the thread starts, without waiting for the session.
        initDownloadPath();
    }

    private void selectCountChanged(int selectCount) {
        DebugLog.log("[QNAP]---" + "FileManagerActivity selectCountChanged()");
        if (mActionMode == null) {
            return;
        }
        mSelectCount = selectCount;
        // The title is the count followed by the label, for example "3 <label>".
        String itemSelected = getResources().getString(com.zendavel.media.R.string.str_item_selected);
        mActionMode.setTitle(mSelectCount + " " + itemSelected);
        // invalidate makes onPrepareActionMode recompute item visibility for the new count.
        mActionMode.invalidate();
    }

    private void initDownloadPath() {
        DebugLog.log("[QNAP]---" + "initDownloadPath()");
        mDownloadFolderPath = FileListManagerUtil.getDownloadPath(mActivity);
        DebugLog.log("[QNAP]---" + "initDownloadPath() mDownloadFolderPath:" + mDownloadFolderPath);
        // drop a trailing separator
        if (mDownloadFolderPath.length() > 0
                && mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
            // Example: "/a/Download/" becomes "/a/Download". Only one trailing separator is
            // removed.
            mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
        }
        // An empty path leaves the path header unset.
        if (TextUtils.isEmpty(mDownloadFolderPath)) {
            return;
        }
        QCL_File downloadFolder = new QCL_File(mActivity, mDownloadFolderPath);
        // On failure the toast names the app through its label resource, and the header path is
        // not set.
        boolean isDirExist = downloadFolder.exists() || downloadFolder.mkdirs() || downloadFolder.isDirectory();
        if (!isDirExist) {
            String appName = getString(mActivity.getApplicationInfo().labelRes);
            Toast.makeText(mActivity, getString(com.zendavel.media.R.string.no_available_storage, appName), Toast.LENGTH_SHORT).show();
            return;
        }
        // The download folder becomes the first path piece, and the shared list is handed on
        // before the header is drawn.
        mLinkedCurrentFolderPath.add(mDownloadFolderPath);
        FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);
        initViewComponents();
    }

    private void initViewComponents() {
        DebugLog.log("[QNAP]---" + "initViewComponents()");
        // Pieces are concatenated as they stand. With only the download folder, the result is that
        // folder itself; an empty list shows "/".
        Iterator<String> iterator = mLinkedCurrentFolderPath.iterator();
        String path = "";
        while (iterator.hasNext()) {
            path = path + iterator.next();
        }
        currentPath = path.equals("") ? "/" : path;
        setPath();
    }

    private void setPath() {
        int[] pathViewIds = {com.zendavel.media.R.id.CurrentPath, com.zendavel.media.R.id.CurrentPath2, com.zendavel.media.R.id.CurrentPath3,
                com.zendavel.media.R.id.CurrentPath4};
        // The download folder prefix is replaced by "/" plus its display label, so paths under it
        // start with that label. Example: currentPath equal to the download folder gives
        // "/<label>", which splits into "" and "<label>", so only the first view shows "<label>".
        String tempCurrentPath = currentPath.replace(mDownloadFolderPath, "/" + getResources().getString(R.string.download_folder));
        DebugLog.log("[QNAP]---" + "tempCurrentPath = " + tempCurrentPath);
        String[] folders = tempCurrentPath.split("/");
        // show at most the last four path segments
        for (int i = 1; i <= 4; i++) {
            // Part 0 is the empty string before the leading "/", so view i shows part i when there
            // are at most four parts after it.
            TextView pathView = (TextView) mRootView.findViewById(pathViewIds[i - 1]);
            if (folders.length > 1 && i < folders.length) {
                pathView.setVisibility(View.VISIBLE);
                // With more than four parts, the last four are taken. For "/a/b/c/d/e/f" the split
                // gives seven parts, and views 1 to 4 get c, d, e and f from indexes 3 to 6.
                if (4 >= folders.length - 1) {
                    pathView.setText(folders[i]);
                } else {
                    pathView.setText(folders[folders.length - 4 + i - 1]);
                }
            } else {
                // INVISIBLE keeps the view's space, so the later views do not shift left.
                pathView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the size figure from QCL_FileSizeConvert for the mode's folder path. A zero size from
     * FileSizeConvert shows "0" with the KB label, and any exception just prints its stack trace.
     */
    private void getFolderAvaliable() {
        DebugLog.log("[QNAP]---" + "mSdCardPath: " + mSdCardPath);
        DebugLog.log("[QNAP]---" + "mSdCardRootPath: " + mSdCardRootPath);
        QCL_File folder = new QCL_File(mActivity, mSdCardPath);
        try {
            TextView avaliableText = (TextView) mRootView.findViewById(R.id.avaliableText);
            if (FileSizeConvert.getFileSize(folder) != 0L) {
                avaliableText.setText(QCL_FileSizeConvert.convertToStringRepresentation(mActivity,
                        QCL_FileSizeConvert.getFileListSize(folder)));
            } else {
                avaliableText.setText("0" + mActivity.getResources().getString(com.zendavel.media.R.string.qcl_str_size_kb));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the refresh until the session manager is set up. Otherwise it rescans on each
        // start, replacing any scan that initializeValue started.
        if (QBW_SessionManager.getSingletonObject().isInited()) {
            checkStoragePermission(new PermissionCallback() {
                @Override
                public void checkPermissionStatus(boolean hasPermission) {
                    if (hasPermission) {
                        if (null != mCallbacks) {
                            mCallbacks.onDataStart();
                        }
                        DownloadFolderFragment.this.refreshList();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDirectoryScanner != null) {
            // Only the cancel flag is set here; the scanner thread is not waited for.
            mDirectoryScanner.cancel = true;
        }
        mDirectoryScanner = null;

        if (mThumbnailLoader != null) {
            mThumbnailLoader.cancel = true;
        }
        mThumbnailLoader = null;

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The message codes are described with their constants. Any other code is ignored.
     */
    private void handleMessage(Message msg) {
        DebugLog.log("[QNAP]--- - Received message " + msg.what);
        switch (msg.what) {
            case MESSAGE_SHOW_DIRECTORY_CONTENTS:
                showDirectoryContents((DirectoryContents) msg.obj);
                break;
            case MESSAGE_SET_PROGRESS:
                setProgress(msg.arg1, msg.arg2);
                break;
            case MESSAGE_ICON_CHANGED:
                notifyIconChanged((IconifiedText) msg.obj);
                break;
        }
    }

    private void notifyIconChanged(IconifiedText item) {
        // Redraws every row rather than only the changed item. Does nothing before the first
        // adapter is set.
        if (mListViewFile.getAdapter() != null) {
            ((BaseAdapter) mListViewFile.getAdapter()).notifyDataSetChanged();
        }
    }

    private void setProgress(int value, int max) {
        // The max is set before the progress, so the value is measured against the new max.
        mProgressBar.setMax(max);
        mProgressBar.setProgress(value);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showDirectoryContents(DirectoryContents directoryContents) {
        // A null scanner marks that no scan is running, and refreshList checks it before
        // cancelling.
        mDirectoryScanner = null;

        if (directoryContents.listDir != null) {
            DebugLog.log("[QNAP]---" + "contents.listDir.size(): " + directoryContents.listDir.size());
        }

        // Browse mode 1 leaves out the folder list, so only the storage entries and the files are
        // shown. The other modes show storage entries, then folders, then files.
        if (mListPathMode == PATH_QFILE_BROWSE_DOWNLOAD_FOLDER) {
            mListSdCard = directoryContents.listSdCard;
            mListFile = directoryContents.listFile;
            mNoMedia = directoryContents.noMedia;
            directoryEntries.ensureCapacity(mListSdCard.size() + mListFile.size());
            addAllElements(directoryEntries, mListSdCard);
            addAllElements(directoryEntries, mListFile);
        } else {
            mListSdCard = directoryContents.listSdCard;
            mListDir = directoryContents.listDir;
            mListFile = directoryContents.listFile;
            mNoMedia = directoryContents.noMedia;
            directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size() + mListFile.size());
            addAllElements(directoryEntries, mListSdCard);
            addAllElements(directoryEntries, mListDir);
            addAllElements(directoryEntries, mListFile);
        }

        // The array snapshot is rebuilt here because the selection code reads it rather than
        // directoryEntries.
        mDirectoryEntries = new IconifiedText[directoryEntries.size()];
        directoryEntries.toArray(mDirectoryEntries);

        // A new adapter is built each time, so the checkbox and popup settings are applied again
        // below.
        itla = new IconifiedTextListAdapter(mActivity);
        itla.setListItems(directoryEntries, mListViewFile.hasTextFilter());
        itla.setIconifiedTextViewActionNotifyListener(new OnItemCheckBoxClickedActionNotifyListener());
        itla.setPupumMenuNotifyListener(new OnItemPupumMenuNotifyListener());
        mListViewFile.setAdapter(itla);

        // Keeps the checkboxes showing when a rescan finishes during multi-select.
        if (mState == STATE_MULTI_SELECT) {
            itla.enableCheckBox(true);
        } else {
            itla.enableCheckBox(false);
        }
        itla.enablePopupMenu(false);

        mListViewFile.setTextFilterEnabled(true);
        // After moving to another folder, this scrolls to the row named like the folder just left,
        // if the new list has one.
        if (mPreviousDirectory != null) {
            selectInList(mPreviousDirectory);
        }

        // stop the progress bar
        mActivity.setProgressBarIndeterminateVisibility(false);
        mProgressBar.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.VISIBLE);

        // While the drawer is open, the option menu stays switched off and the shared refresh
        // flags are cleared.
        if (!CommonResource.isDrawerOpen) {
            switchOptionMenuStatus(true);
        } else {
            switchOptionMenuStatus(false);
            CommonResource.REFRESHING_STATUS = false;
            CommonResource.CHANGE_MENU_EVENT = false;
        }

        // A copy is taken because mListFile is the scanner's own list. The next refreshList clears
        // that list in place while mGetListThread may still be walking it.
        mMediaListFile = new ArrayList<>(mListFile);
        mGetListThread = new Thread(mGetListRunnable);
        mGetListThread.start();
    }

    /**
     * Runs on mGetListThread. The empty message hands completion back to the UI thread through
     * mPlayListFileHandler.
     */
    private Runnable mGetListRunnable = new Runnable() {
        @Override
        public void run() {
            generateLocalMediaList();
            mPlayListFileHandler.sendEmptyMessage(0);
        }
    };

    private static class PlayListFileHandler extends WeakHandler<DownloadFolderFragment> {
        public PlayListFileHandler(DownloadFolderFragment r) {
            super(r);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadFolderFragment ctx = getOwner();
            if (null != ctx.mCallbacks) {
                ctx.mCallbacks.onDataComplete();
            }
        }
    }

    /**
     * A directory replaces currentDirectory and triggers a rescan, while reselecting the current
     * folder does nothing. Files open only in browse or pick-directory state, so in multi-select
     * or pick-file state a file reaching here is ignored.
     */
    private void browseTo(final QCL_File file) {
        if (file.isDirectory()) {
            if (file.equals(currentDirectory)) // we are already here
            {
                DebugLog.log("[QNAP]---" + "showDirectoryInput(true)");
            } else {
                // The folder being left is kept so showDirectoryContents can scroll back to its
                // row.
                mPreviousDirectory = currentDirectory;
                currentDirectory = file;
                DebugLog.log("[QNAP]---" + "++++++ refreshList()");
                refreshList();
                DebugLog.log("[QNAP]---" + "--------- refreshList()");
            }
        } else if (mState == STATE_BROWSE || mState == STATE_PICK_DIRECTORY) {
            DebugLog.log("[QNAP]---" + "++++++ openFile(aDirectory)");
            openFile(file);
            DebugLog.log("[QNAP]---" + "--------- openFile(aDirectory)");
        }
    }

    private void openFile(QCL_File mTargetFile) {
        // A file removed since the last scan gives a toast instead of playback.
        if (!mTargetFile.exists()) {
            Toast.makeText(mActivity, com.zendavel.media.R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        this.mTargetFile = mTargetFile;
        // The mime type comes from the file name through mMimeTypes. The duration from FileUtils
        // is cast to int and stored as text below.
        String mime = mMimeTypes.getMimeType(mTargetFile.getName());
        String path = mTargetFile.getPath();
        long duration = FileUtils.getLocalVideoDuration(mTargetFile.getPath());
        DebugLog.log("[QNAP]---" + "Local video type:" + mime);
        DebugLog.log("[QNAP]---" + "Local video path:" + path);
        DebugLog.log("[QNAP]---" + "Local video duration:" + duration);
        // The now-playing list holds the tapped file's videoList entry. findCurrentPickedItem gives
        // -1 for a name not in videoList, for example while the list thread rebuilds it; a fresh
        // entry for the tapped file is used then. mCurrentVideoEntry is always replaced by a fresh
        // entry holding only duration, name and mime.
        int selectedIndex = findCurrentPickedItem(mTargetFile);
        DebugLog.log("[QNAP]---" + "Local video selectedIndex:" + selectedIndex);
        ArrayList<VideoEntry> nowPlayingList = new ArrayList<>();
        VideoEntry localEntry;
        if (selectedIndex >= 0) {
            localEntry = videoList.get(selectedIndex);
        } else {
            localEntry = new VideoEntry();
            localEntry.setLocalFile(true);
            localEntry.setPlayUrl(path);
            localEntry.setFilename(mTargetFile.getName());
            localEntry.setMime(mime);
        }
        nowPlayingList.add(localEntry);
        VideoPlayBackUtil.setNowPlayingList(nowPlayingList);
        VideoPlayBackUtil.setNowPlayingSelectIndex(0);
        mCurrentVideoEntry = new VideoEntry();
        mCurrentVideoEntry.setDuration(Integer.toString((int) duration));
        mCurrentVideoEntry.setFilename(mTargetFile.getName());
        mCurrentVideoEntry.setMime(mime);
        selectPlayerDialog(path, mTargetFile);
    }

    private boolean isRememberPlayerSelect = false;

    /**
     * Preference "player_settings": "2" (the default) shows the chooser. "0" plays with mode 1,
     * "3" with mode 2, and any other value goes to other apps. A pending manual cast connection
     * sends message 1 and plays nothing; otherwise mPlayMode PLAY_WITH_OTHER_APP (the row popup's
     * choice) goes to other apps before the preference is read.
     */
    private void selectPlayerDialog(final String path, final File file) {
        if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
            mProgressHandler.sendEmptyMessage(1);
            return;
        }
        if (mPlayMode == PLAY_WITH_OTHER_APP) {
            streamingVideoWithOtherApps(mActivity, file, mSession, mCurrentVideoEntry);
            return;
        }
        final SharedPreferences settings = mActivity.getSharedPreferences("qvideo_preferences", 0);
        String recent_player_settings = settings.getString("player_settings", "2");
        if (recent_player_settings.equals("2")) {
            // The two lists run in parallel. arrayChoiceList holds the shown labels, and
            // playerChoiceList holds the code saved for the same row: "0", "3", then "1".
            final ArrayList<String> playerChoiceList = new ArrayList<>();
            final ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<>();
            final String strVLCPlayer = getResources().getString(com.zendavel.media.R.string.app_name);
            HashMap<String, Object> itemVLCHashMap = new HashMap<>();
            itemVLCHashMap.put("item_master_info", strVLCPlayer);
            arrayChoiceList.add(itemVLCHashMap);
            playerChoiceList.add("0");

            final String strMXPlayer = getResources().getString(R.string.mx_player);
            HashMap<String, Object> itemMXHashMap = new HashMap<>();
            itemMXHashMap.put("item_master_info", strMXPlayer);
            arrayChoiceList.add(itemMXHashMap);
            playerChoiceList.add("3");
            String strOtherVideoPlayer = getResources().getString(com.zendavel.media.R.string.other_video_player);
            HashMap<String, Object> itemOHashMap = new HashMap<>();
            itemOHashMap.put("item_master_info", strOtherVideoPlayer);
            arrayChoiceList.add(itemOHashMap);
            playerChoiceList.add("1");

            // The checkbox listener updates isRememberPlayerSelect, the second listener closes the
            // dialog, and the third handles a row tap.
            QBU_DialogManagerV2.showMultiItemDialog(mActivity, getResources().getString(com.zendavel.media.R.string.please_select_the_video_player), arrayChoiceList, true, false,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                isRememberPlayerSelect = true;
                            } else {
                                isRememberPlayerSelect = false;
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QBU_UtilViewHolder tag = (QBU_UtilViewHolder) v.getTag();
                            // A row without a holder tag counts as the first row.
                            int position = 0;
                            if (tag != null) {
                                position = tag.position;
                            }
                            SharedPreferences.Editor editor = settings.edit();
                            // The row's code is written only when the checkbox is ticked, so later
                            // file taps skip this dialog. commit writes the preference
                            // synchronously.
                            if (isRememberPlayerSelect) {
                                editor.putString("player_settings", playerChoiceList.get(position)).commit();
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                            // The player is chosen by the row's label text, not by its position.
                            // Example: tapping the second row with the box ticked saves "3" and
                            // plays with the second player constant; the third row goes to other
                            // apps.
                            if (arrayChoiceList.get(position).containsValue(strVLCPlayer)) {
                                playLocalVideo(path, mCurrentVideoEntry, VideoPlayBackUtil.STREAMING_PLAYER_QVIDEO);
                            } else if (arrayChoiceList.get(position).containsValue(strMXPlayer)) {
                                playLocalVideo(path, mCurrentVideoEntry, VideoPlayBackUtil.STREAMING_PLAYER_MX);
                            } else {
                                streamingVideoWithOtherApps(mActivity, file, mSession, mCurrentVideoEntry);
                            }
                        }
                    });
        } else if (recent_player_settings.equals("0")) {
            playLocalVideo(path, mCurrentVideoEntry, VideoPlayBackUtil.STREAMING_PLAYER_QVIDEO);
        } else if (recent_player_settings.equals("3")) {
            playLocalVideo(path, mCurrentVideoEntry, VideoPlayBackUtil.STREAMING_PLAYER_MX);
        } else {
            streamingVideoWithOtherApps(mActivity, file, mSession, mCurrentVideoEntry);
        }
    }

    private void refreshList() {
        DebugLog.log("[QNAP]---" + "++++++refreshList");
        // Pick-directory state asks the scanner for directories only.
        boolean directoriesOnly = (mState == STATE_PICK_DIRECTORY);
        // Setting cancel on the old scanner and thumbnail loader lets a new scan start without
        // waiting for them.
        if (mDirectoryScanner != null) {
            mDirectoryScanner.cancel = true;
        }
        if (mThumbnailLoader != null) {
            mThumbnailLoader.cancel = true;
            mThumbnailLoader = null;
        }
        DebugLog.log("[QNAP]---" + "directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
        // mListFile and mListSdCard still point at the previous scan's own lists, so these calls
        // empty those lists in place.
        directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        mListSdCard.clear();
        mActivity.setProgressBarIndeterminateVisibility(true);
        mEmptyText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // Detaching the adapter hides the old rows until the new result arrives.
        mListViewFile.setAdapter(null);

        DebugLog.log("[QNAP]---" + "mDirectoryScanner = new DirectoryScanner()");
        DebugLog.log("[QNAP]---" + "currentDirectory: " + currentDirectory);
        DebugLog.log("[QNAP]---" + "mSdCardPath: " + mSdCardPath);
        DebugLog.log("[QNAP]---" + "directoriesOnly: " + directoriesOnly);
        DebugLog.log("[QNAP]---" + "mWritableOnly: " + mWritableOnly);

        // The scanner posts its progress and result through currentHandler, and its thread starts
        // at once.
        mDirectoryScanner = new DirectoryScanner(currentDirectory, mActivity, currentHandler, mMimeTypes, mSdCardPath, mWritableOnly, directoriesOnly);
        DebugLog.log("[QNAP]---" + "mDirectoryScanner.start()");
        mDirectoryScanner.start();
    }

    private void selectInList(File selectFile) {
        // Catches the NullPointerException from a missing adapter. The first row whose text equals
        // the file's name is selected.
        try {
            String filename = selectFile.getName();
            IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) mListViewFile.getAdapter();
            for (int i = 0, n = adapter.getCount(); i < n; i++) {
                IconifiedText data = (IconifiedText) adapter.getItem(i);
                String text = data.getText();
                if (text.equals(filename)) {
                    mListViewFile.setSelection(i);
                    break;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.log("[QNAP]---" + "NullPointerException");
            e.printStackTrace();
        }
    }

    /**
     * Appends in order and keeps duplicates.
     */
    private void addAllElements(List<IconifiedText> list, List<IconifiedText> elements) {
        for (int i = 0, n = elements.size(); i < n; i++) {
            list.add(elements.get(i));
        }
    }

    private void getLocalFolderPath() {
        DebugLog.log("[QNAP]---" + "getLocalFolderPath");
        DebugLog.log("[QNAP]---" + "mListPathMode: " + mListPathMode);

        switch (mListPathMode) {
            case PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER:
                // Reads "FOLDER" from the launching intent. A missing or empty value falls back to
                // Environment.getRootDirectory(), which also becomes the root path.
                Bundle extra = mActivity.getIntent().getExtras();
                mSdCardPath = extra.getString("FOLDER");
                if (mSdCardPath == null || mSdCardPath.equals("")) {
                    mSdCardPath = Environment.getRootDirectory().getAbsolutePath();
                }
                mSdCardRootPath = mSdCardPath;
                break;
            case PATH_QFILE_BROWSE_DOWNLOAD_FOLDER:
            case PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER:
            case PATH_QFILE_SYNC_FOLDER:
                // The three download modes share the download path from SystemConfig.
                mSdCardPath = SystemConfig.getDownloadPath(getActivity());
                break;
            case PATH_ROOT_FOLDER:
            case PATH_CHOOSE_DOWNLOAD_SPECIFIC_LOCAL_FOLDER:
            default:
                mSdCardPath = Environment.getRootDirectory().getAbsolutePath();
                break;
        }
        DebugLog.log("[QNAP]---" + "mSdCardPath: " + mSdCardPath);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Show context menu
        AdapterView.AdapterContextMenuInfo info;
        // A menuInfo of another type is logged, and no menu is shown.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }

        IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter) mListViewFile.getAdapter();
        if (listAdapter == null) {
            return;
        }

        IconifiedText entry = (IconifiedText) listAdapter.getItem(info.position);
        menu.setHeaderTitle(entry.getText());
        menu.setHeaderIcon(entry.getIcon());

        // Files get Send, plus Open only in pick-file state. Every entry then gets Rename and
        // Delete.
        File file = FileUtils.getFile(getActivity(), currentDirectory, entry.getText());

        if (!file.isDirectory()) {
            if (mState == STATE_PICK_FILE) {
                menu.add(0, MENU_OPEN, 0, com.zendavel.media.R.string.menu_open);
            }
            menu.add(0, MENU_SEND, 0, com.zendavel.media.R.string.menu_send);
        }

        if (file.isDirectory()) {
        }
        menu.add(0, MENU_RENAME, 0, com.zendavel.media.R.string.menu_rename);
        menu.add(0, MENU_DELETE, 0, com.zendavel.media.R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        final IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter) mListViewFile.getAdapter();
        if (listAdapter == null) {
            return false;
        }

        final IconifiedText entry = (IconifiedText) listAdapter.getItem(info.position);
        // The row's name and file are kept in fields because the dialogs opened below read them
        // later, in their button callbacks.
        mContextText = entry.getText();
        mContextFile = FileUtils.getFile(getActivity(), currentDirectory, entry.getText());

        switch (item.getItemId()) {
            case MENU_OPEN: {
                openFile(mContextFile);
                return true;
            }
            case MENU_RENAME: {
                showDialog(DIALOG_RENAME);
                return true;
            }
            case MENU_DELETE: {
                showDialog(DIALOG_DELETE);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new dialog on each call. Only the positive buttons act; the negative ones just
     * close the dialog.
     */
    public void showDialog(int id) {
        DebugLog.log("[QNAP]---" + "showDialog");
        LayoutInflater inflator = LayoutInflater.from(mActivity);
        View v;
        switch (id) {
            case DIALOG_DELETE:
                new AlertDialog.Builder(mActivity).setTitle(
                        getString(com.zendavel.media.R.string.really_delete, mContextText)).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete runs on a background task, and the list is rescanned
                                // only if it succeeds.
                                deleteFileOrFolder(mContextFile);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                break;
            case DIALOG_RENAME:
                v = inflator.inflate(R.layout.dialog_new_folder, null);
                TextView folderTextView = (TextView) v.findViewById(R.id.foldernametext);
                folderTextView.setText(com.zendavel.media.R.string.file_name);
                // Prefilled with the current name. renameFileOrFolder gets the text exactly as
                // typed.
                final EditText et = (EditText) v.findViewById(R.id.foldername);
                et.setText(mContextText);

                new AlertDialog.Builder(mActivity).setTitle(com.zendavel.media.R.string.menu_rename).setView(v).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                renameFileOrFolder(mContextFile, et.getText().toString());
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
                break;
            case DIALOG_MULTI_DELETE:
                String name = null;
                int selcount = 0;
                // Counts the selected rows, and name holds the last selected one, which is the
                // only one when the count is 1.
                for (IconifiedText entry : mDirectoryEntries) {
                    if (entry.isSelected()) {
                        name = entry.getText();
                        selcount++;
                    }
                }
                String msg;
                // Example: three selected rows give the multi-select message with 3, and one
                // selected row gives the single-delete message with its name.
                if (selcount != 1)
                    msg = getString(com.zendavel.media.R.string.really_delete_multiselect, selcount);
                else
                    msg = getString(com.zendavel.media.R.string.really_delete, name);
                new AlertDialog.Builder(mActivity).setTitle(msg).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMultiFile();
                                // The flag is set after the task starts, yet in time, because
                                // AsyncTask runs onPostExecute on the UI thread after this click
                                // handler returns. The flag tells the task to close the action
                                // mode.
                                multiDelFlag = true;
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                break;
        }
    }

    private boolean checkSelection() {
        // Any single selection is enough.
        for (IconifiedText entry : mDirectoryEntries) {
            if (entry.isSelected()) {
                return true;
            }
        }

        Toast.makeText(mActivity, com.zendavel.media.R.string.error_selection, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void deleteFileOrFolder(File fileOrDirectory) {
        // The file is passed alone, not in a list, so doInBackground takes the single-file branch.
        new RecursiveDeleteTask().execute(fileOrDirectory);
    }

    private void deleteMultiFile() {
        List<File> fileOrDirectory = new LinkedList<>();
        for (IconifiedText entry : mDirectoryEntries) {
            if (entry.isSelected()) {
                File selectedFile = FileUtils.getFile(getActivity(), currentDirectory, entry.getText());
                // Each selected entry also removes its subtitle folder, the entry name plus
                // SUBTITLE_SUB_FOLDER_EXTENSTION, when that folder exists.
                File subtitleSubFolder = FileUtils.getFile(getActivity(), currentDirectory, entry.getText() + CommonResource.SUBTITLE_SUB_FOLDER_EXTENSTION);
                fileOrDirectory.add(selectedFile);
                if (subtitleSubFolder.exists()) {
                    fileOrDirectory.add(subtitleSubFolder);
                }
            }
        }
        // The whole list goes as one argument, and deletion stops at the first failure.
        new RecursiveDeleteTask().execute(fileOrDirectory);
    }

    private void renameFileOrFolder(File renamedFile, String newFilename) {
        if (newFilename != null && newFilename.length() > 0) {
            // A name with no dot gets whatever FileUtils.getExtension returns for the old name
            // appended. A name with any dot is used as typed.
            if (newFilename.lastIndexOf('.') < 0) {
                newFilename = newFilename + FileUtils.getExtension(renamedFile.getName());
            }
        }
        // The target stays in the current folder.
        File target = FileUtils.getFile(getActivity(), currentDirectory, newFilename);
        rename(renamedFile, target);
    }

    private void rename(File source, File target) {
        int dialogText;
        // On success the list is rescanned. On failure the message depends on whether the target
        // path is an existing directory.
        if (source.renameTo(target)) {
            refreshList();
            dialogText = com.zendavel.media.R.string.renameSuccessful;
        } else {
            dialogText = target.isDirectory() ? com.zendavel.media.R.string.error_renaming_folder : com.zendavel.media.R.string.error_renaming_file;
        }

        Toast.makeText(mActivity, dialogText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful multi-select result with data triggers a rescan; copy and move results
        // are ignored.
        switch (requestCode) {
            case REQUEST_CODE_MULTI_SELECT:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    refreshList();
                }
                break;
            case REQUEST_CODE_COPY:
                break;
            case REQUEST_CODE_MOVE:
                break;
        }
    }

    class ContentOnItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter) adapterView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            DebugLog.log("[QNAP]---" + "DownloadFolder ContentOnItemClickListener()");
            IconifiedText entry = (IconifiedText) listAdapter.getItem(position);
            // Every row tap resets mPlayMode, so the saved preference picks the player; only the
            // popup menu sets the other-app mode.
            mPlayMode = PLAY_QVIDEO_PLAYER;
            // In multi-select a tap toggles the row instead of opening it. In upload modes a
            // folder is cleared and a toast explains why.
            if (mState == STATE_MULTI_SELECT) {
                if (mListPathMode == PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER || mListPathMode == PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER) {
                    if (entry.isDirectory()) {
                        entry.setSelected(false);
                        Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
                    } else {
                        entry.setSelected(!entry.isSelected());
                    }
                } else {
                    entry.setSelected(!entry.isSelected());
                }
                listAdapter.notifyDataSetChanged();
                // Recounted over the whole snapshot after every toggle.
                int selectCount = 0;
                for (IconifiedText entryCheck : mDirectoryEntries) {
                    if (entryCheck.isSelected()) {
                        selectCount++;
                    }
                }
                selectCountChanged(selectCount);
            } else {
                String filename = entry.getText();
                String directoryName = currentDirectory.getAbsolutePath();
                QCL_File curFile = FileUtils.getFile(getActivity(), directoryName, filename);
                if (curFile != null) {
                    // mStepsBack counts only folder steps taken by tapping a row.
                    if (curFile.isDirectory()) {
                        mStepsBack++;
                    }
                    browseTo(curFile);
                }
            }
        }
    }

    /**
     * Checkbox taps follow the same rules as row taps. In addition, folder-choice mode 5 lets only
     * folders be selected.
     */
    class OnItemCheckBoxClickedActionNotifyListener implements IconifiedTextView.IconifiedTextViewActionNotifyListener {

        @Override
        public void actionExecuted(int action, int position, IconifiedTextView arg2) {
            IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter) mListViewFile.getAdapter();
            if (listAdapter == null) {
                return;
            }

            DebugLog.log("[QNAP]---" + "DownloadFolder OnItemCheckBoxClickedActionNotifyListener()");
            IconifiedText entry = (IconifiedText) listAdapter.getItem(position);

            if (mState == STATE_MULTI_SELECT) {
                if (mListPathMode == PATH_QVIDEO_UPLOAD_FROM_DOWNLOAD_FOLDER || mListPathMode == PATH_UPLOAD_FROM_SPECIFIC_LOCAL_FOLDER) {
                    if (entry.isDirectory()) {
                        entry.setSelected(false);
                        Toast.makeText(mActivity, mActivity.getString(com.zendavel.media.R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
                    } else {
                        entry.setSelected(!entry.isSelected());
                    }
                } else {
                    if (mListPathMode == PATH_CHOOSE_DOWNLOAD_SPECIFIC_LOCAL_FOLDER) {
                        if (entry.isDirectory()) {
                            entry.setSelected(!entry.isSelected());
                        } else {
                            entry.setSelected(false);
                        }
                    } else {
                        entry.setSelected(!entry.isSelected());
                    }
                }
                listAdapter.notifyDataSetChanged();
                int selectCount = 0;
                for (IconifiedText entryCheck : mDirectoryEntries) {
                    if (entryCheck.isSelected()) {
                        selectCount++;
                    }
                }
                selectCountChanged(selectCount);
            }
        }
    }

    class ContentOnItemLongClickListener implements ListView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mVibrator != null) {
                mVibrator.vibrate(mVibratorTime);
            }
            if (mActionMode == null) {
                mActionMode = mActivity.startSupportActionMode(mActionModeCallback);
            }
            // Returning false leaves the long press unconsumed, so the context menu registered on
            // the list still opens.
            return false;
        }
    }

    class OnItemPupumMenuNotifyListener implements IconifiedTextView.PupumMenuNotifyListener {

        @Override
        public void onItemClick(int position, IconifiedTextView arg1, View anchoredView) {
            IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter) mListViewFile.getAdapter();
            if (listAdapter == null) {
                return;
            }

            DebugLog.log("[QNAP]---" + "DownloadFolder OnItemCheckBoxClickedActionNotifyListener()");
            IconifiedText selectEntry = (IconifiedText) listAdapter.getItem(position);
            String selectedFileName = selectEntry.getText();
            String directoryName = currentDirectory.getAbsolutePath();
            // Kept in a field because the popup's item listener reads it after this method
            // returns.
            mPopupClickFile = FileUtils.getFile(getActivity(), directoryName, selectedFileName);
            DebugLog.log("[QNAP]---" + "OnItemPupumMenuNotifyListener onItemClick position: " + position);
            PopupMenu popup = new PopupMenu(mActivity, anchoredView);
            popup.getMenuInflater().inflate(R.menu.download_folder_popupmenu, popup.getMenu());
            // While a cast session is connected, the other-app item is hidden.
            if (mCastManager.isConnected()) {
                popup.getMenu().findItem(R.id.play_with_other_app).setVisible(false);
            }
            popup.setOnMenuItemClickListener(new OnPopupMenuItemClickListener());
            popup.show();
        }

    }

    private QCL_File mPopupClickFile;

    private class OnPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            DebugLog.log("[QNAP]---" + "OnPopupMenuItemClickListener onMenuItemClick()");
            switch (item.getItemId()) {
                case R.id.play_with_quality:
                    // Both items set mPlayMode before browseTo, and selectPlayerDialog reads it. A
                    // folder row just opens the folder.
                    mPlayMode = PLAY_QVIDEO_PLAYER;
                    browseTo(mPopupClickFile);
                    return true;
                case R.id.play_with_other_app:
                    mPlayMode = PLAY_WITH_OTHER_APP;
                    browseTo(mPopupClickFile);
                    return true;
                default:
                    return false;
            }
        }
    }

    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Captured when the task is created and used for the toasts.
         */
        AppCompatActivity activity = mActivity;
        private File errorFile;

        /**
         * Result codes. success is 0, so recursiveDelete treats any positive code from a subfolder
         * as a failure.
         */
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;

        @Override
        protected void onPreExecute() {
            Toast.makeText(activity, com.zendavel.media.R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... args) {
            Object fileOrList = args[0];
            // A List argument is deleted entry by entry and stops at the first non-zero code. Any
            // other argument is treated as a single File.
            if (fileOrList instanceof List) {
                int err = success;
                for (File f : (List<File>) fileOrList) {
                    err = recursiveDelete(f);
                    if (err != success) {
                        break;
                    }
                }
                return err;
            } else {
                return recursiveDelete((File) fileOrList);
            }
        }

        /**
         * Depth first: subfolders recurse, plain children are deleted directly, then f itself is
         * deleted. Only paths removed by the final delete, f and its subfolders, get a media-scan
         * broadcast; plain children do not. errorFile records the path that failed.
         */
        private int recursiveDelete(File f) {
            // listFiles returns null for a folder it cannot read, and then only the folder delete
            // is tried.
            if (f.isDirectory() && f.listFiles() != null) {
                for (File c : f.listFiles()) {
                    if (c.isDirectory()) {
                        int err = recursiveDelete(c);
                        if (err > 0)
                            return err;
                    } else if (!c.delete()) {
                        errorFile = c;
                        return err_deleting_child_file;
                    }
                }
            }
            if (!f.delete()) {
                errorFile = f;
                // After a failed delete, isFile tells whether a file or a folder was left behind.
                return f.isFile() ? err_deleting_file : err_deleting_folder;
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            mActivity.sendBroadcast(mediaScanIntent);
            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the task closes the multi-select mode if the delete came from it, rescans
            // and shows a toast. Each failure code shows the failed path instead.
            switch (result) {
                case success:
                    int listMode = mListPathMode;
                    if (multiDelFlag) {
                        multiDelFlag = false;
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                    refreshList();
                    Toast.makeText(activity, com.zendavel.media.R.string.deleteDone, Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_folder:
                    Toast.makeText(activity, getString(com.zendavel.media.R.string.error_deleting_folder, errorFile.getAbsolutePath()),
                            Toast.LENGTH_LONG).show();
                    break;
                case err_deleting_child_file:
                    Toast.makeText(activity, getString(com.zendavel.media.R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
                            Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_file:
                    Toast.makeText(activity, getString(com.zendavel.media.R.string.error_deleting_file, errorFile.getAbsolutePath()),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    /**
     * Rebuilds the static videoList from mMediaListFile, the copy of the last scan's files taken
     * before mGetListThread starts. It runs on mGetListThread, not the UI thread. videoList is
     * static, so all instances of this fragment share it. Each call clears it first.
     */
    private void generateLocalMediaList() {
        videoList.clear();
        DebugLog.log("[QNAP]---" + "generateCurrentPhotoItemList");
        List<IconifiedText> listFile = mMediaListFile;

        if (listFile != null) {
            DebugLog.log("[QNAP]---" + "List current file number " + listFile.size());
            for (int i = 0; i < listFile.size(); i++) {
                VideoEntry videoEntry = new VideoEntry();
                // Every field, the size too, comes from the i-th entry of the snapshot and its file.
                IconifiedText iconifiedText = listFile.get(i);
                File file = new File(iconifiedText.getPath());
                long duration = FileUtils.getLocalVideoDuration(iconifiedText.getPath());
                videoEntry.setLocalFile(true);
                videoEntry.setPlayUrl(iconifiedText.getPath());
                videoEntry.setFilename(iconifiedText.getText());
                videoEntry.setPictureTitle(iconifiedText.getText());
                videoEntry.setFileSize(file.length());
                videoEntry.setDuration(Integer.toString((int) duration));
                videoEntry.setYearMonthDay(iconifiedText.getTime());
                videoEntry.setMime(getMineType(iconifiedText.getText()));
                // 2 is the media type set for every local entry.
                videoEntry.setMediaType(2);
                int type = mp4XmpUtil.getSphericalType(iconifiedText.getPath());
                // Spherical types 1 and 2 mark a projection video; 0 and negative results do not.
                videoEntry.setProjectionType(type > 0 && type <= 2);
                videoList.add(videoEntry);
            }
        }
    }

    /**
     * Returns the first entry whose filename equals the file's name and makes it
     * mCurrentVideoEntry. With no match it returns -1 and leaves mCurrentVideoEntry unchanged.
     */
    private int findCurrentPickedItem(File selectedFile) {
        int selectedIndex = -1;
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getFilename().equals(selectedFile.getName())) {
                    DebugLog.log("------------picked-----------item: " + i);
                    selectedIndex = i;
                    mCurrentVideoEntry = videoList.get(selectedIndex);
                    break;
                }
            }
        }
        return selectedIndex;
    }

    private String getMineType(final String fileName) {
        if (mMimeTypes != null) {
            return mMimeTypes.getMimeType(fileName);
        }
        return "video/*";
    }
}
