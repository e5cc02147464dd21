/*
 * Backs a list of QCL_FileItem rows for a file browser, with optional checkbox selection. The
 * adapter keeps its own copy of the items plus a position-to-flag map, mIsSelected, which setData
 * and addData keep at one entry per position; getView, isSelected and the checkbox binding read
 * it. getView recycles rows through MultiSelectViewHolder, picks icons by item type and path
 * depth, and loads media thumbnails with Glide. Taps on a row's button area go to FolderImageEvent
 * or ImageEvent, which resolve the item by the tagged position and report it through
 * OnFileInfoClickListener. getView reads mCurrentPath and mPickMode on every bind, so
 * setCurrentPath and setMode take effect on the next redraw.
 */
package com.zendavel.qvideo.filelistmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qvideo.R;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectAdapter extends BaseAdapter{

    private Context mContext = null;
    private Drawable mDrawableListShareFolderItem = null;
    private Drawable mDrawableListFolderItem = null;
    private Drawable mDrawableImageFolderItem = null;
    private LayoutInflater mInflater = null;
    /**
     * Keyed by row position; every position in mList needs an entry, because the checkbox binding
     * and isSelected unbox the value directly and a missing key throws NullPointerException.
     */
    private Map<Integer,Boolean> mIsSelected = new HashMap<Integer,Boolean>();
    private List<QCL_FileItem> mList = null;
    private volatile HashMap<String,Integer> mTaskMap=new HashMap<String, Integer>();
    private int mPickMode = 0;
    private AbsListView.OnScrollListener mListViewOnScrollListener = new ListViewOnScrollListener();
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Written by onScroll and read back through getFirstVisibleItemPosition.
     */
    private int mFirstViewPosition = 0;
    /**
     * Empty or "/" means the root, where folders get share-folder styling and the button area is
     * hidden.
     */
    private String mCurrentPath = "";
    private QCL_Session mSession = null;
    private View.OnClickListener mQsyncFolderOnClickListener =null;
    private View.OnClickListener mOnClickListener=null;
    private boolean mLongClickable=false;
    /**
     * When true, file rows show linearLayoutSlaveInfo; folder rows always hide it.
     */
    private boolean mListViewType=true;
    private OnFileInfoClickListener mOnFileInfoClickListener = null;
    private QCL_Server mSelServer = null;

    public void setListViewType(boolean listViewType){
        mListViewType = listViewType;
    }

    public MultiSelectAdapter (Context context, QCL_Server server, QCL_Session QSession, List<QCL_FileItem> data, int mode, String[] itemTextGroup, int[] itemSizeGroup,
                               int pickMode)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Copies the caller's list, so later changes to it do not alter the rows until setData or
        // addData runs; mIsSelected starts with one false entry per item.
        mList = new ArrayList<QCL_FileItem>(data);
        mPickMode = pickMode;
        mSelServer = server;
        mSession = QSession;
        mIsSelected.clear();
        for (int i=0; i < data.size(); i++) {
            mIsSelected.put(i, false);
        }

        // Both folder drawables come from the same resource but are separate Drawable instances;
        // with a null context none are loaded.
        if(mContext != null)
        {
            mDrawableListShareFolderItem = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
            mDrawableListFolderItem = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
            mDrawableImageFolderItem = mContext.getResources().getDrawable(R.drawable.ic_action_triangle);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        try{
            MultiSelectViewHolder holder = null;

            // New rows get a holder cached as the tag of both the row and buttonLayout; recycled
            // rows reuse it, so each field set below has to be reset on every bind.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.element_file_list_listview_item, null);
                holder = new MultiSelectViewHolder();
                holder.cBox = (CheckBox) convertView.findViewById(R.id.multiSelect_cb);
                holder.mItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
                holder.mItemText = (TextView) convertView.findViewById(R.id.ItemText);
                holder.mItemSize = (TextView) convertView.findViewById(R.id.ItemSize);
                holder.mItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.mListImage = (ImageView) convertView.findViewById(R.id.listImage);
                holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.ButtonLayout);
                holder.linearLayoutMainInfo = (LinearLayout) convertView.findViewById(R.id.linearLayout_MainInfo);
                holder.linearLayoutSlaveInfo = (LinearLayout) convertView.findViewById(R.id.linearLayout_SlaveInfo);
                convertView.setTag(holder);
                holder.buttonLayout.setTag(holder);
            }
            else{
                holder = (MultiSelectViewHolder) convertView.getTag();
            }

            // Long-click state follows mLongClickable only when a click listener is set.
            if(mOnClickListener !=null) {
                convertView.setOnClickListener(mOnClickListener);
                convertView.setLongClickable(mLongClickable);
            }

            holder.mItemTitle.setSelected(true);
            DebugLog.log("position: "+position);
            if (mList != null) {
                if(position < mList.size())
                {
                    // FolderImageEvent and ImageEvent read this Integer tag back to find the row's
                    // position.
                    holder.mItemImage.setTag(position);
                    final QCL_FileItem FileItem = mList.get(position);
                    if(FileItem != null) {
                        holder.position = position;
                        // Clearing the old listener and cancelling any pending Glide load keeps a
                        // recycled row from showing or acting on its previous item.
                        holder.buttonLayout.setOnClickListener(null);
                        Glide.with(mContext).clear(holder.mListImage);
                        if (FileItem.getType().equals("Folder")){
                            // At the root, a folder named qsync in any letter case on a QGenie
                            // server gets the Qsync icon, and taps on the button area go to
                            // mOnClickListener; deeper folders report file info through
                            // FolderImageEvent.
                            if (mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                if(mSelServer.isQGenie()&&FileItem.getName()!=null&&FileItem.getName().toLowerCase().equals("qsync")) {
                                    holder.mListImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_qsync_menu));
                                } else {
                                    holder.mListImage.setImageDrawable(mDrawableListShareFolderItem);
                                }
                                holder.mItemImage.setImageDrawable(mDrawableImageFolderItem);
                                holder.buttonLayout.setOnTouchListener(null);
                                if(mOnClickListener != null)
                                    holder.buttonLayout.setOnClickListener(mOnClickListener);
                            } else {
                                holder.mListImage.setImageDrawable(mDrawableListFolderItem);
                                holder.mItemImage.setImageResource(R.drawable.ic_action_triangle);
                                holder.buttonLayout.setOnClickListener(FolderImageEvent);
                            }
                            // The title becomes "Qsync" only on QGenie servers; other names are
                            // shown unchanged.
                            if(null!=mSelServer&&mSelServer.isQGenie()&& FileItem.getName()!=null&&FileItem.getName().toLowerCase().equals("qsync")){
                                holder.mItemTitle.setText("Qsync");
                            } else {
                                holder.mItemTitle.setText(FileItem.getName());
                            }
                            holder.mItemText.setText("");
                            holder.mItemSize.setText("");
                            holder.linearLayoutMainInfo.setVerticalGravity(15);
                            holder.linearLayoutSlaveInfo.setVisibility(View.GONE);
                        } else if(FileItem.getType().equals("QSyncFolder")){
                            holder.mItemTitle.setText("Qsync");
                            holder.mListImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_qsync_menu));
                            holder.mItemImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_triangle));
                        } else {
                            holder.mItemTitle.setText(FileItem.getName());
                            holder.mItemImage.setImageResource(R.drawable.ic_action_triangle);
                            // Size text comes from parsing getSize as a long: "1048576" is
                            // formatted by QCL_FileSizeConvert, while a null or non-numeric value
                            // falls into the catch and shows 0 with the KB suffix.
                            holder.mItemText.setText(FileItem.getTime() + "\n");
                            try {
                                String formatedSize = QCL_FileSizeConvert.convertToStringRepresentation(mContext, Long.parseLong(FileItem.getSize()));
                                holder.mItemSize.setText(formatedSize);
                            }
                            catch (Exception e){
                                DebugLog.log(e);
                                holder.mItemSize.setText("0"+mContext.getResources().getString(R.string.qcl_str_size_kb));
                            }
                            holder.buttonLayout.setOnClickListener(ImageEvent);
                            if(mListViewType)
                                holder.linearLayoutSlaveInfo.setVisibility(View.VISIBLE);
                            // Only image, audio and video items get a loaded thumbnail; other
                            // types get a static icon chosen from the item.
                            if ((!FileItem.getType().equals("image") && !FileItem.getType().equals("audio") && !FileItem.getType().equals("video"))) {
                                holder.mListImage.setImageDrawable(MultiIconUtil.getIconFilterDrawable(FileItem, mContext));
                            } else {
                                String url = generateUrl(mSession, FileItem);
                                Glide.with(mContext).load(mSession==null? Uri.parse(url) :url).placeholder(MultiIconUtil.getIconFilterDrawableResId(FileItem)).error(MultiIconUtil.getIconFilterDrawableResId(FileItem)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false).into(holder.mListImage);
                            }
                        }
                    }
                }
            }
            // Pick mode 1 shows the checkbox, checked from mIsSelected, and hides the button area;
            // other modes show the button area only below the root, so "/" hides it and "/Movies"
            // shows it.
            if(mPickMode ==1){
                holder.cBox.setVisibility(View.VISIBLE);
                holder.buttonLayout.setVisibility(View.GONE);
                holder.cBox.setChecked(mIsSelected.get(position));
            }
            else {
                holder.cBox.setVisibility(View.GONE);
                holder.buttonLayout.setVisibility((mCurrentPath == null || mCurrentPath.length() <= 1) ? View.GONE : View.VISIBLE);
            }
        }catch(Exception ex){
            DebugLog.log(ex);
        }
        return convertView;
    }

    /**
     * Growing keeps existing flags and adds false for new positions: old size 3 and new size 5 add
     * keys 3 and 4. Same size or shrinking clears and resets every flag, so old size 5 and new
     * size 3 leave keys 0 to 2 false.
     */
    public void setData(List<QCL_FileItem> data){
        if(data!=null) {
            if (mList != null) {
                if (mList.size() < data.size()) {
                    for (int i = mList.size(); i < data.size(); i++) {
                        mIsSelected.put(i, false);
                    }
                } else {
                    mIsSelected.clear();
                    for (int i = 0; i < data.size(); i++) {
                        mIsSelected.put(i, false);
                    }
                }
                mList.clear();
            } else {
                mList = new ArrayList<QCL_FileItem>();
                mIsSelected.clear();
                for (int i = 0; i < data.size(); i++) {
                    mIsSelected.put(i, false);
                }
            }
            mList.addAll(data);
            DebugLog.log("data.size(): "+ data.size());
            DebugLog.log("mList.size(): "+ mList.size());
        }
    }

    public void addData(List<QCL_FileItem> data){
        if(data!=null) {
            if (mList != null) {
                // Keys are offset by the current size before addAll runs; with 4 items and 2 new
                // ones, keys 4 and 5 are added as false and existing flags stay.
                for (int i = 0; i < data.size(); i++) {
                    mIsSelected.put(i + mList.size(), false);
                }
            } else {
                mList = new ArrayList<QCL_FileItem>();
                mIsSelected.clear();
                for (int i = 0; i < data.size(); i++) {
                    mIsSelected.put(i, false);
                }
            }
            mList.addAll(data);
        }
    }

    public void setCurrentPath(String currentPath) {
        mCurrentPath  = currentPath;
    }

    public void setQsyncFolderOnclickListener(View.OnClickListener listener){
        mQsyncFolderOnClickListener =listener;
    }

    public void setMode(int mode){
        mPickMode =mode;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Inflates a fresh row through getView with no recycled view and no parent, then returns the
     * bitmap of the thumbnail drawable set during that bind; the cast requires it to be a
     * BitmapDrawable.
     */
    public Bitmap getBitmapAt(int positon){
        MultiSelectViewHolder holder = (MultiSelectViewHolder) getView(positon, null, null).getTag();
        return ((BitmapDrawable)holder.mListImage.getDrawable()).getBitmap();
    }
    public AbsListView.OnScrollListener getOnScrollListener() {
        return mListViewOnScrollListener;
    }

    public int  getFirstVisibleItemPosition(){
        return mFirstViewPosition;
    }

    public void updateSessionInfo(QCL_Session session){
        mSession =session;
    }

    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener=listener;
    }

    public  void setItemLongClickable(boolean longClickable){
        mLongClickable=longClickable;
    }

    public static String generateUrl(QCL_Session session, QCL_FileItem item) {
        String url ="";
        if(session!=null){
            url ="";
        }
        else {
            try {
                    url ="file://" + item.getPath() + "/" + item.getName();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return url;
    }

    /**
     * Tracks scroll position for the adapter; onScroll mirrors the first visible row into
     * mFirstViewPosition.
     */
    class ListViewOnScrollListener  implements AbsListView.OnScrollListener{
        private int prevoiusViewFirstPosition = 0;
        private int lastViewFirstPosition = 0;
        private int visibleItemCount = 15;
        private int firstVisibleItem = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            mFirstViewPosition = firstVisibleItem;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reaching idle requests a garbage collection; starting a touch scroll records the
            // first visible position.
            mScrollState = scrollState;
            switch(scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    System.gc();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    prevoiusViewFirstPosition = view.getFirstVisiblePosition();
                    break;
            }
        }
        public int getfirstVisibleItemPosition(){
            return firstVisibleItem;
        }

    }

    public interface OnFileInfoClickListener {
        public void onFileInfoClick (boolean fromFolderImage, int position, QCL_FileItem FileItem, Drawable drawable, QCL_Server server, QCL_Session session);
    }

    public void setOnFileInfoClickListener (OnFileInfoClickListener listener) {
        mOnFileInfoClickListener = listener;
    }

    /**
     * Reads the row position from the Integer tag on the clicked layout's first child, then
     * reports the item at that position in FileListManagerUtil's list, with no drawable.
     */
    public View.OnClickListener FolderImageEvent = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            LinearLayout parent = (LinearLayout) v;
            View ItemImage = parent.getChildAt(0);
            final int position = (Integer) ItemImage.getTag();

            if (mOnFileInfoClickListener != null) {
                QCL_FileItem item = FileListManagerUtil.getFileList().get(position);
                mOnFileInfoClickListener.onFileInfoClick(true, position, item, null,mSelServer, mSession);
            }
        }
    };
    /**
     * Works like FolderImageEvent, but also finds the row's thumbnail and reports only when the
     * listener is set and the thumbnail has a drawable, passing that drawable on.
     */
    public View.OnClickListener ImageEvent= new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LinearLayout parent = (LinearLayout) v;
            View ItemImage = parent.getChildAt(0);
            final int position = (Integer) ItemImage.getTag();

            // walk up the view tree until the row's thumbnail is found
            ViewGroup p = (ViewGroup) v.getParent();
            ImageView listImage = null;
            // The search stops at the first ancestor containing listImage, or once the root is
            // passed and listImage stays null.
            while (p != null) {
                listImage = (ImageView) p.findViewById(R.id.listImage);
                if (listImage != null) {
                    break;
                }
                p = (ViewGroup) p.getParent();
            }

            if (( listImage != null ) && ((listImage.getDrawable() ) != null) && (mOnFileInfoClickListener != null )) {
                QCL_FileItem item = FileListManagerUtil.getFileList().get(position);
                mOnFileInfoClickListener.onFileInfoClick(false,position, item, listImage.getDrawable(),mSelServer, mSession);
            }

        }

    };

    /**
     * Returns the live map, so a caller's changes affect what getView binds.
     */
    public Map<Integer,Boolean> getSelected() {
        return mIsSelected;
    }
    public void setSelected(int pos, boolean check) {
        mIsSelected.put(pos, check);
    }
    /**
     * A position with no entry throws NullPointerException when its Boolean is unboxed.
     */
    public boolean isSelected(int pos){
        return mIsSelected.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
