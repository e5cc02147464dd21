package com.zendavel.qdk.qtshttp.qairplay;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;

/** A video to add to an AirPlay device's playlist. */
public class MediaItem extends VSMediaEntry {
}
