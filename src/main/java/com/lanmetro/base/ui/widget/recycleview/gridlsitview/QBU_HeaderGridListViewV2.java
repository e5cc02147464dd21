/*
 * Shows grouped items in a RecyclerView that switches between a multi-column grid and a
 * single-column list, both laid out by one StaggeredGridLayoutManager whose span count changes
 * with the mode. Callers register holder/layout pairs and per-mode mappings in ViewTypeManager,
 * add groups and children to FlattenHeaderGroupList, then call notifyDataSetChanged, which
 * rebuilds the flat list of headers, children and grid padding rows that the adapter reads by
 * position. The adapter binds each row, sends clicks and long clicks back to the view, and reports
 * selection through the header and item listeners while action mode is on. The two item
 * decorations read the same flat list to space grid cells, add per-group top and bottom padding
 * and draw list dividers. prepare must run before registering layouts, adding groups or switching
 * modes, since it creates the shared manager, data list and adapter.
 */
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemInfoWrapper;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * <b>GridView基礎外掛群組功能+ListView+ActionMode</b>
 * <p>使用StaggeredGridLayoutManager顯示群組化的Grid/List</p>
 * **/
public  class QBU_HeaderGridListViewV2 extends QBU_RecycleView {
    public final static String TAG="HeaderGridListViewV2";
    /**
     * Current display mode; changeDisPlayMode copies it into the data list so padding follows the
     * same mode, and getItemViewType reads it to pick the layout.
     */
    protected int mViewMode=VIEW_MODE_GRID;
    public static final int VIEW_MODE_GRID=0 ;
    public static final int VIEW_MODE_LIST=1 ;

    /**
     * Source-only IntDef so lint checks mode arguments; the two values also serve as indexes into
     * ViewModeLayoutMapping.mappingArray, grid in slot 0 and list in slot 1.
     */
    @Retention( RetentionPolicy.SOURCE)
    @IntDef({VIEW_MODE_GRID,VIEW_MODE_LIST})
    public @interface ViewMode{

    }
    /**
     * Holders that implement this get the current mode and the attached object at the end of each
     * full bind of a non-padding row.
     */
    public static interface ViewModeChangeInterface{//用來表示對ViewMode 做反應，
        void OnViewModeChange(@ViewMode  int newMode,Object obj );
    }

    /**
     * Columns used in grid mode; it is kept while list mode shows and applied again when grid mode
     * returns.
     */
    protected int mGridColumnCount=2 ;
    protected final int mListColumnCount=1 ;//在LIST模式中，就是固定1

    /**
     * Both decorations are built in prepare; changeDisPlayMode swaps which one is attached, and
     * setColumnCount replaces the grid one because its spacing depends on the column count.
     */
    protected RecyclerView.ItemDecoration mListItemDecoration=null ;
    protected RecyclerView.ItemDecoration mGridItemDecoration=null ;
    protected boolean isShowGridItemDecoration=true ;//這個開關只對grid有關，list中不會使用
    /**
     * One manager serves both modes; list mode is simply a span count of 1.
     */
    protected StaggeredGridLayoutManager  mLayoutManager=null ;//在預設的時候，會處於grid view，所以都建立staggered
    protected HeaderGridListAdapter mAdapter=null ;
    /**
     * Holds the groups and the flattened rows; adapter positions, both decorations and
     * getAttachData all index into its flat list.
     */
    protected FlattenHeaderGroupList mDataList=null ;



    /**
     * Translates registered view types (4096 and up) into layout pair indexes for the current
     * mode.
     */
    protected ViewTypeManager mViewTypManager=null ;

    /**
     * Passed to setSelected on each bound title, which a TextView needs before it will scroll a
     * marquee.
     */
    protected boolean enableTitleEllipsizeMarqee=true ;
    /**
     * Read only in prepare and getItemId, so setHasStableId has to be called before prepare to
     * reach the adapter.
     */
    private boolean mHasStableId=false ;
    /**
     * When true, onBindViewHolder skips the image request if the holder was last bound to the same
     * or an equal attached object.
     */
    private boolean mAvoidLoadImageWithSameAttachedItem=false ;
    /**
     * Theme attribute read by getListDividerDrawable for the list divider.
     */
    private final int[] ATTRS={android.R.attr.listDivider} ;

    //region public functions
    public QBU_HeaderGridListViewV2(Context context) {
        super(context);
    }
    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the shared objects in dependency order: the data list must exist before
     * changeDisPlayMode, which writes the mode into it and rebuilds rows, and stable ids are set
     * before setAdapter because RecyclerView rejects that change once the adapter has observers.
     */
    @Override
    public void prepare() {
        super.prepare();
        mViewTypManager=new ViewTypeManager() ;
        mDataList=new FlattenHeaderGroupList() ;
        mAdapter=new HeaderGridListAdapter() ;
        if(mHasStableId)
            mAdapter.setHasStableIds(true);

        mLayoutManager=new StaggeredGridLayoutManager(mGridColumnCount,StaggeredGridLayoutManager.VERTICAL );

        mGridItemDecoration=createGridItemDecoratorByColumns(mGridColumnCount) ;//在grid模式下
        mListItemDecoration=createVerticalItemDecorator() ;//在list模式下
        setAdapter(mAdapter);
        changeDisPlayMode(mViewMode);
        setHasFixedSize(true);
        setItemViewCacheSize(8);//預設的cache size是2
        getNestedScrollParent();
    }

    /**
     * Each span reports its own last position; if every span reports -1, meaning nothing is fully
     * visible, the partly visible positions are used instead. The largest value is compared with
     * itemCount-1; the running maximum starts at 0, so -1 entries never win. Example: 2 spans
     * reporting [9, -1] with 10 rows gives 9 == 9, so true.
     */
    @Override
    protected boolean checkLastVisibleItemPositionAtEndOfList() {
        if(mLayoutManager!=null && mAdapter!=null && mAdapter.getItemCount()>0){
            int lastItemPosition=0;
            int [ ] visibleItemPositionArray= mLayoutManager.findLastCompletelyVisibleItemPositions(null) ;

            if(visibleItemPositionArray!=null) {
                int i = 0;
                for (; i < visibleItemPositionArray.length; i++) {
                    if(visibleItemPositionArray[i]!=-1)
                        break ;
                }
                if(i>=visibleItemPositionArray.length)//沒有完整可見的item，改用部分可見的
                    visibleItemPositionArray=mLayoutManager.findLastVisibleItemPositions(null) ;
                for(i=0;i<visibleItemPositionArray.length;i++){//這個點要避免 -1
                    if(lastItemPosition<visibleItemPositionArray[i])
                        lastItemPosition=visibleItemPositionArray[i] ;
                }
                if(lastItemPosition!=-1 && lastItemPosition==mAdapter.getItemCount()-1)
                    return true ;
                else
                    return false ;
            }
        }
        return false ;
    }

    /**
     * Returns -1 when specifyPos is negative or nothing is laid out; otherwise it returns the last
     * visible position of the first span only, not the largest over all spans.
     */
    @Override
    protected int getLastVisibleItemPosition() {
        int lastItemPosition=-1 ;
        if(specifyPos<0)//先處理方便的
            return -1 ;
        if(mLayoutManager!=null && mAdapter!=null && mAdapter.getItemCount()>0){//先確認有API物件
            int [ ] visibleItemPositionArray= mLayoutManager.findLastVisibleItemPositions(null) ;
            if(visibleItemPositionArray!=null && visibleItemPositionArray.length>0) {
                lastItemPosition=visibleItemPositionArray[0];
            }
        }
        return lastItemPosition ;
    }

    /**
     * The position counts headers and padding rows, so it is checked against the visible row
     * count, not the child count. Returns null when there are no children, when the position is
     * past the end or when the lookup throws; headers give their group's attached object and
     * padding rows were built with none.
     */
    @Override
    protected Object getAttachData(int position) {//這個position，對外來說是FLat table 下的
        try {
            if (mDataList == null || mDataList.getChildItemCount() == 0) {//先確認有API物件
                return null;
            }
            if(position>=mDataList.getVisibleItems()){
                return null ;
            }
            return mDataList.getItemInfoByPosition(position).getAttached() ;
        }catch (Exception e){
            e.printStackTrace();
            return null ;
        }
    }

    /**
     * Rows the adapter shows (headers, expanded children and padding rows) as of the last rebuild.
     */
    @Override
    protected int getTotalInterfaceItemCount() {
        return mDataList!=null?mDataList.getVisibleItems():0;
    }

    /**
     * Every added child, including those in collapsed groups.
     */
    @Override
    protected int getTotalDataItemCount() {
        return mDataList!=null?mDataList.getChildItemCount():0;
    }

    @Override
    protected QBU_BaseRecycleViewAdapter getInternalAdapter() {
        return mAdapter;
    }

    /**
     * The column count reaches the decorator as its first argument and 8 as its second; the
     * decorator's constructor combines them into spacing.
     */
    protected RecyclerView.ItemDecoration createGridItemDecoratorByColumns(int columns){
        return  new QBU_HeaderGridItemDecorator(columns,8);
    }
    protected RecyclerView.ItemDecoration createVerticalItemDecorator(){
        return  new QBU_HeaderListItemDecorator(getContext());
    }

    /**
     * Drag selection needs SelectUpdateHelper; it is created on the first enable and kept when
     * dragging is later turned off.
     */
    @Override
    public void enableTouchDrag(boolean enable) {
        super.enableTouchDrag(enable);
        if(enable){
            if(mSelectHelper==null)
                mSelectHelper=new SelectUpdateHelper();
        }
    }

    /**
     * Subclasses can override these two to change the check icons used by clicks, long clicks and
     * binds.
     */
    protected int getActionSelectedIcon() {
        return DEFAULT_CHECKICON_CHECKED;
    }

    protected int getActionSelectNormalIcon() {
        return DEFAULT_CHECKICON_UNCHECKED;
    }

    /**
     * Ignores zero, negative and unchanged counts. The grid decoration is rebuilt for the new
     * count, but it is only swapped on screen and the layout updated while grid mode shows; in
     * list mode the count is stored and changeDisPlayMode applies it on the next switch to grid.
     */
    public void setColumnCount(int columns){//只在grid模式下生效
        if(columns>0 && columns!=mGridColumnCount) {
            //底下的就是重新計算
            mGridColumnCount = columns;
            if (mViewMode == VIEW_MODE_GRID)
                removeItemDecoration(mGridItemDecoration);
            mGridItemDecoration = createGridItemDecoratorByColumns(mGridColumnCount);
            if (mViewMode == VIEW_MODE_GRID) {
                if (isShowGridItemDecoration)
                    addItemDecoration(mGridItemDecoration);
            }
            if (mViewMode == VIEW_MODE_GRID) {
                setColumnCountInternal(columns);//透過LayoutManager紀錄到了新的column
            }
        }
    }

    /**
     * Order matters: the data list learns the count first so the next rebuild pads groups to full
     * rows, the scroll position is snapped before the span count changes, and notifyDataSetChanged
     * then rebuilds the rows and refreshes the adapter.
     */
    protected void setColumnCountInternal(int columns){//layout manager負責tell dataManager 現行的column status
        if(mDataList!=null)
            mDataList.updateGridColumn(columns);
        if(mLayoutManager==null)
            mLayoutManager=new StaggeredGridLayoutManager(columns,StaggeredGridLayoutManager.VERTICAL );
        else{
            adjustFirstVisibleItemPositionBaseOnSpanCount();
            mLayoutManager.setSpanCount(columns);
        }
        setLayoutManager(mLayoutManager);
        notifyDataSetChanged();
    }

    /**
     * Takes the first visible position of span 0 and, if it is not a row start, scrolls back to
     * the start of its row using mGridColumnCount, which is the stored grid count and not the
     * count being applied. Example: 3 columns and first visible 7 gives 7 - 7%3 = 6. A
     * NullPointerException from the lookup is caught and leaves the position at -1, so nothing
     * scrolls.
     */
    protected void adjustFirstVisibleItemPositionBaseOnSpanCount(){//讓第一個可見的item落在整行開頭

        if (mAdapter.getItemCount() > 0){
            int lastItemPosition = -1, viewPosition = 0;

            try {
                lastItemPosition = mLayoutManager.findFirstVisibleItemPositions(null)[viewPosition];
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (lastItemPosition != -1) {
                if (lastItemPosition % mGridColumnCount != 0){

                    int adjustPos = lastItemPosition - lastItemPosition % mGridColumnCount;
                    mLayoutManager.scrollToPosition(adjustPos) ;
                }
            }
        }
    }

    /**
     * A repeated mode returns early; any other needs prepare to have run, because
     * changeDisPlayMode writes into the data list.
     */
    public void setDisPlayMode(@ViewMode int newMode){
        if(mViewMode==newMode)
            return ;
        mViewMode=newMode ;
        changeDisPlayMode(mViewMode);

    }

    /**
     * Toggles between the two modes and returns the mode now in use.
     */
    public int changeMode( ){
        setDisPlayMode(mViewMode!=VIEW_MODE_GRID?VIEW_MODE_GRID:VIEW_MODE_LIST);
        return  mViewMode;
    }

    /**
     * The data list's mode is set first, and its updateGridColumn only acts in grid mode, so
     * switching to list drops padding rows without overwriting the stored grid column count, and
     * switching back restores mGridColumnCount. Each branch detaches the other mode's decoration
     * before attaching its own. Any other value only updates the data list's mode.
     */
    protected void changeDisPlayMode(int newMode){
        mDataList.updateCurrentViewMode(newMode);
        switch (newMode){
            case VIEW_MODE_LIST:
                removeItemDecoration(mGridItemDecoration);
                addItemDecoration(mListItemDecoration);
                setColumnCountInternal(1);
                break;
            case VIEW_MODE_GRID:
                removeItemDecoration(mListItemDecoration);
                if(isShowGridItemDecoration)
                    addItemDecoration(mGridItemDecoration);
                setColumnCountInternal(mGridColumnCount);
                break;
            default://其它的mode不做任何處理
                break;
        }
    }

    @Override
    public void setActionMode(boolean enabled) {
        super.setActionMode(enabled);
    }

    public void setTitleTextEllipsizeMarqueeEnable(boolean enable){
        enableTitleEllipsizeMarqee=enable ;
    }



    /**供外部使用的方法，可以透過外部直接全選
     * 在action mode下，去全選，或是要全部去清掉select 的資料，如果不是actionmode 只會刷新
     * */
    @Override
    public void selectAll(boolean selectAll){
        // Selection changes only in action mode, through each group's setAllChildSelect; the
        // refresh runs either way and also rebuilds rows if the structure changed.
        if(mAdapter.isActionMode()) {
            mDataList.selectAll(selectAll);
        }
        notifyDataSetChanged();
    }


    /**
     * Rebuilds the flat list before the base refresh so counts and positions read by the adapter
     * match the groups; the rebuild is skipped when nothing structural changed since the last one.
     */
    @Override
    public void notifyDataSetChanged() {
        if(mDataList!=null)
            mDataList.updateListStructure();
        super.notifyDataSetChanged();
    }

    /**
     * Sends a type 0 (full rebind) payload over the group's rows from flatStartPos to flatEndPos
     * inclusive, so 10 to 16 covers 7 rows. The id must name an existing group, since
     * getHeaderGroup returns null otherwise, and the positions are those of the last rebuild.
     */
    public void notifyGroupChanged(int groupId){
        QBU_HeaderGroup group=mDataList.getHeaderGroup(groupId);
        mAdapter.notifyItemRangeChanged(group.flatStartPos,group.flatEndPos-group.flatStartPos+1,
                new QBU_ItemChangePayload(0));
    }

    /**供外面使用的方法，自己去選要全部重刷，還是直接透過payload 去動態刷新*/
    @Override
    public void notifyDataSetChanged(boolean partialRefresh){
        // Rebuilds the flat list first, then hands the flag to the base class.
        if(mDataList!=null)
            mDataList.updateListStructure();
        super.notifyDataSetChanged(partialRefresh);
    }

    /**透過LayoutPair 註冊，Key的實體，用來表示View Type
     * <p>每個View Type相同資源來源id，產生出一個唯一Index id</p>*/
    public int registerLayoutPair(Class holderClass,int resourceId){
        // Returns the pair's index in ViewTypeManager's list, reusing the index of a pair already
        // present by equals. This is a layout index, not a view type for addHeaderGroup; it is
        // meant for registerViewModeLayoutMapping.
        QBU_HolderLayoutPair pair=new QBU_HolderLayoutPair(holderClass,resourceId);
        int i=mViewTypManager.registerLayoutPair(pair);
        Log.i(TAG,"registerLayoutPair :"+i);
        return i;
    }

    /**註冊grid與list模式下各自使用的LayoutPair，LayoutPair一定要先註冊
     * */
    public int registerViewModeLayoutMapping(int indexOfGrid,int indexOfList){
        // indexOfGrid goes to slot 0 and indexOfList to slot 1. Returns 4096 plus the mapping's
        // index, which is the view type addHeaderGroup expects, or -1 if either index was never
        // registered. Each call builds a new mapping, and the mapping class keeps Object equality,
        // so repeated calls with the same indexes get new view types.
        ViewModeLayoutMapping mapping=new ViewModeLayoutMapping(indexOfGrid,indexOfList);
        int i=mViewTypManager.registerViewTypeDisplayModeMapping(mapping);
        Log.i(TAG,"registerViewModeLayoutMapping :"+i);
        return i;
    }

    /**
     * Both view types must come from registerViewModeLayoutMapping, otherwise -1. The header is
     * shown with no group padding, and the result is the random id assigned by addGroup.
     */
    public int addHeaderGroup(String groupName,int headerViewType,int viewType,QBU_DisplayConfig config, Object obj){
        if(!mViewTypManager.checkViewTypeExist(headerViewType)||!mViewTypManager.checkViewTypeExist(viewType)){
            return -1;
        }
        return addHeaderGroupInternal(groupName, headerViewType, viewType, config, obj, true, 0, 0);
    }
    /**
     * Same as the first overload plus header visibility and group padding in pixels, which the
     * decorations add above the group's first row and below its last row.
     */
    public int addHeaderGroup(String groupName,int headerViewType,int viewType,QBU_DisplayConfig config, Object obj,boolean isDisplayHeader, int topPadding, int bottomPadding){
        if(!mViewTypManager.checkViewTypeExist(headerViewType)||!mViewTypManager.checkViewTypeExist(viewType)){
            return -1;
        }
        return addHeaderGroupInternal(groupName, headerViewType, viewType, config, obj, isDisplayHeader, topPadding, bottomPadding);
    }
    /**
     * Header-less groups store -1 as header view type and never add a header row, so only the
     * child type is checked.
     */
    public int addHeaderGroup(String groupName,int viewType,QBU_DisplayConfig config,Object obj,int topPadding,int bottomPadding){//不顯示header，可指定padding
        if(!mViewTypManager.checkViewTypeExist(viewType)){
            return -1;
        }
        return addHeaderGroupInternal(groupName, -1, viewType, config, obj, false, topPadding, bottomPadding);
    }
    public int addHeaderGroup(String groupName,int viewType,QBU_DisplayConfig config, Object obj){
        if(!mViewTypManager.checkViewTypeExist(viewType)){
            return -1;
        }
        return addHeaderGroupInternal(groupName, -1, viewType, config, obj, false, 0, 0);
    }

    /**
     * Groups built here carry no id, so addGroup always assigns a random one. Nothing shows until
     * the next rebuild.
     */
    private int addHeaderGroupInternal(String groupName,int headerViewType,int viewType,
                                       QBU_DisplayConfig config, Object obj,boolean isDisplayHeader, int topPadding, int bottomPadding){

        if(null!=mDataList){
            QBU_HeaderGroup group = new QBU_HeaderGroup(headerViewType, viewType, groupName, obj, config);
            group.isDisplayHeader =isDisplayHeader;
            group.topPadding=topPadding;
            group.bottomPadding=bottomPadding;
            return mDataList.addGroup(group);
        }
        return -1 ;
    }

    /**
     * Empties the group but keeps it registered, so children can be added again under the same id;
     * an empty group adds no rows at the next rebuild.
     */
    public void clearGroup(int groupId){
        if(mDataList!=null)
            mDataList.clearGroup(groupId);
    }
    /**
     * Drops every group; ids returned earlier stop working, and addItem calls on them are ignored.
     */
    public void clearAll(){
        if(mDataList!=null)
            mDataList.clear();
    }
    /**
     * Keeps the groups but removes their children and expands every group.
     */
    public void clearAllChild(){
        if(mDataList!=null)
            mDataList.clearAllChild();
    }

    /**
     * Throws in action mode; outside it, clears every child and header selection and forgets any
     * pending long-click position.
     */
    public void resetSelectState(){
        if(mAdapter.isActionMode()){
            throw new RuntimeException("Don't call this method in ActionMode!") ;
        }
        mDataList.selectAll(false) ;
        mAdapter.resetSelectState();
    }


    /**
     * Unknown group ids are dropped silently. The child takes the group's child view type, a
     * global order (its index among all children added) and its index within the group. It shows
     * only after the next notifyDataSetChanged or collapseGroup, which rebuild the rows.
     */
    public void addItem(String child,Object obj,QBU_DisplayConfig config,int groupId){
        if(mDataList!=null){
            int type=mDataList.getChildViewType(groupId) ;
            if(type==-1)
                return ;

            QBU_GroupChild item;
            if(config==null)
                 item = new QBU_GroupChild(type, groupId, child, obj);
            else
                item = new QBU_GroupChild(type, groupId, child, obj, config);
            mDataList.addChild(groupId,item);
        }
    }
    /**
     * <p>isCheck只在Action Mode下生效</p>*/
    public void addItem(String child,boolean isCheck ,Object obj,QBU_DisplayConfig config,int groupId){
        // isCheck is applied only in action mode; a checked child also raises the group's selected
        // count, so the header shows checked once every child is.
        if(mDataList!=null){
            int type=mDataList.getChildViewType(groupId) ;
            if(type==-1)
                return ;
            QBU_GroupChild item;
            if(config==null) {
                item = new QBU_GroupChild(type, groupId, child, obj);
            }else{
                item = new QBU_GroupChild(type, groupId, child, obj, config);
            }
            mDataList.addChild(groupId,item);
            if(mAdapter!=null&&mAdapter.isActionMode()){
                item.isChecked = isCheck;
                if(isCheck)
                    mDataList.getHeaderGroup(groupId).increaseChildSelectCount();
            }
        }
    }

    /**
     * For each known group whose state actually changes, rows are rebuilt at once and range
     * notifications replace a full refresh. The row count is children plus grid padding: read
     * before the rebuild when collapsing, and after it when expanding, because the rebuild resets
     * a collapsed group's paddingItemCount to 0. Example: 3 columns and 5 children gives 1 padding
     * row, so 6 rows after the header are removed or inserted. The rebuild also applies any other
     * pending structure changes, while only this range is reported.
     */
    public void collapseGroup(boolean isGroupCollapse,int... groups){
        if(mDataList!=null){
            for(int groupId:groups) {
                QBU_HeaderGroup group = mDataList.getHeaderGroup(groupId);
                if(group==null)
                    continue ;
                if(group.isGroupCollapse!=isGroupCollapse){
                    group.isGroupCollapse=isGroupCollapse ;
                    int startPos=group.flatStartPos;
                    int size=group.sizeWithPadding();
                    mDataList.mStructUpdateFlag=true;
                    mDataList.updateListStructure();
                    if(!isGroupCollapse)
                        size=group.sizeWithPadding();
                    if(size==0) continue ;
                    // Children start right after the header row, or at flatStartPos itself when
                    // the header is hidden.
                    int firstChildPos=group.isDisplayHeader?startPos+1:startPos;
                    if(isGroupCollapse){
                        mAdapter.notifyItemChanged(startPos);
                        mAdapter.notifyItemRangeRemoved(firstChildPos, size);
                    }else {
                        mAdapter.notifyItemChanged(startPos);
                        mAdapter.notifyItemRangeInserted(firstChildPos,size);
                    }
                }
            }
        }
    }
    /**
     * Unknown ids count as expanded.
     */
    public boolean isGroupCollapse(int groupId){
        QBU_HeaderGroup group = mDataList.getHeaderGroup(groupId);
        return  group!=null?group.isGroupCollapse:false;
    }
//endregion

    //region method
    //在這裡要注意，header group一定要在所有child 都支援一樣的ViewType


    private void handleClick(View view){//分派item與header的click event
        // The item view's tag is the holder and the holder's mTag is the bound row, both set in
        // onBindViewHolder; padding rows get no click listener, so only children and headers
        // arrive here.
        QBU_BaseViewHolder holder=(QBU_BaseViewHolder)view.getTag();
        if(holder.mTag instanceof QBU_GroupChild){
            handleItemClick(holder,(QBU_GroupChild) holder.mTag);
        }else if(holder.mTag instanceof   QBU_HeaderGroup){
            handleHeaderClick(holder,(QBU_HeaderGroup) holder.mTag);
        }
    }

    /**
     * In action mode a checkable child toggles, its icon is set directly, the header row is asked
     * to refresh and the group's count moves with it, so the header shows checked only when every
     * child is. Non-checkable children ignore clicks in action mode. Outside action mode the
     * listener gets the child's global order, not its adapter position.
     */
    private  void  handleItemClick(QBU_BaseViewHolder holder, QBU_GroupChild item){
        if (mAdapter.isActionMode()) {
            if(item.getConfig().canBeCheck){
                item.isChecked=!item.isChecked ;
                if(item.isChecked){
                    holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                }else{
                    holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                }

                QBU_HeaderGroup parent=mDataList.getHeaderGroup(item.groupId);

                notifyItemChanged(parent.flatStartPos);
                if(item.isChecked)
                    parent.increaseChildSelectCount();
                else
                    parent.decreaseChildSelectCount() ;

                if(mItemSelectListener!=null)
                    mItemSelectListener.onItemSelect(item.order,item.isChecked,item.getAttached());
            }
        }else {
            if(mItemClickListener!=null) {
                mItemClickListener.onItemClick(item.order,item.getAttached());
            }
        }
    }

    /**
     * canGroupBeChecked is true only when every child is selected, so a click on a fully selected
     * header clears the group and any other click selects all of it; 3 of 5 selected becomes 5 of
     * 5. The group's rows then get payload 1, which redraws only check icons. A non-checkable
     * header has isChecked forced to false, and the select listener still fires in action mode.
     */
    private void handleHeaderClick(QBU_BaseViewHolder holder, QBU_HeaderGroup group){
        if (mAdapter.isActionMode()) {//actionmode
            if (group.getConfig().canBeCheck) {
                boolean selectAllOfGroup = !group.canGroupBeChecked();
                if (selectAllOfGroup) {
                    holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                }else{
                    holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                }
                group.setAllChildSelect(selectAllOfGroup);

                mAdapter.notifyItemRangeChanged(group.flatStartPos,
                        group.flatEndPos-group.flatStartPos+1 ,
                        new QBU_ItemChangePayload(1));
            }else{
                group.isChecked=false ;
            }
            if(mHeaderSelectListener!=null){
                mHeaderSelectListener.onHeaderSelect(group.order,group.isChecked, group.getAttached());
            }
        } else {
            if(mHeaderClickListener!=null)
                mHeaderClickListener.onHeaderClick(group.order,group.getAttached());
        }
    }



    /**
     * Reads android.R.attr.listDivider; for a ContextThemeWrapper the base context's theme is used
     * rather than the wrapper's. The TypedArray is recycled after the drawable is taken, and the
     * result is null when the theme defines no divider.
     */
    protected Drawable getListDividerDrawable(){
        TypedArray a=null ;
        if(getContext() instanceof  ContextThemeWrapper) {
            a = ((ContextThemeWrapper) getContext()).getBaseContext().obtainStyledAttributes(ATTRS);
        }else {
            a=getContext().obtainStyledAttributes(ATTRS);
        }
        Drawable listDivider=a.getDrawable(0) ;
        a.recycle();
        return listDivider ;
    }

    public void setHasStableId(boolean enable){
        mHasStableId=enable ;
    }

    public void avoidRedundantImageLoad(){
        mAvoidLoadImageWithSameAttachedItem=true ;
    }

    /**
     * Outside action mode, a long press on a checkable header or child records its position in the
     * adapter and calls the long-click listener; the next bind of that position marks it checked
     * when a select listener is set. For a child the group's count is raised here, not at that
     * bind. In action mode a long press only adds to the selection.
     */
    private void handleLongClick(View view){
        if(!mAdapter.isActionMode()) {
            QBU_BaseViewHolder holder = (QBU_BaseViewHolder) view.getTag();
            int position = getChildLayoutPosition(view);
            if (holder.mTag instanceof QBU_HeaderGroup && mHeaderLongClickListener != null) {
                QBU_HeaderGroup group = (QBU_HeaderGroup) holder.mTag;
                if (group.getConfig().canBeCheck) {
                    mAdapter.notifyLongClickPosition(position);

                    if(mHeaderLongClickListener!=null)
                        mHeaderLongClickListener.onHeaderLongClick(group.order, group.getAttached());
                }
            }else if(holder.mTag instanceof  QBU_GroupChild && mItemLongClickListener!=null){
                QBU_GroupChild item2=(QBU_GroupChild)holder.mTag ;
                if(item2.getConfig().canBeCheck) {
                    mItemLongClickListener.onItemLongClick(item2.order,item2.getAttached());
                    mAdapter.notifyLongClickPosition(position);
                    QBU_HeaderGroup group = mDataList.getHeaderGroup(item2.groupId);
                    group.increaseChildSelectCount();
                }
            }
        }else{
            QBU_BaseViewHolder vh=(QBU_BaseViewHolder) view.getTag() ;
            if(vh.mTag instanceof QBU_HeaderGroup && mHeaderLongClickListener!=null){
                QBU_HeaderGroup group2=(QBU_HeaderGroup) (vh.mTag) ;
                if(group2.getConfig().canBeCheck) {
                    // canGroupBeChecked also rewrites isChecked, so the test below sees the
                    // recomputed value: a group whose children are all selected is left alone, and
                    // any other group gets every child selected.
                    boolean selectChilds = !group2.canGroupBeChecked();
                    if (!group2.isChecked) {
                        group2.isChecked=true ;
                        group2.setAllChildSelect(selectChilds);

                        mAdapter.notifyItemRangeChanged(group2.flatStartPos,
                                group2.flatEndPos - group2.flatStartPos + 1,
                                new QBU_ItemChangePayload(1));

                        if (mHeaderSelectListener != null) {
                            mHeaderSelectListener.onHeaderSelect(group2.order, group2.isChecked, group2.getAttached());
                        }
                    }
                }
            }else if(vh.mTag instanceof  QBU_GroupChild && mItemLongClickListener!=null){
                QBU_GroupChild child=(QBU_GroupChild) vh.mTag ;
                // Only an unchecked child is selected here, and its group's count is raised only
                // when the header is checkable, unlike handleItemClick, which always adjusts it.
                if(child.getConfig().canBeCheck && !child.isChecked) {
                    child.isChecked = true;
                    vh.mCheckIcon.setImageResource(getActionSelectedIcon());
                    QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);
                    if(group.getConfig().canBeCheck) {
                        group.increaseChildSelectCount();

                        mAdapter.notifyItemChanged(group.flatStartPos,
                                new QBU_ItemChangePayload(1));


                    }

                    if (mItemSelectListener != null) {
                        mItemSelectListener.onItemSelect(child.order, child.isChecked, child.getAttached());
                    }
                }
            }
        }
        // Both branches then stop the nested-scroll parent from intercepting the gesture and tell
        // the touch listener to enter drag select.
        if(mNestedScrollParent!=null){
            mNestedScrollParent.requestDisallowInterceptTouchEvent(true);
        }
        if(mItemTouchListener!=null){
            mItemTouchListener.enterDragSelect( );
        }
    }


    /**
     * Binds rows of the flat list and is the click and long-click listener for every bound row;
     * the view types it reports are layout pair indexes, which the two lookups below turn into a
     * layout resource and a holder class.
     */
    protected class HeaderGridListAdapter extends QBU_BaseRecycleViewAdapter
            implements  View.OnClickListener, View.OnLongClickListener{
        /**
         * Set by a long press outside action mode, consumed by the next bind of that position, and
         * reset by resetSelectState.
         */
        private int longClickPosition=-1;//表示無任何

        protected ItemInfoClickListenerImpl mItemInfoClickListenerImpl=new ItemInfoClickListenerImpl() ;


        @Override
        protected Object getEnclosingClassInstance() {
            return QBU_HeaderGridListViewV2.this;
        }

        //region adapter override method
        @Override
        protected int getResIdByViewType(int viewType) {
            // Returns 0 when the index has no pair.
            QBU_HolderLayoutPair holderShell=mViewTypManager.getHolderLayoutPair(viewType);
            return holderShell!=null?holderShell.getResId():0;
        }
        @Override
        protected Class getHolderClassByViewType(int viewType) {
            QBU_HolderLayoutPair holderShell=mViewTypManager.getHolderLayoutPair(viewType);
            return holderShell!=null?holderShell.getHolderClass():null;
        }


        private class ItemInfoClickListenerImpl implements  View.OnClickListener{
            @Override
            public void onClick(View v) {
                // The info icon's tag is its holder, set during bind.
                QBU_BaseViewHolder vh=(QBU_BaseViewHolder)v.getTag() ;
                QBU_ItemInfoWrapper item=(QBU_ItemInfoWrapper)vh.mTag ;
                if(mItemInfoClickListener!=null){
                    mItemInfoClickListener.OnItemInfoClick(item.order,vh.mInfoIcon,item.getAttached());
                }
            }
        }

        @Override
        protected void OnEnteringActionMode() {

        }

        @Override
        protected void OnLeaveActionMode() {
            // Leaving action mode clears every child and header selection in the data.
            if(mDataList!=null){
                mDataList.selectAll(false);
            }
        }

        @Override
        public long getItemId(int position) {
            // With stable ids on, the id is the attached object's hashCode, so rows whose attached
            // objects are equal share an id; rows without an attached object, such as padding
            // rows, use the row object's hashCode, and padding rows are new objects after each
            // rebuild.
            if(!mHasStableId)//if disable this , return NO_ID.
                return  super.getItemId(position);
            QBU_ItemInfoWrapper item=mDataList.getItemInfoByPosition(position);
            if(item!=null){
                if(item.getAttached()!=null)
                    return item.getAttached().hashCode();
                else
                    return item.hashCode();
            }else{
                return super.getItemId(position);
            }
        }

        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position) {
            // Full bind of one flat row. The repeat-image check compares against the holder's
            // previous row, so it must run before mTag is replaced.
            long sTime=System.currentTimeMillis() ;
            QBU_ItemInfoWrapper item=mDataList.getItemInfoByPosition(position);
            boolean avoidReDundantLoad=false ;
            if(mAvoidLoadImageWithSameAttachedItem) {
                if (holder.mTag instanceof QBU_ItemInfoWrapper) {
                    QBU_ItemInfoWrapper lastBoundItem = (QBU_ItemInfoWrapper) holder.mTag;
                    Object lastAttach = lastBoundItem.getAttached();
                    if (null != lastAttach && (lastAttach == item.getAttached() || lastAttach.equals(item.getAttached())))
                        avoidReDundantLoad = true;
                }
            }
            // The holder is stored on both sides so click handlers can go from the view to the
            // holder and from the holder to the row.
            holder.mTag =item ;
            holder.itemView.setTag(holder);
            if(item instanceof QBU_HeaderGroup){
                QBU_HeaderGroup group =(QBU_HeaderGroup)item ;
                if(!group.isDisplayHeader){
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                }else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setOnLongClickListener(this);
                    if(holder.mInfoIcon !=null){
                        holder.mInfoIcon.setOnClickListener(item.getConfig().hasInfoIcon ?mItemInfoClickListenerImpl:null );
                        holder.mInfoIcon.setTag(holder);
                        // The info icon shows only outside action mode when the config has one;
                        // otherwise the config picks INVISIBLE, which keeps its space, or GONE.
                        int invisibleState=item.getConfig().useInvisibleInsteadGoneOnInfoIcon?View.INVISIBLE:View.GONE;
                        holder.mInfoIcon.setVisibility(
                                !isActionMode && item.getConfig().hasInfoIcon ?  View.VISIBLE:invisibleState);
                    }
                    if(holder.mCheckIcon !=null){
                        holder.mCheckIcon.setVisibility(isActionMode && item.getConfig().canBeCheck ? View.VISIBLE : View.GONE);
                        if(isActionMode()){
                            // For headers the icon follows canGroupBeChecked, which also refreshes
                            // isChecked from the count.
                            if (group.canGroupBeChecked()) {
                                holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                            }else{
                                holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());

                            }
                        }
                    }
                    // Completes a header long press: the whole group is selected and the header
                    // select listener fires, then the pending position is cleared so this runs
                    // once. The test requires mItemSelectListener even though the report goes to
                    // mHeaderSelectListener.
                    if(longClickPosition!=-1 && longClickPosition==position&& mItemSelectListener!=null){
                        if(item.getConfig().canBeCheck) {
                            holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                            item.isChecked = true;
                            group.setAllChildSelect(true);

                            if (mHeaderSelectListener != null)
                                mHeaderSelectListener.onHeaderSelect(group.order, true, group.getAttached());
                            longClickPosition = -1;
                        }
                    }
                }
            }else {//item type
                // Padding rows only fill out a group's last grid row: they are invisible, take no
                // clicks and return before extraDataBind, the mode callback and the timing log.
                if(item.getConfig().isPaddingItem){
                    holder.itemView.setVisibility(View.INVISIBLE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                    return ;//不進行底下的動作
                }else {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setOnLongClickListener(this);
                    if(holder.mInfoIcon !=null){
                        holder.mInfoIcon.setOnClickListener(item.getConfig().hasInfoIcon ?mItemInfoClickListenerImpl:null );
                        holder.mInfoIcon.setTag(holder);
                        int invisibleState=item.getConfig().useInvisibleInsteadGoneOnInfoIcon?View.INVISIBLE:View.GONE;
                        holder.mInfoIcon.setVisibility(
                                !isActionMode && item.getConfig().hasInfoIcon ?  View.VISIBLE:invisibleState);
                    }
                    if (holder.mCheckIcon != null) {
                        holder.mCheckIcon.setVisibility(isActionMode && item.getConfig().canBeCheck ?  View.VISIBLE : View.GONE);
                        if(isActionMode()){
                            if(item.isChecked){
                                holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                            }else{
                                holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                            }
                        }
                    }
                    // Completes a child long press by marking it checked and reporting it; the
                    // group's count was already raised in handleLongClick.
                    if(longClickPosition!=-1 && longClickPosition==position&& mItemSelectListener!=null){
                        holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                        item.isChecked = true;

                        mItemSelectListener.onItemSelect(item.order, item.isChecked, item.getAttached());
                        longClickPosition = -1;
                    }
                    if (holder.mTittle != null) {
                        holder.mTittle.setText(item.mTitle);
                        holder.mTittle.setSelected(enableTitleEllipsizeMarqee);
                        // List rows get a true single line; grid rows keep a multi-line layout
                        // capped at one line.
                        if(mViewMode==VIEW_MODE_LIST){
                            holder.mTittle.setSingleLine(true);
                        }else{
                            holder.mTittle.setSingleLine(false);
                            holder.mTittle.setMaxLines(1);
                        }
                    }
                    // Image loading is requested only for graph holders, and not when the holder
                    // already shows the same attached object.
                    if(holder instanceof   QBU_GraphViewHolder  && !avoidReDundantLoad
                            && mImageLoadingListener!=null){
                        mImageLoadingListener.onImageLoadingRequest(item.order, ((QBU_GraphViewHolder) holder).mItemGraph, item.getAttached());
                    }
                }
            }
            // Every non-padding row, header or child, reaches this extra bind and, when the holder
            // implements ViewModeChangeInterface, the mode callback.
            holder.extraDataBind(item.getAttached());
            if(holder instanceof ViewModeChangeInterface){
                ((ViewModeChangeInterface)holder).OnViewModeChange(mViewMode,item.getAttached());
            }

            Log.i(TAG,"onBindViewHolder :"+position+" Time Pass:"+(System.currentTimeMillis()-sTime));
        }


        @Override
        public void onBindViewHolder(QBU_BaseViewHolder holder, int position, List<Object> payloads) {
            // Only the first payload is read. Type 1 redraws just the check icon from isChecked,
            // which for headers is kept current by canGroupBeChecked; an empty list and type 0 go
            // to the base adapter; any other type leaves the row unchanged.
            if(payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
            }else{
                long sTime=System.currentTimeMillis() ;
                QBU_ItemInfoWrapper item=mDataList.getItemInfoByPosition(position);
                QBU_ItemChangePayload payload=(QBU_ItemChangePayload) payloads.get(0) ;
                switch (payload.type){
                    case 1://只更新選取狀態
                        if(item.isChecked){
                            holder.mCheckIcon.setImageResource(getActionSelectedIcon());
                        }else{
                            holder.mCheckIcon.setImageResource(getActionSelectNormalIcon());
                        }
                        break;
                    case 0://整個重新bind
                        super.onBindViewHolder(holder, position, payloads);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reflects the last rebuild, so data changes show only after notifyDataSetChanged or
            // collapseGroup.
            return mDataList.getVisibleItems();
        }

        @Override
        public int getItemViewType(int i) {
            // Two steps: the row's registered view type (4096 and up) selects a mapping, and the
            // current mode picks a layout pair index, which becomes the RecyclerView view type.
            // Example: a row registered as 4097 whose mapping is (2, 5) reports 2 in grid and 5 in
            // list, so a mode switch creates different holders.
            if(i<mDataList.getVisibleItems()){
                int viewType=mDataList.getItemInfoByPosition(i).getViewType() ;
                int indexOfLayoutPair=mViewTypManager.getHolderLayoutPairId(viewType,mViewMode);//下一層，viewType再加多一次對view mode的變化
                return indexOfLayoutPair ;
            }else {
                return super.getItemViewType(i);
            }
        }

        @Override
        public void onViewAttachedToWindow(QBU_BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Headers are made full span so each takes a whole row of the staggered grid; mTag is
            // set at bind, which comes before attach.
            if(holder.mTag instanceof  QBU_HeaderGroup){
                ViewGroup.LayoutParams params=holder.itemView.getLayoutParams() ;
                if(params!=null&&params instanceof StaggeredGridLayoutManager.LayoutParams){
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
            }
        }
        //endregion
        public void notifyLongClickPosition(int position){
            longClickPosition =position ;
        }
        @Override
        public void onClick(View v) {
            handleClick(v);
        }
        @Override
        public boolean onLongClick(View view) {
            handleLongClick(view);
            return true;
        }

        public void resetSelectState(){
            longClickPosition =-1 ;
        }
    }

    /**內部資料表，用來包含整個group,其中包含flatten resource list. note:在這表的Items一定要存放QBU_ItemInfoWrapper的實體*/

    protected class FlattenHeaderGroupList{

        /**
         * Owns the groups and the flat row list the adapter reads. Data changes only raise
         * mStructUpdateFlag; rows are rebuilt lazily in updateListStructure. mGridColumns is the
         * count used to pad each group to full rows in grid mode; it stays 0, meaning no padding,
         * until updateGridColumn runs in grid mode.
         */
        private int mGridColumns ;//為Group顯示做的空格對齊
        /**這個就是最外層的桶*/
        private ArrayList<QBU_ItemInfoWrapper> mFlatList=new ArrayList<>() ;

        /**
         * The map's insertion order is the display order of groups.
         */
        private LinkedHashMap<Integer,QBU_HeaderGroup> mGroupMap=new LinkedHashMap<>() ;
        /**
         * Mirrors the view's mode; padding rows are added only in grid.
         */
        protected int mViewMode= VIEW_MODE_GRID ;
        //structure coding field
        private boolean mStructUpdateFlag=true;//結構有變動時設為true，下次updateListStructure時重建flat list
        /**
         * Total children across groups; the next added child takes this value as its global order.
         */
        private int mChildCount=  0;
        private int mGroupCount=0;

        public void updateCurrentViewMode(int newMode){
            mViewMode=newMode ;
            mStructUpdateFlag=true;//要在ViewType拓樸改變後立即更新
        }

        /**
         * A group without an id gets a random non-negative id, drawn again until unused, and its
         * order is the number of groups before it. A group that already has an id is stored only
         * if the id is free, and -1 is returned either way; that path leaves the rebuild flag as
         * it was.
         */
        public int addGroup(QBU_HeaderGroup group){
            if(group.getGroupId()==-1) {//自己產生
                Random random=new Random() ;
                int groupId=random.nextInt(Integer.MAX_VALUE);
                while(mGroupMap.get(groupId)!=null){//id已被使用就重新產生
                    groupId=random.nextInt(Integer.MAX_VALUE);
                }
                group.setGroupId(groupId);
                group.order =mGroupMap.size();
                mGroupMap.put(groupId, group);
                mStructUpdateFlag=true;
                return groupId ;
            }else{
                if(mGroupMap.get(group.getGroupId())==null ){//如果已經用過id了，就不會加入
                    group.order =mGroupMap.size();
                    mGroupMap.put(group.getGroupId(), group);
                }
                return -1 ;
            }
        }


        /**
         * Returns the group's new size, or -1 for an unknown group. orderInGroup is the size
         * before adding, so the first child gets 0.
         */
        public int  addChild(int groupId, QBU_GroupChild child) {
            QBU_HeaderGroup group=mGroupMap.get(groupId) ;
            if(null!=group ){
                child.order=mChildCount ;
                child.orderInGroup=group.size();//本Child在group中的順序
                mChildCount++;
                group.addChildItem(child);
                mStructUpdateFlag=true;
                return group.size() ;
            }
            return -1 ;
        }

        /**
         * Returns -1 for unknown ids, which addItem uses to ignore the child.
         */
        public int getChildViewType(int groupId){
            QBU_HeaderGroup group=mGroupMap.get(groupId) ;
            if(null!=group ){
                return group.getChildViewType();
            }
            return -1 ;
        }

        public int getChildItemCount(){return mChildCount;}
        public  QBU_HeaderGroup getHeaderGroup(int gourpId){
            QBU_HeaderGroup group =mGroupMap.get(gourpId) ;
            return group!=null?group:null ;
        }

        /**
         * Rebuilds rows in group order: for each non-empty group, its header if shown, then its
         * children and grid padding unless collapsed, recording flatStartPos and flatEndPos. Empty
         * groups add no rows, not even a header. flatEndPos is the group's last row, so a
         * collapsed group with a header has start equal to end.
         */
        private void updateListStructure(){
            if(mStructUpdateFlag==false)
                return ;
            mStructUpdateFlag=false ;
            synchronized (mFlatList){
                mFlatList.clear();
                for(QBU_HeaderGroup group:mGroupMap.values()){
                    if(group.size()>0){
                        group.flatStartPos=mFlatList.size();
                        group.paddingItemCount=0;
                        if(group.isDisplayHeader){
                            mFlatList.add(group);
                        }
                        if(!group.isGroupCollapse) {
                            mFlatList.addAll(group.getChildList());
                            if (mViewMode == VIEW_MODE_GRID && mGridColumns >= 1) {//在grid模式下，才需要的資料
                                int size=group.size();
                                // Fills the last row: 3 columns and 7 children gives (3 - 7%3) % 3
                                // = 2 padding rows, while 6 children gives (3 - 0) % 3 = 0.
                                int padding=(mGridColumns-size%mGridColumns)%mGridColumns;
                                group.paddingItemCount=padding ;//有時不需要padding,整除
                                for(int i=0;i<padding;i++){
                                    // Each padding row is a new child with the group's child view
                                    // type, an empty title, no attached object and a
                                    // QBU_DisplayConfig built with true.
                                    mFlatList.add(group.getDisplayPaddingItem());
                                }
                            }
                        }
                        group.flatEndPos=mFlatList.size()-1;
                    }
                }
            }
        }


        /**可以知道有顯示header的group是不是都在收摺或都在展開*/
        public boolean isAllVisibleGroupHasSameCollapseState(boolean isCollapse){
            // Compares the collapse state of every non-empty group that shows a header against the
            // first such group; true when they all agree, and also when there is no such group.
            int lastState=0 ;//none
            for(QBU_HeaderGroup group:mGroupMap.values()){
                if(group.size()<=0 ||!group.isDisplayHeader)
                    continue ;
                if(  lastState==0){//以第一個group的狀態為準
                    if(group.isGroupCollapse){
                        lastState=1;//collapse = true
                    }else{
                        lastState=-1;// full expanded = false
                    }
                }else{
                    int currentGroupState=group.isGroupCollapse?1:-1;
                    if(currentGroupState!=lastState){//有group狀態不同，直接跳開
                        return false ;
                    }
                }
            }
            return true ;
        }

        /**
         * Ignored in list mode, so the list path's count of 1 never replaces the grid column
         * count.
         */
        public void updateGridColumn(int column){
            if(mViewMode==VIEW_MODE_GRID){
                mGridColumns=column;
                mStructUpdateFlag=true;
            }
        }

        /**
         * Negative positions, such as RecyclerView.NO_POSITION (-1), give null; positions past the
         * end throw from ArrayList.get.
         */
        public  QBU_ItemInfoWrapper  getItemInfoByPosition(int position){
            if(position<0)
                return  null;
            else return mFlatList.get(position) ;
        }

        public int getVisibleItems(){
            return mFlatList.size();
        }

        public void clearGroup(int groupId){
            // The group stays registered, so it drops out of the rows only because it is now
            // empty.
            QBU_HeaderGroup group=mGroupMap.get(groupId);
            if(group!=null){
                mChildCount-=group.size();
                group.clear();
            }
            mStructUpdateFlag=true;
        }
        public void clear(){
            // The flat list is emptied at once, so getItemCount reports 0 even before the next
            // notify.
            mGroupMap.clear();
            mFlatList.clear();
            mChildCount=0;
            mGroupCount=0;
            mStructUpdateFlag=true;
        }

        public void clearAllChild(){
            QBU_HeaderGroup group=null ;
           for(Iterator<QBU_HeaderGroup> iterator=mGroupMap.values().iterator();iterator.hasNext();){
               group=iterator.next() ;
               group.isGroupCollapse=false ;
               group.clear();
           }
           mChildCount=0 ;
           mFlatList.clear();
           mStructUpdateFlag=true;

        }


        /**
         * Sets every child and every header's state regardless of canBeCheck.
         */
        public void selectAll(boolean selectAll){
            QBU_HeaderGroup group=null ;
            for(Iterator<QBU_HeaderGroup> iterator=mGroupMap.values().iterator();iterator.hasNext();){
                group=iterator.next() ;
                group.setAllChildSelect(selectAll);
            }
        }

        /**反轉start到end之間(包含end)每個item的選取狀態*/
        public void changeSelect(int start, int end){
            // Headers and non-checkable rows in the range are passed over by notifySelect; for
            // example start 3 and end 5 visits rows 3, 4 and 5.
            synchronized (mFlatList) {
                QBU_ItemInfoWrapper item=null ;
                for (int i = start; i <= end; i++) {
                    item = mFlatList.get(i);
                    notifySelect(item, i, !item.isChecked);//反轉的意思
                }
            }
        }

        /**
         * Sets one row to the given state instead of inverting it; the drag helper uses it for the
         * first row of a drag.
         */
        public void changeSelect(int position,boolean isCheck){
            synchronized (mFlatList) {
                QBU_ItemInfoWrapper item=null ;
                item = mFlatList.get(position);
                notifySelect(item, position, isCheck);
            }
        }

        /**有分子類別和父類別，會影響group*/
        private void notifySelect(QBU_ItemInfoWrapper item,int position,boolean isCheck){
            // Only checkable children change. The header's count follows only when the header is
            // checkable; both rows get payload 1 so only their check icons redraw, and the
            // listener gets the child's global order.
            if(item instanceof QBU_GroupChild && item.getConfig().canBeCheck) {
                item.isChecked = isCheck;
                QBU_GroupChild groupChild=(QBU_GroupChild) item ;
                QBU_HeaderGroup parent=mDataList.getHeaderGroup(groupChild.groupId);
                if(parent.getConfig().canBeCheck){
                    if(item.isChecked)
                        parent.increaseChildSelectCount();
                    else
                        parent.decreaseChildSelectCount() ;
                    mAdapter.notifyItemChanged(parent.flatStartPos,new QBU_ItemChangePayload(1));
                    Log.i(TAG,"changeSelect notify parent change:"+parent.flatStartPos);

                }
                Log.i(TAG,"changeSelect notify item change:"+position);
                mAdapter.notifyItemChanged(position,new QBU_ItemChangePayload(1));

                if(mItemSelectListener!=null)
                    mItemSelectListener.onItemSelect(item.order,item.isChecked,item.getAttached());
            }
        }
    }
    /**Group type 可以記錄子項目類別的id，這樣就可以依正確類別，找到viewType*/
    protected static class  QBU_HeaderGroup extends  QBU_ItemInfoWrapper{
        /**
         * A header row that also owns its children. groupId is -1 until addGroup assigns one;
         * flatStartPos and flatEndPos hold only as of the last rebuild, which also sets
         * paddingItemCount.
         */
        private int  groupId =-1 ;
        private int  childViewType ;
        public boolean isDisplayHeader=true ;
        public boolean isGroupCollapse=false ;
        public  int flatStartPos=0;//在flat list中的開始位置
        public  int flatEndPos=0;//在flat list中的結束位置
        public int paddingItemCount=0 ;
        public int bottomPadding=0;
        public int topPadding=0 ;//由item 的decorator加在group的第一行
        private ArrayList<QBU_ItemInfoWrapper > mChildList ;
        /**
         * Kept in step with checked children by the increase, decrease and setAllChildSelect
         * calls, so the header's state is known without scanning children.
         */
        private int childSelectCount=0 ;//用在notify group check status最快速的方法
        public QBU_HeaderGroup( int headerViewType,int childViewType,String name,Object attached,QBU_DisplayConfig config){
            super( headerViewType, name, attached, config);
            this.childViewType=childViewType ;
            mChildList =new ArrayList<>() ;
            this.mAttached=attached ;
        }

        public  QBU_HeaderGroup(int groupId,int headerViewType,int childViewType,String name,Object attached,QBU_DisplayConfig config){
            this( headerViewType,childViewType, name, attached, config);
            this.groupId =groupId ;
        }

        public  void addChildItem(QBU_ItemInfoWrapper item){
            mChildList.add(item);
        }
        public void addChildList(ArrayList<QBU_ItemInfoWrapper> childItems){
            mChildList.addAll(childItems);
        }
        public  ArrayList<QBU_ItemInfoWrapper> getChildList(){return mChildList;}
        public  int size(){return mChildList.size();}
        /**
         * Rows the group occupies below its header when expanded.
         */
        public  int sizeWithPadding(){
            return mChildList.size()+paddingItemCount;
        }
        public  void setGroupId(int id){groupId =id ;}
        public  int getGroupId(){return  groupId;}
        public void clear(){mChildList.clear();}
        /**
         * Padding rows carry this group's id and child view type but keep orderInGroup at 0, which
         * is why the decorators test isPaddingItem for bottom padding.
         */
        public  QBU_ItemInfoWrapper getDisplayPaddingItem(){//產生一樣的型態
            QBU_ItemInfoWrapper item=new QBU_GroupChild(childViewType,groupId,"",null
                    ,new QBU_DisplayConfig(
                    true
            ));
            return  item;
        }

        public int getChildViewType(){return childViewType;}

        /**
         * The count is capped at the child count here and floored at 0 below, and each change
         * recomputes the header's isChecked.
         */
        public void increaseChildSelectCount( ){
            if(childSelectCount<mChildList.size()) {
                childSelectCount++ ;
                canGroupBeChecked();
            }
        }
        public void decreaseChildSelectCount( ){
            if(childSelectCount>0){
                childSelectCount--;
                canGroupBeChecked();
            }
        }
        /**
         * Side effect: sets isChecked, true only when every child is counted and there is at least
         * one child.
         */
        public boolean canGroupBeChecked( ){
            isChecked =mChildList.size()==childSelectCount && childSelectCount!=0 ;
            return isChecked;
        }

        @Override
        public void setChecked(boolean selected) {
            super.setChecked(selected);
            if(!selected)
                childSelectCount=0;
        }

        /**
         * Children are set directly, so the count jumps to all or to none.
         */
        public void setAllChildSelect(boolean selected){
            for(QBU_ItemInfoWrapper child:mChildList){
                child.isChecked=selected;
            }
            if(selected)
                childSelectCount=mChildList.size();
            else
                childSelectCount=0 ;
            canGroupBeChecked();
        }

        /**依column數判斷child是否位於group的最後一行*/
        public boolean isLastRowOfGroup(int childOrderInGroup,int column){
            // Finds the first index of the last row. With 3 columns: 7 children gives row 2, rest
            // 1, start 6; 6 children gives start (2-1)*3 = 3; 2 children gives start 0. With 1
            // column, 5 children gives start 4, so only the last child.
            int groupSize=mChildList.size();
            int row=groupSize/column ;
            int rest=groupSize%column ;
            int startPosOfLastRow=row>0?(rest>0?row:row-1)*column:0 ;

            return  childOrderInGroup>=startPosOfLastRow ;
        }
        public boolean isFirstRowOfGroup(int childOrderInGroup,int column){
            return  childOrderInGroup<column ;
        }
    }
    /**
     * groupId links a child back to its group in the data list; orderInGroup is set by addChild
     * and stays 0 for padding rows.
     */
    protected static class  QBU_GroupChild extends QBU_ItemInfoWrapper {
        public int orderInGroup=0  ;
        public int groupId;

        public QBU_GroupChild(int viewType, int groupId,String item, Object obj, QBU_DisplayConfig config) {
            super(viewType,item, obj, config);
            this.groupId =groupId ;
        }
        public QBU_GroupChild(int viewType, int groupId,String item, Object obj) {
            this(viewType,groupId, item, obj,null);
        }
    }



    /**
     * Two tables: layout pairs indexed from 0, and mode mappings whose index plus 4096 is the view
     * type callers pass to addHeaderGroup. The offset keeps the two kinds of number apart, so
     * checkViewTypeExist rejects a bare layout index.
     */
    protected class ViewTypeManager{
        ArrayList<QBU_HolderLayoutPair> mLayoutPairList=new ArrayList<>() ;
        ArrayList<ViewModeLayoutMapping> mViewModeLayoutMappingList=new ArrayList<>();
        public final int INTRENAL_VIEW_TYPE_SHIFT=4096 ;//用4096來分割ViewType與LayoutPair的index


        protected ViewTypeManager() {

        }
        public int registerLayoutPair(QBU_HolderLayoutPair pair){
            if(mLayoutPairList.contains(pair)){//如果相同物件，返回他的index
                return mLayoutPairList.indexOf(pair);
            }
            mLayoutPairList.add(pair);
            return mLayoutPairList.size()-1 ;
        }
        /**
         * Indexes at or above the size give null; negative ones throw from ArrayList.get.
         */
        public QBU_HolderLayoutPair getHolderLayoutPair(int indexOfHolderLayoutPair){
            if(indexOfHolderLayoutPair< mLayoutPairList.size())
                return  mLayoutPairList.get(indexOfHolderLayoutPair);
            else
                return null ;
        }

        /**
         * Same lookup as getHolderLayoutPairId but returns the pair itself, or null below 4096.
         */
        public QBU_HolderLayoutPair getHolderLayoutPairByViewType(int viewType,int displayMode){
            if(viewType>=INTRENAL_VIEW_TYPE_SHIFT){
                int shiftViewType=viewType-INTRENAL_VIEW_TYPE_SHIFT ;
                ViewModeLayoutMapping mapping=mViewModeLayoutMappingList.get(shiftViewType);
                viewType=mapping.getViewType(displayMode)  ;

                return  mLayoutPairList.get(viewType);
            }else return null ;
        }
        /**
         * Returns -1 for values below 4096.
         */
        public int getHolderLayoutPairId(int viewType,int displayMode){
            if(viewType>=INTRENAL_VIEW_TYPE_SHIFT){
                int shiftViewType=viewType-INTRENAL_VIEW_TYPE_SHIFT ;
                ViewModeLayoutMapping mapping=mViewModeLayoutMappingList.get(shiftViewType);
                return  mapping.getViewType(displayMode)  ;
            }else return -1 ;
        }

        /**
         * Every layout index in the mapping must already be registered, otherwise -1.
         */
        public int registerViewTypeDisplayModeMapping(ViewModeLayoutMapping mapping){
            for(int indexOfLayoutPair:mapping.mappingArray){
                if(checkLayoutPairExist(indexOfLayoutPair)==false)
                    return -1 ;
            }
            if(mViewModeLayoutMappingList.contains(mapping)){//如果相同物件，返回他的index
                return INTRENAL_VIEW_TYPE_SHIFT +mViewModeLayoutMappingList.indexOf(mapping);
            }
            int viewType=INTRENAL_VIEW_TYPE_SHIFT+ mViewModeLayoutMappingList.size() ;
            mViewModeLayoutMappingList.add(mapping);
            return viewType ;
        }

        public boolean checkLayoutPairExist(int indexOfLayoutPair){
            return (indexOfLayoutPair>=0&&indexOfLayoutPair<mLayoutPairList.size());
        }
        /**
         * True only for 4096 plus an existing mapping index.
         */
        public boolean checkViewTypeExist(int viewType){
            if(viewType>=INTRENAL_VIEW_TYPE_SHIFT){
                int indexOfViewModeLayoutMapping=viewType-INTRENAL_VIEW_TYPE_SHIFT;
                if(indexOfViewModeLayoutMapping>=0&&indexOfViewModeLayoutMapping<mViewModeLayoutMappingList.size()){
                    return true ;
                }
            }
            return false;
        }
    }
    /**
     * Grid spacing plus each group's top and bottom padding; full-span rows, which are the
     * headers, get no offsets.
     */
    private class  QBU_HeaderGridItemDecorator extends RecyclerView.ItemDecoration{
        private int spacing;
        private  int spanCount ;
        private int userSpacing ;
        /**
         * Called as (columns, 8): the first argument becomes spanCount, and spacing is 8 when 8 is
         * a multiple of the columns, the column count itself when 8 is smaller, otherwise round(8
         * / columns) * columns. Examples: 2 or 4 columns give 8; 3 give round(2.67)*3 = 9; 5 give
         * round(1.6)*5 = 10; 10 give 10.
         */
        public QBU_HeaderGridItemDecorator(int spacing, int spanCount) {
            super();
            this.spanCount = spacing;
            this.userSpacing = spacing;
            if(spanCount%spacing==0){
                this.spacing=spanCount;
            }else{
                float spanSection=(float)spanCount/spacing;
                if(spanSection<1){
                    this.spacing = spacing;
                } else{
                    this.spacing = Math.round(spanSection)*spacing ;
                }
            }
        }
        //依span位置計算item的間距，並加上group的上下padding
        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            StaggeredGridLayoutManager.LayoutParams    lp=
                    (StaggeredGridLayoutManager.LayoutParams  )view.getLayoutParams();
            int position = parent.getChildAdapterPosition(view);
            // A detached view reports -1, which gives null and skips the padding lookup.
            QBU_ItemInfoWrapper item=mDataList.getItemInfoByPosition(position);
            int topPadding=0,bottomPadding=0;
            if(item instanceof QBU_GroupChild) {
                QBU_GroupChild child=(QBU_GroupChild)item ;
                QBU_HeaderGroup group=mDataList.getHeaderGroup(child.groupId);
                // Top padding takes precedence: a child in the group's first row never also gets
                // bottom padding.
                if(group.topPadding>0 && group.isFirstRowOfGroup(child.orderInGroup,spanCount)){
                    topPadding=group.topPadding;
                }else  if(group.bottomPadding>0
                        &&
                       (child.getConfig().isPaddingItem || group.isLastRowOfGroup(child.orderInGroup,spanCount)) ){
                    bottomPadding=group.bottomPadding;
                }
            }

            //以下為算算式做出padding，在中間
            int column=lp.getSpanIndex();
            // Spacing is split across columns so every inner gap is equal. With spacing 8 and 2
            // columns, column 0 gets left 0 and right 4, column 1 gets left 4 and right 0, an 8
            // pixel gap between them and none at the edges. Every cell also gets spacing below it.
            if(!lp.isFullSpan()) {
                outRect.left = spacing * column / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                outRect.bottom=spacing;
                if(topPadding>0)
                    outRect.top+=topPadding;
                if(bottomPadding>0)
                    outRect.bottom+=bottomPadding ;
            }
        }
    }
    /**
     * Draws a divider under list rows and reserves room for it, adding each group's top and bottom
     * padding with one-column row rules.
     */
    private class  QBU_HeaderListItemDecorator extends RecyclerView.ItemDecoration{
        private Drawable mDivider;
        public QBU_HeaderListItemDecorator(Context context ) {
            mDivider=getListDividerDrawable() ;
        }

        @Override
        public void onDraw(@NonNull Canvas c,
                              @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
            // Draws across the padded width below each child row except the last of its group and
            // padding rows; headers and unbound views are skipped.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                QBU_ItemInfoWrapper holder=mDataList.getItemInfoByPosition(position);
                if(!(holder instanceof QBU_GroupChild))
                    continue ;

                QBU_GroupChild childInfo=(QBU_GroupChild) holder;
                QBU_HeaderGroup groupInfo=mDataList.getHeaderGroup(childInfo.groupId);
                if(childInfo.getConfig().isPaddingItem ||groupInfo.isLastRowOfGroup(childInfo.orderInGroup,1)){
                    continue ;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Divider height is reserved under every row, headers included, before the position is
            // checked.
            outRect.set(0,0,0,mDivider.getIntrinsicHeight());
            int position=parent.getChildAdapterPosition(view) ;
            if(position>=0){
                QBU_ItemInfoWrapper item=mDataList.getItemInfoByPosition(position);
                int topPadding=0,bottomPadding=0;
                if(item instanceof QBU_GroupChild) {
                    QBU_GroupChild child = (QBU_GroupChild) item;
                    QBU_HeaderGroup group = mDataList.getHeaderGroup(child.groupId);
                    // Same precedence as the grid with one column: only the first child gets top
                    // padding and only the last child gets bottom padding.
                    if(group.topPadding>0 && group.isFirstRowOfGroup(child.orderInGroup,1)){
                        topPadding=group.topPadding;
                    }else  if(group.bottomPadding>0  &&
                            (child.getConfig().isPaddingItem || group.isLastRowOfGroup(child.orderInGroup,1))
                            ){
                        bottomPadding=group.bottomPadding;
                    }
                }
                if(topPadding>0)
                    outRect.top+=topPadding;
                if(bottomPadding>0)
                    outRect.bottom+=bottomPadding ;
            }
        }
    }
    //endregion

    public static class ViewModeLayoutMapping{
        /**
         * Indexed by display mode, slot 0 grid and slot 1 list; the array is the varargs array as
         * passed.
         */
        public  int  [] mappingArray ;
        public ViewModeLayoutMapping(int... indexArray) {
            mappingArray=indexArray ;
        }
        /**
         * A mode past the array's end falls back to slot 0, so a mapping built with one index
         * serves both modes.
         */
        public int getViewType(int displayMode){
            if(displayMode<mappingArray.length)
                return mappingArray[displayMode];
            else
                return mappingArray[0];
        }
    }

    //region listener
    public interface OnHeaderClickListener{
        /**
         * order is the group's insertion index, not an adapter position.
         */
        void onHeaderClick(int order,Object object);
    }
    protected OnHeaderClickListener mHeaderClickListener=null ;
    public void setOnHeaderClickListener(OnHeaderClickListener l){
        mHeaderClickListener =l ;
    }

    public interface OnHeaderLongClickListener{
        void onHeaderLongClick(int order,Object object);
    }
    protected OnHeaderLongClickListener mHeaderLongClickListener=null ;
    public void setOnHeaderLongClickListener(OnHeaderLongClickListener l){
        mHeaderLongClickListener =l ;
    }

    public interface OnHeaderSelectListener{
        /**
         * isSelect is the header's isChecked after the change.
         */
        public void onHeaderSelect(int order,boolean isSelect,Object object);
    }
    protected OnHeaderSelectListener mHeaderSelectListener=null ;

    public void setOnHeaderSelectListener(OnHeaderSelectListener l){
        mHeaderSelectListener =l ;
    }

    /**
     * Tracks the dragged range in mFromPos and mToPos, both -1 before the first change, and
     * toggles only the rows that enter or leave it.
     */
    private class SelectUpdateHelper extends QBU_RecycleView.DragSelectUpdateHelper{
        @Override
        public  void onSelectChange(int start,int end){
            // First change: only the start row is selected, then the whole reported range gets an
            // icon-only refresh.
            if(mFromPos==-1&& mToPos==-1){//first change ,record position
                mFromPos=start ;
                mToPos=end ;
                changeSelectOnData(mFromPos, true);
                mAdapter.notifyItemRangeChanged(mFromPos, mToPos-mFromPos+1,
                        new QBU_ItemChangePayload(1));
            }else{

                // Because changeSelect inverts, rows crossing a moving edge flip whether they
                // enter or leave. Example: range 5 to 5 with end moving to 8 inverts 6 to 8;
                // moving back to 7 inverts 8 again, clearing it.
                if(mFromPos!=start){
                    if(mFromPos>start){
                        changeSelectOnData(start, mFromPos -1);
                    }else{
                        changeSelectOnData(mFromPos, start -1);
                    }
                    mFromPos =start ;
                }
                if(mToPos!=end){
                    if(mToPos>end){
                        changeSelectOnData(end +1, mToPos);
                    }else{
                        changeSelectOnData(mToPos +1, end);
                    }
                    mToPos =end;
                }
            }
        }
        private void changeSelectOnData(int start, int end){
            if(mDataList!=null){
                mDataList.changeSelect(start, end);
            }
        }
        private void changeSelectOnData(int position, boolean isCheck){
            if(mDataList!=null){
                mDataList.changeSelect(position,isCheck);
            }
        }
        private void notifyItemRangeChange(int start,int end){
            Log.i("SelectUpdateHelper","notifyItemRangeChange:"+start +" "+end);
            mAdapter.notifyItemRangeChanged(start ,end-start+1,
                    new QBU_ItemChangePayload(1));
        }
    }

    //endregion

}
