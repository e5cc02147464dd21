package com.zendavel.common.upnpsearch;

import android.content.Context;

import org.cybergarage.upnp.ControlPoint;

/** The UPnP search of the LAN's NAS devices. */
public class UPNPControllPoint extends ControlPoint {
    public UPNPControllPoint(Context context) {
    }
}
