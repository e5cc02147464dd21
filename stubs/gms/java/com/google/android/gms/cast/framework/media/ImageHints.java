/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * what an image is picked for. */
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int mType;

    public ImageHints(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
