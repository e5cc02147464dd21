/*
 * Shows the details of one cloud ID account (nickname, avatar, email, masked phone) and lets the
 * user sign it out, returning the choice to the calling activity. The Intent passed in the
 * arguments sets the account and options in onCreate. init then draws the cached details at once
 * and starts a background thread that calls the subclass's updateQidInfo. That thread then posts
 * to updateQIDUIHandler so the same view code runs again with the refreshed data. Signing out ends
 * the activity with RESULT_OK plus the account and a keep-device flag; back press sets
 * RESULT_CANCELED.
 */
package com.lanmetro.base.ui.activity.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply updateQidInfo, which refreshes the stored account data that updateDetailUI
 * reads back through QCL_CloudUtil.
 */
public abstract class QBU_QidDetailFragment extends QBU_BaseFragment {

    public enum QidDetailStyle {STYLE_1, STYLE_2}

    /**
     * Extra key used both for reading the account from the incoming Intent and for writing it into
     * the result Intent.
     */
    public static final String ACCOUNT_INFO = "ACCOUNT_INFO";
    /**
     * Result extra: true when the user chose to keep the device while signing out, false when the
     * device should be deleted.
     */
    public static final String KEEP_LOGOUT_DEVICE = "KEEP_LOGOUT_DEVICE";
    public static final String SHOW_BTN_DELETE = "SHOW_BTN_DELETE";
    public static final String SHOW_BTN_MODIFY = "SHOW_BTN_MODIFY";
    public static final String QID_DETAIL_STYLE = "QID_DETAIL_STYLE";
    protected View mRootView = null;
    /**
     * Stays null if the incoming Intent has no ACCOUNT_INFO extra, in which case the background
     * refresh is skipped.
     */
    public String mQidAccountInfo = "";
    /**
     * Chooses between the three-button sign-out dialog (true) and the plain confirm dialog
     * (false).
     */
    private boolean mIsShowBtnDelete = true;
    protected boolean mIsShowBtnModify = false;
    protected String mNickName = "";
    /**
     * Set in onCreate; it picks the layout and the logout menu icon.
     */
    private QidDetailStyle mDetailStyle = QidDetailStyle.STYLE_1;
    private ArrayList<String> phoneList = new ArrayList<>();
    private ArrayList<String> emailList = new ArrayList<>();

    /**
     * Runs on a worker thread, not the UI thread; its return value is ignored.
     */
    protected abstract boolean updateQidInfo();

    @Override
    protected int getIdFragmentContentLayout() {
        // STYLE_2 gets the v2 layout; any other style falls back to the original one.
        if (mDetailStyle == QidDetailStyle.STYLE_2)
            return R.layout.qbu_layout_qiddetail_fragment_v2;
        else
            return R.layout.qbu_layout_qiddetail_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // The options come as a parcelable Intent stored under "Intent" in the arguments, not as
        // plain argument entries.
        Intent intent = (argument == null) ? null : (Intent) argument.getParcelable("Intent");
        if (intent != null) {
            mQidAccountInfo = intent.getStringExtra(ACCOUNT_INFO);
            // Each option overrides its field default only when its extra is present, so a missing
            // extra keeps true, false or STYLE_1.
            if (intent.hasExtra(SHOW_BTN_DELETE))
                mIsShowBtnDelete = intent.getBooleanExtra(SHOW_BTN_DELETE, true);
            if (intent.hasExtra(SHOW_BTN_MODIFY))
                mIsShowBtnModify = intent.getBooleanExtra(SHOW_BTN_MODIFY, false);
            if (intent.hasExtra(QID_DETAIL_STYLE))
                mDetailStyle = (QidDetailStyle) intent.getSerializableExtra(QID_DETAIL_STYLE);
        }

        DebugLog.log("0711 mQidAccountInfo:" + mQidAccountInfo);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // mRootView must be set before the thread starts, because the handler's later
        // updateDetailUI call looks up views through it.
        mRootView = rootView;
        getQidIconThread();
        // First pass uses whatever is cached locally, so the screen fills without waiting for the
        // network.
        updateDetailUI();
        return true;
    }

    @Override
    protected void deinit() {

    }

    private void getQidIconThread() {
        if (mQidAccountInfo != null) {
            Thread thread = new Thread(() -> {
                try {
                    // If the activity is finishing or there is no network, the thread returns
                    // before posting, so no second UI pass happens.
                    if (getActivity().isFinishing())
                        return;
                    if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                        return;
                    }
                    // An exception here is only printed; the code still reaches the post below, so
                    // the UI refreshes from whatever data is stored.
                    updateQidInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.log("0730 update sendEmptyMessage~~~~~~~~~");
                // Posting moves the refresh onto the handler's thread instead of touching views
                // from this worker thread.
                updateQIDUIHandler.sendEmptyMessage(0);
            });
            thread.start();
        }
    }

    /**
     * Each view lookup is null-checked so the method works with both layouts, which need not
     * contain every view.
     */
    protected void updateDetailUI() {
        try {
            mNickName = QCL_CloudUtil.getNickInfo(getActivity(), mQidAccountInfo);
            TextView mNicknameView = (TextView) mRootView.findViewById(R.id.qbu_IDTV_Nickname);
            if (mNicknameView != null && mNickName != null) {
                mNicknameView.setText(mNickName);
            }
            TextView mSHortNickname = (TextView) mRootView.findViewById(R.id.short_nickname);
            ImageView accountImgView = (ImageView) mRootView.findViewById(R.id.accout_img);
            ImageView accountImgViewTransparent = (ImageView) mRootView.findViewById(R.id.accout_img_transparent);
            if (accountImgView != null) {
                File destFile = QCL_CloudUtil.getQIDIconPath(getActivity(), mQidAccountInfo);
                // With an avatar file present, the short-nickname letter is hidden and the overlay
                // image is shown tinted with the default background colour.
                if (destFile != null && destFile.exists()) {
                    DebugLog.log("0723 destFile.getAbsolutePath(): file://" + destFile.getAbsolutePath());
                    Bitmap bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
                    accountImgView.setImageBitmap(bitmap);
                    if (mSHortNickname != null)
                        mSHortNickname.setVisibility(View.GONE);

                    if (accountImgViewTransparent != null) {
                        accountImgViewTransparent.setVisibility(View.VISIBLE);
                        accountImgViewTransparent.setColorFilter(getResources().getColor(R.color.background_default_color));
                    }

                } else {
                    DebugLog.log("0723 destFile is not exist");
                    // Without an avatar file the overlay is hidden and the short-nickname letter
                    // stays as the placeholder.
                    if (accountImgViewTransparent != null) {
                        accountImgViewTransparent.setVisibility(View.GONE);
                    }
                }
            }

            if (mSHortNickname != null) {
                // Shows only the first character of the nickname, e.g. "Alice" gives "A"; an empty
                // or null nickname leaves the text unchanged.
                if (mNickName != null && !mNickName.isEmpty()) {
                    StringBuffer ShortNickname = new StringBuffer(mNickName);
                    char s = ShortNickname.charAt(0);
                    mSHortNickname.setText(String.valueOf(s));
                }
            }

            String mEmail = QCL_CloudUtil.getEmailInfo(getActivity(), mQidAccountInfo);
            // An empty or null email hides the whole email row rather than showing a blank value.
            if (mEmail == null || mEmail.isEmpty()) {
                LinearLayout DetailLayout = (LinearLayout) mRootView.findViewById(R.id.detail_email);
                if (DetailLayout != null)
                    DetailLayout.setVisibility(View.GONE);
            } else {
                if (emailList == null) {
                    emailList = new ArrayList<>();
                }
                emailList.add(mEmail);
                TextView mEmailView = (TextView) mRootView.findViewById(R.id.email);
                if (mEmailView != null && mEmail != null) {
                    mEmailView.setText(mEmail);
                }
            }

            String mPhone = QCL_CloudUtil.getPhoneInfo(getActivity(), mQidAccountInfo);
            // As with email, a missing phone hides its whole row.
            if (mPhone == null || mPhone.isEmpty()) {
                LinearLayout DetailLayout = (LinearLayout) mRootView.findViewById(R.id.detail_phone);
                if (DetailLayout != null)
                    DetailLayout.setVisibility(View.GONE);
            } else {
                if (phoneList == null) {
                    phoneList = new ArrayList<>();
                }
                // Mask the phone number, keeping only the first two and last two characters
                if (mPhone.length() > 4) {
                    String mModifyPhoneStr = "";
                    for (int i = 0; i < mPhone.length(); i++) {
                        // Positions 0, 1 and length-2 are copied, length-1 is copied via
                        // substring, everything else becomes '*'; e.g. "0912345678" (10 chars)
                        // becomes "09******78" and "12345" becomes "12*45".
                        if (i == 0 || i == 1 || i == mPhone.length() - 2) {
                            mModifyPhoneStr = mModifyPhoneStr + mPhone.substring(i, i + 1);
                            continue;
                        }
                        // The last index is taken with substring(i), which from that position is
                        // the final single character.
                        if (i == mPhone.length() - 1) {
                            mModifyPhoneStr = mModifyPhoneStr + mPhone.substring(i);
                        } else {
                            mModifyPhoneStr = mModifyPhoneStr + "*";
                        }
                    }
                    if (!mModifyPhoneStr.isEmpty()) {
                        mPhone = mModifyPhoneStr;
                    }
                }
                // Numbers of four characters or fewer skip the mask and are stored and shown
                // unchanged.
                phoneList.add(mPhone);
                TextView phoneView = (TextView) mRootView.findViewById(R.id.phone);
                if (phoneView != null && mPhone != null) {
                    phoneView.setText(mPhone);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //UI Action
    public Handler updateQIDUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDetailUI();
        }
    };

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qnap_id);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.qbu_qiddetail_option_actions, menu);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // In STYLE_2 both the logout and sign-in-another items get the v2 logout icon; in STYLE_1
        // the menu icons are left unchanged.
        if (mDetailStyle == QidDetailStyle.STYLE_2) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_logout ||
                        item.getItemId() == R.id.action_sign_in_another_qid)
                    item.setIcon(R.drawable.qbu_icon_logout_v2);
            }
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        // Only the logout item is consumed here; any other item returns false.
        if (menuItem.getItemId() == R.id.action_logout) {
            if (mIsShowBtnDelete)
                createQidSignoutDialog(mQidAccountInfo);
            else
                createQidSignoutDialogWithoutDelete(mQidAccountInfo);
            return true;
        }
        return false;
    }

    /**
     * The parameter hides the field of the same name, so the nickname swap only changes the text
     * in the message.
     */
    private void createQidSignoutDialogWithoutDelete(String mQidAccountInfo) {
        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(), mQidAccountInfo);
        if (nickInfo != null && !nickInfo.isEmpty()) {
            // The displayed name prefers the nickname; the account info is the fallback when no
            // nickname exists.
            mQidAccountInfo = nickInfo;
        }
        View signoutdialog = View.inflate(getActivity(), R.layout.qbu_qid_logout_dialog, null);
        int dialogStyle = 0;
        if (QCL_AndroidDevice.isSupportUiRounded()) {
            dialogStyle = R.style.qbu_round_corners_dialog;
        }
        AlertDialog SignoutDialogTemp = new AlertDialog.Builder(getActivity(), dialogStyle).setView(signoutdialog).create();
        try {
            QBU_DialogMgr.getInstance().createDialog(getContext(), QBU_DialogDef.MessageDialog)
                    .setMessage(getString(R.string.confirm_to_logout, mQidAccountInfo))
                    .setCancelable(true)
                    .setPositiveBtnStringResId(R.string.qbu_logout)
                    .setPositiveBtnClickListener((dialog, which) -> {
                        closeQidSignoutDialog(SignoutDialogTemp);
                        signoutQidAccount(this.mQidAccountInfo, true);
                    })
                    .setNegativeBtnClickListener((dialog, which) -> closeQidSignoutDialog(SignoutDialogTemp))
                    .setShowPositiveBtn(true)
                    .setShowNegativeBtn(true).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Three-button variant: delete the device, keep the device, or cancel, with the nickname (if
     * any) in the title.
     */
    private void createQidSignoutDialog(String mIDemail) {
        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(), mIDemail);
        if (nickInfo != null && !nickInfo.isEmpty()) {
            mIDemail = nickInfo;
        }
        View signoutdialog = View.inflate(getActivity(), R.layout.qbu_qid_logout_dialog, null);
        final TextView signoutTitle = signoutdialog.findViewById(R.id.textView_Qid_Account);
        String mLogoutMsg = String.format(getResources().getString(R.string.qid_signout_title), mIDemail);
        signoutTitle.setText(mLogoutMsg);
        int dialogStyle = 0;
        if (QCL_AndroidDevice.isSupportUiRounded()) {
            dialogStyle = R.style.qbu_round_corners_dialog;
        }
        AlertDialog SignoutDialogTemp = new AlertDialog.Builder(getActivity(), dialogStyle).setView(signoutdialog).create();
        // Back is handled on key-up only, so the dialog closes once per press.
        SignoutDialogTemp.setOnKeyListener((arg0, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                closeQidSignoutDialog(SignoutDialogTemp);
                return true;
            }
            return false;
        });

        Button btnOpt = (Button) signoutdialog.findViewById(R.id.button_DeleteDevice);
        // "Delete device" signs out with keepLogoutDevice false; the lambda reads the field, not
        // the nickname-substituted parameter.
        btnOpt.setOnClickListener(v -> {
            closeQidSignoutDialog(SignoutDialogTemp);
            signoutQidAccount(mQidAccountInfo, false);
        });
        btnOpt = (Button) signoutdialog.findViewById(R.id.button_KeepDevice);
        // "Keep device" signs out with keepLogoutDevice true.
        btnOpt.setOnClickListener(v -> {
            closeQidSignoutDialog(SignoutDialogTemp);
            signoutQidAccount(mQidAccountInfo, true);
        });

        Button btnCancel = (Button) signoutdialog.findViewById(R.id.button_Cancel);
        btnCancel.setOnClickListener(v -> closeQidSignoutDialog(SignoutDialogTemp));

        SignoutDialogTemp.show();
    }

    /**
     * Protected so subclasses can change how the sign-out is reported; this version finishes the
     * host activity right after setting the result.
     */
    protected void signoutQidAccount(String qidAccount, boolean keepLogoutDevice) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ACCOUNT_INFO, qidAccount);
        returnIntent.putExtra(KEEP_LOGOUT_DEVICE, keepLogoutDevice);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    private void closeQidSignoutDialog(AlertDialog mSignoutDialog) {
        // Dismisses only a dialog that is showing, so repeated close calls do nothing.
        if (mSignoutDialog != null && mSignoutDialog.isShowing()) {
            mSignoutDialog.dismiss();
        }
    }

    @Override
    public boolean processBackPressed() {
        // Marks the result cancelled so a back press is not read as a sign-out.
        getActivity().setResult(Activity.RESULT_CANCELED);
        return false;
    }
}
