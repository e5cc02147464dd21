package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the tutorial (under the privacy terms), then the LAN search, on the first launch; the server list (under the region page on its first opening) later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchShowsTutorialLaterLaunchShowsServerList() throws Exception {
        AppStart.newProcess();
        List<Activity> first = AppStart.next(AppStart.launch());
        assertEquals("com.zendavel.qvideo.login.TutorialWithCommActivity", first.get(0).getClass().getName());
        assertEquals("com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity", first.get(1).getClass().getName());
        AppStart.find(first.get(1), "acceptButton").performClick();
        AppStart.more(first.get(0), "Skip");
        assertEquals("com.zendavel.qvideo.login.ServerSearchWithCommon", shadowOf(first.get(0)).getNextStartedActivity().getComponent().getClassName());

        List<Activity> later = AppStart.next(AppStart.launch());
        assertEquals(2, later.size());
        Activity list = later.get(0);
        assertEquals("com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity", later.get(1).getClass().getName());
        assertEquals("com.zendavel.qvideo.login.ServerLogin", list.getClass().getName());
        assertEquals("navigatelogin", list.getIntent().getAction());
        // no NAS yet: the list stays hidden, adding one is offered
        assertNull(AppStart.find(list, "realServerListView"));
        assertNotNull(AppStart.find(list, "addServer"));
    }
}
