package com.zendavel.qvideo;

import static com.zendavel.qvideo.SmartCollectionJobTest.SMART;
import static com.zendavel.qvideo.SmartCollectionJobTest.dialog;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

/** Create collection with Color label 0 (no label): "Plain" holds alpha and beach, not zulu, which has label 3. */
public class SmartColorNoneJobTest extends BrowseJob {
    @Override
    String state() {
        return "m.1.color=3\n";
    }

    @Test
    public void colorLabelZeroHoldsUnlabelledVideos() throws Exception {
        menu(SMART);
        waitFor(() -> shown(main, "Create collection") != null);
        click(shown(main, "Create collection"));
        Activity add = AppStart.next(main).get(0);
        waitFor(() -> shown(add, "Thumbnail mode") != null);
        click(shown(add, "Color label"));
        click(shown(dialog(), "0"));
        accept();
        AppStart.type(add, "edit_title", "Plain");
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        menu(SMART);
        waitFor(() -> shown(main, "Plain") != null);
        click(shown(main, "Plain"));
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("alpha", "beach"), titles(main));
    }
}
