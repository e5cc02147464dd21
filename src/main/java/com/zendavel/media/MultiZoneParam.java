package com.zendavel.media;

import java.io.Serializable;

/**
 * Playback shown by the player while the media plays on another device: length and position in
 * milliseconds, and the device volume.
 */
public class MultiZoneParam implements Serializable {
    private static final long serialVersionUID = 1L;
    public long itemLength;
    public long itemTime;
    public int volume;

    public MultiZoneParam(long itemLength, long itemTime, int volume) {
        this.itemLength = itemLength;
        this.itemTime = itemTime;
        this.volume = volume;
    }
}
