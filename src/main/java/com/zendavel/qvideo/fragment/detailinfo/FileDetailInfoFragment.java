/*
 * Shows one video's metadata in a detail panel and, when the fragment has edit authority, lets the
 * user change the title, classification, color label, rating, tags and description on the server.
 * initDetailItemLayout binds the views, builds the grid of action icons and fills every field from
 * the static videoItem through updateVideoDetailInfo. Each edit follows the same path: a click
 * listener opens a dialog, its confirm button shows a progress dialog and starts a worker Runnable
 * on a new Thread, and the worker lazily creates mVideoStationAPI and sends the change. The worker
 * writes the new value into videoItem only when the call returns true, then sends an empty message
 * to a Handler that refreshes one view. Because videoItem is static, every instance, worker and
 * handler reads and writes the same entry.
 */
package com.zendavel.qvideo.fragment.detailinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.activity.detailinfo.ExpandableHeightGridView;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.base.ui.activity.fragment.QBU_DetailFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;

/**
 * Fills the hooks of QBU_DetailFragment with this screen's layout resources, detail content and
 * icon actions, and hands play and menu actions to the host activity through mDetailInterface
 * before closing the host's right drawer.
 */
public class FileDetailInfoFragment extends QBU_DetailFragment {

    /**
     * Static, so it is shared by every instance; initGridMenuList replaces it with a new list each
     * time, and updateVideoDetailInfo passes it to setGridIconMenuList, so it must be built before
     * that call.
     */
    private static ArrayList<GridMenuIconItem> mGridMenuList;
    /**
     * The entry shown and edited by this screen; set by the four-argument constructor or
     * setVideoItem and read by every view update, worker and handler, so assigning it from
     * anywhere changes what all of them act on.
     */
    public static VideoEntry videoItem;
    private AppCompatActivity mActivity;
    private QCL_Server mServer;
    private ExpandableHeightGridView mButtonGridView;

    private TextView mVideoTitle = null;
    private TextView mVideoTitleHeader = null;
    private TextView mVideoClassification = null;
    private TextView mVideoTag = null;
    private TextView mVideoDescription = null;
    private TextView mVideoTagHeader = null;
    private TextView mVideoDescriptionHeader = null;
    private TextView mVideoType = null;
    private TextView mVideoDimensions = null;
    private TextView mVideoSize = null;
    private TextView mVideoModifiedDate = null;
    private TextView mVideoDateImported = null;
    private TextView mVideoDateTaken = null;
    private TextView mVideoDuration = null;
    private TextView mVideoPath = null;
    private TextView mVideoColorLabel = null;
    private TextView mVideoColorLabelHeader = null;
    private LinearLayout mVideoRating = null;
    private RatingBar displayRatingBar = null;
    private AlertDialog mEditRatingDialog = null;
    private RatingBar mRatingBar = null;
    private AlertDialog mEditColorLabelDialog = null;
    /**
     * Color level picked in the color label dialog, from 0 to 6; seeded from the video's current
     * level when the dialog opens, changed by the row listeners, and sent when OK is pressed.
     */
    private int colorSelect = 0;
    private LinearLayout mColorLabelLinearLayout = null;
    private LinearLayout mClassificationLinearLayout = null;
    /**
     * Index into mClassifiationValueArray; seeded from the video's mask when the dialog opens,
     * changed on each item tap, sent on confirm, and read again by handlerUpdateClassifiation to
     * pick the label it shows.
     */
    private int classificationSelect = 0;
    /**
     * The raw classification labels from resources, kept so the extended list can be built by
     * copying them and appending one more entry.
     */
    private String mBaseClassificationArray[] = null;
    /**
     * Labels actually shown, indexed by the video's mask value; either the base array or the base
     * array plus a karaoke entry at the end.
     */
    private String mClassifiationValueArray[] = null;
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Created on first use by whichever worker thread runs first, then reused by later edits.
     */
    protected VideoStationAPI mVideoStationAPI = null;
    /**
     * Passed to every server call made by the workers.
     */
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    private ImageView mDetailItemThumbnail = null;
    private ImageView mDetailItemPlayIcon = null;
    private ImageView mDetailItemHDIcon = null;
    private QCL_Session mSession = null;
    protected FragmentCallback mCallbacks = null;
    /**
     * Only the four-argument constructor sets this, so a fragment built any other way stays
     * read-only and gets no edit listeners.
     */
    protected boolean mHasEditAuthority = false;
    /**
     * Set in onAttach only when the host activity implements FileDetailModeInterface; it receives
     * the action ids from the thumbnail, icon grid and play-via-other-app button.
     */
    protected FileDetailModeInterface mDetailInterface = null;
    /**
     * Obtained in onCreate, so hasPlayWithThirdPartyButton depends on onCreate having already run.
     */
    protected ChromeCastManager mCastManager = null;

    /**
     * No-argument constructor; onCreate repeats the server lookup whenever mServer is still null,
     * so the server can still come from the host activity at that point.
     */
    public FileDetailInfoFragment() {
        mActivity = (AppCompatActivity) getActivity();
        if (mActivity instanceof MainVideoActivityWithCommon) {
            mServer = ((MainVideoActivityWithCommon) mActivity).getServer();
        }
    }

    /**
     * Takes the server, session, entry and edit permission directly; storing the entry in the
     * static videoItem replaces the entry for any other instance as well.
     */
    public FileDetailInfoFragment(QCL_Server server, QCL_Session session, VideoEntry entry, boolean hasEditAuthority) {
        mServer = server;
        mSession = session;
        videoItem = entry;
        mHasEditAuthority = hasEditAuthority;
    }

    /**
     * Replaces the shared entry only; the visible fields keep their old values until
     * updateVideoDetailInfo runs again.
     */
    public static void setVideoItem(VideoEntry entry) {
        videoItem = entry;
    }

    /**
     * Picks up the activity and, only when no server was supplied through the constructor, asks
     * the host for one; the cast manager is fetched here for later use.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mActivity = (AppCompatActivity) getActivity();
        if (mServer == null && mActivity instanceof MainVideoActivityWithCommon) {
            mServer = ((MainVideoActivityWithCommon) mActivity).getServer();
        }
        mCastManager = UILApplication.getCastManager(mActivity);
    }

    /**
     * The host must implement FragmentCallback or the cast throws ClassCastException;
     * FileDetailModeInterface is optional and is checked first.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (FragmentCallback) activity;
        if (activity instanceof FileDetailModeInterface) {
            this.mDetailInterface = (FileDetailModeInterface) activity;
        }
    }

    /**
     * Left empty; icon actions arrive through the int-id overload below.
     */
    @Override
    protected void onMenuIconClick(MenuItem menuItem) {

    }

    /**
     * Offers the play-with-another-app button only while the cast manager is not in the middle of
     * connecting.
     */
    @Override
    protected boolean hasPlayWithThirdPartyButton() {
        return !mCastManager.isConnecting();
    }

    /**
     * Forwards the tapped icon id to the host and then closes the right drawer; the cast assumes
     * the host is a MainVideoActivityWithCommon.
     */
    @Override
    protected void onMenuIconClick(int id) {
        this.mDetailInterface.detailFileAction(id);
        ((MainVideoActivityWithCommon) mActivity).openRightDrawer(false);
    }

    /**
     * Binds the thumbnail, play mark and quality icon from the icon view and every text field from
     * the content view, then fills them; returns true in every case, including when the guard
     * below skips the fill.
     */
    @Override
    protected boolean initDetailItemLayout(View detailItemView, View detailItemIconView, View detailItemContentView) {

        mDetailItemThumbnail = (ImageView) detailItemIconView.findViewById(R.id.imgVideo);
        mDetailItemPlayIcon = (ImageView) detailItemIconView.findViewById(R.id.imgMark);
        mDetailItemHDIcon = (ImageView) detailItemIconView.findViewById(R.id.imgHdIcon);
        // Tapping the thumbnail sends the same action as the play_with_quality menu id and closes
        // the drawer, so it plays the video rather than opening a larger image.
        mDetailItemThumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileDetailInfoFragment.this.mDetailInterface.detailFileAction(R.id.play_with_quality);
                ((MainVideoActivityWithCommon)FileDetailInfoFragment.this.mActivity).openRightDrawer(false);
            }
        });
        // Must run before updateVideoDetailInfo, which passes mGridMenuList to the base class.
        initGridMenuList();
        mVideoType = (TextView) detailItemContentView.findViewById(R.id.detail_info_file_type);
        mVideoDimensions = (TextView) detailItemContentView.findViewById(R.id.detail_info_dimension);
        mVideoSize = (TextView) detailItemContentView.findViewById(R.id.detail_info_size);
        mVideoModifiedDate = (TextView) detailItemContentView.findViewById(R.id.modified_date);
        mVideoDateImported = (TextView) detailItemContentView.findViewById(R.id.detail_date_imported);
        mVideoDateTaken = (TextView) detailItemContentView.findViewById(R.id.detail_date_taken);
        mVideoDuration = (TextView) detailItemContentView.findViewById(R.id.detail_info_duration);
        mVideoPath = (TextView) detailItemContentView.findViewById(R.id.detail_info_path);
        mVideoClassification = (TextView) detailItemContentView.findViewById(R.id.detail_info_classification);
        mVideoTag = (TextView) detailItemContentView.findViewById(R.id.detail_info_tag);
        mVideoDescription = (TextView) detailItemContentView.findViewById(R.id.detail_info_description);
        displayRatingBar = (RatingBar) detailItemContentView.findViewById(R.id.detail_info_rating);
        mVideoColorLabel = (TextView) detailItemContentView.findViewById(R.id.detail_info_color_label);
        // Edit listeners go on only with edit authority; without it every field is display-only.
        if (mHasEditAuthority) {
            mItemNameTextView.setOnClickListener(doEditTitle);
            mVideoClassification.setOnClickListener(doClassifiation);
            mVideoColorLabel.setOnClickListener(doEditColorLabel);
            mVideoTag.setOnClickListener(doEditTag);
            mVideoDescription.setOnClickListener(doEditDescription);
            // Returning true consumes every touch, so the bar never moves under the finger;
            // lifting the finger opens the rating dialog, and the value changes only after the
            // server accepts it.
            displayRatingBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        FileDetailInfoFragment.this.doEditRating();
                    }
                    return true;
                }
            });
        }
        // When the entry or either inflated view is missing, a debug toast is shown and all fields
        // stay as laid out.
        if (videoItem == null || getInflatedIconView() == null || getInflatedDetailContentView() == null) {
            DebugToast.show(getActivity(), "layout not initialized", Toast.LENGTH_SHORT);
        } else {
            updateVideoDetailInfo();
        }
        return true;
    }

    /**
     * Same pattern as the icon actions: send play_with_other_app to the host, then close the
     * drawer.
     */
    protected void setPlayViaOtherClick() {
        this.mDetailInterface.detailFileAction(R.id.play_with_other_app);
        ((MainVideoActivityWithCommon) mActivity).openRightDrawer(false);
    }

    /**
     * Builds the icon list in a fixed order: share, download, delete (left out in operation mode
     * 5), copy to collection, then transcode under extra conditions. For example in mode 5 on a TV
     * remote server the list is share, download, copy to collection.
     */
    private void initGridMenuList() {
        int mode = CommonResource.getCurrentOperationMode();
        mGridMenuList = new ArrayList<>();
        mGridMenuList.add(new GridMenuIconItem(R.id.share_link, getResources().getString(R.string.share_link), R.drawable.qbu_ic_info_share));
        mGridMenuList.add(new GridMenuIconItem(R.id.download_item, getResources().getString(R.string.download_item), R.drawable.qbu_ic_info_download));
        if (mode != 5) {
            mGridMenuList.add(new GridMenuIconItem(R.id.delete_item, getResources().getString(R.string.delete_item), R.drawable.qbu_ic_info_delete));
        }
        mGridMenuList.add(new GridMenuIconItem(R.id.copy_to_collection, getResources().getString(R.string.copy_to_collection), R.drawable.qbu_ic_info_copy_to));
        // mServer must already be set here; transcode needs a non-TV-remote server, a session,
        // login info stored under "VideoLoginInfo", and a transcode server flag other than "1".
        if (!mServer.isTVRemoteServer() && mSession != null) {
            VSStationInfo item = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
            if (item != null && !item.getTranscodeServer().equals("1")) {
                mGridMenuList.add(new GridMenuIconItem(R.id.add_to_transcode, getResources().getString(R.string.add_to_transcode), R.drawable.qbu_ic_info_transcode));
            }
        }
    }

    /**
     * Fills every field from videoItem; needs the views bound in initDetailItemLayout and a
     * non-null mSession, whose app version decides the classification list.
     */
    protected void updateVideoDetailInfo() {
        mDetailItemHDIcon.setVisibility(View.VISIBLE);
        mDetailItemHDIcon.setImageResource(Utils.getQualityImage(videoItem, false));
        // The server is handed to the loader before the load call that follows, so the thumbnail
        // request is made against this fragment's server.
        VideoImageLoader.setServer(mServer);
        VideoImageLoader.imageLoaderSet(videoItem, mSession, videoItem.getMediaId(), mDetailItemThumbnail, mDetailItemPlayIcon, null, R.drawable.icon_video_preview, videoItem.getFilename(), String.valueOf(videoItem.getDateModified()), false);
        setItemName(videoItem.getPictureTitle());
        // Re-attaches the title listener here because setItemName may have reset the name view.
        if (mHasEditAuthority) {
            mItemNameTextView.setOnClickListener(doEditTitle);
        }
        super.setPlayViaOtherAppButtonName(getResources().getString(R.string.play_with_other_app));
        setGridIconMenuList(mGridMenuList);
        // When comparing "2.4.2" with the session's app version returns zero or more, the karaoke
        // label is appended after the base labels: a base of 5 labels becomes 6, with karaoke at
        // index 5; otherwise the base array is used as is.
        if (QCL_FirmwareParserUtil.compareAPPversion("2.4.2", mSession.getNASAppVersion()) >= 0) {
            mBaseClassificationArray = getResources().getStringArray(R.array.detail_classication_arrays);
            mClassifiationValueArray = new String[(mBaseClassificationArray.length + 1)];
            for (int j = 0; j < mBaseClassificationArray.length; j++) {
                mClassifiationValueArray[j] = mBaseClassificationArray[j];
            }
            mClassifiationValueArray[mBaseClassificationArray.length] = getResources().getString(R.string.detail_classification_karaoke);
        } else {
            mClassifiationValueArray = getResources().getStringArray(R.array.detail_classication_arrays);
        }
        // The mask is used as an index into the labels; a mask at or beyond the list length falls
        // back to label 0, so with 5 labels a mask of 7 shows label 0.
        if (((long) videoItem.getMask()) < ((long) mClassifiationValueArray.length)) {
            mVideoClassification.setText(mClassifiationValueArray[videoItem.getMask()]);
        } else {
            mVideoClassification.setText(mClassifiationValueArray[0]);
        }
        // The numeric color level is turned into a string and then into a background resource, the
        // same conversion handlerUpdateColorLevel uses after an edit.
        mVideoColorLabel.setBackgroundResource(CommonResource.convertLabelToColor(mActivity, Long.toString(videoItem.getColorLevel())));
        mVideoTag.setText(videoItem.getKeywords());
        mVideoDescription.setText(videoItem.getComment());
        mVideoType.setText(videoItem.getMime());
        // Width and height joined with " X ", so 1920 and 1080 show as "1920 X 1080".
        String temp = videoItem.getWidth() + " X " + videoItem.getHeight();
        mVideoDimensions.setText(temp);
        mVideoSize.setText(Utils.readableFileSize(mActivity, Long.valueOf(videoItem.getFileSize()).longValue()));
        // A date string that already contains "-" is shown as it is; any other non-null value is
        // parsed as a number and converted with Utils.convertTimeToDate, and null is passed to
        // setText unchanged. The same rule applies to the imported and taken dates below.
        String modifiedDate = videoItem.getDateModified();
        if (modifiedDate != null && !modifiedDate.contains("-")) {
            modifiedDate = Utils.convertTimeToDate(Long.valueOf(videoItem.getDateModified()).longValue());
        }
        mVideoModifiedDate.setText(modifiedDate);
        String importedDate = videoItem.getAddToDbTime();
        if (importedDate != null && !importedDate.contains("-")) {
            importedDate = Utils.convertTimeToDate(Long.valueOf(videoItem.getAddToDbTime()).longValue());
        }
        mVideoDateImported.setText(importedDate);
        String takenDate = videoItem.getDateTime();
        if (takenDate != null && !takenDate.contains("-")) {
            takenDate = Utils.convertTimeToDate(Long.valueOf(videoItem.getDateTime()).longValue());
        }
        mVideoDateTaken.setText(takenDate);
        // An empty duration string is shown as the conversion of 0; any other value is parsed as
        // an int.
        int duration = 0;
        if (!videoItem.getDuration().equals("")) {
            duration = Integer.parseInt(videoItem.getDuration());
        }
        mVideoDuration.setText(Utils.convertDuration(duration));
        mVideoPath.setText(videoItem.getPrefix() + videoItem.getFilename());
        // The stored rating is converted to a star count string and parsed as a float for the bar;
        // layer 2 of the bar's LayerDrawable is tinted before the rating is set.
        float tmper = Float.parseFloat(CommonResource.convertRatingToStar(videoItem.getRating()));
        // tint the filled stars yellow
        ((LayerDrawable) this.displayRatingBar.getProgressDrawable()).getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        this.displayRatingBar.setRating(tmper);
    }

    /**
     * Opens a dialog with an EditText pre-filled with the current title. An empty entry shows a
     * warning and sends nothing; the dialog still closes because AlertDialog buttons dismiss it on
     * click.
     */
    private View.OnClickListener doEditTitle = new View.OnClickListener() {
        public void onClick(final View v) {
            final EditText et = new EditText(FileDetailInfoFragment.this.mActivity);
            et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            et.setText(videoItem.getPictureTitle());
            new AlertDialog.Builder(FileDetailInfoFragment.this.mActivity).setTitle(R.string.edit_video_name)
                                           .setMessage(videoItem.getPictureTitle())
                                           .setView(et)
                                           .setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        if (et.getText().toString().isEmpty()) {
                                                            QBU_MessageDialog.show(FileDetailInfoFragment.this.mActivity, R.string.warning, R.string.edit_video_name_is_empty);
                                                            return;
                                                        }
                                                        ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                        CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                                                        // The worker gets a null dialog; the progress dialog
                                                        // shown just above is hidden by handlerUpdateTitle
                                                        // when the worker finishes.
                                                        new Thread(new editTitle(et.getText().toString(), null)).start();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                           }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                 }
                                           }).show();
            // Focus is requested at once, but the keyboard is requested 200 ms later so the dialog
            // window is on screen when showSoftInput runs.
            et.requestFocus();
            et.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).showSoftInput(et, 0);
                }
            }, 200);
        }
    };

    /**
     * Worker for a title edit; carries the new title and an optional dialog to dismiss when done.
     */
    private class editTitle implements Runnable {
        String newTitle;
        Dialog progCreate;

        public editTitle(String title, Dialog prog) {
            this.newTitle = title;
            this.progCreate = prog;
        }

        /**
         * Runs on a background thread. The local title changes only when setFileTitle returns
         * true, but the handler is signalled in every case, so on failure the name view is reset
         * to the stored title and the progress dialog still closes.
         */
        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            if (FileDetailInfoFragment.this.mVideoStationAPI.setFileTitle(FileDetailInfoFragment.videoItem, this.newTitle, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setPictureTitle(this.newTitle);
            }
            if(this.progCreate!=null) {
                this.progCreate.dismiss();
            }
            FileDetailInfoFragment.this.handlerUpdateTitle.sendEmptyMessage(0);
        }
    }

    /**
     * Built when the fragment is constructed, so it runs on that thread's looper; it rewrites the
     * name and hides the progress dialog, the only handler here that hides it.
     */
    private Handler handlerUpdateTitle = new Handler() {
        public void handleMessage(Message msg) {
            FileDetailInfoFragment.this.mItemNameTextView.setText(videoItem.getPictureTitle());
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
        }
    };

    private AlertDialog mClassifiationAlertDialog = null;
    /**
     * Rebuilds the label list with the same version rule as updateVideoDetailInfo, seeds
     * classificationSelect with the current mask and checks that entry, then uses one listener
     * class for the list items and both buttons.
     */
    private View.OnClickListener doClassifiation = new View.OnClickListener() {
         public void onClick(View v) {
            AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(FileDetailInfoFragment.this.mActivity);
            singleChoiceDialog.setTitle(R.string.edit_video_classification);
            if (QCL_FirmwareParserUtil.compareAPPversion("2.4.2", FileDetailInfoFragment.this.mSession.getNASAppVersion()) >= 0) {
                FileDetailInfoFragment.this.mBaseClassificationArray = FileDetailInfoFragment.this.getResources().getStringArray(R.array.detail_classication_arrays);
                FileDetailInfoFragment.this.mClassifiationValueArray = new String[(FileDetailInfoFragment.this.mBaseClassificationArray.length + 1)];
                for (int j = 0; j < FileDetailInfoFragment.this.mBaseClassificationArray.length; j++) {
                    FileDetailInfoFragment.this.mClassifiationValueArray[j] = FileDetailInfoFragment.this.mBaseClassificationArray[j];
                }
                FileDetailInfoFragment.this.mClassifiationValueArray[FileDetailInfoFragment.this.mBaseClassificationArray.length] = FileDetailInfoFragment.this.getResources().getString(R.string.detail_classification_karaoke);
            } else {
                FileDetailInfoFragment.this.mClassifiationValueArray = FileDetailInfoFragment.this.getResources().getStringArray(R.array.detail_classication_arrays);
            }
            FileDetailInfoFragment.this.classificationSelect = videoItem.getMask();
            singleChoiceDialog.setSingleChoiceItems(FileDetailInfoFragment.this.mClassifiationValueArray, videoItem.getMask(), new ClassifiationOnClickListener());
            singleChoiceDialog.setPositiveButton(R.string.confirm, new ClassifiationOnClickListener());
            singleChoiceDialog.setNegativeButton(R.string.cancel, new ClassifiationOnClickListener());
            FileDetailInfoFragment.this.mClassifiationAlertDialog = singleChoiceDialog.create();
            // A touch outside the dialog cancels it without sending anything.
            FileDetailInfoFragment.this.mClassifiationAlertDialog.setCanceledOnTouchOutside(true);
            FileDetailInfoFragment.this.mClassifiationAlertDialog.show();
        }
    };

    /**
     * Tells items from buttons by the which argument: buttons come as the negative DialogInterface
     * constants, list taps as their zero-based index.
     */
    private class ClassifiationOnClickListener implements DialogInterface.OnClickListener {
        private ClassifiationOnClickListener() {
        }

        /**
         * An item tap only records the index; nothing is sent until confirm. Tapping index 2 and
         * then confirm sends 2, while cancel sends nothing and leaves classificationSelect at 2.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    return;
                case DialogInterface.BUTTON_POSITIVE:
                    CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                    new Thread(new editClassification(FileDetailInfoFragment.this.classificationSelect, null)).start();
                    dialog.dismiss();
                    return;
                default:
                    FileDetailInfoFragment.this.classificationSelect = which;
                    return;
            }
        }
    }

    /**
     * Worker for a classification change; sends the index through setFileMediaType and stores it
     * as the mask only on success.
     */
    private class editClassification implements Runnable {
        int newClassificationValue;
        Dialog progCreate;

        public editClassification(int newClassificationValue, Dialog prog) {
            this.newClassificationValue = newClassificationValue;
            this.progCreate = prog;
        }

        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            if (FileDetailInfoFragment.this.mVideoStationAPI.setFileMediaType(FileDetailInfoFragment.videoItem, this.newClassificationValue, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setMask(this.newClassificationValue);
            }
            // The progress dialog is hidden from the worker thread before the handler is
            // signalled.
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
            FileDetailInfoFragment.this.handlerUpdateClassifiation.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the label for classificationSelect, falling back to label 0 when the index is past the
     * end of the list.
     */
    private Handler handlerUpdateClassifiation = new Handler() {
        public void handleMessage(Message msg) {
            int shown = FileDetailInfoFragment.this.classificationSelect < FileDetailInfoFragment.this.mClassifiationValueArray.length ? FileDetailInfoFragment.this.classificationSelect : 0;
            FileDetailInfoFragment.this.mVideoClassification.setText(FileDetailInfoFragment.this.mClassifiationValueArray[shown]);
        }
    };

    /**
     * Builds a color label dialog with seven rows for levels 0 to 6; any previous dialog is
     * dismissed first so only one is open.
     */
    private View.OnClickListener doEditColorLabel = new View.OnClickListener() {
        public void onClick(View v) {
            if (FileDetailInfoFragment.this.mEditColorLabelDialog != null) {
                FileDetailInfoFragment.this.mEditColorLabelDialog.dismiss();
                FileDetailInfoFragment.this.mEditColorLabelDialog = null;
            }
            View colorLabelView = ((LayoutInflater) FileDetailInfoFragment.this.mActivity.getSystemService("layout_inflater")).inflate(R.layout.colorlabel_edit_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(FileDetailInfoFragment.this.mActivity);
            alert.setView(colorLabelView);
            alert.setTitle(R.string.edit_video_colorlabel);
            alert.setCancelable(true);
            RelativeLayout select0 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list0);
            RelativeLayout select1 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list1);
            RelativeLayout select2 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list2);
            RelativeLayout select3 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list3);
            RelativeLayout select4 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list4);
            RelativeLayout select5 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list5);
            RelativeLayout select6 = (RelativeLayout) colorLabelView.findViewById(R.id.colorlabel_list6);
            final RadioButton radio_btn0 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn0);
            final RadioButton radio_btn1 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn1);
            final RadioButton radio_btn2 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn2);
            final RadioButton radio_btn3 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn3);
            final RadioButton radio_btn4 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn4);
            final RadioButton radio_btn5 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn5);
            final RadioButton radio_btn6 = (RadioButton) colorLabelView.findViewById(R.id.radio_btn6);
            // Checks the row matching the current level; a level outside 0 to 6 checks row 0 and
            // selects 0.
            switch (videoItem.getColorLevel()) {
                case 0:
                    radio_btn0.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 0;
                    break;
                case 1:
                    radio_btn1.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 1;
                    break;
                case 2:
                    radio_btn2.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 2;
                    break;
                case 3:
                    radio_btn3.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 3;
                    break;
                case 4:
                    radio_btn4.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 4;
                    break;
                case 5:
                    radio_btn5.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 5;
                    break;
                case 6:
                    radio_btn6.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 6;
                    break;
                default:
                    radio_btn0.setChecked(true);
                    FileDetailInfoFragment.this.colorSelect = 0;
                    break;
            }
            // Each row sets colorSelect to its level and checks its own radio while clearing the
            // other six, so exactly one stays checked whichever row is tapped.
            select0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 0;
                    radio_btn0.setChecked(true);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(false);
                }
            });
            select1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 1;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(true);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(false);
                }
            });
            select2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 2;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(true);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(false);
                }
            });
            select3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 3;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(true);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(false);
                }
            });
            select4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 4;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(true);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(false);
                }
            });
            select5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 5;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(true);
                    radio_btn6.setChecked(false);
                }
            });
            select6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FileDetailInfoFragment.this.colorSelect = 6;
                    radio_btn0.setChecked(false);
                    radio_btn1.setChecked(false);
                    radio_btn2.setChecked(false);
                    radio_btn3.setChecked(false);
                    radio_btn4.setChecked(false);
                    radio_btn5.setChecked(false);
                    radio_btn6.setChecked(true);
                }
            });
            // OK closes the dialog, shows progress and sends colorSelect as a string; the worker
            // parses it back to an integer.
            alert.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                    new Thread(new editColorLabel(String.valueOf(FileDetailInfoFragment.this.colorSelect), null)).start();
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            FileDetailInfoFragment.this.mEditColorLabelDialog = alert.create();
            FileDetailInfoFragment.this.mEditColorLabelDialog.show();
        }
    };

    /**
     * Worker for a color label change; parses the string back to an int for setColorLabel and
     * stores it as the color level only on success.
     */
    private class editColorLabel implements Runnable {
        String newColorLabel;
        Dialog progCreate;

        public editColorLabel(String input, Dialog prog) {
            this.newColorLabel = input;
            this.progCreate = prog;
        }

        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            if (FileDetailInfoFragment.this.mVideoStationAPI.setColorLabel(Integer.valueOf(this.newColorLabel), FileDetailInfoFragment.videoItem, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setColorLevel(Integer.valueOf(this.newColorLabel).intValue());
            }
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
            FileDetailInfoFragment.this.handlerUpdateColorLevel.sendEmptyMessage(0);
        }
    }

    /**
     * Redraws the label background from the stored color level, so after a failed call the old
     * color is shown again.
     */
    private Handler handlerUpdateColorLevel = new Handler() {
        public void handleMessage(Message msg) {
            FileDetailInfoFragment.this.mVideoColorLabel.setBackgroundResource(CommonResource.convertLabelToColor(FileDetailInfoFragment.this.mActivity, String.valueOf(videoItem.getColorLevel())));
        }
    };

    private View.OnClickListener doEditRatingListener = new View.OnClickListener() {
        public void onClick(View v) {
            FileDetailInfoFragment.this.doEditRating();
        }
    };

    /**
     * Builds the rating dialog, dismissing any earlier one first so only one is open. mRatingBar
     * is kept in a field because the OK handler reads its value after the dialog is built.
     */
    private void doEditRating() {
        if (this.mEditRatingDialog != null) {
            this.mEditRatingDialog.dismiss();
            this.mEditRatingDialog = null;
        }
        View ratingView = ((LayoutInflater) this.mActivity.getSystemService("layout_inflater")).inflate(R.layout.ratingbar_edit_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this.mActivity);
        alert.setView(ratingView);
        alert.setTitle(R.string.edit_video_rating);
        alert.setCancelable(true);
        this.mRatingBar = (RatingBar) ratingView.findViewById(R.id.dialog_ratingbar);
        // Starts the dialog's bar at the stored rating, converted to stars the same way as the
        // display bar.
        float tmper = Float.parseFloat(CommonResource.convertRatingToStar(videoItem.getRating()));
        // tint the filled stars yellow
        ((LayerDrawable) DrawableCompat.unwrap(this.mRatingBar.getProgressDrawable())).getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        this.mRatingBar.setRating(tmper);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                // Sends the bar's float value; the worker turns it into the server's rating scale.
                new Thread(new editRating(FileDetailInfoFragment.this.mRatingBar.getRating(), null)).start();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        this.mEditRatingDialog = alert.create();
        this.mEditRatingDialog.show();
    }

    /**
     * Worker for a rating change; converts stars to the server's value, sends it with setRating
     * and stores it only on success.
     */
    private class editRating implements Runnable {
        float newRating;
        Dialog progCreate;

        public editRating(float rating, Dialog prog) {
            this.newRating = rating;
            this.progCreate = prog;
        }

        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            // The cast drops any fraction before conversion, so 3.5 stars becomes 3 and is sent as
            // "60"; 0.5 becomes 0 and is sent as "0".
            String strRating = FileDetailInfoFragment.this.convertStarToRating(String.valueOf((int) this.newRating));
            DebugLog.log("[QNAP]---editRating strRating:" + strRating);
            if (FileDetailInfoFragment.this.mVideoStationAPI.setRating(strRating, FileDetailInfoFragment.videoItem, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setRating(Integer.parseInt(strRating));
            }
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
            FileDetailInfoFragment.this.handlerUpdateRating.sendEmptyMessage(0);
        }
    }

    /**
     * Re-reads the stored rating and converts it back to stars, so the display bar shows the new
     * value on success and the old one on failure.
     */
    private Handler handlerUpdateRating = new Handler() {
        public void handleMessage(Message msg) {
            Float temp = Float.valueOf(Float.parseFloat(CommonResource.convertRatingToStar(FileDetailInfoFragment.videoItem.getRating())));
            FileDetailInfoFragment.this.displayRatingBar.setRating(temp.floatValue());
        }
    };

    /**
     * Same dialog flow as the title edit, pre-filled with the current keywords; here no empty
     * check is made, so an empty string is sent like any other.
     */
    private View.OnClickListener doEditTag = new View.OnClickListener() {
        public void onClick(final View v) {
            final EditText et = new EditText(FileDetailInfoFragment.this.mActivity);
            et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            et.setText(videoItem.getKeywords());
            new AlertDialog.Builder(FileDetailInfoFragment.this.mActivity).setTitle(R.string.edit_video_add_tag)
                                           .setMessage(R.string.edit_video_add_tag_hint)
                                           .setView(et)
                                           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                        CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                                                        new Thread(new editTag(et.getText().toString(), null)).start();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                           }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                 }
                                           }).show();
            et.requestFocus();
            et.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).showSoftInput(et, 0);
                }
            }, 200);
        }
    };

    /**
     * Worker for a tag edit; stores the new keywords only when setFileKeyword returns true.
     */
    private class editTag implements Runnable {
        String newTag;
        Dialog progCreate;

        public editTag(String input, Dialog prog) {
            this.newTag = input;
            this.progCreate = prog;
        }

        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            if (FileDetailInfoFragment.this.mVideoStationAPI.setFileKeyword(FileDetailInfoFragment.videoItem, this.newTag, 0, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setKeywords(this.newTag);
            }
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
            FileDetailInfoFragment.this.handlerUpdateTag.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the stored keywords, which keep their old value when the server call fails.
     */
    private Handler handlerUpdateTag = new Handler() {
        public void handleMessage(Message msg) {
            FileDetailInfoFragment.this.mVideoTag.setText(videoItem.getKeywords());
        }
    };

    /**
     * Same dialog flow as the tag edit, pre-filled with the current comment and with no empty
     * check.
     */
    private View.OnClickListener doEditDescription = new View.OnClickListener() {
        public void onClick(final View v) {
            final EditText et = new EditText(FileDetailInfoFragment.this.mActivity);
            et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            et.setText(videoItem.getComment());
            new AlertDialog.Builder(FileDetailInfoFragment.this.mActivity).setTitle(R.string.edit_video_add_description)
                                           .setMessage(R.string.edit_video_add_description_hint)
                                           .setView(et)
                                           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                        CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), true, null);
                                                        new Thread(new editDescription(et.getText().toString(), null)).start();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                           }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                 }
                                           }).show();
            et.requestFocus();
            et.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) FileDetailInfoFragment.this.mActivity.getSystemService("input_method")).showSoftInput(et, 0);
                }
            }, 200);
        }
    };

    /**
     * Worker for a description edit; stores the new comment only when setFileComment returns true.
     */
    private class editDescription implements Runnable {
        String newDescription;
        Dialog progCreate;

        public editDescription(String input, Dialog prog) {
            this.newDescription = input;
            this.progCreate = prog;
        }

        public void run() {
            if (FileDetailInfoFragment.this.mVideoStationAPI == null) {
                FileDetailInfoFragment.this.mVideoStationAPI = new VideoStationAPI(FileDetailInfoFragment.this.mActivity, FileDetailInfoFragment.this.mServer);
            }
            if (FileDetailInfoFragment.this.mVideoStationAPI.setFileComment(FileDetailInfoFragment.videoItem, this.newDescription, FileDetailInfoFragment.this.mCancelController)) {
                FileDetailInfoFragment.videoItem.setComment(this.newDescription);
            }
            CommonResource.showCustomProgressDialog(FileDetailInfoFragment.this.getActivity(), false, null);
            FileDetailInfoFragment.this.handlerUpdateDescription.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the stored comment, which keeps its old value when the server call fails.
     */
    private Handler handlerUpdateDescription = new Handler() {
        public void handleMessage(Message msg) {
            FileDetailInfoFragment.this.mVideoDescription.setText(videoItem.getComment());
        }
    };

    private String convertColorToLabel(String color) {
        if (color.equals(getResources().getColor(R.color.select_white))) {
            return "0";
        }
        if (color.equals(getResources().getColor(R.color.select_yellow))) {
            return "1";
        }
        if (color.equals(getResources().getColor(R.color.select_red))) {
            return "2";
        }
        if (color.equals(getResources().getColor(R.color.select_blue))) {
            return "3";
        }
        if (color.equals(getResources().getColor(R.color.select_green))) {
            return "4";
        }
        if (color.equals(getResources().getColor(R.color.select_brown))) {
            return "5";
        }
        if (color.equals(getResources().getColor(R.color.select_purple))) {
            return "6";
        }
        return "0";
    }

    /**
     * Maps a star count to the server's rating value in steps of 20: 1 gives "20" and 5 gives
     * "100"; 0 and any count outside 1 to 5 give "0", and a non-numeric string throws
     * NumberFormatException.
     */
    private String convertStarToRating(String star) {
        switch (Integer.parseInt(star)) {
            case 1:
                return "20";
            case 2:
                return "40";
            case 3:
                return "60";
            case 4:
                return "80";
            case 5:
                return "100";
            default:
                return "0";
        }
    }

    @Override
    protected boolean hasRootViewPadding() {
        // Returns false so the base class adds no padding to the root view.
        return false;
    }

    @Override
    protected int getMainLayoutBackgroundColor() {
        // Returns a color resource id rather than a color value.
        return R.color.main_page_background_color;
    }

    @Override
    public String getActionBarTitleString() {
        // Returns null, so this fragment supplies no action bar title; the subtitle below is also
        // null.
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getDetailItemIconResId() {
        // Layout resource for the icon area; initDetailItemLayout looks up imgVideo, imgMark and
        // imgHdIcon in the icon view.
        return R.layout.widget_file_detail_info_thumbnail;
    }

    @Override
    protected int getDetailContentContainerResId() {
        // Layout resource for the content area holding the text fields, rating bar and color label
        // that initDetailItemLayout binds.
        return R.layout.widget_file_detail_info_detail_list;
    }

    /**
     * The options menu hooks are left empty, and doOptionsItemSelected reports every item as not
     * handled.
     */
    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Nothing is rebuilt on a configuration change.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returns false for every back press, so this fragment never handles the back press itself.
     */
    @Override
    public boolean processBackPressed() {
        return false;
    }
}
