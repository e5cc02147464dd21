package org.cybergarage.upnp;

/** Stand-in for the CyberLink UPnP library's device, not the real library: what its description tells. */
public class Device {
    private final String mFriendlyName;
    private final String mManufacture;
    private final String mLocation;

    public Device(String friendlyName, String manufacture, String location) {
        mFriendlyName = friendlyName;
        mManufacture = manufacture;
        mLocation = location;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getManufacture() {
        return mManufacture;
    }

    public String getLocation() {
        return mLocation;
    }
}
