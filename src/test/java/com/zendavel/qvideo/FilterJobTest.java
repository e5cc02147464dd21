package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;

/** In a classification, the filter screen offers the genres the NAS's videos carry; choosing one narrows the list to them. */
public class FilterJobTest extends BrowseJob {
    @Test
    public void genreFilterNarrowsList() throws Exception {
        menu(50);
        waitFor(() -> titles(main).size() == 3);
        AppStart.more(main, "Filter");
        waitFor(() -> AppStart.find(main, "filter_genre") != null);
        AppStart.find(main, "filter_genre").performClick();
        waitFor(() -> shown(main, "Drama") != null);
        ((CheckBox) shown(main, "Drama")).setChecked(true);
        main.onBackPressed();
        waitFor(() -> shown(main, "Drama") != null);
        main.onBackPressed();
        waitFor(() -> titles(main).equals(List.of("zulu")));
        assertEquals(List.of("zulu"), titles(main));
    }
}
