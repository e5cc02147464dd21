package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

/** A movie's detail opens from the Movies list, the NAS having no IMDb information for it. */
public class MovieDetailJobTest extends BrowseJob {
    @Override
    String state() {
        return "m.1.vt=1\n";
    }

    /** Without IMDb information the movie's Info tab still lists the file's fields. */
    @Test
    public void movieDetailWithoutImdbInfoOpens() throws Exception {
        menu(51);
        waitFor(() -> titles(main).equals(List.of("zulu")));
        info("zulu");
        waitFor(() -> shown(main, "00:00") != null);
        assertNotNull(shown(main, "00:00"));
        waitFor(() -> shown(main, main.getString(R.string.info_item)) != null);
        click(shown(main, main.getString(R.string.info_item)));
        waitFor(() -> texts(main).contains("Multimedia/zulu.mp4"));
        List<String> t = texts(main);
        assertEquals("Multimedia/zulu.mp4", t.get(t.indexOf("Path") + 1));
    }
}
