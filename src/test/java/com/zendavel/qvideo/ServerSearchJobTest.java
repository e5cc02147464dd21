/*
 * Starts a NasStandIn server from Properties and points the app's finder at it through system
 * properties, then starts a new app process and binds its services. The search activity must then
 * list exactly one server. Tapping it opens an edit screen filled with that server's name, host
 * and port. Entering credentials and pressing done there must finish that screen and start
 * MainVideoActivityWithCommon. The server is stopped after each test.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The LAN search lists the NAS stand-in that answers the finder query; tapping it adds it at its port and logs in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchJobTest {
    /**
     * Assigned inside the test, once the server has started, and stopped by stopNas.
     */
    private NasStandIn nas;

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void searchFindsNasAndLogsIn() throws Exception {
        Properties p = new Properties();
        p.setProperty("root", Files.createTempDirectory("nas").toString());
        // The app is given the port read back from nas.udpPort(), not this value.
        p.setProperty("udpPort", "0");
        p.setProperty("hostname", "LivingRoomNAS");
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        nas = NasStandIn.start(p);
        // Both finder properties are set before newProcess and bindServices, so the new process
        // starts with them in place.
        System.setProperty("qvideo.finder.host", "127.0.0.1");
        System.setProperty("qvideo.finder.port", String.valueOf(nas.udpPort()));
        AppStart.newProcess();
        AppStart.bindServices();

        Activity search = AppStart.open(new Intent().setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerSearchWithCommon"));
        ListView list = search.findViewById(id(search, "listview_search_nas", "id"));
        waitFor(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        // The row clicked is at position 0, the single entry just checked.
        shadowOf(list).performItemClick(0);
        Activity edit = AppStart.next(search).get(0);
        assertEquals("LivingRoomNAS", text(edit, "server_name_edit").getText().toString());
        assertEquals("127.0.0.1", text(edit, "server_host_edit").getText().toString());
        // Expects the server's service port from nas.port(), not the UDP port used for finding.
        assertEquals(String.valueOf(nas.port()), text(edit, "port_simple").getText().toString());
        assertTrue(((android.widget.Switch) text(edit, "remember_password_checkbox")).isChecked());

        text(edit, "user_name_edit").setText("admin");
        text(edit, "user_password_edit").setText("admin123");
        // Runs the done action directly with a RoboMenuItem that carries the resource id, without
        // opening a menu.
        edit.onOptionsItemSelected(new RoboMenuItem(id(edit, "server_edit_done", "id")));
        waitFor(edit::isFinishing);
        assertEquals("com.zendavel.qvideo.MainVideoActivityWithCommon", AppStart.next(edit).get(0).getClass().getName());
    }

    /**
     * Looks up a resource id by name at run time; getIdentifier returns 0 when no such resource
     * exists, so a wrong name shows up later as a null view.
     */
    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    /**
     * Returns any TextView subclass; the remember-password check casts the result on to Switch,
     * which is one.
     */
    private static TextView text(Activity a, String name) {
        return a.findViewById(id(a, name, "id"));
    }
}
