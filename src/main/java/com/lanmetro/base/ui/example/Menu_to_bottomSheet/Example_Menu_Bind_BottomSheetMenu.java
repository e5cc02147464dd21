/*
 * A fragment that, in onCreate, asks the base class to bind its options menu to a bottom-sheet
 * menu, but only when QCL_AndroidDevice reports bottom-sheet support. Its other base-class hooks
 * return neutral values: a layout id of 0, no options menu, null titles, and false from the back,
 * init and item handlers. OnPopupMenuItemClick is the hook that this package's bottom-sheet
 * item-click listener calls.
 */
package com.lanmetro.base.ui.example.Menu_to_bottomSheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BottomSheetBindMenu;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

public class Example_Menu_Bind_BottomSheetMenu extends QBU_BaseFragment {
  private void ExamplepopUpMenuBindToBottomSheetMenu(){
    View anchorView = null;
    anchorView.findViewById(R.id.qbu_base_item_info);
    throw null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On devices without support the setter is never called, so no Params reach the base class.
    if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
      setMenuBindToBottomSheetMenuParams(new QBU_BottomSheetBindMenu.Params(true, 0));
    }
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
  protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  @Override
  protected void doPrepareOptionsMenu(Menu menu) {
  }

  @Override
  protected boolean doOptionsItemSelected(MenuItem item) {
    return false;
  }

  /**
   * Final and package-private, so the listener in this package can forward the clicked position
   * and extra while subclasses cannot replace it; the body does nothing.
   */
  final void OnPopupMenuItemClick(int position, Object extra) {
  }



  @Override
  protected void doConfigurationChanged(Configuration newConfig) {

  }

}
