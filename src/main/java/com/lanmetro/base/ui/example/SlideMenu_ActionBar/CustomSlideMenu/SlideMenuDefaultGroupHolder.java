/*
 * Styles a default group row of the slide menu on selection and binds no extra data.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu;

import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;

public class SlideMenuDefaultGroupHolder extends QBU_SlideMenuBaseViewHolder {

    public SlideMenuDefaultGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setOnMenuItemSelected(boolean isActived, int itemPosition) {
        // Uses the same colour and drawable as the child rows, whatever the position, so groups
        // and children highlight alike.
        OnMenuItemSelectedStyle1(isActived, R.color.qbu_holo_blue_light, R.drawable.white);
    }

    @Override
    public void extraDataBind(Object data) {

    }
}
