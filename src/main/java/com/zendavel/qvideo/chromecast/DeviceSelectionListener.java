package com.zendavel.qvideo.chromecast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * This is used to tell the caller that a selectable Cast device has been chosen,
 * and further steps (i.e. connecting to the media receiver) can be taken
 *
 */
public interface DeviceSelectionListener {
    /**
     * Sent when a CastDevice has been selected
     * @param selectedDevice
     */
    void onDeviceSelected(CastDevice selectedDevice);
    
    /**
     * Sent when a Cast device route has been detected
     * @param r
     */
    void onCastDeviceDetected(MediaRouter.RouteInfo r);

}
