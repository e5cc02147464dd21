package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * Download station RSS feed settings.
 */
public class DSRSSProperty {
}
