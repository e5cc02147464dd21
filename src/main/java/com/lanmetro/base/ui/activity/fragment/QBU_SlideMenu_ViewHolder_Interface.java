/*
 * Declares the one hook through which a slide-menu view holder receives extra data of any type.
 */
package com.lanmetro.base.ui.activity.fragment;

public interface QBU_SlideMenu_ViewHolder_Interface {
    void extraDataBind(Object extraData);
}
