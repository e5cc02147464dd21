package com.zendavel.qvideo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.AppStart;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video of the NAS stand-in downloaded through DownloadService as the video lists queue it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private NasStandIn nas;
    private final byte[] bytes = "not really a video, but its bytes".getBytes();

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/clip.mp4").toPath(), bytes);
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
        org.robolectric.shadows.ShadowStatFs.registerStats(new File(Utils.getDownloadFolder(service)), 1000, 500, 500);
        assertTrue(Utils.checkDownloadStatus(service, false));
        TransferVideoItem item = Utils.toFileItem(video);
        item.setDownloadDestPath(Utils.getDownloadFolder(service));
        service.addDownloadItem(server, item, "/Multimedia/", true);

        for (int i = 0; i < 150 && !"2".equals(recordedStatus(service)); i++) {
            Thread.sleep(100);
        }
        assertEquals(2, item.mTransferStatus);
        assertEquals("2", recordedStatus(service));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Utils.getDownloadFolder(service), "clip.mp4").toPath()));
    }

    /** The task status the download database holds for the NAS's clip.mp4, or null. */
    private static String recordedStatus(DownloadService service) {
        QCL_DownloadDatabaseManager db = new QCL_DownloadDatabaseManager(service, "qvideo_db", null, 4);
        try (Cursor c = db.queryAll()) {
            while (c.moveToNext()) {
                if ("nas-1".equals(c.getString(c.getColumnIndex("server_id"))) && "clip.mp4".equals(c.getString(c.getColumnIndex("source_file_name")))) {
                    return c.getString(c.getColumnIndex("task_status"));
                }
            }
            return null;
        } finally {
            db.close();
        }
    }
}
