package com.zendavel.qvideo;

import static com.zendavel.qvideo.ChromecastJobTest.tap;
import static com.zendavel.qvideo.ChromecastJobTest.waitFor;
import static com.zendavel.qvideo.ChromecastJobTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * An AirPlay device is played to only when the NAS can drive it: a video app of 5.3.0 or later without
 * the AirPlay support bit gets the "needs the media server" message, and the device is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayRuleTest {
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
        p.setProperty("renderers", "Apple TV|Airplay");
        p.setProperty("appVersion", "5.3.0");
        nas = NasStandIn.start(p);
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void airPlayWithoutNasSupportIsRefused() throws Exception {
        Activity main = ChromecastJobTest.logIn(nas);
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        main.onOptionsItemSelected(new RoboMenuItem(main.getResources().getIdentifier("action_select_output_device", "id", main.getPackageName())));
        waitFor(() -> withText(decor, "Apple TV") != null);
        tap(withText(decor, "Apple TV"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(decor, "holiday"));
        String refused = main.getString(main.getResources().getIdentifier("qbu_airplay_need_dms", "string", main.getPackageName()));
        waitFor(() -> refused.equals(message()));
        assertEquals(refused, message());

        java.lang.reflect.Field session = MainVideoActivityWithCommon.class.getDeclaredField("mSession");
        session.setAccessible(true);
        String sid = ((QCL_Session) session.get(main)).getSid();
        String status = new String(new java.net.URL("http://127.0.0.1:" + nas.port() + "/video/api/dmc.php?a=getPlayerStatus&d=renderer-1&sid="
                + sid).openStream().readAllBytes());
        assertTrue(status, status.contains("<playerState>STOP<") && status.contains("<totalTracks>0<"));
    }

    /** The message of the dialog showing, or null. */
    private static String message() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
