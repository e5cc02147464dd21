/*
 * View holder for a child row of the slide menu that applies the shared selection styling and
 * hides the row's icon.
 */
package com.zendavel.qvideo.slidemenu;

import android.view.View;

import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;

public class SlideMenuChildHolder extends QBU_SlideMenuBaseViewHolder {
    public SlideMenuChildHolder(View view) {
        super(view);
    }

    /**
     * Delegates to the base style-2 routine with the selected-indicator view id and three color
     * resources; position is not read.
     */
    protected void setOnMenuItemSelected(boolean isSelected, int position){
        super.OnMenuItemSelectedStyle2(isSelected, R.id.qub_selected_indicate, R.color.qvideo_represent_color, R.color.slide_menu_item_pressed_background_color, R.color.slide_menu_background_color);
    }
    @Override
    public void extraDataBind(Object extraData) {
        super.extraDataBind(extraData);

        // Set to INVISIBLE rather than GONE, so the icon keeps its space in the row; the null
        // check lets layouts without the icon view pass.
        View icon = mItemView.findViewById(R.id.qbu_iv_icon);
        if (icon != null) {
            icon.setVisibility(View.INVISIBLE);
        }
    }
}
