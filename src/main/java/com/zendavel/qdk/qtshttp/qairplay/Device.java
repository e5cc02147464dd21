package com.zendavel.qdk.qtshttp.qairplay;

public class Device {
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
