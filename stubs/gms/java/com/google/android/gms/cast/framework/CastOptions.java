/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the receiver application id and media options. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String mReceiverApplicationId;
    private CastMediaOptions mCastMediaOptions;

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return mCastMediaOptions;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String applicationId) {
            mOptions.mReceiverApplicationId = applicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) {
            mOptions.mCastMediaOptions = mediaOptions;
            return this;
        }

        public CastOptions build() {
            return mOptions;
        }
    }
}
