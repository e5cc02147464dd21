package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.media.QnapPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.MiniPlayerFragment;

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
    private File root;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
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

    private Activity main() throws Exception {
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
        return AppStart.next(edit).get(0);
    }

    @Test
    public void tappedVideoReachesPlayer() throws Exception {
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        String sid = ((QCL_Session) field(main, "mSession")).getSid();
        assertEquals("holiday", title(player));
        String url = "http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=display&f=1&vt=default&sid=" + sid + "&from=gphone";
        assertEquals(url, shadowOf(videoView(player)).getVideoURIString());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(1024, c.getInputStream().readAllBytes().length);
    }

    /** The place a closed video was left at is kept on the NAS; playing it again and choosing to resume starts there. */
    @Test
    public void secondPlayResumesWhereTheFirstStopped() throws Exception {
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        // the shadowed VideoView does not advance by itself: the video has played 42 s
        videoView(player).seekTo(42000);
        MiniPlayerFragment mini = ((MainVideoActivityWithCommon) main).getMiniPlayerFragment();
        mini.getView().findViewById(id(main, "mini_player_close")).performClick();
        File state = new File(root, ".nas-state.properties");
        waitFor(() -> state.exists() && text(state).contains("m.1.progress=42"));
        assertTrue(text(state).contains("m.1.progress=42"));

        tap(withText(main.getWindow().getDecorView(), "holiday"));
        for (int i = 0; i < 2; i++) {
            waitFor(() -> confirm() != null);
            confirm().performClick();
        }
        waitFor(() -> message() != null && message().equals(main.getString(id(main, "resume_or_restart_play", "string"))));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        QnapPlayerFragment again = player(main);
        waitFor(() -> shadowOf(videoView(again)).getVideoURIString() != null);
        shadowOf(videoView(again)).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(42000, again.getPlayTimeWithSeekTime());
    }

    /** Two videos chosen in the main list and added to the playlist play in turn: Next in the mini player plays the second. */
    @Test
    public void nextPlaysTheFollowingVideo() throws Exception {
        Files.write(new File(root, "Multimedia/zoo.mp4").toPath(), new byte[2048]);
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "zoo") != null);
        longTap(withText(decor, "holiday"));
        tap(withText(decor, "holiday"));
        tap(withText(decor, "zoo"));
        androidx.appcompat.view.ActionMode mode = null;
        for (androidx.fragment.app.Fragment f : ((MainVideoActivityWithCommon) main).getAllFragmentListFromMainContainer()) {
            mode = mode != null ? mode : (androidx.appcompat.view.ActionMode) get(f, "mActionMode");
        }
        mode.getMenu().performIdentifierAction(id(main, "add_to_playlist"), 0);
        QnapPlayerFragment player = play(main);
        assertEquals("holiday", title(player));
        MiniPlayerFragment mini = ((MainVideoActivityWithCommon) main).getMiniPlayerFragment();
        mini.getView().findViewById(id(main, "mini_player_next")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> "zoo".equals(title(player(main))));
        assertEquals("zoo", title(player(main)));
        String url = shadowOf(videoView(player(main))).getVideoURIString();
        assertEquals(2048, new java.net.URL(url).openStream().readAllBytes().length);
    }

    /** Taps a video in the main list and plays it. */
    private static QnapPlayerFragment play(Activity main, String title) throws Exception {
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, title) != null);
        tap(withText(decor, title));
        return play(main);
    }

    /** Takes the original file and this app's player when asked, and waits for the player to load the video. */
    private static QnapPlayerFragment play(Activity main) throws Exception {
        for (int i = 0; i < 2 && !loaded(main); i++) {
            waitFor(() -> loaded(main) || confirm() != null);
            if (confirm() != null) {
                confirm().performClick();
            }
        }
        waitFor(() -> loaded(main));
        return player(main);
    }

    private static boolean loaded(Activity main) {
        return player(main) != null && shadowOf(videoView(player(main))).getVideoURIString() != null;
    }

    private static QnapPlayerFragment player(Activity main) {
        return (QnapPlayerFragment) ((MainVideoActivityWithCommon) main).getMiniPlayerFragment().getChildFragmentManager().findFragmentByTag("vlcplayer");
    }

    private static String title(QnapPlayerFragment player) {
        return ((TextView) player.getView().findViewById(id(player.getActivity(), "player_overlay_title"))).getText().toString();
    }

    private static VideoView videoView(QnapPlayerFragment player) {
        return (VideoView) player.getView().findViewById(id(player.getActivity(), "player_surface"));
    }

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    private static int id(Activity a, String name) {
        return id(a, name, "id");
    }

    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    private static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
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

    /** Long-taps the list item holding v. */
    private static void longTap(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isLongClickable()) {
                c.performLongClick();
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
