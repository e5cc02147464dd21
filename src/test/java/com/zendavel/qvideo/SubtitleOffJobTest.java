/*
 * Writes an English .srt beside the holiday video and a 720p file under .transcode, plays holiday,
 * and turns the subtitle on and then off through the subtitle dialog. It then picks 720P in the
 * quality dialog. The player's mSubtitles list is fetched once and checked again later; it must be
 * empty after the 720p stream loads. subtitle performs the dialog steps.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Subtitles off after a NAS subtitle was shown stays off when another play quality is picked: the new stream gets no subtitle. */
public class SubtitleOffJobTest extends PlayJobBase {
    @Test
    public void subtitlesOffStayOffAtAnotherQuality() throws Exception {
        Files.write(new File(root, "Multimedia/holiday.en.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nHello\n".getBytes("UTF-8"));
        new File(root, "Multimedia/.transcode").mkdirs();
        Files.write(new File(root, "Multimedia/.transcode/holiday.mp4.720p.mp4").toPath(), new byte[720]);
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        List<?> subtitles = (List<?>) get(player, "mSubtitles"); // the subtitles the player gives each stream it loads
        subtitle(main, player, "holiday.en.srt");
        // A non-empty list proves the subtitle was loaded, so the final size of 0 means it was
        // cleared, not that it was never set.
        waitFor(() -> !subtitles.isEmpty());
        subtitle(main, player, "Subtitles off");

        // Settings entry 1 opens the quality dialog; subtitle uses entry 2.
        settings(main, player, 1);
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        withText(quality.getWindow().getDecorView(), "720P").performClick();
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the video URI has vt=720p, so the size is read after the new stream is
        // loaded.
        waitFor(() -> shadowOf(videoView(player)).getVideoURIString().contains("vt=720p"));
        assertEquals(0, subtitles.size());
    }

    /** Settings, Subtitles, the row named, Play. */
    private static void subtitle(Activity main, QnapPlayerFragment player, String row) throws Exception {
        settings(main, player, 2);
        waitFor(() -> subtitleDialog(main) != null && withText(subtitleDialog(main), row) != null);
        View c = withText(subtitleDialog(main), row);
        // Climbs from the matching text to the ListView's direct child, because performItemClick
        // needs that row and its position.
        while (!(c.getParent() instanceof ListView)) {
            c = (View) c.getParent();
        }
        ((ListView) c.getParent()).performItemClick(c, ((ListView) c.getParent()).getPositionForView(c), 0);
        subtitleDialog(main).findViewById(id(main, "play_button")).performClick();
        // Waits for the dialog to close before the next step.
        waitFor(() -> subtitleDialog(main) == null);
    }
}
