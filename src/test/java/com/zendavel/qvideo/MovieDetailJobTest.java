package com.zendavel.qvideo;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** A movie's detail opens from the Movies list (it crashed while the NAS did not answer the IMDb information request). */
public class MovieDetailJobTest extends BrowseJob {
    @Override
    String state() {
        return "m.1.vt=1\n";
    }

    @Test
    public void movieDetailWithoutImdbInfoOpens() throws Exception {
        menu(51);
        waitFor(() -> titles(main).equals(java.util.List.of("zulu")));
        info("zulu");
        waitFor(() -> shown(main, "00:00") != null);
        assertNotNull(shown(main, "00:00"));
    }
}
