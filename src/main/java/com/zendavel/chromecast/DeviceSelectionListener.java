package com.zendavel.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * Tells the caller that a Cast device was chosen (null: the route went away) or that one was
 * found.
 */
public interface DeviceSelectionListener {
    void onDeviceSelected(CastDevice selectedDevice);

    void onCastDeviceDetected(MediaRouter.RouteInfo routeInfo, int routeCount);
}
