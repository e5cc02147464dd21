package com.zendavel.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

/**
 * Base of the app's Cast options provider, named by the manifest's OPTIONS_PROVIDER_CLASS_NAME.
 */
public abstract class CastOptionsProvider implements OptionsProvider {
    @Override
    public abstract CastOptions getCastOptions(Context context);
}
