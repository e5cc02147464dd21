/*
 * One subtitle track or file of a video. The reflective fill sets its fields from the subtitle
 * list answer, and the DMC subtitle request sends its file name.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSubtitleEntry {
    private String mFileName = "";

    public void setFileName(String value) {
        mFileName = value;
    }

    private int mType;

    public void setType(int value) {
        mType = value;
    }
    public String getFileName() {
        return mFileName;
    }

    private String mSubtitleStatus = "";

    public String getSubtitleStatus() {
        return mSubtitleStatus;
    }

    private String mTrackCodec = "";

    public String getTrackCodec() {
        return mTrackCodec;
    }

    private String mTrackLang = "";

    public String getTrackLang() {
        return mTrackLang;
    }

    private int mTrackId;

    /**
     * A trackId tag reaches mTrackId through fill's m prefix rule, which compares names ignoring
     * case.
     */
    public int geTtrackId() {
        return mTrackId;
    }

    public int getType() {
        return mType;
    }
}
