/*
 * Opens video zulu's detail and checks that each field label is followed directly by its value
 * among the shown texts.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** A video's detail names each field beside its value. */
public class DetailLabelsJobTest extends BrowseJob {
    @Test
    public void fieldsAreNamed() throws Exception {
        info("zulu");
        waitFor(() -> texts(main).contains("Multimedia/zulu.mp4"));
        List<String> t = texts(main);
        // A missing label makes indexOf give -1, so the texts' first entry would be compared
        // instead.
        assertEquals("1 B", t.get(t.indexOf("File size") + 1));
        assertEquals("Multimedia/zulu.mp4", t.get(t.indexOf("Path") + 1));
    }
}
