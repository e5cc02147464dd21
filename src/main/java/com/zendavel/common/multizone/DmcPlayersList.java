/*
 * Pairs a renderer ID with its device name, both held as strings that read as empty until set. The
 * two are independent, and nothing checks that they describe the same device.
 */
package com.zendavel.common.multizone;

public class DmcPlayersList {
    private String deviceName = "";
    private String renderID = "";
    private String contentType = "";
    private String mediaType = "";
    private String orderNum = "";
    private String playlistID = "";
    private String upnpID = "";
    private String uuid = "";

    public String getRenderID() {
        return this.renderID;
    }

    public void setRenderID(String renderID) {
        this.renderID = renderID;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
