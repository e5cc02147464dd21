/*
 * Plain holder for the chosen output device's ID, type, adapter ID, name and maximum volume, all
 * kept as strings.
 */
package com.zendavel.qvideo.multizone;

public class OutputDeviceInfo {
    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * runs; setters store whatever they get, null included.
     */
    String renderDeviceID = new String ("");
    String renderDeviceType = new String ("");
    String renderAdapterID = new String ("");
    String renderDeviceName = new String ("");
    String renderDeviceMaxVolume = new String("");

    public OutputDeviceInfo() {
        super();
    }

    public String getRenderDeviceID() {
        return renderDeviceID;
    }

    public void setRenderDeviceID(String id) {
        this.renderDeviceID = id;
    }

    public String getRenderDeviceType() {
        return renderDeviceType;
    }

    public void setRenderDeviceType(String type) {
        this.renderDeviceType = type;
    }

    public String getRenderAdapterID() {
        return renderAdapterID;
    }

    public void setRenderAdapterID(String id) {
        this.renderAdapterID = id;
    }

    public void setRenderDeviceName(String name) {
        this.renderDeviceName = name;
    }

    public String getRenderDeviceName() {
        return renderDeviceName;
    }

    /**
     * The maximum volume is kept as text; no parsing or range check is done here.
     */
    public void setMaxVolume(String strMaxVolume) { renderDeviceMaxVolume = strMaxVolume; }

    public String getMaxVolume() { return renderDeviceMaxVolume; }
}
