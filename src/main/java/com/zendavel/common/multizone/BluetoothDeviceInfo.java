/*
 * Records a Bluetooth output device's link and playback state as plain strings. It mirrors the
 * device's ID and name into the base record, so code holding a BaseMultizoneInfo sees the same
 * values. The type is fixed to the NAS Bluetooth constant by the constructor and again by the copy
 * method. Values reach the base fields only through setDeviceID, setName or the copy method,
 * because the base setters change only the base copy.
 */
package com.zendavel.common.multizone;

public class BluetoothDeviceInfo extends BaseMultizoneInfo {
    private String auto = "";
    /**
     * This private field hides the base deviceID, so getDeviceID reads this one and
     * getBaseDeviceID reads the base one. They match only when set through setDeviceID or
     * setBluetoothDeviceInfo.
     */
    private String deviceID = "";
    private String name = "";
    private String adapterId = "";
    private String playing = "";
    private String connected = "";
    private String paired = "";
    private String state = "";
    private String checkBluetoothEnable = "";
    private String volume = "";
    private String sourcePath = "";
    private String lastPlayedTime = "";
    private String repeatMode = "";

    public BluetoothDeviceInfo() {
        // This runs before any setter, so a fresh record already reports the Bluetooth type
        // through getBaseDeviceType.
        this.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_BLUETOOTH;
    }

    /**
     * Copies every Bluetooth field from one, then derives the base name, ID and type from those
     * fields rather than from one's base fields. A null argument throws NullPointerException on
     * the first read.
     */
    public void setBluetoothDeviceInfo(BluetoothDeviceInfo one) {
        this.deviceID = one.deviceID;
        this.name = one.name;
        this.adapterId = one.adapterId;
        this.playing = one.playing;
        this.connected = one.connected;
        this.paired = one.paired;
        this.state = one.state;
        this.auto = one.auto;
        this.checkBluetoothEnable = one.checkBluetoothEnable;
        this.volume = one.volume;
        this.sourcePath = one.sourcePath;
        this.lastPlayedTime = one.lastPlayedTime;
        this.repeatMode = one.repeatMode;
        super.deviceID = one.deviceID;
        this.deviceName = one.name;
        this.deviceType = DeviceOutputDefineValue.DEFINE_DEVICE_TYPE_NAS_BLUETOOTH;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        super.deviceID = deviceID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        // name feeds the base deviceName, so setName("Speaker") makes getBaseDeviceName return
        // "Speaker" as well.
        this.deviceName = name;
    }

    public String getAdapterId() {
        return this.adapterId;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public String getPlaying() {
        return this.playing;
    }

    public void setPlaying(String playing) {
        this.playing = playing;
    }

    public String getConnected() {
        return this.connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getPaired() {
        return this.paired;
    }

    public void setPaired(String paired) {
        this.paired = paired;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAuto() {
        return this.auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public String getCheckBluetoothEnable() {
        return this.checkBluetoothEnable;
    }

    public void setCheckBluetoothEnable(String checkBluetoothEnable) {
        this.checkBluetoothEnable = checkBluetoothEnable;
    }

    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getLastPlayedTime() {
        return this.lastPlayedTime;
    }

    public void setLastPlayedTime(String lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public String getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }
}
