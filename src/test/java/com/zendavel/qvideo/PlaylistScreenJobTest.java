package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The expanded player's Playlist page, holiday and zoo in the playlist and holiday playing: every row's title reads against
 * the page, and a tap on zoo's title plays zoo (PlaylistScreenNightJobTest: in dark mode).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistScreenJobTest extends PlayJobBase {
    @Test
    public void rowsOnThePlaylistPage() throws Exception {
        Files.write(new File(root, "Multimedia/zoo.mp4").toPath(), new byte[2048]);
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "zoo") != null);
        longTap(withText(decor, "holiday"));
        tap(withText(decor, "holiday"));
        tap(withText(decor, "zoo"));
        AppStart.selectionMore(main, "Add to playlist");
        play(main);
        View mini = AppStart.find(main, "blockLayout"); // a tap on the mini player expands it
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.action(main, "Playlist");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the page slides in
        ListView rows = main.findViewById(R.id.qbu_fragment_right_drawer).findViewById(R.id.playlistVideo);
        waitFor(() -> rows.getChildCount() == 2);

        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        for (int i = 0; i < 2; i++) { // each title against what the screen shows at its empty end (black on black: 1)
            TextView title = rows.getChildAt(i).findViewById(R.id.txtTitle);
            int[] at = new int[2];
            title.getLocationInWindow(at);
            int behind = screen.getPixel(at[0] + title.getWidth() - 2, at[1] + title.getHeight() / 2);
            double contrast = ColorUtils.calculateContrast(title.getCurrentTextColor(), behind);
            assertTrue(title.getText() + " on " + Integer.toHexString(behind) + ": " + contrast, contrast >= 2);
        }

        View zoo = rows.getChildAt(1).findViewById(R.id.txtTitle); // a tap on the second row's title plays it
        int[] at = new int[2];
        zoo.getLocationInWindow(at);
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + zoo.getWidth() / 2f, at[1] + zoo.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + zoo.getWidth() / 2f, at[1] + zoo.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list takes the tap once it has shown it pressed
        waitFor(() -> "zoo".equals(title(player(main))));
        assertEquals("zoo", title(player(main)));
    }
}
