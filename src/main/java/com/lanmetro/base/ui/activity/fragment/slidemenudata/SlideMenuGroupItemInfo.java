/*
 * Adds group state for an expandable slide menu on top of the item wrapper: whether the group has
 * children, whether it can be selected, and whether it is currently expanded.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

public class SlideMenuGroupItemInfo extends SlideMenuItemInfo{

    private boolean mHasChild         = false;
    private boolean mCanBeSelected    = false;
    private boolean mIsExpanded = false;
    public SlideMenuGroupItemInfo(Object itemAttached)
    {
        this(false, 0, itemAttached, true);
    }
    public SlideMenuGroupItemInfo(boolean hasChild, int type, Object itemAttached)
    {
        this(hasChild, type, itemAttached, true);
    }
    public SlideMenuGroupItemInfo(boolean hasChild, int type, Object itemAttached,boolean canBeSelected)
    {
        super(type, itemAttached);
        this.mHasChild = hasChild;
        // The canBeSelected argument is honored only for groups with children, so (false, 0, x,
        // false) still yields true; setHasChild later does not recompute this value.
        this.mCanBeSelected = (hasChild == true)? canBeSelected : true;
    }
    public boolean hasChild() {
        return mHasChild;
    }
    public void setHasChild(boolean hasChild) {
        this.mHasChild = hasChild;
    }
    public boolean canBeSelected() {
        return mCanBeSelected;
    }
    public boolean isExpanded() {
        return mIsExpanded;
    }
    public void setIsExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }
}
