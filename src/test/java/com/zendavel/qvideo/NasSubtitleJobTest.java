package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Subtitles from the NAS in the player. */
public class NasSubtitleJobTest extends PlayJobBase {
    /** The subtitle files beside a NAS video are listed in the player's subtitle choice; the chosen one is fetched from the NAS and handed to the player. */
    @Test
    public void subtitleBesideTheVideoIsListedAndLoaded() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:03,000\nHello from the NAS\n";
        Files.write(new File(root, "Multimedia/holiday.en.srt").toPath(), srt.getBytes("UTF-8"));
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        settings(main, player, 2);
        waitFor(() -> subtitleDialog(main) != null && withText(subtitleDialog(main), "holiday.en.srt") != null);
        View row = withText(subtitleDialog(main), "holiday.en.srt");
        assertNotNull(row);
        for (View c = row; ; c = (View) c.getParent()) {
            if (c.getParent() instanceof android.widget.ListView) {
                android.widget.ListView list = (android.widget.ListView) c.getParent();
                list.performItemClick(c, list.getPositionForView(c), 0);
                break;
            }
        }
        subtitleDialog(main).findViewById(id(main, "play_button")).performClick();
        waitFor(() -> !((java.util.List<?>) get(player, "mSubtitles")).isEmpty());
        String path = ((String[]) ((java.util.List<?>) get(player, "mSubtitles")).get(0))[0];
        assertEquals(srt, text(new File(path)));
    }

    /** Turning the device while the subtitle settings show closes them: their video and player do not outlive the turn. */
    @Test
    public void subtitleSettingsCloseOnRotation() throws Exception {
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        settings(main, player, 2);
        waitFor(() -> subtitleDialog(main) != null);
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
