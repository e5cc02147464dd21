/*
 * Lists the known video station API versions, including an unknown value.
 */
package com.zendavel.qdk.qtshttp.videostation;

public enum VideoStationApiVersion {
    QTS_HTTP_VIDEO_STATION_API_VERSION_UNKNOW,
    QTS_HTTP_VIDEO_STATION_API_V1
}
