/*
 * Robolectric tests of QtsHttpServer logins and video listings against a NasStandIn on 127.0.0.1.
 * Before each test a new temporary root gets Multimedia/holiday.mp4, user admin with password
 * secret, and a one-second session. The server helper points both the system port and the video
 * station port at the NasStandIn's port. videoStation logs in and then opens the station, and list
 * requests entries sorted by name in ascending order. The tests cover good and wrong passwords,
 * entry parsing, session expiry, cancellation and paging.
 */
package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpCancellationException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.videostation.VideoEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Logins and a video list against the NAS stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtsHttpServerTest {
    /**
     * Both fields are set up again for every test by startNas and are used by the helpers and by
     * the paging test.
     */
    private NasStandIn nas;
    private File root;

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), new byte[64]);
        Properties p = new Properties();
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "secret");
        // A one-second session lets expiredSessionFails outlast it with a 1.5 s sleep.
        p.setProperty("sessionSeconds", "1");
        nas = NasStandIn.start(p);
    }

    @After
    public void stopNas() {
        // Stops the server after each test, so the next test starts one with a new root.
        nas.stop();
    }

    private QtsHttpServer server(String password) {
        QtsHttpServer server = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", "admin", password, false, ""),
                RuntimeEnvironment.getApplication());
        // The system and the video station are served on the same port here, so both are set to
        // nas.port().
        server.setSystemPortNum(nas.port());
        server.setVideoStationPortNum(nas.port());
        return server;
    }

    private VideoStation videoStation() throws Exception {
        QtsHttpServer server = server("secret");
        // The login has to come before openVideoStation, so that the station it returns carries a
        // session id.
        server.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, new QtsHttpCancelController());
        return (VideoStation) server.openVideoStation();
    }

    private ArrayList<VideoEntry> list(VideoStation vs, QtsHttpCancelController cancel) throws Exception {
        return vs.getFileList(VideoStation.SORT_BY_NAME, VideoStation.SORT_DIRECTION_ASC, 1, 50,
                VideoStation.HOME_PUBLIC, VideoStation.FILTER_BY_NONE, "", cancel);
    }

    @Test
    public void goodLoginGivesSessionIds() throws Exception {
        QtsHttpServer server = server("secret");
        server.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
        // Both the system login and the video station login must return a non-empty session id.
        assertFalse(((QtsHttpSystem) server.openSystem()).getSid().isEmpty());
        assertFalse(videoStation().getStationInformation().getSid().isEmpty());
    }

    @Test(expected = QtsHttpAuthorizationFailedException.class)
    public void wrongPasswordFailsAuthorization() throws Exception {
        // The wrong password must fail in login itself, with an authorization exception.
        server("wrong").login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
    }

    @Test
    public void listAnswerBecomesEntries() throws Exception {
        ArrayList<VideoEntry> entries = list(videoStation(), new QtsHttpCancelController());
        assertEquals(1, entries.size());
        assertEquals("holiday.mp4", entries.get(0).getFileName());
    }

    @Test
    public void expiredSessionFails() throws Exception {
        VideoStation vs = videoStation();
        // Sleeps 1.5 s, past the one-second session, so the next request uses an expired session
        // id.
        Thread.sleep(1500);
        try {
            list(vs, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpException e) {
            // Any QtsHttpException passes except a cancellation, so an expired session must be
            // reported as a different kind of failure.
            assertFalse(e instanceof QtsHttpCancellationException);
        }
    }

    @Test(expected = QtsHttpCancellationException.class)
    public void cancelledRequestStops() throws Exception {
        QtsHttpCancelController cancel = new QtsHttpCancelController();
        VideoStation vs = videoStation();
        // The cancel flag is set before the request starts, so the call must throw a cancellation
        // instead of returning a list.
        cancel.setCancel();
        list(vs, cancel);
    }

    @Test
    public void offsetPicksThePageInSortOrder() throws Exception {
        // With alpha.mp4 and zulu.mp4 added, the share holds three files; sorted by name in
        // descending order they are zulu, holiday, alpha, so the page after the first two holds
        // alpha alone.
        Files.write(new File(root, "Multimedia/alpha.mp4").toPath(), new byte[64]);
        Files.write(new File(root, "Multimedia/zulu.mp4").toPath(), new byte[64]);
        ArrayList<?> page = videoStation().getSystemCollectionMediaListByGridListView(2, 2, VideoStation.SORT_BY_NAME,
                1 /* descending, as the app passes it */, 0 /* shared videos */, new QtsHttpCancelController()).getList();
        assertEquals(1, page.size());
        assertEquals("alpha.mp4", ((VSMediaEntry) page.get(0)).getFileName());
    }
}
