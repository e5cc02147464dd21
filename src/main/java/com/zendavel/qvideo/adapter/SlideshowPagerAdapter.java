/*
 * Feeds slideshow pages to a recycling pager, each showing a video's thumbnail, its title and a
 * heading picked from the entry's option. With infinite looping, which is on by default, the pager
 * sees Integer.MAX_VALUE pages and every position is folded back onto the list with a modulo, so
 * swiping wraps around. Views are recycled through a tag holding a SlideShowViewHolder. A tap on a
 * thumbnail reports the entry and its list index to the listener set by
 * setOnVideoItemClickListener.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.widget.RecyclingPagerAdapter;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SlideshowPagerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private ArrayList<VideoEntry> slideshowList = new ArrayList<>();
    private QCL_Session mSession;
    /**
     * List length taken once in the constructor; only the looping paths of getCount and
     * getPosition use it.
     */
    private int size;

    private boolean isInfiniteLoop;

    public SlideshowPagerAdapter(Context context, ArrayList<VideoEntry> slideshowList, QCL_Session session) {
        this.context = context;
        this.slideshowList = slideshowList;
        this.mSession = session;
        this.size = slideshowList.size();
        this.isInfiniteLoop = true;
    }

    /**
     * Looping reports Integer.MAX_VALUE pages, or 0 for an empty list; without looping, the list's
     * current size is read on each call.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? (size == 0 ? 0 : Integer.MAX_VALUE) : slideshowList.size();
    }

    /**
     * Maps a pager position onto an index of the slideshow list.
     */
    private int getPosition(int position) {
        // Example: with 5 entries, pager position 12 maps to 12 % 5 = 2.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry no title; the empty string is always returned.
        String title = "";

        return title;
    }

    @Override
    public View getView(final int position, View imageView, ViewGroup viewGroup) {
        DebugLog.log("[QNAP]---getView position: " + position);
        int realPosition = getPosition(position);
        DebugLog.log("[QNAP]---getView realPosition: " + realPosition);
        final VideoEntry videoItem = slideshowList.get(realPosition);

        SlideShowViewHolder holder;
        // A null convert view is inflated and given a holder as its tag; a recycled view reuses
        // its holder.
        if (imageView == null) {
            imageView = View.inflate(context, R.layout.slideshow_list, null);
            holder = new SlideShowViewHolder();
            holder.imgVideo = (ImageView) imageView.findViewById(R.id.imgVideo);
            holder.imgMark = (ImageView) imageView.findViewById(R.id.imgMark);
            holder.recommendTitle = (TextView) imageView.findViewById(R.id.recommendTitle);
            holder.txtTitle = (TextView) imageView.findViewById(R.id.txtTitle);
            imageView.setTag(holder);
        } else {
            holder = (SlideShowViewHolder) imageView.getTag();
        }

        String title;
        if (videoItem != null) {
            DebugLog.log("[QNAP]---getView title: " + videoItem.getPictureTitle());
            // Options 1, 2 and 3 each choose a heading string resource; any other option leaves
            // the heading empty.
            switch (videoItem.getOption()) {
                case 1:
                    title = context.getString(R.string.recently_collection);
                    break;
                case 2:
                    title = context.getString(R.string.mostly_favorite);
                    break;
                case 3:
                    title = context.getString(R.string.one_year_ago);
                    break;
                default:
                    title = "";
                    break;
            }
            holder.recommendTitle.setText(title);
            holder.txtTitle.setText(videoItem.getPictureTitle());

            // Unlike the play list rows, imgMark is passed to the loader as well.
            VideoImageLoader.imageLoaderSet(videoItem, mSession, videoItem.getMediaId(), holder.imgVideo, holder.imgMark, null, R.drawable.icon_video_preview, videoItem.getFilename(), String.valueOf(videoItem.getDateModified()), false);
        }
        // The tap reports realPosition, the list index, not the pager position.
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SlideshowPagerAdapter.this.mOnVideoItemClickListener != null) {
                    SlideshowPagerAdapter.this.mOnVideoItemClickListener.onItemClick(v, videoItem, realPosition);
                }
            }
        });

        return imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public SlideshowPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public static class SlideShowViewHolder {
        public ImageView imgVideo = null;
        public ImageView imgMark = null;
        public TextView recommendTitle = null;
        public TextView txtTitle = null;
    }

    /**
     * Listener for thumbnail taps; while it is null, taps do nothing.
     */
    private VideoGridAdapter.OnVideoMenuItemClickListener mOnVideoItemClickListener;

    public void setOnVideoItemClickListener(VideoGridAdapter.OnVideoMenuItemClickListener mOnVideoItemClickListener) {
        this.mOnVideoItemClickListener = mOnVideoItemClickListener;
    }
}
