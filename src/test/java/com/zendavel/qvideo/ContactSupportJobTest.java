/*
 * Runs its own NAS for each test instead of using BrowseJob's: @Before starts one on a new
 * temporary directory and @After stops it. The test seeds the sign-in preferences with one account
 * and no device sign-in. It then logs in and finds contact support in the slide menu. It checks
 * the sign-in intent that the tap starts, completes the web sign-in and sends the support form.
 * Finally it reads the one case file written under the app's files directory. Each step opens the
 * activity the previous one started, so they must run in this order.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.zendavel.cloud.QidSignInSite;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slide menu's contact support, with no QID signed in, opens the support portal's QID sign-in with the
 * logged-in NAS's model; the page signs in the QID stand-in's account and the case is filed with that QID.
 */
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
    public void contactSupportSignsInAndFilesTheCase() throws Exception {
        // the QID stand-in holds one account; none is signed in on the device
        RuntimeEnvironment.getApplication().getSharedPreferences("qid_standin", 0).edit().putString("qid.account", "ann@example.com")
                .putString("qid.access_token", "at-1").putString("qid.refresh_token", "rt-1").commit();
        AppStart.networkUp();
        // The network is reported up first, so logging in can reach the NAS.
        Activity main = AppStart.logIn(nas);

        ExpandableListView menu = slideMenu(main.getWindow().getDecorView());
        boolean tapped = false;
        // Up to 50 tries, each advancing the clock 100 ms, which caps the wait at 5 seconds.
        // Scrolling to the end gets the contact support row laid out, and the loop stops at the
        // first tap that succeeds.
        for (int i = 0; i < 50 && !tapped; i++) {
            menu.setSelection(menu.getCount() - 1); // scrolled down to the last rows
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            tapped = click(menu, main.getString(R.string.contact_support));
        }
        assertTrue(tapped);

        // The started intent is only recorded, not launched, so its class and extras can be
        // checked before AppStart.open starts it.
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lanmetro.customerportallibrary.qid.QCP_QidLogin", signIn.getComponent().getClassName());
        assertEquals("NAS-STANDIN", signIn.getStringExtra("key_nas_model"));

        // the portal's sign-in page loads the account site's address for this app; the user signs in there
        Activity login = AppStart.open(signIn);
        WebView page = login.findViewById(com.lanmetro.customerportallibrary.R.id.mybrowser);
        // The sign-in page's loaded URL leads to a redirect address. Handing that redirect to the
        // page's WebViewClient must return true, meaning the client handles the address itself
        // instead of loading it.
        String redirect = QidSignInSite.signIn(login, shadowOf(page).getLastLoadedUrl(), "ann@example.com");
        assertNotNull(redirect);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        AppStart.waitFor(login::isFinishing);

        Activity form = AppStart.next(login).get(0);
        EditText email = form.findViewById(com.lanmetro.customerportallibrary.R.id.et_email);
        // The form's email comes prefilled with the account just signed in.
        assertEquals("ann@example.com", email.getText().toString());
        ((EditText) form.findViewById(com.lanmetro.customerportallibrary.R.id.et_description)).setText("Playback stops");
        shadowOf(form).clickMenuItem(com.lanmetro.customerportallibrary.R.id.action_send);

        // The stored sent-email value turns non-empty once sending completes, so the case file can
        // be read after this wait.
        AppStart.waitFor(() -> !QCP_QIDInfoStroageUtil.getQCPSentEmail(form).isEmpty());
        // Only .json files count, and exactly one case must have been written.
        File[] cases = new File(form.getFilesDir(), "support_cases").listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(1, cases.length);
        JSONObject filed = new JSONObject(new String(Files.readAllBytes(cases[0].toPath()), "UTF-8"));
        assertEquals("ann@example.com", filed.getString("qid"));
        assertEquals("ann@example.com", filed.getString("email"));
        // startsWith lets the filed description carry extra text after what was typed.
        assertTrue(filed.getString("description"), filed.getString("description").startsWith("Playback stops"));
    }

    /** The drawer's slide menu list (the one laid out). */
    private static ExpandableListView slideMenu(View v) {
        // Searches depth first and returns the first ExpandableListView that has been given a
        // width. Zero-width copies are skipped and searched inside; the result is null if none
        // matches.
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
        // A label with exactly this text is clicked through its nearest ancestor that has a click
        // listener, and that click's result is returned. A label with no such ancestor falls
        // through to the child search and gives false.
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
