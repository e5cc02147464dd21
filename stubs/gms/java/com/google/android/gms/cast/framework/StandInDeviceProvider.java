/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * the stand-in device. A Chromecast is a device on the network; here one is published as a
 * remote-playback media route whose extras carry its CastDevice, so MediaRouter lists it and the
 * app can select it. Like a real device it runs any receiver application: the route takes on the
 * cast categories that discovery asks for. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;

class StandInDeviceProvider extends MediaRouteProvider {
    static final String DEVICE_ID = "stand-in-cast-device";
    static final String DEVICE_NAME = "Stand-in Chromecast";

    private final IntentFilter mFilter = new IntentFilter();

    StandInDeviceProvider(Context context, String category) {
        super(context);
        mFilter.addCategory(CastMediaControlIntent.CATEGORY_CAST);
        mFilter.addCategory(category);
        publish();
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        boolean added = false;
        for (String category : request == null ? new ArrayList<String>() : request.getSelector().getControlCategories()) {
            if (category.startsWith(CastMediaControlIntent.CATEGORY_CAST) && !mFilter.hasCategory(category)) {
                mFilter.addCategory(category);
                added = true;
            }
        }
        if (added) {
            publish();
        }
    }

    private void publish() {
        Bundle extras = new Bundle();
        new CastDevice(DEVICE_ID, DEVICE_NAME).putInBundle(extras);
        IntentFilter filter = new IntentFilter(mFilter);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(DEVICE_ID, DEVICE_NAME)
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setExtras(extras)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return DEVICE_ID.equals(routeId) ? new RouteController() { } : null;
    }
}
