/*
 * Adapter that lets a bottom-sheet dialog report item clicks to the fragment example; it holds the
 * fragment given at construction and forwards each click to it.
 */
package com.lanmetro.base.ui.example.Menu_to_bottomSheet;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;

class Example_Menu_Bind_BottomSheetMenu_ItemClickListener implements QBU_BottomSheetDialogFragment.OnItemClickListener {
  private final Example_Menu_Bind_BottomSheetMenu fragment;

  Example_Menu_Bind_BottomSheetMenu_ItemClickListener(Example_Menu_Bind_BottomSheetMenu fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClickListener(int i, Drawable drawable, View view, int itemId, Object extra) {
    // Only the position and extra reach the fragment; the drawable, view and item id are dropped.
    fragment.OnPopupMenuItemClick(i, extra);
  }
}
