package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.common.VideoStationAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The collections list orders by title at first and, sorted by "Date created", by the collections' creation, both ways
 * (their title, creation and modification orders all differ); a collection opened then lists all its videos in that direction.
 */
public class CollectionSortJobTest extends BrowseJob {
    @Override
    String state() {
        return "id.2=Multimedia/alpha.mp4\nnext.id=3\nnext.album=4\na.1.name=Lima\na.1.created=100\na.1.modified=200\n"
                + "a.2.name=Bern\na.2.created=200\na.2.modified=300\na.3.name=Oslo\na.3.created=300\na.3.modified=100\na.3.files=1,2\n";
    }

    @Test
    public void sortsCollectionsByDateCreatedBothWays() throws Exception {
        menu(COLLECTIONS);
        waitFor(() -> collections().equals(List.of("Bern", "Lima", "Oslo")));
        assertEquals(List.of("Bern", "Lima", "Oslo"), collections());
        sort("Date created", R.string.asc_string);
        waitFor(() -> collections().equals(List.of("Lima", "Bern", "Oslo")));
        assertEquals(List.of("Lima", "Bern", "Oslo"), collections());
        sort("Date created", R.string.desc_string);
        waitFor(() -> collections().equals(List.of("Oslo", "Bern", "Lima")));
        assertEquals(List.of("Oslo", "Bern", "Lima"), collections());
        click(shown(main, "Oslo"));
        waitFor(() -> titles(main).size() == 2);
        assertEquals(List.of("zulu", "alpha"), titles(main));
    }

    @Test
    public void sortReordersFoundCollections() throws Exception {
        menu(COLLECTIONS);
        waitFor(() -> collections().size() == 3);
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.menuItem(main, "action_search_view") != null);
        ((SearchView) AppStart.menuItem(main, "action_search_view").getActionView()).setQuery("l", true);
        waitFor(() -> collections().equals(List.of("Lima", "Oslo")));
        sort("Title", R.string.desc_string);
        waitFor(() -> collections().equals(List.of("Oslo", "Lima")));
        assertEquals(List.of("Oslo", "Lima"), collections());
    }

    /** Lima deleted from its menu after another device removed it: the list reloads without it. */
    @Test
    public void failedDeleteReloadsList() throws Exception {
        menu(COLLECTIONS);
        info("Lima");
        click(shown(popup(), "Delete"));
        new VideoStationAPI(main, main.selServer).removeCollection("1", new QtsHttpCancelController());
        accept();
        waitFor(() -> collections().equals(List.of("Bern", "Oslo")));
        assertEquals(List.of("Bern", "Oslo"), collections());
    }

    /** The collection titles on screen, top to bottom. */
    private List<String> collections() {
        List<String> t = new ArrayList<>();
        for (String s : texts(main)) {
            if (s.matches("Bern|Lima|Oslo")) {
                t.add(s);
            }
        }
        return t;
    }
}
