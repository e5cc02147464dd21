/*
 * A developer page listing the automatic tests in a plain ListView. A tap on a row asks the
 * hosting activity, through its callbacks, to open that test's page; an activity without the
 * callbacks makes taps do nothing.
 */
package com.lanmetro.base.ui.activity.debuglog.autotest;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopBaseFragment;

/**
 * Developer page listing the automatic tests; picking one opens its page through the activity.
 */
public class QBU_AutoTestListFragment extends QBU_DevelopBaseFragment {

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_auto_test_list;
    }

    @Override
    protected boolean init(ViewGroup container) {
        // The activity and callbacks are taken before the list is built, because the adapter and
        // the click handler use them.
        mActivity = getActivity();
        updateCallback();
        ListView list = container.findViewById(R.id.qbu_lv_auto_test);
        // There is one row, the login test, so positions in the click handler follow this array's
        // order.
        list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.qbu_auto_test_login)}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Only position 0 is handled; a row added to the array needs its own branch here.
            if (position == 0 && mCallbacks != null) mCallbacks.gotoAutoTestLoginPage();
        });
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_auto_test);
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
        // Returns false, so this page takes no back action of its own.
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
