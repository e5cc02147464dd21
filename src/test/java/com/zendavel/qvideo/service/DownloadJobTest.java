/*
 * Exercises DownloadService against a NAS server whose temporary root holds Multimedia/clip.mp4
 * and a state file giving it id 7. One test queues that clip as the video lists do, then polls the
 * download database until its row reaches status "2" and compares the saved bytes. The other test
 * plants a finished row directly in the database and resets the service's static handler fields so
 * that a new service reloads the stored list. It then checks that removing the restored item
 * deletes its row. The server is started before each test and stopped after it.
 */
package com.zendavel.qvideo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.AppStart;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video of the NAS stand-in downloaded through DownloadService as the video lists queue it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private NasStandIn nas;
    /**
     * These exact bytes are served by the NAS and compared against the downloaded file, and their
     * length is the file size the video entry reports.
     */
    private final byte[] bytes = "not really a video, but its bytes".getBytes();

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/clip.mp4").toPath(), bytes);
        // Maps id 7 to the clip and sets the next id to 8, so the media id "7" given to the video
        // below names this file on the NAS.
        Files.write(new File(root, ".nas-state.properties").toPath(), "id.7=Multimedia/clip.mp4\nnext.id=8\n".getBytes());
        nas = NasStandIn.start(0, root, "admin", "admin123");
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void downloadWritesFileAndRecordsCompletion() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        QCL_Server server = AppStart.server(nas, "nas-1");
        VideoEntry video = new VideoEntry();
        video.setFilename("clip.mp4");
        video.setPrefix("Multimedia/");
        video.setFileSize(bytes.length);
        video.setMediaId("7");
        AppStart.networkUp();
        new File(Utils.getDownloadFolder(service)).mkdirs();
        // Registers 1000 blocks, with 500 free and 500 available, for the download folder, so that
        // storage queries on it in Robolectric see free space.
        org.robolectric.shadows.ShadowStatFs.registerStats(new File(Utils.getDownloadFolder(service)), 1000, 500, 500);
        assertTrue(Utils.checkDownloadStatus(service, false));
        TransferVideoItem item = Utils.toFileItem(video);
        item.setDownloadDestPath(Utils.getDownloadFolder(service));
        // Queuing returns at once; the transfer runs on the service's own threads, which is why
        // the status is polled below.
        service.addDownloadItem(server, item, "/Multimedia/", true);

        // Polls at most 300 times at 100 ms, about 30 seconds, and stops early once the row reads
        // "2", the status this test expects for a finished download.
        for (int i = 0; i < 300 && !"2".equals(recordedStatus(service)); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, item.mTransferStatus);
        assertEquals("2", recordedStatus(service));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Utils.getDownloadFolder(service), "clip.mp4").toPath()));
    }

    @Test
    public void restoredDownloadRemovedFromListLeavesNoRow() throws Exception {
        QCL_Server server = AppStart.server(nas, "nas-restored");
        ContentValues row = new ContentValues();
        row.put("server_id", server.getUniqueID());
        row.put("server_name", server.getName());
        row.put("server_host", server.getHost());
        row.put("server_port", server.getPort());
        row.put("ssl_login", server.getSSL());
        row.put("user_name", server.getUsername());
        row.put("password", server.getPassword());
        row.put("file_size", (long) bytes.length);
        row.put("source_file_name", "old.mp4");
        row.put("from_path", "/Multimedia/");
        row.put("to_path", "/sdcard/");
        row.put("task_status", "2");
        row.put("insert_time", "2026-01-01 10:00:00");
        row.put("modify_time", "2026-01-01 09:00:00");
        row.put("file_id", "7");
        // Opens the same database name and version that recordedStatus uses, so the planted row
        // sits in the table the service loads from.
        QCL_DownloadDatabaseManager db = new QCL_DownloadDatabaseManager(RuntimeEnvironment.getApplication(), "qvideo_db", null, 4);
        db.insert(row);
        db.close();
        // a new app process: the service's static handlers start afresh and load the stored list
        for (String name : new String[] {"mHandlerThread", "mHandler", "mStatusHandlerThread", "mStatusHandler"}) {
            // The handler fields are static and outlive a single service. Setting them to null
            // makes the next service create new handlers and read the stored list again, as a
            // fresh process would. A renamed field makes getDeclaredField throw.
            Field field = DownloadService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The stored list loads asynchronously after create, so the test waits until the planted
        // row appears as an item.
        AppStart.waitFor(() -> restored(service) != null);

        service.removeItem(restored(service));
        // A null result means no row is left with this server id and file name, so removal deleted
        // the stored row as well as the list entry.
        assertNull(recordedStatus(service, "nas-restored", "old.mp4"));
    }

    /**
     * Scans the service's download list and returns the first item named old.mp4, or null while it
     * has not been loaded.
     */
    private static TransferVideoItem restored(DownloadService service) {
        for (TransferVideoItem item : service.getDownloadList()) {
            if ("old.mp4".equals(item.getFilename())) {
                return item;
            }
        }
        return null;
    }

    /** The task status the download database holds for the NAS's clip.mp4, or null. */
    private static String recordedStatus(DownloadService service) {
        return recordedStatus(service, "nas-1", "clip.mp4");
    }

    /**
     * Reads every row and returns task_status of the first row matching both server_id and
     * source_file_name, or null if none matches. The cursor is closed by try-with-resources and
     * the database in finally, including on the early return.
     */
    private static String recordedStatus(DownloadService service, String serverId, String name) {
        QCL_DownloadDatabaseManager db = new QCL_DownloadDatabaseManager(service, "qvideo_db", null, 4);
        try (Cursor c = db.queryAll()) {
            while (c.moveToNext()) {
                if (serverId.equals(c.getString(c.getColumnIndex("server_id"))) && name.equals(c.getString(c.getColumnIndex("source_file_name")))) {
                    return c.getString(c.getColumnIndex("task_status"));
                }
            }
            return null;
        } finally {
            db.close();
        }
    }
}
