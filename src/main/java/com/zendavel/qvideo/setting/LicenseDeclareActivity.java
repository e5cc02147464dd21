/*
 * Shows the licence text in the shared text-page layout. The string is parsed as HTML before
 * display, and the up arrow closes the activity.
 */
package com.zendavel.qvideo.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qvideo.R;

/**
 * The licences of the open source software the app uses (opened from AboutFragment).
 */
public class LicenseDeclareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the same single TextView page the other settings text screens use, so only
        // the title and the text differ.
        setContentView(R.layout.activity_setting_text_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.qbu_license);
        ((TextView) findViewById(R.id.settingPageText)).setText(Html.fromHtml(getString(R.string.license_declare_text)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the screen that opened this page, not to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
