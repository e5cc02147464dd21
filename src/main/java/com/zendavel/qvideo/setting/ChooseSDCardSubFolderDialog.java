/*
 * Shows a folder browser dialog over the device's storage roots and hands the confirmed folder
 * path to a listener. show gathers the root paths and builds an AlertDialog around a ListView.
 * Item clicks go to FolderAdapter.folderChanged, which lists subfolders, updates the header text
 * and stores the real path as the header's tag; the OK button reads that tag. A path under no root
 * shows the roots themselves, with OK disabled. Static fields record the first root that
 * isWritablePath rejects and its app-specific localfolder path, and every dialog shares them.
 */
package com.zendavel.qvideo.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseSDCardSubFolderDialog {

    /**
     * Name of the synthetic parent-folder entry, compared by value in the click handler, the sort
     * and getView.
     */
    private static final String UP_ONE_LEVEL = "..";
    /**
     * Set by show from the first unwritable root: that root plus "/Android/data/<package>/", and
     * the same with "localfolder/" appended. They stay empty until such a root is found and are
     * not reset when a later dialog finds none.
     */
    public static String mDefaultExternalStorageLocalFolderPath = "";
    public static String mDefaultExternalStoragePath = "";
    /**
     * The first storage root isWritablePath rejected, or empty; checked before either of the
     * read-only branches in the click handler is taken.
     */
    public static String mReadOnlySdcardPath =  "";
    /**
     * Internal storage root from QCL_SAFFunc, refreshed on each show and passed to the adapter to
     * label that root.
     */
    protected static String mInternalStorgePath;

    public interface OnChooseFolderDialogListener {

        public abstract void onChooseFolder(String folderName);
    }


    /**
     * Returns false without showing anything when context or listener is null, or when the storage
     * paths, the internal root or any needed view is missing. title is the folder the browser
     * opens at, not a dialog title: "/storage/emulated/0/" opens "/storage/emulated/0".
     */
    public static boolean show( final Context context, String title, String defaultStorageSDcard, final OnChooseFolderDialogListener listener) {

        if ( context == null || listener == null)
            return false;

        // Storage options are determined before getPaths is read; a null result aborts the dialog.
        QCL_StorageHelper.determineStorageOptions(context);

        String[] paths = QCL_StorageHelper.getPaths();
        if(paths == null)
            return false;
        // A missing internal root aborts too, since the adapter compares every listed path and
        // title against it.
        mInternalStorgePath = QCL_SAFFunc.getInternalStorageRoot();
        if ( mInternalStorgePath == null )
            return false;

        // The adapter and the root-level click handling share this list and index it by the same
        // positions.
        final List<String> sdCardsPathList = new ArrayList<String>();

        for ( int i = 0; i < QCL_StorageHelper.getPaths().length; i++ ) {

            sdCardsPathList.add(QCL_StorageHelper.getPaths()[i]);
        }

        // Trailing slashes are dropped so the paths join with "/" + name and split into pieces the
        // same way as every other folder.
        if ( title.charAt( title.length()-1) == '/' )
            title = title.substring(0, title.length() - 1);

        if( defaultStorageSDcard != null &&  defaultStorageSDcard.charAt( defaultStorageSDcard.length()-1) == '/')
            defaultStorageSDcard = defaultStorageSDcard.substring(0, defaultStorageSDcard.length() - 1);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.content_choose_folder, null);

        if ( dialogView == null )
            return false;

        final TextView currentFolderText = (TextView) dialogView.findViewById(R.id.IDTV_CURRENT_FOLDER);

        if ( currentFolderText == null )
            return false;

        ListView folderList = (ListView) dialogView.findViewById(R.id.IDLV_FOLDERS);

        if ( folderList == null )
            return false;

        // Uses the rounded-corner theme only where QCL_AndroidDevice reports support; 0 keeps the
        // context's default dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded()?R.style.qbu_round_corners_dialog:0);
        /** Set custom title*/
        View titleView = inflater.inflate(R.layout.widget_alert_dialog_title, null);
        if(titleView != null ) {
            TextView titleTextView = (TextView)titleView.findViewById(R.id.titleTextView);
            if(titleTextView != null) {
                titleTextView.setText(context.getResources().getString(R.string.selectFolder));
            }
            builder.setCustomTitle(titleView);
        }

        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // The tag holds the raw path set by the last folderChanged, not the displayed
                // title.
                String selectedFolder = (String) currentFolderText.getTag();
                if (!isWritablePath(context, selectedFolder))
                    checkIsDefaultPath(selectedFolder);
                dialog.dismiss();

                listener.onChooseFolder(selectedFolder);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {

                dialog.dismiss();
            }
        });

        // The "default" button is only offered before Android 11
        if (defaultStorageSDcard != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // A final copy for the listener; the neutral button returns this path directly without
            // browsing into it.
            final String folderDefault = defaultStorageSDcard;
            builder.setNeutralButton(R.string.default_str, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    listener.onChooseFolder(folderDefault);
                }
            });
        }

        final AlertDialog dialog = builder.create();
        // Check if an SD card is mounted to the system as read-only.
        // If so, use its app-specific "localfolder" directory as the default path.
        int i=0;
        // Stops at the first root that isWritablePath rejects. With roots "/storage/emulated/0"
        // and "/storage/sdcard1", the second is rejected, giving
        // "/storage/sdcard1/Android/data/<package>/localfolder/". If all roots are writable, the
        // fields keep whatever an earlier call set.
        while(i< sdCardsPathList.size()){
            if(!isWritablePath(context,sdCardsPathList.get(i))){
                mReadOnlySdcardPath = sdCardsPathList.get(i);
                if(!mReadOnlySdcardPath.isEmpty()){
                    mDefaultExternalStoragePath = mReadOnlySdcardPath + "/Android/data/" + context.getPackageName() + "/";
                    mDefaultExternalStorageLocalFolderPath = mDefaultExternalStoragePath + "localfolder/";
                }
                break;
            }
            i++;
        }

        // The adapter starts empty; the list is filled only by the folderChanged call after
        // dialog.show().
        final FolderAdapter adapter = new FolderAdapter(context, mInternalStorgePath, sdCardsPathList, inflater, currentFolderText);

        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FolderItem fItem = (FolderItem) adapter.getItem(position);
                String subFolder = fItem.getName();
                // The level goes down by one for ".." and up by one otherwise, but is 0 on the
                // root list or in special mode; it is only stored in the new items.
                int level = (subFolder.equals(UP_ONE_LEVEL)) ?
                        (adapter.isInRoot() || adapter.isIsSpecialProcess() ? 0 : fItem.getLevel() - 1) : (adapter.isInRoot() || adapter.isIsSpecialProcess() ? 0 : fItem.getLevel() + 1);

                if (subFolder == null)
                    return;

                String currentFolder = (String) currentFolderText.getTag();

                // On the root list the clicked position indexes sdCardsPathList directly, because
                // folderChanged lists the roots in that same order and does not sort them there.
                if (adapter.isInRoot() && !subFolder.equals(UP_ONE_LEVEL)) {
                    final String newFolder = sdCardsPathList.get(position);
                    adapter.folderChanged(dialog, newFolder, level);
                }
                else if (adapter.isIsSpecialProcess()) {
                    // The item for the read-only SD card's default local folder
                    if (!mReadOnlySdcardPath.isEmpty() && subFolder.endsWith(String.format(context.getString(R.string.sdcard_default_path), getSdcardNumber(mReadOnlySdcardPath)))) {
                        // The localfolder directory is created before its path is handed to the
                        // listener.
                        if (!mDefaultExternalStorageLocalFolderPath.isEmpty()) {
                            QCL_File _file = new QCL_File(context, mDefaultExternalStorageLocalFolderPath);
                            _file.mkdir();
                        }
                        dialog.dismiss();
                        listener.onChooseFolder(mDefaultExternalStorageLocalFolderPath);
                    }
                    else if (!mReadOnlySdcardPath.isEmpty() && subFolder.endsWith(context.getString(R.string.other_path))) {
                        // This item opens the read-only root itself instead of its app directory.
                        adapter.folderChanged(dialog, mReadOnlySdcardPath, level);
                    }
                    else {
                        processUpOneLevel(dialog, adapter, currentFolder, level);
                    }

                }
                else {
                    // At "/" the separator is already there, so the child is "/" + name; elsewhere
                    // it is e.g. "/storage/emulated/0" + "/" + "Movies".
                    if (currentFolder.equals("/")) {
                        fItem.path = currentFolder + subFolder;
                        adapter.folderChanged(dialog, fItem.path, level);
                    }
                    else if (!subFolder.equals(UP_ONE_LEVEL)) {
                        fItem.path = currentFolder + "/" + subFolder;
                        adapter.folderChanged(dialog, fItem.path, level);
                    }
                    else {
                        fItem.path = currentFolder;
                        // ".." trims the last segment of the current path through
                        // processUpOneLevel.
                        processUpOneLevel(dialog, adapter, currentFolder, level);
                    }
                }
            }
        });

        dialog.show();
        // Button colours are set after show(), once the dialog has built its buttons.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.qvideo_represent_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.qvideo_represent_color));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.qvideo_represent_color));

        // The list is filled only after show() because folderChanged enables or disables OK
        // through getButton, which the dialog provides once shown.
        adapter.folderChanged(dialog, title, 0);

        return true;
    }

    /**
     * Moves to the parent by cutting at the last '/': "/storage/emulated/0/Movies" gives
     * "/storage/emulated/0". A slash at index 0, as in "/mnt", yields an empty string that
     * folderChanged turns into "/". A path without any slash leaves the list unchanged.
     */
    protected static void processUpOneLevel(AlertDialog dialog, FolderAdapter adapter, String currentFolder, int level) {

        int lastIndexOfIndex = currentFolder.lastIndexOf("/");

        if (lastIndexOfIndex < 0) {
            return;
        }

        if (lastIndexOfIndex == 1) {
            adapter.folderChanged(dialog, "/", level);
        } else {
            adapter.folderChanged(dialog, currentFolder.substring(0, lastIndexOfIndex), level);
        }
    }

    /**
     * True when the path with "/" appended starts with the read-only root's app directory, so
     * ".../Android/data/<package>" matches itself; always false while no unwritable root has been
     * recorded.
     */
    public static boolean checkIsDefaultPath(String path){
        String path_check = path + "/";
        return (!mDefaultExternalStoragePath.isEmpty() && path_check.startsWith(mDefaultExternalStoragePath));
    }

    /**
     * A null path is never writable. From KitKat on, a path is not writable if canWrite fails, or
     * if it contains "sdcard" directly followed by digits that form a number above 0. So
     * "/storage/sdcard1" gives false and "/storage/sdcard0" gives true.
     */
    public static boolean isWritablePath(Context context, String path)
    {
        if(path != null)
        {
            QCL_File clickedFile = new QCL_File(context,path);

            DebugLog.log( "clickedFile.getAbsolutePath(): "+clickedFile.getAbsolutePath());
            DebugLog.log( "clickedFile.getPath(): "+clickedFile.getPath());
            if ( QCL_AndroidVersion.isKitKatOrLater() ){
                if ( !QCL_StorageHelper.canWrite(context, clickedFile.getAbsolutePath()) ) {
                    return false;
                }

                String sdcardPath = clickedFile.getAbsolutePath();

                // Only the first "sdcard" followed by digits counts: "/mnt/sdcard12/x" gives 12
                // and false, "/sdcard00" matches "0+" and stays writable.
                if ( sdcardPath.contains("sdcard")  ){
                    Pattern p = Pattern.compile("sdcard([0-9]+)");
                    Matcher m = p.matcher(sdcardPath);
                    String sNumber = m.find() ? m.group(1) : "";

                    if ( sNumber != null && !sNumber.equals("") && !sNumber.matches("0+") ) {
                        return false;
                    }
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the digits of the first '/'-separated piece that has any, with other characters
     * removed: "/storage/sdcard1" gives "1" and "/mnt/ext2card3" gives "23". Null, empty or "/"
     * give "1", but a path with no digits gives "" because each piece overwrites returnString. The
     * result fills the default-path label that the click handler matches.
     */
    private static String getSdcardNumber(String path){
        String returnString = "1";
        if (path == null || path.equals("")) {
            return returnString;
        }
        String[] rawData = path.split("/");
        if (rawData == null || rawData.length <= 0) {
            return returnString;
        }
        for (int i = 0; i < rawData.length; i++) {
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(rawData[i]);
            String sNumber = m.replaceAll("").trim();
            returnString = sNumber;
            if (sNumber != null && !sNumber.equals("")) {
                break;
            }
        }
        return returnString;
    }

    /**
     * One list row: a display name plus the level passed to folderChanged. path is filled by the
     * click handler for entered items, and isSelected, set only by the second constructor, turns
     * on the highlighted background.
     */
    public static final class FolderItem {
        String name;
        String path;
        int level = 0;
        boolean isSelected = false;

        public FolderItem(String name, int level) {

            this.name = name;
            this.level = level;
        }

        public FolderItem(String name, boolean isSelected){
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getName() {

            return name;
        }

        public String getPath()
        {
            return path;
        }

        public int getLevel() {

            return level;
        }
    }

    /**
     * Backs the folder ListView with FolderItems built by folderChanged. mIsInRoot tells whether
     * the current list is the storage roots, which the click handler uses to pick root paths by
     * position.
     */
    protected static final class FolderAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<String> mSDCardsPathList;
        private List<FolderItem> mFoldersList = null;
        private TextView mFolderTextView;
        private String mInternalStorageRoot;
        private boolean mIsInRoot = false;
        private boolean mIsSpecialProcess = false;

        /**
         * Keeps a reference to the caller's root list rather than a copy, and starts with an empty
         * item list.
         */
        public FolderAdapter(Context context, String internalStorageRoot, List<String> SDCardsPathList, LayoutInflater layoutInflater, TextView folderTextView) {

            mContext = context;
            mLayoutInflater = layoutInflater;
            mInternalStorageRoot = internalStorageRoot;
            mSDCardsPathList = SDCardsPathList;
            mFolderTextView = folderTextView;

            mFoldersList = new ArrayList<FolderItem>();

            // Remember the first SD card that is not writable
            for (int i = 0; i < mSDCardsPathList.size(); i++) {
                if (!isWritablePath(context, mSDCardsPathList.get(i))) {
                    mReadOnlySdcarPath = mSDCardsPathList.get(i);
                    return;
                }
            }
        }

        protected boolean isInRoot() {

            return mIsInRoot;
        }

        protected boolean isIsSpecialProcess(){

            return mIsSpecialProcess;
        }
        private String mReadOnlySdcarPath = "";
        /**
         * Rebuilds the list for newFolder, which counts as inside storage when it starts with one
         * of the root paths; the first such root decides the title. Null or empty input becomes
         * "/".
         */
        protected void folderChanged(AlertDialog dialog, String newFolder, int level) {

            if (newFolder == null || newFolder.length() <= 0) {
                newFolder = "/";
            }
            mFoldersList.clear();

            boolean isEnableOK = false;

            mIsSpecialProcess = false;

            int index = 0;

            for (index = 0; index < mSDCardsPathList.size(); index++) {
                if (newFolder.startsWith(mSDCardsPathList.get(index))) {
                    isEnableOK = true;
                    break;
                }
            }

            File[] listFiles = null;
            String newFolderTitle = null;

            // Outside every root, the roots themselves become the entries, the title is the local
            // storage label and OK is disabled.
            if (!isEnableOK) {

                mIsInRoot = true;

                listFiles = new QCL_File[mSDCardsPathList.size()];

                for(int i=0;i < mSDCardsPathList.size();i++){
                    listFiles[i] = new QCL_File(mContext,mSDCardsPathList.get(i));
                }

                newFolderTitle = mContext.getString(R.string.str_local_storage);
            } else {
                mIsInRoot = false;

                // ".." appears when the path splits into more than one piece;
                // "/storage/emulated/0" gives four, so even a root gets it. Going up from there to
                // "/storage/emulated" matches no root and shows the root list.
                String[] rawData = newFolder.split("/");

                // Add up one level folder
                if (rawData.length > 1) {
                    FolderItem fItem = new FolderItem(UP_ONE_LEVEL, level);
                    mFoldersList.add(fItem);
                }

                String sdCardRawPath = mSDCardsPathList.get(index);

                // The internal root is replaced by the local and internal storage labels. Any
                // other root loses everything before its last '/', e.g.
                // "/storage/ABCD-1234/Movies" shows as "<local storage>/ABCD-1234/Movies".
                if (sdCardRawPath.startsWith(mInternalStorageRoot)){
                    newFolderTitle = newFolder.replace(mInternalStorageRoot, mContext.getString(R.string.str_local_storage)+"/"+mContext.getString(R.string.str_internal_storage));
                }
                else{
                    newFolderTitle = newFolder.replace(sdCardRawPath.subSequence(0, sdCardRawPath.lastIndexOf("/")),mContext.getString(R.string.str_local_storage));
                }
                // The listing of this folder supplies the entries; a null or empty result leaves
                // only "..".
                QCL_File newFolderFile = new QCL_File(mContext, newFolder);

                listFiles = newFolderFile.listFiles();
            }

            // Enable or disable "OK" button
            if (dialog != null) {
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setEnabled(isEnableOK);
                }
            }

            // Only visible directories become rows; at root level, the internal storage root is
            // shown under its label instead of its folder name.
            if (listFiles != null && listFiles.length > 0) {

                for (int i = 0; i < listFiles.length; i++) {
                    String subPath = listFiles[i].getPath().replace(newFolder + "/", "");

                    if (listFiles[i].isDirectory() && !listFiles[i].isHidden()) {

                        if(listFiles[i].getPath().equals(mInternalStorageRoot))   {
                            FolderItem fItem = new FolderItem(mContext.getString(R.string.str_internal_storage), level);
                            mFoldersList.add(fItem);
                        }
                        else {
                            FolderItem fItem = new FolderItem(listFiles[i].getName(), level);
                            mFoldersList.add(fItem);
                        }
                    }
                }
                // Inside a root the rows are sorted with NaturalOrderComparator, and any item
                // compared against ".." as second argument goes after it. The root list keeps
                // sdCardsPathList order, which the click handler relies on.
                if(mIsInRoot == false) {
                    Collections.sort(mFoldersList, new Comparator< FolderItem >() {
                        @Override
                        public int compare(FolderItem o1, FolderItem o2) {
                            if ( UP_ONE_LEVEL.equals( o2.getName() ) )
                                return 1;
                            return new NaturalOrderComparator().compare(o1.getName(), o2.getName());
                        }
                    });
                }
            }

            // The header shows the readable title, while its tag keeps the raw path read by OK and
            // by item clicks.
            mFolderTextView.setText(newFolderTitle);
            mFolderTextView.setTag(newFolder);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return mFoldersList == null ? 0 : mFoldersList.size();
        }

        @Override
        public Object getItem(int position) {

            // Out-of-range positions give null instead of throwing.
            return position < 0 || position >= getCount() ? null : mFoldersList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses convertView when given. The ".." row gets the back icon and never the highlight;
         * in special mode other rows switch to the centred title layout, and the ".." row's
         * content is hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View retView = convertView;

            if (retView == null) {

                retView = mLayoutInflater.inflate(R.layout.element_folder_listview_item, null);
            }

            if (retView == null) {

                return null;
            }

            FolderItem fItem = (FolderItem) getItem(position);
            String name = fItem.getName();

            ImageView imgView = (ImageView) retView.findViewById(R.id.listImage);
            if (imgView != null) {
                imgView.setImageResource(UP_ONE_LEVEL.equals(name) ? R.drawable.ic_icon_goback :R.drawable.ic_icon_button_nav_folder_focus);
                imgView.setVisibility(View.VISIBLE);
            }

            LinearLayout linearLayout_MainInfo = (LinearLayout) retView.findViewById(R.id.linearLayout_MainInfo);
            LinearLayout linearLayout_MainInfoCenter = (LinearLayout) retView.findViewById(R.id.linearLayout_MainInfoCenter);

            LinearLayout itemOutForm = (LinearLayout)retView.findViewById(R.id.ItemOutForm);
            if(UP_ONE_LEVEL.equals(name) || fItem.isSelected == false) {
                itemOutForm.setBackgroundResource(R.drawable.tranparent);
            }
            else {
                itemOutForm.setBackgroundResource(R.drawable.abc_list_focused_holo);
            }

            final TextView itemTitleView = (TextView)retView.findViewById(R.id.ItemTitle);
            if(itemTitleView != null)
            {
                itemTitleView.setText(name);

                if(mIsSpecialProcess){

                    if(name.equals(UP_ONE_LEVEL)) {
                        linearLayout_MainInfo.setVisibility(View.GONE);
                        linearLayout_MainInfoCenter.setVisibility(View.GONE);
                    }
                    else {
                        itemTitleView.setVisibility(View.VISIBLE);

                        if (imgView != null) {
                            imgView.setVisibility(View.GONE);
                        }

                        TextView itemTitleViewCenter = (TextView) retView.findViewById(R.id.ItemTitleCenter);
                        if(itemTitleViewCenter != null) {
                            itemTitleViewCenter.setText(name);
                        }

                        linearLayout_MainInfo.setVisibility(View.GONE);
                        linearLayout_MainInfoCenter.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    itemTitleView.setVisibility(View.VISIBLE);
                    linearLayout_MainInfo.setVisibility(View.VISIBLE);
                    linearLayout_MainInfoCenter.setVisibility(View.GONE);
                }
            }

            return retView;
        }
    }
}
