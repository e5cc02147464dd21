/*
 * Settings screen for a passcode lock and fingerprint unlock, stored in a private
 * SharedPreferences file as 0/1 flags plus encoded passcode data. init looks up the switches and
 * hooks taps on the setting rows, and onResume calls updateAllUI to reload the flags and set the
 * switches. Turning the passcode switch on while it was off opens QBW_PasscodeInputActivity to
 * define a passcode. Turning it off clears the stored flag and passcode and also forces
 * fingerprint off. The lastIsDisable flag is shared by updateAllUI and updatePasscodeEnableUI so
 * the input page opens only on an off-to-on change, and the style read in onCreate picks the
 * layout and is passed on to the input activity.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

public class QBW_PasscodeSettingFragment extends QBU_BaseFragment {

    /**
     * Host activity captured in onCreate; preference access, system-service lookup and the
     * navigation helpers all go through it.
     */
    private Activity mActivity = null;
    private View mRootView = null;

    /**
     * Stays null if init ran without an activity; updateAllUI then skips loading and every write
     * path checks edit for null.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit = null;
    /**
     * Cached mirror of the passcode switch: 1 when checked, 0 otherwise; touchIdEnable below does
     * the same for the fingerprint switch.
     */
    private int passcodeEnable = 0;
    private int touchIdEnable = 0;

    private SwitchCompat passcodeEnableBtn = null;
    private SwitchCompat touchIdEbanleBtn = null;

    /**
     * True while the passcode is treated as off; it must be updated before any setChecked or
     * update call so the input page is not relaunched by a refresh.
     */
    private boolean lastIsDisable = true;
    /**
     * Both managers are looked up only on Marshmallow or later and stay null otherwise, which
     * keeps the fingerprint group hidden.
     */
    private FingerprintManager fingerprintManager = null;
    private KeyguardManager keyguardManager = null;

    /**
     * Replaced in onCreate by the launching activity's "style_version" extra.
     */
    private QBW_PasscodeDefineValue.PassCodeLockStyle mPassCodeLockStyle = QBW_PasscodeDefineValue.PassCodeLockStyle.STYLE_1;
    @Override
    protected int getIdFragmentContentLayout() {
        // STYLE_1 keeps the original layout; any other style uses the v2 layout.
        if(mPassCodeLockStyle == QBW_PasscodeDefineValue.PassCodeLockStyle.STYLE_1){
            return  R.layout.qbu_fragment_psscode_setting;
        }else{
            return R.layout.qbu_fragment_psscode_setting_v2;
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.passcode_lock);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Intent intent = mActivity.getIntent();
        if(intent != null){
            // Read from the host activity's intent rather than from fragment arguments.
            mPassCodeLockStyle = (QBW_PasscodeDefineValue.PassCodeLockStyle) intent.getSerializableExtra("style_version");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored flags each time the screen returns to the foreground.
        updateAllUI();
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        try{
            SharedPreferences tempPreferences = null;
            if( mActivity != null ) {
                tempPreferences = mActivity.getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE);
            }

            preferences = tempPreferences;
            // Reset before recomputing so a missing activity leaves no editor behind.
            edit = null;
            if( preferences != null ) {
                edit = preferences.edit();
            }
            try {
                // FingerprintManager exists only from API 23, hence the version check.
                if(QCL_AndroidVersion.isMarshMallowOrLater()) {
                    fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
                    keyguardManager = mActivity.getSystemService(KeyguardManager.class);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            if(mRootView != null) {
                passcodeEnableBtn = (SwitchCompat) mRootView.findViewById(R.id.passcode_enable_Btn);
                touchIdEbanleBtn = (SwitchCompat) mRootView.findViewById(R.id.touch_id_Btn);

                // Ids absent from the inflated layout give null from findViewById and are skipped.
                int[] listItemIds = {
                        R.id.change_passcode_area,
                        R.id.passcode_enable,
                        R.id.touch_id_area
                };
                for (int listItem : listItemIds) {
                    View item = mRootView.findViewById(listItem);
                    if (item != null) {
                        item.setOnClickListener(listItemClickEvent);
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        // Reports success even when setup threw, so the fragment still shows.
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
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }


    @Override
    public boolean processBackPressed() {
        return false;
    }

    private void updateAllUI(){
        if(preferences != null) {
            // A missing key reads as 0, so a fresh install starts with the lock off.
            passcodeEnable = preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0);
            if(passcodeEnable == 1){
                String tempDecodePassword = getDecodePassword( );
                // A stored passcode shorter than 4 digits is treated as invalid and the lock is reset
                if(tempDecodePassword == null || tempDecodePassword.isEmpty()  || tempDecodePassword.length() < 4)
                {
                    // Both the flag and the passcode data are cleared, each followed by its own
                    // synchronous commit.
                    if(edit != null){
                        edit.putInt("QBW_PASSCODE_SETTING_ENABLE" , 0);
                        edit.commit();
                        edit.putString("QBW_PASSCODE_DATA" , "");
                        edit.commit();
                    }
                    // Keeps the in-memory state off even when no editor is available.
                    passcodeEnable = 0;
                }
            }
            // Example: a stored flag of 1 with a valid passcode checks the switch with
            // lastIsDisable already false, so the later refresh does not open the input page.
            if(passcodeEnable == 1){
                lastIsDisable = false;
                passcodeEnableBtn.setChecked(true);
            }else{
                lastIsDisable = true;
                passcodeEnableBtn.setChecked(false);
            }
            // The fingerprint flag is loaded on its own, not tied to the passcode flag.
            touchIdEnable = preferences.getInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0);
            if(touchIdEnable == 1){
                touchIdEbanleBtn.setChecked(true);
            }else{
                touchIdEbanleBtn.setChecked(false);
            }
        }
        // Runs even when preferences is null; with the switch unchecked it clears the stored
        // passcode and the fingerprint flag.
        updatePasscodeEnableUI();
    }

    /**
     * Returns the stored value unchanged when it is empty and the ezDecode result otherwise;
     * updateAllUI treats null, empty or fewer than 4 characters as no passcode.
     */
    private String getDecodePassword( ) {
        String decode_password = preferences.getString("QBW_PASSCODE_DATA" , "");
        if(decode_password != null && !decode_password.isEmpty()) {
            decode_password = QCL_PasswordEncode.ezDecode( decode_password );
        }
        return decode_password;
    }

    private void showTouchIdArea(boolean aIsTouchIdArea){

        if(mRootView.findViewById(R.id.touch_id_group) != null){
            mRootView.findViewById(R.id.touch_id_group).setVisibility ( aIsTouchIdArea ? View.VISIBLE : View.GONE );
        }
    }

    /**
     * Opens the input activity without an input_mode extra, passing only the style.
     */
    private void gotoPasscodeInputPage(){
        try{
            Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
            intent.putExtra("style_version", mPassCodeLockStyle);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same activity as gotoPasscodeInputPage, but with input_mode set to PAGE_TYPE_CHANGE.
     */
    private void gotoPasscodeChangePage(){
        try{
            Intent intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
            intent.putExtra("input_mode", QBW_PasscodeDefineValue.PAGE_TYPE_CHANGE);
            intent.putExtra("style_version", mPassCodeLockStyle);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if(v.getId( ) == R.id.change_passcode_area || v.getId() == R.id.changepasscode_text){
                    gotoPasscodeChangePage();
                }
                else if(v.getId( ) == R.id.passcode_enable){
                    // The row tap flips the switch and then applies the new state itself through
                    // updatePasscodeEnableUI.
                    passcodeEnableBtn.setChecked(!passcodeEnableBtn.isChecked());
                    updatePasscodeEnableUI();
                }
                else if(v.getId( ) == R.id.touch_id_area){
                    touchIdEbanleBtn.setChecked(!touchIdEbanleBtn.isChecked());
                    updateTouchIdEnableUI();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends switch changes to the same update methods that the row taps use, chosen by the switch
     * id.
     */
    private CompoundButton.OnCheckedChangeListener switchClickEvent =  new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            try{
                if(compoundButton.getId( ) == R.id.passcode_enable_Btn){
                    updatePasscodeEnableUI();
                }
                else if(compoundButton.getId() == R.id.touch_id_Btn){
                    updateTouchIdEnableUI();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    private void updatePasscodeEnableUI(){
        // The switch state, not the stored flag, decides what happens next.
        passcodeEnable = (passcodeEnableBtn.isChecked())? 1 : 0;
        if(passcodeEnable == 1){
            // Example: switch off→on with lastIsDisable true sets it false and opens the input
            // page once, and a second call with the switch still on does nothing.
            if(lastIsDisable){
                lastIsDisable = false;
                gotoPasscodeInputPage( );
            }
        }else if(passcodeEnable == 0){
            if(edit != null){
                edit.putInt("QBW_PASSCODE_SETTING_ENABLE" , 0);
                edit.commit();
                edit.putString("QBW_PASSCODE_DATA" , "");
                edit.commit();
            }
            // Turning the passcode off also unchecks fingerprint, and updateTouchIdEnableUI then
            // stores its flag as 0.
            touchIdEbanleBtn.setChecked(false);
            updateTouchIdEnableUI();
            lastIsDisable = true;
        }
        updateUI(passcodeEnable == 1);
    }

    /**
     * Shows the change row, its divider and the fingerprint group only when expanded; the
     * fingerprint group is then shown or hidden again by availability.
     */
    private void updateUI(boolean aIsExpand){
        if(mRootView != null){
            try {
                if (mRootView.findViewById(R.id.change_passcode_area) != null) {
                    mRootView.findViewById(R.id.change_passcode_area).setVisibility(aIsExpand ? View.VISIBLE : View.GONE);
                }

                if (mRootView.findViewById(R.id.change_passcode_divider) != null) {
                    mRootView.findViewById(R.id.change_passcode_divider).setVisibility(aIsExpand ? View.VISIBLE : View.GONE);
                }

                if (mRootView.findViewById(R.id.touch_id_group) != null) {
                    mRootView.findViewById(R.id.touch_id_group).setVisibility(aIsExpand ? View.VISIBLE : View.GONE);
                }

                // Example: expanded, but no fingerprints enrolled, leaves the fingerprint group
                // hidden.
                if (fingerprintManager != null) {
                    showTouchIdArea(isFingerPrintEnable() && aIsExpand);
                } else {
                    showTouchIdArea(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false if a manager is missing or the lock screen is not secure, and false with the
     * permission granted when there is no hardware or no enrolled fingerprint; otherwise true.
     */
    private boolean isFingerPrintEnable(){
        if(keyguardManager == null || fingerprintManager == null) {
            return false;
        }
        if(!keyguardManager.isKeyguardSecure()){
            return false;
        }

        if (mActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)== PackageManager.PERMISSION_GRANTED) {
            if(fingerprintManager == null){
            }else if(!fingerprintManager.isHardwareDetected()) {
                // Device doesn't support fingerprint authentication
                return false;
            }else if(!fingerprintManager.hasEnrolledFingerprints()){
                // User hasn't enrolled any fingerprints to authenticate with
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the switch state as 0 or 1 with a synchronous commit on every call.
     */
    private void updateTouchIdEnableUI(){
        touchIdEnable = (touchIdEbanleBtn.isChecked())? 1 : 0;
        if(touchIdEnable == 1){
            if(edit != null){
                edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 1);
                edit.commit();
            }
        }
        else if(touchIdEnable == 0){
            if(edit != null){
                edit.putInt("QBW_PASSCODE_FINGERPRINT_ENABLE", 0);
                edit.commit();
            }
        }
    }

}
