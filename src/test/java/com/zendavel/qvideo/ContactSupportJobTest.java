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

import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slide menu's contact support takes the logged-in NAS's model and firmware to the support portal's QID sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        nas = AppStart.startNas(Files.createTempDirectory("nas").toFile());
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void contactSupportCarriesTheNasDetails() throws Exception {
        Activity main = AppStart.logIn(nas);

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
}
