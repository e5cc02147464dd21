/*
 * Adds a second video, logs in and plays holiday, then shrinks the player to the mini player. A
 * real touch (down and up) at the centre of zoo's row goes through the window's decor view. The
 * test then answers any prompts until the player's title reads zoo.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** holiday playing in the mini player, the list still shown above it: a touch on zoo's row plays zoo. */
public class MiniPlayerBrowseJobTest extends PlayJobBase {
    @Test
    public void rowBesideTheMiniPlayerOpens() throws Exception {
        // A second video, so there is a row other than the playing one to touch.
        Files.write(new File(root, "Multimedia/zoo.mp4").toPath(), new byte[2048]);
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        play(main, "holiday");
        main.onBackPressed(); // the full-screen player down to the mini player
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.find(main, "mini_player_play") != null);

        View zoo = withText(decor, "zoo");
        int[] at = new int[2];
        zoo.getLocationInWindow(at);
        // Window coordinates of the row's centre, sent through the decor view so the touch lands
        // on whatever is drawn on top there.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + zoo.getWidth() / 2f, at[1] + zoo.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + zoo.getWidth() / 2f, at[1] + zoo.getHeight() / 2f, 0));
        // At most two prompts are answered; each wait ends on either zoo playing or a Confirm
        // button showing.
        for (int i = 0; i < 2 && !"zoo".equals(title(player(main))); i++) { // the quality and player questions
            waitFor(() -> "zoo".equals(title(player(main))) || confirm() != null);
            if (confirm() != null) {
                confirm().performClick();
            }
        }
        waitFor(() -> "zoo".equals(title(player(main))));
        assertEquals("zoo", title(player(main)));
    }
}
