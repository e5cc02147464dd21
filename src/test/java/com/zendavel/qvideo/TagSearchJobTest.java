/*
 * Drives the search page's type spinner and checks the titles that come back. One test picks the
 * Tag entry and submits a keyword through the keyboard's search action. The other sets two files'
 * modification times, picks the Date entry and fills the range dialog's two date pickers. Both
 * tests wait for a non-empty result before asserting, since titles appear only after the search
 * runs.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search page's field chosen as Tag finds the video tagged with the typed word (zulu: "sea"); chosen as Date, the
 * videos whose file date falls in the dialog's range.
 */
public class TagSearchJobTest extends BrowseJob {
    @Test
    public void tagSearchFindsTaggedVideo() throws Exception {
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.find(main, "search_spinner") != null);
        ((Spinner) AppStart.find(main, "search_spinner")).setSelection(2); // Tag
        // Typing alone does not search; the editor action below submits the keyword.
        AppStart.type(main, "editKeyword", "sea");
        ((EditText) AppStart.find(main, "editKeyword")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("zulu"), titles(main));
    }

    @Test
    public void dateSearchFindsVideosInRange() throws Exception {
        // zulu's modification time falls inside the range set in the dialog below, and alpha's
        // falls before it, so only zulu should match.
        new File(root, "Multimedia/zulu.mp4").setLastModified(LocalDate.of(2021, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        new File(root, "Multimedia/alpha.mp4").setLastModified(LocalDate.of(2019, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.find(main, "search_spinner") != null);
        ((Spinner) AppStart.find(main, "search_spinner")).setSelection(1); // Date
        // Choosing Date opens the range dialog; idling the main looper lets the dialog appear
        // before its pickers are looked up. DatePicker months count from zero, so 0 and 11 below
        // are the first and last months.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker_from)).updateDate(2021, 0, 1);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker_to)).updateDate(2022, 11, 31);
        // Confirms the range dialog, which starts the search.
        accept();
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("zulu"), titles(main));
    }
}
