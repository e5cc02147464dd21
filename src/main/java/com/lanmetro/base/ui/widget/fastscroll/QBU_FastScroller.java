/*
 * Extends the library fast scroller with a switch that keeps the scroll bar and popup hidden.
 * Every animation call from the base scroller goes through a HideableAnimationHelper wrapped
 * around the given helper. That wrapper records the last track and thumb views and drops show
 * calls while the switch is on. setHideScrollbar sets the switch and, once the views are known,
 * hides the bar at once.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import me.zhanghai.android.fastscroll.FastScroller;

/**
 * Fast scroll bar (track, thumb and popup) of a scrolling view; built by QBU_FSBuilder. The bar
 * can be hidden on demand.
 */
public class QBU_FastScroller extends FastScroller {

    public interface ViewHelper extends FastScroller.ViewHelper {
    }

    public interface AnimationHelper extends FastScroller.AnimationHelper {
    }

    private final HideableAnimationHelper mHideable;

    public QBU_FastScroller(@NonNull ViewGroup view, @NonNull ViewHelper viewHelper, @Nullable Rect padding,
                            @NonNull Drawable trackDrawable, @NonNull Drawable thumbDrawable,
                            @NonNull Consumer<TextView> popupStyle, @NonNull AnimationHelper animationHelper) {
        // The wrapper is made here and handed to a private constructor, so that the same object
        // goes to super and into mHideable; a field can't be assigned before super runs.
        this(view, viewHelper, padding, trackDrawable, thumbDrawable, popupStyle, new HideableAnimationHelper(animationHelper));
    }

    private QBU_FastScroller(ViewGroup view, ViewHelper viewHelper, Rect padding, Drawable trackDrawable,
                             Drawable thumbDrawable, Consumer<TextView> popupStyle, HideableAnimationHelper helper) {
        super(view, viewHelper, padding, trackDrawable, thumbDrawable, popupStyle, helper);
        mHideable = helper;
    }

    /**
     * Hides the scroll bar (and keeps it hidden) or lets it show again when the view scrolls.
     */
    public void setHideScrollbar(boolean isHide) {
        // Setting false does not show the bar by itself; the bar shows again at the next
        // showScrollbar call from the base scroller.
        mHideable.mHide = isHide;
        // mTrack stays null until the base scroller first calls show or hide, so hiding before
        // that only sets the switch.
        if (isHide && mHideable.mTrack != null) {
            mHideable.mTarget.hideScrollbar(mHideable.mTrack, mHideable.mThumb);
        }
    }

    private static class HideableAnimationHelper implements FastScroller.AnimationHelper {
        final FastScroller.AnimationHelper mTarget;
        boolean mHide = false;
        View mTrack;
        View mThumb;

        HideableAnimationHelper(FastScroller.AnimationHelper target) {
            mTarget = target;
        }

        @Override
        public void showScrollbar(@NonNull View trackView, @NonNull View thumbView) {
            mTrack = trackView;
            mThumb = thumbView;
            // The views are saved even while the bar is hidden, so that setHideScrollbar can hide
            // them later.
            if (!mHide) mTarget.showScrollbar(trackView, thumbView);
        }

        @Override
        public void hideScrollbar(@NonNull View trackView, @NonNull View thumbView) {
            mTrack = trackView;
            mThumb = thumbView;
            // Hide calls always pass through, so the bar can still go away while the switch is on.
            mTarget.hideScrollbar(trackView, thumbView);
        }

        @Override
        public boolean isScrollbarAutoHideEnabled() {
            return mTarget.isScrollbarAutoHideEnabled();
        }

        @Override
        public int getScrollbarAutoHideDelayMillis() {
            return mTarget.getScrollbarAutoHideDelayMillis();
        }

        @Override
        public void showPopup(@NonNull View popupView) {
            // The popup is likewise kept hidden while the switch is on.
            if (!mHide) mTarget.showPopup(popupView);
        }

        @Override
        public void hidePopup(@NonNull View popupView) {
            // Always forwarded, so a popup that is already shown can still leave.
            mTarget.hidePopup(popupView);
        }
    }
}
