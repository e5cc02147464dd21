/*
 * Supplies a two-level navigation drawer menu to an ExpandableListView. Groups come from the
 * header list, and each group's children are looked up in the map, keyed by that same header item.
 * Group rows show a tree indicator when the group has children and the item's own icon when it has
 * none. Both kinds of row are highlighted when Utils.checkMenuIsSelect reports them as selected,
 * with true passed for groups and false for children. Recycled convertViews are reused, and group
 * rows cache their views in a ViewHolder tag.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.SlidemenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableDrawerAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<SlidemenuItem> mListDataHeader;
    /**
     * Keyed by the same SlidemenuItem objects that sit in mListDataHeader. A header with no entry
     * in this map counts as a group with no children.
     */
    private HashMap<SlidemenuItem, ArrayList<SlidemenuItem>> mListDataChild;

    /**
     * Both collections are kept by reference without copying, so later changes by the caller show
     * up once the list is refreshed.
     */
    public ExpandableDrawerAdapter(Context context, ArrayList<SlidemenuItem>
                                   listDataHeader, HashMap<SlidemenuItem, ArrayList<SlidemenuItem>> listChildData) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Fetches the header's child list from the map and then indexes into it. The list view
        // only asks for positions below getChildrenCount, so a header without a map entry is never
        // passed in here.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = ((SlidemenuItem) getChild(groupPosition, childPosition)).getTitle();
        // Reads the icon from the same child item whose title was fetched above.
        final int childId = mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).getIcon();


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.hd_drawer_list_item, null);
        }

        final LinearLayout drawerChildLayout = (LinearLayout) convertView.findViewById(R.id.drawerChild);
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText);

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
        // The icon is applied as the view's background rather than its image source.
        imgIcon.setBackgroundResource(childId);
        imgIcon.setVisibility(View.VISIBLE);

        int menuType = mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).getMenuType();

        // The false argument marks this as a child-level check, paired with true in getGroupView.
        if (Utils.checkMenuIsSelect(false, menuType)) {
            drawerChildLayout.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_press_highlight));
        } else {
            drawerChildLayout.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_child));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map entry yields 0 rather than an exception. For example, a header with no
        // children reports 0 here, and getGroupView then shows its own icon.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)) == null ? 0 : this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the title String, not the item itself, and getGroupView relies on this when it
        // casts the result.
        return this.mListDataHeader.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.hd_drawer_list_group, null);

            viewHolder = new ViewHolder();
            // The inflated root of the group layout is itself the LinearLayout.
            viewHolder.groupLayout = (LinearLayout) convertView;
            viewHolder.groupIndicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            viewHolder.groupText = (TextView) convertView
                    .findViewById(R.id.group_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Groups with children get the tree indicator, while leaf groups reuse the indicator view
        // to show their own icon.
        if (getChildrenCount(groupPosition) > 0) {
            viewHolder.groupIndicator.setVisibility(View.VISIBLE);
            viewHolder.groupIndicator.setImageResource(R.drawable.ic_tree_nas);
        } else {
            int icon = mListDataHeader.get(groupPosition).getIcon();
            viewHolder.groupIndicator.setImageResource(icon);
        }
        viewHolder.groupText.setTypeface(null, Typeface.BOLD);
        viewHolder.groupText.setText(headerTitle);
        // Background is set on every bind, in both branches, so a recycled row never keeps another
        // group's highlight.
        if (Utils.checkMenuIsSelect(true, mListDataHeader.get(groupPosition).getMenuType())) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_press_highlight));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_group));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        LinearLayout groupLayout;
        ImageView groupIndicator;
        TextView groupText;
    }
}
