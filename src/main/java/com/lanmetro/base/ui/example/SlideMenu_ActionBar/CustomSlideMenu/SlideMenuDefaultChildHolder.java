/*
 * Styles a default child row of the slide menu when its selection changes.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu;

import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;

public class SlideMenuDefaultChildHolder extends QBU_SlideMenuBaseViewHolder {

    public SlideMenuDefaultChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setOnMenuItemSelected(boolean isActived, int itemPosition) {
        // The position is ignored: every child row passes the same highlight colour and white
        // drawable to OnMenuItemSelectedStyle1.
        OnMenuItemSelectedStyle1(isActived, R.color.qbu_holo_blue_light, R.drawable.white);
    }
}
