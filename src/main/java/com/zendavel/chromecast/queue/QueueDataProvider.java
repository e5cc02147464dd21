/*
 * A process-wide singleton over a one-table SQLite store of CastMediaItems keyed by contiguous
 * position, with helpers that read the current Cast session's remote client. Items are appended
 * after the current count and read back in position order. Deletion rewrites the whole table, so
 * positions stay 0..n-1. The DB methods are synchronized on the instance. isNeedSyncQueue and
 * getPlaylistCustomData only compare against or copy from the receiver's queue; they never write
 * to the DB.
 */
package com.zendavel.chromecast.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.CastSyncRemoteQueueCallback;
import com.zendavel.chromecast.CastUtils;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the full cast playlist (the receiver only gets a window of it) in a small DB, so it lasts
 * as long as the now-playing index ChromeCastManager keeps in SharedPreferences, and relays the
 * receiver's status updates to ChromeCastManager once registerCallback was called.
 */
public class QueueDataProvider {
    private static final String TAG = "[QNAP]--QueueDataProvider ";
    private static QueueDataProvider sInstance;

    private static final String DB_NAME = "cast_queue.db";
    private static final String TABLE = "playlist";

    /**
     * The application context, so the singleton does not keep an activity alive.
     */
    private final Context mContext;
    private final SQLiteOpenHelper mDbHelper;
    private OnQueueDataChangedListener mListener;
    /**
     * The client that mRemoteCallback is attached to. It keeps the callback from being registered
     * twice, and lets it be detached when the session's client changes.
     */
    private RemoteMediaClient mRegisteredClient;
    /**
     * Only turns on the count log after inserts.
     */
    private boolean mDebug;

    public interface OnQueueDataChangedListener {
        void onQueueDataChanged();

        void onQueueDataPreloadStatusUpdated(boolean isPreload);
    }

    /**
     * Fires on every receiver status update and carries no data; the listener has to re-read
     * whatever it needs.
     */
    private final RemoteMediaClient.Callback mRemoteCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            if (mListener != null) {
                mListener.onQueueDataChanged();
            }
        }
    };

    private QueueDataProvider(Context context) {
        mContext = context.getApplicationContext();
        mDbHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // position is the primary key, so inserting a position that already exists makes
                // insertOrThrow fail; this is why appends start at the current count.
                db.execSQL("CREATE TABLE " + TABLE + " (position INTEGER PRIMARY KEY, item TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized QueueDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QueueDataProvider(context);
        }
        return sInstance;
    }

    public static synchronized QueueDataProvider getInstance(Context context, boolean debug) {
        // Each call overwrites the flag on the shared instance, so the last caller's value wins
        // for everyone.
        getInstance(context).mDebug = debug;
        return sInstance;
    }

    public void setOnQueueDataChangedListener(OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    /**
     * Follows the current session's receiver from now on (once per client).
     */
    public void registerCallback() {
        // Null when no Cast session is current, and then the registration stays as it was.
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client != mRegisteredClient) {
            if (mRegisteredClient != null) {
                mRegisteredClient.unregisterCallback(mRemoteCallback);
            }
            client.registerCallback(mRemoteCallback);
            mRegisteredClient = client;
        }
    }

    public synchronized void clearPlaylistFromDB() {
        mDbHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void addPlaylistItemToDB(ArrayList<CastMediaItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Appending at the count only works while positions run 0..count-1 without gaps, which the
        // clear-and-re-add in deletePlaylistFromDB keeps. Example: with 3 stored and 2 added, the
        // new rows get positions 3 and 4.
        int position = getPlaylistCountFromDB();
        db.beginTransaction();
        try {
            for (CastMediaItem item : items) {
                ContentValues values = new ContentValues();
                values.put("position", position++);
                values.put("item", item.toJson().toString());
                db.insertOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            DebugLog.log(e);
        } finally {
            db.endTransaction();
        }
        if (mDebug) {
            DebugLog.log(TAG + "playlist count: " + getPlaylistCountFromDB());
        }
    }

    public synchronized int getPlaylistCountFromDB() {
        Cursor cursor = mDbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized ArrayList<CastMediaItem> getPlaylistItemFromDB() {
        ArrayList<CastMediaItem> items = new ArrayList<CastMediaItem>();
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"item"}, null, null, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                // A row that fails to parse stops the loop: the items read so far are returned and
                // the later ones are dropped.
                items.add(CastMediaItem.fromJson(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            DebugLog.log(e);
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Removes the entries at the given playlist indices; the others close up in their order.
     */
    public synchronized void deletePlaylistFromDB(int[] indices) {
        ArrayList<CastMediaItem> items = getPlaylistItemFromDB();
        // Sorted on a copy, so the caller's array is left alone. Walking from the largest index
        // down keeps the lower indices valid while removing, and out-of-range or repeated indices
        // are skipped. Example: items A to E with indices {3,1,3} sort to {1,3,3}, removing D once
        // and then B, which leaves A, C, E.
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < items.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                items.remove(sorted[i]);
            }
        }
        // Clearing and re-adding renumbers the remaining items from 0.
        clearPlaylistFromDB();
        addPlaylistItemToDB(items);
    }

    /**
     * True when the receiver plays an item cast for the same NAS (cuid, MAC) and user that this
     * playlist does not hold, or that another device cast: its queue must be pulled in.
     */
    public boolean isNeedSyncQueue(String serverCuid, String serverMac, String username, String deviceId) {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaInfo info = client == null ? null : client.getMediaInfo();
        JSONObject data = info == null ? null : info.getCustomData();
        // optString turns missing keys into empty strings. A receiver item with no custom data, or
        // one cast for another NAS or user, therefore never asks for a sync; null arguments never
        // match either.
        if (data == null || !data.optString(CastUtils.KEY_SERVER_CUID).equals(serverCuid)
                || !data.optString(CastUtils.KEY_SERVER_MAC).equals(serverMac)
                || !data.optString(CastUtils.KEY_USERNAME).equals(username)) {
            return false;
        }
        // Same NAS and user but a different device id always needs a sync, whatever the local
        // playlist holds.
        if (!data.optString(CastUtils.KEY_DEVICE_ID).equals(deviceId)) {
            return true;
        }
        String uuid = data.optString(CastUtils.KEY_UUID);
        // Same device: a sync is needed only if no local item carries the playing uuid.
        for (CastMediaItem item : getPlaylistItemFromDB()) {
            if (item.getUuid().equals(uuid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the custom data of the receiver's queue items, in queue order, to the callback.
     */
    public void getPlaylistCustomData(CastSyncRemoteQueueCallback callback) {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        RemoteMediaClient client = getRemoteMediaClient();
        MediaStatus status = client == null ? null : client.getMediaStatus();
        if (status != null) {
            // Items with no media or no custom data are skipped, so the list can be shorter than
            // the receiver's queue.
            for (MediaQueueItem item : status.getQueueItems()) {
                if (item.getMedia() != null && item.getMedia().getCustomData() != null) {
                    result.add(item.getMedia().getCustomData());
                }
            }
        }
        // Called at once on the caller's thread, even with an empty list when there is no session
        // or status.
        if (callback != null) {
            callback.onSyncResult(result);
        }
    }

    private RemoteMediaClient getRemoteMediaClient() {
        // Null whenever no Cast session is current; every caller treats that as "no receiver".
        CastSession session = CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
