/*
 * Base view holder for slide-menu rows that stores the row view, its context and a click callback.
 * Subclasses call its helpers to show selection by swapping the row background, toggling an
 * indicator view or colouring a child view. closeSlideMenuItem triggers the row's own click
 * listener. Two selection hooks are empty here for subclasses to fill.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.imageview.ShapeableImageView;

public class QBU_SlideMenuBaseViewHolder implements  QBU_SlideMenu_ViewHolder_Interface{
    protected Context mContext;
    protected View mItemView;
    /**
     * Stored by setCallback; nothing in this class invokes it.
     */
    protected View.OnClickListener mCallback;

    public QBU_SlideMenuBaseViewHolder(View itemView){
        mItemView = itemView;
        mContext = itemView.getContext();
    }

    public void setCallback(View.OnClickListener callback){
        mCallback = callback;
    }

    @Override
    public void extraDataBind(Object extraData) {

    }

    /**
     * Performs the row's click listener via callOnClick; a row without a listener is left
     * unchanged.
     */
    protected void closeSlideMenuItem(){
        if (mItemView != null) mItemView.callOnClick();
    }

    /**
     * Sets the image 30 pixels larger than its drawable's intrinsic size in each dimension; for
     * example, a 48x48 drawable gives 78x78 params. A missing view is skipped.
     */
    protected void expendOuterRings(int resId){
        ShapeableImageView customImage = mItemView.findViewById(resId);
        if (customImage != null) {
            ViewGroup.LayoutParams params = customImage.getLayoutParams();
            params.width = customImage.getDrawable().getIntrinsicWidth() + 30;
            params.height = customImage.getDrawable().getIntrinsicHeight() + 30;
            customImage.setLayoutParams(params);
        }
    }

    protected void OnMenuItemSelectedStyle1(boolean isSelected, int highlight, int non_highlight) {
        mItemView.setBackgroundResource(isSelected ? highlight : non_highlight);
    }

    /**
     * The indicator always gets selectResID and only its visibility toggles; INVISIBLE keeps its
     * space in the layout.
     */
    protected void OnMenuItemSelectedStyle2(boolean isSelected, int indicateItemID, int selectResID, int highlight, int non_highlight) {

        View indicateItem = mItemView.findViewById(indicateItemID);
        if(indicateItem != null) {
            indicateItem.setBackgroundResource(selectResID);
            indicateItem.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
        mItemView.setBackgroundResource(isSelected ? highlight : non_highlight);
    }

    /**
     * Like the other overload, but colours a child view instead of the row, leaving the row
     * background unchanged.
     */
    protected void OnMenuItemSelectedStyle2(boolean isSelected, int colorItemID, int indicateItemID, int selectResID, int highlight, int non_highlight) {
        View indicateItem = mItemView.findViewById(indicateItemID);
        if(indicateItem != null) {
            indicateItem.setBackgroundResource(selectResID);
            indicateItem.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
        View colorItem = mItemView.findViewById(colorItemID);
        if(colorItem != null) {
            colorItem.setBackgroundResource(isSelected ? highlight : non_highlight);
        }
    }
    protected void OnMenuItemSelectedStyle3(int  colorItemID ,int selectResID ){
        // Non-positive ids are ignored, so no lookup happens for them.
        if(colorItemID > 0){
            View colorItem = mItemView.findViewById(colorItemID);
            if(colorItem != null) {
                colorItem.setBackgroundResource(selectResID);
            }
        }
    }

    protected void setOnMenuItemSelectedByHolder(int indicateItemID, int selectResID, int colorItemID){}

    protected void setOnMenuItemSelected(boolean isSelected, int selectResID) {}

}
