/*
 * Supplies the popup text shown for a given item position.
 */
package com.lanmetro.base.ui.widget.fastscroll;

import androidx.annotation.Nullable;

public interface QBU_FSPopupTextProvider {

  @Nullable
  String getPopupText(int position);
}
