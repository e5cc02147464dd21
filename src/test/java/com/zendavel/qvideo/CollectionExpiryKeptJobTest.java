package com.zendavel.qvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A public collection valid until 2031-05-20 12:30 set to Poster mode in its settings: reopened, it is still valid until then. */
public class CollectionExpiryKeptJobTest extends BrowseJob {
    @Override
    String state() {
        return "next.album=2\na.1.name=Trip\na.1.shared=1\na.1.opened=1\na.1.expire=2031/05/20 12:30\n";
    }

    @Test
    public void displayModeChangeKeepsValidity() throws Exception {
        Activity edit = settings();
        click(shown(edit, "Thumbnail mode"));
        shadowOf(Looper.getMainLooper()).idle();
        click(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Poster mode"));
        accept();
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        Activity reopened = settings();
        assertTrue(texts(reopened).toString(), texts(reopened).contains("2031/5/20 12:30"));
    }

    private Activity settings() throws Exception {
        menu(COLLECTIONS);
        info("Trip");
        click(shown(popup(), "Collection settings"));
        Activity edit = AppStart.next(main).get(0);
        waitFor(() -> shown(edit, "Share with the public") != null);
        return edit;
    }
}
