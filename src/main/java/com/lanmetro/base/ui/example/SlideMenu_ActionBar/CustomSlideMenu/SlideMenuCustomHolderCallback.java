/*
 * Receives each bound custom row so it can be filled, and handles clicks on its text views.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu;

import android.view.View;

public interface SlideMenuCustomHolderCallback extends View.OnClickListener {
    void getViewHolder(SlideMenuCustomHolder holder);
}
