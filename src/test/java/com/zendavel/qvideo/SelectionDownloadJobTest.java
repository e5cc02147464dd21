package com.zendavel.qvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.TransferListItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Two videos chosen in the main list and downloaded from the selection bar's More land in the device's download folder;
 * the download list that opens shows them Downloaded, and a row's play button opens the downloaded file.
 */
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
        Activity center = AppStart.next(main).get(0); // the download list, which the download opens
        String done = center.getString(R.string.downloaded);
        waitFor(() -> Collections.frequency(texts(center), done) == 2 && texts(center).stream().noneMatch(s -> s.startsWith("Incomplete")));
        List<String> shownDone = texts(center);
        View row = shown(center, "alpha.mp4");
        while (!(row instanceof TransferListItem)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.transfer_item_play).performClick();
        Thread.sleep(2000); // the list refreshes each second: a new download would show
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shownDone, texts(center));
        Intent view = shadowOf(center).getNextStartedActivity();
        assertNotNull("the play button opened nothing", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, "alpha.mp4")), view.getData());
    }
}
