/*
 * Shows an about page. initLayout wires four text links to one click listener that opens the
 * tutorial, requirements, disclaimer or about activity. onCreate shows a version string built from
 * the package version, a build-date resource and an alpha suffix. The action bar offers up
 * navigation, which finishes the activity, and a feedback item that composes an issue-report email
 * through a chooser.
 */
package com.zendavel.qvideo.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.login.TutorialActivity;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutQvideo extends AppCompatActivity {
    /**
     * Set as the intent action only for the introduction link.
     */
    static public final String ACTION_ABOUT_PAGE = "aboutpage";

    private TextView mTextViewIntroduction;
    private TextView mTextViewRequirements;
    private TextView mTextViewDisclaimer;
    private TextView mTextViewAboutQnap;

    private View.OnClickListener infoClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.log("[QNAP]---infoClickEvent, v.getId(): " + v.getId());
            // A fresh intent is built per click; views with other IDs fall through the switch and
            // nothing is started.
            Intent intent = new Intent();

            switch (v.getId()) {
                case R.id.introductionText:
                    intent.setAction(ACTION_ABOUT_PAGE);
                    intent.setClass(AboutQvideo.this, TutorialActivity.class);
                    startActivity(intent);
                    break;
                case R.id.requirementText:
                    intent.setClass(AboutQvideo.this, RequirementsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.disclaimerText:
                    intent.setClass(AboutQvideo.this, DisclaimerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.aboutqnapText:
                    intent.setClass(AboutQvideo.this, AboutQnapActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar setup that follows calls getSupportActionBar without a check, so the
        // theme must supply an action bar.
        setContentView(R.layout.hd_activity_about_qvideo);

        // set ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.aboutTitle);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_logo);

        // Listeners are attached before the version lookup, so they are in place even if the
        // package lookup fails.
        initLayout();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = getResources().getString(R.string.aboutVersion) + pInfo.versionName;

            TextView versionText = (TextView) findViewById(R.id.versionText);
            // The text is the aboutVersion string, then versionName, ".", the build_date string,
            // and ".alpha" when useAlphaSite is true. For example, versionName 2.1.0 with a
            // build_date of B01 ends in "2.1.0.B01", or "2.1.0.B01.alpha" on the alpha site.
            versionText.setText(version + ".".concat(getResources().getString(R.string.build_date)) + (VlinkController1_1.useAlphaSite() ? ".alpha" : ""));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version text is left as the layout sets it.
            e.printStackTrace();
        }
    }

    /**
     * All four views must exist in hd_activity_about_qvideo, because setOnClickListener is called
     * on each without a null check.
     */
    private void initLayout() {
        mTextViewIntroduction = (TextView) this.findViewById(R.id.introductionText);
        mTextViewIntroduction.setOnClickListener(infoClickEvent);
        mTextViewRequirements = (TextView) this.findViewById(R.id.requirementText);
        mTextViewRequirements.setOnClickListener(infoClickEvent);
        mTextViewDisclaimer = (TextView) this.findViewById(R.id.disclaimerText);
        mTextViewDisclaimer.setOnClickListener(infoClickEvent);
        mTextViewAboutQnap = (TextView) this.findViewById(R.id.aboutqnapText);
        mTextViewAboutQnap.setOnClickListener(infoClickEvent);
    }

    /**
     * The lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks home and feedback as consumed; other IDs are left to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.feedback:
                sendFeedbackMail();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // feedback email
    public void sendFeedbackMail() {
        // Nothing is sent if the package info lookup fails, since the version line depends on it.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i("Status", "Send Email");
            Intent quickReferIntent = new Intent(android.content.Intent.ACTION_SEND);
            //Date format
            SimpleDateFormat df = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
            // SimpleDateFormat built from a pattern alone uses the default locale and time zone,
            // so the subject's bracketed timestamp is in local time.
            String formattedDate = df.format(new Date());
            //Subject String (Qvideo issue report + date)
            String emailSubject = "Qvideo issue report " + formattedDate;
            String emailBody;

            // The body has three lines: app version, manufacturer with model, and the Android
            // release string, each bracketed and ending in a newline.
            emailBody = "[Qvideo Version: " + pInfo.versionName + "]" + "\n";
            emailBody += "[Device Information: " + android.os.Build.MANUFACTURER + " " + Build.MODEL + "]" + "\n";
            emailBody += "[Android version: " + Build.VERSION.RELEASE + "]" + "\n";

            quickReferIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);                            //Email Subject
            quickReferIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);                                //Email Body
            quickReferIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});            //Email Address
            // The message/rfc822 type narrows the chooser to apps registered for that MIME type,
            // and the null chooser title leaves the system's default title.
            quickReferIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(quickReferIntent, null));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
