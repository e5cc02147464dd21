/*
 * Holds the name, ID and type shared by output-device records, all starting as empty strings.
 * Subclasses write these protected fields directly, which keeps the base getters in step with
 * their own setters.
 */
package com.zendavel.common.multizone;

public class BaseMultizoneInfo {
    protected String deviceName = "";
    protected String deviceID = "";
    protected String deviceType = "";

    public String getBaseDeviceName() {
        return this.deviceName;
    }

    public void setBaseDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBaseDeviceID() {
        return this.deviceID;
    }

    public void setBaseDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getBaseDeviceType() {
        return this.deviceType;
    }

    public void setBaseDeviceType(String devicetype) {
        this.deviceType = devicetype;
    }
}
