/*
 * Fills the advanced search form from the More menu and confirms it, then reads the titles that
 * result. One case combines title, tag and rating conditions. Another sorts the results in
 * descending order. A third searches from another page and plays the video it finds from that
 * video's detail menu.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** The advanced search form's conditions together (title, tag, rating) find only the videos meeting them all; sorting the results keeps them all. */
public class ConditionSearchJobTest extends BrowseJob {
    @Test
    public void conditionSearchFindsTaggedVideo() throws Exception {
        AppStart.more(main, "Advanced search");
        // The form's fields exist only after the More menu has opened it.
        waitFor(() -> main.findViewById(R.id.adv_search_tag) != null);
        ((TextView) main.findViewById(R.id.adv_search_title)).setText("l");
        ((TextView) main.findViewById(R.id.adv_search_tag)).setText("sea");
        ((RatingBar) main.findViewById(R.id.adv_search_rating)).setRating(3);
        AppStart.action(main, "Confirm");
        // Of the three videos, only one must meet the title, tag and rating conditions together.
        waitFor(() -> titles(main).equals(List.of("zulu")));
        assertEquals(List.of("zulu"), titles(main));
    }

    @Test
    public void sortKeepsAllResults() throws Exception {
        AppStart.more(main, "Advanced search");
        waitFor(() -> main.findViewById(R.id.adv_search_tag) != null);
        ((TextView) main.findViewById(R.id.adv_search_title)).setText("a");
        AppStart.action(main, "Confirm");
        waitFor(() -> titles(main).equals(List.of("alpha", "beach")));
        // Sorting must re-sort the two found videos and not reload the whole library.
        sort("Title", R.string.desc_string);
        waitFor(() -> titles(main).equals(List.of("beach", "alpha")));
        assertEquals(List.of("beach", "alpha"), titles(main));
    }

    /** Searched from the TV shows page, a found video's Add to playlist plays that video. */
    @Test
    public void foundVideoFromTVshowsPagePlays() throws Exception {
        menu(52);
        AppStart.more(main, "Advanced search");
        waitFor(() -> main.findViewById(R.id.adv_search_tag) != null);
        ((TextView) main.findViewById(R.id.adv_search_tag)).setText("sea");
        AppStart.action(main, "Confirm");
        waitFor(() -> titles(main).equals(List.of("zulu")));
        info("zulu");
        AppStart.more(main, "Add to playlist");
        // Add to playlist should start playback. PlayJobBase's play returns that player, and title
        // reads which video it holds.
        assertEquals("zulu", PlayJobBase.title(PlayJobBase.play(main)));
    }
}
