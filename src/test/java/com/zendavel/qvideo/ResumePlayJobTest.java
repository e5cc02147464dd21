package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.zendavel.media.QnapPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.MiniPlayerFragment;

import java.io.File;

import org.junit.Test;

/** Play progress: kept on the NAS when a video is closed, resumed at the next play. */
public class ResumePlayJobTest extends PlayJobBase {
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
}
