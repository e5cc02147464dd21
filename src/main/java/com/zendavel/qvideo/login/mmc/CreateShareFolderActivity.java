/*
 * Supplies the fragment that the QBU_CreateShareFolderActivity base shows, building a new
 * CreateShareFolderFragment on every call and keeping the latest one in
 * mCreateShareFolderFragment.
 */
package com.zendavel.qvideo.login.mmc;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.mmc.QBU_CreateShareFolderActivity;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class CreateShareFolderActivity extends QBU_CreateShareFolderActivity {

    private QBW_AuthenticationAPI mAuthAPI = null;
    private QCL_Server selServer = null;
    private CreateShareFolderFragment mCreateShareFolderFragment = null;
    @Override
    protected Fragment getCreateFolderFragment() {

        mCreateShareFolderFragment = new CreateShareFolderFragment();

        return mCreateShareFolderFragment;
    }
}
