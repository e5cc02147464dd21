package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

/** A video's detail opens the edit screen; a new title saved there sticks on the NAS and names the video in the list. */
public class DetailEditJobTest extends BrowseJob {
    @Test
    public void editedTitleSticks() throws Exception {
        info("zulu");
        main.findViewById(R.id.ItemTitleEdit).performClick();
        Activity edit = AppStart.next(main).get(0);
        AppStart.type(edit, "edit_title", "alpine");
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        menu(ALL);
        waitFor(() -> shown(main, "alpine") != null);
        assertEquals(List.of("alpha", "alpine", "beach"), titles(main));
    }

    /** The detail's toolbar up arrow goes back to the list. */
    @Test
    public void upArrowLeavesDetail() throws Exception {
        info("zulu");
        waitFor(() -> shown(main, "00:00") != null);
        ((androidx.appcompat.widget.Toolbar) AppStart.find(main, "qbu_tb_toolbar")).getChildAt(0).performClick();
        waitFor(() -> shown(main, "00:00") == null);
        assertEquals(List.of("alpha", "beach", "zulu"), titles(main));
    }
}
