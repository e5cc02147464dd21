/*
 * Adds a NAS by hand through the app's screens and logs in to a NasStandIn server. That server
 * serves a temp folder holding one video, and it is started before and stopped after each test.
 * The test tries three cases in order on the same edit screen: an empty host, a wrong password and
 * the right one. It dismisses each error alert before the next try, then checks that the main list
 * shows the NAS's video.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.type;
import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a NAS by hand through the server list's screens, its port typed in, and logging in to the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Started fresh for each test by startNas and stopped by stopNas.
     */
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        // Each run gets its own temp root; alpha.mp4 is a single byte, since only its name matters
        // to the listing.
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/alpha.mp4").toPath(), new byte[] {1});
        nas = AppStart.startNas(root);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void addNasByHandAndLogIn() throws Exception {
        Activity edit = AppStart.addNasByHand(nas);

        // An empty host must be caught locally with the noServerHost message, before any login is
        // tried.
        type(edit, "server_host_edit", "");
        AppStart.action(edit, "Done");
        assertTrue(message().contains(edit.getString(id(edit, "noServerHost", "string"))));
        // Dismisses the alert so the next message() reads the following dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "user_password_edit", "wrong");
        AppStart.action(edit, "Done");
        String wrong = edit.getString(id(edit, "wrongUsernameorPassword", "string"));
        // The wrong-password reply comes back from the server asynchronously, so the test waits
        // for that exact message.
        waitFor(() -> wrong.equals(message()));
        assertEquals(wrong, message());
        // A failed login must keep the edit screen open for another try.
        assertFalse(edit.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        type(edit, "user_password_edit", "admin123");
        AppStart.action(edit, "Done");
        // A good login finishes the edit screen and opens the main activity.
        waitFor(() -> edit.isFinishing());
        Activity main = AppStart.next(edit).get(0);
        assertEquals("com.zendavel.qvideo.MainVideoActivityWithCommon", main.getClass().getName());
        // The NAS's list loads asynchronously; alpha.mp4 is shown as "alpha".
        waitFor(() -> BrowseJob.titles(main).equals(List.of("alpha")));
        assertEquals(List.of("alpha"), BrowseJob.titles(main));
    }

    /**
     * Null when no alert was ever shown; a dialog with no message gives the string "null" through
     * String.valueOf.
     */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Looks a resource up by name; getIdentifier returns 0 when none matches.
     */
    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }
}
