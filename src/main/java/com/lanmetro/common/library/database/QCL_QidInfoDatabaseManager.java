/*
 * Keeps account records in qidinfotable, each holding a qid, access and refresh tokens, profile
 * fields and a time_used stamp, and finds them by qid, user id or email. Writes open a writable
 * handle, run one statement and close that handle directly. The table is created on both create
 * and open with the same IF NOT EXISTS statement. Queries return open cursors sorted by time_used,
 * newest first except in queryByASC. The count methods close their cursor and handle and return -1
 * for a null argument or a failed query.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends QCL_SQLiteDatabaseManager directly and manages only qidinfotable. mDatabaseLock from the
 * base is taken only around the schema statements.
 */
public class QCL_QidInfoDatabaseManager extends QCL_SQLiteDatabaseManager {

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE if not exists qidinfotable (");
            builder.append("_id INTEGER primary key autoincrement, ");
            builder.append("qid text not null, ");
            // Inserts must supply qid, access_token and refresh_token, since they are not null
            // with no default; insert adds time_used itself.
            builder.append("access_token text not null, ");
            builder.append("refresh_token text not null, ");
            builder.append("qid_email text, ");
            builder.append("qid_phone text, ");
            builder.append("qid_display_name text, ");
            builder.append("qid_user_id text, ");

            builder.append("qid_site text, ");
            builder.append("time_used DATETIME not null, ");
            builder.append("biometric_device_registration_id text, ");
            builder.append("token_refresh_behavior text");
            builder.append(");");

            db.execSQL(builder.toString());
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // onCreate runs only for a new file, so repeating the IF NOT EXISTS statement here adds
        // the table to an existing database that lacks it.
        synchronized (mDatabaseLock) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE if not exists qidinfotable (");
            builder.append("_id INTEGER primary key autoincrement, ");
            builder.append("qid text not null, ");
            builder.append("access_token text not null, ");
            builder.append("refresh_token text not null, ");
            builder.append("qid_email text, ");
            builder.append("qid_phone text, ");
            builder.append("qid_display_name text, ");
            builder.append("qid_user_id text, ");

            builder.append("qid_site text, ");
            builder.append("time_used DATETIME not null, ");
            builder.append("biometric_device_registration_id text, ");
            builder.append("token_refresh_behavior text");
            builder.append(");");
            db.execSQL(builder.toString());
        }
    }

    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler handler) {
        super(context, name, factory, version, handler);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("qidinfotable", null, null);
        db.close();
    }

    public void delete(String qid) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this qid, however many there are.
        db.delete("qidinfotable", "qid=?", new String[]{qid});
        db.close();
    }

    public void deleteByUserId(String qidUserId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("qidinfotable", "qid_user_id=?", new String[]{qidUserId});
        db.close();
    }

    public void insert(ContentValues contentValues) {
        contentValues.put("time_used", getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert reports a rejected row, such as one missing a not null column, by
        // returning -1 instead of throwing.
        db.insert("qidinfotable", null, contentValues);
        db.close();
    }

    public void update(ContentValues contentValues, String qid) {
        contentValues.put("time_used", getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        db.update("qidinfotable", contentValues, "qid=?", new String[]{qid});
        db.close();
    }

    public void update(ContentValues contentValues, String qid, boolean isUpdateDateTime) {
        if (isUpdateDateTime) {
            contentValues.put("time_used", getDateTimeNow());
        }

        SQLiteDatabase db = getWritableDatabase();
        db.update("qidinfotable", contentValues, "qid=?", new String[]{qid});
        db.close();
    }
    /**
     * Works like the three-argument update but matches qid_user_id, so every row of that user is
     * changed.
     */
    public void updateByUserId(ContentValues contentValues, String qidUserId, boolean isUpdateDateTime) {
        if (isUpdateDateTime) {
            contentValues.put("time_used", getDateTimeNow());
        }

        SQLiteDatabase db = getWritableDatabase();
        db.update("qidinfotable", contentValues, "qid_user_id=?", new String[]{qidUserId});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }
    public Cursor queryByASC() {

        SQLiteDatabase db = getReadableDatabase();
        // Oldest first, the reverse of the other queries.
        return db.query("qidinfotable", null, null, null, null, null, "time_used ASC");
    }
    /**
     * Null returns all rows. Otherwise the value is written straight into the SQL text, so the
     * query is built only when QCL_HelperUtil.containsOnlyNumbersAndAlphabets accepts it; when the
     * check fails, the method returns null, which callers must handle.
     */
    public Cursor query(String simpleQidInfo) {
        SQLiteDatabase db = getReadableDatabase();

        if (simpleQidInfo == null) {
            return db.query("qidinfotable", null, null, null, null, null, "time_used DESC");
        } else if (QCL_HelperUtil.containsOnlyNumbersAndAlphabets(simpleQidInfo)) {
            String sqlCommand = String.format("SELECT * FROM %s WHERE %s = '%s' order by %s DESC", "qidinfotable", "qid", simpleQidInfo, "time_used");
            return db.rawQuery(sqlCommand, null);
        } else {
            return null;
        }
    }

    public Cursor queryByEmail(String qidEmail) {

        SQLiteDatabase db = getReadableDatabase();
        String emailCondition = null;
        String containsFormat = "%s like ?";

        if (qidEmail == null) {
            return db.query("qidinfotable", null, null, null, null, null, "time_used DESC");
        } else {
            emailCondition = String.format(containsFormat, "qid_email");
            DebugLog.log("emailCondition :" + emailCondition);
            // Wrapping the value in % makes LIKE match any stored email containing it; for example
            // "ann" matches any email with "ann" inside. A % or _ in the input also acts as a
            // wildcard.
            return db.query("qidinfotable", null, emailCondition, new String[]{"%" + qidEmail + "%"}, null, null, "time_used DESC");
        }
    }



    public Cursor queryByUserId(String qidUserId) {
        return queryByUserId(qidUserId, null);
    }

    /**
     * Null columns returns every column, and a null qidUserId returns every row.
     */
    public Cursor queryByUserId(String qidUserId, String[] columns) {
        SQLiteDatabase db = getReadableDatabase();

        if (qidUserId == null) {
            return db.query("qidinfotable", columns, null, null, null, null, "time_used DESC");
        } else {
            return db.query("qidinfotable", columns, "qid_user_id=?", new String[]{qidUserId}, null, null, "time_used DESC");
        }
    }

    /**
     * Returns -1 when the argument is null or the query throws, and otherwise the number of rows
     * with that qid (0 when none). Here the value is bound as an argument, so no character check
     * is applied.
     */
    public int getCount(String simpleQidInfo) {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            if (simpleQidInfo != null) {
                cursor = db.query("qidinfotable", null, "qid=?", new String[]{simpleQidInfo}, null, null, "time_used DESC");
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return count;
    }

    /**
     * Counts the rows whose email contains qidEmail, using the same LIKE rule as queryByEmail.
     */
    public int getCountByEmail(String qidEmail) {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        String containsFormat = "%s like ?";

        try {
            if (qidEmail != null) {

                String emailCondition = String.format(containsFormat, "qid_email");
                DebugLog.log("emailCondition :" + emailCondition);
                cursor = db.query("qidinfotable", null, emailCondition, new String[]{"%" + qidEmail + "%"}, null, null, "time_used DESC");
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return count;
    }
    public int getCountByUserId(String qidInfoUserId) {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            if (qidInfoUserId != null) {
                cursor = db.query("qidinfotable", null, "qid_user_id=?", new String[]{qidInfoUserId}, null, null, "time_used DESC");
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return count;
    }

    private String getDateTimeNow() {
        // The zero-padded, largest-first fields let text order match time order for the time_used
        // sorts.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }
}
