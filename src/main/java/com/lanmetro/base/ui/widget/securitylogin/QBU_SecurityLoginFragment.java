/*
 * Drives the two-step login page. onCreate reads the server, the enabled verify types and the
 * starting type from the arguments. init wires the buttons, shows the fields for the current type
 * and starts a request through the subclass. The subclass does the NAS work and reports back
 * through the protected update, show and verify helpers; those that touch views return early once
 * deinit has cleared mRootView. A choice made on the another-way page arrives as a fragment
 * result, which cancels the running request and replaces mLastVerifyType.
 */
package com.lanmetro.base.ui.widget.securitylogin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * Page of a two-step login: shows what the current verify type needs (a code to type, a QR code,
 * an approve code, a security question, or the password), the time left, and lets the user pick
 * another way. Arguments: "server", "EnabledVerifyList" and "VerifyType". Talking to the NAS is
 * left to the subclass.
 */
abstract public class QBU_SecurityLoginFragment extends QBU_BaseFragment {
    public static final String KEY_VERIFY_TYPE = "VerifyType";

    protected Context mContext;
    protected QCL_Server mServer;
    protected QCL_IPInfoItem mSecurityLoginItem;
    /**
     * Stays an empty list when the arguments carry no "EnabledVerifyList", so the size() check in
     * init needs no null test and hides the another-way link.
     */
    protected ArrayList<Integer> mEnabledVerifyList = new ArrayList<>();
    /**
     * Starting type when the arguments lack "VerifyType"; it is also the fallback when the
     * fragment result carries no type.
     */
    protected int mLastVerifyType = 1;
    protected EditText mPasswordEt;
    protected CompoundButton mKeepLoggedInSwitch;
    private View mRootView;

    public abstract void startSecurityLogin();

    public abstract void cancelSecurityLogin();

    /** Submits the entered code, or asks the NAS whether the login was confirmed. */
    public abstract void getLoginStatus();

    protected abstract void startCountDownTimer();

    /** True for types that the NAS confirms by itself (no code to submit). */
    protected abstract boolean isNeedCheckLoginStatusType(int verifyType);

    protected abstract void gotoAnotherWayFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mServer = arguments.getParcelable("server");
            // The list is fetched twice; the null check keeps the default empty list when the key
            // is missing.
            if (arguments.getIntegerArrayList("EnabledVerifyList") != null) {
                mEnabledVerifyList = arguments.getIntegerArrayList("EnabledVerifyList");
            }
            mLastVerifyType = arguments.getInt(KEY_VERIFY_TYPE, mLastVerifyType);
        }
        // Registered with this fragment as lifecycle owner, so a result is delivered only while
        // the fragment is at least started, and the listener goes away when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(QBU_VerifyAnotherWayFragment.REQUEST_OTHER_VERIFY_TYPE, this,
                (requestKey, result) -> {
                    // cancelSecurityLogin runs before mLastVerifyType changes, so it still sees
                    // the type that was started.
                    cancelSecurityLogin();
                    mLastVerifyType = result.getInt(QBU_VerifyAnotherWayFragment.KEY_OTHER_VERIFY_TYPE, mLastVerifyType);
                });
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_security_login;
    }

    @Override
    protected boolean init(ViewGroup container) {
        // All later view lookups go through this container until deinit clears it.
        mRootView = container;
        mPasswordEt = container.findViewById(R.id.qbu_et_password);
        mKeepLoggedInSwitch = container.findViewById(R.id.qbu_sw_keep_logged_in);
        container.findViewById(R.id.qbu_btn_verify).setOnClickListener(v -> getLoginStatus());
        container.findViewById(R.id.qbu_btn_resend).setOnClickListener(v -> startSecurityLogin());
        container.findViewById(R.id.qbu_tv_another_way).setOnClickListener(v -> gotoAnotherWayFragment());
        // The link shows only when more than one verify type is enabled, since otherwise there is
        // nothing else to pick.
        container.findViewById(R.id.qbu_tv_another_way).setVisibility(mEnabledVerifyList.size() > 1 ? View.VISIBLE : View.GONE);
        // The fields are set for mLastVerifyType before startSecurityLogin, so the page matches
        // the request about to start.
        showVerifyType();
        startSecurityLogin();
        return true;
    }

    private void showVerifyType() {
        // Example: type 240 makes password true and code false, so only the password block and the
        // verify button show. A type for which isNeedCheckLoginStatusType is true shows neither
        // input nor the verify button, and the page waits for the NAS.
        boolean password = mLastVerifyType == 240;
        boolean code = !password && !isNeedCheckLoginStatusType(mLastVerifyType);
        mRootView.findViewById(R.id.qbu_et_code).setVisibility(code ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.qbu_ll_password).setVisibility(password ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.qbu_btn_verify).setVisibility(code || password ? View.VISIBLE : View.GONE);
        // The QR code, approve code and question start hidden; updateQrCode, updateApproveCode and
        // updateQuestion reveal them when the subclass has data.
        mRootView.findViewById(R.id.qbu_iv_qrcode).setVisibility(View.GONE);
        mRootView.findViewById(R.id.qbu_tv_approve_code).setVisibility(View.GONE);
        mRootView.findViewById(R.id.qbu_tv_question).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.qbu_tv_verify_message)).setText("");
    }

    /**
     * @param busy     a request is running: the buttons are disabled
     * @param timedOut the time ran out: only a new request is possible
     */
    protected void updateUI(boolean busy, boolean timedOut) {
        if (mRootView == null) return;
        // Example: busy false with timedOut true disables the verify button and the code field,
        // while updateActionUI leaves resend enabled, so only a new request remains possible.
        mRootView.findViewById(R.id.qbu_btn_verify).setEnabled(!busy && !timedOut);
        mRootView.findViewById(R.id.qbu_et_code).setEnabled(!busy && !timedOut);
    }

    protected void updateActionUI(boolean busy, boolean timedOut) {
        if (mRootView == null) return;
        // Resend and another-way depend only on busy, so they stay usable after a timeout.
        mRootView.findViewById(R.id.qbu_btn_resend).setEnabled(!busy);
        mRootView.findViewById(R.id.qbu_tv_another_way).setEnabled(!busy);
        if (timedOut) ((TextView) mRootView.findViewById(R.id.qbu_tv_remain_time)).setText(R.string.qbu_2sv_time_out);
    }

    protected void showProgressInPage(boolean show) {
        if (mRootView != null) mRootView.findViewById(R.id.qbu_pb_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showProgressDialog(boolean show) {
        // timedOut is passed as false, so hiding the progress always re-enables the verify
        // controls.
        showProgressInPage(show);
        updateUI(show, false);
    }

    /** Shows the seconds left as m:ss. */
    protected void updateTime(int remainSeconds) {
        // Example: 125 gives "2:05". Negative values are clamped to 0 and show "0:00", and
        // Locale.US keeps the digits Western.
        if (mRootView == null) return;
        ((TextView) mRootView.findViewById(R.id.qbu_tv_remain_time)).setText(
                String.format(java.util.Locale.US, "%d:%02d", Math.max(remainSeconds, 0) / 60, Math.max(remainSeconds, 0) % 60));
    }

    protected void updateQuestion(String question) {
        if (mRootView == null) return;
        TextView view = mRootView.findViewById(R.id.qbu_tv_question);
        view.setText(question);
        view.setVisibility(View.VISIBLE);
    }

    protected void updateQrCode(byte[] bytes) {
        if (mRootView == null) return;
        ImageView view = mRootView.findViewById(R.id.qbu_iv_qrcode);
        // Bytes that BitmapFactory cannot decode give a null bitmap, so the view is made visible
        // but shows nothing.
        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        view.setVisibility(View.VISIBLE);
    }

    protected void updateApproveCode(String code) {
        if (mRootView == null) return;
        TextView view = mRootView.findViewById(R.id.qbu_tv_approve_code);
        view.setText(code);
        view.setVisibility(View.VISIBLE);
    }

    protected String getInputCode() {
        // Trimmed so that spaces around a pasted code are dropped; returns "" once the view is
        // gone.
        return mRootView == null ? "" : ((EditText) mRootView.findViewById(R.id.qbu_et_code)).getText().toString().trim();
    }

    protected void verifyFail() {
        showMessage(R.string.qbu_2sv_verify_fail);
    }

    protected void showVerifyDenied() {
        showMessage(R.string.qbu_2sv_verify_denied);
    }

    protected void showTryLimitFailed() {
        showMessage(R.string.qbu_2sv_try_limit);
    }

    public void setLastVerifyType(int verifyType) {
        mLastVerifyType = verifyType;
    }

    private void showMessage(int resId) {
        if (mRootView != null) ((TextView) mRootView.findViewById(R.id.qbu_tv_verify_message)).setText(resId);
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_2sv_title);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {
        // Clearing the root view turns the helpers into no-ops, because the subclass may still
        // report after the view is destroyed.
        mRootView = null;
    }

    @Override
    public boolean processBackPressed() {
        // Pressing back cancels the running request before the page is left.
        cancelSecurityLogin();
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
