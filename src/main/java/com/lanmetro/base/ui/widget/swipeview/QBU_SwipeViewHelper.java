package com.lanmetro.base.ui.widget.swipeview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the swipe rows of a list.
 */
public class QBU_SwipeViewHelper {

    /**
     * Closes every open swipe row among the children of the list.
     */
    public static void closeAllSwipeView(ViewGroup parent) {
        if (parent == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof QBU_SwipeView && ((QBU_SwipeView) child).isSwipeViewOpened()) {
                ((QBU_SwipeView) child).smoothCloseSwipeView();
            }
        }
    }
}
