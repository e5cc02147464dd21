/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the app class named by the OPTIONS_PROVIDER_CLASS_NAME manifest meta-data. */
package com.google.android.gms.cast.framework;

import android.content.Context;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
}
