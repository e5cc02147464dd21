package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The sorting screen's "File size" orders the main list by the videos' sizes, both ways (zulu alone is rated, so a rating order differs). */
public class SortByFieldJobTest extends BrowseJob {
    @Test
    public void sortsByFileSizeBothWays() throws Exception {
        Files.write(new File(root, "Multimedia/alpha.mp4").toPath(), new byte[3]);
        Files.write(new File(root, "Multimedia/zulu.mp4").toPath(), new byte[2]);
        sort("File size", R.string.asc_string);
        waitFor(() -> titles(main).equals(List.of("beach", "zulu", "alpha")));
        assertEquals(List.of("beach", "zulu", "alpha"), titles(main));
        sort("File size", R.string.desc_string);
        waitFor(() -> titles(main).equals(List.of("alpha", "zulu", "beach")));
        assertEquals(List.of("alpha", "zulu", "beach"), titles(main));
    }
}
