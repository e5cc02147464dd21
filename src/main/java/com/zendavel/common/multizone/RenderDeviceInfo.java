/*
 * Describes a network renderer through string fields and the player status reported for it. Its
 * deviceID, deviceName and deviceType fields hide the base fields of the same names. setDeviceID
 * and setDeviceName copy the value to both. setDeviceType stores the raw type here and a mapped
 * NAS type in the base, so reads through BaseMultizoneInfo see the mapped type while getDeviceType
 * returns the raw one.
 */
package com.zendavel.common.multizone;

public class RenderDeviceInfo extends BaseMultizoneInfo {
    private String active;
    private String installed = "";
    private String deviceID;
    private String deviceName;
    private String deviceType;
    private String ip;
    private String mac;
    private String maxVolume;
    private String model;
    private DmcPlayerStatus playerStatus;
    private String protovers;
    private String type;

    /**
     * Sets only this class's hiding fields. The base type stays empty until setDeviceType receives
     * a non-null value, and playerStatus stays null until setDmcPlayerStatus is called.
     */
    public RenderDeviceInfo() {
        this.deviceName = "";
        this.deviceID = "";
        this.ip = "";
        this.type = "";
        this.maxVolume = "";
        this.mac = "";
        this.protovers = "";
        this.model = "";
        this.deviceType = "";
        this.active = "";
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        super.deviceName = deviceName;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        super.deviceID = deviceID;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMaxVolume() {
        return this.maxVolume;
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProtovers() {
        return this.protovers;
    }

    public void setProtovers(String protovers) {
        this.protovers = protovers;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        // A null type is ignored entirely, which leaves both the raw type and the base type as
        // they were.
        if (deviceType != null) {
            this.deviceType = deviceType;
            // The base class keeps the matching NAS device type; unknown types count as DLNA
            if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_DLNA)) {
                super.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_DLNA;
            } else if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_AIRPLAY)) {
                super.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_AIRPLAY;
            } else if (deviceType.equalsIgnoreCase(DeviceOutputDefineValue.DEFINE_CHROMECAST)) {
                super.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_CHROMECAST;
            } else {
                // A value such as "xyz" ends here. getBaseDeviceType then reports the NAS DLNA
                // type, while getDeviceType still returns "xyz".
                super.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_DLNA;
            }
        }
    }

    public String getActive() {
        return this.active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getInstalled() {
        return this.installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    /**
     * Returns null until setDmcPlayerStatus is called. The stored object is the caller's own
     * reference, so in-place updates to it through DmcPlayerStatus.setDmcPlayerStatus show here.
     */
    public DmcPlayerStatus getDmcPlayerStatus() {
        return this.playerStatus;
    }

    public void setDmcPlayerStatus(DmcPlayerStatus status) {
        this.playerStatus = status;
    }
}
