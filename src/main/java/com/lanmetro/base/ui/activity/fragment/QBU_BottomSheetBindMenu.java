/*
 * Turns an Android options menu into the content of a bottom sheet dialog.
 * onPrepareOptionsBottomSheetMenu counts the visible items by their show-as-action flag and
 * decides whether converting is worthwhile. If it is, it hides every item that is not shown
 * always, copies the visible ones into bottom sheet items and builds one of three stored dialog
 * fragments. In pure-menu mode it also adds an always-shown "More" action, and
 * onOptionsItemSelected answers that action by showing the stored fragment. A prepare call must
 * come before showBottomSheet, which shows nothing until a fragment exists, and
 * setBottomSheetMenuParams must come before preparing for its icon choices to apply.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

import java.util.ArrayList;
import java.util.List;

public class QBU_BottomSheetBindMenu {

    /**
     * One dialog per mode: plain options menu, options menu in action mode, and the popup
     * conversion; each is replaced on every prepare in its mode.
     */
    private QBU_BottomSheetDialogFragment mBottomSheetDialogFragmentPureMenu = null;
    private QBU_BottomSheetDialogFragment mBottomSheetDialogFragmentPureActionModeMenu = null;
    private QBU_BottomSheetDialogFragment mBottomSheetDialogFragment = null;
    /**
     * Item id of the added "More" action; onOptionsItemSelected matches on it, and the conversion
     * loop keeps this item visible.
     */
    private final int MENU_ID_CUSTOM_MORE = 2147482648;
    private Params mBottomSheetMenuParams = null;

    public QBU_BottomSheetBindMenu(){

    }

    public void onPrepareOptionsMenu(Menu menu, QBU_BottomSheetDialogFragment.OnItemClickListener ireListener) {
        onPrepareOptionsBottomSheetMenu(true, false, menu, ireListener);
    }

    public void onPrepareOptionsMenuInActionMode(Menu menu, QBU_BottomSheetDialogFragment.OnItemClickListener ireListener){
        onPrepareOptionsBottomSheetMenu(true, true, menu, ireListener);
    }

    /**
     * Returns true only when bottom sheets are supported and the tapped item is the added "More"
     * action, so callers can fall through to their own handling for every other id.
     */
    public boolean onOptionsItemSelected(MenuItem item, boolean inActionMode, FragmentManager fragmentManager){
        boolean handled = false;
        if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
            int buttonId = item.getItemId();
            if (buttonId == MENU_ID_CUSTOM_MORE) {
                showBottomSheet(true, inActionMode, fragmentManager);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * In action mode isPureMenu is ignored and the action-mode fragment is shown; a null fragment
     * (never prepared, or prepare returned early) means nothing is shown.
     */
    public void showBottomSheet(boolean isPureMenu, boolean inActionMode, FragmentManager fragmentManager) {
        if(inActionMode){
            if (mBottomSheetDialogFragmentPureActionModeMenu != null) {
                mBottomSheetDialogFragmentPureActionModeMenu.show(fragmentManager, "");
            }
        }else {
            if(isPureMenu) {
                if (mBottomSheetDialogFragmentPureMenu != null) {
                    mBottomSheetDialogFragmentPureMenu.show(fragmentManager, "");
                }
            }else{
                if (mBottomSheetDialogFragment != null) {
                    mBottomSheetDialogFragment.show(fragmentManager, "");
                }
            }
        }
    }

    public void setBottomSheetMenuParams(Params params){
        mBottomSheetMenuParams = params;
    }

    /**
     * Builds and immediately shows the non-pure sheet from a popup's menu, without adding a "More"
     * item, and only when the device check allows popup conversion.
     */
    public void onPopupToBottomSheetMenu(Menu menu, FragmentManager fragmentManager, QBU_BottomSheetDialogFragment.OnItemClickListener ireListener){
        if(QCL_AndroidDevice.isSupportPopupMenuToBottomSheetMenu()){
            onPrepareOptionsBottomSheetMenu(false, false, menu, ireListener);
            showBottomSheet(false, false, fragmentManager);
        }
    }

    private void onPrepareOptionsBottomSheetMenu(boolean isPureMenu, boolean inActionMode, Menu menu, QBU_BottomSheetDialogFragment.OnItemClickListener ireListener) {
            if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
            int visibleMenuItemCount = 0;
            int alwaysShowCount = 0;
            int neverShowCount = 0;
            int ifRoomCount = 0;

            // Items with the with-text flag, or invisible items, are counted only toward
            // visibleMenuItemCount or not at all, so they never match the always/never/if-room
            // counters.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                boolean isVisible = item.isVisible();
                if (isVisible) {
                    visibleMenuItemCount++;
                }
                int flag = getShowAsActionFlag(item);
                if ((flag == MenuItem.SHOW_AS_ACTION_ALWAYS) && isVisible) {
                    alwaysShowCount++;
                } else if ((flag == MenuItem.SHOW_AS_ACTION_NEVER) && isVisible) {
                    neverShowCount++;
                } else if ((flag == MenuItem.SHOW_AS_ACTION_IF_ROOM) && isVisible) {
                    ifRoomCount++;
                }
            }

            List<QBU_BottomSheetDialogFragment.QBU_BottomSheetItem> bottomSheetItemList = new ArrayList<>();

            // A single visible item is converted only if it is never or if-room, for example one
            // overflow item. Otherwise, when every visible item is already an always action, there
            // is nothing to move. With zero visible items both counts are 0, so this also returns.
            if (visibleMenuItemCount == 1) {
                if ((neverShowCount == 1) || (ifRoomCount == 1)) { // allow build bottom sheet menu for one item
                    // continue convert
                } else {
                    return;
                }
            } else if (alwaysShowCount == visibleMenuItemCount) {
                return;
            }

            if(isPureMenu) {
                final int moreIcon = (mBottomSheetMenuParams != null) && (mBottomSheetMenuParams.moreIconResId > 0) ?
                        mBottomSheetMenuParams.moreIconResId :
                        R.drawable.qbu_ic_icon_nav_more_dark;

                // add the custom "More"
                menu.removeItem(MENU_ID_CUSTOM_MORE);
                // Order Menu.NONE + 100 (100) places "More" after items with lower order values.
                MenuItem itemMore = menu.add(Menu.NONE, MENU_ID_CUSTOM_MORE, Menu.NONE + 100, R.string.more).setIcon(moreIcon);
                itemMore.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            int iconCount = 0;
            int previousGroupId = 0;
            QBU_BottomSheetDialogFragment.QBU_BottomSheetItem  previousBottomSheetItem = null;
            for(int i = 0; i < menu.size(); i++){
                MenuItem item = menu.getItem(i);
                int id = item.getItemId();
                QBU_BottomSheetDialogFragment.QBU_BottomSheetItem bottomSheetItem =  new QBU_BottomSheetDialogFragment.QBU_BottomSheetItem(id);
                bottomSheetItem.title = item.getTitle().toString();
                // Icons are copied only when params exist and ask for them; otherwise every sheet
                // item is text only, and iconCount stays 0.
                if((mBottomSheetMenuParams == null) || (!mBottomSheetMenuParams.isShowIcon)) {
                    bottomSheetItem.iconImgDrawable = null;
                }else{
                    bottomSheetItem.iconImgDrawable = item.getIcon();
                }
                bottomSheetItem.isShowDividerAtBottom = false;
                int currentGroupId = item.getGroupId();
                // Group tracking runs over all visible items, including always actions and "More".
                // When a visible item's group is 0 or differs from a nonzero previous group, the
                // last item added to the list gets a bottom divider. Example: visible groups 1, 1,
                // 2 put a divider under the second item; groups 0, 0 give none.
                if (item.isVisible()) {
                    if (previousGroupId != 0) {
                        if ((currentGroupId == 0) || (previousGroupId != currentGroupId)) {
                            // divider line
                            if(previousBottomSheetItem != null) {
                                previousBottomSheetItem.isShowDividerAtBottom = true;
                            }
                        }
                    }
                    previousGroupId = currentGroupId;
                }

                // remove the non-action item
                if ((getShowAsActionFlag(item) != MenuItem.SHOW_AS_ACTION_ALWAYS) && (item.getItemId() != MENU_ID_CUSTOM_MORE)) {
                    if (item.isVisible()) {
                        if(bottomSheetItem.iconImgDrawable != null) {
                            iconCount++;
                        }
                        bottomSheetItemList.add(bottomSheetItem);
                        previousBottomSheetItem = bottomSheetItem;
                    }
                    item.setVisible(false);
                }
            }

            if (inActionMode) {
                 mBottomSheetDialogFragmentPureActionModeMenu = QBU_BottomSheetDialogFragment.newInstance(bottomSheetItemList, iconCount, ireListener);
            } else {
                if(isPureMenu) {
                    mBottomSheetDialogFragmentPureMenu = QBU_BottomSheetDialogFragment.newInstance(bottomSheetItemList, iconCount, ireListener);
                }else{
                    mBottomSheetDialogFragment =  QBU_BottomSheetDialogFragment.newInstance(bottomSheetItemList, iconCount, ireListener);
                }
            }
        }
    }

    /**
     * Reads the flag through the support MenuItemImpl because MenuItem has no getter for it.
     * Precedence is always, then if-room, then with-text. Any item that is not a MenuItemImpl
     * fails the cast and is reported as never.
     */
    @SuppressLint("RestrictedApi")
    private static int getShowAsActionFlag(MenuItem item) {
        try {
            MenuItemImpl impl = (MenuItemImpl) item;
            if (impl.requiresActionButton()) {
                return MenuItem.SHOW_AS_ACTION_ALWAYS;
            }
            if (impl.requestsActionButton()) {
                return MenuItem.SHOW_AS_ACTION_IF_ROOM;
            }
            if (impl.showsTextAsAction()) {
                return MenuItem.SHOW_AS_ACTION_WITH_TEXT;
            }
        }catch (Exception e){
            e.printStackTrace();
            return MenuItem.SHOW_AS_ACTION_NEVER;
        }
        return MenuItem.SHOW_AS_ACTION_NEVER;
    }

    /**
     * isShowIcon controls copying item icons into the sheet, and a moreIconResId above 0 replaces
     * the default "More" drawable.
     */
    public static final class Params{
        public boolean isShowIcon;
        public int moreIconResId;
        public Params(final boolean isShowIcon, final int moreIconResId){
            this.isShowIcon = isShowIcon;
            this.moreIconResId = moreIconResId;
        }
    }

}
