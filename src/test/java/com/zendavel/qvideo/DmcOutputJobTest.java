package com.zendavel.qvideo;

import static com.zendavel.qvideo.ChromecastJobTest.tap;
import static com.zendavel.qvideo.ChromecastJobTest.waitFor;
import static com.zendavel.qvideo.ChromecastJobTest.withText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A DLNA renderer the NAS lists is picked in the output device list; the video tapped next plays on it,
 * and the mini player's pause, play and close reach the renderer's state on the NAS.
 */
@RunWith(RobolectricTestRunner.class)
public class DmcOutputJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), new byte[1024]);
        Properties p = new Properties();
        p.setProperty("port", "0");
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("renderers", "Living room|DLNA");
        nas = NasStandIn.start(p);
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void pickedRendererPlaysPausesAndStops() throws Exception {
        Activity main = ChromecastJobTest.logIn(nas);
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);

        main.onOptionsItemSelected(new RoboMenuItem(main.getResources().getIdentifier("action_select_output_device", "id", main.getPackageName())));
        waitFor(() -> withText(decor, "Living room") != null);
        tap(withText(decor, "Living room"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(decor, "holiday"));
        java.lang.reflect.Field session = MainVideoActivityWithCommon.class.getDeclaredField("mSession");
        session.setAccessible(true);
        String sid = ((QCL_Session) session.get(main)).getSid();
        String status = "http://127.0.0.1:" + nas.port() + "/video/api/dmc.php?a=getPlayerStatus&d=renderer-1&sid=" + sid;
        assertState(status, "PLAY");
        assertTrue(get(status).contains("<trackContent>1</trackContent>"));

        main.onBackPressed(); // the full-screen player down to the mini player
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_play").performClick();
        assertState(status, "PAUSE");
        AppStart.find(main, "mini_player_play").performClick();
        assertState(status, "PLAY");
        AppStart.find(main, "mini_player_close").performClick();
        assertState(status, "STOP");
    }

    private static void assertState(String status, String state) throws Exception {
        waitFor(() -> get(status).contains("<playerState>" + state + "<"));
        assertTrue(get(status), get(status).contains("<playerState>" + state + "<"));
    }

    private static String get(String url) {
        try {
            return new String(new java.net.URL(url).openStream().readAllBytes());
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
