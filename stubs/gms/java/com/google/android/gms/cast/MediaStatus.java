/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * a snapshot of the receiver's player: state, idle reason, position, current item and queue. */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaStatus {
    /**
     * The public class also defines PLAYER_STATE_LOADING, which this stub lacks, so no status
     * built here reports a loading player.
     */
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    /**
     * The public class also has IDLE_REASON_INTERRUPTED and IDLE_REASON_ERROR; this stub defines
     * only these three idle reasons.
     */
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private final int mPlayerState;
    private final int mIdleReason;
    private final long mStreamPosition;
    private final int mCurrentItemId;
    private final List<MediaQueueItem> mQueueItems;

    public MediaStatus(int playerState, int idleReason, long streamPosition, int currentItemId, List<MediaQueueItem> queueItems) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mStreamPosition = streamPosition;
        mCurrentItemId = currentItemId;
        mQueueItems = new ArrayList<MediaQueueItem>(queueItems);
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        for (MediaQueueItem item : mQueueItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }
}
