package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The settings page's debug log: switched on and confirmed, the app's log lines are written to the log file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugLogTest {

    @Test
    public void theSwitchedOnLoggerWritesTheAppsLog() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the page SettingFragment opens for "develop_mode", hosted in the activity's container
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QBU_DevelopFragment()).commitNow();

        activity.findViewById(R.id.switchLogger).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        DebugLog.log("playback started");

        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "debug_log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("playback started"));
    }
}
