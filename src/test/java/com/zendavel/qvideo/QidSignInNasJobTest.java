package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.cloud.QidSignInSite;

import java.nio.file.Files;
import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server search page's "Sign in with QID": the QID stand-in's account has one NAS, on the LAN at the NAS
 * stand-in's address and port; after sign-in the server list shows it, and tapping it logs in to the NAS.
 */
@RunWith(RobolectricTestRunner.class)
public class QidSignInNasJobTest {
    private NasStandIn nas;

    @After
    public void stopNas() {
        nas.stop();
    }

    @Before
    public void start() throws Exception {
        nas = accountWithTheNas();
    }

    /** The NAS stand-in, and the QID stand-in's account with one NAS on the LAN at the stand-in's address and port. */
    static NasStandIn accountWithTheNas() throws Exception {
        Properties p = new Properties();
        p.setProperty("root", Files.createTempDirectory("nas").toString());
        p.setProperty("udpPort", "0");
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        NasStandIn nas = NasStandIn.start(p);
        System.setProperty("qvideo.finder.host", "127.0.0.1"); // the search page's LAN search asks the stand-in
        System.setProperty("qvideo.finder.port", String.valueOf(nas.udpPort()));
        AppStart.newProcess();
        AppStart.bindServices();
        AppStart.networkUp();
        RuntimeEnvironment.getApplication().getSharedPreferences("qid_standin", 0).edit().putString("qid.account", "ann@example.com")
                .putString("qid.access_token", "at-1").putString("qid.refresh_token", "rt-1").putString("qid.display_name", "Ann")
                .putString("qid.devices", "[{\"deviceName\": \"annsnas\", \"modelName\": \"NAS-STANDIN\", \"deviceId\": \"d1\","
                        + " \"lanIpV4\": [\"127.0.0.1\"], \"internalPort\": " + nas.port() + ", \"belongType\": 0}]").commit();
        return nas;
    }

    @Test
    public void signInListsTheAccountsNasWhichLogsIn() throws Exception {
        // the search page, as the first launch shows it: Sign in with QID, the account site signs in the account
        Activity search = AppStart.open(new Intent().setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerSearchWithCommon"));
        AppStart.find(search, "btn_qid_signin").performClick();
        signIn(search);

        // the server list the search page opens holds the account's NAS
        Activity list = AppStart.next(search).get(0);
        ListView servers = list.findViewById(id(list, "realServerListView"));
        assertEquals(1, servers.getAdapter().getCount());
        assertEquals("annsnas", ((QCL_Server) servers.getAdapter().getItem(0)).getName());

        // tapped, it asks for the NAS account and logs in
        shadowOf(servers).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog account = ShadowDialog.getLatestDialog();
        ((TextView) account.findViewById(id(list, "editText_username"))).setText("admin");
        ((TextView) account.findViewById(id(list, "editText_userpassword"))).setText("admin123");
        account.findViewById(id(list, "btn_ok")).performClick();
        assertEquals("com.zendavel.qvideo.MainVideoActivityWithCommon", AppStart.started(list).get(0).getClass().getName());
    }

    /** The QID sign-in page the host opened: the account site signs in the account, its success confirmed. */
    static void signIn(Activity host) throws Exception {
        Activity login = AppStart.next(host).get(0);
        WebView page = login.findViewById(com.lanmetro.base.ui.R.id.qbu_wv_qid_login);
        String redirect = QidSignInSite.signIn(login, shadowOf(page).getLastLoadedUrl(), "ann@example.com");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        AppStart.waitFor(() -> AppStart.message() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
