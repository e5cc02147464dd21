package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the tutorial (under the privacy terms) on the first launch, the server list later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Ignore("the launch path (UILApplication, Qvideo, ServerLogin) is not in the build yet; not run so far")
    @Test
    public void firstLaunchShowsTutorialLaterLaunchShowsServerList() throws Exception {
        List<Activity> first = AppStart.next(AppStart.launch());
        assertEquals("com.zendavel.qvideo.login.TutorialWithCommActivity", first.get(0).getClass().getName());
        assertEquals("com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity", first.get(1).getClass().getName());
        AppStart.find(first.get(1), "acceptButton").performClick();
        AppStart.find(first.get(0), "qbu_tvStart").performClick();

        List<Activity> later = AppStart.next(AppStart.launch());
        assertEquals(1, later.size());
        Activity list = later.get(0);
        assertEquals("com.zendavel.qvideo.login.ServerLogin", list.getClass().getName());
        assertEquals("navigatelogin", list.getIntent().getAction());
        assertEquals(0, ((ListView) AppStart.find(list, "realServerListView")).getCount());
    }
}
