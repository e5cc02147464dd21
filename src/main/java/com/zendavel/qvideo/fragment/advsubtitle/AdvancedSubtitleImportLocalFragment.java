/*
 * Lets the user browse either the download folder or the device's storage volumes and pick one
 * subtitle file. The import button hands the picked file to the parent fragment as a one-item
 * SubtitleInfoItem list plus a SubtitleEntry. Navigation keeps a display path in mCurrentPath of
 * the form "/<root name>/...", which getRealCurrentPath maps to a real directory. refreshList
 * either builds the storage-volume list in place or starts a DirectoryScanner, whose result comes
 * back through currentHandler to showDirectoryContents; setPath shows the path as breadcrumbs,
 * pathEvent and keyDownEvent shorten it, and changePickMode swaps single and multi selection.
 * init(ViewGroup) must run before onStart, because the private init() and the list helpers read
 * mActivity and mRootView.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.PermissionCallback;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talraren.filemanager.DirectoryContents;
import org.talraren.filemanager.DirectoryScanner;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.IconifiedTextListAdapter;
import org.talraren.filemanager.IconifiedTextView;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class AdvancedSubtitleImportLocalFragment extends QBU_BaseFragment {

    /**
     * Argument key under which newInstance stores the browsing mode; the private init() reads it
     * back and falls back to the SD card mode when it is absent.
     */
    public static final String PARAM_MODE = "MODE";

    /**
     * Browse from the single folder returned by SystemConfig.getDownloadPath, shown under the
     * localFolder label.
     */
    public static final int MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER = 0x0;
    /**
     * Browse from the storage volumes reported by QCL_StorageHelper; the display root then lists
     * one folder per existing volume.
     */
    public static final int MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER = 0x1;

    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    private Handler currentHandler = null;
    private MimeTypes mMimeTypes = null;
    /**
     * Current mode, set from the arguments on each onStart; it chooses how roots are gathered and
     * how display paths map to real ones.
     */
    private int mMode = MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER;
    /**
     * Real root directories for the current mode: one entry in download mode, one per storage path
     * in SD card mode. It is rebuilt on every refreshList, so volumes added or removed are seen on
     * the next refresh.
     */
    private List<String> mRootFoldersList = new ArrayList<String>();
    /**
     * Display label used as the first segment of every display path; it comes from a string
     * resource, so it is not a real directory name.
     */
    private String mRootPathName = null;
    /**
     * Display path such as "/<root name>/a/b", never a real file system path; null or empty means
     * the root, and setPath resets it to "/<root name>".
     */
    private String mCurrentPath = null;
    /**
     * Scanner currently listing a directory, or null when none is running; setting its cancel flag
     * is how an older scan is abandoned before a new one starts.
     */
    private DirectoryScanner mDirectoryScanner = null;
    /**
     * Merged rows shown by the list: storage entries first, then folders, then files. It is
     * cleared at the start of every refresh.
     */
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
    List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
    List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();
    private boolean mNoMedia = false;
    private boolean mWritableOnly = false;
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private ActionMode mActionMode = null;
    /**
     * Number of selected files in multi-pick mode; it drives the ActionMode title and whether the
     * upload action is visible.
     */
    private int mSelectCount = 0;
    private Thread multiUploadInitialThread = null;
    private Dialog loadingProgressDialog = null;
    private String mUploadTargetPath = "";
    /**
     * File picked in single-pick mode; the import button does nothing while it is null, and cancel
     * clears it.
     */
    private File mSelectedFile = null;
    /**
     * Row view last highlighted by a file click; keeping it lets the previous highlight be
     * cleared, so only one row shows as selected.
     */
    private View mPreviousClickSubtitleItem;
    private ArrayList<SubtitleInfoItem> mLocalImportSubtitleList;

    /**
     * Mirrors the ListView choice mode and decides whether a row click opens or picks an item, or
     * toggles its check state. It is only updated when the ListView exists.
     */
    private int mChoiceMode = ListView.CHOICE_MODE_NONE;

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    /**
     * Click listener installed on the adapter rows; it routes by mChoiceMode to the same handling
     * that the ListView item listeners use.
     */
    View.OnClickListener itemOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                itemOnClickProcess(v);
            } else {
                updateItemCheckedStatus(v);
            }
        }
    };

    /**
     * Breadcrumb click handler that rebuilds a shorter display path from the clicked segment.
     * index becomes 1 to 3 for the first three views; the fourth view, or an unknown id, gives 4
     * or 5 and is ignored. Example: "/R/a/b" splits into ["", "R", "a", "b"] (depth 3);
     * CurrentPath gives "/R" and CurrentPath2 gives "/R/a", while CurrentPath3 is the current
     * folder and returns.
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Leaving multi-pick first closes the ActionMode and restores single-pick listeners
            // before the list is reloaded.
            if (currentPickMode != PickMode.MODE_SINGLE_PICK) {
                changePickMode(PickMode.MODE_SINGLE_PICK);
            }

            // Treat a missing path as the root, so split always sees at least the root segment.
            if ((mCurrentPath == null) || (mCurrentPath.length() <= 0)) {
                mCurrentPath = "/" + mRootPathName;
            }

            String tempCurrentPath = "";
            // The leading "/" makes folders[0] empty, so folders.length - 1 is the number of path
            // segments.
            String[] folders = mCurrentPath.split("/");
            int[] idArray = {R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};
            int index = 0;
            for (; index < 4; index++) {
                if (id == idArray[index]) {
                    break;
                }
            }
            index++;
            if (index < 4) {
                int showFoldersCount = 4;
                // Up to four segments are shown from the root, so the breadcrumb index maps
                // directly to a segment count; a click on the current or a hidden segment changes
                // nothing.
                if (showFoldersCount >= folders.length - 1) {
                    if (index != folders.length - 1) {
                        if (index < folders.length - 1) {
                            for (int j = 0; j < index; j++) {
                                tempCurrentPath += "/" + folders[j + 1];
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // Deeper paths show only their last four segments, so the clicked view is
                    // offset by depth - 4. Example: "/R/a/b/c/d" has depth 5 and shows a, b, c, d;
                    // clicking the first view keeps 5 - 4 + 1 = 2 segments, giving "/R/a".
                    for (int j = 0; j < folders.length - 5 + index; j++) {
                        tempCurrentPath += "/" + folders[j + 1];
                    }
                }
                mCurrentPath = tempCurrentPath;
                refreshList();
            }
        }
    };

    /**
     * Item listener for single-pick mode: a folder row is entered by appending its name to the
     * display path and reloading, and a file row becomes mSelectedFile and is highlighted.
     */
    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
            if (fileList != null) {
                IconifiedText it = (IconifiedText) fileList.getItem(position);
                String itemCurrentPath = getRealCurrentPath();
                // A null real path means the SD card root; the volume rows built in refreshList
                // carry the volume's parent directory as their last constructor argument, and that
                // is used as the parent here.
                if (itemCurrentPath == null) {
                    itemCurrentPath = it.getAbsolutePath();
                }
                QCL_File file = new QCL_File(mActivity, itemCurrentPath, it.getText());
                if (file.isDirectory()) {
                    mCurrentPath = mCurrentPath + "/" + it.getText();
                    refreshList();
                } else {
                    mSelectedFile = file;
                    // Only the view changes highlight; clicking the same row again keeps it
                    // selected rather than toggling it.
                    if (mPreviousClickSubtitleItem == null) {
                        mPreviousClickSubtitleItem = v;
                        mPreviousClickSubtitleItem.setSelected(true);
                    } else {
                        if (mPreviousClickSubtitleItem != v) {
                            mPreviousClickSubtitleItem.setSelected(false);
                            v.setSelected(true);
                            mPreviousClickSubtitleItem = v;
                        }
                    }
                }
            }
        }
    };

    /**
     * Item listener for multi-pick mode: a file row toggles its selected flag and adjusts the
     * count by one, while a folder row shows a toast and is unchecked again, so folders never
     * count.
     */
    private AdapterView.OnItemClickListener updateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
            if (fileList == null) {
                return;
            }
            IconifiedText it = (IconifiedText) fileList.getItem(position);
            String itemCurrentPath = getRealCurrentPath();
            if (itemCurrentPath == null) {
                itemCurrentPath = it.getAbsolutePath();
            }
            QCL_File file = new QCL_File(mActivity, itemCurrentPath, it.getText());
            if (!file.isDirectory()) {
                it.setSelected(!it.isSelected());
                mSelectCount += !it.isSelected() ? -1 : 1;
                selectCountChanged(mSelectCount);
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
                setListItemChecked(position, false);
            }
            notifyListDataSetChanged();
        }
    };
    /**
     * Contextual action bar used while multi-picking. Its title shows the selection count and its
     * upload item appears only with at least one selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_upload_files_list_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int[] groupMenuResId = {R.id.action_upload};
            MenuItem item = menu.findItem(groupMenuResId[0]);
            if (item != null) {
                // Re-evaluated each time selectCountChanged invalidates the mode, so the upload
                // item appears and disappears with the count.
                item.setVisible(mSelectCount > 0 ? true : false);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // Select-all works as a toggle: if any file is unselected, every file is selected;
            // otherwise every file is cleared. Folders are skipped in both passes. Example: 3
            // files with 2 selected gives 3 selected and a count of 3; pressing it again gives a
            // count of 0.
            if (itemId == R.id.action_select_all) {
                IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
                int numOfListItems = (fileList == null) ? 0 : fileList.getCount();
                boolean select = false;
                for (int i = 0; i < numOfListItems; i++) {
                    IconifiedText it = (IconifiedText) fileList.getItem(i);
                    if (!it.isDirectory() && !it.isSelected()) {
                        select = true;
                        break;
                    }
                }
                int count = 0;
                for (int i = 0; i < numOfListItems; i++) {
                    IconifiedText item1 = (IconifiedText) fileList.getItem(i);
                    if (item1.isDirectory()) {
                        continue;
                    }
                    item1.setSelected(select);
                    setListItemChecked(i, select);
                    if (select) {
                        count++;
                    }
                }
                selectCountChanged(count);
                notifyListDataSetChanged();
                return true;
            }
            // The upload item is reported as handled; any other item is left to the caller.
            return itemId == R.id.action_upload;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only the mode this fragment started is handled. Ending it clears all row selections
            // and check states, then drops back to single-pick listeners.
            if (mActionMode == mode) {
                mActionMode = null;
                IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
                int numOfListItems = (fileList == null) ? 0 : fileList.getCount();
                for (int i = 0; i < numOfListItems; i++) {
                    IconifiedText it = (IconifiedText) fileList.getItem(i);
                    it.setSelected(false);
                    setListItemChecked(i, false);
                }

                if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                    changePickMode(PickMode.MODE_SINGLE_PICK);
                }
            }
        }
    };

    /**
     * Creates the fragment with the browsing mode stored in its arguments, so the mode survives
     * re-creation and is read again on every onStart.
     */
    public static AdvancedSubtitleImportLocalFragment newInstance(int mode) {

        AdvancedSubtitleImportLocalFragment fragment = new AdvancedSubtitleImportLocalFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_MODE, mode);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.import_subtitle_list;
    }

    /**
     * Base-class setup hook: sets the parent dialog title and keeps the activity and root view
     * that the rest of the class uses. It assumes the parent fragment is an
     * AdvancedSubtitleParentFragment, otherwise the casts throw.
     */
    @Override
    protected boolean init(ViewGroup containerForFragment) {

        ((AdvancedSubtitleParentFragment) getParentFragment()).setDialogTitle(getResources().getString(R.string.subtitle_name_local_import_title));

        mServer = (QCL_Server) getActivity().getIntent().getParcelableExtra("server");
        mActivity = getActivity();
        mRootView = containerForFragment;
        // Import sends the single picked file to the parent; display name and path name are both
        // the bare file name, and the file path is the full path.
        mRootView.findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedFile != null) {
                    mLocalImportSubtitleList = new ArrayList<>();
                    SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                    subtitleInfoItem.setSubtitleDisplayName(mSelectedFile.getName());
                    subtitleInfoItem.setSubtitlePathName(mSelectedFile.getName());
                    subtitleInfoItem.setSubtitleFilePath(mSelectedFile.getPath());
                    mLocalImportSubtitleList.add(subtitleInfoItem);
                    SubtitleEntry subtitleEntry = new SubtitleEntry();
                    subtitleEntry.setSubtitleOption(3);
                    subtitleEntry.setSubtitleName(mSelectedFile.getName());
                    ((AdvancedSubtitleParentFragment) getParentFragment()).onSelectedSubtitle(mLocalImportSubtitleList, subtitleEntry, "", AdvancedSubtitleImportLocalFragment.this);
                }
            }
        });

        // Cancel forgets the picked file and asks the parent to pop this child fragment.
        mRootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedFile = null;
                ((AdvancedSubtitleParentFragment) getParentFragment()).popChildFragmentBackStack();
            }
        });
        return true;
    }

    /**
     * Runs the private init() and reloads on every start. Before Android 13 the list is loaded
     * only after storage permission is granted; if the activity is not a QBU_Toolbar, the
     * permission callback is never called and the list stays empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        init();
        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
            refreshList();
        } else {
            checkStoragePermission(hasPermission -> {
                if (hasPermission) {
                    refreshList();
                }
            });
        }
    }

    /**
     * Ends any open ActionMode so the contextual bar does not remain on the activity after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.log("onDestroy");
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Back-key handling, checked in order: close an open ActionMode, cancel a running scan, leave
     * multi-pick, then go up one folder. It returns false at the root so the caller can handle
     * back itself. Example: "/R/a/b" becomes "/R/a".
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mActionMode != null) {
                mActionMode.finish();
                return true;
            }

            if (mDirectoryScanner != null) {
                mDirectoryScanner.cancel = true;
                mDirectoryScanner = null;
            }

            if (currentPickMode != PickMode.MODE_SINGLE_PICK) {
                changePickMode(PickMode.MODE_SINGLE_PICK);
            }

            if ((mCurrentPath != null) && (mCurrentPath.length() > 0)) {
                if (!mCurrentPath.equals("/" + mRootPathName)) {
                    mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
                    refreshList();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Per-start setup: creates the handler that receives scanner messages, reads the mode, loads
     * MIME types, gathers the root folders, sets the root label and wires the breadcrumb views. It
     * needs mActivity and mRootView, which init(ViewGroup) assigns.
     */
    private void init() {
        // Created while onStart runs on the main thread, so scanner results are handled on that
        // thread, where views may be changed.
        currentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AdvancedSubtitleImportLocalFragment.this.handleMessage(msg);
            }
        };

        Bundle args = getArguments();
        if (args != null) {
            mMode = args.getInt(PARAM_MODE, MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER);
        }

        // Must run before refreshList, because the scanner is given mMimeTypes.
        getMimeTypes();
        resetRootFoldersList();


        switch (mMode) {
            case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootPathName = mActivity.getString(R.string.localFolder);
                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                mRootPathName = mActivity.getString(R.string.str_sd_card);
                break;
            default:
                break;
        }

        int[] idArray = {R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};
        for (int i = 0; i < 4; i++) {
            View textViewPath = mRootView.findViewById(idArray[i]);
            if (textViewPath != null) {
                textViewPath.setOnClickListener(pathEvent);
            }
        }

        changePickMode(PickMode.MODE_SINGLE_PICK);
    }

    /**
     * Parses the mimetypes XML resource into mMimeTypes; a parse or read failure is rethrown as a
     * RuntimeException, so onStart fails rather than continuing without types.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = this.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }


    /**
     * Clears the current listing and loads the directory for mCurrentPath. The SD card root is
     * built here at once from the existing storage volumes; any other folder is listed by a
     * background DirectoryScanner, which reports back through currentHandler. Exceptions are only
     * logged, leaving the list empty.
     */
    private void refreshList() {
        try {

            DebugLog.log("++++++");

            // Cancelling the previous scan keeps a late result from an earlier folder from
            // replacing the new listing.
            if (mDirectoryScanner != null)
                mDirectoryScanner.cancel = true;

            DebugLog.log("directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
            directoryEntries.clear();
            mListDir.clear();
            mListFile.clear();
            mListSdCard.clear();

            mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
            // Detaching the adapters right away keeps stale rows from showing while a scan runs.
            setListAdapter(null);
            setGridAdapter(null);

            QCL_File file = null;
            // Roots are re-read before resolving the path, since getRealCurrentPath returns null
            // when the list is empty.
            resetRootFoldersList();
            String itemCurrentPath = getRealCurrentPath();

            // At the SD card root, list the available storage volumes as folders
            if ((itemCurrentPath == null) && (mMode == MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER)) {

                Drawable drawableDir = this.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
                ArrayList<IconifiedText> sdCardList = new ArrayList<IconifiedText>();
                List<IconifiedText> dirList = new ArrayList<IconifiedText>();
                ArrayList<IconifiedText> fileList = new ArrayList<IconifiedText>();

                QCL_StorageHelper.determineStorageOptions(mActivity);
                for (int j = 0; j < QCL_StorageHelper.getPaths().length; j++) {
                    QCL_File temp = new QCL_File(mActivity, QCL_StorageHelper.getPaths()[j]);
                    if (temp.exists()) {
                        String path = temp.getAbsolutePath();
                        // The row's last argument is the folder that contains the volume, so a
                        // later click can rebuild the volume path from this parent and the row
                        // text.
                        dirList.add(new IconifiedText(temp.getName(), "", drawableDir, new Date(temp.lastModified()), temp.isDirectory(), path.substring(0, path.lastIndexOf("/"))));
                    }
                }
                DirectoryContents directoryContents = new DirectoryContents();
                directoryContents.listSdCard = sdCardList;
                directoryContents.listDir = dirList;
                directoryContents.listFile = fileList;
                showDirectoryContents(directoryContents);
                return;
            }

            // file stays null when no real path could be resolved.
            if (itemCurrentPath != null) {
                file = new QCL_File(mActivity, itemCurrentPath);
            }

            DebugLog.log("mDirectoryScanner = new DirectoryScanner()");
            DebugLog.log("currentDirectory: " + file);
            DebugLog.log("mSdCardPath: ");
            DebugLog.log("directoriesOnly: " + false);
            DebugLog.log("mWritableOnly: " + mWritableOnly);

            mDirectoryScanner = new DirectoryScanner(
                    file,
                    mActivity,
                    currentHandler,
                    mMimeTypes,
                    "",
                    mWritableOnly,
                    false,
                    true
            );

            DebugLog.log("mDirectoryScanner.start()");

            mDirectoryScanner.start();

            DebugLog.log("------");

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    // 500: directory contents ready, 502: an icon has been updated
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 500: {
                DirectoryContents dirs = (DirectoryContents) msg.obj;
                showDirectoryContents(dirs);
            }
            break;
            case 502: {
                if (msg.obj != null) {
                    notifyIconChanged();
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Appends every element of l2 to l1 in order; l2 must not be null.
     */
    private void addAllElements(List<IconifiedText> l1, List<IconifiedText> l2) {
        int size = l2.size();
        for (int i = 0; i < size; i++) {
            l1.add(l2.get(i));
        }
    }

    /**
     * Shows a finished listing: storage entries, then folders, then files, all merged into
     * directoryEntries. It refreshes the breadcrumbs and swaps between the list and the "no files"
     * notice. If any of the three lists is null, the exception is only logged and nothing new is
     * shown.
     */
    private void showDirectoryContents(DirectoryContents directoryContents) {
        try {
            // The scan that produced these contents is done, so no later refresh or back press
            // needs to cancel it.
            mDirectoryScanner = null;
            if (directoryContents.listDir != null) {
                DebugLog.log("contents.listDir.size(): " + directoryContents.listDir.size());
            }
            mListSdCard = directoryContents.listSdCard;
            mListDir = directoryContents.listDir;
            mListFile = directoryContents.listFile;
            mNoMedia = directoryContents.noMedia;

            directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size() + mListFile.size());
            addAllElements(directoryEntries, mListSdCard);
            addAllElements(directoryEntries, mListDir);
            addAllElements(directoryEntries, mListFile);

            // The menu is rebuilt because it may depend on the new folder.
            mActivity.invalidateOptionsMenu();
            setPath();

            mRootView.findViewById(R.id.MediaCenterListLayout).setVisibility((directoryEntries.size() > 0) ? View.VISIBLE : View.GONE);
            mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility((directoryEntries.size() > 0) ? View.GONE : View.VISIBLE);

            if (directoryEntries.size() > 0) {
                String infoText = "";

                if (mListDir.size() > 0) {
                    infoText += mListDir.size() + " " + getString((mListDir.size() > 1) ? R.string.folders : R.string.folder);
                }

                if (mListFile.size() > 0) {
                    infoText += ((infoText.length() > 0) ? ", " : "") + mListFile.size() + " " + getString((mListFile.size() > 1 ? R.string.files : R.string.file));
                }

                // A fresh adapter is built for each listing; the row click listener is attached so
                // taps route through itemOnClickEvent.
                IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this.mActivity);
                itla.enableSubtitleView(true);
                itla.setListItems(directoryEntries, hasListTextFilter());
                itla.setOnClickListener(itemOnClickEvent);
                setListAdapter(itla);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }


    private void notifyIconChanged() {
        notifyListDataSetChanged();
    }

    /**
     * Switches the ListView between plain and multiple choice, swapping its item listener and the
     * adapter's checkbox and folder-select flags to match. Any other mode is ignored, and nothing
     * changes, not even mChoiceMode, when the ListView is missing.
     */
    private void setListChoiceMode(int mode) {
        ListView lv = getListView();
        if (lv == null) {
            return;
        }
        mChoiceMode = mode;
        IconifiedTextListAdapter itla = (IconifiedTextListAdapter) lv.getAdapter();

        switch (mode) {
            case ListView.CHOICE_MODE_NONE:
                lv.setChoiceMode(mode);
                // Resetting the same adapter makes the ListView rebuild its rows, so checkbox
                // state from multi-pick is removed.
                lv.setAdapter(lv.getAdapter());
                lv.setLongClickable(true);
                lv.setOnItemClickListener(singleEvent);
                if (itla != null) {
                    itla.enableCheckBox(false);
                    itla.enableFolderSelect(true);
                    itla.setOnClickListener(itemOnClickEvent);
                }
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                lv.setChoiceMode(mode);
                lv.setLongClickable(false);
                lv.setOnItemClickListener(updateItemCheckedStatusEvent);
                if (itla != null) {
                    itla.enableCheckBox(true);
                    itla.enableFolderSelect(false);
                    itla.setOnClickListener(itemOnClickEvent);
                }
                break;
            default:
                return;
        }

        notifyListDataSetChanged();
    }

    /**
     * The list helpers below look up views through mRootView each time and do nothing, or return
     * null or false, when a view is not present.
     */
    private ListView getListView() {
        return (ListView) mRootView.findViewById(R.id.MediaCenterListView);
    }

    private ListAdapter getListAdapter() {
        ListView lv = getListView();
        return (lv != null) ? lv.getAdapter() : null;
    }

    private void setListAdapter(ListAdapter listAdapter) {
        ListView lv = getListView();
        if (lv != null) {
            lv.setAdapter(listAdapter);
        }
    }

    private void setListItemChecked(int position, boolean select) {
        ListView lv = getListView();
        if (lv != null) {
            lv.setItemChecked(position, select);
        }
    }

    private void notifyListDataSetChanged() {
        if (getListAdapter() != null) {
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    private boolean hasListTextFilter() {
        ListView lv = getListView();
        return (lv != null) ? lv.hasTextFilter() : false;
    }

    /**
     * refreshList clears the grid together with the list so that only the list ever shows a
     * listing.
     */
    private void setGridAdapter(ListAdapter listAdapter) {
        GridView gv = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
        if (gv != null) {
            gv.setAdapter(listAdapter);
        }
    }

    /**
     * Rebuilds the real root folders for the current mode. The SD card mode asks QCL_StorageHelper
     * to detect storage again, so every refresh sees the current volumes.
     */
    private void resetRootFoldersList() {
        mRootFoldersList.clear();
        switch (mMode) {
            case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:
                mRootFoldersList.add(SystemConfig.getDownloadPath(mActivity));
                break;
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                QCL_StorageHelper.determineStorageOptions(mActivity);
                if (QCL_StorageHelper.getPaths() != null) {
                    for (int j = 0; j < QCL_StorageHelper.getPaths().length; j++) {
                        mRootFoldersList.add(QCL_StorageHelper.getPaths()[j]);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Maps the displayed path ("/<root name>/...") to the real file system path
    private String getRealCurrentPath() {
        // With no roots, every display path resolves to null.
        if (mRootFoldersList.size() <= 0) {
            return null;
        }

        switch (mMode) {
            case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:
                if ((mCurrentPath != null) && (mCurrentPath.length() > 0)) {
                    // Swaps the root label for the download folder. Example: with root
                    // "/x/Download" and display path "/R/sub", the result is "/x/Download/sub".
                    return mRootFoldersList.get(0) + mCurrentPath.substring(("/" + mRootPathName).length());
                } else {
                    return mRootFoldersList.get(0);
                }
            case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
                if ((mCurrentPath != null) && (mCurrentPath.length() > 0)) {
                    // The bare root has no real directory; returning null makes refreshList list
                    // the volumes instead.
                    if (mCurrentPath.equals("/" + mRootPathName)) {
                        return null;
                    }
                    QCL_StorageHelper.determineStorageOptions(mActivity);
                    for (int j = 0; j < QCL_StorageHelper.getPaths().length; j++) {
                        String originalRootPath = QCL_StorageHelper.getPaths()[j];
                        // A volume is shown under the root label by its last path segment.
                        // Example: volume "/storage/V" gives "/R/V", so "/R/V/sub" maps to
                        // "/storage/V/sub".
                        String tempRootPath = "/" + mRootPathName + originalRootPath.substring(originalRootPath.lastIndexOf("/"));
                        if (mCurrentPath.equals(tempRootPath) || mCurrentPath.startsWith(tempRootPath + "/")) {
                            return mCurrentPath.replace(tempRootPath, originalRootPath);
                        }
                    }
                    // A path under a volume that no longer exists is dropped, so the next setPath
                    // falls back to the root.
                    mCurrentPath = null;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Shows the display path in the four breadcrumb views: all segments when there are at most
     * four, otherwise only the last four. Unused views become invisible. The path is first reset
     * to "/<root name>" when it is empty.
     */
    private void setPath() {
        int[] idArray = {R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};
        String tempCurrentPath = mCurrentPath;
        if ((tempCurrentPath == null) || (tempCurrentPath.length() <= 0)) {
            mCurrentPath = "/" + mRootPathName;
            tempCurrentPath = mCurrentPath;
        }
        DebugLog.log("tempCurrentPath = " + tempCurrentPath);
        String[] folders = tempCurrentPath.split("/");
        for (int i = 1; i <= 4; i++) {
            TextView textView = (TextView) mRootView.findViewById(idArray[i - 1]);
            if ((folders.length > 1) && (i < folders.length)) {
                textView.setVisibility(View.VISIBLE);
                // Only views before the last two shown segments can take focus. Example: "/R/a/b"
                // has length 4, so only CurrentPath (i = 1) is focusable.
                if (i < folders.length - 2) {
                    textView.setFocusable(true);
                } else {
                    textView.setFocusable(false);
                }
                if (4 >= folders.length - 1) {
                    textView.setText(folders[i]);
                } else {
                    // For depth above four, this picks folders[length - 5 + i], the last four
                    // segments. Example: "/R/a/b/c/d" (length 6) shows a, b, c, d.
                    textView.setText(folders[folders.length - 4 + i - 1]);
                }
            } else {
                textView.setVisibility(View.INVISIBLE);
                textView.setFocusable(false);
            }
        }
    }

    /**
     * Switches between single and multi pick and records the new mode last. Single pick ends any
     * ActionMode, which runs onDestroyActionMode and clears selections. Multi pick resets the
     * count and starts the contextual bar, which requires an AppCompatActivity.
     */
    private void changePickMode(PickMode nextPickMode) {
        switch (nextPickMode) {
            case MODE_SINGLE_PICK: {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                setListChoiceMode(ListView.CHOICE_MODE_NONE);
            }
            break;
            case MODE_MULTI_PICK: {
                mSelectCount = 0;
                mActionMode = ((AppCompatActivity) mActivity).startSupportActionMode(mActionModeCallback);
                setListChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            break;
            default:
                return;
        }
        currentPickMode = nextPickMode;
    }

    /**
     * Row click handling for single-pick mode; it matches singleEvent, but reads the position from
     * the row view instead of from the ListView.
     */
    private void itemOnClickProcess(View v) {
        IconifiedTextView item = (IconifiedTextView) v;
        // Get the position of the item that was clicked.
        int itemNumber = item.getPosition();
        IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
        if (fileList != null) {
            IconifiedText it = (IconifiedText) fileList.getItem(itemNumber);
            String currentRealPath = getRealCurrentPath();
            if (currentRealPath == null) {
                currentRealPath = it.getAbsolutePath();
            }

            QCL_File file = new QCL_File(mActivity, currentRealPath, it.getText());
            if (file.isDirectory()) {
                mCurrentPath = mCurrentPath + "/" + it.getText();
                refreshList();
            } else {
                mSelectedFile = file;
                if (mPreviousClickSubtitleItem == null) {
                    mPreviousClickSubtitleItem = v;
                    mPreviousClickSubtitleItem.setSelected(true);
                } else {
                    if (mPreviousClickSubtitleItem != v) {
                        mPreviousClickSubtitleItem.setSelected(false);
                        v.setSelected(true);
                        mPreviousClickSubtitleItem = v;
                    }
                }
            }
        }
    }

    /**
     * Row click handling for multi-pick mode; it matches updateItemCheckedStatusEvent, but reads
     * the position from the row view.
     */
    private void updateItemCheckedStatus(View v) {
        IconifiedTextView item = (IconifiedTextView) v;
        // Get the position of the item that was clicked.
        int position = item.getPosition();
        IconifiedTextListAdapter fileList = (IconifiedTextListAdapter) getListAdapter();
        if (fileList == null) {
            return;
        }
        IconifiedText it = (IconifiedText) fileList.getItem(position);
        String currentRealPath = getRealCurrentPath();
        if (currentRealPath == null) {
            currentRealPath = it.getAbsolutePath();
        }

        QCL_File file = new QCL_File(this.mActivity, currentRealPath, it.getText());
        if (!file.isDirectory()) {
            it.setSelected(!it.isSelected());
            mSelectCount += !it.isSelected() ? -1 : 1;
            selectCountChanged(mSelectCount);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
            setListItemChecked(position, false);
        }

        notifyListDataSetChanged();
    }

    /**
     * Stores the count and updates the ActionMode title, which stays empty at zero. Invalidating
     * the mode re-runs onPrepareActionMode to show or hide upload. Without an active mode the call
     * does nothing, not even storing the count.
     */
    private void selectCountChanged(int newCount) {
        if (mActionMode == null) {
            return;
        }
        mSelectCount = newCount;
        mActionMode.setTitle(newCount <= 0 ? null : String.valueOf(newCount));
        mActionMode.invalidate();
    }

    /**
     * Same check with an empty rationale message.
     */
    public void checkStoragePermission(PermissionCallback callback) {
        checkStoragePermission(callback, "");
    }

    /**
     * Installs a new QBU_DynamicPermission on the activity and starts a check with request code
     * 200. Grant reports true to the callback; denial reports false and shows a toast. Nothing
     * happens unless the activity is a QBU_Toolbar.
     */
    public void checkStoragePermission(PermissionCallback callback, String message) {
        if ((mActivity != null) && (mActivity instanceof QBU_Toolbar)) {
            int REQUEST_PERMISSION_CODE = 200;

            ((QBU_Toolbar) mActivity).setQbuDynamicPermission(new QBU_DynamicPermission(mActivity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if (callback != null) {
                        callback.checkPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermissionRationaleList) {
                    if (callback != null) {
                        callback.checkPermissionStatus(false);
                    }

                    Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }
            }));
            ((QBU_Toolbar) mActivity).getQbuDynamicPermission().checkPermission(REQUEST_PERMISSION_CODE, message, null, null);
        }
    }
}
