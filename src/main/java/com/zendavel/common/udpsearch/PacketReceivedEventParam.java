/*
 * Carries one received search answer to a PacketReceivedEvent listener: its raw bytes and the
 * local address string, which starts empty rather than null.
 */
package com.zendavel.common.udpsearch;

public class PacketReceivedEventParam {
    private byte[] mByteArrayData;

    public byte[] getByteArrayData() {
        return mByteArrayData;
    }

    public void setByteArrayData(byte[] value) {
        mByteArrayData = value;
    }

    private String mLocalAddress = "";

    public String getLocalAddress() {
        return mLocalAddress;
    }

    public void setLocalAddress(String value) {
        mLocalAddress = value;
    }
}
