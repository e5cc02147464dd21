/*
 * Shows a grid of share folders that the user can tick, then passes the ticked folders to a
 * subclass through setMMCContent. A subclass supplies the folders by filling shareFolderList from
 * getShareFolderList(), and mUpdateListHandler rebuilds the grid from that list. The selection
 * lives in mSelectFileMap, keyed by folder path. Ticking "homes" also ticks "home" and "Qsync" as
 * implied entries that are shown dimmed, and ticking "home" does the same for "Qsync". The
 * action-mode menu or, in STYLE_2, a bottom button runs processSet. Its outcome is reported
 * through mclosePageHandler, which either finishes the activity with RESULT_OK or shows an error
 * dialog.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply icons, the style, folder loading, the create-folder page, saving of the chosen
 * folders and cancel handling. This class owns the grid, the selection map, the action mode and
 * the progress dialogs.
 */
public abstract class QBU_ListFolderFragment extends QBU_BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Result code that onActivityResult pairs with REQUEST_CREATE_SHARE_FOLDER; only that pair
     * triggers a reload of the folder list.
     */
    public static final int RESULT_CREATE_SHARE_FOLDER_OK = 1808;
    /**
     * Evaluates to 1280.
     */
    public static final int REQUEST_SET_MMC_FOLDER = (5 << 8);
    /**
     * Evaluates to 1792. This is the request code onActivityResult checks after the
     * create-share-folder page returns.
     */
    public static final int REQUEST_CREATE_SHARE_FOLDER = (7 << 8);
    /**
     * These three names are compared case-insensitively to drive the cascading selection in
     * onItemSelect and updateSelectMap.
     */
    private final static String FOLDER_HOMES = "homes";
    private final static String FOLDER_HOME = "home";
    private final static String FOLDER_QSYNC = "Qsync";
    /**
     * Chooses the layout, the default folder icon, a floating add button or a bottom Set button,
     * and which action items show. A null style follows the STYLE_1 paths everywhere in this
     * class.
     */
    public enum ShareFolderStyle {
        STYLE_1,
        STYLE_2;

        private ShareFolderStyle() { }
    }
    private View mRootView = null;
    private Activity mActivity = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private QBU_HeaderGridListViewCustom mGridListView;
    private FloatingActionButton mBtnAddFolder;
    private Button mBtnSet;
    private LinearLayout listViewLayout = null;
    /**
     * View-type ids returned by registerViewModeLayoutMapping in init; they are only valid after
     * init has run.
     */
    private int fileItemViewType = 0;
    private int folderItemViewType = 0;
    /**
     * Cached count of map entries, implied ones included; onPrepareActionMode recomputes it from
     * the map.
     */
    private int mSelectCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Maps a path to a separate ShareFolder copy, so changing isCheckButNoEnable here never
     * touches the objects in shareFolderList. An entry with that flag set was added by the
     * homes/home cascade, not ticked by the user.
     */
    public ConcurrentHashMap<String, ShareFolder> mSelectFileMap = new ConcurrentHashMap<>();
    /**
     * Used when rounded UI is not supported; mColorProgressDialog is used when it is. Only one of
     * the two is in play on a given device.
     */
    private Dialog mProgressDialog;
    private Dialog mColorProgressDialog = null;

    /**
     * Filled by the subclass. The handlers read it, and QBU_ShareFolderData is given it after each
     * reload.
     */
    protected List<ShareFolder> shareFolderList = new ArrayList<ShareFolder>();

/**
 * Config for items the user can toggle. It differs from folderItemNoCheckConfig only in its second
 * flag.
 */
private QBU_DisplayConfig folderItemConfig = new QBU_DisplayConfig(false, true);
    private int folderGroupId;
    /**
     * Config used when onItemSelect redraws implied entries.
     */
    private QBU_DisplayConfig folderItemNoCheckConfig = new QBU_DisplayConfig(false, false);
    private int fileGroupId;

    /**
     * The colourful dialog is created inside QBU_DialogManagerV2, so this callback captures the
     * instance for dismissProgressDlg to close later.
     */
    private QBU_DialogBuilderBase.OnDialogInstCallback mColorProgressCallback = new QBU_DialogBuilderBase.OnDialogInstCallback() {
        @Override
        public void onShowDialog(Dialog dlg) {
            mColorProgressDialog = dlg;
        }
    };
    /**
     * Plain data item identified by path. isCheckButNoEnable marks a folder that is selected only
     * because a parent name was ticked.
     */
    public static class ShareFolder {
        public boolean isCheckButNoEnable = false;
        public String name;
        public String path;

        public ShareFolder(String name, String path) {
            this.name = name;
            this.path = path;
        }
        public ShareFolder(String name, String path, boolean isCheckButNoEnable) {
            this.name = name;
            this.path = path;
            this.isCheckButNoEnable = isCheckButNoEnable;
        }
    }

    /**
     * mFolderDrawable and mStyle are static and shared by every holder. init sets them before any
     * item is added, so holders built later pick up the current values.
     */
    public static class BaseGraphViewHolder extends QBU_GraphViewHolder {
        protected static Drawable mFolderDrawable;
        protected static QBU_ListFolderFragment.ShareFolderStyle mStyle;

        /**
         * Icon priority: the subclass drawable if set, otherwise the STYLE_2 folder icon,
         * otherwise the default folder icon.
         */
        public BaseGraphViewHolder(View rootView) {
            super(rootView);
            if (mFolderDrawable != null) {
                mItemGraph.setImageDrawable(mFolderDrawable);
            } else {
                if (mStyle != null && mStyle == ShareFolderStyle.STYLE_2)  {
                    mItemGraph.setImageDrawable(rootView.getResources().getDrawable( R.drawable.qbu_ic_filetype_folder2));
                } else {
                    mItemGraph.setImageDrawable(rootView.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder));
                }
            }
        }

        @Override
        public void extraDataBind(Object data) {
            if (data != null) {
                try {
                    ShareFolder folderTmp = (ShareFolder) data;
                    mCheckIcon.setVisibility(View.VISIBLE);
                    if (folderTmp != null) {
                        if (folderTmp.isCheckButNoEnable)
                            mCheckIcon.setAlpha(0.3f);
                        else
                            mCheckIcon.setAlpha(1f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Static, so it affects holders of every fragment instance created after the call.
         */
        public static void setFolderDrawable(Drawable drawable) {
            mFolderDrawable = drawable;
        }

        public static void setStyle(ShareFolderStyle style) {
            mStyle = style;
        }
    }

    /**
     * Grid cell holder that adds the title view.
     */
    public static class GridFolderHolder extends BaseGraphViewHolder {
        public TextView mTitle = null;

        public GridFolderHolder(View rootView) {
            super(rootView);
            mTitle = (TextView) rootView.findViewById(R.id.qbu_base_item_tittle);
        }
    }

    /**
     * List row holder that adds the size and duration text views.
     */
    public static class GridListHolder extends BaseGraphViewHolder {
        public TextView mDuration = null;
        public TextView mSize = null;

        public GridListHolder(View rootView) {
            super(rootView);
            mSize = (TextView) rootView.findViewById(R.id.qbu_base_item_media_size_info);
            mDuration = (TextView) rootView.findViewById(R.id.qbu_base_item_media_time_info);
        }
    }

    @Override
    protected int getIdFragmentContentLayout() {
        if (getShareFolderStyle() != null && getShareFolderStyle() == ShareFolderStyle.STYLE_2)
            return R.layout.qbu_fragment_sharefolderview_v2;
        return R.layout.qbu_fragment_sharefolderview;
    }

    @Override
    protected boolean init(ViewGroup contentview) {
        try {
            mRootView = contentview;
            mActivity = getActivity();

            // Clears the shared list so stale data is not visible while loading;
            // mUpdateListHandler publishes the new list.
            QBU_ShareFolderData.setSystemShareFolderList(null);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.filelist_swipeRefresh);

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setOnRefreshListener(QBU_ListFolderFragment.this);
            }
            mSwipeRefreshLayout.setEnabled(false);
            mGridListView = (QBU_HeaderGridListViewCustom) mRootView.findViewById(R.id.fileContentListView);
            mGridListView.setAppSelectIcon(getAppSelectedIcon(), getAppSelectNormalIcon());
            listViewLayout = (LinearLayout) mRootView.findViewById(R.id.MediaCenterListLayout);
            if (mGridListView != null) {
                mGridListView.prepare();
                boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                mGridListView.setColumnCount(getFolderViewColumns(isLandscape));
                // The same layout is registered for both view modes, so switching display mode
                // does not change how rows look.
                int LayoutPairFile = mGridListView.registerLayoutPair(GridListHolder.class, R.layout.qbu_custom_list_file_item);

                int LayoutPairFolder = mGridListView.registerLayoutPair(GridFolderHolder.class, R.layout.qbu_base_grid_folder_item);
                // Must run before any holder is created, since holder constructors read these
                // statics.
                BaseGraphViewHolder.setFolderDrawable(getFolderDrawable());
                BaseGraphViewHolder.setStyle(getShareFolderStyle());

                fileItemViewType = mGridListView.registerViewModeLayoutMapping(LayoutPairFile, LayoutPairFile);
                folderItemViewType = mGridListView.registerViewModeLayoutMapping(LayoutPairFolder, LayoutPairFolder);
                // All folder items in this class are added to folderGroupId.
                folderGroupId = mGridListView.addHeaderGroup("", folderItemViewType, new QBU_DisplayConfig(false, false), null,0,160);
                fileGroupId = mGridListView.addHeaderGroup("", fileItemViewType, new QBU_DisplayConfig(false, true), null);
                mGridListView.setDisPlayMode(1);
                mGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final int position, final Object data) {
                    }
                });
                mGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {

                    @Override
                    public void onImageLoadingRequest(final int position, final ImageView imageView, final Object data) {
                    }
                });
                mGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {

                    @Override
                    public void onItemSelect(int position, boolean isSelected, Object data) {
                        ShareFolder folder = (ShareFolder) data;
                        if (folder == null)
                            return;
                        String path = folder.path;
                        if (isSelected) {
                            // An existing entry is left untouched, so a path that is already
                            // implied keeps isCheckButNoEnable true.
                            if (mSelectFileMap.get(path) == null) {
                                ShareFolder folderTmp = new ShareFolder(folder.name, folder.path, false);
                                mSelectFileMap.put(path, folderTmp);
                            }
                        } else {
                            if (mSelectFileMap.get(path) != null) {
                                mSelectFileMap.remove(path);
                            }
                        }
                        // equalsIgnoreCase means "HOMES" or "Home" trigger the cascade too.
                        if (folder.name.equalsIgnoreCase(FOLDER_HOMES)) {
                            updateSelectMap(FOLDER_HOME, isSelected);
                            updateSelectMap(FOLDER_QSYNC, isSelected);
                        } else if (folder.name.equalsIgnoreCase(FOLDER_HOME)) {
                            updateSelectMap(FOLDER_QSYNC, isSelected);
                        } else {
                            selectCountChanged(mSelectFileMap.size());
                            return;
                        }
                        mGridListView.clearAllChild();
                        mGridListView.setActionMode(true);
                        // For each listed folder, it scans the map keys linearly for a matching
                        // path. The map copy replaces the list item, so its implied flag decides
                        // the config.
                        for (ShareFolder folderTmp1 : shareFolderList) {
                            ShareFolder newFolder = folderTmp1;
                            boolean mSelected = false;
                            if (mSelectFileMap != null && mSelectFileMap.size() > 0) {
                                Set set = mSelectFileMap.keySet();
                                Iterator iterator = set.iterator();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    ShareFolder folderTemp = mSelectFileMap.get(key);
                                    if (folderTemp != null && folderTemp.path.equals(folderTmp1.path)) {
                                        newFolder = folderTemp;
                                        mSelected = true;
                                        break;
                                    }
                                }
                            }
                            DebugLog.log(" folderTemp.name: " + newFolder.name);
                            DebugLog.log(" folderTemp.isCheckButNoEnable: " + newFolder.isCheckButNoEnable);
                            // Implied entries get the second config, which differs in its second
                            // display flag.
                            if (newFolder.isCheckButNoEnable) {
                                mGridListView.addItem(newFolder.name, mSelected, newFolder, folderItemNoCheckConfig, folderGroupId);
                            } else {
                                mGridListView.addItem(newFolder.name, mSelected, newFolder, folderItemConfig, folderGroupId);
                            }
                        }
                        mGridListView.notifyDataSetChanged(false);
                        mGridListView.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
                        // Runs after the rebuild so the action-mode refresh sees the final map.
                        selectCountChanged(mSelectFileMap.size());
                    }
                });
            }
            if (getShareFolderStyle() == null || getShareFolderStyle() == ShareFolderStyle.STYLE_1) {
                mBtnAddFolder = (FloatingActionButton) contentview.findViewById(R.id.fab);
                if (mBtnAddFolder != null) {
                    if (getFABBgDrawable() != null)
                        mBtnAddFolder.setImageDrawable(getFABBgDrawable());

                    mBtnAddFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoCreateShareFolderPage();
                        }
                    });
                }
            } else if (getShareFolderStyle() == ShareFolderStyle.STYLE_2) {
                mBtnSet = (Button) contentview.findViewById(R.id.setButton);
                updateButton(false);
            }

            resetData();
            mActionMode = getActionMode();
            if (mActionMode != null) {
                mActionMode.setTitle(R.string.str_select_content_folder);
            }
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Selecting adds an implied copy, or flips an existing entry to implied. Deselecting removes
     * the entry whether or not the user ticked it directly. Example: unticking homes removes home
     * and Qsync even if home had been ticked first. Unknown names are ignored.
     */
    private void updateSelectMap(String name, boolean isSelected) {
        try {
            ShareFolder folderTmp = getFolderItem(name);
            if (folderTmp != null) {
                if (isSelected) {
                    if (mSelectFileMap.get(folderTmp.path) == null) {
                        ShareFolder folderTmp1 = new ShareFolder(folderTmp.name, folderTmp.path, true);
                        mSelectFileMap.put(folderTmp.path, folderTmp1);
                    } else {
                        ShareFolder folderTmp1 = mSelectFileMap.get(folderTmp.path);
                        folderTmp1.isCheckButNoEnable = true;
                    }
                } else {
                    if (mSelectFileMap.get(folderTmp.path) != null)
                        mSelectFileMap.remove(folderTmp.path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first folder whose name matches case-insensitively, or null when nothing matches
     * or the list is null or empty.
     */
    private ShareFolder getFolderItem(String name) {
        ShareFolder folderTmp = null;
        if (shareFolderList != null && shareFolderList.size() != 0) {
            for (ShareFolder folder: shareFolderList) {
                if (folder.name.equalsIgnoreCase(name))
                    return folder;
            }
        }
        return folderTmp;
    }

    /**
     * The dialog opened here is closed by dismissProgressDlg, which mUpdateListHandler calls at
     * the end of every rebuild.
     */
    private void refreshList() {
        showProgressDlg();
        getShareFolderList();
    }

    /**
     * The title is reset to the same string, and invalidate makes onPrepareActionMode run again to
     * update the menu and the Set button.
     */
    private void selectCountChanged(int selectcount) {
        try {
            if (mActionMode != null) {
                mSelectCount = selectcount;
                mActionMode.setTitle(R.string.str_select_content_folder);
                mActionMode.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the action mode lazily and only when the host activity is a QBU_Toolbar. Otherwise it
     * returns null, and the title and menu updates are skipped.
     */
    protected ActionMode getActionMode() {
        try {
            if (mActionMode == null) {
                if (mActivity instanceof QBU_Toolbar) {
                    QBU_Toolbar baseActivity = (QBU_Toolbar) mActivity;
                    mActionMode = baseActivity.startSupportActionMode(mActionModeCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mActionMode;
    }
    /**
     * Allocates the map if it is null, otherwise empties it in place.
     */
    private void resetData() {
        if (mSelectFileMap == null)
            mSelectFileMap = new ConcurrentHashMap<>();
        else
            mSelectFileMap.clear();
    }

    /**
     * Consumes the back key by returning true for it and false for every other key.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        DebugLog.log("0621 frg keyDownEvent ");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return false;
    }
    protected abstract Drawable getFABBgDrawable();
    protected abstract Drawable getFolderDrawable();
    protected abstract ShareFolderStyle getShareFolderStyle();
    protected abstract int getAppSelectedIcon();
    protected abstract int getAppSelectNormalIcon();
    protected abstract boolean getShareFolderList();
    protected abstract boolean gotoCreateShareFolderPage();
    /**
     * Receives the enabled selected folders from processSet; implied entries are left out.
     */
    protected abstract boolean setMMCContent(List<ShareFolder> folders);

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    /**
     * The action mode is opened in init and drives the Set and Add Folder actions.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.qbu_select_folders_list_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                mSelectCount = mSelectFileMap == null ? 0 : mSelectFileMap
                        .size();
                int setId=R.id.action_set;
                int addFolderId =R.id.action_add_folder;
                for (int i = 0; i < 2; i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if (getShareFolderStyle() != null && getShareFolderStyle() == ShareFolderStyle.STYLE_2) {
                        if (menuItem.getItemId() == R.id.action_set) {
                            menuItem.setVisible(false);
                        } else if (menuItem.getItemId() == R.id.action_add_folder) {
                            if (shareFolderList != null && !shareFolderList.isEmpty()) {
                                menuItem.setVisible(true);
                                // The count includes implied entries, but those can exist only
                                // while a parent is selected, so a count above zero means at least
                                // one real selection.
                                mBtnSet.setEnabled(mSelectCount > 0);
                                if (mSelectCount > 0)
                                    mBtnSet.getBackground().setColorFilter(null);
                                else
                                    mBtnSet.getBackground().setColorFilter(mActivity.getResources().getColor(R.color.qbu_button_disable_bg_color), PorterDuff.Mode.SRC_IN);
                            } else {
                                menuItem.setVisible(false);
                            }
                        }
                        continue;
                    }
                    if (menuItem.getItemId() == R.id.action_set) {
                        menuItem.setVisible(true);
                        if (mSelectCount > 0) {

                            menuItem.setEnabled(true);
                        } else {
                            menuItem.setEnabled(false);
                        }

                    } else if (menuItem.getItemId() == R.id.action_add_folder) {
                        menuItem.setVisible(false);

                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_set) {
                processSet();
            } else if (itemId == R.id.action_add_folder) {
                gotoCreateShareFolderPage();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            DebugLog.log("1121 1 onDestroyActionMode : ");

            if (mActionMode != mode) {
                return;
            }
            mActionMode = null;
            processBackPressed();
        }
    };
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Example: with homes, home and Qsync selected, only homes is sent, because the other two are
     * implied. The order follows ConcurrentHashMap iteration, not the grid order.
     */
    private void processSet() {
        showProgressDlg();
        List<ShareFolder> results = new ArrayList<>();
        for (String key:mSelectFileMap.keySet()) {
            ShareFolder folderTmp = mSelectFileMap.get(key);
            if (!folderTmp.isCheckButNoEnable)
                results.add(folderTmp);
        }
        setMMCContent(results);
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. It acts only on the main looper. what == 1 finishes with RESULT_OK;
     * any other value shows an error dialog whose button also finishes the activity.
     */
    protected Handler mclosePageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    dismissProgressDlg();
                    if (msg.what == 1) {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    } else {
                        final String errorMsg = getResources().getString(R.string.str_unknown_error);
                        QBU_DialogManagerV2.showAlertDialog3(mActivity, getResources().getString(R.string.error), errorMsg, -1, false, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mActivity.finish();
                            }

                        }, null, null, true, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissProgressDlg();

            }
        }

    };

    /**
     * Posts to the UI thread so it can be called from a loader thread. With rounded UI, each call
     * asks for a colourful dialog captured through mColorProgressCallback. Otherwise a transparent
     * dialog is created only when none exists, and dismissing it calls the subclass cancel().
     */
    protected void showProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (QCL_AndroidDevice.isSupportUiRounded()) {
                        QBU_DialogManagerV2.showColorfulProgressDialog(mActivity, mColorProgressCallback);
                    } else {

                        if (mProgressDialog == null) {
                            mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true,
                                    "");
                            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    cancel();
                                }
                            });
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    protected abstract void cancel();
    /**
     * Nulls the reference after dismissing, so the next showProgressDlg creates a fresh dialog.
     */
    protected void dismissProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (QCL_AndroidDevice.isSupportUiRounded()) {
                        if (mColorProgressDialog != null && mColorProgressDialog.isShowing()) {
                            mColorProgressDialog.dismiss();
                        }
                        mColorProgressDialog = null;
                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
    /**
     * Rebuilds the grid from shareFolderList, keeping only selections whose paths still exist. If
     * the list is empty, it clears the selection and shows the notice layout instead. It always
     * ends by dismissing the progress dialog, even after an exception.
     */
    protected Handler mUpdateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mGridListView.clearAllChild();
                QBU_ShareFolderData.setSystemShareFolderList(shareFolderList);
                if (shareFolderList != null && shareFolderList.size() > 0) {
                    // A snapshot is taken before clearing, so selections for paths no longer
                    // listed simply drop out.
                    ConcurrentHashMap mSelectFileMapTmp = new ConcurrentHashMap();
                    mSelectFileMapTmp.putAll(mSelectFileMap);
                    mSelectFileMap.clear();
                    mGridListView.setActionMode(true);
                    for (ShareFolder admin : shareFolderList) {
                        boolean mSelected = false;
                        if (mSelectFileMapTmp.size() > 0) {
                            Set set = mSelectFileMapTmp.keySet();
                            Iterator iterator = set.iterator();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                ShareFolder folderTemp = (ShareFolder) mSelectFileMapTmp.get(key);
                                if (folderTemp != null && folderTemp.path.equals(admin.path)) {
                                    // The rebuilt entry takes its implied flag from the list item,
                                    // not from the previous map entry.
                                    mSelectFileMap.put(admin.path, new ShareFolder(admin.name, admin.path, admin.isCheckButNoEnable));
                                    mSelected = true;
                                    break;
                                }
                            }
                        }
                        DebugLog.log(" folder.name: " + admin.name);
                        // Every item starts with the toggleable config; implied dimming only
                        // returns after the next homes/home tick.
                        mGridListView.addItem(admin.name, mSelected, admin, folderItemConfig, folderGroupId);
                    }
                    mGridListView.notifyDataSetChanged(false);
                    mGridListView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
                } else {
                    mSelectFileMap.clear();
                    mGridListView.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.VISIBLE);
                }
                // In STYLE_2, the Set button stays invisible until the first load completes; then
                // its text and action match the loaded list.
                if (getShareFolderStyle() != null && getShareFolderStyle() == ShareFolderStyle.STYLE_2) {
                    updateButton(true);
                    if (mActionMode != null) {
                        mActionMode.invalidate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDlg();

        }
    };
    /**
     * With no folders, the button reads "create share folder" and opens that page. With folders,
     * it reads "Set" and runs processSet. Enabling follows onPrepareActionMode, not this method.
     */
    private void updateButton(boolean isEnable) {
        if (mBtnSet != null) {
            mBtnSet.setVisibility(isEnable?View.VISIBLE:View.INVISIBLE);
            if (shareFolderList == null || shareFolderList.isEmpty()) {
                mBtnSet.setText(mActivity.getResources().getString(R.string.str_create_share_folder));
                mBtnSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCreateShareFolderPage();
                    }
                });
            } else {
                mBtnSet.setText(mActivity.getResources().getString(R.string.str_set));
                mBtnSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processSet();
                    }
                });
            }
        }
    }
    @Override
    public void onRefresh() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * The column count comes from an integer resource, which Android can pick per configuration.
     */
    private int getFolderViewColumns(boolean isLandscape) {
        return getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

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
     * Always finishes the host activity and reports the press as handled.
     */
    @Override
    public boolean processBackPressed() {
        try {
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_SHARE_FOLDER && resultCode == QBU_ListFolderFragment.RESULT_CREATE_SHARE_FOLDER_OK) {
            refreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
