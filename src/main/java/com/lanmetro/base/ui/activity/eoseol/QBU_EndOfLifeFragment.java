/*
 * A notice fragment that finds its title, message and checkbox views, hooks its close button to
 * itself, and then runs initData. The base initData reads only the application label into
 * mAppName; subclasses override it to fill the texts. The close button hands off to the activity's
 * back handling, so the notice closes however the activity handles back.
 */
package com.lanmetro.base.ui.activity.eoseol;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Notice page that the app reached its end of life (or service): a title, a message, a "don't
 * show again" box and a close button. Subclasses fill the texts in initData.
 */
public class QBU_EndOfLifeFragment extends QBU_BaseFragment implements View.OnClickListener {
    protected TextView mTitleTxtView = null;
    protected TextView mMsgTxtView = null;
    protected CheckBox mDontShowCheckBox = null;
    /**
     * Stays "" if initData finds no context.
     */
    protected String mAppName = "";

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_end_of_life;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mTitleTxtView = container.findViewById(R.id.qbu_tv_eol_title);
        mMsgTxtView = container.findViewById(R.id.qbu_tv_eol_msg);
        mDontShowCheckBox = container.findViewById(R.id.qbu_cb_eol_dont_show);
        // The fragment itself is the click listener, and onClick tells views apart by id.
        container.findViewById(R.id.iv_close).setOnClickListener(this);
        // Runs after the views are found, so an override can write to mTitleTxtView and
        // mMsgTxtView.
        initData();
        return true;
    }

    /**
     * Reads the app name (the application label).
     */
    protected void initData() {
        if (getContext() != null) {
            // Reads the label the application declares, loaded through the package manager, so it
            // follows the app's resources.
            mAppName = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
        }
    }

    @Override
    public void onClick(View view) {
        // Checks the view id because onClick serves every view given this listener. It also checks
        // for an activity, which is null once the fragment is detached.
        if (view.getId() == R.id.iv_close && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public String getActionBarTitleString() {
        // A null title leaves the action bar without this page's own title.
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
