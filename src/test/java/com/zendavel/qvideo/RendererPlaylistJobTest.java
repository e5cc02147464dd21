package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nasstandin.NasStandIn;

import org.junit.Before;
import org.junit.Test;

/**
 * Three videos sent to a DLNA renderer are edited from the player's playlist drawer: a deleted one leaves the
 * renderer, one dragged by its handle moves there too, and a video added from its detail while the renderer has
 * them joins the renderer's playlist at its end.
 */
public class RendererPlaylistJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        for (String name : new String[] {"holiday", "kite", "lake", "moon"}) {
            Files.write(new File(root, "Multimedia/" + name + ".mp4").toPath(), new byte[1024]);
        }
        Properties p = new Properties();
        p.setProperty("port", "0");
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("renderers", "Den TV|DLNA");
        p.setProperty("appVersion", "5.1.0");
        AppStart.newProcess();
        AppStart.bindServices();
        nas = NasStandIn.start(p);
    }

    @Test
    public void playlistEditsReachTheRenderer() throws Exception {
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        DmcOutputJobTest.pick(main, "Den TV");
        waitFor(() -> withText(decor, "lake") != null);
        longTap(withText(decor, "holiday"));
        tap(withText(decor, "holiday"));
        tap(withText(decor, "kite"));
        tap(withText(decor, "lake"));
        AppStart.selectionMore(main, "Add to playlist");
        waitFor(() -> onRenderer(main).size() == 3);
        View mini = AppStart.find(main, "blockLayout"); // a tap on the mini player expands it
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        playlist(main);
        AppStart.find(main, "multiple_select_Button").performClick();
        View kite = row(main, "kite");
        list(main).performItemClick(kite, list(main).getPositionForView(kite), 0);
        AppStart.find(main, "delete_Button").performClick();
        waitFor(() -> onRenderer(main).size() == 2);
        assertEquals(List.of("holiday", "lake"), onRenderer(main));
        playlist(main);
        assertEquals(List.of("holiday", "lake"), rows(main));

        drag(main, row(main, "lake"), row(main, "holiday"));
        waitFor(() -> onRenderer(main).indexOf("lake") == 0);
        assertEquals(List.of("lake", "holiday"), onRenderer(main));
        playlist(main);
        assertEquals(List.of("lake", "holiday"), rows(main));

        AppStart.find(main, "backButton").performClick(); // the drawer closes
        frames(main, () -> !list(main).isShown());
        main.onBackPressed(); // the full-screen player down to the mini player
        frames(main, () -> withText(decor, "kite") != null);
        ((RecyclerView) item(withText(decor, "kite")).getParent()).scrollToPosition(3); // the user scrolls down to moon
        frames(main, () -> withText(decor, "moon") != null);
        item(withText(decor, "moon")).findViewById(id(main, "qbu_base_item_info")).performClick();
        frames(main, () -> true);
        AppStart.more(main, "Add to playlist");
        waitFor(() -> onRenderer(main).size() == 3);
        assertEquals(List.of("lake", "holiday", "moon"), onRenderer(main));
    }

    /** Taps the player's Playlist and waits for its drawer to slide in with the rows. */
    private static void playlist(Activity main) throws Exception {
        frames(main, () -> list(main) == null || !list(main).isShown()); // the drawer closed after the last edit
        AppStart.action(main, "Playlist");
        frames(main, () -> ((MainVideoActivityWithCommon) main).isRightDrawerOpened() && !rows(main).isEmpty());
    }

    /** The main list's item holding v. */
    private static View item(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The playlist drawer's list (the mini player holds a list of the same id). */
    private static ListView list(Activity main) {
        return main.findViewById(id(main, "qbu_fragment_right_drawer")).findViewById(id(main, "playlistVideo"));
    }

    private static View row(Activity main, String title) {
        ListView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The titles the drawer's rows show. */
    private static List<String> rows(Activity main) {
        List<String> titles = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(id(main, "txtTitle"))).getText().toString());
        }
        return titles;
    }

    /** Drags the playlist's row from by its handle (the row's end, up to 20 px before the handle view) onto the row to, a finger down, along and up. */
    private static void drag(Activity main, View from, View to) {
        int[] l = new int[2], h = new int[2], t = new int[2];
        ListView list = list(main);
        list.getLocationOnScreen(l);
        from.findViewById(id(main, "imgPlayLayout")).getLocationOnScreen(h);
        to.getLocationOnScreen(t);
        float x = h[0] - l[0] - 10, y = h[1] - l[1] + 1, y2 = t[1] - l[1] + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen drawn frame by frame, as the display does (a drawer slides in), until the condition holds. */
    private static void frames(Activity main, java.util.function.BooleanSupplier until) throws Exception {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return until.getAsBoolean();
        });
    }

    /** The titles on the renderer's playlist as the NAS keeps it. */
    private List<String> onRenderer(Activity main) {
        List<String> titles = new ArrayList<>();
        try {
            String xml = DmcOutputJobTest.dmc(nas, main, "list_contents_detail&t=VideoStation_renderer-1");
            for (Matcher m = Pattern.compile("<cPictureTitle>(.*?)<").matcher(xml); m.find(); ) {
                titles.add(m.group(1));
            }
        } catch (java.io.IOException e) {
            titles.add(e.toString());
        }
        return titles;
    }
}
