package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;

/** A video put under Home videos on the edit screen is listed there, and its detail names that classification. */
public class ClassificationDetailJobTest extends BrowseJob {
    @Test
    public void detailNamesListedClassification() throws Exception {
        String home = main.getString(R.string.detail_classification_home_videos);
        classify(home);
        menu(54);
        waitFor(() -> titles(main).equals(List.of("alpha")));
        assertEquals(List.of("alpha"), titles(main));
        info("alpha");
        waitFor(() -> shown(main, home) != null);
        assertNotNull(shown(main, home));
    }

    /** A video put under Karaoke is listed there. */
    @Test
    public void karaokeListsVideo() throws Exception {
        classify(main.getString(R.string.detail_classification_karaoke));
        menu(55);
        waitFor(() -> titles(main).equals(List.of("alpha")));
        assertEquals(List.of("alpha"), titles(main));
    }

    /** Picks the classification named so for alpha on its edit screen and confirms. */
    void classify(String name) throws Exception {
        info("alpha");
        main.findViewById(R.id.ItemTitleEdit).performClick();
        Activity edit = AppStart.next(main).get(0);
        Spinner classification = edit.findViewById(R.id.edit_classification);
        for (int i = 0; i < classification.getCount(); i++) {
            if (name.equals(classification.getItemAtPosition(i))) {
                classification.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
    }
}
