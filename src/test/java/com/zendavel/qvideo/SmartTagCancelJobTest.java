/*
 * Chooses the tag sea, reopens the Tag dialog by tapping the sea value and closes it with the
 * negative button, then saves "Seas". The collection must then list zulu alone, so the cancel left
 * the chosen tag in place.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.SmartCollectionJobTest.SMART;
import static com.zendavel.qvideo.SmartCollectionJobTest.dialog;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Create collection: Tag "sea", then the Tag dialog reopened and cancelled; "Seas" still holds only zulu, the video tagged "sea". */
public class SmartTagCancelJobTest extends BrowseJob {
    @Test
    public void cancelledTagDialogKeepsTheTag() throws Exception {
        Activity add = SmartCollectionJobTest.create(this);
        click(shown(add, "Tag"));
        click(shown(dialog(), "sea"));
        accept();
        click(shown(add, "sea"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.type(add, "edit_title", "Seas");
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        menu(SMART);
        waitFor(() -> shown(main, "Seas") != null);
        click(shown(main, "Seas"));
        // Waits for a non-empty list, so the assertion sees the loaded members.
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("zulu"), titles(main));
    }
}
