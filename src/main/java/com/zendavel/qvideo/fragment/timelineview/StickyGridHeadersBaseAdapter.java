package com.zendavel.qvideo.fragment.timelineview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Grid adapter whose items are grouped into getNumHeaders() sections, and getCountForHeader gives
 * how many items each section holds.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * @return The number of different headers
     */
    int getNumHeaders();

    /**
     * @return The number of items associated with a given header
     */
    int getCountForHeader(int header);

    /**
     * Obtain a view populated with data from an object specific to a given header
     * @param header The categorical section to which the object belongs
     * @param convertView The old view to reuse, if possible.
     * @param parent The view group the header view will be added to
     * @return the header view
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);

}
