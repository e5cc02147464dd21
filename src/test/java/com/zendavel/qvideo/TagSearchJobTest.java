package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;

/** The search page's field chosen as Tag finds the video tagged with the typed word (zulu: "sea"). */
public class TagSearchJobTest extends BrowseJob {
    @Test
    public void tagSearchFindsTaggedVideo() throws Exception {
        AppStart.more(main, "Search");
        waitFor(() -> AppStart.find(main, "search_spinner") != null);
        ((Spinner) AppStart.find(main, "search_spinner")).setSelection(2); // Tag
        AppStart.type(main, "editKeyword", "sea");
        ((EditText) AppStart.find(main, "editKeyword")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("zulu"), titles(main));
    }
}
