/*
 * A transfer list row inflated from layout. onFinishInflate looks up its views and wires each
 * button to a listener slot, so the setters and show methods work only after inflation. The
 * adapter fills the row with setData, the text setters and one show call. Each show call goes
 * through showState, which sets progress, speed and the three state buttons together; some show
 * calls then hide one more view. Button clicks report the row's stored position to their listener,
 * and a click on the row itself reports the row to the selection listener.
 */
package com.zendavel.qvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.transferstatus.SelectedListener;
import com.zendavel.qvideo.transferstatus.TransferItemActionNotifyListener;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

/**
 * One row of the transfer lists: the file, where it goes, its state and progress, and the
 * buttons its state allows (pause, retry, play/open, remove). Each button reports to its listener.
 */
public class TransferListItem extends LinearLayout {
    private TransferVideoItem mData;
    private TextView mFileName, mTargetPath, mNasName, mStatus, mSize, mSpeed, mStartTime;
    private ProgressBar mProgress;
    private ImageView mImage, mPause, mRetry, mPlay, mRemove;
    /**
     * Used only in the size text, so call setTextTotalSize before setTextTransferedSize or the
     * total is formatted from 0.
     */
    private long mTotalSize = 0;
    /**
     * The index every button reports; only the three-argument setData sets it, and it starts at 0.
     */
    private int mPosition = 0;
    private SelectedListener mSelectedListener;
    private TransferItemActionNotifyListener mRemoveListener, mRetryListener, mPauseListener, mPlayListener, mOpenListener;

    public TransferListItem(Context context) {
        super(context);
    }

    public TransferListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = findViewById(R.id.transfer_item_image);
        mFileName = findViewById(R.id.transfer_item_name);
        mTargetPath = findViewById(R.id.transfer_item_target_path);
        mNasName = findViewById(R.id.transfer_item_nas_name);
        mStatus = findViewById(R.id.transfer_item_status);
        mSize = findViewById(R.id.transfer_item_size);
        mSpeed = findViewById(R.id.transfer_item_speed);
        mStartTime = findViewById(R.id.transfer_item_start_time);
        mProgress = findViewById(R.id.transfer_item_progress);
        mPause = findViewById(R.id.transfer_item_pause);
        mRetry = findViewById(R.id.transfer_item_retry);
        mPlay = findViewById(R.id.transfer_item_play);
        mRemove = findViewById(R.id.transfer_item_remove);
        setOnClickListener(v -> {
            if (mSelectedListener != null) {
                mSelectedListener.notifyItemSelected(this);
            }
        });
        mPause.setOnClickListener(v -> notify(mPauseListener));
        mRetry.setOnClickListener(v -> notify(mRetryListener));
        // The play button reports to the open listener when one is set, and otherwise to the play
        // listener.
        mPlay.setOnClickListener(v -> notify(mOpenListener != null ? mOpenListener : mPlayListener));
        mRemove.setOnClickListener(v -> notify(mRemoveListener));
    }

    private void notify(TransferItemActionNotifyListener listener) {
        if (listener != null) {
            // The first argument is always 0, so listeners tell the buttons apart only by the slot
            // they were registered in.
            listener.actionExecuted(0, mPosition, this);
        }
    }

    /**
     * Leaves the stored position unchanged, so the buttons keep reporting the previous index.
     */
    public void setData(TransferVideoItem data) {
        mData = data;
    }

    /** The adapter's row: the item and its index in the list, which the row's buttons report. */
    public void setData(TransferVideoItem data, int pos, int status) {
        mData = data;
        mPosition = pos;
    }

    public TransferVideoItem getData() {
        return mData;
    }

    public ImageView getItemImageView() {
        return mImage;
    }

    public void setFileName(String name) {
        mFileName.setText(name);
    }

    public void setTextTargetPath(String path) {
        mTargetPath.setText(path);
    }

    public void setNasName(String name) {
        mNasName.setText(name);
    }

    public void setTextStatus(int resId) {
        mStatus.setText(resId);
    }

    public void setTextStartTime(String time) {
        mStartTime.setText(time);
    }

    public void setProgress(int percent) {
        mProgress.setProgress(percent);
    }

    public void setAverageSpeed(float bytesPerSecond) {
        // The speed is cut to whole bytes per second before formatting, so 1536.7 becomes 1536,
        // and "/s" is appended.
        mSpeed.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), (long) bytesPerSecond) + "/s");
    }

    public void setTextTotalSize(long bytes) {
        // Only stores the total; the screen changes at the next setTextTransferedSize call.
        mTotalSize = bytes;
    }

    public void setTextTransferedSize(long bytes) {
        // Shown as "transferred / total", with both sizes formatted by QCL_FileSizeConvert.
        mSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(getContext(), bytes) + " / "
                + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), mTotalSize));
    }

    public void setSelectedListener(SelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setTransferItemRemoveActionNotifyListener(TransferItemActionNotifyListener listener) {
        mRemoveListener = listener;
    }

    public void setTransferItemRetryActionNotifyListener(TransferItemActionNotifyListener listener) {
        mRetryListener = listener;
    }

    public void setTransferItemPauseActionNotifyListener(TransferItemActionNotifyListener listener) {
        mPauseListener = listener;
    }

    public void setTransferItemPlayActionNotifyListener(TransferItemActionNotifyListener listener) {
        mPlayListener = listener;
    }

    public void setTransferItemOpenActionNotifyListener(TransferItemActionNotifyListener listener) {
        mOpenListener = listener;
    }

    /**
     * Changes only the pause button, and any later show call sets it again.
     */
    public void showPauseButton(boolean show) {
        mPause.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the progress and the buttons of one state: running (pause), done (play) or not done (retry). */
    private void showState(boolean running, boolean done) {
        // Running shows progress, speed and pause; done shows play; retry shows only when neither
        // flag is set. The remove button is never changed here.
        mProgress.setVisibility(running ? VISIBLE : GONE);
        mSpeed.setVisibility(running ? VISIBLE : GONE);
        mPause.setVisibility(running ? VISIBLE : GONE);
        mPlay.setVisibility(done ? VISIBLE : GONE);
        mRetry.setVisibility(!running && !done ? VISIBLE : GONE);
    }

    public void showWaitingStatus() {
        showState(true, false);
        // Waiting looks like transferring, but without the speed text.
        mSpeed.setVisibility(GONE);
    }

    public void showTransferringStatus() {
        showState(true, false);
    }

    public void showUploadSuccessStatus() {
        showState(false, true);
        // A finished upload hides play too, so it shows none of play, retry or pause.
        mPlay.setVisibility(GONE);
    }

    public void showDownloadSuccessStatus() {
        showState(false, true);
    }

    /**
     * The failed, wifi-only failed, skipped and stopped rows look identical, with retry shown and
     * progress hidden; only the status text tells them apart.
     */
    public void showTransferFailedStatus() {
        showState(false, false);
    }

    public void showTransferFailedWifiOnlyStatus() {
        showState(false, false);
    }

    public void showTransferSkippedStatus() {
        showState(false, false);
    }

    public void showTransferStoppedStatus() {
        showState(false, false);
    }
}
