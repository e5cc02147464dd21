package com.lanmetro.base.ui.widget.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes an item click on to the wrapped listener, except a click that follows the last passed
 * one within MIN_CLICK_INTERVAL ms (a double tap).
 */
public class QBU_OnItemSingleClickListener implements AdapterView.OnItemClickListener {
    public static final long MIN_CLICK_INTERVAL = 600;
    private final AdapterView.OnItemClickListener mListener;
    private long mLastClickTime = 0;

    public QBU_OnItemSingleClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) return;
        mLastClickTime = now;
        if (mListener != null) mListener.onItemClick(parent, view, position, id);
    }
}
