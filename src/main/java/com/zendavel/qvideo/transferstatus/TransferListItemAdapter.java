/*
 * Shows a list of upload or download transfers (chosen by mMode) as rows: header rows with
 * incomplete or completed counts, and task rows with target path, status, progress, sizes and a
 * thumbnail. startUpdateProgress starts a background thread that copies the service's list once a
 * second and posts it to a Handler, which swaps mItemList and calls notifyDataSetChanged.
 * stopUpdateProgress ends that loop. Each task row gets listener objects that send remove, stop,
 * retry, play and open actions to the upload or download service. Retry and play first ask the
 * user when an item waits for Wi-Fi on mobile data, was skipped, or has status 10.
 */
package com.zendavel.qvideo.transferstatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.QvideoDownloadTask;
import com.zendavel.qvideo.service.QvideoUploadTask;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.widget.TransferListItem;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One adapter instance serves one mode for its whole life, and the services are looked up once in
 * the constructor. Each getView call queries the matching service again for live per-item figures
 * such as speed, progress and sizes, rather than caching them on the item.
 */
public class TransferListItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * These icons are loaded once in the constructor and shared by every iconfilter call. They
     * stay null when the adapter is built with a null context.
     */
    private volatile Drawable mDocDrawable;
    private volatile Drawable mXlsDrawable;
    private volatile Drawable mPptDrawable;
    private volatile Drawable mHtmlDrawable;
    private volatile Drawable mPdfDrawable;
    private volatile Drawable mTxtDrawable;
    private volatile Drawable mPhotoDrawable;
    private volatile Drawable mAudioDrawable;
    private volatile Drawable mVideoDrawable;
    private volatile Drawable mUndefinedDrawable;
    private volatile Drawable mPicDrawable;
    /**
     * Holds 1 for uploads or 2 for downloads, matching MODE_UPLOAD and MODE_DOWNLOAD. The polling
     * thread and every view builder branch on it, and any other value makes them show empty or
     * partly filled rows.
     */
    public int mMode = 1;
    public static final int MODE_UPLOAD = 1;
    public static final int MODE_DOWNLOAD = 2;
    /**
     * With the two-argument constructor this stays null until setViewList or the first poll
     * message fills it. getCount, getItem and getView read it without a null check, so one of
     * those must run before the list view asks for items.
     */
    private ArrayList<TransferVideoItem> mItemList = null;
    /**
     * Passed unchanged as the third argument of every task row's setData call.
     */
    private int mStatus;
    private Map<Integer, Boolean> mIsSelectedItem = new HashMap<>();
    public Handler mHandler = new Handler();
    /**
     * Set by stopUpdateProgress and read by the polling thread before each round. The thread
     * notices it only on its next check, so up to one more refresh may still be posted after a
     * stop.
     */
    private boolean mStopUpdateProgress = false;
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    private QCL_Server selServer;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the adapter. The list swap and notifyDataSetChanged therefore run on that thread, not on the
     * polling thread that sends the messages.
     */
    private Handler mNotifyDataSetChangedHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages without a list are ignored. Otherwise the posted copy replaces mItemList
            // wholesale, so rows added through setViewList are dropped on the next poll.
            if(msg.obj != null){
                ArrayList<TransferVideoItem> list = (ArrayList<TransferVideoItem>) msg.obj;
                mItemList = list;
                notifyDataSetChanged();
            }

        }
    };

    /**
     * Runs the shared setup first, then sets the mode, then appends the non-null items of si. A
     * null si leaves an empty, non-null list.
     */
    public TransferListItemAdapter(Context ctx, ArrayList<TransferVideoItem> si, int mode,QCL_Server selServer) {
        this(ctx,selServer);
        mMode = mode;
        enqueue(si);
    }

    /**
     * Both constructors pass through here. getSystemService and getMimeTypes dereference ctx, so a
     * null ctx fails even though the icon block below checks for null.
     */
    public TransferListItemAdapter(Context ctx,QCL_Server selServer) {
        mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The drawables are resolved once here so that iconfilter can return shared instances
        // without touching resources on every row.
        if(mContext != null) {
            mDocDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_doc);
            mXlsDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            mHtmlDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            mPdfDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            mPptDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            mTxtDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            mPhotoDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            mAudioDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            mVideoDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            mUndefinedDrawable = mContext.getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
        }
        // The services are taken from CommonResource once. A service replaced there later is not
        // seen by this adapter.
        mDownloadService = CommonResource.getDownloadService();
        mUploadService = CommonResource.getUploadService();
        this.selServer = selServer;
        // Parses the MIME table that the open action needs. A parse failure throws a
        // RuntimeException, so the whole adapter fails to construct.
        getMimeTypes();
    }

    /**
     * Matches the extension exactly and case-sensitively: "docx" gives the Word icon, while "DOCX"
     * skips the six literal checks. Other extensions are then looked up in the photo, audio and
     * video maps, in that order, and a miss falls through to the unknown icon. A null filetype
     * throws on the first equals call.
     */
    public Drawable iconfilter(String filetype) {
        if (filetype.equals("doc") || filetype.equals("docx")) {
            return mDocDrawable;
        } else if (filetype.equals("xls") || filetype.equals("xlsx")) {
            return mXlsDrawable;
        }else if(filetype.equals("htm") || filetype.equals("html")){
            return mHtmlDrawable;
        }else if(filetype.equals("pdf")){
            return mPdfDrawable;
        }else if(filetype.equals("ppt") || filetype.equals("pptx")){
            return mPptDrawable;
        }else if(filetype.equals("txt")) {
            return mTxtDrawable;
        }else if(CommonResource.PHOTO_TYPE_LIST.get(filetype) != null){
            return mPhotoDrawable;
        }else if(CommonResource.AUDIO_TYPE_LIST.get(filetype) != null){
            return mAudioDrawable;
        }else if(CommonResource.VIDEO_TYPE_LIST.get(filetype) != null){
            return mVideoDrawable;
        }else{
            return mUndefinedDrawable;
        }
    }

    /**
     * Each call starts a new thread, so calling twice without stopUpdateProgress in between leaves
     * two pollers posting lists. Clearing the flag first lets a poller be restarted after a stop.
     */
    public void startUpdateProgress(){
        mStopUpdateProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {

                    while(!mStopUpdateProgress){
                        // Message.obtain reuses a pooled message. Its obj carries the list to the
                        // Handler, which casts it back.
                        Message message = Message.obtain();
                        if(message != null){
                            // A fresh ArrayList is filled on each round, so the list the UI thread
                            // adopts is not the service's own list, although the item objects
                            // inside are shared.
                            ArrayList<TransferVideoItem> list = new ArrayList<>();
                            // In download mode the download service's list is copied. With any
                            // mode other than 1 or 2 an empty list is posted, and that empties the
                            // view.
                            if(mMode == 1){
                                list.addAll(mUploadService.getUploadList());
                            } else if(mMode == 2){
                                list.addAll(mDownloadService.getDownloadList());
                            }
                            message.obj = list;
                            mNotifyDataSetChangedHandler.sendMessage(message);
                        }

                        try {
                            // The refresh runs about once a second. An interrupt is only logged
                            // and does not end the loop; only the flag stops it.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            DebugLog.log(e);
                        }
                    }
            }
        }).start();
    }

    public void stopUpdateProgress(){
        mStopUpdateProgress = true;
    }

    /**
     * Appends to the current list instead of replacing it and does not call notifyDataSetChanged.
     * The caller must trigger the redraw, or wait for the next poll, which replaces the list
     * anyway.
     */
    public void setViewList(ArrayList<TransferVideoItem> items){
        enqueue(items);
    }

    /**
     * Returns the live list, so changes made by a caller show up in the adapter without a copy.
     */
    public ArrayList<TransferVideoItem> getList() {
        return mItemList;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id does not follow an item when the list is reordered
        // or replaced between polls.
        return position;
    }

    /**
     * Sends each item to one of three builders based on its list type. A null item, or a type
     * other than 0, 1 or 2, returns convertView unchanged, which may be null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TransferVideoItem item = mItemList.get(position);

        if (item != null) {

            // list type: 0 = task, 1 = incomplete summary header, 2 = completed summary header
            int type = item.getListType();
            if (type == 0) {
                return showTask(position, convertView, item);
            } else if (type == 1) {
                return showIncompleteTaskHeader(position, convertView, item);
            } else if (type == 2) {
                return showCompletedTaskHeader(position, convertView, item);
            }
        }
        return convertView;
    }

    private TransferItemActionNotifyListener mListener;

    public void setTransferItemActionNotifyListener(TransferItemActionNotifyListener listener) {
        mListener = listener;
    }

    /**
     * Maps a position counted from the start to the same position counted from the end. With 5
     * items, pos 1 gives 3 and pos 4 gives 0. An empty list, or a pos at or past the size, returns
     * 0.
     */
    private int reversePosition(int pos) {

        if (mItemList == null || mItemList.size() <= 0) {
            return 0;
        }

        if (pos >= mItemList.size())
            return 0;

        return mItemList.size() - 1 - pos;
    }

    /**
     * Creates the list on first use and appends only non-null entries. Given [a, null, b] it adds
     * a and b; duplicates are kept.
     */
    private void enqueue(ArrayList<TransferVideoItem> si) {

        if (mItemList == null)
            mItemList = new ArrayList<TransferVideoItem>();

        if (si != null) {
            for (TransferVideoItem i : si) {
                if (i != null)
                    mItemList.add(i);
            }
        }
    }

    private MimeTypes mMimeTypes;
    /**
     * Builds mMimeTypes from the R.xml.mimetypes resource. The open-download action reads this
     * table to pick the intent type.
     */
    private void getMimeTypes() {

        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);

        try {
            // Both parse errors are logged and then rethrown unchecked, so a broken resource stops
            // the constructor instead of leaving mMimeTypes null.
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Inflates a new view each time and ignores the recycled one. Tag 1 marks it so showTask never
     * reuses it as a task row.
     */
    private View showIncompleteTaskHeader(int pos, View v, TransferVideoItem i) {
        View ret = mInflater.inflate(R.layout.hd_listview_item_incomplete_summary_header, null, false);
        ret.setTag(1);
        TextView tv = (TextView) ret.findViewById(R.id.textView_IncompleteSummary);
        String title = "";
        if (tv != null) {
            // The text reads as the label, the comma string, a space, then a count. The count
            // comes from CommonResource totals, not from the item, and in any other mode the text
            // is not set.
            title = mContext.getString(R.string.str_incomplete_tasks) + mContext.getString(R.string.comma) +" ";
            if(mMode == MODE_UPLOAD) {
                tv.setText(title + CommonResource.getUploadIncompleteCount());
            }else if(mMode == MODE_DOWNLOAD){
                tv.setText(title+ CommonResource.getDownloadIncompleteCount());
            }
        }
        return ret;
    }

    /**
     * Same as the incomplete header but with tag 2, the completed label and the completed counts.
     */
    private View showCompletedTaskHeader(int pos, View v, TransferVideoItem i) {
        View ret = mInflater.inflate(R.layout.hd_listview_item_completed_summary_header, null, false);
        ret.setTag(2);
        TextView tv = (TextView) ret.findViewById(R.id.textView_CompletedSummary);
        String title = "";
        if (tv != null) {
            title = mContext.getString(R.string.str_completed_tasks)+ mContext.getString(R.string.comma) +" " ;
            if(mMode == MODE_UPLOAD) {
                tv.setText(title + CommonResource.getUploadCompletedCount());
            }else if(mMode == MODE_DOWNLOAD){
                tv.setText(title+ CommonResource.getDownloadCompletedCount());
            }
        }
        return ret;
    }

    /**
     * Fills one task row. It reuses convertView only when its tag is 0, meaning it was built here;
     * header views, tagged 1 or 2, are replaced by a fresh inflation.
     */
    private TransferListItem showTask(int pos, View v, TransferVideoItem item) {
        TransferListItem ret = null;
        if(v == null){
            ret = (TransferListItem) mInflater.inflate(R.layout.hd_widget_listitem_transfer, null, false);
        }else if ((Integer)v.getTag() == 0) {
            // reuse a view that already shows a task
            ret = (TransferListItem)v;
        }else {
            ret = (TransferListItem) mInflater.inflate(R.layout.hd_widget_listitem_transfer, null, false);
        }

        //transfer item
        ret.setTag(0);
        // The tag is reset to 0 before binding so that this view can be recycled as a task row
        // later.
        ret.setData(item, pos, mStatus);
        String target_path = "";
        // An upload row's path comes from the first match among these choices. With a collection
        // id, it uses the display upload path, or else "Multimedia/" plus today's date as
        // year-month-day. Otherwise it uses a non-empty target path. Otherwise it picks a fallback
        // by user policy "0", "1" or "2".
        if(mMode == MODE_UPLOAD){
            if(item.getCollectionId() != null && item.getCollectionId().length()!= 0) {
                if(!item.getDisplayUploadTargetPath().isEmpty()){
                    target_path = item.getDisplayUploadTargetPath();
                }else{
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = new Date();
                    String time = sdf.format(d);
                    target_path = "Multimedia"+ "/" + time;
                }
            }else if(item.getTargetPath() != null && item.getTargetPath().length()>0) {
                target_path = item.getTargetPath();
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d = new Date();
                String time = sdf.format(d);
                // A null user policy, or one other than "0", "1" or "2", leaves target_path empty.
                // The same happens in an unknown mode.
                if(item.getUserPolicy() != null){
                    if(item.getUserPolicy().equals("0")){
                        if(!item.getDisplayUploadTargetPath().isEmpty()){
                            target_path = item.getDisplayUploadTargetPath();
                        }else{
                            target_path = "Multimedia"+ "/" + time;
                        }
                    }else if(item.getUserPolicy().equals("1")){
                        if(!item.getDisplayUploadTargetPath().isEmpty()){
                            target_path = item.getDisplayUploadTargetPath();
                        }else{
                            target_path = "homes/admin/" + time;
                        }
                    }else if(item.getUserPolicy().equals("2")){
                        if(!item.getDisplayUploadTargetPath().isEmpty()){
                            target_path = item.getDisplayUploadTargetPath();
                        }else{
                            target_path = "homes/admin/.Qsync/" + time;
                        }
                    }
                }
            }
        }else if(mMode == MODE_DOWNLOAD){
            // Download rows show the item's original path as given, with no fallback.
            target_path = item.getOriginalPath();
        }

        ret.setTextTargetPath(target_path);
        ret.setFileName(item.getFilename());

        // A new selection listener is attached on every bind, replacing the one set by an earlier
        // binding of a recycled view.
        ret.setSelectedListener(new ListItemSelectedListener());



        // Each status sets both the label and the row's visual state. The success, failure and
        // skipped labels depend on the mode, and any status not listed is shown as waiting.
        switch(item.mTransferStatus){
            case TransferVideoItem.WAITING:
                DebugLog.log("0630 WAITING");
                ret.setTextStatus(R.string.wating);
                ret.showWaitingStatus();
                break;
            case TransferVideoItem.UPLOADING:
                ret.setTextStatus(R.string.uploading);
                ret.showTransferringStatus();
                break;
            case TransferVideoItem.DONE_SUCCESS:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.uploaded);
                    ret.showUploadSuccessStatus();
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.downloaded);
                    ret.showDownloadSuccessStatus();
                }
                break;
            case TransferVideoItem.DONE_FAILED:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_upload_failed_waiting_for_retry);
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.str_download_failed_waiting_for_retry);
                }
                ret.showTransferFailedStatus();
                break;
            case TransferVideoItem.DOWNLOADING:
                ret.setTextStatus(R.string.downloading);
                ret.showTransferringStatus();
                break;
            case TransferVideoItem.STOPPED:
                ret.setTextStatus(R.string.str_stopped);
                ret.showTransferStoppedStatus();
                break;
            case TransferVideoItem.SKIPPED:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_upload_skipped);
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.str_download_skipped);
                }
                ret.showTransferSkippedStatus();
                break;
            case TransferVideoItem.DONE_FAILED_WIFI_ONLY:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_paused_wifi_only);
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.str_paused_wifi_only);
                }
                ret.showTransferFailedWifiOnlyStatus();
                break;
            case TransferVideoItem.DONE_FAILED_AUTHENTICATION_FAILURE:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_failed_authentication_failure);
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.str_failed_authentication_failure);
                }
                ret.showTransferFailedStatus();
                break;
            // Status 10 shows the certificate-failure text. The retry and play listeners below
            // handle the same value with a certificate dialog.
            case 10:
                if(mMode == MODE_UPLOAD) {
                    ret.setTextStatus(R.string.str_failed_sslcertificate_failure);
                }else if(mMode == MODE_DOWNLOAD){
                    ret.setTextStatus(R.string.str_failed_sslcertificate_failure);
                }
                ret.showTransferFailedStatus();
                break;
            default:
                ret.setTextStatus(R.string.wating);
                ret.showWaitingStatus();
                break;
        }

        // Speed, progress and sizes are read from the service on each bind rather than from the
        // item, so a redraw shows current figures.
        if (mMode == MODE_UPLOAD) {
            ret.setNasName(mUploadService.getServerName(item));
            ret.setAverageSpeed(mUploadService.getAverageSpeed(item));
            ret.setProgress(mUploadService.getProgress(item));
            // At 100 percent the pause button is hidden. This block never sets it back to visible.
            if(mUploadService.getProgress(item) == 100){
                ret.showPauseButton(false);
            }
            ret.setTextTotalSize(mUploadService.getTotalFileLengthInBytes(item));
            ret.setTextStartTime(mUploadService.getInsertTime(item));
            // A finished upload shows its total length as the transferred size, so the row reads
            // as complete even if the transferred counter differs.
            if (item.mTransferStatus == TransferVideoItem.DONE_SUCCESS)
                ret.setTextTransferedSize(mUploadService.getTotalFileLengthInBytes(item));
            else
                ret.setTextTransferedSize(mUploadService.getTransferedFileLengthInBytes(item));
            // New listener objects are created on each bind. They keep no state of their own and
            // take the item from the row passed to actionExecuted.
            ret.setTransferItemRemoveActionNotifyListener(new RemoveUploadItemActionNotifyListener());
            ret.setTransferItemRetryActionNotifyListener(new RetryUploadItemActionNotifyListener());
            ret.setTransferItemPauseActionNotifyListener(new StopUploadItemActionNotifyListener());
            ret.setTransferItemPlayActionNotifyListener(new PlayUploadItemActionNotifyListener());

            String path = "file://"+ item.getPath();

            Glide.with(ret.getItemImageView().getContext())
                    .load(Uri.parse(path))
                    .placeholder(item.getMediaType()!= -1 ? R.drawable.icon_video_preview: R.drawable.icon_photo_preview)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .into(ret.getItemImageView());
        }else if (mMode == MODE_DOWNLOAD) {
            // Unlike the upload branch, the pause button's visibility is not changed here, and an
            // extra open listener is attached.
            ret.setNasName(mDownloadService.getServerName(item));
            ret.setAverageSpeed(mDownloadService.getAverageSpeed(item));
            ret.setProgress(mDownloadService.getProgress(item));
            ret.setTextTotalSize(mDownloadService.getTotalFileLengthInBytes(item));
            ret.setTextStartTime(mDownloadService.getInsertTime(item));
            if (item.mTransferStatus == TransferVideoItem.DONE_SUCCESS)
                ret.setTextTransferedSize(mDownloadService.getTotalFileLengthInBytes(item));
            else
                ret.setTextTransferedSize(mDownloadService.getTransferedFileLengthInBytes(item));
            ret.setTransferItemRemoveActionNotifyListener(new RemoveDownloadItemActionNotifyListener());
            ret.setTransferItemRetryActionNotifyListener(new RetryDownloadItemActionNotifyListener());
            ret.setTransferItemOpenActionNotifyListener(new OpenDownloadItemActionNotifyListener());
            ret.setTransferItemPauseActionNotifyListener(new StopDownloadItemActionNotifyListener());
            ret.setTransferItemPlayActionNotifyListener(new PlayDownloadItemActionNotifyListener());

            // Download thumbnails come from the server through ServerUrlWrapper, keyed with the
            // selected server's unique id, or an empty id when none was given, plus the image URL
            // and file id.
            Glide.with(ret.getItemImageView().getContext())
                    .load(new ServerUrlWrapper( selServer!=null ? selServer.getUniqueID() : "",  item.getImageUrl(), item.getImageloader_FileID(), null))
                    .placeholder(item.getMediaType()!= -1 ? R.drawable.icon_video_preview: R.drawable.icon_photo_preview)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .into(ret.getItemImageView());
        }

        return ret;
    }

    /**
     * Only a tap on a successfully finished download reaches mListener, as actionExecuted(0, 0,
     * row). No other selection is forwarded.
     */
    class ListItemSelectedListener implements SelectedListener {

        @Override
        public void notifyItemSelected(TransferListItem i) {
            if(mMode == MODE_DOWNLOAD && i.getData().mTransferStatus == TransferVideoItem.DONE_SUCCESS)
            {
                if (mListener != null){
                    mListener.actionExecuted(0, 0, i);
                }
            }else if(mMode == MODE_UPLOAD){
                int transferStatus = i.getData().mTransferStatus;
            }

        }
    }

    /**
     * Removes the row's item through the upload service; the list updates on the next poll.
     */
    private class RemoveUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            mUploadService.removeItem(item.getData());
        }

    }

    /**
     * Restarts an upload and asks first in three cases. These are: an item waiting for Wi-Fi while
     * on mobile data, a skipped item, and an item with status 10. Any other status starts at once.
     */
    private class RetryUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            TransferVideoItem i = item.getData();
            // The result of networkIsAvailable is ignored. getConnectiveType is read right after
            // it.
            QCL_NetworkCheck.networkIsAvailable(mContext);
            if(i != null) {
                // The 3G prompt appears only when both conditions hold: a Wi-Fi-only item on Wi-Fi
                // retries without a prompt.
                if(i.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_use_3G);
                    // Confirming sets network policy 0 and forces 3G on the task, if one exists,
                    // before startItem. Any exception is logged, and cancel leaves the item as it
                    // is.
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoUploadTask task = mUploadService.getTask(i);
                                if(task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mUploadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == TransferVideoItem.SKIPPED){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    // Confirming a skipped item switches its task to the overwrite rule before
                    // restarting. When no task exists, the item still starts, with its policies
                    // unchanged.
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoUploadTask task = mUploadService.getTask(i);
                                if(task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                    // The "replace" upload policy, which the request sends, is set
                                    // on both the task and the item, as the play path does.
                                    task.setUploadPolicy("replace");
                                    i.setUploadPolicy("replace");
                                }
                                mUploadService.startItem(i);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == 10){
                    // The task is fetched before the dialog, and both the check and the confirm
                    // handler use that same reference.
                    QvideoUploadTask task = mUploadService.getTask(i);
                    // The certificate dialog is shown unless the task is already marked as
                    // passed. An already passed task is started directly.
                    if(task == null || !task.isSSLCertificatePass()) {
                        String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));
                        QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.app_name), message, false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pass flag is set on the task before the service is told
                                // about it on a background thread.
                                if(task != null){
                                    task.setSSLCertificatePass(true);
                                }

                                if(mUploadService != null){
                                    // This unbraced if guards only the thread start. startItem
                                    // below runs even when task is null, and it does not wait for
                                    // applyTaskCertificatePass to finish.
                                    if(task != null)
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mUploadService.applyTaskCertificatePass(task);
                                        }
                                    }).start();
                                    mUploadService.startItem(i);
                                }
                            }
                        }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do Nothing
                            }
                        });
                    }else{
                        mUploadService.startItem(i);
                    }
                }else{
                    // Statuses not handled above restart with no prompt.
                    mUploadService.startItem(i);
                }
            }
        }

    }

    /**
     * Stops the upload through the service. The row's status changes once the next poll brings the
     * new state.
     */
    private class StopUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            mUploadService.stopItem(item.getData());
        }

    }

    /**
     * Starts or resumes an upload with the same prompts as the retry action. For status 10,
     * however, the dialog always appears, and confirming only marks the task as passed, with no
     * applyTaskCertificatePass call.
     */
    private class PlayUploadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            TransferVideoItem i = item.getData();
            QCL_NetworkCheck.networkIsAvailable(mContext);
            if(i != null) {
                if(i.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_use_3G);
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoUploadTask task = mUploadService.getTask(i);
                                if(task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mUploadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == TransferVideoItem.SKIPPED){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    // Confirming sets the overwrite rule and the "replace" policy on the task and
                    // the item, then starts it. A missing task skips the policy changes but still
                    // starts.
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoUploadTask task = mUploadService.getTask(i);
                                if(task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                    // The "replace" upload policy is set on both the task and the
                                    // item, so they agree.
                                    task.setUploadPolicy("replace");
                                    i.setUploadPolicy("replace");
                                }
                                mUploadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == 10){
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));
                    // The message inserts the app name into the certificate warning text, and
                    // cancel does nothing.
                    QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.app_name), message, false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Here the task is looked up only after the user confirms, so it
                            // reflects the service state at that moment.
                            QvideoUploadTask task = mUploadService.getTask(i);
                            if(task != null) {
                                task.setSSLCertificatePass(true);
                            }
                            mUploadService.startItem(i);
                        }
                    }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                }else{
                    mUploadService.startItem(i);
                }
            }
        }

    }

    /**
     * Removes the row's item through the download service.
     */
    private class RemoveDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            mDownloadService.removeItem(item.getData());
        }

    }

    /**
     * Download version of the retry flow: the same three prompts go through mDownloadService and
     * QvideoDownloadTask.
     */
    private class RetryDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            TransferVideoItem i = item.getData();
            QCL_NetworkCheck.networkIsAvailable(mContext);

            if(i != null) {
                if(i.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_use_3G);
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoDownloadTask task = mDownloadService.getTask(i);
                                if(task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mDownloadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == TransferVideoItem.SKIPPED){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    // For downloads only the overwrite rule is changed; no upload policy is
                    // involved.
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoDownloadTask task = mDownloadService.getTask(i);
                                if(task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                mDownloadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == 10){
                    // The certificate dialog is shown unless the task is already marked as
                    // passed. Otherwise the item starts directly.
                    QvideoDownloadTask task = mDownloadService.getTask(i);
                    // A task that already passed the certificate check skips the dialog and starts
                    // directly; a null task always shows the dialog.
                    if(task == null || !task.isSSLCertificatePass()) {
                        String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));
                        QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.app_name), message, false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(task != null){
                                    task.setSSLCertificatePass(true);
                                }

                                if(mDownloadService != null){
                                    // As with uploads, this if covers only the background apply.
                                    // startItem runs whenever the service is non-null.
                                    if(task != null)
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDownloadService.applyTaskCertificatePass(task);
                                        }
                                    }).start();
                                    mDownloadService.startItem(i);
                                }
                            }
                        }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do Nothing
                            }
                        });
                    }else{
                        mDownloadService.startItem(i);
                    }
                }else{
                    mDownloadService.startItem(i);
                }
            }
        }

    }

    /**
     * Opens a finished download in another app with ACTION_VIEW. The MIME type comes from the file
     * name via the parsed table.
     */
    private class OpenDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            if(mMode == MODE_DOWNLOAD) {
                String mimeType = mMimeTypes.getMimeType(item.getData().getFilename());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file path is the destination path joined directly to the file name with no
                // separator added, so the destination path must end with one.
                intent.setDataAndType(Uri.fromFile(new QCL_File(mContext, item.getData().getDownloadDestPath() + item.getData().getFilename())), mimeType);
                mContext.startActivity(intent);

            }
        }

    }

    /**
     * Unlike the upload stop, this passes the context along with the item.
     */
    private class StopDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            mDownloadService.stopItem(mContext, item.getData());
        }

    }

    /**
     * Download version of the play flow. In the status 10 dialog, cancel also calls startItem, so
     * the item restarts without being marked as passed.
     */
    private class PlayDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionId, int description, TransferListItem item) {
            TransferVideoItem i = item.getData();

            QCL_NetworkCheck.networkIsAvailable(mContext);

            if(i != null) {
                if(i.mTransferStatus == TransferVideoItem.DONE_FAILED_WIFI_ONLY && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_use_3G);
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoDownloadTask task = mDownloadService.getTask(i);
                                if(task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mDownloadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == TransferVideoItem.SKIPPED){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QvideoDownloadTask task = mDownloadService.getTask(i);
                                if(task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                mDownloadService.startItem(i);
                            }catch (Exception e){
                                DebugLog.log(e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do Nothing
                        }
                    });
                    alertDialogBuilder.show();
                }else if(i.mTransferStatus == 10){
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.app_name));
                    QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.app_name), message, false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task is looked up when the user confirms, then marked as passed
                            // before the start. No background apply call is made on this path.
                            QvideoDownloadTask task = mDownloadService.getTask(i);
                            if(task != null) {
                                task.setSSLCertificatePass(true);
                            }
                            if(mDownloadService != null){
                                mDownloadService.startItem(i);
                            }
                        }
                    }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mDownloadService != null){
                                mDownloadService.startItem(i);
                            }
                        }
                    });
                }else{
                    // Other statuses start the item directly when the service exists.
                    if(mDownloadService != null){
                        mDownloadService.startItem(i);
                    }
                }
            }
        }

    }
}
