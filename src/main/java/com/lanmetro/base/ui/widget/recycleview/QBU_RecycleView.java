/*
 * Abstract RecyclerView base that turns scroll events into one-shot callbacks, one for reaching
 * the end of the data and one for reaching a set number of items before the end. It also wires an
 * optional fast scroller whose popup text comes from a listener, and routes drag-to-select touches
 * into a selection helper. Subclasses supply the adapter, the data for each position and the
 * position checks. Either prepare() or setFastScrollMode() must be called to register the internal
 * scroll listener, which drives both callbacks. The two "fired" flags are shared between that
 * listener and notifyDataSetChanged, which clears them so the callbacks can fire again after new
 * data arrives.
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSBuilder;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSPopupTextProvider;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSScrollingViewOnApplyWindowInsetsListener;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FastScroller;
import com.lanmetro.base.ui.widget.listener.QBU_DragSelectTouchListener;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;

abstract public class QBU_RecycleView extends RecyclerView implements QBU_FSPopupTextProvider
{
    public static final String TAG = "QBU_RecycleView";

    // Logging is disabled.
    private void log(String message)
    {
    }

    public interface OnImageLoadingListener
    {
        void onImageLoadingRequest(int idx, ImageView imageView, Object tag);
    }

    protected OnImageLoadingListener mImageLoadingListener = null;

    public interface OnItemClickListener
    {
        void onItemClick(int idx, Object tag);
    }

    protected OnItemClickListener mItemClickListener = null;

    public interface OnItemLongClickListener
    {
        void onItemLongClick(int idx, Object tag);
    }

    protected OnItemLongClickListener mItemLongClickListener = null;

    public interface OnItemSelectListener
    {
        void onItemSelect(int idx, boolean selected, Object tag);
    }

    protected OnItemSelectListener mItemSelectListener = null;

    public interface OnItemInfoClickListener
    {
        void OnItemInfoClick(int idx, View view, Object tag);
    }

    protected OnItemInfoClickListener mItemInfoClickListener = null;

    public interface OnDataEndReachedListener
    {
        void OnDataEndReached(int totalDataSize);
    }

    protected OnDataEndReachedListener mDataReachEndListener = null;
    /**
     * Set when the end callback fires and cleared only by notifyDataSetChanged, so the callback
     * runs once per data load instead of on every scroll frame.
     */
    protected boolean isDataReachedEndEventFired = false;

    static protected int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    static protected int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;

    protected InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();
    /**
     * Written by onScrollStateChanged and read by onScrolled to choose which end-of-data check
     * applies.
     */
    protected volatile int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    protected NestedScrollView mNestedScrollParent=null;

    protected boolean enableFastScrollMode=false;
    private QBU_FastScroller qbuFastScroller;
    /**
     * Number of items counted back from the adapter's end at which the special-position callback
     * fires; negative values disable the check, though the setter never stores one.
     */
    protected int specifyPos = 250;


    abstract protected
    QBU_BaseRecycleViewAdapter getInternalAdapter();

    /**
     * Its return value is handed to the popup-text listener together with the position.
     */
    abstract protected
    Object getAttachData(int position);

    /**
     * Gates every end-of-data callback; returning true while the list is at its end lets the
     * callback fire.
     */
    abstract protected
    boolean checkLastVisibleItemPositionAtEndOfList();

    abstract protected
    int getTotalDataItemCount();

    abstract protected
    int getTotalInterfaceItemCount();

    /**
     * Expected to return RecyclerView.NO_POSITION or an adapter index; values of 0 or below make
     * isSpecifyPosInLastPage return false.
     */
    abstract protected
    int getLastVisibleItemPosition();

    public QBU_RecycleView(Context context) {
        super(context);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // While fast scroll is on, a padding change installs a new window-insets listener bound to
        // the current fast scroller; failures are printed and ignored.
        super.setPadding(left, top, right, bottom);
        if(enableFastScrollMode){
            try {
                setOnApplyWindowInsetsListener(new QBU_FSScrollingViewOnApplyWindowInsetsListener(this,qbuFastScroller));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Without this call or setFastScrollMode, no scroll listener is registered and neither data
     * callback ever fires.
     */
    public void prepare() {
        addOnScrollListener(mOnScrollListener);
    }
    @Override
    public String getPopupText(int position) {
        // Stays null when no popup listener is set; otherwise the listener receives the position
        // and the subclass's attached data.
        String popupText=null;
        if(mFastScrollPopupTextListener!=null){
            popupText = mFastScrollPopupTextListener.OnPopupText(position, getAttachData(position));
        }
        return popupText;
    }

    public static final int FS_POPUPTEXT_ONECHAR=0;
    public static final int FS_POPUPTEXT_FULLNAME=1;

    private int scrollPopTextMode = FS_POPUPTEXT_ONECHAR;

    /**
     * Example: adapter count 1000 and specifyPos 250 give a threshold of 750, so a last visible
     * position of 760 returns true and 700 returns false. If the adapter holds fewer items than
     * specifyPos, the threshold is negative and any positive position passes.
     */
    private boolean isSpecifyPosInLastPage() {
        if(specifyPos < 0)
            return false;
        int lastVisibleItemPosition = getLastVisibleItemPosition();
        if(lastVisibleItemPosition>0) {
            int specifyItemIndex = (getInternalAdapter().getItemCount() - specifyPos);
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= specifyItemIndex) {
                return true;
            }
        }
        return false;
    }

    public void setScrollPopTextMode(int scrollPopTextMode) {
        this.scrollPopTextMode = scrollPopTextMode;
    }
    public void setSpecifyPos(int specifyPos) {
        // Negative values are ignored and the previous value is kept.
        if(specifyPos < 0) return;
        this.specifyPos = specifyPos;
    }

    public void setFastScrollMode(boolean enabled,int styleId) {
        setFastScrollMode(enabled, styleId, null);
    }
    /**
     * A negative styleId falls back to style 0. Both branches register the scroll listener. If
     * building the scroller throws, the exception is printed and the previous scroller reference
     * is kept.
     */
    public void setFastScrollMode(boolean enabled, int styleId, Rect padding) {
        this.enableFastScrollMode=enabled;
        int uiStyle = 0;
        if (styleId < 0) {
            uiStyle = 0;
        } else {
            uiStyle = styleId;
        }
        try {
            if(enabled){
                addOnScrollListener(mOnScrollListener);
                try {
                    // The scroller takes this view as its popup text provider, so getPopupText
                    // feeds its popup.
                    qbuFastScroller = new QBU_FSBuilder(this)
                            .setPopupTextProvider(this)
                            .setUIStyle(uiStyle)
                            .setPadding(padding)
                            .build();

                    setOnApplyWindowInsetsListener(new QBU_FSScrollingViewOnApplyWindowInsetsListener(this,qbuFastScroller));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                addOnScrollListener(mOnScrollListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected QBU_DragSelectTouchListener mItemTouchListener = null;

    /**
     * The listener is created once with the auto-scroll region ratio. It is added through the
     * overridden addOnItemTouchListener, which also records it for the scroll listener. Disabling
     * removes it and drops this reference, so re-enabling builds a new one.
     */
    public void enableTouchDrag(boolean enable) {
        if (enable) {
            if (mItemTouchListener == null) {
                mItemTouchListener = new DragSelectListenerImp(mAutoScrollRegionPercentage);
            }
            addOnItemTouchListener(mItemTouchListener);
        } else {
            if (mItemTouchListener != null) {
                removeOnItemTouchListener(mItemTouchListener);
                mItemTouchListener = null;
            }
        }
    }


    /**
     * Forwards drag selection to mSelectHelper, which a subclass must assign before a drag starts
     * because these callbacks dereference it.
     */
    private class DragSelectListenerImp extends QBU_DragSelectTouchListener {
        public DragSelectListenerImp(float scrollRegionDisplayRatio) {
            super(scrollRegionDisplayRatio);
        }

        @Override
        public void onSelectRangeChange(int start, int end) {
            Log.i(TAG, "onSelectRangeChange :" + start + " " + end);
            mSelectHelper.onSelectChange(start, end);
        }

        @Override
        public void onEnterDragSelect() {
            mSelectHelper.reset();
            // Keeps ancestors from intercepting touches while a drag selection is in progress;
            // onLeaveDragSelect releases this.
            requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onLeaveDragSelect() {
            requestDisallowInterceptTouchEvent(false);
        }
    }


    public void setActionMode(boolean isActionMode) {
        // Forwards the mode only when it differs from the adapter's current state.
        if (getInternalAdapter() != null && getInternalAdapter().isActionMode() != isActionMode) {
            getInternalAdapter().setActionMode(isActionMode);
        }
    }

    public void selectAll(boolean selected) {
        // Has no effect outside action mode.
        if (getInternalAdapter() != null && getInternalAdapter().isActionMode()) {
            getInternalAdapter().selectAll(selected);
            if (getInternalAdapter() != null) {
                getInternalAdapter().notifyDataSetChanged();
            }
        }
    }

    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    public void notifyDataSetChanged(boolean isScrollToTop) {
        if (getInternalAdapter() != null) {
            // Jumping to position 0 happens before the refresh, so the new data is laid out from
            // the top.
            if (isScrollToTop && getLayoutManager() != null)
                getLayoutManager().scrollToPosition(0);
            getInternalAdapter().notifyDataSetChanged();
        }
        // Both flags are cleared even when there is no adapter, so the next end or
        // special-position reach fires again.
        isDataReachedEndEventFired = false;
        isDataSpecialPosReachedEventFired = false;
    }

    public void notifyItemChanged(int position) {
        if (getInternalAdapter() != null) {
            getInternalAdapter().notifyItemChanged(position);
        }
    }


    public interface OnFastScrollPopupTextListener {
        String OnPopupText(int position, Object attachData);
    }

    private QBU_RecycleView.OnFastScrollPopupTextListener mFastScrollPopupTextListener = null;

    public void setOnFastScrollPopupTextListener(OnFastScrollPopupTextListener l) {
        mFastScrollPopupTextListener = l;
    }
    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        mItemLongClickListener = l;
    }
    public void setOnItemSelectListener(OnItemSelectListener l) {
        mItemSelectListener = l;
    }
    public void setOnItemInfoClickListener(OnItemInfoClickListener l) {
        mItemInfoClickListener = l;
    }
    public void setOnDataEndReachedListener(OnDataEndReachedListener l) {
        mDataReachEndListener = l;
    }

    private boolean isDataSpecialPosReachedEventFired = false;

    public interface OnDataSpecialPosReachedListener {
        void OnDataSpecialPosReached(int totalDataSize);
    }
    private OnDataSpecialPosReachedListener mDataSpecialPosReachedListener = null;
    public void setOnDataSpecialPosReachedListener(OnDataSpecialPosReachedListener l) {
        mDataSpecialPosReachedListener = l;
    }
    public void setOnImageLoadingListener(OnImageLoadingListener l) {
        mImageLoadingListener = l;
    }

    /**
     * Runs the end-of-data check in three cases: when scrolling comes to rest, on each scroll step
     * while dragging or settling, and during drag-select auto-scroll while the state reads idle.
     */
    private class InternalScrollListenerImpl extends OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            log("onScrollStateChanged newState :" + newState);
            mScrollState = newState;

            // Covers flings that stop exactly at the end, where no further onScrolled step may
            // follow.
            if (mScrollState == SCROLL_STATE_IDLE && !isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                isDataReachedEndEventFired = true;
                mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mScrollState == SCROLL_STATE_DRAGGING || mScrollState == SCROLL_STATE_SETTLING) {
                if (!isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                    // The flag is set before the listener is called, so later frames skip the
                    // check until the data is refreshed.
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                }
            }

            // maybe AutoScroll is out of user'eye sight ,mScrollState is set to idle  , so needs to check the touch selection if reached the DataEnd too
            if (mScrollState == SCROLL_STATE_IDLE &&dy>0/*only appended to list */ && mDragSelectTouchListenerImp != null && (mDragSelectTouchListenerImp.getAutoScrollState() == 2 || mDragSelectTouchListenerImp.getAutoScrollState() == 3) && !isDataReachedEndEventFired && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                // Only forward scrolls (dy > 0) are considered, and only when a drag-select
                // listener has been recorded through addOnItemTouchListener.
                isDataReachedEndEventFired = true;
                mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
            }


            // The special-position check runs on every scroll step, whatever the scroll state, but
            // only while fast scroll mode is enabled.
            if(enableFastScrollMode){
                if(!isDataSpecialPosReachedEventFired && mDataSpecialPosReachedListener != null && isSpecifyPosInLastPage()){
                    isDataSpecialPosReachedEventFired = true;
                    mDataSpecialPosReachedListener.OnDataSpecialPosReached(getTotalDataItemCount());
                }
            }
        }
    }

    private QBU_DragSelectTouchListener mDragSelectTouchListenerImp;

    /**
     * Remembers the most recently added drag-select listener so the scroll listener can query its
     * auto-scroll state; listeners of other types are only passed to the superclass.
     */
    @Override
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        super.addOnItemTouchListener(listener);

        if (listener instanceof QBU_DragSelectTouchListener) {
            mDragSelectTouchListenerImp = (QBU_DragSelectTouchListener) listener;
        }
    }

    /**
     * Fraction of the view treated as the auto-scroll region, passed to the drag-select listener
     * when it is created.
     */
    protected float mAutoScrollRegionPercentage = 0.15f;

    /**
     * Subclasses implement onSelectChange to apply the range from the drag listener; reset puts
     * both positions back to NO_POSITION at the start of each drag.
     */
    abstract public static class DragSelectUpdateHelper {
        public int mFromPos = RecyclerView.NO_POSITION;
        public int mToPos = RecyclerView.NO_POSITION;

        protected DragSelectUpdateHelper() {
        }

        abstract public void onSelectChange(int start, int end);

        public void reset() {
            mFromPos = RecyclerView.NO_POSITION;
            mToPos = RecyclerView.NO_POSITION;
        }
    }

    protected DragSelectUpdateHelper mSelectHelper = null;


    /**
     * Walks up the parent chain and stores the nearest NestedScrollView ancestor; if none is
     * found, the field keeps its previous value.
     */
    public void getNestedScrollParent(){
        for (ViewParent viewParent= getParent(); viewParent != null;viewParent=viewParent.getParent()){
            if (viewParent instanceof NestedScrollView){
                mNestedScrollParent=(NestedScrollView) viewParent;
                break;
            }
        }
    }

}
