package org.cybergarage.upnp;

/**
 * Stand-in for the CyberLink UPnP library's control point, not the real library. UPnP devices are devices and none
 * can be had here: it sends no search over the network, and its device list holds what a search found, none.
 */
public class ControlPoint {
    private final DeviceList mDevices = new DeviceList();
    private boolean mStarted;

    public boolean start() {
        mStarted = true;
        return true;
    }

    public boolean stop() {
        mStarted = false;
        mDevices.clear();
        return true;
    }

    public void search() {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public DeviceList getDeviceList() {
        return mDevices;
    }
}
