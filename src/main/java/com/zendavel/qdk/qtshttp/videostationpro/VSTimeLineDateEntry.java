/*
 * One day of a timeline month with its item count, fixed at construction since the class has no
 * setters.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTimeLineDateEntry {
    public VSTimeLineDateEntry(String date, int count) {
        mDate = date;
        mCount = count;
    }

    private int mCount;

    public int getCount() {
        return mCount;
    }

    private String mDate = "";

    public String getDate() {
        return mDate;
    }
}
