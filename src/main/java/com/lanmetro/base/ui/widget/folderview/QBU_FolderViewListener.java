/*
 * Groups the folder view callbacks as nested interfaces; the class has no fields or methods of its
 * own. Item callbacks get a position and an attached Object, while the data end and special
 * position callbacks get only the total data size.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.view.View;
import android.widget.ImageView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

/**
 * Callbacks of a folder view; idx/position is the item's order.
 */
public class QBU_FolderViewListener {

    public interface OnImageLoadingListener {
        void onImageLoadingRequest(int position, ImageView imageView, Object attached);
    }

    public interface OnItemClickListener {
        /**
         * Returns an int, unlike the other item callbacks, which return nothing.
         */
        int onItemClick(int position, Object attached);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Object attached);
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position, boolean checked, Object attached);
    }

    public interface OnItemInfoClickListener {
        void OnItemInfoClick(int position, View view, Object attached);
    }

    public interface OnDataEndReachedListener {
        void OnDataEndReached(int totalDataSize);
    }

    public interface OnDataSpecialPosReachedListener {
        void OnDataSpecialPosReached(int totalDataSize);
    }

    /**
     * It has two abstract methods, so it can't be written as a lambda; the same holds for
     * OnCustomLayoutListener.
     */
    public interface OnDragDropListener {
        void OnDragDropSwapIdx(int fromPosition, int toPosition);

        void OnDragDropFinish();
    }

    public interface OnCustomLayoutListener {
        QBU_BaseViewHolder OnCreateCustomViewHolder(int viewType, View view);

        void OnBindCustomViewHolder(int viewType, QBU_BaseViewHolder holder);
    }

    public interface OnFastScrollPopupTextListener {
        String OnPopupText(int position, Object attached);
    }
}
