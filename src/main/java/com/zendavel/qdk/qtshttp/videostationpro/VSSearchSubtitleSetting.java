/*
 * Whether subtitle search is on; the fill sets it for the text "1" or "true".
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleSetting {
    private boolean mSearchEnable;

    public boolean isSearchEnable() {
        return mSearchEnable;
    }
}
