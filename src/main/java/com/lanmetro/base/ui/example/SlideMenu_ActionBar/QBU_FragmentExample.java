/*
 * A fragment that gathers its options menu items into a bottom-sheet dialog instead of showing
 * them on the toolbar. Each prepare pass collects the eligible items, hides them and rebuilds the
 * sheet. The action_custom_more item opens the sheet, and a tap inside it is routed through
 * doOptionsItemSelected and then to the host activity. While the view exists it turns on the host
 * toolbar's overlay, and onDestroy turns the background overlap off again. The host activity must
 * be a QBU_Toolbar, since both lifecycle methods cast to it.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetViewHolder;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

import java.util.ArrayList;

public class QBU_FragmentExample extends QBU_BaseFragment {

  @Override
  public QBU_Base.ToolbarDefaultLayout getToolbarFragmentCustomLayout() {

    return new QBU_Base.ToolbarDefaultLayout(true, R.color.qbu_dark_red, R.drawable.nav_action_ham);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Toolbar overlay setting
    ((QBU_Toolbar) getActivity()).enableActionBarOverlay2(true);
    ((QBU_Toolbar) getActivity()).setOverlapToolbarBackground(true, 1);

    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Toolbar overlay setting
    ((QBU_Toolbar) getActivity()).setOverlapToolbarBackground(false, 0);
  }

  @Override
  protected int getIdFragmentContentLayout() {
    return 0;
  }

  @Override
  protected boolean hasFragmentOptionsMenu() {
    return false;
  }

  @Override
  public String getActionBarTitleString() {
    return null;
  }

  @Override
  public String getActionBarSubtitleString() {
    return null;
  }

  @Override
  public boolean processBackPressed() {
    return false;
  }

  @Override
  protected boolean init(ViewGroup viewGroup) {
    return false;
  }

  @Override
  protected void deinit() {

  }

  @Override
  protected void doConfigurationChanged(Configuration newConfig) {

  }

  @Override
  protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.qbu_example_menu, menu);
  }

  @Override
  protected void doPrepareOptionsMenu(Menu menu) {
    // Items are collected in menu order, skipping search and custom_more. A hidden item is kept
    // only if it was moved on the last pass, so items hidden by the loop below are still picked up
    // next time. Example: with search, more, A and B all visible, the first pass moves A and B and
    // hides them; the second pass sees them invisible but listed in mMovedMenuItems and collects
    // them again.
    ArrayList<QBU_BottomSheetDialogFragment.QBU_BottomSheetItem> arrayList = new ArrayList<>();
    ArrayList<MenuItem> movedItems = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem m = menu.getItem(i);
      if (!m.isVisible() && !mMovedMenuItems.contains(m)) {
        continue;
      }
      if (m.getItemId() == R.id.action_search) {
        continue;
      }
      if (m.getItemId() == R.id.action_custom_more) {
        continue;
      }
      movedItems.add(m);
      // The MenuItem itself travels as the item's extra so the click listener can cast it back.
      arrayList.add(new QBU_BottomSheetDialogFragment.QBU_BottomSheetItem(m.getTitle().toString(), m.getIcon(), m));
    }
    // Replaced rather than merged, so an item no longer collected stops being carried over to
    // later passes.
    mMovedMenuItems = movedItems;
    // 清除配置的 Toolbar menu icon
    for (int i = 0; i < menu.size(); i++) {
      MenuItem m = menu.getItem(i);
      if (!m.isVisible()) {
        continue;
      }
      if (m.getItemId() == R.id.action_search) {
        continue;
      }
      if (m.getItemId() == R.id.action_custom_more) {
        continue;
      }
      m.setVisible(false);
    }
    // A new dialog fragment is built on every prepare pass, so the sheet reflects the latest
    // collected items; 0 and BottomSheetDataHolder are passed as its remaining options.
    mBottomSheetDialogFragment = QBU_BottomSheetDialogFragment.newInstance(
            arrayList,
            mBottomSheetOnItemClickListener,
            0,
            BottomSheetDataHolder.class);
  }

  @Override
  protected boolean doOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_custom_more) {
      // Shows the sheet only after a prepare pass has built it and while a fragment manager is
      // attached; the method returns false in every case, so the item is reported as not consumed.
      if (mBottomSheetDialogFragment != null && getFragmentManager() != null) {
        mBottomSheetDialogFragment.show(getFragmentManager(), "");
      }
    }
    return false;
  }

  protected QBU_BottomSheetDialogFragment mBottomSheetDialogFragment;
  private ArrayList<MenuItem> mMovedMenuItems = new ArrayList<>();
  private final QBU_BottomSheetDialogFragment.OnItemClickListener mBottomSheetOnItemClickListener =
          new QBU_BottomSheetDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, Drawable icon, View view, int resId,
                                            Object extra) {
              // The extra is the MenuItem stored when the sheet was built. With this class's
              // doOptionsItemSelected, which returns false, every tapped item is also passed on to
              // the activity.
              MenuItem menuItem = (MenuItem) extra;
              if (!doOptionsItemSelected(menuItem)) {
                // 不涉及 Fragment 的選單, 一律交給 Activity 作事情
                getActivity().onOptionsItemSelected(menuItem);
              }
            }
          };

  /**
   * Row holder for the sheet; createNewHolder makes a fresh instance for each new row view.
   */
  public static class BottomSheetDataHolder extends QBU_BottomSheetViewHolder {
    public BottomSheetDataHolder(View itemView) {
      super(itemView);
    }

    @Override
    public BottomSheetDataHolder createNewHolder(View newItemView) {
      return new BottomSheetDataHolder(newItemView);
    }

    @Override
    public void extraDataBind(Object data) {
      super.extraDataBind(data);
      // Hides the action icon on every row and shows the separator line only on the row whose
      // title equals the advance_search string.
      getActionIconImageView().setVisibility(View.GONE);
      if (((MenuItem) data).getTitle().equals(itemView.getResources().getString(R.string.advance_search))) {
        getSeparateLineTextView().setVisibility(View.VISIBLE);
      } else {
        getSeparateLineTextView().setVisibility(View.GONE);
      }
    }
  }
}
