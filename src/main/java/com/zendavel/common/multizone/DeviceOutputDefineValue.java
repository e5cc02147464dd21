/*
 * Collects the fixed strings used to label output devices, device types and list group headers.
 * RenderDeviceInfo matches incoming types case-insensitively against DEFINE_DLNA, DEFINE_AIRPLAY
 * and DEFINE_CHROMECAST and stores the matching DEFINE_DEVICE_TYPE_NAS_ value. BluetoothDeviceInfo
 * always stores the NAS Bluetooth type.
 */
package com.zendavel.common.multizone;

public class DeviceOutputDefineValue {
    public static final String DEFINE_AIRPLAY = "Airplay";
    /**
     * This holds the same text as DEFINE_GROUP_HEADER_NAS_BLUETOOTH, so comparing a value against
     * either constant gives the same answer.
     */
    public static final String DEFINE_BLUETOOTH = "Bluetooth";
    public static final String DEFINE_CHROMECAST = "Chromecast";
    public static final String DEFINE_DEVICE_NOT_FOUND = "Device not found";
    public static final String DEFINE_DEVICE_TYPE_MACHINE = "The machine device";
    public static final String DEFINE_DEVICE_TYPE_NAS_AIRPLAY = "Nas Airplay device";
    public static final String DEFINE_DEVICE_TYPE_NAS_AUDIO_OUTOUT = "Nas audio output device";
    public static final String DEFINE_DEVICE_TYPE_NAS_BLUETOOTH = "Nas bluetooth device";
    public static final String DEFINE_DEVICE_TYPE_NAS_CHROMECAST = "Nas chromecast device";
    public static final String DEFINE_DEVICE_TYPE_NAS_DLNA = "Nas dlna device";
    public static final String DEFINE_DLNA = "DLNA";
    public static final String DEFINE_GROUP_HEADER_DLNA_AIRPLAY = "DLNA&Airplay";
    public static final String DEFINE_GROUP_HEADER_NAS_AUDIO_OUTPUT = "NAS Audio Output";
    public static final String DEFINE_GROUP_HEADER_NAS_BLUETOOTH = "Bluetooth";
    public static final String DEFINE_GROUP_HEADER_SELECTED_OUTPUT_DEVICE = "Selected output device";
    public static final String DEFINE_NAS_AUDIO_OUTPUT = "Music remote";
    public static final String DEFINE_STREAMING_MODE = "Streaming mode";
}
