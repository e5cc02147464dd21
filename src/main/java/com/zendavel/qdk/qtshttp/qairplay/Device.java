/*
 * A record of one renderer device that cannot change after construction. QAirPlay.getDeviceList
 * builds one for each DMC entry whose type contains "airplay". That method always passes an empty
 * protocol version and copies the entry's own type string into the type field.
 */
package com.zendavel.qdk.qtshttp.qairplay;

public class Device {
    public Device() {
    }

    /**
     * Stores each argument as it is given. The no-arg constructor instead leaves every field as an
     * empty string.
     */
    public Device(String deviceId, String deviceName, String macAddress, String model, String protoVer, String type) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mMacAddress = macAddress;
        mModel = model;
        mProtoVer = protoVer;
        mType = type;
    }

    private String mDeviceId = "";

    public String getDeviceId() {
        return mDeviceId;
    }

    private String mDeviceName = "";

    public String getDeviceName() {
        return mDeviceName;
    }

    private String mMacAddress = "";

    public String getMacAddress() {
        return mMacAddress;
    }

    private String mModel = "";

    public String getModel() {
        return mModel;
    }

    private String mProtoVer = "";

    public String getProtoVer() {
        return mProtoVer;
    }

    private String mType = "";

    public String getType() {
        return mType;
    }
}
