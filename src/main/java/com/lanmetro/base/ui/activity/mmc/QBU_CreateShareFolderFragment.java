/*
 * Abstract screen that names a new share folder, lets the user pick a disk volume or storage pool,
 * and hands both to the subclass's createShareFolder. init wires the views and starts a background
 * thread that loads items from getDiskVolumeList, builds their labels, and selects the first one.
 * View changes from that thread go through runOnUiThread helpers. The set menu action is disabled
 * until a name is typed and the list is non-empty; tapping it checks for duplicates, then format
 * rules, then shows progress and calls createShareFolder. The outcome arrives as a message to
 * mclosePageHandler, which finishes the activity or shows an error.
 */
package com.lanmetro.base.ui.activity.mmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public abstract class QBU_CreateShareFolderFragment extends QBU_BaseFragment{
    /**
     * The limit counts UTF-8 bytes, not characters (see isNameTooLong): 64 ASCII letters pass, but
     * 22 three-byte characters make 66 bytes and fail.
     */
    private static final int NAME_LENGTH_LIMIT = 64;
    /**
     * 1073741824, the divisor that turns a pool's free bytes into the GB figure shown in
     * updateDiskUI.
     */
    private static final long G = (long) Math.pow(1024, 3);
    private static final long M = (long) Math.pow(1024, 2);
    private static final long K = (long) Math.pow(1024, 1);
    private View mRootView = null;
    private Activity mActivity = null;
    private EditText mNewFolderNameEditText = null;
    /**
     * Index of the current choice in both mDiskInfo and mDisplayDiskList; it starts at 0 to match
     * the first item, which is selected once loading finishes.
     */
    private int mDiskVolumeValue = 0;
    private TextView mDiskVolumeText = null;
    /**
     * Written by the loader thread in getDiskListAndUpdateUI and read on the UI thread by the
     * picker listener and doPrepareOptionsMenu.
     */
    protected List<QBU_UserHomeFolderVolumePoolItem> mDiskInfo = null;
    /**
     * The item passed to createShareFolder; it is set only inside updateDiskUI's UI-thread
     * runnable, so it stays null until the list has loaded.
     */
    private QBU_UserHomeFolderVolumePoolItem mSelectVolume = null;
    private Dialog mProgressDialog;
    /**
     * Parallel to mDiskInfo by index; an entry stays null for an item that is neither a volume nor
     * a pool.
     */
    private String[] mDisplayDiskList;
    /**
     * Filled through mColorProgressCallback when the rounded UI style is active; mProgressDialog
     * is used otherwise.
     */
    private Dialog mColorProgressDialog = null;

    public enum CreateShareFolderStyle
    {
        STYLE_1,
        STYLE_2,
    }

    @Override
    protected int getIdFragmentContentLayout() {
        // STYLE_2 selects the v2 layout; STYLE_1 or null fall through to the default layout.
        if(getCreateShareFolderStyle() != null)
            if(getCreateShareFolderStyle() == CreateShareFolderStyle.STYLE_2)
                return R.layout.qbu_fragment_createfolder_v2;
        return R.layout.qbu_fragment_createfolder;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        try
        {
            mRootView = viewGroup;
            mActivity = getActivity();
            try {
                // The string resource's placeholder is filled with the subclass's
                // getUplpadFileDisplayInfo text.
                String uploadInfo = String.format(getResources().getString(R.string.str_you_can_upload_the_file),getUplpadFileDisplayInfo());
                ((TextView)mRootView.findViewById(R.id.message_info)).setText(uploadInfo);
                mNewFolderNameEditText = (EditText) mRootView.findViewById(R.id.createFoldernameEditText);
                mNewFolderNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Each edit re-runs doPrepareOptionsMenu, so the set action follows
                            // whether the name is empty.
                            mActivity.invalidateOptionsMenu();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mDiskVolumeText = (TextView) mRootView.findViewById(R.id.DiskVolumeText);
                mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker with the current index preselected. This click listener
                        // is later replaced or removed by updateDiskVolumeErrorUI once loading
                        // ends.
                        showSingleChooseDialog(R.string.str_disk_volume, mDisplayDiskList, mDiskVolumeValue, mChangeDiskVolumeListener);
                    }
                });
            } catch (Resources.NotFoundException e) {
                // Only missing resources are caught here; any other exception jumps to the outer
                // catch, which skips updateErrorUI and getDiskListAndUpdateUI, so the list never
                // loads.
                e.printStackTrace();
            }
            // Starts with the name error hidden and the normal title colour.
            updateErrorUI(false,"");
            getDiskListAndUpdateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private DialogInterface.OnClickListener mChangeDiskVolumeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (dialog != null)
                    dialog.dismiss();
                // The row position equals the mDiskInfo index, because mDisplayDiskList was filled
                // in the same order.
                mDiskVolumeValue = which;
                updateDiskUI(mDiskInfo.get(which));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showSingleChooseDialog(int nameId, String[] optionNames, int defaultValue, DialogInterface.OnClickListener callback) {
        // A theme of 0 makes the builder use the activity's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,QCL_AndroidDevice.isSupportUiRounded()?R.style.qbu_round_corners_dialog:0);
        builder.setTitle(nameId);
        builder.setSingleChoiceItems(optionNames, defaultValue, callback);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        // Cancel or an outside tap closes the dialog without changing mDiskVolumeValue.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    @Override
    protected void deinit() {

    }

    /**
     * Runs getDiskVolumeList on a new thread; every view change from here goes through helpers
     * that post to the UI thread.
     */
    private void getDiskListAndUpdateUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog covers the fetch and is dismissed after either the success
                // or the empty branch.
                showProgressDlg();
                //get the disk list
                mDiskInfo = getDiskVolumeList();
                if(mDiskInfo != null && mDiskInfo.size() > 0) {
                    mDisplayDiskList = new String[mDiskInfo.size()];
                    String displayName;
                    for(int i = 0;i<mDiskInfo.size();i++)
                    {
                        if(mDiskInfo.get(i).isVolume()) {
                            displayName = mDiskInfo.get(i).volumeLabel;
                            mDisplayDiskList[i] = displayName;
                        }
                        else if(mDiskInfo.get(i).isPool())
                        {
                            // A pool is labelled with the storage_pool string followed by its
                            // number; poolID 2 gives "<storage pool text> 2".
                            displayName = String.format("%1$s %2$d",mActivity.getResources().getString(R.string.storage_pool),mDiskInfo.get(i).poolID);
                            mDisplayDiskList[i] = displayName;
                        }
                    }
                    updateDiskVolumeErrorUI(false);
                    // The first item becomes the shown selection, consistent with mDiskVolumeValue
                    // starting at 0.
                    updateDiskUI(mDiskInfo.get(0));
                }
                else
                {
                    // A null or empty list clears the text and removes the picker's click
                    // listener, leaving nothing to choose.
                    updateDiskVolumeErrorUI(true);
                }
                dismissProgressDlg();
            }
        }).start();
    }

    /**
     * Returns the disk volumes and storage pools to choose from.
     */
    protected abstract List<QBU_UserHomeFolderVolumePoolItem> getDiskVolumeList();

    /**
     * Upload file display info
     */
    protected abstract String getUplpadFileDisplayInfo();

    /**
     * Posts to the UI thread, so both the loader thread and the picker listener can call it. It
     * records the selection in mSelectVolume and writes the label with the free space.
     */
    protected void updateDiskUI(final QBU_UserHomeFolderVolumePoolItem disk)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSelectVolume = disk;
                try {
                    String displayName = "";
                    if (disk.isVolume()) {
                        // Negative sizes are clamped to 0 in the item itself, so later readers see
                        // 0 too.
                        if (disk.freeSize < 0)
                            disk.freeSize = 0;
                        DebugLog.log("freeSize :" + disk.freeSize);
                        // A volume's freeSize is shown as stored, followed by "GB", with no unit
                        // conversion.
                        displayName = disk.volumeLabel + " (" + mActivity.getResources().getString(R.string.str_free_size) + " " + disk.freeSize + " GB)";
                    } else if (disk.isPool()) {
                        if (disk.freesize_bytes < 0)
                            disk.freesize_bytes = 0;
                        DebugLog.log("freesize_bytes :" + disk.freesize_bytes);
                        String tpName = mActivity.getResources().getString(R.string.storage_pool);
                        tpName = String.format("%1$s %2$d",tpName,disk.poolID);
                        // Sizes above 1 byte are divided by G; for example, 5368709120 bytes gives
                        // 5.0, shown as "5.00 GB". A size of 0 or 1 is used unscaled.
                        double value = disk.freesize_bytes > 1 ? disk.freesize_bytes / (double) G : disk.freesize_bytes;
                        // String.format without a locale uses the default locale, so the decimal
                        // separator can be a comma.
                        String freeSize = String.format("%.2f", value);
                        displayName = tpName + " (" + mActivity.getResources().getString(R.string.str_free_size) + " " + freeSize + " GB)";
                    }
                    DebugLog.log("display :" + displayName);
                    mDiskVolumeText.setText(displayName);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    protected abstract boolean createShareFolder(String newFolderName, QBU_UserHomeFolderVolumePoolItem selectVolume);


    protected abstract CreateShareFolderStyle getCreateShareFolderStyle();

    /**
     * Touches views directly rather than through runOnUiThread, so callers must already be on the
     * UI thread, as init and the menu handler are.
     */
    private void updateErrorUI(boolean isError, String errorMessage)
    {
        try {
            if (isError) {
                TextView title_text = (TextView) mRootView.findViewById(R.id.createFoldernameTitle);
                title_text.setTextColor(mActivity.getResources().getColor(R.color.qbu_error_message_color));
                mRootView.findViewById(R.id.create_folder_divider).setBackgroundResource(R.drawable.qbu_error_message);
                mRootView.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                ((TextView)mRootView.findViewById(R.id.error_message)).setText(errorMessage);
            } else {
                TextView title_text = (TextView) mRootView.findViewById(R.id.createFoldernameTitle);
                title_text.setTextColor(mActivity.getResources().getColor(R.color.text_color_primary));
                mRootView.findViewById(R.id.create_folder_divider).setBackgroundResource(R.drawable.qbu_about_v2_divider);
                mRootView.findViewById(R.id.error_message).setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Called from the loader thread, so the work is posted to the UI thread. It ends by
     * invalidating the menu, so the set action reflects whether a list now exists.
     */
    private void updateDiskVolumeErrorUI(final boolean isError)
    {
        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isError) {
                            ((TextView) mRootView.findViewById(R.id.DiskVolumeText)).setText("");
                            mRootView.findViewById(R.id.disk_list_divider).setBackgroundResource(R.drawable.qbu_error_message);
                            mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(null);

                        } else {
                            mRootView.findViewById(R.id.disk_list_divider).setBackgroundResource(R.drawable.qbu_about_v2_divider);
                            mRootView.findViewById(R.id.diskvolume_info).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSingleChooseDialog(R.string.str_disk_volume, mDisplayDiskList, mDiskVolumeValue, mChangeDiskVolumeListener);
                                }

                            });
                        }
                        mActivity.invalidateOptionsMenu();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
        });
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.str_create_share_folder);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.qbu_create_sharefolder_option_actions, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        try {
            // This only disables the item. Because invalidateOptionsMenu rebuilds the menu by
            // inflating again, the item returns to its inflated state once the name and list
            // conditions pass.
            if (TextUtils.isEmpty(mNewFolderNameEditText.getText().toString()) || mDiskInfo == null || mDiskInfo.size() == 0) {
                MenuItem menuItem = menu.findItem(R.id.action_set);
                if (menuItem != null)
                    menuItem.setEnabled(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set) {
            // Clears any earlier error before validating again.
            updateErrorUI(false,"");
            String newFolderName = mNewFolderNameEditText.getText().toString();
            // The duplicate check comes first, so a duplicate name gets that message even if it
            // also breaks a format rule.
            if (hasDuplicate(newFolderName)) {
                updateErrorUI(true,mActivity.getResources().getString(R.string.str_this_folder_name_has_already_existed));
            } else {
                // An empty string means every rule passed; otherwise the message of the first
                // failing rule is appended to the format error prefix.
                String errorMessage = getFolderNameError(newFolderName);
                if (!TextUtils.isEmpty(errorMessage)) {
                    updateErrorUI(true,mActivity.getResources().getString(R.string.str_format_error) + " " + errorMessage);
                } else {
                    dismissKeyboard();
                    updateErrorUI(false, "");
                    // The boolean returned by createShareFolder is not read here. The page closes
                    // or shows an error only when a message reaches mclosePageHandler.
                    showProgressDlg();
                    createShareFolder(newFolderName,mSelectVolume);
                }
            }
            return true;
        }
        // Any item other than set goes to the superclass handler.
        return super.onOptionsItemSelected(item);

    }

    private void dismissKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNewFolderNameEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rules are tested in a fixed order and the first failure wins; for example, "a/b." reports
     * the forbidden characters, not the trailing dot.
     */
    private String getFolderNameError(String newFolderName) {
        if (containSpecialSymbol(newFolderName))
            return getResources().getString(R.string.str_the_folder_name_cannot_contain_follow);
        if (startWithSpecialSymbol(newFolderName))
            return getResources().getString(R.string.str_folder_name_cannot_begin_with);
        if (endWithDot(newFolderName))
            return getResources().getString(R.string.str_folder_name_cannot_end_with);
        if (containConsecutiveApaces(newFolderName))
            return getResources().getString(R.string.str_the_folder_name_cannot_contain);
        if (beginOrEndWithSpace(newFolderName))
            return getResources().getString(R.string.str_the_folder_name_cannot_begin);
        if (isNameTooLong(newFolderName))
            return getResources().getString(R.string.str_the_folder_name_must_contain);
        return "";
    }

    private boolean hasDuplicate(String newFolderName) {
        // The match ignores case, so "Public" collides with an existing "public". A null or empty
        // system list means no duplicates.
        if(QBU_ShareFolderData.getSystemShareFolderList() !=null && QBU_ShareFolderData.getSystemShareFolderList().size() != 0) {
            try {
                List<QBU_ListFolderFragment.ShareFolder> shareFolders = QBU_ShareFolderData.getSystemShareFolderList();
                for (QBU_ListFolderFragment.ShareFolder shareFolder : shareFolders) {
                    if (shareFolder.name.equalsIgnoreCase(newFolderName)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean containSpecialSymbol(String newFolderName) {
        try {
            // Any single occurrence of one of these characters rejects the name.
            if (newFolderName.contains("/") || newFolderName.contains("'") || newFolderName.contains("|") ||
                    newFolderName.contains("\\") || newFolderName.contains(":") || newFolderName.contains("?") ||
                    newFolderName.contains("*") || newFolderName.contains("<") || newFolderName.contains(">") ||
                    newFolderName.contains("\"") || newFolderName.contains("`") || newFolderName.contains("=") ||
                    newFolderName.contains("[") || newFolderName.contains("]") || newFolderName.contains("+") ||
                    newFolderName.contains(",") || newFolderName.contains(";") || newFolderName.contains("%")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startWithSpecialSymbol(String newFolderName) {
        try {
            // Any name beginning with "_sn_", such as "_sn_data", is rejected.
            if (newFolderName.startsWith("_sn_") || newFolderName.startsWith("_sn_bk")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean endWithDot(String newFolderName) {
        try {
            if (newFolderName.endsWith(".")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean containConsecutiveApaces(String newFolderName) {
        try {
            // Only two spaces in a row are rejected: "my folder" passes, "my  folder" fails.
            if (newFolderName.contains("  ")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean beginOrEndWithSpace(String newFolderName) {
        try {
            if (newFolderName.startsWith(" ") || newFolderName.endsWith(" ")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isNameTooLong(String newFolderName) {
        try {
            // An encoding failure is caught below and treated as not too long.
            if (newFolderName.getBytes("UTF-8").length > NAME_LENGTH_LIMIT) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment, and it acts only on the main looper. A message whose what is 1
     * means success; any other value means failure.
     */
    protected Handler mclosePageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                try{
                    dismissProgressDlg();
                    String errorMessage;
                    if (msg.what == 1) {
                        // On success, the caller receives RESULT_CREATE_SHARE_FOLDER_OK before the
                        // activity finishes.
                        mActivity.setResult(QBU_ListFolderFragment.RESULT_CREATE_SHARE_FOLDER_OK);
                        mActivity.finish();
                    } else {
                        errorMessage = getResources().getString(R.string.str_unknown_error);
                        // Any other value shows an unknown-error dialog whose button finishes the
                        // activity.
                        QBU_DialogManagerV2.showAlertDialog3(mActivity, getResources().getString(R.string.error), errorMessage, -1,
                                false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                    }
                                }, null, null, true, false);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                dismissProgressDlg();
            }
        }
    };

    protected abstract void cancel();

    /**
     * Posts to the UI thread, so it can be called from the loader thread. The rounded style opens
     * a new colourful dialog on each call, captured through mColorProgressCallback. Otherwise an
     * existing mProgressDialog is reused rather than shown again.
     */
    protected void showProgressDlg()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (QCL_AndroidDevice.isSupportUiRounded()) {
                        QBU_DialogManagerV2.showColorfulProgressDialog(mActivity, mColorProgressCallback);
                    } else {
                        if (mProgressDialog == null) {
                            mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                            // This fires on every dismissal, including the one made by
                            // dismissProgressDlg, so cancel() also runs after a normal finish.
                            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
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

    private QBU_DialogBuilderBase.OnDialogInstCallback mColorProgressCallback = new QBU_DialogBuilderBase.OnDialogInstCallback() {
        @Override
        public void onShowDialog(Dialog dialog) {
            mColorProgressDialog = dialog;
        }
    };

    /**
     * Posts to the UI thread and clears the dialog references, so the next showProgressDlg builds
     * a fresh dialog.
     */
    protected void dismissProgressDlg() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(QCL_AndroidDevice.isSupportUiRounded())
                    {
                        if (mColorProgressDialog != null && mColorProgressDialog.isShowing()) {
                            mColorProgressDialog.dismiss();
                        }
                        mColorProgressDialog = null;
                    }else{
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    // Reset in both branches, not only the non-rounded one.
                    mProgressDialog = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
