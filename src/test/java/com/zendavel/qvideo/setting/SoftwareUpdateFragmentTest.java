package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateServer;
import com.zendavel.qvideo.AppStart;
import com.zendavel.qvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The about page's software update: the check offers the update server's release only when it is newer than the installed one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoftwareUpdateFragmentTest {

    @Test
    public void theCheckOffersOnlyANewerRelease() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // hosted as the about page hosts it outside a toolbar screen: in the activity's container
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoftwareUpdateFragment()).commitNow();

        // installed: 4.1.7.0907
        assertEquals(activity.getString(R.string.qbu_is_currently_the_latest_version), check(activity, "4.1.6.1231"));
        assertEquals("4.1.10", check(activity, "4.1.10"));
    }

    /** Taps "check now" with the server holding the release, reads the message that answers and closes it with OK. */
    private static String check(AppCompatActivity activity, String latest) throws Exception {
        activity.getSharedPreferences(QBW_SoftwareUpdateServer.PREFERENCE_NAME, 0).edit().putString("latest_version", latest).commit();
        activity.findViewById(R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY).performClick();
        AppStart.waitFor(() -> !message().isEmpty());
        String shown = message();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> message().isEmpty());
        return shown;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
