/*
 * Reads a raw HTML resource into one string and shows it as styled text in the shared text-page
 * layout. The up arrow closes the activity.
 */
package com.zendavel.qvideo.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qvideo.R;

import java.util.Scanner;

/**
 * The requirements page: the app's raw requirement.html (opened from AboutQvideo).
 */
public class RequirementsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_text_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In the next line the delimiter \A matches only at the start of input, so next() returns
        // the whole stream as one token. An empty requirement file makes next() throw
        // NoSuchElementException.
        getSupportActionBar().setTitle(R.string.qbu_requirement);
        ((TextView) findViewById(R.id.settingPageText)).setText(Html.fromHtml(new Scanner(getResources().openRawResource(R.raw.requirement), "UTF-8").useDelimiter("\\A").next()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen opened this page.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
