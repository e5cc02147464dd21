package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

import com.zendavel.qvideo.common.VideoEntry;

import java.util.ArrayList;

/**
 * Base of the video adapters: the list, the row layout, the action mode (1 while selecting) and the
 * selected positions that the subclasses share.
 */
public abstract class VideoBaseAdapter extends BaseAdapter {
    protected Context mContext = null;
    protected int layoutResource = 0;
    protected ArrayList<VideoEntry> mAllVideoList = new ArrayList<VideoEntry>();
    protected int mMode = 0;
    protected Handler mHandler = null;
    protected SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
}
