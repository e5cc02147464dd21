/*
 * Wraps an arbitrary item object with list display state: a type number, the selected index, the
 * View currently attached and whether the entry is the last child. All state is plain get and set
 * with no checks, and the group variant adds expansion data on top.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import android.view.View;

public class SlideMenuItemInfo {

    private int     mType;
    private Object  mItemAttached;
    private int     mIndexSelected;
    private View    mViewAttached;
    private boolean mIsLastChild = false;

    public SlideMenuItemInfo(Object itemAttached) {
        this(0, itemAttached);
    }

    public SlideMenuItemInfo(int type, Object itemAttached) {
        this.mType = type;
        this.mItemAttached = itemAttached;

        // Starts at -1, below any valid index, until setIndexSelected is called.
        this.mIndexSelected = -1;
        this.mViewAttached = null;
    }

    public int getType() {
        return mType;
    }

    public Object getItemAttached() {
        return mItemAttached;
    }

    public int getIndexSelected() {
        return mIndexSelected;
    }

    public void setIndexSelected(int indexSelected) {
        this.mIndexSelected = indexSelected;
    }

    public View getViewAttached() {
        return mViewAttached;
    }

    public void setViewAttached(View viewAttached) {
        this.mViewAttached = viewAttached;
    }

    public boolean isLastChild() {
        return mIsLastChild;
    }

    public void setIsLastChild(boolean isLastChild) {
        this.mIsLastChild = isLastChild;
    }
}
