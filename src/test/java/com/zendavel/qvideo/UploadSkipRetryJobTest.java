/*
 * Runs the upload flow in Robolectric for a device video whose name matches a file already in the
 * NAS's Multimedia folder. The upload settings queue it with the existing-file choice set to Skip,
 * and the NAS copy is checked to be untouched. The upload list's Retry is then pressed twice:
 * cancelling its prompt leaves the row skipped, and accepting it replaces the NAS bytes with the
 * device's. Each test gets a fresh temporary NAS root, started before it and stopped after it.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A device video sent with "If the file exists" = Skip is skipped on the NAS; the upload list's Retry, confirmed, overwrites the NAS file. */
@RunWith(RobolectricTestRunner.class)
public class UploadSkipRetryJobTest {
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
    public void retryOverwritesSkippedUpload() throws Exception {
        // Files.write does not create parent folders, so this relies on AppStart.startNas having
        // made Multimedia under the root.
        File onNas = new File(root, "Multimedia/clip.mp4");
        Files.write(onNas.toPath(), "the NAS's own clip".getBytes());
        // The device bytes differ from the NAS text, so the final byte comparison can only pass if
        // the retry really overwrote the file.
        byte[] bytes = "the device's clip, other bytes".getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), bytes);
        Activity list = UploadJobTest.deviceStorage(nas);
        Activity settings = UploadJobTest.settings(list, "clip.mp4");
        // The settings fill upload_to once they have loaded the destination; changing options
        // before then could act on a page still loading.
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        AppStart.find(settings, "if_file_exists").performClick();
        AlertDialog ifExists = (AlertDialog) ShadowDialog.getLatestDialog();
        ifExists.findViewById(R.id.skip).performClick();
        // Choosing Skip alone is not enough; the dialog's positive button applies it to the
        // settings.
        ifExists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.action(settings, "Upload");
        waitFor(settings::isFinishing); // the settings open the upload list as they queue
        Activity center = AppStart.next(settings).get(0);
        // Polling is needed because the queue runs off the main thread; the row's text only
        // becomes the skipped string once the upload has been decided.
        waitFor(() -> status(center).equals(center.getString(R.string.str_upload_skipped)));
        assertEquals("the NAS's own clip", Files.readString(onNas.toPath()));
        AppStart.find(center, "transfer_item_retry").performClick(); // "Overwrite it?" Cancel: still skipped
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(center.getString(R.string.str_upload_skipped), status(center));
        AppStart.find(center, "transfer_item_retry").performClick();
        // Accepts the overwrite prompt that this second Retry opens.
        BrowseJob.accept();
        waitFor(() -> status(center).equals(center.getString(R.string.uploaded)));
        assertEquals(center.getString(R.string.uploaded), status(center));
        assertArrayEquals(bytes, Files.readAllBytes(onNas.toPath()));
    }

    /** The status the upload list's row shows. */
    private static String status(Activity center) {
        // The view is looked up again on every call, so each poll of waitFor sees the row's
        // current text.
        return ((TextView) AppStart.find(center, "transfer_item_status")).getText().toString();
    }
}
