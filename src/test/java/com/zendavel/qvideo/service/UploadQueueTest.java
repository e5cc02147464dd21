package com.zendavel.qvideo.service;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.AppStart;
import com.zendavel.qvideo.widget.TransferVideoItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The upload queue's rules, with the NAS stand-in as the target: start order, retry, remove, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    private NasStandIn nas;
    private File root;
    private File device;
    private ServiceController<UploadService> controller;
    private UploadService service;
    private QCL_Server server;

    @Before
    public void start() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        device = Files.createTempDirectory("device").toFile();
        nas = NasStandIn.start(0, root, "admin", "admin123");
        server = AppStart.server(nas, "nas-" + nas.port()); // sessions are kept per NAS for the process; each test has its own
        // each test runs as a new app process: the service's static handlers, bound to the first service made, start afresh
        for (String name : new String[] {"mHandlerThread", "mHandler", "mStatusHandlerThread", "mStatusHandler"}) {
            Field field = UploadService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        controller = Robolectric.buildService(UploadService.class).create();
        service = controller.get();
        for (Looper looper : ShadowLooper.getAllLoopers()) { // the service loads its stored queue first, as it has long done in the app
            if (looper.getThread().getName().equals("UploadServiceHandlerThread")) {
                shadowOf(looper).idle();
            }
        }
        AppStart.networkUp();
    }

    @After
    public void stop() throws Exception {
        controller.destroy();
        // the queue outlives the service in the process: the next test starts once it is emptied and its manager stopped
        waitFor(() -> service.getUploadList().isEmpty());
        nas.stop();
    }

    @Test
    public void oldestInsertStartsFirst() throws Exception {
        TransferVideoItem newer = item("b/clip.mp4", "newer bytes", "2026-01-01 10:00:02");
        TransferVideoItem older = item("a/clip.mp4", "older bytes", "2026-01-01 10:00:01");
        synchronized (service) { // the queue manager waits until both are queued
            service.addUploadItem(server, newer, "Multimedia/", 0, 0);
            service.addUploadItem(server, older, "Multimedia/", 0, 0);
        }
        waitFor(() -> newer.mTransferStatus == 2 && older.mTransferStatus == 2);
        // the NAS renames the later of two uploads of the same name
        assertArrayEquals("older bytes".getBytes(), Files.readAllBytes(new File(root, "Multimedia/clip.mp4").toPath()));
        assertArrayEquals("newer bytes".getBytes(), Files.readAllBytes(new File(root, "Multimedia/clip(1).mp4").toPath()));
    }

    @Test
    public void failedUploadIsRetriedAfterTheInterval() throws Exception {
        TransferVideoItem missing = item("clip.mp4", null, null);
        service.addUploadItem(server, missing, "Multimedia/", true);
        waitFor(() -> "3".equals(recordedStatus()));
        assertEquals("3", recordedStatus());
        Files.write(new File(device, "clip.mp4").toPath(), "now here".getBytes());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61)); // past the first retry interval: the failed item waits again
        waitFor(() -> missing.mTransferStatus == 0);
        assertEquals(0, missing.mTransferStatus);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301)); // the queue's next look, one (longer) interval on, starts it
        waitFor(() -> "2".equals(recordedStatus()));
        assertEquals("2", recordedStatus());
        assertArrayEquals("now here".getBytes(), Files.readAllBytes(new File(root, "Multimedia/clip.mp4").toPath()));
    }

    @Test
    public void removedItemIsNeitherSentNorKept() throws Exception {
        TransferVideoItem kept = item("clip.mp4", "kept", null);
        TransferVideoItem removed = item("other.mp4", "removed", null);
        synchronized (service) {
            service.addUploadItem(server, kept, "Multimedia/", true);
            service.addUploadItem(server, removed, "Multimedia/", true);
            service.removeItem(removed);
        }
        waitFor(() -> kept.mTransferStatus == 2);
        assertEquals(2, kept.mTransferStatus);
        assertFalse(service.getUploadList().contains(removed));
        assertFalse(new File(root, "Multimedia/other.mp4").exists());
        assertNull(recordedStatus("other.mp4"));
    }

    @Test
    public void pausedItemWaitsUntilResumed() throws Exception {
        TransferVideoItem paused = item("clip.mp4", "paused", null);
        synchronized (service) {
            service.addUploadItem(server, paused, "Multimedia/", true);
            service.pauseItem(paused);
        }
        Thread.sleep(500);
        assertEquals("7", recordedStatus());
        assertFalse(new File(root, "Multimedia/clip.mp4").exists());
        service.startAllIncompletedTasks();
        waitFor(() -> "2".equals(recordedStatus()));
        assertEquals("2", recordedStatus());
    }

    /** A device video at path (not written when content is null), queued for the NAS's Multimedia folder as the upload settings queue it. */
    private TransferVideoItem item(String path, String content, String insertTime) throws Exception {
        File file = new File(device, path);
        file.getParentFile().mkdirs();
        if (content != null) {
            Files.write(file.toPath(), content.getBytes());
        }
        TransferVideoItem item = new TransferVideoItem(file.getName(), "mp4", "video", file.getPath(), file.getParent());
        item.setTargetPath("Multimedia/");
        item.setUploadPolicy("rename");
        item.setInsertTime(insertTime);
        return item;
    }

    private static String recordedStatus() {
        return recordedStatus("clip.mp4");
    }

    private static String recordedStatus(String name) {
        return AppStart.uploadStatus(name);
    }
}
