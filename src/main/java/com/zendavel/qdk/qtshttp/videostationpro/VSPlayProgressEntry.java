/*
 * A video's saved playback position with its subtitle and encoding choice; getPlayProgress fills
 * it from the answer and setPlayProgress sends its three values back.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSPlayProgressEntry {
    private String mEncoding = "";

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String value) {
        mEncoding = value;
    }

    /**
     * Sent as the float's decimal text, e.g. 0.5f goes as "0.5".
     */
    private float mProgress;

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float value) {
        mProgress = value;
    }

    private String mSubtitle = "";

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String value) {
        mSubtitle = value;
    }
}
