/*
 * Adapts devices from the remote playback service into QCL_RenderDeviceInfo by copying ID, name,
 * MAC, protocol version, model and type through the inherited setters.
 */
package com.zendavel.qvideo.qairplay;

import com.zendavel.qdk.qtshttp.qairplay.Device;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

import java.util.ArrayList;

public class QAirPlayDevice extends QCL_RenderDeviceInfo {

    private ArrayList<QAirPlayDevice> deviceList = new ArrayList<QAirPlayDevice>();

    public QAirPlayDevice() {
        super();
    }

    /**
     * A null device leaves every field at its default.
     */
    public QAirPlayDevice(Device device) {
        if (device != null) {
            this.setDeviceID(device.getDeviceId());
            this.setDeviceName(device.getDeviceName());
            this.setMac(device.getMacAddress());
            this.setProtovers(device.getProtoVer());
            this.setModel(device.getModel());
            this.setDeviceType(device.getType());
        }
    }

    public QAirPlayDevice(ArrayList<Device> deviceList) {
        // The list must not be null. Each loop pass overwrites the same fields, so the object ends
        // up holding the last device's values, and an empty list sets nothing.
        if (deviceList.size() > 0) {
            for (Device device : deviceList) {
                this.setDeviceID(device.getDeviceId());
                this.setDeviceName(device.getDeviceName());
                this.setMac(device.getMacAddress());
                this.setProtovers(device.getProtoVer());
                this.setModel(device.getModel());
                this.setDeviceType(device.getType());
            }
        }
    }
}
