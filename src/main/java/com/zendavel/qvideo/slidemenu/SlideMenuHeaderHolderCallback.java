/*
 * Receives the header holder for filling and handles header clicks.
 */
package com.zendavel.qvideo.slidemenu;

import android.view.View;

public interface SlideMenuHeaderHolderCallback extends View.OnClickListener {
    void getViewHolder(SlideMenuHeaderHolder holder);
}
