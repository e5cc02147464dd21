/*
 * Binds video entries to grid cells, showing a title, formatted duration, quality icon and
 * thumbnail, and tracks multi-selection in a SparseBooleanArray keyed by position. Selection
 * methods post Messages to the handler set through setActionModeHandler: what 0 for single changes
 * with arg1 1 or 2, and what 4 for select-all with a count. mMode, set by setActionMode, controls
 * the highlight, checkbox and info-icon visibility, and in mode 2 can leave the last entry out in
 * portrait. The collection and list adapters extend this class and reuse its holder, listener,
 * session and selection state.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoGridAdapter extends VideoBaseAdapter {
    /**
     * Thumbnail size in pixels applied to each cell's image view in getView; both stay 0 until
     * setGridWidth and setGridHeight are called.
     */
    protected int mGridWidth = 0;
    protected int mGridHeight = 0;

    /**
     * Session passed to VideoImageLoader for every thumbnail this adapter and its subclasses load.
     */
    protected QCL_Session mAdapterSession = null;

    protected OnVideoMenuItemClickListener mOnVideoItemClickListener = null;

    /**
     * Leaves every field at its default; subclass constructors that do not pass a video list, such
     * as the collection adapter's, run this one.
     */
    public VideoGridAdapter() {
    }

    /**
     * A null or empty l leaves mAllVideoList empty; otherwise the entries are copied into a new
     * list, so later changes to l are not seen.
     */
    public VideoGridAdapter(Context context, int layoutResourceId, ArrayList<VideoEntry> l,
                            QCL_Session session) {
        mContext = context;
        layoutResource = layoutResourceId;
        mAllVideoList = new ArrayList<VideoEntry>();
        if (l != null && l.size() > 0) {
            mAllVideoList.addAll(l);
        }
        mAdapterSession = session;
        DebugLog.log("[QNAP]---All listVideo subList size:" + (l != null ? l.size() : 0));
    }

    public void setGridWidth(int w) {
        mGridWidth = w;
        DebugLog.log("[QNAP]---getView mGridWidth:" + mGridWidth);
    }

    public void setGridHeight(int h) {
        mGridHeight = h;
        DebugLog.log("[QNAP]---getView mGridHeight:" + mGridHeight);
    }

    /**
     * Must be called before selectAllView or selectAllVideoView, which call the handler directly;
     * selectView instead returns early when it is null.
     */
    public void setActionModeHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * A position never stored reads as false, so the first toggle selects it and the next one
     * deselects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Clears every selection and redraws, but posts no message, so the host's count is not updated
     * by this call.
     */
    public void removeSelection() {
        mSelectedItemsIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live array itself, so changes made through it alter this adapter's selection.
     */
    public SparseBooleanArray getSelectedArray() {
        return mSelectedItemsIds;
    }

    /**
     * With no handler nothing changes, not even the selection array. Deselecting deletes the key
     * rather than storing false, so size() counts only selected positions; the message carries
     * what 0 with arg1 1 for add or 2 for remove, and then the rows redraw.
     */
    public void selectView(int position, boolean value) {
        if (mHandler == null) return;
        Message msg = mHandler.obtainMessage();
        if (value) {
            msg.what = 0;
            msg.arg1 = 1;
            mSelectedItemsIds.put(position, value);
        } else {
            msg.what = 0;
            msg.arg1 = 2;
            mSelectedItemsIds.delete(position);
        }
        mHandler.sendMessage(msg);
        notifyDataSetChanged();
    }

    /**
     * Marks or clears positions below getCount(); when selecting, arg1 is getCount(), so in mode 2
     * portrait a hidden last entry is neither selected nor counted. No redraw is requested here.
     */
    public void selectAllView(boolean value) {
        Message msg = mHandler.obtainMessage();
        for (int i = 0; i < this.getCount(); i++) {
            if (value) {
                mSelectedItemsIds.put(i, value);
            } else {
                mSelectedItemsIds.delete(i);
            }
        }

        if (value) {
            msg.what = 4;
            msg.arg1 = this.getCount();
        } else {
            msg.what = 4;
            msg.arg1 = 0;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Selects only entries whose media type is 2, walking the full list rather than getCount(),
     * and reports the array size, which also counts keys stored earlier. Example: types 2, 1, 2
     * give keys 0 and 2 and arg1 2. Clearing removes every position of the full list and reports
     * 0.
     */
    public void selectAllVideoView(boolean value) {
        Message msg = mHandler.obtainMessage();
        for (int i = 0; i < mAllVideoList.size(); i++) {
            if (value) {
                if (mAllVideoList.get(i).getMediaType() == 2) {
                    mSelectedItemsIds.put(i, value);
                }
            } else {
                mSelectedItemsIds.delete(i);
            }
        }

        if (value) {
            msg.what = 4;
            msg.arg1 = mSelectedItemsIds.size();
        } else {
            msg.what = 4;
            msg.arg1 = 0;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Appends without notifying; selection keys are positional and are not adjusted when the list
     * changes.
     */
    public void loadMoreList(ArrayList<VideoEntry> l) {
        mAllVideoList.addAll(l);
    }

    /**
     * Replaces the contents in place, so a list obtained from getVideoList reflects the new
     * entries; l must not be null.
     */
    public void updateList(ArrayList<VideoEntry> l) {
        mAllVideoList.clear();
        mAllVideoList.addAll(l);
    }

    /**
     * Returns the adapter's own list, so changes made through it change what getView binds.
     */
    public ArrayList<VideoEntry> getVideoList() {
        return mAllVideoList;
    }

    public void setActionMode(int mode) {
        mMode = mode;
    }

    @Override
    public int getCount() {
        int count = 0;
        // In mode 2, with at least GRID_ROW_NUMBER_LANDSCAPE entries, portrait orientation reports
        // one entry fewer, so the last one is never bound. Example: with the constant at N and N
        // entries, portrait gives N-1 and landscape gives N; other modes always give the full
        // size.
        if (mMode == 2) {
            if (mAllVideoList.size() >= Constants.GRID_ROW_NUMBER_LANDSCAPE) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    count = mAllVideoList.size() - 1;
                } else {
                    count = mAllVideoList.size();
                }
            } else {
                count = mAllVideoList.size();
            }
        } else {
            count = mAllVideoList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mAllVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = null;
        if (mAllVideoList != null) {
            // A position at or past the list size skips all binding, and getView returns null.
            if ((mAllVideoList == null) || (mAllVideoList.size() > pos)) {
                final VideoEntry bean = mAllVideoList.get(pos);
                VideoViewHolder holder;

                // The first use inflates layoutResource and caches its child views in a holder
                // stored as the tag; recycled views reuse it, so every id looked up here must
                // exist in that layout.
                if (convertView == null) {
                    view = View.inflate(mContext, layoutResource, null);
                    holder = new VideoViewHolder();
                    holder.imgActionMode = (ImageView) view.findViewById(R.id.actionSelectImg);
                    holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
                    holder.imgCheck = (ImageView) view.findViewById(R.id.item_checkbox);
                    holder.imgMark = (ImageView) view.findViewById(R.id.imgMark);
                    holder.imgHdIcon = (ImageView) view.findViewById(R.id.imgHdIcon);
                    holder.txtLayout = (LinearLayout) view.findViewById(R.id.imgVideoTextlayout);
                    holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                    holder.txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                    holder.imgInfo = (ImageView) view.findViewById(R.id.imgVideoInfo);
                    holder.imgInfoLayout = (RelativeLayout) view.findViewById(R.id.imgInfoLayout);
                    view.setTag(holder);
                } else {
                    holder = (VideoViewHolder) convertView.getTag();
                    view = convertView;
                }

                // Mode 1 highlights positions held in the selection array; every other case sets
                // 0, so a recycled view never keeps an old highlight.
                if (view != null) {
                    if (mMode == 1) {
                        view.setBackgroundColor((mSelectedItemsIds.get(pos))?0x9934B5E4:0);
                    } else {
                        view.setBackgroundColor(0);
                    }
                }

                if (bean != null) {
                    holder.imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(mGridWidth, mGridHeight));
                    holder.txtTitle.setSelected(true);
                    holder.txtTitle.setText(bean.getPictureTitle());
                    // Duration is text: an empty value is formatted as 0, and any other value must
                    // parse as an int, or parseInt throws NumberFormatException; a null duration
                    // fails at equals.
                    String duration = (!bean.getDuration().equals(""))?Utils.convertDuration(Integer.parseInt(bean.getDuration())):Utils.convertDuration(0);
                    holder.txtDuration.setText(duration);
                    /* support resolution */
                    holder.imgHdIcon.setVisibility(View.VISIBLE);
                    // The quality icon is always shown; this adapter passes false to
                    // Utils.getQualityImage, while VideoListAdapter passes true.
                    holder.imgHdIcon.setImageResource(Utils.getQualityImage(bean, false));

                    // Passes the entry, its media id and the mark view, with the filename and
                    // modified time as text and the preview drawable as the default image.
                    VideoImageLoader.imageLoaderSet(bean, mAdapterSession, bean.getMediaId(), holder.imgVideo, holder.imgMark, null, R.drawable.icon_video_preview, bean.getFilename(), String.valueOf(bean.getDateModified()), false);

                    // Mode 1 shows the checkbox from the entry's isSelect flag and hides the info
                    // icon. Mode 2 removes the info icon from layout and leaves the checkbox
                    // untouched. Any other mode hides the checkbox and resets the entry's flag to
                    // false.
                    if (mMode == 1) {
                        holder.imgInfo.setVisibility(View.INVISIBLE);
                        if (bean.isSelect()) {
                            holder.imgCheck.setImageResource(R.drawable.checkbox_delete_o);
                        } else {
                            holder.imgCheck.setImageResource(R.drawable.checkbox_delete);
                        }
                        holder.imgCheck.setVisibility(View.VISIBLE);
                    } else if (mMode == 2) {
                        holder.imgInfo.setVisibility(View.GONE);
                    } else {
                        holder.imgInfo.setVisibility(View.VISIBLE);
                        holder.imgCheck.setVisibility(View.INVISIBLE);
                        bean.setSelect(false);
                    }
                }

                // An empty listener still makes the text area clickable, so taps on it are
                // consumed there.
                holder.txtLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });

                // Forwards the entry and position captured at bind time; the listener is read at
                // click time, so one set after binding is still used.
                holder.imgInfoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mOnVideoItemClickListener != null) {
                            mOnVideoItemClickListener.onItemClick(arg0, bean, pos);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * bean is a VideoEntry from this adapter and the list adapter, but a VideoCollectionEntry from
     * the collection adapter, so receivers must cast according to the source.
     */
    public interface OnVideoMenuItemClickListener {
        public void onItemClick(View view, Object bean, int position);
    }

    /**
     * Register a callback to be invoked when an item's info button is clicked
     *
     * @param listener Listener in charge of handling these click events.
     */
    public void setOnVideoItemClickListener(
            OnVideoMenuItemClickListener listener) {
        mOnVideoItemClickListener = listener;
    }

    public final OnVideoMenuItemClickListener getOnVideoItemClickListener() {
        return mOnVideoItemClickListener;
    }

    /**
     * Holder shared by all three adapters; each getView fills only the fields its own layout
     * provides, and the rest stay null.
     */
    public static class VideoViewHolder {
        public RelativeLayout imgVideolayout = null;
        public LinearLayout summaryLayout = null;
        public ImageView imgActionMode = null;
        public ImageView imgVideo = null;
        public ImageView imgMark = null;
        public ImageView imgHdIcon = null;
        public ImageView imgCheck = null;
        public LinearLayout txtLayout = null;
        public TextView txtTitle = null;
        public TextView txtCount = null;
        public TextView txtDate = null;
        public TextView txtFileSize = null;
        public TextView txtDuration = null;
        public TextView txtColor = null;
        public RatingBar ratingBar = null;
        public ImageView imgInfo = null;
        public LinearLayout timeLayout = null;
        public LinearLayout colorRatingLayout = null;
        public TextView txtDummy = null;
        public RelativeLayout imgInfoLayout = null;
        public ImageView imgDragIcon = null;
        public ProgressBar progressBar = null;
        public RelativeLayout itemCheckLayout = null;
        public ImageView imgPlay = null;
    }

    public static class FolderViewHolder {
        public ImageView imgVideo = null;
        public TextView txtTitle = null;
        public TextView txtDate = null;
    }
}
