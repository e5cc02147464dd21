/*
 * Changes three settings of a seeded collection, each through its own dialog: share mode, display
 * mode and validity. It confirms them and then renames the collection from its popup. Reopening
 * the settings under the new name must show all three values.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A collection's settings set to Poster mode, Share with the public and valid until 2031-05-20 12:30, then the
 * collection renamed: its settings reopened show all three.
 */
public class CollectionSettingsJobTest extends BrowseJob {
    /**
     * Replaces BrowseJob's starting data with one collection named Trip and no videos in it.
     */
    @Override
    String state() {
        return "next.album=2\na.1.name=Trip\n";
    }

    @Test
    public void settingsKeepDisplayModeAndValidity() throws Exception {
        Activity edit = collectionSettings("Trip");
        click(shown(edit, "Only me"));
        click(shown(dialog(), "Share with the public"));
        click(shown(dialog(), "Anyone can edit the collection"));
        accept();
        click(shown(edit, "Thumbnail mode"));
        click(shown(dialog(), "Poster mode"));
        accept();
        click(shown(edit, "Forever"));
        // The pickers set next take DatePicker's zero-based month, so 4 is the fifth month and
        // appears as 5 in the text asserted at the end.
        click(shown(dialog(), "Valid until"));
        ((DatePicker) dialog().findViewById(R.id.datePicker_ExpireDate)).updateDate(2031, 4, 20);
        ((TimePicker) dialog().findViewById(R.id.timePicker_ExpireTime)).setHour(12);
        ((TimePicker) dialog().findViewById(R.id.timePicker_ExpireTime)).setMinute(30);
        click(shown(dialog(), "OK"));
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        menu(COLLECTIONS);
        info("Trip");
        click(shown(popup(), "Rename"));
        ((EditText) shown(dialog(), "Trip")).setText("Trip 31");
        accept();
        // The list must show the new name before the settings can be reopened under it.
        waitFor(() -> shown(main, "Trip 31") != null);
        Activity reopened = collectionSettings("Trip 31");
        assertTrue(texts(reopened).toString(), texts(reopened).containsAll(List.of("Poster mode", "Share with the public", "2031/5/20 12:30")));
    }

    /** The collection's popup, Collection settings: the settings page. */
    static View dialog() {
        // Idling first lets a dialog posted by the last click appear. getLatestDialog returns only
        // the newest dialog, so each step calls this again rather than reusing an earlier view.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
