/*
 * An abstract drawer activity that builds a demo slide menu with custom view holders. The toolbar
 * gets a purple background and a hamburger icon before the base class builds the action bar.
 * initMainFrameControl reads an optional server from the launching intent, keeps the support
 * action bar and then calls createSlideMenuItem. That method registers a header, default group and
 * child layouts, and test items whose callbacks show toasts through mActivity. The header holder
 * arrives later through a callback and is stored in mSlideMenuCustomHolder.
 */
package com.lanmetro.base.ui.example.SlideMenu_ActionBar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuFragment;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuChildWithInnerSubItemCallback;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuChildWithInnerSubItemHolder;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuGroupWithHeadCallback;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuGroupWithHeadHolder;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuGroupWithIndicateCallback;
import com.lanmetro.base.ui.activity.fragment.SlideMenuHolder.QBU_SlideMenuGroupWithIndicateHolder;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu.SlideMenuCustomHolder;
import com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu.SlideMenuCustomHolderCallback;
import com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu.SlideMenuDefaultChildHolder;
import com.lanmetro.base.ui.example.SlideMenu_ActionBar.CustomSlideMenu.SlideMenuDefaultGroupHolder;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.Arrays;

public abstract class CommonDrawerActivityExample extends QBU_MainFrameWithSlideMenu {

  /**
   * Group positions exposed to subclasses as protected constants.
   */
  protected static final int GROUP_INDEX_TEST_GROUP_LIST = 0;
  protected static final int GROUP_INDEX_LINK_STATUS = 1;
  protected static final int GROUP_INDEX_LOCAL_FOLDER_LIST = 2;
  protected static final int GROUP_INDEX_REMOTE_FOLDER_LIST = 3;
  /**
   * Ids passed to the SlideMenuItem constructors below; each test item and its sub item take
   * consecutive negative values from -1016 down to -1019.
   */
  protected static final int QBU_SM_ITEM_TEST_WITH_HEAD = -1016;
  protected static final int QBU_SM_ITEM_TEST_WITH_HEAD_SUB = -1017;
  protected static final int QBU_SM_ITEM_TEST = -1018;
  protected static final int QBU_SM_ITEM_TEST_SUB = -1019;

  /**
   * The activity itself, held as a field so the anonymous callbacks below can pass it to
   * Toast.makeText as the context.
   */
  protected Activity mActivity = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected boolean initCustomActionBar() {

    // Sets the custom toolbar layout first, then lets the base method build the action bar and
    // returns its result unchanged.
    setToolbarActivityCustomLayout(new QBU_Base.ToolbarDefaultLayout(true, R.drawable.background_button_purple, R.drawable.nav_action_ham));
    return super.initCustomActionBar();
  }

  /**
   * Server handed in by the launching intent under the key "server"; stays null when getIntent
   * returns null or the intent has no such extra.
   */
  protected QCL_Server SelServer = null;

  @Override
  protected boolean initMainFrameControl(Bundle savedInstanceState) {
    // The intent is null-checked before the parcelable is read, then the action bar is cached and
    // the menu is built; the method returns true in every case.
    Intent itData = getIntent();
    if (itData != null) {
      SelServer = (QCL_Server) itData.getParcelableExtra("server");
    }
    mActionBar = getSupportActionBar();

    createSlideMenuItem();
    return true;
  }



  /**
   * Builds the slide menu in a fixed order: header first, then default group and child layouts,
   * then the custom items, with addSlideMenuItem last so the group and its child are fully
   * configured before they are registered.
   */
  private void createSlideMenuItem() {
    String strInternalModelName = "";
    if (SelServer != null) {
      strInternalModelName = SelServer.getInternalModelName();
    }


    // The header uses the custom holder class; the callback's getViewHolder hands back the created
    // holder, which is kept in mSlideMenuCustomHolder, and its onClick does nothing.
    setSlideMenuHeaderItem(true, false,
            R.layout.qbu2_slide_menu_header, R.drawable.svg_ic_bg_bar, SlideMenuCustomHolder.class, new SlideMenuCustomHolderCallback() {
              @Override
              public void onClick(View view) {
              }

              @Override
              public void getViewHolder(SlideMenuCustomHolder viewHolder) {
                mSlideMenuCustomHolder = viewHolder;
              }
            },null);

    // Layout and holder pairs for groups and children that have no custom view of their own; the
    // two trailing arguments are left null.
    QBU_SlideMenuFragment.SlideMenuStruct smGroupDefaulttStruct = new QBU_SlideMenuFragment.SlideMenuStruct(R.layout.qbu_slide_menu_group_item_default, SlideMenuDefaultGroupHolder.class, null, null);
    QBU_SlideMenuFragment.SlideMenuStruct smChildDefaultStruct = new QBU_SlideMenuFragment.SlideMenuStruct(R.layout.qbu_slide_menu_child_item_default, SlideMenuDefaultChildHolder.class, null, null);
    new View(getApplicationContext()).setBackground(new ColorDrawable(0xFFF2F2F2));
    setSlideMenuDefaultItem(null, smGroupDefaulttStruct, smChildDefaultStruct);


    // Group item with a head layout; it gets button id 0 and an empty click callback.
    SlideMenuItem smTestWithHead = new SlideMenuItem(QBU_SM_ITEM_TEST_WITH_HEAD, "DCAlpha");
    smTestWithHead.setSlideMenuViewCustom(R.layout.qbu_slide_menu_group_item_3, QBU_SlideMenuGroupWithHeadHolder.class, new QBU_SlideMenuGroupWithHeadCallback() {
      @Override
      public void onClick(View view) {
      }
    });
    smTestWithHead.mBtnId = 0;

    // Child item whose layout splits into four tappable inner views; the four view ids listed here
    // name those inner views, and each callback below shows a toast naming which part was tapped.
    SlideMenuItem smTestWithHeadChild = new SlideMenuItem(QBU_SM_ITEM_TEST_WITH_HEAD_SUB,R.drawable.qbu_ic_filetype_folder, "Home");
    smTestWithHeadChild.mExtendData = null;
    smTestWithHeadChild.mBtnId = 0;
    smTestWithHeadChild.addInnerSubItemResId(Arrays.asList(R.id.qbu_iv_item_1, R.id.qbu_iv_item_2, R.id.qbu_iv_item_3, R.id.qbu_iv_item_4));
    smTestWithHeadChild.setSlideMenuViewCustom(R.layout.qbu_slide_menu_child_four_split_item_2, QBU_SlideMenuChildWithInnerSubItemHolder.class, new QBU_SlideMenuChildWithInnerSubItemCallback() {
      @Override
      public void onClick(View view) {

      }

      @Override
      public void onGroupItemClick() {
        Toast.makeText(mActivity, "onClick from group item callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem1lick() {
        Toast.makeText(mActivity, "onClick from childItem 1 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem2lick() {
        Toast.makeText(mActivity, "onClick from childItem 2 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem3lick() {
        Toast.makeText(mActivity, "onClick from childItem 3 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem4lick() {
        Toast.makeText(mActivity, "onClick from childItem 4 callback", Toast.LENGTH_SHORT).show();
      }

      // Returns true here, while the otherwise matching child under smTest returns false.
      @Override
      public boolean isWithOneSlideMenuItem() {
        return true;
      }
    });

    // Group item titled with the confirm string and using the indicator holder; its two callbacks,
    // onClick1 and onClick, each show a different toast.
    SlideMenuItem smTest = new SlideMenuItem(QBU_SM_ITEM_TEST, getString(R.string.confirm));
    smTest.setSlideMenuViewCustom(R.layout.qbu_slide_menu_group_item_2, QBU_SlideMenuGroupWithIndicateHolder.class, new QBU_SlideMenuGroupWithIndicateCallback() {
      @Override
      public void onClick1() {
        Toast.makeText(mActivity, "onClick1 from callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onClick(View view) {
        Toast.makeText(mActivity, "onClick from callback", Toast.LENGTH_SHORT).show();
      }
    });

    // Child of smTest with an empty title, but with the same icon, layout and four inner ids as
    // the head child.
    SlideMenuItem smTestChild = new SlideMenuItem(QBU_SM_ITEM_TEST_SUB,R.drawable.qbu_ic_filetype_folder, "");
    smTestChild.mExtendData = null;
    smTestChild.mBtnId = 0;
    smTestChild.addInnerSubItemResId(Arrays.asList(R.id.qbu_iv_item_1, R.id.qbu_iv_item_2, R.id.qbu_iv_item_3, R.id.qbu_iv_item_4));
    smTestChild.setSlideMenuViewCustom(R.layout.qbu_slide_menu_child_four_split_item_2, QBU_SlideMenuChildWithInnerSubItemHolder.class, new QBU_SlideMenuChildWithInnerSubItemCallback() {
      @Override
      public void onClick(View view) {

      }

      @Override
      public void onGroupItemClick() {
        Toast.makeText(mActivity, "onClick from group item callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem1lick() {
        Toast.makeText(mActivity, "onClick from childItem 1 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem2lick() {
        Toast.makeText(mActivity, "onClick from childItem 2 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem3lick() {
        Toast.makeText(mActivity, "onClick from childItem 3 callback", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onItem4lick() {
        Toast.makeText(mActivity, "onClick from childItem 4 callback", Toast.LENGTH_SHORT).show();
      }

      // False here, unlike the head child's true.
      @Override
      public boolean isWithOneSlideMenuItem() {
        return false;
      }
    });
    smTest.mBtnId = 0;
    // Registers smTest together with its single child, given as a one-element list, and passes
    // true as the last argument.
    addSlideMenuItem(smTest, Arrays.asList(smTestChild),true);
  }

 /**
  * Null until the header's getViewHolder callback runs.
  */
 private  SlideMenuCustomHolder mSlideMenuCustomHolder;

}
