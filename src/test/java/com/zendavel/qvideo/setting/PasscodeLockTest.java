/*
 * Drives the passcode screen of the base wrapper library through its digit buttons. A new passcode
 * is entered, then a wrong confirmation, then a matching one, and the test checks that it is
 * stored only after the match. The lock screen then rejects a wrong code and accepts the stored
 * one. Each page type is opened as its own activity through open(). The main looper is advanced
 * one second after each entry so that the screen's delayed steps run.
 */
package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeDefineValue;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.common.library.util.QCL_PasswordEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasscodeLockTest {
    /**
     * Indexed by digit value, so DIGITS[2] is number_input2. type() computes the index as c - '0',
     * so any character other than '0' to '9' gives an index out of range.
     */
    private static final int[] DIGITS = {R.id.number_input0, R.id.number_input1, R.id.number_input2, R.id.number_input3,
            R.id.number_input4, R.id.number_input5, R.id.number_input6, R.id.number_input7, R.id.number_input8, R.id.number_input9};

    private static Activity open(int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QBW_PasscodeInputActivity.class)
                .putExtra(QBW_PasscodeDefineValue.INTENT_PAGE_TYPE, pageType);
        return Robolectric.buildActivity(QBW_PasscodeInputActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    @Test
    public void aNewPasscodeIsStoredOnlyOnceConfirmedAndThenUnlocksTheLock() {
        Activity create = open(QBW_PasscodeDefineValue.PAGE_TYPE_NEW);
        SharedPreferences prefs = create.getSharedPreferences(QBW_PasscodeDefineValue.PREFERENCE_PASSCODE_NAME, 0);
        type(create, "2468");
        // Advances the main looper's clock by one second and runs whatever falls due, letting the
        // page move on after an entry.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type(create, "1357");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After 2468 and then the mismatched 1357, nothing is stored yet and the page stays open.
        assertFalse(prefs.contains(QBW_PasscodeDefineValue.PREFERENCE_PASSCODE_DATA));
        assertFalse(create.isFinishing());

        type(create, "2468");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The stored value is encoded; decoding it with ezDecode gives back the 2468 entered.
        assertEquals("2468", QCL_PasswordEncode.ezDecode(prefs.getString(QBW_PasscodeDefineValue.PREFERENCE_PASSCODE_DATA, "")));
        assertEquals(QBW_PasscodeDefineValue.PASSCODE_ENABLE, prefs.getInt(QBW_PasscodeDefineValue.PREFERENCE_PASSCODE_SETTING_ENABLE, 0));
        assertTrue(create.isFinishing());

        Activity lock = open(QBW_PasscodeDefineValue.PAGE_TYPE_INPUT);
        type(lock, "1357");
        // The error text is asserted straight after typing, before the looper is idled, while it
        // is still shown.
        assertEquals(lock.getString(R.string.invalid_passcode), ((TextView) lock.findViewById(R.id.enterpasscode)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(lock.isFinishing());

        type(lock, "2468");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());
    }
}
