/*
 * One month of the timeline with its per-day counts. VideoStation.timeline builds each one from
 * the older VideoTimeLineEntry through the converting constructor.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.videostation.VideoTimeLineEntry;

import java.util.ArrayList;

public class VSTimeLineEntry {
    public VSTimeLineEntry() {
    }

    public VSTimeLineEntry(String yearMonth, String year, String month, String count, ArrayList<VSTimeLineDateEntry> dateList) {
        mYearMonth = yearMonth;
        mYear = year;
        mMonth = month;
        mCount = count;
        mDateList = dateList;
    }

    /** The same month as the older timeline answer holds it. */
    public VSTimeLineEntry(VideoTimeLineEntry entry) {
        // The month's total stays text, while each day's count is parsed below.
        this(entry.getDisplayYearMonth(), entry.getDisplayYear(), entry.getDisplayMonth(),
                String.valueOf(entry.getCount()), new ArrayList<VSTimeLineDateEntry>());
        for (VideoTimeLineEntry.Date date : entry.getTimelineDateList()) {
            // Prefixing "0" turns empty text into 0 and leaves digits intact: " 12 " trims to "12"
            // and "012" parses as 12. Text with anything but digits throws NumberFormatException.
            mDateList.add(new VSTimeLineDateEntry(date.getDisplayDate(), Integer.parseInt("0" + date.getDisplayDateItemCount().trim())));
        }
    }

    private String mCount = "";

    public String getCount() {
        return mCount;
    }

    /**
     * The five-argument constructor replaces this with the list it is given, which the converting
     * constructor then appends to.
     */
    private ArrayList<VSTimeLineDateEntry> mDateList = new ArrayList<>();

    public ArrayList<VSTimeLineDateEntry> getDateList() {
        return mDateList;
    }

    private String mMonth = "";

    public String getMonth() {
        return mMonth;
    }

    private String mYear = "";

    public String getYear() {
        return mYear;
    }

    private String mYearMonth = "";

    public String getYearMonth() {
        return mYearMonth;
    }
}
