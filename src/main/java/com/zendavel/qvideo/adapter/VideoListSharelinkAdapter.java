/*
 * Binds each video of a share-link list into a reused row view, using state held by the parent
 * list adapter: the video list, the selection mode, the selected ids, the session and the click
 * listener. getView builds or recycles a holder and tints the row by selection. It then fills in
 * the title, quality icon, duration, size and date. Finally it loads a thumbnail, from a local
 * file through Glide or from the server through VideoImageLoader. The info icon forwards its click
 * to the item listener and is shown only outside selection mode when the overflow flag is set.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class VideoListSharelinkAdapter extends VideoListAdapter {



    /**
     * Passes everything to the parent, which keeps the list, layout resource and session that
     * getView reads.
     */
    public VideoListSharelinkAdapter(Context context, int layoutResID, ArrayList<VideoEntry> allVideoList, QCL_Session session) {
        super(context, layoutResID, allVideoList, session);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoGridAdapter.VideoViewHolder holder = null;
        View view = null;

        // A missing list or an index past its end yields a null view instead of an exception.
        if ((mAllVideoList == null) || (mAllVideoList.size() <= position)){
            return null;
        }
        final VideoEntry videoItem = mAllVideoList.get(position);

        // First use inflates the layout and caches its child views in a holder stored as the
        // view's tag; recycled rows reuse that holder, so each field below must be set on every
        // call or values from another item would remain.
        if (convertView == null) {
            view = View.inflate(mContext, layoutResource, null);
            holder = new VideoGridAdapter.VideoViewHolder();

            holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
            holder.imgMark = (ImageView) view.findViewById(R.id.imgMark);
            holder.imgHdIcon = (ImageView) view.findViewById(R.id.imgHdIcon);
            holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
            holder.txtFileSize = (TextView) view.findViewById(R.id.txtFileSize);
            holder.txtLayout = (LinearLayout) view.findViewById(R.id.imgPlayLayout);
            holder.txtDummy = (TextView) view.findViewById(R.id.txtDummy);
            holder.imgInfo = (ImageView) view.findViewById(R.id.imgVideoInfo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VideoGridAdapter.VideoViewHolder) view.getTag();
        }

        if (view != null) {
            // mode 1: selection mode, highlight selected items
            if(mMode == 1) {
                // In selection mode the row is tinted when its position is marked in the
                // selected-id map; both branches set a colour because a recycled row keeps
                // whatever background it had before.
                view.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }


        if (videoItem != null) {
            holder.txtTitle.setText(videoItem.getPictureTitle());
            // Every item in this list hides the mark and shows a quality icon chosen by
            // Utils.getQualityImage.
            holder.imgMark.setVisibility(View.INVISIBLE);
            holder.imgHdIcon.setVisibility(View.VISIBLE);
            holder.imgHdIcon.setImageResource(Utils.getQualityImage(videoItem, true));

            int duration = 0;
            String strDuration = "";
            // An empty duration string stays 0; any other text must be a whole number or parseInt
            // throws NumberFormatException, and the file size given to Long.valueOf must likewise
            // be numeric.
            if (!videoItem.getDuration().equals("")) {
                duration = Integer.parseInt(videoItem.getDuration());
            }

            strDuration = Utils.convertDuration(duration);
            String strFileSize = Utils.readableFileSize(mContext, Long.valueOf(videoItem.getFileSize()));
            // The second line joins the formatted duration and the readable size, giving text of
            // the form "<duration> | <size>".
            strDuration = strDuration + " | " + strFileSize;
            holder.txtFileSize.setText(strDuration);

            String dateString = videoItem.getYearMonthDay();
            // For server items, a non-empty date string with no dash is read as a numeric time and
            // converted by Utils.convertTimeToDate; strings that already contain a dash, and all
            // local items, are shown unchanged.
            if (!videoItem.isLocalFile()){
                if (dateString != null && !dateString.isEmpty() && !dateString.contains("-")) {
                    dateString = Utils.convertTimeToDate(Long.valueOf(videoItem.getYearMonthDay()));
                }
            }

            holder.txtDate.setText(dateString);
            // The info icon is hidden in selection mode even when the overflow flag is set.
            if (mMode != 1 && isShowVideoOverflow) {
                holder.imgInfo.setVisibility(View.VISIBLE);
            } else{
                holder.imgInfo.setVisibility(View.INVISIBLE);
            }

            String filePath="";
            // Local items load their play URL as a file URI through Glide, with a placeholder,
            // skipping the disk cache but keeping the memory cache.
            if (videoItem.isLocalFile()) {
                filePath = "file://" + videoItem.getPlayUrl();

                Glide.with(holder.imgVideo.getContext())
                        .load(Uri.parse(filePath))
                        .placeholder(R.drawable.icon_video_preview)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .into(holder.imgVideo);
            } else {
                // Server items hand the session, media id, file name and modified time to
                // VideoImageLoader, which fills the same image view with the same placeholder.
                VideoImageLoader.imageLoaderSet(videoItem,
                        mAdapterSession,
                        videoItem.getMediaId(),
                        holder.imgVideo,
                        null,
                        null,
                        R.drawable.icon_video_preview,
                        videoItem.getFilename(),
                        String.valueOf(videoItem.getDateModified()) ,
                        false);
            }
        }

        holder.txtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Passes the item and position captured for this row to the inherited listener; nothing
        // happens when no listener is set.
        holder.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoItemClickListener != null) {
                    mOnVideoItemClickListener.onItemClick(v, videoItem, position);
                }
            }
        });

        return view;
    }
}
