/*
 * Seeds an admin home folder with four one-byte videos and a state whose metadata joins two of
 * them into one TV show, then drives the TV show list through sort, genre filter, clear and
 * search. The test reads the screen only through shows(), which keeps the known titles in screen
 * order, and feeds keywords to the toolbar search view through search(). Each step waits for the
 * expected list before asserting, because the list changes after the triggering action returns.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * TV shows: papaya_show and mango_movie make "Harbor Tales", kiwi_clip (Comedy) and quince_reel are shows of their own.
 * Sort by title descending, Filter by genre (then Clear all) and Search by title change the listed shows.
 */
public class TVshowListJobTest extends BrowseJob {
    /**
     * The files are written before the id map is returned, so each mapped path exists. Ids 2 and 3
     * share a tvshow (seasons 1 and 2), so four videos give three list entries.
     */
    @Override
    String state() {
        try {
            new File(root, "homes/admin").mkdirs(); // in the home, so that Shared videos shows the login's three as before
            for (String name : new String[] {"papaya_show", "mango_movie", "kiwi_clip", "quince_reel"}) {
                Files.write(new File(root, "homes/admin/" + name + ".mp4").toPath(), new byte[] {7});
            }
        } catch (java.io.IOException e) {
            // The override declares no checked exceptions, so a failed write is rethrown unchecked
            // and fails the setup.
            throw new RuntimeException(e);
        }
        // next.id is 6, one above the last id 5. Only id 4 carries a genre, which is why the
        // Comedy filter later leaves just kiwi_clip.
        return "id.2=homes/admin/papaya_show.mp4\nid.3=homes/admin/mango_movie.mp4\nid.4=homes/admin/kiwi_clip.mp4\nid.5=homes/admin/quince_reel.mp4\nnext.id=6\n"
                + "m.2.vt=2\nm.2.tvshow=Harbor Tales\nm.2.season=1\nm.3.vt=2\nm.3.tvshow=Harbor Tales\nm.3.season=2\nm.4.vt=2\nm.4.genre=Comedy\nm.5.vt=2\n";
    }

    @Test
    public void sortFilterAndSearchChangeTheShows() throws Exception {
        menu(52);
        // Three entries, not four: papaya_show and mango_movie appear only as their show, Harbor
        // Tales.
        waitFor(() -> shows().size() == 3);
        assertEquals(List.of("Harbor Tales", "kiwi_clip", "quince_reel"), shows());
        // Descending by title exactly reverses the initial ascending order.
        sort("Title", R.string.desc_string);
        waitFor(() -> shows().equals(List.of("quince_reel", "kiwi_clip", "Harbor Tales")));
        assertEquals(List.of("quince_reel", "kiwi_clip", "Harbor Tales"), shows());
        AppStart.more(main, "Filter");
        waitFor(() -> AppStart.find(main, "filter_genre") != null);
        AppStart.find(main, "filter_genre").performClick();
        waitFor(() -> shown(main, "Comedy") != null);
        ((CheckBox) shown(main, "Comedy")).setChecked(true);
        // The first back leaves the genre choices, and Comedy is still shown on the filter page.
        // The second back leaves the filter page, and the list then shows only the checked genre.
        main.onBackPressed();
        waitFor(() -> shown(main, "Comedy") != null);
        main.onBackPressed();
        waitFor(() -> shows().equals(List.of("kiwi_clip")));
        assertEquals(List.of("kiwi_clip"), shows());
        AppStart.more(main, "Filter");
        waitFor(() -> AppStart.find(main, "filter_genre") != null);
        // Clear all drops the genre choice but not the earlier sort, so the three shows return
        // still in descending order.
        AppStart.more(main, "Clear all");
        main.onBackPressed();
        waitFor(() -> shows().size() == 3);
        assertEquals(List.of("quince_reel", "kiwi_clip", "Harbor Tales"), shows());
        AppStart.more(main, "Search");
        // The lowercase keyword still finds "Harbor Tales", so the title match here ignores case.
        search("harbor");
        waitFor(() -> shows().equals(List.of("Harbor Tales")));
        assertEquals(List.of("Harbor Tales"), shows());
        main.onBackPressed(); // back on the search page
        // A keyword matching no title leaves the list empty, and the page shows its no-results
        // text instead.
        search("zzz");
        waitFor(() -> shown(main, "No videos found") != null);
        assertEquals(List.of(), shows());
    }

    /**
     * Waits for the menu item before using it. setQuery with true submits the query as if the
     * keyboard's search key were pressed.
     */
    private void search(String keyword) throws Exception {
        waitFor(() -> AppStart.menuItem(main, "action_search_view") != null);
        ((SearchView) AppStart.menuItem(main, "action_search_view").getActionView()).setQuery(keyword, true);
    }

    /** The shows on screen, top to bottom. */
    private List<String> shows() {
        // The alternation matches whole strings only, so headings and other texts are dropped and
        // the result keeps the screen's top-to-bottom order.
        return texts(main).stream().filter(s -> s.matches("Harbor Tales|kiwi_clip|quince_reel|papaya_show|mango_movie")).collect(Collectors.toList());
    }
}
