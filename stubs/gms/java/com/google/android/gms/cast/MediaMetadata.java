/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * typed key/value metadata with images. */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mMediaType;
    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata() {
        this(MEDIA_TYPE_GENERIC);
    }

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Any key is stored unchecked here, while the cast library throws IllegalArgumentException for
     * a null, empty or wrongly typed predefined key.
     */
    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    public void putInt(String key, int value) {
        mValues.putInt(key, value);
    }

    public int getInt(String key) {
        return mValues.getInt(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public boolean hasImages() {
        return !mImages.isEmpty();
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
