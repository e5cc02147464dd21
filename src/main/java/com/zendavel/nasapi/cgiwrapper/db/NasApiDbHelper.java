/*
 * Lazily creates one helper for nasapi.db at version 1. It hands out that helper's writable
 * database to the response classes that cache items.
 */
package com.zendavel.nasapi.cgiwrapper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.db.ApiDbHelper;

/**
 * The NAS API's cache database, opened once per process.
 */
public class NasApiDbHelper extends ApiDbHelper {
    private static final String DB_NAME = "nasapi.db";
    private static NasApiDbHelper helper;

    private NasApiDbHelper(Context context) {
        super(context, DB_NAME, 1);
    }

    /**
     * Synchronized so concurrent first calls build only one helper. Keeping the application
     * context means the caller's own context is not held in the static field.
     */
    public static synchronized SQLiteDatabase getDatabase(Context ctx) {
        if (helper == null) {
            helper = new NasApiDbHelper(ctx.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }
}
