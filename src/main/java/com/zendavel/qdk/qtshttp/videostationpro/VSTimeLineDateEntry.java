package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTimeLineDateEntry {
    private int mCount;

    public int getCount() {
        return mCount;
    }

    private String mDate = "";

    public String getDate() {
        return mDate;
    }
}
