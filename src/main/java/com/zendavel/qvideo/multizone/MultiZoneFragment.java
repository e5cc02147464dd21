/*
 * Full-page fragment that lists the output devices. init builds a DeviceOutputAdapter over the
 * popup items passed to the constructor and attaches a DeviceOutputOnItemClickListener bound to
 * the hosting activity. It hides every options-menu item and tells the activity to dismiss the
 * multizone menu on back press. setPopupItems swaps the list later, so it depends on init having
 * created the adapter.
 */
package com.zendavel.qvideo.multizone;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class MultiZoneFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private ListView mListViewDeviceOutput = null;
    private DeviceOutputAdapter mDeviceOutputAdapter = null;
    private MultiZoneManager.ServerInfo mServerInfo = null;
    private CopyOnWriteArrayList<DeviceOutputPopupItemModel> mPopupItems = null;

    /**
     * mPopupItems ends up as the caller's list, not the empty one made first. The adapter argument
     * is replaced when init builds a new adapter.
     */
    public MultiZoneFragment(DeviceOutputAdapter adapter, MultiZoneManager.ServerInfo serverInfo, CopyOnWriteArrayList<DeviceOutputPopupItemModel> popupItems) {
        mPopupItems = new CopyOnWriteArrayList<DeviceOutputPopupItemModel>();
        mDeviceOutputAdapter = adapter;
        mServerInfo = serverInfo;
        mPopupItems = popupItems;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_multi_zone;
    }

    @Override
    public QBU_Base.ToolbarDefaultLayout getToolbarFragmentCustomLayout() {
        return new QBU_Base.ToolbarDefaultLayout(true, R.drawable.ic_bg_main, R.drawable.ic_icon_nav_menu_dark);
    }

    @Override
    protected boolean init(ViewGroup parentView) {
        // The activity is fetched before the listener is created, so the listener's context is the
        // Activity that showDialog casts to.
        mActivity = getActivity();
        mListViewDeviceOutput = (ListView) parentView.findViewById(R.id.device_list_view);
        mListViewDeviceOutput.setDivider(null);
        mListViewDeviceOutput.setFadingEdgeLength(0);

        mListViewDeviceOutput.setBackgroundColor(getResources().getColor(R.color.main_page_background_color));
        mDeviceOutputAdapter = new DeviceOutputAdapter(mActivity, mPopupItems);
        mDeviceOutputAdapter.setItemClickListener(new DeviceOutputOnItemClickListener(mActivity));
        // Server info is optional; without it the adapter is given no host IP or port.
        if (mServerInfo != null)
            mDeviceOutputAdapter.setServerInfo(mServerInfo.hostIp, mServerInfo.hostPort);
        mListViewDeviceOutput.setAdapter(mDeviceOutputAdapter);
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // Hides every item on each prepare, so no menu entries show even though the fragment
        // reports having an options menu.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.select_output_device);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Notifies the activity only when it is a MainVideoActivityWithCommon, and returns false in
     * either case.
     */
    @Override
    public boolean processBackPressed() {
        DebugLog.log("0114 processBackPressed");
        if (mActivity instanceof MainVideoActivityWithCommon) {
            ((MainVideoActivityWithCommon) mActivity).onMultizoneMenuDismiss();
        }
        return false;
    }

    /**
     * Relies on mDeviceOutputAdapter being non-null, which init ensures, then hands the new list
     * to the adapter and redraws.
     */
    public void setPopupItems(CopyOnWriteArrayList<DeviceOutputPopupItemModel> items) {
        mPopupItems = items;
        mDeviceOutputAdapter.changeItems(mPopupItems);
        mDeviceOutputAdapter.notifyDataSetChanged();
    }
    
    
}
