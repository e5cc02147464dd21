/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * the receiver application's id and name. */
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String mApplicationId;
    private final String mName;

    public ApplicationMetadata(String applicationId, String name) {
        mApplicationId = applicationId;
        mName = name;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getName() {
        return mName;
    }
}
