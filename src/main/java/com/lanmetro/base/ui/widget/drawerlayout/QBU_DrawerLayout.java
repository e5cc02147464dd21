/*
 * A DrawerLayout that turns off padding clipping and refuses to intercept touch moves that travel
 * more vertically than horizontally. Vertical gestures therefore stay with child views such as
 * scrolling lists, while other moves still go to the base drawer logic.
 */
package com.lanmetro.base.ui.widget.drawerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

//QBU_DrawerLayout modify from androidx.drawerlayout.widget.DrawerLayout
public class QBU_DrawerLayout extends DrawerLayout {
    
    /**
     * Position of the most recent ACTION_DOWN, used as the origin for measuring every later move
     * in the same gesture.
     */
    private float mDownX = 0;
    private float mDownY = 0;

    public QBU_DrawerLayout(@NonNull Context context) {
        super(context);
        setDrawerLayout();
    }

    public QBU_DrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDrawerLayout();
    }

    public QBU_DrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawerLayout();
    }

    /**
     * Shared by all three constructors, so the setting applies however the layout is inflated or
     * created.
     */
    private void setDrawerLayout(){
        setClipToPadding(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: down at (100,100), move to (110,140) gives dx 10 and dy 40; vertical
                // wins, so false is returned without asking the base class.
                final float dx = ev.getX() - mDownX;
                final float dy = ev.getY() - mDownY;
                float absoluteX = Math.abs(dx);
                float absoluteY = Math.abs(dy);
                // mostly vertical moves are left to the child views
                if (absoluteY > absoluteX)
                    return false;
                // Equal or mostly horizontal distances fall through to the base class decision.
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
