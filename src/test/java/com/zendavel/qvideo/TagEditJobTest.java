package com.zendavel.qvideo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A video's detail shows the tag the NAS holds (zulu: "sea"); a tag added on the edit screen joins it, both on the NAS. */
public class TagEditJobTest extends BrowseJob {
    @Test
    public void addedTagKeepsTheOthers() throws Exception {
        info("zulu");
        waitFor(() -> shown(main, "sea") != null);
        assertNotNull(shown(main, "sea"));
        Activity edit = editWithNewTag("sunny");
        assertNotNull(edit.findViewById(R.id.tag_add)); // the add-tag icon stays in the rebuilt tag area
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        menu(ALL);
        info("zulu");
        waitFor(() -> shown(main, "sunny") != null);
        assertNotNull(shown(main, "sunny"));
        assertNotNull(shown(main, "sea"));
    }

    /** A tag just added is taken away by tapping it, as a loaded tag is. */
    @Test
    public void tappedNewTagGoes() throws Exception {
        info("zulu");
        Activity edit = editWithNewTag("sunny");
        shown(edit, "sunny").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(edit, "sunny"));
        AppStart.action(edit, "Confirm");
        waitFor(edit::isFinishing);
        menu(ALL);
        info("zulu");
        waitFor(() -> shown(main, "sea") != null);
        assertNull(shown(main, "sunny"));
    }

    /** From the detail page: the edit screen, after Add tag with this text and OK. */
    private Activity editWithNewTag(String tag) throws Exception {
        main.findViewById(R.id.ItemTitleEdit).performClick();
        Activity edit = AppStart.next(main).get(0);
        edit.findViewById(R.id.add_tag_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(tag);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private static EditText editText(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }
}
