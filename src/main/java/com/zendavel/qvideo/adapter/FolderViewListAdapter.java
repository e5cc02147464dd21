/*
 * Lists folder and video entries in one adapter, choosing a layout per item by its media type.
 * Media type 1 gets a folder row showing an icon and title; every other type gets a video row with
 * thumbnail, quality badge, duration, title, size, date, colour label, rating and an info button.
 * Each layout type keeps its own view holder in the row's tag. The inherited mMode decides whether
 * rows are tinted from mSelectedItemsIds and whether the info button shows. Taps on the info
 * button go to the inherited mOnVideoItemClickListener with the bound item and its position.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class FolderViewListAdapter extends VideoGridAdapter {

    /**
     * These act as view type ids, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private int FOLDER_TYPE_LAYOUT = 0;
    private int VIDEO_TYPE_LAYOUT = 1;


    public FolderViewListAdapter(Context context, int layoutId,
                                 ArrayList<VideoEntry> items, QCL_Session session) {
        super(context, 0, items, session);

    }

    /**
     * Declaring two types gives the list view separate recycle pools. A recycled row handed to
     * getView therefore always carries the holder class matching its item's layout type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

// Return a VIEW_TYPE for the item at position
    @Override
    public int getItemViewType(int position) {
        // Media type 1 selects the folder layout, and any other value selects the video layout.
        if (mAllVideoList.get(position).getMediaType() == 1)
            return FOLDER_TYPE_LAYOUT;
        else
            return VIDEO_TYPE_LAYOUT;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // After the inflate-or-reuse step below, exactly one of these holders is non-null, chosen
        // by layoutType.
        VideoViewHolder videoViewHolder = null;
        FolderViewHolder folderViewHolder = null;

        // Positions at or beyond the list size, or any position when the list is null, return
        // before any row is built.
        if (mAllVideoList == null || mAllVideoList != null && mAllVideoList.size() <= position)
            return null;

        final VideoEntry videoItem = mAllVideoList.get(position);
        final int layoutType = getItemViewType(position);

        if (row == null) {

            if (layoutType == FOLDER_TYPE_LAYOUT) { //folder
                row = View.inflate(mContext, R.layout.folder_list_sub, null);
                folderViewHolder = new FolderViewHolder();

                folderViewHolder.imgVideo = (ImageView) row.findViewById(R.id.imgVideo);
                folderViewHolder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);

                row.setTag(folderViewHolder);
            }else{
                row = View.inflate(mContext, R.layout.videos_list_sub, null);
                videoViewHolder = new VideoViewHolder();
                videoViewHolder.imgVideo = (ImageView) row.findViewById(R.id.imgVideo);
                videoViewHolder.imgMark = (ImageView) row.findViewById(R.id.imgMark);
                videoViewHolder.imgHdIcon = (ImageView) row.findViewById(R.id.imgHdIcon);
                videoViewHolder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
                videoViewHolder.txtDate = (TextView) row.findViewById(R.id.txtDate);
                videoViewHolder.txtDuration = (TextView) row.findViewById(R.id.txtDuration);
                videoViewHolder.txtFileSize = (TextView) row.findViewById(R.id.txtFileSize);
                videoViewHolder.timeLayout = (LinearLayout) row.findViewById(R.id.timeLayout);
                videoViewHolder.colorRatingLayout = (LinearLayout) row.findViewById(R.id.colorRatingLayout);
                videoViewHolder.txtColor = (TextView) row.findViewById(R.id.txtColorlabel);
                videoViewHolder.ratingBar = (RatingBar) row.findViewById(R.id.ratingbar);
                videoViewHolder.txtLayout = (LinearLayout) row.findViewById(R.id.imgPlayLayout);
                videoViewHolder.imgInfo = (ImageView) row.findViewById(R.id.imgVideoInfo);
                row.setTag(videoViewHolder);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            if (layoutType == FOLDER_TYPE_LAYOUT) //folder
                folderViewHolder  = (FolderViewHolder) row.getTag();
            else
                videoViewHolder = (VideoViewHolder) row.getTag();
        }

        // Setting all values in listview
        if (row != null) {
            // When mMode is 1, each row is tinted with a fixed colour if its position is marked in
            // mSelectedItemsIds. Otherwise it is reset to transparent, so recycled rows drop any
            // earlier tint.
            if (mMode == 1) {
                row.setBackgroundColor(mSelectedItemsIds.get(position) ? -1724598812 : Color.TRANSPARENT);
            } else {
                row.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if ((videoItem != null)) {
            if (layoutType == FOLDER_TYPE_LAYOUT) {//folder
                folderViewHolder.imgVideo.setImageResource(R.drawable.qbu_ic_filetype_folder);
                folderViewHolder.txtTitle.setText(videoItem.getPictureTitle());
            }else{
                videoViewHolder.imgMark.setVisibility(View.VISIBLE);
                videoViewHolder.imgHdIcon.setVisibility(View.VISIBLE);
                // The false argument is passed through to Utils.getQualityImage unchanged, and the
                // result is a drawable resource id for the badge.
                videoViewHolder.imgHdIcon.setImageResource(Utils.getQualityImage(videoItem,false));
                VideoImageLoader.imageLoaderSet(videoItem, mAdapterSession, videoItem.getMediaId(),
                        videoViewHolder.imgVideo, videoViewHolder.imgMark, null,
                        R.drawable.icon_video_preview, videoItem.getFilename(),
                        String.valueOf(videoItem.getDateModified()),false);

                // An empty duration string becomes 0 and is formatted as such. Any other value
                // must parse as an int, or Integer.parseInt throws.
                int duration = !videoItem.getDuration().equals("") ? Integer.parseInt(videoItem.getDuration()) : 0;

                String videoDuration = Utils.convertDuration(duration);
                videoViewHolder.txtDuration.setText(videoDuration);
                videoViewHolder.txtDuration.setVisibility(View.VISIBLE);
                videoViewHolder.txtTitle.setText(videoItem.getFilename());
                videoViewHolder.colorRatingLayout.setVisibility(View.VISIBLE);
                String fileSize = Utils.readableFileSize(mContext, Long.valueOf(videoItem.getFileSize()));
                videoViewHolder.txtFileSize.setText(fileSize);
                String date = videoItem.getYearMonthDay();
                // A date that already contains a dash is shown as-is. Any other non-null value is
                // parsed as a long time value and formatted by Utils.convertTimeToDate.
                if(date != null && !date.contains("-"))
                    date = Utils.convertTimeToDate(Long.valueOf(videoItem.getYearMonthDay()));

                videoViewHolder.txtDate.setText(date);


                // The colour level is turned into a String before conversion to a label background
                // resource.
                videoViewHolder.txtColor.setBackgroundResource(CommonResource.convertLabelToColor(mContext, Long.toString(videoItem.getColorLevel())));
                // Negative ratings hide the bar using INVISIBLE, so the bar still takes up its
                // space and the row layout does not shift.
                if (videoItem.getRating() >= 0) {
                    String rating = CommonResource.convertRatingToStar(videoItem.getRating());
                    Float ratingNum = Float.parseFloat(rating);
                    LayerDrawable ratingLayerDrawable = (LayerDrawable) videoViewHolder.ratingBar.getProgressDrawable();
                    // Layer 2 of a RatingBar's progress LayerDrawable is the filled-progress
                    // layer, so only the filled stars are tinted yellow.
                    Drawable ratingDrawable = ratingLayerDrawable.getDrawable(2);     //Filled Stars
                    ratingDrawable.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                    videoViewHolder.ratingBar.setRating(ratingNum);
                    videoViewHolder.ratingBar.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.ratingBar.setVisibility(View.INVISIBLE);
                }


                // The info button is hidden in mode 1 and shown in all other modes.
                if (mMode == 1)
                    videoViewHolder.imgInfo.setVisibility(View.INVISIBLE);
                else
                    videoViewHolder.imgInfo.setVisibility(View.VISIBLE);

                // Registering a listener makes this layout clickable, so taps on it are consumed
                // here instead of reaching the row's item click.
                videoViewHolder.txtLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                });

                // A new listener is attached on every bind, capturing this call's videoItem and
                // position, so a recycled row always reports the item it currently shows.
                videoViewHolder.imgInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnVideoItemClickListener != null) {
                            mOnVideoItemClickListener.onItemClick(v, videoItem, position);
                        }
                    }
                });
            }
        }
        return row;
    }

}
