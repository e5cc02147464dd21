/*
 * Creates a folder of sixty small videos under the NAS root before the NAS starts. It then browses
 * Folders down to that folder and scrolls its list until the last video appears, which requires
 * later pages to load as the list scrolls.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A folder of 60 videos (v00 … v59) scrolled down loads its next page: the last video shows. */
public class FolderPagingJobTest extends BrowseJob {
    @Override
    String state() {
        try { // the folder is there before the NAS starts
            new File(root, "Multimedia/Many").mkdirs();
            for (int i = 0; i < 60; i++) {
                // %02d pads the index to two digits, so i = 5 gives v05.mp4; each file's single
                // byte is its own index.
                Files.write(new File(root, String.format("Multimedia/Many/v%02d.mp4", i)).toPath(), new byte[] {(byte) i});
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return "";
    }

    @Test
    public void scrolledFolderShowsItsLastVideo() throws Exception {
        menu(FOLDERS);
        waitFor(() -> shown(main, "Multimedia") != null);
        click(shown(main, "Multimedia"));
        waitFor(() -> shown(main, "Many") != null);
        click(shown(main, "Many"));
        waitFor(() -> shown(main, "v00") != null);
        View list = shown(main, "v00");
        // Climbs from the title view through its parents to the enclosing RecyclerView, so the
        // scroll acts on the list itself.
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        View videos = list;
        waitFor(() -> {
            // Every poll scrolls 100 pixels further, so the wait keeps scrolling until v59 is
            // shown.
            videos.scrollBy(0, 100);
            return shown(main, "v59") != null;
        });
        assertNotNull(shown(main, "v59"));
    }
}
