/*
 * Mutable search criteria: a color label and a rating as ints starting at 0, and tag and title
 * text starting empty. Setters store values unchecked, so 0 and "" are also what an unset
 * criterion reads as.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSAdvancedSearchEntry {
    private int mColorLabel;

    public void setColorLabel(int value) {
        mColorLabel = value;
    }

    public int getColorLabel() {
        return mColorLabel;
    }

    private int mRating;

    public void setRating(int value) {
        mRating = value;
    }

    public int getRating() {
        return mRating;
    }

    private String mTag = "";

    public void setTag(String value) {
        mTag = value;
    }

    public String getTag() {
        return mTag;
    }

    private String mTitle = "";

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getTitle() {
        return mTitle;
    }
}
