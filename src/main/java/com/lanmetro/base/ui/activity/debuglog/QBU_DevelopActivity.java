/*
 * Abstract activity that hosts the developer screens. It reads a station name, a station version
 * and a server from its launching Intent, then shows the subclass's developer fragment in the main
 * container. On request it stacks the auto-test list fragment or the subclass's login fragment on
 * top, and gives each of them the server inside a nested Intent argument.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.debuglog.autotest.QBU_AutoTestListFragment;
import com.lanmetro.base.ui.activity.debuglog.autotest.QBU_DevelopFragmentCallback;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public abstract class QBU_DevelopActivity extends QBU_Toolbar implements QBU_DevelopFragmentCallback {
    public static final String KEY_DEVELOP_STATION_NAME = "key_station_name";
    public static final String KEY_DEVELOP_STATION_VERSION = "key_station_version";
    public static final String KEY_DEVELOP_RUN_SERVER = "key_server";
    /**
     * Filled from the launching Intent in onCreate. Any extra the Intent lacks is left null.
     */
    protected String stationName;
    protected String stationVersion;
    protected QCL_Server server;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationName = getIntent().getStringExtra(KEY_DEVELOP_STATION_NAME);
        stationVersion = getIntent().getStringExtra(KEY_DEVELOP_STATION_VERSION);
        server = getIntent().getParcelableExtra(KEY_DEVELOP_RUN_SERVER);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Fragment fragment = getDevelopFragment();
        // If the subclass returns null, initialization reports failure and nothing is placed in
        // the container.
        if(fragment == null) return false;

        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);

        return true;
    }
    protected abstract Fragment getDevelopFragment();
    protected abstract Fragment getAutoTestLoginFragment();
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The up arrow is switched on again after the default back handling, so it stays shown on
        // whichever page remains.
        setActionBarDisplayHomeAsUpEnabled(true);
    }
    /**
     * The arguments hold one Parcelable under "Intent", whose "server" extra is the current server
     * (possibly null). Any earlier arguments on the fragment are replaced.
     */
    private void updateArguments(Fragment fragment) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtra("server", server);
        bundle.putParcelable("Intent", intent);
        fragment.setArguments(bundle);
    }
    @Override
    public void gotoAutoTestListPage() {
        QBU_AutoTestListFragment fragment = new QBU_AutoTestListFragment();
        updateArguments(fragment);
        addFragmentToMainContainer(fragment, true);
    }
    @Override
    public void gotoAutoTestLoginPage(){
        Fragment fragment = getAutoTestLoginFragment();
        // A subclass may return null to offer no login page, and then the call does nothing.
        if(fragment != null) {
            updateArguments(fragment);
            addFragmentToMainContainer(fragment, true);
        }
    }
}
