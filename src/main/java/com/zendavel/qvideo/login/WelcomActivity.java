/*
 * Shows the welcome screen, whose Goto button opens TutorialActivity with action
 * ACTION_WELCOME_PAGE and then closes this screen. Leaving with Back instead sets mSystemExit and
 * finishes, and onDestroy ends the whole process only when that flag is set, so leaving through
 * the button keeps the process alive.
 */
package com.zendavel.qvideo.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qvideo.R;
import com.lanmetro.debugtools.DebugLog;

public class WelcomActivity extends Activity {

	public static final String ACTION_WELCOME_PAGE = "welcomepage";
	SharedPreferences preferences;
	private boolean mSystemExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.hd_tutorial_welcome);

		// Cleared on every creation, so only a Back press during this instance's life can lead to
		// process exit.
		mSystemExit = false;
		TextView button = (TextView) findViewById(R.id.button_Goto);
		button.setOnClickListener(startbtnEvent);

    }

   @Override
	protected void onDestroy() {
		super.onDestroy();
		// Back key on the welcome page terminates the whole process
		if (mSystemExit == true){
			DebugLog.log("onDestroy System.exit(0)");
			System.exit(0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){

			// The flag must be set before finish(), because onDestroy reads it to decide whether
			// to exit.
			mSystemExit = true;
            finish();
		}

		return super.onKeyDown(keyCode, event);

	}

	private View.OnClickListener startbtnEvent = new View.OnClickListener()
	{
		public void onClick(View v) {
			Intent it = new Intent();
			it.setAction(ACTION_WELCOME_PAGE);
			it.setClass(WelcomActivity.this, TutorialActivity.class);
			startActivity(it);
			finish();
		}
	};
}
