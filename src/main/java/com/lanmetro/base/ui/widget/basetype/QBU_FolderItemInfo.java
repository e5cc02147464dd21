package com.lanmetro.base.ui.widget.basetype;

/**
 * One entry of a folder view: view type, title, attached data and its check/info state.
 * uniqueKey stays the same for the entry's life; order is its position among the entries.
 */
public class QBU_FolderItemInfo {
    private static int sNextKey = 0;

    public final int uniqueKey;
    public int order = 0;
    public String mTitle;
    public boolean isChecked = false;
    public boolean canBeCheck = true;
    public boolean hasInfoIcon = false;
    public boolean useDefaultIcon = false;
    public int graphPadding = 0;
    private final int mViewType;
    private final Object mAttached;

    public QBU_FolderItemInfo(int viewType, String title, Object attached) {
        synchronized (QBU_FolderItemInfo.class) {
            uniqueKey = sNextKey++;
        }
        mViewType = viewType;
        mTitle = (title != null) ? title : "";
        mAttached = attached;
    }

    public QBU_FolderItemInfo(int viewType, String title, Object attached, int graphPadding) {
        this(viewType, title, attached);
        this.graphPadding = graphPadding;
    }

    public int getViewType() {
        return mViewType;
    }

    public Object getAttached() {
        return mAttached;
    }

    public void setTitle(String title) {
        mTitle = (title != null) ? title : "";
    }
}
