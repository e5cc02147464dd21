/*
 * Binds a transfer row: the protected setters write text and visibility into the inherited views,
 * each skipping a view the layout lacks, and the status methods toggle the progress bar. Taps
 * drive the parent swipe view. A tap on an open swipe view only closes it. A tap on a closed one
 * reports action 7, with the data from extraDataBind, to the listener given to
 * setTransferActionListener, so both should be set before the row can be tapped. onTouch applies
 * the same rule by time and distance, but the constructor registers only click listeners.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeViewHelper;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;

public class QBU_TransferListItemMainHolder extends QBU_BaseTransferListItemMainHolder implements QBU_TransferActionResponseInterface, View.OnTouchListener, View.OnClickListener {
    protected QBU_TransferActionNotifyListenerV2 transferActionNotifyListener;
    /**
     * Payload passed with action 7; stays null until extraDataBind receives a non-null value.
     */
    protected Object data = null;
    /**
     * Time and position of the last ACTION_DOWN, compared on ACTION_UP to decide whether the
     * gesture was a tap.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;

    /**
     * A tap must end within 1000 ms and 15 px of where it started; an up 10 px right and 11 px
     * down is sqrt(221) ≈ 14.9 px away and still counts.
     */
    private static final int MAX_CLICK_DURATION = 1000;
    private static final int MAX_CLICK_DISTANCE = 15;

    public QBU_TransferListItemMainHolder(View itemView) {
        super(itemView);
        // The more icon toggles this row's swipe view. Before opening it, all swipe views under
        // the same parent are closed, so only one row shows its actions at a time.
        if (iconMore != null) {
            iconMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mParentSwipeView != null) {
                        if (mParentSwipeView.isSwipeViewOpened()) {
                            mParentSwipeView.smoothCloseSwipeView();
                        } else {
                            if (mParentSwipeView.getParent() != null) {
                                QBU_SwipeViewHelper.closeAllSwipeView((ViewGroup) mParentSwipeView.getParent());
                            }
                            mParentSwipeView.smoothOpenSwipeView(2);
                        }
                    }
                }
            });
        }
        // Whole-row clicks go to onClick below.
        itemView.setOnClickListener(this);
    }

    @Override
    public QBU_BaseViewHolder createNewHolder(View itemView) {
        return null;
    }

    @Override
    public void extraDataBind(Object data) {
        // A null argument is ignored, so a rebind with null keeps the previous row's data and
        // reports it with action 7.
        if(data!=null){
            this.data = data;
        }
    }

    protected void setPath(String path){
        if(targetPath!=null)
            targetPath.setText(path);
    }

    protected void setFileName(String fileName){
        if(tittle!=null){
            tittle.setText(fileName);
        }
    }

    protected void setTextStatus(int resId){
        if(transferStatus!=null)
            transferStatus.setText(resId);
    }

    protected void setTextStatus(String text){
        if(transferStatus!=null)
            transferStatus.setText(text);
    }

    protected void showIconMore(boolean show){
        if(iconMore!=null){
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
            iconMore.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    protected void setTextStatusColor(int color){
        if(transferStatus!=null)
            transferStatus.setTextColor(color);
    }

    protected void setNasName(String nasName){
        if(this.nasName!=null)
            this.nasName.setText(nasName);
    }

    protected void setAverageSpeed(String speed){
        if(transferAverageSpeed!=null)
            transferAverageSpeed.setText(speed);
    }

    /**
     * The speed, current size, slash and total size views are shown or hidden together, so the
     * "current / total" text never appears in part.
     */
    protected void showTransferSummary(boolean show){
       if(transferAverageSpeed!=null)
           transferAverageSpeed.setVisibility(show?View.VISIBLE:View.GONE);
       if(transferCurrentSize!=null)
           transferCurrentSize.setVisibility(show?View.VISIBLE:View.GONE);
       if(transferTotalSize!=null)
           transferTotalSize.setVisibility(show?View.VISIBLE:View.GONE);
       if(transferTextViewSlash!=null)
           transferTextViewSlash.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its space and the row does not change height when a
     * transfer starts or stops.
     */
    protected void showProgress(boolean show){
        if(progressBar!=null){
            if(show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTextTotalSize(String size){
        if(transferTotalSize!=null)
            transferTotalSize.setText(size);
    }

    protected void setTextStartTime(String startTime){
        if(this.startTime!=null)
            this.startTime.setText(startTime);
    }

    protected void setTextTransferedSize(String size){
        if(transferCurrentSize!=null)
            transferCurrentSize.setText(size);
    }

    protected void setProgress(int progress){
        if(progressBar!=null)
            progressBar.setProgress(progress);
    }

    /**
     * Of the status methods only showTransferringStatus shows the progress bar; every other one
     * hides it.
     */
    public void showDefaultButtonStatus() {
        showProgress(false);
    }

    /**
     * Transfer waiting button status indicator.
     */
    public void showWaitingStatus() {
        showProgress(false);
    }

    /**
     * Transfer running button status indicator.
     */
    public void showTransferringStatus() {
        showProgress(true);
    }

    /**
     * Upload success button status indicator.
     */
    public void showUploadSuccessStatus() {
        showProgress(false);
    }

    /**
     * Download success button status indicator.
     */
    public void showDownloadSuccessStatus() {
        showProgress(false);
    }

    /**
     * Transfer paused button status indicator.
     */
    public void showTransferPausedStatus() {
        showProgress(false);
    }

    /**
     * Transfer stopped button status indicator.
     */
    public void showTransferStoppedStatus() {
        showProgress(false);
    }

    /**
     * Transfer skipped button status indicator.
     */
    public void showTransferSkippedStatus() {
        showProgress(false);
    }

    /**
     * Transfer failed button status indicator.
     */
    public void showTransferFailedStatus() {
        showProgress(false);
    }

    /**
     * Transfer wifi only button status indicator.
     */
    public void showTransferFailedWifiOnlyStatus() {
        showProgress(false);
    }

    @Override
    public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 notifyListener) {
        this.transferActionNotifyListener = notifyListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressStartTime = System.currentTimeMillis();
                pressedX = event.getX();
                pressedY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                // With no earlier ACTION_DOWN, pressStartTime is 0, so the duration is far above
                // 1000 ms and the gesture is not treated as a tap.
                if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, event.getX(), event.getY()) < MAX_CLICK_DISTANCE) {
                    //click event has occurred
                    if (mParentSwipeView != null) {
                        if (mParentSwipeView.isSwipeViewOpened()) {
                            mParentSwipeView.smoothCloseSwipeView();
                        } else {
                            // With no listener set, a tap on a closed row has no effect.
                            if (transferActionNotifyListener != null)
                                transferActionNotifyListener.actionExecuted(7, data);
                        }
                    }
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view's normal touch and click
        // handling still runs.
        return false;
    }

    /**
     * Straight-line distance in pixels between the down and up points.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void onClick(View v) {
        // Without a parent swipe view, row clicks do nothing.
        if (mParentSwipeView != null) {
            if (mParentSwipeView.isSwipeViewOpened()) {
                mParentSwipeView.smoothCloseSwipeView();
            } else {
                if (transferActionNotifyListener != null)
                    transferActionNotifyListener.actionExecuted(7, data);
            }
        }
    }

}
