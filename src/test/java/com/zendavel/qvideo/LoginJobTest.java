package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.type;
import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.util.List;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a NAS through the server list's screens and logging in to the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        nas = AppStart.startNas(Files.createTempDirectory("nas").toFile());
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void addNasAndLogIn() throws Exception {
        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(list); // the region page, which the list opens the first time
        AppStart.find(list, "addServer").performClick();
        Activity search = AppStart.next(list).get(0);
        AppStart.find(search, "btn_add_nas_manually").performClick();
        Activity edit = AppStart.next(search).get(0);

        done(edit);
        assertTrue(message().contains(edit.getString(id(edit, "noServerHost", "string"))));

        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "port_simple", String.valueOf(nas.port()));
        type(edit, "user_name_edit", "admin");
        type(edit, "user_password_edit", "wrong");
        done(edit);
        String wrong = edit.getString(id(edit, "wrongUsernameorPassword", "string"));
        waitFor(() -> wrong.equals(message()));
        assertEquals(wrong, message());
        assertFalse(edit.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        type(edit, "user_password_edit", "admin123");
        done(edit);
        waitFor(() -> edit.isFinishing());
        List<Activity> main = AppStart.next(edit);
        assertEquals("com.zendavel.qvideo.MainVideoActivityWithCommon", main.get(0).getClass().getName());
        assertFalse(main.get(0).isFinishing());
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    private static void done(Activity a) {
        a.onOptionsItemSelected(new RoboMenuItem(id(a, "server_edit_done", "id")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
