package com.zendavel.chromecast.queue;

import android.content.Context;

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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the full cast playlist (the receiver only gets a window of it) and relays the receiver's
 * status updates to ChromeCastManager once registerCallback was called.
 */
public class QueueDataProvider {
    private static final String TAG = "[QNAP]--QueueDataProvider ";
    private static QueueDataProvider sInstance;

    private final Context mContext;
    private final ArrayList<CastMediaItem> mPlaylist = new ArrayList<CastMediaItem>();
    private OnQueueDataChangedListener mListener;
    private RemoteMediaClient mRegisteredClient;
    private boolean mDebug;

    public interface OnQueueDataChangedListener {
        void onQueueDataChanged();

        void onQueueDataPreloadStatusUpdated(boolean isPreload);
    }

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
    }

    public static synchronized QueueDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QueueDataProvider(context);
        }
        return sInstance;
    }

    public static synchronized QueueDataProvider getInstance(Context context, boolean debug) {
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
        mPlaylist.clear();
    }

    public synchronized void addPlaylistItemToDB(ArrayList<CastMediaItem> items) {
        if (items != null) {
            mPlaylist.addAll(items);
        }
        if (mDebug) {
            DebugLog.log(TAG + "playlist count: " + mPlaylist.size());
        }
    }

    public synchronized int getPlaylistCountFromDB() {
        return mPlaylist.size();
    }

    public synchronized ArrayList<CastMediaItem> getPlaylistItemFromDB() {
        return new ArrayList<CastMediaItem>(mPlaylist);
    }

    /**
     * Removes the entries at the given playlist indices.
     */
    public synchronized void deletePlaylistFromDB(int[] indices) {
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < mPlaylist.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                mPlaylist.remove(sorted[i]);
            }
        }
    }

    /**
     * True when the receiver plays an item cast for the same NAS (cuid, MAC) and user that this
     * playlist does not hold, or that another device cast: its queue must be pulled in.
     */
    public boolean isNeedSyncQueue(String serverCuid, String serverMac, String username, String deviceId) {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaInfo info = client == null ? null : client.getMediaInfo();
        JSONObject data = info == null ? null : info.getCustomData();
        if (data == null || !data.optString(CastUtils.KEY_SERVER_CUID).equals(serverCuid)
                || !data.optString(CastUtils.KEY_SERVER_MAC).equals(serverMac)
                || !data.optString(CastUtils.KEY_USERNAME).equals(username)) {
            return false;
        }
        if (!data.optString(CastUtils.KEY_DEVICE_ID).equals(deviceId)) {
            return true;
        }
        String uuid = data.optString(CastUtils.KEY_UUID);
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
            for (MediaQueueItem item : status.getQueueItems()) {
                if (item.getMedia() != null && item.getMedia().getCustomData() != null) {
                    result.add(item.getMedia().getCustomData());
                }
            }
        }
        if (callback != null) {
            callback.onSyncResult(result);
        }
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
