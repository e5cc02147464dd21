/*
 * Abstract password-entry screen for a server login. init binds the banner, username label,
 * password field, keep-logged-in switch and login button, reads an optional parcelable server from
 * the "server" argument, and remembers the activity's current action-bar title. A text watcher
 * enables the login button only while the password field holds text, and a click hands off to the
 * subclass's doLogin. The typed password, the switch state and the remembered title go into the
 * instance-state bundle, which doConfigurationChanged also uses to carry them onto the re-inflated
 * layout. onDestroy puts the remembered title back on the action bar.
 */
package com.lanmetro.base.ui.widget.securitylogin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.Objects;

abstract public class QBU_InputPasswordFragment extends QBU_BaseFragment {
    /**
     * Bundle keys shared by onSaveInstanceState and onViewStateRestored; both must use the same
     * strings or the restored state is not found.
     */
    private final String KEY_PASSWORD = "password";
    private final String KEY_KEEP_LOGIN = "keepLogin";
    private final String KEY_PREV_PAGE_TITLE = "prevPageTitle";

    /**
     * Set only from the "server" argument in init; if that argument is absent it stays null, and
     * the username label and switch keep their layout defaults.
     */
    protected QCL_Server mServer;

    protected Context mContext;

    protected ImageView mAppBannerIv;
    protected TextView mUserName;
    protected TextInputEditText mPasswordEt;
    protected SwitchCompat mKeepLoggedInSwitch;
    protected Button mLoginBtn;
    /**
     * Starts empty, so onDestroy sets an empty title when no action bar or no title existed at
     * init.
     */
    private String mPreviousPageTitle = "";

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_input_password_v1;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        mContext = getContext();
        mAppBannerIv = viewGroup.findViewById(R.id.iv_input_password_banner);
        mUserName = viewGroup.findViewById(R.id.tv_username);
        mPasswordEt = viewGroup.findViewById(R.id.tiet_input_password);
        // The watcher is attached before any text is set, so text restored later in
        // onViewStateRestored also updates the login button's enabled state.
        mPasswordEt.addTextChangedListener(mTextWatcher);
        mKeepLoggedInSwitch = viewGroup.findViewById(R.id.switch_keep_logged_in);
        mLoginBtn = viewGroup.findViewById(R.id.btn_input_password_login);
        mLoginBtn.setOnClickListener(mOnLoginClicked);

        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("server")) {
                mServer = arguments.getParcelable("server");
            }
        }

        // Captures the action bar title shown when init runs so that onDestroy can put it back;
        // each null check leaves the field empty instead of throwing.
        if (getActivity() instanceof QBU_Toolbar) {
            if (((QBU_Toolbar) getActivity()).getSupportActionBar() != null) {
                if (((QBU_Toolbar) getActivity()).getSupportActionBar().getTitle() != null) {
                    mPreviousPageTitle = ((QBU_Toolbar) getActivity()).getSupportActionBar().getTitle().toString();
                }
            }
        }

        if (mServer != null) {
            mUserName.setText(getUserName(mServer));
            // The switch is checked only when the server's remember-password value equals the
            // string "1"; any other value leaves it off.
            mKeepLoggedInSwitch.setChecked(mServer.getDoRememberPassword().equals("1"));
        }

        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Clears every item each time the menu is prepared, so this screen shows no options even
     * though hasFragmentOptionsMenu returns true.
     */
    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return "";
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Saves the current view state into a fresh Bundle, repopulates the layout for the new
     * orientation, then feeds the Bundle back, so the typed password, switch state and remembered
     * title reach the new views.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        Bundle savedUIState = new Bundle();
        onSaveInstanceState(savedUIState);
        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView(), R.layout.qbu_fragment_input_password_v1);
        onViewStateRestored(savedUIState);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof QBU_Toolbar) {
            if (((QBU_Toolbar) getActivity()).getSupportActionBar() != null) {
                ((QBU_Toolbar) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restore the title of the previous page.
        if (getActivity() instanceof QBU_Toolbar) {
            if (((QBU_Toolbar) getActivity()).getSupportActionBar() != null) {
                ((QBU_Toolbar) getActivity()).getSupportActionBar().setTitle(mPreviousPageTitle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written only when its view exists, which lets this run before init has
        // bound the views.
        if (mPasswordEt != null && mPasswordEt.getText() != null)
            outState.putString(KEY_PASSWORD, mPasswordEt.getText().toString());
        if (mKeepLoggedInSwitch != null)
            outState.putBoolean(KEY_KEEP_LOGIN, mKeepLoggedInSwitch.isChecked());
        outState.putString(KEY_PREV_PAGE_TITLE, mPreviousPageTitle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // After restoring, the cursor goes to the end of the text; for example, a 6-character
            // password leaves the selection at index 6.
            if (savedInstanceState.getString(KEY_PASSWORD) != null) {
                mPasswordEt.setText(savedInstanceState.getString(KEY_PASSWORD));
                mPasswordEt.setSelection(Objects.requireNonNull(mPasswordEt.getText()).length());
            }
            // A missing key makes getBoolean return false, which unchecks the switch.
            mKeepLoggedInSwitch.setChecked(savedInstanceState.getBoolean(KEY_KEEP_LOGIN));
            mPreviousPageTitle = savedInstanceState.getString(KEY_PREV_PAGE_TITLE);
        }
    }

    protected abstract void doLogin();

    /**
     * A null server gives an empty label instead of a crash.
     */
    private String getUserName(QCL_Server server) {
        if (server == null) {
            return "";
        }
        return server.getUsername();
    }

    /**
     * The click does nothing itself; the subclass's doLogin reads the field and switch and
     * performs the login.
     */
    private final View.OnClickListener mOnLoginClicked = v -> doLogin();

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-reads the whole field rather than using the change arguments. For example,
            // deleting the last character leaves an empty string and disables the button, and
            // typing one character enables it again.
            if (mPasswordEt != null && mLoginBtn != null) {
                boolean bIsPasswordNull = (mPasswordEt.getText() == null || TextUtils.isEmpty(mPasswordEt.getText().toString()));
                mLoginBtn.setEnabled(!bIsPasswordNull);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
