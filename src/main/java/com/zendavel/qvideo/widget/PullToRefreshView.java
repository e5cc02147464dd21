/*
 * Watches touches on their way to the wrapped list or grid without taking them. It records where a
 * gesture started and, on release, compares the vertical travel with a threshold and checks the
 * list's scroll position to fire one header or footer refresh. A single refreshing flag blocks
 * both kinds until the matching complete call clears it. Only the first AbsListView child is
 * checked, and the header text view is child 0 from construction.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list or grid: pulling it down past its top asks the header listener to refresh, pulling
 * it up past its end asks the footer listener for more (when the footer is on). The header shows
 * the time of the last refresh.
 */
public class PullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;
    private boolean mFooterEnabled = false;
    /**
     * Shared by header and footer refreshes; it stays true until a complete call, and until then
     * no pull fires.
     */
    private boolean mRefreshing = false;
    private final TextView mHeader;
    private final int mThreshold;
    private float mDownY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Eight touch slops: a slop of 8 px means the finger must travel more than 64 px before
        // the release counts.
        mThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        // Index 0 keeps the header above children that inflation adds after the constructor.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    public void setFooterView(boolean enabled) {
        mFooterEnabled = enabled;
    }

    /**
     * The new text stays in the header and is seen the next time a header refresh shows it.
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        mHeader.setText(lastUpdated);
        onHeaderRefreshComplete();
    }

    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        // The header is visible only while a header refresh is running.
        mHeader.setVisibility(GONE);
    }

    /** Asks the footer listener for more now, as a pull up at the end would. */
    public void footerRefreshing() {
        if (!mRefreshing && mFooterListener != null) {
            mRefreshing = true;
            mFooterListener.onFooterRefresh(this);
        }
    }

    public void onFooterRefreshComplete() {
        mRefreshing = false;
    }

    private AbsListView content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return (AbsListView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the normal dispatch, so the list still receives every event and scrolls as
        // usual.
        handlePull(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so the children keep the whole gesture.
        return false;
    }

    private void handlePull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing) {
            AbsListView list = content();
            float dy = ev.getY() - mDownY;
            // Downward travel is positive: pressing at y=100 and releasing at y=200 gives dy=100,
            // which passes a 64 px threshold when the list is at its top.
            if (list != null && dy > mThreshold && atTop(list) && mHeaderListener != null) {
                mRefreshing = true;
                mHeader.setVisibility(VISIBLE);
                mHeaderListener.onHeaderRefresh(this);
            } else if (list != null && -dy > mThreshold && atEnd(list) && mFooterEnabled && mFooterListener != null) {
                mRefreshing = true;
                mFooterListener.onFooterRefresh(this);
            }
        }
    }

    private static boolean atTop(AbsListView list) {
        View first = list.getChildAt(0);
        // At the top when the first item is shown and not scrolled above the top padding; with no
        // child views, the first-position check alone decides.
        return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
    }

    private static boolean atEnd(AbsListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        // At the end when the last item is visible and its bottom sits within the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
