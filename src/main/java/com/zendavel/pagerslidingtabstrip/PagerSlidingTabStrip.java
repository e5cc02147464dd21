/*
 * Keeps the blank, clickable tab views in a horizontal LinearLayout and paints the indicator along
 * the bottom edge of the strip. The pager's scroll callback is the only thing that moves the
 * indicator: it sets mCurrentTab and mOffset, scrolls the strip to keep the current tab in view,
 * and asks for a redraw. onDraw then places the indicator between the current tab and the next one
 * using mOffset. Each setter that changes the count or the sizing rebuilds every tab view through
 * notifyDataSetChanged.
 */
package com.zendavel.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator line under the current tab that
 * slides along as the pager scrolls. Tapping a tab shows its page. With setTabCount the row has that
 * many tabs and a pager with more pages (an endless loop) maps page p to tab p % count.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * A negative value means no fixed count, so getTabCount falls back to the pager adapter's page
     * count.
     */
    private int mTabCount = -1;
    private int mCurrentTab = 0;
    /**
     * Fraction from 0 to 1 of the way from the current tab toward the next one, as reported by the
     * pager.
     */
    private float mOffset = 0f;
    private boolean mShouldExpand = false;
    private final int mIndicatorHeight;
    private final int mTabWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the container stretch to the strip's width, so expanded tabs can
        // share the whole width.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and without this call no indicator would be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels: at density 2 the indicator is 6 px high
        // and each fixed tab is 96 px wide.
        mIndicatorHeight = (int) (3 * density);
        mTabWidth = (int) (48 * density);
        setMinimumHeight((int) (8 * density));
        mIndicatorPaint.setColor(Color.WHITE);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Tabs share the strip's width equally instead of taking their own width. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * A count of zero builds no tabs. A negative count restores the adapter-based count.
     */
    public void setTabCount(int count) {
        mTabCount = count;
        notifyDataSetChanged();
    }

    /**
     * The tab views are built from the count available now. A later change to the adapter does not
     * rebuild them unless setTabCount or setShouldExpand is called.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int count = getTabCount();
                if (count <= 0)
                    return;
                // Maps a looping page to its tab, e.g. with 5 tabs, page 12 goes to tab 2.
                mCurrentTab = position % count;
                // On the last tab there is no next tab to slide toward, so the indicator stays put
                // and jumps to tab 0 when the loop wraps.
                mOffset = mCurrentTab == count - 1 ? 0f : positionOffset;
                View tab = mTabsContainer.getChildAt(mCurrentTab);
                if (tab != null)
                    smoothScrollTo(tab.getLeft() + (int) (mOffset * tab.getWidth()), 0);
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    private int getTabCount() {
        if (mTabCount >= 0)
            return mTabCount;
        return mPager != null && mPager.getAdapter() != null ? mPager.getAdapter().getCount() : 0;
    }

    private void notifyDataSetChanged() {
        // Old tabs are removed first so repeated calls replace the row rather than append to it.
        mTabsContainer.removeAllViews();
        int count = getTabCount();
        for (int i = 0; i < count; i++) {
            final int tab = i;
            View view = new View(getContext());
            view.setFocusable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager == null)
                        return;
                    int current = mPager.getCurrentItem();
                    // Moves within the current block of tabCount pages: current page 12 with 5
                    // tabs and a tap on tab 4 gives 12 - 2 + 4 = 14.
                    mPager.setCurrentItem(current - current % getTabCount() + tab);
                }
            });
            // Expanded tabs get width 0 and weight 1, so they split the container equally.
            // Otherwise each tab is the fixed 48 dp wide.
            mTabsContainer.addView(view, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT));
        }
        // Keeps the highlighted tab in step with the pager's page after a rebuild, using the same
        // modulo mapping as the scroll callback.
        if (mPager != null && count > 0)
            mCurrentTab = mPager.getCurrentItem() % count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // No child exists when there are no tabs or when the index is out of range, and then
        // nothing is drawn.
        if (tab == null)
            return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentTab + 1);
        // Interpolates both edges toward the next tab, e.g. an offset of 0.25 from left 0 toward
        // 96 gives left 24.
        if (mOffset > 0f && next != null) {
            left += mOffset * (next.getLeft() - left);
            right += mOffset * (next.getRight() - right);
        }
        // The bar covers the bottom mIndicatorHeight pixels of the strip's full height.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
