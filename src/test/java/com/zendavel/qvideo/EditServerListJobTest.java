/*
 * Saves one server, opens the server list, then uses the list's long-press menu twice. Menu item 1
 * opens an edit screen, where the name is changed and saved. Menu item 0 asks for confirmation and
 * then deletes the server. The edit screen's result is handed back to the list by hand, and the
 * adapter must then show the new name. The removal is checked in both the adapter and
 * ServerControlManager's stored list.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.common.ServerControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A saved NAS renamed and then removed through the server list's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class EditServerListJobTest {

    @Test
    public void editThenRemoveServer() throws Exception {
        AppStart.newProcess();
        AppStart.bindServices();
        QCL_Server saved = new QCL_Server();
        saved.setName("Office");
        saved.setHost("127.0.0.1");
        saved.setUsername("admin");
        saved.setPort("8080");
        saved.setUserInputInternalPort("8080");
        saved.setUserInputExternalPort("8080");
        ServerControlManager.getInstance(RuntimeEnvironment.getApplication()).newServer(saved);
        Activity login = AppStart.open(new Intent().setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        ListView list = login.findViewById(id(login, "realServerListView"));
        // Exactly one row is required because the menu helper always long-presses position 0.
        assertEquals(1, list.getCount());

        menu(list, 1); // Edit
        Activity edit = AppStart.next(login).get(0);
        AppStart.type(edit, "server_name_edit", "Study");
        AppStart.action(edit, "Done");
        AppStart.waitFor(edit::isFinishing);
        // The edit screen's result code and intent are delivered to the list activity here, and
        // the looper is then idled so its result handling runs before the adapter is read.
        shadowOf(login).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Study", ((QCL_Server) list.getAdapter().getItem(0)).getName());

        menu(list, 0); // Remove
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ServerControlManager.getInstance(login).getServerList().size());
    }

    /**
     * Long-presses row 0 with a null view and id 0, idles so the menu dialog shows, clicks the
     * entry at the given index, then idles again so that entry's action runs.
     */
    private static void menu(ListView list, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a view id from its resource name in the activity's package; getIdentifier gives 0
     * when no such name exists.
     */
    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
