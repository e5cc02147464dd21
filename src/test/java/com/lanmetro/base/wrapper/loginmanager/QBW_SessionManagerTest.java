package com.lanmetro.base.wrapper.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qvideo.common.VideoStationAPI;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session manager's rules, with the app's VideoStationAPI logging in to the NAS stand-in: a
 * session is reused while fresh and checked with the NAS after the verify interval; a wrong
 * password (3) and a closed port (2, can't connect) give the codes the login screens tell apart.
 */
@RunWith(RobolectricTestRunner.class)
public class QBW_SessionManagerTest {
    private File root;
    private NasStandIn nas;
    /**
     * A process-wide singleton, so configuration from one test would carry over without the reset
     * in server().
     */
    private final QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();

    @Before
    public void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        nas = NasStandIn.start(0, root, "admin", "admin123");
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    private QCL_Server server(int port, String password) {
        QCL_Server server = new QCL_Server();
        // Each port and password pair gets its own id; port 8080 with "wrong" gives
        // "nas-8080wrong".
        server.setUniqueID("nas-" + port + password);
        server.setName("nas");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setUserInputInternalPort(String.valueOf(port));
        server.setUserInputExternalPort(String.valueOf(port));
        server.setUsername("admin");
        server.setPassword(password);
        // Reset comes before init so the API bound to this server replaces the one from any
        // earlier call.
        manager.resetConfiguration();
        manager.init(new QBW_SessionManagerConfiguration.Builder(RuntimeEnvironment.getApplication())
                .setAuthenticationAPI(new VideoStationAPI(RuntimeEnvironment.getApplication(), server)).build());
        return server;
    }

    @Test
    public void validSessionIsReusedAndExpiredOneLogsInAgain() throws Exception {
        QCL_Server server = server(nas.port(), "admin123");
        QBW_CommandResultController ctx = new QBW_CommandResultController();
        String sid = manager.acquireSession(server, ctx).getSid();
        assertFalse(sid.isEmpty());
        // With no time passing the second call returns the same sid, so the session was reused
        // rather than logged in again.
        assertEquals(sid, manager.acquireSession(server, ctx).getSid());

        // the NAS restarts, which drops its sessions; past the verify interval the manager asks it
        int port = nas.port();
        nas.stop();
        // Restarted on the same port so the existing server record still reaches it.
        nas = NasStandIn.start(port, root, "admin", "admin123");
        // idleFor moves Robolectric's clock forward by the verify interval plus one second, so the
        // cached session is due for a check with the NAS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(QBW_SessionManager.VERIFY_SESSION_INTERVAL_IN_SECONDS + 1));
        QCL_Session again = manager.acquireSession(server, ctx);
        assertEquals(0, ctx.getErrorCode());
        assertFalse(again.getSid().isEmpty());
        assertNotEquals(sid, again.getSid());
    }

    @Test
    public void wrongPasswordAndUnreachableHostGiveDistinctErrors() throws Exception {
        QBW_CommandResultController ctx = new QBW_CommandResultController();
        // A bad password gives an empty sid rather than an exception, with the reason left in the
        // controller.
        assertTrue(manager.acquireSession(server(nas.port(), "wrong"), ctx).getSid().isEmpty());
        assertEquals(3, ctx.getErrorCode());

        int closed;
        // Binding port 0 and closing the socket leaves a port number with nothing listening, so
        // connecting is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // A new controller, so the code read below cannot be the 3 left from the first call.
        ctx = new QBW_CommandResultController();
        assertTrue(manager.acquireSession(server(closed, "admin123"), ctx).getSid().isEmpty());
        assertEquals(2, ctx.getErrorCode());
    }
}
