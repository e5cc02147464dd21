/*
 * Binds a slide-menu child row whose four fixed sub-item views map, by index, to inner ids taken
 * from the bound SlideMenuItem. extraDataBind shows either the group row or the divider, based on
 * the callback's single-item flag. It then wires each sub-item so that a click stores its inner id
 * in the item's mInnerSubItemSelectResId, notifies the matching callback method and calls
 * closeSlideMenuItem. setOnMenuItemSelectedByHolder later restyles those same inner ids, reading
 * the list saved at bind time.
 */
package com.lanmetro.base.ui.activity.fragment.SlideMenuHolder;

import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenu_ViewHolder_Interface;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QBU_SlideMenuChildWithInnerSubItemHolder extends QBU_SlideMenuBaseViewHolder implements QBU_SlideMenu_ViewHolder_Interface {

    private SlideMenuItemInfo mSlideMenuItemInfo;
    /**
     * Fixed list of four view ids; index i here pairs with index i of the item's inner id list.
     */
    private List<Integer> mSubItemResIdList = Arrays.asList(R.id.sub_item1,R.id.sub_item2,R.id.sub_item3,R.id.sub_item4);
    /**
     * Empty until the first bind, so selection styling applied before binding changes nothing.
     */
    protected List<Integer> mInnerSubItemResIdList = new ArrayList<>();

    public QBU_SlideMenuChildWithInnerSubItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void extraDataBind(Object slideMenuItemInfo) {
        mSlideMenuItemInfo = (SlideMenuItemInfo) slideMenuItemInfo;
        SlideMenuItem slideMenuItem = (SlideMenuItem) mSlideMenuItemInfo.getItemAttached();
        // mCallback must already be a QBU_SlideMenuChildWithInnerSubItemCallback; the cast and the
        // call fail otherwise.
        boolean isWithOneSlideMenuItem = ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).isWithOneSlideMenuItem();

        View groupItemView = mItemView.findViewById(R.id.include_qbu_slide_menu_group_item);
        if(groupItemView!=null) {
            groupItemView.setVisibility(isWithOneSlideMenuItem ? View.VISIBLE : View.GONE);
            groupItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).onGroupItemClick();
                    // The reset runs after the callback, so onGroupItemClick still sees the
                    // previous inner selection.
                    slideMenuItem.mInnerSubItemSelectResId = 0;
                    closeSlideMenuItem();
                }
            });
        }

        View dividerView = mItemView.findViewById(R.id.qbu_view_divider_slide_menu);
        if(dividerView!=null) {
            dividerView.setVisibility(!isWithOneSlideMenuItem?View.VISIBLE:View.GONE);
        }

        // The item's list needs at least four entries, since the loop reads get(i) for i from 0 to
        // 3; for example, i=1 pairs sub_item2 with the second inner id.
        mInnerSubItemResIdList = slideMenuItem.mInnerSubItemResIdList;
        for(int i =0; i<mSubItemResIdList.size(); i++)
            bindDataWithView(slideMenuItem,mSubItemResIdList.get(i),mInnerSubItemResIdList.get(i));
    }

    private void bindDataWithView(SlideMenuItem slideMenuItem,int subItemResId,int innerSubItemResId){
        View item = mItemView.findViewById(subItemResId);

        expendOuterRings(innerSubItemResId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is recorded before the null check, so it is kept even when no
                // callback is set, though nothing is notified or closed then.
                slideMenuItem.mInnerSubItemSelectResId = innerSubItemResId;
                if(mCallback!=null) {
                    if (subItemResId == R.id.sub_item1) {
                        ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).onItem1lick();
                    }
                    else if (subItemResId == R.id.sub_item2) {
                        ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).onItem2lick();
                    }
                    else if (subItemResId == R.id.sub_item3) {
                        ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).onItem3lick();
                    }
                    else if (subItemResId == R.id.sub_item4) {
                        ((QBU_SlideMenuChildWithInnerSubItemCallback) mCallback).onItem4lick();
                    }

                    closeSlideMenuItem();
                }
            }
        });
    }

    @Override
    protected void setOnMenuItemSelectedByHolder(int selectedId,int selectedDrawableRes,int unselectDrawableRes) {
        for(Integer selectInnerSubItemResId: mInnerSubItemResIdList){
            // selectedId is an int, so the Integer is unboxed and compared by value; with ids
            // [a,b,c,d] and selectedId c, only c gets the selected drawable and an id not in the
            // list leaves all four unselected.
            boolean selected = selectInnerSubItemResId==selectedId;
            OnMenuItemSelectedStyle3(selectInnerSubItemResId,selected?selectedDrawableRes:unselectDrawableRes);
        }
    }
}
