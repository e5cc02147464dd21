/*
 * Declares the click callbacks a child slide-menu holder fires: the group row, four numbered
 * sub-items, and a single-item flag.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;

public interface QBU_SlideMenuChildWithInnerSubItemCallback extends View.OnClickListener {
    boolean isWithOneSlideMenuItem();
    void onGroupItemClick();

    void onItem1lick();
    void onItem2lick();
    void onItem3lick();
    void onItem4lick();
}
