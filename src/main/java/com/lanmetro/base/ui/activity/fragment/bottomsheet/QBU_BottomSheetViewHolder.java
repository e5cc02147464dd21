/*
 * Holds the row views of a bottom sheet entry, found by id in bindView, for the adapter to fill.
 * Subclasses can override bindView and extraDataBind to bind custom layouts and the item's
 * attached object.
 */
package com.lanmetro.base.ui.activity.fragment.bottomsheet;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;

/**
 * 
 * The {@link RecyclerView.ViewHolder} used by
 * {@link QBU_BottomSheetDialogFragment.BottomSheetAdapter}. Provides access to the views
 * later on.
 * 
 * 
 */
public class QBU_BottomSheetViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each view field stays null when the inflated layout lacks its id.
     */
    private TextView mActionNameTextView;
    private AppCompatImageView mActionIconImageView;

    private TextView mSeparateLineTextView;

    public QBU_BottomSheetViewHolder(View itemView) {
        super(itemView);
        // bindView runs inside the constructor chain, so a subclass override executes before that
        // subclass's own field initializers.
        bindView(itemView);
    }

    protected void bindView(View itemView){
        mActionNameTextView = (TextView) itemView
                .findViewById(R.id.tv_action_name);
        mActionIconImageView = (AppCompatImageView) itemView
                .findViewById(R.id.iv_action_icon);
        mSeparateLineTextView = (TextView) itemView
                .findViewById(R.id.tv_separate_line);
    }

    public TextView getActionNameTextView() {
        return mActionNameTextView;
    }

    public AppCompatImageView getActionIconImageView() {
        return mActionIconImageView;
    }

    public TextView getSeparateLineTextView() {
        return mSeparateLineTextView;
    }

    public QBU_BottomSheetViewHolder createNewHolder(View itemView) {
        return new QBU_BottomSheetViewHolder(itemView);
    }

    /**
     * Empty by default; the adapter calls it on every bind with the item's attachedObj, which may
     * be null.
     */
    public void extraDataBind(Object attObj) {

    }
}
