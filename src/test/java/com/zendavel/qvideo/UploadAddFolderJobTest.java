package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Upload to, in the folder chooser: "Add folder" makes the folder on the NAS, shown at once; a folder made in it shows too, and the upload lands in the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class UploadAddFolderJobTest {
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
    public void addedFolderTakesUpload() throws Exception {
        byte[] bytes = "a device video's bytes".getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), bytes);
        Activity list = UploadJobTest.deviceStorage(nas);
        Activity settings = UploadJobTest.settings(list, "clip.mp4");
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        AppStart.find(settings, "upload_to").performClick();
        Activity chooser = AppStart.next(settings).get(0);
        waitFor(() -> BrowseJob.shown(chooser, "Multimedia") != null);
        open(chooser, "Multimedia");
        addFolder(chooser, "Trips");
        open(chooser, "Trips");
        addFolder(chooser, "Day one");
        AppStart.action(chooser, "Confirm");
        shadowOf(settings).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppStart.action(settings, "Upload");
        waitFor(() -> "2".equals(AppStart.uploadStatus("clip.mp4")));
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "Multimedia/Trips/clip.mp4").toPath()));
    }

    /** Taps the folder's row and waits for the chooser to show the folder (its path above the list). */
    private static void open(Activity chooser, String folder) throws Exception {
        BrowseJob.click(BrowseJob.shown(chooser, folder));
        waitFor(() -> BrowseJob.shown(chooser, "/") != null);
    }

    /** More, "Add folder", the name typed, OK: the chooser shows the new folder when it reloads. */
    private static void addFolder(Activity chooser, String name) throws Exception {
        AppStart.more(chooser, "Add folder");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_title)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the chooser reloads two seconds after
            return BrowseJob.shown(chooser, name) != null;
        });
        assertNotNull(BrowseJob.shown(chooser, name));
    }
}
