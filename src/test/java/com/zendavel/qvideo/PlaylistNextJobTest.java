package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zendavel.media.QnapPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.MiniPlayerFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The mini player's playlist steps to its next video. */
public class PlaylistNextJobTest extends PlayJobBase {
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
        AppStart.selectionMore(main, "Add to playlist");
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
}
