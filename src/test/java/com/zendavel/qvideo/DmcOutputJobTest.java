package com.zendavel.qvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qvideo.multizone.MultiZoneManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import nasstandin.NasStandIn;

import org.junit.Before;
import org.junit.Test;

/**
 * A DLNA renderer the NAS lists is picked in the output device list; the video tapped next plays on it,
 * and the mini player's pause, play and close reach the renderer's state on the NAS, the player listing the renderer's
 * playlist all the while.
 */
public class DmcOutputJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        nas = startNas("Living room|DLNA", "5.1.0");
        if (MultiZoneManager.getInstance() != null) {
            MultiZoneManager.getInstance().destroy(); // a new app process: no output list from an earlier test
        }
    }

    /** The NAS stand-in with holiday.mp4, the renderers and the video app version given. */
    static NasStandIn startNas(String renderers, String appVersion) throws Exception {
        return startNas(renderers, appVersion, new byte[1024], "");
    }

    /** As above, holiday.mp4 holding the bytes given and the NAS state (.nas-state.properties) given. */
    static NasStandIn startNas(String renderers, String appVersion, byte[] holiday, String state) throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), holiday);
        Files.write(new File(root, ".nas-state.properties").toPath(), state.getBytes());
        Properties p = new Properties();
        p.setProperty("port", "0");
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("renderers", renderers);
        p.setProperty("appVersion", appVersion);
        AppStart.newProcess();
        AppStart.bindServices();
        return NasStandIn.start(p);
    }

    /** Opens the output device list from the main screen's menu and picks the device named. */
    static void pick(Activity main, String device) throws Exception {
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        AppStart.action(main, "Select output device");
        waitFor(() -> withText(decor, device) != null);
        tap(withText(decor, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The renderer's player status as the NAS keeps it. */
    static String status(NasStandIn nas, Activity main) {
        return status(nas, main, "renderer-1");
    }

    /** The player status of the renderer with that id (renderer-N, the Nth of the NAS's renderers). */
    static String status(NasStandIn nas, Activity main, String renderer) {
        try {
            return dmc(nas, main, "getPlayerStatus&d=" + renderer);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    /** The NAS's answer to the DMC request given (its action and parameters), sent with the app's session. */
    static String dmc(NasStandIn nas, Activity main, String query) throws java.io.IOException {
        String sid = ((QCL_Session) get(main, "mSession")).getSid();
        return new String(new java.net.URL("http://127.0.0.1:" + nas.port() + "/video/api/dmc.php?a=" + query + "&sid=" + sid)
                .openStream().readAllBytes());
    }

    @Test
    public void pickedRendererPlaysPausesAndStops() throws Exception {
        Activity main = main();
        pick(main, "Living room");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        assertState(main, "PLAY");
        assertTrue(status(nas, main).contains("<trackContent>1</trackContent>"));
        Set<String> seen = awhile(main); // the full-screen player lists the renderer's playlist all the while
        assertTrue(seen.toString(), seen.contains("1/1") && !seen.contains("0/0"));

        main.onBackPressed(); // the full-screen player down to the mini player
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_play").performClick();
        assertState(main, "PAUSE");
        awhile(main);
        AppStart.find(main, "mini_player_play").performClick();
        assertState(main, "PLAY");
        View mini = AppStart.find(main, "blockLayout"); // a tap on the mini player expands it
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        seen = awhile(main);
        assertTrue(seen.toString(), seen.contains("1/1") && !seen.contains("0/0"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_close").performClick();
        assertState(main, "STOP");
    }

    @Test
    public void rendererGoingPastTheListKeepsPlaying() throws Exception {
        Activity main = main();
        pick(main, "Living room");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        assertState(main, "PLAY");
        String status = status(nas, main);
        String id = status.substring(status.indexOf("<trackContent>") + 14, status.indexOf("</trackContent>"));
        // another phone adds holiday to the renderer's playlist once more and plays that second item
        dmc(nas, main, "addPlaylistItems&t=VideoStation_renderer-1&f=1%7C" + id);
        dmc(nas, main, "jump&d=renderer-1&o=1");
        assertTrue(status(nas, main).contains("<currTrack>2<"));
        Set<String> seen = awhile(main); // the status poll sees track 2 of a list the app holds one item of
        assertTrue(seen.toString(), seen.contains("holiday"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_close").performClick();
        assertState(main, "STOP");
    }

    /** A user's few seconds on the screen, the status poll running meanwhile: the texts it showed. */
    private static Set<String> awhile(Activity main) throws Exception {
        Set<String> seen = new HashSet<>();
        long until = System.currentTimeMillis() + 3000;
        waitFor(() -> {
            List<String> texts = new ArrayList<>();
            AppStart.texts(main.getWindow().getDecorView(), texts);
            seen.addAll(texts);
            return System.currentTimeMillis() > until;
        });
        return seen;
    }

    private void assertState(Activity main, String state) throws Exception {
        waitFor(() -> status(nas, main).contains("<playerState>" + state + "<"));
        assertTrue(status(nas, main), status(nas, main).contains("<playerState>" + state + "<"));
    }
}
