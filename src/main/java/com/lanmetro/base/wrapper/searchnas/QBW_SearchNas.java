package com.lanmetro.base.wrapper.searchnas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zendavel.common.controller.SearchController;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.adapter.QBW_ServerListAdapter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Finds the NASes on the local network (SearchController's UDP search) and lists them; picking
 * one, or "add NAS", opens the app's edit page, and "QID sign in" its QID page. The app says
 * which pages and options through the abstract methods.
 */
public abstract class QBW_SearchNas extends QBU_Toolbar {

    protected QBW_ServerListAdapter mServerListAdapter = null;
    private SearchController mSearchController = null;
    private final ArrayList<QCL_Server> mFoundServerList = new ArrayList<QCL_Server>();

    protected abstract boolean isEndOfLifeApp();
    protected abstract boolean isEndOfServiceApp();
    protected abstract Class<?> getServerEditPageClass();
    protected abstract Class<?> getAboutPageClass();
    protected abstract Class<?> getQidLoginPageClass();
    protected abstract ArrayList<Integer> getDynamicPermissionList();
    protected abstract int getIDimgIcon();
    protected abstract boolean isNeedQidLogin();
    protected abstract int getBottomBottonStateBackground();
    protected abstract int getServerStateBackground();
    protected abstract Class<?> getStartupWizardPageClass();
    protected abstract Class<?> getRegionSettingPageClass();
    protected abstract QCL_RegionUtil.RegionStyle getRegionSettingStyle();
    protected abstract void goToEditNASPage(QCL_Server server);

    /**
     * Each search answer refreshes the list with every NAS found so far (the search's sorted copy
     * in msg.obj), each with the ports it answered, which its edit page fills in (auto port), its
     * system port also as the port a user would give it ("-1" when it answered none: the edit
     * page then fills in the default port).
     */
    private final Handler mUpdateListHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mFoundServerList.clear();
            if (msg.obj != null) {
                for (com.zendavel.common.qtshttpapi.loginmanager.Server found : (ArrayList<com.zendavel.common.qtshttpapi.loginmanager.Server>) msg.obj) {
                    QCL_Server server = new QCL_Server(found);
                    server.setUseAutoPort(true);
                    server.setUserInputInternalPort(found.getSystemPort());
                    server.setUserInputExternalPort(found.getSystemPort());
                    mFoundServerList.add(server);
                }
            }
            mServerListAdapter.resetServerList(mFoundServerList, true);
        }
    };

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        mServerListAdapter = new QBW_ServerListAdapter(this, QBW_ServerListAdapter.MODE_AUTO_SCAN);
        ListView listView = findViewById(R.id.listview_search_nas);
        listView.setAdapter(mServerListAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> goToEditNASPage(mFoundServerList.get(position)));
        findViewById(R.id.btn_add_nas_manually).setOnClickListener(v -> goToEditNASPage(null));
        View qidButton = findViewById(R.id.btn_qid_signin);
        qidButton.setVisibility(isNeedQidLogin() ? View.VISIBLE : View.GONE);
        qidButton.setOnClickListener(v -> startActivityForResult(new Intent(this, getQidLoginPageClass()), 10));
        setActionBarDisplayHomeAsUpEnabled(true);
        startSearch();
        return true;
    }

    private void startSearch() {
        try {
            mSearchController = new SearchController(this, SearchController.UDP_ASYNC_SEARCH);
            mSearchController.setUpdateUIHandler(mUpdateListHandler);
            mSearchController.start();
            mSearchController.search();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSearchController != null) {
            mSearchController.stop();
            mSearchController.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbw_search_nas;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
