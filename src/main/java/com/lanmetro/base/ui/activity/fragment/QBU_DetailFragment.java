/*
 * Abstract base for a detail screen with a title, two subclass-supplied layouts, an optional "play
 * via other app" view and a grid of icon buttons. onCreateView inflates the base layout through
 * the superclass, then inflates the subclass's icon and content layouts into their parent
 * containers. init binds the shared views and passes the results of those inflations to
 * initDetailItemLayout, so those views are null unless the inflations ran first. The grid starts
 * hidden until setGridIconMenuList supplies items, which may be built from a menu resource with
 * generateIconListFromMenuResource. Taps on the grid go through the adapter to the two
 * onMenuIconClick overloads.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.layoutmanager.QBU_FullyGridLayoutManager;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_DetailFragment extends QBU_BaseFragment {

    /**
     * A grid entry: a nonzero iconImgResId takes precedence over iconImgDrawable when binding.
     * mAttachedMenuItme is set by generateIconListFromMenuResource and decides whether the
     * MenuItem click overload runs.
     */
    public static class GridMenuIconItem {
        public int iconId;
        public int iconImgResId;
        public Drawable iconImgDrawable;
        public String iconText;
        public MenuItem mAttachedMenuItme;

        public GridMenuIconItem() {

        }

        public GridMenuIconItem(int id, String name, int imgResid) {
            iconId = id;
            iconText = name;
            iconImgResId = imgResid;
        }

    }

    protected TextView mItemNameTextView = null;
    ViewGroup DetailItemLayoutParent = null;
    ViewGroup DetailcontentLayoutParent = null;
    private View mInflatedIconView = null;
    private View mInflatedContentView = null;
    private View mPlayViaOtherAppView = null;
    private View mMenuSeparateLine = null;
    private RecyclerView mButtonMenuRecycleView = null;
    private QBU_FullyGridLayoutManager mGridLayoutManager = null;
    private GridIconMenuAdapter mGridIconMenuAdapter = null;
    /**
     * Used when init creates the layout manager, so subclasses can change the initial column count
     * before init runs.
     */
    private int mGridSpanCount = 3;

    /**
     * Does nothing before init creates the adapter. A null or empty list clears the grid and hides
     * both the grid and the separator line. A non-empty list shows the grid, with the separator
     * shown only if hasBottomSeparateLine allows it.
     */
    protected void setGridIconMenuList(List<GridMenuIconItem> menuItems) {
        if (mGridIconMenuAdapter != null) {
            if ((menuItems != null) && (menuItems.size() > 0)) {
                mButtonMenuRecycleView.setVisibility(View.VISIBLE);
                if(hasBottomSeparateLine()){
                    mMenuSeparateLine.setVisibility(View.VISIBLE);
                }else{
                    mMenuSeparateLine.setVisibility(View.GONE);
                }
                mGridIconMenuAdapter.setIconList(menuItems);
                mGridIconMenuAdapter.notifyDataSetChanged();
            } else {
                mGridIconMenuAdapter.clearList();
                mGridIconMenuAdapter.notifyDataSetChanged();
                mButtonMenuRecycleView.setVisibility(View.GONE);
                mMenuSeparateLine.setVisibility(View.GONE);
            }
        }
    }

    protected abstract int getDetailItemIconResId();

    protected abstract int getDetailContentContainerResId();

    /**
     * A PopupMenu is created only to obtain a Menu to inflate into; it is never shown. Every item
     * is copied, whether visible or not, and iconImgResId stays 0, so binding uses the inflated
     * drawable. Returns null when context is null.
     */
    public ArrayList<GridMenuIconItem> generateIconListFromMenuResource(Context context, int menuResId) {
        if (context == null) {
            return null;
        }
        PopupMenu optionsMenu = new PopupMenu(context, null);
        Menu menu = optionsMenu.getMenu();
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(menuResId, menu);
        ArrayList<GridMenuIconItem> menuList = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            GridMenuIconItem itemIcon = new GridMenuIconItem();
            itemIcon.iconId = menuItem.getItemId();
            itemIcon.iconText = menuItem.getTitle().toString();
            itemIcon.iconImgDrawable = menuItem.getIcon();
            itemIcon.mAttachedMenuItme = menuItem;
            menuList.add(itemIcon);
        }
        return menuList;
    }

    /**
     * Base layout that must contain the ids looked up in onCreateView and init.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_detail_info;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Replaces only the top padding with the status bar height, keeping the other three
        // paddings.
        if(hasRootViewPadding()){
            rootView.setPadding(rootView.getPaddingLeft(), QCL_ScreenUtil.getStatusBarHeight(getActivity()),rootView.getPaddingRight(),rootView.getPaddingBottom());
        }
        DetailItemLayoutParent = rootView.findViewById(R.id.qbu_detail_fragment_item_icon_layout_parent);
        inflateDetailIconLayout(getDetailItemIconResId(), inflater);
        DetailcontentLayoutParent = rootView.findViewById(R.id.qbu_detail_fragment_item_detail_content_layout_parent);
        inflateDetailContentLayout(getDetailContentContainerResId(), inflater);
        // A return value of 0 skips setting a background. Any other value is read as a color
        // resource id.
        if (getMainLayoutBackgroundColor() != 0) {
            rootView.setBackgroundColor(getResources().getColor(getMainLayoutBackgroundColor()));
        }
        return rootView;
    }

    protected abstract boolean hasRootViewPadding();

    /**
     * Skipped when the parent container was not found, the layout id is not positive, or the
     * inflater is null, so subclasses can return 0 to have no icon area.
     */
    protected void inflateDetailIconLayout(int layoutResId, LayoutInflater inflater) {
        if ((DetailItemLayoutParent != null) && (layoutResId > 0) && (inflater != null)) {
            if (mInflatedIconView != null) {
                DetailItemLayoutParent.removeView(mInflatedIconView);
            }
            mInflatedIconView = inflater.inflate(layoutResId, DetailItemLayoutParent, true);
        }
    }

    protected View getInflatedIconView() {
        return mInflatedIconView;
    }

    /**
     * Same guards as the icon layout: a non-positive id leaves the content area empty.
     */
    protected void inflateDetailContentLayout(int layoutResId, LayoutInflater inflater) {
        if ((DetailcontentLayoutParent != null) && (layoutResId > 0) && (inflater != null)) {
            if (mInflatedContentView != null) {
                DetailcontentLayoutParent.removeView(mInflatedContentView);
            }
            mInflatedContentView = inflater.inflate(layoutResId, DetailcontentLayoutParent, true);
        }
    }

    protected View getInflatedDetailContentView() {
        return mInflatedContentView;
    }

    protected int getMainLayoutBackgroundColor() {
        return R.color.qbu_background_default_color;
    }

    protected int getGridItemLayout() {
        return R.layout.qbu_base_grid_detail_item;
    }

    /**
     * Keeps the value for init and, if the grid already exists, applies it to the live layout
     * manager.
     */
    protected void setGridSpanCount(int spanCount) {
        mGridSpanCount = spanCount;
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanCount(spanCount);
        }
    }

    protected int getGridSpanCount() {
        return mGridSpanCount;
    }

    protected abstract boolean hasPlayWithThirdPartyButton();

    @Override
    protected boolean init(ViewGroup rootLayout) {
        // Without an activity nothing is bound and false is returned, so initDetailItemLayout is
        // not called.
        if (getActivity() == null) {
            return false;
        }
        mItemNameTextView = (TextView) rootLayout.findViewById(R.id.ItemTitle);
        mButtonMenuRecycleView = (RecyclerView)  rootLayout.findViewById(R.id.icon_button_recycleview);
        mGridLayoutManager = new QBU_FullyGridLayoutManager(getActivity(), getGridSpanCount());
        mButtonMenuRecycleView.setLayoutManager(mGridLayoutManager);
        mPlayViaOtherAppView = rootLayout.findViewById(R.id.qbu_detail_textview_play_via_third_party);
        if (hasPlayWithThirdPartyButton()) {
            mPlayViaOtherAppView.setVisibility(View.VISIBLE);
            mPlayViaOtherAppView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayViaOtherClick();
                }
            });
        } else {
            mPlayViaOtherAppView.setVisibility(View.GONE);
        }
        mMenuSeparateLine = rootLayout.findViewById(R.id.qbu_detail_fragment_bottom_separate_Line);
        mGridIconMenuAdapter = new GridIconMenuAdapter();
        mButtonMenuRecycleView.setAdapter(mGridIconMenuAdapter);
        // The grid and separator start hidden; setGridIconMenuList is what makes them visible.
        mButtonMenuRecycleView.setVisibility(View.GONE);
        mMenuSeparateLine.setVisibility(View.GONE);
        // Passes the results of the inflate calls made in onCreateView; the subclass's result
        // becomes init's result.
        return initDetailItemLayout(rootLayout, mInflatedIconView, mInflatedContentView);

    }

    @Override
    protected void deinit() {

    }

    protected abstract boolean initDetailItemLayout(View rootLayout, View iconLayout, View contentLayout);

    protected boolean hasBottomSeparateLine(){
        return true;
    }

    protected void setItemName(String productName) {
        if (mItemNameTextView != null) {
            mItemNameTextView.setText(productName);
        }
    }

    protected void setItemNameColor(int colorId) {
        if (mItemNameTextView != null) {
            mItemNameTextView.setTextColor(getResources().getColor(colorId));
        }
    }

    protected void setItemNameTextStyle(int textStyleId) {
        if (mItemNameTextView != null) {
            mItemNameTextView.setTextAppearance(getActivity(), textStyleId);
        }
    }

    protected void setPlayViaOtherAppButtonName(String name) {
        // The view is cast to TextView, so the layout's play-via-other-app view must be a TextView
        // for this to work.
        if (hasPlayWithThirdPartyButton()) {
            if (mPlayViaOtherAppView != null) {
                ((TextView) mPlayViaOtherAppView).setText(name);
            }
        }
    }

    protected void setPlayViaOtherClick() {
        if (hasPlayWithThirdPartyButton()) {
            // no default action; subclasses override this
        }
    }

    /**
     * The adapter keeps its own list: setIconList copies the caller's items, so later changes to
     * the caller's list do not reach the grid until the next call.
     */
    private class GridIconMenuAdapter extends RecyclerView.Adapter<GridIconMenuHolder> implements View.OnClickListener {
        private List<GridMenuIconItem> mGridMenuList = new ArrayList<>();

        @Override
        public GridIconMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(getGridItemLayout(), parent, false);
            return new GridIconMenuHolder(view);
        }

        @Override
        public void onBindViewHolder(GridIconMenuHolder holder, final int position) {
            // Each bound item view is tagged with its entry and shares this adapter as click
            // listener, so onClick can recover the entry from the view.
            if ((position >= 0) && (position < mGridMenuList.size())) {
                GridMenuIconItem item = mGridMenuList.get(position);
                if(item.iconImgResId != 0) {
                    holder.iconGraph.setImageResource(item.iconImgResId);
                }else{
                    holder.iconGraph.setImageDrawable(item.iconImgDrawable);
                }
                holder.iconName.setText(item.iconText);
                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            if (mGridMenuList != null) {
                return mGridMenuList.size();
            }
            return 0;
        }

        /**
         * Expects a non-null list, since addAll would throw on null; setGridIconMenuList only
         * calls this with a non-empty list.
         */
        public void setIconList(List<GridMenuIconItem> list) {
            if (mGridMenuList != null) {
                mGridMenuList.clear();
                mGridMenuList.addAll(list);
            }
        }

        public void clearList() {
            if (mGridMenuList != null) {
                mGridMenuList.clear();
            }
        }

        /**
         * The id overload is called for every tap, and the MenuItem overload is called after it
         * only for entries that carry an attached menu item.
         */
        @Override
        public void onClick(View view) {
            GridMenuIconItem itemIcon = (GridMenuIconItem) view.getTag();
            onMenuIconClick(itemIcon.iconId);
            if (itemIcon.mAttachedMenuItme != null) {
                onMenuIconClick(itemIcon.mAttachedMenuItme);
            }
        }
    }

    protected abstract void onMenuIconClick(MenuItem menuItem);

    protected abstract void onMenuIconClick(int iconId);

    /**
     * Looks up its views by fixed ids, so a layout returned by getGridItemLayout must contain both
     * ids or binding will hit null views.
     */
    public static class GridIconMenuHolder extends RecyclerView.ViewHolder {
        ImageView iconGraph = null;
        TextView iconName = null;

        public GridIconMenuHolder(View view) {
            super(view);
            iconGraph = view.findViewById(R.id.qbu_base_grid_detail_item_icon_image);
            iconName = view.findViewById(R.id.qbu_base_grid_detail_item_icon_name);
        }
    }

}
