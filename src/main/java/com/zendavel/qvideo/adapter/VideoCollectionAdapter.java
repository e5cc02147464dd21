/*
 * Shows collection entries in a grid, each cell giving the collection title, a singular or plural
 * video count and a cover thumbnail, with checkbox overlays while mode 1 is active. It inherits
 * the session, grid size, selection array, handler and info-click listener from VideoGridAdapter
 * but keeps its own entry list, so getCount, getItem and getView all read mVideoColletionList
 * rather than the inherited video list. Entries arrive through the constructor and
 * loadMoreCollectionList. Select-all results reach the host as a message on the handler set
 * through setActionModeHandler, which must be set before selectAllView runs.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoCollectionAdapter extends VideoGridAdapter {
    /**
     * Backing list owned by this adapter; the constructor and loadMoreCollectionList copy entries
     * into it, so later changes to a caller's list are not seen here.
     */
    protected ArrayList<VideoCollectionEntry> mVideoColletionList = null;

    /**
     * Runs the parent's no-argument constructor, so layoutResource and the inherited video list
     * stay unset and getView inflates collection_sub directly. l must not be null, since both
     * addAll and the size log dereference it.
     */
    public VideoCollectionAdapter(Context context, ArrayList<VideoCollectionEntry> l,
                                  QCL_Session session) {
        mContext = context;

        mAdapterSession = session;
        mVideoColletionList = new ArrayList<VideoCollectionEntry>();
        mVideoColletionList.addAll(l);
        DebugLog.log("[QNAP]---All listVideo subList size:" + l.size());
    }

    /**
     * Appends without clearing or calling notifyDataSetChanged, so new cells appear only after the
     * caller notifies a data change.
     */
    public void loadMoreCollectionList(ArrayList<VideoCollectionEntry> l) {
        mVideoColletionList.addAll(l);
    }

    /**
     * When selecting, only positions whose entry already reports isSelect() are put into the
     * selection array, and arg1 is the array size, which also counts keys stored earlier; when
     * clearing, every position below getCount() is removed and arg1 is 0. Example: five entries
     * with entries 1 and 3 flagged give keys 1 and 3 and arg1 2. The handler must be non-null, and
     * no redraw is requested here.
     */
    @Override
    public void selectAllView(boolean value) {
        Message msg = mHandler.obtainMessage();
        for (int i = 0; i < this.getCount(); i++) {
            if (value) {
                if (mVideoColletionList.get(i).isSelect()) {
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

    @Override
    public int getCount() {
        return mVideoColletionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoColletionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = null;
        if (mVideoColletionList != null) {
            // A position at or past the list size skips all binding, and getView returns null.
            if ((mVideoColletionList == null) || (mVideoColletionList.size() > pos)) {
                final VideoCollectionEntry bean = mVideoColletionList.get(pos);
                VideoViewHolder holder;

                // The first use inflates the layout and caches its child views in a holder stored
                // as the view tag; a recycled view reuses that holder, so convertView must come
                // from this adapter.
                if (convertView == null) {
                    view = View.inflate(mContext, R.layout.collection_sub, null);
                    holder = new VideoViewHolder();
                    holder.imgActionMode = (ImageView) view.findViewById(R.id.actionSelectImg);
                    holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
                    holder.imgCheck = (ImageView) view.findViewById(R.id.item_checkbox);
                    holder.txtLayout = (LinearLayout) view.findViewById(R.id.imgVideoTextlayout);
                    holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                    holder.txtCount = (TextView) view.findViewById(R.id.txtCount);
                    holder.imgInfo = (ImageView) view.findViewById(R.id.imgVideoInfo);
                    holder.imgInfoLayout = (RelativeLayout) view.findViewById(R.id.imgInfoLayout);
                    view.setTag(holder);
                } else {
                    holder = (VideoViewHolder) convertView.getTag();
                    view = convertView;
                }

                // In mode 1 the background marks positions held in the selection array, where a
                // missing key reads as false and gives color 0, a transparent background. Both
                // branches set a color, so a recycled view never keeps an old highlight.
                if (view != null) {
                    if (mMode == 1) {
                        view.setBackgroundColor((mSelectedItemsIds.get(pos))?0x9934B5E4:0);
                    } else {
                        view.setBackgroundColor(0);
                    }
                }

                if (bean != null) {
                    // The thumbnail takes the size from setGridWidth and setGridHeight, which is 0
                    // by 0 until those are called.
                    holder.imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(mGridWidth, mGridHeight));

                    holder.txtTitle.setSelected(true);
                    holder.txtTitle.setText(bean.getCollectionTitle());
                    int videoCount = bean.getVideoCount();
                    // Only counts other than 0 and 1 use the plural string: 0 gives "0 " plus
                    // str_video, 1 gives "1 " plus str_video, and 3 gives "3 " plus str_videos.
                    String vStr = (videoCount != 0 && videoCount != 1)?mContext.getString(R.string.str_videos):mContext.getString(R.string.str_video);
                    String str_videocount = videoCount + " " + vStr;
                    holder.txtCount.setText(str_videocount);
                    // No entry and no mark view are passed; the cover value takes the place that
                    // VideoGridAdapter fills with a media id, followed by the title and the
                    // modified time as text.
                    VideoImageLoader.imageLoaderSet(null, mAdapterSession, bean.getCollectionCover(), holder.imgVideo, null, null, R.drawable.icon_video_preview, bean.getCollectionTitle(), String.valueOf(bean.getDateModified()), false);
                    // In mode 1 the checkbox image follows the entry's own isSelect flag, not the
                    // selection array, and is raised above the cover. In any other mode each bound
                    // entry's flag is reset to false, so marks clear as cells are drawn.
                    if (mMode == 1) {
                        holder.imgInfo.setVisibility(View.INVISIBLE);
                        if (bean.isSelect()) {
                            holder.imgCheck.setImageResource(R.drawable.checkbox_delete_o);
                        } else {
                            holder.imgCheck.setImageResource(R.drawable.checkbox_delete);
                        }
                        holder.imgCheck.bringToFront();
                        holder.imgCheck.setVisibility(View.VISIBLE);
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

                // Only the info area forwards clicks, with the entry and position captured at bind
                // time; the listener field is read at click time, so a listener set after binding
                // is still used.
                holder.imgInfoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DebugLog.log("[QNAP]---imgInfoLayout onClick");
                        if (mOnVideoItemClickListener != null) {
                            mOnVideoItemClickListener.onItemClick(arg0, bean, pos);
                        }
                    }
                });

            }
        }
        return view;
    }
}
