/*
 * Seeds metadata placing entries 1 and 2 in the show Harbor Tales, seasons 1 and 2, and marking
 * entry 3, beach, vt=2 with no show. Menu 52 must list Harbor Tales beside beach. The show opens
 * on zulu, the season 2 tab shows alpha, and a tap on alpha plays it. page looks through the
 * fragment tree for the current tab page, so episodes reads only that page.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zendavel.qvideo.fragment.gridlist.TVshowVideoGridListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** TV shows lists the shows of the NAS's TV-show videos; a show opens on its first season's episodes, a season's tab shows that season's, and a tapped episode plays. */
public class TVshowJobTest extends BrowseJob {
    @Override
    String state() {
        return "id.2=Multimedia/alpha.mp4\nid.3=Multimedia/Trips/beach.mp4\nnext.id=4\nm.1.vt=2\nm.1.tvshow=Harbor Tales\nm.1.season=1\n"
                + "m.2.vt=2\nm.2.tvshow=Harbor Tales\nm.2.season=2\nm.3.vt=2\n";
    }

    @Test
    public void showSeasonsListTheirEpisodes() throws Exception {
        menu(52);
        waitFor(() -> shown(main, "Harbor Tales") != null && shown(main, "beach") != null);
        assertNotNull(shown(main, "Harbor Tales"));
        assertNotNull(shown(main, "beach"));
        click(shown(main, "Harbor Tales"));
        waitFor(() -> episodes().equals(List.of("zulu")));
        assertEquals(List.of("zulu"), episodes());
        // The tab label is built from the tv_show_season format with "2", the way the screen names
        // it.
        click(shown(main, String.format(main.getString(R.string.tv_show_season), "2")));
        waitFor(() -> episodes().equals(List.of("alpha")));
        assertEquals(List.of("alpha"), episodes());
        // The tap goes to alpha inside the current page, not a copy on a page laid out off screen.
        PlayJobBase.tap(shown(page().getView(), "alpha"));
        assertEquals("alpha", PlayJobBase.title(PlayJobBase.play(main)));
    }

    /** The season page showing (the pages beside it stay laid out, off the screen). */
    Fragment page() {
        return page(main.getSupportFragmentManager());
    }

    /**
     * Searches depth first: a TVshowVideoGridListFragment gives its current tab page, and any
     * other fragment is searched through its child manager. A null result does not stop the loop;
     * the next fragment is tried. Returns null when nothing is found.
     */
    static Fragment page(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = f instanceof TVshowVideoGridListFragment ? ((TVshowVideoGridListFragment) f).getTabPageCurrentFragment()
                    : page(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    List<String> episodes() {
        List<String> texts = new ArrayList<>();
        // page() can be null while the grid loads, and its view null before it is created; both
        // give an empty list.
        if (page() != null && page().getView() != null) {
            AppStart.texts(page().getView(), texts);
        }
        // Keeps only the three video names, in view order, and drops tab labels and other texts.
        texts.removeIf(t -> !t.matches("alpha|beach|zulu"));
        return texts;
    }
}
