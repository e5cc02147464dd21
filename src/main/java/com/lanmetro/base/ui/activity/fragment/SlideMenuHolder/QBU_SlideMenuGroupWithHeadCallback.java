/*
 * Click callback for the headed group holder, adding nothing beyond View.OnClickListener.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;

public interface QBU_SlideMenuGroupWithHeadCallback extends View.OnClickListener {
}
