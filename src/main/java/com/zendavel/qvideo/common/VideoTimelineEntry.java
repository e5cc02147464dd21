/*
 * Copies a timeline entry's year-month, year, month, count and date list into this subclass
 * through the base constructor.
 */
package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;

public class VideoTimelineEntry extends VSTimeLineEntry {


    public VideoTimelineEntry(VSTimeLineEntry mTimelineEntry)
    {
        super(mTimelineEntry.getYearMonth(),
                mTimelineEntry.getYear(),
                mTimelineEntry.getMonth(),
                mTimelineEntry.getCount(),
                mTimelineEntry.getDateList());
    }

}
