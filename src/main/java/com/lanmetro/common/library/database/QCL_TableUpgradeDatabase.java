package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Upgrade hooks that carry one table's rows across a schema change: every row is copied out as
 * text (blobs as bytes), the table is dropped and created again from its current SQL, and the
 * rows go back with the columns the new table still has. Columns it added take their defaults.
 */
public abstract class QCL_TableUpgradeDatabase implements QCL_IDatabaseInterface {
    private final String mTableName;

    protected QCL_TableUpgradeDatabase(String tableName) {
        mTableName = tableName;
    }

    /** Creates the table (and what depends on it) in its current form. */
    protected abstract void createTable(SQLiteDatabase db, Context context);

    /** A row's last chance to change before it goes back in; the default keeps it as it is. */
    protected void convertRow(HashMap<String, Object> row) {
    }

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                        int oldVersion, int newVersion) {
        if (db == null || arrayData == null)
            return false;
        Cursor cursor = null;
        try {
            cursor = db.query(mTableName, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB)
                        row.put(cursor.getColumnName(i), cursor.getBlob(i));
                    else if (cursor.getType(i) != Cursor.FIELD_TYPE_NULL)
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                arrayData.add(row);
            }
            cursor.close();
            cursor = null;
            db.execSQL("DROP TABLE IF EXISTS " + mTableName);
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> arrayData,
                                       int oldVersion, int newVersion) {
        if (db == null || arrayData == null)
            return false;
        try {
            createTable(db, context);
            HashSet<String> columns = new HashSet<String>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + mTableName + ")", null);
            while (info.moveToNext())
                columns.add(info.getString(info.getColumnIndex("name")));
            info.close();
            for (HashMap<String, Object> row : arrayData) {
                convertRow(row);
                ContentValues values = new ContentValues();
                for (Map.Entry<String, Object> entry : row.entrySet()) {
                    if (!columns.contains(entry.getKey()))
                        continue;
                    if (entry.getValue() instanceof byte[])
                        values.put(entry.getKey(), (byte[]) entry.getValue());
                    else
                        values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                db.insert(mTableName, null, values);
            }
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }
}
