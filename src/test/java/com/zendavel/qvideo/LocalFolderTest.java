/*
 * Robolectric tests that drive FileManagerActivity in MODE 1 against real files in the app's
 * download folder. open() writes clip.mp4, opens the screen and waits until the list shows it. The
 * first two tests then act on that row through the selection bar or the long-press menu and its
 * dialogs. They check both the rows, read through names(), and the file on disk. The third test
 * puts a plain file where the download folder's parent should be, so the folder cannot be made.
 */
package com.zendavel.qvideo;

import static com.zendavel.qvideo.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.talraren.filemanager.FileManagerActivity;
import org.talraren.filemanager.IconifiedText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The local folder, as the server list and the main menu open it, lists a downloaded video and deletes or renames it. */
@RunWith(RobolectricTestRunner.class)
public class LocalFolderTest {
    /**
     * The clip.mp4 that open() writes; the tests read it back to check the disk. It stays null in
     * a test that never calls open().
     */
    private File downloaded;

    @Test
    public void listsAndDeletesDownloadedFile() throws Exception {
        // Ready only once clip.mp4 is listed, so the list is known to hold exactly that row.
        Activity folder = open();
        ListView rows = folder.findViewById(R.id.folderList);
        assertEquals(List.of("clip.mp4"), names(rows));

        // With clip.mp4 as the only row, row is 0; it is passed both as the position and as the
        // id.
        int row = names(rows).indexOf("clip.mp4");
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, row); // a long press starts selecting
        // Once selecting has started, this click marks the row, so Delete from the selection bar's
        // overflow acts on it.
        rows.performItemClick(rows.getChildAt(row), row, row);
        AppStart.selectionMore(folder, "Delete");
        // The confirmation dialog's positive button; the deletion finishes asynchronously, hence
        // the wait that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !names(rows).contains("clip.mp4"));
        // The list could drop the row while the file stays on disk, so the disk is checked as
        // well.
        assertFalse(downloaded.exists());
        assertEquals(List.of(), names(rows));
    }

    @Test
    public void renamesDownloadedFileFromLongPressMenu() throws Exception {
        Activity folder = open();
        ListView rows = folder.findViewById(R.id.folderList);

        // Here the row view itself gets the long press, so the app's own handling runs and should
        // raise the item menu as an alert dialog.
        rows.getChildAt(names(rows).indexOf("clip.mp4")).performLongClick();
        // Runs the posted work so the menu dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        // When no menu appears, items stays empty and the assertion below fails with the list
        // printed instead of a NullPointerException.
        for (int i = 0; menu != null && i < menu.getListView().getCount(); i++) {
            items.add(((MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().toString());
        }
        assertTrue(items.toString(), items.contains("Rename"));
        // Clicks Rename by its position in the menu, as collected above.
        shadowOf(menu).clickOnItem(items.indexOf("Rename"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.foldername)).setText("holiday.mp4");
        // Confirms the new name typed into the rename dialog's foldername field.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(rows).contains("holiday.mp4"));
        assertEquals(List.of("holiday.mp4"), names(rows));
        // The rename must move the file in place: the old name is gone and the new one sits in the
        // same folder.
        assertFalse(downloaded.exists());
        assertTrue(new File(downloaded.getParentFile(), "holiday.mp4").exists());
    }

    @Test
    public void turnsWhenTheDownloadFolderCannotBeMade() throws Exception {
        AppStart.bindServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The download folder the app will try to create.
        File folder = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication()));
        // Only the grandparent is made, so that the next line can write a plain file at the
        // parent's path.
        folder.getParentFile().getParentFile().mkdirs();
        // With a file in the parent's place, the download folder cannot be created beneath it.
        Files.write(folder.getParentFile().toPath(), "a file where the folder should go".getBytes());
        // setup() brings the activity to resumed, so its storage check and toast have run when the
        // next line reads the toast.
        ActivityController<FileManagerActivity> screen = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("MODE", 1)).setup();
        assertEquals("No storage space is available.", ShadowToast.getTextOfLatestToast());

        screen.recreate(); // the device is turned
        // After the turn, the recreated activity's list still holds no rows.
        assertEquals(List.of(), names(screen.get().findViewById(R.id.folderList)));
    }

    /** clip.mp4 downloaded; the local folder opened as the main menu opens it, once it lists the file. */
    private Activity open() throws Exception {
        // Services bound and READ_MEDIA_VIDEO granted before the screen opens, so the folder can
        // be listed.
        AppStart.bindServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        downloaded = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication()), "clip.mp4");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), "downloaded bytes".getBytes());
        Activity folder = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("MODE", 1));
        // The list fills asynchronously, so the caller gets the activity only once clip.mp4 is
        // shown.
        waitFor(() -> names(folder.findViewById(R.id.folderList)).contains("clip.mp4"));
        return folder;
    }

    /**
     * Reads the adapter's items rather than child views, so rows that are not laid out still
     * count. It gives an empty list while there is no adapter.
     */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            names.add(((IconifiedText) rows.getAdapter().getItem(i)).getText());
        }
        return names;
    }
}
