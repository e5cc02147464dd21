/*
 * String constants shared by the output popup: device types, sentinel device names shown in place
 * of real devices, and the header titles. DeviceOutputAdapter compares names and header titles
 * with case-sensitive equals, but compares device types ignoring case.
 */
package com.zendavel.qvideo.qairplay;

public class DeviceOutputDefineValue {
    //============================================================================
    // Device Type    
    //============================================================================
    public static final String DEFINE_DLNA = "DLNA";
    public static final String DEFINE_AIRPLAY = "Airplay";
    /**
     * The same value serves as a device type in setDeviceIcon and as a sentinel device name in
     * getView.
     */
    public static final String DEFINE_NAS_AUDIO_OUTPUT = "NAS Audio Output";
    public static final String DEFINE_STREAMING_MODE = "Streaming mode";
    public static final String DEFINE_DEVICE_NOT_FOUND = "Device not found";
    
    //============================================================================
    // Header Type    
    //============================================================================
    public static final String DEFINE_GROUP_HEADER_SELECTED_OUTPUT_DEVICE = "Selected output device";
    public static final String DEFINE_GROUP_HEADER_DLNA_AIRPLAY = "DLNA&Airplay";
}
