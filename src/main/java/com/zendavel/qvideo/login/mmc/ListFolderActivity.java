/*
 * Supplies the QBU_ListFolderActivity base with a new ListFolderFragment on each call, keeping the
 * latest one in mFileListFragment.
 */
package com.zendavel.qvideo.login.mmc;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.mmc.QBU_ListFolderActivity;

public class ListFolderActivity extends QBU_ListFolderActivity {
    private ListFolderFragment mFileListFragment = null;
    @Override
    protected Fragment getFileListFragment() {

        mFileListFragment  = new ListFolderFragment();

        return mFileListFragment;
    }
}
