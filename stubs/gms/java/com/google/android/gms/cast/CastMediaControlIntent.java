/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * the media route control category of a receiver application. */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    public static String categoryForCast(String applicationId) {
        return applicationId == null || applicationId.isEmpty() ? CATEGORY_CAST : CATEGORY_CAST + "/" + applicationId;
    }

    private CastMediaControlIntent() {
    }
}
