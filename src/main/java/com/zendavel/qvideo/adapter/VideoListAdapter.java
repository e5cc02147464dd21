/*
 * Binds video entries to list rows, showing title, duration, quality icon, file size, date, color
 * label and star rating next to a thumbnail. It reuses VideoGridAdapter's constructor, entry list,
 * selection array, mode and click listener, and overrides only getView. setVideoOverflow can hide
 * the info icon in every mode. Entries that report isLocalFile() get their thumbnail from a file
 * URI through Glide; the others go through VideoImageLoader with the session.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class VideoListAdapter extends VideoGridAdapter {

    /**
     * When false, getView hides the info icon whatever the mode.
     */
    boolean isShowVideoOverflow = true;
    boolean isLocalFile = false;

    public VideoListAdapter(Context context, int listLayout,
                            ArrayList<VideoEntry> l, QCL_Session session) {
        // Copies l through the grid constructor; listLayout must contain every id that getView
        // looks up.
        super(context, listLayout, l, session);
    }

    public void setVideoOverflow(boolean value){
        isShowVideoOverflow = value;
    }

    public void enableLocalFile(boolean value){
        isLocalFile = value;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = null;
        if (mAllVideoList != null) {
            if ((mAllVideoList == null) || (mAllVideoList.size() > pos)) {
                final VideoEntry bean = mAllVideoList.get(pos);
                VideoViewHolder holder;

                // The first use inflates listLayout and caches its child views in a holder; here
                // txtLayout holds the imgPlayLayout view, and no checkbox or info layout is looked
                // up.
                if (convertView == null) {
                    view = View.inflate(mContext, layoutResource, null);
                    holder = new VideoViewHolder();
                    holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
                    holder.imgMark = (ImageView) view.findViewById(R.id.imgMark);
                    holder.imgHdIcon = (ImageView) view.findViewById(R.id.imgHdIcon);
                    holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                    holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
                    holder.txtFileSize = (TextView) view.findViewById(R.id.txtFileSize);
                    holder.txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                    holder.txtColor = (TextView) view.findViewById(R.id.txtColorlabel);
                    holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
                    holder.txtLayout = (LinearLayout) view.findViewById(R.id.imgPlayLayout);
                    holder.txtDummy = (TextView) view.findViewById(R.id.txtDummy);
                    holder.imgInfo = (ImageView) view.findViewById(R.id.imgVideoInfo);
                    view.setTag(holder);
                } else {
                    holder = (VideoViewHolder) convertView.getTag();
                    view = convertView;
                }

                // Mode 1 highlights positions held in the selection array; every other case sets
                // 0, so recycled rows never keep an old highlight.
                if (view != null) {
                    if (mMode == 1) {
                        view.setBackgroundColor((mSelectedItemsIds.get(pos))?0x9934B5E4:0);
                    } else {
                        view.setBackgroundColor(0);
                    }
                }

                if (bean != null) {
                    holder.txtTitle.setText(bean.getPictureTitle());
                    holder.txtDuration.setVisibility(View.VISIBLE);
                    // An empty duration is formatted as 0; any other value must parse as an int,
                    // or parseInt throws NumberFormatException.
                    String duration = (!bean.getDuration().equals(""))?Utils.convertDuration(Integer.parseInt(bean.getDuration())):Utils.convertDuration(0);
                    holder.txtDuration.setText(duration);

                    /* support resolution */
                    holder.imgHdIcon.setVisibility(View.VISIBLE);
                    // Passes true to Utils.getQualityImage, where the grid adapter passes false.
                    holder.imgHdIcon.setImageResource(Utils.getQualityImage(bean, true));

                    // The file size goes through Long.valueOf and then Utils.readableFileSize with
                    // the context.
                    String fileSize = Utils.readableFileSize(mContext, Long.valueOf(bean.getFileSize()));
                    holder.txtFileSize.setText(fileSize);

                    // For a non-local entry, a non-empty value with no dash is read as a number
                    // with Long.valueOf and turned into text by Utils.convertTimeToDate, so it
                    // must then be numeric or Long.valueOf throws NumberFormatException; a value
                    // with a dash, and any local entry's value, is shown as it is.
                    String dateMiledDate = bean.getYearMonthDay();
                    if (!bean.isLocalFile()) {
                        if (dateMiledDate != null && !dateMiledDate.isEmpty() && !dateMiledDate.contains("-")) {
                            dateMiledDate = Utils.convertTimeToDate(Long.valueOf(bean.getYearMonthDay()));
                        }
                    }
                    holder.txtDate.setText(dateMiledDate);

                    // The color level becomes a string for CommonResource.convertLabelToColor, and
                    // the result is used as the label's background resource.
                    holder.txtColor.setBackgroundResource(CommonResource.convertLabelToColor(mContext, Long.toString(bean.getColorLevel())));
                    // A negative rating hides the bar. Otherwise the converted star text is parsed
                    // as a float, and the rating bar's progress drawable must be a LayerDrawable
                    // with at least three layers, since layer 2 is tinted with a fixed color
                    // before the rating is set.
                    if (bean.getRating() >= 0) {
                            float mRating = Float.parseFloat(CommonResource.convertRatingToStar(bean.getRating()));
                            LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
                            stars.getDrawable(2).setColorFilter(0xFFFFFF00, PorterDuff.Mode.SRC_ATOP);
                            holder.ratingBar.setRating(mRating);
                            holder.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.ratingBar.setVisibility(View.INVISIBLE);
                    }

                    // The info icon is hidden in mode 1 or when setVideoOverflow(false) was
                    // called, and shown otherwise.
                    if (mMode == 1 || !isShowVideoOverflow) {
                        holder.imgInfo.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgInfo.setVisibility(View.VISIBLE);
                    }

                    if (bean.isLocalFile()) {
                        String path = "file://" + bean.getPlayUrl();

                        Glide.with(holder.imgVideo.getContext())
                                .load(Uri.parse(path))
                                .placeholder(R.drawable.icon_video_preview)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(false)
                                .into(holder.imgVideo);
                    } else {
                        VideoImageLoader.imageLoaderSet(bean, mAdapterSession, bean.getMediaId(), holder.imgVideo, holder.imgMark, null, R.drawable.icon_video_preview, bean.getFilename(), String.valueOf(bean.getDateModified()), false);
                    }
                }

                // An empty listener still makes the play layout clickable, so taps on it are
                // consumed there.
                holder.txtLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });

                // In this layout the info icon itself, not a surrounding layout, forwards the
                // entry and position captured at bind time to the listener read at click time.
                holder.imgInfo.setOnClickListener(new View.OnClickListener() {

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
}
