/*
 * Exercises the download queue database with three tasks across two server ids: counting by server
 * and file name, updating one task's status, and deleting first by server, path and file, then by
 * server alone.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_DownloadDatabaseManagerTest {

    /**
     * Fills only the four columns this test reads back; the status is stored as text.
     */
    private static ContentValues task(String serverId, String path, String file, String status) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("from_path", path);
        values.put("source_file_name", file);
        values.put("task_status", status);
        return values;
    }

    @Test
    public void keepsUpdatesAndRemovesQueuedFiles() {
        QCL_DownloadDatabaseManager db = new QCL_DownloadDatabaseManager(RuntimeEnvironment.getApplication(), "qvideo_db", null, 4);
        db.insert(task("s1", "/Multimedia", "a.mp4", "0"));
        db.insert(task("s1", "/Multimedia", "b.mp4", "0"));
        db.insert(task("s2", "/Public", "a.mp4", "0"));
        // Counting is per server: "a.mp4" is queued under both s1 and s2, yet s1 counts 1.
        assertEquals(1, db.getCount("s1", "a.mp4"));

        ContentValues done = new ContentValues();
        done.put("task_status", "3");
        // Setting status 3 also fills complete_time, as the loop below checks.
        db.update(done, "s1", "a.mp4", true);
        Cursor c = db.queryAll();
        int rows = 0;
        while (c.moveToNext()) {
            rows++;
            if ("s1".equals(c.getString(c.getColumnIndex("server_id"))) && "a.mp4".equals(c.getString(c.getColumnIndex("source_file_name")))) {
                assertEquals("3", c.getString(c.getColumnIndex("task_status")));
                assertNotNull(c.getString(c.getColumnIndex("complete_time")));
            }
        }
        c.close();
        // The update changed a row in place, so there are still three rows.
        assertEquals(3, rows);

        db.delete("s1", "/Multimedia", "b.mp4");
        assertEquals(0, db.getCount("s1", "b.mp4"));
        // Deleting by server id alone removes every s1 task and leaves the s2 task.
        db.delete("s1");
        assertEquals(0, db.getCount("s1", "a.mp4"));
        assertEquals(1, db.getCount("s2", "a.mp4"));
        db.close();
    }
}
