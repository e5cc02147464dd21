/*
 * Inserts two servers into the server list database, renames one by unique id and checks the other
 * is untouched, then deletes the first and checks both the count and that its lookup finds
 * nothing.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerListDatabaseManagerTest {

    /** A row with every "not null" column of the serverlist table set. */
    private static ContentValues server(String uniqueId, String name) {
        ContentValues values = new ContentValues();
        // Each column declared as "<name> BOOLEAN not null" or "<name> INTEGER not null" in the
        // create statement is set to 0, so insert meets every NOT NULL constraint; a declaration
        // "x INTEGER not null" puts x = 0.
        Matcher m = Pattern.compile("(\\w+) (?:BOOLEAN|INTEGER) not null").matcher(QCL_ServerListDatabase.CREATE_TABLE_SQL);
        while (m.find())
            values.put(m.group(1), 0);
        // Set after the loop so these values win over any 0 the pattern put in.
        values.put("unique_id", uniqueId);
        values.put("name", name);
        values.put("hostip", "127.0.0.1");
        return values;
    }

    private static String name(QCL_ServerListDatabaseManager db, String uniqueId) {
        Cursor c = db.queryByUniqueId(uniqueId);
        // Null when no row matches, which the check after delete relies on.
        String name = c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : null;
        c.close();
        return name;
    }

    @Test
    public void keepsUpdatesAndRemovesServers() {
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(RuntimeEnvironment.getApplication());
        db.insert(server("u1", "Home NAS"));
        db.insert(server("u2", "Office NAS"));
        assertEquals(2, db.getServerListDataCount());

        ContentValues rename = new ContentValues();
        rename.put("name", "Living room");
        // The update is keyed on unique id, so only u1's name changes.
        db.update(rename, "u1");
        assertEquals("Living room", name(db, "u1"));
        assertEquals("Office NAS", name(db, "u2"));

        db.delete("u1");
        assertEquals(1, db.getServerListDataCount());
        assertTrue(name(db, "u1") == null);
    }
}
