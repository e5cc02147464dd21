/*
 * Slide-menu group holder with a header whose extraDataBind is empty, so binding adds no views,
 * listeners or data beyond what the base holder does.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;

import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenu_ViewHolder_Interface;

public class QBU_SlideMenuGroupWithHeadHolder extends QBU_SlideMenuBaseViewHolder implements QBU_SlideMenu_ViewHolder_Interface {
    public QBU_SlideMenuGroupWithHeadHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void extraDataBind(Object slideMenuItemInfo) {

    }
}
