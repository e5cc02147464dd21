package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;

/**
 * Base holder that looks up the shared item views by fixed ids. Subclasses override bindView to
 * look up their own views as well.
 */
public class QBU_BaseViewHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface, QBU_ViewHolder_Interface.QBU_ViewHolder_With_ViewMode{

    public ImageView mCheckIcon;
    public ImageView mInfoIcon;
    public ImageView mDragIcon;
    public TextView mTittle;
    public Object mTag = null;

    public QBU_BaseViewHolder(View itemView) {
        super(itemView);
        // Runs inside the constructor, so an overriding bindView runs before the subclass's field
        // initializers. A subclass field with an initializer would overwrite what bindView set.
        bindView(itemView);
    }

    /**
     * Bind layout View when create ViewHolder.
     * @param view The inflated ViewHolder layout view.
     */
    protected void bindView(View view){
        // findViewById returns null for an id missing from the layout, so any of these four fields
        // may be null.
        mCheckIcon = view.findViewById(R.id.qbu_base_item_check);
        mInfoIcon = view.findViewById(R.id.qbu_base_item_info);
        mTittle = view.findViewById(R.id.qbu_base_item_tittle);
        mDragIcon = view.findViewById(R.id.qbu_base_item_darg);
    }

    @Override
    public void extraDataBind(Object obj) {

    }

    @Override
    public void extraDataBind(Object obj, int ViewMode) {
        // By default the view mode is ignored and the call is forwarded to the one-argument
        // version.
        extraDataBind(obj);
    }
    /**
     * If want notify partial view in one item, you should implement this method.
     * @param obj the element want to view
     * @param payload the change payload of this item.
     */
    public void extraDataBind(Object obj, QBU_ItemChangePayload payload){

    }

    @Override
    public QBU_BaseViewHolder createNewHolder(View itemView) {
        // Always builds the base type; a subclass that does not override this gets base holders.
        return new QBU_BaseViewHolder(itemView);
    }

}
