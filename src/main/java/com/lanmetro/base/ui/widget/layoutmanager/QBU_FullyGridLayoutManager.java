package com.lanmetro.base.ui.widget.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager for a list laid out in full inside a scrolling parent: it does not scroll
 * by itself.
 */
public class QBU_FullyGridLayoutManager extends GridLayoutManager {

    public QBU_FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
