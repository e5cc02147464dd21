/*
 * Advances the pager on a repeating timer. startAutoScroll posts a runnable that moves one page
 * forward, wrapping to the first, and then reposts itself after the interval while auto scroll is
 * on. A touch marks the pager as held so each tick skips its move, and releasing restarts the
 * wait, so a full interval passes before the next move.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every interval while auto scroll is on; a touch holds
 * the scrolling until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
    private long mInterval = 1500;
    private boolean mAutoScroll = false;
    private boolean mHeld = false;

    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            // With fewer than two pages nothing moves; with 5 pages, page 4 goes to (4 + 1) % 5 =
            // 0.
            if (getAdapter() != null && getAdapter().getCount() > 1 && !mHeld) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Rescheduled even when the move was skipped, so holding only delays the paging and
            // never stops the timer.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next schedule call; a tick already posted keeps its old delay.
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScroll);
    }

    private void schedule() {
        // Removing first keeps at most one tick pending, however often schedule runs.
        removeCallbacks(mScroll);
        if (mAutoScroll) {
            postDelayed(mScroll, mInterval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Any action other than down or move, including up and cancel, ends the hold and restarts
        // the wait.
        mHeld = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!mHeld) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScroll);
        super.onDetachedFromWindow();
    }
}
