/*
 * Narrows MediaRouter route events down to Cast devices and passes them to a
 * DeviceSelectionListener. Added and changed routes are recorded by id in a static set shared by
 * every instance and guarded by the class lock. Each Cast route is therefore reported once, with
 * the running count, and removed routes leave the set. Selection and unselection pass the
 * CastDevice, or null, to the listener.
 */
package com.zendavel.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns media route events into DeviceSelectionListener calls and counts the Cast routes seen.
 */
public class CastMediaRouterCallback extends MediaRouter.Callback {
    /**
     * Static, so the count spans every callback instance; resetCount empties it so a new scan
     * counts from zero.
     */
    private static final Set<String> sCastRouteIds = new HashSet<String>();
    private DeviceSelectionListener mListener;

    public void setDeviceSelectionListener(DeviceSelectionListener listener) {
        mListener = listener;
    }

    public static synchronized int getRounterCount() {
        return sCastRouteIds.size();
    }

    public static synchronized void resetCount() {
        sCastRouteIds.clear();
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        onRouteFound(route);
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        onRouteFound(route);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        synchronized (CastMediaRouterCallback.class) {
            // Removal is silent: the listener is not told that the count went down.
            sCastRouteIds.remove(route.getId());
        }
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        if (device != null && mListener != null) {
            mListener.onDeviceSelected(device);
        }
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (CastDevice.getFromBundle(route.getExtras()) != null && mListener != null) {
            mListener.onDeviceSelected(null);
        }
    }

    private void onRouteFound(MediaRouter.RouteInfo route) {
        if (CastDevice.getFromBundle(route.getExtras()) == null) {
            return;
        }
        int count;
        synchronized (CastMediaRouterCallback.class) {
            // add returns false for an id already seen, so a changed event for a known route is
            // not reported again. Example: routes A, B, then A changed gives calls with counts 1
            // and 2 only.
            if (!sCastRouteIds.add(route.getId())) {
                return;
            }
            count = sCastRouteIds.size();
        }
        // Called outside the lock, with the count captured inside it, so the listener's work does
        // not hold up other route events.
        if (mListener != null) {
            mListener.onCastDeviceDetected(route, count);
        }
    }
}
