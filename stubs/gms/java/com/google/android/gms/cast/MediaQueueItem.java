/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * one entry of the receiver's queue; the receiver gives it its item id. */
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private int mItemId = INVALID_ITEM_ID;
    private boolean mAutoplay = true;
    private double mStartTime;

    private MediaQueueItem(MediaInfo media) {
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public int getItemId() {
        return mItemId;
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    public double getStartTime() {
        return mStartTime;
    }

    /**
     * The queue item the receiver keeps, with the id it gives it.
     */
    public MediaQueueItem withItemId(int itemId) {
        MediaQueueItem item = new MediaQueueItem(mMedia);
        item.mItemId = itemId;
        item.mAutoplay = mAutoplay;
        item.mStartTime = mStartTime;
        return item;
    }

    public static class Builder {
        private final MediaQueueItem mItem;

        public Builder(MediaInfo media) {
            mItem = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            mItem.mAutoplay = autoplay;
            return this;
        }

        public Builder setStartTime(double startTime) {
            mItem.mStartTime = startTime;
            return this;
        }

        public MediaQueueItem build() {
            return mItem;
        }
    }
}
