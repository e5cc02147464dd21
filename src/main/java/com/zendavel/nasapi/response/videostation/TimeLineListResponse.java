package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Timeline groups (year and month with a count); each TimeLine lists its dates as its own items.
 */
@Root(strict = false)
public class TimeLineListResponse extends VideoStationResponse<TimeLineListResponse.TimeLine> {

    public interface TimeLineListResponseCallback {
        void success(VideoStationApiManager apiManager, TimeLineListResponse item);

        void fail(VideoStationApiManager apiManager, TimeLineListResponse item, Exception e);
    }

    public static class TimeLine extends VideoStationResponse<TimeLine.date> {
        public long timelineId;
        public String YearMonth;
        public String Year;
        public String Month;
        public int Count;

        public static class date {
            public String d;
            public String c;
        }

        public TimeLine() {
        }

        public TimeLine(Context ctx) {
            super(ctx, date.class);
        }

        /**
         * A timeline read back from its row lists the dates stored under its timelineId.
         */
        @Override
        public int getItemCount() {
            if (cursor == null && ctx != null) {
                setResponseId(timelineId);
                loadItemList();
            }
            return super.getItemCount();
        }
    }

    @Element(required = false)
    public String Queries;

    public TimeLineListResponse() {
    }

    public TimeLineListResponse(Context ctx) {
        super(ctx, TimeLine.class);
    }
}
