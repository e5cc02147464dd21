/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * the cast listener type and the connection hint key. The stand-in session has no api client,
 * so CastApi is null. */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Cast {
    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    public static final CastApi CastApi = null;

    public interface CastApi {
        String getApplicationStatus(GoogleApiClient client);
    }

    public static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    private Cast() {
    }
}
