package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** After login the main screen lists the NAS stand-in's videos, by name. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        File share = new File(root, "Multimedia");
        share.mkdirs();
        Files.write(new File(share, "alpha.mp4").toPath(), new byte[] {1});
        Files.write(new File(share, "zulu.mp4").toPath(), new byte[] {2});
        nas = NasStandIn.start(0, root, "admin", "admin123");
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void listsVideos() throws Exception {
        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(list);
        AppStart.find(list, "addServer").performClick();
        Activity search = AppStart.next(list).get(0);
        AppStart.find(search, "btn_add_nas_manually").performClick();
        Activity edit = AppStart.next(search).get(0);
        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "port_simple", String.valueOf(nas.port()));
        type(edit, "user_name_edit", "admin");
        type(edit, "user_password_edit", "admin123");
        edit.onOptionsItemSelected(new RoboMenuItem(edit.getResources().getIdentifier("server_edit_done", "id", edit.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> edit.isFinishing());
        Activity main = AppStart.next(edit).get(0);
        waitFor(() -> titles(main).size() == 2);
        assertEquals(List.of("alpha", "zulu"), titles(main));
    }

    /** The video titles on screen, top to bottom. */
    private static List<String> titles(Activity a) {
        List<String> texts = new ArrayList<>();
        AppStart.texts(a.getWindow().getDecorView(), texts);
        List<String> t = new ArrayList<>();
        for (String s : texts) {
            if (s.startsWith("alpha") || s.startsWith("zulu")) {
                t.add(s.replace(".mp4", ""));
            }
        }
        return t;
    }

    private static void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(a.getResources().getIdentifier(view, "id", a.getPackageName()))).setText(text);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
