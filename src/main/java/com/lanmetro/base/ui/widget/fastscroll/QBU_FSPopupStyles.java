package com.lanmetro.base.ui.widget.fastscroll;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.util.Consumer;

import me.zhanghai.android.fastscroll.PopupStyles;

/**
 * Looks of the fast scroll popup: the default one, and one for the dark video screens.
 */
public class QBU_FSPopupStyles {

  public static Consumer<TextView> DEFAULT = PopupStyles.DEFAULT;

  public static Consumer<TextView> QVIDEODARKMODE = popupView -> {
    PopupStyles.DEFAULT.accept(popupView);
    popupView.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
    popupView.setTextColor(Color.WHITE);
  };
}
