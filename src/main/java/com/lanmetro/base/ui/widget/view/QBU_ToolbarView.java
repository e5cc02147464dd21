/*
 * A Toolbar that passes its new bounds to a single listener after the normal layout pass, only
 * when its frame changed. Calling setOnLayoutChangedListener again replaces the listener, and null
 * removes it.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar that tells a listener when its layout changes.
 */
public class QBU_ToolbarView extends Toolbar {

    public interface OnLayoutChangedListener {
        void onLayoutChanged(int left, int top, int right, int bottom);
    }

    private OnLayoutChangedListener mOnLayoutChangedListener = null;

    public QBU_ToolbarView(Context context) {
        super(context);
    }

    public QBU_ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The call comes after super.onLayout, so the toolbar's children are already placed when
        // the listener runs. Passes with unchanged bounds are skipped, and the coordinates are
        // relative to the parent.
        if (changed && mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged(l, t, r, b);
        }
    }
}
