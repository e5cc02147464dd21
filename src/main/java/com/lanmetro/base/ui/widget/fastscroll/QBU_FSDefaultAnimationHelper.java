package com.lanmetro.base.ui.widget.fastscroll;

import android.view.View;

import androidx.annotation.NonNull;

import me.zhanghai.android.fastscroll.DefaultAnimationHelper;

/**
 * Slides the scroll bar in and out and fades the popup; the bar hides itself after a while
 * unless auto hide is turned off.
 */
public class QBU_FSDefaultAnimationHelper extends DefaultAnimationHelper implements QBU_FastScroller.AnimationHelper {

    public QBU_FSDefaultAnimationHelper(@NonNull View view) {
        super(view);
    }
}
