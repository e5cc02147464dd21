package com.lanmetro.base.ui.activity.drawertoolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuFragment;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuFourSplitItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuGroupItemInfo;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A Main Frame support Slide Menu.
 * Show slide menu to user choose something.
 *
 */
public abstract class QBU_MainFrameWithSlideMenu extends QBU_DrawerWithFixLeftRight
{
    /**
     * Standard item ids are negative, from -1000 to -1009. Lookup and removal go by id, so app
     * items need distinct ids.
     */
    public final static int QBU_SM_ITEM_BASE_ID                                     = 0;
    public final static int QBU_SM_ITEM_SETTINGS                                    = -1003;
    public final static int QBU_SM_ITEM_BACKGROUND_TASK                             = -1001;
    public final static int QBU_SM_ITEM_DOWNLOAD_FOLDER                             = -1002;
    public final static int QBU_SM_ITEM_MANAGE_SHARED_LINK                          = -1000;
    public final static int QBU_SM_ITEM_ABOUT                                       = -1004;
    public final static int QBU_SM_ITEM_CONTACT_SUPPORT                             = -1005;
    public final static int QBU_SM_ITEM_LOGOUT                                      = -1006;
    public final static int QBU_SM_ITEM_INSTANT                                     = -1007;
    public final static int QBU_SM_ITEM_BACKUP                                      = -1008;
    public final static int QBU_SM_ITEM_HELP_REQUEST                                = -1009;

    /**
     * Delay in milliseconds before processDelaySlideMenuClick runs.
     */
    public final static int QBU_SM_CLICKPROCESS_DELAY_TIME                          = 300;

    private boolean mIsSlideMenuRefreshModeEnabled                                  = false; // you may call "enableSlideMenuRefreshMode" before slide menu is ready.

    //
    protected QBU_SlideMenuFragment mLeftSlideMenuFragment                          = null;
    protected QBU_SlideMenuFragment mFixLeftSlideMenuFragment                       = null;
    private boolean mWillFixSlideMenuDisplayOnLandscapeMode                         = true;
    /**
     * @name Interface to be implemented
     * @{
     */
    /**
     * Determine is item of this id will be added into slide menu group item.
     * @param id Id of slide menu group item. ex: QBU_SM_ITEM_SETTINGS
     * @return true means support this item.
     */
    protected abstract boolean isSlideMenuGroupItemSupported(int id);
    /**
     * Determine is slide menu group item has icon or not.
     * @return true means has icon
     */
    protected abstract boolean isSlideMenuGroupItemHasIcon();
    /**
     * Determine does show iconified logout in the top right corner.
     *
     * @return true means show iconified logout. false means NOT.
     */
    protected boolean isShowIconifiedLogout() {
        return true;
    }
    /**
     * Get background res id of group item
     * @return Background res id to fit your theme
     */
    protected abstract int getItemBackgroundResId();
    /**
     * Get selected background res id of group item.
     * @return
     */
    protected abstract int getItemSelectedBackgroundResId();
    /**
     * Get current server Unique ID
     * @return Server Unique ID
     */
    protected abstract String getCurrentServerUniqueID();

    /**
     * Request You Can Also Load Data Source to refresh Slide Menu Items.  Maybe run an AsyncTask.
     */
    protected void onAskToRefreshSlideMenuContent() {}
    /**
     * Call back when Slide Menu Item is clicked.
     *
     * @param slideMenuItem Return the Slide Menu Item which is clicked.
     * @return if process done. means user can see result.
     * @remark  Plz refresh End Point View Fragment Here
     */
    protected abstract boolean onSlideMenuItemClick(final SlideMenuItem slideMenuItem);
    /**
     * Call back when button in Slide Menu Item is clicked.
     *
     * @param slideMenuItem Return the Slide Menu Item which is clicked.
     * @param buttonId Return button id which you clicked
     */
    protected void onSlideMenuItemButtonClick(final SlideMenuItem slideMenuItem, int buttonId) {}
    /**
     * When delay time is up. Then call this.
     *
     * @param clickItem The slide menu item clicked by user.
     */
    protected void processDelaySlideMenuClick(final SlideMenuItem clickItem) {}
    /**
     * Determine whether the fixed slide menu can be controlled regardless of the screen size.
     * @return true means the fixed slide menu can be controlled manually.
     */
    protected abstract boolean enableSlideMenuManualControl();

    protected boolean canControlFixedSlideMenu() {
        // Manual control lets the fixed menu be driven even on screens not counted as large.
        if(enableSlideMenuManualControl()) return true;

        return isDeviceLargeScreen();
    }

    public void showIconFiedLogout(boolean isShow) {}
    /**
     * @}
     */

    /**
     * @name Screen orientation control
     * @{
     */
    /**
     * When rotate screen.  this function will be called.
     * So far this function only reset up some layout.
     */
    protected void screenOrientation() {
        if(isSystemBarDimmedModeEnabled()) // dimmed mode on,  treat it as all portrait mode
        {
            // In dimmed mode the fixed drawer is left alone, and the drawer toggle follows only
            // the left drawer lock.
            setActionBarDisplayHomeAsDrawerToggleEnabled(!isLeftDrawerClosedLocked());
            return ;
        }

        if(canControlFixedSlideMenu()) {
            // The fixed drawer shows only in landscape and only while the display flag is set.
            boolean willShowFixSlideMenu = willFixSlideMenuDisplayOnLandscapeMode() && QCL_ScreenUtil.isLandscapeMode(this);
            showFixLeftDrawer(willShowFixSlideMenu);
        }
        // The drawer toggle is shown exactly when the fixed drawer is hidden.
        setActionBarDisplayHomeAsDrawerToggleEnabled( !isFixLeftDrawerVisible());
    }

    @Override
    public void onConfigurationChanged( final Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        this.screenOrientation();
    }
    /**
     * If the fix slide menu can displays on landscape mode.
     *
     * @return true/false
     */
    public boolean willFixSlideMenuDisplayOnLandscapeMode() {
        return mWillFixSlideMenuDisplayOnLandscapeMode;
    }

    public void displayFixSlideMenuOnLandscapeMode(boolean isDisplay) {
        mWillFixSlideMenuDisplayOnLandscapeMode = isDisplay;
        // The layout is re-applied now only when both fragments are ready and the screen is
        // landscape. Otherwise the flag takes effect on the next screenOrientation call.
        if(isSlideMenuFragmentReady() && QCL_ScreenUtil.isLandscapeMode(this)) this.screenOrientation();
    }
    /**
     * @}
     */

    /**
     * @name Left slide menu management  (group item)
     * @{
     */
    @Override
    protected boolean initControl() {
        if(!super.initControl()) return false;

        // Two slide menu fragments are created with the same listeners: one for the sliding drawer
        // and one for the fixed drawer. Every mutation below is applied to both so that positions
        // and contents stay in step.
        mLeftSlideMenuFragment = QBU_SlideMenuFragment.getInstance(this, getItemBackgroundResId(),
                getItemSelectedBackgroundResId(),
                mOnSlideMenuItemClickListener, mOnToggleGroupClickListener,
                mOnSlideMenuItemButtonClickListener, mLogoutIconBtnClickListener);
        // Failure to create either fragment finishes the activity and makes initControl return
        // false.
        if(mLeftSlideMenuFragment == null) {
            showToast("Fail to create left slide menu fragment !!");

            finish();
            return false;
        }
        addFragmentToWaitingInitialList(mLeftSlideMenuFragment);

        mFixLeftSlideMenuFragment = QBU_SlideMenuFragment.getInstance(this, getItemBackgroundResId(),
                getItemSelectedBackgroundResId(),
                mOnSlideMenuItemClickListener, mOnToggleGroupClickListener,
                mOnSlideMenuItemButtonClickListener, mLogoutIconBtnClickListener);
        if(mFixLeftSlideMenuFragment == null) {
            showToast("Fail to create fix-left slide menu fragment");

            finish();
            return false;
        }
        // setFixed marks this instance as the fixed drawer's menu.
        mFixLeftSlideMenuFragment.setFixed();
        addFragmentToWaitingInitialList(mFixLeftSlideMenuFragment);

        String packageName = getApplicationContext().getPackageName();
        // The action is the prefix followed by this app's package name. A sender must build the
        // same string for the receiver to fire.
        IntentFilter intentFilter = new IntentFilter(QBU_CONNECTION_CHANGED_ACTION_PREFIX + packageName);
        // Android Tiramisu and later take an export flag on register
        if(QCL_AndroidVersion.isTiramisuOrLatter()){
            // On Android 13 and later the receiver is registered as not exported, so only this
            // app's broadcasts are delivered.
            registerReceiver(mConnectionChangedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mConnectionChangedReceiver, intentFilter);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in initControl.
        unregisterReceiver(mConnectionChangedReceiver);
    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        // For a callback from one of the two slide menu fragments, onSlideMenuFragmentReady runs
        // only when both report ready, and it runs before the super handling. If it returned
        // false, the activity would show a toast and finish. Callbacks from other fragments, or
        // arriving before both are ready, go straight to super.
        if((fragment != mLeftSlideMenuFragment && fragment != mFixLeftSlideMenuFragment) || ! isSlideMenuFragmentReady() || onSlideMenuFragmentReady()) {
            super.onFragmentActivityCreated(fragment, savedInstanceState);

            if(fragment == mLeftDrawerFragment) {
                // Once super has handled a drawer container fragment, the matching slide menu
                // fragment is placed into it.
                replaceFragmentToLeftDrawer(mLeftSlideMenuFragment);
            } else if(fragment == mFixLeftDrawerFragment) {
                replaceFragmentToFixLeftDrawer(mFixLeftSlideMenuFragment);
            }
            return;
        }

        showToast("Fail to call onSlideMenuFragmentReady !!");

        finish();
    }
    /**
     * Implement it to get call back when Slide Menu Fragment is ready for use.
     *
     * @return true means Slide Menu Fragment is ready. Otherwise show msg to user and exit the Application.
     */
    private boolean onSlideMenuFragmentReady() {
        // Status bar padding is added to both fragment views only when the status bar is
        // translucent.
        if(QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mLeftSlideMenuFragment.getFragmentView(), true);
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mFixLeftSlideMenuFragment.getFragmentView(), true);
        }

        addStandardSlideMenuItems();
        // This applies a refresh mode stored before the fragments were ready.
        enableSlideMenuRefreshMode(isSlideMenuRefreshModeEnabled());

        if(canControlFixedSlideMenu()) {
            // Relayout action mode is enabled only where the fixed menu can be controlled.
            enableRelayoutActionMode(true);
            if(willFixSlideMenuDisplayOnLandscapeMode()) showFixLeftDrawer(true);
        }

        if(mActionBar != null) mActionBar.setDisplayShowHomeEnabled(false); // this will hide your logo in action bar
        setActionBarDisplayHomeAsDrawerToggleEnabled(true);

        // The orientation layout runs last, after the standard items and action bar settings.
        screenOrientation();
        return true;
    }
    /**
     * Check slide menu fragment is ready for use.
     *
     * @return true means Slide Menu Fragment is ready.
     */
    private boolean isSlideMenuFragmentReady() {
        // Ready means both fragments exist and both report isReady.
        if(mLeftSlideMenuFragment == null || mFixLeftSlideMenuFragment == null) return false;
        if(! mLeftSlideMenuFragment.isReady() || ! mFixLeftSlideMenuFragment.isReady()) return false;
        return true;
    }

    public void redrawSlideMenuItems() {
        mLeftSlideMenuFragment.redrawSlideMenuItems();
        mFixLeftSlideMenuFragment.redrawSlideMenuItems();
    }

    /**
     * Queries and selection state are read from the sliding menu fragment only. The fixed copy is
     * only redrawn.
     */
    public SlideMenuItem getSlideMenuItemSelected() {
        return mLeftSlideMenuFragment.getSlideMenuItemSelected();
    }

    public SlideMenuItem getSlideMenuItemFromId(final int id) {
        return mLeftSlideMenuFragment.getSlideMenuItemFromId(id);
    }

    public SlideMenuItemInfo getSlideMenuItemInfoFromId(final int id) {
        return mLeftSlideMenuFragment.getSlideMenuItemInfoFromId(id);
    }

    public void setSlideMenuItemSelected(final int slideMenuItemId) {
        mLeftSlideMenuFragment.setSlideMenuItemSelected(slideMenuItemId);
        // The fixed fragment is redrawn, not given the id.
        mFixLeftSlideMenuFragment.redrawSlideMenuItems();
    }

    public void clearSlideMenuItemSelected() {
        mLeftSlideMenuFragment.clearSlideMenuItemSelected();
    }
    /**
     *
     * @param iconResId Account Icon source Id
     * @param title Account Title information
     * @param subtitle Account Subtitle information
     */
    public void setAccountInfo(int iconResId, String title, String subtitle) {
        try {
            setAccountIconResId(iconResId);
            setAccountTitleInfo(title);
            setAccountSubtitleInfo(subtitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setAccountIconResId(int iconResId){
        // Icon ids of 0 or below are ignored. The connection receiver relies on this to update
        // only text.
        if(iconResId > 0) {
            if(mLeftDrawerFragment != null) {
                ImageView iconView = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_iv_account_icon);
                if(iconView != null) iconView.setImageResource(iconResId);
            }
            if(mFixLeftDrawerFragment != null) {
                ImageView iconView = mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_iv_account_icon);
                if(iconView != null) iconView.setImageResource(iconResId);
            }
        }
    }

    public void setAccountTitleInfo(String title){
        // A null title leaves the current text. An empty string clears it.
        if(title != null) {
            if(mLeftDrawerFragment != null) {
                TextView infoTitle = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_title);
                if(infoTitle != null) infoTitle.setText(title);
            }

            if(mFixLeftDrawerFragment != null) {
                TextView infoTitle = mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_title);
                if(infoTitle != null) infoTitle.setText(title);
            }
        }
    }

    //   0: instant  1:back up
    public void showInstantBackupSwitchArea(boolean isShow, int onlineBackupType) {
        // Any value other than 0 is treated as backup.
        boolean isInstant = (onlineBackupType == 0);

        if(mLeftDrawerFragment != null) {
            View instantBackupSwitchContainer = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
            if(instantBackupSwitchContainer != null) instantBackupSwitchContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);

            // Click listeners are attached only when the switch is shown.
            if(isShow) {
                mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_instant).setOnClickListener(mOnSwitchToInstantClickListener);
                mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_backup).setOnClickListener(mOnSwitchToBackupClickListener);
                switchInstantBackup(mLeftDrawerFragment.getFragmentView(), isInstant);
            }
        }

        if(mFixLeftSlideMenuFragment != null) {
            View instantBackupSwitchContainer = mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_ll_online_backup_switch_container);
            if(instantBackupSwitchContainer != null) instantBackupSwitchContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);

            if(isShow) {
                mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_instant).setOnClickListener(mOnSwitchToInstantClickListener);
                mFixLeftSlideMenuFragment.getFragmentView().findViewById(R.id.qbu_tv_backup).setOnClickListener(mOnSwitchToBackupClickListener);
                switchInstantBackup(mFixLeftSlideMenuFragment.getFragmentView(), isInstant);
            }
        }
    }

    private View.OnClickListener mOnSwitchToInstantClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            if(mLeftDrawerFragment != null) switchInstantBackup(mLeftDrawerFragment.getFragmentView(), true);
            if(mFixLeftSlideMenuFragment != null) switchInstantBackup(mFixLeftSlideMenuFragment.getFragmentView(), true);

            // A synthetic item with an empty title is passed to onSlideMenuItemClick. Selection is
            // not changed and no delayed processing is posted.
            SlideMenuItem slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_INSTANT, "", "", false);
            onSlideMenuItemClick(slideMenuItem);
        }
    };

    private View.OnClickListener mOnSwitchToBackupClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            if(mLeftDrawerFragment != null) switchInstantBackup(mLeftDrawerFragment.getFragmentView(), false);
            if(mFixLeftSlideMenuFragment != null) switchInstantBackup(mFixLeftSlideMenuFragment.getFragmentView(), false);

            SlideMenuItem slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_BACKUP, "", "", false);
            onSlideMenuItemClick(slideMenuItem);
        }
    };

    private void switchInstantBackup(ViewGroup rootView, boolean isInstant) {
        ConstraintLayout instantBackupSwitchContainer = rootView.findViewById(R.id.qbu_ll_online_backup_switch_container);
        if(instantBackupSwitchContainer == null) return;

        ConstraintSet instantBackupConstraintSet = new ConstraintSet();
        if(isInstant) instantBackupConstraintSet.clone(this, R.layout.qbu_instant_backup_switch);
        else instantBackupConstraintSet.clone(this, R.layout.qbu_instant_backup_switch_animation);
        TransitionManager.beginDelayedTransition(instantBackupSwitchContainer);
        instantBackupConstraintSet.applyTo(instantBackupSwitchContainer);
    }

    public void setAccountSubtitleInfo(String subtitle){
        if(subtitle != null) {
            TextView instantBackupStatus = mLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_subtitle);
            if(instantBackupStatus != null) instantBackupStatus.setText(subtitle);

            instantBackupStatus = mFixLeftDrawerFragment.getFragmentView().findViewById(R.id.qbu_tv_account_subtitle);
            if(instantBackupStatus != null) instantBackupStatus.setText(subtitle);
        }
    }
    //------------------------------------------------------
    protected boolean addSlideMenuItem(final SlideMenuItem mainItem, boolean isAutoSetSelected) {
        // Appending inserts at position equal to the current group count.
        return insertSlideMenuItem(mLeftSlideMenuFragment.getSlideMenuGroupItemCount(), mainItem, isAutoSetSelected);
    }

    protected boolean addSlideMenuItem(final SlideMenuItem mainItem, List<SlideMenuItem> subItems, boolean isAutoSetSelected) {
        return insertSlideMenuItem(mLeftSlideMenuFragment.getSlideMenuGroupItemCount(), mainItem, subItems, isAutoSetSelected);
    }

    protected boolean insertSlideMenuItem(int position, final SlideMenuItem mainItem, boolean isAutoSetSelected) {
        return insertSlideMenuItem(position, mainItem, null, isAutoSetSelected);
    }

    protected boolean insertSlideMenuItem(int position, final SlideMenuItem mainItem, List<SlideMenuItem> subItems, boolean isAutoSetSelected) {
        // Valid positions are 0 to count inclusive, where count appends. An out-of-range position
        // or a null item returns false and changes nothing.
        if (position < 0 || position > mLeftSlideMenuFragment.getSlideMenuGroupItemCount()) return false;
        if(mainItem == null) return false;

        List<SlideMenuItemInfo> subItemInfos = null;
        // Consecutive type 1 sub items are packed into four-split rows of at most four cells. A
        // partial row is flushed when a different type arrives and again after the loop. For
        // example, types 1,1,1,1,1,0,1 give [4 cells], [1 cell], single row, [1 cell].
        if(subItems != null && subItems.size() > 0) {
            subItemInfos = new ArrayList<>();
            SlideMenuFourSplitItem slideMenuFourSplitItem = null;
            for(int i = 0; i < subItems.size(); i++) {
                SlideMenuItem subItem = subItems.get(i);
                // mItemType 1 marks a four-split cell. Any other type becomes its own row.
                if(subItem.mItemType == SlideMenuItem.OBU_SM_ITEM_TYPE_FOUR_SPLIT) { // 4 split item: build new structure
                    if(slideMenuFourSplitItem == null) slideMenuFourSplitItem = new SlideMenuFourSplitItem();
                    slideMenuFourSplitItem.add(subItem);

                    if(slideMenuFourSplitItem.itemCount() >= 4) {
                        SlideMenuItemInfo tempItemInfo = new SlideMenuItemInfo(1, slideMenuFourSplitItem);
                        subItemInfos.add(tempItemInfo);
                        slideMenuFourSplitItem = null;
                    }
                } else {
                    if(slideMenuFourSplitItem != null) { // merge
                        subItemInfos.add(new SlideMenuItemInfo(1, slideMenuFourSplitItem));
                        slideMenuFourSplitItem = null;
                    }

                    SlideMenuItemInfo tempItemInfo = new SlideMenuItemInfo(subItem);
                    subItemInfos.add(tempItemInfo);
                }
            }

            // Don't forget merge remaining device item.
            if(slideMenuFourSplitItem != null) subItemInfos.add(new SlideMenuItemInfo(slideMenuFourSplitItem));
        }

        // hasInnerSubItem is true only when at least one sub row was built.
        boolean hasInnerSubItem = (subItemInfos != null && subItemInfos.size() > 0);
        SlideMenuGroupItemInfo slideMenuGroupItemInfo = new SlideMenuGroupItemInfo(hasInnerSubItem, 0, mainItem, isAutoSetSelected);
        // The same group info and list objects are inserted into both fragments.
        mLeftSlideMenuFragment.insertSlideMenuItem(position, slideMenuGroupItemInfo, subItemInfos);
        mFixLeftSlideMenuFragment.insertSlideMenuItem(position, slideMenuGroupItemInfo, subItemInfos);
        return true;
    }
    /**
     * Set Header View of Slide Menu List
     * @param willLoadNow The Header View of Slide Menu List is invisible and not load now
     * @param isFullSpan If this header be showed it will set to full span item
     * @param preLoadLayoutRes Pre-load the Layout
     * @param viewHolderLayoutRes Assign another inflate layout instead of preLoadLayoutRes on UIThread
     * @param viewHolderClass Using the ViewHolder class to create the custom ViewHolder
     * @param onClickListener Callback for listening click event
     * @param data To assign to ViewHolder
     *
     * @remark Attention on onCreateViewHolder implementation in class type viewHolderClass
     * If user assign another Layout which assigned by viewHolderLayoutRes.
     */
    protected void setSlideMenuHeaderItem(boolean willLoadNow, boolean isFullSpan, int preLoadLayoutRes, int viewHolderLayoutRes, Class<? extends QBU_SlideMenuBaseViewHolder> viewHolderClass, View.OnClickListener onClickListener, Object data) {
        // The placeholder created by the sliding menu is handed to the fixed menu's header.
        ViewGroup placeHolderView = mLeftSlideMenuFragment.setSlideMenuHeaderItem(null, willLoadNow, isFullSpan, preLoadLayoutRes, viewHolderLayoutRes, viewHolderClass, onClickListener, data);
        mFixLeftSlideMenuFragment.setSlideMenuHeaderItem(placeHolderView, willLoadNow, isFullSpan, preLoadLayoutRes, viewHolderLayoutRes, viewHolderClass, onClickListener, data);
    }
    /**
     * Set Footer View of Slide Menu List
     * @param willLoadNow The Footer View of Slide Menu List is invisible and not load now
     * @param isFullSpan If this footer be showed it will set to full span item
     * @param preLoadLayoutRes Pre-load the Layout
     * @param viewHolderLayoutRes Assign another inflate layout instead of preLoadLayoutRes on UIThread
     * @param viewHolderClass Using the ViewHolder class to create the custom ViewHolder
     * @param onClickListener Callback for listening click event
     * @param data To assign to ViewHolder
     *
     * @remark Attention on onCreateViewHolder implementation in class type viewHolderClass
     * If user assign another Layout which assigned by viewHolderLayoutRes.
     */
    protected void setSlideMenuFooterItem(boolean willLoadNow, boolean isFullSpan, int preLoadLayoutRes, int viewHolderLayoutRes, Class<? extends QBU_SlideMenuBaseViewHolder> viewHolderClass, View.OnClickListener onClickListener, Object data) {
        mLeftSlideMenuFragment.setSlideMenuFooterItem(null, willLoadNow, isFullSpan, preLoadLayoutRes, viewHolderLayoutRes, viewHolderClass, onClickListener, data);
        mFixLeftSlideMenuFragment.setSlideMenuFooterItem(null, willLoadNow, isFullSpan,preLoadLayoutRes, viewHolderLayoutRes, viewHolderClass, onClickListener, data);
    }
    /**
     * @param replaceView If set to null, will replace by default View of Header View then be inflated.
     *                    So precondition of replaceView must has parent, or you need to pass a root viewGroup.
     *
     * @param HeaderInfo Header Info to assigned to Header,  Default is null, it will use SlideMenuStruct.whichDefaultLayout, assigned in onCreateViewHolder method.
     * @param FooterInfo Footer Info to assigned to Footer,  Default is null, it will use SlideMenuStruct.whichDefaultLayout, assigned in onCreateViewHolder method.
     *
     * @remark If you want to customize default View of Header View, pls change Layout between original structure.   (qbu_internal_header_default_2_component and qbu_internal_header_default_4_component)
     * If you add children in, plz disable children clickable.  It not, it may cause the click event of default Header View has no response
     */
    protected void setSlideMenuDefaultItem(View replaceView, QBU_SlideMenuFragment.SlideMenuStruct HeaderInfo, QBU_SlideMenuFragment.SlideMenuStruct FooterInfo) {
        mLeftSlideMenuFragment.setSlideMenuDefaultItem(replaceView, HeaderInfo, FooterInfo);
        mFixLeftSlideMenuFragment.setSlideMenuDefaultItem(replaceView, HeaderInfo, FooterInfo);
    }
    /**
     * Sort slide menu Items.
     *
     * @param comparator
     */
    protected void sortSlideMenuItem(Comparator<Object> comparator) {
        // The same comparator is used for both so their orders match.
        mLeftSlideMenuFragment.sortGroupItem(comparator);
        mFixLeftSlideMenuFragment.sortGroupItem(comparator);
    }

    protected void removeSlideMenuItemById(final int groupItemId) {
        mLeftSlideMenuFragment.removeSlideMenuItemById(groupItemId);
        mFixLeftSlideMenuFragment.removeSlideMenuItemById(groupItemId);

        // Removing the logout item also hides the iconified logout button in both fragments.
        if(groupItemId == QBU_SM_ITEM_LOGOUT) {
            if(mLeftSlideMenuFragment != null && mFixLeftSlideMenuFragment != null)
            {
                mLeftSlideMenuFragment.showLogoutBtn(false);
                mFixLeftSlideMenuFragment.showLogoutBtn(false);
            }
        }
    }

    protected void removeSlideMenuGroupItem(int position) {
        // Positions match in both fragments because every insert and remove is mirrored.
        mLeftSlideMenuFragment.removeSlideMenuGroupItem(position);
        mFixLeftSlideMenuFragment.removeSlideMenuGroupItem(position);
    }

    protected void removeSlideMenuChildItem(final int groupPosistion, final int childPosition) {
        mLeftSlideMenuFragment.removeSlideMenuChildItem(groupPosistion, childPosition);
        mFixLeftSlideMenuFragment.removeSlideMenuChildItem(groupPosistion, childPosition);
    }

    protected void removeAllSlideMenuItems() {
        mLeftSlideMenuFragment.removeAllSlideMenuItems();
        mFixLeftSlideMenuFragment.removeAllSlideMenuItems();
    }

    private void addStandardSlideMenuItems() {
        // This order is the order of the standard items. Each one is appended after any existing
        // items, and only if the subclass supports it.
        int[] itemArray = new int[] {
                QBU_SM_ITEM_MANAGE_SHARED_LINK,
                QBU_SM_ITEM_BACKGROUND_TASK,
                QBU_SM_ITEM_DOWNLOAD_FOLDER,
                QBU_SM_ITEM_SETTINGS,
                QBU_SM_ITEM_ABOUT,
                QBU_SM_ITEM_HELP_REQUEST,
                QBU_SM_ITEM_CONTACT_SUPPORT,
                QBU_SM_ITEM_LOGOUT,
        };
        for(int item : itemArray) {
            if(isSlideMenuGroupItemSupported(item)) addStandardSlideMenuItem(item);
        }
    }

    private void addStandardSlideMenuItem(final int itemId) {
        String title = "";
        int iconResId = 0;
        // Unknown ids return without adding anything. Only settings, about and contact support
        // carry an icon.
        switch (itemId) {
            case QBU_SM_ITEM_MANAGE_SHARED_LINK:
                title = getResources().getString(R.string.qbu_manage_shared_link);
                break;
            case QBU_SM_ITEM_BACKGROUND_TASK:
                title = getResources().getString(R.string.qbu_background_task);
                break;
            case QBU_SM_ITEM_DOWNLOAD_FOLDER:
                title = getResources().getString(R.string.qbu_download_folder);
                break;
            case QBU_SM_ITEM_SETTINGS:
                title = getResources().getString(R.string.settings);
                iconResId = R.drawable.qbu_ic_icon_settings;
                break;
            case QBU_SM_ITEM_ABOUT:
                title = getResources().getString(R.string.qbu_help_and_feedback);
                iconResId = R.drawable.qbu_ic_icon_about;
                break;
            case QBU_SM_ITEM_CONTACT_SUPPORT:
                title = getResources().getString(R.string.contact_support);
                iconResId = R.drawable.qbu_ic_icon_contact;
                break;
            case QBU_SM_ITEM_LOGOUT:
                title = getResources().getString(R.string.logout);
                break;
            case QBU_SM_ITEM_HELP_REQUEST:
                title = getResources().getString(R.string.qbu_helpdesk);
                break;
            default:
                return;
        }

        SlideMenuItem menuItem = new SlideMenuItem(itemId, title);
        // An icon is set only when the subclass wants icons and the item defines one.
        if(isSlideMenuGroupItemHasIcon()) {
            if(iconResId != 0){
                menuItem.mIconResId = iconResId;
            }
        }
        if(menuItem.mId == QBU_SM_ITEM_LOGOUT) {
            boolean showIconifiedLogout = isShowIconifiedLogout();
            if(mLeftSlideMenuFragment != null && mFixLeftSlideMenuFragment != null)
            {
                mLeftSlideMenuFragment.showLogoutBtn(showIconifiedLogout);
                mFixLeftSlideMenuFragment.showLogoutBtn(showIconifiedLogout);
            }
            // With the iconified logout shown, no logout row is added to the list.
            if(showIconifiedLogout) return; // add icon logout button in top right corner. slide menu group do not need to add logout item.

        }
        // Standard items are added with isAutoSetSelected set to true.
        addSlideMenuItem(menuItem, true);
    }
    /**
     * Get group item count in slideMenu
     * @return Group item count
     */
    public int getSlideMenuGroupItemCount() {
        return mLeftSlideMenuFragment.getSlideMenuGroupItemCount();
    }
    /**
     * Expand or collapse SlideMenuGroupItem
     * @param position Position Which SlideMenuGroupItem you want to expand or collapse
     * @param expand Expand / Collapse
     * @return If operation success or not
     */
    public boolean expandSlideMenuGroupItem(int position, boolean expand) {
        // If the sliding menu fails, the fixed menu is not touched and false is returned.
        boolean result = mLeftSlideMenuFragment.expandSlideMenuGroupItem(position, expand);
        if(! result) return false;

        result = mFixLeftSlideMenuFragment.expandSlideMenuGroupItem(position, expand);
        return result;
    }

    /**
     * Collapse or Expand all GroupItem
     * @param isExpand Expand / Collapse
     */
    public void expandAllSlideMenuGroupItem(boolean isExpand) {
        // The count is read once before the loop.
        final int slideMenuGroupItemCount = getSlideMenuGroupItemCount();
        for(int i = 0; i < slideMenuGroupItemCount; i++) {
            expandSlideMenuGroupItem(i, isExpand);
        }
    }
    /**
     * @}
     */
    public final static String QBU_CONNECTION_CHANGED_ACTION_PREFIX                          = "com.lanmetro.base.ui.ConnectionChangedAction.";
    public final static String QBU_CONNECTION_CHANGED_KEY_SERVER                             = "qbu connection changed SERVER";

    private boolean mPrevShowHomeAsUpIcon                                                    = false; // ActionBar is system bar dimmed mode.  Remember previous status
    @Override
    public boolean enableSystemBarDimmedMode(boolean dimned) {
        // A repeated request returns true with no side effects, so the remembered home-as-up state
        // is not overwritten by a second call.
        if(isSystemBarDimmedModeEnabled() == dimned) return true; // if you call duplicated response OK directly

        // The home-as-up state is remembered only when entering dimmed mode, before super changes
        // it. It is restored when leaving dimmed mode in the three-argument overload.
        if(dimned) mPrevShowHomeAsUpIcon = mShowHomeAsUpIcon;

        if(! super.enableSystemBarDimmedMode(dimned)) return false;

        // ActionBar is system bar dimmed mode. Hide Fix Left Drawer
        if(dimned) {
            if(isFixLeftDrawerVisible()) showFixLeftDrawer(false);
        } else {
            if(QCL_ScreenUtil.isLandscapeMode(this) && willFixSlideMenuDisplayOnLandscapeMode()) showFixLeftDrawer(true);
        }

        return true;
    }

    public boolean enableSystemBarDimmedMode(boolean dimned, boolean showHomeAsUp) {
        if(isSystemBarDimmedModeEnabled() == dimned) return true;

        // The left drawer is locked exactly when entering dimmed mode and unlocked when leaving
        // it.
        return enableSystemBarDimmedMode(dimned, dimned, showHomeAsUp);
    }

    public boolean enableSystemBarDimmedMode(boolean dimned, boolean lockLeftDrawer, boolean showHomeAsUp) {
        if(isSystemBarDimmedModeEnabled() == dimned) return true;

        // The single-argument overload hides or restores the fixed drawer. Locking and action bar
        // changes follow only if it succeeds.
        if(! enableSystemBarDimmedMode(dimned)) return false;

        lockLeftDrawerClosed(lockLeftDrawer);
        if(dimned) {
            setActionBarDisplayHomeAsUpEnabled(showHomeAsUp);
            // The drawer toggle is hidden only when the left drawer is also locked.
            if(lockLeftDrawer) setActionBarDisplayHomeAsDrawerToggleEnabled(false);
        } else {
            // restore the status remembered before dimmed mode
            setActionBarDisplayHomeAsUpEnabled(mPrevShowHomeAsUpIcon);
            // Leaving dimmed mode shows the drawer toggle only if the fixed drawer is hidden.
            setActionBarDisplayHomeAsDrawerToggleEnabled(! isFixLeftDrawerVisible());
        }

        return true;
    }

    @Override
    public boolean showFixLeftDrawer(boolean isShow) {
        if(! canControlFixedSlideMenu()) return false;

        // The drawer toggle is hidden while the fixed drawer is shown, and shown again when it
        // hides.
        setActionBarDisplayHomeAsDrawerToggleEnabled(! isShow);

        // keep the scroll position when switching between the slide menu and the fixed slide menu
        int firstVisiblePosition = -1;
        // The position is captured only when visibility actually changes. It is read from the menu
        // being hidden and applied to the one being shown. For example, if the fixed menu is
        // hidden and isShow is true, the sliding menu's first visible row is reused. -1 means
        // nothing to restore.
        if(isFixLeftDrawerVisible() != isShow) {
            if(isShow) firstVisiblePosition = mLeftSlideMenuFragment.getSlideMenuFirstVisiblePosition();
            else firstVisiblePosition = mFixLeftSlideMenuFragment.getSlideMenuFirstVisiblePosition();
        }

        boolean result = super.showFixLeftDrawer(isShow);

        if(firstVisiblePosition != -1) {
            QBU_SlideMenuFragment targetFragment = isShow ? mFixLeftSlideMenuFragment : mLeftSlideMenuFragment;
            // The scroll to the last item comes first, so the second scroll to the saved position
            // moves back up toward it. Keep the two calls in this order.
            targetFragment.smoothSlideMenuScrollToPosition(targetFragment.getSlideMenuItemCount() - 1);
            targetFragment.smoothSlideMenuScrollToPosition(firstVisiblePosition);
        }

        // Window insets are requested again after the drawer layout changes.
        if(mFixLeftDrawerFragment != null) ViewCompat.requestApplyInsets(mFixLeftDrawerFragment.getFragmentView());
        if(mLeftDrawerFragment != null) ViewCompat.requestApplyInsets(mLeftDrawerFragment.getFragmentView());
        if(mMainContainer != null) ViewCompat.requestApplyInsets(mMainContainer);

        return result;
    }

    private Handler mSlideMenuClickProcessDelay                                      = null;
    private View.OnClickListener mOnSlideMenuItemClickListener                        = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view tag must hold a SlideMenuItemInfo. Views without a tag are ignored.
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)v.getTag();
            if(slideMenuItemInfo == null) return;

            boolean isGroupItem = (slideMenuItemInfo instanceof SlideMenuGroupItemInfo);

            // Attention:  child item only support 4 split item now !!!!
            int useChangeIndex = 0;
            SlideMenuItem slideMenuItem = null;

            // Group items and type 0 child rows hold one SlideMenuItem. Other rows are four-split,
            // and the cell is chosen by view id. Unknown ids are ignored.
            if(isGroupItem || slideMenuItemInfo.getType() == 0) {
                slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            } else {
                int id = v.getId();
                if(id == R.id.qbu_tv_item_1) {
                    useChangeIndex = 0;
                } else if(id == R.id.qbu_tv_item_2) {
                    useChangeIndex = 1;
                } else if(id == R.id.qbu_tv_item_3) {
                    useChangeIndex = 2;
                } else if(id == R.id.qbu_tv_item_4) {
                    useChangeIndex = 3;
                } else {
                    return ;
                }
                SlideMenuFourSplitItem slideMenuFourSplitItem = (SlideMenuFourSplitItem)slideMenuItemInfo.getItemAttached();
                slideMenuItem = slideMenuFourSplitItem.get(useChangeIndex);
            }

            SlideMenuItemInfo selectedGroupItemInfo = mLeftSlideMenuFragment.getSlideMenuItemInfoSelected();
            /*
                 Do SlideMenuItem select change, if any of the 3 conditions below is successful.  1. have inner child   2. current click item is not selected item (for group item/inner child item)
                                                                                                        3. current item has only one select
            */
            if(slideMenuItemInfo == null || ! (slideMenuItem.hasInnerSubItem() || slideMenuItemInfo != selectedGroupItemInfo || (selectedGroupItemInfo.getIndexSelected() != useChangeIndex))) {
                return ;
            }

            // Group items that cannot be selected only notify the subclass. The drawer stays open
            // and the selection is unchanged.
            if(isGroupItem && (! ((SlideMenuGroupItemInfo) slideMenuItemInfo).canBeSelected())) {
                onSlideMenuItemClick(slideMenuItem);
            } else {
                if(isLeftDrawerOpened()) openLeftDrawer(false);

                // Selection moves only when the subclass returns true.
                if(onSlideMenuItemClick(slideMenuItem)) {
                    mLeftSlideMenuFragment.slideMenuItemSelectChanged(slideMenuItemInfo, useChangeIndex);
                    mFixLeftSlideMenuFragment.redrawSlideMenuItems();
                }
            }

            // One handler is shared by item clicks and the logout icon. A new click cancels any
            // pending delayed processing, so only the latest click reaches
            // processDelaySlideMenuClick. The handler is created lazily on the thread that handles
            // the first click.
            if(mSlideMenuClickProcessDelay != null) mSlideMenuClickProcessDelay.removeCallbacksAndMessages(null);
            else mSlideMenuClickProcessDelay = new Handler();
            // When the fixed menu is set to show in landscape and the screen is landscape,
            // processing is posted with no delay. Otherwise it waits
            // QBU_SM_CLICKPROCESS_DELAY_TIME. This checks the setting and orientation, not whether
            // the fixed drawer is actually visible.
            if(mWillFixSlideMenuDisplayOnLandscapeMode && QCL_ScreenUtil.isLandscapeMode(QBU_MainFrameWithSlideMenu.this)) {
                final SlideMenuItem tempSlideMenuItem = slideMenuItem;
                mSlideMenuClickProcessDelay.post(new Runnable() {
                    @Override
                    public void run() {
                        processDelaySlideMenuClick(tempSlideMenuItem);
                    }
                });
                return;
            }
            final SlideMenuItem tempSlideMenuItem = slideMenuItem;
            mSlideMenuClickProcessDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processDelaySlideMenuClick(tempSlideMenuItem);
                }
            }, QBU_SM_CLICKPROCESS_DELAY_TIME);
        }
    };

    private View.OnClickListener mOnSlideMenuItemButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)v.getTag();
            if(slideMenuItemInfo == null) return;
            // Only group items and type 0 child rows carry a button.
            if(! (slideMenuItemInfo instanceof SlideMenuGroupItemInfo) && (slideMenuItemInfo.getType() != 0)) return;

            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            if(slideMenuItem == null) return;

            onSlideMenuItemButtonClick(slideMenuItem, slideMenuItem.mBtnId);
        }};

    private View.OnClickListener mLogoutIconBtnClickListener              = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The logout icon acts only when logout is supported. It is reported like a click,
            // with the delayed callback after QBU_SM_CLICKPROCESS_DELAY_TIME, and the selection is
            // unchanged.
            if(isSlideMenuGroupItemSupported(QBU_SM_ITEM_LOGOUT)) {
                SlideMenuItem slideMenuItem = new SlideMenuItem(QBU_SM_ITEM_LOGOUT, getString(R.string.logout));
                onSlideMenuItemClick(slideMenuItem);

                if(mSlideMenuClickProcessDelay != null) mSlideMenuClickProcessDelay.removeCallbacksAndMessages(null);
                else mSlideMenuClickProcessDelay = new Handler();
                final SlideMenuItem tempSlideMenuItem = slideMenuItem;
                mSlideMenuClickProcessDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processDelaySlideMenuClick(tempSlideMenuItem);
                    }
                }, QBU_SM_CLICKPROCESS_DELAY_TIME);
            }
        }
    };

    private View.OnClickListener mOnToggleGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SlideMenuGroupItemInfo itemInfo = (SlideMenuGroupItemInfo)v.getTag();
            if(itemInfo == null) {
                Toast.makeText(QBU_MainFrameWithSlideMenu.this, "itemInfo is null", Toast.LENGTH_SHORT).show();
                return;
            }

            if(itemInfo.hasChild()) {
                // The position is looked up in the sliding menu and used for both fragments. A
                // negative position is ignored.
                int position = mLeftSlideMenuFragment.getSlideMenuGroupItemPosition(itemInfo);
                if(position < 0) return;
                mLeftSlideMenuFragment.toggleExpandSlideMenuGroupItem(position);
                mFixLeftSlideMenuFragment.toggleExpandSlideMenuGroupItem(position);
                return;
            }

        }
    };

    private class ConnectionChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String currentServerUID = getCurrentServerUniqueID();
                QCL_Server server = intent.getParcelableExtra(QBU_CONNECTION_CHANGED_KEY_SERVER);
                // The broadcast is ignored while finishing, or when the server is missing, has an
                // empty unique ID, or is not the current server.
                if(isFinishing() || server == null || server.getUniqueID().isEmpty() || ! server.getUniqueID().equals(currentServerUID)) {
                    return;
                }

                String finalAddr = getCurrentDisplayConnect(server);

                // An icon id of 0 leaves the current icon unchanged. Only the username and display
                // address are updated.
                setAccountInfo(0, server.getUsername(), finalAddr);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private String getCurrentDisplayConnect(QCL_Server server) {
        // The host is the fallback. A non-empty last-connect address replaces it. Exceptions are
        // logged and whatever value was reached so far is returned.
        String finalAddr = (server != null ? server.getHost() : "");

        try {
            if(server != null && server.getLastConnectAddr() != null && ! server.getLastConnectAddr().isEmpty()) {
                finalAddr = server.getLastConnectAddr();
                if(finalAddr != null && ! finalAddr.isEmpty()) {
                    // The loopback address is replaced by the R.string.str_connect_via_cloudlink
                    // text instead of being shown raw.
                    if(finalAddr.equals("127.0.0.1")) {
                        finalAddr = getString(R.string.str_connect_via_cloudlink);
                    } else if(server.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice() && finalAddr.equals(QCL_Server.QTS_HOST)) { // For TAS devices, convert QTS_HOST to QTS_HOSTIP
                        finalAddr = QCL_BoxServerUtil.QTS_HOSTIP;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return finalAddr;
    }
    /**
     * This field is created with the activity and registered in initControl.
     */
    private ConnectionChangedReceiver mConnectionChangedReceiver = new ConnectionChangedReceiver();

    public boolean isSlideMenuRefreshModeEnabled() { return mIsSlideMenuRefreshModeEnabled; }
    /**
     * Enable Slide Menu Refresh Mode
     * This mode can use SwipeRefreshLayout as feature.  Once you enable this mode. you can receive call back "onAskToRefreshSlideMenuContent"
     *
     * @param isRefreshMode
     */
    public void enableSlideMenuRefreshMode(boolean isRefreshMode) {
        // The flag is stored even before the fragments are ready, and is applied later in
        // onSlideMenuFragmentReady.
        mIsSlideMenuRefreshModeEnabled = isRefreshMode; // you may call "enableSlideMenuRefreshMode" before slide menu is ready.
        if(! isSlideMenuFragmentReady()) return;

        mLeftSlideMenuFragment.enableSlideMenuRefresh(isRefreshMode, mOnSwipeRefresh);
        mFixLeftSlideMenuFragment.enableSlideMenuRefresh(isRefreshMode, mOnSwipeRefresh);
    }
    /**
     * Report SlideMenu refresh status
     *
     * @param isRefreshing Start(true) or Stop(false)
     */
    public void startSlideMenuRefreshAnimation(boolean isRefreshing) {
        // This does nothing unless refresh mode is enabled.
        if(! isSlideMenuRefreshModeEnabled()) return;

        mLeftSlideMenuFragment.startSlideMenuRefreshAnimation(isRefreshing);
        mFixLeftSlideMenuFragment.startSlideMenuRefreshAnimation(isRefreshing);
    }

    private SwipeRefreshLayout.OnRefreshListener mOnSwipeRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The animation starts before the subclass is asked. The subclass stops it with
            // startSlideMenuRefreshAnimation(false).
            startSlideMenuRefreshAnimation(true);
            onAskToRefreshSlideMenuContent();
        }
    };
}
