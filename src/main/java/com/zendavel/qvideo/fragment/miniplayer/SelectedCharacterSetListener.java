/*
 * Callback that receives a chosen character encoding together with its display name.
 */
package com.zendavel.qvideo.fragment.miniplayer;

public interface SelectedCharacterSetListener {
    abstract void onSelectedCharacterSet(String encoding, String encodingName);
}
