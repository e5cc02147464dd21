/*
 * Renders a slide-out navigation menu as a two-level expandable list of group rows and child rows,
 * where a child row holds either one menu item or a row of up to four items. A caller gets an
 * instance from getInstance with its click listeners and row backgrounds, and fills the menu with
 * insertSlideMenuItem once init has created the inner adapter. The fragment passes edits, id
 * lookups and selection changes to that adapter, then calls notifyDataSetChanged so the visible
 * rows rebind. Selection is shared state: one selected row info plus that info's own selected
 * index, which the adapter reads on every bind to pick backgrounds, icons and holder state. Header
 * and footer areas can take extra layouts, with view holders built by reflection from a class that
 * has a View constructor.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuFourSplitItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuGroupItemInfo;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class QBU_SlideMenuFragment extends QBU_BaseFragment {

    /**
     * Keys for the extra tags put on each bound custom row: the layout id it was inflated from and
     * the view holder built for it. The holder tag is read back when the list passes in a recycled
     * view, so reflection runs only once per inflated view.
     */
    private static final int VIEW_TAG_LAYOUT_ID = 0x12345678;
    private static final int VIEW_TAG_HOLDER = 0x12345679;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Unselected and selected row drawables. getInstance always stores a positive id here, using
     * the library selectors when the caller passes zero or less.
     */
    private int mItemBackgroundResId = 0;
    private int mItemSelectedBackgroundResId = 0;
    /**
     * Set on selectable rows and on four-split cells. The clicked view's tag is the row's
     * SlideMenuItemInfo, which tells the listener which row was clicked.
     */
    private View.OnClickListener mOnSlideMenuItemClickListener = null;
    /**
     * Set on group rows that cannot be selected and on group expand arrows. In both cases the
     * view's tag is the group's info.
     */
    private View.OnClickListener mOnToggleGroupClickListener = null;
    /**
     * Set on the trailing button icon of rows whose item has a positive mBtnIconResId. The icon's
     * tag is that row's info.
     */
    private View.OnClickListener mOnSlideMenuItemButtonClickListener = null;
    private ViewGroup mSlideMenuView = null;
    private ExpandableListView mSlideMenuExpandableListView = null;
    private SlideMenuExpandableListAdapter mSlideMenuExpandableListAdapter = null;
    /**
     * The selected row info. Its getIndexSelected value marks the chosen cell: 0 for a plain row,
     * 0 to 3 inside a four-split row. slideMenuItemSelectChanged is the only method that sets it;
     * clearSlideMenuItemSelected and onDestroy set it to null.
     */
    private SlideMenuItemInfo mSlideMenuItemInfoSelected = null;
    /**
     * The item that was selected before the latest selection change, captured in
     * slideMenuItemSelectChanged so its inner sub-item choice can be reset.
     */
    private SlideMenuItem mPreviousSelectSlideMenuItem;
    /**
     * Logout view found in init, if the layout has one. showLogoutBtn toggles it between visible
     * and gone.
     */
    private View mLogoutBtn;
    private View.OnClickListener mLogoutIconClickListener = null;

    /**
     * Child row type codes. insertGroupChildItem compares SlideMenuItemInfo.getType() with
     * FOUR_SPLIT to register the four-split child layout as a view type.
     */
    private static final int OBU_SM_SUBITEM_TYPE_NORMAL = 0;
    private static final int OBU_SM_SUBITEM_TYPE_FOUR_SPLIT = 1;
    private static final int OBU_SM_SUBITEM_TYPE_COUNT = 2;

    /**
     * Optional templates set by setSlideMenuDefaultItem. When present, non-custom group rows (or
     * child rows) are drawn with the template's layout, holder and callback, which are copied into
     * each SlideMenuItem at bind time.
     */
    private SlideMenuStruct mDefaultGroupItem;
    private SlideMenuStruct mDefaultChildItem;
    private boolean mIsFixed = false;

    /**
     * Returns null when context is null; otherwise the context, its inflater, the backgrounds and
     * the listeners go straight into fields of the new instance. A background id of zero or less
     * falls back to a library drawable. For example, passing 0 and 0 gives
     * qbu_list_selector_slide_menu and qbu_list_selector_slide_menu_selected.
     */
    public static QBU_SlideMenuFragment getInstance(Context context, int backgroundResId, int backgroundResIdSelected, View.OnClickListener clickListener, View.OnClickListener toggleGroupClickListener, View.OnClickListener buttonClickListener, View.OnClickListener logoutIconClickListener) {
        if (context == null) {
            return null;
        } else {
            QBU_SlideMenuFragment fragment = new QBU_SlideMenuFragment();
            fragment.mContext = context;
            fragment.mLayoutInflater = LayoutInflater.from(context);
            int backgroundResId2, backgroundResIdSelected2;
            if (backgroundResId <= 0) {
                backgroundResId2 = R.drawable.qbu_list_selector_slide_menu;
            } else {
                backgroundResId2 = backgroundResId;
            }
            if (backgroundResIdSelected <= 0) {
                backgroundResIdSelected2 = R.drawable.qbu_list_selector_slide_menu_selected;
            } else {
                backgroundResIdSelected2 = backgroundResIdSelected;
            }
            fragment.mItemBackgroundResId = backgroundResId2;
            fragment.mItemSelectedBackgroundResId = backgroundResIdSelected2;

            fragment.mOnSlideMenuItemClickListener = clickListener;
            fragment.mOnToggleGroupClickListener = toggleGroupClickListener;
            fragment.mOnSlideMenuItemButtonClickListener = buttonClickListener;
            fragment.mLogoutIconClickListener = logoutIconClickListener;
            return fragment;
        }
    }

    public void setFixed() {
        this.mIsFixed = true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_slide_menu_container;
    }

    /**
     * Receives the inflated menu container and returns false if it or its expandable list is
     * missing. In that case the adapter stays null, and the methods that check for a null adapter
     * return early.
     */
    @Override
    protected boolean init(ViewGroup contentView) {
        mSlideMenuView = contentView;
        if (mSlideMenuView == null) {
            return false;
        }
        mSlideMenuExpandableListView = (ExpandableListView) mSlideMenuView.findViewById(R.id.qbu_elv_expandable_list_view);
        if (mSlideMenuExpandableListView == null) {
            return false;
        }

        // The insert, remove and lookup methods all need this adapter. setSlideMenuDefaultItem,
        // expandSlideMenuGroupItem and toggleExpandSlideMenuGroupItem use it without a null check,
        // so they need init to have succeeded first.
        mSlideMenuExpandableListAdapter = new SlideMenuExpandableListAdapter();
        mSlideMenuExpandableListView.setAdapter(mSlideMenuExpandableListAdapter);
        // The list keeps no checked state of its own. Selection is held in
        // mSlideMenuItemInfoSelected and drawn through row backgrounds and holders.
        mSlideMenuExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_NONE);
        // Lets focusable views inside rows take focus. itemListOnItemSelected then moves focus
        // between rows during key navigation.
        mSlideMenuExpandableListView.setItemsCanFocus(true);
        mSlideMenuExpandableListView.setOnItemSelectedListener(itemListOnItemSelected);
        mLogoutBtn = mSlideMenuView.findViewById(R.id.qbu_account_logout_btn);
        if (mLogoutBtn != null) {
            // Unlike list rows, whose tag is a SlideMenuItemInfo, the logout button is tagged with
            // a fresh SlideMenuItem holding default fields before the logout listener is attached.
            mLogoutBtn.setTag(new SlideMenuItem());
            mLogoutBtn.setOnClickListener(mLogoutIconClickListener);
        }
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Drops the view and adapter references. The guarded methods then return early, while the
     * selected info, the listeners and the context are kept.
     */
    @Override
    protected void deinit() {
        mSlideMenuView = null;
        mSlideMenuExpandableListView = null;
        mSlideMenuExpandableListAdapter = null;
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

    /**
     * Does nothing when the layout had no logout button.
     */
    public void showLogoutBtn(boolean show) {
        if (mLogoutBtn != null) {
            mLogoutBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the list's flat item count, which includes expanded children and any header views.
     * getSlideMenuGroupItemCount counts groups only. Returns 0 before init.
     */
    public int getSlideMenuItemCount() {
        if (mSlideMenuExpandableListView == null) {
            return 0;
        } else {
            return mSlideMenuExpandableListView.getCount();
        }
    }

    public int getSlideMenuGroupItemCount() {
        if (mSlideMenuExpandableListAdapter == null) {
            return 0;
        } else {
            return mSlideMenuExpandableListAdapter.getGroupCount();
        }
    }

    /**
     * Returns -1 when the list view was not found, so callers can tell this apart from position 0.
     */
    public int getSlideMenuFirstVisiblePosition() {
        if (mSlideMenuExpandableListView == null) {
            return -1;
        } else {
            return mSlideMenuExpandableListView.getFirstVisiblePosition();
        }
    }

    public void smoothSlideMenuScrollToPosition(int position) {
        if (mSlideMenuExpandableListView != null) {
            mSlideMenuExpandableListView.smoothScrollToPosition(position);
        }
    }

    /**
     * Makes the list rebind its visible rows. This is how every change to selection, icons, text
     * or structure reaches the screen.
     */
    public void redrawSlideMenuItems() {
        if (mSlideMenuExpandableListAdapter != null) {
            mSlideMenuExpandableListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts a group and its children at a position from 0 to the group count. Returns false
     * before init or when the position is out of range.
     */
    public boolean insertSlideMenuItem(int position, SlideMenuGroupItemInfo group, List<SlideMenuItemInfo> child) {
        if (mSlideMenuExpandableListAdapter == null) {
            return false;
        }
        if (!mSlideMenuExpandableListAdapter.insertGroupChildItem(position, group, child)) {
            return false;
        }
        // A count of one means the list has just gone from empty to non-empty.
        // removeAllSlideMenuItems and the removal of the last group hide the list, so it is shown
        // again here.
        if (mSlideMenuExpandableListAdapter.getGroupCount() == 1) {
            mSlideMenuExpandableListView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Reorders the groups while each child list stays with its group. The adapter is not notified
     * here; redrawSlideMenuItems refreshes the display.
     */
    public void sortGroupItem(Comparator<Object> comparator) {
        if (mSlideMenuExpandableListAdapter == null) {
            return;
        }
        mSlideMenuExpandableListAdapter.sortGroupItem(comparator);
    }

    /**
     * Walks the groups in order and acts on the first item whose mId equals id. A matching group
     * is removed with all its children, a matching plain child row is removed, and a matching
     * four-split cell is dropped from its row. For example, id 7 in the second cell of a
     * three-cell row leaves a two-cell row.
     */
    public void removeSlideMenuItemById(int id) {
        if (mSlideMenuExpandableListAdapter != null) {
            int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
            for (int iGroup = 0; iGroup < groupCount; iGroup++) {
                SlideMenuItemInfo group = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(iGroup);
                if (group.getItemAttached() != null) {
                    // Groups are read as carrying a plain SlideMenuItem; only children may hold a
                    // SlideMenuFourSplitItem.
                    if (((SlideMenuItem) group.getItemAttached()).mId == id) {
                        // The break ends the search right after the removal, so the shifted group
                        // indexes are never used with the old count.
                        removeSlideMenuGroupItem(iGroup);
                        break;
                    }
                }
                int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(iGroup);
                for (int iChild = 0; iChild < childCount; iChild++) {
                    SlideMenuItemInfo child = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(iGroup, iChild);
                    if (child.getItemAttached() != null) {
                        if (child.getItemAttached() instanceof SlideMenuItem) {
                            if (((SlideMenuItem) child.getItemAttached()).mId == id) {
                                mSlideMenuExpandableListAdapter.removeChildItem(iGroup, iChild);
                                redrawSlideMenuItems();
                                return;
                            }
                        } else if (child.getItemAttached() instanceof SlideMenuFourSplitItem) {
                            SlideMenuFourSplitItem groupItem = (SlideMenuFourSplitItem) child.getItemAttached();
                            for (int idx = 0; idx < groupItem.itemCount(); idx++) {
                                SlideMenuItem item = groupItem.get(idx);
                                if (item != null && item.mId == id) {
                                    // A row keeps its remaining cells. Only a lone cell takes the
                                    // whole child row with it, through removeChildItem.
                                    if (groupItem.itemCount() > 1) {
                                        groupItem.remove(idx);
                                    } else {
                                        mSlideMenuExpandableListAdapter.removeChildItem(iGroup, iChild);
                                    }
                                    redrawSlideMenuItems();
                                    return;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Invalid positions are ignored by the adapter. Removing the last group hides the list instead
     * of redrawing it.
     */
    public void removeSlideMenuGroupItem(int position) {
        if (mSlideMenuExpandableListAdapter == null) {
            return;
        }

        mSlideMenuExpandableListAdapter.removeGroupItem(position);
        if (mSlideMenuExpandableListAdapter.getGroupCount() > 0) {
            redrawSlideMenuItems();
        } else {
            mSlideMenuExpandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Removing a group's only child sets its child list to null and marks the group as having no
     * children, so its expand arrow disappears after the redraw.
     */
    public void removeSlideMenuChildItem(int groupPosition, int childPosition) {
        if (mSlideMenuExpandableListAdapter == null) {
            return;
        }
        mSlideMenuExpandableListAdapter.removeChildItem(groupPosition, childPosition);
        redrawSlideMenuItems();
    }

    /**
     * Hides the list before clearing both adapter lists. The adapter is not notified;
     * insertSlideMenuItem shows the list again when the next first group arrives.
     */
    public void removeAllSlideMenuItems() {
        if (mSlideMenuExpandableListView != null) {
            mSlideMenuExpandableListView.setVisibility(View.GONE);
        }

        if (mSlideMenuExpandableListAdapter != null) {
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();
        }
    }

    /**
     * Matches by identity (==), not equals. Returns -1 when the group is absent or before init.
     */
    public int getSlideMenuGroupItemPosition(SlideMenuGroupItemInfo group) {
        if (mSlideMenuExpandableListAdapter == null) {
            return -1;
        }
        return mSlideMenuExpandableListAdapter.getGroupPosition(group);
    }

    /**
     * Uses the list view directly, so init must have found it.
     */
    public boolean isSlideMenuGroupExpanded(int groupPosition) {
        return mSlideMenuExpandableListView.isGroupExpanded(groupPosition);
    }

    /**
     * Returns false when there is no group at that position or the group has no children. Returns
     * true when the group is already in the requested state, without touching the list; for
     * example, expanding an already expanded group at position 3 changes nothing and returns true.
     */
    public boolean expandSlideMenuGroupItem(int groupPosition, boolean expand) {
        SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo) mSlideMenuExpandableListAdapter.getGroup(groupPosition);
        if (groupItemInfo == null || !groupItemInfo.hasChild()) {
            return false;
        }
        if (mSlideMenuExpandableListView.isGroupExpanded(groupPosition) == expand) {
            return true;
        }
        if (expand) {
            mSlideMenuExpandableListView.expandGroup(groupPosition);
        } else {
            mSlideMenuExpandableListView.collapseGroup(groupPosition);
        }
        return true;
    }

    /**
     * Groups without children are ignored; for the rest, the current expanded state from the list
     * view decides the direction.
     */
    public void toggleExpandSlideMenuGroupItem(int groupPosition) {
        SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo) mSlideMenuExpandableListAdapter.getGroup(groupPosition);
        if (groupItemInfo == null || !groupItemInfo.hasChild()) {
            return;
        }
        if (mSlideMenuExpandableListView.isGroupExpanded(groupPosition)) {
            mSlideMenuExpandableListView.collapseGroup(groupPosition);
        } else {
            mSlideMenuExpandableListView.expandGroup(groupPosition);
        }
    }

    /**
     * Returns the row info. For a four-split row it stands for up to four items;
     * getSlideMenuItemSelected resolves the single item.
     */
    public SlideMenuItemInfo getSlideMenuItemInfoSelected() {
        return mSlideMenuItemInfoSelected;
    }

    /**
     * Only the field is cleared. The old info keeps its selected index and no redraw happens, so
     * the old row's look is unchanged until it is next rebound.
     */
    public void clearSlideMenuItemSelected() {
        mSlideMenuItemInfoSelected = null;
    }

    /**
     * Resolves the selection to one item: a plain row's item directly, or a four-split cell
     * through the info's selected index (index 2 gives the third cell). Returns null when nothing
     * is selected or the attached object is neither type.
     */
    public SlideMenuItem getSlideMenuItemSelected() {

        if (mSlideMenuItemInfoSelected == null) {
            return null;
        }

        Object obj = mSlideMenuItemInfoSelected.getItemAttached();
        if (obj instanceof SlideMenuItem) {
            return (SlideMenuItem) obj;
        } else if (obj instanceof SlideMenuFourSplitItem) {
            SlideMenuFourSplitItem fourSplit = (SlideMenuFourSplitItem) obj;
            return fourSplit.get(mSlideMenuItemInfoSelected.getIndexSelected());
        } else {
            return null;
        }
    }

    /**
     * Searches in the same order as removeSlideMenuItemById: each group's item, then that group's
     * children, including every cell of four-split rows. Returns the first match, so with
     * duplicate ids the earliest position wins. Returns null before init or when nothing matches.
     */
    public SlideMenuItem getSlideMenuItemFromId(int id) {
        if (mSlideMenuExpandableListAdapter == null) {
            return null;
        }

        int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int iGroup = 0; iGroup < groupCount; iGroup++) {
            SlideMenuItemInfo group = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(iGroup);
            Object groupObj = group == null ? null : group.getItemAttached();
            if (groupObj != null) {
                // A group's attached object is cast to SlideMenuItem, as elsewhere for groups.
                SlideMenuItem groupItem = (SlideMenuItem) groupObj;
                if (groupItem.mId == id) return groupItem;
            }

            int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(iGroup);
            for (int iChild = 0; iChild < childCount; iChild++) {
                SlideMenuItemInfo child = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(iGroup, iChild);
                Object childObj = child == null ? null : child.getItemAttached();
                if (childObj != null) {
                    if (childObj instanceof SlideMenuItem) {
                        SlideMenuItem childItem = (SlideMenuItem) childObj;
                        if (childItem.mId == id) return childItem;
                    } else if (childObj instanceof SlideMenuFourSplitItem) {
                        SlideMenuFourSplitItem childItemGroup = (SlideMenuFourSplitItem) childObj;
                        for (int iItem = 0; iItem < childItemGroup.itemCount(); iItem++) {
                            SlideMenuItem childItem = childItemGroup.get(iItem);
                            if (childItem != null && childItem.mId == id)
                                return childItem;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Searches group rows only, so an id that belongs to a child returns null. It returns the
     * group's info rather than its item.
     */
    public SlideMenuItemInfo getSlideMenuItemInfoFromId(int id) {
        if (mSlideMenuExpandableListAdapter == null) {
            return null;
        }
        int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int iGroup = 0; iGroup < groupCount; iGroup++) {
            SlideMenuItemInfo group = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(iGroup);
            if (group.getItemAttached() != null) {
                if (((SlideMenuItem) group.getItemAttached()).mId == id) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Finds id in the same order as the other id searches and selects the first matching row. A
     * matching group is selected only when canBeSelected returns true, but the search stops there
     * either way. A four-split match passes the cell's position, so an id in the fourth cell
     * selects the row with index 3.
     */
    public void setSlideMenuItemSelected(int id) {

        if (mSlideMenuExpandableListAdapter == null) {
            return;
        }

        int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int iGroup = 0; iGroup < groupCount; iGroup++) {
            SlideMenuItemInfo group = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getGroup(iGroup);
            Object groupObj = group == null ? null : group.getItemAttached();
            if (groupObj != null) {
                SlideMenuItem groupItem = (SlideMenuItem) groupObj;
                if (groupItem.mId == id) {
                    SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo) group;
                    if (groupItemInfo.canBeSelected()) {
                        // Groups and plain child rows always use index 0. Any non-negative index
                        // makes the row draw as selected.
                        slideMenuItemSelectChanged(group, 0);
                    }
                    return;
                }
            }

            int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(iGroup);
            for (int iChild = 0; iChild < childCount; iChild++) {
                SlideMenuItemInfo child = (SlideMenuItemInfo) mSlideMenuExpandableListAdapter.getChild(iGroup, iChild);
                Object childObj = child == null ? null : child.getItemAttached();
                if (childObj != null) {
                    if (childObj instanceof SlideMenuItem) {
                        SlideMenuItem childItem = (SlideMenuItem) childObj;
                        if (childItem.mId == id) {
                            slideMenuItemSelectChanged(child, 0);
                            return;
                        }
                    } else if (childObj instanceof SlideMenuFourSplitItem) {
                        SlideMenuFourSplitItem childItemGroup = (SlideMenuFourSplitItem) childObj;
                        for (int iItem = 0; iItem < childItemGroup.itemCount(); iItem++) {
                            SlideMenuItem childItem = childItemGroup.get(iItem);
                            if (childItem != null && childItem.mId == id) {
                                slideMenuItemSelectChanged(child, iItem);
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Makes newSelectMenuItem the selected row with the given cell index, redraws, and returns
     * true. It returns false with no change only when the same info and index are chosen again and
     * the item has no inner sub items; an item with inner sub items can be chosen again and keeps
     * its inner choice. newSelectMenuItem must not be null, because it is used after the checks.
     */
    public boolean slideMenuItemSelectChanged(SlideMenuItemInfo newSelectMenuItem, int indexSelected) {
        boolean reselectSelectedItem = false;

        if (newSelectMenuItem != null && newSelectMenuItem == mSlideMenuItemInfoSelected && mSlideMenuItemInfoSelected.getIndexSelected() == indexSelected) {
            SlideMenuItem sMenuItem = getSlideMenuItemSelected();
            if (sMenuItem != null) {
                if (sMenuItem.hasInnerSubItem()) {
                    reselectSelectedItem = true;
                } else {
                    return false;
                }
            }
        }
        if (getSlideMenuItemInfoSelected() != null) {

            // Captured before the old info's index is reset below, because
            // getSlideMenuItemSelected needs that index to resolve a four-split cell.
            mPreviousSelectSlideMenuItem = getSlideMenuItemSelected();
            // A different row is taking the selection, so the previous item's inner sub-item
            // choice is set back to 0. When the same item is chosen again, the choice is kept.
            if (!reselectSelectedItem && mPreviousSelectSlideMenuItem != null && mPreviousSelectSlideMenuItem.hasInnerSubItem()) {
                mPreviousSelectSlideMenuItem.mInnerSubItemSelectResId = 0;
            }

        }

        // The old row gets -1 so it draws as unselected on redraw. The new index is set after
        // this, so if new and old are the same info, it ends at indexSelected; for example, moving
        // from cell 3 to cell 1 of one row leaves index 1.
        if (mSlideMenuItemInfoSelected != null) {
            mSlideMenuItemInfoSelected.setIndexSelected(-1);
        }

        newSelectMenuItem.setIndexSelected(indexSelected);
        mSlideMenuItemInfoSelected = newSelectMenuItem;

        redrawSlideMenuItems();
        return true;
    }

    /**
     * Looks up the swipe layout on each call. The refresh listener is attached only when enabling;
     * disabling just stops the pull gesture.
     */
    public void enableSlideMenuRefresh(boolean enable, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        if (mSlideMenuView != null) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
            if (refreshLayout != null) {
                refreshLayout.setEnabled(enable);
                if (enable) {
                    refreshLayout.setOnRefreshListener(refreshListener);
                }
            }
        }
    }

    /**
     * Starts or stops the refresh spinner. Does nothing before init or when the layout has no
     * swipe container.
     */
    public void startSlideMenuRefreshAnimation(boolean start) {
        if (mSlideMenuView != null) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(start);
            }
        }
    }

    /**
     * Hides the default header, then builds the custom header through createSlideMenuHeader. With
     * a null View and refresh false, the fragment's own layout is filled and returned. With a null
     * View and refresh true, a new copy of the container layout is inflated, filled, added as a
     * list header so it scrolls with the list, and returned. With a non-null View, the header is
     * built in the fragment's layout and View is returned (and added as a list header when refresh
     * is true).
     */
    public ViewGroup setSlideMenuHeaderItem(ViewGroup View, boolean show, boolean refresh, int layoutId, int backgroundId, Class<? extends QBU_SlideMenuBaseViewHolder> holder, View.OnClickListener callback, Object extraData) {
        if (mSlideMenuView == null){
            return null;
        }
        // The parameter named View hides the View class in this method, which is why the platform
        // class is written in full as android.view.View.
        ViewGroup LLHeader = (ViewGroup)mSlideMenuView.findViewById(R.id.qbu_ll_slide_menu_header);
        if (LLHeader != null){
            // hide default header items first
            LLHeader.setVisibility(android.view.View.GONE);
        }

        ViewGroup retView = View;
        ViewGroup rootView;
        if (View == null) {
            if (refresh) {
                retView = (ViewGroup) mLayoutInflater.inflate(getIdFragmentContentLayout(), null);
            } else {
                retView = mSlideMenuView;
            }
            rootView = retView;
        } else {
            rootView = mSlideMenuView;
        }
        // rootView is where the header container ids are looked up, so the custom header is built
        // inside either the fragment's layout or the freshly inflated copy.
        createSlideMenuHeader(rootView, show, refresh, layoutId, backgroundId, holder, callback, extraData);
        if (refresh){
            mSlideMenuExpandableListView.addHeaderView(retView);
        }

        return retView;
    }

    /**
     * Shows or hides the custom footer container in the fragment's layout, inflates layoutId,
     * optionally builds its holder, and appends the new view to the footer container inside
     * retView. Each call appends another view and none are replaced. With a null View and refresh
     * true, the view goes into a newly inflated container that is returned but not attached
     * anywhere here.
     */
    public ViewGroup setSlideMenuFooterItem(ViewGroup View, boolean show, boolean refresh, int layoutId, int backgroundId, Class<? extends QBU_SlideMenuBaseViewHolder> holder, View.OnClickListener callback, Object extraData) {
        if (mSlideMenuView == null){
            return null;
        }
        ViewGroup LLHeader = (ViewGroup)mSlideMenuView.findViewById(R.id.qbu_ll_slide_menu_footer_custom);
        if (LLHeader != null){
            // show or hide the custom footer container
            LLHeader.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        ViewGroup retView = View;
        if (View == null) {
            if (refresh) {
                retView = (ViewGroup) mLayoutInflater.inflate(getIdFragmentContentLayout(), null);
            } else {
                retView = mSlideMenuView;
            }
        }

        android.view.View viewChild = mLayoutInflater.inflate(layoutId, null);
        QBU_SlideMenuBaseViewHolder newHolder = null;

        if (holder != null) {
            try {
                // The holder class needs a constructor taking exactly one View. Any reflection
                // failure prints a stack trace and leaves the holder null, and the inflated view
                // is still added, just without a callback or bound data.
                Constructor<? extends QBU_SlideMenuBaseViewHolder> cst = holder.getDeclaredConstructor(android.view.View.class);
                newHolder = cst.newInstance(viewChild);
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }

            if (newHolder != null){
                newHolder.setCallback(callback);
                newHolder.extraDataBind(extraData);
            }
        }

        ViewGroup SMLLFooterCustom = (ViewGroup)retView.findViewById(R.id.qbu_ll_slide_menu_footer_custom);
        SMLLFooterCustom.addView(viewChild);
        LLHeader.invalidate();
        return retView;
    }


    /**
     * Works inside the given root. It shows or hides the custom header container and always hides
     * the default one. When show is true, it inflates layoutId, binds an optional holder, sets the
     * container height, crops an optional background to fit, and appends the content. The host
     * activity must be a QBU_Base because of the cast below, and the custom header container must
     * exist in the root.
     */
    private void createSlideMenuHeader(ViewGroup View, boolean show, boolean refresh, int layoutId, int backgroundId, Class<? extends QBU_SlideMenuBaseViewHolder> holder, View.OnClickListener callback, Object extraData){
        ViewGroup LLHeader = (ViewGroup) View.findViewById(R.id.qbu_ll_slide_menu_header);
        ViewGroup LLHeaderCustom = (ViewGroup) View.findViewById(R.id.qbu_ll_slide_menu_header_custom);
        LLHeaderCustom.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        if (LLHeader != null) {
            // hide default header items
            LLHeader.setVisibility(android.view.View.GONE);
            if (show) {
                // show custom header items
                android.view.View viewChild = mLayoutInflater.inflate(layoutId, null);
                QBU_SlideMenuBaseViewHolder newHolder = null;

                if (holder != null) {
                    try {
                        Constructor<? extends QBU_SlideMenuBaseViewHolder> cst = holder.getDeclaredConstructor(android.view.View.class);
                        newHolder = cst.newInstance(viewChild);
                    } catch (Fragment.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }

                    if (newHolder != null){
                        newHolder.setCallback(callback);
                        newHolder.extraDataBind(extraData);
                    }
                }

                ImageView SMIVHeaderBackground = (ImageView) View.findViewById(R.id.qbu_ll_slide_menu_header_custom_bk);
                ViewGroup SMLLHeaderCustomContent = (ViewGroup) View.findViewById(R.id.qbu_ll_slide_menu_header_custom_content);

                //isToolbarExtendToTop decides whether the status bar height is added to the header height
                boolean isToolbarExtendToTop = ((QBU_Base) getActivity()).isToolBarExtendToTop();
                int absoluteHeight = 0;

                // With the toolbar under the status bar, the placeholder gets the real status bar
                // height so the header content starts below it. The header height is then computed
                // to include that space.
                if ( isToolbarExtendToTop) {
                    android.view.View statusBar = View.findViewById(R.id.qbu_tb_status_bar_header);
                    if (statusBar != null) {
                        ViewGroup.LayoutParams statusBarParam = statusBar.getLayoutParams();
                        statusBarParam.height = QCL_ScreenUtil.getStatusBarHeight(getContext());
                        statusBar.setLayoutParams(statusBarParam);
                        statusBar.setVisibility(android.view.View.VISIBLE);
                        absoluteHeight = getSlideMenuCustomHeight(layoutId, LLHeaderCustom, absoluteHeight, isToolbarExtendToTop);
                    }
                } else {
                    absoluteHeight = getSlideMenuCustomHeight(layoutId, LLHeaderCustom, absoluteHeight, isToolbarExtendToTop);
                }

                // A backgroundId of 0 means no background image; the image view keeps whatever it
                // had.
                if (SMIVHeaderBackground != null && backgroundId != 0) {

                    // resize the dimension of background to fit the drawer size.

                    //get the Max allow width for drawer.
                    int maxDrawerWidth = (int) getResources().getDimension(R.dimen.qbu_drawer_width);

                    //get the resized background image which size <= maxDrawerWidth * maxDrawerHeight
                    Bitmap sourceImage = QCL_ScreenUtil.getBitmapWithSVGDrawable(mContext, backgroundId);
                    // The background is cropped, not scaled: the top-left region, at most as wide
                    // as the drawer and as tall as the header. For example, a 1080 by 600 image
                    // with an 840 px drawer and a 400 px header gives an 840 by 400 crop.
                    int width = Math.min(maxDrawerWidth,sourceImage.getWidth());
                    int height = Math.min(absoluteHeight,sourceImage.getHeight());
                    Bitmap resizedImage = Bitmap.createBitmap(sourceImage,0,0,width,height);
                    SMIVHeaderBackground.setImageBitmap(resizedImage);
                    if (sourceImage != null){
                        sourceImage.recycle();
                    }
                }
                // The content is appended, so calling this more than once on the same root adds
                // more header views.
                SMLLHeaderCustomContent.addView(viewChild);
                LLHeaderCustom.invalidate();
            }
        }
    }

    /**
     * Sets the container height to the height QCL_ScreenUtil.getLayoutHeight reports for layoutId,
     * plus the status bar height when the toolbar extends to the top, and returns that height. For
     * example, a 180 px layout with a 72 px status bar gives 252. A null container returns
     * absoluteHeight unchanged.
     */
    private int getSlideMenuCustomHeight(int layoutId, ViewGroup SMLLHeaderCustomContent, int absoluteHeight, boolean isToolbarExtendToTop) {
        // size the custom header to its layout height, plus the status bar if the toolbar extends to the top
        if (SMLLHeaderCustomContent != null) {
            ViewGroup.LayoutParams params = SMLLHeaderCustomContent.getLayoutParams();
            params.height = QCL_ScreenUtil.getLayoutHeight(mContext, getLayoutInflater(), layoutId) + (isToolbarExtendToTop ? QCL_ScreenUtil.getStatusBarHeight(getContext()) : 0);
            absoluteHeight = params.height;
            SMLLHeaderCustomContent.setLayoutParams(params);
        }
        return absoluteHeight;
    }

    /**
     * Stores the group and child templates and registers their layouts as view types. getGroupView
     * and getChildView copy each template's layout into the items, and getGroupType and
     * getChildType must find that layout in the maps. Needs init to have run, because the adapter
     * is used directly. A non-null view only lends its background to the menu container. No redraw
     * happens here.
     */
    public void setSlideMenuDefaultItem(View view, SlideMenuStruct header, SlideMenuStruct Item){
        mDefaultGroupItem = header;
        mDefaultChildItem = Item;

        if (mDefaultGroupItem != null){
            mSlideMenuExpandableListAdapter.addMenuItemTypeMap(true, mDefaultGroupItem.layoutId);
        }
        if (mDefaultChildItem != null){
            mSlideMenuExpandableListAdapter.addMenuItemTypeMap(false, mDefaultChildItem.layoutId);
        }

        if (view != null){
            mSlideMenuView.findViewById(R.id.qbu_ll_slide_menu).setBackground(view.getBackground());
        }
    }

    /**
     * Template of layout id, holder class, click callback and optional extra data. At bind time
     * these are copied field by field into a SlideMenuItem, and itemInfo replaces mExtendData only
     * when it is not null.
     */
    public static class SlideMenuStruct{
        public int layoutId;
        public Class<? extends QBU_SlideMenuBaseViewHolder> layoutHolder;
        public View.OnClickListener layoutCallback;
        public Object itemInfo;
        private SlideMenuStruct(){}
        public SlideMenuStruct(int id, Class<? extends QBU_SlideMenuBaseViewHolder> holder, View.OnClickListener callback, Object info){
            layoutId = id;
            layoutHolder = holder;
            layoutCallback = callback;
            itemInfo = info;
        }
    }

    /**
     * Keeps groups in mGroupItemList and their children in mGroupChildItemList at the same index.
     * Every insert, remove and sort changes both lists together so they stay aligned. A null child
     * list means the group has no children. View types come from maps of layout id to index, so
     * the list reuses a recycled view only for rows of the same layout.
     */
    private class SlideMenuExpandableListAdapter extends BaseExpandableListAdapter {

        private List<SlideMenuGroupItemInfo> mGroupItemList = null;
        /**
         * Entry i holds the children of group i. The caller's own list object is stored, so
         * removeChildItem changes that same list.
         */
        private List<List<SlideMenuItemInfo>> mGroupChildItemList = null;

        /**
         * Layout id to view type index, numbered 0, 1, 2 in order of first registration; items
         * without an attached object register -1. ExpandableListView keeps group and child types
         * apart, so both maps can start at 0.
         */
        private ConcurrentHashMap<Integer, Integer> mGroupTypeMap = new ConcurrentHashMap<>();
        private ConcurrentHashMap<Integer, Integer> mChildTypeMap = new ConcurrentHashMap<>();

        SlideMenuExpandableListAdapter() {
            super();
            mGroupItemList = new ArrayList<SlideMenuGroupItemInfo>();
            mGroupChildItemList = new ArrayList<List<SlideMenuItemInfo>>();
        }

        /**
         * Appends at the end by inserting at the current group count.
         */
        public boolean addGroupChildItem(SlideMenuGroupItemInfo group, List<SlideMenuItemInfo> child) {
            return insertGroupChildItem(getGroupCount(), group, child);
        }

        /**
         * Accepts positions 0 to the group count; the count itself appends. group must not be
         * null. Each layout the new rows can use is registered: the group item's mLayout, and for
         * each child either the four-split layout, the built-in child layout for type 2, or the
         * child item's own mLayout.
         */
        public boolean insertGroupChildItem(int position, SlideMenuGroupItemInfo group, List<SlideMenuItemInfo> child) {
            if (position < 0 || position > getGroupCount()) {
                return false;
            }
            if (position == getGroupCount()) {
                mGroupItemList.add(group);
                mGroupChildItemList.add(child);
            } else {
                mGroupItemList.add(position, group);
                mGroupChildItemList.add(position, child);
            }

            //All SlideMenu Item and Custom View must be in the mapping list.
            addMenuItemTypeMap(true, group.getItemAttached() != null ? ((SlideMenuItem)group.getItemAttached()).mLayout : -1);

            // A null child list adds a group without children, and no child layouts are
            // registered.
            if (child != null) {
                for (SlideMenuItemInfo childItem : child){
                    if (childItem.getType() == OBU_SM_SUBITEM_TYPE_FOUR_SPLIT){
                        addMenuItemTypeMap(false, R.layout.qbu_slide_menu_child_four_split_item);
                    } else if (childItem.getType() == 2){
                        addMenuItemTypeMap(false, R.layout.qbu_slide_menu_child_item);
                    } else {
                        addMenuItemTypeMap(false, childItem.getItemAttached() != null ? ((SlideMenuItem)childItem.getItemAttached()).mLayout : -1);
                    }
                }
            }

            return true;
        }

        /**
         * Sorts the groups, then rebuilds the child lists in the new order. Each group is matched
         * to its old index by identity and takes the child list stored at that index. For example,
         * groups A, B, C with children a, b, c sorted to C, A, B give c, a, b. The matched old
         * slot is set to null, so a group instance listed twice picks up its two child lists in
         * order.
         */
        public void sortGroupItem(Comparator<Object> comparator) {
            if (comparator == null || mGroupItemList == null) {
                return;
            }
            List<SlideMenuGroupItemInfo> oldGroups = new ArrayList<SlideMenuGroupItemInfo>(mGroupItemList);
            List<List<SlideMenuItemInfo>> oldChildren = new ArrayList<List<SlideMenuItemInfo>>(mGroupChildItemList);
            Collections.sort(mGroupItemList, comparator);
            mGroupChildItemList.clear();
            for (SlideMenuGroupItemInfo group : mGroupItemList) {
                for (int i = 0; i < oldGroups.size(); i++) {
                    if (oldGroups.get(i) == group) {
                        mGroupChildItemList.add(oldChildren.get(i));
                        oldGroups.set(i, null);
                        break;
                    }
                }
            }
        }

        /**
         * Removes the same index from both lists. Returns false when the position is out of range.
         */
        public boolean removeGroupItem(int position) {
            if (position < 0 || position >= getGroupCount()) {
                return false;
            }
            mGroupItemList.remove(position);
            mGroupChildItemList.remove(position);
            return true;
        }

        /**
         * Returns false for an invalid group, a null child list or an out-of-range child. With
         * more than one child, that child is removed from the list. With only one, the child list
         * itself is left as it was: the group's entry is replaced by null, which keeps the lists
         * aligned, and the group is marked as having no children, so getChildrenCount then returns
         * 0.
         */
        public boolean removeChildItem(int groupPosition, int childPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                return false;
            }
            List<SlideMenuItemInfo> childList = mGroupChildItemList.get(groupPosition);
            if (childList == null || (childPosition < 0 || childPosition >= childList.size())) {
                return false;
            } else {
                if (childList.size() > 1) {
                    childList.remove(childPosition);
                } else {
                    mGroupChildItemList.remove(groupPosition);
                    mGroupChildItemList.add(groupPosition, null);
                    SlideMenuGroupItemInfo group = (SlideMenuGroupItemInfo) getGroup(groupPosition);
                    if (group != null) {
                        group.setHasChild(false);
                    }
                }
            }
            return true;
        }

        /**
         * Clears both lists but not the type maps, so layouts keep their view type index for later
         * inserts.
         */
        public void removeAllGroupChildItem() {
            mGroupItemList.clear();
            mGroupChildItemList.clear();
        }

        /**
         * Identity search over the group list. Returns -1 for null, for an empty list or when the
         * group is not found.
         */
        public int getGroupPosition(SlideMenuGroupItemInfo group) {
            if (group == null || getGroupCount() <= 0) {
                return -1;
            }
            for (int iGroupIdx = 0; iGroupIdx < getGroupCount(); iGroupIdx++) {
                if (group == mGroupItemList.get(iGroupIdx)) {
                    return iGroupIdx;
                }
            }
            return -1;
        }

        /**
         * A new layout gets the map's current size as its index, so indexes stay dense and never
         * change once given. For example, registering layout X gives 0, then Y gives 1, and X
         * again keeps 0. Group and child layouts are counted separately.
         */
        public void addMenuItemTypeMap(boolean isGroup, Integer layout){
            // map each layout id to a view type index
            if (isGroup){
                int currentCount = mGroupTypeMap.size();
                if (!mGroupTypeMap.containsKey(layout)){
                    mGroupTypeMap.put(layout, currentCount);
                }
            } else {
                int currentCount = mChildTypeMap.size();
                if (!mChildTypeMap.containsKey(layout)){
                    mChildTypeMap.put(layout, currentCount);
                }
            }
        }

        /**
         * Groups with an item use the index of the item's mLayout, so that layout must have been
         * registered by an insert or by setSlideMenuDefaultItem. Otherwise the map returns null
         * and unboxing it throws NullPointerException. Groups without an item use the base
         * adapter's type.
         */
        @Override
        public int getGroupType(int groupPosition) {
            SlideMenuGroupItemInfo group = (SlideMenuGroupItemInfo) getGroup(groupPosition);
            if (group != null && group.getItemAttached() != null){
                SlideMenuItem item = ((SlideMenuItem) group.getItemAttached());
                return mGroupTypeMap.get(item.mLayout);
            } else {
                return super.getGroupType(groupPosition);
            }
        }

        /**
         * Four-split rows always use the four-split layout's index, whatever their own fields say.
         * Plain items use their mLayout, which must be registered for the same unboxing reason as
         * groups.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            SlideMenuItemInfo child = (SlideMenuItemInfo) getChild(groupPosition, childPosition);
            if (child != null && child.getItemAttached() != null){
                if (child.getItemAttached() instanceof SlideMenuFourSplitItem) {
                    return mChildTypeMap.get(R.layout.qbu_slide_menu_child_four_split_item);
                }
                SlideMenuItem item = (SlideMenuItem)child.getItemAttached();
                return mChildTypeMap.get(item.mLayout);
            } else {
                return super.getChildType(groupPosition, childPosition);
            }
        }

        // fixed upper bound for view types
        @Override
        public int getGroupTypeCount() {
            // Indexes from the type maps start at 0 and grow by one per distinct layout, so they
            // stay below this bound.
            return 100000;
        }

        @Override
        public int getChildTypeCount() {
            return 100000;
        }

        /**
         * The child list has the same size, so this count also bounds mGroupChildItemList.
         */
        @Override
        public int getGroupCount() {
            return mGroupItemList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                return 0;
            }
            List<SlideMenuItemInfo> childList = mGroupChildItemList.get(groupPosition);
            if (childList == null) {
                return 0;
            } else {
                return childList.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                return null;
            } else {
                return mGroupItemList.get(groupPosition);
            }
        }

        /**
         * getChildrenCount also checks the group position, so an out-of-range group gives null
         * here as well.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
                return null;
            } else {
                return mGroupChildItemList.get(groupPosition).get(childPosition);
            }
        }

        /**
         * IDs come from item mId values and hasStableIds reports them as stable. A group without
         * an item gets -1.
         */
        @Override
        public long getGroupId(int groupPosition) {
            SlideMenuItemInfo group = (SlideMenuItemInfo) getGroup(groupPosition);
            if (group == null || group.getItemAttached() == null) {
                return -1;
            } else {
                return ((SlideMenuItem) group.getItemAttached()).mId;
            }
        }

        /**
         * A four-split row uses its first cell's mId. Other or missing attached objects give -1.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            SlideMenuItemInfo child = (SlideMenuItemInfo) getChild(groupPosition, childPosition);
            if (child == null || child.getItemAttached() == null) {
                return -1;
            } else {
                if (child.getItemAttached() instanceof SlideMenuItem) {
                    return ((SlideMenuItem) child.getItemAttached()).mId;
                } else if (child.getItemAttached() instanceof SlideMenuFourSplitItem) {
                    return ((SlideMenuItem) ((SlideMenuFourSplitItem) child.getItemAttached()).getItemList().get(0)).mId;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * A null group returns convertView unchanged. A custom item draws with its own layout.
         * Otherwise, with a group template, the template's layout, holder and callback (plus extra
         * data when set) are copied into the item and drawn through the custom path; without one,
         * the built-in group layout is used. Because the copy replaces the item's mLayout,
         * getGroupType also reports the template's layout.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SlideMenuGroupItemInfo group = (SlideMenuGroupItemInfo) getGroup(groupPosition);
            if (group == null) {
                return convertView;
            }
            View groupView = null;

            SlideMenuItem groupItem = ((SlideMenuItem) group.getItemAttached());
            if (groupItem.isSlideMenuViewCustom){
                groupView = getSlideMenuItemNormalViewCustom(groupItem, group, convertView, parent);
            } else {
                //normal processing
                if (mDefaultGroupItem != null){
                    groupItem.mLayout = mDefaultGroupItem.layoutId;
                    groupItem.mLayoutHolder = mDefaultGroupItem.layoutHolder;
                    groupItem.mLayoutCallback = mDefaultGroupItem.layoutCallback;
                    if (mDefaultGroupItem.itemInfo != null){
                        groupItem.mExtendData = mDefaultGroupItem.itemInfo;
                    }
                    // The expanded state is stored on the info so the holder's extraDataBind can
                    // read it.
                    group.setIsExpanded(isExpanded);
                    groupView = getSlideMenuItemNormalViewCustom(groupItem, group, convertView, parent);
                } else {
                    groupView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_group_item, group, convertView, parent);
                }
            }

            // The conditions run left to right: tailed text is tried only when no button icon was
            // shown, and the expand arrow only when neither was shown. All three use the same
            // trailing area.
            if (!setButtonIcon(group, groupView, true) && !setTailedText(group, groupView)) {
                setGroupExpandIcon(group, isExpanded, groupView);
            }
            return groupView;
        }

        /**
         * A null child returns convertView. Four-split rows use the fixed four-split layout and
         * skip the button and tailed text. Plain items follow the same custom, template or
         * built-in choice as groups, with isLastChild stored on the info for the holder. Children
         * with any other attached object return convertView unchanged.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SlideMenuItemInfo child = (SlideMenuItemInfo) getChild(groupPosition, childPosition);
            if (child == null) {
                return convertView;
            }
            View retView = convertView;

            if (child.getItemAttached() instanceof SlideMenuFourSplitItem) {
                retView = getSlideMenuItemFourSplitView(R.layout.qbu_slide_menu_child_four_split_item, child, convertView, parent);
            } else if (child.getItemAttached() instanceof SlideMenuItem) {
                SlideMenuItem item = (SlideMenuItem)child.getItemAttached();
                if (item.isSlideMenuViewCustom){
                    retView = getSlideMenuItemNormalViewCustom(item, child, convertView, parent);
                } else {
                    if (mDefaultChildItem != null){
                        item.mLayout = mDefaultChildItem.layoutId;
                        item.mLayoutHolder = mDefaultChildItem.layoutHolder;
                        item.mLayoutCallback = mDefaultChildItem.layoutCallback;
                        if (mDefaultChildItem.itemInfo != null){
                            item.mExtendData = mDefaultChildItem.itemInfo;
                        }
                        child.setIsLastChild(isLastChild);
                        retView = getSlideMenuItemNormalViewCustom(item, child, convertView, parent);
                    } else {
                        retView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_child_item, child, convertView, parent);
                    }
                }
                // Both run. setTailedText hides the text whenever a button icon is set, so at most
                // one of them shows.
                setButtonIcon(child, retView, false);
                setTailedText(child, retView);
            }
            return retView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Any existing child row can be clicked or selected, including four-split rows and
            // disabled items.
            return getChild(groupPosition, childPosition) != null;
        }

        /**
         * Group rows put the button in the collapse icon view, child rows in qbu_iv_btn_icon.
         * Returns true only when a positive mBtnIconResId is shown; the icon is then tagged with
         * the row info and gets the button listener. A missing view or a zero id hides nothing
         * further and returns false.
         */
        private boolean setButtonIcon(SlideMenuItemInfo item, View itemView, boolean isGroup) {
            if (item == null || itemView == null) {
                return false;
            }

            ImageView btn = (ImageView) itemView.findViewById(isGroup ? R.id.qbu_iv_collapse_icon : R.id.qbu_iv_btn_icon);
            if (btn == null) {
                return false;
            }
            SlideMenuItem itemMenu = (SlideMenuItem) item.getItemAttached();
            btn.setVisibility(itemMenu.mBtnIconResId > 0 ? View.VISIBLE : View.GONE);
            if (itemMenu.mBtnIconResId <= 0) {
                return false;
            }
            btn.setTag(item);
            btn.setImageResource(itemMenu.mBtnIconResId);
            btn.setOnClickListener(mOnSlideMenuItemButtonClickListener);
            return true;
        }

        /**
         * Returns false when the row has no qbu_tv_tailed view. Otherwise the text is hidden and
         * false returned unless the item has no button icon and a non-empty mTailed. When shown,
         * the text is set and the notification background applied when isShowNotification is true.
         */
        private boolean setTailedText(SlideMenuItemInfo item, View itemView) {
            if (item == null || itemView == null) {
                return false;
            }

            TextView mTailedText = (TextView) itemView.findViewById(R.id.qbu_tv_tailed);
            if (mTailedText == null) {
                return false;
            }
            SlideMenuItem itemMenu = (SlideMenuItem) item.getItemAttached();

            /**
             * If setButtonIcon does work, it don't need to be the tailed object.
             * Otherwise, Tailed object should be valid or not.
             */
            boolean conditionCanPass =  ( (itemMenu.mBtnIconResId <= 0 ) && (itemMenu.mTailed != null && itemMenu.mTailed.length()>0));
            mTailedText.setVisibility(conditionCanPass ? View.VISIBLE : View.GONE);
            if (!conditionCanPass){
                return false;
            }
            mTailedText.setText(itemMenu.mTailed);
            if (itemMenu.isShowNotification){
                mTailedText.setBackgroundResource(R.drawable.qbu_bg_slidemenu_notification);
            }
            return true;
        }

        /**
         * The arrow shows only for groups with children: the close arrow when expanded, the open
         * arrow when collapsed. It is tagged with the group info so the toggle listener can tell
         * which group was clicked.
         */
        private void setGroupExpandIcon(SlideMenuGroupItemInfo group, boolean isGroupExpanded, View groupView) {
            if (groupView == null) {
                return;
            }
            ImageView ivExpandIcon = (ImageView) groupView.findViewById(R.id.qbu_iv_collapse_icon);
            if (ivExpandIcon != null) {
                ivExpandIcon.setVisibility(group.hasChild() ? View.VISIBLE : View.GONE);
                if (group.hasChild()) {
                    ivExpandIcon.setImageResource(isGroupExpanded ? R.drawable.qbu_svg_ic_icon_arrow_close : R.drawable.qbu_svg_ic_icon_arrow_open);
                    ivExpandIcon.setTag(group);
                    if (mOnToggleGroupClickListener != null) {
                        ivExpandIcon.setOnClickListener(mOnToggleGroupClickListener);
                    }
                }
            }
        }

        /**
         * Draws a row with the item's own layout, holder class and callback; a negative layout
         * returns itemView unchanged. A new view is inflated, gets its holder through reflection,
         * and has its status bar placeholder sized. A recycled view was inflated from the same
         * layout, because view types are per layout, so its holder is read back from the tag. Then
         * the click listener, tags, selection state, icon, text and holder data are applied.
         */
        private View getSlideMenuItemNormalViewCustom(SlideMenuItem menuItem, SlideMenuItemInfo item, View itemView, ViewGroup parent){
            if (item == null) {
                return itemView;
            }
            View retView = itemView;
            Class<? extends QBU_SlideMenuBaseViewHolder> holder = menuItem.mLayoutHolder;
            int layoutId = menuItem.mLayout;
            View.OnClickListener callback = menuItem.mLayoutCallback;
            boolean isSetSelectedResId = menuItem.hasInnerSubItem();

            if (layoutId < 0){
                return itemView;
            }
            QBU_SlideMenuBaseViewHolder menuItemHolder = null;
            if (retView == null) {
                retView = mLayoutInflater.inflate(layoutId, parent, false);
                if (holder != null) {
                    try {
                        Constructor<? extends QBU_SlideMenuBaseViewHolder> cst = holder.getDeclaredConstructor(android.view.View.class);
                        menuItemHolder = cst.newInstance(retView);
                    } catch (Fragment.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                }
                // give the status bar placeholder the status bar height
                View statusBar = retView.findViewById(R.id.qbu_tb_status_bar_header);
                if (statusBar != null) {
                    ViewGroup.LayoutParams statusBarParam = statusBar.getLayoutParams();
                    statusBarParam.height = QCL_ScreenUtil.getStatusBarHeight(QBU_SlideMenuFragment.this.getContext());
                    statusBar.setLayoutParams(statusBarParam);
                    statusBar.setVisibility(View.VISIBLE);
                    // fix pref container height
                    View pref_container = retView.findViewById(R.id.qbu_ll_slide_menu_item_container);
                    if (pref_container != null){
                        ViewGroup.LayoutParams params = pref_container.getLayoutParams();
                        // The item container grows by the same status bar height so its content
                        // keeps its height below the placeholder. This runs only when the view is
                        // first inflated, so the height is not added again on reuse.
                        params.height += QCL_ScreenUtil.getStatusBarHeight(QBU_SlideMenuFragment.this.getContext());
                        pref_container.setLayoutParams(params);
                    }
                }
            } else {
                menuItemHolder = (QBU_SlideMenuBaseViewHolder) retView.getTag(VIEW_TAG_HOLDER);
            }
            // A group that cannot be selected acts as an expand or collapse toggle when its row is
            // clicked.
            if (item instanceof SlideMenuGroupItemInfo && !((SlideMenuGroupItemInfo) item).canBeSelected()){
                retView.setOnClickListener(mOnToggleGroupClickListener);
            } else {
                retView.setOnClickListener(mOnSlideMenuItemClickListener);
            }
            item.setViewAttached(retView);
            retView.setTag(item);
            retView.setTag(VIEW_TAG_LAYOUT_ID, layoutId);
            // The holder is stored even when reflection failed. A later reuse then reads null and
            // skips the holder steps.
            retView.setTag(VIEW_TAG_HOLDER, menuItemHolder);
            if (menuItemHolder != null) {
                // For items with inner sub items, the row draws as selected only when it is
                // selected at index 0 and no inner sub item is chosen (id 0). In every other case
                // the row uses the normal background, and the holder gets the chosen inner
                // sub-item id, 0 when none.
                if (isSetSelectedResId) {
                    if (item.getIndexSelected() == 0 && menuItem.mInnerSubItemSelectResId == 0){
                        menuItemHolder.setOnMenuItemSelectedByHolder(0, mItemSelectedBackgroundResId, mItemBackgroundResId);
                        menuItemHolder.setOnMenuItemSelected(true, mItemSelectedBackgroundResId);
                    } else {
                        menuItemHolder.setOnMenuItemSelectedByHolder(menuItem.mInnerSubItemSelectResId, mItemSelectedBackgroundResId, mItemBackgroundResId);
                        menuItemHolder.setOnMenuItemSelected(false, mItemBackgroundResId);
                    }
                } else if (item.getIndexSelected() >= 0) {
                    menuItemHolder.setOnMenuItemSelected(true,mItemSelectedBackgroundResId);
                } else {
                    menuItemHolder.setOnMenuItemSelected(false,mItemBackgroundResId);
                }
            }

            setSlideMenuItemIconAndText(item, retView, (SlideMenuItem)item.getItemAttached());

            if (menuItemHolder != null){
                menuItemHolder.setCallback(callback);
                // Here the holder is bound to the row info. Header and footer holders are bound to
                // the caller's extra data instead.
                menuItemHolder.extraDataBind(item);
            }
            return retView;
        }

        /**
         * Draws a row with a built-in layout and no holder. A negative layout or a null item
         * returns itemView. The background comes straight from the selection: the selected
         * drawable when the index is 0 or more, otherwise the normal one.
         */
        private View getSlideMenuItemNormalView(int layoutId, SlideMenuItemInfo item, View itemView, ViewGroup parent) {
            if (layoutId < 0 || item == null) {
                return itemView;
            }

            View retView = itemView;
            if (retView == null) {
                retView = mLayoutInflater.inflate(layoutId, parent, false);
                if (retView == null) {
                    return null;
                }
            }

            if (item instanceof SlideMenuGroupItemInfo && !((SlideMenuGroupItemInfo) item).canBeSelected()){
                retView.setOnClickListener(mOnToggleGroupClickListener);
            } else {
                retView.setOnClickListener(mOnSlideMenuItemClickListener);
            }

            item.setViewAttached(retView);

            retView.setTag(item);
            retView.setTag(VIEW_TAG_LAYOUT_ID, layoutId);

            SlideMenuItem menuItem = (SlideMenuItem) item.getItemAttached();

            //set selected/unselected resource
            int bkgDrawableResId = item.getIndexSelected() >= 0 ? mItemSelectedBackgroundResId : mItemBackgroundResId;
            retView.setBackgroundResource(bkgDrawableResId);

            setSlideMenuItemIconAndText(item, retView, menuItem);
            return retView;
        }

        /**
         * Picks the selected icon when the item has one and the row is selected; otherwise the
         * normal icon. For example, index 0 with a positive mIconSelectedResId shows the selected
         * icon, and index -1 shows mIconResId. With a non-empty mIconUrl, Glide loads the image
         * and the picked resource is used as placeholder and error image. The image view stays
         * visible only when that resource id is positive.
         */
        private void setSlideMenuItemIconAndText(SlideMenuItemInfo item, View retView, SlideMenuItem menuItem) {
            ImageView imageView = (ImageView) retView.findViewById(R.id.qbu_iv_icon);

            if (imageView != null) {

                int defaultPaddingPix = (int)mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner);
                // The padding is reset on every bind because a recycled view may still have the
                // larger padding from a URL row.
                imageView.setPadding(0, defaultPaddingPix, defaultPaddingPix, defaultPaddingPix);

                final int resID = (menuItem.mIconSelectedResId > 0 && item.getIndexSelected() >= 0) ? menuItem.mIconSelectedResId : menuItem.mIconResId;
                if (menuItem.mIconUrl == null || menuItem.mIconUrl.isEmpty()) {
                    // Simple resource image
                    if (resID > 0) {
                        imageView.setImageResource(resID);
                    }
                } else {
                    // URL icons get the larger inner padding, replacing the normal padding set
                    // just above.
                    defaultPaddingPix = (int)mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner_large);
                    imageView.setPadding(0, defaultPaddingPix, defaultPaddingPix, defaultPaddingPix);
                    // Glide image support
                    Glide.with(retView.getContext())
                            .asBitmap()
                            .load(new ServerUrlWrapper(menuItem.mIconUrl, menuItem.mIconUrl,"", null))
                            .placeholder(resID)
                            .error(resID)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(false)
                            .into(imageView);
                }
                imageView.setVisibility(resID > 0 ? View.VISIBLE : View.GONE);
            }

            TextView txv = (TextView) retView.findViewById(R.id.qbu_tv_title);
            if (txv != null) {
                txv.setText(menuItem.mTitle);
                // Disabled items are grey. Custom views, and any row while a group template is
                // set, keep the text colour of their layout; other rows get the primary menu
                // colour.
                if (!menuItem.mIsEnable){
                    txv.setTextColor(Color.GRAY);
                } else if (menuItem.isSlideMenuViewCustom || mDefaultGroupItem != null){
                } else {
                    txv.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_primary_text));
                }
            }
            txv = (TextView) retView.findViewById(R.id.qbu_tv_subtitle);
            if(txv != null){
                // Without a subtitle, the subtitle view is hidden and the title may wrap to two
                // lines for the two-line item type; all other types stay on one line. With a
                // subtitle, the title is always kept to one line.
                if (menuItem.mSubtitle == null){
                    txv.setVisibility(View.GONE);
                    try{
                        DebugLog.log("item.mItemType = " + menuItem.mItemType);
                        // item type 2 allows the title to wrap onto two lines
                        if (menuItem.mItemType == SlideMenuItem.OBU_SM_ITEM_TYPE_TITLE_TWO_LINE_DISPLAY){
                            TextView tv = (TextView) retView.findViewById(R.id.qbu_tv_title);
                            tv.setSingleLine(false);
                            tv.setMinLines(1);
                            tv.setMaxLines(2);
                        } else {
                            TextView tv = (TextView) retView.findViewById(R.id.qbu_tv_title);
                            tv.setSingleLine(true);
                        }
                    } catch (Exception e){
                        DebugLog.log(e);
                    }
                } else {
                    txv.setVisibility(View.VISIBLE);
                    txv.setText(menuItem.mSubtitle);
                    if (!menuItem.mIsEnable){
                        txv.setTextColor(Color.GRAY);
                    } else if (menuItem.isSlideMenuViewCustom || mDefaultChildItem != null) {
                    } else {
                        txv.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_secondary_text_color));
                    }

                    try {
                        TextView tv = (TextView) retView.findViewById(R.id.qbu_tv_title);
                        tv.setSingleLine();
                    } catch (Exception e){
                        DebugLog.log(e);
                    }
                }

                // Runs only for layouts that have a subtitle view. A positive item background then
                // replaces the selection background set earlier.
                if (menuItem.mBackgoundResId > 0) {
                    retView.setBackgroundResource(menuItem.mBackgoundResId);
                }
            }
        }

        /**
         * Draws a row of up to four cells; a negative layout or a null item returns itemView. The
         * row and each cell share the item click listener and the row info tag. Cells past the
         * item count, or whose entry is null, become INVISIBLE so the others keep their places.
         * For example, three items with index 1 show the second cell's selected icon and leave the
         * fourth cell invisible.
         */
        private View getSlideMenuItemFourSplitView(int layoutId, SlideMenuItemInfo item, View itemView, ViewGroup parent) {
            if (layoutId < 0 || item == null) {
                return itemView;
            }
            View retView = itemView;
            if (retView == null) {
                retView = mLayoutInflater.inflate(layoutId, parent, false);
                if (retView == null) {
                    return null;
                }
            }
            retView.setOnClickListener(mOnSlideMenuItemClickListener);
            retView.setTag(item);

            final int textViewIdList[] = {R.id.qbu_tv_item_1, R.id.qbu_tv_item_2,
                    R.id.qbu_tv_item_3, R.id.qbu_tv_item_4};

            SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem) item.getItemAttached();
            int childrenCountInGroup = fourSplitItem == null ? 0 : fourSplitItem.itemCount();

            for (int iChild = 0; iChild < childTextViewIdCount; iChild++) {
                TextView txvItem = (TextView) retView.findViewById(textViewIdList[iChild]);
                if (txvItem == null) {
                    continue;
                }
                txvItem.setOnClickListener(mOnSlideMenuItemClickListener);
                txvItem.setTag(item);

                if (iChild + 1 > childrenCountInGroup) {
                    txvItem.setVisibility(View.INVISIBLE);
                    continue;
                }
                SlideMenuItem fourSplitSubItem = fourSplitItem == null ? null : fourSplitItem.get(iChild);

                if (fourSplitSubItem == null) {
                    txvItem.setVisibility(View.INVISIBLE);
                } else {
                    txvItem.setText(fourSplitSubItem.mTitle);
                    // A cell is highlighted only when it is the selected index and has a positive
                    // mIconSelectedResId. Otherwise it draws with the normal icon and, when set,
                    // the normal row background.
                    if (fourSplitSubItem.mIconSelectedResId > 0 && item.getIndexSelected() == iChild) {
                        txvItem.setCompoundDrawablesWithIntrinsicBounds(0, fourSplitSubItem.mIconSelectedResId, 0, 0);
                        txvItem.setBackgroundResource(android.R.color.transparent);
                    } else {
                        txvItem.setCompoundDrawablesWithIntrinsicBounds(0, fourSplitSubItem.mIconResId, 0, 0);
                        if (mItemBackgroundResId > 0) {
                            txvItem.setBackgroundResource(mItemBackgroundResId);
                        }
                    }
                    txvItem.setVisibility(View.VISIBLE);
                }
            }
            item.setViewAttached(retView);
            return retView;
        }
    }

    /**
     * Number of cell text views in the four-split layout, matching the four ids in textViewIdList.
     */
    private static final int childTextViewIdCount = 4;

    /**
     * During key navigation, moves focus to the newly selected row: the previously focused child
     * is made non-focusable, and the selected view is made focusable and asked for focus. This
     * works together with setItemsCanFocus(true) in init.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            View focusChild = null;

            if ((focusChild = parent.getFocusedChild()) != null){
                focusChild.setFocusable(false);
            }

            if (view != null){
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Clears the adapter's lists, the selection and the context when the fragment is destroyed.
     * The inflater and listener fields are left as they were.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSlideMenuExpandableListAdapter != null) {
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();
        }
        mSlideMenuItemInfoSelected = null;
        mContext = null;
    }
}
