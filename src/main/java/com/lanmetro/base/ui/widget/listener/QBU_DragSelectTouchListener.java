package com.lanmetro.base.ui.widget.listener;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-select for a RecyclerView. After enterDragSelect() it takes every touch event, reports
 * the inclusive item range between the first and current touched item, and auto-scrolls while the
 * finger is near the top or bottom edge.
 */
public abstract class QBU_DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    private final String TAG = "[QBU_DragSelectTouchListener]---";
    private final float AccelerateFector = 1.5f;//this Factor use for accelerate scroll speed as scroller progress increase
    private final float ScrollPercentageEachFrameUpdate = 0.01f;//percentage vew height that system want scroll in each frame

    private AccelerateInterpolator mScrollInterpolator;

    private float scrollRegionPercentage;//for auto scroll area percentage;

    private boolean isDragSelect = false;
    private int startPos = -1;

    private int endPos = -1;
    private int autoScrollState = SCROLL_IDLE;

    private float lastX = Float.MIN_VALUE;
    private float lastY = Float.MIN_VALUE;

    private int maxScrollDistance;
    private int scrollRegionHeight = 0;
    private RectF mTopRegion;
    private RectF mBottomRegion;

    private Rect mLayoutRect;

    private int scrollDistance;
    private RecyclerView mRecycleView;

    private int speedFactor;

    private OverScroller scroller;//use for auto scroll

    public static final int SCROLL_IDLE = 0;
    public static final int SCROLL_FORWARD = 1;     //user scroll up the list, list will scroll backward
    public static final int SCROLL_BACKWARD = 2;    //user scroll down the list, list will scroll to next screen
    public static final int SCROLL_KEEP = 3;        //in this state, list will keep original scroll direction

    /**
     * scrollAreaPercentage is the fraction of the list height used for each edge region. For
     * example, 0.1 on a 1000px list gives a top region of 0-100 and a bottom region of 900-1000.
     */
    public QBU_DragSelectTouchListener(float scrollAreaPercentage){
        super();
        scrollRegionPercentage = scrollAreaPercentage;
        mScrollInterpolator = new AccelerateInterpolator(AccelerateFector);
    }

    public abstract void onSelectRangeChange(int start, int end);
    public abstract void onEnterDragSelect();
    public abstract void onLeaveDragSelect();


    /**
     * call this method as USER want to active DragSelect.
     */
    public void enterDragSelect(){
        if(!isDragSelect){
            isDragSelect = true;
        }
    }

    /**
     * {@inheritDoc}
     * <p>Called in {@link androidx.recyclerview.widget.RecyclerView#onInterceptTouchEvent(MotionEvent)} when a motion
     * event is about to be handled by the RecyclerView. This event reaches this
     * OnItemTouchListener before the RecyclerView and has an opportunity to
     * steal the event from the RecyclerView.</p>
     *
     * @param rv RecyclerView which send event to this touch listener.
     * @param ev Event delivered in {@link androidx.recyclerview.widget.RecyclerView#onInterceptTouchEvent(MotionEvent)}
     * @return True to steal the motion events from the RecyclerView, preventing it from
     * handling the touch event itself.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        // Stored before the isDragSelect check so the scroll runnable and stopAutoScroll() have a
        // view to act on.
        mRecycleView = rv;//store a copy for scroll call use.

        if(!isDragSelect){
            log("onInterceptTouchEvent return false");
            return false;
        }

        log("onInterceptTouchEvent return true");
        final int action = ev.getAction();
        // The gesture has ended, so drag-select stops. true is still returned, so this last event
        // is taken from the list as well.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL||action == MotionEvent.ACTION_POINTER_UP) {
            reset();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * Called when an item touch event is dispatched to this OnItemTouchListener.
     * Can be used to react to user touch events such as for implementing swipe to dismiss or drag & drop.
     * <p>In most cases, you only need one of the OnItemTouchListener, otherwise,
     * that can make the event handling complex.</p>
     *
     * @param rv RecyclerView which send event to this touch listener.
     * @param e  Event delivered in {@link androidx.recyclerview.widget.RecyclerView#onInterceptTouchEvent(MotionEvent)}
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (isDragSelect) {
                log("onTouchEvent getAction():"+e.getAction());//0-down,2-move,3-cancel,1-up,6-pointerUp
                final int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // Kept so scrollBy() can recheck the item under a finger that stays still
                        // while the list moves.
                        lastX = e.getX();
                        lastY = e.getY();
                        onTouchPositionChange(rv,e.getX(),e.getY());
                        triggerAutoScroll(rv, e);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        reset();
                        onLeaveDragSelect();
                        break;
                }
            }
    }

    /**
     * as touch point change, use touch point to find out which item is.
     * @param rv
     * @param x
     * @param y
     */
    private void onTouchPositionChange(RecyclerView rv, float x, float y) {
        int position;
        // The anchor is fixed by the first move that lands on an item. Until then this whole
        // branch, including onEnterDragSelect(), runs again on every move.
        if (startPos == -1) {
            onEnterDragSelect();
            startPos = findTouchItemPosition(rv, x, y);
            if (startPos == -1) {
                return;
            }
            log (String.format("onTouchPositionChange - getStartPos: %d", startPos));

            //check if layout Changed
            boolean layoutChanged = checkLayoutChanged(rv);
            if(layoutChanged){
                updateAutoScrollRegion(mLayoutRect);
            }
        }

        position = findTouchItemPosition(rv, x, y);

        // Moves over a gap (-1) or over the same item send no callback. The range is ordered, so
        // dragging from 7 back to 3 reports (3, 7).
        if (position != -1 && position != endPos ) {
            endPos = position;
            log (String.format("onTouchPositionChange - endPos: %d", endPos));
            final int minSelectionPosition = Math.min(startPos,endPos);
            final int maxSelectionPosition = Math.max(startPos,endPos);

            Long l = System.currentTimeMillis();

            onSelectRangeChange(minSelectionPosition, maxSelectionPosition);

            log("TimePass" +(System.currentTimeMillis() - l));
        }
    }

    private void triggerAutoScroll(RecyclerView rv,MotionEvent e) {
        // The regions stay null until the anchor is set, so no auto-scroll happens before that.
        if (mTopRegion == null || mBottomRegion == null) {
            return;
        }
        if (mTopRegion.contains(e.getX(), e.getY())) {
            log ("triggerAutoScroll - auto Scroll backward");
            //how many percent of Top Region Height are close to top
            final float distancePercentage = (e.getY()-mTopRegion.bottom)/scrollRegionHeight;
            float ratio = mScrollInterpolator.getInterpolation(distancePercentage);
            int pixelScroll = Math.round(maxScrollDistance * ratio);
            scrollDistance = pixelScroll;
            autoScrollState = SCROLL_FORWARD;
            startAutoScroll();
        } else if (mBottomRegion.contains(e.getX(), e.getY())) {
            log ("triggerAutoScroll - auto Scroll backward");
            //how many percent of Bottom Region Height are close to bottom
            final float distancePercentage = (e.getY()-mBottomRegion.top)/scrollRegionHeight;
            float ratio = mScrollInterpolator.getInterpolation(distancePercentage);
            int pixelScroll = Math.round(maxScrollDistance * ratio);
            scrollDistance = pixelScroll;
            autoScrollState = SCROLL_BACKWARD;
            startAutoScroll();
        } else if(mLayoutRect.contains(Math.round(e.getX()), Math.round(e.getY()))){
            log("triggerAutoScroll - not perform auto scroll");
            autoScrollState = SCROLL_IDLE;
            stopAutoScroll();
        } else{
            log ("triggerAutoScroll - scroll outside the recycleView, keep scroll direction");
            autoScrollState = SCROLL_KEEP;
            startAutoScroll();
        }
    }

    /**
     * Calculate whether layout dimension is changed.
     * if Layout is changed, RegionHeight that use for auto scroll also need to update.
     * @param rv
     * @return return true if layout is changed, return false if LayoutRect is same as previous Rect.
     */
    private boolean checkLayoutChanged(View rv) {
        // Coordinates are local to the view, matching the touch coordinates. The scroll sizes are
        // recomputed on every call, even when the size is unchanged. For example, height 1000
        // gives maxScrollDistance 10px per frame.
        Rect layoutRect = new Rect();

        if(rv == null)
            return false;

        layoutRect.left = 0;
        layoutRect.top = 0;
        layoutRect.right = layoutRect.left + rv.getWidth();
        layoutRect.bottom = layoutRect.top + rv.getHeight();

        scrollRegionHeight = Math.round(rv.getHeight() * scrollRegionPercentage);
        maxScrollDistance = Math.round(rv.getHeight() *  ScrollPercentageEachFrameUpdate);

        //if layoutRect is same, return false.
        if(mLayoutRect != null && mLayoutRect.equals(layoutRect)){
            return false;
        } else {
            mLayoutRect = layoutRect;
        }
        return true;
    }

    /**
     *Calculate top Region rect and BottomRegion Rect that use for check whether Touch point is
     * under auto scroll.
     * @param layoutRect Rect that layout dimension use for calculate top Region rect and BottomRegions.
     */
    private void updateAutoScrollRegion(Rect layoutRect) {
        log(String.format("updateAutoScrollRegion - layoutRect: %s", layoutRect.toString()));

        final int height = layoutRect.bottom - layoutRect.top;

        mTopRegion = new RectF(layoutRect);
        mTopRegion.bottom = mTopRegion.top + height * scrollRegionPercentage;
        log(String.format("updateAutoScrollRegion - TopRegion: %s", mTopRegion.toString()));

        mBottomRegion = new RectF(layoutRect);
        // Because the top is always 0, this equals bottom - height * percentage. For example, 1000
        // * 0.9 = 900.
        mBottomRegion.top = mBottomRegion.bottom * (1.f - scrollRegionPercentage);
        log(String.format("updateAutoScrollRegion - BottomRegion: %s", mBottomRegion.toString()));
    }

    private int findTouchItemPosition(RecyclerView rv, float x, float y) {
        View v = rv.findChildViewUnder(x, y);
        if (v != null) {
            return rv.getChildLayoutPosition(v);
        }
        return -1;
    }

    private void reset() {
        isDragSelect = false;
        startPos = -1;
        endPos = -1;
        stopAutoScroll();
    }

    private void initScroller(Context context){
        if(scroller == null){
            scroller = new OverScroller(context, new LinearInterpolator());
        }
    }

    public void stopAutoScroll(){
        if(scroller != null && !scroller.isFinished()) {
            mRecycleView.removeCallbacks(scrollRun);
            mRecycleView.stopScroll();
            scroller.abortAnimation();
        }
    }

    public void startAutoScroll(){
        if(mRecycleView != null) {
            initScroller(mRecycleView.getContext());
            // Nothing is restarted while a scroll runs, so repeated moves in an edge region only
            // update scrollDistance. The scroller's offset is never used to scroll. It acts only
            // as a running flag that ends after 100000 ms or on abort.
            if (scroller.isFinished()) {
                mRecycleView.removeCallbacks(scrollRun);
                scroller.startScroll(0, scroller.getCurrY(), 0, 5000, 100000);
                ViewCompat.postOnAnimation(mRecycleView, scrollRun);
            }
        }
    }

    /**
     * scroll runnable for auto Scroll view use.
     */
    private Runnable scrollRun = new Runnable() {
        @Override
        public void run() {
            if (scroller != null) {
                // The runnable reposts itself every animation frame until the scroller finishes or
                // is aborted.
                if (scroller.computeScrollOffset()) {
                    scrollBy(scrollDistance);
                    ViewCompat.postOnAnimation(mRecycleView, scrollRun);
                }
            }
        }
    };

    private void scrollBy(int distance) {
        int retVal = 0;
        // The step is clamped to ±maxScrollDistance. A distance of 0 results in a zero scroll.
        if (distance > 0) {
            retVal = Math.min(distance, maxScrollDistance);
        }else{
            retVal = Math.max(distance, -maxScrollDistance);
        }
        log("scrollBy - distance:"+retVal);
        mRecycleView.scrollBy(0, retVal);

        // The list moved under the finger, so the selection is updated as if the finger had moved.
        if(lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE){
            onTouchPositionChange(mRecycleView,lastX,lastY);
        }
    }

    /**
     * This is the last state set by triggerAutoScroll(). reset() does not return it to
     * SCROLL_IDLE.
     */
    public int getAutoScrollState(){
        return autoScrollState;
    }

    private void log(String message) {
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //do nothing at this version.
    }
}
