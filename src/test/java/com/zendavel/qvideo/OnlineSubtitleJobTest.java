package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Subtitles searched online (the NAS stand-in's catalogue) for a NAS video in the player. */
public class OnlineSubtitleJobTest extends PlayJobBase {
    /** Subtitles → Search online lists the catalogue's subtitles for the video; the chosen one is put beside the video and played; a video with none shows no results. */
    @Test
    public void searchOnlineListsTheVideosSubtitlesAndPlaysTheChosenOne() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:03,000\nAbove the lake\n";
        File catalogue = new File(root, ".subtitle-catalogue");
        catalogue.mkdirs();
        Files.write(new File(catalogue, "alpine_lake.de.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nAm See\n".getBytes("UTF-8"));
        Files.write(new File(catalogue, "alpine_lake.en.srt").toPath(), srt.getBytes("UTF-8"));
        Files.write(new File(catalogue, "harbour.en.srt").toPath(), srt.getBytes("UTF-8"));
        Files.write(new File(root, "Multimedia/alpine_lake.mp4").toPath(), new byte[1024]);
        Files.write(new File(root, "Multimedia/alpine_lake.srt").toPath(), srt.getBytes("UTF-8"));
        Activity main = main();
        QnapPlayerFragment player = play(main, "alpine_lake");
        searchOnline(main, player);
        waitFor(() -> withText(subtitleDialog(main), "alpine_lake.en.srt") != null);
        View en = withText(subtitleDialog(main), "alpine_lake.en.srt");
        View page = (View) row(en).getParent().getParent().getParent(); // the search page, over the subtitle menu
        List<String> rows = new ArrayList<>();
        AppStart.texts(page.findViewById(id(main, "subtitleListView")), rows);
        assertEquals(Arrays.asList("Search online", "alpine_lake.de.srt", "alpine_lake.en.srt"), rows);
        tapRow(en);
        page.findViewById(id(main, "play_button")).performClick();
        waitFor(() -> !((List<?>) get(player, "mSubtitles")).isEmpty());
        String path = ((String[]) ((List<?>) get(player, "mSubtitles")).get(0))[0];
        assertEquals(srt, text(new File(path)));
        assertEquals(srt, text(new File(root, "Multimedia/alpine_lake.en.srt")));

        // the holiday video, which the catalogue has nothing for, played next
        String alpineLake = shadowOf(videoView(player)).getVideoURIString();
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        for (int i = 0; i < 2 && alpineLake.equals(shadowOf(videoView(player)).getVideoURIString()); i++) {
            waitFor(() -> !alpineLake.equals(shadowOf(videoView(player)).getVideoURIString()) || confirm() != null);
            if (confirm() != null) {
                confirm().performClick();
            }
        }
        waitFor(() -> !alpineLake.equals(shadowOf(videoView(player)).getVideoURIString()));
        searchOnline(main, player);
        String none = main.getString(R.string.layout_no_subtitles_found);
        waitFor(() -> withText(subtitleDialog(main), none) != null);
        assertNotNull(withText(subtitleDialog(main), none));
    }

    /** A search that found nothing, run again after the catalogue got a subtitle for the video, lists it with Play shown. */
    @Test
    public void searchAgainAfterNoResultsOffersTheFoundSubtitle() throws Exception {
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        searchOnline(main, player);
        String none = main.getString(R.string.layout_no_subtitles_found);
        waitFor(() -> withText(subtitleDialog(main), none) != null);
        new File(root, ".subtitle-catalogue").mkdirs();
        Files.write(new File(root, ".subtitle-catalogue/holiday.en.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nHello\n".getBytes("UTF-8"));
        tapRow(withText(subtitleDialog(main), "Search online"));
        waitFor(() -> withText(subtitleDialog(main), "holiday.en.srt") != null);
        View page = (View) row(withText(subtitleDialog(main), "holiday.en.srt")).getParent().getParent().getParent();
        assertTrue(page.findViewById(id(main, "play_button")).isShown());
        assertNull(withText(subtitleDialog(main), none));
    }

    /** Player settings → Subtitles, then its "Search online" row. */
    private static void searchOnline(Activity main, QnapPlayerFragment player) throws Exception {
        settings(main, player, 2);
        waitFor(() -> subtitleDialog(main) != null && withText(subtitleDialog(main), "Search online") != null);
        tapRow(withText(subtitleDialog(main), "Search online"));
    }

    /** The subtitle list's row holding v. */
    private static View row(View v) {
        return v.getParent() instanceof ListView ? v : row((View) v.getParent());
    }

    /** Taps the subtitle list's row holding v. */
    private static void tapRow(View v) {
        ListView list = (ListView) row(v).getParent();
        list.performItemClick(row(v), list.getPositionForView(row(v)), 0);
    }
}
