/*
 * Draws a divider after each visible item of a RecyclerView. getItemOffsets reserves room after
 * each item, below it for VERTICAL and to its right otherwise. That room equals the drawable's
 * intrinsic size plus the margins, and onDraw paints the drawable into it. Both steps read the
 * margins from setDividerLayoutMargin, so a change takes effect at the next layout and draw. A
 * null drawable turns both steps off.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable between the items of a vertical or horizontal list.
 */
public class QBU_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mOrientation;
    private final Rect mMargin = new Rect();

    public QBU_DividerItemDecoration(Context context, int orientation, int drawableRes) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == RecyclerView.VERTICAL) {
                // Example: child bottom 100, bottomMargin 4, top margin 2 and drawable height 1
                // give bounds from y 106 to 107, inside the space reserved below the item.
                int top = child.getBottom() + lp.bottomMargin;
                top += mMargin.top;
                mDivider.setBounds(parent.getPaddingLeft() + mMargin.left, top,
                        parent.getWidth() - parent.getPaddingRight() - mMargin.right, top + mDivider.getIntrinsicHeight());
            } else {
                // Starts after the child's right edge, its right layout margin and the left
                // divider margin. It spans the parent's height minus padding and the top and
                // bottom margins.
                int left = child.getRight() + lp.rightMargin + mMargin.left;
                mDivider.setBounds(left, parent.getPaddingTop() + mMargin.top, left + mDivider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom() - mMargin.bottom);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        if (mOrientation == RecyclerView.VERTICAL) {
            // Every item gets this space, the last one included.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight() + mMargin.top + mMargin.bottom);
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth() + mMargin.left + mMargin.right, 0);
        }
    }

    /**
     * Space around the divider line, in pixels.
     */
    public void setDividerLayoutMargin(int left, int right, int top, int bottom) {
        // Rect.set takes left, top, right, bottom, which is why the arguments are reordered from
        // the parameter order.
        mMargin.set(left, top, right, bottom);
    }
}
