package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The slide menu's contact support takes the logged-in NAS's model and firmware to the support portal's QID sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        nas = NasStandIn.start(0, root, "admin", "admin123");
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void contactSupportCarriesTheNasDetails() throws Exception {
        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(list);
        AppStart.find(list, "addServer").performClick();
        Activity search = AppStart.next(list).get(0);
        AppStart.find(search, "btn_add_nas_manually").performClick();
        Activity edit = AppStart.next(search).get(0);
        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "port_simple", String.valueOf(nas.port()));
        type(edit, "user_name_edit", "admin");
        type(edit, "user_password_edit", "admin123");
        edit.onOptionsItemSelected(new RoboMenuItem(edit.getResources().getIdentifier("server_edit_done", "id", edit.getPackageName())));
        for (int i = 0; i < 600 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity main = AppStart.next(edit).get(0);

        ExpandableListView menu = slideMenu(main.getWindow().getDecorView());
        boolean tapped = false;
        for (int i = 0; i < 50 && !tapped; i++) {
            menu.setSelection(menu.getCount() - 1); // scrolled down to the last rows
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            tapped = click(menu, main.getString(R.string.contact_support));
        }
        assertTrue(tapped);

        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lanmetro.customerportallibrary.qid.QCP_QidLogin", signIn.getComponent().getClassName());
        assertEquals("NAS-STANDIN", signIn.getStringExtra("key_nas_model"));
    }

    /** The drawer's slide menu list (the one laid out). */
    private static ExpandableListView slideMenu(View v) {
        if (v instanceof ExpandableListView && v.getWidth() > 0) {
            return (ExpandableListView) v;
        }
        ExpandableListView found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = slideMenu(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    /** Taps the slide menu row showing text. */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.hasOnClickListeners()) {
                    return row.performClick();
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(a.getResources().getIdentifier(view, "id", a.getPackageName()))).setText(text);
    }
}
