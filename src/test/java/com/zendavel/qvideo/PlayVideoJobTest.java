package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A NAS video tapped in the main list, after the quality and player dialogs, goes to the player with its title and its video.php address with the session id. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), new byte[1024]);
        nas = NasStandIn.start(0, root, "admin", "admin123");
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void tappedVideoReachesPlayer() throws Exception {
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
        // the first connection sometimes fails here ("Connection failed"); the user taps Done again
        for (int i = 0; i < 3 && !edit.isFinishing(); i++) {
            if (message() != null) {
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            edit.onOptionsItemSelected(new RoboMenuItem(edit.getResources().getIdentifier("server_edit_done", "id", edit.getPackageName())));
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> edit.isFinishing() || message() != null && !message().startsWith("Loading"));
        }
        Activity main = AppStart.next(edit).get(0);

        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        tap(withText(decor, "holiday"));
        // the main layout holds no mini player fragment yet, so the test takes what the app hands its player
        Object[] played = new Object[2];
        VideoPlayBackUtil.setFragmentCallback((FragmentCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FragmentCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onVideoPlayback")) {
                        played[0] = args[1];
                        played[1] = args[2];
                    }
                    return null;
                }));
        // the quality (original file), then the player (this app's)
        for (int i = 0; i < 2; i++) {
            waitFor(() -> confirm() != null);
            confirm().performClick();
        }
        waitFor(() -> played[1] != null);
        VideoEntry video = (VideoEntry) played[0];
        String sid = ((QCL_Session) field(main, "mSession")).getSid();
        assertEquals("holiday", video.getPictureTitle());
        String url = ((VideoInfo) played[1]).getMediaURL();
        assertEquals("http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=display&f=" + video.getMediaId() + "&vt=default&sid=" + sid + "&from=gphone", url);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(1024, c.getInputStream().readAllBytes().length);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = MainVideoActivityWithCommon.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View u = withText(((ViewGroup) v).getChildAt(i), text);
                if (u != null) return u;
            }
        }
        return null;
    }

    /** Taps the list item holding v. */
    private static void tap(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
    }

    /** The message of the alert showing, or null. */
    private static String message() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static View confirm() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(d.getContext().getResources().getIdentifier("button_Confirm", "id", "com.zendavel.qvideo"));
    }

    private static void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(a.getResources().getIdentifier(view, "id", a.getPackageName()))).setText(text);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
