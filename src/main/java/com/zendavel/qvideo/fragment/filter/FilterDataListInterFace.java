/*
 * Host-activity contract that stores the chosen filter entries per category (genre, year,
 * director, cast) and returns them by type.
 */
package com.zendavel.qvideo.fragment.filter;

import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;

import java.util.Map;

public interface FilterDataListInterFace
{
    void setFilterDataList(Map<Integer, VSFilterEntry> genreMap, Map<Integer, VSFilterEntry> yearMap
            , Map<Integer, VSFilterEntry> directorMap, Map<Integer, VSFilterEntry> actorMap);

    Map<Integer, VSFilterEntry> getFilterDataList(int filterType);
}
