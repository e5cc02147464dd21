/*
 * Walks the rule dialogs of Create collection. It gathers the Watched status and Date taken
 * dialogs' texts, sets Any in the resolution and duration dialogs and checks their value control
 * is disabled, then saves "Seas" with the tag sea. Reopening its settings must show sea ticked,
 * and Any must untick it. create and dialog come from SmartCollectionJobTest; dialog always reads
 * the latest dialog shown.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.SmartCollectionJobTest.SMART;
import static com.zendavel.qvideo.SmartCollectionJobTest.dialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Create collection: the Watched status and Date taken dialogs word their choices, Any disables the heights and the
 * minutes, and "Seas" saved with the first tag "sea" reopens with it ticked, which Any unticks.
 */
public class SmartCollectionDialogJobTest extends BrowseJob {
    @Test
    public void dialogsWordTheirChoices() throws Exception {
        Activity add = SmartCollectionJobTest.create(this);
        List<String> words = new ArrayList<>();
        for (String rule : List.of("Watched status", "Date taken")) {
            click(shown(add, rule));
            // Both dialogs add to one list, so the containsAll check cannot tell which dialog gave
            // which word.
            AppStart.texts(dialog(), words);
            accept();
        }
        assertTrue(words.toString(), words.containsAll(List.of("Unwatched", "Watching", "Watched", "Is between")));
        for (String rule : List.of("Playback resolution", "Duration")) {
            click(shown(add, rule));
            click(shown(dialog(), ">"));
            click(shown(dialog(), "Any"));
            // Duration is checked through its R.id.duration field; Playback resolution through its
            // 720p choice.
            assertFalse(rule, (rule.equals("Duration") ? dialog().findViewById(R.id.duration) : shown(dialog(), "720p")).isEnabled());
            accept();
        }
        click(shown(add, "Tag"));
        click(shown(dialog(), "sea"));
        accept();
        AppStart.type(add, "edit_title", "Seas");
        AppStart.action(add, "Confirm");
        waitFor(add::isFinishing);
        menu(SMART);
        // Opens the popup for the saved collection, where Collection settings reopens its rules.
        info("Seas");
        click(shown(popup(), "Collection settings"));
        Activity edit = AppStart.next(main).get(0);
        waitFor(() -> shown(edit, "sea") != null);
        // The sea text on the settings screen is the filled-in Tag rule, so tapping it opens the
        // Tag dialog.
        click(shown(edit, "sea")); // the Tag row
        assertTrue(((CheckBox) shown(dialog(), "sea")).isChecked());
        click(shown(dialog(), "Any"));
        assertFalse(((CheckBox) shown(dialog(), "sea")).isChecked());
    }
}
