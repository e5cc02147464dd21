package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Folders, Private collection's "home": the user's home folder (Clips, alpine), not the shares. */
public class FolderHomeJobTest extends BrowseJob {
    @Override
    String state() {
        try { // the home is there before the login, which reports it
            new File(root, "homes/admin/Clips").mkdirs();
            Files.write(new File(root, "homes/admin/alpine.mp4").toPath(), new byte[] {4});
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    @Test
    public void homeListsTheUsersHome() throws Exception {
        menu(FOLDERS);
        waitFor(() -> shown(main, "home") != null);
        click(shown(main, "home"));
        waitFor(() -> shown(main, "Clips") != null || shown(main, "Multimedia") != null);
        assertTrue(texts(main).contains("Clips"));
        assertEquals(List.of("alpine"), titles(main));
    }
}
