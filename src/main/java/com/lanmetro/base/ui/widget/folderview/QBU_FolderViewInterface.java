/*
 * Declares the calls a folder view offers: registering the callbacks of QBU_FolderViewListener,
 * adding and dropping items, display mode, column count and custom view types, selection and
 * action mode, and fast scroll settings. Only signatures are given here; each implementation
 * decides how they behave.
 */
package com.lanmetro.base.ui.widget.folderview;

/**
 * What a folder view offers its users: items, view modes, selection and listeners.
 */
public interface QBU_FolderViewInterface {
    /**
     * Each listener setter takes one listener of the matching nested type in
     * QBU_FolderViewListener.
     */
    void setOnItemClickListener(QBU_FolderViewListener.OnItemClickListener listener);
    void setOnItemLongClickListener(QBU_FolderViewListener.OnItemLongClickListener listener);
    void setOnItemSelectListener(QBU_FolderViewListener.OnItemSelectListener listener);
    void setOnItemInfoClickListener(QBU_FolderViewListener.OnItemInfoClickListener listener);
    void setActionMode(boolean actionMode);
    /**
     * selectAll and setCustomViewType both return an int; what that int holds is left to the
     * implementation.
     */
    int selectAll(boolean isSelectAll);
    void setColumnCount(int columnCount);
    void setDisPlayMode(int viewMode);
    int setCustomViewType(int viewType);
    void setOnDataEndReachedListener(QBU_FolderViewListener.OnDataEndReachedListener listener);
    void setOnDataSpecialPosReachedListener(QBU_FolderViewListener.OnDataSpecialPosReachedListener listener);
    void setOnDragDropListener(QBU_FolderViewListener.OnDragDropListener listener);
    void setOnCustomLayoutListener(QBU_FolderViewListener.OnCustomLayoutListener listener);
    /**
     * Every addItem overload starts with viewType and mainStr and takes an extraMsg Object. They
     * differ in the optional check icon, info icon and default icon flags, a checked flag and a
     * graph padding.
     */
    void addItem(int viewType, String mainStr, Object extraMsg);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, Object extraMsg);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, Object extraMsg, boolean checked);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, Object extraMsg);
    /**
     * In some overloads graphPadding comes last, and in others it comes right before extraMsg, so
     * the order of the arguments picks the overload.
     */
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, Object extraMsg, int graphPadding);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, Object extraMsg, boolean checked);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, Object extraMsg, boolean checked, int graphPadding);
    /**
     * Several overloads have the same count of arguments and differ only in where the Object goes.
     * addItem(t, s, true, true, true, x) binds to this defaultIcon form, while addItem(t, s, true,
     * true, x, true) binds to the form whose last boolean is checked.
     */
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, Object extraMsg);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, Object extraMsg, int graphPadding);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, Object extraMsg, boolean checked);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, Object extraMsg, boolean checked, int graphPadding);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, int graphPadding, Object extraMsg);
    void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon, boolean defaultIcon, int graphPadding, Object extraMsg, boolean checked);
    void notifyDataSetChanged();
    void notifyDataSetChanged(boolean scrollToStart);
    /**
     * There are two registration forms. This one takes only holderNumber and returns an int; the
     * other takes the view type, view mode, layout resource and holder class explicitly.
     */
    int registerCustomViewType(int holderNumber);
    void registerCustomViewType(int viewType, int viewMode, int resource, Class<?> holderClazz);
    void dropItemList();
    void dropItem(int position);
    void setOnImageLoadingListener(QBU_FolderViewListener.OnImageLoadingListener imageLoadingListener);
    void setTitleTextEllipsizeMarqueeEnable(boolean enable);
    void setSpecifyPos(int specifyPos);
    void setScrollPopTextMode(int mode);
    void setFastScrollMode(boolean enableFastScroll, int customUIStyle);
    void setOnFastScrollPopupTextListener(QBU_FolderViewListener.OnFastScrollPopupTextListener listener);
}
