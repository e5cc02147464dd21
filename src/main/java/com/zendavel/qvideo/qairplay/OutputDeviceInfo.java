/*
 * Mutable pair holding a render device's ID and type string, both starting empty. The fields are
 * package-private, so code in the same package can also set them directly.
 */
package com.zendavel.qvideo.qairplay;

public class OutputDeviceInfo {
    String renderDeviceID = "";
    String renderDeviceType = "";

    public String getRenderDeviceID() {
        return renderDeviceID;
    }

    public void setRenderDeviceID(String renderDeviceID) {
        this.renderDeviceID = renderDeviceID;
    }

    public String getRenderDeviceType() {
        return renderDeviceType;
    }

    public void setRenderDeviceType(String renderDeviceType) {
        this.renderDeviceType = renderDeviceType;
    }   
}
