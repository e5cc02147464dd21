package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Folders: the share, then a folder in it, each lists its own subfolders and videos only. */
public class FolderBrowseJobTest extends BrowseJob {
    @Test
    public void browsesFolders() throws Exception {
        menu(FOLDERS);
        waitFor(() -> shown(main, "Multimedia") != null);
        click(shown(main, "Multimedia"));
        waitFor(() -> shown(main, "Trips") != null);
        assertTrue(texts(main).containsAll(List.of("Trips", "alpha", "zulu")));
        click(shown(main, "Trips"));
        waitFor(() -> shown(main, "zulu") == null && !titles(main).isEmpty());
        assertEquals(List.of("beach"), titles(main));
    }
}
