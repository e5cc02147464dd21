/*
 * Works on the three videos alpha, beach and zulu. Deleting alpha from its detail moves it to the
 * trash view, and Recover there returns it to the full list in its old place. The second test
 * removes alpha's file first and expects the delete-failure toast.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Delete from a video's detail sends it to the trash can; the trash can's Recover brings it back. */
public class TrashCanJobTest extends BrowseJob {
    @Test
    public void trashCanRestoresDeletedVideo() throws Exception {
        info("alpha");
        AppStart.more(main, "Delete");
        accept();
        waitFor(() -> !titles(main).contains("alpha"));
        // alpha is gone from the list while beach and zulu keep their order.
        assertEquals(List.of("beach", "zulu"), titles(main));
        menu(TRASH);
        waitFor(() -> titles(main).contains("alpha"));
        info("alpha");
        click(shown(popup(), "Recover"));
        accept();
        // After recovery the trash view is empty, and All then lists all three videos again.
        waitFor(() -> titles(main).isEmpty());
        menu(ALL);
        waitFor(() -> titles(main).size() == 3);
        assertEquals(List.of("alpha", "beach", "zulu"), titles(main));
    }

    @Test
    public void failedDeleteSaysSo() throws Exception {
        info("alpha");
        // With the file already gone from the share, the delete cannot succeed, and the failure
        // text appears only as a toast.
        new File(root, "Multimedia/alpha.mp4").delete();
        AppStart.more(main, "Delete");
        accept();
        String fail = main.getString(R.string.delete_video_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fail, ShadowToast.getTextOfLatestToast());
    }
}
