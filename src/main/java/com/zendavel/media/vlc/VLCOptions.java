package com.zendavel.media.vlc;

/**
 * Player options set from the app's settings. Decoding goes through Android's MediaPlayer, which
 * picks its decoder itself, so the choice is only kept.
 */
public class VLCOptions {
    private static boolean sHardwareAccelerated = true;

    public static void setHareWareAccelerated(boolean enable) {
        sHardwareAccelerated = enable;
    }
}
