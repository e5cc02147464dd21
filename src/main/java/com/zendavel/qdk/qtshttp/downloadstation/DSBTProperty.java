package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * Download station BitTorrent settings.
 */
public class DSBTProperty {
}
