/*
 * Shows one fixed text page. onCreate puts the disclaimer string into the shared text-page layout
 * and sets the action bar title, and the up arrow closes the activity.
 */
package com.zendavel.qvideo.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qvideo.R;

/**
 * The about page's disclaimer (opened from AboutQvideo).
 */
public class DisclaimerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_text_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.qbu_disclaimer);
        ((TextView) findViewById(R.id.settingPageText)).setText(R.string.disclaimer_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity instead of navigating to a declared parent, so the
        // user goes back to whichever screen opened this page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
