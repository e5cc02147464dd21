/*
 * Shared setup for the play tests: a NasStandIn server serving a temp root with
 * Multimedia/holiday.mp4, started before and stopped after each test. Helpers log in, find views
 * by their exact visible text, tap rows and answer prompts. They also reach the player fragment
 * and its fields, some through reflection. The play helpers return only once the player's
 * VideoView has a URI, so callers can read the player right away.
 */
package com.zendavel.qvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NAS stand-in with a video, the login through the screens to the main list, and the player as the play tests reach it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayJobBase {
    /**
     * Subclasses may replace it in their own startNas override; stopNas stops whatever it holds at
     * the end.
     */
    NasStandIn nas;
    /**
     * The folder the server serves; tests add files under it before logging in.
     */
    File root;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        // 1024 zero bytes; the player in these tests only needs a URI, not playable content.
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), new byte[1024]);
        nas = AppStart.startNas(root);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /**
     * Each call logs in through the app's screens.
     */
    Activity main() throws Exception {
        return AppStart.logIn(nas);
    }

    /** Taps a video in the main list and plays it. */
    static QnapPlayerFragment play(Activity main, String title) throws Exception {
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, title) != null);
        tap(withText(decor, title));
        return play(main);
    }

    /** The player's settings button, then its menu item (1 play quality, 2 subtitles). */
    static void settings(Activity main, QnapPlayerFragment player, int item) {
        // Opens the settings popup, then calls its click listener directly with the menu item
        // found by that id.
        player.getView().findViewById(id(main, "player_overlay_settings")).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static View subtitleDialog(Activity main) {
        // The fragment tagged "dialog" in the activity's fragment manager. Null is returned when
        // that fragment or its dialog is absent.
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) ((MainVideoActivityWithCommon) main).getSupportFragmentManager().findFragmentByTag("dialog");
        return d == null || d.getDialog() == null ? null : d.getDialog().getWindow().getDecorView();
    }

    /** Takes the original file and this app's player when asked, and waits for the player to load the video. */
    static QnapPlayerFragment play(Activity main) throws Exception {
        // Up to two prompts are answered; each wait ends on either a load or a Confirm button
        // showing.
        for (int i = 0; i < 2 && !loaded(main); i++) {
            waitFor(() -> loaded(main) || confirm() != null);
            if (confirm() != null) {
                confirm().performClick();
            }
        }
        waitFor(() -> loaded(main));
        return player(main);
    }

    /**
     * Loaded means the player fragment exists and its VideoView has been given a URI.
     */
    static boolean loaded(Activity main) {
        return player(main) != null && shadowOf(videoView(player(main))).getVideoURIString() != null;
    }

    static QnapPlayerFragment player(Activity main) {
        // The player lives in the mini player fragment's child fragments under the tag
        // "vlcplayer"; null before playback starts.
        return (QnapPlayerFragment) ((MainVideoActivityWithCommon) main).getMiniPlayerFragment().getChildFragmentManager().findFragmentByTag("vlcplayer");
    }

    static String title(QnapPlayerFragment player) {
        return ((TextView) player.getView().findViewById(id(player.getActivity(), "player_overlay_title"))).getText().toString();
    }

    static VideoView videoView(QnapPlayerFragment player) {
        return (VideoView) player.getView().findViewById(id(player.getActivity(), "player_surface"));
    }

    /** A field the app keeps to itself. */
    static Object get(Object o, String name) {
        // Walks from the object's class up its superclasses and reads the first field with that
        // name, private ones included. Null when no class declares it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException e) {
                // declared further up
            }
        }
        return null;
    }

    static int id(Activity a, String name) {
        return id(a, name, "id");
    }

    static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    /**
     * An unreadable file gives "", so an equality check fails instead of the test throwing.
     */
    static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Depth-first; returns the first shown TextView whose text matches exactly. Hidden views are
     * skipped, so text on a covered page is not found.
     */
    static View withText(View v, String text) {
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
    static void tap(View v) {
        // From v upward, clicks the first view with a click listener. The loop stops before the
        // root, whose parent is not a View, and does nothing when no view matches.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
    }

    /** Long-taps the list item holding v. */
    static void longTap(View v) {
        // Same walk as tap, but it stops at the first long-clickable view.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
        }
    }

    /** The message of the alert showing, or null. */
    static String message() {
        return AppStart.message();
    }

    static View confirm() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The Confirm button of the showing alert, looked up by name in the app package; null when
        // no alert is showing.
        return d == null || !d.isShowing() ? null : d.findViewById(d.getContext().getResources().getIdentifier("button_Confirm", "id", "com.zendavel.qvideo"));
    }

    /**
     * Delegates to AppStart.waitFor, so the helpers and subclasses can call waitFor unqualified.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        AppStart.waitFor(condition);
    }
}
