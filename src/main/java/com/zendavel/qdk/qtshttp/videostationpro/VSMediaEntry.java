package com.zendavel.qdk.qtshttp.videostationpro;

public class VSMediaEntry {
    private String mMediaId = "";

    public void setMediaId(String value) {
        mMediaId = value;
    }
    private int mColorLevel;

    public int getColorLevel() {
        return mColorLevel;
    }

    public void setColorLevel(int value) {
        mColorLevel = value;
    }

    private String mComment = "";

    public String getComment() {
        return mComment;
    }

    public void setComment(String value) {
        mComment = value;
    }

    private String mKeywords = "";

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String value) {
        mKeywords = value;
    }

    private int mMask;

    public int getMask() {
        return mMask;
    }

    public void setMask(int value) {
        mMask = value;
    }

    private String mPictureTitle = "";

    public String getPictureTitle() {
        return mPictureTitle;
    }

    public void setPictureTitle(String value) {
        mPictureTitle = value;
    }

    private int mRating;

    public int getRating() {
        return mRating;
    }

    public void setRating(int value) {
        mRating = value;
    }
}
