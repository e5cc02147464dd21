/*
 * Wraps an adapter that supplies header ids and header views in HeadersAdapter, which turns the
 * flat item list into grid slots: each group takes one full row for its header, then its items,
 * padded with filler slots to a whole number of rows. translate maps any slot back to its group
 * and item position, and every adapter method, click and long click goes through it. Header and
 * filler cells are sized against the grid itself, so the header row looks like a single wide cell.
 * The scroll listener is installed once in the constructor and forwards scroll events to the
 * listeners set later.
 */
package com.zendavel.qvideo.fragment.timelineview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Grid whose items are grouped under headers that take a whole row. The adapter's items that share a
 * header id in a run form one group; each group starts with its header row and ends with its last
 * row filled up by empty cells. Item clicks report the adapter's own positions. Scrolling to the end
 * asks the next-page listener for more; the image-loader listener hears whether loading may go on
 * (not while flinging).
 */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    public interface OnHeaderLongClickListener {
        boolean onHeaderLongClick(AdapterView<?> parent, View view, long id);
    }

    public interface OnHeaderGetNextPageListener {
        void onHeaderNextPageClick();
    }

    public interface OnHeaderImageloaderListener {
        void onHeaderImageloader(boolean isLoader);
    }

    private int mNumColumns = 1;
    private HeadersAdapter mWrapper = null;
    private OnHeaderClickListener mOnHeaderClickListener = null;
    private OnHeaderLongClickListener mOnHeaderLongClickListener = null;
    private OnHeaderGetNextPageListener mOnHeaderGetNextPageListener = null;
    private OnHeaderImageloaderListener mOnHeaderImageloaderListener = null;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and touch scrolling pass true and flinging passes false, so image loading
                // pauses only during a fling.
                if (mOnHeaderImageloaderListener != null)
                    mOnHeaderImageloaderListener.onHeaderImageloader(scrollState != SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires on every scroll callback while the last slot is visible, so the
                // next-page listener can receive several calls in a row.
                if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mOnHeaderGetNextPageListener != null)
                    mOnHeaderGetNextPageListener.onHeaderNextPageClick();
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener) {
        mOnHeaderLongClickListener = listener;
    }

    public void setOnHeaderGetNextPageListener(OnHeaderGetNextPageListener listener) {
        mOnHeaderGetNextPageListener = listener;
    }

    public void setOnHeaderImageloaderListener(OnHeaderImageloaderListener listener) {
        mOnHeaderImageloaderListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // AUTO_FIT (-1) or 0 counts as one column for the slot arithmetic, and regrouping then
        // lays the slots out for the new column count.
        mNumColumns = Math.max(1, numColumns);
        if (mWrapper != null) mWrapper.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter is shown unwrapped; mWrapper stays null and the click listeners pass
        // positions through unchanged.
        mWrapper = adapter instanceof StickyGridHeadersSimpleAdapter ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(mWrapper != null ? mWrapper : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWrapper == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                // Item slots report the delegate position, header slots go to the header listener
                // with the group index as id, and filler slots do nothing.
                int[] slot = mWrapper.translate(position);
                if (slot[1] >= 0) listener.onItemClick(parent, view, slot[1], id);
                else if (slot[1] == HeadersAdapter.HEADER && mOnHeaderClickListener != null)
                    mOnHeaderClickListener.onHeaderClick(parent, view, slot[0]);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWrapper == null) return listener.onItemLongClick(parent, view, position, id);
                int[] slot = mWrapper.translate(position);
                if (slot[1] >= 0) return listener.onItemLongClick(parent, view, slot[1], id);
                // Long clicks on fillers, or on headers without a header listener, return false so
                // the event is not consumed.
                return slot[1] == HeadersAdapter.HEADER && mOnHeaderLongClickListener != null
                        && mOnHeaderLongClickListener.onHeaderLongClick(parent, view, slot[0]);
            }
        });
    }

    /** Lays the delegate's items out in header groups, one grid cell per slot. */
    private class HeadersAdapter extends BaseAdapter {
        /**
         * Both markers are negative, so a translated value >= 0 is always a delegate item
         * position.
         */
        static final int HEADER = -1, FILLER = -2;
        private final StickyGridHeadersSimpleAdapter mDelegate;
        private final ArrayList<Integer> mGroupCounts = new ArrayList<Integer>();
        /**
         * The view returned by the previous getView call; a filler uses it as its left neighbour
         * to copy that cell's height.
         */
        private View mLastView = null;

        HeadersAdapter(StickyGridHeadersSimpleAdapter delegate) {
            mDelegate = delegate;
            // Delegate changes go through the overridden notifyDataSetChanged, so groups are
            // recounted before the grid asks for the new count.
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            group();
        }

        @Override
        public void notifyDataSetChanged() {
            // Regrouping has to happen before super, because the grid re-reads getCount and
            // translates positions as soon as it is notified.
            group();
            super.notifyDataSetChanged();
        }

        /** Counts the runs of items that share a header id. */
        private void group() {
            mGroupCounts.clear();
            for (int i = 0; i < mDelegate.getCount(); i++) {
                // Only adjacent items are compared, so header ids A, A, B, A give counts [2, 1,
                // 1]; a repeated id further down starts a new group.
                if (i == 0 || mDelegate.getHeaderId(i) != mDelegate.getHeaderId(i - 1)) mGroupCounts.add(0);
                mGroupCounts.set(mGroupCounts.size() - 1, mGroupCounts.get(mGroupCounts.size() - 1) + 1);
            }
        }

        private int rowsOf(int count) {
            // Rounds count up to whole rows, in slots: 4 items with 3 columns take (4 + 2) / 3 * 3
            // = 6 slots.
            return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        /** {header index, item position or HEADER or FILLER} of a grid slot. */
        int[] translate(int slot) {
            // Walks the groups from the start on every call. With 3 columns and counts [4, 2],
            // slot 12 skips the header (3) and items (6) of group 0, leaving 3, then skips the
            // header of group 1, leaving 0, which gives {1, 4}.
            int first = 0;
            for (int h = 0; h < mGroupCounts.size(); h++) {
                int count = mGroupCounts.get(h);
                // The first slot of a header row is the header itself; the other columns of that
                // row are fillers.
                if (slot < mNumColumns) return new int[]{h, slot == 0 ? HEADER : FILLER};
                slot -= mNumColumns;
                if (slot < rowsOf(count)) return new int[]{h, slot < count ? first + slot : FILLER};
                slot -= rowsOf(count);
                first += count;
            }
            // Slots past the end map to no group and are treated as fillers.
            return new int[]{-1, FILLER};
        }

        @Override
        public int getCount() {
            int count = 0;
            for (int c : mGroupCounts) count += mNumColumns + rowsOf(c);
            return count;
        }

        @Override
        public Object getItem(int position) {
            int[] slot = translate(position);
            return slot[1] >= 0 ? mDelegate.getItem(slot[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] slot = translate(position);
            // Header and filler slots use their group index as id.
            return slot[1] >= 0 ? mDelegate.getItemId(slot[1]) : slot[0];
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid consult isEnabled, which leaves fillers unclickable
            // and unfocusable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] slot = translate(position);
            return slot[1] == HEADER || (slot[1] >= 0 && mDelegate.isEnabled(slot[1]));
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for header cells and one for fillers, numbered after the delegate's
            // own types, so their recycled views are never handed to the delegate.
            return mDelegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] slot = translate(position);
            if (slot[1] >= 0) return mDelegate.getItemViewType(slot[1]);
            return mDelegate.getViewTypeCount() + (slot[1] == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] slot = translate(position);
            View view;
            if (slot[1] >= 0) {
                view = mDelegate.getView(slot[1], convertView, parent);
            } else if (slot[1] == HEADER) {
                // A recycled HeaderCell gives its current child to the delegate for reuse, and the
                // child is swapped only when the delegate returns a different view.
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                View header = mDelegate.getHeaderView(slot[0], cell.getChildCount() > 0 ? cell.getChildAt(0) : null, cell);
                if (cell.getChildCount() == 0 || cell.getChildAt(0) != header) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                view = cell;
            } else {
                FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(getContext());
                filler.mLeft = mLastView;
                view = filler;
            }
            mLastView = view;
            return view;
        }
    }

    /** Header cell: as wide as the grid, over the empty cells of its row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            // The grid's inner width; before the first layout it is 0, so the size offered by the
            // measure spec wins.
            int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            // Measuring EXACTLY at the full width lets the header cell draw across the filler
            // cells to its right in the header row.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Empty cell, as tall as the cell left of it so the row keeps its height. */
    private class FillerCell extends View {
        View mLeft = null;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A filler with no other view as its left neighbour gets zero height; otherwise it
            // copies that view's measured height so a partly filled row keeps the height of its
            // items.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mLeft == null || mLeft == this ? 0 : mLeft.getMeasuredHeight());
        }
    }
}
