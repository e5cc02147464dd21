/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the shared cast context. It reads the app's OptionsProvider from the manifest, publishes one
 * stand-in cast device as a media route (StandInDeviceProvider) and starts a session when that
 * route is selected, ending it when the route is unselected. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final SessionManager mSessionManager = new SessionManager();
    private final CastOptions mCastOptions;
    private final MediaRouteSelector mSelector;
    /** Held here: the global router keeps its routers, and so their callbacks, only weakly. */
    private final MediaRouter mRouter;

    private CastContext(Context context) {
        mCastOptions = readOptions(context);
        String category = CastMediaControlIntent.categoryForCast(mCastOptions.getReceiverApplicationId());
        mSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        mRouter = MediaRouter.getInstance(context);
        mRouter.addProvider(new StandInDeviceProvider(context, category));
        mRouter.addCallback(mSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                CastDevice device = CastDevice.getFromBundle(route.getExtras());
                if (device != null) {
                    mSessionManager.startSession(device);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (CastDevice.getFromBundle(route.getExtras()) != null) {
                    mSessionManager.endCurrentSession(true);
                }
            }
        });
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastContext(context.getApplicationContext());
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }

    public MediaRouteSelector getMergedSelector() {
        return mSelector;
    }

    private static CastOptions readOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (className != null) {
                OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
                return provider.getCastOptions(context);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
        return new CastOptions.Builder().build();
    }
}
