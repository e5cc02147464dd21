/*
 * Holds one process-wide instance that reads a server's play history. The whole list for one
 * server is stored as a single JSON text in one column and decoded with Gson into QCL_HistoryEntry
 * objects. The instance keeps the context and the default database name and version. Each call
 * opens a fresh database manager and closes it and its cursor before returning.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmetro.common.library.database.QCL_HistoryListDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_HistoryEntry;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the play history each server keeps in the historylist table, as HistoryController does.
 */
public class QCL_HistoryController {
    /**
     * Built on the first getInstance call; later calls ignore the context they pass.
     */
    private static QCL_HistoryController sInstance = null;
    private final Context context;
    private final String databaseName;
    private final int databaseVersion;

    private QCL_HistoryController(Context context) {
        // The application context is kept so the long-lived instance holds no Activity; the given
        // context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        databaseName = QCL_SQLiteDatabaseManager.getDefaultDatabaseName(this.context);
        databaseVersion = QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(this.context);
    }

    /**
     * synchronized so two threads calling at once cannot build two instances.
     */
    public synchronized static QCL_HistoryController getInstance(Context context) {
        if (sInstance == null)
            sInstance = new QCL_HistoryController(context);
        return sInstance;
    }

    /** The server's entries, most recent first as stored; empty for an unknown or empty id. */
    public ArrayList<QCL_HistoryEntry> getHistoryList(String serverID) {
        ArrayList<QCL_HistoryEntry> resultList = new ArrayList<QCL_HistoryEntry>();
        if (serverID == null || serverID.equals(""))
            return resultList;
        QCL_HistoryListDatabaseManager manager = new QCL_HistoryListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = manager.query(serverID);
        try {
            // Only the first row for the server is read; any further rows with the same id are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(QCL_HistoryListDatabaseManager.COLUMNNAME_HISTORYLIST);
                if (index != -1) {
                    Type resultType = new TypeToken<ArrayList<QCL_HistoryEntry>>() {}.getType();
                    // Gson gives null for empty text, and the check below then keeps the empty
                    // list.
                    ArrayList<QCL_HistoryEntry> stored = new Gson().fromJson(cursor.getString(index), resultType);
                    if (stored != null)
                        resultList = stored;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
            manager.close();
        }
        return resultList;
    }
}
