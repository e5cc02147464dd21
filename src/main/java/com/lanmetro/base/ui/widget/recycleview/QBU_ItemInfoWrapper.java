/*
 * Holds the data and state of one grid/list item. The constructors replace a null title with an
 * empty string and a null config with a new QBU_DisplayConfig, so getConfig never returns null and
 * mTitle starts non-null. order and isChecked are public, and setChecked writes isChecked too.
 */
package com.lanmetro.base.ui.widget.recycleview;

/**
 * One item of a grid/list view: its view type, title, attached data, display config and state.
 */
public class QBU_ItemInfoWrapper {
    protected int mViewType;
    public String mTitle;
    protected Object mAttached;
    protected QBU_DisplayConfig mConfig;
    public int order = 0;
    public boolean isChecked = false;

    public QBU_ItemInfoWrapper(int viewType, String title, Object attached) {
        this(viewType, title, attached, null);
    }

    public QBU_ItemInfoWrapper(int viewType, String title, Object attached, QBU_DisplayConfig config) {
        mViewType = viewType;
        mTitle = (title != null) ? title : "";
        mAttached = attached;
        // Each wrapper gets its own default config, so changing one item's display flags never
        // affects another item.
        mConfig = (config != null) ? config : new QBU_DisplayConfig();
    }

    public int getViewType() {
        return mViewType;
    }

    public Object getAttached() {
        return mAttached;
    }

    public QBU_DisplayConfig getConfig() {
        return mConfig;
    }

    public void setChecked(boolean selected) {
        isChecked = selected;
    }
}
