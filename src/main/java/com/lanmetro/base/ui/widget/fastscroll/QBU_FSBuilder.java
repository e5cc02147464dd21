/*
 * Gathers settings for a fast scroller attached to a given ViewGroup and constructs it in build.
 * The constructor already applies the default style, so track, thumb and popup style come from
 * resources before any setter runs, and later setters or style calls overwrite them. The view
 * helper and animation helper are resolved only at build time: an explicitly set one is used,
 * otherwise one is derived from the view's type or a default animation helper is created. Most
 * setters return the builder for chaining; the two animation methods return nothing.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;

public class QBU_FSBuilder {

  public static final int UI_STYLE_DEFAULT = 0;
  public static final int UI_STYLE_QVIDEODARK = 1;
  /**
   * Supplies the context for style resources and is handed to the scroller and to any helper
   * created here.
   */
  private final ViewGroup mView;
  @Nullable private QBU_FastScroller.ViewHelper mViewHelper;
  /**
   * Only consulted when a RecyclerView helper is created; ignored if a view helper was set
   * directly or is provided by the view itself.
   */
  @Nullable private QBU_FSPopupTextProvider mQBUFSPopupTextProvider;

  /**
   * Stays null unless a padding setter is called; null is passed to the scroller as is.
   */
  @Nullable private Rect mPadding;

  @Nullable private Drawable mTrackDrawable;
  @Nullable private Drawable mThumbDrawable;
  @Nullable private Consumer<TextView> mPopupStyle;

  @Nullable private QBU_FastScroller.AnimationHelper mAnimationHelper;

  public QBU_FSBuilder(ViewGroup view) {
    mView = view;
    useDefaultStyle();
  }

  @NonNull
  public QBU_FSBuilder setViewHelper(@NonNull QBU_FastScroller.ViewHelper viewHelper) {
    mViewHelper = viewHelper;
    return this;
  }

  @NonNull
  public QBU_FSBuilder setPopupTextProvider(
      @NonNull QBU_FSPopupTextProvider QBU_FSPopupTextProvider) {
    mQBUFSPopupTextProvider = QBU_FSPopupTextProvider;
    return this;
  }

  @NonNull
  public QBU_FSBuilder setPadding(int left, int top, int right, int bottom) {
    // Reuses the existing Rect, so repeated calls do not allocate a new one.
    if (mPadding == null) {
      mPadding = new Rect();
    }
    mPadding.set(left, top, right, bottom);
    return this;
  }

  @NonNull
  public QBU_FSBuilder setPadding(@Nullable Rect rect) {
    // Null clears any earlier padding; otherwise the values are copied into the builder's own
    // Rect, so later changes to the caller's rect have no effect here.
    if (rect == null) {
      mPadding = null;
    } else {
      if (mPadding == null) {
        mPadding = new Rect();
      }
      mPadding.set(rect);
    }
    return this;
  }

  @NonNull
  public QBU_FSBuilder setTrackDrawable(@NonNull Drawable drawable) {
    mTrackDrawable = drawable;
    return this;
  }

  @NonNull
  public QBU_FSBuilder setThumbDrawable(@NonNull Drawable drawable) {
    mThumbDrawable = drawable;
    return this;
  }

  @NonNull
  public QBU_FSBuilder setPopupStyle(@NonNull Consumer<TextView> popupStyle) {
    mPopupStyle = popupStyle;
    return this;
  }

  /**
   * Any unknown value falls back to the default style; either branch replaces drawables and popup
   * style set earlier through the individual setters.
   */
  @NonNull
  public QBU_FSBuilder setUIStyle(int style) {
    switch (style) {
      case UI_STYLE_QVIDEODARK:
        useQvideoDarkStyle();
        break;
      case UI_STYLE_DEFAULT:
      default:
        useDefaultStyle();
    }
    return this;
  }

  @NonNull
  public QBU_FSBuilder useDefaultStyle() {
    Context context = mView.getContext();
    // Both styles use the same tinted track; they differ only in the thumb drawable and popup
    // style.
    mTrackDrawable =
        QBU_FSUtils.getGradientDrawableWithTintAttr(
            R.drawable.qbu_fs_track, R.attr.colorControlNormal, context);
    mThumbDrawable = context.getDrawable(R.drawable.ic_icon_scrollbar);
    mPopupStyle = QBU_FSPopupStyles.DEFAULT;
    return this;
  }

  @NonNull
  public QBU_FSBuilder useQvideoDarkStyle() {
    Context context = mView.getContext();
    mTrackDrawable =
        QBU_FSUtils.getGradientDrawableWithTintAttr(
            R.drawable.qbu_fs_track, R.attr.colorControlNormal, context);
    mThumbDrawable = context.getDrawable(R.drawable.ic_icon_scrollbar_dark_qvideo);
    mPopupStyle = QBU_FSPopupStyles.QVIDEODARKMODE;
    return this;
  }

  public void setAnimationHelper(
          @Nullable QBU_FastScroller.AnimationHelper animationHelper) {
    mAnimationHelper = animationHelper;
  }

  /**
   * Replaces any helper set earlier with a new default helper that has auto-hide off; a later
   * setAnimationHelper call would in turn replace this one.
   */
  public void disableScrollbarAutoHide() {
    QBU_FSDefaultAnimationHelper defaultAnimationHelper = new QBU_FSDefaultAnimationHelper(mView);
    defaultAnimationHelper.setScrollbarAutoHideEnabled(false);
    mAnimationHelper = defaultAnimationHelper;
  }

  @NonNull
  public QBU_FastScroller build() {
    return new QBU_FastScroller(
            mView,
            getOrCreateViewHelper(),
        mPadding,
        mTrackDrawable,
        mThumbDrawable,
        mPopupStyle,
            getOrCreateAnimationHelper());
  }

  /**
   * An explicit helper wins, then one provided by the view, then a RecyclerView helper; scroll
   * views and web views are rejected with a hint, and any other type throws at build time.
   */
  private QBU_FastScroller.ViewHelper getOrCreateViewHelper() {
    if (mViewHelper != null) {
      return mViewHelper;
    }
    if (mView instanceof QBU_FSViewHelperProvider) {
      return ((QBU_FSViewHelperProvider) mView).getViewHelper();
    }
    if (mView instanceof RecyclerView) {
      return new QBU_FSRecyclerViewHelper((RecyclerView) mView, mQBUFSPopupTextProvider);
    }
      if (mView instanceof NestedScrollView) {
          throw new UnsupportedOperationException("Please use QBU_FSNestedScrollQBUFSView instead of " +
                  NestedScrollView.class.getSimpleName() + " for fast scroll");
      }
      if (mView instanceof ScrollView) {
          throw new UnsupportedOperationException("Please use QBU_FSScrollQBUFSView instead of " +
                  ScrollView.class.getSimpleName() + " for fast scroll");
    }
    if (mView instanceof WebView) {
      throw new UnsupportedOperationException("Please use QBU_FSWebQBUFSView instead of " +
          WebView.class.getSimpleName() + " for fast scroll");
    }
    throw new UnsupportedOperationException(
        mView.getClass().getSimpleName() + " is not supported for fast scroll");
  }


  /**
   * Without an explicit helper, a fresh default helper is created for the view on each build.
   */
  private QBU_FastScroller.AnimationHelper getOrCreateAnimationHelper() {
    if (mAnimationHelper != null) {
      return mAnimationHelper;
    }
    return new QBU_FSDefaultAnimationHelper(mView);
  }
}
