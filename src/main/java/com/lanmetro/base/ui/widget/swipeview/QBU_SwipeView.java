package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose content (the last child) slides aside to uncover the action views behind it (the
 * other children): to the right for SWIPE_LEFT, to the left for SWIPE_RIGHT.
 */
public class QBU_SwipeView extends FrameLayout {
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    private static final long ANIMATION_DURATION = 200;
    private boolean mOpened = false;

    public QBU_SwipeView(Context context) {
        super(context);
    }

    public QBU_SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** Width of the action views behind the content. */
    private int getActionWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) width = Math.max(width, getChildAt(i).getWidth());
        return width;
    }

    public boolean isSwipeViewOpened() {
        return mOpened;
    }

    public void smoothOpenSwipeView(int direction) {
        View content = getContentView();
        if (content == null) return;
        mOpened = true;
        int distance = getActionWidth();
        content.animate().translationX(direction == SWIPE_LEFT ? distance : -distance).setDuration(ANIMATION_DURATION).start();
    }

    public void smoothCloseSwipeView() {
        View content = getContentView();
        if (content == null) return;
        mOpened = false;
        content.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
    }
}
