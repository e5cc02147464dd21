package com.lanmetro.base.ui.widget.fastscroll;

import androidx.annotation.NonNull;

/**
 * A view that supplies its own fast scroll view helper.
 */
public interface QBU_FSViewHelperProvider {

  @NonNull
  QBU_FastScroller.ViewHelper getViewHelper();
}
