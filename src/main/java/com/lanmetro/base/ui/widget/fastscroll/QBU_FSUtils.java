package com.lanmetro.base.ui.widget.fastscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers of the fast scroller.
 */
class QBU_FSUtils {

  /**
   * The drawable tinted with the colour of the theme attribute.
   */
  static Drawable getGradientDrawableWithTintAttr(int drawableRes, int tintAttrRes, Context context) {
    Drawable drawable = context.getDrawable(drawableRes).mutate();
    TypedArray a = context.obtainStyledAttributes(new int[] { tintAttrRes });
    try {
      if (a.hasValue(0)) drawable.setTintList(a.getColorStateList(0));
    } finally {
      a.recycle();
    }
    return drawable;
  }
}
