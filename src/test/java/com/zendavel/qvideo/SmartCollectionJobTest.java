package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Smart collections, Create collection: the screen names each rule, the Tag dialog lists the NAS's tags, and "Seas"
 * with Tag "sea" holds the videos tagged so; its settings changed to Rating 4 stars narrow it to those rated 4 or more, and a rename keeps it smart.
 */
public class SmartCollectionJobTest extends BrowseJob {
    static final int SMART = 5;

    @Override
    String state() {
        return "id.2=Multimedia/alpha.mp4\nid.3=Multimedia/Trips/beach.mp4\nnext.id=4\nm.2.keywords=sea\nm.2.rating=80\nm.3.keywords=hill\nm.3.rating=80\n";
    }

    @Test
    public void smartCollectionKeepsItsRules() throws Exception {
        Activity add = create(this);
        assertTrue(texts(add).containsAll(List.of("Classification", "Rating", "Color label", "Tag", "Date taken",
                "Watched status", "Playback resolution", "Duration")));
        click(shown(add, "Tag"));
        List<String> tags = new ArrayList<>();
        AppStart.texts(dialog(), tags);
        assertEquals(List.of("Any", "hill", "sea"), tags.subList(1, 4));
        click(shown(dialog(), "sea"));
        accept();
        AppStart.type(add, "edit_title", "Seas");
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        menu(SMART);
        waitFor(() -> shown(main, "2 videos") != null);
        click(shown(main, "Seas"));
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("alpha", "zulu"), titles(main));
        menu(SMART);
        info("Seas");
        click(shown(popup(), "Collection settings"));
        Activity edit = AppStart.next(main).get(0);
        waitFor(() -> shown(edit, "sea") != null); // its rules filled in
        click(shown(edit, "Rating"));
        click(shown(dialog(), "4"));
        accept();
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        menu(SMART);
        info("Seas");
        click(shown(popup(), "Rename"));
        ((EditText) shown(dialog(), "Seas")).setText("Sea 4");
        accept();
        waitFor(() -> shown(main, "Sea 4") != null);
        menu(SMART);
        waitFor(() -> shown(main, "1 videos") != null);
        click(shown(main, "Sea 4"));
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("alpha"), titles(main));
    }

    /** Smart collections → Create collection: its screen, once filled (the NAS's tags have come). */
    static Activity create(BrowseJob job) throws Exception {
        job.menu(SMART);
        waitFor(() -> shown(job.main, "Create collection") != null);
        click(shown(job.main, "Create collection"));
        Activity add = AppStart.next(job.main).get(0);
        waitFor(() -> shown(add, "Thumbnail mode") != null);
        return add;
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
