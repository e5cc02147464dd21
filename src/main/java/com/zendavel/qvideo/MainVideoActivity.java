package com.zendavel.qvideo;

import com.zendavel.common.qtshttpapi.loginmanager.Server;

/**
 * The older main screen, whose pages read the NAS they show as a Server (MainVideoActivityWithCommon
 * holds a QCL_Server instead).
 */
public class MainVideoActivity extends BaseActivity {
    protected Server mServer = null;

    public Server getServer() {
        return mServer;
    }
}
