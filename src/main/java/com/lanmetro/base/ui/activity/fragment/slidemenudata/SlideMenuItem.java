/*
 * Describes one slide menu entry as public fields: ids, icon resource or URL, title, subtitle,
 * trailing text, an optional button, an enabled flag, free extra data, and an optional custom
 * layout with its view holder class and click listener. Every constructor forwards, directly or
 * through the ten-argument one, to the twelve-argument constructor, which range-checks the type
 * and copies the values. Inner sub item resource ids and the custom layout are added afterwards
 * through their own methods.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import android.view.View;

import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuItem {
    @Deprecated
    public static final int OBU_SM_ITEM_TYPE_NORMAL               = 0;
    @Deprecated
    public static final int OBU_SM_ITEM_TYPE_FOUR_SPLIT           = 1;
    @Deprecated
    public static final int OBU_SM_ITEM_TYPE_TITLE_TWO_LINE_DISPLAY = 2;

    /**
     * Exclusive upper bound for the type check in the twelve-argument constructor, so valid types
     * are 0 through 2.
     */
    @Deprecated
    public static final int OBU_SM_ITEM_TYPE_COUNT                = 3;

    public int              mId                             = 0;

    public int              mIconResId                      = 0;
    public String           mIconUrl                        = "";
    public int              mIconSelectedResId              = 0;
    public String           mTitle                          = "";
    public String           mSubtitle                       = "";
    public int              mBtnId                          = 0;
    public int              mBtnIconResId                   = 0;
    public String           mTailed                         = "";

    public boolean          mIsEnable                       = true;
    /**
     * Stays empty until setOriginalDisplayName is called; no constructor sets it.
     */
    public String           mOriginalDisplayName            = "";
    public boolean          isShowNotification              = false;
    public int              mBackgoundResId = 0;

    //set this item with custom layout
    public boolean          isSlideMenuViewCustom = false;
    /**
     * Set only by setSlideMenuViewCustom, together with the two fields below.
     */
    public int              mLayout          = 0;
    public Class<? extends QBU_SlideMenuBaseViewHolder>    mLayoutHolder = null;
    public View.OnClickListener        mLayoutCallback = null;

    //Allow to set inner sub item res id
    public List<Integer>    mInnerSubItemResIdList          = new ArrayList<>();
    public int              mInnerSubItemSelectResId        = 0;

    public Object           mExtendData                     = null;
    public int              mItemType                       = OBU_SM_ITEM_TYPE_NORMAL;

    /**
     * Every other constructor ends here, so a new field assigned at construction belongs in this
     * body. An out-of-range type is replaced rather than rejected: -1 or 3 both become
     * OBU_SM_ITEM_TYPE_NORMAL.
     */
    public SlideMenuItem(int itemType, int id, int iconResId, String iconUrl, int iconSelectedResId, String title, String subtitle, int btnId, int btnIconResId, String tailed, Object extendData, boolean isEnable) {
        if(itemType < 0 || itemType >= SlideMenuItem.OBU_SM_ITEM_TYPE_COUNT) {
            itemType = SlideMenuItem.OBU_SM_ITEM_TYPE_NORMAL;
        }

        this.mItemType = itemType;

        mId = id;
        mIconResId = iconResId;
        mIconUrl = iconUrl;
        mIconSelectedResId = iconSelectedResId;
        mTitle = title;
        mSubtitle = subtitle;
        mBtnId = btnId;
        mBtnIconResId = btnIconResId;
        mTailed = tailed;

        mExtendData = extendData;

        mIsEnable = isEnable;
    }

    public boolean hasInnerSubItem(){
        return mInnerSubItemResIdList.size() > 0;
    }

    /**
     * Appends every entry of the list after any earlier ones, keeping duplicates; a null list
     * throws NullPointerException from addAll.
     */
    public void addInnerSubItemResId(List<Integer> list){
        mInnerSubItemResIdList.addAll(list);
    }

    /**
     * The layout, holder class and listener are always stored, but the custom flag is switched on
     * only for a positive layout and never switched off here: calling with 0 after an earlier call
     * with a real layout leaves the flag true while mLayout becomes 0.
     */
    public void setSlideMenuViewCustom(int layout , Class<? extends QBU_SlideMenuBaseViewHolder> layoutHolder , View.OnClickListener layoutOnClickCallBack){
        this.mLayout = layout;
        this.mLayoutHolder = layoutHolder;
        this.mLayoutCallback = layoutOnClickCallBack;

        if(layout > 0){
            isSlideMenuViewCustom = true;
        }
    }

    /**
     * The nulls passed here overwrite the empty-string field defaults, so title, subtitle and
     * tailed end up null, while mIconUrl is empty because the ten-argument constructor passes an
     * empty URL.
     */
    public SlideMenuItem() {
        this(OBU_SM_ITEM_TYPE_NORMAL, 0, 0, 0, null, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, String title) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, String title, String tailed) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, tailed, null);
    }

    /**
     * isOnlyTailedText picks the slot for the second string: (1, "A", "B", true) gives mSubtitle
     * null and mTailed "B"; with false, mSubtitle is "B" and mTailed null.
     */
    public SlideMenuItem(int id, String title, String subtitle, boolean isOnlyTailedText) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, isOnlyTailedText ? null : subtitle, 0, 0, isOnlyTailedText ? subtitle : null, null);
    }

    public SlideMenuItem(int id, String title, int btnId, int btnIconResId) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, btnId, btnIconResId, null, null);
    }

    public SlideMenuItem(int id, int iconResId, String title) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, int iconResId, String title, Object extendData) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, 0, 0, null, extendData);
    }

    public SlideMenuItem(int id, String iconUrl, int defaultResId, String title) {
        this(id, iconUrl, defaultResId, title, true);
    }

    /**
     * defaultResId is stored as mIconResId next to the URL, and the selected icon stays 0.
     */
    public SlideMenuItem(int id, String iconUrl, int defaultResId, String title, boolean isEnable) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, defaultResId, iconUrl, 0, title, null, 0, 0, null, null, isEnable);
    }

    public SlideMenuItem(int id, int icon, String title, String tailed) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, icon, 0, title, null, 0, 0, tailed, null);
    }

    public SlideMenuItem(int id, int icon, String title, int btnId, int btnIconResId) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, icon, 0, title, null, btnId, btnIconResId, null, null);
    }

    /**
     * A String third argument resolves to the (id, title, tailed) overload instead, because String
     * is more specific than Object, so it lands in mTailed rather than mExtendData.
     */
    public SlideMenuItem(int id, String title, Object extendData) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, null, extendData);
    }

    public SlideMenuItem(int id, String title, String tailed, Object extendData) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, tailed, extendData);
    }

    public SlideMenuItem(int id, String title, Object extendData, int btnId, int btnIconResId) {
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, btnId, btnIconResId, null, extendData);
    }

    /**
     * Overloads taking a type pass it unchanged to the main constructor, which applies the range
     * check.
     */
    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title) {
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, String tailed) {
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, tailed, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, int btnId, int btnIconResId) {
        this(type, id, iconResId, iconSelectedResId, title, null, btnId, btnIconResId, null, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, Object extendData) {
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, null, extendData);
    }

    /**
     * Supplies an empty icon URL and marks the item enabled before forwarding.
     */
    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, String subtitle, int btnId, int btnIconResId, String tailed, Object extendData) {
        this(type, id, iconResId, "", iconSelectedResId, title, subtitle, btnId, btnIconResId, tailed, extendData, true);
    }

    public String getOriginalDisplayName() {
        return mOriginalDisplayName;
    }

    public void setOriginalDisplayName(String originalDisplayName) {
        this.mOriginalDisplayName = originalDisplayName;
    }
}
