/*
 * Builds the settings form for creating a video collection or editing an existing one, and sends
 * the result to the server. The fragment chooses a plain or a smart layout from
 * CommonResource.CURRENT_OPERACTION_MODE, and a view holder binds the form rows. For the smart
 * layout, an AsyncTask first loads classifications and tags, then the holder fills the rows. Each
 * row opens a dialog that edits a temporary value, which OK copies into a current value. The
 * confirm menu item runs a second task: it reads the current values, builds a JSON config, calls
 * create or update, and reports through a weak-reference Handler to the host's FragmentCallback.
 */
package com.zendavel.qvideo.fragment.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.addcollection.CollectionAddActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that drives the add and edit screens. Edit mode depends on the static pair
 * collectionFromEdit and isEditCollectionMode. These must be set through setVideoCollectionItem
 * before the fragment initialises, and onDetach clears them.
 */
public class CollectionAddFragmentVS5 extends BaseFragment {
    /**
     * Created in init and holds every form view plus each committed (mCurr) and in-dialog (mTmp)
     * choice. UpdateCollectionAsyncTask reads its fields directly when building the request.
     */
    private collectionSettingsViewHolder mCollectionInfo = null;
    /**
     * Host activity, cast in onAttach and used in onResume to register this fragment as the
     * activity's main fragment.
     */
    protected CollectionAddActivity mCollectionAddActivity = null;
    /**
     * Static, so it is shared by every instance of the fragment. When it is non-null, fillData
     * prefills the form from it, and the update path takes the collection id from it.
     */
    private static VideoCollectionEntry collectionFromEdit = null;
    /**
     * Chooses update versus create in UpdateCollectionAsyncTask and the action bar title. It is
     * set true only by setVideoCollectionItem and reset to false in onDetach.
     */
    public static boolean isEditCollectionMode = false;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the fragment. onPostExecute sends the create or update outcome through it.
     */
    private final MyHandler mHandlerFinish = new MyHandler(this);

    /**
     * Switches the next shown fragment into edit mode. It must run before init calls fillData;
     * otherwise the form opens with create defaults even though the update path would still be
     * taken.
     */
    public static void setVideoCollectionItem(VideoCollectionEntry itemData) {
        isEditCollectionMode = true;
        collectionFromEdit = itemData;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        // Plain collection layout by default. The smart layout replaces it only when the operation
        // mode equals 5, the same check that init and the holder use to add the filter rows.
        int layoutID = R.layout.fragment_add_new_collection_vs5;
        if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
            // smart collection layout
            layoutID = R.layout.fragment_add_new_smart_collection_vs5;
        }
        return layoutID;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // init never fails here; the value is always true.
        boolean isSuccess = true;
        mRootView = rootView;
        mActivity = (AppCompatActivity) getActivity();

        // Fetches the API object lazily. Both async tasks repeat this check because they can run
        // when the field is still null.
        if (mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        // The holder looks up views and attaches click listeners now; the extra filter rows are
        // bound only in mode 5.
        mCollectionInfo = new collectionSettingsViewHolder(mRootView, mActivity);
        // In mode 5, fillData loops over the classification list, so filling must wait until
        // GetClassificationListAsyncTask has stored the lists in its onPostExecute. In the plain
        // layout, the data can be filled straight away.
        if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
            new GetClassificationListAsyncTask().execute();

        } else {
            mCollectionInfo.fillData();
        }
        return isSuccess;
    }

    @Override
    public String getActionBarTitleString() {
        // Edit mode shows the collection-settings title; otherwise the create-collection title is
        // shown.
        if (isEditCollectionMode) {
            return getResources().getString(R.string.collection_setting_item);
        }
        return getResources().getString(R.string.create_collection_menu);
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // Only the confirm item starts a save. Every item is still reported as handled, because
        // the method returns true whatever the id.
        if (menuId == R.id.confirm_menu) {
            updateCollectionAction();
        }
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the menu contain only the edit_detail_menu items, rather than
        // adding them to whatever a previous inflation left.
        menu.clear();
        inflater.inflate(R.menu.edit_detail_menu, menu);
    }

    private void updateCollectionAction() {
        // Hides the soft keyboard using the title field's window token before either showing the
        // alert or starting the request.
        QCL_ScreenUtil.hideSoftInput(getActivity(), mCollectionInfo.getTitleNameEditText().getWindowToken());
        // An empty title only shows a non-cancelable alert and sends nothing. Any non-empty text
        // starts UpdateCollectionAsyncTask, which trims it.
        if (mCollectionInfo.getTitleName().isEmpty()) {
            showConfirmAlarm(getActivity().getResources().getString(R.string.str_collection_is_empty));
        } else {
            new UpdateCollectionAsyncTask().execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reuses the existing controller and resets it when the fragment is attached again, so the
        // result state from an earlier attach does not carry over.
        if (mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        } else {
            mCommandResultController.reset();
        }
        // Casts to CollectionAddActivity before the FragmentCallback check. The host must be both
        // types for onAttach to complete.
        mCollectionAddActivity = (CollectionAddActivity) getActivity();
        // The host must implement FragmentCallback, because MyHandler later calls onDataComplete
        // and onAddCollectionFinish on mCallbacks.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("[QNAP]---CollectionAddFragmentVS5 onDetach");
        // Clears the static edit state so that the next fragment instance starts in create mode.
        // Otherwise, a later create would prefill with the previously edited collection.
        collectionFromEdit = null;
        isEditCollectionMode = false;
    }

    @Override
    public void onResume() {
        // Registers this fragment as the activity's main fragment only when the registered
        // instance is of a different class, so repeated resumes do not register it again.
        if (!(mCollectionAddActivity.getMainActivtyFragmentInstance() instanceof CollectionAddFragmentVS5)) {
            DebugLog.log("[QNAP]---CollectionAddFragmentVS5 call setMainActivityFragmentInstance");
            mCollectionAddActivity.setMainActivityFragmentInstance(this);
        }
        super.onResume();
        switchOptionMenuStatus(true);
    }

    private void showConfirmAlarm(String message) {
        // Simple non-cancelable alert whose only button dismisses it. It is used for the
        // empty-title warning.
        final Dialog message_dialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setMessage(message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        message_dialog.show();
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment. Only the
     * WeakReference links them, which lets a discarded fragment be collected while messages are
     * pending.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CollectionAddFragmentVS5> mActivity;

        public MyHandler(CollectionAddFragmentVS5 activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the fragment has been collected; the message is then dropped
            // without calling back.
            CollectionAddFragmentVS5 parent = mActivity.get();
            if (parent != null) {
                // Calls onDataComplete first, then onAddCollectionFinish with the message. In that
                // message, what is 1 for success or 2 for failure, and obj holds the localized
                // result text.
                parent.mCallbacks.onDataComplete();
                parent.mCallbacks.onAddCollectionFinish(msg);
            }
        }
    }

    /**
     * Reads the holder's committed values, turns them into request fields and a JSON config, then
     * calls create or update. The outcome goes back through mHandlerFinish.
     */
    private class UpdateCollectionAsyncTask extends AsyncTask<Long, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute. It alone decides the reported outcome,
         * because doInBackground's return value is ignored.
         */
        boolean isSuccess = false;
        String mCommandResultMessage;
        String mCollectionName = "";
        String mExpiration = "";
        /**
         * The owner-edit flag, sent as 1 when the committed edit mode is 0 and as 0 otherwise,
         * including the initial -1.
         */
        int mEditByo = 0;
        int mShareWithNASUsers = 0;
        int mShareWithPublic = 0;

        /**
         * Collects the display mode and, in smart mode, the filter values. It is turned into the
         * JSON string that both the create and update calls receive.
         */
        Map<String, Object> configMap = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog before the background work starts; onPostExecute hides it
            // with mActivity.
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // Only the request copy of the title is trimmed; the check in updateCollectionAction
            // uses the untrimmed text.
            mCollectionName = mCollectionInfo.getTitleName().trim();
            // Example: mCurrEditMode 0 gives mEditByo 1; mCurrEditMode 1, or -1 for a new
            // collection whose share dialog was never confirmed, gives 0.
            mEditByo = mCollectionInfo.mCurrEditMode == 0 ? 1 : 0;
            mShareWithPublic = mCollectionInfo.mCurrShareMode == 2 ? 1 : 0;
            mShareWithNASUsers = (mCollectionInfo.mCurrShareMode == 1 || mShareWithPublic == 1) ? 1 : 0;

            // An mTime of 0 means forever and is sent as "0". Otherwise, the text in mExpiredTime
            // is sent: the server's raw value kept by fillData, or the "yyyy/MM/dd HH:mm" text set
            // by the valid-period dialog.
            if (mCollectionInfo.mTime == 0) {
                mExpiration = "0";
            } else {
                mExpiration = mCollectionInfo.mExpiredTime;
            }
            // Only a committed value of 1 selects poster. Both 0 and the initial -1 (display
            // dialog never confirmed for a new collection) send "thumb".
            if (mCollectionInfo.mCurrDisplayMode == 1) {
                configMap.put("displayMode", "poster");
            } else {
                configMap.put("displayMode", "thumb");
            }
            int collectionType = 0; // normal
            if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                // smart case, display detail content
                collectionType = 1; // smart

                // In each smart filter, -1 (any) is sent as an empty string rather than a number.
                // The same rule holds for type, rating, ColorLevel and w.
                if (mCollectionInfo.mCurrClassificationId != -1) {
                    configMap.put("type", mCollectionInfo.mCurrClassificationId);
                } else {
                    configMap.put("type", "");
                }

                if (mCollectionInfo.mCurrRating != -1) {
                    configMap.put("rating", mCollectionInfo.mCurrRating);
                } else {
                    configMap.put("rating", "");
                }

                if (mCollectionInfo.mCurrColor != -1) {
                    configMap.put("ColorLevel", mCollectionInfo.mCurrColor);
                } else {
                    configMap.put("ColorLevel", "");
                }

                // keywords carries the ";"-joined tag text, and time carries the "from-to" date
                // range. Both are empty strings when the filter is any.
                configMap.put("keywords", mCollectionInfo.mCurrTags);
                configMap.put("time", mCollectionInfo.mCurrDateTime);
                if (mCollectionInfo.mCurrWatchedStatus != -1) {
                    configMap.put("w", mCollectionInfo.mCurrWatchedStatus);
                } else {
                    configMap.put("w", "");
                }
                // fh and dur carry an operator followed by a number, such as ">720" or "<30", or
                // the empty string for any.
                configMap.put("fh", mCollectionInfo.mCurrResolution);
                configMap.put("dur", mCollectionInfo.mCurrDuration);
            }

            // JSONObject keeps the map's value types, so ids and levels become JSON numbers and
            // the any values become empty strings.
            JSONObject jsonConfig = new JSONObject(configMap);

            // Fetches the API object again in case it is still null when the task runs.
            if (mVideoStationAPI == null) {
                mVideoStationAPI = CommonResource.getVideoStationAPI();
            }
            // If no API object is available, no request is made. isSuccess stays false and
            // mCommandResultMessage stays null, so a failure with no message text is posted.
            if (mVideoStationAPI != null) {
                // Create path: the collection type, name, sharing flags, expiration, owner-edit
                // flag and config are passed as separate arguments, together with the base class's
                // cancel controller.
                if (!isEditCollectionMode) {
                    isSuccess = mVideoStationAPI.createCollectionVS5(null, collectionType, mCollectionName, mShareWithNASUsers, mShareWithPublic, mExpiration, mEditByo, jsonConfig.toString(), mCancelController);
                    if (isSuccess) {
                        mCommandResultMessage = getActivity().getResources().getString(R.string.str_create_collection_success);
                    } else {
                        mCommandResultMessage = getActivity().getResources().getString(R.string.str_create_collection_fail);
                    }
                } else {
                    // Update path: collectionFromEdit must be non-null here, since it supplies the
                    // id. The flags are converted from 0/1 ints into the booleans that
                    // VSCollectionConfig expects.
                    String collectionId = collectionFromEdit.getCollecionId();
                    DebugLog.log("[QNAP]---CollectionAddFragmentVS5 collectionId:" + collectionId);
                    VSCollectionConfig data = new VSCollectionConfig();
                    data.setCollectionType(collectionType);
                    data.setIsShared(mShareWithNASUsers != 0);
                    data.setCollectionName(mCollectionName);
                    data.setIsOpened(mShareWithPublic != 0);
                    data.setHasEditRightByOwner(mEditByo != 0);
                    data.setExpire(mExpiration);
                    data.setConfig(jsonConfig.toString());
                    isSuccess = mVideoStationAPI.upgradeCollectionSettings(collectionId, data, mCancelController);
                    if (isSuccess) {
                        mCommandResultMessage = getActivity().getResources().getString(R.string.str_edit_to_collection_success);
                    } else {
                        mCommandResultMessage = getActivity().getResources().getString(R.string.str_edit_to_collection_fail);
                    }
                }
            }
            // Always true. The real outcome travels in isSuccess and mCommandResultMessage.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CommonResource.showCustomProgressDialog(mActivity, false, null);
            // The handler message carries 1 for success and 2 for failure, with the localized
            // result text in obj.
            Message msg = mHandlerFinish.obtainMessage();
            if (isSuccess) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
            msg.obj = mCommandResultMessage;
            mHandlerFinish.sendMessage(msg);
        }
    }

    /**
     * Loads the classification list and, in mode 5, the tag list, then lets the holder prefill the
     * form. init starts it only in mode 5.
     */
    private class GetClassificationListAsyncTask extends AsyncTask<Long, Void, Boolean> {
        /**
         * Both results are handed to the holder in onPostExecute. They stay null if the task does
         * not fetch them.
         */
        private ArrayList<VSClassificationEntry> mClassificationList = null;
        private ArrayList<String> mTagList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            if (mVideoStationAPI == null) {
                mVideoStationAPI = CommonResource.getVideoStationAPI();
            }
            // Each call gets its own new cancel controller, so these fetches are not tied to the
            // fragment's mCancelController.
            mClassificationList = mVideoStationAPI.getClassificationList(new QtsHttpCancelController());
            // Tags are fetched only in mode 5, with an empty sort argument; otherwise mTagList
            // stays null and the tag dialog adds no check boxes.
            if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                //search all tags
                String sort = "";
                mTagList = mVideoStationAPI.getTagList(sort, new QtsHttpCancelController());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The lists must reach the holder before fillData, because in mode 5 fillData loops
            // over mClassificationList to find the edited collection's classification.
            mCollectionInfo.setClassificationList(mClassificationList);
            mCollectionInfo.setTagList(mTagList);
            mCollectionInfo.fillData();
            CommonResource.showCustomProgressDialog(mActivity, false, null);
        }
    }

    /**
     * Binds the form views and keeps each setting twice. An mTmp value is edited by a dialog's
     * listeners, and an mCurr value is committed on OK and read by the save task. Cancel leaves
     * mCurr untouched. onClick opens the dialog that matches the tapped row.
     */
    public static class collectionSettingsViewHolder implements View.OnClickListener {
        EditText titleName = null;
        TextView displayMode = null;
        TextView shareSettings = null;
        TextView validPeriodTitle = null;
        TextView validPeriod = null;
        ImageView validPeriodSeparate = null;
        LinearLayout dateTimeLayout = null;
        DatePicker datePicker = null;
        TimePicker timePicker = null;
        TextView videoClassificationTextView = null;
        RadioGroup radioClassificationGroup = null;
        TextView ratingTextView = null;
        ImageView ratingImageView = null;
        TextView colorLabelTextView = null;
        TextView colorLabelColorTextView = null;
        TextView tagTextView = null;
        TextView dateTakenTextView = null;
        TextView watchedTextView = null;
        RadioGroup radioResoGroup = null;
        TextView resolutionTextView = null;
        EditText durationEditText = null;
        TextView durationTextView = null;

        DatePicker dateTakenFromDatePicker = null;
        DatePicker dateTakenToDatePicker = null;
        RadioGroup radioEditGroup = null;
        LinearLayout tagLayout = null;
        RadioButton radioTagAny = null;
        Context mContext = null;
        /**
         * Committed display mode: -1 until fillData or the display dialog sets it, 0 for
         * thumbnail, 1 for poster.
         */
        int mCurrDisplayMode = -1;
        int mTmpDisplayMode = -1;
        /**
         * Kept in a field because the valid-period dialog uses its own layout buttons, and their
         * click handlers must reach the dialog to dismiss it.
         */
        private AlertDialog expirationSettingsDialog;

        int mCurrShareMode = 0; // 0: only me, 1: share with NAS users, 2: share with the public
        int mTmpShareMode = -1;
        int mCurrEditMode = -1; // 0: admin,  1: anyone
        int mTmpEditMode = -1;

        /**
         * Expiration text sent when mTime is non-zero. fillData stores the server's value
         * unchanged, and the valid-period dialog stores a "yyyy/MM/dd HH:mm" string.
         */
        String mExpiredTime = "";
        /**
         * Expiration in seconds since the epoch, with 0 meaning forever. Example: 1,000 becomes a
         * Date of 1,000,000 ms when the dialog restores the pickers.
         */
        Long mTime = (long) 0;

        /**
         * Classification id: -1 means any, and any other value is a server id parsed to an int,
         * which is also the id given to that classification's radio button.
         */
        int mTmpClassificationId = -1;
        int mCurrClassificationId = -1;
        /**
         * Rating: -1 means any; the dialog produces 20, 40, 60, 80 or 100 for one to five stars.
         */
        int mTmpRating = -1;
        int mCurrRating = -1;
        /**
         * Color label: -1 means any, otherwise 0 to 6, matching the color_label_0 to color_label_6
         * buttons.
         */
        int mTmpColor = -1;
        int mCurrColor = -1;
        /**
         * Watched status: -1 means any, 0 unwatched, 1 watching, 2 watched.
         */
        int mTmpWatchedStatus = -1;
        int mCurrWatchedStatus = -1;

        /**
         * An empty string means any. "temp" only marks that the between option is checked, so OK
         * knows to read the two date pickers.
         */
        String mTmpDateTime = "";
        /**
         * Committed range as "yyyy/MM/dd-yyyy/MM/dd", or an empty string for any.
         */
        String mCurrDateTime = "";
        /**
         * Operator character followed by a number, such as ">720" or "<30"; empty for any.
         */
        String mCurrResolution = "";
        String mCurrDuration = "";
        /**
         * Tags joined with ";". mCurrTagList holds the same tags split apart, and mTmpTagList is
         * the working copy that the tag dialog edits.
         */
        String mCurrTags = "";
        ArrayList<String> mTmpTagList = new ArrayList<>();
        ArrayList<String> mCurrTagList = new ArrayList<>();
        TextInputLayout editCollectionLayout;
        /**
         * Supplied by GetClassificationListAsyncTask through the setters. They remain null when
         * that task does not run.
         */
        private ArrayList<VSClassificationEntry> mClassificationList = null;
        private ArrayList<String> mTagList = null;

        /**
         * With a null root view, every view stays null. Each click listener is attached only if
         * its view exists in the inflated layout, and the filter rows are looked up only in mode
         * 5.
         */
        public collectionSettingsViewHolder(View rootView, Context context) {
            if (rootView != null) {
                this.mContext = context;
                this.editCollectionLayout = (TextInputLayout) rootView.findViewById(R.id.edit_collection_title_input_layout);
                this.titleName = (EditText) rootView.findViewById(R.id.edit_title);
                this.displayMode = (TextView) rootView.findViewById(R.id.collection_display_mode);
                if (this.displayMode != null) {
                    this.displayMode.setOnClickListener(this);
                }
                this.shareSettings = (TextView) rootView.findViewById(R.id.collection_share_settings);
                if (this.shareSettings != null) {
                    this.shareSettings.setOnClickListener(this);
                }
                this.validPeriod = (TextView) rootView.findViewById(R.id.collection_validate);
                if (this.validPeriod != null) {
                    this.validPeriod.setOnClickListener(this);
                }
                this.validPeriodTitle = (TextView) rootView.findViewById(R.id.collection_validate_title);
                // The title and separator of the valid-period row are not clickable; they are only
                // shown or hidden together with validPeriod.
                this.validPeriodSeparate = (ImageView) rootView.findViewById(R.id.collection_validate_separate);

                if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                    this.videoClassificationTextView = (TextView) rootView.findViewById(R.id.collection_video_classification);
                    if (this.videoClassificationTextView != null) {
                        this.videoClassificationTextView.setOnClickListener(this);
                    }
                    this.ratingTextView = (TextView) rootView.findViewById(R.id.collection_rating);
                    if (this.ratingTextView != null) {
                        this.ratingTextView.setOnClickListener(this);
                    }
                    this.ratingImageView = (ImageView) rootView.findViewById(R.id.collection_rating_star);
                    if (this.ratingImageView != null) {
                        this.ratingImageView.setOnClickListener(this);
                    }
                    this.colorLabelTextView = (TextView) rootView.findViewById(R.id.collection_color_label);
                    if (this.colorLabelTextView != null) {
                        this.colorLabelTextView.setOnClickListener(this);
                    }
                    this.colorLabelColorTextView = (TextView) rootView.findViewById(R.id.collection_color_label_color);
                    if (this.colorLabelColorTextView != null) {
                        this.colorLabelColorTextView.setOnClickListener(this);
                    }
                    this.tagTextView = (TextView) rootView.findViewById(R.id.collection_tag);
                    if (this.tagTextView != null) {
                        this.tagTextView.setOnClickListener(this);
                    }
                    this.dateTakenTextView = (TextView) rootView.findViewById(R.id.collection_date_taken);
                    if (this.dateTakenTextView != null) {
                        this.dateTakenTextView.setOnClickListener(this);
                    }
                    this.watchedTextView = (TextView) rootView.findViewById(R.id.collection_watched);
                    if (this.watchedTextView != null) {
                        this.watchedTextView.setOnClickListener(this);
                    }
                    this.resolutionTextView = (TextView) rootView.findViewById(R.id.collection_resolution);
                    if (this.resolutionTextView != null) {
                        this.resolutionTextView.setOnClickListener(this);
                    }
                    this.durationTextView = (TextView) rootView.findViewById(R.id.collection_duration);
                    if (this.durationTextView != null) {
                        this.durationTextView.setOnClickListener(this);
                    }
                }
            }
        }

        public EditText getTitleNameEditText() {
            return this.titleName;
        }

        /**
         * Returns the raw, untrimmed text, or "" when the layout has no title field.
         */
        public String getTitleName() {
            if (this.titleName != null) {
                return String.valueOf(this.titleName.getText());
            }
            return "";
        }

        public void setClassificationList(ArrayList<VSClassificationEntry> classificationList) {
            mClassificationList = classificationList;
        }

        public void setTagList(ArrayList<String> tagList) {
            mTagList = tagList;
        }

        /**
         * Edit mode copies collectionFromEdit into the labels and mCurr fields. Create mode writes
         * only the default labels and hides the valid-period row, leaving mCurr values at their
         * initial settings.
         */
        public void fillData() {
            if (collectionFromEdit != null) {
                this.titleName.setText(collectionFromEdit.getCollectionTitle());
                // Only a stored display mode of 1 means poster; any other value is shown and
                // committed as thumbnail (0).
                if (collectionFromEdit.getConfig().getDisplayMode() == 1) {
                    this.displayMode.setText(this.mContext.getResources().getString(R.string.poster_mode));
                    mCurrDisplayMode = 1;
                } else {
                    //0: thumbnail mode(default value)
                    this.displayMode.setText(this.mContext.getResources().getString(R.string.thumbnail_mode));
                    mCurrDisplayMode = 0;
                }
                // Share mode from the two flags: neither opened nor shared gives 0; shared but not
                // opened gives 1; any opened collection gives 2.
                if (!collectionFromEdit.isOpened() && !collectionFromEdit.isShared()) {
                    mCurrShareMode = 0;
                    this.shareSettings.setText(this.mContext.getResources().getString(R.string.only_me));
                } else if (!collectionFromEdit.isOpened() && collectionFromEdit.isShared()) {
                    mCurrShareMode = 1;
                    this.shareSettings.setText(this.mContext.getResources().getString(R.string.share_with_nas_users));
                } else {
                    mCurrShareMode = 2;
                    this.shareSettings.setText(this.mContext.getResources().getString(R.string.share_with_the_public));
                }
                // Owner edit right gives edit mode 0; otherwise 1. The save task maps this back so
                // that the flag is sent unchanged.
                if (collectionFromEdit.isHasEditRightByOwner()) {
                    mCurrEditMode = 0;
                } else {
                    mCurrEditMode = 1;
                }

                // An only-me collection has no expiration, so the whole valid-period row is
                // hidden.
                if (mCurrShareMode == 0) {
                    validPeriodTitle.setVisibility(View.GONE);
                    validPeriod.setVisibility(View.GONE);
                    validPeriodSeparate.setVisibility(View.GONE);
                } else { // Display is shared - need to display the expiration time
                    // "0" means forever. mTime stays 0 and mExpiredTime stays empty, so the save
                    // task sends "0" again.
                    if (collectionFromEdit.getExpiration().equals("0")) {
                        // The expiration time is set forever
                        this.validPeriod.setText(mContext.getResources().getString(R.string.forever));
                    } else { // The expiration time is set by user
                        // The stored value is seconds, so it is multiplied by 1000 for Date. The
                        // pattern "yyyy/M/dd HH:mm" leaves single-digit months unpadded. mTime
                        // keeps the seconds, and mExpiredTime keeps the original text for
                        // resending.
                        Long getTime = Long.valueOf(collectionFromEdit.getExpiration());
                        Date expirationTime = new Date(getTime * 1000);
                        String dateFormat = "yyyy/M/dd HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                        String date = sdf.format(expirationTime);
                        this.validPeriod.setText(date);
                        mTime = getTime;
                        mExpiredTime = collectionFromEdit.getExpiration();
                    }
                }
                // Requires setClassificationList to have run first, because this loop walks
                // mClassificationList.
                if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                    // smart case, display detail content
                    for (int index = 0; index < mClassificationList.size(); index++) {
                        // Entry ids are strings, so the stored int id is converted to text for the
                        // comparison. The loop stops at the first match.
                        Integer gQueryId = collectionFromEdit.getConfig().getVideoClassification();
                        if (Integer.toString(gQueryId).equals(mClassificationList.get(index).getId())) {
                            mCurrClassificationId = collectionFromEdit.getConfig().getVideoClassification();
                            // The fixed English names of the built-in classifications are shown as
                            // localized strings; any other name is shown as the server sent it.
                            if (mClassificationList.get(index).getName().equals("Movies")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_movies));
                            } else if (mClassificationList.get(index).getName().equals("TV Shows")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_tv_shows));
                            } else if (mClassificationList.get(index).getName().equals("Music Videos")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_music_videos));
                            } else if (mClassificationList.get(index).getName().equals("Home Videos")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_home_videos));
                            } else if (mClassificationList.get(index).getName().equals("KTV")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_karaoke));
                            } else if (mClassificationList.get(index).getName().equals("Uncategorized")) {
                                videoClassificationTextView.setText(this.mContext.getResources().getString(R.string.detail_classification_uncategorized));
                            } else {
                                videoClassificationTextView.setText(mClassificationList.get(index).getName());
                            }
                            break;
                        }
                    }
                    // Only a non-negative rating is committed; a negative one leaves mCurrRating
                    // at -1 (any).
                    if (collectionFromEdit.getConfig().getRating() >= 0) {
                        mCurrRating = collectionFromEdit.getConfig().getRating();
                    }
                    // Exact steps 0, 20, 40, 60, 80 and 100 show the rating image for zero to five
                    // stars and hide the text. Any other value hides the image and leaves the text
                    // as the layout set it.
                    switch (collectionFromEdit.getConfig().getRating()) {
                        case 0:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_0);
                            break;
                        case 20:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_1);
                            break;
                        case 40:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_2);
                            break;
                        case 60:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_3);
                            break;
                        case 80:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_4);
                            break;
                        case 100:
                            this.ratingImageView.setVisibility(View.VISIBLE);
                            this.ratingTextView.setVisibility(View.GONE);
                            this.ratingImageView.setImageResource(R.drawable.qbu_ic_rating_5);
                            break;
                        default:
                            this.ratingImageView.setVisibility(View.GONE);
                            break;
                    }

                    // A non-negative label is committed and shown as a colored view that replaces
                    // the text. A negative label hides the colored view and keeps the text.
                    if (collectionFromEdit.getConfig().getColorLabel() >= 0) {
                        mCurrColor = collectionFromEdit.getConfig().getColorLabel();
                    }
                    if (collectionFromEdit.getConfig().getColorLabel() < 0) {
                        this.colorLabelColorTextView.setVisibility(View.GONE);
                    } else {
                        this.colorLabelColorTextView.setVisibility(View.VISIBLE);
                        this.colorLabelTextView.setVisibility(View.GONE);
                        this.colorLabelColorTextView.setBackgroundResource(CommonResource.convertLabelToColor(mContext, Long.toString(collectionFromEdit.getConfig().getColorLabel())));
                    }
                    // Example: "drama;family" is shown as is and split into the list ["drama",
                    // "family"], which the tag dialog uses to pre-check boxes.
                    if (collectionFromEdit.getConfig().getTag() != null && !collectionFromEdit.getConfig().getTag().isEmpty()) {
                        tagTextView.setText(collectionFromEdit.getConfig().getTag());
                        mCurrTags = collectionFromEdit.getConfig().getTag();
                        String[] tags = collectionFromEdit.getConfig().getTag().split(";");
                        mCurrTagList.clear();
                        for (String s : tags) {
                            mCurrTagList.add(s);
                        }
                    }
                    // The date range string is shown and committed unchanged.
                    if (collectionFromEdit.getConfig().getDateTaken() != null && !collectionFromEdit.getConfig().getDateTaken().isEmpty()) {
                        dateTakenTextView.setText(collectionFromEdit.getConfig().getDateTaken());
                        mCurrDateTime = collectionFromEdit.getConfig().getDateTaken();
                    }
                    // Only 0, 1 and 2 get a label. Another non-negative value is committed, but
                    // the label is left as it was.
                    if (collectionFromEdit.getConfig().getWatched() >= 0) {
                        mCurrWatchedStatus = collectionFromEdit.getConfig().getWatched();
                        switch (collectionFromEdit.getConfig().getWatched()) {
                            case 0:
                                watchedTextView.setText(this.mContext.getResources().getString(R.string.watched_unwatched));
                                break;
                            case 1:
                                watchedTextView.setText(this.mContext.getResources().getString(R.string.watched_watching));
                                break;
                            case 2:
                                watchedTextView.setText(this.mContext.getResources().getString(R.string.watched_watched));
                                break;
                            default:
                                break;
                        }
                    }
                    // Example: ">720" takes its first character, ">", as the greater-than label
                    // and the rest, "720", as the number, which gives "<greater-than text> 720 P".
                    if (collectionFromEdit.getConfig().getResolution() != null && !collectionFromEdit.getConfig().getResolution().isEmpty()) {
                        mCurrResolution = collectionFromEdit.getConfig().getResolution();
                        String content = "";
                        switch (collectionFromEdit.getConfig().getResolution().substring(0, 1)) {
                            case ">":
                                content += this.mContext.getResources().getString(R.string.greater_than);
                                break;
                            case "<":
                                content += this.mContext.getResources().getString(R.string.smaller_than);
                                break;
                            case "=":
                                content += this.mContext.getResources().getString(R.string.equal_to);
                                break;
                            default:
                                break;
                        }
                        content = content + " " + collectionFromEdit.getConfig().getResolution().substring(1, collectionFromEdit.getConfig().getResolution().length()) + " P";
                        resolutionTextView.setText(content);
                    }

                    // Example: "<30" gives "<smaller-than text> 30 <minutes text>". An unknown
                    // first character adds no operator text but still shows the number.
                    if (collectionFromEdit.getConfig().getDuration() != null && !collectionFromEdit.getConfig().getDuration().isEmpty()) {
                        mCurrDuration = collectionFromEdit.getConfig().getDuration();
                        String content = "";
                        switch (collectionFromEdit.getConfig().getDuration().substring(0, 1)) {
                            case ">":
                                content += this.mContext.getResources().getString(R.string.greater_than);
                                break;
                            case "<":
                                content += this.mContext.getResources().getString(R.string.smaller_than);
                                break;
                            case "=":
                                content += this.mContext.getResources().getString(R.string.equal_to);
                                break;
                            default:
                                break;
                        }
                        content = content + " " + collectionFromEdit.getConfig().getDuration().substring(1, collectionFromEdit.getConfig().getDuration().length()) + " " + this.mContext.getResources().getString(R.string.minutes);
                        durationTextView.setText(content);
                    }
                }
            } else {
                // set default value
                this.displayMode.setText(this.mContext.getResources().getString(R.string.thumbnail_mode));
                this.shareSettings.setText(this.mContext.getResources().getString(R.string.only_me));

                // A new collection starts with mCurrShareMode 0 (only me), so the valid-period row
                // starts hidden, matching the label set above.
                validPeriodTitle.setVisibility(View.GONE);
                validPeriod.setVisibility(View.GONE);
                validPeriodSeparate.setVisibility(View.GONE);
            }
        }

        /**
         * Writes only the temporary display mode; the display dialog's OK copies it into
         * mCurrDisplayMode.
         */
        private RadioGroup.OnCheckedChangeListener displayModeListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.display_thumbnail: {
                        mTmpDisplayMode = 0;
                    }
                    break;
                    case R.id.display_poster: {
                        mTmpDisplayMode = 1;
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        /**
         * Changes the share dialog live, before OK: only me disables and greys the edit-permission
         * buttons and hides the valid-period row; either sharing option re-enables the buttons
         * with a text color for the current theme and shows the row.
         */
        private RadioGroup.OnCheckedChangeListener sharedListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isDarkMode = QCL_ScreenUtil.isDarkMode(mContext);
                switch (checkedId) {
                    case R.id.shared_me: //only me
                        mTmpShareMode = 0;
                        // radioEditGroup is assigned in the share dialog before any share button
                        // is checked, so it is set whenever this listener fires.
                        for (int index = 0; index < radioEditGroup.getChildCount(); index++) {
                            radioEditGroup.getChildAt(index).setEnabled(false);
                            ((RadioButton) radioEditGroup.getChildAt(index)).setTextColor(Color.GRAY);
                        }
                        validPeriodTitle.setVisibility(View.GONE);
                        validPeriod.setVisibility(View.GONE);
                        validPeriodSeparate.setVisibility(View.GONE);
                        break;
                    case R.id.shared_nas_user: //shared with NAS users
                        mTmpShareMode = 1;
                        for (int index = 0; index < radioEditGroup.getChildCount(); index++) {
                            radioEditGroup.getChildAt(index).setEnabled(true);
                            ((RadioButton) radioEditGroup.getChildAt(index)).setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
                        }
                        validPeriodTitle.setVisibility(View.VISIBLE);
                        validPeriod.setVisibility(View.VISIBLE);
                        validPeriodSeparate.setVisibility(View.VISIBLE);
                        // In create mode, fillData never sets the valid-period text. When the row
                        // first appears with mTime 0, it gets the forever label here.
                        if (mTime == 0) { // forever
                            validPeriod.setText(mContext.getResources().getString(R.string.forever));
                        }
                        break;
                    case R.id.shared_nas_public: //shared with the public
                        mTmpShareMode = 2;
                        for (int index = 0; index < radioEditGroup.getChildCount(); index++) {
                            radioEditGroup.getChildAt(index).setEnabled(true);
                            ((RadioButton) radioEditGroup.getChildAt(index)).setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
                        }
                        validPeriodTitle.setVisibility(View.VISIBLE);
                        validPeriod.setVisibility(View.VISIBLE);
                        validPeriodSeparate.setVisibility(View.VISIBLE);
                        if (mTime == 0) { // forever
                            validPeriod.setText(mContext.getResources().getString(R.string.forever));
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Records the edit permission picked in the share dialog; OK copies it to mCurrEditMode.
         */
        private RadioGroup.OnCheckedChangeListener editListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.edit_admin: {
                        mTmpEditMode = 0;
                    }
                    break;
                    case R.id.edit_anyone: {
                        mTmpEditMode = 1;
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        /**
         * Shows and enables the date and time pickers only for valid-until. The three views are
         * assigned in the valid-period dialog before this listener is attached.
         */
        private RadioGroup.OnCheckedChangeListener validListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.valid_always: { // forever
                        dateTimeLayout.setVisibility(View.GONE);
                        datePicker.setEnabled(false);
                        timePicker.setEnabled(false);
                    }
                    break;
                    case R.id.valid_until: { // valid until
                        dateTimeLayout.setVisibility(View.VISIBLE);
                        datePicker.setEnabled(true);
                        timePicker.setEnabled(true);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        /**
         * Because each classification button's id is the parsed server id, checkedId can be stored
         * directly as the classification. The any button maps to -1.
         */
        private RadioGroup.OnCheckedChangeListener videoClassificationListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.any) {
                    mTmpClassificationId = -1;
                } else {
                    mTmpClassificationId = checkedId;
                }
            }
        };

        /**
         * Maps rating_1 to rating_5 onto 20 to 100 in steps of 20. Any other checked id, including
         * any, gives -1.
         */
        private RadioGroup.OnCheckedChangeListener ratingListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rating_1: {
                        mTmpRating = 20;
                    }
                    break;
                    case R.id.rating_2: {
                        mTmpRating = 40;
                    }
                    break;
                    case R.id.rating_3: {
                        mTmpRating = 60;
                    }
                    break;
                    case R.id.rating_4: {
                        mTmpRating = 80;
                    }
                    break;
                    case R.id.rating_5: {
                        mTmpRating = 100;
                    }
                    break;
                    default: {
                        // any
                        mTmpRating = -1;
                    }
                    break;
                }
            }
        };

        /**
         * Maps color_label_0 to color_label_6 onto 0 to 6; any other id, including any, gives -1.
         */
        private RadioGroup.OnCheckedChangeListener colorListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.color_label_0: {
                        mTmpColor = 0;
                    }
                    break;
                    case R.id.color_label_1: {
                        mTmpColor = 1;
                    }
                    break;
                    case R.id.color_label_2: {
                        mTmpColor = 2;
                    }
                    break;
                    case R.id.color_label_3: {
                        mTmpColor = 3;
                    }
                    break;
                    case R.id.color_label_4: {
                        mTmpColor = 4;
                    }
                    break;
                    case R.id.color_label_5: {
                        mTmpColor = 5;
                    }
                    break;
                    case R.id.color_label_6: {
                        mTmpColor = 6;
                    }
                    break;
                    default: {
                        // any
                        mTmpColor = -1;
                    }
                    break;
                }
            }
        };

        /**
         * When any is checked, it empties the temporary list and unchecks every tag box after
         * child 0. Each uncheck fires tagCheckListener, which finds nothing left to remove.
         */
        private CompoundButton.OnCheckedChangeListener tagListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    mTmpTagList.clear();
                    for (int index = 0; index < tagLayout.getChildCount(); index++) {
                        if (index != 0) {
                            ((CheckBox) tagLayout.getChildAt(index)).setChecked(false);
                        }
                    }
                }
            }
        };

        /**
         * Keeps mTmpTagList in step with the check boxes, by each box's text, without duplicates.
         * It also keeps the any button in step: unchecked while tags are chosen, checked again
         * once the list is empty.
         */
        private CompoundButton.OnCheckedChangeListener tagCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    for (int index = 0; index < mTmpTagList.size(); index++) {
                        if (mTmpTagList.get(index).equals(buttonView.getText().toString())) {
                            mTmpTagList.remove(index);
                            break;
                        }
                    }
                } else {
                    if (mTmpTagList.contains(buttonView.getText().toString()) == false) {
                        mTmpTagList.add(buttonView.getText().toString());
                    }
                }

                // Checking any here triggers tagListener, which clears the list and unchecks the
                // remaining boxes.
                if (mTmpTagList.size() != 0) {
                    if (radioTagAny.isChecked()) {
                        radioTagAny.setChecked(false);
                    }
                } else {
                    radioTagAny.setChecked(true);
                }
            }
        };

        /**
         * The between option stores the "temp" marker, so OK reads the pickers. Any stores an
         * empty string and disables both pickers.
         */
        private RadioGroup.OnCheckedChangeListener dateTakenListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.any: {
                        dateTakenFromDatePicker.setEnabled(false);
                        dateTakenToDatePicker.setEnabled(false);
                        mTmpDateTime = "";
                    }
                    break;
                    case R.id.is_between: {
                        dateTakenFromDatePicker.setEnabled(true);
                        dateTakenToDatePicker.setEnabled(true);
                        mTmpDateTime = "temp";
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        /**
         * Maps the three status buttons to 0, 1 and 2; any other id, including any, gives -1.
         */
        private RadioGroup.OnCheckedChangeListener watchedListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.unwatched: {
                        mTmpWatchedStatus = 0;
                    }
                    break;
                    case R.id.watching: {
                        mTmpWatchedStatus = 1;
                    }
                    break;
                    case R.id.watched: {
                        mTmpWatchedStatus = 2;
                    }
                    break;
                    default: {
                        // any
                        mTmpWatchedStatus = -1;
                    }
                    break;
                }
            }
        };

        /**
         * Greys out every resolution choice while any is checked and enables them for the
         * comparison options. The chosen value is read only on OK.
         */
        private RadioGroup.OnCheckedChangeListener resoListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.any) {
                    for (int index = 0; index < radioResoGroup.getChildCount(); index++) {
                        radioResoGroup.getChildAt(index).setEnabled(false);
                    }
                } else {
                    for (int index = 0; index < radioResoGroup.getChildCount(); index++) {
                        radioResoGroup.getChildAt(index).setEnabled(true);
                    }
                }
            }
        };

        /**
         * The minutes field can be edited only when a comparison option, not any, is checked.
         */
        private RadioGroup.OnCheckedChangeListener durationListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.any) {
                    durationEditText.setEnabled(false);
                } else {
                    durationEditText.setEnabled(true);
                }
            }
        };

        /**
         * Builds one dialog per tap, themed to match dark or light mode. It picks the branch by
         * comparing the tapped view with the stored row views. All branches except the
         * valid-period one share the create-and-show step at the end.
         */
        public void onClick(View v) {
            AlertDialog display_setting_dialog = null;
            AlertDialog.Builder builder = null;
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean isDarkMode = QCL_ScreenUtil.isDarkMode(this.mContext);
            if (isDarkMode) {
                builder = new AlertDialog.Builder(this.mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                builder = new AlertDialog.Builder(this.mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            builder.setCancelable(false);

            if (v == displayMode) /*display mode*/ {
                View layout = inflater.inflate(R.layout.collection_display_mode_dialog, null);
                builder.setView(layout);
                builder.setTitle(R.string.display_mode);
                RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rgroup);
                RadioButton tButton = (RadioButton) layout.findViewById(R.id.display_thumbnail);
                RadioButton pButton = (RadioButton) layout.findViewById(R.id.display_poster);
                // The listener is attached before the initial check, so the check also sets
                // mTmpDisplayMode. OK without changes therefore keeps the shown choice.
                sGroup.setOnCheckedChangeListener(displayModeListener);
                // In edit mode, the dialog opens on the committed mode. A new collection always
                // opens on thumbnail.
                if (collectionFromEdit != null) {
                    if (mCurrDisplayMode == 0) {
                        tButton.setChecked(true);
                    } else if (mCurrDisplayMode == 1) {
                        pButton.setChecked(true);
                    }
                } else {
                    tButton.setChecked(true);
                }

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK commits the temporary mode. Cancel only dismisses, so
                        // mCurrDisplayMode and the label stay unchanged.
                        mCurrDisplayMode = mTmpDisplayMode;
                        if (mCurrDisplayMode == 0) {
                            displayMode.setText(mContext.getResources().getString(R.string.thumbnail_mode));
                        } else if (mCurrDisplayMode == 1) {
                            displayMode.setText(mContext.getResources().getString(R.string.poster_mode));
                        }
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (v == shareSettings) /*share settings*/ {
                View layout = inflater.inflate(R.layout.collection_share_settings_dialog, null);
                builder.setView(layout);
                builder.setTitle(R.string.share_settings);
                RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rSharedGroup);
                RadioButton oButton = (RadioButton) layout.findViewById(R.id.shared_me);
                RadioButton uButton = (RadioButton) layout.findViewById(R.id.shared_nas_user);
                RadioButton pButton = (RadioButton) layout.findViewById(R.id.shared_nas_public);
                // The share listener is attached before any button is checked, so the preselection
                // below also runs its enable and visibility logic.
                sGroup.setOnCheckedChangeListener(sharedListener);

                // Stored in the field that sharedListener uses to enable or disable the
                // edit-permission buttons.
                radioEditGroup = (RadioGroup) layout.findViewById(R.id.rEditGroup);
                RadioButton adminButton = (RadioButton) layout.findViewById(R.id.edit_admin);
                RadioButton anyoneButton = (RadioButton) layout.findViewById(R.id.edit_anyone);
                radioEditGroup.setOnCheckedChangeListener(editListener);

                // Seeds the temporary values from the committed ones, so OK without any change
                // commits the same modes.
                mTmpShareMode = mCurrShareMode;
                mTmpEditMode = mCurrEditMode;

                // For only me, the first edit button is pre-checked and the temporary edit mode is
                // set to 0. All edit buttons are then disabled and greyed.
                if (mCurrShareMode == 0) {
                    oButton.setChecked(true);
                    for (int index = 0; index < radioEditGroup.getChildCount(); index++) {
                        if (index == 0) {
                            ((RadioButton) radioEditGroup.getChildAt(index)).setChecked(true);
                            mTmpEditMode = 0;
                        }
                        radioEditGroup.getChildAt(index).setEnabled(false);
                        ((RadioButton) radioEditGroup.getChildAt(index)).setTextColor(Color.GRAY);
                    }
                } else if (mCurrShareMode == 1) {
                    uButton.setChecked(true);
                } else if (mCurrShareMode == 2) {
                    pButton.setChecked(true);
                }

                // Marks the committed edit permission; with -1 (a new collection), neither button
                // is checked here.
                if (mCurrEditMode == 0) {
                    adminButton.setChecked(true);
                } else if (mCurrEditMode == 1) {
                    anyoneButton.setChecked(true);
                }

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits both the share mode and the edit permission together, then
                        // relabels the row.
                        mCurrShareMode = mTmpShareMode;
                        mCurrEditMode = mTmpEditMode;
                        if (mCurrShareMode == 0) {
                            shareSettings.setText(mContext.getResources().getString(R.string.only_me));
                        } else if (mCurrShareMode == 1) {
                            shareSettings.setText(mContext.getResources().getString(R.string.share_with_nas_users));
                        } else if (mCurrShareMode == 2) {
                            shareSettings.setText(mContext.getResources().getString(R.string.share_with_the_public));
                        }
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // sharedListener has already shown or hidden the valid-period row while
                        // the dialog was open, so cancel restores the row from the committed mode.
                        // Example: committed 0, user tapped public, then cancel hides the row
                        // again.
                        int valid = mCurrShareMode == 0 ? View.GONE : View.VISIBLE;
                        validPeriodTitle.setVisibility(valid);
                        validPeriod.setVisibility(valid);
                        validPeriodSeparate.setVisibility(valid);
                        dialog.dismiss();
                    }
                });
            } else if (v == validPeriod) /*valid period*/ {
                View layout = inflater.inflate(R.layout.collection_valid_dialog, null);
                builder.setView(layout);
                builder.setTitle(R.string.valid_period);
                RadioGroup rGroup = (RadioGroup) layout.findViewById(R.id.rValidGroup);
                RadioButton foreverButton = (RadioButton) layout.findViewById(R.id.valid_always);
                RadioButton untilButton = (RadioButton) layout.findViewById(R.id.valid_until);
                // These fields are assigned before validListener is attached, so the listener can
                // reach them.
                dateTimeLayout = (LinearLayout) layout.findViewById(R.id.date_time_layout);
                datePicker = (DatePicker) layout.findViewById(R.id.datePicker_ExpireDate);
                timePicker = (TimePicker) layout.findViewById(R.id.timePicker_ExpireTime);
                rGroup.setOnCheckedChangeListener(validListener);

                // In edit mode, a non-zero mTime checks valid-until and loads the pickers from the
                // stored seconds in the default time zone; otherwise the dialog opens on forever.
                if (collectionFromEdit != null) {
                    if (mTime == 0) {
                        foreverButton.setChecked(true);
                        dateTimeLayout.setVisibility(View.GONE);
                        datePicker.setEnabled(false);
                        timePicker.setEnabled(false);
                    } else {
                        untilButton.setChecked(true);
                        dateTimeLayout.setVisibility(View.VISIBLE);
                        // Example: mTime 1,000 seconds becomes 1,000,000 ms, and Calendar splits
                        // that into the year, zero-based month, day, hour and minute that the
                        // pickers take.
                        Date getTime = new Date(mTime * 1000);
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(getTime);
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);
                        datePicker.updateDate(year, month, day);
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(minute);
                    }
                } else {
                    foreverButton.setChecked(true);
                    dateTimeLayout.setVisibility(View.GONE);
                    datePicker.setEnabled(false);
                    timePicker.setEnabled(false);
                }

                // These buttons belong to the inflated layout, not the builder, so they dismiss
                // the dialog through the expirationSettingsDialog field.
                Button confirmButton = (Button) layout.findViewById(R.id.button_confirm);
                if (confirmButton != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forever clears both expiration fields, so the save task sends "0".
                            if (foreverButton.isChecked()) {
                                mExpiredTime = "";
                                mTime = (long) 0;
                                validPeriod.setText(mContext.getResources().getString(R.string.forever));
                            } else {
                                String dateFormat = "yyyy/MM/dd HH:mm";
                                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                                // The deprecated Date constructor takes the year minus 1900 and
                                // the same zero-based month as DatePicker, in local time. Seconds
                                // default to 0, so dividing the milliseconds by 1000 loses
                                // nothing.
                                Date get_date = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                                Long eTime = get_date.getTime(); // milliseconds
                                eTime = eTime / 1000; // seconds
                                mTime = eTime;
                                // The label and mExpiredTime get the same "yyyy/MM/dd HH:mm" text,
                                // which the save task sends while mTime is non-zero.
                                String date = sdf.format(get_date);
                                mExpiredTime = date;
                                validPeriod.setText(mExpiredTime);
                            }
                            if (expirationSettingsDialog != null) {
                                expirationSettingsDialog.dismiss();
                            }
                        }
                    });
                }

                Button cancelButton = (Button) layout.findViewById(R.id.button_Cancel);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (expirationSettingsDialog != null) {

                                expirationSettingsDialog.dismiss();
                            }
                        }
                    });
                }

                // The dialog is created, given the layout again and shown here. The return then
                // skips the shared create-and-show tail, which would otherwise open a second
                // dialog.
                expirationSettingsDialog = builder.create();
                expirationSettingsDialog.setCanceledOnTouchOutside(true);
                expirationSettingsDialog.setView(layout);
                expirationSettingsDialog.show();
                return;
            } else {
                // The filter rows exist only in mode 5. In the plain layout, those views stay null
                // and no tap can match them.
                if (CommonResource.CURRENT_OPERACTION_MODE == 5) {
                    // Padding for each generated button or check box:
                    // CommonResource.dipToPixels(context, 10), rounded to whole pixels.
                    int padding_5  = Math.round(CommonResource.dipToPixels(this.mContext, 10));
                    if (v == videoClassificationTextView) /*video clasification*/ {
                        View layout = inflater.inflate(R.layout.collection_video_classification_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.video_classification);
                        RadioButton cButton = (RadioButton) layout.findViewById(R.id.any);
                        radioClassificationGroup = (RadioGroup) layout.findViewById(R.id.rVideoClassificationGroup);
                        // Set true when an entry named "Uncategorized" is found. That entry is
                        // skipped in the loop and appended after the others, so it always comes
                        // last.
                        boolean notUncategorizedClassification = false;
                        int uncategorizedClassificationIndex = 0;
                        for (int index = 0; index < mClassificationList.size(); index++) {
                            // Each classification becomes a radio button whose id is its parsed
                            // server id. videoClassificationListener and the restore loop rely on
                            // that id to match mCurrClassificationId.
                            RadioButton mRadioButtonItem = new RadioButton(this.mContext);
                            mRadioButtonItem.setTextColor(this.mContext.getResources().getColor(R.color.general_text_color));
                            mRadioButtonItem.setPadding(padding_5, padding_5, padding_5, padding_5);
                            mRadioButtonItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            if (mClassificationList.get(index).getName().equals("Uncategorized")) {
                                notUncategorizedClassification = true;
                                uncategorizedClassificationIndex = index;
                            } else {
                                if (mClassificationList.get(index).getName().equals("Movies")) {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_movies));
                                    // This early check runs before the group listener is attached,
                                    // so it does not update mTmpClassificationId.
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                } else if (mClassificationList.get(index).getName().equals("TV Shows")) {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_tv_shows));
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                } else if (mClassificationList.get(index).getName().equals("Music Videos")) {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_music_videos));
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                } else if (mClassificationList.get(index).getName().equals("Home Videos")) {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_home_videos));
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                } else if (mClassificationList.get(index).getName().equals("KTV")) {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_karaoke));
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                } else {
                                    mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(index).getId()));
                                    mRadioButtonItem.setText(mClassificationList.get(index).getName());
                                    if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(index).getId())) {
                                        mRadioButtonItem.setChecked(true);
                                    }
                                }
                                radioClassificationGroup.addView(mRadioButtonItem);
                            }
                        }
                        if (notUncategorizedClassification) {
                            RadioButton mRadioButtonItem = new RadioButton(this.mContext);
                            mRadioButtonItem.setTextColor(this.mContext.getResources().getColor(R.color.general_text_color));
                            mRadioButtonItem.setPadding(padding_5, padding_5, padding_5, padding_5);
                            mRadioButtonItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // The saved index gives the Uncategorized entry its own server id and
                            // the localized label.
                            mRadioButtonItem.setId(Integer.parseInt(mClassificationList.get(uncategorizedClassificationIndex).getId()));
                            mRadioButtonItem.setText(this.mContext.getResources().getString(R.string.detail_classification_uncategorized));
                            if (Integer.toString(mCurrClassificationId).equals(mClassificationList.get(uncategorizedClassificationIndex).getId())) {
                                mRadioButtonItem.setChecked(true);
                            }
                            radioClassificationGroup.addView(mRadioButtonItem);
                        }

                        radioClassificationGroup.setOnCheckedChangeListener(videoClassificationListener);
                        // Restores the selection and sets the temporary id explicitly. The button
                        // was already checked before the listener was attached, so checking it
                        // again fires no change.
                        if (mCurrClassificationId != -1) {
                            for (int index = 0; index < radioClassificationGroup.getChildCount(); index++) {
                                if (radioClassificationGroup.getChildAt(index).getId() == mCurrClassificationId) {
                                    ((RadioButton) radioClassificationGroup.getChildAt(index)).setChecked(true);
                                    mTmpClassificationId = radioClassificationGroup.getChildAt(index).getId();
                                    break;
                                }
                            }
                        } else { //any
                            // With no committed classification, the dialog checks any, whose
                            // listener sets the temporary id to -1.
                            cButton.setChecked(true);
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Commits the temporary id and copies the label from the first
                                // checked child of the group.
                                mCurrClassificationId = mTmpClassificationId;
                                for (int index = 0; index < radioClassificationGroup.getChildCount(); index++) {
                                    if (((RadioButton) radioClassificationGroup.getChildAt(index)).isChecked()) {
                                        videoClassificationTextView.setText(((RadioButton) radioClassificationGroup.getChildAt(index)).getText());
                                        break;
                                    }
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == ratingTextView || v == ratingImageView) /*rating*/ {
                        View layout = inflater.inflate(R.layout.collection_video_rating_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.rating);
                        RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rRatingGroup);
                        RadioButton cButton = (RadioButton) layout.findViewById(R.id.any);
                        RadioButton rButton1 = (RadioButton) layout.findViewById(R.id.rating_1);
                        RadioButton rButton2 = (RadioButton) layout.findViewById(R.id.rating_2);
                        RadioButton rButton3 = (RadioButton) layout.findViewById(R.id.rating_3);
                        RadioButton rButton4 = (RadioButton) layout.findViewById(R.id.rating_4);
                        RadioButton rButton5 = (RadioButton) layout.findViewById(R.id.rating_5);
                        sGroup.setOnCheckedChangeListener(ratingListener);

                        // Seeds the temporary rating so that OK without changes keeps it.
                        // Committed values other than 20, 40, 60, 80 and 100 open the dialog on
                        // any.
                        mTmpRating = mCurrRating;
                        if (mCurrRating == -1) {
                            cButton.setChecked(true);
                        } else {
                            switch (mCurrRating) {
                                case 20: {
                                    rButton1.setChecked(true);
                                }
                                break;
                                case 40: {
                                    rButton2.setChecked(true);
                                }
                                break;
                                case 60: {
                                    rButton3.setChecked(true);
                                }
                                break;
                                case 80: {
                                    rButton4.setChecked(true);
                                }
                                break;
                                case 100: {
                                    rButton5.setChecked(true);
                                }
                                break;
                                default:
                                    cButton.setChecked(true);
                                    break;
                            }
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // -1 shows the text row and hides the image. Any other value shows
                                // the image for that step and hides the text; for example, 60
                                // shows the three-star drawable.
                                mCurrRating = mTmpRating;
                                if (mCurrRating == -1) {
                                    ratingImageView.setVisibility(View.GONE);
                                    ratingTextView.setVisibility(View.VISIBLE);
                                } else {
                                    ratingImageView.setVisibility(View.VISIBLE);
                                    ratingTextView.setVisibility(View.GONE);
                                    switch (mCurrRating) {
                                        case 0:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_0);
                                            break;
                                        case 20:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_1);
                                            break;
                                        case 40:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_2);
                                            break;
                                        case 60:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_3);
                                            break;
                                        case 80:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_4);
                                            break;
                                        case 100:
                                            ratingImageView.setImageResource(R.drawable.qbu_ic_rating_5);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == colorLabelTextView || v == colorLabelColorTextView) /*color label*/ {
                        View layout = inflater.inflate(R.layout.collection_color_label_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.color_label_sort);
                        RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rColorLabelGroup);
                        RadioButton cButton = (RadioButton) layout.findViewById(R.id.any);
                        RadioButton rButton1 = (RadioButton) layout.findViewById(R.id.color_label_0);
                        RadioButton rButton2 = (RadioButton) layout.findViewById(R.id.color_label_1);
                        RadioButton rButton3 = (RadioButton) layout.findViewById(R.id.color_label_2);
                        RadioButton rButton4 = (RadioButton) layout.findViewById(R.id.color_label_3);
                        RadioButton rButton5 = (RadioButton) layout.findViewById(R.id.color_label_4);
                        RadioButton rButton6 = (RadioButton) layout.findViewById(R.id.color_label_5);
                        RadioButton rButton7 = (RadioButton) layout.findViewById(R.id.color_label_6);
                        sGroup.setOnCheckedChangeListener(colorListener);

                        // Seeds the temporary color. A committed 0 to 6 checks the matching
                        // button, and -1 checks any.
                        mTmpColor = mCurrColor;
                        if (mCurrColor == -1) {
                            cButton.setChecked(true);
                        } else {
                            switch (mCurrColor) {
                                case 0:
                                    rButton1.setChecked(true);
                                    break;
                                case 1:
                                    rButton2.setChecked(true);
                                    break;
                                case 2:
                                    rButton3.setChecked(true);
                                    break;
                                case 3:
                                    rButton4.setChecked(true);
                                    break;
                                case 4:
                                    rButton5.setChecked(true);
                                    break;
                                case 5:
                                    rButton6.setChecked(true);
                                    break;
                                case 6:
                                    rButton7.setChecked(true);
                                    break;
                                default:
                                    break;
                            }
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // -1 hides the colored view and shows the text. Any other value
                                // shows the color from CommonResource.convertLabelToColor for that
                                // label number.
                                mCurrColor = mTmpColor;
                                if (mCurrColor == -1) {
                                    colorLabelColorTextView.setVisibility(View.GONE);
                                    colorLabelTextView.setVisibility(View.VISIBLE);
                                } else {
                                    colorLabelColorTextView.setVisibility(View.VISIBLE);
                                    colorLabelTextView.setVisibility(View.GONE);
                                    colorLabelColorTextView.setBackgroundResource(CommonResource.convertLabelToColor(mContext, Integer.toString(mCurrColor)));
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == tagTextView) /*tag*/ {
                        View layout = inflater.inflate(R.layout.collection_tag_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.edit_video_tag);
                        // Stored in fields because tagListener and tagCheckListener reach the tag
                        // layout and the any button through them.
                        tagLayout = (LinearLayout) layout.findViewById(R.id.tag_content_layout);
                        radioTagAny = (RadioButton) layout.findViewById(R.id.any);


                        // Adds one check box per server tag after the layout's existing children.
                        // Each box's listener is attached before any pre-check, so pre-checks
                        // update mTmpTagList.
                        if (this.mTagList != null && this.mTagList.size() > 0) {
                            for (int index = 0; index < this.mTagList.size(); index++) {
                                CheckBox mCheckBoxItem = new CheckBox(mContext);
                                mCheckBoxItem.setTextColor(this.mContext.getResources().getColor(R.color.general_text_color));
                                mCheckBoxItem.setPadding(padding_5, padding_5, padding_5, padding_5);
                                mCheckBoxItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                mCheckBoxItem.setText(this.mTagList.get(index));
                                mCheckBoxItem.setOnCheckedChangeListener(tagCheckListener);
                                tagLayout.addView(mCheckBoxItem);
                            }
                        }
                        // The any listener is attached only after the boxes exist, since it walks
                        // tagLayout's children.
                        radioTagAny.setOnCheckedChangeListener(tagListener);

                        if (this.mCurrTagList != null && this.mCurrTagList.size() > 0) {
                            // Copying keeps check-box changes in the temporary list until OK. The
                            // setChecked(false) that follows fires tagListener with false, which
                            // does nothing.
                            mTmpTagList = new ArrayList<>(this.mCurrTagList);
                            radioTagAny.setChecked(false);
                            // Child 0 is skipped; each later box whose text equals a committed tag
                            // is checked. tagCheckListener then skips the tag already in the
                            // copied list.
                            for (int index = 0; index < tagLayout.getChildCount(); index++) {
                                if (index != 0) {
                                    for (int tagIndex = 0; tagIndex < this.mCurrTagList.size(); tagIndex++) {
                                        if (((CheckBox) tagLayout.getChildAt(index)).getText().equals(this.mCurrTagList.get(tagIndex))) {
                                            ((CheckBox) tagLayout.getChildAt(index)).setChecked(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Checking any fires tagListener, which empties the temporary list, so
                            // OK with no change commits no tags.
                            radioTagAny.setChecked(true);
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String sTags = "";
                                // The committed list becomes the temporary list itself. Example:
                                // ["a", "b", "c"] gives "a;b;c", one tag gives "a", and none gives
                                // an empty string with the any label.
                                mCurrTagList = mTmpTagList;
                                if (mCurrTagList.size() == 0) {
                                    sTags = mContext.getResources().getString(R.string.any);
                                    mCurrTags = "";
                                } else if (mCurrTagList.size() == 1) {
                                    sTags = mCurrTagList.get(0);
                                    mCurrTags = sTags;
                                } else {
                                    for (int index = 0; index < mCurrTagList.size(); index++) {
                                        if (index == mCurrTagList.size() - 1) {
                                            sTags += mCurrTagList.get(index);
                                        } else {
                                            sTags += mCurrTagList.get(index);
                                            sTags += ";";
                                        }
                                    }
                                    mCurrTags = sTags;
                                }
                                tagTextView.setText(sTags);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == dateTakenTextView) /*date taken*/ {
                        View layout = inflater.inflate(R.layout.collection_date_taken_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.date_taken_sort);
                        RadioGroup rGroup = (RadioGroup) layout.findViewById(R.id.rDateTakenGroup);
                        RadioButton anyButton = (RadioButton) layout.findViewById(R.id.any);
                        RadioButton btButton = (RadioButton) layout.findViewById(R.id.is_between);
                        dateTakenFromDatePicker = (DatePicker) layout.findViewById(R.id.datePicker_from);
                        dateTakenToDatePicker = (DatePicker) layout.findViewById(R.id.datePicker_to);
                        rGroup.setOnCheckedChangeListener(dateTakenListener);

                        // Seeds the marker from the committed range: empty opens on any with both
                        // pickers disabled; anything else opens on between.
                        mTmpDateTime = mCurrDateTime;
                        if (mTmpDateTime.isEmpty()) {
                            anyButton.setChecked(true);
                            dateTakenFromDatePicker.setEnabled(false);
                            dateTakenToDatePicker.setEnabled(false);
                        } else {
                            try {
                                btButton.setChecked(true);
                                dateTakenFromDatePicker.setEnabled(true);
                                dateTakenToDatePicker.setEnabled(true);

                                // Example: "from-to" splits at the first "-" into "from" and "to",
                                // each parsed as yyyy/MM/dd. With no "-", or a "-" at position 0,
                                // both strings stay empty, parsing throws, and the exception is
                                // logged with the pickers left at their defaults.
                                int position = mCurrDateTime.indexOf("-");
                                String fromString = "";
                                String toString = "";
                                if (position > 0) {
                                    fromString = mCurrDateTime.substring(0, position);
                                    toString = mCurrDateTime.substring(position + 1, mCurrDateTime.length());
                                }

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                Date fromDate = simpleDateFormat.parse(fromString);
                                Date toDate = simpleDateFormat.parse(toString);

                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(fromDate);
                                dateTakenFromDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                                calendar.setTime(toDate);
                                dateTakenToDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            } catch (Exception e) {
                                DebugLog.log(e.toString());
                            }
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty marker commits any. Otherwise, the range is always
                                // rebuilt from the two pickers, so the "temp" marker is never
                                // stored as the range.
                                if (mTmpDateTime.isEmpty()) {
                                    mCurrDateTime = mTmpDateTime;
                                    dateTakenTextView.setText(mContext.getString(R.string.any));
                                } else {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    // Uses the same Date constructor rule as the expiration
                                    // dialog: year minus 1900 and zero-based month. The result is
                                    // "yyyy/MM/dd-yyyy/MM/dd".
                                    Date fromDate = new Date(dateTakenFromDatePicker.getYear() - 1900, dateTakenFromDatePicker.getMonth(), dateTakenFromDatePicker.getDayOfMonth());
                                    Date toDate = new Date(dateTakenToDatePicker.getYear() - 1900, dateTakenToDatePicker.getMonth(), dateTakenToDatePicker.getDayOfMonth());
                                    String date = sdf.format(fromDate) + "-" + sdf.format(toDate);
                                    dateTakenTextView.setText(date);
                                    mCurrDateTime = date;
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == watchedTextView) /*watched*/ {
                        View layout = inflater.inflate(R.layout.collection_watched_status_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.watched_status);
                        RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rWatchedStatusGroup);
                        RadioButton anyButton = (RadioButton) layout.findViewById(R.id.any);
                        RadioButton uwButton = (RadioButton) layout.findViewById(R.id.unwatched);
                        RadioButton wwButton = (RadioButton) layout.findViewById(R.id.watching);
                        RadioButton wButton = (RadioButton) layout.findViewById(R.id.watched);
                        sGroup.setOnCheckedChangeListener(watchedListener);

                        // Seeds the temporary status and checks its button; -1 or any unknown
                        // value checks any.
                        mTmpWatchedStatus = mCurrWatchedStatus;
                        switch (mCurrWatchedStatus) {
                            case 0:
                                uwButton.setChecked(true);
                                break;
                            case 1:
                                wwButton.setChecked(true);
                                break;
                            case 2:
                                wButton.setChecked(true);
                                break;
                            default:
                                anyButton.setChecked(true);
                                break;
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Commits the status and relabels the row; -1 and any unlisted
                                // value are shown as any.
                                mCurrWatchedStatus = mTmpWatchedStatus;
                                switch (mCurrWatchedStatus) {
                                    case 0: //unwatched
                                        watchedTextView.setText(mContext.getString(R.string.watched_unwatched));
                                        break;
                                    case 1: //watching
                                        watchedTextView.setText(mContext.getString(R.string.watched_watching));
                                        break;
                                    case 2: //watched
                                        watchedTextView.setText(mContext.getString(R.string.watched_watched));
                                        break;
                                    case -1:
                                    default: // any
                                        watchedTextView.setText(mContext.getString(R.string.any));
                                        break;
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == resolutionTextView) /*resolution*/ {
                        View layout = inflater.inflate(R.layout.collection_resolution_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.video_playback_resolution);
                        RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rResolutionStatusGroup);
                        // Stored in the field that resoListener enables or disables.
                        radioResoGroup = (RadioGroup) layout.findViewById(R.id.rResolutionGroup);
                        sGroup.setOnCheckedChangeListener(resoListener);

                        // Child positions are fixed: the operator group runs any, >, =, < at 0 to
                        // 3, and the value group runs 240, 360, 480, 720, 1080 at 0 to 4. An empty
                        // value opens on any with 1080 preselected.
                        if (mCurrResolution.isEmpty()) {
                            ((RadioButton) sGroup.getChildAt(0)).setChecked(true);
                            ((RadioButton) radioResoGroup.getChildAt(4)).setChecked(true);
                        } else {
                            // The first character picks the operator button; an unknown character
                            // checks none.
                            switch (mCurrResolution.substring(0, 1)) {
                                case ">": {
                                    ((RadioButton) sGroup.getChildAt(1)).setChecked(true);
                                }
                                break;
                                case "=": {
                                    ((RadioButton) sGroup.getChildAt(2)).setChecked(true);
                                }
                                break;
                                case "<": {
                                    ((RadioButton) sGroup.getChildAt(3)).setChecked(true);
                                }
                                break;
                                default: {

                                }
                                break;
                            }
                            // The text after the operator picks the value button; a number outside
                            // the five listed leaves none checked.
                            switch (mCurrResolution.substring(1, mCurrResolution.length())) {
                                case "240": {
                                    ((RadioButton) radioResoGroup.getChildAt(0)).setChecked(true);
                                }
                                break;
                                case "360": {
                                    ((RadioButton) radioResoGroup.getChildAt(1)).setChecked(true);
                                }
                                break;
                                case "480": {
                                    ((RadioButton) radioResoGroup.getChildAt(2)).setChecked(true);
                                }
                                break;
                                case "720": {
                                    ((RadioButton) radioResoGroup.getChildAt(3)).setChecked(true);
                                }
                                break;
                                case "1080": {
                                    ((RadioButton) radioResoGroup.getChildAt(4)).setChecked(true);
                                }
                                break;
                                default: {

                                }
                                break;
                            }
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String setContent = "";
                                // Any commits an empty string. Otherwise, the value is rebuilt
                                // from the checked buttons; for example, greater-than with 720
                                // gives ">720" and the label "<greater-than text> 720 P".
                                if (((RadioButton) sGroup.getChildAt(0)).isChecked()) { // any
                                    mCurrResolution = "";
                                    resolutionTextView.setText(mContext.getResources().getString(R.string.any));
                                } else {
                                    // Reset first so an earlier value cannot leak in. If no
                                    // operator button is checked, the string holds only the
                                    // number.
                                    mCurrResolution = "";
                                    if (((RadioButton) sGroup.getChildAt(1)).isChecked()) {
                                        mCurrResolution = ">";
                                        setContent += mContext.getString(R.string.greater_than);
                                    } else if (((RadioButton) sGroup.getChildAt(2)).isChecked()) {
                                        mCurrResolution = "=";
                                        setContent += mContext.getString(R.string.equal_to);
                                    } else if (((RadioButton) sGroup.getChildAt(3)).isChecked()) {
                                        mCurrResolution = "<";
                                        setContent += mContext.getString(R.string.smaller_than);
                                    }

                                    if (((RadioButton) radioResoGroup.getChildAt(0)).isChecked()) {
                                        mCurrResolution += "240";
                                        setContent += " 240 P";
                                    } else if (((RadioButton) radioResoGroup.getChildAt(1)).isChecked()) {
                                        mCurrResolution += "360";
                                        setContent += " 360 P";
                                    } else if (((RadioButton) radioResoGroup.getChildAt(2)).isChecked()) {
                                        mCurrResolution += "480";
                                        setContent += " 480 P";
                                    } else if (((RadioButton) radioResoGroup.getChildAt(3)).isChecked()) {
                                        mCurrResolution += "720";
                                        setContent += " 720 P";
                                    } else if (((RadioButton) radioResoGroup.getChildAt(4)).isChecked()) {
                                        mCurrResolution += "1080";
                                        setContent += " 1080 P";
                                    }

                                    resolutionTextView.setText(setContent);
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (v == durationTextView) /*duration*/ {
                        View layout = inflater.inflate(R.layout.collection_duration_dialog, null);
                        builder.setView(layout);
                        builder.setTitle(R.string.duration);
                        RadioGroup sGroup = (RadioGroup) layout.findViewById(R.id.rDurationGroup);
                        durationEditText = (EditText) layout.findViewById(R.id.duration);
                        sGroup.setOnCheckedChangeListener(durationListener);

                        // Empty opens on any with the minutes field disabled. Otherwise, the
                        // operator button is checked and the number goes into the field.
                        if (mCurrDuration.isEmpty()) {
                            ((RadioButton) sGroup.getChildAt(0)).setChecked(true);
                            durationEditText.setEnabled(false);
                        } else {
                            switch (mCurrDuration.substring(0, 1)) {
                                case ">": {
                                    ((RadioButton) sGroup.getChildAt(1)).setChecked(true);
                                }
                                break;
                                case "=": {
                                    ((RadioButton) sGroup.getChildAt(2)).setChecked(true);
                                }
                                break;
                                case "<": {
                                    ((RadioButton) sGroup.getChildAt(3)).setChecked(true);
                                }
                                break;
                                default: {

                                }
                                break;
                            }

                            // Everything after the operator character becomes the field text; for
                            // example, "<30" puts "30" in the field.
                            String sTemp = mCurrDuration.substring(1, mCurrDuration.length());
                            durationEditText.setText(sTemp);
                        }

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String setContent = "";
                                if (((RadioButton) sGroup.getChildAt(0)).isChecked()) { // any
                                    mCurrDuration = "";
                                    durationTextView.setText(mContext.getResources().getString(R.string.any));
                                } else {
                                    mCurrDuration = "";
                                    if (((RadioButton) sGroup.getChildAt(1)).isChecked()) {
                                        mCurrDuration = ">";
                                        setContent += mContext.getString(R.string.greater_than);
                                    } else if (((RadioButton) sGroup.getChildAt(2)).isChecked()) {
                                        mCurrDuration = "=";
                                        setContent += mContext.getString(R.string.equal_to);
                                    } else if (((RadioButton) sGroup.getChildAt(3)).isChecked()) {
                                        mCurrDuration = "<";
                                        setContent += mContext.getString(R.string.smaller_than);
                                    }

                                    // The minutes text is appended as typed. Example: smaller-than
                                    // with "30" gives "<30" and the label "<smaller-than text> 30
                                    // <minutes text>".
                                    mCurrDuration += durationEditText.getText();
                                    setContent = setContent + " " + durationEditText.getText() + " " + mContext.getString(R.string.minutes);
                                    durationTextView.setText(setContent);
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            // Shared by every branch except the valid-period one, which returns early after
            // showing its own dialog.
            display_setting_dialog = builder.create();
            display_setting_dialog.setCanceledOnTouchOutside(true);
            display_setting_dialog.show();
        }
    }
}
