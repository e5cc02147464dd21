/*
 * Holds one page of audio entries with its page number, page size and total count. The list is
 * null until set, and the int fields are 0.
 */
package com.zendavel.common.structobject;

import java.util.ArrayList;

public class AudioListInfo {
    private ArrayList<AudioEntry> mAudioEntryList;

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<AudioEntry> getAudioEntryList() {
        return mAudioEntryList;
    }

    public void setAudioEntryList(ArrayList<AudioEntry> value) {
        mAudioEntryList = value;
    }

    private int mCurPage;

    public void setCurPage(int value) {
        mCurPage = value;
    }

    private int mPageSize;

    public void setPageSize(int value) {
        mPageSize = value;
    }

    private int mTotalCounts;

    public void setTotalCounts(int value) {
        mTotalCounts = value;
    }
}
