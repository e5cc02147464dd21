/*
 * Each test opens the settings screen through open(), changes preferences on the fragment it
 * returns, and then reads the results back from the qvideo_preferences file. After every change
 * the main looper is idled, so that change listeners and any dialog they post have run before the
 * test answers or asserts. answer() then presses a button on whichever dialog is showing.
 */
package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zendavel.qvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings page: a change is stored and applied; the Android player goes only with the original or asked resolution. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemSettingActivityTest {

    @SuppressWarnings("unchecked")
    private static PreferenceFragmentCompat open() throws Exception {
        // The activity class is looked up by name at run time, which is why the cast is unchecked
        // and the method carries the SuppressWarnings annotation.
        Class<FragmentActivity> screen = (Class<FragmentActivity>) Class.forName("com.zendavel.qvideo.setting.SystemSettingActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("stationVersion", "5.1.0");
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.button1 and button2 are the positive and negative buttons of an
        // AlertDialog, so callers choose the answer by view id.
        dialog.findViewById(button).performClick();
        // Idling runs the click handler's posted work, so the preference writes have landed before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aChangedSettingIsStoredAndTakesEffect() throws Exception {
        PreferenceFragmentCompat fragment = open();
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("qvideo_preferences", 0);

        fragment.findPreference("show_360_button").performClick();

        assertFalse(prefs.getBoolean("show_360_button", true));
        // SHOW_360_BUTTON is static, so it is read with a null receiver; a false value here shows
        // the change reached the runtime config, not just the stored preference.
        assertFalse(Class.forName("com.zendavel.qvideo.common.SystemConfig").getField("SHOW_360_BUTTON").getBoolean(null));
    }

    @Test
    public void theAndroidPlayerGoesOnlyWithTheOriginalOrAskedResolution() throws Exception {
        PreferenceFragmentCompat fragment = open();
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("qvideo_preferences", 0);
        ListPreference player = fragment.findPreference("player_settings");
        ((ListPreference) fragment.findPreference("resolution_settings")).setValue("4");
        ShadowLooper.idleMainLooper();

        player.setValue("4");
        ShadowLooper.idleMainLooper();
        // Declining the dialog reverts the player to 2 and leaves the resolution at 4.
        answer(android.R.id.button2);
        assertEquals("2", prefs.getString("player_settings", null));
        assertEquals("4", prefs.getString("resolution_settings", null));

        player.setValue("4");
        ShadowLooper.idleMainLooper();
        // Accepting keeps player 4 and resets the resolution to 0.
        answer(android.R.id.button1);
        assertEquals("4", prefs.getString("player_settings", null));
        assertEquals("0", prefs.getString("resolution_settings", null));
    }
}
