/*
 * Keeps references to the child views of one transfer list row, each looked up once by id in the
 * constructor so subclasses can fill them without repeated lookups. A view missing from the
 * inflated layout leaves its field null, so users of these fields check before touching them. If
 * the row view's direct parent is a QBU_SwipeView when the holder is built, that parent is kept so
 * subclasses can open and close its swipe actions.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;
import com.lanmetro.base.ui.widget.swipeview.R;

public abstract class QBU_BaseTransferListItemMainHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface {
    /**
     * Set only when itemView's parent at construction time is a QBU_SwipeView; a row inflated
     * without being attached leaves it null, and the swipe handling in subclasses then does
     * nothing.
     */
    protected QBU_SwipeView mParentSwipeView = null;

    public ImageView iconMain = null;

    public ImageButton iconMore = null;

    public TextView tittle = null;

    public TextView startTime = null;

    public TextView nasName = null;

    public TextView targetPath = null;
    public TextView transferTextViewSlash = null;
    public TextView transferStatus = null;
    public TextView transferCurrentSize = null;
    public TextView transferTotalSize = null;
    public TextView transferAverageSpeed = null;
    public ProgressBar progressBar = null;

    public QBU_BaseTransferListItemMainHolder(View itemView) {
        super(itemView);
        if (itemView.getParent() instanceof QBU_SwipeView) {
            mParentSwipeView = (QBU_SwipeView) itemView.getParent();
        }

        // Every lookup below returns null when the layout lacks that id, and the field then stays
        // null.
        iconMain = itemView.findViewById(R.id.qbu_transfer_item_icon);
        iconMore = itemView.findViewById(R.id.qbu_transfer_more_icon_layout);

        tittle = itemView.findViewById(R.id.qbu_transfer_slave_info);
        startTime = itemView.findViewById(R.id.qbu_transfer_start_time);
        nasName = itemView.findViewById(R.id.qbu_transfer_nas_name);
        targetPath = itemView.findViewById(R.id.qbu_transfer_main_info);
        transferTextViewSlash = itemView.findViewById(R.id.qbu_transfer_slash);
        transferStatus = itemView.findViewById(R.id.qbu_transfer_status);
        transferCurrentSize = itemView.findViewById(R.id.qbu_transfer_size);
        transferTotalSize = itemView.findViewById(R.id.qbu_transfer_total_size);
        transferAverageSpeed = itemView.findViewById(R.id.qbu_transfer_average_speed);
        progressBar = itemView.findViewById(R.id.qbu_transfer_progress_bar);
    }
}
