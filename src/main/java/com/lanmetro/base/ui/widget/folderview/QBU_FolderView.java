/*
 * A RecyclerView that lists folders first and then files, in a grid or a one-column list, backed
 * by an inner item pool. Callers add items through the addItem overloads, which only fill the pool
 * and mark it stale. notifyDataSetChanged() rebuilds the pool's layout (invisible padding cells
 * after the folders, order numbers, key-to-position map) and then refreshes the adapter. The
 * adapter looks up a layout and holder class for each position in flat tables indexed by viewMode
 * * VIEW_TYPE_COUNT + viewType, and it creates holders by reflection or through a custom-layout
 * listener. While binding and clicking, it reads shared flags for action (check) mode, drag-sort
 * mode and a pending long-click. A scroll listener fires the end-reached and special-position
 * events once each until the next data refresh.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.basetype.QBU_FolderItemInfo;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSBuilder;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSPopupTextProvider;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSScrollingViewOnApplyWindowInsetsListener;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FastScroller;
import com.lanmetro.base.ui.widget.listener.QBU_DragSelectTouchListener;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.view.QBU_DividerItemDecoration;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The public API is the QBU_FolderViewInterface setters plus extra helpers; all item state lives
 * in mDataPool and all row rendering goes through mFileListGridAdapter.
 */
public class QBU_FolderView extends RecyclerView implements QBU_FolderViewInterface {
    public static final String TAG = "QBU_FolderView";
    /**
     * Selects what getPopupText returns to the fast scroller: the first character of the title
     * (ONECHAR) or the whole title (FULLNAME).
     */
    public static final int FS_POPUPTEXT_ONECHAR = 0;
    public static final int FS_POPUPTEXT_FULLNAME = 1;
    // list of view type constants
    public static final int VIEW_TYPE_FOLDER = 0;
    /**
     * Only FOLDER items go into the pool's folder list and only FILE, PHOTO, VIDEO and MUSIC into
     * its file list; the pool does not store other types, and FOOTER is produced only by
     * getItemViewType for the extra last row.
     */
    public static final int VIEW_TYPE_FILE = 1;
    public static final int VIEW_TYPE_PHOTO = 2;
    public static final int VIEW_TYPE_VIDEO = 3;
    public static final int VIEW_TYPE_MUSIC = 4;
    public static final int VIEW_TYPE_FOOTER = 5;
    /**
     * This is 6, the stride of the flat layout and holder tables: index = viewMode * 6 + viewType,
     * so a list-mode FILE is 1 * 6 + 1 = 7 and both tables hold 6 * 2 = 12 slots.
     */
    public static final int VIEW_TYPE_COUNT = VIEW_TYPE_FOOTER + 1; //number of view types
    //list of viewMode related constants
    public static final int VIEW_MODE_GRID = 0;
    /**
     * Besides naming the mode, currentViewMode is used directly as the row multiplier of the flat
     * tables, so these values must stay 0 and 1.
     */
    public static final int VIEW_MODE_LIST = 1;
    public static final int VIEW_MODE_COUNT = VIEW_MODE_LIST + 1; //number of view modes
    /**
     * First id handed out by registerCustomViewType(int) and setCustomViewType; the item's own
     * view type is compared against this value in onBindViewHolder to split built-in from custom
     * binding.
     */
    private static final int CUSTOM_VIEW_TYPE_SHIFT = 1024;
    /**
     * Passed to setColumnCountInternal in list mode, so the pool's column count becomes 1 and
     * refreshListInfo computes no padding cells.
     */
    private static final int VIEW_MODE_LIST_COLUMN_COUNT = 1; //CONST for List mode,
    //it should be constant 1
    private static final boolean REMOVE_DEFAULT_ANIMATOR = true;
    //DEFAULT RESOURCE CONSTANT

    public static final int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    /**
     * Fallbacks used whenever the matching slot of mDefaultIconResId is still 0.
     */
    public static final int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;
    public static final int DEFAULT_FOLDER_ICON = R.drawable.qbu_ic_filetype_folder;
    /**
     * Created in init and attached to this view; the drag handle's touch listener calls startDrag
     * on it, and dragSortCallback decides whether long-press drag is active.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelperCallback dragSortCallback;
    /**
     * Same object as mItemTouchListener after enableTouchDrag(true); the scroll listener reads its
     * auto-scroll state to detect end-of-list during drag-select auto-scrolling.
     */
    private QBU_DragSelectTouchListener mDragSelectTouchListenerImp;
    //VIEW LAYOUT related variable
    private int CUTOM_VIEW_TYPE_COUNT = CUSTOM_VIEW_TYPE_SHIFT;
    //VIEW_TYPE ORDER =>VIEW_MODE VIEW_TYPE
    //resource array based on different view type and view mode ordered by {View mode,ViewType}
    //like List,Folder,List,File,List,Photo .....
    private int[] VIEWTYPE_RES_ARRAY = null;//[viewType*viewMode]=>resource
    /**
     * Filled by initBasicViewTypeReferenceArray and overwritten slot by slot by
     * registerCustomViewType(int, int, int, Class); onCreateViewHolder instantiates the class
     * found here.
     */
    private Class<?>[] VIEWTYPE_HOlDER_CLASS_ARRAY = null; //[viewType*viewMode]=> the ViewHolder
    //ICON related variable
    // store default icons's resource ID in order to avoid frequently application call
    private int[] mDefaultIconResId = new int[3];
    //EVENT MODE
    private boolean isInActionMode = false;
    //Title TEXT related variable
    private boolean enableTitleEllipsizeMarqee = false;
    //footer view related parameter
    private boolean footerInitialized = false;
    /**
     * Adds one adapter position after the pool, at index mDataPool.size().
     */
    private boolean hasFooter = false;
    private Object footerInfo = null;
    /**
     * Grid column count; it is kept while in list mode and reapplied when switching back to grid,
     * and setFirstVisibleItemPosition rounds by it in both modes.
     */
    private int mColumnCount = 2;
    //Common parameter
    private int currentViewMode = VIEW_MODE_GRID;
    /**
     * Order of the last long-clicked item, or -1; the next bind of that item marks it checked,
     * notifies the select listener and resets this to -1.
     */
    private int longClickID = -1;
    private FileListGridAdapter mFileListGridAdapter = null;
    /**
     * Found in init by walking the parent chain; onLongClick asks it to stop intercepting touches
     * so its own scrolling does not steal the gesture.
     */
    private NestedScrollView mNestedScrollParent;
    /**
     * Layout Manager part
     **/
    private StaggeredGridLayoutManager staggeredGridLayoutManager = null;
    private LinearLayoutManager linearLayoutManager = null;
    /**
     * some callback listeners
     **/
    private QBU_FolderViewListener.OnImageLoadingListener mImageLoadingListener = null;
    private QBU_FolderViewListener.OnItemClickListener mItemClickListener = null;
    private QBU_FolderViewListener.OnItemLongClickListener mItemLongClickListener = null;
    private QBU_FolderViewListener.OnItemSelectListener mItemSelectListener = null;
    private QBU_FolderViewListener.OnItemInfoClickListener mItemInfoClickListener = null;
    private ItemInfoClickListenerImpl mItemInfoClickListenerImpl = new ItemInfoClickListenerImpl();
    private QBU_FolderViewListener.OnDataEndReachedListener mDataReachEndListener = null;
    private QBU_FolderViewListener.OnCustomLayoutListener mCustomLayoutListener = null;
    private QBU_FolderViewListener.OnDataSpecialPosReachedListener mDataSpecialPosReachedListener = null;
    private QBU_FolderViewListener.OnDragDropListener mDragDropListener = null;
    private QBU_FolderViewListener.OnFastScrollPopupTextListener mFastScrollPopupTextListener = null;
    /**
     * Each flag lets its event fire once; notifyDataSetChanged(boolean) clears both so the events
     * can fire again after new data arrives.
     */
    private boolean isDataSpecialPosReachedEventFired = false;
    private boolean isDataReachedEndEventFired = false;
    //Notification List info
    private InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();
    //Datasource related
    private volatile int mScrollState = SCROLL_STATE_IDLE;
    private QBU_ItemPool mDataPool = null;
    /**
     * Divider decoration
     **/
    private QBU_DividerItemDecoration VerticalItemDecoration = null;
    /**
     * Read only in changeDisPlayMode, so a change through setShowDividers takes effect at the next
     * switch into list mode.
     */
    private boolean mIsShowDivider = true;
    /**
     * custom related parameter
     **/
    private HashMap<Integer, Integer> customViewTypeMap = null;
    /**
     * Distance from the end of the adapter that triggers the special-position event; with 1000
     * rows and the default 250, it fires once the last visible position reaches 750.
     */
    private int specifyPos = 250;
    /**
     * FSScroller related
     **/
    private boolean enableFastScrollMode = false;
    private QBU_FastScroller qbuFastScroller;
    private int scrollPopTextMode = FS_POPUPTEXT_ONECHAR;
    private boolean isInDragSortMode = false;
    private QBU_DragSelectTouchListener mItemTouchListener = null;
    /**
     * Passed to the drag-select listener when enableTouchDrag first creates it.
     */
    private float mAutoScrollRegionPercentage = 0.15f;
    /**
     * When true, a FOLDER item maps to table slot 0 in both view modes, so list mode reuses the
     * grid folder layout and holder.
     */
    private boolean mUseTheSameLayoutForFolderType = true;
    private SelectUpdateHelper mSelectHelper = new SelectUpdateHelper();

    /**
     * Every constructor calls init after super so the adapter, pool and layout manager are
     * installed on a fully constructed RecyclerView.
     */
    public QBU_FolderView(Context context) {
        super(context);
        init();
    }

    public QBU_FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QBU_FolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Fills all 12 slots of the layout table; the first slot is written as VIEW_TYPE_FOLDER *
     * VIEW_MODE_GRID, which is 0 * 0 = 0, the same slot as grid FOLDER. List FOLDER (slot 6) also
     * uses the grid folder layout, and both FOOTER slots (5 and 11) get the folder layout.
     */
    private void initBasicViewTypeReferenceArray() {
        VIEWTYPE_RES_ARRAY = new int[VIEW_TYPE_COUNT * VIEW_MODE_COUNT];
        VIEWTYPE_RES_ARRAY[VIEW_TYPE_FOLDER * VIEW_MODE_GRID] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_FILE)
                ] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_PHOTO)
                ] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_VIDEO)
                ] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_MUSIC)
                ] = R.layout.qbu_base_grid_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER)
                ] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FOLDER)
                ] = R.layout.qbu_base_grid_folder_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FILE)
                ] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_PHOTO)
                ] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_VIDEO)
                ] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_MUSIC)
                ] = R.layout.qbu_base_list_file_item;
        VIEWTYPE_RES_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER)
                ] = R.layout.qbu_base_grid_folder_item;
        // Parallel table of holder classes; each must have a (View) constructor reachable through
        // getDeclaredConstructor, or onCreateViewHolder falls back to a plain QBU_BaseViewHolder.
        VIEWTYPE_HOlDER_CLASS_ARRAY = new Class[VIEW_TYPE_COUNT * VIEW_MODE_COUNT];
        VIEWTYPE_HOlDER_CLASS_ARRAY[VIEW_TYPE_FOLDER * VIEW_MODE_GRID] = FolderHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_FILE)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_PHOTO)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_VIDEO)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_MUSIC)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_GRID * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FOLDER)
        ] = FolderHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FILE)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_PHOTO)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_VIDEO)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_MUSIC)
        ] = FileHolder.class;
        VIEWTYPE_HOlDER_CLASS_ARRAY[(VIEW_MODE_LIST * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER)
        ] = FileHolder.class;
    }

    /**
     * Builds the tables, divider, adapter and pool, wires the drag-sort helper, and applies the
     * grid layout; the pool must exist before setColumnCountInternal, because that path reads
     * mDataPool.size() without a null check.
     */
    private void init() {
        initBasicViewTypeReferenceArray();
        customViewTypeMap = new HashMap<>();
        //initailize default Divider
        VerticalItemDecoration = new QBU_DividerItemDecoration(getContext(), LinearLayoutManager
                .VERTICAL, R.drawable.qbu_line_divider);
        //initialize insider Adapter
        mFileListGridAdapter = new FileListGridAdapter();
        mDataPool = new QBU_ItemPool();
        // The adapter reads positions, sizes and items only through this pool, so the pool and the
        // view always share one data source.
        mFileListGridAdapter.setDataSource(mDataPool);
        setItemAnimator(new DefaultItemAnimator());
        dragSortCallback = new ItemTouchHelperCallback(mFileListGridAdapter);
        itemTouchHelper = new ItemTouchHelper(dragSortCallback);
        // Long-press drag starts disabled in the callback; it turns on only after a drag handle is
        // long-pressed in drag-sort mode.
        itemTouchHelper.attachToRecyclerView(this);
        setAdapter(mFileListGridAdapter);
        //set layout and style for different view mode
        setColumnCountInternal(mColumnCount);
        //set internal scroll listener
        addOnScrollListener(mOnScrollListener);
        if (REMOVE_DEFAULT_ANIMATOR) {
            RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
            // DefaultItemAnimator is a SimpleItemAnimator, so this branch runs for the animator
            // set just above.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
        // 取得 NestedScrollView parent, 否則關閉其 Drag and drop 以及 長安
        ViewParent view = this.getParent();
        // Stops at the nearest NestedScrollView ancestor; if none is found, mNestedScrollParent
        // stays null and onLongClick skips it.
        while (view != null) {
            if (view instanceof NestedScrollView) {
                mNestedScrollParent = (NestedScrollView) view;
                break;
            }
            view = view.getParent();
        }
    }

    /**
     * Marks the pool stale with the new column count, switches to (creating once, then reusing)
     * the manager for currentViewMode, and refreshes the adapter. The adapter refresh does not
     * rebuild the pool, so padding for a new column count only appears after the next
     * refreshListInfo, as in notifyDataSetChanged().
     */
    private void setColumnCountInternal(int columnCount) {
        if (mDataPool != null) mDataPool.setColumnNumber(columnCount);
        if (currentViewMode == VIEW_MODE_LIST) {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager
                        .VERTICAL, false);
            }
            // Called before setLayoutManager so the position can still be read from the manager
            // that is being replaced.
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            setLayoutManager(linearLayoutManager);
        } else {
            if (staggeredGridLayoutManager == null) {
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount,
                        LinearLayoutManager.VERTICAL);
            }
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            // The staggered manager is reused, so its span count must be updated here when only
            // the column count changed.
            staggeredGridLayoutManager.setSpanCount(columnCount);
            staggeredGridLayoutManager.setSpanCount(columnCount);
            setLayoutManager(staggeredGridLayoutManager);
        }
        if (mFileListGridAdapter != null) mFileListGridAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first visible item when the layout manager is switched.
     * currentViewMode already holds the new mode here, so the position is read from the
     * previous layout manager.
     **/
    private void adjustFirstVisibleItemPositionBaseOnSpanCount() {
        // Only runs with data; reads the first visible position from the manager of the other
        // mode. If that manager was never created, the call throws, the exception is caught and
        // firstPos stays 0, so the view scrolls to the top.
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {
            int firstPos = 0;
            try {
                if (currentViewMode == VIEW_MODE_LIST) {
                    firstPos = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
                } else {
                    firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DebugLog.log("0324 adjustFirstVisibleItemPositionBaseOnSpanCount :" + firstPos);
                // Uses the manager of the new mode; a scroll requested before that manager is laid
                // out is kept and applied on its next layout pass.
                setFirstVisibleItemPosition(firstPos);
            } catch (Exception e) {
                Log.e(TAG, "Can't get first visible item position, ");
            }

        }
    }

    /**
     * True when the last visible adapter position is at or past itemCount - specifyPos; for
     * example 600 rows and specifyPos 250 give a trigger position of 350. In grid mode only the
     * first span's last visible position is compared.
     */
    private boolean isSpecifyPosInLastPage() {
        if (specifyPos < 0) return false;
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {
            int lastPosition = -1;
            if (currentViewMode == VIEW_MODE_LIST) {
                lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.i(TAG, "checkLastVisibleItemPositionAtEndOfList lastPosition:" + lastPosition);
                int triggerNextPagePos = mFileListGridAdapter.getItemCount() - specifyPos;
                if ((lastPosition != -1) && (lastPosition >= triggerNextPagePos)) {
                    DebugLog.log("0304 ======isHalfOfTheLastPage======");
                    DebugLog.log("0304 triggerNextPagePos :" + triggerNextPagePos);
                    DebugLog.log("0304 mFileListGridAdapter.getItemCount() :" +
                            mFileListGridAdapter.getItemCount());
                    return true;
                }
            } else {
                //last Completely Position now just return any position
                int[] indexPositions = staggeredGridLayoutManager
                        .findLastVisibleItemPositions(null);
                if (indexPositions != null) {
                    lastPosition = indexPositions[0];
                    Log.i(TAG, "checkLastVisibleItemPositionAtEndOfList lastPosition:" +
                            lastPosition);
                    int triggerNextPagePos = mFileListGridAdapter.getItemCount() - specifyPos;
                    if ((lastPosition != -1) && (lastPosition >= triggerNextPagePos)) {
                        DebugLog.log("0304 ======isHalfOfTheLastPage======");
                        DebugLog.log("0304 triggerNextPagePos :" + triggerNextPagePos);
                        DebugLog.log("0304 mFileListGridAdapter.getItemCount() :" +
                                mFileListGridAdapter.getItemCount());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the very last adapter position, which is the footer when hasFooter is set, is
     * completely visible; with 10 items and a footer the count is 11, so position 10 must be fully
     * shown.
     */
    private boolean checkLastVisibleItemPositionAtEndOfList() {
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0) {
            if (currentViewMode == VIEW_MODE_LIST) {
                int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if ((lastPosition != -1) && (lastPosition == mFileListGridAdapter.getItemCount() -
                        1)) {
                    return true;
                }
            } else {
                //last Completely Position now just return any position
                int[] indexPositions = staggeredGridLayoutManager
                        .findLastCompletelyVisibleItemPositions(null);
                int lastPosition = 0;
                if (indexPositions != null) {
                    // Spans end at different positions in a staggered grid, so the largest
                    // last-completely-visible position across spans is used.
                    for (int index = 0; index < indexPositions.length; index++) {
                        int temp = indexPositions[index];
                        if (lastPosition < temp) {
                            lastPosition = temp;
                        }
                    }
                    if ((lastPosition != -1) && (lastPosition == mFileListGridAdapter
                            .getItemCount() - 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * setDisPlayMode has already stored the new mode, which setColumnCountInternal and the notify
     * call below depend on; values other than the two modes match no case.
     */
    private void changeDisPlayMode(int viewMode) {
        switch (viewMode) {
            case VIEW_MODE_LIST:
                // A column count of 1 makes the pool drop its padding cells in list mode, and
                // notifyDataSetChanged(false) then rebuilds the structure with that count.
                setColumnCountInternal(VIEW_MODE_LIST_COLUMN_COUNT);
                notifyDataSetChanged(false);
                if (mIsShowDivider) addItemDecoration(VerticalItemDecoration);
                else removeItemDecoration(VerticalItemDecoration);
                break;
            case VIEW_MODE_GRID:
                setColumnCountInternal(mColumnCount);
                notifyDataSetChanged(false);
                removeItemDecoration(VerticalItemDecoration);
                break;
        }
    }

    /**
     * Sorts only the file list and leaves the folders in place; the forced refreshListInfo
     * renumbers order and the key map to follow the new order, but the adapter is not notified, so
     * the caller must refresh the view. Lists of 0 or 1 files are left untouched.
     */
    public void sortFileList(Comparator<QBU_FolderItemInfo> comparator) {
        //Now only sort file list
        if (mDataPool.mFileList != null && mDataPool.mFileList.size() > 1) {
            Collections.sort(mDataPool.mFileList, comparator);
            mDataPool.needUpdateStructure = true;
            mDataPool.refreshListInfo();
        }
    }

    @Override
    public void setOnItemClickListener(QBU_FolderViewListener.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(QBU_FolderViewListener.OnItemLongClickListener
                                                   listener) {
        this.mItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectListener(QBU_FolderViewListener.OnItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    @Override
    public void setOnItemInfoClickListener(QBU_FolderViewListener.OnItemInfoClickListener
                                                   listener) {
        this.mItemInfoClickListener = listener;
    }

    /**
     * Entering action mode turns off drag sort; leaving it clears every check flag. The flags are
     * cleared after the adapter refresh, which only schedules a rebind, so rows redraw unchecked
     * on the next layout.
     */
    @Override
    public void setActionMode(boolean actionMode) {
        isInActionMode = actionMode;
        if (isInActionMode) isInDragSortMode = false;
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyDataSetChanged();
        }
        if (!isInActionMode) {
            if (mDataPool != null) mDataPool.removeSelectFlag();
        }
    }

    /**
     * Returns how many checkable items were checked, counting ones already checked; deselecting
     * returns 0, and outside action mode nothing changes and 0 is returned.
     */
    @Override
    public int selectAll(boolean isSelectAll) {
        if (isInActionMode && mDataPool != null) {
            int selectCount = 0;
            if (isSelectAll) selectCount = mDataPool.selectAllFlag();
            else mDataPool.removeSelectFlag();
            if (mFileListGridAdapter != null)
                mFileListGridAdapter.notifyDataSetChanged();
            return selectCount;
        }
        return 0;
    }

    /**
     * Ignores non-positive and unchanged values; in list mode the value is only stored and is
     * applied on the next switch to grid.
     */
    @Override
    public void setColumnCount(int columnCount) {
        if (columnCount > 0 && columnCount != mColumnCount) {
            mColumnCount = columnCount;
            if (currentViewMode == VIEW_MODE_GRID) {
                setColumnCountInternal(columnCount);
            }
        }
    }

    @Override
    public void setDisPlayMode(int viewMode) {
        // Returning early on the same mode keeps the layout manager and divider from being
        // re-applied.
        if (currentViewMode == viewMode) return;
        currentViewMode = viewMode;
        changeDisPlayMode(viewMode);
    }

    /* Return an unique id*/
    @Override
    public int setCustomViewType(int viewType) {
        if (customViewTypeMap != null) {
            customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, viewType);
        }
        return CUTOM_VIEW_TYPE_COUNT++;
    }

    @Override
    public void setOnDataEndReachedListener(QBU_FolderViewListener.OnDataEndReachedListener
                                                    listener) {
        this.mDataReachEndListener = listener;
    }

    @Override
    public void setOnDataSpecialPosReachedListener(QBU_FolderViewListener
                                                           .OnDataSpecialPosReachedListener
                                                           listener) {
        this.mDataSpecialPosReachedListener = listener;
    }

    @Override
    public void setOnDragDropListener(QBU_FolderViewListener.OnDragDropListener listener) {
        this.mDragDropListener = listener;
    }

    @Override
    public void setOnCustomLayoutListener(QBU_FolderViewListener.OnCustomLayoutListener listener) {
        this.mCustomLayoutListener = listener;
    }

    /**************************************************************************
     **********Add Item when user want to define viewType themself*************
     **************************************************************************/
    @Override
    public void addItem(int viewType, String mainStr, Object extraMsg) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
            mDataPool.addItem(itemInfo);
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, Object extraMsg) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
            itemInfo.canBeCheck = hasCheckIcon;
            mDataPool.addItem(itemInfo);
        }
    }

    /**
     * The checked state is honoured only in action mode and only for checkable items; otherwise
     * the call falls through to the overload without it, which never sets isChecked.
     */
    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, Object extraMsg,
                        boolean checked) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, extraMsg);
            }
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        Object extraMsg) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
            itemInfo.canBeCheck = hasCheckIcon;
            itemInfo.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(itemInfo);
        }
    }

    /**
     * graphPadding is passed to the item constructor here, while the overloads that take it before
     * extraMsg set the field after construction; either way, only folder holders apply it, as
     * padding on all four sides of the graph.
     */
    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        Object extraMsg, int graphPadding) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg,
                    graphPadding);
            itemInfo.canBeCheck = hasCheckIcon;
            itemInfo.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(itemInfo);
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        Object extraMsg, boolean checked) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.hasInfoIcon = hasInfoIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, hasInfoIcon, extraMsg);
            }
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        Object extraMsg, boolean checked, int graphPadding) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg,
                        graphPadding);
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.hasInfoIcon = hasInfoIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, hasInfoIcon, extraMsg, graphPadding);
            }
        }
    }

    /**
     * defaultIcon makes folder rows show the icon from setDefaultIconResId or DEFAULT_FOLDER_ICON
     * instead of requesting an image from the image loading listener.
     */
    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, Object extraMsg) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
            itemInfo.useDefaultIcon = defaultIcon;
            itemInfo.canBeCheck = hasCheckIcon;
            itemInfo.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(itemInfo);
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, Object extraMsg, int graphPadding) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg,
                    graphPadding);
            itemInfo.useDefaultIcon = defaultIcon;
            itemInfo.canBeCheck = hasCheckIcon;
            itemInfo.hasInfoIcon = hasInfoIcon;
            mDataPool.addItem(itemInfo);
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, Object extraMsg, boolean checked) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
                itemInfo.useDefaultIcon = defaultIcon;
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.hasInfoIcon = hasInfoIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, hasInfoIcon, defaultIcon, extraMsg);
            }
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, Object extraMsg, boolean checked, int graphPadding) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg,
                        graphPadding);
                itemInfo.useDefaultIcon = defaultIcon;
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.hasInfoIcon = hasInfoIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, hasInfoIcon, defaultIcon,
                        extraMsg, graphPadding);
            }
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, int graphPadding, Object extraMsg) {
        if (mDataPool != null) {
            QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
            itemInfo.useDefaultIcon = defaultIcon;
            itemInfo.canBeCheck = hasCheckIcon;
            itemInfo.hasInfoIcon = hasInfoIcon;
            itemInfo.graphPadding = graphPadding;
            mDataPool.addItem(itemInfo);
        }
    }

    @Override
    public void addItem(int viewType, String mainStr, boolean hasCheckIcon, boolean hasInfoIcon,
                        boolean defaultIcon, int graphPadding, Object extraMsg, boolean checked) {
        if (mDataPool != null) {
            if (isInActionMode) {
                QBU_FolderItemInfo itemInfo = new QBU_FolderItemInfo(viewType, mainStr, extraMsg);
                itemInfo.useDefaultIcon = defaultIcon;
                itemInfo.canBeCheck = hasCheckIcon;
                itemInfo.hasInfoIcon = hasInfoIcon;
                itemInfo.isChecked = (itemInfo.canBeCheck) ? checked : false;
                itemInfo.graphPadding = graphPadding;
                mDataPool.addItem(itemInfo);
            } else {
                addItem(viewType, mainStr, hasCheckIcon, hasInfoIcon, defaultIcon,
                        graphPadding, extraMsg);
            }
        }
    }

    /**
     * The footer sits at adapter position mDataPool.size() (folders + padding + files), so this
     * rebinds only the footer row; the size is the cached one from the last pool refresh.
     */
    public void notifyDataSetChangedForFooterView() {
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyItemChanged(mDataPool.size());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        notifyDataSetChanged(false);
    }

    @Override
    public void notifyDataSetChanged(boolean scrollToStart) {
        // The pool is rebuilt before the adapter refresh so getItemCount and the position mapping
        // already match the added or removed items.
        if (mDataPool != null) mDataPool.refreshListInfo();
        if (mFileListGridAdapter != null) {
            if (currentViewMode == VIEW_MODE_LIST) {
                if (scrollToStart && linearLayoutManager != null)
                    linearLayoutManager.scrollToPosition(0);
            } else {
                if (scrollToStart && staggeredGridLayoutManager != null)
                    staggeredGridLayoutManager.scrollToPosition(0);
            }
            mFileListGridAdapter.notifyDataSetChanged();
        }
        // Resetting both flags lets the end-reached and special-position events fire again for the
        // newly loaded data.
        isDataReachedEndEventFired = false;
        isDataSpecialPosReachedEventFired = false;
    }

    /**
     * Warning: Old saved position value maybe be invalid since data pool is reconstructed after
     * addItem().
     *
     * @param position position in the data pool
     */
    public void notifyItemChanged(int position) {
        if (this.mDataPool.size() == 0) return;
        if (position >= this.mDataPool.size()) return;

        if (mDataPool != null) mDataPool.refreshListInfo();
        if (mFileListGridAdapter != null) {
            mFileListGridAdapter.notifyItemChanged(mDataPool.getItemRealPosition(position));
        }
    }

    /**
     * Get the real position of a folderItem
     *
     * @param UId
     * @return -1 if not exist
     */
    public int getItemPositionByKey(int UId) {
        if (mDataPool.size() == 0) return -1;
        return mDataPool.getPositionByKey(UId);
    }

    /**
     * Counts stored folders and files only, without padding cells or the footer.
     */
    public int getListSize() {
        if (mDataPool == null) return -1;
        return mDataPool.realSize();
    }

    /**
     * Get the attached data of the item at a certain position
     *
     * @param position
     * @return the attached data of the item, or null if the position is out of range or the
     * item doesn't exist.
     */
    public Object getItemByPosition(int position) {
        int size = mDataPool.size();
        if (size == 0 || position >= size) return null;
        QBU_FolderItemInfo itemInfo = mDataPool.get(position);
        // If target information (QBU_FolderItemInfo) exist,
        // then return extra attach data, else return null.
        return (itemInfo != null) ? itemInfo.getAttached() : null;
    }

    /**
     * Shares the id counter with setCustomViewType; the value stored for the new id is inflated as
     * a layout resource when a row of that type is created.
     */
    @Override
    public int registerCustomViewType(int holderNumber) {
        //register custom View
        //TODO Fix this unbalance register/unregister
        if (customViewTypeMap != null) {
            customViewTypeMap.put(CUTOM_VIEW_TYPE_COUNT, holderNumber);
        }
        return CUTOM_VIEW_TYPE_COUNT++;
    }

    //Warning:If you use wrong viewType or viewMode,the resource id won't be add to
    // VIEWTYPE_RES_ARRAY
    @Override
    public void registerCustomViewType(int viewType, int viewMode, int resource, Class<?>
            holderClazz) {
        // Replaces the layout and holder of one built-in slot; the slot comes from
        // getViewTypeRepresentNumber with the current folder-layout flag, so call
        // registerUseTheSameLayoutForFolderType first. With the flag on, a FOLDER registration in
        // either mode writes slot 0, which both modes use.
        if (viewType < VIEW_TYPE_COUNT && viewMode < VIEW_MODE_COUNT && QBU_BaseViewHolder.class
                .isAssignableFrom(holderClazz)) {
            //check if it is a valid viewType and ViewMode
            if (viewType == VIEW_TYPE_FOOTER) {
                // Registering any footer layout is what allows onBindViewHolder to show the footer
                // row.
                footerInitialized = true;
            }
            VIEWTYPE_RES_ARRAY[getViewTypeRepresentNumber(viewType, viewMode,
                    mUseTheSameLayoutForFolderType)] = resource;
            VIEWTYPE_HOlDER_CLASS_ARRAY[getViewTypeRepresentNumber(viewType, viewMode,
                    mUseTheSameLayoutForFolderType)] = holderClazz;
            Log.i(TAG, "registerCustomViewType success: ViewType "
                    + viewType + " ViewMode :" + viewMode
                    + " Resource :" + resource + " Class:" + holderClazz);
        } else {
            Log.i(TAG, "registerCustomViewType fail: Check if you use the wrong display " +
                    "type, view type, or your registered holder class doesn't inherit from " +
                    "QBU_BaseViewHolder");
        }
    }

    /**
     * Returns viewType + viewMode * 6, e.g. a list-mode PHOTO gives 2 + 1 * 6 = 8; with the flag
     * on, FOLDER always gives 0.
     */
    private int getViewTypeRepresentNumber(int viewType, int viewMode, boolean
            useTheSameLayoutForFolderType) {
        // if enable useTheSameLayoutForFolderType, then get the same position in VIEWTYPE_RES_ARRAY
        if (viewType == VIEW_TYPE_FOLDER && useTheSameLayoutForFolderType) return 0;
        else return (viewType + viewMode * VIEW_TYPE_COUNT);
    }

    /**
     * Read both when registering layouts and in getItemViewType, so changing it after rows exist
     * needs a data refresh to take effect.
     */
    public void registerUseTheSameLayoutForFolderType(boolean enable) {
        mUseTheSameLayoutForFolderType = enable;
    }

    /**
     * footerInfo is replaced on every call, but the adapter is refreshed only when the footer is
     * switched on or off; to redraw new info alone, call notifyDataSetChangedForFooterView.
     */
    public void setHasFooterView(boolean hasFooter, Object footerInfo) {
        this.footerInfo = footerInfo;
        if (this.hasFooter != hasFooter) {
            this.hasFooter = hasFooter;
            notifyDataSetChanged();
        }
    }

    @Override
    public void dropItemList() {
        // Clears the pool and zeroes its sizes right away but does not notify the adapter; the
        // pending long-click is cleared so no later row is auto-checked.
        if (mDataPool != null) mDataPool.emptyPool();
        longClickID = -1;
    }

    public void setDividerLayoutMargin(int left, int right, int top, int bottom) {
        if (VerticalItemDecoration != null)
            VerticalItemDecoration.setDividerLayoutMargin(left, right, top, bottom);
    }

    /**
     * Stored only; it is applied by changeDisPlayMode at the next switch into list mode.
     */
    public void setShowDividers(boolean show) {
        mIsShowDivider = show;
    }

    /* Get position from datapool structure, not RecyclerView order. it will be changed if
    LinearLayoutManager is GridView
    */

    public void setItemTitle(int position, String title) {
        // The pool order is converted to an adapter position before the lookup, so file titles
        // skip the padding cells; the new title is drawn only when the row is rebound.
        if (mDataPool != null) {
            int targetPos = mDataPool.getItemRealPosition(position);
            QBU_FolderItemInfo item = mDataPool.get(targetPos);
            if (item != null) item.setTitle(title);
        }
    }

    @Override
    public void dropItem(int position) {
        // position is a pool order: below the folder count it removes a folder, otherwise it
        // removes file index position - folderCount, and positions past both lists are ignored.
        // With 5 folders, position 6 removes the second file.
        if (mDataPool != null) mDataPool.removePoolItem(position);
    }

    @Override
    public void setOnImageLoadingListener(QBU_FolderViewListener.OnImageLoadingListener
                                                  imageLoadingListener) {
        this.mImageLoadingListener = imageLoadingListener;
    }

    public int getCurrentViewMode() {
        return currentViewMode;
    }

    /**
     * Returns the adapter position (ORDER, not UID) of the first visible item.
     */
    public int getFirstVisibleItemPosition() {
        // In grid mode this returns the first span's first visible position; it returns 0 when the
        // manager for the current mode does not exist.
        if (currentViewMode == VIEW_MODE_LIST) {
            if (linearLayoutManager != null) {
                return linearLayoutManager.findFirstVisibleItemPosition();
            }
        } else if (staggeredGridLayoutManager != null) {
            return staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
        }
        return 0;
    }

    /**
     * Scrolls so that the row containing the given position is the first visible one.
     *
     * @param position ORDER=> not UID
     */
    public void setFirstVisibleItemPosition(int position) {
        // -1 (nothing visible) is ignored. The position is rounded down to a multiple of
        // mColumnCount so the scroll starts at a row boundary; with 3 columns, 7 becomes 6.
        if (mDataPool.size() > 0 && mFileListGridAdapter.getItemCount() > 0 && position != -1) {
            position -= (position % mColumnCount);
            //shift positino to make it more stable
            if (currentViewMode == VIEW_MODE_LIST) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                staggeredGridLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void setTitleTextEllipsizeMarqueeEnable(boolean enable) {
        enableTitleEllipsizeMarqee = enable;
    }

    public void setDefaultIconResId(int checkedIconResId, int uncheckedIconResId, int
            folderIconResId) {
        // Non-positive ids leave the slot unchanged, so passing 0 keeps the built-in default for
        // that icon.
        if (checkedIconResId > 0) mDefaultIconResId[0] = checkedIconResId;
        if (uncheckedIconResId > 0) {
            mDefaultIconResId[1] = uncheckedIconResId;
        }
        if (folderIconResId > 0) {
            mDefaultIconResId[2] = folderIconResId;
        }
    }

    @Deprecated
    public void setItemViewSelectedBackgroundResId(int itemViewSelectedBackgroundResId) {

    }

    @Override
    public void setSpecifyPos(int specifyPos) {
        // Negative values are ignored, so specifyPos stays non-negative once set through here.
        if (specifyPos < 0) return;
        this.specifyPos = specifyPos;
    }

    public boolean isInDragSortMode() {
        return isInDragSortMode;
    }

    /**
     * Entering drag-sort mode turns off action mode without clearing check flags; the refresh
     * shows the drag handles and removes item long-click listeners.
     */
    public void setInDragSortMode(boolean enable) {
        if (isInDragSortMode == enable) return;
        isInDragSortMode = enable;
        if (isInDragSortMode) isInActionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void setScrollPopTextMode(int mode) {
        scrollPopTextMode = mode;
    }

    @Override
    public void setFastScrollMode(boolean enableFastScroll, int customUIStyle) {
        enableFastScrollMode = enableFastScroll;
        // Negative styles are clamped to 0. The fast scroller is built and given a window-insets
        // listener, and build failures are printed and leave the previous scroller in place.
        if (customUIStyle < 0) customUIStyle = 0;
        try {
            if (enableFastScroll) {
                addOnScrollListener(mOnScrollListener);
                try {
                    qbuFastScroller = new QBU_FSBuilder(this).setUIStyle(customUIStyle).build();
                    setOnApplyWindowInsetsListener(new QBU_FSScrollingViewOnApplyWindowInsetsListener(this, qbuFastScroller));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else addOnScrollListener(mOnScrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }

    public boolean isEnableFastScrollMode() {
        return enableFastScrollMode;
    }

    /**
     * Sets whether the FastScroller scrollbar is hidden.
     */
    public void setHideFastScroll(boolean isHide) {
        if (qbuFastScroller != null) {
            qbuFastScroller.setHideScrollbar(isHide);
        }
    }

    /* Note:It will overwrite the initial popup text */
    @Override
    public void setOnFastScrollPopupTextListener(QBU_FolderViewListener
                                                         .OnFastScrollPopupTextListener listener) {
        mFastScrollPopupTextListener = listener;
    }

    public void enableTouchDrag(boolean enable) {
        // The drag-select listener is created on the first enable and reused; disabling removes it
        // and drops the reference, so a later enable creates a new one.
        if (enable) {
            if (mItemTouchListener == null)
                mItemTouchListener = new DragSelectListenerImp(mAutoScrollRegionPercentage);
            addOnItemTouchListener(mItemTouchListener);
            //Open on scroll
            mDragSelectTouchListenerImp = mItemTouchListener;
        } else {
            if (mItemTouchListener != null) {
                removeOnItemTouchListener(mItemTouchListener);
                mItemTouchListener = null;
            }
        }
    }

    /**
     * Must stay public static with a (View) constructor, because onCreateViewHolder looks up that
     * exact constructor by reflection; binding treats this class and its subclasses as file rows.
     */
    public static class FileHolder extends QBU_BaseViewHolder {
        //data reference
        public ImageView mItemGraph;

        public FileHolder(View itemView) {
            super(itemView);
            this.mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FileHolder(view);
        }
    }

    /**
     * Adds play icon and duration views to the file layout; it is not in the default tables, so it
     * is only used through registerCustomViewType.
     */
    public static class MediaHolder extends FileHolder {
        //extra ui widget
        public ImageView mPlayIcon;
        public TextView mDuration;

        public MediaHolder(View itemView) {
            super(itemView);
            this.mPlayIcon = (ImageView) itemView.findViewById(R.id.qbu_base_item_play);
            this.mDuration = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
        }
    }

    /**
     * onBindViewHolder sends every holder that is not a FileHolder down the folder branch, but
     * only this class gets the default folder icon and graph padding.
     */
    public static class FolderHolder extends QBU_BaseViewHolder {
        //data reference
        public ImageView mItemGraph;

        public FolderHolder(View itemView) {
            super(itemView);
            this.mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public QBU_BaseViewHolder createNewHolder(View view) {
            return new FolderHolder(view);
        }
    }

    /**
     * Reads back the holder stored as the info icon's tag and the item stored in holder.mTag
     * during binding, and reports the item's order, not its adapter position.
     */
    private class ItemInfoClickListenerImpl implements OnClickListener {
        @Override
        public void onClick(View view) { //view is info_icon
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) view.getTag();
            QBU_FolderItemInfo info = (QBU_FolderItemInfo) holder.mTag;
            if (mItemInfoClickListener != null) {
                mItemInfoClickListener.OnItemInfoClick(info.order, holder.itemView, info
                        .getAttached());
            }
        }
    }

    /**
     * Item views use this adapter as their click and long-click listener, and the fast scroller
     * asks it for popup text by adapter position.
     */
    private class FileListGridAdapter extends RecyclerView.Adapter<QBU_BaseViewHolder> implements
            OnClickListener, OnLongClickListener,
            QBU_FSPopupTextProvider {
        //Noted, PaddingItem Implementation as view holder pattern doesn't allow dynamic create
        // views for all kinds of view types
        // so the contemporary solution is that making a PaddingItem type in QBU_FolderItemInfo
        //TODO: Optimize
        QBU_ItemPool mDataSource = null;
        //check border_view
        private int border_view_id = -268559975;

        @Override
        public QBU_BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View types up to and including 1024 are used directly as indices into the layout and
            // holder tables; larger values are looked up in customViewTypeMap.
            if (viewType <= CUSTOM_VIEW_TYPE_SHIFT) {
                //inflate resource based on different view type and view modeB
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(VIEWTYPE_RES_ARRAY
                        [viewType], viewGroup, false);
                Class<?> classType = VIEWTYPE_HOlDER_CLASS_ARRAY[viewType];
                QBU_BaseViewHolder viewHolder;
                try {
                    // getDeclaredConstructor(View.class) only finds a constructor taking exactly a
                    // View; a non-static inner class's constructor also takes the enclosing
                    // instance, which is why the log below suggests "public static".
                    viewHolder = (QBU_BaseViewHolder) classType.getDeclaredConstructor(View
                            .class).newInstance(view);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    // Each reflection failure falls back to a plain QBU_BaseViewHolder, which has
                    // no mItemGraph, so such rows still bind titles and icons but get no graph
                    // image.
                    viewHolder = new QBU_BaseViewHolder(view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    viewHolder = new QBU_BaseViewHolder(view);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    viewHolder = new QBU_BaseViewHolder(view);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Log.i(QBU_FolderView.TAG, "NoSuchMethodException, If you declare your custom holder as inner class, try to make it \"public static\"");
                    viewHolder = new QBU_BaseViewHolder(view);
                }
                return viewHolder;
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(customViewTypeMap
                        .get(viewType), viewGroup, false);
                //Add Children View
                if (mCustomLayoutListener != null) {
                    // Without a custom layout listener, custom types reach the final return and no
                    // holder is created.
                    return mCustomLayoutListener.OnCreateCustomViewHolder(viewType, view);
                }
            }
            return null;
        }

        /**
         * Binding runs in a fixed order: footer, mode-specific margins and background,
         * padding-cell handling, grid border, focus, built-in or custom content, then drag handle.
         */
        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {
            //Footer view
            if (hasFooter && (position == mDataSource.size())) {
                // The footer shows only when both footer info and a registered footer layout
                // exist; otherwise it stays an invisible placeholder row.
                if (footerInfo != null && footerInitialized) {
                    holder.extraDataBind(footerInfo, getCurrentViewMode());
                    holder.itemView.setVisibility(VISIBLE);
                    return;
                }
                holder.itemView.setVisibility(INVISIBLE);
                return;
            }
            if (position < 0 || position >= getItemCount()) return;
            QBU_FolderItemInfo itemInfo = mDataSource.get(position);
            // The click handlers, the info-icon handler and partial rebinds read the item back
            // from holder.mTag.
            holder.mTag = itemInfo;
            //Item Drawable Margin setting
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder
                    .itemView.getLayoutParams();
            int[] resourceID;
            boolean isGrid = false;
            if (currentViewMode == VIEW_MODE_LIST) {
                resourceID = new int[]{R.drawable.qbu_base_item_background_tint_shadow,
                        R.drawable.qbu_base_item_background_tint_shadow_selected};
                int listMarginValue = (int) getResources().getDimension(R.dimen
                        .qbu_base_list_item_margin);
                layoutParams.setMargins(listMarginValue, listMarginValue, listMarginValue,
                        listMarginValue);
            } else {
                isGrid = true;
                resourceID = new int[]{R.drawable.qbu_base_item_background_tint_shadow_corner,
                        R.drawable.qbu_base_item_background_tint_shadow_corner_selected};
                int spaceValue = (int) getResources()
                        .getDimension(R.dimen.qbu_recycle_view_layout_space);
                layoutParams.setMargins(spaceValue, spaceValue, spaceValue, spaceValue);
            }
            // The background is built from the mode's pair of drawables, plain and selected;
            // setSelected on the item view is used later to show the checked state.
            Drawable drawable = QBU_StateDrawableBuilder.createDrawable(getContext(), resourceID
                            [0], resourceID[1],
                    resourceID[1], 0);
            holder.itemView.setBackground(drawable);
            //Padding area ItemView Setting
            Boolean isCandidateItem = mDataSource.isPaddingItem(position);
            holder.itemView.setVisibility(isCandidateItem ? INVISIBLE : VISIBLE);
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(isCandidateItem ? null : this);
            // Long click is also removed in drag-sort mode, so a long press there goes to the drag
            // handle's listener instead.
            holder.itemView.setOnLongClickListener(isCandidateItem || isInDragSortMode ? null :
                    this);
            //Check if border view is exist
            if (isGrid && holder.itemView.getVisibility() == VISIBLE) {
                View borderView = holder.itemView.findViewById(border_view_id);
                if (borderView == null) {
                    //Inflate border view
                    borderView = new View(getContext());
                    borderView.setId(border_view_id);
                    borderView.setBackgroundResource(R.drawable.qbu_base_item_border_selector);
                    ((ViewGroup) holder.itemView).addView(borderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // Moving focus right goes to the info icon only when the item has one and action mode
            // is off.
            if (!itemInfo.hasInfoIcon) holder.itemView.setNextFocusRightId(View.NO_ID);
            else {
                holder.itemView.setNextFocusRightId(isInActionMode ? View.NO_ID : R.id
                        .qbu_base_item_info);
            }
            //Extra Option Setting
            if (holder.mInfoIcon != null) {
                holder.mInfoIcon.setOnClickListener(itemInfo.hasInfoIcon ? mItemInfoClickListenerImpl :
                        null);
                holder.mInfoIcon.setTag(holder);
            }
            // This is the item's own view type, not the table index from getItemViewType; values
            // below 1024 get the built-in binding.
            int type = itemInfo.getViewType();
            //Basic Type binding information
            if (type < CUSTOM_VIEW_TYPE_SHIFT) {
                //Binding title Data
                if (holder.mTittle != null) {
                    holder.mTittle.setText(itemInfo.mTitle);
                    holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                }
                //check icon binding
                if (isInActionMode) {
                    if (itemInfo.isChecked && itemInfo.canBeCheck) {
                        holder.mCheckIcon.setImageResource((mDefaultIconResId[0] > 0)
                                ? mDefaultIconResId[0] : DEFAULT_CHECKICON_CHECKED);
                    } else {
                        holder.mCheckIcon.setImageResource((mDefaultIconResId[1] > 0)
                                ? mDefaultIconResId[1] : DEFAULT_CHECKICON_UNCHECKED);
                    }
                    holder.itemView.setSelected(itemInfo.isChecked);
                } else {
                    //resolve holder duplicate check problem
                    holder.itemView.setSelected(false);
                }
                if (holder.mInfoIcon != null) {
                    holder.mInfoIcon.setVisibility((!isInActionMode && !isInDragSortMode &&
                            itemInfo.hasInfoIcon) ? VISIBLE : GONE);
                }
                if (holder.mCheckIcon != null) {
                    holder.mCheckIcon.setVisibility((isInActionMode && itemInfo.canBeCheck) ?
                            VISIBLE : GONE);
                }
                //Internal change to check icon when folder/dir id is long click to be checked;
                if (longClickID != -1 && longClickID == itemInfo.order && mItemSelectListener != null) {
                    holder.mCheckIcon.setImageResource((mDefaultIconResId[0] > 0) ?
                            mDefaultIconResId[0] : DEFAULT_CHECKICON_CHECKED);
                    itemInfo.isChecked = itemInfo.canBeCheck;
                    mItemSelectListener.onItemSelect(itemInfo.order, itemInfo.isChecked,
                            itemInfo.getAttached());
                    longClickID = -1;
                    if (itemInfo.isChecked) holder.itemView.setSelected(itemInfo.isChecked);
                }
                // File rows show a one-line title in both modes and hand their graph view to the
                // image loading listener together with the item's order.
                if (holder instanceof FileHolder) {
                    if (holder.mTittle != null) {
                        if (currentViewMode == VIEW_MODE_LIST) {
                            holder.mTittle.setSingleLine(true);
                        } else {
                            holder.mTittle.setSingleLine(false);
                            holder.mTittle.setMaxLines(1);
                        }
                    }
                    if (mImageLoadingListener != null) {
                        mImageLoadingListener.onImageLoadingRequest(itemInfo.order,
                                ((FileHolder) holder).mItemGraph, itemInfo.getAttached());
                    }
                } else { //Folder Type, a little tricky,
                    if (holder.mTittle != null) {
                        if (currentViewMode == VIEW_MODE_LIST) {
                            holder.mTittle.setSingleLine(true);
                        } else {
                            holder.mTittle.setSingleLine(false);
                            holder.mTittle.setMaxLines(2);
                        }
                    }
                    // Default-icon folders take the icon from setDefaultIconResId or
                    // DEFAULT_FOLDER_ICON; other folders request an image from the listener unless
                    // the row is a padding cell.
                    if (itemInfo.useDefaultIcon) {
                        FolderHolder tempHolder = holder instanceof FolderHolder ?
                                (FolderHolder) holder : null;
                        //handled by setDefaultIconResId function.
                        if (tempHolder != null && tempHolder.mItemGraph != null) {
                            tempHolder.mItemGraph.setImageResource((mDefaultIconResId[2] > 0) ?
                                    mDefaultIconResId[2] : DEFAULT_FOLDER_ICON);
                        }
                    } else {
                        if (holder instanceof FolderHolder && mImageLoadingListener != null && !isCandidateItem) {
                            mImageLoadingListener.onImageLoadingRequest(itemInfo.order,
                                    ((FolderHolder) holder).mItemGraph, itemInfo.getAttached());
                        }
                    }
                    //** For Folder padding setting
                    FolderHolder tempHolder = holder instanceof FolderHolder ?
                            (FolderHolder) holder : null;
                    if (tempHolder != null && tempHolder.mItemGraph != null) {
                        tempHolder.mItemGraph.setPadding(itemInfo.graphPadding, itemInfo
                                .graphPadding, itemInfo.graphPadding, itemInfo.graphPadding);
                    }
                }
                //Binding Myself Type Data, Overwrite to custom  what need to be overwrite
                //TODO FIXME: May need to prevent null
                holder.extraDataBind(itemInfo.getAttached(), getCurrentViewMode());
            } else { //Not Basic Data
                // Items with custom view types skip all built-in content binding and are bound
                // entirely by the custom layout listener.
                if (mCustomLayoutListener != null) {
                    mCustomLayoutListener.OnBindCustomViewHolder(type, holder);
                }
            }
            //Binding Drag view if has
            if (holder.mDragIcon != null) {
                holder.mDragIcon.setVisibility(((isInActionMode) || !isInDragSortMode) ? GONE :
                        VISIBLE);
                if (isInDragSortMode) {
                    holder.mDragIcon.setOnLongClickListener(view -> {
                        if (isInActionMode) return true;
                        if (dragSortCallback != null) {
                            dragSortCallback.setLongPressDragEnabled(true);
                        }
                        return true;
                    });
                    holder.mDragIcon.setOnTouchListener((view2, motionEvent) -> {
                        if (isInActionMode) return false;
                        if (itemTouchHelper != null) itemTouchHelper.startDrag(holder);
                        return true;
                    });
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            //Footer view
            if (hasFooter && (mDataSource.size() == 0 || position == mDataSource.size())) {
                return (currentViewMode * VIEW_TYPE_COUNT + VIEW_TYPE_FOOTER);
            }
            //Noted, Normal file/folder type need to be indexed by Original List and ViewMode
            QBU_FolderItemInfo info = mDataSource.get(position);
            // A missing item maps to slot 0, the grid folder layout.
            if (info == null) return VIEW_TYPE_FOLDER; // need to do more checking
            return getViewTypeRepresentNumber(info.getViewType(), currentViewMode,
                    mUseTheSameLayoutForFolderType);
        }

        @Override
        public int getItemCount() {
            // The count is the pool size, padding cells included, plus one when a footer is
            // enabled.
            if (mDataSource == null) return 0;
            if (hasFooter) {
                return (mDataSource.size() + 1);
            } else {
                return mDataSource.size();
            }
        }

        //OnClickListener implementation
        @Override
        public void onClick(View view) {
            //Remember get info from tag;
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) view.getTag();
            QBU_FolderItemInfo tag = (QBU_FolderItemInfo) holder.mTag;
            if (isInActionMode) {
                if (tag.canBeCheck) {
                    tag.isChecked = !tag.isChecked;
                } else {
                    tag.isChecked = false;
                }
                if (tag.isChecked) {
                    holder.mCheckIcon.setImageResource((mDefaultIconResId[0] > 0) ?
                            mDefaultIconResId[0] : DEFAULT_CHECKICON_CHECKED);
                } else {
                    holder.mCheckIcon.setImageResource((mDefaultIconResId[1] > 0) ?
                            mDefaultIconResId[1] : DEFAULT_CHECKICON_UNCHECKED);
                }
                holder.itemView.setSelected(tag.isChecked);
                if (mItemSelectListener != null)
                    mItemSelectListener.onItemSelect(tag.order, tag.isChecked, tag.getAttached());
            } else {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(tag.order, tag.getAttached());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mItemLongClickListener != null && !isInActionMode) {
                QBU_BaseViewHolder holder = (QBU_BaseViewHolder) view.getTag();
                QBU_FolderItemInfo tag = (QBU_FolderItemInfo) holder.mTag;
                mItemLongClickListener.onItemLongClick(tag.order, tag.getAttached());
                longClickID = tag.order;
            }
            //強制 NestedScrollView 關閉 Drag and drop 避免衝突
            if (mNestedScrollParent != null) {
                mNestedScrollParent.requestDisallowInterceptTouchEvent(true);
            }
            if (mItemTouchListener != null) {
                mItemTouchListener.enterDragSelect();
            }
            return true;
        }

        public void setDataSource(QBU_ItemPool dataSource) {
            mDataSource = dataSource;
        }

        public QBU_ItemPool getDataSource() {
            return mDataSource;
        }

        /**
         * A popup listener takes precedence; otherwise an empty title or FULLNAME mode returns the
         * whole title, and ONECHAR returns the first character, e.g. "Photos" gives "P". Any
         * exception, such as a position past the file list, is printed and null is returned.
         */
        @Override
        public String getPopupText(int position) {
            try {
                QBU_FolderItemInfo tag = mDataSource.get(position);
                if (tag != null) {
                    if (mFastScrollPopupTextListener != null)
                        return mFastScrollPopupTextListener.OnPopupText(position, tag
                                .getAttached());
                    if (tag.mTitle.isEmpty() || (scrollPopTextMode == FS_POPUPTEXT_FULLNAME))
                        return tag.mTitle;
                    //return first one char to QBU_FastScroller
                    return tag.mTitle.substring(0, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Drag-sort callback attached in init: vertical drags only and no swipe. It moves an item by
     * swapping adjacent pool entries one step at a time.
     */
    public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        RecyclerView.Adapter mAdapter;
        /**
         * Hold the adapter positions of the latest move; clearView resets them to -1 when the drag
         * ends.
         */
        private int lastFrom = -1, lastTo = -1;

        private boolean isLongPressDrag;

        public ItemTouchHelperCallback(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Swipe flags are 0, so onSwiped is never triggered and is left empty.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            //Swipe is not using
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            DebugLog.log("0323 onMove --------");
            DebugLog.log("0323 onMove fromPosition " + fromPosition);
            DebugLog.log("0323 onMove toPosition " + toPosition);
            lastFrom = fromPosition;
            lastTo = toPosition;
            // Moving from 2 to 5 swaps (2,3), (3,4), (4,5), carrying the dragged item down while
            // the items in between shift up by one; the pool's swap works on adapter positions, so
            // it accounts for the padding cells.
            if (fromPosition < toPosition) {
                for (int pos = fromPosition; pos < toPosition; pos++)
                    ((FileListGridAdapter) mAdapter).getDataSource().swap(pos, pos + 1);
            } else {
                for (int pos = fromPosition; pos > toPosition; pos--)
                    ((FileListGridAdapter) mAdapter).getDataSource().swap(pos, pos - 1);
            }
            // The listener receives the adapter positions, and notifyItemMoved then animates the
            // single move instead of rebinding every row.
            mDragDropListener.OnDragDropSwapIdx(fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // While a row is being dragged it gets the drag background color; clearView replaces
            // it with the drop color, which stays until the row is rebound with its normal
            // background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color
                        .qbu_drag_item_bg_color));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            DebugLog.log("0323 clearView --------!!");
            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color
                    .qbu_drop_item_bg_color));
            lastFrom = -1;
            lastTo = -1;
            mDragDropListener.OnDragDropFinish();
        }

        /**
         * False until a drag handle's long press enables it.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return isLongPressDrag;
        }

        public void setLongPressDragEnabled(boolean isLongPressDrag) {
            this.isLongPressDrag = isLongPressDrag;
        }
    }

    /**
     * Adapter positions are laid out as [folders][padding cells][files]; an item's order counts
     * folders then files without padding, and listSize counts all three. Structure fields are only
     * brought up to date by refreshListInfo when needUpdateStructure is set.
     */
    private class QBU_ItemPool {
        /**
         * The column count used to compute padding; it stays 1 until setColumnNumber is called.
         */
        int mColumnCount = 1;
        ArrayList<QBU_FolderItemInfo> mFolderList = null;
        ArrayList<QBU_FolderItemInfo> mFileList = null;
        /**
         * Maps each item's uniqueKey to its adapter position, so file entries include the padding
         * offset.
         */
        HashMap<Integer, Integer> mListPosMap = new HashMap<>();
        boolean needUpdateStructure = false;
        int listSize = 0;
        int paddingSize = 0;
        /**
         * One shared placeholder returned for every padding position; its view type 0 makes
         * padding cells use the folder layout.
         */
        QBU_FolderItemInfo mPaddingItem = null;

        public QBU_ItemPool() {
            mPaddingItem = new QBU_FolderItemInfo(0, "----", null);
            mFolderList = new ArrayList<QBU_FolderItemInfo>();
            mFileList = new ArrayList<QBU_FolderItemInfo>();
        }

        public void setColumnNumber(int columnNum) {
            // Non-positive counts are ignored, but the structure is still marked stale.
            if (columnNum > 0) mColumnCount = columnNum;
            needUpdateStructure = true;
        }

        /**
         * Swaps only within one list: the folder list when both adapter positions are below its
         * size, otherwise the file list when both are file positions (past the padding cells).
         * The method returns false when neither list holds both. After a swap, order and
         * the key map are rebuilt.
         */
        public boolean swap(int firstPos, int secondPos) {
            // Files begin after the folders and the padding cells; 5 folders in 3 columns give 1
            // padding cell, so the first file is at adapter position 6.
            int fileStart = mFolderList.size() + paddingSize;
            if ((firstPos < mFolderList.size()) && (secondPos < mFolderList.size())) {
                Collections.swap(mFolderList, firstPos, secondPos);
            } else if ((firstPos >= fileStart) && (secondPos >= fileStart)
                    && (firstPos < fileStart + mFileList.size()) && (secondPos < fileStart + mFileList.size())) {
                Collections.swap(mFileList, firstPos - fileStart, secondPos - fileStart);
            } else {
                return false;
            }

            //Swap map value for Dragging
            resetMap();
            return true;
        }

        /**
         * Renumbers order from each item's position in its list and rebuilds the key map. With 5
         * folders and 1 padding cell, the first file gets order 5 and map position 6.
         */
        private void resetMap() {
            mListPosMap.clear();
            int order = 0;
            for (QBU_FolderItemInfo info : mFolderList) {
                info.order = order;
                mListPosMap.put(info.uniqueKey, order);
                order++;
            }
            for (QBU_FolderItemInfo info : mFileList) {
                info.order = order;
                mListPosMap.put(info.uniqueKey, order + paddingSize);
                order++;
            }
        }

        /**
         * listSize and paddingSize are zeroed directly, so the adapter count drops at once without
         * a structure rebuild.
         */
        public void emptyPool() {
            mFolderList.clear();
            mFileList.clear();
            mListPosMap.clear();
            listSize = 0;
            paddingSize = 0;
        }

        /**
         * The position is an order index (no padding); order numbers and the key map are
         * renumbered on the next refreshListInfo.
         */
        public void removePoolItem(int position) {
            if (position < mFolderList.size()) {
                mFolderList.remove(position);
            } else {
                int filePos = position - mFolderList.size();
                if (filePos < mFileList.size()) mFileList.remove(filePos);
            }
            needUpdateStructure = true;
        }

        public void removeSelectFlag() {
            for (QBU_FolderItemInfo info : mFolderList) info.isChecked = false;
            for (QBU_FolderItemInfo info : mFileList) info.isChecked = false;
        }

        /**
         * Counts every checkable item, including ones that were already checked, and leaves
         * non-checkable items as they are.
         */
        public int selectAllFlag() {
            int selectedCount = 0;
            for (QBU_FolderItemInfo info : mFolderList) {
                if (info.canBeCheck) {
                    info.isChecked = true;
                    selectedCount++;
                }
            }
            for (QBU_FolderItemInfo info : mFileList) {
                if (info.canBeCheck) {
                    info.isChecked = true;
                    selectedCount++;
                }
            }
            return selectedCount;
        }

        /**
         * Each item goes through addItemInternal, so items of unsupported view types are skipped
         * here too.
         */
        public void appendList(ArrayList<QBU_FolderItemInfo> infoList, boolean needToPending) {
            if (mFolderList != null) {
                for (QBU_FolderItemInfo info : infoList) {
                    addItemInternal(info);
                }
            }
            needUpdateStructure = true;
        }

        public void addItem(QBU_FolderItemInfo info) {
            addItemInternal(info);
            needUpdateStructure = true;
        }

        //Add a certain item to list
        private void addItemInternal(QBU_FolderItemInfo info) {
            if (info == null) return;
            info.order = mFolderList.size() + mFileList.size();
            int vType = info.getViewType();
            // Items with any other view type, including FOOTER and custom ids, are not stored.
            if (vType == VIEW_TYPE_FOLDER) mFolderList.add(info);
            else if (vType == VIEW_TYPE_FILE || vType == VIEW_TYPE_PHOTO || vType ==
                    VIEW_TYPE_VIDEO || vType == VIEW_TYPE_MUSIC) {
                mFileList.add(info);
            }
        }

        /**
         * Padding fills the last folder row up to a multiple of the column count: 4 columns and 5
         * folders give (4 - 5 % 4) % 4 = 3 cells, 4 folders give (4 - 0) % 4 = 0, and no folders
         * give 0. A single column gets no padding.
         */
        private void refreshListInfo() {
            if (needUpdateStructure) {
                needUpdateStructure = false;
                if (mColumnCount >= 2)
                    this.paddingSize = (mColumnCount - (mFolderList.size() % mColumnCount)) %
                            mColumnCount;
                else this.paddingSize = 0;
                listSize = mFileList.size() + mFolderList.size() + paddingSize;
                resetMap();
            }
        }

        /**
         * True for adapter positions from the folder count up to (but not including) folder count
         * + paddingSize.
         */
        public boolean isPaddingItem(int pos) {
            return (pos >= mFolderList.size()) && (pos < (mFolderList.size() + paddingSize));
        }

        /**
         * Positions at or past listSize index past the end of the file list, and ArrayList.get
         * throws there, which is why the adapter handles the footer position before calling this.
         */
        public QBU_FolderItemInfo get(int pos) {
            if (pos < mFolderList.size()) return mFolderList.get(pos);
                //Don't allow clicking any adding item
            else if (pos >= mFolderList.size() + paddingSize) {
                return mFileList.get(pos - paddingSize - mFolderList.size());
            } else {
                return mPaddingItem;
            }
        }

        /**
         * Returns -1 for keys not present in the last rebuilt map.
         */
        public int getPositionByKey(int uniqueKey) {
            if (mListPosMap.get(uniqueKey) == null) return -1;
            return mListPosMap.get(uniqueKey);
        }

        /**
         * Converts an order to an adapter position: folders are unchanged, files are shifted by
         * paddingSize, and anything past the end is clamped to the last position, e.g. order 250
         * with listSize 230 and padding 2 gives 229.
         */
        public int getItemRealPosition(int pos) {
            if (pos < mFolderList.size()) return pos; //Folder list
            //TODO: Maybe an error detection
            if (pos + paddingSize < listSize) return pos + paddingSize;
            return (listSize - 1); //Edge case pos= 250, listSize= 230
        }

        /**
         * Includes padding cells, so it is the adapter count minus any footer; realSize counts
         * only stored items.
         */
        public int size() {
            return listSize;
        }

        public int realSize() {
            return (mFileList.size() + mFolderList.size());
        }

        /**
         * Flips the check state of every adapter position in the inclusive range; from > to does
         * nothing, and positions whose item is not checkable are skipped in notifySelect.
         */
        public void changeSelect(int from, int to) {
            QBU_FolderItemInfo temp = null;
            for (int order = from; order <= to; order++) {
                temp = this.get(order);
                notifySelect(temp, order, !temp.isChecked);
            }
        }

        public void changeSelect(int index, boolean bool) {
            QBU_FolderItemInfo temp = this.get(index);
            notifySelect(temp, index, bool);
        }

        /**
         * The payload rebinds one row; this adapter does not override the payload overload of
         * onBindViewHolder, so RecyclerView's default performs a full bind, and with change
         * animations off the row updates in place. The listener gets the item's order.
         */
        private void notifySelect(QBU_FolderItemInfo temp, int index, boolean bool) {
            if (temp != null) {
                if (temp.canBeCheck) {
                    temp.isChecked = bool;
                    //update Gridview
                    mFileListGridAdapter.notifyItemChanged(index, new QBU_ItemChangePayload(1));
                    if (mItemSelectListener != null)
                        mItemSelectListener.onItemSelect(temp.order, temp.isChecked, temp
                                .getAttached());
                }
            }
        }
    }

    /**
     * Bridges the drag-select touch listener to this view: range changes go to mSelectHelper, and
     * entering or leaving drag-select toggles whether parents may intercept touches.
     */
    private class DragSelectListenerImp extends QBU_DragSelectTouchListener {
        public DragSelectListenerImp(float p) {
            super(p);
        }

        @Override
        public void onSelectRangeChange(int from, int to) {
            Log.i(TAG, "onSelectRangeChange :" + from + " " + to);
            mSelectHelper.onSelectChange(from, to);
        }

        @Override
        public void onEnterDragSelect() {
            mSelectHelper.reset();
            // requestDisallowInterceptTouchEvent on a ViewGroup is passed up to every ancestor, so
            // none of them can take over the gesture during drag-select.
            requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onLeaveDragSelect() {
            requestDisallowInterceptTouchEvent(false);
        }
    }

    /*
     * Reducing check times, update specific range and check item select status
     **/
    private class SelectUpdateHelper {
        /**
         * The currently selected adapter range, or -1/-1 before the first change of a drag-select
         * gesture.
         */
        int mFromPos = -1, mToPos = -1;

        public void reset() {
            mFromPos = -1;
            mToPos = -1;
        }

        /*
         *  case1:initial a set select event
         *       (-1,-1) => (p1,p2)
         *  case2:on outside select event,
         *       (p1,p2)=>(p3,p4) => update position [p3,min(p1,p2)]+[max(p1,p2),p4];
         *  case3:on inside select event. (p1,p2) => (p3,p4) frozen select item [p1,p3]+[p4,p2]
         *
         * */
        public void onSelectChange(int headPos, int tailPos) {
            // The first change of a gesture checks only headPos, then rebinds the whole reported
            // range from head to tail.
            if (mFromPos == -1 && mToPos == -1) {
                mFromPos = headPos;
                mToPos = tailPos;
                changeSelectOnData(headPos, true);
                mFileListGridAdapter.notifyItemRangeChanged(mFromPos, mToPos - mFromPos + 1, new
                        QBU_ItemChangePayload(1));
                return;
            }
            // Later changes flip only the positions that entered or left the range: going from
            // (5,8) to (3,8) flips 3 and 4, and going from (5,8) to (7,8) flips 5 and 6 back.
            if (mFromPos != headPos) {
                if (mFromPos > headPos) { //reset range
                    changeSelectOnData(headPos, mFromPos - 1);
                } else {
                    changeSelectOnData(mFromPos, headPos - 1);
                }
                mFromPos = headPos;
            }
            // Same at the tail end: (5,8) to (5,6) flips 7 and 8, and (5,8) to (5,10) flips 9 and
            // 10.
            if (mToPos != tailPos) {
                if (mToPos > tailPos) {
                    changeSelectOnData(tailPos + 1, mToPos);
                } else {
                    changeSelectOnData(mToPos + 1, tailPos);
                }
                mToPos = tailPos;
            }
        }

        private void changeSelectOnData(int head, int tail) {
            if (mDataPool != null)
                mDataPool.changeSelect(head, tail);
        }

        private void changeSelectOnData(int pos, boolean select) {
            if (mDataPool != null)
                mDataPool.changeSelect(pos, select);
        }

        /**
         * The count is inclusive of both ends, so 3..5 rebinds 3 rows.
         */
        private void notifyItemRangeChange(int postStart, int postEnd) {
            Log.i("SelectUpdateHelper", "notifyItemRangeChange:" + postStart + " " + postEnd);
            mFileListGridAdapter.notifyItemRangeChanged(postStart, postEnd - postStart + 1, new
                    QBU_ItemChangePayload(1));
        }
    }

    /**
     * Fires the end-reached event when the scroll goes idle, during user drags and flings, and
     * during idle scrolling while drag-select auto-scrolls; the special-position event is checked
     * on each scroll only while fast-scroll mode is on. Both report realSize and fire once per
     * data refresh.
     */
    private class InternalScrollListenerImpl extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mScrollState = newState;
            //Detect when reach end, notify onDataReachedEnd event
            if (mScrollState == SCROLL_STATE_IDLE && !isDataReachedEndEventFired
                    && mDataReachEndListener != null && checkLastVisibleItemPositionAtEndOfList()) {
                isDataReachedEndEventFired = true;
                mDataReachEndListener.OnDataEndReached(mDataPool.realSize());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A user drag or fling can reach the end before the state goes idle, so the end is
            // also checked while the list moves.
            if (mScrollState == SCROLL_STATE_DRAGGING || mScrollState ==
                    SCROLL_STATE_SETTLING) {
                //Detect when reach end, notify onDataReachedEnd event
                if (!isDataReachedEndEventFired && mDataReachEndListener != null &&
                        checkLastVisibleItemPositionAtEndOfList()) {
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(mDataPool.realSize());
                }
            }
            //For dragging scroll case
            if (mScrollState == SCROLL_STATE_IDLE && dy > 0) {
                if (mDragSelectTouchListenerImp != null &&
                        (mDragSelectTouchListenerImp.getAutoScrollState() == 2 ||
                                mDragSelectTouchListenerImp.getAutoScrollState() == 3)) {
                    //Detect when reach end, notify onDataReachedEnd event
                    if (!isDataReachedEndEventFired && mDataReachEndListener != null &&
                            checkLastVisibleItemPositionAtEndOfList()) {
                        isDataReachedEndEventFired = true;
                        mDataReachEndListener.OnDataEndReached(mDataPool.realSize());
                    }
                }
            }
            if (enableFastScrollMode) {
                if (!isDataSpecialPosReachedEventFired && mDataSpecialPosReachedListener != null &&
                        isSpecifyPosInLastPage()) {
                    isDataSpecialPosReachedEventFired = true;
                    mDataSpecialPosReachedListener.OnDataSpecialPosReached(mDataPool.realSize());
                }
            }

        }
    }

    /**
     * One-method callback carrying a flag for whether the list is empty.
     */
    public interface Listener {
        void setEmptyList(boolean isEmpty);
    }

    /**
     * Alternative touch callback allowing drag in all four directions and, unless the layout
     * manager is a GridLayoutManager, start/end swipes. When isDragEnable is true it refuses moves
     * and disables long-press drag; swiping removes the row from the adapter and the pool.
     */
    public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {
        RecyclerView.Adapter mAdapter;
        boolean isSwipeEnable;
        boolean isDragEnable;

        public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            isSwipeEnable = true;
            isDragEnable = false;
        }

        public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter, boolean swipeEnable,
                                           boolean dragEnable) {
            mAdapter = adapter;
            isSwipeEnable = swipeEnable;
            isDragEnable = dragEnable;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(dragFlags, 0);
            }
            return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            DebugLog.log("onMove --------");
            DebugLog.log("onMove fromPosition " + fromPosition);
            DebugLog.log("onMove toPosition " + toPosition);
            // With isDragEnable true, every move is rejected before any swap happens.
            if (isDragEnable) return false;
            if (fromPosition < toPosition) {
                for (int pos = fromPosition; pos < toPosition; pos++)
                    ((FileListGridAdapter) mAdapter).getDataSource().swap(pos, pos + 1);
            } else {
                for (int pos = fromPosition; pos > toPosition; pos--)
                    ((FileListGridAdapter) mAdapter).getDataSource().swap(pos, pos - 1);
            }
            mDragDropListener.OnDragDropSwapIdx(fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // The removal is announced with the adapter position, and the same position is passed
            // to removePoolItem, which reads it as a pool order.
            mAdapter.notifyItemRemoved(position);
            ((FileListGridAdapter) mAdapter).getDataSource().removePoolItem(position);
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // A dragged or swiped row is tinted light gray and is reset to white in clearView.
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            mDragDropListener.OnDragDropFinish();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return !isDragEnable;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return isSwipeEnable;
        }

        public void setDragEnable(boolean dragEnable) {
            isDragEnable = dragEnable;
        }
    }
}
