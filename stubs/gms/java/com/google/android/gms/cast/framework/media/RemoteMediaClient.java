/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the media player of the stand-in device. It keeps the queue it is sent (giving each item an id),
 * the current item, the player state and the play position, which advances with the clock while
 * playing; at the end of an item it moves to the next one or goes idle (finished). Every command
 * answers through a PendingResult and then tells the registered callbacks, as the receiver's
 * status messages do. */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Commands here change local state and answer at once, with no check of the calling thread, unlike
 * the Cast SDK's RemoteMediaClient, which throws IllegalStateException when called off the main
 * thread.
 */
public class RemoteMediaClient {
    /** Status code of a command the receiver rejects (no media, bad index). */
    public static final int STATUS_FAILED = 2100;

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }
    }

    private final List<MediaQueueItem> mQueue = new ArrayList<MediaQueueItem>();
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaQueue mMediaQueue = new MediaQueue(this);
    private boolean mHasStatus = false;
    private int mNextItemId = 1;
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition = 0;
    private long mPositionTime = 0;
    private double mStreamVolume = 1.0;
    private final Runnable mEndOfItem = new Runnable() {
        @Override
        public void run() {
            advance();
            scheduleEndOfItem();
        }
    };

    public void registerCallback(Callback callback) {
        mCallbacks.addIfAbsent(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public MediaStatus getMediaStatus() {
        advance();
        return mHasStatus ? new MediaStatus(mPlayerState, mIdleReason, position(), mCurrentItemId, mQueue) : null;
    }

    public MediaQueue getMediaQueue() {
        return mMediaQueue;
    }

    public MediaQueueItem getCurrentItem() {
        advance();
        return find(mCurrentItemId);
    }

    public MediaInfo getMediaInfo() {
        MediaQueueItem item = getCurrentItem();
        return item == null ? null : item.getMedia();
    }

    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : Math.max(0, info.getStreamDuration());
    }

    public long getApproximateStreamPosition() {
        advance();
        return position();
    }

    public double getStreamVolume() {
        return mStreamVolume;
    }

    /**
     * repeatMode and customData are ignored in this stub, unlike the Cast SDK, which sends both to
     * the receiver; so playback here always stops at the end of the queue, whatever repeat mode
     * was asked for.
     */
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        if (items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length) {
            return answer(false, false);
        }
        mQueue.clear();
        for (MediaQueueItem item : items) {
            mQueue.add(item.withItemId(mNextItemId++));
        }
        MediaQueueItem start = mQueue.get(startIndex);
        startItem(start, Math.max(0, playPosition), start.getAutoplay());
        return answer(true, true);
    }

    /**
     * customData is ignored here, whereas the Cast SDK forwards it to the receiver with the insert
     * request.
     */
    public PendingResult<MediaChannelResult> queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        if (items == null || items.length == 0) {
            return answer(false, false);
        }
        int at = mQueue.size();
        if (insertBeforeItemId != MediaQueueItem.INVALID_ITEM_ID) {
            at = mQueue.indexOf(find(insertBeforeItemId));
            if (at < 0) {
                return answer(false, false);
            }
        }
        for (MediaQueueItem item : items) {
            mQueue.add(at++, item.withItemId(mNextItemId++));
        }
        mHasStatus = true;
        return answer(true, true);
    }

    /**
     * customData is ignored here too, unlike the Cast SDK, which sends it to the receiver with the
     * removal request.
     */
    public PendingResult<MediaChannelResult> queueRemoveItems(int[] itemIds, JSONObject customData) {
        if (itemIds == null || itemIds.length == 0) {
            return answer(false, false);
        }
        MediaQueueItem current = find(mCurrentItemId);
        int currentIndex = mQueue.indexOf(current);
        boolean currentRemoved = false;
        for (int id : itemIds) {
            MediaQueueItem item = find(id);
            if (item != null) {
                currentRemoved |= item == current;
                mQueue.remove(item);
            }
        }
        if (currentRemoved) {
            // the receiver goes on with the item that followed the removed one
            MediaQueueItem next = null;
            for (int i = currentIndex; i >= 0 && i < mQueue.size() && next == null; i++) {
                next = mQueue.get(i);
            }
            if (next != null) {
                startItem(next, 0, mPlayerState == MediaStatus.PLAYER_STATE_PLAYING);
            } else {
                mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
                goIdle(MediaStatus.IDLE_REASON_CANCELED);
            }
        }
        return answer(true, true);
    }

    public PendingResult<MediaChannelResult> play() {
        advance();
        if (find(mCurrentItemId) == null) {
            return answer(false, false);
        }
        if (mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            mPosition = 0;
        }
        mPositionTime = SystemClock.elapsedRealtime();
        mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        return answer(true, false);
    }

    public PendingResult<MediaChannelResult> pause() {
        advance();
        if (find(mCurrentItemId) == null) {
            return answer(false, false);
        }
        mPosition = position();
        mPlayerState = MediaStatus.PLAYER_STATE_PAUSED;
        return answer(true, false);
    }

    public PendingResult<MediaChannelResult> stop() {
        if (!mHasStatus) {
            return answer(false, false);
        }
        mQueue.clear();
        mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
        goIdle(MediaStatus.IDLE_REASON_CANCELED);
        return answer(true, true);
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        advance();
        if (find(mCurrentItemId) == null) {
            return answer(false, false);
        }
        long duration = getStreamDuration();
        mPosition = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        mPositionTime = SystemClock.elapsedRealtime();
        return answer(true, false);
    }

    /**
     * customData is ignored in this stub, unlike the Cast SDK, which sends it to the receiver
     * along with the new volume.
     */
    public PendingResult<MediaChannelResult> setStreamVolume(double volume, JSONObject customData) {
        if (volume < 0) {
            return answer(false, false);
        }
        mStreamVolume = volume;
        return answer(true, false);
    }

    private void startItem(MediaQueueItem item, long position, boolean autoplay) {
        mHasStatus = true;
        mCurrentItemId = item.getItemId();
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
        mPlayerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
    }

    private void goIdle(int reason) {
        mPosition = 0;
        mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = reason;
    }

    private long position() {
        if (mPlayerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        return mPosition + SystemClock.elapsedRealtime() - mPositionTime;
    }

    /**
     * Plays on by the clock: past the end of the current item, the next queue item starts, or the
     * player goes idle with reason finished.
     */
    private void advance() {
        boolean changed = false;
        while (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            MediaQueueItem current = find(mCurrentItemId);
            long duration = current == null ? 0 : current.getMedia().getStreamDuration();
            if (duration <= 0 || position() < duration) {
                break;
            }
            long over = position() - duration;
            int index = mQueue.indexOf(current);
            changed = true;
            if (index + 1 < mQueue.size()) {
                startItem(mQueue.get(index + 1), 0, true);
                mPositionTime -= over;
            } else {
                goIdle(MediaStatus.IDLE_REASON_FINISHED);
            }
        }
        if (changed) {
            notifyCallbacks(true);
        }
    }

    /**
     * Wakes up at the end of the playing item, so the receiver reports it without being asked.
     */
    private void scheduleEndOfItem() {
        mHandler.removeCallbacks(mEndOfItem);
        MediaQueueItem current = find(mCurrentItemId);
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING && current != null && current.getMedia().getStreamDuration() > 0) {
            mHandler.postDelayed(mEndOfItem, Math.max(0, current.getMedia().getStreamDuration() - position()));
        }
    }

    private MediaQueueItem find(int itemId) {
        for (MediaQueueItem item : mQueue) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    private PendingResult<MediaChannelResult> answer(boolean success, boolean queueChanged) {
        final Status status = new Status(success ? 0 : STATUS_FAILED);
        PendingResult<MediaChannelResult> result = new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
        if (success) {
            notifyCallbacks(queueChanged);
        }
        scheduleEndOfItem();
        return result;
    }

    private void notifyCallbacks(final boolean queueChanged) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : mCallbacks) {
                    callback.onStatusUpdated();
                    if (queueChanged) {
                        callback.onMetadataUpdated();
                        callback.onQueueStatusUpdated();
                    }
                }
            }
        });
    }
}
