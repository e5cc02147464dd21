package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;

/**
 * Contract for holders that can make a new holder for an inflated view and bind extra data to it.
 */
public interface QBU_ViewHolder_Interface {

    /**
     * Subclass create new ViewHolder
     * @param itemView The inflated ViewHolder layout view.
     */
    QBU_BaseViewHolder createNewHolder(View itemView);

    /**
     * If have extra data need bind to views, Implement this method
     * , operate the special bind here
     * ( execute when created view Holder)
     * @param obj the element want to view
     */
    void extraDataBind(Object obj);

    /**
     * Instead of {@link #extraDataBind(Object)} , this method will
     * let you have latest ViewMode, with this can change view display / behavior.
     * if you want latest ViewMode when rebind execute, override this method.
     */
    interface QBU_ViewHolder_With_ViewMode{
        /**
         * viewMode is passed on every bind, so the holder can adjust its display when the mode
         * changes.
         */
        void extraDataBind(Object obj, int viewMode);
    }
}
