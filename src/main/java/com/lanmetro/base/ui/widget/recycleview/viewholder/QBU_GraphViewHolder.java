/*
 * Extends the base holder with a thumbnail ImageView. bindView runs the base binding and then
 * looks up qbu_base_item_graph, which stays null if the layout lacks that id. createNewHolder
 * builds another holder of this same class.
 */
package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.lanmetro.base.ui.R;

/**
 * Holder with a picture (thumbnail) view besides the shared item views.
 */
public class QBU_GraphViewHolder extends QBU_BaseViewHolder {
    public ImageView mItemGraph;

    public QBU_GraphViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);
        mItemGraph = view.findViewById(R.id.qbu_base_item_graph);
    }

    @Override
    public QBU_BaseViewHolder createNewHolder(View itemView) {
        return new QBU_GraphViewHolder(itemView);
    }
}
