/*
 * Reads the target server and an assigned ID from the launching Intent once the base class sets up
 * its controls, then hands both to the base class through the protected getters.
 */
package com.zendavel.qvideo.qid;

import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QidLoginActivity extends QBW_QidLogin {
    private QCL_Server mTargetServer = null;
    private String mAssignedQid = "";

    protected boolean initControl() {
        super.initControl();
        this.mTargetServer = (QCL_Server) getIntent().getParcelableExtra("targetServer");
        // Without extras the ID stays an empty string, but extras lacking the "assignedQid" key
        // make getString return null.
        if (this.getIntent().getExtras() != null) {
            this.mAssignedQid = this.getIntent().getExtras().getString("assignedQid");
        }
        return true;
    }

    protected QCL_Server getTargetServer() {
        return this.mTargetServer;
    }

    protected String getAssignedQid() {
        return this.mAssignedQid;
    }

    protected void beforeActivityFinished() {
        super.beforeActivityFinished();
    }
}
