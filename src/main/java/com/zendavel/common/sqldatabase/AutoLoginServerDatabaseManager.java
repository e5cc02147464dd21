package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_AutoLoginServerDatabaseManager;

/**
 * The auto-login server table of the common library, with rows also replaced by their _id.
 */
public class AutoLoginServerDatabaseManager extends QCL_AutoLoginServerDatabaseManager {
    public AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void update(ContentValues values, String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLENAME, values, "_id=?", new String[]{id});
        db.close();
    }
}
