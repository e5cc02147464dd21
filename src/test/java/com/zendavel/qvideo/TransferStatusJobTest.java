package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.qvideo.widget.TransferListItem;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Transfer status, opened as its notification opens it, lists a queued upload; the row's own pause stops it, its retry sends it and its remove drops it */
@RunWith(RobolectricTestRunner.class)
public class TransferStatusJobTest {
    private NasStandIn nas;
    private File root;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        nas = AppStart.startNas(root);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void rowPausesResumesAndRemovesUpload() throws Exception {
        AppStart.networkUp();
        Activity summary = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), TransferStatusSummary.class));
        // The upload service is reached statically and is null until bound; the test must not
        // queue before it exists.
        waitFor(() -> CommonResource.getUploadService() != null);
        UploadService service = CommonResource.getUploadService();
        File video = new File(Files.createTempDirectory("device").toFile(), "clip.mp4");
        Files.write(video.toPath(), "queued".getBytes());
        TransferVideoItem item = new TransferVideoItem(video.getName(), "mp4", "video", video.getPath(), video.getParent());
        item.setTargetPath("Multimedia/");
        // The rename policy is set on the item before it is queued.
        item.setUploadPolicy("rename");
        Activity center;
        synchronized (service) { // the queue waits while the list shows the upload waiting and its pause is tapped
            service.addUploadItem(AppStart.server(nas, "nas-" + nas.port()), item, "Multimedia/", true);
            AppStart.find(summary, "include_summary_info_upload").performClick();
            center = AppStart.next(summary).get(0);
            ListView rows = (ListView) AppStart.find(center, "listView_commonlist");
            // The status must still be the waiting text here, because nothing has been sent yet.
            assertEquals(center.getString(R.string.wating), text(row(rows), "transfer_item_status"));
            row(rows).findViewById(R.id.transfer_item_pause).performClick();
        }
        // Outside the block the monitor is released, so the service can now act on the pause
        // tapped inside it.
        ListView rows = (ListView) AppStart.find(center, "listView_commonlist");
        waitFor(() -> center.getString(R.string.str_stopped).equals(text(row(rows), "transfer_item_status")));
        // "5" is the recorded status after the pause, and the missing file shows that nothing
        // reached the NAS.
        assertEquals("5", recordedStatus());
        assertFalse(new File(root, "Multimedia/clip.mp4").exists());
        row(rows).findViewById(R.id.transfer_item_retry).performClick();
        // Retry sends the paused item; the database status comes first, then the file on disk,
        // then the row's uploaded text.
        waitFor(() -> "2".equals(recordedStatus()));
        assertTrue(new File(root, "Multimedia/clip.mp4").exists());
        waitFor(() -> center.getString(R.string.uploaded).equals(text(row(rows), "transfer_item_status")));
        assertEquals(center.getString(R.string.uploaded), text(row(rows), "transfer_item_status"));
        row(rows).findViewById(R.id.transfer_item_remove).performClick();
        // Remove clears three things: the row disappears, the item leaves the service's list, and
        // the database keeps no status, so recordedStatus returns null.
        waitFor(() -> row(rows) == null);
        assertNull(row(rows));
        assertFalse(service.getUploadList().contains(item));
        assertNull(recordedStatus());
    }

    /** The list's row for clip.mp4, or null. */
    static TransferListItem row(ListView rows) {
        // Scans only the ListView's current child views, so a row not laid out on screen is not
        // found. Children that are not TransferListItem are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TransferListItem && "clip.mp4".equals(text(rows.getChildAt(i), "transfer_item_name"))) {
                return (TransferListItem) rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Resolves the view id from its name at run time, so callers pass id names as strings instead
     * of R constants.
     */
    static String text(android.view.View row, String name) {
        return ((android.widget.TextView) row.findViewById(row.getResources().getIdentifier(name, "id", row.getContext().getPackageName()))).getText().toString();
    }

    /** The task status the upload database holds for clip.mp4, or null. */
    static String recordedStatus() {
        // Fixed to clip.mp4, the only file these transfer tests queue.
        return AppStart.uploadStatus("clip.mp4");
    }
}
