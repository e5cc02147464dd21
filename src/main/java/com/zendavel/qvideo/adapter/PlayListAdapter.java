/*
 * Binds a play list as rows, highlights the current entry and supports drag-to-reorder through a
 * working copy of the list. A drag starts with copyList and setStartDrag(true). Each exchangeCopy
 * moves one entry inside mCopyList and keeps mCurrentSelectPosition on the same entry. On drop,
 * pastList either posts message 0 to the modify handler with the original start and final end, or,
 * when the entry ended where it began, calls reorderFinished(true) to copy the working list into
 * the displayed one. During a drag, getView hides the row at invisiblePosition and slides
 * neighbouring rows by height, depending on lastFlag.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class PlayListAdapter extends VideoGridAdapter {
    private boolean isShowVideoOverflow = true;
    /**
     * Index of the current (playing) entry in mAllVideoList; getView highlights it and
     * exchangeCopy shifts it so it keeps following the same entry while rows move.
     */
    private int mCurrentSelectPosition = 0;
    /**
     * Receives message 0 with startPos/endPos from pastList and message 1 from reorderFinished;
     * both sends are skipped while it is null.
     */
    private Handler mModifyHandler = null;
    /**
     * Sent an empty message 0 every time getView binds the current row.
     */
    private Handler mUpdatePlayIconHandler = null;
    /**
     * When false, getView hides the drag handle on every row.
     */
    private boolean mIsModifyMode = true;
    public VideoViewHolder mCurrentPlayVideoView = null;
    /**
     * Row whose content getView hides during a drag; -1 hides none.
     */
    private int invisiblePosition = -1;
    private boolean isChanged = true;
    /**
     * While false, the row at invisiblePosition is drawn as an empty gap;
     * onDropReorderRefreshAdapter sets it true so the dropped row shows again.
     */
    private boolean ShowItem = false;
    private boolean isStartDrag = false;
    /**
     * Start index passed to the first exchangeCopy after setStartDrag(true), that is, where the
     * dragged entry began; pastList compares it with finalEndPosition.
     */
    private int oriStartPos = 0;
    /**
     * Selection index saved at drag start; reorderFinished(false) restores it.
     */
    private int oriCurrentSelectPos = 0;
    private int finalEndPosition = 0;
    /**
     * Working copy reordered during a drag; mAllVideoList keeps its order until
     * reorderFinished(true) copies this list back.
     */
    private ArrayList<VideoEntry> mCopyList = new ArrayList<>();
    private boolean isSameDragDirection = true;
    /**
     * Drag direction for the slide animation in getView: 1 slides rows below the gap up, 0 slides
     * rows above it down, -1 turns the slide off.
     */
    private int lastFlag = -1;
    private int dragPosition = -1;

    /**
     * Row height in pixels, used as the slide distance passed to getFromSelfAnimation.
     */
    private int height;

    public PlayListAdapter(Context context, int res, ArrayList<VideoEntry> videoList, QCL_Session session) {
        super(context, res, videoList, session);
        mContext = context;
    }

    public void showVideoOverflow(boolean isShow) {
        isShowVideoOverflow = isShow;
    }

    public void setModifyHandler(Handler modifyHandler) {
        mModifyHandler = modifyHandler;
    }

    public void setUpdatePlayIconHandler(Handler updatePlayIconHandler) {
        mUpdatePlayIconHandler = updatePlayIconHandler;
    }

    public void setSelectIndex(int index) {
        mCurrentSelectPosition = index;
    }

    public int getSelectIndex() {
        return mCurrentSelectPosition;
    }

    /**
     * Removes by equality from mAllVideoList only; mCopyList and the selection index are left as
     * they are, and no redraw is requested.
     */
    public void removeItem(VideoEntry video) {
        mAllVideoList.remove(video);
    }

    public void showDropItem(boolean isShow) {
        ShowItem = isShow;
    }

    public void setInvisiblePosition(int position) {
        invisiblePosition = position;
    }

    public void setIsModifyMode(boolean isModifyMode) {
        mIsModifyMode = isModifyMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        View result = null;
        if (mAllVideoList != null && (mAllVideoList.size() > position)) {
            final VideoEntry videoItem = mAllVideoList.get(position);
            // A fresh row is inflated every time; rows are never recycled here.
            result = View.inflate(mContext, layoutResource, null);

            VideoViewHolder holder = new VideoViewHolder();
            holder.imgVideo = (ImageView) result.findViewById(R.id.imgVideo);
            holder.imgHdIcon = (ImageView) result.findViewById(R.id.imgHdIcon);
            holder.imgCheck = (ImageView) result.findViewById(R.id.item_checkbox);
            holder.txtTitle = (TextView) result.findViewById(R.id.txtTitle);
            holder.txtDuration = (TextView) result.findViewById(R.id.txtDuration);
            holder.txtDummy = (TextView) result.findViewById(R.id.txtDummy);
            holder.imgInfo = (ImageView) result.findViewById(R.id.imgVideoInfo);
            holder.imgDragIcon = (ImageView) result.findViewById(R.id.drag_list_item_image);
            holder.progressBar = (ProgressBar) result.findViewById(R.id.playback_progress);
            holder.itemCheckLayout = (RelativeLayout) result.findViewById(R.id.item_checkbox_layout);
            holder.imgPlay = (ImageView) result.findViewById(R.id.playicon);
            // Outside modify mode the handle is hidden here, though the branches below set its
            // visibility again when the entry is non-null.
            if(mIsModifyMode == false) {
                holder.imgDragIcon.setVisibility(View.GONE);
            }

            result.setTag(holder);

            final boolean isDarkMode = QCL_ScreenUtil.isDarkMode(mContext);
            // The current row is kept in mCurrentPlayVideoView and uses the action bar colour when
            // no choice mode is active; with a choice mode it is coloured like any other row.
            if (position == mCurrentSelectPosition) {
                mCurrentPlayVideoView = holder;
                if (mMode == ListView.CHOICE_MODE_NONE) {
                    holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.qbu_ActionBarColor));
                    holder.txtDuration.setTextColor(mContext.getResources().getColor(R.color.qbu_ActionBarColor));
                } else {
                    holder.txtTitle.setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
                    holder.txtDuration.setTextColor(Color.GRAY);
                }
                holder.imgDragIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.txtTitle.setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
                holder.txtDuration.setTextColor(Color.GRAY);
                holder.imgDragIcon.setVisibility(View.VISIBLE);
            }

            if (videoItem != null) {
                holder.txtTitle.setText(videoItem.getPictureTitle());
                holder.txtDuration.setVisibility(View.VISIBLE);
                int duration = 0;
                // An empty duration string shows as zero; any other text goes to Integer.parseInt,
                // which throws NumberFormatException if it is not a whole number.
                if (!videoItem.getDuration().equals("")) {
                    duration = Integer.parseInt(videoItem.getDuration());
                }
                holder.txtDuration.setText(Utils.convertDuration(duration));
                holder.imgHdIcon.setVisibility(View.VISIBLE);
                holder.imgHdIcon.setImageResource(Utils.getQualityImage(videoItem, true));

                // In mode 1 each row shows a check box reflecting mSelectedItemsIds for its
                // position and hides the info, drag and play icons; otherwise the check box is
                // hidden and the entry's select flag is cleared.
                if (mMode == 1) {
                    holder.imgInfo.setVisibility(View.GONE);
                    holder.imgDragIcon.setVisibility(View.GONE);
                    holder.itemCheckLayout.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    if (mSelectedItemsIds.get(position)) {
                        holder.imgCheck.setImageResource(R.drawable.icon_sys_select_button_on);
                    } else {
                        holder.imgCheck.setImageResource(R.drawable.icon_sys_select_button_off);
                    }
                } else {
                    holder.imgInfo.setVisibility(View.GONE);
                    holder.itemCheckLayout.setVisibility(View.GONE);
                    if(mIsModifyMode == true) {
                        holder.imgDragIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgDragIcon.setVisibility(View.GONE);
                    }
                    videoItem.setSelect(false);
                }

                // Both branches show a play button only on the current row and report its tap with
                // the entry and position; they differ only in how the thumbnail is loaded.
                if (videoItem.isLocalFile()) {
                    if (position == mCurrentSelectPosition) {
                        if (mUpdatePlayIconHandler != null)
                            mUpdatePlayIconHandler.sendEmptyMessage(0);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnVideoItemClickListener != null) {
                                    mOnVideoItemClickListener.onItemClick(v, videoItem, position);
                                }
                            }
                        });
                    } else {
                        holder.imgPlay.setVisibility(View.GONE);
                    }
                    // Local thumbnails load straight from the play URL as a file URI through
                    // Glide, with the disk cache off and the memory cache on.
                    String filePath = "file://" + videoItem.getPlayUrl();
                    Glide.with(holder.imgVideo.getContext())
                            .load(Uri.parse(filePath))
                            .placeholder(R.drawable.icon_video_preview)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false)
                            .into(holder.imgVideo);
                } else {
                    if (position == mCurrentSelectPosition) {
                        if (mUpdatePlayIconHandler != null)
                            mUpdatePlayIconHandler.sendEmptyMessage(0);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnVideoItemClickListener != null) {
                                    mOnVideoItemClickListener.onItemClick(v, videoItem, position);
                                }
                            }
                        });
                    } else {
                        holder.imgPlay.setVisibility(View.GONE);
                    }
                    // Remote thumbnails go through VideoImageLoader, keyed by the session, media
                    // id, file name and modification time.
                    VideoImageLoader.imageLoaderSet(videoItem, mAdapterSession, videoItem.getMediaId(), holder.imgVideo, null, null, R.drawable.icon_video_preview, videoItem.getFilename(), String.valueOf(videoItem.getDateModified()), false);
                }
            }
            // The info click is wired even when the icon is hidden or the entry is null, passing
            // the entry as it is along with the position.
            holder.imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnVideoItemClickListener != null) {
                        mOnVideoItemClickListener.onItemClick(v, videoItem, position);
                    }

                }
            });
            // isChanged starts true and exchangeCopy sets it true again; nothing in this class
            // clears it, so the drag rendering below runs on every bind.
            if (isChanged) {
                // The dragged slot keeps its row size but turns transparent, with its three
                // content layouts invisible, leaving a gap until showDropItem(true).
                if (position == invisiblePosition) {
                    if (!ShowItem) {
                        result.setBackgroundColor(Color.TRANSPARENT);
                        result.findViewById(R.id.imgPlayLayout).setVisibility(View.INVISIBLE);
                        result.findViewById(R.id.summaryLayout).setVisibility(View.INVISIBLE);
                        result.findViewById(R.id.imgVideolayout).setVisibility(View.INVISIBLE);
                    }
                }
                // Example with height 120 and a gap at 3: with lastFlag 1, rows 4 and later slide
                // 120 px up; with lastFlag 0, rows 0 to 2 slide 120 px down.
                if (lastFlag != -1) {
                    if (lastFlag == 1) {
                        if (position > invisiblePosition) {
                            result.startAnimation(getFromSelfAnimation(0, -height));
                        }
                    } else if (lastFlag == 0) {
                        if (position < invisiblePosition) {
                            result.startAnimation(getFromSelfAnimation(0, height));
                        }
                    }
                }
            }
        }
        return (result);
    }

    /**
     * Call with true before the first exchangeCopy of a drag, so that call records the start index
     * and the current selection.
     */
    public void setStartDrag(boolean isStart) {
        isStartDrag = isStart;
    }

    /**
     * Moves one entry of mCopyList from startPos to endPos; both must be valid indices of the copy
     * made by copyList.
     */
    public void exchangeCopy(int startPos, int endPos) {
        DebugLog.log("(0921)exchangeCopy: "+startPos+"--"+endPos);
        if (isStartDrag) {
            oriStartPos = startPos;
            oriCurrentSelectPos = mCurrentSelectPosition;
            isStartDrag = false;
        }

        // Example: selection 2, move 1 to 3: the entry at 2 shifts up a slot, so the selection
        // becomes 1; moving the selected entry itself makes the selection endPos.
        if (startPos == mCurrentSelectPosition) {
            mCurrentSelectPosition = endPos;
        } else {
            if (startPos < mCurrentSelectPosition && endPos >= mCurrentSelectPosition) {
                mCurrentSelectPosition--;
            } else if (startPos > mCurrentSelectPosition && endPos <= mCurrentSelectPosition) {
                mCurrentSelectPosition++;
            }
        }

        // Example: [A,B,C,D], move 1 to 3: insert at 4 gives [A,B,C,D,B], then removing index 1
        // gives [A,C,D,B]; move 3 to 1: insert at 1 gives [A,D,B,C,D], then removing index 4 gives
        // [A,D,B,C].
        Object temp = getCopyItem(startPos);
        if (startPos < endPos) {
            mCopyList.add(endPos + 1, (VideoEntry) temp);
            mCopyList.remove(startPos);
        } else {
            mCopyList.add(endPos, (VideoEntry) temp);
            mCopyList.remove(startPos + 1);
        }
        isChanged = true;
        // Latest target index; pastList compares it with oriStartPos.
        finalEndPosition = endPos;
    }

    public Object getCopyItem(int position) {
        return mCopyList.get(position);
    }

    /**
     * Must run before a drag, so exchangeCopy and getCopyItem index a list as long as
     * mAllVideoList; the same entry objects are shared, not cloned.
     */
    public void copyList() {
        mCopyList.clear();
        for (VideoEntry playObject : mAllVideoList) {
            mCopyList.add(playObject);
        }
    }

    public void pastList() {
        DebugLog.log("(0921)pastList: "+oriStartPos+"--"+finalEndPosition+"--"+oriCurrentSelectPos);
        // A net move reports the original start and final end to the modify handler as message 0
        // and leaves mAllVideoList unchanged here; a drag that ends where it began copies the
        // working list back at once.
        if (oriStartPos != finalEndPosition) {
            if (oriStartPos >= 0 && finalEndPosition >= 0) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("startPos", oriStartPos);
                bundle.putInt("endPos", finalEndPosition);
                msg.what = 0;
                msg.setData(bundle);
                if (mModifyHandler != null) {
                    mModifyHandler.sendMessage(msg);
                }
            }
            // Resetting finalEndPosition to the start makes a repeated pastList with no new moves
            // take the no-move branch.
            finalEndPosition = oriStartPos;
        } else {
            reorderFinished(true);
        }
    }

    /**
     * true publishes mCopyList as the displayed list; false keeps the displayed order and restores
     * the selection saved at drag start. Either way the gap is cleared, the list is redrawn and
     * message 1 goes to the modify handler.
     */
    public void reorderFinished(boolean isExchanged) {
        if (isExchanged) {
            mAllVideoList.clear();
            for (VideoEntry playObject : mCopyList) {
                mAllVideoList.add(playObject);
            }
        } else {
            mCurrentSelectPosition = oriCurrentSelectPos;
        }
        onDropReorderRefreshAdapter();
        if (mModifyHandler != null) {
            mModifyHandler.sendEmptyMessage(1);
        }
    }

    private void onDropReorderRefreshAdapter() {
        setInvisiblePosition(-1);
        showDropItem(true);
        notifyDataSetChanged();
    }

    public void setIsSameDragDirection(boolean isSame) {
        isSameDragDirection = isSame;
    }

    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    public void setHeight(int hei) {
        height = hei;
    }

    /**
     * Builds a 100 ms slide from the view's own position to the absolute offset (x, y) and keeps
     * the view there after it ends; the later AccelerateInterpolator replaces the earlier one.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());

        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
