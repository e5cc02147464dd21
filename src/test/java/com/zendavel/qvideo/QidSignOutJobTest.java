package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.common.ServerControlManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings: the QID stand-in's account, signed in on the settings' sign-in page, is listed with its NAS in the
 * server list; Logout with "delete device" takes the account off the list and its NAS off the server list.
 */
@RunWith(RobolectricTestRunner.class)
public class QidSignOutJobTest {

    @Test
    public void logoutRemovesTheAccountAndItsNas() throws Exception {
        AppStart.newProcess();
        AppStart.networkUp();
        // granted before: else the settings page's open permission request takes the next activity result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        RuntimeEnvironment.getApplication().getSharedPreferences("qid_standin", 0).edit().putString("qid.account", "ann@example.com")
                .putString("qid.access_token", "at-1").putString("qid.refresh_token", "rt-1").putString("qid.display_name", "Ann")
                .putString("qid.devices", "[{\"deviceName\": \"annsnas\", \"modelName\": \"NAS-STANDIN\", \"deviceId\": \"d1\","
                        + " \"lanIpV4\": [\"127.0.0.1\"], \"internalPort\": 8080, \"belongType\": 0}]").commit();
        // the user's saved NAS, which the account's cloud device (same LAN address) turns out to be
        QCL_Server saved = new QCL_Server();
        saved.setName("Office");
        saved.setHost("127.0.0.1");
        saved.setPort("8080");
        ServerControlManager.getInstance(RuntimeEnvironment.getApplication()).newServer(saved);
        // Settings, as the server list and the slide menu open it
        FragmentActivity settings = (FragmentActivity) AppStart.open(new Intent().setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.setting.SystemSettingActivity"));
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Sign in QID: the account site's page signs in the stand-in's account
        list.findPreference("qid_signin").performClick();
        QidSignInNasJobTest.signIn(settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ann", settings.getString(R.string.qid_signin)), titles(list));
        assertEquals(1, ServerControlManager.getInstance(settings).getServerList("ann@example.com").size());

        // the account → More → Logout → delete device
        ((PreferenceCategory) list.findPreference("qid_manage")).getPreference(0).performClick();
        Activity detail = AppStart.next(settings).get(0);
        AppStart.more(detail, "Logout");
        ShadowDialog.getLatestDialog().findViewById(com.lanmetro.base.ui.R.id.button_DeleteDevice).performClick();
        shadowOf(settings).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppStart.waitFor(() -> titles(list).size() == 1);
        assertEquals(List.of(settings.getString(R.string.qid_signin)), titles(list));
        assertEquals(0, ServerControlManager.getInstance(settings).getServerList().size());
    }

    private static List<String> titles(PreferenceFragmentCompat list) {
        PreferenceCategory accounts = list.findPreference("qid_manage");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < accounts.getPreferenceCount(); i++) {
            titles.add(String.valueOf(accounts.getPreference(i).getTitle()));
        }
        return titles;
    }
}
