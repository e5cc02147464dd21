/*
 * Computes per-cell offsets so that columns get equal widths and equal gaps. Each cell's left and
 * right insets are shares of the spacing chosen by its column. With includeEdge, the outer edges
 * and the top of the first row also get the full spacing; without it, only inner gaps appear.
 */
package com.lanmetro.base.ui.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing (in pixels) between the cells of a grid of the given column count.
 */
public class QBU_GridSpaceItemDecorator extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public QBU_GridSpaceItemDecorator(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column is derived from the adapter position, which assumes one span per item;
        // staggered grids use the span index instead.
        int column = position % mSpanCount;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            int span = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (span >= 0) column = span;
        }
        if (mIncludeEdge) {
            // Example: 3 columns and spacing 12 give lefts 12, 8, 4 and rights 4, 8, 12. Every
            // inner gap is 12 (4 + 8), and every cell loses 16 px of width.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) outRect.top = mSpacing;
            outRect.bottom = mSpacing;
        } else {
            // The same grid without edges gives lefts 0, 4, 8 and rights 8, 4, 0. Gaps are still
            // 12, and each cell loses 8 px.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) outRect.top = mSpacing;
        }
    }
}
