package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qvideo.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talraren.filemanager.IconifiedText;

/** A device video (or one of the download folder) picked and sent from the upload settings lands in the NAS stand-in's share. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    private NasStandIn nas;
    private File root;
    private final byte[] bytes = "a device video's bytes".getBytes();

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
    public void deviceVideoLandsOnNas() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), bytes);
        Activity list = deviceStorage(nas);
        Activity settings = settings(list, "clip.mp4");
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        AppStart.action(settings, "Upload");
        waitFor(() -> "2".equals(recordedStatus()));
        assertEquals("2", recordedStatus());
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "Multimedia/clip.mp4").toPath()));
        Activity center = AppStart.started(settings).get(0); // the upload list, which the settings open as they queue
        List<String> shown = new ArrayList<>();
        AppStart.texts(center.getWindow().getDecorView(), shown);
        assertTrue(shown.containsAll(List.of("clip.mp4", center.getString(R.string.uploaded))));
    }

    @Test
    public void downloadedVideoLandsOnNas() throws Exception {
        File downloaded = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication()), "clip.mp4");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), bytes);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        AppStart.networkUp();
        Activity main = AppStart.logIn(nas);
        waitFor(() -> AppStart.find(main, "qbu_flgv_recyclerview") != null);
        AppStart.more(main, "Upload");
        AppStart.sheetRow("Upload from download folder").performClick();
        Activity folder = AppStart.started(main).get(0); // opened once the station's upload folder is read
        ListView rows = folder.findViewById(R.id.folderList);
        waitFor(() -> row(rows, "clip.mp4") >= 0);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0); // a long press starts selecting
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppStart.selectionMore(folder, "Upload");
        Activity settings = AppStart.next(folder).get(0);
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        AppStart.action(settings, "Upload");
        waitFor(() -> "2".equals(recordedStatus()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "Multimedia/clip.mp4").toPath()));
    }

    @Test
    public void fileTappedAfterBackingOutUploadsAlone() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), bytes);
        Files.write(new File(Environment.getExternalStorageDirectory(), "two.mp4").toPath(), bytes);
        Activity list = deviceStorage(nas);
        settings(list, "clip.mp4").onBackPressed(); // the settings left without uploading
        Activity settings = settings(list, "two.mp4");
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        AppStart.action(settings, "Upload");
        waitFor(() -> "2".equals(AppStart.uploadStatus("two.mp4")));
        assertEquals(List.of("two.mp4"), List.of(new File(root, "Multimedia").list()));
    }

    /** Logged in to nas, the upload sheet's Upload from device storage (where the videos come from): the upload list, in the device storage. */
    static Activity deviceStorage(NasStandIn nas) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        AppStart.networkUp();
        Activity main = AppStart.logIn(nas);
        waitFor(() -> AppStart.find(main, "qbu_flgv_recyclerview") != null);
        AppStart.more(main, "Upload");
        AppStart.sheetRow("Upload from device storage").performClick();
        Activity list = AppStart.next(main).get(0);
        tap(list, Environment.getExternalStorageDirectory().getName());
        return list;
    }

    /** Taps the row of the upload list that shows name, once the list shows it. */
    static void tap(Activity a, String name) throws InterruptedException {
        ListView rows = (ListView) AppStart.find(a, "MediaCenterListView");
        waitFor(() -> row(rows, name) >= 0);
        rows.performItemClick(null, row(rows, name), 0);
    }

    /** Taps the file's row and returns the upload settings, which the list opens once its worker thread has collected the file. */
    static Activity settings(Activity list, String name) throws Exception {
        tap(list, name);
        return AppStart.started(list).get(0);
    }

    private static int row(ListView rows, String name) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((IconifiedText) rows.getAdapter().getItem(i)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The task status the upload database holds for clip.mp4, or null. */
    private static String recordedStatus() {
        return AppStart.uploadStatus("clip.mp4");
    }
}
