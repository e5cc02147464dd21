package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * Download station settings of one transfer protocol (HTTP or FTP).
 */
public class DSDownloadProperty {
}
