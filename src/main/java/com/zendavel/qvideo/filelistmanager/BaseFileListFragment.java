/*
 * Provides a base fragment for file browsers that show one file list in either a ListView or a
 * GridView, with the chosen layout and sort order kept in the "filelist_manager_preferences"
 * store. Sorting reads its key and direction back from that store, so a change is committed first;
 * the list is then re-sorted in place and handed to both adapters. Commands chosen elsewhere
 * travel as an app-scoped broadcast from sendFileDetailCommandBroadcast to the receiver registered
 * in onCreate, which passes them to doFileDetailCommand for subclasses to act on. The receiver is
 * registered from onCreate until onDestroy.
 */
package com.zendavel.qvideo.filelistmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.datastruct.QCL_FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaseFileListFragment extends Fragment {
    /**
     * Command codes carried in the FILE_DETAIL_COMMAND extra; what each one does is left to
     * subclasses in doFileDetailCommand.
     */
    public static final int FILE_DETAIL_CMD_OPEN = 0;
    public static final int FILE_DETAIL_CMD_SHARE_LINK = 1;
    public static final int FILE_DETAIL_CMD_SHARE_FILE = 2;
    public static final int FILE_DETAIL_CMD_DOWNLOAD = 3;
    public static final int FILE_DETAIL_CMD_OPEN_IN = 4;
    public static final int FILE_DETAIL_CMD_RENAME = 5;
    public static final int FILE_DETAIL_CMD_COPY = 6;
    public static final int FILE_DETAIL_CMD_MOVE = 7;
    public static final int FILE_DETAIL_CMD_DELETE = 8;
    public static final int FILE_DETAIL_CMD_STREAM_IN = 9;
    public static final int FILE_DETAIL_CMD_ADD_TO_TRANSCODE_QUEUE = 10;
    public static final int FILE_DETAIL_CMD_REMOVE_FROM_TRANSCODE_QUEUE = 11;
    public static final int FILE_DETAIL_CMD_FROM_NAS_TO_AIRPLAY = 12;
    public static final int FILE_DETAIL_CMD_FROM_NAS_TO_DLNA = 13;
    public static final int FILE_DETAIL_CMD_ZIP = 14;
    public static final int FILE_DETAIL_CMD_UNZIP = 15;
    public static final String FILE_DETAIL_COMMAND_BROADCAST_ACTION = "FileDetailCommandBroadcastAction";
    public static final String FILE_DETAIL_FOLDER_TYPE = "FileDetailFolderType";
    public static final String FILE_DETAIL_INDEX = "FileDetailIndex";
    public static final String FILE_DETAIL_COMMAND = "FileDetailCommand";
    protected AppCompatActivity mActivity = null;
    /**
     * true shows mListView and hides mGridView, false does the reverse; displayFilesByViewType
     * applies it.
     */
    protected boolean mListViewType = true;
    protected ListView mListView = null;
    protected GridView mGridView = null;
    /**
     * Zero or less means not yet chosen, so onCreate fills it from getGridViewNumColumns.
     */
    protected int mGridViewNumColumns = 0;
    /**
     * sortingTypeChanged hands the same sorted mFileList to both adapters, so list and grid show
     * one order.
     */
    protected MultiSelectAdapter mFileListAdapter = null;
    protected MultiSelectAdapter mFileGridAdapter = null;
    protected ArrayList<QCL_FileItem> mFileList = null;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; null before onCreate runs.
     */
    protected FileDetailCommandReceiver mFileDetailCommandReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to be an AppCompatActivity; this reference is used
        // later for preferences and menu invalidation.
        mActivity = (AppCompatActivity) getActivity();
        mFileDetailCommandReceiver = new FileDetailCommandReceiver();
        // Not exported, so it only gets broadcasts sent from inside this app, which is what
        // sendFileDetailCommandBroadcast produces.
        // The served androidx.core (1.6.0) has no ContextCompat.registerReceiver; the platform call it wraps.
        if (android.os.Build.VERSION.SDK_INT >= 26)
            mActivity.registerReceiver(mFileDetailCommandReceiver, new IntentFilter(FILE_DETAIL_COMMAND_BROADCAST_ACTION), android.content.Context.RECEIVER_NOT_EXPORTED);
        else
            mActivity.registerReceiver(mFileDetailCommandReceiver, new IntentFilter(FILE_DETAIL_COMMAND_BROADCAST_ACTION));

        // A subclass may preset the column count before onCreate; otherwise the overridable
        // default from getGridViewNumColumns is used.
        if (mGridViewNumColumns <= 0) {
            mGridViewNumColumns = getGridViewNumColumns();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFileDetailCommandReceiver != null) {
            // Unregisters through the activity so broadcasts stop reaching a destroyed fragment.
            getActivity().unregisterReceiver(mFileDetailCommandReceiver);
        }
    }

    protected class FileDetailCommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!FILE_DETAIL_COMMAND_BROADCAST_ACTION.equalsIgnoreCase(intent.getAction())) return;

            // Missing extras fall back to false, 0 and 0, so a broadcast without a command arrives
            // as FILE_DETAIL_CMD_OPEN on index 0.
            boolean folderType = intent.getBooleanExtra(FILE_DETAIL_FOLDER_TYPE, false);
            int index = intent.getIntExtra(FILE_DETAIL_INDEX, 0);
            int command = intent.getIntExtra(FILE_DETAIL_COMMAND, 0);

            doFileDetailCommand(folderType, index, command);
        }
    }

    /**
     * Stores the layout choice under "is_list_view" with a synchronous commit, then switches which
     * view is visible.
     */
    protected void viewTypeChanged(boolean isListViewType) {
        mListViewType = isListViewType;
        SharedPreferences pref = mActivity.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_list_view", mListViewType);
        editor.commit();

        displayFilesByViewType();
    }

    protected void displayFilesByViewType() {
        // Exactly one of the two views is visible; the options menu is then rebuilt so it can
        // reflect the new layout.
        mListView.setVisibility ((mListViewType) ? View.VISIBLE : View.GONE);
        mGridView.setVisibility((mListViewType) ? View.GONE : View.VISIBLE);
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing when neither the key nor the direction changed. Otherwise the new values are
     * committed before sortingFile runs, because sortingFile reads them from preferences rather
     * than from these parameters.
     */
    protected void sortingTypeChanged(int orginSortingType, int originSortingDirection, int newSortingType, int newSortingDirection) {
        if (orginSortingType != newSortingType || originSortingDirection != newSortingDirection) {
            SharedPreferences pref = mActivity.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("file_list_sorting_type", newSortingType);
            editor.putInt("file_list_sorting_direction", newSortingDirection);
            editor.commit();
        } else {
            return;
        }

        // Both adapters must exist whenever mFileList is set, since both are updated here.
        if (mFileList != null) {
            sortingFile(mFileList);
            mFileListAdapter.setData(mFileList);
            mFileListAdapter.notifyDataSetChanged();

            mFileGridAdapter.setData(mFileList);
            mFileGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts the list in place; lists of zero or one item are left untouched and preferences are
     * not read.
     */
    protected void sortingFile(ArrayList<QCL_FileItem> mFileListData) {
        if (mFileListData != null && mFileListData.size() > 1) {
            SharedPreferences pref = mActivity.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE);
            /** sorting type define
             * 0: none
             * 1: last modified time
             * 2: size
             * 3: file extension
             */
            final int sortingType = pref.getInt("file_list_sorting_type", 0);
            /** sorting direction define
             * 0: ascending
             * otherwise: descending
             */
            final int sortingDirection = pref.getInt("file_list_sorting_direction", 0);
            Collections.sort(mFileListData, new Comparator<QCL_FileItem>() {
                @Override
                public int compare(QCL_FileItem object1, QCL_FileItem object2) {
                    // A QSyncFolder entry is ranked after the other item before the direction
                    // step, so it ends up last in both ascending and descending order.
                    if (object1.getType().equals("QSyncFolder")) return 1;
                    if (object2.getType().equals("QSyncFolder")) return -1;

                    boolean isConstFolder1 = object1.getType().equals("Folder");
                    boolean isConstFolder2 = object2.getType().equals("Folder");

                    int compareResult = 0;
                    // Folders precede files in ascending order; the direction step below moves
                    // them after files when descending.
                    if (isConstFolder1 != isConstFolder2) {
                        compareResult = (isConstFolder1) ? -1 : 1;
                    } else {
                        switch (sortingType) {
                            case 1:
                                // Times are compared as text, which matches chronological order
                                // for fixed-width stamps such as the yyyy/MM/dd HH:mm:ss form
                                // LocalFileListController writes.
                                compareResult = object1.getTime().compareToIgnoreCase(object2.getTime());
                                break;
                            case 2:
                                compareResult = (Long.valueOf(object1.getSize()).compareTo(Long.valueOf(object2.getSize())));
                                break;
                            case 3:
                                // Two folders have no extension to compare, so they go straight to
                                // the name tie-break.
                                if (isConstFolder1 && isConstFolder2) break;

                                int index1 = object1.getName().lastIndexOf('.');
                                int index2 = object2.getName().lastIndexOf('.');
                                // A name has no extension when it has no dot or ends with one.
                                // Such names sort before names with an extension, e.g. "notes"
                                // before "clip.mp4"; otherwise extensions compare
                                // case-insensitively, so "b.AVI" precedes "a.mp4".
                                if ((index1 == -1 || index1 + 1 == object1.getName().length()) && (index2 == -1 || index2 + 1 == object2.getName().length())) {
                                    compareResult = 0;
                                } else if (index1 == -1 || (index1 + 1) == object1.getName().length()) {
                                    compareResult = -1;
                                } else if (index2 == -1 || (index2 + 1) == object2.getName().length()) {
                                    compareResult = 1;
                                } else {
                                    compareResult = object1.getName().substring(index1 + 1).compareToIgnoreCase(object2.getName().substring(index2 + 1));
                                }
                                break;
                            default:
                                // no sorting key, fall back to name order below
                                break;
                        }
                        // Equal keys, and every pair under sorting type 0, are ordered by
                        // case-insensitive name.
                        if (compareResult == 0) compareResult = object1.getName().compareToIgnoreCase(object2.getName());
                    }

                    // adjust sorting direction
                    if (sortingDirection == 0) {
                        return compareResult;
                    } else {
                        // Negating flips every result from above, including the folder-before-file
                        // order.
                        return compareResult * -1;
                    }
                }
            });
        }
    }

    /**
     * setPackage limits delivery to this app's own receivers, matching the non-exported
     * registration in onCreate.
     */
    public static void sendFileDetailCommandBroadcast(Context context, boolean folderType, int index, int command) {
        Intent intent = new Intent(FILE_DETAIL_COMMAND_BROADCAST_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FILE_DETAIL_FOLDER_TYPE, folderType);
        intent.putExtra(FILE_DETAIL_INDEX, index);
        intent.putExtra(FILE_DETAIL_COMMAND, command);
        context.sendBroadcast(intent);
    }

    /**
     * Receives the raw values from the broadcast on the receiver's thread; the base version
     * ignores them.
     */
    protected void doFileDetailCommand(boolean folderType, int index, int command) {
        // Override by subclass to implement something to do when received command
    }

    /**
     * Read in onCreate only while mGridViewNumColumns is unset; subclasses override it to change
     * the grid width.
     */
    public int getGridViewNumColumns() {
        return 2;
    }
}
