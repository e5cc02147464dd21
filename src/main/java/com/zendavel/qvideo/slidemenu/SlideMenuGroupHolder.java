/*
 * View holder for a group row of the slide menu. It uses the same selection styling as the child
 * holder and shows its divider for only one menu item id.
 */
package com.zendavel.qvideo.slidemenu;

import android.view.View;

import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;

public class SlideMenuGroupHolder extends QBU_SlideMenuBaseViewHolder {
    public SlideMenuGroupHolder(View view) {
        super(view);
    }
    protected void setOnMenuItemSelected(boolean isSelected, int position){
        super.OnMenuItemSelectedStyle2(isSelected, R.id.qub_selected_indicate, R.color.qvideo_represent_color, R.color.slide_menu_item_pressed_background_color, R.color.slide_menu_background_color);
    }
    @Override
    public void extraDataBind(Object extraData) {
        // The base binding runs first; the divider is adjusted afterwards.
        super.extraDataBind(extraData);

        View divider = mItemView.findViewById(R.id.qbu_view_divider_slide_menu);

        if(divider != null){
            // The casts assume extraData is a SlideMenuItemInfo whose attached item is a
            // SlideMenuItem; any other type throws ClassCastException, though only when the layout
            // has a divider.
            SlideMenuItem attached = (SlideMenuItem)((SlideMenuItemInfo)extraData).getItemAttached();

            // Only an attached item whose mId is 8 shows the divider; every other item hides it
            // with GONE, so it takes no space.
            if(attached.mId == 8){
                divider.setVisibility(View.VISIBLE);
            }else{
                divider.setVisibility(View.GONE);
            }
        }
    }
}
