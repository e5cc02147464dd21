/*
 * Shows a flat list of item wrappers in a RecyclerView, either as a vertical staggered grid or as
 * a one-column list, and turns touches into listener callbacks. Callers add wrappers, which are
 * stamped with their position as order, and the inner adapter binds them, using the current
 * display mode as the view type to pick a registered layout and holder class. Mode, column count,
 * data list and the pending long-click order are shared state read on every bind. prepare() must
 * run before items or view types are added, because those calls silently do nothing while the list
 * or map is still null; adding does not notify the adapter itself.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;
import com.lanmetro.base.ui.widget.view.QBU_GridSpaceItemDecorator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

public class QBU_GridListView extends QBU_RecycleView {
    protected static final int VIEW_TYPE_GRID = 0;
    protected static final int VIEW_TYPE_LIST = 1;
    protected static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;
    public static final int VIEW_MODE_COUNT = 2;
    private static final int VIEW_MODE_LIST_COLUMN_COUNT = 1;
    public static String TAG = "QBU_GirdView";
    protected final static QBU_HolderLayoutPair defaultList = new QBU_HolderLayoutPair(QBU_GraphViewHolder.class, R.layout.qbu_base_grid_file_item);
    protected final static QBU_HolderLayoutPair defaultGrid = new QBU_HolderLayoutPair(QBU_GraphViewHolder.class, R.layout.qbu_base_grid_media_item);
    /**
     * Kept while in list mode so that switching back to grid restores this span count.
     */
    protected int mGridColumnCount = 2;
    protected int currentViewMode = VIEW_MODE_GRID;
    protected final int GENERAL_GRID_LIST_VIEW_TYPE = VIEW_TYPE_GRID;
    protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    protected boolean enableTitleEllipsizeMarqee = false;
    /**
     * Order of the item last long-pressed, or -1 when none; it is consumed and reset by the next
     * bind of that item.
     */
    protected int longClickID = -1;
    protected QBU_BaseRecycleViewAdapter mGridListAdapter = null;
    protected StaggeredGridLayoutManager mLayoutManager = null;
    protected ItemDecoration VerticalItemDecoration = null;
    protected ItemDecoration GridItemDecoration = null;
    protected boolean isShowGridItemDecoration = true;
    protected HashMap<Integer, QBU_HolderLayoutPair> mViewTypeMap = null;
    private ArrayList<QBU_ItemInfoWrapper> mViewDataList = null;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }

    public QBU_GridListView(Context context) {
        super(context);
    }

    public QBU_GridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_GridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void prepare() {
        super.prepare();
        // Only an exact instance builds its own state; a subclass is expected to create its
        // adapter, list, map and layout manager itself. setAdapter runs before changeDisPlayMode
        // so that setColumnCountInternal can refresh an adapter that already exists.
        if (this.getClass().equals(QBU_GridListView.class)) {
            mViewTypeMap = new HashMap<Integer, QBU_HolderLayoutPair>();
            mViewDataList = new ArrayList<QBU_ItemInfoWrapper>();
            mGridListAdapter = new GridListAdapter();
            mLayoutManager = new StaggeredGridLayoutManager(mGridColumnCount, StaggeredGridLayoutManager.VERTICAL);
            GridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
            VerticalItemDecoration = new QBU_DividerItemDecoration(getContext(), RecyclerView.VERTICAL, R.drawable.qbu_line_divider);
            setAdapter(mGridListAdapter);
            changeDisPlayMode(currentViewMode);
            getNestedScrollParent();
        }
    }

    /**
     * Overridable hook that supplies the grid spacing decoration; it is rebuilt whenever the
     * column count changes.
     */
    protected ItemDecoration createGridItemDecoratorByColumns(int columnCount) {
        return new QBU_GridSpaceItemDecorator(columnCount, 8, false);
    }

    @Override
    public void enableTouchDrag(boolean enable) {
        super.enableTouchDrag(enable);
        // The helper is created once, lazily, on first enable and is kept if drag is later
        // disabled.
        if (enable && mSelectHelper == null) {
            mSelectHelper = new SelectUpdateHelper();
        }
    }

    /**
     * set the number of grid view columns.
     *
     * @param columnCount
     */
    public void setColumnCount(int columnCount) {
        // Zero, negative or unchanged counts are ignored. In list mode only the count and the
        // decoration object are replaced, and the new span is applied when grid mode is chosen
        // again.
        if (columnCount <= 0 || columnCount == mGridColumnCount) {
            return;
        } else {
            mGridColumnCount = columnCount;
            // The old decoration must be removed before the field is overwritten, otherwise it
            // could no longer be removed and spacing would be drawn twice.
            if (currentViewMode == VIEW_MODE_GRID)
                removeItemDecoration(GridItemDecoration);
            GridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
            if (currentViewMode == VIEW_MODE_GRID) {
                if (isShowGridItemDecoration) {
                    addItemDecoration(GridItemDecoration);
                }
            }
            if (currentViewMode == VIEW_MODE_GRID) {
                setColumnCountInternal(columnCount);
            }
        }

    }

    protected void setColumnCountInternal(int columnCount) {
        if (mLayoutManager == null) {
            mLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        } else {
            // Scrolls first, while the old span layout is still in place, so that the top row
            // begins at a column boundary after the span changes.
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(columnCount);
        }
        // Set on every call, including after the manager is first created here.
        setLayoutManager(mLayoutManager);
        if (mGridListAdapter != null) {
            mGridListAdapter.notifyDataSetChanged();
        }
    }

    protected void adjustFirstVisibleItemPositionBaseOnSpanCount() {
        if (mGridListAdapter.getItemCount() > 0) {
            int startPos = -1;
            try {
                // Reads only the first span's first visible position; the NullPointerException is
                // caught and leaves startPos at -1, which skips the adjustment.
                startPos = mLayoutManager.findFirstVisibleItemPositions(null)[0];
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Worked example: with 3 columns and item 7 first visible, 7 % 3 = 1, so the view
            // scrolls to 6, the start of that row.
            if (startPos != -1 && startPos % mGridColumnCount != 0) {
                int startPosBaseColumnCount = startPos - startPos % mGridColumnCount;
                mLayoutManager.scrollToPosition(startPosBaseColumnCount);
            }
        }
    }

    @Override
    protected int getLastVisibleItemPosition() {
        // specifyPos belongs to the parent view; while it is negative no position is reported at
        // all.
        if (specifyPos < 0) {
            return RecyclerView.NO_POSITION;
        }

        int endPos = RecyclerView.NO_POSITION;
        if (mLayoutManager != null && mGridListAdapter != null && mGridListAdapter.getItemCount() > 0) {
            int[] lastVisibleItemPositions = mLayoutManager.findLastVisibleItemPositions(null);
            if (lastVisibleItemPositions != null && lastVisibleItemPositions.length > 0) {
                // Only the first span's last visible item is used, not the largest across spans.
                endPos = lastVisibleItemPositions[0];
            }
        }
        return endPos;
    }

    @Override
    protected Object getAttachData(int pos) {
        if (mViewDataList == null || mViewDataList.size() == 0) return null;
        // A negative pos reaches get(), throws, and is caught, so it also yields null.
        if (pos < mViewDataList.size()) {
            try {
                return mViewDataList.get(pos).getAttached();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList() {
        if (mLayoutManager != null && mGridListAdapter != null && mGridListAdapter.getItemCount() > 0) {
            int[] lastPositions = mLayoutManager.findLastCompletelyVisibleItemPositions(null);
            // Staggered layouts report one last position per span, with -1 for a span that has
            // none.
            if (lastPositions != null) {
                boolean hasVisibleItem = false;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (lastPositions[i] != -1) {
                        hasVisibleItem = true;
                        break;
                    }
                }
                // no completely visible item, fall back to the partly visible ones
                if (!hasVisibleItem) {
                    lastPositions = mLayoutManager.findLastVisibleItemPositions(null);
                }
                // Takes the largest position across spans. Because endPos starts at 0, a result of
                // all -1 ends as 0. Example: 10 items with spans reporting [8, 9] give 9, which
                // equals 10 - 1, so the end is reached.
                int endPos = 0;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (endPos < lastPositions[i]) {
                        endPos = lastPositions[i];
                    }
                }
                if (endPos != RecyclerView.NO_POSITION && endPos == mGridListAdapter.getItemCount() - 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Set the grid list view mode, default is GIRD.
     *
     * @param mode specifies view mode (GRID MODE or LIST MODE).
     */
    public void setDisPlayMode(@ViewMode int mode) {
        // A repeated mode returns early, so decorations are not removed and re-added. Any other
        // value is stored and later returned as the item view type.
        if (currentViewMode == mode) {
            return;
        } else {
            currentViewMode = mode;
        }
        changeDisPlayMode(mode);
    }

    protected void changeDisPlayMode(int mode) {
        switch (mode) {
            case VIEW_MODE_GRID:
                // Each branch removes the other mode's decoration before adding its own, so at
                // most one of the two is attached after a switch.
                removeItemDecoration(VerticalItemDecoration);
                if (isShowGridItemDecoration) {
                    addItemDecoration(GridItemDecoration);
                }
                setColumnCountInternal(mGridColumnCount);
                break;
            case VIEW_MODE_LIST:
                removeItemDecoration(GridItemDecoration);
                addItemDecoration(VerticalItemDecoration);
                // List mode is a one-span staggered grid rather than a different layout manager.
                setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                break;
            default:
                //unknown mode, can not change
                break;
        }
    }

    /**
     * @param showSpace false to hide grid space
     */
    public void showGridSpace(boolean showSpace) {
        isShowGridItemDecoration = showSpace;
        if (GridItemDecoration != null) {
            if (isShowGridItemDecoration && currentViewMode == VIEW_MODE_GRID) {
                // Removing before adding keeps the decoration from being attached twice when it is
                // already present.
                removeItemDecoration(GridItemDecoration);
                addItemDecoration(GridItemDecoration);
            } else {
                removeItemDecoration(GridItemDecoration);
            }
        }
    }


    @Override
    protected int getTotalInterfaceItemCount() {
        // Both counts are the data list size, since this view holds no header or footer items.
        if (mViewDataList != null) {
            return mViewDataList.size();
        } else {
            return 0;
        }
    }

    @Override
    protected int getTotalDataItemCount() {
        if (mViewDataList != null) {
            return mViewDataList.size();
        } else {
            return 0;
        }
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter() {
        return mGridListAdapter;
    }

    /**
     * set to enable or disable the marquee effects on the title text.
     * Default is disable.
     *
     * @param enable enable or disable the marquee effects
     */
    public void setTitleTextEllipsizeMarqueeEnable(boolean enable) {
        enableTitleEllipsizeMarqee = enable;
    }

    /**
     * register the custom view types.
     * if there are no fit you ui design, you could create your them
     *
     * @param viewType  the custom view type
     * @param layoutRes the xml layout resource id
     * @param holderCls the view holder class
     */
    public void registerCustomViewType(int viewType, int layoutRes, Class<?> holderCls) {
        //Only QBU_BaseViewHolder or QBU_BaseViewHolder IS child class can use to addViewType.
        if (QBU_BaseViewHolder.class.isAssignableFrom(holderCls) && mViewTypeMap != null) {
            QBU_HolderLayoutPair newViewType = new QBU_HolderLayoutPair(holderCls, layoutRes);
            mViewTypeMap.put(viewType, newViewType);
        } else {
            Log.i(TAG, "registerCustomViewType fail: Check if you use the wrong display type, view type, or your registered holder class doesn't inherit from QBU_BaseViewHolder");
        }
    }

    /**
     * add an single data item to list
     *
     * @param info the info wrapper
     */
    public void addItem(QBU_ItemInfoWrapper info) {
        // Order is the index the item will take, so with three items present the new one gets
        // order 3. Listeners later receive this order rather than the adapter position.
        if (mViewDataList != null && info != null) {
            info.order = mViewDataList.size();
            mViewDataList.add(info);
        }
    }

    /**
     * add an single data item to list
     *
     * @param title          title
     * @param attachedObject attach data
     */
    public void addItem(String title, Object attachedObject, QBU_DisplayConfig config) {
        if (config == null) {
            // The 0 passed here is not the final order; addItem(QBU_ItemInfoWrapper) overwrites
            // it.
            addItem(new QBU_ItemInfoWrapper(0, title, attachedObject));
        } else {
            addItem(new QBU_ItemInfoWrapper(0, title, attachedObject, config));
        }
    }
    
    public void addItem(String title, boolean isChecked, Object attachedObject, QBU_DisplayConfig config) {
        QBU_ItemInfoWrapper item = null;
        if (config == null) {
            item = new QBU_ItemInfoWrapper(0, title, attachedObject);
        } else {
            item = new QBU_ItemInfoWrapper(0, title, attachedObject, config);
        }
        // The requested check state is applied only in action mode; otherwise the wrapper keeps
        // its default.
        if (mGridListAdapter != null && mGridListAdapter.isActionMode())
            item.isChecked = isChecked;
        addItem(item);
    }

    /**
     * add multiple data items to list
     *
     * @param list data item
     */
    public void addItemList(ArrayList<QBU_ItemInfoWrapper> list) {
        // Mutates the caller's wrappers: with five items present, a list of two is stamped 5 and 6
        // before being appended.
        if (mViewDataList != null && list != null ) {
            int pos = mViewDataList.size();
            for(QBU_ItemInfoWrapper info : list){
                info.order = pos;
                ++pos;
            }
            mViewDataList.addAll(list);
        }
    }

    /**
     * clear the list, now the list is empty.
     */
    public void clearList() {
        if (mViewDataList != null) {
            // Orders of items added later start again at 0; no adapter refresh is made here.
            mViewDataList.clear();
        }
    }

    /**
     * Keeps the selected drag range [mFromPos, mToPos] in step with the range reported during drag
     * selection, inverting only the items that enter or leave the range.
     */
    private class SelectUpdateHelper extends DragSelectUpdateHelper {
        @Override
        public void onSelectChange(int start, int end) {
            // Both ends at -1 mark the first report of a drag; only the start item is checked,
            // though the whole reported range is rebound.
            if (mFromPos == -1 && mToPos == -1) {
                mFromPos = start;
                mToPos = end;
                changeSelectOnData(mFromPos, true);
                mGridListAdapter.notifyItemRangeChanged(mFromPos, mToPos - mFromPos + 1, new QBU_ItemChangePayload(1));
                return;
            }
            // When the start edge moves, the items between old and new start are inverted. From 5
            // to 3 inverts 3..4 into the selection; from 3 to 5 inverts 3..4 back out.
            if (mFromPos != start) {
                if (mFromPos > start) {
                    changeSelectOnData(start, mFromPos - 1);
                } else {
                    changeSelectOnData(mFromPos, start - 1);
                }
                mFromPos = start;
            }

            // Same for the end edge: with mToPos 8, a new end of 10 inverts 9..10 and a new end of
            // 6 inverts 7..8.
            if (mToPos != end) {
                if (mToPos > end) {
                    changeSelectOnData(end + 1, mToPos);
                } else {
                    changeSelectOnData(mToPos + 1, end);
                }
                mToPos = end;
            }
        }

        private void changeSelectOnData(int start, int end) {
            if (mViewDataList != null) {
                changeSelect(start, end);
            }
        }

        private void changeSelectOnData(int start, boolean select) {
            if (mViewDataList != null) {
                changeSelect(start, select);
            }
        }

        /**
         * The count passed is inclusive, so start 2 and end 4 rebind three items.
         */
        private void notifyItemRangeChange(int start, int end) {
            Log.i("SelectUpdateHelper", "notifyItemRangeChange:" + start + " " + end);
            mGridListAdapter.notifyItemRangeChanged(start, end - start + 1, new QBU_ItemChangePayload(1));
        }

        private void changeSelect(int start, int end) {
            // Inverts each item's current check state rather than setting a fixed value, which
            // lets the same call both add and remove items from the selection.
            for (int pos = start; pos <= end; ++pos) {
                QBU_ItemInfoWrapper info = mViewDataList.get(pos);
                notifySelect(info, pos, !info.isChecked);
            }
        }

        private void changeSelect(int start, boolean select) {
            notifySelect(mViewDataList.get(start), start, select);
        }

        private void notifySelect(QBU_ItemInfoWrapper info, int pos, boolean select) {
            // Items whose config disallows checking are left unchanged and not reported.
            if (info == null || !info.getConfig().canBeCheck) {
                return;
            }
            info.isChecked = select;
            // The payload lets the adapter redraw only the check state instead of rebinding the
            // whole item.
            mGridListAdapter.notifyItemChanged(pos, new QBU_ItemChangePayload(1));
            if (mItemSelectListener != null) {
                mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
            }
        }
    }

    private class GridListAdapter extends QBU_BaseRecycleViewAdapter implements OnClickListener, OnLongClickListener {

        @Override
        protected int getResIdByViewType(int viewType) {
            // An unregistered view type gives resource 0 and a null holder class.
            if (mViewTypeMap.get(viewType) != null) {
                return mViewTypeMap.get(viewType).getResId();
            }
            return 0;
        }

        @Override
        protected Class getHolderClassByViewType(int viewType) {
            if (mViewTypeMap.get(viewType) != null) {
                return mViewTypeMap.get(viewType).getHolderClass();
            }
            return null;
        }

        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {
            // Returns early only for a negative position, or when the position is out of range and
            // the list is null as well.
            if (position < 0 || (position >= getItemCount() && mViewDataList == null)) {
                return;
            }
            QBU_ItemInfoWrapper info = mViewDataList.get(position);
            // The holder is stored as the view's tag and the wrapper as the holder's tag; onClick,
            // onLongClick and the info listener read them back this way.
            holder.mTag = info;
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            if (holder.mInfoIcon != null) {
                holder.mInfoIcon.setOnClickListener(info.getConfig().hasInfoIcon ? mItemInfoClickListenerImpl : null);
                holder.mInfoIcon.setTag(holder);
                // The info icon is hidden during action mode and for items whose config has no
                // info icon.
                holder.mInfoIcon.setVisibility(isActionMode || !info.getConfig().hasInfoIcon ? View.GONE : View.VISIBLE);
            }
            if (holder.mCheckIcon != null) {
                holder.mCheckIcon.setVisibility(isActionMode && info.getConfig().canBeCheck ? View.VISIBLE : View.GONE);
                // The check image is updated only in action mode; outside it the icon is merely
                // hidden.
                if (isActionMode() == true) {
                    if (info.isChecked == true) {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                    } else {
                        holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                    }
                }
            }
            // Completes a long press: the next bind of the long-pressed item marks it checked,
            // reports it, and clears longClickID so this happens once.
            if( longClickID != -1 && longClickID == info.order && mItemSelectListener != null) {
                holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                info.isChecked = true;
                mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                longClickID = -1;
            }

            if (holder.mTittle != null) {
                holder.mTittle.setText(info.mTitle);
                // Selecting the title is what lets a marquee ellipsize run on an Android TextView.
                holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                if (currentViewMode == VIEW_MODE_LIST) {
                    holder.mTittle.setSingleLine(true);
                }else{
                    holder.mTittle.setSingleLine(false);
                    holder.mTittle.setMaxLines(1);
                }
            }
            if (holder instanceof QBU_GraphViewHolder) {
                // Image loading is delegated to a listener keyed by order, and only for holders
                // that have an image view.
                mImageLoadingListener.onImageLoadingRequest(info.order, ((QBU_GraphViewHolder) holder).mItemGraph, info.getAttached());
            }
            //notify binding data. you could use it get the extra data that had been attached to this view.
            holder.extraDataBind(info.getAttached());
        }

        @Override
        public int getItemViewType(int position) {
            // Every item shares one view type, the current display mode, so a mode switch changes
            // layout for all items together.
            return currentViewMode;
        }

        @Override
        public int getItemCount() {
            if (mViewDataList != null) {
                return mViewDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        protected void OnEnteringActionMode() {
        }

        @Override
        protected void OnLeaveActionMode() {
            // Only clears the flags; redrawing is left to the caller.
            if (mViewDataList != null) {
                for (QBU_ItemInfoWrapper item : mViewDataList) {
                    item.isChecked = false;
                }
            }
        }

        @Override
        public void selectAll(boolean isSelect) {
            if (mViewDataList != null) {
                for (QBU_ItemInfoWrapper item : mViewDataList) {
                    item.isChecked = isSelect;
                }
            }
            // A full rebind is needed because every item's check icon may change.
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) (v.getTag());
            QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper) (holder.mTag);
            // In action mode a tap toggles only checkable items and forces others to unchecked;
            // the icon is set directly, without a rebind.
            if (isActionMode) {
                if (info.getConfig().canBeCheck) {
                    info.isChecked = !info.isChecked;
                } else {
                    info.isChecked = false;
                }
                if (info.isChecked) {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_CHECKED);
                } else {
                    holder.mCheckIcon.setImageResource(DEFAULT_CHECKICON_UNCHECKED);
                }

                if (mItemSelectListener != null) {
                    mItemSelectListener.onItemSelect(info.order, info.isChecked, info.getAttached());
                }
            } else {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(info.order, info.getAttached());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long-click callback fires only outside action mode; the stored order is then
            // checked on the next bind.
            if (mItemLongClickListener != null && !isActionMode) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) (v.getTag());
                QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper) (holder.mTag);
                mItemLongClickListener.onItemLongClick(info.order, info.getAttached());
                longClickID = info.order;
            }
            if (mNestedScrollParent != null) {
                // Stops the scrolling parent from taking over the touch stream, so the drag
                // selection that follows keeps receiving moves.
                mNestedScrollParent.requestDisallowInterceptTouchEvent(true);
            }
            if (mItemTouchListener != null) {
                mItemTouchListener.enterDragSelect();
            }
            // Always consumes the event, so a long press is never also delivered as a click.
            return true;
        }
    }


    /**
     * A single shared instance serves every row and finds its row through the holder stored in the
     * icon's tag during binding.
     */
    private class ItemInfoClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View v) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) (v.getTag());
            QBU_ItemInfoWrapper info = (QBU_ItemInfoWrapper) (holder.mTag);
            if (mItemInfoClickListener != null) {
                mItemInfoClickListener.OnItemInfoClick(info.order, holder.mInfoIcon, info.getAttached());
            }
        }
    }
}
