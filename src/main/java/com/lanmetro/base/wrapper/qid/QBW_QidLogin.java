package com.lanmetro.base.wrapper.qid;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Hosts the QID sign-in page (QBW_QidLoginFragment). The "qidLoginUrlSite" extra picks the
 * sign-in site; the "targetServer" and "assignedQid" extras name a server to match and an assigned
 * QID (a subclass may name others); the fragment asks for them through the callbacks.
 */
public class QBW_QidLogin extends QBU_Toolbar {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        QBW_QidLoginFragment fragment = new QBW_QidLoginFragment();
        Bundle arguments = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            arguments.putString(QBW_QidLoginFragment.KEY_QID_LOGIN_URL_SITE, getIntent().getExtras().getString("qidLoginUrlSite", ""));
        }
        fragment.setArguments(arguments);
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    protected QCL_Server getTargetServer() {
        return getIntent().getParcelableExtra("targetServer");
    }

    protected String getAssignedQid() {
        String qid = getIntent().getStringExtra("assignedQid");
        return qid != null ? qid : "";
    }

    protected void beforeActivityFinished() {
    }

    public QCL_Server getTargetServerCallback() {
        return getTargetServer();
    }

    public String getAssignedQidCallback() {
        return getAssignedQid();
    }

    public void beforeActivityFinishedCallBack() {
        beforeActivityFinished();
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
