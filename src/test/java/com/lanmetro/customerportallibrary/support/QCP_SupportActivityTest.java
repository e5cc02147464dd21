/*
 * Robolectric tests that drive QCP_SupportActivity through its send menu action and its country
 * picker. The send and country-load work finishes after the call that starts it, so the tests poll
 * while idling the main looper, or hold that work in a paused executor. Each test builds its own
 * activity and shares no fields with the others.
 */
package com.lanmetro.customerportallibrary.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCP_SupportActivityTest {

    @Test
    public void sendFilesTheCaseWithTheFormsEmailAndDescription() throws Exception {
        // Each of the three tests starts the activity with the same "key_page_type" extra of 2, so
        // they all run the same page type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCP_SupportActivity.class).putExtra("key_page_type", 2);
        ActivityController<QCP_SupportActivity> controller = Robolectric.buildActivity(QCP_SupportActivity.class, intent).setup();
        QCP_SupportActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_email)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.et_description)).setText("Playback stops after a minute");

        // The click goes through the activity's options menu; the stored email and the case file
        // are checked only after the polling loop below.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_send);

        File cases = new File(activity.getFilesDir(), "support_cases");
        // Polls at most 600 rounds of 50 ms, about 30 s, idling the main looper each round so
        // posted callbacks run. It stops early once a sent email is stored; if none ever is, the
        // assertEquals below fails instead of hanging.
        for (int i = 0; i < 600 && QCP_QIDInfoStroageUtil.getQCPSentEmail(activity).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("user@example.com", QCP_QIDInfoStroageUtil.getQCPSentEmail(activity));
        File[] files = cases.listFiles();
        // Exactly one case file must exist; if the support_cases folder was never made, listFiles
        // gives null and this line throws a NullPointerException.
        assertEquals(1, files.length);
        String json = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(json.contains("user@example.com"));
        assertTrue(json.contains("Playback stops after a minute"));
    }

    @Test
    public void theCountrySentLastTimeIsPickedAgain() throws Exception {
        // The country key is stored before the activity is built, so it is already there when
        // setup runs.
        QCP_QIDInfoStroageUtil.setCountryKey(RuntimeEnvironment.getApplication(), "Netherlands");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCP_SupportActivity.class).putExtra("key_page_type", 2);
        QCP_SupportActivity activity = Robolectric.buildActivity(QCP_SupportActivity.class, intent).setup().get();
        TextView country = activity.findViewById(R.id.pick_country);
        // The loop waits for the text to contain the country, but the assert below needs the whole
        // text to equal it.
        for (int i = 0; i < 600 && !country.getText().toString().contains("Netherlands"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Netherlands", country.getText().toString());
    }

    @Test
    public void backWhileSendingClosesTheWaitingDialog() throws Exception {
        // A paused executor replaces the AsyncTask executor, so queued background tasks run only
        // when runAll is called.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCP_SupportActivity.class).putExtra("key_page_type", 2);
        QCP_SupportActivity activity = Robolectric.buildActivity(QCP_SupportActivity.class, intent).setup().get();
        // Drains only the tasks queued during setup; the send task queued later stays pending,
        // which keeps the waiting dialog on screen.
        background.runAll();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.et_email)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.et_description)).setText("Playback stops after a minute");

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
        // The latest dialog is taken to be the waiting dialog shown by the send.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Only the ACTION_DOWN event of the back key is dispatched, with no matching ACTION_UP.
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(waiting.isShowing());
    }
}
