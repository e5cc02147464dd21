package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Header grid/list view with one header layout and one child layout per display mode, registered
 * up front; groups are then added by name only.
 */
public class QBU_HeaderGridListView extends QBU_HeaderGridListViewV2 {
    private int mHeaderViewType = -1;
    private int mGridPair = -1;
    private int mListPair = -1;
    private int mChildViewType = -1;

    public QBU_HeaderGridListView(Context context) {
        super(context);
    }

    public QBU_HeaderGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerHeaderViewType(int layoutRes, Class<?> holderCls) {
        int pair = registerLayoutPair(holderCls, layoutRes);
        mHeaderViewType = registerViewModeLayoutMapping(pair, pair);
    }

    /**
     * @param viewMode VIEW_MODE_GRID or VIEW_MODE_LIST: the child layout used in that mode (the
     *                 other mode uses it too until it gets its own)
     */
    public void registerCustomViewType(int viewMode, int layoutRes, Class<?> holderCls) {
        int pair = registerLayoutPair(holderCls, layoutRes);
        if (viewMode == VIEW_MODE_LIST) mListPair = pair;
        else mGridPair = pair;
        mChildViewType = registerViewModeLayoutMapping(mGridPair >= 0 ? mGridPair : mListPair, mListPair >= 0 ? mListPair : mGridPair);
    }

    /**
     * Adds a group shown under a header (when a header layout is registered); returns its id, or
     * -1 when no child layout is registered.
     */
    public int addHeaderGroup(String groupName, Object obj) {
        if (mHeaderViewType >= 0) return addHeaderGroup(groupName, mHeaderViewType, mChildViewType, null, obj);
        return addHeaderGroup(groupName, mChildViewType, null, obj);
    }

    public void clearList() {
        clearAll();
    }
}
