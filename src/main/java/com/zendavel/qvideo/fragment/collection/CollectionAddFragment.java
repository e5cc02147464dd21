/*
 * Shows a form for creating a video collection or changing an existing one's name, sharing,
 * edit-right and expiry settings, then sends the result to the server on a background thread. Edit
 * mode takes effect only if the static setVideoCollectionItem runs before the view is created,
 * because onViewCreated builds the form through initLayout, which fills it from that entry via
 * fillCollectionInfo. Saving runs updateCollectionAction, which reads the widgets into the m*
 * fields, and then handleCollectionChange, which calls VideoStationAPI on a new thread and posts
 * the outcome to MyHandler. MyHandler hands the outcome to the host activity's FragmentCallback,
 * and onDetach clears the static edit state.
 */
package com.zendavel.qvideo.fragment.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.addcollection.CollectionAddActivity;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CollectionAddFragment extends BaseFragment {
    public final static String ACTION_ADDCOLLECTIONMANUALLY = "addcollectionmanually";
    public final static String ACTION_EDITCOLLECTION        = "editcollection";
    /**
     * The entry being edited, shared by every instance because it is static; it is non-null only
     * between setVideoCollectionItem and the next onDetach, and it is read by fillCollectionInfo
     * and handleCollectionChange.
     */
    private static VideoCollectionEntry collectionFromEdit  = null;
    /**
     * Chooses the action bar title, the keyboard action and whether saving creates or updates;
     * only setVideoCollectionItem sets it true, and onDetach resets it.
     */
    public static boolean isEditCollectionMode = false;

    protected CollectionAddActivity mCollectionAddActivity = null;
    private QBW_CommandResultController mCommandResultController = null;

    private VideoStationAPI mVideoStationAPI               = null;

	private EditText        mEditTextInputName             = null;
	private ImageButton     mImageBtnCancel                = null;
	private ImageButton     mImageBtnSave                  = null;

	private CheckBox        mCheckBoxShareWithNASUsers     = null;
	private CheckBox        mCheckBoxShareWithThePublic    = null;
	private CheckBox        mCheckBoxShareWithTheWall      = null;
	private LinearLayout    mLinearLayoutPlaylistSetting2  = null;
	private LinearLayout    mLinearLayoutExpirationSetting = null;

	private DatePicker      mExpireDatePicker              = null;
	private TimePicker      mExpireTimePicker              = null;

	private RadioButton     mRadioButtonAlwaysValid        = null;
	private RadioButton     mRadioButtonExpireUntil        = null;
	private RadioButton     mRadioButtonOnlyCreatorAdmin   = null;
	private RadioGroup      mRadioGroupShareWithNASUsersSetting = null;

    /**
     * Created when the fragment is constructed, so it holds that moment and supplies the default
     * date and time for the pickers; nothing here updates it afterwards.
     */
    private Calendar        mCalendar                      = new GregorianCalendar();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment, so the worker thread's result message is delivered on that thread.
     */
    private final MyHandler mHandlerFinish     = new MyHandler(this);
    private String          mCommandResultMessage = "";
    private String          mCollectionName       = "";
    /**
     * Flags of 0 or 1 in the form that createCollection takes; the mBefore* fields below hold the
     * same values as loaded from the edited entry.
     */
    private int             mEditByo              = 0;
    private int             mShareWithNASUsers    = 0;
    private int             mShareWithPublic      = 0;
    /**
     * Expiry text in yyyy/MM/dd HH:mm, or empty when the collection is always valid.
     */
    private String          mExpiration           = "";
    private String          mBeforeCollectionName = "";
    private int             mBeforeEditByo        = 0;
    private int             mBeforeShareWithNASUsers = 0;
    private int             mBeforeShareWithPublic = 0;
    private String          mBeforeExpiration     = "";
    /**
     * Set by initLayout and cleared in onResume after the labels are set, so relabelling happens
     * once per created view.
     */
    private boolean         isCheckBoxAndRadioBoxNeedRefresh = false;
    /**
     * Lets initExpireDateAndTime reset the pickers only once per created view; initLayout clears
     * it before filling the form.
     */
    private boolean         mExpirePickerInitialized = false;

	public CollectionAddFragment()
	{

	}

	/**
	 * Must run before the fragment's view is created for edit mode to take effect, because
	 * onViewCreated and initLayout read these statics only once.
	 */
	public static void setVideoCollectionItem(VideoCollectionEntry item)
	{
	    collectionFromEdit       = item;
	    isEditCollectionMode     = true;
	}

	/**
	 * Holds the fragment only weakly, so a pending message does not keep a detached fragment
	 * alive; a message that arrives after the fragment has been collected is dropped.
	 */
	private static class MyHandler extends Handler{

        private final WeakReference<CollectionAddFragment> mActivity;

        public MyHandler(CollectionAddFragment activity) {
            mActivity = new WeakReference<CollectionAddFragment>(activity);
        }
        /**
         * Ends the host's progress state, then passes the message on unchanged: what is 1 for
         * success or 2 for failure, and obj holds the result text.
         */
        public void handleMessage(Message msg) {
            CollectionAddFragment activity = mActivity.get();
            if (activity != null) {
                activity.mCallbacks.onDataComplete();
                activity.mCallbacks.onAddCollectionFinish(msg);
            }
        }
    }

    class ImageBtnSaveOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            updateCollectionAction();
        }

    }

    class ImageBtnCancelOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Cancelling reports an empty message (what 0, obj null) and skips onDataComplete,
            // because onDataStart was never called on this path.
            Message msg = Message.obtain();
            mCallbacks.onAddCollectionFinish(msg);
        }

    }

    /**
     * Sharing with NAS users shows the expiry section and enables the edit-right radio buttons;
     * unchecking it hides the section only when public sharing is also off.
     */
    class CheckBoxShareWithNASUsersOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // CompoundButton does not fire the listener again when setChecked passes its
                // current state, so this call does not recurse.
                mCheckBoxShareWithNASUsers.setChecked(true);
                mLinearLayoutExpirationSetting.setVisibility(View.VISIBLE);
                // The first call for this view resets both pickers to mCalendar, which holds the
                // moment the fragment was constructed. Later calls keep the picker values.
                initExpireDateAndTime();
            } else {
                mCheckBoxShareWithNASUsers.setChecked(false);
                if (mCheckBoxShareWithThePublic != null) {
                    if (mCheckBoxShareWithThePublic.isChecked() == false) {
                        mLinearLayoutExpirationSetting.setVisibility(View.GONE);
                    }
                }
            }
            // Each child of the group is cast to RadioButton, so the group must contain only radio
            // buttons; they are enabled exactly while this box is checked.
            for(int i=0; i<mRadioGroupShareWithNASUsersSetting.getChildCount(); i++){
                ((RadioButton)mRadioGroupShareWithNASUsersSetting.getChildAt(i)).setEnabled(isChecked);
            }
        }

    }

    /**
     * Works like the NAS-users listener, but it leaves the edit-right radio buttons untouched.
     */
    class CheckBoxShareWithThePublicOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCheckBoxShareWithThePublic.setChecked(true);
                mLinearLayoutExpirationSetting.setVisibility((View.VISIBLE));
                initExpireDateAndTime();
            } else {
                mCheckBoxShareWithThePublic.setChecked(false);
                if (mCheckBoxShareWithNASUsers != null) {
                    if (mCheckBoxShareWithNASUsers.isChecked() == false) {
                        mLinearLayoutExpirationSetting.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * The two expiry radio buttons are kept exclusive by hand: each click clears the other one,
     * and the pickers are enabled only for valid-until.
     */
    class AlwaysValidOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mRadioButtonExpireUntil.setChecked(false);
            mExpireDatePicker.setEnabled(false);
            mExpireTimePicker.setEnabled(false);
        }

    }

    class ExpireUntilOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mRadioButtonAlwaysValid.setChecked(false);
            mExpireDatePicker.setEnabled(true);
            mExpireTimePicker.setEnabled(true);
        }

    }

    /**
     * Any change to the time picker, whether made by the user or by setCurrentHour and
     * setCurrentMinute, switches the expiry choice to valid-until.
     */
    class ExpireTimeCheckerOnTimeChangedListener implements TimePicker.OnTimeChangedListener {
        private DatePicker expireDatePicker;
        private Calendar calendar;

        public ExpireTimeCheckerOnTimeChangedListener(DatePicker expireDatePicker, Calendar calendar) {
            this.expireDatePicker = expireDatePicker;
            this.calendar = calendar;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            DebugLog.log("[QNAP]---hourOfDay: " + hourOfDay + ", minute: " + minute);
            if (mRadioButtonAlwaysValid != null && mRadioButtonExpireUntil != null) {
                mRadioButtonAlwaysValid.setChecked(false);
                mRadioButtonExpireUntil.setChecked(true);
            }
        }
    }

    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.layout_add_to_newplaylist;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Reports every item as handled without acting on it; doCreateOptionsMenu clears the menu, so
     * no items are shown.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu (Menu m)
    {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        return true;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Reattaching reuses the existing controller and resets it instead of creating a new one.
        if (mCommandResultController == null)
            mCommandResultController = new QBW_CommandResultController();
        else
            mCommandResultController.reset();

        // The cast runs before the callback check, so a host that is not a CollectionAddActivity
        // fails here with ClassCastException.
        mCollectionAddActivity = (CollectionAddActivity) getActivity();
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof FragmentCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallback) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        DebugLog.log("[QNAP]---CollectionAddFragment onDetach");
        // Clears the shared static edit state, so the next instance opens in create mode unless
        // setVideoCollectionItem is called again.
        collectionFromEdit   = null;
        isEditCollectionMode = false;
    }

    @Override
    public void onResume()
    {
        // Registers this fragment as the activity's main fragment when another fragment is
        // registered there; this depends on onAttach having set mCollectionAddActivity.
        if (!(mCollectionAddActivity.getMainActivtyFragmentInstance() instanceof CollectionAddFragment)){
            DebugLog.log("[QNAP]---CollectionAddFragment call setMainActivityFragmentInstance");
            mCollectionAddActivity.setMainActivityFragmentInstance(this);
        }

        super.onResume();
        DebugLog.log("[QNAP]---CollectionAddFragment onResume");
        switchOptionMenuStatus(true);
        // Runs once after each initLayout and sets the labels of the setting checkboxes and radio
        // buttons again from string resources.
        if (isCheckBoxAndRadioBoxNeedRefresh) {
            CheckBox mCheckBox = (CheckBox) mLinearLayoutPlaylistSetting2.findViewById(R.id.checkBox_ShareWithNASUsers);
            mCheckBox.setText(R.string.share_with_nas_users);
            RadioButton mRadioButton = (RadioButton) mLinearLayoutPlaylistSetting2.findViewById(R.id.radio_Anyone);
            mRadioButton.setText(R.string.anyone_can_edit_the_collection);
            mRadioButton = (RadioButton) mLinearLayoutPlaylistSetting2.findViewById(R.id.radio_OnlyCreatorAdmin);
            mRadioButton.setText(R.string.only_the_creator_and_admin_can_edit_the_collection);
            mCheckBox = (CheckBox) mLinearLayoutPlaylistSetting2.findViewById(R.id.checkBox_ShareWithThePublic);
            mCheckBox.setText(R.string.share_with_the_public);
            mRadioButton = (RadioButton)mLinearLayoutPlaylistSetting2.findViewById(R.id.radioButton_AlwaysValid);
            mRadioButton.setText(R.string.always_valid);
            mRadioButton = (RadioButton)mLinearLayoutPlaylistSetting2.findViewById(R.id.radioButton_ValidUntil);
            mRadioButton.setText(R.string.valid_until);
            isCheckBoxAndRadioBoxNeedRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isEditCollectionMode) {
            mActivity.getSupportActionBar().setTitle(R.string.collection_setting_item);
        }
        else {
            mActivity.getSupportActionBar().setTitle(R.string.create_collection_menu);
        }
        initLayout(view);
    }

    public void initLayout(View view){
        mEditTextInputName = (EditText) view.findViewById(R.id.editText_InputName);
        // Only create mode gives the keyboard a Done action.
        if (!isEditCollectionMode) {
            mEditTextInputName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Limits the name to 256 characters; longer typed or pasted text is cut off.
        mEditTextInputName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});

        mImageBtnSave = (ImageButton) view.findViewById(R.id.imageButton_Save);
        mImageBtnSave.setOnClickListener(new ImageBtnSaveOnClickListener());
        mImageBtnCancel = (ImageButton) view.findViewById(R.id.imageButton_Cancel);
        mImageBtnCancel.setOnClickListener(new ImageBtnCancelOnClickListener());

        mLinearLayoutPlaylistSetting2  = (LinearLayout) view.findViewById(R.id.include_playlist_setting2);

        mCheckBoxShareWithNASUsers     = (CheckBox) view.findViewById(R.id.checkBox_ShareWithNASUsers);
        mCheckBoxShareWithNASUsers.setOnCheckedChangeListener(new CheckBoxShareWithNASUsersOnCheckedChangeListener());
        mCheckBoxShareWithThePublic    = (CheckBox) view.findViewById(R.id.checkBox_ShareWithThePublic);
        mCheckBoxShareWithThePublic.setOnCheckedChangeListener(new CheckBoxShareWithThePublicOnCheckedChangeListener());
        mLinearLayoutExpirationSetting = (LinearLayout) view.findViewById(R.id.linearLayout_ExpirationSetting);
        // Stays hidden until one of the sharing checkboxes is checked.
        mLinearLayoutExpirationSetting.setVisibility(View.GONE);
        mExpireDatePicker              = (DatePicker) view.findViewById(R.id.datePicker_ExpireDate);
        mExpireTimePicker              = (TimePicker) view.findViewById(R.id.timePicker_ExpireTime);
        // Excluded from the parent's save and restore pass, so restoring the view hierarchy does
        // not overwrite the time set by fillCollectionInfo or initExpireDateAndTime.
        mExpireTimePicker.setSaveFromParentEnabled(false);
        mExpireTimePicker.setSaveEnabled(true);
        mRadioButtonAlwaysValid        = (RadioButton) view.findViewById(R.id.radioButton_AlwaysValid);
        mRadioButtonAlwaysValid.setOnClickListener(new AlwaysValidOnClickListener());
        mRadioButtonExpireUntil        = (RadioButton) view.findViewById(R.id.radioButton_ValidUntil);
        mRadioButtonExpireUntil.setOnClickListener(new ExpireUntilOnClickListener());

        mRadioButtonOnlyCreatorAdmin   = (RadioButton) view.findViewById(R.id.radio_OnlyCreatorAdmin);
        mRadioGroupShareWithNASUsersSetting
                                       = (RadioGroup) view.findViewById(R.id.radioGroup_ShareWithNASUsersSetting);
        // The edit-right choices start disabled and are enabled only while sharing with NAS users
        // is checked.
        for(int i=0; i<mRadioGroupShareWithNASUsersSetting.getChildCount(); i++){
            ((RadioButton)mRadioGroupShareWithNASUsersSetting.getChildAt(i)).setEnabled(false);
        }

        // Ends any progress state shown by the host, unless the activity is gone or finishing.
        if (mCallbacks != null && getActivity() != null && !getActivity().isFinishing()) {
            mCallbacks.onDataComplete();
        }
        // The setting labels are refreshed once in onResume
        isCheckBoxAndRadioBoxNeedRefresh = true;
        // Reset before filling, so the first picker initialisation for this view uses mCalendar
        // before fillCollectionInfo applies a stored expiry.
        mExpirePickerInitialized = false;
        fillCollectionInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    /**
     * In edit mode this copies the entry into the mBefore* fields and the widgets; in create mode
     * it leaves the form as built. If the entry is shared, checking the NAS box fires its
     * listener, which already runs initExpireDateAndTime with the construction time. The later
     * call in this method then returns early, and updateDate and setCurrentHour/Minute overwrite
     * the pickers, each firing a listener that keeps valid-until checked.
     */
    protected void fillCollectionInfo(){
        DebugLog.log("[QNAP]---CollectionAddFragment fillCollectionInfo()");

        if (collectionFromEdit != null) {
            mBeforeCollectionName    = collectionFromEdit.getCollectionTitle();
            mBeforeEditByo           = collectionFromEdit.isHasEditRightByOwner() ? 1 : 0;
            mBeforeShareWithNASUsers = collectionFromEdit.isShared() ? 1 : 0;
            mBeforeShareWithPublic   = collectionFromEdit.isOpened() ? 1 : 0;
            mBeforeExpiration        = collectionFromEdit.getExpiration();

            mEditTextInputName.setText(collectionFromEdit.getCollectionTitle());

            DebugLog.log("[QNAP]---CollectionAddFragment fillCollectionInfo() shared:"+collectionFromEdit.isShared());
            mCheckBoxShareWithNASUsers.setChecked(collectionFromEdit.isShared());

            DebugLog.log("[QNAP]---CollectionAddFragment fillCollectionInfo() editbyo:"+collectionFromEdit.isHasEditRightByOwner());
            // Child 0 is checked when the owner lacks the edit right and child 1 when the owner
            // has it, so the group's first two children must be radio buttons.
            if (!collectionFromEdit.isHasEditRightByOwner()) {
                ((RadioButton) mRadioGroupShareWithNASUsersSetting.getChildAt(0)).setChecked(true);
                ((RadioButton) mRadioGroupShareWithNASUsersSetting.getChildAt(1)).setChecked(false);
            }
            else {
                ((RadioButton) mRadioGroupShareWithNASUsersSetting.getChildAt(0)).setChecked(false);
                ((RadioButton) mRadioGroupShareWithNASUsersSetting.getChildAt(1)).setChecked(true);
            }

            DebugLog.log("[QNAP]---CollectionAddFragment fillCollectionInfo() public:"+collectionFromEdit.isOpened());
            mCheckBoxShareWithThePublic.setChecked(collectionFromEdit.isOpened());

            DebugLog.log("[QNAP]---CollectionAddFragment fillCollectionInfo() Expiration:"+collectionFromEdit.getExpiration());
            // "0" means always valid; any other value is read as seconds since the epoch, so
            // getExpiration must return a non-null numeric string or Long.valueOf throws.
            if (collectionFromEdit.getExpiration().equals("0")) {
                if (mRadioButtonAlwaysValid != null) {
                    mRadioButtonAlwaysValid.setChecked(true);
                    mRadioButtonExpireUntil.setChecked(false);
                    mExpireDatePicker.setEnabled(false);
                    mExpireTimePicker.setEnabled(false);
                }
            }
            else {
                mRadioButtonAlwaysValid.setChecked(false);
                mRadioButtonExpireUntil.setChecked(true);
                mExpireDatePicker.setEnabled(true);
                mExpireTimePicker.setEnabled(true);
                initExpireDateAndTime();

                // For example, "86400" becomes 86400000 ms, one day after the epoch, and the
                // fields below read that instant in the device's default time zone.
                Long expiretime      = Long.valueOf(collectionFromEdit.getExpiration());
                Date expiredate      = new Date((long)expiretime * 1000);

                // This local calendar shadows the field mCalendar, which keeps the construction
                // time.
                Calendar mCalendar   = Calendar.getInstance();
                mCalendar.setTime(expiredate);

                int year             = mCalendar.get(Calendar.YEAR);
                int month            = mCalendar.get(Calendar.MONTH);
                int day              = mCalendar.get(Calendar.DAY_OF_MONTH);
                int hour             = mCalendar.get(Calendar.HOUR_OF_DAY);
                int minute           = mCalendar.get(Calendar.MINUTE);
                mExpireDatePicker.updateDate(year, month, day);
                mExpireTimePicker.setCurrentHour(hour);
                mExpireTimePicker.setCurrentMinute(minute);
            }
        }
    }

    /**
     * Shows a message that cannot be cancelled, with a single confirm button that only dismisses
     * it; here it is used for the empty-name warning.
     */
    private void showDeleteServerConfirmAlarm(String message){
        new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(message).setPositiveButton(
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Runs on the UI thread, reads the form into the m* fields and then starts
     * handleCollectionChange. Each onDataStart is paired with onDataComplete, either on the
     * empty-name return or later through MyHandler.
     */
    private void updateCollectionAction() {
        QCL_ScreenUtil.hideSoftInput(getActivity(), mEditTextInputName.getWindowToken());
        mCallbacks.onDataStart();

        mCollectionName = "";
        if (mEditTextInputName != null) {
            if (String.valueOf(mEditTextInputName.getText()).length() > 0 ) {
                mCollectionName = String.valueOf(mEditTextInputName.getText());
            }
        }

        // An empty name stops the save before any request: a warning is shown and the progress
        // state ends.
        if (mCollectionName.equals("")) {
            showDeleteServerConfirmAlarm(getActivity().getResources().getString(R.string.str_collection_is_empty));
            mCallbacks.onDataComplete();
            return;
        }

        // Trimming happens only after the empty check.
        mCollectionName    = mCollectionName.trim();
        // Each flag is 1 when its widget is checked or missing, and 0 only when the widget exists
        // and is unchecked.
        mEditByo           = (mRadioButtonOnlyCreatorAdmin != null && !mRadioButtonOnlyCreatorAdmin.isChecked()) ? 0 : 1;
        mShareWithNASUsers = (mCheckBoxShareWithNASUsers != null && !mCheckBoxShareWithNASUsers.isChecked()) ? 0 : 1;
        mShareWithPublic   = (mCheckBoxShareWithThePublic == null || mCheckBoxShareWithThePublic.isChecked()) ? 1 : 0;

        // When "valid until" is not checked, mExpiration is sent as "".
        mExpiration = "";
        if (mRadioButtonExpireUntil != null) {
            if (mRadioButtonExpireUntil.isChecked()) {
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
                // The deprecated java.util.Date constructor takes the year minus 1900 and a month
                // counted from 0, like DatePicker; the formatter then prints months from 01. For
                // example, month 0, hour 9 and minute 5 become "/01/" and "09:05", in the device's
                // default time zone.
                mExpiration = formatter.format (new Date(mExpireDatePicker.getYear() - 1900 , mExpireDatePicker.getMonth() , mExpireDatePicker.getDayOfMonth() , mExpireTimePicker.getCurrentHour() , mExpireTimePicker.getCurrentMinute()));
                DebugLog.log("[QNAP]---CollectionAddFragment mExpiration:" + mExpiration);
            }
        }

        handleCollectionChange();
    }

    /**
     * Copies the activity and the static edit state into finals before the thread starts, so
     * onDetach clearing the statics cannot change a request already under way. The m* form fields
     * are written before Thread.start, which makes them visible to the worker.
     */
    private void handleCollectionChange() {
        final Activity activity = getActivity();
        final boolean editMode = isEditCollectionMode;
        final VideoCollectionEntry editEntry = collectionFromEdit;
        mProcessThread = new Thread(new Runnable(){
            @Override
            public void run() {
                // Created lazily on the worker thread, once per fragment, and reused by later
                // saves.
                if (mVideoStationAPI == null)
                    mVideoStationAPI = new VideoStationAPI(activity, currentServer);
                if (mVideoStationAPI != null) {
                    // A session is acquired for currentServer on every save, before the create or
                    // update call.
                    mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
                    boolean blRet = false;
                    DebugLog.log("[QNAP]---CollectionAddFragment Title:" + mCollectionName);
                    DebugLog.log("[QNAP]---CollectionAddFragment share:" + mShareWithNASUsers);
                    DebugLog.log("[QNAP]---CollectionAddFragment public:" + mShareWithPublic);
                    DebugLog.log("[QNAP]---CollectionAddFragment Expiration:" + mExpiration);
                    DebugLog.log("[QNAP]---CollectionAddFragment editbyo:" + mEditByo);
                    if (!editMode) {
                        blRet = mVideoStationAPI.createCollection(null, mCollectionName, mShareWithNASUsers, mShareWithPublic, mExpiration, mEditByo, mCancelController);
                        if (blRet) {
                            mCommandResultMessage = activity.getResources().getString(R.string.str_create_collection_success);
                        } else {
                            mCommandResultMessage = activity.getResources().getString(R.string.str_create_collection_fail);
                        }
                    } else {
                        // Edit mode sends every setting again, turning each 0 or 1 flag into a
                        // boolean, along with the expiry text, which may be empty.
                        String collectionId = editEntry.getCollecionId();
                        DebugLog.log("[QNAP]---CollectionAddFragment collectionId:" + collectionId);
                        VSCollectionConfig config = new VSCollectionConfig();
                        config.setIsShared(mShareWithNASUsers == 0 ? false : true);
                        config.setCollectionName(mCollectionName);
                        config.setIsOpened(mShareWithPublic == 0 ? false : true);
                        config.setHasEditRightByOwner(mEditByo == 0 ? false : true);
                        config.setExpire(mExpiration);
                        blRet = mVideoStationAPI.upgradeCollectionSettings(collectionId, config, mCancelController);
                        if (blRet) {
                            mCommandResultMessage = activity.getResources().getString(R.string.str_edit_to_collection_success);
                        } else {
                            mCommandResultMessage = activity.getResources().getString(R.string.str_edit_to_collection_fail);
                        }
                    }
                    // The result code and text are delivered to MyHandler on its Looper; the
                    // fragment's widgets are not touched from this thread.
                    Message msg = mHandlerFinish.obtainMessage();
                    if (blRet) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                    msg.obj = mCommandResultMessage;
                    mHandlerFinish.sendMessage(msg);
                }
            }
        });
        mProcessThread.start();
    }

    /**
     * Sets both pickers to mCalendar and adds listeners that switch the expiry choice to
     * valid-until whenever the date or time changes; every call after the first one per view
     * returns at once.
     */
    private void initExpireDateAndTime(){
        // The pickers are reset only once per view, so a loaded or chosen expiry is kept.
        if (mExpirePickerInitialized) {
            return;
        }

        // The flag is set only when both pickers exist, so a call made before initLayout leaves it
        // false.
        if(mExpireDatePicker != null && mExpireTimePicker != null){
            mExpirePickerInitialized = true;

            if(mExpireDatePicker != null){

                mExpireDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                                        mCalendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener(){
                                            @Override
                                            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                    int dayOfMonth) {
                                                DebugLog.log("[QNAP]---year: " + year + ", month: " + monthOfYear + ", day: " + dayOfMonth);
                                                if (mRadioButtonAlwaysValid != null && mRadioButtonExpireUntil != null) {
                                                    mRadioButtonAlwaysValid.setChecked(false);
                                                    mRadioButtonExpireUntil.setChecked(true);
                                                }
                                            }
                                        });

            }

            if(mExpireTimePicker != null){
                // The 24-hour display matches the HH hour field in the expiry format.
                mExpireTimePicker.setIs24HourView(true);

                mExpireTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                mExpireTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

                mExpireTimePicker.setOnTimeChangedListener(new ExpireTimeCheckerOnTimeChangedListener(mExpireDatePicker, mCalendar));
            }
        }
    }

}
