/*
 * Runs a four-digit passcode keypad that either checks an entered code against a stored one or
 * creates a new code in two steps, entry and then confirmation. init reads the page mode from the
 * launching intent, loads the shared preferences and the decoded stored code, and binds the views.
 * After that, each key click goes to processInputPasscode, which updates the dots, title and icon
 * and, at four digits, posts one of the delayed runnables to close the page, move to the confirm
 * step or reset after an error. currentInput, password and showCorrectImage are shared by these
 * steps and by the rebuild after a configuration change.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

public class QBW_PasscodeInputFragment extends QBU_BaseFragment {
    /**
     * Set in onCreate from getActivity(); init, the close helpers and the error dialog all
     * dereference it.
     */
    protected Activity mActivity = null;
    protected ImageView mImageView = null;
    protected TextView mTitle = null;
    protected TextView mDescription = null;
    protected TextView mCancel = null;
    /**
     * Opened in init as the private "QBW_PASSCODE_INFO" file; getDecodePassword reads it and
     * setPasswordToKey writes to it through edit.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor edit = null;

    /**
     * In the two checking modes this holds the decoded stored code. In the two creating modes it
     * holds the first four digits entered, and a non-empty value there means the page is in its
     * confirm step.
     */
    protected String password = "";
    protected String passwordConfirm = "";

    /**
     * These no-argument Handlers post to the looper of the thread that builds the fragment.
     * onDestroy clears every one of them so no delayed step runs after the fragment is gone.
     */
    protected Handler closeActiviyHandler = new Handler();
    protected Handler showKeyboardHandler = new Handler();
    protected Handler processErrorHandler = new Handler();
    protected Handler gotoConfirmStepHandler = new Handler();

    /**
     * Page mode from the "input_mode" intent extra, 0 when the extra is absent; it selects the
     * strings, the back-key handling and the close target.
     */
    protected int mode = 0;
    protected boolean enableTouchId = false;
    /**
     * Digits typed so far, at most four, because processInputPasscode evaluates and usually clears
     * it when it reaches length 4.
     */
    protected String currentInput = "";

    /**
     * Remembers whether the normal or the error icon was last shown, so populateViewForOrientation
     * can restore it after the view is rebuilt.
     */
    protected boolean showCorrectImage = true;
    protected String mAppName = null;

    protected View mRootView = null;

    /**
     * Counts failed checks in the checking modes; errorProcessInInputRunnable raises it and shows
     * a dialog at 10.
     */
    protected int errorCount = 0;

    protected QBW_PasscodeDefineValue.PassCodeLockStyle mPassCodeLockStyle = QBW_PasscodeDefineValue.PassCodeLockStyle.STYLE_1;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_psscode_input;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    /**
     * After a configuration change the layout is inflated again into the same root, so every view
     * reference and listener must be bound again.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children are removed first so the new inflation does not stack a second keypad
        // on top of the old one.
        viewGroup.removeAllViewsInLayout();
        inflater.inflate(R.layout.qbu_fragment_psscode_input, viewGroup);
        initUI();
        initDisplayString();
        // The dots, the texts and the icon are rebuilt from currentInput and showCorrectImage, so
        // a half-typed code and an error state both survive rotation.
        updateDot(currentInput);
        if(showCorrectImage)
        {
            showCorrectIcon();
        }
        else
        {
            showErrorIcon();
        }
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {

        // Any exception during setup, for example when mActivity is still null, is caught and
        // printed, and init still reports success.
        do {
            try {
                mRootView = viewGroup;
                errorCount = 0;

                Intent _intent = mActivity.getIntent();
                if (_intent != null) {
                    mode = _intent.getIntExtra("input_mode", 0);
                }

                // Mode 0 is Context.MODE_PRIVATE.
                preferences = mActivity != null ? mActivity.getSharedPreferences("QBW_PASSCODE_INFO", 0) : null;
                edit = preferences != null
                        ? preferences.edit() : null;
                if (preferences != null) {
                    enableTouchId = preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0) == 1;
                }

                mAppName = getString(mActivity.getApplicationContext().getApplicationInfo().labelRes);

                initUI();
                initDisplayString();

                // Only the checking modes load the stored code. In the creating modes password
                // stays empty until the first four digits are typed.
                if (isInputType()) {
                    password = getDecodePassword();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);

        return true;
    }

    /**
     * Sets the description and the title for the current mode and step. In the creating modes an
     * empty password means "enter new", and anything else means "confirm". The checking modes then
     * override both with an empty description and the "enter passcode" title.
     */
    private void initDisplayString() {
        if (mDescription != null) {
            switch (mode) {
                case QBW_PasscodeDefineValue.PAGE_TYPE_NEW:
                    if (password == null || password.isEmpty()) {
                        mDescription
                                .setText(getString(R.string.enter_new_passcode));
                    } else {
                        mDescription
                                .setText(getString(R.string.confirm_your_passcode));
                    }
                    break;

                case QBW_PasscodeDefineValue.PAGE_TYPE_CHANGE:
                    if (password == null || password.isEmpty()) {
                        mDescription
                                .setText(getString(R.string.enter_new_passcode));
                    } else {
                        mDescription
                                .setText(getString(R.string.confirm_your_passcode));
                    }
                    break;
            }

            if (isInputType()) {
                mDescription.setText("");
            }
        }
        if (mTitle != null) {

            switch (mode) {
                case QBW_PasscodeDefineValue.PAGE_TYPE_NEW:
                    updateTitle(R.string.create_passcode);
                    break;

                case QBW_PasscodeDefineValue.PAGE_TYPE_CHANGE:
                    updateTitle(R.string.changepasscode);
                    break;
            }
            if (isInputType()) {
                updateTitle(R.string.enter_passcode);
            }
        }
    }

    /**
     * Picks the description view for the lock style and hides the other one. When the
     * "style_version" extra was absent the style is null, which also takes the first style's
     * branch.
     */
    private void initUI() {
        if (mPassCodeLockStyle == QBW_PasscodeDefineValue.PassCodeLockStyle.STYLE_2) {
            mDescription = (TextView) mRootView.findViewById(R.id.enterpasscode_description_v2);
            mRootView.findViewById(R.id.enterpasscode_description).setVisibility(View.GONE);
        } else {
            mDescription = (TextView) mRootView.findViewById(R.id.enterpasscode_description);
            mRootView.findViewById(R.id.enterpasscode_description_v2).setVisibility(View.GONE);
        }
        mDescription.setVisibility(View.VISIBLE);
        mTitle = (TextView) mRootView.findViewById(R.id.enterpasscode);
        mCancel = (TextView) mRootView.findViewById(R.id.number_inputcancel);
        if (mCancel != null) {
            // Cancel is hidden, but keeps its space, in the checking modes, so only the back key
            // or a correct code leaves those pages.
            mCancel.setVisibility(isInputType() ? View.INVISIBLE : View.VISIBLE);
        }

        mImageView = (ImageView) mRootView.findViewById(R.id.qbu_imgIcon);

        int arrayClickID[] = {
                R.id.number_inputcancel,
                R.id.number_inputdelete,
                R.id.number0,
                R.id.number_input0,
                R.id.number1,
                R.id.number_input1,
                R.id.number2,
                R.id.number_input2,
                R.id.number3,
                R.id.number_input3,
                R.id.number4,
                R.id.number_input4,
                R.id.number5,
                R.id.number_input5,
                R.id.number6,
                R.id.number_input6,
                R.id.number7,
                R.id.number_input7,
                R.id.number8,
                R.id.number_input8,
                R.id.number9,
                R.id.number_input9
        };

        // Pairs of (touchable key view, label view that mirrors its pressed state)
        int arrayTouchID[] = {
                R.id.number_input0, R.id.textinput0,
                R.id.number_input1, R.id.textinput1,
                R.id.number_input2, R.id.textinput2,
                R.id.number_input3, R.id.textinput3,
                R.id.number_input4, R.id.textinput4,
                R.id.number_input5, R.id.textinput5,
                R.id.number_input6, R.id.textinput6,
                R.id.number_input7, R.id.textinput7,
                R.id.number_input8, R.id.textinput8,
                R.id.number_input9, R.id.textinput9
        };

        View view;
        // Each digit has two clickable ids, and listItemClickEvent maps both to the same key.
        for (int clickID : arrayClickID) {
            view = mRootView.findViewById(clickID);
            if (view != null) {
                view.setOnClickListener(listItemClickEvent);
            }
        }

        // The array is walked two entries at a time. Entry i is the touch target and entry i+1 is
        // the label it drives, so the array must keep an even length.
        for (int i = 0; i < arrayTouchID.length; i += 2) {
            view = mRootView.findViewById(arrayTouchID[i]);
            if (view != null) {
                view.setOnTouchListener(new ListItemTouch(arrayTouchID[i + 1]));
            }
        }
    }

    /**
     * A null or empty text clears all four dots.
     */
    private void updateDot(String text) {
        if (text == null || text.isEmpty()) {
            updateDot(0);
            return;
        }

        updateDot(text.length());
    }

    /**
     * Dots with an index below count are drawn filled and the rest empty. For count 2, dots 0 and
     * 1 are filled and dots 2 and 3 are empty; any count of 4 or more fills all four.
     */
    private void updateDot(int count) {
        ImageButton img = null;
        int IDs[] = {
                R.id.password_input1,
                R.id.password_input2,
                R.id.password_input3,
                R.id.password_input4
        };

        for (int i = 0; i < IDs.length; i++) {
            if ((img = (ImageButton) mRootView.findViewById(IDs[i])) != null) {
                img.setImageResource(
                        (i < count ? com.lanmetro.base.ui.R.drawable.qbu_passcode_step_d
                                : com.lanmetro.base.ui.R.drawable.qbu_passcode_step_a));
            }
        }
    }

    /**
     * Draws all four dots in the error image, whatever the number of digits typed.
     */
    private void showEorrorDot() {
        ImageButton img = null;
        int IDs[] = {
                R.id.password_input1,
                R.id.password_input2,
                R.id.password_input3,
                R.id.password_input4
        };
        for (int ID : IDs) {
            if ((img = (ImageButton) mRootView.findViewById(ID)) != null) {
                img.setImageResource(com.lanmetro.base.ui.R.drawable.qbu_dot_error);
            }
        }
    }

    /**
     * Only the invalid-passcode string is drawn in red. Every other title resets to the primary
     * text colour, which clears the red left by an earlier error.
     */
    private void updateTitle(int ResID) {
        if (ResID > 0 && mTitle != null) {
            if (ResID == R.string.invalid_passcode) {
                mTitle.setTextColor(Color.RED);
            } else {
                mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_primary));
            }
            mTitle.setText(getString(ResID));
        }
    }

    /**
     * Key -1 deletes the last digit, 0 to 9 append a digit, and any other value is ignored. For
     * example, "12" followed by 3 gives "123", which shows three dots and the normal icon; a
     * following 4 makes the length 4 and triggers the check.
     */
    private void processInputPasscode(int key) {
        do {
            if (key < -1 || key > 9) {
                break;
            }
            if (currentInput == null) {
                currentInput = "";
            }

            if (key == -1) {
                String text = "";
                // For a one-digit input the result is the empty string, the same as dropping that
                // digit.
                if (currentInput.length() > 1) {
                    text = currentInput.substring(0, currentInput.length() - 1);
                }
                updateDot(currentInput = text);
                // A delete never reaches the length check, so it cannot complete or fail a code.
                break;
            } else {
                String textCode = String.valueOf(key);
                currentInput += textCode;
            }

            // The display strings are reset on each digit, which also removes the red invalid
            // title from an earlier failure.
            initDisplayString();
            updateDot(currentInput);

            if (currentInput.length() == 4) {
                if (isInputType()) {
                    // A match closes the page after 20 ms. A mismatch clears the input at once,
                    // and after 800 ms the error runnable counts the failure and restores the
                    // dots. Posting again first drops any pending reset.
                    if (password.equalsIgnoreCase(currentInput)) {

                        showCorrectIcon();
                        closeActiviyHandler.postDelayed(closeActuvutyRunnable, 20);
                        errorCount = 0;
                    } else {
                        showErrorIcon();
                        currentInput = "";
                        processErrorHandler.removeCallbacksAndMessages(null);
                        processErrorHandler.postDelayed(errorProcessInInputRunnable, 800);
                    }
                } else {
                    showCorrectIcon();

                    // First step of creation: the entry is kept as password, and after 600 ms
                    // gotoConfirmStepRunnable clears the dots and asks for confirmation.
                    if (password.isEmpty()) {
                        password = currentInput;
                        gotoConfirmStepHandler.removeCallbacksAndMessages(null);
                        gotoConfirmStepHandler.postDelayed(gotoConfirmStepRunnable, 600);
                        errorCount = 0;
                    } else if (currentInput.equalsIgnoreCase(password)) {
                        passwordConfirm = currentInput;
                        setPasswordToKey(passwordConfirm);
                        errorCount = 0;
                        closeActiviyHandler.removeCallbacksAndMessages(null);
                        closeActiviyHandler.postDelayed(closeActuvutyRunnable, 20);
                    } else {
                        currentInput = "";
                        showErrorIcon();
                        processErrorHandler.removeCallbacksAndMessages(null);
                        processErrorHandler.postDelayed(errorProcessInNewRunnable, 800);
                    }
                }
            } else {
                showCorrectIcon();
            }

        } while (false);
    }

    /**
     * Nothing is saved for codes shorter than four characters or when the preferences could not be
     * opened.
     */
    private void setPasswordToKey(String valueString) {
        if (valueString == null || valueString.length() < 4
                || edit == null) {
            return;
        }

        valueString = QCL_PasswordEncode.ezEncode(valueString);

        // The encoded code is written first and committed, then the enable flag is set to 1 and
        // committed again.
        edit.putString("QBW_PASSCODE_DATA", valueString);
        edit.commit();

        edit.putInt("QBW_PASSCODE_SETTING_ENABLE", 1);
        edit.commit();
    }

    /**
     * Marks the state as normal and shows the normal icon; the dots are left as they are.
     */
    private void showCorrectIcon() {
        try {
            showCorrectImage = true;
            if (mImageView != null) {

                mImageView.setImageResource(R.drawable.qbu_img_passcode_normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the full error state: red dots, error icon, red title, and a mismatch or
     * try-again description chosen by mode.
     */
    private void showErrorIcon() {
        try {
            showCorrectImage = false;
            showEorrorDot();

            if (mImageView != null) {
                mImageView.setImageResource(R.drawable.qbu_img_passcode_error);
            }

            if (mTitle != null) {
                updateTitle(R.string.invalid_passcode);
            }

            if (mDescription != null) {
                switch (mode) {
                    case QBW_PasscodeDefineValue.PAGE_TYPE_NEW:
                    case QBW_PasscodeDefineValue.PAGE_TYPE_CHANGE:
                        mDescription
                                .setText(getString(R.string.passcode_do_not_match));
                        break;

                    default:
                        mDescription
                                .setText(getString(R.string.str_try_again));
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Modes 2 and 3 check an existing passcode instead of creating one
    private boolean isInputType() {
        return (mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT || mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT_FROMSETTING);
    }

    /**
     * Returns the empty string when no code is stored, and decoding only runs on a non-empty
     * value. With an empty password no four-digit entry can match in the checking modes.
     */
    private String getDecodePassword() {
        String temp = preferences.getString("QBW_PASSCODE_DATA", "");
        if (temp != null && !temp.isEmpty()) {
            temp = QCL_PasswordEncode.ezDecode(temp);
        }

        return temp;
    }

    /**
     * Shared by all keypad buttons; a cancel click closes the page and delete sends key -1.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.number_inputcancel) {
                    closeInputPasscodePage();
                } else if (v.getId() == R.id.number_inputdelete) {
                    processInputPasscode(-1);
                } else if (v.getId() == R.id.number0 ||
                        v.getId() == R.id.number_input0) {
                    processInputPasscode(0);
                } else if (v.getId() == R.id.number1 ||
                        v.getId() == R.id.number_input1) {
                    processInputPasscode(1);
                } else if (v.getId() == R.id.number2 ||
                        v.getId() == R.id.number_input2) {
                    processInputPasscode(2);
                } else if (v.getId() == R.id.number3 ||
                        v.getId() == R.id.number_input3) {
                    processInputPasscode(3);
                } else if (v.getId() == R.id.number4 ||
                        v.getId() == R.id.number_input4) {
                    processInputPasscode(4);
                } else if (v.getId() == R.id.number5 ||
                        v.getId() == R.id.number_input5) {
                    processInputPasscode(5);
                } else if (v.getId() == R.id.number6 ||
                        v.getId() == R.id.number_input6) {
                    processInputPasscode(6);
                } else if (v.getId() == R.id.number7 ||
                        v.getId() == R.id.number_input7) {
                    processInputPasscode(7);
                } else if (v.getId() == R.id.number8 ||
                        v.getId() == R.id.number_input8) {
                    processInputPasscode(8);
                } else if (v.getId() == R.id.number9 ||
                        v.getId() == R.id.number_input9) {
                    processInputPasscode(9);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirrors the pressed state of a key onto its separate label view, so both look pressed
     * together.
     */
    private class ListItemTouch implements View.OnTouchListener {
        private Rect rect;
        private View mInputTextView;

        public ListItemTouch(int viewID) {
            mInputTextView = mRootView.findViewById(viewID);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mInputTextView != null) {
                        mInputTextView.setPressed(true);
                    }
                    // Stores the key's bounds in parent coordinates so later move events can be
                    // tested against them.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // event.getX and getY are relative to the view, so adding its left and top
                    // converts them to parent coordinates. Leaving the bounds clears the pressed
                    // state and consumes the move event.
                    if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        if (mInputTextView != null) {
                            mInputTextView.setPressed(false);
                        }
                        v.setPressed(false);
                        return true;
                    }

                    if (mInputTextView != null) {
                        mInputTextView.setPressed(true);
                    }
                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mInputTextView != null) {
                        mInputTextView.setPressed(false);
                    }
                    break;
            }
            // The event is otherwise left unconsumed, so the normal click still reaches
            // listItemClickEvent.
            return false;
        }
    }

    /**
     * Second step of creation: clears the typed digits and asks for the code again, while password
     * keeps the first entry.
     */
    private Runnable gotoConfirmStepRunnable = new Runnable() {
        @Override
        public void run() {
            currentInput = "";
            updateDot(0);
            showCorrectIcon();
            if (mDescription != null) {
                mDescription
                        .setText(getString(R.string.confirm_your_passcode));
            }
            return;
        }
    };

    private Runnable closeActuvutyRunnable = new Runnable() {
        @Override
        public void run() {
            closeInputPasscodePage();
        }
    };

    /**
     * Both checking modes consume the back key. The settings-launched mode finishes the activity,
     * and the other mode sends the user to the home screen so the lock cannot be skipped. The
     * creating modes return false and leave back handling to the caller.
     */
    @Override
    public boolean processBackPressed() {
        if (isInputType()) {
            if (mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT_FROMSETTING) {
                mActivity.finish();
            } else {
                bringAPPtoHome();
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the launcher home activity in a new task; the passcode activity is not finished.
     */
    private void bringAPPtoHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        do {
            if (showKeyboardHandler != null) {
                showKeyboardHandler.removeCallbacksAndMessages(null);
            }
            if (closeActiviyHandler != null) {
                closeActiviyHandler.removeCallbacksAndMessages(null);
            }
            if (processErrorHandler != null) {
                processErrorHandler.removeCallbacksAndMessages(null);
            }
            if (gotoConfirmStepHandler != null) {
                gotoConfirmStepHandler.removeCallbacksAndMessages(null);
            }
        } while (false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void deinit() {
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }


    /**
     * When opened from settings, this opens the settings activity with the same lock style before
     * finishing; every other mode just finishes the activity.
     */
    private void closeInputPasscodePage() {
        try {
            if (mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT_FROMSETTING) {
                Intent intent = new Intent(mActivity, QBW_PasscodeSettingActivity.class);
                intent.putExtra("style_version", mPassCodeLockStyle);
                startActivity(intent);
                mActivity.finish();
            } else {
                mActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 800 ms after a wrong code in the checking modes. It counts the failure and restores the
     * empty dots, the normal icon and the texts.
     */
    private Runnable errorProcessInInputRunnable = new Runnable() {
        @Override
        public void run() {
            errorCount++;
            updateDot(0);
            showCorrectIcon();
            initDisplayString();

            // At the tenth failure the counter is reset to 0, and confirming the dialog sends the
            // user to the home screen instead of leaving the page.
            if (errorCount >= 10) {
                errorCount = 0;
                QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getResources().getString(R.string.too_many_attempts_title), mActivity.getResources().getString(R.string.too_many_attempts_data), R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            showCorrectIcon();
                            initDisplayString();
                            bringAPPtoHome();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }

                    }
                });
            }
        }
    };

    /**
     * Runs 800 ms after a confirmation mismatch and only restores the dots, the icon and the
     * confirm texts; no failure count is kept in the creating modes.
     */
    private Runnable errorProcessInNewRunnable = new Runnable() {
        @Override
        public void run() {
            updateDot(0);
            showCorrectIcon();
            initDisplayString();

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and lock style are captured here because init and initUI read both.
        mActivity = getActivity();
        Intent _intent = mActivity.getIntent();
        if (_intent != null) {
            // When the extra is absent, getSerializableExtra returns null and the style becomes
            // null in place of STYLE_1.
            mPassCodeLockStyle = (QBW_PasscodeDefineValue.PassCodeLockStyle) _intent.getSerializableExtra("style_version");
        }
    }
}
