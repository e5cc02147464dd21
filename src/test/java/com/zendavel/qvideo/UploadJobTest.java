package com.zendavel.qvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.talraren.filemanager.IconifiedText;

/** A device video picked in the upload list and sent from the upload settings lands in the NAS stand-in's share. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    private NasStandIn nas;
    private File root;
    private final byte[] bytes = "a device video's bytes".getBytes();

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        nas = NasStandIn.start(0, root, "admin", "admin123");
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void deviceVideoLandsOnNas() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath(), bytes);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        Activity main = logIn();
        // as the main screen opens it from its upload item: MODE 1 (device storage), no folder (the station's default upload folder)
        Activity list = AppStart.open(new Intent().setClassName(main, "com.zendavel.qvideo.activity.upload.VideoUploadListActivity")
                .putExtra("MODE", 1).putExtra("server", (android.os.Parcelable) main.getIntent().getParcelableExtra("server")));
        tap(list, Environment.getExternalStorageDirectory().getName());
        tap(list, "clip.mp4");
        Activity settings = AppStart.next(list).get(0);
        waitFor(() -> ((TextView) AppStart.find(settings, "upload_to")).getText().length() > 0);
        shadowOf(settings).clickMenuItem(settings.getResources().getIdentifier("upload", "id", settings.getPackageName()));
        waitFor(() -> "2".equals(recordedStatus()));
        assertEquals("2", recordedStatus());
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "Multimedia/clip.mp4").toPath()));
        Activity center = AppStart.next(settings).get(0); // the upload list, which the settings open as they queue
        List<String> shown = new ArrayList<>();
        AppStart.texts(center.getWindow().getDecorView(), shown);
        assertTrue(shown.containsAll(List.of("clip.mp4", center.getString(R.string.uploaded))));
    }

    /** Logs in to the stand-in through the server list's screens; the main screen that opens. */
    private Activity logIn() throws Exception {
        Activity serverList = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(serverList);
        AppStart.find(serverList, "addServer").performClick();
        Activity search = AppStart.next(serverList).get(0);
        AppStart.find(search, "btn_add_nas_manually").performClick();
        Activity edit = AppStart.next(search).get(0);
        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "port_simple", String.valueOf(nas.port()));
        type(edit, "user_name_edit", "admin");
        type(edit, "user_password_edit", "admin123");
        edit.onOptionsItemSelected(new RoboMenuItem(edit.getResources().getIdentifier("server_edit_done", "id", edit.getPackageName())));
        waitFor(() -> edit.isFinishing());
        return AppStart.next(edit).get(0);
    }

    /** Taps the row of the upload list that shows name, once the list shows it. */
    private static void tap(Activity a, String name) throws InterruptedException {
        ListView rows = (ListView) AppStart.find(a, "MediaCenterListView");
        waitFor(() -> row(rows, name) >= 0);
        rows.performItemClick(null, row(rows, name), 0);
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
        QCL_UploadDatabaseManager db = new QCL_UploadDatabaseManager(RuntimeEnvironment.getApplication(), "qvideo_db", null, 4);
        try (Cursor c = db.queryAll()) {
            while (c.moveToNext()) {
                if ("clip.mp4".equals(c.getString(c.getColumnIndex("source_file_name")))) {
                    return c.getString(c.getColumnIndex("task_status"));
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    private static void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(a.getResources().getIdentifier(view, "id", a.getPackageName()))).setText(text);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
