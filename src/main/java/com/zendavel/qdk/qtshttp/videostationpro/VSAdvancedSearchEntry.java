package com.zendavel.qdk.qtshttp.videostationpro;

public class VSAdvancedSearchEntry {
    private int mColorLabel;

    public void setColorLabel(int value) {
        mColorLabel = value;
    }

    private int mRating;

    public void setRating(int value) {
        mRating = value;
    }

    private String mTag = "";

    public void setTag(String value) {
        mTag = value;
    }

    private String mTitle = "";

    public void setTitle(String value) {
        mTitle = value;
    }
}
