package com.zendavel.qvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A public collection valid until 2031-05-20 12:30 set to Poster mode in its settings: reopened, it is still valid until then; a cancelled share choice keeps its validity row. */
public class CollectionExpiryKeptJobTest extends BrowseJob {
    @Override
    String state() {
        return "next.album=2\na.1.name=Trip\na.1.shared=1\na.1.opened=1\na.1.expire=2031/05/20 12:30\n";
    }

    @Test
    public void displayModeChangeKeepsValidity() throws Exception {
        Activity edit = collectionSettings("Trip");
        click(shown(edit, "Thumbnail mode"));
        click(shown(CollectionSettingsJobTest.dialog(), "Poster mode"));
        accept();
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        Activity reopened = collectionSettings("Trip");
        assertTrue(texts(reopened).toString(), texts(reopened).contains("2031/5/20 12:30"));
    }

    /** Only me chosen in the share dialog, then Cancel: the collection stays public and its validity row stays shown. */
    @Test
    public void cancelledShareChoiceKeepsValidityRow() throws Exception {
        Activity edit = collectionSettings("Trip");
        click(shown(edit, "Share with the public"));
        click(shown(CollectionSettingsJobTest.dialog(), "Only me"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(edit).toString(), texts(edit).containsAll(java.util.List.of("Share with the public", "2031/5/20 12:30")));
    }
}
