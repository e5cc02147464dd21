package com.zendavel.qvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zendavel.qvideo.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/** Two videos chosen in the main list and downloaded from the selection bar's More land in the device's download folder. */
public class SelectionDownloadJobTest extends BrowseJob {
    @Test
    public void twoChosenVideosDownload() throws Exception {
        AppStart.networkUp();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File folder = new File(Utils.getDownloadFolder(main));
        folder.mkdirs();
        ShadowStatFs.registerStats(folder, 1000, 500, 500);
        AppStart.more(main, "Select");
        click(shown(main, "alpha"));
        click(shown(main, "zulu"));
        AppStart.selectionMore(main, "Download");
        waitFor(() -> new File(folder, "alpha.mp4").length() == 1 && new File(folder, "zulu.mp4").length() == 1);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(folder, "alpha.mp4").toPath()));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(folder, "zulu.mp4").toPath()));
    }
}
