package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** The advanced search form finds the videos carrying the tag it is given. */
public class ConditionSearchJobTest extends BrowseJob {
    @Test
    public void conditionSearchFindsTaggedVideo() throws Exception {
        AppStart.clickMenuItem(main, "adv_search");
        waitFor(() -> main.findViewById(R.id.adv_search_tag) != null);
        ((TextView) main.findViewById(R.id.adv_search_tag)).setText("sea");
        AppStart.clickMenuItem(main, "confirm_menu");
        waitFor(() -> titles(main).equals(List.of("zulu")));
        assertEquals(List.of("zulu"), titles(main));
    }
}
