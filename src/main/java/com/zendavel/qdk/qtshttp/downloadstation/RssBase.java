package com.zendavel.qdk.qtshttp.downloadstation;

/**
 * What every RSS feed entry has.
 */
public class RssBase {
}
