/*
 * Builds a navigation drawer as an expandable list once setServer supplies a server. The header
 * groups are the server name, download folder, background tasks and settings. Only the server
 * group gets children, taken from a title array with a parallel icon array, each mapped to a menu
 * type. Entries the server does not support are dropped. Every setServer call rebuilds the data
 * and the adapter and then expands all groups.
 */
package com.zendavel.qvideo.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.ExpandableDrawerAdapter;
import com.zendavel.qvideo.widget.SlidemenuItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideMenuFragment extends Fragment
{
    private View mRootView = null;
    private ExpandableListView mDrawerList = null;
    private String[] mActionBarTitles;
    private ExpandableDrawerAdapter mExpandableDrawerAdapter = null;
    private ArrayList<SlidemenuItem> listDataHeader;
    private HashMap<SlidemenuItem, ArrayList<SlidemenuItem>> listDataChild;
    private QCL_Server mServer;
    /**
     * Maps a position in the title array to a menu type, with 3 skipped. For example, position 3
     * gives type 4. The title array must have at most 12 entries or the lookup in prepareListData
     * runs past the end.
     */
    public final int[] menuSelectArray = new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.log("[QNAP]---SlideMenuFragment onCreateView()");
        mRootView = inflater.inflate(R.layout.fragment_slide_menu, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---SlideMenuFragment onActivityCreated()");
    }

    /**
     * Must come after onCreateView, because initLayout looks up the list in mRootView.
     */
    public void setServer(QCL_Server server)
    {
        mServer = server;
        initLayout();
    }

    private void initLayout()
    {
        DebugLog.log("[QNAP]---SlideMenuFragment initLayout()");

        mDrawerList = (ExpandableListView) mRootView.findViewById(R.id.left_listview);

        prepareListData();

        // A fresh adapter replaces any earlier one, so repeated setServer calls do not add
        // duplicate rows.
        mExpandableDrawerAdapter = new ExpandableDrawerAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        if (mDrawerList != null)
            mDrawerList.setAdapter(mExpandableDrawerAdapter);

        // Expanding every group keeps the children visible without the user tapping a header.
        for (int i = 0; i < mExpandableDrawerAdapter.getGroupCount(); i++) {
            mDrawerList.expandGroup(i);
        }
    }

    private void prepareListData()
    {
        DebugLog.log("[QNAP]---SlideMenuFragment prepareListData()");
        mActionBarTitles = getResources().getStringArray(R.array.left_menu);
        listDataHeader = new ArrayList<SlidemenuItem>();
        listDataChild = new HashMap<SlidemenuItem, ArrayList<SlidemenuItem>>();

        String strPrivateCollection = getResources().getString(R.string.private_collection);
        String strQsync = getResources().getString(R.string.qsync);
        // A null server gives an empty header title here.
        String strServerTitle = mServer != null ?  mServer.getName() : "";
        String strBGTitle = getResources().getString(R.string.qbu_background_task);
        String strDownloadTitle = getResources().getString(R.string.download_folder);
        String strSettingsTitle = getResources().getString(R.string.settings_menu);

        SlidemenuItem serverMenuItem = new SlidemenuItem();
        serverMenuItem.setTitle(strServerTitle);
        // -1 marks the server header as a group label rather than a selectable menu type.
        serverMenuItem.setMenuType(-1);
        listDataHeader.add(serverMenuItem);

        SlidemenuItem downloadFolderMenuItem = new SlidemenuItem();
        downloadFolderMenuItem.setTitle(strDownloadTitle);
        downloadFolderMenuItem.setIcon(R.drawable.ic_tree_downloadfolder);
        downloadFolderMenuItem.setMenuType(11);

        SlidemenuItem bgTaskMenuItem = new SlidemenuItem();
        bgTaskMenuItem.setTitle(strBGTitle);
        bgTaskMenuItem.setIcon(R.drawable.ic_tree_transferstatus);
        bgTaskMenuItem.setMenuType(10);

        SlidemenuItem settingsItem = new SlidemenuItem();
        settingsItem.setTitle(strSettingsTitle);
        settingsItem.setIcon(R.drawable.ic_tree_setting);
        settingsItem.setMenuType(12);

        // Group order is server, download folder, background tasks, settings; the adapter shows
        // groups in list order.
        listDataHeader.add(downloadFolderMenuItem);
        listDataHeader.add(bgTaskMenuItem);
        listDataHeader.add(settingsItem);

        boolean bPrivateenable;
        boolean bQsyncEnable;

        // mServer is dereferenced here, so the server must be non-null by now. The private
        // collection shows only for a user-home login, and the sync entry also needs auto-upload
        // to be enabled.
        if (!mServer.isUserHome()) {
            bPrivateenable = false;
            bQsyncEnable = false;
        } else {
            bPrivateenable = true;
            bQsyncEnable = mServer.isEnableAutoUpload();
        }

        TypedArray array = getResources().obtainTypedArray(R.array.slidemenu_img);
        ArrayList<SlidemenuItem> subItemList = new ArrayList<SlidemenuItem>();
        // Entries are hidden by matching their displayed title against the localized strings, so
        // the titles in the array must equal those strings exactly.
        for (int i = 0; i < mActionBarTitles.length; i++) {
            // Hide the private collection and Qsync entries when they are not available
            if (bPrivateenable == false && mActionBarTitles[i].equals(strPrivateCollection)) {
                continue;
            }

            if (bQsyncEnable == false && mActionBarTitles[i].equals(strQsync)) {
                continue;
            }

            SlidemenuItem item = new SlidemenuItem();
            item.setTitle(mActionBarTitles[i]);
            // Falls back to the generic photo icon when the icon array has no resource at this
            // position.
            item.setIcon(array.getResourceId(i, R.drawable.ic_photo_menu));
            // The original index i is used even after skipped entries, so each kept item keeps its
            // own type and icon.
            item.setMenuType(menuSelectArray[i]);
            subItemList.add(item);
        }
        // Only the server header gets children; the other three groups have no entry in the map.
        listDataChild.put(listDataHeader.get(0), subItemList);
        // The TypedArray is recycled only after the loop, because getResourceId reads it on each
        // pass.
        array.recycle();
    }

    public ExpandableListView getDrawerListView()
    {
        // Null until setServer has run initLayout.
        return mDrawerList;
    }

    public ExpandableDrawerAdapter getExpandableDrawerAdapter()
    {
        return mExpandableDrawerAdapter;
    }
}
