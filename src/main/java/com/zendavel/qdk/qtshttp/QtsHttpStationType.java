package com.zendavel.qdk.qtshttp;

/**
 * Which service a QtsHttpServer login is for.
 */
public class QtsHttpStationType {
    public static final int QTS_HTTP_STATION_TYPE_SYSTEM = 0;
    public static final int QTS_HTTP_STATION_TYPE_VIDEO_STATION = 1;
    public static final int QTS_HTTP_STATION_TYPE_QAIRPLAY = 2;
}
