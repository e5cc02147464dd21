/*
 * Callback for the indicate group holder; a title click calls onClick1.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;

public interface QBU_SlideMenuGroupWithIndicateCallback extends View.OnClickListener {
    void onClick1();
}
