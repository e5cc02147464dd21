package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateServer;
import com.zendavel.qvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The about page's software update: the check reports the release the update server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoftwareUpdateFragmentTest {

    @Test
    public void theCheckReportsTheServersNewerRelease() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSharedPreferences(QBW_SoftwareUpdateServer.PREFERENCE_NAME, 0).edit().putString("latest_version", "9.9.9").commit();
        // hosted as the about page hosts it outside a toolbar screen: in the activity's container
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoftwareUpdateFragment()).commitNow();

        activity.findViewById(R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY).performClick();
        String shown = "";
        for (int i = 0; i < 100 && !shown.equals("9.9.9"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            shown = message == null ? "" : message.getText().toString();
        }
        assertEquals("9.9.9", shown);
    }
}
