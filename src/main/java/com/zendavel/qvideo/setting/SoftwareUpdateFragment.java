/*
 * Configures the base software-update fragment with an empty application name, an empty new
 * version and an empty action-bar subtitle. The title and the content layout come from the base
 * class. Every lifecycle hook and menu hook does nothing, and no options menu is offered.
 */
package com.zendavel.qvideo.setting;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateFragment;

/**
 * Software update page using the STYLE_2 layout of the base fragment.
 */
public class SoftwareUpdateFragment extends QBW_SoftwareUpdateFragment {

	@Override
	protected String getApplicationName() {
		return "";
	}

	@Override
	protected SoftwareUpdateStyle getSoftwareUpdateStyle() {
		return SoftwareUpdateStyle.STYLE_2;
	}

	@Override
	protected String getNewVersion() {
		return "";
	}

	@Override
	public String getActionBarTitleString() {
		return super.getActionBarTitleString();
	}

	@Override
	public String getActionBarSubtitleString() {
		return  "";
	}
	@Override
	protected int getIdFragmentContentLayout () { return super.getIdFragmentContentLayout(); }

	@Override
	protected boolean init(ViewGroup fragmentContentView) {
		// Reports success without any setup on fragmentContentView.
		return true;
	}

	@Override
	protected void deinit() {}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean processBackPressed() {
		return false;
	}
}
