/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the item ids of the receiver's queue. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;

public class MediaQueue {
    private final RemoteMediaClient mClient;

    MediaQueue(RemoteMediaClient client) {
        mClient = client;
    }

    public int getItemCount() {
        return getItemIds().length;
    }

    public int[] getItemIds() {
        MediaStatus status = mClient.getMediaStatus();
        if (status == null) {
            return new int[0];
        }
        List<MediaQueueItem> items = status.getQueueItems();
        int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getItemId();
        }
        return ids;
    }
}
