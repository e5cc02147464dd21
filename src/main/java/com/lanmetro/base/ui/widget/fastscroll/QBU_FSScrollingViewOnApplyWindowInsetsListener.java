/*
 * Sets a view's padding to the padding it had when the listener was made, plus the left, right and
 * bottom system window insets, and gives those same insets to the fast scroller as its padding.
 * Because the base padding is read only once, repeated inset passes replace the inset part instead
 * of adding to it again.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Adds the system window insets to the view's padding (as set when this was made) and to the
 * fast scroller's.
 */
public class QBU_FSScrollingViewOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {
  private final int mPaddingLeft;
  private final int mPaddingTop;
  private final int mPaddingRight;
  private final int mPaddingBottom;
  @Nullable private final QBU_FastScroller mFastScroller;

  /**
   * The padding is read now, so any padding change made to the view after this listener is built
   * is overwritten at the next insets pass.
   */
  public QBU_FSScrollingViewOnApplyWindowInsetsListener(@NonNull View view, @Nullable QBU_FastScroller fastScroller) {
    mPaddingLeft = view.getPaddingLeft();
    mPaddingTop = view.getPaddingTop();
    mPaddingRight = view.getPaddingRight();
    mPaddingBottom = view.getPaddingBottom();
    mFastScroller = fastScroller;
  }

  @NonNull
  @Override
  public WindowInsets onApplyWindowInsets(@NonNull View view, @NonNull WindowInsets insets) {
    int left = mPaddingLeft + insets.getSystemWindowInsetLeft();
    int right = mPaddingRight + insets.getSystemWindowInsetRight();
    int bottom = mPaddingBottom + insets.getSystemWindowInsetBottom();
    // setPadding is skipped when nothing changed, which avoids a new layout on each insets pass.
    // The top stays at its base value, and a base left of 8 with a left inset of 24 gives 32.
    if (left != view.getPaddingLeft() || mPaddingTop != view.getPaddingTop()
        || right != view.getPaddingRight() || bottom != view.getPaddingBottom()) {
      view.setPadding(left, mPaddingTop, right, bottom);
    }
    if (mFastScroller != null) {
      mFastScroller.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(),
          insets.getSystemWindowInsetBottom());
    }
    // The insets are returned unconsumed.
    return insets;
  }
}
