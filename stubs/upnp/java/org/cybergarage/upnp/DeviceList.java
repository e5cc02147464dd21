package org.cybergarage.upnp;

import java.util.ArrayList;

/** Stand-in for the CyberLink UPnP library's device list, not the real library. */
public class DeviceList extends ArrayList<Device> {
}
