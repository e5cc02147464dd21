/*
 * Opens the about page in Robolectric with firmware and NAS model extras and checks four of its
 * actions. These are the version label, contact support without a QID, feedback when signed in,
 * and the licence page. Each test calls open() for a fresh activity. It then follows the next
 * started intent from Robolectric's shadow into the screen it names. The feedback test seeds QID
 * details and an online network before tapping, then drives the support form and reads back the
 * case file it writes.
 */
package com.zendavel.qvideo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.lanmetro.customerportallibrary.support.QCP_SupportActivity;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.zendavel.qvideo.AppStart;
import com.zendavel.qvideo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;

/** What the about page offers: the app's version, contact support, feedback and the licences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AboutQvideoWithCommTest {

    @SuppressWarnings("unchecked")
    private static Activity open() throws Exception {
        // The screen is loaded by name; the cast from Class<?> is unchecked, which the annotation
        // on open() silences.
        Class<Activity> screen = (Class<Activity>) Class.forName("com.zendavel.qvideo.setting.AboutQvideoWithComm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("firmware", "5.1.0").putExtra("nasModel", "TS-453D");
        // setup() takes the activity through create, start and resume, so its views are bound
        // before the tests look them up.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The version is the installed package's (the manifest's). */
    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        Activity about = open();

        assertEquals("4.1.7.0907", ((TextView) about.findViewById(R.id.qbu_IDTV_Version)).getText().toString());
    }

    @Test
    public void contactSupportWithoutAQidAsksForTheQidSignIn() throws Exception {
        Activity activity = open();

        activity.findViewById(R.id.qbu_IDTV_CONTACTSUPPORT).performClick();

        // getNextStartedActivity returns and removes the next intent this activity started; with
        // no QID stored, that intent names the QID login screen.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QCP_QidLogin.class.getName(), next.getComponent().getClassName());
    }

    /** Signed in to the QID the sign-in service holds, feedback goes to the support server as a feature request. */
    @Test
    public void feedbackOfASignedInQidIsFiledAsAFeatureRequest() throws Exception {
        Activity about = open();
        // commit() writes synchronously, so the account and token are in place before the feedback
        // tap reads them.
        about.getSharedPreferences("qid_standin", 0).edit().putString("qid.account", "user@example.com")
                .putString("qid.access_token", "token").commit();
        // The portal library keeps its own copy of the user and token, separate from the
        // preferences above, and both are filled.
        QCP_QIDInfoStroageUtil.setQCPQIDUserInfo(about, "user@example.com", "user@example.com", "", "", "", "");
        QCP_QIDInfoStroageUtil.setQCPQIDTokenInfo(about, "token", "refresh");
        ConnectivityManager cm = about.getSystemService(ConnectivityManager.class);
        // The active network is given the internet capability so the feedback path sees the device
        // as online.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        about.findViewById(R.id.qbu_IDTV_FEEDBACK).performClick();
        // The form is opened asynchronously, so the test waits with peek, which leaves the intent
        // queued, and then takes it.
        AppStart.waitFor(() -> Shadows.shadowOf(about).peekNextStartedActivity() != null);
        Intent form = Shadows.shadowOf(about).getNextStartedActivity();
        QCP_SupportActivity support = Robolectric.buildActivity(QCP_SupportActivity.class, form).setup().get();
        ((EditText) support.findViewById(com.lanmetro.customerportallibrary.R.id.et_description)).setText("Search in subtitles");
        Shadows.shadowOf(support).clickMenuItem(com.lanmetro.customerportallibrary.R.id.action_send);

        File cases = new File(support.getFilesDir(), "support_cases");
        // The sent email is recorded once the case is filed, so its presence marks when the case
        // file can be read.
        AppStart.waitFor(() -> !QCP_QIDInfoStroageUtil.getQCPSentEmail(support).isEmpty());
        // Takes the first file in support_cases; the check relies on this send being the only case
        // in that folder.
        JSONObject filed = new JSONObject(new String(Files.readAllBytes(cases.listFiles()[0].toPath()), "UTF-8"));
        assertEquals("Feature request", filed.getString("issueType"));
        assertEquals("user@example.com", filed.getString("email"));
        // Only the start of the description is compared, so any text placed after the typed words
        // does not affect the test.
        assertTrue(filed.getString("description").startsWith("Search in subtitles"));
    }

    @Test
    public void theLicencePageListsTheOpenSourceLicences() throws Exception {
        Activity about = open();

        about.findViewById(R.id.qbu_IDTV_LICENSE).performClick();

        Intent next = Shadows.shadowOf(about).getNextStartedActivity();
        Activity licences = Robolectric.buildActivity(LicenseDeclareActivity.class, next).setup().get();
        assertTrue(((TextView) licences.findViewById(R.id.settingPageText)).getText().toString().contains("Glide (BSD, MIT and Apache 2.0 licences)"));
    }
}
