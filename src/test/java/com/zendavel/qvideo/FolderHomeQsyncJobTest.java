package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Folders, Private collection's "home" leaves out the home's .Qsync folder (Qsync is a root of its own). */
public class FolderHomeQsyncJobTest extends BrowseJob {
    @Override
    String state() {
        try { // the home and its Qsync folder are there before the login, which reports them
            new File(root, "homes/admin/.Qsync").mkdirs();
            Files.write(new File(root, "homes/admin/alpine.mp4").toPath(), new byte[] {4});
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    @Test
    public void homeLeavesOutQsync() throws Exception {
        menu(FOLDERS);
        waitFor(() -> shown(main, "home") != null);
        click(shown(main, "home"));
        waitFor(() -> shown(main, "alpine") != null);
        assertEquals(List.of("Folders", "/", "home", "alpine"), texts(main));
    }
}
