package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The side menu's Private collection lists the home's video (alpine) and Qsync the home's .Qsync video (beach), not the shared ones. */
public class SystemCollectionJobTest extends BrowseJob {
    static final int PRIVATE = 1, QSYNC = 2;

    @Test
    public void privateAndQsyncListTheirOwnVideos() throws Exception {
        File qsync = new File(root, "homes/admin/.Qsync");
        qsync.mkdirs();
        Files.write(new File(root, "homes/admin/alpine.mp4").toPath(), new byte[] {4});
        Files.move(new File(root, "Multimedia/Trips/beach.mp4").toPath(), new File(qsync, "beach.mp4").toPath());
        menu(PRIVATE);
        waitFor(() -> !titles(main).isEmpty());
        assertEquals(List.of("alpine"), titles(main));
        menu(QSYNC);
        waitFor(() -> titles(main).equals(List.of("beach")));
        assertEquals(List.of("beach"), titles(main));
    }
}
