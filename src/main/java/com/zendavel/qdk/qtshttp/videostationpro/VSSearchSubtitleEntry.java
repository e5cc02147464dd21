/*
 * One subtitle found by an online search; the reflective fill sets its fields, and
 * downloadSearchSubtitle sends its URL and file name back to fetch it.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleEntry {
    private String mFileName = "";

    public String getFileName() {
        return mFileName;
    }

    private String mLanguage = "";

    public String getLanguage() {
        return mLanguage;
    }

    private String mSites = "";

    public String getSites() {
        return mSites;
    }

    private String mUrl = "";

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }
}
