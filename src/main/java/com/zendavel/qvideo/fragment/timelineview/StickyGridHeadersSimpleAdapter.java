/*
 * Adapter contract that groups items by a header id and builds one view per header.
 */
package com.zendavel.qvideo.fragment.timelineview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
