/*
 * Checks the main list's toolbar search: each test opens Search from More, waits for the search
 * action item, then submits a query through its SearchView. The second test also sorts the
 * filtered results by Title, descending.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import org.junit.Test;

/** The toolbar search finds the video whose name holds the typed text; Sort on its results orders them anew. */
public class SearchJobTest extends BrowseJob {
    @Test
    public void textSearchFindsVideoByName() throws Exception {
        AppStart.more(main, "Search");
        // The action item is only present once the menu is rebuilt, so getActionView must wait for
        // it.
        waitFor(() -> AppStart.menuItem(main, "action_search_view") != null);
        ((SearchView) AppStart.menuItem(main, "action_search_view").getActionView()).setQuery("zu", true);
        // Waiting for alpha to vanish too keeps the unfiltered list, which already holds zulu,
        // from passing.
        waitFor(() -> titles(main).contains("zulu") && !titles(main).contains("alpha"));
        assertEquals(List.of("zulu"), titles(main));
    }

    @Test
    public void sortReordersSearchResults() throws Exception {
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.menuItem(main, "action_search_view") != null);
        ((SearchView) AppStart.menuItem(main, "action_search_view").getActionView()).setQuery("a", true);
        // The query "a" matches alpha and beach but not zulu, so the sort only has to reverse
        // these two.
        waitFor(() -> titles(main).equals(List.of("alpha", "beach")));
        sort("Title", R.string.desc_string);
        waitFor(() -> titles(main).equals(List.of("beach", "alpha")));
        assertEquals(List.of("beach", "alpha"), titles(main));
    }
}
