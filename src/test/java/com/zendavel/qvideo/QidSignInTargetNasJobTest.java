package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.common.ServerControlManager;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A NAS in the server list that fails to log in offers "Sign in QID" (CommonResource's login error dialog), which
 * opens the server list with that NAS as the target: the account's device matches it and the NAS logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class QidSignInTargetNasJobTest {
    private NasStandIn nas;

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void signInForANasMatchesItAndLogsIn() throws Exception {
        nas = QidSignInNasJobTest.accountWithTheNas();
        QBW_ServerController servers = ServerControlManager.getInstance(RuntimeEnvironment.getApplication());
        QCL_Server added = AppStart.server(nas, "target");
        added.setRememberPassword("1");
        servers.newServer(added);
        QCL_Server saved = servers.getServerList().get(0);
        AppStart.next(AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin")));
        Intent qidLogin = new Intent("qidlogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin").putExtra("targetServer", saved);
        // the list shows the end-of-service notice first, until the user ticks "don't show" and closes it; then taps again
        Activity notice = AppStart.next(AppStart.open(qidLogin)).get(0);
        AppStart.find(notice, "qbu_cb_eol_dont_show").performClick();
        AppStart.find(notice, "iv_close").performClick();
        Activity list = AppStart.open(qidLogin);
        QidSignInNasJobTest.signIn(list);
        assertEquals("d1", servers.getServer(saved.getUniqueID()).getDeviceId());
        assertEquals("com.zendavel.qvideo.MainVideoActivityWithCommon", AppStart.started(list).get(0).getClass().getName());
    }
}
