package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTimeLineEntry {
    private String mCount = "";

    public String getCount() {
        return mCount;
    }

    private String mDateList = "";

    public String getDateList() {
        return mDateList;
    }

    private String mMonth = "";

    public String getMonth() {
        return mMonth;
    }

    private int mYear;

    public int getYear() {
        return mYear;
    }

    private String mYearMonth = "";

    public String getYearMonth() {
        return mYearMonth;
    }
}
