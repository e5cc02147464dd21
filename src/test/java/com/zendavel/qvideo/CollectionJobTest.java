/*
 * Walks one collection through its life. The test creates it from the collections page and names
 * it on the create screen. It copies a video into it from that video's detail menu, then opens it
 * and reads its list. Each screen change waits for the previous activity to finish or for the
 * expected row to appear.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

/** A collection made on the create screen takes a video from its detail's copy-to-collection and shows it when opened. */
public class CollectionJobTest extends BrowseJob {
    @Test
    public void collectionCreatedHoldsAddedVideo() throws Exception {
        menu(COLLECTIONS);
        waitFor(() -> shown(main, "Create collection") != null);
        click(shown(main, "Create collection"));
        Activity add = AppStart.next(main).get(0);
        AppStart.type(add, "edit_title", "Trip");
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        // Back to all videos, where the detail of the video to copy can be opened.
        menu(ALL);
        info("zulu");
        AppStart.more(main, "Copy to collection");
        Activity copy = AppStart.next(main).get(0);
        waitFor(() -> shown(copy, "Trip") != null);
        click(shown(copy, "Trip"));
        accept();
        waitFor(copy::isFinishing);
        menu(COLLECTIONS);
        waitFor(() -> shown(main, "Trip") != null);
        click(shown(main, "Trip"));
        // Waiting for a non-empty list first keeps the exact assertion from running against the
        // list before it loads.
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("zulu"), titles(main));
    }
}
